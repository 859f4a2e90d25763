/*
 * Empty abstract base type, extended by HttpResponseHandler.
 */
package com.sec.android.widgetapp.stockclock.http;

public abstract class HttpClient {
}
