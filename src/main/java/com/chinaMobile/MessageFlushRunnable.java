/*
 * Sends queued upload files through MobileAgent one at a time, then may send a system message. The
 * first three letters of the file name choose the sender. The loop stops at the first failed send
 * or when getFirstUploadFile returns an empty name.
 */
package com.chinaMobile;

import android.content.Context;

/**
 * <p>发送队列中的缓存文件。</p>
 */
final class MessageFlushRunnable implements Runnable {

	/**
	 * 上下文环境。
	 */
    private Context context;

    /**
     * 构造函数。
     * @param ctx 上下文环境。
     */
    MessageFlushRunnable(Context ctx) {
        context = ctx;
    }

    public void run() {
        // With send policy 2, the flush first waits MobileAgent.updateDelay milliseconds.
        if (MobileAgent.sendPolicy == 2) {
            try {
                Thread.sleep(MobileAgent.updateDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        boolean sendSuccess = true;
        String fileName = null;

        /*
         * 逐条处理：1.调用getFirstUploadFile()获取信息。2.按类型发送信息。
         * 3.sendSuccess若不等于true，则发送失败，退出循环。
         */
        while (!(fileName = MobileAgent.getFirstUploadFile(context)).equals("") && sendSuccess == true) {
            // A name with none of the three prefixes is not sent, and sendSuccess keeps its
            // previous value.
            if (fileName.substring(0, 3).equals("act")) {
                sendSuccess = MobileAgent.sendActionMessage(context, fileName);
            } else if (fileName.substring(0, 3).equals("evn")) {
                sendSuccess = MobileAgent.sendEventMessage(context, fileName, null);
            } else if (fileName.substring(0, 3).equals("err")) {
                sendSuccess = MobileAgent.sendErrorMessage(context, fileName);
            }

            try {
                if (sendSuccess == true) {
                	// 让出当前线程的执行机会
                	Thread.sleep(0);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 满足条件时发送系统信息。
        if (MobileAgent.isOnce(context, 1)) {
            // This check runs whether the flush ended on an empty queue or on a failed send.
            MobileAgent.sendSystemMessage(context);
        }
    }
}
