/*
 * Holds a reply whose payload is kept as an untyped Object and returned as-is by getWatchData,
 * alongside a result code and message; success means resultCode equals "0".
 */
package com.dorrinex.android.kidswatch.model.bean;

public class checkWatchUrlResponse {
	private Object data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public String getResultCode() {
		return resultCode;
	}

	public Object getWatchData() {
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
	
	public class Data{
		private boolean watchId;
	}

}
