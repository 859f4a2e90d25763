package com.sec.android.widgetapp.stockclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.CurrencyManager;
import com.sec.android.widgetapp.stockclock.http.FinanceTls;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.http.YahooContentsProvider;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;

import finance.FinanceStandIn;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/**
 * Shared by the tests: each starts as a fresh app process that reaches the finance web service
 * (the stand-in in stubs/finance), and waits for results that YahooContentsProvider posts to the
 * main looper from its workers.
 */
public final class FinanceTestSupport {

    private FinanceTestSupport() {
    }

    /**
     * Call it first in every test. Starts the finance stand-in (or finds the one already running)
     * and makes FinanceTls trust its CA: the first roots configured win. Then, since a device runs
     * the app in a fresh process while Robolectric runs every test in one class loader, it lets the
     * previous test's fetches end and puts the app's static state back to its class-initialisation
     * values.
     */
    public static void useStandIn() throws Exception {
        FinanceTls.configure(new ByteArrayInputStream(FinanceStandIn.ensureRunning().getBytes("US-ASCII")));
        settleFetches();
        newProcess();
    }

    /**
     * Lets the work already queued on the app's two fetch workers end and its results reach the
     * main looper: two tasks that can only pass their barrier together run after every earlier one.
     */
    private static void settleFetches() throws Exception {
        ExecutorService workers = ReflectionHelpers.getStaticField(YahooContentsProvider.class, "workers");
        for (int round = 0; round < 3; round++) {
            CyclicBarrier barrier = new CyclicBarrier(3);
            for (int i = 0; i < 2; i++) {
                workers.execute(() -> {
                    try {
                        barrier.await(30, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        // The await below reports the timeout.
                    }
                });
            }
            barrier.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The static state the app keeps across its components: the widget provider's fields (but its
     * main-thread handler), the currency singleton, the shared toast and the settings screen's
     * "don't show again" flags.
     */
    private static void newProcess() throws Exception {
        for (Field field : StockClock_Integration.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getName().equals("mPostHandler"))
                continue;
            field.setAccessible(true);
            if (field.getType() == boolean.class)
                field.setBoolean(null, field.getName().equals("isHomeActive"));
            else if (Map.class.isAssignableFrom(field.getType()))
                ((Map<?, ?>) field.get(null)).clear();
            else
                field.set(null, null);
        }
        ReflectionHelpers.setStaticField(CurrencyManager.class, "m_Instence", null);
        ReflectionHelpers.setStaticField(Util.class, "toast", null);
        MenuSettings.chkboxFlag = false;
        MenuSettings.chkboxFlagScroll = false;
    }

    /**
     * Idles the main looper, letting its clock run on in small steps so that delayed posts run
     * too, until condition holds; fails once timeoutMillis have passed.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
