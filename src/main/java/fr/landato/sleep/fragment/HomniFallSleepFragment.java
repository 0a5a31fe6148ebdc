/*
 * Lets the user edit a fall-asleep scene for the device driven through HomniHelper: a light mode
 * (cardiac or fade), a duration, brightness, an optional sleep sound and a volume. Every control
 * change rebuilds the ten-byte bytes payload from the scene fields and calls sendCmd. sendCmd
 * either delays the write through runnable or, once sEnable is 1, writes it at once. The static
 * HomniHelper.mWriteFinish flag gates each request: every sender checks it and clears it before
 * calling homniHelper. On start the fragment requests the stored scene, and mHandler, registered
 * with the activity in onAttach, parses a what 19 message back into both the fields and the
 * widgets.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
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

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.customview.BaseSeekBar;
import fr.landato.sleep.customview.SlidingSeekBar;
import fr.landato.sleep.listener.OnRangeBarChangeListener;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ByteUtils;
import fr.landato.sleep.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomniFallSleepFragment extends BaseFragment {

    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_person)
    ImageView commonTitlePerson;
    @BindView(R.id.common_title_flag)
    ImageView commonTitleFlag;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.fall_light_down)
    ImageView fallLightDown;
    @BindView(R.id.fall_light_cardiac)
    Button fallLightCardiac;
    @BindView(R.id.fall_light_fade)
    Button fallLightFade;
    @BindView(R.id.fall_light_seekbar)
    SeekBar fallLightSeekbar;
    @BindView(R.id.fall_light_content_layout)
    LinearLayout fallLightContentLayout;
    @BindView(R.id.fall_light_layout)
    LinearLayout fallLightLayout;
    @BindView(R.id.fall_withsound_down)
    ImageView fallWithsoundDown;
    @BindView(R.id.fall_sleep_slidingseekbar)
    SlidingSeekBar fallSleepSlidingseekbar;
    @BindView(R.id.fall_sound_spinner)
    Spinner fallSoundSpinner;
    @BindView(R.id.fall_sound_down)
    ImageView fallSoundDown;
    @BindView(R.id.fall_sound_seekbar)
    SeekBar fallSoundSeekbar;
    @BindView(R.id.sound_switch_text)
    TextView soundSwitchText;
    @BindView(R.id.fall_sound_switch)
    ImageView fallSoundSwitch;
    @BindView(R.id.fall_sound_content_layout)
    LinearLayout fallSoundContentLayout;
    @BindView(R.id.fall_sound_layout)
    LinearLayout fallSoundLayout;
    @BindView(R.id.content_confirm)
    Button contentConfirm;
    private MenuActivity activity;
    /**
     * True while the sleep sound is on; flipped at the end of each sound-switch click and
     * overwritten from the parsed scene.
     */
    private boolean swtich = false;
    /**
     * Sound number saved when the sound is switched off, so switching it on again restores it;
     * 0xFF means nothing saved, and sound 1 is used instead.
     */
    private byte oldNum = (byte) 0xFF;
    private List<String> Nums;
    /**
     * First payload byte. It starts at 2, and only the confirm button, onBackPressed and the
     * back-button listener set it to 1, which moves sendCmd from delayed writes to immediate ones.
     */
    private byte sEnable = (byte) 2;
    private byte sceneMode = (byte) 6;
    /**
     * 0xFF marks the sound as off; the switch handler and the reply parser both use that value.
     */
    private byte sceneNum = (byte) 0xFF;
    private byte sceneVol = (byte) 0x1B;
    private byte sceneRed = (byte) 0xFF;
    private byte sceneBlue = (byte) 0x00;
    private byte sceneGreen = (byte) 0x00;
    private byte sceneBrightness = (byte) 50;
    private byte sceneWarm = (byte) 0x00;
    private byte sceneDuration = (byte) 0x05;
    /**
     * Callback counters for the spinner and the range bar, so the first callback of each sends
     * nothing.
     */
    private int openTime = 0;
    private int openTime1 = 0;
    /**
     * Payload order: enable, mode, duration, brightness, sound number, volume, red, green, blue,
     * warm; it is rebuilt after each field change so sendCmd and runnable always send the latest
     * values.
     */
    byte[] bytes;
    private boolean Resend = false;
    private Timer timer;
    private int device;
    /**
     * Delay used by sendCmd for non-final writes; runnable sets it to 1500 ms while a sound is
     * chosen and to 0 otherwise, so it only takes effect from the second write on.
     */
    private int delayTime = 0;

    @Override
    public int getContentViewId() {
        return R.layout.homni_fall_sleep_fragment;
    }

    /**
     * Returns true only when the fragment is visible, isBack is false and a write could be
     * started; in that case the scene is sent with sEnable set to 1.
     */
    @Override
    public boolean onBackPressed(boolean isBack) {
        if (isVisible()) {
            if (!isBack) {
                sEnable = (byte) 0x01;
                // sEnable is already 1 here, so sendCmd writes immediately instead of posting
                // runnable.
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                if (HomniHelper.mWriteFinish) {
                    sendCmd();
                    return true;
                } else
                    Toast.makeText(activity, R.string.Homni_disconnected, Toast.LENGTH_SHORT).show();
            } else
                commonBackLayout.performClick();
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitleContent.setText(R.string.homni_fall_asleep_title);
        commonTitleContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        timer = new Timer();
        // The user id is stored under the logged-in email followed by "UserID"; 0 is used when
        // nothing was stored.
        int UserID = (int) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "UserID", 0);
        activity.homniHelper.setUserId(UserID);
        // Sound controls start disabled and hidden until the parsed scene or the switch turns the
        // sound on.
        fallLightDown.setEnabled(false);
        fallSoundSpinner.setEnabled(false);
        fallSoundSeekbar.setEnabled(false);
        fallSoundContentLayout.setVisibility(View.GONE);
        fallSleepSlidingseekbar.setThumbIndices(0, 0);
        // The "device" argument decides where confirm and back navigate after saving; a missing
        // Bundle would throw here.
        device = getArguments().getInt("device");
        Log.d("initAllMembersView: ","mWriteFinish"+HomniHelper.mWriteFinish);
        if (HomniHelper.mWriteFinish){
            activity.showProgress();
            // Clearing the flag marks a request in flight so no scene write starts before this
            // read is answered.
            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
            activity.homniHelper.getSleepScene(activity.homniResultCallback);
        }
        setData();
    }

    /**
     * Fills the sound list with six entries and attaches listeners that turn each control change
     * into a payload update and a send.
     */
    private void setData() {
        Nums = new ArrayList<String>();
        Nums.add(getString(R.string.homni_sound_sleep1));
        Nums.add(getString(R.string.homni_sound_sleep2));
        Nums.add(getString(R.string.homni_sound_sleep3));
        Nums.add(getString(R.string.homni_sound_sleep4));
        Nums.add(getString(R.string.homni_sound_sleep5));
        Nums.add(getString(R.string.homni_sound_sleep6));
        fallLightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The byte comes from the first element of the hex conversion of progress; the
                // plain cast is the fallback when that conversion gives an empty array.
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(progress)).length > 0) {
                    sceneBrightness = ByteUtils.hexStr2ByteArray(Integer.toHexString(progress))[0];
                } else {
                    sceneBrightness = (byte) progress;
                }
                // Only the payload is rebuilt while dragging; the write waits for
                // onStopTrackingTouch so one drag produces one send.
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmd();
            }
        });
        fallSoundSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(progress)).length > 0) {
                    sceneVol = ByteUtils.hexStr2ByteArray(Integer.toHexString(progress))[0];
                } else {
                    sceneVol = (byte) progress;
                }
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendCmd();
            }
        });
        // Spinner positions 0 to 5 match the six sounds in Nums in order.
        ArrayAdapter<String> ScenenumAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, Nums);
        ScenenumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fallSoundSpinner.setAdapter(ScenenumAdapter);

        fallSoundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                openTime++;
                // A Spinner reports its initial selection when the adapter is set, so the first
                // callback is skipped to avoid a write the user did not ask for.
                if (openTime != 1) {
                    // The sound number is one-based: position 0 gives sceneNum 1, position 5 gives
                    // 6.
                    if (position < 31)
                        sceneNum = (byte) (position + 1);

                    Log.d("onIndexChangeListener: ", sceneNum + "---" + sceneDuration + "---" + openTime);
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                    sendCmd();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fallSleepSlidingseekbar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(BaseSeekBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                openTime1++;
                // Thumb index maps to minutes in steps of five: index 0 gives 5, index 3 gives 5 *
                // 3 + 5 = 20, index 5 gives 30.
                int time1 = rightThumbIndex * 5 + 5;
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(time1)).length > 0) {
                    sceneDuration = ByteUtils.hexStr2ByteArray(Integer.toHexString(time1))[0];
                } else {
                    sceneDuration = (byte) time1;
                }
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                Log.d("onIndexChangeListener: ", time1 + "---" + sceneDuration + "---" + openTime1);
                // The first range-bar callback only updates the fields; later ones also send.
                if (bytes != null && openTime1 != 1) {

                    sendCmd();
                }

            }
        });
    }


    /**
     * Handles the mode buttons, the two collapsible sections, the sound switch, the sound picker
     * arrow and the confirm button.
     */
    @OnClick({R.id.fall_light_cardiac, R.id.fall_light_fade, R.id.fall_light_layout, R.id.fall_sound_down, R.id.fall_sound_layout, R.id.fall_sound_switch, R.id.content_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            // Cardiac mode uses a fixed duration of 10, so the range bar is moved to index 1 and
            // locked.
            case R.id.fall_light_cardiac:
                fallLightFade.setSelected(false);
                fallLightCardiac.setSelected(true);
                sceneMode = (byte) 5;
                sceneDuration = (byte) 10;
                fallSleepSlidingseekbar.setThumbIndices(0, 1);
                fallSleepSlidingseekbar.setEnabled(false);
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                sendCmd();
                break;
            // Fade mode keeps the current sceneDuration and unlocks the range bar so the user can
            // change it.
            case R.id.fall_light_fade:
                fallLightFade.setSelected(true);
                fallLightCardiac.setSelected(false);
                sceneMode = (byte) 6;
                fallSleepSlidingseekbar.setEnabled(true);
                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                sendCmd();
                break;
            // Opening one section closes the other, so at most one of the light and sound panels
            // is visible at a time; the arrow icons follow.
            case R.id.fall_light_layout:
                if (fallLightContentLayout.getVisibility() == View.VISIBLE) {
                    fallLightContentLayout.setVisibility(View.GONE);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                } else {
                    fallSoundContentLayout.setVisibility(View.GONE);
                    fallLightContentLayout.setVisibility(View.VISIBLE);
                    fallWithsoundDown.setImageResource(R.drawable.down_grey);
                    fallLightDown.setImageResource(R.drawable.up_grey);
                }
                break;
            case R.id.fall_sound_layout:
                if (fallSoundContentLayout.getVisibility() == View.VISIBLE) {
                    fallSoundContentLayout.setVisibility(View.GONE);
                    fallWithsoundDown.setImageResource(R.drawable.down_grey);
                } else {
                    fallLightContentLayout.setVisibility(View.GONE);
                    fallSoundContentLayout.setVisibility(View.VISIBLE);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                    fallWithsoundDown.setImageResource(R.drawable.up_grey);
                }
                break;
            // swtich holds the state before the click: true means the sound is being turned off.
            case R.id.fall_sound_switch:
                if (swtich) {
                    oldNum = sceneNum;
                    sceneNum = (byte) 0xFF;
                    fallSoundSwitch.setImageResource(R.drawable.off_blue);
                    fallLightDown.setEnabled(false);
                    fallSoundSpinner.setEnabled(false);
                    fallSoundSeekbar.setEnabled(false);
                    fallSoundDown.setEnabled(false);
                    soundSwitchText.setText("OFF");
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                } else {
                    // With nothing saved, sound 1 is used; the spinner selection itself is not
                    // changed here.
                    if (oldNum == (byte) 0xFF) {
                        sceneNum = (byte) 1;
                    } else
                        sceneNum = oldNum;
                    fallLightDown.setEnabled(true);
                    fallSoundSpinner.setEnabled(true);
                    fallSoundSeekbar.setEnabled(true);
                    fallSoundDown.setEnabled(true);
                    fallSoundSwitch.setImageResource(R.drawable.on_blue);
                    soundSwitchText.setText("ON");
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                }

                bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                sendCmd();
                // The flag is flipped only after the payload is sent, so the branch above always
                // sees the previous state.
                swtich = swtich ? false : true;
                break;
            case R.id.fall_sound_down:
                // The arrow image opens the spinner's dropdown.
                fallSoundSpinner.performClick();
                break;
            // Final save: refused when the activity reports no connection, otherwise sent with
            // sEnable 1 and, after 3 seconds, the fragment navigates away if the write flag is set
            // again and it is still visible.
            case R.id.content_confirm:
                if (!activity.homniConnectState) {
                    Toast.makeText(activity, R.string.homni_settings_not_connected, Toast.LENGTH_SHORT).show();
                } else {
                    sEnable = (byte) 0x01;
                    bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
                    if (HomniHelper.mWriteFinish) {
                        sendCmd();
                        activity.showProgress();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideProgress();
                                if (HomniHelper.mWriteFinish) {
                                    if (isVisible()) {
                                        // For device 1 this fragment is removed from the back
                                        // stack; for any other value the activity is asked to show
                                        // another screen and the instance state is saved.
                                        if (device != 1) {
                                            activity.goFragment(110, 0);
                                            getFragmentManager().saveFragmentInstanceState(HomniFallSleepFragment.this);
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

                }

                break;
        }
    }


    /**
     * Any pending delayed write is cancelled first, so rapid changes collapse into one write of
     * the newest payload. With sEnable other than 1 the write is posted after delayTime; with
     * sEnable 1 it runs now, but only if no request is in flight; otherwise nothing is sent.
     */
    private void sendCmd() {
        mHandler.removeCallbacks(runnable);
        if (sEnable != (byte) 0x01) {
            mHandler.postDelayed(runnable, delayTime);
        } else if (HomniHelper.mWriteFinish) {
            // Inside this branch the flag is true, so the expression always stores false.
            HomniHelper.mWriteFinish = HomniHelper.mWriteFinish ? false : true;
            activity.homniHelper.setScene(bytes, activity.homniResultCallback);
        }
    }

    /**
     * Delayed write used by sendCmd; it does nothing if a request is still pending, so a change
     * made then is not sent until the next control change.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (HomniHelper.mWriteFinish) {
                HomniHelper.mWriteFinish = HomniHelper.mWriteFinish ? false : true;
                activity.homniHelper.setScene(bytes, activity.homniResultCallback);
                if (sceneNum != (byte) 0xFF) {
                    delayTime = 1500;
                } else delayTime = 0;
            }
        }
    };

    /**
     * Receives results the activity forwards; every message first hides the progress view.
     */
    private BaseHandler mHandler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            activity.hideProgress();
            Log.w("handleMessage: ", msg.what + "");
            if (what == 19) {
                // Reply text is comma-separated hex with spaces removed, in payload order: index 1
                // mode, 2 duration, 3 brightness, 4 sound number, 5 volume. For example "01, 06,
                // 0f, 32, 02, 1b" selects fade, puts the range bar at index 2 for 15 minutes, sets
                // brightness 50, picks spinner position 1 and sets volume 27.
                String data = (String) msg.obj;
                if (data != null && !"".equals(data)) {
                    String[] datas = data.replace(" ", "").split(",");
                    if ("05".equals(datas[1])) {
                        fallLightCardiac.setSelected(true);
                        fallSleepSlidingseekbar.setEnabled(false);
                        sceneMode = (byte)5;
                    }
                    if ("06".equals(datas[1])) {
                        fallLightFade.setSelected(true);
                        sceneMode = (byte)6;
                    }
                    if (datas[2] != null && !"".equals(datas[2])) {
                        int time = Integer.parseInt(datas[2], 16);
                        // Only the six multiples of five from 5 to 30 move the thumb; any other
                        // non-zero value is still stored in sceneDuration without moving it.
                        if (time == 5) {
                            fallSleepSlidingseekbar.setThumbIndices(0, 0);
                        }
                        if (time == 10) {
                            fallSleepSlidingseekbar.setThumbIndices(0, 1);
                        }
                        if (time == 15) {
                            fallSleepSlidingseekbar.setThumbIndices(0, 2);
                        }
                        if (time == 20) {
                            fallSleepSlidingseekbar.setThumbIndices(0, 3);
                        }
                        if (time == 25) {
                            fallSleepSlidingseekbar.setThumbIndices(0, 4);
                        }
                        if (time == 30) {
                            fallSleepSlidingseekbar.setThumbIndices(0, 5);
                        }
                        if (time != 0)
                            sceneDuration = (byte)time;
                    }
                    if (datas[3] != null && !"".equals(datas[3])) {
                        // setProgress triggers the seekbar listener, which rebuilds the payload
                        // with the new brightness; no send happens because that only occurs on
                        // touch release.
                        fallLightSeekbar.setProgress(Integer.parseInt(datas[3], 16));
                    }
                    if (datas[4] != null && !"".equals(datas[4])) {
                        if ("ff".equals(datas[4])) {
                            sceneNum = (byte) 0xFF;
                            fallSoundSwitch.setImageResource(R.drawable.off_blue);
                            fallLightDown.setEnabled(false);
                            fallSoundSpinner.setEnabled(false);
                            fallSoundSeekbar.setEnabled(false);
                            fallSoundDown.setEnabled(false);
                            soundSwitchText.setText("OFF");
                            swtich = false;
                        } else {
                            int num = Integer.parseInt(datas[4], 16);
                            // Numbers outside 1 to 6 fall back to sound 1 so the spinner position,
                            // num - 1, stays within the six entries.
                            if (num > 6 || num == 0) {
                                num = 1;
                            }
                            sceneNum = (byte) num;
                            fallLightDown.setEnabled(true);
                            fallSoundSpinner.setEnabled(true);
                            fallSoundSeekbar.setEnabled(true);
                            fallSoundDown.setEnabled(true);
                            fallSoundSwitch.setImageResource(R.drawable.on_blue);
                            soundSwitchText.setText("ON");
                            fallSoundSpinner.setSelection(num - 1);
                            swtich = true;
                        }
                    }
                    if (datas[5] != null && !"".equals(datas[5])) {
                        fallSoundSeekbar.setProgress(Integer.parseInt(datas[5], 16));
                    }
                }
            }
            // On a failed read, a retry task is scheduled to run every second from one second on;
            // each such message schedules another task on the shared timer.
            if (what == 20) {
                Toast.makeText(activity, R.string.Get_scene_fail, Toast.LENGTH_SHORT).show();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.w("run: ", "111");
                        // The task waits until the device is connected and no request is pending,
                        // then cancels itself so the read is retried once.
                        if (activity.homniConnectState && HomniHelper.mWriteFinish) {
                            Log.w("run: ", "2222");
                            cancel();
                            HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                            try {
                                // This sleep runs on the timer thread, so the UI is not blocked
                                // during the 3-second pause.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Runnable runnable1 = new Runnable() {
                                @Override
                                public void run() {
                                    activity.showProgress();
                                }
                            };
                            // The progress view is shown through mHandler's post instead of from
                            // the timer thread.
                            post(runnable1);
                            activity.homniHelper.getSleepScene(activity.homniResultCallback);
                            Resend = true;
                        }
                    }
                }, 1000, 1000);
            }
            if (what == 13) {
                activity.hideProgress();
            }
        }
    };
    /**
     * Back-button listener: sends the scene with sEnable 1 and, after 3 seconds, for device 1
     * only, leaves the screen if the write flag is set again and the fragment is still visible.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sEnable = (byte) 0x01;
            bytes = new byte[]{sEnable, sceneMode, sceneDuration, sceneBrightness, sceneNum, sceneVol, sceneRed, sceneGreen, sceneBlue, sceneWarm};
            if (HomniHelper.mWriteFinish) {
                sendCmd();
                activity.showProgress();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                        if (HomniHelper.mWriteFinish && isVisible()) {
                            if (device == 1) {
                                activity.ShowFragment();
                                getFragmentManager().popBackStack();
                            }
                        }
                    }
                }, 3000);
            } else
                Toast.makeText(activity, R.string.Homni_disconnected, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Title menu button opens the activity's drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 打开左侧侧滑栏
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    /**
     * Context overload used on API 23 and later; it registers mHandler with the activity so
     * forwarded results reach handleMessage.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    /**
     * Cancelling the timer stops any pending read retries once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        timer.cancel();
        activity.hideProgress();
        super.onDestroy();
    }

    /**
     * Activity overload kept for older platforms; the version check stops handlers from being
     * registered twice where both overloads are called.
     */
    @Override
    public void onAttach(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    private void setHandler() {
        activity.setHandler(mHandler);
    }


}
