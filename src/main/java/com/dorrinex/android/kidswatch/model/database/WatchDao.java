/*
 * Reads and writes Watch rows through ActiveAndroid queries. Most of them scope the rows to the
 * account whose mobile number is stored in preferences. The update helpers load a row by watch id,
 * change one field, and save it, doing nothing when the row is missing. doSaveWatchList merges a
 * server watch list into the table by watch id. It also raises a static flag in the navigation
 * adapter when any watch reports a changed SIM.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationItemsAdapter;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.List;

public class WatchDao  {

    /**
     * save() inserts the row when it is new and updates it when it was loaded or saved before.
     */
    public void saveWatch( Watch child) {
        child.save();
    }

    /**
     * Only the row matching both the current account and this keyId is removed. The same keyId
     * saved under another account is kept.
     */
    public static void unbindWatchByKeyId(long keyId) {
        String accountmobile = SharedPreferenceUtil.getMobilePhone(WatchApplication.getAppContext());
        new Delete().from(Watch.class).where("accountmobile = ? and keyId = ?",accountmobile,keyId).execute();
    }

    public static Watch getWatchByWatchId(long watchId) {
        String accountmobile = SharedPreferenceUtil.getMobilePhone(WatchApplication.getAppContext());
        return (Watch) new Select().from(Watch.class).where("accountmobile = ? and watchId = ?",accountmobile,watchId).executeSingle();
    }

    /**
     * The whole safe area JSON string is replaced, not merged.
     */
    public static void updateWatchByWatchId(long watchId, String safearea) {
        Watch watch=getWatchByWatchId(watchId);
        if(watch==null){
            return;
        }
        watch.setSafearea(safearea);
        watch.save();
    }
    public static void updateDeepModeByWatchId(long watchId,int deepMode){
        Watch watch=getWatchByWatchId(watchId);
        if(watch==null){
            return;
        }
        watch.setDeepMode(deepMode);
        watch.save();
    }

    /**
     * Unlike the other lookups, this query has no accountmobile filter. It can therefore return a
     * row saved under any account.
     */
    public static Watch getWatchByKeyId(long keyId) {
        return (Watch) new Select().from(Watch.class).where("keyId = ?",keyId).executeSingle();
    }

    /**
     * Every row is deleted, including rows of every account.
     */
    public static void clearData() {
        new Delete().from(Watch.class).execute();
    }

    public static List<Watch> findAllWatch() {
        String accountmobile = SharedPreferenceUtil.getMobilePhone(WatchApplication.getAppContext());
        return new Select().from(Watch.class).where("accountmobile = ?",accountmobile).execute();
    }

    /**
     * Each server entry is matched by watchId within the current account. A match is updated in
     * place, so locally held columns such as monitormode keep their values. Otherwise a new row is
     * inserted, starting with the class defaults. Rows that are absent from the response are left
     * in the table.
     */
    public static void doSaveWatchList (getMyWatchesResponse response) {
        if (response != null) {
            for(int i = 0; i < response.getWatchListData().size(); i++) {
                Watch temp1 = getWatchByWatchId(response.getWatchId(i));
                if (temp1 != null) {

                    	temp1.setKeyId(response.getKeyId(i));
                    	temp1.setWatchId(response.getWatchId(i));
                        temp1.setWatchName(response.getNickName(i));
                        temp1.setSerialNum(response.getSerialNum(i));
                        temp1.setAvatar(response.getAvatar(i));
                        temp1.setMobile(response.getMobile(i));
                        temp1.setOnline(response.getOnline(i));
                        temp1.setSimUpdated(response.getSimUpdated(i));
                        temp1.setDeepMode(response.getDeepMode(i));
                        temp1.setLocateInfo(response.getLatitude(i),
                        		response.getLongitude(i),
								response.getLocateType(i));
                        temp1.setEleRate(response.getEleRate(i));
                        temp1.setChareEleFlag(response.getChareEleFlag(i));
                        temp1.setSubmitTime(response.getSubmitTime(i));
                        temp1.setSafearea(response.getSafeArea(i));
                        temp1.setGroupId(response.getGroupId(i));
                        temp1.setProduct(response.getProduct(i));
                        temp1.setUserType(response.getUserType(i));
                        temp1.setHwConfig(response.getHwConfig(i));
                        temp1.setSnType(response.getSnType(i));
                        temp1.save();
                } else {
                    // The new row's accountmobile comes from the field initializer, so later
                    // account-scoped queries find it.
                    Watch watch = new Watch();
                        watch.setKeyId(response.getKeyId(i));
                        watch.setWatchId(response.getWatchId(i));
                        watch.setWatchName(response.getNickName(i));
                        watch.setSerialNum(response.getSerialNum(i));
                        watch.setAvatar(response.getAvatar(i));
                        watch.setMobile(response.getMobile(i));
                        watch.setOnline(response.getOnline(i));
                        watch.setSimUpdated(response.getSimUpdated(i));
                        watch.setProduct(response.getProduct(i));
                        watch.setLocateInfo(response.getLatitude(i),
                        		response.getLongitude(i),
								response.getLocateType(i));
                        watch.setEleRate(response.getEleRate(i));
                        watch.setChareEleFlag(response.getChareEleFlag(i));
                        watch.setSubmitTime(response.getSubmitTime(i));
                        watch.setSafearea(response.getSafeArea(i));
                        watch.setDeepMode(response.getDeepMode(i));
                        watch.setGroupId(response.getGroupId(i));
                        watch.setUserType(response.getUserType(i));
                        watch.setHwConfig(response.getHwConfig(i));
                        watch.setSnType(response.getSnType(i));
                        watch.save();
                  }
                    // The flag is set to 1 when any watch in the list reports a SIM change.
                    // Nothing here resets it to another value.
                    if (response.getSimUpdated(i)) { //是否当前sim卡有变化。
                        NavigationItemsAdapter.sWatchSimChanged = 1;
                    }
            }

        }
    }
}
