/*
 * Hosts the app's single screen with a right-hand slide-in menu, swaps fragments into
 * content_frame by numeric code, and runs the sleep-data pipeline for three Bluetooth devices: the
 * Dot through ButtonHelper, the RestOn through RestOnHelper and the Homni through HomniHelper.
 * Scan listeners match a saved device id and connect, and the SDK callbacks switch to the UI
 * thread and report progress by posting numbered messages to the handler that fragments install
 * with setHandler. Night records are fetched one detail at a time, analysed, and written to SQLite
 * through SleepDataDAO. When one device finishes, the flags SynDataing and homniSynDataing decide
 * whether to start the other device or to upload the rows SleepDataDAO.queryStatusFail returns as
 * JSON with the stored token, after which thirty days and eight weeks of server data are fetched
 * again. A 403 reply clears the token and returns to LoginActivity, and five minutes after onStop,
 * unless an upgrade is running, Bluetooth is switched off.
 */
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
import fr.landato.sleep.fragment.ConnetFragment;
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
import fr.landato.sleep.utils.ImageUtil;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import okhttp3.Call;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Message;
import android.widget.Toast;
import com.renledex.jni.SleepAnalysis_Out;
import com.renledex.jni.SleepHelperJni;
import com.renledex.milky.jni.MilkyAlgorithmUtil;
import com.renledex.restonsdk.domain.Detail;
import com.renledex.restonsdk.interfs.Method;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;
import fr.landato.sleep.MyApplication;
import fr.landato.sleep.bluetooth.HomniMethod;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import butterknife.ButterKnife;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.nineoldandroids.view.ViewHelper;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.utils.NetUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import com.google.gson.reflect.TypeToken;
import fr.landato.sleep.entity.BaseEntity;
import java.io.IOException;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import fr.landato.sleep.entity.GetDaySleepData;
import android.view.KeyEvent;

public class MenuActivity extends BaseActivity implements BackHandledInterface {
    /**
     * Child 0 of this layout is used as the shadow view and child 1 as the content view by the
     * slide animation that initEvents installs, so the order of children in activity_draw matters.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.content_frame)
    FrameLayout contentFrame;//内容的布局
    @BindView(R.id.left_drawer)
    LinearLayout leftDrawer;
    /**
     * Made visible by OpenDrawer and hidden again by the drawer listener when the menu closes, so
     * it only shows while the menu is open or sliding.
     */
    @BindView(R.id.mainShadowLayout)
    LinearLayout mainShadowLayout;

    /**
     * Each fragment field holds the latest instance that goFragment created for its code; a new
     * instance replaces it on every call, and onKeyDown, ShowFragment and onActivityResult read
     * some of these fields to find the fragment currently in use.
     */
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


    /**
     * Chosen once in onCreate from the app language and prefixed to the request path in
     * uploadSleepData, getWeekData and getThirtyData.
     */
    String base_url;
    /**
     * Reused by the image buttons and the menu rows to hold the page handed to WebAcitivity under
     * the extra "url"; it keeps the last page opened.
     */
    String url = null;

	// 默认是未同步
	boolean loading = false;
	/**
	 * Index into summarylist or summarys for the detail now being fetched. Both summary handlers
	 * reset it to 0 and both detail handlers advance it, so a Dot chain and a RestOn chain share
	 * this one counter and only one of them can run at a time.
	 */
	int i = 0;
    // Matches any character outside the allowed plain-text set
    Pattern pattern = Pattern.compile("[^A-Za-z0-9.,:|\\t\\r\\n ]");
    /**
     * Every request overwrites this field, so only the most recent OkHttp call is kept and
     * onDestroy can cancel only that one.
     */
    Call call;
    private SleepData CurrentData;

    /**
     * One Bundle shared by every fragment goFragment builds. Keys such as device, from, light and
     * position accumulate across calls, so a fragment can find keys in its arguments that were put
     * there for an earlier fragment.
     */
    Bundle bundle;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Read from the launching intent's toFragment extra in onCreate; zero or a negative value
     * opens code 1, anything else is passed to goFragment as the code.
     */
    private int toFragment;
    public ImageView meun_user_photo;
    TextView meun_user_name;
    ImageView imageView;
    TextView textView;
    private CustomToast customToast;
    /**
     * Set by the first 403 reply in getWeekData or getThirtyData; the eight week requests and the
     * thirty-day request run in parallel, and this flag lets only one of them start SyncThread.
     */
    private boolean finished;
    UserInfoEntity entity;
    /**
     * Filled by BluetoothOpen only on the branch where location permission is already granted;
     * disRunable calls disable on it and skips the call while it is still null.
     */
    private BluetoothAdapter BA;
    private Dialog connectDialog;
    private Dialog stopDialog;
    /**
     * Installed from outside through setHandler. The SDK callbacks, onStop and connectState call
     * it without a null test, so a handler must be set before device results, stop events or
     * dialog updates arrive.
     */
    private BaseHandler mhandler;
    private Gson gson;
    /**
     * Request code that BluetoothOpen sends with the location permission prompt and that
     * onRequestPermissionsResult matches to show the Bluetooth permission toast.
     */
    private int REQUEST_LOCATION_PERMISSION = 16;
	/**
	 * Set to true when the Homni reports light info "01"; nothing in this class sets it back to
	 * false, so it stays true for the rest of the activity's life.
	 */
	public boolean isLigth = false;

	/**
	 * hasDevice, hasRstonDevice and foundHomni record whether the running scan matched the saved
	 * device, and each onBleScanFinish sends a failure message when its flag stayed false. The
	 * three Scaning flags are raised in onBleScanStart and cleared in onBleScanFinish, and
	 * ScanDevice reads them to avoid starting a second scan of the same kind.
	 */
	private boolean hasDevice = false;
	private boolean hasRstonDevice = false;
	private boolean foundHomni = false;
	private boolean DotScaning = false;
	private boolean RestonScaning = false;
	private boolean HomniScaning = false;
    /**
     * Raised when week 7's reply or the thirty-day reply arrives, and also on their network
     * failures, so outside code can tell the refresh has answered either way.
     */
    public boolean getWeek = false;
    public boolean getThirty = false;
    private Calendar calendar;
    /**
     * Sampled once in onCreate; every timeZone value written from Dot, RestOn or Homni data uses
     * this sample, adding the DST saving only when it was true at creation.
     */
    boolean isDST;
    /**
     * True while the dialog from initGPS is on screen; onStart checks it so a second location
     * dialog is not stacked on top of the first.
     */
    private boolean isShow;
    /**
     * Turned true at the first onStop and never cleared, so every later onStart on Android M or
     * newer runs the location check in initGPS.
     */
    private boolean isStop;

    AlertDialog gpsDialog;

    /**
     * Set by fragments through setSelectedFragment. When it is a HomniWakeFragment or
     * HomniFallSleepFragment, the back key, the access button and the user info row let it run its
     * own onBackPressed before anything else happens.
     */
    private BaseFragment mBackHandedFragment;


    /**
     * Created in onCreate; every device result and every server refresh reads and writes sleep
     * rows through it, keyed by the record's date.
     */
    private SleepDataDAO dao;
	/**
	 * While true, onStop does not post the five-minute Bluetooth shutdown, and a Homni scan that
	 * ends without a match sends no disconnect message 13.
	 */
	public boolean upGradeing = false;

    //    点阵相关
    public ButtonHelper buttonHelper;
    /**
     * The Dot found by scanListener; kept so other classes can reach the connected device through
     * this public field.
     */
    public BleDevice dotDevice;
    /**
     * Set true by the Dot LOGIN result and the state listener, cleared on disconnect, connect
     * failure and disRunable; QUERY_DATA only finishes a sync while it is true.
     */
    public boolean dotConnectState;
    /**
     * Menu rows built by getData, each a map with the text under "content" and a drawable id under
     * "img", read by the adapter's convert.
     */
    List<HashMap<String, Object>> lists;
    /**
     * Dot summaries after sorting and same-day removal; queryNextDotDetail walks it with the
     * shared index i.
     */
    private List<Summary> summarys;
    /**
     * Last nonzero device value passed to goFragment; a call with device 0 leaves the earlier
     * value in place.
     */
    private int device;


    /**
     * Singleton obtained in onCreate; scans, connects, detail queries and stopCollect for the
     * RestOn all go through it with resultCallback.
     */
    public RestOnHelper restOnHelper;
    public boolean restonConnectState;
    /**
     * The Bind flags say which devices the user has. They gate the disconnect messages sent by the
     * state listeners, scan listeners and disRunable, and they decide which device the sync chain
     * tries after one device finishes.
     */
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
	 * Sync states for SynDataing, which the Dot and RestOn share, and for homniSynDataing. This
	 * class only assigns NOT_SYN_DATA and HAVE_SYNED_DATA; a finished query counts as a completed
	 * sync only when the state was SYNING_DATA, which must be set elsewhere before a sync starts.
	 */
	public final int NOT_SYN_DATA = 1;
	public final int SYNING_DATA = 2;
	public final int HAVE_SYNED_DATA = 3;
	public int SynDataing = NOT_SYN_DATA;
	public int homniSynDataing = NOT_SYN_DATA;
	/**
	 * Same value as the literal 101 that onRequestPermissionsResult tests for the storage
	 * permission toast.
	 */
	public final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;

	/**
	 * Allows one system Bluetooth-enable prompt at a time: BluetoothOpen clears it after starting
	 * the prompt, and onActivityResult sets it again for any returning activity.
	 */
	private boolean blueDialogShow = true;

	/**
	 * Running text log of timestamps with the raw RestOn summary, stop and status results; entries
	 * are only appended, never cleared.
	 */
	public String dothing = "";
	/**
	 * Receives every RestOn SDK result and moves the work onto the UI thread, so the state flags,
	 * the shared index, the database writes and the one-detail-at-a-time loop are all handled from
	 * one thread.
	 */
	public ResultCallback resultCallback = new ResultCallback() {

		@Override
		public void onResult(final Method method, final Object object) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// A non-null version text is sent to the handler as message 27 and saved in
					// preferences under the Reston key plus "version"; a null reply only shows a
					// toast.
					if (method == Method.GET_DEVICE_VERSION) {
						if (object != null) {
							Message msg = new Message();
							msg.obj = object;
							msg.what = 27;
							mhandler.sendMessage(msg);
							ShareUtil.put(MenuActivity.this, MyApplication.Reston + "version", (String) object);
						} else
							Toast.makeText(MenuActivity.this, R.string.Device_version_fail, Toast.LENGTH_SHORT).show();
					} else if (method == Method.SET_AUTO_START) {
						// On success the connect dialog shows the success image and text, then
						// message 100 follows 600 ms later; connectState itself closes the dialog
						// after 500 ms.
						boolean isCompleted = (Boolean) object;
						if (isCompleted) {
							connectState(R.drawable.succeed, R.string.reston_pairing_step3_sync_succeed);
							mhandler.sendEmptyMessageDelayed(100, 600);
						} else {
							connectState(R.drawable.app_failed, R.string.reston_pairing_step3_sync_failed);
						}
					} else if (method == Method.CONNECT_DEVICE) {
						// A connect success only sends 21; restonConnectState turns true later,
						// when LOGIN succeeds, while a connect failure clears it at once before
						// sending 23.
						boolean isCompleted = (Boolean) object;

						if (isCompleted) {
							mhandler.sendEmptyMessage(21);

						} else {

							restonConnectState = false;
							mhandler.sendEmptyMessage(23);
						}
					} else if (method == Method.LOGIN) {
						// Login success hides the progress view, marks the RestOn connected and
						// sends 22; a failed login sends 23 and hides the progress view without
						// changing the flag.
						boolean isLogin = (Boolean) object;
						if (isLogin) {
							hideProgress();
							restonConnectState = true;
							mhandler.sendEmptyMessage(22);
						} else {
							mhandler.sendEmptyMessage(23);
							hideProgress();
						}
					} else if (method == Method.QUERY_HISTORY_SUMMARY) {
						// Each summary reply restarts the RestOn chain: the sync time is stored
						// under the user's email plus Sleep_SYN_TIME, the old summary and upload
						// lists are cleared, and the shared index returns to 0.
						dothing = dothing + "\n" + System.currentTimeMillis() + "  QUERY_HISTORY_SUMMARY"
								+ String.valueOf(object);
						ShareUtil.put(MyApplication.getContext(),
								MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_SYN_TIME,
								System.currentTimeMillis());
						if (summarylist != null)
							summarylist.clear();
						if (datas != null)
							datas.clear();
						i = 0;
						if (object != null) {
							summarylist = (List<com.renledex.restonsdk.domain.Summary>) object;

							// Message 208 and the count text carry the size before same-day
							// duplicates are removed, so the announced number can be larger than
							// the number of details actually requested.
							if (summarylist.size() > 0) {

								Message msg = new Message();
								msg.obj = summarylist.size();
								msg.what = 208;
								mhandler.sendMessage(msg);

								msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_quantity) + summarylist.size();
								msg.what = 38;
								mhandler.sendMessage(msg);
								// Sorting by startTime ascending puts the records of one day next
								// to each other, which the removal loop below depends on; equal
								// start times keep their received order because Collections.sort
								// is stable.
								Collections.sort(summarylist,
										new Comparator<com.renledex.restonsdk.domain.Summary>() {

											@Override
											public int compare(com.renledex.restonsdk.domain.Summary lhs,
													com.renledex.restonsdk.domain.Summary rhs) {

												return (lhs.startTime > rhs.startTime ? 1
														: (lhs.startTime < rhs.startTime ? -1 : 0));
											}

										});
								// keep only the last record of each day
								String date;
								// The first ten characters of TimeUtil.getTime's text serve as the
								// day key. The inner while always breaks on its first pass, so it
								// acts as one comparison of n with n+1; removing n and stepping
								// back compares the survivor with its new neighbour. Example with
								// days A, A, B: index 0 is removed, n returns to 0, A against B
								// differs, and the list ends as the later A followed by B.
								for (int n = 0, temp = 1; n < summarylist.size(); n++) {
									date = TimeUtil.getTime(summarylist.get(n).startTime).substring(0, 10);
									temp = n + 1;
									while (temp < summarylist.size()) {
										String date1 = TimeUtil.getTime(summarylist.get(temp).startTime).substring(0,
												10);
										if (date.equals(date1)) {
											summarylist.remove(n);
											n--;
											break;
										} else {
											break;
										}
									}
								}
								// Only the first summary's detail is requested here; each
								// QUERY_HISTORY_DETAIL result requests the next one, so details
								// arrive strictly one at a time in start-time order.
								restonSummary = summarylist.get(i);
								msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_date)
										+ TimeUtil.getTime(restonSummary.startTime);
								msg.what = 38;
								mhandler.sendMessage(msg);

								restOnHelper.queryHistoryDetail(restonSummary, resultCallback);

								mhandler.sendEmptyMessage(25);
							} else {

								// An empty summary list counts as a finished RestOn sync. If a
								// Homni is bound and not yet synced, a connected Homni is started
								// with message 102; an unconnected one is scanned for while the
								// stored RestOn rows are uploaded.
								SynDataing = HAVE_SYNED_DATA;
								Message msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_empty);
								msg.what = 38;
								mhandler.sendMessage(msg);

								if (BindHomni == true) {
									if (homniSynDataing == HAVE_SYNED_DATA) {
										upLoadingSleepFailData(MyApplication.Reston);
									} else {
										if (homniConnectState == true) {
											mhandler.sendEmptyMessage(102);
										} else {
											ScanDevice(1);
											upLoadingSleepFailData(MyApplication.Reston);
										}
									}
								} else
									upLoadingSleepFailData(MyApplication.Reston);
							}
						} else {

							// A null summary list takes the same path as an empty one: the RestOn
							// sync is marked done and the chain moves on to the Homni or to the
							// upload.
							SynDataing = HAVE_SYNED_DATA;
							Message msg = new Message();
							msg.obj = getString(R.string.Sync_data_reston_empty);
							msg.what = 38;
							mhandler.sendMessage(msg);
							if (BindHomni == true) {
								if (homniSynDataing == HAVE_SYNED_DATA) {
									upLoadingSleepFailData(MyApplication.Reston);
								} else {
									if (homniConnectState == true) {
										mhandler.sendEmptyMessage(102);
									} else {
										ScanDevice(1);
										upLoadingSleepFailData(MyApplication.Reston);
									}
								}
							} else
								upLoadingSleepFailData(MyApplication.Reston);
						}

					} else if (method == Method.QUERY_HISTORY_DETAIL) {
						// Message 110 is sent for every detail that arrives, before the analysis
						// runs.
						if (object != null) {
							mhandler.sendEmptyMessage(110);
							Detail detail = (Detail) object;

							// Gender 1 is passed to the analysis as 1 and every other gender value
							// as 0.
							int isMale = 0;
							if (MyApplication.getUser_2().getGender() == 1) {
								isMale = 1;
							}
							// The summary's timezone is given in hours and turned into seconds,
							// e.g. 1.5 becomes 5400; step, record count and the four series from
							// the detail go in unchanged.
							SleepAnalysis_Out analOut = SleepHelperJni.analysis(restonSummary.startTime,
									(int) (restonSummary.timezone * 60.0F * 60.0F), restonSummary.timeStep,
									restonSummary.recordCount, isMale, detail.breathRate, detail.heartRate, detail.status,
									detail.statusValue, (short) 9);

							// Each series is joined as ",v1,v2", and the leading comma is cut off
							// with substring(1) when the value is stored; e.g. flags 1 and 2 give
							// ",1,2" and the column receives "1,2".
							String sleep = "";
							if (analOut.SleepFlag_array != null) {
								for (int s = 0; s < analOut.SleepFlag_array.length; s++) {
									sleep = sleep + "," + analOut.SleepFlag_array[s];
								}
							}

							String breat = "";
							if (detail.breathRate != null) {
								for (int s = 0; s < detail.breathRate.length; s++) {
									breat = breat + "," + detail.breathRate[s];
								}
							}

							String hear = "";
							if (detail.heartRate != null) {
								for (int s = 0; s < detail.heartRate.length; s++) {
									hear = hear + "," + detail.heartRate[s];
								}
							}

							String motionIntensity = "";
							String status = "";
							// Motion intensity keeps statusValue only where the status byte has
							// both bits of 0x06 set: status 7 gives 7 & 6 = 6 and keeps the value,
							// status 2 gives 2 and writes 0. Both arrays are walked by the length
							// of status.
							if ((detail.status != null) && (detail.statusValue != null)) {
								for (int s = 0; s < detail.status.length; s++) {
									status = status + "," + detail.status[s];
									if ((detail.status[s] & 0x06) == (0x06)) {
										motionIntensity = motionIntensity + "," + detail.statusValue[s];
									} else {
										motionIntensity = motionIntensity + "," + 0;
									}
								}
							}

							if (analOut != null) {
								String sleepCyclePlots = "";
								if (analOut.SleepCycle_plot != null) {
									for (int s = 0; s < analOut.SleepCycle_plot.length; s++) {
										sleepCyclePlots = sleepCyclePlots + "," + analOut.SleepCycle_plot[s];
									}
								}
								// A RestOn night is written only while a user is signed in; the
								// stored row for the same date decides which of the two write
								// blocks below applies, and the shared index still advances either
								// way.
								if (MyApplication.getUser_2() != null) {

									// The row already stored for the analysed date supplies the
									// device name and start time that choose between the two
									// blocks, and the environment readings that are carried over.
									SleepData sleepData = dao.queryDataByDate(analOut.dataDate);

									// First case: the date's row belongs to another device or to
									// none, so a full RestOn row is written while that row's
									// environment readings are kept.
									if (!MyApplication.Reston.equals(sleepData.getDeviceName())) {
										ContentValues values = new ContentValues();
										values.put("email", MyApplication.getUser_2().getEmail());
										values.put("date", analOut.dataDate);
										values.put("deviceName", MyApplication.Reston);
										values.put("startTime", restonSummary.startTime);
										// timeZone is stored in seconds: the raw offset plus the
										// DST saving when isDST is true, e.g. 3600000 + 3600000 ms
										// gives 7200.
										if (isDST) {
											values.put("timeZone", (TimeZone.getDefault().getRawOffset()
													+ TimeZone.getDefault().getDSTSavings()) / 1000);
										} else {
											values.put("timeZone", TimeZone.getDefault().getRawOffset() / 1000);
										}
										values.put("score", analOut.sleepScore);
										values.put("aWakeDuration", analOut.MdWakeAllTime);
										values.put("lightSleepDuration", analOut.MdLightAllTime);
										values.put("midSleepDuration", analOut.MdRemAllTime);
										values.put("deepSleepDuration", analOut.MdDeepAllTime);
										values.put("badTime", analOut.MdFallasleepTime);
										values.put("totalSleepTime", analOut.mdSleepAllTime);
										values.put("wakeUpTime", analOut.MdWakeUpTime);
										values.put("sleepCycle", sleepCyclePlots.substring(1, sleepCyclePlots.length()));
										values.put("bodyMovement", motionIntensity.substring(1, motionIntensity.length()));
										values.put("heartRate", hear.substring(1, hear.length()));
										values.put("respiratoryRate", breat.substring(1, breat.length()));
										values.put("SleepStatus", sleep.substring(1, sleep.length()));
										values.put("SleepStatusValue", sleep.substring(1, sleep.length()));
										values.put("MdHeartHignDecreaseScale", analOut.md_heart_high_decrease_scale);
										values.put("MdHeartLowDecreaseScale", analOut.md_heart_low_decrease_scale);
										values.put("MdBreathHignDecreaseScale", analOut.md_breath_high_decrease_scale);
										values.put("MdBreathLowDecreaseScale", analOut.md_breath_low_decrease_scale);
										values.put("MdHeartStopDecreaseScale", analOut.md_heart_stop_decrease_scale);
										values.put("MdBreathStopDecreaseScale", analOut.md_breath_stop_decrease_scale);
										values.put("MdSleepTimeDecreaseScaleLong", analOut.md_is_sleep_time_long);
										values.put("MdSleepTimeDecreaseScaleShort", analOut.md_sleep_time_decrease_scale);
										values.put("MdLeaveBedDecreaseScale", analOut.md_leave_bed_decrease_scale);
										values.put("MdWakeCntDecreaseScale", analOut.md_wake_cnt_decrease_scale);
										values.put("MdBodyMoveDecreaseScale", analOut.md_body_move_decrease_scale);
										values.put("MdPercDeepDecreaseScale", analOut.md_perc_deep_decrease_scale);
										values.put("MdFallAsleepTimeDecreaseScale",
												analOut.md_fall_asleep_time_decrease_scale);
										values.put("MdStartTimeDecreaseScale", analOut.md_start_time_decrease_scale);
										values.put("MdPercEffectiveSleepDecreaseScale",
												analOut.md_perc_effective_sleep_decrease_scale);
										// These three columns have no RestOn source and are
										// written as 0.
										values.put("BeginSleepLow", 0);
										values.put("SleepaceEfficientLow", 0);
										values.put("BodyMoveLow", 0);

										values.put("MdWakeAllTimes", analOut.MdWakeAllTimes);
										values.put("MdBreathStopCnt", analOut.MdBreathStopCnt);
										values.put("MdHeartRateLowAllTime", analOut.MdHeartRateLowAllTime);
										values.put("MdHeartRateHighAllTime", analOut.MdHeartRateHigthAllTime);
										values.put("MdLeaveBedCnt", analOut.MdLeaveBedCnt);
										values.put("MdBreathRateHighAllTime", analOut.MdBreathRateHigthAllTime);
										values.put("MdBreathRateLowAllTime", analOut.MdBreathRateLowAllTime);
										values.put("MdHeartStopCnt", analOut.MdHeartStopCnt);

										// Environment readings that a Homni wrote for this date
										// are kept. For the four measurements, empty text and the
										// value "0" count as missing and become empty text;
										// EnvironmentTime only treats null and empty as missing.
										if ((sleepData.getEnvironmentTime() != null)
												&& (!"".equals(sleepData.getEnvironmentTime()))) {
											values.put("EnvironmentTime", sleepData.getEnvironmentTime());
										} else {
											values.put("EnvironmentTime", "");
										}
										if ((sleepData.getTemperature() != null)
												&& (!"".equals(sleepData.getTemperature())
														&& !("0").equals(sleepData.getTemperature()))) {
											values.put("Temperature", sleepData.getTemperature());
										} else {
											values.put("Temperature", "");
										}
										if ((sleepData.getSound() != null) && (!"".equals(sleepData.getSound())
												&& !("0").equals(sleepData.getSound()))) {
											values.put("Sound", sleepData.getSound());
										} else {
											values.put("Sound", "");
										}
										if ((sleepData.getBrightness() != null)
												&& (!"".equals(sleepData.getBrightness())
														&& !("0").equals(sleepData.getBrightness()))) {
											values.put("Brightness", sleepData.getBrightness());
										} else {
											values.put("Brightness", "");
										}
										if ((sleepData.getHumidity() != null) && (!"".equals(sleepData.getHumidity())
												&& !("0").equals(sleepData.getHumidity()))) {
											values.put("Humidity", sleepData.getHumidity());
										} else {
											values.put("Humidity", "");
										}
										// Rows built from device data are written with status 0,
										// while rows copied from the server in getThirtyData get
										// status 1.
										values.put("status", 0);
										values.put("Amendment", sleepData.getAmendment());
										dao.insertSleepData(values);
									}

									// Second case: the date already holds a RestOn row from a
									// different start time, so the new summary's values are
									// written again. A row with the same start time is left alone,
									// so running the sync again does not rewrite a night already
									// stored.
									if (MyApplication.Reston.equals(sleepData.getDeviceName())
											&& sleepData.getStartTime() != restonSummary.startTime) {
										ContentValues values = new ContentValues();
										values.put("email", MyApplication.getUser_2().getEmail());
										values.put("date", analOut.dataDate);
										values.put("deviceName", MyApplication.Reston);
										values.put("startTime", restonSummary.startTime);
										if (isDST) {
											values.put("timeZone", (TimeZone.getDefault().getRawOffset()
													+ TimeZone.getDefault().getDSTSavings()) / 1000);
										} else {
											values.put("timeZone", TimeZone.getDefault().getRawOffset() / 1000);
										}
										values.put("score", analOut.sleepScore);
										values.put("aWakeDuration", analOut.MdWakeAllTime);
										values.put("lightSleepDuration", analOut.MdLightAllTime);
										values.put("midSleepDuration", analOut.MdRemAllTime);
										values.put("deepSleepDuration", analOut.MdDeepAllTime);
										values.put("badTime", analOut.MdFallasleepTime);
										values.put("totalSleepTime", analOut.mdSleepAllTime);
										values.put("wakeUpTime", analOut.MdWakeUpTime);
										values.put("sleepCycle", sleepCyclePlots.substring(1, sleepCyclePlots.length()));
										values.put("bodyMovement", motionIntensity.substring(1, motionIntensity.length()));
										values.put("heartRate", hear.substring(1, hear.length()));
										values.put("respiratoryRate", breat.substring(1, breat.length()));
										values.put("SleepStatus", sleep.substring(1, sleep.length()));
										values.put("SleepStatusValue", sleep.substring(1, sleep.length()));
										values.put("MdHeartHignDecreaseScale", analOut.md_heart_high_decrease_scale);
										values.put("MdHeartLowDecreaseScale", analOut.md_heart_low_decrease_scale);
										values.put("MdBreathHignDecreaseScale", analOut.md_breath_high_decrease_scale);
										values.put("MdBreathLowDecreaseScale", analOut.md_breath_low_decrease_scale);
										values.put("MdHeartStopDecreaseScale", analOut.md_heart_stop_decrease_scale);
										values.put("MdBreathStopDecreaseScale", analOut.md_breath_stop_decrease_scale);
										values.put("MdSleepTimeDecreaseScaleLong", analOut.md_is_sleep_time_long);
										values.put("MdSleepTimeDecreaseScaleShort", analOut.md_sleep_time_decrease_scale);
										values.put("MdLeaveBedDecreaseScale", analOut.md_leave_bed_decrease_scale);
										values.put("MdWakeCntDecreaseScale", analOut.md_wake_cnt_decrease_scale);
										values.put("MdBodyMoveDecreaseScale", analOut.md_body_move_decrease_scale);
										values.put("MdPercDeepDecreaseScale", analOut.md_perc_deep_decrease_scale);
										values.put("MdFallAsleepTimeDecreaseScale",
												analOut.md_fall_asleep_time_decrease_scale);
										values.put("MdStartTimeDecreaseScale", analOut.md_start_time_decrease_scale);
										values.put("MdPercEffectiveSleepDecreaseScale",
												analOut.md_perc_effective_sleep_decrease_scale);
										values.put("BeginSleepLow", 0);
										values.put("SleepaceEfficientLow", 0);
										values.put("BodyMoveLow", 0);

										values.put("MdWakeAllTimes", analOut.MdWakeAllTimes);
										values.put("MdBreathStopCnt", analOut.MdBreathStopCnt);
										values.put("MdHeartRateLowAllTime", analOut.MdHeartRateLowAllTime);
										values.put("MdHeartRateHighAllTime", analOut.MdHeartRateHigthAllTime);
										values.put("MdLeaveBedCnt", analOut.MdLeaveBedCnt);
										values.put("MdBreathRateHighAllTime", analOut.MdBreathRateHigthAllTime);
										values.put("MdBreathRateLowAllTime", analOut.MdBreathRateLowAllTime);
										values.put("MdHeartStopCnt", analOut.MdHeartStopCnt);

										if ((sleepData.getEnvironmentTime() != null)
												&& (!"".equals(sleepData.getEnvironmentTime()))) {
											values.put("EnvironmentTime", sleepData.getEnvironmentTime());
										} else {
											values.put("EnvironmentTime", "");
										}
										if ((sleepData.getTemperature() != null)
												&& (!"".equals(sleepData.getTemperature())
														&& !("0").equals(sleepData.getTemperature()))) {
											values.put("Temperature", sleepData.getTemperature());
										} else {
											values.put("Temperature", "");
										}
										if ((sleepData.getSound() != null) && (!"".equals(sleepData.getSound())
												&& !("0").equals(sleepData.getSound()))) {
											values.put("Sound", sleepData.getSound());
										} else {
											values.put("Sound", "");
										}
										if ((sleepData.getBrightness() != null)
												&& (!"".equals(sleepData.getBrightness())
														&& !("0").equals(sleepData.getBrightness()))) {
											values.put("Brightness", sleepData.getBrightness());
										} else {
											values.put("Brightness", "");
										}
										if ((sleepData.getHumidity() != null) && (!"".equals(sleepData.getHumidity())
												&& !("0").equals(sleepData.getHumidity()))) {
											values.put("Humidity", sleepData.getHumidity());
										} else {
											values.put("Humidity", "");
										}
										values.put("status", 0);
										values.put("Amendment", sleepData.getAmendment());
										dao.insertSleepData(values);
									}
									// Advancing the shared index and requesting the next detail
									// here keeps the chain going; after the last detail the branch
									// below closes the RestOn sync instead.
									i++;
									if (i < summarylist.size()) {
										restonSummary = summarylist.get(i);
										Message msg = new Message();
										msg.obj = getString(R.string.Sync_data_reston_date)
												+ TimeUtil.getTime(restonSummary.startTime);
										msg.what = 38;
										mhandler.sendMessage(msg);
										restOnHelper.queryHistoryDetail(restonSummary, resultCallback);

									} else {
										Message msg = new Message();
										msg.obj = getString(R.string.Sync_data_reston_success);
										msg.what = 38;
										mhandler.sendMessage(msg);
										// The sync only completes when the RestOn is still
										// connected and the state is SYNING_DATA; in any other
										// case message 35 is sent and nothing is uploaded from
										// here.
										if ((restonConnectState == true) && (SynDataing == SYNING_DATA)) {
											SynDataing = HAVE_SYNED_DATA;
											if (BindHomni == true) {
												if (homniSynDataing == HAVE_SYNED_DATA) {
													upLoadingSleepFailData(MyApplication.Reston);
												} else {
													if (homniConnectState == true) {
														mhandler.sendEmptyMessage(102);
													} else {
														ScanDevice(1);
														upLoadingSleepFailData(MyApplication.Reston);
													}
												}
											} else
												upLoadingSleepFailData(MyApplication.Reston);
										} else {
											mhandler.sendEmptyMessage(35);
										}
									}
								}
							}
						} else {
							// A missing detail aborts the RestOn sync and returns its state to
							// NOT_SYN_DATA. If the Homni has already synced, the RestOn rows
							// stored so far are uploaded; otherwise a failure text and message 35
							// are sent.
							SynDataing = NOT_SYN_DATA;
							if (homniSynDataing != HAVE_SYNED_DATA) {
								Message msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_fail);
								msg.what = 38;
								mhandler.sendMessage(msg);
								mhandler.sendEmptyMessage(35);

							} else {
								upLoadingSleepFailData(MyApplication.Reston);
							}

						}

					} else if (method == Method.GET_DEVICE_POWER) {

						// A null or negative level is reported as the String "0" after a toast,
						// otherwise the SDK object is forwarded, so whoever handles message 97
						// receives either a String or the SDK's number.
						Message msg = new Message();
						if ((object == null) || ((int) object < 0)) {
							Toast.makeText(MenuActivity.this, R.string.Device_power_fail, Toast.LENGTH_SHORT)
									.show();
							msg.obj = "0";
						} else {
							msg.obj = object;
						}
						msg.what = 97;
						mhandler.sendMessage(msg);

					} else if (method == Method.CLOSE_LOWPOWER_WARNING) {

						boolean res = (Boolean) object;
						if (res) {
						}

					} else if (method == Method.STOP_COLLECT) {
						// This result follows the confirm button of showStopDialog: a successful
						// stop sends 24 and a failed one sends 35.
						dothing = dothing + "\n" + System.currentTimeMillis() + "  STOP_COLLECT: "
								+ String.valueOf(object);
						boolean res = (Boolean) object;
						if (res) {
							mhandler.sendEmptyMessage(24);
						} else {
							mhandler.sendEmptyMessage(35);
						}

					} else if (method == Method.GET_DEVICE_STATUS) {
						dothing = dothing + "\n" + System.currentTimeMillis() + "  GET_DEVICE_STATUS: "
								+ String.valueOf(object);
						// Status -1 sends 35, marks the RestOn sync done and moves on to a bound
						// Homni, uploading nothing when no Homni is bound; 0 sends 24; 1 asks the
						// user through showStopDialog whether to stop collection. Other values do
						// nothing.
						int res = (Integer) object;

						if (res == -1) {
							mhandler.sendEmptyMessage(35);
							SynDataing = HAVE_SYNED_DATA;
							if (BindHomni == true) {
								if (homniSynDataing == HAVE_SYNED_DATA) {
									upLoadingSleepFailData(MyApplication.Reston);
								} else {
									if (homniConnectState == true) {
										mhandler.sendEmptyMessage(102);
									} else {
										ScanDevice(1);
										upLoadingSleepFailData(MyApplication.Reston);
									}
								}
							}

						}
						if (res == 0) {
							mhandler.sendEmptyMessage(24);

						}
						if (res == 1) {
							showStopDialog();
						}

					}
				}
			});
		}

	};
    /**
     * Saved device ids that ScanDevice loads from preferences before each scan; the scan listeners
     * compare every found device with them.
     */
    private String dotString;
    private String restonString;
    /**
     * RestOn summaries after sorting and same-day removal, walked with the shared index i.
     */
    private List<com.renledex.restonsdk.domain.Summary> summarylist;
    private Summary dotSummary;
    private com.renledex.restonsdk.domain.Summary restonSummary;
    /**
     * Read once in onCreate and sent as the Authorization header. Replies in getWeekData and
     * getThirtyData are stored only while the saved token still equals this copy, so data for a
     * user who has since logged out is dropped.
     */
    private String token;


    //    homni

    private HomniWakeFragment homniWakeFragment;
    /**
     * Set by the Homni connect result and state listener, cleared by disRunable; the sync chains
     * read it to choose between starting the Homni with message 102 and scanning for it.
     */
    public boolean homniConnectState;
    public HomniHelper homniHelper;
    private HomniFallSleepFragment homniFallSleepFragment;

	/**
	 * Receives every Homni result on the UI thread. Each method is tested with a separate if
	 * rather than an else-if chain, so only the matching block runs but every test is evaluated.
	 */
	public HomniResultCallback homniResultCallback = new HomniResultCallback() {

		@Override
		public void onResult(final HomniMethod method, final Object obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (method == HomniMethod.CONNECT_DEVICE) {
						boolean isConnected = (Boolean) obj;

						// The flag follows the connect result directly here, unlike the Dot and
						// RestOn, where a LOGIN step sets it.
						homniConnectState = isConnected;
						if (isConnected) {
							mhandler.sendEmptyMessage(11);
						} else {
							mhandler.sendEmptyMessage(13);
						}
					}

					// A version containing a space is cut to the text from its second character up
					// to the first space, e.g. "V1.2 build" becomes "1.2"; it is then saved under
					// the Omni key plus "version" and sent as message 12.
					if (method == HomniMethod.GET_DEVICE_VERSION) {
						if (obj != null) {
							String version = (String) obj;
							if (version.contains(" "))
								version = version.substring(1, version.indexOf(" "));
							ShareUtil.put(MenuActivity.this, MyApplication.Omni + "version", version);
							Message msg = new Message();
							msg.obj = version;
							msg.what = 12;
							mhandler.sendMessage(msg);
						} else {
							Toast.makeText(MenuActivity.this, R.string.Device_version_fail, Toast.LENGTH_SHORT)
									.show();
						}

					}
					// A member name is forwarded as message 104; a null reply sends nothing at
					// all.
					if (method == HomniMethod.GET_MEMBER_NAME) {
						if (obj != null) {
							Message msg = new Message();
							msg.obj = obj;
							msg.what = 104;
							mhandler.sendMessage(msg);
						}
					}

					// A reply of "ok", with spaces trimmed, sends 16 after 100 ms; any other text
					// sends 1006 and a null reply sends 15.
					if (method == HomniMethod.SET_MEMBER_NAME) {
						String b1 = (String) obj;
						if (b1 != null) {
							if ("ok".equals(b1.trim())) {
								mhandler.sendEmptyMessageDelayed(16, 100);
							} else {
								mhandler.sendEmptyMessage(1006);
							}
						} else {
							mhandler.sendEmptyMessage(15);
						}
					}

					// Same pattern as the name: "ok" sends 106, any other text 1006, and null 105,
					// here without a delay.
					if (method == HomniMethod.SET_MEMBER_ID) {
						String b1 = (String) obj;
						if (b1 != null) {
							if ("ok".equals(b1.trim())) {
								mhandler.sendEmptyMessage(106);
							} else {
								mhandler.sendEmptyMessage(1006);
							}
						} else {
							mhandler.sendEmptyMessage(105);
						}
					}

					// Alarm data goes out as message 18; a null reply sends 17.
					if (method == HomniMethod.GET_ALARM) {

						if (obj != null) {
							Message msg = new Message();
							msg.obj = obj;
							msg.what = 18;
							mhandler.sendMessage(msg);
						} else {
							mhandler.sendEmptyMessage(17);
						}
					}
					// Message 14 follows any non-null light reply, whether or not it was "01".
					if (method == HomniMethod.GET_LightInfo) {
						if (obj != null) {
							String res = (String) obj;
							if ("01".equals(res))
								isLigth = true;
							mhandler.sendEmptyMessage(14);
						}
					}
					// Every Homni sleep reply, even an empty one, records the sync time under the
					// user's email plus Sleep_SYN_TIME. A non-empty reply is either the text
					// "over", which ends the Homni sync, or a data block to parse and store.
					if (method == HomniMethod.GET_SleepData) {
						ShareUtil.put(MyApplication.getContext(),
								MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_SYN_TIME,
								System.currentTimeMillis());

						if (obj != null && !"".equals(obj)) {
							mhandler.sendEmptyMessage(110);
							if ("over".equals(obj)) {
								// The Homni sync completes only while connected and in
								// SYNING_DATA. A bound RestOn or Dot that has not synced is then
								// started with 26 or 36 if connected, or scanned for while the
								// Omni rows are uploaded; with both bound, both checks run one
								// after the other.
								if ((homniConnectState == true) && (homniSynDataing == SYNING_DATA)) {
									homniSynDataing = HAVE_SYNED_DATA;
									if ((BindDot == true) || (BindReston == true)) {
										if (SynDataing == HAVE_SYNED_DATA) {
											upLoadingSleepFailData(MyApplication.Omni);
										} else {
											if (BindReston == true) {
												if (restonConnectState == true) {
													mhandler.sendEmptyMessage(26);
												} else {
													upLoadingSleepFailData(MyApplication.Omni);
													ScanDevice(2);
												}
											}
											if (BindDot == true) {
												if (dotConnectState == true) {
													mhandler.sendEmptyMessage(36);
												} else {
													upLoadingSleepFailData(MyApplication.Omni);
													ScanDevice(3);
												}
											}
										}
									} else
										upLoadingSleepFailData(MyApplication.Omni);
								} else {
									mhandler.sendEmptyMessage(35);
								}
							} else {
								// Blocks of 75 characters or fewer are skipped. The first 75
								// characters form a header whose comma fields 0 and 2 are dates
								// sliced below into yyyy-MM-dd, and whose field 4 gives the start
								// time from its first eight characters.
								if (obj.toString().length() > 75) {
									String firstdata = obj.toString().substring(0, 75);
									String[] f = firstdata.split(",");
									String currentDate = f[0];
									String hdate = f[2];
									String htime = f[4].substring(0, 8);
									// The rest of the block is split into lines, each read as a
									// leading number followed by temperature, humidity, noise and
									// light fields.
									String[] data = obj.toString().substring(75).trim().split("\n");
									String temp = "";
									String humi = "";
									String noise = "";
									String light = "";
									// 用来存放上一条数据，解决断数据补值

									String lastt = "";
									String lasth = "";
									String lastn = "";
									String lastl = "";
									// flaseNumber holds the leading number of the latest rejected
									// line, or 0 right after an accepted one; normal turns false
									// the first time a gap is padded.
									int flaseNumber = 0;
									boolean normal = true;
									// This local i hides the field i that the Dot and RestOn
									// chains use, so the chain index is not touched by the parse.
									for (int i = 0; i < data.length; i++) {
										String[] a = data[i].split(",");

										if (!isEnableData(data[i]) && a.length == 5) {
											if (flaseNumber != 0) {
												int succcesNumber = Integer.valueOf(a[0]);
												for (int j = 0; j < (succcesNumber - flaseNumber); j++) {
													temp = temp + "," + lastt;
													humi = humi + "," + lasth;
													noise = noise + "," + lastn;
													light = light + "," + lastl;
													normal = false;
												}
											}
											// Clearing the marker here means the padding is added
											// only once, at the first accepted line after a run of
											// rejected ones.
											flaseNumber = 0;

											// 判断为空错误
											if (a[1] != null && !"".equals(a[1])) {
												temp = temp + "," + a[1];
												lastt = a[1];
											} else {
												// An empty field repeats the previous reading
												// instead of leaving a gap, so each of the four
												// series keeps one entry per accepted line.
												temp = temp + "," + lastt;
											}
											if (a[2] != null && !"".equals(a[2])) {
												humi = humi + "," + a[2];
												lasth = a[2];
											} else {
												humi = humi + "," + lasth;
											}
											if (a[3] != null && !"".equals(a[3])) {
												noise = noise + "," + a[3];
												lastn = a[3];
											} else {
												noise = noise + "," + lastn;
											}
											if (a[4] != null && !"".equals(a[4])) {
												light = light + "," + a[4];
												lastl = a[4];
											} else {
												light = light + "," + lastl;
											}

										} else {
											// Only the leading number of a rejected line is kept;
											// it sizes the padding added at the next accepted
											// line.
											flaseNumber = Integer.valueOf(data[i].split(",")[0]);
										}
									}

									// The row for the header's record date is fetched; the block
									// is stored only when it holds temperature data that differs
									// from the temperature already stored, so a block received
									// twice is written once.
									if (MyApplication.getUser_2() != null) {
										SleepData SleepData = dao
												.queryDataByDate(currentDate.substring(0, 4) + "-"
														+ currentDate.substring(4, 6) + "-" + currentDate.substring(6));

										if (temp != null && temp.length() > 1
												&& !temp.substring(1).equals(SleepData.getTemperature())) {

											ContentValues values = new ContentValues();
											values.put("email", MyApplication.getUser_2().getEmail());
											values.put("date", currentDate.substring(0, 4) + "-"
													+ currentDate.substring(4, 6) + "-" + currentDate.substring(6));

											String sd = hdate.substring(0, 4) + "-" + hdate.substring(4, 6) + "-"
													+ hdate.substring(6) + " " + htime;
											// If some device already owns the date, its sleep
											// values are copied unchanged and only the environment
											// columns change; otherwise an Omni row is created
											// with every sleep value set to zero or empty text.
											if ((SleepData.getDeviceName() != null)
													&& (!"".equals(SleepData.getDeviceName()))) {
												values.put("deviceName", SleepData.getDeviceName());
												values.put("startTime", SleepData.getStartTime());
												values.put("timeZone", SleepData.getTimeZone());
												values.put("score", SleepData.getScore());
												values.put("aWakeDuration", SleepData.getaWakeDuration());
												values.put("lightSleepDuration", SleepData.getLightSleepDuration());
												values.put("midSleepDuration", SleepData.getMidSleepDuration());
												values.put("deepSleepDuration", SleepData.getDeepSleepDuration());
												values.put("badTime", SleepData.getBadTime());
												values.put("totalSleepTime", SleepData.getTotalSleepTime());
												values.put("wakeUpTime", SleepData.getWakeUpTime());
												values.put("sleepCycle", SleepData.getSleepCycle());
												values.put("bodyMovement", SleepData.getBodyMovement());
												values.put("heartRate", SleepData.getHeartRate());
												values.put("respiratoryRate", SleepData.getRespiratoryRate());
												values.put("SleepStatus", SleepData.getSleepStatus());
												values.put("SleepStatusValue", SleepData.getSleepStatusValue());
												values.put("MdHeartHignDecreaseScale",
														SleepData.getMdHeartHignDecreaseScale());
												values.put("MdHeartLowDecreaseScale",
														SleepData.getMdHeartLowDecreaseScale());
												values.put("MdBreathHignDecreaseScale",
														SleepData.getMdBreathHignDecreaseScale());
												values.put("MdBreathLowDecreaseScale",
														SleepData.getMdBreathLowDecreaseScale());
												values.put("MdHeartStopDecreaseScale",
														SleepData.getMdHeartStopDecreaseScale());
												values.put("MdBreathStopDecreaseScale",
														SleepData.getMdBreathStopDecreaseScale());

												values.put("MdSleepTimeDecreaseScaleShort",
														SleepData.getMdSleepTimeDecreaseScaleShort());
												values.put("MdLeaveBedDecreaseScale",
														SleepData.getMdLeaveBedDecreaseScale());
												values.put("MdWakeCntDecreaseScale",
														SleepData.getMdWakeCntDecreaseScale());
												values.put("MdBodyMoveDecreaseScale",
														SleepData.getMdBodyMoveDecreaseScale());
												values.put("MdPercDeepDecreaseScale",
														SleepData.getMdPercDeepDecreaseScale());
												values.put("MdFallAsleepTimeDecreaseScale",
														SleepData.getMdFallAsleepTimeDecreaseScale());
												values.put("MdStartTimeDecreaseScale",
														SleepData.getMdStartTimeDecreaseScale());
												values.put("MdPercEffectiveSleepDecreaseScale",
														SleepData.getMdPercEffectiveSleepDecreaseScale());
												values.put("BeginSleepLow", SleepData.getBeginSleepLow());
												values.put("SleepaceEfficientLow", SleepData.getSleepaceEfficientLow());
												values.put("BodyMoveLow", SleepData.getBodyMoveLow());

												values.put("MdWakeAllTimes", SleepData.getMdWakeAllTimes());
												values.put("MdBreathStopCnt", SleepData.getMdBreathStopCnt());
												values.put("MdHeartRateLowAllTime",
														SleepData.getMdHeartRateLowAllTime());
												values.put("MdHeartRateHighAllTime",
														SleepData.getMdHeartRateHighAllTime());
												values.put("MdLeaveBedCnt", SleepData.getMdLeaveBedCnt());
												values.put("MdBreathRateHighAllTime",
														SleepData.getMdBreathRateHighAllTime());
												values.put("MdBreathRateLowAllTime",
														SleepData.getMdBreathRateLowAllTime());
												values.put("MdHeartStopCnt", SleepData.getMdHeartStopCnt());
											} else {
												values.put("deviceName", MyApplication.Omni);
												// The start time comes from the header's environment
												// date and time, converted through
												// TimeUtil.timeToUnix and divided by 1000.
												values.put("startTime", TimeUtil.timeToUnix(sd) / 1000L);
												if (isDST) {
													values.put("timeZone", (TimeZone.getDefault().getRawOffset()
															+ TimeZone.getDefault().getDSTSavings()) / 1000);
												} else {
													values.put("timeZone",
															TimeZone.getDefault().getRawOffset() / 1000);
												}
												values.put("score", 0);
												values.put("aWakeDuration", 0);
												values.put("lightSleepDuration", 0);
												values.put("midSleepDuration", 0);
												values.put("deepSleepDuration", 0);
												values.put("badTime", 0);
												values.put("totalSleepTime", 0);
												values.put("wakeUpTime", 0);
												values.put("sleepCycle", "");
												values.put("bodyMovement", "");
												values.put("heartRate", "");
												values.put("respiratoryRate", "");
												values.put("SleepStatus", "");
												values.put("SleepStatusValue", "");
												values.put("MdHeartHignDecreaseScale", 0);
												values.put("MdHeartLowDecreaseScale", 0);
												values.put("MdBreathHignDecreaseScale", 0);
												values.put("MdBreathLowDecreaseScale", 0);
												values.put("MdHeartStopDecreaseScale", 0);
												values.put("MdBreathStopDecreaseScale", 0);

												values.put("MdSleepTimeDecreaseScaleShort", 0);
												values.put("MdLeaveBedDecreaseScale", 0);
												values.put("MdWakeCntDecreaseScale", 0);
												values.put("MdBodyMoveDecreaseScale", 0);
												values.put("MdPercDeepDecreaseScale", 0);
												values.put("MdFallAsleepTimeDecreaseScale", 0);
												values.put("MdStartTimeDecreaseScale", 0);
												values.put("MdPercEffectiveSleepDecreaseScale", 0);
												values.put("BeginSleepLow", 0);
												values.put("SleepaceEfficientLow", 0);
												values.put("BodyMoveLow", 0);

												values.put("MdWakeAllTimes", 0);
												values.put("MdBreathStopCnt", 0);
												values.put("MdHeartRateLowAllTime", 0);
												values.put("MdHeartRateHighAllTime", 0);
												values.put("MdLeaveBedCnt", 0);
												values.put("MdBreathRateHighAllTime", 0);
												values.put("MdBreathRateLowAllTime", 0);
												values.put("MdHeartStopCnt", 0);
											}
											// EnvironmentTime is rebuilt from the header as the
											// environment date, a space and the start time, the
											// same text used for the start time above.
											values.put("EnvironmentTime", hdate.substring(0, 4) + "-"
													+ hdate.substring(4, 6) + "-" + hdate.substring(6) + " " + htime);
											values.put("Temperature", temp.substring(1));
											values.put("Sound", noise.substring(1));
											values.put("Brightness", light.substring(1));
											values.put("Humidity", humi.substring(1));
											values.put("status", 0);
											// Amendment is 1 when no padding was needed and 0 when
											// gaps were filled; addSleepData later turns 0 into
											// true when the row is uploaded.
											if (normal)
												values.put("Amendment", 1);
											else
												values.put("Amendment", 0);
											dao.insertSleepData(values);
										}

									}
								}
							}
						} else {
							// A null or empty reply aborts the Homni sync. If the Dot or RestOn
							// sync has already finished, the Omni rows stored so far are uploaded;
							// otherwise a failure text and message 111 are sent.
							homniSynDataing = NOT_SYN_DATA;

							if (SynDataing != HAVE_SYNED_DATA) {
								Message msg = new Message();
								msg.obj = getString(R.string.Sync_data_homni_fail);
								msg.what = 38;
								mhandler.sendMessage(msg);
								mhandler.sendEmptyMessage(111);

							} else {
								upLoadingSleepFailData(MyApplication.Omni);
							}

						}

					}
					// Scene data goes out as message 19; a null reply sends 20.
					if (method == HomniMethod.GET_Scene) {

						if (obj != null) {
							Message msg = new Message();
							msg.obj = obj;
							msg.what = 19;
							mhandler.sendMessage(msg);

						} else {
							mhandler.sendEmptyMessage(20);
						}
					}
					// The sleep list and Request_Data results are forwarded as 112 and 113 without
					// any check, null included.
					if (method == HomniMethod.GET_SleepList) {

						Message msg = new Message();
						msg.obj = obj;
						msg.what = 112;
						mhandler.sendMessage(msg);

					}
					if (method == HomniMethod.Request_Data) {

						Message msg = new Message();
						msg.obj = obj;
						msg.what = 113;
						mhandler.sendMessage(msg);

					}
				}
			});
		}
	};
    private HomniDisplayFragment homniDisplayFragment;
    private String homniString;

	/**
	 * Receives every Dot SDK result on the UI thread. Dot nights reach the database by two routes:
	 * the summary and detail chain, which runs each detail through MilkyAlgorithmUtil, and
	 * QUERY_DATA, which delivers a list of nights already analysed.
	 */
	public com.renledex.buttonsdk.interfs.ResultCallback buttonCallBack = new com.renledex.buttonsdk.interfs.ResultCallback() {

		@Override
		public void onResult(final com.renledex.buttonsdk.interfs.Method method, final Object obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The version is saved under the Dot key plus "version" and sent as message
					// 37; a null reply only shows a toast.
					if (method == com.renledex.buttonsdk.interfs.Method.GET_DEVICE_VERSION) {
						if (obj != null) {
							ShareUtil.put(MenuActivity.this, MyApplication.Dot + "version", (String) obj);

							Message msg = new Message();
							msg.what = 37;
							msg.obj = obj;
							mhandler.sendMessage(msg);

						} else
							Toast.makeText(MenuActivity.this, R.string.Device_version_fail, Toast.LENGTH_SHORT).show();
					}

					// As in the RestOn handler, the old lists are cleared and the shared index
					// returns to 0 before the new summaries are taken.
					if (method == com.renledex.buttonsdk.interfs.Method.QUERY_HISTORY_SUMMARY) {
						if (summarys != null)
							summarys.clear();
						if (datas != null)
							datas.clear();
						i = 0;
						if (obj != null) {
							summarys = (List<Summary>) obj;
							if (summarys.size() > 0) {
								Collections.sort(summarys, new Comparator<Summary>() {

									@Override
									public int compare(Summary lhs, Summary rhs) {
										return (lhs.startTime > rhs.startTime ? 1
												: (lhs.startTime < rhs.startTime ? -1 : 0));
									}

								});
								// keep only the last record of each day
								String date;
								for (int n = 0, temp = 1; n < summarys.size(); n++) {
									date = TimeUtil.getTime(summarys.get(n).startTime).substring(0, 10);
									temp = n + 1;
									while (temp < summarys.size()) {
										String date1 = TimeUtil.getTime(summarys.get(temp).startTime).substring(0, 10);
										if (date.equals(date1)) {
											summarys.remove(n);
											n--;
											break;
										} else {
											break;
										}
									}
								}
								// Only the first detail is requested; each detail result calls
								// queryNextDotDetail for the following one.
								dotSummary = summarys.get(i);
								buttonHelper.queryHistoryDetail(dotSummary, buttonCallBack);
							} else {
								// An empty list sends 34 and fetches server data directly, leaving
								// SynDataing unchanged and uploading nothing.
								mhandler.sendEmptyMessage(34);
								getThirtyData(30);
								getEightWeeksData();
							}
						} else {
							// A null list sends 35 and the Dot chain stops without touching the
							// sync state.
							mhandler.sendEmptyMessage(35);
						}
						// Message 25 is sent after every summary reply, including empty and null
						// ones.
						mhandler.sendEmptyMessage(25);
					}

					if (method == com.renledex.buttonsdk.interfs.Method.QUERY_HISTORY_DETAIL) {

						if (obj != null) {
							// Cleared on every received detail; nothing in this class sets loading
							// back to true.
							loading = false;
							com.renledex.buttonsdk.domain.Detail detail = (com.renledex.buttonsdk.domain.Detail) obj;

							// The analysis takes the summary's start time and the whole detail;
							// its result supplies the date used as the database key, the score
							// that decides the write, and an offset added to the start time.
							SleepDotAlgorithmOut sleeceData = MilkyAlgorithmUtil
									.analysis(dotSummary.startTime, detail);

							// A detail is stored only when flaginvalid is nonzero, recordCount is
							// below 270 and exceptioncode is 0. A record that fails this test is
							// skipped, and the chain still advances to the next Dot detail.
							if (sleeceData.getFlaginvalid() != 0 && dotSummary.recordCount < 270
									&& sleeceData.getExceptioncode() == 0) {
								// The three series are joined with a leading comma that
								// substring(1) removes when stored, as in the RestOn path.
								String sleepcruve = "";
								if (sleeceData.getSleep_curve() != null) {
									for (int s = 0; s < sleeceData.getSleep_curve().length; s++) {
										sleepcruve = sleepcruve + "," + sleeceData.getSleep_curve()[s];
									}
								}
								String sleepState = "";
								if (sleeceData.getMotion_intensity() != null) {
									for (int s = 0; s < sleeceData.getMotion_intensity().length; s++) {
										sleepState = sleepState + "," + sleeceData.getMotion_intensity()[s];
									}
								}

								String sleeceState = "";
								if (sleeceData.getSleep_event() != null) {
									for (int s = 0; s < sleeceData.getSleep_event().length; s++) {
										sleeceState = sleeceState + "," + sleeceData.getSleep_event()[s];
									}
								}
								if (MyApplication.getUser_2() != null) {
									SleepData sleepData = dao.queryDataByDate(sleeceData.getDataDate());
									// The row is rewritten only when the stored score differs from
									// the new score, so a rerun with an equal score leaves the
									// date alone, whichever device owns it.
									if (!(sleepData.getScore() == sleeceData.getSleepscore())) {

										ContentValues values = new ContentValues();
										values.put("email", MyApplication.getUser_2().getEmail()); // 账号

										values.put("date", sleeceData.getDataDate());

										values.put("deviceName", "Dot");
										// startTime is the summary's start plus getOffsetMS from
										// the analysis, stored as they are added.
										values.put("startTime", dotSummary.startTime + sleeceData.getOffsetMS());
										if (isDST) {
											values.put("timeZone",
													(TimeZone.getDefault().getRawOffset()
															+ TimeZone.getDefault().getDSTSavings()) / 1000);
										} else {
											values.put("timeZone", TimeZone.getDefault().getRawOffset() / 1000);
										}
										values.put("score", sleeceData.getSleepscore());

										values.put("aWakeDuration", sleeceData.getWakemins());
										values.put("lightSleepDuration", sleeceData.getLightmins());
										values.put("midSleepDuration", sleeceData.getTransmins());

										values.put("deepSleepDuration", sleeceData.getDeepmins());
										values.put("badTime", sleeceData.getLatencymins());

										values.put("totalSleepTime", sleeceData.getDuration());

										values.put("wakeUpTime", sleeceData.getGetupwakemins());

										values.put("sleepCycle", sleepcruve.substring(1, sleepcruve.length()));

										values.put("bodyMovement", sleepState.length() > 0 ? sleepState.substring(1) : "");

										// The Dot yields no heart or breath series, so both
										// columns receive 0.
										values.put("heartRate", 0);
										values.put("respiratoryRate", 0);
										values.put("SleepStatus", sleeceState.substring(1, sleeceState.length()));
										values.put("SleepStatusValue", sleeceState.substring(1, sleeceState.length()));

										// Environment columns are copied from the existing row as
										// they are, without the empty or "0" cleaning used by the
										// RestOn and QUERY_DATA paths.
										values.put("EnvironmentTime", sleepData.getEnvironmentTime());
										values.put("Temperature", sleepData.getTemperature());
										values.put("Sound", sleepData.getSound());
										values.put("Brightness", sleepData.getBrightness());
										values.put("Humidity", sleepData.getHumidity());
										values.put("status", 0);
										values.put("Amendment", sleepData.getAmendment());
										dao.insertSleepData(values);
									}
									// The next detail is requested only inside the signed-in
									// branch, so with no user the chain stops after this detail
									// without uploading.
									queryNextDotDetail();
								}

							} else {
								// A record that fails the validity test moves the chain on to the
								// next summary without writing anything.
								queryNextDotDetail();
							}

						} else {
							mhandler.sendEmptyMessage(35);
						}

					}

					// A connect success only sends 31; dotConnectState becomes true after LOGIN
					// succeeds, and both a connect failure and a failed login send 33.
					if (method == com.renledex.buttonsdk.interfs.Method.CONNECT_DEVICE) {
						boolean isConnected = (Boolean) obj;
						if (isConnected) {
							mhandler.sendEmptyMessage(31);
						} else {
							dotConnectState = false;
							mhandler.sendEmptyMessage(33);
						}
					}

					else if (method == com.renledex.buttonsdk.interfs.Method.LOGIN) {
						boolean isLogin = (Boolean) obj;
						if (isLogin) {
							hideProgress();
							dotConnectState = true;
							mhandler.sendEmptyMessage(32);
						} else {
							mhandler.sendEmptyMessage(33);
							hideProgress();
						}
					} else if (method == com.renledex.buttonsdk.interfs.Method.SET_AUTO_START) {
						// On success message 101 follows 600 ms later and the dialog shows the Dot
						// success state; on failure only the failure state is shown.
						boolean isCompleted = (Boolean) obj;
						if (isCompleted) {
							mhandler.sendEmptyMessageDelayed(101, 600);
							connectState(R.drawable.succeed, R.string.dot_pairing_step3_sync_succeed);
						} else {
							connectState(R.drawable.app_failed, R.string.dot_pairing_step3_sync_failed);
						}
					} else if (method == com.renledex.buttonsdk.interfs.Method.GET_DEVICE_POWER) {
						// Same as the RestOn power result: message 97 carries the String "0" after
						// a failure toast, or the SDK object.
						Message msg = new Message();
						if ((obj == null) || ((int) obj < 0)) {

							Toast.makeText(MenuActivity.this, R.string.Device_power_fail, Toast.LENGTH_SHORT)
									.show();
							msg.obj = "0";
						} else {
							msg.obj = obj;
						}
						msg.what = 97;
						mhandler.sendMessage(msg);

					} else if (method == com.renledex.buttonsdk.interfs.Method.QUERY_DATA) {
						// Delivers the analysed Dot nights in one list; message 308 is sent and
						// the sync time stored before the list is even checked.
						List<com.renledex.buttonsdk.bluetooth.SleepData> list = (List<com.renledex.buttonsdk.bluetooth.SleepData>) obj;
						mhandler.sendEmptyMessage(308);
						ShareUtil.put(MyApplication.getContext(),
								MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_SYN_TIME,
								System.currentTimeMillis());
						if ((list != null) && (list.size() > 0)) {
							Message msg1 = new Message();
							msg1.obj = getString(R.string.Sync_data_dot_empty);
							msg1.what = 38;
							mhandler.sendMessage(msg1);
							int summ;
							for (summ = 0; summ < list.size(); summ++) {
								// Only nights with exceptioncode 0 and flaginvalid 0 are stored
								// here; the others are skipped without a message.
								if ((list.get(summ).getAnalys().getExceptioncode() == 0)
										&& (list.get(summ).getAnalys().getFlaginvalid() == 0)) {
									String sleepcruve = "";
									if (list.get(summ).getAnalys().getSleep_curve() != null) {
										for (int s = 0; s < list.get(summ).getAnalys().getSleep_curve().length; s++) {
											sleepcruve = sleepcruve + "," + list.get(summ).getAnalys().getSleep_curve()[s];
										}
									}
									String sleepState = "";
									if (list.get(summ).getAnalys().getMotion_intensity() != null) {
										for (int s = 0; s < list.get(summ).getAnalys().getMotion_intensity().length; s++) {
											sleepState = sleepState + "," + list.get(summ).getAnalys().getMotion_intensity()[s];
										}
									}

									String sleeceState = "";
									if (list.get(summ).getAnalys().getSleep_event() != null) {
										for (int s = 0; s < list.get(summ).getAnalys().getSleep_event().length; s++) {
											sleeceState = sleeceState + "," + list.get(summ).getAnalys().getSleep_event()[s];
										}
									}
									if (MyApplication.getUser_2() != null) {
										SleepData sleepData = dao.queryDataByDate(list.get(summ).getAnalys().getDataDate());
										// The same two cases as the RestOn path: the date belongs
										// to another device or none, or it already holds a Dot row
										// with a different start time. A Dot row with an equal
										// start time is left untouched.
										if (!MyApplication.Dot.equals(sleepData.getDeviceName())) {

											ContentValues values = new ContentValues();
											values.put("email", MyApplication.getUser_2().getEmail()); // 账号

											values.put("date", list.get(summ).getAnalys().getDataDate());

											values.put("deviceName", MyApplication.Dot);
											values.put("startTime", list.get(summ).getSummary().startTime);
											if (isDST) {
												values.put("timeZone", (TimeZone.getDefault().getRawOffset()
														+ TimeZone.getDefault().getDSTSavings()) / 1000);
											} else {
												values.put("timeZone", TimeZone.getDefault().getRawOffset() / 1000);
											}
											values.put("score", list.get(summ).getAnalys().getSleepscore());

											values.put("aWakeDuration", list.get(summ).getAnalys().getWakemins());
											values.put("lightSleepDuration", list.get(summ).getAnalys().getLightmins());
											values.put("midSleepDuration", list.get(summ).getAnalys().getTransmins());

											values.put("deepSleepDuration", list.get(summ).getAnalys().getDeepmins());
											values.put("badTime", list.get(summ).getAnalys().getLatencymins());

											values.put("totalSleepTime", list.get(summ).getAnalys().getDuration());

											values.put("wakeUpTime", list.get(summ).getAnalys().getGetupwakemins());

											// Here an empty series is stored as empty text instead
											// of being passed to substring.
											if (sleepcruve != null && !"".equals(sleepcruve))
												values.put("sleepCycle", sleepcruve.substring(1));
											else
												values.put("sleepCycle", "");
											if (sleepState != null && !"".equals(sleepState))
												values.put("bodyMovement", sleepState.substring(1));
											else
												values.put("bodyMovement", "");
											values.put("heartRate", 0);
											values.put("respiratoryRate", 0);
											if (sleeceState != null && !"".equals(sleeceState)) {
												values.put("SleepStatus", sleeceState.substring(1));
												values.put("SleepStatusValue", sleeceState.substring(1));
											} else {
												values.put("SleepStatus", "");
												values.put("SleepStatusValue", "");
											}
											values.put("MdHeartHignDecreaseScale", 0);
											values.put("MdHeartLowDecreaseScale", 0);
											values.put("MdBreathHignDecreaseScale", 0);
											values.put("MdBreathLowDecreaseScale", 0);

											values.put("MdHeartStopDecreaseScale", 0);
											values.put("MdBreathStopDecreaseScale", 0);

											// The signed markitem01 is split into two columns: 15
											// stores Long 15, -12 stores Short 12, and 0 stores 0
											// in both; a positive value leaves Short unset and a
											// negative one leaves Long unset.
											if (list.get(summ).getAnalys().getMarkitem01() >= 0) {
												values.put("MdSleepTimeDecreaseScaleLong",
														list.get(summ).getAnalys().getMarkitem01());
											}
											if (list.get(summ).getAnalys().getMarkitem01() <= 0) {
												values.put("MdSleepTimeDecreaseScaleShort",
														Math.abs(list.get(summ).getAnalys().getMarkitem01()));
											}
											values.put("MdLeaveBedDecreaseScale", 0);
											values.put("MdWakeCntDecreaseScale", list.get(summ).getAnalys().getMarkitem03());
											values.put("MdBodyMoveDecreaseScale",
													list.get(summ).getAnalys().getMarkitem06());
											values.put("MdPercDeepDecreaseScale", 0);
											values.put("MdFallAsleepTimeDecreaseScale",
													list.get(summ).getAnalys().getMarkitem02());
											values.put("MdStartTimeDecreaseScale",
													list.get(summ).getAnalys().getMarkitem07());
											values.put("MdPercEffectiveSleepDecreaseScale", 0);

											values.put("BeginSleepLow", list.get(summ).getAnalys().getMarkitem05());
											values.put("SleepaceEfficientLow", list.get(summ).getAnalys().getMarkitem04());
											values.put("BodyMoveLow", 0);

											// This first block stores getWaketimesdurs as
											// MdWakeAllTimes, while the second block for an
											// existing Dot row writes 0.
											values.put("MdWakeAllTimes", list.get(summ).getAnalys().getWaketimesdurs());
											values.put("MdBreathStopCnt", 0);
											values.put("MdHeartRateLowAllTime", 0);
											values.put("MdHeartRateHighAllTime", 0);
											values.put("MdLeaveBedCnt", 0);
											values.put("MdBreathRateHighAllTime", 0);
											values.put("MdBreathRateLowAllTime", 0);
											values.put("MdHeartStopCnt", 0);

											if ((sleepData.getEnvironmentTime() != null)
													&& (!"".equals(sleepData.getEnvironmentTime()))) {
												values.put("EnvironmentTime", sleepData.getEnvironmentTime());
											} else {
												values.put("EnvironmentTime", "");
											}
											if ((sleepData.getTemperature() != null)
													&& (!"".equals(sleepData.getTemperature())
															&& !("0").equals(sleepData.getTemperature()))) {
												values.put("Temperature", sleepData.getTemperature());
											} else {
												values.put("Temperature", "");
											}
											if ((sleepData.getSound() != null) && (!"".equals(sleepData.getSound())
													&& !("0").equals(sleepData.getSound()))) {
												values.put("Sound", sleepData.getSound());
											} else {
												values.put("Sound", "");
											}
											if ((sleepData.getBrightness() != null)
													&& (!"".equals(sleepData.getBrightness())
															&& !("0").equals(sleepData.getBrightness()))) {
												values.put("Brightness", sleepData.getBrightness());
											} else {
												values.put("Brightness", "");
											}
											if ((sleepData.getHumidity() != null) && (!"".equals(sleepData.getHumidity())
													&& !("0").equals(sleepData.getHumidity()))) {
												values.put("Humidity", sleepData.getHumidity());
											} else {
												values.put("Humidity", "");
											}
											values.put("status", 0);
											values.put("Amendment", sleepData.getAmendment());
											dao.insertSleepData(values);
										}

										// Second case, a Dot row from another start time; the
										// values match the first block except for MdWakeAllTimes.
										if (MyApplication.Dot.equals(sleepData.getDeviceName())
												&& sleepData.getStartTime() != list.get(summ).getSummary().startTime) {
											ContentValues values = new ContentValues();
											values.put("email", MyApplication.getUser_2().getEmail()); // 账号

											values.put("date", list.get(summ).getAnalys().getDataDate());

											values.put("deviceName", MyApplication.Dot);
											values.put("startTime", list.get(summ).getSummary().startTime);
											if (isDST) {
												values.put("timeZone", (TimeZone.getDefault().getRawOffset()
														+ TimeZone.getDefault().getDSTSavings()) / 1000);
											} else {
												values.put("timeZone", TimeZone.getDefault().getRawOffset() / 1000);
											}
											values.put("score", list.get(summ).getAnalys().getSleepscore());

											values.put("aWakeDuration", list.get(summ).getAnalys().getWakemins());
											values.put("lightSleepDuration", list.get(summ).getAnalys().getLightmins());
											values.put("midSleepDuration", list.get(summ).getAnalys().getTransmins());

											values.put("deepSleepDuration", list.get(summ).getAnalys().getDeepmins());
											values.put("badTime", list.get(summ).getAnalys().getLatencymins());

											values.put("totalSleepTime", list.get(summ).getAnalys().getDuration());

											values.put("wakeUpTime", list.get(summ).getAnalys().getGetupwakemins());

											if (sleepcruve != null && !"".equals(sleepcruve))
												values.put("sleepCycle", sleepcruve.substring(1));
											else
												values.put("sleepCycle", "");
											if (sleepState != null && !"".equals(sleepState))
												values.put("bodyMovement", sleepState.substring(1));
											else
												values.put("bodyMovement", "");
											values.put("heartRate", 0);
											values.put("respiratoryRate", 0);
											if (sleeceState != null && !"".equals(sleeceState)) {
												values.put("SleepStatus", sleeceState.substring(1));
												values.put("SleepStatusValue", sleeceState.substring(1));
											} else {
												values.put("SleepStatus", "");
												values.put("SleepStatusValue", "");
											}
											values.put("MdHeartHignDecreaseScale", 0);
											values.put("MdHeartLowDecreaseScale", 0);
											values.put("MdBreathHignDecreaseScale", 0);
											values.put("MdBreathLowDecreaseScale", 0);

											values.put("MdHeartStopDecreaseScale", 0);
											values.put("MdBreathStopDecreaseScale", 0);

											if (list.get(summ).getAnalys().getMarkitem01() >= 0) {
												values.put("MdSleepTimeDecreaseScaleLong",
														list.get(summ).getAnalys().getMarkitem01());
											}
											if (list.get(summ).getAnalys().getMarkitem01() <= 0) {
												values.put("MdSleepTimeDecreaseScaleShort",
														Math.abs(list.get(summ).getAnalys().getMarkitem01()));
											}
											values.put("MdLeaveBedDecreaseScale", 0);
											values.put("MdWakeCntDecreaseScale", list.get(summ).getAnalys().getMarkitem03());
											values.put("MdBodyMoveDecreaseScale",
													list.get(summ).getAnalys().getMarkitem06());
											values.put("MdPercDeepDecreaseScale", 0);
											values.put("MdFallAsleepTimeDecreaseScale",
													list.get(summ).getAnalys().getMarkitem02());
											values.put("MdStartTimeDecreaseScale",
													list.get(summ).getAnalys().getMarkitem07());
											values.put("MdPercEffectiveSleepDecreaseScale", 0);

											values.put("BeginSleepLow", list.get(summ).getAnalys().getMarkitem05());
											values.put("SleepaceEfficientLow", list.get(summ).getAnalys().getMarkitem04());
											values.put("BodyMoveLow", 0);

											values.put("MdWakeAllTimes", 0);
											values.put("MdBreathStopCnt", 0);
											values.put("MdHeartRateLowAllTime", 0);
											values.put("MdHeartRateHighAllTime", 0);
											values.put("MdLeaveBedCnt", 0);
											values.put("MdBreathRateHighAllTime", 0);
											values.put("MdBreathRateLowAllTime", 0);
											values.put("MdHeartStopCnt", 0);

											if ((sleepData.getEnvironmentTime() != null)
													&& (!"".equals(sleepData.getEnvironmentTime()))) {
												values.put("EnvironmentTime", sleepData.getEnvironmentTime());
											} else {
												values.put("EnvironmentTime", "");
											}
											if ((sleepData.getTemperature() != null)
													&& (!"".equals(sleepData.getTemperature())
															&& !("0").equals(sleepData.getTemperature()))) {
												values.put("Temperature", sleepData.getTemperature());
											} else {
												values.put("Temperature", "");
											}
											if ((sleepData.getSound() != null) && (!"".equals(sleepData.getSound())
													&& !("0").equals(sleepData.getSound()))) {
												values.put("Sound", sleepData.getSound());
											} else {
												values.put("Sound", "");
											}
											if ((sleepData.getBrightness() != null)
													&& (!"".equals(sleepData.getBrightness())
															&& !("0").equals(sleepData.getBrightness()))) {
												values.put("Brightness", sleepData.getBrightness());
											} else {
												values.put("Brightness", "");
											}
											if ((sleepData.getHumidity() != null) && (!"".equals(sleepData.getHumidity())
													&& !("0").equals(sleepData.getHumidity()))) {
												values.put("Humidity", sleepData.getHumidity());
											} else {
												values.put("Humidity", "");
											}
											values.put("status", 0);
											values.put("Amendment", sleepData.getAmendment());
											dao.insertSleepData(values);
										}
									}
								}
							}

							// The Dot sync completes only while connected and in SYNING_DATA;
							// otherwise the stored rows stay and nothing further is sent from
							// here.
							if ((dotConnectState == true) && (SynDataing == SYNING_DATA)) {

								SynDataing = HAVE_SYNED_DATA;

								if (BindHomni == true) {
									if (homniSynDataing == HAVE_SYNED_DATA) {
										upLoadingSleepFailData(MyApplication.Dot);
									} else {
										if (homniConnectState == true) {
											mhandler.sendEmptyMessage(102);
										} else {
											ScanDevice(1);
											upLoadingSleepFailData(MyApplication.Dot);
										}
									}
								} else {
									Message msg = new Message();
									msg.obj = getString(R.string.Sync_data_dot_success);
									msg.what = 38;
									mhandler.sendMessage(msg);
									upLoadingSleepFailData(MyApplication.Dot);
								}
							}

						} else {
							// A null or empty list sends 39, returns the state to NOT_SYN_DATA,
							// and still moves on to the Homni or uploads the Dot rows already
							// stored.
							Message msg = new Message();
							msg.obj = getString(R.string.Sync_data_dot_empty);
							msg.what = 38;
							mhandler.sendMessage(msg);
							mhandler.sendEmptyMessage(39);
							SynDataing = NOT_SYN_DATA;

							if (BindHomni == true) {
								if (homniSynDataing == HAVE_SYNED_DATA) {
									upLoadingSleepFailData(MyApplication.Dot);
								} else {
									if (homniConnectState == true) {
										mhandler.sendEmptyMessage(102);
									} else {
										ScanDevice(1);
										upLoadingSleepFailData(MyApplication.Dot);
									}
								}
							} else
								upLoadingSleepFailData(MyApplication.Dot);
						}

					}
				}
			});

		}
	};

	/**
	 * State callbacks set the connection flag at once and show the toast through runOnUiThread, so
	 * the flag change does not wait for the UI thread. A connect sends 34; a disconnect sends 33
	 * only when a Dot is bound.
	 */
	private BleStateChangedListener dotStateChangedListener = new BleStateChangedListener() {

		@Override
		public void onStateChanged(int status) {
			if (status == ButtonHelper.STATE_CONNECTED) {
				dotConnectState = true;
				mhandler.sendEmptyMessage(34);

			}
			if (status == ButtonHelper.STATE_DISCONNECTED) {
				dotConnectState = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MenuActivity.this, R.string.dot_settings_not_connected, Toast.LENGTH_SHORT)
								.show();

					}
				});
				if (BindDot == true)
					mhandler.sendEmptyMessage(33);
			}

		}
	};

	/**
	 * Same pattern for the RestOn: 34 on connect, and on disconnect a toast plus 23 when a RestOn
	 * is bound.
	 */
	private com.renledex.restonsdk.interfs.BleStateChangedListener restonStateChangedListener = new com.renledex.restonsdk.interfs.BleStateChangedListener() {

		@Override
		public void onStateChanged(int status) {
			if (status == RestOnHelper.STATE_CONNECTED) {
				restonConnectState = true;
				mhandler.sendEmptyMessage(34);
			}
			if (status == RestOnHelper.STATE_DISCONNECTED) {
				restonConnectState = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MenuActivity.this, R.string.reston_settings_not_connected, Toast.LENGTH_SHORT)
								.show();

					}
				});
				if (BindReston == true)
					mhandler.sendEmptyMessage(23);
			}

		}
	};

	/**
	 * Same pattern for the Homni: 34 on connect, and on disconnect a toast plus 13 when a Homni is
	 * bound.
	 */
	private HomniStateChangeListener homniStateChangeListener = new HomniStateChangeListener() {

		@Override
		public void onStateChanged(int status) {
			if (status == HomniHelper.STATE_CONNECTED) {
				homniConnectState = true;
				mhandler.sendEmptyMessage(34);

			}
			if (status == HomniHelper.STATE_DISCONNECTED) {
				homniConnectState = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(MenuActivity.this, R.string.homni_settings_not_connected, Toast.LENGTH_SHORT)
								.show();

					}
				});
				if (BindHomni == true)
					mhandler.sendEmptyMessage(13);
			}

		}
	};

	private HomniBleScanListener homniBleScanListener = new HomniBleScanListener() {

		// A new scan starts with foundHomni false, so onBleScanFinish reports failure unless this
		// scan itself matched.
		@Override
		public void onBleScanStart() {

			HomniScaning = true;
			foundHomni = false;
		}

		@Override
		public void onBleScan(final BluetoothDevice bleDevice) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A device matches when its name contains "HOMNI", does not end in "OTA", and
					// its address equals the id ScanDevice loaded into homniString.
					if ((bleDevice != null) && (bleDevice.getName() != null) && (bleDevice.getName().contains("HOMNI"))
							&& homniString.equals(bleDevice.getAddress())
							&& !(bleDevice.getName().endsWith("OTA"))) {

						// The helper's type byte is chosen from which of the two names in
						// MyApplication the device reports; a third name leaves the type
						// unchanged.
						if (MyApplication.HomniName.equals(bleDevice.getName())) {
							homniHelper.setType((byte) 0x55);
						}
						if (MyApplication.HomniV2Name.equals(bleDevice.getName())) {
							homniHelper.setType((byte) 0x56);
						}

						// A name different from the saved one is stored, and the Omni upgrade
						// status is reset to false with it.
						if (!bleDevice.getName()
								.equals((String) ShareUtil.get(MyApplication.getContext(), MyApplication.HOMNI_NAME, ""))) {
							ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, bleDevice.getName());
							ShareUtil.put(MyApplication.getContext(), MyApplication.Omni + "upgradestatus", false);
						}

						foundHomni = true;
						// 扫描到匹的设备,就自动连接
						homniHelper.connDevice(bleDevice, homniResultCallback);
						// The scan is stopped right after connecting, so onBleScanFinish sees
						// foundHomni true and sends no failure.
						homniHelper.stopScan();
					}
				}
			});
		}

		@Override
		public void onBleScanFinish() {

			// A scan that ends without a match sends 13 for a bound Homni, unless an upgrade is
			// running.
			if ((foundHomni == false) && (upGradeing == false)) {
				if (BindHomni == true)
					mhandler.sendEmptyMessage(13);
			}
			HomniScaning = false;
			if (homniHelper != null)
				homniHelper.stopScan();

		}
	};

    List<LoadingData> datas;
    private BluetoothManager bluetoothManager;

	/**
	 * RestOn scan listener; a match is made on deviceId against restonString, which ScanDevice(2)
	 * must have loaded first.
	 */
	private BleScanListener bleScanListener = new BleScanListener() {

		@Override
		public void onBleScanStart() {

			RestonScaning = true;
			hasRstonDevice = false;
		}

		@Override
		public void onBleScan(final com.renledex.restonsdk.domain.BleDevice bleDevice) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A matching device is kept in restonDevice, connected with resultCallback and
					// the scan stopped; the LOGIN result then marks it connected.
					if (restonString.equals(bleDevice.deviceId)) {
						restonDevice = bleDevice;
						hasRstonDevice = true;
						restOnHelper.connDevice(bleDevice, resultCallback);
						restOnHelper.stopScan();
					}
				}
			});

		}

		@Override
		public void onBleScanFinish() {

			// A scan with no match sends 23 for a bound RestOn; the scan flag is then cleared so
			// ScanDevice can start another.
			if (hasRstonDevice != true) {
				if (BindReston == true)
					mhandler.sendEmptyMessage(23);
			}
			RestonScaning = false;
			if (restOnHelper != null)
				restOnHelper.stopScan();

		}
	};

	/**
	 * Dot scan listener; a match is made on deviceName against dotString, which ScanDevice(3)
	 * loads.
	 */
	private com.renledex.buttonsdk.interfs.BleScanListener scanListener = new com.renledex.buttonsdk.interfs.BleScanListener() {

		@Override
		public void onBleScanStart() {
			hasDevice = false;
			DotScaning = true;
		}

		@Override
		public void onBleScan(final BleDevice bleDevice) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dotString.equals(bleDevice.deviceName)) {
						dotDevice = bleDevice;
						hasDevice = true;
						// The connect is skipped if the helper was cleared in onDestroy, but
						// hasDevice is still set, so the scan is not reported as failed.
						if ((bleDevice != null) && (buttonHelper != null) && (buttonCallBack != null)) {
							buttonHelper.connDevice(bleDevice, buttonCallBack);
							buttonHelper.stopScan();
						}

					}
				}
			});

		}

		@Override
		public void onBleScanFinish() {

			// A scan with no match sends 33 for a bound Dot.
			if (hasDevice != true) {
				if (BindDot == true)
					mhandler.sendEmptyMessage(33);
			}
			DotScaning = false;
			if (buttonHelper != null)
				buttonHelper.stopScan();

		}
	};

	/**
	 * Posted by onStop five minutes ahead and removed again by onStart, so it only runs when the
	 * activity stays stopped that long; it disables the adapter, clears all three connection flags
	 * and sends the disconnect message of each bound device.
	 */
	private Runnable disRunable = new Runnable() {

		@Override
		public void run() {
			if (BA != null)
				BA.disable();
			dotConnectState = false;
			restonConnectState = false;
			homniConnectState = false;
			if (BindHomni == true)
				mhandler.sendEmptyMessage(13);
			if (BindReston == true)
				mhandler.sendEmptyMessage(23);
			if (BindDot == true)
				mhandler.sendEmptyMessage(33);
		}
	};


    public SleepData getCurrentData() {
        return CurrentData;
    }

    public void setCurrentData(SleepData currentData) {
        CurrentData = currentData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onStateNotSaved();
        setContentView(R.layout.activity_draw);
        // ButterKnife must bind before drawerLayout, contentFrame and leftDrawer are used below.
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        toFragment = getIntent().getIntExtra("toFragment", 0);
        bundle = new Bundle();
        // The first fragment is committed before gson, dao and the helpers exist; the transaction
        // commits later, so those fields are set by the time the fragment runs.
        if (toFragment <= 0) {
            goFragment(1, 0);
        } else {
            goFragment(toFragment, 0);
        }
        gson = new Gson();
        dao = new SleepDataDAO(MenuActivity.this);
        // getData fills lists before the menu adapter below is created with it; moving this call
        // after the adapter would give the adapter no rows.
        getData();
        calendar = Calendar.getInstance();
        customToast = new CustomToast(MenuActivity.this);
        // isFrench comes from BaseActivity; the choice is made once, so a language change needs a
        // new activity to switch the server.
        if (isFrench()) {
            base_url = ApiConstants.French_Url;
        } else {
            base_url = ApiConstants.English_Url;
        }
        // The token is read once; a login that changes it is only seen by a new MenuActivity.
        token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");

        isDST = TimeZone.getDefault().inDaylightTime(new Date());
        // The menu layout is inflated without a parent, wired up, and added to leftDrawer near the
        // end of onCreate.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.meun_layout, null);
        // A transparent scrim leaves the content visible while the drawer listener shifts and
        // shrinks it.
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
        if (MyApplication.getUser_2().getGender() == 1) {
            meun_user_photo.setImageResource(R.drawable.account_men);
        } else {
            meun_user_photo.setImageResource(R.drawable.account_women);
        }
        // The two image buttons open web pages in WebAcitivity; the first one picks a French or
        // English page from the app language.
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
        // A Homni wake or fall-asleep fragment first gets onBackPressed(false), then code 3 opens
        // the dashboard and the menu closes. instanceof is false for null, so the second test
        // needs no null check.
        access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // Positions follow the order getData adds the rows: 0 contact, 1 assistance, 2 legal
        // information.
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                switch (position) {
                    case 0:
                        // An email intent goes through a chooser; any exception while starting it
                        // is printed and the drawer then stays open.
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
                        // Rows 1 and 2 open their page in WebAcitivity, French or English by
                        // language, and leave the drawer open.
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
        // With a token and NetUtil reporting zero or less, the stored user's name and gender photo
        // are shown from local data.
        if ((!"".equals(token)) && (token != null) && (NetUtil.getNetWorkState(MyApplication.getContext()) <= 0)
                && (!"".equals(MyApplication.getUser_2())) && (MyApplication.getUser_2() != null)) {
            meun_user_name.setText(MyApplication.getUser_2().getName());
            if (MyApplication.getUser_2().getGender() == 1) {
                meun_user_photo.setImageResource(R.drawable.account_men);
            } else {
                meun_user_photo.setImageResource(R.drawable.account_women);
            }
        }
        if (MyApplication.getUser_2() == null || "".equals(MyApplication.getUser_2())) {

        } else {
            meun_user_name.setText(MyApplication.getUser_2().getName());
        }
        // The user info page opens only for a signed-in user; the Homni fragments still get their
        // onBackPressed(false) first, as with the access button.
        meun_info_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mBackHandedFragment != null && mBackHandedFragment instanceof HomniWakeFragment
                        || mBackHandedFragment instanceof HomniFallSleepFragment) {
                    mBackHandedFragment.onBackPressed(false);
                }
                if (MyApplication.getUser_2() != null) {
                    goFragment(5, 0);
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
        });
        leftDrawer.addView(layout);
        // The three helpers are singletons; state listeners are attached only for devices
        // MyApplication.getDevice reports, while onDestroy detaches all three.
        restOnHelper = RestOnHelper.getInstance(this);
        buttonHelper = ButtonHelper.getInstance(this);
        homniHelper = HomniHelper.getInstance(this);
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
        // The location check runs only after at least one onStop and only when its dialog is not
        // already showing.
        if (isStop && !isShow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initGPS();
            }
        }
        // Coming back within five minutes cancels the pending Bluetooth shutdown posted by onStop.
        if (mhandler != null)
            mhandler.removeCallbacks(disRunable);
        BluetoothOpen();
        super.onStart();
    }

    /**
     * Returns the manifest versionName, or empty text when the package lookup fails.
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
     * Returns true when data holds any character outside the pattern's set; the Homni parser
     * accepts a line only when this returns false.
     */
    private boolean isEnableData(String data) {
        Matcher m = pattern.matcher(data);
        return m.find();
    }

    /**
     * Returns whether Bluetooth is on right now. On Android M or newer without coarse location it
     * only requests both location permissions and returns false.
     */
    public boolean BluetoothOpen() {
        boolean isEnable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MenuActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            if (ActivityCompat.shouldShowRequestPermissionRationale(MenuActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            }
        } else {
            // A device without BLE only gets a toast; the adapter is still fetched and checked
            // below.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this,
                        getString(R.string.not_support_ble),
                        Toast.LENGTH_SHORT).show();
            }

            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BA = bluetoothManager.getAdapter();
            if (!BA.isEnabled()) {
                // The enable prompt is shown once until onActivityResult resets blueDialogShow, so
                // repeated onStart calls do not stack prompts.
                if (blueDialogShow) {
                    // 调用系统蓝牙服务打开蓝牙
                    Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(turnOn, 0);
                    blueDialogShow = !blueDialogShow;
                }
            }
            // The prompt works asynchronously, so right after it is shown this still returns
            // false.
            isEnable = BA.isEnabled();
        }
        return isEnable;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        // Only the first result is checked, which is coarse location in the order BluetoothOpen
        // requests them.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, R.string.permission_bluetooth_toast, Toast.LENGTH_SHORT).show();
            }
        }
        // 101 is the value of WRITE_EXTERNAL_STORAGE_REQUEST_CODE; only the first result is
        // checked.
        if (requestCode == 101 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MenuActivity.this, getResources().getString(R.string.permission_share_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the three menu rows in the order the click handler's positions expect.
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
     * Shows the shadow, paints the theme colour behind the drawer, refreshes the user's name and
     * photo, and opens the right drawer; onDrawerClosed undoes the first two.
     */
    public void OpenDrawer() {
        mainShadowLayout.setVisibility(View.VISIBLE);

        drawerLayout.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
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
            // Captured once when the listener is built, after ButterKnife has bound drawerLayout.
            View mContent = drawerLayout.getChildAt(1);

            // Shifts and shrinks the content and its shadow as the menu slides in
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                View mMenu = drawerView;
                View shadow = drawerLayout.getChildAt(0);
                // At slideOffset 0.5, scale is 0.5 and rightScale 0.9; fully open gives 0.8. With
                // a 300 px menu the content moves by -318 px and the shadow by -300 px, both
                // pivoting on their right edge and vertical centre.
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;
                ViewHelper.setTranslationX(mContent,
                        (float) (mMenu.getMeasuredWidth() * (-slideOffset) * 1.06));
                ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
                mContent.invalidate();
                ViewHelper.setTranslationX(shadow, mMenu.getMeasuredWidth() * -slideOffset);
                ViewHelper.setPivotX(shadow, shadow.getMeasuredWidth());
                ViewHelper.setPivotY(shadow, shadow.getMeasuredHeight() / 2);
                shadow.invalidate();
                ViewHelper.setScaleX(shadow, rightScale);
                // Below full open the vertical scale shrinks linearly, e.g. offset 0.5 gives 0.985
                // for the shadow and 0.95 for the content; at 1 the values are fixed at 0.97 and
                // 0.9.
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
                // Locking the drawer closed stops the user from swiping it open, so the menu opens
                // only through OpenDrawer, which DrawerLayout still allows in code.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                mainShadowLayout.setVisibility(View.GONE);
                drawerLayout.setBackgroundColor(Color.TRANSPARENT);

            }
        };
        drawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Started on a new thread after a 403 reply: removes the saved token, opens LoginActivity and
     * finishes this activity.
     */
    class SyncThread implements Runnable {
        @Override
        public void run() {
            synchronized (this) {
                ShareUtil.remove(MyApplication.getContext(), MyApplication.token);
                startActivity(new Intent(MenuActivity.this, LoginActivity.class));
                finish();
            }

        }
    }

    /**
     * 跳转
     */
    public void goFragment(int i, int device) {
        // Every call builds a new transaction that replaces content_frame and is added to the back
        // stack.
        transaction = fragmentManager.beginTransaction();
        // A device of 0 keeps the earlier value of the field, but the cases below still put the
        // parameter, 0 included, into the shared bundle.
        if (device != 0) {
            this.device = device;
        }
        switch (i) {
            case 1:
                adddeviceFragment = new AdddeviceFragment();
                transaction.replace(R.id.content_frame, adddeviceFragment);
                break;

            case 2:
                ConnetFragment connetFragment = new ConnetFragment();
                bundle.putInt("device", device);
                connetFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, connetFragment);
                break;

            case 3:
                dashboardFragment = new DashboardFragment();
                // The dashboard receives the device under "from"; other cases use "device",
                // "light" or "position" in the same shared bundle.
                bundle.putInt("from", device);
                dashboardFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, dashboardFragment);
                break;

            case 5:
                userinfoFragment = new UserinfoFragment();
                transaction.replace(R.id.content_frame, userinfoFragment);
                break;
            case 6:
                settingFragment = new SettingFragment();
                transaction.replace(R.id.content_frame, settingFragment);
                break;

            case 7:
                changeUserFragment = new ChangeUserFragment();
                transaction.replace(R.id.content_frame, changeUserFragment);
                break;

            case 8:
                olduserLoginFragment = new OlduserLoginFragment();
                bundle.putInt("device", device);
                olduserLoginFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, olduserLoginFragment);
                break;

            case 78:
                controlColorFragment = new ControlColorFragment();
                bundle.putInt("light", device);
                controlColorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, controlColorFragment);
                break;

            case 65:
                newLoginFragment = new NewLoginFragment();
                transaction.replace(R.id.content_frame, newLoginFragment);
                break;

            case 9:
                deviceSettingFragment = new DeviceSettingFragment();
                bundle.putInt("position", device);
                deviceSettingFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, deviceSettingFragment);
                break;

            case 101:
                devicePowerFragment = new DevicePowerFragment();
                bundle.putInt("device", device);
                devicePowerFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, devicePowerFragment);
                break;

            case 102:
                devicePairFragment = new DevicePairFragment();
                bundle.putInt("device", device);
                devicePairFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, devicePairFragment);
                break;

            case 103:
                deviceSearchFragment = new DeviceSearchFragment();
                bundle.putInt("device", device);
                deviceSearchFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, deviceSearchFragment);
                break;


            case 104:
                homniUserFragment = new HomniUserFragment();
                bundle.putInt("device", device);
                homniUserFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniUserFragment);
                break;

            case 105:
                homniUpdateUserFragment = new HomniUpdateUserFragment();
                bundle.putInt("device", device);
                homniUpdateUserFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniUpdateUserFragment);
                break;

            case 106:
                homniPairedFragment = new HomniPairedFragment();
                transaction.replace(R.id.content_frame, homniPairedFragment);
                break;

            case 109:
                homniMonitorFragment = new HomniMonitorFragment();
                bundle.putInt("device", device);
                homniMonitorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniMonitorFragment);
                break;

            case 110:
                homniWakeFragment = new HomniWakeFragment();
                bundle.putInt("device", device);
                homniWakeFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniWakeFragment);
                break;

            case 108:
                homniDisplayFragment = new HomniDisplayFragment();
                bundle.putInt("device", device);
                homniDisplayFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniDisplayFragment);
                break;

            case 107:
                homniFallSleepFragment = new HomniFallSleepFragment();
                bundle.putInt("device", device);
                homniFallSleepFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, homniFallSleepFragment);
                break;
            case 204:
                restonMonitorFragment = new RestonMonitorFragment();
                bundle.putInt("device", device);
                restonMonitorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, restonMonitorFragment);
                break;

            case 304:
                dotMonitorFragment = new DotMonitorFragment();
                bundle.putInt("device", device);
                dotMonitorFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, dotMonitorFragment);
                break;

            case 67:
                oldForgetPasswordFragment = new OldForgetPasswordFragment();
                bundle.putInt("device", device);
                oldForgetPasswordFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, oldForgetPasswordFragment);
                break;

            case 66:
                settingUpdateFragment = new SettingUpdateFragment();
                transaction.replace(R.id.content_frame, settingUpdateFragment);
                break;

            case 68:
                experienceFragment = new ExperienceFragment();
                bundle.putInt("device", device);
                experienceFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, experienceFragment);
                break;

            case 305:
                dotOverFragment = new DotOverFragment();
                transaction.replace(R.id.content_frame, dotOverFragment);
                break;

            case 77:
                dataAnalyseFragment = new DataAnalyseFragment();
                transaction.replace(R.id.content_frame, dataAnalyseFragment);
                break;

            case 79:
                deductMarksFragment = new DeductMarksFragment();
                transaction.replace(R.id.content_frame, deductMarksFragment);
                break;


        }
        // Every call, an unknown code included, commits and adds a back-stack entry; onKeyDown
        // pops these one at a time and never pops the last one.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 隐藏碎片
     */
    public void HideFragment(Fragment fragment) {
        // Hides the given fragment in its own transaction, not added to the back stack;
        // ShowFragment reverses it for three of the fragments.
        if (fragment != null) {
            transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    public void ShowFragment() {
        // Each of the three fragments is shown in a separate transaction when it exists and is
        // hidden.
        if (deviceSettingFragment != null && deviceSettingFragment.isHidden()) {
            transaction = fragmentManager.beginTransaction();
            transaction.show(deviceSettingFragment);
            transaction.commit();
        }
        if (dashboardFragment != null && dashboardFragment.isHidden()) {
            transaction = fragmentManager.beginTransaction();
            transaction.show(dashboardFragment);
            transaction.commit();
        }
        if (homniWakeFragment != null && homniWakeFragment.isHidden()) {
            transaction = fragmentManager.beginTransaction();
            transaction.show(homniWakeFragment);
            transaction.commit();
        }
    }

    /**
     * Fragments install their handler here; every message posted by the callbacks in this class
     * goes to the last handler set.
     */
    public void setHandler(BaseHandler mHandler) {
        this.mhandler = mHandler;
    }

    public Handler getHandler() {
        return this.mhandler;
    }

    /**
     * 关闭软键盘
     */
    @Override
    protected void onResume() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds contentFrame each time the activity
        // resumes.
        imm.hideSoftInputFromWindow(contentFrame.getWindowToken(), 0);
        super.onResume();
    }

    /**
     * 判断GPS是否启动
     */
    private void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The dialog appears only when both the GPS and network providers are off; it cannot be
        // cancelled, and both buttons clear isShow and gpsDialog.
        if (!gps && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.activation_bluetooth_toast);
            builder.setPositiveButton(R.string.settings_user_popup_delete_confirm,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 33 goes with the settings screen; onActivityResult does
                            // not test it, but its arrival resets blueDialogShow.
                            startActivityForResult(intent, 33);
                            arg0.dismiss();
                            isShow = false;
                            gpsDialog = null;
                        }
                    });
            builder.setNeutralButton(R.string.settings_user_popup_delete_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            isShow = false;
                            gpsDialog = null;
                        }
                    });
            gpsDialog = builder.create();
            isShow = true;
            gpsDialog.show();
        }
    }

    /**
     * Asks whether the RestOn should stop collecting. Confirm calls stopCollect, whose
     * STOP_COLLECT result continues the flow; cancel sends 35.
     */
    private void showStopDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.device_delete_dialog, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.delete_confirm);
        content.setTextSize(15);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(R.string.popup_reston_stopmonitoring_title);
        content.setText(R.string.popup_reston_stopmonitoring_content);
        confirm.setText(R.string.popup_reston_stopmonitoring_confirm);
        cancel.setText(R.string.popup_reston_stopmonitoring_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restOnHelper.stopCollect(resultCallback);
                stopDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDialog.dismiss();
                mhandler.sendEmptyMessage(35);
            }
        });

        builder.setView(view);
        // The dialog is created on the first call and reused afterwards; after showing, it can
        // only be closed through its two buttons.
        if (stopDialog == null) {
            stopDialog = builder.create();
        }
        stopDialog.show();
        stopDialog.setCancelable(false);
    }

    /**
     * Serialises the list as a JSON array of LoadingData with Gson; an empty list gives empty
     * text.
     */
    private String getDataValue(List<LoadingData> values) {
        if (values.size() <= 0)
            return "";
        String jsonValue = gson.toJson(values, new TypeToken<ArrayList<LoadingData>>() {
        }.getType());
        return jsonValue;
    }

    // 上传数据
    private void uploadSleepData(final List<LoadingData> values) {
        // With no network only a toast and message 35 follow; the stored rows stay for the next
        // sync.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            customToast.show(R.string.no_internet, 0);
            mhandler.sendEmptyMessage(35);
        } else {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // The whole upload list goes in one form field named sleepData.
            RequestBody formBody = new FormBody.Builder()
                    .add("sleepData", getDataValue(values)).build();
            String dataValue = getDataValue(values);
            showLog("uploadSleepData" + dataValue);


            final Request request = new Request.Builder()
                    .url(base_url + ApiConstants.Upload_SleepData_Url)
                    .header("Authorization", token).post(formBody).build();
            call = mOkHttpClient.newCall(request);

            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    mhandler.sendEmptyMessage(35);
                }

                @Override
                public void onResponse(Call call, final Response response)
                        throws IOException {

                    // The body is read on OkHttp's callback thread before the work moves to the UI
                    // thread.
                    final String string = response.body().string();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A 403 while the activity is alive starts SyncThread; unlike the
                            // fetch methods, this path does not check finished.
                            if (response.code() == 403 && !MenuActivity.this.isDestroyed()) {
                                new Thread(new SyncThread()).start();

                            } else if (response.code() == 200) {

                                final Message msg = new Message();

                                msg.obj = getString(R.string.upload_data_success);
                                msg.what = 38;
                                mhandler.sendMessage(msg);
                                BaseEntity baseEntity = gson.fromJson(string, BaseEntity.class);
                                // On success each uploaded record is marked in the database by
                                // date and device name, and after the last one both server
                                // refreshes start; a false success flag shows the server message
                                // and sends 35.
                                if (baseEntity.isSuccess() && values.size() > 0) {
                                    // 上传成功后，更新数据库状态
                                    for (int i = 0; i < values.size(); i++) {
                                        dao.upDataStatus(values.get(i).getDetectionDate(), values.get(i).getDeviceName());
                                        if (i == values.size() - 1) {
                                            getThirtyData(30);
                                            getEightWeeksData();
                                        }
                                    }
                                } else {
                                    Toast.makeText(MenuActivity.this, (String) baseEntity.getMessage(), Toast.LENGTH_SHORT).show();
                                    mhandler.sendEmptyMessage(35);
                                }

                            } else {
                                mhandler.sendEmptyMessage(35);
                            }
                        }
                    });

                }
            });
        }
    }


    private void showLog(String str) {
        if (str.length() > 4000) {
            for (int i = 0; i < str.length(); i += 4000) {
                if (i + 4000 < str.length()) ;
            }
        }
    }

    /**
     * Called by fragments to name the one that gets the back key first.
     */
    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    public void getEightWeeksData() {
        // The Monday from TimeUtil.lastMonday in whole seconds; zero or less skips the whole
        // fetch.
        int lastMonday = (int) (TimeUtil.lastMonday().getTime() / 1000);
        String weekdata = (String) ShareUtil.get(MyApplication.getContext(), "WeekData7", "");
        // When the unprefixed "WeekData7" holds data, the eight unprefixed keys are removed; the
        // prefixed keys are cleared in getEightWeekData.
        if (!"".equals(weekdata) && weekdata != null) {
            for (int i = 0; i < 8; i++) {
                ShareUtil.remove(MyApplication.getContext(), "WeekData" + i);
            }
        }
        if (lastMonday > 0) {
            getEightWeekData(lastMonday);
        }
    }

    /**
     * Fetches one week and stores the raw reply under the user's email plus "WeekData" plus
     * number.
     */
    private void  getWeekData(String lastMonday, String lastSunday, final int number) {
        // Offline, only a toast is shown; no message is sent and getWeek stays as it was.
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            customToast.show(R.string.no_internet, 0);
        } else {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder()
                    .add("begindate", lastMonday.substring(0, 10))
                    .add("enddate", lastSunday.substring(0, 10)).build();
            Request request = new Request.Builder().url(base_url + ApiConstants.Get_Weekly_Data).header("Authorization", token).post(formBody).build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Only week 7's failure raises getWeek and sends 35; failures of the other
                    // weeks are only toasted.
                    if (number == 7) {
                        getWeek = true;
                        mhandler.sendEmptyMessage(35);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This reply is handled on the OkHttp thread, without runOnUiThread, and only
                    // touches preferences and the handler.
                    String string = response.body().string();
                    if (response.code() == 403 && !isDestroyed() && !finished) {
                        finished = true;
                        new Thread(new SyncThread()).start();
                    }
                    if (response.code() == 200) {
                        String nowToken = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
                        // The reply is kept only while the stored token is non-empty and equals
                        // the one read in onCreate.
                        if (!"".equals(nowToken) && nowToken.equals(token)) {
                            if (MyApplication.getUser_2() != null) {
                                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "WeekData" + number, string);
                            }
                            // getWeek follows week 7's reply alone; the eight replies can arrive
                            // in any order, so other weeks may still be pending.
                            if (number == 7) {
                                getWeek = true;
                                mhandler.sendEmptyMessage(34);
                            }

                        }
                    }
                }
            });
        }
    }

    private void getEightWeekData(int begindat) {
        for (int i = 0; i < 8; i++) {
            if (MyApplication.getUser_2() != null) {
                ShareUtil.remove(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + "WeekData" + i);
            }
            // Week i starts 604800 seconds times i before the last Monday and ends six days,
            // 518400 seconds, after its start; e.g. i = 2 starts 1209600 seconds earlier.
            int begindate = begindat - (60 * 60 * 24 * 7) * i;
            String lastMonday = TimeUtil.getTime(begindate);
            String lastSunday = TimeUtil.getTime(begindate + (60 * 60 * 24 * 6));
            getWeekData(lastMonday, lastSunday,i);
        }
    }

    /**
     * Fetches the last days of sleep rows, replaces the uploaded rows in the database with them,
     * and stores the server's latest sleep and environment times.
     */
    public void getThirtyData(final int days) {
        if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {
            customToast.show(R.string.no_internet, 0);
            mhandler.sendEmptyMessage(35);
        } else {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody formBody = new FormBody.Builder().add("days", days + "").build();
            Request request = new Request.Builder().url(base_url + ApiConstants.Get_Recent_Daily_Data).header("Authorization", token).post(formBody).build();
            call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuActivity.this, R.string.error_time_out, Toast.LENGTH_SHORT).show();
                        }
                    });
                    getThirty = true;
                    mhandler.sendEmptyMessage(35);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String str = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.code() == 403 && !isDestroyed() && !finished) {
                                finished = true;
                                new Thread(new SyncThread()).start();
                            }
                            if (response.code() == 200) {
                                String nowToken = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
                                if (!"".equals(nowToken) && nowToken.equals(token)) {
                                    showLog("getThirtyData" + str);
                                    GetDaySleepData dayData = gson.fromJson(str, GetDaySleepData.class);
                                    // getThirty is raised only on a successful body; failures, a
                                    // changed token and non-200 replies just send 35.
                                    if (dayData.isSuccess()) {
                                        getThirty = true;
                                        if (dayData.getNewStartTime() != null && !"".equals(dayData.getNewStartTime()) && !"none".equals(dayData.getNewStartTime())) {
                                            long UploadTime = (Long) ShareUtil.get(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_UPLOAD_TIME, 0L);
                                            // A stored upload time of 0 or one older than three
                                            // hours (10800000 ms) is replaced by the server's
                                            // latest start time; a newer stored time is kept.
                                            if (UploadTime == 0 || ((System.currentTimeMillis()) - UploadTime > 3 * 60 * 60 * 1000)) {
                                                long mt = TimeUtil.TimeToUnix(dayData.getNewStartTime());
                                                ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_UPLOAD_TIME, mt);
                                            }

                                        } else {
                                            // A missing or "none" start time stores 1, a nonzero
                                            // marker that differs from the never-set 0.
                                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_UPLOAD_TIME, 1L);
                                        }
                                        // A missing or "none" environment time stores a fixed
                                        // default text instead.
                                        if (dayData.getNewEnvironmentTime() != null && !"".equals(dayData.getNewEnvironmentTime()) && !"none".equals(dayData.getNewEnvironmentTime())) {

                                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Homni_UPLOAD_TIME, dayData.getNewEnvironmentTime());
                                        } else {
                                            ShareUtil.put(MyApplication.getContext(), MyApplication.getUser_2().getEmail() + DashboardFragment.Homni_UPLOAD_TIME, "11/11/2017 22:00:00");
                                        }
                                        // Uploaded rows are deleted before the server rows are
                                        // inserted, so the server copy replaces them.
                                        dao.deleteSleepSuccessData();
                                        if (dayData.getResult() != null && dayData.getResult().size() > 0) {
                                            // Results are sorted by detection date, each date
                                            // compared as that day at 23:59:00, so rows are
                                            // inserted oldest first.
                                            Collections.sort(dayData.getResult(), new Comparator<GetDaySleepData.ResultBean>() {
                                                @Override
                                                public int compare(GetDaySleepData.ResultBean summary, GetDaySleepData.ResultBean t1) {
                                                    String sd = summary.getDetectionDate();
                                                    String td = t1.getDetectionDate();
                                                    long st = TimeUtil.timeToUnix(sd + " 23:59:00");
                                                    long tt = TimeUtil.timeToUnix(td + " 23:59:00");
                                                    if (st > tt) {
                                                        return 1;
                                                    } else if (st < tt) {
                                                        return -1;
                                                    } else {
                                                        return 0;
                                                    }
                                                }
                                            });
                                            for (int i = 0; i < dayData.getResult().size(); i++) {
                                                if (MyApplication.getUser_2() != null) {
                                                    ContentValues values = new ContentValues();
                                                    values.put("email", MyApplication.getUser_2().getEmail());
                                                    String s = dayData.getResult().get(i).getStartTime();
                                                    values.put("date", dayData.getResult().get(i).getDetectionDate());
                                                    values.put("deviceName", dayData.getResult().get(i).getDeviceName());
                                                    values.put("startTime", s);
                                                    values.put("timeZone", dayData.getResult().get(i).getTimeZone());
                                                    values.put("score", dayData.getResult().get(i).getScore());
                                                    values.put("aWakeDuration", dayData.getResult().get(i).getAWakeDuration());
                                                    values.put("lightSleepDuration", dayData.getResult().get(i).getLightSleepDuration());
                                                    values.put("midSleepDuration", dayData.getResult().get(i).getMidSleepDuration());
                                                    values.put("deepSleepDuration", dayData.getResult().get(i).getDeepSleepDuration());
                                                    values.put("badTime", dayData.getResult().get(i).getBedTime());
                                                    values.put("totalSleepTime", dayData.getResult().get(i).getTotalSleepTime());
                                                    values.put("wakeUpTime", dayData.getResult().get(i).getWakeUpTime());
                                                    values.put("sleepCycle", String.valueOf(dayData.getResult().get(i).getSleepCycle()));
                                                    values.put("bodyMovement", dayData.getResult().get(i).getBodyMovement());
                                                    values.put("heartRate", dayData.getResult().get(i).getHeartRate());
                                                    values.put("respiratoryRate", dayData.getResult().get(i).getRespiratoryRate());
                                                    values.put("SleepStatus", dayData.getResult().get(i).getSleepStatus());
                                                    values.put("SleepStatusValue", dayData.getResult().get(i).getSleepStatusValue());
                                                    values.put("EnvironmentTime", dayData.getResult().get(i).getEnvironmentTime());
                                                    values.put("Temperature", dayData.getResult().get(i).getTemperature());
                                                    values.put("Sound", dayData.getResult().get(i).getSound());
                                                    values.put("Brightness", dayData.getResult().get(i).getBrightness());
                                                    values.put("Humidity", dayData.getResult().get(i).getHumidity());
                                                    values.put("MdHeartHignDecreaseScale", dayData.getResult().get(i).getMdHeartHignDecreaseScale());
                                                    values.put("MdHeartLowDecreaseScale", dayData.getResult().get(i).getMdHeartLowDecreaseScale());
                                                    values.put("MdBreathHignDecreaseScale", dayData.getResult().get(i).getMdBreathHignDecreaseScale());
                                                    values.put("MdBreathLowDecreaseScale", dayData.getResult().get(i).getMdBreathLowDecreaseScale());
                                                    values.put("MdHeartStopDecreaseScale", dayData.getResult().get(i).getMdHeartStopDecreaseScale());
                                                    values.put("MdBreathStopDecreaseScale", dayData.getResult().get(i).getMdBreathStopDecreaseScale());
                                                    values.put("MdSleepTimeDecreaseScaleLong", dayData.getResult().get(i).getMdSleepTimeDecreaseScaleLong());
                                                    values.put("MdSleepTimeDecreaseScaleShort", dayData.getResult().get(i).getMdSleepTimeDecreaseScaleShort());
                                                    values.put("MdLeaveBedDecreaseScale", dayData.getResult().get(i).getMdLeaveBedDecreaseScale());
                                                    values.put("MdWakeCntDecreaseScale", dayData.getResult().get(i).getMdWakeCntDecreaseScale());
                                                    values.put("MdBodyMoveDecreaseScale", dayData.getResult().get(i).getMdBodyMoveDecreaseScale());
                                                    values.put("MdPercDeepDecreaseScale", dayData.getResult().get(i).getMdPercDeepDecreaseScale());
                                                    values.put("MdFallAsleepTimeDecreaseScale", dayData.getResult().get(i).getMdFallAsleepTimeDecreaseScale());
                                                    values.put("MdStartTimeDecreaseScale", dayData.getResult().get(i).getMdStartTimeDecreaseScale());
                                                    values.put("MdPercEffectiveSleepDecreaseScale", dayData.getResult().get(i).getMdPercEffectiveSleepDecreaseScale());

                                                    values.put("BeginSleepLow", dayData.getResult().get(i).getBeginSleepLow());
                                                    values.put("SleepaceEfficientLow", dayData.getResult().get(i).getSleepaceEfficientLow());
                                                    values.put("BodyMoveLow", dayData.getResult().get(i).getBodyMoveLow());

                                                    values.put("MdWakeAllTimes", dayData.getResult().get(i).getMdWakeAllTimes());
                                                    values.put("MdBreathStopCnt", dayData.getResult().get(i).getMdBreathStopCnt());
                                                    values.put("MdHeartRateLowAllTime", dayData.getResult().get(i).getMdHeartRateLowAllTime());
                                                    values.put("MdHeartRateHighAllTime", dayData.getResult().get(i).getMdHeartRateHighAllTime());
                                                    values.put("MdLeaveBedCnt", dayData.getResult().get(i).getMdLeaveBedCnt());
                                                    values.put("MdBreathRateHighAllTime", dayData.getResult().get(i).getMdBreathRateHighAllTime());
                                                    values.put("MdBreathRateLowAllTime", dayData.getResult().get(i).getMdBreathRateLowAllTime());
                                                    values.put("MdHeartStopCnt", dayData.getResult().get(i).getMdHeartStopCnt());
                                                    // Status 1 marks rows that came from the server,
                                                    // against status 0 for rows built from device data.
                                                    values.put("status", 1);
                                                    dao.insertSleepData(values);
                                                }
                                                // When results exist, 34 is sent after the last row
                                                // and again after the loop.
                                                if (i == dayData.getResult().size() - 1) {
                                                    mhandler.sendEmptyMessage(34);
                                                }
                                            }
                                        }

                                        mhandler.sendEmptyMessage(34);
                                    } else {
                                        Toast.makeText(MenuActivity.this, (String) dayData.getMessage(), Toast.LENGTH_SHORT).show();
                                        mhandler.sendEmptyMessage(35);
                                    }
                                } else {
                                    mhandler.sendEmptyMessage(35);
                                }
                            } else {
                                mhandler.sendEmptyMessage(35);
                            }
                        }
                    });
                }
            });
        }
    }

	/**
	 * Asks the Dot for the next summary's detail, or uploads the failed records once none is left.
	 */
	private void queryNextDotDetail() {
		// Uses the same index i as the summary handler, which reset it to 0 before the first
		// detail.
		i++;
		if (i < summarys.size()) {
			dotSummary = summarys.get(i);
			buttonHelper.queryHistoryDetail(dotSummary, buttonCallBack);
		} else {
			upLoadingSleepFailData(MyApplication.Dot);
		}
	}

	/**
	 * Collects the rows queryStatusFail returns for one device into datas and uploads them, or
	 * fetches thirty days from the server when there is nothing to send.
	 */
	public void upLoadingSleepFailData(String deviceName) {

		// A fresh list each call, so records left from an earlier upload are not sent again from
		// memory.
		datas = new ArrayList<LoadingData>();
		List<SleepData> lists = dao.queryStatusFail(deviceName);
		// b true means skip the row; each row starts with false, so it is added unless an entry
		// with the same non-empty EnvironmentTime is newer or equal.
		boolean b = true;
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				b = false;
				if (datas != null) {
					// Rows sharing a non-empty EnvironmentTime keep only the latest start time.
					// Example: start times 1000 then 2000 with the same EnvironmentTime; the first
					// is added, and the second, being later, removes it and is added.
					for (int j = 0; j < datas.size(); j++) {
						// 如果按照evtime去判断，相同取更新的日期，否则不相同都走該添加流程
						if ((lists.get(i).getEnvironmentTime())
								.equals(datas.get(j).getEnvironmentTime())) {
							// 判断是否为空
							if (!"".equals(lists.get(i).getEnvironmentTime())) {
								// 更新覆盖
								if (lists.get(i).getStartTime() > TimeUtil
										.timeToUnix(datas.get(j).getStartTime()) / 1000L) {
									// The entry's start time is stored as text, so it is turned
									// back into seconds through TimeUtil.timeToUnix divided by
									// 1000 before the comparison.
									datas.remove(j);
								} else {
									b = true;
								}
							}
						}
					}
				}
				if (!b) {// 表示添加
					addSleepData(lists, i);
				}
			}
		} else {
			addSleepData(lists, i);
		}
		// An empty result still triggers the thirty-day fetch, so the screen data is refreshed
		// after every sync.
		if (datas != null && datas.size() > 0) {
			uploadSleepData(datas);
		} else {
			getThirtyData(30);
		}
	}

	/**
	 * 封装睡眠数据
	 *
	 * @param lists
	 *            数据库集合
	 * @param i
	 *            条目
	 */
	private void addSleepData(List<SleepData> lists, int i) {
		// Appends a LoadingData copy of row i to datas, so upLoadingSleepFailData must create
		// datas before calling it.
		LoadingData ldata = new LoadingData();
		// 解析成set数据
		ldata.setDeviceName(lists.get(i).getDeviceName());
		ldata.setTimeZone(lists.get(i).getTimeZone());
		ldata.setEnvironmentTime(lists.get(i).getEnvironmentTime());
		ldata.setScore(lists.get(i).getScore());
		ldata.setAWakeDuration(lists.get(i).getaWakeDuration());
		ldata.setLightSleepDuration(lists.get(i).getLightSleepDuration());
		ldata.setMidSleepDuration(lists.get(i).getMidSleepDuration());
		ldata.setDeepSleepDuration(lists.get(i).getDeepSleepDuration());
		ldata.setBedTime(lists.get(i).getBadTime());
		ldata.setTotalSleepTime(lists.get(i).getTotalSleepTime());
		ldata.setWakeUpTime(lists.get(i).getWakeUpTime());

		ldata.setSleepCycle(lists.get(i).getSleepCycle());
		ldata.setBodyMovement(lists.get(i).getBodyMovement());
		ldata.setHeartRate(lists.get(i).getHeartRate());
		ldata.setRespiratoryRate(lists.get(i).getRespiratoryRate());
		ldata.setSleepStatus(lists.get(i).getSleepStatus());
		ldata.setSleepStatusValue(lists.get(i).getSleepStatusValue());
		ldata.setTemperature(lists.get(i).getTemperature());
		ldata.setHumidity(lists.get(i).getHumidity());
		ldata.setBrightness(lists.get(i).getBrightness());
		ldata.setSound(lists.get(i).getSound());
		ldata.setDetectionDate(lists.get(i).getDate());
		// The start time is sent as the text from TimeUtil.getTime, not as a number.
		ldata.setStartTime(TimeUtil.getTime(lists.get(i).getStartTime()));
		// The flag is inverted on upload: a stored Amendment of 0, a padded Homni block, is sent
		// as true, and 1 as false.
		if (lists.get(i).getAmendment()==0){
			ldata.setAmendment(true);
		}else{
			ldata.setAmendment(false);
		}

		ldata.setMdHeartHignDecreaseScale(lists.get(i)
				.getMdHeartHignDecreaseScale());
		ldata.setMdHeartLowDecreaseScale(lists.get(i)
				.getMdHeartLowDecreaseScale());
		ldata.setMdBreathHignDecreaseScale(lists.get(i)
				.getMdBreathHignDecreaseScale());
		ldata.setMdBreathHignDecreaseScale(lists.get(i)
				.getMdBreathHignDecreaseScale());

		ldata.setMdBreathLowDecreaseScale(lists.get(i)
				.getMdBreathLowDecreaseScale());
		ldata.setMdHeartStopDecreaseScale(lists.get(i)
				.getMdHeartStopDecreaseScale());
		ldata.setMdBreathStopDecreaseScale(lists.get(i)
				.getMdBreathStopDecreaseScale());

		ldata.setMdSleepTimeDecreaseScaleLong(lists.get(i)
				.getMdSleepTimeDecreaseScaleLong());
		ldata.setMdSleepTimeDecreaseScaleShort(lists.get(i)
				.getMdSleepTimeDecreaseScaleShort());

		ldata.setMdLeaveBedDecreaseScale(lists.get(i)
				.getMdLeaveBedDecreaseScale());
		ldata.setMdWakeCntDecreaseScale(lists.get(i).getMdWakeCntDecreaseScale());
		ldata.setMdBodyMoveDecreaseScale(lists.get(i)
				.getMdBodyMoveDecreaseScale());

		ldata.setMdPercDeepDecreaseScale(lists.get(i)
				.getMdPercDeepDecreaseScale());
		ldata.setMdFallAsleepTimeDecreaseScale(lists.get(i)
				.getMdFallAsleepTimeDecreaseScale());
		ldata.setMdStartTimeDecreaseScale(lists.get(i)
				.getMdStartTimeDecreaseScale());

		ldata.setMdPercEffectiveSleepDecreaseScale(lists.get(i)
				.getMdPercEffectiveSleepDecreaseScale());
		ldata.setBeginSleepLow(lists.get(i).getBeginSleepLow());
		ldata.setSleepaceEfficientLow(lists.get(i).getSleepaceEfficientLow());
		ldata.setBodyMoveLow(lists.get(i).getBodyMoveLow());
		ldata.setMdWakeAllTimes(lists.get(i).getMdWakeAllTimes());
		ldata.setMdBreathStopCnt(lists.get(i).getMdBreathStopCnt());
		ldata.setMdHeartRateLowAllTime(lists.get(i).getMdHeartRateLowAllTime());
		ldata.setMdHeartRateHighAllTime(lists.get(i).getMdHeartRateHighAllTime());
		ldata.setMdLeaveBedCnt(lists.get(i).getMdLeaveBedCnt());
		ldata.setMdBreathRateHighAllTime(lists.get(i).getMdBreathRateHighAllTime());
		ldata.setMdBreathRateLowAllTime(lists.get(i).getMdBreathRateLowAllTime());
		ldata.setMdHeartStopCnt(lists.get(i).getMdHeartStopCnt());
		datas.add(ldata);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = true;
		// Only the first key-down event of a back press is handled; held repeats are consumed and
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// On the dashboard, back starts the home screen instead of popping, so the activity
			// stays alive behind it.
			if (dashboardFragment != null && dashboardFragment.isVisible()) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			} else {
				// With one entry left, back is consumed and nothing is popped, so content_frame is
				// never left empty.
				if (fragmentManager.getBackStackEntryCount() > 1) {
					if (deviceSettingFragment != null
							&& deviceSettingFragment.isHidden())
						ShowFragment();
					if (dashboardFragment != null
							&& dashboardFragment.isHidden())
						ShowFragment();
					if (homniWakeFragment != null&&homniWakeFragment.isHidden()){
						ShowFragment();
					}
					// A Homni wake or fall-asleep fragment gets onBackPressed(true) and does its
					// own navigation instead of the pop.
					if(mBackHandedFragment!=null&&mBackHandedFragment instanceof HomniWakeFragment||
							mBackHandedFragment instanceof HomniFallSleepFragment){
						mBackHandedFragment
								.onBackPressed(true);
					}else {
						fragmentManager.popBackStack();
					}
				}
			}
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * Builds the connect dialog only when none exists. With flag true it shows the sync image and
	 * text at once; with flag false it is built hidden for connectState to show later.
	 */
	public void showConnectDialog(boolean flag, int text) {
		if (connectDialog == null) {
			View checkUpdeatView = LayoutInflater.from(this).inflate(
					R.layout.device_connect_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			imageView = (ImageView) checkUpdeatView.findViewById(R.id.connect_img);
			textView = (TextView) checkUpdeatView.findViewById(R.id.connect_text);
			if (flag) {
				imageView.setImageResource(R.drawable.syn);
				textView.setText(text);
			}
			builder.setView(checkUpdeatView);
			connectDialog = builder.create();
			connectDialog.setCanceledOnTouchOutside(false);
			connectDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			if (flag)
				connectDialog.show();
		}
	}

	/**
	 * Shows the final image and text, allows closing by touch, and dismisses the dialog 500 ms
	 * later, nulling it so the next showConnectDialog builds a fresh one. Without a prior
	 * showConnectDialog this does nothing.
	 */
	public void connectState(int img, int text) {
		if (connectDialog != null) {
			if(!connectDialog.isShowing()){
				connectDialog.show();
			}
			imageView.setImageResource(img);
			textView.setText(text);
			connectDialog.setCanceledOnTouchOutside(true);
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (connectDialog != null) {
						connectDialog.dismiss();
						connectDialog = null;
					}
				}
			},500);
		}
	}

	@Override
	protected void onDestroy() {
		// The "MemberUsers" entry is cleared so the next MenuActivity does not read stale members.
		ShareUtil.remove(MyApplication.getContext(), "MemberUsers");
		homniHelper.shutdown();
		buttonHelper.removeBleStateChangedListener(dotStateChangedListener);
		// The Dot helper reference is cleared; ScanDevice and the Dot scan listener test it for
		// null before use.
		buttonHelper = null;
		restOnHelper.removeBleStateChangedListener(restonStateChangedListener);
		homniHelper.removeBleStateChangedListener(homniStateChangeListener);
		// Only the last request is cancelled, because call holds just the most recent one.
		if (call != null) {
			call.cancel();
		}
		hideProgress();
		super.onDestroy();
	}

	/**
	 * 搜索设备
	 */
	public void ScanDevice(int deivceId) {
		// deivceId 3 scans for the Dot, 2 for the RestOn and 1 for the Homni. Each branch loads
		// the saved id first, since the matching listener compares found devices against it.
		if (deivceId == 3) {
			dotString = (String) ShareUtil.get(MyApplication.getContext(),
					"dotDeviceId", "");
			if (!DotScaning && buttonHelper != null && scanListener != null) {
				buttonHelper.scanBleDevice(scanListener);
			}
		}

		if (deivceId == 2) {
			restonString = (String) ShareUtil.get(MyApplication.getContext(),
					"restonDeviceId", "");
			if (!RestonScaning)
				restOnHelper.scanBleDevice(bleScanListener);
		}

		if (deivceId == 1) {
			homniString = (String) ShareUtil.get(MyApplication.getContext(),
					"homniDeviceId", "");
			if (!HomniScaning)
				homniHelper.scanBleDevice(homniBleScanListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity, including the Bluetooth prompt, re-allows the next enable prompt
		// in BluetoothOpen.
		blueDialogShow = true;
		super.onActivityResult(requestCode, resultCode, data);
		// The portrait that UserinfoFragment asks for: camera (2) or album (1), then the crop (3)
		if (requestCode == 2 && resultCode == RESULT_OK) {
			ImageUtil.cropPicture(this, ImageUtil.uri);
		} else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			ImageUtil.cropPicture(this, data.getData());
		} else if (requestCode == 3 && resultCode == RESULT_OK && userinfoFragment != null) {
			userinfoFragment.uploadPortrait(ImageUtil.file);
		}
	}

	@Override
	protected void onStop() {
		// During an upgrade Bluetooth is left on; otherwise disRunable runs after five minutes
		// (300000 ms) unless onStart removes it first.
		if(!upGradeing){
			mhandler.postDelayed(disRunable,1000*60*5);
		}
		// isStop only ever turns true here; later onStart calls rely on it to run the location
		// check.
		if (!isStop) {
			isStop = !isStop;
		}
		// All three scans are stopped, so a pending scan-finish callback may still report a miss
		// for a bound device.
		buttonHelper.stopScan();
		restOnHelper.stopScan();
		homniHelper.stopScan();
		super.onStop();
	}
}
