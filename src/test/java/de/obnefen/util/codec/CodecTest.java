/*
 * Tests that the three Base64Codec alphabets agree with java.util.Base64, that HexCodec handles
 * letter case, and that ByteCodec stores int and long values big-endian.
 */
package de.obnefen.util.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class CodecTest {
	@Test
	void base64ThreeAlphabets() {
		// The first two bytes give the 6-bit groups 62 and 63, the only two where the standard and
		// URL alphabets differ.
		byte[] all = {(byte) 0xfb, (byte) 0xff, 0, 0x3e, 0x7f, -1};
		// Lengths 0 to 6 leave 0, 2 or 1 bytes over a multiple of three, so they need 0, 2 or 1
		// pad characters.
		for (int n = 0; n <= all.length; n++) { // covers 0, 1 and 2 pad chars
			byte[] data = Arrays.copyOf(all, n);
			String std = Base64.getEncoder().encodeToString(data);
			String url = Base64.getUrlEncoder().encodeToString(data);
			assertEquals(std, Base64Codec.getStandard().encode(data));
			// The expected text is the JDK URL encoding with each '=' pad replaced by the codec's
			// own pad character.
			assertEquals(url.replace('=', '$'), Base64Codec.getUrlSafe().encode(data));
			assertEquals(url.replace('=', '~'), Base64Codec.getTildePadded().encode(data));
			assertArrayEquals(data, Base64Codec.getStandard().decode(std));
			assertArrayEquals(data, Base64Codec.getUrlSafe().decode(url.replace('=', '$')));
			assertArrayEquals(data, Base64Codec.getTildePadded().decode(url.replace('=', '~')));
		}
	}

	@Test
	void hexAndBigEndian() {
		HexCodec hex = new HexCodec();
		assertEquals("00a5ff", hex.encode(new byte[] {0, (byte) 0xa5, -1}));
		// Decoding accepts upper and lower case hex digits.
		assertArrayEquals(new byte[] {0, (byte) 0xa5, -1}, hex.decode("00A5fF"));

		byte[] buf = new byte[8];
		ByteCodec.putInt(-2, buf, 0);
		// putInt writes the most significant byte first and leaves the last four bytes as zero.
		assertEquals("fffffffe00000000", hex.encode(buf));
		assertEquals(-2, ByteCodec.getInt(buf, 0));
		ByteCodec.putLong(0x0123456789abcdefL, buf, 0);
		assertEquals("0123456789abcdef", hex.encode(buf));
		assertEquals(0x0123456789abcdefL, ByteCodec.getLong(buf, 0));
		ByteCodec.putLong(-2L, buf, 0);
		// A negative long checks that getLong brings back the high sign bits.
		assertEquals(-2L, ByteCodec.getLong(buf, 0));
	}
}
