/*
 * Produces a keyed hash: the data is digested, then the first 16 bytes of the digest are encrypted
 * as two Blowfish blocks. verify recomputes this hash and compares it with MessageDigest.isEqual.
 * The one digest instance is reset and reused on each call.
 */
package de.obnefen.crypto.blowfish;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class KeyedDigest {
	private final BlowfishEngine engine;
	private final MessageDigest digest;

	public KeyedDigest(BlowfishEngine engine, MessageDigest digest) {
		this.engine = engine;
		this.digest = digest;
	}

	public KeyedDigest(String password, String charSet, MessageDigest digest)
			throws UnsupportedEncodingException {
		this(new BlowfishEngine(BlowfishKey.fromBytes(toPaddedBytes(password,
				charSet))), digest);
	}

	public byte[] hash(byte[] data) {
		// The digest must be at least 16 bytes long; any bytes after the 16th are returned
		// unencrypted.
		byte[] bytes = digest(data);
		Block block = new Block();
		block.loadFrom(bytes, 0);
		engine.encrypt(block);
		block.writeBytes(bytes, 0);
		block.loadFrom(bytes, 8);
		engine.encrypt(block);
		block.writeBytes(bytes, 8);
		return bytes;
	}

	public boolean verify(byte[] data, byte[] check) {
		// Only a 16-byte check can match, which fits a digest of exactly 16 bytes.
		if (check == null || check.length != 16) {
			return false;
		}
		byte[] checkHash = hash(data);
		return MessageDigest.isEqual(checkHash, check);
	}

	private byte[] digest(byte[] data) {
		digest.reset();
		digest.update(data);
		return digest.digest();
	}

	private static byte[] toPaddedBytes(String password, String charSet)
			throws UnsupportedEncodingException {
		byte[] result = password.getBytes(charSet);
		// Zero pads to a multiple of 4 so that fromBytes accepts the result: 6 bytes become 8. An
		// empty password stays empty and is rejected as a zero key size.
		if (result.length % 4 > 0) {
			byte[] padded = new byte[result.length + 4 - (result.length % 4)];
			System.arraycopy(result, 0, padded, 0, result.length);
			result = padded;
		}
		return result;
	}
}
