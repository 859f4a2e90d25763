/*
 * Carries one quote as nineteen text fields: symbol, name and exchange; the current price, change,
 * percent, updown and update date; the day and year ranges, open, previous close and volume;
 * Marketcap, Epscurryear, Peratio and a link URL. Each field has a plain getter and setter with no
 * conversion, so numbers keep whatever format the writer gave them and every reader must parse
 * them itself. StockMajorIndicesItem extends it and adds nothing.
 */
package com.sec.android.widgetapp.stockclock.data;

/**
 * One quote (stock or currency leg) as the parsers fill it and the database stores it; every
 * value is kept as text.
 */
public class StockItem {
    private String mSymbol;
    private String mName;
    private String mExchange;
    /**
     * Holds the price as text, for example the "1.00" that ScreenTestSupport.saveStock writes,
     * together with change "0.10" and percent "11.11".
     */
    private String mPrice;
    private String mChange;
    private String mChangePercent;
    /**
     * Holds the direction separately from mChange. In the saveStock example the change "0.10"
     * carries no sign, and "+" here supplies it.
     */
    private String mUpdown;
    /**
     * Despite its name, this can hold epoch milliseconds written as a decimal string. saveStock
     * stores now minus minutesAgo * 60 * 1000, so a quote fetched 30 minutes ago gets now minus
     * 1,800,000.
     */
    private String mUpdateDate;
    private String mHigh;
    private String mLow;
    private String mOpen;
    private String mPrevclose;
    private String mVolume;
    private String mYearhigh;
    private String mYearlow;
    private String mMarketcap;
    private String mEpscurryear;
    private String mPeratio;
    private String mLinkUrl;

    public String getSymbol() {
        return mSymbol;
    }

    /**
     * No setter here trims or checks its argument, so null and empty values pass straight through
     * to readers.
     */
    public void setSymbol(String symbol) {
        this.mSymbol = symbol;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getExchange() {
        return mExchange;
    }

    public void setExchange(String exchange) {
        this.mExchange = exchange;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public String getChange() {
        return mChange;
    }

    public void setChange(String change) {
        this.mChange = change;
    }

    public String getChangePercent() {
        return mChangePercent;
    }

    public void setChangePercent(String changePercent) {
        this.mChangePercent = changePercent;
    }

    public String getUpdown() {
        return mUpdown;
    }

    public void setUpdown(String updown) {
        this.mUpdown = updown;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
    }

    public String getHigh() {
        return mHigh;
    }

    public void setHigh(String high) {
        this.mHigh = high;
    }

    public String getLow() {
        return mLow;
    }

    public void setLow(String low) {
        this.mLow = low;
    }

    public String getOpen() {
        return mOpen;
    }

    public void setOpen(String open) {
        this.mOpen = open;
    }

    public String getPrevclose() {
        return mPrevclose;
    }

    public void setPrevclose(String prevclose) {
        this.mPrevclose = prevclose;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String volume) {
        this.mVolume = volume;
    }

    public String getYearhigh() {
        return mYearhigh;
    }

    public void setYearhigh(String yearhigh) {
        this.mYearhigh = yearhigh;
    }

    public String getYearlow() {
        return mYearlow;
    }

    public void setYearlow(String yearlow) {
        this.mYearlow = yearlow;
    }

    public String getMarketcap() {
        return mMarketcap;
    }

    public void setMarketcap(String marketcap) {
        this.mMarketcap = marketcap;
    }

    public String getEpscurryear() {
        return mEpscurryear;
    }

    public void setEpscurryear(String epscurryear) {
        this.mEpscurryear = epscurryear;
    }

    public String getPeratio() {
        return mPeratio;
    }

    public void setPeratio(String peratio) {
        this.mPeratio = peratio;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.mLinkUrl = linkUrl;
    }
}
