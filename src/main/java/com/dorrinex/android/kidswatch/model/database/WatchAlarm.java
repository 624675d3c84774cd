/*
 * Persists one family-member contact of a watch in the "t_watch_alarm" table. It holds the user
 * and watch ids, a type, an SOS-receive flag, and the contact's display name, avatar, shortcut and
 * mobile. The class also carries two input checks for account name and password fields that focus
 * the offending field on failure. It has a static lookup that reads the Contacts table rather than
 * this one.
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

@Table(name = "t_watch_alarm")
public class WatchAlarm extends Model {

    @Column(name = "contactId")
    private long contactId;

    //这个是亲人身份对应watch的属性。
    @Column(name = "watchId")//手表id
    private long watchId;
    @Column(name = "userId")
    private long userId;//用户id 对应亲人id

    @Column(name = "type")
    private int type;

    @Column(name = "receive_sos")
    private boolean receive_sos;
    
    
    @Column(name="appNickName")
    private String appNickName ;
    @Column(name="appAvatar")
    private String appAvatar  ;
    @Column(name="shortcut")
    private String shortcut;
    @Column(name="appMobile")
    private String appMobile;

    
    
    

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

	public void setType(int type){
        this.type = type;
    }
    public long getType(){
        return type;
    }

    public WatchAlarm() {
    }

    /**
     * The application argument is ignored, so this builds the same empty row as the no-argument
     * constructor.
     */
    public WatchAlarm(Application application) {
    }
   

    public String getAppNickName() {
		return appNickName;
	}

	public String getAppAvatar() {
		return appAvatar;
	}

	public String getShortcut() {
		return shortcut;
	}

	public String getAppMobile() {
		return appMobile;
	}

	public boolean getReceive_sos(){
        return receive_sos;
    }

    /**
     * 验证邮箱
     */
    public boolean isAccountNameValid(EditText accountNameEditText){
        // The checks run in order: empty, then email format, then length over 40. The first
        // failure moves focus to the field and returns false. For example, a well-formed
        // 41-character address fails only at the length check.
        String accountName = accountNameEditText.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            accountNameEditText.requestFocus();
            return false;
        }
        if (!StringUtil.isEmail(accountName)) {
            accountNameEditText.requestFocus();
            return false;
        }
        if(accountName.length()>40){
            accountNameEditText.requestFocus();
            return false;
        }
        return true;
    }

    public boolean isAccountPasswordValid(EditText accountPassword) {
        String password = accountPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            accountPassword.requestFocus();
            accountPassword.selectAll();
            return false;
        }
        // The length must be 6 to 20 inclusive, so 5 or 21 characters fail. Selecting all the text
        // on failure lets the next typing replace the bad entry.
        if (password.length() < 6 || password.length() > 20) {
            accountPassword.requestFocus();
            accountPassword.selectAll();
            return false;
        }
        return true;
    }

   

    public void setAppNickName(String appNickName) {
		this.appNickName = appNickName;
	}

	public void setAppAvatar(String appAvatar) {
		this.appAvatar = appAvatar;
	}

	public void setAppMobile(String appMobile) {
		this.appMobile = appMobile;
	}

	public void setShortcut(String shortcut) {
		this.shortcut = shortcut;
	}

	public void setReceive_sos(boolean receive_sos) {
		this.receive_sos = receive_sos;
	}

	// --------------------  查找 ---------------------
    public static Contacts findSelectedChildId(long userId) {
        // The lookup reads the Contacts table by userId and returns the first match, or null when
        // no row matches.
        return (Contacts) new Select().from(Contacts.class).where("userId = ?",userId).executeSingle();
    }



}
