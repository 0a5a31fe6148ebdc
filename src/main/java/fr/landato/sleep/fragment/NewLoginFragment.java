/*
 * Logs in with a typed e-mail and password, using the saved-account layout with its name line
 * turned into an e-mail field. A confirm click checks the input, then login posts the form to the
 * server picked by the activity's language. A successful reply flows on the main thread to
 * loggedIn, which clears the previous account's stored state, records this account's token,
 * devices and profile, and restarts MenuActivity. saveLoginUser keeps the saved accounts list with
 * this account first.
 */
package fr.landato.sleep.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.LoginEntity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.AlarmUtils;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Logs in an account that is not in the saved list ("log in another account"), as
 * OlduserLoginFragment does for a saved one. It uses the same layout; the name line becomes the
 * e-mail field.
 */
public class NewLoginFragment extends BaseFragment {
    TextView commonUpTitle;
    /**
     * Despite its name this is the old_user_name view of the shared layout, which
     * initAllMembersView turns into an e-mail entry.
     */
    TextView oldUserEmail;
    EditText oldeUserPassword;
    Button loginConfirm;
    /**
     * Set in initAllMembersView; toasts, progress, device disconnects and the final restart all go
     * through it.
     */
    MenuActivity activity;
    /**
     * Accepts letters, digits, underscore, dot and hyphen before a single '@', then one or more
     * labels each ending in a dot, then a final label. No second '@' can match, and login relies
     * on this when it splits at '@'.
     */
    Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);

    @Override
    public int getContentViewId() {
        // Reuses the saved-account layout; initAllMembersView hides or changes the parts that only
        // suit a saved account.
        return R.layout.olduser_login_fragment;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        activity = (MenuActivity) getActivity();
        commonUpTitle = (TextView) mRootView.findViewById(R.id.common_up_title);
        oldUserEmail = (TextView) mRootView.findViewById(R.id.old_user_name);
        oldeUserPassword = (EditText) mRootView.findViewById(R.id.old_user_password);
        loginConfirm = (Button) mRootView.findViewById(R.id.login_confirm);
        commonUpTitle.setText(R.string.sleep_dashboard_back);
        commonUpTitle.setBackground(null);
        commonUpTitle.setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.common_title_person).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.common_title_flag).setVisibility(View.VISIBLE);
        // The name line, old_hello_text and old_forget belong to the saved-account flow, so they
        // are hidden here.
        mRootView.findViewById(R.id.common_title_name).setVisibility(View.GONE);
        mRootView.findViewById(R.id.old_hello_text).setVisibility(View.GONE);
        mRootView.findViewById(R.id.old_forget).setVisibility(View.GONE);
        // The name view becomes an editable e-mail entry with an e-mail input type and focus on
        // touch.
        oldUserEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        oldUserEmail.setFocusableInTouchMode(true);
        // Back hides the keyboard first and then pops the back stack. Cancel only pops, leaving
        // onStop to hide the keyboard.
        setBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getFragmentManager().popBackStack();
            }
        });
        setMeunClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.OpenDrawer();
            }
        });
        mRootView.findViewById(R.id.old_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        loginConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String email = oldUserEmail.getText().toString();
                // The checks stop at the first failure: empty e-mail, then the pattern, then an
                // empty password. Neither field is trimmed, so a trailing space fails the pattern
                // and a password of spaces passes.
                if ("".equals(email)) {
                    Toast.makeText(activity, R.string.login_email_empty, Toast.LENGTH_SHORT).show();
                } else if (!pattern.matcher(email).matches()) {
                    Toast.makeText(activity, R.string.login_email_address_error, Toast.LENGTH_SHORT).show();
                } else if ("".equals(oldeUserPassword.getText().toString())) {
                    Toast.makeText(activity, R.string.login_password_empty, Toast.LENGTH_SHORT).show();
                } else {
                    login(email, oldeUserPassword.getText().toString());
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0);
    }

    private void login(final String email, final String password) {
        // A negative network state counts as offline: a toast is shown, no request is sent and no
        // progress appears.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showProgress();
        // Only the part before '@' is lower-cased; the domain keeps its case. The server receives
        // myEmail, and the stored device flags are keyed by it, while the e-mail as typed is saved
        // as LoginEmail.
        String[] emails = email.split("@");
        final String myEmail = emails[0].toLowerCase() + "@" + emails[1];
        RequestBody formBody = new FormBody.Builder()
                .add("email", myEmail)
                .add("password", password)
                .build();
        String base_url = activity.isFrench() ? ApiConstants.French_Url : ApiConstants.English_Url;
        Request request = new Request.Builder()
                .url(base_url + ApiConstants.Login_Url)
                .post(formBody)
                .build();
        // A new OkHttpClient is made for each call. enqueue runs the callback on an OkHttp worker
        // thread, so parsing and every UI change are posted through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the progress is hidden; the user sees no message.
                activity.hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                activity.hideProgress();
                // The body is read before the status check; a status other than 200 then ends the
                // call silently after hiding progress.
                final String responseText = response.body().string();
                if (response.code() != 200) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginEntity entity = new Gson().fromJson(responseText, LoginEntity.class);
                        if (entity.isSuccess()) {
                            loggedIn(entity, email, myEmail, password);
                        } else {
                            // A reply with Success false shows the server's Message as the toast.
                            Toast.makeText(activity, entity.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the new account as the login screens do (token, credentials, device flags, saved
     * accounts list, profile), then restarts MenuActivity on add-device (1) or dashboard (3).
     */
    private void loggedIn(LoginEntity entity, String email, String myEmail, String password) {
        Context context = MyApplication.getContext();
        activity.SynDataing = 1;
        // Stored device flags are keyed by an e-mail followed by a device constant. This removes
        // the three flags stored under the e-mail of MyApplication.getUser_2, when that returns a
        // user.
        if (MyApplication.getUser_2() != null) {
            ShareUtil.remove(context, MyApplication.getUser_2().getEmail() + MyApplication.Dot);
            ShareUtil.remove(context, MyApplication.getUser_2().getEmail() + MyApplication.Reston);
            ShareUtil.remove(context, MyApplication.getUser_2().getEmail() + MyApplication.Omni);
        }
        // The e-mail as typed, not the lower-cased one, is kept as LoginEmail, along with the
        // password as typed.
        ShareUtil.put(context, "LoginEmail", email);
        ShareUtil.put(context, "LoginPassword", password);
        // The new account's flags are cleared before the device loop, so only devices listed in
        // this reply end up set.
        ShareUtil.remove(context, myEmail + MyApplication.Reston);
        ShareUtil.remove(context, myEmail + MyApplication.Dot);
        ShareUtil.remove(context, myEmail + MyApplication.Omni);
        // Any open device connection is closed before MenuActivity restarts with the new account.
        if (activity.homniConnectState) {
            activity.homniHelper.disconnect();
        }
        if (activity.dotConnectState) {
            activity.buttonHelper.disconnect();
        }
        if (activity.restonConnectState) {
            activity.restOnHelper.disconnect();
        }
        // The old profile is removed here; setUser stores the new one further down.
        ShareUtil.remove(context, "User");
        ShareUtil.put(context, MyApplication.token, entity.getToken());
        Intent intent = new Intent(activity, MenuActivity.class);
        // getDevices never returns null, so in practice only an empty list sends the user to
        // fragment 1.
        if (entity.getDevices() == null || entity.getDevices().size() == 0) {
            intent.putExtra("toFragment", 1);
        } else {
            // The kind is chosen by exact name. Two kinds need a non-empty DeviceId and store it
            // with the Mac; the third needs a non-empty Mac, stores it as its device id and
            // records which of its two names was sent. An unknown name or a missing key sets no
            // flag. When two devices of one kind are listed, the later one's values overwrite the
            // earlier one's.
            for (LoginEntity.Device device : entity.getDevices()) {
                String name = device.getDeviceName();
                String id = device.getDeviceId();
                String mac = device.getMac();
                String flag = null;
                if ("RestOn".equals(name) && id != null && !"".equals(id)) {
                    flag = MyApplication.Reston;
                    ShareUtil.put(context, "restonDeviceId", id);
                    ShareUtil.put(context, "restonDeviceAddress", mac);
                } else if ("Dot".equals(name) && id != null && !"".equals(id)) {
                    flag = MyApplication.Dot;
                    ShareUtil.put(context, "dotDeviceAddress", mac);
                    ShareUtil.put(context, "dotDeviceId", id);
                } else if (("Homni".equals(name) || "Homni V2".equals(name)) && mac != null && !"".equals(mac)) {
                    flag = MyApplication.Omni;
                    ShareUtil.put(context, MyApplication.HOMNI_NAME, "Homni".equals(name) ? MyApplication.HomniName : MyApplication.HomniV2Name);
                    ShareUtil.put(context, "homniDeviceId", mac);
                }
                if (flag != null) {
                    ShareUtil.put(context, myEmail + flag, true);
                    // MonitorTime is stored only when it has fewer than six characters; a null or
                    // longer value leaves no start time.
                    if (device.getMonitorTime() != null && device.getMonitorTime().length() < 6) {
                        ShareUtil.put(context, myEmail + flag + "startTime", device.getMonitorTime());
                    }
                }
            }
            // getWeek and getThirty are reset only when the account has devices.
            activity.getWeek = false;
            activity.getThirty = false;
            intent.putExtra("toFragment", 3);
        }
        saveLoginUser(entity, myEmail);
        Gson gson = new Gson();
        // CreatedTime is converted by TimeUtil.timeToUnix and stored under the reply's Email, not
        // under myEmail.
        ShareUtil.put(context, entity.getEmail() + "CreatedTime", TimeUtil.timeToUnix(entity.getCreatedTime()));
        // A fresh UserInfoEntity copies only the profile part of the reply, so the token, creation
        // time and devices stay out of the stored JSON.
        UserInfoEntity infoEntity = new UserInfoEntity(entity.getEmail(), entity.getName(), entity.getGender(),
                entity.getBirthDate(), entity.getCountryId(), entity.getCountry(), entity.getWeight() + "",
                entity.getHeight() + "", entity.getWaist() + "", entity.getFirstName(), entity.getLastName(), entity.isOptin());
        MyApplication.setUser(gson.toJson(infoEntity));
        AlarmUtils.canalAlarm(activity);
        // The new MenuActivity starts before this one finishes; toFragment picks its first screen.
        startActivity(intent);
        activity.finish();
    }

    /**
     * Puts the account first in the saved accounts list, adding it or refreshing its name and
     * gender.
     */
    private void saveLoginUser(LoginEntity entity, String myEmail) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Loginuser>>() {
        }.getType();
        // Saved accounts are a JSON list under MyApplication.LoginUser; an empty value, or JSON
        // that parses to null, starts a new list.
        String hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");
        List<Loginuser> list = null;
        if (!"".equals(hasLogin)) {
            list = gson.fromJson(hasLogin, type);
        }
        if (list == null) {
            list = new ArrayList<Loginuser>();
        }
        // A stored entry with the exact same myEmail replaces the new one, keeping its other data
        // while its name and gender are updated. With duplicates, the last match wins.
        Loginuser user = new Loginuser(myEmail, entity.getName(), "", entity.getGender());
        for (Loginuser d : list) {
            if (d.getEmail().equals(myEmail)) {
                user = d;
                user.setName(entity.getName());
                user.setGender(entity.getGender());
            }
        }
        // remove followed by add at index 0 moves the entry to the front, so the latest login is
        // listed first.
        list.remove(user);
        list.add(0, user);
        ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, gson.toJson(list, type));
    }

    @Override
    public void onStop() {
        // Hiding the keyboard whenever the fragment stops also covers leaving through cancel.
        hideKeyboard();
        super.onStop();
    }
}
