/*
 * Runs MenuAdd and MenuSearch as Robolectric activities, opened from StockList's menu or straight
 * from an intent, and drives them as a user would: typing a keyword, tapping the search button,
 * then tapping a result row. The search helper waits for the loading dialog to close, so the list
 * is filled before a test reads it. MenuScreens supplies the shared steps such as seeding saved
 * stocks, opening child screens and handing their result back to StockList, and FinanceTestSupport
 * is set up before each test. Tests then check the saved stocks, broadcasts, toasts and whether
 * the screen finishes.
 */
package com.sec.android.widgetapp.stockclock.menu;

import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.app;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.idleFor;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openChild;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openStockList;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.pickMenuItem;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.returnToParent;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.savedStockSymbols;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedStocks;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapRow;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;
import com.sec.android.widgetapp.stockclock.stockview.StockSearchView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MenuAdd and MenuSearch: search the finance service by keyword, then add or preview. */
@RunWith(RobolectricTestRunner.class)
public class MenuAddSearchTest {

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
    }

    @Test
    public void addFromStockListSearchesTheServiceAndSavesTheChosenStock() throws Exception {
        seedStocks("AAPL", "YHOO");
        ActivityController<StockList> list = openStockList();
        Intent started = pickMenuItem(list.get(), R.id.menu_Add);
        MenuAdd add = openChild(list, MenuAdd.class, started).get();

        search(add, "soft");
        ListView results = add.getListView();
        // The rows shown must equal the matches helper's list in the same order, stocks first and
        // then indices.
        assertEquals(matches("soft"), shownSymbols(results));
        tapRow(results, 0);

        // Tapping a row finishes MenuAdd with RESULT_OK; the saved list is checked only after
        // returnToParent hands that result to StockList, and MSFT then follows the seeded stocks.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnToParent(list, started, add);
        assertEquals(List.of("AAPL", "YHOO", "MSFT"), savedStockSymbols());
        assertEquals("com.yahoofinance.revival.UPDATE", lastBroadcast().getAction());
        // StockList then fetches the new stock's quote from the service.
        DBHelper db = new DBHelper(app());
        String price = String.format(Locale.US, "%.2f", FinanceMarket.find("MSFT").price());
        // The quote arrives asynchronously, so the test polls until the saved price equals
        // FinanceMarket's, formatted to two places with Locale.US.
        waitFor(() -> price.equals(db.selectStockMainInfoObject("MSFT").getPrice()));
        assertEquals(FinanceMarket.find("MSFT").name(), db.selectStockMainInfoObject("MSFT").getName());
    }

    @Test
    public void addToAnEmptyStockListSavesTheFirstStock() throws Exception {
        // The widget has run before, and its stocks have all been deleted since.
        Util.updateFirstRunning(app(), false);
        // With the first-run flag cleared and nothing seeded, StockList opens with no stocks and
        // must stay open, which the final isFinishing check guards.
        ActivityController<StockList> list = openStockList();
        Intent started = pickMenuItem(list.get(), R.id.menu_Add);
        MenuAdd add = openChild(list, MenuAdd.class, started).get();

        search(add, "soft");
        tapRow(add.getListView(), 0);
        returnToParent(list, started, add);
        assertEquals(List.of("MSFT"), savedStockSymbols());
        assertFalse(list.get().isFinishing());
    }

    @Test
    public void addFromTheWidgetHandsTheChoiceToTheWidget() throws Exception {
        seedStocks("AAPL");
        // The intent of the widget's "add" slot, as its PendingIntent opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setComponent(new ComponentName(app(), MenuAdd.class))
                .putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        // Built straight from the widget's intent rather than through StockList, so there is no
        // parent to take a result; the choice goes out as a broadcast instead.
        MenuAdd add = Robolectric.buildActivity(MenuAdd.class, intent).setup().get();

        search(add, "7203");
        tapRow(add.getListView(), 0);

        assertTrue(add.isFinishing());
        Intent sent = lastBroadcast();
        // The broadcast carries symbol and name, and the symbol is also written to
        // STOCK_CLOCK_PREF_NAME as the current symbol.
        assertEquals("com.yahoofinance.revival.MANUAL_REFRESH", sent.getAction());
        assertEquals("7203.T", sent.getStringExtra("symbol"));
        assertEquals(FinanceMarket.find("7203.T").name(), sent.getStringExtra("name"));
        assertEquals("7203.T", app().getSharedPreferences("STOCK_CLOCK_PREF_NAME", 0)
                .getString("STOCK_CLOCK_CURRENT_SYMBOL", null));
        // The widget saves the stock it is told of.
        MenuScreens.idle();
        // Only after MenuScreens.idle has run the pending work is 7203.T found among the saved
        // stocks.
        assertTrue(savedStockSymbols().contains("7203.T"));
    }

    @Test
    public void searchOpensThePreviewOfTheChosenResult() throws Exception {
        seedStocks("AAPL");
        ActivityController<StockList> list = openStockList();
        Intent started = pickMenuItem(list.get(), R.id.menu_Search);
        MenuSearch search = openChild(list, MenuSearch.class, started).get();

        search(search, "motor");
        assertEquals(matches("motor"), shownSymbols(search.getListView()));
        tapRow(search.getListView(), 0);

        // In MenuSearch a tapped row starts StockSearchView for its symbol instead of saving
        // anything, and MenuSearch stays open awaiting that screen's result.
        Intent preview = shadowOf(search).getNextStartedActivity();
        assertEquals(StockSearchView.class.getName(), preview.getComponent().getClassName());
        assertEquals("7203.T", preview.getStringExtra("symbol"));
        assertFalse("the search waits for the preview's result", search.isFinishing());
        StockSearchView view = Robolectric.buildActivity(StockSearchView.class, preview).setup().get();
        assertEquals(FinanceMarket.find("7203.T").name(),
                ((TextView) view.findViewById(R.id.detail_name)).getText().toString());

        // Back on the preview closes the search with it.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The two activities are built separately, so the preview's result code and intent are
        // passed back by hand; receiving them makes MenuSearch finish.
        shadowOf(search).receiveResult(preview, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertTrue(search.isFinishing());
    }

    @Test
    public void aBlankKeywordNoNetworkAndNoMatchAreEachSaid() throws Exception {
        seedStocks("AAPL");
        MenuAdd add = Robolectric.buildActivity(MenuAdd.class, new Intent(app(), MenuAdd.class).setFlags(30)).setup().get();
        EditText keyword = add.findViewById(R.id.addedittext);
        TextView noResult = add.findViewById(R.id.nosearch);

        // A blank keyword: nothing is asked.
        keyword.setText("   ");
        // Whitespace alone counts as blank: a toast appears and no loading dialog, so no request
        // was sent.
        add.findViewById(R.id.button).performClick();
        assertEquals(add.getString(R.string.error_text_input_filled), ShadowToast.getTextOfLatestToast());
        assertNull("no loading dialog", ShadowDialog.getLatestDialog());

        // Offline: nothing is asked either.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later; setting it to null makes the
        // screen see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        keyword.setText("apple");
        add.findViewById(R.id.button).performClick();
        assertEquals(add.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull("no loading dialog", ShadowDialog.getLatestDialog());
        assertTrue("the keyword can be edited again", keyword.isFocusable());

        // Online, a keyword that matches nothing.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        search(add, "zzqx");
        // A search that finds nothing shows the nosearch view with the no-data text, leaves the
        // list empty and keeps the screen open.
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(add.getString(R.string.error_no_search_data), noResult.getText().toString());
        assertEquals(0, add.getListView().getCount());
        assertFalse(add.isFinishing());
    }

    @Test
    public void savedStockIsRefusedAndTheScreenStaysOpen() throws Exception {
        seedStocks("AAPL", "MSFT");
        MenuAdd add = Robolectric.buildActivity(MenuAdd.class, new Intent(app(), MenuAdd.class)).setup().get();
        search(add, "microsoft");
        // The keyword matches MSFT, which is already saved, so the tap only shows the
        // already-registered toast and the saved list stays as it was.
        tapRow(add.getListView(), 0);

        assertEquals(add.getString(R.string.already_registered_message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(List.of("AAPL", "MSFT"), savedStockSymbols());
    }

    @Test
    public void theTwentiethStockIsTakenWithTheLimitsMessage() throws Exception {
        // Nineteen seeded rows leave room for one more, the twentieth: it is taken, but the limit
        // message is shown first.
        seedNumbered(19);
        MenuAdd add = Robolectric.buildActivity(MenuAdd.class, new Intent(app(), MenuAdd.class).setFlags(30)).setup().get();
        search(add, "amazon");
        tapRow(add.getListView(), 0);

        assertEquals(limitMessage(add), ShadowToast.getTextOfLatestToast());
        assertFalse("handed back once the message has been shown", add.isFinishing());
        // MenuAdd finishes only after 2000 of idle time, so the message stays readable; it then
        // returns RESULT_OK with AMZN as the symbol extra.
        idleFor(2000);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("AMZN", shadowOf(add).getResultIntent().getStringExtra("symbol"));
    }

    /** Saves count placeholder stocks S0, S1, ... as the list's rows. */
    private static void seedNumbered(int count) {
        // Writes only list rows, with no quote rows, under exchange NMS, then closes its own
        // DBHelper.
        DBHelper db = new DBHelper(app());
        for (int i = 0; i < count; i++)
            db.addStockRow("Stock " + i, "S" + i, "NMS");
        db.close();
    }

    private static String limitMessage(Activity screen) {
        // Fills the placeholder of maximum_saved_message with 20, the list's limit, so it matches
        // the toast text exactly.
        return String.format(screen.getString(R.string.maximum_saved_message), 20);
    }

    /** Types keyword, taps the search button and waits until the loading dialog is dismissed. */
    private static void search(Activity screen, String keyword) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.addedittext)).setText(keyword);
        screen.findViewById(R.id.button).performClick();
        // The latest dialog must be the loading dialog the click just opened, and it must be
        // showing before the wait starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("loading dialog shown", loading.isShowing());
        waitFor(() -> shadowOf(loading).hasBeenDismissed());
    }

    /** The stand-in's stocks and indices whose symbol or name holds q, as its search finds them. */
    private static List<String> matches(String q) {
        List<String> symbols = new ArrayList<String>();
        List<FinanceMarket.Instrument> all = new ArrayList<FinanceMarket.Instrument>(FinanceMarket.STOCKS);
        all.addAll(FinanceMarket.INDICES);
        for (FinanceMarket.Instrument instrument : all) {
            // Symbol and name are lowered with Locale.US while q is used as given, so q must be
            // lower case; "soft" finds MSFT through its name.
            if (instrument.symbol().toLowerCase(Locale.US).contains(q) || instrument.name().toLowerCase(Locale.US).contains(q))
                symbols.add(instrument.symbol());
        }
        return symbols;
    }

    private static List<String> shownSymbols(ListView results) {
        List<String> symbols = new ArrayList<String>();
        for (int i = 0; i < results.getCount(); i++)
            symbols.add(((StockItem) results.getItemAtPosition(i)).getSymbol());
        return symbols;
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The most recent broadcast is the last one the application's shadow recorded.
        return sent.get(sent.size() - 1);
    }
}
