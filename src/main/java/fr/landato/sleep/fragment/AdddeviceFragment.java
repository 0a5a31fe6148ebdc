/*
 * Shows a list of three device types to pair and decides, for each tap, whether to open a pairing
 * screen through the host MenuActivity or to show a dialog about a device the user already has.
 * initAllMembersView builds the rows from getData, wires the list, the title bar and the buttons,
 * and picks the help page language from the device locale. When the user confirms removing a
 * conflicting device, removeDevice posts an unpair request and, on success, clears the stored
 * state for that device. It then sends 55 to the handler, which opens the pairing screen for the
 * row saved in selectId. The handler reaches the activity only through the registration done in
 * onAttach.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.activity.WebAcitivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AdddeviceFragment extends BaseFragment {
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_name)
    TextView commonTitleName;
    @BindView(R.id.common_title_meun)
    ImageView commonTitleMeun;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.devicetype_list)
    RecyclerView devicetypeList;
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.common_title_person)
    ImageView commonTitlePerson;
    @BindView(R.id.common_title_flag)
    ImageView commonTitleFlag;
    @BindView(R.id.discover_btn)
    Button discoverBtn;
    @BindView(R.id.button)
    Button button;
    /**
     * Host activity, cast from getActivity in onAttach and again in initAllMembersView; used for
     * navigation, the progress display, connection flags and the sync flag.
     */
    MenuActivity activity;
    /**
     * One map per list row, holding drawable ids under "img" and "name" and a localized string
     * under "explain"; getData fills it before the adapter is built.
     */
    List<HashMap<String, Object>> datas;
    /**
     * Language code of the current locale, set in initAllMembersView and read when the discover
     * button is clicked.
     */
    private String language;
    String url = null;
    /**
     * Latest dialog built by showDeleteDialog; its cancel and confirm listeners dismiss whatever
     * dialog this field holds at click time.
     */
    AlertDialog dialog;

    /**
     * Receives messages posted through the host activity; 55 navigates using the row saved in
     * selectId, and 56 shows a failure toast.
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            switch (what) {
                case 55:
                    // An integer add runs first, then string concatenation: selectId 1 gives
                    // 1+1=2, then "2"+"1" is "21", so 21 is passed.
                    activity.goFragment(101, Integer.parseInt(selectId + 1 + "1"));
                    break;
                case 56:
                    Toast.makeText(MyApplication.getContext(), "delete device fail", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.adddevice_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // setMeunClick uses the title views found by BaseFragment.initView, which onCreateView
        // runs before calling this method.
        super.setMeunClick(menuListener);
        // Must run before the adapter is created below, because the adapter is handed this list.
        getData();
        commonTitleContent.setVisibility(View.VISIBLE);
        commonTitleContent.setText(getString(R.string.pairing_new_device));
        Locale locale;
        //返回语言
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) { //>=7.0
            // On API 24 and up the first entry of the locale list is the primary locale; older
            // versions expose a single locale field.
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        language = locale.getLanguage();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        devicetypeList.setLayoutManager(mLayoutManager);
        activity = (MenuActivity) getActivity();
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), datas, R.layout.adddevice_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                HashMap<String, Object> map = (HashMap<String, Object>) item;
                // "name" holds a drawable id: the Dot logo is set as the image of device_name,
                // while the other logos are set as its background.
                helper.setBackgroundRes(R.id.device_img, (int) map.get("img"));
                if ((int) map.get("name") == R.drawable.dot_logo) {
                    helper.setImageResource(R.id.device_name, (int) map.get("name"));
                } else {
                    helper.setBackgroundRes(R.id.device_name, (int) map.get("name"));
                }
                helper.setText(R.id.device_explain, (String) map.get("explain"));
            }
        };
        devicetypeList.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps are ignored while getUser_2 returns null.
                if (MyApplication.getUser_2() != null) {
                    boolean hasReston = MyApplication.getDevice(MyApplication.Reston);
                    boolean hasDot = MyApplication.getDevice(MyApplication.Dot);
                    boolean hasHomni = MyApplication.getDevice(MyApplication.Omni);
                    // Positions follow getData order: 0 Homni, 1 Reston, 2 Dot. Tapping a device
                    // that is already paired opens the dialog with isSame true, which has only an
                    // acknowledge button. Tapping Reston while Dot is paired, or Dot while Reston
                    // is paired, opens it with isSame false so the other device can be removed. At
                    // position 1 the Dot check comes before the Reston check.
                    if (position == 0 && hasHomni) {
                        showDeleteDialog(true, position);
                    } else if (position == 1 && hasDot) {
                        showDeleteDialog(false, position);
                    } else if (position == 1 && hasReston) {
                        showDeleteDialog(true, position);
                    } else if (position == 2 && hasReston) {
                        showDeleteDialog(false, position);
                    } else if (position == 2 && hasDot) {
                        showDeleteDialog(true, position);
                    } else {
                        // No conflict, so the pairing screen for the row opens: position 0 gives
                        // "11", 1 gives "21" and 2 gives "31".
                        activity.goFragment(101, Integer.parseInt(position + 1 + "1"));
                    }
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MenuActivity) getActivity()).goFragment(3, 0);
            }
        });
        discoverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebAcitivity.class);
                // The French page is chosen when the language code ends in "fr", and the English
                // page for any other code.
                if (language.endsWith("fr")) {
                    url = "http://www.vendor.example/fr";
                } else {
                    url = "http://www.vendor.example/en";
                }
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single back-stack entry there is nothing left to pop, so the activity is
                // asked for screen 3 instead.
                if (getFragmentManager().getBackStackEntryCount() == 1) {
                    ((MenuActivity) getActivity()).goFragment(3, 0);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * With isSame true, the dialog shows the already-paired text, relabels cancel as the accept
     * button in the theme color and hides confirm. With isSame false, position picks the Dot text
     * (1) or the Reston text (2), and confirm removes that device.
     */
    private void showDeleteDialog(boolean isSame, final int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.device_delete_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
        title.setText(R.string.popup_already_paired);
        cancel.setText(R.string.popup_already_paired_cancel);
        confirm.setText(R.string.popup_already_paired_validate_delete);
        if (isSame) {
            content.setText(R.string.popup_already_paired_content);
            cancel.setText(R.string.popup_already_paired_validate);
            cancel.setTextColor(ContextCompat.getColor(activity, R.color.app_theme_color));
            confirm.setVisibility(View.GONE);
        } else {
            if (position == 1) {
                content.setText(R.string.popup_already_paired_dot_content);
            }
            if (position == 2) {
                content.setText(R.string.popup_already_paired_reston_content);
            }
            cancel.setText(R.string.popup_already_paired_cancel);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果正在同步，则不允许删除 Reston or Dot
                selectId = position;
                if(activity.SynDataing != 2){
                    if (position == 1) {
                        removeDevice(MyApplication.Dot);
                    }
                    if (position == 2) {
                        removeDevice(MyApplication.Reston);
                    }

                }else {
                    Toast.makeText(activity,R.string.dot_pairing_step3_sync_progress,Toast.LENGTH_SHORT).show();
                }
                // Dismissed whether or not a removal was started; the request itself carries on in
                // the background.
                dialog.dismiss();

            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    //init data
    private void getData() {
        // The order in which rows are added here sets the positions tested in the item click
        // listener, so reordering them changes which device each position means.
        datas = new ArrayList<>();
        HashMap<String, Object> map = new HashMap<>();
        map.put("img", R.drawable.homni_index);
        map.put("name", R.drawable.homni_logo);
        map.put("explain", getString(R.string.pairing_homni_subtitle));
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("img", R.drawable.reston_index);
        map1.put("name", R.drawable.reston_logo);
        map1.put("explain", getString(R.string.pairing_reston_subtitle));
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("img", R.drawable.dot_index);
        map2.put("name", R.drawable.dot_logo);
        map2.put("explain", getString(R.string.pairing_dot_subtitle));
        datas.add(map);
        datas.add(map1);
        datas.add(map2);
    }

    /**
     * Row position chosen in the dialog; read later in the handler's 55 case.
     */
    private int selectId;

    /**
     * Registers the handler with the host on attach, so removal results can be routed back to this
     * fragment.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        // The body runs only below API 23; onAttach(Context) performs the same registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    private void setHandler() {
        activity.setHandler(handler);

    }

    private View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuActivity menuActivity = (MenuActivity) getActivity();
            menuActivity.OpenDrawer();
        }
    };

    //解绑设备
    private void removeDevice(final String deviceName) {
        // The toast does not return from the method; the request below is still built and sent.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        activity.showProgress();
        // The request goes to the French or English server according to isFrench. It posts the
        // device name as a form field, with the stored token as Authorization, or an empty string
        // if no token is stored.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder().add("DeviceName", deviceName).build();
        String base_Url = "";
        if (activity.isFrench()) {
            base_Url = ApiConstants.French_Url;
        } else {
            base_Url = ApiConstants.English_Url;
        }
        final Request request = new Request.Builder().
                url(base_Url + ApiConstants.Memberanddevice_deleteDevice).
                header("Authorization", (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "")).//获取Token
                        post(formBody).
                        build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp background thread, which is why toasts and UI
        // changes are wrapped in runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.hideProgress();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                activity.hideProgress();
                // The body is read once, here on the callback thread, and the resulting string is
                // used inside the UI runnable.
                final String str = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 403 clears the stored token and sends the user to login, unless the
                        // activity is already destroyed. Codes other than 403 and 200 show
                        // nothing.
                        if (response.code() == 403) {
                            if (!activity.isDestroyed()){
                                ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                activity.finish();
                            }
                        }
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            BaseEntity entity = gson.fromJson(str, BaseEntity.class);
                            // On success, the matching device is disconnected if connected and its
                            // flag is cleared. Preference keys built from the user's email plus
                            // the device name are removed before the handler is told to navigate.
                            if (entity.isSuccess()) {
                                if(deviceName.equals(MyApplication.Dot)){
                                    if (activity.dotConnectState) {
                                        activity.buttonHelper.disconnect();
                                    }
                                    activity.dotConnectState = false;
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.Dot + "version");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail()+ MyApplication.Dot + "startTime");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail()+ MyApplication.Dot + "startTime");
                                }
                                if(deviceName.equals(MyApplication.Reston)){
                                    if (activity.restonConnectState) {
                                        activity.restOnHelper.disconnect();
                                    }
                                    activity.restonConnectState = false;
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.Reston + "version");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail()+ MyApplication.Reston + "startTime");
                                }
                                handler.sendEmptyMessage(55);
                            } else {
                                // A failure reported by the server is shown as a toast with its
                                // message.
                                Toast.makeText(MyApplication.getContext(), (CharSequence) entity.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }
}
