/*
 * Stand-in for Samsung's TouchWiz widget TwTabHost, a tab host, which only TouchWiz firmware
 * ships.
 * It is a plain TabHost: the inflation constructor, everything else inherited.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class TwTabHost extends TabHost {
    public TwTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
