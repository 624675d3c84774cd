/*
 * Holds a reply whose payload is a plain string returned by getData, together with a result code
 * and message; success means resultCode equals "0".
 */
package com.dorrinex.android.kidswatch.model.bean;

public class getQueryCostMessageResponse {
	private String data;
	private String resultCode;
	private String resultMsg;


	public String getResultCode() {
		return resultCode;
	}
	
	public String getData() {
		return data;
	}

	
	public String getResultMsg() {
		return resultMsg;
	}
	
	public boolean isFunctionOK() {
		
		if(resultCode.equals("0"))
		{
			return true;
		}
		return false;
	}	
	

}
