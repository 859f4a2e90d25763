package com.sec.android.widgetapp.stockclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sec.android.widgetapp.stockclock.http.FinanceTls;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;

import finance.FinanceStandIn;

import java.io.ByteArrayInputStream;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests that reach the finance web service: the stand-in in stubs/finance, and
 * waiting for results that YahooContentsProvider posts to the main looper from its workers.
 */
public final class FinanceTestSupport {

    private FinanceTestSupport() {
    }

    /**
     * Starts the finance stand-in (or finds the one already running) and makes FinanceTls trust its
     * CA. Call it before the app's first request: the first roots configured win.
     */
    public static void useStandIn() throws Exception {
        FinanceTls.configure(new ByteArrayInputStream(FinanceStandIn.ensureRunning().getBytes("US-ASCII")));
    }

    /** Idles the main looper until condition holds; fails once timeoutMillis have passed. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Not done within " + timeoutMillis + " ms");
            Thread.sleep(10);
        }
    }

    /** An HttpResultReceiver that keeps the first callback's arguments. */
    public static final class Reply implements HttpResultReceiver {
        public volatile boolean done;
        public int methodId;
        public int result = -1;
        public Object cookie;
        public Object data;

        @Override
        public void onHttpResult(int methodId, int result, Object cookie, Object data) {
            if (done)
                return;
            this.methodId = methodId;
            this.result = result;
            this.cookie = cookie;
            this.data = data;
            done = true;
        }

        /** Idles the main looper until the callback came, at most 30 s, and returns this. */
        public Reply await() throws InterruptedException {
            idleUntil(() -> done, 30000);
            return this;
        }
    }
}
