/*
 * Holds one row of the currency list as two parallel quote legs, first and second, each kept as
 * plain strings, plus one row-wide update time. Callers fill the object through the setters and
 * read it back through the getters. Nothing is parsed, checked or defaulted, so every field stays
 * null until its setter runs.
 */
package com.sec.android.widgetapp.stockclock.data;

/**
 * One row of the currency list: a pair quoted in both directions, with the first leg's update time.
 */
public class StockCurrencyTwoItem {
    /**
     * The six mFirst fields and the six mSecond fields hold the same kinds of value for each leg.
     * A value added to one leg needs its twin in the other to keep the two in step.
     */
    private String mFirstSymbol;
    private String mFirstCounName;
    private String mFirstPrice;
    private String mFirstUpdown;
    private String mFirstChange;
    private String mFirstChangePercent;
    private String mSecondSymbol;
    private String mSecondCounName;
    private String mSecondPrice;
    private String mSecondUpdown;
    private String mSecondChange;
    private String mSecondChangePercent;
    /**
     * The row has only this one update time; neither leg has its own.
     */
    private String mUpdateTime;

    public String getFirstSymbol() {
        return mFirstSymbol;
    }

    /**
     * Stores the string as given, null or empty included; no setter in this class validates or
     * trims its argument.
     */
    public void setFirstSymbol(String firstSymbol) {
        this.mFirstSymbol = firstSymbol;
    }

    public String getFirstCounName() {
        return mFirstCounName;
    }

    public void setFirstCounName(String firstCounName) {
        this.mFirstCounName = firstCounName;
    }

    public String getFirstPrice() {
        return mFirstPrice;
    }

    public void setFirstPrice(String firstPrice) {
        this.mFirstPrice = firstPrice;
    }

    public void setFirstUpdown(String firstUpdown) {
        this.mFirstUpdown = firstUpdown;
    }

    public void setFirstChange(String firstChange) {
        this.mFirstChange = firstChange;
    }

    public String getFirstChangePercent() {
        return mFirstChangePercent;
    }

    public void setFirstChangePercent(String firstChangePercent) {
        this.mFirstChangePercent = firstChangePercent;
    }

    public String getSecondSymbol() {
        return mSecondSymbol;
    }

    public void setSecondSymbol(String secondSymbol) {
        this.mSecondSymbol = secondSymbol;
    }

    public String getSecondCounName() {
        return mSecondCounName;
    }

    public void setSecondCounName(String secondCounName) {
        this.mSecondCounName = secondCounName;
    }

    public String getSecondPrice() {
        return mSecondPrice;
    }

    public void setSecondPrice(String secondPrice) {
        this.mSecondPrice = secondPrice;
    }

    public void setSecondUpdown(String secondUpdown) {
        this.mSecondUpdown = secondUpdown;
    }

    public void setSecondChange(String secondChange) {
        this.mSecondChange = secondChange;
    }

    public String getSecondChangePercent() {
        return mSecondChangePercent;
    }

    public void setSecondChangePercent(String secondChangePercent) {
        this.mSecondChangePercent = secondChangePercent;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }
}
