/*
 * Drives a step-by-step pairing wizard for three device flows, where the integer in the "device"
 * argument picks the screen: 11–13, 21–24 and 31–36 each group one flow, and setContent fills the
 * shared layout for that step. Search steps fill a RecyclerView from one of two vendor BLE SDKs,
 * reached through the hosting MenuActivity's restOnHelper or buttonHelper. Tapping a result starts
 * a connection, and the activity's later messages to this fragment's handler log in or advance the
 * wizard. The confirm button, back arrow and handler all move between steps by changing the device
 * code and calling activity.goFragment. The fragment needs MenuActivity as its host and casts to
 * it on attach and init.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renledex.restonsdk.domain.BleDevice;
import com.renledex.restonsdk.interfs.BleScanListener;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.utils.BaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One wizard step. The device field holds the current step code and is the state that handler
 * cases, back clicks and confirm clicks change before asking the activity for the next screen.
 */
public class ConnetFragment extends BaseFragment {
    /**
     * Request code for the Bluetooth-enable prompt started from the search steps.
     */
    private final int REQCODE_OPEN_BT = 1;
    /**
     * Request code passed with the coarse and fine location permission request in
     * initAllMembersView.
     */
    private int REQUEST_LOCATION_PERMISSION = 16;
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.content_image)
    ImageView contentImage;
    @BindView(R.id.stupe_no)
    TextView stupeNo;
    @BindView(R.id.stupe_context)
    TextView stupeContext;
    @BindView(R.id.stupe_error)
    TextView stupeError;
    @BindView(R.id.device_layout)
    LinearLayout deviceLayout;
    @BindView(R.id.content_confirm)
    Button contentConfirm;
    /**
     * Host activity, set on attach and again in init; all SDK helpers and navigation go through
     * it.
     */
    private MenuActivity activity;
    /**
     * Backing list for the search adapter when the restonsdk flow (steps 13 and 23) is shown.
     */
    private List<BleDevice> devices;
    /**
     * Backing list for the search adapter when the buttonsdk flow (step 33) is shown; the two SDKs
     * use different BleDevice classes.
     */
    private List<com.renledex.buttonsdk.domain.BleDevice> bleDevices;
    /**
     * Last restonsdk device the user tapped; handler case 21 logs in to this same device after the
     * connection succeeds.
     */
    private BleDevice bleDevice;
    /**
     * Last buttonsdk device the user tapped in step 33.
     */
    private com.renledex.buttonsdk.domain.BleDevice mBleDevice;
    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Current step code, read from the arguments. Incrementing it moves to the next step, for
     * example 21 becomes 22.
     */
    private int device;
    private TextView starTime, finishTime;
    private Calendar calendar;
    private TimePickerDialog timeDialog;
    /**
     * Default time shown by the time picker, taken once from the clock when the view is set up.
     */
    private int hourOfDay, minute;
    /**
     * User id passed unchanged to both SDK loginDevice calls.
     */
    private int userID = 1;
    /**
     * Weekday flags for the buttonsdk auto-start call, passed as declared: seven false entries,
     * because no line in this class sets them.
     */
    private boolean[] repeats = new boolean[7];
    /**
     * Handler given to the activity in setHandler. Each case reacts to an integer code posted to
     * it and either logs in or navigates.
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            switch (what) {
                case 21:
                    // Logs in to the device picked in the list, with the same callback used for
                    // the connection.
                    activity.restOnHelper.loginDevice(bleDevice, userID, activity.resultCallback);
                    break;
                case 22:
                    // Moves to the next step in this flow and shows it through goFragment(2, ...),
                    // the same route that confirm uses.
                    device++;
                    activity.goFragment(2, device);
                    break;
                case 31:
                    activity.buttonHelper.loginDevice(userID, activity.buttonCallBack);
                    break;
                case 32:
                    device++;
                    activity.goFragment(2, device);
                    break;
                case 100://连接成功跳转
                    // Leaves the wizard for screen 3 and records that the restonsdk device type is
                    // now in use.
                    activity.goFragment(3, 0);
                    MyApplication.setDevice(MyApplication.Reston);
                    break;
                case 101://连接成功跳转
                    // Shows the current step again and records the Dot device type. The device
                    // code is not incremented here, unlike cases 22 and 32.
                    activity.goFragment(2, device);
                    MyApplication.setDevice(MyApplication.Dot);
                    break;
                default:
                    break;
            }
        }
    };
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * Platform LE scan callback. Results arrive off the main thread, so each device is posted to
     * the UI thread before the adapter is changed.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.add(device);
                    adapter.notifyDataSetChanged();
                }
            });

        }

    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only this fragment's copy of the step is decremented before the back stack pops to
            // the previous screen.
            device--;
            getFragmentManager().popBackStack();
        }
    };
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the activity's navigation drawer; this needs the host to be MenuActivity.
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };
    /**
     * Scan device callback
     */
    private BleScanListener bleScanListener = new BleScanListener() {
        @Override
        public void onBleScanStart() {

        }

        @Override
        public void onBleScan(final BleDevice bleDevice) {

            // SDK scan results are moved to the UI thread because the adapter and its list can
            // only be changed there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean exist = false;
                    List<BleDevice> devices = adapter.getData();
                    // Skips devices already listed, matched by address. For example, if A and B
                    // are listed and A is reported again, exist becomes true and the list stays at
                    // two.
                    for (int i = 0; i < devices.size(); i++) {
                        if (bleDevice.address.equals(devices.get(i).address)) {
                            exist = true;
                        }
                    }
                    if (!exist)
                        adapter.add(bleDevice);
                }
            });
        }

        @Override
        public void onBleScanFinish() {
            // An empty result list restarts the scan from here. Scanning repeats until at least
            // one device is found or the view is gone, and the error text stays visible meanwhile.
            if (getView() == null)
                return;
            // Runs only after the scan ends. A non-empty list hides the error text left visible by
            // step 13.
            if (adapter.getItemCount() <= 0) {
                stupeError.setVisibility(View.VISIBLE);
                stupeError.setText("No device found, please be sure to near the device");
                activity.restOnHelper.scanBleDevice(bleScanListener);
            } else {
                stupeError.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The buttonsdk counterpart of bleScanListener, used only by step 33. It feeds the bleDevices
     * list through the same adapter field.
     */
    private com.renledex.buttonsdk.interfs.BleScanListener scanListener = new com.renledex.buttonsdk.interfs.BleScanListener() {
        @Override
        public void onBleScanStart() {
            // Debug log only; there is no UI work at scan start.
            Log.d("GifHeaderParser", "onBleScanStart: ");
        }

        @Override
        public void onBleScan(final com.renledex.buttonsdk.domain.BleDevice bleDevice) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("GifHeaderParser", "run: " + bleDevice.deviceName + "==>" + bleDevice.modelName);
                    boolean exist = false;
                    // getData returns the list the adapter was built with, which in step 33 holds
                    // buttonsdk devices. Duplicates are dropped by address, as in the restonsdk
                    // listener.
                    List<com.renledex.buttonsdk.domain.BleDevice> devices = adapter.getData();
                    for (int i = 0; i < devices.size(); i++) {
                        if (bleDevice.address.equals(devices.get(i).address)) {
                            exist = true;
                        }
                    }
                    if (!exist)
                        adapter.add(bleDevice);
                }
            });
        }

        @Override
        public void onBleScanFinish() {
            // Same retry rule as the restonsdk listener: an empty list restarts the scan, this
            // time through buttonHelper with scanListener.
            if (getView() == null)
                return;
            if (adapter.getItemCount() <= 0) {
                stupeError.setVisibility(View.VISIBLE);
                stupeError.setText("No device found, please be sure to near the device");
                activity.buttonHelper.scanBleDevice(scanListener);
            } else {
                stupeError.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        // Always returns false, so this fragment never handles the back key itself; the title back
        // arrow is handled by clickListener.
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        devices = new ArrayList<BleDevice>();
        bleDevices = new ArrayList<com.renledex.buttonsdk.domain.BleDevice>();
        recyclerView = new RecyclerView(getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // getInt returns 0 when the key is missing, and setContent has no case for 0, so the
        // layout would keep its default content.
        device = getArguments().getInt("device");
        setContent(device);
        // Asks for location permission when coarse location is not granted. The rationale check
        // has an empty body, so it changes nothing.
        if (ContextCompat.checkSelfPermission(getActivity(),
                "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                    REQUEST_LOCATION_PERMISSION);
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    "android.permission.ACCESS_COARSE_LOCATION")) {

            }
        }
        // A device without BLE only gets a toast; setup goes on anyway.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), getString(R.string.not_support_ble), Toast.LENGTH_SHORT).show();
        }
        bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Shows the system prompt to turn Bluetooth on, using request code 0 rather than
        // REQCODE_OPEN_BT.
        if (!bluetoothAdapter.isEnabled()) {//蓝牙不可用
            Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turnOn, 0);
        }
    }

    /**
     * Fills the shared views for one step code. Code 11 shows text and an image, and 13 builds the
     * device list and starts a scan. A code with no case leaves the layout unchanged.
     */
    private void setContent(int device) {
        switch (device) {//通过传入的fragmentid来设置
            case 11:
                stupeNo.setText("1.POWER UP");
                stupeContext.setText("Place your OMNI lamp your bed and plug it in a power socket ");
                contentImage.setBackgroundResource(R.drawable.omni_setup_1);
                break;
            case 12:
                stupeNo.setText("2.PAIRING");
                stupeContext.setText("Press and hold the right and the left sensitive buttons during 5 secondes to start pair_up");
                contentImage.setBackgroundResource(R.drawable.omni_setup_2);
                break;
            case 13:
                stupeNo.setText("3.SEARCHING");
                stupeContext.setText("Searching for your device,Please be patient");
                // Search steps hide the image and the confirm button, so onClick also ignores 23
                // and 33; here the user moves on only by tapping a device or the error text.
                contentImage.setVisibility(View.GONE);
                contentConfirm.setVisibility(View.GONE);
                deviceLayout.addView(recyclerView);
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.search_device_list_top), 0, 0);

                // The list shows the SDK device name, or the unknown_device string when the name
                // is null or empty.
                adapter = new BaseRecyclerAdapter(getActivity(), devices, R.layout.search_device_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, Object item) {
                        final BleDevice device = (BleDevice) item;
                        if (device.deviceName != null && device.deviceName.length() > 0)
                            helper.setText(R.id.item_device, device.deviceName);
                        else {
                            helper.setText(R.id.item_device, R.string.unknown_device);
                        }
                        helper.setOnClickListener(R.id.item_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stores the choice so the handler's login step can use the same
                                // device, then starts the connection and shows progress until the
                                // activity reacts.
                                bleDevice = device;
                                activity.restOnHelper.connDevice(bleDevice, activity.resultCallback);
                                activity.showProgress();
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                // The scan starts only if Bluetooth is already on; otherwise this step only asks
                // the user to enable it.
                if (!activity.restOnHelper.isBluetoothOpen()) {//蓝牙未开启
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, REQCODE_OPEN_BT);
                } else {
                    activity.restOnHelper.scanBleDevice(bleScanListener);
                }
                // Unlike step 23, step 13 shows the error text at once, and tapping it opens
                // screen 104.
                stupeError.setText("No device found, please be sure to near the device");
                stupeError.setVisibility(View.VISIBLE);
                stupeError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.goFragment(104, 0);
                    }
                });
                break;
            case 21:
                stupeNo.setText("1.INSTALLATION");
                stupeContext.setText("Remove the magnetic lock and place the sensor band between your mattress and your sheet your chest level.The core of sensor should be on the side of your mattress");
                contentImage.setBackgroundResource(R.drawable.reston_setup_1);
                break;
            case 22:
                stupeNo.setText("2.INSTALLATION");
                stupeContext.setText("Place the magnetic lock back on top of device,A agreen lights shows you that the power is on");
                contentImage.setImageResource(R.drawable.reston_setup_2);
                break;
            case 23:
                stupeNo.setText("3.SEARCHING");
                stupeContext.setText("Searching for your device,Please be patient");
                contentImage.setVisibility(View.GONE);
                contentConfirm.setVisibility(View.GONE);
                deviceLayout.addView(recyclerView);
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.search_device_list_top), 0, 0);
                // Same list setup as step 13 but with no initial error text. That text appears
                // only through onBleScanFinish when nothing is found.
                adapter = new BaseRecyclerAdapter(getActivity(), devices, R.layout.search_device_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, Object item) {
                        final BleDevice device = (BleDevice) item;
                        if (device.deviceName != null && device.deviceName.length() > 0)
                            helper.setText(R.id.item_device, device.deviceName);
                        else {
                            helper.setText(R.id.item_device, R.string.unknown_device);
                        }
                        helper.setOnClickListener(R.id.item_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bleDevice = device;
                                activity.restOnHelper.connDevice(bleDevice, activity.resultCallback);
                                activity.showProgress();
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                if (activity.restOnHelper.isBluetoothOpen())
                    activity.restOnHelper.scanBleDevice(bleScanListener);
                else {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, REQCODE_OPEN_BT);
                }
                break;
            case 24:
                stupeNo.setText("4.SETTINGS-MONITORING");
                stupeContext.setText("The sensor monitors you sleep quality during the night and give you feedback about it");
                contentImage.setVisibility(View.GONE);
                // Step 24 adds a monitor panel with only a start time. onClick reads that time
                // when device is 24.
                LinearLayout monitorLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reston_monitor_layout, null);
                monitorLayout.setPadding(0, (int) getResources().getDimension(R.dimen.fragment_info_text_bottom), 0, 0);
                starTime = (TextView) monitorLayout.findViewById(R.id.start_time);
                deviceLayout.addView(monitorLayout);
                starTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimeDialog(starTime);
                    }
                });
                break;
            case 31:
                stupeNo.setText("1.INSTALLATION");
                stupeContext.setText("Use the tool open the cover of the device.inseert the battery with the positive side(+) facing up and put the top back.The LED turns to green and flashes.if the LED turns red and flashes,the devices has no power ad the battery may be empty");
                contentImage.setBackgroundResource(R.drawable.dot_pairing_setup_1);
                break;
            case 32:
                stupeNo.setText("2.INSTALLATION");
                stupeContext.setText("Tap on the device twice.The LED turns to green and flashes,please connect it within 1minute");
                contentImage.setBackgroundResource(R.drawable.dot_pairing_setup_2);
                break;
            case 33:
                stupeNo.setText("3.SEARCHING");
                stupeContext.setText("Searching for your device,Please be patient");
                contentImage.setVisibility(View.GONE);
                contentConfirm.setVisibility(View.GONE);
                deviceLayout.addView(recyclerView);
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.search_device_list_top), 0, 0);
                adapter = new BaseRecyclerAdapter(getActivity(), bleDevices, R.layout.search_device_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, Object item) {
                        final com.renledex.buttonsdk.domain.BleDevice device = (com.renledex.buttonsdk.domain.BleDevice) item;
                        if (device.deviceName != null && device.deviceName.length() > 0) {
                            helper.setText(R.id.item_device, device.deviceName);
                        } else {
                            helper.setText(R.id.item_device, R.string.unknown_device);
                        }
                        helper.setOnClickListener(R.id.item_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBleDevice = device;
                                activity.buttonHelper.connDevice(mBleDevice, activity.buttonCallBack);
                                activity.showProgress();
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                if (!activity.buttonHelper.isBluetoothOpen()) {//蓝牙未开启
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, REQCODE_OPEN_BT);
                } else {
                    activity.buttonHelper.scanBleDevice(scanListener);
                }
                break;
            case 34:
                stupeNo.setText("4.SETTINGS-MONITORING");
                stupeContext.setText("The sensor monitors you sleep quality during the night and give you feedback about it");
                contentImage.setVisibility(View.GONE);
                // The device clock is synced before the time settings are shown. A failed sync
                // only shows a toast.
                syncTime();
                LinearLayout monitorLayout2 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reston_monitor_layout, null);
                monitorLayout2.setPadding(0, (int) getResources().getDimension(R.dimen.fragment_info_text_bottom), 0, 0);
                starTime = (TextView) monitorLayout2.findViewById(R.id.start_time);
                LinearLayout finish_Time_Layout = (LinearLayout) monitorLayout2.findViewById(R.id.finish_time_layout);
                // Unlike step 24, step 34 also shows the finish time, because the buttonsdk
                // auto-start call needs both a start and an end.
                finish_Time_Layout.setVisibility(View.VISIBLE);
                finishTime = (TextView) monitorLayout2.findViewById(R.id.finish_time);
                deviceLayout.addView(monitorLayout2);
                starTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimeDialog(starTime);
                    }
                });
                finishTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTimeDialog(finishTime);
                    }
                });
                break;
            case 35:
                stupeNo.setText("5.PLACEMENT");
                stupeContext.setText("Please clip the device to the corner of your pillow");
                contentImage.setBackgroundResource(R.drawable.dot_pairing_setup_8);
                break;
            case 36:
                stupeNo.setText("5.PLACEMENT");
                stupeContext.setText("Please clip the device to the corner of your pillow");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these gaps are not scaled by screen density.
                params.setMargins(0, 103, 0, 75);
                contentImage.setLayoutParams(params);
                // Last step: the back arrow handler is cleared so the user cannot go back from
                // here.
                setBackClick(null);
                contentImage.setBackgroundResource(R.drawable.have_a_nice_sleep_experience);
                break;
        }
    }

    @OnClick(R.id.content_confirm)
    public void onClick() {
        // Step 24 sends the start time to the restonsdk device. Text such as "22:30" is split on
        // ":" into bytes 22 and 30, passed between a fixed 1 and a fixed 73, then screen 66 opens.
        if (device == 24) {
            if (!"".equals(starTime.getText().toString()) && starTime.getText().toString() != null) {
                activity.restOnHelper.setAutoStart(Byte.valueOf("1"), Byte.valueOf(starTime.getText().toString().split(":")[0]), Byte.valueOf(starTime.getText().toString().split(":")[1]), (byte) 73, activity.resultCallback);
                activity.goFragment(66, 0);
                activity.showProgress();
            }
        } else if (device == 34) {
            // Both times must be filled. "23:00" and "7:15" become the bytes 23, 0, 7, 15, sent
            // with the repeats flags through buttonHelper.
            if (!"".equals(starTime.getText().toString()) && starTime.getText().toString() != null && !"".equals(finishTime.getText().toString()) && finishTime.getText().toString() != null) {
                activity.buttonHelper.setAutoStart(Byte.valueOf(starTime.getText().toString().split(":")[0]), Byte.valueOf(starTime.getText().toString().split(":")[1]), Byte.valueOf(finishTime.getText().toString().split(":")[0]), Byte.valueOf(finishTime.getText().toString().split(":")[1]), repeats, activity.buttonCallBack);
                device++;
                activity.goFragment(66, 0);
                activity.showProgress();
            }
        } else if (device != 23 && device != 33) {
            if (device == 36) {
                activity.goFragment(3, 0);
            } else {
                device++;
                activity.goFragment(2, device);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        // The version check keeps this older overload from registering again on API 23 and up,
        // where the Context overload already does it.
        if (Build.VERSION.SDK_INT < 23) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    /**
     * Passes this fragment's handler to the activity, which is what makes the handler's cases
     * reachable.
     */
    private void setHandler() {
        activity.setHandler(handler);
    }

    private void showTimeDialog(final TextView textView) {
        // Opens a 24-hour picker starting at the time taken at init, not at the field's current
        // text.
        timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                // Writes the time without zero padding, for example 7 and 5 give "7:5". onClick
                // splits on ":", so both forms parse to the same bytes.
                textView.setText(hourOfDay + ":" + minutes);
            }
        }, hourOfDay, minute, true);
        timeDialog.show();
    }

    //同步时间
    private void syncTime() {
        // syncTime returns a success flag. On false the user sees a toast, and the step still
        // continues.
        if (!activity.buttonHelper.syncTime()) {//调用失败
            Toast.makeText(activity, getString(R.string.sync_time_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
