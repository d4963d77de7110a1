package de.obnefen.util.codec;

public class ByteCodec {
	/**
	 * Writes 4 bytes containing the given int value, in the
	 * big-endian byte order, into buf starting at the given
	 * offset.
	 */
	public static void putInt(int value, byte[] buf, int offset) {
		buf[offset] = (byte) ((value >>> 24) & 0xff);
		buf[offset + 1] = (byte) ((value >>> 16) & 0xff);
		buf[offset + 2] = (byte) ((value >>> 8) & 0xff);
		buf[offset + 3] = (byte) ((value) & 0xff);
	}

	/**
	 * Writes 8 bytes containing the given long value, in the
	 * big-endian byte order, into buf starting at the given
	 * offset.
	 */
	public static void putLong(long value, byte[] buf, int offset) {
		buf[offset] = (byte) ((value >>> 56) & 0xff);
		buf[offset + 1] = (byte) ((value >>> 48) & 0xff);
		buf[offset + 2] = (byte) ((value >>> 40) & 0xff);
		buf[offset + 3] = (byte) ((value >>> 32) & 0xff);
		buf[offset + 4] = (byte) ((value >>> 24) & 0xff);
		buf[offset + 5] = (byte) ((value >>> 16) & 0xff);
		buf[offset + 6] = (byte) ((value >>> 8) & 0xff);
		buf[offset + 7] = (byte) ((value) & 0xff);
	}

	/**
	 * Gets 4 bytes starting at offset and interpreted
	 * as a big-endian 32-bit signed value.
	 */
	public static int getInt(byte[] buf, int offset) {
		// The first byte is left unmasked so its sign fills the top bits, e.g. FF FF FF FE gives
		// -2.
		return ((buf[offset    ] << 24) +
			(( buf[offset + 1] & 0xff) << 16) +
			(( buf[offset + 2] & 0xff) << 8) +
			(( buf[offset + 3] & 0xff)));
	}

	/**
	 * Gets 8 bytes starting at offset and interpreted as
	 * a big-endian 64-bit signed value.
	 */
	public static long getLong(byte[] buf, int offset) {
		// Each byte is cast to long before shifting, because an int shift uses only the low 5 bits
		// of the count. The unmasked first byte carries the sign.
		return  ((long)buf[offset] << 56) |
			((long)(buf[offset + 1] & 0xff) << 48) |
			((long)(buf[offset + 2] & 0xff) << 40) |
			((long)(buf[offset + 3] & 0xff) << 32) |
			((long)(buf[offset + 4] & 0xff) << 24) |
			((long)(buf[offset + 5] & 0xff) << 16) |
			((long)(buf[offset + 6] & 0xff) << 8) |
			((long)(buf[offset + 7] & 0xff));
	}
}
