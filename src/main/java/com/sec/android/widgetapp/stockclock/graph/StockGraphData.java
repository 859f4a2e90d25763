package com.sec.android.widgetapp.stockclock.graph;

/**
 * Class to make the instance of Graph data.
 */
public class StockGraphData {

    /**
     * Fields are set only in the constructor, so instances never change.
     */
    private double mHigh;
    private double mClose;
    /**
     * Volume gives the bar heights, and mHigh gives the line graph.
     */
    private double mVolume;
    /**
     * BarGraphView multiplies this by 1000 for its labels.
     */
    private long mTimestamp;
    private String mDate;

    /** Constructor */
    public StockGraphData(double high, double volume, long timestamp, double close, String date) {
        mHigh = high;
        mClose = close;
        mVolume = volume;
        mTimestamp = timestamp;
        mDate = date;
    }

    /** Method to get the High value */
    public double GetHigh() {
        return mHigh;
    }

    /** Method to get the Close value */
    public double GetClose(){
        return mClose;
    }
    /**
     * Method to get the Volume value
     */
    public double GetVolume() {
        return mVolume;
    }

    /**
     * Method to get the Time stamp value
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Method to get the Date value
     */
    public String getDate() {
        return mDate;
    }
}
