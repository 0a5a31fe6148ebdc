/*
 * Shows one week of sleep results at a time: a seven-bar histogram of daily scores, the week's
 * date range, and its average temperature, humidity and sleep duration, with the left and right
 * arrows moving to older or newer weeks. The field position picks the week, counted in whole weeks
 * back from the Monday held in lastMondayMin. Positions 0 to 7 go through a per-user
 * SharedPreferences JSON cache and the weekly POST endpoint, positions above 7 through the
 * in-memory weekdatas map and the same endpoint, and negative positions through the local SQLite
 * table. Every path ends in setData, which fills the views, so the views must be bound before any
 * load starts.
 */
package fr.landato.sleep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import fr.landato.sleep.customview.HistogramView;
import fr.landato.sleep.entity.WeekData;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WeekAnalyseFragment extends BaseFragment {
    @BindView(R.id.analyse_night_histogramview)
    HistogramView analyseNightHistogramview;
    @BindView(R.id.night_sleep_hour)
    TextView nightSleepHour;
    @BindView(R.id.night_sleep_min)
    TextView nightSleepMin;
    @BindView(R.id.night_sleep_temp)
    TextView nightSleepTemp;
    @BindView(R.id.night_sleep_humi)
    TextView nightSleepHumi;
    @BindView(R.id.analyse_left)
    ImageView analyseLeft;
    @BindView(R.id.night_date)
    TextView nightDate;
    @BindView(R.id.analyse_right)
    ImageView analyseRight;
    /**
     * Histogram axis labels and bar values, rebuilt on every setData call; dataY holds one score
     * per weekday, with Monday at index 0 and Sunday at index 6.
     */
    private String[] dataX;
    private int[] dataY;
    private Gson gson;
    /**
     * The host activity, cast without a check in initAllMembersView, so this fragment works only
     * inside MenuActivity; it supplies the progress indicator, the language choice and the UI
     * thread for callbacks.
     */
    private MenuActivity activity;
    /**
     * Weeks beyond position 7, keyed by position; only the int overload of getWeekData writes
     * here, so these weeks live only as long as this fragment instance and are never written to
     * SharedPreferences.
     */
    private Map<Integer, WeekData> weekdatas;
    /**
     * Weeks back from lastMondayMin: 0 is the week starting there, larger values are older weeks,
     * and negative values are newer weeks read from SQLite.
     */
    int position = 0;
    /**
     * First day of the newest week as yyyy-MM-dd text; set once when the cached week 0 is stale,
     * and its being non-null also stops the catch-up in getShareData from running again.
     */
    String nowMonday;
    /**
     * Start of the week for position 0, in Unix seconds.
     */
    int lastMondayMin;
    /**
     * Lowest position nextWeekData may reach; it stays 0 unless getShareData moved position
     * forward to a newer week.
     */
    int Minposition = 0;
    /**
     * Middle part of the SharedPreferences key, which is the user's email, then this text, then
     * the position, so each user and week has its own cached JSON.
     */
    private final String WEEKDATA="WeekData";
    SleepDataDAO dataDAO;
    private String token;

    @Override
    public int getContentViewId() {
        return R.layout.week_data_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The saved token is sent as the Authorization header of every weekly request.
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");

        gson = new Gson();
        activity = (MenuActivity) getActivity();
        weekdatas = new HashMap<>();
        // Dividing by 1000 turns the Date milliseconds into the seconds that TimeUtil.getTime and
        // the week offsets below work in.
        lastMondayMin = (int) (TimeUtil.lastMonday().getTime() / 1000);
        dataDAO = new SleepDataDAO(getActivity());
        // Loads position 0 straight away, so the first week appears without a click.
        getShareData();

    }

    /**
     * Loads the week at position from the SharedPreferences cache and falls back to the server
     * when nothing is cached.
     */
    private void getShareData() {

        String weekdata = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + WEEKDATA + position, "");
        Log.d("getShareData: ", position + "---" + weekdata);
        // First load only: a cached week 0 whose end date is more than a day old means newer weeks
        // exist, so position is moved forward to the current week, which is then read from SQLite.
        if (position == 0&&nowMonday==null) {
            if (weekdata != null && !"".equals(weekdata.trim())) {
                WeekData data = gson.fromJson(weekdata, WeekData.class);
                if (System.currentTimeMillis() - TimeUtil.TimeToUnix(data.getEndDate()) > 24 * 60 * 60 * 1000) {
                    Long time = TimeUtil.TimeToUnix(data.getEndDate());
                    // Steps the end date forward one week at a time until it is within seven days
                    // of now, lowering position once per step; the extra decrement below lands on
                    // the week that holds today. Example: an end date ten days ago takes one step
                    // to three days ago, giving position -1 and then -2.
                    while (System.currentTimeMillis() - time > 7 * 24 * 60 * 60 * 1000) {
                        time = time + 7 * 24 * 60 * 60 * 1000;
                        position--;
                    }
                    position--;
                    // nextWeekData will not go below this position.
                    Minposition = position;


                    // The day after the stepped end date becomes the current week's first day, and
                    // the range runs from there to today, so it may cover fewer than seven days.
                    nowMonday = TimeUtil.getTime((int) ((time / 1000) + 24 * 60 * 60)).substring(0, 10);
                    String endDay = TimeUtil.getTime((int) (System.currentTimeMillis() / 1000)).substring(0, 10);
                    getOffData(nowMonday, endDay);
                } else {
                    setData(data);
                }
            } else {
                // Nothing is cached, so the week is fetched and the response is cached under this
                // position.
                getWeekData(TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60), TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60 + 6 * 24 * 60 * 60), position);
            }
        } else {
            if (weekdata != null && !"".equals(weekdata.trim())) {
                WeekData data = gson.fromJson(weekdata, WeekData.class);
                setData(data);
            } else {
                getWeekData(TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60), TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60 + 6 * 24 * 60 * 60), position);
            }
        }
    }

    /**
     * Builds a WeekData from the SQLite rows between the two dates, with humidity and sleep time
     * set to zero so setData shows dashes for them.
     */
    private void getOffData(String startDay, String endDay) {
        List<WeekData.ListBean> listBeen = dataDAO.queryWeekData(startDay, endDay);
        WeekData weekData = new WeekData();
        weekData.setAverageHumidity(0.0);
        weekData.setAverageSleepTime(0);
        weekData.setAverageSleepTime(0);
        weekData.setBeginDate(startDay);
        weekData.setEndDate(endDay);
        weekData.setList(listBeen);
        Log.d("getOffData: ", listBeen.size() + "");
        setData(weekData);
    }

    /**
     * Posts the date range to the weekly endpoint, and on success caches the raw JSON under number
     * and displays it. Callbacks run on an OkHttp thread, so view changes are posted through
     * runOnUiThread and, on the success and failure paths, checked with isAdded.
     */
    private void getWeekData(final String lastMonday, final String lastSunday, final int number) {
        // Step 1: Check network available, if not, show networking alert.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            activity.showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();


            // The server receives only the date part, the first ten characters of each
            // TimeUtil.getTime string.
            RequestBody formBody = new FormBody.Builder()
                    .add("begindate", lastMonday.substring(0, 10))
                    .add("enddate", lastSunday.substring(0, 10))
                    .build();
            String base_url;
            // The language decides which server base URL receives the request.
            if (activity.isFrench()) {
                base_url = ApiConstants.French_Url;
            } else {
                base_url = ApiConstants.English_Url;
            }
            Request request = new Request.Builder()
                    .url(base_url + ApiConstants.Get_Weekly_Data)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("onFailure: ", e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isAdded skips the view update if the fragment was detached while the
                            // request was in flight.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), activity.getString(R.string.error_time_out), Toast.LENGTH_SHORT).show();
                                // Even on failure the requested week's date range is shown,
                                // through a WeekData that carries only the two dates.
                                if (lastMonday != null && !"".equals(lastMonday)) {
                                    String b = lastMonday.substring(0, 10);
                                    String en = lastSunday.substring(0, 10);
                                    WeekData data = new WeekData();
                                    data.setBeginDate(b);
                                    data.setEndDate(en);
                                    setData(data);
                                }
                            }
                        }
                    });

                    activity.hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so it is kept as a string for both
                    // the log and the parse.
                    final String string = response.body().string();
                    Log.d("onResponse: ", response.code() + "----" + lastMonday + "----" + lastSunday + string);
                    activity.hideProgress();
                    // A rejected token is removed and the user is sent to login; because 403 is
                    // not 200, the reset branch below also runs.
                    if (response.code() == 403) {
                        //token过期
                        ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                        startActivity(new Intent(activity, LoginActivity.class));
                        activity.finish();
                    }
                    if (response.code() == 200) {
                        if (MyApplication.getUser_2() != null) {
                            // The raw JSON is cached under the requested number, not the current
                            // position, so a later getShareData for that week skips the network.
                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + WEEKDATA + number, string);
                        }
                        activity.runOnUiThread(new Runnable() {
                            // The JSON is parsed when the Runnable is created, still on the
                            // network thread, before it is posted.
                            WeekData data = gson.fromJson(string, WeekData.class);
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    setData(data);
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any non-200 reply clears the text values and the date range; the
                                // histogram keeps its previous bars.
                                nightSleepTemp.setText("-");
                                nightSleepHumi.setText("-");
                                nightSleepHour.setText("-");
                                nightSleepMin.setText("-");
                                nightDate.setText("");
                                Toast.makeText(activity, R.string.reston_pairing_step3_sync_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Clears the cached JSON of positions 0 to 7 and requests each of those weeks again; week i
     * starts i weeks before begindat, so i = 2 starts 14 days earlier. The eight requests run at
     * the same time, and each caches its own result.
     */
    private void getEightWeekData(int begindat) {
        for (int i = 0; i < 8; i++) {
            if (MyApplication.getUser_2() != null) {
                ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + WEEKDATA + i);
            }
            int begindate = begindat - 7 * 24 * 60 * 60 * i;
            String lastMonday = TimeUtil.getTime(begindate);
            String lastSunday = TimeUtil.getTime(begindate + 6 * 24 * 60 * 60);
            getWeekData(lastMonday, lastSunday, i);
        }
    }


    /**
     * Fills the histogram and the text views from one WeekData; the bars are always redrawn, with
     * zeros when data or its list is null.
     */
    private void setData(WeekData data) {
        dataX = new String[]{getString(R.string.simple_monday), getString(R.string.simple_tuesday), getString(R.string.simple_wednesday), getString(R.string.simple_thursday), getString(R.string.simple_friday), getString(R.string.simple_saturday), getString(R.string.simple_sunday)};
        dataY = new int[]{0, 0, 0, 0, 0, 0, 0};

        if (data != null) {
            if (data.getList() != null && data.getList().size() > 0) {
                // Each entry is placed by the localized weekday name that TimeUtil.getWeek returns
                // for its detection date; a later entry for the same weekday overwrites an earlier
                // one, and an entry that matches no name is left out.
                for (int i = 0; i < data.getList().size(); i++) {
                    if (getString(R.string.sleep_dashboard_sunday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[6] = data.getList().get(i).getScore();
                    }
                    if (getString(R.string.sleep_dashboard_monday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[0] = data.getList().get(i).getScore();
                    }
                    if (getString(R.string.sleep_dashboard_tuesday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[1] = data.getList().get(i).getScore();
                    }
                    if (getString(R.string.sleep_dashboard_wednesday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[2] = data.getList().get(i).getScore();
                    }
                    if (getString(R.string.sleep_dashboard_thursday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[3] = data.getList().get(i).getScore();
                    }
                    if (getString(R.string.sleep_dashboard_friday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[4] = data.getList().get(i).getScore();
                    }
                    if (getString(R.string.sleep_dashboard_saturday).
                            equals(TimeUtil.getWeek(data.getList().get(i).getDetectionDate(), activity))) {
                        dataY[5] = data.getList().get(i).getScore();
                    }
                }
            }
            // Text values change only when a begin date exists; otherwise the previous week's text
            // stays on screen.
            if (data.getBeginDate() != null && !"".equals(data.getBeginDate())) {
                String b = data.getBeginDate().substring(0, 10);
                String e = data.getEndDate().substring(0, 10);

                // Dates arrive either as yyyy-MM-dd, shown as dd/MM/yyyy, or as slash-separated
                // parts whose first two parts are swapped.
                if (b.contains("-") && e.contains("-")) {
                    String[] startDate = b.split("-");
                    String[] endDate = e.split("-");
                    String duration = startDate[2]
                            + "/" + startDate[1] + "/" + startDate[0] + "—" + endDate[2]
                            + "/" + endDate[1] + "/" + endDate[0];
                    nightDate.setText(duration);
                } else {
                    String[] startDate = b.split("/");
                    String[] endDate = e.split("/");
                    String duration = startDate[1]
                            + "/" + startDate[0] + "/" + startDate[2] + "—" + endDate[1]
                            + "/" + endDate[0] + "/" + endDate[2];
                    nightDate.setText(duration);
                }

                if (!"".equals(data.getAverageTemperature()) && data.getAverageTemperature() > 0) {
                    nightSleepTemp.setText(data.getAverageTemperature() + "");
                } else {
                    nightSleepTemp.setText("-");
                }
                if (!"".equals(data.getAverageHumidity()) && data.getAverageHumidity() > 0) {
                    nightSleepHumi.setText(data.getAverageHumidity() + "");
                } else {
                    nightSleepHumi.setText("-");
                }

                Log.w("setData: ", data.getAverageSleepTime() + "---");
                // Average sleep time is split as minutes: 455 shows 7 and 35, and 425 shows 7 and
                // 05, with the minutes padded to two digits.
                if (data.getAverageSleepTime() > 0) {
                    nightSleepHour.setText(data.getAverageSleepTime() / 60 + "");
                    int min = data.getAverageSleepTime() - data.getAverageSleepTime() / 60 * 60;
                    if (min < 10) {
                        nightSleepMin.setText("0" + min);
                    } else {
                        nightSleepMin.setText(min + "");
                    }

                } else {

                    nightSleepHour.setText("-");
                    nightSleepMin.setText("-");
                }

            }
        } else {
            // A null week gives a toast and dashes, and the bars are still reset to zero below.
            Toast.makeText(getActivity(), R.string.sleep_dashboard_no_data, Toast.LENGTH_SHORT).show();
            nightSleepTemp.setText("-");
            nightSleepHumi.setText("-");
            nightSleepHour.setText("-");
            nightSleepMin.setText("-");
            nightDate.setText("");
        }
        // Labels are passed on every call, so they always match the current locale's strings.
        analyseNightHistogramview.upDateTextForX(dataX);
        analyseNightHistogramview.upData(dataY);
    }

    /**
     * Moves one week older, with no upper limit. Above 7 the week comes from weekdatas or the int
     * overload of getWeekData, from 0 to 7 it comes from getShareData, and below 0 it is still
     * newer than position 0 and comes from SQLite.
     */
    public void lastWeekData() {
        //上一周区间的位置
        position++;
        if (position > 7) {
            if (weekdatas.size() > 0 && weekdatas.get(position) != null) {
                setData(weekdatas.get(position));
            } else {
                getWeekData(lastMondayMin - position * 7 * 24 * 60 * 60);
            }
        } else if (position >= 0) {
            getShareData();
        } else {
            // With position negative, subtracting position times a week moves forward, so -1 gives
            // the week after lastMondayMin.
            getOffData(TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60), TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60 + 6 * 24 * 60 * 60));
        }
    }

    /**
     * Moves one week newer, stopping at Minposition; the date text is cleared first so an old
     * range is not shown while a fetch is pending.
     */
    public void nextWeekData() {
        if (position > Minposition) {
            nightDate.setText("");
            position--;
            if (position > 7) {
                if (weekdatas.size() > 0 && weekdatas.get(position) != null) {
                    setData(weekdatas.get(position));
                } else {
                    getWeekData(lastMondayMin - position * 7 * 24 * 60 * 60);
                }
            } else if (position >= 0) {
                getShareData();
            } else {
                // The newest week runs from nowMonday to today rather than for seven full days.
                if (position == Minposition) {
                    String endDay = TimeUtil.getTime((int) (System.currentTimeMillis() / 1000)).substring(0, 10);
                    getOffData(nowMonday, endDay);
                } else {
                    getOffData(TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60), TimeUtil.getTime(lastMondayMin - position * 7 * 24 * 60 * 60 + 6 * 24 * 60 * 60));
                }

            }
        }
    }

    /**
     * Fetches the week starting at begindate, given in seconds. The result is not persisted. It is
     * stored in weekdatas under the position it was requested for.
     */
    public void getWeekData(int begindate) {
        // Step 1: Check network available, if not, show networking alert.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            activity.showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // Recovers the position from the start time, so a begindate nine weeks before
            // lastMondayMin gives 9; it is captured here because position may change before the
            // response arrives.
            final int requested = (lastMondayMin - begindate) / (7 * 24 * 60 * 60);
            String lastMonday = TimeUtil.getTime(begindate);
            String lastSunday = TimeUtil.getTime(begindate + 6 * 24 * 60 * 60);
            RequestBody formBody = new FormBody.Builder()
                    .add("begindate", lastMonday.substring(0, 10))
                    .add("enddate", lastSunday.substring(0, 10))
                    .build();
            String base_url;
            if (activity.isFrench()) {
                base_url = ApiConstants.French_Url;
            } else {
                base_url = ApiConstants.English_Url;
            }
            Request request = new Request.Builder()
                    .url(base_url + ApiConstants.Get_Weekly_Data)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request only hides the progress, with no toast and no change to the
                    // views.
                    activity.hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String string = response.body().string();
                    // Unlike the string overload, this one handles the whole response on the UI
                    // thread, including the 403 redirect.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideProgress();
                            if (response.code() == 403) {
                                //token过期
                                ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                activity.finish();

                            }
                            if (response.code() == 200) {
                                final WeekData weekData = gson.fromJson(string, WeekData.class);
                                if (weekData.isSuccess()) {
                                    if (weekdatas.size() == 7) {
                                        weekdatas.remove(position - 7);
                                    }
                                    // The week is shown only if the user is still on the week it
                                    // was requested for; otherwise it is just stored for a later
                                    // visit.
                                    if (requested == position && isAdded()) {
                                        setData(weekData);
                                    }
                                    weekdatas.put(requested, weekData);
                                } else {
                                    // A 200 reply whose success flag is false shows the server's
                                    // message instead.
                                    Toast.makeText(getContext(), weekData.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The left arrow moves to older weeks and the right arrow to newer ones.
     */
    @OnClick({R.id.analyse_left, R.id.analyse_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.analyse_left:
                lastWeekData();
                break;
            case R.id.analyse_right:
                nextWeekData();
                break;
        }
    }
}
