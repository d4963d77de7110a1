/*
 * Encrypts and decrypts whole byte arrays with Blowfish in CBC mode under a fixed 8-byte IV, zero
 * padding the last block on encryption. Each block is XORed with the previous ciphertext block,
 * and the IV stands in for the block before the first. The string helpers add a charset conversion
 * and strip the zero padding after decryption.
 */
package de.obnefen.crypto.blowfish;

import java.io.UnsupportedEncodingException;

public class CbcCipher {
	private final byte[] iv;
	private final BlowfishEngine engine;

	public CbcCipher(byte[] iv, BlowfishEngine engine) {
		if (iv == null) {
			throw new NullPointerException("IV cannot be null");
		}
		if (iv.length != 8) {
			throw new IllegalArgumentException(
					"IV length must match Blowfish block size");
		}
		this.iv = iv;
		this.engine = engine;
	}

	public byte[] encrypt(byte[] bytes) {
		// round up to whole blocks; the last block is zero padded
		int len = bytes.length - bytes.length % 8 + ((bytes.length % 8 == 0) ? 0
				: 8);
		// Example: 13 input bytes give len 16, and loadFrom supplies the last 3 bytes as zeros;
		// empty input gives an empty result.
		byte[] result = new byte[len];
		Block prev = new Block();
		Block block = new Block();
		prev.loadFrom(iv, 0);
		for (int i = 0; i < len; i += 8) {
			block.loadFrom(bytes, i);
			block.left ^= prev.left;
			block.right ^= prev.right;
			engine.encrypt(block);
			block.writeBytes(result, i);
			block.copyTo(prev);
		}
		return result;
	}

	public byte[] decrypt(byte[] bytes) {
		int len = bytes.length;
		byte[] result = new byte[len];
		Block prev = new Block();
		Block cipherBlock = new Block();
		Block plainBlock = new Block();
		prev.loadFrom(iv, 0);
		for (int i = 0; i < len; i += 8) {
			cipherBlock.loadFrom(bytes, i);
			// The decrypt call works in place, so the raw ciphertext stays in cipherBlock and
			// becomes the chaining value for the next block.
			cipherBlock.copyTo(plainBlock);
			engine.decrypt(plainBlock);
			plainBlock.left ^= prev.left;
			plainBlock.right ^= prev.right;
			plainBlock.writeBytes(result, i);
			cipherBlock.copyTo(prev);
		}
		return result;
	}

	public byte[] encryptString(String value) {
		try {
			return encryptString(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] encryptString(String value, String charset)
			throws UnsupportedEncodingException {
		return encrypt(value.getBytes(charset));
	}

	public String decryptString(byte[] bytes) {
		try {
			return decryptString(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String decryptString(byte[] encrypted, String encoding)
			throws UnsupportedEncodingException {
		byte[] bytes = decrypt(encrypted);
		// strip trailing zero padding
		int end = bytes.length;
		// Every zero byte at the end is dropped, including any zero bytes that belonged to the
		// plaintext itself.
		while (end > 0 && bytes[end-1] == 0) {
			end--;
		}
		return new String(bytes, 0, end, encoding);
	}
}
