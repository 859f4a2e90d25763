/*
 * Stand-in for Samsung's TouchWiz widget TwSoftkeyView, the bottom key bar that holds the soft
 * keys, which only TouchWiz firmware ships.
 * It is a plain LinearLayout: the inflation constructor, everything else inherited.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TwSoftkeyView extends LinearLayout {
    public TwSoftkeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
