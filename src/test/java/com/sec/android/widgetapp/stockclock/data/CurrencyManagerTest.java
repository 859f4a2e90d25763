/*
 * Checks how CurrencyManager.loadArrayListByFile builds the currency rows: with no saved file it
 * gives eight default rows, and with a saved currency.dat it gives only the rows whose codes it
 * knows, in the file's order.
 */
package com.sec.android.widgetapp.stockclock.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyManagerTest {

    @Test
    public void savedCodesResolveToTheirCountryRowsAndAnEmptyListGivesTheDefaults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<StockCurrencyListItem> defaults = CurrencyManager.getInstence().loadArrayListByFile(context);
        assertEquals(8, defaults.size());
        assertEquals("United States", defaults.get(0).getFirstItem());
        assertEquals("KRW", defaults.get(7).getSecondItem());

        FileWriter saved = new FileWriter(new File(context.getFilesDir(), "currency.dat"));
        // XXX has no country row, so of the three saved codes only JPY and CHF come back, in that
        // order.
        saved.write("JPY\nXXX\nCHF\n");
        saved.close();
        ArrayList<StockCurrencyListItem> order = CurrencyManager.getInstence().loadArrayListByFile(context);
        assertEquals(2, order.size());
        assertEquals("Japan", order.get(0).getFirstItem());
        assertEquals("Switzerland", order.get(1).getFirstItem());
    }
}
