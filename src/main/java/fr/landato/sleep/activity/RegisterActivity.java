/*
 * Collects an email and two password entries, adds the profile data passed in through the
 * launching Intent, validates them and posts a registration form to a language-dependent server
 * address. Tapping confirm runs the checks in order (network, empty fields, required consent box,
 * matching passwords), shows progress and sends the request asynchronously with OkHttp. On a
 * successful reply it stores the token and credentials, merges the account into the saved list of
 * login users, saves the user profile and opens the menu screen. Each consent box is toggled by
 * tapping its image or its label, and the two states live in check1 and check2.
 */
package fr.landato.sleep.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.entity.LoginEntity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.AlarmUtils;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Register Activity
 */

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.register_email)
    EditText registerEmail;
    @BindView(R.id.register_password1)
    EditText registerPassword1;
    @BindView(R.id.register_password2)
    EditText registerPassword2;
    @BindView(R.id.register_confirm)
    Button registerConfirm;
    @BindView(R.id.app_name)
    TextView appName;
    @BindView(R.id.commit_data)
    TextView commitData;
    @BindView(R.id.login_error)
    TextView loginError;
    @BindView(R.id.register_check1)
    ImageView registerCheck1;
    @BindView(R.id.register_check2)
    ImageView registerCheck2;
    @BindView(R.id.check1_text)
    TextView check1Text;
    @BindView(R.id.check2_text)
    TextView check2Text;
    /**
     * Set to true when the saved login list already holds the registered email, which stops a
     * second entry for it being added.
     */
    boolean has = false;
    private String language;
    /**
     * Text color of the email field at creation, restored on the next edit after checkEmail turns
     * the field red.
     */
    private int normalColor;
    private String FirstUserName;
    private String LastUserName;
    /**
     * Expected as at least three parts separated by "/", which are put in reverse order for the
     * server.
     */
    private String Birthday;
    /**
     * The values 1 and 2 select a country label when the profile is saved; 0 is used when the
     * extra is absent.
     */
    private int Country;
    private String Height;
    private String Weight;
    private String Waist;
    private int sex;
    /**
     * check1 is the optional box sent as the optin flag, while check2 must be ticked before
     * registering.
     */
    private boolean check1 = false;
    private boolean check2 = false;
    String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        ButterKnife.bind(this);

        // Newer platform versions expose a locale list, so its first entry is used there, and the
        // single legacy locale is used otherwise.
        final Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // Only the language code is kept; it chooses which web page the label of the second box
        // opens.
        language = locale.getLanguage();
        FirstUserName = getIntent().getStringExtra("FirstUserName");
        LastUserName = getIntent().getStringExtra("LastUserName");
        Height = getIntent().getStringExtra("Height");
        Waist = getIntent().getStringExtra("Waist");
        Weight = getIntent().getStringExtra("Weight");
        Birthday = getIntent().getStringExtra("Birthday");
        // Missing integer extras fall back to 0, while missing string extras stay null.
        Country = getIntent().getIntExtra("Country", 0);
        sex = getIntent().getIntExtra("Sex", 0);
        normalColor = registerEmail.getCurrentTextColor();

        registerEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !"".equals(registerEmail.getText().toString()) && registerEmail.getText().toString() != null) {
                }
            }
        });

        registerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the red error color that is set when the server reports the
                // email as taken.
                if (registerEmail.getCurrentTextColor() != normalColor)
                    registerEmail.setTextColor(normalColor);
            }

        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before closing so it does not stay over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(registerPassword2.getWindowToken(), 0);
                finish();
            }
        });
        check2Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);

    private boolean isEmail(String email) {
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Asks the server whether the typed email already exists. The reply is parsed on OkHttp's
     * worker thread and only the UI change is posted to the main thread; on failure nothing
     * happens and the field stays unmarked.
     */
    private void checkEmail() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("email", registerEmail.getText().toString()).build();
        String base_url;
        // isFrench chooses between the French and English base addresses, and registration below
        // makes the same choice.
        if (isFrench())
            base_url = ApiConstants.French_Url;
        else
            base_url = ApiConstants.English_Url;
        final Request request = new Request.Builder()
                .url(base_url + ApiConstants.Email_Exists_Url)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                Gson gson = new Gson();
                final BaseEntity entity = gson.fromJson(str, BaseEntity.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (entity.isExists()) {
                            Toast.makeText(RegisterActivity.this, R.string.register_email_exist, Toast.LENGTH_SHORT).show();
                            registerEmail.setTextColor(Color.RED);
                        }
                    }
                });
            }
        });
    }

    /**
     * Each check returns early with a toast, so the request is sent only after all of them pass.
     */
    @OnClick(R.id.register_confirm)
    public void onClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(registerPassword2.getWindowToken(), 0);
        // A negative state from NetUtil is treated as having no connection.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(registerEmail.getText().toString()) || registerEmail.getText().toString() == null ||
                "".equals(registerPassword1.getText().toString()) || registerPassword1.getText().toString() == null ||
                "".equals(registerPassword2.getText().toString()) || registerPassword2.getText().toString() == null) {
            Toast.makeText(RegisterActivity.this, R.string.register_right_info, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only check2 blocks registration; check1 is sent to the server but is optional.
        if (!check2) {
            Toast.makeText(RegisterActivity.this, R.string.register_must_check, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!registerPassword1.getText().toString().equals(registerPassword2.getText().toString())) {
            Toast.makeText(this, R.string.register_two_password_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress();

        // For example, "5/3/1990" gives ["5","3","1990"], sent below as "1990-3-5" without
        // padding; at least three parts are needed for b[2].
        String[] b = Birthday.split("/");
        String myEmail;
        String []emails=registerEmail.getText().toString().split("@");
        if(emails.length==2){
            myEmail=emails[0].toLowerCase()+"@"+emails[1];
        }else {
            myEmail=registerEmail.getText().toString();
        }
        // A final copy lets the callback compare the saved login list against the exact email that
        // was sent.
        final String s1 = myEmail;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The name field joins the first and last names with a space, and optin carries check1 as
        // the text "true" or "false".
        RequestBody formBody = new FormBody.Builder()
                .add("email", myEmail)
                .add("password", registerPassword1.getText().toString())
                .add("name", FirstUserName + " " + LastUserName)
                .add("firstname", FirstUserName)
                .add("lastname", LastUserName)
                .add("weight", Weight)
                .add("height", Height)
                .add("waist", Waist)
                .add("gender", String.valueOf(sex))
                .add("birthDay", b[2] + "-" + b[1] + "-" + b[0])
                .add("countryId", String.valueOf(Country))
                .add("optin", check1 + "").build();
        String base_url;
        if (isFrench())
            base_url = ApiConstants.French_Url;
        else
            base_url = ApiConstants.English_Url;
        final Request request = new Request.Builder()
                .url(base_url + ApiConstants.Register_Url)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the progress and shows the user no message.
                hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, while parsing and all UI work happen
                // inside runOnUiThread below.
                final String str = response.body().string();
                final Gson gson = new Gson();
                Log.d(TAG, sex + "onResponse: " + response.code());
                hideProgress();
                // Only a 200 reply is acted on; any other status code just ends the progress.
                if (response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginEntity entity = gson.fromJson(str, LoginEntity.class);
                            // When the server refuses the registration, its message is shown in a
                            // long toast instead.
                            if (entity.isSuccess()) {
                                ShareUtil.put(MyApplication.getContext(), MyApplication.token, entity.getToken());
                                startActivity(new Intent(RegisterActivity.this, MenuActivity.class));

                                // The previous user's keys are that user's email followed by the
                                // Dot, Reston and Omni suffixes, and they are removed so the new
                                // account does not inherit them.
                                if (MyApplication.getUser_2() != null) {
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Dot);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Reston);
                                    ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + MyApplication.Omni);
                                }
                                //保存账号，密码
                                ShareUtil.put(MyApplication.getContext(), "LoginEmail", registerEmail.getText().toString());
                                ShareUtil.put(MyApplication.getContext(), "LoginPassword", registerPassword1.getText().toString());
                                //登录成功，保存用户名
                                String hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");
                                Type type = new TypeToken<List<Loginuser>>() {
                                }.getType();
                                List<Loginuser> list = new ArrayList<>();
                                Loginuser newuser = null, olduser = null;
                                boolean isUpdata = false;

                                if (hasLogin != null) {
                                    // Parsing may return null, and the add step below handles that
                                    // by building a new list.
                                    list = gson.fromJson(hasLogin, type);
                                    if (list != null) {
                                        for (Loginuser data : list) {
                                            // Matching uses s1, the email with its local part
                                            // lowercased, so it lines up with entries saved in the
                                            // same form.
                                            if (data.getEmail().equals(s1)) {
                                                has = true;
                                                newuser = data;
                                                // newuser and olduser point to the same object, so
                                                // the setters below change the stored entry in
                                                // place.
                                                olduser = data;
                                                if (!data.getName().equals(entity.getName())) {
                                                    isUpdata = true;
                                                    newuser.setName(entity.getName());
                                                }
                                                if (data.getGender() != sex) {
                                                    isUpdata = true;
                                                    newuser.setGender(sex);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Removing the entry and inserting it again at index 0 moves an
                                // updated entry to the front; when nothing changed, the list is
                                // not rewritten.
                                if (isUpdata) {
                                    list.remove(olduser);
                                    list.add(0, newuser);
                                    String users = gson.toJson(list, type);
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);
                                }


                                // A new account goes at the start of the list so the most recent
                                // login appears first.
                                if (!has) {
                                    Loginuser user = new Loginuser(s1, entity.getName(), "", sex);
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        list.add(user);
                                    } else {
                                        list.add(0, user);
                                    }
                                    String users = gson.toJson(list, type);
                                    ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);
                                }


                                String[] b = Birthday.split("/");
                                String countryName = null;
                                // Any country other than 1 or 2 leaves countryName null.
                                if (Country == 1)
                                    countryName = getString(R.string.english);
                                if (Country == 2)
                                    countryName = getString(R.string.france);
                                // The first two parts are padded to two digits for the stored
                                // profile, so "5/3/1990" becomes "1990-03-05", unlike the unpadded
                                // value sent to the server.
                                if (b[1].length() < 2) {
                                    b[1] = "0" + b[1];
                                }
                                if (b[0].length() < 2) {
                                    b[0] = "0" + b[0];
                                }
                                // The creation time is stored per email, in milliseconds since the
                                // epoch.
                                ShareUtil.put(MyApplication.getContext(), s1 + "CreatedTime", System.currentTimeMillis());
                                UserInfoEntity infoEntity = new UserInfoEntity(s1, FirstUserName + " " + LastUserName, sex, b[2] + "-" + b[1] + "-" + b[0], Country, countryName, Weight, Height, Waist, FirstUserName, LastUserName, check1);
                                AlarmUtils.canalAlarm(RegisterActivity.this);
                                // The profile is stored as JSON, then finish closes the form so
                                // going back does not return to it.
                                MyApplication.setUser(gson.toJson(infoEntity));
                                finish();
                            } else {
                                Toast toast = Toast.makeText(RegisterActivity.this, entity.getMessage().toString(), Toast.LENGTH_LONG);
                                // showMyToast keeps this long toast visible for about six seconds.
                                showMyToast(toast, 6000);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the toast at once and again every 3 seconds, then after cnt milliseconds cancels it
     * and stops both the repeating task and its thread. With cnt set to 6000 it is shown at 0 and
     * at 3 seconds, which keeps it on screen for roughly six seconds.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1);
        final ScheduledFuture<?> scheduledFuture = timer.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        toast.show();
                    }
                }, 0, 3, TimeUnit.SECONDS);
        // A separate Timer thread runs the cleanup once, cnt milliseconds after it is scheduled.
        new Timer().schedule(new TimerTask() {
            public void run() {
                toast.cancel();
                scheduledFuture.cancel(true);
                timer.shutdownNow();
            }
        }, cnt);
    }


    /**
     * Tapping a box image or its label toggles that box, except check2_text, which opens a web
     * page instead of toggling anything.
     */
    @OnClick({R.id.register_check1, R.id.check2_text, R.id.register_check2, R.id.check1_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_check1:
            case R.id.check1_text:
                check1 = !check1;
                if (check1) {
                    registerCheck1.setBackgroundResource(R.drawable.agree);
                } else {
                    registerCheck1.setBackgroundResource(R.drawable.disagree);
                }
                break;
            case R.id.check2_text:
                Intent intent1 = new Intent(this, WebAcitivity.class);
                // endsWith on the language code picks the French page for "fr" and the English
                // page for every other language.
                if (language.endsWith("fr")) {
                    url = "http://app.company.example/fr/app-mentions-l-gales";
                } else {
                    url = "http://app.company.example/en/app-mentions-l-gales";
                }
                // The chosen address is passed to WebAcitivity under the "url" extra key.
                intent1.putExtra("url", url);
                startActivity(intent1);
                break;
            case R.id.register_check2:
                // The image background is the only visible sign of the state, switching between
                // the agree and disagree drawables.
                check2 = !check2;
                if (check2) {
                    registerCheck2.setBackgroundResource(R.drawable.agree);
                } else {
                    registerCheck2.setBackgroundResource(R.drawable.disagree);
                }
                break;
        }

    }
}
