/*
 * Holds process-wide static state shared by the activity and fragments: the bound Bluetooth
 * service, the chosen device and its name, switch flags, the flags that keep the rainbow and flash
 * loops running, and one dialog.
 */
package cn.teldario.snow;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;

import cn.teldario.snow.service.BluetoothLeService;

public class MyApplication extends Application {
	public static BluetoothLeService bluetoothLeService;
	public static BluetoothDevice device;
	public static String device_name;
	public static boolean rgb_sw = false;
	public static boolean light_sw = false;
	public static boolean rainbow = false;
	public static boolean flash = false;
	public static boolean falg = false;
	public static Dialog dialog = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
