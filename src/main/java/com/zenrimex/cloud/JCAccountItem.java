/*
 * Holds one user's status query result: the user ID, the translated status code and the four
 * custom status strings.
 */
package com.zenrimex.cloud;

public class JCAccountItem {
    static final String TAG = JCAccountItem.class.getSimpleName();
    public String userId;
    public int status;
    public String customStatus0;
    public String customStatus1;
    public String customStatus2;
    public String customStatus3;
}
