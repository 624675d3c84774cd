/*
 * Holds the server addresses the app talks to: numbered choices for the REST endpoint, a host and
 * a port, each with a mutable static that picks the one in use.
 */
package com.dorrinex.android.kidswatch.servers;

public class WatchService {
    public static final String END_POINT_1 = "https://app.watchhost.example:60443/smartphone/";
    public static final String END_POINT_2 = "https://203.0.113.10:60443/smartphone/";
    public static final String END_POINT_3 = "https://203.0.113.20:60443/smartphone/";
    public static final String END_POINT_4 = "https://192.168.1.88:60443/smartphone/";
    public static final String END_POINT_5 = "https://203.0.113.30:60443/smartphone/";

    /**
     * Set independently of MSSERVERIP and MSSERVERPORT, so switching servers means assigning all
     * three; ProcessorHelper reads this when it builds services.
     */
    public static String END_POINT = END_POINT_1;
    /**
     * Has no leading slash, which suits END_POINT's trailing one.
     */
    public static String FILE_DOMAIN = "file/getFile?fileKey=";
    public static final String MSSERVERIP_1 = "app.watchhost.example";
    public static final String MSSERVERIP_2 = "203.0.113.10";
    public static final String MSSERVERIP_3 = "203.0.113.20";
    public static final String MSSERVERIP_4 = "192.168.1.88";
    public static String MSSERVERIP = MSSERVERIP_1;
    public static final String MSSERVERIP_5 = "203.0.113.30";

     public static final int MSSERVERPORT_1 = 63088;
    public static final int MSSERVERPORT_2 = 63088;
    public static final int MSSERVERPORT_3 = 60443;
    public static final int MSSERVERPORT_4 = 63088;
    public static final int MSSERVERPORT_5 = 63088;
    public static int MSSERVERPORT = MSSERVERPORT_1;
}
