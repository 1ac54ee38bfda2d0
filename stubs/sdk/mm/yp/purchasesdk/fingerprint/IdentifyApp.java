/*
 * Stand-in for the SDK maker's native fingerprint library, which cannot be had here. It keeps the
 * calls the SDK makes and does their work in plain Java: the values of mmpay.xml are Base64 of
 * their UTF-8 text (the encoding of the project's own sample mmpay.xml), and a transaction id is
 * built from all seven of its parts.
 */
package mm.yp.purchasesdk.fingerprint;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IdentifyApp {

	private static int lastError = -1;

	/**
	 * Stands where the native library was loaded for the APK's CPU ABI; a null ABI (no native
	 * library in the APK) is accepted, a null context is error 1.
	 */
	public static void init(Context context, String cpuAbi) throws IOException {
		lastError = context == null ? 1 : 0;
	}

	/** 0 after a successful init, else the error of the last init (-1 before any). */
	public static int getLastError() {
		return lastError;
	}

	/** Decodes one value of mmpay.xml; null stays null, a value that is not Base64 gives "". */
	public static String decryptPapaya(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(Base64.decode(value.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * The trade id: time, channel code, price, pay code alias, put channel, IMEI and IMSI in
	 * that order, each already in base 36, joined upper-case.
	 */
	public static String generateTransactionID(String time, String channelCode, String price,
			String payCode, String putChannel, String imei, String imsi) {
		return (time + channelCode + price + payCode + putChannel + imei + imsi).toUpperCase();
	}
}
