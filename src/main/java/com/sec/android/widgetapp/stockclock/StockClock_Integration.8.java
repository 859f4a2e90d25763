package com.sec.android.widgetapp.stockclock;

import android.app.PendingIntent;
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
 * StockClock class it's more of a controller to handle all tasks from the widget.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {
    //stock quote loop
    private static HashMap<Integer, String> items_WXVGA_3x3 = new HashMap<Integer, String>();

    private Context context;
    /**
     * These statics outlive a single provider instance, since the platform creates a new
     * AppWidgetProvider for each broadcast. items_WXVGA_3x3 maps widget id to the last symbol that
     * widget showed. mStockList is read from the database once and reused afterwards.
     */
    private static ArrayList<StockItem> mStockList;
    private static DBHelper mDbHelper;

    // Normal UI
    private int[] price_3x2;
    private int[] change_3x2;
    private int[] percent_3x2;
    private int[] iconupdown_3x2;
    private int[] iconplusminus_3x2;
    private int[] notemptystock_3x2;
    private int[] mainback_3x2;

    /**
     * buildInfo_WXVGA_3x3 indexes these slot view id arrays from 0 to 4, so each needs at least
     * five entries. The 3x2 arrays above are indexed from 0 to 2.
     */
    private int[] price_3x3;
    private int[] change_3x3;
    private int[] percent_3x3;
    private int[] iconupdown_3x3;
    private int[] iconplusminus_3x3;
    private int[] notemptystock_3x3;
    private int[] mainback_3x3;
    String lastsymbol;

//////////////////////////////////////////////////////////////////////////////////////////
//
//  quotes loop
//
//////////////////////////////////////////////////////////////////////////////////////////


    private void buildInfo_WXVGA_3x2(RemoteViews views, ArrayList<StockItem> quotes, int widgetId) {

        Intent intent;
        PendingIntent pendingIntent;

        for (int i = 0; i < 3; i++) {
            // A slot is filled only when the list reaches index i and the entry is non-null. A
            // null entry is drawn as an empty slot.
            if (quotes.size() > i && quotes.get(i) != null) {

                lastsymbol = quotes.get(i).getSymbol();


                SLog.e("",quotes.get(i).getUpdown() + quotes.get(i).getChange() + quotes.get(i).getName());
                views.setTextViewText(notemptystock_3x2[i], quotes.get(i).getName());

                //intent
                views.setViewVisibility(mainback_3x2[i], View.VISIBLE);
                intent = new Intent(Intent.ACTION_VIEW);

                intent.setComponent(new ComponentName(context, StockView.class));

                intent.putExtra("symbol", quotes.get(i).getSymbol());
                intent.putExtra("WIDGET_ID", widgetId);

                // The request code is unique per widget and slot. For example, widget 7, slot 2
                // gives 7*10000+302+2 = 70304. PendingIntent matching ignores extras, so slots
                // sharing one code with FLAG_UPDATE_CURRENT would overwrite each other's "symbol"
                // extra, and every slot would open the same stock.
                pendingIntent = PendingIntent.getActivity(context, widgetId * 10000
                        + 302 + i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(mainback_3x2[i], pendingIntent);

                // Direction is taken only from getUpdown(). Any other value, including null, takes
                // the neutral branch with both icons hidden.
                if ("-".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x2[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    // The sign character is removed from the formatted text because the arrow
                    // icons carry the direction. For example, "-1.25" shows as "1.25" next to a
                    // down arrow.
                    views.setTextViewText(change_3x2[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("-", ""));
                    views.setTextViewText(percent_3x2[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("-", "") + "%");
                    // setTextColor takes a packed ARGB int. The down, up and neutral branches each
                    // use their own fixed value.
                    views.setTextColor(change_3x2[i], -2818048);
                    views.setTextColor(percent_3x2[i], -2818048);
                    views.setImageViewResource(iconupdown_3x2[i], R.drawable.widget_icon_arrow_down);

                    views.setImageViewResource(iconplusminus_3x2[i], R.drawable.widget_icon_arrow_minus);
                    views.setViewVisibility(iconupdown_3x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x2[i], View.VISIBLE);

                } else if ("+".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x2[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x2[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("+", ""));
                    views.setTextViewText(percent_3x2[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("+", "") + "%");
                    views.setTextColor(change_3x2[i], -14768100);
                    views.setTextColor(percent_3x2[i], -14768100);
                    views.setImageViewResource(iconupdown_3x2[i], R.drawable.widget_icon_arrow_up);

                    views.setImageViewResource(iconplusminus_3x2[i], R.drawable.widget_icon_arrow_plus);
                    views.setViewVisibility(iconupdown_3x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x2[i], View.VISIBLE);

                } else {
                    views.setTextViewText(price_3x2[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x2[i], Util.changeDigitFormat(quotes.get(i).getChange(), context));
                    views.setTextViewText(percent_3x2[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context) + "%");
                    views.setTextColor(change_3x2[i], -13487566);
                    views.setTextColor(percent_3x2[i], -13487566);
                    views.setViewVisibility(iconupdown_3x2[i], View.GONE);
                    views.setViewVisibility(iconplusminus_3x2[i], View.GONE);
                }
            } else {


                SLog.e("","empay slot");

                //empty
                views.setViewVisibility(mainback_3x2[i], View.GONE);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context,
                        MenuAdd.class));
                intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
                // Every empty slot binds the same nostock_inflate view, so only the last empty
                // slot's intent is kept. The intents differ only in request code, so which one
                // wins does not change what opens.
                pendingIntent = PendingIntent.getActivity(context, i +
                        302, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.nostock_inflate, pendingIntent);


            }
        }


        // The add prompt is hidden only when exactly three quotes are passed.
        if (3 == quotes.size()) {
            // all slots filled: hide add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.GONE);
        } else {
            // free slot left: show add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);

        }


        setNormalEvent_WXVGA_3x2(views);


    }

    private void setNormalEvent_WXVGA_3x2(RemoteViews views)
    {

        // update Button Click Event
        Intent intent, action;
        PendingIntent pendingIntent;
        // Broadcast and activity PendingIntents are kept apart by type, so reusing 302 here and in
        // getActivity below yields two separate intents. The activity intents in this class that
        // also use 302 differ in data or component, so they do not replace one another.
        intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        pendingIntent = PendingIntent.getBroadcast(context,
                302 , intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pendingIntent);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pendingIntent);

        // stockquote api
        action = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        pendingIntent = PendingIntent.getActivity(context, 302,
                action, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pendingIntent);


    }

    /**
     * Every state method sets each status panel, so exactly one of nostock, dbfull, connectfail
     * and nowloading is left visible and the quote area is hidden.
     */
    private void setEmptyUI_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);


        hideRefresh_WXVGA_3x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        setEmptyEvent_WXVGA_3x2(views);

        // This class pairs 302 with the 3x2 layout throughout, and 303 plays the same role for
        // 3x3.
        update_layout(views, 302);
    }

    private void setEmptyEvent_WXVGA_3x2(RemoteViews views) {

        // add Button Click Event
        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context,
                MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        pendingIntent = PendingIntent.getActivity(context, 302,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the empty panel opens MenuAdd with the same extra the empty slots use.
        views.setOnClickPendingIntent(R.id.nostock, pendingIntent);
    }


    private void showNetworkError_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);

        hideRefresh_WXVGA_3x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        update_layout(views, 302);

    }

    /**
     * This swaps the refresh button for the progress animation. hideRefresh reverses it.
     */
    private void showRefresh_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 302);

    }

    /**
     * This overload only edits the given views. The overload below builds its own RemoteViews and
     * pushes it.
     */
    private void hideRefresh_WXVGA_3x2(RemoteViews views) {

        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    private void hideRefresh_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);
        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(views, 302);

    }

    private void showNowLoading_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);

        hideRefresh_WXVGA_3x2(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources()
                .getString(R.string.network_unavailable));

        update_layout(views, 302);

    }

//////////////////////////////////////////////////////////////////////////////////////////
//
//  quotes loop
//
//////////////////////////////////////////////////////////////////////////////////////////

    private void scroll_WXVGA_3x3() {


        // Each 3x3 widget rotates one step. Its window of five quotes starts from the position
        // derived from the last symbol it showed, or from index 0 the first time.
        int[] appWidgetId = WidgetIdManager.getPrefIDs(context, 303);

        for (int mId : appWidgetId) {

            // Each widget gets its own try, so one failing widget does not stop the others.
            try {
                ArrayList<StockItem> tmpStockList;
                if (items_WXVGA_3x3.containsKey(mId)) {
                    tmpStockList = makeItemList(
                            findFirstSymbolNumByLastSymbol(items_WXVGA_3x3.get(mId)), 5);
                } else {
                    tmpStockList = makeItemList(0, 5);
                }
                // The window's last symbol is stored before drawing, so a later failure for this
                // widget still advances its rotation. An empty window throws here instead and
                // leaves the stored symbol unchanged.
                items_WXVGA_3x3.put(mId, tmpStockList.get(tmpStockList.size() - 1).getSymbol());
                // Create RemoteViews
                RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

                views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                views.setViewVisibility(R.id.include_layout, View.VISIBLE);
                views.setViewVisibility(R.id.nostock, View.GONE);
                views.setViewVisibility(R.id.dbfull, View.GONE);
                views.setViewVisibility(R.id.connectfail, View.GONE);
                views.setViewVisibility(R.id.add_layout, View.GONE);
                views.setViewVisibility(R.id.nowloading, View.GONE);

                RemoteViews viewsInclude = new RemoteViews(context.getPackageName(),
                        R.layout.stock_clock_viewinclude_content_wxvga_3x3);

                // The update time comes from the first item of the whole cached list, not the
                // window. A null or empty list throws, and the catch below skips this widget.
                setUpdateText_WXVGA_3x3(views, mStockList);
                // Old children are removed first, because addView appends and repeated scrolls
                // would otherwise stack include layouts.
                views.removeAllViews(R.id.include_layout);
                views.addView(R.id.include_layout, viewsInclude);
                buildInfo_WXVGA_3x3(viewsInclude, tmpStockList, mId);
                update_layout(views, mId, true);
            } catch (Exception e) {
                // skip this widget
            }

        }

    }

    /**
     * This shows the update time of the first item in the given list. An empty list throws
     * IndexOutOfBoundsException.
     */
    private void setUpdateText_WXVGA_3x3(RemoteViews views, ArrayList<StockItem> stockList) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort2x(context, stockList.get(0).getUpdateDate()));
    }

    /**
     * Only the dbfull panel is set in this update. No other panel's visibility is touched.
     */
    private void setDBFullUI_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);
        views.setViewVisibility(R.id.dbfull, View.VISIBLE);
        update_layout(views, 303);
    }

    private void setNormalUI_WXVGA_3x3(int[] appWidgetId) {

        String lastSymbol = null;

        // The helper and the stock list are created lazily and kept in statics. Once loaded, the
        // list is not reread here.
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }

        if (mStockList == null) {
            mStockList = mDbHelper.selectAllStockMainInfo();
        }

        // One RemoteViews is reused for every widget in the loop, so each update also carries the
        // actions added for the widgets before it.
        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

        // When no stocks are stored, the empty layout is shown instead.
        if (mStockList != null && mStockList.size() > 0) {
            hideRefresh_WXVGA_3x3(views);
            ArrayList<StockItem> tmpStockList;

            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            views.setViewVisibility(R.id.include_layout, View.VISIBLE);
            views.setViewVisibility(R.id.nostock, View.GONE);
            views.setViewVisibility(R.id.dbfull, View.GONE);
            views.setViewVisibility(R.id.connectfail, View.GONE);
            views.setViewVisibility(R.id.nowloading, View.GONE);
            views.setViewVisibility(R.id.add_layout, View.GONE);

            int firstSymbolNum = 0;
            for (int mId : appWidgetId) {
                if (items_WXVGA_3x3.containsKey(mId)) {
                    lastSymbol = items_WXVGA_3x3.get(mId);
                }
                if (lastSymbol == null) {
                    firstSymbolNum = 0;
                } else {
                    // This steps back two positions from the last symbol shown. indexOf returns -1
                    // when that symbol is no longer in the list, which makes the start -3.
                    firstSymbolNum = mStockList.indexOf(getItemBySymbol(lastSymbol)) - 2;
                }
                // A negative start wraps by the list size. With 8 stocks, a last symbol at index 1
                // gives -1, which becomes 7. A missing symbol gives -3, which becomes 5.
                if (firstSymbolNum < 0) {
                    firstSymbolNum += (mStockList.size() - 1) + 1;
                }
                tmpStockList = makeItemList(firstSymbolNum, 5);
                items_WXVGA_3x3.put(mId, tmpStockList.get(tmpStockList.size() - 1).getSymbol());
                // The update time here comes from the first item of this widget's window.
                setUpdateText_WXVGA_3x3(views, tmpStockList);
                buildInfo_WXVGA_3x3(views, tmpStockList, mId);
                update_layout(views, mId, true);
            }
        } else {
            // no stocks stored
            setEmptyUI_WXVGA_3x3();
        }

    }

    private void buildInfo_WXVGA_3x3(RemoteViews views, ArrayList<StockItem> quotes, int widgetId) {

        Intent intent;
        PendingIntent pendingIntent;

        // Exactly five slots are drawn. Missing or null entries are turned into empty slots.
        for (int i = 0; i < 5; i++) {
            if (quotes.size() > i && quotes.get(i) != null) {

                // After the loop, lastsymbol holds the symbol of the last filled slot.
                lastsymbol = quotes.get(i).getSymbol();


                SLog.e("",quotes.get(i).getUpdown() + quotes.get(i).getChange() + quotes.get(i).getName());
                views.setTextViewText(notemptystock_3x3[i], quotes.get(i).getName());

                //intent
                views.setViewVisibility(mainback_3x3[i], View.VISIBLE);
                intent = new Intent(Intent.ACTION_VIEW);

                intent.setComponent(new ComponentName(context, StockView.class));

                intent.putExtra("symbol", quotes.get(i).getSymbol());
                intent.putExtra("WIDGET_ID", widgetId);

                // This uses the same scheme as the 3x2 grid with base 303. For example, widget 7,
                // slot 4 gives 70000+303+4 = 70307.
                pendingIntent = PendingIntent.getActivity(context, widgetId * 10000
                        + 303 + i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(mainback_3x3[i], pendingIntent);

                if ("-".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x3[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x3[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("-", ""));
                    views.setTextViewText(percent_3x3[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("-", "") + "%");
                    views.setTextColor(change_3x3[i], -2818048);
                    views.setTextColor(percent_3x3[i], -2818048);
                    views.setImageViewResource(iconupdown_3x3[i], R.drawable.widget_icon_arrow_down);


                    views.setImageViewResource(iconplusminus_3x3[i], R.drawable.widget_icon_arrow_minus);
                    views.setViewVisibility(iconupdown_3x3[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x3[i], View.VISIBLE);

                } else if ("+".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x3[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x3[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("+", ""));
                    views.setTextViewText(percent_3x3[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("+", "") + "%");
                    views.setTextColor(change_3x3[i], -14768100);
                    views.setTextColor(percent_3x3[i], -14768100);
                    views.setImageViewResource(iconupdown_3x3[i], R.drawable.widget_icon_arrow_up);


                    views.setImageViewResource(iconplusminus_3x3[i], R.drawable.widget_icon_arrow_plus);
                    views.setViewVisibility(iconupdown_3x3[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x3[i], View.VISIBLE);

                } else {
                    views.setTextViewText(price_3x3[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x3[i], Util.changeDigitFormat(quotes.get(i).getChange(), context));
                    views.setTextViewText(percent_3x3[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context) + "%");
                    views.setTextColor(change_3x3[i], -13487566);
                    views.setTextColor(percent_3x3[i], -13487566);
                    views.setViewVisibility(iconupdown_3x3[i], View.GONE);
                    views.setViewVisibility(iconplusminus_3x3[i], View.GONE);
                }
            } else {
                SLog.e("", "empay slot");
                //empty
                views.setViewVisibility(mainback_3x3[i], View.GONE);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context,
                        MenuAdd.class));
                intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
                pendingIntent = PendingIntent.getActivity(context, i + 303, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.nostock_inflate, pendingIntent);
            }
        }

        // The add prompt is hidden only when exactly five quotes are passed.
        if (5 == quotes.size()) {
            // All slots filled: hide add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.GONE);
        } else {
            // Free slot left: show add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
        }

        setNormalEvent_WXVGA_3x3(views);
    }

    private void setNormalEvent_WXVGA_3x3(RemoteViews views) {

        // update Button Click Event
        Intent intent, action;
        PendingIntent pendingIntent;
        intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        pendingIntent = PendingIntent.getBroadcast(context,
                303, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pendingIntent);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pendingIntent);

        // stockquote api
        action = new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://finance.yahoo.com/"));
        pendingIntent = PendingIntent.getActivity(context, 303,
                action, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pendingIntent);
    }

    private void setEmptyUI_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

        hideRefresh_WXVGA_3x3(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        setEmptyEvent_WXVGA_3x3(views);

        update_layout(views, 303);
    }

    private void setEmptyEvent_WXVGA_3x3(RemoteViews views) {

        // add Button Click Event
        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context,
                MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        pendingIntent = PendingIntent.getActivity(context, 303, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.nostock, pendingIntent);
    }

    private void showNetworkError_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

        hideRefresh_WXVGA_3x3(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        update_layout(views, 303);
    }

    private void showRefresh_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);
        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 303);

    }

    /**
     * This overload only edits the given views. The overload below builds its own RemoteViews and
     * pushes it.
     */
    private void hideRefresh_WXVGA_3x3(RemoteViews views) {

        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    private void hideRefresh_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);
        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(views, 303);

    }

}
