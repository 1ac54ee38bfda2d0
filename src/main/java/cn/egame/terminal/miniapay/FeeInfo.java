/*
 * Holds the fee table read by FeeInfoLoader: app identity fields, the list of FeePoint entries and
 * the allowed channel IDs. Pay codes are looked up by a linear scan, and a game ID is derived once
 * from the service code in the constructor.
 */
package cn.egame.terminal.miniapay;

import java.util.Iterator;
import java.util.List;

public class FeeInfo {

	/**
	 * SDK的key
	 */
	private String appKey;
	
	/**
	 * SDK的游戏ID
	 */
	private int appId;
	
	/**
	 * SDK的游戏名称
	 */
	private String appName;
	
	/**
	 * CP代码
	 */
	private String cpCode;
	
	/**
	 * 计费服务代码
	 */
	private String serviceCode;
	
	/**
	 * 计费点
	 */
	private List feePoints;
	
	/**
	 * 有效的渠道ID
	 */
	private long[] channelIds;
	
	/**
	 * 由计费服务代码得出的游戏ID
	 */
	private int gameId;
	
	public FeeInfo(String appKey, int appId, String appName, String cpCode, String serviceCode, List feePoints, long[] channelIds)
	{
		this.appKey = appKey;
		this.appId = appId;
		this.appName = appName;
		this.cpCode = cpCode;
		this.serviceCode = serviceCode;
		this.feePoints = feePoints;
		this.channelIds = channelIds;
		
		// serviceCode must parse as a long or the constructor throws NumberFormatException; the
		// value is cut to its low 32 bits and made non-negative, so "123" gives 123.
		gameId = Math.abs((int)Long.parseLong(serviceCode));
	}
	
	public String getAppKey()
	{
		return appKey;
	}
	
	public int getAppId()
	{
		return appId;
	}
	
	public String getAppName()
	{
		return appName;
	}
	
	public String getCpCode()
	{
		return cpCode;
	}
	
	public int getCode() {
		try {
			// Drops the first character of cpCode and parses the rest, so "C12345" gives 12345; a
			// null, empty or non-numeric code yields 10000.
			return Integer.parseInt(cpCode.substring(1));
		} catch (Exception e) {
			return 10000;
		}
	}
	
	public String getServiceCode()
	{
		return serviceCode;
	}

	/**
	 * 获取游戏的ID
	 */
	public int getGameId() {
		return gameId;
	}
	
	/**
	 * 根据工具支付代码获取计费点
	 * @param toolsPayCode 工具支付代码
	 * @return 计费点，找不到时为null
	 */
	public FeePoint getFeePointByToolsPayCode(String toolsPayCode)
	{
		FeePoint feePoint;
		Iterator it = feePoints.iterator();
		
		while(it.hasNext())
		{
			feePoint = (FeePoint)it.next();
			// Calls equals on the stored pay code, so a null argument never matches, and the first
			// matching entry in list order wins.
			if (feePoint.getToolsPayCode().equals(toolsPayCode))
			{
				return feePoint;
			}
		}
		
		return null;
	}
	
	/**
	 * 判断渠道代码
	 * @param channelId 渠道ID，0总是有效
	 * @return 是否有效
	 */
	public boolean isValidChannelId(long channelId)
	{
		// Channel 0 is accepted even when the list is empty; the loader also stores 0 for channel
		// entries it could not parse.
		if (channelId == 0)
		{
			return true;
		}
		else
		{
			for (long key : channelIds)
			{
				if (channelId == key)
				{
					return true;
				}
			}
			
			return false;
		}
	}
}
