package de.obnefen.crypto.blowfish;

public class Block {
	public int left;
	public int right;

	public Block() {
		super();
	}

	public Block(int leftWord, int rightWord) {
		left = leftWord;
		right = rightWord;
	}

	public void setWords(int leftWord, int rightWord) {
		left = leftWord;
		right = rightWord;
	}

	/**
	 * Load block from bytes. Will pad bytes if less than full block.
	 * <p/>
	 * 
	 * @param bytes
	 *            the data to read from
	 * @param ofs
	 *            start offset within data
	 */
	public void loadFrom(byte[] bytes, int ofs) {
		int len = bytes.length - ofs;
		if (len < 8) {
			int mid = ofs + 4;
			left = readPartial(bytes, ofs, len);
			right = readPartial(bytes, mid, len - 4);
		} else {
			left = readWord(bytes, ofs);
			right = readWord(bytes, ofs + 4);
		}
	}

	/**
	 * XOR this block with bytes.
	 * <p/>
	 * 
	 * @param bytes
	 *            the data to read from
	 * @param ofs
	 *            start offset within data
	 */
	public void xorBytes(byte[] bytes, int ofs) {
		int len = bytes.length - ofs;
		if (len < 8) {
			int mid = ofs + 4;
			left ^= readPartial(bytes, ofs, len);
			right ^= readPartial(bytes, mid, len - 4);
		} else {
			left ^= readWord(bytes, ofs);
			right ^= readWord(bytes, ofs + 4);
		}
	}

	/**
	 * Write this block as bytes.
	 * <p/>
	 * 
	 * @param bytes
	 *            the array to write into
	 * @param ofs
	 *            start offset within the array
	 */
	public void writeBytes(byte[] bytes, int ofs) {
		writeWord(left, bytes, ofs);
		writeWord(right, bytes, ofs + 4);
	}

	/**
	 * Copy this block's words to another block.
	 * <p/>
	 * 
	 * @param other
	 *            to receive the block values
	 */
	public void copyTo(Block other) {
		other.left = left;
		other.right = right;
	}

	private static int readPartial(byte[] bytes, int from, int len) {
		int n = 0;
		int to = len < 4 ? from + len : from + 4;
		int i = from;
		int count = 0;
		while (i < to) {
			n = n << 8 | bytes[i++] & 0xff;
		}
		count = i - from;
		n = n << 8 * (4 - count);
		return n;
	}

	private static int readWord(byte[] bytes, int from) {
		int n = 0;
		n = bytes[from++] & 0xff;
		n = n << 8 | bytes[from++] & 0xff;
		n = n << 8 | bytes[from++] & 0xff;
		n = n << 8 | bytes[from++] & 0xff;
		return n;
	}

	private static void writeWord(int n, byte[] bytes, int ofs) {
		int to = ofs + 4;
		bytes[--to] = (byte) (n & 0xff);
		n = n >>> 8;
		bytes[--to] = (byte) (n & 0xff);
		n = n >>> 8;
		bytes[--to] = (byte) (n & 0xff);
		n = n >>> 8;
		bytes[--to] = (byte) (n & 0xff);
	}

	@Override
	public String toString() {
		byte[] buf = new byte[8];
		writeBytes(buf, 0);
		return Block.toHex(buf);
	}

	private static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		if (bytes.length == 0) {
			return "empty";
		}
		char[] chars = new char[3 * bytes.length - 1];
		int i = 0;
		while (i < bytes.length) {
			int b = bytes[i] < 0 ? ((int) bytes[i]) + 256 : (int) bytes[i];
			chars[3 * i] = Character.forDigit(b / 16, 16);
			chars[3 * i + 1] = Character.forDigit(b % 16, 16);
			if (i < bytes.length - 1) {
				chars[3 * i + 2] = ' ';
			}
			++i;
		}
		return new String(chars);
	}
}
