/*
 * Shows the detail screen for one stock symbol passed in the launching intent and lets the user
 * add it to the saved list. performGetQuote starts a chain of requests through HttpDataManager:
 * the quote first, then graph data for each period from "1d" to "1y" one after another, then a
 * refresh of the saved major indices. Each answer comes back through onHttpResult and is handled
 * on httpHandler. The shared flag mRequestCanceled decides whether results are still wanted: it
 * becomes false when a request starts and true when the progress dialog is cancelled or dismissed.
 * Quote fields, graphs and the indices ticker are filled only after the last period's graph
 * arrives and m_bLoadingFinish becomes true.
 */
package com.sec.android.widgetapp.stockclock.stockview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.BarGraphView;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.LineGraphView;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuSearch;
import com.sec.android.widgetapp.stockclock.menu.MenuSettings;
import com.sec.android.widgetapp.stockclock.stocklist.Currency;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;

import java.util.ArrayList;

/**
 * Receives network results as the HttpResultReceiver passed to every HttpDataManager request.
 */
public class StockSearchView extends Activity implements HttpResultReceiver {
	/**
	 * Read once from the launching intent in getData, before any view or request uses them.
	 */
	private String mSymbol, mName, mExchange;
	private Intent mIntent;

	// Top
	private TextView mNameTxt, mExchangeTxt;
	private ImageView mAddBtn;

	// Middle
	private TextView mPriceTxt, mChangeTxt, mPercentTxt;
	private TextView mVolumeTxt, mHighTxt, mLowTxt;
	private TextView mPrevCloseTxt, mOpenTxt;
	private TextView mMarketCap, mEps, mPer, mYearHighTxt, mYearLowTxt;
	private ImageView mChangeIcon, mPercentIcon;
	private ScrollView mScrollView;

	// Tab
	private String[] mPeriodArray = new String[] { "1d", "5d", "1m", "3m", "6m", "1y" };
	/**
	 * Tab id of the graph period shown; it is kept across configuration changes, so makeTab can
	 * reopen the same tab.
	 */
	private String mCurrentPeriod;
	private LineGraphView mLineGraph;
	private BarGraphView mBarGraph;
	private RelativeLayout mLineGraphLayout, mBarGraphLayout;
	private TabHost mTabs;
	private TextView mUpdateText;
	private ImageView mUpdateBtn;

	// Data
	private Object[] mQueryResultArray = new Object[PERIOD_COUNT + 1];
	/**
	 * Opened in onCreate and closed in cleanResource; saveData reopens it if it is null.
	 */
	private DBHelper mDbHelper;

	// Interface
	private HttpDataManager mHttpDataManager;

	/**
	 * Non-null only while a progress dialog exists; its dismiss listener sets it back to null, so
	 * showProgressDialog builds a new dialog next time.
	 */
	private Dialog mRefreshDialog = null;

	// Graph data
	private static final int PERIOD_COUNT = 6;
	/**
	 * Holds one slot per entry of mPeriodArray, in the same order; a slot stays null until that
	 * period's graph loads successfully.
	 */
	private ArrayList<GraphData> mGraphDataLists;
	/**
	 * Animation state for mGraphHandler: how many points are already revealed, and the size of the
	 * graph being drawn.
	 */
	private int mGraphDataIndex = 0, mGraphDataLength = 0;

	// Graphic drawing
	private final int GRAPH_REDRAW_ID = 1;

	/**
	 * Shown instead of the graphs when there is nothing to plot.
	 */
	private RelativeLayout mNoChart;

	/**
	 * The order matters: the intent extras must be read before init fills the name fields, and the
	 * graph slots must exist before makeTab calls selectTab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getData(); // Bundle data
		SLog.setContext(getApplicationContext()); // Set Context for SLog class
		SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");

		setContentView(R.layout.stocksearchdetail);
		mGraphDataLists = new ArrayList<GraphData>();

		// Fills the six slots with null so that the index-based get and set calls in selectTab and
		// storeGraphData2QueryResultArray never go out of range.
		for (int i = 0; i < mPeriodArray.length; i++) {
			mGraphDataLists.add(null);
		}

		mDbHelper = new DBHelper(getApplicationContext());
		mHttpDataManager = new HttpDataManager(this, mDbHelper);
		// The first tab, "1d", is shown until the user picks another period.
		mCurrentPeriod = mPeriodArray[0];

		init();
		// Starts the quote, graph and indices chain and shows the progress dialog.
		performGetQuote();

	}

	/**
	 * Binds every view and listener for the current layout; onConfigurationChanged calls it again
	 * after re-inflating, so everything here must be safe to repeat.
	 */
	private void init() {

		onCreateOptionsMenu(mMenu);

		mLineGraph = new LineGraphView(getApplicationContext());
		mBarGraph = new BarGraphView(getApplicationContext());

		// top
		mNameTxt = (TextView) findViewById(R.id.detail_name);
		mExchangeTxt = (TextView) findViewById(R.id.detail_exchage);
		// middle
		mPriceTxt = (TextView) findViewById(R.id.detail_price);
		mChangeTxt = (TextView) findViewById(R.id.detail_change);
		mPercentTxt = (TextView) findViewById(R.id.detail_percent);

		mHighTxt = (TextView) findViewById(R.id.detailhigh);
		mLowTxt = (TextView) findViewById(R.id.detaillow);
		mVolumeTxt = (TextView) findViewById(R.id.detailvolume);
		mPrevCloseTxt = (TextView) findViewById(R.id.detail_prev_close);

		mOpenTxt = (TextView) findViewById(R.id.detail_open);
		mMarketCap = (TextView) findViewById(R.id.detail_cap);
		mEps = (TextView) findViewById(R.id.detail_eps);
		mPer = (TextView) findViewById(R.id.detail_per);
		mYearHighTxt = (TextView) findViewById(R.id.detail_52wk_high);
		mYearLowTxt = (TextView) findViewById(R.id.detail_52wk_low);

		mChangeIcon = (ImageView) findViewById(R.id.detail_stocksub_arrow);
		mPercentIcon = (ImageView) findViewById(R.id.detail_stocksub_icon);
		mScrollView = (ScrollView) findViewById(R.id.detail_list);

		mAddBtn = (ImageView) findViewById(R.id.detail_switch_btn);

		mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);

		mLineGraphLayout = (RelativeLayout) findViewById(R.id.tab1_linegraphlayout);
		mBarGraphLayout = (RelativeLayout) findViewById(R.id.tab1_bargraphlayout);
		mNoChart = (RelativeLayout) findViewById(R.id.no_chart);

		// A selected TextView is what lets an ellipsized marquee scroll; stopMarquee and
		// startMarquee turn this off and on around loading.
		mNameTxt.setSelected(true);
		mPriceTxt.setSelected(true);
		mChangeTxt.setSelected(true);
		mPercentTxt.setSelected(true);
		mExchangeTxt.setSelected(true);
		mHighTxt.setSelected(true);
		mLowTxt.setSelected(true);
		mVolumeTxt.setSelected(true);
		mPrevCloseTxt.setSelected(true);
		mOpenTxt.setSelected(true);
		mMarketCap.setSelected(true);
		mEps.setSelected(true);
		mPer.setSelected(true);
		mYearHighTxt.setSelected(true);
		mYearLowTxt.setSelected(true);
		// Graph layout
		mLineGraphLayout.addView(mLineGraph);
		mBarGraphLayout.addView(mBarGraph);
		// Tab view
		mTabs = (TabHost) findViewById(R.id.detailtabhost);
		// Update button
		mUpdateText = (TextView) findViewById(R.id.detailupdate);
		mUpdateText.setEllipsize(TruncateAt.END);
		mUpdateText.setSingleLine();
		mUpdateBtn = (ImageView) findViewById(R.id.detailupdatebutton);
		// Tapping the refresh icon calls executeRefresh, which only acts when no request is
		// running.
		regEventUpdateButton();

		makeIndicesFlipper();

		// Adds the stock to the saved list and then moves to StockView.
		mAddBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				saveData();

			}
		});

		// Navigate to Yahoo! Finance website
		ImageView topTitleView = (ImageView) findViewById(R.id.top_title);
		// Both the title image and the delayed-quotes button open the finance site in a browser.
		topTitleView.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
				startActivity(intent);
			}
		});

		detailquotesdelayedbg = (Button) findViewById(R.id.detailquotesdelayedbg);

		detailquotesdelayedbg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
				startActivity(intent);
			}

		});

		// Enter on key-up also opens the site for keyboard or D-pad users; returning false leaves
		// the event to normal handling as well.
		detailquotesdelayedbg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
					startActivity(intent);
				}
				return false;
			}

		});

		// Resets every field to N/A and builds the period tabs; real values arrive later through
		// updateBasicStockInfo.
		setData();
	}

	private ViewFlipper mIndicesFlipper;

	/**
	 * Rebuilds the indices ticker from the rows stored in the database, with one inflated row per
	 * index. An existing flipper is stopped and emptied first, so calling this again (from
	 * onResume, from the dismiss listener, or after the indices refresh) never duplicates rows.
	 */
	public void makeIndicesFlipper() {

		if (mIndicesFlipper != null) {
			mIndicesFlipper.stopFlipping();
			mIndicesFlipper.removeAllViews();
		} else {
			mIndicesFlipper = (ViewFlipper) findViewById(R.id.indices_flipper);
		}

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<StockMajorIndicesItem> indicesList = mDbHelper.selectAllIndicesList();
		for (int i = 0; i < indicesList.size(); i++) {
			StockMajorIndicesItem IndicesItem = (StockMajorIndicesItem) indicesList.get(i);
			LinearLayout indicesLayout = (LinearLayout) vi.inflate(R.layout.stockclockindicesflipper, null);

			TextView name = (TextView) indicesLayout.findViewById(R.id.indices_name);
			name.setText(IndicesItem.getName());

			TextView price = (TextView) indicesLayout.findViewById(R.id.indices_price);
			price.setText(Util.changeDigitFormat(IndicesItem.getPrice(), this));

			TextView change = (TextView) indicesLayout.findViewById(R.id.indices_change);
			ImageView change_icon = (ImageView) indicesLayout.findViewById(R.id.indices_stocksub_arrow_updown);
			TextView percent = (TextView) indicesLayout.findViewById(R.id.indices_percent);
			ImageView percent_icon = (ImageView) indicesLayout.findViewById(R.id.indices_stocksub_icon_plusminus);

			// A missing change, or one starting with "N" (for example "N/A"), is shown as N/A with
			// no arrows and the neutral colour.
			if (IndicesItem.getChange() == null || ((IndicesItem.getChange() != null) && (IndicesItem.getChange().trim().startsWith("N")))) {
				change_icon.setVisibility(View.INVISIBLE);
				percent_icon.setVisibility(View.INVISIBLE);

				change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
				percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));

				change.setText(getResources().getString(R.string.na));
				percent.setText(getResources().getString(R.string.na) + "%");
			} else {
				try {

					// The sign of the parsed change picks the arrow images and colour; a value
					// that does not parse falls into the catch below and is shown as N/A.
					Double changeValue = Double.valueOf(IndicesItem.getChange());

					if (changeValue > 0) {
						change_icon.setImageResource(R.drawable.stock_arrow_icon_up_normal);
						percent_icon.setImageResource(R.drawable.stock_arrow_icon_plus_normal);

						change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
						percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_up));

						change.setText(Util.changeDigitFormat(IndicesItem.getChange(), this));
						percent.setText(Util.changeDigitFormat(IndicesItem.getChangePercent(), this) + "%");
					} else if (changeValue < 0) {

						change_icon.setImageResource(R.drawable.stock_arrow_icon_down_normal);
						percent_icon.setImageResource(R.drawable.stock_arrow_icon_minus_normal);

						change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
						percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_down));

						// The minus sign is removed because the down arrow already shows
						// direction; for example a change of "-12.5" is displayed as "12.5".
						change.setText(Util.changeDigitFormat(IndicesItem.getChange().replace("-", ""), this));
						percent.setText(Util.changeDigitFormat(IndicesItem.getChangePercent().replace("-", ""), this) + "%");

					} else {
						change_icon.setVisibility(View.INVISIBLE);
						percent_icon.setVisibility(View.INVISIBLE);

						change.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
						percent.setTextColor(getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));

						change.setText(Util.changeDigitFormat(IndicesItem.getChange(), this));
						percent.setText(Util.changeDigitFormat(IndicesItem.getChangePercent(), this) + "%");
					}
				} catch (Exception e) {
					// Any parse failure, such as a non-numeric change, is displayed the same way
					// as a missing value.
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

		// With a single index (or none) there is nothing to rotate, so animation is set up only
		// for two or more rows.
		if (mIndicesFlipper.getChildCount() > 1) {
			setFlipperHandle();
		}
	}

	/**
	 * Dismissing here runs the dialog's dismiss listener, which marks the request as cancelled, so
	 * any results that arrive while the screen is paused are ignored.
	 */
	@Override
	protected void onPause() {
		closeProgressDialog();
		super.onPause();
	}

	/**
	 * Reloads the ticker, because the indices stored in the database may have changed while
	 * another screen was in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		makeIndicesFlipper();
	}

	/**
	 * Dismisses the dialog, stops the network threads, and then releases views and the database in
	 * that order.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mRefreshDialog != null) {
			try {
				mRefreshDialog.dismiss();
			} catch (Exception e) {
			}
		}

		RemoveAllThread();

		cleanResource();
	}

	/**
	 * Closes the database and the graph views and drops references to views, so that later
	 * callbacks find null fields; onDismiss checks mUpdateBtn for this reason.
	 */
	private void cleanResource() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}

		mHttpDataManager = null;

		mNameTxt = null;
		mExchangeTxt = null;
		mPriceTxt = null;
		mChangeTxt = null;
		mPercentTxt = null;
		mHighTxt = null;
		mLowTxt = null;
		mVolumeTxt = null;
		mPrevCloseTxt = null;
		mOpenTxt = null;
		mMarketCap = null;
		mEps = null;
		mPer = null;
		mYearHighTxt = null;
		mYearLowTxt = null;
		mChangeIcon = null;
		mPercentIcon = null;
		mLineGraphLayout = null;
		mBarGraphLayout = null;
		if (mScrollView != null) {
			mScrollView.removeAllViews();
			mScrollView = null;
		}

		mUpdateBtn = null;
		mUpdateText = null;
		mTabs = null;
		mQueryResultArray = null;

		mRefreshDialog = null;

		if (mGraphDataLists != null) {
			mGraphDataLists.clear();
			mGraphDataLists = null;
		}

		if (mLineGraph != null) {
			mLineGraph.close();
			mLineGraph = null;
		}

		if (mBarGraph != null) {
			mBarGraph.close();
			mBarGraph = null;
		}

		mNoChart = null;

		mStockList = null;

		mMenu = null;

		if (mIndicesFlipper != null) {
			mIndicesFlipper.removeAllViews();
			mIndicesFlipper = null;
		}

		mAddBtn = null;

		toast = null;
		if (detailquotesdelayedbg != null) {
			detailquotesdelayedbg.setOnKeyListener(null);
			detailquotesdelayedbg.setOnClickListener(null);
			detailquotesdelayedbg = null;
		}
	}

	/***************************************************
	 ****
	 ****	Method for Network operation
	 ****
	 ***************************************************/
	public void RemoveAllThread() {
		// Sets the cancel state first, then drains the manager's thread list from the front,
		// interrupting each thread that is still running, until the list is empty.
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
	 * Restores the ticker row that was showing before a rebuild, then sets the push-up animations
	 * and a 3000 ms interval.
	 */
	private void setFlipperHandle() {
		// The saved index is used once and then reset to -1; it is skipped if the rebuilt list has
		// fewer rows than before.
		if (mFlipperDisplayedIndex != -1 && mIndicesFlipper.getChildCount() > mFlipperDisplayedIndex) {
			mIndicesFlipper.setDisplayedChild(mFlipperDisplayedIndex);
			mFlipperDisplayedIndex = -1;
		}

		mIndicesFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
		mIndicesFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
		mIndicesFlipper.setFlipInterval(3000);
		// Flipping is not started while the loading dialog is visible; the dismiss listener
		// rebuilds the ticker afterwards and starts it then.
		if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
		} else {
			mIndicesFlipper.startFlipping();
		}
	}

	/***************************************************
	 ****
	 ****	Basic Data Settion Part
	 ****
	 ***************************************************/

	private void setData() {
		// name
		mNameTxt.setText(mName);
		// exchange
		mExchangeTxt.setText(mExchange);
		// price
		mPriceTxt.setText(R.string.na);
		// change
		mChangeTxt.setText(R.string.na);
		// percent
		mPercentTxt.setText(getResources().getString(R.string.na) + "%");
		// high
		mHighTxt.setText(R.string.na);
		// low
		mLowTxt.setText(R.string.na);
		// volume
		mVolumeTxt.setText(R.string.na);
		// prev close
		mPrevCloseTxt.setText(R.string.na);
		// open
		mOpenTxt.setText(R.string.na);
		// cap
		mMarketCap.setText(R.string.na);
		// eps
		mEps.setText(R.string.na);
		// per
		mPer.setText(R.string.na);
		// 52wk high
		mYearHighTxt.setText(R.string.na);
		// 52wk low
		mYearLowTxt.setText(R.string.na);
		// make tab
		makeTab();
		// focus on top
		mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * The extras "symbol", "name" and "exchange" identify the stock; mSymbol is used for every
	 * request and database write.
	 */
	private void getData() {
		mIntent = getIntent();
		mSymbol = mIntent.getStringExtra("symbol");
		mName = mIntent.getStringExtra("name");
		mExchange = mIntent.getStringExtra("exchange");
	}

	// Draws the graphs step by step, advancing about a tenth of the data each time
	protected Handler mGraphHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GRAPH_REDRAW_ID:
				// Each redraw reveals about a tenth of the points. For example, with 25 points
				// drawPixel is 2, so the index goes 2, 4, … 24, and the next step lands on 25
				// exactly. With 5 points the division gives 0, so drawPixel is raised to 1.
				int drawPixel = mGraphDataLength / 10;

				if (mGraphDataLength > 0 && drawPixel == 0) {
					drawPixel = 1;
				}

				// drawPixel can only be zero here when the length is zero, so the no-chart view
				// replaces the graphs.
				if (drawPixel == 0) {
					((LinearLayout) findViewById(R.id.tab1)).setVisibility(View.GONE);
					mLineGraph.setVisibility(View.INVISIBLE);
					mBarGraph.setVisibility(View.INVISIBLE);
					mNoChart.setVisibility(View.VISIBLE);
				}

				// Advances and schedules the next step after 1 ms; the else branch clamps the
				// final index to the full length, so the last points are always drawn even when
				// the length is not a multiple of the step.
				if (mGraphDataLength > mGraphDataIndex + drawPixel) {
					mGraphDataIndex += drawPixel;
					mBarGraph.setDrawIndex(mGraphDataIndex);
					mLineGraph.setDrawIndex(mGraphDataIndex);
					Message msg1 = mGraphHandler.obtainMessage(GRAPH_REDRAW_ID);
					mGraphHandler.sendMessageDelayed(msg1, 1);
				} else {
					mBarGraph.setDrawIndex(mGraphDataLength);
					mLineGraph.setDrawIndex(mGraphDataLength);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The activity handles the change itself, so the fields keep their values while the layout is
	 * re-inflated and init rebuilds the views. Quote values are restored from mStockList only when
	 * the whole load has finished.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.stocksearchdetail);
		init();

		if (m_bLoadingFinish)
			updateBasicStockInfo();
	}

	/**
	 * Creates the six period tabs in the order of mPeriodArray, then selects the tab for
	 * mCurrentPeriod.
	 */
	private void makeTab() {
		mTabs.setup();
		makePeriodTab(getResources().getString(R.string.one_day), mPeriodArray[0], R.drawable.tab_selector);
		makePeriodTab(String.format(getResources().getString(R.string.five_day), 5), mPeriodArray[1], R.drawable.tab_selector);
		makePeriodTab(String.format(getResources().getString(R.string.one_month), 1), mPeriodArray[2], R.drawable.tab_selector);
		makePeriodTab(String.format(getResources().getString(R.string.three_month), 3), mPeriodArray[3], R.drawable.tab_selector);
		makePeriodTab(String.format(getResources().getString(R.string.six_month), 6), mPeriodArray[4], R.drawable.tab_selector);
		makePeriodTab(getResources().getString(R.string.one_year), mPeriodArray[5], R.drawable.tab_selector);

		// Looks up the tab position of mCurrentPeriod, for example "3m" gives 3; unknown ids leave
		// position 0.
		int nCurrentTabIndex = 0;

		for (int i = 0; i < mPeriodArray.length; i++) {
			if (mPeriodArray[i].equals(mCurrentPeriod)) {
				nCurrentTabIndex = i;
			}
		}

		// The listener is registered after this call, so selectTab is called directly below to
		// draw the first graph.
		mTabs.setCurrentTab(nCurrentTabIndex);

		selectTab(mCurrentPeriod);

		mTabs.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				selectTab(tabId);
			}
		});

		// If a load was still running when the layout was rebuilt, the dialog is shown again and
		// the request is marked active, so its later results are still accepted.
		if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
			mRequestCanceled = false;
			showProgressDialog();
			mHttpDataManager.setCancelState(false);
		}
	}

	/**
	 * Shows "last updated" followed by the locale's date and time formats.
	 */
	private void updateDate(String updateDate) {
		java.text.Format dateFormat = android.text.format.DateFormat.getDateFormat(getBaseContext());
		java.text.Format timeFormat = android.text.format.DateFormat.getTimeFormat(getBaseContext());

		// The update date must be epoch milliseconds written as decimal digits.
		long longValue = Long.valueOf(updateDate);
		mUpdateText.setText(getResources().getString(R.string.last_updated) + " " + dateFormat.format(longValue) + " "
				+ timeFormat.format(longValue));
	}

	private void regEventUpdateButton() {
		mUpdateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				executeRefresh();
			}
		});
	}

	/**
	 * mRequestCanceled is true only when no load is running (or the last one was dismissed), so
	 * repeated taps during a load do nothing; the retry count is reset for the new attempt.
	 */
	private void executeRefresh() {
		if (mRequestCanceled) {
			mRequestCanceled = false;
			mNetworkRetryCount = 0;
			performGetQuote();
		}
	}

	/**
	 * Each period has its own tab layout, and the tab id is the period string, so onTabChanged
	 * receives for example "5d".
	 */
	private TextView makePeriodTab(String label, String period, int backgroundID) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout) inflater.inflate(
				period.equals(mPeriodArray[0]) ? R.layout.stockclockdetail_tab_infliate_1 : period.equals(mPeriodArray[1]) ? R.layout.stockclockdetail_tab_infliate_2
						: period.equals(mPeriodArray[2]) ? R.layout.stockclockdetail_tab_infliate_3 : period.equals(mPeriodArray[3]) ? R.layout.stockclockdetail_tab_infliate_4
								: period.equals(mPeriodArray[4]) ? R.layout.stockclockdetail_tab_infliate_5 : period.equals(mPeriodArray[5]) ? R.layout.stockclockdetail_tab_infliate_6 : -1, null);
		TextView tv = (TextView) v.findViewById(R.id.detail_tab);
		tv.setTag(period);
		tv.setText(label);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundResource(backgroundID);

		// All tabs share the same content view, tab1; drawGraph refills it for each period.
		mTabs.addTab(mTabs.newTabSpec(period).setIndicator(v).setContent(R.id.tab1));
		return tv;
	}

	/**
	 * Records the chosen period and draws its cached graph; an unknown id leaves tempData null,
	 * which drawGraph shows as no chart.
	 */
	private void selectTab(String period) {
		mCurrentPeriod = period;
		GraphData tempData = null;

		if (period.equalsIgnoreCase(mPeriodArray[0])) {
			tempData = mGraphDataLists.get(0);
		} else if (period.equalsIgnoreCase(mPeriodArray[1])) {
			tempData = mGraphDataLists.get(1);
		} else if (period.equalsIgnoreCase(mPeriodArray[2])) {
			tempData = mGraphDataLists.get(2);
		} else if (period.equalsIgnoreCase(mPeriodArray[3])) {
			tempData = mGraphDataLists.get(3);
		} else if (period.equalsIgnoreCase(mPeriodArray[4])) {
			tempData = mGraphDataLists.get(4);
		} else if (period.equalsIgnoreCase(mPeriodArray[5])) {
			tempData = mGraphDataLists.get(5);
		}

		drawGraph(tempData, mSymbol, period);
	}

	/***************************************************
	 ****
	 ****	Network Operation Part
	 ****
	 ***************************************************/

	private void performGetQuote() {
		// Marks results as wanted; this must happen before the request so onHttpResult does not
		// drop the answer.
		mRequestCanceled = false;

		// A new manager is created for every load, so its cancel state starts fresh.
		mHttpDataManager = new HttpDataManager(this, mDbHelper);
		showProgressDialog();

		// Only the quote is requested here; the graph requests follow from onHttpResult once the
		// quote arrives.
		mHttpDataManager.requestQuote(new String[] { mSymbol }, this, false);
	}

	/**
	 * Asks for the period after the given one: null starts at "1d", and after "1y" nothing more is
	 * requested.
	 */
	private void performGetGraphData(String period) {
		if (mSymbol != null) {

			int nextIndex = findNextGraphPeriodIndex(period);

			if (nextIndex != -1) {
				if (mHttpDataManager != null) {
					String graphPeriod = mPeriodArray[nextIndex];
					mHttpDataManager.requestGraph(mSymbol, graphPeriod, this);
				}
			}
		}
	}

	/**
	 * Returns the index after the given period, for example "1d" gives 1 and "6m" gives 5. It
	 * returns -1 for "1y" (the loop stops before the last entry) and for unknown ids, and it
	 * returns 0 for null.
	 */
	int findNextGraphPeriodIndex(String period) {
		if (period != null) {
			for (int i = 0; i < mPeriodArray.length - 1; i++) {
				if (period.equals(mPeriodArray[i])) {
					return (i + 1);
				}
			}
			return -1;
		} else
			return 0;
	}

	/**
	 * The delayed-quotes button; cleanResource removes its listeners.
	 */
	private Button detailquotesdelayedbg;

	/**
	 * Stops the ticker and the marquees while loading, shows the dialog, and starts the refresh
	 * icon's frame animation.
	 */
	private void showProgressDialog() {

		mIndicesFlipper.stopFlipping();

		mNameTxt.setSelected(false);
		mExchangeTxt.setSelected(false);

		// The dialog is created only once per load; it can be cancelled, and it is dismissed by
		// closeProgressDialog.
		if (mRefreshDialog == null) {
			mRefreshDialog = ProgressDialog.show(this, null, getString(R.string.loading_message), true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Back or an outside tap cancels the load: results are dropped and the manager
					// is told to stop.
					mRequestCanceled = true;
					clearQueryResultArray();
					if (mHttpDataManager != null)
						mHttpDataManager.setCancelState(true);
				}
			});

			mRefreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, whether from success, error, pause or cancel. It
					// resets the state so that the next refresh starts cleanly.
					clearQueryResultArray();
					mRefreshDialog = null;

					if (mUpdateBtn != null) {

						if (mIndicesFlipper != null) {
							// Remembers which index is showing, so setFlipperHandle can return to
							// it after the rebuild.
							mFlipperDisplayedIndex = mIndicesFlipper.getDisplayedChild();
							makeIndicesFlipper();
						}
						((AnimationDrawable) mUpdateBtn.getDrawable()).stop();

						startMarquee();

						if (mNameTxt != null)
							mNameTxt.setSelected(true);
						if (mExchangeTxt != null)
							mExchangeTxt.setSelected(true);

						// Marks the load finished, which lets executeRefresh run again and makes
						// late network results be ignored.
						mRequestCanceled = true;

						if (mHttpDataManager != null)
							mHttpDataManager.setCancelState(true);
					}
				}
			});
		}

		stopMarquee();

		mRefreshDialog.show();
		// Starts the icon animation 100 ms later, after the view has been posted, rather than
		// straight away.
		mUpdateBtn.postDelayed(new Runnable() {
			public void run() {
				((AnimationDrawable) mUpdateBtn.getDrawable()).start();
			}
		}, 100);
	}

	/**
	 * Stops the marquee scrolling of the detail fields while data is loading; startMarquee turns
	 * it back on.
	 */
	private void stopMarquee() {
		mHighTxt.setSelected(false);
		mLowTxt.setSelected(false);
		mVolumeTxt.setSelected(false);
		mPrevCloseTxt.setSelected(false);
		mOpenTxt.setSelected(false);
		mMarketCap.setSelected(false);
		mEps.setSelected(false);
		mPer.setSelected(false);
		mYearHighTxt.setSelected(false);
		mYearLowTxt.setSelected(false);
	}

	private void startMarquee() {
		mHighTxt.setSelected(true);
		mLowTxt.setSelected(true);
		mVolumeTxt.setSelected(true);
		mPrevCloseTxt.setSelected(true);
		mOpenTxt.setSelected(true);
		mMarketCap.setSelected(true);
		mEps.setSelected(true);
		mPer.setSelected(true);
		mYearHighTxt.setSelected(true);
		mYearLowTxt.setSelected(true);
	}

	/**
	 * Dismissing triggers the dismiss listener set in showProgressDialog; an exception from
	 * dismiss is ignored.
	 */
	private void closeProgressDialog() {
		if (mRefreshDialog != null) {
			try {
				mRefreshDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/***************************************************
	 ****
	 ****	Methods for Graph Data
	 ****
	 ***************************************************/

	void clearQueryResultArray() {
		// Sets every slot to null.
		if (mQueryResultArray != null) {
			for (int i = 0; i < mQueryResultArray.length; i++) {
				mQueryResultArray[i] = null;
			}
		}
	}

	/**
	 * Slot 0 holds the quote result list.
	 */
	void storeStockData2QueryResultArray(Object result) {
		if (mQueryResultArray != null) {
			mQueryResultArray[0] = result;
		}
	}

	/**
	 * Stores a period's graph in mGraphDataLists at the index of that period, matched without
	 * regard to case; an unknown period is ignored.
	 */
	void storeGraphData2QueryResultArray(String period, GraphData result) {

		if (period.equalsIgnoreCase(mPeriodArray[0])) {
			mGraphDataLists.set(0, result);
		} else if (period.equalsIgnoreCase(mPeriodArray[1])) {
			mGraphDataLists.set(1, result);
		} else if (period.equalsIgnoreCase(mPeriodArray[2])) {
			mGraphDataLists.set(2, result);
		} else if (period.equalsIgnoreCase(mPeriodArray[3])) {
			mGraphDataLists.set(3, result);
		} else if (period.equalsIgnoreCase(mPeriodArray[4])) {
			mGraphDataLists.set(4, result);
		} else if (period.equalsIgnoreCase(mPeriodArray[5])) {
			mGraphDataLists.set(5, result);
		}
	}

	/**
	 * Finds this screen's symbol in the quote list and fills the fields from it; returns false if
	 * the list is missing or has no such symbol.
	 */
	private boolean updateBasicStockInfo() {
		if (mStockList != null) {
			for (int i = 0; i < mStockList.size(); i++) {
				if (mSymbol.equals(mStockList.get(i).getSymbol())) {
					updateBasicStockInfo(mStockList.get(i));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fills the price area and statistics from one quote item; an empty or null field shows N/A.
	 */
	private void updateBasicStockInfo(StockItem stockItem) {

		final String linkURL = stockItem.getLinkUrl();

		// change
		if (stockItem.getChangePercent() != null) {
			// The sign of the change percent picks the arrows and colours: red with the minus sign
			// removed when negative, green when positive, and "0" text when exactly zero.
			Double changePercentValue = Double.valueOf(stockItem.getChangePercent());

			if (changePercentValue < 0.0) {
				mChangeIcon.setVisibility(View.VISIBLE);
				mPercentIcon.setVisibility(View.VISIBLE);
				mChangeIcon.setImageResource(R.drawable.stock_arrow_icon_down_normal);
				mPercentIcon.setImageResource(R.drawable.stock_arrow_icon_minus_normal);

				mChangeTxt.setTextColor(Color.rgb(255, 0, 0));
				mPercentTxt.setTextColor(Color.rgb(255, 0, 0));
				mChangeTxt.setText(Util.changeDigitFormat(stockItem.getChange().replace("-", ""), this));
				mPercentTxt.setText(Util.changeDigitFormat(stockItem.getChangePercent().replace("-", ""), this) + "%");
			} else if (changePercentValue > 0.0) {
				mChangeIcon.setVisibility(View.VISIBLE);
				mPercentIcon.setVisibility(View.VISIBLE);
				mChangeIcon.setImageResource(R.drawable.stock_arrow_icon_up_normal);
				mPercentIcon.setImageResource(R.drawable.stock_arrow_icon_plus_normal);
				mChangeTxt.setTextColor(Color.rgb(153, 255, 32));
				mPercentTxt.setTextColor(Color.rgb(153, 255, 32));
				mChangeTxt.setText(Util.changeDigitFormat(stockItem.getChange(), this));
				mPercentTxt.setText(Util.changeDigitFormat(stockItem.getChangePercent(), this) + "%");
			} else if (changePercentValue == 0.0) {
				mChangeIcon.setVisibility(View.INVISIBLE);
				mPercentIcon.setVisibility(View.INVISIBLE);
				mChangeTxt.setText(getResources().getString(R.string.point_zero));
				mPercentTxt.setText(getResources().getString(R.string.point_zero) + "%");
			} else {
				// Reached only when the percent parses to NaN, since every comparison above is
				// false for NaN.
				mChangeIcon.setVisibility(View.INVISIBLE);
				mPercentIcon.setVisibility(View.INVISIBLE);
			}

		} else {
			mChangeIcon.setVisibility(View.INVISIBLE);
			mPercentIcon.setVisibility(View.INVISIBLE);
		}

		// price
		if ((stockItem.getPrice() != null) && (stockItem.getPrice().length() > 0)) {

			mPriceTxt.setText(Util.changeDigitFormat(stockItem.getPrice(), this));
			// The price font size depends on the length of the formatted text, so long prices
			// still fit.
			mPriceTxt.setTextSize(Util.getTextSize(getApplicationContext(), mPriceTxt.getText().length()));

		} else
			mPriceTxt.setText(getResources().getString(R.string.na));
		// high
		if (stockItem.getHigh() != null && (stockItem.getHigh().length() > 0)) {
			mHighTxt.setText(Util.changeDigitFormat(stockItem.getHigh(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getHigh(), this), mHighTxt, false, getApplicationContext());
		} else
			mHighTxt.setText(getResources().getString(R.string.na));
		// low
		if (stockItem.getLow() != null && (stockItem.getLow().length() > 0)) {
			mLowTxt.setText(Util.changeDigitFormat(stockItem.getLow(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getLow(), this), mLowTxt, false, getApplicationContext());
		} else
			mLowTxt.setText(getResources().getString(R.string.na));
		// volume
		if (stockItem.getVolume() != null && (stockItem.getVolume().length() > 0)) {
			mVolumeTxt.setText(Util.changeVolumeFormat(stockItem.getVolume(), this));
			Util.setHVGATextSize(Util.changeVolumeFormat(stockItem.getVolume(), this), mVolumeTxt, false, getApplicationContext());
		} else
			mVolumeTxt.setText(getResources().getString(R.string.na));
		// prev close
		if (stockItem.getPrevclose() != null && (stockItem.getPrevclose().length() > 0)) {
			mPrevCloseTxt.setText(Util.changeDigitFormat(stockItem.getPrevclose(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getPrevclose(), this), mPrevCloseTxt, false, getApplicationContext());
		} else
			mPrevCloseTxt.setText(getResources().getString(R.string.na));
		// open
		if (stockItem.getOpen() != null && (stockItem.getOpen().length() > 0)) {
			mOpenTxt.setText(Util.changeDigitFormat(stockItem.getOpen(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getOpen(), this), mOpenTxt, false, getApplicationContext());
		} else
			mOpenTxt.setText(getResources().getString(R.string.na));
		// cap
		if (stockItem.getMarketcap() != null && (stockItem.getMarketcap().length() > 0)) {
			mMarketCap.setText(Util.changeDigitFormat(stockItem.getMarketcap(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getMarketcap(), this), mMarketCap, false, getApplicationContext());
		} else
			mMarketCap.setText(getResources().getString(R.string.na));
		// eps
		if (stockItem.getEpscurryear() != null && (stockItem.getEpscurryear().length() > 0)) {
			mEps.setText(Util.changeDigitFormat(stockItem.getEpscurryear(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getEpscurryear(), this), mEps, false, getApplicationContext());
		} else
			mEps.setText(getResources().getString(R.string.na));
		// per
		if (stockItem.getPeratio() != null && (stockItem.getPeratio().length() > 0)) {
			mPer.setText(Util.changeDigitFormat(stockItem.getPeratio(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getPeratio(), this), mPer, false, getApplicationContext());
		} else
			mPer.setText(getResources().getString(R.string.na));
		// 52wk high
		if (stockItem.getYearhigh() != null && (stockItem.getYearhigh().length() > 0)) {
			mYearHighTxt.setText(Util.changeDigitFormat(stockItem.getYearhigh(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getYearhigh(), this), mYearHighTxt, false, getApplicationContext());
		} else
			mYearHighTxt.setText(getResources().getString(R.string.na));
		// 52wk low
		if (stockItem.getYearlow() != null && (stockItem.getYearlow().length() > 0)) {
			mYearLowTxt.setText(Util.changeDigitFormat(stockItem.getYearlow(), this));
			Util.setHVGATextSize(Util.changeDigitFormat(stockItem.getYearlow(), this), mYearLowTxt, false, getApplicationContext());
		} else
			mYearLowTxt.setText(getResources().getString(R.string.na));

		// "More info" opens the quote's own link if it has one, otherwise the finance home page.
		if ((Button) findViewById(R.id.more_info_btn) != null) {
			((Button) findViewById(R.id.more_info_btn)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String url = null;
					// A link that is empty after trimming counts as no link.
					if (linkURL != null && ("".equals(linkURL.trim()) == false)) {
						url = linkURL;
					} else {
						url = "https://finance.yahoo.com/";
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			});
		}

		// update
		updateDate(stockItem.getUpdateDate());

	}

	/**
	 * Requests fresh quotes for every index stored in the database; the answer arrives as
	 * operation 105.
	 */
	public void refreshIndice() {

		ArrayList<StockMajorIndicesItem> items = mDbHelper.selectAllIndicesList();

		String[] symbols = new String[items.size()];

		for (int i = 0; i < items.size(); i++) {
			symbols[i] = (items.get(i)).getSymbol();
		}

		mHttpDataManager.requestIndices(symbols, this);
	}

	/**
	 * mFlipperDisplayedIndex is -1 when there is no ticker position to restore.
	 */
	private int mNetworkRetryCount, mFlipperDisplayedIndex = -1;
	/**
	 * Starts as true, so no results are accepted and a refresh is allowed before the first load
	 * begins.
	 */
	private boolean mRequestCanceled = true, m_bLoadingFinish = false;
	/**
	 * Quote results from the last successful load, used to fill the fields and to save the stock.
	 */
	private ArrayList<StockItem> mStockList;

	private Toast toast;

	/**
	 * Created with the activity, so the runnables posted from onHttpResult run on the looper it
	 * was created on.
	 */
	private Handler httpHandler = new Handler();

	/**
	 * Handles the three steps of the load chain: quote (100), graph (103) and indices (105).
	 * Anything that arrives while mRequestCanceled is true is ignored.
	 */
	public void onHttpResult(int operation, int resultCode, final Object param, final Object result) {

		if (mRequestCanceled == false) {
			switch (operation) {

			// quote
			case 100: {
				if (resultCode == 0) {
					// The flag is checked again inside the runnable, because the dialog may have
					// been dismissed during the delay.
					httpHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							if (mRequestCanceled == false) {
								mStockList = (ArrayList<StockItem>) result;

								if (mStockList != null) {
									storeStockData2QueryResultArray(mStockList);
									// Passing null starts the graph chain at "1d".
									performGetGraphData(null);
								}
							}

						}
					}, 10);

				} else {
					// On a quote failure the dialog closes and the load stops. The toast chosen
					// depends on whether there is a network connection and whether this was a
					// retry.
					closeProgressDialog();
					mHttpDataManager.setCancelState(true);
					// Error handling
					mRequestCanceled = true;
					if (!checkNetwork()) {
						Util.toast(this, getResources().getString(R.string.message_service_not_available));

					} else if (mNetworkRetryCount > 0) {
						Util.toast(this, getResources().getString(R.string.error_network_access_check));

					} else {
						Util.toast(this, getResources().getString(R.string.network_connection_error));
					}
				}
			}
				break;

			// graph
			case 103: {

				// Each graph answer, including a failed one, moves the chain on. A failure only
				// leaves that period's slot unchanged.
				httpHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Object[] params = (Object[]) param;
						GraphData graphData = (GraphData) result;
						// The second request parameter is the period string that this graph
						// belongs to.
						String period = (String) params[1];

						if (mRequestCanceled == false) {
							if (resultCode == 0) {
								// store result
								if (mGraphDataLists != null) {
									storeGraphData2QueryResultArray(period, graphData);
								}
							}

							// The last period ("1y") ends the graph chain. The fields and the
							// current tab are drawn, and the indices are refreshed if any are
							// saved; otherwise the dialog is closed here.
							if (period.equalsIgnoreCase(mPeriodArray[mPeriodArray.length - 1])) {
								// finish
								m_bLoadingFinish = true;
								updateBasicStockInfo();
								selectTab(mCurrentPeriod);

								// If there are saved items then refresh them.
								if (mDbHelper.selectAllIndicesList().size() > 0) {
									refreshIndice();
								} else {
									closeProgressDialog();
								}

							} else {
								// query next
								performGetGraphData(period);
							}
						}

					}
				}, 5);

			}
				break;

			// indices
			case 105:

				// When the refresh succeeds, the stored indices are updated and the ticker is
				// rebuilt on the handler before the dialog closes.
				if (mRequestCanceled == false) {
					if (resultCode == 0) {
						httpHandler.post(new Runnable() {

							@Override
							public void run() {
								// If the load was cancelled before the runnable ran, only the
								// dialog is closed and the database is left as it was.
								if (mRequestCanceled) {
									closeProgressDialog();
									return;
								} else {
									// Set before updating, so nothing else in this load is
									// accepted after the indices are stored.
									mRequestCanceled = true;

									ArrayList<StockMajorIndicesItem> items = (ArrayList<StockMajorIndicesItem>) result;
									mDbHelper.updateIndicesRow(items);

									makeIndicesFlipper();
									closeProgressDialog();
								}
							}
						});
					} else if (resultCode == 4) {
						// Result code 4 shows the service-unavailable message; other failures show
						// a message based on the network state.
						closeProgressDialog();
						Util.toast(this, getResources().getString(R.string.message_service_not_available));
					} else {
						closeProgressDialog();
						if (!checkNetwork()) {
							Util.toast(this, getResources().getString(R.string.network_unavailable));
						} else {
							Util.toast(this, getResources().getString(R.string.network_connection_error));
						}
					}
				}

				break;
			}// end switch
		}// end if
	}

	private boolean checkNetwork() {
		return Util.checkNetwork(this);
	}

	/**
	 * Draws the graph for one period into the shared tab view, or shows the no-chart view instead.
	 */
	private void drawGraph(GraphData graphData, String symbol, String period) {

		LinearLayout tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab1.setVisibility(View.VISIBLE);

		TextView lineMax = (TextView) findViewById(R.id.tab1_linemaxvalue);
		TextView lineMid = (TextView) findViewById(R.id.tab1_linemidvalue);
		TextView lineMin = (TextView) findViewById(R.id.tab1_lineminvalue);

		TextView barMax = (TextView) findViewById(R.id.tab1_barmaxvalue);
		TextView barMid = (TextView) findViewById(R.id.tab1_barmidvalue);
		TextView barMin = (TextView) findViewById(R.id.tab1_barminvalue);

		LinearLayout barValue = (LinearLayout) findViewById(R.id.barvalue);
		LinearLayout barValues = (LinearLayout) findViewById(R.id.barvalues);

		TextView line_text = (TextView) findViewById(R.id.tab1_volume_text);

		// Graphs are hidden until the whole chain has finished, even if this period's data has
		// already arrived.
		if (graphData == null || m_bLoadingFinish == false) {
			tab1.setVisibility(View.GONE);
			mLineGraph.setVisibility(View.INVISIBLE);
			mBarGraph.setVisibility(View.INVISIBLE);
			mNoChart.setVisibility(View.VISIBLE);
			return;

		} else {
			mGraphDataLength = graphData.getSize();
			// A graph needs at least two points; with zero or one the no-chart background is shown
			// instead.
			if (mGraphDataLength <= 1) {
				mNoChart.setVisibility(View.VISIBLE);
				tab1.setVisibility(View.GONE);
				mTabs.setBackgroundResource(R.drawable.no_chart_img);
				return;
			} else {
				mNoChart.setVisibility(View.GONE);
				tab1.setVisibility(View.VISIBLE);
				mTabs.setBackgroundResource(R.drawable.finance_bg_02);
				mLineGraph.setVisibility(View.VISIBLE);
				mBarGraph.setVisibility(View.VISIBLE);
				mNoChart.setVisibility(View.INVISIBLE);

				mLineGraph.setData(graphData);
				mBarGraph.setData(graphData, period);

				barValue.setVisibility(View.VISIBLE);

				barValues.setVisibility(View.VISIBLE);

				// Resets the reveal index and starts the step-by-step drawing in mGraphHandler.
				mGraphDataIndex = 0;

				Message message = mGraphHandler.obtainMessage(GRAPH_REDRAW_ID);
				mGraphHandler.sendMessage(message);

				tab1.setVisibility(View.VISIBLE);
				line_text.setVisibility(View.VISIBLE);

				lineMax.setText(Util.changeDigitFormat(String.valueOf(mLineGraph.mStockValue[0]), this));
				Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(mLineGraph.mStockValue[0]), this), lineMax, true,
						getApplicationContext());
				lineMid.setText(Util.changeDigitFormat(String.valueOf(mLineGraph.mStockValue[1]), this));
				Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(mLineGraph.mStockValue[1]), this), lineMid, true,
						getApplicationContext());
				lineMin.setText(Util.changeDigitFormat(String.valueOf(mLineGraph.mStockValue[2]), this));
				Util.setHVGATextSize(Util.changeDigitFormat(String.valueOf(mLineGraph.mStockValue[2]), this), lineMin, true,
						getApplicationContext());

				// For "1d" and "5d" the bar axis labels are turned into date strings; for the
				// longer periods they are used as they are.
				if ((period.equals(mPeriodArray[0])) || (period.equals(mPeriodArray[1]))) {
					barMax.setText(Util.getDateStringGraph(mBarGraph.mStockValue[0]));
					barMid.setText(Util.getDateStringGraph(mBarGraph.mStockValue[1]));
					barMin.setText(Util.getDateStringGraph(mBarGraph.mStockValue[2]));
				} else {
					barMax.setText(mBarGraph.mStockValue[0]);
					barMid.setText(mBarGraph.mStockValue[1]);
					barMin.setText(mBarGraph.mStockValue[2]);
				}
			}
		}

	}

	/**
	 * Goes to the stock list, bringing an existing instance to the front, and closes this screen.
	 */
	private void gotoList() {
		Intent intent = new Intent(this, StockList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		StockSearchView.this.finish();
	}

	private void gotoSearch() {
		Intent intent = new Intent(this, MenuSearch.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		StockSearchView.this.finish();
	}

	/**
	 * Opens the settings without finishing this screen, so Back returns here.
	 */
	private void gotoSetting() {
		Intent intent = new Intent(this, MenuSettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Back returns the launching intent with "through" set to true as the RESULT_OK result; all
	 * other keys use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);

		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			mIntent.putExtra("through", true);
			setResult(RESULT_OK, mIntent);
			finish();

			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	private Menu mMenu;

	/**
	 * Rebuilds the menu every time it is shown, so the add item follows the current size of the
	 * saved list.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		boolean bCreated = false;

		if (menu != null) {
			// Clears existing items first so that inflating again does not duplicate them.
			if (menu.size() != 0) {
				menu.clear();
			}

			mMenu = menu;

			MenuInflater inflate = getMenuInflater();
			inflate.inflate(R.menu.stocksearchviewmenu, menu);

			bCreated = true;

			// Twenty saved stocks is the limit, so the first menu item is hidden when the list is
			// full.
			if (mDbHelper.getMyListSize() >= 20) {
				mMenu.getItem(0).setVisible(false);
			}
		}
		return bCreated;
	}

	/**
	 * Saves the stock row, its quote and its cached graphs to the database. Returns false if the
	 * symbol is already saved or a row insert fails; otherwise it shows a toast, sends the update
	 * broadcast and returns true.
	 */
	public boolean saveDataAtDB() {

		boolean bWasSuccess = false;

		if (mDbHelper.isAleadyExistStock(mSymbol)) {
			// already exist
			Util.toast(StockSearchView.this, String.format(getResources().getString(R.string.already_registered_message), 20));
			bWasSuccess = false;

		} else {
			// A non-zero return from addStockRow is treated as failure, and nothing else is
			// written.
			if (mDbHelper.addStockRow(mName, mSymbol, mExchange) != 0)
				bWasSuccess = false;
			else {
				// Saves the loaded quote that matches this symbol; a failed insert ends the method
				// with false.
				if (mStockList != null && mStockList.size() > 0) {

					for (int i = 0; i < mStockList.size(); i++) {
						if (mSymbol.equals(mStockList.get(i).getSymbol())) {
							if (mDbHelper.addStockMainInfo(mStockList.get(i)) != 0) {
								bWasSuccess = false;
								return bWasSuccess;
							}
						}
					}
				} else {
					// Without a loaded quote, a placeholder with no_answer values and the current
					// time is stored instead.
					StockItem item = new StockItem();
					item.setSymbol(mSymbol);
					item.setName(mName);
					item.setExchange(mExchange);
					item.setPrice(getResources().getString(R.string.no_answer));
					item.setChange(getResources().getString(R.string.no_answer));
					item.setChangePercent(getResources().getString(R.string.no_answer));
					item.setUpdown(getResources().getString(R.string.no_answer));
					item.setUpdateDate(String.valueOf(System.currentTimeMillis()));
					mDbHelper.addStockMainInfo(item);
				}

				String currentSymbol = mSymbol;
				String timestamp = Util.getTimestamp();

				// Old graph rows for the symbol are removed first; -90 from the delete skips
				// writing new graphs, but the stock still counts as added.
				int result = mDbHelper.deleteGraphData(currentSymbol);

				if (result != -90) {
					// save 0d empty data
					if (m_bLoadingFinish) {
						GraphData emptyData = buildEmptyGraphData(timestamp);

						// A "0d" record with one zero point is written first, sharing the
						// timestamp used by the period records below.
						result = mDbHelper.updateGraphData(currentSymbol, "0d", emptyData, timestamp);

						if (result == -90) {
						} else {
							// Each loaded period is saved under its period id with the shared
							// timestamp; the loop stops at the first write that does not return 0.
							for (int i = 0; i < mGraphDataLists.size(); i++) {
								GraphData graphData = mGraphDataLists.get(i);

								if (graphData != null) {
									graphData.setUpdateDate(timestamp);

									result = mDbHelper.updateGraphData(currentSymbol, mPeriodArray[i], graphData, timestamp);

									if (result != 0) {
										break;
									}
								}
							}
						}
					}
				}
				// The toast and the broadcast go out even if some graph writes failed.
				Util.toast(StockSearchView.this, String.format(getResources().getString(R.string.message_added_to_markets), 20));
				bWasSuccess = true;

				Intent i = new Intent("com.yahoofinance.revival.UPDATE");
				sendBroadcast(i);
			}
		}
		return bWasSuccess;
	}

	/**
	 * Builds a GraphData holding a single all-zero point, stamped with the given update date.
	 */
	GraphData buildEmptyGraphData(String updateDate) {
		GraphData data = new GraphData();

		StockGraphData graphData = new StockGraphData(0.0f, 0.0f, 0, 0.0f, "");

		data.addGraphData(graphData);
		data.setUpdateDate(updateDate);

		return data;
	}

	/**
	 * Refuses to add when the list already has 20 stocks. After a successful add it warns if the
	 * list has just become full.
	 */
	public void saveData() {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(getApplicationContext());
		}

		if (mDbHelper.getMyListSize() >= 20) {
			Util.toast(StockSearchView.this, String.format(getResources().getString(R.string.message_unable_more_item), 20));
		}

		else {
			if (saveDataAtDB()) {
				if (mDbHelper.getMyListSize() >= 20) {
					Util.toast(StockSearchView.this, String.format(getResources().getString(R.string.maximum_saved_message), 20));
				}

				// Waits 2000 ms so the toast can be seen, then opens StockView with the new symbol
				// and whether the load finished, and closes this screen.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(StockSearchView.this, StockView.class);
						intent.putExtra("type", "searchAdd");
						intent.putExtra("symbol", mSymbol);
						intent.putExtra("loadfinish", m_bLoadingFinish);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// out of Qurrency search.
						Currency.qurrencySearchFlag = false;
						StockSearchView.this.setResult(RESULT_OK, intent);
						StockSearchView.this.finish();
					}
				}, 2000);

			}
		}
	}

	/**
	 * The four menu entries go to the list, to search, to settings, or add the stock; anything
	 * else uses the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = false;

		switch (item.getItemId()) {
		case R.id.search_market: {

			bRet = true;
			gotoList();
		}
			break;

		case R.id.search_search: {

			bRet = true;
			gotoSearch();
		}
			break;

		case R.id.search_setting: {

			bRet = true;
			gotoSetting();
		}
			break;

		case R.id.search_add: {

			bRet = true;
			saveData();
		}
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}

}
