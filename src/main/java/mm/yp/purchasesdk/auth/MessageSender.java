/*
 * Builds the charge SMS text from SdkConfig values and the bound order's product name, logs it,
 * registers msg with SMSReceiver, and sends it through SmsSender.
 */
package mm.yp.purchasesdk.auth;

import android.os.Message;

import mm.yp.purchasesdk.sms.SMSReceiver;
import mm.yp.purchasesdk.sms.SmsSender;
import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

/**
 * 发送已鉴权订单的计费短信，短信发送结果通过msg交给响应线程
 */
public class MessageSender {

	public static void send(AuthManager authManager, Message msg) {
		// 交易号#计费代码别名#应用ID#渠道号#开发者数据
		String content = SdkConfig.getMerchantId() + "#"
				+ authManager.getPayInfo().getProductName() + "#"
				+ SdkConfig.getAppId() + "#"
				+ SdkConfig.getPutChannel() + "#"
				+ SdkConfig.getUserData();
		Logger.debug("MessageSender", "order sms:" + content);
		// msg is registered before the send, so the receiver already holds it when the send result
		// comes back.
		SMSReceiver.setPendingMessage(msg);
		new SmsSender().sendSms(content, msg);
	}
}
