/*
 * Pins the byte helpers' arithmetic with worked values for levels, hex text, big-endian reading
 * and the colour split.
 */
package cn.teldario.snow;

import static cn.teldario.snow.utils.ColorsUtils.bytes2Int;
import static cn.teldario.snow.utils.ColorsUtils.bytesToHexString;
import static cn.teldario.snow.utils.ColorsUtils.getByte;
import static cn.teldario.snow.utils.ColorsUtils.getByte2;
import static cn.teldario.snow.utils.ColorsUtils.getINTToRGB1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that every packet rests on. */
public class ColorsUtilsTest {

	@Test
	public void levelBytesAtZeroHalfAndFull() {
		// Worked: 0 scales to 0 and is raised to the floor of 2, giving 0x0002; 127.5 gives 1044,
		// which is 0x0414; 255 gives 2088, which is 0x0828.
		assertArrayEquals(new byte[]{0x00, 0x02}, new byte[]{getByte(0), getByte2(0)});
		assertArrayEquals(new byte[]{0x04, 0x14}, new byte[]{getByte(127.5f), getByte2(127.5f)});
		assertArrayEquals(new byte[]{0x08, 0x28}, new byte[]{getByte(255), getByte2(255)});
	}

	@Test
	public void hexTextAndColourParts() {
		assertEquals("", bytesToHexString(new byte[0]));
		assertEquals("02ff0a", bytesToHexString(new byte[]{2, -1, 10}));
		// Only the first four bytes count; the fifth is ignored.
		assertEquals(0x01020304, bytes2Int(new byte[]{1, 2, 3, 4, 5}));
		// The top byte 0xC4 comes out last, as w.
		assertArrayEquals(new int[]{0x11, 0x22, 0x33, 0xC4}, getINTToRGB1(0xC4112233));
	}
}
