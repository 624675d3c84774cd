/*
 * Holds a server reply that carries a list of watch location fixes, a result code and a message.
 * isFunctionOK counts the reply as a success only when resultCode is exactly "0". The indexed
 * getters read one fix by its position in the list, so callers should check for success and check
 * the list size before they index.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

public class WatchAddress {
	private List<Data> data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public String getResultCode() {
		return resultCode;
	}

	public List<Data> getWatchAddressData() {
		return data;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	/**
	 * resultCode must be non-null, because equals is called on it; a null code throws
	 * NullPointerException instead of returning false.
	 */
	public boolean isFunctionOK() {
		
		if(resultCode.equals("0"))
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Each indexed getter needs a non-null list and 0 <= i < size; otherwise get throws
	 * IndexOutOfBoundsException.
	 */
	public double getLongitude(int i)
	{	
		return data.get(i).longitude;
	}
	public double getLatitude(int i)
	{	
		return data.get(i).latitude;
	}
	public String getLocateType(int i)
	{	
		return data.get(i).locateType;
	}
	public long getSubmitTime(int i)
	{	
		return data.get(i).submitTime;
	}
	
	public class Data{
		private double latitude;
	    private String locateType;
	    private double longitude;
	    private long submitTime;
	    
		public double getLatitude() {
			return latitude;
		}
		public double getLongitude() {
			return longitude;
		}
		public String getLocateType() {
			return locateType;
		}
		public long getSubmitTime() {
			return submitTime;
		}
		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}
		public void setLocateType(String locateType) {
			this.locateType = locateType;
		}
		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}
		public void setSubmitTime(long submitTime) {
			this.submitTime = submitTime;
		}
	    
	}

}
