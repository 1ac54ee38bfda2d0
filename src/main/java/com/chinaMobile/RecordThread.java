/*
 * Runs one MobileAgent call on its own thread, chosen by a task type fixed at construction. The
 * string constructor always selects type 2 and carries the event JSON. message is never assigned
 * in this class, so types 1 and 2 pass an empty string as the file name.
 */
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

/**
 * <p>后台记录使用情况的线程。</p>
 */
public final class RecordThread extends Thread {

	/**
	 * 终端处理的任务类型。
	 */
    private int taskType;

    /**
     * 事件参数。
     */
    private String eventParam = "";

    /**
     * 上下文环境。
     */
    private Context context;

    /**
     * 任务描述信息。
     */
    private String message = "";

    /**
     * 构造函数。
     * @param ctx 上下文环境。
     * @param taskType 终端和服务器交互的任务类型。
     */
    RecordThread(Context ctx, int taskType) {
        context = ctx;
        this.taskType = taskType;
    }

    /**
     * 构造函数。
     * @param ctx 上下文环境。
     * @param eventJson 事件的JSON文本。
     */
    RecordThread(Context ctx, String eventJson) {
        context = ctx;
        taskType = 2;
        eventParam = eventJson;
    }

    public void run() {

        try {
            // Types 5 and 7, and any other value, do nothing.
            switch (taskType) {
            case 1:
                MobileAgent.sendActionMessage(context, message);
                break;

            case 2:
                MobileAgent.sendEventMessage(context, message, eventParam);
                break;

            case 3:
                MobileAgent.sendSystemMessage(context);
                break;
    
            case 4:
                // Passes null instead of a queued file name.
                MobileAgent.sendErrorMessage(context, null);
                break;

            case 6:
                MobileAgent.startBackgroundTask(context);
                break;

            case 8:
                MobileAgent.requestParams(context);
            }

        } catch (Exception e) {
            // Any exception from the chosen call is logged here, and the thread then ends.
            Log.e("MobileAgent", "Exception occurred when recording usage.");
            e.printStackTrace();
        }
    }
}
