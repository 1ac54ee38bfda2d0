/*
 * Posts one JSON request as a form field to the availability check server and reads the whole
 * reply as UTF-8 text.
 */
package com.velvovio.linkallpayment.utiltools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpUtil {
	//商品可用性验证服务器
	public static final String CHECK_PAY_URL = "http://paycheck.example/checkpay";

	/**
	 * 把请求编码后发送到验证服务器，返回应答内容；任何失败都返回空字符串
	 */
	public static String sendHttpEncodeMsg(JSONObject request) {
		HttpURLConnection connection = null;
		try {
			// The JSON text is URL-encoded as the value of a single data field; {"a":1} goes out
			// as data=%7B%22a%22%3A1%7D.
			byte[] body = ("data=" + URLEncoder.encode(request.toString(), "UTF-8")).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(CHECK_PAY_URL).openConnection();
			// Connect and read each wait at most 10 s, so a silent server ends in the empty string
			// rather than a hang.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream output = connection.getOutputStream();
			output.write(body);
			output.close();
			// Any status other than 200, including other 2xx codes, also gives the empty string,
			// so callers cannot tell a refusal from a network failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = input.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			input.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Disconnect runs on every path, including the early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
