/*
 * Holds a Blowfish key as an array of 32-bit words that can be built from random numbers, raw
 * bytes or a hex string, and turned back into bytes or hex. Each factory passes its size through
 * checkKeySize, so a key has 1 to 14 words (32 to 448 bits). getWord repeats the words cyclically,
 * so a caller can read any number of key words in turn.
 */
package de.obnefen.crypto.blowfish;

import de.obnefen.util.codec.ByteCodec;
import de.obnefen.util.codec.HexCodec;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class BlowfishKey {
	public static final int WORD_BITS = 32;
	public static final int MAX_KEY_BITS = 14 * WORD_BITS;
	private static SecureRandom secureRandom;
	private final int[] words;

	private BlowfishKey(int[] wordParam) {
		words = wordParam;
	}

	/**
	 * Draws from one shared SecureRandom that getRandom creates on first use.
	 */
	public static BlowfishKey generate(int bitCount) {
		return generate(bitCount, BlowfishKey.getRandom());
	}

	public static BlowfishKey generate(int bitCount, Random random) {
		BlowfishKey.checkKeySize(bitCount);
		// The size was checked first, so bitCount is a positive multiple of 32 and the division is
		// exact: 128 bits gives 4 words.
		int[] buf = new int[bitCount / 32];
		// Holding the generator's lock keeps another thread that uses the same Random from drawing
		// between the words of this key.
		synchronized (random) {
			for (int i = 0; i < buf.length; i++) {
				buf[i] = random.nextInt();
			}
		}
		return new BlowfishKey(buf);
	}

	/**
	 * The index wraps around: with 4 words, index 5 returns word 1.
	 */
	public int getWord(int index) {
		return words[index % words.length];
	}

	public int getKeySize() {
		return words.length * 32;
	}

	public String toHexString() {
		HexCodec codec = new HexCodec();
		return codec.encode(toBytes());
	}

	public byte[] toBytes() {
		byte[] bytes = new byte[4 * words.length];
		for (int i = 0; i < words.length; i++) {
			ByteCodec.putInt(words[i], bytes, 4 * i);
		}
		return bytes;
	}

	public static BlowfishKey fromBytes(byte[] bytes) {
		// The byte length must be a multiple of 4 from 4 to 56: a 16-byte array gives 4 words, and
		// a 6-byte array is rejected.
		BlowfishKey.checkKeySize(bytes.length * 8);
		int[] buf = new int[bytes.length / 4];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = ByteCodec.getInt(bytes, 4 * i);
		}
		return new BlowfishKey(buf);
	}

	public static BlowfishKey fromHexString(String s) {
		// Eight hex characters make one 32-bit word, so other lengths are refused before decoding.
		if (s.length() % 8 != 0) {
			throw new IllegalArgumentException(
					"HexString length must be a multiple of 8: " + s);
		}
		HexCodec codec = new HexCodec();
		byte[] bytes = codec.decode(s);
		return BlowfishKey.fromBytes(bytes);
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof BlowfishKey) {
			int[] other = ((BlowfishKey) object).words;
			if (Arrays.equals(other, words)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(words);
	}

	private static void checkKeySize(int size) {
		if (size < 0) {
			throw new IllegalArgumentException(
					"Blowfish key size cannot be negative");
		}
		if (size == 0) {
			throw new IllegalArgumentException(
					"Blowfish key size cannot be zero");
		}
		if (size > BlowfishKey.MAX_KEY_BITS) {
			throw new IllegalArgumentException(
					"Blowfish key size cannot be larger than "
							+ BlowfishKey.MAX_KEY_BITS + " bits");
		}
		if (size % WORD_BITS != 0) {
			throw new IllegalArgumentException(
					"Blowfish key size must be a multiple of 4 bytes or "
							+ BlowfishKey.WORD_BITS + " bits");
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one generator; a missing SHA1PRNG
	 * provider becomes an unchecked exception.
	 */
	private static synchronized SecureRandom getRandom() {
		if (secureRandom == null) {
			try {
				secureRandom = SecureRandom.getInstance("SHA1PRNG");
			} catch (NoSuchAlgorithmException ex) {
				throw new RuntimeException(
						"No provider for secure random algorithm SHA1PRNG");
			}
		}
		return secureRandom;
	}

	/**
	 * Prints a new random key as hex; the first argument sets its bit count, and 128 is used if it
	 * is absent.
	 */
	public static void main(String[] args) {
		try {
			int keySize = 128;
			if (args.length > 0) {
				keySize = Integer.parseInt(args[0]);
			}
			BlowfishKey key = BlowfishKey.generate(keySize);
			String hexString = key.toHexString();
			System.out.println(hexString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
