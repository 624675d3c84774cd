/*
 * Maps t_silence rows through ActiveAndroid, holding a user id, account fields, a name, a mobile
 * number and a lestDisturbHour string. As in Account, appKey and appSecrect are loaded from
 * manifest meta-data by the Application constructor and are not columns. The EditText validators
 * apply the same email and password-length rules.
 */
package com.dorrinex.android.kidswatch.model.database;

import android.app.Application;
import android.text.TextUtils;
import android.widget.EditText;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dorrinex.android.kidswatch.utils.MetaDataManager;
import com.dorrinex.android.kidswatch.utils.StringUtil;

@Table(name = "t_silence")
public class Silence extends Model {
	@Column(name = "userId")
	private long userId;
	@Column(name = "accountId")
	private String accountId;
	@Column(name = "accountName")
    private String accountName;
	@Column(name = "name")
    private String name;
	@Column(name = "mobile")
	private String mobile;
	/**
	 * Stored as one String; this class does no parsing or range checks on it.
	 */
	@Column(name = "lestDisturbHour")
	private String lestDisturbHour;

    private Application application;
    private String appKey;
    private String appSecrect;

    /**
     * Used by ActiveAndroid to build instances from rows.
     */
    public Silence() {

    }

	public void setLestDisturbHour(String lestDisturbHour) {
		this.lestDisturbHour = lestDisturbHour;
	}

	public String getLestDisturbHour() {
		return lestDisturbHour;
	}

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Reads the two keys once, at construction; later changes go through setAppKey and
     * setAppSecrect.
     */
    public Silence(Application application) {
        this.application = application;
        appKey = MetaDataManager.getApplicationMetaString(application, "app_key");
        appSecrect = MetaDataManager.getApplicationMetaString(application, "app_secrect");
	}

    public String getAccountName() {
        return accountName;
    }

    public String getName(){
        return name;
    }

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecrect() {
		return appSecrect;
	}

	public String getMobile(){
        return mobile;
    }

	/**
	 * Empty, non-email or over-40-character text returns false and moves focus to the field; a
	 * 45-character address that passes the email check still fails.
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
	 * Valid lengths are 6 to 20; on failure the text is selected so typing replaces it.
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
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
    
	public void setName(String name) {
		this.name = name;
	}
	
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public void setAppSecrect(String appSecrect) {
		this.appSecrect = appSecrect;
	}

    /**
     * Matches on userId and returns the first row, or null if none.
     */
    public static Silence findSelectedChildId(long childId) {
        return new Select().from(Silence.class).where("userId = ?", childId).executeSingle();
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
