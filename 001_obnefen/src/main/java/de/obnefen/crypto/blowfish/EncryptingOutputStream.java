package de.obnefen.crypto.blowfish;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output a Blowfish encrypted stream. Data is written block-wise; we use a
 * buffer of 8 bytes to fill the blocks. The IV is written before the first
 * block (1 block = 8 bytes). Closing the stream pads the data to a full
 * block and writes that block.
 * <p/>
 * 
 * 
 */
public class EncryptingOutputStream extends FilterOutputStream {
	private final byte[] oneByte;
	private final BlowfishEngine engine;
	private final Block prevBlock;
	private final Block tmpBlock;
	private final byte[] buffer;
	private int bufferPos;
	private boolean ivWritten;

	/**
	 * Create a Blowfish Encryption stream. Data will be encrypted and written
	 * to output stream.
	 * <p/>
	 * 
	 * @param out
	 *            the OutputStream to which encrypted data will be written
	 * @param engine
	 *            the BlowfishEngine to use for encryption
	 * @param iv
	 *            the initialization vector, written ahead of the data
	 */
	public EncryptingOutputStream(OutputStream out, BlowfishEngine engine,
			byte[] iv) {
		super(out);
		oneByte = new byte[1];
		this.engine = engine;
		prevBlock = new Block();
		tmpBlock = new Block();
		buffer = new byte[8];
		bufferPos = 0;
		prevBlock.loadFrom(iv, 0);
		prevBlock.writeBytes(buffer, 0);
	}

	/**
	 * Write a single byte to output stream.
	 * <p/>
	 * 
	 * @see FilterOutputStream#write(int)
	 */
	@Override
	public void write(int datum) throws IOException {
		oneByte[0] = (byte) (datum & 0xff);
		this.write(oneByte, 0, 1);
	}

	/**
	 * Write an array of bytes to output stream.
	 * <p/>
	 * 
	 * @see FilterOutputStream#write(byte[])
	 */
	@Override
	public void write(byte[] array) throws IOException {
		write(array, 0, array.length);
	}

	/**
	 * Write a portion of an array of bytes to output stream.
	 * <p/>
	 * 
	 * @see FilterOutputStream#write(byte[],int,int)
	 */
	@Override
	public void write(byte[] fromArray, int ofs, int len) throws IOException {
		writeIv();
		int n = 0;
		if (bufferPos > 0) {
			n = Math.min(8 - bufferPos, len);
			System.arraycopy(fromArray, ofs, buffer, bufferPos, n);
			bufferPos += n;
			if (bufferPos == 8) {
				flushBlock();
			}
			if (n == len) {
				return;
			}
		}
		while (len - n >= 8) {
			encryptBlock(fromArray, ofs + n);
			n += 8;
		}
		bufferPos = len - n;
		try {
			System.arraycopy(fromArray, ofs + n, buffer, 0, bufferPos);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw ex;
		}
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Close stream; final padding bytes will be appended.
	 * <p/>
	 * 
	 * @see FilterOutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		try {
			finish();
		} finally {
			out.close();
		}
	}

	private void flushBlock() throws IOException {
		encryptBlock(buffer, 0);
		bufferPos = 0;
	}

	private void encryptBlock(byte[] bytes, int ofs) throws IOException {
		tmpBlock.loadFrom(bytes, ofs);
		tmpBlock.left ^= prevBlock.left;
		tmpBlock.right ^= prevBlock.right;
		engine.encrypt(tmpBlock);
		tmpBlock.writeBytes(buffer, 0);
		out.write(buffer);
		tmpBlock.copyTo(prevBlock);
	}

	private void writeIv() throws IOException {
		if (!ivWritten) {
			out.write(buffer);
			ivWritten = true;
		}
	}

	private void finish() throws IOException {
		writeIv();
		if (bufferPos == 8) {
			flushBlock();
		}
		for (int i = bufferPos; i < 8; i++) {
			buffer[i] = (byte) (8 - bufferPos);
		}
		flushBlock();
	}
}
