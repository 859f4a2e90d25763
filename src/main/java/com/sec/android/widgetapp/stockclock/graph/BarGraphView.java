/*
 * Draws a volume bar chart for a GraphData series. setData stores the series, fixes the view's
 * minimum size from orientation and Util.getSystemResolution, and builds three axis labels in
 * mStockValue; setDrawIndex then sets how many bars onDraw paints and requests a redraw. onDraw
 * scales each bar between the smallest and largest volume found by getMin and getMax, inside the
 * suggested minimum width and height rather than the measured size. close clears the GraphData
 * object itself, so any other holder of that object also sees it emptied.
 */
package com.sec.android.widgetapp.stockclock.graph;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.widgetapp.stockclock.common.Util;

/**
 * Class for Bar Graph View
 */
public class BarGraphView extends View {

    /**
     * Period codes compared with the period passed to setData; only the first two entries select
     * timestamp labels, any other period selects date labels.
     */
    private String[] mPeriodArray = { "1d", "5d", "1m", "3m", "6m", "1y" };
    /**
     * Three labels built by setData for the first, middle and last points of the series; public so
     * callers read it directly.
     */
    public String mStockValue[];
    /**
     * Number of leading bars onDraw paints; setData resets it to 0, so nothing is drawn until
     * setDrawIndex raises it, and values past the series size are skipped by the size check in the
     * loop.
     */
    private int mDrawIndex = 0;
    private GraphData mGraphData;

    /** Constructor */
    public BarGraphView(Context context) {
        super(context);
    }

    /** Constructor */
    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Method to close the graph view */
    public void close() {
        if(mGraphData != null) {
            mGraphData.clear();
            mGraphData = null;
        }
    }

    /** Method to set data for graph view */
    public void setData(GraphData graphData, String peroid) {
        mGraphData = graphData;
        mDrawIndex = 0;
        // Hard Coding the height and width for stock widget.

        if (getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT) {
            int x ;
            int y;
            if (Util.getSystemResolution(getContext()) == 153600) {
                x = 256;
                y = 45;
            }
            else if (Util.getSystemResolution(getContext()) == 1024000) {
                x = 574;
                y = 100;
            }
            else if (Util.getSystemResolution(getContext()) == 76800) {
                x = 256;
                y = 23;
            }
            else {
                x = 351;
                y = 75;
            }
            setMinimumWidth(x);
            setMinimumHeight(y);
        }
        else {
            int x ;
            int y;
            if (Util.getSystemResolution(getContext()) == 153600) {
                x = 256;
                y = 50;
            }
            else if (Util.getSystemResolution(getContext()) == 1024000) {
                x = 574;
                y = 100;
            }
            else if (Util.getSystemResolution(getContext()) == 76800) {
                x = 256;
                y = 25;
            }
            else {
                x = 351;
                y = 66;
            }
            setMinimumWidth(x);
            setMinimumHeight(y);
        }

        // Requires a non-empty series. Labels are the first and last timestamps and their integer
        // average, each times 1000, as decimal strings: timestamps 100 and 300 give "100000",
        // "200000", "300000".
        if (mPeriodArray[0].equals(peroid) || mPeriodArray[1].equals(peroid)) {
            Long low = mGraphData.get(0).getTimestamp();
            Long high = mGraphData.get(mGraphData.getSize() - 1).getTimestamp();
            Long open = (high + low) / 2;
            mStockValue = new String[] { String.valueOf((long) (low) * 1000),
                    String.valueOf((long) (open) * 1000),
                    String.valueOf((long) (high) * 1000)
            };
        }
        else {
            // The middle index is (size-1)/2, so a 6-point series uses index 2.
            String dateLow = mGraphData.get(0).getDate();
            String openDate = mGraphData.get((mGraphData.getSize() - 1) / 2).getDate();
            String date = mGraphData.get(mGraphData.getSize() - 1).getDate();

            // Dates of 8 or more characters get dashes after the fourth and sixth characters
            // ("12345678" becomes "1234-56-78"); null or shorter dates pass through unchanged.
            if (dateLow != null && dateLow.length() >= 8) {
                dateLow = dateLow.substring(0, 4) + "-" + dateLow.substring(4, 6) + "-"
                        + dateLow.substring(6);
            }
            if (openDate != null && openDate.length() >= 8) {
                openDate = openDate.substring(0, 4) + "-" + openDate.substring(4, 6) + "-"
                        + openDate.substring(6);
            }
            if (date != null && date.length() >= 8) {
                date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-"
                        + date.substring(6);
            }

            mStockValue = new String[] { dateLow,
                    openDate,
                    date
                    };
        }
    }

    /** Method to set the draw index */
    public void setDrawIndex(int drawIndex) {
        mDrawIndex = drawIndex;
        // invalidate schedules onDraw, which paints the first mDrawIndex bars.
        invalidate();
    }

    /** Method to draw on the canvas */
    @Override
    protected void onDraw(Canvas canvas) {
        View view = this;
        Paint p = new Paint();
        double greatest;
        double smallest;
        double diff;
        double val;
        double rat;
        double h;
        double d;
        int count;
        float width = getSuggestedMinimumWidth();
        float height = getSuggestedMinimumHeight();
        float border = 10;
        float horstart = border * 2;

        p.setColor(Color.rgb(17, 184, 255));
        p.setStrokeWidth(2);
        p.setAntiAlias(true);

        // Checked after the paint setup but before getMax and getMin, so a missing or empty series
        // draws nothing.
        if (mGraphData == null || mGraphData.getSize() == 0) {
            return;
        }

        greatest = getMax();
        smallest = getMin();
        diff = greatest - smallest;
        // With a suggested height of 75 and border 10, graphheight is 75 - 30 - 5 = 40.
        float graphheight = (float) (height - (3 * border)-5);

        // Equal volumes would make diff zero, so no bars are drawn in that case.
        if (greatest != smallest) {
            count = mGraphData.getSize();
            // Each bar gets an equal share of the width minus both borders: width 351 and 10
            // points give (351 - 20) / 10 = 33.1.
            float colwidth = (float) (width - (2 * border)) / count;
            for (int i = 0; i < mDrawIndex; i++) {
                if (mGraphData.getSize() > i) {
                    // The volume offset is doubled before scaling, so rat runs from 0 to 2. With
                    // graphheight 40, the smallest volume's top d is 10 + 40 + 15 = 65 and the
                    // largest's is 10 - 80 + 40 + 15 = -15.
                    val = (mGraphData.get(i).GetVolume() - smallest) * 2;
                    rat = val / diff;
                    h = graphheight * rat;
                    d = border - h + graphheight + 15;

                   	// Each bar runs from its top d down to the view height and is one pixel
                   	// narrower than its column, leaving a gap; at resolution value 153600 both top
                   	// and bottom shift up by 10.
                   	canvas.drawRect(i * colwidth + horstart,(float)(d+ (Util.getSystemResolution(getContext()) == 153600? -10 : 0)),
						(i * colwidth + horstart) + colwidth - 1,(float)height + ((Util.getSystemResolution(getContext()) == 153600? -10 : 0)),p);
             	}
            }
        }
    }

    /** Method to get the maximum value of Volume */
    private double getMax() {
        // Linear scan over every volume; with a null or empty series it returns Double.MIN_VALUE
        // unchanged.
        double largest = Double.MIN_VALUE;
        if (mGraphData != null) {
            for (int i = 0; i < mGraphData.getSize(); i++)
                if (mGraphData.get(i).GetVolume() > largest)
                    largest = mGraphData.get(i).GetVolume();
        }
        return largest;
    }

    /** Method to get the minimum value of Volume */
    private double getMin() {
        // Linear scan over every volume; with a null or empty series it returns Double.MAX_VALUE
        // unchanged.
        double smallest = Double.MAX_VALUE;
        if (mGraphData != null) {
            for (int i = 0; i < mGraphData.getSize(); i++)
                if (mGraphData.get(i).GetVolume() < smallest)
                    smallest = mGraphData.get(i).GetVolume();
        }
        return smallest;
    }
}
