/*
 * Stand-in for Samsung's TouchWiz widget TwSoftkeyItem, a soft-key button of the bottom key bar,
 * which only TouchWiz firmware ships.
 * It is a plain Button: the inflation constructor, everything else inherited.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TwSoftkeyItem extends Button {
    public TwSoftkeyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
