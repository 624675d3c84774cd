/*
 * Holds a registration reply with a nested user id, plus a result code, return code and message;
 * success means resultCode equals "0".
 */
package com.dorrinex.android.kidswatch.model.bean;

public class registerResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	public String getReturnCode() {
		return returnCode;
	}

	public String getResultCode() {
		return resultCode;
	}

	public int getUserId() {
		return data.userId;
	}
	/**
	 * Needs data to be non-null, because it writes the id into the existing nested object.
	 */
	public void setUserIds(int data) {
		this.data.userId = data;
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
		private int userId;
		
	}

}
