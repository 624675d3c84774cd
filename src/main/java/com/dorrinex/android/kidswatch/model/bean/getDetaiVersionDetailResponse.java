/*
 * Holds a reply with version details in a nested object, together with a result code and message;
 * only the version number and the product string are exposed through getters.
 */
package com.dorrinex.android.kidswatch.model.bean;

public class getDetaiVersionDetailResponse {
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	/**
	 * Both getters dereference data, so a reply that arrived without a data object throws
	 * NullPointerException here.
	 */
	public float getVersion() {
		return data.version;
	}

	public String getProduct() {
		return data.product;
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
	
	public class Data{
		   private float version;
		   private String vid;
		   private String product;
		   private String serialNum;
		   private Long id;
		   private Long watchId;
		   private String pid;
		   private String password;
		   private String uimSerialNumber;
		   private String meid;
		   private Integer status;
		
	}

}
