/*
 * Signs a user in by email and password against the server chosen by locale, caches account and
 * device data in shared preferences, then opens the menu screen. onCreate restores the last saved
 * email and password, asks for storage write permission and sizes the legal-notice dialog. onClick
 * checks input in a fixed order before it calls login. login posts a form with OkHttp on a worker
 * thread, and the callback hops back with runOnUiThread before it touches views or preferences.
 * The fields intent and has are written inside that callback, and the callback reads them before
 * it starts the next screen.
 */
package fr.landato.sleep.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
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
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.login_email)
    EditText loginEmail;
    @BindView(R.id.login_password)
    EditText loginPassword;
    @BindView(R.id.login_confirm)
    Button loginConfirm;
    @BindView(R.id.login_error)
    TextView loginError;
    @BindView(R.id.app_name)
    TextView appName;
    @BindView(R.id.commit_data)
    TextView commitData;
    @BindView(R.id.login_register)
    Button loginRegister;
    @BindView(R.id.found_password)
    TextView foundPassword;
    @BindView(R.id.no_network)
    TextView noNetwork;
    /**
     * Becomes true when the stored login-user list already holds the signed-in email; if it is
     * still false after the scan, a new Loginuser is put at the front of the list.
     */
    boolean has = false;
    /**
     * Built in the login callback with the "toFragment" extra (1 when the account has no devices,
     * 3 otherwise) and started at the end of that callback.
     */
    Intent intent;
    /**
     * Set by the commit_data click from the language, then passed to showWebDialog.
     */
    String url = null;
    /**
     * Kept as a field so the confirm listener, which is created before the dialog exists, can
     * dismiss it when clicked.
     */
    AlertDialog dialog;
    /**
     * Screen width in pixels minus 5, computed once in onCreate; for example, a 1080 px wide
     * screen gives 1075.
     */
    int dialogWidth;
    /**
     * Language code of the first configured locale, such as "fr", tested with endsWith when
     * choosing the legal page.
     */
    private String language;
    private boolean remembered;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // getLocales exists only from API 24 (N); older releases fall back to the single locale
        // field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                this.getResources().getConfiguration().getLocales().get(0) :
                this.getResources().getConfiguration().locale;
        language = locale.getLanguage();
        // The request is asynchronous, and its outcome arrives in onRequestPermissionsResult.
        checkWritePermission();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialogWidth = dm.widthPixels - 5;

        Log.w(TAG, "onCreate: 1");

        // ShareUtil.get returns Object, so it is cast using an empty-string default. The password
        // is restored only when an email was saved, because both are written together after a
        // successful login.
        String lastEmail = (String) ShareUtil.get(MyApplication.getContext(), "LoginEmail", "");
        if (lastEmail != null && !"".equals(lastEmail)) {
            loginEmail.setText(lastEmail);
            loginPassword.setText((String) ShareUtil.get(MyApplication.getContext(), "LoginPassword", ""));
        }
        // Underlines the legal-notice text so it reads as a link.
        commitData.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Called only on the login path. The whole input must match, so leading or trailing spaces
     * fail the check.
     */
    private boolean isEmail(String email) {

        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    @OnClick({R.id.login_register, R.id.found_password, R.id.login_confirm, R.id.commit_data})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_register:
                startActivity(new Intent(this, SetInfoActivity.class));
                break;
            case R.id.found_password:
                Intent intent = new Intent(this, PasswordLostActivity.class);
                startActivity(intent);
                break;
            case R.id.login_confirm:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before any error text or progress indicator appears.
                imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
                // Checks run in order: empty email, then email pattern, then empty password. The
                // first failure writes its message into loginError and makes it visible, and no
                // request is sent.
                if ("".equals(loginEmail.getText().toString()) || loginEmail.getText().toString() == null) {
                    loginError.setText(R.string.login_email_empty);
                    loginError.setVisibility(View.VISIBLE);
                } else {
                    if (!isEmail(loginEmail.getText().toString())) {
                        loginError.setText(R.string.login_email_address_error);
                        loginError.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        if ("".equals(loginPassword.getText().toString()) || loginPassword.getText().toString() == null) {
                            loginError.setText(R.string.login_password_empty);
                            loginError.setVisibility(View.VISIBLE);
                        } else {
                            // Drops the cached "User" entry before the request; on success the
                            // callback stores the new profile through MyApplication.setUser.
                            ShareUtil.remove(MyApplication.getContext(), "User");
                            login();
                        }
                    }
                }
                break;
            case R.id.commit_data:
                // Any language code ending in "fr" gets the French legal page; every other code
                // gets the English one.
                if (language.endsWith("fr")) {
                    url = "http://app.sleepvendor.example/fr/app-mentions-l-gales";
                } else {
                    url = "http://app.sleepvendor.example/en/app-mentions-l-gales";
                }
                showWebDialog(url);
        }
    }

    /**
     * Inflates the dialog layout, loads the page with JavaScript on and cache preferred, wires the
     * confirm text to dismiss, then shows the dialog and widens it.
     */
    private void showWebDialog(String url) {
        View view = LayoutInflater.from(this).inflate(R.layout.login_webdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView conficm = (TextView) view.findViewById(R.id.login_dialog_conficm);
        WebView webView = (WebView) view.findViewById(R.id.login_dialog_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it is expired, so after one visit the
        // page can load without a connection.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(url);
        conficm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        // The width is changed after show(), when the dialog window exists, so the dialog spans
        // dialogWidth pixels.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogWidth;
        dialog.getWindow().setAttributes(params);
    }

    private void login() {

        // A negative network state means no connection: a toast is shown and nothing is sent.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            String[] emails = loginEmail.getText().toString().split("@");
            String myEmail = emails[0].toLowerCase().toString() + "@" + emails[1];
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("email", myEmail)
                    .add("password", loginPassword.getText().toString())
                    .build();
            String base_url;
            // The language picks the French or English base URL, and Login_Url is appended to it.
            if (isFrench()) {
                base_url = ApiConstants.French_Url;
            } else {
                base_url = ApiConstants.English_Url;
            }
            Request request = new Request
                    .Builder()
                    .url(base_url + ApiConstants.Login_Url)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // enqueue runs the call on an OkHttp worker thread, and both callback methods run on
            // that thread too.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure only hides the progress indicator.
                    hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    hideProgress();
                    // The body is read here on the worker thread, because string() blocks while
                    // reading and consumes the body, which can be read only once.
                    final String responseText = response.body().string();
                    Log.d(TAG, "onResponse: " + response.code());
                    // Any status other than 200 ends here with nothing more than the hidden
                    // progress indicator.
                    if (response.code() == 200) {
                        final Gson gson = new Gson();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing happens inside the UI-thread Runnable, together with
                                // every view and preference change that depends on it.
                                LoginEntity entity = gson.fromJson(responseText, LoginEntity.class);
                                if (entity.isSuccess()) {
                                    // Clears the Dot, Reston and Omni flags of the previously
                                    // cached user. The same three flags are then cleared for
                                    // myEmail before the devices list sets them again.
                                    if (MyApplication.getUser_2() != null) {
                                        ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot);
                                        ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston);
                                        ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni);
                                    }
                                    // Saves the email as typed (not lowercased) together with the
                                    // password; onCreate fills the fields from these next time.
                                    ShareUtil.put(MyApplication.getContext(), "LoginEmail", loginEmail.getText().toString());
                                    ShareUtil.put(MyApplication.getContext(), "LoginPassword", loginPassword.getText().toString());
                                    ShareUtil.remove(MyApplication.getContext(), myEmail + MyApplication.Reston);
                                    ShareUtil.remove(MyApplication.getContext(), myEmail + MyApplication.Dot);
                                    ShareUtil.remove(MyApplication.getContext(), myEmail + MyApplication.Omni);
                                    Log.d(TAG, "run: " + (entity.getDevices() == null ? 0 : entity.getDevices().size()));
                                    // No devices means toFragment 1. Any devices means toFragment
                                    // 3, even when none has a recognised name.
                                    if (entity.getDevices() == null || entity.getDevices().size() == 0) {
                                        intent = new Intent(LoginActivity.this, MenuActivity.class);
                                        intent.putExtra("toFragment", 1);
                                    } else {
                                        // Each recognised device name sets a per-email flag plus
                                        // its id or address. The id and address keys are not
                                        // per-email, so a later device of the same type overwrites
                                        // an earlier one. For RestOn and Dot the deviceId must be
                                        // non-empty; for Homni and Homni V2 the mac must be
                                        // non-empty and is saved as homniDeviceId.
                                        for (int i = 0; i < entity.getDevices().size(); i++) {
                                            String name = entity.getDevices().get(i).getDeviceName();
                                            if ("RestOn".equals(name) && entity.getDevices().get(i).getDeviceId() != null && !("").equals(entity.getDevices().get(i).getDeviceId())) {
                                                ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Reston, true);
                                                ShareUtil.put(MyApplication.getContext(), "restonDeviceId", entity.getDevices().get(i).getDeviceId());
                                                ShareUtil.put(MyApplication.getContext(), "restonDeviceAddress", entity.getDevices().get(i).getMac());
                                                // The monitor time is saved only when it is under 6
                                                // characters: "22:30" (5) is saved, "22:30:00" (8)
                                                // is skipped.
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Reston + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }

                                            } else if ("Dot".equals(name) && entity.getDevices().get(i).getDeviceId() != null && !("").equals(entity.getDevices().get(i).getDeviceId())) {
                                                ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Dot, true);
                                                ShareUtil.put(MyApplication.getContext(), "dotDeviceAddress", entity.getDevices().get(i).getMac());
                                                ShareUtil.put(MyApplication.getContext(), "dotDeviceId", entity.getDevices().get(i).getDeviceId());
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Dot + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }

                                            } else if ("Homni".equals(name) && entity.getDevices().get(i).getMac() != null && !("").equals(entity.getDevices().get(i).getMac())) {
                                                ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Omni, true);
                                                ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, MyApplication.HomniName);
                                                ShareUtil.put(MyApplication.getContext(), "homniDeviceId", entity.getDevices().get(i).getMac());
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Omni + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }
                                            } else if ("Homni V2".equals(name) && entity.getDevices().get(i).getMac() != null && !("").equals(entity.getDevices().get(i).getMac())) {
                                                ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Omni, true);
                                                ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, MyApplication.HomniV2Name);
                                                ShareUtil.put(MyApplication.getContext(), "homniDeviceId", entity.getDevices().get(i).getMac());
                                                if (entity.getDevices().get(i).getMonitorTime() != null && entity.getDevices().get(i).getMonitorTime().length() < 6) {
                                                    ShareUtil.put(MyApplication.getContext(), myEmail + MyApplication.Omni + "startTime", entity.getDevices().get(i).getMonitorTime());
                                                }
                                            }
                                        }
                                        intent = new Intent(LoginActivity.this, MenuActivity.class);
                                        intent.putExtra("toFragment", 3);
                                    }
                                    // Saves the session token returned by the server under
                                    // MyApplication.token.
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.token, entity.getToken());
                                    String hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");
                                    // LoginUser holds a JSON array of Loginuser; the TypeToken
                                    // gives Gson the generic List type for both reading and
                                    // writing it.
                                    Type type = new TypeToken<List<Loginuser>>() {
                                    }.getType();
                                    List<Loginuser> list = new ArrayList<Loginuser>();
                                    Loginuser newuser = null;
                                    Loginuser olduser = null;
                                    boolean isUpdata = false;
                                    if (hasLogin != null && !"".equals(hasLogin)) {
                                        list = gson.fromJson(hasLogin, type);
                                        if (list != null) {
                                            // Looks for the entry with the same lowercased email.
                                            // newuser and olduser are the same object, so a
                                            // changed name or gender is already written into the
                                            // entry; remove and add(0) then move it to the front.
                                            for (Loginuser data : list) {
                                                if (data.getEmail().equals(myEmail)) {
                                                    has = true;
                                                    newuser = data;
                                                    olduser = data;
                                                    if (!data.getName().equals(entity.getName())) {
                                                        isUpdata = true;
                                                        newuser.setName(entity.getName());
                                                    }
                                                    if (data.getGender() != entity.getGender()) {
                                                        isUpdata = true;
                                                        newuser.setGender(entity.getGender());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The list is saved again only when the name or gender
                                    // changed, with this user first.
                                    if (isUpdata) {
                                        list.remove(olduser);
                                        list.add(0, newuser);
                                        String users = gson.toJson(list, type);
                                        ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);
                                    }
                                    // A user not yet in the list is put at index 0, so the most
                                    // recent login comes first.
                                    if (!has) {
                                        Loginuser user = new Loginuser(myEmail, entity.getName(), "", entity.getGender());
                                        // list is null when the stored JSON parsed to null, so a
                                        // fresh single-entry list replaces it.
                                        if (list == null) {
                                            list = new ArrayList<Loginuser>();
                                            list.add(user);
                                        } else {
                                            list.add(0, user);
                                        }
                                        String users = gson.toJson(list, type);
                                        ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);
                                    }
                                    // The created time is converted with TimeUtil.timeToUnix and
                                    // saved under the email returned by the server, not myEmail.
                                    ShareUtil.put(MyApplication.getContext(), entity.getEmail() + "CreatedTime", TimeUtil.timeToUnix(entity.getCreatedTime()));
                                    // Weight, height and waist are turned into strings by
                                    // concatenation with "".
                                    UserInfoEntity infoEntity = new UserInfoEntity(entity.getEmail(), entity.getName(), entity.getGender(), entity.getBirthDate(), entity.getCountryId(), entity.getCountry(), "" + entity.getWeight(), "" + entity.getHeight(), "" + entity.getWaist(), entity.getFirstName(), entity.getLastName(), entity.isOptin());
                                    MyApplication.setUser(gson.toJson(infoEntity));
                                    AlarmUtils.canalAlarm(LoginActivity.this);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so pressing back in the
                                    // menu does not return here.
                                    finish();
                                } else {
                                    // When success is false, the server's message is shown in the
                                    // error line.
                                    loginError.setText(entity.getMessage().toString());
                                    loginError.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted; in that case nothing is shown.
        if (grantResults.length > 0) {
            if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
                // Only the first result is checked because only one permission was requested.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getResources().getString(R.string.permission_share_toast), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard tied to the password field before the activity goes away.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
        super.onDestroy();
    }

    // Back on the login screen goes to the home screen instead of closing the activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // A repeat count of 0 reacts only to the first press, not to key auto-repeat. The home
        // intent leaves this activity in place; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
