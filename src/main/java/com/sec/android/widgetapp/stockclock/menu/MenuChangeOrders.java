/*
 * Lets the user reorder the saved stock list by long-pressing a row's icon and dragging it, then
 * saves the new order to the database. onCreate loads the list from DBHelper into three lists: the
 * original order used for comparison, the committed order that doneRun saves, and the working list
 * the adapter displays. A long press opens a floating bitmap window. Touch moves go through
 * processDragMove, which calls moveUp or moveDown to shift an empty placeholder row, and
 * finalizeDrag drops the item into the placeholder's slot. A hidden volume-key sequence also opens
 * a dialog that toggles SLog output.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwSoftkeyItem;
import com.sec.android.touchwiz.widget.TwSoftkeyView;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockListItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MenuChangeOrders extends Activity {
	// slog
	private static String keyBuf = "";
	/**
	 * Volume key codes joined as decimal strings, which onKeyDown compares with the recent key
	 * buffer. keyBuf is static, so a partly typed sequence survives across instances until onPause
	 * clears it.
	 */
	private static final String mappingKey = String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);

	/**
	 * Static, so the toggled state is shared by every instance; it is reloaded from SLog.log_on
	 * each time dialog 999 is created.
	 */
	private static Boolean mSlogState = false;

	private TextView mSlogText = null;
	private EditText mSlogEdit = null;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private Rect mTempRect = new Rect();
	private Bitmap mBitmap;
	private StockListItem mMovingItem = null;
	private View mDragView; // dragging window
	private Context mCtx;
	private ListView mListView;
	private OrderItemAdapter mOrderAdapter;

	private DBHelper dbHelper;

	/**
	 * Rows the adapter shows. During a drag it holds the other items plus one empty placeholder at
	 * mToPosition.
	 */
	private ArrayList<StockListItem> mWorkingArrayList;
	/**
	 * Committed order, rebuilt only when a drag is finalized and written to the database by
	 * doneRun. During a drag it still holds the order from before that drag.
	 */
	private ArrayList<StockListItem> mMoveResultList;
	/**
	 * Order loaded from the database in onCreate. The Done button is enabled only while
	 * mMoveResultList differs from it.
	 */
	private ArrayList<StockListItem> mOrgItemList;
	private int mItemCount;

	/**
	 * Row index where the current drag started. RefreshListView uses it to decide whether a
	 * last-slot placeholder still has to be appended.
	 */
	private int mMovingItemIndex;
	/**
	 * Target slot of the placeholder, kept within 0..mItemCount-1 by RefreshListView.
	 */
	private int mToPosition;
	/**
	 * Height of the dragged row, used as the unit for every bound, margin and scroll step.
	 */
	private int mHeight;
	private int mListMaxCount;
	/**
	 * Vertical band the finger can move within without shifting the placeholder. Leaving it above
	 * or below moves the target one row per mHeight crossed.
	 */
	private int mTop;
	private int mBottom; // bound top and bottom
	boolean mIsVisible;
	/**
	 * mLastY is the finger y when the placeholder reached the last slot of an overflowing list;
	 * mCurrentY is the latest clamped finger y, read by the scroll runnables.
	 */
	int mLastY;
	int mCurrentY;

	boolean mNeedScrollUp;
	boolean mNeedScrollDown;

	boolean mIsLastScroll = false;// need this flag to cancel animation when
	// we're at last item
	private Dialog mPopupDialog = null;
	private Toast toast = null;

	/**
	 * True from the long press until the drag is released. List MOVE events become drag moves only
	 * while it is set.
	 */
	private boolean onItemSelect = false;
	/**
	 * Set by every list touch event and cleared by mTouchRunnable, which uses it to tell whether
	 * touches are still arriving.
	 */
	private boolean mBMove = false;
	private Handler mTouchHandle;
	Button mDone_Button;
	Button mCancel_Button;

	TwSoftkeyItem mDoneButton;
	TwSoftkeyItem mCancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// for slog
		SLog.setContext(getApplicationContext());
		SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");

		setContentView(R.layout.stockclockmenuchangeorder);
		setActivityVisibleState(true);
		mCtx = this;
		mListView = (ListView) findViewById(R.id.settings_list);
		mListView.setOnTouchListener(mOnTouchListener);

		dbHelper = new DBHelper(this.getApplicationContext());
		mOrgItemList = dbHelper.getAllStockList();
		mItemCount = mOrgItemList.size();

		// The working list and the result list start as separate copies of the loaded order, so
		// the displayed list can be rebuilt with a placeholder without touching the order to save.
		mWorkingArrayList = new ArrayList<StockListItem>();
		mWorkingArrayList.addAll(mOrgItemList);
		
		mOrderAdapter = new OrderItemAdapter(getApplicationContext(),
				R.layout.stockclockmenuchangeorderrow, mWorkingArrayList);
		
		mMoveResultList = new ArrayList<StockListItem>();
		mMoveResultList.addAll(mOrgItemList);
		
		// With resolution 1024000 the action ids are plain Buttons, otherwise TwSoftkeyItem; the
		// same split recurs wherever Done is toggled or focus is wired. Done starts disabled
		// because nothing has moved yet.
		if(Util.getSystemResolution(this)== 1024000){
			mDone_Button = (Button) findViewById(R.id.menu_changeorder_button);
			mDone_Button.setEnabled(false);
			mCancel_Button = (Button) findViewById(R.id.menu_changeorder_cancel_button);

			mDone_Button.setFocusable(true);
			mDone_Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doneRun();

				}

			});

			mCancel_Button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelRun();

				}
			});

			setButtonFocus();

		}else{
			mDoneButton= (TwSoftkeyItem)findViewById(R.id.menu_changeorder_button);
			mDoneButton.setEnabled(false);
			mCancelButton= (TwSoftkeyItem)findViewById(R.id.menu_changeorder_cancel_button);

			mDoneButton.setFocusable(true);
			mDoneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doneRun();
				}

			});

			mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelRun();
				}
			});

			setButtonFocus();
			
		}

		mListView.setAdapter(mOrderAdapter);
		// The icon touch listener posts mTouchRunnable on this handler.
		mTouchHandle = new Handler();

		// Only the selected row's name scrolls as a marquee, repeating without limit (-1); every
		// other visible row is set back to an end ellipsis.
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				int count = parent.getChildCount();
				for(int i = 0; i < count; i++) {
					View view = parent.getChildAt(i);
					TextView rowName = (TextView)view.findViewById(R.id.TextView_Main_Row);
					if(rowName != null) {
						rowName.setEllipsize(TextUtils.TruncateAt.END);
					}
				}
				
				TextView rowName = (TextView)v.findViewById(R.id.TextView_Main_Row);
				if(rowName != null) {
					rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					rowName.setMarqueeRepeatLimit(-1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Enter and D-pad centre are consumed here so they never reach the list; all other keys
		// pass through.
		mListView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
					return true;
				}
				return false;
			}
		});
	}

	public void cancelRun() {
		this.finish();
	}

	public void doneRun() {
		// The launching intent is returned with RESULT_OK before saving, so the early exit below
		// still reports OK.
		Intent intent = getIntent();
		this.setResult(RESULT_OK, intent);

		if (mMoveResultList == null || mMoveResultList.isEmpty()) {
			this.finish();
			return;
		}

		// updateChangeOrder writes mMoveResultList. A return of -90 replaces the result code with
		// -90 and closes; 0 shows a confirmation toast; any other value leaves the activity open.
		int errorcode = dbHelper.updateChangeOrder(mMoveResultList);
		if (errorcode == -90) {
			setResult(errorcode);
			this.finish();
		} else if (errorcode == 0) {

			// The handler passed to Util.toast broadcasts the update action and finishes the
			// activity when it receives a message; exceptions there are ignored.
			Util.toast(this,
					this.getResources().getString(R.string.change_message),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {

							try {
								Intent idle_refresh = new Intent(
										"com.yahoofinance.revival.UPDATE");
								sendBroadcast(idle_refresh);

								MenuChangeOrders.this.finish();
							} catch (Exception e) {
							}
						}
					});
		}
		
	}

	public void setActivityVisibleState(boolean onoff) {
		mIsVisible = onoff;
	}

	/**
	 * D-pad focus chain. When Done is enabled, the list leads down or right to Done and Done leads
	 * to Cancel; when it is disabled, the list links straight to Cancel. It runs after every
	 * change to Done's enabled state.
	 */
	private void setButtonFocus() {
		
		if(Util.getSystemResolution(this)== 1024000){
			
			if(mDone_Button.isEnabled())
			{
				mListView.setNextFocusDownId(R.id.menu_changeorder_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_button);

				mDone_Button.setNextFocusUpId(R.id.settings_list);
				mDone_Button.setNextFocusLeftId(R.id.settings_list);
				mDone_Button.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
				mDone_Button.setNextFocusDownId(R.id.menu_changeorder_cancel_button);

				mCancel_Button.setNextFocusUpId(R.id.menu_changeorder_button);
				mCancel_Button.setNextFocusLeftId(R.id.menu_changeorder_button);
			}
			else
			{
				mListView.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_cancel_button);

				mCancel_Button.setNextFocusUpId(R.id.settings_list);
				mCancel_Button.setNextFocusLeftId(R.id.settings_list);
			}	
		}else{
			if(mDoneButton.isEnabled())
			{
				mListView.setNextFocusDownId(R.id.menu_changeorder_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_button);

				mDoneButton.setNextFocusUpId(R.id.settings_list);
				mDoneButton.setNextFocusLeftId(R.id.settings_list);
				mDoneButton.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
				mDoneButton.setNextFocusDownId(R.id.menu_changeorder_cancel_button);

				mCancelButton.setNextFocusUpId(R.id.menu_changeorder_button);
				mCancelButton.setNextFocusLeftId(R.id.menu_changeorder_button);
			}
			else
			{
				mListView.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_cancel_button);

				mCancelButton.setNextFocusUpId(R.id.settings_list);
				mCancelButton.setNextFocusLeftId(R.id.settings_list);
			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Clearing the key buffer means the hidden sequence must be typed within one visible
		// session.
		setKeyBuffer("", false);
		setActivityVisibleState(false);
		// Commits any drag in progress and removes the floating window before the activity leaves
		// the screen.
		finalizeDrag();
		if (mPopupDialog != null) {
			try {
				mPopupDialog.dismiss();
			} catch (Exception e) {
			}
		}

	}

	// slog
	private void setKeyBuffer(String key, boolean isAdd) {
		// Appends when isAdd is true; otherwise it replaces the whole buffer.
		if (true == isAdd) {
			keyBuf = keyBuf + key;
		} else {
			keyBuf = key;
		}
	}

	private String getKeyBuffer() {
		return keyBuf;
	}

	private void setSLog(boolean set) {
		// Persists the flag in the private "prefs_slog" preferences and applies it to SLog at
		// once. commit writes synchronously.
		SharedPreferences settings = getSharedPreferences("prefs_slog", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("slog_on", set);
		editor.commit();
		SLog.log_on = set;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 999 builds a dialog here; other ids fall through to the default.
		switch (id) {
		case 999: {
			// slog
			LayoutInflater factory = LayoutInflater.from(this
					.getApplicationContext());
			View slog_view = factory.inflate(R.layout.slog_dialog, null);

			mSlogText = (TextView) slog_view.findViewById(R.id.username_view);
			mSlogEdit = (EditText) slog_view.findViewById(R.id.username_edit);

			// The state line reflects SLog.log_on at the moment the dialog is created.
			mSlogState = SLog.log_on;
			if (mSlogText != null) {

				if (true == mSlogState) {
					mSlogText.setText("SLog State : On");
				} else {
					mSlogText.setText("SLog State : Off");
				}
			}

			return new AlertDialog.Builder(MenuChangeOrders.this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("SLog").setView(slog_view).setPositiveButton(
					"Ok",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {
							if (mSlogEdit != null && mSlogText != null) {

								// OK toggles logging only when the entered text matches the fixed
								// code; otherwise an Error toast appears. In both cases the
								// current state is persisted and the field is cleared.
								if (mSlogEdit.getText().toString().equals("1234567890")) {
									// SLog on case.
									if (false == mSlogState) {
										mSlogState = true;
										mSlogText.setText("SLog State : On");
										Toast.makeText(getBaseContext(), "Log On",Toast.LENGTH_SHORT).show();
										// SLog off case
									} else {
										mSlogState = false;
										mSlogText.setText("SLog State : Off");
										Toast.makeText(getBaseContext(),"Log Off", Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(getBaseContext(), "Error",Toast.LENGTH_SHORT).show();
								}

								// slog state Setting
								setSLog(mSlogState);
								// edit text empty.
								mSlogEdit.setText("");
							}
							dialog.dismiss();
						}
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();

						}
					}).create();
		}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// slog
		SLog.setContext(getApplicationContext());
		setActivityVisibleState(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
		// Each key code is appended, then Util.trimToSequenceStart cuts the buffer back against
		// mappingKey. When the buffer equals the whole sequence, dialog 999 opens and the buffer
		// resets. The event still goes to the default handling.
		setKeyBuffer(String.valueOf(keyCode), true);
		setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);

		if (getKeyBuffer().equals(mappingKey)) {
			showDialog(999);
			setKeyBuffer("", false);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the drag bitmap before cleanResource drops the reference.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		cleanResource();
	}

	/**
	 * Detaches the list and button listeners, closes DBHelper, empties the lists and nulls the
	 * view references. Every drag and save method reads these fields, so this belongs at the end
	 * of the lifecycle, where onDestroy calls it.
	 */
	public void cleanResource() {
		if(mListView!=null){
			mListView.setOnItemLongClickListener(null);
			mListView.setOnTouchListener(null);
			mListView = null;
		}
		
		mCtx = null;
		
		if(mOrderAdapter!=null){
			mOrderAdapter.clear();
			mOrderAdapter = null;
		}
		
		mTempRect = null;
		mDragView = null;
		mWindowManager = null;
		mWindowParams = null;
		
		if(dbHelper != null){
			dbHelper.close();
			dbHelper = null;
		}
		if(mOrgItemList != null){
			mOrgItemList.clear();
			mOrgItemList = null;
		}
		if(mWorkingArrayList != null){
			mWorkingArrayList.clear();
			mWorkingArrayList = null;
		}
		if(mMoveResultList != null){
			mMoveResultList.clear();
			mMoveResultList = null;
		}
		
		if(toast != null){
			toast.cancel();
			toast = null;
		}

		
		mSlogText = null;
		mSlogEdit = null;
		mBitmap = null;
		mMovingItem = null;
		mPopupDialog = null;
		
		if(Util.getSystemResolution(this)== 1024000){
			if(mDone_Button!=null){
				mDone_Button.setOnClickListener(null);
				mDone_Button = null;
			}
			if(mCancel_Button!=null){
				mCancel_Button.setOnClickListener(null);
				mCancel_Button = null;
			}
		}else{
			if(mDoneButton!=null){
				mDoneButton.setOnClickListener(null);
				mDoneButton = null;
			}
			if(mCancelButton!=null){
				mCancelButton.setOnClickListener(null);
				mCancelButton = null;
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A configuration change during a drag commits the drag first, so the floating window
		// placed for the old layout is removed.
		finalizeDrag();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Rebuilds the displayed list for the current mToPosition. It clamps the target and returns
	 * false when the target leaves 0..mItemCount-1. Otherwise it places an empty item at the
	 * target and the other items, in committed order, around it.
	 */
	private boolean RefreshListView() {
		
		int listMaxValue = mItemCount - 1;

		if (mToPosition < 0) {
			mToPosition = 0;
			return false;
		} else if (mToPosition > listMaxValue) {
			mToPosition = listMaxValue;
			return false;
		}
		
		mWorkingArrayList.clear();
		StockListItem emptyItem = new StockListItem("", "", "", "");
		int j = 0;
		int k = 0;
		// j walks the displayed rows, k walks the current ordering without the moving item
		while (k < mItemCount) {
			// Example with [A,B,C,D], moving B from 1 to 3: j=0 adds A; j=1 skips B and adds C;
			// j=2 adds D; k reaches 4, so the loop ends with [A,C,D] and the placeholder is
			// appended after it.
			if (mToPosition == j) {
				mWorkingArrayList.add(emptyItem);
			} else {
				if (mMoveResultList.get(k).equals(mMovingItem))
					k++;

				if (k < mItemCount) {
					mWorkingArrayList.add(mMoveResultList.get(k));
				}
				k++;
			}
			j++;
		}

		// The loop stops before a last-slot target, so that dim view is added here unless the
		// item started there.
		if (mToPosition == listMaxValue && mMovingItemIndex != listMaxValue) {
			mWorkingArrayList.add(emptyItem);
		}

		// The last-slot flag is set again only while the target is the last row of a list taller
		// than the view.
		mIsLastScroll = false;

		// calculate maximum count of fully displayed item on listview
		mListMaxCount = mListView.getHeight() / mHeight;

		// Processing something relative to end of the list.
		if (mToPosition == listMaxValue && listMaxValue >= mListMaxCount) {
			// need to process for last view animation
			mIsLastScroll = true;
			// Freezing mLastY and re-centring the band on it makes processDragMove ignore moves
			// until the finger rises by at least a third of a row.
			mLastY = mCurrentY;
			AdjustBound(mLastY);
		}

		return true;
	}

	/**
	 * Commits the drag: the placeholder at mToPosition is replaced by the moving item, so
	 * [A,C,D,empty] with target 3 becomes [A,C,D,B], and the working list is reset to that order.
	 * With no moving item, only mMovingItem is cleared.
	 */
	private void RefreshListViewAll() {

		if (mMovingItem != null) {
			mMoveResultList.clear();

			// update final version ordering list
			for (int k = 0; k < mItemCount; k++) {
				if (k == mToPosition) {
					mMoveResultList.add(mMovingItem);
				} else {
					mMoveResultList.add(mWorkingArrayList.get(k));
				}
			}
			mWorkingArrayList.clear();
			mWorkingArrayList.addAll(mMoveResultList);
		}
		
		mMovingItem = null;
	}

	/**
	 * The band spans two thirds of a row above the point and one third below; with mHeight 90 and
	 * point 300 it is 240..330. On a long press the point is the row bottom minus a third, so the
	 * band matches the row itself.
	 */
	private void AdjustBound(int DragPoint) {
		// [3] 2/3 =height of dragging window
		mTop = (DragPoint - (mHeight * 2 / 3));
		// [1] 1/3 =height of dragging window,
		mBottom = (mHeight * 1 / 3 + DragPoint);
	}

	/*
	 * Drag from here
	 */

	/* startDragging */
	private void startDragging(Bitmap bm, int y) {
		// Adds an unfocusable, untouchable, translucent window showing the row bitmap across the
		// full width. Touches pass through it to the list. stopDragging removes it.
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP;
		mWindowParams.x = 0;
		mWindowParams.y = y + 10;

		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;

		ImageView v = new ImageView(mCtx);
		int backGroundColor = Color.CYAN;
		v.setBackgroundColor(backGroundColor);
		v.setImageBitmap(bm);
		mWindowManager = (WindowManager) mCtx
				.getSystemService(Context.WINDOW_SERVICE);
		mWindowManager.addView(v, mWindowParams);
		mDragView = v;
	}

	/* processDragMove */
	private void processDragMove(int x, int y) {
		// A finger y within a fifth of a row of the top snaps to 0, and y is capped at getMaxY.
		int max = getMaxY();

		if (y < (mHeight / 5)) {
			y = 0;
		}  else if (y > max) {
			y = max;
		}
		
		mCurrentY = y;
		dragView(x, y);

		// Outside last-slot mode, each crossing of the band moves the target. For example, mHeight
		// 90, mTop 240 and y 100 give 1+140/90 = 2 moveUp calls. Each successful call shifts the
		// band up a row, never above a fifth of a row.
		if (!mIsLastScroll || (mLastY - y) >= mHeight / 3) {
			if (y < mTop) {
				int moveCount = 1 + (mTop - y) / mHeight;
				for (int i = 0; i < moveCount; i++)
					if (moveUp()) {
						mBottom = mTop;
						mTop = mTop - mHeight;
						if (mTop < (mHeight / 5)) {
							mTop = (mHeight / 5);
							mBottom = mTop + mHeight;
						}
					}
			} else if (y > mBottom) {
				int moveCount = 1 + (y - mBottom) / mHeight;
				for (int i = 0; i < moveCount; i++)
					if (moveDown()) {
						mTop = mBottom;
						mBottom = mBottom + mHeight;
						if (mTop > getMaxY()) {
							mTop = getMaxY() + (mHeight / 5);
							mBottom = mTop + mHeight;
						}
					}
			}
			// In the middle zone both auto-scroll flags clear, which stops the runnables at their
			// next check. Near the top or bottom edge the matching runnable is posted once, 300 ms
			// later, guarded by its flag.
			if (y > getTopScrollMargin()
					&& y <= mListView.getBottom() - getBottomScrollMargin()) {
				mNeedScrollDown = false;
				mNeedScrollUp = false;
			}

			if (y < getTopScrollMargin() && !mNeedScrollUp) {
				mNeedScrollUp = true;
				scrollHandler.postDelayed(runnableUp, 300);
			} else if (y > mListView.getBottom() - getBottomScrollMargin()
					&& !mNeedScrollDown) {
				mNeedScrollDown = true;
				scrollHandler.postDelayed(runnableDown, 300);
			}

		}

	}

	/*
	 * Finalize the dragging and clear thins up. by calling RefreshListViewAll()
	 * updated moving item takes place
	 */
	private void finalizeDrag() {

		// Runs only while the floating view exists, so calls from touch up, the touch runnable,
		// onPause and configuration changes commit a drag only once. Done is then enabled exactly
		// when the committed order differs from the loaded one.
		if (mDragView != null) {
			stopDragging();
			RefreshListViewAll();
			mOrderAdapter.notifyDataSetChanged();
			if (!mOrgItemList.equals(mMoveResultList)) {
				if (Util.getSystemResolution(this)== 1024000) {
					mDone_Button.setEnabled(true);
				} else {
					mDoneButton.setEnabled(true);
				}
			} else {
				if (Util.getSystemResolution(this)== 1024000) {
					mDone_Button.setEnabled(false);
				} else {
					mDoneButton.setEnabled(false);
				}
			}
			setButtonFocus();
		}
	}

	/**
	 * Moves the target one row down. On success the adapter refreshes and Done's state is
	 * re-evaluated. It returns false at the end of the list, so processDragMove leaves the band
	 * unchanged.
	 */
	private boolean moveDown() {
		mToPosition += 1;
		boolean result = RefreshListView();
		if (result) {
			mOrderAdapter.notifyDataSetChanged();
			if (!mOrgItemList.equals(mMoveResultList)) {
				if (Util.getSystemResolution(this)== 1024000) {
					mDone_Button.setEnabled(true);
				} else {
					mDoneButton.setEnabled(true);
				}
			} else {
				if (Util.getSystemResolution(this)== 1024000) {
					mDone_Button.setEnabled(false);
				} else {
					mDoneButton.setEnabled(false);
				}
			}
			setButtonFocus();
		}
		return result;
	}

	/**
	 * Mirrors moveDown one row up; at row 0 it returns false.
	 */
	private boolean moveUp() {
		mToPosition -= 1;
		boolean result = RefreshListView();
		if (result) {
			mOrderAdapter.notifyDataSetChanged();
			if (!mOrgItemList.equals(mMoveResultList)) {
				if (Util.getSystemResolution(this)== 1024000) {
					mDone_Button.setEnabled(true);
				} else {
					mDoneButton.setEnabled(true);
				}
			} else {
				if (Util.getSystemResolution(this)== 1024000) {
					mDone_Button.setEnabled(false);
				} else {
					mDoneButton.setEnabled(false);
				}
			}
			setButtonFocus();
		}
		return result;
	}

	/**
	 * Keeps the floating row between getMinY and getMaxY and places it half a row below the
	 * clamped y.
	 */
	private void dragView(int x, int y) {
		int min = getMinY();
		int max = getMaxY();

		if (y < min) {
			y = min ;
		} else if (y > max) {
			y = max;
		}

		mWindowParams.y = (y + mHeight / 2); // exactly middle

		mWindowManager.updateViewLayout(mDragView, mWindowParams);
	}

	/**
	 * Lowest usable y: screen height minus the button bar minus one and a half rows. The bar's
	 * view type again depends on the resolution check.
	 */
	private int getMaxY() {
		int max = 0;
		if(Util.getSystemResolution(this)== 1024000)
		{
			LinearLayout twView=(LinearLayout)findViewById(R.id.menu_changeorder_keyview);
			max = ((this.getResources().getDisplayMetrics().heightPixels - twView.getHeight()) - mHeight- mHeight / 2);
		}
		else
		{
			TwSoftkeyView twView=(TwSoftkeyView)findViewById(R.id.menu_changeorder_keyview);
			max = ((this.getResources().getDisplayMetrics().heightPixels - twView.getHeight()) - mHeight- mHeight / 2);
		}

		return max;

	}

	/**
	 * Highest usable y: getMaxY less the list height, plus one row.
	 */
	private int getMinY() {
		int min = getMaxY() - mListView.getHeight() + mHeight;

		return min;

	}

	private void stopDragging() {
		if (mDragView != null) {
			mWindowManager.removeView(mDragView);
			mDragView = null;
			mNeedScrollUp = false;
			mNeedScrollDown = false;
		}
	}

	/**
	 * Auto-scroll down starts within one and a third rows of the list bottom; auto-scroll up
	 * starts above getMinY plus a third of a row.
	 */
	private int getBottomScrollMargin() {
		return ((mHeight + mHeight / 3));
	}

	private int getTopScrollMargin() {
		return (getMinY() + mHeight / 3);
	}

	/**
	 * Moves the target up a row and makes the row above the current first visible one the new top
	 * of the list.
	 */
	private void scrollUp() {
		int fv = mListView.getFirstVisiblePosition();
		fv = fv - 1;

		moveUp();
		mListView.setSelection(fv);
		mListView.setSelectionFromTop(fv, 0);
	}

	private void scrollDown() {

		int fv = mListView.getFirstVisiblePosition();
		fv = fv + 1;

		moveDown();
		mListView.setSelection(fv);
		mListView.setSelectionFromTop(fv, 0);
	}

	/*
	 * Handler for smooth scroll up animation
	 */
	Handler scrollHandler = new Handler();
	/**
	 * Repeats every 300 ms while the flag is set and the finger stays above the top margin. At
	 * target 0 the list is pinned to its first row.
	 */
	Runnable runnableUp = new Runnable() {
		public void run() {
			if (mNeedScrollUp) {
				if (mCurrentY < getTopScrollMargin()) {
					if (mListView.getFirstVisiblePosition() >= 0) {
						scrollUp();
						scrollHandler.postDelayed(runnableUp, 300);
					}
					if (mToPosition == 0)
						mListView.setSelectionFromTop(0, 0);
				}
			}
		}
	};

	/*
	 * Handler for smooth scroll down animation
	 */
	Runnable runnableDown = new Runnable() {
		// Repeats every 300 ms while the flag is set and the finger stays below the bottom margin.
		// At the last target, that row is pinned to the top.
		public void run() {
			if (mNeedScrollDown) {
				if (mCurrentY > mListView.getBottom() - getBottomScrollMargin()) {
					if (mListView.getFirstVisiblePosition() < mListView
							.getCount()) {
						scrollDown();
						scrollHandler.postDelayed(runnableDown, 300);
					}
					if (mToPosition == mItemCount - 1)
						mListView.setSelectionFromTop(mToPosition, 0);
				}
			}
		}
	};

	/* ListAdapter for Order Changing */
	public class OrderItemAdapter extends ArrayAdapter<StockListItem> {
		private LayoutInflater mVi;
		private int mResourceID;
		
		/**
		 * The list passed in is mWorkingArrayList, so notifyDataSetChanged after each rebuild
		 * shows the new order.
		 */
		public OrderItemAdapter(Context context, int textViewResourceId,
				List<StockListItem> objects) {
			super(context, textViewResourceId, objects);
			mResourceID = textViewResourceId;
			mVi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StockListItem item = getItem(position);

			RelativeLayout ItemView;
			if (convertView == null) {
				ItemView = (RelativeLayout) mVi.inflate(mResourceID, parent, false);
			} else {
				ItemView = (RelativeLayout) convertView;
			}

			ImageView imageview = (ImageView) ItemView.findViewById(R.id.order_touch_icon);
			// The tag carries the row position to the long-click listener, which indexes
			// mWorkingArrayList with it. It is reset on every bind because rows are recycled.
			imageview.setTag(Integer.valueOf(position));
			imageview.setOnLongClickListener(mOnIconLongClickListener);
			// Returning false lets the long click still fire. ACTION_UP ends the drag at once,
			// while ACTION_CANCEL hands the ending over to mTouchRunnable.
			imageview.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						onItemSelect = false;
						finalizeDrag();
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

						mTouchHandle.postDelayed(mTouchRunnable, 300);
					}
					return false;
				}
			});
			TextView textview = (TextView) ItemView.findViewById(R.id.TextView_Main_Row);
			textview.setText(item.getName());
			return ItemView;
		}
	}

	// =================Listeners=====================================//

	/*
	 * IconLongClickListener
 	 */
	private View.OnLongClickListener mOnIconLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {

			
			if (v != null) {
				onItemSelect = true;
				int position = ((Integer) v.getTag()).intValue();
				mToPosition = position;
				mMovingItemIndex = position;
				mMovingItem = mWorkingArrayList.get(position);
				Rect r = mTempRect;
				View vParent = (View) v.getParent();
				vParent.setSelected(true);
				vParent.getDrawingRect(r);
				vParent.setDrawingCacheEnabled(true);

				// Create a copy of the drawing cache so that it does not get
				// recycled
				// by the framework when the list tries to clean up memory
				mBitmap = Bitmap.createBitmap(vParent.getDrawingCache());

				mHeight = vParent.getHeight();
				AdjustBound(vParent.getBottom() - mHeight / 3);

				vParent.setVisibility(View.VISIBLE);
				startDragging(mBitmap, vParent.getBottom());

				// Placing the drag window at the row's middle keeps y inside the band, so no row
				// shifts; RefreshListView then puts the placeholder in the item's own slot.
				processDragMove(0, vParent.getBottom() - mHeight / 2); // [2]
				// 1/2
				RefreshListView();
				mOrderAdapter.notifyDataSetChanged();
				
				if (!mOrgItemList.equals(mMoveResultList)) {
					if (Util.getSystemResolution(MenuChangeOrders.this)== 1024000) {
						mDone_Button.setEnabled(true);
					} else {
						mDoneButton.setEnabled(true);
					}
				} else {
					if (Util.getSystemResolution(MenuChangeOrders.this)== 1024000) {
						mDone_Button.setEnabled(false);
					} else {
						mDoneButton.setEnabled(false);
					}
				}
				setButtonFocus();
				
			}
			return true;
		}

	};

	/*
	 * Runnable for handling dragging item
	 */
	Runnable mTouchRunnable = new Runnable() {
		// While list touches keep arriving (mBMove set again), it rechecks every 300 ms. After a
		// quiet 300 ms it ends the drag.
		public void run() {
			if (mBMove == true) {
				mBMove = false;
				mTouchHandle.postDelayed(this, 300);
			} else {
				mBMove = false;
				mTouchHandle.removeCallbacks(this);
				onItemSelect = false;
				finalizeDrag();
			}
		}
	};
	/*
	 * OnTouchListener for ListView
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		// Every touch marks mBMove. While the drag view exists, UP or CANCEL commits the drag, and
		// MOVE after a long press is consumed to drive processDragMove. All other events return
		// false, so the list handles them normally.
		public boolean onTouch(View v, MotionEvent ev) {

			mBMove = true;
			if (mDragView != null) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					finalizeDrag();
					onItemSelect = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (onItemSelect) {
						int x = (int) ev.getX();
						int y = (int) ev.getY();
						processDragMove(x, y);
						return true;
					}
					break;
				}
			}
			return false;
		}
	};
}
