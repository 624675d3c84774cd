/*
 * Holds a reply of which only the result code and message are exposed; success means resultCode
 * equals "0".
 */
package com.dorrinex.android.kidswatch.model.bean;

public class setLestDisturbResponse {
	private String data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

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
	

}
