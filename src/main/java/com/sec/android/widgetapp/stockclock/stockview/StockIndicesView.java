/*
 * Shows the saved market indices as a horizontally scrolling, wrap-around gallery of detail pages,
 * each with quote fields and period graph tabs, above a ticker that cycles through every saved
 * index. Pages and ticker are filled from DBHelper. A refresh is a chain of HttpDataManager
 * requests answered through onHttpResult: one quote request for the shown index, then the six
 * graph periods one after another, then a single write of all results to the database and a
 * redraw. The gallery position maps to a list entry by position % list size, and mRequestCanceled
 * gates whether a chain may start or deliver results. Rebuilding the gallery always pairs
 * releaseGallery with a following initGallery.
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
import android.telephony.TelephonyManager;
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
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.BarGraphView;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.LineGraphView;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuIndicesAdd;
import com.sec.android.widgetapp.stockclock.menu.MenuSearch;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;

import java.text.Format;
import java.util.ArrayList;

/**
 * Implementing HttpResultReceiver lets the activity pass itself to HttpDataManager and receive
 * every quote and graph result in onHttpResult.
 */
public class StockIndicesView extends Activity implements HttpResultReceiver
{	
	private TextView mUpdateText;
	/**
	 *  Refresh button
	 */
	private ImageView mUpdateBtn;
	
	/**
	 * Button whose click or Enter key-up opens a fixed finance web page; regEventUpdateButton sets
	 * its listeners, and onConfigurationChanged and cleanResource remove them.
	 */
	private Button detailquotesdelayedbg;
	
    private DBHelper mDbHelper;
    
    /**
     * Adapter feeding the gallery. releaseGallery replaces it with a new instance, so until
     * initGallery attaches that instance the gallery's own adapter may differ from this field.
     */
    private ViewAdapter stockView = null;
    
    /**
     * Static, so one reference is shared by every instance of the activity. It is showing while a
     * refresh chain runs, and onConfigurationChanged and setFlipperHandle test it to tell whether
     * loading is in progress.
     */
    public static ProgressDialog mRefreshDialog = null;
    
    /**
     * Saved indices as read from the database. Gallery positions map onto it with position % size,
     * and many methods reload it when it is null; releaseGallery and the adapter constructor
     * replace it with a fresh read.
     */
    private ArrayList<StockMajorIndicesItem> mStockListItem = null;

    /**
     * Symbol of the index being shown. It is seeded from the launching intent, updated by gallery
     * selection and menu actions, requested by each graph step, and handed back to the widget in
     * onPause.
     */
    private String selSymbol = null;
    
    private String mSelName;
    
    private StockClockGallery gallery;
    
    /**
     * The six graph periods in request order. Entry i is the i-th tab and fills slot i+1 of
     * mQueryResultArray, and findNextGraphPeriodIndex walks this array to chain the graph
     * requests.
     */
    private String[] mPeriodArray = { "1d", "5d", "1m", "3m", "6m", "1y" };
    /**
     * Period whose graph is drawn; selectTab and the tab-change listener overwrite it, and getView
     * reapplies it to cached pages.
     */
    private String mCurrentTab = mPeriodArray[0];
    
    private HttpDataManager mHttpDataManager;
    
    /**
     * Dialog references that onDestroy dismisses if set and cleanResource clears.
     */
    private Dialog mNetworkDialog = null;
    private Dialog mErrorDialog = null;
    private Dialog mNoUrl = null;
    
    /**
     * executeRefresh resets it to zero; on a failed quote request onHttpResult picks the toast
     * text by whether it is above zero.
     */
    private int mNetworkRetryCount;
    
    private int mGraphDataIndex = 0;
    
    // results=0: stock, 1: 1 day,...,6: 1y
    Object[] mQueryResultArray = new Object[7];
       
    /**
     * Gate for the refresh chain, where true means idle or aborted. executeRefresh starts only
     * when it is true and sets it false; onHttpResult drops results while it is true; the dialog's
     * cancel and dismiss listeners and the Add menu set it back to true.
     */
    private boolean mRequestCanceled = true;
    boolean mIsVisible = false;
    
    /**
     * Last quote list received from an indices request; cleanResource empties and drops it.
     */
    private ArrayList<StockMajorIndicesItem> mStocklist = null;
    
    /**
     * Ticker with one page per saved index. makeIndicesFlipper rebuilds it, and it must be looked
     * up again after every setContentView.
     */
    private ViewFlipper mIndicesFlipper;
    
    /**
     * One flag per wrapped gallery position marking that an automatic refresh was already started
     * for that index, so selecting it again does not repeat it. onCreate allocates 20 slots,
     * onResume clears them, and showDeleteDialog shifts them when an entry is removed.
     */
    private ArrayList<Boolean> refreshFlag = null;
    
    // for arrow
    private ImageView leftArrowImg;
    private ImageView rightArrowImg;
    /**
     * Period tab to open for each wrapped position. There are 20 entries, all starting at the
     * first period, and makeTab reads the entry for the selected position.
     */
    private ArrayList<String> mCurrentTabList = null;
    
    // for slog
    private static String keyBuf = "";
    /**
     * Target sequence of six volume-key codes joined as decimal strings. onKeyDown appends each
     * pressed key code to the static keyBuf and opens dialog 999 when the buffer equals this
     * string. Because keyBuf is static, a partial sequence is shared by all instances until
     * onPause or a match clears it.
     */
    private static final String mappingKey =
            String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);
    
    private TextView mSlogText = null;
    /**
     * Log state shown in dialog 999. It is copied from SLog.log_on each time the dialog is built
     * and flips only when the entered code matches.
     */
    private static Boolean mSlogState = false;
    private EditText mSlogEdit = null;
    
    private Toast toast;
    
    private Dialog mIndicesDialog = null;
    
    /**
     * Region labels for the Add dialog, filled in onCreate; entry i pairs with indicesSymbols[i].
     */
    public String[] indicesNames;
    
    /**
     * Comma-separated symbol lists handed to MenuIndicesAdd. Entries 0 to 4 line up with
     * indicesNames, and the Add dialog uses entry 5 in place of entry 0 when the network
     * operator's country code matches.
     */
    public final String[] indicesSymbols = { "^DJI,^IXIC,^GSPC,^FTSE,^GDAXI,^FCHI,^N225,^HSI,^STI",
            "^MERV,^BVSP,^GSPTSE,^MXX,^GSPC",
            "^AORD,^SSEC,^HSI,^BSESN,^JKSE,^KLSE,^N225,^NZ50,^STI,^KS11,^KQ11,^TWII",
            "^ATX,^BFX,^FCHI,^GDAXI,^AEX,^OSEAX,^MIBTEL,^IXX,^SMSI,^OMXSPI,^SSMI,^FTSE",
            "CMA.CA,^TA100",
            "^KS11,^KQ11,^DJI,^IXIC" };
    
    /**
     * Ticker page to restore after the ticker is rebuilt, or -1 for none. The progress dialog's
     * dismiss listener saves it and setFlipperHandle consumes it.
     */
    private int mFlipperDisplayedIndex = -1;
    /* 
     * onCreate
     */
    @Override
    public void onCreate(Bundle bundel) {
       	// Builds everything once. State is created in dependency order: flags, names, database
       	// helper, HTTP manager, adapter, and tab list come before the gallery that uses them.
       	super.onCreate(bundel); 
       	// Clears the shared flag that makes onActivityResult return to the caller and finish, so a
       	// value left from an earlier run does not end this screen.
       	if (Constants.bGotoIdel) {
            Constants.bGotoIdel = false;
        }
        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
        setContentView(R.layout.stockclockdetails);
        // Must be allocated before the ViewAdapter below, because the adapter constructor reads
        // refreshFlag.
        refreshFlag = new ArrayList<Boolean>();
        for(int i=0;i < 20;i++){
        	refreshFlag.add(false);
        }
        indicesNames = new String[5];
        indicesNames[0] = getResources().getString(R.string.tab_major_indices);
        indicesNames[1] = getResources().getString(R.string.major_index_america);
        indicesNames[2] = getResources().getString(R.string.major_index_asia_pacific);
        indicesNames[3] = getResources().getString(R.string.major_index_europe);
        indicesNames[4] = getResources().getString(R.string.major_index_africa_mideast);
        mDbHelper = new DBHelper(getApplicationContext());
        
        // The first manager; performGetQuote replaces it at the start of every refresh.
        mHttpDataManager = new HttpDataManager(this,mDbHelper);
        
        // Built before initGallery attaches it. Its constructor loads mStockListItem from the
        // database and sizes its page cache from that list.
        stockView = new ViewAdapter(getApplicationContext());
        
        mCurrentTabList = new ArrayList<String>();
        for(int h=0;h < 20;h++) mCurrentTabList.add(mPeriodArray[0]);
        
        selSymbol =  getIntent().getStringExtra("symbol");
        //after initial.. "Symbol" reset in case of screen rotation.
        getIntent().putExtra("symbol", "");
                
        // initGallery already selects selSymbol at its end; the next call repeats that selection.
        initGallery();
        
        setGallerySelect(selSymbol);
        
        // These lookups depend on the layout set above, and onConfigurationChanged repeats them
        // after inflating the layout again.
        mUpdateText = (TextView)findViewById(R.id.detaillastupdate);
        mUpdateText.setEllipsize(TextUtils.TruncateAt.END);
        mUpdateText.setSingleLine();
        mUpdateBtn = (ImageView)findViewById(R.id.detailupdatebutton);
        detailquotesdelayedbg = (Button)findViewById(R.id.detailquotesdelayedbg);
        ((ImageView)findViewById(R.id.block_a)).setOnClickListener(onBlockAClickListener);
        // Needs mUpdateBtn and detailquotesdelayedbg, which were assigned just above.
        regEventUpdateButton();
        mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);
    }
        
    /**
     * Attaches stockView and the selection and touch listeners to the gallery from the current
     * layout, then selects selSymbol. It expects releaseGallery, or onCreate, to have built the
     * adapter it attaches.
     */
    private void initGallery()
    {
    	gallery = (StockClockGallery) findViewById(R.id.gallery);
        gallery.setAnimationDuration(500);
        gallery.setSpacing(2);
        gallery.setFadingEdgeLength(0);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setAdapter(stockView);
        gallery.setOnItemSelectedListener(onGalleryItemSelectedListener);
        gallery.setOnTouchListener(onGalleryTouchListener);
        setGallerySelect(selSymbol);
    }
    
    /**
     * Detaches the gallery from its adapter and listeners and strips its current child pages. It
     * then reloads the list and builds a fresh ViewAdapter, leaving the gallery empty until
     * initGallery attaches that adapter.
     */
    private void releaseGallery()
    {
        mStockListItem = null;
        // The listener is removed first so the adapter changes below raise no callback into
        // onGalleryItemSelectedListener.
        gallery.setOnItemSelectedListener(null);
        stockView.notifyDataSetChanged();
        gallery.setAdapter(null);
        gallery.setOnTouchListener(null);
        // Clears the record tag that makeFlipper and updateBasicStockInfo put on each page's name
        // view, then empties the page.
        for (int iRemoveIndex = 0 ; iRemoveIndex < gallery.getChildCount() ; iRemoveIndex++)
        {
            ViewGroup vg = (ViewGroup) gallery.getChildAt(iRemoveIndex);
            if( vg != null )
            {
                if (vg.findViewById(R.id.detail_name) != null)
                {
                    if (vg.findViewById(R.id.detail_name).getTag() != null)
                    {
                        vg.findViewById(R.id.detail_name).setTag(null);
                    }
                }
            	vg.removeAllViews();
            }
        }
        // Reloaded before the adapter is built. getCount uses this list to size the new adapter's
        // page cache.
        mStockListItem = mDbHelper.selectAllIndicesList();
        stockView = new ViewAdapter(this);
    }
    
    /* 
     * onNewIntent
     */
    public void onNewIntent(Intent intent){
    	// Only a 'searchAdd' intent acts. It rebuilds the gallery around the passed symbol, or the
    	// current one if none is passed, redraws the fields, and starts a refresh unless the
    	// sender sets 'loadfinish'.
    	super.onNewIntent(intent);
    	if (intent.getStringExtra("type") != null && intent.getStringExtra("type").equalsIgnoreCase("searchAdd")) {
    	if (intent.getStringExtra("symbol") != null) {
    		selSymbol =  intent.getStringExtra("symbol");
    		}
    		refreshAllList();
    		releaseGallery();
    		initGallery();
    		setGallerySelect(selSymbol);
    		updateBasicStockInfo();
    		updateStockGraph(gallery.getSelectedView());
    		if (!intent.getBooleanExtra("loadfinish", false)) {
    			executeRefresh();
    		}
    	}
    }
    
    /**
     * Handles configuration changes in place. It drops listeners and view references from the old
     * layout, inflates the layout again, rebuilds gallery and ticker, and keeps any running
     * refresh alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	mIndicesFlipper.removeAllViews();
		mIndicesFlipper.setInAnimation(null);
		mIndicesFlipper.setOutAnimation(null);
		mIndicesFlipper=null;
    	mUpdateBtn.setOnClickListener(null);
    	mUpdateText=null;
    	detailquotesdelayedbg.setOnClickListener(null);
    	((ImageView)findViewById(R.id.block_a)).setOnClickListener(null);
    	mUpdateBtn=null;
    	detailquotesdelayedbg=null;
    	// The selection is reduced to a list index before the rebuild. For example, with 4 items
    	// and position 9 selected, 9 % 4 = 1, so the new gallery selects position 1, in its first
    	// copy of the list.
    	int gallerySel = gallery.getSelectedItemPosition()%mStockListItem.size();
    	// Runs while the old adapter is still attached, so its cached pages are torn down before
    	// releaseGallery replaces the adapter.
    	refreshAllList();
        setContentView(R.layout.stockclockdetails);
        releaseGallery();
        initGallery();
        gallery.setSelection(gallerySel);
    	mUpdateText = (TextView)findViewById(R.id.detaillastupdate);
        mUpdateText.setEllipsize(TextUtils.TruncateAt.END);
        mUpdateText.setSingleLine();
        mUpdateBtn = (ImageView)findViewById(R.id.detailupdatebutton);
        detailquotesdelayedbg = (Button)findViewById(R.id.detailquotesdelayedbg);
        regEventUpdateButton();
        // A visible refresh dialog means a chain may still be running, so the refresh animation
        // restarts on the new button. If the chain was not canceled, the manager's cancel state is
        // cleared so its results keep arriving; otherwise the dialog is closed.
        if (mRefreshDialog != null && mRefreshDialog.isShowing()) {            
            final AnimationDrawable ad;
            ad = (AnimationDrawable) mUpdateBtn.getDrawable();
            ad.start();
            if (!mRequestCanceled) {                
                if (gallery.getSelectedView() != null) {
                    ((TextView)gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(false);
                }
                mHttpDataManager.setCancelState(false);
             } else {
                   closeProgressDialog();
            }
        }
        // The ticker field was nulled at the top, so it is looked up in the new layout before
        // makeIndicesFlipper rebuilds it.
        mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);
        makeIndicesFlipper();
    	((ImageView)findViewById(R.id.block_a)).setOnClickListener(onBlockAClickListener);
    }
    
    /**
     * Requests quotes for every saved index in one call, with the answer returning to onHttpResult
     * as an indices result. An empty list sends an empty symbol array.
     */
    public void refreshIndice(){
    	ArrayList<StockMajorIndicesItem> items=mDbHelper.selectAllIndicesList();
    	String[] symbols=new String[items.size()];
    	for(int i=0;i<items.size();i++){
    		symbols[i]=items.get(i).getSymbol();
    	}
    	mHttpDataManager.requestIndices(symbols, this);
    }
    
    /**
     * Rebuilds the ticker from the database. It stops and empties the ticker, or looks it up when
     * the field is null, inflates one page per saved index with name, price, change and percent,
     * and starts cycling only when there are two or more pages.
     */
    public void makeIndicesFlipper() {
        if (mIndicesFlipper!=null){
			mIndicesFlipper.stopFlipping();
			mIndicesFlipper.removeAllViews();
        }
        else{
        	mIndicesFlipper = (ViewFlipper)findViewById(R.id.indices_flipper);
        }
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<StockMajorIndicesItem> indicesList=mDbHelper.selectAllIndicesList();
        for (int i = 0; i < indicesList.size(); i++) {
        	LinearLayout indicesLayout = (LinearLayout)inflater.inflate(R.layout.stockclockindicesflipper, null);
        	StockMajorIndicesItem indicesItem=indicesList.get(i);
        	TextView name=(TextView)indicesLayout.findViewById(R.id.indices_name);
        	name.setText(indicesItem.getName());
        	TextView price=(TextView)indicesLayout.findViewById(R.id.indices_price);
        	price.setText(Util.changeDigitFormat(indicesItem.getPrice(),getApplicationContext()));
        	TextView change=(TextView)indicesLayout.findViewById(R.id.indices_change);
        	ImageView change_icon=(ImageView)indicesLayout.findViewById(R.id.indices_stocksub_arrow_updown);
        	TextView percent=(TextView)indicesLayout.findViewById(R.id.indices_percent);
        	ImageView percent_icon=(ImageView)indicesLayout.findViewById(R.id.indices_stocksub_icon_plusminus);
        	// A null change, or one whose trimmed text starts with 'N', shows N/A in the neutral
        	// color with both icons hidden.
        	if(indicesItem.getChange()==null||indicesItem.getChange().trim().startsWith("N")){
        		change_icon.setVisibility(View.INVISIBLE);
        		percent_icon.setVisibility(View.INVISIBLE);
        		change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
        		percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
        		change.setText(getResources().getString(R.string.na));
        		percent.setText(getResources().getString(R.string.na) + "%");
        	}
        	else{
        		// The sign of the parsed change picks colors and icons. For a negative value the
        		// minus sign is stripped from both texts because the down icon shows direction;
        		// for example, change '-12.5' and percent '-0.3' display as 12.5 and 0.3% with the
        		// down and minus icons.
        		try{
        			Double changeValue=Double.valueOf(indicesItem.getChange());
        			if(changeValue>0){
        				change_icon.setImageResource(R.drawable.stock_arrow_icon_up_normal);
            			percent_icon.setImageResource(R.drawable.stock_arrow_icon_plus_normal);
            			change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
                		percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
                		change.setText(Util.changeDigitFormat(indicesItem.getChange(),getApplicationContext()));
                		percent.setText(Util.changeDigitFormat(indicesItem.getChangePercent(),getApplicationContext()) + "%");
        			}
        			else if(changeValue<0){
        				change_icon.setImageResource(R.drawable.stock_arrow_icon_down_normal);
            			percent_icon.setImageResource(R.drawable.stock_arrow_icon_minus_normal);
            			change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
                		percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
                		change.setText(Util.changeDigitFormat(indicesItem.getChange().replace("-", ""),getApplicationContext()));
                		percent.setText(Util.changeDigitFormat(indicesItem.getChangePercent().replace("-", ""),getApplicationContext()) + "%");
        			}
        			else{
        				change_icon.setVisibility(View.INVISIBLE);
                		percent_icon.setVisibility(View.INVISIBLE);
                		change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                		percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                		change.setText(Util.changeDigitFormat(indicesItem.getChange(),getApplicationContext()));
                		percent.setText(Util.changeDigitFormat(indicesItem.getChangePercent(),getApplicationContext()) + "%");
        			}
        		}
        		catch(Exception e){
        			// Any parse or formatting failure falls back to the same N/A display used for
        			// a missing change.
        			change_icon.setVisibility(View.INVISIBLE);
        			percent_icon.setVisibility(View.INVISIBLE);
        			change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
            		percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
            		change.setText(getResources().getString(R.string.na));
            		percent.setText(getResources().getString(R.string.na) + "%");
        		}
        	}
        	mIndicesFlipper.addView(indicesLayout);
        }
        if(mIndicesFlipper!=null){
    		// Cycling needs at least two pages; with one page the ticker stays still.
    		if (mIndicesFlipper.getChildCount() > 1 && !mIndicesFlipper.isAutoStart() ) {
    			setFlipperHandle();
    		}
    	}
    }
        
    /* 
     * onPause
     */
    @Override
    protected void onPause() {
    	// Clearing activityresult makes the next onResume rebuild the screen. Emptying the key
    	// buffer keeps a partial volume-key sequence from carrying over.
    	activityresult = false;
    	setKeyBuffer("", false);
		Util.setCurrentSymbol(this, selSymbol);
    	
    	// Only when the activity is closing: a manual-refresh action is broadcast if the user's
    	// list has entries, otherwise an update action. Either one carries the shown symbol, plus
    	// the launching widget ID when that ID is positive.
    	if (isFinishing()) {
    		Intent refresh_idle ;
			if (mDbHelper.getMyListSize() > 0) {
				refresh_idle = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
			} else {
				refresh_idle = new Intent("com.yahoofinance.revival.UPDATE");
			}
    		refresh_idle.putExtra("DETAIL_CURRENT_SHOWN_STOCK", selSymbol);
    		if (getIntent().getIntExtra("WIDGET_ID", -1) > 0) {
    			refresh_idle.putExtra("WIDGET_ID", getIntent().getIntExtra("WIDGET_ID", -1));
    		}
    		sendBroadcast(refresh_idle);
        }
        // Closing the dialog fires its dismiss listener, which marks the chain idle and cancels
        // the manager before the activity pauses.
        closeProgressDialog();
        super.onPause();
    }
    
    /**
     * Runs its rebuild only while activityresult is false, which onPause sets. The rebuild clears
     * every refresh flag, forces a gallery relayout, rebuilds the ticker, and tears down and
     * rebuilds the gallery, so database changes made by other screens appear.
     */
    @Override
    protected void onResume() {
        SLog.setContext(getApplicationContext());
        
        super.onResume();
        
        if (!activityresult) {
        	for (int i = 0; i < refreshFlag.size(); i++) {
        		refreshFlag.set(i, false);
        	}
        	gallery.forceSetLayout();
        	makeIndicesFlipper();
        	refreshAllList();
            releaseGallery();
            initGallery();
        }        
    }
    
    /* 
     * onKeyDown
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
        
        // Appends the key code, then trims the buffer to where the target sequence could begin, so
        // only a possible prefix of mappingKey is kept.
        setKeyBuffer(String.valueOf(keyCode), true);
        setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);

        boolean result = true;
        // event for return key.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
        	// Back returns the symbol at the selected wrapped position as 'selSymbol' with
        	// RESULT_OK and finishes, and the key counts as handled. An out-of-range index leaves
        	// the symbol empty.
        	if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
    		String symbol = "";
    		try {
    			symbol = mStockListItem.get(gallery.getSelectedItemPosition()%mStockListItem.size()).getSymbol();
    		} catch (ArrayIndexOutOfBoundsException e) {
    			e.printStackTrace();
    		}
    		Intent intent = getIntent();
    		intent.putExtra("selSymbol", symbol);
    		setResult(RESULT_OK, intent);
    		finish();
        }else{
            // The match is exact on the whole buffer, whose keys that could not begin the
            // sequence were dropped above. It is cleared on pause or after a match.
            if (getKeyBuffer().equals(mappingKey)) {
                showDialog(999);
                
                /* initialization */ 
                setKeyBuffer("", false);
            }
            // Every other key goes on to the default handling, whose result is returned.
            result = super.onKeyDown(keyCode,event);
        }
        return result;        
    }
    
    /**
     * Appends to, or replaces, the static key buffer.
     */
    private void setKeyBuffer(String key, boolean bAppend)
    {
        if( true == bAppend )
            keyBuf += key;
        else
            keyBuf = key;
    }
    
    private String getKeyBuffer()
    {
        return keyBuf;
    }
    
    /**
     * Stores the switch under 'slog_on' in the private 'prefs_slog' preferences and applies it to
     * SLog.log_on at once.
     */
    private void setSLog(boolean log_on)
    {
        SharedPreferences pref = getSharedPreferences("prefs_slog", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("slog_on", log_on);
        editor.commit();
        SLog.log_on = log_on;
    }
    
    /* 
     * onCreateDialog
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id) {
        // Dialog 999 is the log switch opened by the volume-key sequence. It shows the current
        // state and toggles it when the entered code matches.
        case 999:
            LayoutInflater dlgFactory = LayoutInflater.from(getApplicationContext());

            final View dlgView = dlgFactory.inflate(R.layout.slog_dialog, null);

            mSlogText = (TextView)dlgView.findViewById(R.id.username_view);
            mSlogEdit = (EditText)dlgView.findViewById(R.id.username_edit);
            
            mSlogState = SLog.log_on;
            
            if (null != mSlogText)
            {
                if (true == mSlogState.booleanValue() )
                {
                    mSlogText.setText("SLog State : On");
                }
                else
                {
                    mSlogText.setText("SLog State : Off");
                }
            }
            
            dialog = new AlertDialog.Builder(StockIndicesView.this) 
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("SLog")
            .setView(dlgView)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                // The state flips only when the code matches; otherwise an error toast appears.
                // setSLog then runs with whatever state results, and the input is cleared in both
                // cases.
                public void onClick(DialogInterface dialog, int whichButton) {
                
                    /* User clicked OK: toggle the log state when the code matches */
                    if( (null != mSlogEdit) && (null != mSlogText) )
                    {
                        
                        if( true == mSlogEdit.getText().toString().equals("1234567890") ) 
                        {
                            if( false == mSlogState.booleanValue() )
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
                
                    /* User clicked Cancel */
                    dialog.dismiss();
                }
            })
            .create();
            break;
        default:
            // Any other id gets the platform's default dialog for that id.
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
    /* 
     * onDestroy
     */
    @Override
    protected void onDestroy() { 
    	// Dismisses every dialog the activity may still hold, each in its own try so one failure
    	// does not skip the rest. It then stops the network threads and drops references.
    	super.onDestroy();
    	if (mRefreshDialog != null) {
    		try {
    	        mRefreshDialog.dismiss();
    		} catch (Exception e) {
    		
    		}
        }
        
        if (mNetworkDialog != null) {
        	try {
        		mNetworkDialog.dismiss();
        	} catch (Exception e) {
        		
        	}
        }
        
        if (mErrorDialog != null) {
        	try {
        		mErrorDialog.dismiss();
        	} catch (Exception e) {
        		
        	}
        }
        if (mNoUrl != null) {
        	try {
        		mNoUrl.dismiss();
        	} catch (Exception e) {
        		
        	}
        }
        RemoveAllThread();
        cleanResource();
    }

    /**
     * Marks the manager canceled, then drains its thread list from the front, interrupting each
     * thread that is still alive before removing it; the loop ends when the list is empty.
     */
    public void RemoveAllThread() {
        if (mHttpDataManager != null) {
            mHttpDataManager.setCancelState(true);
            
            if(mHttpDataManager.getHttpDataManager().mThread!= null){
            while(mHttpDataManager.getHttpDataManager().mThread.size() > 0) {
                if(mHttpDataManager.getHttpDataManager().mThread.get(0).isAlive()) {
                    mHttpDataManager.getHttpDataManager().mThread.get(0).interrupt();
                }
                mHttpDataManager.getHttpDataManager().mThread.remove(0);
            }
            }
        }
    }
    /**
     * Releases listeners, closes the database helper and nulls the fields that most methods read,
     * so nothing may use the activity's state after this runs.
     */
    public void cleanResource(){

    	if(detailquotesdelayedbg!=null){
    	detailquotesdelayedbg.setOnClickListener(null);
    	detailquotesdelayedbg.setOnKeyListener(null);
    	detailquotesdelayedbg = null;}
    	if(mExchangeFlipper!=null){
    	mExchangeFlipper.removeAllViews();
      mExchangeFlipper = null;}
    	if(mUpdateBtn!=null){
      mUpdateBtn = null;}
    	if(mDbHelper!=null){
      mDbHelper.close();
      mDbHelper = null;}
    	mUpdateText=null;
        
        // Nullize for minimize the memory
        mHttpDataManager = null;
        // mPeriodArray and mQueryResultArray are nulled here. The store and clear helpers and the
        // graph-result runnable test for null, so a result arriving late returns without touching
        // them.
        mPeriodArray = null;
        mRefreshDialog = null;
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
    		if (gallery.getSelectedView() != null && (TabHost)gallery.getSelectedView().findViewById(R.id.detailtabhost) != null)
    	        ((TabHost)gallery.getSelectedView().findViewById(R.id.detailtabhost)).removeAllViews();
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
    	
    	mStocklist = null;
    	if (refreshFlag != null) {
    		refreshFlag.clear();
    		refreshFlag = null;
    	}
    	if (mCurrentTabList != null) {
    		mCurrentTabList.clear();
    		mCurrentTabList = null;
    	}
    	toast = null;
    	mSlogEdit = null;
    	mIndicesDialog = null;
    }
    
    /**
     * Runs on each gallery selection. It hands edge positions to the gallery, records the symbol
     * and wrapped index, and starts an automatic refresh when that index lacks graph data or its
     * data is more than 30 minutes old.
     */
    AdapterView.OnItemSelectedListener onGalleryItemSelectedListener = new AdapterView.OnItemSelectedListener() 
    {
        public void onItemSelected(AdapterView<?> parent, View view,  int position, long id) 
        {
            
            if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
         
            // Positions in the first copy (below size) or the last copy (at or above twice size)
            // go to StockClockGallery.setPosition; middle-copy positions do not. For example, with
            // 4 items, positions 0 to 3 and 8 to 11 are passed on, while 4 to 7 are not.
            if (position < mStockListItem.size()) {
                ((StockClockGallery)parent).setPosition(position, view);
            } else if ( position >= (mStockListItem.size()*2) ) {
                ((StockClockGallery)parent).setPosition(position, view);
            }
            if (gallery.getSelectedView() != null) {
	            try
	            {
    	            selSymbol = mStockListItem.get(gallery.getSelectedItemPosition() % mStockListItem.size()).getSymbol();
    	            // Stored for the tab-change listener and onNothingSelected, which have no
    	            // position of their own.
    	            mViewPosition  = gallery.getSelectedItemPosition() % mStockListItem.size();
	                    // refresh when there is no graph data or it is older than 30 minutes
	                    if(
	                    		(!mDbHelper.hasGraphData(selSymbol)||System.currentTimeMillis()-Long.valueOf(mDbHelper.selectStockIndicesObject(selSymbol).getUpdateDate())>1000*60*30)&&
	                    		!refreshFlag.get(gallery.getSelectedItemPosition() % mStockListItem.size())
	                    ){
	                    	// The flag is set before executeRefresh, so reselecting this index
	                    	// does not start another refresh; the age limit is 1000*60*30 =
	                    	// 1,800,000 ms. executeRefresh does nothing while a chain runs, yet
	                    	// the flag stays set. Any exception in this block is swallowed and
	                    	// leaves the selection without an automatic refresh.
	                    	refreshFlag.set(gallery.getSelectedItemPosition() % mStockListItem.size(), true);
	                    	executeRefresh();
	                    }
	            }
	            catch (Exception e)
	            {
	
	            }
	           ((StockClockGallery)parent).fixSelectedItemMetadata();
            }

        }

        // Shows the update time of the index last recorded in mViewPosition.
        public void onNothingSelected(AdapterView<?> arg0) {
                updateDate(mDbHelper.getMainInfoTableUpdateTime(mStockListItem.get(mViewPosition % mStockListItem.size()).getSymbol()));
        }
    };
    
    View.OnTouchListener onGalleryTouchListener = new View.OnTouchListener() {
        // On finger up, records the wrapped selected index and shows that index's update time.
        // Returning false lets the gallery still handle the touch.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
                mViewPosition  = gallery.getSelectedItemPosition() % mStockListItem.size();
                
                try{
                    updateDate(mDbHelper.getMainInfoTableUpdateTime(mStockListItem.get(gallery.getSelectedItemPosition()%mStockListItem.size()).getSymbol()));
                } catch (ArrayIndexOutOfBoundsException e) {
                	
                }
            }
               
            return false;
        }
        
    };
    
    View.OnClickListener onBlockAClickListener = new View.OnClickListener() {
		// Opens a fixed finance web page in the browser.
		public void onClick(View v) {
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://finance.yahoo.com/"));
			startActivity(browserIntent);
		}    
    };
    
    /**
     * Ignores its argument and only notifies the adapter, so the gallery asks getView again.
     * Cached pages are reused and selectTab redraws their graph from the database.
     */
    private void updateStockGraph(View v) {
        stockView.notifyDataSetChanged();
    }
    
    /**
     * Fills one gallery page with the record for the given symbol: name and exchange come from the
     * saved list, quote fields from selectStockIndicesObject, and each null or blank field shows
     * N/A. It also updates the arrows and the more-info button. Nothing is filled when the
     * database has no record for the symbol.
     */
    private void makeFlipper(String symbol, View view) {        
        setArrowVisibility();
        ArrayList<StockMajorIndicesItem> list = mDbHelper.selectAllIndicesList();
        
        String exchange = "";
        // The loop does not stop at the first match, so with duplicate symbols the last entry's
        // name and exchange are used.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSymbol().equals(symbol)) {
                mSelName = list.get(i).getName();
                exchange = list.get(i).getExchange();
            }
        }
        
        if (mDbHelper.selectStockIndicesObject(symbol) != null) {
            
            StockMajorIndicesItem item = mDbHelper.selectStockIndicesObject(symbol);
            
            updateDate(item.getUpdateDate());
        
            
            final String linkURL = item.getLinkUrl(); 
            
            String change = item.getChange();
            String changePercent = null;
            
            ((TextView)view.findViewById(R.id.detail_name)).setText(mSelName);
            ((TextView)view.findViewById(R.id.detail_name)).setTag(item);
            
            ((TextView)view.findViewById(R.id.detail_exchage)).setText(exchange);
            ((TextView)view.findViewById(R.id.detail_name)).setTag(item);
           
            
            // The sign of the percent drives the display, and a negative value strips the minus
            // sign from change and percent. Zero shows the point-zero text, and a value such as
            // 'NaN' parses but fails every comparison, so it reaches the last branch and hides
            // both icons.
            if (item.getChangePercent() != null) {
                changePercent = item.getChangePercent();
                
                try {
                    double changePercentPrice = Double.valueOf(changePercent);
                    if (changePercentPrice < 0) {
                    	
                        change = change.replace("-", "");
                        changePercent = changePercent.replace("-", "");
                        
                        ((TextView)view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(255, 0, 0));
                        ((TextView)view.findViewById(R.id.detail_percent)).setTextColor(Color.rgb(255, 0, 0));
                                	            	           
                        ((ImageView)view.findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_down_normal);
                        ((ImageView)view.findViewById(R.id.detail_stocksub_icon) ).setImageResource(R.drawable.stock_arrow_icon_minus_normal);
                        ((TextView)view.findViewById(R.id.detail_change)).setText(Util.changeDigitFormat(change, getApplicationContext()));
                        ((TextView)view.findViewById(R.id.detail_percent)).setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
                        
                    } else if (changePercentPrice > 0) {
                        ((TextView)view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(153, 255, 32));
                        ((TextView)view.findViewById(R.id.detail_percent)).setTextColor(Color.rgb(153, 255, 32));
                        
                        ((ImageView)view.findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_up_normal);
                        ((ImageView)view.findViewById(R.id.detail_stocksub_icon) ).setImageResource(R.drawable.stock_arrow_icon_plus_normal);
                        
                        ((TextView)view.findViewById(R.id.detail_change)).setText(Util.changeDigitFormat(change, getApplicationContext()));
                        ((TextView)view.findViewById(R.id.detail_percent)).setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
                    } else if (changePercentPrice == 0) {
                        ((ImageView)view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                        ((ImageView)view.findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
                        ((TextView)view.findViewById(R.id.detail_change)).setText(getResources().getString(R.string.point_zero));
                        ((TextView)view.findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.point_zero) + "%");
                    } else {
                        ((ImageView)view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                        ((ImageView)view.findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ((ImageView)view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                    ((ImageView)view.findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
                }
            } else {
                ((ImageView)view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                ((ImageView)view.findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
            }
            
            // The price text size comes from Util.getTextSize using the formatted text's length,
            // so longer prices get a size chosen for their length.
            if (item.getPrice() != null && item.getPrice().length() != 0) {
                ((TextView)view.findViewById(R.id.detail_price)).setText(Util.changeDigitFormat(item.getPrice(), getApplicationContext()));
                ((TextView)view.findViewById(R.id.detail_price)).setTextSize(Util.getTextSize(getApplicationContext(), ((TextView)view.findViewById(R.id.detail_price)).getText().length()));
            } else {
                ((TextView)view.findViewById(R.id.detail_price)).setText(R.string.na);
            }
            // Each remaining field is formatted, and Util.setHVGATextSize then adjusts that view's
            // size from the same formatted text.
            if (item.getHigh() != null && item.getHigh().length() != 0) {
                ((TextView)view.findViewById(R.id.detailhigh)).setText(Util.changeDigitFormat(item.getHigh(), getApplicationContext()));
                Util.setHVGATextSize(Util.changeDigitFormat(item.getHigh(), getApplicationContext()), ((TextView)view.findViewById(R.id.detailhigh)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detailhigh)).setText(R.string.na);
            }
            if (item.getLow() != null && item.getLow().length() != 0) {
                ((TextView)view.findViewById(R.id.detaillow)).setText(Util.changeDigitFormat(item.getLow(),getApplicationContext()));
                Util.setHVGATextSize(Util.changeDigitFormat(item.getLow(), getApplicationContext()), ((TextView)view.findViewById(R.id.detaillow)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detaillow)).setText(R.string.na);
            }
            if (item.getVolume() != null && item.getVolume().length() != 0) {
                ((TextView)view.findViewById(R.id.detailvolume)).setText(Util.changeVolumeFormat(item.getVolume(), getApplicationContext()));
                Util.setHVGATextSize(Util.changeVolumeFormat(item.getVolume(), getApplicationContext()), ((TextView)view.findViewById(R.id.detailvolume)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detailvolume)).setText(R.string.na);
            }
            if (item.getPrevclose() != null && item.getPrevclose().length() != 0) {
                ((TextView)view.findViewById(R.id.detail_prev_close)).setText(Util.changeDigitFormat(item.getPrevclose(), getApplicationContext()));
                Util.setHVGATextSize(Util.changeDigitFormat(item.getPrevclose(), getApplicationContext()), ((TextView)view.findViewById(R.id.detail_prev_close)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detail_prev_close)).setText(R.string.na);
            }
            if (item.getOpen() != null && item.getOpen().length() != 0) {
                ((TextView)view.findViewById(R.id.detail_open)).setText(Util.changeDigitFormat(item.getOpen(), getApplicationContext()));
                Util.setHVGATextSize(Util.changeDigitFormat(item.getOpen(), getApplicationContext()), ((TextView)view.findViewById(R.id.detail_open)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detail_open)).setText(R.string.na);
            }
            if (item.getYearhigh() != null && item.getYearhigh().length() != 0) {
                ((TextView)view.findViewById(R.id.detail_52wk_high)).setText(Util.changeDigitFormat(item.getYearhigh(), getApplicationContext()));
                Util.setHVGATextSize(Util.changeDigitFormat(item.getYearhigh(), getApplicationContext()), ((TextView)view.findViewById(R.id.detail_52wk_high)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detail_52wk_high)).setText(R.string.na);
            }
            if (item.getYearlow() != null && item.getYearlow().length() != 0) {
                ((TextView)view.findViewById(R.id.detail_52wk_low)).setText(Util.changeDigitFormat(item.getYearlow(), getApplicationContext()));
                Util.setHVGATextSize(Util.changeDigitFormat(item.getYearlow(), getApplicationContext()), ((TextView)view.findViewById(R.id.detail_52wk_low)), false, getApplicationContext());
            } else {
                ((TextView)view.findViewById(R.id.detail_52wk_low)).setText(R.string.na);
            }
            
            // The more-info button opens the record's link URL, or the fixed finance page when the
            // link is null or blank.
            if ((Button)view.findViewById(R.id.more_info_btn) != null) {
            ((Button)view.findViewById(R.id.more_info_btn)).setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                	String url;
                    Intent intent;            
                    if ( (linkURL != null ) && !(linkURL.trim().equals("")) ) {
                    	url = linkURL;
                    } else {
                    	url = "https://finance.yahoo.com/";
                    }
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                }
              });
            }
    	}
    }
    
    /**
     * Renders the record for the current selSymbol.
     */
    private boolean updateBasicStockInfo()
    {
        return updateBasicStockInfo(selSymbol);
    }
    
    /**
     * Loads the record for the symbol, copies name and exchange from the saved list onto it, and
     * renders it into the selected page. Returns false when there is no record or the record has
     * no price.
     */
    private boolean updateBasicStockInfo(String sym)

    {
      StockMajorIndicesItem item = mDbHelper.selectStockIndicesObject(sym);
      ArrayList<StockMajorIndicesItem> StockDetailList = mDbHelper.selectAllIndicesList();
      if (item != null) {
          for (int i = 0;(i < StockDetailList.size())&&(item.getSymbol() !=null); i++) {
              if (item.getSymbol().equals(StockDetailList.get(i).getSymbol())) {
                  item.setName(StockDetailList.get(i).getName());   
                  item.setExchange(StockDetailList.get(i).getExchange());   
              } 
          }
          if (item != null && item.getPrice() != null) {
              return updateBasicStockInfo(item);
          }
      }
     return false;   
  }
    
    
    /**
     * Renders a record into the gallery's selected page. Returns true even when no page is
     * selected, in which case nothing is drawn; returns false only when no record can be found.
     */
    private boolean updateBasicStockInfo(StockMajorIndicesItem item)
    {
        StockMajorIndicesItem info = null;
        // A record that already has a price is used as given; otherwise it is reloaded from the
        // database by symbol.
        if(item.getPrice() != null)
        {
            info = item;
        }
        else
        {
            info = mDbHelper.selectStockIndicesObject(item.getSymbol());
        }
        if (null == info)
            return false;

        String change = info.getChange();
        String changePercent = info.getChangePercent();
    

        // Every view update below works on the selected page, so a missing page skips all of them.
        if( null != gallery.getSelectedView() )
        {
        
            // The same sign rules as makeFlipper: a negative percent strips the minus sign from
            // both texts and shows the down icons; zero shows point-zero; a NaN or parse failure
            // hides the icons.
            if (changePercent != null) {
                try {
                    double changePercentPrice = Double.valueOf(changePercent);
                    if (changePercentPrice < 0) {
                       
                        change = change.replace("-", "");
                        changePercent = changePercent.replace("-", "");
                        
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_change)).setTextColor(Color.rgb(255, 62, 34));
                                        	            	           
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_percent)).setTextColor(Color.rgb(255, 62, 34));
    
                        
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_down_normal);
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon) ).setImageResource(R.drawable.stock_arrow_icon_minus_normal);
    
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.VISIBLE);
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.VISIBLE);
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitFormat(change, getApplicationContext()));
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
                        
                    } else if (changePercentPrice > 0) {
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_change)).setTextColor(Color.rgb(183, 255, 0));
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_percent)).setTextColor(Color.rgb(183, 255, 0));
                        
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_up_normal);
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon) ).setImageResource(R.drawable.stock_arrow_icon_plus_normal);
    
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.VISIBLE);
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.VISIBLE);
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitFormat(change, getApplicationContext()));
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
                    } else if (changePercentPrice == 0) {
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_change)).setText(getResources().getString(R.string.point_zero));
                        ((TextView)gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.point_zero) + "%");
                    } else {
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                        ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                    ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
                }
            } else {
                ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                ((ImageView)gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon) ).setVisibility(View.INVISIBLE);
            }
            
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_name)).setTag(info);
            
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_name)).setText(info.getName());
           // Starts a refresh when the shown symbol has no graph data and its position is not
           // flagged. Unlike the selection listener, this path leaves the flag as it is.
           if(!mDbHelper.hasGraphData(selSymbol)&&!refreshFlag.get(gallery.getSelectedItemPosition() % mStockListItem.size())){
            executeRefresh();
           }
        // Writes change and percent again for non-zero values, using the strings that were already
        // stripped of a minus sign above.
        if (changePercent != null && !Util.isZeroValue(changePercent)) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitFormat(change, getApplicationContext()));
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitFormat(changePercent, getApplicationContext()) + "%");
        }
        
        if (info.getPrice() != null && info.getPrice().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_price)).setText(Util.changeDigitFormat(info.getPrice(), getApplicationContext()));
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_price)).setTextSize(Util.getTextSize(getApplicationContext(), ((TextView)gallery.getSelectedView().findViewById(R.id.detail_price)).getText().length()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_price)).setText(R.string.na);
        }
        if (info.getHigh() != null && info.getHigh().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detailhigh)).setText(Util.changeDigitFormat(info.getHigh(), getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detailhigh)).setText(R.string.na);
        }
        if (info.getLow() != null && info.getLow().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detaillow)).setText(Util.changeDigitFormat(info.getLow(),getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detaillow)).setText(R.string.na);
        }
        if (info.getVolume() != null && info.getVolume().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detailvolume)).setText(Util.changeVolumeFormat(info.getVolume(), getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detailvolume)).setText(R.string.na);
        }
        if (info.getPrevclose() != null && info.getPrevclose().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_prev_close)).setText(Util.changeDigitFormat(info.getPrevclose(), getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_prev_close)).setText(R.string.na);
        }
        if (info.getOpen() != null && info.getOpen().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_open)).setText(Util.changeDigitFormat(info.getOpen(), getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_open)).setText(R.string.na);
        }
        if (info.getYearhigh() != null && info.getYearhigh().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_52wk_high)).setText(Util.changeDigitFormat(info.getYearhigh(), getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_52wk_high)).setText(R.string.na);
        }
        if (info.getYearlow() != null && info.getYearlow().length() != 0) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_52wk_low)).setText(Util.changeDigitFormat(info.getYearlow(), getApplicationContext()));
        } else {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_52wk_low)).setText(R.string.na);
        }
            // Shows the record's update time, read as epoch milliseconds.
            updateDate(info.getUpdateDate());
        }
        return true;
    }
    
    /**
     * Prepares ticker cycling. It restores a saved page if that page still exists, sets the
     * push-up animations and a 3000 ms interval, and starts flipping only if no refresh dialog is
     * showing; showProgressDialog stops it during loading.
     */
    private void setFlipperHandle(){
        	if (mFlipperDisplayedIndex != -1 && mIndicesFlipper.getChildCount() > mFlipperDisplayedIndex) {
        		mIndicesFlipper.setDisplayedChild(mFlipperDisplayedIndex); 
            	mFlipperDisplayedIndex = -1;
            }
        	mIndicesFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
            mIndicesFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
            mIndicesFlipper.setFlipInterval(3000);
            if (mRefreshDialog == null || !mRefreshDialog.isShowing())
            {
                mIndicesFlipper.startFlipping();
            }
    }

    /**
     * Wires the refresh button to executeRefresh, and the delayed-quotes button to open a fixed
     * finance page on click or on Enter key-up. The key listener returns false so other key
     * handling continues.
     */
    private void regEventUpdateButton() {
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                executeRefresh();
            }
        });
        detailquotesdelayedbg.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://finance.yahoo.com/"));
        		startActivity(browserIntent);
        	}    
        });
        detailquotesdelayedbg.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP ) {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://finance.yahoo.com/"));
                    startActivity(browserIntent);
                }
                return false;
            }
        });
        
    }
    
    
    
    /**
     * Starts a refresh chain only when none is running, resetting the retry count. Calls made
     * during a chain are ignored.
     */
    private void executeRefresh() {

        if (mRequestCanceled) {
            mRequestCanceled = false;
            mNetworkRetryCount = 0;
            performGetQuote();
        }
    }   
    
    
  /**
   * Empties all seven result slots. Both the cancel and dismiss listeners call it, so the next
   * chain starts from empty slots.
   */
  void clearQueryResultArray() {
  	if (mQueryResultArray == null) return; 
      for (int i = 0; i < mQueryResultArray.length; i++) {
          mQueryResultArray[i] = null;
      }
  }

  /**
   * Slot 0 holds the quote list that saveQueryResultArray2Database writes first.
   */
  void storeStockData2QueryResultArray(Object data) {
  	if (mQueryResultArray == null) return; 
      mQueryResultArray[0] = data;
  }

  /**
   * Maps a period, ignoring case, to slot index+1; for example, '3m' is mPeriodArray[3] and goes
   * to slot 4. Null inputs and unknown periods are ignored.
   */
  void storeGraphData2QueryResultArray(String period, Object data) {
      if (null == data || mPeriodArray == null || period == null) {
          return;
      }
    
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

  /**
   * Writes a finished chain to the database: every quote row first, then the symbol's graph rows
   * replaced by an empty '0d' placeholder followed by each fetched period. A result of -90 at any
   * step skips the rest, sets -90 as the activity result and finishes. Returns false in that case
   * or when slot 0 has no rows, true otherwise.
   */
  boolean saveQueryResultArray2Database(String symbol) {
  	boolean bRet = true;
      String currentDate = Util.getTimestamp();
      ArrayList<StockMajorIndicesItem> list = (ArrayList<StockMajorIndicesItem>)mQueryResultArray[0];
      
      if (list == null || list.size() == 0 || list.get(0) == null)
      {
          return false;
      }
      
      // Only the first row is stamped. For the single-symbol request made by performGetQuote that
      // row is the shown index, whose update time the 30-minute check and updateDate read.
      list.get(0).setUpdateDate(currentDate);
      int query = 0;
      
      for (int i = 0 ; i < list.size() ; i++)
      {
          query = HttpDataManager.saveStocIndicesInfo(mDbHelper, list.get(i));
          if( query == -90)
          {
              break;
          }
      }
      
      // The loop stops at the first -90, so query holds that result or the last row's.
      if( query != -90)
      {
          query = mDbHelper.deleteGraphData(symbol);
      }

      if( query != -90)
      {
          GraphData buildGraph = buildEmptyGraphData(currentDate);
          query = mDbHelper.updateGraphData(symbol, "0d", buildGraph,
              currentDate);
      }

      if( query != -90)
      {

          // Slot j holds period mPeriodArray[j - 1], so slot 4 is saved as '3m'. A null slot from
          // a failed period is skipped, and any non-zero result stops the loop.
          for (int j = 1; j < mQueryResultArray.length; j++) {
              
              GraphData graphData = (GraphData) mQueryResultArray[j];

              if (graphData != null) {
                  graphData.setUpdateDate(currentDate);
                  query = mDbHelper.updateGraphData(symbol, mPeriodArray[j - 1],
                          graphData, currentDate);
                  if( query != 0 )
                  {
                      break;
                  }
              }
          }
      }
      

      // -90: database full
      if( query == -90)
      {
          if (Constants.DEB_PRINT)
          {
              SLog.e("", "DB Full Error");
          }
          
          // Hands -90 to the caller the same way onActivityResult passes it on when a child screen
          // reports it.
          setResult(query);
          finish();
  
          bRet = false;
      }
      return bRet;
  }

  /**
   * A single all-zero point stamped with the given time, stored under '0d' before the real period
   * rows.
   */
  GraphData buildEmptyGraphData(String time) {
      GraphData gd = new GraphData();
      StockGraphData sgd = new StockGraphData(0, 0, 0, 0, "");
      gd.addGraphData(sgd);
      gd.setUpdateDate(time);
      return gd;
  }

  /**
   * Returns the index of the period after the given one, 0 for null to start the chain, and -1 for
   * the last or an unknown period. For example, null gives 0 ('1d'), '3m' gives 4 ('6m'), and '1y'
   * gives -1 because the loop stops before the last entry.
   */
  int findNextGraphPeriodIndex(String period) {
      int nRet = -1;
      
      if (period == null) {
          return 0;
      }
      
      for (int i = 0; i < mPeriodArray.length - 1; i++) {
          if (period.equals(mPeriodArray[i])) {
              nRet = i + 1;
              break;
          }
      }
      
      return nRet;
  }
    

    
    // ************************************************************************************************
    //  Http Process Functions
    // ------------------------------------------------------------------------------------------------
    
    private void performGetQuote() {
    	// First step of the chain. It makes a new HTTP manager, shows the progress dialog, and
    	// requests the quote of the selected index only; the answer returns to onHttpResult as an
    	// indices result.
    	if (mStockListItem == null) {
            mStockListItem = mDbHelper.selectAllIndicesList();
         }
    	mHttpDataManager = new HttpDataManager(this,mDbHelper);
        showProgressDialog();     
        try {
        	String[] symbols={mStockListItem.get(gallery.getSelectedItemPosition() % mStockListItem.size()).getSymbol()};
          	mHttpDataManager.requestIndices(symbols, this);
        } catch (ArrayIndexOutOfBoundsException e) {
        	
        }        
    }
    
    /**
     * Requests, for selSymbol, the graph of the period after the given one; for example, null
     * requests '1d'. After the last period, or when the manager is gone, nothing is sent.
     */
    private void performGetGraphData(String period) {
        // Convert Period value to its index
    
        int nIndex = findNextGraphPeriodIndex(period);
    
        if (nIndex != -1 && mHttpDataManager != null) {
            mHttpDataManager.requestGraph(this.selSymbol, mPeriodArray[nIndex], this);
        }
    }

    
    /**
     * Clears and inflates the menu again on every opening, so the choice of menu follows the
     * current number of saved indices.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        if (menu != null) {
            if(menu.size() != 0) {
                menu.clear();
            }
            
            MenuInflater inflater = getMenuInflater();
            if (mDbHelper.getMyIndicesSize()>=10) {     // 아이템이 10개 이상인 경우 menu에서 Add 버튼을 비활성화
                inflater.inflate(R.menu.stockclockmajormaxmenu, menu);
            } else {
                inflater.inflate(R.menu.stockclockmajormenu, menu);
            }
            
            return true;
        }
        
        return false;
    }
    
    
    
    /**
     * Market finishes. Search and Settings record the selected symbol and start their screens with
     * request codes 30 and 10. Delete asks for confirmation, and Add marks the chain idle and
     * offers the region list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        switch (item.getItemId()) {
        case R.id.menu_detail_Market:
            finish();
            return true;
        case R.id.menu_detail_Search:
            i = new Intent(getApplicationContext(), MenuSearch.class);
            i.setFlags(30);
            try {
	            selSymbol = mStockListItem.get(gallery.getSelectedItemPosition() % mStockListItem.size()).getSymbol();
            } catch (ArrayIndexOutOfBoundsException e) {
            	
            }
            startActivityForResult(i, 30);
            return true;
        case R.id.menu_detail_Setting:
            i = new Intent(getApplicationContext(), MenuSettings.class);
            try {
	            selSymbol = mStockListItem.get(gallery.getSelectedItemPosition() % mStockListItem.size()).getSymbol();
            } catch (ArrayIndexOutOfBoundsException e) {
            	
            }
            startActivityForResult(i, 10);

            return true;
            
            
        case R.id.menu_detail_Delete:
        	showDeleteDialog();
            return true;
            
        case R.id.menu_detail_Add:        	
        	// Marks the chain idle so results from a running refresh are dropped while the add
        	// screen is in use.
        	mRequestCanceled = true;
        	mIndicesDialog = new AlertDialog.Builder(this)
    			.setTitle(getString(R.string.add_major_index))
    			.setItems(indicesNames, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					String symbols = null;
    					// Region 0 picks its list by mobile country code, the first three digits
    					// of the network operator string. Other regions use indicesSymbols[which]
    					// directly.
    					if (which == 0) {
    						// network operators with MCC 450 get the Korean major indices
    						TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    						if (mTelephonyManager != null && mTelephonyManager.getNetworkOperator() != null
    								&& mTelephonyManager.getNetworkOperator().length() > 3
    								&& mTelephonyManager.getNetworkOperator().substring(0, 3).equals("450")) {
    							symbols = indicesSymbols[5];
    						} else {
    							symbols = indicesSymbols[0];
    						}
    					} else {
    						symbols = indicesSymbols[which];
    					}
    					Intent intent = new Intent(StockIndicesView.this, MenuIndicesAdd.class);
    		            intent.setFlags(30);
    		            intent.putExtra("fullsymbol", symbols);
    		            intent.putExtra("title", indicesNames[which]);
    		            intent.putExtra("after_add_goto_list", true);
    		            // Request code 10 has no branch of its own in onActivityResult, so it
    		            // reaches the final rebuild.
    		            startActivityForResult(intent, 10);
    					mIndicesDialog.dismiss();
    				}
    			})
    			.show();
        	return true;
        }
        return false;
    }
    
    /** 
     * onActivityResult called when Activity started forResult is finished.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every return from a child screen rebuilds the gallery around a symbol, except when the
        // list is empty or the child reported -90; those two cases pass a result up and finish.
        super.onActivityResult(requestCode, resultCode, data);
        // When the shared flag is set, Constants.symbol is returned to the caller and the activity
        // finishes, but the rest of the method still runs afterwards.
        if (Constants.bGotoIdel) {
            Intent intent = getIntent();
            SLog.e("", Constants.symbol);
        	intent.putExtra("selSymbol", Constants.symbol);
        	setResult(RESULT_OK, intent);
        	finish();
        }
        
        // Local copy: the symbol chosen below goes to setGallerySelect, and the field itself is
        // not assigned here.
        String selSymbol = this.selSymbol;
        // Clears the flag of the current position so that selecting it again can start an
        // automatic refresh.
        refreshFlag.set(gallery.getSelectedItemPosition() % mStockListItem.size(), false);    
        if ( mDbHelper.getMyIndicesSize() == 0 ) {
    		this.setResult(RESULT_OK, getIntent());
    		finish();
        }else if (resultCode == -90) {
        	setResult(resultCode);
			finish();
        } else if (requestCode == 30 && data != null) {//Search
            if (data.getStringExtra("symbol") != null) {
                selSymbol = data.getStringExtra("symbol");
            }
            refreshAllList();
            releaseGallery();
            initGallery();
            setGallerySelect(selSymbol);
            updateBasicStockInfo();
        } else if (requestCode == 40 && data != null) {
        	if (data.getStringExtra("selSymbol") != null) {
        		selSymbol = data.getStringExtra("selSymbol");
        	}
        	refreshAllList();
        	releaseGallery();
        	initGallery();
        	setGallerySelect(selSymbol);
        	updateBasicStockInfo();
        } else {
        	refreshAllList();
            releaseGallery();
            initGallery();
            setGallerySelect(selSymbol);
        	updateBasicStockInfo();
        }
    }
    
    /**
     * Tears down the cached pages of whichever adapter is attached now, which may differ from
     * stockView until initGallery runs.
     */
    private void refreshAllList() {
        ((ViewAdapter)gallery.getAdapter()).refreshAllList();
    }
    
    /**
     * Selects the first list entry whose symbol equals the given one, or position 0 when none
     * matches or the symbol is null. The index falls in the gallery's first copy; for example, the
     * third entry selects position 2.
     */
    private void setGallerySelect(String symbol) {
        if(mStockListItem == null) {
            mStockListItem = mDbHelper.selectAllIndicesList();
        }
        int index = 0;
        for (int i = 0; i < mStockListItem.size(); i++) {
            if (mStockListItem.get(i).getSymbol().equals(symbol)) {
                index = i;
                break;
            }
        }
        gallery.setSelection(index);
    }
    
    /** Show progress in dialog while loading graph and basic data. */
    private void showProgressDialog() {
    	// Blocks tab changes through the gallery and turns off the name view's selected state
    	// while loading; the dismiss listener turns it back on.
    	gallery.setChangeTabStatus(false);
        if (gallery.getSelectedView() != null) {
            ((TextView)gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(false);
        }
        
        final AnimationDrawable ad;
        ad = (AnimationDrawable) mUpdateBtn.getDrawable();
       
        // Posted to the refresh button, so the animation, ticker stop and dialog creation run from
        // the UI thread's queue after the current callback. A dialog still showing is dismissed
        // and replaced.
        mUpdateBtn.post(new Runnable() {
            public void run() {
                ad.start();
                
                if (mRefreshDialog != null && mRefreshDialog.isShowing()) {                
                    mRefreshDialog.dismiss();
                    mRefreshDialog = null;
                }
                mIndicesFlipper.stopFlipping();
                
                mRefreshDialog = ProgressDialog.show(StockIndicesView.this, null,
                        getString(R.string.loading_message), true, true, new DialogInterface.OnCancelListener() {
                    // Cancel marks the chain aborted, empties the slots and cancels the manager,
                    // so later results are dropped; dismissal follows cancel.
                    public void onCancel(DialogInterface dialog) {
                        mRequestCanceled = true;
                        clearQueryResultArray();
                        if( null != mHttpDataManager )                    
                            mHttpDataManager.setCancelState(true);
                    }
                });
                mRefreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                   
                    // Runs on every dismissal, whether from cancel or from a finished chain. It
                    // stops the animation, reselects the name, marks the chain idle, cancels the
                    // manager, and rebuilds the ticker on its current page.
                    @Override public void onDismiss(DialogInterface dialog) {
                        clearQueryResultArray();
                        if(mUpdateBtn != null) {
	                        AnimationDrawable ad = (AnimationDrawable) mUpdateBtn.getDrawable();
	                        ad.stop();
                        	if (gallery != null && gallery.getSelectedView() != null && (TextView)gallery.getSelectedView().findViewById(R.id.detail_name) != null) {
	                        	((TextView)gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(true);
	                        }
	                        mRequestCanceled = true;
	                        if (mHttpDataManager != null) {
	                        	mHttpDataManager.setCancelState(true);
	                        }
                        }
                        if (mIndicesFlipper!=null) {
                        	mFlipperDisplayedIndex = mIndicesFlipper.getDisplayedChild();
                        	makeIndicesFlipper();
                        }
                    }
                });
                 
                
            }
        });        
    }
    
    /** 
     * closeProgressDialog
     * dismiss the progress window.
     */
    private void closeProgressDialog() {
    	// Dismissal errors are swallowed; the dismiss listener does the actual cleanup.
    	if (mRefreshDialog != null) {
    		try {
    	        mRefreshDialog.dismiss();
    		} catch (Exception e) {
    	        	  
    		}
        }
    }
    
    /** 
     * updateDate
     * set text which update time.
     * @param date update time in milliseconds
     */
    private void updateDate(String date) {
    	// Reads the date as epoch milliseconds in a decimal string and shows it with the device's
    	// date and time formats after the last-updated label. A null date leaves the text as it
    	// was, while a non-numeric one throws NumberFormatException from Long.valueOf.
    	Format dateFormat = DateFormat.getDateFormat(getBaseContext());
    	Format timeFormat = DateFormat.getTimeFormat(getBaseContext()); 	    
    	if (date != null) {
    		long updateDate = Long.valueOf(date);
    		mUpdateText.setText(getResources().getString(R.string.last_updated)+" "+dateFormat.format(updateDate)+" "+timeFormat.format(updateDate));	    
	    }
    }
    
    
    // ########################################################################################
    //
    //                                   HttpResultReceiver
    //                                     Implementation
    //
    // ----------------------------------------------------------------------------------------

    public void onHttpResult(final int what, final int resultCode, final Object param,
            final Object result) {
        // Called by HttpDataManager. Each accepted result is posted to httpHandler and checked
        // against the gate again there, because a cancel can arrive between delivery and
        // execution.
        if (mRequestCanceled) {
            return;
        }
        // 103: graph request, 105: indices request
        if (what == 103) {
            // Graph result: the param array carries the symbol and period the request was made
            // for.
            httpHandler.postDelayed(new Runnable(){
                public void run(){
                    Object newParam[] = (Object[]) param;
                    GraphData newResult = (GraphData) result;

                    String symbol = (String) newParam[0];
                    String period = (String) newParam[1];
                
          
                    if (mRequestCanceled != true) {
                      
                        // A failed period leaves its slot empty, but the chain still moves on to
                        // the next period.
                        if (resultCode == 0) {
                            storeGraphData2QueryResultArray(period, newResult);
                        }
                        
                        if( (period != null) && (null != mPeriodArray) )
                        {
                            // The last period completes the chain: save, redraw the selected page
                            // if the save succeeded, and clear this position's flag. Then it
                            // either requests all indices when the first saved row has no update
                            // date yet, or closes the dialog. Earlier periods request the next
                            // one.
                            if( period.equalsIgnoreCase(mPeriodArray[mPeriodArray.length - 1]) )
                            {
                                boolean bRet = saveQueryResultArray2Database(symbol);
                                if(bRet){
                                	gallery.forceSetLayout();
                                	updateStockGraph(gallery.getSelectedView());
                                	updateBasicStockInfo();
                                	stockView.selectTab(mCurrentTab,gallery.getSelectedView(),gallery.getSelectedItemPosition() % mStockListItem.size());
                                }
                                refreshFlag.set(gallery.getSelectedItemPosition() % mStockListItem.size(), false);
                                if(mDbHelper.selectAllIndicesList().size()>0){
                                	if(mDbHelper.selectAllIndicesList().get(0).getUpdateDate()==null){
                                		refreshIndice();
                                	}
                                	else{
                                		closeProgressDialog();
                                	}
                                }
                                else{
                                	closeProgressDialog();
                                }
                            }
                            else
                            {
                                performGetGraphData(period);
                            }
                        }
                    }
                }
            },5);
        } else if (what == 105) {
            // A successful indices result stores the list in slot 0 and starts the graph requests
            // at the first period.
            if (resultCode == 0) {
                httpHandler.postDelayed(new Runnable(){
                    public void run() {
                        if (mRequestCanceled != true) {
                            mStocklist = (ArrayList<StockMajorIndicesItem>) result;
                            if (mStocklist != null) {
                                storeStockData2QueryResultArray(mStocklist);
                                performGetGraphData(null);
                            }
                        }
                    }
                },10);
                
            } else {

                // A failed indices request ends the chain at once, and the toast tells a missing
                // network apart from a failed access.
                closeProgressDialog();
                mHttpDataManager.setCancelState(true);
                this.mRequestCanceled = true;
                
                if (!checkNetwork()) {
                	Util.toast(this, this.getResources().getString(R.string.message_service_not_available));
                } else {
                    if (this.mNetworkRetryCount > 0) {
                        Util.toast(this, this.getResources().getString(R.string.error_network_access_check));
                    } else {
                        Util.toast(this, this.getResources().getString(R.string.network_connection_error));
                    }
                }
            }
        }
    }
    
    /**
     * Network availability as reported by Util.checkNetwork.
     */
    private boolean checkNetwork() {
        return Util.checkNetwork(this);
    }
    
    /**
     * Confirms deleting the shown index. On OK it shifts the refresh flags, deletes selSymbol's
     * row and broadcasts an update, then finishes after 2000 ms if no index remains, or rebuilds
     * the gallery otherwise.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        dialog.setView(inflater.inflate(R.layout.delete_dialog, null));
        dialog.setTitle(R.string.menu_delete_title);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        
        dialog.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface cacheDialog, int cacheWhichButton) {
            	ArrayList<String> symbol_items = new ArrayList<String>();
            	// Flags after the deleted item move down one slot and the last slot becomes false.
            	for (int i = gallery.getSelectedItemPosition() % mStockListItem.size(); i < refreshFlag.size()-1; i++) {
            		// For example, deleting position 2 copies flag 3 into slot 2, flag 4 into slot
            		// 3, and so on up to the final slot.
            		refreshFlag.set(i, refreshFlag.get(i+1));
            	}
            	refreshFlag.set(refreshFlag.size()-1, false);
            	symbol_items.add(selSymbol);
            	
                if (symbol_items.size()>0) {
                    
                    mDbHelper.deleteIndicesRows(symbol_items);
                    
                    
                    Intent updateIntent = new Intent("com.yahoofinance.revival.UPDATE");
                    sendBroadcast(updateIntent);
                }
                
                if ( mDbHelper.getMyIndicesSize() == 0 ) {
                    // close the activity 2 seconds after the last item is deleted
                	Handler handle = new Handler();
                    // The 2000 ms delay lets the update broadcast go out before the screen closes.
                    handle.postDelayed(new Runnable(){
                        public void run() {
                            StockIndicesView.this.finish();
                        }
                    }, 2000);
                }
                else {
                    refreshAllList();
                    
                    releaseGallery();
                    initGallery();
                    setArrowVisibility();
                }
            }
        });
        
        dialog.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface cacheDialog, int cacheWhichButton) {

            }
        });
        dialog.show();
    }
    
    /**
     * Shows both arrows for two or more indices and hides them for one; an empty list leaves them
     * unchanged. It needs the arrow fields that initStockClockView assigns.
     */
    public void setArrowVisibility() {
        if(mStockListItem == null) {
            mStockListItem = mDbHelper.selectAllIndicesList();
        }
        if(mStockListItem != null) {
            if(mStockListItem.size() > 0) {
                if(mStockListItem.size() < 2) {
                    leftArrowImg.setVisibility(View.GONE);
                    rightArrowImg.setVisibility(View.GONE);
                }
                else {
                    leftArrowImg.setVisibility(View.VISIBLE);
                    rightArrowImg.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * onPause sets it false, and onResume rebuilds the screen only while it is false.
     */
    private boolean activityresult=false;

    /**
     * Created along with the activity on the main thread, so runnables posted from onHttpResult
     * run on the UI thread, where views may be changed.
     */
    private Handler httpHandler = new Handler();

    /**
     * Serves a wrap-around list of detail pages: three copies of the saved indices when there are
     * two or more, each position mapped to an entry by position % size. Built pages are cached per
     * position in convertView.
     */
    class ViewAdapter extends BaseAdapter {
        // ************************************************************************************
        //  Fields
        // ------------------------------------------------------------------------------------
        private int mGraphDataLength = 0;
        /**
         * List index of the page most recently requested by getView.
         */
        private int realPosition = -1;
        LayoutInflater inflater = LayoutInflater.from(StockIndicesView.this);
        /**
         * Page cache indexed by gallery position and sized by getCount at construction.
         * refreshAllList tears the pages down and empties the slots.
         */
        private View[] convertView;
        
        // ************************************************************************************
        //  Methods
        // ------------------------------------------------------------------------------------
        
        public ViewAdapter(Context _c) {
        	// Reloads the shared list. Flags are added only when refreshFlag is still empty, one
        	// per saved entry.
        	mStockListItem = mDbHelper.selectAllIndicesList();
            if (refreshFlag.size() == 0) {
            	for (int i = 0; i < mStockListItem.size(); i++) {
            		refreshFlag.add(false);
            	}
            }
            convertView = new View[getCount()];
        }
        
        /**
         * Dismantles each cached page: graph views are closed, children and listeners detached,
         * tabs cleared, and the slot emptied so getView builds the page again.
         */
        public void refreshAllList() {
        	if (convertView != null) {
                for (int i = 0; i < convertView.length; i++) {
                	if( convertView[i] != null )
                	{
	                	convertView[i].clearFocus();
	                	if (((LineGraphView)convertView[i].findViewById(R.id.detail_linegraph)) != null) {
		                	((LineGraphView)convertView[i].findViewById(R.id.detail_linegraph)).close();
	                		((RelativeLayout)convertView[i].findViewById(R.id.tab1_linegraphlayout)).removeAllViews();
	                	}
	                	if (((BarGraphView)convertView[i].findViewById(R.id.detail_bargraph)) != null) {
		                	((BarGraphView)convertView[i].findViewById(R.id.detail_bargraph)).close();
	                		((RelativeLayout)convertView[i].findViewById(R.id.tab1_bargraphlayout)).removeAllViews();
	                	}
	                	if(((LinearLayout)convertView[i].findViewById(R.id.tab1))!=null){
	                		((LinearLayout)convertView[i].findViewById(R.id.tab1)).removeAllViews();
	                	}	                	
	                	((TextView)convertView[i].findViewById(R.id.detail_name)).setTag(null);

	                	TabHost tabHost = ((TabHost)convertView[i].findViewById(R.id.detailtabhost));
	                	tabHost.getTabWidget().removeAllViews();
	                	ScrollView scroll = ((ScrollView)convertView[i].findViewById(R.id.detail_list));
	                	if(((RelativeLayout)convertView[i].findViewById(R.id.block_b))!=null){
	                		((RelativeLayout)convertView[i].findViewById(R.id.block_b)).removeAllViews();
	                		if(((ViewGroup)convertView[i].findViewById(R.id.block_b).getParent())!=null){
	                			((ViewGroup)convertView[i].findViewById(R.id.block_b).getParent()).removeAllViews();
	                		}
	                	}
	                	tabHost.clearFocus();
	                	tabHost.setFocusable(false);
	                	tabHost.clearAllTabs();
	                	tabHost.removeAllViews();
	                	tabHost.setOnTabChangedListener(null);
	                	if((ViewGroup)tabHost.getParent()!=null){
	                		((ViewGroup)tabHost.getParent()).removeAllViews();
	                	}
	                	scroll.setVerticalScrollBarEnabled(false);
	                	scroll.setOnTouchListener(null);
	                	scroll.clearFocus();
	                	scroll.setFocusable(false);
	                	scroll.removeAllViews();
	                	if((ViewGroup)scroll.getParent()!=null){
	                		((ViewGroup)scroll.getParent()).removeAllViews();
	                	}
	     	            
	                	((ViewGroup)convertView[i]).removeAllViews();
	     	            ((ViewGroup)convertView[i]).removeAllViewsInLayout();
	     	           	convertView[i] = null ;
                	}
                }
        	}
        }
        
        // The number of items in the list
        public int getCount() {
        	// With two or more items returns three copies for wrap-around scrolling; for example,
        	// 4 items give 12 positions. With zero or one item it returns just the list size.
        	if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
            if (mStockListItem.size() > 1)
                return mStockListItem.size()*3;
            else 
                return mStockListItem.size();
        }

        // Returns the symbol at the wrapped position
        public String getItem(int position) {
        	// Positions past the list wrap; for example, position 9 with 4 items returns entry 1's
        	// symbol.
        	if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
        	String symbol = null;
        	if (position >= mStockListItem.size())
        	{
        		try {
        			symbol = mStockListItem.get(position%mStockListItem.size()).getSymbol();
        		} catch (ArrayIndexOutOfBoundsException e) {

        		}
        	} else {
        		symbol = mStockListItem.get(position).getSymbol();
        	}
            return symbol;
        }

        // Since the data comes from an array just use the position
        public long getItemId(int position) {
            // Item id is the raw gallery position.
            return position;
        }

        // Make a view to hold each row.
        @Override
        public View getView(int position, View convertViews, ViewGroup parent) {
        	// Wraps the position to a list index; for example, position 9 with 4 items gives 1. A
        	// cached page is shown again on the current tab; otherwise a new page is inflated,
        	// filled, given tabs, set to the current tab and cached.
        	realPosition = position;
            if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
            if (realPosition >= mStockListItem.size()) realPosition = position % mStockListItem.size();
            String sym = "";
            try {
                sym = mStockListItem.get(realPosition).getSymbol();
            } catch (ArrayIndexOutOfBoundsException e) {
            	
            }

            RelativeLayout stockDetailLayout;
           	// The bound check is needed because the cache was sized when the adapter was built;
           	// positions beyond it are built fresh each time and not cached.
           	if ( position < convertView.length && convertView[position] != null) {
           		selectTab(mCurrentTab,convertView[position],realPosition);
	            stockDetailLayout = (RelativeLayout)convertView[position];
           	} else {
                stockDetailLayout = (RelativeLayout) inflater.inflate(R.layout.stockclockindicedetailinflate, null);
                initStockClockView(stockDetailLayout,realPosition);
                makeFlipper(sym, stockDetailLayout);
                makeTab(stockDetailLayout);
                selectTab(mCurrentTab, stockDetailLayout, realPosition);   //Reset to the tab being displayed
                if (position < convertView.length) convertView[position] = stockDetailLayout;
                stockDetailLayout.setLayoutParams(new Gallery.LayoutParams(
                         RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            return stockDetailLayout;
        }
        
        /**
         * Inflates the tab layout for this period's tag, labels it in white, and adds a tab whose
         * tag is the period and whose content is the shared tab1 view. Returns the label view.
         */
        private TextView makePeriodTab(String tabName, String tag,int imgID, View view){
        	LayoutInflater mLayout = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	LinearLayout layout;
        	int resID = -1;
            if (tag.equals(mPeriodArray[0])) resID = R.layout.stockclockdetail_tab_infliate_1;
            else if (tag.equals(mPeriodArray[1])) resID = R.layout.stockclockdetail_tab_infliate_2;
            else if (tag.equals(mPeriodArray[2])) resID = R.layout.stockclockdetail_tab_infliate_3;
            else if (tag.equals(mPeriodArray[3])) resID = R.layout.stockclockdetail_tab_infliate_4;
            else if (tag.equals(mPeriodArray[4])) resID = R.layout.stockclockdetail_tab_infliate_5;
            else if (tag.equals(mPeriodArray[5])) resID = R.layout.stockclockdetail_tab_infliate_6;
                
        	layout = (LinearLayout)mLayout.inflate(resID,null);
            TextView lb = (TextView)layout.findViewById(R.id.detail_tab);
            lb.setTag(tag);
            lb.setText(tabName);
            lb.setTextColor(Color.WHITE);
            
            ((TabHost)view.findViewById(R.id.detailtabhost)).addTab(((TabHost)view.findViewById(R.id.detailtabhost)).newTabSpec(tag).setIndicator( layout ).setContent(R.id.tab1));
            
            return lb;

        }
    
        /**
         * Sets up the TabHost, adds six tabs in mPeriodArray order, opens the tab stored in
         * mCurrentTabList for the selected position, and redraws the graph whenever the tab
         * changes.
         */
        private void makeTab(final View view) {

           ((TabHost)view.findViewById(R.id.detailtabhost)).setup();
       
            makePeriodTab(getResources().getString(R.string.one_day), mPeriodArray[0],R.drawable.tab_selector, view);
            // String.format fills each count into its label pattern, such as 5 for the five-day
            // tab.
            makePeriodTab(String.format(getResources().getString(R.string.five_day), 5), mPeriodArray[1],R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.one_month), 1), mPeriodArray[2],R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.three_month), 3), mPeriodArray[3],R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.six_month), 6), mPeriodArray[4],R.drawable.tab_selector, view);
            makePeriodTab(getResources().getString(R.string.one_year), mPeriodArray[5],R.drawable.tab_selector, view);
            
            int nCurrentTabIndex = 0;
            
            for (int i = 0; i < mPeriodArray.length; i++) {
                // The loop keeps the last match; since the periods are distinct, at most one
                // matches.
                if (mPeriodArray[i].equals(mCurrentTabList.get(gallery.getSelectedItemPosition() % mStockListItem.size()))) {
                    nCurrentTabIndex = i;
                }
            }
            
            ((TabHost)view.findViewById(R.id.detailtabhost)).setCurrentTab(nCurrentTabIndex);
            
            ((TabHost)view.findViewById(R.id.detailtabhost)).setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String arg) {
                    mCurrentTab = arg;
                    // Draws for mViewPosition, the index last recorded by the selection or touch
                    // listener, rather than for the position this page was built for.
                    selectTab(arg,view,mViewPosition);
                }
            });
        }
        
        /**
         * Draws one period's data into a page. With one point or none it shows the no-chart state
         * and its background; otherwise it feeds both graphs, sets how far they draw, and fills
         * the axis labels from the values the graphs computed.
         */
        private void drawGraph(GraphData _graphData, String _symbol, String _range, View view)
        {
        	  mGraphDataLength = _graphData.getSize();
              if( mGraphDataLength <= 1 ) {
                  ((RelativeLayout)view.findViewById(R.id.no_chart)).setVisibility(View.VISIBLE);
                  ((LinearLayout)view.findViewById(R.id.tab1)).setVisibility(View.GONE);
                  ((LinearLayout)view.findViewById(R.id.tab1)).setBackgroundResource(0);
                  ((LinearLayout)view.findViewById(R.id.tab1)).setVisibility(View.GONE);
                  // The no-chart background depends on whether Util.getSystemResolution returns
                  // 76800.
                  if (Util.getSystemResolution(getApplicationContext()) == 76800) {
                      ((TabHost)view.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.finance_bg_07);
                  } else {
                  	((TabHost)view.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.no_chart_img);
                  }
              } else {
                  ((RelativeLayout)view.findViewById(R.id.no_chart)).setVisibility(View.GONE);
                  ((LinearLayout)view.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
                  ((LinearLayout)view.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
                  ((TabHost)view.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.finance_bg_02);
                  ((RelativeLayout)view.findViewById(R.id.no_chart)).setVisibility(View.INVISIBLE);
                  ((LineGraphView)view.findViewById(R.id.detail_linegraph)).setData(_graphData);
                  ((BarGraphView)view.findViewById(R.id.detail_bargraph)).setData(_graphData,_range);
                  ((LinearLayout)view.findViewById(R.id.barvalue)).setVisibility(View.VISIBLE);
                  ((LinearLayout)view.findViewById(R.id.barvalues)).setVisibility(View.VISIBLE);

                  mGraphDataIndex = 0;
                  // gap equals the full length, so for any positive length the first branch below
                  // is not taken. For example, 30 points give gap 30, 30 > 0 + 30 is false, and
                  // both graphs draw all 30 points.
                  int gap = (mGraphDataLength / 1);

                  if (mGraphDataLength > 0 && gap == 0) {
                      gap = 1;
                  }
                  if( gap == 0 ) ((RelativeLayout)view.findViewById(R.id.no_chart)).setVisibility(View.VISIBLE);

                  if (mGraphDataLength > mGraphDataIndex + gap) 
                  {
                      ((RelativeLayout)view.findViewById(R.id.no_chart)).setVisibility(View.GONE);
                      
                      mGraphDataIndex = mGraphDataIndex + gap;
                      ((BarGraphView)view.findViewById(R.id.detail_bargraph)).setDrawIndex(mGraphDataIndex);
                      ((LineGraphView)view.findViewById(R.id.detail_linegraph)).setDrawIndex(mGraphDataIndex);
                  } else {
                      ((BarGraphView)view.findViewById(R.id.detail_bargraph)).setDrawIndex(mGraphDataLength);
                      ((LineGraphView)view.findViewById(R.id.detail_linegraph)).setDrawIndex(mGraphDataLength);
                  }
                  
                  ((LinearLayout)view.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
                  ((TextView)view.findViewById(R.id.tab1_volume_text)).setVisibility(View.VISIBLE);
                  ((TextView)view.findViewById(R.id.tab1_linemaxvalue)).setText(Util.changeDigitFormat(String.valueOf(((LineGraphView)view.findViewById(R.id.detail_linegraph)).mStockValue[0]), StockIndicesView.this));
                  // Line axis labels come from the line graph's mStockValue after setData, in max,
                  // mid, min order; each is formatted and then sized by Util.setHVGATextSize.
                  Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(((LineGraphView)view.findViewById(R.id.detail_linegraph)).mStockValue[0]), StockIndicesView.this), ((TextView)view.findViewById(R.id.tab1_linemaxvalue)), true, getApplicationContext());
                  ((TextView)view.findViewById(R.id.tab1_linemidvalue)).setText(Util.changeDigitFormat(String.valueOf(((LineGraphView)view.findViewById(R.id.detail_linegraph)).mStockValue[1]), StockIndicesView.this));
                  Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(((LineGraphView)view.findViewById(R.id.detail_linegraph)).mStockValue[1]), StockIndicesView.this), ((TextView)view.findViewById(R.id.tab1_linemidvalue)), true, getApplicationContext());
                  ((TextView)view.findViewById(R.id.tab1_lineminvalue)).setText(Util.changeDigitFormat(String.valueOf(((LineGraphView)view.findViewById(R.id.detail_linegraph)).mStockValue[2]), StockIndicesView.this));
                  Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(((LineGraphView)view.findViewById(R.id.detail_linegraph)).mStockValue[2]), StockIndicesView.this), ((TextView)view.findViewById(R.id.tab1_lineminvalue)), true, getApplicationContext());
                  
                  // For periods other than '1d' and '5d' the bar labels show the bar graph's
                  // values as given; for those two the values pass through
                  // Util.getDateStringGraph.
                  if (!_range.equals(mPeriodArray[0]) && !_range.equals(mPeriodArray[1])) {
                      ((TextView)view.findViewById(R.id.tab1_barmaxvalue)).setText(((BarGraphView)view.findViewById(R.id.detail_bargraph)).mStockValue[0]);
                      ((TextView)view.findViewById(R.id.tab1_barmidvalue)).setText(((BarGraphView)view.findViewById(R.id.detail_bargraph)).mStockValue[1]);
                      ((TextView)view.findViewById(R.id.tab1_barminvalue)).setText(((BarGraphView)view.findViewById(R.id.detail_bargraph)).mStockValue[2]);
                  } else {
                      ((TextView)view.findViewById(R.id.tab1_barmaxvalue)).setText(Util.getDateStringGraph(((BarGraphView)view.findViewById(R.id.detail_bargraph)).mStockValue[0]));
                      ((TextView)view.findViewById(R.id.tab1_barmidvalue)).setText(Util.getDateStringGraph(((BarGraphView)view.findViewById(R.id.detail_bargraph)).mStockValue[1]));
                      ((TextView)view.findViewById(R.id.tab1_barminvalue)).setText(Util.getDateStringGraph(((BarGraphView)view.findViewById(R.id.detail_bargraph)).mStockValue[2]));
                  }
              }     
        }
        
        /**
         * Draws the graph data already loaded from the database; the symbol is passed along unused
         * by drawing.
         */
        private void updateGraphWithDb(String symbol, String range, GraphData _graphData, View view) {
        	drawGraph(_graphData,symbol,range,view);
        }
        
        
        /**
         * Switches a page to a period. It records the period as mCurrentTab, selects the matching
         * tab, marks only that tab's background as selected, then loads that period's graph for
         * the index at position from the database and draws it. An unknown range uses the first
         * tab.
         */
        public void selectTab(String range,View v, int position) {
        	mCurrentTab = range;
            int nPeriodIndex = 0;
            // Compared with == against the literals; the mPeriodArray entries are those same
            // literals, so passing them matches.
            if( range == "1d" ) {
                nPeriodIndex = 0;
            }
            if( range == "5d" ) {
                nPeriodIndex = 1;
            }
            if( range == "1m" ) {
                nPeriodIndex = 2;
            }
            if( range == "3m" ) {
                nPeriodIndex = 3;
            }
            if( range == "6m" ) {
                nPeriodIndex = 4;
            }
            if( range == "1y" ) {
                nPeriodIndex = 5;
            }
            
            if (v != null) {
            	if (mStockListItem == null) mStockListItem = mDbHelper.selectAllIndicesList();
                ((TabHost)v.findViewById(R.id.detailtabhost)).setCurrentTab(nPeriodIndex);
                if (((TabHost)v.findViewById(R.id.detailtabhost)) != null)
                {
                    for( int i = 0 ; i < ((TabHost)v.findViewById(R.id.detailtabhost)).getTabWidget().getChildCount() ; i++) {
                        ((LinearLayout)((TabHost)v.findViewById(R.id.detailtabhost)).getTabWidget().getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.tab_selector);
                    }
                    ((LinearLayout)((TabHost)v.findViewById(R.id.detailtabhost)).getTabWidget().getChildAt(nPeriodIndex)).getChildAt(0).setBackgroundResource(R.drawable.tab_selected);
    
                    // Filled by getGraphData. An out-of-range position leaves it as constructed
                    // and skips drawing.
                    GraphData _graphData = new GraphData();
                    try {
	                    mDbHelper.getGraphData(mStockListItem.get(position).getSymbol(), range, _graphData);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    	
                    }
                    if (position < mStockListItem.size()) {
                        updateGraphWithDb(mStockListItem.get(position).getSymbol(),range,_graphData,v);
                    }
                }
            }
        }
        
        /**
         * Resets a new page to placeholders: N/A values in grey, selected text views, and scroll
         * and switch listeners. The arrow images are looked up in the activity layout because they
         * sit outside the page.
         */
        private void initStockClockView(View view, int position) {
        	if (view != null) {
	            ((ScrollView)(view.findViewById(R.id.detail_list))).setVerticalScrollBarEnabled(false);
	            ((ScrollView)(view.findViewById(R.id.detail_list))).setOnTouchListener(onScrollTocuchListener);
	            ((TextView)view.findViewById(R.id.detail_name)).setSelected(true);
	            ((TextView)view.findViewById(R.id.detail_price)).setSelected(true);
	            ((TextView)view.findViewById(R.id.detail_change)).setSelected(true);
	            ((TextView)view.findViewById(R.id.detail_percent)).setSelected(true);
	            ((TextView)view.findViewById(R.id.detailhigh)).setSelected(true);
	            ((TextView)view.findViewById(R.id.detaillow)).setSelected(true);
	            ((TextView)view.findViewById(R.id.detailvolume)).setSelected(true);
	            ((ImageView)view.findViewById(R.id.detail_switch_btn)).setOnClickListener(onClickToListListener);
	            ((TextView)view.findViewById(R.id.detail_price)).setText(R.string.na);
	            ((TextView)view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(122, 120, 120));
	            ((TextView)view.findViewById(R.id.detail_change)).setText(R.string.na);
	            ((TextView)view.findViewById(R.id.detail_percent)).setTextColor(Color.rgb(122, 120, 120));
	            ((TextView)view.findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.na) + "%");
        	}
            leftArrowImg = (ImageView) findViewById(R.id.left_arrow);
            rightArrowImg = (ImageView) findViewById(R.id.right_arrow);
        }
    }
    
   
    // Detail View Scroll View Touch
    View.OnTouchListener onScrollTocuchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The page's scroll bar shows only while a finger is down; returning false leaves
            // scrolling to the ScrollView.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ScrollView)(gallery.getSelectedView().findViewById(R.id.detail_list))).setVerticalScrollBarEnabled(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ScrollView)(gallery.getSelectedView().findViewById(R.id.detail_list))).setVerticalScrollBarEnabled(false);
            }
            return false;
        }
        
    };
    
    // Detail View SwitchBtn OnClickListener 
    View.OnClickListener onClickToListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The switch button closes this screen.
            finish();
        }
        
    };
      
    private ViewFlipper mExchangeFlipper;

    /**
     * Wrapped index of the last selected or touched page, read by the tab-change listener and
     * onNothingSelected.
     */
    private int mViewPosition;
}
