package com.sec.android.widgetapp.stockclock.graph;

import java.util.ArrayList;

/**
 * Class to hold data for stock graph
 */
public class GraphData {

    /**
     * Points are kept in insertion order, and index 0 is the first point drawn.
     */
    ArrayList<StockGraphData> mGraphDataList = new ArrayList<StockGraphData>();
    private String updateDate;

    /** Method to clear data from the GraphData List */
    public void clear() {
         // Clearing leaves the object reusable for new points.
         mGraphDataList.clear();
        updateDate = null;
    }

    /** Method to add StockGraphData in to the GraphData List */
    public void addGraphData(StockGraphData data) {
         // Neither null nor duplicate entries are rejected.
         mGraphDataList.add(data);
    }

    /** Method to get the size of the GraphData List */
    public int getSize() {
        return mGraphDataList.size();
    }

    /** Method to get the data from certain location of the GraphData List */
    public StockGraphData get(int location) {
        // ArrayList throws IndexOutOfBoundsException when location is outside 0..size-1.
        return mGraphDataList.get(location);
    }

    /** Method to set the Updated date */
    public void setUpdateDate (String date) {
        updateDate = date;
    }

    /** Method to get the Updated date */
    public String getUpdateDate() {
        return updateDate;
    }
}
