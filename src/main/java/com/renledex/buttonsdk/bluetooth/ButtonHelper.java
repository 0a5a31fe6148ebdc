/*
 * Drives one BLE link to a button device from a process-wide singleton. Scanning reports matching
 * advertisers, and connDevice opens a GATT link that counts as connected only once the write and
 * notify characteristics are found. Each command goes through sendPacket, which frames a request,
 * writes it in pieces on the write characteristic, and blocks on a shared queue until a reply with
 * the same head sequence arrives. Replies arrive through the notification callback and are fed
 * byte by byte into receiveByte, which assembles and checks frames and queues every one that is
 * not a POST. Most commands run on a new thread and report through ResultCallback with a Method
 * tag, while syncTime and upgradeFirmware block their caller. Every command needs STATE_CONNECTED
 * first.
 */
package com.renledex.buttonsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.renledex.buttonsdk.bluetooth.DataPacket.BasePacket;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistoryDetail;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistoryDetailRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistoryDetailResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistorySummary;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistorySummaryRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistorySummaryResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.MsgResultCodeResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketBody;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketHead;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketMsgType;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketType;
import com.renledex.buttonsdk.bluetooth.DataPacket.PowerResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.SetSleepCfgRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.SetUserCfgRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.SleepCfg;
import com.renledex.buttonsdk.bluetooth.DataPacket.SleepCfgResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.SyncTimeRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.UpgradeDetail;
import com.renledex.buttonsdk.bluetooth.DataPacket.UpgradeStatus;
import com.renledex.buttonsdk.bluetooth.DataPacket.UpgradeSummary;
import com.renledex.buttonsdk.bluetooth.DataPacket.UserCfgResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.VerInfoResp;
import com.renledex.buttonsdk.bluetooth.DataPacket.WeekBase;
import com.renledex.buttonsdk.domain.BleDevice;
import com.renledex.buttonsdk.domain.Detail;
import com.renledex.buttonsdk.domain.Summary;
import com.renledex.buttonsdk.interfs.BleScanListener;
import com.renledex.buttonsdk.interfs.BleStateChangedListener;
import com.renledex.buttonsdk.interfs.Method;
import com.renledex.buttonsdk.interfs.ResultCallback;
import com.renledex.buttonsdk.interfs.UpgradeCallback;
import com.renledex.buttonsdk.util.SleepUtil;
import com.renledex.milky.jni.MilkyAlgorithmUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Talks to a Dot (button) device over BLE: frames are DataPacket frames, written in 20-byte pieces
 * on ffe9 and received as notifications on ffe4; a frame ends with its CRC32 and the 4-byte trailer.
 */
public class ButtonHelper {
	/**
	 * onServicesDiscovered looks up each characteristic under its own service, and a link that
	 * lacks either service or characteristic never reaches STATE_CONNECTED. The 2902 UUID is the
	 * standard client characteristic configuration descriptor, which setCharacteristicNotification
	 * writes.
	 */
	private static final UUID BLE_WRITE_SERVER_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
	private static final UUID BLE_WRITE_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
	private static final UUID BLE_NOTIFY_SERVER_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID BLE_NOTIFY_UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** 连接状态：断开 */
	public static final int STATE_DISCONNECTED = 0;
	/** 连接状态：连接中 */
	public static final int STATE_CONNECTING = 1;
	/** 连接状态：连接完成 */
	public static final int STATE_CONNECTED = 2;

	/** 扫描时间 */
	private static final int SCAN_PERIOD = 6000;
	/** 连接超时 ms */
	private static final int CONNECT_TIMEOUT = 12 * 1000;
	/** 每次查询的详细数据条数 */
	private static final int DETAIL_PAGE = 100;

	/**
	 * Created once by getInstance and kept for the life of the process.
	 */
	private static ButtonHelper instance;
	private static final byte[] mLock = new byte[0];
	/**
	 * Guards mBluetoothGatt between its assignment in connDevice and the comparison in isLink.
	 * GATT callbacks that arrive while connectGatt is still running wait here and then see the new
	 * link.
	 */
	private final Object gattLock = new Object();
	/**
	 * Carries replies from receiveByte, on the notification thread, to sendPacket on a worker
	 * thread. It is static and bounded to 100, and onServicesDiscovered clears it so a reply left
	 * from an earlier link is never taken for a new one.
	 */
	private static final BlockingQueue<DataPacket> receivePacketQueue = new LinkedBlockingQueue<DataPacket>(100);

	private Context mContext;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * The current link, or null when there is none; volatile so worker threads in writePacket see
	 * a disconnect at once and stop writing.
	 */
	private volatile BluetoothGatt mBluetoothGatt;
	/**
	 * Set in onServicesDiscovered before the state becomes STATE_CONNECTED; writePacket reuses
	 * gcWrite and sets its value for every piece.
	 */
	private BluetoothGattCharacteristic gcWrite;
	private BluetoothGattCharacteristic gcNotify;
	/** Bound to the looper of the thread that creates the singleton (the main thread in the app). */
	private final Handler handler = new Handler();

	private BleScanListener bleScanListener;
	/**
	 * Set by the scan thread and cleared by stopScan, so each started scan reports onBleScanFinish
	 * once and repeated stops do nothing.
	 */
	private volatile boolean mScanning;
	/**
	 * Read by checkConnect on worker threads. It moves to CONNECTING in connDevice, to CONNECTED
	 * in onServicesDiscovered, and back to DISCONNECTED on disconnect or a remote drop.
	 */
	private volatile int mConnectState = STATE_DISCONNECTED;
	/**
	 * Callback of the pending connect, answered either by onServicesDiscovered or by
	 * connectTimeoutTask.
	 */
	private ResultCallback connectCB;
	private ArrayList<BleStateChangedListener> bleStateListeners = new ArrayList<BleStateChangedListener>();

	/** Bytes of the frame being received. */
	private byte[] rxBuf = new byte[1024];
	/**
	 * Number of valid bytes in rxBuf. It is reset on a new link, after each frame that passes the
	 * check, and when the buffer fills.
	 */
	private int rxLen = 0;

	/**
	 * Keeps the application context so the singleton holds no Activity. getAdapter returns null on
	 * hardware without Bluetooth, and isBluetoothOpen then reports Bluetooth as closed.
	 */
	private ButtonHelper(Context context) {
		mContext = context.getApplicationContext();
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static ButtonHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new ButtonHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 蓝牙是否打开
	 */
	public boolean isBluetoothOpen() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * Null and an already registered listener are ignored, so a listener is never called twice for
	 * one change.
	 */
	public void addBleStateChangedListener(BleStateChangedListener l) {
		if (l != null && !bleStateListeners.contains(l)) {
			bleStateListeners.add(l);
		}
	}

	public void removeBleStateChangedListener(BleStateChangedListener l) {
		bleStateListeners.remove(l);
	}

	/**
	 * Iterates over a copy, so a listener may remove itself inside onStateChanged. Listeners run
	 * on the thread that changed the state: the caller of connDevice or disconnect, the GATT
	 * callback thread, or the handler thread for a timeout.
	 */
	private void onBleStateChanged(int state) {
		for (BleStateChangedListener l : new ArrayList<BleStateChangedListener>(bleStateListeners)) {
			l.onStateChanged(state);
		}
	}

	private boolean checkConnect() {
		return mConnectState == STATE_CONNECTED;
	}

	private void callbackResult(Method method, Object result, ResultCallback callback) {
		if (callback != null) {
			callback.onResult(method, result);
		}
	}

	/**
	 * Ends the scan after SCAN_PERIOD. It runs on the handler thread and calls stopScan, which
	 * does nothing if the scan was already stopped by hand.
	 */
	private final Runnable stopScanTask = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	// 扫描的回调: the device name is carried in the manufacturer data (AD type 0xFF)
	private final LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices whose advertised name is missing or fails SleepUtil.checkButton are skipped,
			// and nothing is reported while no listener is set.
			String bleName = SleepUtil.getBleDeviceName(0xFF, scanRecord);
			if (bleName != null && SleepUtil.checkButton(bleName) && bleScanListener != null) {
				BleDevice bleDevice = new BleDevice();
				// deviceId and deviceName both hold the advertised name; the system device name
				// goes to modelName and can be null.
				bleDevice.deviceId = bleName;
				bleDevice.deviceName = bleName;
				bleDevice.modelName = device.getName();
				bleDevice.address = device.getAddress();
				bleScanListener.onBleScan(bleDevice);
			}
		}
	};

	/**
	 * 开始扫描: the scan stops itself after SCAN_PERIOD ms; with Bluetooth off only
	 * onBleScanFinish is reported.
	 */
	public void scanBleDevice(BleScanListener listener) {
		this.bleScanListener = listener;
		// Runs on a new thread so the caller returns at once. The listener is replaced even when a
		// scan is already running, so a second call only redirects that scan's results.
		new Thread() {
			@Override
			public void run() {
				if (isBluetoothOpen()) {
					if (!mScanning) {
						mScanning = true;
						if (bleScanListener != null) {
							bleScanListener.onBleScanStart();
						}
						// The stop is scheduled before the scan starts, so the scan always ends
						// after SCAN_PERIOD even if no device answers.
						handler.postDelayed(stopScanTask, SCAN_PERIOD);
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					}
				} else if (bleScanListener != null) {
					bleScanListener.onBleScanFinish();
				}
			}
		}.start();
	}

	/**
	 * 停止扫描
	 */
	public void stopScan() {
		new Thread() {
			@Override
			public void run() {
				if (mScanning) {
					mScanning = false;
					handler.removeCallbacks(stopScanTask);
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					if (bleScanListener != null) {
						bleScanListener.onBleScanFinish();
					}
				}
			}
		}.start();
	}

	/**
	 * Fires on the handler thread after CONNECT_TIMEOUT unless onServicesDiscovered removed it
	 * first. When the link has already dropped, disconnect returns at once and the false result is
	 * still delivered.
	 */
	private final Runnable connectTimeoutTask = new Runnable() {
		@Override
		public void run() {
			disconnect();
			callbackResult(Method.CONNECT_DEVICE, false, connectCB);
		}
	};

	/**
	 * 连接设备: CONNECT_DEVICE with true once the services are found, false on failure or after
	 * CONNECT_TIMEOUT.
	 */
	public void connDevice(BleDevice bleDevice, ResultCallback callback) {
		// Results in these branches come back on the caller's thread. A call made while
		// STATE_CONNECTING does nothing and gets no callback, because only connectCB of the
		// pending connect is answered.
		if (bleDevice == null || !isBluetoothOpen()) {
			callbackResult(Method.CONNECT_DEVICE, false, callback);
		} else if (mConnectState == STATE_CONNECTED) {
			callbackResult(Method.CONNECT_DEVICE, true, callback);
		} else if (mConnectState == STATE_DISCONNECTED) {
			connectCB = callback;
			mConnectState = STATE_CONNECTING;
			onBleStateChanged(mConnectState);
			// Removing first keeps a single pending timeout even if an earlier one was left
			// posted.
			handler.removeCallbacks(connectTimeoutTask);
			handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
			// getRemoteDevice throws IllegalArgumentException for a string that is not a valid
			// Bluetooth address.
			BluetoothDevice gdev = mBluetoothAdapter.getRemoteDevice(bleDevice.address);
			// The link's first callback may come before connectGatt returns: it waits for the lock.
			synchronized (gattLock) {
				mBluetoothGatt = gdev.connectGatt(mContext, false, mGattCallback);
			}
		}
	}

	/** True when gatt is the current link. */
	private boolean isLink(BluetoothGatt gatt) {
		synchronized (gattLock) {
			return gatt == mBluetoothGatt;
		}
	}

	/** 断开连接 */
	public void disconnect() {
		// Read once, so a remote drop that clears the field on another thread cannot make gatt
		// null between the check and the calls below.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return;
		}
		// Cleared first, so the link's own callbacks for this gatt are ignored.
		mBluetoothGatt = null;
		mConnectState = STATE_DISCONNECTED;
		onBleStateChanged(mConnectState);
		gatt.disconnect();
		gatt.close();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Callbacks from a gatt that is no longer current, after disconnect or a newer
			// connect, are ignored.
			if (!isLink(gatt)) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The link counts as connected only after its services are found, so the state
				// stays STATE_CONNECTING here.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A drop while connecting does not answer connectCB; connectTimeoutTask reports
				// false later.
				mBluetoothGatt = null;
				gatt.close();
				mConnectState = STATE_DISCONNECTED;
				onBleStateChanged(mConnectState);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery leaves the state at STATE_CONNECTING until connectTimeoutTask
			// ends it.
			if (!isLink(gatt) || status != BluetoothGatt.GATT_SUCCESS) {
				return;
			}
			BluetoothGattService gattServiceWrite = gatt.getService(BLE_WRITE_SERVER_UUID);
			BluetoothGattService gattServiceNotify = gatt.getService(BLE_NOTIFY_SERVER_UUID);
			if (gattServiceWrite != null && gattServiceNotify != null) {
				gcWrite = gattServiceWrite.getCharacteristic(BLE_WRITE_UUID);
				gcNotify = gattServiceNotify.getCharacteristic(BLE_NOTIFY_UUID);
				if (gcWrite != null && gcNotify != null) {
					// Notifications are requested before the link is reported connected, since the
					// replies to every command come only through gcNotify.
					setCharacteristicNotification(gatt, gcNotify, true);
					// Bytes or replies left from an earlier link are dropped so they cannot be
					// matched to new requests.
					rxLen = 0;
					receivePacketQueue.clear();
					handler.removeCallbacks(connectTimeoutTask);
					mConnectState = STATE_CONNECTED;
					onBleStateChanged(mConnectState);
					callbackResult(Method.CONNECT_DEVICE, true, connectCB);
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (!isLink(gatt) || !BLE_NOTIFY_UUID.equals(characteristic.getUuid())) {
				return;
			}
			// receiveByte keeps the partial frame between calls, so one frame may arrive over
			// several notifications.
			byte[] data = characteristic.getValue();
			if (data != null) {
				for (byte d : data) {
					receiveByte(d);
				}
			}
		}
	};

	/**
	 * Collects bytes until they end with the trailer and pass the CRC check. A trailer that shows up
	 * inside a frame fails the check, and collecting goes on.
	 */
	private void receiveByte(byte d) {
		// When 1024 bytes collect without a valid frame, collecting restarts from an empty buffer
		// and those bytes are lost.
		if (rxLen == rxBuf.length) {
			rxLen = 0;
		}
		rxBuf[rxLen++] = d;
		// Only runs of at least PacketHead.SIZE + 9 bytes that end in the four trailer bytes are
		// checked; anything shorter is left to keep collecting.
		if (rxLen >= PacketHead.SIZE + 1 + 8 && rxBuf[rxLen - 4] == 0x24 && rxBuf[rxLen - 3] == 0x5F
				&& rxBuf[rxLen - 2] == 0x40 && rxBuf[rxLen - 1] == 0x2D) {
			// Copies the bytes so the frame stays intact while rxBuf is reused.
			ByteBuffer frame = ByteBuffer.wrap(Arrays.copyOf(rxBuf, rxLen));
			DataPacket packet = new DataPacket();
			if (packet.check(frame)) {
				// A frame that passes the check clears the buffer even when it is then dropped
				// below.
				rxLen = 0;
				// Replies only; the device's own reports (POST) are not used by the app.
				if (packet.parseBuffer(frame) != null && packet.head.type != PacketType.FA_POST) {
					// offer drops the reply instead of blocking when 100 replies are already
					// waiting.
					receivePacketQueue.offer(packet);
				}
			}
		}
	}

	/** 登录: sets the user the device records for (0x20). */
	public void loginDevice(final int userId, final ResultCallback callback) {
		// Only a positive userId is sent; other values fail at once without disconnecting.
		if (userId <= 0 || !checkConnect()) {
			callbackResult(Method.LOGIN, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean loginRes = false;
					// Up to 3 tries, 20 ms apart. Each sendPacket can wait 10 s, so a silent
					// device takes about 30 s before the link is dropped.
					for (int i = 0; i < 3; i++) {
						UserCfgResp resp = (UserCfgResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_USER_CFG, new SetUserCfgRequ(userId));
						if (resp != null && resp.btRspCode == 0) {
							loginRes = true;
							break;
						}
						SystemClock.sleep(20);
					}
					// 登录失败则断开连接
					if (!loginRes) {
						disconnect();
					}
					callbackResult(Method.LOGIN, loginRes, callback);
				}
			}.start();
		}
	}

	/**
	 * 同步时间 (0x10): sends the phone's time and time zone in seconds and waits for the answer, so
	 * it blocks the calling thread.
	 */
	public boolean syncTime() {
		boolean res = false;
		if (checkConnect()) {
			// Seconds since the epoch. The zone also goes out in seconds, so a zone of 8 hours
			// becomes 28800.
			int timeStamp = (int) (System.currentTimeMillis() / 1000);
			int zone = (int) (SleepUtil.getTimeZone() * 60 * 60);
			MsgResultCodeResp resp = (MsgResultCodeResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_TIME_SYNC,
					new SyncTimeRequ(timeStamp, zone, (byte) 0, 0));
			res = (resp != null && resp.retCode == 0);
		}
		return res;
	}

	/** 0x12 获取设备版本: the device gives the version times 100, reported as "1.02". */
	public void getDeviceVersion(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.GET_DEVICE_VERSION, null, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					String version = null;
					VerInfoResp resp = (VerInfoResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_DEVICE_VER, new BasePacket());
					if (resp != null && resp.btRspCode == 0) {
						// An unsigned 16-bit code split into whole units and hundredths: 102 gives
						// 1.02, 1005 gives 10.05 and 7 gives 0.07.
						int code = resp.usVerCode & 0xffff;
						version = (code / 100) + "." + String.format("%02d", code % 100);
					}
					callbackResult(Method.GET_DEVICE_VERSION, version, callback);
				}
			}.start();
		}
	}

	/** 0x40 读取设备电量: the battery in percent, -1 on failure. */
	public void getDevicePower(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.GET_DEVICE_POWER, -1, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					int power = -1;
					PowerResp resp = (PowerResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_BATTARY_QUERY, new BasePacket());
					if (resp != null && resp.retCode == 0) {
						// Read as unsigned, so the reported value ranges from 0 to 255.
						power = resp.status & 0xff;
					}
					callbackResult(Method.GET_DEVICE_POWER, power, callback);
				}
			}.start();
		}
	}

	/**
	 * 0x21 设置自动开始: monitoring starts at startHour:startMin and lasts until endHour:endMin
	 * (the next day when the end is earlier); repeats[0..6] are Monday to Sunday.
	 */
	public void setAutoStart(final byte startHour, final byte startMin, final byte endHour, final byte endMin,
			final boolean[] repeats, final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.SET_AUTO_START, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					// repeats needs at least 7 entries. A shorter or null array throws on this
					// worker thread, and no result is reported.
					WeekBase week = new WeekBase();
					week.bMON = repeats[0];
					week.bTUE = repeats[1];
					week.bWED = repeats[2];
					week.bTHU = repeats[3];
					week.bFRI = repeats[4];
					week.bSTA = repeats[5];
					week.bSUN = repeats[6];
					// Duration in minutes, wrapping past midnight. For example, 22:30 to 6:15
					// gives (375 - 1350 + 1440) % 1440 = 465, and equal start and end give 0.
					int minutes = ((endHour * 60 + endMin) - (startHour * 60 + startMin) + 24 * 60) % (24 * 60);
					SleepCfg cfg = new SleepCfg(startHour, startMin, (short) minutes, week);
					SleepCfgResp resp = (SleepCfgResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_SLEEP_CFG, new SetSleepCfgRequ(cfg));
					boolean res = (resp != null && resp.btRspCode == 0);
					callbackResult(Method.SET_AUTO_START, res, callback);
				}
			}.start();
		}
	}

	/**
	 * Syncs the nights recorded from startTime to endTime: the summaries (0x50), each night's
	 * records (0x51) and their analysis. QUERY_DATA gets the list, or null when the device did not
	 * answer.
	 */
	public void querySleepData(final int startTime, final int endTime, final ResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				// Stays null when the summaries fail; a connected device with no nights gives an
				// empty list.
				List<SleepData> list = null;
				List<Summary> summaries = queryHistorySummary(startTime, endTime);
				if (summaries != null) {
					list = new ArrayList<SleepData>();
					for (Summary summ : summaries) {
						Detail detail = queryHistoryDetail(summ);
						// One night whose records cannot be fetched discards the whole list, so
						// the caller gets null rather than a partial sync.
						if (detail == null) {
							list = null;
							break;
						}
						list.add(new SleepData(summ, MilkyAlgorithmUtil.analysis(summ.startTime, detail)));
					}
				}
				callbackResult(Method.QUERY_DATA, list, callback);
			}
		}.start();
	}

	/** 0x50 查询数据摘要, blocking; null when not connected or unanswered. */
	private List<Summary> queryHistorySummary(int startTime, int endTime) {
		List<Summary> list = null;
		if (checkConnect()) {
			// Up to 5 tries, 100 ms apart, retried on no reply or a nonzero retCode; each try can
			// wait 10 s in sendPacket.
			for (int i = 0; i < 5 && list == null; i++) {
				HistorySummaryResp resp = (HistorySummaryResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_HISTORY_SUMM_DATA,
						new HistorySummaryRequ(startTime, endTime));
				if (resp == null || resp.retCode != 0) {
					SystemClock.sleep(100);
					continue;
				}
				// A success with no entries gives an empty list, not null.
				list = new ArrayList<Summary>();
				if (resp.responseMsg != null) {
					for (BasePacket p : resp.responseMsg) {
						HistorySummary hs = (HistorySummary) p;
						Summary summ = new Summary();
						summ.startTime = hs.startTime;
						summ.timezone = SleepUtil.getTimeZone();
						// timeStep and recordCount are widened as unsigned, so 0xFFFF records read
						// as 65535.
						summ.timeStep = hs.timeStep & 0xff;
						summ.recordCount = hs.recordCount & 0xffff;
						summ.stopMode = hs.stopMode;
						list.add(summ);
					}
				}
			}
		}
		return list;
	}

	/** 0x51 查询数据详述 */
	public void queryHistoryDetail(final Summary summ, final ResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Detail detail = queryHistoryDetail(summ);
				callbackResult(Method.QUERY_HISTORY_DETAIL, detail, callback);
			}
		}.start();
	}

	/**
	 * Fetches the night's records DETAIL_PAGE at a time; null when a page gets no answer after 5
	 * tries or comes back empty.
	 */
	private Detail queryHistoryDetail(Summary summ) {
		if (summ == null || !checkConnect()) {
			return null;
		}
		// With recordCount 0, no request is sent and a Detail with empty arrays comes back.
		int count = summ.recordCount;
		int[] feature1 = new int[count];
		int[] feature2 = new int[count];
		int[] statusFlag = new int[count];
		int offset = 0;
		while (offset < count) {
			// Pages hold at most DETAIL_PAGE records. For example, 250 records are asked for as
			// 100 at 0, 100 at 100 and 50 at 200.
			int n = Math.min(DETAIL_PAGE, count - offset);
			HistoryDetailResp resp = null;
			// Only a missing reply is retried; a reply with a nonzero retCode ends the query with
			// null below.
			for (int i = 0; i < 5 && resp == null; i++) {
				resp = (HistoryDetailResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_HISTORY_DETAIL_DATA,
						new HistoryDetailRequ(summ.startTime, (short) offset, (byte) n));
				if (resp == null) {
					SystemClock.sleep(100);
				}
			}
			if (resp == null || resp.retCode != 0 || resp.responseMsg == null || resp.responseMsg.length == 0) {
				return null;
			}
			// Extra records are ignored, and fewer than asked move the next request's offset by
			// only that many, so the arrays are always filled in order.
			int received = Math.min(resp.responseMsg.length, count - offset);
			for (int j = 0; j < received; j++) {
				HistoryDetail record = (HistoryDetail) resp.responseMsg[j];
				feature1[offset + j] = record.feature1;
				feature2[offset + j] = record.feature2;
				statusFlag[offset + j] = record.statusFlag & 0xff;
			}
			offset += received;
		}
		Detail detail = new Detail();
		detail.feature1 = feature1;
		detail.feature2 = feature2;
		detail.statusFlag = statusFlag;
		return detail;
	}

	/**
	 * 固件升级, blocking: the summary (0x52), then the file in 512-byte frames (0x53) with the
	 * progress after each; UPGRADE_FIRMWARE reports the result. versionCode 1.02 goes out as 102.
	 */
	public boolean upgradeFirmware(float versionCode, int crcBin, int crcDes, File file, UpgradeCallback callback) {
		boolean res = false;
		if (file != null && file.exists() && checkConnect()) {
			int fileLen = (int) file.length();
			// Sent in hundredths, rounded to the nearest: 1.02 becomes 102 and 2.5 becomes 250.
			short verCode = (short) Math.round(versionCode * 100);
			MsgResultCodeResp resp = (MsgResultCodeResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_UPDATE_SUMM_DATA,
					new UpgradeSummary(verCode, fileLen, crcDes, crcBin));
			// The file is sent only after the device accepts this summary with retCode 0;
			// otherwise res stays false.
			if (resp != null && resp.retCode == 0) {
				int sent = 0;
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					while (sent < fileLen) {
						// Every piece is UpgradeStatus.FRAME_SIZE bytes except a shorter last one.
						// With 512-byte frames, a 1300-byte file goes out as 512, 512 and 276.
						byte[] buff = new byte[Math.min(UpgradeStatus.FRAME_SIZE, fileLen - sent)];
						int read = 0;
						// read may return fewer bytes than asked, so this loops until the piece is
						// full. Reaching end of file first throws, which leaves sent short and the
						// result false.
						while (read < buff.length) {
							int r = in.read(buff, read, buff.length - read);
							if (r < 0) {
								throw new IOException("file shorter than its length");
							}
							read += r;
						}
						resp = (MsgResultCodeResp) sendPacket(PacketMsgType.MAT_SDCCP_MSG_UPDATE_DETAIL_DATA,
								new UpgradeDetail(sent, (short) buff.length, buff));
						// A missing or refused reply stops the upload. Nothing is resent, and sent
						// stays at the last accepted offset.
						if (resp == null || resp.retCode != 0) {
							break;
						}
						sent += buff.length;
						if (callback != null) {
							// Computed in long so sent * 100 cannot overflow for files over about
							// 21 MB; for 1300 bytes the steps are 39, 78 and 100.
							callback.onUpgrade((int) ((long) sent * 100 / fileLen));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Success only when every byte was accepted; an empty file counts as success once
				// the summary is accepted.
				res = (sent == fileLen);
			}
		}
		// The result goes to the callback as well as the return value, including the early false
		// when not connected or when the file is missing.
		callbackResult(Method.UPGRADE_FIRMWARE, res, callback);
		return res;
	}

	/**
	 * Sends one request and waits up to 10 s for the reply with the same head sequence; null when
	 * the write fails or nothing comes.
	 */
	private synchronized BasePacket sendPacket(byte msgType, BasePacket content) {
		// synchronized, so commands from different threads run one exchange at a time and never
		// take each other's replies; it blocks the calling thread.
		DataPacket pack = new DataPacket();
		pack.msg = new PacketBody(msgType, content);
		// A fresh head sequence per request is what the reply is matched on below.
		pack.fill(PacketType.FA_REQUEST, PacketHead.getSenquence());
		if (writePacket(pack)) {
			DataPacket resultPack;
			// Replies with another sequence, such as a late one for an earlier timed-out request,
			// are discarded, and each one restarts the 10 s wait. An interrupt ends the wait like
			// a timeout.
			do {
				resultPack = null;
				try {
					resultPack = receivePacketQueue.poll(10000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				if (resultPack == null) {
					return null;
				}
			} while (resultPack.head.senquence != pack.head.senquence);
			return resultPack.msg.content;
		}
		return null;
	}

	/** Writes the frame in pieces of at most MAX_WRITE_SIZE bytes, each tried up to 3 times. */
	private boolean writePacket(DataPacket pack) {
		byte[] buffer = pack.buffer.array();
		int packetLen = pack.buffer.limit();
		boolean res = false;
		// With 20-byte pieces, a 45-byte frame goes out as 20, 20 and 5 bytes. A link cleared by
		// disconnect between pieces stops the write with false.
		for (int countRead = 0; countRead < packetLen; countRead += DataPacket.MAX_WRITE_SIZE) {
			BluetoothGatt gatt = mBluetoothGatt;
			if (gatt == null || gcWrite == null) {
				return false;
			}
			int countWrite = Math.min(DataPacket.MAX_WRITE_SIZE, packetLen - countRead);
			gcWrite.setValue(Arrays.copyOfRange(buffer, countRead, countRead + countWrite));
			res = false;
			for (int nRetry = 0; nRetry < 3 && !res; nRetry++) {
				res = gatt.writeCharacteristic(gcWrite);
				if (!res) {
					SystemClock.sleep(20);
				}
			}
			if (!res) {
				return false;
			}
			// Delay to make sure BLE data sent done.
			SystemClock.sleep(20);
		}
		// An empty frame writes nothing and returns false.
		return res;
	}

	/**
	 * Notifications need both the local setCharacteristicNotification and the descriptor write to
	 * the device; without the descriptor, only the local part is done.
	 */
	private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFY_DESCRIPTOR_UUID);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}
}
