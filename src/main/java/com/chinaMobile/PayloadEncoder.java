/*
 * Base64 encoder over the standard alphabet, used through one lazily created shared instance. The
 * String form takes the text's UTF-8 bytes, encodes them through the inherited encode, and returns
 * the result as ISO-8859-1 bytes, one byte per Base64 character.
 */
package com.chinaMobile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>上传数据的Base64编码器。</p>
 */
final class PayloadEncoder extends BaseEncoder {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private static PayloadEncoder instance;

	static synchronized PayloadEncoder getInstance() {
		if (instance == null) {
			instance = new PayloadEncoder();
		}
		return instance;
	}

	/**
	 * 把UTF-8文本编码为Base64字节。
	 * @param text 原始文本。
	 * @return 编码后的字节。
	 */
	byte[] encode(String text) throws UnsupportedEncodingException {
		return encode(text.getBytes("UTF-8")).getBytes("ISO-8859-1");
	}

	/**
	 * 把1到3个字节编码为4个字符，不足3字节时用'='补齐。
	 */
	protected void encodeGroup(OutputStream outStream, byte[] data, int offset, int length) throws IOException {
		// Packs up to three bytes into a 24-bit value, masking each with 0xFF so negative bytes do
		// not spread sign bits; the single byte 'M' (0x4D) gives 0x4D0000, written as "TQ==".
		int group = (data[offset] & 0xFF) << 16;
		if (length > 1) {
			group |= (data[offset + 1] & 0xFF) << 8;
		}
		if (length > 2) {
			group |= data[offset + 2] & 0xFF;
		}
		outStream.write(ALPHABET[(group >> 18) & 0x3F]);
		outStream.write(ALPHABET[(group >> 12) & 0x3F]);
		outStream.write(length > 1 ? ALPHABET[(group >> 6) & 0x3F] : '=');
		outStream.write(length > 2 ? ALPHABET[group & 0x3F] : '=');
	}
}
