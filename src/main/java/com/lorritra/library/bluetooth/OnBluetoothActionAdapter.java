/*
 * Empty implementation of every OnBluetoothActionListener callback, so a subclass overrides only
 * the events it needs before being registered with BluetoothManage.addOnBluetoothActionListener.
 */
package com.lorritra.library.bluetooth;

import android.bluetooth.BluetoothDevice;

public class OnBluetoothActionAdapter implements OnBluetoothActionListener {

	@Override
	public void onBluetoothStateChanged(int state) { }

	@Override
	public void onBluetoothDiscoveryChanged(int discovery) { }

	@Override
	public void onDeviceFound(String deviceId, BluetoothDevice device) { }

	@Override
	public void onDeviceLost(String deviceId, BluetoothDevice device) { }

	@Override
	public void onDeviceStateChanged(String deviceId, int state) { }

	@Override
	public void onMessageReceived(String deviceId, byte[] data) { }

	@Override
	public void onFailed(String deviceId, int type, String msg) { }

}
