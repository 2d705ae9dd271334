/*
 * Callbacks for adapter, discovery, device and data events; those BluetoothManage delivers run on
 * its Handler's thread, with the device address as deviceId.
 */
package com.lorritra.library.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface OnBluetoothActionListener {
	void onBluetoothStateChanged(int state);
	void onBluetoothDiscoveryChanged(int discovery);

	void onDeviceFound(String deviceId, BluetoothDevice device);
	void onDeviceLost(String deviceId, BluetoothDevice device);

	void onDeviceStateChanged(String deviceId, int state);
	void onMessageReceived(String deviceId, byte[] data);

	void onFailed(String deviceId, int type, String msg);
}
