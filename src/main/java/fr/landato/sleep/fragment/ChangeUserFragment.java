/*
 * Lists the saved login users and sends taps on them, and on three buttons, to other screens
 * through the hosting MenuActivity. On setup it reads a JSON array of Loginuser from ShareUtil
 * storage and parses it with Gson into list. The adapter then renders each entry and marks the
 * current user, found by comparing emails with MyApplication.getUser_2(). Clicks call
 * activity.goFragment with a code and an argument. The sync-state check on activity blocks some of
 * them, so list and activity must be set by initAllMembersView before any click arrives.
 */
package fr.landato.sleep.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.activity.SetInfoActivity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.utils.ShareUtil;

import java.lang.reflect.Type;
import java.util.List;

public class ChangeUserFragment extends BaseFragment {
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
    @BindView(R.id.change_recycler)
    RecyclerView changeRecyclerview;
    @BindView(R.id.login_confirm)
    Button loginConfirm;
    @BindView(R.id.delete_user)
    Button deleteUser;
    @BindView(R.id.create_btn)
    Button createBtn;
    /**
     * Renders list with the user_list_item row layout; built once in initAllMembersView.
     */
    BaseRecyclerAdapter adapter;
    /**
     * Parsed users in stored order; positions in this list are what goFragment receives for a
     * chosen user.
     */
    List<Loginuser> list;
    /**
     * Host activity, used by every click callback for navigation, the drawer and the sync flags.
     */
    MenuActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.change_user_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (MenuActivity) getActivity();
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        setMeunClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.OpenDrawer();
            }
        });
        commonUpTitle.setBackground(null);
        commonUpTitle.setVisibility(View.VISIBLE);
        commonTitlePerson.setVisibility(View.VISIBLE);
        commonTitleFlag.setVisibility(View.VISIBLE);
        commonTitleName.setVisibility(View.GONE);
        Gson gson = new Gson();
        // Falls back to an empty string when nothing has been stored under the LoginUser key.
        String hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds Loginuser
        // objects rather than untyped maps.
        Type type = new TypeToken<List<Loginuser>>() {
        }.getType();
        list = gson.fromJson(hasLogin, type);
        adapter = new BaseRecyclerAdapter(getActivity(), list, R.layout.user_list_item) {
            @Override
            protected void convert(final BaseViewHolder helper, Object item) {
                final Loginuser loginuser = (Loginuser) item;
                // Rows are recycled, so both branches must set the profile button's visibility and
                // the delete icon. Otherwise a row reused from the current user would keep its
                // state.
                if (loginuser.getEmail().equals(MyApplication.getUser_2().getEmail())) {
                    helper.getView(R.id.change_profile).setVisibility(View.VISIBLE);
                    helper.setBackgroundRes(R.id.add_user_delete, R.drawable.agree);
                } else {
                    helper.getView(R.id.change_profile).setVisibility(View.GONE);
                    helper.setBackgroundRes(R.id.add_user_delete, R.drawable.disagree);
                }
                // Gender 1 picks the men icon; every other value, including 0, picks the women
                // icon.
                if (loginuser.getGender() == 1) {
                    helper.setImageResource(R.id.add_user_img, R.drawable.account_men);
                } else {
                    helper.setImageResource(R.id.add_user_img, R.drawable.account_women);
                }
                helper.setText(R.id.add_user_name, loginuser.getName());
                helper.setOnClickListener(R.id.add_user_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only when both sync flags equal 2 is the action refused with a toast; if
                        // either flag has any other value, the click proceeds.
                        if (activity.SynDataing == 2 && activity.homniSynDataing == 2) {
                            Toast.makeText(activity, R.string.dot_pairing_step3_sync_progress, Toast.LENGTH_SHORT).show();
                        } else {
                            // Tapping the current user's own button does nothing, since the target
                            // is always another user.
                            if (!loginuser.getEmail().equals(MyApplication.getUser_2().getEmail())) {
                                // indexOf returns the position of the first element in list equal
                                // to this entry.
                                activity.goFragment(8, list.indexOf(loginuser));
                            }
                        }
                    }
                });
                helper.setOnClickListener(R.id.change_profile, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation needs a current user; the button is shown only on that user's
                        // row.
                        if (MyApplication.getUser_2() != null) {
                            activity.goFragment(5, 0);
                        }
                    }
                });

            }
        };
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Unlike the row's button, a tap on the row itself is not blocked by the sync
                // flags.
                if (!list.get(position).getEmail().equals(MyApplication.getUser_2().getEmail())) {
                    activity.goFragment(8, list.indexOf(list.get(position)));
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyApplication.getContext());
        changeRecyclerview.setLayoutManager(linearLayoutManager);
        changeRecyclerview.setAdapter(adapter);
    }

    /**
     * The three buttons share this handler and are told apart by view id.
     */
    @OnClick({R.id.login_confirm, R.id.delete_user, R.id.create_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_confirm:
                // Same sync guard as the row button: opening this screen is refused while both
                // flags are 2.
                if (activity.SynDataing == 2 && activity.homniSynDataing == 2) {
                    Toast.makeText(activity, R.string.dot_pairing_step3_sync_progress, Toast.LENGTH_SHORT).show();
                } else {
                    activity.goFragment(65, 0);
                }
                break;
            case R.id.delete_user:
                activity.goFragment(6, 0);
                break;
            case R.id.create_btn:
                // Account creation opens SetInfoActivity as a separate activity rather than
                // swapping fragments.
                startActivity(new Intent(getActivity(), SetInfoActivity.class));
                break;
        }
    }
}
