package com.sec.android.widgetapp.stockclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/**
 * The home screen and the system around the widget, as GUIDE.md "Running it" describes: binds ids
 * to the provider from its own appwidget-provider info, sends the broadcasts the system and the
 * launcher send, starts and stops the services the app asks for, and shows what the app drew.
 */
final class WidgetHost {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ComponentName provider = new ComponentName(app, StockClock_Integration.class);
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int nextId = 7;

    /** The provider's info as the system reads it from the manifest's appwidget-provider meta-data. */
    private AppWidgetProviderInfo providerInfo() throws Exception {
        Bundle meta = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData;
        XmlResourceParser xml = app.getResources().getXml(meta.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
        xml.close();
        return info;
    }

    /** The launcher places a widget and the main looper runs what follows. */
    int place() throws Exception {
        int id = addWidget();
        idle();
        return id;
    }

    /**
     * A new id is bound to the provider, the first one brings APPWIDGET_ENABLED, and
     * APPWIDGET_UPDATE for the id is sent (not yet received).
     */
    int addWidget() throws Exception {
        int id = nextId++;
        boolean first = manager.getAppWidgetIds(provider).length == 0;
        shadowOf(manager).addBoundWidget(id, providerInfo());
        if (first)
            deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        return id;
    }

    /**
     * The user removes a widget: the system unbinds the id (the shadow has no call for it), sends
     * DELETED, and DISABLED after the provider's last widget.
     */
    void remove(int id) {
        Map<Integer, ?> bound = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        bound.remove(id);
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        if (manager.getAppWidgetIds(provider).length == 0)
            deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    /** The launcher's resize of one widget to spanX x spanY cells. */
    void resize(int id, int spanX, int spanY) {
        broadcast(new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE").putExtra("widgetId", id)
                .putExtra("widgetspanx", spanX).putExtra("widgetspany", spanY));
    }

    /** Sends a broadcast as the system or the launcher does, and lets the main looper run it. */
    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** The system's explicit broadcasts to the provider (no intent filter): a fresh instance's onReceive. */
    private void deliver(Intent intent) {
        new StockClock_Integration().onReceive(app, intent.setComponent(provider));
        idle();
    }

    /** Mobile data on or off (Wi-Fi present, not connected), as Util.checkNetwork and isNetWorkConnected see it. */
    void network(boolean on) {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, on, on);
        connectivity().setActiveNetworkInfo(on ? mobile : null);
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, false));
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE));
    }

    /** What the home screen shows for the widget. */
    View shown(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    String text(int id, int viewId) {
        return ((TextView) shown(id).findViewById(viewId)).getText().toString();
    }

    boolean visible(int id, int viewId) {
        return shown(id).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** The user taps a view of the widget: its click fires the PendingIntent the app set. */
    void tap(int id, int viewId) {
        View view = shown(id).findViewById(viewId);
        if (view == null || !view.performClick())
            throw new AssertionError("nothing to tap: " + app.getResources().getResourceEntryName(viewId));
    }

    /** Waits for the service's answers (worker threads) while the device's clock goes on. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        FinanceTestSupport.idleUntil(() -> {
            runServices();
            return condition.getAsBoolean();
        }, 30000);
    }

    /** Lets only the next posted task run: the broadcast just sent, not yet what it sends in turn. */
    void receiveNext() {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Runs what is due on the main looper, then starts or stops the services the app asked for. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    /** Lets time pass on the main looper's clock (timers, delayed posts). */
    void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        runServices();
    }

    /** True while a service of the app, started through the host, is running. */
    boolean running(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = resolve(intent);
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(resolve(intent));
            if (controller != null)
                controller.destroy();
        }
    }

    private String resolve(Intent intent) {
        if (intent.getComponent() != null)
            return intent.getComponent().getClassName();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null)
            throw new AssertionError("no service of the app answers " + intent);
        return info.serviceInfo.name;
    }
}
