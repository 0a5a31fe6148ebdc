/*
 * Shows the first pairing step, powering the device, for one of three device kinds. Setup follows
 * the same pattern as the pairing step. It reads a device code from the arguments, saves 11, 21 or
 * 31 under the "power" key and otherwise restores the last saved code. It then fills the step
 * title, subtitle and background image for that code. Confirm adds one to the code and hands it to
 * the activity with screen id 102, so 11 becomes 12, a code the pairing step accepts.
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
import fr.landato.sleep.utils.ShareUtil;

public class DevicePowerFragment extends BaseFragment {
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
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
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    private MenuActivity activity;
    private int device;
    /**
     * Key for ShareUtil, distinct from the pairing step's key, so each screen restores its own
     * last code.
     */
    private final String POWER = "power";
    @Override
    public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    /**
     * Pops only while more than one entry is on the back stack, so this button never removes the
     * last one.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStack();
            }
        }
    };
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity activity = (MenuActivity) getActivity();
            activity.OpenDrawer();
        }
    };

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        // getInt yields 0 when the key is absent, which takes the restore branch.
        device = getArguments().getInt("device");
        if (device == 11 || device == 21 || device == 31) {
            ShareUtil.put(MyApplication.getContext(), POWER, device);
        } else {
            // With nothing saved this stays 0, no case in setContent matches, and the layout's
            // default texts and image remain.
            device = (int) ShareUtil.get(MyApplication.getContext(), POWER, 0);
        }
        setContent(device);
    }

    /**
     * All three cases set the picture as the view background rather than as its image source.
     */
    private void setContent(int device) {
        switch (device) {
            case 11:
                stupeNo.setText(R.string.homni_pairing_step1_title);
                stupeContext.setText(R.string.homni_pairing_step1_subtitle);
                contentImage.setBackgroundResource(R.drawable.omni_setup_1);
                break;
            case 21:
                stupeNo.setText(R.string.reston_pairing_step1_title);
                stupeContext.setText(R.string.reston_pairing_step1_subtitle);
                contentImage.setBackgroundResource(R.drawable.reston_setup_1);
                break;
            case 31:
                stupeNo.setText(R.string.dot_pairing_step1_title);
                stupeContext.setText(R.string.dot_pairing_step1_subtitle);
                contentImage.setBackgroundResource(R.drawable.dot_pairing_setup_1);
                break;
        }
    }

    @OnClick(R.id.content_confirm)
    public void onClick() {
        // Unlike the pairing step, no Bluetooth check gates this. Each tap increments the stored
        // field before sending it.
        device++;
        activity.goFragment(102, device);
    }
}
