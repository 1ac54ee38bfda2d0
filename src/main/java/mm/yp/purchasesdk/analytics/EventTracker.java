/*
 * Reports a payment-flow stage to MobileAgent as one real-time event. The event code and the
 * "@@"-joined parameter string both depend on the static eventType. Callers set eventType, stamp
 * times with markStartTime and markEndTime, then call reportEvent, which builds its parameters
 * through buildEventParams from SdkConfig values.
 */
package mm.yp.purchasesdk.analytics;

import android.content.Context;
import android.util.Log;

import com.chinaMobile.MobileAgent;

import java.util.Calendar;

import mm.yp.purchasesdk.util.SdkConfig;

public class EventTracker {

    /**
     * Seconds since the epoch, not milliseconds; both stay 0 until marked, so an unmarked time is
     * sent as "0".
     */
    private static long startTime = 0;
    private static long endTime = 0;
    /**
     * 1, 2 and 3 select the init, auth and pay events; any other value sends "unknown" as both
     * event code and parameters.
     */
    public static int eventType = -1;
    public static long getStartTime() {
        return startTime;
    }
    public static void markStartTime() {
        startTime = Calendar.getInstance().getTimeInMillis() / 1000;
    }
    public static long getEndTime() {
        return endTime;
    }
    public static void markEndTime() {
        endTime = Calendar.getInstance().getTimeInMillis() / 1000;
    }
    
    public static void reportEvent() {
    	Context context = SdkConfig.getContext();
    	String eventCode = "unknown";
    	switch(eventType) {
    		case 1:
    			eventCode = "_pay_init";                
    			break;
    		case 2:
	    		eventCode = "_pay_auth";                
	    		break;
    		case 3:
	    		eventCode = "_pay_pay";                
	    		break;
    	}
        MobileAgent.onEventRT(context,eventCode, buildEventParams());
    }
    
    /**
     * Every value is fetched before the switch, so even an unknown eventType needs SdkConfig's
     * context set for the package, display and telephony lookups.
     */
    public static String buildEventParams() {
        String appId            = SdkConfig.getAppId();
        String context          = SdkConfig.getExtraData();
        String contentName      = "1";
        String externalId       = SdkConfig.getMerchantId();
        String fee              = String.valueOf(SdkConfig.getNetworkType());
        String packageName      = SdkConfig.getPackageName();
        String programVer       = SdkConfig.getVersionName();
        String imsi             = SdkConfig.getFallbackId();
        String mobile           = SdkConfig.getProgramId();
        String imei             = SdkConfig.getImsi();
        String imsi2            = SdkConfig.getImei();
        String phonename        = android.os.Build.MODEL;
        String sysVersion       = android.os.Build.VERSION.RELEASE;
        // Width and height in pixels joined by "*", for example "720*1280".
        String displaysize      = "" + SdkConfig.getDisplayMetrics().widthPixels + "*" + SdkConfig.getDisplayMetrics().heightPixels;
        String reserved         = SdkConfig.getReserved();
        String serviceid        = SdkConfig.getPayChannel();
        String traderesult      = "";
        String sdkver           = SdkConfig.getSdkVersion();
        String reqttime         = "" + getStartTime();
        String endtime          = "" + getEndTime();
        
        String params = "unknown";
        switch(eventType) {
        // Type 1 carries 16 unnamed fields, including phone model, OS release and display size, so
        // their order is the only thing that tells them apart.
        case 1:
        	params = appId + "@@" +
        	packageName + "@@" +
        	programVer + "@@" +
        	imsi + "@@" +
        	mobile + "@@" +
        	imei + "@@" +
        	imsi2 + "@@" +
        	phonename + "@@" +
        	sysVersion + "@@" +
        	displaysize + "@@" +
        	serviceid + "@@" +
        	reserved + "@@" +
        	traderesult + "@@" +
        	sdkver + "@@" +
        	reqttime + "@@" +
        	endtime;
        	break;
        // Types 2 and 3 share one 17-field layout that adds extraData, the constant "1",
        // merchantId and network type, and drops model, OS release and display size. traderesult
        // is empty, so its slot shows as "@@@@".
        case 2:
        case 3:
        	params = appId + "@@" +
        	context + "@@" +
        	contentName + "@@" +
        	externalId + "@@" +
        	fee + "@@" +
        	packageName + "@@" +
        	programVer + "@@" +
        	imsi + "@@" +
        	mobile + "@@" +
        	imei + "@@" +
        	imsi2 + "@@" +
        	serviceid + "@@" +
        	reserved + "@@" +
        	traderesult + "@@" +
        	sdkver + "@@" +
        	reqttime + "@@" +
        	endtime;        	
        }
        // Goes straight to android.util.Log, so Logger's level filter does not apply.
        Log.d("DAHelper", params);
        return params;
    }
}
