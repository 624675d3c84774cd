/*
 * Maps rows of the t_account table through ActiveAndroid, holding a user's profile fields, a login
 * token and a count of linked watches, plus checks on an account name and a password read from
 * EditText views. Annotated fields are read and written by the Model base class on save and query.
 * The appKey and appSecrect fields are filled only by the Application constructor, from manifest
 * meta-data, and are never stored in the table.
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

@Table(name = "t_account")
public class Account extends Model {
	@Column(name = "userId")
	private long userId;
	@Column(name = "accountId")
	private String accountId;
	@Column(name = "nickName")
    private String nickName;
	@Column(name = "avatar")
    private String avatar;
	@Column(name = "email")
    private String email;
	@Column(name = "address")
    private String address;
	@Column(name = "weixin")
	private String weixin;
	@Column(name = "qq")
	private String qq;
	@Column(name = "token")
    private String token;
	@Column(name = "watchNum")
	private int watchNum;//关联手表数量

    private Application application;
    private String appKey;
    private String appSecrect;

    public Account() {

    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return this.email;
    }

    public
	Account(Application application) {
        this.application = application;
        appKey = MetaDataManager.getApplicationMetaString(application, "app_key");
        appSecrect = MetaDataManager.getApplicationMetaString(application, "app_secrect");
	}

    public String getNickName() {
        return nickName;
    }

    public String getAvatar(){
        return avatar;
    }

	public String getAddress(){
        return address;
    }

	public String getAppKey() {
		return appKey;
	}

	public String getAppSecrect() {
		return appSecrect;
	}

	public String getToken() {
        return token;
    }
	
	public int getWatchNum(){
		return watchNum;
	}
	
	/**
	 * True only for non-empty text that StringUtil.isEmail accepts and that is at most 40
	 * characters; any failure moves focus to the field and returns false. A 41-character address
	 * fails the last check.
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
	 * Accepts lengths 6 to 20 inclusive, so "abc12" fails and "abc123" passes; on failure the
	 * field gets focus and all its text is selected so new typing replaces it.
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
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setAddress(String address){
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public void setAppSecrect(String appSecrect) {
		this.appSecrect = appSecrect;
	}

    /**
     * The argument is compared with the userId column; the first matching row is returned, or null
     * if none matches.
     */
    public static Account findSelectedChildId(long childId) {
        return new Select().from(Account.class).where("userId = ?", childId).executeSingle();
    }

	public void setToken(String token) {
        this.token = token;
    }
	
	public void setWatchNum(int watchnum){
		this.watchNum  = watchnum;
	}
}
