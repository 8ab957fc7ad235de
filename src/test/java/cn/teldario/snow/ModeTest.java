/*
 * Checks with a connected lamp that the mode buttons send their packets, that the looping modes
 * keep sending, and that leaving the mode tab stops them.
 */
package cn.teldario.snow;

import static cn.teldario.snow.Host.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {

	@Test
	public void modesSendTheirPacketsAndLoopsStopOnTabChange() throws Exception {
		Host h = new Host();
		h.start();
		h.connect();
		h.view(R.id.rb_mode).performClick();
		h.view(R.id.mode02).performClick();
		assertArrayEquals(packet(3, 0, 2, 0, 2, 0, 2, 4, 20), h.last());

		// Cleared so the looping mode's first two packets sit at indexes 0 and 1.
		h.written.clear();
		h.view(R.id.mode01).performClick();
		h.await(() -> h.written.size() >= 2);
		assertArrayEquals(packet(3, 0, 2, 0, 2, 8, 40, 0, 2, 0), h.written.get(0));
		assertArrayEquals(packet(3, 0, 2, 0, 2, 8, 40, 0, 2, 127), h.written.get(1));

		h.view(R.id.mode07).performClick();
		assertFalse(MyApplication.rainbow);
		h.await(() -> h.last()[0] == (byte) 0xAA);

		h.view(R.id.rb_tiao).performClick();
		// Two waits of 1.6 s after the tab switch: no packet may arrive during the second, which
		// shows the loop stopped.
		Thread.sleep(1600);
		h.idle();
		int sent = h.written.size();
		Thread.sleep(1600);
		h.idle();
		assertEquals(sent, h.written.size());
	}
}
