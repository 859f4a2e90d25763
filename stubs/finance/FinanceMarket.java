/*
 * Stand-in for the finance web service: the market it serves. A small table of its own (stocks,
 * indices, USD exchange rates) and the JSON answers of the chart and search endpoints, each
 * computed from the request: meta and points for the asked range and interval, currency pairs
 * worked out from the USD rates, search matches on symbol or name. FinanceStandIn serves them.
 */
package finance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Unlike the real service, whose quotes follow the market, every figure here is a constant of this
 * table. Repeated requests give the same prices and points, and only the timestamps and time-zone
 * fields follow now.
 */
public final class FinanceMarket {

    /** One listed security or index, with the figures of the current trading day. */
    public record Instrument(String symbol, String name, String type, String exchange, String exchangeDisplay,
            String currency, String timezone, double price, double previousClose, double dayHigh, double dayLow,
            long volume, double yearHigh, double yearLow, long marketCap, double eps, double pe) {
    }

    /** One currency: units per US dollar now and at the previous close. */
    public record Rate(String code, String name, double perUsd, double previousPerUsd) {
    }

    public static final List<Instrument> STOCKS = List.of(
            stock("AAPL", "Apple Inc.", "NMS", "NASDAQ", "USD", "America/New_York", 189.84, 187.15, 190.32, 186.91, 52164500, 199.62, 164.08, 2911000000000L, 7.10, 29.52),
            stock("MSFT", "Microsoft Corporation", "NMS", "NASDAQ", "USD", "America/New_York", 415.50, 411.22, 417.01, 410.55, 20330100, 430.82, 309.45, 3088000000000L, 13.05, 36.04),
            stock("GOOG", "Alphabet Inc.", "NMS", "NASDAQ", "USD", "America/New_York", 172.63, 171.02, 173.40, 170.18, 18420000, 176.42, 115.83, 2131000000000L, 7.70, 26.39),
            stock("AMZN", "Amazon.com, Inc.", "NMS", "NASDAQ", "USD", "America/New_York", 183.66, 181.28, 184.51, 180.87, 33150200, 191.70, 118.35, 1911000000000L, 5.28, 51.59),
            // The app seeds 005930.KS and YHOO as its two sample stocks.
            stock("YHOO", "Yahoo! Inc.", "NMS", "NASDAQ", "USD", "America/New_York", 52.58, 52.11, 52.86, 51.94, 9811200, 52.98, 35.05, 50530000000L, 0.60, 12.85),
            stock("005930.KS", "Samsung Electronics Co., Ltd.", "KSC", "KSE", "KRW", "Asia/Seoul", 78300, 77600, 78900, 77400, 15234800, 88800, 65800, 467435000000000L, 5950, 14.86),
            stock("7203.T", "Toyota Motor Corporation", "JPX", "Tokyo", "JPY", "Asia/Tokyo", 3412, 3389, 3435, 3376, 23851000, 3891, 2410, 55670000000000L, 399.50, 10.24),
            stock("SAP.DE", "SAP SE", "GER", "XETRA", "EUR", "Europe/Berlin", 171.42, 170.08, 172.16, 169.50, 1382400, 180.96, 117.20, 199900000000L, 5.47, 47.09),
            stock("NESN.SW", "Nestlé S.A.", "EBS", "Swiss", "CHF", "Europe/Zurich", 95.12, 94.80, 95.60, 94.46, 3210500, 112.30, 90.36, 253600000000L, 5.10, 18.29));

    // ---- INDICES: the symbols the app's default-indices DB (indicesdb.db) and region lists name ----
    public static final List<Instrument> INDICES = List.of(
            // The app's default nine, with indicesdb.db's names and exchanges.
            index("^DJI", "Dow Jones Industrial Average", "DJI", "USD", "America/New_York", 39069.59, 38852.86, 312650000),
            index("^IXIC", "NASDAQ Composite", "Nasdaq GIDS", "USD", "America/New_York", 16920.79, 16794.87, 4893210000L),
            index("^GSPC", "S&P 500", "SNP", "USD", "America/New_York", 5304.72, 5267.84, 3005510000L),
            index("^FTSE", "FTSE 100", "FTSE Index", "GBP", "Europe/London", 8317.59, 8339.23, 612340000),
            index("^GDAXI", "DAX", "XETRA", "EUR", "Europe/Berlin", 18693.37, 18691.32, 61473000),
            index("^FCHI", "CAC 40", "Paris", "EUR", "Europe/Paris", 8094.97, 8102.33, 58231000),
            index("^N225", "Nikkei 225", "Osaka", "JPY", "Asia/Tokyo", 38646.11, 38054.13, 98400000),
            index("^HSI", "Hang Seng Index", "HKSE", "HKD", "Asia/Hong_Kong", 18608.94, 18868.71, 2310450000L),
            index("^STI", "STI Index", "SES", "SGD", "Asia/Singapore", 3312.35, 3306.91, 216870000),
            // Other major indices.
            index("^KS11", "KOSPI Composite Index", "KSE", "KRW", "Asia/Seoul", 2687.60, 2723.46, 512300),
            index("^AXJO", "S&P/ASX 200", "ASX", "AUD", "Australia/Sydney", 7727.60, 7766.70, 701450000),
            index("^BSESN", "S&P BSE SENSEX", "BSE", "INR", "Asia/Kolkata", 75410.39, 74221.06, 12450000),
            // The rest of the app's region lists (StockList/StockIndicesView.indicesSymbols).
            index("^MERV", "MERVAL", "Buenos Aires", "ARS", "America/Argentina/Buenos_Aires", 1569326.00, 1531240.00, 0),
            index("^BVSP", "IBOVESPA", "Sao Paulo", "BRL", "America/Sao_Paulo", 124305.95, 124729.58, 9213000),
            index("^GSPTSE", "S&P/TSX Composite index", "Toronto", "CAD", "America/Toronto", 22320.51, 22269.04, 231560000),
            index("^MXX", "IPC MEXICO", "Mexico", "MXN", "America/Mexico_City", 55823.67, 56487.05, 186420000),
            index("^AORD", "ALL ORDINARIES", "ASX", "AUD", "Australia/Sydney", 7988.30, 8026.50, 0),
            index("^SSEC", "SSE Composite Index", "Shanghai", "CNY", "Asia/Shanghai", 3088.87, 3116.39, 354120000),
            index("^JKSE", "IDX COMPOSITE", "Jakarta", "IDR", "Asia/Jakarta", 7222.38, 7166.73, 152870000),
            index("^KLSE", "FTSE Bursa Malaysia KLCI", "Kuala Lumpur", "MYR", "Asia/Kuala_Lumpur", 1602.30, 1604.08, 0),
            index("^NZ50", "S&P/NZX 50 INDEX GROSS", "NZSE", "NZD", "Pacific/Auckland", 11688.68, 11716.29, 0),
            index("^KQ11", "KOSDAQ Composite Index", "KOSDAQ", "KRW", "Asia/Seoul", 839.98, 845.04, 987200),
            index("^TWII", "TSEC weighted index", "Taiwan", "TWD", "Asia/Taipei", 21258.47, 21068.79, 5120000),
            index("^ATX", "Austrian Traded Index in EUR", "Vienna", "EUR", "Europe/Vienna", 3711.35, 3717.96, 0),
            index("^BFX", "BEL 20", "Brussels", "EUR", "Europe/Brussels", 3951.47, 3942.03, 0),
            index("^AEX", "AEX-Index", "Amsterdam", "EUR", "Europe/Amsterdam", 891.50, 893.13, 0),
            index("^OSEAX", "Oslo Børs All-share Index", "Oslo", "NOK", "Europe/Oslo", 1493.87, 1487.07, 0),
            index("^MIBTEL", "MIBTel", "Milan", "EUR", "Europe/Rome", 36472.18, 36391.40, 0),
            index("^IXX", "ISEQ Overall Index", "Dublin", "EUR", "Europe/Dublin", 9684.27, 9712.55, 0),
            index("^SMSI", "Madrid General Index", "Madrid", "EUR", "Europe/Madrid", 1108.94, 1101.37, 0),
            index("^OMXSPI", "OMX Stockholm PI", "Stockholm", "SEK", "Europe/Stockholm", 975.67, 971.25, 0),
            index("^SSMI", "SMI PR", "Swiss", "CHF", "Europe/Zurich", 12008.13, 11990.09, 0),
            index("CMA.CA", "CMA General Index", "Cairo", "EGP", "Africa/Cairo", 3921.56, 3948.12, 0),
            index("^TA100", "TA-100", "Tel Aviv", "ILS", "Asia/Jerusalem", 1912.48, 1905.86, 0));

    /** Units of each currency per US dollar. A pair XXXYYY=X is perUsd(YYY) / perUsd(XXX). */
    public static final List<Rate> USD_RATES = List.of(
            new Rate("USD", "US Dollar", 1, 1),
            new Rate("EUR", "Euro", 0.9215, 0.9248),
            new Rate("JPY", "Japanese Yen", 156.82, 157.31),
            new Rate("GBP", "British Pound", 0.7852, 0.7869),
            new Rate("CHF", "Swiss Franc", 0.9031, 0.9065),
            new Rate("CAD", "Canadian Dollar", 1.3662, 1.3690),
            new Rate("AUD", "Australian Dollar", 1.5049, 1.5102),
            new Rate("KRW", "South Korean Won", 1378.45, 1383.20));

    private static final long DAY = 86400;
    /** Range lengths in seconds. */
    private static final Map<String, Long> RANGES = new LinkedHashMap<String, Long>();
    /** Interval lengths in seconds. */
    private static final Map<String, Long> INTERVALS = new LinkedHashMap<String, Long>();

    static {
        String[] ranges = { "1d", "5d", "1mo", "3mo", "6mo", "1y", "2y", "5y", "10y", "max" };
        long[] rangeDays = { 1, 5, 30, 91, 182, 365, 730, 1826, 3652, 7305 };
        for (int i = 0; i < ranges.length; i++)
            RANGES.put(ranges[i], rangeDays[i] * DAY);
        String[] intervals = { "1m", "2m", "5m", "15m", "30m", "60m", "90m", "1h", "1d", "5d", "1wk", "1mo", "3mo" };
        long[] intervalSeconds = { 60, 120, 300, 900, 1800, 3600, 5400, 3600, DAY, 5 * DAY, 7 * DAY, 30 * DAY, 91 * DAY };
        for (int i = 0; i < intervals.length; i++)
            INTERVALS.put(intervals[i], intervalSeconds[i]);
    }

    private FinanceMarket() {
    }

    private static Instrument stock(String symbol, String name, String exchange, String exchangeDisplay, String currency,
            String timezone, double price, double previousClose, double dayHigh, double dayLow, long volume,
            double yearHigh, double yearLow, long marketCap, double eps, double pe) {
        return new Instrument(symbol, name, "EQUITY", exchange, exchangeDisplay, currency, timezone, price, previousClose,
                dayHigh, dayLow, volume, yearHigh, yearLow, marketCap, eps, pe);
    }

    /** An index: day and 52-week ranges are derived from the price and the previous close. */
    private static Instrument index(String symbol, String name, String exchange, String currency, String timezone,
            double price, double previousClose, long volume) {
        double high = Math.max(price, previousClose), low = Math.min(price, previousClose);
        return new Instrument(symbol, name, "INDEX", exchange, exchange, currency, timezone, price, previousClose,
                round(high * 1.004, 2), round(low * 0.996, 2), volume, round(high * 1.12, 2), round(low * 0.84, 2),
                0, Double.NaN, Double.NaN);
    }

    /**
     * Finds a stock, an index or a currency pair XXXYYY=X with USD on one side (USDUSD=X is 1),
     * without regard to case; null when the table has no such symbol.
     */
    public static Instrument find(String symbol) {
        String wanted = symbol.toUpperCase(Locale.US);
        for (Instrument instrument : all()) {
            if (instrument.symbol().toUpperCase(Locale.US).equals(wanted))
                return instrument;
        }
        // Only pairs with USD on one side and both codes in USD_RATES are quoted, so a cross such
        // as EURJPY=X gives null here, while the real service quotes crosses too.
        if (!wanted.matches("[A-Z]{6}=X") || !(wanted.startsWith("USD") || wanted.startsWith("USD", 3)))
            return null;
        Rate base = rate(wanted.substring(0, 3)), quote = rate(wanted.substring(3, 6));
        if (base == null || quote == null)
            return null;
        double price = quote.perUsd() / base.perUsd();
        double previous = quote.previousPerUsd() / base.previousPerUsd();
        double high = Math.max(price, previous), low = Math.min(price, previous);
        // USDUSD=X stays at 1, so its ranges are flat too.
        double day = base == quote ? 0 : 0.002, year = base == quote ? 0 : 0.09;
        String name = base.code() + "/" + quote.code();
        return new Instrument(wanted, name, "CURRENCY", "CCY", "CCY", quote.code(), "Europe/London", price, previous,
                round(high * (1 + day), 8), round(low * (1 - day), 8), 0, round(high * (1 + year), 8),
                round(low * (1 - year), 8), 0, Double.NaN, Double.NaN);
    }

    private static Rate rate(String code) {
        for (Rate rate : USD_RATES) {
            if (rate.code().equals(code))
                return rate;
        }
        return null;
    }

    /** Stocks, then indices. */
    private static List<Instrument> all() {
        List<Instrument> all = new ArrayList<Instrument>(STOCKS);
        all.addAll(INDICES);
        return all;
    }

    /** Stocks, indices, then the USD pair of every other currency. */
    private static List<Instrument> searchable() {
        List<Instrument> searchable = all();
        for (Rate rate : USD_RATES) {
            if (!rate.code().equals("USD"))
                searchable.add(find("USD" + rate.code() + "=X"));
        }
        return searchable;
    }

    /**
     * The chart answer for symbol over range at interval, ending at the current price at time now
     * (seconds); null for an unknown symbol, range or interval, or more than 8000 points.
     */
    public static String chart(String symbol, String range, String interval, long now) {
        Instrument instrument = symbol == null ? null : find(symbol);
        Long span = range == null ? null : RANGES.get(range);
        Long step = interval == null ? null : INTERVALS.get(interval);
        if (instrument == null || span == null || step == null || span / step > 8000)
            return null;
        int count = (int) Math.max(1, span / step);
        long last = now / step * step;
        boolean forex = instrument.type().equals("CURRENCY");
        int digits = forex ? 8 : 2;
        double price = instrument.price();
        double open = round(instrument.previousClose() + (price - instrument.previousClose()) * 0.2, digits);
        int seed = Math.floorMod(instrument.symbol().hashCode(), 1000);
        // Points stay within the day's range over one day and within the 52-week range up to a year.
        boolean oneDay = span <= DAY, oneYear = span <= 366 * DAY;
        boolean flat = instrument.yearHigh() == instrument.yearLow();
        double ceiling = oneDay ? instrument.dayHigh() : oneYear ? instrument.yearHigh() : Double.MAX_VALUE;
        double floor = oneDay ? instrument.dayLow() : oneYear ? instrument.yearLow() : 0;
        // Where the chart starts: the day's open for one day, else a price that grew 2% to 11% a
        // year up to now.
        double years = span / (365.25 * DAY);
        double first = oneDay || flat ? open : round(Math.min(ceiling, Math.max(floor,
                Math.max(0.35 * price, price / Math.pow(1.02 + seed % 10 / 100.0, years)))), digits);
        double amplitude = flat ? 0 : Math.min(0.12, 0.006 * Math.sqrt(span / (double) DAY));

        long[] times = new long[count];
        double[] opens = new double[count], highs = new double[count], lows = new double[count], closes = new double[count];
        long[] volumes = new long[count];
        for (int i = 0; i < count; i++) {
            int fromEnd = count - 1 - i;
            double f = count == 1 ? 0 : fromEnd / (double) (count - 1);
            // The points form a made-up path, not recorded trades: a straight line from first to
            // the current price, plus a sine wave seeded by the symbol's hash and clipped to floor
            // and ceiling. The wave is zero at both ends, so the last point lands on the price.
            // For example, 1y at 1d gives 365 points.
            double wave = Math.sin(Math.PI * f) * (0.6 * Math.sin(fromEnd * 0.7 + seed) + 0.4 * Math.sin(fromEnd * 0.13 + seed / 7.0));
            double close = price + (first - price) * f + price * amplitude * wave;
            close = Math.min(ceiling, Math.max(floor, close));
            times[i] = last - (long) fromEnd * step;
            closes[i] = round(close, digits);
            opens[i] = i == 0 ? first : closes[i - 1];
            double spread = Math.abs(Math.sin(fromEnd * 1.3 + seed)) * amplitude * 0.15;
            highs[i] = Math.min(ceiling, round(Math.max(opens[i], closes[i]) * (1 + spread), digits));
            lows[i] = Math.max(floor, round(Math.min(opens[i], closes[i]) * (1 - spread), digits));
            double noise = Math.sin(fromEnd * 12.9898 + seed) * 43758.5453;
            // A day's volume per day of the step, trading days only for a week or longer.
            double days = step / (double) DAY * (step >= 7 * DAY ? 5.0 / 7 : 1);
            // Volumes are invented the same way: the table's daily volume, scaled by the step's
            // length in days and by a pseudo-random factor from 0.6 up to 1.4.
            volumes[i] = Math.round(instrument.volume() * days * (0.6 + 0.8 * (noise - Math.floor(noise))));
        }
        closes[count - 1] = price;
        if (count == 1) {
            opens[0] = open;
            highs[0] = instrument.dayHigh();
            lows[0] = instrument.dayLow();
            volumes[0] = instrument.volume();
        }

        TimeZone zone = TimeZone.getTimeZone(instrument.timezone());
        StringBuilder meta = new StringBuilder("{");
        field(meta, "currency", instrument.currency());
        field(meta, "symbol", instrument.symbol());
        field(meta, "exchangeName", instrument.exchange());
        field(meta, "fullExchangeName", instrument.exchangeDisplay());
        field(meta, "instrumentType", instrument.type());
        field(meta, "regularMarketTime", now / 60 * 60);
        field(meta, "gmtoffset", zone.getOffset(now * 1000) / 1000);
        field(meta, "timezone", zone.getDisplayName(zone.inDaylightTime(new Date(now * 1000)), TimeZone.SHORT, Locale.US));
        field(meta, "exchangeTimezoneName", instrument.timezone());
        field(meta, "regularMarketPrice", price);
        field(meta, "fiftyTwoWeekHigh", instrument.yearHigh());
        field(meta, "fiftyTwoWeekLow", instrument.yearLow());
        field(meta, "regularMarketDayHigh", instrument.dayHigh());
        field(meta, "regularMarketDayLow", instrument.dayLow());
        field(meta, "regularMarketVolume", instrument.volume());
        field(meta, "longName", instrument.name());
        field(meta, "shortName", instrument.name().length() > 24 ? instrument.name().substring(0, 24) : instrument.name());
        field(meta, "chartPreviousClose", oneDay ? instrument.previousClose() : first);
        field(meta, "previousClose", instrument.previousClose());
        if (instrument.marketCap() > 0)
            field(meta, "marketCap", instrument.marketCap());
        field(meta, "epsForward", instrument.eps());
        field(meta, "trailingPE", instrument.pe());
        field(meta, "priceHint", digits);
        field(meta, "dataGranularity", interval);
        field(meta, "range", range);
        meta.setCharAt(meta.length() - 1, '}');

        StringBuilder json = new StringBuilder("{\"chart\":{\"result\":[{\"meta\":").append(meta);
        json.append(",\"timestamp\":").append(Arrays.toString(times).replace(" ", ""));
        json.append(",\"indicators\":{\"quote\":[{\"open\":").append(array(opens))
                .append(",\"high\":").append(array(highs))
                .append(",\"low\":").append(array(lows))
                .append(",\"close\":").append(array(closes))
                .append(",\"volume\":").append(Arrays.toString(volumes).replace(" ", ""))
                .append("}]}}],\"error\":null}}");
        return json.toString();
    }

    /**
     * The search answer: at most count entries whose symbol or name contains q, ignoring case,
     * exact symbol matches first. A blank q matches nothing.
     */
    public static String search(String q, int count) {
        String wanted = q.trim().toLowerCase(Locale.US);
        List<Instrument> matches = new ArrayList<Instrument>();
        if (wanted.length() > 0) {
            for (Instrument instrument : searchable()) {
                if (instrument.symbol().toLowerCase(Locale.US).equals(wanted))
                    matches.add(0, instrument);
                else if (instrument.symbol().toLowerCase(Locale.US).contains(wanted)
                        || instrument.name().toLowerCase(Locale.US).contains(wanted))
                    matches.add(instrument);
            }
        }
        List<Instrument> shown = matches.subList(0, Math.max(0, Math.min(count, matches.size())));
        StringBuilder json = new StringBuilder("{\"explains\":[],\"count\":").append(shown.size()).append(",\"quotes\":[");
        for (Instrument instrument : shown) {
            json.append('{');
            field(json, "exchange", instrument.exchange());
            field(json, "shortname", instrument.name());
            field(json, "quoteType", instrument.type());
            field(json, "symbol", instrument.symbol());
            field(json, "index", "quotes");
            field(json, "typeDisp", instrument.type().charAt(0) + instrument.type().substring(1).toLowerCase(Locale.US));
            field(json, "longname", instrument.name());
            field(json, "exchDisp", instrument.exchangeDisplay());
            json.setCharAt(json.length() - 1, '}');
            json.append(',');
        }
        if (!shown.isEmpty())
            json.setLength(json.length() - 1);
        // The news, nav, lists and researchReports arrays are always empty here, while the real
        // search answer can carry related news.
        return json.append("],\"news\":[],\"nav\":[],\"lists\":[],\"researchReports\":[]}").toString();
    }

    /** The body of a failed answer, e.g. {"chart":{"result":null,"error":{...}}}. */
    public static String error(String code, String description, String root) {
        StringBuilder error = new StringBuilder("{");
        field(error, "code", code);
        field(error, "description", description);
        error.setCharAt(error.length() - 1, '}');
        return "{\"" + root + "\":{\"result\":null,\"error\":" + error + "}}";
    }

    /** Appends "name":value, for a String, a whole number or a double; skips NaN. */
    private static void field(StringBuilder json, String name, Object value) {
        if (value instanceof Double && ((Double) value).isNaN())
            return;
        json.append('"').append(name).append("\":");
        if (value instanceof String)
            quote(json, (String) value);
        else
            json.append(value);
        json.append(',');
    }

    private static void quote(StringBuilder json, String text) {
        json.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < 0x20)
                json.append(String.format(Locale.US, "\\u%04x", (int) c));
            else
                json.append(c);
        }
        json.append('"');
    }

    private static String array(double[] values) {
        StringBuilder json = new StringBuilder("[");
        for (double value : values)
            json.append(value).append(',');
        json.setCharAt(json.length() - 1, ']');
        return json.toString();
    }

    private static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }
}
