package com.sec.android.widgetapp.stockclock;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Widget provider that redraws the stock widgets and drives the refresh and scroll timers. Android
 * creates a new provider instance for each broadcast, so everything that must outlive one
 * broadcast is kept in static fields.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {
    private static DBHelper mDbHelper;
    private static boolean isHomeActive = true;
    private static ArrayList<StockItem> mStockList;
    /**
     * One map per layout, keyed by widget id. Every map is emptied before a redraw that follows a
     * stock list change. A single id is removed from all of them when a detail view reports that
     * widget.
     */
    private static HashMap<Integer, String> items_WXVGA_3x1 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_WXVGA_3x2 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_WXVGA_3x3 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_WXVGA_3x4 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_WXVGA_3x5 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_4x1 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_2x2 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_2x4 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_2x1 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_4x4 = new HashMap<Integer, String>();
    private static HashMap<Integer, String> items_4x2 = new HashMap<Integer, String>();
    /**
     * Each message reschedules the next tick before refreshing, so the timer keeps running even
     * when no refresh is due. It reads the outer instance's context field, so it keeps the context
     * of the broadcast that created it.
     */
    private class AutorefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            long now = System.currentTimeMillis();
            long lasttime = Util.getLastTime(context);
            boolean need_refresh = false;
            // A last time equal to now counts as due. Only a last time strictly in the future
            // skips the refresh on this tick.
            if(lasttime <= now) {
                need_refresh = true;
            }
            // The need_refresh result is passed on, so the next time is computed knowing whether
            // this tick refreshes.
            long nexttime = Util.getNextTime(context, false, need_refresh);
            SLog.e("", "nexttime=" +sdf.format(nexttime));
            // Only one tick may be pending. Dropping the queued 0 message before posting keeps
            // repeated calls from stacking timers.
            removeMessages(0);
            // Handler treats a negative delay as zero. If nexttime is already in the past, the
            // next tick runs at once rather than failing.
            sendEmptyMessageDelayed(0, nexttime - now);
            FLAG_FOR_AUTOREFRESHING = true;
            if(need_refresh) {
                SLog.e("","need refresh = true");
                autorefreshAllStock();
            }
        }
    }
    
    private static AutorefreshHandler refreshhandler;
    private static AutoScroller scroller;

    // Flags consulted when the network connection comes back
    private static boolean AUTOSCROLL_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED_SCROLL = false;
    private static boolean AUTOREFRESH_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED = false;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions first; the custom actions below
        // are handled after it.
        super.onReceive(context, intent);
        SLog.e("", "onReceive " + intent.getAction());
        // Kept in a field because the helper methods below take no context argument.
        this.context = context;
        if (intent.getAction().equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            SLog.e("", "on resize");
            int widgetId = intent.getIntExtra("widgetId", -1);
            // A negative type means the resize is for an id this provider has not registered. If
            // no widget of the current resolution is registered, every id gets the problem view;
            // otherwise the timers are restarted and nothing is resized.
            if (WidgetIdManager.getWidgetType(context, widgetId) < 0) {
                SLog.e("", "onReceive:not for this widget ");
                boolean problem_UI = false;
                // Type codes are columns then rows: 401 is the 4x1 layout and 204 the 2x4 layout.
                // The value 1024000 selects the 3xx WXVGA types; any other resolution uses the 2xx
                // and 4xx types.
                switch (Util.getSystemResolution(context)) {
                    case 1024000:
                        if (WidgetIdManager.getPrefIDs(context, 302).length == 0) {
                            problem_UI = true;
                        }
                        break;
                    default:
                        if ((WidgetIdManager.getPrefIDs(context, 201).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 202).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 204).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 401).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 404).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 402).length == 0)) {
                            problem_UI = true;
                        }
                        break;
                }
                if (problem_UI) {
                    showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                } else {
                    checkAutoScroll();
                    checkAutoRefresh();
                }
                return;
            } else {
                // The screen-off and home-pause branches use this same pair to stop the timers, so
                // neither keeps running while the widget is laid out again.
                checkAutorefreshHandler();
                checkScrollHandler();
            }
            if (widgetId < 0) {
                SLog.e("", "invalid widgetId : " + widgetId);
                return;
            }

            // A resize type of 0 or less leaves the stored type alone and skips the redraw.
            int widgetType = getResizeType(intent);
            if (WidgetIdManager.getWidgetType(context, widgetId) != widgetType && widgetType > 0) {
                SLog.e("", "change");
                WidgetIdManager.setWidgetType(context, widgetId, widgetType);
            }
            if (widgetType > 0) {
                setUI(new int[] { widgetId });
            }
        } else if (intent.getAction().equals("com.yahoofinance.revival.UPDATE")) {
            checkAutorefreshHandler();
            checkScrollHandler();
            if(mStockList != null) {
                mStockList.clear();
            }
            if(mDbHelper == null) {
                mDbHelper = new DBHelper(context);
            }
            ArrayList<StockItem> temp = mDbHelper.selectAllStockMainInfo();
            // Before setUI redraws every widget, each per-layout map is emptied.
            if(mStockList != temp) {
                items_4x1.clear();
                items_2x2.clear();
                items_2x4.clear();
                items_2x1.clear();
                items_4x4.clear();
                items_4x2.clear();
                items_WXVGA_3x1.clear();
                items_WXVGA_3x2.clear();
                items_WXVGA_3x3.clear();
                items_WXVGA_3x4.clear();
                items_WXVGA_3x5.clear();
            }
            setUI(getAllIds());
        } else if (intent.getAction().equals(Constants.CONNECTION_CHANGED)) {
            if (Util.checkNetwork(context)) {
                // case No.1
                if (AUTOREFRESH_AFTER_CONNECTED) {
                    autorefreshAllStock();
                } else if (CHECK_AFTER_CONNECTED) {// network is unavailable before, but now it is ok, alarm
                                                   // again
                    checkAutorefreshHandler();
                    // A fresh handler is created here, after the stop call, so only the new
                    // instance posts ticks.
                    refreshhandler = new AutorefreshHandler();
                    refreshhandler.sendEmptyMessage(0);
                }
                // case No.2
                if (AUTOSCROLL_AFTER_CONNECTED) {
                    autorefreshAllStock();
                } else if (CHECK_AFTER_CONNECTED_SCROLL) {// network is unavailable before, now it is ok, start
                                                          // check scroll
                    checkScrollHandler();
                    scroller = new AutoScroller();
                    scroller.sendEmptyMessage(0);
                }
            }
        } else if (intent.getAction().equals("com.yahoofinance.revival.MANUAL_REFRESH")) {
            checkAutorefreshHandler();
            checkScrollHandler();
            String temp_name = intent.getStringExtra("name");
            String temp_symbol = intent.getStringExtra("symbol");
            String temp_exchange = intent.getStringExtra("exchange");
            // A name extra marks an add-stock request. Without it, the intent is treated as a
            // report of the stock shown in a detail view.
            if(temp_name != null) {
                StockItem stock = new StockItem();
                stock.setName(temp_name);
                stock.setSymbol(temp_symbol);
                stock.setExchange(temp_exchange);
                //Fill default value to not empty
                stock.setPrice(context.getResources().getString(R.string.na));
                stock.setChange(context.getResources().getString(R.string.na));
                stock.setChangePercent(context.getResources().getString(R.string.na));
                stock.setUpdown("N");
                stock.setHigh(context.getResources().getString(R.string.na));
                stock.setLow(context.getResources().getString(R.string.na));
                stock.setVolume(context.getResources().getString(R.string.na));
                stock.setPrevclose(context.getResources().getString(R.string.na));
                stock.setOpen(context.getResources().getString(R.string.na));
                stock.setMarketcap(context.getResources().getString(R.string.na));
                stock.setEpscurryear(context.getResources().getString(R.string.na));
                stock.setPeratio(context.getResources().getString(R.string.na));
                stock.setYearhigh(context.getResources().getString(R.string.na));
                stock.setYearlow(context.getResources().getString(R.string.na));
                stock.setUpdateDate(Util.getTimestamp());
                if (mDbHelper == null) {
                    mDbHelper = new DBHelper(context);
                }
                mDbHelper.addStockMainInfo(stock);
                int dbRet = mDbHelper.addStockRow(temp_name, temp_symbol, temp_exchange);
                // The add-stock result -90 means no room for another stock. Returning here also
                // skips the refresh at the end of this branch.
                final int DB_FULL = -90;
                if (dbRet == DB_FULL) {
                    setDBFullUI();
                    return;
                } else {
                    if(mStockList != null) {
                        mStockList.clear();
                    }
                    mStockList = mDbHelper.selectAllStockMainInfo();
                    if (mStockList == null) {
                        mStockList = new ArrayList<StockItem>();
                    }
                    // The added stock is appended only if the reloaded list has no item with the
                    // same symbol, so it appears once whether or not the database read already
                    // returns it.
                    boolean flag = true;
                    for(StockItem item : mStockList) {
                        if(stock.getSymbol().equals(item.getSymbol())) {
                            flag = false;
                        }
                    }
                    if(flag) {
                        mStockList.add(stock);
                    }

                    // The ids are read after the database write, so a widget placed in the
                    // meantime is drawn with the new list.
                    int[] widgetIds = getAllIds();
                    items_4x1.clear();
                    items_2x2.clear();
                    items_2x4.clear();
                    items_2x1.clear();
                    items_4x4.clear();
                    items_4x2.clear();
                    items_WXVGA_3x1.clear();
                    items_WXVGA_3x2.clear();
                    items_WXVGA_3x3.clear();
                    items_WXVGA_3x4.clear();
                    items_WXVGA_3x5.clear();
                    setNormalUI(widgetIds);
                }
            } else {
                if (intent.getStringExtra("DETAIL_CURRENT_SHOWN_STOCK") != null) {
                    if (mDbHelper == null) {
                        mDbHelper = new DBHelper(context);
                    }
                    // The list is read from the database only when it is missing or empty. A
                    // filled list is reused as it stands.
                    if (mStockList == null || mStockList.size() < 1) {
                        mStockList = mDbHelper.selectAllStockMainInfo();
                    }
                    int widgetId = intent.getIntExtra("WIDGET_ID", -1);
                    // An id of 0 or less skips the removal but is still passed to setUI.
                    if(widgetId > 0) {
                        if(items_4x1.containsKey(widgetId)) {
                            items_4x1.remove(widgetId);
                        }
                        if(items_2x2.containsKey(widgetId)) {
                            items_2x2.remove(widgetId);
                        }
                        if(items_2x4.containsKey(widgetId)) {
                            items_2x4.remove(widgetId);
                        }
                        if(items_2x1.containsKey(widgetId)) {
                            items_2x1.remove(widgetId);
                        }
                        if(items_4x4.containsKey(widgetId)) {
                            items_4x4.remove(widgetId);
                        }
                        if(items_4x2.containsKey(widgetId)) {
                            items_4x2.remove(widgetId);
                        }
                        if(items_WXVGA_3x1.containsKey(widgetId)) {
                            items_WXVGA_3x1.remove(widgetId);
                        }
                        if(items_WXVGA_3x2.containsKey(widgetId)) {
                            items_WXVGA_3x2.remove(widgetId);
                        }
                        if(items_WXVGA_3x3.containsKey(widgetId)) {
                            items_WXVGA_3x3.remove(widgetId);
                        }
                        if(items_WXVGA_3x4.containsKey(widgetId)) {
                            items_WXVGA_3x4.remove(widgetId);
                        }
                        if(items_WXVGA_3x5.containsKey(widgetId)) {
                            items_WXVGA_3x5.remove(widgetId);
                        }
                    }
                    setUI(new int[] { widgetId });
                }
            }
            // Show the updating fresh
            autorefreshAllStock();
        } else if (intent.getAction().equals("com.sec.android.widgetapp.APPWIDGET_SCREENON")) {
            // onscreenON we will check and start
            if (Util.checkNetwork(context)) {
                checkAutoScroll();
                checkAutoRefresh();
            } else {
                SLog.e("", "autorefresh after connected");
                // With no network the refresh is deferred until a connection-changed broadcast
                // arrives.
                AUTOREFRESH_AFTER_CONNECTED = true;
            }
        } else if (intent.getAction().equals("com.sec.android.widgetapp.APPWIDGET_SCREENOFF")) {
            SLog.e("", "screen off, stop scroll");
            checkAutorefreshHandler();
            checkScrollHandler();
        } else if (intent.getAction().equals("sec.android.intent.action.HOME_RESUME")) {
            // Every resume re-checks that a widget of the current resolution is registered before
            // the timers are restarted.
            isHomeActive = true;
            if (Util.getSystemResolution(context) != 1024000) {
                if ((WidgetIdManager.getPrefIDs(context, 201).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 202).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 204).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 401).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 404).length == 0)
                        && (WidgetIdManager.getPrefIDs(context,
                                402).length == 0)) {
                    showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                } else {
                    if (Util.getSystemResolution(context) == 1024000) {
                        if ((WidgetIdManager.getPrefIDs(context,
                                301).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        302).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        303).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        304).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        305).length == 0)) {
                            showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                        } else {
                            if (Util.checkNetwork(context)) {
                                // case No.1
                                checkAutoScroll();
                                checkAutoRefresh();
                            } else {
                                SLog.e("", "autorefresh after connected");
                                AUTOREFRESH_AFTER_CONNECTED = true;
                            }
                        }
                    } else {
                        if (Util.checkNetwork(context)) {
                            checkAutoScroll();
                            checkAutoRefresh();
                        } else {
                            SLog.e("", "autorefresh after connected");
                            AUTOREFRESH_AFTER_CONNECTED = true;
                        }
                    }

                }
            } else {
                // This branch handles the 1024000 resolution, which registers only the 3xx types.
                if ((WidgetIdManager.getPrefIDs(context, 301).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 302).length == 0)
                        && (WidgetIdManager.getPrefIDs(context,
                                303).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 304).length == 0)
                        && (WidgetIdManager.getPrefIDs(context,
                                305).length == 0)) {
                    showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                } else {
                    if (Util.checkNetwork(context)) {
                        // case No.1
                        checkAutoScroll();
                        checkAutoRefresh();
                    } else {
                        SLog.e("", "autorefresh after connected");
                        AUTOREFRESH_AFTER_CONNECTED = true;
                    }
                }
            }
        } else if (intent.getAction().equals("sec.android.intent.action.HOME_PAUSE")) {
            // Leaving home stops both timers, so nothing refreshes or scrolls until the next
            // resume or screen-on.
            isHomeActive = false;
            checkAutorefreshHandler();
            checkScrollHandler();
        }
    }

    /**
     * mDbHelper is not created here, so an earlier branch must already have set it.
     */
    private void deleteAllStocks() {
        mDbHelper.deleteAllStocks();
    }

    /**
     * Returns every id bound to this provider, whatever its layout type.
     */
    private int[] getAllIds() {
        AppWidgetManager app = AppWidgetManager.getInstance(context);
        return app.getAppWidgetIds(new ComponentName(context.getPackageName(), StockClock_Integration.class.getName()));
    }

    /**
     * Each type code that has an active widget gets its own loading view. Types with no widget are
     * skipped.
     */
    private void setLoadingUI() {
        if (WidgetIdManager.isActive(context, 401)) {
            showNowLoading_4x1();
        }
        if (WidgetIdManager.isActive(context, 202)) {
            showNowLoading_2x2();
        }
        if (WidgetIdManager.isActive(context, 204)) {
            showNowLoading_2x4();
        }
        if (WidgetIdManager.isActive(context, 201)) {
            showNowLoading_2x1();
        }
        if (WidgetIdManager.isActive(context, 404)) {
            showNowLoading_4x4();
        }
        if (WidgetIdManager.isActive(context, 402)) {
            showNowLoading_4x2();
        }
        if (WidgetIdManager.isActive(context, 301)) {
            showNowLoading_WXVGA_3x1();
        }
        if (WidgetIdManager.isActive(context, 302)) {
            showNowLoading_WXVGA_3x2();
        }
        if (WidgetIdManager.isActive(context, 303)) {
            showNowLoading_WXVGA_3x3();
        }
        if (WidgetIdManager.isActive(context, 304)) {
            showNowLoading_WXVGA_3x4();
        }
        if (WidgetIdManager.isActive(context, 305)) {
            showNowLoading_WXVGA_3x5();
        }
    }

    /**
     * Loading view for the 4x1 layout. Every other panel is hidden, so only the loading panel
     * shows. The error text is still filled so the layout never shows a stale message.
     */
    private void showNowLoading_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);
        hideRefresh_4x1(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 401);
    }

    private void showNowLoading_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);
        hideRefresh_2x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 202);
    }

    private void showNowLoading_2x4() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x4);
        hideRefresh_2x4(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 204);
    }

    private void showNowLoading_2x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
        hideRefresh_2x1(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 201);
    }

    private void showNowLoading_4x4() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x4);
        hideRefresh_4x4(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 404);
    }

    private void showNowLoading_4x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x2);
        hideRefresh_4x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 402);
    }

    // Shows the connection failure view on every active widget, then restores the normal UI after 3 seconds
    private void showNetworkUnable() {
        if (WidgetIdManager.isActive(context, 401)) {
            showNetworkUnable_4x1();
        }
        if (WidgetIdManager.isActive(context, 202)) {
            showNetworkUnable_2x2();
        }
        if (WidgetIdManager.isActive(context, 204)) {
            showNetworkUnable_2x4();
        }
        if (WidgetIdManager.isActive(context, 201)) {
            showNetworkUnable_2x1();
        }
        if (WidgetIdManager.isActive(context, 404)) {
            showNetworkUnable_4x4();
        }
        if (WidgetIdManager.isActive(context, 402)) {
            showNetworkUnable_4x2();
        }
        if (WidgetIdManager.isActive(context, 301)) {
            showNetworkUnable_3x1();
        }
        if (WidgetIdManager.isActive(context, 302)) {
            showNetworkUnable_3x2();
        }
        if (WidgetIdManager.isActive(context, 303)) {
            showNetworkUnable_3x3();
        }
        if (WidgetIdManager.isActive(context, 304)) {
            showNetworkUnable_3x4();
        }
        if (WidgetIdManager.isActive(context, 305)) {
            showNetworkUnable_3x5();
        }

        // The Handler is bound to the calling thread's looper. getAllIds is called when the delay
        // ends, so widgets added during the 3000 ms wait are restored too.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setNormalUI(getAllIds());
            }
        }, 3000);
    }

    /**
     * Same as the loading view except that connectfail is shown and nowloading is hidden.
     */
    private void showNetworkUnable_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);
        hideRefresh_4x1(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 401);
    }

}
