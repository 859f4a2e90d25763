/*
 * Drives the stock widget end to end through WidgetHost. The tests place, resize, tap and remove
 * widgets, send the broadcasts the system and the launcher send, and move the main looper's clock,
 * then read back the views the app handed to the widget manager. Expected prices and changes are
 * computed from FinanceMarket through money, so they follow whatever figures it holds. Checks that
 * compare a printed update time first call alignClock, so that the time read before a fetch still
 * matches the one printed after it. The static helpers and the two sample names are shared with
 * the three-column test class.
 */
package com.sec.android.widgetapp.stockclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.db.IndicesDBHelper;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.stockview.StockView;

import finance.FinanceMarket;
import finance.FinanceMarket.Instrument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

/**
 * The home-screen widget on a phone screen, run the way its users run it: WidgetHost
 * is the launcher and the system, the finance stand-in is the web service. The app's package is
 * instrumented so that its System.currentTimeMillis() is the device clock that idleFor moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sec.android.widgetapp")
public class StockClock_IntegrationTest {

    /**
     * The two sample stocks, as their names appear on the widget. The paging checks go through
     * other(), so they rely on exactly these two being present.
     */
    static final String SAMSUNG = "Samsung Electronics", YAHOO = "Yahoo! Inc.";
    /**
     * MenuAdd and StockView send this broadcast with stock extras; addStocks and the HOME_PAUSE
     * test imitate them with it.
     */
    static final String REFRESH = "com.yahoofinance.revival.MANUAL_REFRESH";

    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        // The finance setup runs before the host exists, so no widget is ever placed without it.
        FinanceTestSupport.useStandIn();
        host = new WidgetHost();
    }

    // ---- what a user does with the widget, one short test each ----

    @Test
    public void placingTheWidgetSeedsTheSamplesShowsLoadingThenTheStock() throws Exception {
        // addWidget sends APPWIDGET_UPDATE but does not run it; receiveNext runs only that
        // broadcast, so the loading panel can be seen before the service's fetch replaces it.
        int id = host.addWidget();
        host.receiveNext();

        DBHelper db = new DBHelper(host.app);
        // Seeding copies every row of the indices list, so the two row counts must match.
        assertEquals(new IndicesDBHelper(host.app).selectAllIndicesList().size(), db.selectAllIndicesList().size());
        assertArrayEquals(new String[] { "005930.KS", "YHOO" }, db.selectAllStockSymbol());
        assertTrue(host.visible(id, R.id.nowloading));
        assertEquals("Loading…", host.text(id, R.id.nowloading));
        assertFalse(host.visible(id, R.id.include_layout));
        assertTrue(host.running(WidgetService.class));

        // waitFor polls for up to 30 s of device time while the fetch's worker threads finish.
        host.waitFor(() -> host.visible(id, R.id.include_layout));
        assertFalse(host.visible(id, R.id.nowloading));
        assertRow(id, SAMSUNG, "005930.KS", R.id.notemptyflipper, R.id.clockprice, R.id.clockchange,
                R.id.clockchangepercent, R.id.clockiconupdown, R.id.clockiconplusminus);
        assertTrue(host.text(id, R.id.notemptyupdatetext).endsWith(timeOfDay()));
    }

    @Test
    public void refreshShowsTheSpinnerFetchesAndOfflineSaysNetworkUnavailable() throws Exception {
        int id = placeLoaded();
        // The refresh's printed time must match "now", which is taken before the tap.
        alignClock();
        String now = timeOfDay();

        // Only the tap's broadcast runs, so the spinner is caught in place of the update button
        // before the fetch ends.
        tapAndReceive(id, R.id.notemptyupdatebutton);
        assertTrue(host.visible(id, R.id.updateAnimation));
        assertFalse(host.visible(id, R.id.notemptyupdatebutton));
        host.waitFor(() -> !host.visible(id, R.id.updateAnimation));
        assertTrue(host.visible(id, R.id.notemptyupdatebutton));
        assertTrue(host.text(id, R.id.notemptyupdatetext).endsWith(now));

        // The page is remembered to prove that the error panel gives way to the same page rather
        // than to the next one.
        String page = host.text(id, R.id.notemptyflipper);
        host.network(false);
        // The update text is tappable too. Offline, the refresh shows connectfail as soon as the
        // looper idles, without waiting for a fetch.
        host.tap(id, R.id.notemptyupdatetext);
        host.idle();
        assertTrue(host.visible(id, R.id.connectfail));
        assertEquals("Network unavailable", host.text(id, R.id.error_text));
        assertFalse(host.visible(id, R.id.include_layout));
        // The error panel stays for 3 s, then the stock layout returns.
        host.idleFor(Duration.ofSeconds(3));
        assertFalse(host.visible(id, R.id.connectfail));
        assertTrue(host.visible(id, R.id.include_layout));
        assertEquals(page, host.text(id, R.id.notemptyflipper));
    }

    @Test
    public void eachSizeDrawsItsOwnPageAndEmptySlotsOfferAdd() throws Exception {
        int id = placeLoaded();

        host.resize(id, 2, 1);
        assertRow(id, SAMSUNG, "005930.KS", R.id.notemptyflipper, R.id.clockprice, R.id.clockchange,
                R.id.clockchangepercent, R.id.clockiconupdown, R.id.clockiconplusminus);

        // A 2x2 widget has three slots: two stocks, then the third slot is hidden and the add line
        // takes its place.
        host.resize(id, 2, 2);
        assertEquals(SAMSUNG, host.text(id, R.id.notemptyflipper));
        assertRow(id, YAHOO, "YHOO", R.id.notemptyflipper_two, R.id.clockprice_two, R.id.clockchange_two,
                R.id.clockchangepercent_two, R.id.clockiconupdown_two, R.id.clockiconplusminus_two);
        assertFalse(host.visible(id, R.id.main_bg_three));
        assertTrue(host.visible(id, R.id.nostock_inflate));
        assertEquals("+ Add stock", host.text(id, R.id.nostock_inflate));

        // The 2x4 layout uses the clock_name_N ids, and its four slots after the two stocks are
        // hidden.
        host.resize(id, 2, 4);
        assertRowsThenAdd(id, R.id.clock_name_1, R.id.clock_name_2, R.id.background_color_3,
                R.id.background_color_4, R.id.background_color_5, R.id.background_color_6);
        assertRow(id, YAHOO, "YHOO", R.id.clock_name_2, R.id.clock_price_2, R.id.clock_updown_change_2,
                R.id.clock_plusminus_percent_2, R.id.clock_icon_updown_2, R.id.clock_icon_plusminus_2);

        host.resize(id, 4, 2);
        assertRow(id, SAMSUNG, "005930.KS", R.id.clock_name_1, R.id.clock_price_1, R.id.clock_updown_change_1,
                R.id.clock_plusminus_percent_1, R.id.clock_icon_updown_1, R.id.clock_icon_plusminus_1);
        // With only two stocks, the 4x2 layout shows no add row.
        assertFalse(host.visible(id, R.id.add_row));

        host.resize(id, 4, 4);
        assertRowsThenAdd(id, R.id.clock_name_1, R.id.clock_name_2, R.id.background_color_3,
                R.id.background_color_4, R.id.background_color_5);
        // In the 4x4 layout, the add row starts MenuAdd; assertStarted also checks the launch
        // extra.
        host.tap(id, R.id.add_row);
        assertStarted(MenuAdd.class);

        host.resize(id, 4, 1);
        assertEquals(SAMSUNG, host.text(id, R.id.notemptyflipper));
        // Going back to one line uses the flipper layout again, and the id's recorded type follows
        // the last size.
        assertEquals(401, WidgetIdManager.getWidgetType(host.app, id));
    }

    @Test
    public void autoScrollMovesEveryWidgetToItsNextPage() throws Exception {
        int oneLine = placeLoaded();
        int twoRows = placeAs(4, 2);
        // scrollEvery(1) sets a 5 s step whose first step comes 5 s after HOME_RESUME.
        scrollEvery(1);
        String line = host.text(oneLine, R.id.notemptyflipper), rows = host.text(twoRows, R.id.clock_name_1);

        // After 6 s, one step has happened at 5 s. After 5 s more, there have been 11 s in total
        // and a second step at 10 s, which wraps back to the first of the two stocks.
        host.idleFor(Duration.ofSeconds(6));
        assertEquals(other(line), host.text(oneLine, R.id.notemptyflipper));
        assertEquals(other(rows), host.text(twoRows, R.id.clock_name_1));
        host.idleFor(Duration.ofSeconds(5));
        assertEquals(line, host.text(oneLine, R.id.notemptyflipper));
        assertEquals(rows, host.text(twoRows, R.id.clock_name_1));
    }

    @Test
    public void autoRefreshFetchesOnSchedule() throws Exception {
        int id = placeLoaded();
        alignClock();
        String before = host.text(id, R.id.notemptyupdatetext);
        // The 29-minute and 30-minute checks below show that setting 1 gives a 30-minute period;
        // HOME_RESUME arms the timer with it.
        Util.setAutorefreshSetting(host.app, 1);
        Util.getNextTime(host.app, true, false);
        host.broadcast(new Intent("sec.android.intent.action.HOME_RESUME"));

        // Nothing is fetched a minute before the period ends.
        host.idleFor(Duration.ofMinutes(29));
        assertEquals(before, host.text(id, R.id.notemptyupdatetext));
        host.idleFor(Duration.ofMinutes(1));
        String now = timeOfDay();
        host.waitFor(() -> host.text(id, R.id.notemptyupdatetext).endsWith(now));
    }

    @Test
    public void tappingAFourByFourRowOpensStockViewOnThatStock() throws Exception {
        int id = placeLoaded();
        host.resize(id, 4, 4);

        // The second row of the 4x4 layout holds YHOO, and its intent carries the symbol and the
        // widget id that StockView reads.
        host.tap(id, R.id.background_color_2);
        Intent started = assertStarted(StockView.class);
        assertEquals("YHOO", started.getStringExtra("symbol"));
        assertEquals(id, started.getIntExtra("WIDGET_ID", -1));

        // StockView is built from the very intent the widget fired, so this checks that the extras
        // are enough to open on that stock.
        StockView screen = Robolectric.buildActivity(StockView.class, started).setup().get();
        TextView name = screen.findViewById(R.id.gallery).findViewById(R.id.detail_name);
        assertEquals(YAHOO, name.getText().toString());
    }

    @Test
    public void emptyWidgetOpensMenuAddAndTheChosenStockIsShown() throws Exception {
        // Placed while offline, the widget gets no stocks and shows the empty panel.
        host.network(false);
        int id = host.place();
        assertTrue(host.visible(id, R.id.nostock));
        assertEquals("No stocks. Tap to add one.", host.text(id, R.id.nostock));

        host.network(true);
        host.tap(id, R.id.nostock);
        // MenuAdd is built from the intent the tap started, so it receives the widget's launch
        // extras.
        MenuAdd menu = Robolectric.buildActivity(MenuAdd.class, assertStarted(MenuAdd.class)).setup().get();
        ((TextView) menu.findViewById(R.id.addedittext)).setText("Microsoft");
        menu.findViewById(R.id.button).performClick();
        // The search runs off the main thread; waitFor keeps polling until results fill the list.
        host.waitFor(() -> menu.getListView().getCount() > 0);
        assertTrue(shadowOf(menu.getListView()).performItemClick(0));
        // This runs the broadcast MenuAdd sent for the chosen stock.
        host.idle();

        assertTrue(menu.isFinishing());
        Instrument microsoft = FinanceMarket.find("MSFT");
        // The name is drawn at once from the broadcast's extras; the price appears only after the
        // fetch.
        assertEquals(microsoft.name(), host.text(id, R.id.notemptyflipper));
        assertFalse(host.visible(id, R.id.nostock));
        host.waitFor(() -> money(microsoft.price()).equals(host.text(id, R.id.clockprice)));
    }

    @Test
    public void updateRedrawsEveryWidgetAndAConnectionRunsTheRefreshPutOffOffline() throws Exception {
        int oneLine = placeLoaded();
        int threeRows = placeAs(2, 2);

        // A screen deletes Samsung; the system's date change reaches the widget through WidgetService.
        ArrayList<String> deleted = new ArrayList<>();
        deleted.add("005930.KS");
        // The row is deleted straight from the database. Only the date-change broadcast, passing
        // through WidgetService, makes the two widgets redraw from it.
        new DBHelper(host.app).deleteRows(deleted);
        host.broadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        assertEquals(YAHOO, host.text(oneLine, R.id.notemptyflipper));
        assertEquals(YAHOO, host.text(threeRows, R.id.notemptyflipper));
        // With one stock left, the 2x2 widget hides its second slot.
        assertFalse(host.visible(threeRows, R.id.main_bg_two));

        host.network(false);
        // SCREENON while offline cannot fetch, so the refresh is put off.
        host.broadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_SCREENON"));
        // alignClock always crosses into a new minute. For example, at 5 s past a minute it idles
        // 60000 − 5000 + 10000 = 65000 ms, landing at 10 s past the next minute. A fetch after
        // this therefore prints a time that differs from "before".
        alignClock();
        String before = host.text(oneLine, R.id.notemptyupdatetext);
        host.network(true);
        // The connectivity change runs the refresh that was put off while offline.
        host.broadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        String now = timeOfDay();
        host.waitFor(() -> host.text(oneLine, R.id.notemptyupdatetext).endsWith(now));
        assertNotEquals(before, host.text(oneLine, R.id.notemptyupdatetext));
    }

    @Test
    public void aFullDatabaseShowsTheDbFullPanel() throws Exception {
        // The storage under the app's database is full: the database file is Linux's /dev/full,
        // where every write fails with ENOSPC, which SQLite reports as SQLITE_FULL.
        File file = host.app.getDatabasePath("StockClock");
        file.getParentFile().mkdirs();
        // Symbolic links need a file system that supports them, and /dev/full exists only on
        // Linux.
        Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
        // Offline, no fetch runs, so the database panel is the first thing drawn.
        host.network(false);

        int id = host.place();
        assertTrue(host.visible(id, R.id.dbfull));
        assertEquals("Stock list is full", host.text(id, R.id.dbfull));
        assertFalse(host.visible(id, R.id.nowloading));
        // The panel lasts 3 s, like the error panel.
        host.idleFor(Duration.ofSeconds(3));
        assertFalse(host.visible(id, R.id.dbfull));

        host.network(true);
        // Adding a stock writes to the database again, which fails again and brings the panel
        // back.
        addStocks(host, "AAPL");
        assertTrue(host.visible(id, R.id.dbfull));
    }

    @Test
    public void removingWidgetsDropsTheirIdsAndTheLastStopsTimersAndService() throws Exception {
        int first = placeLoaded();
        int second = placeAs(4, 4);

        // While another widget remains, its id keeps its type and the service keeps running.
        host.remove(first);
        assertEquals(-1, WidgetIdManager.getWidgetType(host.app, first));
        assertEquals(404, WidgetIdManager.getWidgetType(host.app, second));
        assertTrue(host.running(WidgetService.class));

        host.remove(second);
        assertEquals(-1, WidgetIdManager.getWidgetType(host.app, second));
        assertFalse(WidgetIdManager.isActive(host.app, 404));
        assertFalse(host.running(WidgetService.class));
        // Duration.ZERO from getNextScheduledTaskTime means that nothing remains scheduled on the
        // main looper, so every timer was cancelled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ---- the rules those rest on ----

    @Test
    public void screenOffAndHomePauseStopTheTimersScreenOnAndHomeResumeStartThem() throws Exception {
        int id = placeLoaded();

        host.broadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_SCREENOFF"));
        String page = host.text(id, R.id.notemptyflipper);
        // While the screen is off, 30 s pass without a page change.
        host.idleFor(Duration.ofSeconds(30));
        assertEquals(page, host.text(id, R.id.notemptyflipper));
        host.broadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_SCREENON"));
        host.idleFor(Duration.ofSeconds(10));
        assertEquals(other(page), host.text(id, R.id.notemptyflipper));

        // Leaving home for StockView: the screen's refresh on leaving must not restart the timers.
        host.broadcast(new Intent("sec.android.intent.action.HOME_PAUSE"));
        // StockView sends this refresh as the user leaves home, while HOME_PAUSE holds. The 30 s
        // check below proves that it did not restart the paging timer.
        host.broadcast(new Intent(REFRESH).putExtra("DETAIL_CURRENT_SHOWN_STOCK", "YHOO").putExtra("WIDGET_ID", id));
        host.waitFor(() -> !host.visible(id, R.id.updateAnimation));
        page = host.text(id, R.id.notemptyflipper);
        host.idleFor(Duration.ofSeconds(30));
        assertEquals(page, host.text(id, R.id.notemptyflipper));
        host.broadcast(new Intent("sec.android.intent.action.HOME_RESUME"));
        host.idleFor(Duration.ofSeconds(10));
        assertEquals(other(page), host.text(id, R.id.notemptyflipper));
    }

    @Test
    public void aRefreshRedrawsEveryWidgetOnThePageItShows() throws Exception {
        int oneLine = placeLoaded();
        int twoRows = placeAs(4, 2), threeRows = placeAs(2, 2), fiveRows = placeAs(4, 4);
        // Scrolling is turned off while four stocks are added, so pages stay put until
        // scrollEvery(2) starts a 10 s step on a whole minute; the 15 s idle then allows exactly
        // one step.
        scrollingOff(host);
        addStocks(host, "AAPL", "MSFT", "GOOG", "AMZN");
        host.waitFor(() -> !host.visible(oneLine, R.id.updateAnimation));
        scrollEvery(2);
        host.idleFor(Duration.ofSeconds(15));

        // The six stocks in order are Samsung, Yahoo, AAPL, MSFT, GOOG and AMZN. The one-line
        // widget and the first row of the 4x2 widget move on by one, to Yahoo. The three-slot
        // widget shows stocks 4 to 6, so Microsoft comes first and Amazon third. The five-slot
        // widget starts at stock 6 and wraps around: AMZN, Samsung, Yahoo, AAPL, then MSFT in the
        // fifth slot.
        String[][] pages = { { YAHOO }, { YAHOO }, { "Microsoft Corporation", "Amazon.com, Inc." },
                { "Amazon.com, Inc.", "Microsoft Corporation" } };
        assertPages(pages, oneLine, twoRows, threeRows, fiveRows);
        tapAndReceive(oneLine, R.id.notemptyupdatebutton);
        host.waitFor(() -> !host.visible(oneLine, R.id.updateAnimation));
        // A refresh must redraw every widget on the same page, not on the first one.
        assertPages(pages, oneLine, twoRows, threeRows, fiveRows);
    }

    @Test
    public void aFailedFetchShowsConnectionFailedThenTheStocksComeBack() throws Exception {
        host.network(false);
        int id = host.place();
        host.network(true);
        // The finance data has no such symbol, so addStocks falls back to the symbol as the name;
        // the widget shows it with N/A as the price.
        addStocks(host, "NOSUCH");
        assertEquals("NOSUCH", host.text(id, R.id.notemptyflipper));
        assertEquals("N/A", host.text(id, R.id.clockprice));

        // The fetch for the unknown symbol fails, so connectfail shows, and after 3 s the same
        // stock is back.
        host.waitFor(() -> host.visible(id, R.id.connectfail));
        host.idleFor(Duration.ofSeconds(3));
        assertEquals("NOSUCH", host.text(id, R.id.notemptyflipper));

        host.network(false);
        host.tap(id, R.id.notemptyupdatebutton);
        host.idle();
        // Offline, the update button shows the network message. Back online, the same failing
        // fetch shows connectfail again.
        assertEquals("Network unavailable", host.text(id, R.id.error_text));
        host.idleFor(Duration.ofSeconds(3));
        host.network(true);
        host.tap(id, R.id.notemptyupdatebutton);
        host.waitFor(() -> host.visible(id, R.id.connectfail));
    }

    // ---- helpers ----

    private int placeLoaded() throws Exception {
        int id = host.place();
        // Returns only once the first fetch has drawn the stock layout.
        host.waitFor(() -> host.visible(id, R.id.include_layout));
        return id;
    }

    private int placeAs(int spanX, int spanY) throws Exception {
        // Does not wait for a fetch; the resize redraws from whatever the widget holds.
        int id = host.place();
        host.resize(id, spanX, spanY);
        return id;
    }

    /** What MenuAdd sends for each stock chosen there (launched from the widget). */
    static void addStocks(WidgetHost host, String... symbols) {
        // An unknown symbol keeps the symbol as its name and NYSE as its exchange, which the
        // NOSUCH test relies on.
        for (String symbol : symbols) {
            Instrument stock = FinanceMarket.find(symbol);
            host.broadcast(new Intent(REFRESH).putExtra("type", "stock")
                    .putExtra("name", stock == null ? symbol : stock.name()).putExtra("symbol", symbol)
                    .putExtra("DETAIL_CURRENT_SHOWN_STOCK", symbol)
                    .putExtra("exchange", stock == null ? "NYSE" : stock.exchange()));
        }
    }

    /** The user turns scrolling off in MenuSettings: home pauses meanwhile, and resumes after. */
    static void scrollingOff(WidgetHost host) {
        host.broadcast(new Intent("sec.android.intent.action.HOME_PAUSE"));
        // Setting 0 turns scrolling off; HOME_RESUME then restarts the timers without paging.
        Util.setAutoscrollSetting(host.app, 0);
        Util.getNextTimeScroll(host.app, true, false);
        host.broadcast(new Intent("sec.android.intent.action.HOME_RESUME"));
    }

    /** Taps a view whose PendingIntent is a broadcast, and lets only that broadcast run. */
    private void tapAndReceive(int id, int viewId) {
        // The idle flushes earlier work, so the single task run after the tap is the tap's own
        // broadcast.
        host.idle();
        host.tap(id, viewId);
        host.receiveNext();
    }

    /**
     * The user sets scrolling (1: every 5 s, 2: every 10 s) in MenuSettings, away from home, on a
     * whole minute: back home, the first step comes one interval later.
     */
    private void scrollEvery(int setting) {
        host.broadcast(new Intent("sec.android.intent.action.HOME_PAUSE"));
        // The clock is aligned while paused, so the first step falls one interval after
        // HOME_RESUME on a predictable second.
        alignClock();
        Util.setAutoscrollSetting(host.app, setting);
        Util.getNextTimeScroll(host.app, true, false);
        host.broadcast(new Intent("sec.android.intent.action.HOME_RESUME"));
    }

    /** The other of the two sample stocks. */
    private static String other(String sample) {
        // Any name other than SAMSUNG, including a missing one, maps to SAMSUNG.
        return SAMSUNG.equals(sample) ? YAHOO : SAMSUNG;
    }

    private void assertPages(String[][] pages, int oneLine, int twoRows, int threeRows, int fiveRows) {
        // The slots checked are the first slot of each widget, the third slot of the three-slot
        // widget and the fifth slot of the five-slot widget.
        assertEquals(pages[0][0], host.text(oneLine, R.id.notemptyflipper));
        assertEquals(pages[1][0], host.text(twoRows, R.id.clock_name_1));
        assertEquals(pages[2][0], host.text(threeRows, R.id.notemptyflipper));
        assertEquals(pages[2][1], host.text(threeRows, R.id.notemptyflipper_three));
        assertEquals(pages[3][0], host.text(fiveRows, R.id.clock_name_1));
        assertEquals(pages[3][1], host.text(fiveRows, R.id.clock_name_5));
    }

    /** Moves the clock to ten seconds past a minute, so what is fetched in the next 50 s shows one time. */
    private void alignClock() {
        host.idleFor(Duration.ofMillis(60000 - ShadowSystem.currentTimeMillis() % 60000 + 10000));
    }

    private String timeOfDay() {
        // Uses the device's own time format and the instrumented clock, so the value matches what
        // the app prints.
        return DateFormat.getTimeFormat(host.app).format(new Date(ShadowSystem.currentTimeMillis()));
    }

    private Intent assertStarted(Class<?> activity) {
        // getNextStartedActivity consumes the intent, so each call checks the next launch in
        // order.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(new ComponentName(host.app, activity), started.getComponent());
        // A MenuAdd launched from the widget carries an extra whose value equals its own key.
        if (activity == MenuAdd.class)
            assertEquals("IDLE_LAUNCHED_MENUADD", started.getStringExtra("IDLE_LAUNCHED_MENUADD"));
        return started;
    }

    private void assertRowsThenAdd(int id, int firstName, int secondName, int... emptySlots) {
        assertEquals(SAMSUNG, host.text(id, firstName));
        assertEquals(YAHOO, host.text(id, secondName));
        for (int slot : emptySlots)
            assertFalse(host.visible(id, slot));
        assertTrue(host.visible(id, R.id.add_row));
        assertEquals("+ Add stock", host.text(id, R.id.add_row));
    }

    /** A rising stock's row: name, price, change and percent without their sign, green, up arrows. */
    private void assertRow(int id, String name, String symbol, int nameId, int priceId, int changeId,
            int percentId, int arrowId, int plusId) {
        // Example: a price of 110 with a previous close of 100 gives a change of 10, printed
        // "10.00", and a percent of 10 / 100 × 100, printed "10.00%".
        Instrument stock = FinanceMarket.find(symbol);
        double change = stock.price() - stock.previousClose();
        assertEquals(name, host.text(id, nameId));
        assertEquals(money(stock.price()), host.text(id, priceId));
        assertEquals(money(change), host.text(id, changeId));
        assertEquals(money(change / stock.previousClose() * 100) + "%", host.text(id, percentId));
        assertEquals(0xff1ea81c, ((TextView) host.shown(id).findViewById(changeId)).getCurrentTextColor());
        assertEquals(R.drawable.widget_icon_arrow_up, drawable(id, arrowId));
        assertEquals(R.drawable.widget_icon_arrow_plus, drawable(id, plusId));
    }

    private int drawable(int id, int viewId) {
        // getCreatedFromResId returns the drawable resource id that the app set on the ImageView.
        return shadowOf(((ImageView) host.shown(id).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** The service's figure (two decimals) as the widget prints it, grouped. */
    static String money(double value) {
        // The value is rounded to two decimals in Locale.US first, then grouped by DecimalFormat.
        // For example, 1234.567 becomes "1234.57", then "1,234.57".
        return new DecimalFormat("#,##0.00").format(Double.parseDouble(String.format(Locale.US, "%.2f", value)));
    }
}
