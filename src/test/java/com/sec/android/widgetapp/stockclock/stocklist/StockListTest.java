/*
 * Covers the three tabs of StockList, opened through openMarkets. My markets lists the saved
 * stocks against a limit of twenty, its refresh button replaces saved prices with market prices,
 * and tapping a row finishes the screen with that symbol as its result. Major indices fetches the
 * saved indices on its first visit and counts them against ten. Currencies lists the chosen
 * currency against each other rate in both directions. Expected values come from FinanceMarket,
 * formatted by money and rate the way the screen formats them.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.awaitRefreshed;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.loadingDialog;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.money;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.openMarkets;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.rate;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.row;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.saveStock;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.tapTab;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.CurrencyManager;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import finance.FinanceMarket;
import finance.FinanceMarket.Instrument;
import finance.FinanceMarket.Rate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StockList, opened by StockView's list button as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class StockListTest {

    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
        Application app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
        // USD is the chosen currency, which the Currencies tab puts on the left of each pair.
        CurrencyManager.getInstence().saveSelectCountry(app, "USD");
    }

    @Test
    public void myMarketsListsTheStocksOutOfTwentyRefreshesThemAndOpensOne() throws Exception {
        saveStock(db, "AAPL", "Apple Inc.", 0);
        saveStock(db, "7203.T", "Toyota Motor Corporation", 0);

        StockList screen = openMarkets("AAPL").get();
        // The first tab, My markets, is the one shown on opening.
        assertEquals(0, ((TabHost) screen.findViewById(R.id.detailtabhost)).getCurrentTab());
        // Saved stocks over the limit: two of twenty.
        assertEquals("2/20", text(screen, R.id.market_num));
        assertEquals("Apple Inc.", text(row(screen, R.id.stocklistview, 0), R.id.rowname));
        // Before refreshing, the row shows the saved price, not the market one.
        assertEquals("1.00", text(row(screen, R.id.stocklistview, 0), R.id.rowprice));

        // The refresh is asynchronous: the loading dialog shows first, and awaitRefreshed waits
        // for the fetch to finish.
        screen.findViewById(R.id.changerefresh).performClick();
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
        assertEquals(money(FinanceMarket.find("AAPL").price()), text(row(screen, R.id.stocklistview, 0), R.id.rowprice));
        assertEquals("Toyota Motor Corporation", text(row(screen, R.id.stocklistview, 1), R.id.rowname));
        assertEquals(money(FinanceMarket.find("7203.T").price()), text(row(screen, R.id.stocklistview, 1), R.id.rowprice));

        ListView list = (ListView) screen.findViewById(R.id.stocklistview);
        // Row 1 is Toyota; choosing it finishes StockList with RESULT_OK and the symbol in the
        // selSymbol extra.
        list.performItemClick(row(screen, R.id.stocklistview, 1), 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("7203.T", shadowOf(screen).getResultIntent().getStringExtra("selSymbol"));
    }

    @Test
    public void majorIndicesListsTheIndicesOutOfTenFetchedOnTheFirstVisit() throws Exception {
        saveStock(db, "AAPL", "Apple Inc.", 0);
        String[] symbols = { "^DJI", "^N225", "^FTSE" };
        for (String symbol : symbols) {
            Instrument index = FinanceMarket.find(symbol);
            // Only the name, symbol and exchange are real; the price fields are zero, so the
            // values shown later can only have come from the fetch on the tab's first visit.
            db.addIndicesRow(index.name(), symbol, "0", "0", "0", index.exchange());
        }

        StockList screen = openMarkets("AAPL").get();
        tapTab(screen.getWindow().getDecorView(), 1);
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
        // Three saved indices out of a limit of ten.
        assertEquals("3/10", text(screen, R.id.indice_num));
        for (int i = 0; i < symbols.length; i++) {
            Instrument index = FinanceMarket.find(symbols[i]);
            assertEquals(index.name(), text(row(screen, R.id.indiceslistview, i), R.id.rowname));
            assertEquals(money(index.price()), text(row(screen, R.id.indiceslistview, i), R.id.indicecurrent));
        }
    }

    @Test
    public void currenciesListTheDefaultAgainstEachOtherCurrencyFetchedOnTheFirstVisit() throws Exception {
        saveStock(db, "AAPL", "Apple Inc.", 0);

        StockList screen = openMarkets("AAPL").get();
        tapTab(screen.getWindow().getDecorView(), 2);
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
        assertEquals("USD", text(screen, R.id.add_currency_text));
        // The chosen currency gets no row of its own. The loop assumes USD is the first entry of
        // USD_RATES, so row i-1 shows entry i.
        assertEquals(FinanceMarket.USD_RATES.size() - 1, ((ListView) screen.findViewById(R.id.stocklistview_curr)).getCount());
        for (int i = 1; i < FinanceMarket.USD_RATES.size(); i++) {
            Rate other = FinanceMarket.USD_RATES.get(i);
            View pair = row(screen, R.id.stocklistview_curr, i - 1);
            assertEquals("USD/" + other.code(), text(pair, R.id.currency_conname));
            assertEquals(rate(other.perUsd()), text(pair, R.id.currency_price));
            assertEquals(other.code() + "/USD", text(pair, R.id.currency_conname2));
            // The second column is the reverse rate: 150 per USD shows 1/150 ≈ 0.00667, formatted
            // by rate.
            assertEquals(rate(1 / other.perUsd()), text(pair, R.id.currency_price2));
        }
    }
}
