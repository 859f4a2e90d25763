/*
 * Keeps the widget's stock list, per-symbol quote rows, index rows, currency rows, detail rows and
 * chart points in one SQLite database reached through DBOpenHelper. Every public method takes a
 * lock on DBHelper.class, gets a database from openDatabase, runs its query or write, and closes
 * the database before releasing the lock. Because the lock is on the class rather than the
 * instance, separate DBHelper objects never touch the database at the same time. Write methods
 * return 0 on success, -90 for disk-full or I/O errors and -99 for other caught failures, or pass
 * on mLastError when the open itself failed. Read methods return null, false or an empty list
 * instead.
 */
package com.sec.android.widgetapp.stockclock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockListItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Several methods fill or rewrite the same tables, so a column list changed in one writer must
 * match the readers that load that table by column position.
 */
public class DBHelper {

    /**
     * Used only by openDatabase, to show a Toast when opening fails with a non-SQLite exception.
     */
    private Context mContext;

    /**
     * Source of every database handle. Each method reopens through it and closes the handle before
     * leaving the lock, so no handle is held between calls.
     */
    private DBOpenHelper mDbOpenHelper;

    // process error
    private int mLastError;

    /**
     * Builds the open helper at once but does not touch the database; the first real open happens
     * on the first query or write.
     */
    public DBHelper(Context context) {
        mContext = context;
        mDbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Closes the helper and drops both references, so call this last: later calls would reach
     * openDatabase with no helper left to open from.
     */
    public void close() {
        mDbOpenHelper.close();
        mDbOpenHelper = null;
        mContext = null;
    }

    /**
     * Reports the code left by the most recent openDatabase call, or by a list reader that hit a
     * disk error: 0, -90 for SQLite open or disk failures, or -91 for other open failures. Any
     * later method call resets it through openDatabase.
     */
    public int getLastError() {
        return mLastError;
    }

    /**
     * True once the stock list holds 20 or more rows. Error codes from getMyListSize are negative,
     * so they read as not full: a result of -90 gives -90 >= 20, which is false.
     */
    public boolean maximumCheck() {
        boolean ret = false;

        int myListSize = getMyListSize();
        if (myListSize >= 20) {
            ret = true;
        }

        return ret;
    }

    /**
     * Counts rows in the stock list table by fetching just the NAME column and taking the cursor's
     * row count. A zero or positive result is a row count; -90 means a disk-full or I/O error
     * during the query, -99 any other query error, and -1 a failed open caused by a SQLite error.
     */
    public int getMyListSize() {
        int ret = 0;
        Cursor cursor = null;

        // The class-wide lock keeps the open, count and close steps from interleaving with another
        // thread's writes through any DBHelper instance.
        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                try {
                    cursor = database.query("MY_STOCK_LIST_TABLE",
                            new String[] {
                                "NAME"
                            }, null, null, null, null,
                            null);

                    if (cursor != null) {
                        ret = cursor.getCount();
                        cursor.close();
                    }
                } catch (SQLiteFullException e) {
                    // Disk-full and disk I/O failures share one code, so callers cannot tell them
                    // apart from the return value.
                    ret = -90; // Disk Full error
                } catch (SQLiteDiskIOException e) {
                    ret = -90; // Disk Full error
                } catch (Exception e) {
                    ret = -99; // undefined error
                }

                // Runs after a caught query error as well, so the handle is closed on every path
                // that reaches this line.
                database.close();
            } else {
                // openDatabase leaves -90 for SQLite errors and -91 for anything else. Only -90
                // becomes -1; a -91 open failure comes back as 0, which is the same value as an
                // empty list.
                if (mLastError == -90) {
                    ret = -1; // disk full error
                } else {
                    ret = 0; // undefined error
                }
            }
        }

        return ret;
    }

    /**
     * Same counting scheme and error codes as getMyListSize, applied to the indices table: a count
     * of zero or more, -90 or -99 for query errors, and -1 or 0 when the open failed.
     */
    public int getMyIndicesSize() {
        int ret = 0;
        Cursor cursor = null;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                try {
                    cursor = database.query("MY_STOCK_INDICES_INFO_TABLE",
                            new String[] {
                                "NAME"
                            }, null, null, null, null,
                            null);

                    if (cursor != null) {
                        ret = cursor.getCount();
                        cursor.close();
                    }
                } catch (SQLiteFullException e) {
                    ret = -90; // Disk Full error
                } catch (SQLiteDiskIOException e) {
                    ret = -90; // Disk Full error
                } catch (Exception e) {
                    ret = -99; // undefined error
                }
                database.close();
            } else {
                if (mLastError == -90) {
                    ret = -1; // disk full error
                } else {
                    ret = 0; // undefined error
                }
            }
        }

        return ret;
    }

    /**
     * Fills the caller's GraphData with the stored chart points for one symbol and range, in
     * DATA_INDEX order. Nothing is returned: when the open fails or no rows match, the GraphData
     * is left just as clear() made it.
     */
    public void getGraphData(String symbol, String rangeStr, GraphData ret) {
        // Clearing first means the result holds only rows from this query, never points left over
        // from an earlier symbol or range.
        ret.clear();

        Cursor c;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                String query = "";

                // The literal null in the fourth column keeps UPDATE_DATE at column index 2. The
                // position matters because setUpdateDate below reads that column by index, while
                // the other values are found by name.
                query += "SELECT DATA_HIGH, DATA_VOLUME, UPDATE_DATE, null, TIMESTAMP,DATA_CLOSE,DATE"
                        + " FROM MY_STOCK_GRAPH_TABLE"
                        + " WHERE SYMBOL=?"
                        + " and RANGE=?"
                        + " order by DATA_INDEX";

                // Both values go in as bound arguments. String.valueOf turns a null symbol or
                // range into the text null, so a null argument matches rows stored with that text
                // instead of throwing.
                c = database.rawQuery(query, new String[] {
                        String.valueOf(symbol), String.valueOf(rangeStr)
                });
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            ret.addGraphData(new StockGraphData(c.getDouble(c
                                    .getColumnIndex("DATA_HIGH")), 
                                    c.getDouble(c
                                            .getColumnIndex("DATA_VOLUME")), 
                                    c.getLong(c
                                    .getColumnIndex("TIMESTAMP")), 
                                    c.getDouble(c
                                    .getColumnIndex("DATA_CLOSE")), 
                                    c.getString(c
                                    .getColumnIndex("DATE"))));
                            // Runs once per row, so the date that remains is the last row's.
                            // updateGraphData writes one updateDate value on every row it inserts,
                            // so rows from a single write all carry the same date.
                            ret.setUpdateDate(c.getString(2));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                database.close();
            }
        }
    }

    /**
     * True when any chart row exists for the symbol, whatever its range. Returns false both when
     * nothing matches and when the database could not be opened.
     */
    public boolean hasGraphData(String symbol) {
        boolean ret = false;

        Cursor c;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                String query = "";

                query += "SELECT UPDATE_DATE FROM MY_STOCK_GRAPH_TABLE WHERE SYMBOL=?";

                
                c = database.rawQuery(query, new String[] {
                        String.valueOf(symbol)
                });

                if (c != null) {
                    if (c.moveToFirst()) {
                        ret = true;
                    }
                    c.close();
                }

                database.close();
            }
        }

        return ret;
    }

    /**
     * Returns the UPDATE_DATE of the first main-info row for the symbol. Returns null when no row
     * matches or the database could not be opened, so callers cannot tell those two cases apart.
     */
    public String getMainInfoTableUpdateTime(String symbol) {
        String result = null;
        Cursor cursor = null;

        synchronized (DBHelper.class) {

            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                cursor = database.query("MY_STOCK_MAIN_INFO_TABLE",
                        new String[] {
                            "UPDATE_DATE"
                        },
                        "SYMBOL=?", new String[] {
                            String.valueOf(symbol)
                        }, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return result;
    }

    /**
     * Removes every chart row for the symbol across all ranges. Returns 0 whether or not any rows
     * were deleted, -90 for disk errors, -99 for any other exception, or the open error code.
     */
    public int deleteGraphData(String symbol) {

        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);
            if (database != null) {
                try {
                    database.delete("MY_STOCK_GRAPH_TABLE",
                            "SYMBOL= ?",
                            new String[] {
                                String.valueOf(symbol)
                            });
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (Exception e) {
                    ret = -99;
                }

                database.close();
            } else {
                // When the open fails, the result is whatever openDatabase recorded, -90 or -91.
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Appends one chart row per point of graphData for the symbol and range, all inside one
     * transaction. Its body matches updateGraphData row for row. Rows already stored for the pair
     * stay in place, since nothing is deleted here; deleteGraphData clears by symbol.
     */
    public int updateCurrencyGraphData(String symbol, String rangeStr,
            GraphData graphData, String updateDate) {
        int ret = 0;

        // A missing GraphData, or one whose own update date is null, returns 0 without opening the
        // database. That is the same value a successful write returns.
        if (graphData == null || graphData.getUpdateDate() == null) {
            return 0;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);
            if (database != null) {
                try {
                    // The transaction makes the batch all-or-nothing: if any insert throws,
                    // setTransactionSuccessful is skipped and endTransaction in the finally block
                    // rolls back every row from this call.
                    database.beginTransaction();

                    for (int i = 0; i < graphData.getSize(); i++) {
                        StockGraphData item = graphData.get(i);
                        ContentValues value = new ContentValues();
                        value.put("SYMBOL", symbol);
                        value.put("RANGE", rangeStr);
                        value.put("DATA_HIGH",
                                String.valueOf(item.GetHigh()));
                        value.put("DATA_VOLUME",
                                String.valueOf(item.GetVolume()));
                        value.put("TIMESTAMP",
                                String.valueOf(item.getTimestamp()));
                        // The loop counter becomes the stored order, which getGraphData sorts by.
                        // A three-point series gets DATA_INDEX 0, 1 and 2.
                        value.put("DATA_INDEX", i);
                        value.put("UPDATE_DATE", updateDate);
                        value.put("DATA_CLOSE",
                                String.valueOf(item.GetClose()));
                        value.put("DATE", item.getDate());
                        // insertOrThrow is used so that a failing row raises an exception and
                        // aborts the batch, instead of returning -1 and letting later rows commit.
                        database.insertOrThrow("MY_STOCK_GRAPH_TABLE",
                                null, value);
                    }
                    // Only reached after every point has been inserted; without this call the
                    // endTransaction below would discard the whole batch.
                    database.setTransactionSuccessful();
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (Exception e) {
                    ret = -99;
                } finally {
                    // endTransaction has its own try because it can fail after the batch, for
                    // example when the commit hits the disk. Any exception there overwrites the
                    // result with -90, even if the inserts succeeded.
                    try {
                        database.endTransaction();
                    } catch (Exception E) {
                        ret = -90;
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Writes graphData into the chart table for the symbol and range as rows numbered from 0,
     * stamping each row with the updateDate argument rather than the date held by graphData.
     * Returns 0, -90, -99 or the open error code.
     */
    public int updateGraphData(String symbol, String rangeStr,
            GraphData graphData, String updateDate) {
        int ret = 0;

        // The date held by graphData is only checked for null here and is never stored; a null
        // GraphData or null date returns 0 and writes nothing.
        if (graphData == null || graphData.getUpdateDate() == null) {
            return 0;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);
            if (database != null) {
                try {
                    database.beginTransaction();

                    // getSize is read again on each pass, so the loop walks the points in
                    // GraphData order, and that position becomes DATA_INDEX.
                    for (int i = 0; i < graphData.getSize(); i++) {
                        StockGraphData item = graphData.get(i);
                        ContentValues value = new ContentValues();
                        value.put("SYMBOL", symbol);
                        value.put("RANGE", rangeStr);
                        value.put("DATA_HIGH",
                                String.valueOf(item.GetHigh()));
                        value.put("DATA_VOLUME",
                                String.valueOf(item.GetVolume()));
                        value.put("TIMESTAMP",
                                String.valueOf(item.getTimestamp()));
                        value.put("DATA_INDEX", i);
                        value.put("UPDATE_DATE", updateDate);
                        value.put("DATA_CLOSE",
                                String.valueOf(item.GetClose()));
                        value.put("DATE", item.getDate());
                        database.insertOrThrow("MY_STOCK_GRAPH_TABLE",
                                null, value);
                    }
                    database.setTransactionSuccessful();
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (Exception e) {
                    ret = -99;
                } finally {
                    try {
                        database.endTransaction();
                    } catch (Exception E) {
                        ret = -90;
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Rewrites the stock list and main-info tables so their rows follow listArray's order, keeping
     * each symbol's saved quote fields. It snapshots every main-info row by symbol, deletes both
     * tables, then reinserts one list row and one main-info row per list entry. All of this runs
     * in one transaction.
     */
    public int updateChangeOrder(ArrayList<StockListItem> listArray) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                try {
                    // Reading the old rows, deleting and reinserting share one transaction, so a
                    // failure part-way leaves both tables as they were before the call.
                    database.beginTransaction();

                    // Keyed by SYMBOL, so a symbol stored twice keeps only its last row read, and
                    // the rewrite produces at most one main-info row for it.
                    HashMap<String, StockItem> tempHashMap = new HashMap<String, StockItem>();
                    Cursor cursor = database
                            .query("MY_STOCK_MAIN_INFO_TABLE",
                                    new String[] {
                                            "CURRENT_PRICE",
                                            "CHANGE_PRICE",
                                            "CHANGE_PERCENT",
                                            "UP_DOWN",
                                            "UPDATE_DATE",
                                            "HIGH",
                                            "LOW",
                                            "VOLUME",
                                            "PREV_CLOSE",
                                            "OPEN",
                                            "MARKET_CAP",
                                            "EPS_CURR_YEAR",
                                            "PE_RATIO",
                                            "YEAR_HIGH",
                                            "YEAR_LOW",
                                            "NAME",
                                            "SYMBOL",
                                            "LINK_URL"
                                    }, null, null, null, null, null, null);

                    if (cursor != null) {

                        // On an empty table moveToFirst finds no row and isAfterLast is already
                        // true, so the loop body does not run and the map stays empty.
                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {
                            StockItem item = new StockItem();
                            item.setPrice(cursor.getString(0));
                            item.setChange(cursor.getString(1));
                            item.setChangePercent(cursor.getString(2));
                            item.setUpdown(cursor.getString(3));
                            item.setUpdateDate(cursor.getString(4));
                            item.setHigh(cursor.getString(5));
                            item.setLow(cursor.getString(6));
                            item.setVolume(cursor.getString(7));
                            item.setPrevclose(cursor.getString(8));
                            item.setOpen(cursor.getString(9));
                            item.setMarketcap(cursor.getString(10));
                            item.setEpscurryear(cursor.getString(11));
                            item.setPeratio(cursor.getString(12));
                            item.setYearhigh(cursor.getString(13));
                            item.setYearlow(cursor.getString(14));
                            item.setName(cursor.getString(15));
                            item.setSymbol(cursor.getString(16));
                            item.setLinkUrl(cursor.getString(17));
                            // The map has to be filled before the deletes below, because it is the
                            // only copy of the quote fields once the tables are cleared.
                            tempHashMap.put(item.getSymbol(), item);
                            cursor.moveToNext();
                        }

                        cursor.close();
                    }

                    // Both tables are emptied, so symbols missing from listArray are dropped from
                    // the list and from main info alike.
                    database.delete("MY_STOCK_LIST_TABLE", null, null);
                    database.delete("MY_STOCK_MAIN_INFO_TABLE", null, null);

                    // Insertion follows listArray's order. For example, a list of B then A writes
                    // B's rows before A's.
                    for (int i = 0; i < listArray.size(); i++) {
                        StockListItem item = listArray.get(i);

                        ContentValues value = new ContentValues();
                        value.put("NAME", item.getName());
                        value.put("SYMBOL", item.getSymbol());
                        value.put("EXCHANGE",
                                item.getExchange());
                        value.put("MAIN_DISPLAY",
                                item.getMainDisplay());
                        // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                        // throwing, so that row is skipped and the transaction still commits.
                        database.insert("MY_STOCK_LIST_TABLE", null,
                                value);

                        value.clear();
                        // Every symbol in listArray needs a main-info row. If none was saved,
                        // stockItem is null, the next call throws, the generic catch sets -99, and
                        // the transaction rolls back.
                        StockItem stockItem = tempHashMap.get(item.getSymbol());
                        value.put("NAME",
                                stockItem.getName());
                        value.put("SYMBOL",
                                stockItem.getSymbol());
                        value.put("CURRENT_PRICE",
                                stockItem.getPrice());
                        value.put("CHANGE_PRICE",
                                stockItem.getChange());
                        value.put("CHANGE_PERCENT",
                                stockItem.getChangePercent());
                        value.put("UP_DOWN",
                                stockItem.getUpdown());
                        value.put("UPDATE_DATE",
                                stockItem.getUpdateDate());
                        value.put("LINK_URL",
                                stockItem.getLinkUrl());
                        value.put("HIGH", stockItem.getHigh());
                        value.put("LOW", stockItem.getLow());
                        value.put("VOLUME",
                                stockItem.getVolume());
                        value.put("PREV_CLOSE",
                                stockItem.getPrevclose());
                        value.put("OPEN", stockItem.getOpen());
                        value.put("MARKET_CAP",
                                stockItem.getMarketcap());
                        value.put("EPS_CURR_YEAR",
                                stockItem.getEpscurryear());
                        value.put("PE_RATIO",
                                stockItem.getPeratio());
                        value.put("YEAR_HIGH",
                                stockItem.getYearhigh());
                        value.put("YEAR_LOW",
                                stockItem.getYearlow());
                        database.insert("MY_STOCK_MAIN_INFO_TABLE", null,
                                value);
                    }

                    // Marks the delete and reinsert as one unit to commit; endTransaction in the
                    // finally block applies it.
                    database.setTransactionSuccessful();
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (Exception e) {
                    ret = -99;
                }
                finally {
                    try {
                        database.endTransaction();
                    } catch (Exception E) {
                        ret = -90;
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Overwrites the stored fields of each index row that matches an item's SYMBOL. It does not
     * add rows for unknown symbols and opens no transaction, so each update stands on its own.
     */
    public int updateIndicesRow(ArrayList<StockMajorIndicesItem> listArray) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                // A failure on one item does not stop the loop. Later items are still updated, and
                // a -90 once set remains the result.
                for (int i = 0; i < listArray.size(); i++) {
                    StockMajorIndicesItem item = listArray.get(i);

                    ContentValues value = new ContentValues();
                    value.put("NAME", item.getName());
                    value.put("SYMBOL", item.getSymbol());
                    value.put("CURRENT ", item.getPrice());
                    value.put("CHANGE_PRICE", item.getChange());
                    value.put("CHANGE_PERCENT",
                            item.getChangePercent());
                    value.put("EXCHANGE", item.getExchange());
                    value.put("UP_DOWN", item.getUpdown());
                    value.put("UPDATE_DATE",
                            item.getUpdateDate());
                    value.put("LINK_URL", item.getLinkUrl());
                    value.put("HIGH", item.getHigh());
                    value.put("LOW", item.getLow());
                    value.put("VOLUME", item.getVolume());
                    value.put("PREV_CLOSE",
                            item.getPrevclose());
                    value.put("OPEN", item.getOpen());
                    value.put("MARKET_CAP",
                            item.getMarketcap());
                    value.put("EPS_CURR_YEAR",
                            item.getEpscurryear());
                    value.put("PE_RATIO", item.getPeratio());
                    value.put("YEAR_HIGH", item.getYearhigh());
                    value.put("YEAR_LOW", item.getYearlow());

                    // database.update returns the number of rows changed; that count is ignored,
                    // so an item with no matching row still leaves the result at 0.
                    try {
                        database.update("MY_STOCK_INDICES_INFO_TABLE", value,
                                "SYMBOL=?",
                                new String[] {
                                    String.valueOf(item.getSymbol())
                                });
                    } catch (SQLiteDiskIOException e) {
                        ret = -90;
                    } catch (SQLiteFullException e) {
                        ret = -90;
                    } catch (SQLiteException e) {
                        // Other SQLite errors on one item are only printed and do not change the
                        // result.
                        e.printStackTrace();
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * True when the stock list table has a row for the symbol. Returns false when the open fails,
     * so a failed open looks the same as an absent symbol.
     */
    public boolean isAleadyExistStock(String symbol) {
        boolean ret = false;

        Cursor cursor;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);
            if (database != null) {
                
                cursor = database.query("MY_STOCK_LIST_TABLE",
                        new String[] {
                            "NAME"
                        },
                        "SYMBOL=?", new String[] {
                            String.valueOf(symbol)
                        },
                        null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return ret;
    }

    /**
     * True when a main-info row exists for the symbol; false for no row or a failed open.
     * addStockMainInfo calls this to refuse a second row for the same symbol.
     */
    public boolean hasMainInfo(String symbol) {
        boolean ret = false;

        Cursor cursor;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);
            if (database != null) {
                cursor = database.query("MY_STOCK_MAIN_INFO_TABLE",
                        new String[] {
                            "SYMBOL"
                        },
                        "SYMBOL=?", new String[] {
                            String.valueOf(symbol)
                        },
                        null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return ret;
    }

    /**
     * True when the indices table has a row for the symbol; false for no row or a failed open.
     */
    public boolean hasIndices(String symbol) {
        boolean ret = false;

        Cursor cursor;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);
            if (database != null) {
                cursor = database.query("MY_STOCK_INDICES_INFO_TABLE",
                        new String[] {
                            "SYMBOL"
                        },
                        "SYMBOL=?", new String[] {
                            String.valueOf(symbol)
                        },
                        null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return ret;
    }

    /**
     * True when the currency table has a row for the symbol; false for no row or a failed open.
     */
    public boolean hasCurrencyMainInfo(String symbol) {
        boolean ret = false;

        Cursor cursor;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);
            if (database != null) {
                cursor = database.query("MY_STOCK_CURRENCY_TABLE",
                        new String[] {
                            "SYMBOL"
                        },
                        "SYMBOL=?", new String[] {
                            String.valueOf(symbol)
                        },
                        null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        ret = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return ret;
    }

    /**
     * Removes each listed symbol from the stock list, detail, main-info and chart tables in one
     * transaction. The indices and currency tables are not touched. A null or empty list returns 0
     * without opening the database.
     */
    public int deleteRows(ArrayList<String> symbolList) {
        int ret = 0;

        // Returning before the lock and the open avoids an empty transaction when there is nothing
        // to delete.
        if (symbolList == null || symbolList.size() == 0) {
            return 0;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                try {
                    // With two symbols the loop runs eight deletes, and they commit together or
                    // not at all.
                    database.beginTransaction();

                    for (int i = 0; i < symbolList.size(); i++) {
                        String whereStr = "SYMBOL=?";
                        String[] whereArgs = new String[] {
                            String.valueOf(symbolList.get(i))
                        };

                        // Tables are cleared per symbol with the same bound argument, so a symbol
                        // missing from one table simply deletes nothing there.
                        database.delete("MY_STOCK_LIST_TABLE", whereStr,
                                whereArgs);
                        database.delete("MY_STOCK_DETAIL_INFO_TABLE",
                                whereStr, whereArgs);
                        database.delete("MY_STOCK_MAIN_INFO_TABLE",
                                whereStr, whereArgs);
                        database.delete("MY_STOCK_GRAPH_TABLE",
                                whereStr, whereArgs);
                    }

                    // Only disk-full and disk I/O errors are caught below. Any other exception
                    // still passes through the finally block, which rolls the transaction back,
                    // and then leaves the method.
                    database.setTransactionSuccessful();
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                }
                finally {
                    try {
                        database.endTransaction();
                    } catch (Exception E) {
                        ret = -90;
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Removes each listed symbol from the indices table in one transaction. It returns early for a
     * null or empty list and uses the same error handling as deleteRows.
     */
    public int deleteIndicesRows(ArrayList<String> symbolList) {
        int ret = 0;

        if (symbolList == null || symbolList.size() == 0) {
            return 0;
        }

        synchronized (DBHelper.class) {

            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                try {
                    database.beginTransaction();

                    for (int i = 0; i < symbolList.size(); i++) {
                        String whereStr = "SYMBOL=?";

                        database.delete("MY_STOCK_INDICES_INFO_TABLE",
                                whereStr, new String[] {
                                    String.valueOf(symbolList.get(i))
                                });
                    }

                    database.setTransactionSuccessful();
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                }
                finally {
                    try {
                        database.endTransaction();
                    } catch (Exception E) {
                        ret = -90;
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Returns the EXCHANGE value of the detail row for the symbol, or null when no row matches or
     * the open failed. A stored null EXCHANGE also comes back as null.
     */
    public String selectStockDetailObject(String symbol) {
        String result = null;
        Cursor cursor = null;
        boolean resFlag = false;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                cursor = database.query("MY_STOCK_DETAIL_INFO_TABLE",
                        new String[] {
                            "EXCHANGE"
                        },
                        "SYMBOL=?", new String[] {
                            String.valueOf(symbol)
                        },
                        null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                        resFlag = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        // resFlag records whether a row was found at all; result alone could be null for a found
        // row whose EXCHANGE is null.
        if (resFlag) {
            return result;
        }

        return null;
    }

    /**
     * Loads the currency row for item's symbol into item itself and returns the same object.
     * Returns null when item is null, when no row matches, or when the open fails.
     */
    public StockItem selectStockCurrencyMainInfoObject(StockItem item) {
        Cursor cursor = null;
        boolean resFlag = false;

        if (item == null) {
            return null;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                cursor = database.query("MY_STOCK_CURRENCY_TABLE",
                        new String[] {
                                "CURRENT_PRICE",
                                "CHANGE_PRICE",
                                "CHANGE_PERCENT",
                                "HIGH",
                                "LOW",
                                "PREV_CLOSE",
                                "OPEN",
                                "YEAR_HIGH",
                                "YEAR_LOW",
                                "NAME",
                                "UPDATE_DATE"
                        },
                        "SYMBOL=?",
                        new String[] {
                            String.valueOf(item.getSymbol())
                        }, null, null, null, null);

                if (cursor != null) {
                    // Fields are written only when a row exists, so on a miss the caller's item
                    // keeps its old values even though null is returned.
                    if (cursor.moveToFirst()) {
                        item.setPrice(cursor.getString(0));
                        item.setChange(cursor.getString(1));
                        item.setChangePercent(cursor.getString(2));
                        item.setHigh(cursor.getString(3));
                        item.setLow(cursor.getString(4));
                        item.setPrevclose(cursor.getString(5));
                        item.setOpen(cursor.getString(6));
                        item.setYearhigh(cursor.getString(7));
                        item.setYearlow(cursor.getString(8));
                        item.setName(cursor.getString(9));
                        item.setUpdateDate(cursor.getString(10));

                        resFlag = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        if (resFlag) {
            return item;
        }
        return null;
    }

    /**
     * Builds a fresh StockItem for every main-info row in the table's stored order. An empty table
     * gives an empty list and a failed open gives null. LINK_URL is not among the columns read, so
     * these items come back without a link.
     */
    public ArrayList<StockItem> selectAllStockMainInfo() {
        ArrayList<StockItem> result = null;
        Cursor cursor = null;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);
            if (database != null) {
                // The list is created only after a successful open, which is what makes null mean
                // that the open failed.
                result = new ArrayList<StockItem>();

                cursor = database.query("MY_STOCK_MAIN_INFO_TABLE",
                        new String[] {
                                "CURRENT_PRICE",
                                "CHANGE_PRICE",
                                "CHANGE_PERCENT",
                                "UP_DOWN",
                                "UPDATE_DATE",
                                "HIGH",
                                "LOW",
                                "VOLUME",
                                "PREV_CLOSE",
                                "OPEN",
                                "MARKET_CAP",
                                "EPS_CURR_YEAR",
                                "PE_RATIO",
                                "YEAR_HIGH",
                                "YEAR_LOW",
                                "NAME",
                                "SYMBOL"
                        }, null, null, null, null, null, null);

                if (cursor != null) {

                    // When the table is empty, isAfterLast is true straight away, so the loop adds
                    // nothing and the empty list is returned.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        StockItem item = new StockItem();
                        item.setPrice(cursor.getString(0));
                        item.setChange(cursor.getString(1));
                        item.setChangePercent(cursor.getString(2));
                        item.setUpdown(cursor.getString(3));
                        item.setUpdateDate(cursor.getString(4));
                        item.setHigh(cursor.getString(5));
                        item.setLow(cursor.getString(6));
                        item.setVolume(cursor.getString(7));
                        item.setPrevclose(cursor.getString(8));
                        item.setOpen(cursor.getString(9));
                        item.setMarketcap(cursor.getString(10));
                        item.setEpscurryear(cursor.getString(11));
                        item.setPeratio(cursor.getString(12));
                        item.setYearhigh(cursor.getString(13));
                        item.setYearlow(cursor.getString(14));
                        item.setName(cursor.getString(15));
                        item.setSymbol(cursor.getString(16));
                        result.add(item);
                        cursor.moveToNext();
                    }

                    cursor.close();
                }

                database.close();
            }
        }

        return result;
    }

    /**
     * Loads the main-info row for item's symbol into item and returns it, including LINK_URL but
     * not SYMBOL, which the caller supplied. Returns null for a null item, no matching row, or a
     * failed open.
     */
    public StockItem selectStockMainInfoObject(StockItem item) {
        Cursor cursor = null;
        boolean resFlag = false;

        if (item == null) {
            return null;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                cursor = database.query("MY_STOCK_MAIN_INFO_TABLE",
                        new String[] {
                                "CURRENT_PRICE",
                                "CHANGE_PRICE",
                                "CHANGE_PERCENT",
                                "UP_DOWN",
                                "UPDATE_DATE",
                                "HIGH",
                                "LOW",
                                "VOLUME",
                                "PREV_CLOSE",
                                "OPEN",
                                "MARKET_CAP",
                                "EPS_CURR_YEAR",
                                "PE_RATIO",
                                "YEAR_HIGH",
                                "YEAR_LOW",
                                "NAME",
                                "LINK_URL"
                        },
                        "SYMBOL=?",
                        new String[] {
                            String.valueOf(item.getSymbol())
                        }, null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        item.setPrice(cursor.getString(0));
                        item.setChange(cursor.getString(1));
                        item.setChangePercent(cursor.getString(2));
                        item.setUpdown(cursor.getString(3));
                        item.setUpdateDate(cursor.getString(4));
                        item.setHigh(cursor.getString(5));
                        item.setLow(cursor.getString(6));
                        item.setVolume(cursor.getString(7));
                        item.setPrevclose(cursor.getString(8));
                        item.setOpen(cursor.getString(9));
                        item.setMarketcap(cursor.getString(10));
                        item.setEpscurryear(cursor.getString(11));
                        item.setPeratio(cursor.getString(12));
                        item.setYearhigh(cursor.getString(13));
                        item.setYearlow(cursor.getString(14));
                        item.setName(cursor.getString(15));
                        item.setLinkUrl(cursor.getString(16));
                        resFlag = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        if (resFlag) {
            return item;
        }
        return null;
    }

    /**
     * Convenience form: wraps the symbol in a new StockItem, so the result is either that filled
     * object or null.
     */
    public StockItem selectStockMainInfoObject(String symbol) {
        StockItem item = new StockItem();
        item.setSymbol(symbol);
        return selectStockMainInfoObject(item);
    }

    /**
     * Loads the index row for item's symbol into item and returns it. NAME, EXCHANGE and LINK_URL
     * are not read, so those fields keep whatever item already held. Returns null for a null item,
     * no matching row, or a failed open.
     */
    public StockMajorIndicesItem selectStockIndicesObject(
            StockMajorIndicesItem item) {
        Cursor cursor = null;
        boolean resFlag = false;

        if (item == null) {
            return null;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                cursor = database.query("MY_STOCK_INDICES_INFO_TABLE",
                        new String[] {
                                "CURRENT",
                                "CHANGE_PRICE",
                                "CHANGE_PERCENT",
                                "UP_DOWN",
                                "UPDATE_DATE",
                                "HIGH",
                                "LOW",
                                "VOLUME",
                                "PREV_CLOSE",
                                "OPEN",
                                "MARKET_CAP",
                                "EPS_CURR_YEAR",
                                "PE_RATIO",
                                "YEAR_HIGH",
                                "YEAR_LOW"
                        },
                        "SYMBOL=?",
                        new String[] {
                            String.valueOf(item.getSymbol())
                        }, null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        item.setPrice(cursor.getString(0));
                        item.setChange(cursor.getString(1));
                        item.setChangePercent(cursor.getString(2));
                        item.setUpdown(cursor.getString(3));
                        item.setUpdateDate(cursor.getString(4));
                        item.setHigh(cursor.getString(5));
                        item.setLow(cursor.getString(6));
                        item.setVolume(cursor.getString(7));
                        item.setPrevclose(cursor.getString(8));
                        item.setOpen(cursor.getString(9));
                        item.setMarketcap(cursor.getString(10));
                        item.setEpscurryear(cursor.getString(11));
                        item.setPeratio(cursor.getString(12));
                        item.setYearhigh(cursor.getString(13));
                        item.setYearlow(cursor.getString(14));
                        resFlag = true;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        if (resFlag) {
            return item;
        }
        return null;
    }
    
    /**
     * Wraps the symbol in a new StockMajorIndicesItem and looks it up; the fields not read by the
     * lookup stay at the new object's defaults.
     */
    public StockMajorIndicesItem selectStockIndicesObject(String symbol) {
        StockMajorIndicesItem item = new StockMajorIndicesItem();
        item.setSymbol(symbol);
        return selectStockIndicesObject(item);
    }

    /**
     * Returns the stock list rows with their MAIN_DISPLAY marks. The result is an empty list both
     * when the table is empty and when the open fails; it is never null.
     */
    public ArrayList<StockListItem> getAllStockList() {
        ArrayList<StockListItem> ret = new ArrayList<StockListItem>();

        Cursor cursor;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);
            if (database != null) {
                // No ORDER BY is given, so rows come back in whatever order SQLite returns them;
                // updateChangeOrder sets the order by rewriting the rows.
                cursor = database.query("MY_STOCK_LIST_TABLE",
                        new String[] {
                                "NAME",
                                "SYMBOL",
                                "EXCHANGE",
                                "MAIN_DISPLAY"
                        }, null, null, null, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            StockListItem item = new StockListItem();
                            item.setName(cursor.getString(0));
                            item.setSymbol(cursor.getString(1));
                            item.setExchange(cursor.getString(2));
                            item.setMainDisplay(cursor.getString(3));
                            ret.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return ret;
    }

    /**
     * Returns every SYMBOL from the stock list table as an array. Returns null rather than an
     * empty array when the table is empty or the open fails.
     */
    public String[] selectAllStockSymbol() {
        Cursor cursor = null;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                cursor = database.query("MY_STOCK_LIST_TABLE",
                        new String[] {
                            "SYMBOL"
                        }, null, null, null, null,
                        null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The row count sizes the array in advance; with three rows the array has
                        // length 3 and is filled in cursor order.
                        int count = cursor.getCount();
                        String[] resultstr = new String[count];
                        int i = 0;
                        do {
                            resultstr[i] = cursor.getString(0);
                            i++;
                        } while (cursor.moveToNext());
                        // This path returns from inside the lock, so the cursor and database are
                        // closed here, before the return, rather than at the shared close below.
                        cursor.close();
                        database.close();
                        return resultstr;
                    }
                    cursor.close();
                }

                database.close();
            }
        }

        return null;
    }

    /**
     * Returns all index rows with their full field set. An empty table gives an empty list. Null
     * means the open failed or a disk error hit the query, and in the disk case mLastError is set
     * to -90 for getLastError.
     */
    public ArrayList<StockMajorIndicesItem> selectAllIndicesList() {
        ArrayList<StockMajorIndicesItem> result = new ArrayList<StockMajorIndicesItem>();
        Cursor cursor = null;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                try {
                    cursor = database.query("MY_STOCK_INDICES_INFO_TABLE",
                            new String[] {
                                "NAME",
                                "SYMBOL",
                                "CURRENT",
                                "CHANGE_PRICE",
                                "CHANGE_PERCENT",
                                "EXCHANGE",
                                "UP_DOWN",
                                "UPDATE_DATE",
                                "LINK_URL",
                                "HIGH",
                                "LOW",
                                "VOLUME",
                                "PREV_CLOSE",
                                "OPEN",
                                "MARKET_CAP",
                                "EPS_CURR_YEAR",
                                "PE_RATIO",
                                "YEAR_HIGH",
                                "YEAR_LOW"
                            }, null, null, null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                StockMajorIndicesItem item = new StockMajorIndicesItem();
                                item.setName(cursor.getString(0));
                                item.setSymbol(cursor.getString(1));
                                item.setPrice(cursor.getString(2));
                                item.setChange(cursor.getString(3));
                                item.setChangePercent(cursor.getString(4));
                                item.setExchange(cursor.getString(5));
                                item.setUpdown(cursor.getString(6));
                                item.setUpdateDate(cursor.getString(7));
                                item.setLinkUrl(cursor.getString(8));
                                item.setHigh(cursor.getString(9));
                                item.setLow(cursor.getString(10));
                                item.setVolume(cursor.getString(11));
                                item.setPrevclose(cursor.getString(12));
                                item.setOpen(cursor.getString(13));
                                item.setMarketcap(cursor.getString(14));
                                item.setEpscurryear(cursor.getString(15));
                                item.setPeratio(cursor.getString(16));
                                item.setYearhigh(cursor.getString(17));
                                item.setYearlow(cursor.getString(18));

                                result.add(item);
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (SQLiteFullException e) {
                    // Any rows added before the error are discarded, so callers get null rather
                    // than a partial list.
                    result = null;
                    mLastError = -90; // Disk Full error
                } catch (SQLiteDiskIOException e) {
                    result = null;
                    mLastError = -90; // Disk Full error
                } finally {
                    // The finally block closes the cursor and database on success, on the disk
                    // errors above, and when any other exception passes through.
                    if (cursor != null) {
                        cursor.close();
                    }
                    database.close();
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Returns name, symbol and price-change fields for every currency row. Returns an empty list
     * for an empty table, and null for a failed open or a disk error, which also sets mLastError
     * to -90.
     */
    public ArrayList<StockItem> selectAllStockCurrencyList() {
        ArrayList<StockItem> result = new ArrayList<StockItem>();
        Cursor cursor = null;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                try {
                    cursor = database.query("MY_STOCK_CURRENCY_TABLE",
                            new String[] {
                                    "NAME",
                                    "SYMBOL",
                                    "CURRENT_PRICE",
                                    "CHANGE_PRICE",
                                    "CHANGE_PERCENT"
                            }, null, null, null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                StockItem item = new StockItem();
                                item.setName(cursor.getString(0));
                                item.setSymbol(cursor.getString(1));
                                item.setPrice(cursor.getString(2));
                                item.setChange(cursor.getString(3));
                                item.setChangePercent(cursor.getString(4));
                                result.add(item);
                            } while (cursor.moveToNext());
                        }

                        // The cursor is closed only on this normal path; the catch blocks below
                        // close just the database.
                        cursor.close();
                    }
                } catch (SQLiteFullException e) {
                    result = null;
                    mLastError = -90; // Disk Full error
                } catch (SQLiteDiskIOException e) {
                    result = null;
                    mLastError = -90; // Disk Full error
                }

                database.close();
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Reads the stock list into StockItem objects carrying only name, symbol and exchange, with
     * the same empty-versus-null results as selectAllStockCurrencyList.
     */
    public ArrayList<StockItem> selectAllStockList() {
        ArrayList<StockItem> result = new ArrayList<StockItem>();
        Cursor cursor = null;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(false);

            if (database != null) {
                try {
                    cursor = database.query("MY_STOCK_LIST_TABLE",
                            new String[] {
                                    "NAME",
                                    "SYMBOL",
                                    "EXCHANGE"
                            }, null, null, null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                StockItem item = new StockItem();
                                item.setName(cursor.getString(0));
                                item.setSymbol(cursor.getString(1));
                                item.setExchange(cursor.getString(2));

                                result.add(item);
                            } while (cursor.moveToNext());
                        }

                        cursor.close();
                    }
                } catch (SQLiteFullException e) {
                    result = null;
                    mLastError = -90; // Disk Full error
                } catch (SQLiteDiskIOException e) {
                    result = null;
                    mLastError = -90; // Disk Full error
                }

                database.close();
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Overwrites the price fields of the currency row matching input's symbol; NAME, SYMBOL and
     * EXCHANGE are left unchanged. Returns 0 even when no row matches, -90 for disk errors, or the
     * open error code.
     */
    public int updateStockCurrencyMainInfo(StockItem input) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("CURRENT_PRICE", input.getPrice());
                value.put("CHANGE_PRICE", input.getChange());
                value.put("CHANGE_PERCENT",
                        input.getChangePercent());
                value.put("UPDATE_DATE",
                        input.getUpdateDate());
                value.put("HIGH", input.getHigh());
                value.put("LOW", input.getLow());
                value.put("PREV_CLOSE", input.getPrevclose());
                value.put("OPEN", input.getOpen());
                value.put("YEAR_HIGH", input.getYearhigh());
                value.put("YEAR_LOW", input.getYearlow());

                try {
                    // Only disk-full and disk I/O errors are caught here; any other SQLite
                    // exception leaves the method uncaught.
                    database.update(
                            "MY_STOCK_CURRENCY_TABLE",
                            value,
                            "SYMBOL=?", new String[] {
                                String.valueOf(input.getSymbol())
                            });
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (SQLiteFullException e) {
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Overwrites the quote fields of the main-info row matching input's symbol, leaving NAME and
     * SYMBOL unchanged. Returns 0 even if no row matched, -90 for disk errors, or the open error
     * code.
     */
    public int updateStockMainInfo(StockItem input) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("CURRENT_PRICE", input.getPrice());
                value.put("CHANGE_PRICE", input.getChange());
                value.put("CHANGE_PERCENT",
                        input.getChangePercent());
                value.put("UP_DOWN", input.getUpdown());
                value.put("UPDATE_DATE",
                        input.getUpdateDate());
                value.put("LINK_URL", input.getLinkUrl());
                value.put("HIGH", input.getHigh());
                value.put("LOW", input.getLow());
                value.put("VOLUME", input.getVolume());
                value.put("PREV_CLOSE", input.getPrevclose());
                value.put("OPEN", input.getOpen());
                value.put("MARKET_CAP", input.getMarketcap());
                value.put("EPS_CURR_YEAR",
                        input.getEpscurryear());
                value.put("PE_RATIO", input.getPeratio());
                value.put("YEAR_HIGH", input.getYearhigh());
                value.put("YEAR_LOW", input.getYearlow());

                try {
                    database.update(
                            "MY_STOCK_MAIN_INFO_TABLE",
                            value,
                            "SYMBOL=?", new String[] {
                                String.valueOf(input.getSymbol())
                            });
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (SQLiteFullException e) {
                    ret = -90;
                }
                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Sets EXCHANGE on the stock list row for the symbol. Returns 0 whether or not a row matched,
     * -90 for disk errors, or the open error code.
     */
    public int updateListExchange(String exchange, String symbol) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("EXCHANGE", exchange);

                try {
                    database.update("MY_STOCK_LIST_TABLE", value,
                            "SYMBOL=?",
                            new String[] {
                                String.valueOf(symbol)
                            });
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (SQLiteFullException e) {
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Inserts a new currency row with name, symbol, exchange and price fields. Returns 0, -90 for
     * disk errors, or the open error code.
     */
    public int addStockCurrencyMainInfo(StockItem input) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", input.getName());
                value.put("SYMBOL", input.getSymbol());
                value.put("EXCHANGE", input.getExchange());
                value.put("CURRENT_PRICE", input.getPrice());
                value.put("CHANGE_PRICE", input.getChange());
                value.put("CHANGE_PERCENT",
                        input.getChangePercent());
                value.put("UPDATE_DATE",
                        input.getUpdateDate());
                value.put("HIGH", input.getHigh());
                value.put("LOW", input.getLow());
                value.put("PREV_CLOSE", input.getPrevclose());
                value.put("OPEN", input.getOpen());
                value.put("YEAR_HIGH", input.getYearhigh());
                value.put("YEAR_LOW", input.getYearlow());

                try {
                    // insertOrThrow raises on a constraint violation such as a duplicate key. That
                    // exception is not one of the two caught here, so it leaves the method.
                    database.insertOrThrow("MY_STOCK_CURRENCY_TABLE",
                            null, value);
                } catch (SQLiteFullException e) {
                    e.printStackTrace();
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    e.printStackTrace();
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Inserts a main-info row for input's symbol. Returns -99 without writing when a row for that
     * symbol already exists, otherwise 0, -90 for disk errors, or the open error code.
     */
    public int addStockMainInfo(StockItem input) {
        int ret = 0;

        // hasMainInfo takes the same class lock and opens and closes the database on its own,
        // before this method takes the lock for the insert.
        if (hasMainInfo(input.getSymbol())) {
            return -99;
        }

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", input.getName());
                value.put("SYMBOL", input.getSymbol());
                value.put("CURRENT_PRICE", input.getPrice());
                value.put("CHANGE_PRICE", input.getChange());
                value.put("CHANGE_PERCENT",
                        input.getChangePercent());
                value.put("UP_DOWN", input.getUpdown());
                value.put("UPDATE_DATE",
                        input.getUpdateDate());
                value.put("LINK_URL", input.getLinkUrl());
                value.put("HIGH", input.getHigh());
                value.put("LOW", input.getLow());
                value.put("VOLUME", input.getVolume());
                value.put("PREV_CLOSE", input.getPrevclose());
                value.put("OPEN", input.getOpen());
                value.put("MARKET_CAP", input.getMarketcap());
                value.put("EPS_CURR_YEAR",
                        input.getEpscurryear());
                value.put("PE_RATIO", input.getPeratio());
                value.put("YEAR_HIGH", input.getYearhigh());
                value.put("YEAR_LOW", input.getYearlow());

                try {
                    database.insertOrThrow("MY_STOCK_MAIN_INFO_TABLE", null,
                            value);
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Adds a stock list row for the symbol. Returns 0, -90 for disk errors, or the open error
     * code; a duplicate-key violation is not caught.
     */
    public int addStockRow(String name, String symbol, String exchange) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", name);
                value.put("SYMBOL", symbol);
                value.put("EXCHANGE", exchange);
                // Every new row starts with the literal X in MAIN_DISPLAY. getAllStockList reads
                // this column back, and updateChangeOrder copies it from the list it is given.
                value.put("MAIN_DISPLAY", "X");

                try {
                    database.insertOrThrow("MY_STOCK_LIST_TABLE", null,
                            value);
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Inserts an index row holding only name, symbol, price, change and exchange. The other
     * columns get no value from this call, so the database's defaults apply.
     */
    public int addIndicesRow(String name, String symbol, String current,
            String change, String changePercent, String exchange) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", name);
                value.put("SYMBOL", symbol);
                value.put("CURRENT", current);
                value.put("CHANGE_PRICE", change);
                value.put("CHANGE_PERCENT", changePercent);
                value.put("EXCHANGE", exchange);

                try {
                    database.insertOrThrow("MY_STOCK_INDICES_INFO_TABLE",
                            null, value);
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Inserts a full index row built from input, writing the same column set that
     * updateChangeOrderIndices writes. Returns 0, -90 for disk errors, or the open error code.
     */
    public int addIndicesRow(StockMajorIndicesItem input) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", input.getName());
                value.put("SYMBOL", input.getSymbol());
                value.put("CURRENT", input.getPrice());
                value.put("CHANGE_PRICE", input.getChange());
                value.put("CHANGE_PERCENT",
                        input.getChangePercent());
                value.put("EXCHANGE", input.getExchange());
                value.put("UP_DOWN", input.getUpdown());
                value.put("UPDATE_DATE",
                        input.getUpdateDate());
                value.put("LINK_URL", input.getLinkUrl());
                value.put("HIGH", input.getHigh());
                value.put("LOW", input.getLow());
                value.put("VOLUME", input.getVolume());
                value.put("PREV_CLOSE", input.getPrevclose());
                value.put("OPEN", input.getOpen());
                value.put("MARKET_CAP", input.getMarketcap());
                value.put("EPS_CURR_YEAR",
                        input.getEpscurryear());
                value.put("PE_RATIO", input.getPeratio());
                value.put("YEAR_HIGH", input.getYearhigh());
                value.put("YEAR_LOW", input.getYearlow());

                try {
                    database.insertOrThrow("MY_STOCK_INDICES_INFO_TABLE",
                            null, value);
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Inserts a name, symbol and exchange row into the currency detail table. A constraint
     * violation, such as the row already existing, is treated as success.
     */
    public int addDetailStockCurrencyRow(String name, String symbol,
            String exchange) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", name);
                value.put("SYMBOL", symbol);
                value.put("EXCHANGE", exchange);

                try {
                    database.insertOrThrow(
                            "MY_STOCK_DETAIL_CURRENCY_INFO_TABLE", null,
                            value);
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (SQLiteConstraintException e) {
                    // Setting 0 here makes a rejected duplicate return the same value as a fresh
                    // insert.
                    ret = 0;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Inserts a name, symbol and exchange row into the detail table that selectStockDetailObject
     * reads, treating a constraint violation as success just like addDetailStockCurrencyRow.
     */
    public int addDetailStockRow(String name, String symbol, String exchange) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                ContentValues value = new ContentValues();
                value.put("NAME", name);
                value.put("SYMBOL", symbol);
                value.put("EXCHANGE", exchange);

                try {
                    database.insertOrThrow(
                            "MY_STOCK_DETAIL_INFO_TABLE", null, value);
                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (SQLiteConstraintException e) {
                    ret = 0;
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Returns a writable or readable database from the helper, or null when opening fails, and
     * records why in mLastError. Every public method calls this inside the class lock and checks
     * for null before touching the database.
     */
    private SQLiteDatabase openDatabase(boolean writeable) {
        
        SQLiteDatabase database = null;
        
        // Resetting first means mLastError describes only this open, so an earlier failure cannot
        // leak into a later successful call.
        mLastError = 0;

        if (writeable) {
            try {
                database = mDbOpenHelper.getWritableDatabase();
            } catch (SQLiteFullException e) {
                mLastError = -90; // Disk space errors
            } catch (SQLiteDiskIOException e) {
                mLastError = -90; // Disk I/O errors
            } catch (SQLiteException e) {
                // SQLiteFullException and SQLiteDiskIOException are subclasses of SQLiteException,
                // so they must be caught first; all three give the same -90 code, so the order
                // does not change the result.
                mLastError = -90;
            } catch (Exception e) {
                // Only failures outside the SQLite exception tree show a message to the user,
                // using mContext, and they get their own -91 code.
                Toast.makeText(mContext, R.string.sqlexception_message,
                        Toast.LENGTH_SHORT).show();
                mLastError = -91;
            }
        } else {
            try {
                database = mDbOpenHelper.getReadableDatabase();
            } catch (SQLiteFullException e) {
                mLastError = -90; // Disk space errors
            } catch (SQLiteDiskIOException e) {
                mLastError = -90; // Disk I/O errors
            } catch (SQLiteException e) {
                mLastError = -90;
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.sqlexception_message,
                        Toast.LENGTH_SHORT).show();
                mLastError = -91;
            }
        }

        return database;
    }

    /**
     * Replaces the whole indices table with listArray's rows in list order, inside one
     * transaction. It does not merge with existing rows: any index not in the list is dropped.
     * Returns 0, -90, -99, or the open error code.
     */
    public int updateChangeOrderIndices(
            ArrayList<StockMajorIndicesItem> listArray) {
        int ret = 0;

        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {
                try {
                    database.beginTransaction();
                    // Deleting inside the transaction means that if the rebuild throws, the old
                    // rows come back on rollback.
                    database.delete("MY_STOCK_INDICES_INFO_TABLE", null, null);

                    for (int i = 0; i < listArray.size(); i++) {
                        StockMajorIndicesItem item = listArray.get(i);
                        ContentValues value = new ContentValues();
                        value.put("NAME", item.getName());
                        value.put("SYMBOL", item.getSymbol());
                        value.put("CURRENT", item.getPrice());
                        value.put("CHANGE_PRICE",
                                item.getChange());
                        value.put("CHANGE_PERCENT",
                                item.getChangePercent());
                        value.put("EXCHANGE",
                                item.getExchange());
                        value.put("UP_DOWN", item.getUpdown());
                        value.put("UPDATE_DATE",
                                item.getUpdateDate());
                        value.put("LINK_URL",
                                item.getLinkUrl());
                        value.put("HIGH", item.getHigh());
                        value.put("LOW", item.getLow());
                        value.put("VOLUME", item.getVolume());
                        value.put("PREV_CLOSE",
                                item.getPrevclose());
                        value.put("OPEN", item.getOpen());
                        value.put("MARKET_CAP",
                                item.getMarketcap());
                        value.put("EPS_CURR_YEAR",
                                item.getEpscurryear());
                        value.put("PE_RATIO",
                                item.getPeratio());
                        value.put("YEAR_HIGH",
                                item.getYearhigh());
                        value.put("YEAR_LOW",
                                item.getYearlow());

                        // A row that fails here makes insert return -1 rather than throw, so the
                        // rest of the list is still committed.
                        database.insert("MY_STOCK_INDICES_INFO_TABLE", null,
                                value);
                    }
                    database.setTransactionSuccessful();

                } catch (SQLiteFullException e) {
                    ret = -90;
                } catch (SQLiteDiskIOException e) {
                    ret = -90;
                } catch (Exception e) {
                    ret = -99;
                }
                finally {
                    try {
                        database.endTransaction();
                    } catch (Exception E) {
                        ret = -90;
                    }
                }

                database.close();
            } else {
                ret = mLastError;
            }
        }

        return ret;
    }

    /**
     * Empties the main-info and stock list tables, without a transaction and without reporting
     * errors. The chart, detail, indices and currency tables keep their rows, and a failed open
     * does nothing.
     */
    public void deleteAllStocks() {
        synchronized (DBHelper.class) {
            SQLiteDatabase database = openDatabase(true);

            if (database != null) {

                database.delete("MY_STOCK_MAIN_INFO_TABLE", null, null);
                database.delete("MY_STOCK_LIST_TABLE", null, null);
                database.close();
            }
        }
    }

}
