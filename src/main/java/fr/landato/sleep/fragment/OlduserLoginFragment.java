/*
 * Shows the sign-in screen for one previously saved account and logs that account in with a typed
 * password. During setup it reads the JSON list of saved accounts from shared preferences, picks
 * the entry at the index passed in the "device" argument, and fills the avatar, name and greeting
 * from it. Confirm checks for a non-empty password, then login posts the email and password to the
 * language-specific endpoint in the background and handles the reply on the UI thread. A
 * successful reply clears per-account device flags, disconnects connected devices, stores the
 * token and device data, reorders the saved-account list and restarts MenuActivity. The list, type
 * and has fields carry state from setup into that reply handler.
 */
package fr.landato.sleep.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.customview.CircleImageView;
import fr.landato.sleep.entity.LoginEntity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.AlarmUtils;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OlduserLoginFragment extends BaseFragment {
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
    @BindView(R.id.olde_user_img)
    CircleImageView oldeUserImg;
    @BindView(R.id.old_user_name)
    TextView oldUserName;
    @BindView(R.id.old_hello_text)
    TextView oldHelloText;
    @BindView(R.id.old_user_password)
    EditText oldeUserPassword;
    @BindView(R.id.login_confirm)
    Button loginConfirm;
    @BindView(R.id.old_cancle)
    TextView oldCancle;
    @BindView(R.id.old_forget)
    TextView oldForget;
    /**
     * Host activity, cast once during setup and reused by the callbacks for progress, connection
     * state, helpers and navigation.
     */
    MenuActivity activity;
    /**
     * Index into list, not a device id; it comes from the "device" argument and selects the
     * account shown and logged in.
     */
    private int device;
    /**
     * Saved accounts parsed from MyApplication.LoginUser; after a successful login it is edited
     * and written back under the same key.
     */
    List<Loginuser> list;
    /**
     * Element type for the saved-account JSON, kept so the reply handler serializes list with the
     * same type it was read with.
     */
    Type type;
    /**
     * Set to true only inside the reply loop, when a saved entry's email equals the lower-cased
     * login email.
     */
    boolean has = false;
    @Override
    public int getContentViewId() {
        return R.layout.olduser_login_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // The cast requires the host to be a MenuActivity; any other host throws
        // ClassCastException here.
        activity = (MenuActivity) getActivity();
        commonUpTitle.setText(R.string.sleep_dashboard_back);
        // The fragment must have arguments; a missing "device" key reads as 0, which selects the
        // first saved account.
        device = getArguments().getInt("device");
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before popping so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0);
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
        Gson gson = new Gson();
        // The saved-account JSON must hold at least device + 1 entries, because the lines below
        // index list with device directly.
        String hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");
        // The anonymous TypeToken subclass keeps the generic List<Loginuser> type, so Gson builds
        // Loginuser objects rather than generic maps.
        type = new TypeToken<List<Loginuser>>() {
        }.getType();
        list = gson.fromJson(hasLogin, type);
        // Gender 1 selects the male avatar; every other value, including 0, selects the female
        // one.
        if (list.get(device).getGender() == 1) {
            oldeUserImg.setImageResource(R.drawable.account_men);
        } else {
            oldeUserImg.setImageResource(R.drawable.account_women);
        }
        oldUserName.setText(list.get(device).getName());

        String welcomeTitle = getString(R.string.user_welcome_title);
        // The localized format string receives the account name as its single argument.
        String  welcomeText = String.format(welcomeTitle, list.get(device).getName());
        oldHelloText.setText(welcomeText);

        loginConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0);
                // Only an empty field blocks login; a password of spaces is still sent.
                if(oldeUserPassword.getText().toString()==null ||"".equals(oldeUserPassword.getText().toString())){
                    Toast.makeText(getActivity(), R.string.login_password_empty, Toast.LENGTH_SHORT).show();
                }else {
                    login();
                }

            }
        });
    }

    private void login() {
        // A negative network state is treated as offline, and no request is made.
        if(NetUtil.getNetWorkState(MyApplication.getContext())<0){
            Toast.makeText(activity,R.string.no_internet,Toast.LENGTH_SHORT).show();
        }else {
            // The progress shown here is hidden in both the failure and the response callback.
            activity.showProgress();
            String[] emails = list.get(device).getEmail().split("@");
            final String myEmail= emails[0].toLowerCase()+"@"+emails[1];
            Log.d("login: ", myEmail);
            // A new client is built for every login attempt.
            OkHttpClient mOkHttpClient = new OkHttpClient();
            //构造RequestBody
            RequestBody formBody = new FormBody.Builder()
                    .add("email",myEmail )
                    .add("password", oldeUserPassword.getText().toString())
                    .build();
            String base_url;
            // The base URL follows the activity's language choice, and Login_Url is appended to
            // whichever one is chosen.
            if(activity.isFrench()){
                base_url=ApiConstants.French_Url;
            }else {
                base_url=ApiConstants.English_Url;
            }
            //构造Request
            Request request = new Request.Builder()
                    .url(base_url+ApiConstants.Login_Url)//地址
                    .post(formBody)//添加请求体
                    .build();

            Call call = mOkHttpClient.newCall(request); //加入调度
            // enqueue returns at once; both callbacks run on an OkHttp worker thread, not the main
            // thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only hides the progress; no message is shown and the
                    // screen stays as it is.
                    activity.hideProgress();

                }

                @Override
                public void onResponse(Call call, Response response)throws IOException {
                    activity.hideProgress();

                    // The body is read here on the worker thread, because reading it blocks and it
                    // can be consumed only once.
                    final String responseText = response.body().string();
                    final  Gson gson = new Gson();

                    // Parsing and every view or preference change after it are posted to the main
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginEntity parsed = null;
                            // A malformed reply is logged and leaves parsed null, so the handler
                            // returns without any message.
                            try {
                                parsed = gson.fromJson(responseText, LoginEntity.class);
                            } catch (JsonParseException e) {
                                Log.d("login: ", "invalid response");
                            }
                            final LoginEntity entity = parsed;
                            if(entity==null){
                                return;
                            }
                            if(entity.isSuccess()){
                                activity.SynDataing =1;
                                // Device flags belonging to the previous user are removed; their
                                // keys are that user's email plus the Dot, Reston or Omni suffix.
                                if(MyApplication.getUser_2()!=null){
                                    ShareUtil.remove(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+MyApplication.Dot);
                                    ShareUtil.remove(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+MyApplication.Reston);
                                    ShareUtil.remove(MyApplication.getContext(),MyApplication.getUser_2().getEmail()+MyApplication.Omni);
                                }

                                // The email is saved as stored in list, while the device flag keys
                                // below use the lower-cased myEmail.
                                ShareUtil.put(MyApplication.getContext(),"LoginEmail",list.get(device).getEmail());
                                ShareUtil.put(MyApplication.getContext(),"LoginPassword",oldeUserPassword.getText().toString());
                                // This account's flags are cleared first, so only the devices
                                // listed in the reply set them again below.
                                ShareUtil.remove(MyApplication.getContext(),myEmail+MyApplication.Reston);
                                ShareUtil.remove(MyApplication.getContext(),myEmail+MyApplication.Dot);

                                ShareUtil.remove(MyApplication.getContext(),myEmail+MyApplication.Omni);
                                // Each device helper that is currently connected is disconnected
                                // before the new session's data is stored.
                                if(activity.homniConnectState)
                                {
                                    activity.homniHelper.disconnect();
                                }
                                if (activity.dotConnectState) {
                                    activity.buttonHelper.disconnect();
                                }

                                if (activity.restonConnectState) {
                                    activity.restOnHelper.disconnect();
                                }

                                ShareUtil.remove(MyApplication.getContext(),"User");

                                ShareUtil.put(MyApplication.getContext(), MyApplication.token, entity.getToken());
                               Intent intent = new Intent(activity,MenuActivity.class);
                                // A null device list adds no extra; an empty one sends
                                // "toFragment" 1, and a non-empty one sends 3.
                                if(entity.getDevices()!=null)
                                {
                                    if(entity.getDevices().size()==0){
                                        intent.putExtra("toFragment",1);
                                    }else {
                                        // Each device is matched by exact name. RestOn and Dot
                                        // need a non-empty deviceId, while both Homni variants
                                        // need a non-empty MAC. A later entry of the same kind
                                        // overwrites the keys written for an earlier one.
                                        for(int i = 0;i<entity.getDevices().size();i++){
                                            String name = entity.getDevices().get(i).getDeviceName();
                                            if("RestOn".equals(name)&&entity.getDevices().get(i).getDeviceId()!=null&&!"".equals(entity.getDevices().get(i).getDeviceId())){
                                                ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Reston, true);
                                                Log.d("run: ", list.get(device).getEmail()+ MyApplication.Reston);
                                                ShareUtil.put(MyApplication.getContext(),"restonDeviceId" ,entity.getDevices().get(i).getDeviceId());
                                                ShareUtil.put(MyApplication.getContext(),"restonDeviceAddress",entity.getDevices().get(i).getMac());

                                                // The monitor time is kept only if it is shorter
                                                // than 6 characters, so "22:30" (5) is stored and
                                                // "22:30:00" (8) is skipped.
                                                if(entity.getDevices().get(i).getMonitorTime()!=null&&entity.getDevices().get(i).getMonitorTime().length()<6){
                                                    ShareUtil.put(MyApplication.getContext(),myEmail+MyApplication.Reston+"startTime",entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }else if("Dot".equals(name)&&entity.getDevices().get(i).getDeviceId()!=null&&!"".equals(entity.getDevices().get(i).getDeviceId())) {
                                                ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Dot, true);
                                                ShareUtil.put(MyApplication.getContext(),"dotDeviceAddress" ,entity.getDevices().get(i).getMac());
                                                ShareUtil.put(MyApplication.getContext(),"dotDeviceId" ,entity.getDevices().get(i).getDeviceId());

                                                if(entity.getDevices().get(i).getMonitorTime()!=null&&entity.getDevices().get(i).getMonitorTime().length()<6){
                                                    ShareUtil.put(MyApplication.getContext(),myEmail+MyApplication.Dot+"startTime",entity.getDevices().get(i).getMonitorTime());
                                                }

                                            }else if("Homni".equals(name)&&entity.getDevices().get(i).getMac()!=null&&!"".equals(entity.getDevices().get(i).getMac()))  {
                                                ShareUtil.put(MyApplication.getContext(),myEmail+MyApplication.Omni,true);
                                                // Homni and Homni V2 share the Omni flag and the
                                                // homniDeviceId key; they differ only in the value
                                                // stored under HOMNI_NAME.
                                                ShareUtil.put(MyApplication.getContext(),MyApplication.HOMNI_NAME,MyApplication.HomniName);
                                                ShareUtil.put(MyApplication.getContext(),"homniDeviceId" ,entity.getDevices().get(i).getMac());
                                                if(entity.getDevices().get(i).getMonitorTime()!=null&&entity.getDevices().get(i).getMonitorTime().length()<6){
                                                    ShareUtil.put(MyApplication.getContext(),myEmail+MyApplication.Omni+"startTime",entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }else if("Homni V2".equals(name)&&entity.getDevices().get(i).getMac()!=null&&!"".equals(entity.getDevices().get(i).getMac()))  {
                                                ShareUtil.put(MyApplication.getContext(),myEmail+MyApplication.Omni,true);
                                                ShareUtil.put(MyApplication.getContext(),MyApplication.HOMNI_NAME,MyApplication.HomniV2Name);
                                                ShareUtil.put(MyApplication.getContext(),"homniDeviceId" ,entity.getDevices().get(i).getMac());
                                                if(entity.getDevices().get(i).getMonitorTime()!=null&&entity.getDevices().get(i).getMonitorTime().length()<6){
                                                    ShareUtil.put(MyApplication.getContext(),myEmail+MyApplication.Omni+"startTime",entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }
                                        }
                                        // Both activity flags are reset only when the reply lists
                                        // at least one device.
                                        activity.getWeek=false;
                                        activity.getThirty=false;
                                        intent.putExtra("toFragment",3);
                                    }
                                }

                                Loginuser newuser = null;
                                Loginuser olduser = null;
                                boolean isUpdata = false;
                                // Saved entries match only when their stored email equals myEmail
                                // exactly, lower-cased local part included.
                                if(list!=null) {
                                    for (Loginuser d : list) {
                                        if(d.getEmail().equals(myEmail)){
                                            Log.d("run: ", d.getEmail() + "----" + myEmail);
                                            has = true;
                                            newuser = d;
                                            // newuser and olduser point to the same object, so the
                                            // setters below change the saved entry in place.
                                            olduser = d;
                                            if(!d.getName().equals(entity.getName())){
                                                isUpdata = true;
                                                newuser.setName(entity.getName());
                                            }
                                            if(d.getGender()!=entity.getGender()){
                                                isUpdata = true;
                                                newuser.setGender(entity.getGender());
                                            }
                                        }
                                    }
                                }

                                // The changed entry moves to the front, so with [A, B, C] and a
                                // renamed B the list becomes [B', A, C] before it is saved.
                                if(isUpdata){
                                    list.remove(olduser);
                                    list.add(0,newuser);
                                    String users = gson.toJson(list,type);
                                    ShareUtil.put(MyApplication.getContext() ,MyApplication.LoginUser,users);
                                }
                                // When no entry matched, the entry at index device is replaced by
                                // a new one built from the reply and put first, and "Portrait" is
                                // removed.
                                if(!has){
                                    Loginuser user = new Loginuser(myEmail, entity.getName(), "", entity.getGender());
                                    list.remove(device);
                                    list.add(0,user);
                                    String users = gson.toJson(list,type);
                                    ShareUtil.put(MyApplication.getContext() ,MyApplication.LoginUser,users);
                                    ShareUtil.remove(MyApplication.getContext(),"Portrait");
                                }
                                // The creation time is keyed by the email the server returned, not
                                // myEmail, and is converted by TimeUtil.timeToUnix.
                                ShareUtil.put(MyApplication.getContext(), entity.getEmail()+"CreatedTime", TimeUtil.timeToUnix(entity.getCreatedTime()));
                                // Weight, height and waist become strings through concatenation
                                // with "".
                                UserInfoEntity infoEntity = new UserInfoEntity(entity.getEmail(), entity.getName(), entity.getGender()
                                        , entity.getBirthDate(), entity.getCountryId(), entity.getCountry(), entity.getWeight() + "",
                                        entity.getHeight() + "", entity.getWaist() + "", entity.getFirstName(), entity.getLastName(), entity.isOptin());
                                MyApplication.setUser(gson.toJson(infoEntity));
                                AlarmUtils.canalAlarm(activity);
                                // A fresh MenuActivity is started and the current one is finished,
                                // so this login screen does not stay behind it.
                                activity.startActivity(intent);
                                activity.finish();
                            }else {
                                // When the server reports failure, its message is shown and
                                // nothing is stored.
                                Toast.makeText(activity,entity.getMessage(),Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            });
        }
    }



    @OnClick({R.id.old_cancle, R.id.old_forget})
    public void onClick(View view) {
        // Cancel returns to the previous screen; forget opens screen 67 in the activity and passes
        // on the same account index.
        switch (view.getId()) {
            case R.id.old_cancle:
                getFragmentManager().popBackStack();
                break;
            case R.id.old_forget:

                activity.goFragment(67, device);
                break;
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before super.onStop so it does not stay open after this fragment
        // leaves the screen.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0); //强制隐藏键盘
        super.onStop();
    }
}
