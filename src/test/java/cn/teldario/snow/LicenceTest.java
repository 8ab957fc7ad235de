/*
 * Checks the licence flow through LicenceServer. When the server refuses during start, a
 * non-cancelable alert shows, "0" is stored under StringKey in the info preferences, and pressing
 * the alert's button brings a new alert back. With no network, a stored "0" shows the alert at
 * start without contacting the server.
 */
package cn.teldario.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import licence.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@Test
	public void refusalShowsAlertThatComesBackAfterRetry() throws Exception {
		Host h = new Host();
		// Cleared so the await below sees only the report this start sends.
		LicenceServer.deviceReport = null;
		h.start();
		h.await(() -> LicenceServer.deviceReport != null);
		assertTrue(LicenceServer.deviceReport.contains("action:DeviceSum"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertFalse(shadowOf(alert).isCancelable());
		assertEquals("0", h.app.getSharedPreferences("info", Context.MODE_PRIVATE).getString("StringKey", null));

		alert.findViewById(com.fs.R.id.bt_closeLight).performClick();
		// Two seconds of looper time let the alert return as a new dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(alert, again);
		assertFalse(alert.isShowing());
		assertTrue(again.isShowing());
	}

	@Test
	public void offlineStoredRefusalShowsAlertAtStart() throws Exception {
		Host h = new Host();
		// A null active network makes the network check read offline.
		shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		h.app.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("StringKey", "0").commit();
		LicenceServer.deviceReport = null;
		h.start();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No report reached the server, so the stored value alone decided.
		assertEquals(null, LicenceServer.deviceReport);
	}
}
