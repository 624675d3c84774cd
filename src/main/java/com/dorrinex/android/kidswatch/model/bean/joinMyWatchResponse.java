/*
 * Holds the reply to joining a watch: a result string, the watch id, and the admin's id, name and
 * mobile in a nested object. Each value has a getter and a setter that read or write that object
 * directly.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class joinMyWatchResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public String getResult() {
		return data.result;
	}
	/**
	 * Every setter writes into the existing nested object, so data must be non-null; none of them
	 * creates it.
	 */
	public void setResult(String data) {
		this.data.result = data;
	}
	public String getResultCode() {
		return resultCode;
	}
	
	public long getWatchId() {
		return data.watchId;
	}
	public void setWatchId(long data) {
		this.data.watchId = data;
	}
	public int getAdminId() {
		return data.adminId;
	}
	public void setAdminId(int data) {
		this.data.adminId = data;
	}
	public String getAdminNickName() {
		return data.adminName;
	}
	public void setAdminNickName(String data) {
		this.data.adminName = data;
	}
	public String getAdminMobile() {
		return data.adminMobile;
	}
	public void setAdminMobile(String adminMobile) {
		this.data.adminMobile = adminMobile;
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
		private int adminId ;
		private String adminName;
		private String adminMobile;
		private String result;
		private long watchId;

		
	}

}
