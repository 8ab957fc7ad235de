/*
 * Keeps one BLE connection at a time for bound clients. A client gets the service through
 * LocalBinder, calls initialize to find the adapter, then calls connect with an address.
 * mGattCallback turns connection changes into broadcasts, starts service discovery on connect, and
 * after discovery stores the lamp's write characteristic in SampleGattAttributes.SEND_CHARACT
 * before broadcasting. Writes and disconnects go through mBluetoothGatt and do nothing until a
 * connection has been opened.
 */
package cn.teldario.snow.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.teldario.snow.MyApplication;
import cn.teldario.snow.config.Constant;

import java.util.UUID;

/**
 * Holds the GATT connection to the lamp and reports its state as Constant's broadcasts.
 */
public class BluetoothLeService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * onBind hands this to local clients so they can call the service's methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(Constant.ACTION_GATT_CONNECTED));
				// Discovery is started on each connect; its result arrives in
				// onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(Constant.ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID.fromString(SampleGattAttributes.LAMP_SERVICE));
			// If the lamp lacks the service, SEND_CHARACT keeps whatever it held before, yet the
			// discovered broadcast is still sent.
			if (service != null) {
				SampleGattAttributes.SEND_CHARACT = service.getCharacteristic(UUID.fromString(SampleGattAttributes.LAMP_WRITE));
			}
			sendBroadcast(new Intent(Constant.ACTION_GATT_SERVICES_DISCOVERED));
		}
	};

	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager leaves the adapter null, and connect then refuses every
		// address.
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/** Connects to the lamp at this address, which becomes MyApplication.device. */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// An earlier connection is closed first, so at most one GATT stays open.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		MyApplication.device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = MyApplication.device.connectGatt(this, false, mGattCallback);
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// mBluetoothGatt stays set after disconnect, so the next connect closes it.
			mBluetoothGatt.disconnect();
		}
	}

	public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}
}
