/*
 * Lists the accounts stored as a JSON array under MyApplication.LoginUser, showing each with a
 * gender icon, its name and a delete button. Deleting asks for confirmation first. Deleting
 * another account rewrites the stored list and reopens the settings screen. Deleting the account
 * currently signed in also clears that user's device keys, saved credentials and token,
 * disconnects any connected device and sends the app to the login screen.
 */
package fr.landato.sleep.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.utils.ShareUtil;

import java.lang.reflect.Type;
import java.util.List;

public class SettingFragment extends BaseFragment {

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
    /**
     * Set in initAllMembersView; the dialog builder and the delete handlers depend on it.
     */
    MenuActivity activity;
    /**
     * Parsed from shared preferences and shared with the adapter; the delete handlers remove from
     * it and then write it back as JSON.
     */
    List<Loginuser> list;
    @BindView(R.id.setting_user_list)
    RecyclerView settingUserList;
    BaseRecyclerAdapter adapter;

    @Override
    public int getContentViewId() {
        return R.layout.setting_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        activity = (MenuActivity) getActivity();
        commonUpTitle.setText(R.string.sleep_dashboard_back);
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        setMeunClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.OpenDrawer();
            }
        });
        commonUpTitle.setBackground(null);
        commonUpTitle.setVisibility(View.VISIBLE);
        commonTitlePerson.setVisibility(View.VISIBLE);
        commonTitleFlag.setVisibility(View.VISIBLE);
        commonTitleName.setVisibility(View.GONE);

        // When nothing is stored the default is an empty string, and Gson returns null for it, so
        // list can be null.
        Gson gson = new Gson();
        String hasLogin;
        hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");
        Type type = new TypeToken<List<Loginuser>>() {
        }.getType();
        //所有的已登录User
        list = gson.fromJson(hasLogin, type);
        adapter = new BaseRecyclerAdapter(getActivity(), list, R.layout.user_list_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                final Loginuser loginuser = (Loginuser) item;
                helper.setBackgroundRes(R.id.add_user_delete, R.drawable.close_blue);
                // Gender 1 gets the men icon and any other value the women icon.
                if (loginuser.getGender() == 1)
                    helper.setImageResource(R.id.add_user_img, R.drawable.account_men);
                else
                    helper.setImageResource(R.id.add_user_img, R.drawable.account_women);
                helper.setText(R.id.add_user_name, loginuser.getName());
                // The delete button only opens the confirmation dialog; nothing is removed until
                // it is confirmed.
                helper.setOnClickListener(R.id.add_user_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPasswordDialog(loginuser);
                    }
                });
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyApplication.getContext());
        settingUserList.setLayoutManager(linearLayoutManager);
        settingUserList.setAdapter(adapter);
    }

    /**
     * The neutral button dismisses the dialog, and the negative button, labelled as confirm,
     * performs the deletion.
     */
    private void showPasswordDialog(final Loginuser loginuser) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.settings_user_popup_delete_subtitle);
        builder.setNeutralButton(R.string.settings_user_popup_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.settings_user_popup_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Does nothing when there is no stored list or no current user, since both are
                // dereferenced below.
                if (list == null || MyApplication.getUser_2() == null)
                    return;
                // Accounts are matched by email, so an entry with the same address as the current
                // user counts as the current user.
                if (loginuser.getEmail().equals(MyApplication.getUser_2().getEmail())) {
                    //当用户为当前登录用户时，清空所有存储的数据包括选择绑定的手环数据 跳到登录页面重新登录
                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot);
                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston);
                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni);
                    ShareUtil.remove(MyApplication.getContext(), "LoginEmail");
                    ShareUtil.remove(MyApplication.getContext(), "LoginPassword");
                    ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                    // Each helper is disconnected only if the activity marks it connected.
                    if (activity.homniConnectState)
                        activity.homniHelper.disconnect();
                    if (activity.dotConnectState)
                        activity.buttonHelper.disconnect();
                    if (activity.restonConnectState)
                        activity.restOnHelper.disconnect();

                    // loginuser is an element of list itself, so remove finds it even without an
                    // equals override.
                    list.remove(loginuser);
                    Type type = new TypeToken<List<Loginuser>>() {
                    }.getType();
                    Gson gson = new Gson();
                    String users = gson.toJson(list, type);
                    // The shrunken list must be saved before the activity finishes, or the deleted
                    // account would reappear.
                    ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);

                    activity.startActivity(new Intent(getActivity(), LoginActivity.class));
                    activity.finish();
                } else {
                    // Deleting another account leaves the current session, token and devices
                    // untouched.
                    list.remove(loginuser);
                    Type type = new TypeToken<List<Loginuser>>() {
                    }.getType();
                    Gson gson = new Gson();
                    String users = gson.toJson(list, type);
                    ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);
                    //刷新list
                    activity.goFragment(3, 0);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
