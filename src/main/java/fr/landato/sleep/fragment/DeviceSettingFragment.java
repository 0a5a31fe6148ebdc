/*
 * Shows the settings screen for one of three device kinds, picked by the "position" argument (1, 2
 * or 3): a header, a list of setting rows and a delete button. initAllMembersView reads the
 * argument, fills the header, reads the stored firmware version, asks device 2 or 3 for its
 * battery level through the host MenuActivity, then builds the rows (getData) and the adapter
 * (setData). A message with what 97 on the handler registered with the activity in onAttach
 * carries the battery value, which is stored in power before the adapter is rebuilt. Tapping a row
 * opens a sub-screen when Bluetooth is on and the device is connected, otherwise it offers a scan.
 * Deleting posts to the server and, on success, disconnects the device and clears its stored keys.
 */
package fr.landato.sleep.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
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
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceSettingFragment extends BaseFragment {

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
    @BindView(R.id.device_img)
    ImageView deviceImg;
    @BindView(R.id.device_name)
    ImageView deviceName;
    @BindView(R.id.device_explain)
    TextView deviceExplain;
    @BindView(R.id.device_setting_delete)
    ImageView deviceSettingDelete;
    @BindView(R.id.device_setting_list)
    RecyclerView deviceSettingList;
    MenuActivity activity;
    /**
     * 1, 2 and 3 pick the header, the preference keys, the device name sent to the server and the
     * click behaviour; any other value falls through to the 3-row list.
     */
    private int mposition;//设备类型序号
    BaseRecyclerAdapter adapter;
    /**
     * Read from shared preferences in initAllMembersView, empty string when nothing is stored;
     * shown only in the row whose text equals dot_settings_firmware.
     */
    private String version = null;
    /**
     * Null until a battery message arrives, then kept as display text with a percent sign.
     */
    private String power = null;
    List<String> datas;
    /**
     * Shared by both dialogs: each show replaces it, and the button handlers dismiss whichever
     * dialog was created last.
     */
    AlertDialog dialog;
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg, int what) {
            // Only what 97 is handled; every other message is ignored.
            switch (what) {
                case 97:
                    // Example: an obj of 80 becomes "80%".
                    power = msg.obj + "%";
                    // Rebuilds the whole adapter so the battery row picks up the new value.
                    setData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.device_setting_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return true;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The arguments bundle must exist; a missing "position" key reads as 0, which matches no
        // case below, so the header stays as laid out.
        Bundle bunlde = getArguments();
        mposition = bunlde.getInt("position");
        // The host must be a MenuActivity; the cast fails for any other activity.
        activity = (MenuActivity) getActivity();
        commonTitleContent.setVisibility(View.GONE);
        // Cleared so the battery row stays blank until a new reading arrives for this display.
        power = null;
        switch (mposition) {
            case 1:
                setTitleContent(R.string.homni_settings_title);
                deviceImg.setBackgroundResource(R.drawable.homni_index);
                deviceName.setImageResource(R.drawable.homni_icon);
                deviceExplain.setText(R.string.homni_settings_subtitle);
                // The key is the device constant plus "version"; RemoveDevice removes the same key
                // after a delete.
                version = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Omni + "version", "");
                break;
            case 2:
                setTitleContent(R.string.reston_settings_title);
                deviceImg.setBackgroundResource(R.drawable.reston_index);
                deviceName.setImageResource(R.drawable.reston_logo);
                deviceExplain.setText(R.string.reston_settings_subtitle);
                version = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Reston + "version", "");
                // Only this case and the dot case request a battery level; the answer comes back
                // later through the handler.
                activity.restOnHelper.getDevicePower(activity.resultCallback);
                break;
            case 3:
                setTitleContent(R.string.dot_settings_title);
                deviceImg.setBackgroundResource(R.drawable.dot_index);
                deviceName.setImageResource(R.drawable.dot_logo);
                deviceExplain.setText(R.string.dot_settings_subtitle);
                version = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.Dot + "version", "");
                activity.buttonHelper.getDevicePower(activity.buttonCallBack);
                break;
        }
        // getData must run first because setData hands the datas list to the adapter.
        getData();
        setData();
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the top entry off the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
        setMeunClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.OpenDrawer();
            }
        });
        deviceSettingDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    /**
     * 加载数据
     */
    private void setData() {
        // A new layout manager and adapter are made on every call, so setData can run again
        // safely, as it does after each battery update.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        deviceSettingList.setLayoutManager(mLayoutManager);
        adapter = new BaseRecyclerAdapter<String>(getActivity(), datas, R.layout.device_setting_item) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                String text = item;
                helper.setText(R.id.device_setting_name, text);
                TextView textView = (TextView) helper.getView(R.id.device_setting_next);
                // Rows are matched by their displayed, localized text. The firmware and battery
                // rows show values: with power "80%" the battery row shows 80%, and a null value
                // shows as an empty string. Every other row gets the right-arrow background
                // instead.
                if (getString(R.string.dot_settings_firmware).equals(text) || (getString(R.string.dot_settings_baterry).equals(text))) {//dot
                    if (getString(R.string.dot_settings_firmware).equals(text)) {//设备固件版本
                        if (version == null) {
                            textView.setText("");
                        } else {
                            textView.setText(version);
                        }
                    }
                    if (getString(R.string.dot_settings_baterry).equals(text)) {//电池电量
                        if (power == null) {
                            textView.setText("");
                        } else {
                            textView.setText(power);
                        }
                    }
                } else {
                    textView.setBackgroundResource(R.drawable.right_blue);
                }
            }
        };

        deviceSettingList.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When activity.BluetoothOpen() returns false the tap does nothing at all.
                if (activity.BluetoothOpen()) {
                    if (mposition == 1) {
                        if (activity.homniConnectState) {
                            // For device 1 a tap is also ignored while HomniHelper.mWriteFinish is
                            // false. Row 4, the firmware row, has no case and does nothing.
                            if (HomniHelper.mWriteFinish) {
                                switch (position) {
                                    case 0://睡眠设置
                                        activity.goFragment(107, 1);
                                        // Device 1 hides this fragment after opening a sub-screen;
                                        // the branches for devices 2 and 3 leave it as is.
                                        activity.HideFragment(DeviceSettingFragment.this);
                                        break;
                                    case 1://闹钟设置
                                        activity.goFragment(110, 1);
                                        activity.HideFragment(DeviceSettingFragment.this);
                                        break;
                                    case 2://健康监测设置
                                        activity.goFragment(109, 1);
                                        activity.HideFragment(DeviceSettingFragment.this);
                                        break;
                                    case 3://屏幕显示设置
                                        activity.goFragment(108, 1);
                                        activity.HideFragment(DeviceSettingFragment.this);
                                        break;
                                }
                            }
                        } else {
                            showOpenDialog(1);
                        }
                    } else if (mposition == 2) {
                        if (activity.restonConnectState) {
                            // Only row 0 opens a screen; the firmware and battery rows are
                            // display-only.
                            switch (position) {
                                case 0:
                                    activity.goFragment(204, 1);
                                    break;
                            }
                        } else {
                            showOpenDialog(2);
                        }
                    } else if (mposition == 3) {
                        if (activity.dotConnectState) {
                            switch (position) {
                                case 0:
                                    activity.goFragment(304, 1);
                                    break;
                            }
                        } else {
                            showOpenDialog(3);
                        }
                    }
                }
            }
        });
    }

    /**
     * 开启蓝牙提示弹框
     */
    private void showOpenDialog(final int deviceId) {
        final View viewDelete = LayoutInflater.from(getContext()).inflate(R.layout.device_delete_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView dialog_title = (TextView) viewDelete.findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) viewDelete.findViewById(R.id.dialog_content);
        TextView delete_cancel = (TextView) viewDelete.findViewById(R.id.delete_cancel);
        TextView delete_confirm = (TextView) viewDelete.findViewById(R.id.delete_confirm);
        delete_cancel.setVisibility(View.GONE);
        dialog_title.setVisibility(View.GONE);
        dialog_content.setText(R.string.activation_device_title);
        delete_confirm.setText(R.string.activation_device_understood);
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.ScanDevice(deviceId);
                dialog.dismiss();
            }
        });
        builder.setView(viewDelete);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 对话框
     */
    private void showDeleteDialog() {
        final View viewDelete = LayoutInflater.from(getContext()).inflate(R.layout.device_delete_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        TextView dialog_title = (TextView) viewDelete.findViewById(R.id.dialog_title);
        TextView dialog_content = (TextView) viewDelete.findViewById(R.id.dialog_content);
        TextView delete_cancel = (TextView) viewDelete.findViewById(R.id.delete_cancel);
        TextView delete_confirm = (TextView) viewDelete.findViewById(R.id.delete_confirm);
        dialog_title.setText(R.string.popup_delete_device_title);
        dialog_content.setText(R.string.popup_delete_device_content);
        delete_cancel.setText(R.string.popup_delete_device_cancel);
        delete_confirm.setText(R.string.popup_delete_device_confirm);
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        delete_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting device 3 is refused while activity.SynDataing equals 2; the toast shows
                // the sync-progress text and the dialog stays open.
                if (mposition == 3 && activity.SynDataing == 2) {//syn
                    Toast.makeText(activity, R.string.dot_pairing_step3_sync_progress, Toast.LENGTH_SHORT).show();
                } else {
                    RemoveDevice(mposition);
                }
            }
        });
        builder.setView(viewDelete);
        dialog = builder.create();
        // When the fragment is not visible the dialog is still built and stored in the dialog
        // field, but it is never shown.
        if (isVisible()) {
            dialog.show();
        }
    }

    /**
     * 选择数据
     */
    private void getData() {
        datas = new ArrayList<>();
        if (mposition == 1) {//homni
            datas.add(getString(R.string.homni_settings_sleep));
            datas.add(getString(R.string.homni_settings_alarms));
            datas.add(getString(R.string.homni_settings_monitoring));
            datas.add(getString(R.string.homni_settings_display));
            datas.add(getString(R.string.homni_settings_firmware));
        } else {
            datas.add(getString(R.string.dot_settings));
            datas.add(getString(R.string.dot_settings_firmware));
            datas.add(getString(R.string.dot_settings_baterry));
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets activity early and registers the handler so battery messages can reach this
        // fragment before initAllMembersView runs.
        activity = (MenuActivity) getActivity();
        setHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        // Below API 23 this overload registers the handler; from 23 on, the Context overload does
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = (MenuActivity) getActivity();
            setHandler();
        }
        super.onAttach(activity);
    }

    /**
     * 广播监听
     */
    private void setHandler() {
        activity.setHandler(handler);
    }

    /**
     * 删除添加设备
     */
    private void RemoveDevice(final int mposition) {
        // Being offline only shows a warning; the progress indicator still appears and the request
        // is still sent.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {  //网络未开启
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
        activity.showProgress();
        String deviceName = null;
        if (mposition == 3) {
            deviceName = MyApplication.Dot;
        }
        if (mposition == 2) {
            deviceName = MyApplication.Reston;
        }
        // For device 1 the server name depends on the stored HOMNI_NAME: if it equals HomniV2Name
        // the request sends Omni2, otherwise Omni.
        if (mposition == 1) {
            String TheHomniName=(String) ShareUtil.get(MyApplication.getContext(), MyApplication.HOMNI_NAME, "");
            if (MyApplication.HomniV2Name.equals(TheHomniName)){
                deviceName = MyApplication.Omni2;
            }else{
                deviceName = MyApplication.Omni;
            }
        }

        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("DeviceName", deviceName)
                .build();
        String base_url;
        // The server base address follows the language reported by activity.isFrench().
        if (activity.isFrench()) {
            base_url = ApiConstants.French_Url;
        } else {
            base_url = ApiConstants.English_Url;
        }
        // The stored token goes in the Authorization header; it is an empty string when no token
        // is saved.
        Request request = new Request.Builder().url(base_url + ApiConstants.Memberanddevice_deleteDevice)
                .header("Authorization", (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, ""))
                .post(formBody)
                .build();

        Call call = mOkHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so every toast and view change is
        // posted through runOnUiThread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.hideProgress();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the only feedback is the exception message.
                        Toast.makeText(MyApplication.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                activity.hideProgress();
                // The body is read here on the background thread, since string() blocks on I/O and
                // can consume the body only once.
                final String responseData = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 403 means the token was rejected: it is removed, the login screen
                        // opens and the menu activity finishes. The 200 check below cannot match
                        // in that case.
                        if (response.code() == 403 && !activity.isDestroyed()) {
                            ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            activity.finish();
                        }
                        if (response.code() == 200) {
                            Gson gson = new Gson();
                            BaseEntity baseEntity = gson.fromJson(responseData, BaseEntity.class);
                            // If the server reports no success, its message is shown and the
                            // device stays connected and stored.
                            if (baseEntity.isSuccess()) {//删除成功
                                // On success each branch disconnects the device if it is
                                // connected, clears its connect flag, and removes its stored keys:
                                // the per-user entries (email plus device name, plus time
                                // suffixes) and the version key.
                                if (mposition == 3) {
                                    if (activity.dotConnectState) {
                                        activity.buttonHelper.disconnect();
                                    }
                                    activity.dotConnectState = false;
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.Dot + "version");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "startTime");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot + "finishTime");
                                }
                                if (mposition == 2) {
                                    if (activity.restonConnectState) {
                                        activity.restOnHelper.disconnect();
                                    }
                                    activity.restonConnectState = false;
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.Reston + "version");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston + "startTime");
                                }
                                if (mposition == 1) {
                                    if (activity.homniConnectState) {
                                        activity.homniHelper.disconnect();
                                    }
                                    activity.homniConnectState = false;
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.Omni + "version");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "startTime");
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni + "finishTime");
                                }
                                // The back stack is popped only when it has an entry, and then the
                                // confirm dialog is closed.
                                if (getFragmentManager().getBackStackEntryCount() > 0) {
                                    getFragmentManager().popBackStack();
                                }
                                dialog.dismiss();
                            } else {
                                Toast.makeText(MyApplication.getContext(), baseEntity.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }
}
