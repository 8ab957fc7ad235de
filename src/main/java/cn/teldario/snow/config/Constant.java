/*
 * Names the three GATT state broadcasts that BluetoothLeService sends, and builds a filter
 * matching all three for a receiver to register with.
 */
package cn.teldario.snow.config;

import android.content.IntentFilter;

public class Constant {
	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

	/**
	 * Each call returns a new filter.
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		return filter;
	}
}
