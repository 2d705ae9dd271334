/*
 * Registers a bonded fake device with the shadow Bluetooth adapter, adds a failure listener, then
 * runs a search and a connect by address. The connect is expected to fail, and the test polls for
 * up to 10 s until onFailed records exactly one failure of the connect type.
 */
package com.lorritra.library.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorritra.mobilephone.syngenta.AppTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManageTest {

	@Test
	public void aFailedConnectReachesTheListener() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		// The device is marked bonded and put in the bonded set, so it is found by address.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		final List<String> failures = new ArrayList<String>();
		BluetoothManage.addOnBluetoothActionListener(new OnBluetoothActionAdapter() {
			@Override
			public void onFailed(String deviceId, int type, String msg) {
				failures.add(deviceId + " " + type + " " + msg);
			}
		});

		BluetoothManage.searchDevices();
		BluetoothManage.deviceConnect("00:11:22:33:44:55");
		AppTestHelper.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !failures.isEmpty();
			}
		}, 10000);
		// Matching the whole list also proves onFailed ran only once.
		assertEquals("[00:11:22:33:44:55 " + BluetoothManage.FAILED_TYPE_CONNECT + " 连接失败]", failures.toString());
	}
}
