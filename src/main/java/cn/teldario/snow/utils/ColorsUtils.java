package cn.teldario.snow.utils;

/**
 * Byte helpers for the lamp's packets. A channel level is 16 bits: a value from 0 to 255 maps to
 * 2..2088 (0x0002..0x0828), sent high byte first.
 */
public class ColorsUtils {

	private static int level(float v) {
		return Math.max(2, Math.round(v * 2088 / 255));
	}

	/** High byte of the channel level. */
	public static byte getByte(float v) {
		return (byte) (level(v) >> 8);
	}

	/** Low byte of the channel level. */
	public static byte getByte2(float v) {
		return (byte) level(v);
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The first four bytes as a big-endian int. */
	public static int bytes2Int(byte[] bytes) {
		return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
	}

	/** {r, g, b, w} from bits 16-23, 8-15, 0-7 and 24-31. */
	public static int[] getINTToRGB1(int color) {
		return new int[]{(color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, (color >>> 24) & 0xff};
	}

	/** Milliseconds as mm:ss. */
	public static String getD(int ms) {
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
