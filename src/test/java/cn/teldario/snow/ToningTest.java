/*
 * Drives the toning screen through Host on Robolectric and checks the bytes h.last() returns and
 * the values saved through UtilSharedPreference. Each test builds a fresh Host and seeds
 * preferences before h.start() where the screen must see them at start. Every test that expects a
 * packet calls h.connect() first. Clearing h.written before an action keeps earlier traffic out of
 * the assertions that follow, and MyApplication.rgb_sw is checked as static state after a click.
 */
package cn.teldario.snow;

import static cn.teldario.snow.Host.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.teldario.snow.utils.UtilSharedPreference;

@RunWith(RobolectricTestRunner.class)
public class ToningTest {

	/**
	 * A tap with no movement: down and up share the same coordinates and event time 0, so a view
	 * sees one point whichever event it reads. h.idle() runs before the caller asserts.
	 */
	private static void touch(Host h, View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		h.idle();
	}

	@Test
	public void lampSwitchSendsSavedColourOnAndEmptyPacketOff() throws Exception {
		Host h = new Host();
		// Both values are saved before h.start() because the packet asserted right after
		// h.connect() depends on them.
		UtilSharedPreference.saveInt(h.app, "off", Color.rgb(255, 128, 0));
		UtilSharedPreference.saveInt(h.app, "seekarc", 100);
		h.start();
		h.connect();
		assertArrayEquals(packet(2, 0, 2, 0, 2, 8, 0x28, 0, 2, 128), h.last());
		assertTrue(MyApplication.rgb_sw);
		h.view(R.id.cb_off).performClick();
		assertArrayEquals(new byte[0], h.last());
		assertFalse(MyApplication.rgb_sw);
	}

	@Test
	public void lampOnIsEmptyWithoutColourAndOnSunshineTab() throws Exception {
		Host h = new Host();
		h.start();
		h.connect();
		assertArrayEquals(new byte[0], h.last());
		h.view(R.id.cb_off).performClick();
		h.view(R.id.rb_sunshine).performClick();
		UtilSharedPreference.saveInt(h.app, "sunshine", 200);
		// After this clear, nothing sent before the cb_off click below can be what h.last()
		// returns, although a sunshine value of 200 is already saved.
		h.written.clear();
		h.view(R.id.cb_off).performClick();
		assertArrayEquals(new byte[0], h.last());
		assertTrue(MyApplication.rgb_sw);
	}

	@Test
	public void ringAndArcSendRedBlueAndMixedPackets() throws Exception {
		Host h = new Host();
		UtilSharedPreference.saveInt(h.app, "seekarc", 50);
		h.start();
		h.connect();
		View ring = h.view(R.id.nvp_toning).findViewById(R.id.rl_layout);
		// 100 px from the ring's centre: red at 0°, blue at 5/7 of the turn, yellow at 2/7.
		touch(h, ring, 220, 120);
		assertArrayEquals(packet(2, 0, 2, 0, 2, 4, 0x14, 0, 2, 0), h.last());
		// (97.75, 22.51) lies at (-22.25, -97.49) from the centre, a radius of about 100. With y
		// growing downward that is 257.1°, or 5/7 of 360° measured clockwise from the positive x
		// axis.
		touch(h, ring, 97.75f, 22.51f);
		assertArrayEquals(packet(2, 0, 2, 4, 0x14, 0, 2, 0, 2, 0), h.last());
		// This point mirrors the previous one below the centre: an offset of (-22.25, 97.49), at
		// 102.9°, which is 2/7 of the turn.
		touch(h, ring, 97.75f, 217.49f);
		assertArrayEquals(packet(2, 0, 2, 0, 2, 4, 0x14, 0, 2, 127), h.last());
		assertEquals(Color.YELLOW, UtilSharedPreference.getIntValue(h.app, "off"));
		// The two stored numbers are the last touch's offset from the centre, -22.25 and 97.49, as
		// whole numbers.
		assertEquals(-22, UtilSharedPreference.getIntValue(h.app, "xRockPosition"));
		assertEquals(97, UtilSharedPreference.getIntValue(h.app, "yRockPosition"));

		// The 25 below holds when (120, 60) lies level with the arc's centre and to its right. The
		// SeekArc stub then measures 90° from the top, and round(90 / 3.6) = 25.
		touch(h, h.view(R.id.seekArc), 120, 60);
		assertEquals(25, UtilSharedPreference.getIntValue(h.app, "seekarc"));
		assertArrayEquals(packet(2, 0, 2, 0, 2, 2, 0x0A, 0, 2, 63), h.last());
	}

	@Test
	@Config(qualifiers = "w411dp-h731dp-xxhdpi")
	public void screensAboveFiveInchesGetTheLargerRing() throws Exception {
		Host h = new Host();
		h.start();
		View ring = h.view(R.id.nvp_toning).findViewById(R.id.rl_layout);
		// At xxhdpi (480 dpi, density 3) a 411 × 731 dp screen is 1233 × 2193 px, about 2.57 ×
		// 4.57 inches, with a diagonal near 5.24 inches. The ring is expected at 320 dp, which
		// becomes 960 px at density 3.
		assertEquals(320 * 3, ring.getWidth());
	}

	@Test
	public void sunshineBarsSendWarmAndColdParts() throws Exception {
		Host h = new Host();
		h.start();
		h.connect();
		// h.idle() comes after both setProgress calls, so the packet checked is what h.last()
		// gives once both bars have moved.
		h.view(R.id.rb_sunshine).performClick();
		((SeekBar) h.view(R.id.sunshine_seekbar)).setProgress(200);
		((SeekBar) h.view(R.id.light_seekbar)).setProgress(50);
		h.idle();
		assertEquals(200, UtilSharedPreference.getIntValue(h.app, "sunshine"));
		assertEquals(50, UtilSharedPreference.getIntValue(h.app, "light"));
		assertArrayEquals(packet(1, 3, 0x33, 0, 2, 0, 2, 0, 0xE1), h.last());
	}

	@Test
	public void timerWheelsFillTheFieldAndSaveSendsIt() throws Exception {
		Host h = new Host();
		UtilSharedPreference.saveInt(h.app, "hour", 7);
		UtilSharedPreference.saveInt(h.app, "min", 30);
		h.start();
		h.connect();
		h.view(R.id.iv_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling must dismiss the dialog; a fresh dialog is then opened for the edit.
		dialog.findViewById(R.id.tv_cancel).performClick();
		assertFalse(dialog.isShowing());

		h.view(R.id.iv_time).performClick();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.cb_open).performClick();
		dialog.findViewById(R.id.cb_close).performClick();
		dialog.findViewById(R.id.et_open).performClick();
		View hours = dialog.findViewById(R.id.year);
		// With no density qualifier the wheel's rows are 40 px high. Dragging from y 60 to y 20
		// moves the wheel round(40 / 40) = 1 item forward, from the saved hour 7 to 8. No move
		// event is sent, so the up event alone sets the item.
		hours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
		assertEquals("08:30", ((EditText) dialog.findViewById(R.id.et_open)).getText().toString());

		h.written.clear();
		dialog.findViewById(R.id.tv_storage).performClick();
		assertFalse(dialog.isShowing());
		// Saving writes two packets. The time packet is the later one, and bytes 13 and 14 hold 8
		// and 30, the same hour and minute the field shows.
		assertEquals(2, h.written.size());
		byte[] time = h.last();
		assertEquals(0x0B, time[0]);
		assertEquals((byte) 0xA0, time[8]);
		assertEquals(8, time[13]);
		assertEquals(30, time[14]);
		assertEquals("08:30", UtilSharedPreference.getStringValue(h.app, "open"));
		// The open time is stored and sent, yet the latest toast must be exactly this text; the
		// close time is never filled in.
		assertEquals("请设置关灯时间", ShadowToast.getTextOfLatestToast());

		// A typed time without a colon is not set.
		h.view(R.id.iv_time).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_open)).setText("7");
		h.written.clear();
		dialog.findViewById(R.id.tv_storage).performClick();
		// A refused save shows up twice: the toast changes to the open-time prompt, and written
		// stays empty after the clear above.
		assertEquals("请设置开灯时间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, h.written.size());
	}
}
