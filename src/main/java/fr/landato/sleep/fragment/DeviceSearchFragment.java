/*
 * Drives the pairing step that scans for one of three kinds of Bluetooth LE device, lists what it
 * finds, and connects to the entry the user taps. initAllMembersView picks the device kind from
 * the arguments or from the last saved choice. setContent then builds a RecyclerView adapter and
 * either starts the matching helper's scan or first asks the user to turn Bluetooth on. Each scan
 * listener filters results by name, drops duplicate addresses, appends to the shared adapter, and
 * restarts the scan while nothing is found. Taps call the activity's helpers to connect or log in,
 * and the handler registered with the activity reacts to result codes by saving the device and
 * moving to the next fragment.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renledex.buttonsdk.domain.BleDevice;
import com.renledex.restonsdk.interfs.BleScanListener;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniBleScanListener;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * device carries the step value (13, 23 or 33) and is incremented once pairing succeeds. That
 * increment selects the value passed to the next fragment and also turns off the failure branches,
 * which test for the original value.
 */
public class DeviceSearchFragment extends BaseFragment {


    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.common_title_person)
    ImageView commonTitlePerson;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_title_flag)
    ImageView commonTitleFlag;
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.stupe_no)
    TextView stupeNo;
    @BindView(R.id.stupe_context)
    TextView stupeContext;
    @BindView(R.id.stupe_error)
    TextView stupeError;
    @BindView(R.id.content_image)
    ImageView contentImage;
    @BindView(R.id.content_confirm)
    Button contentConfirm;
    @BindView(R.id.device_layout)
    LinearLayout deviceLayout;

    /**
     * RecyclerView控件
     */
    private RecyclerView recyclerView;

    /**
     * RecyclerView Adapter
     */
    private BaseRecyclerAdapter adapter;

    /**
     * Session token read from shared preferences; the part before its first dash is parsed as the
     * user id sent with every login command.
     */
    private String token;

    @Override
    public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }


    /**
     * Always returns false whatever isBack is; the title bar's back button pops the back stack
     * through clickListener instead.
     */
    @Override
    public boolean onBackPressed(boolean isBack) {

        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        // activity is also set in onAttach; it is assigned again here before the click listeners
        // and setContent dereference it.
        activity = (MenuActivity) getActivity();


        setBackClick(clickListener);
        setMeunClick(menuListener);

        // Parsing expects the stored token to begin with a number followed by a dash: for "42-abc"
        // split yields "42" and userID becomes 42, while a non-numeric first part makes
        // Integer.valueOf throw NumberFormatException.
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        userID = Integer.valueOf(token.split("-")[0]);


        // getInt returns 0 when the "device" key is absent, which sends control to the else branch
        // below.
        device = getArguments().getInt("device");

        // A recognised kind is saved under SEARCH so that a later creation without a valid
        // argument can restore it; for example, arguments carrying 0 after an earlier visit with
        // 23 restore 23. If nothing was ever saved, device stays 0, setContent matches no case,
        // and no list is shown and no scan starts.
        if (device == 13 || device == 23 || device == 33) {
            ShareUtil.put(MyApplication.getContext(), SEARCH, device);

        } else {

            device = (int) ShareUtil.get(MyApplication.getContext(), SEARCH, 0);
        }

        // These lists back the Homni, Reston and Dot adapters; adapter.add appends to them as scan
        // results arrive.
        HDevices = new ArrayList<>();
        devices = new ArrayList<>();
        bleDevices = new ArrayList<>();


        // 设备列表
        recyclerView = new RecyclerView(getActivity());

        //创建一个纵向的LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // setContent must run after the three lists and recyclerView exist, because each branch
        // hands one list to its adapter and adds recyclerView to deviceLayout.
        setContent(device);

    }

    /**
     * Each branch does the same layout work: swap the step texts, hide the image and confirm
     * button, and add the list with a top padding. It then builds an adapter over that kind's list
     * and either starts that helper's scan or launches the system enable-Bluetooth request with
     * REQCODE_OPEN_BT. Only one branch runs per instance, so adapter always wraps a single list
     * type.
     */
    private void setContent(int device) {
        switch (device) {

            case 13:
                stupeNo.setText(R.string.homni_pairing_step3_title);
                stupeContext.setText(R.string.homni_pairing_step3_subtitle);
                contentImage.setVisibility(View.GONE);
                contentConfirm.setVisibility(View.GONE);
                deviceLayout.addView(recyclerView);
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.search_device_list_top), 0, 0);

                // Rows show the name and MAC address on two lines, or the unknown_device string
                // when the name is null or empty.
                adapter = new BaseRecyclerAdapter(getActivity(), HDevices, R.layout.search_device_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, final Object item) {
                        final BluetoothDevice device = (BluetoothDevice) item;
                        if (device.getName() != null && device.getName().length() > 0) {
                            helper.setText(R.id.item_device, device.getName() + "\n" + device.getAddress());
                        } else {
                            helper.setText(R.id.item_device, R.string.unknown_device);
                        }
                        helper.setOnClickListener(R.id.item_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The scan is stopped before connecting, and the tapped device is
                                // kept in Hdevice, whose address handler case 12 saves and which
                                // case 11 requires to be non-null.
                                Hdevice = device;
                                activity.homniHelper.stopScan();

                                // The helper's type byte is chosen by an exact name match against
                                // the two names held in MyApplication; a name matching neither
                                // leaves the helper's type unchanged.
                                if (MyApplication.HomniName.equals(device.getName())) {
                                    activity.homniHelper.setType((byte) 85);
                                }
                                if (MyApplication.HomniV2Name.equals(device.getName())) {
                                    activity.homniHelper.setType((byte) 86);
                                }
                                // The name is saved before the connection attempt, so it is stored
                                // whether or not connDevice succeeds.
                                ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, device.getName());
                                activity.homniHelper.connDevice(Hdevice, activity.homniResultCallback);
                                activity.showConnectDialog(true, R.string.homni_pairing_step3_sync_progress);
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);

                // With Bluetooth off, only the enable request is launched here and no scan is
                // started in this branch.
                if (!activity.homniHelper.isBluetoothOpen()) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, REQCODE_OPEN_BT);
                } else {
                    activity.homniHelper.scanBleDevice(homniBleScanListener);
                }


                break;
            case 23:
                stupeNo.setText(R.string.reston_pairing_step3_title);
                stupeContext.setText(R.string.reston_pairing_step3_subtitle);
                contentImage.setVisibility(View.GONE);
                contentConfirm.setVisibility(View.GONE);
                deviceLayout.addView(recyclerView);
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.search_device_list_top), 0, 0);

                adapter = new BaseRecyclerAdapter(getActivity(), devices, R.layout.search_device_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, final Object item) {
                        // Labels prefix the device name with "RESTON - "; unnamed devices fall
                        // back to the unknown_device string.
                        final com.renledex.restonsdk.domain.BleDevice device = (com.renledex.restonsdk.domain.BleDevice) item;
                        if (device.deviceName != null && device.deviceName.length() > 0) {
                            helper.setText(R.id.item_device, "RESTON - " + device.deviceName);
                        } else {
                            helper.setText(R.id.item_device, R.string.unknown_device);

                        }
                        helper.setOnClickListener(R.id.item_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                restonDevice = device;
                                activity.restOnHelper.stopScan();
                                // If the activity already reports a connection, only a login with
                                // userID is sent; otherwise connDevice is called, and handler case
                                // 21 sends the same login for restonDevice.
                                if (activity.restonConnectState) {
                                    activity.restOnHelper.loginDevice(restonDevice, userID, activity.resultCallback);

                                } else {
                                    activity.restOnHelper.connDevice(restonDevice, activity.resultCallback);
                                }
                                activity.showConnectDialog(true, R.string.reston_pairing_step3_sync_progress);
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                // Same Bluetooth-off rule as the first branch: the enable request replaces the
                // scan.
                if (!activity.restOnHelper.isBluetoothOpen()) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, REQCODE_OPEN_BT);
                } else {
                    activity.restOnHelper.scanBleDevice(bleScanListener);
                }


                break;

            case 33:

                stupeNo.setText(R.string.dot_pairing_step3_title);
                stupeContext.setText(R.string.dot_pairing_step3_subtitle);
                contentImage.setVisibility(View.GONE);
                contentConfirm.setVisibility(View.GONE);
                deviceLayout.addView(recyclerView);
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.search_device_list_top), 0, 0);

                adapter = new BaseRecyclerAdapter(getActivity(), bleDevices, R.layout.search_device_item) {
                    @Override
                    protected void convert(BaseViewHolder helper, final Object item) {
                        // Same row layout as the other kinds, with the prefix "DOT - ".
                        final BleDevice device = (BleDevice) item;
                        if (device.deviceName != null && device.deviceName.length() > 0) {
                            helper.setText(R.id.item_device, "DOT - " + device.deviceName);
                        } else {
                            helper.setText(R.id.item_device, R.string.unknown_device);

                        }
                        helper.setOnClickListener(R.id.item_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // dotDevice must be set before the connect or login, because
                                // handler cases 31 and 32 skip their work while it is null.
                                dotDevice = device;
                                activity.buttonHelper.stopScan();
                                if (activity.dotConnectState) {
                                    // 已连接,直接发送登录命令
                                    activity.buttonHelper.loginDevice(userID, activity.buttonCallBack);
                                } else {
                                    // 未连接,去连接设备
                                    activity.buttonHelper.connDevice(dotDevice, activity.buttonCallBack);
                                }

                                activity.showConnectDialog(true, R.string.dot_pairing_step3_sync_progress);
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                if (!activity.buttonHelper.isBluetoothOpen()) {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enabler, REQCODE_OPEN_BT);
                } else {
                    activity.buttonHelper.scanBleDevice(scanListener);
                }
                break;
        }
    }


    @OnClick(R.id.content_confirm)
    public void onClick() {
        switch (device) {

            case 13:


                break;
            case 23:


                break;
            case 33:


                break;
        }
    }

    /**
     * Request code sent with the enable-Bluetooth intent in every setContent branch.
     */
    private final int REQCODE_OPEN_BT = 1;
    /**
     * Preference key under which initAllMembersView saves the last accepted device kind.
     */
    private final String SEARCH = "search";
    private BluetoothDevice Hdevice;
    private BleDevice dotDevice;
    private com.renledex.restonsdk.domain.BleDevice restonDevice;
    private List<BluetoothDevice> HDevices;
    private List<com.renledex.restonsdk.domain.BleDevice> devices;
    private List<BleDevice> bleDevices;

    private MenuActivity activity;
    /**
     * device holds the current step value and is advanced by the handler on success; userID comes
     * from the token and accompanies every login.
     */
    private int device, userID;

    /**
     * Cancelled in onDestroy when non-null.
     */
    Call call;

    /**
     * Message codes come in one group per device kind. Codes 11, 21 and 31 send the next command
     * after a connection, 12, 22 and 32 handle success, and 13, 23 and 33 show the failure state.
     */
    private BaseHandler handler = new BaseHandler(this) {


        @Override
        public void handleMessage(Message msg, int what) {
            switch (what) {
                case 12:
                    // homni设备连接成功
                    activity.connectState(R.drawable.succeed, R.string.homni_pairing_step3_sync_succeed);
                    // Hdevice is dereferenced without a check, so this case expects a Homni device
                    // to have been tapped. device is 13 here, so the increment gives 14 and the
                    // fragment for 104 is opened with 14.
                    ShareUtil.put(MyApplication.getContext(), "homniDeviceId", Hdevice.getAddress());
                    device++;
                    if (device == 14) {
                        activity.goFragment(104, device);
                    }
                    break;
                case 13:
                    // 未连接设备
                    if (!MyApplication.getDevice(MyApplication.Omni) && device == 13) {
                        activity.showConnectDialog(false, R.string.homni_pairing_step3_sync_progress);
                        activity.connectState(R.drawable.app_failed, R.string.homni_pairing_step3_sync_failed);
                    }
                    break;
                case 11:
                    if (Hdevice != null) {
                        // The body flips mWriteFinish to false, so with the flag set it runs once
                        // per message and schedules one version request a second later; with the
                        // flag clear nothing is sent.
                        while (HomniHelper.mWriteFinish) {
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 获取设备版本
                                    activity.homniHelper.getDeviceVersion(activity.homniResultCallback);
                                }
                            }, 1000);
                        }
                    }


                    break;
                case 22:
                    // reston登录成功
                    activity.connectState(R.drawable.succeed, R.string.reston_pairing_step3_sync_succeed);
                    // With a tapped device this requests the version, saves address and id,
                    // advances 23 to 24 and opens 204; without one only the success state is shown
                    // and the step does not advance.
                    if (restonDevice != null) {
                        activity.restOnHelper.getDeviceVersion(activity.resultCallback);
                        ShareUtil.put(MyApplication.getContext(), "restonDeviceAddress", restonDevice.address);
                        ShareUtil.put(MyApplication.getContext(), "restonDeviceId", restonDevice.deviceId);
                        device++;
                        activity.goFragment(204, device);
                    }
                    break;
                case 23:
                    // 未连接设备
                    if (!MyApplication.getDevice(MyApplication.Reston) && device == 23) {
                        activity.showConnectDialog(false, R.string.reston_pairing_step3_sync_progress);
                        activity.connectState(R.drawable.app_failed, R.string.reston_pairing_step3_sync_failed);
                    }
                    break;
                case 21:
                    // Sends the login that follows a fresh connection, with the same userID a tap
                    // on an already connected device uses.
                    if (restonDevice != null)
                        activity.restOnHelper.loginDevice(restonDevice, userID, activity.resultCallback);
                    break;
                case 32:
                    // dot连接成功
                    activity.connectState(R.drawable.succeed, R.string.dot_pairing_step3_sync_succeed);
                    if (dotDevice != null) {
                        activity.buttonHelper.getDeviceVersion(activity.buttonCallBack);
                        ShareUtil.put(MyApplication.getContext(), "dotDeviceAddress", dotDevice.address);
                        // The dot id key receives deviceName; 33 then advances to 34 and the
                        // fragment for 304 opens.
                        ShareUtil.put(MyApplication.getContext(), "dotDeviceId", dotDevice.deviceName);
                        device++;
                        activity.goFragment(304, device);
                    }
                    break;
                case 33:
                    // 未连接设备
                    if (!MyApplication.getDevice(MyApplication.Dot) && device == 33) {
                        activity.showConnectDialog(false, R.string.dot_pairing_step3_sync_progress);
                        activity.connectState(R.drawable.app_failed, R.string.dot_pairing_step3_sync_failed);
                    }
                    break;
                case 31:
                    // dot连接成功,登录设备
                    if (dotDevice != null)
                        activity.buttonHelper.loginDevice(userID, activity.buttonCallBack);
                    break;

            }
        }
    };


    /**
     * Title back button pops the current entry off the fragment back stack.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            getFragmentManager().popBackStack();
        }
    };


    /**
     * Title menu button opens the host activity's drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };


    /**
     * Both attach overloads cache the host activity and register handler with it, so the handler
     * is in place before the view and lists are built.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // The version check keeps this deprecated overload from registering a second time on API
        // 23 and up, where onAttach(Context) already does it.
        if (Build.VERSION.SDK_INT < 23) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    private void setHandler() {
        // activity must already be set; both onAttach overloads assign it before calling here.
        activity.setHandler(handler);
    }


    /**
     * 初始化HomniBleSdk回调
     */
    private HomniBleScanListener homniBleScanListener = new HomniBleScanListener() {
        @Override
        public void onBleScanStart() {
        }

        @Override
        public void onBleScan(final BluetoothDevice bluetoothDevice) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only devices whose name contains "HOMNI" are listed. Duplicates are found by
                    // comparing the MAC address with every row already in the adapter, one linear
                    // pass per result. The work runs on the UI thread because adapter.add changes
                    // the list the RecyclerView is showing.
                    if ((bluetoothDevice != null) && (bluetoothDevice.getName()!=null) && (bluetoothDevice.getName().contains("HOMNI"))) {
                        boolean flag_insert = false;
                        List<BluetoothDevice> devices = adapter.getData();

                        for (int i = 0; i < devices.size(); i++) {
                            if (bluetoothDevice.getAddress().equals(devices.get(i).getAddress())) {
                                flag_insert = true;
                            }
                        }
                        if (!flag_insert) {
                            adapter.add(bluetoothDevice);
                        }

                    }
                }
            });
        }

        @Override
        public void onBleScanFinish() {
            // With an empty list and the fragment visible, the no-device text is shown and the
            // scan starts again at once, so scanning repeats until a device appears or the
            // fragment is no longer visible. Otherwise the text is hidden.
            if (adapter.getItemCount() <= 0 && isVisible()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stupeError.setVisibility(View.VISIBLE);
                        stupeError.setText(R.string.homni_pairing_step3_no_device_found);

                    }
                });
                activity.homniHelper.scanBleDevice(homniBleScanListener);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stupeError.setVisibility(View.GONE);
                    }
                });

            }
        }
    };

    private BleScanListener bleScanListener = new BleScanListener() {
        @Override
        public void onBleScanStart() {
        }

        @Override
        public void onBleScan(final com.renledex.restonsdk.domain.BleDevice bleDevice) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Accepts only results whose model name equals the expected model string and
                    // whose device name starts with "TZ". Addresses are deduplicated as in the
                    // Homni listener.
                    if (("Sleepace Z2".equals(bleDevice.modelName)) && (bleDevice.deviceName.startsWith("TZ"))) {
                        boolean flag_insert = false;

                        List<com.renledex.restonsdk.domain.BleDevice> devices = adapter.getData();

                        for (int i = 0; i < devices.size(); i++) {
                            if (bleDevice.address.equals(devices.get(i).address)) {
                                flag_insert = true;
                            }
                        }
                        if (!flag_insert) {
                            adapter.add(bleDevice);
                        }
                    }
                }
            });
        }

        @Override
        public void onBleScanFinish() {
            // Same retry rule as the Homni listener: an empty list while visible shows the text
            // and restarts this helper's scan.
            if (adapter.getItemCount() <= 0 && isVisible()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stupeError.setVisibility(View.VISIBLE);
                        stupeError.setText(R.string.dot_pairing_step3_no_device_found);
                    }
                });
                activity.restOnHelper.scanBleDevice(bleScanListener);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stupeError.setVisibility(View.GONE);
                    }
                });

            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels any pending HTTP call and hides the activity's progress indicator before the
        // fragment is destroyed.
        if (call != null)
            call.cancel();
        activity.hideProgress();
        super.onDestroy();
    }

    private com.renledex.buttonsdk.interfs.BleScanListener scanListener = new com.renledex.buttonsdk.interfs.BleScanListener() {
        @Override
        public void onBleScanStart() {
        }

        @Override
        public void onBleScan(final BleDevice device) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Accepts the expected model string with device names starting "TB",
                    // deduplicated by address against the rows already listed.
                    if (("Sleepace TB".equals(device.modelName)) && (device.deviceName.startsWith("TB"))) {
                        boolean flag_insert = false;

                        List<BleDevice> devices = adapter.getData();

                        for (int i = 0; i < devices.size(); i++) {
                            if (device.address.equals(devices.get(i).address)) {
                                flag_insert = true;
                            }
                        }
                        if (!flag_insert) {
                            adapter.add(device);
                        }
                    }
                }
            });
        }

        @Override
        public void onBleScanFinish() {
            // An empty list while visible shows the no-device text and restarts the button
            // helper's scan; otherwise the text is hidden.
            if (adapter.getItemCount() <= 0 && isVisible()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stupeError.setVisibility(View.VISIBLE);
                        stupeError.setText(R.string.dot_pairing_step3_no_device_found);
                    }
                });
                activity.buttonHelper.scanBleDevice(scanListener);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stupeError.setVisibility(View.GONE);
                    }
                });

            }
        }
    };


}
