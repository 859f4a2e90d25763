/*
 * Lets the user reorder the stock major indices by long-pressing a row's icon and dragging it,
 * then saves the new order to the database. A long press copies the row into a floating overlay
 * window and puts an empty placeholder in the row's slot. Touch moves shift that placeholder one
 * row at a time and scroll the list when the finger nears an edge. Releasing drops the item into
 * the placeholder's slot. Three lists share the state: the order loaded from the database, the
 * order committed by the last drop, and the displayed list behind the adapter. Done writes the
 * committed order back and is enabled only while it differs from the loaded one; a volume-key
 * sequence opens a dialog that toggles the SLog switch.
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
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MenuChangeOrderIndices extends Activity {

    /**
     * Built on mWorkingArrayList, so changes to that list show only after notifyDataSetChanged.
     */
    private OrderItemAdapter mOrderAdapter;
    private ListView mListView;
    private DBHelper dbHelper;
    /* add for slog activity */
    private TextView mSlogText = null;
    private EditText mSlogEdit = null;
    /* end for slog activity */
    TwSoftkeyItem mDoneButton;
    TwSoftkeyItem mCancelButton;
    Button mDone_Button;
    Button mCancel_Button;
    private Context mCtx;
    /**
     * Scratch rectangle reused on each long press to hold the dragged row's drawing bounds.
     */
    private Rect mTempRect = new Rect();
    /**
     * Item being dragged; it is set on long press and reset to null by RefreshListViewAll when the
     * item is dropped.
     */
    private StockMajorIndicesItem mMovingItem = null;
    /**
     * Slot where the placeholder sits; RefreshListView clamps it to 0..mItemCount - 1.
     */
    private int mToPosition;
    /**
     * Slot in mMoveResultList the dragged item started from; RefreshListView needs it to decide
     * whether a placeholder must be appended at the end.
     */
    private int mMovingItemIndex;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private View mDragView;
    /**
     * Order as loaded from the database; each drag step compares it element by element with
     * mMoveResultList to decide whether Done is enabled.
     */
    private ArrayList<StockMajorIndicesItem> mOrgItemList;
    /**
     * Displayed order. During a drag it leaves out the dragged item and holds a placeholder at
     * mToPosition; otherwise it matches mMoveResultList.
     */
    private ArrayList<StockMajorIndicesItem> mWorkingArrayList;
    /**
     * Order committed by the last drop, used as the source for every rebuild and the list that
     * doneRun saves.
     */
    private ArrayList<StockMajorIndicesItem> mMoveResultList;
    /**
     * Row height in pixels, taken from the long-pressed row. It stays zero until the first long
     * press, and all drag geometry scales or divides by it.
     */
    private int mHeight;
    /**
     * Number of whole rows the list view can show, recomputed on each rebuild.
     */
    private int mListMaxCount;
    private int mItemCount;
    private Dialog mPopupDialog = null;
    int mCurrentY;
    /**
     * mTop and mBottom bound a band around the finger; crossing the band's top or bottom moves the
     * placeholder by one slot.
     */
    private int mTop;
    private int mBottom;
    /**
     * Finger y recorded when the placeholder reached the last slot of a list taller than the
     * screen; while mIsLastScroll is set, band checks wait until the finger rises above it.
     */
    int mLastY;
    boolean mIsLastScroll = false;
    private Toast toast = null;
    /**
     * True from a long press until the finger lifts; ACTION_MOVE events drag only while it is set.
     */
    private boolean onItemSelect = false;
    /**
     * Set by every list touch event and cleared by mTouchRunnable, which uses it to tell whether
     * the gesture is still running.
     */
    private boolean mBMove = false;
    /**
     * The scroll flags keep runnableUp and runnableDown reposting; they are cleared when the
     * finger returns to the middle or the drag stops.
     */
    private boolean mNeedScrollUp;
    private boolean mNeedScrollDown;
    private Bitmap mBitmap;
    private Handler mTouchHandle;
    boolean mIsVisible;

    /* add for slog activity */
    private static Boolean mSlogState = false;
    /**
     * Decimal key codes joined with no separators in the order volume up, up, down, down, up,
     * down; onKeyDown compares the typed buffer with this string.
     */
    private static final String mappingKey = String
            .valueOf(KeyEvent.KEYCODE_VOLUME_UP)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);
    /**
     * Static, so the typed sequence is shared by every instance; onPause and a full match reset
     * it.
     */
    private static String keyBuf = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
        setContentView(R.layout.stockclockmenuchangeorder);
        setActivityVisibleState(true);

        mCtx = this;
        mListView = (ListView)findViewById(R.id.settings_list);

        mListView.setOnTouchListener(mOnTouchListener);
        dbHelper = new DBHelper(getApplicationContext());
        // All three lists start with the same items. The working and result lists are separate
        // ArrayLists, so reordering them never changes mOrgItemList.
        mOrgItemList = dbHelper.selectAllIndicesList();
        mItemCount = mOrgItemList.size();
        mWorkingArrayList = new ArrayList<StockMajorIndicesItem>();
        mWorkingArrayList.addAll(mOrgItemList);
        mOrderAdapter = new OrderItemAdapter(getApplicationContext(), R.layout.stockclockmenuchangeorderrow, mWorkingArrayList);
        mMoveResultList = new ArrayList<StockMajorIndicesItem>();
        mMoveResultList.addAll(mOrgItemList);

        // The 1024000 branch uses plain Buttons and the other branch TouchWiz soft key items. Both
        // use the same view IDs and the same done and cancel handlers.
        if(Util.getSystemResolution(this)== 1024000) {

            mDone_Button = (Button)findViewById(R.id.menu_changeorder_button);
            mCancel_Button = (Button)findViewById(R.id.menu_changeorder_cancel_button);

            mDone_Button.setFocusable(true);
            // Done starts disabled because nothing has moved yet, so setButtonFocus sends focus
            // from the list straight to Cancel.
            mDone_Button.setEnabled(false);

            mDone_Button.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v){
                    doneRun();
                }
            });

            mCancel_Button.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v){
                    cancelRun();
                }
            });
            setButtonFocus();
        }else {

            mDoneButton = (TwSoftkeyItem)(Object)findViewById(R.id.menu_changeorder_button);
            mCancelButton = (TwSoftkeyItem)(Object)findViewById(R.id.menu_changeorder_cancel_button);

            mDoneButton.setFocusable(true);
            mDoneButton.setEnabled(false);

            mDoneButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v){
                    doneRun();
                }
            });

            mCancelButton.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v){
                    cancelRun();
                }
            });
            setButtonFocus();
        }
        mTouchHandle = new Handler();
        mListView.setAdapter(mOrderAdapter);
        // The selected row's name scrolls as a marquee with no repeat limit (-1), and every other
        // visible row is cut with an ellipsis. The loop resets all children first so only one row
        // marquees.
        mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View v,
                    int position, long id) {
                int count = parent.getChildCount();
                View view;

                for (int i = 0; i < count; i++) {
                    view = parent.getChildAt(i);
                    TextView rowName = (TextView) view
                            .findViewById(R.id.TextView_Main_Row);
                    if (rowName != null) {
                        rowName.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }

                TextView rowName = (TextView) v
                        .findViewById(R.id.TextView_Main_Row);
                if (rowName != null) {
                    rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    rowName.setMarqueeRepeatLimit(-1);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mListView.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                /* to prevent ListView Item Selected by the DPAD_CENTER/ENTER key */
                return keyCode == KeyEvent.KEYCODE_DPAD_CENTER ? true : keyCode == KeyEvent.KEYCODE_ENTER ? true : false;
            }
        });
    }

    /**
     * Links D-pad focus between the list and the buttons. When Done is disabled it is left out of
     * the chain, so down or right from the list lands on Cancel. Each path that changes Done's
     * enabled state calls this again.
     */
    private void setButtonFocus()
    {
        if(Util.getSystemResolution(this)== 1024000) {

            if( mDone_Button.isEnabled())
            {
                mListView.setNextFocusDownId(R.id.menu_changeorder_button);
                mListView.setNextFocusRightId(R.id.menu_changeorder_button);
                mDone_Button.setNextFocusUpId(R.id.settings_list);
                mDone_Button.setNextFocusLeftId(R.id.settings_list);
                mDone_Button.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
                mDone_Button.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
                mCancel_Button.setNextFocusUpId(R.id.menu_changeorder_button);
                mCancel_Button.setNextFocusLeftId(R.id.menu_changeorder_button);
            }else
            {
                mListView.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
                mListView.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
                mCancel_Button.setNextFocusUpId(R.id.settings_list);
                mCancel_Button.setNextFocusLeftId(R.id.settings_list);
            }
        }
        else
        {
            if( mDoneButton.isEnabled())
            {
                mListView.setNextFocusDownId(R.id.menu_changeorder_button);
                mListView.setNextFocusRightId(R.id.menu_changeorder_button);
                mDoneButton.setNextFocusUpId(R.id.settings_list);
                mDoneButton.setNextFocusLeftId(R.id.settings_list);
                mDoneButton.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
                mDoneButton.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
                mCancelButton.setNextFocusUpId(R.id.menu_changeorder_button);
                mCancelButton.setNextFocusLeftId(R.id.menu_changeorder_button);
            }else
            {
                mListView.setNextFocusDownId(R.id.menu_changeorder_cancel_button);
                mListView.setNextFocusRightId(R.id.menu_changeorder_cancel_button);
                mCancelButton.setNextFocusUpId(R.id.settings_list);
                mCancelButton.setNextFocusLeftId(R.id.settings_list);
            }
        }
    }

    /**
     * Appends each key code to keyBuf, then passes the buffer through Util.trimToSequenceStart
     * against mappingKey. A full match opens dialog 999 and empties the buffer. The event is still
     * handed to super, not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
        /* add for slog activity */
        setKeyBuffer(String.valueOf(keyCode), true);
        setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
        if(getKeyBuffer().equals(mappingKey)){
            showDialog(999);
            setKeyBuffer("", false);
        }
        /* end add for slog activity */
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes without writing to the database or setting a result.
     */
    public void cancelRun()
    {
        finish();
    }

    /**
     * RESULT_OK is set first so the plain finish paths report it. An empty result list finishes
     * without writing. Otherwise the committed order is written: a result of -90 replaces the
     * result code with -90 and finishes at once; 0 shows the change message and finishes 2000 ms
     * later; any other value leaves the activity open.
     */
    public void doneRun()
    {
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        if(mMoveResultList == null || mMoveResultList.isEmpty())
            finish();
        else
        {
            int result = dbHelper.updateChangeOrderIndices(mMoveResultList);
            if(result == -90)
            {
                setResult(result);
                finish();
            }else if(result == 0)
            {
                Util.toast(this, getResources().getString(R.string.change_message));
                // The finish is posted 2000 ms later, so the change toast appears while the screen
                // is still showing.
                Handler mHandler=new Handler();
                mHandler.postDelayed(new Runnable(){
                    public void run(){
                        try{
                            finish();
                            }
                        catch (Exception e) {}
                    }
                }, 2000);
            }
        }
    }

    public void setActivityVisibleState(boolean onoff) {
        mIsVisible = onoff;
    }

    /**
     * Clearing keyBuf drops a half-typed sequence. finalizeDrag removes the overlay window and
     * commits any drop in progress before the activity leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        setKeyBuffer("", false);
        setActivityVisibleState(false);
        finalizeDrag();
        if (mPopupDialog != null) {
            try {
                mPopupDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    protected void onResume() {
        super.onResume();
        SLog.setContext(getApplicationContext());
        setActivityVisibleState(true);
    }

    private void setKeyBuffer(String key, boolean isAdd){
        if(true == isAdd){
            keyBuf += key;

        }else {
            keyBuf = key;
        }
    }

    private String getKeyBuffer(){
        return keyBuf;
    }

    /**
     * Saves the switch under slog_on in the prefs_slog preferences with a synchronous commit, and
     * applies it to SLog.log_on at once.
     */
    private void setSLog(boolean set){
        SharedPreferences settings = getSharedPreferences("prefs_slog", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("slog_on", set);
        editor.commit();

        SLog.log_on = set;
    }

    /**
     * Dialog 999 shows the current SLog state. OK toggles the state only when the entered text
     * equals a fixed code, otherwise it shows Error. In both cases the state is passed to setSLog
     * (unchanged after a wrong code) and the field is cleared. Other ids go to super.
     */
    protected Dialog onCreateDialog(int id) {
        switch(id){
            case 999:
                LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                final View slog_view = factory.inflate(R.layout.slog_dialog, null);

                mSlogText = (TextView) slog_view.findViewById(R.id.username_view);
                mSlogEdit = (EditText) slog_view.findViewById(R.id.username_edit);

                // Copies the live switch into mSlogState so the label and the toggle both start
                // from it.
                mSlogState = SLog.log_on;

                if(mSlogText != null){
                    if(true == mSlogState)
                        mSlogText.setText("SLog State : On");
                    else
                        mSlogText.setText("SLog State : Off");
                }

                return new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("SLog")
                .setView(slog_view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mSlogEdit != null && mSlogText != null){
                            if(mSlogEdit.getText().toString().equals("1234567890")){
                                if(false == mSlogState){
                                    mSlogState = true;
                                    mSlogText.setText("SLog State : On");
                                    Toast.makeText(MenuChangeOrderIndices.this.getBaseContext(), "Log On", Toast.LENGTH_SHORT).show();
                                }else {
                                    mSlogState = false;
                                    mSlogText.setText("SLog State : Off");
                                    Toast.makeText(MenuChangeOrderIndices.this.getBaseContext(), "Log Off", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(MenuChangeOrderIndices.this.getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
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
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the snapshot of the last dragged row; each long press makes a new one.
        if(mBitmap!=null){
            mBitmap.recycle();
        }
        cleanResource();
    }

    /**
     * Drops listeners and references and closes the database helper. Clearing the adapter also
     * empties mWorkingArrayList, the list it was built on.
     */
    public void cleanResource() {

        if (mListView != null) {
            mListView.setOnItemLongClickListener(null);
            mListView.setOnTouchListener(null);
            mListView = null;
        }

        mCtx = null;

        if (mOrderAdapter != null) {
            mOrderAdapter.clear();
            mOrderAdapter = null;
        }
        mTempRect = null;

        mDragView = null;

        mWindowManager = null;

        mWindowParams = null;

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }

        if (mOrgItemList != null) {
            mOrgItemList.clear();
            mOrgItemList = null;
        }

        if (mWorkingArrayList != null) {
            mWorkingArrayList.clear();
            mWorkingArrayList = null;
        }

        if (mMoveResultList != null) {
            mMoveResultList.clear();
            mMoveResultList = null;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        /* add for slog activity */
        mSlogText = null;
        mSlogEdit = null;
        /* end add for slog activity */

        mMovingItem = null;
        mPopupDialog = null;

        // Only the button pair of the branch chosen in onCreate was assigned, so the same
        // resolution test selects which pair to release.
        if(Util.getSystemResolution(this)== 1024000) {

            if (mDone_Button != null) {
                mDone_Button.setOnClickListener(null);
                mDone_Button = null;
            }
            if (mCancel_Button != null) {

                mCancel_Button.setOnClickListener(null);
                mCancel_Button = null;
            }
        }else {

            if (mDoneButton != null) {
                mDoneButton.setOnClickListener(null);
                mDoneButton = null;
            }
            if (mCancelButton != null) {

                mCancelButton.setOnClickListener(null);
                mCancelButton = null;
            }
        }
    }

    /**
     * Ends any drag before the new configuration is applied, which commits the drop and removes
     * the overlay window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        finalizeDrag();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Rebuilds mWorkingArrayList from mMoveResultList with the dragged item removed and a
     * placeholder at mToPosition. A target outside 0..mItemCount-1 is clamped back and false is
     * returned with the list unchanged; this tells moveUp and moveDown that nothing moved.
     * Example: [A,B,C,D] with B dragged from 1 to 3 copies A, skips B and copies C, then copies D.
     * The loop ends there and the placeholder is appended, giving [A,C,D,_].
     */
    private boolean RefreshListView() {
        int listMaxValue = mItemCount - 1;
        if(mToPosition < 0)
        {
            mToPosition = 0;
            return false;
        }
        else if(mToPosition > listMaxValue)
        {
            mToPosition = listMaxValue;
            return false;
        }
        mWorkingArrayList.clear();
        int j, k;
        // A fresh item serves as the placeholder and is shown as the empty row.
        StockMajorIndicesItem emptyItem = new StockMajorIndicesItem();
        j = 0;
        k = 0;
        // stops as soon as every source item has been consumed
        while(j < mItemCount) {

            // At the target slot the placeholder is written without consuming a source item, so
            // from then on k is one ahead of j. Example: C dragged to 0 in [A,B,C,D] gives
            // [_,A,B,D].
            if(mToPosition == k ) {
                mWorkingArrayList.add(emptyItem);
            }
            else {
                // The dragged item is skipped in the source. The bounds check below covers the
                // case where it was the last item.
                if(mMoveResultList.get(j).equals(mMovingItem)) {
                    j++;
                }
                if(j < mItemCount) {
                    mWorkingArrayList.add(mMoveResultList.get(j));
                }
                j++;
            }
            k++;
        }
        // The loop stops before a last-slot target, so that placeholder is added here unless the
        // item started there.
        if(mToPosition == listMaxValue && mMovingItemIndex != listMaxValue)
            mWorkingArrayList.add(emptyItem);

        mIsLastScroll = false;
        // Whole rows that fit the list view; for example, a 600 px list with 90 px rows holds 6.
        mListMaxCount = mListView.getHeight() / mHeight;
        // Only a list longer than the screen freezes the bounds at the last row until the finger
        // moves back up.
        if(mToPosition == listMaxValue && listMaxValue >= mListMaxCount) {
            mIsLastScroll = true;
            // Remembers the finger y at the last slot and centres the band there; processDragMove
            // ignores the band until the finger rises a third of a row above it.
            mLastY = mCurrentY;
            AdjustBound(mLastY);
        }
        return true;
    }

    /**
     * Commits the drop. The placeholder slot in mWorkingArrayList is replaced by the dragged item,
     * and the result becomes both mMoveResultList and the displayed list; [A,C,D,_] with B at slot
     * 3 gives [A,C,D,B]. Without a dragged item it only resets mMovingItem.
     */
    private void RefreshListViewAll() {
        int i;
        if(mMovingItem != null) {
            mMoveResultList.clear();
            for(i = 0; i < mItemCount; i++) {
                if(i == mToPosition) {
                    mMoveResultList.add(mMovingItem);
                }
                else {
                    mMoveResultList.add(mWorkingArrayList.get(i));
                }
            }
            mWorkingArrayList.clear();
            mWorkingArrayList.addAll(mMoveResultList);
        }
        mMovingItem = null;
    }

    /**
     * The band runs from two thirds of a row above the point to one third below it; with 90 px
     * rows and point 300 it spans 240 to 330. Multiplying before dividing keeps the integer result
     * from dropping to zero.
     */
    private void AdjustBound(int DragPoint) {

        mTop = DragPoint - mHeight*2/3;
        mBottom = DragPoint + mHeight*1/3;
    }

    /**
     * Shows the row snapshot in its own overlay window with top gravity, placed just below the
     * row. The window is neither focusable nor touchable, so touch events keep reaching the list
     * beneath, and those events drive the drag. mDragView holds the window until stopDragging
     * removes it.
     */
    private void startDragging(Bitmap bm, int y) {
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP;
        mWindowParams.x = 0;
        mWindowParams.y = y + 10;

        mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;

        ImageView v = new ImageView(mCtx);
        v.setBackgroundColor(0xFF00FFFF);//Color.CYAN
        v.setImageBitmap(bm);

        mWindowManager = (WindowManager) mCtx.getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(v, mWindowParams);
        mDragView = v;
    }

    Handler scrollHandler = new Handler();
    /**
     * While the up flag is set and the finger stays above the top scroll margin, this moves the
     * placeholder and the list up one row and reposts itself every 300 ms; the first failed check
     * ends the chain. At slot 0 the list is pinned to its top.
     */
    Runnable runnableUp = new Runnable() {

        public void run() {
            if(mNeedScrollUp && mCurrentY < getTopScrollMargin())
            {
                if(mListView.getFirstVisiblePosition() >= 0) {

                    scrollUp();
                    scrollHandler.postDelayed(runnableUp, 300l);
                }
                if(mToPosition == 0)
                {
                    mListView.setSelectionFromTop(0, 0);
                }
            }
        }
    };

    /**
     * Mirror of runnableUp for the bottom edge. At the last slot the list is positioned so that
     * slot is at the top.
     */
    Runnable runnableDown = new Runnable() {

        public void run() {
            if(mNeedScrollDown && mCurrentY > (mListView.getBottom() - getBottomScrollMargin()))
            {
                if(mListView.getFirstVisiblePosition() < mListView.getCount())
                {
                    scrollDown();
                    scrollHandler.postDelayed(runnableDown, 300l);
                }
                if(mToPosition == (mItemCount - 1))
                {
                    mListView.setSelectionFromTop(mToPosition, 0);
                }
            }
        }
    };

    /**
     * Every event marks mBMove. Events matter only while the overlay exists: moves during a
     * selected drag go to processDragMove and are consumed, and up or cancel drops the item. Other
     * events return false, so the ListView still scrolls and clicks normally.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent ev) {
            mBMove = true;
            if(mDragView != null) {
                switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                {
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if(onItemSelect){
                        int x = (int)ev.getX();
                        int y = (int)ev.getY();

                        processDragMove(x, y);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    onItemSelect = false;
                    finalizeDrag();
                    break;
                }
                }
            }
            return false;
        }
    };

    /**
     * Clamps y: anything within a fifth of a row of the top snaps to 0, and anything past getMaxY
     * snaps to it. It then moves the overlay, compares y with the band to shift the placeholder,
     * and finally starts or stops auto-scroll.
     */
    private void processDragMove(int x, int y){
        int max = getMaxY();

        if(y < mHeight/5) y = 0;
        else if(y > max) y = max;

        mCurrentY = y;

        dragView(x, y);

        // While the placeholder is held at the last slot, row moves resume only once the finger
        // rises at least a third of a row above mLastY.
        if(!mIsLastScroll || (mLastY - y) >= (mHeight/3)) {
            if(y < mTop){
                // One move for each full row beyond mTop, plus one. With 90 px rows, mTop 240 and
                // y 100: (240-100)/90+1 = 2 moves. Each successful move shifts the band up a row,
                // and the band is never placed above a fifth of a row.
                int moveCount = (mTop-y)/mHeight+1;
                for(int i=0; i<moveCount; i++){
                if(moveUp()){
                    mBottom = mTop;
                    mTop = mTop - mHeight; // pushFoward
                        if(mTop < mHeight/5){
                            mTop = mHeight/5;
                            mBottom = mTop+mHeight;
                        }
                    }
                }
            }
            else if(y > mBottom){
                // Mirror of the upward case. When the band passes getMaxY it is held just below
                // that limit.
                int moveCount = (y-mBottom)/mHeight+1;
                for(int i=0; i<moveCount; i++){
                if(moveDown()){
                    mTop = mBottom;
                    mBottom = mBottom + mHeight; // pushBack
                        if(mTop > getMaxY()){
                            mTop = getMaxY()+mHeight/5;
                            mBottom = mTop+mHeight;
                        }
                    }
                }
            }

            // Inside both margins the two flags are cleared, which stops any running auto-scroll
            // runnable at its next tick.
            if((y > getTopScrollMargin() && y <= (mListView.getBottom() - getBottomScrollMargin())))
            {
                mNeedScrollDown = false;
                mNeedScrollUp = false;
            }
            // A flag is set only when it was clear, so at most one runnable chain runs for each
            // edge.
            if(y < getTopScrollMargin() && !mNeedScrollUp) {
                mNeedScrollUp = true;
                scrollHandler.postDelayed(runnableUp, 300l);
            }
            else if(y > (mListView.getBottom() - getBottomScrollMargin()) && !mNeedScrollDown) {
                mNeedScrollDown = true;
                scrollHandler.postDelayed(runnableDown, 300l);
            }
        }
    }

    /**
     * Does nothing unless the overlay exists, so repeated calls from up, cancel, pause and
     * mTouchRunnable commit only once. It removes the overlay, commits the drop, redraws the list
     * and sets Done from an element-by-element comparison with the loaded order.
     */
    private void finalizeDrag() {
        if(mDragView != null) {
            stopDragging();
            RefreshListViewAll();
            mOrderAdapter.notifyDataSetChanged();
            if(!mOrgItemList.equals(mMoveResultList)){

                if(Util.getSystemResolution(this)== 1024000)
                {
                    mDone_Button.setEnabled(true);
                }
                else
                {
                    mDoneButton.setEnabled(true);
                }
            }else{

                if(Util.getSystemResolution(this)== 1024000)
                {
                    mDone_Button.setEnabled(false);
                }
                else
                {
                mDoneButton.setEnabled(false);
                }
            }
            setButtonFocus();
        }
    }

    /**
     * Highest y the overlay may take: getMaxY minus the list height plus one row; for example, 605
     * - 600 + 90 = 95.
     */
    private int getMinY() {
        int top = getMaxY() - mListView.getHeight() + mHeight;
        return top;
    }

    /**
     * Lowest overlay y: screen height minus the soft-key bar height minus one and a half rows; for
     * example, 800 - 60 - 90 - 45 = 605. Both branches compute the same value and differ only in
     * the view type used to read the bar.
     */
    private int getMaxY() {
        int i;
        if(Util.getSystemResolution(this)== 1024000)
        {
            LinearLayout twView = (LinearLayout)findViewById(R.id.menu_changeorder_keyview);
            i = getResources().getDisplayMetrics().heightPixels - twView.getHeight() - mHeight - (mHeight / 2);
        }
        else
        {
            TwSoftkeyView twView = (TwSoftkeyView)(Object)findViewById(R.id.menu_changeorder_keyview);
            i = getResources().getDisplayMetrics().heightPixels - twView.getHeight() - mHeight - (mHeight / 2);
        }
        return i;
    }

    /**
     * Bottom auto-scroll zone: within a row and a third of the list bottom, for example 120 px
     * with 90 px rows.
     */
    private int getBottomScrollMargin(){
        return mHeight+(mHeight/3);
    }

    /**
     * Top auto-scroll zone ends a third of a row below getMinY, for example 95 + 30 = 125.
     */
    private int getTopScrollMargin(){
        return getMinY()+(mHeight/3);
    }

    /**
     * Advances the target by one slot. Only when RefreshListView accepts the move is the list
     * redrawn and Done recomputed. The return value tells processDragMove whether to shift the
     * band.
     */
    private boolean moveDown() {
        boolean result;
        mToPosition++;
        result = RefreshListView();
        if(result) {
            mOrderAdapter.notifyDataSetChanged();
            if(!mOrgItemList.equals(mMoveResultList))
            {

                if(Util.getSystemResolution(this)== 1024000)
                {
                    mDone_Button.setEnabled(true);
                }
                else
                {
                    mDoneButton.setEnabled(true);
                }
            }else
            {

                if(Util.getSystemResolution(this)== 1024000)
                {
                    mDone_Button.setEnabled(false);
                }
                else
                {
                mDoneButton.setEnabled(false);
                }
            }
            setButtonFocus();
        }
        return result;
    }

    /**
     * Reads the first visible position before moving, then puts the next row at the top of the
     * list, so the list scrolls one row for each placeholder step.
     */
    private void scrollDown() {
        int fv = mListView.getFirstVisiblePosition();
        fv++;

        moveDown();

        mListView.setSelection(fv);
        mListView.setSelectionFromTop(fv, 0);
    }

    /**
     * Mirror of moveDown: steps the target up one slot and redraws only when RefreshListView
     * accepts it.
     */
    private boolean moveUp() {
        boolean result;
        mToPosition--;
        result = RefreshListView();
        if(result) {
            mOrderAdapter.notifyDataSetChanged();
            if(!mOrgItemList.equals(mMoveResultList))
            {

                if(Util.getSystemResolution(this)== 1024000)
                {
                    mDone_Button.setEnabled(true);
                }
                else
                {
                    mDoneButton.setEnabled(true);
                }
            }else
            {

                if(Util.getSystemResolution(this)== 1024000)
                {
                    mDone_Button.setEnabled(false);
                }
                else
                {
                mDoneButton.setEnabled(false);
                }
            }
            setButtonFocus();
        }
        return result;
    }

    /**
     * Mirror of scrollDown: scrolls the list one row up along with the placeholder.
     */
    private void scrollUp() {
        int fv = mListView.getFirstVisiblePosition();
        fv--;

        moveUp();

        mListView.setSelection(fv);
        mListView.setSelectionFromTop(fv, 0);
    }

    /**
     * Clamps y to getMinY..getMaxY, then offsets the window by half a row. With y 50, min 95 and
     * 90 px rows, the window y becomes 95 + 45 = 140.
     */
    private void dragView(int x, int y) {
        int min = getMinY();
        int max = getMaxY();

        if(y < min) {
            y = min;
        }
        else if(y > max) {
            y = max;
        }
        mWindowParams.y = y + mHeight/2;

        mWindowManager.updateViewLayout(mDragView, mWindowParams);
    }

    /**
     * Removes the overlay only if one is showing. Clearing the scroll flags makes any pending
     * runnable stop on its next run.
     */
    private void stopDragging() {
        if(mDragView != null) {
            mWindowManager.removeView(mDragView);
            mDragView = null;
            mNeedScrollUp = false;
            mNeedScrollDown = false;
        }
    }
    /**
     * Starts a drag from a row's handle icon; the position tag set in getView identifies the row.
     * The overlay is created before processDragMove runs because dragView updates mDragView. The
     * long click is consumed.
     */
    private View.OnLongClickListener mOnIconLongClickListener = new View.OnLongClickListener() {

        public boolean onLongClick(View v) {
            View view;
            Rect r = null;
            if(v != null) {
                onItemSelect = true;
                int position = (Integer)v.getTag();
                mToPosition = position;
                mMovingItemIndex = position;
                mMovingItem = (StockMajorIndicesItem)mWorkingArrayList.get(position);
                r = mTempRect;
                view = (View) v.getParent();
                view.setSelected(true);
                view.getDrawingRect(r);
                view.setDrawingCacheEnabled(true);
                // Copies the row image out of the drawing cache; onDestroy recycles the copy.
                mBitmap = Bitmap.createBitmap(view.getDrawingCache());
                // mHeight must be set before AdjustBound and processDragMove, which scale by it.
                mHeight = view.getHeight();
                AdjustBound(view.getBottom() - mHeight/3);
                view.setVisibility(View.VISIBLE);
                startDragging(mBitmap, view.getBottom());
                // Starts the finger at the row's centre.
                processDragMove(0, view.getBottom() - mHeight/2);
                // mToPosition still equals the start slot here, so this shows the placeholder in
                // the item's own slot.
                RefreshListView();
                mOrderAdapter.notifyDataSetChanged();
                if(!mOrgItemList.equals(mMoveResultList)){
                    if(Util.getSystemResolution(MenuChangeOrderIndices.this)== 1024000)
                    {
                        mDone_Button.setEnabled(true);
                    }
                    else
                    {
                        mDoneButton.setEnabled(true);
                    }
                }else{
                    if(Util.getSystemResolution(MenuChangeOrderIndices.this)== 1024000)
                    {
                        mDone_Button.setEnabled(false);
                    }
                    else
                    {
                        mDoneButton.setEnabled(false);
                    }
                }
                setButtonFocus();
            }
            return true;
        }
    };

    /**
     * Binds item names into recycled rows. The position tag and the listeners are set again on
     * every call, because a recycled row may now show a different position.
     */
    public class OrderItemAdapter extends ArrayAdapter<StockMajorIndicesItem> {
        private int mResourceID;
        private LayoutInflater mVi;

        public OrderItemAdapter(Context context, int resourceId,
                List<StockMajorIndicesItem> objects) {
            super(context, resourceId, objects);
            mResourceID = resourceId;
            mVi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout ItemView;
            StockMajorIndicesItem item = getItem(position);
            if(convertView == null) {
                ItemView = (RelativeLayout)mVi.inflate(mResourceID, parent, false);
            }
            else {
                ItemView = (RelativeLayout)convertView;
            }

            ImageView imageview = (ImageView)ItemView.findViewById(R.id.order_touch_icon);
            // Read by mOnIconLongClickListener to find which item was pressed.
            imageview.setTag(position);
            imageview.setOnLongClickListener(mOnIconLongClickListener);
            imageview.setOnTouchListener (new View.OnTouchListener() {
                public boolean onTouch (View v, MotionEvent event) {
                    //  If any finger is released, then turn off floating animation
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onItemSelect = false;
                        finalizeDrag();
                    } else if  (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancel does not end the drag at once; mTouchRunnable checks every 300
                        // ms whether list touch events are still arriving.
                        mTouchHandle.postDelayed(mTouchRunnable, 300l);
                    }
                    return false;
                }
            });

            TextView textview = (TextView)ItemView.findViewById(R.id.TextView_Main_Row);
            textview.setText(item.getName());

            return ItemView;
        }
    }

    /**
     * Polls mBMove every 300 ms. If a list touch event arrived since the last check, it clears the
     * flag and reposts itself. The first quiet interval ends the drag as if the finger had lifted.
     */
    Runnable mTouchRunnable = new Runnable() {

        public void run() {
            if(mBMove)
            {
                mBMove = false;
                mTouchHandle.postDelayed(this, 300l);
            }
            else
            {
                mBMove = false;
                mTouchHandle.removeCallbacks(this);
                // Turn off floating animation.
                onItemSelect = false;
                finalizeDrag();
            }
        }
    };
}
