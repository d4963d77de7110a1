package de.obnefen.crypto.blowfish;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Blowfish block cipher working in place on a {@link Block}. The work is
 * handed on to the Bouncy Castle Blowfish engine; the block words are taken
 * as big-endian bytes.
 */
public class BlowfishEngine {
	private final org.bouncycastle.crypto.engines.BlowfishEngine encryptor;
	private final org.bouncycastle.crypto.engines.BlowfishEngine decryptor;

	public BlowfishEngine(BlowfishKey key) {
		KeyParameter param = new KeyParameter(key.toBytes());
		encryptor = new org.bouncycastle.crypto.engines.BlowfishEngine();
		encryptor.init(true, param);
		decryptor = new org.bouncycastle.crypto.engines.BlowfishEngine();
		decryptor.init(false, param);
	}

	public void encrypt(Block block) {
		process(encryptor, block);
	}

	public void decrypt(Block block) {
		process(decryptor, block);
	}

	private static void process(
			org.bouncycastle.crypto.engines.BlowfishEngine cipher, Block block) {
		byte[] bytes = new byte[8];
		block.writeBytes(bytes, 0);
		cipher.processBlock(bytes, 0, bytes, 0);
		block.loadFrom(bytes, 0);
	}
}
