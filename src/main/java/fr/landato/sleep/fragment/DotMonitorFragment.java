/*
 * Runs the screen where the user sets the Dot sensor's monitoring schedule: a start time and a
 * finish time, sent to the sensor and then registered with the server. setContent builds the two
 * time rows from saved preferences. showTimeDialog edits a row and keeps the span between 6
 * minutes and 12 hours. onClick sends the times through the host MenuActivity's button helper.
 * Handler message 101 then calls bindDevice, which posts the device and, on success, saves the
 * times and navigates on. The host must be a MenuActivity, because onAttach hands it the handler
 * and most steps call into it.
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
import fr.landato.sleep.utils.TimeUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DotMonitorFragment extends BaseFragment {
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
    /**
     * These two rows come from the layout inflated in setContent, not from ButterKnife. Both hold
     * HH:mm text, which showTimeDialog and onClick parse and which bindDevice saves.
     */
    private TextView starTime, finishTime;
    private MenuActivity activity;
    /**
     * Seven flags that stay false and are passed unchanged to setAutoStart.
     */
    private boolean[] repeats = new boolean[7];
    /**
     * Starts true and is cleared only by handler message 23. While it is false, onClick refuses to
     * send the schedule.
     */
    private boolean dotConnectState = true;
    /**
     * Seeded from the current time. Before each picker opens, showTimeDialog overwrites it with
     * the parsed text of the row being edited.
     */
    private int hourOfDay;
    private int minute;
    private TimePickerDialog timeDialog;
    private Calendar calendar;
    private int year;
    /**
     * One-based, because Calendar.MONTH counts from 0. Together with year and day it holds the
     * creation date, which builds the date strings for the span checks.
     */
    private int month;
    private int day;
    /**
     * Kept so that onDestroy can cancel a bind request that is still pending.
     */
    Call call;
    private String token, devicemac, deviceid;
    /**
     * Comes from the fragment arguments. The value 1 makes back and a successful bind pop the back
     * stack; any other value makes back do nothing and a successful bind call goFragment.
     */
    private int device;


    /**
     * setHandler installs this handler on the host activity, which delivers messages by their what
     * code.
     */
    private BaseHandler handler = new BaseHandler(this) {

        @Override
        public void handleMessage(Message msg, int what) {
            switch (what) {
                case 23:
                    // This is the only place that marks the sensor as disconnected; nothing in
                    // this class sets the flag back to true.
                    dotConnectState = false;
                    break;
                case 101:
                    // Registers the device with the start time shown at this moment, then stores
                    // false under the setAlarm preference.
                    bindDevice(MyApplication.Dot, deviceid, devicemac, starTime.getText().toString());
                    ShareUtil.put(MyApplication.getContext(), "setAlarm", false);
                    break;
            }
        }
    };

    @Override
      public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Sets the title and makes the title content view visible.
        setTitleContent(R.string.dot_monitoring_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        // The cast is unchecked, so any host other than a MenuActivity throws here.
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        calendar = Calendar.getInstance();
        // The token, the Dot address and the Dot id are read from shared preferences, with empty
        // strings as defaults, and bindDevice later sends them.
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        devicemac = (String) ShareUtil.get(MyApplication.getContext(), "dotDeviceAddress", "");
        deviceid = (String) ShareUtil.get(MyApplication.getContext(), "dotDeviceId", "");
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // getArguments must not be null. A missing device key yields 0, which takes the non-1
        // paths.
        device = getArguments().getInt("device");
        // Runs last because setContent uses activity and the fields filled above.
        setContent();
    }

    private void setContent() {
        // The shared layout's step number, step text and image are hidden because the inflated
        // monitor rows take their place.
        stupeNo.setVisibility(View.GONE);
        stupeContext.setVisibility(View.GONE);
        contentImage.setVisibility(View.GONE);
        // Asks the sensor to sync its clock. A false result only shows a toast and does not stop
        // the screen from being built.
        syncTime();
        LinearLayout monitorLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reston_monitor_layout, null);
        // The top padding separates the inflated rows from the views above them.
        monitorLayout.setPadding(0, (int) getResources().getDimension(R.dimen.fragment_info_text_bottom), 0, 0);

        starTime = (TextView) monitorLayout.findViewById(R.id.start_time);
        // This resource text is replaced just below by a saved or default time, and showTimeDialog
        // needs that HH:mm form.
        starTime.setText(R.string.dot_monitoring_sensor_start_at);

        LinearLayout finish_time_layout = (LinearLayout) monitorLayout.findViewById(R.id.finish_time_layout);
        LinearLayout startLayout = (LinearLayout) monitorLayout.findViewById(R.id.start_time_layout);
        finish_time_layout.setVisibility(View.VISIBLE);
        finishTime = (TextView) monitorLayout.findViewById(R.id.finish_time);
        TextView textView = (TextView) monitorLayout.findViewById(R.id.monitoring_content_subtitle);
        textView.setText(R.string.dot_monitoring_subtext);
        finishTime.setText(R.string.dot_monitoring_sensor_finish_at);
        // Each time falls back in order: the value saved for this user's Dot, then the value saved
        // for Omni, then a fixed default (22:00 start, 08:30 finish). Each key is the user's
        // email, then the device name, then startTime or finishTime.
        if (!"".equals(ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "startTime", ""))) {
            starTime.setText((String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "startTime", ""));
        } else {
            if (!ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", "").equals(""))
                starTime.setText((String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", ""));
            else starTime.setText("22:00");
        }
        if (!"".equals(ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "finishTime", ""))) {

            finishTime.setText((String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "finishTime", ""));
        } else {
            if (!ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime", "").equals(""))
                finishTime.setText((String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime", ""));
            else finishTime.setText("08:30");
        }
        // deviceLayout gets the time rows first and the notification text under them.
        deviceLayout.addView(monitorLayout);
        TextView textView2 = new TextView(activity);
        textView2.setText(R.string.monitoring_notification);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The notification text has side margins and a top margin taken from dimension resources.
        params.leftMargin = (int) getResources().getDimension(R.dimen.titile_return);
        params.rightMargin = (int) getResources().getDimension(R.dimen.titile_return);
        params.topMargin = (int) getResources().getDimension(R.dimen.image_pidding);
        textView2.setLayoutParams(params);
        deviceLayout.addView(textView2);
        // Tapping either row opens the picker for the TextView id of that row.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(R.id.start_time);
            }
        });
        finish_time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog(R.id.finish_time);
            }
        });
    }

    private void syncTime() {
        if (!activity.buttonHelper.syncTime()) {
            Toast.makeText(activity, getString(R.string.sync_time_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and above, the handler is registered from this overload.
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        // setHandler runs here only below API 23. This version check keeps the handler from being
        // registered a second time on newer versions.
        if (Build.VERSION.SDK_INT < 23) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    private void setHandler() {
        // The host delivers its messages to this fragment's handler.
        activity.setHandler(handler);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back does nothing unless device is 1.
            if (device == 1) {
                getFragmentManager().popBackStack();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Cancels a bind request that is still in flight when the fragment is destroyed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //打开侧栏
            MenuActivity activity = (MenuActivity) getActivity();
            // The menu button opens the host's side drawer.
            activity.OpenDrawer();
        }
    };

    private void bindDevice(final String DeviceName, final String DeveiceId, String Mac, String monitorTime) {
        // A negative network state means there is no connection; the user gets a toast and nothing
        // is sent.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            // Each path through the callbacks below calls hideProgress to close this progress
            // display.
            activity.showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("DeviceName", DeviceName)
                    .add("DeviceId", DeveiceId)
                    .add("Mac", Mac)
                    .add("monitorTime", monitorTime)
                    .build();
            String base_url = null;
            // The server base URL follows the activity's language setting.
            if (activity.isFrench()) {
                base_url = ApiConstants.French_Url;
            } else {
                base_url = ApiConstants.English_Url;
            }
            final Request request = new Request.Builder()
                    .url(base_url + ApiConstants.Memberanddevice_Create)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            // The call is kept in a field so that onDestroy can cancel it.
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // OkHttp runs these callbacks off the main thread, so toasts and view work are
                    // posted with runOnUiThread.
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
                    // The body is read here, before the thread switch, and a response body can be
                    // read only once.
                    final String body = response.body().string();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A 403 response removes the stored token and sends the user to login,
                            // unless the activity is already destroyed.
                            if (response.code() == 403) {
                                if (!activity.isDestroyed()) {
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    activity.finish();
                                }
                            }
                            if (response.code() == 200) {
                                Gson gson = new Gson();
                                BaseEntity baseEntity = gson.fromJson(body, BaseEntity.class);
                                // On success, this block navigates, replaces a saved Reston device
                                // with Dot, and saves both times under the keys that setContent
                                // reads first next time. A failure shows the server's message.
                                if (baseEntity.isSuccess()) {
                                    if (device != 1) {
                                        activity.goFragment(305, 0);
                                    } else {
                                        getFragmentManager().popBackStack();
                                    }
                                    if (MyApplication.getDevice(MyApplication.Reston)) {
                                        ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston);
                                    }
                                    MyApplication.setDevice(MyApplication.Dot);
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "startTime", starTime.getText().toString());
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "finishTime", finishTime.getText().toString());
                                    // SetTime stores the millisecond time captured when the
                                    // fragment was initialised, not the time of the response.
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.Dot + "SetTime", calendar.getTimeInMillis());
                                } else {
                                    Toast.makeText(MyApplication.getContext(), baseEntity.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void showTimeDialog(final int id) {
        // Finds the row by id in the activity's view tree and seeds the picker from its HH:mm
        // text; for example, "22:00" opens the picker at 22 and 0.
        final TextView textView = (TextView) getActivity().findViewById(id);
        hourOfDay = Integer.valueOf(textView.getText().toString().split(":")[0]);
        minute = Integer.valueOf(textView.getText().toString().split(":")[1]);
        timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (id == R.id.finish_time) {
                    // Both ends are turned into seconds on the creation date. The raw time-zone
                    // offset is added to each end and cancels out in the difference. The extra 60
                    // * 100 ms adds 6 seconds to the start only.
                    long starttime = ((TimeUtil.timeToUnix(year + "-" + month + "-" + day + " " + starTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset() + 60 * 100) / 1000);
                    long endtime = (TimeUtil.timeToUnix(year + "-" + month + "-" + day + " " + hourOfDay + ":" + minute + ":00") + TimeZone.getDefault().getRawOffset()) / 1000;
                    // A finish earlier than the start is taken to fall on the next day. For
                    // example, start 22:00 and finish 06:30 gives a negative span, and adding
                    // 86400 seconds makes it 8.5 hours.
                    if (endtime < starttime) {
                        endtime = endtime + 24 * 3600;
                    }
                    // A span under 6 minutes replaces the finish with the time formatted from
                    // start + 360 seconds. Characters 11 to 15 of that text become the HH:mm, and
                    // the method returns, so the picked value is discarded. For example, start
                    // 22:00 with a pick of 22:03 takes this path.
                    if ((endtime - starttime) < 6 * 60) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_less_six_min, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate((starttime + 6 * 60) + "000");
                        textView.setText(s.substring(11, 16).trim());
                        return;
                    } else if ((endtime - starttime) > 12 * 60 * 60) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_max_twelve_hour, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate((starttime + 12 * 60 * 60) + "000");
                        textView.setText(s.substring(11, 16).trim());
                        return;
                    }
                }
                // When the start is edited, the picked start is kept and the finish moves instead
                // when a limit is broken. There is no return in this branch, so the start is still
                // written below.
                if (id == R.id.start_time) {
                    long starttime = ((TimeUtil.timeToUnix(year + "-" + month + "-" + day + " " + hourOfDay + ":" + minute + ":00") + TimeZone.getDefault().getRawOffset() + 60 * 100) / 1000);
                    long endtime = (TimeUtil.timeToUnix(year + "-" + month + "-" + day + " " + finishTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset()) / 1000;
                    if (endtime < starttime) {
                        endtime = endtime + 24 * 3600;
                    }
                    if ((endtime - starttime) < 6 * 60) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_less_six_min, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate((starttime + 6 * 60) + "000");
                        finishTime.setText(s.substring(11, 16).trim());
                    }
                    if ((endtime - starttime) > 12 * 60 * 60) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_max_twelve_hour, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate((starttime + 12 * 60 * 60) + "000");
                        finishTime.setText(s.substring(11, 16).trim());
                    }
                }
                String hour, min;
                // Pads both parts with zeros so the text stays HH:mm, the form that showTimeDialog
                // and onClick parse back; for example, 7 and 5 give "07:05".
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                } else {
                    hour = hourOfDay + "";
                }
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = minute + "";
                }
                String data = hour + ":" + min;
                // textView is the row chosen when the dialog opened; in the start branch,
                // finishTime may already have been changed above.
                textView.setText(data);
            }
        }, hourOfDay, minute, true);
        timeDialog.show();
    }

    @OnClick(R.id.content_confirm)
    public void onClick() {
        // Sends only when both rows have text.
        if (!"".equals(starTime.getText().toString()) && (starTime.getText().toString()) != null && !"".equals(finishTime.getText().toString()) && (finishTime.getText().toString()) != null) {
            if (!dotConnectState) {
                Toast.makeText(getActivity(), "The Connect state is disconnect", Toast.LENGTH_SHORT).show();
            } else {
                // Each HH:mm text is split on ':' and parsed with Byte.valueOf, so "22:00" gives
                // 22 and 0. Text that is not a number makes Byte.valueOf throw
                // NumberFormatException. The result is reported to activity.buttonCallBack.
                activity.buttonHelper.setAutoStart(Byte.valueOf(starTime.getText().toString().split(":")[0]),
                        Byte.valueOf(starTime.getText().toString().split(":")[1]),
                        Byte.valueOf(finishTime.getText().toString().split(":")[0]),
                        Byte.valueOf(finishTime.getText().toString().split(":")[1]),
                        repeats, activity.buttonCallBack);
                // Then opens the host's connect dialog, passing false and the Dot sync-failed
                // string.
                activity.showConnectDialog(false, R.string.dot_pairing_step3_sync_failed);
            }
        }
    }


}
