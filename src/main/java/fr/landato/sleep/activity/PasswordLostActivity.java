/*
 * Sends a password-reset request for an entered email address. Both the back image and onDestroy
 * hide the keyboard. The confirm click rejects an empty field with a toast; otherwise
 * forgetPassword checks connectivity and posts the email as a form to the reset endpoint for the
 * current language. The reply is parsed on the OkHttp worker thread and shown on the UI thread: on
 * success a toast appears and the screen closes; on failure the server message is shown as a
 * toast.
 */
package fr.landato.sleep.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.utils.NetUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PasswordLostActivity extends BaseActivity {


    @BindView(R.id.title_back)
    ImageView commonTitleBack;
    @BindView(R.id.passwordlost_email)
    EditText passwordlostEmail;
    @BindView(R.id.passwordlost_confirm)
    Button passwordlostConfirm;

    Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_lost_fragment);
        ButterKnife.bind(this);

        commonTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordlostEmail.getWindowToken(), 0);
                finish();
            }
        });
    }

    @OnClick(R.id.passwordlost_confirm)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.passwordlost_confirm:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordlostEmail.getWindowToken(), 0);
                // Only emptiness is checked here, and the address is sent exactly as typed, with
                // no lowercasing.
                if ("".equals(passwordlostEmail.getText().toString()) || passwordlostEmail.getText().toString() == null) {
                    Toast.makeText(this, R.string.user_password_lost_email_error, Toast.LENGTH_SHORT).show();
                } else {
                    forgetPassword(passwordlostEmail.getText().toString());
                }
                break;
        }
    }

    private boolean isEmail(String email) {

        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordlostEmail.getWindowToken(), 0);
        super.onDestroy();
    }

    private void forgetPassword(String emailAdress) {

        // A negative network state shows a toast and sends no request.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("email", emailAdress)
                    .build();
            String base_url;
            // The language picks the base URL, and Forget_Password_Url is appended to it.
            if (isFrench()) {
                base_url = ApiConstants.French_Url;
            } else {
                base_url = ApiConstants.English_Url;
            }
            Request request = new Request
                    .Builder()
                    .url(base_url + ApiConstants.Forget_Password_Url)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                // A transport failure only hides the progress indicator, with no message.
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // For any status other than 200 the body is never read; only the progress
                    // indicator is hidden.
                    if (response.code() == 200) {
                        final String responseText = response.body().string();
                        Gson gson = new Gson();
                        hideProgress();
                        // Parsed on the worker thread; the result is final so the UI Runnable can
                        // read it.
                        final BaseEntity entity = gson.fromJson(responseText, BaseEntity.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (entity.isSuccess()) {
                                    Toast.makeText(PasswordLostActivity.this, getResources().getString(R.string.user_password_lost_success), Toast.LENGTH_SHORT).show();
                                    // Closing returns the user to the screen that opened this one,
                                    // such as the login screen.
                                    finish();
                                } else {
                                    Toast.makeText(PasswordLostActivity.this, entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        hideProgress();
                    }
                }
            });

        }
    }

}
