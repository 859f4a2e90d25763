package com.sec.android.widgetapp.stockclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.stockview.StockView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Widget provider that draws both the 4x1 and the 2x2 stock widgets. The numbers 401 and 202 are
 * used both as the size key passed to WidgetIdManager.getPrefIDs and as PendingIntent request
 * codes.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {

    /**
     * Maps a 2x2 widget id to the symbol shown in its last slot, so the next scroll or redraw
     * continues from there. Being static, it lasts as long as the process, not just one provider
     * instance.
     */
    private static HashMap<Integer, String> items_2x2 = new HashMap<Integer, String>();

    /**
     * Read by every UI method here, so it must be assigned before any of them runs.
     */
    private Context context;

    /**
     * Static caches: the helper is created and the stock list loaded at most once per process, and
     * a non-null list is reused as it is.
     */
    private static DBHelper mDbHelper;
    private static ArrayList<StockItem> mStockList;

    /**
     * Per-slot view ids for the 2x2 layout, indexed by slot 0 to 2. Each array must hold at least
     * three ids, because buildInfo_2x2 always indexes all three.
     */
    private int[] price_2x2;
    private int[] change_2x2;
    private int[] percent_2x2;
    private int[] iconupdown_2x2;
    private int[] iconplusminus_2x2;
    private int[] notemptystock_2x2;
    private int[] mainback_2x2;

    /**
     * Symbol of the last filled slot written by buildInfo_2x2.
     */
    String lastsymbol;

    /**
     * With a null item nothing is set, so neither text nor click handlers change.
     */
    private void buildInfo_4x1(RemoteViews views, StockItem item, int widgetId) {
        if (item != null) {
            views.setTextViewText(R.id.notemptyflipper, item.getName());

            // The sign is stripped from change and percent because the up or down arrow already
            // shows the direction.
            if ("-".equals(item.getUpdown())) {
                SLog.e("", "setting info " + Util.changeDigitFormat(item.getPrice(), context)
                        + Util.changeDigitFormat(item.getChange(), context)
                        + Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
                views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context).replace("-", ""));
                views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context).replace("-", "") + "%");
                // Fully opaque ARGB colour literal, shared with the 2x2 down case.
                views.setTextColor(R.id.clockchange, 0xffd50000);
                views.setTextColor(R.id.clockchangepercent, 0xffd50000);
                views.setImageViewResource(R.id.clockiconupdown, R.drawable.widget_icon_arrow_down);
                views.setImageViewResource(R.id.clockiconplusminus, R.drawable.widget_icon_arrow_minus);
                views.setViewVisibility(R.id.clockiconupdown, View.VISIBLE);
                views.setViewVisibility(R.id.clockiconplusminus, View.VISIBLE);
            } else if ("+".equals(item.getUpdown())) {
                SLog.e("", "setting info " + Util.changeDigitFormat(item.getPrice(), context)
                        + Util.changeDigitFormat(item.getChange(), context)
                        + Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
                views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context).replace("+", ""));
                views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context).replace("+", "") + "%");
                views.setTextColor(R.id.clockchange, 0xff1ea81c);
                views.setTextColor(R.id.clockchangepercent, 0xff1ea81c);
                views.setImageViewResource(R.id.clockiconupdown, R.drawable.widget_icon_arrow_up);
                views.setImageViewResource(R.id.clockiconplusminus, R.drawable.widget_icon_arrow_plus);
                views.setViewVisibility(R.id.clockiconupdown, View.VISIBLE);
                views.setViewVisibility(R.id.clockiconplusminus, View.VISIBLE);
            } else {
                SLog.e("", "setting info " + Util.changeDigitFormat(item.getPrice(), context)
                        + Util.changeDigitFormat(item.getChange(), context)
                        + Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
                views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context));
                views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                views.setTextColor(R.id.clockchange, 0xff323232);
                views.setTextColor(R.id.clockchangepercent, 0xff323232);
                views.setViewVisibility(R.id.clockiconupdown, View.GONE);
                views.setViewVisibility(R.id.clockiconplusminus, View.GONE);
            }
            boolean drawDoubleLine = Util.textWidthOverMaxWidth(context, context.getResources().getString(R.string.detail_quotesdelayed), 9.6f, 98.0f);

            // On the two resolutions excluded here, the label visibility is left as the layout
            // defines it.
            if (Util.getSystemResolution(context) != 153600 && Util.getSystemResolution(context) != 1024000) {
                if (drawDoubleLine) {
                    views.setViewVisibility(R.id.quotesdelayed_text_large, View.GONE);
                    views.setViewVisibility(R.id.quotesdelayed_text_small, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.quotesdelayed_text_large, View.VISIBLE);
                    views.setViewVisibility(R.id.quotesdelayed_text_small, View.GONE);
                }
            }

            setNormalEvent_4x1(views, item, widgetId);
        }
    }

    private void setNormalEvent_4x1(RemoteViews views, StockItem item, int widgetId) {
        Intent intent1 = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        // A broadcast and an activity PendingIntent are kept apart even with the same request code
        // 401, so this does not clash with the link below.
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 401, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pi1);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pi1);

        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.setComponent(new ComponentName(context, StockView.class));
        intent2.putExtra("symbol", item.getSymbol());
        intent2.putExtra("WIDGET_ID", widgetId);
        // Adding widgetId to the code keeps each widget's symbol and WIDGET_ID extras apart.
        // Extras are not part of PendingIntent identity, and FLAG_UPDATE_CURRENT would otherwise
        // overwrite them for every widget.
        PendingIntent pi2 = PendingIntent.getActivity(context, 401 + widgetId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.existstock, pi2);
        views.setOnClickPendingIntent(R.id.bg_selector, pi2);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        PendingIntent pi = PendingIntent.getActivity(context, 401, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pi);
    }

    private void setEmptyUI_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        // Puts the refresh button back and stops the animation, so the empty state never shows a
        // spinner.
        hideRefresh_4x1(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);

        setEmptyEvent_4x1(views);

        update_layout(views, 401);
    }

    private void setEmptyEvent_4x1(RemoteViews views) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context, MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");

        PendingIntent pi = PendingIntent.getActivity(context, 401, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.nostock, pi);
        views.setOnClickPendingIntent(R.id.bg_selector, pi);
    }

    /**
     * WIDGET_ID is a size key (401 or 202), not an app widget id. The same views are pushed to
     * every instance of that size.
     */
    private void update_layout(RemoteViews views, int WIDGET_ID) {
        int[] pref_id_list = WidgetIdManager.getPrefIDs(context, WIDGET_ID);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        mgr.updateAppWidget(pref_id_list, views);
    }

    /**
     * isMultiWidget is not read. This overload updates exactly one instance.
     */
    private void update_layout(RemoteViews views, int appWidgetId, boolean isMultiWidget) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        mgr.updateAppWidget(appWidgetId, views);
    }

    private void setDBFullUI_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.VISIBLE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(views, 401);
    }

    private void showNetworkError_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        hideRefresh_4x1(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(views, 401);
    }

    /**
     * updateAppWidget replaces the whole view tree, so only these two changes plus the layout
     * defaults are shown until the next full draw.
     */
    private void showRefresh_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 401);

    }

    private void hideRefresh_4x1(RemoteViews views) {
        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    private void hideRefresh_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(views, 401);

    }

/*
 * ###################################################
 * 2x2
 * ###################################################
 */

    private void scroll_2x2() {
        // Each 2x2 instance scrolls on its own, starting after the symbol recorded for it in
        // items_2x2. A widget with no entry starts at index 0.
        int[] pref_id_list = WidgetIdManager.getPrefIDs(context, 202);
        for (int widgetId : pref_id_list) {
            try {
                ArrayList<StockItem> temp;
                if (items_2x2.containsKey(widgetId)) {
                    temp = makeItemList(findFirstSymbolNumByLastSymbol(items_2x2.get(widgetId)), 3);
                } else {
                    temp = makeItemList(0, 3);
                }
                // An empty list throws here. The catch below then skips that widget, and its entry
                // is left unchanged.
                items_2x2.put(widgetId, temp.get(temp.size() - 1).getSymbol());

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);
                views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                views.setViewVisibility(R.id.include_layout, View.VISIBLE);
                views.setViewVisibility(R.id.nostock, View.GONE);
                views.setViewVisibility(R.id.dbfull, View.GONE);
                views.setViewVisibility(R.id.connectfail, View.GONE);
                views.setViewVisibility(R.id.add_layout, View.GONE);
                views.setViewVisibility(R.id.nowloading, View.GONE);
                RemoteViews views1 = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2_inflate);
                setUpdateText_2x2(views, mStockList);
                // The inner layout is cleared and added again so the slot ids exist. buildInfo_2x2
                // must run after addView, because RemoteViews actions are applied in the order
                // they were recorded.
                views.removeAllViews(R.id.include_layout);
                views.addView(R.id.include_layout, views1);

                buildInfo_2x2(views, temp, widgetId);

                update_layout(views, widgetId, true);
            } catch (Exception e) {
                // a widget that cannot be scrolled is skipped
            }
        }
    }

    /**
     * Only dbfull is made visible. Every other view keeps its layout default.
     */
    private void setDBFullUI_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        views.setViewVisibility(R.id.dbfull, View.VISIBLE);

        update_layout(views, 202);
    }

    private void setNormalUI_2x2(int[] pref_id_list) {

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }
        if (mStockList == null) {
            mStockList = mDbHelper.selectAllStockMainInfo();
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        // One views object is shared across the loop, so each widget overwrites the texts and
        // handlers set for the previous one before it is pushed.
        if (mStockList != null && mStockList.size() > 0) {
            hideRefresh_2x2(views);

            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            views.setViewVisibility(R.id.include_layout, View.VISIBLE);
            views.setViewVisibility(R.id.nostock, View.GONE);
            views.setViewVisibility(R.id.dbfull, View.GONE);
            views.setViewVisibility(R.id.connectfail, View.GONE);
            views.setViewVisibility(R.id.nowloading, View.GONE);
            views.setViewVisibility(R.id.add_layout, View.GONE);

            int pos = 0;
            String firstSymbolNum;
            String lastShowedSymbol = null;
            for (int widgetId : pref_id_list) {
                if (items_2x2.containsKey(widgetId)) {
                    // lastShowedSymbol is declared outside the loop, so a widget without an entry
                    // uses the value left by an earlier widget, or null for the first.
                    lastShowedSymbol = items_2x2.get(widgetId);
                }
                if (lastShowedSymbol == null) {
                    pos = 0;
                } else {
                    // Steps back two from the last shown symbol, so the same three items are drawn
                    // again rather than advancing.
                    pos = mStockList.indexOf(getItemBySymbol(lastShowedSymbol)) - 2;
                }
                // Wraps to the end of the list. With size 5 and the last symbol at index 1, pos is
                // -1 and becomes 4. With the last symbol at index 0, pos is -2 and becomes 3.
                if (pos < 0) {
                    pos = pos + (mStockList.size() - 1) + 1;
                }
                firstSymbolNum = Integer.toString(pos);

                ArrayList<StockItem> temp;
                temp = makeItemList(Integer.parseInt(firstSymbolNum), 3);
                int size = temp.size();
                // The entry is only recorded when at least one item came back. An empty list keeps
                // the previous value.
                if (size > 0) {
                    items_2x2.put(widgetId, temp.get(size - 1).getSymbol());
                }

                setUpdateText_2x2(views, temp);
                buildInfo_2x2(views, temp, widgetId);
                update_layout(views, widgetId, true);
            }

        } else {
            setEmptyUI_2x2();
        }
    }

    private void buildInfo_2x2(RemoteViews views, ArrayList<StockItem> list, int widgetId) {
        // Always fills exactly three slots. Slots beyond list.size(), or holding null, are hidden
        // and point nostock_inflate at MenuAdd.
        for (int i = 0; i < 3; i++) {
            if ((list.size() <= i) || (list.get(i) == null)) {
                SLog.e("", "empay slot");
                views.setViewVisibility(mainback_2x2[i], View.GONE);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context, MenuAdd.class));
                intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");

                // Every empty slot binds the same nostock_inflate view, so the handler from the
                // highest empty slot is the one that stays.
                PendingIntent pi = PendingIntent.getActivity(context, 202 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.nostock_inflate, pi);
            } else {
                lastsymbol = list.get(i).getSymbol();
                SLog.e("", list.get(i).getUpdown() + list.get(i).getChange() + list.get(i).getName());
                views.setTextViewText(notemptystock_2x2[i], list.get(i).getName());
                views.setViewVisibility(mainback_2x2[i], View.VISIBLE);

                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setComponent(new ComponentName(context, StockView.class));
                intent1.putExtra("symbol", list.get(i).getSymbol());
                intent1.putExtra("WIDGET_ID", widgetId);
                // The code is unique per widget and slot, so each slot opens its own symbol. For
                // example, widget 7 in slot 2 gives 70000 + 202 + 2 = 70204.
                PendingIntent pi1 = PendingIntent.getActivity(context, (10000 * widgetId) + 202 + i, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(mainback_2x2[i], pi1);

                if ("-".equals(list.get(i).getUpdown())) {
                    views.setTextViewText(price_2x2[i], Util.changeDigitFormat(list.get(i).getPrice(), context));
                    // Sign removed as in the 4x1 view, and the arrow icons carry the direction.
                    views.setTextViewText(change_2x2[i], "" + Util.changeDigitFormat(list.get(i).getChange(), context).replace("-", ""));
                    views.setTextViewText(percent_2x2[i], Util.changeDigitFormat(list.get(i).getChangePercent(), context).replace("-", "") + "%");
                    views.setTextColor(change_2x2[i], 0xffd50000);
                    views.setTextColor(percent_2x2[i], 0xffd50000);
                    views.setImageViewResource(iconupdown_2x2[i], R.drawable.widget_icon_arrow_down);
                    views.setImageViewResource(iconplusminus_2x2[i], R.drawable.widget_icon_arrow_minus);
                    views.setViewVisibility(iconupdown_2x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_2x2[i], View.VISIBLE);
                } else if ("+".equals(list.get(i).getUpdown())) {
                    views.setTextViewText(price_2x2[i], Util.changeDigitFormat(list.get(i).getPrice(), context));
                    views.setTextViewText(change_2x2[i], "" + Util.changeDigitFormat(list.get(i).getChange(), context).replace("+", ""));
                    views.setTextViewText(percent_2x2[i], Util.changeDigitFormat(list.get(i).getChangePercent(), context).replace("+", "") + "%");
                    views.setTextColor(change_2x2[i], 0xff1ea81c);
                    views.setTextColor(percent_2x2[i], 0xff1ea81c);
                    views.setImageViewResource(iconupdown_2x2[i], R.drawable.widget_icon_arrow_up);
                    views.setImageViewResource(iconplusminus_2x2[i], R.drawable.widget_icon_arrow_plus);
                    views.setViewVisibility(iconupdown_2x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_2x2[i], View.VISIBLE);
                } else {
                    views.setTextViewText(price_2x2[i], Util.changeDigitFormat(list.get(i).getPrice(), context));
                    views.setTextViewText(change_2x2[i], Util.changeDigitFormat(list.get(i).getChange(), context));
                    views.setTextViewText(percent_2x2[i], Util.changeDigitFormat(list.get(i).getChangePercent(), context) + "%");
                    views.setTextColor(change_2x2[i], 0xff323232);
                    views.setTextColor(percent_2x2[i], 0xff323232);
                    views.setViewVisibility(iconupdown_2x2[i], View.GONE);
                    views.setViewVisibility(iconplusminus_2x2[i], View.GONE);
                }
            }
        }

        // The add prompt stays visible whenever fewer than three items are shown.
        if (3 == list.size()) {
            views.setViewVisibility(R.id.nostock_inflate, View.GONE);
        } else {
            views.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
        }
        boolean drawDoubleLine = Util.textWidthOverMaxWidth(context, context.getResources().getString(R.string.detail_quotesdelayed), 9.6f, 98.0f);
        if (Util.getSystemResolution(context) != 153600 && Util.getSystemResolution(context) != 1024000) {
            if (drawDoubleLine) {
                views.setViewVisibility(R.id.quotesdelayed_text_large, View.GONE);
                views.setViewVisibility(R.id.quotesdelayed_text_small, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.quotesdelayed_text_large, View.VISIBLE);
                views.setViewVisibility(R.id.quotesdelayed_text_small, View.GONE);
            }
        }

        setNormalEvent_2x2(views);
    }

    private void setNormalEvent_2x2(RemoteViews views) {

        Intent intent1 = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        // Uses the same refresh broadcast as the 4x1 widget, with the 2x2 request code.
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 202, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pi1);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pi1);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        PendingIntent pi = PendingIntent.getActivity(context, 202, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pi);

    }

    private void setEmptyUI_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        // Stops any running refresh animation before the empty state is shown.
        hideRefresh_2x2(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        setEmptyEvent_2x2(views);

        update_layout(views, 202);
    }

    private void setEmptyEvent_2x2(RemoteViews views) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context, MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");

        // Unlike the 4x1 version, only the nostock view gets this handler. bg_selector is left
        // unbound.
        PendingIntent pi = PendingIntent.getActivity(context, 202, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.nostock, pi);

    }

    private void showNetworkError_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        hideRefresh_2x2(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        update_layout(views, 202);
    }

    /**
     * Like showRefresh_4x1, this replaces every 2x2 instance's views with just these two changes
     * plus the layout defaults.
     */
    private void showRefresh_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 202);

    }
}
