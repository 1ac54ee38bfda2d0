/*
 * Finds the native-library ABI folder that this app's own APK ships and passes it, with the SDK
 * context, to IdentifyApp.init. detectCpuAbi reads the device's first and second ABI by reflecting
 * on android.os.SystemProperties. It then scans the APK's zip entries for a lib/<abi>/ folder and
 * prefers the first ABI over the second. The constructor and the static init make the same call.
 * If opening the APK throws an IOException, the exception is only printed and IdentifyApp.init is
 * not called.
 */
package mm.yp.purchasesdk.fingerprint;

import android.content.ContextWrapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mm.yp.purchasesdk.util.SdkConfig;

public class IdentifyAppInitializer {

	public static Boolean initialized = true;

	public IdentifyAppInitializer() {
		try {
			IdentifyApp.init(SdkConfig.getContext(), detectCpuAbi());
			IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void init() {
		try {
			IdentifyApp.init(SdkConfig.getContext(), detectCpuAbi());
			IdentifyApp.getLastError();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the first ABI property can't be read or when no entry lies under either
	 * ABI folder. For example, abi "armeabi-v7a" and abi2 "armeabi" with only lib/armeabi/ entries
	 * gives "armeabi".
	 */
	private static String detectCpuAbi() throws IOException {
		String cpuAbi = null;

		// check if existed lib/* directory
		String abi = getSystemProperty("ro.product.cpu.abi", null); // get the first ABI
		String abi2 = getSystemProperty("ro.product.cpu.abi2", null); // get the second ABI

		if (abi != null) {
			// support second abi
			ContextWrapper context = (ContextWrapper) SdkConfig.getContext();

			String appApkPath = context.getPackageCodePath(); // get the path of the apk of the current app.
			ZipFile zipFile = new ZipFile(appApkPath);
			boolean hasAbi2 = false; // tag if has second ABI

			try {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// The scan stops at the first entry under the first ABI, so that ABI wins even
					// if second-ABI entries appeared earlier.
					if (entry.getName().startsWith("lib/" + abi + "/")) {
						cpuAbi = abi;
						break;
					} else if (entry.getName().startsWith("lib/" + abi2 + "/")) {
						hasAbi2 = true;
					}
				}
			} finally {
				// Closing in finally releases the APK handle even if the enumeration throws.
				zipFile.close();
			}

			if (cpuAbi == null) {
				if (hasAbi2) { // has second ABI
					cpuAbi = abi2;
				}
			}
		}

		return cpuAbi;
	}

	/**
	 * Returns null when the class or method lookup fails or when the reflective call fails; each
	 * failure is only printed.
	 */
	private static String getSystemProperty(String propName,
			String defaultValue) {
		String systemProperty = null;

		Method systemPropertyGet = null;
		try {
			systemPropertyGet = Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class, String.class);
		} catch (SecurityException e1) {
			e1.printStackTrace();

			return systemProperty;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();

			return systemProperty;
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();

			return systemProperty;
		}
		try {
			systemProperty = (String) systemPropertyGet.invoke(null, propName,
					null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return systemProperty;
	}
}
