/*
 * Keeps widgets in step with the clock and the display. It does this by turning system date, time,
 * date-format and screen on/off events into the app's own broadcasts. onCreate registers a
 * broadcast receiver and a settings observer, and onDestroy unregisters both. When the date format
 * setting changes, the observer broadcasts "clock.date_format_changed", which this service's own
 * receiver also listens for. That round trip lets a format change end in the same update broadcast
 * as a date or time change. Binding is not supported, so the service is only started.
 */
package com.sec.android.widgetapp.stockclock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.sec.android.widgetapp.stockclock.common.SLog;

public class WidgetService extends Service {

    private DateFormatObserver mDateFormatObserver;

    /**
     * Date, time and date-format actions all collapse into one update broadcast, while screen on
     * and off are forwarded as two separate widget actions; any other action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent dateTimeChangeIntent;
            if(intent != null) {
                String action = intent.getAction();
                SLog.e("","action : " +  action.toString());
                if(action.equals(Intent.ACTION_DATE_CHANGED)) {
                    dateTimeChangeIntent = new Intent("com.yahoofinance.revival.UPDATE");
                    sendBroadcast(dateTimeChangeIntent);
                } else if(action.equals(Intent.ACTION_TIME_CHANGED)) {
                    dateTimeChangeIntent = new Intent("com.yahoofinance.revival.UPDATE");
                    sendBroadcast(dateTimeChangeIntent);
                } else if(action.equals("clock.date_format_changed")) {
                    dateTimeChangeIntent = new Intent("com.yahoofinance.revival.UPDATE");
                    sendBroadcast(dateTimeChangeIntent);
                } else if(action.equals(Intent.ACTION_SCREEN_ON)) {
                    dateTimeChangeIntent = new Intent("com.sec.android.widgetapp.APPWIDGET_SCREENON");
                    sendBroadcast(dateTimeChangeIntent);
                } else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                    dateTimeChangeIntent = new Intent("com.sec.android.widgetapp.APPWIDGET_SCREENOFF");
                    sendBroadcast(dateTimeChangeIntent);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("clock.date_format_changed");
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the service context, so it lives only as long as the service and must be
        // undone in onDestroy.
        registerReceiver(mReceiver,filter);

        mDateFormatObserver = new DateFormatObserver();
        // The true argument also reports changes to URIs beneath the date_format path.
        getContentResolver().registerContentObserver(
                Uri.parse("content://settings/system/date_format"),
                true, mDateFormatObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.e("", "Serviece Start");
        // START_STICKY lets the system recreate the service after killing it, and onCreate then
        // registers the receiver and observer again.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        // Both registrations from onCreate are undone here; unregistering a receiver that was
        // never registered throws, so onCreate must have run first.
        unregisterReceiver(mReceiver);
        getContentResolver().unregisterContentObserver(mDateFormatObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class DateFormatObserver extends ContentObserver {

        public DateFormatObserver() {
            // The no-argument Handler binds to the looper of the creating thread, here the main
            // thread from onCreate, so onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            sendBroadcast(new Intent("clock.date_format_changed"));
        }
    }
}
