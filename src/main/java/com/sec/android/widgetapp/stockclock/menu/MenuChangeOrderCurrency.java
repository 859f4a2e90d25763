/*
 * Lets the user reorder a saved currency list by long-pressing a row's icon and dragging it, then
 * writes the new order back through CurrencyManager when Done is pressed. The list is kept in
 * three copies: mOrgItemList holds the loaded order, mMoveResultList holds the order after each
 * drop, and mWorkingArrayList, which the adapter displays, is rebuilt during a drag with an empty
 * placeholder row at the target slot. A long press starts the drag and floats a bitmap of the row
 * in its own window. Touch moves shift the placeholder and may start timed auto-scroll. Lifting,
 * cancelling, pausing or a configuration change ends the drag through finalizeDrag, and a
 * volume-key sequence opens a dialog that toggles SLog output.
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
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.sec.android.widgetapp.stockclock.data.CurrencyManager;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyListItem;
import com.sec.android.widgetapp.stockclock.db.StockCurrencyDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuChangeOrderCurrency extends Activity{

	private Context mCtx;
	private ListView mListView;

	/**
	 * Static, so it outlives the activity instance. Every key code is appended, keys that cannot
	 * begin mappingKey, "242425252425", are dropped from the front, and the whole buffer must
	 * equal it; it is reset on a match and in onPause.
	 */
	private static String keyBuf = "";
	private static final String mappingKey = 	// volume up, up, down, down, up, down (24=Up,25=Down)
		String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) + 
		String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) + 
		String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) +
		String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) +
		String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) + 
		String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);

	/**
	 * Static copy of SLog.log_on, taken when the dialog is built and flipped by its Ok button
	 * before being persisted.
	 */
	private static Boolean mSlogState = false;
	private TextView mSlogText = null;
	private EditText mSlogEdit = null;
	private OrderItemAdapter mOrderAdapter;
	private StockCurrencyDBHelper dbHelper; 

	/**
	 * Height in pixels of the row being dragged. Every band, margin and clamp below is measured in
	 * it, so the long press must set it before any drag math runs.
	 */
	private int mHeight;

	/**
	 * Snapshot of the pressed row shown in the floating window; recycled in onDestroy.
	 */
	private Bitmap mBitmap;

	private Rect mTempRect = new Rect();

	/**
	 * Floating ImageView added to the WindowManager. It is non-null exactly while a drag is in
	 * progress, which is how finalizeDrag and the list touch listener tell that a drag is active.
	 */
	private View mDragView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;

	/**
	 * Vertical band of the current placeholder slot, in the coordinates of the touch events. A
	 * move outside it shifts the target by whole rows.
	 */
	private int mTop;
	private int mBottom;

	/**
	 * Target slot of the dragged item. moveUp and moveDown change it one row at a time, and
	 * RefreshListView clamps it to 0..mItemCount-1.
	 */
	private int mToPosition;
	/**
	 * Index the dragged item had when the press began.
	 */
	private int mMovingItemIndex;

	private int mItemCount;
	/**
	 * The adapter displays this same list object, so rebuilding it and calling
	 * notifyDataSetChanged redraws the list.
	 */
	private ArrayList<StockCurrencyListItem> mWorkingArrayList;
	/**
	 * Order as loaded. Done is enabled only while mMoveResultList differs from it.
	 */
	private ArrayList<StockCurrencyListItem> mOrgItemList;
	/**
	 * Order after the last drop; this is what doneRun saves.
	 */
	private ArrayList<StockCurrencyListItem> mMoveResultList;
	private StockCurrencyListItem mMovingItem = null;
	
	/**
	 * Number of whole rows that fit in the list's height, e.g. 450 / 90 = 5.
	 */
	private int mListMaxCount;  
	
	private Dialog mPopupDialog = null;
	
	/**
	 * Parallel to mFalgIDs: the code at index i picks the flag at the same index.
	 */
	private String[] mCountryName = { 
			"USD",
			"EUR",
			"JPY",
			"GBP",
			"CHF",
			"CAD",
			"AUD",
			"KRW"
	};

	private int[] mFalgIDs = { 
			R.drawable.flag_usd,
			R.drawable.flag_eur,
			R.drawable.flag_jpy,
			R.drawable.flag_gbp,
			R.drawable.flag_chf,
			R.drawable.flag_cad,
			R.drawable.flag_aud,
			R.drawable.flag_krw
	};

	/**
	 * Set when the target reaches the last slot of a list with more rows than fit on screen; see
	 * processDragMove.
	 */
	boolean mIsLastScroll = false;
	/**
	 * Clamped Y at which the last slot was reached.
	 */
	int mLastY; 

	/**
	 * Last clamped drag Y, read by the auto-scroll runnables.
	 */
	int mCurrentY;

	/**
	 * True from the long press until the drag ends. List move events only drag while it is set.
	 */
	private boolean onItemSelect = false;

	private Handler mTouchHandle;

	/**
	 * Set by every list touch event and cleared by mTouchRunnable, which uses it to tell whether
	 * touches are still arriving.
	 */
	private boolean mBMove = false;

	/**
	 * Plain buttons are used when Util.getSystemResolution returns 1024000, and the TwSoftkeyItem
	 * pair below is used otherwise. Every button access branches the same way.
	 */
	Button mDone_Button; 
	Button mCancel_Button; 

	TwSoftkeyItem mDoneButton;
	TwSoftkeyItem mCancelButton;

	public Toast toast;

	/**
	 * Loads the saved list and builds the three copies. If loading throws, the activity finishes
	 * with result code -90 and nothing else is set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		SLog.setContext(getApplicationContext());
		SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");

		setContentView(R.layout.stockclockmenuchangeorder);
		setActivityVisibleState(true);

		mCtx = this;
		mListView = (ListView)findViewById(R.id.settings_list);
		mListView.setOnTouchListener(mOnTouchListener);

		dbHelper = new StockCurrencyDBHelper(getApplicationContext());

		try {
			mOrgItemList = CurrencyManager.getInstence().loadArrayListByFile(getApplicationContext());
		} catch (IOException e) {
			SLog.e("", e.getMessage());
			setResult(-90);
			finish();
			return;
		}

		// Fixed here; it bounds every rebuild of the lists.
		mItemCount = mOrgItemList.size();

		mWorkingArrayList = new ArrayList<StockCurrencyListItem>();
		mWorkingArrayList.addAll(mOrgItemList);

		mOrderAdapter = new OrderItemAdapter(
				getApplicationContext(), R.layout.stockclockcurrencychangeorderrow, mWorkingArrayList); 

		mMoveResultList = new ArrayList<StockCurrencyListItem>();
		mMoveResultList.addAll(mOrgItemList);

		// Done starts disabled because the order has not changed yet.
		if (Util.getSystemResolution(this) == 1024000) {
			
			mDone_Button = (Button)findViewById(R.id.menu_changeorder_button);
			mCancel_Button = (Button)findViewById(R.id.menu_changeorder_cancel_button);

			mDone_Button.setFocusable(true);
			mDone_Button.setEnabled(false);

			mDone_Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doneRun();
				}
			});

			mCancel_Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelRun();
				}
			});
			
			setButtonFocus();
			
		} else {
			
			mDoneButton = (TwSoftkeyItem)(Object)findViewById(R.id.menu_changeorder_button);
			mCancelButton = (TwSoftkeyItem)(Object)findViewById(R.id.menu_changeorder_cancel_button);

			mDoneButton.setFocusable(true);
			mDoneButton.setEnabled(false);

			mDoneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doneRun();
				}
			});

			mCancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelRun();
				}
			});
			
			setButtonFocus();
		}

		mListView.setAdapter(mOrderAdapter); 

		// Created on the main thread in onCreate; it runs the delayed mTouchRunnable.
		mTouchHandle = new Handler();

		// ENTER and DPAD_CENTER on the list are consumed and do nothing.
		mListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
				if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) // check enter key
					return true;
				return false;
			}
		});

	}

	/**
	 * Each key press feeds the sequence buffer. On a match, the SLog dialog (id 999) opens and the
	 * buffer empties. The key is still passed to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		SLog.d("Tag", ">>>>> key down <<<<<<<< : "+keyCode);
		setKeyBuffer(String.valueOf(keyCode), true);
		setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
		if(getKeyBuffer().equals(mappingKey))
		{
			showDialog(999);
			setKeyBuffer("", false);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void cancelRun()
	{
		finish();
	}

	/**
	 * Shows a toast, then one second later sets RESULT_OK with the launching intent, saves
	 * mMoveResultList and finishes. If the list is null or empty by then, as after cleanResource
	 * ran in onDestroy, it returns without saving or finishing.
	 */
	public void doneRun()
	{
		Util.toast(this, this.getResources().getString(R.string.change_message));
		Handler handle = new Handler();
		handle.postDelayed(new Runnable()
		{
			public void run()
			{
				Intent intent = getIntent();
				setResult(RESULT_OK,intent);
				if(mMoveResultList == null || mMoveResultList.isEmpty())
				{
					return;
				}
				CurrencyManager.getInstence().saveFile(MenuChangeOrderCurrency.this,mMoveResultList);

				finish();
			}
		}, 1000); 
	}

	/**
	 * Links D-pad focus. While Done is disabled, the list leads straight to Cancel. Once Done is
	 * enabled, focus runs from the list to Done to Cancel and back. Called after every change to
	 * Done's enabled state.
	 */
	private void setButtonFocus() {
		if (Util.getSystemResolution(this) == 1024000) {
			if (!mDone_Button.isEnabled()) {
				mListView.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
				mCancel_Button.setNextFocusUpId(R.id.settings_list);
				mCancel_Button.setNextFocusLeftId(R.id.settings_list);
			} else {
				mListView.setNextFocusDownId(R.id.menu_changeorder_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_button);
				mDone_Button.setNextFocusUpId(R.id.settings_list);
				mDone_Button.setNextFocusLeftId(R.id.settings_list);
				mDone_Button.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
				mDone_Button.setNextFocusDownId(R.id.menu_changeorder_cancel_button);

				mCancel_Button.setNextFocusUpId(R.id.menu_changeorder_button);
				mCancel_Button.setNextFocusLeftId(R.id.menu_changeorder_button);
			}
		} else {
			if (!mDoneButton.isEnabled()) {
				mListView.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
				mCancelButton.setNextFocusUpId(R.id.settings_list);
				mCancelButton.setNextFocusLeftId(R.id.settings_list);
			} else {
				mListView.setNextFocusDownId(R.id.menu_changeorder_button);
				mListView.setNextFocusRightId(R.id.menu_changeorder_button);
				mDoneButton.setNextFocusUpId(R.id.settings_list);
				mDoneButton.setNextFocusLeftId(R.id.settings_list);
				mDoneButton.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
				mDoneButton.setNextFocusDownId(R.id.menu_changeorder_cancel_button);

				mCancelButton.setNextFocusUpId(R.id.menu_changeorder_button);
				mCancelButton.setNextFocusLeftId(R.id.menu_changeorder_button);
			}
		}
	} 

	boolean mIsVisible;

	public void setActivityVisibleState(boolean onoff)
	{
		mIsVisible = onoff;
	}

	/**
	 * Resets the key sequence, commits any drag in progress so its floating window is removed, and
	 * dismisses mPopupDialog if it is set, ignoring any exception from that call.
	 */
	protected void onPause()
	{
		super.onPause();
		setKeyBuffer("", false);
		setActivityVisibleState(false);
		finalizeDrag();
		if(mPopupDialog != null)
		{
			try{
				mPopupDialog.dismiss();
			}catch(Exception e){}
		}
	}

	protected void onResume()
	{
		super.onResume();
		SLog.setContext(getApplicationContext());
		setActivityVisibleState(true);
	}

	/**
	 * With isAdd, key is appended to the static buffer; otherwise key replaces the buffer.
	 */
	private void setKeyBuffer(String key, boolean isAdd)
	{
		if(true == isAdd)
		{
			keyBuf = keyBuf + key; 
		}
		else
		{
			keyBuf = key;
		}
	}

	private String getKeyBuffer()
	{
		return keyBuf;
	}

	/**
	 * Persists the flag with commit, which writes synchronously, and applies it to SLog.log_on at
	 * once.
	 */
	private void setSLog(boolean set)
	{
		final String key_shared = "prefs_slog";
		final String key_log_on	= "slog_on";
		SharedPreferences settings = getSharedPreferences(key_shared, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key_log_on, set);
		editor.commit();
		SLog.log_on = set;
	}

	/**
	 * Builds the SLog dialog for id 999. The Activity caches dialogs created this way, so the
	 * state text is set here once and afterwards changes only through the Ok handler.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch(id)
		{
		case 999: 
			View slog_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.slog_dialog, null);
			mSlogText = (TextView)slog_view.findViewById(R.id.username_view);
			mSlogEdit = (EditText)slog_view.findViewById(R.id.username_edit);
			mSlogState = SLog.log_on;
			if(mSlogText != null)
			{
				if(true == mSlogState)
				{
					mSlogText.setText("SLog State : On");
				}
				else
				{
					mSlogText.setText("SLog State : Off");
				}
			}
			dialog = new AlertDialog.Builder(MenuChangeOrderCurrency.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("SLog")
			.setView(slog_view)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(mSlogEdit != null && mSlogText != null)
					{
						String temp = mSlogEdit.getText().toString();
						// Only a matching entry toggles the state; any other entry shows Error.
						// Either way, the current state is persisted and the field is cleared.
						if(temp.equals("1234567890"))
						{
							if(false == mSlogState)
							{
								mSlogState = true;
								mSlogText.setText("SLog State : On");
								Toast.makeText(getBaseContext(), "Log On", Toast.LENGTH_SHORT).show();
							}
							else
							{
								mSlogState = false;
								mSlogText.setText("SLog State : Off");
								Toast.makeText(getBaseContext(), "Log Off", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
						}
						setSLog(mSlogState);
						mSlogEdit.setText("");
					}
					dialog.dismiss();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}	

	/**
	 * Recycles the drag snapshot, then cleanResource drops listeners, lists and helpers.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if(mBitmap != null)
		{
			mBitmap.recycle();
		}
		cleanResource();
	}

	public void cleanResource()
	{
		if(mListView != null)
		{
			mListView.setOnItemLongClickListener(null);
			mListView.setOnTouchListener(null);
			mListView = null;
		}

		mCtx = null;

		if(mOrderAdapter != null)
		{
			mOrderAdapter.clear();
			mOrderAdapter = null;
		}

		mTempRect = null;
		mDragView = null;
		mWindowManager = null;
		mWindowParams = null;

		if(dbHelper != null)
		{
			dbHelper.close();
			dbHelper = null;
		}

		if(mOrgItemList != null)
		{
			mOrgItemList.clear();
			mOrgItemList = null;
		}
		if(mWorkingArrayList != null)
		{
			mWorkingArrayList.clear();
			mWorkingArrayList = null;
		}

		if(mMoveResultList != null)
		{
			mMoveResultList.clear();
			mMoveResultList = null;
		}
		
		if(toast != null)
		{
			toast.cancel();
			toast = null;
		}

		mSlogText = null;
		mSlogEdit = null;

		mMovingItem = null;
		mPopupDialog = null;

		// The cancel button is released from whichever of the two button types this device uses.
		if (Util.getSystemResolution(this) == 1024000) {
			if(mCancel_Button != null)
			{
				mCancel_Button.setOnClickListener(null);
				mCancel_Button = null;
			}
		} else {
			if(mCancelButton != null)
			{
				mCancelButton.setOnClickListener(null);
				mCancelButton = null;
			}
		}
	}

	/**
	 * Commits any drag and removes its floating window before the new configuration is applied.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		finalizeDrag();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Posted 300 ms after an icon ACTION_CANCEL. If list touch events arrived since the last check
	 * (mBMove set), it clears the flag and checks again in 300 ms. Once a period passes with no
	 * touch events, it ends the drag.
	 */
	Runnable mTouchRunnable = new Runnable()
	{
		public void run()
		{
			if(mBMove)
			{
				mBMove = false;
				mTouchHandle.postDelayed(this, 300L);
			}
			else
			{
				mBMove = false;
				mTouchHandle.removeCallbacks(this);
				onItemSelect = false;
				finalizeDrag();
			}
		}
	};

	/**
	 * Attached to the list. Move events drag only while a drag exists and onItemSelect is set, and
	 * those events are consumed. UP or CANCEL ends the drag. All other events fall through to the
	 * list.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			mBMove = true;
			if (mDragView != null)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_MOVE:
					if (onItemSelect)
					{
						final int dragPointX = (int)event.getX();
						final int dragPointY = (int)event.getY();
						processDragMove(dragPointX, dragPointY);
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					onItemSelect = false;
					finalizeDrag();
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Starts a drag from a row icon. The icon's tag holds the row index set in getView, and the
	 * parent row is snapshotted into mBitmap and floated in its own window. AdjustBound(bottom -
	 * mHeight/3) makes the band the row's own extent: bottom 270 and height 90 give mTop 180 and
	 * mBottom 270.
	 */
	private View.OnLongClickListener mOnIconLongClickListener = new View.OnLongClickListener()
	{
		public boolean onLongClick(View longView)
		{
			int dragPosition;
			if (longView != null)
			{
				onItemSelect = true;
				dragPosition = (Integer)longView.getTag();

				mToPosition = dragPosition;
				mMovingItemIndex = dragPosition;
				mMovingItem = mWorkingArrayList.get(dragPosition);
				Rect r = mTempRect;
				View itemView = (View)longView.getParent();
				itemView.setSelected(true);
				itemView.getDrawingRect(r);
				itemView.setDrawingCacheEnabled(true);
				mBitmap = Bitmap.createBitmap(itemView.getDrawingCache());

				mHeight = itemView.getHeight();
				AdjustBound(itemView.getBottom() - mHeight / 3);
				
				itemView.setVisibility(View.VISIBLE);

				startDragging(mBitmap,itemView.getBottom());

				// Centers the overlay on the row and lets processDragMove set up the scroll state.
				processDragMove(0,itemView.getBottom() - mHeight / 2);
				
				// With mToPosition still at the pressed index, this replaces the pressed row with
				// the empty placeholder.
				RefreshListView();
				mOrderAdapter.notifyDataSetChanged();

				// mMoveResultList only changes on a drop, so this compares the order from the last
				// drop.
				if (!mOrgItemList.equals(mMoveResultList))
				{
					if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
						mDone_Button.setEnabled(true);
					} else {
						mDoneButton.setEnabled(true);
					}
				}
				else
				{
					if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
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

	/**
	 * Clamps mToPosition to 0..mItemCount-1 and returns false without rebuilding if it was out of
	 * range, which makes moveUp and moveDown stop at the ends. Otherwise it rebuilds
	 * mWorkingArrayList from mMoveResultList, leaving out the moving item and putting a
	 * placeholder at mToPosition. Example: [A,B,C,D] with B moving to 3 gives [A,C,D,placeholder].
	 */
	private boolean RefreshListView(){
		int listMaxValue = mItemCount-1;  
		if(mToPosition < 0){
			mToPosition = 0;
			return false;
		} else if(mToPosition > listMaxValue){
			mToPosition = listMaxValue;
			return false;
		}

		mWorkingArrayList.clear(); 
		StockCurrencyListItem emptyItem = new StockCurrencyListItem();
		
		// rebuild the list with an empty slot at the target position, skipping the moving item
		for(int i =0, j = 0; i < mItemCount; j++){
			if(mToPosition == j){
				mWorkingArrayList.add(emptyItem);
			}
			else{
				if(mMoveResultList.get(i).equals(mMovingItem))
					i++;
				if(i < mItemCount)
					mWorkingArrayList.add(mMoveResultList.get(i));
				i++;
			}
		}
		
		// The loop stops before a last-slot target, so that placeholder is appended here unless
		// the item started there.
		if(mToPosition == listMaxValue && mMovingItemIndex != listMaxValue)
			mWorkingArrayList.add(emptyItem);

		//adjust boundary to before drop position.
		mIsLastScroll = false;
		// Divides by mHeight, so the long press must have set it to a nonzero value first.
		mListMaxCount = mListView.getHeight() / mHeight;
		
		// Target is the last slot and the list is longer than the visible rows: mLastY is
		// recorded, and later moves are held back until the finger rises again.
		if(mToPosition == listMaxValue && listMaxValue >= mListMaxCount){
			mIsLastScroll = true;
			mLastY = mCurrentY;
			AdjustBound(mLastY);
		}
		return true;
	}

	/**
	 * Commits a drop. It copies mWorkingArrayList into mMoveResultList, putting mMovingItem at
	 * mToPosition in place of the placeholder, then makes the working list match. mMovingItem is
	 * cleared, so a second call changes no order.
	 */
	private void RefreshListViewAll(){
		if(mMovingItem != null){
			mMoveResultList.clear();  
			for(int i = 0; i < mItemCount; i++){
				if(i == mToPosition){
					mMoveResultList.add(mMovingItem);
				}else{
					mMoveResultList.add(mWorkingArrayList.get(i));
				}
			}
			mWorkingArrayList.clear();
			mWorkingArrayList.addAll(mMoveResultList);
		}
		mMovingItem = null;
	}

	/**
	 * Sets the band to reach two thirds of a row above the point and one third below: point 240
	 * with height 90 gives 180 to 270.
	 */
	private void AdjustBound(int DragPoint)
	{
		mTop = DragPoint - mHeight * 2/3;
		mBottom = DragPoint + mHeight * 1/3;
	}

	/**
	 * Adds the snapshot as a window that takes neither focus nor touch, so touch events keep
	 * reaching the list, placed 10 px below y. The flags are summed; as distinct bits, the sum
	 * equals or-ing them.
	 */
	private void startDragging(Bitmap bm, int y)
	{
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP;
		mWindowParams.x = 0;
		mWindowParams.y = y + 10;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.FILL_PARENT;
		mWindowParams.flags =  
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE +
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE +
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON +
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;

		ImageView v = new ImageView(mCtx);
		v.setBackgroundColor(0xFF00FFFF);
		v.setImageBitmap(bm);
		mWindowManager = (WindowManager)mCtx.getSystemService("window");
		mWindowManager.addView(v, mWindowParams);
		mDragView = v;
	}

	/**
	 * Clamps Y (below mHeight/5 it becomes 0, above getMaxY it becomes getMaxY), then moves the
	 * overlay. It then shifts the placeholder by as many rows as Y has left the band, and starts
	 * auto-scroll near the edges.
	 */
	private void processDragMove(int dragPointX, int dragPointY){
		int Y = dragPointY;
		int maxY = getMaxY();

		if(Y < mHeight/5)
			Y = 0;
		else if(Y > maxY)
			Y = maxY;

		mCurrentY = Y;
		dragView(dragPointX, Y);

		// In the last-slot state, reordering waits until the finger is at least mHeight/3 above
		// mLastY: with mLastY 600 and height 90, Y must be at most 570.
		if(!(!mIsLastScroll || (mLastY - Y) >= mHeight/3))
			return;

		if(Y < mTop){
			// One move per whole row height past mTop, plus one: mTop 180, Y 50 and height 90 give
			// 130/90 + 1 = 2 moves. A failed move leaves the band unchanged.
			final int moveCount = (mTop - Y)/mHeight + 1; 

			for(int i=0;i<moveCount;i++){
				if (moveUp()) {
					mBottom = mTop;

					mTop = mTop - mHeight;

					// Keeps the band from rising above mHeight/5.
					if (mTop < mHeight/5){
						mTop = mHeight/5;
						mBottom = mTop + mHeight;
					}
				}
			}

		}else if (Y > mBottom){
			final int moveCount = (Y-mBottom)/mHeight + 1; 

			for(int i=0;i<moveCount;i++){
				if (moveDown()) {
					mTop = mBottom;
					mBottom = mBottom + mHeight;

					// Keeps the band from running below getMaxY.
					if (mTop > getMaxY()) {
						mTop = getMaxY()+mHeight/5;
						mBottom = mTop + mHeight;
					}
				}
			}
		}

		// Inside both margins, any pending auto-scroll stops on its next run.
		if(Y > getTopScrollMargin() && Y <= mListView.getBottom() - getBottomScrollMargin()){
			mNeedScrollDown = false;
			mNeedScrollUp = false;
		}

		// Only one runnable is posted per direction; the flag blocks repeats until it is cleared.
		if(Y < getTopScrollMargin() && !mNeedScrollUp) {
			mNeedScrollUp = true;
			scrollHandler.postDelayed(runnableUp, 300L);
		}
		else if(Y > mListView.getBottom() - getBottomScrollMargin() && !mNeedScrollDown) {
			mNeedScrollDown = true;
			scrollHandler.postDelayed(runnableDown, 300L);
		}
	}

	/**
	 * Does nothing unless a drag is active. Otherwise it removes the overlay, commits the drop,
	 * redraws and updates Done. Calls after the first do nothing, because stopDragging nulls
	 * mDragView.
	 */
	private void finalizeDrag(){

		if (mDragView != null)
		{
			stopDragging();
			RefreshListViewAll();
			mOrderAdapter.notifyDataSetChanged();

			if (!mOrgItemList.equals(mMoveResultList))
			{	
				if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
					mDone_Button.setEnabled(true);
				} else {
					mDoneButton.setEnabled(true);
				}
			}
			else
			{
				if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
					mDone_Button.setEnabled(false);
				} else {
					mDoneButton.setEnabled(false);
				}
			}

			setButtonFocus();
		}
	}

	/**
	 * Highest Y the overlay may take: getMaxY minus the list height plus one row, e.g. 585 - 450 +
	 * 90 = 225.
	 */
	private int getMinY()
	{
		int minY = getMaxY() - mListView.getHeight() + mHeight;
		return minY;
	}

	/**
	 * Lowest Y: screen height less the soft-key bar and one and a half rows, e.g. 800 - 80 - 90 -
	 * 45 = 585.
	 */
	private int getMaxY(){
		int maxY = 0;
		
		if (Util.getSystemResolution(this) == 1024000) {
			LinearLayout keyView = (LinearLayout)findViewById(R.id.menu_changeorder_keyview);
			maxY = getResources().getDisplayMetrics().heightPixels  - keyView.getHeight() - mHeight - mHeight/2;
		} else {
			TwSoftkeyView keyView = (TwSoftkeyView)(Object)findViewById(R.id.menu_changeorder_keyview);
			maxY = getResources().getDisplayMetrics().heightPixels  - keyView.getHeight() - mHeight - mHeight/2;
		}

		return maxY;
	}

	/**
	 * Auto-scroll down starts when Y is within one and a third rows of the list's bottom edge.
	 */
	private int getBottomScrollMargin(){
		return mHeight + mHeight/3;
	}

	/**
	 * Auto-scroll up starts above this line, a third of a row under getMinY.
	 */
	private int getTopScrollMargin()
	{
		return getMinY() + mHeight/3;
	}

	private boolean mNeedScrollUp;
	Handler scrollHandler = new Handler();
	/**
	 * Every 300 ms, while scrolling is still wanted and the finger stays above the top margin,
	 * scrolls one row and moves the target up. At slot 0, it snaps the list to the top.
	 */
	Runnable runnableUp = new Runnable()
	{
		@Override
		public void run()
		{
			if(mNeedScrollUp && mCurrentY < getTopScrollMargin())
			{
				if(mListView.getFirstVisiblePosition() >= 0)
				{
					scrollUp();
					scrollHandler.postDelayed(runnableUp, 300L);
				}
				if(mToPosition == 0){
					mListView.setSelectionFromTop(0, 0);
				}
			}
		}
	};

	private boolean mNeedScrollDown;
	/**
	 * Mirror of runnableUp for the bottom margin. At the last slot, it puts that row at the top of
	 * the list.
	 */
	Runnable runnableDown = new Runnable() {
		@Override
		public void run() {
			if(mNeedScrollDown && mCurrentY > mListView.getBottom() - getBottomScrollMargin())
			{
				if (mListView.getFirstVisiblePosition() < mListView.getCount())
				{
					scrollDown();
					scrollHandler.postDelayed(runnableDown, 300L);
				}
				if(mToPosition == mItemCount-1){
					mListView.setSelectionFromTop(mToPosition, 0);
				}	
			}
		}
	};

	/**
	 * Advances the target one slot and, if RefreshListView accepted it, redraws and updates Done.
	 * Returns false at the last slot, so callers stop shifting the band.
	 */
	private boolean moveDown(){
		mToPosition++;
		boolean result = RefreshListView();
			
		if(result)
		{
			mOrderAdapter.notifyDataSetChanged();

			if (!mOrgItemList.equals(mMoveResultList))
			{
				if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
					mDone_Button.setEnabled(true);
				} else {
					mDoneButton.setEnabled(true);
				}
			}
			else
			{
				if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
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
	 * Moves the target down one slot and scrolls so that the row after the first visible one
	 * becomes the top row.
	 */
	private void scrollDown()
	{ 
		int referalPosition = mListView.getFirstVisiblePosition();
		++referalPosition;
		moveDown();
		mListView.setSelection(referalPosition);
		mListView.setSelectionFromTop(referalPosition, 0);
	}


	/**
	 * Moves the target up one slot; returns false at slot 0, with the same redraw and Done update
	 * as moveDown.
	 */
	private boolean moveUp(){
		mToPosition--;
		boolean result = RefreshListView();
		
		if(result)
		{
			mOrderAdapter.notifyDataSetChanged();

			if (!mOrgItemList.equals(mMoveResultList))
			{
				if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
					mDone_Button.setEnabled(true);
				} else {
					mDoneButton.setEnabled(true);
				}
			}
			else
			{
				if (Util.getSystemResolution(MenuChangeOrderCurrency.this) == 1024000) {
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
	 * Moves the target up one slot and scrolls so that the row before the first visible one
	 * becomes the top row.
	 */
	private void scrollUp()
	{ 
		int referalPosition = mListView.getFirstVisiblePosition();
		--referalPosition;
		moveUp();
		mListView.setSelection(referalPosition);
		mListView.setSelectionFromTop(referalPosition, 0);
	}

	/**
	 * Clamps the point to getMinY..getMaxY and places the overlay half a row below it.
	 */
	private void dragView(int dragPointX, int dragPointY)
	{
		int minY = getMinY();
		int maxY = getMaxY();
		int offsetY = mHeight/2;

		if (dragPointY < minY)
			dragPointY = minY;
		else if (dragPointY > maxY)
			dragPointY = maxY;

		mWindowParams.y = dragPointY + offsetY ;
		mWindowManager.updateViewLayout(mDragView, mWindowParams);
	}

	/**
	 * Removing the window and nulling mDragView marks the drag as over. Clearing both scroll flags
	 * makes pending scroll runnables end on their next run.
	 */
	private void stopDragging()
	{
		if (mDragView != null)
		{
			mWindowManager.removeView(mDragView);
			mDragView = null;
			
			mNeedScrollUp = false;
			mNeedScrollDown = false;
		}
	}

	/**
	 * Renders rows of mWorkingArrayList and wires each row's icon to start and end drags.
	 */
	public class OrderItemAdapter extends ArrayAdapter<StockCurrencyListItem>
	{
		private LayoutInflater mVi;
		private int mResourceID;

		public OrderItemAdapter(Context context, int textViewResourceId,
				List<StockCurrencyListItem> objects){
			super(context, textViewResourceId, objects);

			mResourceID = textViewResourceId;
			mVi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			StockCurrencyListItem item = (StockCurrencyListItem)getItem(position);
			RelativeLayout ItemView;

			if(convertView == null) {
				ItemView = (RelativeLayout)mVi.inflate(mResourceID, parent, false);
			}
			else {
				ItemView = (RelativeLayout)convertView;
			}

			ImageView iconview = (ImageView)ItemView.findViewById(R.id.order_touch_icon);
			
			// The position tag tells mOnIconLongClickListener which row was pressed. It is reset
			// on every bind because rows are recycled.
			iconview.setTag(position);

			iconview.setOnLongClickListener(mOnIconLongClickListener);
			// UP on the icon ends the drag at once, while CANCEL defers ending it to
			// mTouchRunnable.
			iconview.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						onItemSelect = false;
						finalizeDrag();
					}
					else if(event.getAction() == MotionEvent.ACTION_CANCEL)
					{
						mTouchHandle.postDelayed(mTouchRunnable, 300L);
					}
					return false;
				}
			});

			final TextView textview = (TextView)ItemView.findViewById(R.id.TextView_Main_Row);
			final ImageView imageview = (ImageView)ItemView.findViewById(R.id.Flag_Image);

			textview.setText(item.getFirstItem());

			// The flag is made visible only when the row has text.
			for (int i = 0; i < mCountryName.length; i++){
				if (mCountryName[i].equals(item.getSecondItem())){
					if (textview.getText().length() > 0)
						imageview.setVisibility(View.VISIBLE);
					imageview.setImageResource(mFalgIDs[i]);
				}
			}

			// A row whose first item is null hides its flag.
			if(item.getFirstItem() == null)
			{
				imageview.setVisibility(View.GONE);
			}

			return ItemView;
		}
	}
}
