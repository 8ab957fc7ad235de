/*
 * Tests build one Host per case and then either call start or set activity themselves, since view
 * reads through activity. connect saves the lamp's address, taps the state icon and lets the lamp
 * answer; lampConnects alone serves tests that open the connection another way. Packets arrive in
 * written in order, and last returns the newest.
 */
package cn.teldario.snow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import cn.teldario.snow.service.BluetoothLeService;
import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.UtilSharedPreference;
import licence.LicenceServer;

/**
 * The host's part, as a phone and the world around it would play it: the licence stand-in on this
 * machine, BluetoothLeService's binder, the Bluetooth adapter and one lamp whose GATT records
 * every packet it receives.
 */
public class Host {
	public static final String LAMP = "00:11:22:33:44:55";
	public final Application app = RuntimeEnvironment.getApplication();
	public final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	public final BluetoothDevice lamp = adapter.getRemoteDevice(LAMP);
	public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
	public BluetoothGatt gatt;
	public HomeActivity activity;

	public Host() throws Exception {
		// Process-wide state from an earlier run in this JVM.
		MyApplication.rainbow = MyApplication.flash = MyApplication.falg = MyApplication.rgb_sw = MyApplication.light_sw = false;
		// SEND_CHARACT is cleared so a test sees it set only by its own service discovery.
		MyApplication.device = null;
		MyApplication.dialog = null;
		SampleGattAttributes.SEND_CHARACT = null;
		// HTTP requests go through a proxy on the loopback address; a proxy port set beforehand is
		// kept, otherwise 18080 is used.
		System.setProperty("http.proxyHost", "127.0.0.1");
		if (System.getProperty("http.proxyPort") == null) {
			System.setProperty("http.proxyPort", "18080");
		}
		LicenceServer.start();
		// A service built and created here answers binds to BluetoothLeService with its binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class).create().get().onBind(null));
		shadowOf(adapter).setEnabled(true);
		shadowOf(lamp).setName("");
		// Runs when the app opens a GATT to the lamp: the GATT is kept, the lamp's service with
		// its write characteristic is offered for discovery, and the app's callback is wrapped.
		shadowOf(lamp).setGattConnectionInterceptor(g -> {
			gatt = g;
			BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.LAMP_SERVICE), 0);
			service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.LAMP_WRITE),
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			ShadowBluetoothGatt shadow = shadowOf(g);
			shadow.addDiscoverableService(service);
			// The wrapper forwards connection and discovery events to the app's callback but keeps
			// writes to itself, so the app never gets onCharacteristicWrite.
			BluetoothGattCallback appCallback = shadow.getGattCallback();
			shadow.setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
					appCallback.onConnectionStateChange(gatt, status, newState);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					appCallback.onServicesDiscovered(gatt, status);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
					// Cloned so a later change to the characteristic's value cannot alter a
					// recorded packet.
					written.add(c.getValue().clone());
				}
			});
		});
	}

	/** HomeActivity started, and the licence service's answer shown. */
	public HomeActivity start() {
		activity = Robolectric.setupActivity(HomeActivity.class);
		// Polls, idling the main looper, until some alert dialog has been shown.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	/** Connects to the saved lamp through the state icon, and switches it on. */
	public void connect() {
		UtilSharedPreference.saveString(app, "device", LAMP);
		view(R.id.iv_blettoth_state).performClick();
		lampConnects();
		view(R.id.cb_off).performClick();
	}

	/** The lamp answers the connection, and its services are found. */
	public void lampConnects() {
		// Tells the app's callback the lamp is connected; idle then runs what the app posted to
		// the main looper in reply.
		shadowOf(gatt).notifyConnection(LAMP);
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		// Each pass checks the deadline, idles the main looper and sleeps 10 ms; past 10 seconds
		// it fails with timed out.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public <T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	/** A 20-byte packet that starts with these bytes. */
	public static byte[] packet(int... head) {
		// Bytes past the head stay 0, so packet(3, 0, 2) is 3, 0, 2 and seventeen zeros; more than
		// 20 head values overrun the array and throw.
		byte[] packet = new byte[20];
		for (int i = 0; i < head.length; i++) {
			packet[i] = (byte) head[i];
		}
		return packet;
	}

	public byte[] last() {
		return written.get(written.size() - 1);
	}
}
