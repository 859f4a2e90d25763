package com.sec.android.widgetapp.stockclock;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Android creates a new provider object for each broadcast, so the state that must outlive one
 * callback is static. The context field is set again by each callback before use.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {

    private static HttpDataManager mHttpDataManager = null;

    private static DBHelper mDbHelper;
    private static ArrayList<StockItem> mStockList;
    private static boolean isFirst = false;
    private static boolean isHomeActive = true;
    private static Handler mPostHandler = new Handler();
    /**
     * Maps each 4x1 widget id to the symbol it shows now, so the next scroll can advance from that
     * stock.
     */
    private static HashMap<Integer, String> items_4x1 = new HashMap<Integer, String>();

    private static AutorefreshHandler refreshhandler;
    private static AutoScroller scroller;

    private static boolean FLAG_FOR_AUTOSCROLLING = false;
    private static boolean AUTOSCROLL_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED_SCROLL = false;
    private static boolean FLAG_FOR_AUTOREFRESHING = false;
    private static boolean AUTOREFRESH_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED = false;

    private Context context;
    private boolean mRefreshCanceled = false;

    SimpleDateFormat sdf;

    /**
     * Stops the pending handlers, removes the deleted widget ids from the manager
     * and cancels running requests.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SLog.e("", "onDeleted " + appWidgetIds.length);
        checkAutorefreshHandler();
        checkScrollHandler();

        this.context = context;
        for (int appWidgetId : appWidgetIds) {
            WidgetIdManager.removeWidgetIds(context, appWidgetId);
        }
        RemoveAllThread();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        SLog.e("", "onDisabled ");

        checkAutorefreshHandler();
        checkScrollHandler();

        Intent intent = new Intent("com.yahoofinance.revival.widget.action.stopservice");
        context.stopService(intent);

        this.context = context;
        WidgetIdManager.removeAllWidgetIds(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        SLog.e("", "onEnabled ");

        checkAutorefreshHandler();
        checkScrollHandler();

        Intent intent = new Intent("com.yahoofinance.revival.widget.action.startservice");
        context.startService(intent);

        this.context = context;
        super.onEnabled(context);
    }

    @Override
    public void onHttpResult(int api, final int errorCode, Object params, final Object obj) {

        // The spinner is hidden for every result, even ones ignored below.
        hideRefresh();

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }

        SLog.e("", "on http result " + errorCode + api);

        // mRefreshCanceled makes sure that only the first result of a request is handled.
        // performRequest sets it back to false for the next request.
        if (api == 100 && mRefreshCanceled == false) {
            mRefreshCanceled = true;

            // 0: success
            if (errorCode == 0) {

                final ArrayList<StockItem> list = (ArrayList<StockItem>) obj;
                HttpDataManager.saveStockMainInfo(mDbHelper, list);

                // Once a quote list has been saved, a later failure shows a network error instead
                // of clearing the stocks.
                isFirst = false;

                // mPostHandler was bound to the looper of the thread that loaded this class, so
                // the widgets are rebuilt there and not on the thread that delivered the result.
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUI(getAllIds());
                    }
                });

                // A successful load clears every pending "after connected" request for refresh and
                // scroll.
                FLAG_FOR_AUTOREFRESHING = false;
                AUTOREFRESH_AFTER_CONNECTED = false;
                CHECK_AFTER_CONNECTED = false;
                FLAG_FOR_AUTOSCROLLING = false;
                AUTOSCROLL_AFTER_CONNECTED = false;
                CHECK_AFTER_CONNECTED_SCROLL = false;
            } else if (errorCode == 3) {
                // 3: the stock database is full
                mRefreshCanceled = true;
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setDBFullUI();
                    }
                });
            } else {

                // A failure before the first successful load deletes all stocks, so the widgets
                // show their empty state and not stale data.
                if (isFirst) {
                    mRefreshCanceled = true;
                    isFirst = false;
                    deleteAllStocks();

                    mPostHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setUI(getAllIds());
                        }
                    });

                } else {
                    mRefreshCanceled = true;
                    mPostHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });

                }

            }
        }
    }

    private void hideRefresh() {

        if (WidgetIdManager.isActive(context, 401)) {
            hideRefresh_4x1();
        }

        if (WidgetIdManager.isActive(context, 202)) {
            hideRefresh_2x2();
        }

        if (WidgetIdManager.isActive(context, 204)) {
            hideRefresh_2x4();
        }

        if (WidgetIdManager.isActive(context, 201)) {
            hideRefresh_2x1();
        }

        if (WidgetIdManager.isActive(context, 404)) {
            hideRefresh_4x4();
        }

        if (WidgetIdManager.isActive(context, 402)) {
            hideRefresh_4x2();
        }

        if (WidgetIdManager.isActive(context, 301)) {
            hideRefresh_WXVGA_3x1();
        }

        if (WidgetIdManager.isActive(context, 302)) {
            hideRefresh_WXVGA_3x2();
        }

        if (WidgetIdManager.isActive(context, 303)) {
            hideRefresh_WXVGA_3x3();
        }

        if (WidgetIdManager.isActive(context, 304)) {
            hideRefresh_WXVGA_3x4();
        }

        if (WidgetIdManager.isActive(context, 305)) {
            hideRefresh_WXVGA_3x5();
        }
    }

    public void autorefreshAllStock() {
        if (Util.checkNetwork(context)) {
            checkAutorefreshHandler();
            checkScrollHandler();
            performRequest();
        } else {
            showNetworkUnable();

            // When offline, a refresh or scroll that was already running is marked to resume once
            // the network is back.
            if (FLAG_FOR_AUTOREFRESHING) {
                SLog.e("", "autorefresh reservation");
                AUTOREFRESH_AFTER_CONNECTED = true;
            }
            if (FLAG_FOR_AUTOSCROLLING) {
                SLog.e("", "autorefresh reservation");
                AUTOSCROLL_AFTER_CONNECTED = true;
            }

        }
    }

    private void showNetworkError() {

        if (WidgetIdManager.isActive(context, 401)) {
            showNetworkError_4x1();
        }

        if (WidgetIdManager.isActive(context, 202)) {
            showNetworkError_2x2();
        }

        if (WidgetIdManager.isActive(context, 204)) {
            showNetworkError_2x4();
        }

        if (WidgetIdManager.isActive(context, 201)) {
            showNetworkError_2x1();
        }

        if (WidgetIdManager.isActive(context, 404)) {
            showNetworkError_4x4();
        }

        if (WidgetIdManager.isActive(context, 402)) {
            showNetworkError_4x2();
        }

        if (WidgetIdManager.isActive(context, 301)) {
            showNetworkError_WXVGA_3x1();
        }

        if (WidgetIdManager.isActive(context, 302)) {
            showNetworkError_WXVGA_3x2();
        }

        if (WidgetIdManager.isActive(context, 303)) {
            showNetworkError_WXVGA_3x3();
        }

        if (WidgetIdManager.isActive(context, 304)) {
            showNetworkError_WXVGA_3x4();
        }

        if (WidgetIdManager.isActive(context, 305)) {
            showNetworkError_WXVGA_3x5();
        }

        // The error views stay for 3000 ms and then the normal layout returns. new Handler() binds
        // to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setNormalUI(getAllIds());
            }
        }, 3000);

    }

    /**
     * Maps the span extras to a layout code of columns * 100 + rows. For example x=4, y=2 gives
     * 402, and x=3, y=5 gives 305. Any span not listed gives -1.
     */
    private int getResizeType(Intent intent) {

        int x = intent.getIntExtra("widgetspanx", 0);
        int y = intent.getIntExtra("widgetspany", 0);

        int newtype = -1;

        // Only when the resolution equals 1024000 are the 3-column spans recognized. Otherwise
        // only the 2- and 4-column spans are.
        if (Util.getSystemResolution(context) != 1024000) {
            if (x == 4 && y == 1) {
                SLog.e("", "WIDGET_RESIZE new size=4x1");
                newtype = 401;
            } else if (x == 2 && y == 2) {
                SLog.e("", "WIDGET_RESIZE new size=2x2");
                newtype = 202;
            } else if (x == 2 && y == 4) {
                SLog.e("", "WIDGET_RESIZE new size=2x4");
                newtype = 204;
            } else if (x == 2 && y == 1) {
                SLog.e("", "WIDGET_RESIZE new size=2x1");
                newtype = 201;
            } else if (x == 4 && y == 4) {
                SLog.e("", "WIDGET_RESIZE new size=4x4");
                newtype = 404;
            } else if (x == 4 && y == 2) {
                SLog.e("", "WIDGET_RESIZE new size=4x2");
                newtype = 402;
            }
        } else {
            if (x == 3 && y == 1) {
                SLog.e("", "WIDGET_RESIZE new size=3x1");
                newtype = 301;
            } else if (x == 3 && y == 2) {
                SLog.e("", "WIDGET_RESIZE new size=3x2");
                newtype = 302;
            } else if (x == 3 && y == 3) {
                SLog.e("", "WIDGET_RESIZE new size=3x3");
                newtype = 303;
            } else if (x == 3 && y == 4) {
                SLog.e("", "WIDGET_RESIZE new size=3x4");
                newtype = 304;
            } else if (x == 3 && y == 5) {
                SLog.e("", "WIDGET_RESIZE new size=3x5");
                newtype = 305;
            }
        }

        return newtype;
    }

    private void performRequest() {

        // The spinner is shown before the request, and hideRefresh clears it when onHttpResult
        // runs.
        showRefresh();

        // This must be reset before the request starts, or its result would be ignored.
        mRefreshCanceled = false;

        // The old manager is cancelled and its threads interrupted before a new manager replaces
        // the static reference.
        RemoveAllThread();

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }

        mHttpDataManager = new HttpDataManager(context, mDbHelper);
        mHttpDataManager.requestQuote(mDbHelper.selectAllStockSymbol(), this, true);

    }

    private void showRefresh() {

        if (WidgetIdManager.isActive(context, 401)) {
            showRefresh_4x1();
        }

        if (WidgetIdManager.isActive(context, 202)) {
            showRefresh_2x2();
        }

        if (WidgetIdManager.isActive(context, 204)) {
            showRefresh_2x4();
        }

        if (WidgetIdManager.isActive(context, 201)) {
            showRefresh_2x1();
        }

        if (WidgetIdManager.isActive(context, 404)) {
            showRefresh_4x4();
        }

        if (WidgetIdManager.isActive(context, 402)) {
            showRefresh_4x2();
        }

        if (WidgetIdManager.isActive(context, 301)) {
            showRefresh_WXVGA_3x1();
        }

        if (WidgetIdManager.isActive(context, 302)) {
            showRefresh_WXVGA_3x2();
        }

        if (WidgetIdManager.isActive(context, 303)) {
            showRefresh_WXVGA_3x3();
        }

        if (WidgetIdManager.isActive(context, 304)) {
            showRefresh_WXVGA_3x4();
        }

        if (WidgetIdManager.isActive(context, 305)) {
            showRefresh_WXVGA_3x5();
        }

    }

    /**
     * A null item, or a null or empty date, leaves the update text as it was.
     */
    private void setUpdateText(RemoteViews views, StockItem mItem) {

        if (mItem != null) {
            if (mItem.getUpdateDate() != null && "".equals(mItem.getUpdateDate()) == false) {
                views.setTextViewText(R.id.notemptyupdatetext,
                        Util.getDateStringShort2x(context, mItem.getUpdateDate()));
            }

        }
    }

    /**
     * The list must not be empty, because the date comes from the first item.
     */
    private void setUpdateText_2x4(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort2x(context, list.get(0).getUpdateDate()));
    }

    private void setUpdateText_4x1(RemoteViews views, StockItem mItem) {

        if (mItem != null) {
            if (mItem.getUpdateDate() != null && "".equals(mItem.getUpdateDate()) == false) {
                views.setTextViewText(R.id.notemptyupdatetext,
                        Util.getDateStringShort4x(context, mItem.getUpdateDate()));
            }

        }
    }

    private void setUpdateText_2x2(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort2x(context, list.get(0).getUpdateDate()));
    }

    private void setUpdateText_4x4(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort4x(context, list.get(0).getUpdateDate()));
    }

    private void setUpdateText_4x2(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort4x(context, list.get(0).getUpdateDate()));
    }

    public void RemoveAllThread() {

        if (mHttpDataManager != null) {
            mHttpDataManager.setCancelState(true);
            if (mHttpDataManager.getHttpDataManager().mThread != null) {
                // always take the head of the list until it is empty
                while (mHttpDataManager.getHttpDataManager().mThread.size() > 0) {
                    if (mHttpDataManager.getHttpDataManager().mThread.get(0).isAlive()) {
                        mHttpDataManager.getHttpDataManager().mThread.get(0).interrupt();
                    }
                    mHttpDataManager.getHttpDataManager().mThread.remove(0);
                }
            }
        }
    }

    /**
     * Removes the pending scroll message and drops the handler, so the next schedule starts from a
     * fresh one.
     */
    private void checkScrollHandler() {

        if (scroller != null) {
            scroller.removeMessages(0);
            scroller = null;
        }

    }

    private void checkAutoScroll() {
        // While Wi-Fi is connecting, the scroll is only flagged for after the connection, not
        // scheduled.
        if (Util.getAutoscrollSetting(context) != 0 && isHomeActive) {
            if (Util.isWifiConnecting(context)) {
                SLog.e("", "check after connected");

                CHECK_AFTER_CONNECTED_SCROLL = true;

            } else {

                checkScrollHandler();
                scroller = new AutoScroller();
                scroller.sendEmptyMessageDelayed(0, getNextScrollTime());
            }
        }

    }

    /**
     * Returns the delay until the next scroll. A next time already in the past gives a negative
     * delay, which Handler treats as zero.
     */
    private long getNextScrollTime() {

        long currenttime = System.currentTimeMillis();

        boolean needRefresh = false;
        // A scroll time that has passed tells Util.getNextTimeScroll to compute the next slot.
        if (Util.getLastTimeScroll(context) <= currenttime) {
            needRefresh = true;
        }

        long nexttime = Util.getNextTimeScroll(context, false, needRefresh);
        SLog.e("", "nexttime=" + sdf.format(nexttime));

        return nexttime - currenttime;
    }

    private void checkAutoRefresh() {
        // While Wi-Fi is connecting, the refresh is only flagged for after the connection.
        // Otherwise the handler runs at once.
        if (Util.getAutorefreshSetting(context) != 0 && isHomeActive) {
            if (Util.isWifiConnecting(context)) {
                SLog.e("", "check after connected");

                CHECK_AFTER_CONNECTED = true;

            } else {

                checkAutorefreshHandler();
                refreshhandler = new AutorefreshHandler();
                refreshhandler.sendEmptyMessage(0);

            }
        }

    }

    private void checkAutorefreshHandler() {

        if (refreshhandler != null) {
            refreshhandler.removeMessages(0);
            refreshhandler = null;
        }

    }

    /**
     * Returns the index after lastsymbol and wraps to 0. With 3 stocks, a match at index 0 gives 1
     * and a match at index 2 gives 0. A symbol not in the list also gives 0.
     */
    private int findFirstSymbolNumByLastSymbol(String lastsymbol) {

        SLog.e("", "find " + lastsymbol);
        int ret = 0;
        for (int i = 0; i < mStockList.size(); i++) {
            if (mStockList.get(i).getSymbol().equals(lastsymbol)) {

                if (i < mStockList.size() - 1) {
                    ret = i + 1;
                    SLog.e("", "find next index=" + ret);
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Takes maxcount stocks from start and wraps to the front. With 5 stocks, start 3 and maxcount
     * 4, it gives indexes 3, 4, 0, 1. If start is at or past the end, the list is empty.
     */
    private ArrayList<StockItem> makeItemList(int start, int maxcount) {

        ArrayList<StockItem> itemlist = new ArrayList<StockItem>();

        int where = 0;

        if (mStockList.size() > maxcount) {
            for (int i = 0; i < maxcount; i++) {

                SLog.e("", "adding " + i);

                if (start < mStockList.size()) {

                    if (start + i < mStockList.size()) {
                        itemlist.add(mStockList.get(start + i));
                        SLog.e("", "adding " + mStockList.get(start + i).getName());
                    } else {
                        itemlist.add(mStockList.get(where));
                        SLog.e("", "adding " + mStockList.get(where).getName());
                        where++;
                    }
                }
            }
        } else {

            // With maxcount or fewer stocks, the result is mStockList itself and not a copy.
            itemlist = mStockList;

        }

        return itemlist;
    }

    /**
     * Moves each 4x1 widget to the stock after the one it last showed. A widget with no remembered
     * symbol starts at the first stock.
     */
    private void scroll_4x1() {

        int[] ids = WidgetIdManager.getPrefIDs(context, 401);

        for (int id : ids) {
            try {
                StockItem mItem = null;

                if (items_4x1 != null && items_4x1.get(id) != null) {
                    int startnum = findFirstSymbolNumByLastSymbol(items_4x1.get(id));
                    // mStockList.get throws on an empty list. The catch below then skips only that
                    // widget id.
                    mItem = mStockList.get(startnum);
                } else {
                    mItem = mStockList.get(0);
                }

                // The new symbol is stored before the views are built, so the next scroll goes on
                // from this stock.
                items_4x1.put(id, mItem.getSymbol());

                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.stockclock_4x1);
                views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                views.setViewVisibility(R.id.include_layout, View.VISIBLE);

                views.setViewVisibility(R.id.nostock, View.GONE);
                views.setViewVisibility(R.id.dbfull, View.GONE);
                views.setViewVisibility(R.id.connectfail, View.GONE);
                views.setViewVisibility(R.id.nowloading, View.GONE);

                RemoteViews inflateview = new RemoteViews(context.getPackageName(),
                        R.layout.stockclock_4x1_inflate);
                setUpdateText_4x1(views, mItem);
                views.removeAllViews(R.id.include_layout);
                views.addView(R.id.include_layout, inflateview);
                buildInfo_4x1(views, mItem, id);
                update_layout(views, id, true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * mDbHelper must be set before this runs, since the stock list is loaded from it on first use.
     */
    private void setNormalUI_4x1(int[] ids) {

        if (mStockList == null) {
            mStockList = mDbHelper.selectAllStockMainInfo();
        }

        if (mStockList != null && mStockList.size() > 0) {
            // One RemoteViews holds the shared visibility settings and is filled in again for each
            // id before its update.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);
            hideRefresh_4x1(views);

            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            views.setViewVisibility(R.id.include_layout, View.VISIBLE);

            views.setViewVisibility(R.id.nostock, View.GONE);
            views.setViewVisibility(R.id.dbfull, View.GONE);
            views.setViewVisibility(R.id.connectfail, View.GONE);
            views.setViewVisibility(R.id.nowloading, View.GONE);
            for (int id : ids) {
                String symbol = "";
                // A widget keeps the symbol it was showing. New ids start at the first stock.
                if (items_4x1.containsKey(id)) {
                    symbol = items_4x1.get(id);
                } else {
                    symbol = mStockList.get(0).getSymbol();
                }

                items_4x1.put(id, symbol);

                StockItem mItem = getItemBySymbol(symbol);

                setUpdateText_4x1(views, mItem);

                buildInfo_4x1(views, mItem, id);
                update_layout(views, id, true);
            }
        } else {
            setEmptyUI_4x1();
        }

    }

    private class AutorefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // A refresh runs only when the stored last time has already passed. Otherwise the
            // handler only schedules itself again.
            boolean NeedRefresh = false;

            long currenttime = System.currentTimeMillis();

            if (Util.getLastTime(context) <= currenttime) {
                NeedRefresh = true;
            }

            long nexttime = Util.getNextTime(context, false, NeedRefresh);
            SLog.e("", "nexttime=" + sdf.format(nexttime));

            // removeMessages keeps at most one pending refresh message.
            removeMessages(0);
            sendEmptyMessageDelayed(0, nexttime - currenttime);
            // Marks an auto refresh as running, so autorefreshAllStock can reserve one for after
            // the connection when offline.
            FLAG_FOR_AUTOREFRESHING = true;
            if (NeedRefresh) {
                SLog.e("", "need refresh = true");
                autorefreshAllStock();
            }

        }
    }
}
