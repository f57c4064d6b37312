package com.mp4.maker;

/**
 * Byte-order helpers for the headers MP4make writes in front of its frames.
 */
public class OWSPUtil {

	/**
	 * The 4-byte big-endian form of value, most significant byte first; for example 0x01020304
	 * gives {1, 2, 3, 4}.
	 */
	public static byte[] BigEdition(int value) {
		byte[] b = new byte[4];
		b[0] = (byte) ((value >>> 24) & 0xff);
		b[1] = (byte) ((value >>> 16) & 0xff);
		b[2] = (byte) ((value >>> 8) & 0xff);
		b[3] = (byte) (value & 0xff);
		return b;
	}

	/** The int read back from 4 big-endian bytes at offset. */
	public static int FromBigEdition(byte[] b, int offset) {
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}
}
