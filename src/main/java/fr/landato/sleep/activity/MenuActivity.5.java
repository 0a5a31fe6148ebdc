package fr.landato.sleep.activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Toast;
import com.google.gson.Gson;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.customview.CustomToast;
import fr.landato.sleep.entity.GetDaySleepData;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Loads eight weeks of weekly data and recent daily sleep data for the signed-in account. Results
 * are cached through ShareUtil and the DAO, and completion is reported to mhandler as message 34
 * (success) or 35 (failure). A 403 reply signs the user out once.
 */
public class MenuActivity extends BaseActivity implements BackHandledInterface {
    private CustomToast customToast;
    private SleepDataDAO dao;
    /**
     * Set on the first 403, so later 403 replies from the other parallel requests start no second
     * sign-out.
     */
    private boolean finished;
    /**
     * Sent as the Authorization header. A reply is used only if the stored token still equals this
     * value.
     */
    private String token;
    private Gson gson;

    private BaseHandler mhandler;
    /**
     * getEightWeekData enqueues eight requests through getWeekData, and each overwrites this
     * field, so only the last one stays reachable here.
     */
    Call call;
    String base_url;
    String url = null;
    int i = 0;


    /**
     * Sign-out: drops the stored token, opens the login screen and closes this activity.
     */
    class SyncThread implements Runnable {
        @Override
        public void run() {
            synchronized (this) {
                ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                finish();
            }
        }
    }

    /**
     * lastMonday is in seconds (Date milliseconds divided by 1000). The unprefixed WeekData0..7
     * keys are cleared only when WeekData7 holds a non-empty value. A non-positive second count
     * skips the fetch.
     */
    public void getEightWeeksData() {
        int lastMonday = (int) (TimeUtil.lastMonday().getTime() / 1000);
        String weekdata = (String) ShareUtil.get(MyApplication.getContext(), "WeekData7", "");
        if (!"".equals(weekdata) && weekdata != null) {
            for (int i = 0; i < 8; i++) {
                ShareUtil.remove(MyApplication.getContext(), "WeekData" + i);
            }
        }
        if (lastMonday > 0) {
            getEightWeekData(lastMonday);
        }
    }

    /**
     * Fetches one week. number is the week index 0..7. Only the callback for number 7 sets getWeek
     * and notifies mhandler, and replies may arrive in any order. Both date strings must have at
     * least ten characters, because only their first ten are sent.
     */
    private void  getWeekData(String lastMonday, String lastSunday, final int number) {
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            customToast.show(R.string.no_internet, 0);
        } else {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("begindate", lastMonday.substring(0, 10))
                    .add("enddate", lastSunday.substring(0, 10)).build();
            Request request = new Request.Builder().url(base_url + ApiConstants.Get_Weekly_Data).header("Authorization", token).post(formBody).build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    if (number == 7) {
                        getWeek = true;
                        mhandler.sendEmptyMessage(35);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read in full once, before the status check. It is kept only when
                    // the code is 200.
                    String string = response.body().string();
                    // Unlike getThirtyData, this check runs on the OkHttp thread.
                    if (response.code() == 403 && !isDestroyed() && !finished) {
                        finished = true;
                        new Thread(new SyncThread()).start();
                    }
                    if (response.code() == 200) {
                        String nowToken = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
                        // Drops the reply if the user signed out or switched token while the
                        // request was in flight.
                        if (!"".equals(nowToken) && nowToken.equals(token)) {
                            if (MyApplication.getUser_2() != null) {
                                // Cached per account under email + "WeekData" + number, for
                                // example "WeekData3" for the week three weeks back.
                                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "WeekData" + number, string);
                            }
                            if (number == 7) {
                                getWeek = true;
                                mhandler.sendEmptyMessage(34);
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Each week i starts 604800 s (7 days) times i before begindat and ends 518400 s (6 days)
     * after its own start. Week 0 is the latest week, and week 7 starts 4233600 s earlier. The old
     * per-account cache entry is removed before each request.
     */
    private void getEightWeekData(int begindat) {
        for (int i = 0; i < 8; i++) {
            if (MyApplication.getUser_2() != null) {
                ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "WeekData" + i);
            }
            int begindate = begindat - (60 * 60 * 24 * 7) * i;
            String lastMonday = TimeUtil.getTime(begindate);
            String lastSunday = TimeUtil.getTime(begindate + (60 * 60 * 24 * 6));
            getWeekData(lastMonday, lastSunday,i);
        }
    }


    /**
     * Both flags turn true once their request finishes, including on network failure. getThirty is
     * not set when there is no connection.
     */
    public boolean getWeek = false;
    public boolean getThirty = false;

    /**
     * Fetches the last `days` days of daily records. It sends 35 when there is no connection, on
     * failure, on a non-200 code (403 included), on a changed token, or on an unsuccessful reply.
     * Otherwise it sends 34.
     */
    public void getThirtyData(final int days) {
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            customToast.show(R.string.no_internet, 0);
            mhandler.sendEmptyMessage(35);
        } else {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder().add("days", days + "").build();
            Request request = new Request.Builder().url(base_url + ApiConstants.Get_Recent_Daily_Data).header("Authorization", token).post(formBody).build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    getThirty = true;
                    mhandler.sendEmptyMessage(35);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String str = response.body().string();
                    // The whole reply is handled on the UI thread, because it shows toasts and
                    // writes to the DAO.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.code() == 403 && !isDestroyed() && !finished) {
                                finished = true;
                                new Thread(new SyncThread()).start();
                            }
                            if (response.code() == 200) {
                                String nowToken = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
                                if (!"".equals(nowToken) && nowToken.equals(token)) {
                                    showLog("getThirtyData" + str);
                                    GetDaySleepData dayData = gson.fromJson(str, GetDaySleepData.class);
                                    if (dayData.isSuccess()) {
                                        getThirty = true;
                                        // The server may send null, an empty string or "none" when
                                        // there is no upload time.
                                        if (dayData.getNewStartTime() != null && !"".equals(dayData.getNewStartTime()) && !"none".equals(dayData.getNewStartTime())) {
                                            long UploadTime = (Long) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_UPLOAD_TIME, 0L);
                                            // The stored time is replaced only when it is unset
                                            // (0) or more than 3 h old. 3 * 60 * 60 * 1000 =
                                            // 10800000 ms.
                                            if (UploadTime == 0 || ((System.currentTimeMillis()) - UploadTime > 3 * 60 * 60 * 1000)) {
                                                long mt = TimeUtil.TimeToUnix(dayData.getNewStartTime());
                                                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_UPLOAD_TIME, mt);
                                            }

                                        } else {
                                            // Storing 1 rather than 0 marks the value as set.
                                            // Being far older than 3 h, it is still replaced by
                                            // the next reply that has a start time.
                                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_UPLOAD_TIME, 1L);
                                        }
                                        if (dayData.getNewEnvironmentTime() != null && !"".equals(dayData.getNewEnvironmentTime()) && !"none".equals(dayData.getNewEnvironmentTime())) {

                                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Homni_UPLOAD_TIME, dayData.getNewEnvironmentTime());
                                        } else {
                                            // A fixed default timestamp, used when the server
                                            // sends no environment time.
                                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Homni_UPLOAD_TIME, "11/11/2017 22:00:00");
                                        }
                                        // Runs before the inserts and even when the result list is
                                        // empty.
                                        dao.deleteSleepSuccessData();
                                        if (dayData.getResult() != null && dayData.getResult().size() > 0) {
                                            // Oldest detection date first. Each date is given the
                                            // fixed time " 23:59:00" so that it parses as a full
                                            // timestamp. Equal dates compare as 0, and
                                            // Collections.sort keeps their order.
                                            Collections.sort(dayData.getResult(), new Comparator<GetDaySleepData.ResultBean>() {
                                                @Override
                                                public int compare(GetDaySleepData.ResultBean summary, GetDaySleepData.ResultBean t1) {
                                                    String sd = summary.getDetectionDate();
                                                    String td = t1.getDetectionDate();
                                                    long st = TimeUtil.timeToUnix(sd + " 23:59:00");
                                                    long tt = TimeUtil.timeToUnix(td + " 23:59:00");
                                                    if (st > tt) {
                                                        return 1;
                                                    } else if (st < tt) {
                                                        return -1;
                                                    } else {
                                                        return 0;
                                                    }
                                                }
                                            });
                                            for (int i = 0; i < dayData.getResult().size(); i++) {
                                                // Records are stored only while a user object
                                                // exists. Without one, the list is skipped silently,
                                                // but 34 is still sent.
                                                if (MyApplication.getUser_2() != null) {
                                                    ContentValues values = new ContentValues();
                                                    values.put("email", MyApplication.getUser_2().getEmail());
                                                    String s = dayData.getResult().get(i).getStartTime();
                                                    values.put("date", dayData.getResult().get(i).getDetectionDate());
                                                    values.put("deviceName", dayData.getResult().get(i).getDeviceName());
                                                    values.put("startTime", s);
                                                    values.put("timeZone", dayData.getResult().get(i).getTimeZone());
                                                    values.put("score", dayData.getResult().get(i).getScore());
                                                    values.put("aWakeDuration", dayData.getResult().get(i).getAWakeDuration());
                                                    values.put("lightSleepDuration", dayData.getResult().get(i).getLightSleepDuration());
                                                    values.put("midSleepDuration", dayData.getResult().get(i).getMidSleepDuration());
                                                    values.put("deepSleepDuration", dayData.getResult().get(i).getDeepSleepDuration());
                                                    values.put("badTime", dayData.getResult().get(i).getBedTime());
                                                    values.put("totalSleepTime", dayData.getResult().get(i).getTotalSleepTime());
                                                    values.put("wakeUpTime", dayData.getResult().get(i).getWakeUpTime());
                                                    // The sleep cycle is stored as its string form.
                                                    values.put("sleepCycle", String.valueOf(dayData.getResult().get(i).getSleepCycle()));
                                                    values.put("bodyMovement", dayData.getResult().get(i).getBodyMovement());
                                                    values.put("heartRate", dayData.getResult().get(i).getHeartRate());
                                                    values.put("respiratoryRate", dayData.getResult().get(i).getRespiratoryRate());
                                                    values.put("SleepStatus", dayData.getResult().get(i).getSleepStatus());
                                                    values.put("SleepStatusValue", dayData.getResult().get(i).getSleepStatusValue());
                                                    values.put("EnvironmentTime", dayData.getResult().get(i).getEnvironmentTime());
                                                    values.put("Temperature", dayData.getResult().get(i).getTemperature());
                                                    values.put("Sound", dayData.getResult().get(i).getSound());
                                                    values.put("Brightness", dayData.getResult().get(i).getBrightness());
                                                    values.put("Humidity", dayData.getResult().get(i).getHumidity());
                                                    values.put("MdHeartHignDecreaseScale", dayData.getResult().get(i).getMdHeartHignDecreaseScale());
                                                    values.put("MdHeartLowDecreaseScale", dayData.getResult().get(i).getMdHeartLowDecreaseScale());
                                                    values.put("MdBreathHignDecreaseScale", dayData.getResult().get(i).getMdBreathHignDecreaseScale());
                                                    values.put("MdBreathLowDecreaseScale", dayData.getResult().get(i).getMdBreathLowDecreaseScale());
                                                    values.put("MdHeartStopDecreaseScale", dayData.getResult().get(i).getMdHeartStopDecreaseScale());
                                                    values.put("MdBreathStopDecreaseScale", dayData.getResult().get(i).getMdBreathStopDecreaseScale());
                                                    values.put("MdSleepTimeDecreaseScaleLong", dayData.getResult().get(i).getMdSleepTimeDecreaseScaleLong());
                                                    values.put("MdSleepTimeDecreaseScaleShort", dayData.getResult().get(i).getMdSleepTimeDecreaseScaleShort());
                                                    values.put("MdLeaveBedDecreaseScale", dayData.getResult().get(i).getMdLeaveBedDecreaseScale());
                                                    values.put("MdWakeCntDecreaseScale", dayData.getResult().get(i).getMdWakeCntDecreaseScale());
                                                    values.put("MdBodyMoveDecreaseScale", dayData.getResult().get(i).getMdBodyMoveDecreaseScale());
                                                    values.put("MdPercDeepDecreaseScale", dayData.getResult().get(i).getMdPercDeepDecreaseScale());
                                                    values.put("MdFallAsleepTimeDecreaseScale", dayData.getResult().get(i).getMdFallAsleepTimeDecreaseScale());
                                                    values.put("MdStartTimeDecreaseScale", dayData.getResult().get(i).getMdStartTimeDecreaseScale());
                                                    values.put("MdPercEffectiveSleepDecreaseScale", dayData.getResult().get(i).getMdPercEffectiveSleepDecreaseScale());

                                                    values.put("BeginSleepLow", dayData.getResult().get(i).getBeginSleepLow());
                                                    values.put("SleepaceEfficientLow", dayData.getResult().get(i).getSleepaceEfficientLow());
                                                    values.put("BodyMoveLow", dayData.getResult().get(i).getBodyMoveLow());

                                                    values.put("MdWakeAllTimes", dayData.getResult().get(i).getMdWakeAllTimes());
                                                    values.put("MdBreathStopCnt", dayData.getResult().get(i).getMdBreathStopCnt());
                                                    values.put("MdHeartRateLowAllTime", dayData.getResult().get(i).getMdHeartRateLowAllTime());
                                                    values.put("MdHeartRateHighAllTime", dayData.getResult().get(i).getMdHeartRateHighAllTime());
                                                    values.put("MdLeaveBedCnt", dayData.getResult().get(i).getMdLeaveBedCnt());
                                                    values.put("MdBreathRateHighAllTime", dayData.getResult().get(i).getMdBreathRateHighAllTime());
                                                    values.put("MdBreathRateLowAllTime", dayData.getResult().get(i).getMdBreathRateLowAllTime());
                                                    values.put("MdHeartStopCnt", dayData.getResult().get(i).getMdHeartStopCnt());
                                                    // Every record written from the server is stored
                                                    // with status 1.
                                                    values.put("status", 1);
                                                    dao.insertSleepData(values);
                                                }
                                                // Together with the send after the loop, a non-empty
                                                // result sends 34 twice. An empty result sends it
                                                // once.
                                                if (i == dayData.getResult().size() - 1) {
                                                    mhandler.sendEmptyMessage(34);
                                                }
                                            }
                                        }

                                        mhandler.sendEmptyMessage(34);
                                    } else {
                                        // Shows the server's own message when it reports failure.
                                        Toast.makeText(MenuActivity.this, dayData.getMessage(), Toast.LENGTH_SHORT).show();
                                        mhandler.sendEmptyMessage(35);
                                    }
                                } else {
                                    mhandler.sendEmptyMessage(35);
                                }
                            } else {
                                mhandler.sendEmptyMessage(35);
                            }
                        }
                    });
                }
            });
        }
    }

   }
