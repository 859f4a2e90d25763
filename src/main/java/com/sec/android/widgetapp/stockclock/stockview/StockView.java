/*
 * Shows a detail screen for the user's saved stocks: a horizontally scrolling gallery with one
 * page per stock, holding quote fields and a six-tab price graph, under a ticker of major indices.
 * A refresh runs as a chain of network callbacks. One quote request leads to one graph request per
 * period in mPeriodArray order, then a database save, then an indices request. mRequestCanceled
 * gates that chain: it is false only while a refresh is live, and every step checks it before
 * touching shared state. The gallery adapter repeats the stock list three times when it has more
 * than one entry, so gallery positions are reduced modulo the list size before indexing the list,
 * refreshFlag or mCurrentTabList.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockListItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.BarGraphView;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.LineGraphView;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.menu.MenuSearch;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import java.text.Format;
import java.util.ArrayList;

/**
 * Network results arrive through onHttpResult from HttpResultReceiver. Their handling is posted to
 * httpHandler, so the chain's state changes run on the thread that created this activity.
 */
public class StockView extends Activity implements HttpResultReceiver{
	
	
	/**
	 * Created in onCreate and closed in onDestroy. It is the source of the stock list, quote
	 * fields, graph data and indices that every view here is built from.
	 */
	private DBHelper mDbHelper;
	private HttpDataManager mHttpDataManager;   
	private TextView mUpdateText;
	private ImageView mUpdateBtn;
	private Button detailquotesdelayedbg;
	private StockClockGallery gallery;
	
	/**
	 * Static, so the buffer is shared by every instance of this activity. It holds the decimal key
	 * codes of recent key presses joined into one string, compared against mappingKey.
	 */
	private static String keyBuf = "";
	private TextView mSlogText = null;
	private EditText mSlogEdit = null;
	/**
	 * Six volume key codes joined as decimal strings with no separator, so a buffer of the same
	 * presses in the same order equals this string exactly.
	 */
	private final static String mappingKey = String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
			+ String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);

	private ViewFlipper mExchangeFlipper;
	/**
	 * Gallery adapter. releaseGallery replaces it with a new instance, so code must reach it
	 * through this field or gallery.getAdapter() depending on whether the old or new one is
	 * wanted.
	 */
	private ViewAdapter stockView = null;
	/**
	 * Loaded lazily from the database. Many methods reload it when null, and releaseGallery
	 * deliberately nulls and reloads it so adds and deletes show up.
	 */
	private ArrayList<StockListItem> mStockListItem = null;
	private String selSymbol = null;
	/**
	 * Order matters: index i names tab i, graph request i in the refresh chain, and result slot i
	 * + 1 in mQueryResultArray.
	 */
	private String[] mPeriodArray = { "1d", "5d", "1m", "3m", "6m", "1y"};
	private String mCurrentTab = mPeriodArray[0];
	/**
	 * Position of the selected stock within the real list (0 to size - 1), not the tripled gallery
	 * position.
	 */
	private int mViewPosition;

	private static Boolean mSlogState = false;
	/**
	 * Static, so its state is visible across instances; setFlipperHandle and
	 * onConfigurationChanged read it to decide whether a refresh is in progress.
	 */
	public static ProgressDialog mRefreshDialog = null;
	private Dialog mNetworkDialog = null;
	private Dialog mErrorDialog = null;
	private Dialog mNoUrl = null;
	/**
	 * Drawing index written by drawGraph before it hands the index to both graph views.
	 */
	private int mGraphDataIndex = 0;
	private String mSelName;

	/**
	 * Seven slots: slot 0 holds the quote list from the refresh and slots 1 to 6 hold graph data
	 * for mPeriodArray[0] to mPeriodArray[5]. Cleared on cancel and dismiss so a stopped refresh
	 * saves nothing.
	 */
	Object[] mQueryResultArray = new Object[1 + mPeriodArray.length];
	// load graph & save data to database cancel flag
	private boolean mRequestCanceled = true;
	boolean mIsVisible = false;

	/**
	 * Last quote list received; it is also stored in slot 0 of mQueryResultArray.
	 */
	private ArrayList<StockItem> mStocklist = null;
	/**
	 * One flag per list slot, set true once an automatic refresh has been started for that stock
	 * so reselecting it does not start another. onCreate fills 20 slots, onResume clears them all,
	 * and showDeleteDialog shifts them when a stock is removed.
	 */
	private ArrayList<Boolean> refreshFlag = null;
	/**
	 * Per-slot starting tab, read by makeTab. onCreate fills all 20 slots with the first period
	 * and nothing shown here changes them.
	 */
	private ArrayList<String> mCurrentTabList = null;
	
	/**
	 * -1 means no saved ticker position. Otherwise it is the child to show again after the ticker
	 * is rebuilt, consumed once by setFlipperHandle.
	 */
	private int mFlipperDisplayedIndex = -1;
	/**
	 * Set when onCreate finishes early because the list is empty; onPause and onDestroy then skip
	 * the work that needs the views.
	 */
	private boolean forceClosing = false;
	private ViewFlipper mIndicesFlipper;
	
	/**
	 * Taken from the activity layout in initStockClockView and shown or hidden by
	 * setArrowVisibility.
	 */
	private ImageView leftArrowImg;
	private ImageView rightArrowImg;

	
	@Override
	public void onCreate(Bundle bundel) {
		super.onCreate(bundel);
		// Clears the static flag that onKeyDown sets on back or home, so a fresh start does not
		// inherit it.
		if(Constants.bGotoIdel)
		{
			Constants.bGotoIdel = false;
		}
		
		SLog.setContext(getApplicationContext());
		SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");

		mDbHelper = new DBHelper(getApplicationContext());
		
		// With no saved stocks there is nothing to show: a home-resume broadcast is sent and the
		// activity finishes before any layout is set, with forceClosing telling later callbacks
		// that no views exist.
		if ( mDbHelper.getAllStockList() == null || !(mDbHelper.getAllStockList().size() != 0))  {
			forceClosing = true;
			Intent refresh_idle = new Intent("sec.android.intent.action.HOME_RESUME");
			sendBroadcast(refresh_idle);
			finish();
			return;
		}
		setContentView(R.layout.stockclockdetails);
		// refreshFlag must exist before the adapter is built, because the ViewAdapter constructor
		// reads its size.
		refreshFlag = new ArrayList<Boolean>();
		for(int i=0; i < 20; i++){
			refreshFlag.add(false);
		}
		
		mHttpDataManager = new HttpDataManager(this, mDbHelper);
		
		// Building the adapter also loads mStockListItem and sizes the page cache from getCount,
		// so it must come before initGallery attaches it.
		stockView = new ViewAdapter(getApplicationContext());
		mCurrentTabList = new ArrayList<String>();
		for(int i=0; i < 20; i++){
			mCurrentTabList.add(mPeriodArray[0]);
		}
		
		// The symbol to open on comes from the launching intent; it is then replaced with an empty
		// string, so later reads of this intent's extra see no symbol.
		selSymbol = getIntent().getStringExtra("symbol");
		
		getIntent().putExtra("symbol", "");
		
		initGallery();
		// initGallery already selected by symbol; this second call selects the same position
		// again.
		setGallerySelect(selSymbol);
		 
		mUpdateText = (TextView) findViewById(R.id.detaillastupdate);
		mUpdateText.setEllipsize(TextUtils.TruncateAt.END);
		mUpdateText.setSingleLine();
		mUpdateBtn = (ImageView) findViewById(R.id.detailupdatebutton);
		detailquotesdelayedbg = (Button) findViewById(R.id.detailquotesdelayedbg);
		
		((ImageView) findViewById(R.id.block_a)).setOnClickListener(onBlockAClickListener);
		
		// Needs mUpdateBtn and detailquotesdelayedbg found first, or setting their listeners
		// throws.
		this.regEventUpdateButton();
		
		// Set Indices Flipper
		mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);
	}
	
	/**
	 * Binds the gallery to the current stockView adapter and listeners, then selects the page for
	 * selSymbol. After releaseGallery this must be called, because releaseGallery leaves the
	 * gallery with no adapter.
	 */
	private void initGallery() {
		gallery = (StockClockGallery) findViewById(R.id.gallery);
		gallery.setAnimationDuration(500);
		gallery.setSpacing(2);
		gallery.setFadingEdgeLength(0);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(stockView);	
		gallery.setOnItemSelectedListener(onGalleryItemSelectedListener);
		gallery.setOnTouchListener(onGalleryTouchListener);
		// Selection uses the first copy of the tripled list, since setGallerySelect only returns
		// indices below the list size.
		setGallerySelect(selSymbol); 
	}

	/**
	 * Tears down the gallery's current pages and detaches the adapter, then reloads the list and
	 * builds a fresh adapter that is not yet attached. refreshAllList must run before this, since
	 * after setAdapter(null) gallery.getAdapter() no longer returns the old adapter.
	 */
	private void releaseGallery() {
		mStockListItem = null;
		ViewGroup vg = null;
		gallery.setOnItemSelectedListener(null);
		stockView.notifyDataSetChanged();
		gallery.setAdapter(null);
		gallery.setOnTouchListener(null);
		
		// Each child page has its tag cleared and its children removed, so the old pages drop
		// their references before the new adapter inflates replacements.
		for (int i=0 ;i< gallery.getChildCount(); i++) {
			vg = (ViewGroup)gallery.getChildAt(i);
			if (vg != null ) {
				if ( (vg.findViewById(R.id.detail_name)) != null && vg.findViewById(R.id.detail_name).getTag() != null) {
					vg.findViewById(R.id.detail_name).setTag(null);
				}
	    		vg.removeAllViews();	    		
	    	}
		}
		// The list is read again from the database so a stock added or deleted since the last
		// build appears in the new adapter.
		mStockListItem = mDbHelper.getAllStockList();
		stockView = new ViewAdapter(this);
	}
	
    @Override
    public void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
		// Only a "searchAdd" intent is handled: the gallery is rebuilt to include the added stock
		// and opens on it.
		String type = intent.getStringExtra("type");
		if (type != null && type.equalsIgnoreCase("searchAdd")) {
			
			if (intent.getStringExtra("symbol") != null) {
				selSymbol = intent.getStringExtra("symbol");
			}
			
			// Must run before releaseGallery, which detaches the adapter this call reaches through
			// the gallery.
			refreshAllList();		
			releaseGallery();
			
			initGallery();			
			setGallerySelect(selSymbol);
			updateBasicStockInfo();
			
			boolean loadfinish = intent.getBooleanExtra("loadfinish", false);
			
			// A refresh starts only when the sender did not report its load as finished;
			// executeRefresh still needs a network and no refresh already running.
			if (loadfinish == false) {
				executeRefresh();
			}
			
		}
    }
	
	// this function is called when the configuration (e.g. orientation) is changed.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity handles configuration changes itself, so the layout is swapped here by
		// hand. The old views lose their listeners, the new layout is set, and the refresh
		// animation and dialog state are carried over.
		super.onConfigurationChanged(newConfig);
		
		// release the current indices flipper and listeners before the layout is reloaded
		mIndicesFlipper.removeAllViews();
		mIndicesFlipper.setInAnimation(null);
		mIndicesFlipper.setOutAnimation(null);
		mIndicesFlipper = null;
		mUpdateBtn.setOnClickListener(null);
		mUpdateText = null;
		detailquotesdelayedbg.setOnClickListener(null);
		
		((ImageView) findViewById(R.id.block_a)).setOnClickListener(null);
		
		mUpdateBtn = null;
		detailquotesdelayedbg = null;
		
		// Read before the teardown, because releaseGallery and initGallery reset the selection.
		int gallerySel = 0;
		if (mStockListItem.size()>0) {
			//because the mStockList contains triple items.(when size is larger than 1).
			gallerySel = gallery.getSelectedItemPosition() % mStockListItem.size();
		}
		
		// Runs before setContentView so the gallery field still points at the old gallery and its
		// adapter; initGallery then finds the gallery in the new layout.
		refreshAllList();
		setContentView(R.layout.stockclockdetails);
		
		// releaseGallery still operates on the old gallery here, because only initGallery looks
		// the gallery up again.
		releaseGallery();
		initGallery();
		
		// Restores the same stock in the new gallery's first copy.
		gallery.setSelection(gallerySel); 
		mUpdateText = (TextView) findViewById(R.id.detaillastupdate);
		mUpdateText.setEllipsize(TextUtils.TruncateAt.END);
		mUpdateText.setSingleLine();
		mUpdateBtn = (ImageView) findViewById(R.id.detailupdatebutton);
		detailquotesdelayedbg = (Button) findViewById(R.id.detailquotesdelayedbg);
		regEventUpdateButton();
		
		// A refresh is in flight. The update animation is restarted on the new button, and if the
		// request is still live the manager is set not cancelled so its results keep applying;
		// otherwise the dialog is closed.
		if(mRefreshDialog != null && mRefreshDialog.isShowing()){
			AnimationDrawable ad = (AnimationDrawable) mUpdateBtn.getDrawable();
			ad.start();
			
			if(!mRequestCanceled){
				if(gallery.getSelectedView()!= null){
					((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(false);
				}
				mHttpDataManager.setCancelState(false);
			}else{
				closeProgressDialog();
			}
		}
		
		// Set Indices Flipper
		mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);
		// Rebuilds ticker pages from the database on the new view.
		makeIndicesFlipper();
		 
		((ImageView) findViewById(R.id.block_a)).setOnClickListener(onBlockAClickListener);
	}
	
	AdapterView.OnItemSelectedListener onGalleryItemSelectedListener = new AdapterView.OnItemSelectedListener() {	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)	{		
			// The list can be null between releaseGallery and the next adapter build, so it is
			// reloaded here before any modulo.
			if (mStockListItem == null) {
				mStockListItem = mDbHelper.getAllStockList();
			}
			
			// setPosition is called only for positions in the first or third copy. Example: with 4
			// stocks (12 items), positions 0 to 3 and 8 to 11 call it and 4 to 7 do not.
			if (position<mStockListItem.size()) {
				((StockClockGallery)parent).setPosition(position,view);
			}
			else if (position >= mStockListItem.size()*2) {
				((StockClockGallery)parent).setPosition(position,view);
			}
			
			if (gallery.getSelectedView() != null) {
				// Selection records the real stock by reducing the gallery position modulo the
				// list size.
				selSymbol = mStockListItem.get(gallery.getSelectedItemPosition()%mStockListItem.size()).getSymbol();
				mViewPosition = gallery.getSelectedItemPosition()%mStockListItem.size();				
				try {
					// An automatic refresh is due when the stock has no graph data or its stored
					// update time is more than 30 minutes old (1,800,000 ms). The stored time is
					// parsed as milliseconds, and any exception in this check skips the refresh.
					if(!mDbHelper.hasGraphData(selSymbol) || (System.currentTimeMillis()-Long.valueOf(mDbHelper.getMainInfoTableUpdateTime(selSymbol))) > 30*60*1000) {
						// refreshFlag limits this to one automatic refresh per stock until the
						// flags are cleared.
						if (!refreshFlag.get(gallery.getSelectedItemPosition()%mStockListItem.size())) {
							refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(),true);
							executeRefresh();
						}
					}
				} catch(Exception e) {					
				}				
				
				((StockClockGallery)parent).fixSelectedItemMetadata();
				
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Keeps the last-updated line showing the stock at mViewPosition when the gallery has
			// no selection.
			updateDate(mDbHelper.getMainInfoTableUpdateTime(((StockListItem)mStockListItem.get(mViewPosition % mStockListItem.size())).getSymbol()));
		}
	};
	
	View.OnTouchListener onGalleryTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On finger up the gallery may have settled on a new page, so mViewPosition and the
			// last-updated line follow the current selection. Returning false leaves the touch to
			// the gallery.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (mStockListItem == null) {
					mStockListItem = mDbHelper.getAllStockList();
				}
				mViewPosition = gallery.getSelectedItemPosition()%mStockListItem.size();
				updateDate(mDbHelper.getMainInfoTableUpdateTime(((StockListItem)mStockListItem.get(gallery.getSelectedItemPosition()%mStockListItem.size())).getSymbol()));
			}			
			return false;
		}
	};
	
	View.OnClickListener onBlockAClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			   // Opens a fixed finance page in the browser.
			   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
			   startActivity(i);
		}		
	};
	/**
	 * Set by onActivityResult and cleared by onPause. The onResume that follows a child activity
	 * result sees true and skips its full rebuild.
	 */
	private boolean activityresult = false;
	/**
	 * Created with the activity, so runnables posted from onHttpResult run on the activity's
	 * thread where views may be changed.
	 */
	private Handler httpHandler = new Handler();
	
	//-------------------------------------------------------------------
	View.OnClickListener onClickToListListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The listener removes itself so more taps do nothing; onResume and onActivityResult
			// attach it again to the selected page.
			view.setOnClickListener(null);
			
			Intent intent = new Intent(StockView.this, StockList.class);
			intent.setFlags(30);
			startActivityForResult(intent, 40);
		}
	};
		
	View.OnTouchListener onScrollTocuchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The scroll bar is shown only while a finger is down on the selected page's detail
			// list.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ScrollView) gallery.getSelectedView().findViewById(R.id.detail_list))
						.setVerticalScrollBarEnabled(true);
			}else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ScrollView) gallery.getSelectedView().findViewById(R.id.detail_list))
						.setVerticalScrollBarEnabled(false);
			}
			return false;
		}
	};
	
	/**
	 * Requests fresh values for every index stored in the database; the answer comes back to
	 * onHttpResult as type 105.
	 */
	public  void refreshIndice() {
		ArrayList<StockMajorIndicesItem> items = mDbHelper.selectAllIndicesList();
		String [] symbols = new String[items.size()];
		for (int i=0; i<items.size(); i++) {
			symbols[i] = items.get(i).getSymbol();
		}
		mHttpDataManager.requestIndices(symbols, this);
	}
	
	/**
	 * Rebuilds the ticker: one inflated row per stored index, with the change shown as a magnitude
	 * plus an up or down icon and a matching colour. Auto flipping starts only when there are at
	 * least two rows.
	 */
	public void makeIndicesFlipper() {
		if (mIndicesFlipper != null) {
			mIndicesFlipper.stopFlipping();
			mIndicesFlipper.removeAllViews();
		} else {
			mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);
		}
		
		LinearLayout indicesLayout;
		TextView name, price, change, percent;
		
		LayoutInflater vi = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		StockMajorIndicesItem IndicesItem;
		ImageView percent_icon, change_icon;
		Double changeValue;
		
		ArrayList<StockMajorIndicesItem> indicesList = mDbHelper.selectAllIndicesList();
		
		for (int i = 0; i < indicesList.size(); i++) {
			indicesLayout = (LinearLayout) vi.inflate(R.layout.stockclockindicesflipper, null);
			
			IndicesItem = indicesList.get(i);
			
			name = (TextView) indicesLayout.findViewById(R.id.indices_name);
			name.setText(IndicesItem.getName());
			
			price = (TextView) indicesLayout.findViewById(R.id.indices_price);
			price.setText(Util.changeDigitFormat(IndicesItem.getPrice(), getApplicationContext()));
			
			change = (TextView) indicesLayout.findViewById(R.id.indices_change);
			change_icon = (ImageView) indicesLayout.findViewById(R.id.indices_stocksub_arrow_updown);
			percent = (TextView) indicesLayout.findViewById(R.id.indices_percent);
			percent_icon = (ImageView) indicesLayout.findViewById(R.id.indices_stocksub_icon_plusminus);
			
			// A null change or one starting with "N" after trimming shows NA for both values; any
			// other text that fails to parse also reaches NA through the catch.
			if (IndicesItem.getChange() != null
					&& !IndicesItem.getChange().trim().startsWith("N")) {

				try {
					changeValue = Double.valueOf(IndicesItem.getChange());
					if (changeValue > 0) {
						
						change_icon.setImageResource(R.drawable.stock_arrow_icon_up_normal);
						percent_icon.setImageResource(R.drawable.stock_arrow_icon_plus_normal);
						
						change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
						percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
						
						change.setText(Util.changeDigitFormat(IndicesItem.getChange(), getApplicationContext()));
						percent.setText(Util.changeDigitFormat(IndicesItem.getChangePercent(), getApplicationContext()) + "%");

					} else if (changeValue < 0) {
						
						change_icon.setImageResource(R.drawable.stock_arrow_icon_down_normal);
						percent_icon.setImageResource(R.drawable.stock_arrow_icon_minus_normal);
						
						change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
						percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));

						// The minus sign is stripped because the down icon already shows the sign.
						// Example: change "-1.25" and percent "-0.8" display as 1.25 and 0.8% with
						// down and minus icons.
						change.setText(Util.changeDigitFormat(IndicesItem.getChange().replace("-", ""), getApplicationContext()));
						percent.setText(Util.changeDigitFormat(IndicesItem.getChangePercent().replace("-", ""), getApplicationContext()) + "%");
						
					} else {
						
						// Zero change hides both icons and uses the neutral colour.
						change_icon.setVisibility(View.INVISIBLE);
						percent_icon.setVisibility(View.INVISIBLE);
						
						change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
						percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));

						change.setText(Util.changeDigitFormat(IndicesItem.getChange(), getApplicationContext()));
						percent.setText(Util.changeDigitFormat(IndicesItem.getChangePercent(), getApplicationContext()) + "%");
					}
				} catch (Exception e) {
					change_icon.setVisibility(View.INVISIBLE);
					percent_icon.setVisibility(View.INVISIBLE);
					
					change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
					percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
					
					change.setText(getResources().getString(R.string.na));
					percent.setText(getResources().getString(R.string.na) + "%");
				}

			} else {
				change_icon.setVisibility(View.INVISIBLE);
				percent_icon.setVisibility(View.INVISIBLE);
				
				change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
				percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
				
				change.setText(getResources().getString(R.string.na));
				percent.setText(getResources().getString(R.string.na) + "%");
			}			
			
			mIndicesFlipper.addView(indicesLayout);
		}

		// With a single row there is nothing to flip, so the animations and timer are set up only
		// when there are two or more.
		if (mIndicesFlipper != null && mIndicesFlipper.getChildCount() > 1 && !mIndicesFlipper.isAutoStart()) {
			setFlipperHandle();
		}
		
	}
	
	@Override
	protected void onPause() {
	
			// Cleared so the next onResume rebuilds unless onActivityResult, which runs before
			// onResume, sets it again.
			activityresult = false;
			setKeyBuffer("", false);						
			// Saves the shown symbol through Util so it can be read again later.
			Util.setCurrentSymbol(this, selSymbol);
			// When the user leaves, one of two update broadcasts is sent, chosen by whether the
			// list still has stocks. It names the shown stock and forwards WIDGET_ID only when
			// that id is positive.
			if (this.isFinishing() && !forceClosing) {
				Intent refresh_idle = null;
				if (mDbHelper.getMyListSize() > 0) {
					refresh_idle = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
				} else {
					refresh_idle = new Intent("com.yahoofinance.revival.UPDATE");
				}
				refresh_idle.putExtra("DETAIL_CURRENT_SHOWN_STOCK", selSymbol);
				if (getIntent().getIntExtra("WIDGET_ID", -1) > 0) {
					refresh_idle.putExtra("WIDGET_ID",
							getIntent().getIntExtra("WIDGET_ID", -1));
				}
				sendBroadcast(refresh_idle);
			}
			// Dismissing the dialog also runs its dismiss listener, which marks the request
			// cancelled.
			closeProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		SLog.setContext(getApplicationContext());
		super.onResume();
		// A normal resume rebuilds everything: flags cleared so stale stocks can auto-refresh
		// again, ticker rebuilt, and gallery torn down and recreated from the database.
		if (!activityresult) {
			for(int i = 0; i < refreshFlag.size(); i++){
				refreshFlag.set(i, false);
			}
			gallery.forceSetLayout();
			makeIndicesFlipper();
			refreshAllList();
			releaseGallery();
			initGallery();
			
			// onClickToListListener removes itself on click, so it is attached again here to the
			// selected page's switch button.
			if (gallery != null && gallery.getSelectedView() != null 
				&& gallery.getSelectedView().findViewById(R.id.detail_switch_btn) != null) {
				((ImageView)gallery.getSelectedView().findViewById(R.id.detail_switch_btn)).setOnClickListener(onClickToListListener);	
				
			}
		}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
		// Each key code is appended, then the buffer is cut by Util.trimToSequenceStart against
		// mappingKey before any comparison.
		setKeyBuffer(String.valueOf(keyCode), true);
		setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
		{
								
			// Back and home store the selected stock's symbol and a flag in Constants for later
			// reads, then finish; returning true keeps the default handling from running.
			if (mStockListItem == null) {
				mStockListItem = mDbHelper.getAllStockList();
			}
			Constants.bGotoIdel = true;
			String symbol = mStockListItem.get(gallery.getSelectedItemPosition()%mStockListItem.size()).getSymbol();
			Constants.symbol = symbol;
			finish();
			return true;
		}
		default:
			// a fixed volume key sequence opens the SLog dialog
			if (getKeyBuffer().equals(mappingKey)) {
				// Shows the dialog that onCreateDialog builds for id 999; the buffer is reset so
				// the same presses must be entered again to reopen it.
				showDialog(999);
				setKeyBuffer("", false);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * isAdd true appends the key to the static buffer; false replaces the buffer with key, which
	 * clears it when key is empty.
	 */
	private void setKeyBuffer(String key, boolean isAdd) {
		if (true == isAdd)
			keyBuf += key;
		else
			keyBuf = key;
	}

	private String getKeyBuffer() {
		return keyBuf;
	}

	/**
	 * Persists the log switch in the "prefs_slog" preferences and applies it to SLog at once;
	 * commit writes synchronously.
	 */
	private void setSLog(boolean set) {
		SharedPreferences settings = getSharedPreferences("prefs_slog", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("slog_on", set);
		editor.commit();
		SLog.log_on = set;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Builds the log switch dialog, which shows the current SLog state. OK flips the state
		// only when the typed text matches a fixed code; otherwise it shows "Error". In both cases
		// the resulting state is saved and the field is cleared.
		case 999: {
			LayoutInflater factory = LayoutInflater
					.from(getApplicationContext());
			final View textEntryView = factory.inflate(R.layout.slog_dialog,
					null);

			mSlogText = (TextView) textEntryView.findViewById(R.id.username_view);
			mSlogEdit = (EditText) textEntryView.findViewById(R.id.username_edit);
						
			// The dialog starts from the live SLog flag, so the text reflects the current state
			// when the dialog is created.
			mSlogState = SLog.log_on;

			if (mSlogText != null) {

				if (true == mSlogState) {
					mSlogText.setText("SLog State : On");
				} else {
					mSlogText.setText("SLog State : Off");
				}

			}			

			return new AlertDialog.Builder(StockView.this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("SLog").setView(
					textEntryView).setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (mSlogEdit != null && mSlogText != null) {
								if (mSlogEdit.getText().toString().equals(
										"1234567890")) {
									if (false == mSlogState) {
										mSlogState = true;
										mSlogText.setText("SLog State : On");
										Util.toast(StockView.this, "Log On");
									} else {
										mSlogState = false;
										mSlogText.setText("SLog State : Off");
										Util.toast(StockView.this, "Log Off");
									}
								} else
									Util.toast(StockView.this, "Error");
								// Runs after either branch, so a wrong entry saves the unchanged
								// state.
								setSLog(mSlogState);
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
	protected void onDestroy() {
		// Every dialog is dismissed with exceptions ignored, the network threads are stopped, and
		// then either all references are dropped or, after a forced close where no views were
		// built, only the database helper is closed.
		super.onDestroy();
		
		if(mRefreshDialog != null) {
			try {
				mRefreshDialog.dismiss();
			} catch(Exception e) {}
		}
		
		if(mNetworkDialog != null) {
			try {
				mNetworkDialog.dismiss();
			} catch(Exception e) {}
		}
		
		if(mErrorDialog != null) {
			try {
				mErrorDialog.dismiss();
			} catch(Exception e) {}
		}
		
		if(mNoUrl != null) {
			try {
				mNoUrl.dismiss();
			} catch(Exception e) {}
		}
		RemoveAllThread();
		// After a forced close the views were never built, so only the dialogs, the threads and the
		// database helper are released.
		if ( !forceClosing) {
			cleanResource();
		} else if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}

	}	

	/**
	 * Marks the manager cancelled, then empties its thread list from the front, interrupting each
	 * entry that is still alive before removing it.
	 */
	public void RemoveAllThread() {
		if (mHttpDataManager != null) {
			mHttpDataManager.setCancelState(true);
			if (mHttpDataManager.getHttpDataManager().mThread != null) {
				while (mHttpDataManager.getHttpDataManager().mThread.size() > 0) {
					if (mHttpDataManager.getHttpDataManager().mThread.get(0).isAlive()) {
						mHttpDataManager.getHttpDataManager().mThread.get(0).interrupt();
					}
					mHttpDataManager.getHttpDataManager().mThread.remove(0);			
				}
			}
		}
	}
	
	/**
	 * Drops every view, list and helper reference and closes the database. Because mRefreshDialog
	 * is static, nulling it here clears it for every instance.
	 */
	public void cleanResource() {
		if (detailquotesdelayedbg != null) {
			detailquotesdelayedbg.setOnClickListener(null);
			detailquotesdelayedbg = null;
		}
		if (mExchangeFlipper != null) {
			mExchangeFlipper.removeAllViews();
			mExchangeFlipper = null;
		}
		if (mUpdateBtn != null) {
			mUpdateBtn = null;
		}
		if (mDbHelper!= null) {
			mDbHelper.close();
			mDbHelper = null;
		}
		mUpdateText = null;
		mHttpDataManager  = null;	
		mPeriodArray  = null;
		mRefreshDialog  = null;
		mNetworkDialog = null;
		mErrorDialog = null;
		mNoUrl = null;
		mQueryResultArray = null;
		if (mStocklist != null) {
			mStocklist.clear();
			mStocklist = null;
		}
		mSlogText = null;		
		if (gallery != null) {			 
			// The selected page's tab host is emptied before the gallery reference is dropped.
			if(gallery.getSelectedView() != null 
					&& (TabHost)(gallery.getSelectedView().findViewById(R.id.detailtabhost)) != null) {
				((TabHost)(gallery.getSelectedView().findViewById(R.id.detailtabhost))).removeAllViews();
			}
			gallery.setOnTouchListener(null);
			gallery = null;
		}				
		stockView = null;
		if (mStockListItem != null) {
			mStockListItem.clear();
			mStockListItem = null;
		}		
		selSymbol = null;
		leftArrowImg = null;
		rightArrowImg = null;
		mIndicesFlipper = null;
		if(refreshFlag != null){
			refreshFlag.clear();
			refreshFlag = null;
		}
		if(mCurrentTabList != null){
			mCurrentTabList.clear();
			mCurrentTabList = null;
		}
		mSlogEdit = null;
	}

	/**
	 * Fills one gallery page's header and quote fields from the database, then wires its more-info
	 * button. The stock's name and exchange come from a linear scan of the list where the last
	 * match wins. If the stock has no main info row the page keeps the NA defaults from
	 * initStockClockView.
	 */
	private void makeFlipper(String symbol, View view) {		
		// Arrow visibility is updated on every page build, so it tracks the current list size.
		setArrowVisibility();
		
		ArrayList<StockItem> list = mDbHelper.selectAllStockList();
		String exchange = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSymbol().equals(symbol)) {
				mSelName = list.get(i).getName();
				exchange = list.get(i).getExchange();
			}
		}
	
		StockItem item = mDbHelper.selectStockMainInfoObject(symbol);

		if (item != null) {
			updateDate(item.getUpdateDate());
			String change, changePercent;
			final String linkURL = item.getLinkUrl();
			((TextView) view.findViewById(R.id.detail_name)).setText(mSelName);
			((TextView) view.findViewById(R.id.detail_name)).setTag(item);
			((TextView) view.findViewById(R.id.detail_exchage)).setText(exchange);
			((TextView) view.findViewById(R.id.detail_name)).setTag(item);
			
			change = item.getChange();
			changePercent = item.getChangePercent();
			// The sign of the percent picks colour and icons: negative shows red with the minus
			// sign removed, positive shows green, and exactly zero shows the point-zero text with
			// icons hidden. A NaN percent matches none of the comparisons and only hides the
			// icons.
			if (null != changePercent) {

				try {
					double dChange = Double.valueOf(changePercent);
					if (dChange < 0) {
						change = change.replace("-", "");
						changePercent = changePercent.replace("-", "");
						((TextView) view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(255, 0, 0));
						((TextView) view.findViewById(R.id.detail_percent))
								.setTextColor(Color.rgb(255, 0, 0));
						((ImageView) view.findViewById(R.id.detail_stocksub_arrow))
								.setImageResource(R.drawable.stock_arrow_icon_down_normal);
						((ImageView) view.findViewById(R.id.detail_stocksub_icon))
								.setImageResource(R.drawable.stock_arrow_icon_minus_normal);						
						
						((TextView) view.findViewById(R.id.detail_change))
								.setText(Util.changeDigitFormat(change, getApplicationContext()));
						((TextView) view.findViewById(R.id.detail_percent))
								.setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
						
					} else if (dChange > 0) {
						((TextView) view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(153, 255, 32));
						((TextView) view.findViewById(R.id.detail_percent))
								.setTextColor(Color.rgb(153, 255, 32));
						((ImageView) view.findViewById(R.id.detail_stocksub_arrow))
								.setImageResource(R.drawable.stock_arrow_icon_up_normal);
						((ImageView) view.findViewById(R.id.detail_stocksub_icon))
								.setImageResource(R.drawable.stock_arrow_icon_plus_normal);	
						((TextView) view.findViewById(R.id.detail_change))
								.setText(Util.changeDigitFormat(change, getApplicationContext()));
						((TextView) view.findViewById(R.id.detail_percent))
								.setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
						
					} else if (dChange == 0) {
						((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
						((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
						((TextView) view.findViewById(R.id.detail_change))
								.setText(getResources().getString(R.string.point_zero));
						((TextView) view.findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.point_zero) + "%");
					}else{
						((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
						((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					// A percent that fails to parse hides both icons and leaves the change texts
					// as they were.
					e.printStackTrace();
					((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
					((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
				}
			} else {
				((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
				((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
			}
			
			// Each field below shows NA when its value is null or empty. The formatted text is
			// otherwise passed to Util.setHVGATextSize, except price, whose text size comes from
			// Util.getTextSize for the formatted length.
			if (item.getPrice() != null && item.getPrice().length() != 0) {
				((TextView) view.findViewById(R.id.detail_price)).setText(Util.changeDigitFormat(item.getPrice(), getApplicationContext()));
				int size = Util.getTextSize(getApplicationContext(), ((TextView) view.findViewById(R.id.detail_price)).getText().length());
				((TextView) view.findViewById(R.id.detail_price)).setTextSize(size);
			} else {
				((TextView) view.findViewById(R.id.detail_price)).setText(R.string.na);
			}
			if (item.getHigh() != null && item.getHigh().length() != 0) {
				(((TextView) view.findViewById(R.id.detailhigh)))
						.setText(Util.changeDigitFormat(item.getHigh(), getApplicationContext()));
				Util.setHVGATextSize(Util.changeDigitFormat(item.getHigh(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detailhigh)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detailhigh)).setText(R.string.na);
			}
			if (item.getLow() != null && item.getLow().length() != 0) {
				((TextView) view.findViewById(R.id.detaillow)).setText(Util.changeDigitFormat(item.getLow(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getLow(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detaillow)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detaillow)).setText(R.string.na);
			}
			if (item.getVolume() != null && item.getVolume().length() != 0) {
				((TextView) view.findViewById(R.id.detailvolume)).setText(Util.changeVolumeFormat(item.getVolume(), getApplicationContext()));				
					Util.setHVGATextSize(Util.changeVolumeFormat(item.getVolume(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detailvolume)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detailvolume)).setText(R.string.na);
			}
						
			if (item.getPrevclose() != null && item.getPrevclose().length() != 0) {
				((TextView) view.findViewById(R.id.detail_prev_close)).setText(Util.changeDigitFormat(item.getPrevclose(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getPrevclose(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_prev_close)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_prev_close)).setText(R.string.na);
			}
			if (item.getOpen() != null && item.getOpen().length() != 0) {
				((TextView) view.findViewById(R.id.detail_open)).setText(Util.changeDigitFormat(item.getOpen(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getOpen(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_open)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_open)).setText(R.string.na);
			}
			if (item.getMarketcap() != null && item.getMarketcap().length() != 0) {
				((TextView) view.findViewById(R.id.detail_cap)).setText(Util.changeDigitFormat(item.getMarketcap(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getMarketcap(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_cap)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_cap)).setText(R.string.na);
			}
			if (item.getEpscurryear() != null && item.getEpscurryear().length() != 0) {
				((TextView) view.findViewById(R.id.detail_eps)).setText(Util.changeDigitFormat(item.getEpscurryear(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getEpscurryear(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_eps)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_eps)).setText(R.string.na);
			}
			if (item.getPeratio() != null && item.getPeratio().length() != 0) {
				((TextView) view.findViewById(R.id.detail_per)).setText(Util.changeDigitFormat(item.getPeratio(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getPeratio(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_per)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_per)).setText(R.string.na);
			}
			if (item.getYearhigh() != null && item.getYearhigh().length() != 0) {
				((TextView) view.findViewById(R.id.detail_52wk_high)).setText(Util.changeDigitFormat(item.getYearhigh(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getYearhigh(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_52wk_high)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_52wk_high)).setText(R.string.na);
			}
			if (item.getYearlow() != null && item.getYearlow().length() != 0) {
				((TextView) view.findViewById(R.id.detail_52wk_low)).setText(Util.changeDigitFormat(item.getYearlow(), getApplicationContext()));				
				Util.setHVGATextSize(Util.changeDigitFormat(item.getYearlow(), getApplicationContext()),
						((TextView) view.findViewById(R.id.detail_52wk_low)), false, getApplicationContext());
			} else {
				((TextView) view.findViewById(R.id.detail_52wk_low)).setText(R.string.na);
			}
			Button moreBtn = (Button) view.findViewById(R.id.more_info_btn);
			if (moreBtn != null) {
				// The link URL is captured when the page is built. A null or blank link opens the
				// fixed finance page instead.
				moreBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = linkURL;
						if (url == null || "".equals(url.trim())) {
							url = "https://finance.yahoo.com/";
						}
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}			
				});
			}	
		}		
	}

	/**
	 * Updates the selected page for the symbol recorded in selSymbol.
	 */
	private boolean updateBasicStockInfo() {
		return updateBasicStockInfo(selSymbol);
	}

	/**
	 * Loads the stock's main info and copies name and exchange from the matching list entry, since
	 * the main info row is displayed with the list's values. Returns false when there is no row or
	 * no price; a null symbol stops the copy loop.
	 */
	private boolean updateBasicStockInfo(String symbol) {
		StockItem item = mDbHelper.selectStockMainInfoObject(symbol);
		ArrayList<StockListItem> StockDetailList = mDbHelper.getAllStockList();
		
		if (item != null) {
			for (int i = 0; i < StockDetailList.size(); i++) {
				if (item.getSymbol() != null) {
					if (item.getSymbol().equals(StockDetailList.get(i).getSymbol())) {
						item.setName(StockDetailList.get(i).getName());
						item.setExchange(StockDetailList.get(i).getExchange());
					}
				} else
					break;
			}
			if (item != null && item.getPrice() != null) {
				return updateBasicStockInfo(item);
			}
		}
		return false;
	}
	
	/**
	 * Writes the quote fields into the currently selected gallery page, not into a page picked by
	 * symbol, so the caller must have that stock selected. Reloads from the database only when the
	 * passed item has no price. Returns true once a record is in hand, even when no page is
	 * selected.
	 */
	private boolean updateBasicStockInfo(StockItem item) {
		String change = null;
		String changePercent = null;
		StockItem detail = item;
		if (item.getPrice() == null) {
			detail = mDbHelper.selectStockMainInfoObject(item.getSymbol());
						
			if (detail == null) {
				return false;
			}
		}
		change = detail.getChange();
		changePercent = detail.getChangePercent();
		if (gallery.getSelectedView() != null) {
			if (changePercent != null) {
				try {
					double dChange = Double.valueOf(changePercent);
					// Same sign rules as makeFlipper, but icons are also set visible here because
					// an earlier zero or parse failure may have hidden them on this reused page.
					if (dChange < 0) {
						change = change.replace("-", "");
						changePercent = changePercent.replace("-", "");
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_change))
								.setTextColor(Color.rgb(255, 62, 34));
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_percent))
								.setTextColor(Color.rgb(255, 62, 34));						
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow))
								.setImageResource(R.drawable.stock_arrow_icon_down_normal);
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon))
								.setImageResource(R.drawable.stock_arrow_icon_minus_normal);	
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.VISIBLE);
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.VISIBLE);
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_change))
								.setText(Util.changeDigitFormat(change, getApplicationContext()));
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_percent))
								.setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
					} else if (dChange > 0) {
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_change))
								.setTextColor(Color.rgb(183, 255, 0));
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_percent))
								.setTextColor(Color.rgb(183, 255, 0));						
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow))
								.setImageResource(R.drawable.stock_arrow_icon_up_normal);
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon))
								.setImageResource(R.drawable.stock_arrow_icon_plus_normal);	
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.VISIBLE);
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.VISIBLE);
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_change))
								.setText(Util.changeDigitFormat(change, getApplicationContext()));
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_percent))
								.setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
					} else if (dChange == 0) {
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_change)).setText(getResources().getString(R.string.point_zero));
						((TextView) gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.point_zero) + "%");
					}else{
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
						((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
					((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
				}
			} else {
				((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
				((ImageView) gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
			}	
			((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)).setTag(detail);	
			((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)).setText(detail.getName());			
			// A stock still without graph data gets a refresh unless its flag is already set; this
			// path does not set the flag.
			if(!mDbHelper.hasGraphData(selSymbol))
			{
				if(!refreshFlag.get(gallery.getSelectedItemPosition()%mStockListItem.size()))
				{
					executeRefresh();
				}
			}
			
			// Non-zero values are written again; change here has had its minus removed when the
			// percent was negative.
			if (changePercent != null && !Util.isZeroValue(changePercent)) {
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitFormat(change, getApplicationContext()));
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
			}

			// Each field shows NA when null or empty; only the price gets a text size from its
			// length here.
			if (detail.getPrice() != null && detail.getPrice().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_price)).setText(Util.changeDigitFormat(detail.getPrice(), getApplicationContext()));
				int size = Util.getTextSize(getApplicationContext(), ((TextView) gallery.getSelectedView().findViewById(R.id.detail_price)).getText().length());
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_price)).setTextSize(size);
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_price)).setText(R.string.na);
			}

			if (detail.getHigh() != null && detail.getHigh().length() != 0) 
			{
				(((TextView) gallery.getSelectedView().findViewById(R.id.detailhigh)))
							.setText(Util.changeDigitFormat(detail.getHigh(), getApplicationContext()));
			}
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detailhigh)).setText(R.string.na);
			}
			if (detail.getLow() != null && detail.getLow().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detaillow))
							.setText(Util.changeDigitFormat(detail.getLow(), getApplicationContext()));
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detaillow)).setText(R.string.na);
			}
			if (detail.getVolume() != null && detail.getVolume().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detailvolume))
							.setText(Util.changeVolumeFormat(detail.getVolume(), getApplicationContext()));
			}
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detailvolume)).setText(R.string.na);
			}
			if (detail.getPrevclose() != null && detail.getPrevclose().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_prev_close))
							.setText(Util.changeDigitFormat(detail.getPrevclose(), getApplicationContext()));
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_prev_close)).setText(R.string.na);
			}
			if (detail.getOpen() != null && detail.getOpen().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_open))
							.setText(Util.changeDigitFormat(detail.getOpen(), getApplicationContext()));
			}
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_open)).setText(R.string.na);
			}
			if (detail.getMarketcap() != null && detail.getMarketcap().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_cap))
							.setText(Util.changeDigitFormat(detail.getMarketcap(), getApplicationContext()));
			}
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_cap)).setText(R.string.na);
			}
			if (detail.getEpscurryear() != null && detail.getEpscurryear().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_eps))
							.setText(Util.changeDigitFormat(detail.getEpscurryear(), getApplicationContext()));
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_eps)).setText(R.string.na);
			}
			if (detail.getPeratio() != null && detail.getPeratio().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_per))
							.setText(Util.changeDigitFormat(detail.getPeratio(), getApplicationContext()));
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_per)).setText(R.string.na);
			}
			if (detail.getYearhigh() != null && detail.getYearhigh().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_52wk_high))
							.setText(Util.changeDigitFormat(detail.getYearhigh(), getApplicationContext()));
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_52wk_high)).setText(R.string.na);
			}
			if (detail.getYearlow() != null && detail.getYearlow().length() != 0) 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_52wk_low))
							.setText(Util.changeDigitFormat(detail.getYearlow(), getApplicationContext()));
			} 
			else 
			{
				((TextView) gallery.getSelectedView().findViewById(R.id.detail_52wk_low)).setText(R.string.na);
			}			
			updateDate(detail.getUpdateDate());
		}
		return true;
	}

	private void setFlipperHandle() {
		// A position saved before the rebuild is shown again if the new ticker still has that many
		// rows, then the saved value is reset to -1 so it applies once.
		if (mFlipperDisplayedIndex != -1
				&& mIndicesFlipper.getChildCount() > mFlipperDisplayedIndex) {
			mIndicesFlipper.setDisplayedChild(mFlipperDisplayedIndex);
			mFlipperDisplayedIndex = -1;

		}

		mIndicesFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
		mIndicesFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_up_out));
		// Rows change every 3000 ms.
		mIndicesFlipper.setFlipInterval(3000);

		// Flipping stays stopped while the refresh dialog shows; the dialog's dismiss listener
		// rebuilds the ticker, which starts it again.
		if (mRefreshDialog == null || !mRefreshDialog.isShowing()) {
			mIndicesFlipper.startFlipping();
		}
	}

	/**
	 * The update button starts a refresh. The delayed-quotes button opens the fixed finance page
	 * on click or on Enter key up; the key listener returns false so the event still reaches the
	 * button's default handling.
	 */
	private void regEventUpdateButton() {		
		mUpdateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				executeRefresh();
			}
		});
	
		detailquotesdelayedbg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
				startActivity(i);
			}
		});

		detailquotesdelayedbg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
					startActivity(i);
				}
				return false;
			}			
		});
	}
	
	/**
	 * Starts a refresh only with a network and only when none is running. Setting mRequestCanceled
	 * false is what lets onHttpResult act on the results that follow.
	 */
	private void executeRefresh() {
		if (!Util.checkNetwork(this)) {
			Util.toast(this, getResources().getString(R.string.network_unavailable));
			return;
		}
		if (mRequestCanceled ){
			mRequestCanceled = false;
			performGetQuote();
		}
	}
	
	void clearQueryResultArray() 
	{
		// Dropping the collected results keeps a cancelled or finished refresh from being saved
		// later.
		if(mQueryResultArray != null)
		{
			for(int i = 0;i < mQueryResultArray.length;i ++)
				mQueryResultArray[i] = null;
		}
	}

	void storeStockData2QueryResultArray(Object data) {
		if (mQueryResultArray != null) {
			mQueryResultArray[0] = data;
		}
	}

	/**
	 * Maps a period name to slot index + 1 without regard to case. Example: "3m" is
	 * mPeriodArray[3], so its data goes to slot 4. Null data or an unknown period stores nothing.
	 */
	void storeGraphData2QueryResultArray(String period, Object data) {
		if (data != null && mPeriodArray != null && period != null) {
			if (period.equalsIgnoreCase(mPeriodArray[0])) {
				mQueryResultArray[1] = data;
			} else if (period.equalsIgnoreCase(mPeriodArray[1])) {
				mQueryResultArray[2] = data;
			} else if (period.equalsIgnoreCase(mPeriodArray[2])) {
				mQueryResultArray[3] = data;
			} else if (period.equalsIgnoreCase(mPeriodArray[3])) {
				mQueryResultArray[4] = data;
			} else if (period.equalsIgnoreCase(mPeriodArray[4])) {
				mQueryResultArray[5] = data;
			} else if (period.equalsIgnoreCase(mPeriodArray[5])) {
				mQueryResultArray[6] = data;
			}
		}
	}
	
	/**
	 * Saves one refresh in order: main info, then delete old graphs, then a placeholder "0d"
	 * graph, then each period collected. A -90 at any step stops the rest and is passed on through
	 * setResult. Returns false when slot 0 holds no usable quote list or the database reported
	 * -90, and true otherwise.
	 */
	boolean saveQueryResultArray2Database(String symbol) {
		boolean bRet = false;
		// One timestamp is shared by the main info row and every graph so they all read as updated
		// together.
		String updateDate = Util.getTimestamp();

		ArrayList<StockItem> stockList = (ArrayList<StockItem>) mQueryResultArray[0];
		if (stockList != null && stockList.size() != 0 && stockList.get(0) != null)  {
			stockList.get(0).setUpdateDate(updateDate);
			// -90 signals a full database
			int result = HttpDataManager.saveStockMainInfo(mDbHelper, stockList);
			if (result != -90) {
				// clear graph data first
				result = mDbHelper.deleteGraphData(symbol);
				if (result != -90) {
					// set graph data as blank
					{
						GraphData data = buildEmptyGraphData(updateDate);
						result = mDbHelper.updateGraphData(symbol, "0d", data, updateDate);						
					}
					if (result != -90) {
						// Slot i holds mPeriodArray[i - 1]; empty slots, left by failed or skipped
						// graph requests, are passed over. Any non-zero result stops the loop, but
						// only -90 makes the method return false.
						for (int i = 1; i < mQueryResultArray.length; i++) {
							GraphData graphData = (GraphData) mQueryResultArray[i];
							if (graphData != null) {
								graphData.setUpdateDate(updateDate);
								result = mDbHelper.updateGraphData(symbol, mPeriodArray[i - 1], graphData, updateDate);
								if (result != 0) {
									break;
								}
							}
						}
					}
				}
			}
			if (result != -90) {
				bRet = true;				
			} else {
				if (Constants.DEB_PRINT) {
					SLog.e("", "DB Full Error");
				}
				StockView.this.setResult(result);
			}
		}
		return bRet;
	}

	// graph data holding a single empty point
	GraphData buildEmptyGraphData(String t)
	{
		GraphData gd = new GraphData();
		// A single point with all values zero and an empty label.
		StockGraphData sgd = new StockGraphData(0, 0, 0, 0, "");
		gd.addGraphData(sgd);
		gd.setUpdateDate(t);		
		return gd;
	}

	/**
	 * Gives the index of the period to request after the given one. Null gives 0, so a fresh quote
	 * starts at "1d". "1d" to "6m" give 1 to 5. "1y" or an unknown name give -1, which ends the
	 * chain since the loop stops before the last entry.
	 */
	int findNextGraphPeriodIndex(String period) {
		if (period != null) {
			for (int i = 0; i < mPeriodArray.length - 1; i++) {
				if (period.equals(mPeriodArray[i]))
					return i + 1;
			}
		} else {
			return 0;
		}
		return -1;
	}

	/**
	 * Starts the chain: a new manager is made for each refresh, the progress dialog is shown, and
	 * a quote is requested for the selected stock only.
	 */
	private void performGetQuote() {

		if (mStockListItem == null) {
			mStockListItem = mDbHelper.getAllStockList();
		}		
		
		mHttpDataManager = new HttpDataManager(this, mDbHelper);
		showProgressDialog();
		mHttpDataManager.requestQuote(new String [] {mStockListItem.get(gallery.getSelectedItemPosition()%mStockListItem.size()).getSymbol()}, this, false);
	}
	
	/**
	 * Requests the next period's graph for selSymbol; nothing is requested once
	 * findNextGraphPeriodIndex returns -1 or the manager has been cleared.
	 */
	private void performGetGraphData(String period) {
		int nextIndex = findNextGraphPeriodIndex(period);
		if (nextIndex != -1 && mHttpDataManager != null) {
			mHttpDataManager.requestGraph(selSymbol, mPeriodArray[nextIndex],
					this);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean ret = false;

		if (menu != null) {
			if (menu.size() != 0) {
				// The menu is rebuilt each time it opens, so the resource can follow the current
				// list size.
				menu.clear();
			}
			MenuInflater menuInflater = getMenuInflater();
			// At 20 or more saved stocks a different menu resource is used.
			if (mDbHelper.getMyListSize() >= 20) {				
				menuInflater.inflate(R.menu.stockclockdetailmaximum, menu);
			} else {
				menuInflater.inflate(R.menu.stockclockdetailmenu, menu);
			}			
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean ret = false;
		Intent intent;
		switch (item.getItemId()) 
		{
			case R.id.menu_detail_Add:
			{
				intent = new Intent(this.getApplicationContext(), MenuAdd.class);
				intent.setFlags(30);
				// Each launching case records the selected stock before starting the child so
				// onActivityResult can restore and refresh it.
				selSymbol = mStockListItem.get(gallery.getSelectedItemPosition()
							% mStockListItem.size()).getSymbol();
				startActivityForResult(intent, 10);
				ret = true;
				break;
			}			
			case R.id.menu_detail_Search:
			{
				intent = new Intent(this.getApplicationContext(), MenuSearch.class);
				intent.setFlags(30);
				selSymbol = mStockListItem.get(gallery.getSelectedItemPosition()
						% mStockListItem.size()).getSymbol();
				startActivityForResult(intent, 30);
				ret = true;
				break;
			}
			case R.id.menu_detail_Market:
			{
				intent = new Intent(this.getApplicationContext(), StockList.class);
				intent.setFlags(30);
				selSymbol = mStockListItem.get(gallery.getSelectedItemPosition()
						% mStockListItem.size()).getSymbol();
				startActivityForResult(intent, 40);
				ret = true;
				break;
			}
			case R.id.menu_detail_Setting:
			{
				intent = new Intent(this.getApplicationContext(), MenuSettings.class);
				selSymbol = mStockListItem.get(gallery.getSelectedItemPosition()
						% mStockListItem.size()).getSymbol();
				startActivityForResult(intent, 10);
				ret = true;
				break;
			}
			case R.id.menu_detail_Delete: 
			{
				showDeleteDialog();
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list switch listener removes itself when tapped, so it is attached again here on
		// return from any child.
		if (gallery != null && gallery.getSelectedView() != null
				&& gallery.getSelectedView().findViewById(R.id.detail_switch_btn) != null) {
			((ImageView) gallery.getSelectedView().findViewById(R.id.detail_switch_btn))
					.setOnClickListener(onClickToListListener);
		}
		// Set so the onResume that follows skips its full rebuild; this method does the needed
		// rebuild instead.
		activityresult= true;
		super.onActivityResult(requestCode, resultCode, data);
		// The flag for the selected stock is cleared so it can auto-refresh again below.
		if (mStockListItem.size() > 0) {
			//because the mStockList contains triple items.(when size is larger than 1).
			refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(),false);
		}
		
		// With no stocks left the screen closes and reports success to its caller.
		if (mDbHelper.getMyListSize() == 0) {
			setResult(RESULT_OK, getIntent());
			finish();
			return;
		} else if ( resultCode == -90) {
			// database full
			setResult(resultCode);
			return;
		} else {
			
			// Return from search: the tab goes back to the first period and a stale or graphless
			// stock is refreshed. Returned data rebuilds the gallery around the returned symbol.
			// Without data the tab is reselected on the current page and control continues into
			// the final else branch below.
			if (requestCode == 30) {
				mCurrentTab = mPeriodArray[0]; 				
				
				if(!mDbHelper.hasGraphData(selSymbol) || (System.currentTimeMillis()-Long.valueOf(mDbHelper.getMainInfoTableUpdateTime(selSymbol)))>30*60*1000) {
						refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(),true);					
					executeRefresh();
				}		
				
				if (data != null ) {
					if (data.getStringExtra("symbol") != null) {
						selSymbol = data.getStringExtra("symbol");
					}					
					refreshAllList();
					releaseGallery();
					initGallery();					
					setGallerySelect(selSymbol);
					updateBasicStockInfo();	
					return;
				}
				
				stockView.selectTab(mCurrentTab,gallery.getSelectedView(),gallery.getSelectedItemPosition()%mStockListItem.size());								
		
			}
			
			// Return from the list screen: the ticker is rebuilt and the gallery recreated.
			// Returned data names the stock to show. Without data the current symbol is kept if it
			// still exists, or replaced by the first stored stock.
			if (requestCode == 40) {
				mCurrentTab = mPeriodArray[0];
				
				makeIndicesFlipper();				
				
				if (data != null ) {
					if (data.getStringExtra("selSymbol") != null) {
						selSymbol = data.getStringExtra("selSymbol");
					}					
					releaseGallery();
					initGallery();				
					
				} else {
					if (mDbHelper.isAleadyExistStock(selSymbol)) {
						stockView.selectTab(mCurrentTab,gallery.getSelectedView(),gallery.getSelectedItemPosition()%mStockListItem.size());
						
						if(!mDbHelper.hasGraphData(selSymbol) || (System.currentTimeMillis()-Long.valueOf(mDbHelper.getMainInfoTableUpdateTime(selSymbol)))>30*60*1000) {
							refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(),true);
							executeRefresh();
						}
						releaseGallery();
						initGallery();
					} else {
						// The previous stock was removed, so the first stock in the list becomes
						// current.
						selSymbol = mDbHelper.getAllStockList().get(0).getSymbol(); 
						if(!mDbHelper.hasGraphData(selSymbol) || (System.currentTimeMillis()-Long.valueOf(mDbHelper.getMainInfoTableUpdateTime(selSymbol)))>30*60*1000) {
							refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(),true);
							executeRefresh();
						}
						releaseGallery();
						initGallery();
					}
					
				}
			} else {
				// A "stock" result from request 10 forwards its name, symbol and exchange to the
				// list screen with need_load set. A "searchAdd" result shows the limit message
				// when full and rebuilds around the added stock. A result without type returns
				// early.
				if (resultCode == RESULT_OK && data != null) {
					
					String type = data.getStringExtra("type");					
					
					if (type == null) {
						return;
					}
					
					if (type.equals("stock")) {
						
						if (requestCode == 10) {
							
							activityresult= true;
							
							String name = data.getStringExtra("name");
							String symbol = data.getStringExtra("symbol");
							String exchange = data.getStringExtra("exchange");
							
							Intent intent = new Intent(this.getApplicationContext(), StockList.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							
							intent.putExtra("type", "stock");
							intent.putExtra("name", name);
							intent.putExtra("symbol", symbol);
							intent.putExtra("exchange", exchange);
							intent.putExtra("need_load", true);
							startActivityForResult(intent, 40);

						}
						
					} else if (type.equals("searchAdd")) {
						
						if (data.getStringExtra("selSymbol") != null) {
							selSymbol = data.getStringExtra("selSymbol");
						}	
						
						itemMaxDialog();
						
						refreshAllList();
						releaseGallery();
						
						initGallery();	
						setGallerySelect(selSymbol);
						updateBasicStockInfo();
					}
				} else {
					
					// Any other return, such as a cancelled child, resets to the first tab and
					// refreshes the selected stock when it is stale or has no graph.
					mCurrentTab = mPeriodArray[0];
					if(!mDbHelper.hasGraphData(selSymbol) || (System.currentTimeMillis()-Long.valueOf(mDbHelper.getMainInfoTableUpdateTime(selSymbol)))>30*60*1000) {
							refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(),true);
						executeRefresh();
					}
					stockView.selectTab(mCurrentTab,gallery.getSelectedView(),gallery.getSelectedItemPosition()%mStockListItem.size());
				}
				
				// When stocks were removed and the stored position now lies past the list's end,
				// selection falls back to position 0 and the gallery is rebuilt.
				if (mViewPosition >= mDbHelper.getMyListSize()) {
					mViewPosition = 0;	
					refreshAllList();
					releaseGallery();
					
					initGallery();	
					setGallerySelect(selSymbol);
					updateBasicStockInfo();
				}
				
			}
		}
	}
	
	private void itemMaxDialog() {
		if (mDbHelper != null) {
			// Shows the limit message formatted with 20 when the database reports the list is at
			// its maximum.
			if (mDbHelper.maximumCheck()) {
				Util.toast(this,String.format(getResources().getString(
						R.string.maximum_saved_message), 20));				
			} 
		}
	}

	/**
	 * Tears down the cached pages of the adapter currently attached to the gallery; call it before
	 * releaseGallery detaches that adapter.
	 */
	private void refreshAllList() {		
		((ViewAdapter)gallery.getAdapter()).refreshAllList();		
	}
	
	/**
	 * Selects the first list index whose symbol matches, in the first copy of the tripled list. A
	 * null or unknown symbol selects 0. Example: list A, B, C with symbol "C" selects position 2.
	 */
	private void setGallerySelect(String symbol) {
		int selectedItemPosition = 0;
		
		if (mStockListItem == null) {
			mStockListItem = mDbHelper.getAllStockList();
		}
		
		for (int i = 0; i < mStockListItem.size(); i++) {
			if (mStockListItem.get(i).getSymbol().equals(symbol)) {
				selectedItemPosition = i;
				break;
			}
		}		
		gallery.setSelection(selectedItemPosition);
	}

	private void showProgressDialog() {
		
		// Passes false to the gallery's setChangeTabStatus while the refresh runs.
		gallery.setChangeTabStatus(false);
		if(gallery.getSelectedView() != null){
			((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(false);
		}
		
		final AnimationDrawable ad = (AnimationDrawable) mUpdateBtn.getDrawable();
		// The dialog work is posted to the update button so it runs after the current call
		// returns. Any dialog still showing is replaced, and the ticker is stopped while loading.
		mUpdateBtn.post(new Runnable() {
			
			@Override
			public void run() {
				ad.start();
				if (mRefreshDialog != null && mRefreshDialog.isShowing()) {

					mRefreshDialog.dismiss();
					mRefreshDialog = null;
				}
				// Stop flipper when progress dialog is shown
				mIndicesFlipper.stopFlipping();

				// The dialog is cancelable. Cancelling marks the request cancelled, drops
				// collected results so nothing is saved, and cancels the manager so in-flight
				// callbacks are ignored.
				mRefreshDialog = ProgressDialog.show(
								StockView.this, 
								null,
								getString(R.string.loading_message), true, true,
								new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										mRequestCanceled = true;
										clearQueryResultArray();  // stop cancel data save
										if (mHttpDataManager != null)
											mHttpDataManager.setCancelState(true); // stop cancel param update
									}		
								});

				// Every dismissal, whether from cancel, closeProgressDialog or the end of the
				// chain, stops the update animation, marks the request cancelled so a new refresh
				// may start, and rebuilds the ticker at the row it was showing.
				mRefreshDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(
									DialogInterface dialog) {
								clearQueryResultArray();
								if (mUpdateBtn != null) 
								{
									AnimationDrawable updateAnimation = (AnimationDrawable) mUpdateBtn.getDrawable();
									updateAnimation.stop();
									
									if (gallery != null && gallery.getSelectedView() != null 
											&& (TextView)gallery.getSelectedView().findViewById(R.id.detail_name) != null) {
										((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(true);
									}
									
									mRequestCanceled = true;
									if (mHttpDataManager != null) {
										mHttpDataManager.setCancelState(true);
									}
								}	
								
								// Start Flipper
								if(mIndicesFlipper != null){
									mFlipperDisplayedIndex = mIndicesFlipper
											.getDisplayedChild();
									makeIndicesFlipper();
								}
							}
						});
			}
		});
	}
	
	/**
	 * Dismissing fires the dismiss listener set in showProgressDialog, which finishes the state
	 * reset; exceptions from dismiss are ignored.
	 */
	private void closeProgressDialog() {
		
		if (mRefreshDialog == null) {
			return;
		} else {
			try {
				mRefreshDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Formats a millisecond timestamp string with the device's date and time formats. Null leaves
	 * the text as it was, while non-numeric text throws from Long.valueOf.
	 */
	private void updateDate(String updateTime) 
	{
		Format formatDate = DateFormat.getDateFormat(getBaseContext());
		Format formatTime = DateFormat.getTimeFormat(getBaseContext());	
		if (updateTime != null) {
			long l = Long.valueOf(updateTime).longValue();
			mUpdateText.setText(getResources()
								.getString(R.string.last_updated)
								+ " "
								+ formatDate.format(Long.valueOf(l))
								+ " "
								+ formatTime.format(Long.valueOf(l)));
			
		}
	}

	@Override
	public void onHttpResult(final int type, final int resultCode, final Object param, final Object result)
	{
		// Results that arrive after a cancel are dropped, and each posted runnable checks again
		// because the user may cancel before it runs.
		if(mRequestCanceled)
		{
			return;
		}
		// 103: graph data, 100: quote, 105: indices
		if(type == 103)
		{
			// A graph result is stored only on success, but the chain advances either way. Example
			// order: quote, 1d, 5d, 1m, 3m, 6m, 1y; after "1y" everything is saved, the header
			// redrawn, and the indices requested, or the dialog closed when none are stored.
			httpHandler.postDelayed(new Runnable(){
				public void run(){
					Object[] args = (Object[]) param;
					GraphData gd = (GraphData) result;
					String symbol = (String) args[0];
					String period = (String) args[1];
					if(mRequestCanceled)
					{
						return;
					}
					if (resultCode == 0) 
					{
						storeGraphData2QueryResultArray(period, gd);						
					} 
					
					if (period != null && mPeriodArray != null)
					{
						if (period.equalsIgnoreCase(mPeriodArray[mPeriodArray.length - 1])) {
							boolean res = saveQueryResultArray2Database(symbol);
							if(res) {
								gallery.forceSetLayout();
								updateBasicStockInfo(symbol);
							}
							// The selected stock's flag is cleared once its refresh completes so
							// it can auto-refresh again later.
							refreshFlag.set(gallery.getSelectedItemPosition()%mStockListItem.size(), false);						
							
							int size = mDbHelper.selectAllIndicesList().size();
							if( size > 0){
								refreshIndice();
							}else{
								closeProgressDialog();
							}
						} else {
							performGetGraphData(period);
						}
					}
				}},5);
		}		
		else if(type == 100)
		{
			if (resultCode == 0) 
			{
				// A successful quote is kept in slot 0 and the first graph period is requested; a
				// null list ends the chain with the dialog left open.
				httpHandler.postDelayed(new Runnable(){
					public void run(){
						if(mRequestCanceled)
						{
							return;
						}
						mStocklist = (ArrayList<StockItem>) result;
				
						if (mStocklist != null ) 
						{
							storeStockData2QueryResultArray(mStocklist);
							performGetGraphData(null);
						} 
					}},10);
			} 
			else if (resultCode == 4) 
			{
				// Result code 4 shows the service-unavailable message; any other failure shows
				// network-unavailable or connection-error depending on the current network. Both
				// stop the chain.
				closeProgressDialog();
				mHttpDataManager.setCancelState(true);
				mRequestCanceled = true;				
				Util.toast(this, getResources().getString(R.string.message_service_not_available));
			} 
			else 
			{
				closeProgressDialog();
				mHttpDataManager.setCancelState(true);
				mRequestCanceled = true;				
				if (!checkNetwork()) 
					Util.toast(this,getResources().getString(R.string.network_unavailable));
				else
					Util.toast(this,getResources().getString(R.string.network_connection_error));
			}
		}
		else if ( type == 105 && !mRequestCanceled)
		{
			if (resultCode == 0 )
			{
				httpHandler.post(new Runnable(){
					public void run(){
						
						if (mRequestCanceled) {							
							closeProgressDialog();
							return ;
						}
						// Marked done before the work below, since the indices are the last step
						// of a refresh.
						mRequestCanceled = true;
						ArrayList<StockMajorIndicesItem> items = (ArrayList<StockMajorIndicesItem>) result;
						mDbHelper.updateIndicesRow(items);
						makeIndicesFlipper();
						closeProgressDialog();						
					}});
			}
			else if (resultCode == 4)
			{
				// Index failures close the dialog; its dismiss listener then marks the request
				// cancelled.
				closeProgressDialog();
				Util.toast(this, getResources().getString(R.string.message_service_not_available));
			}
			else
			{
				closeProgressDialog();
				if (!checkNetwork())
				{
					Util.toast(this, getResources().getString(R.string.network_unavailable));
				}
				else
				{
					Util.toast(this, getResources().getString(R.string.network_connection_error));
				}
			}
		}			
	}
	
	private boolean checkNetwork() {
		return Util.checkNetwork(this);
	}
	
	//-------------------------------------------------------------------
	private void showDeleteDialog() {
		// Confirming deletes the selected stock and broadcasts an update. When no stocks remain
		// the screen finishes after 2000 ms; otherwise the gallery is rebuilt without the stock.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);		
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		final View textEntryView = factory.inflate(R.layout.delete_dialog, null);
		dialog.setView(textEntryView);
		dialog.setTitle(R.string.menu_delete_title);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(R.string.dialog_ok_button,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						ArrayList<String> list = new ArrayList<String>();
						// Each flag after the deleted stock moves one slot toward the front and the
						// last slot is cleared. The list keeps its size.
						for(int i = gallery.getSelectedItemPosition() % mStockListItem.size(); i < refreshFlag.size() - 1; i++){
							refreshFlag.set(i, refreshFlag.get(i+1));
						}
						// Example: deleting at index 1 sets flag 1 from flag 2, flag 2 from flag
						// 3, and so on, and flag 19 becomes false.
						refreshFlag.set(refreshFlag.size()-1,false);
						list.add(selSymbol);
						mDbHelper.deleteRows(list);

						Intent intent = new Intent("com.yahoofinance.revival.UPDATE");
						sendBroadcast(intent);						
						
						if(mDbHelper.getMyListSize() == 0) {
							Handler handle = new Handler();
							handle.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 2000);
						} else {
							refreshAllList();
							releaseGallery();
							
							initGallery();							
							setArrowVisibility();
						}
					}
				});
		dialog.setNegativeButton(R.string.dialog_cancel_button,
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		dialog.show();
	}
	

	/**
	 * Both arrows hide when fewer than two stocks exist and show otherwise. An empty list leaves
	 * them as they are. The arrow fields must already be set by initStockClockView.
	 */
	public  void setArrowVisibility() {
			if (mStockListItem == null) {
				mStockListItem = mDbHelper.getAllStockList();
			}
						
			if (mStockListItem != null && mStockListItem.size() > 0) {
				if (mStockListItem.size() < 2) {
					leftArrowImg.setVisibility(View.GONE);
					rightArrowImg.setVisibility(View.GONE);
				} else {
					leftArrowImg.setVisibility(View.VISIBLE);
					rightArrowImg.setVisibility(View.VISIBLE);
				}
			}
	}
	
	//-------------------------------------------------------------------
	class ViewAdapter extends BaseAdapter {
		private View[] convertView;
		private int mGraphDataLength = 0;
		LayoutInflater inflater = LayoutInflater.from(StockView.this);
		
		private int realPosition = -1;
		
		/**
		 * Reloads the list for this adapter and fills refreshFlag only when it is empty; onCreate
		 * has already filled 20 slots.
		 */
		public ViewAdapter(Context c) {			
							
			mStockListItem = mDbHelper.getAllStockList();
			
			if (refreshFlag.size() == 0) {
				for (int i = 0; i < mStockListItem.size(); i++){
					refreshFlag.add(false);
				}
			}
			
			int index = getCount();
			convertView = new View[index];		

		}
		
		/**
		 * Fully dismantles each cached page: graph views closed, tabs cleared, listeners and tags
		 * removed, parents emptied, and the slot nulled, so the next getView inflates it again.
		 */
		public void refreshAllList() {
			
			if (convertView != null) {
				for (int i = 0; i < convertView.length; i++){
				
					if (convertView[i] != null) {
						convertView[i].clearFocus();
						
						if (((LineGraphView) convertView[i].findViewById(R.id.detail_linegraph)) != null) {
							((LineGraphView) convertView[i].findViewById(R.id.detail_linegraph)).close();
							((RelativeLayout)convertView[i].findViewById(R.id.tab1_linegraphlayout)).removeAllViews();
						}
						
						if (((BarGraphView) convertView[i].findViewById(R.id.detail_bargraph)) != null) {
							((BarGraphView) convertView[i].findViewById(R.id.detail_bargraph)).close();
							((RelativeLayout)convertView[i].findViewById(R.id.tab1_bargraphlayout)).removeAllViews();
						}
						
						LinearLayout tab1 = (LinearLayout) convertView[i].findViewById(R.id.tab1);
							if ( tab1 != null) {
								tab1.removeAllViews();							
							}

						((TextView)convertView[i].findViewById(R.id.detail_name)).setTag(null);
						
						TabHost host = ((TabHost) convertView[i].findViewById(R.id.detailtabhost));
						host.getTabWidget().removeAllViews();
						
						ScrollView detailList = (ScrollView) convertView[i].findViewById(R.id.detail_list);
						
						if (((RelativeLayout) convertView[i].findViewById(R.id.block_b)) != null) {
							((RelativeLayout) convertView[i].findViewById(R.id.block_b)).removeAllViews();							
							
							if (((ViewGroup)convertView[i].findViewById(R.id.block_b).getParent()) != null) {
								((ViewGroup)convertView[i].findViewById(R.id.block_b).getParent()).removeAllViews();
							}
						}
						
						host.clearFocus();
						host.setFocusable(false);
						host.clearAllTabs();						
						host.removeAllViews();
						host.setOnTabChangedListener(null);
						
						if (((ViewGroup)host.getParent()) != null) {
							((ViewGroup)host.getParent()).removeAllViews();
						}
						
						detailList.setVerticalScrollBarEnabled(false);
						detailList.setOnTouchListener(null);
						detailList.clearFocus();
						detailList.setFocusable(false);
						detailList.removeAllViews();
						
						if (((ViewGroup)detailList.getParent()) != null) {
							((ViewGroup)detailList.getParent()).removeAllViews();
						}
						
						((ViewGroup)convertView[i]).removeAllViews();
						((ViewGroup)convertView[i]).removeAllViewsInLayout();
						
						convertView[i] = null;
					}
				} // Nested for loop statement 
			} // if statement 
		}
		
		public int getCount() {
			if (mStockListItem == null) {
				mStockListItem = mDbHelper.getAllStockList();
			}
			// Tripled when more than one stock exists so the gallery can scroll both ways from the
			// middle copy. Example: 4 stocks give 12 items, 1 gives 1, and 0 gives 0.
			return mStockListItem.size() > 1 ? mStockListItem.size() * 3 : mStockListItem.size();
		}

		public String getItem(int position) {
			if (mStockListItem == null) {
				mStockListItem = mDbHelper.getAllStockList();
			}
			// Positions past the first copy wrap. Example: with 4 stocks, position 9 gives the
			// symbol at index 1.
			return position >= mStockListItem.size() ? mStockListItem
					.get(position % mStockListItem.size()).getSymbol()
					: mStockListItem.get(position).getSymbol();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertViewLocal,
				ViewGroup parent) {

			// realPosition is the stock index; the gallery position still keys the cache, so each
			// copy of a stock has its own page.
			realPosition = position;
			if (mStockListItem == null) {
				mStockListItem = mDbHelper.getAllStockList();
			}
			if (realPosition >= mStockListItem.size()) {
				realPosition = position % mStockListItem.size();
			}

			final String symbol = mStockListItem.get(realPosition).getSymbol();

			RelativeLayout layout;			
			
			// The gallery's own convertViewLocal is not used. A page is built fresh when its slot
			// is empty or past the cache size, and positions past the cache are never stored.
			if (position >= convertView.length || convertView[position] == null) {
				layout = (RelativeLayout) inflater.inflate(R.layout.stockclockdetailinflate, null);
				initStockClockView(layout, realPosition);
				makeFlipper(symbol, layout);
				makeTab(layout);
				// A new page opens on the tab last chosen on any page, since mCurrentTab is
				// shared.
				selectTab(mCurrentTab, layout, realPosition);
				if (position < convertView.length) convertView[position] = layout;
				layout
					.setLayoutParams(new Gallery.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				layout = (RelativeLayout) convertView[position];
				selectTab(mCurrentTab, layout, realPosition);
			}
			
				
			return layout;
		}

		/**
		 * Adds one tab whose spec tag is the period name, so the tab change listener receives
		 * strings such as "1d". Each period has its own indicator layout, and all tabs share the
		 * content view R.id.tab1.
		 */
		private TextView makePeriodTab(String itemname, String v, int id, View view) 
		{
			LayoutInflater tabInflater = (LayoutInflater) StockView.this
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			int layout = -1;
			if (v.equals(mPeriodArray[0])) {
				layout = R.layout.stockclockdetail_tab_infliate_1;
			} else if (v.equals(mPeriodArray[1])) {
				layout = R.layout.stockclockdetail_tab_infliate_2;
			} else if (v.equals(mPeriodArray[2])) {
				layout = R.layout.stockclockdetail_tab_infliate_3;
			} else if (v.equals(mPeriodArray[3])) {
				layout = R.layout.stockclockdetail_tab_infliate_4;
			} else if (v.equals(mPeriodArray[4])) {
				layout = R.layout.stockclockdetail_tab_infliate_5;
			} else if (v.equals(mPeriodArray[5])) {
				layout = R.layout.stockclockdetail_tab_infliate_6;
			}

			LinearLayout tab1Indicator = (LinearLayout) tabInflater.inflate(
					layout, null);

			TextView tab1Text = (TextView) tab1Indicator
					.findViewById(R.id.detail_tab);
			tab1Text.setTag(v);
			tab1Text.setText(itemname);
			tab1Text.setTextColor(Color.WHITE);
			((TabHost) view.findViewById(R.id.detailtabhost))
					.addTab(((TabHost) view.findViewById(R.id.detailtabhost))
							.newTabSpec(v).setIndicator(tab1Indicator)
							.setContent(R.id.tab1));
			return tab1Text;
		}
	
		/**
		 * TabHost.setup() must run before addTab when the host is not inside a TabActivity. The
		 * six tabs are added in mPeriodArray order, so tab index equals period index.
		 */
		private void makeTab(final View view) 
		{
			((TabHost) view.findViewById(R.id.detailtabhost)).setup();
							
			makePeriodTab(StockView.this.getResources().getString(R.string.one_day), mPeriodArray[0], R.drawable.tab_selector, view);
			// The labels are format strings filled with their counts: 5 days and 1, 3 and 6
			// months.
			makePeriodTab(String.format(StockView.this.getResources().
					getString(R.string.five_day), 
					5),
					mPeriodArray[1],
					R.drawable.tab_selector, view);
			makePeriodTab(String.format(StockView.this.getResources().
					getString(R.string.one_month), 
					1),
					mPeriodArray[2],
					R.drawable.tab_selector, view);
			makePeriodTab(String.format(StockView.this.getResources().
					getString(R.string.three_month), 
					3),
					mPeriodArray[3],
					R.drawable.tab_selector, view);
			makePeriodTab(String.format(StockView.this.getResources().
					getString(R.string.six_month), 6),
					mPeriodArray[4],
					R.drawable.tab_selector, view);
			makePeriodTab(StockView.this.getResources().getString(R.string.one_year), mPeriodArray[5],
					R.drawable.tab_selector, view);
			
			// The starting tab comes from mCurrentTabList for the selected stock; every slot holds
			// the first period.
			int nCurrentTabIndex = 0;
			for(int i = 0;i < mPeriodArray.length;i++)
			{
				if(mPeriodArray[i].equals( mCurrentTabList.get(gallery.getSelectedItemPosition() % mStockListItem.size()) ) ) {
					nCurrentTabIndex = i;
				}
			}
			
			((TabHost) view.findViewById(R.id.detailtabhost)).setCurrentTab(nCurrentTabIndex);
			
			((TabHost) view.findViewById(R.id.detailtabhost)).setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) 
				{
					// A tab change records the period and redraws that page for the stock at
					// mViewPosition.
					mCurrentTab = tabId;					
					selectTab(tabId, view, mViewPosition);
				}
			});
		}
		
		/**
		 * With one point or none, the no-chart state is shown, using a different background on a
		 * 240x320 screen. Otherwise both graph views get the data, the draw index is set, and the
		 * axis labels are copied from the values each view exposes in mStockValue.
		 */
		private void drawGraph(GraphData graphData, String symbol, String range, View v) 
		{
			
			mGraphDataLength = graphData.getSize();
			
			if(mGraphDataLength <= 1) 
			{
				((RelativeLayout) v.findViewById(R.id.no_chart)).setVisibility(View.VISIBLE);
				((LinearLayout) v.findViewById(R.id.tab1)).setVisibility(View.INVISIBLE);				
				((LinearLayout) v.findViewById(R.id.tab1)).setBackgroundResource(0);
				((LinearLayout) v.findViewById(R.id.tab1)).setVisibility(View.INVISIBLE);
				
				// 76800 pixels = 240x320 screen
				if(Util.getSystemResolution(getApplicationContext()) == 76800){
					((TabHost) v.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.finance_bg_07);
				} else {
					((TabHost) v.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.no_chart_img);
				}					
			} 
			else 
			{
				((RelativeLayout) v.findViewById(R.id.no_chart)).setVisibility(View.GONE);
				((LinearLayout) v.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
				
				((LinearLayout) v.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
				((TabHost) v.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.finance_bg_02);
				((RelativeLayout) v.findViewById(R.id.no_chart)).setVisibility(View.INVISIBLE);
				((LineGraphView) v.findViewById(R.id.detail_linegraph)).setData(graphData);
				((BarGraphView) v.findViewById(R.id.detail_bargraph)).setData(graphData, range);
				
				((LinearLayout) v.findViewById(R.id.barvalue))
						.setVisibility(View.VISIBLE);
				((LinearLayout) v.findViewById(R.id.barvalues))
						.setVisibility(View.VISIBLE);

				mGraphDataIndex = 0;		
				// i equals the point count, so mGraphDataLength > 0 + i is false and the else path
				// always sets the draw index to the count. Example: 50 points draw up to index 50.
				int i = mGraphDataLength / 1;
				
				if (mGraphDataLength > 0 && i == 0){
					i = 1;
				}
				
				if (i == 0){
					((RelativeLayout) v.findViewById(R.id.no_chart)).setVisibility(View.VISIBLE);
				}
				
				if (mGraphDataLength > (mGraphDataIndex + i)) {
					
					((RelativeLayout) v.findViewById(R.id.no_chart)).setVisibility(View.INVISIBLE);
					mGraphDataIndex += i;
					((BarGraphView) v.findViewById(R.id.detail_bargraph)).setDrawIndex(mGraphDataIndex);
					((LineGraphView) v.findViewById(R.id.detail_linegraph)).setDrawIndex(mGraphDataIndex);	
					
				} else {
					
					((BarGraphView) v.findViewById(R.id.detail_bargraph)).setDrawIndex(mGraphDataLength);
					((LineGraphView) v.findViewById(R.id.detail_linegraph)).setDrawIndex(mGraphDataLength);
				}

				((LinearLayout) v.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tab1_volume_text)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.tab1_linemaxvalue)).setText(Util.changeDigitFormat(String.valueOf(((LineGraphView) v.findViewById(R.id.detail_linegraph)).mStockValue[0]),StockView.this));
				Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(((LineGraphView) v.findViewById(R.id.detail_linegraph)).mStockValue[0]),StockView.this) , ((TextView) v.findViewById(R.id.tab1_linemaxvalue)), true, getApplicationContext());
				((TextView) v.findViewById(R.id.tab1_linemidvalue)).setText(Util.changeDigitFormat(String.valueOf(((LineGraphView) v.findViewById(R.id.detail_linegraph)).mStockValue[1]),StockView.this));
				Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(((LineGraphView) v.findViewById(R.id.detail_linegraph)).mStockValue[1]),StockView.this) , ((TextView) v.findViewById(R.id.tab1_linemidvalue)), true, getApplicationContext());
				((TextView) v.findViewById(R.id.tab1_lineminvalue)).setText(Util.changeDigitFormat(String.valueOf(((LineGraphView) v.findViewById(R.id.detail_linegraph)).mStockValue[2]),StockView.this));
				Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(((LineGraphView) v.findViewById(R.id.detail_linegraph)).mStockValue[2]),StockView.this) , ((TextView) v.findViewById(R.id.tab1_lineminvalue)), true, getApplicationContext());
				
				// For the 1d and 5d ranges the bar labels are formatted with
				// Util.getDateStringGraph; other ranges show the raw values.
				if ( range.equals(mPeriodArray[0]) || range.equals(mPeriodArray[1]))
				{
					((TextView) v.findViewById(R.id.tab1_barmaxvalue))
							.setText(Util
									.getDateStringGraph(((BarGraphView) v.findViewById(R.id.detail_bargraph)).mStockValue[0]));
					((TextView) v.findViewById(R.id.tab1_barmidvalue))
							.setText(Util
									.getDateStringGraph(((BarGraphView) v.findViewById(R.id.detail_bargraph)).mStockValue[1]));
					((TextView) v.findViewById(R.id.tab1_barminvalue))
							.setText(Util
									.getDateStringGraph(((BarGraphView) v.findViewById(R.id.detail_bargraph)).mStockValue[2]));
					
				} 
				else 
				{
					((TextView) v.findViewById(R.id.tab1_barmaxvalue))
							.setText(((BarGraphView) v.findViewById(R.id.detail_bargraph)).mStockValue[0]);
					((TextView) v.findViewById(R.id.tab1_barmidvalue))
							.setText(((BarGraphView) v.findViewById(R.id.detail_bargraph)).mStockValue[1]);
					((TextView) v.findViewById(R.id.tab1_barminvalue))
							.setText(((BarGraphView) v.findViewById(R.id.detail_bargraph)).mStockValue[2]);
				}
				 
			}
		}	
		
		private void updateGraphWithDb(String symbol, String period, GraphData graphData, View v) 
		{		
			drawGraph(graphData, symbol, period, v);
		}
		
		/**
		 * Maps the period to its tab index (unknown names give 0), highlights only that tab, loads
		 * its graph from the database for the stock at position, and draws it.
		 */
		public void selectTab(String tab, View v, int position) 
		{
			mCurrentTab = tab;
			int index = 0;
			
			if("1d".equals(tab)) index = 0;
			if("5d".equals(tab)) index = 1;
			if("1m".equals(tab)) index = 2;
			if("3m".equals(tab)) index = 3;
			if("6m".equals(tab)) index = 4;
			if("1y".equals(tab)) index = 5;
			
			if(v != null) 
			{
				if(mStockListItem == null) 
				{
					mStockListItem = mDbHelper.getAllStockList();
				}
			
				((TabHost) v.findViewById(R.id.detailtabhost)).setCurrentTab(index);
				
				if ( ((TabHost) v.findViewById(R.id.detailtabhost)) != null) 
				{
					// Every tab gets the plain background first, so only the selected tab ends up
					// highlighted.
					for (int i = 0; i < ((TabHost) v.findViewById(R.id.detailtabhost)).getTabWidget().getChildCount(); ++i) 
					{
						((LinearLayout) ((TabHost) v.findViewById(R.id.detailtabhost))
									.getTabWidget().getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.tab_selector);
					}
					
					((LinearLayout) ((TabHost) v.findViewById(R.id.detailtabhost))
								.getTabWidget().getChildAt(index)).getChildAt(0)
								.setBackgroundResource(R.drawable.tab_selected);
					
					GraphData graphData = new GraphData();
		
					mDbHelper.getGraphData(mStockListItem.get(position).getSymbol(), tab, graphData);
			
					if(position < mStockListItem.size()) 
					{
						updateGraphWithDb(mStockListItem.get(position).getSymbol(), tab, graphData, v);
					}
				} 
			}		
		}
		
		/**
		 * Puts a fresh page into its loading state: NA values in grey, scroll and switch listeners
		 * attached, and selection set on the text fields. It also takes the arrow views from the
		 * activity layout.
		 */
		private void initStockClockView(View v, int position) 
		{
			
			if ( v != null) 
			{	
				((ScrollView) v.findViewById(R.id.detail_list)).setVerticalScrollBarEnabled(false);
				((ScrollView) v.findViewById(R.id.detail_list)).setOnTouchListener(onScrollTocuchListener);
				((TextView) v.findViewById(R.id.detail_name)).setSelected(true);
				((TextView) v.findViewById(R.id.detail_price)).setSelected(true);
				((TextView) v.findViewById(R.id.detail_change)).setSelected(true);
				((TextView) v.findViewById(R.id.detail_percent)).setSelected(true);				
				((TextView) v.findViewById(R.id.detailhigh)).setSelected(true);
				((TextView) v.findViewById(R.id.detaillow)).setSelected(true);
				((TextView) v.findViewById(R.id.detailvolume)).setSelected(true);		
				
				((ImageView) v.findViewById(R.id.detail_switch_btn)).setOnClickListener(onClickToListListener);
				
				((TextView) v.findViewById(R.id.detail_price)).setText(R.string.na);
				((TextView) v.findViewById(R.id.detail_change))
						.setTextColor(Color.rgb(122, 120, 120));
				((TextView) v.findViewById(R.id.detail_change))
						.setText(R.string.na);
				((TextView) v.findViewById(R.id.detail_percent))
						.setTextColor(Color.rgb(122, 120, 120));
				((TextView) v.findViewById(R.id.detail_percent))
						.setText(getResources().getString(R.string.na)+"%");
				
			}
			
			leftArrowImg = (ImageView)findViewById(R.id.left_arrow);
			rightArrowImg = (ImageView)findViewById(R.id.right_arrow);			
		}
	}
	
}
