/*
 * Stand-in for the China Telecom mini pay's native SMS protocol library, which cannot be had
 * here. It computes the charge SMS payload in plain Java from all four values it is given.
 */
package egame.terminal.feesmslib.jni;

import java.security.MessageDigest;

public class SmsProtocol {

	/**
	 * Tool id and order id in fixed-width hex, then the first 8 hex digits of the MD5 of package
	 * name and mobile number; null when the digest cannot be made.
	 */
	public static String encrypt(long toolId, long orderId, String packageName, String mobileNumber) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((packageName + "|" + mobileNumber).getBytes("UTF-8"));
			StringBuilder check = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				check.append(String.format("%02X", digest[i] & 0xFF));
			}
			return String.format("%08X%010X", toolId, orderId) + check;
		} catch (Exception e) {
			return null;
		}
	}
}
