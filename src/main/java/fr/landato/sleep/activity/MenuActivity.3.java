package fr.landato.sleep.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.renledex.buttonsdk.bluetooth.ButtonHelper;
import com.renledex.buttonsdk.interfs.BleStateChangedListener;
import com.renledex.restonsdk.bluetooth.RestOnHelper;
import com.nineoldandroids.view.ViewHelper;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.bluetooth.HomniStateChangeListener;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.customview.CustomToast;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.fragment.BaseFragment;
import fr.landato.sleep.fragment.HomniFallSleepFragment;
import fr.landato.sleep.fragment.HomniWakeFragment;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts the app's fragments and a right-hand drawer menu. It also hooks the Dot, RestOn and Homni
 * Bluetooth helpers to their state listeners for the signed-in user.
 */
public class MenuActivity extends BaseActivity implements BackHandledInterface {
    private BluetoothAdapter BA;
    private BluetoothManager bluetoothManager;
    private int toFragment;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    Bundle bundle;
    @BindView(R.id.left_drawer)
    LinearLayout leftDrawer;
    private BaseFragment mBackHandedFragment;
    TextView meun_user_name;
    public ImageView meun_user_photo;
    List<HashMap<String, Object>> lists;
    private FragmentManager fragmentManager;
    private Gson gson;
    private CustomToast customToast;
    private boolean isStop;
    private boolean isShow;
    private String token;
    @BindView(R.id.mainShadowLayout)
    LinearLayout mainShadowLayout;
    private Calendar calendar;
    String base_url;
    String url = null;
    boolean isDST;
    public ButtonHelper buttonHelper;
    public HomniHelper homniHelper;
    public RestOnHelper restOnHelper;
    private SleepDataDAO dao;
    private SleepData CurrentData;
    /**
     * Request code for the location permission prompt in BluetoothOpen. onRequestPermissionsResult
     * matches on the same value.
     */
    private int REQUEST_LOCATION_PERMISSION = 16;
    /**
     * The Bluetooth-enable prompt is shown only while this is true. Each prompt flips it back, so
     * one true value allows exactly one prompt.
     */
    private boolean blueDialogShow;
    private BleStateChangedListener dotStateChangedListener;
    private com.renledex.restonsdk.interfs.BleStateChangedListener restonStateChangedListener;
    private HomniStateChangeListener homniStateChangeListener;

    public SleepData getCurrentData() {
        return CurrentData;
    }

    public void setCurrentData(SleepData currentData) {
        CurrentData = currentData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment state as not saved, so that the fragment transaction started by
        // goFragment below is accepted.
        this.onStateNotSaved();
        setContentView(R.layout.activity_draw);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        // A missing or non-positive "toFragment" extra falls back to fragment 1.
        toFragment = getIntent().getIntExtra("toFragment", 0);
        bundle = new Bundle();
        if (toFragment <= 0) {
            goFragment(1, 0);
        } else {
            goFragment(toFragment, 0);
        }
        gson = new Gson();
        dao = new SleepDataDAO(MenuActivity.this);
        // Must run before the adapter is built below, because the adapter is handed this list.
        getData();
        calendar = Calendar.getInstance();
        customToast = new CustomToast(MenuActivity.this);
        if (isFrench()) {
            base_url = ApiConstants.French_Url;
        } else {
            base_url = ApiConstants.English_Url;
        }
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");

        // Computed once at creation. A DST change while the activity lives is not reflected.
        isDST = TimeZone.getDefault().inDaylightTime(new Date());
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.meun_layout, null);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        RecyclerView meun_list = (RecyclerView) layout.findViewById(R.id.meun_list);
        meun_user_photo = (ImageView) layout.findViewById(R.id.meun_user_photo);
        ImageView meun_close = (ImageView) layout.findViewById(R.id.meun_close);
        meun_user_name = (TextView) layout.findViewById(R.id.meun_user_name);
        TextView versiontext = (TextView) layout.findViewById(R.id.app_verssion);
        versiontext.setText("v " + getAppVersionName());
        Button access = (Button) layout.findViewById(R.id.access_button);
        ImageView yutubeImg = (ImageView) layout.findViewById(R.id.youtube_btn);
        ImageView facebookImg = (ImageView) layout.findViewById(R.id.facebook_btn);
        // Gender 1 selects the male avatar. Any other value selects the female one.
        if (MyApplication.getUser_2().getGender() == 1) {
            meun_user_photo.setImageResource(R.drawable.account_men);
        } else {
            meun_user_photo.setImageResource(R.drawable.account_women);
        }
        yutubeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, WebAcitivity.class);
                if (isFrench()) {
                    url = " https://www.youtube.com/channel/VENDOR_CHANNEL_FR";
                } else {
                    url = "https://www.youtube.com/channel/VENDOR_CHANNEL_EN";
                }
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });
        facebookImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, WebAcitivity.class);
                url = "https://www.facebook.com/VendorPage/?fref=ts";
                intent.putExtra("url", url);
                startActivity(intent);

            }
        });
        access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so this reads as (non-null and wake fragment) or
                // fall-sleep fragment. instanceof is already false for null. The Homni fragment is
                // stopped through onBackPressed(false) before being replaced.
                if (mBackHandedFragment != null && mBackHandedFragment instanceof HomniWakeFragment
                        || mBackHandedFragment instanceof HomniFallSleepFragment) {
                    mBackHandedFragment.onBackPressed(false);
                }
                goFragment(3, 0);
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        LinearLayout meun_info_layout = (LinearLayout) layout.findViewById(R.id.meun_info_layout);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        meun_list.setLayoutManager(mLayoutManager);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(MenuActivity.this, lists, R.layout.meun_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {

                HashMap<String, Object> map = (HashMap<String, Object>) item;
                helper.setText(R.id.meun_text, (String) map.get("content"));
                helper.setImageResource(R.id.meun_image, (Integer) map.get("img"));
            }
        };
        meun_list.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions follow the insertion order in getData(): 0 is contact, 1 is
                // assistance, 2 is legal information. Reordering that list changes which action
                // each row runs.
                switch (position) {
                    case 0:
                        // A failure to start the mail chooser is only logged. The drawer then
                        // stays open.
                        try {
                            Intent data = new Intent(Intent.ACTION_SEND);
                            data.setType("plain/text");
                            data.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                            data.putExtra(Intent.EXTRA_SUBJECT, " ");
                            data.putExtra(Intent.EXTRA_TEXT, " ");
                            startActivity(Intent.createChooser(data, "contact us"));
                            drawerLayout.closeDrawer(Gravity.RIGHT);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(MenuActivity.this, WebAcitivity.class);
                        if (isFrench()) {
                            url = "https://help.vendor.example/hc/fr";
                        } else {
                            url = "https://help.vendor.example/hc/en-us";

                        }
                        intent.putExtra("url", url);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent1 = new Intent(MenuActivity.this, WebAcitivity.class);
                        if (isFrench()) {
                            url = "http://app.vendor.example/fr/app-mentions-l-gales";

                        } else {
                            url = "http://app.vendor.example/en/app-mentions-l-gales";

                        }
                        intent1.putExtra("url", url);
                        startActivity(intent1);
                        break;
                }
            }

        });

        initEvents();
        meun_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
        // Fills name and avatar only with a non-empty token and a network state of 0 or below.
        if ((!"".equals(token)) && (token != null) && (NetUtil.getNetWorkState(MyApplication.getContext()) <= 0)
                && (!"".equals(MyApplication.getUser_2())) && (MyApplication.getUser_2() != null)) {
            meun_user_name.setText(MyApplication.getUser_2().getName());
            if (MyApplication.getUser_2().getGender() == 1) {
                meun_user_photo.setImageResource(R.drawable.account_men);
            } else {
                meun_user_photo.setImageResource(R.drawable.account_women);
            }
        }
        // Sets the name whenever a user object exists, whatever the token or network state.
        if (MyApplication.getUser_2() == null || "".equals(MyApplication.getUser_2())) {

        } else {
            meun_user_name.setText(MyApplication.getUser_2().getName());
        }
        meun_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mBackHandedFragment != null && mBackHandedFragment instanceof HomniWakeFragment
                        || mBackHandedFragment instanceof HomniFallSleepFragment) {
                    mBackHandedFragment.onBackPressed(false);
                }
                // The profile fragment (5) opens only when a user is present. Otherwise the tap
                // leaves the drawer open.
                if (MyApplication.getUser_2() != null) {
                    goFragment(5, 0);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });
        leftDrawer.addView(layout);
        restOnHelper = RestOnHelper.getInstance(this);
        buttonHelper = ButtonHelper.getInstance(this);
        homniHelper = HomniHelper.getInstance(this);
        // Listeners are attached only for a present user, and only for devices whose
        // MyApplication.getDevice flag is set.
        if ("".equals(MyApplication.getUser_2()) || MyApplication.getUser_2() == null) {
        } else {
            if (MyApplication.getDevice(MyApplication.Dot)) {
                buttonHelper.addBleStateChangedListener(dotStateChangedListener);
            }
            if (MyApplication.getDevice(MyApplication.Reston)) {
                restOnHelper.addBleStateChangedListener(restonStateChangedListener);
            }
            if (MyApplication.getDevice(MyApplication.Omni)) {
                homniHelper.addBleStateChangedListener(homniStateChangeListener);
            }
        }
    }


    @Override
    protected void onStart() {
        // The GPS check runs on API 23+ only, and only when isStop is set and isShow is not.
        if (isStop && !isShow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initGPS();
            }
        }
        // Runs on every start, so a permission request or enable prompt can reappear each time the
        // activity returns to the foreground.
        BluetoothOpen();
        super.onStart();
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    private String getAppVersionName() {
        String versionName = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionName;
    }

    /**
     * Matches any character outside letters, digits, '.', ',', ':', '|', tab, CR, LF and space.
     */
    Pattern pattern = Pattern.compile("[^A-Za-z0-9.,:|\\t\\r\\n ]");

    /**
     * True when data holds at least one such character. For example, "ab,1:2" gives false and
     * "ab#1" gives true.
     */
    private boolean isEnableData(String data) {
        Matcher m = pattern.matcher(data);
        return m.find();
    }

    /**
     * On API 23+ without coarse location, requests both location permissions and returns false.
     * BLE scans need location on those versions. Otherwise it warns when BLE is unsupported but
     * carries on, and may ask to enable Bluetooth.
     */
    public boolean BluetoothOpen() {
        boolean isEnable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MenuActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            if (ActivityCompat.shouldShowRequestPermissionRationale(MenuActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            }
        } else {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this,
                        getString(R.string.not_support_ble),
                        Toast.LENGTH_SHORT).show();
            }

            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BA = bluetoothManager.getAdapter();
            if (!BA.isEnabled()) {
                if (blueDialogShow) {
                    // 调用系统蓝牙服务打开蓝牙
                    Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The answer arrives asynchronously, so the isEnabled() value returned below
                    // is still false right after the prompt.
                    startActivityForResult(turnOn, 0);
                    blueDialogShow = !blueDialogShow;
                }
            }
            isEnable = BA.isEnabled();
        }
        return isEnable;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        // Only the first grant result is checked. A denial just shows a toast.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, R.string.permission_bluetooth_toast, Toast.LENGTH_SHORT).show();
            }
        }
        // Code 101 belongs to the share-permission request, which is not made in this class.
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, getResources().getString(R.string.permission_share_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the three menu rows in the order the item-click switch relies on.
     */
    private void getData() {
        lists = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("content", this.getString(R.string.menu_contact_us));
        map1.put("img", R.drawable.contact_us);
        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("content", this.getString(R.string.menu_assistance));
        map2.put("img", R.drawable.assistance);
        HashMap<String, Object> map3 = new HashMap<>();
        map3.put("content", this.getString(R.string.menu_legal_information));
        map3.put("img", R.drawable.data_commitment);
        lists.add(map1);
        lists.add(map2);
        lists.add(map3);
    }

    /**
     * Shows the shadow layer and tints the background before opening. onDrawerClosed undoes both.
     */
    public void OpenDrawer() {
        mainShadowLayout.setVisibility(View.VISIBLE);

        drawerLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        // Refreshes name and avatar each time the drawer opens, so profile edits show up. Skipped
        // when there is no user.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(MyApplication.getUser_2()!=null){
                    MenuActivity.this.meun_user_name.setText(MyApplication.getUser_2().getName());
                    if (MyApplication.getUser_2().getGender() == 1) {
                        MenuActivity.this.meun_user_photo.setImageResource(R.drawable.account_men);
                    } else {
                        MenuActivity.this.meun_user_photo.setImageResource(R.drawable.account_women);
                    }}
            }
        });
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    private void initEvents() {
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            // Child 1 is the main content and child 0 the shadow layer. The drawer layout must
            // keep that child order.
            View mContent = drawerLayout.getChildAt(1);

            // Shifts and shrinks the content and its shadow as the menu slides in
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mMenu = drawerView;
                View shadow = drawerLayout.getChildAt(0);
                // At slideOffset 0, rightScale is 1. At 0.5 it is 0.9, and at 1 it is 0.8.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                // At full open the content shifts left by 1.06 × the menu width, a bit beyond the
                // shadow, which shifts by exactly the menu width.
                ViewHelper.setTranslationX(mContent,
                        (float) (mMenu.getMeasuredWidth() * (-slideOffset) * 1.06));
                // Pivot on the right edge at mid-height, so content shrinks toward the side the
                // menu comes from.
                ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setTranslationX(shadow, mMenu.getMeasuredWidth() * -slideOffset);
                ViewHelper.setPivotX(shadow, shadow.getMeasuredWidth());
                ViewHelper.setPivotY(shadow, shadow.getMeasuredHeight() / 2);
                shadow.invalidate();
                ViewHelper.setScaleX(shadow, rightScale);
                // Height scale goes from 1 to 0.9 for the content and from 1 to 0.97 for the
                // shadow. Offsets of 1 or more are held at those end values.
                if (slideOffset < 1) {
                    ViewHelper.setScaleY(shadow, (float) (1 - 0.03 * slideOffset));
                    ViewHelper.setScaleY(mContent, (float) (1 - 0.1 * slideOffset));
                } else {
                    ViewHelper.setScaleY(shadow, 0.97f);
                    ViewHelper.setScaleY(mContent, 0.9f);

                }
                ViewHelper.setScaleX(mContent, rightScale);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Locked closed so a swipe cannot reopen the menu. Only the programmatic
                // openDrawer in OpenDrawer still opens it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                mainShadowLayout.setVisibility(View.GONE);
                drawerLayout.setBackgroundColor(Color.TRANSPARENT);

            }
        };
        // Replaces any listener set earlier on this layout.
        drawerLayout.setDrawerListener(drawerListener);
    }
}
