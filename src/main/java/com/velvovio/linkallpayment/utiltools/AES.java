/*
 * Encrypts text with AES/ECB/PKCS5Padding, using the key's UTF-8 bytes as the AES key, and returns
 * the hex form from ResourceTool.bytes2Hex.
 */
package com.velvovio.linkallpayment.utiltools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * AES加密，key为16位字符，返回小写十六进制字符串
	 */
	public static String encryptData(String key, String data) throws Exception {
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("utf8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return ResourceTool.bytes2Hex(cipher.doFinal(data.getBytes("utf8")));
	}
}
