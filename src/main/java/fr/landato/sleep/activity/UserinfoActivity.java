/*
 * Shows and edits the signed-in user's profile: email, name, birth date, country, password and
 * photo. onCreate reads the saved token and closes the screen when it is empty. Otherwise it fills
 * the views from a POST to the profile endpoint or, with no network, from the user cached in
 * MyApplication. Edits are held in the views and in the countryid and gender fields until the
 * confirm button posts them, and a successful reply reloads the profile. The photo path runs
 * through a chooser dialog, then ImageUtil's camera or album and crop, then onActivityResult and
 * uploadPortrait, and every request sends the token as its Authorization header.
 */
package fr.landato.sleep.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.CountryEntity;
import fr.landato.sleep.entity.LoginEntity;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.ImageUtil;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UserinfoActivity extends BaseActivity {
    @BindView(R.id.app_name)
    TextView appName;
    @BindView(R.id.change_email)
    EditText changEmail;
    @BindView(R.id.change_user_name)
    TextView changeUserName;
    @BindView(R.id.user_name_edit)
    EditText userNameEdit;
    @BindView(R.id.change_birth_year)
    TextView changeBirthYear;
    @BindView(R.id.change_birth_month)
    TextView changeBirthMonth;
    @BindView(R.id.change_birth_day)
    TextView changeBirthDay;
    @BindView(R.id.change_country)
    TextView changeCountry;
    @BindView(R.id.change_confirm)
    Button changeConfirm;
    @BindView(R.id.change_user_photo)
    ImageView changeUserPhoto;
    @BindView(R.id.change_password_layout)
    LinearLayout changePasswordLayout;
    @BindView(R.id.change_country_layout)
    LinearLayout changeCountryLayout;
    @BindView(R.id.change_birth_layout)
    LinearLayout changeBirthLayout;
    @BindView(R.id.change_photo_layout)
    LinearLayout changePhotoLayout;
    /**
     * The three password views are looked up from the dialog layout each time showPasswordDialog
     * runs, and changePassword reads them, so it depends on that dialog having been shown.
     */
    TextView new_password1;
    TextView new_password2;
    TextView old_password;
    /**
     * Latest profile, set by a getUserInfo response or by the cached user in onCreate;
     * onActivityResult uses its name for the avatar file.
     */
    UserInfoEntity entity;
    /**
     * Holds the country dialog so the item click listener, which reads this field at click time,
     * can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Fixed choices for the country dialog, filled at the end of onCreate: English with id 1 and
     * France with id 2.
     */
    private List<CountryEntity> Countrys;
    /**
     * Today's date from onCreate, used only as the date picker's starting value; month is
     * zero-based as Calendar returns it, e.g. 0 for January.
     */
    private int year, month, day;
    private Calendar calendar;
    String base_url;
    /**
     * countryid and gender come from the loaded profile, countryid is replaced by a country pick,
     * and changeUserInfo sends both back.
     */
    private int countryid;
    private int gender;
    /**
     * Has the value 1, the same code that checkAndRequestPermissions passes for the camera
     * request.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        ButterKnife.bind(this);
        // An empty string is the default when no token is saved, and onCreate closes the screen in
        // that case.
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // A French locale picks the French base URL and any other locale uses the English one, for
        // all four requests.
        if (isFrench()) {
            base_url = ApiConstants.French_Url;
        } else {
            base_url = ApiConstants.English_Url;
        }
        // finish() does not return early, so the permission check and country list below still run
        // for an empty token.
        if (token == null || "".equals(token)) {
            finish();
        } else {
            // With a positive network state the profile is always fetched. Otherwise the cached
            // user fills the views, and only when there is none does getUserInfo run, which shows
            // the no-internet toast if the state is negative.
            if (NetUtil.getNetWorkState(MyApplication.getContext()) > 0) {
                getUserInfo();
            } else {
                if (!"".equals(MyApplication.getUser_2()) && MyApplication.getUser_2() != null) {
                    UserInfoEntity user = MyApplication.getUser_2();
                    entity = user;
                    setContent(user);
                } else {
                    getUserInfo();
                }

            }
        }
        // Runs on each creation, whether or not the profile loaded.
        checkWritePermission();
        Countrys = new ArrayList<>();
        Countrys.add(new CountryEntity(getString(R.string.english), 1));
        Countrys.add(new CountryEntity(getString(R.string.france), 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 检查写文件权限
    private void checkWritePermission() {
        // Asks for storage access only when it is not yet granted; the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    // 权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused storage permission only shows a toast.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getResources().getString(R.string.permission_refused), Toast.LENGTH_SHORT).show();
            }
        }
        // checkWritePermission and checkAndRequestPermissions both request with code 1, so the
        // requested permission tells the two results apart. Only grantResults[0] is looked at.
        if (requestCode == 1 && Manifest.permission.CAMERA.equals(permissions[0])) {
            // A granted camera permission opens the photo chooser from here as well.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePortrait();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.permission_refused), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts an empty form to the profile endpoint and, on a successful HTTP status, parses the
     * JSON as UserInfoEntity. When its success flag is set, the views are refilled and the raw
     * JSON is handed to MyApplication.setUser; otherwise the server message is shown. Transport
     * failures and non-2xx statuses only hide the progress indicator.
     */
    private void getUserInfo() {
        // A state of exactly zero is not treated as offline here and still sends the request.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .build();
            Request request = new Request.Builder()
                    .url(base_url + ApiConstants.Get_User_Profile_Url)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UserinfoActivity.this.hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    UserinfoActivity.this.hideProgress();
                    // The body is read on the OkHttp thread, and the views are touched only inside
                    // runOnUiThread.
                    final String str = response.body().string();
                    final Gson gson = new Gson();
                    if (response.isSuccessful()) {
                        // entity is replaced with the parsed reply before its success flag is
                        // checked, so it holds the reply whether or not the flag is set.
                        entity = gson.fromJson(str, UserInfoEntity.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (entity.isSuccess()) {
                                    setContent(entity);
                                    MyApplication.setUser(str);
                                } else {
                                    Toast.makeText(UserinfoActivity.this, entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Copies a profile into the views and into countryid and gender, which changeUserInfo later
     * sends unchanged unless a country is picked.
     */
    private void setContent(UserInfoEntity user) {
        changEmail.setText(user.getEmail());
        changeUserName.setText(user.getName());
        userNameEdit.setText(user.getName());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The birth date string loses its first six and last two characters, and the rest is
        // parsed as epoch milliseconds. For example "/Date(946684800000)/" gives 946684800000,
        // which formats as 2000-01-01 in UTC, though the device time zone applies. Month and day
        // keep two digits, such as "01".
        String date = format.format(
                Long.valueOf(user.getBirthDate()
                        .substring(6,
                                user.getBirthDate().length() - 2)));
        changeBirthYear.setText(date.split("-")[0]);
        changeBirthMonth.setText(date.split("-")[1]);
        changeBirthDay.setText(date.split("-")[2]);
        changeCountry.setText(user.getCountry());
        countryid = user.getCountryId();
        gender = user.getGender();
    }


    /**
     * One handler for the four rows and the confirm button, dispatched on the clicked view id.
     */
    @OnClick({R.id.change_photo_layout, R.id.change_password_layout, R.id.change_country_layout, R.id.change_birth_layout, R.id.change_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_photo_layout://头像
                // updatePortrait runs right away whatever checkAndRequestPermissions returns; if
                // permission was asked for, a grant also opens the chooser from
                // onRequestPermissionsResult.
                checkAndRequestPermissions();
                updatePortrait();
                break;
            case R.id.change_password_layout://密码
                showPasswordDialog();
                break;
            case R.id.change_country_layout://国家
                getCountryList();
                break;
            case R.id.change_birth_layout://出生日期
                showDataDialog();
                break;
            case R.id.change_confirm:
                changeUserInfo();
                break;
        }
    }

    /**
     * Builds a fresh dialog each time and stores its three fields in the activity so
     * changePassword can read them. The negative button carries the modify label and does the
     * check: the first new password must be non-empty and equal the second, or the mismatch toast
     * shows. The old password is not checked here.
     */
    private void showPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.change_password_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        old_password = (TextView) view.findViewById(R.id.old_password);
        new_password1 = (TextView) view.findViewById(R.id.new_password1);
        new_password2 = (TextView) view.findViewById(R.id.new_password2);
        builder.setNegativeButton(R.string.profile_popup_password_modify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (new_password2.getText() != null && new_password1.getText() != null && !"".equals(new_password1.getText().toString())) {
                    if (new_password1.getText().toString().equals(new_password2.getText().toString())) {
                        changePassword();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.register_two_password_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.register_two_password_error, Toast.LENGTH_SHORT).show();
                }
            }
        }).setNeutralButton(R.string.profile_popup_password_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts the old password and the first new password as form fields, then shows the server's
     * success toast or its message. Transport failures are ignored, and the body is parsed
     * whatever the HTTP status.
     */
    private void changePassword() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("oldPassword", old_password.getText().toString())
                .add("newPassword", new_password1.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url(base_url + ApiConstants.Change_Password_Url)
                .header("Authorization", token)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                Gson gson = new Gson();
                final LoginEntity entity = gson.fromJson(str, LoginEntity.class);
                // Toast 需在主线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (entity.isSuccess()) {
                            Toast.makeText(UserinfoActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserinfoActivity.this, entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the staged edits: the name from the edit field, gender and countryid from the fields,
     * and the birth date joined as year-month-day from the three views. That gives "2000-01-05"
     * after setContent but "2000-1-5" after the date picker, which does not pad. A successful
     * reply calls getUserInfo to refresh the screen, and a failed one shows the message.
     */
    private void changeUserInfo() {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("name", userNameEdit.getText().toString())
                .add("gender", gender + "")
                .add("birthDate", changeBirthYear.getText().toString() + "-" + changeBirthMonth.getText().toString() + "-" + changeBirthDay.getText().toString())
                .add("countryId", countryid + "")
                .build();
        Request request = new Request.Builder()
                .url(base_url + ApiConstants.Edit_User_Info_Url)
                .header("Authorization", token)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                Gson gson = new Gson();
                final LoginEntity entity = gson.fromJson(str, LoginEntity.class);
                if (entity.isSuccess()) {
                    getUserInfo();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(UserinfoActivity.this, entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows Countrys in a list dialog; tapping a row sets the country label and countryid, which
     * are only sent when confirm is pressed.
     */
    private void getCountryList() {
        View view = LayoutInflater.from(this).inflate(R.layout.country_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayoutManager mLayoutManager;
        final RecyclerView recyclerView;
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_List);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.profile_country);
        recyclerView.setLayoutManager(mLayoutManager);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(UserinfoActivity.this, Countrys, R.layout.country_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                helper.setText(R.id.country_name, ((CountryEntity) item).getName());
            }
        };
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                changeCountry.setText(Countrys.get(position).getName());
                countryid = Integer.valueOf(Countrys.get(position).getId());
                // dialog is the activity field, assigned below before the dialog is shown, so it
                // refers to this dialog by the time a row can be tapped.
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the picker at today's date from onCreate, not at the loaded birth date.
     */
    private void showDataDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                changeBirthYear.setText(year + "");
                // The picker's month is zero-based, so January arrives as 0 and is shown as 1.
                changeBirthMonth.setText((monthOfYear + 1) + "");
                changeBirthDay.setText(dayOfMonth + "");
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /*申请权限*/
    public boolean checkAndRequestPermissions() {
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Offers camera or album in a small dialog; each choice dismisses it and hands off to
     * ImageUtil, whose results come back through onActivityResult.
     */
    private void updatePortrait() {
        View view = LayoutInflater.from(this).inflate(R.layout.update_portrait_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView photographTV = (TextView) view.findViewById(R.id.update_portrait_photograph_tv);
        TextView uploadTV = (TextView) view.findViewById(R.id.update_portrait_upload_tv);
        photographTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageUtil.openCamera(UserinfoActivity.this);
            }
        });
        uploadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageUtil.openAlbum(UserinfoActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by request code: 2 crops the image at ImageUtil.uri, 1 crops the
        // picked image from the intent, and 3 takes the cropped file at ImageUtil.file. Any result
        // other than RESULT_OK is ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ImageUtil.cropPicture(this, ImageUtil.uri);
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                ImageUtil.cropPicture(this, uri);
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            File file = ImageUtil.file;
            // The target is landato/user_photo/avatar_<name>.jpg on external storage, where
            // <name> comes from entity. entity is assigned by a successful getUserInfo
            // response or from the cached user.
            File newFile = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "landato" + File.separator + "user_photo", "avatar_" + entity.getName() + ".jpg");
            // uploadPortrait decodes newFile, so it relies on this rename having moved the cropped
            // image there.
            file.renameTo(newFile);
            uploadPortrait(newFile);
        }
    }

    /**
     * 上传头像
     */
    private void uploadPortrait(File newFile) {
        // Decodes the saved avatar, re-encodes it as JPEG at quality 40 and sends the bytes
        // Base64-encoded in the photoBase64Data form field. Base64.DEFAULT wraps the output into
        // lines, and FormBody URL-encodes the value.
        showProgress();
        Bitmap bitmap = BitmapFactory.decodeFile(newFile.getPath());


        ByteArrayOutputStream bos = new ByteArrayOutputStream();//将字节写入于此 byte 数组输出流
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);//compress到输出流bos

        byte[] photos = bos.toByteArray();
        //将图片流以字符串形式存储下来
        String photo = Base64.encodeToString(photos, Base64.DEFAULT);

        OkHttpClient mOkHttpClient = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("photoBase64Data", photo)
                .build();
        Request request = new Request.Builder()
                .url(base_url + ApiConstants.Upload_User_Photo_Url)
                .header("Authorization", token)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UserinfoActivity.this.hideProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UserinfoActivity.this.hideProgress();
                // Reading the body to a string consumes it and closes the response. The content is
                // parsed only for a successful HTTP status.
                final String str = response.body().string();
                final LoginEntity result = response.isSuccessful() ? new Gson().fromJson(str, LoginEntity.class) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.isSuccess()) {
                            // The view gets the full decoded bitmap, not the quality-40 copy that
                            // was uploaded; a non-2xx status shows nothing.
                            changeUserPhoto.setImageBitmap(bitmap);
                        } else if (result != null) {
                            Toast.makeText(UserinfoActivity.this, result.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }


}
