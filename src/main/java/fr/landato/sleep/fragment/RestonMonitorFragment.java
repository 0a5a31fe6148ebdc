/*
 * Lets the user choose a daily start time for Reston monitoring and sends it to the device through
 * the host MenuActivity's restOnHelper. It later registers the device with the server. Device
 * address, device id and auth token come from shared preferences, and the start time lives only in
 * the starTime label. A handler registered with the activity in onAttach drives the flow. Message
 * 23 marks the device disconnected. Message 100 starts bindDevice, an OkHttp POST whose callback
 * moves to the UI thread. On success it rewrites the back stack, records Reston as the bound
 * device and saves the chosen start time.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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

import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestonMonitorFragment extends BaseFragment {

    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_person)
    ImageView commonTitlePerson;
    @BindView(R.id.common_title_flag)
    ImageView commonTitleFlag;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.stupe_no)
    TextView stupeNo;
    @BindView(R.id.stupe_context)
    TextView stupeContext;
    @BindView(R.id.stupe_error)
    TextView stupeError;
    @BindView(R.id.content_image)
    ImageView contentImage;
    @BindView(R.id.device_layout)
    LinearLayout deviceLayout;
    @BindView(R.id.content_confirm)
    Button contentConfirm;

    private TimePickerDialog timeDialog;
    /**
     * Set from the start-time label just before the picker opens so it starts there; the
     * listener's parameters of the same names shadow these fields.
     */
    private int hourOfDay;
    private int minute;
    /**
     * Address, id and token are read from shared preferences in initAllMembersView and only used
     * when bindDevice builds its request.
     */
    private String devicemac;
    private String deviceid;
    private String token;
    /**
     * Taken from the "device" argument; 1 makes back and a successful bind pop a single entry, and
     * any other value makes success clear the back stack and call goFragment(3, 2).
     */
    private int device;
    /**
     * Holds the start time as "HH:mm"; confirm, the picker preset, bindDevice and the saved
     * preference all read this label's text.
     */
    private TextView starTime;
    private MenuActivity activity;
    private Calendar calendar;
    /**
     * Starts true and only message 23 sets it to false; no code here sets it back, so after a 23
     * every confirm just shows the toast.
     */
    private boolean restonConnectState = true;
    /**
     * Kept so onDestroy can cancel a request still in flight.
     */
    Call call;

    @Override
    public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        setTitleContent(R.string.reston_monitoring_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        calendar = Calendar.getInstance();
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        devicemac = (String) ShareUtil.get(MyApplication.getContext(), "restonDeviceAddress", "");
        deviceid = (String) ShareUtil.get(MyApplication.getContext(), "restonDeviceId", "");
        // getArguments() must be non-null here; getInt returns 0 when "device" is missing, which
        // takes the non-1 paths.
        device = getArguments().getInt("device");
        setContent();
    }

    private void setContent() {

        stupeNo.setVisibility(View.GONE);
        stupeContext.setText(R.string.reston_monitoring_subtext);
        contentImage.setVisibility(View.GONE);
        // Inflated without a parent and then appended to deviceLayout below, with top padding
        // taken from a dimension resource.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reston_monitor_layout, null);
        linearLayout.setPadding(0, (int) getResources().getDimension(R.dimen.fragment_info_text_bottom), 0, 0);
        starTime = (TextView) linearLayout.findViewById(R.id.start_time);
        TextView starTimeText = (TextView) linearLayout.findViewById(R.id.monitoring_content_start);
        starTimeText.setText(R.string.reston_monitoring_sensor_start_at);
        // This text is a placeholder that the fallback chain below always replaces.
        starTime.setText(R.string.reston_monitoring_sensor_start_at);
        // Show the cached Reston start time, else the cached Omni one, else the default 22:00
        if (!"".equals(ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston + "startTime", "")))
            starTime.setText((CharSequence) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston + "startTime", ""));
        else if (!"".equals(ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", "")))
            starTime.setText((CharSequence) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", ""));
        else
            starTime.setText("22:00");
        LinearLayout startLayout = (LinearLayout) linearLayout.findViewById(R.id.start_time_layout);

        deviceLayout.addView(linearLayout);

        // Tapping the row opens a picker preset to the label's current time.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(starTime);
            }
        });
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Other device values ignore the back tap.
            if (device == 1)
                getFragmentManager().popBackStack();
        }
    };
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    /**
     * Nothing happens when the label is blank. For "22:00", split gives "22" and "00", which
     * become bytes 22 and 0 and go to setAutoStart with the given flags and the activity's
     * resultCallback. A reply does not come back here directly; the activity's handler later
     * delivers message 100.
     */
    @OnClick(R.id.content_confirm)
    public void onClick() {

        if ("".equals(starTime.getText().toString()) || starTime.getText().toString() == null)
            return;
        //没连接上
        if (!restonConnectState) {
            Toast.makeText(getActivity(), "The Connect state is disconnect", Toast.LENGTH_SHORT).show();
        } else {
            // Hours 0 to 23 and minutes 0 to 59 fit in a byte, but the label must hold exactly
            // "H:M" digits or Byte.valueOf throws.
            byte hour = Byte.valueOf(starTime.getText().toString().split(":")[0]);
            byte min = Byte.valueOf(starTime.getText().toString().split(":")[1]);
            activity.restOnHelper.setAutoStart((byte) 0x01, hour, min, (byte) 0x7F, activity.resultCallback);
            activity.showConnectDialog(false, R.string.reston_pairing_step3_sync_failed);
        }

    }


    /**
     * Stops with a toast when the network state is negative. Otherwise it shows progress and posts
     * the four form fields to the create endpoint under the French or English base URL, with the
     * token as Authorization. OkHttp runs the callbacks on a background thread, so the UI work is
     * wrapped in runOnUiThread.
     */
    private void bindDevice(final String deviceName, final String deviceId, final String macAddress, final String time) {
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showProgress();

        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("DeviceName", deviceName)
                .add("DeviceId", deviceId)
                .add("Mac", macAddress)
                .add("monitorTime", time)
                .build();
        String base_url;
        if (activity.isFrench())
            base_url = ApiConstants.French_Url;
        else
            base_url = ApiConstants.English_Url;
        Request request = new Request.Builder()
                .url(base_url + ApiConstants.Memberanddevice_Create)
                .header("Authorization", token)
                .post(formBody)
                .build();
        call = mOkHttpClient.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.hideProgress();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                activity.hideProgress();
                // The body can be read only once and is read here, off the UI thread, before the
                // switch.
                final String str = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On 403 the stored token is dropped and the login screen replaces this
                        // activity, unless the activity is already destroyed.
                        if (response.code() == 403 && !activity.isDestroyed()) {
                            ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            activity.finish();
                        }
                        // Only 200 is parsed; any other status except 403 gives no feedback.
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            BaseEntity entity = gson.fromJson(str, BaseEntity.class);

                            if (entity.isSuccess()) {
                                // A null name with the inclusive flag pops every back-stack entry
                                // before goFragment opens the next screen.
                                if (device != 1) {
                                    // 1: pop inclusive
                                    getFragmentManager().popBackStackImmediate(null, 1);
                                    activity.goFragment(3, 2);

                                } else
                                    getFragmentManager().popBackStack();

                                // A previously bound Dot entry for this user is removed so that
                                // Reston becomes the bound device.
                                if (MyApplication.getDevice(MyApplication.Dot))
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot);

                                MyApplication.setDevice(MyApplication.Reston);

                                //保存数据
                                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston + "startTime", starTime.getText().toString());
                                // calendar was taken once in initAllMembersView, so this stores
                                // the time the screen opened, not the time of success.
                                ShareUtil.put(MyApplication.getContext(), MyApplication.Reston + "SetTime", calendar.getTimeInMillis());
                            } else {
                                Toast.makeText(MyApplication.getContext(), entity.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Opens a 24-hour picker preset from the label and writes the choice back zero-padded. For
     * example, 7 and 5 become "07:05", and 14 and 30 become "14:30".
     */
    private void showTimeDialog(final TextView textView) {
        hourOfDay = Integer.valueOf(starTime.getText().toString().split(":")[0]);
        minute = Integer.valueOf(starTime.getText().toString().split(":")[1]);
        timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour,min;
                if (hourOfDay < 10)
                    hour = "0" + hourOfDay;
                else
                    hour = hourOfDay + "";
                if (minute < 10)
                    min = "0" + minute;
                else
                    min = minute + "";
                textView.setText(hour + ":" + min);
            }
        }, hourOfDay, minute, true);

        timeDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        // activity must be set before setHandler, which dereferences it.
        setHandler();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Below API 23 this overload does the registration; from 23 the Context overload does it.
        if (Build.VERSION.SDK_INT < 23) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    /**
     * Hands this fragment's handler to the activity so the activity's messages reach
     * handleMessage.
     */
    private void setHandler() {
        activity.setHandler(handler);
    }

    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            // Only codes 23 and 100 are handled; others are ignored.
            switch (what) {
                case 23:
                    restonConnectState = false;
                    break;
                case 100:
                    // Binds with whatever time the label shows when the message arrives, then
                    // stores false under "setAlarm".
                    bindDevice(MyApplication.Reston, deviceid, devicemac, starTime.getText().toString());
                    ShareUtil.put(MyApplication.getContext(), "setAlarm", false);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels a bind request still pending before the fragment is torn down.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
