/*
 * Wraps the reply to adding a watch: a result code and message, plus a nested object holding the
 * watch id.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class addMyWatchResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public String getResultCode() {
		return resultCode;
	}

	public int getWatchId() {
		return data.watchId;
	}
	/**
	 * Writes into the existing nested object, so data must already be non-null; nothing here
	 * creates it.
	 */
	public void setWatchId(int data) {
		this.data.watchId = data;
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
		private int watchId;
		
	}

}
