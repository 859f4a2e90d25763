/*
 * Gallery for stock detail pages that handles paging itself: a fling becomes a left or right D-pad
 * key for the base Gallery, taps get no base handling, and children are drawn without fading. The
 * changeTabs flag is set when an arrow key goes down while a view inside the selected page holds
 * focus. It makes the next layout skip the base layout, so focus can move within the page. After
 * layouts, touches and most key-ups, fixSelectedItemMetadata resets the selected state of the
 * page's detail fields. setPosition and onScroll move a pending position into the adapter's middle
 * third.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;

public class StockClockGallery extends Gallery {
	/**
	 * Set together by setPosition. needPositioning stays true until setSelection(int, boolean)
	 * receives a position at or above count/3.
	 */
	View child = null;
	int position = 0;
	boolean needPositioning = false;
	private boolean changeTabs = false;

	public StockClockGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSoundEffectsEnabled(false);

	}

	public StockClockGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundEffectsEnabled(false);

	}

	public StockClockGallery(Context context) {
		super(context);
		setSoundEffectsEnabled(false);

	}

	public void setChangeTabStatus(boolean flag) {
		changeTabs = flag;
	}

	public void setPosition(int position, View child) {
		this.position = position;
		this.child = child;
		this.needPositioning = true;
	}

	@Override
	public void setSelection(int position) {
		// Any programmatic selection cancels a pending skipped layout.
		changeTabs = false;
		super.setSelection(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A key-down while the flag is set only clears it. Otherwise the flag is set only for an
		// arrow key while the selected page has a focused descendant. Returning false without
		// calling super means key-downs never move the gallery.
		if (changeTabs) {
			changeTabs = false;
		} else {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (this.getSelectedView() != null
						&& this.getSelectedView().findFocus() != null) {
					changeTabs = true;
				} else {
					changeTabs = false;
				}
			} else {
				changeTabs = false;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean eventconsumed;
		// Enter or centre clicks whichever view inside the selected page has focus, then resets
		// the detail fields. Arrow key-ups are swallowed so the base Gallery does not page on
		// them.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			View selectedView = this.getSelectedView();
			if (selectedView != null) {
				View v = selectedView.findFocus();
				if (v != null) {
					v.performClick();
				}
			}
			fixSelectedItemMetadata();
			eventconsumed = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			eventconsumed = true;
		} else {
			fixSelectedItemMetadata();
			eventconsumed = super.onKeyUp(keyCode, event);
		}
		return eventconsumed;
	}

	public void setSelection(int position, boolean animate) {
		// A position in the first third is shifted up by count/3 before selecting; with 30 items,
		// 4 becomes 14. Any other position is recorded and ends pending repositioning.
		if (position < getAdapter().getCount() / 3) {
			position += getAdapter().getCount() / 3;
		} else {
			this.position = position;
			needPositioning = false;
		}

		super.setSelection(position, animate);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// This only runs while repositioning is pending and the tracked child sits within 20
		// pixels of the left edge. A first-third position moves forward by count/3 and a
		// last-third one moves back; with 30 items, 25 becomes 15. Both calls reach
		// setSelection(int, boolean) with a position of at least count/3, which clears
		// needPositioning.
		if (needPositioning && child.getLeft() > -20 && child.getLeft() < 20) {

			if (position < getAdapter().getCount() / 3) {
				setSelection(position + getAdapter().getCount() / 3, true);
			} else if (position >= getAdapter().getCount() / 3 * 2) {
				setSelection(position - getAdapter().getCount() / 3, true);
			}
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Not calling super means the base Gallery does none of its own tap handling.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		changeTabs = false;
		boolean isResult = super.onTouchEvent(event);
		int action = event.getAction();
		// After the base handler runs on a down event, pressed state is cleared on every child and
		// on the gallery, so a touch leaves no page highlighted.
		if (action == MotionEvent.ACTION_DOWN) {
			for (int i = this.getChildCount() - 1; i >= 0; i--) {
				this.getChildAt(i).setPressed(false);
			}
			this.setPressed(false);
		}
		fixSelectedItemMetadata();
		return isResult;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		changeTabs = false;
		int keycode;
		// A finger moving right gives DPAD_LEFT, the previous page, and moving left gives the next
		// page. The fling is always reported as consumed.
		if (e2.getX() > e1.getX()) {
			keycode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		super.onKeyDown(keycode, null);
		return true;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return super.computeHorizontalScrollOffset();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Clearing the transformation and setting full alpha draws every child untransformed and
		// opaque, replacing the base Gallery's fading of unselected children.
		t.clear();
		t.setAlpha(1);
		return true;
	}

	/**
	 * Calls the base onLayout directly with the selected page's current bounds, so it lays out
	 * even when changeTabs would skip a layout.
	 */
	public void forceSetLayout() {
		View view = this.getSelectedView();
		if (view != null) {
			int left = view.getLeft();
			int top = view.getTop();
			int right = view.getRight();
			int bottom = view.getBottom();
			super.onLayout(false, left, top, right, bottom);
			fixSelectedItemMetadata();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// With changeTabs set, the base layout is skipped once. fixSelectedItemMetadata clears the
		// flag, so the next layout runs normally.
		if (changeTabs) {
			fixSelectedItemMetadata();
		} else {
			super.onLayout(changed, l, t, r, b);
			fixSelectedItemMetadata();
		}
	}

	public void fixSelectedItemMetadata() {
		changeTabs = false;
		View selectedView = this.getSelectedView();
		if (selectedView != null) {

			// The page itself is unselected. Its detail fields are all unselected when
			// HttpDataManager.onoff is true and selected otherwise, except the name, which stays
			// unselected while StockView.mRefreshDialog is showing.
			selectedView.setSelected(false);
			TextView detailName = (TextView) selectedView
					.findViewById(R.id.detail_name);
			TextView detailHigh = (TextView) selectedView
					.findViewById(R.id.detailhigh);
			TextView detailLow = (TextView) selectedView
					.findViewById(R.id.detaillow);
			TextView detailVolume = (TextView) selectedView
					.findViewById(R.id.detailvolume);

			TextView detailPrevClose = (TextView) selectedView
					.findViewById(R.id.detail_prev_close);
			TextView detailOpen = (TextView) selectedView
					.findViewById(R.id.detail_open);
			TextView detailCap = (TextView) selectedView
					.findViewById(R.id.detail_cap);
			TextView detailEPS = (TextView) selectedView
					.findViewById(R.id.detail_eps);
			TextView detailPER = (TextView) selectedView
					.findViewById(R.id.detail_per);
			TextView detail52wkHigh = (TextView) selectedView
					.findViewById(R.id.detail_52wk_high);
			TextView detail52wkLow = (TextView) selectedView
					.findViewById(R.id.detail_52wk_low);
			TextView detailExchage = (TextView) selectedView
					.findViewById(R.id.detail_exchage);

			if (HttpDataManager.onoff) {
				if (detailName != null) {
					detailName.setSelected(false);
				}
				if (detailHigh != null) {
					detailHigh.setSelected(false);
				}
				if (detailLow != null) {
					detailLow.setSelected(false);
				}
				if (detailVolume != null) {
					detailVolume.setSelected(false);
				}
				if (detailPrevClose != null) {
					detailPrevClose.setSelected(false);
				}
				if (detailOpen != null) {
					detailOpen.setSelected(false);
				}
				if (detailCap != null) {
					detailCap.setSelected(false);
				}
				if (detailEPS != null) {
					detailEPS.setSelected(false);
				}
				if (detailPER != null) {
					detailPER.setSelected(false);
				}
				if (detail52wkHigh != null) {
					detail52wkHigh.setSelected(false);
				}
				if (detail52wkLow != null) {
					detail52wkLow.setSelected(false);
				}
				if (detailExchage != null) {
					detailExchage.setSelected(false);
				}
			} else {
				if (StockView.mRefreshDialog != null
						&& StockView.mRefreshDialog.isShowing()) {
					if (detailName != null) {
						detailName.setSelected(false);
					}
				} else {
					if (detailName != null) {
						detailName.setSelected(true);
					}
				}

				if (detailHigh != null) {
					detailHigh.setSelected(true);
				}
				if (detailLow != null) {
					detailLow.setSelected(true);
				}
				if (detailVolume != null) {
					detailVolume.setSelected(true);
				}
				if (detailPrevClose != null) {
					detailPrevClose.setSelected(true);
				}
				if (detailOpen != null) {
					detailOpen.setSelected(true);
				}
				if (detailCap != null) {
					detailCap.setSelected(true);
				}
				if (detailEPS != null) {
					detailEPS.setSelected(true);
				}
				if (detailPER != null) {
					detailPER.setSelected(true);
				}
				if (detail52wkHigh != null) {
					detail52wkHigh.setSelected(true);
				}
				if (detail52wkLow != null) {
					detail52wkLow.setSelected(true);
				}
				if (detailExchage != null) {
					detailExchage.setSelected(true);
				}
			}
		}
	}
}
