package de.obnefen.crypto.blowfish;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts a Blowfish stream in CBC mode. Data is read block-wise,
 * therefore should be used within a buffering stream for speed. Depending on
 * read-size a buffer of 8 bytes is sometimes used.
 * <p/>
 * 
 * 
 */
public class DecryptingInputStream extends FilterInputStream {
	private final byte[] oneByte;
	private final BlowfishEngine engine;
	private final Block prevBlock;
	private final Block cipherBlock;
	private final Block plainBlock;
	private final byte[] paddingBlock;
	private final byte[] buffer;
	private int bufferPos;
	private int bufferLen;
	private boolean headerRead;
	private boolean lastBlock;

	/**
	 * Create a Blowfish Decryption stream. Header and padding block (1 block =8
	 * bytes) will be read from the stream.
	 * <p/>
	 * 
	 * @param in
	 *            the InputStream from which encrypted data will be read
	 * @param engine
	 *            the BlowfishEngine to use
	 */
	public DecryptingInputStream(InputStream in, BlowfishEngine engine) {
		super(in);
		this.engine = engine;
		oneByte = new byte[1];
		prevBlock = new Block();
		cipherBlock = new Block();
		plainBlock = new Block();
		bufferPos = 8;
		bufferLen = 8;
		buffer = new byte[8];
		paddingBlock = new byte[8];
		headerRead = false;
		lastBlock = false;
	}

	@Override
	public int available() {
		return 0;
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	@Override
	public void mark(int readlimit) {
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Read a single byte from stream, returns -1 if EOF.
	 * <p/>
	 * 
	 * @see java.io.FilterInputStream#read()
	 */
	@Override
	public int read() throws IOException {
		int count = read(oneByte, 0, 1);
		return count <= 0 ? -1 : (oneByte[0] & 0xff);
	}

	/**
	 * Try to fill the provided array, returns -1 if EOF.
	 * <p/>
	 * 
	 * @see java.io.FilterInputStream#read(byte[])
	 */
	@Override
	public int read(byte[] array) throws IOException {
		return read(array, 0, array.length);
	}

	/**
	 * Try to fill the provided array with decrypted bytes, returns -1 if EOF.
	 * <p/>
	 * 
	 * @see java.io.FilterInputStream#read(byte[],int,int)
	 */
	@Override
	public int read(byte[] intoArray, int ofs, int len) throws IOException {
		int count = decryptInto(intoArray, ofs, len);
		return count == 0 ? -1 : count;
	}

	/**
	 * Skip over bytes after reading and decrypting.
	 * <p/>
	 * 
	 * @param n
	 *            number of bytes to skip.
	 */
	@Override
	public long skip(long n) throws IOException {
		int len = n > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) n;
		return decryptInto(null, 0, len);
	}

	private int decryptInto(final byte[] intoArray, final int ofs,
			final int required) throws IOException {
		if (!headerRead) {
			readHeader();
		}
		int pos = 0;
		if (bufferPos < bufferLen) {
			pos = Math.min(required, bufferLen - bufferPos);
			if (intoArray != null) {
				System.arraycopy(buffer, bufferPos, intoArray, ofs, pos);
			}
			bufferPos += pos;
		}
		while (pos < required && !lastBlock) {
			nextCipherBlock(cipherBlock);
			cipherBlock.copyTo(plainBlock);
			engine.decrypt(plainBlock);
			plainBlock.left ^= prevBlock.left;
			plainBlock.right ^= prevBlock.right;
			cipherBlock.copyTo(prevBlock);
			if (lastBlock) {
				plainBlock.writeBytes(buffer, 0);
				bufferLen = 8 - buffer[7];
				if (bufferLen < 0 || bufferLen > 8) {
					throw new IOException("Bad padding");
				}
				bufferPos = Math.min(required - pos, bufferLen);
				if (intoArray != null) {
					System.arraycopy(buffer, 0, intoArray, ofs + pos, bufferPos);
				}
				pos += bufferPos;
				continue;
			}
			if (required - pos >= 8) {
				if (intoArray != null) {
					plainBlock.writeBytes(intoArray, ofs + pos);
				}
				pos += 8;
			} else {
				plainBlock.writeBytes(buffer, 0);
				if (intoArray != null) {
					System.arraycopy(buffer, 0, intoArray, ofs + pos, required
							- pos);
				}
				bufferPos = required - pos;
				pos = required;
			}
		}
		return pos;
	}

	private void readHeader() throws IOException {
		if (!readBlockBytes(buffer)) {
			throw new IOException("No IV block in cipher stream");
		}
		prevBlock.loadFrom(buffer, 0);
		if (!readBlockBytes(paddingBlock)) {
			throw new IOException("No padding block in cipher stream");
		}
		headerRead = true;
	}

	private void nextCipherBlock(Block block) throws IOException {
		block.loadFrom(paddingBlock, 0);
		lastBlock = readBlockBytes(paddingBlock) ? false : true;
	}

	private boolean readBlockBytes(byte[] blockBytes) throws IOException {
		int pos = 0;
		while (pos < 8) {
			int count = in.read(blockBytes, pos, 8 - pos);
			if (count <= 0) {
				if (pos > 0) {
					throw new IOException("End of stream within cipher block");
				} else
					return false;
			}
			pos += count;
		}
		return true;
	}
}
