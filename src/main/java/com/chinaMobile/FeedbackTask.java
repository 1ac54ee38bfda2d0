/*
 * Runnable that adds the content, age and gender to a message from MobileAgent.createMessage and
 * posts it as JSON to the feedback endpoint.
 */
package com.chinaMobile;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>发送用户反馈的任务。</p>
 */
final class FeedbackTask implements Runnable {

	private Context context;

	/**
	 * 反馈内容。
	 */
	private String text;

	private String age;

	private String gender;

	FeedbackTask(Context context, String text, String age, String gender) {
		this.context = context;
		this.text = text;
		this.age = age;
		this.gender = gender;
	}

	public void run() {
		JSONObject feedback = MobileAgent.createMessage(context);
		try {
			feedback.put("content", text);
			feedback.put("age", age);
			feedback.put("gender", gender);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		MobileAgent.postJson(context, "http://stats.example/mmsdk/mmsdk?func=mmsdk:postfeedback", feedback);
	}
}
