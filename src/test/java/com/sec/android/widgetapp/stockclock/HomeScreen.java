package com.sec.android.widgetapp.stockclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.stockview.StockView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the home screen's part and no more. It places the widget through the app's
 * own provider info, lets it fetch from the finance stand-in and draw, writes target/widget.png
 * and prints the widget's texts, then taps the first stock row and does the same for the screen
 * that opens (target/stockview.png). Run it with `mvn -q test -Dtest=HomeScreen`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

    @Test
    public void start() throws Exception {
        FinanceTestSupport.useStandIn();
        WidgetHost host = new WidgetHost();
        int id = host.place();
        host.waitFor(() -> host.visible(id, R.id.include_layout)
                && !host.text(id, R.id.clockprice).equals(host.app.getString(R.string.na)));

        View widget = host.shown(id);
        show("Widget", widget, 960, 240, "widget.png");

        host.tap(id, R.id.existstock);
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(StockView.class, opened).setup().get();
        host.waitFor(() -> ScreenTestSupport.loadingDialog() == null
                || !ScreenTestSupport.loadingDialog().isShowing());
        show("Screen " + opened.getComponent().getShortClassName(), screen.getWindow().getDecorView(),
                720, 1280, "stockview.png");
    }

    /** Prints the shown texts of view and writes it, laid out at width x height, as a PNG. */
    private static void show(String title, View view, int width, int height, String file) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target", file);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + title + " (" + png.getPath() + ")");
        printTexts(view);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
