/*
 * Holds app-wide flags and values kept in mutable static fields, shared by any code that reads or
 * sets them.
 */
package com.sec.android.widgetapp.stockclock.common;

public class Constants {
	public static boolean DEB_PRINT = true;
    public static boolean US_FORMAT = true;//default US  
    public static boolean FORMAT_CHANGED = false;
    /**
     * Typed as Object but holds the connectivity-change action string.
     */
    public static final Object CONNECTION_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    public static boolean ENABLE_PERIODIC_AUTO_REFRESH = true;
    public static boolean bGotoIdel = false;
    public static String symbol = "";
}
