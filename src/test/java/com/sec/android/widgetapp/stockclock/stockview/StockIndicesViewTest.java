/*
 * Opens StockIndicesView from a row of StockList's Major indices tab and checks the index's quote
 * and the graphs for each period. It also checks whether opening fetches again, depending on how
 * old the last fetch is, and that coming back from the settings, after the gallery wrapped from
 * the tenth index to the first, keeps the screen and its page. saveIndex writes a complete index
 * row and a saved graph stamped with the same time, so the screen has something to show without
 * fetching. Its price of 1.00 differs from the market price, which lets a test tell a kept quote
 * from a fetched one.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.assertGraphOf;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.assertQuoteShown;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.awaitRefreshed;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.loadingDialog;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.money;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.openMarkets;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.row;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.saveGraph;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.saveStock;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.swipeToNext;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.tapTab;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import finance.FinanceMarket;
import finance.FinanceMarket.Instrument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** StockIndicesView, opened by a row of StockList's Major indices tab. */
@RunWith(RobolectricTestRunner.class)
public class StockIndicesViewTest {

    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
        db = new DBHelper(RuntimeEnvironment.getApplication());
        saveStock(db, "AAPL", "Apple Inc.", 0);
    }

    /** A saved index as its last fetch left it minutesAgo (price 1.00), with a small saved graph. */
    private void saveIndex(String symbol, long minutesAgo) {
        // Epoch milliseconds as a string: 31 minutes ago is now minus 1,860,000 ms.
        String when = String.valueOf(System.currentTimeMillis() - minutesAgo * 60 * 1000);
        Instrument index = FinanceMarket.find(symbol);
        StockMajorIndicesItem item = new StockMajorIndicesItem();
        item.setName(index.name());
        item.setSymbol(symbol);
        item.setExchange(index.exchange());
        item.setPrice("1.00");
        item.setChange("0.10");
        item.setChangePercent("11.11");
        item.setUpdateDate(when);
        db.addIndicesRow(item);
        // The graph carries the same time as the quote, so both count as fetched together.
        saveGraph(db, symbol, when);
    }

    /** Taps row position of StockList's Major indices tab and opens what that starts. */
    private static ActivityController<StockIndicesView> openFromIndicesTab(int position) throws Exception {
        StockList list = openMarkets("AAPL").get();
        tapTab(list.getWindow().getDecorView(), 1);
        // Opening the tab does not always start a fetch; when it doesn't, loadingDialog returns
        // null and there is nothing to wait for.
        if (loadingDialog() != null)
            awaitRefreshed();
        ((ListView) list.findViewById(R.id.indiceslistview)).performItemClick(row(list, R.id.indiceslistview, position),
                position, position);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(StockIndicesView.class.getName(), started.getComponent().getClassName());
        // The tap only records the intent, so the activity is built here from the intent StockList
        // started.
        return Robolectric.buildActivity(StockIndicesView.class, started).setup();
    }

    private static View page(StockIndicesView screen) {
        return ((StockClockGallery) screen.findViewById(R.id.gallery)).getSelectedView();
    }

    @Test
    public void indicesRowOpensTheIndexWithItsQuoteAndThePeriodsGraph() throws Exception {
        for (String symbol : new String[] { "^DJI", "^N225" }) {
            Instrument index = FinanceMarket.find(symbol);
            // Only the name, symbol and exchange are saved, so opening the index has to fetch its
            // quote.
            db.addIndicesRow(index.name(), symbol, "0", "0", "0", index.exchange());
        }

        StockIndicesView screen = openFromIndicesTab(1).get();
        // Running the looper lets the fetch the screen posted on opening start and show its
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();

        View page = page(screen);
        assertQuoteShown(page, "^N225", "Nikkei 225");
        // The day graph, 1d, is the one shown on opening.
        assertGraphOf("^N225", "1d", page, 2);

        // Tab index 3 switches the same page to the three-month graph.
        tapTab(page, 3);
        assertGraphOf("^N225", "3m", page, 2);
    }

    @Test
    public void openingRefetchesAnIndexFetchedOverHalfAnHourAgoButKeepsAFreshOne() throws Exception {
        // Twenty-nine and thirty-one minutes fall either side of half an hour; only the older one
        // must be fetched again.
        saveIndex("^DJI", 29);
        saveIndex("^N225", 31);

        ActivityController<StockIndicesView> fresh = openFromIndicesTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog and the saved 1.00 still shown: opening the fresh index fetched nothing.
        assertNull(loadingDialog());
        assertEquals("1.00", text(page(fresh.get()), R.id.detail_price));
        // The first screen goes through its whole lifecycle before the second opens, so only one
        // detail screen is alive at a time.
        fresh.pause().stop().destroy();

        StockIndicesView stale = openFromIndicesTab(1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The null check comes first, so a missing dialog fails as an assertion instead of
        // throwing.
        assertTrue(loadingDialog() != null && loadingDialog().isShowing());
        awaitRefreshed();
        assertEquals(money(FinanceMarket.find("^N225").price()), text(page(stale), R.id.detail_price));
    }

    @Test
    public void comingBackFromSettingsAfterSwipingFromTheTenthIndexToTheFirstKeepsTheScreen() throws Exception {
        // Ten indices, all fetched just now, so opening them never fetches; index 9 is the last in
        // the gallery.
        for (int i = 0; i < 10; i++)
            saveIndex(FinanceMarket.INDICES.get(i).symbol(), 0);

        StockIndicesView screen = openFromIndicesTab(9).get();
        assertEquals(FinanceMarket.INDICES.get(9).name(), text(page(screen), R.id.detail_name));
        // Swiping past the last index wraps round to the first.
        swipeToNext(screen.findViewById(R.id.gallery), page(screen).findViewById(R.id.detail_price));
        assertEquals(FinanceMarket.INDICES.get(0).name(), text(page(screen), R.id.detail_name));

        // Settings are started for a result; receiving RESULT_CANCELED stands for the user backing
        // out of them.
        shadowOf(screen).clickMenuItem(R.id.menu_detail_Setting);
        IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MenuSettings.class.getName(), settings.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The screen stays open and is still on the first index, the page it showed before
        // Settings opened.
        assertFalse(screen.isFinishing());
        assertEquals(FinanceMarket.INDICES.get(0).name(), text(page(screen), R.id.detail_name));
    }
}
