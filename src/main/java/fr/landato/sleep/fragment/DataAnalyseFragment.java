/*
 * Hosts a sleep-analysis screen with two tabs, a per-night view and a weekly view, inside a child
 * fragment container. Setup wires the title bar: back and the up-title pop the outer stack, the
 * menu opens the activity's drawer, and the person icon asks the activity to navigate. Setup then
 * shows the night tab. Tab clicks go through onClick, which records the current page and calls
 * goFragment. goFragment restyles the tab labels and the left icon, then swaps in a fresh child
 * fragment. activity and fragmentManager must be set before the first goFragment call.
 */
package fr.landato.sleep.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;

public class DataAnalyseFragment extends BaseFragment {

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
    @BindView(R.id.analyse_left)
    ImageView analyseLeft;
    @BindView(R.id.analyse_night)
    TextView analyseNight;
    @BindView(R.id.analyse_week)
    TextView analyseWeek;
    @BindView(R.id.analyse_right)
    ImageView analyseRight;
    @BindView(R.id.analyse_fragment)
    FrameLayout analyseFragment;

    /**
     * This field is set only during initAllMembersView. goFragment reads tab colours through it,
     * so it must not be null before a tab switch.
     */
    MenuActivity activity;

    /**
     * This field holds 1 for the night tab and 2 for the week tab. It decides whether the left
     * calendar icon does anything.
     */
    private int currentPage;

    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    /**
     * This field holds the child fragment most recently created by goFragment. Each switch
     * replaces it with a new instance, so the calendar click always talks to the one now on
     * screen.
     */
    private NightDataFragment fragment1;
    private WeekAnalyseFragment fragment2;

    @Override
    public int getContentViewId() {
        return R.layout.data_analyse_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The back arrow and the up-title text share one listener, so both leave this screen the
        // same way.
        setBackClick(clickListener);
        setMeunClick(menuListener);
        commonUpTitle.setText(R.string.sleep_dashboard_back);
        commonUpTitle.setBackgroundResource(R.color.app_theme_color);
        commonUpTitle.setVisibility(View.VISIBLE);
        commonUpTitle.setOnClickListener(clickListener);
        commonTitleName.setVisibility(View.GONE);
        commonTitlePerson.setVisibility(View.VISIBLE);

        // The activity is cast and stored before InitView runs, because goFragment calls
        // ContextCompat.getColor with it.
        activity = (MenuActivity) getActivity();

        commonTitlePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(7, 0);
            }
        });

        // A child manager keeps the tab fragments inside this fragment's own container, so they
        // are torn down with it.
        fragmentManager = getChildFragmentManager();
        InitView();

    }

    private void InitView() {
        analyseLeft.setImageResource(R.drawable.calendar);
        analyseRight.setVisibility(View.GONE);
        analyseNight.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
        analyseWeek.setTextColor(ContextCompat.getColor(activity, R.color.title_content_text_color));
        // goFragment(1) applies the same night styling again and sets fragment1. currentPage is
        // set afterwards to match.
        goFragment(1);
        currentPage = 1;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getFragmentManager returns the manager that holds this fragment, not the child one.
            // Popping it therefore leaves the analysis screen instead of switching tabs.
            getFragmentManager().popBackStack();

        }
    };

    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity activity = (MenuActivity) getActivity();
            activity.OpenDrawer();

        }
    };

    @OnClick({R.id.analyse_left, R.id.analyse_night, R.id.analyse_week, R.id.analyse_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.analyse_left:
                // The calendar only acts on the night page. On the week page, fragment1 may be
                // stale, and the click is ignored.
                if (currentPage == 1) {
                    fragment1.showDateDialog();
                }
                break;
            // analyse_right has no case, so its clicks fall through the switch without effect.
            case R.id.analyse_night:
                currentPage = 1;
                goFragment(1);
                break;
            case R.id.analyse_week:
                currentPage = 2;
                goFragment(2);
                break;
        }
    }

    /**
     * 切换fragment
     */
    private void goFragment(int fragment) {
        // Each call opens a new transaction. replace removes whatever child is in the container,
        // and because nothing is added to the back stack, the back button never returns to the
        // previous tab.
        transaction = fragmentManager.beginTransaction();
        switch (fragment) {
            case 1:
                analyseLeft.setImageResource(R.drawable.calendar);
                analyseLeft.setVisibility(View.VISIBLE);
                analyseRight.setVisibility(View.GONE);
                analyseNight.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                analyseWeek.setTextColor(ContextCompat.getColor(activity, R.color.title_content_text_color));
                fragment1 = new NightDataFragment();
                transaction.replace(R.id.analyse_fragment, fragment1);
                break;
            case 2:
                // On the week tab, both arrows are hidden, so the calendar cannot be clicked
                // there.
                analyseLeft.setVisibility(View.GONE);
                analyseRight.setVisibility(View.GONE);
                analyseWeek.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
                analyseNight.setTextColor(ContextCompat.getColor(activity, R.color.title_content_text_color));
                fragment2 = new WeekAnalyseFragment();
                transaction.replace(R.id.analyse_fragment, fragment2);
                break;

            // Any other value still commits a transaction, but it holds only the transition and no
            // fragment change.
            default:
                break;
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }
}
