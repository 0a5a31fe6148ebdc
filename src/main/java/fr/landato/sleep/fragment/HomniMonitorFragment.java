/*
 * Lets the user pick a nightly monitoring window as start and finish times, checks it, sends it to
 * the paired sensor and reports it to the server. initAllMembersView loads the token, device MAC,
 * today's date and the saved per-user times into the two text views. Tapping either view opens a
 * 24-hour picker that corrects the other end so the window stays between six minutes and twelve
 * hours. The confirm button turns both times into second counts and packs them into a 10-byte
 * command for the activity's HomniHelper. It then saves the times and calls bindDevice, whose
 * OkHttp callback navigates on success or sends the user to login on a 403.
 */
package fr.landato.sleep.fragment;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.utils.ByteUtils;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HomniMonitorFragment extends BaseFragment {
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.fall_light_layout)
    LinearLayout fallLightLayout;
    @BindView(R.id.fall_light_down)
    ImageView fallLightDown;
    @BindView(R.id.monitoring_content_layout)
    LinearLayout monitoringContentLayout;
    @BindView(R.id.homni_start_time)
    TextView homniStartTime;
    @BindView(R.id.homni_finish_time)
    TextView homniFinishTime;
    @BindView(R.id.finish_time_layout)
    LinearLayout finishTimeLayout;
    @BindView(R.id.content_confirm)
    Button contentConfirm;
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


    private TimePickerDialog timeDialog;
    private Calendar calendar;
    /**
     * Initial hour and minute for the picker; set from the current clock at init, then overwritten
     * from the tapped view's text in showTimeDialog.
     */
    private int hourOfDay;
    private int minute;
    /**
     * Today's date, captured once in initAllMembersView and used to build every date string handed
     * to TimeUtil.timeToUnix, so all times refer to the day the screen was opened.
     */
    private int year, month, day;
    private String token;
    private String devicemac;
    /**
     * Read from the "device" argument; after a successful upload, 1 returns to the previous screen
     * and any other value calls goFragment(108, 0).
     */
    private int device;
    private MenuActivity activity;
    /**
     * Pending server request, kept so onDestroy can cancel it.
     */
    Call call;

    @Override
    public int getContentViewId() {
        return R.layout.homni_monitoring_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        setTitleContent(R.string.homni_monitoring_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        calendar = Calendar.getInstance();
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        devicemac = (String) ShareUtil.get(MyApplication.getContext(), "homniDeviceId", "");
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to get the 1-based month used in the date
        // strings.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        // Times are stored per user under the email plus the Omni name plus "startTime" or
        // "finishTime"; an empty stored value falls back to the defaults.
        if ((ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", "") != null
                && !"".equals(ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", "")))) {
            String myStatTime = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", "");
            // The saved text must contain ':'; each part is left-padded to two digits, e.g. "7:5"
            // becomes "07:05".
            String[] st = myStatTime.split(":");
            Log.d("initAllMembersView: ", "" + myStatTime);
            if (st[0].length() < 2) {
                st[0] = "0" + st[0];
            }
            if (st[1].length() < 2) {
                st[1] = "0" + st[1];
            }
            homniStartTime.setText(st[0] + ":" + st[1]);
        } else {
            homniStartTime.setText("22:00");
        }
        if ((ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime", "") != null
                && !"".equals(ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime", "")))) {
            // Unlike the start time, the finish time is shown exactly as stored, without padding.
            homniFinishTime.setText((CharSequence) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime", ""));
        } else {
            homniFinishTime.setText("8:30");
        }
        // The creator of this fragment must supply arguments; a missing "device" key reads as 0.
        device = getArguments().getInt("device");
    }


    /**
     * Back button: asks the activity to show its fragment again, then pops this one off the back
     * stack.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.ShowFragment();
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Menu icon opens the activity's drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };



    /**
     * Confirm: validates the window, sends it to the sensor, saves it and uploads the start time.
     */
    @OnClick(R.id.content_confirm)
    public void onClick() {
        if (homniStartTime.getText().toString() != null && homniFinishTime.getText().toString() != null) {
            long starttime;

            long endtime;

            // Both times get the zone's raw offset, plus the DST saving when daylight time is in
            // force now. The sum is treated as milliseconds, divided down to seconds, and 6
            // seconds are added. The same shift on both ends leaves their difference unchanged.
            boolean is = TimeZone.getDefault().inDaylightTime(new Date());
            if (is) {
                starttime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + homniStartTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
                starttime = starttime / 1000 + 6;
                endtime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + homniFinishTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings();
                endtime = endtime / 1000 + 6;
            } else {
                starttime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + homniStartTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset();
                starttime = starttime / 1000 + 6;
                endtime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + homniFinishTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset();
                endtime = endtime / 1000 + 6;
            }
            // A finish earlier than the start means the next morning. With start 22:00 and finish
            // 8:30, one day (86400 s) is added, giving a gap of 37800 s, i.e. 10.5 hours.
            if (endtime < starttime) {
                endtime = endtime + 60 * 60 * 24;
            }
            Log.d("onClick: ", starttime + "-----" + endtime);
            // Accepted windows run from 360 s (six minutes) to 43200 s (twelve hours) inclusive;
            // outside that only a toast is shown, and nothing is sent or saved.
            if (endtime - starttime < 360) {
                Toast.makeText(getActivity(), R.string.Homni_monitoring_sensor_less_six_min, Toast.LENGTH_SHORT).show();
            } else if (endtime - starttime > 60 * 60 * 12) {
                Toast.makeText(getActivity(), R.string.Homni_monitoring_sensor_max_twelve_hour, Toast.LENGTH_SHORT).show();
            } else {
                // Each second count is written as hex and split into bytes. Indexes 3 down to 0
                // are copied, so the command carries each value in the reverse of the order
                // hexStr2ByteArray returns, and it needs at least four bytes from it.
                String longstarttime = Long.toHexString(starttime);
                byte[] startbytes = ByteUtils.hexStr2ByteArray(longstarttime);
                String longendtime = Long.toHexString(endtime);
                byte[] endbytes = ByteUtils.hexStr2ByteArray(longendtime);
                // Command layout: two 0x01 header bytes, then four bytes of start and four bytes
                // of end, ten bytes in all.
                byte[] bytes = new byte[]{0x01, 0x01, startbytes[3], startbytes[2], startbytes[1], startbytes[0], endbytes[3], endbytes[2], endbytes[1], endbytes[0]};
                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", homniStartTime.getText().toString());
                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime", homniFinishTime.getText().toString());
                // Stores the calendar's time from when the screen was opened, not the moment of
                // confirming.
                ShareUtil.put(MyApplication.getContext(), MyApplication.Omni+"SetTime",calendar.getTimeInMillis());//设置监测时间戳
                // mWriteFinish gates the write. It is cleared before setMonitor, so repeated taps
                // send nothing until it is true again; the activity's homniResultCallback is
                // passed along for the reply.
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.setMonitor(bytes, activity.homniResultCallback);
                }
                ShareUtil.put(MyApplication.getContext(), "setAlarm", false);
                // A helper type of 85 uploads under the Omni name and any other type under Omni2;
                // both send an empty device id, the stored MAC and the start-time text.
                if (activity.homniHelper.getType()==85){
                    //上传时间给服务器
                    bindDevice(MyApplication.Omni, "", devicemac, homniStartTime.getText().toString());
                }else{
                    //上传时间给服务器
                    bindDevice(MyApplication.Omni2, "", devicemac, homniStartTime.getText().toString());
                }


            }
        }
    }

    /**
     * Posts the device name, id, MAC and monitor time as a form to the create endpoint, using the
     * French or English base URL chosen by the activity and the stored token as Authorization. The
     * request is queued with OkHttp, so both callbacks run off the main thread and use
     * runOnUiThread before touching views.
     */
    private void bindDevice(String deviceName, String deviceId, String macAddress, String time) {
        // A negative network state only shows a toast; the request is still built and queued.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        Log.w("bindDevice: ", deviceName);
        activity.showProgress();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("DeviceName", deviceName)
                .add("DeviceId", deviceId)
                .add("Mac", macAddress)
                .add("monitorTime", time)
                .build();
        String base_url;
        if (activity.isFrench()) {
            base_url = ApiConstants.French_Url;
        } else {
            base_url = ApiConstants.English_Url;
        }
        Request request = new Request.Builder()
                .url(base_url + ApiConstants.Memberanddevice_Create)
                .header("Authorization", token)
                .post(formBody)
                .build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                // The body is read here, on the callback thread, because it can be consumed only
                // once and reading it blocks; the UI block then works from the string.
                final String str = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On 403 the saved token is removed and the login screen replaces this
                        // activity. The 200 check below is a separate test, not an else.
                        if (response.code() == 403 && !activity.isDestroyed()) {
                            ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            activity.finish();
                        }
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            BaseEntity entity = gson.fromJson(str, BaseEntity.class);
                            // On success the app records Omni as the current device, then
                            // navigates according to the device argument.
                            if (entity.isSuccess()) {
                                MyApplication.setDevice(MyApplication.Omni);
                                if (device != 1) {
                                    activity.goFragment(108, 0);
                                    getFragmentManager().saveFragmentInstanceState(HomniMonitorFragment.this);
                                } else {
                                    activity.ShowFragment();
                                    getFragmentManager().popBackStack();
                                }
                            } else {
                                // A 200 with success false shows the server's message; other codes
                                // except 403 show nothing.
                                Toast.makeText(MyApplication.getContext(), (CharSequence) entity.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels a pending upload before the fragment is destroyed.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


    /**
     * The header row toggles the content section and flips the arrow icon; each time view opens
     * the picker for itself.
     */
    @OnClick({R.id.fall_light_layout, R.id.homni_start_time, R.id.homni_finish_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fall_light_layout:
                if (monitoringContentLayout.getVisibility() == View.VISIBLE) {
                    monitoringContentLayout.setVisibility(View.GONE);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                } else {
                    monitoringContentLayout.setVisibility(View.VISIBLE);
                    fallLightDown.setImageResource(R.drawable.up_grey);
                }
                break;
            case R.id.homni_start_time:
                showTimeDialog(R.id.homni_start_time);
                break;
            case R.id.homni_finish_time:
                showTimeDialog(R.id.homni_finish_time);
                break;
        }
    }

    /**
     * Opens a 24-hour TimePickerDialog seeded from the tapped view's text, which must hold two
     * numbers separated by ':'. A new finish time is checked against the current start, and a new
     * start time against the current finish. Both checks use the raw offset only and shift the
     * start by 6000 ms, i.e. 6 s.
     */
    private void showTimeDialog(final int id) {
        final TextView textView = (TextView) getActivity().findViewById(id);
        hourOfDay = Integer.valueOf(textView.getText().toString().split(":")[0]);
        minute = Integer.valueOf(textView.getText().toString().split(":")[1]);
        timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (id == R.id.homni_finish_time) {
                    // Finish picked: with start 22:00 and finish 22:03 the gap is 180 − 6 = 174 s,
                    // under 360. The finish text is forced to start + 360 s, shown as 22:06, and
                    // the method returns without writing the picked time.
                    long starttime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + homniStartTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset() + 6000L;
                    starttime = starttime / 1000;
                    long endtime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + hourOfDay + ":" + minute + ":00") + TimeZone.getDefault().getRawOffset();
                    endtime = endtime / 1000;
                    if (endtime < starttime) {
                        endtime = endtime + 60 * 60 * 24;
                    }
                    if (endtime - starttime < 360) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_less_six_min, Toast.LENGTH_SHORT).show();
                        // starttime + 360 is added as a number before "000" is appended, turning
                        // seconds into a millisecond string; characters 11 to 15 of the formatted
                        // result are taken as the hour and minute.
                        String s = TimeUtil.stampToDate(starttime + 360 + "000");
                        textView.setText(s.substring(11, 16).trim());
                        return;
                    } else if (endtime - starttime > 60 * 60 * 12) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_max_twelve_hour, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate(starttime + 60 * 60 * 12 + "000");
                        textView.setText(s.substring(11, 16).trim());
                        return;
                    }
                }
                // Start picked: the finish is adjusted the same way, but the method goes on, so
                // the picked start is still written below.
                if (id == R.id.homni_start_time) {
                    long starttime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + hourOfDay + ":" + minute + ":00") + TimeZone.getDefault().getRawOffset() + 6000L;
                    starttime = starttime / 1000;
                    long endtime = TimeUtil.timeToUnix(year + "-" + (month) + "-" + day + " " + homniFinishTime.getText().toString() + ":00") + TimeZone.getDefault().getRawOffset();
                    endtime = endtime / 1000;
                    if (endtime < starttime) {
                        endtime = endtime + 60 * 60 * 24;
                    }
                    if (endtime - starttime < 360) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_less_six_min, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate(starttime + 360 + "000");
                        homniFinishTime.setText(s.substring(11, 16).trim());
                    }
                    if (endtime - starttime > 60 * 60 * 12) {
                        Toast.makeText(getContext(), R.string.Homni_monitoring_sensor_max_twelve_hour, Toast.LENGTH_SHORT).show();
                        String s = TimeUtil.stampToDate(starttime + 60 * 60 * 12 + "000");
                        homniFinishTime.setText(s.substring(11, 16).trim());
                    }
                }
                // Pads both parts to two digits, e.g. 7 and 5 become "07:05", so shown and saved
                // times keep the HH:mm form.
                String hour;
                String min;
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                } else {
                    hour = "" + hourOfDay;
                }
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = "" + minute;
                }
                textView.setText(hour + ":" + min);
            }
        }, hourOfDay, minute, true);
        timeDialog.show();
    }
}
