/*
 * Stores the host package name, which stays empty until setPackageName is called.
 */
package mm.yp.purchasesdk.util;

/**
 * 宿主应用的包名
 */
public class AppPackage {
	private static String packageName = "";

	public static void setPackageName(String name) {
		packageName = name;
	}
}
