/*
 * Holds a reply that carries an integer deepMode, offered both as the raw value and as a boolean
 * where any non-zero value counts as on. A missing data object reads as 0 and as false.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class getSuperSavingPowerInfoResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	public boolean getDeepMode()
	{

		if (data==null)
		{
			return false;
		}
		return data.deepMode==0?false:true;
	}
	 
	public int getDeepModeInt()
	{

		if (data==null)
		{
			return 0;
		}
		return data.deepMode;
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
		private int deepMode ;
		

	}

}
