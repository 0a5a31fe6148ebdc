/*
 * Shows the final placement screen of device setup, reusing the shared connect-device layout with
 * its own texts and image. It reads a device number from the fragment arguments in
 * initAllMembersView. It overrides the confirm button's label and its click handling so that a tap
 * sends that number to MenuActivity.goFragment together with 3. The menu icon opens the drawer.
 */
package fr.landato.sleep.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;

public class ExperienceFragment extends BaseFragment {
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

    MenuActivity activity;
    /**
     * Read from the "device" argument; forwarded unchanged to goFragment when the user confirms.
     */
    private int device;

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
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        setMeunClick(menuListener);
        activity = (MenuActivity) getActivity();
        // getArguments() must be non-null; if the key is absent, getInt returns 0 and 0 is passed
        // on.
        device = getArguments().getInt("device");

        contentConfirm.setText("ACCESS MY DATA");
        stupeNo.setText("PLACEMENT");
        stupeContext.setText("Please clip the device to the corner of your pillow");
        // New params replace the ones from the layout: full width, height from content.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 103 px top and 75 px bottom gaps look different sizes on
        // screens of different density.
        linearParams.setMargins(0, 103, 0,75);
        contentImage.setLayoutParams(linearParams);
        contentImage.setBackgroundResource(R.drawable.have_a_nice_sleep_experience);
        // Set by hand because this fragment's view binding attaches no click handler to
        // contentConfirm.
        contentConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: opened with device = 2, a tap calls goFragment(3, 2).
                activity.goFragment(3, device);
            }
        });
    }

    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MenuActivity activity = (MenuActivity) getActivity();
            activity.OpenDrawer();
        }
    };
}
