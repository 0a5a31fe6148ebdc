package fr.landato.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renledex.restonsdk.bluetooth.RestOnHelper;
import com.renledex.restonsdk.interfs.ResultCallback;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.customview.CustomToast;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.entity.LoadingData;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.fragment.AdddeviceFragment;
import fr.landato.sleep.fragment.BaseFragment;
import fr.landato.sleep.fragment.ChangeUserFragment;
import fr.landato.sleep.fragment.ControlColorFragment;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.fragment.DataAnalyseFragment;
import fr.landato.sleep.fragment.DeductMarksFragment;
import fr.landato.sleep.fragment.DevicePairFragment;
import fr.landato.sleep.fragment.DevicePowerFragment;
import fr.landato.sleep.fragment.DeviceSearchFragment;
import fr.landato.sleep.fragment.DeviceSettingFragment;
import fr.landato.sleep.fragment.DotMonitorFragment;
import fr.landato.sleep.fragment.DotOverFragment;
import fr.landato.sleep.fragment.ExperienceFragment;
import fr.landato.sleep.fragment.HomniDisplayFragment;
import fr.landato.sleep.fragment.HomniFallSleepFragment;
import fr.landato.sleep.fragment.HomniMonitorFragment;
import fr.landato.sleep.fragment.HomniPairedFragment;
import fr.landato.sleep.fragment.HomniUpdateUserFragment;
import fr.landato.sleep.fragment.HomniUserFragment;
import fr.landato.sleep.fragment.HomniWakeFragment;
import fr.landato.sleep.fragment.NewLoginFragment;
import fr.landato.sleep.fragment.OldForgetPasswordFragment;
import fr.landato.sleep.fragment.OlduserLoginFragment;
import fr.landato.sleep.fragment.RestonMonitorFragment;
import fr.landato.sleep.fragment.SettingFragment;
import fr.landato.sleep.fragment.SettingUpdateFragment;
import fr.landato.sleep.fragment.UserinfoFragment;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MenuActivity extends BaseActivity implements BackHandledInterface {

    int i = 0;

    @BindView(R.id.content_frame)
    FrameLayout contentFrame;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private AdddeviceFragment adddeviceFragment;
    private BaseHandler mhandler;
    private UserinfoFragment userinfoFragment;
    private OlduserLoginFragment olduserLoginFragment;
    private SettingFragment settingFragment;
    private ChangeUserFragment changeUserFragment;
    private DeviceSettingFragment deviceSettingFragment;
    private DevicePowerFragment devicePowerFragment;
    private DevicePairFragment devicePairFragment;
    private DeviceSearchFragment deviceSearchFragment;
    private HomniUserFragment homniUserFragment;
    private HomniUpdateUserFragment homniUpdateUserFragment;
    private HomniPairedFragment homniPairedFragment;
    private HomniMonitorFragment homniMonitorFragment;
    private HomniWakeFragment homniWakeFragment;
    private HomniDisplayFragment homniDisplayFragment;
    private HomniFallSleepFragment homniFallSleepFragment;
    private RestonMonitorFragment restonMonitorFragment;
    private DashboardFragment dashboardFragment;
    private OldForgetPasswordFragment oldForgetPasswordFragment;
    private ExperienceFragment experienceFragment;
    private int device;
    private DotMonitorFragment dotMonitorFragment;
    private DotOverFragment dotOverFragment;
    private DataAnalyseFragment dataAnalyseFragment;
    private ControlColorFragment controlColorFragment;
    private NewLoginFragment newLoginFragment;
    private SettingUpdateFragment settingUpdateFragment;
    private DeductMarksFragment deductMarksFragment;

    /**
     * Runs on its own thread after a 403 reply: it drops the saved token entry, opens the login
     * screen and closes this activity.
     */
    class SyncThread implements Runnable {
        @Override
        public void run() {
            synchronized (this) {
                // The token has to be gone before LoginActivity starts, so that the login screen
                // does not find the old session.
                ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                finish();
            }

        }
    }

    /**
     * 跳转
     */
    public void goFragment(int i, int device) {
        // A committed transaction cannot be reused, so every call starts a new one. Each call also
        // builds a new fragment instance and overwrites its field, so the fields always hold the
        // most recently opened instance.
        transaction = fragmentManager.beginTransaction();
        // A device of 0 leaves the stored device unchanged, but the arguments below still get the
        // parameter, so a 0 is passed on to the fragment as 0.
        if (device != 0) {
            this.device = device;
        }
        switch (i) {
            case 1:
                adddeviceFragment = new AdddeviceFragment();
                transaction.replace(R.id.content_frame, adddeviceFragment);
                break;

            case 3:
                dashboardFragment = new DashboardFragment();
                // The argument key differs by screen ("from", "device", "light", "position"), and
                // each receiving fragment has to read the same key it is given here.
                bundle.putInt("from", device);
                dashboardFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, dashboardFragment);
                break;

            case 5:
                userinfoFragment = new UserinfoFragment();
                transaction.replace(R.id.content_frame, userinfoFragment);
                break;
            case 6:
                settingFragment = new SettingFragment();
                transaction.replace(R.id.content_frame, settingFragment);
                break;

            case 7:
                changeUserFragment = new ChangeUserFragment();
                transaction.replace(R.id.content_frame, changeUserFragment);
                break;

            case 8:
                olduserLoginFragment = new OlduserLoginFragment();
                bundle.putInt("device", device);
                olduserLoginFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, olduserLoginFragment);
                break;

            case 78:
                controlColorFragment = new ControlColorFragment();
                bundle.putInt("light", device);
                controlColorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, controlColorFragment);
                break;

            case 65:
                newLoginFragment = new NewLoginFragment();
                transaction.replace(R.id.content_frame, newLoginFragment);
                break;

            case 9:
                deviceSettingFragment = new DeviceSettingFragment();
                bundle.putInt("position", device);
                deviceSettingFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, deviceSettingFragment);
                break;

            case 101:
                devicePowerFragment = new DevicePowerFragment();
                bundle.putInt("device", device);
                devicePowerFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, devicePowerFragment);
                break;

            case 102:
                devicePairFragment = new DevicePairFragment();
                bundle.putInt("device", device);
                devicePairFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, devicePairFragment);
                break;

            case 103:
                deviceSearchFragment = new DeviceSearchFragment();
                bundle.putInt("device", device);
                deviceSearchFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, deviceSearchFragment);
                break;


            case 104:
                homniUserFragment = new HomniUserFragment();
                bundle.putInt("device", device);
                homniUserFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniUserFragment);
                break;

            case 105:
                homniUpdateUserFragment = new HomniUpdateUserFragment();
                bundle.putInt("device", device);
                homniUpdateUserFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniUpdateUserFragment);
                break;

            case 106:
                homniPairedFragment = new HomniPairedFragment();
                transaction.replace(R.id.content_frame, homniPairedFragment);
                break;

            case 109:
                homniMonitorFragment = new HomniMonitorFragment();
                bundle.putInt("device", device);
                homniMonitorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniMonitorFragment);
                break;

            case 110:
                homniWakeFragment = new HomniWakeFragment();
                bundle.putInt("device", device);
                homniWakeFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniWakeFragment);
                break;

            case 108:
                homniDisplayFragment = new HomniDisplayFragment();
                bundle.putInt("device", device);
                homniDisplayFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniDisplayFragment);
                break;

            case 107:
                homniFallSleepFragment = new HomniFallSleepFragment();
                bundle.putInt("device", device);
                homniFallSleepFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniFallSleepFragment);
                break;
            case 204:
                restonMonitorFragment = new RestonMonitorFragment();
                bundle.putInt("device", device);
                restonMonitorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, restonMonitorFragment);
                break;

            case 304:
                dotMonitorFragment = new DotMonitorFragment();
                bundle.putInt("device", device);
                dotMonitorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, dotMonitorFragment);
                break;

            case 67:
                oldForgetPasswordFragment = new OldForgetPasswordFragment();
                bundle.putInt("device", device);
                oldForgetPasswordFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, oldForgetPasswordFragment);
                break;

            case 66:
                settingUpdateFragment = new SettingUpdateFragment();
                transaction.replace(R.id.content_frame, settingUpdateFragment);
                break;

            case 68:
                experienceFragment = new ExperienceFragment();
                bundle.putInt("device", device);
                experienceFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, experienceFragment);
                break;

            case 305:
                dotOverFragment = new DotOverFragment();
                transaction.replace(R.id.content_frame, dotOverFragment);
                break;

            case 77:
                dataAnalyseFragment = new DataAnalyseFragment();
                transaction.replace(R.id.content_frame, dataAnalyseFragment);
                break;

            case 79:
                deductMarksFragment = new DeductMarksFragment();
                transaction.replace(R.id.content_frame, deductMarksFragment);
                break;


        }
        // Every branch goes on the back stack, so Back returns to the screen shown before this
        // call rather than closing the activity.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 隐藏碎片
     */
    public void HideFragment(Fragment fragment) {
        if (fragment != null) {
            transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    /**
     * Brings back the settings, dashboard and wake screens if they were hidden; each one that is
     * hidden gets its own transaction, and one that was never created is skipped.
     */
    public void ShowFragment() {
        if (deviceSettingFragment != null && deviceSettingFragment.isHidden()) {
            transaction = fragmentManager.beginTransaction();
            transaction.show(deviceSettingFragment);
            transaction.commit();
        }
        if (dashboardFragment != null && dashboardFragment.isHidden()) {
            transaction = fragmentManager.beginTransaction();
            transaction.show(dashboardFragment);
            transaction.commit();
        }
        if (homniWakeFragment != null && homniWakeFragment.isHidden()) {
            transaction = fragmentManager.beginTransaction();
            transaction.show(homniWakeFragment);
            transaction.commit();
        }
    }

    /**
     * Uploads and the stop dialog send messages through this handler, so it has to be set before
     * either of them is used.
     */
    public void setHandler(BaseHandler mHandler) {
        this.mhandler = mHandler;
    }

    public Handler getHandler() {
        return this.mhandler;
    }

    /**
     * 关闭软键盘
     */
    @Override
    protected void onResume() {
        // contentFrame must already be bound, because its window token is used to close any
        // keyboard left open by the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentFrame.getWindowToken(), 0);
        super.onResume();
    }


    AlertDialog gpsDialog;
    private boolean isShow;

    /**
     * 判断GPS是否启动
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The prompt appears only when both the GPS and the network location providers are off.
        // One enabled provider is enough to skip it.
        if (!gps && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through one of its two buttons, and both
            // of them clear isShow and gpsDialog.
            builder.setCancelable(false);
            builder.setMessage(R.string.activation_bluetooth_toast);
            builder.setPositiveButton(R.string.settings_user_popup_delete_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 33 marks the return from the location settings screen
                            // in onActivityResult.
                            startActivityForResult(intent, 33);
                            arg0.dismiss();
                            isShow = false;
                            gpsDialog = null;
                        }
                    });
            builder.setNeutralButton(R.string.settings_user_popup_delete_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            isShow = false;
                            gpsDialog = null;
                        }
                    });
            gpsDialog = builder.create();
            isShow = true;
            gpsDialog.show();
        }
    }

    /**
     * Asks whether to stop collection on the RestOn device. Confirm stops it and reports through
     * resultCallback; cancel sends message 35 instead.
     */
    private void showStopDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.device_delete_dialog, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
        content.setTextSize(15);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(R.string.popup_reston_stopmonitoring_title);
        content.setText(R.string.popup_reston_stopmonitoring_content);
        confirm.setText(R.string.popup_reston_stopmonitoring_confirm);
        cancel.setText(R.string.popup_reston_stopmonitoring_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restOnHelper.stopCollect(resultCallback);
                stopDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDialog.dismiss();
                mhandler.sendEmptyMessage(35);
            }
        });

        builder.setView(view);
        // The dialog is built only on the first call and shown again after that.
        if (stopDialog == null) {
            stopDialog = builder.create();
        }
        stopDialog.show();
        // Set after show, so back or an outside tap cannot close the dialog without a choice.
        stopDialog.setCancelable(false);
    }


    String url = null;
    String base_url;
    private String token;
    Call call;
    Bundle bundle;
    private SleepDataDAO dao;
    private Gson gson;
    private CustomToast customToast;
    private Dialog stopDialog;
    UserInfoEntity entity;
    public RestOnHelper restOnHelper;
    public ResultCallback resultCallback;
    private BaseFragment mBackHandedFragment;

    private String getDataValue(List<LoadingData> values) {
        // An empty list gives an empty string rather than "[]", so the server receives an empty
        // sleepData field. A null list is not accepted.
        if (values.size() <= 0)
            return "";
        // The TypeToken fixes the element type as LoadingData, so every item is serialized with
        // that class's fields.
        String jsonValue = gson.toJson(values, new TypeToken<ArrayList<LoadingData>>() {
        }.getType());
        return jsonValue;
    }

    // 上传数据
    private void uploadSleepData(final List<LoadingData> values) {
        // A negative network state means there is no connection, so no request is made and message
        // 35 is sent at once.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            customToast.show(R.string.no_internet, 0);
            mhandler.sendEmptyMessage(35);
        } else {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // The list is serialized once for the form body and again for logging; both give the
            // same text for the same list.
            RequestBody formBody = new FormBody.Builder()
                    .add("sleepData", getDataValue(values)).build();
            String dataValue = getDataValue(values);
            showLog("uploadSleepData" + dataValue);


            // The stored token is sent as the Authorization header, and the request is queued so
            // the reply arrives on a worker thread.
            final Request request = new Request.Builder()
                    .url(base_url + ApiConstants.Upload_SleepData_Url)
                    .header("Authorization", token).post(formBody).build();
            call = mOkHttpClient.newCall(request);

            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Posting to a Handler is allowed from any thread, so message 35 is sent
                    // straight from the worker thread, while the toast must go through
                    // runOnUiThread.
                    mhandler.sendEmptyMessage(35);
                }

                @Override
                public void onResponse(Call call, final Response response)
                        throws IOException {

                    // The body is read here on the OkHttp worker thread, because string() does
                    // blocking I/O and a response body can be read only once.
                    final String string = response.body().string();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A 403 drops the stored token and sends the user back to login, but
                            // only while the activity is alive, so a reply arriving after
                            // destruction does not start LoginActivity.
                            if (response.code() == 403 && !MenuActivity.this.isDestroyed()) {
                                new Thread(new SyncThread()).start();

                            } else if (response.code() == 200) {

                                final Message msg = new Message();

                                // Message 38 with the success text is sent for any 200 reply,
                                // before the body is parsed, so it also goes out when the body
                                // reports failure and message 35 follows.
                                msg.obj = getString(R.string.upload_data_success);
                                msg.what = 38;
                                mhandler.sendMessage(msg);
                                BaseEntity baseEntity = gson.fromJson(string, BaseEntity.class);
                                // Rows are marked as uploaded one by one by detection date and
                                // device name. Only after the last row are the 30-day and
                                // eight-week data reloaded, so that the reload sees the updated
                                // status.
                                if (baseEntity.isSuccess() && values.size() > 0) {
                                    // 上传成功后，更新数据库状态
                                    for (int i = 0; i < values.size(); i++) {
                                        dao.upDataStatus(values.get(i).getDetectionDate(), values.get(i).getDeviceName());
                                        if (i == values.size() - 1) {
                                            getThirtyData(30);
                                            getEightWeeksData();
                                        }
                                    }
                                } else {
                                    Toast.makeText(MenuActivity.this, (String) baseEntity.getMessage(), Toast.LENGTH_SHORT).show();
                                    mhandler.sendEmptyMessage(35);
                                }

                            } else {
                                mhandler.sendEmptyMessage(35);
                            }
                        }
                    });

                }
            });
        }
    }


    private void showLog(String str) {
        if (str.length() > 4000) {
            for (int i = 0; i < str.length(); i += 4000) {
                if (i + 4000 < str.length()) ;
            }
        }
    }

    /**
     * Records the fragment that currently takes back presses, as BackHandledInterface requires.
     */
    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

}
