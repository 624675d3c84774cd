/*
 * Holds a reply describing one watch, with its id, nickname, avatar and mobile in a nested object.
 * The object is exposed whole through getWatchData and also field by field.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class getWatchInfoResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public String getResultCode() {
		return resultCode;
	}

	public Data getWatchData() {
		return data;
	}

	/**
	 * The field getters dereference data, so they throw NullPointerException when the reply had no
	 * data object.
	 */
	public int getWatchId() {
		return data.watchId;
	}
	public String getResultMsg() {
		return resultMsg;
	}

	public String getWatchName() {
		return data.nickName;
	}	

	public boolean isFunctionOK() {
		
		if(resultCode.equals("0"))
		{
			return true;
		}
		return false;
	}	
	
	public String getAvatar() {
		return data.avatar;
	}
	public String getMobile() {
		return data.mobile;
	}
	
	public class Data
	{
		private int watchId;
		private String nickName;
		private String avatar;
		private String mobile;	 
	}

}
