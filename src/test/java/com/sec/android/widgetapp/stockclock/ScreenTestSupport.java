package com.sec.android.widgetapp.stockclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;
import com.sec.android.widgetapp.stockclock.stockview.StockView;

import finance.FinanceMarket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Shared by the detail and list screen tests: those screens post their steps with small delays,
 * so waiting lets the main looper's clock run; the figures a screen should show are worked out
 * from the stand-in's table.
 */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** What a stock row of the widget starts: StockView on that symbol (its PendingIntent's intent). */
    public static ActivityController<StockView> openFromWidget(String symbol, int widgetId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(app, StockView.class));
        intent.putExtra("symbol", symbol);
        intent.putExtra("WIDGET_ID", widgetId);
        return Robolectric.buildActivity(StockView.class, intent).setup();
    }

    /**
     * Opens StockList as a user gets there: from the widget's row to StockView, whose list button
     * starts it (StockView then goes to the background).
     */
    public static ActivityController<StockList> openMarkets(String symbolShown) {
        ActivityController<StockView> detail = openFromWidget(symbolShown, 7);
        View page = ((Gallery) detail.get().findViewById(R.id.gallery)).getSelectedView();
        page.findViewById(R.id.detail_switch_btn).performClick();
        Intent started = shadowOf(detail.get()).getNextStartedActivity();
        detail.pause().stop();
        return Robolectric.buildActivity(StockList.class, started).setup();
    }

    /**
     * Saves a stock to My markets through the app's DBHelper, with a quote of 1.00 fetched
     * minutesAgo and a two-point 1d graph, so that StockView shows it without a refresh when
     * minutesAgo is under 30.
     */
    public static void saveStock(DBHelper db, String symbol, String name, long minutesAgo) {
        String when = String.valueOf(System.currentTimeMillis() - minutesAgo * 60 * 1000);
        db.addStockRow(name, symbol, "NMS");
        StockItem quote = new StockItem();
        quote.setSymbol(symbol);
        quote.setName(name);
        quote.setPrice("1.00");
        quote.setChange("0.10");
        quote.setChangePercent("11.11");
        quote.setUpdown("+");
        quote.setUpdateDate(when);
        db.addStockMainInfo(quote);
        saveGraph(db, symbol, when);
    }

    /** A two-point 1d graph of symbol, saved at when, as a fetch leaves it. */
    public static void saveGraph(DBHelper db, String symbol, String when) {
        GraphData graph = new GraphData();
        graph.addGraphData(new StockGraphData(0.9, 100, 1, 0.9, "20240101"));
        graph.addGraphData(new StockGraphData(1.0, 100, 2, 1.0, "20240102"));
        graph.setUpdateDate(when);
        db.updateGraphData(symbol, "1d", graph, when);
    }

    /** The page shows symbol's name, price, change and percent as the stand-in quotes them. */
    public static void assertQuoteShown(View page, String symbol, String name) {
        FinanceMarket.Instrument quote = FinanceMarket.find(symbol);
        double change = quote.price() - quote.previousClose();
        assertEquals(name, text(page, R.id.detail_name));
        assertEquals(money(quote.price()), text(page, R.id.detail_price));
        assertEquals(money(change), text(page, R.id.detail_change));
        assertEquals(money(change / quote.previousClose() * 100) + "%", text(page, R.id.detail_percent));
    }

    /** Lets the main looper's clock run (delayed posts, timers) until condition holds, at most 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        FinanceTestSupport.idleUntil(condition, 30000);
    }

    /**
     * A finger swipe from right to left across the gallery at the height of target (a view on its
     * selected page): down, a short quick drag, up, as the gesture detector sees it on a device. The
     * gallery then scrolls to the next page frame by frame (its scroller re-posts itself at once, so
     * the clock is moved on between frames).
     */
    public static void swipeToNext(View gallery, View target) {
        int[] galleryAt = new int[2], targetAt = new int[2];
        gallery.getLocationInWindow(galleryAt);
        target.getLocationInWindow(targetAt);
        float y = targetAt[1] - galleryAt[1] + target.getHeight() / 2f, x = gallery.getWidth() * 0.6f;
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++)
            gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 60, y, 0));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int frame = 0; frame < 500 && !looper.isIdle(); frame++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
    }

    /** The loading dialog of the screen's refresh, or null when none was shown. */
    public static ProgressDialog loadingDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof ProgressDialog ? (ProgressDialog) latest : null;
    }

    /** Waits until the refresh that showed the loading dialog has ended and its result is shown. */
    public static void awaitRefreshed() throws InterruptedException {
        waitFor(() -> loadingDialog() != null && !loadingDialog().isShowing());
        // Some screens hide the dialog first and show the result a few ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Row position of a list as the list draws it (through its adapter). */
    public static View row(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the indicator of a tab of the TabHost detailtabhost under root. */
    public static void tapTab(View root, int tab) {
        ((TabHost) root.findViewById(R.id.detailtabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the page draws the period's chart from the service: its line graph's scale runs
     * from the lowest to the highest high (shown with the given number of decimals), and the
     * no-chart placeholder is not shown.
     */
    public static void assertGraphOf(String symbol, String period, View page, int decimals) throws Exception {
        double[] highs = highs(symbol, period);
        DecimalFormat format = new DecimalFormat(decimals == 2 ? "#,##0.00" : "#,##0.0000");
        assertEquals(format.format(Arrays.stream(highs).max().getAsDouble()), text(page, R.id.tab1_linemaxvalue));
        assertEquals(format.format(Arrays.stream(highs).min().getAsDouble()), text(page, R.id.tab1_lineminvalue));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab1).getVisibility());
        assertNotEquals(View.VISIBLE, page.findViewById(R.id.no_chart).getVisibility());
    }

    /** A figure as the screens show a price or change: rounded to two decimals as fetched, grouped. */
    public static String money(double value) {
        return new DecimalFormat("#,##0.00").format(new BigDecimal(value).setScale(2, RoundingMode.HALF_UP));
    }

    /** An exchange rate as the currency screens show it: fetched with six decimals, shown with four. */
    public static String rate(double value) {
        return new DecimalFormat("#,##0.0000").format(new BigDecimal(value).setScale(6, RoundingMode.HALF_UP));
    }

    /** The highs of the stand-in's chart that the app asks for the period (1d, 5d, 1m, 3m, 6m, 1y). */
    public static double[] highs(String symbol, String period) throws Exception {
        String range = period.endsWith("m") ? period + "o" : period;
        String interval = period.equals("1d") ? "5m" : period.equals("5d") ? "15m" : "1d";
        JSONArray highs = new JSONObject(FinanceMarket.chart(symbol, range, interval, System.currentTimeMillis() / 1000))
                .getJSONObject("chart").getJSONArray("result").getJSONObject(0).getJSONObject("indicators")
                .getJSONArray("quote").getJSONObject(0).getJSONArray("high");
        double[] values = new double[highs.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = highs.getDouble(i);
        return values;
    }
}
