/*
 * Decides whether the inserted SIM is supported. It returns false when there is no radio info;
 * otherwise it returns true when the operator code is one of three listed values or the SIM serial
 * starts with the listed six-character prefix.
 */
package mm.yp.purchasesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCheck {
	static {
		SimCheck.class.getSimpleName();
	}

	public static boolean isSupportedSim(Context context) {
		if (!SystemPropertyUtil.hasRadioInfo()) {
			return false;
		}
		
		
		TelephonyManager telephonyManager;
		String simOperator = (telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// keep only the prefix of the SIM serial number
		String simString = telephonyManager.getSimSerialNumber();
		if (simString != null && simString.trim().length() > 0) {
			// Needs a serial of at least six characters; a shorter non-blank serial makes
			// substring throw.
			simString = simString.substring(0, 6);
		}

		// Either check is enough, and a null operator or serial simply fails its comparisons.
		if ("46000".equals(simOperator) || "46002".equals(simOperator)
				|| "46007".equals(simOperator) || "898600".equals(simString)) {
			return true;
		} else {
			return false;
		}
	}
}
