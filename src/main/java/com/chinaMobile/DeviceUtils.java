/*
 * Collects device and app facts for reporting: identifiers, OS version, screen size, network type,
 * app key, channel and version numbers. Most text results go through sanitizeString, which turns
 * null into an empty string, caps the length and strips backslashes and vertical bars.
 * getDeviceUniqueId builds on the other readers: it hashes the first usable identifier with md5Hex
 * and keeps 18 of the 32 hex characters. The MAC and network readers fall back to "unknown" when a
 * permission or service is missing.
 */
package com.chinaMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.security.MessageDigest;

/**
 * <p>采集终端系统版本信息的功能类。</p>
 */
public final class DeviceUtils {

    /**
     * 获取设备IMEI号。
     * @param context 上下文环境。
     * @return IMEI号。
     */
    public static String getDeviceKey(Context context) {
        // A null device ID, or one the app may not read, becomes "". Longer IDs are cut and
        // stripped as in sanitizeString.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        try {
            // Without permission to read the phone state this throws SecurityException, and
            // deviceId stays null.
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.i("MobileUtils", "can't read device id");
        }
        return sanitizeString(deviceId);
    }

    /**
     * 获取设备的唯一表示(MobileAgentDeviceId)。
     * @param context 上下文环境。
     * @return 返回移动代理唯一设备号(MobileAgentDeviceId)。
     */
    public static String getDeviceUniqueId(Context context) {
        // Uses the first non-empty source in the order IMEI, MAC, IMSI, then Build.MODEL.
        // getMacAddress2 returns "unknown" rather than an empty string when it cannot read the
        // MAC, so that value is skipped too.
        String deviceId = getDeviceKey(context);
        if (deviceId != null && deviceId.length() > 0) {
            deviceId = md5Hex(deviceId);
            // Keeps 18 characters starting at index 7 of the 32-character hex digest, that is,
            // indexes 7 to 24.
            deviceId = String.valueOf(deviceId.toCharArray(), 7, 18);
            return deviceId;
        }
        deviceId = getMacAddress2(context);
        if (deviceId != null && deviceId.length() != 0 && !deviceId.equals("unknown")) {
            deviceId = md5Hex(deviceId);
            deviceId = String.valueOf(deviceId.toCharArray(), 7, 18);
            return deviceId;
        }
        deviceId = getImsi(context);
        if (deviceId != null && deviceId.length() != 0) {
            deviceId = md5Hex(deviceId);
            deviceId = String.valueOf(deviceId.toCharArray(), 7, 18);
            return deviceId;
        }
        // Build.MODEL is sanitized first, so a null model is hashed as an empty string and this
        // last branch always yields an ID.
        deviceId = sanitizeString(Build.MODEL);
        deviceId = md5Hex(deviceId);
        deviceId = String.valueOf(deviceId.toCharArray(), 7, 18);
        return deviceId;
    }

    /**
     * 获取IMSI号。
     * @param context 上下文环境。
     * @return IMSI号码。
     */
    public static String getImsi(Context context) {

        String imsi = "";
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the empty string is returned.
        if (tm == null) {
            return imsi;
        }
        try {
            // A thrown exception, such as a missing permission, leaves imsi empty; the value is
            // trimmed but not passed through sanitizeString.
            String subscriberId = tm.getSubscriberId();
            if (subscriberId != null) {
                imsi = subscriberId.trim();
            }
            
            Log.i("MobileUtils", imsi);
        } catch (Exception e) {
            Log.i("MobileUtils", "can't not read imsi");
        }

        return imsi;
    }

    /**
     * 获取系统版本信息。
     * @return 系统版本信息。
     */
    public static String getSystemVersionId() {
        // A release of 4.4 gives "android 4.4".
        return sanitizeString("android " + Build.VERSION.RELEASE);
    }

    /**
     * 获取屏幕的宽度。
     * @param context 上下文。
     * @return 屏幕的宽度。
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度。
     * @param context 上下文。
     * @return 屏幕的高度。
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 验证是否有权限。
     * @param context 上下文环境。
     * @param permission 权限名。
     * @return 返回判断结果。
     */
    private static boolean hasPermission(Context context, String permission) {
        int permissionStatus = context.getPackageManager().checkPermission(
                permission, context.getPackageName());
        boolean result = false;
        // The check uses this app's package name through the PackageManager, so it reflects the
        // permissions the package was granted.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取设备的mac地址。
     * @param context 上下文环境。
     * @return mac地址。
     */
    public static String getMacAddress2(Context context) {
        try {
            String macAddress;
            // Without ACCESS_WIFI_STATE the Wi-Fi service is not queried at all.
            if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
                // A null or empty MAC becomes "unknown", the same marker that getDeviceUniqueId
                // skips.
                if (macAddress == null || macAddress.equals("")) {
                    macAddress = "unknown";
                }
            } else {
                Log.w("MobileUtils", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?");
                macAddress = "unknown";
            }
            return macAddress;
        } catch (Exception e) {
            Log.w("MobileUtils", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
        }
        // Reached only after an exception, for example when the Wi-Fi manager or its connection
        // info is null.
        return "unknown";
    }

    /**
     * 获取移动应用的KEY。
     * @param context 上下文环境。
     * @return KEY，移动应用的KEY。
     */
    public static String getMobileAppKey(Context context) {

        // A value saved in preferences takes precedence over manifest meta-data. The result is
        // null when the meta-data lacks the key, and it is not sanitized.
        SharedPreferences settings = context.getSharedPreferences("MoblieAgent_sys_config", 0);
        String mobileAppKey = settings.getString("MOBILE_APPKEY", "");
        if (mobileAppKey.equals("")) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    // When the manifest declares no meta-data, metaData is null; the resulting
                    // exception is caught and mobileAppKey keeps the empty string.
                    mobileAppKey = ai.metaData.getString("MOBILE_APPKEY");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mobileAppKey;
    }

    /**
     * 获取渠道标识。
     * @param context 上下文环境。
     * @return 渠道标识。
     */
    public static String getChannel(Context context) {

        SharedPreferences settings = context.getSharedPreferences("MoblieAgent_sys_config", 0);
        // Same lookup order as getMobileAppKey, preferences first and then manifest meta-data, but
        // a missing meta-data value is replaced by an empty string and the result is sanitized.
        String channel = settings.getString("MOBILE_CHANNEL", "");
        if (channel.equals("")) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    channel = ai.metaData.getString("MOBILE_CHANNEL");
                    if (channel == null) {
                        Log.w("MobileUtils", "Could not read MOBILE_CHANNEL meta-data from AndroidManifest.xml.");
                        channel = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sanitizeString(channel);
    }

    /**
     * 获取网络类型。
     * @param context 上下文环境。
     * @return 网络类型。
     */
    public static String getNetworkType(Context context) {
        if (hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            try {
                NetworkInfo networkInfo = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // No active network gives "unknown".
                if (networkInfo == null) {
                    return "unknown";
                }
                // Other network types report their trimmed extra info.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                }
                String netType = networkInfo.getExtraInfo();
                // A null extra info also reads as "unknown".
                if (netType == null) {
                    return "unknown";
                }
                Log.i("MobileUtils", "net type:" + netType);
                return netType.trim();
            } catch (Exception e) {
                Log.w("MobileUtils",
                        "Could not read ACCESSPOINT, forget to include ACCESS_NETSTATE_STATE permission?",
                        e);
            }
        }
        // Reached without ACCESS_NETWORK_STATE or after any exception while reading the network.
        return "unknown";
    }

    /**
     * 获取应用程序的版本号。
     * @param context 上下文环境。
     * @return 应用版本号。
     */
    public static int getVersionCode(Context context) {

        // -1 is returned when the package info cannot be read.
        int vCode = -1;
        try {
            vCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vCode;
    }

    /**
     * 获取应用程序的版本名称。
     * @param context 上下文环境。
     * @return 应用程序版本名称。
     */
    public static String getVersionName(Context context) {

        // Stays empty if the package lookup throws.
        String vName = "";
        try {
            vName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return vName;
    }

    /**
     * 根据字符串产生MD5值。
     * @param str 字符串。
     * @return 小写的MD5十六进制字符串。
     */
    public static String md5Hex(String str) {

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits rather than encoded with a charset, so ASCII
        // text hashes as its own bytes while characters above 0xFF lose their high bits.
        byte[] bytes = new byte[str.toCharArray().length];
        for (int i = 0; i < str.toCharArray().length; i++) {
            bytes[i] = (byte) str.toCharArray()[i];
        }
        byte[] md5Bytes = md5.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads so each byte gives two digits; the result is 32 lowercase characters, or empty
            // when MD5 is unavailable.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    
    /**
     * 字符串替换操作。
     * @param str 字符串。
     * @return 替换后的字符串。
     */
    public static String sanitizeString(String str) {
        if (str == null) {
            return "";
        }

        // A 31-character string is cut to 29 characters, while a 30-character one is kept whole.
        // Backslashes and bars are removed after the cut, so the final text can be shorter still.
        if (str.length() > 30) {
            str = str.substring(0, 29);
        }
        str = str.replace("\\", "").replace("|", "");
        return str;
    }
}
