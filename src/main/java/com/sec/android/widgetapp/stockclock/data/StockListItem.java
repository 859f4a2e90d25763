/*
 * Four strings with plain getters and setters. The no-argument constructor leaves all four null;
 * the four-argument one sets them in one step.
 */
package com.sec.android.widgetapp.stockclock.data;

/**
 * A saved stock as the order screens list it: name, symbol, exchange and its main-display
 * flag.
 */
public class StockListItem {
    private String mName;
    private String mSymbol;
    private String mExchange;
    /**
     * Kept as a string rather than a boolean, so its values are whatever the writer stores;
     * nothing here interprets them.
     */
    private String mMainDisplay;

    public StockListItem() {
    }

    /**
     * All four parameters are strings, so swapping name and symbol still compiles. Keep the order
     * name, symbol, exchange, mainDisplay.
     */
    public StockListItem(String name, String symbol, String exchange, String mainDisplay) {
        this.mName = name;
        this.mSymbol = symbol;
        this.mExchange = exchange;
        this.mMainDisplay = mainDisplay;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String symbol) {
        this.mSymbol = symbol;
    }

    public String getExchange() {
        return mExchange;
    }

    public void setExchange(String exchange) {
        this.mExchange = exchange;
    }

    public String getMainDisplay() {
        return mMainDisplay;
    }

    public void setMainDisplay(String mainDisplay) {
        this.mMainDisplay = mainDisplay;
    }
}
