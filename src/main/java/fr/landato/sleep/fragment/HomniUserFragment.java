/*
 * Shows a paired device's two member profiles in a list and lets the user pick one. Setup fills
 * two placeholder rows, then either restores both names from a comma-separated preference or asks
 * the device for them through MenuActivity's HomniHelper, one member at a time. Replies arrive in
 * the handler as message 104: the reply for member 1 schedules the request for member 2 after 500
 * ms, and the reply for member 2 hides the progress indicator. Tapping a row saves the received
 * names back to the preference and asks the activity to open fragment 105 with the tapped
 * position.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomniUserFragment extends BaseFragment {

    // 是否收到设备回调
    private boolean haveCallback = false;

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
    @BindView(R.id.omni_user_list)
    RecyclerView omniUserList;

    BaseRecyclerAdapter adapter;
    /**
     * Rows backing the adapter: index 0 is member 1 and index 1 is member 2. Each map holds "name"
     * and, once filled from the preference or the device, "number".
     */
    private List<HashMap<String, String>> list;

    /**
     * Member whose name is being requested, 1 or 2; the handler uses user - 1 as the row index.
     */
    private int user;

    @Override
    public int getContentViewId() {
        return R.layout.omni_user_fragment;
    }

    @Override
    public boolean onBackPressed(boolean canBack) {
        return false;
    }

    private MenuActivity activity;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        commonTitleContent.setText(R.string.pairing_device_title);
        commonTitleContent.setVisibility(View.VISIBLE);

        // The cast requires a MenuActivity host, because every device request, progress call and
        // navigation below goes through it.
        activity = (MenuActivity) getActivity();
        setHandler();
        setBackClick(clickListener);
        setMeunClick(menuListener);

        // Two placeholder rows without "number", so that list.set(0) and list.set(1) here and in
        // the handler always have a slot to replace.
        list = new ArrayList<>();

        HashMap<String, String> map = new HashMap<>();
        map.put("name", "P1:Profile n°1");
        list.add(map);

        HashMap<String, String> map1 = new HashMap<>();
        map1.put("name", "P2:Profile n°2");
        list.add(map1);

        // getData must run before the preference check, because the restore branch calls
        // adapter.notifyDataSetChanged() on the adapter created there.
        getData();

        user = getArguments().getInt("device");
        user = 1;

        // Stored names are reused only when the preference splits into exactly two parts. For
        // example, "A,B" fills both rows, while "A" or a name containing a comma falls through to
        // asking the device.
        if (ShareUtil.get(MyApplication.getContext(), MEMBER_USERS, "") != null && !"".equals(ShareUtil.get(MyApplication.getContext(), MEMBER_USERS, ""))) {
            String nums[] = ((String) ShareUtil.get(MyApplication.getContext(), MEMBER_USERS, "")).split(",");
            if (nums.length == 2) {
                for (int i = 0; i < nums.length; i++) {
                    HashMap<String, String> map3 = new HashMap<>();
                    map3.put("name", nums[i]);
                    map3.put("number", i + "");
                    // On this path "number" is the row index, 0 or 1, and each display name comes
                    // straight from the stored text.
                    list.set(i, map3);
                }
                adapter.notifyDataSetChanged();
            } else {
                // The handler hides this progress once member 2's name arrives; otherwise
                // onDestroy hides it.
                activity.showProgress();
                // A request is sent only while HomniHelper.mWriteFinish is true, and the flag is
                // cleared before sending. If the flag is already false, nothing is sent and the
                // progress stays up.
                if (HomniHelper.mWriteFinish) {
                    HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                    activity.homniHelper.getMemberName((byte) user, activity.homniResultCallback);
                }
            }
        } else {
            activity.showProgress();
            if (HomniHelper.mWriteFinish) {
                HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                activity.homniHelper.getMemberName((byte) user, activity.homniResultCallback);
            }

        }


    }

    /**
     * Sets up a vertical list over list and installs the row click handler that saves names and
     * navigates.
     */
    private void getData() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        omniUserList.setLayoutManager(mLayoutManager);

        adapter = new BaseRecyclerAdapter<HashMap<String, String>>(getActivity(), list, R.layout.homni_user_item) {
            @Override
            protected void convert(BaseViewHolder helper, HashMap<String, String> stringStringHashMap) {

                // A non-empty name is shown as is. Otherwise a "number" of 1 or 2 selects the
                // matching default label, and any other row leaves the text view unchanged.
                if (stringStringHashMap.get("name") != null && !"".equals(stringStringHashMap.get("name"))) {
                    helper.setText(R.id.homni_user_name, stringStringHashMap.get("name"));
                } else {
                    if (stringStringHashMap.get("number") != null && "1".equals(stringStringHashMap.get("number").trim())) {
                        helper.setText(R.id.homni_user_name, "P1:Profile n°1");
                    }
                    if (stringStringHashMap.get("number") != null && "2".equals(stringStringHashMap.get("number").trim())) {
                        helper.setText(R.id.homni_user_name, "P2:Profile n°2");
                    }
                }
            }
        };
        omniUserList.setAdapter(adapter);


        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Builds ",name1,name2" from the rows that carry a "number" (placeholder rows are
                // skipped) and stores it without the leading comma. If no row qualifies, an empty
                // string is stored, which makes the next setup ask the device again.
                String MemberUsers = "";
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).get("number") != null) {
                        MemberUsers += "," + list.get(i).get("name");
                    }
                }
                if (MemberUsers != null && !"".equals(MemberUsers)) {
                    ShareUtil.put(MyApplication.getContext(), MEMBER_USERS, MemberUsers.substring(1, MemberUsers.length()));

                } else {
                    ShareUtil.put(MyApplication.getContext(), MEMBER_USERS, "");
                }
                // position is 0 for the first row and 1 for the second.
                activity.goFragment(105, position);
            }
        });

    }


    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            // Message 104 carries one member's name as a String in msg.obj, for the member
            // currently held in user.
            if (what == 104) {

                haveCallback = true;

                HashMap<String, String> map = new HashMap<>();
                map.put("name", (String) msg.obj);
                map.put("number", user + "");
                // user 1 replaces row 0 and user 2 replaces row 1.
                list.set(user - 1, map);

                if (user == 2) {
                    activity.hideProgress();
                }

                // After member 1, switch to member 2 and request its name 500 ms later under the
                // same mWriteFinish guard. After member 2, no further request is made.
                if (user == 1) {
                    user = 2;

                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (HomniHelper.mWriteFinish) {
                                HomniHelper.mWriteFinish = !HomniHelper.mWriteFinish;
                                activity.homniHelper.getMemberName((byte) user, activity.homniResultCallback);
                            }
                        }
                    }, 500);
                }

                adapter.notifyDataSetChanged();
            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and later, this overload captures the host and registers the handler.
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        // Below API 23, only this overload does the setup; the check stops it repeating work that
        // the Context overload has already done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    /**
     * Preference key under which the two member names are stored, comma-joined.
     */
    private final String MEMBER_USERS = "MemberUsers";

    private void setHandler() {
        activity.setHandler(handler);
    }

    @Override
    public void onDestroy() {
        // Hides the progress that stays up if the fragment is destroyed before both replies
        // arrive.
        activity.hideProgress();
        super.onDestroy();

    }
}
