/*
 * Static manager for the default Bluetooth adapter: it searches for devices, bonds with them,
 * opens one RFCOMM socket per device on its own thread, and passes adapter, discovery, device and
 * data events on to registered listeners. System broadcasts reach BluetoothSearchReceiver once
 * registerReceiver has been called. The receiver and every connection thread post Messages to one
 * shared Handler, whose Callback hands each event to every listener on the Handler's thread.
 * deviceMap holds the devices of the current search keyed by address, and deviceConnectMap holds
 * one connection thread per address; isDeviceConnected is true while an address has a thread
 * there, even while its socket is still connecting. When a discovery that this receiver saw start
 * finishes, every found device listed in autoConnectDeviceIds is connected.
 */
package com.lorritra.library.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorritra.library.utility.ByteHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("UseSparseArrays")
public class BluetoothManage {

	/**
	 * "Off" 蓝牙已经关闭.
	 */
	public static final int STATE_OFF = BluetoothAdapter.STATE_OFF;
	/**
	 * "Turning On" 蓝牙正在打开.
	 */
	public static final int STATE_TURNING_ON = BluetoothAdapter.STATE_TURNING_ON;

	/**
	 * "On" 蓝牙已经打开.
	 */
	public static final int STATE_ON = BluetoothAdapter.STATE_ON;

	/**
	 * "Turning Off" 蓝牙正在关闭.
	 */
	public static final int STATE_TURNING_OFF = BluetoothAdapter.STATE_TURNING_OFF;

	/**
	 * "Unbonded" 蓝牙未绑定.
	 */
	public static final int STATE_DEVICE_UNBONDED = BluetoothDevice.BOND_NONE;
	/**
	 * "Bonding" 蓝牙正在绑定.
	 */
	public static final int STATE_DEVICE_BONDING = BluetoothDevice.BOND_BONDING;

	/**
	 * "Bonded" 蓝牙已经绑定.
	 */
	public static final int STATE_DEVICE_BONDED = BluetoothDevice.BOND_BONDED;

	/**
	 * Library codes, not adapter values: getBluetoothDiscovery returns them and
	 * WHAT_BLUETOOTH_DISCOVERY messages carry them.
	 */
	public static final int DISCOVERY_STARTED = 0;

	public static final int DISCOVERY_FINISHED = 1;

	/**
	 * Message.what codes posted by the receiver and the connection threads and dispatched by
	 * Callback; each code expects the msg.obj shape listed on Callback.
	 */
	private static final int WHAT_BLUETOOTH_STATE = 0;
	private static final int WHAT_BLUETOOTH_DISCOVERY = 1;
	private static final int WHAT_DEVICE_STATE = 10;
	private static final int WHAT_DEVICE_MESSAGE = 11;
	private static final int WHAT_DEVICE_FOUND = 12;
	private static final int WHAT_FAILED = 100;

	/**
	 * Type passed to onFailed when creating or connecting the socket fails.
	 */
	public static final int FAILED_TYPE_CONNECT = 1;

	private static final String TAG = BluetoothManage.class.getSimpleName();

	/**
	 * Used only to build log text; a state not in these maps, such as the -1 default of a missing
	 * extra, is logged as null.
	 */
	private static final Map<Integer, String> StateNameMap = new HashMap<Integer, String>();
	private static final Map<Integer, String> StateDeviceNameMap = new HashMap<Integer, String>();
	private static final Map<Integer, String> DiscoveryNameMap = new HashMap<Integer, String>();

	static {
		StateNameMap.put(STATE_ON, "STATE_ON");
		StateNameMap.put(STATE_OFF, "STATE_OFF");
		StateNameMap.put(STATE_TURNING_ON, "STATE_TURNING_ON");
		StateNameMap.put(STATE_TURNING_OFF, "STATE_TURNING_OFF");

		StateDeviceNameMap.put(STATE_DEVICE_BONDED, "STATE_DEVICE_BONDED");
		StateDeviceNameMap.put(STATE_DEVICE_BONDING, "STATE_DEVICE_BONDING");
		StateDeviceNameMap.put(STATE_DEVICE_UNBONDED, "STATE_DEVICE_UNBONDED");

		DiscoveryNameMap.put(DISCOVERY_STARTED, "DISCOVERY_STARTED");
		DiscoveryNameMap.put(DISCOVERY_FINISHED, "DISCOVERY_FINISHED");
	}

	public interface IDeviceFilter {
		boolean isMatch(BluetoothDevice device);
	}

	/**
	 * Set by DISCOVERY_STARTED and consumed by DISCOVERY_FINISHED, so a finished broadcast without
	 * a started one seen first triggers neither auto-connect nor a listener event.
	 */
	private static boolean isPrevDiscovering = false;

	/**
	 * Handler(Callback) binds to the Looper of the thread running this static initializer, so the
	 * class must first be loaded on a thread that has one; all listener calls then run on that
	 * thread.
	 */
	private static Handler handler = new Handler(new Callback());

	private static BroadcastReceiver receiver = new BluetoothSearchReceiver();
	private static IDeviceFilter deviceFilter;
	private static IntentFilter filter = getFilter();

	/**
	 * Read and written from onReceive, the connection threads and the auto-search thread, hence
	 * the concurrent map.
	 */
	private static Map<String, BluetoothDevice> deviceMap = new ConcurrentHashMap<String, BluetoothDevice>();
	private static Map<String, ThreadBluetoothConnect> deviceConnectMap = new ConcurrentHashMap<String, ThreadBluetoothConnect>();

	/**
	 * getAutoConnectDeviceIds returns this same set, so changes made through it change
	 * auto-connect.
	 */
	private static Set<String> autoConnectDeviceIds = new HashSet<String>();

	/**
	 * Listeners are called in the order they were added; one added twice is called twice per
	 * event.
	 */
	private static List<OnBluetoothActionListener> listeners = new ArrayList<OnBluetoothActionListener>();

	private static boolean autoSearch = false;
	private static long autoSearchMillSeconds = 10000;

	/**
	 * Polls once a second and does nothing while autoSearch is off or the adapter is disabled.
	 * After a discovery finishes it waits autoSearchMillSeconds and then searches again. With the
	 * default of 10000, a new search starts about 11 s after the last one ended. Turning
	 * autoSearch off leaves this thread running idle; an interrupt ends the loop for good.
	 */
	private static Thread autoSearchThread = new Thread(new Runnable() {
		public void run() {
			try {
				while (true) {
					Thread.sleep(1000);
					if (!autoSearch || !isBluetoothOpened()) {
						continue;
					}

					int discovery = getBluetoothDiscovery();
					if (discovery == DISCOVERY_STARTED) {
						continue;
					}

					if (discovery == DISCOVERY_FINISHED) {
						Thread.sleep(autoSearchMillSeconds);
					}

					// Checked again because a search may have been started during the wait, and
					// searchDevices would clear its results.
					if (getBluetoothDiscovery() == DISCOVERY_FINISHED) {
						searchDevices();
					}

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	});

	/**
	 * One thread per connection attempt: it connects, reads until the connection ends, then
	 * removes itself from deviceConnectMap, closes the socket and calls deviceDisconnect.
	 */
	private static class ThreadBluetoothConnect extends Thread {
		private BluetoothSocket socket = null;
		private String deviceId;
		private BluetoothDevice device;

		public ThreadBluetoothConnect(String deviceId, BluetoothDevice device) {
			this.deviceId = deviceId;
			this.device = device;
		}

		@SuppressLint("NewApi")
		public void close() {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					String log = String.format(
							"Socket Close IOException: [Device:%s], [IOException:%s]", device.getName(),
							e.getMessage());
					Log.e(TAG, log);
				}
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			super.run();

			boolean isConnected = false;
			try {
				// Creates the socket through the createRfcommSocket method, found by reflection,
				// on channel 1; any reflection or connect failure leaves isConnected false.
				Method method = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				socket = (BluetoothSocket) method.invoke(device, 1);
				socket.connect();
				isConnected = true;
			} catch (IOException e) {
				String log = String.format(
						"Connect IOException: [Device:%s], [IOException:%s]", device.getName(),
						e.getMessage());
				Log.e(TAG, log);
			} catch (Exception e) {
				String log = String.format(
						"Connect Exception: [Device:%s], [Exception:%s]", device.getName(),
						e.getMessage());
				Log.e(TAG, log);
			}

			if (!isConnected) {
				// Reported through the Handler so that onFailed runs on the Handler's thread;
				// cleanup below still runs.
				sendMessageFailed(deviceId, FAILED_TYPE_CONNECT, "连接失败");

				String log = String.format(
						"Connect Failed: [Device:%s]", device.getName());
				Log.e(TAG, log);
			} else {
				// A connected socket is reported as STATE_DEVICE_BONDED, matching getDeviceState,
				// which reports bonded only while connected.
				Object[] objs = new Object[] { deviceId, STATE_DEVICE_BONDED };
				handler.sendMessage(Message.obtain(handler, WHAT_DEVICE_STATE,
						objs));

				try {
					byte[] buff = new byte[1024];
					// Runs while this address stays in deviceConnectMap; removal elsewhere
					// (adapter off, unbonding) stops the loop after the current blocking read
					// returns.
					while (isDeviceConnected(deviceId)) {
						Thread.sleep(100);
						InputStream inputStream = socket.getInputStream();
						int n = inputStream.read(buff);
						// read returns -1 at end of stream, which ends the connection.
						if (n <= 0) {
							break;
						}

						// buff is reused by the next read, so each chunk is copied to its exact
						// length before being posted; a 300-byte burst arrives as one 300-byte
						// array, and more than 1024 bytes arrive as several chunks.
						byte[] data = Arrays.copyOf(buff, n);
						Object[] msg = new Object[] { deviceId, data };
						handler.sendMessage(Message.obtain(handler,
								WHAT_DEVICE_MESSAGE, msg));

						String log = String.format(
								"Received Message: [Device:%s], [Message:%s]", device.getName(),
								ByteHelper.toString10(data, " "));
						Log.d(TAG, log);
					}
				} catch (IOException e) {
					String log = String.format(
							"Receive IOException: [Device:%s], [IOException:%s]", device.getName(),
							e.getMessage());
					Log.e(TAG, log);
				} catch (Exception e) {
					String log = String.format(
							"Receive Exception: [Device:%s], [Exception:%s]", device.getName(),
							e.getMessage());
					Log.e(TAG, log);
				}
			}

			// If the device is still in deviceMap, every ending connection, failed ones too,
			// removes the device's bond through deviceDisconnect.
			deviceConnectMap.remove(deviceId);
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					String log = String.format(
							"Socket Close IOException: [Device:%s], [IOException:%s]", device.getName(),
							e.getMessage());
					Log.e(TAG, log);
				}
			}

			deviceDisconnect(deviceId);
		}
	}

	/**
	 * Each branch updates the shared maps and then posts an event for Callback to deliver.
	 */
	private static class BluetoothSearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, -1);
				if (state == STATE_OFF) {
					// Clearing deviceConnectMap makes every running read loop stop at its next
					// check.
					deviceConnectMap.clear();
					deviceMap.clear();
				}

				handler.sendMessage(Message.obtain(handler,
						WHAT_BLUETOOTH_STATE, state));

				String log = String.format("ACTION_STATE_CHANGED: [State:%s]",
						StateNameMap.get(state));
				Log.d(TAG, log);
			} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String deviceId = getDeviceId(device);
				// Bond changes are handled only for devices in the current search result.
				if (deviceMap.containsKey(deviceId)) {
					int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

					// A new bond starts a connection and posts no state yet; listeners hear
					// STATE_DEVICE_BONDED only once the socket connects, or onFailed if it does
					// not.
					if (state == STATE_DEVICE_BONDED
							&& !isDeviceConnected(deviceId)) {
						deviceConnectCore(deviceId, device);
					} else {
						if (state == STATE_DEVICE_UNBONDED) {
							// Dropping the entry ends the read loop, so unbonding also ends any
							// open connection.
							deviceConnectMap.remove(deviceId);
						}

						Object[] objs = new Object[] { deviceId, state };
						handler.sendMessage(Message.obtain(handler,
								WHAT_DEVICE_STATE, objs));
					}

					String log = String.format("ACTION_BOND_STATE_CHANGED: [Device:%s], [State:%s]",
							device.getName(), StateDeviceNameMap.get(state));
					Log.d(TAG, log);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				isPrevDiscovering = true;

				handler.sendMessage(Message.obtain(handler,
						WHAT_BLUETOOTH_DISCOVERY, DISCOVERY_STARTED));

				String log =String.format("ACTION_DISCOVERY_STARTED: [State:%s]",
						DiscoveryNameMap.get(DISCOVERY_STARTED));
				Log.d(TAG, log);
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				if (isPrevDiscovering) {
					isPrevDiscovering = false;

					// deviceConnect connects bonded devices at once and starts bonding for
					// unbonded ones; bonding then completes through the ACTION_BOND_STATE_CHANGED
					// branch, which connects.
					for (String deviceId : deviceMap.keySet()) {
						if (autoConnectDeviceIds.contains(deviceId)) {
							deviceConnect(deviceId);
						}
					}

					handler.sendMessage(Message.obtain(handler,
							WHAT_BLUETOOTH_DISCOVERY, DISCOVERY_FINISHED));

					String log = String.format(
							"ACTION_DISCOVERY_FINISHED: [State:%s]",
							DiscoveryNameMap.get(DISCOVERY_FINISHED));
					Log.d(TAG, log);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {

			} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// A device that is found again overwrites its entry and posts another found event.
				if (device != null && isMatchFilter(device)) {
					String deviceId = getDeviceId(device);
					deviceMap.put(deviceId, device);

					Object[] objs = new Object[] { deviceId, device };
					handler.sendMessage(Message.obtain(handler,
							WHAT_DEVICE_FOUND, objs));

					String log = String.format(
							"ACTION_FOUND: [Device:%s], [State:%s]", device.getName(),
							StateDeviceNameMap.get(device.getBondState()));
					Log.d(TAG, log);
				}
			}
		}

	}

	/**
	 * Runs on the Handler's thread. msg.obj is an Integer for adapter state and discovery, {id,
	 * Integer} for device state, {id, byte[]} for data, {id, device} for found and {id, Integer
	 * type, String msg} for a failure.
	 */
	private static class Callback implements Handler.Callback {

		/**
		 * Returns true for every code, unknown ones included, so the Handler does nothing further
		 * with the message.
		 */
		@SuppressLint("InlinedApi")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_BLUETOOTH_STATE:
				int state = (Integer) msg.obj;
				notifyBluetoothStateChanged(state);
				break;
			case WHAT_BLUETOOTH_DISCOVERY:
				int discovery = (Integer) msg.obj;
				notifyBluetoothDiscoveryChanged(discovery);
				break;
			case WHAT_DEVICE_STATE:
				Object[] objs = (Object[]) msg.obj;

				String deviceId = (String) objs[0];
				state = (Integer) objs[1];

				notifyDeviceStateChanged(deviceId, state);
				break;
			case WHAT_DEVICE_MESSAGE:
				objs = (Object[]) msg.obj;

				deviceId = (String) objs[0];
				byte[] data = (byte[]) objs[1];

				notifyMessageReceived(deviceId, data);
				break;
			case WHAT_DEVICE_FOUND:
				objs = (Object[]) msg.obj;

				deviceId = (String) objs[0];
				BluetoothDevice device = (BluetoothDevice) objs[1];

				notifyDeviceFound(deviceId, device);
				break;
			case WHAT_FAILED:
				objs = (Object[]) msg.obj;

				notifyFailed((String) objs[0], (Integer) objs[1], (String) objs[2]);
				break;
			}
			return true;
		}

	}

	/**
	 * Adds bonded devices that pass the filter without posting found events, so listeners see them
	 * only through getDevices or getDeviceIds.
	 */
	private static void loadBondedDevices() {
		if (!hasBluetooth()) {
			return;
		}

		Set<BluetoothDevice> set = BluetoothAdapter.getDefaultAdapter()
				.getBondedDevices();
		if (set == null) {
			return;
		}

		for (BluetoothDevice device : set) {
			if (isMatchFilter(device)) {
				String deviceId = getDeviceId(device);
				deviceMap.put(deviceId, device);
			}
		}
	}

	/**
	 * As the method above, but when isAutoCon is set, bonded devices listed in
	 * autoConnectDeviceIds are connected right away, before discovery starts.
	 */
	private static void loadBondedDevices(boolean isAutoCon) {
		if (!hasBluetooth()) {
			return;
		}

		Set<BluetoothDevice> set = BluetoothAdapter.getDefaultAdapter()
				.getBondedDevices();
		if (set == null) {
			return;
		}

		for (BluetoothDevice device : set) {
			if (isMatchFilter(device)) {
				String deviceId = getDeviceId(device);
				deviceMap.put(deviceId, device);
				if (isAutoCon && autoConnectDeviceIds.contains(deviceId)) {
					deviceConnect(deviceId);
				}
			}
		}
	}

	/**
	 * Required for any event or search result; does nothing if the device has no Bluetooth
	 * adapter.
	 */
	public static void registerReceiver(ContextWrapper ctx) {
		if (!hasBluetooth()) {
			return;
		}

		ctx.registerReceiver(receiver, filter);
	}

	/**
	 * Six actions, one per branch of BluetoothSearchReceiver.
	 */
	private static IntentFilter getFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		return filter;
	}

	public static long getAutoSearchMillSeconds() {
		return autoSearchMillSeconds;
	}

	/**
	 * Used by the auto-search loop from its next wait on.
	 */
	public static void setAutoSearchMillSeconds(long autoSearchMillSeconds) {
		BluetoothManage.autoSearchMillSeconds = autoSearchMillSeconds;
	}

	/**
	 * Ids are addresses as returned by getDeviceId; they are only consulted when discovery
	 * finishes or by searchDevices(true).
	 */
	public static void addAutoConnectDeviceId(String deviceId) {
		autoConnectDeviceIds.add(deviceId);
	}

	public static void addAutoConnectDeviceIds(Collection<String> deviceIds) {
		autoConnectDeviceIds.addAll(deviceIds);
	}

	public static void removeAutoConnectDeviceId(String deviceId) {
		autoConnectDeviceIds.remove(deviceId);
	}

	public static Set<String> getAutoConnectDeviceIds() {
		return autoConnectDeviceIds;
	}

	/**
	 * Listeners are called on the Handler's thread, not the thread that raised the event.
	 */
	public static void addOnBluetoothActionListener(OnBluetoothActionListener listener) {
		listeners.add(listener);
	}

	public static void removeOnBluetoothActionListener(OnBluetoothActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Only looks in the current search result, so it returns null after searchDevices or the
	 * adapter turning off has cleared it.
	 */
	public static BluetoothDevice getDevice(String deviceId) {
		return deviceMap.get(deviceId);
	}

	/**
	 * enable and disable return at once; the outcome arrives later as ACTION_STATE_CHANGED events.
	 */
	public static void openBluetooth() {
		if (hasBluetooth()) {
			BluetoothAdapter.getDefaultAdapter().enable();
		}
	}

	public static void closeBluetooth() {
		if (hasBluetooth()) {
			BluetoothAdapter.getDefaultAdapter().disable();
		}
	}

	/**
	 * Closes the socket of every connected device in deviceMap, so its thread exits and runs its
	 * own cleanup, then empties deviceMap. A thread that reaches its cleanup after the clear finds
	 * no device and skips removing the bond. Connections for addresses not in deviceMap stay open.
	 */
	public static void dispose() {
		List<String> deviceIds = getDeviceIds();
		for (String deviceId : deviceIds) {
			deviceDisconnectCore(deviceId);
		}

		deviceMap.clear();
	}

	public static boolean isBluetoothOpened() {
		if (!hasBluetooth()) {
			return false;
		}
		return BluetoothAdapter.getDefaultAdapter().isEnabled();
	}

	public static int getBluetoothState() {
		if (!hasBluetooth()) {
			return STATE_OFF;
		}
		return BluetoothAdapter.getDefaultAdapter().getState();
	}

	/**
	 * Collapses isDiscovering into the two library codes; without an adapter it reports
	 * DISCOVERY_FINISHED.
	 */
	public static int getBluetoothDiscovery() {
		if (!hasBluetooth()) {
			return DISCOVERY_FINISHED;
		}

		return BluetoothAdapter.getDefaultAdapter().isDiscovering() ?
				DISCOVERY_STARTED : DISCOVERY_FINISHED;
	}

	/**
	 * getDefaultAdapter returns null when the device has no Bluetooth.
	 */
	public static boolean hasBluetooth() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	/**
	 * Clears first so devices from earlier searches disappear, then adds bonded devices back;
	 * startDiscovery is asynchronous and its results arrive as ACTION_FOUND broadcasts. Listeners
	 * get no event for the clearing.
	 */
	public static void searchDevices() {
		if (!hasBluetooth()) {
			return;
		}

		deviceMap.clear();
		loadBondedDevices();
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}

	public static void searchDevices(boolean isAutoCon) {
		if (!hasBluetooth()) {
			return;
		}

		deviceMap.clear();
		loadBondedDevices(isAutoCon);
		BluetoothAdapter.getDefaultAdapter().startDiscovery();
	}

	public static void cancelSearchDevices() {
		if (hasBluetooth()) {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		}
	}

	/**
	 * The thread is started only the first time auto-search is turned on while the thread is not
	 * alive.
	 */
	public static void setAutoSearch(boolean autoSearch) {
		BluetoothManage.autoSearch = autoSearch;

		if (autoSearch && !autoSearchThread.isAlive()) {
			autoSearchThread.start();
		}
	}

	/**
	 * Bonded and not connected: opens a connection thread. Unbonded: stops any discovery and
	 * starts bonding, and the receiver connects once the bond completes. A bonding or unknown
	 * device is left alone.
	 */
	@SuppressLint("NewApi")
	public static void deviceConnect(String deviceId) {

		BluetoothDevice device = getDevice(deviceId);
		if (device != null) {
			int state = device.getBondState();
			if (state == BluetoothDevice.BOND_BONDED) {
				if (!isDeviceConnected(deviceId)) {
					deviceConnectCore(deviceId, device);
				}
			} else if (state == BluetoothDevice.BOND_NONE) {
				cancelSearchDevices();
				device.createBond();
			}
		}
	}

	/**
	 * The thread is registered before it starts, so isDeviceConnected is true at once; this blocks
	 * duplicate connects from deviceConnect and the receiver and keeps the new thread's read loop
	 * running.
	 */
	private static void deviceConnectCore(String deviceId,
			BluetoothDevice device) {
		ThreadBluetoothConnect thread = new ThreadBluetoothConnect(deviceId, device);
		deviceConnectMap.put(deviceId, thread);
		thread.start();
	}

	/**
	 * Does not close the socket: it removes the bond through the removeBond method found by
	 * reflection, and the resulting unbonded broadcast removes the connection entry and so ends
	 * the read loop.
	 */
	public static void deviceDisconnect(String deviceId) {
		BluetoothDevice device = getDevice(deviceId);
		if (device != null) {
			try {
				Method method = device.getClass().getMethod("removeBond",new Class[0]);
				method.invoke(device, new Object[0]);
			} catch (Exception e) {
				String log = String.format(
						"deviceDisconnect Exception: [Device:%s], [Exception:%s]", device.getName(),
						e.getMessage());
				Log.e(TAG, log);
			}
		}
	}

	/**
	 * Only closes the socket; the connection thread does the remaining cleanup.
	 */
	private static void deviceDisconnectCore(String deviceId) {
		if (deviceConnectMap.containsKey(deviceId)) {
			ThreadBluetoothConnect thread = deviceConnectMap.get(deviceId);
			thread.close();
		}
	}

	public static boolean isDeviceConnected(String deviceId) {
		return deviceConnectMap.containsKey(deviceId);
	}

	public static String getDeviceId(BluetoothDevice device) {
		return device == null ? null : device.getAddress();
	}

	/**
	 * Combines bond and connection state: bonding and unbonded are returned as they are, and a
	 * bonded device counts as bonded only while connected. A paired but idle device reports
	 * STATE_DEVICE_UNBONDED; an unknown id reports BOND_NONE.
	 */
	public static int getDeviceState(String deviceId) {
		BluetoothDevice device = getDevice(deviceId);
		if (device == null) {
			return BluetoothDevice.BOND_NONE;
		}

		int state = device.getBondState();
		if (state == STATE_DEVICE_BONDING || state == STATE_DEVICE_UNBONDED) {
			return state;
		}

		return isDeviceConnected(deviceId) ? BluetoothDevice.BOND_BONDED
				: BluetoothDevice.BOND_NONE;
	}

	/**
	 * Returns a snapshot copy, so later changes to the map do not change it.
	 */
	public static List<String> getDeviceIds() {
		return new ArrayList<String>(deviceMap.keySet());
	}

	public static List<BluetoothDevice> getDevices() {
		return new ArrayList<BluetoothDevice>(deviceMap.values());
	}

	/**
	 * Lists only devices still in deviceMap; a live connection whose device was cleared by
	 * searchDevices is left out.
	 */
	public static List<String> getConnectedDeviceIds() {
		List<String> lst = new ArrayList<String>();
		for (String deviceId : deviceMap.keySet()) {
			if (isDeviceConnected(deviceId)) {
				lst.add(deviceId);
			}
		}
		return lst;
	}

	/**
	 * Called from connection threads; posting to the Handler moves onFailed onto the Handler's
	 * thread.
	 */
	private static void sendMessageFailed(String deviceId, int type, String msg) {
		Object[] objs = new Object[] { deviceId, type, msg };
		handler.sendMessage(Message.obtain(handler, WHAT_FAILED, objs));
	}

	/**
	 * These notify methods are called only from Callback, so listeners always run on the Handler's
	 * thread.
	 */
	private static void notifyBluetoothStateChanged(int state) {
		for (OnBluetoothActionListener onDeviceActionListener : listeners) {
			onDeviceActionListener.onBluetoothStateChanged(state);
		}
	}

	private static void notifyBluetoothDiscoveryChanged(int discovery) {
		for (OnBluetoothActionListener onDeviceActionListener : listeners) {
			onDeviceActionListener.onBluetoothDiscoveryChanged(discovery);
		}
	}

	private static void notifyDeviceFound(String deviceId,
			BluetoothDevice device) {
		for (OnBluetoothActionListener onDeviceActionListener : listeners) {
			onDeviceActionListener.onDeviceFound(deviceId, device);
		}
	}

	private static void notifyDeviceStateChanged(String deviceId, int state) {
		for (OnBluetoothActionListener onDeviceActionListener : listeners) {
			onDeviceActionListener.onDeviceStateChanged(deviceId, state);
		}
	}

	private static void notifyMessageReceived(String deviceId, byte[] data) {
		for (OnBluetoothActionListener onDeviceActionListener : listeners) {
			onDeviceActionListener.onMessageReceived(deviceId, data);
		}
	}

	private static void notifyFailed(String deviceId, int type, String msg) {
		for (OnBluetoothActionListener onDeviceActionListener : listeners) {
			onDeviceActionListener.onFailed(deviceId, type, msg);
		}
	}

	/**
	 * With no filter set every device matches; the filter is applied to found and bonded devices
	 * when they are added.
	 */
	public static boolean isMatchFilter(BluetoothDevice device) {
		return deviceFilter == null ? true : deviceFilter.isMatch(device);
	}

	public static IDeviceFilter getDeviceFilter() {
		return deviceFilter;
	}

	/**
	 * Affects only devices added later; entries already in deviceMap are not filtered again.
	 */
	public static void setDeviceFilter(IDeviceFilter deviceFilter) {
		BluetoothManage.deviceFilter = deviceFilter;
	}

}
