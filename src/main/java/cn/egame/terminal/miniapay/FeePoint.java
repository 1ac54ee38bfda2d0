/*
 * Holds one fee point read from the fee table. The amount is kept as text of at least two digits,
 * which SmsSendTask appends to the destination number.
 */
package cn.egame.terminal.miniapay;

public class FeePoint {

	private long feeFlag;
	
	private String feeMoney;
	
	private String toolsCode;
	
	private String toolsName;
	
	private boolean repeat;
	
	private String toolsPayCode;
	
	public FeePoint(long feeFlag, int feeMoney, String toolsCode, String toolsName, boolean repeat, String toolsPayCode)
	{
		this.feeFlag = feeFlag;
		
		// Pads one-digit amounts, so 5 becomes "05" while 12 stays "12".
		if (feeMoney < 10)
		{
			this.feeMoney = "0" + String.valueOf(feeMoney);
		}
		else
		{
			this.feeMoney = String.valueOf(feeMoney);
		}
		
		this.toolsCode = toolsCode;
		this.toolsName = toolsName;
		this.repeat = repeat;
		this.toolsPayCode = toolsPayCode;
	}
	
	public long getFeeFlag()
	{
		return feeFlag;
	}
	
	public String getFeeMoney()
	{
		return feeMoney;
	}
	
	public String getToolsCode()
	{
		return toolsCode;
	}
	
	public String getToolsName()
	{
		return toolsName;
	}
	
	public String getToolsPayCode()
	{
		return toolsPayCode;
	}
	
	public boolean isRepeat()
	{
		return repeat;
	}
}
