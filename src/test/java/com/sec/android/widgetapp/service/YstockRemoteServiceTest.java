/*
 * Binds to the remote service by its action, registers a callback with transaction 1, then sends
 * requests as parcels of strings under the interface token. Results come back asynchronously
 * through the callback into arrived or error. Every check therefore first idles the main looper
 * until the expected key or flag appears, waiting up to 30 s.
 */
package com.sec.android.widgetapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;

import com.sec.android.widgetapp.stockclock.FinanceTestSupport;

import finance.FinanceMarket;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app's view of the remote service: it binds by the service's action, registers a
 * callback and calls through the binder with the interface's transaction codes.
 */
@RunWith(RobolectricTestRunner.class)
public class YstockRemoteServiceTest {

    /**
     * Serves both as the intent action that finds the service and as the interface token written
     * first into every parcel.
     */
    private static final String DESCRIPTOR =
            "com.yahoofinance.revival.service.YstockRemoteServiceInterface";

    private IBinder service;
    /**
     * Written by the callback and polled by the test thread. A later result of the same kind
     * overwrites the earlier one, and nothing clears the map between calls.
     */
    private final Map<String, Map> arrived = new ConcurrentHashMap<String, Map>();
    /**
     * Zero means no error has arrived yet; the tests wait for it to become non-zero.
     */
    private volatile int error;
    /**
     * Set by the throwing callback just before it throws, so the test can tell that the delivery
     * was attempted.
     */
    private volatile boolean failed;

    /**
     * Each method stores its map under the fixed key that call() waits for; errorReport keeps only
     * the latest error type.
     */
    private final YstockRemoteServiceCallback.Stub callback = new YstockRemoteServiceCallback.Stub() {
        public void CurrencyArrived(Map map) { arrived.put("currency", map); }
        public void CurrencyChartArrived(Map map) { arrived.put("currencyChart", map); }
        public void IndexChartArrived(Map map) { arrived.put("indexChart", map); }
        public void IndexInfoArrived(Map map) { arrived.put("index", map); }
        public void SearchStockArrived(Map map) { arrived.put("search", map); }
        public void StockChartArrived(Map map) { arrived.put("stockChart", map); }
        public void StockInfoArrived(Map map) { arrived.put("stock", map); }
        public void errorReport(int errorType) { error = errorType; }
    };

    @Before
    public void bind() throws Exception {
        FinanceTestSupport.useStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so resolveService finds the app's own service
        // declared for this action.
        Intent intent = new Intent(DESCRIPTOR).setPackage(app.getPackageName());
        // The system's part: find the service by its intent filter, create it and hand its binder
        // to the client's connection.
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        ComponentName component = new ComponentName(app, resolved.serviceInfo.name);
        IBinder binder = Robolectric.buildService(YstockRemoteService.class, intent).create().get()
                .onBind(intent);
        // Registers the binder so that bindService below hands it to the connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);

        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection is delivered through the main looper, so the looper must be idled until
        // it arrives, for at most 5 s.
        FinanceTestSupport.idleUntil(() -> service != null, 5000);

        // Code 1 registers the callback; every later request relies on this registration.
        transact(1, callbackParcel(callback));
    }

    /**
     * readException rethrows any exception the service wrote into the reply, so a failing
     * transaction fails the test. Both parcels are recycled here and must not be reused.
     */
    private void transact(int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        service.transact(code, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    /**
     * Because arrived is never cleared, each key should be requested only once per test, or a
     * stale map would satisfy the wait.
     */
    private Map call(int code, String key, String... args) throws Exception {
        transact(code, stringParcel(args));
        FinanceTestSupport.idleUntil(() -> arrived.containsKey(key), 30000);
        return arrived.get(key);
    }

    /**
     * Formats with two decimals under the US locale, so the separator is a point; for example,
     * 189.8449 gives "189.84".
     */
    private static String price(String symbol) {
        return String.format(Locale.US, "%.2f", FinanceMarket.find(symbol).price());
    }

    @Test
    public void everyCallDeliversItsResultToTheCallback() throws Exception {
        // Code 3 searches. The first list entry joins symbol, name and exchange display with
        // semicolons.
        List<String> found = (List<String>) call(3, "search", "yahoo").get("lStockList");
        assertEquals("YHOO;" + FinanceMarket.find("YHOO").name() + ";"
                + FinanceMarket.find("YHOO").exchangeDisplay(), found.get(0));

        assertEquals(price("AAPL"), call(4, "stock", "AAPL").get("strPrice"));
        assertEquals(price("^DJI"), call(8, "index", "^DJI").get("strPrice"));
        assertNotNull(call(6, "currency", "USDKRW").get("strPrice"));

        // Each chart point is a semicolon-separated string whose first field is a price. The last
        // point must round to the current quote.
        List<String> points = (List<String>) call(5, "stockChart", "AAPL", "1y").get("lStockChart");
        assertEquals(price("AAPL"), String.format(Locale.US, "%.2f",
                Double.parseDouble(points.get(points.size() - 1).split(";")[0])));
        assertNotNull(call(7, "currencyChart", "USDJPY=X", "5d").get("lStockChart"));
        assertNotNull(call(9, "indexChart", "^N225", "1d").get("lStockChart"));
    }

    @Test
    public void anUnknownSymbolReachesErrorReport() throws Exception {
        // An unknown symbol ends in errorReport(-2) instead of StockInfoArrived.
        transact(4, stringParcel("NOSUCH"));
        FinanceTestSupport.idleUntil(() -> error != 0, 30000);

        assertEquals(-2, error);
    }

    @Test
    public void errorsStillReachClientsAfterAClientFailedToTakeOne() throws Exception {
        // Its errorReport throws DeadObjectException, as a callback whose client has died would.
        YstockRemoteServiceCallback.Stub gone = new YstockRemoteServiceCallback.Stub() {
            public void CurrencyArrived(Map map) {}
            public void CurrencyChartArrived(Map map) {}
            public void IndexChartArrived(Map map) {}
            public void IndexInfoArrived(Map map) {}
            public void SearchStockArrived(Map map) {}
            public void StockChartArrived(Map map) {}
            public void StockInfoArrived(Map map) {}
            public void errorReport(int errorType) throws RemoteException {
                failed = true;
                throw new DeadObjectException();
            }
        };
        transact(1, callbackParcel(gone));
        transact(4, stringParcel("NOSUCH"));
        FinanceTestSupport.idleUntil(() -> failed, 30000);
        // Code 2 unregisters the throwing callback. Resetting error means the next wait sees only
        // a new report.
        transact(2, callbackParcel(gone));
        error = 0;

        // The first callback must still receive -2, even after an earlier delivery to the other
        // client threw.
        transact(4, stringParcel("NOSUCH"));
        FinanceTestSupport.idleUntil(() -> error != 0, 30000);
        assertEquals(-2, error);
    }

    /**
     * Writes the token first, then the binder, in the order the service reads them.
     */
    private static Parcel callbackParcel(IBinder callback) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeStrongBinder(callback);
        return data;
    }

    /**
     * Values follow the token in argument order, which must match the order in which the service
     * reads them.
     */
    private static Parcel stringParcel(String... values) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        for (String value : values) {
            data.writeString(value);
        }
        return data;
    }
}
