package com.chinaMobile;

import android.content.Context;

/**
 * <p>权限检查的功能类。</p>
 */
public final class PermissionUtils {

	/**
     * 验证是否有权限。
	 * @param context 上下文环境。
	 * @param permission 权限字符串。
	 * @return 验证是否具有相关权限，检查出错时视为有权限。
	 */
    static boolean checkPermission(Context context, String permission) {
        try {
            // -1 is PERMISSION_DENIED. Any other status, and any exception, counts as granted.
            int permissionStatus = context.checkCallingOrSelfPermission(permission);
            boolean result = true;
            if (permissionStatus != -1) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } catch (Exception e) {
            // nothing to do.
        }
        return true;
    }
}
