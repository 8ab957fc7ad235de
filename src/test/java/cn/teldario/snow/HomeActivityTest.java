/*
 * Robolectric checks of the home screen's navigation: the start-up request to enable Bluetooth and
 * the service binding, the three bottom tabs and the two toning sub-tabs each bringing up their
 * fragment, and the auto-connect checkbox writing through to preferences. Each test builds a fresh
 * Host, and tab reads the pager's current page back through its adapter.
 */
package cn.teldario.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teldario.snow.config.Constant;
import cn.teldario.snow.fragment.ModeFragment;
import cn.teldario.snow.fragment.RGBFragment;
import cn.teldario.snow.fragment.SettingFragment;
import cn.teldario.snow.fragment.SunshineFragment;
import cn.teldario.snow.fragment.ToningFragment;
import cn.teldario.snow.utils.UtilSharedPreference;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** The page that the pager shows after the tab is tapped. */
	private static Fragment tab(Host h, int pagerId, int tabId) {
		h.view(tabId).performClick();
		ViewPager pager = h.view(pagerId);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	@Test
	public void startsWithThreeTabsEachShowingItsPage() throws Exception {
		Host h = new Host();
		// With the adapter disabled before start, the activity asks the user to enable Bluetooth,
		// which the next started intent shows.
		shadowOf(h.adapter).setEnabled(false);
		h.start();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(h.activity).getNextStartedActivity().getAction());
		// The bind is answered by the service whose binder Host registered.
		assertNotNull(MyApplication.bluetoothLeService);
		assertTrue(shadowOf(h.app).hasReceiverForIntent(new Intent(Constant.ACTION_GATT_CONNECTED)));
		assertTrue(tab(h, R.id.nvp_pager, R.id.rb_mode) instanceof ModeFragment);
		assertNotNull(h.view(R.id.mode01));
		assertTrue(tab(h, R.id.nvp_pager, R.id.rb_site) instanceof SettingFragment);
		assertTrue(tab(h, R.id.nvp_pager, R.id.rb_tiao) instanceof ToningFragment);
	}

	@Test
	public void toningSubTabsSwitchBetweenRgbAndSunshine() throws Exception {
		Host h = new Host();
		h.start();
		// The toning page holds a pager of its own, nvp_toning, switched by its radio buttons.
		assertTrue(tab(h, R.id.nvp_toning, R.id.rb_sunshine) instanceof SunshineFragment);
		assertTrue(tab(h, R.id.nvp_toning, R.id.rb_rgb) instanceof RGBFragment);
	}

	@Test
	public void autoConnectSettingIsStored() throws Exception {
		Host h = new Host();
		h.start();
		// Each click toggles the checkbox, and the stored value follows it both ways.
		h.view(R.id.cb_auto).performClick();
		assertTrue(UtilSharedPreference.getBooleanValue(h.app, "auto"));
		h.view(R.id.cb_auto).performClick();
		assertTrue(!UtilSharedPreference.getBooleanValue(h.app, "auto"));
	}
}
