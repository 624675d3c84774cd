/*
 * Holds a reply whose payload is a single string, with result and return codes and a message;
 * setData replaces that string.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class getVerifyCodeResponse
{
	private String data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	public String getResultCode() {
		return resultCode;
	}
	public String getData() {
		return data;
	}
	public String getReturnCode() {
		return returnCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
	
	/**
	 * resultCode must be non-null, since equals is called on it.
	 */
	public boolean isFunctionOK() {
		
		if(resultCode.equals("0"))
		{
			return true;
		}
		return false;
	}	

}
