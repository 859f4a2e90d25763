/*
 * Tests MenuIndicesAdd, the screen that lists one region's indices, fetched from the finance
 * service, and saves the one tapped. The screen receives the region's symbols as a comma-joined
 * "fullsymbol" extra and its title as "title". It shows a loading dialog until the fetched rows
 * are in the list. The tests open it from StockList's region dialog, straight with the America
 * intent through openAmerica, or as from an index's detail with "after_add_goto_list". They then
 * check what DBHelper saved, the toast for a saved or over-limit index, and where the screen goes
 * after the add. waitForList ties the tests to the loading dialog: it waits for that dialog to
 * close before reading the rows.
 */
package com.sec.android.widgetapp.stockclock.menu;

import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.app;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.idleFor;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openChild;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openStockList;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.returnToParent;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.savedIndexSymbols;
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TabHost;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import finance.FinanceMarket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MenuIndicesAdd: the indices of a region, fetched from the service, one added at a tap. */
@RunWith(RobolectricTestRunner.class)
public class MenuIndicesAddTest {

    /**
     * The America region's symbols, in the order the list shows them: 0 ^MERV, 1 ^BVSP, 2 ^GSPTSE,
     * 3 ^MXX, 4 ^GSPC.
     */
    private static final String AMERICA = "^MERV,^BVSP,^GSPTSE,^MXX,^GSPC";
    /**
     * The symbols StockList sends for the fifth region in its dialog; row 0 is CMA.CA and row 1 is
     * ^TA100.
     */
    private static final String AFRICA_MIDDLE_EAST = "CMA.CA,^TA100";

    /**
     * Runs before every test, ahead of the seeding and of the screens' fetches.
     */
    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
    }

    @Test
    public void aRegionsIndexIsAddedFromTheFetchedList() throws Exception {
        seedStocks("AAPL");
        seedIndices("^DJI", "^GSPC");
        ActivityController<StockList> list = openStockList();
        tapTab(list.get(), 1);
        DBHelper db = new DBHelper(app());
        // Only once ^DJI has an update date has the indices tab finished its own fetch, so the
        // menu is used on a settled screen.
        waitFor(() -> db.selectStockIndicesObject("^DJI").getUpdateDate() != null);

        // The menu item asks for the region first.
        MenuScreens.selectMenuItem(list.get(), R.id.menu_Add_indics);
        // Item 4 of the region dialog is the Africa and Middle East region, as the extras checked
        // next show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AFRICA_MIDDLE_EAST, started.getStringExtra("fullsymbol"));
        assertEquals(list.get().getString(R.string.major_index_africa_mideast), started.getStringExtra("title"));
        MenuIndicesAdd add = openChild(list, MenuIndicesAdd.class, started).get();
        ListView indices = add.findViewById(R.id.indiceslistview);
        waitForList(indices, 2);

        // The rows keep the order of the fullsymbol string, not an order by name.
        assertEquals(List.of(AFRICA_MIDDLE_EAST.split(",")), symbols(indices));
        // The dark row texts sit on the light list, as in StockList's tabs.
        assertEquals(Color.WHITE, ((ColorDrawable) indices.getBackground()).getColor());
        // Row 1 is ^TA100.
        tapRow(indices, 1);

        assertTrue(add.isFinishing());
        // The new index is added after the ones already saved.
        assertEquals(List.of("^DJI", "^GSPC", "^TA100"), savedIndexSymbols());
        StockMajorIndicesItem saved = db.selectAllIndicesList().get(2);
        assertEquals(FinanceMarket.find("^TA100").name(), saved.getName());
        // The saved price is the fetched price with two decimals in Locale.US; for example, 1234.5
        // would be saved as "1234.50".
        assertEquals(String.format(Locale.US, "%.2f", FinanceMarket.find("^TA100").price()), saved.getPrice());
        returnToParent(list, started, add);
        // The restarted StockList reloads its indices tab and shows 2 seeded plus 1 added.
        assertEquals(3, ((ListView) list.get().findViewById(R.id.indiceslistview)).getCount());
    }

    @Test
    public void aSavedIndexIsRefusedAndTheTenthIsTheLast() throws Exception {
        // Eight indices are saved, ^GSPC among them, and ^GSPC is America's row 4.
        seedIndices("^DJI", "^IXIC", "^GSPC", "^FTSE", "^GDAXI", "^FCHI", "^N225", "^HSI");
        MenuIndicesAdd add = openAmerica();

        // Tapping an index already saved only shows a toast; the screen stays open and nothing is
        // saved.
        tapRow(add.findViewById(R.id.indiceslistview), 4);
        assertEquals(add.getString(R.string.already_registered_message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // The ninth is added and the screen closes; the tenth is added with the limit's message.
        tapRow(add.findViewById(R.id.indiceslistview), 0);
        assertTrue(add.isFinishing());
        add = openAmerica();
        // Row 1, ^BVSP, is saved as the tenth; the limit message has 10 filled in, and the screen
        // closes only after the 2000 ms idle below.
        tapRow(add.findViewById(R.id.indiceslistview), 1);
        String limit = String.format(add.getString(R.string.message_maximum_indices_saved), 10);
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertEquals(10, savedIndexSymbols().size());
        idleFor(2000);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result tells StockList to show tab 1, the indices tab; 0 is only the default if the
        // extra were missing.
        assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("tab", 0));

        // With ten saved, nothing more is added.
        add = openAmerica();
        // Row 2, ^GSPTSE, is refused with the same message and is not saved.
        tapRow(add.findViewById(R.id.indiceslistview), 2);
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertEquals(10, savedIndexSymbols().size());
        assertFalse(savedIndexSymbols().contains("^GSPTSE"));
    }

    @Test
    public void fromAnIndexsDetailTheListOpensOnTheIndicesTabAfterTheAdd() throws Exception {
        seedStocks("AAPL");
        seedIndices("^DJI");
        // As StockIndicesView's Add menu item opens it.
        Intent intent = new Intent(app(), MenuIndicesAdd.class).setFlags(30).putExtra("fullsymbol", AMERICA)
                .putExtra("title", app().getString(R.string.major_index_america)).putExtra("after_add_goto_list", true);
        MenuIndicesAdd add = Robolectric.buildActivity(MenuIndicesAdd.class, intent).setup().get();
        waitForList(add.findViewById(R.id.indiceslistview), 5);
        // Row 2 is ^GSPTSE, which is saved after ^DJI.
        tapRow(add.findViewById(R.id.indiceslistview), 2);

        assertTrue(add.isFinishing());
        Intent opened = shadowOf(add).getNextStartedActivity();
        assertEquals(StockList.class.getName(), opened.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and SINGLE_TOP, so that an existing StockList is
        // brought back rather than stacked again.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.getFlags());
        // Building StockList from that intent shows that it opens on the indices tab with the new
        // index listed last.
        StockList list = Robolectric.buildActivity(StockList.class, opened).setup().get();
        MenuScreens.idle();
        TabHost tabs = list.findViewById(R.id.detailtabhost);
        assertEquals(1, tabs.getCurrentTab());
        ListView shown = list.findViewById(R.id.indiceslistview);
        assertEquals(List.of("^DJI", "^GSPTSE"), symbols(shown));
    }

    /** MenuIndicesAdd with the intent StockList sends for the America region, its list fetched. */
    private static MenuIndicesAdd openAmerica() throws InterruptedException {
        // The same intent StockList sends after the America region is chosen in its dialog.
        Intent intent = new Intent(app(), MenuIndicesAdd.class).setFlags(30).putExtra("fullsymbol", AMERICA)
                .putExtra("title", app().getString(R.string.major_index_america));
        MenuIndicesAdd add = Robolectric.buildActivity(MenuIndicesAdd.class, intent).setup().get();
        waitForList(add.findViewById(R.id.indiceslistview), 5);
        return add;
    }

    /**
     * Takes the latest dialog, which is the loading dialog shown at setup, and waits for it to be
     * dismissed. It then lets the clock run 20 ms so posts made on dismissal reach the list, and
     * checks the row count.
     */
    private static void waitForList(ListView indices, int count) throws InterruptedException {
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
        idleFor(20);
        assertEquals(count, indices.getCount());
    }

    /**
     * Collects each row's symbol in adapter order, for comparison with the fullsymbol order or the
     * saved order.
     */
    private static List<String> symbols(ListView indices) {
        List<String> symbols = new ArrayList<String>();
        for (int i = 0; i < indices.getCount(); i++)
            symbols.add(((StockMajorIndicesItem) indices.getItemAtPosition(i)).getSymbol());
        return symbols;
    }
}
