/*
 * Wraps one Bluetooth LE link to a RestOn sleep device behind a process-wide singleton. It scans
 * and connects, enables notifications on the notify characteristic, and sends framed request
 * packets in 20-byte writes. Incoming notification bytes are reassembled into packets inside the
 * GATT callback. Notification packets go straight to listeners or a broadcast, and response
 * packets are queued for the one sendPacket call waiting on them. Public operations check the
 * connection first and then run on a new thread. When that check fails, the callback runs at once
 * on the caller's thread; otherwise it runs on the worker thread.
 */
package com.renledex.restonsdk.bluetooth;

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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.renledex.restonsdk.bluetooth.DataPacket.BasePacket;
import com.renledex.restonsdk.bluetooth.DataPacket.DeviceStatus.DeviceStatusItem;
import com.renledex.restonsdk.bluetooth.DataPacket.HistoryQuery;
import com.renledex.restonsdk.bluetooth.DataPacket.HistorySummary;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgDeviceStatusReport;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgDeviceVersionResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgGetDevicePowerStatusResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgGetDeviceProductInfo;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgGetSamplingResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryDownRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryDownResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryQueryRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryQueryResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgLoginRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgLoginResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgLogoutRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgNoticeReport;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgNoticeReport.NoticeItem;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgRawDataResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgRealUpReport;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgResultCodeResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgSetAlarmTimePacket;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgSetSamplingRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgSetSleepRemindRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgUpgradeRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgUpgradeResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.PacketBody;
import com.renledex.restonsdk.bluetooth.DataPacket.PacketHead;
import com.renledex.restonsdk.bluetooth.DataPacket.StructureDesc;
import com.renledex.restonsdk.bluetooth.DataPacket.StructureDesc.FieldDesc;
import com.renledex.restonsdk.bluetooth.DataPacket.UpdateDetail;
import com.renledex.restonsdk.bluetooth.DataPacket.UpdateSummary;
import com.renledex.restonsdk.bluetooth.DataPacket.Version;
import com.renledex.restonsdk.domain.BleDevice;
import com.renledex.restonsdk.domain.Detail;
import com.renledex.restonsdk.domain.RealTimeData;
import com.renledex.restonsdk.domain.Summary;
import com.renledex.restonsdk.interfs.BleScanListener;
import com.renledex.restonsdk.interfs.BleStateChangedListener;
import com.renledex.restonsdk.interfs.Method;
import com.renledex.restonsdk.interfs.RawDataCallback;
import com.renledex.restonsdk.interfs.RealtimeDataCallback;
import com.renledex.restonsdk.interfs.ResultCallback;
import com.renledex.restonsdk.interfs.UpgradeCallback;
import com.renledex.restonsdk.util.SleepUtil;
import com.renledex.xiangshui.jni.AlgorithmUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RestOnHelper {
	/**
	 * The device is reached through two services: one holds the characteristic requests are
	 * written to, and the other holds the characteristic whose notifications carry replies and
	 * reports.
	 */
	private static final UUID BLE_WRITE_SERVER_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
	private static final UUID BLE_WRITE_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
	private static final UUID BLE_NOTIFY_SERVER_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID BLE_NOTIFY_UUID = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
	/**
	 * Writing ENABLE_NOTIFICATION_VALUE to this descriptor of the notify characteristic is what
	 * makes the device start pushing notifications.
	 */
	private static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** 连接状态：断开 */
	public static final int STATE_DISCONNECTED = 0;
	/** 连接状态：连接中 */
	public static final int STATE_CONNECTING = 1;
	/** 连接状态：连接完成 */
	public static final int STATE_CONNECTED = 2;

	/**
	 * Broadcast through the application context whenever a device status report contains an item
	 * of type 1.
	 */
	public static final String ACTION_LOW_POWER = "com.renledex.restonsdk.Device_LowPower";
	/** 扫描时间 */
	private static final int SCAN_PERIOD = 6000;
	/** 连接超时 ms */
	private static final int CONNECT_TIMEOUT = 12 * 1000;

	/**
	 * Created lazily by getInstance; every caller shares this one connection, its listeners and
	 * its parser state.
	 */
	private static RestOnHelper instance;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Static hand-off between the GATT callback thread, which offers response packets, and
	 * sendPacket, which polls them. It holds at most 100 packets; offer drops a packet when the
	 * queue is full.
	 */
	private static final BlockingQueue<DataPacket> receivePacketQueue = new LinkedBlockingQueue<DataPacket>(100);

	/** 蓝牙扫描的监听 */
	private BleScanListener bleScanListener;
	/** 蓝牙是否正在扫描 */
	private boolean mScanning;
	/**
	 * Handler built without a Looper argument binds to the looper of the thread that first runs
	 * getInstance. The scan-stop and connect-timeout runnables are posted here and run on that
	 * thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Both are filled in onServicesDiscovered; while gcWrite is null, sendPacket writes nothing
	 * and reports failure.
	 */
	private BluetoothGattCharacteristic gcWrite;
	private BluetoothGattCharacteristic gcNotify;

	/**
	 * Lock object used only by the double-checked creation in getInstance.
	 */
	private static final byte[] mLock = new byte[0];

	/**
	 * Tracks whether AlgorithmUtils.filterInit has run, so that repeated seeRawData calls
	 * initialise the filter only once until closeRawData ends it.
	 */
	private boolean rawLibInit = false;
	/**
	 * Moves DISCONNECTED -> CONNECTING in connDevice, then to CONNECTED in onServicesDiscovered.
	 * It returns to DISCONNECTED on a link drop, a timeout or disconnect. Every request method
	 * gates on it through checkConnect.
	 */
	private int mConnectState = STATE_DISCONNECTED;

	/** 蓝牙状态改变的监听 */
	private ArrayList<BleStateChangedListener> bleStateListeners = new ArrayList<BleStateChangedListener>();

	/**
	 * Keeps the application context, so the helper does not hold on to an Activity.
	 * mBluetoothAdapter may be null on hardware without Bluetooth; the methods that use it check
	 * for that.
	 */
	private RestOnHelper(Context mContext) {
		this.mContext = mContext.getApplicationContext();
		BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	/**
	 * Only the Context passed on the first call is used; later calls return the existing instance
	 * and ignore their argument.
	 */
	public static RestOnHelper getInstance(Context mContext) {
		if (instance == null) {
			synchronized (mLock) {
				if (instance == null) {
					instance = new RestOnHelper(mContext);
				}
			}
		}
		return instance;
	}

	public boolean isSupportBle() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 蓝牙是否打开
	 */
	public boolean isBluetoothOpen() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * 打开蓝牙
	 */
	public void openBluetooth() {
		if (!isBluetoothOpen() && mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();
		}
	}

	/**
	 * 获取蓝牙连接状态
	 * 
	 * @return
	 */
	public int getConnectState() {
		return mConnectState;
	}

	/**
	 * 添加蓝牙状态改变的监听
	 * 
	 * @param l
	 */
	public void addBleStateChangedListener(BleStateChangedListener l) {
		// Null and duplicate listeners are ignored, so each listener is notified once per state
		// change.
		if (l != null && !bleStateListeners.contains(l)) {
			bleStateListeners.add(l);
		}
	}

	/**
	 * 去掉蓝牙状态改变的监听
	 * 
	 * @param l
	 */
	public void removeBleStateChangedListener(BleStateChangedListener l) {
		bleStateListeners.remove(l);
	}

	/**
	 * Runs on whatever thread changed the state, which may be the caller of connDevice, the GATT
	 * callback thread or the handler thread.
	 */
	private void onBleStateChanged(int state) {
		for (BleStateChangedListener l : bleStateListeners) {
			l.onStateChanged(state);
		}
	}

	/**
	 * 检测连接
	 * 
	 * @return
	 */
	private boolean checkConnect() {
		return getConnectState() == STATE_CONNECTED;
	}

	// 扫描停止回调
	private final Runnable stopScanTask = new Runnable() {
		@Override
		public void run() {
			// Posted by scanBleDevice to end a scan after scanTime ms. stopScan also removes it,
			// so an early stop cancels the pending timeout.
			stopScan();
		}
	};
	// 扫描的回调
	private final LeScanCallback mLeScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices whose extracted name is null or shorter than 12 characters are dropped
			// before any check.
			String bleName = SleepUtil.getBleDeviceName(0xFF, scanRecord);
			if (bleName != null && bleName.length() >= 12) {
				// A 12-character name gains a hyphen after its first two characters, which are
				// uppercased: "ab1234567890" becomes "AB-1234567890". Longer names pass through
				// unchanged.
				if (bleName.length() == 12) {
					bleName = bleName.substring(0, 2).toUpperCase() + "-" + bleName.substring(2);
				}

				if (bleName.toLowerCase().startsWith("t")) {
					Log.i("", "");
				}
				// Every advertisement is checked again, because the scan callback fires repeatedly
				// for the same and other devices. The reported deviceId and deviceName are both
				// the reformatted name.
				if (SleepUtil.checkRestOn(bleName) && bleScanListener != null) {
					// 轮询的扫描每次都要判断是不是RestOn的设备
					BleDevice bleDevice = new BleDevice();
					bleDevice.deviceId = bleName;
					bleDevice.deviceName = bleName;
					bleDevice.modelName = device.getName();
					bleDevice.address = device.getAddress();
					bleScanListener.onBleScan(bleDevice);
				}
			}
		}

	};

	/***
	 * 开始扫描
	 **/
	public void scanBleDevice(BleScanListener bleScanListener) {
		// Replaces the single shared listener, so a scan started by connDevice takes over from any
		// earlier listener.
		this.bleScanListener = bleScanListener;
		scanBleDevice(SCAN_PERIOD);
	}

	/**
	 * The scan starts only if none is running. A second call while scanning just swaps the
	 * listener and gets no onBleScanStart. If Bluetooth is off, onBleScanFinish is sent at once.
	 */
	private void scanBleDevice(final int scanTime) {
		new Thread() {

			@Override
			public void run() {
				if (isBluetoothOpen()) {
					if (!mScanning) {
						mScanning = true;
						if (bleScanListener != null) {
							bleScanListener.onBleScanStart();
						}
						// The stop task is posted before the scan starts, so the scan always ends
						// after scanTime ms unless stopScan runs first.
						handler.postDelayed(stopScanTask, scanTime);
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					}
				} else {
					if (bleScanListener != null) {
						bleScanListener.onBleScanFinish();
					}
				}

			}
		}.start();
	}

	/***
	 * 停止扫描
	 */
	public void stopScan() {
		// Stops only an active scan, so onBleScanFinish fires once per scan even when both the
		// timeout and an explicit stop call this.
		new Thread() {

			@SuppressWarnings("deprecation")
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

	private Context mContext;

	/**
	 * Adapter that tolerates a null callback; every public operation reports through here with its
	 * Method tag.
	 */
	private void callbackResult(final Method method, final Object result, final ResultCallback callback) {
		if (callback != null) {
			callback.onResult(method, result);
		}
	}

	private RealtimeDataCallback realtimeDataCallback;

	private void callbackRealtimeData(RealTimeData realTimeData) {
		if (realtimeDataCallback != null) {
			realtimeDataCallback.handleRealtimeData(realTimeData);
		}
	}

	private static byte controlFlag = 0;
	private RawDataCallback rawDataCallback;

	/**
	 * AlgorithmUtils.filterParse returns five floats per input sample. Each output row takes
	 * elements 1, 0 and 4 of that sample. With src of length 2, row 1 is {aResult[6], aResult[5],
	 * aResult[9]}.
	 */
	private void callbackRawData(int src[]) {
		if (rawDataCallback != null) {
			float[] aResult = AlgorithmUtils.filterParse(src, controlFlag);
			float[][] result = new float[src.length][3];
			for (int i = 0; i < src.length; i++) {
				result[i] = new float[] { aResult[i * 5 + 1], aResult[i * 5], aResult[i * 5 + 4] };
			}
			rawDataCallback.handleRawData(result);
		}
	}

	/** 连接超时的回调 */
	private Runnable connectTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// Fires CONNECT_TIMEOUT ms after connDevice starts unless onServicesDiscovered removes
			// it first. It closes the GATT and reports false to the pending connectCB.
			disconnect();
			callbackResult(Method.CONNECT_DEVICE, false, connectCB);
		}
	};

	/** 连接设备的回调 */
	private ResultCallback connectCB;

	/**
	 * Connects to the first RestOn device the scan reports. onBleScan keeps that device and stops
	 * the scan, and the resulting onBleScanFinish connects to it. If the 6 s scan finds nothing,
	 * bleDevice is still null and the connect reports false.
	 */
	public void connDevice(final ResultCallback callback) {
		scanBleDevice(new BleScanListener() {
			BleDevice bleDevice = null;

			@Override
			public void onBleScanStart() {

			}

			@Override
			public void onBleScanFinish() {
				connDevice(bleDevice, callback);
			}

			@Override
			public void onBleScan(BleDevice bleDevice) {
				this.bleDevice = bleDevice;
				stopScan();
			}
		});
	}

	/**
	 * Reports true at once if already connected. A call made while a connection is in progress is
	 * ignored and its callback is never invoked. Otherwise the callback is stored in connectCB for
	 * the GATT callbacks and the timeout task.
	 */
	public void connDevice(BleDevice bleDevice, ResultCallback callback) {
		if (bleDevice == null || !isBluetoothOpen()) {
			callbackResult(Method.CONNECT_DEVICE, false, callback);
		} else if (mConnectState == STATE_CONNECTED) {
			// 如果连接可用直接成功
			callbackResult(Method.CONNECT_DEVICE, true, callback);
		} else if (mConnectState == STATE_CONNECTING) {

		} else {
			this.connectCB = callback;
			mConnectState = STATE_CONNECTING;
			onBleStateChanged(mConnectState);

			// Removes any earlier timeout first so that only one is pending for the current
			// attempt.
			handler.removeCallbacks(connectTimeoutTask);
			handler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT);
			BluetoothDevice gdev = mBluetoothAdapter.getRemoteDevice(bleDevice.address);
			// The new GATT replaces mBluetoothGatt; callbacks from any earlier GATT object no
			// longer match it and are ignored.
			mBluetoothGatt = gdev.connectGatt(mContext, false, mGattCallback);
		}

	}

	/**
	 * Parser state kept between notifications, because one packet can span several 20-byte
	 * notifications. bMatchFlag false means the parser is hunting for a header; true means it is
	 * filling msgBuffer up to the header's length.
	 */
	private byte[] headBuf = new byte[8];
	private Queue headQueue = new Queue(9);
	private PacketHead heade = new PacketHead();
	private DataPacket packet;
	private ByteBuffer msgBuffer;
	private boolean bMatchFlag = false;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Ignores events from a GATT that disconnect has already nulled or replaced.
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// 连接成功
				mBluetoothGatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Stores the framework's disconnected value, which matches STATE_DISCONNECTED (0).
				// The disconnect call that follows therefore sees no change and does not notify
				// listeners a second time.
				mConnectState = newState;
				onBleStateChanged(mConnectState);
				disconnect();
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			// Success is reported only when both services and both characteristics are present.
			// Otherwise the timeout task stays posted and later reports the failure.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// 获取服务列表
				BluetoothGattService gattServiceWrite = gatt.getService(BLE_WRITE_SERVER_UUID);
				BluetoothGattService gattServiceNotify = gatt.getService(BLE_NOTIFY_SERVER_UUID);
				if (gattServiceWrite != null && gattServiceNotify != null) {
					gcWrite = gattServiceWrite.getCharacteristic(BLE_WRITE_UUID);
					gcNotify = gattServiceNotify.getCharacteristic(BLE_NOTIFY_UUID);
					if (gcWrite != null && gcNotify != null) {
						int charaRxProp = gcNotify.getProperties();
						if ((charaRxProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
							setCharacteristicNotification(gcNotify, true);
						}

						// Notifications are enabled before the state becomes CONNECTED, so
						// requests sent right after the connect callback can receive replies.
						handler.removeCallbacks(connectTimeoutTask);
						mConnectState = STATE_CONNECTED;
						onBleStateChanged(mConnectState);
						callbackResult(Method.CONNECT_DEVICE, true, connectCB);
					}
				}
			}
		}

		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		};

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			// Each byte is fed through the parser in order; the header matcher and the body buffer
			// persist across calls.
			if (BLE_NOTIFY_UUID.equals(characteristic.getUuid())) {
				byte[] data = characteristic.getValue();
				int len = (data == null ? 0 : data.length);
				if (len > 0) {

					for (byte d : data) {
						if (!bMatchFlag) {
							// Headers claiming a total length shorter than the 8 header bytes are
							// rejected, since the header alone would overflow such a buffer.
							if (tryMatchHead(headQueue, headBuf, d, heade) && heade.length >= headBuf.length) {
								bMatchFlag = true;
								packet = new DataPacket();
								// The buffer holds the whole packet, header included, so check and
								// parse see it from offset 0. For a header length of 30, the 8
								// header bytes go in first and 22 more bytes complete it.
								msgBuffer = ByteBuffer.allocate(heade.length).order(ByteOrder.BIG_ENDIAN);
								msgBuffer.limit(heade.length);
								msgBuffer.position(0);
								packet.head.parse(headBuf);
								msgBuffer.put(headBuf);
							}
						} else {
							if (msgBuffer.position() < msgBuffer.limit()) {
								msgBuffer.put(d);
							}
							// Once the buffer is full, the parser goes back to header hunting
							// before checking, so a packet that fails check or parse is simply
							// dropped.
							if (msgBuffer.position() == msgBuffer.limit()) {
								bMatchFlag = false;
								msgBuffer.position(0);
								boolean bCheck = DataPacket.check(msgBuffer);
								boolean bParse = packet.parse(msgBuffer);
								if (bCheck && bParse) {
									// Head type 1 packets are unsolicited reports handled here on
									// the callback thread. Message type 5 carries device status, 7
									// carries real-time values and 29 carries raw samples. Every
									// other checked packet is queued as a reply for sendPacket.
									if (packet.head.type == 1) {
										// 通知报文的处理
										if (packet.msg.type == 5) {
											// 设备状态上报
											MsgDeviceStatusReport msgs = (MsgDeviceStatusReport) packet.msg.content;
											for (DeviceStatusItem item : msgs.status.items) {
												switch (item.type) {
												case 1:
													// 低电量
													Intent intent = new Intent(ACTION_LOW_POWER);
													mContext.sendBroadcast(intent);
													break;
												}
											}
										} else if (packet.msg.type == 7) {
											processRealtimeData(packet);
										} else if (packet.msg.type == 29) {
											processRawData(packet);
										}
									} else {
										// 会话响应报文的处理
										receivePacketQueue.offer(packet);
									}

								}
							}
						}
					}
				}
			}
		}
	};

	/** 登录 */
	public void loginDevice(final BleDevice bleDevice, final int userId, final ResultCallback callback) {
		// Requires a non-null device, a positive userId and an active connection. The request
		// carries the device id bytes, the current Unix time in seconds and two 4-byte fields.
		if (bleDevice == null || userId <= 0 || !checkConnect()) {
			callbackResult(Method.LOGIN, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean loginRes = false;
					int timeStamp = (int) (System.currentTimeMillis() / 1000);
					// 字段：用户ID、时区，各4字节
					StructureDesc desc = new StructureDesc(new FieldDesc[] { new FieldDesc((byte) 2, (byte) 4), new FieldDesc((byte) 3, (byte) 4), });
					Object[] values = new Object[desc.descs.length];
					for (int i = 0; i < values.length; i++) {
						switch (desc.descs[i].type) {
						case 2:
							values[i] = userId;
							break;
						case 3:
							float zone = SleepUtil.getTimeZone(); // eg:8
							// The time-zone field is sent in seconds: an offset of 8 hours gives
							// 28800, and 5.5 gives 19800.
							values[i] = (int) (zone * 60 * 60);// 数据为秒
							break;
						}
					}
					BasePacket content = new MsgLoginRequest(bleDevice.deviceId.getBytes(), timeStamp, desc, values);
					// Up to 6 attempts, 20 ms apart; each attempt can wait up to sendPacket's 10 s
					// timeout. A non-zero retCode counts as a failed attempt.
					for (int i = 0; i < 6; i++) {
						MsgLoginResponse resp = (MsgLoginResponse) sendPacket((byte) 2, (byte) 0, content);
						if (resp != null && resp.retCode == 0) {
							loginRes = true;
							break;
						}
						SystemClock.sleep(20);
					}
					// 登录失败则断开连接
					if (!loginRes) {
						// A failed login closes the link, so the caller must connect again before
						// retrying.
						disconnect();
					}
					callbackResult(Method.LOGIN, loginRes, callback);
				}
			}.start();
		}
	}

	/** 断开连接 */
	public void disconnect() {
		// Returns without action when nothing is connected. Nulling mBluetoothGatt makes the GATT
		// callbacks ignore late events from the closed object. Listeners are told only when the
		// state actually changes.
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.close();
		mBluetoothGatt.disconnect();
		mBluetoothGatt = null;
		boolean changed = mConnectState != STATE_DISCONNECTED;
		mConnectState = STATE_DISCONNECTED;
		if (changed) {
			onBleStateChanged(mConnectState);
		}
	}

	/** 0x01 退出登录 */
	public void logout(final ResultCallback callback) {
		// The reply is read through the login response type; success means retCode 0.
		if (!checkConnect()) {
			callbackResult(Method.LOGOUT, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean logoutRes = false;
					int timeStamp = (int) (System.currentTimeMillis() / 1000);
					BasePacket content = new MsgLogoutRequest(timeStamp);
					MsgLoginResponse resp = (MsgLoginResponse) sendPacket((byte) 2, (byte) 1, content);
					if (resp != null && resp.retCode == 0) {
						logoutRes = true;
					}
					callbackResult(Method.LOGOUT, logoutRes, callback);
				}
			}.start();
		}
	}

	/** 获取设备状态 0x1A */
	public void getDeviceStatus(final ResultCallback callback) {
		// Reports -1 when not connected or when no valid reply arrives. Otherwise it reports 1
		// when the device's status field is 1 and 0 for any other value.
		if (!checkConnect()) {
			callbackResult(Method.GET_DEVICE_STATUS, -1, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					int deviceStatus = -1;
					BasePacket content = new BasePacket();
					MsgGetSamplingResponse resp = (MsgGetSamplingResponse) sendPacket((byte) 2, (byte) 26, content);
					if (resp != null && resp.retCode == 0) {
						if (resp.status == 1) {
							deviceStatus = 1;
						} else {
							deviceStatus = 0;
						}
					}
					callbackResult(Method.GET_DEVICE_STATUS, deviceStatus, callback);
				}
			}.start();
		}
	}

	/** 0x19 设置设备状态 */
	private boolean setDeviceStatus(byte status) {
		// Blocking helper shared by startCollect (status 1) and stopCollect (status 0). It returns
		// false when not connected, on timeout or on a non-zero retCode.
		boolean result = false;
		if (checkConnect()) {
			int timeStamp = (int) (System.currentTimeMillis() / 1000);
			BasePacket content = new MsgSetSamplingRequest(timeStamp, status);
			MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 2, (byte) 25, content);
			if (resp != null && resp.retCode == 0) {
				result = true;
			}
		}
		return result;
	}

	/** 0x19 开始采集 */
	public void startCollect(final ResultCallback callback) {
		// The connection check is repeated inside setDeviceStatus, so a link lost before the
		// worker runs also yields false.
		if (!checkConnect()) {
			callbackResult(Method.START_COLLECT, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = setDeviceStatus((byte) 1);
					callbackResult(Method.START_COLLECT, res, callback);
				}
			}.start();
		}
	}

	/** 0x19 结束采集 */
	public void stopCollect(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.STOP_COLLECT, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = setDeviceStatus((byte) 0);
					callbackResult(Method.STOP_COLLECT, res, callback);
				}
			}.start();
		}
	}

	/** 0X06 查看实时数据 */
	public void seeRealtimeData(final RealtimeDataCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.SEE_REALTIME_DATA, false, callback);
		} else {
			// The callback is stored before the request is sent, so type 7 reports arriving right
			// after the device acknowledges are already delivered. It stays set even if the
			// request fails.
			realtimeDataCallback = callback;
			new Thread() {
				@Override
				public void run() {
					NoticeItem item = new NoticeItem((byte) 0);
					BasePacket content = new MsgNoticeReport(item);
					// Type 1 packet with message 6 carrying notice item code 0. closeRealtimeData,
					// seeRawData and closeRawData send the same message with codes 1, 2 and 3.
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 1, (byte) 6, content);
					boolean res = false;
					if (resp != null && resp.retCode == 0) {
						res = true;
					}
					callbackResult(Method.SEE_REALTIME_DATA, res, callback);
				}
			}.start();
		}
	}

	/** 0X06 关闭实时数据 */
	public void closeRealtimeData(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.CLOSE_REALTIME_DATA, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = false;
					NoticeItem item = new NoticeItem((byte) 1);
					BasePacket content = new MsgNoticeReport(item);
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 1, (byte) 6, content);
					if (resp != null && resp.retCode == 0) {
						res = true;
					}
					callbackResult(Method.CLOSE_REALTIME_DATA, res, callback);
				}
			}.start();
		}
	}

	/** 0X06 查看实时原始数据 */
	public void seeRawData(RawDataCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.SEE_RAW_DATA, false, callback);
		} else {
			// The filter library is initialised on the caller's thread before any raw report can
			// reach callbackRawData.
			if (!rawLibInit) {
				AlgorithmUtils.filterInit();
				rawLibInit = true;
			}
			rawDataCallback = callback;
			new Thread() {
				@Override
				public void run() {
					boolean res = false;
					NoticeItem item = new NoticeItem((byte) 2);
					BasePacket content = new MsgNoticeReport(item);
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 1, (byte) 6, content);
					if (resp != null && resp.retCode == 0) {
						res = true;
					}
					callbackResult(Method.SEE_RAW_DATA, res, callback);
				}
			}.start();
		}
	}

	/** 0X06 关闭实时原始数据 */
	public void closeRawData(ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.CLOSE_RAW_DATA, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = false;
					NoticeItem item = new NoticeItem((byte) 3);
					BasePacket content = new MsgNoticeReport(item);
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 1, (byte) 6, content);
					if (resp != null && resp.retCode == 0) {
						// The filter is released only after the device acknowledges, so a failed
						// close leaves raw processing initialised.
						AlgorithmUtils.filterEnd();
						rawLibInit = false;
						res = true;
					}
					callbackResult(Method.CLOSE_RAW_DATA, res, callback);
				}
			}.start();
		}
	}

	/** 0x09 查询数据摘要 */
	public void queryHistorySummary(final int startTime, final int endTime, final ResultCallback callback) {
		// Runs the blocking overload on a new thread. Its null or list result is passed to the
		// callback unchanged.
		new Thread() {
			@Override
			public void run() {
				ArrayList<Summary> list = queryHistorySummary(startTime, endTime);
				callbackResult(Method.QUERY_HISTORY_SUMMARY, list, callback);
			}
		}.start();
	}

	/** 0x09 查询数据摘要,线程阻塞 */
	public ArrayList<Summary> queryHistorySummary(int startTime, int endTime) {
		// Blocks the calling thread. It returns null when not connected or after 5 attempts with
		// no reply. A reply without summaries gives an empty list.
		ArrayList<Summary> list = null;
		if (checkConnect()) {
			HistoryQuery query = new HistoryQuery(startTime, endTime);
			BasePacket content = new MsgHistoryQueryRequest((byte) 0, query);
			int tryTimes = 5;
			for (int i = 0; i < tryTimes; i++) {
				MsgHistoryQueryResponse summaryData = (MsgHistoryQueryResponse) sendPacket((byte) 2, (byte) 9, content);
				if (summaryData == null) {
					// Sleeps 100 ms only between attempts, not after the last one.
					if (i < 4) {
						SystemClock.sleep(100);
					}
				} else {
					HistorySummary[] summarys = (HistorySummary[]) summaryData.responseMsg;
					int summaryCount = (summarys == null ? 0 : summarys.length);
					list = new ArrayList<Summary>(summaryCount);
					for (int count = 0; count < summaryCount; count++) {
						Summary summ = new Summary();
						summ.startTime = summarys[count].startTime;
						// The time zone comes from the phone at query time, not from the device
						// record.
						summ.timezone = SleepUtil.getTimeZone();
						summ.recordCount = summarys[count].recordCount;
						summ.timeStep = summarys[count].timeStep;
						summ.stopMode = summarys[count].stopMode;
						list.add(summ);
					}
					break;
				}
			}
		}
		return list;
	}

	/** 0x0B 查询数据详述 */
	public void queryHistoryDetail(final Summary summ, final ResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Detail detail = queryHistoryDetail(summ);
				callbackResult(Method.QUERY_HISTORY_DETAIL, detail, callback);
			}
		}.start();
	}

	public Detail queryHistoryDetail(Summary summ) {
		// Fills arrays sized by summ.recordCount from paged replies. Each request starts at
		// startIndex, and each page advances startIndex by the page's count. For 300 records and
		// pages of 120, 120 and 60, requests start at 0, 120 and 240. A round with no usable page
		// after 5 tries returns null.
		Detail detail = null;
		if (summ != null && checkConnect()) {
			int count = summ.recordCount;
			int startTime = summ.startTime;

			byte[] breats = new byte[count];
			short[] hearts = new short[count];
			byte[] statu = new byte[count];
			byte[] statusValue = new byte[count];

			int startIndex = 0;
			while (true) {
				MsgHistoryDownResponse data = null;
				int i = 0;
				for (; i < 5; i++) {
					// 字段：呼吸率、心率、状态、状态值，各1字节
					FieldDesc descs[] = new FieldDesc[4];
					descs[0] = new FieldDesc((byte) 0, (byte) 1);
					descs[1] = new FieldDesc((byte) 1, (byte) 1);
					descs[2] = new FieldDesc((byte) 2, (byte) 1);
					descs[3] = new FieldDesc((byte) 3, (byte) 1);
					StructureDesc desc = new StructureDesc(descs);
					// The count field is always the total record count from the summary, truncated
					// to 16 bits, whatever startIndex has reached.
					BasePacket content = new MsgHistoryDownRequest(startTime, startIndex, (short) (0xffff & count), desc);
					data = (MsgHistoryDownResponse) sendPacket((byte) 2, (byte) 11, content);
					if (data != null) {
						break;
					} else {
						SystemClock.sleep(100);
					}
				}
				if (data == null || data.count <= 0 || data.values == null || data.desc == null || data.desc.descs == null) {
					break;
				}
				// Clamps the copy to the rows actually present and to the space left in the
				// arrays. A page claiming more records than remain cannot write past the end.
				int received = Math.min(Math.min(data.count, data.values.length), count - startIndex);
				for (int j = 0; j < received; j++) {
					int[] values = data.values[j];
					if (values == null) {
						continue;
					}
					int fieldCount = Math.min(values.length, data.desc.descs.length);
					for (i = 0; i < fieldCount; i++) {
						switch (data.desc.descs[i].type) {
						case 0:
							// All four fields are masked to one byte; heart rate is widened to a
							// short but keeps only those 8 bits.
							breats[j + startIndex] = (byte) (values[i] & 0xff);
							break;
						case 1:
							hearts[j + startIndex] = (short) (values[i] & 0xff);
							break;
						case 2:
							statu[j + startIndex] = (byte) (values[i] & 0xff);
							break;
						case 3:
							statusValue[j + startIndex] = (byte) (values[i] & 0xff);
							break;
						}
					}
				}
				startIndex += data.count;
				// With recordCount 0, the first non-empty page copies nothing and the empty Detail
				// is returned at once.
				if (startIndex >= count) {
					detail = new Detail();
					detail.breathRate = breats;
					detail.heartRate = hearts;
					detail.status = statu;
					detail.statusValue = statusValue;
					break;
				}
				SystemClock.sleep(100);
			}
		}
		return detail;
	}

	/** 0x14 获取设备版本 */
	public void getDeviceVersion(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.GET_DEVICE_VERSION, null, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					String version = null;
					MsgDeviceVersionResponse resp = (MsgDeviceVersionResponse) sendPacket((byte) 2, (byte) 20, new BasePacket());
					if (resp != null && resp.retCode == 0) {
						// Builds "major.minor" with the minor part zero-padded to two digits:
						// major 1 and minor 5 give "1.05".
						int major = (0xff & resp.SWVersion.major);
						int minor = (0xff & resp.SWVersion.minor);
						version = major + "." + String.format("%02d", minor);
					}
					callbackResult(Method.GET_DEVICE_VERSION, version, callback);
				}
			}.start();
		}
	}

	/** 读取设备电量 0x1C */
	public void getDevicePower(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.GET_DEVICE_POWER, -1, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					// -1 means not connected or no valid reply; otherwise the device's batteryPer
					// value is passed through.
					int power = -1;
					BasePacket content = new BasePacket();
					MsgGetDevicePowerStatusResponse resp = (MsgGetDevicePowerStatusResponse) sendPacket((byte) 2, (byte) 28,
							content);
					if (resp != null && resp.retCode == 0) {
						power = resp.batteryPer;
					}
					callbackResult(Method.GET_DEVICE_POWER, power, callback);
				}
			}.start();
		}
	}

	/** 0x06 关闭电量警告 */
	public void closeLowPowerWarn(final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.CLOSE_LOWPOWER_WARNING, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = false;
					// Same notice message as the data toggles, sent as an item built from the two
					// values 16 and 1.
					MsgNoticeReport.NoticeItem item = new MsgNoticeReport.NoticeItem((byte) 16, (byte) 1);
					BasePacket content = new MsgNoticeReport(item);
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 1, (byte) 6, content);
					if (resp != null && resp.retCode == 0) {
						res = true;
					}
					callbackResult(Method.CLOSE_LOWPOWER_WARNING, res, callback);
				}
			}.start();
		}
	}

	/** 0x1E 设置自动开始定时提醒 */
	public void setAutoStart(final byte enable, final byte hour, final byte minute, final byte repeat, final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.SET_AUTO_START, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = false;
					// The four bytes go into the request as given; no range check is made here.
					BasePacket content = new MsgSetSleepRemindRequest(enable, hour, minute, repeat);
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 2, (byte) 30, content);
					if (resp != null && resp.retCode == 0) {
						res = true;
					}
					callbackResult(Method.SET_AUTO_START, res, callback);
				}
			}.start();
		}
	}

	/** 0x20 设置起床闹钟信息定时提醒 */
	public void setAlarmTime(final byte alartOFF, final byte autoGet, final byte autoMove, final byte hourOfDay, final byte minute, final byte repeat, final ResultCallback callback) {
		if (!checkConnect()) {
			callbackResult(Method.SET_ALARM_TIME, false, callback);
		} else {
			new Thread() {
				@Override
				public void run() {
					boolean res = false;
					// Sent as message 32 with the six flag and time bytes in the order given.
					BasePacket content = new MsgSetAlarmTimePacket(alartOFF, autoGet, autoMove, hourOfDay, minute, repeat);
					MsgResultCodeResponse resp = (MsgResultCodeResponse) sendPacket((byte) 2, (byte) 32, content);
					if (resp != null && resp.retCode == 0) {
						res = true;
					}
					callbackResult(Method.SET_ALARM_TIME, res, callback);
				}
			}.start();
		}
	}

	/** 0x1B 获取设备ID */
	public void getDeviceId(final ResultCallback callback) {
		new Thread() {
			@Override
			public void run() {
				// Async wrapper around the blocking getDeviceId; the callback receives null when
				// not connected or on failure.
				String deviceId = getDeviceId();
				callbackResult(Method.GET_DEVICE_ID, deviceId, callback);
			}
		}.start();
	}

	/** 0x1B 获取设备ID,线程阻塞 */
	public String getDeviceId() {
		String deviceMDID = null;
		if (checkConnect()) {
			BasePacket content = new MsgGetDeviceProductInfo();
			MsgGetDeviceProductInfo resp = (MsgGetDeviceProductInfo) sendPacket((byte) 2, (byte) 27, content);
			// Success here is tested on resp.result rather than retCode, unlike the other
			// requests.
			if (resp != null && resp.result == 0) {
				deviceMDID = resp.deviceMDID;
			}
		}
		return deviceMDID;
	}

	public void upgradeFirmwareByThread(final short deviceType, final float versionCode, final int crcBin, final int crcDes, final File file, final UpgradeCallback callback) {
		new Thread() {
			@Override
			public void run() {
				// The callback receives onUpgrade progress during the transfer and then the final
				// boolean through onResult.
				boolean res = upgradeFirmware(deviceType, versionCode, crcBin, crcDes, file, callback);
				callbackResult(Method.UPGRADE_FIRMWARE, res, callback);
			}

		}.start();

	}

	private String UPGRADE_TAG = "reston_upgrade";

	public boolean upgradeFirmware(final short deviceType, final float versionCode, final int crcBin, final int crcDes, final File file, final UpgradeCallback callback) {
		boolean res = false;
		Version ver = null;
		// Only device types 1 and 9 select a Version. Any other type, or a missing file, returns
		// false before anything is sent.
		if (deviceType == 1) {
			ver = new Version((byte) 90, (byte) 49);
		} else if (deviceType == 9) {
			ver = new Version((byte) 90, (byte) 50);
		}
		if (ver != null && file != null && file.exists()) {
			// The version is split from its text with two decimals, as getDeviceVersion reports
			// it: 1.10f gives "1.10", so major is 1 and minor is 10; 1.05f gives minor 5.
			String strVer = String.format(Locale.US, "%.2f", versionCode);
			String[] devVerAry = strVer.trim().split("\\.");
			if (devVerAry != null && devVerAry.length == 2) {
				int fileLen = (int) file.length();
				int major = Integer.valueOf(devVerAry[0]);
				int minor = Integer.valueOf(devVerAry[1]);
				// After the summary is accepted, the file goes out in 512-byte chunks at
				// increasing offsets. The upgrade returns true only when every byte has been
				// accepted.
				UpdateSummary summary = new UpdateSummary(ver, new Version((byte) (major & 0xff), (byte) (minor & 0xff)), fileLen, crcDes & 0xffffffff, crcBin & 0xffffffff);
				res = sendUpdateSummary(summary, 5);
				if (res) {
					int remain = fileLen;
					int startIndex = 0;
					InputStream in = null;
					try {
						in = new FileInputStream(file);
						while (remain > 0) {
							Log.i(UPGRADE_TAG, remain + " " + callback);
							// A 1300-byte file goes out as chunks of 512, 512 and 276 bytes at
							// offsets 0, 512 and 1024.
							int curReadLen = (remain > 512) ? 512 : remain;
							byte[] buff = new byte[curReadLen];
							in.read(buff);

							UpdateDetail detail = new UpdateDetail(startIndex, (short) (buff.length & 0xffff), buff);
							if (remain <= 512) {
								res = sendUpdateDetail(detail, 2, 5000);
							} else {
								res = sendUpdateDetail(detail, 2, 5000);
							}
							Log.i(UPGRADE_TAG, res + "");
							if (res) {
								startIndex += buff.length;
								remain -= buff.length;
								// Progress is the percentage sent, truncated: for the 1300-byte
								// file it reports 39, 78 and then 100.
								int progress = (int) (((float) (fileLen - remain) / fileLen) * 100);
								if (callback != null) {
									callback.onUpgrade(progress);
								}
							} else {
								break;
							}
						}
					} catch (Exception e) {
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
					// Any failed chunk or exception leaves remain above zero, which turns the
					// result false. An empty file sends only the summary and returns true.
					res = (remain == 0);
				}
			}
		}
		return res;
	}

	private boolean sendUpdateSummary(UpdateSummary summary, int tryTimes) {
		boolean result = false;
		if (checkConnect()) {
			BasePacket content = new MsgUpgradeRequest((byte) 0, summary);
			for (int i = 0; i < tryTimes; i++) {
				MsgUpgradeResponse resp = (MsgUpgradeResponse) sendPacket((byte) 2, (byte) 21, content);
				// The summary counts as accepted only when the reply's count is exactly 1. Each
				// attempt may wait the full 10 s reply timeout.
				if (resp != null && resp.count == 1) {
					result = true;
					break;
				}
				SystemClock.sleep(100);
			}
		}
		return result;
	}

	private boolean sendUpdateDetail(UpdateDetail detail, int tryTimes, int timeout) {
		boolean result = false;
		if (checkConnect()) {
			BasePacket content = new MsgUpgradeRequest((byte) 1, detail);
			for (int i = 0; i < tryTimes; i++) {
				MsgUpgradeResponse resp = (MsgUpgradeResponse) sendPacket((byte) 2, (byte) 21, content);
				// A chunk is accepted on any positive count. The timeout argument is not passed
				// on, so each attempt uses sendPacket's 10 s default.
				if (resp != null && resp.count > 0) {
					result = true;
					break;
				}
				SystemClock.sleep(100);
			}
		}
		return result;
	}

	private DataPacket buildDataPacket(byte packetType, byte msgType, BasePacket content) {
		// The head sequence set here is what sendPacket later matches against replies, so every
		// request gets fresh sequence numbers.
		byte headSequence = DataPacket.getHeadSequence();
		short packetSequence = DataPacket.getPacketSequence();

		DataPacket pack = new DataPacket();
		pack.msg = new PacketBody(msgType, packetSequence, content);
		pack.fill(packetType, headSequence);
		return pack;
	}

	private BasePacket sendPacket(byte packetType, byte msgType, BasePacket basePack) {
		return sendPacket(packetType, msgType, basePack, 10000);
	}

	/**
	 * synchronized, so only one request is in flight at a time and concurrent worker threads queue
	 * up here. Queued replies whose head sequence differs are discarded. Each poll waits up to
	 * timeout again, so stale replies can stretch the total wait. An interrupt or a timeout
	 * returns null.
	 */
	private synchronized BasePacket sendPacket(byte packetType, byte msgType, BasePacket basePack, int timeout) {
		DataPacket pack = buildDataPacket(packetType, msgType, basePack);
		boolean res = sendPacket(pack);
		if (res) {
			DataPacket resultPack = null;
			do {
				resultPack = null;
				try {
					resultPack = receivePacketQueue.poll(timeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {

				}
				if (resultPack == null) {
					break;
				}
			} while (resultPack.head.senquence != pack.head.senquence);
			return (resultPack == null ? null : resultPack.msg.content);
		}
		return null;
	}

	private boolean sendPacket(DataPacket pack) {
		boolean res = false;
		// Returns false for a null packet or buffer. It also returns false if any fragment still
		// fails after its retries, and remaining fragments are then not sent.
		if (pack != null && pack.buffer != null) {
			byte buffer[] = pack.buffer.array();
			int packetLen = pack.buffer.limit();
			int countRead = 0;
			int countWrite;
			int countLeft = packetLen - countRead;
			do {
				// Max BLE write length.
				int maxBluePacket = 20;
				// Splits the packet into writes of at most 20 bytes: a 45-byte packet goes out as
				// 20, 20 and 5.
				if (countLeft < maxBluePacket) {
					countWrite = countLeft;
				} else {
					countWrite = maxBluePacket;
				}

				if (mBluetoothGatt != null && gcWrite != null) {
					byte[] send_buf = new byte[countWrite];
					System.arraycopy(buffer, countRead, send_buf, 0, countWrite);
					gcWrite.setValue(send_buf);
					// retry 3 times
					int nRetry = 3;
					// Up to 3 write attempts per fragment, 20 ms apart; writeCharacteristic
					// returns false when the stack will not accept the write.
					do {
						res = mBluetoothGatt.writeCharacteristic(gcWrite);
						if (res) {
							break;
						}
						// Failed, then sleep 20ms for next retry.
						SystemClock.sleep(20);
					} while (--nRetry > 0);
					if (!res && nRetry == 0) {
						break;
					}

					// Delay to make sure BLE data sent done.
					SystemClock.sleep(20);
				}

				// The counters advance even when no GATT or write characteristic exists. The loop
				// then ends with res still false and nothing written.
				countRead += countWrite;
				countLeft -= countWrite;
			} while (countLeft > 0);
		}
		return res;
	}

	private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// Enabling locally only routes notifications to the callback; the descriptor write below
		// is what asks the device to send them.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFY_DESCRIPTOR_UUID);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	private void processRealtimeData(DataPacket pack) {
		MsgRealUpReport real = (MsgRealUpReport) pack.msg.content;
		// Each row of values is one sample delivered as its own RealTimeData. The descriptor's
		// type codes say which field each column fills; columns beyond the descriptor count are
		// ignored.
		for (int[] values : real.values) {
			RealTimeData realTimeData = new RealTimeData();
			int fieldCount = Math.min(values.length, real.desc.descs.length);
			for (int i = 0; i < fieldCount; i++) {
				switch (real.desc.descs[i].type) {
				case 0:
					realTimeData.breathRate = (byte) (values[i] & 0xff);
					break;
				case 1:
					realTimeData.heartRate = (short) (values[i] & 0xffff);
					break;
				case 2:
					realTimeData.status = (byte) (values[i] & 0xff);
					break;
				case 5:
					realTimeData.sleepFlag = values[i] & 0xffff;
					break;
				case 6:
					realTimeData.wakeFlag = values[i] & 0xffff;
					break;
				case 49:
					realTimeData.breathRaw = (values[i] & 0xffff);
					break;
				case 50:
					realTimeData.heartRaw = (values[i] & 0xffff);
					break;
				case 48:
					realTimeData.raw = (values[i] & 0xffff);
					break;
				}
			}
			callbackRealtimeData(realTimeData);
		}
	}

	private void processRawData(DataPacket pack) {
		MsgRawDataResponse rawData = (MsgRawDataResponse) pack.msg.content;
		// Raw samples go straight to callbackRawData, which does nothing unless seeRawData has set
		// a callback.
		callbackRawData(rawData.values);
	}

	/**
	 * Sliding-window header search over the byte stream. Nothing is tested until the queue reports
	 * full. Then the bytes at positions 0, 1 and 4 must equal the fixed marker values before the
	 * header is copied into headBuf and parsed.
	 */
	private boolean tryMatchHead(Queue queue, byte[] headBuf, byte ch, PacketHead head) {
		boolean matched = true;
		boolean parsed = false;
		queue.write(ch);
		if (queue.full()) {
			if (queue.get(0) == (byte) 0x12 && queue.get(1) == (byte) 0xef&& queue.get(4) == (byte) 0x00  ) {
				for (int i = 0; i < queue.size() - 1; i++) {
					headBuf[i] = queue.get(i);
				}
				parsed = head.parse(headBuf);
				if (parsed) {
					// On a successful parse the window is emptied, so the next header search
					// starts after this packet.
					queue.clear();
				} else {
					// A marker match that fails to parse drops two bytes, so the search moves past
					// the false marker.
					queue.read();
					queue.read();
					matched = false;
				}
			} else {
				// No marker at the front: one byte is dropped, so the window slides forward by a
				// single byte per incoming byte.
				queue.read();
				matched = false;
			}
		} else {
			matched = false;
		}

		return matched;
	}
}
