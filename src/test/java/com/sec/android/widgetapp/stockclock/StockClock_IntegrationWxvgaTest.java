/*
 * Runs the widget on a 1280x800 screen, where it uses three-column layouts whose slot count grows
 * with height. One test checks the default 3x2 placement and each 3xN size: the two sample stocks
 * first, the remaining slots hidden and the add line shown. The other adds eight stocks and checks
 * that a refresh keeps each size on the page it shows. NAMES and SLOTS index the same slots top to
 * bottom; the sample names and the helpers come from StockClock_IntegrationTest.
 */
package com.sec.android.widgetapp.stockclock;

import static com.sec.android.widgetapp.stockclock.StockClock_IntegrationTest.SAMSUNG;
import static com.sec.android.widgetapp.stockclock.StockClock_IntegrationTest.YAHOO;
import static com.sec.android.widgetapp.stockclock.StockClock_IntegrationTest.addStocks;
import static com.sec.android.widgetapp.stockclock.StockClock_IntegrationTest.money;
import static com.sec.android.widgetapp.stockclock.StockClock_IntegrationTest.scrollingOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import finance.FinanceMarket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The widget on a 1280x800 screen (Util.getSystemResolution 1024000), where it comes in 3x1 to
 * 3x5 cells and the provider's info (xml-sw800dp) places it as 3x2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi", instrumentedPackages = "com.sec.android.widgetapp")
public class StockClock_IntegrationWxvgaTest {

    /** Slot name views of the 3xN layouts, top to bottom. */
    static final int[] NAMES = { R.id.notemptyflipper, R.id.notemptyflipper_two, R.id.notemptyflipper_three,
            R.id.notemptyflipper_four, R.id.notemptyflipper_five, R.id.notemptyflipper_six,
            R.id.notemptyflipper_seven, R.id.notemptyflipper_eight, R.id.notemptyflipper_nine };
    /**
     * The background of each slot, at the same index as its name view in NAMES; hidden slots are
     * detected through these views.
     */
    static final int[] SLOTS = { R.id.main_bg, R.id.main_bg_two, R.id.main_bg_three, R.id.main_bg_four,
            R.id.main_bg_five, R.id.main_bg_six, R.id.main_bg_seven, R.id.main_bg_eight, R.id.main_bg_nine };

    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
        host = new WidgetHost();
    }

    @Test
    public void eachThreeColumnSizeDrawsItsOwnPageAndEmptySlotsOfferAdd() throws Exception {
        int id = placeLoaded();
        // Placed without a resize, the widget takes the 3x2 size given by the provider's info,
        // which has three slots.
        assertEquals(302, WidgetIdManager.getWidgetType(host.app, id));
        assertPage(id, 3);
        assertEquals(money(FinanceMarket.find("YHOO").price()), host.text(id, R.id.clockprice_two));

        host.resize(id, 3, 1);
        assertEquals(SAMSUNG, host.text(id, R.id.notemptyflipper));
        assertEquals(money(FinanceMarket.find("005930.KS").price()), host.text(id, R.id.clockprice));
        // A 3xN size has 2N − 1 slots: 3x3 has 5, 3x4 has 7, and 3x5 has 9, which is the length of
        // NAMES.
        for (int size = 3; size <= 5; size++) {
            host.resize(id, 3, size);
            assertPage(id, 2 * size - 1);
        }
        assertEquals(305, WidgetIdManager.getWidgetType(host.app, id));
    }

    @Test
    public void aRefreshRedrawsEachThreeColumnSizeOnThePageItShows() throws Exception {
        int id = placeLoaded();
        scrollingOff(host);
        // Ten stocks in all, one more than the nine slots of 3x5, so every size's first page is
        // full.
        addStocks(host, "AAPL", "MSFT", "GOOG", "AMZN", "7203.T", "SAP.DE", "NESN.SW", "^N225");
        host.waitFor(() -> !host.visible(id, R.id.updateAnimation));

        for (int size = 3; size <= 5; size++) {
            host.resize(id, 3, size);
            int slots = 2 * size - 1;
            assertEquals(SAMSUNG, host.text(id, NAMES[0]));
            // The last slot's name is read before the refresh so that the page can be compared
            // after it.
            String last = host.text(id, NAMES[slots - 1]);
            host.tap(id, R.id.notemptyupdatebutton);
            host.idle();
            host.waitFor(() -> !host.visible(id, R.id.updateAnimation));
            // The size in the message tells which layout failed.
            assertEquals("3x" + size, SAMSUNG, host.text(id, NAMES[0]));
            assertEquals("3x" + size, last, host.text(id, NAMES[slots - 1]));
        }
    }

    private int placeLoaded() throws Exception {
        int id = host.place();
        host.waitFor(() -> host.visible(id, R.id.include_layout));
        return id;
    }

    /** The two sample stocks in the first slots, the rest hidden, and the add line offered. */
    private void assertPage(int id, int slots) {
        assertEquals(SAMSUNG, host.text(id, NAMES[0]));
        assertEquals(YAHOO, host.text(id, NAMES[1]));
        // Slots from index 2 up to the size's last slot must be hidden.
        for (int slot = 2; slot < slots; slot++)
            assertFalse(host.visible(id, SLOTS[slot]));
        assertTrue(host.visible(id, R.id.nostock_inflate));
        assertEquals("+ Add stock", host.text(id, R.id.nostock_inflate));
    }
}
