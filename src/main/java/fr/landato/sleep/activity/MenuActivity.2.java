package fr.landato.sleep.activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Message;
import android.widget.Toast;
import com.renledex.buttonsdk.bluetooth.ButtonHelper;
import com.renledex.buttonsdk.domain.BleDevice;
import com.renledex.buttonsdk.domain.Summary;
import com.renledex.buttonsdk.interfs.BleStateChangedListener;
import com.renledex.jni.SleepAnalysis_Out;
import com.renledex.jni.SleepHelperJni;
import com.renledex.milky.jni.MilkyAlgorithmUtil;
import com.renledex.restonsdk.bluetooth.RestOnHelper;
import com.renledex.restonsdk.domain.Detail;
import com.renledex.restonsdk.interfs.BleScanListener;
import com.renledex.restonsdk.interfs.Method;
import com.renledex.restonsdk.interfs.ResultCallback;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.bluetooth.HomniBleScanListener;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.bluetooth.HomniMethod;
import fr.landato.sleep.bluetooth.HomniResultCallback;
import fr.landato.sleep.bluetooth.HomniStateChangeListener;
import fr.landato.sleep.entity.LoadingData;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen hosting the callbacks for the Reston, Dot and Homni SDKs. It runs each device's history
 * sync one record at a time, writes the results through SleepDataDAO and forwards UI updates to
 * mhandler as numbered messages.
 */
public class MenuActivity extends BaseActivity implements BackHandledInterface {

	private BluetoothAdapter BA;
	public boolean BindDot;
	public boolean BindHomni;
	public boolean BindReston;
	public ButtonHelper buttonHelper;
	private SleepDataDAO dao;
	List<LoadingData> datas;
	private int device;
	public boolean dotConnectState;
	public BleDevice dotDevice;
	private String dotString;
	private Summary dotSummary;
	public boolean homniConnectState;
	public HomniHelper homniHelper;
	private String homniString;
	boolean isDST;
	private BaseHandler mhandler;
	public RestOnHelper restOnHelper;
	public boolean restonConnectState;
	public com.renledex.restonsdk.domain.BleDevice restonDevice;
	private String restonString;
	private com.renledex.restonsdk.domain.Summary restonSummary;
	private List<com.renledex.restonsdk.domain.Summary> summarylist;
	private List<Summary> summarys;

	// 默认是未同步
	boolean loading = false;
	/**
	 * Cursor into summarylist or summarys for the detail chain currently running. Reston and Dot
	 * both reset it to 0 and advance it, so only one of those chains may be in flight at a time.
	 */
	int i = 0;
	public boolean isLigth = false;

	private boolean hasDevice = false;
	private boolean hasRstonDevice = false;
	private boolean foundHomni = false;
	private boolean DotScaning = false;
	private boolean RestonScaning = false;
	private boolean HomniScaning = false;
	public boolean upGradeing = false;

	/**
	 * Values of SynDataing and homniSynDataing: NOT_SYN_DATA, then SYNING_DATA, then
	 * HAVE_SYNED_DATA once that device's sync has ended.
	 */
	public final int NOT_SYN_DATA = 1;
	public final int SYNING_DATA = 2;
	public final int HAVE_SYNED_DATA = 3;
	/**
	 * Sync state shared by Reston and Dot; homniSynDataing tracks Homni on its own. When one side
	 * finishes, it checks the other side's state to decide whether to start that device or go
	 * straight to upLoadingSleepFailData.
	 */
	public int SynDataing = NOT_SYN_DATA;
	public int homniSynDataing = NOT_SYN_DATA;
	public final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;

	private boolean blueDialogShow = true;

	public String dothing = "";
	public ResultCallback resultCallback = new ResultCallback() {

		@Override
		public void onResult(final Method method, final Object object) {
			// All SDK results are handled on the UI thread, so the fields and the handler below
			// are touched from one thread only.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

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
						// On success message 100 follows after 600 ms. The result icon and text
						// are shown either way.
						boolean isCompleted = (Boolean) object;
						if (isCompleted) {
							connectState(R.drawable.succeed, R.string.reston_pairing_step3_sync_succeed);
							mhandler.sendEmptyMessageDelayed(100, 600);
						} else {
							connectState(R.drawable.app_failed, R.string.reston_pairing_step3_sync_failed);
						}
					} else if (method == Method.CONNECT_DEVICE) {
						// A failed connection clears restonConnectState. A successful one waits
						// for LOGIN before the flag is set.
						boolean isCompleted = (Boolean) object;

						if (isCompleted) {
							mhandler.sendEmptyMessage(21);

						} else {

							restonConnectState = false;
							mhandler.sendEmptyMessage(23);
						}
					} else if (method == Method.LOGIN) {
						// restonConnectState becomes true only after a successful login, not on
						// connect. The progress view is hidden on either result.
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
						// Each step is appended to dothing with a millisecond timestamp, and the
						// text grows for as long as the activity lives.
						dothing = dothing + "\n" + System.currentTimeMillis() + "  QUERY_HISTORY_SUMMARY"
								+ String.valueOf(object);
						// The sync time is recorded before the result is checked, so it is saved
						// even when the query returns nothing.
						ShareUtil.put(MyApplication.getContext(),
								MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_SYN_TIME,
								System.currentTimeMillis());
						// Clearing the old lists and resetting i happens before the new result is
						// read, so a null or empty result leaves nothing from the previous run.
						if (summarylist != null)
							summarylist.clear();
						if (datas != null)
							datas.clear();
						i = 0;
						if (object != null) {
							summarylist = (List<com.renledex.restonsdk.domain.Summary>) object;

							if (summarylist.size() > 0) {

								Message msg = new Message();
								msg.obj = summarylist.size();
								msg.what = 208;
								mhandler.sendMessage(msg);

								msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_quantity) + summarylist.size();
								msg.what = 38;
								mhandler.sendMessage(msg);
								// Ascending order by startTime is required by the per-day pass
								// below, which keeps the later of two same-day records. It also
								// fixes the order in which details are requested.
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
								// After the ascending sort, each record is compared with the one
								// right after it, and if both share the same ten-character day
								// prefix from TimeUtil.getTime, the earlier one is removed and n
								// steps back so the element that slid into slot n is checked
								// again. Example: starts at 22:00 and 23:30 on one day and 23:00
								// on the next leave only the 23:30 and 23:00 records. The inner
								// while never loops more than once; it acts as a single
								// comparison.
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
								// Details are fetched one at a time. Only index i is requested
								// here, and the QUERY_HISTORY_DETAIL branch advances i and asks
								// for the next one. The list and i must therefore stay untouched
								// until that chain ends.
								restonSummary = summarylist.get(i);
								msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_date)
										+ TimeUtil.getTime(restonSummary.startTime);
								msg.what = 38;
								mhandler.sendMessage(msg);

								restOnHelper.queryHistoryDetail(restonSummary, resultCallback);

								mhandler.sendEmptyMessage(25);
							} else {

								SynDataing = HAVE_SYNED_DATA;
								Message msg = new Message();
								msg.obj = getString(R.string.Sync_data_reston_empty);
								msg.what = 38;
								mhandler.sendMessage(msg);

								// With nothing to read from Reston, the Homni sync is started if
								// Homni is bound and not done yet. If Homni is not connected, it
								// is scanned for and the upload runs at once instead of waiting.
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
						if (object != null) {
							mhandler.sendEmptyMessage(110);
							Detail detail = (Detail) object;

							int isMale = 0;
							if (MyApplication.getUser_2().getGender() == 1) {
								isMale = 1;
							}
							// restonSummary.timezone is multiplied by 3600 to get seconds, for
							// example 1.5 becomes 5400. The final argument 9 is passed through to
							// the analysis unchanged.
							SleepAnalysis_Out analOut = SleepHelperJni.analysis(restonSummary.startTime,
									(int) (restonSummary.timezone * 60.0F * 60.0F), isMale, restonSummary.timeStep,
									restonSummary.recordCount, detail.breathRate, detail.heartRate, detail.status,
									detail.statusValue, (short) 9);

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
							if ((detail.status != null) && (detail.statusValue != null)) {
								for (int s = 0; s < detail.status.length; s++) {
									status = status + "," + detail.status[s];
									// A sample's statusValue is used as motion intensity only when
									// both bits of 0x06 are set in its status, for example 0x07 or
									// 0x06. Any other status, such as 0x02, records 0, so the
									// series keeps one entry per sample.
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
								if (MyApplication.getUser_2() != null) {

									SleepData sleepData = dao.queryDataByDate(analOut.dataDate);

									// Reston writes a row when the date is held by another device
									// or is empty. It also writes when the stored Reston row has a
									// different startTime. A Reston row with the same startTime is
									// left as is.
									if (!MyApplication.Reston.equals(sleepData.getDeviceName())) {
										ContentValues values = new ContentValues();
										values.put("email", MyApplication.getUser_2().getEmail());
										values.put("date", analOut.dataDate);
										values.put("deviceName", MyApplication.Reston);
										values.put("startTime", restonSummary.startTime);
										// The stored offset is in seconds and includes DST savings
										// when isDST is set. Example: a raw offset of 3600000 ms
										// plus 3600000 ms of savings gives 7200; without isDST it
										// is 3600. This offset comes from the phone's default
										// zone, not from the summary's own timezone.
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
										// The joined series start with a comma, and substring(1)
										// removes that first comma before storing.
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

										values.put("MdWakeAllTimes", analOut.MdWakeAllTime);
										values.put("MdBreathStopCnt", analOut.MdBreathStopCnt);
										values.put("MdHeartRateLowAllTime", analOut.MdHeartRateLowAllTime);
										values.put("MdHeartRateHighAllTime", analOut.MdHeartRateHigthAllTime);
										values.put("MdLeaveBedCnt", analOut.MdLeaveBedCnt);
										values.put("MdBreathRateHighAllTime", analOut.MdBreathRateHigthAllTime);
										values.put("MdBreathRateLowAllTime", analOut.MdBreathRateLowAllTime);
										values.put("MdHeartStopCnt", analOut.MdHeartStopCnt);

										// Existing environment readings carry over into the new
										// row, but null, empty and "0" values are all stored as
										// "".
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

										values.put("MdWakeAllTimes", analOut.MdWakeAllTime);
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
									// This is where the chain advances. If the user check above
									// fails, i is never increased and no further detail is
									// requested.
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
										// Reston is marked done only if it is still connected and
										// in the syncing state. Otherwise message 35 is sent and
										// the state is left unchanged.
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
							// A null detail aborts the Reston chain and drops its state back to
							// not synced. If Homni has already finished, the upload still runs;
							// otherwise the failure text is shown.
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

						Message msg = new Message();
						// A null or negative reading shows a toast and sends the String "0".
						// Otherwise the Integer value is sent, so handler 97 must accept either
						// type in obj.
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
						dothing = dothing + "\n" + System.currentTimeMillis() + "  STOP_COLLECT: "
								+ String.valueOf(object);
						boolean res = (Boolean) object;
						// A true result continues through message 24, and a false one sends 35.
						if (res) {
							mhandler.sendEmptyMessage(24);
						} else {
							mhandler.sendEmptyMessage(35);
						}

					} else if (method == Method.GET_DEVICE_STATUS) {
						dothing = dothing + "\n" + System.currentTimeMillis() + "  GET_DEVICE_STATUS: "
								+ String.valueOf(object);
						int res = (Integer) object;

						// The device status code selects the path: -1 ends the sync attempt, 0
						// sends message 24 and 1 asks the user through showStopDialog. With -1 and
						// no Homni bound, nothing is uploaded here.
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

	public HomniResultCallback homniResultCallback = new HomniResultCallback() {

		@Override
		public void onResult(final HomniMethod method, final Object obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (method == HomniMethod.CONNECT_DEVICE) {
						// For Homni the connect result sets homniConnectState directly, with no
						// login step.
						boolean isConnected = (Boolean) obj;

						homniConnectState = isConnected;
						if (isConnected) {
							mhandler.sendEmptyMessage(11);
						} else {
							mhandler.sendEmptyMessage(13);
						}
					}

					if (method == HomniMethod.GET_DEVICE_VERSION) {
						if (obj != null) {
							String version = (String) obj;
							// When the version contains a space, the text from index 1 up to the
							// first space is kept, dropping the first character. For example,
							// "v1.2 beta" becomes "1.2".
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
					if (method == HomniMethod.GET_MEMBER_NAME) {
						if (obj != null) {
							Message msg = new Message();
							msg.obj = obj;
							msg.what = 104;
							mhandler.sendMessage(msg);
						}
					}

					if (method == HomniMethod.SET_MEMBER_NAME) {
						String b1 = (String) obj;
						if (b1 != null) {
							// Only a trimmed "ok" counts as success, and the follow-up message is
							// delayed by 100 ms. Any other text sends 1006, and null sends 15.
							if ("ok".equals(b1.trim())) {
								mhandler.sendEmptyMessageDelayed(16, 100);
							} else {
								mhandler.sendEmptyMessage(1006);
							}
						} else {
							mhandler.sendEmptyMessage(15);
						}
					}

					if (method == HomniMethod.SET_MEMBER_ID) {
						String b1 = (String) obj;
						if (b1 != null) {
							// Same rule as the name reply: a trimmed "ok" sends 106, other text
							// sends 1006 and null sends 105.
							if ("ok".equals(b1.trim())) {
								mhandler.sendEmptyMessage(106);
							} else {
								mhandler.sendEmptyMessage(1006);
							}
						} else {
							mhandler.sendEmptyMessage(105);
						}
					}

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
					if (method == HomniMethod.GET_LightInfo) {
						if (obj != null) {
							String res = (String) obj;
							// Only "01" changes isLigth, and this callback only ever sets it to
							// true.
							if ("01".equals(res))
								isLigth = true;
							mhandler.sendEmptyMessage(14);
						}
					}
					if (method == HomniMethod.GET_SleepData) {
						ShareUtil.put(MyApplication.getContext(),
								MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_SYN_TIME,
								System.currentTimeMillis());

						// "over" marks the end of the Homni transfer. Any other non-empty string
						// is a data chunk, and a null or empty one is treated as failure.
						if (obj != null && !"".equals(obj)) {
							mhandler.sendEmptyMessage(110);
							if ("over".equals(obj)) {
								// Homni is marked done only if it is still connected and its sync
								// was running. Reston and Dot are then started if bound and not
								// yet synced. Both may be triggered in the same pass.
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
								// A chunk must be longer than the 75-character header to be
								// parsed. Within the header, split on commas, field 0 is the
								// record date, field 2 the environment date (both yyyyMMdd) and
								// the first eight characters of field 4 the time. Everything after
								// character 75 is one reading per line.
								if (obj.toString().length() > 75) {
									String firstdata = obj.toString().substring(0, 75);
									String[] f = firstdata.split(",");
									String currentDate = f[0];
									String hdate = f[2];
									String htime = f[4].substring(0, 8);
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
									int flaseNumber = 0;
									boolean normal = true;
									for (int i = 0; i < data.length; i++) {
										String[] a = data[i].split(",");

										// Each data line is expected to look like
										// "index,temperature,humidity,noise,light". A line with
										// five fields for which isEnableData returns false is
										// taken as a reading. Any other line only stores its
										// leading index in flaseNumber, so the next accepted line
										// can pad the gap.
										if (!isEnableData(data[i]) && a.length == 5) {
											if (flaseNumber != 0) {
												int succcesNumber = Integer.valueOf(a[0]);
												// Gap fill: the last good values are repeated once
												// per missing index. Example: a rejected line at
												// index 10 followed by an accepted line at index 13
												// appends three copies of the previous readings
												// before index 13's own values. Padding clears
												// normal, and the stored Amendment then becomes 0
												// instead of 1. A rejected line whose index is 0
												// leaves flaseNumber at 0, so no padding follows it.
												for (int j = 0; j < (succcesNumber - flaseNumber); j++) {
													temp = temp + "," + lastt;
													humi = humi + "," + lasth;
													noise = noise + "," + lastn;
													light = light + "," + lastl;
													normal = false;
												}
											}
											flaseNumber = 0;

											// 判断为空错误
											if (a[1] != null && !"".equals(a[1])) {
												temp = temp + "," + a[1];
												lastt = a[1];
											} else {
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
											flaseNumber = Integer.valueOf(data[i].split(",")[0]);
										}
									}

									if (MyApplication.getUser_2() != null) {
										SleepData SleepData = dao
												.queryDataByDate(currentDate.substring(0, 4) + "-"
														+ currentDate.substring(4, 6) + "-" + currentDate.substring(6));

										// The row is written only when the joined temperature
										// series differs from the stored one, so re-syncing an
										// identical chunk writes nothing.
										if (temp != null && temp.length() > 1
												&& !temp.substring(1).equals(SleepData.getTemperature())) {

											ContentValues values = new ContentValues();
											values.put("email", MyApplication.getUser_2().getEmail());
											values.put("date", currentDate.substring(0, 4) + "-"
													+ currentDate.substring(4, 6) + "-" + currentDate.substring(6));

											String sd = hdate.substring(0, 4) + "-" + hdate.substring(4, 6) + "-"
													+ hdate.substring(6) + " " + htime;
											// If a device already owns this date, its sleep
											// metrics are copied over unchanged and only the
											// environment columns are replaced. Otherwise a Homni
											// row is created with zeroed sleep metrics and a start
											// time built from the header's environment date and
											// time.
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
												// The TimeUtil.timeToUnix result is divided by 1000
												// before storing.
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
											values.put("EnvironmentTime", hdate.substring(0, 4) + "-"
													+ hdate.substring(4, 6) + "-" + hdate.substring(6) + " " + htime);
											values.put("Temperature", temp.substring(1));
											values.put("Sound", noise.substring(1));
											values.put("Brightness", light.substring(1));
											values.put("Humidity", humi.substring(1));
											values.put("status", 0);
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
							// On failure the failure text is shown only while Reston or Dot are
							// not yet done. Otherwise the upload proceeds with what is already
							// stored.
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

	public com.renledex.buttonsdk.interfs.ResultCallback buttonCallBack = new com.renledex.buttonsdk.interfs.ResultCallback() {

		@Override
		public void onResult(final com.renledex.buttonsdk.interfs.Method method, final Object obj) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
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
								dotSummary = summarys.get(i);
								buttonHelper.queryHistoryDetail(dotSummary, buttonCallBack);
							} else {
								// With no Dot summaries, message 34 is sent and the thirty-day and
								// eight-week data are loaded. Message 25 follows for every
								// outcome, including a null result.
								mhandler.sendEmptyMessage(34);
								getThirtyData(30);
								getEightWeeksData();
							}
						} else {
							mhandler.sendEmptyMessage(35);
						}
						mhandler.sendEmptyMessage(25);
					}

					if (method == com.renledex.buttonsdk.interfs.Method.QUERY_HISTORY_DETAIL) {

						if (obj != null) {
							loading = false;
							com.renledex.buttonsdk.domain.Detail detail = (com.renledex.buttonsdk.domain.Detail) obj;

							SleepDotAlgorithmOut sleeceData = MilkyAlgorithmUtil
									.analysis(dotSummary.startTime, detail);

							// A detail is stored only when flaginvalid is nonzero, recordCount is
							// below 270 and exceptioncode is 0. If a record fails this test, i is
							// not advanced and no further Dot detail is requested, so the chain
							// stops at that record.
							if (sleeceData.getFlaginvalid() != 0 && dotSummary.recordCount < 270
									&& sleeceData.getExceptioncode() == 0) {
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
									// The Dot row is rewritten only when the stored score differs
									// from the new one. A record with an unchanged score is
									// skipped, but the chain still advances.
									if (!(sleepData.getScore() == sleeceData.getSleepscore())) {

										ContentValues values = new ContentValues();
										values.put("email", MyApplication.getUser_2().getEmail()); // 账号

										values.put("date", sleeceData.getDataDate());

										values.put("deviceName", "Dot");
										// Stored start time is the summary start plus the offset
										// returned by the analysis.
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

										values.put("bodyMovement", sleepState);

										values.put("heartRate", 0);
										values.put("respiratoryRate", 0);
										values.put("SleepStatus", sleeceState.substring(1, sleeceState.length()));
										values.put("SleepStatusValue", sleeceState.substring(1, sleeceState.length()));

										values.put("EnvironmentTime", sleepData.getEnvironmentTime());
										values.put("Temperature", sleepData.getTemperature());
										values.put("Sound", sleepData.getSound());
										values.put("Brightness", sleepData.getBrightness());
										values.put("Humidity", sleepData.getHumidity());
										values.put("status", 0);
										values.put("Amendment", sleepData.getAmendment());
										dao.insertSleepData(values);
									}
									i++;
									if (i < summarys.size()) {
										dotSummary = summarys.get(i);
										buttonHelper.queryHistoryDetail(dotSummary, buttonCallBack);
									} else {
										upLoadingSleepFailData(MyApplication.Dot);
									}
								}

							}

						} else {
							mhandler.sendEmptyMessage(35);
						}

					}

					if (method == com.renledex.buttonsdk.interfs.Method.CONNECT_DEVICE) {
						// A failed connection clears dotConnectState and sends message 33.
						boolean isConnected = (Boolean) obj;
						if (isConnected) {
							mhandler.sendEmptyMessage(31);
						} else {
							dotConnectState = false;
							mhandler.sendEmptyMessage(33);
						}
					}

					else if (method == com.renledex.buttonsdk.interfs.Method.LOGIN) {
						// dotConnectState becomes true only after a successful login. The progress
						// view is hidden on either result.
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
						boolean isCompleted = (Boolean) obj;
						if (isCompleted) {
							// On success message 101 follows after 600 ms, the Dot counterpart of
							// Reston's message 100.
							mhandler.sendEmptyMessageDelayed(101, 600);
							connectState(R.drawable.succeed, R.string.dot_pairing_step3_sync_succeed);
						} else {
							connectState(R.drawable.app_failed, R.string.dot_pairing_step3_sync_failed);
						}
					} else if (method == com.renledex.buttonsdk.interfs.Method.GET_DEVICE_POWER) {
						Message msg = new Message();
						// As with Reston, handler 97 receives either the String "0" or the
						// reported Integer.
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
						List<com.renledex.buttonsdk.bluetooth.SleepData> list = (List<com.renledex.buttonsdk.bluetooth.SleepData>) obj;
						mhandler.sendEmptyMessage(308);
						ShareUtil.put(MyApplication.getContext(),
								MyApplication.getUser_2().getEmail() + DashboardFragment.Sleep_SYN_TIME,
								System.currentTimeMillis());
						if ((list != null) && (list.size() > 0)) {
							// Message 38 always carries a status text in obj, and this one is
							// posted before the records are stored.
							Message msg1 = new Message();
							msg1.obj = getString(R.string.Sync_data_dot_empty);
							msg1.what = 38;
							mhandler.sendMessage(msg1);
							int summ;
							for (summ = 0; summ < list.size(); summ++) {
								// Unlike the detail path, which needs a nonzero flaginvalid, this
								// path stores only records whose exceptioncode and flaginvalid are
								// both 0.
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
										// Same write rule as Reston: write when the date is held
										// by another device, or when the stored Dot row has a
										// different startTime.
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

											// The sign of markitem01 selects the column. For
											// example, 12 stores Long = 12, and -15 stores Short =
											// 15. A value of 0 writes 0 to both columns, and only
											// one is set otherwise.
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

							// The shared state moves to synced only if Dot is still connected and
							// a sync was running. If Homni is bound and not yet done, the Homni
							// sync is then started or scanned for.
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

	private BleStateChangedListener dotStateChangedListener = new BleStateChangedListener() {

		@Override
		public void onStateChanged(int status) {
			// 2: connected
			if (status == 2) {
				dotConnectState = true;
				mhandler.sendEmptyMessage(34);

			}
			// 0: idle
			if (status == 0) {
				dotConnectState = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The toast is posted through runOnUiThread because this listener is not
						// itself wrapped in runOnUiThread.
						Toast.makeText(MenuActivity.this, R.string.dot_settings_not_connected, Toast.LENGTH_SHORT)
								.show();

					}
				});
				if (BindDot == true)
					mhandler.sendEmptyMessage(33);
			}

		}
	};

	private com.renledex.restonsdk.interfs.BleStateChangedListener restonStateChangedListener = new com.renledex.restonsdk.interfs.BleStateChangedListener() {

		@Override
		public void onStateChanged(int status) {
			// 2: connected
			if (status == 2) {
				restonConnectState = true;
				mhandler.sendEmptyMessage(34);
			}
			// 0: idle
			if (status == 0) {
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

	private HomniStateChangeListener homniStateChangeListener = new HomniStateChangeListener() {

		@Override
		public void onStateChanged(int status) {
			// 2: connected
			if (status == 2) {
				homniConnectState = true;
				mhandler.sendEmptyMessage(34);

			}
			// 0: idle
			if (status == 0) {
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
					// A device is accepted only if its name contains "HOMNI" and does not end with
					// "OTA", and its address equals homniString.
					if ((bleDevice != null) && (bleDevice.getName() != null) && (bleDevice.getName().contains("HOMNI"))
							&& homniString.equals(bleDevice.getAddress())
							&& !(bleDevice.getName().endsWith("OTA"))) {

						// The protocol type byte depends on which known name matched. A name
						// matching neither leaves the type unchanged.
						if (MyApplication.HomniName.equals(bleDevice.getName())) {
							homniHelper.setType((byte) 0x55);
						}
						if (MyApplication.HomniV2Name.equals(bleDevice.getName())) {
							homniHelper.setType((byte) 0x56);
						}

						// A new device name replaces the stored one and resets the Omni upgrade
						// status to false.
						if (!bleDevice.getName()
								.equals((String) ShareUtil.get(MyApplication.getContext(), MyApplication.HOMNI_NAME, ""))) {
							ShareUtil.put(MyApplication.getContext(), MyApplication.HOMNI_NAME, bleDevice.getName());
							ShareUtil.put(MyApplication.getContext(), MyApplication.Omni + "upgradestatus", false);
						}

						foundHomni = true;
						// 扫描到匹的设备,就自动连接
						homniHelper.connDevice(bleDevice, homniResultCallback);
						// Scanning stops right after connDevice is called on the first match, so
						// only one device is connected.
						homniHelper.stopScan();
					}
				}
			});
		}

		@Override
		public void onBleScanFinish() {

			// A missing device is reported as disconnected only when Homni is bound and no upgrade
			// is running.
			if ((foundHomni == false) && (upGradeing == false)) {
				if (BindHomni == true)
					mhandler.sendEmptyMessage(13);
			}
			HomniScaning = false;
			if (homniHelper != null)
				homniHelper.stopScan();

		}
	};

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
					// The Reston device is matched by deviceId against restonString.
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

			// A finished scan with no match is reported through message 23 only when Reston is
			// bound.
			if (hasRstonDevice != true) {
				if (BindReston == true)
					mhandler.sendEmptyMessage(23);
			}
			RestonScaning = false;
			if (restOnHelper != null)
				restOnHelper.stopScan();

		}
	};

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
					// The Dot device is matched by deviceName against dotString.
					if (dotString.equals(bleDevice.deviceName)) {
						dotDevice = bleDevice;
						hasDevice = true;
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

			// A finished scan with no match is reported through message 33 only when Dot is bound.
			if (hasDevice != true) {
				if (BindDot == true)
					mhandler.sendEmptyMessage(33);
			}
			DotScaning = false;
			if (buttonHelper != null)
				buttonHelper.stopScan();

		}
	};

	private Runnable disRunable = new Runnable() {

		@Override
		public void run() {
			// Turning the adapter off ends every link, so all three connection flags are cleared.
			// A disconnect message is then sent for each bound device.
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

}
