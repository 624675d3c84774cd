/*
 * String constants built by appending dotted suffixes to one shared prefix, so changing RECEIVER
 * renames every value at once. As concatenations of constants they are themselves compile-time
 * constants and are inlined into callers.
 */
package com.dorrinex.android.kidswatch.utils.common;

public class ReceiverCons {

    public static final String RECEIVER = "ybb.plus.receiver.";
    
    /**
     * The eleven values below are all distinct, so no two names can be confused by string
     * comparison.
     */
    public static final String RECEIVER_UPDATE_LOCATION = RECEIVER + "update.location";
    public static final String RECEIVER_UPDATE_HOME_POSITION = RECEIVER + "update.home.position";
    public static final String RECEIVER_WATCH_STATUS = RECEIVER + "watch.status";
    public static final String RECEIVER_WATCH_POSITION = RECEIVER + "watch.location.position";
    public static final String RECEIVER_GET_TOTAL_NUMBER = RECEIVER + "get.total.number";
    public static final String RECEIVER_ADMIN_BIND_WATCH = RECEIVER + "admin.bind.watch";
    public static final String RECEIVER_DELETE_BIND_WATCH = RECEIVER + "delete.bind.watch";
    public static final String RECEIVER_BIND_ME_WATCH = RECEIVER + "bind.my.watch";
    public static final String RECEIVER_UPDATE_INFORMATION_NOTIFICATION = RECEIVER + "update.information.notification";
    public static final String RECEIVER_TEMP_HIGH_ALERT = RECEIVER + "temp.high.alert";
    public static final String RECEIVER_UPDATE_USER_INFO = RECEIVER + "update.user.info";


}
