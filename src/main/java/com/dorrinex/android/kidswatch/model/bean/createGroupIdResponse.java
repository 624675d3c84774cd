/*
 * Wraps a reply that carries a group id string in a nested object, together with a result code and
 * message.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class createGroupIdResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public String getResultCode() {
		return resultCode;
	}

	public String getGroupId() {
		return data.groupId;
	}
	/**
	 * Needs data to be non-null; this setter only writes into the nested object and never creates
	 * it.
	 */
	public void setGroupId(String groupId) {
		this.data.groupId = groupId;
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
		private String groupId;
		
	}

}
