/*
 * Holds an HttpResponse and has an onReceive callback that does nothing here and that subclasses
 * can override.
 */
package com.sec.android.widgetapp.stockclock.http;

import org.apache.http.HttpResponse;

public class HttpResponseHandler extends HttpClient {
    private HttpResponse mResponse;

    public void onReceive(int result, String errorMessage, String data) {

    }

    public HttpResponse getResponse() {
        return mResponse;
    }

    public void setResponse(HttpResponse response) {
        mResponse = response;
    }
}
