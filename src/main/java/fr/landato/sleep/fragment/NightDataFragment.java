/*
 * Shows one night of sleep data: a score ring with stage percentages and durations, bed and wake
 * times, movement, heart-rate and respiration charts, and one shared chart that switches between
 * the sleep cycle and four room readings (temperature, sound, brightness, humidity). A night is
 * looked up by date in the local SleepDataDAO. If there is no local row and the date is more than
 * 30 days back, it comes from an in-memory cache of up to seven fetched records or from a POST to
 * the daily-data endpoint. Every loaded record goes through setData, which rewrites its series in
 * place so they start on a full hour. upDateData then fills the labels and charts, and
 * setCycleData(1) draws the cycle chart using the event points upDateData found. The selected
 * night lives in a Calendar plus zero-padded year, month and day strings, moved by the arrow
 * buttons, the date picker or a record handed over by MenuActivity. The whole scroll view can be
 * rendered to an image file and offered through a share chooser.
 */
package fr.landato.sleep.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.customview.AnimationCirPre;
import fr.landato.sleep.customview.LineChart;
import fr.landato.sleep.customview.LineInfo;
import fr.landato.sleep.customview.MultiColorLineChart;
import fr.landato.sleep.entity.GetDaySleepData;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NightDataFragment extends BaseFragment {

    @BindView(R.id.night_date)
    TextView nightDate;
    @BindView(R.id.night_weekday)
    TextView nightWeekday;
    @BindView(R.id.night_data_cirpre)
    AnimationCirPre nightDataCirpre;
    @BindView(R.id.night_top_line)
    TextView topLine;
    @BindView(R.id.night_awake_number)
    TextView nightAwakeNumber;
    @BindView(R.id.night_awake_time)
    TextView nightAwakeTime;
    @BindView(R.id.night_light_number)
    TextView nightLightNumber;
    @BindView(R.id.night_light_time)
    TextView nightLightTime;
    @BindView(R.id.night_mid_number)
    TextView nightMidNumber;
    @BindView(R.id.night_mid_time)
    TextView nightMidTime;
    @BindView(R.id.night_deep_number)
    TextView nightDeepNumber;
    @BindView(R.id.night_deep_time)
    TextView nightDeepTime;
    @BindView(R.id.night_bed_time)
    TextView nightBedTime;
    @BindView(R.id.night_wake_time)
    TextView nightWakeTime;
    @BindView(R.id.night_total_time)
    TextView nightTotalTime;
    /**
     * Movement, heart-rate and respiration charts; setDateTime and upDateData decide which of them
     * are visible, from the bound device flags and from the record's own series.
     */
    @BindView(R.id.night_data_mouve)
    LineChart nightDataMouve;
    @BindView(R.id.night_data_heart)
    LineChart nightDataHeart;
    @BindView(R.id.night_data_respiratory)
    LineChart nightDataRespiratory;
    /**
     * One chart serves all five tabs: each setCycleData case overwrites its points, Y maximum and
     * mode, while the tap listener and the sleep, wake and leave points are only set by case 1.
     */
    @BindView(R.id.multiChart)
    MultiColorLineChart multiChart;
    @BindView(R.id.night_scollview)
    ScrollView nightScollview;
    @BindView(R.id.analyse_left)
    ImageView analyseLeft;
    @BindView(R.id.analyse_right)
    ImageView analyseRight;
    @BindView(R.id.night_data_temp)
    Button nightDataTemp;
    @BindView(R.id.night_data_cycle)
    Button nightDataCycle;
    @BindView(R.id.night_data_humi)
    Button nightDataHumi;
    @BindView(R.id.night_data_sound)
    Button nightDataSound;
    @BindView(R.id.night_data_bright)
    Button nightDataBright;
    @BindView(R.id.nignt_time)
    TextView nigntTime;
    @BindView(R.id.nignt_temp)
    TextView nigntTemp;
    @BindView(R.id.nignt_sound)
    TextView nigntSound;
    @BindView(R.id.nignt_humidity)
    TextView nigntHumidity;
    @BindView(R.id.nignt_bright)
    TextView nigntBright;
    /**
     * Row with the time and four room readings for the minute tapped on the cycle chart; shown on
     * the cycle tab and hidden by the room-reading tabs.
     */
    @BindView(R.id.sernor_data_layout)
    LinearLayout sernorDataLayout;
    @BindView(R.id.night_awake_share)
    ImageView nightAwakeShare;
    @BindView(R.id.night_heart_name)
    TextView nightHeartName;
    @BindView(R.id.night_respiratory_name)
    TextView nightRespiratoryName;
    @BindView(R.id.night_body_name)
    TextView nightBodyName;
    /**
     * Shown by upDateData only when the temperature series holds a value other than 0, -1 or the
     * text null.
     */
    @BindView(R.id.environment_layout)
    LinearLayout environmentLayout;
    @BindView(R.id.night_no_data)
    TextView nightNoData;
    /**
     * Today's date, captured once in initAllMembersView; month is 1-based, and these values seed
     * the date picker rather than the selected night.
     */
    private int day;
    private int month;
    private int year;
    /**
     * Minute indices into the padded sleep-status series, found by upDateData and passed to the
     * cycle chart; each is -1 when its event is absent.
     */
    private int leavePoint;
    private int sleepPoint;
    private int wakePoint;
    /**
     * The selected night. The arrow buttons, the picker and the initial record move it, and cYear,
     * cMonth and cDay must be refreshed from it before each getData call, because getData reads
     * only those strings.
     */
    private Calendar calendar;
    private MenuActivity activity;
    /**
     * Zero-padded parts of the selected date, e.g. month 3 is stored as 03, joined by getData into
     * yyyy-MM-dd.
     */
    private String cYear;
    private String cMonth;
    private String cDay;
    /**
     * Epoch value computed from today's date with the time 24:00:00; getData subtracts the start
     * of the selected day from it to measure how far back that day lies.
     */
    private long todayTime;
    /**
     * Login token sent as the Authorization header; a 403 reply removes it from the preferences.
     */
    private String token;
    /**
     * data is the record on screen, which setData rewrites in place; sData holds the raw result of
     * the last local lookup before it is adopted.
     */
    SleepDataDAO dao;
    SleepData data, sData;
    /**
     * Today as zero-padded yyyy-MM-dd; since selected dates use the same layout, getData can order
     * them with a plain string comparison.
     */
    String today;
    /**
     * Folder on external storage where share images are written; saveBitmap creates it when
     * missing.
     */
    String SAVE_PIC_PATH = Environment.getExternalStorageDirectory() + File.separator + "landato" + File.separator + "user_photo";
    /**
     * startGap and endGap count the minutes of padding needed before and after the sleep series to
     * reach whole hours; endTime is the padded end in epoch seconds and becomes the cycle chart's
     * X maximum.
     */
    int startGap;
    int endGap;
    private int endTime;
    /**
     * startG, endG and endtime play the same roles for the room-reading series, measured from
     * eTime, the environment start in epoch seconds minus five minutes.
     */
    int startG;
    int endG;
    int eTime;
    int endtime;
    /**
     * Last date string built by getData or by the last-stored-night path; the score ring hands its
     * record to the activity only when this is set.
     */
    String date;
    /**
     * Records fetched from the server, at most seven, each stored as a Gson copy so that setData's
     * in-place edits never reach the cache; the oldest entry is dropped first.
     */
    private List<SleepData> dayDatas;
    /**
     * Fraction last used by the percentage rounding in upDateData; it starts at 0 and keeps its
     * value between calls.
     */
    float oldFloat;


    @Override
    public int getContentViewId() {
        return R.layout.night_data_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Builds the DAO and chooses the first night to show. The cast assumes MenuActivity hosts
        // this fragment, and the cycle tab starts selected.
        dao = new SleepDataDAO(getActivity());
        activity = (MenuActivity) getActivity();
        nightDataCycle.setSelected(true);
        //Init Date
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so one is added here for the date strings; showDateDialog
        // subtracts it again.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dayDatas = new ArrayList<>();
        // Runtime permission requests exist only from Android 6.0 (API 23), so older versions skip
        // the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkWritePermission();
        }
        // Reads the stored token, with an empty string as the default when none is saved.
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        String nMonth, nDay;
        // Pads month and day to two digits, e.g. month 3 becomes 03, so today has the same
        // yyyy-MM-dd layout as the record dates it is compared with.
        if (month >= 10) nMonth = month + "";
        else nMonth = 0 + "" + month;
        if (day >= 10) nDay = day + "";
        else nDay = 0 + "" + day;
        today = year + "-" + nMonth + "-" + nDay;
        // todayTime is used in getData only as the far end of the 30-day window.
        todayTime = TimeUtil.timeToUnix(today + " 24:00:00");
        // A record handed over by the activity takes precedence: its date parts are used as they
        // stand for cYear, cMonth and cDay, and getData loads the night through the normal lookup.
        if (activity.getCurrentData() != null && !"".equals(activity.getCurrentData())) {
            data = activity.getCurrentData();
            // Expects the record date as yyyy-MM-dd; the calendar month is set one lower because
            // Calendar months start at 0.
            cYear = data.getDate().split("-")[0];
            cMonth = data.getDate().split("-")[1];
            cDay = data.getDate().split("-")[2];
            calendar.set(Calendar.YEAR, Integer.parseInt(cYear));
            calendar.set(Calendar.MONTH, Integer.parseInt(cMonth) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cDay));
            getData();
        } else {
            // Otherwise the most recent stored night is shown directly with setData, skipping
            // getData and its future-date check; the date parts are rebuilt from the calendar with
            // zero padding.
            data = dao.getLastData();
            if (data != null && data.getDate() != null) {
                String[] lastDate = data.getDate().split("-");
                calendar.set(Calendar.YEAR, Integer.parseInt(lastDate[0]));
                calendar.set(Calendar.MONTH, Integer.parseInt(lastDate[1]) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lastDate[2]));
                cYear = calendar.get(Calendar.YEAR) + "";
                if (calendar.get(Calendar.MONTH) + 1 < 10)
                    cMonth = 0 + "" + (calendar.get(Calendar.MONTH) + 1);
                else cMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                    cDay = 0 + "" + calendar.get(Calendar.DAY_OF_MONTH);
                else cDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                // Setting date here lets the score ring forward this record to the activity.
                date = cYear + "-" + cMonth + "-" + cDay;
                setDateTime(data.getDate());
                setData();
            } else {
                // No stored night at all: today's header is shown with an empty summary and an
                // empty cycle chart.
                data = null;
                setDateTime(today);
                upDateData();
                setCycleData(1);
            }
        }
        // Tapping the score ring does something only when a record with a positive score is on
        // screen. The record is stored on the activity first, where initAllMembersView also reads
        // it back, and then goFragment(79, 0) is called.
        nightDataCirpre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data!=null&&data.getScore()>0){
                    if (date!=null) {
                        activity.setCurrentData(data);
                    }
                    activity.goFragment(79, 0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Requests write access to external storage, which saveBitmap needs, with request code 101,
     * the code onRequestPermissionsResult matches. The request is asynchronous, so a share started
     * before the user answers goes ahead without waiting for the answer.
     */
    private void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * Reacts only to code 101; if the first permission was denied, a toast is shown, and nothing
     * here asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getResources().getString(R.string.permission_share_toast), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the weekday and the date as day/month/year from a yyyy-MM-dd string, then sets chart
     * visibility from MenuActivity's device flags. BindReston shows movement, heart and
     * respiration, BindDot shows movement only, and with neither flag all three are hidden.
     * upDateData may later override this from the record's own series.
     */
    private void setDateTime(String date) {
        nightWeekday.setText(TimeUtil.getWeek(date, activity));
        String[] dat = date.split("-");
        nightDate.setText(dat[2] + "/" + dat[1] + "/" + dat[0]);
        if (activity.BindReston) {
            nightDataMouve.setVisibility(View.VISIBLE);
            nightDataHeart.setVisibility(View.VISIBLE);
            nightDataRespiratory.setVisibility(View.VISIBLE);
            nightHeartName.setVisibility(View.VISIBLE);
            nightRespiratoryName.setVisibility(View.VISIBLE);
            nightBodyName.setText(R.string.sleep_dashboard_body_rollover);
        } else if (activity.BindDot) {
            nightDataMouve.setVisibility(View.VISIBLE);
            nightDataHeart.setVisibility(View.GONE);
            nightDataRespiratory.setVisibility(View.GONE);
            nightHeartName.setVisibility(View.GONE);
            nightRespiratoryName.setVisibility(View.GONE);
            nightBodyName.setText(R.string.sleep_dashboard_body_mouvement);
        } else {
            nightDataHeart.setVisibility(View.GONE);
            nightDataRespiratory.setVisibility(View.GONE);
            nightHeartName.setVisibility(View.GONE);
            nightRespiratoryName.setVisibility(View.GONE);
            nightBodyName.setVisibility(View.GONE);
            nightDataMouve.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the shared chart for one tab: 1 sleep cycle, 2 temperature, 3 sound, 4 brightness, 5
     * humidity. Each case parses a comma-separated series into floats, sets the hour range of the
     * X axis and the Y maximum, and falls back to an empty series with a 0 to 0 range when no
     * record is loaded. It relies on setData having already padded the series and set endTime,
     * eTime and endtime.
     */
    private void setCycleData(int position) {
        switch (position) {
            case 1:
                sernorDataLayout.setVisibility(View.VISIBLE);
                if (data != null) {
                    float[] sleepCycle;
                    // Entries that are empty or the text null stay 0 in the float array, so array
                    // indices keep matching minutes.
                    if (data.getSleepCycle() != null && !"null".equals(data.getSleepCycle()) && data.getSleepCycle().length() > 0) {
                        String[] cycle = data.getSleepCycle().split(",");
                        sleepCycle = new float[cycle.length];
                        for (int i = 0; i < cycle.length; i++) {
                            if (cycle[i] != null && !"null".equals(cycle[i]) && !"".equals(cycle[i]))
                                sleepCycle[i] = Float.parseFloat(cycle[i]);
                        }
                        // The X axis counts hours. The minimum is the hour of the hour-aligned
                        // start, taken from characters 11 and 12 of the formatted time, which is
                        // the hour field when the text reads yyyy-MM-dd HH:mm:ss.
                        int min = Integer.parseInt(TimeUtil.getTime(data.getStartTime()).substring(11, 13));
                        int max;
                        // Without an end time the range is one hour wide.
                        if (TimeUtil.getTime(endTime) == null || endTime == 0)
                            max = min + 1;
                        else
                            max = Integer.parseInt(TimeUtil.getTime(endTime).substring(11, 13));
                        // A night that crosses midnight gets an end hour above 24, e.g. a start at
                        // 22 and an end at 6 gives a range of 22 to 30.
                        if (max < min) max = max + 24;
                        multiChart.setMinX(min);
                        multiChart.setMaxX(max);
                    } else {
                        multiChart.setMinX(0);
                        multiChart.setMaxX(0);
                        sleepCycle = new float[1];
                    }
                    List<LineInfo> Cycleinfos = new ArrayList<>();
                    LineInfo Cycleinfo = new LineInfo();
                    Cycleinfo.setPoints(sleepCycle);
                    Cycleinfos.add(Cycleinfo);
                    multiChart.setLineInfos(Cycleinfos);
                    // These indices come from upDateData, so upDateData must run before this case
                    // for the current record's events to appear.
                    multiChart.setaWakePoint(wakePoint);
                    multiChart.setSleepPoint(sleepPoint);
                    multiChart.setLeavePoint(leavePoint);
                    multiChart.setIsCycle(true);
                    multiChart.setMaxY(3);
                    // The tap listener receives a minute index counted from the chart's
                    // hour-aligned start. It shows that minute's time plus the room readings
                    // recorded then. Every reading becomes "-" when the record has no environment
                    // time, no real temperature values, or when the minute falls outside the
                    // environment series.
                    multiChart.setOnDataChangeListener(new MultiColorLineChart.OnDataChangeListener() {
                        @Override
                        public void doData(int position) {
                            if (data != null) {
                                // position counts minutes, so it is added as seconds; the text
                                // keeps only hours and minutes by cutting the date in front and
                                // the seconds at the end.
                                String time = TimeUtil.getTime(data.getStartTime() + position * 60);
                                nigntTime.setText(time.substring(11, time.length() - 3));
                                if (data.getEnvironmentTime() != null) {
                                    if (data.getTemperature() != null && !"".equals(data.getTemperature().replace(",", "").replace("-1", ""))) {
                                        String[] DTemp = data.getTemperature().split(",");
                                        // Environment window: it starts at the environment time in
                                        // seconds minus five minutes and lasts one minute per
                                        // entry of the padded temperature series.
                                        int evSTime = (int) ((TimeUtil.TimeToUnix(data.getEnvironmentTime()) / 1000) - 300);
                                        int evETime = evSTime + DTemp.length * 60;
                                        if (evSTime < data.getStartTime() + position * 60 && data.getStartTime() + position * 60 < evETime) {
                                            // Index into the padded series: minutes since the
                                            // window start plus startG + 1, the number of -1
                                            // entries setData put in front. E.g. with startG 2, a
                                            // tap five minutes into the window reads entry 8.
                                            int evPositoin = ((data.getStartTime() + position * 60) - evSTime) / 60 + startG + 1;
                                            if (evPositoin < DTemp.length) {
                                                // A -1 entry is padding or a missing reading, so the
                                                // text already on screen is kept instead of showing
                                                // -1.
                                                if (!"-1".equals(DTemp[evPositoin]))
                                                    nigntTemp.setText(DTemp[evPositoin]);
                                                // Each of the other three series is checked against
                                                // its own length, because they need not be as long
                                                // as the temperature series.
                                                if (data.getSound() != null && data.getSound().length() > 0) {
                                                    String[] sound = data.getSound().split(",");
                                                    if (evPositoin < sound.length && !"-1".equals(sound[evPositoin]))
                                                        nigntSound.setText(sound[evPositoin]);
                                                }
                                                if (data.getBrightness() != null && data.getBrightness().length() > 0) {
                                                    String[] Bright = data.getBrightness().split(",");
                                                    if (evPositoin < Bright.length && !"-1".equals(Bright[evPositoin]))
                                                        nigntBright.setText(Bright[evPositoin]);
                                                }
                                                if (data.getHumidity() != null && data.getHumidity().length() > 0) {
                                                    String[] Humi = data.getHumidity().split(",");
                                                    if (evPositoin < Humi.length && !"-1".equals(Humi[evPositoin]))
                                                        nigntHumidity.setText(Humi[evPositoin]);
                                                }
                                            } else {
                                                nigntTemp.setText("-");
                                                nigntSound.setText("-");
                                                nigntBright.setText("-");
                                                nigntHumidity.setText("-");
                                            }
                                        } else {
                                            nigntTemp.setText("-");
                                            nigntSound.setText("-");
                                            nigntBright.setText("-");
                                            nigntHumidity.setText("-");
                                        }
                                    } else {
                                        nigntTemp.setText("-");
                                        nigntSound.setText("-");
                                        nigntBright.setText("-");
                                        nigntHumidity.setText("-");
                                    }
                                } else {
                                    nigntTemp.setText("-");
                                    nigntSound.setText("-");
                                    nigntBright.setText("-");
                                    nigntHumidity.setText("-");
                                }
                            }
                        }
                    });
                } else {
                    // No record: an empty series with a 0 to 0 range. A tap listener left from an
                    // earlier record stays attached, but it does nothing while data is null.
                    float[] sleepCycle = new float[0];
                    List<LineInfo> Cycleinfos = new ArrayList<>();
                    LineInfo Cycleinfo = new LineInfo();
                    Cycleinfo.setPoints(sleepCycle);
                    Cycleinfos.add(Cycleinfo);
                    multiChart.setLineInfos(Cycleinfos);
                    multiChart.setIsCycle(true);
                    multiChart.setMinX(0);
                    multiChart.setMaxX(0);
                }
                break;
            // Room tabs take their X range from eTime and endtime, which setData derives from the
            // environment time; when the record has no environment time, the previous range stays
            // on the chart.
            case 2:
                if (null != data) {
                    if (data.getEnvironmentTime() != null) {
                        int min = Integer.parseInt(TimeUtil.getTime(eTime).substring(11, 13));
                        int max;
                        if (TimeUtil.getTime(endtime) == null || endtime == 0)
                            max = min + 1;
                        else
                            max = Integer.parseInt(TimeUtil.getTime(endtime).substring(11, 13));
                        if (max < min) max = max + 24;
                        multiChart.setMinX(min);
                        multiChart.setMaxX(max);
                    }
                    // Parsed like the cycle series; a missing temperature series draws a single
                    // zero point.
                    float[] sleepTemp;
                    if (data.getTemperature() != null && data.getTemperature().length() > 0) {
                        String[] tem = data.getTemperature().split(",");
                        sleepTemp = new float[tem.length];
                        for (int i = 0; i < tem.length; i++) {
                            if (tem[i] != null && !"".equals(tem[i]) && !"null".equals(tem[i]))
                                sleepTemp[i] = Float.parseFloat(tem[i]);
                        }
                    } else {
                        sleepTemp = new float[1];
                    }
                    List<LineInfo> Tempinfos = new ArrayList<>();
                    LineInfo Tempinfo = new LineInfo();
                    Tempinfo.setPoints(sleepTemp);
                    Tempinfos.add(Tempinfo);
                    multiChart.setLineInfos(Tempinfos);
                    multiChart.setIsCycle(false);
                    multiChart.setMaxY(40);
                    multiChart.setUnit("℃");
                    // Passes startG + 1, the count of leading -1 entries setData added to the room
                    // series.
                    multiChart.setActualStartPoint(startG + 1);
                } else {
                    multiChart.setMaxY(40);
                    multiChart.setUnit("℃");
                    multiChart.setIsCycle(false);
                    multiChart.setMinX(0);
                    multiChart.setMaxX(0);
                    float[] sleepCycle = new float[0];
                    List<LineInfo> Cycleinfos = new ArrayList<>();
                    LineInfo Cycleinfo = new LineInfo();
                    Cycleinfo.setPoints(sleepCycle);
                    Cycleinfos.add(Cycleinfo);
                    multiChart.setLineInfos(Cycleinfos);
                }
                break;
            // Sound tab: the same steps as temperature, with a dB unit and a Y maximum of 100.
            case 3:
                if (null != data) {
                    if (data.getEnvironmentTime() != null) {
                        int min = Integer.parseInt(TimeUtil.getTime(eTime).substring(11, 13));
                        int max;
                        if (TimeUtil.getTime(endtime) == null || endtime == 0)
                            max = min + 1;
                        else
                            max = Integer.parseInt(TimeUtil.getTime(endtime).substring(11, 13));
                        if (max < min) max = max + 24;
                        multiChart.setMinX(min);
                        multiChart.setMaxX(max);
                    }
                    float[] sleepSound;
                    if (data.getSound() != null && data.getSound().length() > 0) {
                        String[] sound = data.getSound().split(",");
                        sleepSound = new float[sound.length];
                        for (int i = 0; i < sound.length; i++) {
                            if (sound[i] != null && !"".equals(sound[i]) && !"null".equals(sound[i]))
                                sleepSound[i] = Float.parseFloat(sound[i]);
                        }
                    } else {
                        sleepSound = new float[1];
                    }
                    List<LineInfo> Soundinfos = new ArrayList<>();
                    LineInfo Soundinfo = new LineInfo();
                    Soundinfo.setPoints(sleepSound);
                    Soundinfos.add(Soundinfo);
                    multiChart.setLineInfos(Soundinfos);
                    multiChart.setIsCycle(false);
                    multiChart.setUnit("dB");
                    multiChart.setMaxY(100);
                    multiChart.setActualStartPoint(startG + 1);
                } else {
                    multiChart.setUnit("dB");
                    multiChart.setMaxY(100);
                    multiChart.setIsCycle(false);
                    multiChart.setMinX(0);
                    multiChart.setMaxX(0);
                    float[] sleepCycle = new float[0];
                    List<LineInfo> Cycleinfos = new ArrayList<>();
                    LineInfo Cycleinfo = new LineInfo();
                    Cycleinfo.setPoints(sleepCycle);
                    Cycleinfos.add(Cycleinfo);
                    multiChart.setLineInfos(Cycleinfos);
                }
                break;
            // Brightness tab: the same steps, with a lux unit and a Y maximum of 150.
            case 4:
                if (null != data) {
                    if (data.getEnvironmentTime() != null) {
                        int min = Integer.parseInt(TimeUtil.getTime(eTime).substring(11, 13));
                        int max;
                        if (TimeUtil.getTime(endtime) == null || endtime == 0)
                            max = min + 1;
                        else
                            max = Integer.parseInt(TimeUtil.getTime(endtime).substring(11, 13));
                        if (max < min) max = max + 24;
                        multiChart.setMinX(min);
                        multiChart.setMaxX(max);
                    }
                    float[] sleepBright;
                    if (data.getBrightness() != null && data.getBrightness().length() > 0) {
                        String[] Bright = data.getBrightness().split(",");
                        sleepBright = new float[Bright.length];
                        for (int i = 0; i < Bright.length; i++) {
                            if (Bright[i] != null && !"".equals(Bright[i]) && !"null".equals(Bright[i]))
                                sleepBright[i] = Float.parseFloat(Bright[i]);
                        }
                    } else {
                        sleepBright = new float[1];
                    }
                    List<LineInfo> Brightinfos = new ArrayList<>();
                    LineInfo Brightinfo = new LineInfo();
                    Brightinfo.setPoints(sleepBright);
                    Brightinfos.add(Brightinfo);
                    multiChart.setLineInfos(Brightinfos);
                    multiChart.setUnit("lux");
                    multiChart.setIsCycle(false);
                    multiChart.setMaxY(150);
                    multiChart.setActualStartPoint(startG + 1);
                } else {
                    multiChart.setMaxY(150);
                    multiChart.setUnit("lux");
                    multiChart.setMinX(0);
                    multiChart.setMaxX(0);
                    multiChart.setIsCycle(false);
                    float[] sleepCycle = new float[0];
                    List<LineInfo> Cycleinfos = new ArrayList<>();
                    LineInfo Cycleinfo = new LineInfo();
                    Cycleinfo.setPoints(sleepCycle);
                    Cycleinfos.add(Cycleinfo);
                    multiChart.setLineInfos(Cycleinfos);
                }
                break;
            // Humidity tab: the same steps, with a percent unit and a Y maximum of 100.
            case 5:
                if (null != data) {
                    if (data.getEnvironmentTime() != null) {
                        int min = Integer.parseInt(TimeUtil.getTime(eTime).substring(11, 13));
                        int max;
                        if (TimeUtil.getTime(endtime) == null || endtime == 0)
                            max = min + 1;
                        else
                            max = Integer.parseInt(TimeUtil.getTime(endtime).substring(11, 13));
                        if (max < min) max = max + 24;
                        multiChart.setMinX(min);
                        multiChart.setMaxX(max);
                    }
                    float[] sleepHumidity;
                    if (data.getHumidity() != null && data.getHumidity().length() > 0) {
                        String[] Humi = data.getHumidity().split(",");
                        sleepHumidity = new float[Humi.length];
                        for (int i = 0; i < Humi.length; i++) {
                            if (Humi[i] != null && !"".equals(Humi[i]) && !"null".equals(Humi[i]))
                                sleepHumidity[i] = Float.parseFloat(Humi[i]);
                        }
                    } else {
                        sleepHumidity = new float[1];
                    }
                    List<LineInfo> Humiinfos = new ArrayList<>();
                    LineInfo Humiinfo = new LineInfo();
                    Humiinfo.setPoints(sleepHumidity);
                    Humiinfos.add(Humiinfo);
                    multiChart.setLineInfos(Humiinfos);
                    multiChart.setIsCycle(false);
                    multiChart.setUnit("%");
                    multiChart.setMaxY(100);
                    multiChart.setActualStartPoint(startG + 1);
                } else {
                    multiChart.setUnit("%");
                    multiChart.setMaxY(100);
                    multiChart.setIsCycle(false);
                    multiChart.setMinX(0);
                    multiChart.setMaxX(0);
                    float[] sleepCycle = new float[0];
                    List<LineInfo> Cycleinfos = new ArrayList<>();
                    LineInfo Cycleinfo = new LineInfo();
                    Cycleinfo.setPoints(sleepCycle);
                    Cycleinfos.add(Cycleinfo);
                    multiChart.setLineInfos(Cycleinfos);
                }
                break;
        }
    }


    static int cnt = 0;

    /**
     * One partition step of quicksort on a[low..high]. The first element is the pivot; values not
     * above it end on its left, values not below it on its right, and the pivot's final index is
     * returned. E.g. 0.3, 0.1, 0.7, 0.2 becomes 0.2, 0.1, 0.3, 0.7 and the call returns 2.
     */
    private int partition(float[] a, int low, int high) {
        float key = a[low];
        while (low < high) {
            while (low < high && a[high] >= key) {
                high--;
                cnt++;
            }
            a[low] = a[high];
            while (low < high && a[low] <= key) {
                low++;
                cnt++;
            }
            a[high] = a[low];
        }
        a[low] = key;
        return low;
    }

    /**
     * Sorts a[low..high] ascending in place by recursing on both sides of each pivot, and returns
     * the same array object; upDateData calls it on four fractions.
     */
    public float[] quickSort(float[] a, int low, int high) {
        if(low < high) {
            int result = partition(a, low, high);
            quickSort(a, low, result - 1);
            quickSort(a, result + 1, high);
        }
        return a;
    }

    //更新数据
    private void upDateData() {
        // Fills the summary from data, or resets everything to zeros when data is null. Visibility
        // is decided from the record itself. The stage percentages are rounded so they add up to
        // 100. The event points used by the cycle chart are found here, which is why
        // setCycleData(1) must be called after this method.
        if (data != null) {
            // A series counts as empty when removing every comma and every -1 leaves nothing or
            // exactly 0, e.g. -1,-1,-1 becomes empty. With no movement data the device flags
            // decide; otherwise a heart-rate series with values shows all three charts, and
            // without one only movement is shown.
            if (null == data.getBodyMovement() || "0".equals(data.getBodyMovement().replace(",", "").replace("-1", "").trim()) || "".equals(data.getBodyMovement().replace(",", "").replace("-1", "").trim())) {
                if (activity.BindReston) {
                    nightDataMouve.setVisibility(View.VISIBLE);
                    nightDataHeart.setVisibility(View.VISIBLE);
                    nightDataRespiratory.setVisibility(View.VISIBLE);
                    nightHeartName.setVisibility(View.VISIBLE);
                    nightRespiratoryName.setVisibility(View.VISIBLE);
                    nightBodyName.setText(R.string.sleep_dashboard_body_rollover);
                } else if (activity.BindDot) {
                    nightDataMouve.setVisibility(View.VISIBLE);
                    nightDataHeart.setVisibility(View.GONE);
                    nightDataRespiratory.setVisibility(View.GONE);
                    nightHeartName.setVisibility(View.GONE);
                    nightRespiratoryName.setVisibility(View.GONE);
                    nightBodyName.setText(R.string.sleep_dashboard_body_mouvement);
                } else {
                    nightDataHeart.setVisibility(View.GONE);
                    nightDataRespiratory.setVisibility(View.GONE);
                    nightHeartName.setVisibility(View.GONE);
                    nightRespiratoryName.setVisibility(View.GONE);
                    nightBodyName.setVisibility(View.GONE);
                    nightDataMouve.setVisibility(View.GONE);
                }
            } else if (data.getHeartRate() != null && !"0".equals(data.getHeartRate().replace(",", "").replace("-1", "").trim()) && !"".equals(data.getHeartRate().replace(",", "").replace("-1", "").trim())) {
                nightDataMouve.setVisibility(View.VISIBLE);
                nightDataHeart.setVisibility(View.VISIBLE);
                nightDataRespiratory.setVisibility(View.VISIBLE);
                nightHeartName.setVisibility(View.VISIBLE);
                nightRespiratoryName.setVisibility(View.VISIBLE);
                nightBodyName.setText(R.string.sleep_dashboard_body_rollover);
            } else {
                nightDataMouve.setVisibility(View.VISIBLE);
                nightDataHeart.setVisibility(View.GONE);
                nightDataRespiratory.setVisibility(View.GONE);
                nightHeartName.setVisibility(View.GONE);
                nightRespiratoryName.setVisibility(View.GONE);
                nightBodyName.setText(R.string.sleep_dashboard_body_mouvement);
            }
            // The room-reading area uses the same emptiness test on temperature, and also rejects
            // the text null.
            if (data.getTemperature() != null && !"0".equals(data.getTemperature().replace(",", "").replace("-1", "").trim()) && !"".equals(data.getTemperature().replace(",", "").replace("-1", "").trim()) && !"null".equals(data.getTemperature().replace(",", "").replace("-1", "").trim())) {
                environmentLayout.setVisibility(View.VISIBLE);
            } else {
                environmentLayout.setVisibility(View.GONE);
            }


            // Stage shares as float percentages of the summed durations. With a zero sum each
            // share is NaN, every comparison below is false, and (int) NaN gives 0, so all four
            // stages show 0%.
            float totoaltime = data.getaWakeDuration() + data.getLightSleepDuration() + data.getMidSleepDuration() + data.getDeepSleepDuration();
            float dp = data.getDeepSleepDuration() / totoaltime * 100;
            float lp = data.getLightSleepDuration() / totoaltime * 100;
            float mp = data.getMidSleepDuration() / totoaltime * 100;
            float wk = data.getaWakeDuration() / totoaltime * 100;
            // Largest-remainder rounding: the integer parts are kept and, walking the fractional
            // parts from the largest down, one point is added to the matching stage while the
            // integer total is below 100. E.g. awake 10, light 20, mid 30 and deep 10 minutes give
            // 14.29, 28.57, 42.86 and 14.29; the total starts at 98, mid becomes 43, light becomes
            // 29, and the total reaches 100.
            if (dp > 0 || lp > 0 || mp > 0 || wk > 0) {
                float ydp = dp % 1;
                float ylp = lp % 1;
                float ymp = mp % 1;
                float ywk = wk % 1;
                float[] y = new float[]{ydp, ylp, ymp, ywk};
                float[] dataSorted = quickSort(y, 0, y.length - 1);
                // t is recomputed each round because the previous round may have raised a share.
                // Stages with equal fractions are raised together, and oldFloat stops the same
                // fraction from being applied twice. On a round whose fraction differs from
                // oldFloat, a total above 100 lowers mid by one.
                for (int i = dataSorted.length-1; i >=0 ; i--) {
                    int t = (int) dp + (int) mp + (int) lp + (int) wk;
                    if(dataSorted[i]!=oldFloat) {
                        if (t < 100) {
                            if (dataSorted[i] == ydp) {
                                dp++;
                            }
                            if (dataSorted[i] == ylp) {
                                lp++;
                            }
                            if (dataSorted[i] == ymp) {
                                mp++;
                            }
                            if (dataSorted[i] == ywk) {
                                wk++;
                            }
                            oldFloat=dataSorted[i];
                        }if(t>100){
                            mp--;
                        }
                    }
                }
            }
            // Durations are read as minutes and shown as two-digit hours, h, and two-digit
            // minutes, e.g. 135 becomes 02h15.
            nightAwakeNumber.setText((int) wk + "%");
            int wakeh = data.getaWakeDuration() / 60;
            int wakem = data.getaWakeDuration() - (data.getaWakeDuration() / 60) * 60;
            String wakehou;
            if (wakeh < 10)
                wakehou = "0" + wakeh;
            else
                wakehou = wakeh + "";
            String wakemi;
            if (wakem < 10)
                wakemi = "0" + wakem;
            else
                wakemi = wakem + "";
            nightAwakeTime.setText(wakehou + "h" + wakemi);
            nightLightNumber.setText((int) lp + "%");
            int lighth = data.getLightSleepDuration() / 60;
            int lightm = data.getLightSleepDuration() - (data.getLightSleepDuration() / 60) * 60;
            String lighthou;
            if (lighth < 10)
                lighthou = "0" + lighth;
            else
                lighthou = lighth + "";
            String lightmi;
            if (lightm < 10)
                lightmi = "0" + lightm;
            else
                lightmi = lightm + "";
            nightLightTime.setText(lighthou + "h" + lightmi);

            nightMidNumber.setText((int) mp + "%");
            int midh = data.getMidSleepDuration() / 60;
            int midm = data.getMidSleepDuration() - (data.getMidSleepDuration() / 60) * 60;
            String midhou;
            if (midh < 10)
                midhou = "0" + midh;
            else
                midhou = midh + "";
            String midmi;
            if (midm < 10)
                midmi = "0" + midm;
            else
                midmi = midm + "";
            nightMidTime.setText(midhou + "h" + midmi);

            nightDeepNumber.setText((int) dp + "%");
            int deeph = data.getDeepSleepDuration() / 60;
            int deepm = data.getDeepSleepDuration() - (data.getDeepSleepDuration() / 60) * 60;
            String deephou;
            if (deeph < 10)
                deephou = "0" + deeph;
            else
                deephou = deeph + "";
            String deepmi;
            if (deepm < 10)
                deepmi = "0" + deepm;
            else
                deepmi = deepm + "";
            nightDeepTime.setText(deephou + "h" + deepmi);
            // When every duration is zero or below, the ring gets the shares 1, 0, 0, 0 instead of
            // four zeros.
            if (data.getaWakeDuration() <= 0 && data.getLightSleepDuration() <= 0 && data.getMidSleepDuration() <= 0 && data.getDeepSleepDuration() <= 0)
                nightDataCirpre.setNum(1, 0, 0, 0);
            else
                nightDataCirpre.setNum(data.getaWakeDuration(), data.getLightSleepDuration(), data.getMidSleepDuration(), data.getDeepSleepDuration());
            nightDataCirpre.setScore(data.getScore() + "");
            // Bed time, wake time and the three event points are reset first, so a record without
            // the matching events leaves them blank and -1.
            nightBedTime.setText("");
            nightWakeTime.setText("");
            sleepPoint = -1;
            wakePoint = -1;
            leavePoint = -1;
            if (data.getSleepStatus() != null) {
                // Each status entry is one minute after the hour-aligned start, because setData
                // padded the series to match. The last 1 sets the bed time. The last 2 or 6 sets
                // the wake time, one minute before that entry. The last 4 sets leavePoint.
                String[] Sleep_Event = data.getSleepStatus().split(",");
                for (int i = 0; i < Sleep_Event.length; i++) {
                    if ("1".equals(Sleep_Event[i])) {
                        sleepPoint = i;
                        String bedTime = TimeUtil.getTime(data.getStartTime() + sleepPoint * 60);
                        nightBedTime.setText(bedTime.substring(11, bedTime.length() - 3));
                    }
                    if ("2".equals(Sleep_Event[i]) || "6".equals(Sleep_Event[i])) {
                        wakePoint = i - 1;
                        String wakeTime = TimeUtil.getTime(data.getStartTime() + wakePoint * 60);
                        nightWakeTime.setText(wakeTime.substring(11, wakeTime.length() - 3));
                    }
                    if ("4".equals(Sleep_Event[i]))
                        leavePoint = i;
                }
            }
            // Total sleep time uses the same two-digit hour and minute format as the stages.
            int h = data.getTotalSleepTime() / 60;
            int m = data.getTotalSleepTime() - (data.getTotalSleepTime() / 60) * 60;
            String hou;
            if (h < 10)
                hou = "0" + h;
            else
                hou = h + "";
            String mi;
            if (m < 10)
                mi = "0" + m;
            else
                mi = m + "";
            nightTotalTime.setText(hou + "h" + mi);

            // Only a non-empty movement series that is not the text null is drawn; otherwise the
            // movement chart keeps whatever points it already had.
            if (data.getBodyMovement() != null && !"".equals(data.getBodyMovement()) && !"null".equals(data.getBodyMovement())) {
                String[] move = data.getBodyMovement().split(",");
                float[] sleepMove = new float[move.length];
                for (int i = 0; i < move.length; i++) {
                    if (move[i] != null && !"null".equals(move[i]) && !"".equals(move[i]))
                        sleepMove[i] = Float.parseFloat(move[i]);
                }
                List<LineInfo> Moveinfos = new ArrayList<>();
                LineInfo Moveinfo = new LineInfo();
                Moveinfo.setPoints(sleepMove);
                Moveinfo.setLineColor(R.color.good_color);
                Moveinfos.add(Moveinfo);
                nightDataMouve.setLineInfos(Moveinfos);
                float min = 250.0f;
                float max = 0.0f;
                for (int i = 0; i < sleepMove.length; i++) {
                    if (sleepMove[i] > max && sleepMove[i] >= 0)
                        max = (float) sleepMove[i];
                    if (sleepMove[i] < min && sleepMove[i] >= 0)
                        min = (float) sleepMove[i];
                }
                // After 100 ms, the hint popup is shown if the Night First preference is still
                // false and the record on screen has a positive score; showPopupWindow sets that
                // preference, so the popup appears once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isFirst = (boolean) ShareUtil.get(activity, "Night First", false);
                        if (!isFirst){
                            if (data!=null&&data.getScore()>0)
                                showPopupWindow();
                        }
                    }
                }, 100);
                // The movement chart's Y maximum is 4 when the record also has heart-rate values,
                // and 250 otherwise.
                if (data.getHeartRate() != null && !"0".equals(data.getHeartRate().replace(",", "").replace("-1", "").trim()) && !"".equals(data.getHeartRate().replace(",", "").replace("-1", "").trim()))
                    nightDataMouve.setMaxY(4);
                else
                    nightDataMouve.setMaxY(250);
            }
            float min, max;
            // Heart-rate chart: Y labels at 0, 50, 100 and 150 BPM, a maximum of 150, and one text
            // color for the low, normal and high bands.
            if (data.getHeartRate() != null && !"".equals(data.getHeartRate())) {
                String[] heart = data.getHeartRate().split(",");
                float[] sleepHeart = new float[heart.length];
                for (int i = 0; i < heart.length; i++) {
                    if (heart[i] != null && !"null".equals(heart[i]) && !"".equals(heart[i]))
                        sleepHeart[i] = Float.parseFloat(heart[i]);
                }
                List<LineInfo> Heartinfos = new ArrayList<>();
                LineInfo Heartinfo = new LineInfo();
                Heartinfo.setPoints(sleepHeart);
                Heartinfo.setLineColor(R.color.bad_color);
                Heartinfos.add(Heartinfo);
                List<Integer> list = new ArrayList<>();
                list.add(0, 0);
                list.add(1, 50);
                list.add(2, 100);
                list.add(3, 150);
                nightDataHeart.setUnit("BPM");
                nightDataHeart.setValuseY(list);
                nightDataHeart.setLowColor(R.color.title_content_text_color);
                nightDataHeart.setNormalColor(R.color.title_content_text_color);
                nightDataHeart.setHighColor(R.color.title_content_text_color);
                nightDataHeart.setLineInfos(Heartinfos);
                nightDataHeart.setMaxY(150);
                min = 150.0f;
                max = 0.0f;
                for (int i = 0; i < sleepHeart.length; i++) {
                    if (sleepHeart[i] > max && sleepHeart[i] >= 0)
                        max = (float) sleepHeart[i];
                    if (sleepHeart[i] < min && sleepHeart[i] >= 0)
                        min = (float) sleepHeart[i];
                }
            }
            // Respiration chart: Y labels at 0, 10, 20 and 30 with the BPM unit, and a maximum of
            // 30.
            if (data.getRespiratoryRate() != null && !"".equals(data.getRespiratoryRate())) {
                String[] Respira = data.getRespiratoryRate().split(",");
                float[] sleepRespiratory = new float[Respira.length];
                for (int i = 0; i < Respira.length; i++) {
                    if (Respira[i] != null && !"null".equals(Respira[i]) && !"".equals(Respira[i]))
                        sleepRespiratory[i] = Float.parseFloat(Respira[i]);
                }
                List<LineInfo> Respiratoryinfos = new ArrayList<>();
                LineInfo Respiratoryinfo = new LineInfo();
                Respiratoryinfo.setPoints(sleepRespiratory);
                Respiratoryinfo.setLineColor(R.color.light_blue);
                Respiratoryinfos.add(Respiratoryinfo);
                List<Integer> list1 = new ArrayList<>();
                list1.add(0, 0);
                list1.add(1, 10);
                list1.add(2, 20);
                list1.add(3, 30);
                nightDataRespiratory.setUnit("BPM");
                nightDataRespiratory.setValuseY(list1);
                nightDataRespiratory.setLineInfos(Respiratoryinfos);
                nightDataRespiratory.setMaxY(30);
            }

        } else {
            // No record: every stage shows 0%, the times are cleared, and the three charts share
            // one empty series list.
            environmentLayout.setVisibility(View.GONE);
            nightAwakeNumber.setText("0%");
            nightAwakeTime.setText("0");
            nightLightNumber.setText("0%");
            nightLightTime.setText("0");
            nightMidNumber.setText("0%");
            nightMidTime.setText("0");
            nightDeepNumber.setText("0%");
            nightDeepTime.setText("0");
            nightDataCirpre.setNum(1, 0, 0, 0);
            nightDataCirpre.setScore("0");
            nightBedTime.setText("");
            nightWakeTime.setText("");
            nightTotalTime.setText("");
            nigntTime.setText("");
            float[] d = new float[0];
            List<LineInfo> infos = new ArrayList<>();
            LineInfo info = new LineInfo();
            info.setPoints(d);
            infos.add(info);
            nightDataMouve.setLineInfos(infos);
            nightDataRespiratory.setLineInfos(infos);
            nightDataHeart.setLineInfos(infos);

        }
    }

    /**
     * Opens a date picker seeded with today's date rather than the selected night; the month field
     * is 1-based, so one is subtracted. The chosen date moves the calendar, the padded strings are
     * rebuilt, and getData refuses days after today.
     */
    public void showDateDialog() {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                cYear = calendar.get(Calendar.YEAR) + "";
                if (calendar.get(Calendar.MONTH) + 1 < 10)
                    cMonth = 0 + "" + (calendar.get(Calendar.MONTH) + 1);
                else cMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                    cDay = 0 + "" + calendar.get(Calendar.DAY_OF_MONTH);
                else cDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                getData();
            }
        }, year, month - 1, day).show();
    }

    /**
     * 生成Bitmap
     */
    public Bitmap createViewBitmap(ScrollView v) {
        // The height is the sum of the children's heights, so the bitmap covers the whole
        // scrollable content, not just the visible part. The children get a white background
        // because the image is saved as JPEG, which has no alpha channel; the background stays set
        // on screen after the capture.
        int h = 0;
        for (int i = 0; i < v.getChildCount(); i++) {
            h += v.getChildAt(i).getHeight();
            v.getChildAt(i).setBackgroundResource(android.R.color.white);
        }
        // The width is the scroll view's own width; Bitmap.createBitmap throws when the width or
        // the summed height is 0.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap to SAVE_PIC_PATH/fileName as JPEG at quality 100, whatever extension the
     * name has, then recycles the bitmap, so the caller must not draw it afterwards. Returns null
     * only for a null bitmap; write errors propagate to the caller.
     */
    private File saveBitmap(Bitmap bitmap, String fileName) throws Exception {
        if (bitmap == null) {
            return null;
        }
        File realFile;
        File file = new File(SAVE_PIC_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        realFile = new File(SAVE_PIC_PATH, fileName);
        FileOutputStream fos = new FileOutputStream(realFile);
        // Compression, flushing and closing all happen before recycling, because a recycled bitmap
        // can no longer be compressed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
        return realFile;
    }

    @OnClick({R.id.analyse_left, R.id.analyse_right, R.id.night_data_temp, R.id.night_data_cycle, R.id.night_data_sound, R.id.night_data_humi, R.id.night_data_bright, R.id.night_awake_share})
    public void onClick(View view) {
        switch (view.getId()) {
            // Each day arrow resets the tabs to the cycle chart, moves the calendar one day,
            // rebuilds the padded date strings and reloads through getData, which steps the
            // calendar back again if the move passed today.
            case R.id.analyse_left:
                nightDataTemp.setSelected(false);
                nightDataSound.setSelected(false);
                nightDataBright.setSelected(false);
                nightDataHumi.setSelected(false);
                nightDataCycle.setSelected(true);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                cYear = calendar.get(Calendar.YEAR) + "";
                if (calendar.get(Calendar.MONTH) + 1 < 10)
                    cMonth = 0 + "" + (calendar.get(Calendar.MONTH) + 1);
                else cMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                    cDay = 0 + "" + calendar.get(Calendar.DAY_OF_MONTH);
                else cDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                getData();
                break;
            case R.id.analyse_right:
                nightDataTemp.setSelected(false);
                nightDataSound.setSelected(false);
                nightDataBright.setSelected(false);
                nightDataHumi.setSelected(false);
                nightDataCycle.setSelected(true);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                cYear = calendar.get(Calendar.YEAR) + "";
                if (calendar.get(Calendar.MONTH) + 1 < 10)
                    cMonth = 0 + "" + (calendar.get(Calendar.MONTH) + 1);
                else cMonth = (calendar.get(Calendar.MONTH) + 1) + "";
                if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                    cDay = 0 + "" + calendar.get(Calendar.DAY_OF_MONTH);
                else cDay = calendar.get(Calendar.DAY_OF_MONTH) + "";
                getData();
                break;
            // Share: captures the scroll view, saves it under the displayed date with slashes
            // turned into dashes, and opens a chooser. The file is looked up again by the same
            // name, so if the save failed the intent goes out with no stream and no type.
            case R.id.night_awake_share:
                checkWritePermission();
                Bitmap bitmap = createViewBitmap(nightScollview);
                try {
                    saveBitmap(bitmap, nightDate.getText().toString().replace("/", "-") + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                File f = new File(SAVE_PIC_PATH + "/" + nightDate.getText().toString().replace("/", "-") + ".png");
                Uri u;
                if (f != null && f.exists() && f.isFile()) {
                    shareIntent.setType("image/jpg");
                    u = Uri.fromFile(f);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                }
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "share to"));
                break;
            // The readouts are cleared only when coming from another tab, so tapping the cycle tab
            // again keeps the last tapped values.
            case R.id.night_data_cycle:
                if (!nightDataCycle.isSelected()) {
                    nigntTime.setText("");
                    nigntTemp.setText("");
                    nigntSound.setText("");
                    nigntHumidity.setText("");
                    nigntBright.setText("");
                }
                nightDataTemp.setSelected(false);
                nightDataSound.setSelected(false);
                nightDataBright.setSelected(false);
                nightDataHumi.setSelected(false);
                nightDataCycle.setSelected(true);
                setCycleData(1);
                break;
            // The room tabs hide the tapped-minute readout row; setCycleData(1) shows it again.
            case R.id.night_data_temp:
                nightDataTemp.setSelected(true);
                nightDataSound.setSelected(false);
                nightDataBright.setSelected(false);
                nightDataHumi.setSelected(false);
                nightDataCycle.setSelected(false);
                sernorDataLayout.setVisibility(View.GONE);
                setCycleData(2);
                break;
            case R.id.night_data_sound:
                nightDataTemp.setSelected(false);
                nightDataSound.setSelected(true);
                nightDataBright.setSelected(false);
                nightDataHumi.setSelected(false);
                nightDataCycle.setSelected(false);
                sernorDataLayout.setVisibility(View.GONE);
                setCycleData(3);
                break;
            case R.id.night_data_bright:
                nightDataTemp.setSelected(false);
                nightDataSound.setSelected(false);
                nightDataBright.setSelected(true);
                nightDataHumi.setSelected(false);
                nightDataCycle.setSelected(false);
                sernorDataLayout.setVisibility(View.GONE);
                setCycleData(4);
                break;
            case R.id.night_data_humi:
                nightDataTemp.setSelected(false);
                nightDataSound.setSelected(false);
                nightDataBright.setSelected(false);
                nightDataHumi.setSelected(true);
                nightDataCycle.setSelected(false);
                sernorDataLayout.setVisibility(View.GONE);
                setCycleData(5);
                break;
        }
    }

    /**
     * Loads the night named by cYear, cMonth and cDay. A date after today is refused with a toast
     * and the calendar is stepped back. Otherwise the local database is asked first. With no row,
     * a date within 30 days shows an empty night, while an older date is served from dayDatas or
     * fetched through getDataByDate.
     */
    private void getData() {
        // The date string is built from the padded parts, so month 3 and day 7 appear as 03 and
        // 07.
        date = cYear + "-" + cMonth + "-" + cDay;
        // The string comparison matches date order only because both sides are zero-padded
        // yyyy-MM-dd.
        int big = date.compareTo(today);
        if (big > 0) {
            Toast.makeText(MyApplication.getContext(), R.string.Select_current_date, Toast.LENGTH_SHORT).show();
            // Stepping back one day undoes the forward arrow step that led to the refused date.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            setDateTime(date);
            // The header is updated before the lookup, so it shows the selected date even when no
            // data is found.
            sData = dao.queryDataByDate(date);
            boolean hasData = false;
            long selecTime = TimeUtil.timeToUnix(date + " 00:00:00");
            // A result with a null date and a zero start time is treated as no stored night.
            if (sData.getDate() == null && sData.getStartTime() == 0) {
                // The difference is divided by 1000 to get seconds; 2592000 seconds is 30 days.
                if ((todayTime - selecTime) / 1000 > 2592000) {
                    if (dayDatas != null && dayDatas.size() > 0) {
                        for (int i = 0; i < dayDatas.size(); i++) {
                            if (date.equals(dayDatas.get(i).getDate())) {
                                hasData = true;
                                // The cached record is deep-copied through a Gson round trip
                                // because setData rewrites its series and start time in place;
                                // using the cached object itself would pad it again on every
                                // visit.
                                data = new Gson().fromJson(new Gson().toJson(dayDatas.get(i)), SleepData.class);
                                setData();
                            }
                        }
                    }
                    if (!hasData)
                        getDataByDate(date);
                } else {
                    // Recent dates without a local row are shown empty without asking the server.
                    data = null;
                    upDateData();
                    setCycleData(1);
                }
            } else {
                data = sData;
                setData();
            }
        }
    }

    /**
     * Fetches one night from the server with a form POST of the date, the login token as
     * Authorization, and a base URL picked by the activity's language setting. A progress
     * indicator is shown until the reply arrives. On success the reply is converted into a
     * SleepData, cached in dayDatas and passed through setData. Without a network only a toast
     * appears.
     */
    public void getDataByDate(String date) {
        // A negative network state is treated as offline.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            activity.showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("date", date)
                    .build();
            String base_url;
            if (activity.isFrench())
                base_url = ApiConstants.French_Url;
            else
                base_url = ApiConstants.English_Url;

            String Url = base_url + ApiConstants.Get_Daily_Data;
            //创建一个Request
            final Request request = new Request.Builder()
                    .url(Url)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // enqueue runs these callbacks on an OkHttp worker thread, so views are touched only
            // inside runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    activity.hideProgress();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on the worker thread before posting, since it can be
                    // consumed only once and reading it is network I/O.
                    final String string = response.body().string();
                    activity.hideProgress();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideProgress();
                            // 403 means the token was rejected: it is removed and the login screen
                            // replaces the host activity. Codes other than 200 and 403 only hide
                            // the progress indicator.
                            if (response.code() == 403) {
                                ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                activity.finish();
                            }
                            if (response.code() == 200) {
                                Gson gson = new Gson();
                                GetDaySleepData Data = gson.fromJson(string, GetDaySleepData.class);
                                // A reply whose success flag is false clears the screen and shows
                                // the server's message as a toast.
                                if (Data.isSuccess()) {
                                    // Keeps the cache at seven records by dropping the oldest
                                    // before adding one; this runs even when the reply carries no
                                    // record.
                                    if (dayDatas != null && dayDatas.size() == 7)
                                        dayDatas.remove(0);
                                    if (Data.getData() != null) {
                                        SleepData sleepData = new SleepData();
                                        String s = Data.getData().getStartTime();
                                        // The start time arrives as text; Integer.valueOf throws
                                        // NumberFormatException if it is not a whole number.
                                        sleepData.setStartTime(Integer.valueOf(s));
                                        // The record date is the requested date, which is the
                                        // method parameter shadowing the date field, not a value
                                        // read from the reply.
                                        sleepData.setDate(date);
                                        sleepData.setDeviceName(Data.getData().getDeviceName());
                                        sleepData.setTimeZone(Data.getData().getTimeZone());
                                        sleepData.setScore(Data.getData().getScore());
                                        sleepData.setaWakeDuration(Data.getData().getAWakeDuration());
                                        sleepData.setLightSleepDuration(Data.getData().getLightSleepDuration());
                                        sleepData.setMidSleepDuration(Data.getData().getMidSleepDuration());
                                        sleepData.setDeepSleepDuration(Data.getData().getDeepSleepDuration());
                                        sleepData.setBadTime(Data.getData().getBedTime());
                                        sleepData.setTotalSleepTime(Data.getData().getTotalSleepTime());
                                        sleepData.setWakeUpTime(Data.getData().getWakeUpTime());
                                        sleepData.setSleepCycle((String) Data.getData().getSleepCycle());
                                        sleepData.setSleepStatus(Data.getData().getSleepStatus());
                                        sleepData.setBodyMovement(Data.getData().getBodyMovement());
                                        sleepData.setHeartRate(Data.getData().getHeartRate());
                                        sleepData.setRespiratoryRate(Data.getData().getRespiratoryRate());
                                        sleepData.setBrightness(Data.getData().getBrightness());
                                        sleepData.setTemperature(Data.getData().getTemperature());
                                        sleepData.setHumidity(Data.getData().getHumidity());
                                        sleepData.setSound(Data.getData().getSound());
                                        sleepData.setEnvironmentTime(Data.getData().getEnvironmentTime());
                                        sleepData.setMdHeartHignDecreaseScale(Data.getData().getMdHeartHignDecreaseScale());
                                        sleepData.setMdHeartLowDecreaseScale(Data.getData().getMdHeartLowDecreaseScale());
                                        sleepData.setMdBreathHignDecreaseScale(Data.getData().getMdBreathHignDecreaseScale());
                                        sleepData.setMdBreathLowDecreaseScale(Data.getData().getMdBreathLowDecreaseScale());
                                        sleepData.setMdHeartStopDecreaseScale(Data.getData().getMdHeartStopDecreaseScale());
                                        sleepData.setMdBreathStopDecreaseScale(Data.getData().getMdBreathStopDecreaseScale());
                                        sleepData.setMdSleepTimeDecreaseScaleLong(Data.getData().getMdSleepTimeDecreaseScaleLong());
                                        sleepData.setMdSleepTimeDecreaseScaleShort(Data.getData().getMdSleepTimeDecreaseScaleShort());
                                        sleepData.setMdLeaveBedDecreaseScale(Data.getData().getMdLeaveBedDecreaseScale());
                                        sleepData.setMdWakeCntDecreaseScale(Data.getData().getMdWakeCntDecreaseScale());
                                        sleepData.setMdBodyMoveDecreaseScale(Data.getData().getMdBodyMoveDecreaseScale());
                                        sleepData.setMdPercDeepDecreaseScale(Data.getData().getMdPercDeepDecreaseScale());
                                        sleepData.setMdFallAsleepTimeDecreaseScale(Data.getData().getMdFallAsleepTimeDecreaseScale());
                                        sleepData.setMdStartTimeDecreaseScale(Data.getData().getMdStartTimeDecreaseScale());
                                        sleepData.setMdPercEffectiveSleepDecreaseScale(Data.getData().getMdPercEffectiveSleepDecreaseScale());
                                        sleepData.setBeginSleepLow(Data.getData().getBeginSleepLow());
                                        sleepData.setSleepaceEfficientLow(Data.getData().getSleepaceEfficientLow());
                                        sleepData.setBodyMoveLow(Data.getData().getBodyMoveLow());
                                        sleepData.setMdWakeAllTimes(Data.getData().getMdWakeAllTimes());
                                        sleepData.setMdBreathStopCnt(Data.getData().getMdBreathStopCnt());
                                        sleepData.setMdHeartRateLowAllTime(Data.getData().getMdHeartRateLowAllTime());
                                        sleepData.setMdHeartRateHighAllTime(Data.getData().getMdHeartRateHighAllTime());
                                        sleepData.setMdLeaveBedCnt(Data.getData().getMdLeaveBedCnt());
                                        sleepData.setMdBreathRateHighAllTime(Data.getData().getMdBreathRateHighAllTime());
                                        sleepData.setMdBreathRateLowAllTime(Data.getData().getMdBreathRateLowAllTime());
                                        sleepData.setMdHeartStopCnt(Data.getData().getMdHeartStopCnt());
                                        // The cached copy is made before setData changes
                                        // sleepData, so the cache keeps the unpadded series.
                                        dayDatas.add(gson.fromJson(gson.toJson(sleepData), SleepData.class));
                                        data = sleepData;
                                        // The tabs go back to the cycle chart because setData ends
                                        // by drawing it.
                                        nightDataTemp.setSelected(false);
                                        nightDataSound.setSelected(false);
                                        nightDataBright.setSelected(false);
                                        nightDataHumi.setSelected(false);
                                        nightDataCycle.setSelected(true);
                                        setData();
                                    } else {
                                        // A successful reply without a record shows an empty
                                        // night.
                                        data = null;
                                        upDateData();
                                        setCycleData(1);
                                    }
                                } else {
                                    data = null;
                                    upDateData();
                                    setCycleData(1);
                                    Toast.makeText(getContext(), (CharSequence) Data.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Rewrites data in place so that every series lines up on whole hours, then refreshes the
     * summary and the cycle chart. Sleep series get startGap + 1 leading and endGap trailing -1
     * entries, and the start time is floored to the hour. Room series are first expanded five-fold
     * and then padded using startG and endG. Each record object must pass through here only once,
     * since a second pass would pad it again. Records without a date are ignored.
     */
    private void setData() {
        if (data.getDate() != null && !"".equals(data.getDate())) {
            // Minute within the hour of the start, e.g. a start at 23:17:40 gives 17.
            startGap = data.getStartTime() % 3600 / 60;
            startG = 0;
            // A null cycle becomes an empty string, so the string tests below need no null check.
            if (data.getSleepCycle() == null)
                data.setSleepCycle("");
            // With no cycle data the temperature series sets the span: the start moves back five
            // minutes (startGap was already taken), and the end is rounded up to an hour from one
            // minute per temperature value.
            if ("".equals(data.getSleepCycle()) || "0".equals(data.getSleepCycle())) {
                if (data.getTemperature() != null && !"".equals(data.getTemperature())) {
                    data.setStartTime(data.getStartTime() - 300);
                    String[] temps = data.getTemperature().split(",");
                    endGap = 60 - (data.getStartTime() + temps.length * 60) % 3600 / 60;
                    endTime = data.getStartTime() + temps.length * 60 + endGap * 60;
                }
            } else {
                String[] Sleep_Event = data.getSleepCycle().split(",");
                // End rounding: endGap is the number of minutes left to the next hour after one
                // minute per cycle value. E.g. a 23:17 start with 400 values ends at 05:57, so
                // endGap is 3 and endTime is 06:00. An end exactly on the hour gives endGap 60, a
                // whole extra hour.
                endGap = 60 - (data.getStartTime() + Sleep_Event.length * 60) % 3600 / 60;
                endTime = data.getStartTime() + Sleep_Event.length * 60 + endGap * 60;
            }
            Log.w("setData: ", String.valueOf(data.getEnvironmentTime()));
            if (data.getEnvironmentTime() != null && !"".equals(data.getEnvironmentTime())) {
                // Each room reading is written five times in a row, so n readings become 5n
                // entries, and the tap listener in setCycleData then steps through them one per
                // minute. The comma in front of the first entry is cut off.
                String t = "", so = "", bh = "", humi = "";
                if (data.getTemperature() != null && !"".equals(data.getTemperature())) {
                    String[] temp = data.getTemperature().split(",");
                    for (int m = 0; m < temp.length; m++) {
                        t = t + "," + temp[m] + "," + temp[m] + "," + temp[m] + "," + temp[m] + "," + temp[m];
                    }
                    if (t != null && !"".equals(t))
                        data.setTemperature(t.substring(1));
                    else
                        data.setTemperature(t);
                }
                if (data.getSound() != null && !"".equals(data.getSound())) {
                    String[] sound = data.getSound().split(",");
                    for (int m = 0; m < sound.length; m++) {
                        so = so + "," + sound[m] + "," + sound[m] + "," + sound[m] + "," + sound[m] + "," + sound[m];
                    }
                    if (so != null && !"".equals(so))
                        data.setSound(so.substring(1));
                    else
                        data.setSound(so);
                }
                if (data.getBrightness() != null && !"".equals(data.getBrightness())) {
                    String[] br = data.getBrightness().split(",");
                    for (int m = 0; m < br.length; m++) {
                        bh = bh + "," + br[m] + "," + br[m] + "," + br[m] + "," + br[m] + "," + br[m];
                    }
                    if (bh != null && !"".equals(bh))
                        data.setBrightness(bh.substring(1));
                    else
                        data.setBrightness(bh);
                }
                if (data.getHumidity() != null && !"".equals(data.getHumidity())) {
                    String[] hu = data.getHumidity().split(",");
                    for (int m = 0; m < hu.length; m++) {
                        humi = humi + "," + hu[m] + "," + hu[m] + "," + hu[m] + "," + hu[m] + "," + hu[m];
                    }
                    if (humi != null && !"".equals(humi))
                        data.setHumidity(humi.substring(1));
                    else
                        data.setHumidity(humi);
                }
                // The environment time may use slashes or dashes, and each form is parsed by its
                // own TimeUtil method. The result is divided by 1000 and moved back five minutes.
                // eTime is a field, so when neither form matches it keeps the previous record's
                // value.
                if (data.getEnvironmentTime().contains("/")) {
                    String[] evTime = data.getEnvironmentTime().split("/");
                    if (evTime.length > 1)
                        eTime = (int) ((TimeUtil.TimeToUnix(data.getEnvironmentTime()) / 1000) - 300);
                } else if (data.getEnvironmentTime().contains("-")) {
                    String[] evTime = data.getEnvironmentTime().split("-");
                    if (evTime.length > 1)
                        eTime = (int) ((TimeUtil.timeToUnix(data.getEnvironmentTime()) / 1000) - 300);
                }
                // endtime stays 0 when there are no real temperature values, which makes
                // setCycleData use a one-hour range for the room tabs.
                endtime = 0;
                if (data.getTemperature() != null && !"".equals(data.getTemperature().replace(",", "").replace("-1", ""))) {
                    String[] DTemp = data.getTemperature().split(",");
                    // startG, endG and endtime are computed from eTime exactly as startGap, endGap
                    // and endTime are computed from the sleep start, using the length of the
                    // expanded temperature series.
                    startG = eTime % 3600 / 60;
                    endG = 60 - (eTime + DTemp.length * 60) % 3600 / 60;
                    endtime = eTime + DTemp.length * 60 + endG * 60;
                }
            }


            String startGapString = "";
            String endGapString = "";
            // The <= bound yields startGap + 1 entries, so a start exactly on the hour still gets
            // one -1 in front, and the string is not empty whenever startGap is zero or more.
            for (int i = 0; i <= startGap; i++)
                startGapString = startGapString + "," + -1;
            for (int i = 0; i < endGap; i++)
                endGapString = endGapString + "," + -1;
            // Floors the start to the hour, e.g. 23:17:40 becomes 23:00:00, matching the padding
            // added in front.
            data.setStartTime(data.getStartTime() - data.getStartTime() % 3600);
            if (startGapString != null && !"".equals(startGapString)) {
                if (!"".equals(data.getSleepCycle())) {
                    // A comma goes between the padding and the series unless the series already
                    // begins with one.
                    if (!data.getSleepCycle().startsWith(",") || "0".equals(data.getSleepCycle()))
                        data.setSleepCycle(startGapString.substring(1, startGapString.length()) + "," + data.getSleepCycle() + endGapString);
                    else
                        data.setSleepCycle(startGapString.substring(1, startGapString.length()) + data.getSleepCycle() + endGapString);
                } else {
                    if (data.getTemperature() != null && !"".equals(data.getTemperature())) {
                        String otherString = "";
                        for (int i = 0; i < data.getSleepCycle().length(); i++) {
                            otherString = otherString + "," + -1;
                            data.setSleepCycle(startGapString.substring(1, startGapString.length()) + "," + otherString + endGapString);
                        }
                    }
                }
                // Respiration, heart rate and movement get the same leading and trailing padding
                // as the cycle series.
                if (data.getRespiratoryRate() != null && data.getRespiratoryRate().startsWith(","))
                    data.setRespiratoryRate(startGapString.substring(1, startGapString.length()) + data.getRespiratoryRate() + endGapString);
                else
                    data.setRespiratoryRate(startGapString.substring(1, startGapString.length()) + "," + data.getRespiratoryRate() + endGapString);
                if (data.getHeartRate() != null && data.getHeartRate().startsWith(",")) {
                    data.setHeartRate(startGapString.substring(1, startGapString.length()) + data.getHeartRate() + endGapString);
                } else
                    data.setHeartRate(startGapString.substring(1, startGapString.length()) + "," + data.getHeartRate() + endGapString);
                if (data.getBodyMovement() != null && data.getBodyMovement().startsWith(","))
                    data.setBodyMovement(startGapString.substring(1, startGapString.length()) + data.getBodyMovement() + endGapString);
                else
                    data.setBodyMovement(startGapString.substring(1, startGapString.length()) + "," + data.getBodyMovement() + endGapString);
                // Padding the status series keeps its indices aligned with the floored start,
                // which upDateData relies on when it turns event indices into clock times.
                if (data.getSleepStatus() != null) {
                    if (data.getSleepStatus().startsWith(","))
                        data.setSleepStatus(startGapString.substring(1, startGapString.length()) + data.getSleepStatus() + endGapString);
                    else
                        data.setSleepStatus(startGapString.substring(1, startGapString.length()) + "," + data.getSleepStatus() + endGapString);
                }
            }
            // When the environment start differs from the floored sleep start, the room series get
            // their own padding from startG and endG; otherwise they reuse the sleep padding.
            if (eTime != data.getStartTime()) {
                startGapString = "";
                endGapString = "";
                for (int i = 0; i <= startG; i++)
                    startGapString = startGapString + "," + -1;
                for (int i = 0; i < endG; i++)
                    endGapString = endGapString + "," + -1;
                if (startGapString != null && !"".equals(startGapString)) {
                    if (data.getTemperature() != null && data.getTemperature().startsWith(","))
                        data.setTemperature(startGapString.substring(1, startGapString.length()) + data.getTemperature() + endGapString);
                    else
                        data.setTemperature(startGapString.substring(1, startGapString.length()) + "," + data.getTemperature() + endGapString);
                    if (data.getBrightness() != null && data.getBrightness().startsWith(","))
                        data.setBrightness(startGapString.substring(1, startGapString.length()) + data.getBrightness() + endGapString);
                    else
                        data.setBrightness(startGapString.substring(1, startGapString.length()) + "," + data.getBrightness() + endGapString);
                    if (data.getSound() != null && data.getSound().startsWith(","))
                        data.setSound(startGapString.substring(1, startGapString.length()) + data.getSound() + endGapString);
                    else
                        data.setSound(startGapString.substring(1, startGapString.length()) + "," + data.getSound() + endGapString);
                    if (data.getHumidity() != null && data.getHumidity().startsWith(","))
                        data.setHumidity(startGapString.substring(1, startGapString.length()) + data.getHumidity() + endGapString);
                    else
                        data.setHumidity(startGapString.substring(1, startGapString.length()) + "," + data.getHumidity() + endGapString);
                }
            } else {
                if (data.getTemperature() != null && data.getTemperature().startsWith(","))
                    data.setTemperature(startGapString.substring(1, startGapString.length()) + data.getTemperature() + endGapString);
                else
                    data.setTemperature(startGapString.substring(1, startGapString.length()) + "," + data.getTemperature() + endGapString);
                if (data.getBrightness() != null && data.getBrightness().startsWith(","))
                    data.setBrightness(startGapString.substring(1, startGapString.length()) + data.getBrightness() + endGapString);
                else
                    data.setBrightness(startGapString.substring(1, startGapString.length()) + "," + data.getBrightness() + endGapString);
                if (data.getSound() != null && data.getSound().startsWith(","))
                    data.setSound(startGapString.substring(1, startGapString.length()) + data.getSound() + endGapString);
                else
                    data.setSound(startGapString.substring(1, startGapString.length()) + "," + data.getSound() + endGapString);
                if (data.getHumidity() != null && data.getHumidity().startsWith(","))
                    data.setHumidity(startGapString.substring(1, startGapString.length()) + data.getHumidity() + endGapString);
                else
                    data.setHumidity(startGapString.substring(1, startGapString.length()) + "," + data.getHumidity() + endGapString);
            }
            // Order matters: upDateData finds the event points that setCycleData(1) then passes to
            // the chart.
            upDateData();
            setCycleData(1);
        }
    }

    /**
     * Shows the hint popup below topLine and records the Night First preference, so the delayed
     * check in upDateData does not show it again. Both steps happen only from Android 4.4 (API
     * 19), where showAsDropDown accepts a gravity. A tap on the popup's layout closes it.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.night_hint_popup, null);
        final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.night_pouu_layout);
        mPopWindow.setContentView(contentView);
        mPopWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touch so that taps outside the popup
        // can dismiss it; a BitmapDrawable with no bitmap draws nothing.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ShareUtil.put(getActivity(),"Night First",true);
            mPopWindow.showAsDropDown(topLine, 0, 0, Gravity.LEFT);
        }
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
    }

}
