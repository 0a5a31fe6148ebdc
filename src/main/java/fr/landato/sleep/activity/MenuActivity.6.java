package fr.landato.sleep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.renledex.buttonsdk.bluetooth.ButtonHelper;
import com.renledex.buttonsdk.interfs.BleStateChangedListener;
import com.renledex.restonsdk.bluetooth.RestOnHelper;
import com.renledex.restonsdk.interfs.BleScanListener;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.bluetooth.HomniBleScanListener;
import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.bluetooth.HomniStateChangeListener;
import fr.landato.sleep.entity.LoadingData;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.fragment.BaseFragment;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.fragment.DeviceSettingFragment;
import fr.landato.sleep.fragment.HomniFallSleepFragment;
import fr.landato.sleep.fragment.HomniWakeFragment;
import fr.landato.sleep.sqlite.SleepDataDAO;
import fr.landato.sleep.utils.BaseHandler;
import fr.landato.sleep.utils.ShareUtil;
import fr.landato.sleep.utils.TimeUtil;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MenuActivity extends BaseActivity implements BackHandledInterface {
	public ButtonHelper buttonHelper;
	public RestOnHelper restOnHelper;
	public HomniHelper homniHelper;
	private DashboardFragment dashboardFragment;
	private DeviceSettingFragment deviceSettingFragment;
	/** fragment 管理器 */
	private FragmentManager fragmentManager;
	private BaseHandler mhandler;
	/** dot ble state changed listener **/
	private BleStateChangedListener dotStateChangedListener;
	/** reson ble state changed listener **/
	private com.renledex.restonsdk.interfs.BleStateChangedListener restonStateChangedListener;
	private HomniStateChangeListener homniStateChangeListener;
	/** DotScan **/
	private com.renledex.buttonsdk.interfs.BleScanListener scanListener;
	/** restonScan **/
	private BleScanListener bleScanListener;
	/** homniScan **/
	private HomniBleScanListener homniBleScanListener;
	List<LoadingData> datas;
	/** 数据的提交 */
	private SleepDataDAO dao;
	private String token;// 成员用户Token
	/** 返回的标识点 */
	private BaseFragment mBackHandedFragment;
	/** is Scaning **/
	private boolean DotScaning = false;
	private boolean RestonScaning = false;
	private boolean HomniScaning = false;
	public boolean upGradeing = false;
	private String homniString, dotString, restonString;
	/** app 是否在后台 的标识 */
	private boolean isStop;
	/** 蓝牙显示 */
	private boolean blueDialogShow;
	private Dialog connectDialog;
	ImageView imageView;
	TextView textView;
	Call call;
	private HomniWakeFragment homniWakeFragment;
	private Runnable disRunable;
	int i = 0;

	/**
	 * Uploads the records stored as failed for deviceName, or fetches the last 30 days when none
	 * are left to upload.
	 */
	public void upLoadingSleepFailData(String deviceName) {

		datas = new ArrayList<LoadingData>();
		List<SleepData> lists = dao.queryStatusFail(deviceName);
		boolean b = true;
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				b = false;
				if (datas != null) {
					for (int j = 0; j < datas.size(); j++) {
						// 如果按照evtime去判断，相同取更新的日期，否则不相同都走該添加流程
						if ((lists.get(i).getEnvironmentTime())
								.equals(datas.get(j).getEnvironmentTime())) {
							// 判断是否为空
							if (!"".equals(lists.get(i).getEnvironmentTime())) {
								// 更新覆盖
								if (lists.get(i).getStartTime() > TimeUtil
										.timeToUnix(datas.get(j).getStartTime())) {
									datas.remove(j);
								} else {
									// A newer or equal entry is already queued, so this record is
									// skipped.
									b = true;
								}
							}
						}
					}
				}
				// Records with an empty environment time are never merged and are always queued.
				if (!b) {// 表示添加
					addSleepData(lists, i);
				}
			}
		} else {
			addSleepData(lists, i);
		}
		// Nothing is queued, so the last 30 days are fetched instead.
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
		ldata.setStartTime(TimeUtil.getTime(lists.get(i).getStartTime()));
		// An amendment value of 0 maps to true and any other value maps to false.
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
		// Only the first press is handled, so auto-repeats from a held back key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (dashboardFragment != null && dashboardFragment.isVisible()) {
				// From the dashboard, back opens the home screen instead of finishing this
				// activity.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			} else {
				// With one back-stack entry or none, back is consumed and nothing happens.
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
					// && binds tighter than ||, so the null check covers only the first
					// instanceof. instanceof is false for null anyway. These two fragments handle
					// back themselves instead of popping the stack.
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
	 * Builds the dialog only while none exists, and text is a string resource id. With flag false,
	 * the dialog is built but not shown, and it keeps the layout's image and text until
	 * connectState.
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
	 * Does nothing unless showConnectDialog has built the dialog. It shows the final state, then
	 * dismisses it after 500 ms.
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
						// Clearing the field lets the next showConnectDialog build a fresh dialog.
						connectDialog = null;
					}
				}
			},500);
		}
	}

	@Override
	protected void onDestroy() {
		ShareUtil.remove(MyApplication.getContext(), "MemberUsers");
		homniHelper.shutdown();
		buttonHelper.removeBleStateChangedListener(dotStateChangedListener);
		// Nulling the helper makes ScanDevice skip dot scanning from here on.
		buttonHelper = null;
		restOnHelper.removeBleStateChangedListener(restonStateChangedListener);
		homniHelper.removeBleStateChangedListener(homniStateChangeListener);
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
		// Device ids are 3 for dot, 2 for RestOn and 1 for Homni. The saved device id is read
		// first, defaulting to "".
		if (deivceId == 3) {
			dotString = (String) ShareUtil.get(MyApplication.getContext(),
					"dotDeviceId", "");
			// A scan starts only when one is not already running. The dot path also needs the
			// helper and listener to exist.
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
		// Set on every result, whatever the request or result code.
		blueDialogShow = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the stored token, opens the login screen and finishes this activity. The lock is
	 * taken on the runnable itself.
	 */
	class SyncThread implements Runnable {
		@Override
		public void run() {

			synchronized (this) {
				ShareUtil.remove(MyApplication.getContext(),MyApplication.token);
				startActivity(new Intent(MenuActivity.this,LoginActivity.class));
				finish();
			}

		}
	}

	@Override
	protected void onStop() {
		// Unless an upgrade is running, disRunable runs after 1000*60*5 = 300000 ms, which is 5
		// minutes in the background.
		if(!upGradeing){
			mhandler.postDelayed(disRunable,1000*60*5);
		}
		// The flag only ever changes from false to true here.
		if (!isStop) {
			isStop = !isStop;
		}
		// Scans stop on every stop, so none keeps running while the activity is hidden.
		buttonHelper.stopScan();
		restOnHelper.stopScan();
		homniHelper.stopScan();
		super.onStop();
	}

}
