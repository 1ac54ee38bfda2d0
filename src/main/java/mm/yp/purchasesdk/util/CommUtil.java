/*
 * Returns the running app's signing-certificate RSA modulus as a hex string. getAppPublicKey finds
 * the app's own entry among installed packages listed with signatures and takes its first
 * signature. parsePublicKeyModulus then decodes that signature as X.509.
 */
package mm.yp.purchasesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

public class CommUtil {
	public static String getAppPublicKey() {
		Context context = SdkConfig.getContext();
		ApplicationInfo appInfo = context.getApplicationInfo();

		String pkgName = appInfo.packageName;
		Logger.debug("CommUtil", "package name:" + pkgName);

		String publicKey = null;
		// The SdkConfig context must be an Activity, or this cast throws ClassCastException.
		Activity app_activity = (Activity)context;
		PackageManager packageManager = app_activity.getPackageManager();
		List<PackageInfo>pkgList = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
		byte[] cert = null;
		for (PackageInfo pkgInfo : pkgList){
			String name = pkgInfo.packageName;
			if (name.equals(pkgName)) {
				cert = pkgInfo.signatures[0].toByteArray();
				break;
			}
		}
		publicKey = parsePublicKeyModulus(cert);
		return publicKey;
	}

	private static String parsePublicKeyModulus(byte[] cert){
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert_512=(X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(cert));
			RSAPublicKey rsa=(RSAPublicKey) cert_512.getPublicKey();
			// BigInteger.toString(16) gives lowercase hex with no leading zeros and no prefix.
			String key = rsa.getModulus().toString(16);

			if (key != null && key.contains("modulus:")) {
				key = key.substring(key.indexOf("modulus: ") + 9, key.indexOf("\n", key.indexOf("modulus:")));
			}
			Logger.debug("CommUtil", "public key:"+key);
			return key;
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return null;
	}
}
