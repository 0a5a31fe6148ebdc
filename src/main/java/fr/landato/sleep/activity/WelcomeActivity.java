/*
 * Splash screen that chooses the next screen and leaves only once several independent checks have
 * settled. With a stored token it targets the menu and may log in again with saved credentials;
 * without one it targets the login screen. The handler then sends the stored firmware versions to
 * the server and downloads newer firmware into external storage. Timers, network callbacks, dialog
 * buttons and permission results can each start a SyncThread, which opens the current intent and
 * finishes the activity. The shared flags getVersion, threeSec, GpsOpen and Downing, together with
 * requireSize and gpsDialog, decide which of those paths may leave and when.
 */
package fr.landato.sleep.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.DeviceVersion;
import fr.landato.sleep.entity.LoginEntity;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {

    //布局与控件
    private RelativeLayout welcomeLayout;
    private ImageView welcomeLoading;
    private TextView welcomeVersion;
    /**
     * Destination that SyncThread starts. It is set in onCreate, and a non-200 firmware download
     * replaces it with the menu screen opened with toFragment 3.
     */
    private Intent intent;

    //固件
    private File DotFile,RestonFile,HomniFile;
    /**
     * Parses the firmware check responses on the UI thread. The login callback uses its own local
     * Gson.
     */
    private Gson gson;
    private String token;
    /**
     * DotName, RestonName and HomniName are the firmware file names, built from the server version
     * plus a suffix. TheHomniName is the stored Homni model name, which the handler uses to pick
     * between Omni and Omni2.
     */
    private String DotName,RestonName,HomniName,TheHomniName;
    /**
     * Installed versions read in onCreate from the keys device + "version". An empty value means
     * that device gets no firmware check.
     */
    private String DotVersion,RestonVersion,HomniVersion;
    /**
     * Latest versions reported by the server. Each one is the stem of its download's file name and
     * is saved under the newVersion key.
     */
    private String DotVersionName,RestonVersionName,HomniVersionName;
    /**
     * Created inside handleMessage after the version checks are queued. The success callbacks of
     * those checks schedule on it from the UI thread, which runs only after handleMessage returns,
     * so the field is already set when they use it.
     */
    private Timer timer;
    /**
     * Holds only the most recently enqueued request. Every login, check or download overwrites it.
     */
    private Call call;

    /**
     * Request code that onRequestPermissionsResult matches before it reads grantResults.
     */
    private final int MY_PERMISSIONS_REQUEST = 4104;
    /**
     * getVersion set to true means no firmware step is holding the screen. Starting a check sets
     * it to false, and each finishing path sets it back to true before it leaves. Downing turns
     * true when a download starts and false when a download fails. The success timer in
     * checkDeviceVersion does not leave while Downing is true.
     */
    private boolean getVersion = true,Downing;
    /**
     * threeSec becomes true after the 3-second wait with no firmware check, or at once when there
     * is no token; the storage-denied branch needs it. GpsOpen turns false when the user picks
     * either location dialog button, and turns true again on return from the settings screen.
     */
    private boolean threeSec,GpsOpen = true;

    //权限校验
    String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Number of permission answers still outstanding. It is 3 on Android M and above until the
     * permission result arrives, and it stays 0 below M. Every path that leaves requires it to be
     * 0.
     */
    int requireSize;

    /**
     * Reached through sendEmptyMessage(0) from onCreate (no token) and from every login outcome
     * except a non-200 reply. Each message starts a firmware check for every device with a stored
     * version, then arms a new 3-second timer.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(HomniVersion != null && !"".equals(HomniVersion)){

                // The V2 Homni model is checked under the Omni2 name and any other model under
                // Omni, but both read their installed version from the Omni key.
                TheHomniName = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.HOMNI_NAME, "");
                if(MyApplication.HomniV2Name.equals(TheHomniName)){
                    checkDeviceVersion(MyApplication.Omni2,HomniVersion);
                }else{
                    checkDeviceVersion(MyApplication.Omni,HomniVersion);
                }
                // Clearing getVersion stops the 3-second timer below from leaving; the check
                // callbacks take over the exit instead.
                getVersion = false;
            }
            if(RestonVersion != null && !"".equals(RestonVersion)){
                checkDeviceVersion(MyApplication.Reston,RestonVersion);
                getVersion = false;
            }
            if(DotVersion != null && !"".equals(DotVersion)){
                checkDeviceVersion(MyApplication.Dot,DotVersion);
                getVersion = false;
            }
            // A fresh Timer is created per message, so a second message reassigns the field that
            // the check callbacks later schedule on.
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override public void run()
                {
                    //等待时间大于3秒，在未得到固件版本信息的状态下 并且 gpsDialog为null 的情况下 可以 跳转进入
                    if(getVersion){
                        // The timer leaves only when no check was started. If any check ran,
                        // getVersion is still false here and this timer does nothing.
                        threeSec = true;
                        // A null gpsDialog means the dialog was never needed or one of its buttons
                        // has already cleared it. Example: no token, no stored versions, location
                        // on and all 3 permissions answered: 3 s after onCreate this branch opens
                        // the login screen.
                        if(gpsDialog == null && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                            new Thread(new SyncThread()).start();
                        }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !isDestroyed() && requireSize == 0){//下次操作前检测界面销毁
                            new Thread(new SyncThread()).start();
                        }

                    }
                }
            }, 3000);
            super.handleMessage(msg);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised first so that failures later in start-up are reported.
        Fabric.with(this, new Crashlytics());
        // A launch that only brought an existing task to the front finishes at once, so the
        // running splash keeps control and this instance sets nothing up.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {//确保全局仅有一个WelcomeActivity
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);

        //删除旧的log文件
        File myfile = new File("/sdcard/Test/welcome.txt");
        // Removes a log file left by earlier runs at a fixed sdcard path.
        if(myfile.exists()){
            myfile.delete();
        }
        gson = new Gson();
        welcomeLayout = (RelativeLayout) findViewById(R.id.welcome_layout);
        welcomeLoading = (ImageView) findViewById(R.id.welcome_loading);
        welcomeVersion = (TextView) findViewById(R.id.welcome_version);

        welcomeLayout.setBackgroundResource(R.drawable.index_no_top_head_bg);
        welcomeLoading.setImageResource(R.drawable.loading_in_progress);
        AnimationSet animationSet = new AnimationSet(true);
        // Spins the loading image about its centre. Each turn takes 2000 ms and is repeated 1000
        // more times, about 2002 s in all, which is far longer than any path here waits.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(1000);
        animationSet.addAnimation(rotateAnimation);
        welcomeLoading.startAnimation(animationSet);
        welcomeVersion.setText(R.string.splashscreen_loading);

        //自动登录
        token = (String) ShareUtil.get(MyApplication.getContext(),MyApplication.token,"");
        ShareUtil.put(MyApplication.getContext(), "Broadcast", true);
        // Keys are the device constant plus "version". These values decide in the handler which
        // devices get a firmware check.
        RestonVersion = (String) ShareUtil.get(MyApplication.getContext(),MyApplication.Reston+"version","");
        DotVersion = (String) ShareUtil.get(MyApplication.getContext(),MyApplication.Dot+"version","");
        HomniVersion = (String) ShareUtil.get(MyApplication.getContext(),MyApplication.Omni+"version","");
        // A blank or whitespace-only token counts as logged out. With a token but no saved email
        // or password, no handler message is sent, so no firmware check runs and only the
        // 20-second fallback below can leave.
        if ((token != null && !"".equals(token.trim())))
        {
            intent = new Intent(WelcomeActivity.this, MenuActivity.class);
            intent.putExtra("toFragment",3);
            String loginEmail = (String)ShareUtil.get(MyApplication.getContext(),"LoginEmail","");
            String loginPassword = (String)ShareUtil.get(MyApplication.getContext(),"LoginPassword","");
            if(loginEmail != null && !"".equals(loginEmail) && loginPassword != null && !"".equals(loginPassword)){
                login(loginEmail,loginPassword);
            }
            //20秒后若仍未跳转，则强制跳转
            handler.postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    if(gpsDialog == null && !isDestroyed() && requireSize == 0){//20s后的操作必须在gps校验与校验权限后，所以这边以gpsDialog为null判定
                        getVersion = true;//进入数据后，只等待20s,20秒后强制跳转
                        new Thread(new SyncThread()).start();
                    }
                }
            }, 20000L);

        } else {
            // Logged-out start. threeSec is set at once, and the message is still sent so that
            // stored firmware versions are checked before the login screen opens.
            threeSec = true;
            intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            handler.sendEmptyMessage(0);
        }
        // Runtime location and storage checks exist only from Android M. requireSize is set after
        // initGPS and before the request, so no exit path can pass its check until the answers are
        // in.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            initGPS();
            requireSize = requiredPermissions.length;
            checkWritePermission();
        }


    }
    /**
     * Re-logs in with stored credentials. Whatever the outcome (no network, network failure or a
     * 200 reply), it sends the handler message that starts the firmware checks; a non-200 reply
     * sends nothing.
     */
    private void login(String email,String pas){
        int netType = NetUtil.getNetWorkState(MyApplication.getContext());
        if (netType < 0) {
            // With no network the login is skipped, but start-up still goes on through the
            // handler.
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(0);
        }else{
            final String[] em = email.split("@");
            final String myEmail = em[0].toLowerCase() + "@" + em[1];
            final String loginEmail = myEmail;
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("email", loginEmail)
                    .add("password", pas)
                    .build();
            String base_url = null;
            // isFrench picks which regional server base URL every request in this class goes to.
            if(isFrench()){
                base_url = ApiConstants.French_Url;
            }else{
                base_url = ApiConstants.English_Url;
            }
            Request request = new Request.Builder()
                    .url(base_url+ApiConstants.Login_Url)
                    .post(formBody)
                    .build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed login still lets start-up continue through the firmware checks and
                    // the 3-second timer.
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on OkHttp's background thread before the status is checked,
                    // because it can be read only once.
                    final String str = response.body().string();
                    if(response.code() == 200){
                        // The message is sent before parsing, so the firmware checks run at the
                        // same time as the login data is being stored on the UI thread.
                        handler.sendEmptyMessage(0);
                        final Gson gson = (new Gson());
                        WelcomeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginEntity entity = gson.fromJson(str, LoginEntity.class);
                                // When the reply reports failure, nothing is stored and the
                                // previous token stays in place.
                                if(entity.isSuccess()){
                                    // Replaces the stored token with the new one. The user profile
                                    // is then rebuilt from the reply, with numeric fields kept as
                                    // strings, and stored as JSON.
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.token, entity.getToken());
                                    UserInfoEntity userInfoEntity = new UserInfoEntity(entity.getEmail(),entity.getName(),entity.getGender(),entity.getBirthDate(),entity.getCountryId(),entity.getCountry(),
                                            String.valueOf(entity.getWeight()),String.valueOf(entity.getHeight()),String.valueOf(entity.getWaist()),entity.getFirstName(),entity.getLastName(),entity.isOptin());
                                    MyApplication.setUser(gson.toJson(userInfoEntity));
                                    // Stores per-account device flags keyed by email plus device
                                    // constant, and also device-wide ids and addresses. RestOn and
                                    // Dot need a non-empty device id. Homni and Homni V2 need a
                                    // non-empty MAC, which is stored as the Homni device id, and
                                    // they record which model name the handler will read. A later
                                    // entry of the same kind overwrites an earlier one.
                                    if(entity.getDevices() != null && entity.getDevices().size() > 0){
                                        for(int i=0;i<entity.getDevices().size();i++){
                                            String name = entity.getDevices().get(i).getDeviceName();
                                            if("RestOn".equals(name) && entity.getDevices().get(i).getDeviceId() != null && !"".equals(entity.getDevices().get(i).getDeviceId())){
                                                ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Reston, true);
                                                ShareUtil.put(MyApplication.getContext(), "restonDeviceId", entity.getDevices().get(i).getDeviceId());//abstract deviceId
                                                ShareUtil.put(MyApplication.getContext(), "restonDeviceAddress", entity.getDevices().get(i).getMac());
                                                // Only monitor times shorter than 6 characters are
                                                // kept. For example, "22:30" (5 characters) is
                                                // stored and "22:30:00" (8 characters) is skipped.
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6 ) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Reston + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }else if("Dot".equals(name) && entity.getDevices().get(i).getDeviceId() != null && !"".equals(entity.getDevices().get(i).getDeviceId())){
                                                ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Dot, true);
                                                ShareUtil.put(MyApplication.getContext(), "dotDeviceAddress", entity.getDevices().get(i).getMac());
                                                ShareUtil.put(MyApplication.getContext(), "dotDeviceId", entity.getDevices().get(i).getDeviceId());//abstract deviceId
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6 ) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Dot + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }else if("Homni".equals(name) && entity.getDevices().get(i).getMac() != null && !"".equals(entity.getDevices().get(i).getMac())){
                                                ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Omni, true);
                                                ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, MyApplication.HomniName);
                                                ShareUtil.put(MyApplication.getContext(), "homniDeviceId", entity.getDevices().get(i).getMac());
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6 ) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Omni + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }else if("Homni V2".equals(name) && entity.getDevices().get(i).getMac() != null && !"".equals(entity.getDevices().get(i).getMac())){
                                                ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Omni, true);
                                                ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, MyApplication.HomniV2Name);
                                                ShareUtil.put(MyApplication.getContext(), "homniDeviceId", entity.getDevices().get(i).getMac());
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6 ) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Omni + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }
                                        }
                                    }else{
                                        // An account with no devices has all three per-account
                                        // flags turned off, so flags from an earlier login of the
                                        // same email are cleared.
                                        ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Omni, false);
                                        ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Dot, false);
                                        ShareUtil.put(MyApplication.getContext(), myEmail+MyApplication.Reston, false);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * 内存卡权限申请
     * 如果没有权限,则提升申请权限.(android 6.0)
     */
    String SAVE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "landato" + File.separator +"Fireware";
    /**
     * Requests all of requiredPermissions under MY_PERMISSIONS_REQUEST. The grant results come
     * back in onRequestPermissionsResult, which lowers requireSize and may leave.
     */
    private boolean checkWritePermission(){
        boolean hasPermission = false;
        for(String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        if(!hasPermission){
            ActivityCompat.requestPermissions(this, requiredPermissions,MY_PERMISSIONS_REQUEST);
        }else{
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * 检查定位服务
     * 如果不可用则提示用户开启定位服务
     */
    AlertDialog gpsDialog;
    /**
     * Location counts as enabled when either the GPS or the network provider is on. Otherwise a
     * dialog that cannot be cancelled asks the user to act, and while it is showing most exit
     * paths wait.
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //判断是否打开了定位服务
        boolean isOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isOPen) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.activation_bluetooth_toast);
            builder.setPositiveButton(R.string.settings_user_popup_delete_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Opening the settings screen makes gpsDialog null, so exit checks elsewhere
                    // use the null-dialog branch until the user returns through onActivityResult
                    // with request code 0x21.
                    GpsOpen = false;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0x21);
                    arg0.dismiss();
                    gpsDialog = null;
                }
            });
            builder.setNeutralButton(R.string.settings_user_popup_delete_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Declining still leaves at once when no firmware step is pending and every
                    // permission has been answered.
                    arg0.dismiss();
                    gpsDialog = null;
                    //用户取消开启定位，满足条件时直接跳转
                    if(getVersion && !isDestroyed() && requireSize == 0){
                        GpsOpen = false;
                        new Thread(new SyncThread()).start();
                    }
                }
            });
            gpsDialog = builder.create();
            gpsDialog.show();
        }
    }
    /**
     * On return from location settings, it leaves when no firmware step is pending and permissions
     * are settled. It sets GpsOpen to true without reading the providers again.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 0x21){
            if(getVersion && !isDestroyed() && requireSize == 0){//下次操作前检测界面销毁
                GpsOpen = true;
                new Thread(new SyncThread()).start();
            }
        }
    }
    //权限校验结果
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Example: three permissions requested and three results returned gives requireSize 3 - 3
        // = 0, which opens every exit gate. An empty result array, delivered when the request is
        // interrupted, leaves the count unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0){
            requireSize -= grantResults.length;
            if(requestCode == MY_PERMISSIONS_REQUEST){
                //蓝牙权限，未授权引起连接失败，抛出提示
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.permission_bluetooth_toast), Toast.LENGTH_SHORT).show();
                }
                //授予文件夹权限时，未登录则直接跳转
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // With storage granted, only a logged-out start leaves here; a logged-in start
                    // waits for the timers or the firmware callbacks. The two conditions split on
                    // whether gpsDialog exists, and any second SyncThread is stopped by the
                    // finishing check.
                    if (token == null || ("".equals(token) && gpsDialog == null)) {
                        new Thread(new SyncThread()).start();
                    }
                    if (token == null || ("".equals(token) && gpsDialog != null && !gpsDialog.isShowing())) {
                        new Thread(new SyncThread()).start();
                    }
                }else{
                    // With storage refused, firmware work is treated as finished. The app leaves
                    // only once the 3-second mark has passed and the location dialog is gone.
                    getVersion = true;
                    // 权限检验后  并且 gps提示框已关闭且已开启 并且 已超过3秒 ，可以实现跳转页面
                    if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && getVersion && requireSize == 0 && threeSec){
                        new Thread(new SyncThread()).start();
                    }
                    // 权限检验后  并且 无gps提示框 并且 已超过3秒 ，可以实现跳转页面
                    if(gpsDialog == null && getVersion && requireSize == 0 && threeSec){
                        new Thread(new SyncThread()).start();
                    }
                }
            }
        }



    }
    /**
     * 从服务端获取最新固件版本，如果从服务器获取校验值不一致则更新固件
     * @param deviceName 设备名
     */
    private void checkDeviceVersion(final String deviceName, String deviceVersion){

        // Posts the device name and installed version to the check endpoint. The reply says either
        // that the version is current or which newer version to fetch.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("deviceName", deviceName)
                .add("version", deviceVersion)
                .build();
        String base_url = null;
        if(isFrench()){
            base_url = ApiConstants.French_Url;
        }else{
            base_url = ApiConstants.English_Url;
        }
        Request request = new Request.Builder()
                .url(base_url+ ApiConstants.Component_Check)
                .post(formBody)
                .build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // A failed check is treated as "nothing to update", and the app leaves when the
                // dialog and permission gates allow.
                if(gpsDialog == null && !isDestroyed() && requireSize == 0){
                    getVersion = true;
                    new Thread(new SyncThread()).start();
                }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !isDestroyed() && requireSize == 0){  //gps提示框已关闭且gps已打开
                    getVersion = true;
                    new Thread(new SyncThread()).start();
                }
            }
            @Override public void onResponse(Call call, Response response) throws IOException
            {
                // Read before the status check because the body can be consumed only once. The
                // parsing runs on the UI thread.
                final String str = response.body().string();
                if(response.code() == 200){
                    WelcomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceVersion dv = gson.fromJson(str, DeviceVersion.class);
                            // When the firmware is current, the device's upgradestatus flag is set
                            // to false. When the stored Homni name is the V2 one, the Omni key is
                            // written instead.
                            if(dv.isSuccess()){//设备固件最新则直接进入
                                if(MyApplication.HomniV2Name.equals(TheHomniName)){
                                    ShareUtil.put(MyApplication.getContext(),MyApplication.Omni+"upgradestatus",false);//更新按钮加载动画
                                }else{
                                    ShareUtil.put(MyApplication.getContext(),deviceName+"upgradestatus",false);//更新按钮加载动画
                                }
                                // Waits 3 s before leaving, so a download started by another
                                // device's check can set Downing first and keep the screen open.
                                timer.schedule(new TimerTask()
                                {
                                    @Override public void run()
                                    {
                                        if(!Downing){
                                            getVersion = true;
                                            if(gpsDialog == null && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                                                new Thread(new SyncThread()).start();
                                            }else if(gpsDialog != null && !gpsDialog.isShowing() && !isDestroyed() && requireSize == 0){//下次操作前检测界面销毁
                                                new Thread(new SyncThread()).start();
                                            }
                                        }
                                    }
                                }, 3000);
                            }else {//否则下载最新固件
                                // The verify code and description are stored under the name that
                                // was checked, such as Omni2 for the V2 Homni.
                                ShareUtil.put(MyApplication.getContext(),deviceName+"VerifyCode", dv.getVerifyCode());
                                ShareUtil.put(MyApplication.getContext(),deviceName+"Description", dv.getDescription());
                                // Both Homni names use the Homni downloader, which always stores
                                // its results under the Omni keys.
                                Downing = true;
                                if(deviceName != null && MyApplication.Dot.equals(deviceName)){
                                    DotVersionName = dv.getVersion().trim();
                                    DownLoadingDotFireware(deviceName);
                                }if(deviceName != null && MyApplication.Reston.equals(deviceName)){
                                    RestonVersionName = dv.getVersion().trim();
                                    DownLoadingRestonFireware(deviceName);
                                }if(deviceName != null && MyApplication.Omni.equals(deviceName)){
                                    HomniVersionName = dv.getVersion().trim();
                                    DownLoadingHomniFireware(deviceName);
                                }if(deviceName != null && MyApplication.Omni2.equals(deviceName)){
                                    HomniVersionName = dv.getVersion().trim();
                                    DownLoadingHomniFireware(deviceName);
                                }
                            }
                        }
                    });
                }else{
                    // A non-200 check also counts as finished, and the device's upgradestatus is
                    // cleared.
                    getVersion = true;
                    if(gpsDialog == null && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                        new Thread(new SyncThread()).start();
                    }else if(gpsDialog != null && !gpsDialog.isShowing() && !isDestroyed() && requireSize == 0){//下次操作前检测界面销毁
                        new Thread(new SyncThread()).start();
                    }
                    ShareUtil.put(MyApplication.getContext(),deviceName+"upgradestatus",false);//更新按钮加载动画
                }

            }
        });

    }

    /**
     * 下载Dot固件
     * @param deviceName Dot设备名称
     */
    private void DownLoadingDotFireware(final String deviceName){
        // Dot firmware is saved as the server version plus ".des". For example, version "1.2.3"
        // becomes "1.2.3.des" in SAVE_FILE_PATH.
        final String suffix = ".des";

        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("deviceName", deviceName)
                .build();
        String base_url = null;
        if(isFrench()){
            base_url = ApiConstants.French_Url;
        }else{
            base_url = ApiConstants.English_Url;
        }
        Request request = new Request.Builder()
                .url(base_url+ ApiConstants.Component_Downloadfile)
                .post(formBody)
                .build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                firewareDownloadFailed(null);
            }
            @Override public void onResponse(Call call, Response response) throws IOException
            {
                if(response.code() == 200){
                    // Setting getVersion to false marks a download in progress. The first download
                    // to finish sets it back to true and leaves, so later downloads fail the
                    // !getVersion test and do not open a second screen.
                    getVersion = false;
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        long total = response.body().contentLength();
                        // A body of unknown length (-1) or empty length writes no file and stores
                        // no path, but the exit checks below still run.
                        if (total > 0) {
                            long current = 0;
                            is = response.body().byteStream();
                            DotName = DotVersionName+suffix;
                            File file;
                            file = new File(SAVE_FILE_PATH);
                            // Creates the firmware folder and any missing parents the first time.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Throws IOException when the name would resolve outside the folder.
                            // That exception reaches the catch below and is handled like a failed
                            // download.
                            DotFile = resolveFirewareFile(SAVE_FILE_PATH, DotName);
                            fos = new FileOutputStream(DotFile);
                            while ((len = is.read(buf)) != -1) {
                                current += len;
                                fos.write(buf, 0, len);
                                // The upgradestatus key is removed only when the byte count
                                // reaches the advertised length exactly.
                                if (current == total){//下载完成，取消加载动画
                                    ShareUtil.remove(MyApplication.getContext(),deviceName+"upgradestatus");
                                }
                            }
                            fos.flush();

                            // Stores the file path and the new version under keys based on the
                            // device name, for use by other screens.
                            ShareUtil.put(MyApplication.getContext(),deviceName+"fireware", DotFile.getAbsolutePath());
                            ShareUtil.put(MyApplication.getContext(),deviceName+"newVersion", DotVersionName);
                        }

                        if(gpsDialog == null && !getVersion && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                            getVersion = true;
                            new Thread(new SyncThread()).start();
                        }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !getVersion && !isDestroyed() && requireSize == 0){  //gps提示框已关闭且gps已打开
                            getVersion = true;
                            new Thread(new SyncThread()).start();
                        }

                    } catch (IOException e) {
                        // Any read or write error deletes the partial file and lets start-up
                        // continue.
                        firewareDownloadFailed(DotFile);
                    } finally {
                        try {
                            // Both streams are closed here on every path; errors while closing are
                            // ignored.
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {

                        }
                    }

                }else{
                    // A non-200 download forces the menu screen as the destination, whatever
                    // onCreate had chosen.
                    getVersion = true;
                    intent = new Intent(WelcomeActivity.this, MenuActivity.class);
                    intent.putExtra("toFragment",3);
                    if(gpsDialog == null && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                        new Thread(new SyncThread()).start();
                    }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !isDestroyed() && requireSize == 0){//下次操作前检测界面销毁
                        new Thread(new SyncThread()).start();
                    }
                }
            }
        });

    }
    private void DownLoadingRestonFireware(final String deviceName){
        // Same flow as the Dot download. The RestOn file also takes the ".des" suffix, and its
        // keys are based on the name passed in.
        final String suffix = ".des";

        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("deviceName", deviceName)
                .build();

        String base_url = null;
        if(isFrench()){
            base_url = ApiConstants.French_Url;
        }else{
            base_url = ApiConstants.English_Url;
        }
        Request request = new Request.Builder()
                .url(base_url+ ApiConstants.Component_Downloadfile)
                .post(formBody)
                .build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                firewareDownloadFailed(null);
            }
            @Override public void onResponse(Call call, Response response) throws IOException
            {
                if(response.code() == 200){
                    // Marks a download in progress. Only the first download to finish while this
                    // is still false will leave.
                    getVersion = false;
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        long total = response.body().contentLength();
                        if (total > 0) {
                            long current = 0;
                            is = response.body().byteStream();
                            RestonName = RestonVersionName+suffix;
                            File file;
                            file = new File(SAVE_FILE_PATH);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Can throw IOException for a name that escapes the folder; that is
                            // handled as a failed download.
                            RestonFile = resolveFirewareFile(SAVE_FILE_PATH, RestonName);
                            fos = new FileOutputStream(RestonFile);
                            while ((len = is.read(buf)) != -1) {
                                current += len;
                                fos.write(buf, 0, len);
                                if (current == total){//下载完成，取消加载动画
                                    ShareUtil.remove(MyApplication.getContext(),deviceName+"upgradestatus");
                                }
                            }
                            fos.flush();

                            ShareUtil.put(MyApplication.getContext(),deviceName+"fireware", RestonFile.getAbsolutePath());
                            ShareUtil.put(MyApplication.getContext(),deviceName+"newVersion", RestonVersionName);
                        }


                        if(gpsDialog == null && !getVersion && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                            getVersion = true;
                            new Thread(new SyncThread()).start();
                        }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !getVersion && !isDestroyed() && requireSize == 0){  //gps提示框已关闭且gps已打开
                            getVersion = true;
                            new Thread(new SyncThread()).start();
                        }

                    } catch (IOException e) {
                        firewareDownloadFailed(RestonFile);
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {

                        }
                    }

                }else{
                    // Like the Dot path, a non-200 reply switches the destination to the menu
                    // screen opened with toFragment 3.
                    getVersion = true;
                    intent = new Intent(WelcomeActivity.this, MenuActivity.class);
                    intent.putExtra("toFragment",3);
                    if(gpsDialog == null && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                        new Thread(new SyncThread()).start();
                    }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !isDestroyed() && requireSize == 0){//下次操作前检测界面销毁
                        new Thread(new SyncThread()).start();
                    }
                }
            }
        });

    }
    private void DownLoadingHomniFireware(final String deviceName){
        // Homni firmware uses the ".cyacd" suffix. Progress, path and version always use the Omni
        // keys, even when the request was made for Omni2.
        final String suffix = ".cyacd";

        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("deviceName", deviceName)
                .build();

        String base_url = null;
        if(isFrench()){
            base_url = ApiConstants.French_Url;
        }else{
            base_url = ApiConstants.English_Url;
        }
        Request request = new Request.Builder()
                .url(base_url+ ApiConstants.Component_Downloadfile)
                .post(formBody)
                .build();
        call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                firewareDownloadFailed(null);
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                if(response.code() == 200){
                    // Marks a download in progress, so that the first download to finish is the
                    // one that leaves.
                    getVersion = false;
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        long total = response.body().contentLength();
                        if (total > 0) {
                            long current = 0;
                            is = response.body().byteStream();
                            HomniName = HomniVersionName+suffix;
                            File file;
                            file = new File(SAVE_FILE_PATH);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Checked with the same canonical path test as the other downloads.
                            HomniFile = resolveFirewareFile(SAVE_FILE_PATH, HomniName);
                            fos = new FileOutputStream(HomniFile);
                            while ((len = is.read(buf)) != -1) {
                                current += len;
                                fos.write(buf, 0, len);
                                if (current == total){//下载完成，取消加载动画
                                    ShareUtil.remove(MyApplication.getContext(),MyApplication.Omni+"upgradestatus");
                                }
                            }
                            // The path and version are stored before the flush, but the stream is
                            // closed in finally, after the exit checks.
                            ShareUtil.put(MyApplication.getContext(),MyApplication.Omni+"fireware", HomniFile.getAbsolutePath());
                            ShareUtil.put(MyApplication.getContext(),MyApplication.Omni+"newVersion", HomniVersionName);
                            fos.flush();
                        }
                        if(gpsDialog == null && !getVersion && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                            getVersion = true;
                            new Thread(new SyncThread()).start();
                        }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !getVersion && !isDestroyed() && requireSize == 0){  //gps提示框已关闭且gps已打开
                            getVersion = true;
                            new Thread(new SyncThread()).start();
                        }

                    } catch (IOException e) {
                        firewareDownloadFailed(HomniFile);
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {

                        }
                    }

                }else{
                    // A rejected Homni download also sends the user to the menu screen.
                    getVersion = true;
                    intent = new Intent(WelcomeActivity.this, MenuActivity.class);
                    intent.putExtra("toFragment",3);
                    if(gpsDialog == null && !isDestroyed() && requireSize == 0){//未来的操作必须在gps校验后，所以这边以gpsDialog为null判定
                        new Thread(new SyncThread()).start();
                    }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !isDestroyed()&& requireSize == 0){//下次操作前检测界面销毁
                        new Thread(new SyncThread()).start();
                    }
                }
            }
        });

    }

    /**
     * A firmware download that fails drops its partial file, and the start goes on to the next
     * screen.
     */
    private void firewareDownloadFailed(File file) {
        // The file is null when the request failed before any file was chosen. A file left over
        // from an earlier attempt is deleted only if it still exists.
        if (file != null && file.exists()) {
            file.delete();
        }
        // Clearing both flags lets the exit paths treat firmware work as done.
        Downing = false;
        getVersion = true;
        if(gpsDialog == null && !isDestroyed() && requireSize == 0){
            new Thread(new SyncThread()).start();
        }else if(gpsDialog != null && !gpsDialog.isShowing() && GpsOpen && !isDestroyed() && requireSize == 0){
            new Thread(new SyncThread()).start();
        }
    }

    /**
     * Builds baseDir/name and compares canonical paths. For example, the name "../x.des" resolves
     * outside baseDir, so its path does not start with baseDir plus the separator, and an
     * IOException is thrown.
     */
    private static File resolveFirewareFile(String baseDir, String name) throws IOException {
        File dir = new File(baseDir);
        File target = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(dirPath + File.separator)) {
            throw new IOException("Invalid firmware file name: " + name);
        }
        return target;
    }

    /**
     * Runs on a new thread each time it is started. Many paths can start one at about the same
     * time, so the lock on the activity makes them run one after another.
     */
    class SyncThread implements Runnable
    {
        public SyncThread()
        {
        }

        @Override public void run()
        {
            synchronized(WelcomeActivity.this){
                // Only the first runner opens the screen and calls finish. Every later runner
                // finds the activity finishing or destroyed and does nothing.
                if (!WelcomeActivity.this.isDestroyed() && !WelcomeActivity.this.isFinishing()) {
                    startActivity(intent);
                    finish();
                }
            }

        }
    }
    /**
     * Timers, handler posts and network calls are not cancelled here. Their callbacks check
     * isDestroyed themselves before they start a SyncThread.
     */
    @Override protected void onDestroy(){
        super.onDestroy();
    }
}
