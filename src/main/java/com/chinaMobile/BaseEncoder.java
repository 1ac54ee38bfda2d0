package com.chinaMobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * <p>按57字节一行分组编码的字符编码器基类。</p>
 */
public abstract class BaseEncoder {

	/**
	 * Used only to write line breaks between 57-byte chunks.
	 */
	private PrintStream ps;

	protected abstract void encodeGroup(OutputStream outStream,
									   byte[] data, int offset, int length) throws IOException;

	/**
	 * 读取输入流中的数据。
	 * @param in 输入流。
	 * @param buf 字节数组。
	 * @return 读取长度。
	 * @throws IOException 异常信息。
	 */
	private static int readBytes(InputStream in, byte[] buf) throws IOException {
		// Reads one byte at a time until buf is full or the stream ends. Returns the count, which
		// is 0 at end of stream.
		for (int i = 0; i < buf.length; i++) {
			int b = in.read();
			if (b == -1) {
				return i;
			}
			buf[i] = ((byte) b);
		}

		return buf.length;
	}

	/**
	 * 流编码算法，每3字节为一组，每57字节换行。
	 * @param in 输入流。
	 * @param out 输出流。
	 * @throws IOException 异常信息。
	*/
	private void encodeStream(InputStream in, OutputStream out) throws IOException {

		byte[] tmpBuffer = new byte[57];
		this.ps = new PrintStream(out);
		int bytesEncoded = 0;
		// Each chunk of up to 57 bytes is passed to encodeGroup as groups of 3, with a final group
		// of 1 or 2 bytes when the chunk is short.
		while ((bytesEncoded = readBytes(in, tmpBuffer)) != 0) {

			for (int k = 0; k < bytesEncoded; k += 3) {
				if (k + 3 <= bytesEncoded) {
					encodeGroup(out, tmpBuffer, k, 3);
				} else {
					encodeGroup(out, tmpBuffer, k, bytesEncoded - k);
				}
			}

			// A short chunk means the input has ended, so no trailing line break is written. 57
			// bytes give one line plus a break; 60 bytes give 57 bytes, a break, then 3 bytes.
			if (bytesEncoded < 57)
			{
				return;
			}

			this.ps.println();
		}
	}

	/**
	 * 对字节序列进行编码。
	 * @param inbuf 根据原始字节数组进行编码。
	 * @return 返回编码后的字符串。
	 */
	public final String encode(byte[] inbuf) {

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteArrayInputStream is = new ByteArrayInputStream(inbuf);
		String value;

		try {
			encodeStream(is, os);
			// ISO-8859-1 maps each output byte to exactly one char.
			value = os.toString("8859_1");
		} catch (Exception e) {
			throw new Error("CharacterEncoder.encode internal error");
		}

		return value;
	}
}
