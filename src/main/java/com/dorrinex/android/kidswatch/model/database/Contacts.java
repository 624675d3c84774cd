/*
 * Maps t_contacts rows through ActiveAndroid: each row ties a contact (contactId) to a watch
 * (watchId) and a user, with a mobile number, nickname, avatar, shortcut, a type code and an
 * SOS-receiving flag. ContactsDao queries these columns, matching type 2 for its mobile and user
 * lookups. The class also carries the same EditText checks for account name and password as
 * Account.
 */
package com.dorrinex.android.kidswatch.model.database;

import android.app.Application;
import android.text.TextUtils;
import android.widget.EditText;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dorrinex.android.kidswatch.utils.StringUtil;

@Table(name = "t_contacts")
public class Contacts extends Model {
	@Column(name = "userId")
	private long userId;
	@Column(name = "contactId")
	private long contactId;
	@Column(name = "watchId")
	private long watchId;
	@Column(name = "appMobile")
	private String appMobile;
	@Column(name = "appNickName")
    private String appNickName;
	@Column(name = "appAvatar")
    private String appAvatar;
	/**
	 * Stored as an int; getType widens it to long. ContactsDao's mobile and user lookups only
	 * match rows whose type is 2.
	 */
	@Column(name = "type")
	private int type;
	@Column(name = "shortcut")
    private String shortcut;
	/**
	 * The column name keeps its underscore, so the accessors are getReceive_sos and
	 * setReceive_sos.
	 */
	@Column(name = "receive_sos")
	private boolean receive_sos;

    /**
     * Used by ActiveAndroid to create instances from query rows.
     */
    public Contacts() {

    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setWatchId(long watchId) {
        this.watchId = watchId;
    }

    public long getWatchId() {
        return watchId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getType() {
        return type;
    }


    /**
     * Keeps nothing from the Application, so every field keeps its default, as with the
     * no-argument constructor.
     */
    public Contacts(Application application) {
        
	}

    public String getAppNickName() {
        return appNickName;
    }

    public String getAppAvatar(){
        return appAvatar;
    }

    public String getShortcut(){
        return shortcut;
    }


	public String getAppMobile() {
        return appMobile;
    }

	public boolean getReceive_sos(){
		return receive_sos;
	}
	
	/**
	 * Same rule as Account: non-empty, accepted by StringUtil.isEmail and no longer than 40
	 * characters; failing text gets focus and false.
	 */
	public boolean isAccountNameValid(EditText editText) {
		String accountName = editText.getText().toString();

        // 判断账户是否为空
        if (TextUtils.isEmpty(accountName)) {
            editText.requestFocus();
            return false;
        }

        // 判断账户是否为邮箱
        if (!StringUtil.isEmail(accountName)) {
            editText.requestFocus();
            return false;
        }

        // 判断账户长度是否大于40
        if (accountName.length() > 40) {
            editText.requestFocus();
            return false;
        }

        return true;
	}

	/**
	 * Length must be 6 to 20; a 21-character password fails, and the field gets focus with its
	 * text selected.
	 */
	public boolean isAccountPasswordValid(EditText editText) {
		String password = editText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            editText.requestFocus();
            editText.selectAll();
            return false;
        }

        if (password.length() < 6 || password.length() > 20) {
            editText.requestFocus();
            editText.selectAll();
            return false;
        }

        return true;
	}
	
	public void setAppNickName(String nickName) {
		this.appNickName = nickName;
	}
	public void setAppAvatar(String appAvatar){
        this.appAvatar = appAvatar;
    }
    
	public void setAppMobile(String appMobile) {
		this.appMobile = appMobile;
	}
	
	public void setShortcut(String shortcut){
		this.shortcut = shortcut;
	}

	public void setReceive_sos(boolean receive_sos) {
		this.receive_sos = receive_sos;
	}

    /**
     * Returns the first row whose userId matches, or null, whatever its watchId or type.
     */
    public static Contacts findSelectedChildId(long userId) {
        return new Select().from(Contacts.class).where("userId = ?", userId).executeSingle();
    }

}
