package cn.teldario.snow.service;

import android.bluetooth.BluetoothGattCharacteristic;

public class SampleGattAttributes {
	/** The lamp's serial service and its write characteristic. */
	public static final String LAMP_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static final String LAMP_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/** The characteristic every packet is written to; null until services are discovered. */
	public static BluetoothGattCharacteristic SEND_CHARACT;
}
