/*
 * Shows a detail screen for currency exchange pairs. It is a looping gallery of pages, each with
 * quote fields, a six-period line chart and a swap control, plus a flipper of major indices. Pairs
 * are built from intent extras and database rows by loadCurrencyList, and ViewAdapter renders them
 * by position modulo the pair count. A refresh requests the quote, then the graph periods one by
 * one from 1d to 1y, stores them in the database and finally refreshes the indices, all under a
 * shared progress dialog. mRequestCanceled gates every step: results arriving while it is true are
 * dropped, and executeRefresh starts only when it is true.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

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
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockListItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.LineGraphView;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuSearch;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;
import com.sec.android.widgetapp.stockclock.stockview.StockClockGallery;

import java.text.Format;
import java.util.ArrayList;

public class Currency extends Activity implements HttpResultReceiver {
    private StockClockGallery gallery;
    private ViewFlipper mIndicesFlipper;
    private TextView mUpdateText;
    private ImageView mUpdateBtn;
    private Button detailquotesdelayedbg;
    private ImageView leftArrowImg;
    private ImageView rightArrowImg;
    private DBHelper mDbHelper;
    private ViewFlipper mExchangeFlipper;
    private HttpDataManager mHttpDataManager;
    private TextView mSlogText = null;
    private EditText mSlogEdit = null;
    private ViewAdapter stockView = null;
    /**
     * Each entry is a two-item array for one currency pair, holding the default-to-other symbol at
     * index 0 and the reverse at index 1; gallery positions map to it by position modulo its size.
     */
    private ArrayList<StockItem[]> mCurrencyListItem = null;
    /**
     * Symbols of the shown and the hidden side of the selected pair, used to pick the initial
     * gallery page and as the symbol for graph requests.
     */
    private String selFirstSymbol = null, selSecondSymbol = null;
    /**
     * Graph periods in request order; slot i of mQueryResultArray and tab i of each page both
     * belong to mPeriodArray[i].
     */
    private String[] mPeriodArray = {"1d", "5d", "1m", "3m", "6m", "1y"};
    /**
     * Period of the tab last drawn; selectTab compares it with the requested period to skip
     * redraws that would change nothing.
     */
    private String mCurrentTab = "1d";
    private String mCurrencyDefault;
    private Dialog mNetworkDialog = null;
    private Dialog mErrorDialog = null;
    private Dialog mNoUrl = null;
    private int mGraphDataIndex = 0;
    /**
     * Holds one downloaded GraphData per period slot until the 1y result arrives, when all of them
     * are written to the database together.
     */
    Object[] mQueryResultArray = new Object[6];
    /**
     * True while no refresh is running; executeRefresh sets it false, and cancel, dismiss, errors
     * and the final indices result set it back to true.
     */
    private boolean mRequestCanceled = true;
    boolean mIsVisible = false;
    private ArrayList<StockItem[]> mCurrencyList = null;
    
    /**
     * One flag per gallery position, set once an automatic refresh was started because that pair
     * lacked graph data, so flipping back to it does not start another; onResume clears them all.
     */
    private ArrayList<Boolean> refreshFlag = null ;
    /**
     * Per-position period tab, read by makeTab for the selected position to choose the initial
     * tab; it starts as 20 copies of "1d".
     */
    private ArrayList<String> mCurrentTabList = null;
    /**
     * Which side of every pair is shown, 0 or 1; switchItem toggles it, and the other index is the
     * hidden side.
     */
    private int mDisplayCount = 0;
    /**
     * Known currency codes; isDefaultCountry checks the default code against this list to size the
     * symbol array in loadCurrencyList.
     */
    private String[] mCountryName = { "USD", "EUR", "JPY", "GBP", "CHF", "CAD", "AUD", "KRW" };
    private String[] mLoadCountryName = new String[ mCountryName.length ] ;
    
    /**
     * Static, so other classes can see it; it is set while the search screen started with request
     * code 99 is open and cleared in onActivityResult.
     */
    public static boolean qurrencySearchFlag = false;
    /**
     * Static and shared across instances. It accumulates key codes as decimal strings and is
     * cleared on a match or in onPause. Keys that cannot begin the sequence are dropped from its
     * front, so the sequence matches as the last keys pressed.
     */
    private static String keyBuf="";
    private static Boolean mSlogState = false;
    // Hidden key sequence that opens the SLog dialog
    private static final String mappingKey = String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) 
    + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) 
    + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) 
    + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) 
    + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) 
    + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);

    /**
     * Symbol whose graph selectTab last drew; setting it to null forces the next selectTab call to
     * redraw.
     */
    private String setGraphSymbol = null;
    /**
     * Child index of the indices flipper to restore after a rebuild, or -1 when none is pending;
     * setFlipperHandle consumes it and resets it.
     */
    private int mFlipperDisplayedIndex = -1;
          
    @Override
    public void onCreate(Bundle savedInstanceState) {     
        super.onCreate(savedInstanceState);
        
        // Resets the flag on entry, so a value left from an earlier screen does not make
        // onActivityResult finish this one.
        if(Constants.bGotoIdel)
        {
        	Constants.bGotoIdel = false;
        }
        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
        setContentView( R.layout.stockclockcurrencydetail); 
        
	// The default code and the loaded names must be read before the ViewAdapter is built, because
	// its constructor calls loadCurrencyList, which uses both.
	this.mCurrencyDefault = getIntent().getStringExtra("currencyDefault");
	this.mLoadCountryName = getIntent().getStringArrayExtra("loadCountryNames");
	
        // refreshFlag must exist before the ViewAdapter constructor runs, since that constructor
        // reads its size; with 20 entries added here, the constructor's own fill step is skipped.
        refreshFlag = new ArrayList<Boolean>();
        for(int i =0 ; i < 20 ; i++){
        	refreshFlag.add(false);
        }
        this.mDbHelper = new DBHelper(getApplicationContext());
        this.mHttpDataManager = new HttpDataManager(this, this.mDbHelper); 
        this.stockView = new ViewAdapter(getApplicationContext());
        this.mCurrentTabList = new ArrayList<String>();
        for(int i =0 ; i < 20 ; i++){
        	mCurrentTabList.add(mPeriodArray[0]);
        }  
        this.selFirstSymbol = getIntent().getStringExtra("selFirstSymbol");
        this.selSecondSymbol = getIntent().getStringExtra("selSecondSymbol");
	// Clears the "Symbol" extra on the launching intent, so it reads as empty if this intent is
	// looked at again.
	getIntent().putExtra("Symbol", "");
        
        initGallery();
        setGallerySelect(this.selFirstSymbol, this.selSecondSymbol);
        this.mUpdateText = (TextView)findViewById(R.id.detaillastupdate);
        this.mUpdateText.setEllipsize(TextUtils.TruncateAt.END);
        this.mUpdateText.setSingleLine();
        this.mUpdateBtn = (ImageView)findViewById(R.id.detailupdatebutton);
        this.detailquotesdelayedbg = (Button)findViewById(R.id.detailquotesdelayedbg);
        ((ImageView)findViewById(R.id.block_a)).setOnClickListener(onBlockAClickListener);
        regEventUpdateButton();
        this.mIndicesFlipper = (ViewFlipper)findViewById(R.id.indices_flipper);
    } 
    
    /**
     * Binds the gallery to stockView and to the selection and touch listeners, then moves the
     * selection to the pair named by selFirstSymbol and selSecondSymbol. After releaseGallery this
     * must run to attach the new adapter.
     */
    private void initGallery(){
    	 this.gallery = (StockClockGallery)findViewById(R.id.gallery);
         this.gallery.setAnimationDuration(500);
         this.gallery.setSpacing(2);
         this.gallery.setFadingEdgeLength(0);
         this.gallery.setVerticalFadingEdgeEnabled(false);
         this.gallery.setHorizontalFadingEdgeEnabled(false);
         this.gallery.setAdapter(stockView);
         this.gallery.setOnItemSelectedListener(onGalleryItemSelectedListener);
         this.gallery.setOnTouchListener(onGalleryTouchListener);
         setGallerySelect(this.selFirstSymbol, this.selSecondSymbol);
    }
    
    /**
     * Rebuilds mCurrencyListItem in place. Example: default "USD" and loaded names {USD, EUR,
     * JPY}; USD is a known code, so symbol gets 4 slots, USDEUR=X, EURUSD=X, USDJPY=X, JPYUSD=X,
     * giving pairs (USDEUR=X, EURUSD=X) and (USDJPY=X, JPYUSD=X). A pair is kept only when the
     * database gives a name to both sides.
     */
    private void loadCurrencyList(){
	if ((this.mCurrencyListItem == null) || (this.mCurrencyListItem.size() == 0)) {
	    this.mCurrencyListItem = new ArrayList<StockItem[]>();
	} else {
	    this.mCurrencyListItem.clear();
	}
		
	if (this.mDbHelper != null) {
	    // A null currency list with last error -90 ends the activity with result -90, the same
	    // code saveQueryResultArray2Database treats as a full database.
	    if (null == this.mDbHelper.selectAllStockCurrencyList()) {
		if (this.mDbHelper.getLastError() == -90) {
		    setResult(-90);
		    finish();
		}
	    } else {
		ArrayList<StockItem> stockCurrencykList = this.mDbHelper.selectAllStockCurrencyList();
		int j = 0;
		String[] symbol;
		// The default code is skipped in the loop below, so when it is one of the known codes, one
		// pair of slots is left out of the array size.
		if (isDefaultCountry(mCurrencyDefault)) {
		    symbol = new String[(mLoadCountryName.length - 1) * 2];
		} else {
		    symbol = new String[mLoadCountryName.length * 2];	
		}
		StockItem stockDetailItem1, stockDetailItem2;
		for (int i = 0; i < mLoadCountryName.length; i++) {
		    if (!mCurrencyDefault.equals(mLoadCountryName[i])) {
			// Each non-default code yields the default-to-other symbol and then the reverse,
			// upper-cased, so symbol[2k] and symbol[2k+1] form pair k.
			symbol[j++] = new String((mCurrencyDefault + mLoadCountryName[i] + "=x").toUpperCase());
			symbol[j++] = new String((mLoadCountryName[i] + mCurrencyDefault + "=x").toUpperCase());
		    }	
		}	
			
		if (stockCurrencykList != null) {
		    for (int i = 0; i < symbol.length / 2; i++) {
			stockDetailItem1 = new StockItem();
			stockDetailItem2 = new StockItem();
												
			stockDetailItem1.setSymbol(symbol[i * 2]);
			stockDetailItem2.setSymbol(symbol[i * 2 + 1]);
												
                        // Fills each item from the database by its symbol; an item left without a
                        // name counts as missing, and its pair is dropped.
                        this.mDbHelper.selectStockCurrencyMainInfoObject(stockDetailItem1);
			this.mDbHelper.selectStockCurrencyMainInfoObject(stockDetailItem2);
													
			if ((stockDetailItem1.getName() != null)
			    && (stockDetailItem2.getName() != null)) {
			    StockItem[] two = { stockDetailItem1,
				    stockDetailItem2 }; 
			    this.mCurrencyListItem.add(two);
			}
		    }	
		}
	    }
	}
    }
    
    /**
     * Detaches the listeners and the adapter, clears the tags and children of the current gallery
     * pages, reloads the pair list and builds a new adapter. The new adapter is only stored in
     * stockView, so initGallery must follow to show it.
     */
    private void releaseGallery(){
    	mCurrencyListItem = null;
        this.gallery.setOnItemSelectedListener(null);
        this.stockView.notifyDataSetChanged();
        this.gallery.setAdapter(null);
        this.gallery.setOnTouchListener(null);
        for(int i =0 ; i<  this.gallery.getChildCount(); i ++){
          ViewGroup vg = (ViewGroup) this.gallery.getChildAt(i);
          if(vg != null) {
            if(((TextView)vg.findViewById(R.id.detail_name)) != null && ((TextView)vg.findViewById(R.id.detail_name)).getTag() != null ){
              ((TextView)vg.findViewById(R.id.detail_name)).setTag(null);
            }
            vg.removeAllViews();
          }
        }
        loadCurrencyList();
        stockView = new ViewAdapter(this);
    }
    
    /**
     * Handles a "searchAdd" intent by rebuilding the pages around the symbol it carries, then
     * refreshes from the network unless the extra "loadfinish" is true.
     */
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equalsIgnoreCase("searchAdd"))
        {
            if(intent.getStringExtra("symbol") != null)
                this.selFirstSymbol = intent.getStringExtra("symbol");           
            // The cached pages are torn down before releaseGallery, so refreshAllList can still
            // reach them through the adapter that is still attached.
            refreshAllList();
            releaseGallery();
            initGallery();           
            setGallerySelect(this.selFirstSymbol, this.selSecondSymbol);
            updateBasicStockInfo();
            updateStockGraph(gallery.getSelectedView());
            if(!intent.getBooleanExtra("loadfinish", false))
            {
                executeRefresh();
            }
        }
    }
    
    //when Rotate...
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        
        // A configuration change rebuilds the screen from the layout: old listeners and view
        // references are dropped, the selected pair index is kept, and the gallery, buttons and
        // indices flipper are recreated.
        super.onConfigurationChanged(newConfig); 
        
        setGraphSymbol = null; 
        this.mIndicesFlipper.removeAllViews();
        this.mIndicesFlipper.setInAnimation(null);
        this.mIndicesFlipper.setOutAnimation(null);
        this.mIndicesFlipper = null;
        this.mUpdateBtn.setOnClickListener(null);
        this.mUpdateText = null;
        this.detailquotesdelayedbg.setOnClickListener(null);
        ((ImageView)findViewById(R.id.block_a)).setOnClickListener(null);
        this.mUpdateBtn = null;
        this.detailquotesdelayedbg = null;
        
	// The selected pair index is taken before the gallery is rebuilt; for example, position 7 with
	// 3 pairs gives pair 1.
	int gallerySel = this.gallery.getSelectedItemPosition()%mCurrencyListItem.size();
        
        refreshAllList();
        setContentView( R.layout.stockclockcurrencydetail); 
        
        releaseGallery();
        initGallery();
        this.gallery.setSelection(gallerySel);
        
        this.mUpdateText = (TextView)findViewById(R.id.detaillastupdate);
        this.mUpdateText.setEllipsize(TextUtils.TruncateAt.END);
        this.mUpdateText.setSingleLine();
        this.mUpdateBtn = (ImageView)findViewById(R.id.detailupdatebutton);
        this.detailquotesdelayedbg = (Button)findViewById(R.id.detailquotesdelayedbg);
        regEventUpdateButton();
        
        // A refresh may still be running across the change: the new update button's animation is
        // restarted, and the download resumes unless it was cancelled, in which case the dialog is
        // closed.
        if(mRefreshDialog != null && mRefreshDialog.isShowing())
        {
            AnimationDrawable ad = (AnimationDrawable)this.mUpdateBtn.getDrawable ();
            ad.start();
            if(!this.mRequestCanceled)
            {
                if(this.gallery.getSelectedView() != null)
                	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(false);
                this.mHttpDataManager.setCancelState(false);
            }
            else
            {
                closeProgressDialog();
            }
        }
        
        this.mIndicesFlipper = (ViewFlipper)findViewById(R.id.indices_flipper);
        makeIndicesFlipper();
        ((ImageView)findViewById(R.id.block_a)).setOnClickListener(onBlockAClickListener);
    } 
    
    /**
     * Requests quotes for every index symbol stored in the database; the answer comes back through
     * onHttpResult as message 105.
     */
    public void refreshIndice()
    {
        ArrayList<StockMajorIndicesItem> items = mDbHelper.selectAllIndicesList();
        String[] symbols = new String[items.size()];
        for(int i = 0; i < items.size(); i++)
        {
            symbols[i] = items.get(i).getSymbol();
        }
        this.mHttpDataManager.requestIndices(symbols, this);
    }
    
    /**
     * Rebuilds the indices flipper with one page per stored index row. The sign of the change
     * picks the icons and colors; a negative change and percent are shown without their minus
     * sign, so the down icon carries the sign.
     */
    public void makeIndicesFlipper()
    {
        if(this.mIndicesFlipper != null)
        {
            this.mIndicesFlipper.stopFlipping();
            this.mIndicesFlipper.removeAllViews();
        }
        else
            this.mIndicesFlipper = (ViewFlipper)findViewById(R.id.indices_flipper);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout indices_exchange;
        ArrayList<StockMajorIndicesItem> indicesList = mDbHelper.selectAllIndicesList();
        StockMajorIndicesItem indicesItem;
        TextView name;
        TextView price;
        TextView change;
        ImageView change_icon;
        TextView percent;
        ImageView percent_icon;
        for(int i = 0; i < indicesList.size(); i++)
        {
            indices_exchange = (LinearLayout)li.inflate(R.layout.stockclockindicesflipper, null);
            
            indicesItem = indicesList.get(i);
            name = (TextView)indices_exchange.findViewById(R.id.indices_name);
            name.setText(indicesItem.getName());
            price = (TextView)indices_exchange.findViewById(R.id.indices_price);
            price.setText(Util.changeDigitCurrencyFormat(indicesItem.getPrice(), getApplicationContext()));
            change = (TextView)indices_exchange.findViewById(R.id.indices_change);
            change_icon = (ImageView)indices_exchange.findViewById(R.id.indices_stocksub_arrow_updown);
            percent = (TextView)indices_exchange.findViewById(R.id.indices_percent);
            percent_icon = (ImageView)indices_exchange.findViewById(R.id.indices_stocksub_icon_plusminus);
            // A null change, or one starting with "N", is shown as N/A with the icons hidden.
            if(indicesItem.getChange() == null || indicesItem.getChange().trim().startsWith("N"))
            {
                change_icon.setVisibility(View.INVISIBLE);
                percent_icon.setVisibility(View.INVISIBLE);
                change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                change.setText(getResources().getString(R.string.na));
                percent.setText(getResources().getString(R.string.na)+"%");
            }
            else
            {
                try
                {
                	// A non-numeric change throws NumberFormatException here and falls into the
                	// catch branch, which also shows N/A.
                	Double changeValue = Double.valueOf(indicesItem.getChange());
                    if(changeValue > 0)
                    {
                        change_icon.setImageResource(R.drawable.stock_arrow_icon_up_normal);
                        percent_icon.setImageResource(R.drawable.stock_arrow_icon_plus_normal);
                        change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
                        percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
                        
                        change.setText(Util.changeDigitFormat(indicesItem.getChange(), getApplicationContext()));
                        percent.setText(Util.changeDigitFormat(indicesItem.getChangePercent(), getApplicationContext())+"%");
                    }
                    else if(changeValue < 0){
                        change_icon.setImageResource(R.drawable.stock_arrow_icon_down_normal);
                        percent_icon.setImageResource(R.drawable.stock_arrow_icon_minus_normal);
                        change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
                        percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));

                        change.setText(Util.changeDigitFormat(indicesItem.getChange().replace("-", ""), getApplicationContext()));
                        percent.setText(Util.changeDigitFormat(indicesItem.getChangePercent().replace("-", ""), getApplicationContext())+"%");
                    }
                    else{
                        change_icon.setVisibility(View.INVISIBLE);
                        percent_icon.setVisibility(View.INVISIBLE);
                        change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                        percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));

                        change.setText(Util.changeDigitFormat(indicesItem.getChange(), getApplicationContext()));
                        percent.setText(Util.changeDigitFormat(indicesItem.getChangePercent(), getApplicationContext())+"%");
                    }
                }
                catch (Exception e) {
                    change_icon.setVisibility(View.INVISIBLE);
                    percent_icon.setVisibility(View.INVISIBLE);
                    change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                    percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
                    change.setText(getResources().getString(R.string.na));
                    percent.setText(getResources().getString(R.string.na)+"%");
                }     
            }      
            this.mIndicesFlipper.addView(indices_exchange);                
        }
        // Flipping is set up only when there is more than one page to cycle through.
        if(this.mIndicesFlipper != null && this.mIndicesFlipper.getChildCount() > 1 && !this.mIndicesFlipper.isAutoStart()){
            setFlipperHandle();
        }
    }
    
    /**
     * Handles a new gallery selection. It updates the selected pair's symbols, the view position
     * and the timestamp, and starts one automatic refresh for a pair with no stored graph data.
     */
    AdapterView.OnItemSelectedListener onGalleryItemSelectedListener = 
        new AdapterView.OnItemSelectedListener()
    {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        {
	    if (mCurrencyListItem == null)
		loadCurrencyList();

	    // The adapter exposes three copies of the list, and setPosition is called only when the
	    // selection lands in the first or the last copy; with 4 pairs that is positions 0 to 3 and
	    // 8 to 11.
	    if (position < mCurrencyListItem.size()) {
	StockClockGallery item = (StockClockGallery) parent;
	item.setPosition(position, view);
	    } else if (position >= mCurrencyListItem.size() * 2) {
	    	StockClockGallery item = (StockClockGallery) parent;
	    	item.setPosition(position, view);     
	    }
	    if (gallery.getSelectedView() != null) {
		// second is the index of the hidden side: 1 when mDisplayCount is 0, otherwise 0.
		int second = (mDisplayCount == 0) ? 1 : 0;
		selFirstSymbol = mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[(mDisplayCount)].getSymbol();
		    selSecondSymbol = mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[(second)].getSymbol();
		    mViewPosition = gallery.getSelectedItemPosition() % mCurrencyListItem.size();
		    updateDate(mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[(mDisplayCount)].getUpdateDate());
		try {
		    // The flag is set before refreshing, so this position does not start another automatic
		    // refresh until onResume clears the flags; exceptions from the lookup are ignored.
		    if (!mDbHelper.hasGraphData(mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[mDisplayCount].getSymbol()) && !refreshFlag.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())) {
			    refreshFlag.set(gallery.getSelectedItemPosition() % mCurrencyListItem.size(), true);
				executeRefresh();
		    }
		} catch (Exception e) { }
		((StockClockGallery) parent).fixSelectedItemMetadata();
	    }
        }

        // Shows the stored update time of the shown side of the selected pair.
        public void onNothingSelected(AdapterView<?> parent) 
        {
            updateDate(mDbHelper.getMainInfoTableUpdateTime(mCurrencyListItem.get(gallery.getSelectedItemPosition()% mCurrencyListItem.size())[(mDisplayCount)].getSymbol()));
        }
    };
    
    /**
     * Pair index of the current gallery selection; each page's tab listener uses it to know which
     * pair to draw.
     */
    private int mViewPosition;
    /**
     * On finger lift, the pair index and the update time are refreshed; returning false lets the
     * gallery still handle the touch.
     */
    View.OnTouchListener onGalleryTouchListener = new View.OnTouchListener(){
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
		if (mCurrencyListItem == null)
		    loadCurrencyList();
		mViewPosition = gallery.getSelectedItemPosition() % mCurrencyListItem.size();
		updateDate(mDbHelper.getMainInfoTableUpdateTime(mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[(mDisplayCount)].getSymbol()));
            }
            return false;
        }
    };
    
    /**
     * Redraws the pages through notifyDataSetChanged, so getView and selectTab draw the graphs
     * again from the database.
     */
    private void updateStockGraph(View v){
        stockView.notifyDataSetChanged();
    }
    
    /**
     * Fills a gallery page from one quote item. Example: change "-0.0012" and percent "-0.15" are
     * shown as "0.0012" and "0.15%" in red with down icons. A percent of "NaN" parses but fails
     * all three comparisons and only hides the icons; a non-numeric percent throws, and the catch
     * gives the same result.
     */
    private void makeFlipper(StockItem detailItem, View view) {
	StockItem stockDetailItem = detailItem;
	// Arrow visibility depends only on how many pairs exist, so it is set again on every page
	// fill.
	setArrowVisibility();
	if (stockDetailItem != null) {
	    updateDate(stockDetailItem.getUpdateDate());
	    final String linkURL = stockDetailItem.getLinkUrl();
	    ((TextView) view.findViewById(R.id.detail_name)).setText(stockDetailItem.getName());
	    ((TextView) view.findViewById(R.id.detail_name)).setTag(stockDetailItem);
	    ((TextView) view.findViewById(R.id.detail_name)).setTag(stockDetailItem);
	    String change = stockDetailItem.getChange();
	    String changePercent = stockDetailItem.getChangePercent();
	    if (changePercent != null) {
		try {
		    Double changeValue = Double.valueOf(changePercent);
		    if (changeValue < 0) {
			change = change.replace("-", "");
			changePercent = changePercent.replace("-", "");

			((TextView) view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(255, 0, 0));
			((TextView) view.findViewById(R.id.detail_percent)).setTextColor(Color.rgb(255, 0, 0));

			((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_down_normal);
			((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setImageResource(R.drawable.stock_arrow_icon_minus_normal);

			((TextView) view.findViewById(R.id.detail_change)).setText(Util.changeDigitCurrencyFormat(change, getApplicationContext()));
			((TextView) view.findViewById(R.id.detail_percent)).setText(Util.changeDigitCurrencyFormat(changePercent, getApplicationContext())+"%");
		    } else if (changeValue > 0) {
			((TextView) view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(153, 255, 32));
			((TextView) view.findViewById(R.id.detail_percent)).setTextColor(Color.rgb(153, 255, 32));

			((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_up_normal);
			((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setImageResource(R.drawable.stock_arrow_icon_plus_normal);

			((TextView) view.findViewById(R.id.detail_change)).setText(Util.changeDigitCurrencyFormat(change, getApplicationContext()));
			((TextView) view.findViewById(R.id.detail_percent)).setText(Util.changeDigitCurrencyFormat(changePercent, getApplicationContext())+"%");
		    } else if (changeValue == 0) {
			((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
			((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);

			((TextView) view.findViewById(R.id.detail_change)).setText(getResources().getString(R.string.point_zero));
			((TextView) view.findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.point_zero)+"%");
		    } else {
			((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
			((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    ((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
		    ((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
		}
	    } else {
		((ImageView) view.findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);

	    }
	    // A missing or empty value shows N/A; for the price, the text size is then chosen by
	    // Util.getTextSize from the length of the formatted text.
	    if ((stockDetailItem.getPrice() == null) || (stockDetailItem.getPrice().length() == 0)) {
		((TextView) view.findViewById(R.id.detail_price)).setText(R.string.na);
	    } else {
		((TextView) view.findViewById(R.id.detail_price)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getPrice(), getApplicationContext()));
		((TextView) view.findViewById(R.id.detail_price)).setTextSize(Util.getTextSize(getApplicationContext(), ((TextView)view.findViewById(R.id.detail_price)).getText().length()));
	    }
			
            if( (stockDetailItem.getHigh() == null) || (stockDetailItem.getHigh().length() == 0))
            {
            	((TextView)view.findViewById(R.id.detailhigh)).setText(R.string.na);
            }
            else
            {
            	((TextView)view.findViewById(R.id.detailhigh)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getHigh(), getApplicationContext()));
            }
            
            if( (stockDetailItem.getLow() == null) || (stockDetailItem.getLow().length() == 0))
            {
            	((TextView)view.findViewById(R.id.detaillow)).setText(R.string.na);
            }
            else
            {
            	((TextView)view.findViewById(R.id.detaillow)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getLow(), getApplicationContext()));
            }
            	
            if( (stockDetailItem.getPrevclose() == null) || (stockDetailItem.getPrevclose().length() == 0))
            {
            	((TextView)view.findViewById(R.id.detail_prev_close)).setText(R.string.na);
            }
            else
            {
            	((TextView)view.findViewById(R.id.detail_prev_close)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getPrevclose(), getApplicationContext()));
            }
            
            if( (stockDetailItem.getOpen() == null) || (stockDetailItem.getOpen().length() == 0))
            {
            	((TextView)view.findViewById(R.id.detail_open)).setText(R.string.na);
            }
            else
            {
            	((TextView)view.findViewById(R.id.detail_open)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getOpen(), getApplicationContext()));
            }
            
            if( (stockDetailItem.getYearhigh() == null) || (stockDetailItem.getYearhigh().length() == 0))
            {
            	((TextView)view.findViewById(R.id.detail_52wk_high)).setText(R.string.na);
            }
            else
            {
            	((TextView)view.findViewById(R.id.detail_52wk_high)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getYearhigh(), getApplicationContext()));
            }

            if( (stockDetailItem.getYearlow() == null) || (stockDetailItem.getYearlow().length() == 0))
            {
            	((TextView)view.findViewById(R.id.detail_52wk_low)).setText(R.string.na);
            }
            else
            {
            	((TextView)view.findViewById(R.id.detail_52wk_low)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getYearlow(), getApplicationContext()));
            }

            // The more-info button opens the item's link, or a fixed finance page when the link is
            // null or blank; the link is captured as final when the page is filled.
            Button btn = (Button)view.findViewById(R.id.more_info_btn);
            if(btn != null){
	            btn.setOnClickListener(new View.OnClickListener() {
	
	                public void onClick(View v) {
	                    String url;
	                    if(linkURL != null && !"".equals(linkURL.trim()))
	                        url = linkURL;
	                    else
	                        url = "https://finance.yahoo.com/";
	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                    startActivity(intent);
	                }
	            });
            }
        }   
    }
    
    /**
     * Shows the stored quote for selFirstSymbol in the selected page.
     */
    private boolean updateBasicStockInfo()
    {
    	
        return updateBasicStockInfo(selFirstSymbol);
    }
    /**
     * Loads the main info for the symbol and copies name and exchange from the matching stock-list
     * row. It renders the item only when a price is present and returns false when nothing was
     * rendered.
     */
    private boolean updateBasicStockInfo(String symbol)
    {
        StockItem item = this.mDbHelper.selectStockMainInfoObject(symbol);  
        ArrayList<StockListItem> StockDetailList = mDbHelper.getAllStockList();
	if (item != null) {
	    for (int i = 0; (i < StockDetailList.size())
			    && (item.getSymbol() != null); i++) {
		if (item.getSymbol().equals(StockDetailList.get(i).getSymbol())) {
		    item.setName(StockDetailList.get(i).getName());
		    item.setExchange(StockDetailList.get(i).getExchange());
		}							
	    }
	    if ((item != null) && (item.getPrice() != null)) {
		return updateBasicStockInfo(item); 
	    }
	}						
	return false;
    }
    
    /**
     * Renders a quote into the currently selected gallery page. An item without a price is
     * reloaded from the database by symbol, and false is returned if none exists; once an item is
     * found it returns true, even when no page is selected.
     */
    private boolean updateBasicStockInfo(StockItem item)
    {
        StockItem stockDetailItem;       
        
        if(item.getPrice() == null)
        {
             stockDetailItem = this.mDbHelper.selectStockMainInfoObject(item.getSymbol());
             if(stockDetailItem == null)
                 return false;
        }
        else
            stockDetailItem = item;
        
        String change = stockDetailItem.getChange();
        String changePercent = stockDetailItem.getChangePercent();
        if(this.gallery.getSelectedView() != null)
        {
            if(changePercent != null)
            {
            	try {
                    double changeValue = Double.valueOf(changePercent);
                    if(changeValue < 0)
                    {
                        change = change.replace("-", "");
                        changePercent = changePercent.replace("-", "");
                        
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_change)).setTextColor(Color.rgb(255, 62, 34));
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_percent)).setTextColor(Color.rgb(255, 62, 34));
                        
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_down_normal);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setImageResource(R.drawable.stock_arrow_icon_minus_normal);
                        
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.VISIBLE);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.VISIBLE);
                        
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitCurrencyFormat(change, getApplicationContext()));
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitCurrencyFormat(changePercent, getApplicationContext())+"%");
                    }
                    else if(changeValue > 0)
                    {
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_change)).setTextColor(Color.rgb(183, 255, 0));
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_percent)).setTextColor(Color.rgb(183, 255, 0));
                        
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setImageResource(R.drawable.stock_arrow_icon_up_normal);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setImageResource(R.drawable.stock_arrow_icon_plus_normal);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.VISIBLE);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.VISIBLE);
                        
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitCurrencyFormat(change, getApplicationContext()));
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitCurrencyFormat(changePercent, getApplicationContext())+"%");
                    }
                    else if(changeValue == 0)
                    {
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
                        
                        ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_change)).setText(getResources().getString(R.string.point_zero));
                    	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.point_zero)+"%");
                    }
                    else
                    {
                    	((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                        ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
                    }
                }
                catch (Exception e) {
                	((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                    ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                 ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_arrow)).setVisibility(View.INVISIBLE);
                 ((ImageView)this.gallery.getSelectedView().findViewById(R.id.detail_stocksub_icon)).setVisibility(View.INVISIBLE);
            }  
            
            ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_name)).setTag(stockDetailItem); 
            ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_name)).setText(stockDetailItem.getName());
            
            // Starts a refresh when selFirstSymbol has no graph data and the selected position is
            // not flagged; unlike the selection listener, this does not set the flag.
            if(!this.mDbHelper.hasGraphData(this.selFirstSymbol) && !refreshFlag.get(gallery.getSelectedItemPosition()% mCurrencyListItem.size()))
            {
                executeRefresh();
            }
            // Non-zero change values are written again after the sign branches above, using the
            // strings with any minus sign already removed.
            if(changePercent != null && !Util.isZeroValue(changePercent)){
                ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_change)).setText(Util.changeDigitCurrencyFormat(change, getApplicationContext()));
                ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_percent)).setText(Util.changeDigitCurrencyFormat(changePercent, getApplicationContext())+"%");
            }
            
            if( (stockDetailItem.getPrice() == null) || (stockDetailItem.getPrice().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_price)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_price)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getPrice(), getApplicationContext()));
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_price)).setTextSize(Util.getTextSize(
            			getApplicationContext(), ((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_price)).getText().length()));
            }
			
            if( (stockDetailItem.getHigh() == null) || (stockDetailItem.getHigh().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detailhigh)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detailhigh)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getHigh(), getApplicationContext()));
            }
            
            if( (stockDetailItem.getLow() == null) || (stockDetailItem.getLow().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detaillow)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detaillow)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getLow(), getApplicationContext()));
            }
            	
            if( (stockDetailItem.getPrevclose() == null) || (stockDetailItem.getPrevclose().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_prev_close)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_prev_close)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getPrevclose(), getApplicationContext()));
            }
            
            if( (stockDetailItem.getOpen() == null) || (stockDetailItem.getOpen().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_open)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_open)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getOpen(), getApplicationContext()));
            }
            
            if( (stockDetailItem.getYearhigh() == null) || (stockDetailItem.getYearhigh().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_52wk_high)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_52wk_high)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getYearhigh(), getApplicationContext()));
            }

            if( (stockDetailItem.getYearlow() == null) || (stockDetailItem.getYearlow().length() == 0))
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_52wk_low)).setText(R.string.na);
            }
            else
            {
            	((TextView)this.gallery.getSelectedView().findViewById(R.id.detail_52wk_low)).setText(Util.changeDigitCurrencyFormat(stockDetailItem.getYearlow(), getApplicationContext()));
            }
            updateDate(stockDetailItem.getUpdateDate());
        }
        return true;
    }

    /**
     * Restores a saved child index if it is still in range and clears it, sets the push-up
     * animations and a 3000 ms interval, and starts flipping only while no refresh dialog is
     * showing, since showProgressDialog stops the flipper.
     */
    private void setFlipperHandle()
	{
      	 //Flipper
       	if(mFlipperDisplayedIndex != -1 && mIndicesFlipper.getChildCount() > mFlipperDisplayedIndex)
       	{
            mIndicesFlipper.setDisplayedChild(mFlipperDisplayedIndex);
            mFlipperDisplayedIndex = -1;
       	}
       	mIndicesFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
       	mIndicesFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
       	mIndicesFlipper.setFlipInterval(3000);
       			 
       	if(mRefreshDialog == null || !mRefreshDialog.isShowing())
       		mIndicesFlipper.startFlipping();
	}
    
    /**
     * Wires the update button to executeRefresh and the delayed-quotes button to open a fixed
     * finance page, either by click or on release of the Enter key. The key listener returns
     * false, so the key event is still passed on.
     */
    private void regEventUpdateButton() {
        this.mUpdateBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                executeRefresh();
            }
        });
        
        this.detailquotesdelayedbg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
                startActivity(intent);
            }
        });
        
        this.detailquotesdelayedbg.setOnKeyListener(new View.OnKeyListener(){

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP )
				{
	                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
	                startActivity(intent);
				}
				return false;
			}
        });
    }

    /**
     * Starts a refresh only when none is running. It resets the retry count and clears
     * setGraphSymbol so the graph redraws once new data arrives.
     */
    private void executeRefresh() {
        if (mRequestCanceled == true) {     	
            setGraphSymbol = null;
            mRequestCanceled = false;
            mNetworkRetryCount = 0;
            
            performGetQuote();
        }     
    }
    /**
     * Drops all buffered period results; it is called on cancel and on dialog dismiss.
     */
    void clearQueryResultArray() {
        if (mQueryResultArray != null) {
            for (int i = 0; i < mQueryResultArray.length; i++) {
                mQueryResultArray[i] = null;
            }
        }
    }

    /**
     * Stores a graph result in the slot of its period, compared without regard to case; a period
     * that is not in mPeriodArray is ignored.
     */
    void storeGraphData2QueryResultArray(String period, Object obj) {
        if (period.equalsIgnoreCase(mPeriodArray[0])) {
            mQueryResultArray[0] = obj;
        } else if (period.equalsIgnoreCase(mPeriodArray[1])) {
            mQueryResultArray[1] = obj;
        } else if (period.equalsIgnoreCase(mPeriodArray[2])) {
            mQueryResultArray[2] = obj;
        } else if (period.equalsIgnoreCase(mPeriodArray[3])) {
            mQueryResultArray[3] = obj;
        } else if (period.equalsIgnoreCase(mPeriodArray[4])) {
            mQueryResultArray[4] = obj;
        } else if (period.equalsIgnoreCase(mPeriodArray[5])) {
            mQueryResultArray[5] = obj;
        }
    }

    /**
     * Replaces the symbol's graph data: old rows are deleted, an empty "0d" placeholder is
     * written, then each buffered period in order. The loop stops at the first non-zero return. A
     * -90 return ends the activity with that result and makes the method return false.
     */
    boolean saveQueryResultArray2Database(String symbol) {
        boolean result = true;

        String timestamp = Util.getTimestamp();
        mDbHelper.deleteGraphData(symbol);
        
        GraphData graphData = buildEmptyGraphData(timestamp);
        int ret = mDbHelper.updateGraphData(symbol, "0d", graphData, timestamp);

        /************************ full error **********************/
        if(ret != -90)
        {
            for (int i = 0; i < mQueryResultArray.length; i++) {
                graphData = (GraphData) mQueryResultArray[i];
                if (graphData != null) {
                    graphData.setUpdateDate(timestamp);
                    ret = mDbHelper.updateCurrencyGraphData(symbol, mPeriodArray[i], graphData, timestamp);
                    if(ret != 0)
                        break;
                }
            }
        }
        /*********************** check full error **********************/
        if(ret == -90)
        {
            if(Constants.DEB_PRINT)
                SLog.e("","DB Full Error");
            setResult(ret);
            finish();
            result = false;
        }
        return result;
    }

    /**
     * Builds a one-point graph of zeros, stamped with the given time, used as the "0d" placeholder
     * row.
     */
    GraphData buildEmptyGraphData(String timestamp) {
        GraphData g = new GraphData();
        StockGraphData d = new StockGraphData(0, 0, 0, 0, "");
        g.addGraphData(d);
        g.setUpdateDate(timestamp);
        return g;
    }

    /**
     * Returns the slot after the given period: null gives 0 (1d), "5d" gives 2 (1m), "6m" gives 5
     * (1y). "1y" or an unknown period gives -1, because the loop stops before the last entry.
     */
    int findNextGraphPeriodIndex(String period) {       
        if (period != null) {
            for (int i = 0; i < (mPeriodArray.length - 1); i++) {
                if (period.equals(mPeriodArray[i])) 
                    return (i + 1);                
            }
            return -1;
        }
        return 0;
    }

    /**
     * Starts the quote request for the selected pair, showing the progress dialog first; a new
     * HttpDataManager replaces the old one for this refresh.
     */
    private void performGetQuote() {
        if(mCurrencyListItem == null)
        {
            loadCurrencyList();
        }
        if(mCurrencyListItem != null)
        {
            this.mHttpDataManager = new HttpDataManager(this, this.mDbHelper);               
            this.showProgressDialog();    
            int second = (mDisplayCount == 0) ? 1 : 0;
            String symbol[] = new String[1];
            // The request uses the first three letters of each side's symbol in lower case.
            // Example: shown side USDEUR=X and hidden side EURUSD=X give symbol "eur" and
            // defSymbol "usd".
            symbol[0] = mCurrencyListItem.get(gallery.getSelectedItemPosition()% mCurrencyListItem.size())[second].getSymbol().substring(0, 3).toLowerCase();
	    String defSymbol = mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[mDisplayCount].getSymbol().substring(0, 3).toLowerCase(); 
            mHttpDataManager.requestCurrency(symbol, defSymbol, this, true);
        }
    }
    
    /**
     * Requests the graph of the period after the given one for selFirstSymbol; nothing is
     * requested when the next index is -1.
     */
    private void performGetGraphData(String period) {
        int index = findNextGraphPeriodIndex(period);
        if (index != -1) {
            if (mHttpDataManager != null) {            	
                mHttpDataManager.requestGraph(selFirstSymbol, mPeriodArray[index], this);                
            }
        }
    }
    
    /**
     * Rebuilds the menu from the currency menu resource each time it opens, clearing any earlier
     * entries first.
     */
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        boolean isInflate = false;
        if(menu != null)
        {
        	if(menu.size() != 0)
            menu.clear();
        	getMenuInflater().inflate(R.menu.qurrencymenu, menu);
        	isInflate = true;
        }
        return isInflate;
    }
    
    /**
     * The market entry returns to the caller with "gototap" 1 and finishes; search and settings
     * start their screens with request codes 99 and 19.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isSel = false;
    	switch(menuItem.getItemId())
        {
            default:
                break; 
            case R.id.menu_Qurrency_market:
            	Intent intentMarket = getIntent(); 
            	intentMarket.putExtra("gototap", 1);
                setResult(RESULT_OK, intentMarket);
                finish();
                isSel = true;
                break;
            case R.id.menu_Qurrency_search:
            	Intent intent = new Intent(getApplicationContext() ,MenuSearch.class);
            	qurrencySearchFlag = true;
                this.startActivityForResult( intent, 99 );
                isSel = true;
                break;
            case R.id.menu_Qurrency_setting:
            	Intent intent_setting = new Intent(getApplicationContext() ,MenuSettings.class);
                this.startActivityForResult( intent_setting, 19 );
                isSel = true;
                break;
        }  
        return isSel;
    }

	/**
	 * When Constants.bGotoIdel is set, the chosen Constants.symbol is returned to the caller as
	 * "selSymbol" and the activity finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Constants.bGotoIdel)
		{
			Intent intentMarket = getIntent();
			SLog.e("", Constants.symbol);
			intentMarket.putExtra("selSymbol", Constants.symbol);
			setResult(RESULT_OK, intentMarket);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 99) qurrencySearchFlag = false;
	}
    
    /**
     * Tears down the pages cached by the adapter currently attached to the gallery.
     */
    private void refreshAllList(){ 
    	((ViewAdapter)this.gallery.getAdapter()).refreshAllList(); 
    }
    
    /**
     * Selects the first pair whose two sides equal the two symbols in order, or position 0 when no
     * pair matches.
     */
    private void setGallerySelect(String firstSymbol, String secondSymbol){
        if(mCurrencyListItem == null)
        {
            loadCurrencyList();
        }
	if (mCurrencyListItem != null) {
	    int selPos = 0;
	    for(int i = 0 ; i < mCurrencyListItem.size(); i ++)
	    {
	    	if(mCurrencyListItem.get(i)[0].getSymbol().equals(firstSymbol) && mCurrencyListItem.get(i)[1].getSymbol().equals(secondSymbol))
	    	{
	    		selPos = i;
		    	break;
	    	}
	    }
	    this.gallery.setSelection(selPos);
	}
    }
    
    /**
     * Static, so all instances share one dialog; other code checks isShowing to decide whether to
     * start the indices flipper or to resume a download.
     */
    public static ProgressDialog mRefreshDialog = null;
    
    /**
     * Calls setChangeTabStatus(false) on the gallery and deselects the name. It then posts to the
     * update button, so the animation start, the flipper stop and the dialog creation run on the
     * UI thread after the current work.
     */
    private void showProgressDialog() {
	this.gallery.setChangeTabStatus(false);
	if (this.gallery.getSelectedView() != null)
	((TextView) this.gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(false);
	final AnimationDrawable ad = (AnimationDrawable) mUpdateBtn.getDrawable();

	this.mUpdateBtn.post(new Runnable() {
	    @Override
	    public void run() {
		ad.start();
		if ((mRefreshDialog != null) && mRefreshDialog.isShowing()) {
		    mRefreshDialog.dismiss();
		    mRefreshDialog = null;
		}
		mIndicesFlipper.stopFlipping();
		// The dialog can be cancelled; cancelling marks the request cancelled, drops the buffered
		// results and tells the manager to stop.
		mRefreshDialog = ProgressDialog.show(Currency.this,
		null,
		getString(R.string.loading_message),
		true,
		true,
		new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			mRequestCanceled = true;
			clearQueryResultArray();
			if (mHttpDataManager != null)
			    mHttpDataManager.setCancelState(true);
		    }
		});
	// On any dismiss, the animation stops, the name is selected again and the request is marked
	// cancelled. The indices flipper is then rebuilt at the page it was showing, which restarts
	// flipping now that no dialog is showing.
	mRefreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    
	    public void onDismiss(DialogInterface dialog) {
			clearQueryResultArray();    
			if (mUpdateBtn != null) {
		AnimationDrawable ad = (AnimationDrawable) mUpdateBtn.getDrawable();
			    ad.stop();
		if ((gallery != null) && (gallery.getSelectedView() != null)
		    && ((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)) != null)
		((TextView) gallery.getSelectedView().findViewById(R.id.detail_name)).setSelected(true);
			    mRequestCanceled = true;
		if (mHttpDataManager != null)
		    mHttpDataManager.setCancelState(true);
			}
			if(mIndicesFlipper != null){	
			    mFlipperDisplayedIndex = mIndicesFlipper.getDisplayedChild();
			    makeIndicesFlipper();
			}
		    }
		});
	    }
	});
    }
    
    /**
     * Dismisses the shared dialog if one exists, ignoring any exception from dismiss.
     */
    private void closeProgressDialog() {
        if(mRefreshDialog != null)
        {
        	try {
        		mRefreshDialog.dismiss();
			} catch (Exception e) {}
        }
    }
    /**
     * Parses the stamp as milliseconds and shows it with the device date and time formats after
     * the last-updated label. A null stamp leaves the text as it was; a non-numeric stamp throws
     * NumberFormatException.
     */
    private void updateDate(String stamp){
        

        Format dateFormat = DateFormat.getDateFormat(getBaseContext());       
        Format timeFormat = DateFormat.getTimeFormat(getBaseContext());
        
        if(stamp != null)
        {
            long update = Long.valueOf(stamp);
            this.mUpdateText.setText(getResources().getString(R.string.last_updated)+" "+dateFormat.format(Long.valueOf(update))+" "+timeFormat.format(Long.valueOf(update)));
        }
    }  
    
	/**
	 * Cleared in onPause; onResume skips its rebuild only when this is true.
	 */
	private boolean activityresult = false;
	View.OnClickListener onBlockAClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
		    startActivity(intent);
		}
	};

    /**
     * Posted result handling runs on the thread that created the activity.
     */
    private Handler httpHandler = new Handler();
    private int mNetworkRetryCount;

    /**
     * Routes network results by message code: 104 carries the currency quote, 103 one graph period
     * and 105 the indices. Each step starts the next one, so a refresh runs the quote, then the 1d
     * to 1y graphs, then the indices.
     */
    @Override
    public void onHttpResult(final int msg, final int resultCode, final Object param, final Object result) {
        
        if(mRequestCanceled)
            return;
        
        if (msg == 104) 
        {   

            if(mRequestCanceled)
            {
                return;
            }            

            // On success, after 30 ms, the graph chain starts at 1d, then the quote is saved and
            // its time shown; a save result of -90 ends the activity.
            if (resultCode == 0) {
                httpHandler.postDelayed(new Runnable() {
                    public void run() {
                        if(mRequestCanceled)
                            return;                     
                        mHttpDataManager.setCancelState(false);
                        performGetGraphData(null);
                        ArrayList<StockItem> stockItem = (ArrayList<StockItem>) result;
                        int ret = HttpDataManager.saveStocCurrencykMainInfo(mDbHelper, stockItem);
                        updateDate(stockItem.get(0).getUpdateDate());
                        if(ret == -90)
                        {
                            setResult(ret);
                            finish();
                        }
                    }
                }, 30);
            } else {

                // On failure the refresh ends; the toast depends on the network state and on
                // whether any retry was counted.
                closeProgressDialog();
                mHttpDataManager.setCancelState(true);
                mRequestCanceled = true;
                
                boolean networkState = checkNetwork();            
                if(!networkState)
                    Util.toast(this, this.getResources().getString(R.string.network_unavailable));
                else
                {                 
                    if (mNetworkRetryCount > 0) {
                        
                        Util.toast(this, this.getResources().getString(R.string.error_network_access_check));
                    } else {                       
                        Util.toast(this,  this.getResources().getString(R.string.network_connection_error));
                    }                    
                }
            }
               
        } else if (msg == 103) {
            // Graph results are handled after 5 ms; the request parameter array carries the symbol
            // at index 0 and the period at index 1.
            httpHandler.postDelayed(new Runnable() {
                public void run() {
                    Object[] objs = (Object[])param;
                    GraphData graphData = (GraphData)result;
                    String symbol = (String)objs[0];
                    String period = (String)objs[1];
                    if(mRequestCanceled)
                    {
                        return;
                    }
                    
                    // A failed period is not stored, and the chain still moves on to the next
                    // period.
                    if (resultCode == 0) {
                        storeGraphData2QueryResultArray(period, graphData);
                    }
                    // The 1y result ends the graph chain. Buffered periods are saved, the pages
                    // redrawn and the selected tab redrawn 1 ms later; then the indices are
                    // refreshed, or the dialog is closed when none are stored.
                    if (period.equalsIgnoreCase(mPeriodArray[mPeriodArray.length - 1])) {
                        boolean save = saveQueryResultArray2Database(symbol);
                        if (save && stockView != null) {
                        	setGraphSymbol = null;
                        	stockView.notifyDataSetChanged();
                        	
                        	httpHandler.postDelayed(new Runnable() {
								public void run() {
									setGraphSymbol = null;
									stockView.selectTab(mCurrentTab, gallery.getSelectedView(), gallery.getSelectedItemPosition()%mCurrencyListItem.size());
								}
							}, 1);                            
                            
                        }
                        
                        if(mDbHelper.selectAllIndicesList().size() > 0)
                            refreshIndice();
                        else
                            closeProgressDialog();                      
                    } else {
                        // The cancel state is reset before each next request so the manager
                        // carries it out.
                        mHttpDataManager.setCancelState(false);
                        performGetGraphData(period);
                    }
                }
            }, 5);

        } else if (msg == 105 && !mRequestCanceled) {          
            // Setting mRequestCanceled to true here ends the refresh before the dialog closes.
            if (resultCode == 0) {
                httpHandler.post(new Runnable() {
                    public void run() 
                    {
                        if(mRequestCanceled)
                            closeProgressDialog();
                        else
                        {
                            mRequestCanceled = true;                       
                            ArrayList<StockMajorIndicesItem> indicesItem = (ArrayList<StockMajorIndicesItem>)result;                       
                            mDbHelper.updateIndicesRow(indicesItem);
                            makeIndicesFlipper();
                            closeProgressDialog();
                        }  
                    }
                });
            }else {
                // Result code 4 shows a service-unavailable message; any other error shows a
                // network message chosen by the network state.
                if (resultCode == 4) {
                    closeProgressDialog();
                    Util.toast(this, this.getResources().getString(R.string.message_service_not_available));
                } else {
                	closeProgressDialog();
                    boolean networkState = checkNetwork();
                    if(!networkState)
                        Util.toast(this, this.getResources().getString(R.string.network_unavailable));
                    else
                        Util.toast(this, this.getResources().getString(R.string.network_connection_error));
                }

            }
        }
    }     

    private boolean checkNetwork() {
        return Util.checkNetwork(this);
    }

    /**
     * Serves gallery pages for the pair list repeated three times. Built pages are cached in
     * convertView by position, so a later getView for the same position only selects its tab
     * again.
     */
    class ViewAdapter extends BaseAdapter {
        private int mGraphDataLength = 0;
        private int realPosition = -1;
        LayoutInflater inflater;
        public ViewAdapter(Context context) {
	    loadCurrencyList();
            // When refreshFlag is empty, one flag per pair is added.
            if(refreshFlag.size() == 0) {
            	for(int i = 0 ; i < mCurrencyListItem.size(); i++){
            		refreshFlag.add(false);
            	}
            }
            inflater = LayoutInflater.from(Currency.this);
            // The cache size is fixed at construction from getCount; positions past it are built
            // but not cached.
            convertView = new View[getCount()];
        }
        
        /**
         * Detaches each cached page's graph, tabs, scroll view and children and clears its cache
         * slot, so the next getView for that position builds a new page.
         */
        public void refreshAllList(){
        	
            if(convertView != null)
            {
                for(int i  = 0 ; i <convertView.length; i ++ )
                {
                    if(convertView[i] != null)
                    {
                        convertView[i].clearFocus();
                    	if(((LineGraphView)convertView[i].findViewById(R.id.detail_linegraph)) != null)
                    	{
                    		((LineGraphView)convertView[i].findViewById(R.id.detail_linegraph)).close();
                    		((RelativeLayout)convertView[i].findViewById(R.id.tab1_linegraphlayout)).removeAllViews();
                    	} 
                    	LinearLayout ll1 = (LinearLayout)convertView[i].findViewById(R.id.tab1);
                    	if(ll1 != null){
                    		 ll1.removeAllViews();
                    	}
                        
                        ((TextView)convertView[i].findViewById(R.id.detail_name)).setTag(null);
                        
                        
                        TabHost host = ((TabHost)convertView[i].findViewById(R.id.detailtabhost));
                        host.getTabWidget().removeAllViews();
                        
                        
                        ScrollView sc1 = ((ScrollView)convertView[i].findViewById(R.id.scrollview));
                        RelativeLayout relay = (RelativeLayout )convertView[i].findViewById(R.id.block_b);
                        if(relay != null)
                        {                        
                            relay.removeAllViews();                            
                            if((ViewGroup) convertView[i].findViewById(R.id.block_b).getParent() != null)
                            	((ViewGroup) convertView[i].findViewById(R.id.block_b).getParent()).removeAllViews();
                        }
                    	host.clearFocus();
                    	host.setFocusable(false);
                    	host.clearAllTabs();
                    	host.removeAllViews();
                    	host.setOnTabChangedListener(null);
                    	if((ViewGroup) host.getParent() != null)
                    		((ViewGroup) host.getParent()).removeAllViews();
                    	
                	if(sc1 != null){
                    		sc1.setVerticalScrollBarEnabled(false);
                            	sc1.setOnTouchListener(null);
                    		sc1.clearFocus();
                        	sc1.setFocusable(false);
                        	sc1.removeAllViews();
                        	if((ViewGroup) sc1.getParent() != null)
                        		((ViewGroup) sc1.getParent()).removeAllViews();
                    	}
                        ((ViewGroup) convertView[i]).removeAllViews();
                        ((ViewGroup) convertView[i]).removeAllViewsInLayout();
                        
                        convertView[i] = null;
                    }
                }
            }
        }

        public int getCount() {
            if(mCurrencyListItem == null)
            {
                loadCurrencyList();
            }
            
            // With two or more pairs the count is three times the pair count, so 4 pairs give 12
            // positions; a single pair gives 1 and an empty list gives 0.
            return (mCurrencyListItem.size() > 1) ? mCurrencyListItem.size() * 3 : mCurrencyListItem.size();
        }

        /**
         * Returns the shown-side symbol for a position, mapping positions past the list back by
         * modulo.
         */
        public String getItem(int pos) {
            if(mCurrencyListItem == null)
            {
                loadCurrencyList();
            }
            return (pos >= mCurrencyListItem.size()) ? ((StockItem[])mCurrencyListItem.get(pos%mCurrencyListItem.size()))[(mDisplayCount)].getSymbol() : ((StockItem[])mCurrencyListItem.get(pos))[(mDisplayCount)].getSymbol();
        }

        public long getItemId(int pos) {
            return pos;
        }
        private View[] convertView ;

        public View getView(int pos, View cView, ViewGroup parent) {
            realPosition = pos;
            RelativeLayout convertView;
            if(mCurrencyListItem == null)
            {
                loadCurrencyList();
            }
            // Positions past the list map back by modulo; for example, position 9 with 4 pairs is
            // pair 1.
            if(realPosition >= mCurrencyListItem.size())
             realPosition = pos%mCurrencyListItem.size();
            // A cached view only gets its tab reselected. A new view is inflated, filled, given
            // tabs, and then cached when its position fits the cache.
            if(pos < this.convertView.length && this.convertView[pos] != null)
            {
                selectTab(mCurrentTab, this.convertView[pos], realPosition);
                convertView = ((RelativeLayout)this.convertView[pos]);
            }
            else
            {
                convertView = (RelativeLayout)inflater.inflate(R.layout.stockclockcurrencydetailinflate,null);
                initStockClockView(convertView, realPosition);
                StockItem stockDetailItem = (StockItem) ((StockItem[])mCurrencyListItem.get(realPosition))[mDisplayCount];
                makeFlipper(stockDetailItem, convertView);
                makeTab(convertView);
                selectTab(mCurrentTab, convertView, realPosition);
                if(pos < this.convertView.length) this.convertView[pos] = convertView;
                convertView.setLayoutParams(new Gallery.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            	

            return convertView;
        }

        /**
         * Inflates the indicator layout for the period tag, labels it and adds a tab whose content
         * is the shared tab1 area; the tag must be one of mPeriodArray, or no layout is chosen.
         */
        private TextView makePeriodTab(String label, String tag, int icon, View view) {
            LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
            int layoutid = -1;
        		if (tag.equals(mPeriodArray[0]))
        			layoutid = R.layout.stockclockdetail_tab_infliate_1;
        		else if (tag.equals(mPeriodArray[1]))
        			layoutid = R.layout.stockclockdetail_tab_infliate_2;
        		else if (tag.equals(mPeriodArray[2]))
        			layoutid = R.layout.stockclockdetail_tab_infliate_3;
        		else if (tag.equals(mPeriodArray[3]))
        			layoutid = R.layout.stockclockdetail_tab_infliate_4;
        		else if (tag.equals(mPeriodArray[4]))
        			layoutid = R.layout.stockclockdetail_tab_infliate_5;
        		else if (tag.equals(mPeriodArray[5]))
        			layoutid = R.layout.stockclockdetail_tab_infliate_6; 
        		
            
            LinearLayout ly = (LinearLayout) li.inflate(layoutid, null);
            TextView tx = (TextView) ly.findViewById(R.id.detail_tab);
            
            tx.setTag(tag);
            tx.setText(label);
            tx.setTextColor(Color.WHITE);

            ((TabHost) view.findViewById(R.id.detailtabhost)).addTab(((TabHost) view.findViewById(R.id.detailtabhost)).newTabSpec(tag).setIndicator(ly).setContent(R.id.tab1));
            return tx;
        }

        /**
         * Adds the six period tabs in mPeriodArray order, selects the one stored for the selected
         * pair in mCurrentTabList, and on a tab change redraws the pair at mViewPosition.
         */
        private void makeTab(final View view) {
            ((TabHost) view.findViewById(R.id.detailtabhost)).setup();
            makePeriodTab(getResources().getString(R.string.one_day), mPeriodArray[0], R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.five_day), 5), mPeriodArray[1],R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.one_month), 1), mPeriodArray[2],R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.three_month), 3), mPeriodArray[3],R.drawable.tab_selector, view);
            makePeriodTab(String.format(getResources().getString(R.string.six_month), 6), mPeriodArray[4],R.drawable.tab_selector, view);
            makePeriodTab(getResources().getString(R.string.one_year), mPeriodArray[5], R.drawable.tab_selector, view);
            int nCurrentTabIndex = 0;
            for (int i = 0; i < mPeriodArray.length; i++) {
                if (mPeriodArray[i].equals(mCurrentTabList.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size()))) {
                	nCurrentTabIndex = i;
                }
            }
            ((TabHost) view.findViewById(R.id.detailtabhost)).setCurrentTab(nCurrentTabIndex);
            ((TabHost) view.findViewById(R.id.detailtabhost)).setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                public void onTabChanged(String tabId) {
                 selectTab(tabId, view, mViewPosition);
                }
            });
        }

        /**
         * With one point or fewer, the no-chart state is shown, with the background chosen by the
         * value Util.getSystemResolution returns. Otherwise the chart is shown, and the three
         * value labels come from lineGraph.mStockValue[0..2] after setCurrencyData.
         */
        private void drawGraph(GraphData graphData, String symbol, String period, View view) {          	
           LineGraphView lineGraph = (LineGraphView)view.findViewById(R.id.detail_linegraph);          
            
            mGraphDataLength = graphData.getSize();
            if (mGraphDataLength <= 1) {         
                ((RelativeLayout) view.findViewById(R.id.no_chart)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.tab1)).setVisibility(View.GONE);  
                ((LinearLayout)view.findViewById(R.id.tab1)).setBackgroundResource(0);         
                ((LinearLayout) view.findViewById(R.id.tab1)).setVisibility(View.GONE);
	            if (Util.getSystemResolution(getApplicationContext()) == 76800) {
	            	((TabHost) view.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.finance_bg_07);
	            }
	            else {
	            	((TabHost) view.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.no_chart_img);
	            }
            } else {
                ((RelativeLayout) view.findViewById(R.id.no_chart)).setVisibility(View.GONE);
                ((LinearLayout) view.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);  
                lineGraph.setVisibility(View.VISIBLE);
                ((TabHost) view.findViewById(R.id.detailtabhost)).setBackgroundResource(R.drawable.finance_bg_05);
                ((RelativeLayout) view.findViewById(R.id.no_chart)).setVisibility(View.INVISIBLE);                
                lineGraph.setCurrencyData(graphData);      
                (( TextView)view.findViewById(R.id.tab1_linemaxvalue)).setText(Util.changeDigitCurrencyFormat(String.valueOf(lineGraph.mStockValue[0]), Currency.this));
                Util.setHVGATextSize(Util.changeDigitCurrencyFormat(String.valueOf(lineGraph.mStockValue[0]), Currency.this), 
                               (TextView)view.findViewById(R.id.tab1_linemaxvalue), true, getApplicationContext());

                (( TextView)view.findViewById(R.id.tab1_linemidvalue)).setText(Util.changeDigitCurrencyFormat(String.valueOf(lineGraph.mStockValue[1]), Currency.this));
                Util.setHVGATextSize(Util.changeDigitCurrencyFormat(String.valueOf(lineGraph.mStockValue[1]), Currency.this), 
                		(TextView)view.findViewById(R.id.tab1_linemidvalue), true, getApplicationContext());

                (( TextView)view.findViewById(R.id.tab1_lineminvalue)).setText(Util.changeDigitCurrencyFormat(String.valueOf(lineGraph.mStockValue[2]), Currency.this));
                Util.setHVGATextSize(Util.changeDigitCurrencyFormat(String.valueOf(lineGraph.mStockValue[2]), Currency.this),
                               (TextView)view.findViewById(R.id.tab1_lineminvalue), true, getApplicationContext());
                
                mGraphDataIndex = 0;
		// gap equals the point count, so for 20 points the test 20 > 0 + 20 fails and the whole
		// series is drawn through setDrawIndex(20).
		int gap = mGraphDataLength / 1;
		if ((mGraphDataLength > 0) && (gap == 0))
		    gap = 1;
		if (gap == 0)
		    ((RelativeLayout) view.findViewById(R.id.no_chart)).setVisibility(View.VISIBLE);
		if (mGraphDataLength > (mGraphDataIndex + gap)) {
		    ((RelativeLayout) view.findViewById(R.id.no_chart)).setVisibility(View.GONE);
		    mGraphDataIndex = mGraphDataIndex + gap;
		    lineGraph.setDrawIndex(mGraphDataIndex);
		} else {
		    lineGraph.setDrawIndex(mGraphDataLength);
		}
                
                ((LinearLayout)view.findViewById(R.id.tab1)).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Loads the stored graph for the symbol and period and draws it into the page.
         */
        private void updateGraphWithDb(String symbol, String period, View view) {
    	    GraphData graphData = new GraphData();
            mDbHelper.getGraphData(symbol, period, graphData);
            drawGraph(graphData, symbol, period, view);
        }

        /**
         * Redraws only when the shown symbol or the period has changed since the last draw, which
         * setGraphSymbol and mCurrentTab record. All tab indicators are reset, the chosen one is
         * highlighted, and the graph is read from the database when the position is inside the
         * pair list.
         */
        public void selectTab(String period, View view, int position)
        {     
        	if(setGraphSymbol == null || !setGraphSymbol.equals(mCurrencyListItem.get(position)[(mDisplayCount)].getSymbol()) || !period.equals(mCurrentTab)){
        		setGraphSymbol = mCurrencyListItem.get(position)[(mDisplayCount)].getSymbol();
        		mCurrentTab = period;
        		
        		int index = 0;
        		if (period == "1d")
        			index = 0;
        		if (period == "5d")
        			index = 1;
        		if (period == "1m")
        			index = 2;
        		if (period == "3m")
        			index = 3;
        		if (period == "6m")
        			index = 4;
        		if (period == "1y")
        			index = 5;
				if(view != null){
		            ((TabHost)view.findViewById(R.id.detailtabhost)).setCurrentTab(index);
		            if(mCurrencyListItem == null){
		                loadCurrencyList();
		            }
		            if(((TabHost)view.findViewById(R.id.detailtabhost)) != null){
			            for (int i=0; i<((TabHost)view.findViewById(R.id.detailtabhost)).getTabWidget().getChildCount(); i++) 
			            {   
			                 ((LinearLayout)((TabHost)view.findViewById(R.id.detailtabhost)).getTabWidget().getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.tab_selector);
			            }
			            ((LinearLayout)((TabHost)view.findViewById(R.id.detailtabhost)).getTabWidget().getChildAt(index)).getChildAt(0).setBackgroundResource(R.drawable.tab_selected);
			            if(position < mCurrencyListItem.size()){  	           
			                updateGraphWithDb((mCurrencyListItem.get(position))[(mDisplayCount)].getSymbol(), period, view);
			            }
			        } 
				}
        	}
        }
        /**
         * Swaps the shown side for all pairs and fills the selected page again. If the new side
         * has no graph data, the position is flagged and mRequestCanceled is forced true, so
         * executeRefresh starts even if a refresh was running; otherwise the current tab is
         * redrawn.
         */
        private void switchItem(){
            mDisplayCount = (mDisplayCount == 0) ? 1 : 0;
            int second = (mDisplayCount == 0) ? 1 : 0;
            
            StockItem detailItem = mCurrencyListItem.get(gallery.getSelectedItemPosition()% mCurrencyListItem.size())[(mDisplayCount)];
            	makeFlipper(detailItem, gallery.getSelectedView());
            	setGraphSymbol = null;
			selFirstSymbol = mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[(mDisplayCount)].getSymbol();
			selSecondSymbol = mCurrencyListItem.get(gallery.getSelectedItemPosition() % mCurrencyListItem.size())[(second)].getSymbol();
			if(!mDbHelper.hasGraphData(selFirstSymbol)){
				refreshFlag.set(gallery.getSelectedItemPosition() % mCurrencyListItem.size(), true);
				mRequestCanceled = true;
				executeRefresh();
				
			}else{
				selectTab(mCurrentTab, gallery.getSelectedView(), gallery.getSelectedItemPosition()%mCurrencyListItem.size());
			}
        }
        /**
         * Resets a new page to N/A values and gray change colors, and hooks up the scroll-bar
         * listener, the list button and the swap button. It also takes the arrow images from the
         * activity layout, for setArrowVisibility.
         */
        private void initStockClockView(View view, int position){
            
            if(view != null) 
            {
                if(((ScrollView)view.findViewById(R.id.scrollview)) != null)
                {
                    ((ScrollView)view.findViewById(R.id.scrollview)).setVerticalScrollBarEnabled(false);
                    ((ScrollView)view.findViewById(R.id.scrollview)).setOnTouchListener(onScrollTocuchListener);
                }
                {

			((TextView) view.findViewById(R.id.detail_name)).setSelected(true);
                    
			((TextView) view.findViewById(R.id.detail_price)).setSelected(true);
                    
			((TextView) view.findViewById(R.id.detail_change)).setSelected(true);
                    
			((TextView) view.findViewById(R.id.detail_percent)).setSelected(true);
                    
			((TextView) view.findViewById(R.id.detailhigh)).setSelected(true);
                    
			((TextView) view.findViewById(R.id.detaillow)).setSelected(true);

                 ((ImageView) view.findViewById(R.id.currency_switch_btn))
                 		.setOnClickListener(onClickToListListener);
                 ((ImageView) view.findViewById(R.id.currency_exchange_btn))
                .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                switchItem();
                            }
                        });

                 ((TextView) view.findViewById(R.id.detail_price)).setText(R.string.na);
                    
                 ((TextView) view.findViewById(R.id.detail_change)).setTextColor(Color.rgb(122, 120, 120));
                 ((TextView) view.findViewById(R.id.detail_change)).setText(R.string.na);
                    
                 ((TextView) view.findViewById(R.id.detail_percent)).setTextColor(Color.rgb(122, 120, 120));
                 ((TextView) view.findViewById(R.id.detail_percent)).setText(getResources().getString(R.string.na) + "%");
                }
            }
            
            leftArrowImg = (ImageView)findViewById(R.id.left_arrow);
            rightArrowImg = (ImageView)findViewById(R.id.right_arrow);
        }
    }

    /**
     * Clears the key buffer and stores the current symbol. When finishing, it broadcasts one of
     * two refresh actions, chosen by whether the user's list has entries, carrying the shown
     * symbol and the widget id when it is positive.
     */
    @Override
    protected void onPause() {
        
        this.activityresult = false;
        setKeyBuffer("", false);
        Util.setCurrentSymbol(this, this.selFirstSymbol);
        if(isFinishing())
        {
            Intent i;
            if(mDbHelper.getMyListSize() > 0)            
                i = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
            else
                i = new Intent("com.yahoofinance.revival.UPDATE");

            i.putExtra("DETAIL_CURRENT_SHOWN_STOCK", this.selFirstSymbol);
            if(getIntent().getIntExtra("WIDGET_ID", -1) > 0)
            	i.putExtra("WIDGET_ID", getIntent().getIntExtra("WIDGET_ID", -1));
            sendBroadcast(i);
        }
        closeProgressDialog();
        super.onPause();
    }

    /**
     * Unless activityresult is set, clears the refresh flags and rebuilds the indices flipper and
     * the gallery from the database.
     */
    @Override
    protected void onResume() {
        SLog.setContext(getApplicationContext());
        super.onResume();
        if(!this.activityresult){
        	for(int i = 0 ; i < refreshFlag.size(); i ++){
        		refreshFlag.set(i, false);
        	}
        	this.gallery.forceSetLayout();         
            setGraphSymbol = null;
            makeIndicesFlipper();
            refreshAllList(); 
            releaseGallery();
            initGallery();   
        }
    }

    /**
     * Returns to the caller with "gototap" 1, as the market menu entry does.
     */
    View.OnClickListener  onClickToListListener = new View.OnClickListener() {
        public void onClick(View v) {     
            Intent intentMarket = getIntent(); 
            intentMarket.putExtra("gototap", 1);
            setResult(RESULT_OK, intentMarket);
            finish();
        }
        
    };

    /**
     * The page's scroll bar is shown only while a finger is down; returning false leaves the
     * scrolling itself to the view.
     */
    View.OnTouchListener onScrollTocuchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {          		  
                 ((ScrollView)gallery.getSelectedView().findViewById(R.id.scrollview)).setVerticalScrollBarEnabled(true); 
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
                 ((ScrollView)gallery.getSelectedView().findViewById(R.id.scrollview)).setVerticalScrollBarEnabled(false); 
            return false;
        }
        
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 	   SLog.d("Tag", ">>>>> key down <<<<<<<< : "+keyCode);  
 	   // Each key code is appended and keys that cannot begin mappingKey are dropped from the
 	   // front. The SLog dialog opens when the buffer equals mappingKey.
 	   setKeyBuffer(String.valueOf(keyCode), true);
 	   setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
 	   // A match shows dialog 999 and empties the buffer, so the next sequence starts fresh.
 	   if(getKeyBuffer().equals(mappingKey)){
 		   showDialog(999);
 		   setKeyBuffer("", false); 		   
 	   }
    	return super.onKeyDown(keyCode, event) ;
    }  
    
    /**
     * Appends to the static buffer when bCheck is true; otherwise it replaces the buffer.
     */
    private void setKeyBuffer(String keyVal, boolean bCheck){
    	if(true == bCheck) keyBuf = keyBuf + keyVal;
    	else keyBuf = keyVal;
    }
    
    private String getKeyBuffer(){
    	return keyBuf;
    }
    
    /**
     * Persists the log switch in the "prefs_slog" preferences and applies it to SLog at once.
     */
    private void setSLog(boolean onOff){
		SharedPreferences pref = getSharedPreferences("prefs_slog",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("slog_on",onOff);
		editor.commit();
		SLog.log_on = onOff;    	
    }
    
    /**
     * Dialog 999 shows the current log state. Ok compares the entered text with a fixed code: a
     * match flips the state and a mismatch shows "Error". Either way the state is saved through
     * setSLog and the field is cleared.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case 999: {
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			View layout = inflater.inflate(R.layout.slog_dialog, null);

			mSlogText = (TextView) layout.findViewById(R.id.username_view);
			mSlogEdit = (EditText) layout.findViewById(R.id.username_edit);
			mSlogState = SLog.log_on;
			
			if (null != mSlogText) {
				if (true == mSlogState) {
					mSlogText.setText("SLog State : On");
				} else {
					mSlogText.setText("SLog State : Off");
				}
			}
			
			dlg = new AlertDialog.Builder(Currency.this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("SLog")
					.setView(layout)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (null != mSlogEdit) {
							if (null != mSlogText) {
								if (mSlogEdit.getText().toString().equals("1234567890")) {
					if (mSlogState == false) {
						mSlogState = true;
						mSlogText.setText("SLog State : On");
						Toast.makeText(getBaseContext(), "Log On",Toast.LENGTH_SHORT).show();
					} else {
						mSlogState = false;
						mSlogText.setText("SLog State : Off"); 
						Toast.makeText(getBaseContext(), "Log Off",Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(),"Error", Toast.LENGTH_SHORT).show();
				}
			setSLog(mSlogState);
			mSlogEdit.setText("");
			}				
		}
					dialog.dismiss();
				}
					})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
					}).create();
			break;
		}
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}
    
  		/**
  		 * Dismisses every dialog still held, ignoring any error, then stops the network threads
  		 * and drops the held references.
  		 */
  		@Override
  		protected void onDestroy() {
  			super.onDestroy();
        if(mRefreshDialog != null)
        {
        	try {
        		mRefreshDialog.dismiss();
			} catch (Exception e) {}
        }
        if(mNetworkDialog != null)
        {
        	try {
        		mNetworkDialog.dismiss();
			} catch (Exception e) {}
        }
        if(mErrorDialog != null)
        {
        	try {
        		mErrorDialog.dismiss();
			} catch (Exception e) {}
        }
        if(mNoUrl != null)
        {
        	try {
        		mNoUrl.dismiss();
			} catch (Exception e) {}
        }
        

        RemoveAllThread();
        cleanResource();
    }
    
  		/**
  		 * Marks the manager cancelled, then walks its thread list, interrupting the head thread if
  		 * it is alive and removing it.
  		 */
  		public void RemoveAllThread()
      {
			if(this.mHttpDataManager != null){				
				this.mHttpDataManager.setCancelState(true);
				if(this.mHttpDataManager.getHttpDataManager().mThread != null){
					for(int i = 0 ; i < this.mHttpDataManager.getHttpDataManager().mThread.size(); i ++){
						if(this.mHttpDataManager.getHttpDataManager().mThread.get(0).isAlive()){
							this.mHttpDataManager.getHttpDataManager().mThread.get(0).interrupt();
						}
						this.mHttpDataManager.getHttpDataManager().mThread.remove(0);
					}
				}
			}
    }
  		
  		/**
  		 * Removes listeners, closes the database and nulls the held views, lists and dialogs;
  		 * mRefreshDialog is static, so nulling it also affects any other instance.
  		 */
  		public void cleanResource(){
        if(detailquotesdelayedbg != null)
        {
        	detailquotesdelayedbg.setOnClickListener(null);
          detailquotesdelayedbg.setOnKeyListener(null);
        	detailquotesdelayedbg = null;
        }
				if(null != mExchangeFlipper){
					mExchangeFlipper.removeAllViews();
					mExchangeFlipper = null;
			    }
			    
          if(mUpdateBtn != null)
          {
		mUpdateBtn.setOnClickListener(null);
		mUpdateBtn = null;
          }
			    
			    if(mDbHelper != null){
					mDbHelper.close();
					mDbHelper = null;
			    }
  			mUpdateText = null;
  			mHttpDataManager = null;
  			mPeriodArray = null;
  			mRefreshDialog = null;
  			mNetworkDialog = null;
  			mErrorDialog = null;
				mNoUrl = null;
				mQueryResultArray = null;
				if(null != mCurrencyList){
					mCurrencyList.clear();
					mCurrencyList = null;
				}
				
				mSlogText = null;
				if(gallery != null)
				{
		if(this.gallery.getSelectedView() != null && ((TabHost)this.gallery.getSelectedView().findViewById(R.id.detailtabhost)) != null)
			((TabHost)this.gallery.getSelectedView().findViewById(R.id.detailtabhost)).removeAllViews();
					this.gallery.setOnTouchListener(null);
					gallery = null;
				}
				stockView = null;
				if(null != mCurrencyListItem){
					mCurrencyListItem.clear();
					mCurrencyListItem = null;
				}
				selFirstSymbol = null;
				leftArrowImg = null;
				rightArrowImg = null;
				mIndicesFlipper = null;
				if(null != refreshFlag){
					refreshFlag.clear();
					refreshFlag = null;
				}
				if(null != mCurrentTabList){
					mCurrentTabList.clear();
					mCurrentTabList = null;
				}
				toast = null;
				mSlogEdit = null;	    	
    	}
    	

private Toast toast;
	
	/**
	 * Hides both arrows when there are fewer than two pairs and shows them otherwise; an empty
	 * list leaves them as they are.
	 */
	public void setArrowVisibility() {
		if(mCurrencyListItem == null)
            {
                loadCurrencyList();
            }
		if(mCurrencyListItem != null && mCurrencyListItem.size()>0){
			if(mCurrencyListItem.size() < 2){
		        	leftArrowImg.setVisibility(View.GONE);
		        	rightArrowImg.setVisibility(View.GONE);
		        }else{
		        	leftArrowImg.setVisibility(View.VISIBLE);
		        	rightArrowImg.setVisibility(View.VISIBLE);
		        }
		}
	}
	
	/**
	 * Checks whether the code is in mCountryName; a null code throws NullPointerException.
	 */
	private boolean isDefaultCountry(String cName) {
	    for (int i = 0; i < mCountryName.length; i++) {
		if (cName.equals(mCountryName[i]))
		    return true;
	    }
            return false;
	}
}
