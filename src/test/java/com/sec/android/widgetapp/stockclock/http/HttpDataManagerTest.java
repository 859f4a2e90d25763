/*
 * Drives HttpDataManager's requests for quotes, searches, graphs, currency pairs and indices, and
 * checks each reply against FinanceMarket's figures. Each request takes a Reply that the test
 * awaits before reading its result code and data, where 0 marks a good reply and 1 an unknown
 * symbol. Prices are compared as text, so format rebuilds the expected string with the same
 * decimal places, and perUsd supplies the USD rates the currency figures come from.
 */
package com.sec.android.widgetapp.stockclock.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.FinanceTestSupport.Reply;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.GraphData;

import finance.FinanceMarket;
import finance.FinanceMarket.Instrument;
import finance.FinanceMarket.Rate;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDataManagerTest {

    private DBHelper db;
    private HttpDataManager manager;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
        Context context = RuntimeEnvironment.getApplication();
        db = new DBHelper(context);
        manager = new HttpDataManager(context, db);
    }

    /**
     * Locale.US keeps the decimal mark a dot whatever the default locale; 12.5 with 2 digits gives
     * "12.50".
     */
    private static String format(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    /**
     * Looks the code up in USD_RATES and fails the test, with the code as message, if it is
     * absent.
     */
    private static double perUsd(String code) {
        for (Rate rate : FinanceMarket.USD_RATES) {
            if (rate.code().equals(code))
                return rate.perUsd();
        }
        throw new AssertionError(code);
    }

    @Test
    public void quoteIsSavedWithTheServiceFigures() throws Exception {
        Instrument apple = FinanceMarket.find("AAPL");
        Reply reply = new Reply();
        manager.requestQuote(new String[] { "AAPL" }, reply, true);

        assertEquals(0, reply.await().result);
        StockItem item = ((ArrayList<StockItem>) reply.data).get(0);
        assertEquals("Apple Inc.", item.getName());
        assertEquals("NMS", item.getExchange());
        assertEquals(format(apple.price(), 2), item.getPrice());
        // Change is price minus previous close, to two places: 150.00 and 148.25 give "1.75".
        assertEquals(format(apple.price() - apple.previousClose(), 2), item.getChange());
        assertEquals(format(apple.previousClose(), 2), item.getPrevclose());
        assertEquals(format(apple.dayHigh(), 2), item.getHigh());
        assertEquals(String.valueOf(apple.volume()), item.getVolume());
        assertEquals(format(apple.yearLow(), 2), item.getYearlow());
        assertEquals(String.valueOf(apple.marketCap()), item.getMarketcap());
        assertEquals(format(apple.eps(), 2), item.getEpscurryear());
        assertEquals(format(apple.pe(), 2), item.getPeratio());
        assertEquals("+", item.getUpdown());
        // The manager also stored the quote, so the same price reads back from the database by
        // symbol.
        assertEquals(format(apple.price(), 2), db.selectStockMainInfoObject("AAPL").getPrice());
    }

    @Test
    public void searchMatchesNamesWithoutRegardToCase() throws Exception {
        Reply reply = new Reply();
        // The keyword is all upper case, yet it matches a mixed-case name, and exactly one result
        // comes back.
        manager.requestSearch("SAMSUNG", reply);

        assertEquals(0, reply.await().result);
        ArrayList<StockItem> found = (ArrayList<StockItem>) reply.data;
        assertEquals(1, found.size());
        assertEquals("005930.KS", found.get(0).getSymbol());
        assertEquals("Samsung Electronics Co., Ltd.", found.get(0).getName());
        assertEquals("KSE", found.get(0).getExchange());
    }

    @Test
    public void oneMonthGraphHasDailyPointsEndingAtThePrice() throws Exception {
        Reply reply = new Reply();
        manager.requestGraph("^GSPC", "1m", reply);

        assertEquals(0, reply.await().result);
        GraphData graph = (GraphData) reply.data;
        // A one-month graph holds 30 points; the last two are 86400 seconds, one day, apart, and
        // the last close equals the current price.
        assertEquals(30, graph.getSize());
        assertEquals(86400, graph.get(29).getTimestamp() - graph.get(28).getTimestamp());
        assertEquals(FinanceMarket.find("^GSPC").price(), graph.get(29).GetClose(), 0);
    }

    @Test
    public void currencyPairIsWorkedOutFromTheUsdRate() throws Exception {
        Reply reply = new Reply();
        // With USD as base, USDEUR=X comes first at the EUR-per-USD rate and EURUSD=X second at
        // its inverse, six places each: a rate of 0.92 gives "0.920000" and "1.086957".
        manager.requestCurrency(new String[] { "EUR" }, "USD", reply, false);

        assertEquals(0, reply.await().result);
        ArrayList<StockItem> pairs = (ArrayList<StockItem>) reply.data;
        assertEquals("USDEUR=X", pairs.get(0).getSymbol());
        assertEquals(format(perUsd("EUR"), 6), pairs.get(0).getPrice());
        assertEquals("EURUSD=X", pairs.get(1).getSymbol());
        assertEquals(format(1 / perUsd("EUR"), 6), pairs.get(1).getPrice());
    }

    @Test
    public void indexIsSavedUnderItsOwnName() throws Exception {
        Reply reply = new Reply();
        manager.requestIndices(new String[] { "^N225" }, reply);

        assertEquals(0, reply.await().result);
        StockMajorIndicesItem index = ((ArrayList<StockMajorIndicesItem>) reply.data).get(0);
        assertEquals("^N225", index.getSymbol());
        assertEquals("Nikkei 225", index.getName());
        assertEquals("Osaka", index.getExchange());
        assertEquals(format(FinanceMarket.find("^N225").price(), 2), index.getPrice());
        // saveStocIndicesInfo is static and takes the db; it returns 0 here, and the index is then
        // the first row of the indices list.
        assertEquals(0, HttpDataManager.saveStocIndicesInfo(db, index));
        assertEquals("Nikkei 225", db.selectAllIndicesList().get(0).getName());
    }

    @Test
    public void unknownSymbolGivesTheFailureCode() throws Exception {
        Reply reply = new Reply();
        manager.requestQuote(new String[] { "NOSUCH" }, reply, false);

        assertEquals(1, reply.await().result);
    }

    @Test
    public void crossRateWithoutUsdIsTheRatioOfTheUsdRates() throws Exception {
        Reply reply = new Reply();
        // Neither currency is USD, so each rate is a ratio of USD rates: with 150 JPY and 0.9 EUR
        // per USD, EURJPY=X is 150/0.9 = "166.666667" and JPYEUR=X is 0.9/150 = "0.006000".
        manager.requestCurrency(new String[] { "JPY" }, "EUR", reply, false);

        assertEquals(0, reply.await().result);
        ArrayList<StockItem> pairs = (ArrayList<StockItem>) reply.data;
        assertEquals("EURJPY=X", pairs.get(0).getSymbol());
        assertEquals(format(perUsd("JPY") / perUsd("EUR"), 6), pairs.get(0).getPrice());
        assertEquals("JPYEUR=X", pairs.get(1).getSymbol());
        assertEquals(format(perUsd("EUR") / perUsd("JPY"), 6), pairs.get(1).getPrice());
    }
}
