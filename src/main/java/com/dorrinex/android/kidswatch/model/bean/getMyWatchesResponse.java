/*
 * Holds a reply that lists the user's watches, each entry carrying ids, a name, a location fix,
 * status flags and a safe-area string. The indexed getters read one field of one entry by its list
 * position. The three safe-area getters parse that entry's safeArea string as a JSON object on
 * each call, and they fall back to 0.0 when the string is missing or cannot be parsed.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class getMyWatchesResponse {
	private List<Data> data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;

	public String getResultCode() {
		return resultCode;
	}

	public List<Data> getWatchListData() {
		return data;
	}

	/**
	 * Returns the entry's deviceId as the watch id; getKeyId returns the separate id field
	 * instead.
	 */
	public int getWatchId(int i) {
		return data.get(i).deviceId;
	}
	public long getKeyId(int i) {
		return data.get(i).id;
	}
	public int getDeepMode(int i)
	{
		return data.get(i).deepMode;
	}
	
	
	public String getResultMsg() {
		return resultMsg;
	}

	public String getNickName(int i) {
		return data.get(i).nickName;
	}
	
	public boolean isFunctionOK() {

		if (resultCode.equals("0")) {
			return true;
		}
		return false;
	}

	public String getGroupId(int i)
	{
		return data.get(i).groupid;
	}
	
	public boolean getOnline(int i) {
		return data.get(i).online;
	}
	public boolean getSimUpdated(int i) {
		return data.get(i).simUpdated;
	}
	public boolean getChareEleFlag(int i) {
		return data.get(i).chareEleFlag;
	}
	/**
	 * Reads the locateTime field; the entry has no field named submitTime.
	 */
	public long getSubmitTime(int i) {
		return data.get(i).locateTime;
	}
	public String getSerialNum(int i) {
		return data.get(i).serialNum;
	}
	public String getAvatar(int i) {
		return data.get(i).avatar;
	}
	public String getMobile(int i) {
		return data.get(i).mobile;
	}
	public int getUserType(int i) {
		return data.get(i).userType;
	}
	public String getLocateType(int i) {
		return data.get(i).locateType;
	}
	public String getEleRate(int i) {
		return data.get(i).eleRate;
	}
	public String getProduct(int i) {
		return data.get(i).product;
	}
	public double getLongitude(int i) {
		return data.get(i).longitude;
	}
	public double getLatitude(int i) {
		return data.get(i).latitude;
	}
	public String getSafeArea(int i) {
		return data.get(i).safeArea;
	}
	public int getHwConfig(int i) {
		return data.get(i).hwConfig;
	}
	
	/**
	 * safeArea is parsed as a JSON object with numeric keys. Example:
	 * {"longitude":116.3,"latitude":39.9,"radius":500} returns 116.3. A null safeArea returns 0.0
	 * without parsing. Malformed text or a missing key throws JSONException, which is printed and
	 * also gives 0.0, so a caller cannot tell that fallback apart from a real zero.
	 */
	public double getSafeAreaLongitude(int i) {
		if (data.get(i).safeArea == null)
			return 0.0;
		try {
			JSONObject json = new JSONObject(data.get(i).safeArea);
			
	        return json.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0.0;
	}
	/**
	 * Uses the same parsing and the same 0.0 fallbacks as the longitude getter, but reads the
	 * latitude key.
	 */
	public double getSafeAreaLatitude(int i) {
		if (data.get(i).safeArea == null)
			return 0.0;
		try {
			JSONObject json = new JSONObject(data.get(i).safeArea);
			
	        return json.getDouble("latitude");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0.0;
	}
	/**
	 * Uses the same parsing and the same 0.0 fallbacks, but reads the radius key; in the example
	 * above it returns 500.0.
	 */
	public double getSafeAreaRadius(int i) {
		if (data.get(i).safeArea == null)
			return 0.0;
		try {
			JSONObject json = new JSONObject(data.get(i).safeArea);
			
	        return json.getDouble("radius");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0.0;
	}
	public int getSnType(int i)
	{
		return data.get(i).snType;
	}

	/**
	 * One watch entry; its fields are private and have no setters, so the outer indexed getters
	 * are the only way to read them.
	 */
	public class Data {
		private String avatar;
		private String mobile;
		private String locateType;
		private String serialNum;
		private double latitude;
		private double longitude;
		private String eleRate;
		private String product;
		private int deviceId;
		private String nickName;
		private String groupid; 
		private long id;
		private int userType;
		private long locateTime;
		private boolean online;
		private boolean simUpdated;
		private boolean chareEleFlag;
		private int deepMode;
		private String safeArea;
		private int hwConfig;
		private int snType;
	}

}
