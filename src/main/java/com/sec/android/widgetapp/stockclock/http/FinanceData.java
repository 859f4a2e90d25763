/*
 * Fetches market data as JSON through FinanceTls.get and turns it into the app's list objects. It
 * writes a small XML document and parses it with one of the Stock*XmlparseHandler classes. quotes,
 * search and graph are the entry points. quotes and graph read chart data through chart, which
 * caches each result for a minute and, when a 1d request for a non-USD currency pair fails, builds
 * a cross rate from two USD pairs. The cache is a static map locked on itself and is shared by all
 * callers.
 */
package com.sec.android.widgetapp.stockclock.http;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class FinanceData {
    /**
     * Keyed by symbol:range:interval and capped at 32 entries; because a LinkedHashMap built this
     * way keeps insertion order, its first key is the oldest inserted and is the one evicted.
     */
    private static final Map<String, Cache> cache = new LinkedHashMap<String, Cache>();

    /**
     * URLEncoder uses form encoding, which turns spaces into '+'; those are rewritten as %20,
     * while a literal '+' in the input was already encoded as %2B and is unaffected. For example
     * "BRK B" becomes "BRK%20B".
     */
    static String encode(String symbol) throws Exception {

        return URLEncoder.encode(symbol, "UTF-8").replace("+", "%20");

    }

    private static JSONObject chart(String symbol, String range, String interval) throws Exception {
        if (symbol == null || symbol.length() == 0 || symbol.length() > 64) {
            throw new IOException("Invalid symbol");
        }
        String key = symbol + ":" + range + ":" + interval;
        // A cached entry younger than 60000 ms is returned as is; the lock is released during the
        // fetch, so two callers that miss together may both fetch, and the later put wins.
        synchronized (cache) {
            Cache item = cache.get(key);
            if (item != null && System.currentTimeMillis() - item.time < 60000) {
                return item.data;
            }
        }

        JSONObject chart;
        try {
            chart = new JSONObject(FinanceTls.get("/v8/finance/chart/" + encode(symbol) + "?range=" + range + "&interval=" + interval));
        } catch (IOException e) {
            // Only an IOException from the fetch reaches this fallback, and only for a 1d/1d
            // request on a six-letter pair ending in =X with USD on neither side; every other case
            // rethrows. For EURJPY=X the pair splits into EUR and JPY.
            String currencyPair = symbol.toUpperCase(Locale.US);
            if (!"1d".equals(range) || !"1d".equals(interval) || !currencyPair.matches("[A-Z]{6}=X") || currencyPair.startsWith("USD") || currencyPair.substring(3, 6).equals("USD")) {
                throw e;
            }

            chart = cross(currencyPair.substring(0, 3), currencyPair.substring(3, 6));
            synchronized (cache) {

                // The cross result is cached under the original pair's key, so a repeat request
                // within a minute skips both the failed fetch and the two USD lookups.
                if (cache.size() >= 32) {
                    cache.remove(cache.keySet().iterator().next());
                }
                cache.put(key, new Cache(chart));
            }
            return chart;
        }

        // The response wraps data in chart.result; an absent or empty array becomes an IOException
        // carrying the response's error text. Only the first result is kept and cached, and
        // callers read meta, indicators and timestamp from it.
        JSONArray result = chart.getJSONObject("chart").optJSONArray("result");
        if (result == null || result.length() == 0) {
            throw new IOException("No Yahoo data for " + symbol + ": " + chart.optJSONObject("chart").optString("error"));
        }
        chart = result.getJSONObject(0);
        synchronized (cache) {

            if (cache.size() >= 32) {
                cache.remove(cache.keySet().iterator().next());
            }
            cache.put(key, new Cache(chart));
        }
        return chart;
    }

    /**
     * Derives base/quote from USDbase=X and USDquote=X, dividing the quote rate by the base rate;
     * with USDEUR 0.9 and USDJPY 150, EURJPY is 150 / 0.9 ≈ 166.67. previousClose is derived the
     * same way only when both closes exist and the base close is positive. The time is the older
     * of the two. indicators holds one empty quote, so readers of indicators.quote[0] find no open
     * values.
     */
    private static JSONObject cross(String base, String quote) throws Exception {
        JSONObject baseMeta = chart("USD" + base + "=X", "1d", "1d").getJSONObject("meta");
        JSONObject quoteMeta = chart("USD" + quote + "=X", "1d", "1d").getJSONObject("meta");
        double denominator = baseMeta.getDouble("regularMarketPrice");
        if (denominator <= 0) {
            throw new IOException("Invalid cross-rate denominator");
        }
        JSONObject meta = new JSONObject();
        meta.put("symbol", base + quote + "=X");
        meta.put("longName", base + "/" + quote);
        meta.put("exchangeName", "CCY");
        meta.put("regularMarketPrice", quoteMeta.getDouble("regularMarketPrice") / denominator);
        double baseClose = baseMeta.optDouble("previousClose", baseMeta.optDouble("chartPreviousClose", Double.NaN));
        double quoteClose = quoteMeta.optDouble("previousClose", quoteMeta.optDouble("chartPreviousClose", Double.NaN));
        if (baseClose > 0 && !Double.isNaN(quoteClose)) {
            meta.put("previousClose", quoteClose / baseClose);
        }
        meta.put("regularMarketTime", Math.min(baseMeta.optLong("regularMarketTime"), quoteMeta.optLong("regularMarketTime")));
        JSONObject quoteIndicators = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("quote", new JSONArray().put(quoteIndicators));
        JSONObject result = new JSONObject();
        result.put("meta", meta);
        result.put("indicators", data);
        return result;
    }

    /**
     * Formats with a dot decimal separator whatever the device locale, and maps NaN or infinite
     * values to "-"; number(1.23456, 2) gives "1.23".
     */
    static String number(double value, int digits) {
        return Double.isNaN(value) || Double.isInfinite(value) ? "-" : String.format(Locale.US, "%." + digits + "f", value);
    }

    private static String number(JSONObject object, String key, int digits) {
        return number(object.optDouble(key, Double.NaN), digits);
    }

    /**
     * & is replaced first so the ampersands in the entities added by later replacements are not
     * escaped again.
     */
    static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    /**
     * A null array is an error, and an empty one returns an empty list without any request. Each
     * symbol that fails, whether in fetching, parsing or for a missing price, is logged and
     * skipped. The call throws only when none succeeds, rethrowing the last failure. isIndexQuery
     * picks StockIndicesXmlparseHandler, otherwise StockQuoteXmlparseHandler reads the XML.
     */
    public static Object quotes(String[] symbols, boolean isIndexQuery) throws Exception {
        ArrayList<?> searchData;
        if (symbols == null) {
            throw new IOException("No symbols requested");
        }

        if (symbols.length == 0) {
            searchData = new ArrayList<Object>();
        } else {

            StringBuilder xml = new StringBuilder("<response>");
            int count = 0;
            Exception lastError = null;
            for (String symbol : symbols) {
                try {
                    JSONObject chartResult = chart(symbol, "1d", "1d");
                    JSONObject meta = chartResult.getJSONObject("meta");
                    double price = meta.optDouble("regularMarketPrice", Double.NaN);
                    if (Double.isNaN(price)) {
                        throw new IOException("Missing price for " + symbol);
                    }

                    // Missing fields are derived: change falls back to price minus previous close,
                    // and percent to change over previous close times 100, or NaN when that close
                    // is 0. With price 105 and previous close 100, change is 5.00 and chg_percent
                    // 5.00; a missing previous close leaves both as "-".
                    double previousClose = meta.optDouble("previousClose", meta.optDouble("chartPreviousClose", Double.NaN));
                    double change = meta.optDouble("regularMarketChange", price - previousClose);
                    double percent = meta.optDouble("regularMarketChangePercent", previousClose == 0 ? Double.NaN : change / previousClose * 100);
                    // Currency symbols ending in =X get six decimals and are upper-cased; others
                    // keep two decimals and the symbol as given.
                    boolean forex = symbol.toUpperCase(Locale.US).endsWith("=X");
                    int digits = forex ? 6 : 2;
                    xml.append("<quote>");
                    tag(xml, "symbol", forex ? symbol.toUpperCase(Locale.US) : symbol);
                    tag(xml, "name", meta.optString("longName", meta.optString("shortName", symbol)));
                    tag(xml, "exchange", meta.optString("exchangeName", "-"));
                    tag(xml, "price", number(price, digits));
                    tag(xml, "change", number(change, digits));
                    tag(xml, "chg_percent", number(percent, 2));
                    tag(xml, "prev_close", number(previousClose, digits));
                    tag(xml, "day_high", number(meta, "regularMarketDayHigh", digits));
                    tag(xml, "day_low", number(meta, "regularMarketDayLow", digits));
                    tag(xml, "volume", number(meta, "regularMarketVolume", 0));
                    JSONArray opens = chartResult.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0).optJSONArray("open");
                    tag(xml, "open", number(opens == null ? Double.NaN : opens.optDouble(0, Double.NaN), digits));
                    tag(xml, "year_high", number(meta, "fiftyTwoWeekHigh", digits));
                    tag(xml, "year_low", number(meta, "fiftyTwoWeekLow", digits));
                    tag(xml, "market_cap", number(meta, "marketCap", 0));
                    tag(xml, "eps_curr_year", number(meta, "epsForward", 2));
                    tag(xml, "pe_ratio", number(meta, "trailingPE", 2));
                    tag(xml, "details_url", "https://finance.yahoo.com/quote/" + encode(symbol) + "/");
                    tag(xml, "ts", String.valueOf(meta.optLong("regularMarketTime", 0)));
                    xml.append("</quote>");
                    count++;
                } catch (Exception e) {
                    lastError = e;
                    Log.w("FinanceRevival", "Quote unavailable: " + symbol, e);
                }
            }

            if (count == 0) {
                throw lastError == null ? new IOException("No valid quotes") : lastError;
            }
            xml.append("</response>");

            if (isIndexQuery) {
                StockIndicesXmlparseHandler handler = new StockIndicesXmlparseHandler();
                handler.initIndicesSearchData();
                parse(xml.toString(), handler);
                searchData = handler.getIndiceSearchData();
            } else {
                StockQuoteXmlparseHandler handler = new StockQuoteXmlparseHandler();
                handler.initStockQuoteData();
                parse(xml.toString(), handler);
                searchData = handler.getStockQuoteData();
            }
        }
        return searchData;

    }

    public static Object search(String query) throws Exception {

        // Asks for up to 30 matching quotes and no news; results without a symbol are dropped, and
        // the name falls back from longname to shortname to the symbol.
        JSONArray quotes = new JSONObject(FinanceTls.get("/v1/finance/search?q=" + encode(query) + "&quotesCount=30&newsCount=0")).getJSONArray("quotes");

        StringBuilder xml = new StringBuilder("<response>");

        for (int i = 0; i < quotes.length(); i++) {
            JSONObject item = quotes.getJSONObject(i);
            String symbol = item.optString("symbol", "");
            if (symbol.length() != 0) {
                xml.append("<result>");
                tag(xml, "symbol", symbol);
                tag(xml, "name", item.optString("longname", item.optString("shortname", symbol)));
                tag(xml, "exchange", item.optString("exchange", "-"));
                tag(xml, "exchange_name", item.optString("exchDisp", item.optString("exchange", "-")));
                xml.append("</result>");
            }
        }
        xml.append("</response>");

        StockSearchXmlparseHandler handler = new StockSearchXmlparseHandler();
        handler.initStockSearchData();
        parse(xml.toString(), handler);
        return handler.getStockSearchData();

    }

    public static Object graph(String symbol, String duration) throws Exception {
        // Durations 1m, 3m and 6m map to 1mo, 3mo and 6mo with daily points; 1d and 5d keep their
        // range with 5-minute and 15-minute points. Anything else is used as the range itself and
        // must be in the list below. For example 2y gives range 2y at interval 1d, while 5y, 10y
        // or max switch to weekly points.
        String range = duration, interval = "1d";
        if ("1m".equals(duration)) {
            range = "1mo";
        } else if ("3m".equals(duration)) {
            range = "3mo";
        } else if ("6m".equals(duration)) {
            range = "6mo";
        } else if ("1d".equals(duration)) {
            interval = "5m";
        } else if ("5d".equals(duration)) {
            interval = "15m";
        }
        if (!Arrays.asList("1d", "5d", "1mo", "3mo", "6mo", "1y", "2y", "5y", "10y", "max").contains(range)) {
            throw new IOException("Unsupported graph range: " + range);
        }

        if ("5y".equals(range) || "10y".equals(range) || "max".equals(range)) {
            interval = "1wk";
        }
        JSONObject chartResult = chart(symbol, range, interval);
        JSONArray times = chartResult.getJSONArray("timestamp");
        JSONObject quote = chartResult.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
        JSONArray closes = quote.getJSONArray("close");
        JSONArray highs = quote.optJSONArray("high"), volumes = quote.optJSONArray("volume");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(chartResult.getJSONObject("meta").optString("exchangeTimezoneName", "UTC")));

        StringBuilder xml = new StringBuilder("<response>");
        int count = 0;
        // Points with a missing, NaN or infinite close or a null timestamp are skipped; a missing
        // high falls back to the close and a missing volume to 0. Timestamps are in seconds, so
        // they are multiplied by 1000 and dated as yyyyMMdd in the exchange's time zone, or UTC if
        // none is given.
        for (int i = 0; i < times.length(); i++) {
            double close = closes.optDouble(i, Double.NaN);
            if (!Double.isNaN(close) && !Double.isInfinite(close) && !times.isNull(i)) {
                long time = times.getLong(i);
                double high = highs == null ? close : highs.optDouble(i, close), volume = volumes == null ? 0 : volumes.optDouble(i, 0);
                xml.append("<value>");
                tag(xml, "close", String.valueOf(close));
                tag(xml, "high", String.valueOf(high));
                tag(xml, "volume", String.valueOf(volume));
                tag(xml, "time", String.valueOf(time));
                tag(xml, "date", format.format(new Date(time * 1000)));
                xml.append("</value>");
                count++;
            }
        }
        // Fewer than two usable points make the call fail rather than return an empty or one-point
        // series.
        if (count < 2) {
            throw new IOException("Insufficient chart points");
        }
        xml.append("</response>");
        StockGraphXmlparseHandler handler = new StockGraphXmlparseHandler();
        handler.initStockGraphData();
        parse(xml.toString(), handler);
        return handler.getStockGraphData();

    }

    /**
     * Feeds the generated string to the given handler through a namespace-aware SAX reader; the
     * handler keeps the parsed data for the caller to read afterwards.
     */
    private static void parse(String xml, ContentHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The timestamp is taken when the entry is created and checked against the 60-second freshness
     * window in chart.
     */
    private static final class Cache {
        JSONObject data;
        long time;

        Cache(JSONObject data) {
            this.data = data;
            this.time = System.currentTimeMillis();
        }

    }

}
