/*
 * Shows one fixed placement step of device pairing, reusing the shared connect-device layout. It
 * fills in the pairing title, a placement subtitle and a setup picture, then wires up the title
 * bar. The back arrow pops only this screen and the menu icon opens MenuActivity's drawer. The
 * confirm button empties the whole back stack before handing control to MenuActivity.goFragment.
 */
package fr.landato.sleep.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;

public class DotOverFragment extends BaseFragment {
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.title_back_layout)
    RelativeLayout titleBackLayout;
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
    /**
     * Host activity, cached in initAllMembersView; the confirm handler uses this field, so it must
     * be set before a confirm tap can arrive.
     */
    private MenuActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.connet_device_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isfrombackkey) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        // The cast throws ClassCastException if the fragment is hosted by anything other than
        // MenuActivity.
        activity = (MenuActivity) getActivity();
        setBackClick(clickListener);
        setMeunClick(menuListener);
        setContent();
    }

    /**
     * 设置提示文字及图片
     */
    private void setContent() {
        stupeContext.setText(R.string.dot_placement_subtitle);
        // Applied as the background, not the image source, so the drawable is stretched to the
        // view's bounds.
        contentImage.setBackgroundResource(R.drawable.dot_pairing_setup_8);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Removes only the top back-stack entry, unlike the confirm button, which clears the
            // whole stack.
            getFragmentManager().popBackStack();
        }
    };

    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Looks up the activity again at click time instead of using the cached field.
            MenuActivity activity = (MenuActivity) getActivity();
            activity.OpenDrawer();
        }
    };
    @OnClick(R.id.content_confirm)
    public void onClick() {
        // 1: pop inclusive
        getFragmentManager().popBackStackImmediate(null, 1);
        // popBackStackImmediate runs synchronously, so the back stack is already empty when
        // goFragment receives 3 and 3.
        activity.goFragment(3, 3);
    }
}
