/*
 * Shows and edits the signed-in user's profile inside MenuActivity. setContent fills the form from
 * MyApplication.getUser_2(), converting stored height, waist and weight to inches and pounds when
 * the device language is English. Taps go through onClick to date, country, password, size and
 * weight dialogs that write back into TextViews and fields, and changeUserInfo later parses those
 * TextViews back into numbers. Password changes, profile edits and portrait uploads are each
 * posted as OkHttp form data to base_url plus an ApiConstants path, with the stored token as the
 * Authorization header, and a 403 from any of them clears the token and opens LoginActivity. The
 * picker dialogs share currentPicker with onValueChangeListener, so it must be set before a picker
 * dialog is built.
 */
package fr.landato.sleep.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.entity.CountryEntity;
import fr.landato.sleep.entity.LoginEntity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.utils.ImageUtil;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the edit state of one profile form. initAllMembersView must run before any handler, since
 * it sets activity, token, base_url and the country list that every later step reads.
 */
public class UserinfoFragment extends BaseFragment {

    @BindView(R.id.man_img)
    ImageView manImg;
    @BindView(R.id.woman_img)
    ImageView womanImg;
    @BindView(R.id.change_user_photo)
    ImageView changeUserPhoto;
    @BindView(R.id.change_user_name)
    TextView changeUserName;
    @BindView(R.id.info_error)
    TextView infoError;
    @BindView(R.id.change_password_layout)
    LinearLayout changePasswordLayout;
    @BindView(R.id.change_country_layout)
    LinearLayout changeCountryLayout;
    @BindView(R.id.change_country)
    TextView changeCountry;
    @BindView(R.id.change_birth_layout)
    LinearLayout changeBirthLayout;
    @BindView(R.id.change_birth_day)
    TextView changeBirthDay;
    @BindView(R.id.change_birth_month)
    TextView changeBirthMonth;
    @BindView(R.id.change_birth_year)
    TextView changeBirthYear;
    @BindView(R.id.change_email)
    EditText changEmail;
    @BindView(R.id.change_photo_layout)
    LinearLayout changePhotoLayout;
    @BindView(R.id.change_confirm)
    Button changeConfirm;
    @BindView(R.id.register_check1)
    ImageView registerCheck1;
    @BindView(R.id.check1_text)
    TextView check1Text;
    @BindView(R.id.updateUserSizeLayout)
    RelativeLayout updateUserSizeLayout;
    @BindView(R.id.updateUserWaistLayout)
    RelativeLayout updateUserWaistLayout;
    @BindView(R.id.updateUserWeightLayout)
    RelativeLayout updateUserWeightLayout;
    @BindView(R.id.user_surname_edit)
    EditText userSurnameEdit;
    @BindView(R.id.user_name_edit)
    EditText userNameEdit;
    @BindView(R.id.updateUserSizeTextView)
    TextView updateUserSizeTextView;
    @BindView(R.id.updateUserWaistTextView)
    TextView updateUserWaistTextView;
    @BindView(R.id.updateUserWeightTextView)
    TextView updateUserWeightTextView;
    @BindView(R.id.updateUserSizeAccessory)
    ImageView updateUserSizeAccessory;
    @BindView(R.id.updateUserWaistAccessory)
    ImageView updateUserWaistAccessory;
    @BindView(R.id.updateUserWeightAccessory)
    ImageView updateUserWeightAccessory;
    @BindView(R.id.updateUserCaractLayout)
    LinearLayout updateUserCaractLayout;
    @BindView(R.id.textView)
    TextView textView;

    /**
     * Host activity, cast in initAllMembersView; attaching this fragment to any other activity
     * type throws ClassCastException there. All requests use it for the progress indicator, toasts
     * and runOnUiThread.
     */
    MenuActivity activity;
    @BindView(R.id.common_up_title)
    TextView commonUpTitle;
    @BindView(R.id.common_title_back)
    ImageView commonTitleBack;
    @BindView(R.id.common_title_content)
    TextView commonTitleContent;
    @BindView(R.id.title_back_layout)
    RelativeLayout titleBackLayout;

    /**
     * Shared by the password dialog and the country dialog. The country row click dismisses
     * whatever this field holds, which is the country dialog because getCountryList assigns it
     * just before showing.
     */
    AlertDialog dialog;

    /**
     * Authorization header value read from shared preferences; it is the empty string when nothing
     * is saved.
     */
    private String token;
    private Calendar calendar;
    /**
     * Either the French or the English API root, chosen once from activity.isFrench(); every
     * request appends an ApiConstants path to it.
     */
    String base_url;
    /**
     * Today's date, captured once at start and used as the date picker's initial date. The month
     * is zero-based, as Calendar returns it and DatePickerDialog expects it.
     */
    private int day;
    private int month;
    private int year;
    /**
     * Id of the chosen country: 1 or 2 from the fixed Countrys list, or the id copied from the
     * stored profile. A value of zero blocks the confirm button.
     */
    private int countryid;
    /**
     * 1 for man and 2 for woman, as set by the two gender buttons and read by setContent and the
     * response callback.
     */
    private int gender;
    private double currentPoids, initPoids;
    private double currentTaille;
    private double currentTour;
    /**
     * Same value as the camera request code in checkAndRequestPermissions, so the results of the
     * two requests are told apart by the requested permission.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    /**
     * Opt-in flag, toggled by the checkbox image and its label and sent as the "optin" form field.
     */
    private boolean check1 = false;

    /**
     * Picker modes read by onValueChangeListener. A currentPicker of zero means no picker dialog
     * is active, so wheel changes are ignored.
     */
    private final int PICKER_TAILLE = 1;
    private final int PICKER_TOUR = 2;
    private final int PICKER_POIDS = 3;
    private int currentPicker = 0;

    /**
     * Last wheel positions. The listener writes them on every scroll, so a dialog closed without
     * confirming still leaves its scrolled value as the start of the next dialog.
     */
    private int currentTailleM = 1;
    private int currentTailleCM = 160;
    private int currentTourM = 0;
    private int currentTourCM = 80;

    /**
     * Weight wheel state: the whole part and the index of the hundreds wheel. For example, 52 and
     * 2 show as 52 and 200 and are read as 52.2.
     */
    private int currentPoidsKG = 52;
    private int currentPoidsG = 2;
    /**
     * Pounds per kilogram. setContent multiplies the stored weight by it for English display, and
     * changeUserInfo divides by it before sending, so the server keeps receiving the unconverted
     * unit.
     */
    private final double lbsCoeff = 2.20462262;
    /**
     * Inches per centimetre, applied to height and waist in the same display-then-divide-back way
     * as lbsCoeff.
     */
    private final double inchCoeff = 0.393700787;

    UserInfoEntity entity;

    /**
     * Set by changeUserInfo and kept as fields so its response callback can build the cached
     * profile from the same numbers that were sent.
     */
    double Height, Waist, Weight;

    @Override
    public int getContentViewId() {
        return R.layout.activity_userinfo;
    }

    @Override
    public boolean onBackPressed(boolean isBack) {
        return false;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // Reads the saved token with an empty-string default, so a missing token still yields a
        // non-null header value.
        token = (String) ShareUtil.get(
                MyApplication.getContext(),
                MyApplication.token, "");
        calendar = Calendar.getInstance();
        // The cast must come before the base URL choice and checkWritePermission, which both call
        // into activity.
        activity = (MenuActivity) getActivity();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The API language is fixed here; later requests keep this base even if the locale changes
        // while the fragment is alive.
        if (activity.isFrench()) {
            base_url = ApiConstants.French_Url;
        } else {
            base_url = ApiConstants.English_Url;
        }
        // The form is filled before the permission request, so any permission dialog opens over an
        // already populated profile.
        setContent();
        // Asks for storage access at once. The result comes back through
        // onRequestPermissionsResult, which only shows a toast on refusal.
        checkWritePermission();

        setTitleContent(R.string.profile_title);
        commonTitleContent.setVisibility(View.VISIBLE);

        // The menu button opens the host's drawer, and the back button pops the fragment back
        // stack (see the listeners near the end).
        setMeunClick(menuListener);

        setBackClick(backListener);

        // Fixed two-entry country list. Ids 1 and 2 must match the names changeUserInfo assigns
        // when it rebuilds the cached profile.
        Countrys = new ArrayList<>();
        Countrys.add(new CountryEntity(getString(R.string.english),1));
        Countrys.add(new CountryEntity(getString(R.string.france),2));

        // The checkbox image and its label toggle the same flag, so tapping either one flips
        // check1 and redraws the icon to match.
        registerCheck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check1 = !check1;
                if (check1) {
                    registerCheck1.setBackgroundResource(R.drawable.agree);
                } else {
                    registerCheck1.setBackgroundResource(R.drawable.disagree);
                }
            }
        });
        check1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check1 = !check1;
                if (check1) {
                    registerCheck1.setBackgroundResource(R.drawable.agree);
                } else {
                    registerCheck1.setBackgroundResource(R.drawable.disagree);
                }
            }
        });
    }
    /**
     * Requests storage access only when it is not yet granted. When the permission is already
     * held, no permission callback arrives.
     */
    private void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }
    /**
     * The storage request and the camera request both use code 1, so the first requested
     * permission tells them apart. Only a camera grant opens the portrait chooser. Only the
     * first result is read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, getResources().getString(R.string.permission_refused), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updatePortrait();
            } else {
                Toast.makeText(activity, getResources().getString(R.string.permission_refused), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the form from the cached profile. With no profile cached it returns early, leaving
     * layout defaults and countryid at 0, so the confirm button then only shows the error label.
     */
    private void setContent() {
        if (MyApplication.getUser_2() == null) {
            return;
        }
        // This local shadows the entity field, which the method never assigns.
        UserInfoEntity entity = MyApplication.getUser_2();
        changEmail.setText(entity.getEmail());
        changeUserName.setText(entity.getName());
        // Only non-empty first and last names overwrite the edit fields; for blank values the
        // layout text stays.
        if (entity.getFirstName() != null && !"".equals(entity.getFirstName())) userNameEdit.setText(entity.getFirstName());
        if (entity.getLastName() != null && !"".equals(entity.getLastName())) userSurnameEdit.setText(entity.getLastName());
        // The stored height is parsed as a number, so a non-numeric string throws
        // NumberFormatException. It is converted to inches for English and rounded to one decimal:
        // 170 becomes 66.929… and then 66.9, while in other languages 170 stays 170.0.
        if (entity.getHeight() != null && !"".equals(entity.getHeight())) {
            double h = Double.valueOf(entity.getHeight());
            if (isEnglish()) h = h * inchCoeff;
            h = getConvertValue(h);
            // A value with a fractional part is printed as a double. For a whole value, (int) h /
            // 1 prints 170 instead of the "170.0" that concatenating a double would give.
            if (h % 1 != 0) updateUserSizeTextView.setText(h + " " + getString(R.string.Profile_edit_height));
            else updateUserSizeTextView.setText((int) h / 1 + " " + getString(R.string.Profile_edit_height));
        }
        // Weight follows the same path with the pound factor: 60 times 2.20462262 is 132.277…,
        // which rounds to 132.3.
        if (entity.getWeight() != null && !"".equals(entity.getWeight())) {
            double w = Double.valueOf(entity.getWeight());
            if (isEnglish()) w = w * lbsCoeff;
            w = getConvertValue(w);
            if (w % 1 != 0) updateUserWeightTextView.setText(w + " " + getString(R.string.Profile_edit_weight));
            else updateUserWeightTextView.setText((int) w / 1 + " " + getString(R.string.Profile_edit_weight));
        }
        // Waist uses the inch factor like height: 80 becomes 31.496… and then 31.5 for English.
        if (entity.getWaist() != null && !"".equals(entity.getWaist())) {
            double a = Double.valueOf(entity.getWaist());
            if (isEnglish()) a = a * inchCoeff;
            a = getConvertValue(a);
            if (a % 1 != 0) updateUserWaistTextView.setText(a + " " + getString(R.string.Profile_edit_waist));
            else updateUserWaistTextView.setText((int) a / 1 + " " + getString(R.string.Profile_edit_waist));
        }

        // Only genders 1 and 2 change the portrait and highlight an icon; any other value leaves
        // both at their layout images.
        switch (entity.getGender()){
            case 1:
                changeUserPhoto.setImageResource(R.drawable.account_men);
                manImg.setImageResource(R.drawable.man_active);
                break;
            case 2:
                changeUserPhoto.setImageResource(R.drawable.account_women);
                womanImg.setImageResource(R.drawable.woman_active);
                break;
        }
        // Takes the first ten characters as year-month-day and reverses them, so
        // "1990-05-07T00:00:00" shows as 07/05/1990. A stamp shorter than ten characters makes
        // substring throw.
        if (entity.getBirthDate() != null && !"".equals(entity.getBirthDate())) {
            String[] date = entity.getBirthDate().substring(0, 10).split("-");
            changeBirthDay.setText(date[2] + "/" + date[1] + "/" + date[0]);
        }
        if (entity.getCountry() != null && !"".equals(entity.getCountry().trim())) {
            changeCountry.setText(entity.getCountry());
        }
        // countryid, gender and check1 are copied from the profile so that an untouched form
        // resubmits the same values.
        countryid = entity.getCountryId();
        gender = entity.getGender();
        check1 = entity.isOptin();
        if (entity.isOptin()) {
            registerCheck1.setBackgroundResource(R.drawable.agree);
        } else {
            registerCheck1.setBackgroundResource(R.drawable.disagree);
        }
    }

    /**
     * Rounds to one decimal, half up. new BigDecimal(double) keeps the exact binary value, so
     * 2.25, which is exact in binary, rounds to 2.3, while 0.15, stored slightly below 0.15,
     * rounds to 0.1.
     */
    private double getConvertValue(double value) {
        BigDecimal result = new BigDecimal(value);
        result = result.setScale(1, BigDecimal.ROUND_HALF_UP);
        return result.doubleValue();
    }

    /**
     * One handler for every listed view, switching on the view id. Each branch either changes form
     * state or opens a dialog, and only change_confirm sends a request.
     */
    @OnClick({R.id.register_women, R.id.register_man,
            R.id.change_birth_layout,
            R.id.change_password_layout,
            R.id.change_country_layout,
            R.id.change_photo_layout,
            R.id.updateUserSizeLayout,
            R.id.updateUserWaistLayout,
            R.id.updateUserWeightLayout,
            R.id.change_confirm
    })
    public void onClick(View view) {

        switch (view.getId()) {
            // The gender buttons set gender and swap the two icons between active and inactive.
            // The portrait itself only changes after a successful save.
            case R.id.register_man:
                gender = 1;
                manImg.setImageResource(R.drawable.man_active);
                womanImg.setImageResource(R.drawable.woman);
                break;
            case R.id.register_women:
                manImg.setImageResource(R.drawable.man);
                womanImg.setImageResource(R.drawable.woman_active);
                gender = 2;
                break;
            case R.id.change_confirm:
                // Submits only when the first-name field is non-empty and a country is set;
                // otherwise the error label appears and no request is made. The keyboard is hidden
                // in both cases.
                if (userNameEdit.getText().toString() != null && !"".equals(userNameEdit.getText().toString()) && countryid != 0) {
                    changeUserInfo();
                } else {
                    infoError.setVisibility(View.VISIBLE);
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
                break;
            case R.id.change_birth_layout:
                showDataDialog();
                break;
            case R.id.change_password_layout:
                showPasswordDialog();
                break;
            case R.id.change_country_layout:
                getCountryList();
                break;
            // Camera permission is requested with code 1; a grant reaches
            // onRequestPermissionsResult, which opens the chooser through updatePortrait.
            case R.id.change_photo_layout:
                checkAndRequestPermissions();
                updatePortrait();
                break;
            // The height dialog uses only the right-hand wheel, with range 30–300. The min and max
            // passed here apply to the left wheel, which showDialogSize hides.
            case R.id.updateUserSizeLayout:
                currentPicker = PICKER_TAILLE;
                int min = 0;
                int max = 4;
                showDialogSize(getResources().getString(R.string.taille), min, max, updateUserSizeTextView, false);
                break;
            case R.id.updateUserWeightLayout:
                currentPicker = PICKER_POIDS;
                showDialogWeight();
                break;
            // The waist dialog takes the isWaist branch, so its visible wheel runs from 0 to 200.
            case R.id.updateUserWaistLayout:
                currentPicker = PICKER_TOUR;
                int Waistmin = 0;
                int Waistmax = 2;
                showDialogSize(getResources().getString(R.string.tour_taille), Waistmin, Waistmax, updateUserWaistTextView, true);
                break;
            default:
                break;

        }

    }

    /**
     * The three password views are stored in fields so that the button handler and changePassword,
     * which runs later, can read the entered text.
     */
    private void showPasswordDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.change_password_dialog, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                activity);
        old_password = (TextView) view.findViewById(R.id.old_password);
        new_password1 = (TextView) view.findViewById(R.id.new_password1);
        new_password2 = (TextView) view.findViewById(R.id.new_password2);
        // The negative button carries the confirm label. On error it keeps the dialog open via
        // preventDismissDialog; only a valid entry dismisses the dialog and posts the change.
        builder.setNegativeButton(R.string.profile_popup_password_modify, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int
                            which) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        //隐藏输入法
                        imm.hideSoftInputFromWindow(new_password1.getWindowToken(), 0);
                        // Any empty field fails first, and then a mismatch between the two new
                        // entries. For example, "abc" and "abd" show the mismatch toast while the
                        // dialog stays open for correction.
                        if ("".equals(old_password.getText().toString()) || old_password.getText() == null || "".equals(new_password1.getText().toString()) || new_password2.getText() == null || new_password1.getText() == null || "".equals(new_password2.getText().toString())) {
                            Toast.makeText(MyApplication.getContext(), R.string.login_password_empty, Toast.LENGTH_SHORT).show();
                            preventDismissDialog((android.app.AlertDialog) dialog);
                        } else if (!new_password1.getText().toString().equals(new_password2.getText().toString())) {
                            Toast.makeText(MyApplication.getContext(), R.string.register_two_password_error, Toast.LENGTH_SHORT).show();
                            preventDismissDialog((android.app.AlertDialog) dialog);
                        } else {
                            dismissDialog((android.app.AlertDialog) dialog);
                            changePassword();
                        }
                    }
                }).setNeutralButton(R.string.profile_popup_password_cancel, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int
                            which) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        //隐藏输入法
                        imm.hideSoftInputFromWindow(new_password1.getWindowToken(), 0);
                        dismissDialog((android.app.AlertDialog) dialog);
                    }
                });
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * AlertDialog dismisses itself after any button click. Clearing the private mShowing flag of
     * its Dialog superclass makes that automatic dismiss do nothing, so the dialog stays on
     * screen. A failed reflective lookup is only printed, and the dialog then closes as usual.
     */
    private void preventDismissDialog(android.app.AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets mShowing back to true first, because dismiss does nothing while the flag is false. Any
     * reflection error is ignored, and dismiss is still called.
     */
    private void dismissDialog(android.app.AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
        }
        dialog.dismiss();
    }

    /**
     * A negative network state counts as offline; in that case only a toast is shown and no
     * request is built.
     */
    private void changePassword() {
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            activity.showProgress();
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // Sends the old and new passwords as form fields. enqueue returns at once and the
            // callbacks run on an OkHttp worker thread, so toasts and preference writes are posted
            // with runOnUiThread.
            RequestBody formBody = new FormBody.Builder().add("oldPassword", old_password.getText().toString()).add("newPassword", new_password1.getText().toString()).build();
            final Request request = new Request.Builder().url(base_url + ApiConstants.Change_Password_Url)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    activity.hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    activity.hideProgress();
                    final String str = response.body().string();
                    final Gson gson = new Gson();
                    // A 403 means the token was refused: the token is removed from preferences,
                    // the login screen is opened and the host activity is finished.
                    if (response.code() == 403) {
                        ShareUtil.remove(MyApplication.getContext(),
                                MyApplication.token);
                        startActivity(new Intent(getActivity(),
                                LoginActivity.class));
                        activity.finish();
                    }
                    // The body is parsed as LoginEntity whatever the status code, and its success
                    // flag chooses between the success path and the server's message.
                    final LoginEntity entity = gson.fromJson(str, LoginEntity.class);
                    if (entity.isSuccess()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.success, Toast.LENGTH_SHORT).show();
                                // the silent login at the next start posts the saved password
                                ShareUtil.put(MyApplication.getContext(), "LoginPassword", new_password1.getText().toString());
                                activity.goFragment(3, 0);
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * From Android N onward the first entry of the locale list is used; before that, the single
     * configuration locale. The test is on the language code only, so both en-GB and en-US count
     * as English.
     */
    private boolean isEnglish() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        if (locale.getLanguage().endsWith("en")) return true;
        else return false;
    }

    private void changeUserInfo() {
        // The network check comes before any parsing, so taps while offline leave the form and
        // fields untouched.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            activity.showProgress();
            // English display values are in inches and pounds. A fixed count of trailing
            // characters (the unit label and its space) is cut off, the rest is trimmed and
            // parsed, and the result is divided back by the factor. For example, 66.9 becomes 66.9
            // / 0.393700787 ≈ 169.93.
            if (isEnglish()) {
                Height = Double.valueOf(updateUserSizeTextView.getText().toString().substring(0, updateUserSizeTextView.getText().length() - 4).trim());
                Waist = Double.valueOf(updateUserWaistTextView.getText().toString().substring(0, updateUserWaistTextView.getText().length() - 4).trim());
                Weight = Double.valueOf(updateUserWeightTextView.getText().toString().substring(0, updateUserWeightTextView.getText().length() - 3).trim());
                Height = Height / inchCoeff;
                Waist = Waist / inchCoeff;
                Weight = Weight / lbsCoeff;
            } else {
                // Other languages cut two trailing characters and trim the leftover space. The
                // displayed text must therefore end in a two-character label, or Double.valueOf
                // throws.
                Height = Double.valueOf(updateUserSizeTextView.getText().toString().substring(0, updateUserSizeTextView.getText().length() - 2).trim());
                Waist = Double.valueOf(updateUserWaistTextView.getText().toString().substring(0, updateUserWaistTextView.getText().length() - 2).trim());
                Weight = Double.valueOf(updateUserWeightTextView.getText().toString().substring(0, updateUserWeightTextView.getText().length() - 2).trim());
            }
            // Expects the birth text as day/month/year in three parts; an empty birth field gives
            // one part, and the error label is shown instead. The date is reversed to
            // year-month-day for the server and is unpadded when it came from the date picker,
            // e.g. "7/5/1990" is sent as "1990-5-7".
            final String[] b = changeBirthDay.getText().toString().split("/");
            if (b.length < 3) {
                activity.hideProgress();
                infoError.setVisibility(View.VISIBLE);
                return;
            }
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // The name is sent both joined as "first last" and as separate first and last names.
            // The numbers and the flag go as Java string forms, for example "169.926…" and "true".
            RequestBody formBody = new FormBody.Builder()
                    .add("gender", gender + "")
                    .add("birthDay", b[2] + "-" + b[1] + "-" + b[0])
                    .add("countryId", countryid + "")
                    .add("name", userNameEdit.getText().toString() + " " + userSurnameEdit.getText().toString())
                    .add("firstname", userNameEdit.getText().toString())
                    .add("lastname", userSurnameEdit.getText().toString())
                    .add("weight", Weight + "")
                    .add("height", Height + "")
                    .add("waist", Waist + "")
                    .add("optin", check1 + "")
                    .build();
            final Request request = new Request.Builder().url(base_url + ApiConstants.Edit_User_Info_Url)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    activity.hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String str = response.body().string();
                    // Same 403 handling as the password request: the token is cleared, the login
                    // screen opens and the activity finishes.
                    if (response.code() == 403) {
                        ShareUtil.remove(MyApplication.getContext(),
                                MyApplication.token);
                        startActivity(new Intent(getActivity(),
                                LoginActivity.class));
                        activity.finish();
                    }
                    // Only a 200 response is parsed; any other code just hides the progress
                    // indicator.
                    if (response.code() == 200) {
                        final Gson gson = new Gson();
                        activity.hideProgress();
                        final LoginEntity entity = gson.fromJson(str, LoginEntity.class);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (entity.isSuccess()) {
                                    // On success the header name and portrait follow the form. Any
                                    // gender other than 1 gets the women's portrait.
                                    changeUserName.setText(userNameEdit.getText().toString());
                                    if (gender == 1) {
                                        changeUserPhoto.setImageResource(R.drawable.account_men);
                                    } else {
                                        changeUserPhoto.setImageResource(R.drawable.account_women);
                                    }
                                    // Reads the saved-account list from preferences as a JSON
                                    // array of Loginuser. Gson returns null for the empty default
                                    // string, and the null check then skips the loop.
                                    String hasLogin = (String) ShareUtil.get(
                                            MyApplication.getContext(), MyApplication.LoginUser, "");
                                    Type type = new TypeToken<List<Loginuser>>() {
                                    }.getType();
                                    List<Loginuser> list = new ArrayList<>();
                                    list = gson.fromJson(hasLogin, type);
                                    Loginuser newuser = null;
                                    Loginuser olduser = null;
                                    boolean isUpdata = false;
                                    if (list != null) {
                                        // An entry is rewritten when its email matches the email
                                        // field and either its stored name differs from the
                                        // first-name field or its gender differs. It then receives
                                        // the full "first last" name and the current gender.
                                        for (Loginuser data : list) {
                                            if (data.getEmail().equals(changEmail.getText().toString()) && (!data.getName().equals(userNameEdit.getText().toString()) || data.getGender() != gender)) {
                                                newuser = data;
                                                olduser = data;
                                                isUpdata = true;
                                                newuser.setName(userNameEdit.getText().toString() + " " + userSurnameEdit
                                                        .getText().toString());
                                                newuser.setGender(gender);
                                            }
                                        }
                                    }
                                    // newuser and olduser are the same object, so remove followed
                                    // by add(0) moves that entry to the head of the list. When
                                    // several entries match, only the last one moves.
                                    if (isUpdata) {
                                        list.remove(olduser);
                                        list.add(0, newuser);
                                        String users = gson.toJson(list, type);
                                        ShareUtil.put(MyApplication.getContext(), MyApplication.LoginUser, users);
                                    }
                                    // The country name comes from the same fixed ids as the
                                    // Countrys list; any other id stores a null name.
                                    String countryName = null;
                                    if (countryid == 1) countryName = getString(R.string.english);
                                    if (countryid == 2) countryName = getString(R.string.france);
                                    // Pads day and month to two digits for the cached copy, so
                                    // "7/5/1990" is cached as "1990-05-07", the ten-character
                                    // stamp that setContent slices.
                                    if (b[1].length() < 2) b[1] = "0" + b[1];
                                    if (b[0].length() < 2) b[0] = "0" + b[0];
                                    // The cached profile is rebuilt from what was sent, with
                                    // measurements in the unconverted unit, and saved as JSON
                                    // through MyApplication.setUser.
                                    UserInfoEntity infoEntity = new UserInfoEntity(changEmail.getText().toString(),
                                            userNameEdit.getText().toString() + " " + userSurnameEdit.getText().toString(), gender, b[2] + "-" + b[1] + "-" + b[0], countryid, countryName,
                                            Weight + "", Height + "", Waist + "", userNameEdit.getText().toString(), userSurnameEdit.getText().toString(), check1);
                                    MyApplication.setUser(gson.toJson(infoEntity));
                                    activity.goFragment(3, 0);
                                } else {
                                    Toast.makeText(activity, entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    } else {
                        activity.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Filled in initAllMembersView. The country dialog reads it by adapter position, so the row
     * order is the list order.
     */
    private List<CountryEntity> Countrys;

    /**
     * Shows Countrys in a dialog built around a RecyclerView. Picking a row sets the label and
     * countryid, then dismisses the dialog through the shared dialog field.
     */
    private void getCountryList() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.country_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getActivity());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_List);
        TextView title=(TextView)view.findViewById(R.id.dialog_title);
        title.setText(R.string.profile_country);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter binds only the country name into each row. The item listener below maps a
        // click position back to the same list.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(),
                Countrys, R.layout.country_item) {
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
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The picker always opens at the date captured at start, not at the current birth text.
     * monthOfYear is zero-based, hence the +1. The result is unpadded, so 7 May 1990 becomes
     * 7/5/1990, which changeUserInfo splits on '/'.
     */
    private void showDataDialog() {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                changeBirthDay.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }, year, month, day).show();
    }
   /**
    * Registered through setMeunClick; opens the drawer of the host activity.
    */
   private View.OnClickListener menuListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuActivity menuActivity = (MenuActivity) getActivity();
                menuActivity.OpenDrawer();
            }
        };

        /**
         * Registered through setBackClick; pops the fragment back stack instead of finishing the
         * activity.
         */
        private View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        };

    /**
     * Returns true when the camera is already granted. Otherwise it asks for the camera with
     * request code 1 and returns false, and the outcome arrives in onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions(){
        int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    /**
     * Offers a two-choice dialog. Each choice dismisses it first and then hands the activity to
     * ImageUtil to start either the camera or the album picker.
     */
    private void updatePortrait() {
        View view = LayoutInflater.from(activity).inflate(R.layout.update_portrait_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        // This local dialog is separate from the shared field, so opening it does not disturb the
        // country or password dialogs.
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView photographTV = (TextView) view.findViewById(R.id.update_portrait_photograph_tv);
        TextView uploadTV = (TextView) view.findViewById(R.id.update_portrait_upload_tv);

        photographTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ImageUtil.openCamera(activity);
            }
        });
        uploadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ImageUtil.openAlbum(activity);
            }
        });

    }

    /**
     * Decodes the file, re-encodes it as JPEG at quality 40 and posts it Base64-encoded in the
     * photoBase64Data field. Base64.DEFAULT wraps its output into lines, so the sent string
     * contains line breaks.
     */
    public void uploadPortrait(final File upFile) {
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
        } else {
            activity.showProgress();
            //上传至服务端
            final Bitmap bitmap = BitmapFactory.decodeFile(upFile.getPath());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
            byte[] bytes = bos.toByteArray();
            String photos = Base64.encodeToString(bytes, Base64.DEFAULT);
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder().add("photoBase64Data", photos).build();
            final Request request = new Request.Builder().url(base_url + ApiConstants.Upload_User_Photo_Url)
                    .header("Authorization", token)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    activity.hideProgress();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    activity.hideProgress();
                    final String str = response.body().string();
                    if (response.code() == 403) {
                        ShareUtil.remove(MyApplication.getContext(),
                                MyApplication.token);
                        startActivity(new Intent(getActivity(),
                                LoginActivity.class));
                        activity.finish();
                    }
                    // The body is parsed as BaseEntity whatever the status code, and its success
                    // flag chooses between updating the portrait and showing the server message.
                    final Gson gson = new Gson();
                    final BaseEntity baseEntity = gson.fromJson(str, BaseEntity.class);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (baseEntity.isSuccess()) {
                                // On success the portrait shows the full decoded bitmap, not the
                                // compressed bytes that were sent.
                                changeUserPhoto.setImageBitmap(bitmap);
                            } else {
                                Toast.makeText(activity, baseEntity.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the keyboard with the name view's window token before the fragment stops.
     */
    @Override
    public void onStop() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(changeUserName.getWindowToken(), 0);
        super.onStop();
    }

    /**
     * Set by showPasswordDialog each time it opens; changePassword and its success callback read
     * them later.
     */
    TextView old_password, new_password1, new_password2;

    /**
     * Builds the height and waist dialog. The left wheel is configured but hidden, so only the
     * right wheel is visible. The wheels are tagged 0 and 1 for onValueChangeListener, which
     * routes by currentPicker, so callers must set currentPicker first.
     */
    public void showDialogSize(String title, int mMin, int mMax, final TextView textToChange, final boolean isWaist) {

        final View dialog = this.activity.getLayoutInflater().inflate(R.layout.dialog_multiple, null);

        final NumberPicker dialogMultipleLeftPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleLeftPicker);
        dialogMultipleLeftPicker.setTag(0);
        dialogMultipleLeftPicker.setMinValue(mMin);
        dialogMultipleLeftPicker.setMaxValue(mMax);
        // The starting values come from the mode: height uses currentTailleM and currentTailleCM,
        // and any other mode uses the waist pair.
        dialogMultipleLeftPicker.setValue(currentPicker == PICKER_TAILLE ? currentTailleM : currentTourM);
        dialogMultipleLeftPicker.setWrapSelectorWheel(false);
        dialogMultipleLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleLeftPicker.setOnValueChangedListener(onValueChangeListener);

        final TextView dialogMultipleLeftTextView = (TextView) dialog.findViewById(R.id.dialogMultipleLeftTextView);
        dialogMultipleLeftTextView.setText(R.string.metres);
        dialogMultipleLeftPicker.setVisibility(View.GONE);
        dialogMultipleLeftTextView.setVisibility(View.GONE);
        final NumberPicker dialogMultipleRightPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleRightPicker);
        dialogMultipleRightPicker.setTag(1);
        // The waist wheel runs from 0 to 200 and the height wheel from 30 to 300. The start value
        // is the last scrolled or default value (160 for height, 80 for waist).
        if (isWaist){
            dialogMultipleRightPicker.setMinValue(0);
            dialogMultipleRightPicker.setMaxValue(200);
        }else{
            dialogMultipleRightPicker.setMinValue(30);
            dialogMultipleRightPicker.setMaxValue(300);
        }
        dialogMultipleRightPicker.setValue(currentPicker == PICKER_TAILLE ? currentTailleCM : currentTourCM);
        // The right wheel wraps, so scrolling past the maximum continues from the minimum.
        dialogMultipleRightPicker.setWrapSelectorWheel(true);
        dialogMultipleRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleRightPicker.setOnValueChangedListener(onValueChangeListener);

        final TextView dialogMultipleRightTextView = (TextView) dialog.findViewById(R.id.dialogMultipleRightTextView);
        dialogMultipleRightTextView.setText(R.string.Profile_edit_waist);

        new android.app.AlertDialog.Builder(this.activity, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setView(dialog)
                .setNeutralButton(R.string.profile_popup_password_modify, new DialogInterface.OnClickListener() {
                    // On confirm, only the right wheel's value and a label go into the target
                    // text, so 175 shows as "175 " followed by the label. currentTaille joins both
                    // wheels as a decimal string, so 1 and 175 parse to 1.175. currentPicker then
                    // returns to 0.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String text;
                        if (currentPicker == PICKER_TAILLE) {

                            currentTaille = Double.parseDouble(currentTailleM + "." + currentTailleCM);
                            text = String.valueOf(currentTailleCM);
                        } else {
                            currentTour = Double.parseDouble(currentTourM + "." + currentTourCM);
                            text = String.valueOf(currentTourCM);
                        }
                        text += " ";
                        text += getString(R.string.Profile_edit_waist);
                        textToChange.setText(text);
                        currentPicker = 0;
                    }
                })
                .show();
    }

    /**
     * The left wheel holds whole units from 1 to 300, and the right wheel indices 0–9 displayed as
     * hundreds. Both start from the last scrolled or default values (52 and 2).
     */
    public void showDialogWeight() {
        final View dialog = this.activity.getLayoutInflater().inflate(R.layout.dialog_multiple, null);

        final NumberPicker dialogMultipleLeftPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleLeftPicker);
        dialogMultipleLeftPicker.setTag(0);
        dialogMultipleLeftPicker.setMinValue(1);
        dialogMultipleLeftPicker.setMaxValue(300);
        dialogMultipleLeftPicker.setValue(currentPoidsKG);
        dialogMultipleLeftPicker.setWrapSelectorWheel(true);
        dialogMultipleLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleLeftPicker.setOnValueChangedListener(onValueChangeListener);

        final TextView dialogMultipleLeftTextView = (TextView) dialog.findViewById(R.id.dialogMultipleLeftTextView);
        // For English the left label is a dot and the right label the weight unit, so the wheels
        // read as one decimal number.
        if (!isEnglish()) dialogMultipleLeftTextView.setText(R.string.Register_edit_weight);
        else dialogMultipleLeftTextView.setText(" .");

        final NumberPicker dialogMultipleRightPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleRightPicker);
        dialogMultipleRightPicker.setTag(1);
        // Display strings for the right wheel: index i shows i*100, so index 2 shows 200. The
        // listener still receives the index, not the displayed number.
        final String[] values = new String[10];
        for (int i = 0; i < values.length; i++) {
            String number = Integer.toString(i * 100);
            values[i] = number;
        }
        dialogMultipleRightPicker.setMinValue(0);
        dialogMultipleRightPicker.setMaxValue(9);
        dialogMultipleRightPicker.setValue(currentPoidsG);
        dialogMultipleRightPicker.setDisplayedValues(values);
        dialogMultipleRightPicker.setWrapSelectorWheel(true);
        dialogMultipleRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleRightPicker.setOnValueChangedListener(onValueChangeListener);

        final TextView dialogMultipleRightTextView = (TextView) dialog.findViewById(R.id.dialogMultipleRightTextView);
        if (!isEnglish()) dialogMultipleRightTextView.setText(R.string.g);
        else dialogMultipleRightTextView.setText(R.string.Register_edit_weight);

        new android.app.AlertDialog.Builder(this.activity, android.app.AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getResources().getString(R.string.poids))
                .setView(dialog)
                .setNeutralButton(R.string.profile_popup_password_modify, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Joins the whole part and the index into a decimal, so 52 and 2 become
                        // 52.2. Formatting with Locale.FRANCE gives "52,2", and replace turns the
                        // comma back into a dot so changeUserInfo can parse it.
                        currentPoids = Double.parseDouble(currentPoidsKG + "." + currentPoidsG);
                        String text = String.valueOf(String.format(Locale.FRANCE, "%.1f", currentPoids)).replace(",", ".");
                        text += " ";
                        text += getString(R.string.Profile_edit_weight);
                        updateUserWeightTextView.setText(text);
                        currentPicker = 0;
                    }
                })
                .show();
    }

    /**
     * Runs on every wheel movement. Tag 0 is the left wheel and tag 1 the right, and currentPicker
     * decides which pair of fields is written; wheels without a tag are ignored.
     */
    private NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (picker.getTag() == null) return;
            // Unboxes the Integer stored by setTag; a tag of any other type would throw here.
            int tag = (int) picker.getTag();
            switch (currentPicker) {
                case PICKER_TAILLE:
                    if (tag == 0) currentTailleM = newVal;
                    else currentTailleCM = newVal;
                    break;
                case PICKER_TOUR:
                    if (tag == 0) currentTourM = newVal;
                    else currentTourCM = newVal;
                    break;
                case PICKER_POIDS:
                    if (tag == 0) currentPoidsKG = newVal;
                    else currentPoidsG = newVal;
                    break;
                default:
                    break;
            }
        }
    };
    }
