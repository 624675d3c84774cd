/*
 * Holds a reply whose nested data carries the lestDisturbHour periods as a JSON array string.
 * getLestDisturbHourList turns that string into Alarm objects with Gson, and the indexed getters
 * parse it again on every call before they pick out one entry. The static builder goes the other
 * way and writes each Alarm as an object with the keys r, s and e.
 */
package com.dorrinex.android.kidswatch.model.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getLestDisturbResponse {
	
	private Data data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	/**
	 * Builds a new List<Alarm> from the stored string with Gson on every call; data and
	 * lestDisturbHour must both be non-null.
	 */
	public List<Alarm> getLestDisturbHourList()
	{
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(data.lestDisturbHour.toString(), new TypeToken<List<Alarm>>() {}.getType());
	}

	/**
	 * Example: one Alarm with days D, start S and end E gives [{"r":D,"s":S,"e":E}]. If a put
	 * throws JSONException, that Alarm is left out and the loop moves on to the next one. An empty
	 * list gives [].
	 */
	public static String getLestDisturbHourJsonArrayString(List<Alarm> alarms)
	{
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i<alarms.size(); i++)
        {
        	Alarm a = alarms.get(i);
        	
        	JSONObject lObject = new JSONObject();
			try {
				lObject.put("r", a.getDays());
				lObject.put("s", a.getStart());
				lObject.put("e", a.getEnd());
				
				jsonArray.put(lObject);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    	
      	Gson gson = new Gson();
      	gson.toJson(jsonArray);
      	String str = jsonArray.toString();
		System.out.println(str);
		
		return str;
	}

	/**
	 * Each of these getters parses the whole list again, so reading n entries parses the string n
	 * times.
	 */
	public String getDays(int i)
	{
		Alarm l = getLestDisturbHourList().get(i);
		return l.getDays();
	}
	public String getStart(int i)
	{
		Alarm l = getLestDisturbHourList().get(i);
		return l.getStart();
	}
	public String getEnd(int i)
	{
		Alarm l = getLestDisturbHourList().get(i);
		return l.getEnd();
	}
	public String getDaysOfWeek(Context c, int i)
	{
		return Alarm.getDaysOfWeek(c, getDays(i));
	}
	public String getResultMsg() {
		return resultMsg;
	}

	public String getResultCode() {
		return resultCode;
	}
	
	public String getlestDisturbHour() {
		return data.lestDisturbHour;
	}
	
	public boolean isFunctionOK() {
		
		if(resultCode.equals("0"))
		{
			return true;
		}
		return false;
	}	
	
	public class Data{
		private String lestDisturbHour;
	}

}
