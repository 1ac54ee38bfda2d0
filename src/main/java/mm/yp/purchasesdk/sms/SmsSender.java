/*
 * Sends an order text by SMS and starts the timer that replies if no send result comes back. Each
 * call makes a fresh random token, stores it in SMSReceiver.expectedToken and attaches it to the
 * sent intent, so SMSReceiver acts only on the latest send. Both intents are limited to this app's
 * package. The Handler message goes to a new SmsTimeoutThread; SMSReceiver must receive it
 * separately through setPendingMessage.
 */
package mm.yp.purchasesdk.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import java.security.SecureRandom;

import mm.yp.purchasesdk.util.Logger;
import mm.yp.purchasesdk.util.SdkConfig;

public class SmsSender {

    private String tag = "SMSManager";

    public void sendSms(String orderContent, Message msg) {
        String toNumber = "1065000000";
        Logger.debug(tag, "send message:" + orderContent);
        SmsManager manager = SmsManager.getDefault();
        try {
                Intent sent = new Intent(SMSReceiver.sendAction);
                Intent delivered = new Intent(SMSReceiver.deliveredAction);
                String packageName = SdkConfig.getContext().getApplicationContext().getPackageName();
                sent.setPackage(packageName);
                delivered.setPackage(packageName);
                String token = Long.toString(new SecureRandom().nextLong());
                SMSReceiver.expectedToken = token;
                sent.putExtra(SMSReceiver.tokenExtra, token);
            // The sent PendingIntent always uses request code 0, so FLAG_UPDATE_CURRENT is what
            // makes it carry the newest token extra.
            manager.sendTextMessage(toNumber, null, orderContent, PendingIntent.getBroadcast(SdkConfig.getContext().getApplicationContext(), 0, sent, PendingIntent.FLAG_UPDATE_CURRENT), PendingIntent.getBroadcast(SdkConfig.getContext().getApplicationContext(), 0, delivered, 0));
            // The timer starts only after sendTextMessage returns, so if the send throws, no timer
            // runs and the message is never sent.
            SmsTimeoutThread timeout = new SmsTimeoutThread(SdkConfig.getTimeoutSeconds(), msg);
            timeout.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
