/*
 * Callback that receives a method id, a result code, a cookie and a result object.
 */
package com.sec.android.widgetapp.stockclock.http;

public interface HttpResultReceiver {
    public void onHttpResult(int methodId, int result, Object method, Object obj);
}
