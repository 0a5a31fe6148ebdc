/*
 * Screen for editing a wake-up scene (sound duration, light brightness, sound number, volume) and
 * up to seven weekly alarms, all written to a connected device through HomniHelper. On start it
 * requests the scene after 500 ms and arms message 17 as a 5 s timeout. Replies come back through
 * the handler: message 19 fills the scene controls and starts the alarm reads, and each message 18
 * adds one alarm and asks for the next index until indices 0 to 6 are read. Scene edits rebuild
 * the ten-byte array bytes and go through sendCmd, while alarm edits build seven-byte packets for
 * setAlarm. Every write shares the static flag HomniHelper.mWriteFinish: code checks it is true,
 * sets it false, then writes. The confirm button and the title back button send the scene with
 * sEnable 0x01, store the alarms as JSON per user, and leave the screen 3 s later if the flag is
 * true again.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.customview.BaseSeekBar;
import fr.landato.sleep.customview.PickerView;
import fr.landato.sleep.customview.SlidingSeekBar;
import fr.landato.sleep.entity.AlarmEntity;
import fr.landato.sleep.listener.OnRangeBarChangeListener;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ByteUtils;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views are bound by ButterKnife from the layout returned by getContentViewId; the alarm dialog
 * and the alarm row views are looked up by hand.
 */
public class HomniWakeFragment extends BaseFragment {
    /**
     * The right thumb index, 0 to 5, picks the sound duration as index * 5 + 5, so index 3 means
     * 20.
     */
    @BindView(R.id.fall_sleep_slidingseekbar)
    SlidingSeekBar fallSleepSlidingseekbar;
    @BindView(R.id.wake_sound_down)
    ImageView wakeSoundDown;
    @BindView(R.id.fall_light_seekbar)
    SeekBar fallLightSeekbar;
    @BindView(R.id.fall_light_down)
    ImageView fallLightDown;
    @BindView(R.id.wake_light_layout)
    LinearLayout wakeLightLayout;
    @BindView(R.id.awake_light_content_layout)
    LinearLayout awakeLightContentLayout;
    @BindView(R.id.fall_light_content_layout)
    LinearLayout fallLightContentLayout;
    @BindView(R.id.wake_clock_text)
    TextView wakeClockText;
    @BindView(R.id.wake_clock_switch)
    ImageView wakeClockSwitch;
    @BindView(R.id.wake_alarm_down)
    ImageView wakeAlarmDown;
    @BindView(R.id.wake_alarm_layout)
    LinearLayout wakeAlarmLayout;
    @BindView(R.id.wake_list)
    RecyclerView wakeList;
    @BindView(R.id.awake_alarm_content_layout)
    LinearLayout awakeAlarmContentLayout;
    @BindView(R.id.fall_sound_layout)
    LinearLayout fallSoundLayout;
    @BindView(R.id.fall_sound_spinner)
    Spinner fallSoundSpinner;
    @BindView(R.id.fall_sound_seekbar)
    SeekBar fallSoundSeekbar;
    @BindView(R.id.fall_sound_content_layout)
    LinearLayout fallSoundContentLayout;

    /**
     * Shows ON or OFF for the alarm switch and is kept in step with clockSwitch.
     */
    @BindView(R.id.awake_switch_text)
    TextView awakeWwitchText;
    @BindView(R.id.sound_switch_text)
    TextView soundSwitchText;
    @BindView(R.id.fall_sound_switch)
    ImageView fallSoundSwitch;

    @BindView(R.id.fall_withsound_down)
    ImageView fallWithsoundDown;
    /**
     * The alarm dialog now shown; both the cancel button and the delayed close after saving
     * dismiss it through this field.
     */
    AlertDialog dialog;
    /**
     * The picker and weekday button fields are reassigned each time showClockDialog inflates a new
     * dialog, so they refer to the latest dialog's views.
     */
    private PickerView hour_pv;
    private PickerView minute_pv;
    private Button monday;
    private Button tuesday;
    private Button wednesday;
    private Button thursday;
    private Button friday;
    private Button saturday;
    private Button sunday;
    /**
     * Today's date is captured once in initAllMembersView and joined with an alarm's HH:mm to form
     * the text "year-month-day HH:mm:00" that is passed to TimeUtil.timeToUnix.
     */
    private int year; // 年
    private int month; // 月（Java月份从0开始算）
    private int day;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_flag)
    ImageView commonTitleFlag;
    @BindView(R.id.common_title_person)
    ImageView commonTitlePerson;
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.content_confirm)
    Button contentConfirm;
    /**
     * The hosting MenuActivity, which supplies homniHelper, homniResultCallback, homniConnectState
     * and the progress indicator used throughout.
     */
    private MenuActivity activity;
    private BaseRecyclerAdapter adapter;
    /**
     * Alarms shown in the list, filled from device replies (message 18) and edited by the dialog;
     * a new alarm can only be added while the list holds fewer than seven.
     */
    private List<AlarmEntity> list;
    /**
     * Whether the alarm switch shows ON; the switch button toggles it and each alarm reply sets it
     * from that alarm's enable field.
     */
    private boolean clockSwitch;
    /**
     * The three variable fields of an alarm packet {serial, enable, four start-time bytes,
     * repeat}. Serial is the alarm number and repeat is the weekday mask. Enable is 1 when the
     * switch turns on, 0 when it turns off, and 0x03 for a delete.
     */
    private byte alarmserial = (byte) 0x00;
    private byte alarmEnable = (byte) 0x01;
    private byte alarmRepeat = (byte) 0x00;
    /**
     * Whether the scene sound is on; the sound switch acts on the current value and then flips it.
     */
    private boolean swtich = false;
    /**
     * Sound number saved when the sound is switched off and restored when it is switched on again;
     * -1 means nothing was saved yet, and 0x07 is used then.
     */
    private byte oldNum = -1;
    /**
     * Scene fields, in the order they are packed into bytes: sEnable, sceneMode, sceneDuration,
     * sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm. sEnable
     * starts at 0x02 and becomes 0x01 on confirm or back, which makes sendCmd write at once
     * instead of after a delay. sceneNum 0xFF is what the code sends and reads as sound off.
     */
    private byte sEnable = (byte) 0x02;
    private byte sceneMode = (byte) 0x07;
    private byte sceneNum = (byte) 0xFF;
    private byte sceneVol = (byte) 0x1B;
    private byte sceneRed = (byte) 0xFF;
    private byte sceneBlue = (byte) 0xFF;
    private byte sceneGreen = (byte) 0xFF;
    private byte sceneBrightness = (byte) 50;
    private byte sceneWarm = (byte) 0x00;
    private byte sceneDuration = (byte) 5;
    /**
     * Count the spinner and duration-bar callbacks so that the first call of each sends nothing.
     */
    private int openTime = 0;
    private int openTime1 = 0;
    /**
     * Polls for the connection after a failed scene read (message 20); onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Becomes true once the scene has been requested a second time; a timeout handled after that
     * shows the alarm-read failure toast instead of retrying.
     */
    private boolean Resend = false;
    /**
     * Delay in milliseconds before a non-final scene write. It starts at 0, and runnable sets it
     * after each write: 1500 when a sound is selected, otherwise 0.
     */
    private int delayTime = 0;
    /**
     * Latest ten-byte scene array, rebuilt after every change so that the next write, immediate or
     * delayed, carries all current values.
     */
    private byte[] bytes;
    /**
     * Read from the "device" argument; it only decides where the screen goes after saving (1 pops
     * the back stack, other values open fragment 109 from confirm).
     */
    private int device;
    /**
     * Set when any alarm reply (message 18) arrives; once it is true, the timeout in message 17
     * does nothing.
     */
    private boolean haveCalled;
    boolean isDST;//是否夏令时

    @Override
    public int getContentViewId() {
        return R.layout.homni_awakening_fragment;
    }

    /**
     * With the screen visible and isBack false, it sends the final scene and returns true if the
     * write could start, or shows a toast and returns false while a write is pending. With isBack
     * true it performs a click on commonBackLayout and returns false, as it also does when the
     * screen is hidden.
     */
    @Override
    public boolean onBackPressed(boolean isBack) {
        if (isVisible() ) {
            if (!isBack) {
                // 0x01 makes sendCmd write at once rather than schedule the delayed preview write.
                sEnable = (byte) 0x01;
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                        sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                if (HomniHelper.mWriteFinish) {
                    sendCmd();
                } else {
                    Toast.makeText(activity, R.string.Homni_disconnected, Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            } else {
                commonBackLayout.performClick();
            }
        }
        return false;
    }

    /**
     * Runs once the views are bound. It sets the title and click listeners, starts the scene read
     * after 500 ms with a 5 s timeout (message 17), and records the date and daylight-saving state
     * used for alarm times. It then reads the device argument and the UI language, and wires all
     * controls in setData.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitleContent.setText(R.string.homni_awakening_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        // Progress stays visible until the reads end: message 18 hides it after the last alarm,
        // and the failure paths in messages 17 and 20 hide it too.
        activity.showProgress();
        list = new ArrayList<>();
        timer = new Timer();
        // Index 0 matches the default sceneDuration of 5.
        fallSleepSlidingseekbar.setThumbIndices(0, 0);
        // The flag is cleared before getWakeScene so that no other write starts while the read is
        // in flight; if a write is still pending, nothing is requested here and the timeout path
        // retries.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.getWakeScene(activity.homniResultCallback);
                }
            }
        }, 500);
        // Message 17 fires after 5 s unless message 19 removes it first.
        Message msg = new Message();
        msg.what = 17;
        handler.sendMessageDelayed(msg, 5000);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // 夏令时
        TimeZone tz = TimeZone.getDefault();
        // Alarm start times add the DST savings only when this is true; like the date, it is taken
        // once when the screen opens.
        isDST = tz.inDaylightTime(new Date());

        Bundle arguments = getArguments();
        // A missing "device" key yields 0, which takes the non-1 navigation path.
        device = arguments.getInt("device");
        // The sound controls stay disabled until a scene reply or the sound switch turns the sound
        // on.
        fallLightDown.setEnabled(false);
        fallSoundSpinner.setEnabled(false);
        fallSoundSeekbar.setEnabled(false);
        Locale locale;
        // From API level 24 the locale comes from the locale list; earlier versions use the single
        // deprecated locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0);
        } else{
            locale = getResources().getConfiguration().locale;
        }
        language = locale.getLanguage();
        deleteposiont = new ArrayList<>();
        setData();
    }

    /**
     * 设置适配数据
     */
    private void setData() {
        // Six sounds, where spinner position p maps to scene sound number p + 7, giving numbers 7
        // to 12 (position 2 is 9); message 19 turns a device number n back into position n - 7.
        Nums = new ArrayList<>();
        Nums.add(getString(R.string.homni_sound_wakeup7));
        Nums.add(getString(R.string.homni_sound_wakeup8));
        Nums.add(getString(R.string.homni_sound_wakeup9));
        Nums.add(getString(R.string.homni_sound_wakeup10));
        Nums.add(getString(R.string.homni_sound_wakeup11));
        Nums.add(getString(R.string.homni_sound_wakeup12));

        // While dragging, the listener only rebuilds bytes; the write happens once, on release, in
        // onStopTrackingTouch.
        fallLightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is written as hex text (50 becomes "32") and the first byte parsed
                // from that text is used; when parsing gives no bytes, the plain cast is the
                // fallback.
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(progress)).length > 0)
                    sceneBrightness = ByteUtils.hexStr2ByteArray(Integer.toHexString(progress))[0];
                else sceneBrightness = (byte) progress;
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                        sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sending on release gives one write per drag instead of one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmd();
            }
        });
        // Volume works like brightness: bytes is rebuilt on each change and sent on release.
        fallSoundSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(progress)).length > 0)
                    sceneVol = ByteUtils.hexStr2ByteArray(Integer.toHexString(progress))[0];
                else sceneVol = (byte) progress;
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                        sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmd();
            }
        });
        // 铃声选择
        ArrayAdapter<String> ScenenumAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, Nums);
        ScenenumAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fallSoundSpinner.setAdapter(ScenenumAdapter);
        fallSoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                openTime++;
                // 首次回调来自初始化，不下发
                if (openTime != 1) {
                    // Position 0 gives sound number 7 and position 5 gives 12.
                    if (position < 31) sceneNum = (byte) (position + 7);
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                            sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                    sendCmd();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 发声时长
        fallSleepSlidingseekbar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(BaseSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                openTime1++;
                // Index 0 to 5 gives 5 to 30 in steps of 5; message 19 maps the same values back
                // to indices.
                int t = rightThumbIndex * 5 + 5;
                // Same hex conversion as brightness; for example, 30 becomes "1e".
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(t)).length > 0)
                    sceneDuration = ByteUtils.hexStr2ByteArray(Integer.toHexString(t))[0];
                else sceneDuration = (byte) t;
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                        sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                // The first notification is skipped; later ones go out through sendCmd.
                if (bytes != null && openTime1 != 1) {
                    sendCmd();
                }
            }
        });
        // Binds each alarm row: the time text, the weekday letters highlighted from the repeat
        // string, and delete and edit buttons for that alarm.
        adapter = new BaseRecyclerAdapter(getActivity(), list, R.layout.alarm_clock_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                final AlarmEntity alarmEntity = (AlarmEntity) item;
                // Row views are looked up again on every bind because rows are reused.
                alarmItemSun = (TextView) helper.getView(R.id.alarm_item_sun);
                alarmItemMon = (TextView) helper.getView(R.id.alarm_item_mon);
                alarmItemTues = (TextView) helper.getView(R.id.alarm_item_tues);
                alarmItemWed = (TextView) helper.getView(R.id.alarm_item_wed);
                alarmItemThurs = (TextView) helper.getView(R.id.alarm_item_thurs);
                alarmItemFri = (TextView) helper.getView(R.id.alarm_item_fri);
                alarmItemSatur = (TextView) helper.getView(R.id.alarm_item_satur);
                alarmItemTime = (TextView) helper.getView(R.id.alarm_item_time);
                alarmDelete = (ImageView) helper.getView(R.id.alarm_delete);
                alarmEdit = (ImageView) helper.getView(R.id.alarm_edit);

                // All seven letters are reset to gray first because a reused row may still show
                // the previous alarm's highlights.
                alarmItemSun.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                alarmItemMon.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                alarmItemTues.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                alarmItemWed.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                alarmItemThurs.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                alarmItemFri.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
                alarmItemSatur.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));

                // A null or empty time shows a single space.
                if (alarmEntity.getTime() != null && !"".equals(alarmEntity.getTime())) {
                    alarmItemTime.setText(alarmEntity.getTime());
                } else {
                    alarmItemTime.setText(" ");
                }
                // Repeat is a seven-character string of 0 and 1 with Sunday first and Saturday
                // last, so "0111110" highlights Monday to Friday. It must hold at least seven
                // characters or substring throws.
                for (int i = 0; i < 7; i++) {
                    if ("1".equals(alarmEntity.getRepeat().substring(i, i + 1))) {
                        switch (i) {
                            case 0:
                                alarmItemSun.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                            case 1:
                                alarmItemMon.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                            case 2:
                                alarmItemTues.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                            case 3:
                                alarmItemWed.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                            case 4:
                                alarmItemThurs.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                            case 5:
                                alarmItemFri.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                            case 6:
                                alarmItemSatur.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                                break;
                        }
                    }
                }
                // Deleting sends the alarm's number with enable 0x03, a start time and its repeat
                // mask.
                alarmDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long starttime;
                        // The start time is the local date and time as parsed by TimeUtil, plus
                        // the raw zone offset, plus the DST savings when isDST, plus 6000, with
                        // the sum divided by 1000. TimeZone gives the offsets in milliseconds, so
                        // a +1 h zone adds 3600000 before the division and 3600 after it.
                        if (isDST)
                            starttime = (TimeUtil.timeToUnix(year + "-" + (month + 1) + "-" + day + " " + alarmItemTime.getText().toString() + ":00")
                                    + TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings() + 6000) / 1000;
                        else
                            starttime = (TimeUtil.timeToUnix(year + "-" + (month + 1) + "-" + day + " " + alarmItemTime.getText().toString() + ":00")
                                    + TimeZone.getDefault().getRawOffset() + 6000) / 1000;
                        // The seconds value becomes hex text and then bytes. The packet reads
                        // startbytes[3] down to startbytes[0], so at least four bytes are needed
                        // and their order is reversed in the packet.
                        String longstarttime = Long.toHexString(starttime);
                        byte[] startbytes = ByteUtils.hexStr2ByteArray(longstarttime);
                        int n = alarmEntity.getNumber();
                        // The repeat string is read as binary: "0111110" gives 62, hex "3e", so
                        // alarmRepeat holds 0x3E.
                        int i = Integer.parseInt(alarmEntity.getRepeat(), 2);
                        alarmserial = (byte) n;
                        if (ByteUtils.hexStr2ByteArray(Integer.toHexString(i)).length > 0)
                            alarmRepeat = ByteUtils.hexStr2ByteArray(Integer.toHexString(i))[0];
                        else alarmRepeat = (byte) i;
                        // 0x03 表示删除闹钟
                        alarmEnable = (byte) 0x03;
                        // Packet layout: number, enable, four start-time bytes in reversed order,
                        // repeat mask.
                        byte[] bytes = {alarmserial, alarmEnable, startbytes[3], startbytes[2], startbytes[1], startbytes[0],
                                alarmRepeat};
                        // Captured before the flag changes, so the delayed check knows whether
                        // this click started a write.
                        final boolean sent = HomniHelper.mWriteFinish;
                        if (sent) {
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            activity.homniHelper.setAlarm(bytes, activity.homniResultCallback);
                        }
                        // The row is removed only if the delete was sent and has finished within
                        // 300 ms. Otherwise it stays in the list.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sent && HomniHelper.mWriteFinish) {
                                    list.remove(alarmEntity);
                                    notifyDataSetChanged();
                                }
                            }
                        }, 300);
                    }
                });
                // The dialog edits the row at this alarm's index, so saving keeps that alarm's
                // number.
                alarmEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClockDialog(list.indexOf(alarmEntity));
                    }
                });
            }
        };
        wakeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        wakeList.setAdapter(adapter);
    }

    /**
     * Hands the handler to the activity so that replies from HomniHelper reach this fragment. Both
     * attach callbacks do this, and the Activity variant acts only below API level 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    private void setHandler() {
        activity.setHandler(handler);
    }

    /**
     * Resets the alarm index so that a fresh read sequence starts at alarm 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (number != 0) number = 0;
    }

    /**
     * Index of the next alarm to request. Message 19 asks for this index, and each message 18
     * raises it and asks again while it is below 6. Indices 0 to 6 are read, and the reply to
     * index 6 hides the progress.
     */
    private int number = 0;

    /**
     * One handler for all bound clicks: confirm, the alarm switch, adding an alarm, the three
     * collapsible sections, the sound switch and the sound arrow.
     */
    @OnClick({R.id.wake_clock_switch, R.id.wake_clock_text, R.id.wake_alarm_layout, R.id.wake_light_layout, R.id.fall_sound_layout,
            R.id.fall_sound_switch, R.id.wake_sound_down, R.id.content_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm needs a connection and a finished previous write. It sends the final scene,
            // stores the alarms locally and, after 3 s, leaves the screen if the write has
            // finished.
            case R.id.content_confirm:
                if (activity.homniConnectState) {
                    sEnable = (byte) 0x01;
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                            sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                    if (HomniHelper.mWriteFinish) {
                        sendCmd();
                        // A nonzero alarmEnable stores the alarms; 0, the switched-off state,
                        // stores an empty string under the same key.
                        if (alarmEnable != 0) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<AlarmEntity>>() {}.getType();
                            List<AlarmEntity> lists = new ArrayList<>();
                            // Builds a per-weekday list with index 0 for Sunday. A day in an
                            // alarm's mask takes that alarm, either filling a placeholder whose
                            // time is null or inserting at that index. A day outside the mask gets
                            // a blank AlarmEntity only if the index does not exist yet. One alarm
                            // with "1000001" gives [A, blank, blank, blank, blank, blank, A].
                            for (AlarmEntity alarm : list) {
                                for (int j = 0; j < 7; j++) {
                                    if ("1".equals(alarm.getRepeat().substring(j, j + 1))) {
                                        if (lists.size() > j && lists.get(j).getTime() == null) lists.set(j, alarm);
                                        else lists.add(j, alarm);
                                    } else {
                                        if (lists.size() > j) continue;
                                        lists.add(j, new AlarmEntity());
                                    }
                                }
                            }
                            // The TypeToken keeps the generic List<AlarmEntity> type for Gson; the
                            // key is the user's email followed by "alarmTime".
                            String alarms = gson.toJson(lists, type);
                            Log.w("onClick: ", alarms);
                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", alarms);
                        } else
                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", "");
                        // Progress shows for 3 s, then it is hidden. If the flag is set again and
                        // the screen is still visible, device not 1 hides this fragment and opens
                        // fragment 109; device 1 calls ShowFragment and pops the back stack.
                        activity.showProgress();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideProgress();
                                if (HomniHelper.mWriteFinish) {
                                    if (isVisible()) {
                                        if (device != 1) {
                                            activity.HideFragment(HomniWakeFragment.this);
                                            activity.goFragment(109, 0);
                                            getFragmentManager().saveFragmentInstanceState(HomniWakeFragment.this);
                                        } else {
                                            activity.ShowFragment();
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                }
                            }
                        }, 3000);
                    } else
                        Toast.makeText(activity, R.string.Homni_disconnected, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity, R.string.homni_settings_not_connected, Toast.LENGTH_SHORT).show();
                break;
            // The switch acts only when at least one alarm exists. It sends one packet with the
            // new enable value, built from the first alarm's number, start time and mask; if that
            // alarm has no time, number 0, zero time bytes and mask 0 are sent.
            case R.id.wake_clock_switch:
                if (list != null && list.size() > 0) {
                    if (clockSwitch) {
                        wakeClockSwitch.setImageResource(R.drawable.off_blue);
                        awakeWwitchText.setText("OFF");
                        alarmEnable = 0;
                    } else {
                        wakeClockSwitch.setImageResource(R.drawable.on_blue);
                        awakeWwitchText.setText("ON");
                        alarmEnable = 1;
                    }
                    clockSwitch = !clockSwitch;
                    alarmserial = (byte) 0x00;
                    // Zero time bytes are the default used when the first alarm has no time.
                    byte[] startbytes = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                    alarmRepeat = (byte) 0x00;
                    Log.d("onClick: ", list.size() + "");
                    if (list != null && list.size() > 0 && list.get(0).getTime() != null && !"".equals(list.get(0).getTime())) {
                        alarmserial = (byte) list.get(0).getNumber();
                        long starttime;
                        if (isDST)
                            starttime = (TimeUtil.timeToUnix(year + "-" + (month + 1) + "-" + day + " " + list.get(0).getTime() + ":00")
                                    + TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings() + 6000) / 1000;
                        else
                            starttime = (TimeUtil.timeToUnix(year + "-" + (month + 1) + "-" + day + " " + list.get(0).getTime() + ":00")
                                    + TimeZone.getDefault().getRawOffset() + 6000) / 1000;
                        String longstarttime = Long.toHexString(starttime);
                        startbytes = ByteUtils.hexStr2ByteArray(longstarttime);
                        int r = Integer.parseInt(list.get(0).getRepeat(), 2);
                        if (ByteUtils.hexStr2ByteArray(Integer.toHexString(r)).length > 0)
                            alarmRepeat = ByteUtils.hexStr2ByteArray(Integer.toHexString(r))[0];
                        else alarmRepeat = (byte) r;
                    }
                    byte[] bytes = {alarmserial, alarmEnable, startbytes[3], startbytes[2], startbytes[1], startbytes[0],
                            alarmRepeat};
                    // The icon and alarmEnable change first; the packet goes out only when no
                    // write is pending.
                    if (HomniHelper.mWriteFinish) {
                        HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                        activity.homniHelper.setAlarm(bytes, activity.homniResultCallback);
                    }
                }
                break;
            // A new alarm gets index list.size(), which opens the dialog in add mode; with seven
            // alarms nothing happens.
            case R.id.wake_clock_text:
                if (list.size() < 7) {
                    showClockDialog(list.size());
                }
                break;
            // The three sections act as an accordion: opening one closes the other two and resets
            // their arrows, and tapping an open section closes it.
            case R.id.wake_light_layout:
                if (awakeLightContentLayout.getVisibility() == View.VISIBLE) {
                    awakeLightContentLayout.setVisibility(View.GONE);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                } else {
                    fallLightDown.setImageResource(R.drawable.up_grey);
                    wakeAlarmDown.setImageResource(R.drawable.down_grey);
                    fallWithsoundDown.setImageResource(R.drawable.down_grey);
                    awakeLightContentLayout.setVisibility(View.VISIBLE);
                    awakeAlarmContentLayout.setVisibility(View.GONE);
                    fallSoundContentLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.wake_alarm_layout:
                if (awakeAlarmContentLayout.getVisibility() == View.VISIBLE) {
                    awakeAlarmContentLayout.setVisibility(View.GONE);
                    wakeAlarmDown.setImageResource(R.drawable.down_grey);
                } else {
                    wakeAlarmDown.setImageResource(R.drawable.up_grey);
                    fallWithsoundDown.setImageResource(R.drawable.down_grey);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                    awakeAlarmContentLayout.setVisibility(View.VISIBLE);
                    awakeLightContentLayout.setVisibility(View.GONE);
                    fallSoundContentLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.fall_sound_layout:
                if (fallSoundContentLayout.getVisibility() == View.VISIBLE) {
                    fallSoundContentLayout.setVisibility(View.GONE);
                    fallWithsoundDown.setImageResource(R.drawable.down_grey);
                } else {
                    wakeAlarmDown.setImageResource(R.drawable.down_grey);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                    fallWithsoundDown.setImageResource(R.drawable.up_grey);
                    fallSoundContentLayout.setVisibility(View.VISIBLE);
                    awakeLightContentLayout.setVisibility(View.GONE);
                    awakeAlarmContentLayout.setVisibility(View.GONE);
                }
                break;

            // Switching off keeps the current sound number in oldNum and sends 0xFF; switching on
            // restores oldNum, or 0x07 the first time. The related controls are disabled or
            // enabled to match.
            case R.id.fall_sound_switch:
                if (swtich) {
                    oldNum = sceneNum;
                    sceneNum = (byte) 0xFF;
                    fallSoundSwitch.setImageResource(R.drawable.off_blue);
                    fallLightDown.setEnabled(false);
                    fallSoundSpinner.setEnabled(false);
                    fallSoundSeekbar.setEnabled(false);
                    wakeSoundDown.setEnabled(false);
                    soundSwitchText.setText("OFF");
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                            sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                } else {
                    if (oldNum == -1)
                        sceneNum = (byte) 0x07;
                    else
                        sceneNum = oldNum;
                    fallLightDown.setEnabled(true);
                    fallSoundSpinner.setEnabled(true);
                    fallSoundSeekbar.setEnabled(true);
                    wakeSoundDown.setEnabled(true);
                    fallSoundSwitch.setImageResource(R.drawable.on_blue);
                    soundSwitchText.setText("ON");
                }
                // Rebuilt after either branch so that the write carries the new sceneNum; unless
                // sEnable is already 0x01, it goes out through the delayed path in sendCmd.
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                        sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                sendCmd();
                // Flipped after sending so that the next tap takes the other branch.
                swtich = !swtich;
                break;
            case R.id.wake_sound_down:
                // The arrow opens the spinner's drop-down.
                fallSoundSpinner.performClick();
                break;
        }

    }

    /**
     * Sound names shown in the spinner, filled in setData.
     */
    private List<String> Nums;
    private List<Integer> deleteposiont;

    /**
     * Opens the alarm editor for list index position, where an index inside the list edits that
     * alarm and list.size() adds one. Days taken by any alarm are disabled, then the edited
     * alarm's own days and time are restored as selected. Save builds the repeat string and time,
     * updates the list and sends a packet.
     */
    private void showClockDialog(final int position) {
        // The list size when the dialog opens; save compares position against it.
        final int size = list.size();
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.alarm_clock_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        hour_pv = view.findViewById(R.id.pickerview1);
        minute_pv = view.findViewById(R.id.pickerview2);
        monday = view.findViewById(R.id.clock_monday);
        // Each weekday button toggles its selected state, which save reads to build the mask.
        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monday.setSelected(!monday.isSelected());
            }
        });
        tuesday = view.findViewById(R.id.clock_tuesday);
        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuesday.setSelected(!tuesday.isSelected());
            }
        });
        wednesday = view.findViewById(R.id.clock_wednesday);
        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wednesday.setSelected(!wednesday.isSelected());
            }
        });
        thursday = view.findViewById(R.id.clock_thursday);
        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thursday.setSelected(!thursday.isSelected());
            }
        });
        friday = view.findViewById(R.id.clock_friday);
        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friday.setSelected(!friday.isSelected());
            }
        });
        saturday = view.findViewById(R.id.clock_saturday);
        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturday.setSelected(!saturday.isSelected());
            }
        });
        sunday = view.findViewById(R.id.clock_sunday);
        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunday.setSelected(!sunday.isSelected());
            }
        });
        // 已被其他闹钟占用的日期不可选
        for (int i = 0; i < list.size(); i++) {
            String re = list.get(i).getRepeat();
            for (int j = 0; j < 7; j++) {
                if ("1".equals(re.substring(j, j + 1))) {
                    switch (j) {
                        case 0:
                            // Disabled days are shown black. In the dialog a day can be picked
                            // only if no alarm uses it; the edited alarm's own days are re-enabled
                            // further down.
                            sunday.setEnabled(false);
                            sunday.setTextColor(Color.BLACK);
                            break;
                        case 1:
                            monday.setEnabled(false);
                            monday.setTextColor(Color.BLACK);
                            break;
                        case 2:
                            tuesday.setEnabled(false);
                            tuesday.setTextColor(Color.BLACK);
                            break;
                        case 3:
                            wednesday.setEnabled(false);
                            wednesday.setTextColor(Color.BLACK);
                            break;
                        case 4:
                            thursday.setEnabled(false);
                            thursday.setTextColor(Color.BLACK);
                            break;
                        case 5:
                            friday.setEnabled(false);
                            friday.setTextColor(Color.BLACK);
                            break;
                        case 6:
                            saturday.setEnabled(false);
                            saturday.setTextColor(Color.BLACK);
                            break;
                    }
                }
            }
        }
        TextView later = view.findViewById(R.id.clock_later);
        // 取消
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView save = view.findViewById(R.id.clock_save);
        save.setOnClickListener(new View.OnClickListener() {
            private String s;
            @Override
            public void onClick(View v) {
                // 重复日期编码为 7 位二进制字符串（周日在最高位）
                int repeat = 0;
                // Each selected day adds a decimal place value, so the digits read as the binary
                // mask: Sunday and Wednesday give 1000000 + 1000 = 1001000, that is "1001000".
                if (sunday.isSelected()) repeat += 1000000;
                if (monday.isSelected()) repeat += 100000;
                if (tuesday.isSelected()) repeat += 10000;
                if (wednesday.isSelected()) repeat += 1000;
                if (thursday.isSelected()) repeat += 100;
                if (friday.isSelected()) repeat += 10;
                if (saturday.isSelected()) repeat += 1;
                s = repeat + "";
                // Padding keeps seven characters: Friday alone gives 10, padded to "0000010".
                while (s.length() < 7) {
                    s = "0" + s;
                }
                // h and min are set when the dialog opens, so 07:30 is only a fallback.
                if (h == null) h = "07";
                if (min == null) min = "30";
                String time = h + ":" + min;
                // When adding while alarms exist, the smallest number from 0 to 6 not used by any
                // alarm is picked; numbers {0, 1, 3} give 2.
                if (position >= list.size() && list.size() > 0) {
                    int num = 0;
                    boolean isExist = false;
                    for (int m = 0; m < 7; m++) {
                        for (int i = 0; i < list.size(); i++) {
                            isExist = false;
                            if (m == list.get(i).getNumber()) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist == false) {
                            num = m;
                            break;
                        }
                    }
                    AlarmEntity entity = new AlarmEntity();
                    entity.setNumber(num);
                    entity.setTime(time);
                    entity.setRepeat(s);
                    entity.setEnable(1);
                    // A new entry is appended unless position falls inside the size recorded when
                    // the dialog opened.
                    if (list.size() > 0 && position < size) {
                        list.set(position, entity);

                    } else {
                        list.add(entity);
                    }
                    alarmserial = (byte) num;
                } else {
                    // Editing keeps the alarm's number; with an empty list the first alarm gets
                    // number 0.
                    if (list.size() > 0) {
                        alarmserial = (byte) list.get(position).getNumber();
                        list.get(position).setEnable(1);
                        list.get(position).setTime(time);
                        list.get(position).setRepeat(s);
                    } else {
                        alarmserial = (byte) 0;
                        list.add(new AlarmEntity(0, time, s, 1));
                    }
                }
                // Same start-time formula as the delete button.
                long starttime;
                if (isDST)
                    starttime = (TimeUtil.timeToUnix(year + "-" + (month + 1) + "-" + day + " " + time + ":00")
                            + TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings() + 6000) / 1000;
                else
                    starttime = (TimeUtil.timeToUnix(year + "-" + (month + 1) + "-" + day + " " + time + ":00")
                            + TimeZone.getDefault().getRawOffset() + 6000) / 1000;
                String longstarttime = Long.toHexString(starttime);
                byte[] startbytes = ByteUtils.hexStr2ByteArray(longstarttime);
                // Same repeat-mask conversion as the delete button.
                int r = Integer.parseInt(s, 2);
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(r)).length > 0)
                    alarmRepeat = ByteUtils.hexStr2ByteArray(Integer.toHexString(r))[0];
                else alarmRepeat = (byte) r;
                // The list has already changed here. The packet goes out only when connected and
                // no write is pending, and the switch turns ON when the write starts.
                if (activity.homniConnectState) {
                    alarmEnable = 1;
                    byte[] bytes = {alarmserial, alarmEnable, startbytes[3], startbytes[2], startbytes[1], startbytes[0],
                            alarmRepeat};
                    if (HomniHelper.mWriteFinish) {
                        HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                        activity.homniHelper.setAlarm(bytes, activity.homniResultCallback);
                        wakeClockSwitch.setImageResource(R.drawable.on_blue);
                        awakeWwitchText.setText("ON");
                        clockSwitch = true;
                    }
                    // After 300 ms the list refreshes and the dialog closes only if the flag is
                    // set again; otherwise the dialog stays open.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (HomniHelper.mWriteFinish) {
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }
                    }, 300);
                } else
                    Toast.makeText(activity, R.string.homni_settings_not_connected, Toast.LENGTH_SHORT).show();
            }
        });
        // Two-digit labels make the picker index equal the hour or minute value; index 7 is "07".
        List<String> hour = new ArrayList<>();
        List<String> minute = new ArrayList<>();
        for (int i = 0; i < 24; i++)
            hour.add(i < 10 ? "0" + i : "" + i);
        for (int i = 0; i < 60; i++)
            minute.add(i < 10 ? "0" + i : "" + i);
        // Picker changes update h and min, which save joins as "HH:mm".
        minute_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                min = text;
            }
        });
        hour_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                h = text;
            }
        });
        // In edit mode, the alarm's own days, disabled by the loop above, are re-enabled and
        // selected, and the pickers are set from its time.
        if (list.size() > 0 && position < list.size()) {
            AlarmEntity alarmEntity = list.get(position);
            String re = alarmEntity.getRepeat();
            Log.w("onClick: ", "showClockDialog" + list.size() + "----" + position + "----" + alarmEntity.getTime());

            for (int i = 0; i < 7; i++) {
                if ("1".equals(re.substring(i, i + 1))) {
                    ColorStateList csl = getResources().getColorStateList(R.color.alarm_color_selector);
                    switch (i) {
                        case 0:
                            sunday.setEnabled(true);
                            sunday.setTextColor(csl);
                            sunday.setSelected(true);
                            break;
                        case 1:
                            monday.setEnabled(true);
                            monday.setTextColor(csl);
                            monday.setSelected(true);
                            break;
                        case 2:
                            tuesday.setEnabled(true);
                            tuesday.setTextColor(csl);
                            tuesday.setSelected(true);
                            break;
                        case 3:
                            wednesday.setEnabled(true);
                            wednesday.setTextColor(csl);
                            wednesday.setSelected(true);
                            break;
                        case 4:
                            thursday.setEnabled(true);
                            thursday.setTextColor(csl);
                            thursday.setSelected(true);
                            break;
                        case 5:
                            friday.setEnabled(true);
                            friday.setTextColor(csl);
                            friday.setSelected(true);
                            break;
                        case 6:
                            saturday.setEnabled(true);
                            saturday.setTextColor(csl);
                            saturday.setSelected(true);
                            break;
                    }
                }
            }
            String tm = alarmEntity.getTime();
            if (tm != null && !"".equals(tm)) {
                // "07:30" splits into hour 7 and minute 30, which are used directly as picker
                // indices.
                String[] tms = tm.split(":");
                int hr = Integer.valueOf(tms[0]);
                hour_pv.setSelected(hr);
                minute_pv.setSelected(Integer.valueOf(tms[1]));
                h = tms[0];
                min = tms[1];
            } else {
                hour_pv.setSelected(0);
                minute_pv.setSelected(0);
                h = "00";
                min = "00";
            }
        } else {
            hour_pv.setSelected(7);
            minute_pv.setSelected(30);
            h = "07";
            min = "30";
        }
        hour_pv.setData(hour);
        minute_pv.setData(minute);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Every scene write goes through here. Any pending delayed write is cancelled first, so quick
     * successive changes collapse into one write of the latest bytes. While sEnable is not 0x01,
     * the write is delayed by delayTime. With 0x01 it is sent at once if no write is pending;
     * otherwise nothing is sent.
     */
    private void sendCmd() {
        handler.removeCallbacks(runnable);
        if (sEnable != (byte) 0x01)
            handler.postDelayed(runnable, delayTime);
        else if (HomniHelper.mWriteFinish) {
            // In this branch the flag is true, so this sets it false.
            HomniHelper.mWriteFinish = HomniHelper.mWriteFinish ? false : true;
            activity.homniHelper.setScene(bytes, activity.homniResultCallback);
        }
    }

    /**
     * Writes the bytes current at run time, not at scheduling time. After a write, a selected
     * sound makes the next delayed write wait 1500 ms, and no sound makes the wait 0.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (HomniHelper.mWriteFinish) {
                HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                activity.homniHelper.setScene(bytes, activity.homniResultCallback);
                if (sceneNum != (byte) 0xff) delayTime = 1500;
                else delayTime = 0;
            }
        }
    };
    /**
     * Title back button: the same save as confirm. After 3 s, if the write has finished and the
     * screen is visible, it calls ShowFragment for device 1 and pops the back stack for every
     * device.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (activity.homniConnectState) {
                sEnable = (byte) 0x01;
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum,
                        sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                if (HomniHelper.mWriteFinish) {
                    sendCmd();
                    if (alarmEnable != 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<AlarmEntity>>() {
                        }.getType();
                        List<AlarmEntity> lists = new ArrayList<>();
                        for (AlarmEntity alarm : list) {
                            for (int j = 0; j < 7; j++) {
                                if ("1".equals(alarm.getRepeat().substring(j, j + 1))) {
                                    if (lists.size() > j && lists.get(j).getTime() == null) lists.set(j, alarm);
                                    else lists.add(j, alarm);
                                } else {
                                    if (lists.size() > j) continue;
                                    lists.add(j, new AlarmEntity());
                                }
                            }
                        }
                        String alarms = gson.toJson(lists, type);
                        ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", alarms);
                    } else
                        ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "alarmTime", "");
                    activity.showProgress();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.showProgress();
                            if (HomniHelper.mWriteFinish) {
                                if (isVisible()) {
                                    if (device == 1) activity.ShowFragment();
                                    getFragmentManager().popBackStack();
                                }
                            }
                        }
                    }, 3000);
                } else
                    Toast.makeText(activity, R.string.Homni_disconnected, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(activity, R.string.homni_settings_not_connected, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * The title menu button opens the activity's drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };
    /**
     * Row views from the latest adapter bind.
     */
    ImageView alarmDelete;
    ImageView alarmEdit;
    TextView alarmItemSun;
    TextView alarmItemMon;
    TextView alarmItemTues;
    TextView alarmItemWed;
    TextView alarmItemThurs;
    TextView alarmItemFri;
    TextView alarmItemSatur;
    TextView alarmItemTime;
    /**
     * Hour and minute text of the open dialog, two digits each.
     */
    private String h;
    private String min;
    /**
     * UI language code taken from the current locale.
     */
    String language;

    /**
     * Cancels the retry timer and removes every queued callback and message, so no delayed read or
     * navigation queued on the handler runs after the fragment is destroyed; the handler field is
     * then cleared.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        activity.hideProgress();
        handler.removeCallbacksAndMessages(null);
        Log.w("onDestroy: ", "11111111111");
        handler = null;
        super.onDestroy();
    }

    /**
     * Handed to the activity by setHandler; it receives replies as message codes and runs the read
     * sequence (scene, then alarms) and the timeout and retry paths.
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            // 18: 收到闹钟数据
            if (what == 18) {
                // Marks that alarm replies have started, which stops message 17 from retrying.
                haveCalled = true;
                String data = (String) msg.obj;
                if (data != null && !"".equals(data)) {
                    // Reply fields are comma separated, with spaces removed: [0] number, [2] time
                    // text, [3] repeat string, [4] enable. Characters 10 to 14 of field 2 are
                    // taken as HH:mm.
                    String[] datas = data.replace(" ", "").split(",");
                    AlarmEntity entity = new AlarmEntity();
                    entity.setNumber(Integer.valueOf(datas[0]));
                    // An empty time field stores an empty time, which the row shows as a space.
                    if (datas[2] != null && !"".equals(datas[2])) {
                        entity.setTime(datas[2].substring(10, 15));
                    } else {
                        entity.setTime("");
                    }
                    entity.setRepeat(datas[3]);
                    entity.setEnable(Integer.valueOf(datas[4]));
                    // Every reply with data adds an alarm, so the list order follows the read
                    // order.
                    list.add(entity);
                    adapter.notifyDataSetChanged();
                    // The switch shows the enable state of the last alarm read, with "00" meaning
                    // off.
                    if (datas[4] != null && "00".equals(datas[4].trim())) {
                        wakeClockSwitch.setImageResource(R.drawable.off_blue);
                        awakeWwitchText.setText("OFF");
                        clockSwitch = false;
                        alarmEnable = 0;
                    } else {
                        wakeClockSwitch.setImageResource(R.drawable.on_blue);
                        awakeWwitchText.setText("ON");
                        clockSwitch = true;
                        alarmEnable = 1;
                    }
                }
                if (number < 6) {
                    number += 1;
                    // The next read waits 250 ms and starts only if no write is pending.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (HomniHelper.mWriteFinish) {
                                HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                activity.homniHelper.getAlarm(number, activity.homniResultCallback);
                            }
                        }
                    }, 250);
                } else activity.hideProgress();
            }
            // 17: 读取超时
            if (what == 17) {
                Log.w("handleMessage: ", msg.what + "");
                // Acts only if no alarm reply has arrived. The first time, it reconnects and, 5 s
                // later, requests the scene again while connected with no write pending. Clearing
                // the flag inside the loop body ends the loop after one pass unless the flag is
                // set again meanwhile. If the request was already resent, it hides the progress
                // and shows the alarm-read failure toast.
                if (!haveCalled) {
                    if (!Resend) {
                        activity.homniHelper.reconnect();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                while (activity.homniConnectState && HomniHelper.mWriteFinish) {
                                    Log.w("run: ", "2222222222222");
                                    activity.showProgress();
                                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                    activity.homniHelper.getWakeScene(activity.homniResultCallback);
                                    Resend = true;
                                }
                            }
                        }, 5000);
                    } else {
                        activity.hideProgress();
                        // The application context is used for the toast.
                        Toast.makeText(MyApplication.getContext(), R.string.Get_alarm_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // 19: 收到唤醒场景数据
            if (what == 19) {
                String data = (String) msg.obj;
                // Removing 17 cancels the timeout because the scene has arrived.
                handler.removeMessages(17);
                if (data != null && !"".equals(data)) {
                    // Scene fields are hex text at the same positions as in the bytes array: [2]
                    // duration, [3] brightness, [4] sound number, [5] volume.
                    String[] datas = data.replace(" ", "").split(",");
                    if (datas[2] != null && !"".equals(datas[2])) {
                        // A duration of "14" is 20, which maps back to thumb index 3; other values
                        // leave the bar unchanged.
                        int dr = Integer.parseInt(datas[2], 16);
                        if (dr == 5) fallSleepSlidingseekbar.setThumbIndices(0, 0);
                        if (dr == 10) fallSleepSlidingseekbar.setThumbIndices(0, 1);
                        if (dr == 15) fallSleepSlidingseekbar.setThumbIndices(0, 2);
                        if (dr == 20) fallSleepSlidingseekbar.setThumbIndices(0, 3);
                        if (dr == 25) fallSleepSlidingseekbar.setThumbIndices(0, 4);
                        if (dr == 30) fallSleepSlidingseekbar.setThumbIndices(0, 5);
                        // A duration of 0 keeps the current sceneDuration.
                        if (dr != 0) sceneDuration = (byte) dr;
                    }
                    if (datas[3] != null && !"".equals(datas[3]))
                        fallLightSeekbar.setProgress(Integer.parseInt(datas[3], 16));
                    if (datas[4] != null && !"".equals(datas[4])) {
                        // "ff" means the sound is off. Other values are parsed as hex, with 0 or
                        // anything above 12 falling back to 7, and the spinner shows number - 7;
                        // "09" gives position 2.
                        if ("ff".equals(datas[4])) {
                            sceneNum = (byte) 0xFF;
                            fallSoundSwitch.setImageResource(R.drawable.off_blue);
                            fallLightDown.setEnabled(false);
                            fallSoundSpinner.setEnabled(false);
                            fallSoundSeekbar.setEnabled(false);
                            wakeSoundDown.setEnabled(false);
                            soundSwitchText.setText("OFF");
                            swtich = false;
                        } else {
                            int num = Integer.parseInt(datas[4], 16);
                            if (num > 12 || num == 0) num = 7;
                            sceneNum = (byte) num;
                            fallLightDown.setEnabled(true);
                            fallSoundSpinner.setEnabled(true);
                            fallSoundSeekbar.setEnabled(true);
                            wakeSoundDown.setEnabled(true);
                            fallSoundSwitch.setImageResource(R.drawable.on_blue);
                            soundSwitchText.setText("ON");
                            fallSoundSpinner.setSelection(num - 7);
                            swtich = true;
                        }
                    }
                    if (datas[5] != null && !"".equals(datas[5]))
                        fallSoundSeekbar.setProgress(Integer.parseInt(datas[5], 16));
                }
                // After the scene, the alarm reads start 300 ms later at index number.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (HomniHelper.mWriteFinish) {
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            activity.homniHelper.getAlarm(number, activity.homniResultCallback);
                        }
                    }
                }, 300);
            }
            // 20: 读取场景失败，连接恢复后重试
            if (what == 20) {
                activity.hideProgress();
                Toast.makeText(activity, R.string.Get_scene_fail, Toast.LENGTH_SHORT).show();
                // Polls every second, starting after 1 s. When connected and no write is pending,
                // the task cancels itself, clears the flag, and waits 3 s on the timer thread. It
                // then posts the progress display to the handler's thread, requests the scene
                // again and sets Resend.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.w("run: ", "111");
                        if (activity.homniConnectState && HomniHelper.mWriteFinish) {
                            Log.w("run: ", "2222");
                            this.cancel();
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    activity.showProgress();
                                }
                            };
                            post(runnable);
                            activity.homniHelper.getWakeScene(activity.homniResultCallback);
                            Resend = true;
                        }
                    }
                }, 1000, 1000);
            }
            // Message 13 only hides the progress.
            if (what == 13) {
                activity.hideProgress();
            }
        }
    };
}
