/*
 * Robolectric tests of StockView opened as widget 7's stock row opens it, over rows saved through
 * DBHelper, with finance answers from the FinanceMarket table. Each test seeds stocks, opens the
 * screen with openFromWidget, lets refreshes finish, then checks the selected gallery page, the
 * loading dialog, broadcasts, toasts or SLog. SLog.log_on is a static flag shared by all tests:
 * the last test turns it on, so it is cleared before and after each test.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.assertGraphOf;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.assertQuoteShown;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.awaitRefreshed;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.loadingDialog;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.money;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.openFromWidget;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.saveStock;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.swipeToNext;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.tapTab;
import static com.sec.android.widgetapp.stockclock.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import finance.FinanceMarket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * StockView and its log switch, opened as a stock row of the widget opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StockViewTest {

    private Application app;
    /**
     * Built on the same application as the screen, so the rows added here are the stocks the
     * gallery pages through.
     */
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Finance requests are answered from FinanceMarket, which is why expected prices are read
        // from FinanceMarket.find.
        FinanceTestSupport.useStandIn();
        app = RuntimeEnvironment.getApplication();
        db = new DBHelper(app);
        SLog.log_on = false;
    }

    @After
    public void tearDown() {
        SLog.log_on = false;
    }

    private static StockClockGallery gallery(StockView screen) {
        return (StockClockGallery) screen.findViewById(R.id.gallery);
    }

    private static View page(StockView screen) {
        // The gallery's selected view is the page of the stock now shown, so ids are looked up in
        // it rather than in the whole screen.
        return gallery(screen).getSelectedView();
    }

    @Test
    public void widgetRowOpensTheTappedStockWithItsQuoteAndThePeriodsGraph() throws Exception {
        db.addStockRow("Apple Inc.", "AAPL", "NMS");
        db.addStockRow("Microsoft Corporation", "MSFT", "NMS");

        StockView screen = openFromWidget("MSFT", 7).get();
        awaitRefreshed();

        View page = page(screen);
        assertQuoteShown(page, "MSFT", "Microsoft Corporation");
        assertGraphOf("MSFT", "1d", page, 2);

        // Tab 5 switches the same page's graph from the one-day to the one-year range.
        tapTab(page, 5);
        assertGraphOf("MSFT", "1y", page, 2);
    }

    @Test
    public void swipingMovesToTheNextSavedStockWhichBackHandsToTheWidget() throws Exception {
        db.addStockRow("Apple Inc.", "AAPL", "NMS");
        db.addStockRow("Microsoft Corporation", "MSFT", "NMS");
        db.addStockRow("Alphabet Inc.", "GOOG", "NMS");
        ActivityController<StockView> controller = openFromWidget("AAPL", 7);
        StockView screen = controller.get();
        awaitRefreshed();

        swipeToNext(gallery(screen), page(screen).findViewById(R.id.detail_price));
        // The position is compared modulo the three saved rows, so 1 means the second row added,
        // MSFT, however large the raw position is.
        assertEquals(1, gallery(screen).getSelectedItemPosition() % 3);
        // Selecting another stock starts a fetch for it, so the loading dialog shows before
        // awaitRefreshed.
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
        assertEquals("Microsoft Corporation", text(page(screen), R.id.detail_name));
        assertEquals(money(FinanceMarket.find("MSFT").price()), text(page(screen), R.id.detail_price));

        // Drops earlier broadcasts so that index 0 below is the one sent when the screen is left.
        shadowOf(app).clearBroadcastIntents();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The broadcast is read only after pause, so the check passes whether it goes out on
        // finishing or while pausing.
        controller.pause();
        Intent told = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.yahoofinance.revival.MANUAL_REFRESH", told.getAction());
        // The widget is told the stock shown last, MSFT after the swipe, not the AAPL the screen
        // opened on.
        assertEquals("MSFT", told.getStringExtra("DETAIL_CURRENT_SHOWN_STOCK"));
        assertEquals(7, told.getIntExtra("WIDGET_ID", -1));
    }

    @Test
    public void openingRefetchesOnlyAQuoteOverHalfAnHourOldAndTheRefreshButtonAlways() throws Exception {
        // 29 and 31 sit either side of the half-hour limit in the test's name.
        saveStock(db, "AAPL", "Apple Inc.", 29);
        saveStock(db, "MSFT", "Microsoft Corporation", 31);

        ActivityController<StockView> fresh = openFromWidget("AAPL", 7);
        // Runs queued main-thread work so that any refresh the opening starts would show its
        // dialog; none appears, and the stored 1.00 stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(loadingDialog());
        assertEquals("1.00", text(page(fresh.get()), R.id.detail_price));
        fresh.get().findViewById(R.id.detailupdatebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
        assertEquals(money(FinanceMarket.find("AAPL").price()), text(page(fresh.get()), R.id.detail_price));
        assertGraphOf("AAPL", "1d", page(fresh.get()), 2);
        // The first screen is torn down before the second opens, so only one StockView is alive
        // when the next dialog is checked.
        fresh.pause().stop().destroy();

        StockView stale = openFromWidget("MSFT", 7).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadingDialog().isShowing());
        awaitRefreshed();
        assertEquals(money(FinanceMarket.find("MSFT").price()), text(page(stale), R.id.detail_price));
    }

    private static void pressLogSequence(StockView screen) {
        // These six presses in this order open the log switch; no other order is driven.
        int[] keys = { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN };
        for (int key : keys)
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    /**
     * Idling after the positive button lets the toast and any preference write happen before the
     * caller asserts.
     */
    private static void enterCode(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.username_edit)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void volumeKeySequenceOpensTheLogSwitchWhichOnlyTheCodeTurnsOn() throws Exception {
        saveStock(db, "AAPL", "Apple Inc.", 0);
        StockView screen = openFromWidget("AAPL", 7).get();

        pressLogSequence(screen);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A device adds a dialog window only with the token of the screen it belongs to.
        assertSame(screen.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
        assertEquals("SLog State : Off", text(dialog.findViewById(android.R.id.content), R.id.username_view));

        // A wrong code shows an Error toast and leaves logging off.
        enterCode(dialog, "12345");
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(SLog.log_on);

        pressLogSequence(screen);
        // Repeating the sequence shows the same dialog object again.
        assertTrue(dialog.isShowing());
        enterCode(dialog, "1234567890");
        // The right code turns logging on, stores it in the prefs_slog preferences and closes the
        // dialog.
        assertEquals("Log On", ShadowToast.getTextOfLatestToast());
        assertTrue(SLog.log_on);
        assertTrue(app.getSharedPreferences("prefs_slog", 0).getBoolean("slog_on", false));
        assertFalse(dialog.isShowing());
    }
}
