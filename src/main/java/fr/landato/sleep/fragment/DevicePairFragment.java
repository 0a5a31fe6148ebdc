/*
 * Shows the second pairing step for one of three device kinds and moves on when the step is
 * confirmed. On setup it reads a device code from its arguments. A code of 12, 22 or 32 is saved
 * under the "pair" key, and any other code is replaced by the last saved one. setContent then
 * fills the step text and image for that code, and the confirm button sends the code plus one to
 * the activity.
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

public class DevicePairFragment extends BaseFragment {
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
    TextView commonUpTitle;
    private MenuActivity activity;
    private int device;
    /**
     * Key under which ShareUtil keeps the last accepted pairing code.
     */
    private final String PAIR = "pair";
    @Override
    public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    /**
     * Pops the top back-stack entry without checking the count, unlike the power step, which keeps
     * the last entry.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };
    /**
     * The host is fetched at click time and cast to MenuActivity, so any other host fails here.
     */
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
        // Called for its side effect; the boolean result is only checked on confirm.
        activity.BluetoothOpen();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        // A missing "device" argument reads as 0, which falls into the restore branch below.
        device = getArguments().getInt("device");
        if(device == 12||device == 22||device == 32){
            ShareUtil.put(MyApplication.getContext(), PAIR, device);
        }else{
            // This branch lets the screen be rebuilt from a non-pairing code, e.g. device 0 shows
            // the last saved 22. With nothing saved, the default 0 matches no case and the layout
            // keeps its own content.
            device = (int)ShareUtil.get(MyApplication.getContext(), PAIR, 0);
        }
        setContent(device);
    }
    private void setContent(int device) {
        // Only code 12 also relabels the confirm button; the other cases keep the layout's label.
        switch (device){
            case 12:
                stupeNo.setText(R.string.homni_pairing_step2_title);
                stupeContext.setText(R.string.homni_pairing_step2_subtitle);
                contentImage.setImageResource(R.drawable.omni_setup_2);
                contentConfirm.setText(R.string.homni_pairing_step2_confirm);
                break;
            case 22:
                stupeNo.setText(R.string.reston_pairing_step2_title);
                stupeContext.setText(R.string.reston_pairing_step2_subtitle);
                contentImage.setImageResource(R.drawable.reston_setup_2);
                break;
            case 32:
                stupeNo.setText(R.string.dot_pairing_step2_title);
                stupeContext.setText(R.string.dot_pairing_step2_subtitle);
                contentImage.setBackgroundResource(R.drawable.dot_pairing_setup_2);
                break;
        }
    }

    @OnClick(R.id.content_confirm)
    public void onClick() {
        // Advances only when BluetoothOpen reports true; otherwise the tap does nothing. The field
        // itself is incremented, so 12 becomes 13 and is sent with screen id 103.
        if(activity.BluetoothOpen()){
            device++;
            activity.goFragment(103,device);
        }
    }
}
