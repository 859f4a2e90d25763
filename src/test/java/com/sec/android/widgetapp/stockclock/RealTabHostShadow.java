package com.sec.android.widgetapp.stockclock;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run, as on a device: Robolectric's stock TabHost shadow keeps
 * tabs of its own and leaves the tab widget empty, which the app's tabbed screens can't work with.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** The same for TabHost.TabSpec, whose stock shadow is part of that fake. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
