/*
 * Asks the user for a name for one user slot on the paired device, then writes that name and a
 * member id to the device through the activity's HomniHelper. On attach, the handler below is
 * registered with MenuActivity so device results reach this fragment as message codes. Confirming
 * the dialog sets user id position + 1 and writes the name. Code 16 (name stored) then writes the
 * member id, and code 106 saves the slot and moves on. HomniHelper.mWriteFinish is shared state:
 * each write is sent only while it is true, and it is flipped to false just before the write.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ShareUtil;

public class HomniUpdateUserFragment extends BaseFragment {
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
    ImageView contentImage;//数据图标
    @BindView(R.id.device_layout)
    LinearLayout deviceLayout;
    /**
     * Preference key for a comma-separated list of user names, read to prefill the dialog and
     * removed once binding succeeds.
     */
    private final String MEMBER_USERS = "MemberUsers";
    private EditText userText;
    private TextView cancel;
    private TextView confirm;
    private AlertDialog dialog;
    /**
     * Zero-based slot index taken from the "device" argument; the device and the stored preference
     * use position + 1.
     */
    private int position;
    /**
     * The text before the first "-" of the value stored under the key MyApplication.token, e.g.
     * "abc-def" gives "abc".
     */
    private String memberid;
    MenuActivity activity;
    /**
     * Receives device results that the activity forwards as what codes. Codes not listed here are
     * ignored.
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            switch (what) {
                case 15:
                    //设置名字MEMBER NAME后回调
                    activity.hideProgress();
                    Toast.makeText(MyApplication.getContext(), R.string.set_Membername_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 16:
                    //Membername setting success
                    activity.homniHelper.setMemberID(memberid, activity.homniResultCallback);
                    break;
                case 1006://pairing mode off
                    activity.hideProgress();
                    Toast.makeText(MyApplication.getContext(), R.string.Pairing_mode_off, Toast.LENGTH_SHORT).show();
                    // Reconnects, then after 5 seconds resends the member id if the connection is
                    // up.
                    activity.homniHelper.reconnect();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Flipping mWriteFinish to false before the write ends the loop after
                            // one pass, unless the write call sets the flag back to true.
                            while (activity.homniConnectState && HomniHelper.mWriteFinish) {
                                activity.showProgress();
                                HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                activity.homniHelper.setMemberID(memberid, activity.homniResultCallback);
                            }

                        }
                    }, 5000);

                    break;
                case 13://会员号设置成功后回调
                    activity.hideProgress();
                    break;
                case 105:
                    activity.hideProgress();
                    Toast.makeText(MyApplication.getContext(), R.string.set_Memberid_fail, Toast.LENGTH_SHORT).show();
                    activity.homniHelper.reconnect();
                    // Retries from the name write, not the id. A success there arrives as 16,
                    // which sends the member id again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            while (activity.homniConnectState && HomniHelper.mWriteFinish) {
                                activity.showProgress();
                                HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                activity.homniHelper.setMemberName(userText.getText().toString(), activity.homniResultCallback);
                            }

                        }
                    }, 5000);
                    break;
                case 106://绑定成功
                    // Calls the handler's own postDelayed. The 500 ms delay runs the cleanup and
                    // navigation after the current message has been handled.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideProgress();
                            ShareUtil.remove(MyApplication.getContext(), MEMBER_USERS);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Remembers the bound slot per account, under the key made of the
                            // user's email followed by "UserID"; e.g. position 0 is stored as 1.
                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "UserID", position + 1);
                            // Leaves this screen for the fragment the activity maps to code 107.
                            activity.goFragment(107, 0);
                        }
                    }, 500);
                    break;

            }
        }

    };
    /**
     * Title back arrow: returns to the previous fragment without writing anything.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };
    /**
     * Title menu icon: opens the activity's drawer.
     */
    private View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.update_homni_user;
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
        // getArguments() must carry the "device" int, or this line fails.
        position = getArguments().getInt("device");
        Log.w("initAllMembersView: ", position + "");
        memberid = ((String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "")).split("-")[0];

        String members = (String) ShareUtil.get(MyApplication.getContext(), MEMBER_USERS, "");
        // Splitting "" yields one empty entry, so an empty preference is caught by the equals
        // check, not by the length check.
        String[] memberList = members.split(",");
        Log.d("initAllMembersView: ", members + "---" + memberList.length);
        if (members == null || "".equals(members) || memberList.length <= 0) {
            showDialog("");
        } else if (memberList.length == 1 && position == 1) {
            showDialog("");
        } else {
            showDialog(memberList[position]);
        }


    }

    /**
     * Builds and shows the non-cancelable name dialog, prefilled with name. It also stores the
     * dialog and its views in fields, because the handler's code 106 dismisses the dialog and code
     * 105 rereads userText.
     */
    private void showDialog(String name) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.homni_user_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        userText = (EditText) view.findViewById(R.id.homni_user_name);
        cancel = (TextView) view.findViewById(R.id.homni_user_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and also leaves the fragment, so cancelling abandons the
                // whole update.
                dialog.dismiss();
                getFragmentManager().popBackStack();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  //收起键盘
                imm.hideSoftInputFromWindow(userText.getWindowToken(), 0);
            }
        });
        confirm = (TextView) view.findViewById(R.id.homni_user_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the slot id, position + 1, on the helper before the name is written.
                activity.homniHelper.setUserId(position + 1);
                activity.showProgress();
                // If an earlier write is still pending the flag is false, so no write is sent and
                // only the progress indicator shows.
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.setMemberName(userText.getText().toString(), activity.homniResultCallback);
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  //收起键盘
                imm.hideSoftInputFromWindow(userText.getWindowToken(), 0);
            }
        });

        userText.setText(name);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//触摸边界不消失
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Hides any progress indicator started by confirm or a retry, so it does not stay up after
        // the fragment is gone.
        activity.hideProgress();
        super.onDestroy();
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        // On API 23 and above this overload does the setup.
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        // Below API 23 this overload does the setup; from API 23 on, the Context overload does it,
        // so the check keeps the setup from running twice.
        if (Build.VERSION.SDK_INT < 23) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    /**
     * Hands this fragment's handler to MenuActivity so device results are delivered here.
     */
    private void setHandler() {
        activity.setHandler(handler);
    }


}
