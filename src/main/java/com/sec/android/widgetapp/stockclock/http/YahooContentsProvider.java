/*
 * Serves quote, search, graph, currency and index requests by running each FinanceData call on a
 * shared two-thread pool and delivering the outcome on the main thread. Each result reaches the
 * receiver's onHttpResult with a type code (100 quote, 101 search, 103 graph, 104 currency, 105
 * indices), status 0 on success or 1 on failure, and the caller's parameters. initService must run
 * first: if TLS setup fails, the stored error makes every later request report failure. Each
 * request records the generation at submission, and setCancelState(true) increments it, so older
 * requests are dropped both before their fetch and before delivery.
 */
package com.sec.android.widgetapp.stockclock.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sec.android.widgetapp.stockclock.db.DBHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Content provider that fetches finance data through FinanceData.
 *
 * Every fetch runs off the UI thread on a worker pool and calls back on
 * the main looper.
 */
public class YahooContentsProvider implements ContentsProvider {

    /**
     * Static, so every instance shares it: at most two fetches run at once and the rest wait in
     * the queue.
     */
    private static final ExecutorService workers = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Volatile because worker threads and the main thread read these flags while other threads
     * write them.
     */
    private volatile boolean canceled;
    private volatile int generation;
    /**
     * Set only by initService; while it is non-null, each request throws it instead of fetching.
     */
    private Exception initializationError;

    @Override
    public void initService(Context context, DBHelper helper, AdvancedHttpClient client) {
        try {
            // Set up TLS validation with the bundled CA certificate.
            FinanceTls.configure(context.getAssets().open("finance-ca.pem"));
        } catch (Exception error) {
            // The error is kept and reported on every fetch instead.
            initializationError = error;
            Log.e("FinanceRevival", "TLS initialization failed", error);
        }
    }

    @Override
    public void setCancelState(boolean canceled) {
        this.canceled = canceled;
        if (canceled) {
            // Only a cancel moves the generation, and setCancelState(false) does not move it back.
            // A request submitted at generation 0 and followed by a cancel (generation 1) and then
            // an un-cancel still sees 1 != 0 and is dropped. Only requests made after the
            // un-cancel run.
            generation++;
        }
    }

    /**
     * Body of one fetch; any exception it throws is turned into status 1 with a null result.
     */
    private interface Work {
        Object run() throws Exception;
    }

    private void request(final int type,
                         final Object parameters,
                         final HttpResultReceiver owner,
                         final Work work) {
        // Taken on the calling thread at submission time, so a cancel issued while the task waits
        // in the queue still stops it.
        final int token = generation;
        workers.execute(new Runnable() {
            @Override
            public void run() {
                // Cancellation is cooperative: the worker is not interrupted,
                // results published after setCancelState(true) are ignored.
                if (canceled || generation != token) return;
                Object data = null;
                boolean failed = false;
                try {
                    if (initializationError != null) {
                        throw initializationError;
                    }
                    data = work.run();
                    Log.i("FinanceRevival", "Request " + type + " succeeded");
                } catch (Exception error) {
                    failed = true;
                    Log.e("FinanceRevival", "Request " + type + " failed", error);
                }
                // Status 0 means success; failures send 1 together with a null result.
                final int code = failed ? 1 : 0;
                final Object result = data;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a cancel can happen while the fetch runs or while
                        // this Runnable waits on the main thread's queue.
                        if (!canceled && generation == token) {
                            owner.onHttpResult(type, code, parameters, result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void requestQuote(final String[] symbols, final HttpResultReceiver receiver) {
        request(100, symbols, receiver, new Work() {
            @Override
            public Object run() throws Exception {
                return FinanceData.quotes(symbols, false);
            }
        });
    }

    @Override
    public void requestSearch(final String query, final HttpResultReceiver receiver) {
        request(101, query, receiver, new Work() {
            @Override
            public Object run() throws Exception {
                return FinanceData.search(query);
            }
        });
    }

    @Override
    public void requestGraph(final String symbol, final String option, final HttpResultReceiver receiver) {
        // Both arguments are returned to the receiver as an Object[] of symbol then option.
        request(103, new Object[] {symbol, option}, receiver, new Work() {
            @Override
            public Object run() throws Exception {
                return FinanceData.graph(symbol, option);
            }
        });
    }

    @Override
    public void requestCurrency(final String[] symbols, final String base, final HttpResultReceiver receiver) {
        // The receiver gets back the caller's original symbols, not the doubled array that is
        // actually fetched.
        request(104, symbols, receiver, new Work() {
            @Override
            public Object run() throws Exception {
                // Each rate is requested in both directions as an ordinary quote.
                String[] actualSymbols = new String[symbols.length * 2];
                for (int index = 0; index < symbols.length; index++) {
                    actualSymbols[index * 2] = base + symbols[index] + "=x";
                    actualSymbols[index * 2 + 1] = symbols[index] + base + "=x";
                }
                return FinanceData.quotes(actualSymbols, false);
            }
        });
    }

    @Override
    public void requestIndices(final String[] symbols, final String region, final HttpResultReceiver receiver) {
        // Uses the same quote call as requestQuote, with the second argument set to true instead
        // of false.
        request(105, symbols, receiver, new Work() {
            @Override
            public Object run() throws Exception {
                return FinanceData.quotes(symbols, true);
            }
        });
    }
}
