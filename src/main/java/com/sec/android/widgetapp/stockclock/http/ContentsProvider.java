/*
 * Declares the operations a finance data source offers: setting it up with a Context, DBHelper and
 * AdvancedHttpClient, and requesting quotes, graphs, searches, indices and currencies, each
 * reporting back through an HttpResultReceiver, plus a boolean cancel-state setter.
 */
package com.sec.android.widgetapp.stockclock.http;

import android.content.Context;

import com.sec.android.widgetapp.stockclock.db.DBHelper;

public interface ContentsProvider {
    public void initService(Context mContext, DBHelper dbHelper, AdvancedHttpClient advHttp);

    public void requestQuote(String[] symbol, HttpResultReceiver httpResultReceiver);

    public void requestGraph(String symbol, String duration, HttpResultReceiver httpResultReceiver);

    public void requestSearch(String searchKeyword, HttpResultReceiver httpResultReceiver);

    public void setCancelState(boolean b);

    public void requestIndices(String[] code, String query, HttpResultReceiver httpResultReceiver);

    public void requestCurrency(String[] code, String query, HttpResultReceiver httpResultReceiver);
}
