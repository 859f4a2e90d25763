/*
 * Shows a three-tab screen of saved stocks, major indices and currency pairs, with stored rows
 * read through DBHelper and fresh quotes fetched through HttpDataManager. Tab changes go through
 * selectTab, which binds the list view for that tab, applies the item limits to the add button and
 * may start a network refresh. A refresh runs refreshAllList or performGetData, which show a
 * loading dialog and send a request; replies arrive in onHttpResult, where mRequestCanceled drops
 * late or cancelled replies before rows are reloaded from the database. Child screens report back
 * through onActivityResult by request code, and several paths finish with RESULT_OK or the result
 * code -90.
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
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwTabHost;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.CurrencyManager;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyTwoItem;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.menu.MenuChangeOrderCurrency;
import com.sec.android.widgetapp.stockclock.menu.MenuChangeOrderIndices;
import com.sec.android.widgetapp.stockclock.menu.MenuChangeOrders;
import com.sec.android.widgetapp.stockclock.menu.MenuCurrencyAdd;
import com.sec.android.widgetapp.stockclock.menu.MenuDelete;
import com.sec.android.widgetapp.stockclock.menu.MenuDeleteIndices;
import com.sec.android.widgetapp.stockclock.menu.MenuIndicesAdd;
import com.sec.android.widgetapp.stockclock.menu.MenuSearch;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;
import com.sec.android.widgetapp.stockclock.stockview.StockIndicesView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Displays the list of stocks to watch and their respective quotes
 */
public class StockList extends Activity implements View.OnClickListener,HttpResultReceiver {

    /**
     * Holds the decimal key codes of recent key presses joined as text. Being static, it is shared
     * by every instance of this activity and outlives any one of them, which is why onPause resets
     * it.
     */
    private static String keyBuf = "";
    /**
     * The target sequence is the volume key codes for up, up, down, down, up, down joined as
     * decimal text, which reads "242425252425". The buffer is compared as a string, so it must
     * hold codes in the same textual form.
     */
    private static final String mappingKey =
            String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) +
            String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) +
            String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) +
            String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN) +
            String.valueOf(KeyEvent.KEYCODE_VOLUME_UP) +
            String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);
    /**
     * Copy of SLog.log_on taken when the log dialog is built and flipped by that dialog; it is
     * static, so all instances share it.
     */
    private static Boolean mSlogState = false;
    private TextView mSlogText = null;
    private EditText mSlogEdit = null;


    /**
     * Id passed to showDialog; onCreateDialog builds the log switch dialog for it.
     */
    private static final int DIALOG_SLOG = 999;

    private ImageView mBtnCreate = null;
	private ImageView mBtnCreate2 = null;
	/**
	 * Tab last handled, where 0 is stocks, 1 indices and 2 currencies. It is -1 until init sets it
	 * to 0, and onResume and the list click handler branch on it.
	 */
	private int mCurrentTab = -1;
    private StockCurrenciesAdapter mMyCurrencyAdapter;
    private StockListAdapter mMyStockAdapter;
    private ImageView mTopLogo;
    private StockMajorindicesAdapter mMyMajorAdapter;
    private ListView mMyStockList;
    private Intent mIntent;

	private RelativeLayout mAdd_layout = null;
	private RelativeLayout mAdd_layout1 = null;
    private Menu mMenu;

    private ArrayList<StockItem> mMyStockRows;
    private ArrayList<StockMajorIndicesItem> mMyMajorRows;
    /**
     * Region labels for the add-index chooser, filled in onCreate; the position chosen also picks
     * the entry of indicesSymbols at the same index.
     */
    public String[] indicesNames;
    /**
     * Set when an indices request is sent in performGetData.
     */
    public boolean isRefreshingIndices = false;
    /**
     * Set when the user picks an index while 10 are already saved.
     */
    public boolean isIndicesExceeded = false;
    /**
     * Each entry is a comma-joined list of index symbols, handed whole to MenuIndicesAdd as the
     * fullsymbol extra.
     */
    public final String[] indicesSymbols = {
            "^DJI,^IXIC,^GSPC,^FTSE,^GDAXI,^FCHI,^N225,^HSI,^STI",
            "^MERV,^BVSP,^GSPTSE,^MXX,^GSPC",
            "^AORD,^SSEC,^HSI,^BSESN,^JKSE,^KLSE,^N225,^NZ50,^STI,^KS11,^KQ11,^TWII",
            "^ATX,^BFX,^FCHI,^GDAXI,^AEX,^OSEAX,^MIBTEL,^IXX,^SMSI,^OMXSPI,^SSMI,^FTSE",
            "CMA.CA,^TA100",
            "^KS11,^KQ11,^DJI,^IXIC"
    };
    /**
     * Dialogs are kept so onDestroy can dismiss them. mRefreshDialog is reset to null whenever the
     * loading dialog is hidden or dismissed, so showRefreshDialog creates at most one at a time.
     */
    private Dialog mRefreshDialog = null;
    private Dialog mItemMaxDialog = null;
    private Dialog mNetworkDialog = null;
    private Dialog mIndicesDialog = null;
    private Dialog mErrorDialog = null;
    private TextView mUpdateTextView;
    private ImageView mUpdateBtn;
    private HttpDataManager mHttpDataManager = null;
    /**
     * True when no refresh is pending or the pending one is to be ignored. refreshAllList only
     * sends while it is true, and onHttpResult with its posted tasks drops replies while it is
     * true, so a request clears it before sending and each handled reply sets it back.
     */
    private boolean mRequestCanceled = true;
    /**
     * Set on the first configuration change and never cleared.
     */
    private boolean mRotate = false;
    /**
     * Stops the automatic indices refresh from repeating each time the indices tab is shown with
     * undated rows; selecting the stocks or currency tab clears it.
     */
    private boolean mIndicesRefreshFalg = false;
    /**
     * Stops the automatic currency fetch from repeating while pairs are missing from the database;
     * selecting the stocks or indices tab clears it.
     */
    private boolean mCurrencyRefreshFlag = false;

    private TwTabHost mTabs;
    /**
     * Tab labels that double as tab ids; selectTab compares the incoming id string with these.
     */
    private String[] mName;
    private DBHelper mDbHelper;
    /**
     * Tab restored by onResume; onPause saves it, and the for_index extra forces it to 1.
     */
    private int currentTapNum = 0;
    private TextView mAddMarketText, mAddMajorIndicsText, mAddCurrencyText;
    private TextView mIndicesNum, mMarketNum;
    private ArrayList<StockCurrencyTwoItem> mMyCurrencyRows;
    /**
     * Fixed currency codes; isDefaultCountry checks membership here to size the pair-symbol
     * arrays.
     */
    private String[] mCountryName = {"USD","EUR","JPY","GBP","CHF","CAD","AUD","KRW"};
    /**
     * Currency codes the user keeps, reloaded from file through CurrencyManager; each code other
     * than the base forms two pair symbols.
     */
    private String[] mLoadCountryName = new String[mCountryName.length];
    private Button detailquotesdelayedbg;
    /**
     * First visible list position, saved on pause and on rotation and restored afterwards; 0 until
     * one of them stores a value.
     */
    private int listNum;
    /**
     * Base currency code that every pair is built against and that the currency label shows.
     */
    private String mCurrencyDefault;

    /**
     * Adds the clicked index to the saved indices unless it is already saved
     * or the maximum of saved indices is reached
     */
    AdapterView.OnItemClickListener indicesSearchListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockMajorIndicesItem indicesItem = (StockMajorIndicesItem) mMyMajorRows.get(position);
            if (mDbHelper.hasIndices(indicesItem.getSymbol())) {
                Util.toast(StockList.this, getResources().getString(R.string.already_registered_message));
            } else if (mDbHelper.getMyIndicesSize() >= 10) {
                Util.toast(StockList.this,
                        String.format(getResources().getString(R.string.message_maximum_indices_saved), Integer.valueOf(10)),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Intent intent = new Intent(StockList.this, StockList.class);
                                intent.putExtra("tab", 1);
                                startActivity(intent);
                                finish();
                            }
                        });
                isIndicesExceeded = true;
            } else {
                // Stores the row with the values already shown in the search results, so it has
                // data before any refresh.
                mDbHelper.addIndicesRow(indicesItem.getName(), indicesItem.getSymbol(), indicesItem.getPrice(),
                        indicesItem.getChange(), indicesItem.getChangePercent(), indicesItem.getExchange());
                Intent intent = new Intent(StockList.this, StockList.class);
                intent.putExtra("tab", 1);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Clears the shared flag that onActivityResult checks to close this screen with
        // Constants.symbol.
        if(Constants.bGotoIdel){
            Constants.bGotoIdel = false;
        }
        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");

        try {
            // Stored base currency; the currency helpers call equals on it, so they rely on it
            // being set.
            mCurrencyDefault = CurrencyManager.getInstence().getSelectedCountry(getApplicationContext());
        } catch (IOException e) {
            SLog.e("", e.getMessage());
            setResult(-90);
            finish();
        }

        // Positions 0, 1 and 2 must follow the tab order built in makeTab, because selectTab and
        // onConfigurationChanged map tab indices to these labels.
        mName = new String[3];
        mName[0] = getResources().getString(R.string.tab_my_markets);
        mName[1] = getResources().getString(R.string.tab_major_indices);
        mName[2] = getResources().getString(R.string.tab_currencies);

        indicesNames = new String[5];
        indicesNames[0] = getResources().getString(R.string.tab_major_indices);
        indicesNames[1] = getResources().getString(R.string.major_index_america);
        indicesNames[2] = getResources().getString(R.string.major_index_asia_pacific);
        indicesNames[3] = getResources().getString(R.string.major_index_europe);
        indicesNames[4] = getResources().getString(R.string.major_index_africa_mideast);
		// init sets the content view and finds mTabs, so it has to run before makeTab.
		init();
        makeTab();
        try {
            // The kept currency list is read here; hasCurrencyDB, loadCurrencyList and the
            // currency request all iterate over it.
            mLoadCountryName = CurrencyManager.getInstence().loadArrayByFile(getApplicationContext());
        } catch (IOException e) {
            SLog.e("", e.getMessage());
            setResult(-90);
            finish();
        }
        // makeTab selects tab 0 before its change listener is attached, so the stocks content is
        // shown by this explicit call.
        selectTab(mName[0]);
	}

    /*
     *  Make Tab
     * @param: N/A
     * @return: N/A
    */
    private void makeTab(){
        // The host is set up before any tab is added to it.
        mTabs.setup();
        makePeriodTab(mName[0],R.drawable.tab_selector, R.id.market);
        makePeriodTab(mName[1], R.drawable.tab_selector, R.id.major_indics);
        makePeriodTab(mName[2],R.drawable.tab_selector, R.id.currencies);

        // This happens before setOnTabChangedListener, so it does not reach selectTab; callers
        // that need the content call selectTab themselves.
        mTabs.setCurrentTab(0);
        mTabs.setOnTabChangedListener(new TwTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                selectTab(tabId);
            }
        });
        // Change Tab Layout depending on Screen size
        int currentDisplayResolution = Util.getSystemResolution(this);
        // Top padding of the three tab indicators depends on one exact value from
        // Util.getSystemResolution; any other value gets the larger padding.
        if( currentDisplayResolution == 153600){
            mTabs.getTabWidget().getChildAt(0).setPadding(0, 10, 0, 0);
            mTabs.getTabWidget().getChildAt(1).setPadding(0, 10, 0, 0);
            mTabs.getTabWidget().getChildAt(2).setPadding(0, 10, 0, 0);
        }
        else{
            mTabs.getTabWidget().getChildAt(0).setPadding(0, 20, 0, 0);
            mTabs.getTabWidget().getChildAt(1).setPadding(0, 20, 0, 0);
            mTabs.getTabWidget().getChildAt(2).setPadding(0, 20, 0, 0);
        }
    }
    /*
     *    Make Tab with proper properties
     * @Param1: specifies a new tab as a string
     * @Param2: classResId specifies tab image
     * @Param3: contentViewId, specifies the ID of the view to use as the content
     * @return TwTabHost's new tabSpec
    */
    private TwTabHost.TabSpec makePeriodTab(String aLabel, int classResId, int contentViewId) {
        // The label is also the tab id, which selectTab later compares with the mName entries.
        TwTabHost.TabSpec tab = mTabs.newTabSpec(aLabel);
        // Create a new tabSpec
        tab.setIndicator(aLabel);
        // Specify the label of the tab
        tab.setContent(contentViewId);
        // Specify the view to use as the content
        mTabs.addTab(tab);
        // Add the tabspec to the TabHost
        return tab;
    }
    /**
     *  Used for Tab by Tab change
     *  Selection Tab depending on String input
     *  @Param1: String
     *  @return N/A
     */
    protected void selectTab(String peroid) {
        // When Null passed as Paramater set Default as  My market Tap
        if (peroid == null)
            peroid = mName[0];
        // Ids matching neither of the first two labels fall through to the currency branch. Stocks
        // branch: a new adapter wraps the same mMyStockRows list, the add button follows the
        // 20-stock limit, and the rows are reloaded from the database.
        if (peroid.equals(mName[0])) {
            mIndicesRefreshFalg = false;
            mCurrencyRefreshFlag = false;
            mCurrentTab = mTabs.getCurrentTab();
            mMyStockAdapter = new StockListAdapter(getApplicationContext(),R.layout.stockclocksettingrow,mMyStockRows);
            mMyStockList = null;
            mMyStockList = (ListView) findViewById(R.id.stocklistview);
            mMyStockList.setAdapter(mMyStockAdapter);
            mAddMarketText.setText(R.string.add_market);
            mAdd_layout.setOnClickListener(this);
            //check for stocklist Count
            if (mDbHelper.getMyListSize() >= 20) {
                // At 20 saved stocks the add row stops taking clicks and its icon switches to the
                // disabled image.
                mAdd_layout.setEnabled(false);
                // Disabled Icon When Count Full
                mBtnCreate.setImageResource(R.drawable.btn_create_disabled);
            } else {
                mAdd_layout.setEnabled(true);
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                // One exact resolution value selects a fixed drawable id for the add icon; every
                // other value uses btn_create_ss.
                if( currentDisplayResolution == 1024000){
                    mBtnCreate.setImageResource(2130837522);
                }
                else{
                    mBtnCreate.setImageResource(R.drawable.btn_create_ss);
                }
            }
            // loadStockList refills mMyStockRows in place and notifies mMyStockAdapter, so the
            // adapter has to wrap that list already, as it does from the line above.
            loadStockList();
            // This keep register the intent filter click
            regEventMyStockList();
            if (mMyStockRows.size() > 0) {
                updateDate(mMyStockRows.get(0).getUpdateDate());
            }
        } else if (peroid.equals(mName[1])) {
            // Indices branch: mCurrentTab is set to 1 directly, and the rows are read from the
            // database into a new list each time the tab is shown.
            mCurrencyRefreshFlag = false;
            mCurrentTab = 1;
            mMyMajorRows = mDbHelper.selectAllIndicesList();
            mMyStockList = null;
            mMyStockList = (ListView) findViewById(R.id.indiceslistview);
            mMyMajorAdapter = new StockMajorindicesAdapter(this,R.layout.stockclockaindiceslistrow,mMyMajorRows);
            if (mMyStockList!= null)
                mMyStockList.setAdapter(mMyMajorAdapter);
            mAddMajorIndicsText.setText(R.string.add_major_index);
            mAdd_layout1.setOnClickListener(this);
            // More than 9 saved indices means the limit of 10 is reached; for example 10 saved
            // disables the add row.
            if (mDbHelper.getMyIndicesSize() > 9) {
                mAdd_layout1.setEnabled(false);
                mBtnCreate2.setImageResource(R.drawable.btn_create_disabled);
            } else {
                mAdd_layout1.setEnabled(true);
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                if( currentDisplayResolution == 1024000){
                    mBtnCreate2.setImageResource(2130837522);
                }
                else{
                    mBtnCreate2.setImageResource(R.drawable.btn_create_ss);
                }
            }
            // This keep register the intent filter click
            regEventMyStockList();
            // A first row with no update date means the indices were saved without fetched values,
            // so one refresh is started. mIndicesRefreshFalg blocks repeats until another tab is
            // chosen, and refreshAllList itself only sends while mRequestCanceled is true.
            if(mMyMajorRows.size() > 0){
                if(mMyMajorRows.get(0).getUpdateDate() == null){
                    if(!mIndicesRefreshFalg){
                        mIndicesRefreshFalg = true;
                        refreshAllList();
                    }
                }
                if(mMyMajorRows.get(0).getUpdateDate() != null){
                    updateDate(mMyMajorRows.get(0).getUpdateDate());
                }
            }
        } else{
            // Currency branch: a new adapter wraps mMyCurrencyRows and the label shows the base
            // currency code.
            mIndicesRefreshFalg = false;
            mCurrentTab = mTabs.getCurrentTab();
            mMyCurrencyAdapter = new StockCurrenciesAdapter(getApplicationContext(),R.layout.stockclockcurrencyrow,mMyCurrencyRows);
            mMyStockList = null;
            mMyStockList = (ListView) findViewById(R.id.stocklistview_curr);
            mMyStockList.setAdapter(mMyCurrencyAdapter);
            mAddCurrencyText.setText(mCurrencyDefault);
            mAddCurrencyText.setOnClickListener(this);
            // Use the stored currencies if all pairs are present, otherwise request them once
            if (hasCurrencyDB()) {
                // No request is pending here, so the flag is left true, which lets a later
                // refreshAllList send.
                mRequestCanceled = true;
                loadCurrencyList();
            } else {
                if (!mCurrencyRefreshFlag) {
                    // The flag is cleared before sending so that onHttpResult accepts the reply
                    // for this request.
                    mRequestCanceled = false;
                    mHttpDataManager.setCancelState(false);
                    mCurrencyRefreshFlag = true;
                    performGetData();
                }
            }
            regEventMyStockList();
            // The header shows the update time of the first pair when any pair exists.
            if(mMyCurrencyRows.size() != 0){
                updateDate(mMyCurrencyRows.get(0).getUpdateTime());
            }
        }
    }
    /**
     * Sets the content view and binds every view field, creates the database helper and the http
     * manager, and registers the list, logo and refresh listeners. It must run before makeTab and
     * before any method that reads these fields.
     */
    public void init() {
		mCurrentTab = 0;

		// initialize StockClockSetting Layout
		setContentView(R.layout.stockclocksetting);
		mTabs = (TwTabHost)findViewById(R.id.detailtabhost);
        mMyStockRows = new ArrayList<StockItem>();
        mMyMajorRows = new ArrayList<StockMajorIndicesItem>();
        mMyCurrencyRows = new ArrayList<StockCurrencyTwoItem>();
		mMyStockAdapter = new StockListAdapter(getApplicationContext(),R.layout.stockclocksettingrow,mMyStockRows);
		mMyStockList = (ListView) findViewById(R.id.stocklistview);
		mAddMarketText = (TextView)findViewById(R.id.add_market_text);
		mAddMajorIndicsText = (TextView)findViewById(R.id.add_major_indics_text);
		mAddCurrencyText = (TextView)findViewById(R.id.add_currency_text);
		mUpdateTextView = (TextView)findViewById(R.id.settinglastupdate);
        mMarketNum = (TextView)findViewById(R.id.market_num);
        mIndicesNum = (TextView)findViewById(R.id.indice_num);
		mMyStockList.setAdapter(mMyStockAdapter);
        mDbHelper = new DBHelper(getApplicationContext());
        // The http manager is given the same helper the activity uses.
        mHttpDataManager = new HttpDataManager(this,mDbHelper);
		mUpdateTextView.setEllipsize(TextUtils.TruncateAt.END);
		mUpdateTextView.setSingleLine();
        mTopLogo = (ImageView)findViewById(R.id.top_logo);
		mAdd_layout = (RelativeLayout)findViewById(R.id.add_layout);
        mAdd_layout1 = (RelativeLayout)findViewById(R.id.add_layout1);
		mBtnCreate = (ImageView)findViewById(R.id.btn_create);
		mBtnCreate2 = (ImageView)findViewById(R.id.btn_create2);
        mIntent =getIntent();

        // Needs mDbHelper, so it follows the helper's creation. mMyStockRows is still empty here,
        // so the stock count reads 0/20 until onResume calls setStateNum again.
        setStateNum();
        mUpdateBtn = (ImageView)findViewById(R.id.changerefresh);
		mAddMarketText.setSelected(true);
		mAddMajorIndicsText.setSelected(true);
        detailquotesdelayedbg = (Button) findViewById(R.id.detailquotesdelayedbg);

		// Loads the saved stocks into mMyStockRows before the tabs are built.
		selectMyStockTab();
		regEventMyStockList();
        regEventFinanceLogo();
		regEventUpdateButton();

        if(!mRotate){

        }
        // This replaces the selection listener that regEventMyStockList set a few lines above; the
        // next regEventMyStockList call from selectTab replaces it again. Only the selected row's
        // name scrolls as a marquee, while every other visible row is reset to end ellipsis.
        mMyStockList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                int count = parent.getChildCount();
                for(int i = 0;i<count;i++){
                    View view = parent.getChildAt(i);
                    TextView rowName = (TextView)view.findViewById(R.id.addrowname);
                    if(rowName!=null)
                    	rowName.setEllipsize(TextUtils.TruncateAt.END);
                }
				TextView rowName = (TextView)v.findViewById(R.id.addrowname);

				if(rowName!=null){
					rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					// A repeat limit of -1 keeps the marquee running without end.
					rowName.setMarqueeRepeatLimit(-1);
				}
			}

			// With no selection the adapter is told its data changed so the list rebinds its rows;
			// the cast assumes an ArrayAdapter.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				((ArrayAdapter)parent.getAdapter()).notifyDataSetChanged();
			}
		});

        if(mAddCurrencyText != null)
        {
            // Enter released on the currency label opens the currency picker with request 50. The
            // listener removes itself before starting the picker so repeated key events do not
            // open it twice; onResume and onActivityResult install it again. Returning false
            // leaves the key event unconsumed.
            mAddCurrencyText.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) &&  (event.getAction() == KeyEvent.ACTION_UP))
                    {
                        mAddCurrencyText.setOnKeyListener(null);
                        Intent goIntent = new Intent(StockList.this, MenuCurrencyAdd.class);
                        goIntent.setFlags(30);
                        startActivityForResult(goIntent,50);
                    }
                    // handling is done later
                    return false;
                }
            });
        }
	}

    private void setStateNum() {
        // Counts are shown as used/limit, with stocks counted from the in-memory list and indices
        // from the database; for example 3 stocks and 10 indices read 3/20 and 10/10.
        mMarketNum.setText(mMyStockRows.size()+"/20");
        mIndicesNum.setText(mDbHelper.getMyIndicesSize()+"/10");
    }

    protected void onPause() {
		// Clearing the buffer here means a sequence cannot be completed across a pause.
		setKeyBuffer("",false);	
    	super.onPause();
        if(mMyStockList != null)
        {
            // When activity is called to start, the view is first called...so this will be loaded when the view is first called.
            // when onPause the view it loaded maintained and scrolled to the right position(first visible item)
            // same is the case with tab, tab position is maintained
            listNum = mMyStockList.getFirstVisiblePosition();
            currentTapNum = mTabs.getCurrentTab();
            // The dismiss listener is removed while paused, so a dismissal in that window does not
            // mark the request canceled or cancel the http manager. onResume
            // installs an equivalent listener again.
            if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
                mRefreshDialog.setOnDismissListener(null);
            }
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SLog.d("Tag", ">>>>> key down <<<<<<<< : " +keyCode);
		setKeyBuffer(String.valueOf(keyCode), true);
		setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
		// Keys that cannot begin the sequence are dropped from the front, so it matches when the
		// six volume presses are the last keys. It is reset after a match and in onPause.
		if(getKeyBuffer().equals(mappingKey))
		{
			// showDialog builds the dialog through onCreateDialog the first time and reuses it
			// afterwards.
			showDialog(DIALOG_SLOG);
			setKeyBuffer("", false);
		}
		// The key event is still passed to the default handling after the check.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Appends key when isAdd is true, otherwise replaces the whole buffer with key; calling it
	 * with "" and false empties it.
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
	 * Writes the log switch to private preferences and applies it to SLog at once; commit writes
	 * synchronously.
	 */
	private void setSLog(boolean set){
		SharedPreferences settings = getSharedPreferences("prefs_slog", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("slog_on", set);
		editor.commit();
		SLog.log_on = set;
	}

	
    @Override
    protected Dialog onCreateDialog(int id) {
	        Dialog popDialog = null;
	        switch(id) {
	        case DIALOG_SLOG:
	        	    LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
	                View popDlgView = mInflater.inflate(R.layout.slog_dialog, null);

	                mSlogText = (TextView)popDlgView.findViewById(R.id.username_view);
	                mSlogEdit = (EditText)popDlgView.findViewById(R.id.username_edit);
	                // The live log state is read once when the dialog is built; afterwards the
	                // text follows the switches made through this dialog.
	                mSlogState = SLog.log_on;
	                if(mSlogText != null)
	                {
	                	if(true == mSlogState)
	                		mSlogText.setText("SLog State : On");
	                	else
	                		mSlogText.setText("SLog State : Off");
	                }	                	
	                
	                popDialog = new AlertDialog.Builder(this)
	                    .setIcon(android.R.drawable.ic_dialog_alert)
	                    .setTitle("SLog")
	                    .setView(popDlgView)
	                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	// The entered text must equal a fixed code to flip the state. A
	                        	// wrong code shows Error and keeps the state, but setSLog still
	                        	// runs and writes the unchanged value again.
	                        	if(mSlogEdit != null && mSlogText != null)
	                        	{
	                        		if(mSlogEdit.getText().toString().equals("1234567890") )
	                        		{
	                        			if( false == mSlogState)
	                        			{
	                        				mSlogState = true;
	                        				mSlogText.setText("SLog State : On");
                        				Toast.makeText(getBaseContext(),"Log On", Toast.LENGTH_SHORT).show();
	                        			}
	                        			else
	                        			{
	                        				mSlogState = false;
	                        				mSlogText.setText("SLog State : Off");
                        				Toast.makeText(getBaseContext(),"Log Off", Toast.LENGTH_SHORT).show();
	                        			}
	                        		}
	                        		else
	                        		{
	                        			Toast.makeText(getBaseContext(),"Error", Toast.LENGTH_SHORT).show();
	                        		}
	                        		
	                        		setSLog(mSlogState);
	                        		// The field is emptied so the code is not already filled in
	                        		// when the dialog is shown again.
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
	            	popDialog = super.onCreateDialog(id);
	            	break;
	        }
	        return popDialog;
    }	
	@Override
    protected void onResume() {
		
    	SLog.setContext(getApplicationContext());
    	super.onResume();
		// While the intent carries the for_index extra, every resume returns to the indices tab.
		if(getIntent().getBooleanExtra("for_index", false)){
			currentTapNum = 1;
		}
        try {
            // The kept currency list is reread on each resume, since a child screen may have
            // changed the file.
            mLoadCountryName = CurrencyManager.getInstence().loadArrayByFile(getApplicationContext());
        } catch (IOException e) {
            SLog.e("", e.getMessage());
            setResult(-90);
            finish();
        }
        if(mAddCurrencyText != null)
        {
            // Same self-removing Enter handler as in init, installed again because a previous
            // Enter press removed it.
            mAddCurrencyText.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) &&  (event.getAction() == KeyEvent.ACTION_UP))
                    {
                        mAddCurrencyText.setOnKeyListener(null);
                        Intent goIntent = new Intent(StockList.this, MenuCurrencyAdd.class);
                        goIntent.setFlags(30);
                        startActivityForResult(goIntent,50);
                    }
                    // handling is done later
                    return false;
                }
            });
        }

        // currentTapNum is saved in onPause, so coming back from a child screen lands on the same
        // tab.
        mTabs.setCurrentTab(currentTapNum);
		mMyStockList.setSelectionFromTop(listNum, 0);
        // Installs again the dismiss handler that onPause removed from a showing loading dialog,
        // with the same effects as the one set in showRefreshDialog.
        if(mRefreshDialog != null){
            mRefreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mRequestCanceled = true;
                    mRefreshDialog = null;
                    stopRefreshAnimation();
                    if (mHttpDataManager != null) {
                        mHttpDataManager.setCancelState(true);
                    }
                }

            });
        }
		// The limits are checked again because a child screen may have added or removed items
		// while this one was paused.
		if (mCurrentTab == 0) {
			if (mDbHelper.getMyListSize() >= 20) {
				mAdd_layout.setEnabled(false);
				mBtnCreate.setImageResource(R.drawable.btn_create_disabled);
			} else {
				mAdd_layout.setEnabled(true);
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                if( currentDisplayResolution == 1024000){
                    mBtnCreate.setImageResource(2130837522);
                }
                else{
                    mBtnCreate.setImageResource(R.drawable.btn_create_ss);
                }
			}
		}
		else if (mCurrentTab == 1) {
			if (mDbHelper.getMyIndicesSize() >= 10) {
				mAdd_layout1.setEnabled(false);
				mBtnCreate2.setImageResource(R.drawable.btn_create_disabled);
			} else {
				mAdd_layout1.setEnabled(true);
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                if( currentDisplayResolution == 1024000){
                    mBtnCreate2.setImageResource(2130837522);
                }
                else{
                    mBtnCreate2.setImageResource(R.drawable.btn_create_ss);
                }
			}
			// Indices saved without fetched values trigger a refresh; the flag is set true first
			// so refreshAllList passes its check and sends.
			if(mMyMajorRows.size() > 0){
                if(mMyMajorRows.get(0).getUpdateDate() == null){
                    mRequestCanceled = true;
                    refreshAllList();
                }
            }
		}
		// Stores a stock handed in by the launching intent: a placeholder quote and the list row
		// are saved, an update broadcast is sent, the list is reloaded and fresh quotes may be
		// requested. need_load is reset in the intent afterwards so later resumes do not store it
		// again.
		if (getIntent().getBooleanExtra("need_load", false) && getIntent().getStringExtra("type").equals("stock")) {
			String name = getIntent().getStringExtra("name");
			String symbol = getIntent().getStringExtra("symbol");
			String exchange = getIntent().getStringExtra("exchange");
			StockItem info = new StockItem();
			info.setName(name);
			info.setSymbol(symbol);
			info.setExchange(exchange);
			// Placeholder text from resources stands in for price, change, high, low and volume
			// until a refresh brings real values.
			info.setPrice(getResources().getText(R.string.na).toString());
			info.setChange(getResources().getText(R.string.na).toString());
			info.setChangePercent(getResources().getText(R.string.na).toString());
			info.setUpdown(getResources().getText(R.string.no_answer).toString());
			info.setHigh(getResources().getText(R.string.na).toString());
			info.setLow(getResources().getText(R.string.na).toString());
			info.setVolume(getResources().getText(R.string.na).toString());
			info.setUpdateDate(Util.getTimestamp());
			mDbHelper.addStockMainInfo(info);
			// The return value of addStockRow picks the next step: 0 starts a quote refresh, and
			// -90 ends this screen with that result.
			int result = mDbHelper.addStockRow(name, symbol, exchange);
			// Receivers registered for this action are told that the saved stock set changed.
			Intent intent = new Intent("com.yahoofinance.revival.UPDATE");
			sendBroadcast(intent);
			loadStockList();
			if (mDbHelper.getMyListSize() >= 20) {
				mAdd_layout.setEnabled(false);
				mBtnCreate.setImageResource(R.drawable.btn_create_disabled);
			} else {
				mAdd_layout.setEnabled(true);
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                if( currentDisplayResolution == 1024000){
                    mBtnCreate.setImageResource(2130837522);
                }
                else{
                    mBtnCreate.setImageResource(R.drawable.btn_create_ss);
                }
			}
			getIntent().putExtra("need_load", false);
			if (result == 0) {
                mRequestCanceled = true;
				refreshAllList();
			}
            if (result == -90) {
                setResult(result);
                finish();
            }
		}
        // Refreshes the used/limit counters after any stock added above.
        setStateNum();
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRefreshDialog != null) {
			try {
				mRefreshDialog.dismiss();
			} catch (Exception e) {}
		}
		
		if (mItemMaxDialog != null) {
			try {
				mItemMaxDialog.dismiss();
			} catch (Exception e) {}
		}

		if (mNetworkDialog != null) {
			try {
				mNetworkDialog.dismiss();
			} catch (Exception e) {}
		}
		
		if (mErrorDialog != null) {
			try {
				mErrorDialog.dismiss();
			} catch (Exception e) {}
		}

		RemoveAllThread();
		cleanResource();		
	}

	/**
	 * remove all the thread at once
	 * @param: N/A
	 * @return: N/A
	 */
    public void RemoveAllThread() {
		// Sets the cancel state first so running work can see it, then interrupts each live thread
		// in the manager's list.
		if (mHttpDataManager != null) {
			mHttpDataManager.setCancelState(true); // make sure http thread is
													// finished
			if (mHttpDataManager.getHttpDataManager().mThread != null) {

                // Always takes index 0 and removes it, so the loop ends when the list is empty;
                // threads no longer alive are removed without an interrupt.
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
	 * to do cleanup of plenty of object reference
	 * @param: N/A
	 * @return: N/A
	 */
    public void cleanResource() {
    	// Drops view, data and dialog references and closes the stock adapter and the database
    	// helper. Any method that uses these fields afterwards would fail, so this runs last in
    	// onDestroy.
    	mUpdateTextView = null;
    	mAddMarketText = null;
    	mAddMajorIndicsText = null;
    	mAddCurrencyText = null;
    	mMyCurrencyAdapter = null;
    	mBtnCreate = null;
    	mBtnCreate2 = null;
    	if (mMyStockList != null) {
			mMyStockList.setOnItemClickListener(null);
    		mMyStockList = null;
    	}
    	if (mUpdateBtn != null) {
			mUpdateBtn.setOnClickListener(null);
    		mUpdateBtn = null;
    	}
    	if (mMyStockRows != null) {
    		// The row lists are emptied before the references are dropped.
    		mMyStockRows.clear();
    		mMyStockRows = null;
    	}
    	if (mMyCurrencyRows != null) {
            mMyCurrencyRows.clear();
            mMyCurrencyRows = null;
        }
    	if (mMyMajorRows != null) {
    		mMyMajorRows.clear();
    		mMyMajorRows = null;
    	}
    	
    	if (mMyStockAdapter != null) {
    		mMyStockAdapter.close();
    		mMyStockAdapter = null;
    	}
    	
    	if (mMyMajorAdapter != null) {
    		mMyMajorAdapter = null;
    	}
    	
    	if (mDbHelper != null) {
    		// Closes the database helper that the http manager was also given.
    		mDbHelper.close();
    		mDbHelper = null;
    	}
    	
    	mIntent = null;
    	mMenu = null;
    	mRefreshDialog = null;
    	mItemMaxDialog = null;
    	mNetworkDialog = null;
    	mErrorDialog = null;
    	mHttpDataManager = null;
    	mIndicesDialog = null;
    	if(detailquotesdelayedbg != null)
    	{
    		detailquotesdelayedbg.setOnClickListener(null);
    		detailquotesdelayedbg.setOnKeyListener(null);
    		detailquotesdelayedbg = null;
    	}
    	if(mAdd_layout != null)
    	{
    		mAdd_layout.removeAllViews();
    		mAdd_layout = null;
    	}
    	if(mAdd_layout1 != null)
    	{
    		mAdd_layout1.removeAllViews();
    		mAdd_layout1 = null;
    	}
    	mSlogText = null;
    	mSlogEdit = null;
    	mMarketNum = null;
    	mIndicesNum = null;
    	mTopLogo= null;
        if( mMyCurrencyAdapter != null )
        {
            mMyCurrencyAdapter.clear();
            mMyCurrencyAdapter = null;
        }
        mTabs = null;
	}

   @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mRotate = true;
		// Read before setContentView replaces the old views.
		listNum = mMyStockList.getFirstVisiblePosition();
		mCurrentTab = mTabs.getCurrentTab();
		
		setContentView(R.layout.stockclocksetting);
		mTabs = (TwTabHost)findViewById(R.id.detailtabhost);
        mMyStockAdapter = new StockListAdapter(getApplicationContext(),R.layout.stockclocksettingrow,mMyStockRows);
        mMyStockList = (ListView) findViewById(R.id.stocklistview);
        mAddMarketText = (TextView)findViewById(R.id.add_market_text);
		mAddMajorIndicsText = (TextView)findViewById(R.id.add_major_indics_text);
        mAddCurrencyText = (TextView)findViewById(R.id.add_currency_text);
        mUpdateTextView = (TextView)findViewById(R.id.settinglastupdate);
        mMyStockList.setAdapter(mMyStockAdapter);
        mUpdateTextView.setEllipsize(TextUtils.TruncateAt.END);
        mUpdateTextView.setSingleLine();
        mTopLogo = (ImageView)findViewById(R.id.top_logo);
        mUpdateBtn = (ImageView)findViewById(R.id.changerefresh);
        detailquotesdelayedbg = (Button) findViewById(R.id.detailquotesdelayedbg);
        
        mBtnCreate = (ImageView)findViewById(R.id.btn_create);
		mBtnCreate2 = (ImageView)findViewById(R.id.btn_create2);
        mMarketNum = (TextView)findViewById(R.id.market_num);
        mIndicesNum = (TextView)findViewById(R.id.indice_num);
        mAdd_layout = (RelativeLayout) findViewById(R.id.add_layout);
        mAdd_layout1 = (RelativeLayout) findViewById(R.id.add_layout1);
		mAddMarketText.setSelected(true);
		mAddMajorIndicsText.setSelected(true);
        setStateNum();
        selectMyStockTab();
        regEventMyStockList();
        regEventFinanceLogo();
        regEventUpdateButton();
		// makeTab adds the three tabs to the new host and selects tab 0; the saved tab is restored
		// a few lines below.
		makeTab();
        if(mAddCurrencyText != null)
        {
            mAddCurrencyText.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) &&  (event.getAction() == KeyEvent.ACTION_UP))
                    {
                        mAddCurrencyText.setOnKeyListener(null);
                        Intent goIntent = new Intent(StockList.this, MenuCurrencyAdd.class);
                        goIntent.setFlags(30);
                        startActivityForResult(goIntent,50);
                    }
                    // handling is done later
                    return false;
                }
            });
        }
        mTabs.setCurrentTab(mCurrentTab);
        // The saved index is mapped to its label, for example tab 2 becomes mName[2], so selectTab
        // binds the list of that tab on the new view.
        selectTab(mName[mCurrentTab]);

		mMyStockList.setSelectionFromTop(listNum, 0);
		// A refresh still running survives rotation: the request is marked pending again, the new
		// refresh button's animation starts, and the manager is told not to cancel.
		if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
			mRequestCanceled = false;
			startRefreshAnimation();
			mHttpDataManager.setCancelState(false);
		}
		
		// Sets only the add icon from the current counts on the new views.
		if (mTabs.getCurrentTab() == 0) {
			if (mDbHelper.getMyListSize() < 20) {
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                if( currentDisplayResolution == 1024000){
                    mBtnCreate.setImageResource(2130837522);
                }
                else{
                    mBtnCreate.setImageResource(R.drawable.btn_create_ss);
                }
			} else {
				mBtnCreate.setImageResource(R.drawable.btn_create_disabled);
			}
		} else if (mTabs.getCurrentTab() == 1) {
			if (mDbHelper.getMyIndicesSize()  < 10) {
                int currentDisplayResolution = Util.getSystemResolution(getApplicationContext());
                if( currentDisplayResolution == 1024000){
                    mBtnCreate2.setImageResource(2130837522);
                }
                else{
                    mBtnCreate2.setImageResource(R.drawable.btn_create_ss);
                }
			} else {
				mBtnCreate2.setImageResource(R.drawable.btn_create_disabled);
			}
		}
	}
	
	/**
	 * Only loads the stock rows; the views for the tab are set up in selectTab.
	 */
	private void selectMyStockTab() {
		loadStockList();
	}
	/**
	 * Cheking for currency in DB
	 * @param: N/A
	 * @return: true if present otherwise false
	 */
	private boolean hasCurrencyDB(){
        // Builds both pair symbols for each kept currency other than the base and asks the
        // database for each. For base USD with kept USD, EUR and JPY this gives USDEUR=X,
        // EURUSD=X, USDJPY=X and JPYUSD=X. It returns true only when every one is stored, and also
        // when no kept currency differs from the base.
        String aSymbol[] = null;
        // When the base is one of the fixed codes it is expected once in the kept list, leaving
        // length minus one pairs; otherwise every kept code forms a pair.
        if(isDefaultCountry(mCurrencyDefault)){
            aSymbol = new String[(mLoadCountryName.length-1)*2];
        }
        else{
            aSymbol = new String[mLoadCountryName.length*2];
        }
        int count = 0;
        for(int i = 0;i<mLoadCountryName.length;i++)
           {
               if(!mCurrencyDefault.equals(mLoadCountryName[i]))
               {
                   aSymbol[count++] = (mCurrencyDefault + mLoadCountryName[i]+"=x").toUpperCase();
                   aSymbol[count++] = (mLoadCountryName[i]+mCurrencyDefault+"=x").toUpperCase();
               }
           }
        boolean hasDb = true;
        for (int i = 0; i <  aSymbol.length; i++) {
            if (!mDbHelper.hasCurrencyMainInfo(aSymbol[i])) {
                hasDb = false;
            }
        }
        return hasDb;
	}
	/**
	 * Load the Currencylist
	 * @param: N/A
	 * @return: N/A
	 */
	private void loadCurrencyList() {
        // Rebuilds mMyCurrencyRows from stored quotes: each kept currency other than the base
        // gives one row that joins the base-to-currency and currency-to-base quotes. A pair is
        // skipped when either side has no stored name.
        if(mMyCurrencyRows.size() != 0)
        	mMyCurrencyRows.clear();
        if (mDbHelper != null) {
            String[] aSymbol;
            // A null list is how the database signals failure; when getLastError reports -90 the
            // screen ends with that result.
            if(mDbHelper.selectAllStockCurrencyList() == null){
                if(mDbHelper.getLastError() == -90){
                    setResult(-90);
                    finish();
                }
                return ;
            }
            ArrayList<StockItem> currencyRows = mDbHelper.selectAllStockCurrencyList();
            int count = 0;
            if (isDefaultCountry(mCurrencyDefault)) {
                aSymbol = new String[(mLoadCountryName.length - 1) * 2];
            } else {
                aSymbol = new String[mLoadCountryName.length * 2];
            }

            for (int i = 0; i < mLoadCountryName.length; i++) {
                if (!mCurrencyDefault.equals(mLoadCountryName[i])) {
                    aSymbol[count++] = (mCurrencyDefault + mLoadCountryName[i] + "=x").toUpperCase();
                    aSymbol[count++] = (mLoadCountryName[i] + mCurrencyDefault + "=x").toUpperCase();
                }
            }
            if(currencyRows == null)
            	return;
            // Filled by symbol lookup for each pair: the even index of aSymbol holds the
            // base-to-currency symbol and the odd index the reverse.
            StockItem vStockItem = new StockItem();
            StockItem vStockItem2 = new StockItem();
            for (int i = 0; i < aSymbol.length/2; i++) {
                vStockItem.setSymbol(aSymbol[i * 2]);
                vStockItem2.setSymbol(aSymbol[i * 2 + 1]);
                mDbHelper.selectStockCurrencyMainInfoObject(vStockItem);
                mDbHelper.selectStockCurrencyMainInfoObject(vStockItem2);
                if (vStockItem.getName() != null && vStockItem2.getName() != null) {
                    StockCurrencyTwoItem currencyRow = new StockCurrencyTwoItem();

                    currencyRow.setFirstCounName(vStockItem.getName());
                    currencyRow.setFirstPrice(vStockItem.getPrice());
                    currencyRow.setFirstUpdown(vStockItem.getUpdown());

                    currencyRow.setSecondCounName(vStockItem2.getName());
                    currencyRow.setSecondPrice(vStockItem2.getPrice());
                    currencyRow.setSecondUpdown(vStockItem2.getUpdown());

                    currencyRow.setFirstSymbol(vStockItem.getSymbol());
                    currencyRow.setSecondSymbol(vStockItem2.getSymbol());

                    currencyRow.setFirstChange(vStockItem.getChange());
                    currencyRow.setSecondChange(vStockItem2.getChange());

                    currencyRow.setFirstChangePercent(vStockItem.getChangePercent());
                    currencyRow.setSecondChangePercent(vStockItem2.getChangePercent());

                    // The row's time comes only from the base-to-currency quote.
                    currencyRow.setUpdateTime(vStockItem.getUpdateDate());
                    mMyCurrencyRows.add(currencyRow);
                }
            }
        }
        if(mMyCurrencyRows.size() != 0){
            updateDate(mMyCurrencyRows.get(0).getUpdateTime());
        }
        // Relies on mMyCurrencyAdapter wrapping mMyCurrencyRows, as selectTab and onActivityResult
        // set it up.
        mMyCurrencyAdapter.notifyDataSetChanged();
	}
	
	/**
	 * load the stock list and check whether data is present in the database
	 * if present pull out the data , if absent create new instance and update date
	 * @param: N/A
	 * @return: N/A
	 */
	private void loadStockList() {
		// Rebuilds mMyStockRows from the saved list. Each row uses its stored quote when one
		// exists, or an empty placeholder stamped with the current time, and any exchange found by
		// selectStockDetailObject is copied into the list table for that symbol.
		if(mMyStockRows.size() != 0)
        	mMyStockRows.clear();
		// The list is queried twice: the first call detects the error case and the second supplies
		// the rows.
		if(mDbHelper.selectAllStockList() == null){
            if(mDbHelper.getLastError() == -90){
                setResult(-90);
                finish();
            }
			return;
		}
        
		
		ArrayList<StockItem> stockRows = mDbHelper.selectAllStockList();
		if (stockRows != null) {
            for (int i=0;i < stockRows.size();i++) {
                String stockExchange = null;
                StockItem rowItem = stockRows.get(i);
                StockItem infoItem = mDbHelper.selectStockMainInfoObject(rowItem);
                stockExchange = mDbHelper.selectStockDetailObject(rowItem.getSymbol());
                if (infoItem != null) {
                    mMyStockRows.add(infoItem);
                    if (i == stockRows.size()-1) {
                    }
                    if(rowItem.getSymbol().equals(infoItem.getSymbol()))
                    {
                        if(null != stockExchange)
                        {
                            mDbHelper.updateListExchange(stockExchange, infoItem.getSymbol());
                        }
                    }

                } else {
                    // The placeholder keeps one displayed row per saved row, so a list position
                    // still maps to the saved stock at the same index.
                    String date = Util.getTimestamp();
                    StockItem tmpInfo = Util.buildEmptyStockItem(rowItem.getName(),
                            rowItem.getSymbol(), rowItem.getExchange(), this);
                    tmpInfo.setUpdateDate(date);
                    mMyStockRows.add(tmpInfo);
                    if (i == 0) {
                        updateDate(date);
                    }
                    if(rowItem.getSymbol().equals(tmpInfo.getSymbol()))
                    {
                        if(null != stockExchange)
                        {
                            mDbHelper.updateListExchange(stockExchange, tmpInfo.getSymbol());
                        }
                    }
                }
            }
			// The header shows the first row's update time.
			if (mMyStockRows.size() > 0) {
				updateDate(mMyStockRows.get(0).getUpdateDate());
			}
			mMyStockAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * load the IndicesList and check for the updatedata present in the database
	 * @param:  N/A
	 * @return: N/A
	 */
	private void loadIndicesList() {
		// Replaces mMyMajorRows with a new list read from the database. A new adapter is bound to
		// the current list view only when rows exist; with no rows the previous adapter stays
		// attached.
		if (mMyMajorRows != null && mMyMajorRows.size() != 0)
			mMyMajorRows.clear();
		mMyMajorRows = mDbHelper.selectAllIndicesList();
		if(mMyMajorRows == null){
            if(mDbHelper.getLastError() == -90){
                setResult(-90);
                finish();
            }
			return;
        }else if(mMyMajorRows.size() != 0){
			mMyMajorAdapter = new StockMajorindicesAdapter(this,R.layout.stockclockaindiceslistrow,mMyMajorRows);
			// Binds to whichever list view selectTab set last.
			if (mMyStockList != null)
				mMyStockList.setAdapter(mMyMajorAdapter);
			if(mMyMajorRows.size() != 0){
				updateDate(mMyMajorRows.get(0).getUpdateDate());
			}
		}
	}
    /**
     * Updating Date when the date changes when refresh button is used
     * @param: N/A
     * @return: N/A
     */
    private void updateDate(String date) {
        // date is decimal text of epoch milliseconds, shown after the last-updated label in the
        // locale date and time formats. Null leaves the old text, and text that is not a number
        // makes Long.valueOf throw NumberFormatException.
        if (date != null) {
            DateFormat LongDate = android.text.format.DateFormat.getDateFormat(getBaseContext());
            DateFormat TimeFormat = android.text.format.DateFormat.getTimeFormat(getBaseContext());
            Long update_date = Long.valueOf(date);
            mUpdateTextView.setText(getResources().getString(R.string.last_updated) + " " + LongDate.format(Long.valueOf(update_date)) + " " + TimeFormat.format(Long.valueOf(update_date)));
        }
    }
	
	/**
	 * Click Listener for the pick and drop row
	 * @param: N/A
	 * @return: N/A
	 */
	private void regEventMyStockList() {
		// Registers click and selection handling on whichever list view mMyStockList points to, so
		// it is called again after each rebinding.
		mMyStockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The action follows the current tab: a stock returns its symbol to the caller and
				// finishes, an index opens its detail view with request 20, and a currency pair
				// opens the pair view with request 10.
				mCurrentTab = mTabs.getCurrentTab();
				switch(mCurrentTab){
				case 0:
					String symbol = ((StockItem) mMyStockAdapter.getItem(position)).getSymbol();
					Intent intent = getIntent();
					// The symbol is added to the intent this activity was started with, which then
					// goes back as the result.
					intent.putExtra("selSymbol", symbol);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 1:
					String indicesSelSymbol = ((StockMajorIndicesItem)mMyMajorRows.get(position)).getSymbol();
					String indicesSelName = ((StockMajorIndicesItem)mMyMajorRows.get(position)).getName();
					String indicesExchaname = ((StockMajorIndicesItem)mMyMajorRows.get(position)).getExchange();
					Intent intent1 = new Intent(StockList.this, StockIndicesView.class);
					intent1.putExtra("symbol", indicesSelSymbol);
					intent1.putExtra("name", indicesSelName);
					intent1.putExtra("exchange", indicesExchaname);
					startActivityForResult(intent1, 20);
					break;
				case 2:
					Intent i = new Intent(StockList.this, Currency.class);
                    String mSelFirstSymbol = ((StockCurrencyTwoItem) mMyCurrencyRows.get(position)).getFirstSymbol();
                    String selSecondSymbol = ((StockCurrencyTwoItem) mMyCurrencyRows.get(position)).getSecondSymbol();
					i.putExtra("selFirstSymbol", mSelFirstSymbol);
                    i.putExtra("selSecondSymbol", selSecondSymbol);
                    // Sends the base currency and kept currency codes along with the two pair
                    // symbols.
                    i.putExtra("currencyDefault",mCurrencyDefault);
                    i.putExtra("loadCountryNames",mLoadCountryName);
					i.setFlags(30);
					startActivityForResult(i, 10);
					break;
				}				
			}
		});
		// Same marquee handling as the listener in init, but for rows whose name view is
		// R.id.rowname.
		mMyStockList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				int count = parent.getChildCount();
				for (int i = 0; i < count; i++) {
					View view = parent.getChildAt(i);
					TextView rowName = (TextView) view.findViewById(R.id.rowname);
					if (rowName != null)
						rowName.setEllipsize(TextUtils.TruncateAt.END);
				}
				TextView rowName = (TextView) v.findViewById(R.id.rowname);
				if (rowName != null) {
					rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					rowName.setMarqueeRepeatLimit(-1);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (menu != null) {
			if (menu.size() != 0)
				menu.clear();
			mMenu = menu;
			MenuInflater inflater = getMenuInflater();			
			int total = mDbHelper.getMyListSize();
			if (mTabs.getCurrentTab()  == 0) {
				if (total >= 20) {
					inflater.inflate(R.menu.stockclocksettingmaximunmenu, menu);
				} else {
					inflater.inflate(R.menu.stockclocksettingmenu, menu);
					if (total < 2) {
						// Items are addressed by position, so each menu resource has to keep the
						// items at positions 1 and 2 that these rules are meant for.
						mMenu.getItem(2).setEnabled(false);
					} else {
						menu.getItem(2).setEnabled(true);
					}
					if (total == 0) {
						menu.getItem(1).setEnabled(false);
					} else {
						menu.getItem(1).setEnabled(true);
					}
				}
			} else if(mTabs.getCurrentTab()  == 1){
				// On the indices tab the same position rules apply to the indices count, after
				// either the normal or the maximum menu is inflated.
				total = mDbHelper.getMyIndicesSize();
				if (total  >= 10) {
					inflater.inflate(R.menu.stockclocksettingmajormax, menu);

				} else {
					inflater.inflate(R.menu.stockclocksettingmajorindics, menu);
				}

                if (total == 0) {
                    menu.getItem(1).setEnabled(false);
                    menu.getItem(2).setEnabled(false);

                } else if (total < 2) {
                    menu.getItem(2).setEnabled(false);
                    menu.getItem(1).setEnabled(true);

                }else{
                    menu.getItem(2).setEnabled(true);
                    menu.getItem(1).setEnabled(true);

                }
			} else if (mTabs.getCurrentTab()  == 2) {
				inflater.inflate(R.menu.stockclocksettingcurrency, menu);
			}			
			// True lets the menu be shown; a null menu returns false.
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_Add:
			Intent i = new Intent(getApplicationContext(), MenuAdd.class);
			i.setFlags(30);
			startActivityForResult(i, 50);
			break;
        case R.id.menu_ChangeOrders_qurrency:
        	startActivityForResult(new Intent(getApplicationContext(), MenuChangeOrderCurrency.class),40);
            break;
		case R.id.menu_Setting_qurrency:
			startActivity(new Intent(getApplicationContext(), MenuSettings.class));
			break;
		case R.id.menu_Setting_indics:
			startActivity(new Intent(getApplicationContext(), MenuSettings.class));
			break;
		case R.id.menu_Setting:
			startActivityForResult(new Intent(getApplicationContext(), MenuSettings.class),19);
			break;
		case R.id.menu_Delete:
			startActivityForResult(new Intent(getApplicationContext(), MenuDelete.class),25);
			break;
		case R.id.menu_ChangeOrders_indics:
			startActivityForResult(new Intent(getApplicationContext(), MenuChangeOrderIndices.class),20);
			break;
		case R.id.menu_ChangeOrders:
			startActivityForResult(new Intent(getApplicationContext(), MenuChangeOrders.class),25);
			break;
		case R.id.menu_Search:
			i = new Intent(getApplicationContext(), MenuSearch.class);
			startActivityForResult(i,30);
			break;
		case R.id.menu_Add_indics:
			// Leaves mRequestCanceled false, so refreshAllList will not send until some path sets
			// it true again.
			mRequestCanceled = false;
			mIndicesDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.add_major_index))
            .setItems(indicesNames, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen position picks both the symbol group and the title passed to
                    // MenuIndicesAdd.
                    String fullSymbol = (which == 0) ? indicesSymbols[0] : indicesSymbols[which];
                    Intent i = new Intent(StockList.this, MenuIndicesAdd.class);
                    i.setFlags(30);
                    i.putExtra("fullsymbol", fullSymbol);
                    i.putExtra("title", indicesNames[which]);
                    startActivityForResult(i, 20);
                    mIndicesDialog.dismiss();
                }
            })
            .show();
			break;
		case R.id.menu_Delete_indics:
			startActivityForResult(new Intent(getApplicationContext(), MenuDeleteIndices.class),20);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        if(mAddCurrencyText != null)
        {
            mAddCurrencyText.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) &&  (event.getAction() == KeyEvent.ACTION_UP))
                    {
                        mAddCurrencyText.setOnKeyListener(null);
                        Intent goIntent = new Intent(StockList.this,MenuCurrencyAdd.class);
                        goIntent.setFlags(30);
                        startActivityForResult(goIntent,50);
                    }
                    // handling is done later
                    return false;
                }
            });
        }
        // When the shared flag is set, this screen returns Constants.symbol as the selected symbol
        // and finishes.
        if(Constants.bGotoIdel){
            Intent intent = getIntent();
            SLog.e("", Constants.symbol);
            intent.putExtra("selSymbol",Constants.symbol);
            setResult(RESULT_OK,intent);
            finish();
        }
		// An empty stock list ends this screen with RESULT_OK, unless an add screen (request 50)
		// returned a result. Request-specific handling below runs only when stocks remain.
		if (mDbHelper.getMyListSize() == 0 && !(requestCode == 50 && resultCode == RESULT_OK && data != null)) {
			setResult(RESULT_OK, mIntent);
			finish();
		}
		else if (requestCode == 25) {
			// Deleting or reordering stocks only needs the list reloaded.
			loadStockList();
		}
		else {
			if (requestCode == 30) {
				loadStockList();
			}

			// Indices screens end here; request 20 never reaches the result data or -90 handling
			// below.
			if (requestCode == 20) {
				loadIndicesList();	
			}
			else {
				// After the currency reorder screen the kept codes are reread, then stored pairs
				// are shown or fetched.
				if (requestCode == 40) {
					mHttpDataManager.setCancelState(false);
					try {
						mLoadCountryName = CurrencyManager.getInstence().loadArrayByFile(getApplicationContext());
					} catch (IOException e) {
						SLog.e("", e.getMessage());
						setResult(-90);
						finish();
					}
					if (hasCurrencyDB()) {
						loadCurrencyList();
					} else {
						performGetData();
					}
				}
				if (data != null && resultCode == RESULT_OK) {
					// A gototap value of 1 switches back to the stocks tab.
					if(data.getIntExtra("gototap", 0) == 1) {
						mCurrentTab = 0;
						mTabs.setCurrentTab(mCurrentTab);
						selectTab(mName[mCurrentTab]);
					}
					String type = data.getStringExtra("type");
					if (type != null) {
						if (type.equals("stock")) {
							// Only the add screen, request 50, stores a new stock, in the same way
							// onResume stores one passed in through the intent.
							if (requestCode == 50) {
								String name = data.getStringExtra("name");
								String symbol = data.getStringExtra("symbol");
								String exchange = data.getStringExtra("exchange");
								StockItem info = new StockItem();
								info.setName(name);
								info.setSymbol(symbol);
								info.setExchange(exchange);
								info.setPrice(getResources().getText(R.string.na).toString());
								info.setChange(getResources().getText(R.string.na).toString());
								info.setChangePercent(getResources().getText(R.string.na).toString());
								info.setUpdown(getResources().getText(R.string.no_answer).toString());
								info.setHigh(getResources().getText(R.string.na).toString());
								info.setLow(getResources().getText(R.string.na).toString());
								info.setVolume(getResources().getText(R.string.na).toString());
								info.setUpdateDate(Util.getTimestamp());
								mDbHelper.addStockMainInfo(info);
								int result = mDbHelper.addStockRow(name, symbol, exchange);
								Intent intent = new Intent("com.yahoofinance.revival.UPDATE");
								sendBroadcast(intent);
								loadStockList();
								if (result == 0) {
									mRequestCanceled = true;
									refreshAllList();
								}
								if (result == -90) {
									setResult(result);
									finish();
								}

							} else if (requestCode == 11) {
								// For request 11 an empty stock list closes the screen; otherwise
								// the list is reloaded and onCreateOptionsMenu runs on the last
								// prepared menu.
								if (mDbHelper.getMyListSize() == 0) {
									finish();
								} else {
									loadStockList();
									onCreateOptionsMenu(mMenu);
								}
							} else if (requestCode == 18) {
								loadStockList();
							}
						} else if (type.equals("currency")) {
							// A new base currency: fresh rows and adapter are bound to the
							// currency list view, the choice is saved through CurrencyManager, and
							// stored pairs are shown or fetched.
							mMyCurrencyRows = null;
							mMyCurrencyRows = new ArrayList<StockCurrencyTwoItem>();
							mMyCurrencyAdapter = new StockCurrenciesAdapter(getApplicationContext(),R.layout.stockclockcurrencyrow,mMyCurrencyRows);
							mMyStockList = null;
							mMyStockList = (ListView) findViewById(R.id.stocklistview_curr);
							mCurrencyDefault = data.getStringExtra("selSymbol");
							mMyStockList.setAdapter(mMyCurrencyAdapter);
							CurrencyManager.getInstence().saveSelectCountry(getApplicationContext(),mCurrencyDefault);
							mAddCurrencyText.setText(mCurrencyDefault);
							mHttpDataManager.setCancelState(false);
							mRequestCanceled = false;
							if(hasCurrencyDB() ){
								loadCurrencyList();
							}else{
								performGetData();
							}
							regEventMyStockList();

						} else if (type.equals("searchAdd")) {
							// The searched symbol goes back to the caller through mIntent and this
							// screen closes.
							mIntent.putExtra("type", "searchAdd");
							mIntent.putExtra("symbol", data.getStringExtra("symbol"));
							setResult(RESULT_OK, mIntent);
							finish();
						}	
					}
				} else if (resultCode == -90) {
					// A -90 result from a child screen is passed on to this activity's caller.
					setResult(resultCode);
					finish();
				}
			}
		}
	}

    private void regEventFinanceLogo(){
        // The notice button and the top logo open the same web page through an ACTION_VIEW intent.
        detailquotesdelayedbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("https://finance.yahoo.com/"));
                startActivity(intent);
            }
        });
        mTopLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("https://finance.yahoo.com/"));
                startActivity(intent);
            }
        });
    }
    private void regEventUpdateButton() {
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the state canceled first is what lets refreshAllList pass its check, so
                // a tap always sends a request.
                mRequestCanceled = true;
                mHttpDataManager.setCancelState(false);
                refreshAllList();//call into http data refresh
            }
        });
    }
    private void startRefreshAnimation() {
        // Casts the button's drawable to AnimationDrawable, so the refresh button image has to be
        // a frame animation.
        AnimationDrawable frameAnimation = (AnimationDrawable) mUpdateBtn.getDrawable();
        frameAnimation.start();
    }
    private void stopRefreshAnimation(){
        AnimationDrawable frameAnimation = (AnimationDrawable) mUpdateBtn.getDrawable();
        frameAnimation.stop();
    }
    private void showRefreshDialog() {
        // The dialog is cancelable, and both cancel and dismiss mark the request canceled and set
        // the manager's cancel state, so a reply that arrives later is ignored.
        if (mRefreshDialog == null) { //Show the loading progress and start the refresh button animation.
            mRefreshDialog = ProgressDialog.show(this, null,getString(R.string.loading_message),true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { //get the request cancel
                    mRequestCanceled = true;
                    if (mHttpDataManager != null) {
                        mHttpDataManager.setCancelState(true);
                    }
                }
            });
            mRefreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mRequestCanceled = true;
                    mRefreshDialog = null;
                    stopRefreshAnimation();
                    if (mHttpDataManager != null) {
                        mHttpDataManager.setCancelState(true);
                    }
                }
            });
            startRefreshAnimation();
            mRefreshDialog.show();
        }
    }

    private void hideRefreshDialog() {
        // When a dismiss handler is installed, dismiss runs it and it also sets mRequestCanceled
        // and the manager's cancel state. The null reset and animation stop here also cover the
        // case where onPause removed that handler.
        if (mRefreshDialog != null) {
            try {
                mRefreshDialog.dismiss();
            } catch (Exception e) {
            }
            mRefreshDialog = null;
            stopRefreshAnimation();
        }
    }

    private void refreshAllList() {
        // Sends only when no request is pending; the flag is cleared first so a second tap before
        // the reply does nothing.
        if (mRequestCanceled) { // check it
            mRequestCanceled = false;
            mHttpDataManager.setCancelState(false);
            performGetData();
        }
    }
    private void performGetData() {
        // Sends the request for the tab showing, without the pending check, so callers manage
        // mRequestCanceled. onHttpResult handles the stock reply under type 100, currencies under
        // 104 and indices under 105.
        mHttpDataManager.setCancelState(false);
        if (mTabs.getCurrentTab() == 0) { //stock details
            showRefreshDialog();
            mHttpDataManager.requestQuote(mDbHelper.selectAllStockSymbol(),this, false);
        } else if (mTabs.getCurrentTab() == 1) {
            showRefreshDialog();
            ArrayList<StockMajorIndicesItem> indicesSet = mDbHelper.selectAllIndicesList();
            // Only symbols are sent; an empty saved list sends an empty array.
            String[] indicesSymbols = new String[indicesSet.size()];
            for(int i = 0; i < indicesSet.size(); i++){
                indicesSymbols[i] = indicesSet.get(i) .getSymbol();
            }
            mHttpDataManager.requestIndices(indicesSymbols,this);
            isRefreshingIndices = true;
        } else if (mTabs.getCurrentTab() == 2) { //currency
            showRefreshDialog();
            // The currency request gets the kept codes and the base code.
            mHttpDataManager.requestCurrency(mLoadCountryName, mCurrencyDefault,this, true);
        }
    }
    /**
     * checks for the given currency name is a default display name
     * @param: Currency name
     * @return: true: if default chosen
     *          false: if not default chosen
     */
    private boolean isDefaultCountry(String aCounName){
        // Exact, case-sensitive match against the fixed codes; a null name throws
        // NullPointerException.
        boolean bValue = false;
        for(int i = 0;i<mCountryName.length;i++)
        {
            if(aCounName.equals(mCountryName[i]))
                bValue = true;
        }
        return  bValue;
    }
    /**
     * Handler used to post http results to the UI thread
     */
    final Handler httpHandler = new Handler();

    /**
     * Handles the result of an http request according to its type and status
     */
    @Override
    public void onHttpResult(int type, final int status, Object detail, final Object object) {

        // Every type follows the same pattern: nothing happens while mRequestCanceled is true,
        // status 0 posts the work to httpHandler where the flag is checked again because the user
        // may cancel in between, status 1 shows a no-network or connection-error toast, and status
        // 4 shows a service-unavailable toast.
        if (type == 100) {
            if (!mRequestCanceled) {
                if (mRefreshDialog != null){
                    // hide keeps the dialog object, so mRefreshDialog stays non-null until
                    // hideRefreshDialog runs in the posted task.
                    mRefreshDialog.hide();
                }
                if (status == 0) {
                    httpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRequestCanceled) {
                                hideRefreshDialog();
                                mRequestCanceled = true;
                                ArrayList<StockItem> result = (ArrayList<StockItem>) object;
                                if (mDbHelper != null) {
                                    // Fetched quotes are saved first and the list is then reloaded
                                    // from the database; -90 from the save ends the screen with
                                    // that result.
                                    int tmpErr = HttpDataManager.saveStockMainInfo(mDbHelper, result);
                                    if (tmpErr == -90) {
                                        setResult(tmpErr);
                                        finish();
                                    }
                                    else{
                                    loadStockList();
                                }
                            }
                            }
                        }
                    });
                } else if (status == 1) {
                    hideRefreshDialog();
                    mHttpDataManager.setCancelState(true);
                    mRequestCanceled = true;
                    // checkNetwork separates a missing connection from a failed request to choose
                    // the toast text.
                    if(!checkNetwork())
                        Util.toast(this, getResources().getString(R.string.network_unavailable));
                    else
                        Util.toast(this, getResources().getString(R.string.network_connection_error));
                } else if (status == 4) {
                    hideRefreshDialog();
                    mHttpDataManager.setCancelState(true);
                    mRequestCanceled = true;
                    Util.toast(this, getResources().getString(R.string.message_service_not_available));
                }
            }
        } else if (type == 104) {
            if (!mRequestCanceled) {
                if (mRefreshDialog != null) {
                    mRefreshDialog.hide();
                }
                if (status == 0) {
                    // loadCurrencyList reads the pairs from the database rather than from object;
                    // this task runs 30 ms after posting.
                    httpHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRequestCanceled) {
                                hideRefreshDialog();
                                mRequestCanceled = true;
                                loadCurrencyList();
                            }
                        }
                    },30);
                } else if (status == 1) {
                    hideRefreshDialog();
                    mHttpDataManager.setCancelState(true);
                    mRequestCanceled = true;
                    if(!checkNetwork())
                        Util.toast(this, getResources().getString(R.string.network_unavailable));
                    else
                        Util.toast(this, getResources().getString(R.string.network_connection_error));
                } else if (status == 4) {
                    hideRefreshDialog();
                    mHttpDataManager.setCancelState(true);
                    mRequestCanceled = true;
                    Util.toast(this, getResources().getString(R.string.message_service_not_available));
                }
            }
        } else if (type == 105) {
            if (!mRequestCanceled) {
                if (status == 0) {
                    httpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRequestCanceled) {
                                hideRefreshDialog();
                                mRequestCanceled = true;
                                // The returned list replaces mMyMajorRows, is written to the
                                // database and bound to a new adapter; a null result returns
                                // before any database or view change.
                                mMyMajorRows = (ArrayList<StockMajorIndicesItem>) object;
                                if( object == null || mMyMajorRows == null ){
                                    return ;
                                }
                                if(mDbHelper != null){
                                    mDbHelper.updateIndicesRow(mMyMajorRows);
                                    mMyMajorAdapter = new StockMajorindicesAdapter(StockList.this,R.layout.stockclockaindiceslistrow,mMyMajorRows);
                                    mMyStockList.setAdapter(mMyMajorAdapter);
                                    regEventMyStockList();
                                    if(mMyMajorRows.get(0).getUpdateDate() != null){
                                        updateDate(mMyMajorRows.get(0).getUpdateDate());
                                    }
                                }
                            }
                        }
                    });
                } else if (status == 1) {
                    hideRefreshDialog();
                    mHttpDataManager.setCancelState(true);
                    mRequestCanceled = true;
                    if(!checkNetwork())
                        Util.toast(this, getResources().getString(R.string.network_unavailable));
                    else
                        Util.toast(this, getResources().getString(R.string.network_connection_error));
                } else if (status == 4) {
                    hideRefreshDialog();
                    mHttpDataManager.setCancelState(true);
                    mRequestCanceled = true;
                    Util.toast(this, getResources().getString(R.string.message_service_not_available));
                }
            }
        }
    }
    private boolean checkNetwork(){
        return Util.checkNetwork(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent i = null;
        switch (id) {
            case R.id.add_layout:
                i = new Intent(this, MenuAdd.class);
                i.setFlags(30);
                startActivityForResult(i, 50);
                break;
            case R.id.add_layout1:
                // Same as the add-indices menu item: the flag is left false while the region
                // chooser is open.
                mRequestCanceled = false;
                mIndicesDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.add_major_index))
                        .setItems(indicesNames, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                String fullSymbol = (which == 0) ? indicesSymbols[0] : indicesSymbols[which];
                                Intent i = new Intent(StockList.this, MenuIndicesAdd.class);
                                i.setFlags(30);
                                i.putExtra("fullsymbol", fullSymbol);
                                i.putExtra("title", indicesNames[which]);
                                startActivityForResult(i, 20);
                                mIndicesDialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.add_currency_text:
                i = new Intent(this, MenuCurrencyAdd.class);
                i.setFlags(30);
                startActivityForResult(i, 50);
                break;
            default: break;
        }
    }
}
