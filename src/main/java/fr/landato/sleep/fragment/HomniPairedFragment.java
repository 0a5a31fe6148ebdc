/*
 * Shows the pairing screen inside MenuActivity and moves to other fragments when its buttons are
 * pressed. initAllMembersView sets the title, keeps the activity and installs the back and menu
 * handlers. Back calls goFragment(104, 14), cancel calls goFragment(3, 0) and settings calls
 * goFragment(107, 0), while the menu icon opens the drawer.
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

import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;

public class HomniPairedFragment extends BaseFragment {
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.stupe_no)
    TextView stupeNo;
    @BindView(R.id.stupe_error)
    TextView stupeError;
    @BindView(R.id.stupe_context)
    TextView stupeContext;
    @BindView(R.id.content_image)
    ImageView contentImage;
    @BindView(R.id.device_layout)
    LinearLayout deviceLayout;
    @BindView(R.id.cancel_btn)
    Button cancelBtn;
    @BindView(R.id.setting_btn)
    Button settingBtn;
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
    /**
     * Set in initAllMembersView; the back listener and the button handler both use it, so they
     * rely on that method having run first.
     */
    private MenuActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.homni_paired_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);

    }

    /**
     * Back returns through the activity's goFragment rather than popping the back stack.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.goFragment(104, 14);
        }
    };

    /**
     * Looks the activity up again at click time and opens its drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };


    /**
     * Both buttons hand navigation to the activity; any other id falls through the switch and does
     * nothing.
     */
    @OnClick({R.id.cancel_btn, R.id.setting_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                activity.goFragment(3,0);
                break;
            case R.id.setting_btn:
                activity.goFragment(107,0);
                break;
        }
    }
}
