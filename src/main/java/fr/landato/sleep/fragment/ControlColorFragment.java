/*
 * Screen that steers a light's colour, brightness, on/off state and lighting mode through the host
 * MenuActivity's homniHelper. On setup it restores the picker position and brightness saved under
 * the signed-in user's email, then attaches listeners that turn picker moves, seekbar releases and
 * button taps into writes. Every write passes through the static HomniHelper.mWriteFinish gate: it
 * is sent only when the flag is true, and the flag is set false just before sending, so an event
 * arriving while it is false is dropped. Nothing here sets it back to true.
 */
package fr.landato.sleep.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.customview.ColorPickView;
import fr.landato.sleep.utils.ByteUtils;
import fr.landato.sleep.utils.ShareUtil;

public class ControlColorFragment extends BaseFragment {
    /**
     * Lighting mode last requested; only the reset button sets it, to 4.
     */
    int mode = 0;
    /**
     * On/off value for the next setLight call: 1 to turn on, 0 to turn off.
     */
    byte light;


    @BindView(R.id.contorl_switch)
    ImageView contorlSwitch;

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
    @BindView(R.id.control_brightness_seekbar)
    SeekBar controlBrightnessSeekbar;
    @BindView(R.id.control_color_picker)
    ColorPickView controlColorPicker;


    @BindView(R.id.title_back_layout)
    RelativeLayout titleBackLayout;
    @BindView(R.id.contorl_reset)
    ImageView contorlReset;
    @BindView(R.id.color_layout)
    RelativeLayout colorLayout;

    /**
     * Host activity, assigned during initAllMembersView; the listeners read isLigth, homniHelper
     * and homniResultCallback from it, so they rely on that assignment.
     */
    MenuActivity activity;
    /**
     * Red, green and blue bytes, allocated once in initAllMembersView and refilled in place on
     * each picker change.
     */
    private byte[] colorByte;
    private byte[] lightMode;
    /**
     * Suffixes appended to the user's email to form the preference keys, so each user keeps
     * separate saved values.
     */
    private final String COLORX="ColorX";
    private final String COLORY="ColorY";
    private final String BRIGTH="brigth";

    @Override
    public int getContentViewId() {
        return R.layout.control_color_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        // Returns false whatever isBack is.
        return false;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pops the top of the fragment back stack; the same listener serves the back icon and
            // the up-title text.
            getFragmentManager().popBackStack();
        }
    };
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Casts without a check, so a host other than MenuActivity throws ClassCastException.
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    @Override
    protected void initAllMembersView(final Bundle savedInstanceState) {
        setBackClick(clickListener);
        setMeunClick(menuListener);
        commonUpTitle.setText(R.string.sleep_dashboard_back);
        commonUpTitle.setBackgroundResource(R.color.app_theme_color);
        commonUpTitle.setVisibility(View.VISIBLE);
        commonUpTitle.setOnClickListener(clickListener);
        commonTitleName.setVisibility(View.GONE);
        commonTitlePerson.setVisibility(View.VISIBLE);
        // A stored position of 0 means nothing was saved; brightness falls back to 10 when no
        // value exists.
        int x= (int) ShareUtil.get(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+COLORX,0);
        int y= (int) ShareUtil.get(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+COLORY,0);
        int b= (int) ShareUtil.get(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+BRIGTH,10);
        // A stored brightness of 0 is skipped, leaving the seekbar at its layout value.
        if (b != 0){
            controlBrightnessSeekbar.setProgress(b);
        }
        // Both coordinates must be non-zero, so a saved position with either coordinate at 0 is
        // not restored.
        if (x != 0 && y != 0){
            controlColorPicker.setRockPosition(x,y);
        }
        activity = (MenuActivity) getActivity();

        colorByte = new byte[3];
        lightMode = new byte[1];
        // Only the on icon is set here; when the light is off, the icon stays as the layout
        // defines it.
        if (activity.isLigth) {
            contorlSwitch.setImageResource(R.drawable.turn_on);
        }

        controlColorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color, int x, int y) {
                // Each channel goes from 0..255 to hex text, e.g. red 200 gives "c8", and the
                // first byte parsed from that text is stored; an empty parse result stores 0
                // instead.
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.red(color))).length > 0) {
                    colorByte[0] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.red(color)))[0];
                } else {
                    colorByte[0] = 0;
                }
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.green(color))).length > 0) {
                    colorByte[1] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.green(color)))[0];
                } else {
                    colorByte[1] = 0;
                }
                if (ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.blue(color))).length > 0) {
                    colorByte[2] = ByteUtils.hexStr2ByteArray(Integer.toHexString(Color.blue(color)))[0];
                } else {
                    colorByte[2] = 0;
                }


                // The colour and picker position are saved only when the write is sent, so a
                // change dropped by the gate leaves the stored values as they were.
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.setColor(colorByte, activity.homniResultCallback);
                    ShareUtil.put(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+"Color" , color);
                    ShareUtil.put(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+COLORX , x);
                    ShareUtil.put(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+COLORY , y);
                }
            }
        });
       // A one-element array lets the anonymous listener change the value, because a captured
       // local must be final.
       final byte[] bytes = new byte[1];
        controlBrightnessSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    bytes[0] = (byte)i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is sent only on release, with the final progress, so dragging does
                // not issue a write for each step.
                bytes[0] = (byte) seekBar.getProgress();
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    // Saved before sending, as the narrowed byte widened back to int.
                    ShareUtil.put(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+BRIGTH,(int) bytes[0]);
                    activity.homniHelper.setBrightness(bytes,activity.homniResultCallback);
                }
            }
        });


        commonTitlePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goFragment(7,0);
            }
        });
    }

    @OnClick({R.id.contorl_reset, R.id.contorl_switch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contorl_reset:
                mode = 4;
                // The mode byte is updated even when the gate drops the write.
                lightMode[0] = (byte) mode;
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.setLightingMode(lightMode, activity.homniResultCallback);
                }
                break;
            case R.id.contorl_switch:

                // When a write is pending, the tap is ignored and neither the light value nor the
                // icon changes.
                if (!HomniHelper.mWriteFinish) {
                    break;
                }
                // light takes the opposite of the current state: off gives 1 and the on icon, on
                // gives 0 and the off icon.
                if (!activity.isLigth) {
                    light = 1;
                    contorlSwitch.setImageResource(R.drawable.turn_on);
                } else {
                    light = 0;
                    contorlSwitch.setImageResource(R.drawable.turn_off);
                }

                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.setLight(light, activity.homniResultCallback);
                }
                    // The icon and isLigth flip only on a tap that sends setLight.
                    activity.isLigth = !activity.isLigth;


                    break;
        }
    }

}
