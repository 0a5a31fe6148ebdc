package fr.landato.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.google.gson.Gson;
import com.renledex.buttonsdk.bluetooth.ButtonHelper;
import com.renledex.buttonsdk.domain.BleDevice;
import com.renledex.buttonsdk.domain.Summary;
import com.renledex.buttonsdk.interfs.BleStateChangedListener;
import com.renledex.restonsdk.bluetooth.RestOnHelper;
import com.renledex.restonsdk.interfs.BleScanListener;
import com.renledex.restonsdk.interfs.ResultCallback;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.R;
import fr.landato.sleep.bluetooth.HomniBleScanListener;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.bluetooth.HomniResultCallback;
import fr.landato.sleep.bluetooth.HomniStateChangeListener;
import fr.landato.sleep.customview.CustomToast;
import fr.landato.sleep.entity.LoadingData;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.fragment.AdddeviceFragment;
import fr.landato.sleep.fragment.BaseFragment;
import fr.landato.sleep.fragment.ChangeUserFragment;
import fr.landato.sleep.fragment.ControlColorFragment;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.fragment.DataAnalyseFragment;
import fr.landato.sleep.fragment.DeductMarksFragment;
import fr.landato.sleep.fragment.DevicePairFragment;
import fr.landato.sleep.fragment.DevicePowerFragment;
import fr.landato.sleep.fragment.DeviceSearchFragment;
import fr.landato.sleep.fragment.DeviceSettingFragment;
import fr.landato.sleep.fragment.DotMonitorFragment;
import fr.landato.sleep.fragment.DotOverFragment;
import fr.landato.sleep.fragment.ExperienceFragment;
import fr.landato.sleep.fragment.HomniDisplayFragment;
import fr.landato.sleep.fragment.HomniFallSleepFragment;
import fr.landato.sleep.fragment.HomniMonitorFragment;
import fr.landato.sleep.fragment.HomniPairedFragment;
import fr.landato.sleep.fragment.HomniUpdateUserFragment;
import fr.landato.sleep.fragment.HomniUserFragment;
import fr.landato.sleep.fragment.HomniWakeFragment;
import fr.landato.sleep.fragment.NewLoginFragment;
import fr.landato.sleep.fragment.OldForgetPasswordFragment;
import fr.landato.sleep.fragment.OlduserLoginFragment;
import fr.landato.sleep.fragment.RestonMonitorFragment;
import fr.landato.sleep.fragment.SettingFragment;
import fr.landato.sleep.fragment.SettingUpdateFragment;
import fr.landato.sleep.fragment.UserinfoFragment;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.BaseHandler;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;

public class MenuActivity extends BaseActivity implements BackHandledInterface {
    /**
     * ButterKnife cannot inject private fields, so these bound views stay package-private. They
     * are null until the view binding has run.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.content_frame)
    FrameLayout contentFrame;//内容的布局
    @BindView(R.id.left_drawer)
    LinearLayout leftDrawer;
    @BindView(R.id.mainShadowLayout)
    LinearLayout mainShadowLayout;

    private UserinfoFragment userinfoFragment;
    private SettingFragment settingFragment;
    private DeviceSearchFragment deviceSearchFragment;
    private DevicePairFragment devicePairFragment;
    private DashboardFragment dashboardFragment;
    private ExperienceFragment experienceFragment;
    private DevicePowerFragment devicePowerFragment;
    private DotOverFragment dotOverFragment;
    private HomniPairedFragment homniPairedFragment;
    private DotMonitorFragment dotMonitorFragment;
    private HomniMonitorFragment homniMonitorFragment;
    private ChangeUserFragment changeUserFragment;
    private DataAnalyseFragment dataAnalyseFragment;
    private SettingUpdateFragment settingUpdateFragment;
    private RestonMonitorFragment restonMonitorFragment;

    private OldForgetPasswordFragment oldForgetPasswordFragment;
    private OlduserLoginFragment olduserLoginFragment;


    private DeviceSettingFragment deviceSettingFragment;


    private HomniUserFragment homniUserFragment;
    private HomniUpdateUserFragment homniUpdateUserFragment;


    private ControlColorFragment controlColorFragment;

    private DeductMarksFragment deductMarksFragment;

    private NewLoginFragment newLoginFragment;
    private AdddeviceFragment adddeviceFragment;


    String base_url;
    String url = null;
    boolean loading = false;
    int i = 0;
    // Matches any character outside the allowed plain-text set
    Pattern pattern = Pattern.compile("[^A-Za-z0-9.,:|\\t\\r\\n ]");
    Call call;
    private SleepData CurrentData;

    Bundle bundle;
    private FragmentManager fragmentManager;
    /**
     * A FragmentTransaction can be committed only once, so this field must hold a fresh
     * transaction for each fragment change.
     */
    private FragmentTransaction transaction;
    private int toFragment;
    public ImageView meun_user_photo;
    TextView meun_user_name;
    ImageView imageView;
    TextView textView;
    private CustomToast customToast;
    private boolean finished;
    UserInfoEntity entity;
    private BluetoothAdapter BA;
    private Dialog connectDialog;
    private Dialog stopDialog;
    private BaseHandler mhandler;
    private Gson gson;
    /**
     * Request codes passed through a support-library activity must fit in the lower 16 bits. Keep
     * this value small.
     */
    private int REQUEST_LOCATION_PERMISSION = 16;
    public boolean isLigth = false;
    private boolean hasDevice = false;
    private boolean hasRstonDevice = false;
    private boolean foundHomni = false;
    private boolean DotScaning = false;
    private boolean RestonScaning = false;
    private boolean HomniScaning = false;
    public boolean getWeek = false;
    public boolean getThirty = false;
    private Calendar calendar;
    boolean isDST;
    private boolean isShow;
    private boolean isStop;

    AlertDialog gpsDialog;

    /**
     * This starts null. The BackHandledInterface implementation records here the fragment that
     * should receive back presses.
     */
    private BaseFragment mBackHandedFragment;


    private SleepDataDAO dao;

    public boolean upGradeing = false;

    //    点阵相关
    public ButtonHelper buttonHelper;
    public BleDevice dotDevice;
    public boolean dotConnectState;
    List<HashMap<String, Object>> lists;
    private List<Summary> summarys;
    private int device;


    public RestOnHelper restOnHelper;
    public boolean restonConnectState;
    public boolean BindDot;
    public boolean BindReston;
    public boolean BindHomni;
    /**
     * The name is fully qualified because the import of com.renledex.buttonsdk.domain.BleDevice
     * already claims the simple name BleDevice. The two SDK types are distinct, so a dot device
     * and a RestOn device cannot be swapped.
     */
    public com.renledex.restonsdk.domain.BleDevice restonDevice;


    /**
     * Blank finals: each of these must be assigned exactly once on every constructor path, or the
     * class will not compile. They also cannot be changed after construction.
     */
    public final int NOT_SYN_DATA;
    public final int SYNING_DATA;
    public final int HAVE_SYNED_DATA;
    /**
     * These int fields start at 0 until assigned. They are not tied to any particular sync
     * constant by the declaration alone.
     */
    public int SynDataing;
    public int homniSynDataing;
    public final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE;
    private boolean blueDialogShow;
    public String dothing;
    public ResultCallback resultCallback;
    private String dotString;
    private String restonString;
    /**
     * Both SDKs have a Summary type. The unqualified Summary in summarys and dotSummary is the
     * button SDK one.
     */
    private List<com.renledex.restonsdk.domain.Summary> summarylist;
    private Summary dotSummary;
    private com.renledex.restonsdk.domain.Summary restonSummary;
    private String token;


    //    homni

    private HomniWakeFragment homniWakeFragment;
    public boolean homniConnectState;
    public HomniHelper homniHelper;
    private HomniFallSleepFragment homniFallSleepFragment;
    public HomniResultCallback homniResultCallback;
    private HomniDisplayFragment homniDisplayFragment;
    private String homniString;

    /**
     * The simple name ResultCallback is bound to the RestOn SDK by import, so the button SDK
     * callback has to be spelled out in full.
     */
    public com.renledex.buttonsdk.interfs.ResultCallback buttonCallBack;
    private BleStateChangedListener dotStateChangedListener;
    /**
     * The simple name BleStateChangedListener refers to the button SDK type, so the RestOn
     * listener needs its full name.
     */
    private com.renledex.restonsdk.interfs.BleStateChangedListener restonStateChangedListener;
    private HomniStateChangeListener homniStateChangeListener;
    private HomniBleScanListener homniBleScanListener;

    List<LoadingData> datas;
    private BluetoothManager bluetoothManager;

    private BleScanListener bleScanListener;
    /**
     * The simple name BleScanListener refers to the RestOn SDK type, so this button SDK scan
     * listener is written in full.
     */
    private com.renledex.buttonsdk.interfs.BleScanListener scanListener;
    private Runnable disRunable;

}
