/*
 * Exercises the blowfish package with one shared key and IV. It covers the block engine encrypting
 * and decrypting a Block in place, CbcCipher over bytes and strings, and the encrypting and
 * decrypting streams with their padding check. It also covers KeyedDigest, and BlowfishKey's
 * generation, hex form and main.
 */
package de.obnefen.crypto.blowfish;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.jupiter.api.Test;

class BlowfishTest {
	private static final BlowfishEngine ENGINE =
			new BlowfishEngine(BlowfishKey.fromHexString("0123456789abcdef"));
	/**
	 * Eight bytes, one block, used as the IV by both CbcCipher and the encrypting stream.
	 */
	private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

	@Test
	void knownAnswerVectors() {
		// encrypt and decrypt change the Block itself; toString shows its 8 bytes as
		// space-separated hex pairs.
		Block b = new Block(0, 0);
		new BlowfishEngine(BlowfishKey.fromHexString("0000000000000000")).encrypt(b);
		assertEquals("4e f9 97 45 61 98 dd 78", b.toString());
		// The same Block is reused with new words, and decrypting with the same engine brings the
		// plaintext back.
		b.setWords(0x11111111, 0x11111111);
		ENGINE.encrypt(b);
		assertEquals("61 f9 c3 80 22 81 b0 96", b.toString());
		ENGINE.decrypt(b);
		assertEquals("11 11 11 11 11 11 11 11", b.toString());
	}

	@Test
	void cbcCipherRoundTrip() {
		CbcCipher cipher = new CbcCipher(IV, ENGINE);
		byte[] enc = cipher.encryptString("Grüße, Blowfish!");
		// 24 bytes are three 8-byte blocks.
		assertEquals(24, enc.length);
		assertEquals("Grüße, Blowfish!", cipher.decryptString(enc));
		byte[] data = "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII);
		// Data that is an exact multiple of the block size also survives the round trip.
		assertArrayEquals(data, cipher.decrypt(cipher.encrypt(data)));
	}

	@Test
	void streamRoundTripAndBadPad() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (OutputStream out = new EncryptingOutputStream(bos, ENGINE, IV)) {
			out.write('x');
			out.write("yz and some more text".getBytes(StandardCharsets.US_ASCII));
		}
		// The 22 data bytes fill three blocks, 24 bytes, and the stream writes 8 bytes more; the
		// single-byte write and the array write join into one run of blocks.
		assertEquals(8 + 24, bos.size());
		assertEquals("xyz and some more text", new String(decrypt(bos.toByteArray()), StandardCharsets.US_ASCII));

		bos.reset();
		try (OutputStream out = new EncryptingOutputStream(bos, ENGINE, IV)) {
			out.write("abc".getBytes(StandardCharsets.US_ASCII));
		}
		byte[] broken = bos.toByteArray();
		broken[7] ^= 0x40; // flips the pad byte of the only data block
		IOException ex = assertThrows(IOException.class, () -> decrypt(broken));
		// The decrypting stream reports the damaged pad as an IOException with the message Bad
		// padding.
		assertEquals("Bad padding", ex.getMessage());
	}

	private static byte[] decrypt(byte[] bytes) throws IOException {
		// The decrypting stream gets no IV argument and works from the bytes alone; readAllBytes
		// returns the data with the padding removed.
		try (InputStream in = new DecryptingInputStream(new ByteArrayInputStream(bytes), ENGINE)) {
			return in.readAllBytes();
		}
	}

	@Test
	void keyedDigestVerifies() throws Exception {
		KeyedDigest kd = new KeyedDigest("secret", "UTF-8", MessageDigest.getInstance("MD5"));
		byte[] data = "some data".getBytes(StandardCharsets.UTF_8);
		byte[] check = kd.hash(data);
		// The keyed hash differs from a plain MD5 of the same data, so the key text changes the
		// result.
		assertFalse(MessageDigest.isEqual(MessageDigest.getInstance("MD5").digest(data), check));
		assertTrue(kd.verify(data, check));
		// Changing a single letter makes verification fail.
		assertFalse(kd.verify("some date".getBytes(StandardCharsets.UTF_8), check));
	}

	@Test
	void keyGenerationAndMain() {
		BlowfishKey key = BlowfishKey.generate(128);
		// 128 bits are 16 bytes, 32 lowercase hex digits; the hex text parses back to an equal
		// key, and a second generated key differs.
		assertTrue(key.toHexString().matches("[0-9a-f]{32}"));
		assertEquals(key, BlowfishKey.fromHexString(key.toHexString()));
		assertNotEquals(key, BlowfishKey.generate(128));
		// Each of these sizes is refused with IllegalArgumentException.
		for (int bits : new int[] {0, -32, 33, 480}) {
			assertThrows(IllegalArgumentException.class, () -> BlowfishKey.generate(bits));
		}
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// System.out is swapped to capture main's output and restored in finally; main prints
			// one key of 32 hex digits, the 128-bit size.
			System.setOut(new PrintStream(buf, true));
			BlowfishKey.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().trim().matches("[0-9a-f]{32}"), buf.toString());
	}
}
