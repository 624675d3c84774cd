/*
 * Holds a reply with the watch's scheduled power-on and power-off times and an enable flag. When
 * the nested data or one of its times is missing, the getters return default times of 0600 and
 * 2200. The static builder makes a JSON string with the same off, on and enable keys.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class getOpenWatchTimerResponse {
	String defaultTimeStart = "0600";
	String defaultTimeEnd = "2200";
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	/**
	 * Returns false when data is null. Otherwise it returns true when enable is "true" in any
	 * letter case or is "1", so "TRUE" and "1" give true and "0" gives false. A non-null data with
	 * a null enable throws NullPointerException.
	 */
	public boolean getWatchOpenEnable()
	{

		System.out.println(data);
		if (data==null)
		{
			return false;
		}
		System.out.println(data.enable);
		return data.enable.toUpperCase().equals("TRUE") ||data.enable.toString().equals("1") ;
	}
	
	/**
	 * Example: ("2200", "0600", true) gives an object with enable true, off "2200" and on "0600";
	 * the key order is left to JSONObject.
	 */
	public static String  getPowerJsonArrayString(String off, String on, boolean enable)
	{
		
		
		JSONObject jsonArray = new JSONObject();
		
			
				try {
					jsonArray.put("enable", enable);
					
					jsonArray.put("off", off);
					jsonArray.put("on", on);
			
				} catch (JSONException e) {
					e.printStackTrace();
				}        	
        	
    
      	String str = jsonArray.toString();
		System.out.println(str);
		
		return str;
	}
	public List<String> getOpenWatchPower()
	{
		return null;
	}
    
	public String getOpenWatchPowerOnTime()
	{
	    String time = null;
	    
	    time = (data != null && data.on != null) ? data.on : defaultTimeStart;
	    
		return time;
	}
	public String getOpenWatchPowerOffTime()
	{
	    String time = null;
	    
	    time = (data != null && data.off != null) ? data.off : defaultTimeEnd;
	    
		return time;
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
	
	public class Data
	{
		private String on = "0600";
		private String off = "2200";
		private String enable;
		
		public String getopenTime()
		{
			return on;
		}
		
		public String getcloseTime()
		{
			return off;
		}
		
		
	}
	

}
