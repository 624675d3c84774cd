/*
 * Holds a reply that lists contacts, each with a name, avatar, mobile, type, shortcut, SOS flag
 * and two numeric ids, plus a result code and message. The indexed getters read one field of one
 * contact by its position in the list that getDataList returns.
 */
package com.dorrinex.android.kidswatch.model.bean;

import java.util.List;

public class getContactsResponse {
	private List<Data> data;
	private String resultCode;
	private String resultMsg;
	private String returnCode;


	public List<Data> getDataList()
	{
		
		return data;
		
	}
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * Every indexed getter needs a non-null list and 0 <= i < size.
	 */
	public long getContactId(int i) {
		return data.get(i).id;
	}
	public int getType(int i) {
		return data.get(i).type;
	}
	public String getNickName(int i) {
		return data.get(i).nickName;
	}
	public String getAvatar(int i) {
		return data.get(i).avatar;
	}
	public String getMobile(int i) {
		return data.get(i).mobile;
	}
	public String getShortcut(int i) {
		return data.get(i).shortcut;
	}

    public boolean getReceive_sos(int i) {
        return data.get(i).receive_sos;
    }
	/**
	 * Returns the contact's deviceId field, not its id field; getContactId returns id.
	 */
	public long getUserId(int i) {
		return data.get(i).deviceId;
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
		private String avatar;
	    private String mobile;
	    private String nickName;
	    private long id;
	    private long deviceId;
	    private int type;
	    private String shortcut;
        private boolean receive_sos;
		
	}

}
