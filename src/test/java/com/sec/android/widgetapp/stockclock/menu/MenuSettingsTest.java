/*
 * Drives the settings screen through Robolectric: the test picks entries in the refresh and scroll
 * rows and answers the confirmation that turning an interval on can raise. After each choice it
 * checks the value Util stored, the next refresh or scroll time, and the row's summary. choose
 * taps a row, clicks an entry in the list dialog that opens, and remembers that dialog in
 * lastEntries. confirm presses a button on whatever dialog is now latest, and assertNothingAsked
 * passes only while the latest dialog is still that remembered list. Next times are checked
 * against a window built from minuteStart, taken before and after the choice, because the clock
 * may cross a minute in between.
 */
package com.sec.android.widgetapp.stockclock.menu;

import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.app;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.idle;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openChild;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openStockList;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.pickMenuItem;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedStocks;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MenuSettings: the auto-refresh and auto-scroll intervals, kept by Util, with the times
 * of the next refresh and scroll that the widget's timers follow.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    /**
     * Positions in the settings ListView that tapRow taps: the refresh row first, the scroll row
     * second.
     */
    private static final int REFRESH_ROW = 0;
    private static final int SCROLL_ROW = 1;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
    }

    @Test
    public void chosenIntervalsAreKeptWithTheNextRefreshAndScrollTimes() throws Exception {
        // StockList must have a saved stock before it can be opened, so the settings are reached
        // through its menu as a user reaches them.
        seedStocks("AAPL");
        ActivityController<StockList> list = openStockList();
        // pickMenuItem returns the intent StockList started, and openChild builds the settings
        // activity from it.
        Intent started = pickMenuItem(list.get(), R.id.menu_Setting);
        MenuSettings settings = openChild(list, MenuSettings.class, started).get();
        // Refresh starts off, shown as the first summary row.
        assertEquals(settings.getString(R.string.menu_settings_update_row1), summary(settings, "autorefresh"));

        // Taken before the choice so it is the window's lower bound. Choosing at 10:15:40 gives
        // from = 10:15:00, so a one-hour refresh is expected at 11:15:00, or one minute later if
        // the clock rolls over before the upper bound is taken.
        long from = minuteStart();
        // Entry 2 is stored as setting 2, which the time check below ties to one hour.
        choose(settings, REFRESH_ROW, 2);
        confirm(true);
        assertEquals(2, Util.getAutorefreshSetting(app()));
        assertWithin(from + 60 * 60 * 1000, minuteStart() + 60 * 60 * 1000, Util.getLastTime(app()));
        // Summary rows sit one above the setting: setting 0 shows row1, 2 shows row3, and 3 shows
        // row4 formatted with 3.
        assertEquals(settings.getString(R.string.menu_settings_update_row3), summary(settings, "autorefresh"));

        choose(settings, SCROLL_ROW, 2);
        confirm(true);
        assertEquals(2, Util.getAutoscrollSetting(app()));
        // Scroll setting 2 means ten seconds, again counted from the start of the minute.
        assertWithin(from + 10 * 1000, minuteStart() + 10 * 1000, Util.getLastTimeScroll(app()));
        assertEquals(String.format(settings.getString(R.string.Every_how_seconds), 10), summary(settings, "autoscroll"));
    }

    @Test
    public void turningRefreshOnIsConfirmedUnlessTheUserSaidNotToAsk() throws Exception {
        // Built directly from its intent, without StockList, so no stock needs to be seeded.
        MenuSettings settings = Robolectric.buildActivity(MenuSettings.class, new Intent(app(), MenuSettings.class))
                .setup().get();

        // Cancelled: it stays off.
        choose(settings, REFRESH_ROW, 1);
        // Cancelling leaves the stored setting at 0 and the summary on its off row.
        confirm(false);
        assertEquals(0, Util.getAutorefreshSetting(app()));
        assertEquals(settings.getString(R.string.menu_settings_update_row1), summary(settings, "autorefresh"));

        // Confirmed, with "do not show again" ticked by its label.
        choose(settings, REFRESH_ROW, 1);
        // The dialog is fetched before confirm so its "do not show again" label can be clicked
        // first; clicking the label, not a checkbox, must tick the option.
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.findViewById(R.id.donot_show_text).performClick();
        confirm(true);
        assertEquals(1, Util.getAutorefreshSetting(app()));

        // From one interval to another, and to off, nothing is asked.
        choose(settings, REFRESH_ROW, 3);
        // Moving between two nonzero intervals raises no confirmation, and neither does turning
        // refresh off.
        assertNothingAsked();
        assertEquals(3, Util.getAutorefreshSetting(app()));
        assertEquals(String.format(settings.getString(R.string.menu_settings_update_row4), 3), summary(settings, "autorefresh"));
        choose(settings, REFRESH_ROW, 0);
        assertNothingAsked();
        assertEquals(0, Util.getAutorefreshSetting(app()));
        // Back on from off: not asked again.
        choose(settings, REFRESH_ROW, 2);
        assertNothingAsked();
        assertEquals(2, Util.getAutorefreshSetting(app()));
    }

    @Test
    public void withoutASimCardNothingIsAsked() throws Exception {
        // The SIM state is set before the activity is built.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        MenuSettings settings = Robolectric.buildActivity(MenuSettings.class, new Intent(app(), MenuSettings.class))
                .setup().get();

        // With a SIM present, turning scroll on is confirmed, as the first test shows; without one
        // the setting is stored straight away.
        choose(settings, SCROLL_ROW, 1);

        assertNothingAsked();
        assertEquals(1, Util.getAutoscrollSetting(app()));
        // Scroll setting 1 means five seconds.
        assertEquals(String.format(settings.getString(R.string.Every_how_seconds), 5), summary(settings, "autoscroll"));
    }

    /** Taps the setting's row and, in the list that opens, the entry at index. */
    private static void choose(MenuSettings settings, int row, int index) {
        // The row is tapped on the preference ListView itself, the way a user taps it.
        tapRow(settings.getListView(), row);
        AlertDialog entries = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(entries).clickOnItem(index);
        // Runs the work posted to the main looper, so the stored value and any confirmation dialog
        // exist before the caller looks.
        idle();
        lastEntries = entries;
    }

    /** The list of the last choose, which is still the latest dialog when nothing else was asked. */
    private static AlertDialog lastEntries;

    /**
     * assertSame compares identity, so any dialog shown after the list, such as a confirmation,
     * makes this fail.
     */
    private static void assertNothingAsked() {
        assertSame("no confirmation", lastEntries, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Answers the confirmation that turning an interval on asks for. */
    private static void confirm(boolean ok) {
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        // Guards against clicking a dialog that was already closed when no confirmation appeared.
        assertEquals(true, confirmation.isShowing());
        confirmation.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static String summary(MenuSettings settings, String key) {
        // String.valueOf turns a null summary into "null" instead of throwing, so a missing
        // summary fails as a mismatch.
        return String.valueOf(((ListPreference) settings.findPreference(key)).getSummary());
    }

    private static void assertWithin(long first, long last, long actual) {
        // The message carries all three values, so a failure shows how far the time fell outside
        // the window.
        assertEquals("next time " + actual + " in [" + first + ", " + last + "]", true, first <= actual && actual <= last);
    }

    /** Now with the seconds dropped, as the settings screen reckons the next time from. */
    private static long minuteStart() {
        // Time keeps whole seconds, so zeroing second gives the exact start of the minute;
        // normalize(true) returns it in milliseconds, ignoring the daylight-saving flag.
        Time now = new Time();
        now.set(System.currentTimeMillis());
        now.second = 0;
        return now.normalize(true);
    }
}
