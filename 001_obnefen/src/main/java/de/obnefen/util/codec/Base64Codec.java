/*
 * Converts byte arrays to text using a 64-character alphabet plus a pad character, and converts
 * such text back to bytes. Encoding walks the input in 3-byte groups, and encodeBlock turns each
 * group into four characters; a short final group is zero-filled and its unused output slots are
 * overwritten with the pad character. Decoding uses a lookup table built once per instance from
 * the alphabet. decodeChars converts every 4-character group except the last with decodeBlock,
 * then hands the last group to decodeFinalBlock, which writes only as many bytes as the padding
 * leaves room for.
 */
package de.obnefen.util.codec;

public class Base64Codec {
	public static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static final char PAD_CHAR = '=';

	public static final String URL_SAFE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	public static final char DOLLAR_PAD_CHAR = '$';

	public static final String URL_SAFE_ALPHABET_COPY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	public static final char TILDE_PAD_CHAR = '~';

	private static final byte ZERO_BYTE = (byte) 0x00;
	/**
	 * Shared instances handed out by the static getters; the constants they use are declared
	 * above, so they exist by the time these run.
	 */
	private static final Base64Codec STANDARD_CODEC = new Base64Codec();
	private static final Base64Codec URL_SAFE_CODEC = new Base64Codec(URL_SAFE_ALPHABET, DOLLAR_PAD_CHAR);
	private static final Base64Codec TILDE_PAD_CODEC = new Base64Codec(URL_SAFE_ALPHABET_COPY, TILDE_PAD_CHAR);

	private final char[] alphabet;
	private final int[] decodeTable;
	private final char padChar;

	public static Base64Codec getStandard() {
		return STANDARD_CODEC;
	}

	public static Base64Codec getUrlSafe() {
		return URL_SAFE_CODEC;
	}

	public static Base64Codec getTildePadded() {
		return TILDE_PAD_CODEC;
	}

	public Base64Codec() {
		this(STANDARD_ALPHABET, PAD_CHAR);
	}

	public Base64Codec(String alphabet, char padChar) {
		this(alphabet.toCharArray(), padChar);
	}

	public Base64Codec(char[] alphabet, char padChar) {
		this.padChar = padChar;
		// The array passed to the char[] constructor is kept by reference, while decodeTable is
		// built from it once, here.
		this.alphabet = alphabet;
		this.decodeTable = buildDecodeTable(alphabet, padChar);
	}

	// Maps each alphabet character to its index; sized to cover the pad character too.
	private static int[] buildDecodeTable(char[] chars, char padChar) {
		char maxChar = 0;
		for (int i = 0; i < chars.length; i++) {
			if (maxChar < chars[i]) {
				maxChar = chars[i];
			}
		}
		if (maxChar < padChar) {
			maxChar = padChar;
		}
		// Indexed directly by character code, so for the standard alphabet ('z' = 122) the table
		// has 123 entries. Characters outside the alphabet, including the pad, keep the default
		// value 0.
		int[] table = new int[maxChar + 1];
		for (int i = 0; i < chars.length; i++) {
			table[chars[i]] = i;
		}
		return table;
	}

	public String encode(byte[] bytes) {
		// A null input gives null rather than an exception.
		if (bytes == null) {
			return null;
		}
		return encodeBytes(bytes);
	}

	private String encodeBytes(byte[] bytes) {
		int length = bytes.length;
		// Number of zero bytes needed to complete the last group. For example, 4 bytes gives (3 -
		// 1) % 3 = 2, and the output is then 4 * (6 / 3) = 8 characters.
		int padding = (3 - (length % 3)) % 3;
		char[] chars = new char[4 * ((length + padding) / 3)];
		int inIndex = 0;
		int outIndex = 0;
		// Runs only while three unread bytes remain. With 4 bytes it runs once and leaves one byte
		// for the padding branch.
		while (inIndex < length - 2) {
			encodeBlock(chars, outIndex, bytes[inIndex], bytes[inIndex + 1], bytes[inIndex + 2]);
			inIndex += 3;
			outIndex += 4;
		}
		if (padding == 1) {
			// One pad means two bytes are left, which fill three real characters.
			encodeBlock(chars, outIndex, bytes[length - 2], bytes[length - 1], ZERO_BYTE);
			chars[outIndex + 3] = this.padChar;
		} else if (padding == 2) {
			encodeBlock(chars, outIndex, bytes[length - 1], ZERO_BYTE, ZERO_BYTE);
			chars[outIndex + 3] = this.padChar;
			chars[outIndex + 2] = this.padChar;
		}
		return new String(chars);
	}

	public byte[] decode(String s) {
		if (s == null) {
			return null;
		}
		char[] chars = s.toCharArray();
		// Empty text decodes to an empty array before decodeChars indexes its last two characters.
		if (chars.length == 0) {
			return new byte[0];
		}
		return decodeChars(chars);
	}

	private byte[] decodeChars(char[] chars) {
		int length = chars.length;
		// Number of trailing pad characters (0, 1 or 2)
		int padding =
			(chars[length - 2] == this.padChar ? 2 : chars[length - 1] == this.padChar ? 1 : 0);
		// Each pad removes one byte. For example, 8 characters ending in "==" give 3 * 2 - 2 = 4
		// bytes.
		byte[] bytes = new byte[3 * (length / 4) - padding];
		int inIndex = 0;
		int outIndex = 0;
		// The strict comparison stops before the final group, so the final group always goes
		// through decodeFinalBlock. With 8 characters this loop runs once.
		while (inIndex < length - 4) {
			decodeBlock(
				bytes, outIndex,
				chars[inIndex], chars[inIndex + 1], chars[inIndex + 2], chars[inIndex + 3]
			);
			inIndex += 4;
			outIndex += 3;
		}
		decodeFinalBlock(
			bytes, outIndex,
			chars[inIndex], chars[inIndex + 1], chars[inIndex + 2], chars[inIndex + 3],
			padding
		);
		return bytes;
	}

	private void encodeBlock(char[] chars, int offset, byte b0, byte b1, byte b2) {
		// Splits 24 bits into four 6-bit indices. The & 0xff masks stop sign extension of negative
		// bytes.
		chars[offset] = this.alphabet[(b0 & 0xff) >> 2];
		chars[offset + 1] = this.alphabet[((b0 & 0x03) << 4) | ((b1 & 0xff) >> 4)];
		chars[offset + 2] = this.alphabet[((b1 & 0x0f) << 2) | ((b2 & 0xff) >> 6)];
		chars[offset + 3] = this.alphabet[(b2 & 0x3f)];
	}

	private void decodeBlock(byte[] bytes, int offset, char c0, char c1, char c2, char c3) {
		final int i1 = this.decodeTable[c0];
		final int i2 = this.decodeTable[c1];
		final int i3 = this.decodeTable[c2];
		final int i4 = this.decodeTable[c3];
		bytes[offset] = (byte)((i1 << 2) | (i2 >> 4));
		bytes[offset + 1] = (byte)(((i2 & 0xf) << 4) | (i3 >> 2));
		bytes[offset + 2] = (byte)(((i3 & 0x3) << 6) | i4);
	}

	private void decodeFinalBlock(byte[] bytes, int offset, char c0, char c1, char c2, char c3, int padding) {
		final int i2 = this.decodeTable[c0];
		final int i3 = this.decodeTable[c1];
		final int i4 = this.decodeTable[c2];
		final int i5 = this.decodeTable[c3];
		bytes[offset] = (byte)((i2 << 2) | (i3 >> 4));
		// Padding 2 writes one byte and padding 1 writes two, matching the shorter array from
		// decodeChars.
		if (padding < 2) {
			bytes[offset + 1] = (byte)(((i3 & 0xf) << 4) | (i4 >> 2));
			if (padding < 1) {
				bytes[offset + 2] = (byte)(((i4 & 0x3) << 6) | i5);
			}
		}
	}
}
