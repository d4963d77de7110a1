/*
 * Converts bytes to lowercase hexadecimal text, two digits per byte, and back. Decoding accepts
 * either letter case through a 128-entry lookup table filled in the static initializer.
 */
package de.obnefen.util.codec;

public class HexCodec {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	private static final byte[] HEX_DECODE_TABLE = new byte[128];

	static {
		for (int i = 0; i < HEX_DIGITS.length; i++) {
			HEX_DECODE_TABLE[HEX_DIGITS[i]] = (byte) i;
			HEX_DECODE_TABLE[Character.toUpperCase(HEX_DIGITS[i])] = (byte) i;
		}
	}

	public String encode(byte[] buf) {
		char[] hex = new char[2 * buf.length];
		for (int i = 0; i < buf.length; i++) {
			// The high nibble comes first, so 0xA5 gives "a5".
			hex[2 * i]     = HEX_DIGITS[(buf[i] & 0xF0) >> 4];
			hex[2 * i + 1] = HEX_DIGITS[(buf[i] & 0x0F)];
		}
		return new String(hex);
	}

	public byte[] decode(String s) {
		// Odd lengths round up. A lone trailing digit becomes a high nibble, so "abc" gives {
		// 0xab, 0xc0 }.
		byte[] buf = new byte[(s.length() + 1) / 2];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) ((HEX_DECODE_TABLE[s.charAt(2*i)] << 4) |
				(2*i + 1 < s.length() ? HEX_DECODE_TABLE[s.charAt(2*i + 1)] : 0));
		}
		return buf;
	}
}
