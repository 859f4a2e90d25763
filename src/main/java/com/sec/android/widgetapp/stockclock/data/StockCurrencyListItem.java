/*
 * Holds a pair of strings for one currency row; CurrencyManager keeps only items with both set and
 * stores the second one in currency.dat.
 */
package com.sec.android.widgetapp.stockclock.data;

public class StockCurrencyListItem {
    private String mFirstItem;
    private String mSecondItem;

    public String getFirstItem(){
        return mFirstItem;
    }

    public void setFirstItem(String firstItem){
        this.mFirstItem = firstItem;
    }

    public String getSecondItem(){
        return mSecondItem;
    }

    public void setSecondItem(String secondItem){
        this.mSecondItem = secondItem;
    }
}
