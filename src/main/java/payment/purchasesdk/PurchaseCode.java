/*
 * Defines the SDK's numeric status codes and turns a code into a Chinese user message. The
 * messages live in a static HashMap built on the first getDescription or getReason call and keyed
 * by boxed Integer codes. Both lookups append the code to the message when it is above 1001. A
 * separate static statusCode field, used through getStatusCode and setStatusCode, lets callers
 * share the last status. The lookups never touch it, because their parameter of the same name
 * shadows it.
 */
package payment.purchasesdk;

import java.util.HashMap;

/**
 * 状态码集中管理类
 */
public class PurchaseCode {
    /**
     * 初始化成功
     */
    public static final int INIT_OK = 1000;
    /**
     * 下单成功
     */
    public static final int ORDER_OK = 1001;
    
    /**
     * 未定义错误
     */
    public static final int UNKNOWN_ERR = -1;
    
    /**
     * 不属于中国移动用户
     */
    public static final int NOT_CMCC_ERR = 1100;
    /**
     * 初始化时参数传入错误
     */
    public static final int PARAMETER_ERR = 1101;
    /**
     * 终端不支持GSM
     */
    public static final int NOGSM_ERR = 1102;
    /**
     * 测试应用无法计费
     */
    public static final int INIT_TEST_APK = 1103;
    /**
     * 客户端未激活
     */
    public static final int INIT_NO_ACTIVE = 1104;
    /**
     * 非CMCC
     */
    public static final int INIT_NOT_CMCC = 1105;
    /**
     * Imei值错误
     */
    public static final int INIT_IMEI_ERR = 1106;
    /**
     * SID错误
     */
    public static final int INIT_SID_ERR = 1107;
    /**
     * IMSI错误
     */
    public static final int INIT_IMSI_ERR = 1108;
    /**
     * 公钥错误
     */
    public static final int INIT_PUBKEY_ERR = 1109;
    /**
     * 激活短信发送失败
     */
    public static final int INIT_SMS_ERR = 1110;
    /**
     * 初始化校验错误
     */
    public static final int INIT_CHECK_ERR = 1111;
    /**
     * 初始化产生异常
     */
    public static final int INIT_EXCEPTION = 1112;
    /**
     * 其他初始化错误
     */
    public static final int INIT_OTHER_ERR = 1113;
    /**
     * 初始化超时
     */
    public static final int INIT_TIMEOUT = 1114;
    /**
     * XML解析失败
     */
    public static final int BILL_XML_PARSE_ERR = 1200;
    /**
     * 订单取消
     */
    public static final int BILL_CANCEL_FAIL = 1201;
    /**
     * 无订单
     */
    public static final int BILL_NOORDER = 1202;
    /**
     * 对话框显示错误
     */
    public static final int BILL_DIALOG_SHOWERROR = 1203;
    /**
     * 无效的应用
     */
    public static final int BILL_INVALID_APP = 1204;
    /**
     * 签名无效
     */
    public static final int BILL_INVALID_SIGN = 1205;
    /**
     * SID签名无效
     */
    public static final int BILL_INVALID_SIDSIGN = 1206;
    /**
     * 未指定的错误
     */
    public static final int BILL_UNDEFINED_ERROR = 1207;
    /**
     * 系统异常
     */
    public static final int BILL_SDK_ERROR = 1208;
    /**
     * 无效的计费点编码
     */
    public static final int BILL_PAYCODE_ERR = 1209;
    /**
     * 计费点编码尚未填写
     */
    public static final int BILL_PAYCODE_NULL = 1210;
    /**
     * 应用SO文件错误
     */
    public static final int BILL_APP_SO_ERR = 1211;
    /**
     * 应用错误
     */
    public static final int BILL_APP_ERR = 1212;
    /**
     * 计费发送短信失败
     */
    public static final int BILL_SMS_ERR = 1213;
    /**
     * 计费超时
     */
    public static final int BILL_TIMEOUT = 1214;
    
    
    /**
     * 未定义错误
     */
    public static final String UNDEFINED_ERR = "未定义错误";
    /**
     * Message texts end with a return-code label, so the code that getDescription and getReason
     * append follows it directly. Several codes share one text.
     */
    private static String orderFailedMessage = "尊敬的用户，订单生成失败，暂时无法购买。返回码：";
    private static String initFailedMessage = "尊敬的用户，初始化失败，暂时无法购买。返回码：";
    private static String activationFailedMessage = "尊敬的用户，激活信息发送失败，暂时无法购买。返回码：";
    private static String testAppMessage = "尊敬的用户，此应用为测试应用，无法购买商品。返回码：";
    private static String orderCancelledMessage = "尊敬的用户，您的订单已经取消。返回码：";
    private static String systemInitFailedMessage = "尊敬的用户，系统初始化失败，暂时无法购买。返回码：";
    private static String nonChinaMobileMessage = "尊敬的用户，该业务不支持非中国移动用户，请更换成中移动的SIM卡或将中移动SIM卡设为主卡。返回码：";
    private static String nonGsmMessage = "尊敬的用户，您所使用的是非GSM手机，暂时无法购买。返回码:";
    private static String untrustedSourceMessage = "尊敬的用户，应用不是来自可信的下载源，请重新下载。返回码:";
    private static String smsTimeoutMessage = "尊敬的用户，短信发送超时，请检查手机安全软件是否拦截短信了发送。返回码：";
    
    
    
    
    /**
     * Null until the first lookup. It is a raw map holding Integer keys and StatusReason values.
     */
    private static HashMap statusMap = null;
    /**
     * Starts at 0, and no status constant here equals 0.
     */
    private static int statusCode = 0;
    
    
    /**
     * 返回状态码对应描述
     * @param statusCode
     * @return
     */
    public static String getDescription(int statusCode) {
        // Built lazily, and no other method of this class fills the map.
        if (statusMap == null) { initStatusMap();  }
        
        // The code > 104 check excludes -1, so getDescription(-1) returns the undefined text even
        // though -1 is mapped. For example, 1201 gives the order-cancelled text followed by
        // "1201", and 1202 is not mapped, so it gives the undefined text.
        if ((statusMap.get(statusCode) != null) && (statusCode > 104)) {
        	// Codes 1000 and 1001 are success texts returned without the number, and every other
        	// mapped code that passes the check gets the number appended.
        	if (statusCode > 1001) {
        		return ((StatusReason)statusMap.get(statusCode)).reason + statusCode;
        	} else { return ((StatusReason)statusMap.get(statusCode)).reason; }
        } else {  return "未定义错误";  }
    }    
    
    /**
     * 获取订单状态码对应的描述
     * @param statusCode
     * @return String
     */
    
    public static String getReason(int statusCode) {
        if (statusMap == null) { initStatusMap(); }
        // Works like getDescription but without the > 104 filter, so -1 returns the order-failed
        // text with no number. Unmapped codes return the same text as UNDEFINED_ERR.
        if (statusMap.get(statusCode) != null) {
            if (statusCode > 1001) {
            	return ((StatusReason) statusMap.get(statusCode)).reason + statusCode;
            } else {  return ((StatusReason) statusMap.get(statusCode)).reason; }
        } else {  return "未定义错误";  }
    }
    
    /**
     * 初始化状态码-描述
     */
    private static void initStatusMap() {
        // A fresh map is built, and a later put replaces an earlier one for the same key.
        statusMap = new HashMap();
        statusMap.put(Integer.valueOf(1000), new StatusReason("初始化成功", "初始化成功"));
        statusMap.put(Integer.valueOf(1001), new StatusReason("尊敬的用户，商品购买成功", "尊敬的用户，商品购买成功"));
        
        // Entries 1106–1110, 1112 and 1113 placed here are all replaced further down. These codes
        // end up with the init-failed text, or the activation-failed text for 1110, rather than
        // the order-failed one.
        statusMap.put(Integer.valueOf(1106), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1113), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1107), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1112), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1108), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1109), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1110), new StatusReason(orderFailedMessage, orderFailedMessage));
        
        
        statusMap.put(Integer.valueOf(1100), new StatusReason(nonChinaMobileMessage, nonChinaMobileMessage));
        statusMap.put(Integer.valueOf(1101), new StatusReason(systemInitFailedMessage, systemInitFailedMessage));
        statusMap.put(Integer.valueOf(1102), new StatusReason(nonGsmMessage, nonGsmMessage));
        // -1 is mapped, but only getReason can reach it.
        statusMap.put(Integer.valueOf(-1), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1200), new StatusReason(orderFailedMessage, orderFailedMessage));
        // 1202 (BILL_NOORDER) gets no entry, so both lookups treat it as undefined.
        statusMap.put(Integer.valueOf(1201), new StatusReason(orderCancelledMessage,orderCancelledMessage));
        statusMap.put(Integer.valueOf(1203), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1204), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1205), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1206), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1207), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1208), new StatusReason(orderFailedMessage, orderFailedMessage));
        statusMap.put(Integer.valueOf(1209), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1210), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1211), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1212), new StatusReason(untrustedSourceMessage, untrustedSourceMessage));
        statusMap.put(Integer.valueOf(1213), new StatusReason(orderFailedMessage, orderFailedMessage));
        // 1214 and 1114 share the SMS-timeout text.
        statusMap.put(Integer.valueOf(1214), new StatusReason(smsTimeoutMessage, smsTimeoutMessage));
        statusMap.put(Integer.valueOf(1103), new StatusReason(testAppMessage, testAppMessage));
        statusMap.put(Integer.valueOf(1105), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1104), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1106), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1107), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1108), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1109), new StatusReason(initFailedMessage, initFailedMessage));
        // 1110 alone gets the activation-failed text, which replaces its earlier order-failed
        // entry.
        statusMap.put(Integer.valueOf(1110), new StatusReason(activationFailedMessage, activationFailedMessage));
        statusMap.put(Integer.valueOf(1111), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1112), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1113), new StatusReason(initFailedMessage, initFailedMessage));
        statusMap.put(Integer.valueOf(1114), new StatusReason(smsTimeoutMessage, smsTimeoutMessage));
    }
    
    public static int getStatusCode() {
        return statusCode;
    }
    
    /**
     * Only stores the value, and nothing in this class reads it except getStatusCode.
     */
    public static void setStatusCode(int statusCode) {
    	
    	PurchaseCode.statusCode = statusCode;
    }
    
}
