/*
 * Shows a one-shot loading animation under a pairing title, then asks the host MenuActivity to
 * switch screens once the animation has played. initAllMembersView sets up the title bar and
 * starts a Glide load of an animated drawable. When the frames are ready, the listener sums their
 * delays and posts a delayed message to handler, whose handleMessage calls goFragment(68, 0).
 * onDestroyView drops that pending message, and the menu button opens the activity's drawer.
 */
package fr.landato.sleep.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;

public class SettingUpdateFragment extends BaseFragment {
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
    @BindView(R.id.device_layout)
    LinearLayout deviceLayout;
    @BindView(R.id.setting_loading)
    ImageView settingLoading;

    /**
     * Total frame delay in milliseconds, starting at 0 and added to in onResourceReady.
     */
    int duration = 0;
    /**
     * A Handler built with no arguments, so messages run on the looper of the thread that
     * constructs the fragment; the activity check skips navigation if the fragment is detached
     * when the delay ends.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            ((MenuActivity) getActivity()).goFragment(68, 0);
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.setting_update_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isDoubleClick) {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Removing every pending message here keeps the delayed navigation from firing after the
        // view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);
        setBackClick(null);
        setMeunClick(menuListener);
        Glide.with(this)
                .load(R.drawable.loading_bar)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; no message is
                        // sent, so the screen does not move on by itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The cast expects the loaded resource to be an animated GIF. Summing each
                        // frame's delay gives one play length: for example, 20 frames of 50 ms
                        // give 1000 ms, so the message is sent 1400 ms after loading.
                        GifDrawable drawable = (GifDrawable) resource;
                        GifDecoder decoder = drawable.getDecoder();
                        for (int i = 0; i < drawable.getFrameCount(); i++) {
                            duration += decoder.getDelay(i);
                        }
                        handler.sendEmptyMessageDelayed(0, duration + 400);
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(settingLoading, 1));

    }

    /**
     * Set up when the fragment is built, so it already exists when initAllMembersView passes it to
     * setMeunClick; it expects the host activity to be a MenuActivity.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity m = (MenuActivity) getActivity();
            m.OpenDrawer();

        }
    };
}
