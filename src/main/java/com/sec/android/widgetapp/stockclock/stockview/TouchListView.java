/*
 * ListView that adds a three-finger jump to the first or last item, consuming that touch and
 * setting holding. The next item click then toggles that item's checked state instead of reaching
 * the app's listener. This works because setOnItemClickListener wraps every listener in the inner
 * list class.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class TouchListView extends ListView {
	/**
	 * Half the view height, cached at the first layout while it is still -1. Integer division
	 * applies, so a height of 801 gives 400.
	 */
	float center_vertical = -1;
	int action = 0, points = 1;
	boolean holding = false;

	public TouchListView(Context context) {
		super(context);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void layoutChildren() {
		if (this.center_vertical == -1)	{
			this.center_vertical = (float) (this.getHeight() /2);
		}
		super.layoutChildren();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// ACTION_MASK strips the pointer index so multi-touch down and up events match their case
		// labels.
		this.action = e.getAction() & MotionEvent.ACTION_MASK;
		boolean result = false;
		switch (this.action) {
		case MotionEvent.ACTION_POINTER_UP:
			if (this.points > 1) {
				this.points--;
			}
			result = super.onTouchEvent(e);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.points = 1;
			result = super.onTouchEvent(e);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			this.points++;
			// points starts at 1, drops as fingers lift and is reset when it reaches 3.
			if (this.points == 3) {
					// Jump to the first or last item depending on where the first pointer is
					this.points = 1;
					// The first pointer's y is compared with the cached half height; with 400
					// cached, a touch at y=120 selects item 0.
					if (e.getY(0) < this.center_vertical)	{
						this.setSelection(0);
					}
					else	{
						this.setSelection(this.getCount() - 1);
					}
					this.holding = true;
					result = true;
					break;
				}
		// Until the count reaches 3, ACTION_POINTER_DOWN falls through here and the base list
		// handles it.
		default:
			result = super.onTouchEvent(e);
		}
		return(result);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		super.setOnItemClickListener(new list(listener));
	}

	class list implements OnItemClickListener {
		OnItemClickListener listener;

		public list(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The click after a jump calls layoutChildren, clears holding and flips the clicked
			// item's checked state, skipping the wrapped listener for that one click.
			if (holding) {
				layoutChildren();
				holding = false;
				TouchListView.this.setItemChecked(arg2,
						!isItemChecked(arg2));
			} 
			else if (this.listener != null) {
				this.listener.onItemClick(arg0, arg1, arg2, arg3);
			}
		}
	}
}
