package com.sec.android.widgetapp.stockclock.http;

import android.content.Context;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.HeaderGroup;

/**
 * Blocking GET for AdvancedHttpClient's worker threads.
 */
public class HttpClientThread {

    /**
     * Sends the GET with the given headers and returns the response with its entity still open, or
     * null when the request fails.
     */
    public static HttpResponse get(Context context, URL url, HeaderGroup header) {
        try {
            HttpGet request = new HttpGet(url.toURI());
            if (header != null) {
                request.setHeaders(header.getAllHeaders());
            }
            return HttpClients.custom()
                    .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                    .build()
                    .execute(request);
        } catch (Exception e) {
            return null;
        }
    }
}
