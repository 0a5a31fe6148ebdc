/*
 * Application subclass that keeps static handles to itself and its context, set in onCreate, so
 * static helpers can reach ShareUtil storage without a Context argument. The logged-in user is
 * stored as a JSON string under the key "User". Per-user device flags use keys made of the user's
 * email followed by a device name.
 */
package fr.landato.sleep;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.ShareUtil;

import java.io.File;

public class MyApplication extends Application {

    private static Context context;
    private static MyApplication instance;

    /* 关闭ACCOUNTACTIVITY标识 */
    public static final int ACTIVITY_GONE = -1;
    //token名称
    public static String token = "Token";
    public static final int ZERO = 0;
    public static final int ONE = 1;
    // 正则表达式: #
    private static String regularEx = "#";
    //登录用户
    public static String LoginUser = "LoginUser";
    public static String Reston = "RestOn";
    public static String Dot = "Dot";
    public static String Omni = "Homni";
    public static String Omni2 = "Homni V2";
    public static String HomniName = "HOMNI BLE";
    public static String HomniV2Name = "HOMNI V2 BLE";
    public static String HOMNI_NAME = "HOMNI NAME";


    /**
     * Computed once at class load as landato/error.log under the external storage root.
     */
    public static final String PATH_ERROR_LOG
            = Environment.getExternalStorageDirectory() +
            File.separator + "landato" + File.separator + "error.log";

    private boolean need2Exit;

    @Override
    public void onCreate() {
        // The static helpers below read this context, so they work only after onCreate has run.
        context = getApplicationContext();
        instance = this;
        need2Exit = false;
        super.onCreate();
    }

    public void setNeed2Exit(boolean flag){
        need2Exit = flag;
    }
    public boolean need2Exit(){
        return need2Exit;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Before onCreate this returns a new, unstored instance on each call, so a need2Exit flag set
     * on it is not kept.
     */
    public static MyApplication getInstance() {
        return instance == null ? new MyApplication() : instance;
    }

    public static void setUser(String user){
        ShareUtil.put(context, "User",user);
    }

    public static UserInfoEntity getUser_2(){
        Gson gson = new Gson();
        String user = (String) ShareUtil.get(context,"User","");
        // An empty stored string yields null; otherwise the JSON is parsed into UserInfoEntity.
        return ( !"".equals(user) && user != null ) ? gson.fromJson(user,UserInfoEntity.class) : null;
    }

    public static void setDevice(String devicename){
        // Needs a saved user, since the key begins with getUser_2().getEmail() and getUser_2
        // returns null when none is stored.
        ShareUtil.put(getContext(),getUser_2().getEmail() + devicename,true);
    }

    public static boolean getDevice(String devicename){
        Log.d("getDevice: ",getUser_2().getEmail() + devicename);
        // Returns false when no flag was ever set for this user and device.
        return (Boolean) ShareUtil.get(getContext(),getUser_2().getEmail() + devicename,false);
    }

}
