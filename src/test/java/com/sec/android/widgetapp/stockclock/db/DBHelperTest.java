/*
 * Checks DBHelper against the Robolectric application's database: a saved quote reads back by
 * symbol, and maximumCheck turns true once the stock list holds twenty rows.
 */
package com.sec.android.widgetapp.stockclock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sec.android.widgetapp.stockclock.data.StockItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void savedStockReadsBackAndTheListFillsAtTwenty() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        StockItem item = new StockItem();
        item.setSymbol("ACME");
        item.setName("Acme Corp");
        item.setPrice("12.50");
        item.setChange("0.50");
        item.setChangePercent("4.17");
        item.setUpdown("+");
        item.setUpdateDate("1700000000000");
        // Each add is expected to return 0 here, for the quote row and for the list row alike.
        assertEquals(0, db.addStockMainInfo(item));
        assertEquals(0, db.addStockRow("Acme Corp", "ACME", "NYSE"));

        StockItem back = db.selectStockMainInfoObject("ACME");
        assertEquals("12.50", back.getPrice());
        assertEquals("Acme Corp", back.getName());

        // One list row so far, so the limit is not reached; the loop adds S1 to S19 for twenty
        // rows in all, after which maximumCheck must report the list full.
        assertFalse(db.maximumCheck());
        for (int i = 1; i < 20; i++) {
            db.addStockRow("Stock " + i, "S" + i, "NYSE");
        }
        assertTrue(db.maximumCheck());
    }
}
