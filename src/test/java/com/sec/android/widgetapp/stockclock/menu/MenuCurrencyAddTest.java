/*
 * Tests the currency picker, MenuCurrencyAdd, under Robolectric, using the MenuScreens helpers to
 * seed data, open screens and tap rows. The first test opens StockList on its Currencies tab and
 * clicks the default-currency text to start the picker. It then passes that intent to openChild,
 * filters the country list by typing, taps a row, and carries the result back with returnToParent.
 * The second test opens the picker on its own and switches the search between country names and
 * currency codes. Both tests read the list through codes(), which collects each row's currency
 * code in adapter order.
 */
package com.sec.android.widgetapp.stockclock.menu;

import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.app;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.idle;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openChild;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.openStockList;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.returnToParent;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.seedStocks;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapRow;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.tapTab;
import static com.sec.android.widgetapp.stockclock.menu.MenuScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.CurrencyManager;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyListItem;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyTwoItem;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MenuCurrencyAdd: the country list of assets/countrydb.db, searched by country or by
 * currency code; the choice becomes the default currency of StockList's Currencies tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuCurrencyAddTest {

    /**
     * Runs before every test, ahead of any seeding or screen, so that everything they read goes
     * through what FinanceTestSupport.useStandIn sets up.
     */
    @Before
    public void setUp() throws Exception {
        FinanceTestSupport.useStandIn();
    }

    @Test
    public void aCountryFoundByNameBecomesTheDefaultCurrency() throws Exception {
        seedStocks("AAPL");
        ActivityController<StockList> list = openStockList();
        // Tab 2 is the Currencies tab, counting from 0; the other tests use tab 1 for indices.
        tapTab(list.get(), 2);
        ListView rates = list.get().findViewById(R.id.stocklistview_curr);
        // The rates arrive after work off the main thread, so waitFor keeps idling the looper
        // until the list holds 7 rows, giving up after 60000 ms.
        waitFor(() -> rates.getCount() == 7);
        TextView defaultCurrency = list.get().findViewById(R.id.add_currency_text);
        // Before any choice is made, the default currency shown is USD.
        assertEquals("USD", defaultCurrency.getText().toString());
        defaultCurrency.performClick();
        // The click starts the picker; its intent is taken here so openChild can pause and stop
        // StockList around the child, as the system would.
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        MenuCurrencyAdd add = openChild(list, MenuCurrencyAdd.class, started).get();
        ListView countries = add.findViewById(R.id.currency_list);
        // With the search field empty, all 8 countries are listed.
        assertEquals(8, countries.getCount());

        // Search starts in country mode, so the lower-case "japan" is matched against country
        // names and leaves only the JPY row.
        type(add, "japan");
        assertEquals(List.of("JPY"), codes(countries));
        tapRow(countries, 0);

        // Tapping a row finishes the picker with RESULT_OK; returnToParent checks that it finished
        // before delivering the result.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        returnToParent(list, started, add);
        // The choice is read back from CurrencyManager, not only from the screen, so it is stored
        // beyond the picker.
        assertEquals("JPY", CurrencyManager.getInstence().getSelectedCountry(app()));
        assertEquals("JPY", defaultCurrency.getText().toString());
        // The rates are fetched again, now against the yen.
        waitFor(() -> rates.getCount() > 0);
        // The first rate now pairs USD against the new default: its second symbol is USDJPY=X.
        assertEquals("USDJPY=X", ((StockCurrencyTwoItem) rates.getItemAtPosition(0)).getSecondSymbol());
    }

    @Test
    public void byCurrencyTheCodeIsSearchedAndSwitchingBackShowsEveryCountry() throws Exception {
        // The picker is built without StockList around it; listing and filtering need no parent.
        MenuCurrencyAdd add = Robolectric
                .buildActivity(MenuCurrencyAdd.class, new Intent(app(), MenuCurrencyAdd.class).setFlags(30)).setup().get();
        ListView countries = add.findViewById(R.id.currency_list);
        EditText field = add.findViewById(R.id.addcurrencytext);
        // By country, the list runs by country name.
        assertEquals(List.of("AUD", "CAD", "EUR", "JPY", "KRW", "CHF", "GBP", "USD"), codes(countries));

        // Switching to currency mode changes the hint and re-sorts the list by code, so CHF moves
        // ahead of EUR and GBP ahead of JPY.
        add.findViewById(R.id.change_symbol_button).performClick();
        idle();
        assertEquals(add.getString(R.string.currencies_search_currencies), field.getHint().toString());
        assertEquals(List.of("AUD", "CAD", "CHF", "EUR", "GBP", "JPY", "KRW", "USD"), codes(countries));
        // In currency mode "gb" matches the code GBP only.
        type(add, "gb");
        assertEquals(List.of("GBP"), codes(countries));
        // A country's name is no currency code.
        type(add, "japan");
        // When nothing matches, the nosearch view is shown and the list is made INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, add.findViewById(R.id.nosearch).getVisibility());
        assertEquals(View.INVISIBLE, countries.getVisibility());

        // Switching back to country mode clears the field and shows the list again.
        add.findViewById(R.id.change_country_button).performClick();
        idle();
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, countries.getVisibility());
        type(add, "united");
        // "united" matches two country names; in country-name order GBP comes first, so row 1 is
        // USD.
        assertEquals(List.of("GBP", "USD"), codes(countries));
        tapRow(countries, 1);
        // The result intent carries the code under "selSymbol" and "currency" under "type".
        assertEquals("USD", shadowOf(add).getResultIntent().getStringExtra("selSymbol"));
        assertEquals("currency", shadowOf(add).getResultIntent().getStringExtra("type"));
    }

    /**
     * Sets the search text and idles the main looper, so whatever the screen posts in response to
     * the change has run before the next assertion.
     */
    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.addcurrencytext)).setText(text);
        idle();
    }

    /**
     * getSecondItem holds each row's currency code, so the list comes back as codes in adapter
     * order.
     */
    private static List<String> codes(ListView countries) {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < countries.getCount(); i++)
            codes.add(((StockCurrencyListItem) countries.getItemAtPosition(i)).getSecondItem());
        return codes;
    }
}
