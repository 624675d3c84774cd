/*
 * Static ActiveAndroid lookups and a bulk delete for t_contacts rows; single-row methods return
 * the first match or null, and list methods sort by contactId descending.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class ContactsDao {
	
	public void saveContact(Contacts contact){
		contact.save();
	}
	
	public static Contacts getContactByName(String nickName){
		return (Contacts) new Select().from(Contacts.class).where("appNickName=?", nickName).executeSingle();
	}

	public static Contacts getContactByMobile(String mobile){
		// Only rows with type 2 match, so a contact with the same mobile but another type is not
		// returned.
		return (Contacts) new Select().from(Contacts.class).where("appMobile = ? and type = 2", mobile).executeSingle();
	}

	public static Contacts getContactByUserId(String userId){
		// The String userId is bound as a query argument alongside the value 2 for type.
		return (Contacts) new Select().from(Contacts.class).where("userId = ? and type = ?", userId, 2).executeSingle();
	}

	/**
	 * The watchId and contactId pair picks one contact of one watch; the same contactId on another
	 * watch does not match.
	 */
	public static Contacts getContactsBycontactId(long watchId, long contactId){
		return (Contacts) new Select().from(Contacts.class).where("watchId = ? and contactId = ?", watchId, contactId).executeSingle();
	}
	
	public static void clearData() {
		new Delete().from(Contacts.class).execute();
	}
	
	public static List<Contacts> findAllContacts() {
		return new Select().from(Contacts.class).orderBy("contactId desc").execute();
	}
	
	public static List<Contacts> findAllContactsIsCreator() {
		return new Select().from(Contacts.class).where("isOnline = ?", true).orderBy("contactId desc").execute();
	}
	
	public static Contacts getFirstContact() {
		return new Select().from(Contacts.class).orderBy("contactId asc").executeSingle();
	}
}
