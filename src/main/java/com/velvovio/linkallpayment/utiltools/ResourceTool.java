/*
 * Static helpers for the payment SDK: hex digests (MD5, SHA-1, SHA-256), lookup of resource ids
 * and the SIM subscriber id, string and int values in the private "data" SharedPreferences file,
 * and two tables mapping a price string to a goods code and to a send number. The four preference
 * helpers share that one file by name, so a key written by a setter is read back by the matching
 * getter.
 */
package com.velvovio.linkallpayment.utiltools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceTool {
	public static int SDK_DATA_REQ = 1000;
	//SDK可用标志天数和标记
	public static final String SDK_AVAILABLE_FLAG = "sdk_available_flag";
	public static final String Day_FLAG = "day";
	
	public static final String KEY_SHA = "SHA-256";
	/**
	 * Sixty characters: ten digits, the 26 upper-case letters, then lower-case a to x.
	 */
	private static final char ALPHABET[] = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwx"
			.toCharArray();
	/**
	 * Hashes the default-charset bytes of plainText and prints each of the 16 digest bytes as two
	 * lower-case hex digits, giving 32 characters. A null input throws, and if MD5 is unavailable
	 * the empty string is returned.
	 */
	public static String Md5Encrypt(String plainText) {
		String result = new String();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so -1 becomes 255 and prints as ff. A value below 16, such as
				// 10, gets a leading 0 and prints as 0a, so each byte always gives two digits.
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Valid indexes are 0 to 59, and anything else throws ArrayIndexOutOfBoundsException. For
	 * example, 10 gives 'A' and 36 gives 'a'.
	 */
	public static char GetSixty(int index){
		return ALPHABET[index];
	}
	
	public static String getTime(){
		String currentTime = null;
		return currentTime;
	}
	
	public static int GetResourceId(Context Mycontext,String Myname,String type_name){
		String packageName= Mycontext.getPackageName();
		// getIdentifier searches only this app's package and returns 0 when no resource has that
		// name and type, e.g. ("icon", "drawable").
		return Mycontext.getResources().getIdentifier(Myname, type_name, packageName);
	}
	
	public static String getSubscriberId(Context mContext){
	      /**
	      **获取用户识别号（IMSI）
	      **/
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// This call needs the phone-state permission, and a SecurityException is not caught here.
		// A null or empty id becomes the empty string, so callers never receive null.
		String subscriberIdString = tm.getSubscriberId();
		if(TextUtils.isEmpty(subscriberIdString)){
			return "";
		}else{
			return subscriberIdString;
		}
	}
	
	//SharedPreferences保存
	 public static void setShareData(Context mcontext, String key, String value) {
	        // All four helpers open the same private file named data, so string and int keys share
	        // one namespace. commit writes synchronously and its boolean result is ignored.
	        SharedPreferences data = mcontext.getSharedPreferences("data", Context.MODE_PRIVATE);
	        Editor editor = data.edit();
			editor.putString(key, value);
			editor.commit();
	    }

	    public static String getShareData(Context mcontext, String key) {
	        SharedPreferences data = mcontext.getSharedPreferences("data", Context.MODE_PRIVATE);
			String str = data.getString(key, "");
			return str == null ? "" : str;
	    }
	    
	    public static void setIntShareData(Context mcontext, String key, int value) {
	        SharedPreferences data = mcontext.getSharedPreferences("data", Context.MODE_PRIVATE);
	        Editor editor = data.edit();
			editor.putInt(key, value);
			editor.commit();
	    }
	    public static int getIntShareData(Context mcontext, String key) {
	        SharedPreferences data = mcontext.getSharedPreferences("data", Context.MODE_PRIVATE);
			// A missing key and a stored 0 both return 0, and a missing string key returns "".
			return data.getInt(key, 0);
	    }
	    
	    /**
	     * sha1摘要
	     * @throws UnsupportedEncodingException 
	     * @throws NoSuchAlgorithmException 
	     */
	    public static String sha1(String inStr) throws UnsupportedEncodingException, NoSuchAlgorithmException {
	        // "SHA" selects SHA-1, whose 20-byte digest of the UTF-8 bytes becomes 40 lower-case
	        // hex digits.
	        MessageDigest md = MessageDigest.getInstance("SHA");
	        md.update(inStr.getBytes("utf8"));
	        byte[] digest = md.digest();
	        StringBuilder sb = new StringBuilder(digest.length << 1);
	        for (int i = 0; i < digest.length; i++) {
	            // High nibble, then low nibble. Byte 0xA5 (-91) gives (-91 >> 4) & 0x0f = 10,
	            // printed 'a', and -91 & 0x0f = 5, so the pair is "a5".
	            sb.append(Character.forDigit((digest[i] >> 4) & 0x0f, 16));
	            sb.append(Character.forDigit(digest[i] & 0x0f, 16));
	        }
	        return sb.toString();
	    }
	    /**  
	     * SHA-256摘要，返回十六进制字符串
	     * @throws NoSuchAlgorithmException  
	     */  
	    public static String encryptSHA(byte[] data) throws NoSuchAlgorithmException {
	        MessageDigest sha = MessageDigest.getInstance(KEY_SHA);    
	        sha.update(data);    
	        return bytes2Hex(sha.digest());
	    } 
	    public static String bytes2Hex(byte[] bts) {    
	        String des = "";    
	        String tmp = null;    
	        for (int i = 0; i < bts.length; i++) {    
	            // Masking with 0xFF maps a signed byte to 0–255. 0x05 prints as "5" and gets a
	            // leading 0, so every byte adds exactly two characters, 64 in all for a SHA-256
	            // digest.
	            tmp = (Integer.toHexString(bts[i] & 0xFF));    
	            if (tmp.length() == 1) {    
	                des += "0";    
	            }    
	            des += tmp;    
	        }    
	        return des;    
	    }
	    
	    /**
	     * 根据金额获取商品编号
	     */
	    public static String getGoodsId(String smsport){
	    	// The checks are separate ifs, but each compares against a different literal, so at
	    	// most one matches. An amount not in the table, or one written differently such as
	    	// "1.0", leaves the empty string, and a null amount throws.
	    	String temp_port = "";
			if(smsport.equals("0.1")){
	    		temp_port = "131000ER000000B000KC00111802115001";
	    	}
			if(smsport.equals("0.2")){
	    		temp_port = "131000ER000000B000KD00111802115002";
	    	}
			if(smsport.equals("0.5")){
	    		temp_port = "131000ER000000B000KE00111802115003";
	    	}
	    	if(smsport.equals("1")){
	    		temp_port = "131000ER000000B000KF001";
	    	}
	    	if(smsport.equals("2")){
	    		temp_port = "131000ER000000B000KG001";
	    	}
	    	if(smsport.equals("3")){
	    		temp_port = "131000ER000000B000KH001";
	    	}
	    	if(smsport.equals("4")){
	    		temp_port = "131000ER000000B000KI001";
	    	}
	    	if(smsport.equals("5")){
	    		temp_port = "131000ER000000B000KJ001";
	    	}
	    	if(smsport.equals("6")){
	    		temp_port = "131000ER000000B000KK001";
	    	}
	    	if(smsport.equals("7")){
	    		temp_port = "131000ER000000B000KL001";
	    	}
	    	if(smsport.equals("8")){
	    		temp_port = "131000ER000000B000KM001";
	    	}
	    	if(smsport.equals("9")){
	    		temp_port = "131000ER000000B000KN001";
	    	}
	    	if(smsport.equals("10")){
	    		temp_port = "131000ER000000B000KO001";
	    	}
	    	if(smsport.equals("12")){
	    		temp_port = "131000ER000000B000KP001";
	    	}
	    	if(smsport.equals("15")){
	    		temp_port = "131000ER000000B000KQ001";
	    	}
	    	if(smsport.equals("20")){
	    		temp_port = "131000ER000000B000KR001";
	    	}
	    	if(smsport.equals("25")){
	    		temp_port = "131000ER000000B000KS001";
	    	}
	    	if(smsport.equals("30")){
	    		temp_port = "131000ER000000B000KT001";
	    	}
	    	return temp_port;
	    }
	    
	    /**
	     * 根据金额获取发送号码
	     */
	    public static String getSendnumber(String smsport){
	    	// Uses the same amount keys as getGoodsId, and for 0.1, 0.2 and 0.5 it returns the
	    	// same strings as that method.
	    	String temp_port = "";
	    	if(smsport.equals("0.1")){
	    		temp_port = "131000ER000000B000KC00111802115001";
	    	}
			if(smsport.equals("0.2")){
	    		temp_port = "131000ER000000B000KD00111802115002";
	    	}
			if(smsport.equals("0.5")){
	    		temp_port = "131000ER000000B000KE00111802115003";
	    	}
	    	if(smsport.equals("1")){
	    		temp_port = "11802115010";
	    	}
	    	if(smsport.equals("2")){
	    		temp_port = "11802115020";
	    	}
	    	if(smsport.equals("3")){
	    		temp_port = "11802115030";
	    	}
	    	if(smsport.equals("4")){
	    		temp_port = "11802115040";
	    	}
	    	if(smsport.equals("5")){
	    		temp_port = "11802115050";
	    	}
	    	if(smsport.equals("6")){
	    		temp_port = "11802115060";
	    	}
	    	if(smsport.equals("7")){
	    		temp_port = "11802115070";
	    	}
	    	if(smsport.equals("8")){
	    		temp_port = "11802115080";
	    	}
	    	if(smsport.equals("9")){
	    		temp_port = "11802115090";
	    	}
	    	if(smsport.equals("10")){
	    		temp_port = "11802115100";
	    	}
	    	if(smsport.equals("12")){
	    		temp_port = "11802115120";
	    	}
	    	if(smsport.equals("15")){
	    		temp_port = "11802115150";
	    	}
	    	if(smsport.equals("20")){
	    		temp_port = "11802115200";
	    	}
	    	if(smsport.equals("25")){
	    		temp_port = "11802115250";
	    	}
	    	if(smsport.equals("30")){
	    		temp_port = "11802115300";
	    	}
	    	
	    	// == compares references. Because string literals are interned, temp_port still refers
	    	// to the "" literal set above only when no amount matched, so an unmatched amount
	    	// returns the error text instead of the empty string.
	    	if(temp_port == ""){
	    		temp_port = "返回地址错误";
	    	}
	    	return temp_port;
	    }
}
