package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.restonsdk.interfs.Method;
import com.renledex.restonsdk.interfs.UpgradeCallback;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.activity.WebAcitivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.bluetooth.HomniOTACallback;
import fr.landato.sleep.customview.CustomToast;
import fr.landato.sleep.customview.PullToRefreshLayout;
import fr.landato.sleep.customview.PullableScrollView;
import fr.landato.sleep.entity.AlarmEntity;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.listener.OnRefreshListener;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.AlarmUtils;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ByteUtils;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DashboardFragment extends BaseFragment {

    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.add_device_img)
    ImageView addDevice;
    @BindView(R.id.add_device_img1)
    ImageView addDeviceImg1;
    @BindView(R.id.sleep_score)
    TextView sleepScore;
    @BindView(R.id.sleep_level)
    TextView sleepLevel;
    @BindView(R.id.progress_value)
    ProgressBar progressValue;
    @BindView(R.id.add_device_img2)
    ImageView addDeviceImg2;
    @BindView(R.id.dashboard_fresh)
    PullToRefreshLayout dashboardFresh;
    @BindView(R.id.dashboard_scrollview)
    PullableScrollView dashboardScrollview;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_title_person)
    ImageView commonTitlePerson;
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.common_title_flag)
    ImageView commonTitleFlag;
    @BindView(R.id.dashboard_alarm_layout)
    RelativeLayout dashboardAlarmLayout;
    @BindView(R.id.get_up_time)
    TextView getUpTime;
    @BindView(R.id.goto_sleep_time)
    TextView gotoSleepTime;
    @BindView(R.id.dashboard_analysy_layout)
    RelativeLayout dashboardAnalysyLayout;
    @BindView(R.id.power_img)
    ImageView powerImg;
    @BindView(R.id.device_list_layout)
    LinearLayout deviceList;
    @BindView(R.id.color_img)
    ImageView colorImg;
    @BindView(R.id.dashboard_light_layout)
    RelativeLayout dashboardLightLayout;
    @BindView(R.id.alarm_time)
    TextView alarmTime;
    @BindView(R.id.alarm_moon)
    TextView alarmMoon;
    @BindView(R.id.next_alarm_text)
    TextView nextAlarmText;
    @BindView(R.id.no_alarm)
    TextView noAlarm;
    @BindView(R.id.mysleep_text)
    TextView mysleepText;
    @BindView(R.id.dashboard_homni_music)
    LinearLayout dashboardHomniMusic;
    @BindView(R.id.title_back_layout)
    RelativeLayout titleBackLayout;
    @BindView(R.id.dashboard_homni_layout)
    LinearLayout dashboardHomniLayout;
    @BindView(R.id.speaker_switch_text)
    TextView speakerSwitch;
    @BindView(R.id.head_view)
    RelativeLayout headView;
    @BindView(R.id.pull_icon)
    ImageView pullIcon;
    @BindView(R.id.refreshing_icon)
    ImageView refreshingIcon;
    @BindView(R.id.state_iv)
    ImageView stateIv;
    @BindView(R.id.state_tv)
    TextView stateTv;
    /**
     * Scratch calendar, replaced with a fresh Calendar.getInstance() each time setAlarmText or
     * upDeviceData needs the current date, so no value carries over between calls.
     */
    private Calendar calendar;
    Unbinder unbinder;
    MenuActivity activity;
    SleepDataDAO dao;
    /**
     * Account id sent to the RestOn and Dot login calls in handler cases 21 and 31. It is parsed
     * from the digits before the first '-' of the saved token (for example "42-xyz" gives 42), and
     * it stays 0 when no token is stored.
     */
    private int userID;

    @Override
    public int getContentViewId() {
        return R.layout.dashboard_fragment;
    }

    /**
     * Millisecond timestamps of the last uploads, both starting at 0. synRunnable fills them, and
     * it sets restonUploadTime to the later of the two, so the six-day checks in onResume treat a
     * recent Homni upload as recent for RestOn and Dot as well.
     */
    private Long restonUploadTime = 0L;
    private Long omniUploadTime = 0L;
    private int DOT_POWER = 1;
    private int RESTON_POWER = 2;
    /**
     * Only DOT_UPGRADE, RESTON_UPGRADE and HOMNI_UPGRADE are read in this class; they select the
     * branch in showUpgradeDialog and upGradeFireware. connectDevice and upDeviceData use their
     * own codes instead: 1 for Homni, 2 for RestOn, 3 for Dot.
     */
    private int DOT_UPGRADE = 3;
    private int RESTON_UPGRADE = 4;
    private int HOMNI_UPGRADE = 5;
    private int SYN_RESTON_DATA = 34;
    private int SYN_DOT_DATA = 50;
    /**
     * Preference key suffixes, always prefixed with the user's email so each account keeps
     * separate values. Sleep_UPLOAD_TIME holds a long in milliseconds. Homni_UPLOAD_TIME holds a
     * date string whose first ten characters are month/day/year split by '/'. Sleep_SYN_TIME
     * receives the end of each requested sync window in milliseconds.
     */
    public static String Sleep_UPLOAD_TIME = "SleepUploadTime";
    public static String Homni_UPLOAD_TIME = "HomniUploadTime";
    public static String Sleep_SYN_TIME = "SleepSynTime";

    /**
     * Index of the Homni alarm slot being read, or -1 when no read is running. Homni controls
     * refuse clicks with a toast while it is not -1. Reads step it from 0 to 6, and delayed tasks
     * in handler cases 14 and 18 set it back to -1.
     */
    private int number = -1;

    /**
     * Argument value last seen under "from". The swipe hint appears only when the new value
     * differs, so a fragment opened with from = 0 never shows it, because the field also starts at
     * 0.
     */
    private int lastFrom = 0;


    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    /**
     * True from initAllMembersView and onResume until onDestroyView. Handler cases 12, 27 and 37
     * offer firmware upgrades only while it is true, so no dialog is raised for a torn-down view.
     */
    private boolean show;
    /**
     * Per-device upgrade-status flags read from "<device>upgradestatus" preferences, defaulting to
     * true when stored. They gate the upgrade prompts, make showUpgradeProgress reconnect that
     * device after a finished upgrade, and, for Homni, stop the alarm-read chain in case 18 while
     * true.
     */
    private boolean homni_UpgradeStutas;
    private boolean reston_UpgradeStutas;
    private boolean dot_UpgradeStutas;

    /**
     * Builds the dashboard in a fixed order. It routes messages here, reads the token and upgrade
     * state, derives the Bind* flags from MyApplication.getDevice, applies the saved light colour,
     * offers pending firmware upgrades, and wires the device icons. It then loads the last sleep
     * record after 500 ms and shows the swipe hint, the alarm text and the country prompt as
     * needed. Most steps read activity fields, so onAttach must already have set activity.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitlePerson.setVisibility(View.VISIBLE);
        commonTitleName.setVisibility(View.GONE);
        commonUpTitle.setVisibility(View.VISIBLE);
        commonUpTitle.setBackgroundResource(R.drawable.app_logo);
        show = true;
        setMeunClick(menuListener);
        dao = new SleepDataDAO(getActivity());
        // Must run before any device call below, so that replies the activity posts land in this
        // fragment's handler. It also starts the background loader thread, which may open the
        // loading dialog built on the next line.
        setHandler();
        // Only builds the loading dialog; it is shown later from the background runnable through
        // startDataDialog.
        showGetDataDialog();
        String token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        if (token != null && !"".equals(token)) {
            // Integer.valueOf throws NumberFormatException if the part before the first '-' is not
            // a number, and a token without '-' is parsed whole.
            userID = Integer.valueOf(token.split("-")[0]);
        }
        activity.BluetoothOpen();
        list = new ArrayList<>();
        if (MyApplication.getUser_2() != null) {
            // The Homni helper needs an account id stored per email under "<email>UserID"; 0 is
            // passed when none was saved.
            int userid = (int) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "UserID", 0);
            activity.homniHelper.setUserId(userid);
        }
        // Each flag is read only for a device connected right now. The others keep their false
        // default until handler cases 12, 27 or 37 read them again.
        if (activity.homniConnectState) {
            homni_UpgradeStutas = (boolean) ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "upgradestatus", true);
        }
        if (activity.restonConnectState) {
            reston_UpgradeStutas = (boolean) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "upgradestatus", true);
        }
        if (activity.dotConnectState) {
            dot_UpgradeStutas = (boolean) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "upgradestatus", true);
        }
        // Paths of downloaded firmware files, stored under "<device>fireware"; an empty string
        // means no file is pending for that device.
        homniFile = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "fireware", "");
        restonFile = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "fireware", "");
        dotFile = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "fireware", "");
        customToast = new CustomToast(activity);
        if (activity.isLigth) {
            powerImg.setImageResource(R.drawable.turn_on);
        }
        if (!"".equals(MyApplication.getUser_2()) && MyApplication.getUser_2() != null) {
            // A device counts as bound only when MyApplication.getDevice reports it. Unbinding
            // Homni hides its alarm, control and music sections and shuts its helper down if
            // connected; unbound RestOn and Dot helpers are simply disconnected.
            if (MyApplication.getDevice(MyApplication.Omni)) {
                activity.BindHomni = true;
            } else {
                dashboardAlarmLayout.setVisibility(View.GONE);
                dashboardHomniLayout.setVisibility(View.GONE);
                dashboardHomniMusic.setVisibility(View.GONE);
                activity.BindHomni = false;
                if (activity.homniConnectState) {
                    activity.homniHelper.shutdown();
                }
            }
            if (MyApplication.getDevice(MyApplication.Reston)) {
                activity.BindReston = true;
            } else {
                activity.restOnHelper.disconnect();
                activity.BindReston = false;
            }
            if (MyApplication.getDevice(MyApplication.Dot)) {
                activity.BindDot = true;
            } else {
                activity.buttonHelper.disconnect();
                activity.BindDot = false;
            }
            // A stored colour of 0 means none was chosen, so white is shown. Otherwise the
            // background GradientDrawable is tinted with the saved red, green and blue, dropping
            // alpha: 0xFF3366CC gives Color.rgb(0x33, 0x66, 0xCC). The rgb field is kept for the
            // light commands in onClick, and the cast requires colorImg's background to be a
            // GradientDrawable.
            if ((int) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "Color", 0) == 0) {
                colorImg.setImageResource(R.color.white);
            } else {
                rgb = (int) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "Color", 0);
                GradientDrawable drawable = (GradientDrawable) colorImg.getBackground();
                drawable.setColor(Color.rgb(Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
                colorImg.setImageDrawable(drawable);
            }
        }


        // A RestOn upgrade is offered only if a firmware path is stored, the device is bound and
        // connected, its upgrade flag is true and the file still exists on disk; the Dot check
        // below uses the same conditions.
        if (!"".equals(restonFile) && activity.BindReston && reston_UpgradeStutas && activity.restonConnectState) {
            File file = new File(restonFile);
            if (file.exists()) {
                showUpgradeDialog(RESTON_UPGRADE);
            }
        }
        if (!"".equals(dotFile) && activity.BindDot && dot_UpgradeStutas && activity.dotConnectState) {
            File file = new File(dotFile);
            if (file.exists()) {
                showUpgradeDialog(DOT_UPGRADE);
            }
        }
        if (!"".equals(homniFile) && activity.BindHomni && homni_UpgradeStutas && activity.homniConnectState) {
            File file = new File(homniFile);
            if (file.exists()) {
            }
        }

        // Homni uses the first icon slot. Tapping it opens screen 9 with argument 1, unless an
        // alarm read is running.
        if (activity.BindHomni) {
            if (activity.homniConnectState) {
                addDeviceImg1.setImageResource(R.drawable.homni_connect);
            } else {
                addDeviceImg1.setImageResource(R.drawable.homni_disconnect);
            }
            addDeviceImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (number == -1) {
                        activity.goFragment(9, 1);
                    } else {
                        Toast.makeText(activity, R.string.Get_alarm_clock, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // RestOn and Dot share the second icon slot. When both are bound, the Dot block runs
        // later, so its image and click target (screen 9, argument 3) replace RestOn's.
        if (activity.BindReston) {
            if (activity.restonConnectState) {
                addDeviceImg2.setImageResource(R.drawable.reston_connect);
            } else {
                addDeviceImg2.setImageResource(R.drawable.reston_disconnect);
            }
            addDeviceImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goFragment(9, 2);
                }
            });
        }

        if (activity.BindDot) {
            if (activity.dotConnectState) {
                addDeviceImg2.setImageResource(R.drawable.dot_connect);
            } else {
                addDeviceImg2.setImageResource(R.drawable.dot_disconnect);
            }
            addDeviceImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goFragment(9, 3);
                }
            });
        }
        commonTitlePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.goFragment(7, 0);
            }
        });
        // With nothing bound, both icons are hidden; otherwise only the slot of a bound device is
        // made visible.
        if (!activity.BindReston && !activity.BindDot && !activity.BindHomni) {

            addDeviceImg1.setVisibility(View.GONE);
            addDeviceImg2.setVisibility(View.GONE);
        } else {
            if (activity.BindHomni) {
                addDeviceImg1.setVisibility(View.VISIBLE);
            }
            if (activity.BindDot || activity.BindReston) {
                addDeviceImg2.setVisibility(View.VISIBLE);
            }
        }

        // The 500 ms delay lets the view finish binding before SQLite is read, and getCount guards
        // getLastData against an empty table. A record with startTime 0 and an empty environment
        // time is treated as empty, so the cached preference strings are shown instead of
        // recomputing them through setData.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dao.getCount() > 0) {
                    data = dao.getLastData();
                    if (data.getStartTime() == 0 && "".equals(data.getEnvironmentTime())) {
                        getUpTime.setText((CharSequence) ShareUtil.get(MyApplication.getContext(), "WakeTime", ""));
                        gotoSleepTime.setText((CharSequence) ShareUtil.get(MyApplication.getContext(), "SleepTime", ""));
                        sleepScore.setText("" + ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "SleepScore", ""));
                        sleepLevel.setText((CharSequence) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "SleepLevel", ""));
                    } else {
                        setData();
                    }
                }
            }
        }, 500);
        // getInt returns 0 when "from" is missing, which equals lastFrom's starting value and so
        // skips the swipe hint.
        int from = getArguments().getInt("from");
        if (from != lastFrom) {
            lastFrom = from;
            showSwipeDialog();
        }
        // The alarm line is refreshed only when a cached alarm JSON exists; otherwise the layout's
        // initial state stays until the back-stack listener or handler case 18 calls setAlarmText.
        String alarmTimes = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", "");
        if (alarmTimes != null && !"".equals(alarmTimes)) {
            setAlarmText();
        }
        // When the user comes back from another screen on the back stack, such as alarm editing,
        // the alarm line is rebuilt from preferences. isVisible skips updates while the dashboard
        // is hidden.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (isVisible()) {
                    setAlarmText();
                }
            }
        });
        dashboardScrollview.setCanDown(true);
        // An account with an empty country gets the blocking country prompt, whose confirm button
        // opens screen 5 with argument 1.
        if (MyApplication.getUser_2() != null && "".equals(MyApplication.getUser_2().getCountry())) {
            showCountryDialog();
        }
    }

    Dialog countryDialog;

    /**
     * Reuses the shared two-button dialog layout with cancel hidden, so confirm is the only way
     * out and the dialog cannot be cancelled. Confirm opens the profile screen before dismissing.
     */
    private void showCountryDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.device_delete_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
        content.setTextSize(15);
        content.setGravity(1);
        cancel.setText(R.string.firmware_upgrade_cancel);
        title.setText(R.string.Update_country_tittle);
        confirm.setText(R.string.Update_country_confirm);
        content.setText(R.string.Update_country_content);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upGradeDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(5, 1);
                countryDialog.dismiss();
            }
        });
        builder.setView(view);
        // The dialog is created on the first call only. Later calls show that first dialog again,
        // and the view inflated in this call is then unused.
        if (countryDialog == null) {
            countryDialog = builder.create();
        }
        countryDialog.show();
        countryDialog.setCancelable(false);
    }

    Dialog imgDialog;

    /**
     * Prepares the blocking loading dialog: Glide plays the animated GIF with source disk caching,
     * and a transparent window leaves only the animation visible. Because it cannot be cancelled,
     * it stays up until handler case 34 or 35 dismisses it, or onStop does.
     */
    private void showGetDataDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.img_dialog, null);
        ImageView img = (ImageView) view.findViewById(R.id.dialog_img);
        Glide.with(this).load(R.drawable.down_loading2).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
        if (imgDialog == null) {
            builder.setView(view);
            imgDialog = builder.create();
        }
        imgDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        imgDialog.setCancelable(false);
    }

    /**
     * Picks the next alarm from the cached weekday list written by handler case 18. Indexes run 0
     * for Sunday to 6 for Saturday. Starting today, it looks for the first slot whose time, placed
     * on that day, is still in the future. If none is found it shows the first slot in list order
     * that has a time at all, and if there is none it shows the no-alarm text. "[]", an empty
     * string and a missing key all count as no alarms.
     */
    private void setAlarmText() {
        String alarmTimes = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", "");
        if (alarmTimes != null && !"".equals(alarmTimes) && !"[]".equals(alarmTimes)) {
            nextAlarmText.setVisibility(View.VISIBLE);
            alarmTime.setVisibility(View.VISIBLE);
            alarmMoon.setVisibility(View.VISIBLE);
            noAlarm.setText("");
            Gson gson = new Gson();
            List<AlarmEntity> alarms = gson.fromJson(alarmTimes, new TypeToken<List<AlarmEntity>>() {
            }.getType());
            if (alarms != null && alarms.size() > 0) {
                calendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 lines the index up with
                // the seven-character repeat mask used when the list was built.
                int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                boolean haveAlarm = false;
                // Walks forward one day at a time. Example: on Tuesday (w = 2) at 08:00 with 07:00
                // set for Tuesday and Wednesday, today's 07:00 is past, so w becomes 3 and day
                // increases by 1. Wednesday's 07:00 lies ahead, so it is shown. The walk stops
                // after Saturday (the list end) without wrapping to Sunday; the fallback below
                // covers that case.
                while (!haveAlarm) {
                    if (alarms.size() > w && alarms.get(w).getTime() != null) {
                        // Builds "Y-M-D HH:mm:00" with unpadded month and day (month 3, day 5
                        // gives "-3-5-"). Slot times are expected as "HH:mm", as case 18 stores
                        // them.
                        Long alarmtime = TimeUtil.timeToUnix(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + day + " " + alarms.get(w).getTime() + ":00");
                        if (alarmtime > System.currentTimeMillis()) {
                            alarmTime.setText(alarms.get(w).getTime());
                            haveAlarm = true;
                        } else {
                            if (w < alarms.size() - 1) {
                                w++;
                                day++;
                            } else {
                                break;
                            }
                        }
                    } else {
                        if (w < alarms.size() - 1) {
                            w++;
                            day++;
                        } else {
                            break;
                        }
                    }
                }
                // Fallback when nothing later this week is found: the earliest slot in list order,
                // starting with Sunday, that has any time.
                if (!haveAlarm) {
                    for (int i = 0; i < alarms.size(); i++) {
                        if (alarms.get(i).getTime() != null) {
                            alarmTime.setText(alarms.get(i).getTime());
                            haveAlarm = true;
                            break;
                        }
                    }
                }

                if (!haveAlarm) {
                    noAlarm.setText(R.string.main_view_no_alarm);
                    nextAlarmText.setVisibility(View.GONE);
                    alarmTime.setVisibility(View.GONE);
                    alarmMoon.setVisibility(View.GONE);
                }
            }
        } else {
            noAlarm.setText(R.string.main_view_no_alarm);
            nextAlarmText.setVisibility(View.GONE);
            alarmTime.setVisibility(View.GONE);
            alarmMoon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every return to the dashboard. It hides the keyboard, may reconnect devices used
     * recently, sets the phone alarm once, installs the pull-to-refresh handler, registers the
     * low-battery receiver for RestOn or Dot, and schedules synRunnable. super.onResume is called
     * last.
     */
    @Override
    public void onResume() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commonTitleName.getWindowToken(), 0);
        show = true;
        if (activity.BindHomni) {
            // 60 * 60 * 24 * 6 * 1000 = 518,400,000 ms, which is six days and still fits in an
            // int. A Homni upload within six days leads to a reconnect unless Homni is already
            // connected or an upgrade is running. omniUploadTime is 0 until synRunnable runs, so
            // the first resume after creation skips this.
            if ((System.currentTimeMillis() - omniUploadTime < 60 * 60 * 24 * 6 * 1000) && !activity.homniConnectState && !activity.upGradeing) {
                connectDevice(1);
            }
        }
        // The "setAlarm" preference flag decides whether the phone alarm still has to be set from
        // the device start time; while it is false, every resume calls setAlarm.
        boolean alarm = (boolean) ShareUtil.get(MyApplication.getContext(), "setAlarm", false);
        if (!alarm) {
            setAlarm();
        }

        dashboardFresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // With no device bound, a pull fetches 30 days and 8 weeks of data through the
                // activity. Otherwise each bound device either syncs, if connected, or reconnects,
                // if not and no upgrade is running.
                if (!activity.BindDot && !activity.BindHomni && !activity.BindReston) {
                    activity.getThirtyData(30);
                    activity.getEightWeeksData();
                } else {
                    if (activity.BluetoothOpen()) {
                        if (activity.BindReston) {
                            if (activity.restonConnectState) {
                                dashboardFresh.setNowThing(R.string.Sync_data_reston);
                                // The RestOn sync starts with a status query instead of
                                // upDeviceData; in this class upDeviceData(2) runs from handler
                                // case 24.
                                activity.restOnHelper.getDeviceStatus(activity.resultCallback);
                                // activity.dothing is a running text log: each entry is a newline,
                                // the current millisecond time and the action name.
                                activity.dothing = activity.dothing + "\n" + System.currentTimeMillis() + "  getDeviceStatus: ";
                            } else {
                                if (!activity.upGradeing) {
                                    dashboardFresh.setNowThing(R.string.Reston_connection);
                                    connectDevice(2);
                                }
                            }
                        }
                        if (activity.BindDot) {
                            if (activity.dotConnectState) {
                                dashboardFresh.setNowThing(R.string.Sync_data_dot);
                                upDeviceData(3);
                            } else {
                                if (!activity.upGradeing) {
                                    dashboardFresh.setNowThing(R.string.Dot_connection);
                                    connectDevice(3);
                                }
                            }
                        }
                        if (activity.BindHomni) {
                            if (activity.homniConnectState) {
                                dashboardFresh.setNowThing(R.string.Sync_data_homni);
                                addDeviceImg1.setImageResource(R.drawable.homni_connect);
                                upDeviceData(1);
                            } else {
                                if (!activity.upGradeing) {
                                    dashboardFresh.setNowThing(R.string.Homni_connection);
                                    connectDevice(1);
                                }
                            }

                        }
                    } else {
                        if (activity.BindHomni) {
                            dashboardFresh.setNowThing(R.string.Homni_connection);
                        }
                        if (activity.BindReston) {
                            dashboardFresh.setNowThing(R.string.Reston_connection);
                        }
                        if (activity.BindDot) {
                            dashboardFresh.setNowThing(R.string.Dot_connection);
                        }
                        dashboardFresh.refreshFinish(2);
                    }
                }
                // Watchdog: if the refresh is still running after 20 s, message 35 ends it with
                // state 1 and reloads the last record, so the header cannot stay stuck.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dashboardFresh != null && dashboardFresh.getState()) {
                            handler.sendEmptyMessage(35);
                        }
                    }
                }, 20000);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });

        // One mReceiverTag covers both RestOn and Dot, so the low-battery receiver is registered
        // at most once even when both are bound; onStop and the low-battery confirm button clear
        // it.
        if (activity.BindReston) {
            if (!mReceiverTag) {
                mReceiverTag = true;
                IntentFilter filter = new IntentFilter("com.renledex.restonsdk.Device_LowPower");
                activity.registerReceiver(lowPowerReceiver, filter);
            }
            if (activity.restonConnectState) {
                addDeviceImg2.setImageResource(R.drawable.reston_connect);
            } else {
                // A disconnected RestOn also resets the light state and the power icon to off.
                light = (byte) 0;
                powerImg.setImageResource(R.drawable.turn_off);
                activity.isLigth = false;
                addDeviceImg2.setImageResource(R.drawable.reston_disconnect);
            }
            if ((System.currentTimeMillis() - restonUploadTime < 60 * 60 * 24 * 6 * 1000) && !activity.restonConnectState) {
                connectDevice(2);
            }
        }
        if (activity.BindDot) {
            if (!mReceiverTag) {
                mReceiverTag = true;
                IntentFilter filter = new IntentFilter("com.renledex.restonsdk.Device_LowPower");
                activity.registerReceiver(lowPowerReceiver, filter);
            }
            if (activity.dotConnectState) {
                addDeviceImg2.setImageResource(R.drawable.dot_connect);
            } else {
                addDeviceImg2.setImageResource(R.drawable.dot_disconnect);
            }
            // Dot also uses restonUploadTime, which synRunnable sets to the later of the sleep and
            // Homni upload times.
            if ((System.currentTimeMillis() - restonUploadTime < 60 * 60 * 24 * 6 * 1000) && !activity.dotConnectState) {
                connectDevice(3);
            }

        }
        // Once a sync dialog has been built, synDataDialog never returns to null, so this 15 s
        // check is scheduled only until the first sync prompt. onStop removes a pending post.
        if (synDataDialog == null) {
            handler.postDelayed(synRunnable, 15 * 1000);
        }
        super.onResume();
    }

    Dialog swipeDialog;

    /**
     * Closes the loading dialog first so it cannot cover the hint. Confirm sets swipeDialog back
     * to null, so the next call inflates and builds a fresh dialog.
     */
    private void showSwipeDialog() {
        if (imgDialog != null && imgDialog.isShowing()) {
            imgDialog.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.swipe_dialog, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        TextView content = (TextView) view.findViewById(R.id.notice_text);
        TextView confirm = (TextView) view.findViewById(R.id.notic_btn);
        ImageView img = (ImageView) view.findViewById(R.id.notice_img);
        content.setText(R.string.Popup_info_swipe);
        img.setImageResource(R.drawable.swipe_down);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeDialog.dismiss();
                swipeDialog = null;
            }
        });
        builder.setView(view);
        if (swipeDialog == null) {
            swipeDialog = builder.create();
        }
        swipeDialog.show();
        swipeDialog.setCancelable(false);
    }

    /**
     * Chooses which device's saved start time sets the phone alarm: Homni if bound; otherwise
     * RestOn if bound, else Dot, because the RestOn read runs last. Only strings shorter than 6
     * characters, such as "07:30", are passed to AlarmUtils.
     */
    private void setAlarm() {
        String time = null;
        if (activity.BindHomni) {
            time = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime", "");
        } else {
            if (activity.BindDot) {
                time = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "startTime", "");
            }
            if (activity.BindReston) {
                time = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston + "startTime", "");
            }
        }
        if (time != null && !"".equals(time) && time.length() < 6) {
            AlarmUtils.setAlarmTime(getActivity(), time);
        }
    }

    /**
     * Starts a scan for one device code (1 Homni, 2 RestOn, 3 Dot) only if that device is bound
     * and not connected; any other code does nothing.
     */
    private void connectDevice(int device) {
        if (activity.BindDot && !activity.dotConnectState && device == 3) {
            activity.ScanDevice(device);
        }
        if (activity.BindReston && !activity.restonConnectState && device == 2) {
            activity.ScanDevice(device);
        }
        if (activity.BindHomni && !activity.homniConnectState && device == 1) {
            activity.ScanDevice(device);
        }

    }

    /**
     * Requests stored sleep data for one device code. RestOn and Dot take a window in Unix
     * seconds, from the last upload (no earlier than 7 days ago) up to now. Homni takes two
     * yyyyMMdd date strings. The activity's busy flag is set to 2 before each request, and the
     * window end, in milliseconds, is saved as Sleep_SYN_TIME.
     */
    private void upDeviceData(int device) {
        // a sync flag of 2 means a data sync is already running
        if (activity.homniSynDataing != 2) {
            if (activity.SynDataing != 2) {
                // Dot syncs only when neither the Homni nor the general sync is running.
                if (device == 3 && activity.BindDot) {//dot
                    restonUploadTime = (Long) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Sleep_UPLOAD_TIME, 0L);
                    calendar = Calendar.getInstance();
                    int endTime = (int) (calendar.getTimeInMillis() / 1000);
                    int startTime = 0;
                    if (restonUploadTime > 0) {
                        startTime = (int) (restonUploadTime / 1000);
                    }
                    // 7 * 24 * 60 * 60 = 604,800 s. Example: a last upload 10 days ago, or none at
                    // all (start 0), gives a window starting 7 days ago; an upload 2 days ago
                    // gives a window starting 2 days ago.
                    if (System.currentTimeMillis() / 1000 - startTime > 7 * 24 * 60 * 60) {
                        startTime = (int) (System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60);
                    }
                    activity.SynDataing = 2;
                    activity.buttonHelper.querySleepData(startTime, endTime, activity.buttonCallBack);
                    ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Sleep_SYN_TIME, (long) endTime * 1000);

                }
            }
        }
        // Same window rule as Dot, but sent as a history-summary query to the RestOn helper and
        // appended to the activity's text log.
        if (device == 2 && activity.BindReston) {
            if (activity.homniSynDataing != 2) {
                if (activity.SynDataing != 2) {
                    restonUploadTime = (Long) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Sleep_UPLOAD_TIME, 0L);
                    calendar = Calendar.getInstance();
                    int endTime = (int) (calendar.getTimeInMillis() / 1000);
                    int startTime = 0;
                    if (restonUploadTime > 0) {
                        startTime = (int) (restonUploadTime / 1000);
                    }
                    if (System.currentTimeMillis() / 1000 - startTime > 7 * 24 * 60 * 60) {
                        startTime = (int) (System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60);
                    }
                    activity.SynDataing = 2;
                    activity.restOnHelper.queryHistorySummary(startTime, endTime, activity.resultCallback);
                    activity.dothing = activity.dothing + "\n" + System.currentTimeMillis() + "  GET_DEVICE_STATUS: " + startTime + "---" + endTime;
                    ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Sleep_SYN_TIME, (long) endTime * 1000);

                }
            }
        }
        // Homni dates are zero-padded to yyyyMMdd: month index 2 (March) becomes "03", and day 5
        // becomes "05".
        if (device == 1) {
            if (activity.SynDataing != 2) {
                if (activity.homniSynDataing != 2) {
                    String upTime = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Homni_UPLOAD_TIME, "");
                    calendar = Calendar.getInstance();//获取日历
                    int endTime = (int) (calendar.getTimeInMillis() / 1000);// 现在的时间戳
                    String year = calendar.get(Calendar.YEAR) + "";
                    String month;
                    String day;
                    if (calendar.get(Calendar.MONTH) + 1 < 10) {
                        month = "0" + (calendar.get(Calendar.MONTH) + 1) + "";
                    } else {
                        month = (calendar.get(Calendar.MONTH) + 1) + "";
                    }
                    if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                        day = "0" + (calendar.get(Calendar.DAY_OF_MONTH)) + "";
                    } else {
                        day = (calendar.get(Calendar.DAY_OF_MONTH)) + "";
                    }
                    activity.homniSynDataing = 2;
                    // If Homni_UPLOAD_TIME is set and less than 604,800,000 ms (7 days) old, the
                    // start date comes from its first ten characters. For a value whose first ten
                    // characters are "03/01/YYYY", splitting on '/' and reordering gives
                    // "YYYY0301".
                    if (!"".equals(upTime)) {
                        long laterTime = System.currentTimeMillis() - TimeUtil.TimeToUnix(upTime);
                        if (laterTime < 7 * 24 * 60 * 60 * 1000) {
                            String[] ut = upTime.substring(0, 10).split("/");
                            activity.homniHelper.getSleepData(ut[2] + ut[0] + ut[1], year + month + day, activity.homniResultCallback);
                        } else {
                            // Calendar.add rolls across month and year ends, so 7 days before the
                            // 3rd of a month lands in the previous month with the right year.
                            calendar.add(Calendar.DATE, -7);
                            String mon;
                            String da;
                            if (calendar.get(Calendar.MONTH) + 1 < 10) {
                                mon = "0" + (calendar.get(Calendar.MONTH) + 1);
                            } else {
                                mon = (calendar.get(Calendar.MONTH) + 1) + "";
                            }
                            if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                                da = "0" + calendar.get(Calendar.DAY_OF_MONTH);
                            } else {
                                da = "" + calendar.get(Calendar.DAY_OF_MONTH);
                            }
                            activity.homniSynDataing = 2;
                            activity.homniHelper.getSleepData(calendar.get(Calendar.YEAR) + mon + da, year + month + day, activity.homniResultCallback);
                        }
                    } else {
                        calendar.add(Calendar.DATE, -7);
                        String mon;
                        String da;
                        if (calendar.get(Calendar.MONTH) + 1 < 10) {
                            mon = "0" + (calendar.get(Calendar.MONTH) + 1);
                        } else {
                            mon = (calendar.get(Calendar.MONTH) + 1) + "";
                        }
                        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                            da = "0" + calendar.get(Calendar.DAY_OF_MONTH);
                        } else {
                            da = "" + calendar.get(Calendar.DAY_OF_MONTH);
                        }
                        activity.homniSynDataing = 2;
                        activity.homniHelper.getSleepData(calendar.get(Calendar.YEAR) + mon + da, year + month + day, activity.homniResultCallback);
                    }
                    ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Sleep_SYN_TIME, (long) endTime * 1000);

                }
            }
        }
    }

    /**
     * Light command value: 1 for on, 0 for off. It is sent by setLight and reset to 0 whenever
     * Homni disconnects or finishes an upgrade.
     */
    private byte light;
    private boolean speaker;

    /**
     * Butter Knife routes the listed view ids here. Every Homni control acts only while Homni is
     * connected and no alarm read is running (number == -1); otherwise it shows the
     * Get_alarm_clock toast or does nothing.
     */
    @OnClick({R.id.add_device_img, R.id.dashboard_analysy_layout, R.id.dashboard_alarm_layout, R.id.power_img, R.id.dashboard_light_layout, R.id.dashboard_homni_music, 2131230825})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_device_img:
                activity.goFragment(1, 0);
                break;
            case R.id.dashboard_analysy_layout:
                activity.goFragment(77, 0);
                break;
            case R.id.dashboard_alarm_layout:
                if (activity.homniConnectState) {
                    if (number == -1) {
                        activity.HideFragment(this);
                        activity.goFragment(110, 1);
                    } else {
                        Toast.makeText(activity, R.string.Get_alarm_clock, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.power_img:
                // Toggles the light from the current activity.isLigth value. The icon changes at
                // once, and isLigth is flipped only after both commands are queued.
                if (activity.homniConnectState) {
                    if (number == -1) {
                        if (!activity.isLigth) {
                            light = (byte) 1;
                            powerImg.setImageResource(R.drawable.turn_on);
                        } else {
                            light = (byte) 0;
                            powerImg.setImageResource(R.drawable.turn_off);
                        }
                        // The static mWriteFinish flag allows one Homni write at a time. It is
                        // cleared right before the write, and if a write is still pending the
                        // command is skipped, not queued.
                        if (HomniHelper.mWriteFinish) {
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            activity.homniHelper.setLight(light, activity.homniResultCallback);
                        }
                        // On switch-on with a saved colour, the colour follows 300 ms after the
                        // light command. Each channel is turned into a hex string (red 200 gives
                        // "c8"), the first byte that ByteUtils parses from it is used, and 0 is
                        // used when parsing yields nothing.
                        if (!activity.isLigth) {
                            if (rgb != 0) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        byte[] colorByte = new byte[3];
                                        if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.red(rgb))).length > 0) {
                                            colorByte[0] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.red(rgb)))[0];
                                        } else {
                                            colorByte[0] = 0;
                                        }
                                        if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.green(rgb))).length > 0) {
                                            colorByte[1] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.green(rgb)))[0];
                                        } else {
                                            colorByte[1] = 0;
                                        }
                                        if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.blue(rgb))).length > 0) {
                                            colorByte[2] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.blue(rgb)))[0];
                                        } else {
                                            colorByte[2] = 0;
                                        }
                                        if (HomniHelper.mWriteFinish) {
                                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                            activity.homniHelper.setColor(colorByte, activity.homniResultCallback);
                                        }
                                    }
                                }, 300);
                            }
                        }
                        activity.isLigth = !activity.isLigth;
                    } else {
                        Toast.makeText(activity, R.string.Get_alarm_clock, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // The light panel always switches the light on, resends the saved colour the same way,
            // and then opens screen 78.
            case R.id.dashboard_light_layout:
                if (activity.homniConnectState) {
                    if (number == -1) {
                        light = (byte) 1;
                        if (HomniHelper.mWriteFinish) {
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            activity.homniHelper.setLight(light, activity.homniResultCallback);
                        }
                        powerImg.setImageResource(R.drawable.turn_on);
                        activity.isLigth = true;
                        if (rgb != 0) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    byte[] colorByte = new byte[3];
                                    if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.red(rgb))).length > 0) {
                                        colorByte[0] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.red(rgb)))[0];
                                    } else {
                                        colorByte[0] = 0;
                                    }
                                    if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.green(rgb))).length > 0) {
                                        colorByte[1] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.green(rgb)))[0];
                                    } else {
                                        colorByte[1] = 0;
                                    }
                                    if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.blue(rgb))).length > 0) {
                                        colorByte[2] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.blue(rgb)))[0];
                                    } else {
                                        colorByte[2] = 0;
                                    }
                                    if (HomniHelper.mWriteFinish) {
                                        HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                        activity.homniHelper.setColor(colorByte, activity.homniResultCallback);
                                    }
                                }
                            }, 300);
                        }
                        activity.goFragment(78, 0);
                    } else {
                        Toast.makeText(activity, R.string.Get_alarm_clock, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Switches Homni to phone-music mode with value 1, hides the speaker hint and asks the
            // user to pair in the system Bluetooth settings. FLAG_ACTIVITY_NEW_TASK is set on that
            // settings intent.
            case R.id.dashboard_homni_music:
                if (activity.homniConnectState) {
                    if (number == -1) {
                        activity.homniHelper.setPhoneMusic((byte) 1, activity.homniResultCallback);
                        speakerSwitch.setVisibility(View.GONE);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.popup_bluetoothspeaker_content);
                        builder.setPositiveButton(R.string.popup_bluetoothspeaker_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                arg0.dismiss();
                                gpsDialog = null;
                            }
                        });
                        gpsDialog = builder.create();
                        gpsDialog.show();
                    } else {
                        Toast.makeText(activity, R.string.Get_alarm_clock, Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            default:
                break;
        }

    }


    /**
     * Created once by showSynDataDialog and never set back to null. Its being non-null tells
     * handler cases 14, 22 and 32 to sync right after a device connects, and tells onResume to
     * stop scheduling synRunnable.
     */
    AlertDialog synDataDialog;

    /**
     * From API 23 the Context overload sets activity. The host must be a MenuActivity, or the cast
     * throws ClassCastException.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        // Before API 23 only this overload is called, so it sets the field there; from 23 on, the
        // Context overload already does.
        if (Build.VERSION.SDK_INT < 23) {
            this.activity = (MenuActivity) getActivity();
        }
        super.onAttach(activity);
    }

    /**
     * Set by handler case 18 from the enable field of alarm slot 00. When false, the cached alarm
     * list is replaced with an empty string, and the dashboard then shows no alarm.
     */
    private boolean showAlarm = true;

    /**
     * data is the last SleepData shown. dataPosition and dataSize drive the sync progress bar in
     * handler cases 110, 112 and 208.
     */
    SleepData data;
    int dataPosition;
    float dataSize;
    Dialog gpsDialog;

    /**
     * Fills the score, level, bedtime and wake time from data and caches them per email for the
     * placeholder path in initAllMembersView. Nothing happens without a user or while the fragment
     * is hidden.
     */
    private void setData() {
        if (MyApplication.getUser_2() != null && isVisible()) {
            if (data.getSleepCycle() != null && !"".equals(data.getSleepCycle())) {
                sleepScore.setText(data.getScore() + "");
                // Score bands: 1–59 bad, 60–79 medium, 80–89 good, 90–100 superb. A score of 85
                // shows the good text in good_color. 0 or anything above 100 leaves the previous
                // level text as it was.
                if (0 < data.getScore() && data.getScore() < 60) {
                    sleepLevel.setText(R.string.sleep_dashboard_week_bad);
                    sleepLevel.setTextColor(ContextCompat.getColor(activity, R.color.bad_color));
                }
                if (60 <= data.getScore() && data.getScore() < 80) {
                    sleepLevel.setText(R.string.sleep_dashboard_week_medium);
                    sleepLevel.setTextColor(ContextCompat.getColor(activity, R.color.medium_color));
                }
                if (80 <= data.getScore() && data.getScore() < 90) {
                    sleepLevel.setText(R.string.sleep_dashboard_week_good);
                    sleepLevel.setTextColor(ContextCompat.getColor(activity, R.color.good_color));
                }
                if (90 <= data.getScore() && data.getScore() <= 100) {
                    sleepLevel.setText(R.string.sleep_dashboard_week_superb);
                    sleepLevel.setTextColor(ContextCompat.getColor(activity, R.color.super_color));
                }
            }
            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "SleepScore", data.getScore() + "");
            if (sleepLevel.getText().toString() != null) {
                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "SleepLevel", sleepLevel.getText().toString());
            }
            if (data.getSleepStatus() != null && !"".equals(data.getSleepStatus())) {
                // sleepStatus is a comma-separated code per entry, each worth 60 s from startTime.
                // A "1" gives bedtime at the end of that minute; a "2" or "6" gives the wake time
                // at its start. Later matches overwrite earlier ones, so the last of each wins.
                // Example: "0,0,1,…" gives bedtime at startTime + 180 s.
                String[] sleep_Event = data.getSleepStatus().split(",");
                for (int i = 0; i < sleep_Event.length; i++) {
                    if ("1".equals(sleep_Event[i])) {
                        String bedTime = TimeUtil.getTime(data.getStartTime() + (i + 1) * 60);
                        // substring(11, length - 3) drops the first 11 and the last 3 characters;
                        // for a "yyyy-MM-dd HH:mm:ss" string from TimeUtil.getTime that leaves
                        // "HH:mm".
                        gotoSleepTime.setText(bedTime.substring(11, bedTime.length() - 3));
                        ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "SleepTime", bedTime.substring(11, bedTime.length() - 3));

                    }
                    if ("2".equals(sleep_Event[i]) || "6".equals(sleep_Event[i])) {
                        String wakeTime = TimeUtil.getTime(data.getStartTime() + i * 60);
                        getUpTime.setText(wakeTime.substring(11, wakeTime.length() - 3));
                        ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "WakeTime", wakeTime.substring(11, wakeTime.length() - 3));
                    }
                }
            }

        }
    }

    /**
     * Called from the background loader thread, so the dialog is shown through the handler on the
     * main thread. Message 35 after 40 s closes it and reloads data if no completion message has
     * done so first.
     */
    private void startDataDialog() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (imgDialog != null && !imgDialog.isShowing() && isVisible()) {
                    imgDialog.show();
                    handler.sendEmptyMessageDelayed(35, 40000);
                }
            }
        });

    }

    /**
     * Swaps the activity's message target to this fragment's handler and starts the loader thread,
     * both only when the handler actually changes. A repeated setup with the same handler starts
     * no second thread.
     */
    private void setHandler() {
        if (activity.getHandler() != handler) {
            activity.setHandler(handler);
            new Thread(runnable).start();
        }
    }

    /**
     * Receives the activity's device and sync events as numbered messages. In summary: 11–14 and
     * 102 are Homni, with 18 for its alarm slots; 21–27 are RestOn; 31–37 are Dot; 34, 35 and 111
     * end a refresh; 38 and 113 set status text; 110, 112, 208 and 308 drive the progress bar.
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            switch (what) {
                // Homni connected: the refresh ends with success state 0, and the light state is
                // requested after 1050 ms.
                case 11:
                    addDeviceImg1.setImageResource(R.drawable.homni_connect);
                    dashboardFresh.refreshFinish(0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.homniHelper.getLightInfo(activity.homniResultCallback);
                        }
                    }, 1050);
                    break;

                // Homni disconnected: the light state resets to off. The views are null-checked
                // because this can arrive after the view is gone.
                case 13:
                    activity.hideProgress();
                    if (addDeviceImg1 != null) {
                        addDeviceImg1.setImageResource(R.drawable.homni_disconnect);
                    }
                    light = 0;
                    if (powerImg != null) {
                        powerImg.setImageResource(R.drawable.turn_off);
                    }
                    activity.isLigth = false;
                    if (dashboardFresh != null && isVisible()) {
                        dashboardFresh.refreshFinish(2);
                    }
                    break;

                // Homni ready: its firmware version is requested after 200 ms. If a sync prompt
                // has existed, data is synced now. Otherwise the seven alarm slots are read,
                // starting at slot 0 after 600 ms, and number is forced back to -1 after 10 s if
                // the chain stalls.
                case 14:
                    if (activity.isLigth) {
                        powerImg.setImageResource(R.drawable.turn_on);
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.homniHelper.getDeviceVersion(activity.homniResultCallback);

                        }
                    }, 200);

                    if (synDataDialog != null) {
                        upDeviceData(1);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                number = 0;
                                list.clear();
                                if (HomniHelper.mWriteFinish) {
                                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                    activity.homniHelper.getAlarm(number, activity.homniResultCallback);
                                }
                            }
                        }, 600);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                number = -1;
                            }
                        }, 10000);
                    }

                    break;

                // Homni version reply, with the device's current version in msg.obj. An upgrade is
                // offered when a firmware file exists and the stored newVersion is non-empty and
                // different. A progress dialog for the Homni upgrade is closed first; one for
                // another device's upgrade aborts the prompt.
                case 12:
                    homniFile = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "fireware", "");
                    if (!"".equals(homniFile)) {
                        if (activity.BindHomni && show) {
                            File file = new File(homniFile);
                            if (file.exists()) {
                                if (file.length() > 0) {
                                    homni_UpgradeStutas = (boolean) ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "upgradestatus", true);
                                }
                            }
                            String v = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "newVersion", "");
                            if (file.exists() && v != null && !"".equals(v) && !v.equals(msg.obj)) {
                                if (homni_UpgradeStutas) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        if (upgradeText != null && getString(R.string.Firmware_upgrade_progress_tittle_HOMNI).equals(upgradeText)) {
                                            progressDialog.dismiss();
                                            progressDialog = null;
                                        } else {
                                            break;
                                        }
                                    }
                                    if (file.exists() && v != null && !"".equals(v)) {
                                        showHomniUpgradeDialog();
                                    }
                                }
                            }
                        }
                    }

                    break;

                // Sync finished: the refresh ends with success. The loading dialog closes only
                // once both cloud fetches (30 days and 8 weeks) are done, and the dashboard
                // reloads the newest record.
                case 34:
                    if (dashboardFresh != null && isVisible()) {
                        dashboardFresh.refreshFinish(0);
                    }
                    if (imgDialog != null && imgDialog.isShowing() && !activity.isDestroyed()) {
                        if (activity.getThirty && activity.getWeek) {
                            imgDialog.dismiss();
                        }
                    }
                    data = dao.getLastData();
                    setData();
                    break;
                // One alarm slot arrives as a comma-separated string with spaces removed: field 0
                // is the slot number, field 2 a date-time whose characters 10–15 are HH:mm, field
                // 3 a seven-character repeat mask, and field 4 the enable flag. When slot "00" has
                // enable "00", the alarm display is turned off.
                case 18:
                    String mdata = (String) msg.obj;
                    if (mdata != null && !"".equals(mdata)) {
                        String[] datas = mdata.replace(" ", "").split(",");
                        AlarmEntity entity = new AlarmEntity();
                        entity.setNumber(Integer.valueOf(datas[0]));
                        if (datas[2] != null && !"".equals(datas[2])) {
                            entity.setTime(datas[2].substring(10, 15));
                        } else {
                            entity.setTime("");
                        }
                        entity.setRepeat(datas[3]);
                        entity.setEnable(Integer.valueOf(datas[4]));
                        list.add(entity);
                        if ("00".equals(datas[0].trim())) {
                            if (datas[4] != null && "00".equals(datas[4].trim())) {
                                showAlarm = false;
                            } else {
                                showAlarm = true;
                            }
                        }
                    }

                    // Reads slots 0 to 6 one at a time, each 100 ms after the last reply. While a
                    // Homni upgrade is flagged, or a write is pending, the next request is skipped
                    // and the chain stops until the 10 s reset in case 14.
                    if (number < 6) {
                        number = number + 1;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (HomniHelper.mWriteFinish && !homni_UpgradeStutas) {
                                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                    activity.homniHelper.getAlarm(number, activity.homniResultCallback);
                                }
                            }
                        }, 100);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                number = -1;
                            }
                        }, 2000);
                        activity.hideProgress();
                        if (showAlarm) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<AlarmEntity>>() {
                            }.getType();
                            // Turns the slots into one entry per weekday, Sunday first; for each
                            // day the first alarm in read order whose mask has '1' there wins.
                            // Example: A at 07:00 with "0111110", then B at 09:00 with "1000001",
                            // gives [B, A, A, A, A, A, B]. Days with no alarm get an empty entity
                            // with a null time.
                            List<AlarmEntity> lists = new ArrayList<>();
                            for (AlarmEntity alarm : list) {
                                for (int i = 0; i < 7; i++) {
                                    if ("1".equals(alarm.getRepeat().substring(i, i + 1))) {
                                        if (lists.size() > i) {
                                            if (lists.get(i).getTime() == null) {
                                                lists.set(i, alarm);
                                            }
                                        } else {
                                            lists.add(i, alarm);
                                        }
                                    } else {
                                        if (lists.size() <= i) {
                                            lists.add(i, new AlarmEntity());
                                        }
                                    }
                                }
                            }
                            String alarms = gson.toJson(lists, type);
                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", alarms);
                        } else {
                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", "");
                        }
                        setAlarmText();

                    }

                    break;

                // RestOn link up: show it as connected and log in with the account id.
                case 21:
                    addDeviceImg2.setImageResource(R.drawable.reston_connect);
                    activity.restOnHelper.loginDevice(activity.restonDevice, userID, activity.resultCallback);
                    break;
                // After the RestOn step that posts 22, its firmware version is requested. If a
                // sync prompt has existed, the device status follows 200 ms later, which in this
                // class leads to the sync in case 24.
                case 22:
                    activity.restOnHelper.getDeviceVersion(activity.resultCallback);
                    if (synDataDialog != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.restOnHelper.getDeviceStatus(activity.resultCallback);
                            }
                        }, 200);
                    }
                    break;
                // RestOn lost. If an upgrade was flagged and its choice dialog exists but is
                // hidden, the device is rescanned and the upgrade flag cleared. An open refresh
                // ends with state 2.
                case 23:
                    if (addDeviceImg2 != null) {
                        addDeviceImg2.setImageResource(R.drawable.reston_disconnect);
                    }
                    if (activity.upGradeing) {
                        if (upGradeDialog != null && !upGradeDialog.isShowing()) {
                            connectDevice(2);
                            activity.upGradeing = false;
                        }
                    }
                    if (dashboardFresh != null && isVisible()) {
                        dashboardFresh.refreshFinish(2);
                    }
                    break;
                case 24:
                    upDeviceData(2);
                    break;
                case 26:
                    activity.restOnHelper.getDeviceStatus(activity.resultCallback);
                    break;
                // RestOn version reply: the upgrade rules of case 12 apply, but this case reads
                // RestOn's file, flag and progress title.
                case 27:
                    reston_UpgradeStutas = (boolean) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "upgradestatus", true);
                    if (!"".equals(restonFile) && activity.BindReston && show && reston_UpgradeStutas) {
                        File file = new File(restonFile);
                        String v = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "newVersion", "");
                        if (file.exists() && v != null && !"".equals(v) && !v.equals(msg.obj)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (upgradeText != null && getString(R.string.Firmware_upgrade_progress_tittle_RestOn).equals(upgradeText)) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                } else {
                                    break;
                                }
                            }
                            showUpgradeDialog(RESTON_UPGRADE);
                        }
                    }
                    break;
                // Dot link up: show it as connected and log in with the account id.
                case 31:
                    addDeviceImg2.setImageResource(R.drawable.dot_connect);
                    activity.buttonHelper.loginDevice(userID, activity.buttonCallBack);
                    break;
                // After the Dot step that posts 32, its version is requested, and it syncs at once
                // if a sync prompt has existed.
                case 32:
                    activity.buttonHelper.getDeviceVersion(activity.buttonCallBack);
                    if (synDataDialog != null) {
                        upDeviceData(3);
                    }
                    break;
                // Dot lost: the same reconnect-after-upgrade and refresh-end logic as RestOn in
                // case 23.
                case 33:
                    if (addDeviceImg2 != null) {
                        addDeviceImg2.setImageResource(R.drawable.dot_disconnect);
                    }
                    if (activity.upGradeing) {
                        if (upGradeDialog != null && !upGradeDialog.isShowing()) {
                            connectDevice(3);
                            activity.upGradeing = false;
                        }
                    }
                    if (dashboardFresh != null && isVisible()) {
                        dashboardFresh.refreshFinish(2);
                    }
                    break;
                // Timeout or failure: ends the refresh with state 1, closes the loading dialog and
                // still shows the newest stored record.
                case 35:
                    if (dashboardFresh != null && isVisible()) {
                        dashboardFresh.refreshFinish(1);
                    }
                    if (imgDialog != null && imgDialog.isShowing() && isVisible()) {
                        imgDialog.dismiss();
                    }
                    data = dao.getLastData();
                    setData();
                    break;
                case 36:
                    upDeviceData(3);
                    break;
                // Dot version reply: the upgrade rules of case 12 apply, but this case reads Dot's
                // file, flag and progress title.
                case 37:
                    dot_UpgradeStutas = (boolean) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "upgradestatus", true);
                    if (!"".equals(dotFile) && activity.BindDot && show && dot_UpgradeStutas) {
                        File file = new File(dotFile);
                        String v = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "newVersion", "");
                        if (file.exists() && v != null && !"".equals(v) && !v.equals(msg.obj)) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (upgradeText != null && getString(R.string.Firmware_upgrade_progress_tittle_DOT).equals(upgradeText)) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                } else {
                                    break;
                                }
                            }
                            showUpgradeDialog(DOT_UPGRADE);
                        }
                    }
                    break;
                // Status line text from msg.obj, shown together with the state icon.
                case 38:
                    Log.w("handleMessage: ", msg.obj.toString());
                    stateTv.setText((CharSequence) msg.obj);
                    stateIv.setVisibility(View.VISIBLE);
                    break;


                case 102:
                    upDeviceData(1);
                    break;
                // One more record has been processed. The progress is position / size * 100, so
                // the 30th of 120 records shows 25.
                case 110:
                    dataPosition++;
                    if (dashboardFresh != null && isVisible()) {
                        progressValue.setProgress((int) (((float) dataPosition) / dataSize * 100));
                    }
                    break;
                case 111:
                    if (dashboardFresh != null && isVisible()) {
                        dashboardFresh.refreshFinish(1);
                    }
                    break;
                // A Homni transfer starts, with its record count in msg.obj. A count above 0
                // resets and shows the bar; 0 shows the Homni sync failure text instead.
                case 112:
                    dataPosition = 0;
                    if (dashboardFresh != null && isVisible()) {
                        dataSize = (float) (Integer) msg.obj;
                        if (dataSize > 0) {
                            progressValue.setProgress(0);
                            dashboardFresh.showProgress();
                        } else {
                            stateTv.setText(R.string.Sync_data_homni_fail);
                        }
                    }
                    break;
                case 113:
                    if (dashboardFresh != null && isVisible()) {
                        String s = (String) msg.obj;
                        stateTv.setText(s);
                    }
                    break;
                // Same as case 112 for a non-Homni count, but with no failure text when the count
                // is 0.
                case 208:
                    dataPosition = 0;
                    if (dashboardFresh != null && isVisible()) {
                        dataSize = (float) (Integer) msg.obj;
                        if (dataSize > 0) {
                            progressValue.setProgress(0);
                            dashboardFresh.showProgress();
                        }
                    }
                    break;

                // Shows the bar at 100 % directly, with no per-record steps.
                case 308:
                    dataPosition = 0;
                    if (dashboardFresh != null && isVisible()) {
                        progressValue.setProgress(100);
                        dashboardFresh.showProgress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True while lowPowerReceiver is registered. Every register and unregister checks or sets it,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean mReceiverTag = false;


    /**
     * Releases what onResume and the dialogs set up: the receiver, at most once; all open dialogs;
     * the refresh listener; and the pending synRunnable, so it cannot fire while the dashboard is
     * stopped.
     */
    @Override
    public void onStop() {
        if (activity.BindReston && mReceiverTag) {
            mReceiverTag = false;
            activity.unregisterReceiver(lowPowerReceiver);
        }
        if (activity.BindDot && mReceiverTag) {
            mReceiverTag = false;
            activity.unregisterReceiver(lowPowerReceiver);
        }
        if (upGradeDialog != null) {
            upGradeDialog.dismiss();
        }
        if (synDataDialog != null) {
            synDataDialog.dismiss();
        }

        if (lowPowerDialog != null) {
            lowPowerDialog.dismiss();
        }

        dashboardFresh.setOnRefreshListener(null);
        handler.removeCallbacks(synRunnable);
        if (imgDialog != null) {
            if (imgDialog.isShowing()) {
                imgDialog.dismiss();
            }
        }
        super.onStop();
    }

    /**
     * Clearing show stops handler cases 12, 27 and 37 from raising upgrade dialogs after the view
     * is gone.
     */
    @Override
    public void onDestroyView() {
        show = false;
        super.onDestroyView();
    }

    /**
     * Decides, 15 s after a resume, whether to ask for a full sync. It takes the later of the
     * Homni and sleep upload times. If the account is more than six days old (a missing
     * "CreatedTime" counts as 0, hence old) and nothing was uploaded in six days, the sync prompt
     * is shown. Otherwise each bound device is connected. Example: an account 30 days old with an
     * upload 8 days ago gets the prompt.
     */
    private Runnable synRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible() && MyApplication.getUser_2() != null) {
                String upTime = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Homni_UPLOAD_TIME, "");
                if (!"".equals(upTime)) {
                    omniUploadTime = TimeUtil.TimeToUnix(upTime);
                }
                restonUploadTime = (Long) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + Sleep_UPLOAD_TIME, 0L);
                if (omniUploadTime > restonUploadTime) {
                    restonUploadTime = omniUploadTime;
                }
                long createdTime = (Long) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "CreatedTime", 0L);
                if (System.currentTimeMillis() - createdTime > 60 * 60 * 24 * 6 * 1000) {
                    if (System.currentTimeMillis() - restonUploadTime > 60 * 60 * 24 * 6 * 1000 && restonUploadTime >= 0) {
                        if (activity.BindHomni || activity.BindReston || activity.BindDot) {
                            showSynDataDialog();
                        }
                    } else {
                        if (activity.BindHomni) {
                            connectDevice(1);
                        }
                        if (activity.BindReston) {
                            connectDevice(2);
                        }
                        if (activity.BindDot) {
                            connectDevice(3);
                        }
                    }
                } else {
                    if (activity.BindHomni) {
                        connectDevice(1);
                    }
                    if (activity.BindReston) {
                        connectDevice(2);
                    }
                    if (activity.BindDot) {
                        connectDevice(3);
                    }
                }
            }
        }
    };

    /**
     * The title bar menu button opens the host activity's navigation drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    /**
     * Runs on its own thread, started by setHandler. If Homni records are stored with a failed
     * status, it shows the loading dialog, waits 1 s and re-uploads them. Otherwise it fetches the
     * 30-day and 8-week data that the activity has not fetched yet. The sleeps block only this
     * worker thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                synchronized (this) {
                    List<SleepData> dataList = dao.queryStatusFail(MyApplication.Omni);
                    if (dataList != null && dataList.size() > 0) {
                        startDataDialog();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.upLoadingSleepFailData(MyApplication.Omni);
                    } else {
                        if (!activity.getThirty) {
                            startDataDialog();
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            activity.getThirtyData(30);
                        }
                        if (!activity.getWeek) {
                            startDataDialog();
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            activity.getEightWeeksData();
                        }
                    }
                }
            }
        }
    };


    AlertDialog lowPowerDialog;

    /**
     * Handles the SDK's low-battery broadcast. For RestOn it also tells the device to stop
     * warning. When both devices are bound, showLowPowerDialog runs twice but shows the same
     * stored dialog.
     */
    private BroadcastReceiver lowPowerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity.BindReston) {
                showLowPowerDialog();
                activity.restOnHelper.closeLowPowerWarn(activity.resultCallback);
            }
            if (activity.BindDot) {
                showLowPowerDialog();
            }
        }
    };

    /**
     * The confirm button records "Broadcast" as false and unregisters the receiver, clearing
     * mReceiverTag so onStop does not unregister it a second time.
     */
    private void showLowPowerDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.device_delete_dialog, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
        content.setTextSize(15);
        content.setGravity(1);
        cancel.setVisibility(View.GONE);
        title.setText(R.string.low_battery_title);
        content.setText(R.string.low_battery_content);
        confirm.setText(R.string.low_battery_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.put(MyApplication.getContext(), "Broadcast", false);
                mReceiverTag = false;
                activity.unregisterReceiver(lowPowerReceiver);
                lowPowerDialog.dismiss();
            }
        });
        builder.setView(view);
        if (lowPowerDialog == null) {
            lowPowerDialog = builder.create();
        }
        lowPowerDialog.show();
        lowPowerDialog.setCancelable(false);
    }

    AlertDialog homniUpGradeDialog;

    /**
     * Offers a RestOn or Dot firmware upgrade, after stopping the Homni scan. Confirm starts the
     * upgrade if the device is connected and otherwise only rescans it. Both buttons set
     * upGradeDialog back to null, so the next prompt builds a new dialog.
     */
    private void showUpgradeDialog(int device) {
        if (homniUpGradeDialog == null) {
            activity.homniHelper.stopScan();
            View view = LayoutInflater.from(activity).inflate(R.layout.device_delete_dialog, null);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            TextView content = (TextView) view.findViewById(R.id.dialog_content);
            TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
            TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
            content.setTextSize(15);
            content.setGravity(1);
            cancel.setText(R.string.firmware_upgrade_cancel);
            title.setText(R.string.firmware_upgrade_title);
            if (device == DOT_UPGRADE) {
                content.setText(R.string.firmware_upgrade_content_DOT);
            }
            if (device == RESTON_UPGRADE) {
                content.setText(R.string.firmware_upgrade_content_RESTON);
            }
            confirm.setText(R.string.firmware_upgrade_confirm);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upGradeDialog.dismiss();
                    upGradeDialog = null;
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (device == DOT_UPGRADE) {
                        if (activity.dotConnectState) {
                            upGradeFireware(device);
                        } else {
                            connectDevice(3);
                        }
                    }
                    if (device == RESTON_UPGRADE) {
                        if (activity.restonConnectState) {
                            upGradeFireware(device);
                        } else {
                            connectDevice(2);
                        }
                    }
                    upGradeDialog.dismiss();
                    upGradeDialog = null;
                }
            });
            builder.setView(view);
            if (upGradeDialog == null) {
                upGradeDialog = builder.create();
            }
            upGradeDialog.show();
            upGradeDialog.setCancelable(false);
        }
    }

    AlertDialog upGradeDialog;

    /**
     * Offers a Homni firmware upgrade, after stopping the RestOn and Dot scans. It adds an
     * underlined link that opens the release notes in WebAcitivity, with a French or English page
     * picked by activity.isFrench(). Confirm upgrades if Homni is connected and otherwise rescans
     * it.
     */
    private void showHomniUpgradeDialog() {
        if (upGradeDialog == null) {
            activity.buttonHelper.stopScan();
            activity.restOnHelper.stopScan();
            View view = LayoutInflater.from(activity).inflate(R.layout.device_delete_dialog, null);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            TextView content = (TextView) view.findViewById(R.id.dialog_content);
            TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
            TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
            TextView link = (TextView) view.findViewById(R.id.dialog_link);
            link.setVisibility(View.VISIBLE);
            if (activity.isFrench()) {
                link.setText(getString(R.string.firmware_link));
            } else {
                link.setText(getString(R.string.firmware_link));
            }
            link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            content.setTextSize(15);
            link.setTextSize(15);
            content.setGravity(1);
            cancel.setText(R.string.firmware_upgrade_cancel);
            title.setText(R.string.firmware_upgrade_title);
            content.setText(R.string.firmware_upgrade_content_HOMNI);
            confirm.setText(R.string.firmware_upgrade_confirm);

            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebAcitivity.class);
                    if (activity.isFrench()) {
                        intent.putExtra("url", "https://support.example/hc/fr/articles/firmware-release-notes");
                    } else {
                        intent.putExtra("url", "https://support.example/hc/en-us/articles/firmware-release-notes");
                    }
                    startActivity(intent);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homniUpGradeDialog.dismiss();
                    homniUpGradeDialog = null;
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.homniConnectState) {
                        upGradeFireware(HOMNI_UPGRADE);
                    } else {
                        connectDevice(1);
                    }
                    homniUpGradeDialog.dismiss();
                    homniUpGradeDialog = null;
                }
            });
            builder.setView(view);
            if (homniUpGradeDialog == null) {
                homniUpGradeDialog = builder.create();
            }
            homniUpGradeDialog.show();
            homniUpGradeDialog.setCancelable(false);
        }
    }

    /**
     * Shows the blocking sync prompt only when no upgrade dialog exists and no upgrade is running.
     * On confirm, each bound device is connected if needed, or synced if already connected. RestOn
     * syncs through a status query.
     */
    private void showSynDataDialog() {
        if (upGradeDialog == null && homniUpGradeDialog == null && homniUpGradeDialog == null && !activity.upGradeing) {
            View view = LayoutInflater.from(activity).inflate(R.layout.device_delete_dialog, null);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(activity);
            TextView title = (TextView) view.findViewById(R.id.dialog_title);
            TextView content = (TextView) view.findViewById(R.id.dialog_content);
            TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
            TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
            content.setTextSize(15);
            content.setGravity(1);
            cancel.setVisibility(View.GONE);
            title.setText(R.string.popup_sync_data_title);
            content.setText(R.string.popup_sync_data_content);
            confirm.setText(R.string.popup_sync_confirm);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synDataDialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.BindDot) {
                        if (!activity.dotConnectState) {
                            connectDevice(3);
                        } else {
                            upDeviceData(3);
                        }
                    }
                    if (activity.BindReston) {
                        if (!activity.restonConnectState) {
                            connectDevice(2);
                        } else {
                            activity.restOnHelper.getDeviceStatus(activity.resultCallback);
                        }
                    }
                    if (activity.BindHomni) {
                        if (!activity.homniConnectState) {
                            connectDevice(1);
                        } else {
                            upDeviceData(1);
                        }
                    }
                    synDataDialog.dismiss();
                }
            });
            builder.setView(view);
            if (synDataDialog == null) {
                synDataDialog = builder.create();
            }
            synDataDialog.show();
            synDataDialog.setCancelable(false);
        }


    }

    /**
     * progressBar and progressText point at the views of the progress layout inflated last. rgb is
     * the saved light colour, with 0 meaning none chosen.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    private AlertDialog progressDialog;
    CustomToast customToast;
    int rgb;

    /**
     * Shows the upgrade progress dialog titled with upgradeText, closing the choice dialog first.
     * At 100 it waits 2 s, closes the dialog, clears upgradeText and reconnects every device whose
     * upgrade flag is true.
     */
    private void showUpgradeProgress(int progress) {
        if (upGradeDialog != null) {
            if (upGradeDialog.isShowing()) {
                upGradeDialog.dismiss();
            }
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.progress_dialog, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity);
        TextView textView = (TextView) view.findViewById(R.id.upgrade_title);
        textView.setText(upgradeText);
        progressText = (TextView) view.findViewById(R.id.progress_value);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_progressbar);
        progressText.setGravity(1);
        builder.setView(view);
        progressBar.setProgress(progress);
        if (progressDialog == null) {
            progressDialog = builder.create();
        }
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        if (progress == 100) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    upgradeText = null;
                    if (homni_UpgradeStutas) {
                        connectDevice(1);
                    }
                    if (reston_UpgradeStutas) {
                        connectDevice(2);
                    }
                    if (dot_UpgradeStutas) {
                        connectDevice(3);
                    }
                }
            }, 2000);
        }
    }

    /**
     * upgradeText is the title of the running upgrade; handler cases 12, 27 and 37 compare it to
     * decide whether an open progress dialog belongs to their device. upgradeFile is the RestOn or
     * Dot file being sent; the upgrade callbacks delete it on success and check it on failure.
     */
    private String upgradeText;
    private File upgradeFile;

    private String restonFile, dotFile, homniFile;

    /**
     * Starts a firmware upgrade and sets activity.upGradeing, even when the codes below are
     * missing. RestOn and Dot need a stored VerifyCode and Description. Both are parsed as long,
     * which throws on non-numbers, and narrowed to int before the helper upgrade runs on a worker
     * thread. Homni is upgraded from its stored file path, and its progress comes through an OTA
     * listener.
     */
    private void upGradeFireware(int style) {
        // Dropping the old dialog reference makes showUpgradeProgress build a new dialog for this
        // upgrade.
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (style == RESTON_UPGRADE) {
            upgradeFile = new File(restonFile);
            activity.upGradeing = true;
            final String verifyCode = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "VerifyCode", "");
            final String description = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "Description", "");
            if (verifyCode != null && !"".equals(verifyCode)) {
                if (description != null && !"".equals(description)) {
                    upgradeText = getString(R.string.Firmware_upgrade_progress_tittle_RestOn);
                    Log.w("upGradeFireware: ", "11111111");
                    showUpgradeProgress(0);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final long crcBin = Long.parseLong(verifyCode.trim());
                            final long crcDes = Long.parseLong(description.trim());
                            if ((String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "newVersion", "") != null && !"".equals((String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "newVersion", ""))) {
                                activity.restOnHelper.upgradeFirmware((short) 9, Float.parseFloat((String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "newVersion", "")), (int) crcBin, (int) crcDes, upgradeFile, upgradeCallback);
                            }
                        }
                    });
                    thread.start();
                }
            }
        }
        if (style == DOT_UPGRADE) {
            upgradeFile = new File(dotFile);
            final String verifyCode = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "VerifyCode", "");
            final String description = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "Description", "");
            activity.upGradeing = true;
            if (verifyCode != null && !"".equals(verifyCode)) {
                if (description != null && !"".equals(description)) {
                    upgradeText = getString(R.string.Firmware_upgrade_progress_tittle_DOT);
                    showUpgradeProgress(0);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final long crcBin = Long.parseLong(verifyCode.trim());
                            final long crcDes = Long.parseLong(description.trim());
                            if ((String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "newVersion", "") != null && !"".equals((String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "newVersion", ""))) {
                                activity.buttonHelper.upgradeFirmware(Float.parseFloat((String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "newVersion", "")), (int) crcBin, (int) crcDes, upgradeFile, dotUpgradeCallback);
                            }
                        }
                    });
                    thread.start();
                }
            }
        }
        // Homni's upgrade first stops the RestOn and Dot scans when those are bound.
        if (style == HOMNI_UPGRADE) {
            activity.upGradeing = true;
            if (activity.BindDot) {
                activity.buttonHelper.stopScan();
            }
            if (activity.BindReston) {
                activity.restOnHelper.stopScan();
            }
            Log.w("upGradeFireware: ", homniFile);
            activity.homniHelper.upgradeFirmware(activity, homniFile);
            upgradeText = getString(R.string.Firmware_upgrade_progress_tittle_HOMNI);
            showUpgradeProgress(0);
            activity.homniHelper.setOTAListener(new HomniOTACallback() {
                @Override
                public void upgradeProgress(float fileLineNos, float totalLines) {
                    // Progress is lines sent divided by total lines; 150 of 600 shows 25. At
                    // exactly 1, Homni is marked disconnected and the light off. The firmware file
                    // and its preference are removed, newVersion is copied to version, and the
                    // other connected devices are asked for their versions after 2 s.
                    float p = fileLineNos / totalLines;
                    if (p == 1) {
                        showUpgradeProgress(100);
                        activity.homniConnectState = false;
                        addDeviceImg1.setImageResource(R.drawable.homni_disconnect);
                        light = 0;
                        File file = new File(homniFile);
                        file.delete();
                        activity.upGradeing = false;
                        ShareUtil.remove(MyApplication.getContext(), MyApplication.Omni + "fireware");
                        ShareUtil.put(MyApplication.getContext(), MyApplication.Omni + "version", ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "newVersion", ""));
                        powerImg.setImageResource(R.drawable.turn_off);
                        activity.isLigth = false;
                        if (activity.BindReston && activity.restonConnectState) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.restOnHelper.getDeviceVersion(activity.resultCallback);
                                }
                            }, 2000);
                        }
                        if (activity.BindDot && activity.dotConnectState) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.buttonHelper.getDeviceVersion(activity.buttonCallBack);
                                }
                            }, 2000);
                        }
                    }
                    progressText.setText((int) (p * 100) + "");
                    progressBar.setProgress((int) (p * 100));
                }
            });
        }
    }

    /**
     * Receives RestOn upgrade progress, possibly off the main thread, so all UI work runs through
     * runOnUiThread.
     */
    private UpgradeCallback upgradeCallback = new UpgradeCallback() {
        @Override
        public void onUpgrade(final int j) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 99 starts a 5 s check: if the firmware file is still there and the progress
                    // dialog is showing, failure is reported. 99 also falls into the else branch
                    // and is drawn as progress.
                    if (j == 99) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (upgradeFile.exists() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(activity, "upgrade fail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 5000);
                    }
                    // Success. Deleting the file is what lets the five-second check after 99 pass
                    // without a failure toast. The RestOn firmware preference is cleared and
                    // newVersion becomes the stored version; Homni is asked for its version after
                    // 2 s if connected.
                    if (j == 100) {
                        showUpgradeProgress(100);
                        if (upgradeFile.exists()) {
                            upgradeFile.delete();
                        }
                        if (activity.BindHomni && activity.homniConnectState) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.homniHelper.getDeviceVersion(activity.homniResultCallback);
                                }
                            }, 2000);
                        }

                        ShareUtil.remove(MyApplication.getContext(), MyApplication.Reston + "fireware");
                        ShareUtil.put(MyApplication.getContext(), MyApplication.Reston + "version", ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "newVersion", ""));
                    } else {
                        progressText.setText(j + "");
                        progressBar.setProgress(j);
                    }
                }
            });
        }

        @Override
        public void onResult(Method method, Object o) {

        }
    };
    /**
     * The Dot counterpart of upgradeCallback: the same 99 and 100 handling, but with Dot's
     * preference keys.
     */
    private com.renledex.buttonsdk.interfs.UpgradeCallback dotUpgradeCallback = new com.renledex.buttonsdk.interfs.UpgradeCallback() {
        @Override
        public void onUpgrade(final int j) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (j == 99) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (upgradeFile.exists() && progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    Toast.makeText(activity, "upgrade fail", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 5000);
                    }
                    if (j == 100) {
                        showUpgradeProgress(100);
                        if (upgradeFile.exists()) {
                            upgradeFile.delete();
                        }
                        if (activity.BindHomni && activity.homniConnectState) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.homniHelper.getDeviceVersion(activity.homniResultCallback);
                                }
                            }, 2000);
                        }
                        ShareUtil.remove(MyApplication.getContext(), MyApplication.Dot + "fireware");
                        ShareUtil.put(MyApplication.getContext(), MyApplication.Dot + "version", ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "newVersion", ""));
                    } else {
                        progressText.setText(j + "");
                        progressBar.setProgress(j);
                    }
                }
            });
        }

        @Override
        public void onResult(com.renledex.buttonsdk.interfs.Method method, Object o) {

        }
    };

    /**
     * The Homni alarm slots gathered by handler case 18. Case 14 clears the list before each new
     * read, and case 18 turns it into the weekday list.
     */
    List<AlarmEntity> list;

}
