package com.sec.android.widgetapp.stockclock.menu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ListView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.ScreenTestSupport;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import finance.FinanceMarket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * What the menu-screen tests share: data seeded through the app's DBHelper, the parent screen
 * opened as the app opens it, its options menu as the system builds it, the child screen opened
 * with the intent the parent sent, and the user's touches.
 */
final class MenuScreens {

    private MenuScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves stocks of the stand-in's table, in the given order, as the app saves a chosen stock. */
    static void seedStocks(String... symbols) {
        DBHelper db = new DBHelper(app());
        for (String symbol : symbols) {
            FinanceMarket.Instrument stock = FinanceMarket.find(symbol);
            StockItem info = new StockItem();
            info.setName(stock.name());
            info.setSymbol(stock.symbol());
            info.setExchange(stock.exchange());
            info.setPrice("N/A");
            info.setChange("N/A");
            info.setChangePercent("N/A");
            info.setUpdown("N");
            info.setUpdateDate(String.valueOf(System.currentTimeMillis()));
            db.addStockMainInfo(info);
            db.addStockRow(stock.name(), stock.symbol(), stock.exchange());
        }
        db.close();
    }

    /** Saves indices of the stand-in's table, in the given order. */
    static void seedIndices(String... symbols) {
        DBHelper db = new DBHelper(app());
        for (String symbol : symbols) {
            FinanceMarket.Instrument index = FinanceMarket.find(symbol);
            db.addIndicesRow(index.name(), index.symbol(), "0", "0", "0", index.exchange());
        }
        db.close();
    }

    static List<String> savedStockSymbols() {
        List<String> symbols = new ArrayList<String>();
        DBHelper db = new DBHelper(app());
        db.getAllStockList().forEach(item -> symbols.add(item.getSymbol()));
        db.close();
        return symbols;
    }

    static List<String> savedIndexSymbols() {
        List<String> symbols = new ArrayList<String>();
        DBHelper db = new DBHelper(app());
        for (StockMajorIndicesItem item : db.selectAllIndicesList())
            symbols.add(item.getSymbol());
        db.close();
        return symbols;
    }

    /** StockList as StockView's "Market" menu item opens it. */
    static ActivityController<StockList> openStockList() {
        Intent intent = new Intent(app(), StockList.class).setFlags(30);
        ActivityController<StockList> controller = Robolectric.buildActivity(StockList.class, intent).setup();
        idle();
        return controller;
    }

    /** Taps the tab at index on a screen whose TabHost is R.id.detailtabhost. */
    static void tapTab(Activity screen, int index) {
        ScreenTestSupport.tapTab(screen.getWindow().getDecorView(), index);
    }

    /**
     * Opens the options menu as the system does (create, prepare), checks that the item is there
     * and enabled, and selects it.
     */
    static void selectMenuItem(Activity screen, int itemId) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertNotNull("menu item " + screen.getResources().getResourceEntryName(itemId), item);
        assertTrue("menu item enabled", item.isEnabled());
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Selects a menu item and returns the intent of the screen it started. */
    static Intent pickMenuItem(Activity screen, int itemId) {
        selectMenuItem(screen, itemId);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull("a screen was started", started);
        return started;
    }

    /**
     * Opens the screen a parent started, with the parent's lifecycle around it: paused while the
     * child comes up, then stopped.
     */
    static <T extends Activity> ActivityController<T> openChild(ActivityController<? extends Activity> parent,
            Class<T> type, Intent started) {
        parent.pause();
        ActivityController<T> child = Robolectric.buildActivity(type, started).setup();
        parent.stop();
        idle();
        return child;
    }

    /**
     * The finished child's result goes back to the parent as the system delivers it: the parent
     * restarts, gets onActivityResult, then resumes.
     */
    static void returnToParent(ActivityController<? extends Activity> parent, Intent started, Activity child) {
        assertTrue("the child screen closed", child.isFinishing());
        parent.restart();
        shadowOf(parent.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
        idle();
    }

    /** Taps the row at an adapter position, scrolling the list to it first if need be. */
    static void tapRow(ListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idleFor(50);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " shown", row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, so delayed messages (toast handlers, timers) run. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for work done on the app's worker threads: idles the main looper, letting its clock run
     * on in small steps so that the app's delayed posts run too, until condition holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        FinanceTestSupport.idleUntil(condition, 60000);
    }

    /**
     * A user's drag through the screen's window: press the row's drag handle, hold it for a long
     * press, move the finger in small steps to y (in the list's coordinates), hold it there for
     * holdMillis (the list scrolls on its own near its edges) and lift it.
     */
    static void drag(Activity screen, ListView list, int fromPosition, float toY, long holdMillis) {
        View row = list.getChildAt(fromPosition - list.getFirstVisiblePosition());
        View handle = row.findViewById(R.id.order_touch_icon);
        int[] handleAt = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(handleAt);
        list.getLocationInWindow(listAt);
        float x = handleAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] + handle.getHeight() / 2f;
        float targetY = listAt[1] + toY;
        long down = SystemClock.uptimeMillis();
        touch(screen, down, MotionEvent.ACTION_DOWN, x, y);
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        float step = targetY > y ? 8 : -8;
        while (Math.abs(targetY - y) > 8) {
            y += step;
            touch(screen, down, MotionEvent.ACTION_MOVE, x, y);
            idleFor(16);
        }
        touch(screen, down, MotionEvent.ACTION_MOVE, x, targetY);
        for (long held = 0; held < holdMillis; held += 50) {
            idleFor(50);
            touch(screen, down, MotionEvent.ACTION_MOVE, x, targetY);
        }
        touch(screen, down, MotionEvent.ACTION_UP, x, targetY);
        idle();
    }

    /** The y, in the list's coordinates, of the middle of the row shown at an adapter position. */
    static float rowMiddle(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2f;
    }

    private static void touch(Activity screen, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
    }
}
