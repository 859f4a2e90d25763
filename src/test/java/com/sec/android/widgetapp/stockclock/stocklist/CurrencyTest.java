/*
 * Opens the currency detail screen the way a user does, from a row of StockList's Currencies tab.
 * It then checks the pair's name, rate and graph on the gallery's selected page, the swap button,
 * swiping to the next pair, and a manual refresh. setUp saves one stock so StockList can open, and
 * makes USD the chosen currency so every row pairs USD with another currency. Each refresh runs
 * off the main thread; awaitTheRefreshJustStarted idles the looper, requires the loading dialog to
 * be showing, then blocks in awaitRefreshed.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.assertGraphOf;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.awaitRefreshed;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.highs;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.loadingDialog;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.openMarkets;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.rate;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.row;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.saveStock;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.swipeToNext;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.tapTab;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.CurrencyManager;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.stockview.StockClockGallery;

import finance.FinanceMarket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Currency, opened by a row of StockList's Currencies tab. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
        Application app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
        // StockList is opened on AAPL, so the stock must already be saved.
        saveStock(db, "AAPL", "Apple Inc.", 0);
        // The chosen currency is the left side of every pair the tab lists.
        CurrencyManager.getInstence().saveSelectCountry(app, "USD");
    }

    /** Taps row position of StockList's Currencies tab (fetched on that first visit) and opens what it starts. */
    private static ActivityController<Currency> openFromCurrenciesTab(int position) throws Exception {
        StockList list = openMarkets("AAPL").get();
        // Tab index 2 is Currencies; its first visit fetches the rates, so the test must wait
        // before tapping a row.
        tapTab(list.getWindow().getDecorView(), 2);
        awaitRefreshed();
        ((ListView) list.findViewById(R.id.stocklistview_curr)).performItemClick(
                row(list, R.id.stocklistview_curr, position), position, position);
        // Tapping a row only records the intent in Robolectric, so the test builds the Currency
        // activity from it.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Currency.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Currency.class, started).setup();
    }

    private static View page(Currency screen) {
        // Swiping changes the selected view, so callers fetch the page again after each swipe
        // instead of keeping an old one.
        return ((StockClockGallery) screen.findViewById(R.id.gallery)).getSelectedView();
    }

    private static double perUsd(String code) {
        // findFirst().get() throws when the code is absent from USD_RATES, which fails the test.
        return FinanceMarket.USD_RATES.stream().filter(r -> r.code().equals(code)).findFirst().get().perUsd();
    }

    /** Waits for the refresh that the last step started (its loading dialog is up). */
    private static void awaitTheRefreshJustStarted() throws InterruptedException {
        // The refresh is posted at the step before, so the looper must run before its loading
        // dialog can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
    }

    @Test
    public void currenciesRowOpensThePairWithItsGraphAndTheSwapButtonTurnsItRound() throws Exception {
        Currency screen = openFromCurrenciesTab(0).get();
        awaitTheRefreshJustStarted();
        assertEquals("USD/EUR", text(page(screen), R.id.detail_name));
        assertEquals(rate(perUsd("EUR")), text(page(screen), R.id.detail_price));
        assertGraphOf("USDEUR=X", "1d", page(screen), 4);

        // The swap turns the name and the rate round at once, before any fetch: a rate of 0.9 EUR
        // per USD becomes 1/0.9 ≈ 1.111 USD per EUR. Only then is EURUSD=X refreshed for its
        // graph.
        page(screen).findViewById(R.id.currency_exchange_btn).performClick();
        assertEquals("EUR/USD", text(page(screen), R.id.detail_name));
        assertEquals(rate(1 / perUsd("EUR")), text(page(screen), R.id.detail_price));
        awaitTheRefreshJustStarted();
        assertGraphOf("EURUSD=X", "1d", page(screen), 4);
    }

    @Test
    public void swipingToTheNextPairLoadsItAndRefreshingItAgainLeavesOneCopyOfItsGraph() throws Exception {
        Currency screen = openFromCurrenciesTab(0).get();
        awaitTheRefreshJustStarted();
        // swipeToNext flings the gallery, using a view inside the current page as the starting
        // point.
        swipeToNext(screen.findViewById(R.id.gallery), page(screen).findViewById(R.id.detail_price));
        assertEquals("USD/JPY", text(page(screen), R.id.detail_name));
        awaitTheRefreshJustStarted();

        // A second fetch of the same pair must replace its saved graph rather than add to it; the
        // size check against highs shows exactly one copy.
        screen.findViewById(R.id.detailupdatebutton).performClick();
        awaitTheRefreshJustStarted();
        // The page draws the graph that is saved for the pair.
        GraphData saved = new GraphData();
        db.getGraphData("USDJPY=X", "1d", saved);
        assertEquals(highs("USDJPY=X", "1d").length, saved.getSize());
        assertGraphOf("USDJPY=X", "1d", page(screen), 4);
    }
}
