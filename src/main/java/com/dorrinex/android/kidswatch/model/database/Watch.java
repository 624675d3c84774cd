/*
 * Persists one child's watch as a row of the "t_child" table and holds the device state that the
 * server list reports: identity, location, battery, online status, feature flags and safe area.
 * Each new instance takes the account mobile number from preferences when it is built, and the
 * account-scoped queries in WatchDao filter on that column. The safe area is kept as one JSON
 * string with latitude, longitude, radius and isOpen keys, and every getter parses it again on
 * each call. Map marker objects are plain fields with no column, so they live only in memory.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.ui.view.CustomMarkerView;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "t_child")
public class Watch extends Model {

	@Column(name = "keyId")
	private long keyId;
	@Column(name = "watchId")
	private long watchId;
	@Column(name = "safearea")
	private String safearea;//安全区域

	@Column(name = "groupId")
	private String groupId;//宝宝adress链表id

	@Column(name = "deepMode")
	private int deepMode;//宝宝的deepMode是否开启
	/**
	 * The value is read from preferences when the object is constructed, so a watch saved right
	 * after a new Watch() belongs to whichever account is signed in at that moment.
	 */
	@Column(name = "accountmobile")
	private String accountmobile = SharedPreferenceUtil.getMobilePhone(WatchApplication.getAppContext());

	@Column(name = "userType")
	private int userType;//宝宝在家庭成员中身份
	@Column(name="serialNum")
	private String serialNum;
	@Column(name="watchName")
	private String watchName;
	@Column(name="avatar")
	private String avatar;//宝宝头像url
	@Column(name="online")
	private boolean online;
	@Column(name="locateType")
	private String locateType;
	@Column(name="eleRate")
	private String eleRate;
	@Column(name="chareEleFlag")
	private boolean chareEleFlag;
	@Column(name="simUpdated")
	private boolean simUpdated;
	@Column(name="submitTime")
	private long submitTime;
	@Column(name="monitormode")
	private int monitormode = 1; //现在服务器只是0或者1，0是持续定位，1是定时定位。2是自己定义的持续定位，1是各品牌自己定义的定时定位
	@Column(name="mobile")
	private String mobile;
	@Column(name="longitude")
	private double longitude;
	@Column(name="latitude")
	private double latitude;

	@Column(name="snType")
	private int snType;
	//验证的时候，判断是否支持该手表
	@Column(name="product")
	private String product = "T6";
	/**
	 * 验证是否开启测体温
	 */
	@Column(name = "isOpenTemp")
	private boolean isOpenTemp;
	/**
	 * 验证是否开启测头围
	 */
	@Column(name = "isOpenHead")
	private boolean isOpenHead;
	/**
	 * 验证是否开启测体能
	 */
	@Column(name = "isOpenStep")
	private boolean isOpenStep;
	/**
	 * 验证是否开启血压
	 */
	@Column(name = "isOpenBloodPressure")
	private boolean isOpenBloodPressure;
	/**
	 * 验证是否开启血糖
	 */
	@Column(name = "isOpenBloodSugar")
	private boolean isOpenBloodSugar;
	/**
	 * 验证GPS是否开启
	 */
	@Column(name = "isOpenGps")
	private boolean isOpenGps;
	/**
	 * 验证WiFi是否开启
	 */
	@Column(name = "isOpenWifi")
	private boolean isOpenWifi;


	public static class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
	}

	public static class Guarder {
		public static final int MAMI = 0;
		public static final int BABI = 1;
		public static final int OTHERS = 2;
	}

	public Watch() {
		watchMarker = null;
		watchCustomMarkerView = null;
	}

	private Marker watchMarker = null;
	private CustomMarkerView watchCustomMarkerView = null;
	private MarkerOptions markerOptions = null;


	public void setWatchMarker(Marker watchMarker) {
		this.watchMarker = watchMarker;
	}

	public Marker getWatchMarker() {
		return watchMarker;
	}

	public long getWatchId() {
		return watchId;
	}

	public long getKeyId() {
		return keyId;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public Class<Watch> getClassType() {
		return Watch.class;
	}

	public String getWatchName() {
		return watchName;
	}

	public boolean isOnline() {
		return online;
	}

	public String getLocateType() {
		return locateType;
	}

	/**
	 * Maps the stored locate type to an icon. "SATELLITE" gives the GPS icon and "WIFI" gives the
	 * wifi icon. Null or any other text, for example "LBS", falls through to the LBS icon.
	 */
	public int getLocateTypeIcon() {
		if (this.getLocateType() == null) {
			return R.drawable.gps_type_lbs;
		}
		if (this.getLocateType().equals("SATELLITE")) {
			return R.drawable.gps_type_gps;
		}
		if (this.getLocateType().equals("WIFI")) {
			return R.drawable.wifi;
		}
		return R.drawable.gps_type_lbs;
	}

	public String getEleRate() {
		return eleRate;
	}

	public long getSubmitTime() {
		return submitTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * With no safe area, the current position stands in. Otherwise the JSON is parsed on every
	 * call. A malformed string or a missing key is only logged and gives 0. For example,
	 * {"latitude":22.5,...} gives 22.5.
	 */
	public double getSafeareaLatitude() {
		if (null == safearea || "".equals(safearea)) {
			return getLatitude();
		}

		double latitude = 0;
		try {
			JSONObject object = new JSONObject(safearea);
			latitude = object.getDouble(SAFE_AREA_LATITUDE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return latitude;
	}

	public double getSafeareaLongitude() {
		if (null == safearea || "".equals(safearea)) {
			return getLongitude();
		}

		double longitude = 0;
		try {
			JSONObject object = new JSONObject(safearea);
			longitude = object.getDouble(SAFE_AREA_LONGITUDE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return longitude;
	}

	/**
	 * Unlike the two coordinate getters, this returns 0 rather than a position fallback when no
	 * safe area is stored. A parse failure also gives 0.
	 */
	public double getSafeareaRadius() {
		double radius = 0;
		if (null == safearea || "".equals(safearea)) {
			return radius;
		}

		try {
			JSONObject object = new JSONObject(safearea);
			radius = object.getDouble(SAFE_AREA_RADIUS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return radius;
	}

	/**
	 * Open means the isOpen key holds the string "1". An empty or null safe area counts as closed.
	 * If parsing throws, isOpen keeps its starting true.
	 */
	public boolean isSafeAreaOpen() {
		if (null == safearea || "".equals(safearea)) {
			return false;
		}

		boolean isOpen = true;
		try {
			JSONObject object = new JSONObject(safearea);
			isOpen = "1".equals(object.getString(SAFE_AREA_IS_OPEN));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	public String getSafearea() {
		return safearea;
	}

	public void setSafearea(String safearea) {
		this.safearea = safearea;
	}

	/**
	 * Only isOpen is rewritten to "0", and the other keys keep their values, so the area can be
	 * shown again later. With no safe area this does nothing. If parsing fails, the string stays
	 * unchanged.
	 */
	public void closeSafeArea() {
		if (null == safearea || "".equals(safearea)) {
			return;
		}

		try {
			JSONObject object = new JSONObject(safearea);
			object.put(SAFE_AREA_IS_OPEN, "0");
			safearea = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh JSON object that replaces any earlier safe area. isOpen is stored as "1" or
	 * "0" to match isSafeAreaOpen. isOpen is unboxed, so passing null throws a
	 * NullPointerException.
	 */
	public void setSafearea(double longitude,
							double latitude,
							double radius,
							Boolean isOpen) {
		JSONObject jsonAdd = new JSONObject();
		try {
			jsonAdd.put(SAFE_AREA_LATITUDE, latitude);
			jsonAdd.put(SAFE_AREA_LONGITUDE, longitude);
			jsonAdd.put(SAFE_AREA_RADIUS, radius);
			jsonAdd.put(SAFE_AREA_IS_OPEN, isOpen ? "1" : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		this.safearea = jsonAdd.toString();
	}


	public boolean getChareEleFlag() {
		return chareEleFlag;
	}

	public boolean getOnline() {
		return online;
	}

	public boolean getSimUpdated() {
		return simUpdated;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getMonitorMode() {
		return monitormode;
	}


	/**
	 * 服务器的定时定位(1)对应2，其他对应1
	 */
	public int getMonitorType() {
		// Example: monitormode 1 gives 2, while 0 gives 1. Any other stored value also gives 1.
		if (1 == monitormode) {
			return 2;
		} else {
			return 1;
		}
	}

	public void setMonitormode(int monitormode) {
		this.monitormode = monitormode;
	}

	/**
	 * This is the inverse of getMonitorType: type 2 stores 1 and anything else stores 0. A round
	 * trip therefore keeps 0 and 1, but a stored 2 comes back as 0.
	 */
	public void setMonitorType(int type) {
		if (2 == type) {
			monitormode = 1;
		} else {
			monitormode = 0;
		}
	}

	public String getMobile() {return mobile;}

	private static final String SAFE_AREA_LATITUDE = "latitude";
	private static final String SAFE_AREA_LONGITUDE = "longitude";
	private static final String SAFE_AREA_RADIUS = "radius";
	private static final String SAFE_AREA_IS_OPEN = "isOpen";

	private boolean isSelect = false;

	/**
	 * Only these four fields go into the update body. Changes to any other field need a different
	 * request.
	 */
	public JSONObject getUpdateJsonObject(){
		JSONObject jsonobject = new JSONObject();
		try {
			jsonobject.put("serialNum", serialNum);
			jsonobject.put("watchName", watchName);
			jsonobject.put("avatar",avatar);
			jsonobject.put("online",online);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonobject;
	}

	public void setWatchId(long watchId) {
		this.watchId = watchId;
	}

	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public void setWatchName(String watchName) {
		this.watchName = watchName;
	}

	public void setAvatar(String avatar) {this.avatar = avatar;}

	public void setIsCreator(boolean online) {
		this.online = online;
	}

	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}

	public void setEleRate(String eleRate) {this.eleRate = eleRate;}

	public void setChareEleFlag(boolean chareEleFlag) {
		this.chareEleFlag = chareEleFlag;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setSimUpdated(boolean simUpdated) {
		this.simUpdated = simUpdated;
	}

	public void setSubmitTime(long submitTime) {
		if (0 == submitTime){
			//服务器传的值位为0，需要改成当前时间，不然ui拿到的值为0，显示的是1970年
			this.submitTime = System.currentTimeMillis();
		}else{
			this.submitTime = submitTime;
		}
	}

	public void setMobile(String mobile) {this.mobile = mobile;}

	public void setLongitude(double longitude) {this.longitude = longitude;}

	public void setLatitude(double latitude) {this.latitude = latitude;}

	public void setLocateInfo(double latitude, double longitude, String locateType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locateType = locateType;
	}

	/**
	 * Gson serializes the object's fields to text, which is then reparsed. If that text cannot be
	 * parsed, the error is logged and null is returned.
	 */
	public JSONObject toJsonObject() {
		Gson gson = new Gson();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(gson.toJson(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		return "name:"+watchName+"-serialNum:"+serialNum;
	}

	public void setData(Watch watch) {

	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {this.userType = userType;}

	public int getDeepMode() {
		return deepMode;
	}

	public void setDeepMode(int deepMode) {this.deepMode = deepMode;}


	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public boolean isOpenHead() {
		return isOpenHead;
	}

	public boolean isOpenTemp() {
		return isOpenTemp;
	}

	public boolean isOpenStep() {
		return isOpenStep;
	}

	public boolean isOpenBloodPressure() {
		return isOpenBloodPressure;
	}

	public boolean isOpenBloodSugar() {
		return isOpenBloodSugar;
	}

	public boolean isOpenGps() {
		return isOpenGps;
	}

	public boolean isOpenWifi() {
		return isOpenWifi;
	}

	/**
	 * Each bit of config switches one feature, and every flag is overwritten on each call.
	 * Example: config 0x45 (69) sets bits 0x01, 0x04 and 0x40, so temperature, step and GPS become
	 * true. Head, blood sugar, blood pressure and wifi become false.
	 */
	public void setHwConfig(int config) {
		isOpenTemp = (config & 0x01) == 1;
		isOpenHead = (config & 0x02) == 2;
		isOpenStep = (config & 0x04) == 4;
		isOpenBloodSugar = (config & 0x08) == 8;
		isOpenBloodPressure = (config & 0x10) == 16;
		isOpenWifi = (config & 0x20) == 32;
		isOpenGps = (config & 0x40) == 64;
	}

	public int getSnType() {
		return snType;
	}

	public void setSnType(int snType) {
		this.snType = snType;
	}

}
