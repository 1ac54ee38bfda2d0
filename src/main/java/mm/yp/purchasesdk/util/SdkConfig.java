/*
 * Holds the SDK's process-wide payment and device settings as static fields, and derives values
 * from them such as base-36 encodings and a transaction ID. Several getters read live device state
 * through the stored context. setContext must therefore run before getImsi, getImei,
 * getPackageName, getVersionName, getDisplayMetrics or buildTransactionId. getImsi, getImei,
 * getProgramId and getSecondaryNumber also overwrite their backing fields when they run.
 */
package mm.yp.purchasesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import payment.purchasesdk.PayInfo;
import mm.yp.purchasesdk.fingerprint.IdentifyApp;

public class SdkConfig {
    public static Boolean enabled = false;
    public static int currentRequest = -1;
    /**
     * Shared by the whole process; EventTracker, AssetReader and CommUtil all read it through
     * getContext.
     */
    private static Context context;

    private static String appId = "";
    private static int billingType = 1;
    private static String merchantId = "";
    public static String deviceModel = android.os.Build.MODEL;
    public static String androidSdkVersion = android.os.Build.VERSION.SDK;
    private static String sdkVersion = "1.2.0";
    private static Boolean payConfirmed = false;
    private static int timeoutSeconds = 25;
    private static Boolean debugMode = false;
    private static String userData = "";
    private static String channelId = "";

    private static String extraData = "";
    private static String putChannel = "";
    
    private static String orderTime = "";
    private static String payCode = "";
    /**
     * Nothing in this class reassigns it; EventTracker sends it among the event parameters.
     */
    private static String fallbackId = "0000000000";
    /**
     * Nothing in this class reassigns it, so EventTracker's fee field is "-1".
     */
    private static int networkType = -1;
    private static boolean autoReport = true;
    private static String imsi = "";
    private static String imei = "";
    private static String programId = "";
    private static String secondaryNumber = "";

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String s) {
        channelId = s;
    }

    public static String getUserData() {
        return userData;
    }

    public static void setUserData(String s) {
        if (s.trim().length() == 0) {
            userData = null;
        }
        userData = s;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public static Boolean getDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(Boolean debugMode) {
        SdkConfig.debugMode = debugMode;
    }

    public static String getUserNotice() {
        return "尊敬的用户，欢迎使用中国移动手机话费支付，您的支付请求将通过短信加密方式发送给中国移动支付系统。支付成功后，您可登陆mm.10086.cn或拨打10086查询购买记录。 ";
    }

    public static Boolean getPayConfirmed() {
        return payConfirmed;
    }

    public static void setPayConfirmed(Boolean payConfirmed) {
        SdkConfig.payConfirmed = payConfirmed;
    }

    public static void setAppId(String appId, String validationKey) {
        SdkConfig.appId = appId;
    }

    public static void setNotifyEnabled(Boolean notify) {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SdkConfig.context = context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getPayCode() {
        return payCode;
    }

    public static String setPayCode(String _payCode) {
        payCode = _payCode;
        return _payCode;
    }

    public static String getFallbackId() {
        return fallbackId;
    }

    public static void setAutoReport(boolean b) {
        autoReport = b;
    }
    public static boolean isAutoReport() {
        return autoReport;
    }
    
    public static String getImsi() {
    	
    	// The value fetched now replaces the cached imsi on every call; a null or empty result
    	// becomes "10086", so callers never get null.
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	imsi = tm.getSubscriberId();
    	if((imsi == null) || (imsi.equals(""))){
    		imsi = "10086";
    	}
    	Logger.logAtLevel(Logger.DEBUG, "MMBillingSDk", "Imsi-->" + imsi);
        return imsi;
    }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getImsi, the raw value is logged before the empty check, so the log can show null
        // while the return is "10086".
        imei = tm.getDeviceId();
        Logger.logAtLevel(Logger.DEBUG, "MMBillingSDk", "mImei-->" + imei);
        if((imei == null ) || (imei.equals(""))) {
        	imei = "10086";
        }
    	return imei;
    }

    public static String getProgramId() {
        // The stored value is overwritten, so it stays "99999999" even after debug mode is turned
        // off, until setProgramId runs again.
        if (SdkConfig.getDebugMode()) {
        	programId = "99999999";
        }
        return programId;
    }

    public static void setProgramId(String m) {
    	programId = m;
    }

    public static String getSecondaryNumber() {
        if (SdkConfig.getDebugMode()) {
        	secondaryNumber = "99999999";
        }
        return secondaryNumber;
    }
    
    public static void setSecondaryNumber(String m) {
    	secondaryNumber = m;
    }
    
    /**
     * Each call stamps a fresh order time and stores it with setOrderTime before passing it on, so
     * getOrderTime afterwards matches the ID just built. Every numeric input goes through
     * stripSpecialChars and then base 36. Long.parseLong throws NumberFormatException if what
     * remains is empty or still holds non-digits, so extraData must keep at least one digit.
     */
    public static String buildTransactionId() {
        String putChannel = SdkConfig.getPutChannel();
        String time = SdkConfig.getElapsedTime();
        SdkConfig.setOrderTime(time);
        // An empty putChannel is passed on as ""; otherwise the 1..1295 value from setPutChannel
        // becomes one or two base-36 digits.
        if (putChannel.length() > 0) 
            putChannel  = toBase36(Long.parseLong(stripSpecialChars(putChannel)));

        return IdentifyApp.generateTransactionID(SdkConfig.getOrderTime(),
        		SdkConfig.getSecondaryNumber(),
        		toBase36((long) PayInfo.getItemPrice()),
                toBase36(Long.parseLong(stripSpecialChars(SdkConfig.getExtraData()))),
                putChannel,
                toBase36(Long.parseLong(stripSpecialChars(SdkConfig.getImei()))),
                toBase36(Long.parseLong(stripSpecialChars(SdkConfig.getImsi()))));
    }

    public static void setOrderTime(String s) {
        orderTime = s;
    }

    public static String getOrderTime() {
        return orderTime;
    }

    public static String getMerchantId() {
        return merchantId;
    }

    public static void setMerchantId(String merchantId) {
        SdkConfig.merchantId = merchantId;
    }

    public static int getBillingType() {
        return billingType;
    }

    public static void setBillingType(int billingType) {
        SdkConfig.billingType = billingType;
    }

    /**
     * Seconds from the fixed instant in starTime to now, read in the default time zone and encoded
     * in base 36. If parsing fails, from keeps the current time and the result is near "0".
     */
    public static String getElapsedTime() {
    	String starTime = "2010-01-01 0:0:0";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date from=new Date();
        try {
			from=	format.parse(starTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        Date to = new Date();
        long   diff=to.getTime()-from.getTime();
        return toBase36(diff/1000);
    }

    /**
     * Emits digits least significant first, then reverses them. For 36, remainder 0 gives "0", the
     * quotient 1 adds "1", and "01" reversed is "10"; for 1295 both digits are 35, giving "ZZ".
     */
    public static String toBase36(long t10) {
        String result = "";
        Logger.debug("MMBillingSDk", "t10=  "+t10);
        String tt = t10+"";
        Logger.debug("MMBillingSDk", "tt=  "+tt);
        long t36 = t10/36;
        long sin = t10%36;
        result += toBase36Digit(sin);
        long lastsin = 0;
        while (t36>0 ) {
        	lastsin = t36%36;
            t36 = t36/36;
            result += toBase36Digit(lastsin);
        }
        StringBuffer sb = new StringBuffer(result);
        sb.reverse();
        Logger.debug("MMBillingSDk", "result=  "+result);
        Logger.debug("MMBillingSDk", "reresult=  "+sb);
        Logger.debug("MMBillingSDk", "result.length()=  "+result.length());
        return sb.toString();
    }

    public static String toBase36Digit(long sin) {
        if (sin < 10) {
            return sin+"";
        }
        // Adding 55 maps 10 to 35 onto 'A' to 'Z', since 'A' is code 65.
        char digit = (char) (sin+55);
        return String.valueOf(digit);
     }

	public static String getPackageName() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = SdkConfig.getContext().getPackageManager().getPackageInfo(SdkConfig.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return packageInfo.packageName;
	}
	
	public static String getVersionName() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = SdkConfig.getContext().getPackageManager().getPackageInfo(SdkConfig.getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return packageInfo.versionName;
	}
	
	public static DisplayMetrics getDisplayMetrics() {
	    return SdkConfig.getContext().getResources().getDisplayMetrics();
	}
	
	public static String getPayChannel() {
		String paychannel = "SMS";
		return paychannel;
	}
	
	public static String getReserved() {
		String reserved = "";
		return reserved;
	}
	
	public static String getSdkVersion() {
		return sdkVersion;
	}
	
	public static int getNetworkType() {
		return networkType;
	}

	public static String stripSpecialChars(String str) {
	    // Removes ASCII letters and the listed ASCII and full-width punctuation; digits,
	    // whitespace and characters such as '-' or '_' remain.
	    String regex = "[a-zA-Z`~!@#$%^&*()+=|{}':;',.\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	    return str.replaceAll(regex, "");
	}

    public static void setExtraData(String data) {
        extraData = data;
    }

    public static String getExtraData() {
        return extraData;
    }

    public static void setPutChannel(String putChannel) {
        //a putChannel outside 1..1295 or not a number raises an exception
        try {
            Integer channelInt = new Integer(putChannel);
            // 1 to 1295 is exactly the range that fits two base-36 digits, "1" up to "ZZ".
            if((channelInt >= 1296) || (channelInt <= 0))
                throw new Exception("PutChannel Error! you must input 0-1295 numbers");
            SdkConfig.putChannel = putChannel;
        } catch (Throwable e) {
            // Both the range Exception and a NumberFormatException reach the caller unwrapped, and
            // putChannel keeps its previous value.
            throw SdkConfig.<RuntimeException>rethrowUnchecked(e);
        }
    }

    public static String getPutChannel() {
        return putChannel;
    }

    // rethrows the original throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
