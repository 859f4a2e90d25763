/*
 * Draws a line chart of each point's high value with a vertical gradient fill beneath it. setData
 * and setCurrencyData each store the GraphData, fix the minimum size from Util.getSystemResolution
 * (each with its own size table), and fill mStockValue with top, middle and bottom axis values.
 * setDrawIndex then sets how many points onDraw connects and requests a redraw. A flat series is
 * widened by 0.01 either way in setData, setCurrencyData, onDraw and getMid alike, keeping a
 * non-zero range. close nulls both label arrays and clears the shared GraphData.
 */
package com.sec.android.widgetapp.stockclock.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sec.android.widgetapp.stockclock.common.Util;

/**
 * Class for Line Graph View
 */
public class LineGraphView extends View {

    /**
     * Public label array; in this class it is only cleared, by close.
     */
    public String[] mStockTimeValue;
    /**
     * Axis values in order greatest, middle, smallest, after the flat-series padding.
     */
    public double[] mStockValue;
    private int mDrawIndex = 0;
    private GraphData mGraphData;
    /**
     * Kept for onDraw's resolution check, which chooses the line colour and width.
     */
    private Context mContext;

    /** Constructor */
    public LineGraphView(Context context) {
        super(context);
        mContext = context;
    }

    /** Constructor */
    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /** Method to close the graph view */
    public void close() {
        mStockValue = null;
        mStockTimeValue = null;
        if (mGraphData != null) {
            mGraphData.clear();
            mGraphData = null;
        }
    }

    /** Method to set data for graph view */
    public void setData(GraphData graphData) {
        mGraphData = graphData;
        mDrawIndex = 0;
        // Hard Coding the height and width for stock widget.
        int x;
        int y;
        // onDraw draws within the suggested minimum size set here; any unlisted resolution value
        // falls to the last branch.
        if (Util.getSystemResolution(getContext()) == 153600) {
            x = 256;
            y = 99;
        }
        else if (Util.getSystemResolution(getContext()) == 1024000) {
            x = 574;
            y = 229;
        }
        else if (Util.getSystemResolution(getContext()) == 76800) {
            x = 173;
            y = 70;
        }
        else {
            x = 349;
            y = 130;
        }
        setMinimumWidth(x);
        setMinimumHeight(y);

        double greatest = getMax();
        double smallest = getMin();

        // Pads a flat series so the axis values differ: all highs of 5.0 give 5.01, 5.0 and 4.99.
        if (greatest == smallest) {
            greatest += 0.01;
            smallest -= 0.01;
        }

        // getMid rescans and applies the same padding itself, so the middle value matches the
        // padded bounds.
        double mid = getMid();
        mStockValue = new double[] { Double.valueOf(greatest),
                Double.valueOf(mid), Double.valueOf(smallest)
        };
    }

    /**
     * Same steps as setData, but with a larger size table.
     */
    public void setCurrencyData(GraphData graphData) {
        mGraphData = graphData;
        mDrawIndex = 0;
        // Hard Coding the height and width for stock widget.
        int x;
        int y;
        if (Util.getSystemResolution(getContext()) == 153600) {
            x = 256;
            y = 130;
        }
        else if (Util.getSystemResolution(getContext()) == 1024000) {
            x = 575;
            y = 345;
        }
        else if (Util.getSystemResolution(getContext()) == 76800) {
            x = 256;
            y = 130;
        }
        else {
            x = 377;
            y = 200;
        }
        setMinimumWidth(x);
        setMinimumHeight(y);
        double greatest = getMax();
        double smallest = getMin();

        if (greatest == smallest) {
            greatest += 0.01;
            smallest -= 0.01;
        }

        double mid = getMid();
        mStockValue = new double[] {
                greatest, mid, smallest
        };
    }

    /** Method to set the draw index */
    public void setDrawIndex(int drawIndex) {
        mDrawIndex = drawIndex;

        invalidate();
    }

    /** Method to draw on the canvas */
    @Override
    protected void onDraw(Canvas canvas) {
        View view = this;

        Paint p = new Paint();
        // Resolution value 1024000 gets a thicker stroke of 8 and a different blue; all others use
        // width 3.
        if (Util.getSystemResolution(mContext) == 1024000) {
            p.setColor(Color.rgb(00, 209, 252));
            p.setStrokeWidth(8);
        }
        else {
            p.setColor(Color.rgb(17, 184, 255));
            p.setStrokeWidth(3);
        }
        p.setAntiAlias(true);

        // Stops before any scaling or path building when there is no series or it is empty.
        if (mGraphData == null || mGraphData.getSize() == 0) {
            return;
        }

        float width = getSuggestedMinimumWidth();
        float height = getSuggestedMinimumHeight();
        float border = 10;
        float horstart = border * 2;

        double greatest = getMax();
        double smallest = getMin();

        Path linePath = new Path();
        Paint mPaintShader = new Paint();

        if (greatest == smallest) {
            greatest += 0.01;
            smallest -= 0.01;
        }

        double diff = greatest - smallest;

        // With a suggested height of 130, graphheight is 110.
        float graphheight = (float) (height - (2 * border));
        float datalength, colwidth;
        int count = 0;

        mPaintShader.reset();
        // The gradient runs from y = graphheight (alpha 40) up to y = 0 (alpha 240) and is clamped
        // outside that span, so the fill grows more opaque toward the top.
        LinearGradient linearGradientShader = new LinearGradient(0.0f, graphheight, 0.0f, 0.0f, Color.argb(40, 16, 175, 241), Color.argb(240, 16, 175, 241), Shader.TileMode.CLAMP);

        mPaintShader.setShader(linearGradientShader);
        if (greatest != smallest) {
            datalength = mGraphData.getSize();
            // Points are spaced so the first sits at the left and the last at the right of the
            // width minus both borders: width 349 and 5 points give 329 / 4 = 82.25; a single
            // point gives 0.
            colwidth = datalength > 1 ? (width - (2 * border)) / (datalength - 1) : 0;
            double lasth = 0, rat, h;
            linePath.reset();
            // The fill outline starts at the bottom of the view under the first point.
            linePath.moveTo(1 + horstart, height);

            for (int i = 0; i < mDrawIndex; i++) {
                if (mGraphData.getSize() > i) {
                    // y is border + graphheight - h, so with graphheight 110 the smallest high
                    // plots at 120 and the greatest at 10.
                    rat = (mGraphData.get(i).GetHigh() - smallest) / diff;
                    h = graphheight * rat;
                    // lasth holds the previous point's height, so each segment joins the previous
                    // point to this one.
                    if (i > 0) {
                        canvas.drawLine((i - 1) * colwidth + (1 + horstart), (float) (border - lasth + graphheight), i * colwidth + (1 + horstart), (float) (border - h + graphheight), p);
                    }
                    lasth = h;
                    linePath.lineTo(i * colwidth + (1 + horstart), (float) (border - h + graphheight));

                    // Records the last drawn index so the fill can be closed below it.
                    count = i;
                }
            }
            // Closes the outline down to the bottom and back to the left edge; drawPath then fills
            // this polygon with the gradient paint.
            linePath.lineTo(count * colwidth + (1 + horstart), height);
            linePath.lineTo(border, height);
            linePath.lineTo(0, height);
            canvas.drawPath(linePath, mPaintShader);
        }
    }

    /** Method to get the maximum value of HIGH */
    private double getMax() {
        // Linear scan over every high; with a null or empty series it returns Double.MIN_VALUE.
        double largest = Double.MIN_VALUE;
        if (mGraphData != null) {
            for (int i = 0; i < mGraphData.getSize(); i++)
                if (mGraphData.get(i).GetHigh() > largest)
                    largest = mGraphData.get(i).GetHigh();
        }
        return largest;
    }

    /** Method to get the minimum value of HIGH */
    private double getMin() {
        // Linear scan over every high; with a null or empty series it returns Double.MAX_VALUE.
        double smallest = Double.MAX_VALUE;
        if (mGraphData != null) {
            for (int i = 0; i < mGraphData.getSize(); i++) {
                if (mGraphData.get(i).GetHigh() < smallest)
                    smallest = mGraphData.get(i).GetHigh();
            }
        }
        return smallest;
    }

    /** Method to get the middle value of HIGH */
    private double getMid() {
        // Midpoint of the padded range: highs from 4 to 10 give 7.
        double gretest = getMax();
        double smalleast = getMin();

        if (gretest == smalleast) {
            gretest += 0.01;
            smalleast -= 0.01;
        }
        return (gretest - smalleast) / 2 + smalleast;
    }
}
