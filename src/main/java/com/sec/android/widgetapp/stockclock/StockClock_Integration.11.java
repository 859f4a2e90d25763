package com.sec.android.widgetapp.stockclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.stockview.StockView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {

    private static ArrayList<StockItem> mStockList;
    private Context context;
    private static DBHelper mDbHelper;
    /**
     * Maps a widget id to the last symbol shown in it. It is static, so it outlives a single
     * provider instance.
     */
    private static HashMap<Integer, String> items_4x2 = new HashMap<Integer, String>();

    private static boolean FLAG_FOR_AUTOREFRESHING = false;
    private static AutoScroller scroller;

    //for 4x2
    private int[] mInflateName_4x2;
    private int[] mInflateChange_4x2;
    private int[] mInflatePlusMinus_4x2;
    private int[] mInflatePrice_4x2;
    private int[] mInflateUpdown_4x2;
    private int[] mInflatePlusMinusPercent_4x2;
    private int[] mInflateLayout_4x2;

    SimpleDateFormat sdf;
    String lastsymbol;

    /**
     * Self-rescheduling refresh timer. Each message queues the next one, so one initial message
     * keeps the chain going. The sdf field must be set before the first message arrives, or the
     * log line throws.
     */
    private class AutorefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            long now = System.currentTimeMillis();
            long lasttime = Util.getLastTime(context);
            boolean needrefresh;
            // A stored refresh time that is now or already past means a refresh is due. A future
            // time only reschedules.
            if (lasttime <= now) {
                needrefresh = true;
            } else {
                needrefresh = false;
            }
            long nexttime = Util.getNextTime(context, false, needrefresh);
            SLog.e("", "nexttime=" + sdf.format(nexttime));
            // Dropping any queued tick first keeps exactly one pending message, however often
            // handleMessage runs. If nexttime is before now, the negative delay is treated as zero
            // by Handler, so the next tick runs at once.
            this.removeMessages(0);
            this.sendEmptyMessageDelayed(0, nexttime - now);
            // The flag is set after the next tick is queued and before the refresh starts, whether
            // or not a refresh is due.
            FLAG_FOR_AUTOREFRESHING = true;
            if (needrefresh) {
                SLog.e("", "need refresh = true");
                autorefreshAllStock();
            }
        }
    }

    private void setDBFullUI_4x4() {
        RemoteViews updateViews_4x4 = new RemoteViews(context.getPackageName(), 2130903067);

        updateViews_4x4.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.dbfull, View.VISIBLE);
        updateViews_4x4.setViewVisibility(R.id.connectfail, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.nowloading, View.GONE);

        // Type key 404 is the same key the scroller checks before scroll_4x4. For 4x2, scroll_4x2
        // uses 402.
        update_layout(updateViews_4x4, 404);
    }

    private void showNetworkError_4x4() {
        RemoteViews updateViews_4x4 = new RemoteViews(context.getPackageName(), 2130903067);

        hideRefresh_4x4(updateViews_4x4);
        updateViews_4x4.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.dbfull, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.connectfail, View.VISIBLE);
        updateViews_4x4.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(updateViews_4x4, 404);
    }

    private void hideRefresh_4x4() {
        RemoteViews updateViews_4x4 = new RemoteViews(context.getPackageName(), 2130903067);

        updateViews_4x4.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        updateViews_4x4.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(updateViews_4x4, 404);
    }

    private void setDBFullUI_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);
        updateViews_4x2.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.dbfull, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.connectfail, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
        update_layout(updateViews_4x2, 402);
    }

    private void showNetworkError_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);

        // The button state goes into the same RemoteViews, so the error view and the restored
        // button arrive in one update.
        hideRefresh_4x2(updateViews_4x2);
        updateViews_4x2.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.dbfull, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.connectfail, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
        update_layout(updateViews_4x2, 402);
    }

    private void hideRefresh_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);

        updateViews_4x2.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.updateAnimation, View.GONE);
        update_layout(updateViews_4x2, 402);
    }

    private void hideRefresh_4x2(RemoteViews up) {
        up.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        up.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    /**
     * Swaps the update button for the update animation. hideRefresh_4x2 reverses this.
     */
    private void showRefresh_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);

        updateViews_4x2.setViewVisibility(R.id.include_layout, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.connectfail, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.dbfull, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.updateAnimation, View.VISIBLE);
        update_layout(updateViews_4x2, 402);
    }

    private void scroll_4x2() {
        int[] widgetIds = WidgetIdManager.getPrefIDs(context, 402);
        ArrayList<StockItem> stockList = null;
        RemoteViews wview;
        RemoteViews inflaterView;

        for (int wid : widgetIds) {
            try {
                // The first scroll for a widget starts at index 0. Later scrolls resume after the
                // symbol remembered for that widget.
                if (items_4x2.containsKey(wid)) {
                    String lastsymbol = items_4x2.get(wid);
                    int lastnum = findFirstSymbolNumByLastSymbol(lastsymbol);

                    stockList = makeItemList(lastnum, 1);
                } else {
                    stockList = makeItemList(0, 1);
                }
                // Remembers the last symbol shown so the next scroll_4x2 continues from it. An
                // empty list throws here, which skips the widget.
                items_4x2.put(wid, stockList.get(stockList.size() - 1).getSymbol());

                wview = new RemoteViews(context.getPackageName(), 2130903065);
                wview.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                wview.setViewVisibility(R.id.include_layout, View.VISIBLE);
                wview.setViewVisibility(R.id.nostock, View.GONE);
                wview.setViewVisibility(R.id.dbfull, View.GONE);
                wview.setViewVisibility(R.id.connectfail, View.GONE);
                wview.setViewVisibility(R.id.nowloading, View.GONE);

                inflaterView = new RemoteViews(context.getPackageName(), 2130903066);
                setUpdateText_4x2(wview, mStockList);
                wview.removeAllViews(R.id.include_layout);
                wview.addView(R.id.include_layout, inflaterView);

                buildInfo_4x2(inflaterView, stockList, wid);
                update_layout(wview, wid, true);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    private void setEmptyEvent_4x2(RemoteViews up) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setComponent(new ComponentName(context, MenuAdd.class));
        i.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        // Request code 402 and an identical intent are used in buildInfo_4x2 too, so both resolve
        // to the same PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 402,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        up.setOnClickPendingIntent(R.id.nostock, pi);
    }

    private void setNormalEvent_4x2(RemoteViews up) {
        Intent refresh_intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        // The refresh broadcast and the browser activity share code 402 but are different
        // PendingIntent kinds, so neither replaces the other.
        PendingIntent pi_refresh = PendingIntent.getBroadcast(context, 402,
                refresh_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        up.setOnClickPendingIntent(R.id.notemptyupdatebutton, pi_refresh);
        up.setOnClickPendingIntent(R.id.notemptyupdatetext, pi_refresh);

        Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        PendingIntent pi_browser = PendingIntent.getActivity(context, 402,
                browser_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        up.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pi_browser);
    }

    private void buildInfo_4x2(RemoteViews inflaterView, ArrayList<StockItem> stockList, int wid) {
        // Only index 0 is rendered, so each mInflate*_4x2 array needs at least one entry.
        for (int i = 0; i < 1; i++) {
            if (stockList.size() > i && stockList.get(i) != null) {
                // Records the symbol most recently rendered by any widget.
                lastsymbol = stockList.get(i).getSymbol();
                inflaterView.setTextViewText(mInflateName_4x2[i], stockList.get(i).getName());
                inflaterView.setViewVisibility(mInflateLayout_4x2[i], View.VISIBLE);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // run StockView activity
                intent.setComponent(new ComponentName(context, StockView.class));
                intent.putExtra("Symbol", stockList.get(i).getSymbol());
                intent.putExtra("WIDGET_ID", wid);
                // The request code is unique per widget and row, for example wid 7, row 0 gives
                // 70402. Extras do not count when PendingIntents are matched, so with a shared
                // code FLAG_UPDATE_CURRENT would give every widget the last Symbol and WIDGET_ID.
                // The product leaves int range once wid exceeds 214748.
                PendingIntent pi = PendingIntent.getActivity(context,
                        wid * 10000 + 402 + i,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                inflaterView.setOnClickPendingIntent(mInflateLayout_4x2[i], pi);

                if (stockList.get(i).getPrice() != null
                        && (!"".equals(stockList.get(i).getPrice()))) {
                    // When a price is present, getUpdown() must be non-null here, because equals
                    // is called on it directly.
                    if (stockList.get(i).getUpdown().equals("-")) {
                        inflaterView.setTextViewText(mInflatePrice_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getPrice(), context));
                        inflaterView.setTextViewText(mInflateChange_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChange(), context)
                                        .replace("-", ""));
                        inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChangePercent(), context)
                                        .replace("-", "") + "%");
                        inflaterView.setImageViewResource(mInflateUpdown_4x2[i],
                                R.drawable.widget_icon_arrow_down);
                        inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i],
                                R.drawable.widget_icon_arrow_minus);
                        inflaterView.setTextColor(mInflateChange_4x2[i], -2818048);
                        inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -2818048);

                    } else if ("+".equals(stockList.get(i).getUpdown())) {
                        inflaterView.setTextViewText(mInflatePrice_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getPrice(), context));
                        inflaterView.setTextViewText(mInflateChange_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChange(), context)
                                        .replace("+", ""));
                        inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChangePercent(), context)
                                        .replace("+", "") + "%");
                        inflaterView.setImageViewResource(mInflateUpdown_4x2[i],
                                R.drawable.widget_icon_arrow_up);
                        inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i],
                                R.drawable.widget_icon_arrow_plus);
                        inflaterView.setTextColor(mInflateChange_4x2[i], -14768100);
                        inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -14768100);

                    } else {
                        inflaterView.setTextViewText(mInflatePrice_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getPrice(), context));
                        inflaterView.setTextViewText(mInflateChange_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChange(), context));
                        inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChangePercent(), context)
                                        .replace("+", "") + "%");
                        inflaterView.setImageViewResource(mInflateUpdown_4x2[i], 0);
                        inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i], 0);
                        inflaterView.setTextColor(mInflateChange_4x2[i], -13487566);
                        inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -13487566);
                    }
                } else {
                    inflaterView.setTextViewText(mInflatePrice_4x2[i], context.getResources()
                            .getString(R.string.na));

                    inflaterView.setTextViewText(mInflateChange_4x2[i], context.getResources()
                            .getString(R.string.na));

                    inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                            context.getResources().getString(R.string.na) + "%");
                    inflaterView.setImageViewResource(mInflateUpdown_4x2[i], 0);
                    inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i], 0);
                    inflaterView.setTextColor(mInflateChange_4x2[i], -13487566);
                    inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -13487566);
                }
            } else {
                // With no item for this row, the row is hidden and the add row opens MenuAdd
                // instead.
                inflaterView.setViewVisibility(mInflateLayout_4x2[i], View.GONE);
                Intent lintent = new Intent(Intent.ACTION_VIEW);
                lintent.setComponent(new ComponentName(context, MenuAdd.class));
                lintent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
                PendingIntent lpi = PendingIntent.getActivity(context, 402,
                        lintent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                inflaterView.setOnClickPendingIntent(R.id.add_row, lpi);
            }
        }

        // The add row is hidden only when exactly one stock is passed in. An empty list keeps it
        // visible.
        if (1 == stockList.size()) {
            inflaterView.setViewVisibility(R.id.add_row, View.GONE);
        } else {
            inflaterView.setViewVisibility(R.id.add_row, View.VISIBLE);
        }
        setNormalEvent_4x2(inflaterView);
    }

    private void setEmptyUI_4x2() {
        SLog.e("", "emptyUI<<<<<<<<<<<<");
        RemoteViews up;
        RemoteViews inflaterView;

        up = new RemoteViews(context.getPackageName(), 2130903065);
        inflaterView = new RemoteViews(context.getPackageName(), 2130903066);

        // The inflated child is attached even though include_layout is hidden. This keeps the
        // container's content consistent with the other layouts.
        up.removeAllViews(R.id.include_layout);
        up.addView(R.id.include_layout, inflaterView);

        up.setViewVisibility(R.id.bottom_layout, View.GONE);
        up.setViewVisibility(R.id.nostock, View.VISIBLE);
        up.setViewVisibility(R.id.include_layout, View.GONE);
        up.setViewVisibility(R.id.connectfail, View.GONE);
        up.setViewVisibility(R.id.nowloading, View.GONE);
        up.setViewVisibility(R.id.dbfull, View.GONE);
        up.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        up.setViewVisibility(R.id.updateAnimation, View.GONE);

        setEmptyEvent_4x2(up);
        update_layout(up, 402);
    }

    private void setNormalUI_4x2(int[] allWidgets) {
        // mDbHelper and mStockList are static and loaded lazily. The list is read from the
        // database only while it is null, and every provider instance in the process shares it.
        if (null == mDbHelper) {
            mDbHelper = new DBHelper(context);
        }

        if (null == mStockList) {
            mStockList = mDbHelper.selectAllStockList();

            // Each list entry is replaced by its main-info record from the database.
            for (int i = 0; i < mStockList.size(); i++) {
                StockItem stockItem = mStockList.get(i);
                stockItem = mDbHelper.selectStockMainInfoObject(stockItem);
                mStockList.set(i, stockItem);
            }
        }

        // An empty stock list falls through to the "no stock" layout.
        if (mStockList != null && mStockList.size() > 0) {

            RemoteViews rviews_4x2 = new RemoteViews(context.getPackageName(),
                    2130903065);
            // A single RemoteViews is built once and reused for every widget id. Only the content
            // and click targets change per widget.
            hideRefresh_4x2(rviews_4x2);

            rviews_4x2.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            rviews_4x2.setViewVisibility(R.id.include_layout, View.VISIBLE);
            rviews_4x2.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
            rviews_4x2.setViewVisibility(R.id.nostock, View.GONE);
            rviews_4x2.setViewVisibility(R.id.connectfail, View.GONE);
            rviews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
            rviews_4x2.setViewVisibility(R.id.dbfull, View.GONE);
            rviews_4x2.setViewVisibility(R.id.updateAnimation, View.GONE);

            for (int wid : allWidgets) {
                String symbol;

                if (items_4x2.containsKey(wid)) {
                    symbol = items_4x2.get(wid);
                } else {
                    symbol = mStockList.get(0).getSymbol();
                }
                ArrayList<StockItem> stockList = makeItemList(0, 1);
                // Each widget is reset to the first stock, overwriting any symbol remembered by
                // scrolling.
                items_4x2.put(wid, stockList.get(0).getSymbol());

                setUpdateText_4x2(rviews_4x2, stockList);
                buildInfo_4x2(rviews_4x2, stockList, wid);
                update_layout(rviews_4x2, wid, true);
            }
        } else {
            setEmptyUI_4x2();
        }

    }

    /**
     * Each widget type scrolls only when the list is longer than its threshold. For example, 402
     * needs at least 6 stocks and 401 needs at least 2.
     */
    private class AutoScroller extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // When context or mStockList is null, no next message is queued, so scrolling stays
            // stopped until something sends a new one.
            if (context != null && mStockList != null) {
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 401)) {
                    scroll_4x1();
                }
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 201)) {
                    scroll_2x1();
                }
                if (mStockList.size() > 3 && WidgetIdManager.isActive(context, 202)) {
                    scroll_2x2();
                }
                if (mStockList.size() > 6 && WidgetIdManager.isActive(context, 204)) {
                    scroll_2x4();
                }
                if (mStockList.size() > 5 && WidgetIdManager.isActive(context, 404)) {
                    scroll_4x4();
                }
                if (mStockList.size() > 5 && WidgetIdManager.isActive(context, 402)) {
                    scroll_4x2();
                }
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 301)) {
                    scroll_WXVGA_3x1();
                }
                if (mStockList.size() > 3 && WidgetIdManager.isActive(context, 302)) {
                    scroll_WXVGA_3x2();
                }
                if (mStockList.size() > 5 && WidgetIdManager.isActive(context, 303)) {
                    scroll_WXVGA_3x3();
                }
                if (mStockList.size() > 7 && WidgetIdManager.isActive(context, 304)) {
                    scroll_WXVGA_3x4();
                }
                if (mStockList.size() > 9 && WidgetIdManager.isActive(context, 305)) {
                    scroll_WXVGA_3x5();
                }
                // schedule the next scroll step
                scroller.removeMessages(0);
                scroller.sendEmptyMessageDelayed(0, getNextScrollTime());
            }
        }
    }

}
