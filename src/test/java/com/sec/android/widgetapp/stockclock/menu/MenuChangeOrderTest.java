/*
 * Opens each change-order screen from StockList's menu or directly, drags rows by their handle
 * through the screen's own touch handling with MenuScreens.drag, and checks what Done saves and
 * what StockList shows afterwards. Stocks and indices are checked in the database, currencies in
 * currency.dat in the application's files directory. The tests expect the Done button to be
 * enabled only while the shown order differs from the saved one, and done() asserts that before
 * clicking; Cancel leaves the saved order as it was.
 */
package com.sec.android.widgetapp.stockclock.menu;

import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.app;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.drag;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.idleFor;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openChild;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openStockList;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.pickMenuItem;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.returnToParent;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.rowMiddle;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.savedIndexSymbols;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.savedStockSymbols;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedIndices;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedStocks;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapTab;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyTwoItem;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockListItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import finance.FinanceMarket;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * MenuChangeOrders, MenuChangeOrderIndices and MenuChangeOrderCurrency: a row is dragged
 * by its handle, through the screen's own touch handling, and Done saves the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuChangeOrderTest {

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
    }

    @Test
    public void draggingAStockSavesTheNewOrder() throws Exception {
        seedStocks("AAPL", "MSFT", "GOOG");
        DBHelper db = new DBHelper(app());
        StockItem apple = db.selectStockMainInfoObject("AAPL");
        // AAPL's quote gets a link before the screen opens, so it can be checked once the new
        // order is saved.
        apple.setLinkUrl("https://finance.yahoo.com/quote/AAPL/");
        db.updateStockMainInfo(apple);
        ActivityController<StockList> list = openStockList();
        Intent started = pickMenuItem(list.get(), R.id.menu_ChangeOrders);
        MenuChangeOrders screen = openChild(list, MenuChangeOrders.class, started).get();
        ListView rows = screen.findViewById(R.id.settings_list);
        // Before any drag the shown order is the saved one, so Done starts disabled.
        assertFalse("order unchanged, nothing to save", screen.findViewById(R.id.menu_changeorder_button).isEnabled());

        // Row 0 dropped at the middle of row 2 moves AAPL to the end: AAPL, MSFT, GOOG becomes
        // MSFT, GOOG, AAPL.
        drag(screen, rows, 0, rowMiddle(rows, 2), 0);
        assertEquals(names("MSFT", "GOOG", "AAPL"), shownNames(rows));
        done(screen);

        assertEquals(screen.getString(R.string.change_message), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("MSFT", "GOOG", "AAPL"), savedStockSymbols());
        // The stored quote, link included, moves with its stock.
        assertEquals("https://finance.yahoo.com/quote/AAPL/", db.selectStockMainInfoObject("AAPL").getLinkUrl());
        // Two seconds of idle time pass before the last broadcast is read, which must then carry
        // the UPDATE action.
        idleFor(2000);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.yahoofinance.revival.UPDATE", sent.get(sent.size() - 1).getAction());
        returnToParent(list, started, screen);
        ListView myMarkets = list.get().findViewById(R.id.stocklistview);
        // Back in StockList, the first row of its stock list is MSFT, so the parent shows the
        // saved order.
        assertEquals("MSFT", ((StockItem) myMarkets.getItemAtPosition(0)).getSymbol());
    }

    @Test
    public void draggingAnIndexSavesTheNewOrder() throws Exception {
        seedStocks("AAPL");
        seedIndices("^DJI", "^IXIC", "^GSPC", "^FTSE");
        ActivityController<StockList> list = openStockList();
        // Tab 1 shows the indices; the wait lasts until ^DJI has an update date, that is until
        // figures fetched for the tab are stored.
        tapTab(list.get(), 1);
        DBHelper db = new DBHelper(app());
        waitFor(() -> db.selectStockIndicesObject("^DJI").getUpdateDate() != null);
        Intent started = pickMenuItem(list.get(), R.id.menu_ChangeOrders_indics);
        MenuChangeOrderIndices screen = openChild(list, MenuChangeOrderIndices.class, started).get();
        ListView rows = screen.findViewById(R.id.settings_list);

        // Row 3, ^FTSE, dropped at row 1's middle takes that place and pushes ^IXIC and ^GSPC down
        // one.
        drag(screen, rows, 3, rowMiddle(rows, 1), 0);
        done(screen);

        assertEquals(List.of("^DJI", "^FTSE", "^IXIC", "^GSPC"), savedIndexSymbols());
        // The fetched figures move with their index.
        assertEquals(String.format(Locale.US, "%.2f", FinanceMarket.find("^FTSE").price()),
                db.selectStockIndicesObject("^FTSE").getPrice());
        idleFor(2000);
        returnToParent(list, started, screen);
        ListView indices = list.get().findViewById(R.id.indiceslistview);
        // ^FTSE is now second in StockList's indices list too.
        assertEquals("^FTSE", ((StockMajorIndicesItem) indices.getItemAtPosition(1)).getSymbol());
    }

    @Test
    public void draggingACurrencySavesTheNewOrder() throws Exception {
        seedStocks("AAPL");
        ActivityController<StockList> list = openStockList();
        tapTab(list.get(), 2);
        ListView currencies = list.get().findViewById(R.id.stocklistview_curr);
        // The tab fetches the rates against the default currency, USD, when it first opens.
        waitFor(() -> currencies.getCount() == 7);
        Intent started = pickMenuItem(list.get(), R.id.menu_ChangeOrders_qurrency);
        MenuChangeOrderCurrency screen = openChild(list, MenuChangeOrderCurrency.class, started).get();
        ListView rows = screen.findViewById(R.id.settings_list);
        // The order screen lists eight currencies, the default USD among them, against the tab's
        // seven pairs.
        assertEquals(8, rows.getCount());

        // Row 1 dropped at row 3's middle: EUR moves from second place to fourth, and JPY and GBP
        // move up one.
        drag(screen, rows, 1, rowMiddle(rows, 3), 0);
        done(screen);
        // currency.dat is read after 1000 of idle time, so the save is expected to have finished
        // within it.
        idleFor(1000);

        // The file holds one currency code a line, in the order the screen shows.
        List<String> saved = Files.readAllLines(app().getFilesDir().toPath().resolve("currency.dat"));
        assertEquals(List.of("USD", "JPY", "GBP", "EUR", "CHF", "CAD", "AUD", "KRW"), saved);
        returnToParent(list, started, screen);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < currencies.getCount(); i++)
            shown.add(((StockCurrencyTwoItem) currencies.getItemAtPosition(i)).getSecondSymbol());
        // One row a currency other than the default, each against it, in the new order.
        assertEquals(List.of("JPYUSD=X", "GBPUSD=X", "EURUSD=X", "CHFUSD=X", "CADUSD=X", "AUDUSD=X", "KRWUSD=X"), shown);
    }

    @Test
    public void draggingARowBackLeavesNothingToSaveAndCancelKeepsTheOrder() throws Exception {
        seedStocks("AAPL", "MSFT", "GOOG");
        // Opened directly, without StockList, since only the screen's list and the database are
        // checked.
        MenuChangeOrders screen = Robolectric
                .buildActivity(MenuChangeOrders.class, new Intent(app(), MenuChangeOrders.class)).setup().get();
        ListView rows = screen.findViewById(R.id.settings_list);

        drag(screen, rows, 0, rowMiddle(rows, 1), 0);
        assertTrue(screen.findViewById(R.id.menu_changeorder_button).isEnabled());
        drag(screen, rows, 1, rowMiddle(rows, 0), 0);
        assertEquals(names("AAPL", "MSFT", "GOOG"), shownNames(rows));
        assertFalse("back in the saved order", screen.findViewById(R.id.menu_changeorder_button).isEnabled());

        // A change is made and then cancelled: Cancel finishes the screen and the database keeps
        // AAPL, MSFT, GOOG.
        drag(screen, rows, 2, rowMiddle(rows, 0), 0);
        screen.findViewById(R.id.menu_changeorder_cancel_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("AAPL", "MSFT", "GOOG"), savedStockSymbols());
    }

    @Test
    public void draggingPastTheScreenEdgeScrollsToTheEndsOfALongList() throws Exception {
        String[] symbols = { "AAPL", "MSFT", "GOOG", "AMZN", "YHOO", "005930.KS", "7203.T", "SAP.DE", "NESN.SW" };
        seedStocks(symbols);
        MenuChangeOrders screen = Robolectric
                .buildActivity(MenuChangeOrders.class, new Intent(app(), MenuChangeOrders.class)).setup().get();
        ListView rows = screen.findViewById(R.id.settings_list);
        // With nine stocks the last visible position is below 8, so some rows start off screen.
        assertTrue("the list is longer than the screen", rows.getLastVisiblePosition() < symbols.length - 1);

        // Held at the bottom edge, the list scrolls on until the row is the last one.
        drag(screen, rows, 0, rows.getHeight() - 10, 5000);
        assertEquals(List.of("MSFT", "GOOG", "AMZN", "YHOO", "005930.KS", "7203.T", "SAP.DE", "NESN.SW", "AAPL"),
                shownSymbols(rows));
        // And back: the last row, held at the top edge, becomes the first.
        int last = symbols.length - 1;
        // The last row held 10 pixels below the top returns the list to the seeded order, so Done
        // is disabled again.
        drag(screen, rows, last, 10, 5000);
        assertEquals(List.of(symbols), shownSymbols(rows));
        assertFalse(screen.findViewById(R.id.menu_changeorder_button).isEnabled());
    }

    private static void done(Activity screen) {
        // Done must be enabled before it is clicked, so a drag that left the order unchanged fails
        // the test here.
        assertTrue("new order to save", screen.findViewById(R.id.menu_changeorder_button).isEnabled());
        screen.findViewById(R.id.menu_changeorder_button).performClick();
    }

    private static List<String> names(String... symbols) {
        List<String> names = new ArrayList<String>();
        for (String symbol : symbols)
            names.add(FinanceMarket.find(symbol).name());
        return names;
    }

    private static List<String> shownNames(ListView rows) {
        List<String> names = new ArrayList<String>();
        // Reads only the child views, the rows currently laid out, through their TextView_Main_Row
        // text, so unlike shownSymbols it misses rows scrolled away.
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.TextView_Main_Row)).getText().toString());
        return names;
    }

    /** The symbols of every row of the screen's list, shown or scrolled away. */
    private static List<String> shownSymbols(ListView rows) {
        List<String> symbols = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++)
            symbols.add(((StockListItem) rows.getItemAtPosition(i)).getSymbol());
        return symbols;
    }
}
