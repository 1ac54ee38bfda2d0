/*
 * Reads the fee table from the asset feeInfo.dat as a fixed sequence of DataInputStream fields and
 * builds a FeeInfo from it. It also supplies the MD5 hex helper that init uses to compare the
 * package name with the table's app key. Any read or parse error makes loadFeeInfo print the trace
 * and return null, which init reports as -101.
 */
package cn.egame.terminal.miniapay;

import android.content.Context;

import java.io.DataInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FeeInfoLoader {
	
	public static FeeInfo loadFeeInfo(Context context)
	{
		try
		{
			DataInputStream dis = new DataInputStream(context.getAssets().open("feeInfo.dat"));
			
			String appKey = dis.readUTF();
			
			// The app ID is stored as a long and narrowed to int.
			int appId = (int)dis.readLong();
			
			String appName = dis.readUTF();
			
			String cpCode = dis.readUTF();
			
			String serviceCode = dis.readUTF();
			
			// A count followed by that many records: flag (long), amount (int), tools code, tools
			// name, repeat flag and pay code, read in exactly this order.
			int count = dis.readInt();
			List feePoints = new ArrayList();
			
			int feeMoney;
			long feeFlag;
			String toolsCode;
			String toolsName;
			boolean repeat;
			String toolsPayCode;
			
			for (int i = 0; i < count; i++)
			{
				feeFlag = dis.readLong();
				// Integer division by 100: a stored 150 becomes 1, and any value under 100 becomes
				// 0.
				feeMoney = dis.readInt() / 100;
				toolsCode = dis.readUTF();
				toolsName = dis.readUTF();
				repeat = dis.readBoolean();
				toolsPayCode = dis.readUTF();
				
				feePoints.add(new FeePoint(feeFlag, feeMoney, toolsCode, toolsName, repeat, toolsPayCode));
			}
		
			long[] channelIds;
			count = dis.readInt();
			channelIds = new long[count];
			
			long channelId;
			for (int i = 0; i < count; i++)
			{
				try
				{
					// An entry that does not parse as a long becomes 0, which FeeInfo accepts as a
					// channel.
					channelId = Long.parseLong(dis.readUTF());
				}
				catch (Exception e)
				{
					channelId = 0;
				}
				
				channelIds[i] = channelId;
			}
			
			dis.close();
			
			return new FeeInfo(appKey, appId, appName, cpCode, serviceCode, feePoints, channelIds);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 计算MD5的十六进制值
	 * @param str 原字符串
	 * @return MD5十六进制字符串，输入为空时为null
	 */
	public static String md5Hex(String str) {
		byte[] digest;
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			md5.update(str.getBytes());
			digest = md5.digest();

			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < digest.length; i += 1) {
				// Bytes below 16 get a leading zero, so every byte gives two hex digits and the
				// result is 32 characters.
				if ((digest[i] & 0x000000FF) < 16)
					hexString.append("0"
							+ Integer.toHexString((0x000000FF & digest[i])));
				else
					hexString.append(Integer
							.toHexString(0x000000FF & digest[i]));
			}
			return new String(hexString);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
