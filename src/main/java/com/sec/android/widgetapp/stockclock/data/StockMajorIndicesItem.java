package com.sec.android.widgetapp.stockclock.data;

/**
 * A major index; it carries the same quote values as a stock.
 */
public class StockMajorIndicesItem extends StockItem {
}
