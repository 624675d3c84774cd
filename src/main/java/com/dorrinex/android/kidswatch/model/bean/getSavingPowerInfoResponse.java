/*
 * Holds a reply that describes the power-saving setting: a mode string, start and end times, and
 * an interval. When no nested data arrived, the getters fall back to CLOSE, 0800 and 1800. The
 * static isCheckedString maps a switch state back to the OPEN or CLOSE strings that the mode uses.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class getSavingPowerInfoResponse {
	String defaultTimeStart = "0800";
	String defaultTimeEnd = "1800";
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	public String getSavingMode()
	{

		if (data==null)
		{
			return "CLOSE";
		}
		return data.savingMode;
	}
	
	/**
	 * True only for OPEN in any letter case; a non-null data whose savingMode is null throws
	 * NullPointerException here.
	 */
	public boolean isSavingModeActived()
	{
		if(getSavingMode().toUpperCase().equals("OPEN"))
			return true;
		else
			return false;

	}
    
	/**
	 * The default applies only when data is null; if data is present but its start is missing,
	 * this returns null.
	 */
	public String getOpenTimeStart()
	{
		
		if (data==null)
		{
			return defaultTimeStart;
		}
		return data.openTimeStart;
	}

	public String getOpenTimeEnd()
	{
		
		if (data==null)
		{
			return defaultTimeEnd;
		}
		return data.openTimeEnd;
	}
	public int getIntervalTime()
	{
		
		if (data==null)
		{
			return 10;
		}
		return 10;
	}
	public String getResultMsg() {
		return resultMsg;
	}

	public String getResultCode() {
		return resultCode;
	}


	public boolean isFunctionOK() {
		
		if(resultCode.equals("0"))
		{
			return true;
		}
		return false;
	}	
	
	public class Data
	{
		private String savingMode ;
		private String openTimeStart ;
		private String openTimeEnd ;
		private int intervalTime ;
	}
	
	public static String isCheckedString(boolean isChecked) {
		if(isChecked)
		{
			return "OPEN";
		}else
		{
			return "CLOSE";
		}
	}

	

}
