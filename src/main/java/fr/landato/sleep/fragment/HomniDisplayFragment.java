/*
 * Lets the user choose what a paired Homni device shows on its screen, the time format and a
 * display mode, and sends each choice to it over MenuActivity's homniHelper. Current choices live
 * in three byte fields that start at 1. They are loaded from a per-user ShareUtil entry when the
 * view is set up, and changed by the buttons. Every change and every confirm is sent only while
 * the static HomniHelper.mWriteFinish is true; the flag is cleared on each send. Confirm also
 * saves the choices and then navigates in a way that depends on the device argument.
 */
package fr.landato.sleep.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.utils.ShareUtil;

public class HomniDisplayFragment extends BaseFragment {
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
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
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.dispaly_setting_layout)
    LinearLayout dispalySettingLayout;
    @BindView(R.id.dispaly_setting_temp)
    Button dispalySettingTemp;
    @BindView(R.id.dispaly_setting_temp_hum)
    Button dispalySettingTempHum;
    @BindView(R.id.dispaly_setting_hour)
    Button dispalySettingHour;
    @BindView(R.id.fall_light_down)
    ImageView fallLightDown;
    @BindView(R.id.dispaly_setting_12)
    Button dispalySetting12;
    @BindView(R.id.dispaly_setting_24)
    Button dispalySetting24;
    @BindView(R.id.dispaly_setting_no)
    Button dispalySettingNo;
    @BindView(R.id.dispaly_setting_off)
    Button dispalySettingOff;
    @BindView(R.id.content_confirm)
    Button contentConfirm;
    @BindView(R.id.dispaly_setting_content_layout)
    LinearLayout dispalySettingContentLayout;
    private MenuActivity activity;
    private int device;
    /**
     * Display choice: 1 hour, 2 temperature, 3 temperature and humidity; second byte of each
     * payload.
     */
    private byte dispaly = 1;
    /**
     * Mode: 1 for the "no" button, 2 for the "off" button; first byte of each payload.
     */
    private byte Display_mode = 1;
    /**
     * Time format: 1 for 12-hour, 2 for 24-hour; third byte of each payload.
     */
    private byte Time_formart = 1;
    /**
     * Last payload built; rebuilt before every send, so it always reflects the current three
     * fields.
     */
    private byte[] bytes;
    /**
     * Suffix added to the user's email to form the ShareUtil key, so each account keeps its own
     * settings.
     */
    private final String DISPLAY = "DisPlay";

    @Override
    public int getContentViewId() {
        return R.layout.homni_display_setting_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isfrombackkey) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        setTitleContent(R.string.homni_display_settings_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        device = getArguments().getInt("device");
        // Returns "" when nothing is saved, and then the three fields stay at 1 and no option
        // button is marked selected.
        String sleepEnvironment = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DISPLAY, "");
        if (sleepEnvironment != null && !"".equals(sleepEnvironment)) {
            // The saved order is display, time format, mode, e.g. "2,1,1"; Byte.valueOf throws
            // NumberFormatException on a malformed entry.
            String[] ss = sleepEnvironment.split(",");
            dispaly = Byte.valueOf(ss[0]);
            Time_formart = Byte.valueOf(ss[1]);
            Display_mode = Byte.valueOf(ss[2]);
            // Selection marks are set from the saved strings, and a value outside 1 to 3 (or 1 to
            // 2) leaves that group with nothing selected.
            if ("1".equals(ss[0])) {
                dispalySettingHour.setSelected(true);
            }
            if ("2".equals(ss[0])) {
                dispalySettingTemp.setSelected(true);
            }
            if ("3".equals(ss[0])) {
                dispalySettingTempHum.setSelected(true);
            }
            if ("1".equals(ss[1])) {
                dispalySetting12.setSelected(true);
            }
            if ("2".equals(ss[1])) {
                dispalySetting24.setSelected(true);
            }
            if ("1".equals(ss[2])) {
                dispalySettingNo.setSelected(true);
            }
            if ("2".equals(ss[2])) {
                dispalySettingOff.setSelected(true);
            }
        }

    }

    /**
     * One handler for all option buttons, the collapsible header and confirm; it branches on the
     * clicked view's id.
     */
    @OnClick({R.id.dispaly_setting_12, R.id.dispaly_setting_24, R.id.dispaly_setting_temp,
            R.id.dispaly_setting_temp_hum, R.id.dispaly_setting_layout, R.id.dispaly_setting_no,
            R.id.dispaly_setting_off, R.id.dispaly_setting_hour,
            R.id.content_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_confirm:
                // A previous write still pending leaves the flag false, so confirm then skips the
                // device write but still saves and navigates.
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    // The payload order differs from the saved order: hour display, 24-hour, off
                    // gives bytes {2, 1, 2} but saves "1,2,2".
                    bytes = new byte[]{Display_mode, dispaly, Time_formart};
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                // Saved whether or not the write above was sent.
                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DISPLAY, dispaly + "," + Time_formart + "," + Display_mode);
                // Any device value other than 1 empties the back stack and calls goFragment(3, 1);
                // device 1 restores MenuActivity's view and pops only this screen.
                if (device != 1){
                    // 1: pop inclusive
                    getFragmentManager().popBackStackImmediate(null, 1);
                    activity.goFragment(3, 1);
                } else {
                    activity.ShowFragment();
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.dispaly_setting_12:
                dispalySetting12.setSelected(true);
                dispalySetting24.setSelected(false);
                Time_formart = 1;
                // The payload is built before the flag check, so a tap while a write is pending
                // still updates the UI and fields but sends nothing.
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish){
                    // Inside this branch the flag is true, so this always sets it to false until
                    // something else sets it back.
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            case R.id.dispaly_setting_24:
                dispalySetting12.setSelected(false);
                dispalySetting24.setSelected(true);
                Time_formart = 2;
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            case R.id.dispaly_setting_temp:
                dispalySettingHour.setSelected(false);
                dispalySettingTemp.setSelected(true);
                dispalySettingTempHum.setSelected(false);
                dispaly = 2;
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            case R.id.dispaly_setting_temp_hum:
                dispalySettingHour.setSelected(false);
                dispalySettingTemp.setSelected(false);
                dispalySettingTempHum.setSelected(true);
                dispaly = 3;
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            case R.id.dispaly_setting_no:
                dispalySettingOff.setSelected(false);
                dispalySettingNo.setSelected(true);
                Display_mode = 1;
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            case R.id.dispaly_setting_off:
                dispalySettingOff.setSelected(true);
                dispalySettingNo.setSelected(false);
                Display_mode = 2;
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            // Toggles the options panel; the arrow shows down_grey when collapsed and up_grey when
            // expanded.
            case R.id.dispaly_setting_layout:
                if (dispalySettingContentLayout.getVisibility() == View.VISIBLE) {
                    dispalySettingContentLayout.setVisibility(View.GONE);
                    fallLightDown.setImageResource(R.drawable.down_grey);
                } else {
                    dispalySettingContentLayout.setVisibility(View.VISIBLE);
                    fallLightDown.setImageResource(R.drawable.up_grey);
                }
                break;
            case R.id.dispaly_setting_hour:
                dispalySettingHour.setSelected(true);
                dispalySettingTemp.setSelected(false);
                dispalySettingTempHum.setSelected(false);
                dispaly = 1;
                bytes = new byte[]{Display_mode, dispaly, Time_formart};
                if(HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = HomniHelper.mWriteFinish?false:true;
                    activity.homniHelper.setDisplay(bytes,activity.homniResultCallback);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Back arrow: device 1 makes MenuActivity show its view again first; every device value then
     * pops this screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (device == 1) {
                activity.ShowFragment();
            }
            getFragmentManager().popBackStack();
        }
    };

    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MenuActivity activity = (MenuActivity) getActivity();
            activity.OpenDrawer();
        }
    };
}
