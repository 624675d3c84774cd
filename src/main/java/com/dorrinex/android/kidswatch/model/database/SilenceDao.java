/*
 * Every query here targets the Watch model rather than Silence: it saves a given Watch, looks one
 * up by watchName or watchId, lists all by watchId descending or only those whose online column is
 * true, picks the lowest watchId, and deletes all rows.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class SilenceDao {
	
	public void saveChildren(Watch children){
		children.save();
	}
	
	public static Watch getChildrenByName(String nickName){
		return (Watch) new Select().from(Watch.class).where("watchName=?", nickName).executeSingle();
	}
	
	public static Watch getChildByChildId(long childId){
		// childId is compared with the watchId column.
		return (Watch) new Select().from(Watch.class).where("watchId = ?", childId).executeSingle();
	}
	
	public static void clearData() {
		new Delete().from(Watch.class).execute();
	}
	
	public static List<Watch> findAllChildren() {
		return new Select().from(Watch.class).orderBy("watchId desc").execute();
	}
	
	public static List<Watch> findAllChildrenIsCreator() {
		return new Select().from(Watch.class).where("online = ?", true).orderBy("watchId desc").execute();
	}
	
	public static Watch getFirstChild() {
		return new Select().from(Watch.class).orderBy("watchId asc").executeSingle();
	}
}
