/*
 * Static ActiveAndroid queries over t_account: lookups by nickName or userId return one row or
 * null, findAllAccount lists rows by descending userId, getFirstChild takes the lowest userId, and
 * clearData deletes every row.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class AccountDao {
	
	/**
	 * save() inserts or updates the row for this model.
	 */
	public void saveAccount(Account account){
		account.save();
	}
	
	public static Account getAccountByName(String nickName){
		return (Account) new Select().from(Account.class).where("nickName=?", nickName).executeSingle();
	}
	
	public static Account getAccountByUserId(long userId){
		return (Account) new Select().from(Account.class).where("userId = ?", userId).executeSingle();
	}
	
	public static void clearData() {
		new Delete().from(Account.class).execute();
	}
	
	public static List<Account> findAllAccount() {
		return new Select().from(Account.class).orderBy("userId desc").execute();
	}
	
	public static Account getFirstChild() {
		return new Select().from(Account.class).orderBy("userId asc").executeSingle();
	}
}
