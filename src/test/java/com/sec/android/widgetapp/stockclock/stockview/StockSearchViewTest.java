/*
 * Follows a search from StockView's menu through MenuSearch to the StockSearchView preview. The
 * preview fetches the result's quote and graphs; its add button saves the stock, shows a toast,
 * and after a delay finishes with RESULT_OK and starts StockView for the symbol. MenuSearch, which
 * stays open, is then given that result and finishes, passing the symbol on to the screen that
 * opened it. A StockView built from the started intent finally shows the saved quote and graph
 * without fetching. The menu field keeps the MenuSearch activity so the test can deliver the
 * preview's result to it.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.assertGraphOf;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.awaitRefreshed;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.loadingDialog;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.money;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.openFromWidget;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.saveStock;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.tapTab;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.text;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.menu.MenuSearch;

import finance.FinanceMarket;
import finance.FinanceMarket.Instrument;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** StockSearchView, opened by a result of MenuSearch, itself opened from StockView's menu. */
@RunWith(RobolectricTestRunner.class)
public class StockSearchViewTest {

    private DBHelper db;
    /** The search screen that opened the preview. */
    private MenuSearch menu;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
        db = new DBHelper(RuntimeEnvironment.getApplication());
        saveStock(db, "AAPL", "Apple Inc.", 0);
    }

    /** StockView's menu Search, a search for keyword, and a tap on the first result. */
    private Intent searchAndTapFirstResult(String keyword) throws Exception {
        // StockView is reached as from the widget, opened on the saved AAPL.
        StockView detail = openFromWidget("AAPL", 7).get();
        shadowOf(detail).clickMenuItem(R.id.menu_detail_Search);
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(MenuSearch.class.getName(), search.getComponent().getClassName());
        menu = Robolectric.buildActivity(MenuSearch.class, search).setup().get();
        ((EditText) menu.findViewById(R.id.addedittext)).setText(keyword);
        menu.findViewById(R.id.button).performClick();
        ListView results = menu.getListView();
        waitFor(() -> results.getCount() > 0);
        // getView builds the first row for performItemClick, because the list is never laid out in
        // the test.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // MenuSearch only records the intent; the caller builds the preview from it.
        Intent preview = shadowOf(menu).getNextStartedActivity();
        assertEquals(StockSearchView.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    @Test
    public void searchResultIsPreviewedWithItsQuoteAndGraphsAndAddedToMyMarkets() throws Exception {
        Instrument toyota = FinanceMarket.find("7203.T");
        Intent preview = searchAndTapFirstResult("Toyota");
        StockSearchView screen = Robolectric.buildActivity(StockSearchView.class, preview).setup().get();
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();

        View root = screen.getWindow().getDecorView();
        assertEquals(toyota.name(), text(root, R.id.detail_name));
        assertEquals(toyota.exchangeDisplay(), text(root, R.id.detail_exchage));
        assertEquals(money(toyota.price()), text(root, R.id.detail_price));
        // The change is price minus previous close: 2500 against 2450 shows money(50).
        assertEquals(money(toyota.price() - toyota.previousClose()), text(root, R.id.detail_change));
        assertGraphOf("7203.T", "1d", root, 2);
        // Tab index 4 switches the preview to the six-month graph.
        tapTab(root, 4);
        assertGraphOf("7203.T", "6m", root, 2);

        screen.findViewById(R.id.detail_switch_btn).performClick();
        // Adding is visible at once through the toast and the saved row, before the screen
        // finishes.
        assertEquals("Added to My markets", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isAleadyExistStock("7203.T"));
        // Advances the main looper's clock by two seconds so the delayed finish runs; before that
        // the preview is not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(StockView.class.getName(), detail.getComponent().getClassName());
        assertEquals("7203.T", detail.getStringExtra("symbol"));
        // The search, still open, hands the added symbol on to the screen that opened it.
        assertFalse(menu.isFinishing());
        // The preview's result code and intent are handed to MenuSearch as the system would
        // deliver them when the preview closes.
        shadowOf(menu).receiveResult(preview, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        assertEquals("7203.T", shadowOf(menu).getResultIntent().getStringExtra("symbol"));

        // The stock, its quote and its graphs are saved: StockView shows them without fetching.
        StockView added = Robolectric.buildActivity(StockView.class, detail).setup().get();
        View page = ((StockClockGallery) added.findViewById(R.id.gallery)).getSelectedView();
        assertEquals(money(toyota.price()), text(page, R.id.detail_price));
        // The latest loading dialog is not showing, so the new StockView drew the saved quote and
        // graph without fetching.
        assertFalse(loadingDialog().isShowing());
        assertGraphOf("7203.T", "1d", page, 2);
    }
}
