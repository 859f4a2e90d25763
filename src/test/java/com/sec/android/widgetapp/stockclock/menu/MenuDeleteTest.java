/*
 * Tests MenuDelete for stocks and MenuDeleteIndices for indices. In both screens row 0 is a
 * "select all" row and the saved items follow it. The tests seed rows through DBHelper and open
 * the delete screen from StockList's options menu with pickMenuItem and openChild. They then check
 * rows, press the delete button, and assert on the toast, on what DBHelper still holds and, after
 * returnToParent, on what StockList shows. The last test opens MenuDelete alone to follow how the
 * "select all" row tracks rows checked by hand. lastBroadcast reads the update broadcast the app
 * sends after a delete.
 */
package com.sec.android.widgetapp.stockclock.menu;

import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.app;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.idleFor;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openChild;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openStockList;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.pickMenuItem;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.returnToParent;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.savedIndexSymbols;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.savedStockSymbols;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedIndices;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedStocks;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapRow;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapTab;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MenuDelete and MenuDeleteIndices: check rows, delete them. */
@RunWith(RobolectricTestRunner.class)
public class MenuDeleteTest {

    /**
     * Runs before every test, ahead of the seeding helpers, which look symbols up through
     * FinanceMarket.
     */
    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
    }

    @Test
    public void deleteRemovesTheCheckedStocks() throws Exception {
        seedStocks("AAPL", "MSFT", "GOOG", "YHOO");
        ActivityController<StockList> list = openStockList();
        Intent started = pickMenuItem(list.get(), R.id.menu_Delete);
        MenuDelete delete = openChild(list, MenuDelete.class, started).get();
        ListView rows = delete.getListView();
        // Row 0 is "select all"; the stocks follow in their saved order.
        assertEquals(List.of("AAPL", "MSFT", "GOOG", "YHOO").size() + 1, rows.getCount());
        // The delete button starts disabled and is enabled only while at least one row is checked.
        assertFalse("nothing checked, nothing to delete", delete.findViewById(R.id.deletebutton).isEnabled());

        // Rows 1 and 3 are AAPL and GOOG, because row 0 is "select all"; MSFT and YHOO should
        // remain.
        tapRow(rows, 1);
        tapRow(rows, 3);
        assertTrue(delete.findViewById(R.id.deletebutton).isEnabled());
        delete.findViewById(R.id.deletebutton).performClick();

        assertEquals(delete.getString(R.string.delete_message), ShadowToast.getTextOfLatestToast());
        // The rows are already gone from the database before any delayed message runs.
        assertEquals(List.of("MSFT", "YHOO"), savedStockSymbols());
        // The update broadcast is checked only after letting the main looper's clock run 2000 ms,
        // so the delayed posts after the delete have run.
        idleFor(2000);
        assertEquals("com.yahoofinance.revival.UPDATE", lastBroadcast().getAction());
        returnToParent(list, started, delete);
        // The restarted StockList reloads its list from the database and shows the 2 stocks left.
        assertEquals(2, ((ListView) list.get().findViewById(R.id.stocklistview)).getCount());
    }

    @Test
    public void deleteIndicesRemovesTheCheckedIndices() throws Exception {
        // A stock is seeded as well, so StockList has something on its first tab.
        seedStocks("AAPL");
        seedIndices("^DJI", "^IXIC", "^GSPC");
        ActivityController<StockList> list = openStockList();
        // Tab 1 is the indices tab.
        tapTab(list.get(), 1);
        ListView shown = list.get().findViewById(R.id.indiceslistview);
        // Indices never fetched are fetched when the tab opens.
        waitFor(() -> new DBHelper(app())
                .selectStockIndicesObject("^DJI").getUpdateDate() != null);
        Intent started = pickMenuItem(list.get(), R.id.menu_Delete_indics);
        MenuDeleteIndices delete = openChild(list, MenuDeleteIndices.class, started).get();

        // Row 2 is ^IXIC: "select all" is row 0 and ^DJI is row 1.
        tapRow(delete.getListView(), 2);
        delete.findViewById(R.id.deletebutton).performClick();

        assertEquals(delete.getString(R.string.delete_message), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("^DJI", "^GSPC"), savedIndexSymbols());
        idleFor(2000);
        returnToParent(list, started, delete);
        // shown was looked up before the delete screen opened and is the same ListView after the
        // restart; 3 indices less 1 leaves 2.
        assertEquals(2, shown.getCount());
    }

    @Test
    public void selectAllChecksEveryStockAndDeletingThemAllClosesTheList() throws Exception {
        seedStocks("AAPL", "MSFT", "GOOG");
        ActivityController<StockList> list = openStockList();
        Intent started = pickMenuItem(list.get(), R.id.menu_Delete);
        MenuDelete delete = openChild(list, MenuDelete.class, started).get();
        ListView rows = delete.getListView();

        // Tapping "select all" checks every row, itself included, as the loop checks position by
        // position.
        tapRow(rows, 0);
        for (int position = 0; position < rows.getCount(); position++)
            assertTrue("checked " + position, rows.isItemChecked(position));
        delete.findViewById(R.id.deletebutton).performClick();
        idleFor(2000);

        // Every stock is deleted, so the saved list is empty.
        assertEquals(List.of(), savedStockSymbols());
        returnToParent(list, started, delete);
        // With no stock left, StockList finishes itself with RESULT_OK once the result comes back.
        assertTrue("nothing left to list", list.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
    }

    @Test
    public void selectAllFollowsTheRowsCheckedByHand() throws Exception {
        seedStocks("AAPL", "MSFT");
        // MenuDelete is built on its own; its rows come straight from the seeded database.
        MenuDelete delete = Robolectric
                .buildActivity(MenuDelete.class, new Intent(app(), MenuDelete.class)).setup().get();
        ListView rows = delete.getListView();

        // Checking one of two stocks leaves "select all" unchecked.
        tapRow(rows, 1);
        assertFalse(rows.isItemChecked(0));
        tapRow(rows, 2);
        assertTrue("every stock checked checks select all", rows.isItemChecked(0));
        tapRow(rows, 1);
        assertFalse("one unchecked unchecks select all", rows.isItemChecked(0));
        // The next tap on select all checks everything, it does not clear.
        tapRow(rows, 0);
        assertTrue(rows.isItemChecked(1));
        assertTrue(rows.isItemChecked(2));
        // A second tap on a checked "select all" unchecks every stock, which disables the delete
        // button again.
        tapRow(rows, 0);
        assertFalse(rows.isItemChecked(1));
        assertFalse(rows.isItemChecked(2));
        assertFalse("nothing checked, nothing to delete", delete.findViewById(R.id.deletebutton).isEnabled());
    }

    /**
     * Returns the latest broadcast the application sent; with none sent, sent.size() - 1 is -1 and
     * the get throws IndexOutOfBoundsException.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
