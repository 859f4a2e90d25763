/*
 * Forwards stock data requests to a content provider that the constructor creates and wires to the
 * context, the database helper and a client. Quote, search, index, graph and currency requests go
 * through unchanged, except that successful quote and currency results can be saved to the
 * database before the caller's receiver runs. When that save returns -90, the caller receives
 * result 3 instead of 0. The static save methods write rows in list order and stop at the first
 * non-zero error code.
 */
package com.sec.android.widgetapp.stockclock.http;

import android.content.Context;

import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import java.util.ArrayList;

public class HttpDataManager {

    private DBHelper mDbHelper;
    private AdvancedHttpClient mHttpClient;
    private Context mContext;

    /**
     * Set true when a quote request starts and false after its result is delivered; it is static,
     * so every instance shares it.
     */
    public static boolean onoff = false;

    private ContentsProvider mContentsProvider;

    /**
     * The provider is initialised here, so every request method can use it right away.
     */
    public HttpDataManager(Context context, DBHelper dbHelper) {
        mDbHelper = dbHelper;
        mHttpClient = new AdvancedHttpClient(context);
        mContext = context;
        mContentsProvider = new YahooContentsProvider();
        mContentsProvider.initService(mContext, mDbHelper, mHttpClient);
    }

    /**
     * Passes the cancel flag straight to the provider, which decides what it affects.
     */
    public void setCancelState(boolean cancel) {
        mContentsProvider.setCancelState(cancel);
    }

    public AdvancedHttpClient getHttpDataManager() {
        return mHttpClient;
    }

    /**
     * For each item, adds a detail row, then updates the main info if the symbol already has some
     * and adds it otherwise. Returns 0 when every item succeeds or the list is empty, else the
     * first error code; items after a failure are not written.
     */
    public static int saveStockMainInfo(DBHelper dbHelper, ArrayList<StockItem> stockItems) {
        StockItem item;
        int error = 0;

        for (int i = 0; i < stockItems.size(); i++) {
            item = stockItems.get(i);
            error = dbHelper.addDetailStockRow(item.getName(), item.getSymbol(),
                    item.getExchange());
            if (error != 0)
                break;

            if (dbHelper.hasMainInfo(item.getSymbol())) {
                error = dbHelper.updateStockMainInfo(item);
                if (error != 0)
                    break;
            } else {
                error = dbHelper.addStockMainInfo(item);
                if (error != 0)
                    break;
            }
        }
        return error;
    }

    /**
     * Works like saveStockMainInfo for currency rows, but skips items with a null symbol or name,
     * skips every item when dbHelper is null, and sets a null exchange on the item to an empty
     * string before saving.
     */
    public static int saveStocCurrencykMainInfo(DBHelper dbHelper, ArrayList<StockItem> stockItems) {
        StockItem item;
        int error = 0;

        for (int i = 0; i < stockItems.size(); i++) {
            item = stockItems.get(i);

            if (item.getSymbol() == null || item.getName() == null || dbHelper == null)
                continue;

            if (item.getExchange() == null) {
                item.setExchange("");
            }
            error = dbHelper.addDetailStockCurrencyRow(item.getName(), item.getSymbol(),
                    item.getExchange());
            if (error != 0)
                break;

            if (dbHelper.hasCurrencyMainInfo(item.getSymbol())) {
                error = dbHelper.updateStockCurrencyMainInfo(item);
                if (error != 0)
                    break;
            } else {
                error = dbHelper.addStockCurrencyMainInfo(item);
                if (error != 0)
                    break;
            }

        }
        return error;
    }

    /**
     * Wraps owner so that, on result 0 with autoSave set, the list in obj is saved before owner is
     * called; owner always receives method, cookie and obj unchanged.
     */
    public void requestQuote(String[] code, final HttpResultReceiver owner,
            final boolean autoSave) {
        if (mContentsProvider != null) {
            onoff = true;
            mContentsProvider.requestQuote(code, new HttpResultReceiver() {

                @Override
                public void onHttpResult(int method, int result, Object cookie, Object obj) {
                    if (result == 0) {
                        if (autoSave) {
                            // A successful quote result must carry an ArrayList of StockItem, or
                            // this cast throws.
                            ArrayList<StockItem> array = (ArrayList<StockItem>) obj;
                            int error = saveStockMainInfo(mDbHelper, array);
                            // -90 is the database failure code; report it as result 3
                            if (error == -90) {
                                result = 3;
                                owner.onHttpResult(method, result, cookie, obj);
                            } else {
                                owner.onHttpResult(method, result, cookie, obj);
                            }
                        } else {
                            owner.onHttpResult(method, result, cookie, obj);
                        }
                    } else {
                        owner.onHttpResult(method, result, cookie, obj);
                    }
                    // Cleared after owner returns, whatever the result was.
                    onoff = false;
                }
            });
        }
    }

    public void requestSearch(String keyWord, final HttpResultReceiver owner) {
        if (mContentsProvider != null) {
            mContentsProvider.requestSearch(keyWord, owner);
        }
    }

    public void requestIndices(String[] indices, final HttpResultReceiver owner) {
        if (mContentsProvider != null) {
            // Indices are requested with an empty string as the second argument.
            mContentsProvider.requestIndices(indices, "", owner);
        }
    }

    public void requestGraph(String code, String flag, final HttpResultReceiver owner) {
        if (mContentsProvider != null) {
            mContentsProvider.requestGraph(code, flag, owner);
        }
    }

    /**
     * Works like requestQuote, but saves through saveStocCurrencykMainInfo and leaves onoff
     * untouched.
     */
    public void requestCurrency(String[] currency_codes, String default_currency,
            final HttpResultReceiver owner, final boolean autoSave) {
        if (mContentsProvider != null) {
            mContentsProvider.requestCurrency(currency_codes, default_currency,
                    new HttpResultReceiver() {

                        @Override
                        public void onHttpResult(int method, int result, Object cookie, Object obj) {
                            if (result == 0) {
                                // The cast comes before the autoSave check, so it runs on every
                                // successful result.
                                ArrayList<StockItem> array = (ArrayList<StockItem>) obj;
                                int error;
                                if (autoSave) {
                                    error = saveStocCurrencykMainInfo(mDbHelper, array);
                                    if (error == -90) {
                                        result = 3;
                                        owner.onHttpResult(method, result, cookie, obj);
                                    } else {
                                        owner.onHttpResult(method, result, cookie, obj);
                                    }
                                } else {
                                    owner.onHttpResult(method, result, cookie, obj);
                                }

                            } else
                                owner.onHttpResult(method, result, cookie, obj);
                        }
                    });
        }
    }

    /**
     * Updates the index row if the symbol already exists, wrapping the item in a one-element list
     * for updateIndicesRow, and adds it otherwise; returns the helper's error code.
     */
    public static int saveStocIndicesInfo(DBHelper dbHelper, StockMajorIndicesItem item) {
        int error;

        if (dbHelper.hasIndices(item.getSymbol())) {
            ArrayList<StockMajorIndicesItem> arrayList = new ArrayList<StockMajorIndicesItem>();
            arrayList.add(item);
            error = dbHelper.updateIndicesRow(arrayList);
        } else {
            error = dbHelper.addIndicesRow(item);
        }

        return error;
    }

}
