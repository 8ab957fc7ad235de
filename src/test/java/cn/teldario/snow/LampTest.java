/*
 * Each test starts a fresh Host, plays the lamp's side through the scan callback and lampConnects,
 * and checks what the app shows and stores: dialogs, the state icon's drawable, saved preferences,
 * the name field and the discovered write characteristic. Preferences set before start, such as
 * device and auto, decide whether the app connects by itself.
 */
package cn.teldario.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.teldario.snow.service.SampleGattAttributes;
import cn.teldario.snow.utils.UtilSharedPreference;

@RunWith(RobolectricTestRunner.class)
public class LampTest {

	private static int icon(ImageView v) {
		// Icons are compared by the drawable resource id they were created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Search, and the lamp answers the scan; a named device is left out by the list's filter. */
	private ListView search(Host h) {
		h.view(R.id.iv_search).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		BluetoothDevice other = h.adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(other).setName("Phone");
		shadowOf(h.adapter).getSingleLeScanCallback().onLeScan(other, -50, new byte[0]);
		shadowOf(h.adapter).getSingleLeScanCallback().onLeScan(h.lamp, -50, new byte[0]);
		h.idle();
		return list.findViewById(R.id.lv_devices);
	}

	@Test
	public void searchListsLampsBySavedNameForTenSeconds() throws Exception {
		Host h = new Host();
		// A name saved under the lamp's address is what the list shows for it.
		UtilSharedPreference.saveString(h.app, Host.LAMP, "Desk");
		h.start();
		ListView list = search(h);
		assertEquals(1, list.getCount());
		assertEquals("Desk", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
		// After ten seconds of main-looper time the scan has been stopped and no callback is left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(shadowOf(h.adapter).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void tappingLampConnectsAndFindsItsWriteCharacteristic() throws Exception {
		Host h = new Host();
		h.start();
		ListView list = search(h);
		// The latest dialog here is still the search list.
		Dialog searching = ShadowDialog.getLatestDialog();
		list.performItemClick(null, 0, 0);
		h.idle();
		assertTrue(shadowOf(h.adapter).getLeScanCallbacks().isEmpty());
		assertFalse(searching.isShowing());
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		// The name is set only after the tap, so the field's Lamp text comes from the device once
		// connected.
		shadowOf(h.lamp).setName("Lamp");
		h.lampConnects();
		assertFalse(connecting.isShowing());
		// A successful connection saves the address under device, which the state icon and
		// auto-connect read in the other tests.
		assertEquals(Host.LAMP, UtilSharedPreference.getStringValue(h.app, "device"));
		assertEquals("Lamp", ((EditText) h.view(R.id.et_name)).getText().toString());
		assertEquals(R.mipmap.bluetooth, icon(h.view(R.id.iv_blettoth_state)));
		// Service discovery ran during lampConnects and found the lamp's write characteristic.
		assertEquals(SampleGattAttributes.LAMP_WRITE, SampleGattAttributes.SEND_CHARACT.getUuid().toString());
	}

	@Test
	public void stateIconDisconnectsThenReconnectsToSavedLamp() throws Exception {
		Host h = new Host();
		UtilSharedPreference.saveString(h.app, "device", Host.LAMP);
		h.start();
		// Three taps in turn: connect, disconnect, then connect again to the same saved address.
		h.view(R.id.iv_blettoth_state).performClick();
		assertTrue(MyApplication.dialog.isShowing());
		h.lampConnects();
		assertNull(MyApplication.dialog);
		assertTrue(MyApplication.light_sw);

		h.view(R.id.iv_blettoth_state).performClick();
		h.idle();
		assertFalse(MyApplication.light_sw);
		assertEquals(R.mipmap.bluetooth_o, icon(h.view(R.id.iv_blettoth_state)));

		h.view(R.id.iv_blettoth_state).performClick();
		// Held before lampConnects because the app clears MyApplication.dialog once connected, as
		// the first round showed.
		Dialog connecting = MyApplication.dialog;
		assertTrue(connecting.isShowing());
		h.lampConnects();
		assertFalse(connecting.isShowing());
		assertTrue(MyApplication.light_sw);
	}

	@Test
	public void aRotatedHomeScreenStillConnects() throws Exception {
		Host h = new Host();
		// recreate rebuilds the activity as a rotation would; start is not used, so activity is
		// set directly and no licence dialog is awaited.
		h.activity = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
		h.connect();
		assertEquals(R.mipmap.bluetooth, icon(h.view(R.id.iv_blettoth_state)));
	}

	/** Taps the name field, types the name and touches outside it. */
	private static void rename(Host h, String text) {
		EditText name = h.view(R.id.et_name);
		name.performClick();
		// Tapping makes the field focusable for editing, and the touch outside turns that off
		// again.
		assertTrue(name.isFocusable());
		name.setText(text);
		View outside = h.view(R.id.rl_layout);
		// The touch is at x = 1, halfway down rl_layout, in that view's own coordinates.
		outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, outside.getHeight() / 2, 0));
		assertFalse(name.isFocusable());
	}

	@Test
	public void renameIsSavedUnderTheLampsAddress() throws Exception {
		Host h = new Host();
		h.start();
		// With no lamp connected yet there is no address to save the name under.
		rename(h, "Desk");
		assertNull(UtilSharedPreference.getStringValue(h.app, Host.LAMP));
		// Once connected, the same rename is stored with the lamp's address as key.
		h.connect();
		rename(h, "Desk");
		assertEquals("Desk", UtilSharedPreference.getStringValue(h.app, Host.LAMP));
	}

	@Test
	public void autoConnectAtStartConnectsToSavedLamp() throws Exception {
		Host h = new Host();
		// All three preferences are set before start, so the app connects on its own and gatt is
		// set without a tap.
		UtilSharedPreference.saveBoolean(h.app, "auto", true);
		UtilSharedPreference.saveString(h.app, "device", Host.LAMP);
		UtilSharedPreference.saveString(h.app, Host.LAMP, "Desk");
		h.start();
		assertNotNull(h.gatt);
		Dialog connecting = MyApplication.dialog;
		assertTrue(connecting.isShowing());
		h.lampConnects();
		assertFalse(connecting.isShowing());
		// The name saved under the address fills the field once connected.
		assertEquals("Desk", ((EditText) h.view(R.id.et_name)).getText().toString());
		assertNotNull(SampleGattAttributes.SEND_CHARACT);
	}
}
