/*
 * Reads and deletes Balance rows scoped to one watchId through ActiveAndroid.
 */
package com.dorrinex.android.kidswatch.model.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class BalanceDao {

    public static void clearDataByWatchId(long watchId) {
        new Delete().from(Balance.class).where("watchId = ?", watchId).execute();
    }

    /**
     * Rows come back highest opTime first; any query exception is logged and turned into an empty
     * list, so a failed query looks the same as no rows.
     */
    public static List<Balance> findAllBalanceByWatchId(long watchId) {
        List<Balance> result;
        try {
            result = new Select().from(Balance.class).where("watchId = ?", watchId).orderBy("opTime desc").execute();
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }

        return result;
    }
}
