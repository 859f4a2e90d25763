/*
 * Runs a family of home-screen stock widgets in eleven size types, redrawing each one through
 * RemoteViews from a stock list cached in mStockList and stored by DBHelper. Broadcasts arrive
 * through onReceive and the AppWidgetProvider callbacks. These stop, restart or defer two static
 * Handlers: AutorefreshHandler, which periodically calls autorefreshAllStock to fetch quotes
 * through HttpDataManager, and AutoScroller, which pages each widget through the list. Quote
 * results come back in onHttpResult, are saved to the database, and a posted setUI redraws every
 * widget; the error paths show a failure pane that setNormalUI replaces three seconds later.
 * Paging state lives in the static items_* maps, keyed by widget id and holding the last symbol
 * shown, while WidgetIdManager supplies each id's type code, such as 401 or 305. The UI helpers
 * all read the instance field context, so each provider callback assigns it first, and
 * onHttpResult relies on the value left by the instance that issued the request.
 */
package com.sec.android.widgetapp.stockclock;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.db.IndicesDBHelper;
import com.sec.android.widgetapp.stockclock.http.AdvancedHttpClient;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.stockview.StockView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts both as the widget provider and as the receiver of quote results: performRequest hands this
 * instance to HttpDataManager.requestQuote, which later calls onHttpResult. Static fields carry
 * state across provider instances. context, mRefreshCanceled and the view id tables belong to the
 * instance that set them.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver{
	/**
	 * Assigned by onReceive, onUpdate, onDeleted, onDisabled and onEnabled before any UI helper
	 * runs. Every RemoteViews, WidgetIdManager and Util call in the helpers reads this field
	 * rather than a parameter. The two Handler subclasses read the value held by the instance that
	 * created them.
	 */
	private Context context;
	
	/**
	 * Holds the manager of the most recent quote request. RemoveAllThread cancels it and
	 * interrupts its threads, and performRequest calls that before creating a replacement, so a
	 * new request first stops the previous request's threads.
	 */
	private static HttpDataManager mHttpDataManager = null;
	/**
	 * True from a first run with a network connection, when onUpdate inserts two sample stocks,
	 * until onHttpResult handles the answer. While it is set, onUpdate draws the loading pane
	 * instead of stock rows, and a failed request deletes all stocks instead of showing the
	 * failure pane.
	 */
	private static boolean isFirst = false;
	/**
	 * Toggled by the HOME_RESUME and HOME_PAUSE broadcasts and starts as true. checkAutoScroll and
	 * checkAutoRefresh schedule nothing while it is false, so no timer is started while home is
	 * paused.
	 */
	private static boolean isHomeActive = true;
	
	/**
	 * Per-instance guard for quote results. performRequest clears it, and onHttpResult handles an
	 * api 100 result only while it is false and then sets it, so a second result delivered to the
	 * same instance only hides the spinner.
	 */
	private boolean mRefreshCanceled = false;
	
	/**
	 * Static Handler that receives the UI redraws posted by onHttpResult. It is created once, when
	 * the class is initialised, so posted work runs on the Looper of the thread that first loaded
	 * the class and not on the thread that delivered the result.
	 */
	private static Handler mPostHandler = new Handler();	
	/**
	 * Cached stocks in display order. setUI and most setNormalUI methods load it with
	 * DBHelper.selectAllStockMainInfo; the 4x4 and 4x2 paths build it from selectAllStockList plus
	 * selectStockMainInfoObject. makeItemList, findFirstSymbolNumByLastSymbol and getItemBySymbol
	 * all work on positions in this list, so its order decides what each widget shows next.
	 */
	private static ArrayList<StockItem> mStockList;
	/**
	 * Created lazily by whichever path first needs the database, then shared by all provider
	 * instances.
	 */
	private static DBHelper mDbHelper;
	
	/**
	 * Paging state, one map per size type: widget id to the symbol of the last stock that widget
	 * showed. For multi-row types this is the last row of the page. scroll methods continue after
	 * it, and setNormalUI methods step back from it to redraw the same page. UPDATE and a manual
	 * add clear every map; a MANUAL_REFRESH naming a widget removes only that id.
	 */
	private static HashMap <Integer, String> items_WXVGA_3x1 = new HashMap <Integer, String>();
	
	/**
	 * The constructor sets the WXVGA row counts to 1, 3, 5, 7 and 9. These equal the page sizes
	 * that the 3x1 to 3x5 paths pass to makeItemList and loop over in their buildInfo methods.
	 */
	private final int WXVGA_3x1_ITEMS_COUNT;
	
	private static HashMap <Integer, String> items_WXVGA_3x2 = new HashMap <Integer, String>();
	
	private final int WXVGA_3x2_ITEMS_COUNT;
	
	private static HashMap <Integer, String> items_WXVGA_3x3 = new HashMap <Integer, String>();
	
	private final int WXVGA_3x3_ITEMS_COUNT;
	
	private static HashMap <Integer, String> items_WXVGA_3x4 = new HashMap <Integer, String>();
	
	private final int WXVGA_3x4_ITEMS_COUNT;
	
	private static HashMap <Integer, String> items_WXVGA_3x5 = new HashMap <Integer, String>();
	
	private final int WXVGA_3x5_ITEMS_COUNT;
	
	private static HashMap <Integer, String> items_4x1 = new HashMap <Integer, String>();
	
	private static HashMap <Integer, String> items_2x2 = new HashMap <Integer, String>();
	
	private static HashMap <Integer, String> items_2x4 = new HashMap <Integer, String>();

    private static HashMap <Integer, String> items_2x1 = new HashMap <Integer, String>();
    
    private static HashMap <Integer, String> items_4x4 = new HashMap <Integer, String>();
    
    private static HashMap <Integer, String> items_4x2 = new HashMap <Integer, String>();
    
    /**
     * Connection reservations for scrolling. autorefreshAllStock sets AUTOSCROLL_AFTER_CONNECTED
     * when it finds no network while FLAG_FOR_AUTOSCROLLING is true. checkAutoScroll sets
     * CHECK_AFTER_CONNECTED_SCROLL when Util.isWifiConnecting reports true. CONNECTION_CHANGED
     * acts on both once the network is back, and only a successful quote result clears all three.
     */
    private static boolean FLAG_FOR_AUTOSCROLLING = false;
    private static boolean AUTOSCROLL_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED_SCROLL = false;
    
    /**
     * Refresh counterparts of the scroll flags. FLAG_FOR_AUTOREFRESHING is set on every
     * AutorefreshHandler tick. AUTOREFRESH_AFTER_CONNECTED is set when a timed refresh, screen-on
     * or home-resume finds no network. CHECK_AFTER_CONNECTED is set when checkAutoRefresh sees
     * Util.isWifiConnecting. With the network back, CONNECTION_CHANGED refreshes at once for the
     * second flag and restarts the handler for the third; a successful result resets all three.
     */
    private static boolean FLAG_FOR_AUTOREFRESHING = false;
    private static boolean AUTOREFRESH_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED = false;
    
    /** index in 3x2 widget */
    private int[] price_3x2;
    /**
     * Together with price_3x2, these seven arrays are parallel: index i holds the view id for row
     * i of the 3x2 page. buildInfo_WXVGA_3x2 fills row i from element i of the page by indexing
     * every array with the same i.
     */
    private int[] change_3x2;
    private int[] percent_3x2;
    private int[] iconupdown_3x2;
    private int[] iconplusminus_3x2;  
    private int[] notemptystock_3x2;
    private int[] mainback_3x2;
    
    /** index in 3x3 widget */
    private int[] price_3x3;
    /**
     * Same parallel tables for the five rows of the 3x3 page. The first three ids equal the 3x2
     * ones, and which rows exist depends on the layout handed to RemoteViews.
     */
    private int[] change_3x3;
    private int[] percent_3x3;
    private int[] iconupdown_3x3;
    private int[] iconplusminus_3x3; 
    private int[] notemptystock_3x3;
    private int[] mainback_3x3;
    
    /** index in 3x4 widget */
    private int[] price_3x4;
    /**
     * Seven-row tables for the 3x4 page, extending the 3x3 ids by rows six and seven;
     * buildInfo_WXVGA_3x4 indexes them with row numbers 0 to 6.
     */
    private int[] change_3x4;
    private int[] percent_3x4;
    private int[] iconupdown_3x4;
    private int[] iconplusminus_3x4;  
    private int[] notemptystock_3x4;
    private int[] mainback_3x4;
    
    /** index in 3x5 widget */
    private int[] price_3x5;
    /**
     * Nine-row tables for the 3x5 page, read by buildInfo_WXVGA_3x5 with indices 0 to 8; a page
     * shorter than nine leaves the higher rows hidden.
     */
    private int[] change_3x5;
    private int[] percent_3x5;
    private int[] iconupdown_3x5;
    private int[] iconplusminus_3x5; 
    private int[] notemptystock_3x5;
    private int[] mainback_3x5;
    
    /** index in 2x2 widget */
    private int[] price_2x2;
    /**
     * The three 2x2 rows reuse exactly the 3x2 view ids, so the two sizes differ only in the
     * layout passed to RemoteViews and in their type code.
     */
    private int[] change_2x2;
    private int[] percent_2x2;
    private int[] iconupdown_2x2;
    private int[] iconplusminus_2x2;  
    private int[] notemptystock_2x2;
    private int[] mainback_2x2;
    
    /** index in 2x4 widget */
    private int[] mInflateName_2x4;
	/**
	 * The 2x4, 4x4 and 4x2 tables use a second id family, clock_name_N, clock_price_N and so on.
	 * background_color_N is the clickable row container that buildInfo shows, hides and binds to
	 * StockView.
	 */
	private int[] mInflateChange_2x4;
	private int[] mInflatePlusMinus_2x4;
	private int[] mInflatePrice_2x4;
	private int[] mInflateUpdown_2x4;
	private int[] mInflatePlusMinusPercent_2x4;
	private int[] mInflateLayout_2x4;
	
	/** index in 4x4 widget */
    private int[] mInflateName_4x4;
	/**
	 * The 4x4 tables hold the first five ids of the 2x4 family, one per row of a five-stock page.
	 */
	private int[] mInflateChange_4x4;
	private int[] mInflatePlusMinus_4x4;
	private int[] mInflatePrice_4x4;
	private int[] mInflateUpdown_4x4;
	private int[] mInflatePlusMinusPercent_4x4;
	private int[] mInflateLayout_4x4;
	
	/** index in 4x2 widget */
    private int[] mInflateName_4x2;
	/**
	 * The 4x2 tables hold only the first row's ids, since the 4x2 widget shows a single stock per
	 * page.
	 */
	private int[] mInflateChange_4x2;
	private int[] mInflatePlusMinus_4x2;
	private int[] mInflatePrice_4x2;
	private int[] mInflateUpdown_4x2;
	private int[] mInflatePlusMinusPercent_4x2;
	private int[] mInflateLayout_4x2;
	
    /**
     * Both formats print hours, minutes and seconds; sdf turns the next scheduled refresh or
     * scroll time into text for the log lines.
     */
    SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    
    /**
     * Overwritten by every buildInfo method with each filled row's symbol, so after a call it
     * holds the symbol of the last filled row.
     */
    String lastsymbol = "";
    
	/**
	 * Fills the per-size view id tables once per instance; each provider instance gets its own
	 * copies, and the helpers index them by row number.
	 */
	public StockClock_Integration(){
		WXVGA_3x1_ITEMS_COUNT = 1;
		WXVGA_3x2_ITEMS_COUNT = 3;
		WXVGA_3x3_ITEMS_COUNT = 5;
		WXVGA_3x4_ITEMS_COUNT = 7;
		WXVGA_3x5_ITEMS_COUNT = 9;
		price_3x2 = new int[]{
		    R.id.clockprice,
		    R.id.clockprice_two,
		    R.id.clockprice_three
		};
		change_3x2 = new int[]{
		    R.id.clockchange,
		    R.id.clockchange_two,
		    R.id.clockchange_three
		};
		percent_3x2 = new int[]{
		    R.id.clockchangepercent,
		    R.id.clockchangepercent_two,
		    R.id.clockchangepercent_three
		};
		iconupdown_3x2 = new int[]{
		    R.id.clockiconupdown,
		    R.id.clockiconupdown_two,
		    R.id.clockiconupdown_three
		};
		iconplusminus_3x2 = new int[]{
		    R.id.clockiconplusminus,
		    R.id.clockiconplusminus_two,
		    R.id.clockiconplusminus_three
		};
		notemptystock_3x2 = new int[]{
		    R.id.notemptyflipper,
		    R.id.notemptyflipper_two,
		    R.id.notemptyflipper_three
		};
		mainback_3x2 = new int[]{
		  R.id.main_bg,
		  R.id.main_bg_two,
		  R.id.main_bg_three
		};
		price_3x3 = new int[]{
            R.id.clockprice,
            R.id.clockprice_two,
            R.id.clockprice_three,
            R.id.clockprice_four,
            R.id.clockprice_five
        };
        change_3x3 = new int[]{
                R.id.clockchange,
                R.id.clockchange_two,
                R.id.clockchange_three,
                R.id.clockchange_four,
                R.id.clockchange_five
        };
        percent_3x3 = new int[]{
                R.id.clockchangepercent,
                R.id.clockchangepercent_two,
                R.id.clockchangepercent_three,
                R.id.clockchangepercent_four,
                R.id.clockchangepercent_five
        };
        iconupdown_3x3 = new int[]{
                R.id.clockiconupdown,
                R.id.clockiconupdown_two,
                R.id.clockiconupdown_three,
                R.id.clockiconupdown_four,
                R.id.clockiconupdown_five
        };
        iconplusminus_3x3 = new int[]{
                R.id.clockiconplusminus,
                R.id.clockiconplusminus_two,
                R.id.clockiconplusminus_three,
                R.id.clockiconplusminus_four,
                R.id.clockiconplusminus_five
        };
        notemptystock_3x3 = new int[]{
                R.id.notemptyflipper,
                R.id.notemptyflipper_two,
                R.id.notemptyflipper_three,
                R.id.notemptyflipper_four,
                R.id.notemptyflipper_five
        };
        mainback_3x3 = new int[]{
          R.id.main_bg,
          R.id.main_bg_two,
          R.id.main_bg_three,
          R.id.main_bg_four,
          R.id.main_bg_five
        };
        price_3x4 = new int[]{
                R.id.clockprice,
                R.id.clockprice_two,
                R.id.clockprice_three,
                R.id.clockprice_four,
                R.id.clockprice_five,
                R.id.clockprice_six,
                R.id.clockprice_seven
        };
        change_3x4 = new int[]{
                R.id.clockchange,
                R.id.clockchange_two,
                R.id.clockchange_three,
                R.id.clockchange_four,
                R.id.clockchange_five,
                R.id.clockchange_six,
                R.id.clockchange_seven
        };
        percent_3x4 = new int[]{
                R.id.clockchangepercent,
                R.id.clockchangepercent_two,
                R.id.clockchangepercent_three,
                R.id.clockchangepercent_four,
                R.id.clockchangepercent_five,
                R.id.clockchangepercent_six,
                R.id.clockchangepercent_seven
        };
        iconupdown_3x4 = new int[]{
                R.id.clockiconupdown,
                R.id.clockiconupdown_two,
                R.id.clockiconupdown_three,
                R.id.clockiconupdown_four,
                R.id.clockiconupdown_five,
                R.id.clockiconupdown_six,
                R.id.clockiconupdown_seven
        };
        iconplusminus_3x4 = new int[]{
                R.id.clockiconplusminus,
                R.id.clockiconplusminus_two,
                R.id.clockiconplusminus_three,
                R.id.clockiconplusminus_four,
                R.id.clockiconplusminus_five,
                R.id.clockiconplusminus_six,
                R.id.clockiconplusminus_seven
        };
        notemptystock_3x4 = new int[]{
                R.id.notemptyflipper,
                R.id.notemptyflipper_two,
                R.id.notemptyflipper_three,
                R.id.notemptyflipper_four,
                R.id.notemptyflipper_five,
                R.id.notemptyflipper_six,
                R.id.notemptyflipper_seven
        };
        mainback_3x4 = new int[]{
          R.id.main_bg,
          R.id.main_bg_two,
          R.id.main_bg_three,
          R.id.main_bg_four,
          R.id.main_bg_five,
          R.id.main_bg_six,
          R.id.main_bg_seven
        };
        price_3x5 = new int[]{
                R.id.clockprice,
                R.id.clockprice_two,
                R.id.clockprice_three,
                R.id.clockprice_four,
                R.id.clockprice_five,
                R.id.clockprice_six,
                R.id.clockprice_seven,
                R.id.clockprice_eight,
                R.id.clockprice_nine
        };
        change_3x5 = new int[]{
                R.id.clockchange,
                R.id.clockchange_two,
                R.id.clockchange_three,
                R.id.clockchange_four,
                R.id.clockchange_five,
                R.id.clockchange_six,
                R.id.clockchange_seven,
                R.id.clockchange_eight,
                R.id.clockchange_nine
        };
        percent_3x5 = new int[]{
                R.id.clockchangepercent,
                R.id.clockchangepercent_two,
                R.id.clockchangepercent_three,
                R.id.clockchangepercent_four,
                R.id.clockchangepercent_five,
                R.id.clockchangepercent_six,
                R.id.clockchangepercent_seven,
                R.id.clockchangepercent_eight,
                R.id.clockchangepercent_nine
        };
        iconupdown_3x5 = new int[]{
                R.id.clockiconupdown,
                R.id.clockiconupdown_two,
                R.id.clockiconupdown_three,
                R.id.clockiconupdown_four,
                R.id.clockiconupdown_five,
                R.id.clockiconupdown_six,
                R.id.clockiconupdown_seven,
                R.id.clockiconupdown_eight,
                R.id.clockiconupdown_nine
        };
        iconplusminus_3x5 = new int[]{
                R.id.clockiconplusminus,
                R.id.clockiconplusminus_two,
                R.id.clockiconplusminus_three,
                R.id.clockiconplusminus_four,
                R.id.clockiconplusminus_five,
                R.id.clockiconplusminus_six,
                R.id.clockiconplusminus_seven,
                R.id.clockiconplusminus_eight,
                R.id.clockiconplusminus_nine
        };
        notemptystock_3x5 = new int[]{
                R.id.notemptyflipper,
                R.id.notemptyflipper_two,
                R.id.notemptyflipper_three,
                R.id.notemptyflipper_four,
                R.id.notemptyflipper_five,
                R.id.notemptyflipper_six,
                R.id.notemptyflipper_seven,
                R.id.notemptyflipper_eight,
                R.id.notemptyflipper_nine
        };
        mainback_3x5 = new int[]{
          R.id.main_bg,
          R.id.main_bg_two,
          R.id.main_bg_three,
          R.id.main_bg_four,
          R.id.main_bg_five,
          R.id.main_bg_six,
          R.id.main_bg_seven,
          R.id.main_bg_eight,
          R.id.main_bg_nine
        };
		price_2x2 = new int[]{
	            R.id.clockprice,
	            R.id.clockprice_two,
	            R.id.clockprice_three
	        };
	        change_2x2 = new int[]{
	                R.id.clockchange,
	                R.id.clockchange_two,
	                R.id.clockchange_three
	        };
	        percent_2x2 = new int[]{
	                R.id.clockchangepercent,
	                R.id.clockchangepercent_two,
	                R.id.clockchangepercent_three
	        };
	        iconupdown_2x2 = new int[]{
	                R.id.clockiconupdown,
	                R.id.clockiconupdown_two,
	                R.id.clockiconupdown_three
	        };
	        iconplusminus_2x2 = new int[]{
	                R.id.clockiconplusminus,
	                R.id.clockiconplusminus_two,
	                R.id.clockiconplusminus_three
	        };
	        notemptystock_2x2 = new int[]{
                    R.id.notemptyflipper,
                    R.id.notemptyflipper_two,
                    R.id.notemptyflipper_three
            };
	        mainback_2x2 = new int[]{
	          R.id.main_bg,
	          R.id.main_bg_two,
	          R.id.main_bg_three
	        };
	        mInflateName_2x4 = new int[] 
	                { R.id.clock_name_1, R.id.clock_name_2, R.id.clock_name_3, R.id.clock_name_4, R.id.clock_name_5, R.id.clock_name_6 };
	            mInflateChange_2x4 = new int[] 
	                { R.id.clock_updown_change_1, R.id.clock_updown_change_2, R.id.clock_updown_change_3, R.id.clock_updown_change_4, R.id.clock_updown_change_5, R.id.clock_updown_change_6 };
	            mInflatePlusMinus_2x4 = new int[] 
	                { R.id.clock_icon_plusminus_1, R.id.clock_icon_plusminus_2, R.id.clock_icon_plusminus_3, R.id.clock_icon_plusminus_4, R.id.clock_icon_plusminus_5, R.id.clock_icon_plusminus_6 };
	            mInflatePrice_2x4 = new int[] 
	                { R.id.clock_price_1, R.id.clock_price_2, R.id.clock_price_3, R.id.clock_price_4, R.id.clock_price_5, R.id.clock_price_6 };
	            mInflateUpdown_2x4 = new int[] 
	                { R.id.clock_icon_updown_1, R.id.clock_icon_updown_2, R.id.clock_icon_updown_3, R.id.clock_icon_updown_4, R.id.clock_icon_updown_5, R.id.clock_icon_updown_6 };
	            mInflatePlusMinusPercent_2x4 = new int[] 
	                { R.id.clock_plusminus_percent_1, R.id.clock_plusminus_percent_2, R.id.clock_plusminus_percent_3, R.id.clock_plusminus_percent_4, R.id.clock_plusminus_percent_5, R.id.clock_plusminus_percent_6 };
	            mInflateLayout_2x4 = new int[] 
	                { R.id.background_color_1, R.id.background_color_2, R.id.background_color_3, R.id.background_color_4, R.id.background_color_5, R.id.background_color_6 };
	            
	            
	            mInflateName_4x4 = new int[] 
                    { R.id.clock_name_1, R.id.clock_name_2, R.id.clock_name_3, R.id.clock_name_4, R.id.clock_name_5 };
                mInflateChange_4x4 = new int[] 
                    { R.id.clock_updown_change_1, R.id.clock_updown_change_2, R.id.clock_updown_change_3, R.id.clock_updown_change_4, R.id.clock_updown_change_5 };
                mInflatePlusMinus_4x4 = new int[] 
                    { R.id.clock_icon_plusminus_1, R.id.clock_icon_plusminus_2, R.id.clock_icon_plusminus_3, R.id.clock_icon_plusminus_4, R.id.clock_icon_plusminus_5 };
                mInflatePrice_4x4 = new int[] 
                    { R.id.clock_price_1, R.id.clock_price_2, R.id.clock_price_3, R.id.clock_price_4, R.id.clock_price_5 };
                mInflateUpdown_4x4 = new int[] 
                    { R.id.clock_icon_updown_1, R.id.clock_icon_updown_2, R.id.clock_icon_updown_3, R.id.clock_icon_updown_4, R.id.clock_icon_updown_5 };
                mInflatePlusMinusPercent_4x4 = new int[] 
                    { R.id.clock_plusminus_percent_1, R.id.clock_plusminus_percent_2, R.id.clock_plusminus_percent_3, R.id.clock_plusminus_percent_4, R.id.clock_plusminus_percent_5 };
                mInflateLayout_4x4 = new int[] 
                    { R.id.background_color_1, R.id.background_color_2, R.id.background_color_3, R.id.background_color_4, R.id.background_color_5 };
                
                mInflateName_4x2 = new int[] 
                        { R.id.clock_name_1 };
                    mInflateChange_4x2 = new int[] 
                        { R.id.clock_updown_change_1 };
                    mInflatePlusMinus_4x2 = new int[] 
                        { R.id.clock_icon_plusminus_1 };
                    mInflatePrice_4x2 = new int[] 
                        { R.id.clock_price_1 };
                    mInflateUpdown_4x2 = new int[] 
                        { R.id.clock_icon_updown_1 };
                    mInflatePlusMinusPercent_4x2 = new int[]
                        { R.id.clock_plusminus_percent_1 };
                    mInflateLayout_4x2 = new int[] 
                        { R.id.background_color_1 };
	}
	
	/**
	 * Self-rescheduling refresh timer driven by message 0. Each tick asks Util for the next due
	 * time, re-posts itself for that moment and fetches quotes only when the stored last time has
	 * already passed. checkAutoRefresh starts it with an immediate message, and
	 * checkAutorefreshHandler stops it.
	 */
	private class AutorefreshHandler extends Handler{
		@Override
	    public void handleMessage(Message msg) {
	        long now = System.currentTimeMillis();
	        long lasttime = Util.getLastTime(context);
	        // A stored last time at or before now means a refresh is due. A last time of 10:00:00
	        // checked at 10:00:05 gives true and a fetch; a last time of 10:05:00 gives false, so
	        // the handler only reschedules.
	        boolean need_refresh =  (lasttime<=now)? true : false;
	        // need_refresh is passed to Util so it can choose the following due time; the delay
	        // posted below is that time minus now.
	        long nexttime = Util.getNextTime(context, false , need_refresh);
	        SLog.e("", "nexttime=" + sdf.format(nexttime));
	        
	        // Dropping any queued message first leaves a single pending tick on this handler.
	        removeMessages(0);
	        sendEmptyMessageDelayed(0, nexttime - now);
	        // Marks that a timed refresh cycle is running, so autorefreshAllStock reserves
	        // AUTOREFRESH_AFTER_CONNECTED when it finds the network down.
	        FLAG_FOR_AUTOREFRESHING = true;
	        if(need_refresh){
	            SLog.e("", "need refresh = true");
	            autorefreshAllStock();
	        }
	    }
	}
	
	/**
	 * At most one scroller and one refresh handler are referenced. checkScrollHandler and
	 * checkAutorefreshHandler remove message 0 from them and clear the reference before a new
	 * instance is created.
	 */
	private static AutoScroller scroller;
	private static AutorefreshHandler refreshhandler;

    /**
     * Handles the custom broadcasts after letting AppWidgetProvider dispatch its standard ones.
     * Resize, UPDATE, MANUAL_REFRESH, connection, screen and home events each stop, restart or
     * defer the two timers and may redraw. An action not listed gets no work beyond the super
     * call.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive routes the standard widget actions to onUpdate, onDeleted,
        // onEnabled and onDisabled. Those assign context from their own parameter, so they do not
        // depend on the assignment that follows.
        super.onReceive(context, intent);
        SLog.e("", "onReceive " + intent.getAction());
        this.context = context;
        // Resize broadcast: the widget id arrives in the widgetId extra, and the new cell span
        // arrives in widgetspanx and widgetspany, which getResizeType reads.
        if (intent.getAction().equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            SLog.e("", "on resize");
            int widgetId = intent.getIntExtra("widgetId", -1);
            // A negative stored type means the id has no type recorded, as onUpdate also treats
            // -1. The code then only checks whether any widget of the current resolution family is
            // registered. If none is, every id of this provider gets the problem layout; otherwise
            // the timers restart. Either way the method returns without resizing.
            if (WidgetIdManager.getWidgetType(context, widgetId) < 0) {
                SLog.e("", "onReceive:not for this widget ");
                boolean problem_UI = false;
                // Resolution 1024000 uses the 3xN family, types 301 to 305. Any other value uses
                // types 201, 202, 204, 401, 402 and 404, the same split getResizeType makes.
                switch (Util.getSystemResolution(context)) {
                    case 1024000:
                        if ((WidgetIdManager.getPrefIDs(context, 301).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 302).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 303).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 304).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 305).length == 0)) {
                            problem_UI = true;
                        }
                        break;
                    default:
                        if ((WidgetIdManager.getPrefIDs(context, 201).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 202).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 204).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 401).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 404).length == 0)
                                && (WidgetIdManager.getPrefIDs(context, 402).length == 0)) {
                            problem_UI = true;
                        }
                        break;
                }
                if (problem_UI) {
                    showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                } else {
                    checkAutoScroll();
                    checkAutoRefresh();
                }
                return;
            } else {
                // A known widget stops both timers first. setUI below ends in setNormalUI, which
                // restarts them; an empty list ends in setEmptyUI and leaves them stopped.
                checkAutorefreshHandler();
                checkScrollHandler();
            }
            if (widgetId < 0) {
                SLog.e("", "invalid widgetId : " + widgetId);
                return;
            }

            // Maps the new span to a type code, for example a 4x2 span on a non-1024000 screen
            // gives 402. A span with no matching layout gives -1, which leaves both the stored
            // type and the drawn view unchanged.
            int widgetType = getResizeType(intent);
            // The stored type is rewritten only when it differs, so later broadcasts and scroll
            // ticks draw this id with the new size's layout and type code.
            if (WidgetIdManager.getWidgetType(context, widgetId) != widgetType && widgetType > 0) {
                SLog.e("", "change");
                WidgetIdManager.setWidgetType(context, widgetId, widgetType);
            }
            if (widgetType > 0) {
                // Only this widget is redrawn, but setUI first reloads mStockList from the
                // database.
                setUI(new int[] { widgetId });
            }
        } else if (intent.getAction().equals("com.yahoofinance.revival.UPDATE")) {
            // UPDATE stops both timers, reloads the stock list and redraws every widget of this
            // provider; setNormalUI restarts the timers when stocks exist.
            checkAutorefreshHandler();
            checkScrollHandler();
            if(mStockList != null) {
                mStockList.clear();
            }
            if(mDbHelper == null) {
                mDbHelper = new DBHelper(context);
            }
            // The list read here is compared but not kept; setUI below replaces mStockList with
            // its own fresh database read.
            ArrayList<StockItem> temp = mDbHelper.selectAllStockMainInfo();
            if(mStockList != temp) {
                // Forgetting every widget's last symbol makes all widgets start again from the
                // first stock on the redraw below.
                items_4x1.clear();
                items_2x2.clear();
                items_2x4.clear();
                items_2x1.clear();
                items_4x4.clear();
                items_4x2.clear();
                items_WXVGA_3x1.clear();
                items_WXVGA_3x2.clear();
                items_WXVGA_3x3.clear();
                items_WXVGA_3x4.clear();
                items_WXVGA_3x5.clear();
            }
            setUI(getAllIds());
        } else if (intent.getAction().equals(Constants.CONNECTION_CHANGED)) {
            // Only a connected state acts; losing the network changes nothing in this branch.
            if (Util.checkNetwork(context)) {
                // case No.1
                if (AUTOREFRESH_AFTER_CONNECTED) {
                    // A refresh was reserved while offline, so it runs now. The reservation stays
                    // set until a successful quote result clears it.
                    autorefreshAllStock();
                } else if (CHECK_AFTER_CONNECTED) {// network is unavailable before, but now it is ok, alarm
                                                   // again
                    checkAutorefreshHandler();
                    // The wifi check deferred the timer, so a fresh handler is created and fired
                    // at once; its first tick decides whether a fetch is due and when to run next.
                    refreshhandler = new AutorefreshHandler();
                    refreshhandler.sendEmptyMessage(0);
                }
                // case No.2
                if (AUTOSCROLL_AFTER_CONNECTED) {
                    // A scroll reservation also leads to a full quote refresh, not a scroll; the
                    // successful result redraws, and setNormalUI restarts scrolling.
                    autorefreshAllStock();
                } else if (CHECK_AFTER_CONNECTED_SCROLL) {// network is unavailable before, now it is ok, start
                                                          // check scroll
                    checkScrollHandler();
                    // As in the refresh case, the immediate first message makes the new scroller
                    // page every widget right away and then schedule its own next tick.
                    scroller = new AutoScroller();
                    scroller.sendEmptyMessage(0);
                }
            }
        } else if (intent.getAction().equals("com.yahoofinance.revival.MANUAL_REFRESH")) {
            // MANUAL_REFRESH has three forms: with name, symbol and exchange extras it adds that
            // stock; with DETAIL_CURRENT_SHOWN_STOCK it resets one widget's paging; with neither,
            // for example the refresh button, it only refreshes. Every form except the
            // full-database return ends with autorefreshAllStock.
            checkAutorefreshHandler();
            checkScrollHandler();
            String temp_name = intent.getStringExtra("name");
            String temp_symbol = intent.getStringExtra("symbol");
            String temp_exchange = intent.getStringExtra("exchange");
            if(temp_name != null) {
                // The new stock has no quote yet, so every quote field gets the na string and
                // updown N. The buildInfo methods draw N through their neutral branch, without
                // arrows, until the refresh saves real values.
                StockItem stock = new StockItem();
                stock.setName(temp_name);
                stock.setSymbol(temp_symbol);
                stock.setExchange(temp_exchange);
                //Fill default value to not empty
                stock.setPrice(context.getResources().getString(R.string.na));
                stock.setChange(context.getResources().getString(R.string.na));
                stock.setChangePercent(context.getResources().getString(R.string.na));
                stock.setUpdown("N");
                stock.setHigh(context.getResources().getString(R.string.na));
                stock.setLow(context.getResources().getString(R.string.na));
                stock.setVolume(context.getResources().getString(R.string.na));
                stock.setPrevclose(context.getResources().getString(R.string.na));
                stock.setOpen(context.getResources().getString(R.string.na));
                stock.setMarketcap(context.getResources().getString(R.string.na));
                stock.setEpscurryear(context.getResources().getString(R.string.na));
                stock.setPeratio(context.getResources().getString(R.string.na));
                stock.setYearhigh(context.getResources().getString(R.string.na));
                stock.setYearlow(context.getResources().getString(R.string.na));
                stock.setUpdateDate(Util.getTimestamp());
                if (mDbHelper == null) {
                    mDbHelper = new DBHelper(context);
                }
                // The main-info record is written before the row; only the row insert reports the
                // full-database code checked next.
                mDbHelper.addStockMainInfo(stock);
                int dbRet = mDbHelper.addStockRow(temp_name, temp_symbol, temp_exchange);
                final int DB_FULL = -90;
                // A full database shows the full pane on every active type, reverted after three
                // seconds, and returns before any refresh.
                if (dbRet == DB_FULL) {
                    setDBFullUI();
                    return;
                } else {
                    if(mStockList != null) {
                        mStockList.clear();
                    }
                    // The list is reloaded so the new stock takes its database position among the
                    // others.
                    mStockList = mDbHelper.selectAllStockMainInfo();
                    if (mStockList == null) {
                        mStockList = new ArrayList<StockItem>();
                    }
                    // If the reload lacks the new symbol, the placeholder stock is appended so the
                    // widgets show it until the refresh saves real data. The comparison is by
                    // symbol with equals, so a symbol already in the list is not added twice.
                    boolean flag = true;
                    for(StockItem item : mStockList) {
                        if(stock.getSymbol().equals(item.getSymbol())) {
                            flag = false;
                        }
                    }
                    if(flag) {
                        mStockList.add(stock);
                    }

                    int[] widgetIds = getAllIds();
                    // Every widget's paging state is cleared so each starts from the first stock,
                    // and setNormalUI draws from the list built above without another database
                    // read.
                    items_4x1.clear();
                    items_2x2.clear();
                    items_2x4.clear();
                    items_2x1.clear();
                    items_4x4.clear();
                    items_4x2.clear();
                    items_WXVGA_3x1.clear();
                    items_WXVGA_3x2.clear();
                    items_WXVGA_3x3.clear();
                    items_WXVGA_3x4.clear();
                    items_WXVGA_3x5.clear();
                    setNormalUI(widgetIds);
                }
            } else {
                // When the DETAIL_CURRENT_SHOWN_STOCK extra is present, only the widget named by
                // WIDGET_ID is reset and redrawn. The stock list is loaded only when it is missing
                // or empty.
                if (intent.getStringExtra("DETAIL_CURRENT_SHOWN_STOCK") != null) {
                    if (mDbHelper == null) {
                        mDbHelper = new DBHelper(context);
                    }
                    if (mStockList == null || mStockList.size() < 1) {
                        mStockList = mDbHelper.selectAllStockMainInfo();
                    }
                    int widgetId = intent.getIntExtra("WIDGET_ID", -1);
                    // An id of 0 or below, including the -1 default for a missing extra, leaves
                    // the maps untouched. Otherwise the id is removed from every size map, which
                    // needs no knowledge of the widget's type, so the widget restarts at the first
                    // stock.
                    if(widgetId > 0) {
                        if(items_4x1.containsKey(widgetId)) {
                            items_4x1.remove(widgetId);
                        }
                        if(items_2x2.containsKey(widgetId)) {
                            items_2x2.remove(widgetId);
                        }
                        if(items_2x4.containsKey(widgetId)) {
                            items_2x4.remove(widgetId);
                        }
                        if(items_2x1.containsKey(widgetId)) {
                            items_2x1.remove(widgetId);
                        }
                        if(items_4x4.containsKey(widgetId)) {
                            items_4x4.remove(widgetId);
                        }
                        if(items_4x2.containsKey(widgetId)) {
                            items_4x2.remove(widgetId);
                        }
                        if(items_WXVGA_3x1.containsKey(widgetId)) {
                            items_WXVGA_3x1.remove(widgetId);
                        }
                        if(items_WXVGA_3x2.containsKey(widgetId)) {
                            items_WXVGA_3x2.remove(widgetId);
                        }
                        if(items_WXVGA_3x3.containsKey(widgetId)) {
                            items_WXVGA_3x3.remove(widgetId);
                        }
                        if(items_WXVGA_3x4.containsKey(widgetId)) {
                            items_WXVGA_3x4.remove(widgetId);
                        }
                        if(items_WXVGA_3x5.containsKey(widgetId)) {
                            items_WXVGA_3x5.remove(widgetId);
                        }
                    }
                    setUI(new int[] { widgetId });
                }
            }
            // Show the updating fresh
            autorefreshAllStock();
        } else if (intent.getAction().equals("com.sec.android.widgetapp.APPWIDGET_SCREENON")) {
            // onscreenON we will check and start
            if (Util.checkNetwork(context)) {
                // With a network, screen-on restarts both timers; offline, only a refresh is
                // reserved for the next CONNECTION_CHANGED.
                checkAutoScroll();
                checkAutoRefresh();
            } else {
                SLog.e("", "autorefresh after connected");
                AUTOREFRESH_AFTER_CONNECTED = true;
            }
        } else if (intent.getAction().equals("com.sec.android.widgetapp.APPWIDGET_SCREENOFF")) {
            // Screen-off stops both timers without reserving anything; screen-on or home-resume
            // starts them again.
            SLog.e("", "screen off, stop scroll");
            checkAutorefreshHandler();
            checkScrollHandler();
        } else if (intent.getAction().equals("sec.android.intent.action.HOME_RESUME")) {
            // Home resume re-enables timer scheduling. Then, for the current resolution family, it
            // shows the problem layout when no widget of that family is registered, restarts the
            // timers when the network is up, or reserves a refresh when it is down.
            isHomeActive = true;
            if (Util.getSystemResolution(context) != 1024000) {
                if ((WidgetIdManager.getPrefIDs(context, 201).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 202).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 204).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 401).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 404).length == 0)
                        && (WidgetIdManager.getPrefIDs(context,
                                402).length == 0)) {
                    showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                } else {
                    if (Util.getSystemResolution(context) == 1024000) {
                        if ((WidgetIdManager.getPrefIDs(context,
                                301).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        302).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        303).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        304).length == 0)
                                && (WidgetIdManager.getPrefIDs(context,
                                        305).length == 0)) {
                            showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                        } else {
                            if (Util.checkNetwork(context)) {
                                // case No.1
                                checkAutoScroll();
                                checkAutoRefresh();
                            } else {
                                SLog.e("", "autorefresh after connected");
                                AUTOREFRESH_AFTER_CONNECTED = true;
                            }
                        }
                    } else {
                        if (Util.checkNetwork(context)) {
                            checkAutoScroll();
                            checkAutoRefresh();
                        } else {
                            SLog.e("", "autorefresh after connected");
                            AUTOREFRESH_AFTER_CONNECTED = true;
                        }
                    }

                }
            } else {
                // For resolution 1024000, only types 301 to 305 count as registered widgets; with
                // none of them, every id of this provider gets the problem layout.
                if ((WidgetIdManager.getPrefIDs(context, 301).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 302).length == 0)
                        && (WidgetIdManager.getPrefIDs(context,
                                303).length == 0)
                        && (WidgetIdManager.getPrefIDs(context, 304).length == 0)
                        && (WidgetIdManager.getPrefIDs(context,
                                305).length == 0)) {
                    showProblemUI(context, AppWidgetManager.getInstance(context), getAllIds());
                } else {
                    if (Util.checkNetwork(context)) {
                        // case No.1
                        checkAutoScroll();
                        checkAutoRefresh();
                    } else {
                        SLog.e("", "autorefresh after connected");
                        AUTOREFRESH_AFTER_CONNECTED = true;
                    }
                }
            }
        } else if (intent.getAction().equals("sec.android.intent.action.HOME_PAUSE")) {
            // Home pause blocks future scheduling through isHomeActive and removes the pending
            // ticks of both handlers.
            isHomeActive = false;
            checkAutorefreshHandler();
            checkScrollHandler();
        }
    }

    /**
     * Called from onHttpResult when a first-run request fails, removing the sample stocks that
     * onUpdate inserted.
     */
    private void deleteAllStocks() {
        mDbHelper.deleteAllStocks();
    }

    /**
     * Returns every widget id bound to this provider class, whatever type WidgetIdManager records
     * for it, so callers redraw or rewrite all of them.
     */
    private int[] getAllIds() {
        AppWidgetManager app = AppWidgetManager.getInstance(context);
        return app.getAppWidgetIds(new ComponentName(context.getPackageName(), StockClock_Integration.class.getName()));
    }

    /**
     * Loading pane for each active type. onUpdate uses it while isFirst is true, that is while the
     * first-run request for the sample stocks is pending.
     */
    private void setLoadingUI() {
        if (WidgetIdManager.isActive(context, 401)) {
            showNowLoading_4x1();
        }
        if (WidgetIdManager.isActive(context, 202)) {
            showNowLoading_2x2();
        }
        if (WidgetIdManager.isActive(context, 204)) {
            showNowLoading_2x4();
        }
        if (WidgetIdManager.isActive(context, 201)) {
            showNowLoading_2x1();
        }
        if (WidgetIdManager.isActive(context, 404)) {
            showNowLoading_4x4();
        }
        if (WidgetIdManager.isActive(context, 402)) {
            showNowLoading_4x2();
        }
        if (WidgetIdManager.isActive(context, 301)) {
            showNowLoading_WXVGA_3x1();
        }
        if (WidgetIdManager.isActive(context, 302)) {
            showNowLoading_WXVGA_3x2();
        }
        if (WidgetIdManager.isActive(context, 303)) {
            showNowLoading_WXVGA_3x3();
        }
        if (WidgetIdManager.isActive(context, 304)) {
            showNowLoading_WXVGA_3x4();
        }
        if (WidgetIdManager.isActive(context, 305)) {
            showNowLoading_WXVGA_3x5();
        }
    }

    /**
     * Each showNowLoading method hides the rows, footer and other status panes, shows nowloading,
     * and pushes the same views to every widget of its type through the type-code overload of
     * update_layout.
     */
    private void showNowLoading_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);
        hideRefresh_4x1(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        // error_text receives the network-unavailable string here as in showNetworkUnable, so the
        // loading pane carries that text too.
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 401);
    }

    private void showNowLoading_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);
        hideRefresh_2x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 202);
    }

    private void showNowLoading_2x4() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x4);
        hideRefresh_2x4(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 204);
    }

    private void showNowLoading_2x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
        hideRefresh_2x1(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 201);
    }

    private void showNowLoading_4x4() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x4);
        hideRefresh_4x4(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 404);
    }

    private void showNowLoading_4x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x2);
        hideRefresh_4x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 402);
    }

    // Shows the connection failure view on every active widget, then restores the normal UI after 3 seconds
    private void showNetworkUnable() {
        if (WidgetIdManager.isActive(context, 401)) {
            showNetworkUnable_4x1();
        }
        if (WidgetIdManager.isActive(context, 202)) {
            showNetworkUnable_2x2();
        }
        if (WidgetIdManager.isActive(context, 204)) {
            showNetworkUnable_2x4();
        }
        if (WidgetIdManager.isActive(context, 201)) {
            showNetworkUnable_2x1();
        }
        if (WidgetIdManager.isActive(context, 404)) {
            showNetworkUnable_4x4();
        }
        if (WidgetIdManager.isActive(context, 402)) {
            showNetworkUnable_4x2();
        }
        if (WidgetIdManager.isActive(context, 301)) {
            showNetworkUnable_3x1();
        }
        if (WidgetIdManager.isActive(context, 302)) {
            showNetworkUnable_3x2();
        }
        if (WidgetIdManager.isActive(context, 303)) {
            showNetworkUnable_3x3();
        }
        if (WidgetIdManager.isActive(context, 304)) {
            showNetworkUnable_3x4();
        }
        if (WidgetIdManager.isActive(context, 305)) {
            showNetworkUnable_3x5();
        }

        // The revert is posted three seconds out on a Handler bound to the calling thread's
        // Looper. setNormalUI then redraws all ids and restarts both timers.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setNormalUI(getAllIds());
            }
        }, 3000);
    }

    /**
     * The showNetworkUnable variants match the loading ones except that connectfail is shown
     * instead of nowloading; the spinner is turned off in the same views first.
     */
    private void showNetworkUnable_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);
        hideRefresh_4x1(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
        update_layout(views, 401);
    }
	
	private void showNetworkUnable_2x2() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  R.layout.stockclock_2x2);
		hideRefresh_2x2(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);		
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 202);
	}
	
	private void showNetworkUnable_2x4() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  R.layout.stockclock_2x4);
		hideRefresh_2x4(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 204);
	}
	
	private void showNetworkUnable_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  R.layout.stockclock_2x1);
		hideRefresh_2x1(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 201);
	}
	
	private void showNetworkUnable_4x4() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903067);
		hideRefresh_4x4(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 404);
		
	}
	
	private void showNetworkUnable_4x2() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903065);
		hideRefresh_4x4(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 402);
	}
	
	private void showNetworkUnable_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903053);
		hideRefresh_WXVGA_3x1(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 301);
	}
	
	private void showNetworkUnable_3x2() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903055);
		hideRefresh_WXVGA_3x2(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 302);
	}
	
	private void showNetworkUnable_3x3() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903057);
		hideRefresh_WXVGA_3x3(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 303);
	}
	
	private void showNetworkUnable_3x4() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903059);
		hideRefresh_WXVGA_3x4(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 304);
	}
	
	private void showNetworkUnable_3x5() {
		RemoteViews views = new RemoteViews(context.getPackageName(),  2130903061);
		hideRefresh_WXVGA_3x5(views);
		
		views.setViewVisibility(R.id.bottom_layout, View.GONE);
		views.setViewVisibility(R.id.include_layout, View.GONE);
		views.setViewVisibility(R.id.nostock, View.GONE);
		views.setViewVisibility(R.id.dbfull, View.GONE);
		views.setViewVisibility(R.id.connectfail, View.VISIBLE);
		views.setViewVisibility(R.id.nowloading, View.GONE);
		views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		
		update_layout(views, 305);
	}
	
	/**
	 * Full-database pane on every active type. The 4x1, 2x4, 2x1, 4x4 and 4x2 variants hide every
	 * other pane; the 2x2 and 3xN variants only make dbfull visible on a fresh layout.
	 */
	private void setDBFullUI() {
		if (WidgetIdManager.isActive(context, 401)) {
			setDBFullUI_4x1();
		}
		
		if (WidgetIdManager.isActive(context, 202)) {
			setDBFullUI_2x2();
		}
		
		if (WidgetIdManager.isActive(context, 204)) {
			setDBFullUI_2x4();
		}
		
		if (WidgetIdManager.isActive(context, 201)) {
			setDBFullUI_2x1();
		}
		
		if (WidgetIdManager.isActive(context, 404)) {
			setDBFullUI_4x4();
		}
		
		if (WidgetIdManager.isActive(context, 402)) {
			setDBFullUI_4x2();
		}
		
		if (WidgetIdManager.isActive(context, 301)) {
			setDBFullUI_WXVGA_3x1();
		}
		
		if (WidgetIdManager.isActive(context, 302)) {
			setDBFullUI_WXVGA_3x2();
		}
		
		if (WidgetIdManager.isActive(context, 303)) {
			setDBFullUI_WXVGA_3x3();
		}
		
		if (WidgetIdManager.isActive(context, 304)) {
			setDBFullUI_WXVGA_3x4();
		}
		
		if (WidgetIdManager.isActive(context, 305)) {
			setDBFullUI_WXVGA_3x5();
		}
		
		// Switch back to the normal layouts after three seconds
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				setNormalUI(getAllIds());
			}
		}, 3000);
	}
	
	/**
	 * Redraws stock rows for the given ids. A first pass groups ids by stored type, so each
	 * per-size method runs once with all its ids. For example, ids 5, 9 and 12 of types 202, 202
	 * and 401 lead to setNormalUI_4x1 with 12 and setNormalUI_2x2 with 5 and 9.
	 */
	private void setNormalUI(int[] ids) {
		ArrayList<Integer> ids_4x1 = null;
		ArrayList<Integer> ids_2x2 = null;
		ArrayList<Integer> ids_2x4 = null;
		ArrayList<Integer> ids_2x1 = null;
		ArrayList<Integer> ids_4x4 = null;
		ArrayList<Integer> ids_4x2 = null;
		ArrayList<Integer> ids_3x1 = null;
		ArrayList<Integer> ids_3x2 = null;
		ArrayList<Integer> ids_3x3 = null;
		ArrayList<Integer> ids_3x4 = null;
		ArrayList<Integer> ids_3x5 = null;
		
		for(int id : ids) {
			int type = WidgetIdManager.getWidgetType(context, id);

			// A type outside the eleven listed codes, including -1 for an unregistered id, matches
			// no case, so that id is not drawn.
			switch(type) {
				case 202:
					if(ids_2x2 == null) {
						ids_2x2 = new ArrayList<Integer>();
					}
					
					ids_2x2.add(id);
					break;
				case 204:
					if(ids_2x4 == null) {
						ids_2x4 = new ArrayList<Integer>();
					}
					
					ids_2x4.add(id);
					break;
				case 201:
					if(ids_2x1 == null) {
						ids_2x1 = new ArrayList<Integer>();
					}
					
					ids_2x1.add(id);
					break;
				case 401:
					if(ids_4x1 == null) {
						ids_4x1 = new ArrayList<Integer>();
					}
					
					ids_4x1.add(id);
					break;
				case 404:
					if(ids_4x4 == null) {
						ids_4x4 = new ArrayList<Integer>();
					}
					
					ids_4x4.add(id);
					break;
				case 402:
					if(ids_4x2 == null) {
						ids_4x2 = new ArrayList<Integer>();
					}
					
					ids_4x2.add(id);
					break;
				case 301:
					if(ids_3x1 == null) {
						ids_3x1 = new ArrayList<Integer>();
					}
					
					ids_3x1.add(id);
					break;
				case 302:
					if(ids_3x2 == null) {
						ids_3x2 = new ArrayList<Integer>();
					}
					
					ids_3x2.add(id);
					break;					
				case 303:
					if(ids_3x3 == null) {
						ids_3x3 = new ArrayList<Integer>();
					}
					
					ids_3x3.add(id);
					break;
				case 304:
					if(ids_3x4 == null) {
						ids_3x4 = new ArrayList<Integer>();
					}
					
					ids_3x4.add(id);
					break;
				case 305:
					if(ids_3x5 == null) {
						ids_3x5 = new ArrayList<Integer>();
					}
					
					ids_3x5.add(id);
					break;
			}
		}
		
		// Each boxed list is copied to an int array for its per-size method; a null list means no
		// id of that type was passed, and the method is not called.
		if(ids_4x1 != null) {
			int[] temp_ids = new int[ids_4x1.size()];
			
			for(int i = 0; i < ids_4x1.size(); ++i) {
				int id = ids_4x1.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_4x1(temp_ids);
		}
		
		if(ids_2x2 != null) {
			int[] temp_ids = new int[ids_2x2.size()];
			
			for(int i = 0; i < ids_2x2.size(); ++i) {
				int id = ids_2x2.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_2x2(temp_ids);
		}
		
		if(ids_2x4 != null) {
			int[] temp_ids = new int[ids_2x4.size()];
			
			for(int i = 0; i < ids_2x4.size(); ++i) {
				int id = ids_2x4.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_2x4(temp_ids);
		}
		
		if(ids_2x1 != null) {
			int[] temp_ids = new int[ids_2x1.size()];
			
			for(int i = 0; i < ids_2x1.size(); ++i) {
				int id = ids_2x1.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_2x1(temp_ids);
		}
		
		if(ids_4x4 != null) {
			int[] temp_ids = new int[ids_4x4.size()];
			
			for(int i = 0; i < ids_4x4.size(); ++i) {
				int id = ids_4x4.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_4x4(temp_ids);
		}
		
		if(ids_4x2 != null) {
			int[] temp_ids = new int[ids_4x2.size()];
			
			for(int i = 0; i < ids_4x2.size(); ++i) {
				int id = ids_4x2.get(i).intValue();

				temp_ids[i] = id;
			}
			
			setNormalUI_4x2(temp_ids);
		}
		
		if(ids_3x1 != null) {
			int[] temp_ids = new int[ids_3x1.size()];
			
			for(int i = 0; i < ids_3x1.size(); ++i) {
				int id = ids_3x1.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_WXVGA_3x1(temp_ids);
		}
		
		if(ids_3x2 != null) {
			int[] temp_ids = new int[ids_3x2.size()];
			
			for(int i = 0; i < ids_3x2.size(); ++i) {
				int id = ids_3x2.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_WXVGA_3x2(temp_ids);
		}
		
		if(ids_3x3 != null) {
			int[] temp_ids = new int[ids_3x3.size()];
			
			for(int i = 0; i < ids_3x3.size(); ++i) {
				int id = ids_3x3.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_WXVGA_3x3(temp_ids);
		}
		
		if(ids_3x4 != null) {
			int[] temp_ids = new int[ids_3x4.size()];
			
			for(int i = 0; i < ids_3x4.size(); ++i) {
				int id = ids_3x4.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_WXVGA_3x4(temp_ids);
		}
		
		if(ids_3x5 != null) {
			int[] temp_ids = new int[ids_3x5.size()];
			
			for(int i = 0; i < ids_3x5.size(); ++i) {
				int id = ids_3x5.get(i).intValue();
				
				temp_ids[i] = id;
			}
			
			setNormalUI_WXVGA_3x5(temp_ids);
		}
		
		// Every normal redraw ends by restarting both timers. This is how refresh results, resizes
		// and the three-second error reverts resume scrolling and refreshing.
		checkAutoRefresh();
		checkAutoScroll();
	}
	
	/**
	 * Reloads mStockList from the database, then draws either the empty pane or the rows for ids.
	 * The empty branch ignores ids and covers every active type.
	 */
	private void setUI(int[] ids) {
		// The old list is cleared in place before being replaced. makeItemList can hand out
		// mStockList itself, so a page obtained from the old list is emptied by this too.
		if(mStockList != null) {
			mStockList.clear();
		}
		
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}
		mStockList = mDbHelper.selectAllStockMainInfo();
		
		// A null result and an empty list are treated alike.
		if(mStockList == null || mStockList.size() <= 0) {
			setEmptyUI();
		} else {
			setNormalUI(ids);
		}
	}
	
	/**
	 * Each active type gets its nostock pane, which opens MenuAdd when tapped.
	 */
	private void setEmptyUI() {
		if (WidgetIdManager.isActive(context, 401)) {
			setEmptyUI_4x1();
		}
		
		if (WidgetIdManager.isActive(context, 202)) {
			setEmptyUI_2x2();
		}
		
		if (WidgetIdManager.isActive(context, 204)) {
			setEmptyUI_2x4();
		}
		
		if (WidgetIdManager.isActive(context, 201)) {
			setEmptyUI_2x1();
		}
		
		if (WidgetIdManager.isActive(context, 404)) {
			setEmptyUI_4x4();
		}
		
		if (WidgetIdManager.isActive(context, 402)) {
			setEmptyUI_4x2();
		}
		
		if (WidgetIdManager.isActive(context, 301)) {
			setEmptyUI_WXVGA_3x1();
		}
		
		if (WidgetIdManager.isActive(context, 302)) {
			setEmptyUI_WXVGA_3x2();
		}
		
		if (WidgetIdManager.isActive(context, 303)) {
			setEmptyUI_WXVGA_3x3();
		}
		
		if (WidgetIdManager.isActive(context, 304)) {
			setEmptyUI_WXVGA_3x4();
		}
		
		if (WidgetIdManager.isActive(context, 305)) {
			setEmptyUI_WXVGA_3x5();
		}
	}
	
	/**
	 * Shows the problem layout on every given widget.
	 */
	public void showProblemUI(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A single RemoteViews is built and pushed to each id in turn.
		RemoteViews views = new RemoteViews(context.getPackageName(),  R.layout.stockclock_problem);
		
		for(int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Maps a widget layout resource to its widget type, or -1 if unknown.
	 */
	private int setLayout2Contants(int layout) {
		// Compares a widget's initial layout with this class's layouts; a layout not listed leaves
		// -1.
		int result = -1;
		
		switch (layout) {
			case R.layout.stockclock_4x1:
				result = 401;
				break;
			case R.layout.stockclock_2x2:
				result = 202;
				break;
			case R.layout.stockclock_2x4:
				result = 204;
				break;
			case R.layout.stockclock_2x1:
				result = 201;
				break;
			case 2130903067:
				result = 404;
				break;
			case 2130903065:
				result = 402;
				break;
			case 2130903053:
				result = 301;
				break;
			case 2130903055:
				result = 302;
				break;
			case 2130903057:
				result = 303;
				break;
			case 2130903059:
				result = 304;
				break;
			case 2130903061:
				result = 305;
				break;
		}
		
		return result;
	}
	
	/**
	 * Runs when widgets are added or updated. It seeds the database on a first run, records a type
	 * for every new id, then draws the ids: the loading pane while the first request is pending,
	 * the full pane when the database reports its full code, or setUI otherwise.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		checkAutorefreshHandler();
		checkScrollHandler();
		
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(context);						
		}
		
		//When the first running, insert the default set data
		if(Util.isFirstRunning(context)) {
			// A first run copies every index from IndicesDBHelper into the main database, skipping
			// symbols already present. Price, change and percent pass through
			// Util.changeDigitFormat, and the percent gets its % sign before formatting.
			IndicesDBHelper iDbHelper = new IndicesDBHelper(context);
			ArrayList<StockMajorIndicesItem> list = iDbHelper.selectAllIndicesList(); 
			for(int i = 0; i < list.size(); i++) {
				StockMajorIndicesItem item = list.get(i);
				if(!mDbHelper.hasIndices(item.getSymbol())) {
					mDbHelper.addIndicesRow(item.getName(), item.getSymbol()
							, Util.changeDigitFormat(item.getPrice(), context)
							, Util.changeDigitFormat(item.getChange(), context)
							, Util.changeDigitFormat(item.getChangePercent() +"%", context), item.getExchange());
				}
			}
		
			// Sample stocks are inserted only while a network is up, so the immediate refresh can
			// replace their na fields; offline, the first run ends with only the indices copied.
			if(AdvancedHttpClient.isNetWorkConnected(context)) {
				isFirst = true;
				
				// Two sample stocks with a fixed name, symbol and exchange, and placeholder
				// strings in every quote field.
				StockItem[] dummy = new StockItem[2];
				
				dummy[0] = new StockItem();
				dummy[0].setName("Samsung Electronics");
				dummy[0].setSymbol("005930.KS");
				dummy[0].setExchange("Korea");
				
				dummy[1] = new StockItem();
				dummy[1].setName("Yahoo! Inc.");
				dummy[1].setSymbol("YHOO");
				dummy[1].setExchange("NASDAQ");
				
				for(int i = 0; i < dummy.length; ++i) {
					dummy[i].setPrice(context.getResources().getText(R.string.na).toString());
					dummy[i].setChange(context.getResources().getText(R.string.na).toString());
					dummy[i].setChangePercent(context.getResources().getText(R.string.na).toString());
					dummy[i].setUpdown(context.getResources().getText(R.string.no_answer).toString());
					dummy[i].setHigh(context.getResources().getText(R.string.na).toString());
					dummy[i].setLow(context.getResources().getText(R.string.na).toString());
					dummy[i].setVolume(context.getResources().getText(R.string.na).toString());
					dummy[i].setUpdateDate(Util.getTimestamp());
					
					// Both the main-info record and the row are written, as in the manual add
					// path.
					mDbHelper.addStockMainInfo(dummy[i]);
					mDbHelper.addStockRow(dummy[i].getName(), dummy[i].getSymbol(), dummy[i].getExchange());
				}
				
				// The refresh is requested by broadcast, so it runs in a later onReceive while
				// this call goes on to draw the loading pane.
				Intent intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
				context.sendBroadcast(intent);
			}
			
			// The first-run flag is cleared whatever happened above. Autoscroll setting 2 is
			// stored, and any non-zero setting lets checkAutoScroll schedule scrolling.
			Util.updateFirstRunning(context, false);
			Util.setAutoscrollSetting(context, 2);
		}
		
		// Must precede the UI helpers below, which read the field rather than this method's
		// parameter.
		this.context = context;
		
		// Starts the service matched by the stopservice action; onDisabled stops that same
		// service, and onEnabled starts the one matched by startservice.
		context.startService(new Intent("com.yahoofinance.revival.widget.action.stopservice"));
		
		//Add the new widget id when the user adds it to screen
		for (int id : appWidgetIds) {
			// An id without a stored type is new; its type comes from the provider info's
			// initialLayout through setLayout2Contants.
			if (WidgetIdManager.getWidgetType(context, id) == -1) {
				// A missing manager or provider info ends the whole callback here, so later ids,
				// the redraw and super.onUpdate are skipped for this update.
				if (appWidgetManager == null || appWidgetManager.getAppWidgetInfo(id) == null) {
					return;
				}
				
				int layout = appWidgetManager.getAppWidgetInfo(id).initialLayout;
				int widgetType = setLayout2Contants(layout);
				
				// The type from setLayout2Contants is stored as it comes, including -1 for an
				// unlisted layout.
				WidgetIdManager.addWidgetIds(context, widgetType, id);
			}
		}
		
		// isFirst, set in this same call when a first run finds a network, selects the loading
		// pane; the later quote result redraws.
		if (!isFirst) {
			// -90 is the database-full error code
			if(mDbHelper.getLastError() == -90) {
				setDBFullUI();
			} else {
				setUI(appWidgetIds);
			}
		} else {
			setLoadingUI();
		}
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

    /**
     * Stops the pending handlers, removes the deleted widget ids from the manager,
     * cancels running requests and then restarts the timers for the remaining widgets.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SLog.e("", "onDeleted " + appWidgetIds.length);
        checkAutorefreshHandler();
        checkScrollHandler();

        this.context = context;
        for (int appWidgetId : appWidgetIds) {
            WidgetIdManager.removeWidgetIds(context, appWidgetId);
        }
        // Pending request threads are cancelled and every active type's spinner is turned off. The
        // restarted timers act only on types WidgetIdManager still reports as active.
        RemoveAllThread();
        hideRefresh();
        checkAutoScroll();
        checkAutoRefresh();
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * The last widget is gone: both timers stop, the service matched by the stopservice action
     * stops, and every stored widget id is cleared, so a later onEnabled starts with no types
     * registered.
     */
    @Override
    public void onDisabled(Context context) {
        SLog.e("", "onDisabled ");

        checkAutorefreshHandler();
        checkScrollHandler();

        Intent intent = new Intent("com.yahoofinance.revival.widget.action.stopservice");
        context.stopService(intent);

        this.context = context;
        WidgetIdManager.removeAllWidgetIds(context);
        super.onDisabled(context);
    }

    /**
     * First widget added: any leftover timers stop and the service matched by the startservice
     * action starts; drawing waits for onUpdate.
     */
    @Override
    public void onEnabled(Context context) {
        SLog.e("", "onEnabled ");

        checkAutorefreshHandler();
        checkScrollHandler();

        Intent intent = new Intent("com.yahoofinance.revival.widget.action.startservice");
        context.startService(intent);

        this.context = context;
        super.onEnabled(context);
    }

    /**
     * Receives the quote result from HttpDataManager. The spinner is hidden on the delivering
     * thread, and every redraw is posted to mPostHandler. A result for another api, or one after
     * this instance already handled one, only hides the spinner.
     */
    @Override
    public void onHttpResult(int api, final int errorCode, Object params, final Object obj) {

        hideRefresh();

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }

        SLog.e("", "on http result " + errorCode + api);

        if (api == 100 && mRefreshCanceled == false) {
            // Set before any branch runs, so a later result for the same request is ignored.
            mRefreshCanceled = true;

            // 0: success
            if (errorCode == 0) {

                // On success obj is the fetched list. It is saved through
                // HttpDataManager.saveStockMainInfo before the redraw is posted, so setUI reads
                // the new rows.
                final ArrayList<StockItem> list = (ArrayList<StockItem>) obj;
                HttpDataManager.saveStockMainInfo(mDbHelper, list);

                // The first-run state ends with the first successful result, so onUpdate draws
                // rows again.
                isFirst = false;

                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUI(getAllIds());
                    }
                });

                // All reservations are cleared now that fresh quotes are stored; the posted setUI
                // restarts the timers through setNormalUI.
                FLAG_FOR_AUTOREFRESHING = false;
                AUTOREFRESH_AFTER_CONNECTED = false;
                CHECK_AFTER_CONNECTED = false;
                FLAG_FOR_AUTOSCROLLING = false;
                AUTOSCROLL_AFTER_CONNECTED = false;
                CHECK_AFTER_CONNECTED_SCROLL = false;
            } else if (errorCode == 3) {
                // 3: the stock database is full
                mRefreshCanceled = true;
                // The full-database pane is shown from the posted runnable and reverts after three
                // seconds.
                mPostHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setDBFullUI();
                    }
                });
            } else {

                // A failed first-run request deletes every stock, including the two samples, so
                // the posted setUI draws the empty pane.
                if (isFirst) {
                    mRefreshCanceled = true;
                    isFirst = false;
                    deleteAllStocks();

                    mPostHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setUI(getAllIds());
                        }
                    });

                } else {
                    mRefreshCanceled = true;
                    // Any other failure keeps the stored quotes and shows the failure pane, which
                    // setNormalUI replaces three seconds later.
                    mPostHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });

                }

            }
        }
    }

    /**
     * Turns the refresh spinner off on every active type by pushing a fresh layout with the button
     * shown and the animation hidden.
     */
    private void hideRefresh() {

        if (WidgetIdManager.isActive(context, 401)) {
            hideRefresh_4x1();
        }

        if (WidgetIdManager.isActive(context, 202)) {
            hideRefresh_2x2();
        }

        if (WidgetIdManager.isActive(context, 204)) {
            hideRefresh_2x4();
        }

        if (WidgetIdManager.isActive(context, 201)) {
            hideRefresh_2x1();
        }

        if (WidgetIdManager.isActive(context, 404)) {
            hideRefresh_4x4();
        }

        if (WidgetIdManager.isActive(context, 402)) {
            hideRefresh_4x2();
        }

        if (WidgetIdManager.isActive(context, 301)) {
            hideRefresh_WXVGA_3x1();
        }

        if (WidgetIdManager.isActive(context, 302)) {
            hideRefresh_WXVGA_3x2();
        }

        if (WidgetIdManager.isActive(context, 303)) {
            hideRefresh_WXVGA_3x3();
        }

        if (WidgetIdManager.isActive(context, 304)) {
            hideRefresh_WXVGA_3x4();
        }

        if (WidgetIdManager.isActive(context, 305)) {
            hideRefresh_WXVGA_3x5();
        }
    }

    /**
     * Fetches quotes for every stored symbol when a network is up. Otherwise it shows the failure
     * pane for three seconds and records a reservation for each timer flag that is set. For
     * example, an AutorefreshHandler tick while offline sets AUTOREFRESH_AFTER_CONNECTED, and the
     * next connected CONNECTION_CHANGED calls this method again.
     */
    public void autorefreshAllStock() {
        if (Util.checkNetwork(context)) {
            // Both timers stop for the duration of the request; the successful redraw restarts
            // them through setNormalUI.
            checkAutorefreshHandler();
            checkScrollHandler();
            performRequest();
        } else {
            // The revert inside showNetworkUnable also runs setNormalUI, so the timers restart
            // three seconds later even while offline.
            showNetworkUnable();

            if (FLAG_FOR_AUTOREFRESHING) {
                SLog.e("", "autorefresh reservation");
                AUTOREFRESH_AFTER_CONNECTED = true;
            }
            if (FLAG_FOR_AUTOSCROLLING) {
                SLog.e("", "autorefresh reservation");
                AUTOSCROLL_AFTER_CONNECTED = true;
            }

        }
    }

    /**
     * Same connectfail pane as showNetworkUnable, used when a request fails rather than when the
     * network is missing, and reverted after three seconds the same way.
     */
    private void showNetworkError() {

        if (WidgetIdManager.isActive(context, 401)) {
            showNetworkError_4x1();
        }

        if (WidgetIdManager.isActive(context, 202)) {
            showNetworkError_2x2();
        }

        if (WidgetIdManager.isActive(context, 204)) {
            showNetworkError_2x4();
        }

        if (WidgetIdManager.isActive(context, 201)) {
            showNetworkError_2x1();
        }

        if (WidgetIdManager.isActive(context, 404)) {
            showNetworkError_4x4();
        }

        if (WidgetIdManager.isActive(context, 402)) {
            showNetworkError_4x2();
        }

        if (WidgetIdManager.isActive(context, 301)) {
            showNetworkError_WXVGA_3x1();
        }

        if (WidgetIdManager.isActive(context, 302)) {
            showNetworkError_WXVGA_3x2();
        }

        if (WidgetIdManager.isActive(context, 303)) {
            showNetworkError_WXVGA_3x3();
        }

        if (WidgetIdManager.isActive(context, 304)) {
            showNetworkError_WXVGA_3x4();
        }

        if (WidgetIdManager.isActive(context, 305)) {
            showNetworkError_WXVGA_3x5();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setNormalUI(getAllIds());
            }
        }, 3000);

    }

    /**
     * Converts the span extras to a type code. Screens reporting resolution 1024000 accept only
     * width 3 with heights 1 to 5, giving 301 to 305; others accept 4x1, 2x2, 2x4, 2x1, 4x4 and
     * 4x2. Missing extras default to 0, and any other span, for example 3x2 on a non-1024000
     * screen, returns -1.
     */
    private int getResizeType(Intent intent) {

        int x = intent.getIntExtra("widgetspanx", 0);
        int y = intent.getIntExtra("widgetspany", 0);

        int newtype = -1;

        if (Util.getSystemResolution(context) != 1024000) {
            if (x == 4 && y == 1) {
                SLog.e("", "WIDGET_RESIZE new size=4x1");
                newtype = 401;
            } else if (x == 2 && y == 2) {
                SLog.e("", "WIDGET_RESIZE new size=2x2");
                newtype = 202;
            } else if (x == 2 && y == 4) {
                SLog.e("", "WIDGET_RESIZE new size=2x4");
                newtype = 204;
            } else if (x == 2 && y == 1) {
                SLog.e("", "WIDGET_RESIZE new size=2x1");
                newtype = 201;
            } else if (x == 4 && y == 4) {
                SLog.e("", "WIDGET_RESIZE new size=4x4");
                newtype = 404;
            } else if (x == 4 && y == 2) {
                SLog.e("", "WIDGET_RESIZE new size=4x2");
                newtype = 402;
            }
        } else {
            if (x == 3 && y == 1) {
                SLog.e("", "WIDGET_RESIZE new size=3x1");
                newtype = 301;
            } else if (x == 3 && y == 2) {
                SLog.e("", "WIDGET_RESIZE new size=3x2");
                newtype = 302;
            } else if (x == 3 && y == 3) {
                SLog.e("", "WIDGET_RESIZE new size=3x3");
                newtype = 303;
            } else if (x == 3 && y == 4) {
                SLog.e("", "WIDGET_RESIZE new size=3x4");
                newtype = 304;
            } else if (x == 3 && y == 5) {
                SLog.e("", "WIDGET_RESIZE new size=3x5");
                newtype = 305;
            }
        }

        return newtype;
    }

    /**
     * Starts one quote request for all stored symbols. The spinner goes on first, the guard is
     * cleared so onHttpResult accepts the answer, and the previous request's threads stop before a
     * new HttpDataManager replaces the static reference.
     */
    private void performRequest() {

        showRefresh();

        mRefreshCanceled = false;

        // Must run before the assignment below: RemoveAllThread works on the manager in
        // mHttpDataManager, which here is still the previous one.
        RemoveAllThread();

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }

        mHttpDataManager = new HttpDataManager(context, mDbHelper);
        // The symbols come straight from the database, not from mStockList; the answer returns
        // through this instance's onHttpResult.
        mHttpDataManager.requestQuote(mDbHelper.selectAllStockSymbol(), this, true);

    }

    /**
     * Switches every active type from its refresh button to the update animation until hideRefresh
     * or a redraw turns it back.
     */
    private void showRefresh() {

        if (WidgetIdManager.isActive(context, 401)) {
            showRefresh_4x1();
        }

        if (WidgetIdManager.isActive(context, 202)) {
            showRefresh_2x2();
        }

        if (WidgetIdManager.isActive(context, 204)) {
            showRefresh_2x4();
        }

        if (WidgetIdManager.isActive(context, 201)) {
            showRefresh_2x1();
        }

        if (WidgetIdManager.isActive(context, 404)) {
            showRefresh_4x4();
        }

        if (WidgetIdManager.isActive(context, 402)) {
            showRefresh_4x2();
        }

        if (WidgetIdManager.isActive(context, 301)) {
            showRefresh_WXVGA_3x1();
        }

        if (WidgetIdManager.isActive(context, 302)) {
            showRefresh_WXVGA_3x2();
        }

        if (WidgetIdManager.isActive(context, 303)) {
            showRefresh_WXVGA_3x3();
        }

        if (WidgetIdManager.isActive(context, 304)) {
            showRefresh_WXVGA_3x4();
        }

        if (WidgetIdManager.isActive(context, 305)) {
            showRefresh_WXVGA_3x5();
        }

    }

    /**
     * Writes one stock's short update date and leaves the text alone when the item is null or its
     * date is null or empty. Used by the 2x1 paths.
     */
    private void setUpdateText(RemoteViews views, StockItem mItem) {

        if (mItem != null) {
            if (mItem.getUpdateDate() != null && "".equals(mItem.getUpdateDate()) == false) {
                views.setTextViewText(R.id.notemptyupdatetext,
                        Util.getDateStringShort2x(context, mItem.getUpdateDate()));
            }

        }
    }

    /**
     * Needs a non-empty list, since get(0) throws on an empty one. Scroll callers pass the whole
     * mStockList and setNormalUI callers pass the page, so the date is that of the first stock in
     * whichever list is given.
     */
    private void setUpdateText_2x4(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort2x(context, list.get(0).getUpdateDate()));
    }

    /**
     * Same checks as setUpdateText, but uses Util.getDateStringShort4x for the wider 4x1 footer.
     */
    private void setUpdateText_4x1(RemoteViews views, StockItem mItem) {

        if (mItem != null) {
            if (mItem.getUpdateDate() != null && "".equals(mItem.getUpdateDate()) == false) {
                views.setTextViewText(R.id.notemptyupdatetext,
                        Util.getDateStringShort4x(context, mItem.getUpdateDate()));
            }

        }
    }

    /**
     * Date of the list's first stock in the 2x style; an empty list throws.
     */
    private void setUpdateText_2x2(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort2x(context, list.get(0).getUpdateDate()));
    }

    /**
     * Date of the list's first stock in the 4x style; an empty list throws.
     */
    private void setUpdateText_4x4(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort4x(context, list.get(0).getUpdateDate()));
    }

    private void setUpdateText_4x2(RemoteViews views, ArrayList<StockItem> list) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort4x(context, list.get(0).getUpdateDate()));
    }

    /**
     * Cancels the current request. It marks the manager cancelled, then empties its thread list
     * from the head, interrupting each thread that is still alive before removing it. It does
     * nothing when no request has been made.
     */
    public void RemoveAllThread() {

        if (mHttpDataManager != null) {
            mHttpDataManager.setCancelState(true);
            if (mHttpDataManager.getHttpDataManager().mThread != null) {
                // always take the head of the list until it is empty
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
     * Removes the scroller's pending message 0 and drops the reference, so the next
     * checkAutoScroll builds a fresh scroller; with no scroller it does nothing.
     */
    private void checkScrollHandler() {

        if (scroller != null) {
            scroller.removeMessages(0);
            scroller = null;
        }

    }

    /**
     * Schedules the next scroll tick when scrolling is enabled and home is active. While
     * Util.isWifiConnecting reports true, no scroller is created; CHECK_AFTER_CONNECTED_SCROLL
     * then lets CONNECTION_CHANGED start one.
     */
    private void checkAutoScroll() {
        if (Util.getAutoscrollSetting(context) != 0 && isHomeActive) {
            if (Util.isWifiConnecting(context)) {
                SLog.e("", "check after connected");

                CHECK_AFTER_CONNECTED_SCROLL = true;

            } else {

                checkScrollHandler();
                scroller = new AutoScroller();
                // The first tick waits for the delay from getNextScrollTime; AutoScroller then
                // reschedules itself the same way.
                scroller.sendEmptyMessageDelayed(0, getNextScrollTime());
            }
        }

    }

    /**
     * Delay in milliseconds to the next scroll tick: Util.getNextTimeScroll minus now. needRefresh
     * is true when the stored last scroll time is at or before now, for example two seconds in the
     * past, and Util uses it to pick the next time.
     */
    private long getNextScrollTime() {

        long currenttime = System.currentTimeMillis();

        boolean needRefresh = false;
        if (Util.getLastTimeScroll(context) <= currenttime) {
            needRefresh = true;
        }

        long nexttime = Util.getNextTimeScroll(context, false, needRefresh);
        SLog.e("", "nexttime=" + sdf.format(nexttime));

        return nexttime - currenttime;
    }

    /**
     * Refresh counterpart of checkAutoScroll, except that the new handler gets an immediate
     * message; its first tick decides whether a fetch is due and when to run next.
     */
    private void checkAutoRefresh() {
        if (Util.getAutorefreshSetting(context) != 0 && isHomeActive) {
            if (Util.isWifiConnecting(context)) {
                SLog.e("", "check after connected");

                CHECK_AFTER_CONNECTED = true;

            } else {

                checkAutorefreshHandler();
                refreshhandler = new AutorefreshHandler();
                refreshhandler.sendEmptyMessage(0);

            }
        }

    }

    /**
     * Removes the refresh handler's pending tick and drops the reference; with no handler it does
     * nothing.
     */
    private void checkAutorefreshHandler() {

        if (refreshhandler != null) {
            refreshhandler.removeMessages(0);
            refreshhandler = null;
        }

    }

    /**
     * Index of the stock after lastsymbol in mStockList, wrapping to 0. With A, B, C, D: B gives
     * 2, D, the last, gives 0, and a symbol not in the list also gives 0. A null list or a stock
     * with a null symbol makes it throw.
     */
    private int findFirstSymbolNumByLastSymbol(String lastsymbol) {

        SLog.e("", "find " + lastsymbol);
        int ret = 0;
        for (int i = 0; i < mStockList.size(); i++) {
            if (mStockList.get(i).getSymbol().equals(lastsymbol)) {

                if (i < mStockList.size() - 1) {
                    ret = i + 1;
                    SLog.e("", "find next index=" + ret);
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Builds a page of up to maxcount stocks starting at index start and wrapping to the front.
     * When mStockList holds no more than maxcount stocks, the list itself is returned, not a copy,
     * and start is ignored, so callers must not change the result.
     */
    private ArrayList<StockItem> makeItemList(int start, int maxcount) {

        ArrayList<StockItem> itemlist = new ArrayList<StockItem>();

        int where = 0;

        // Windowing only happens here. That is why setNormalUI callers can wrap a negative start
        // once: with size above maxcount and a step back of at most maxcount, adding the size
        // makes the start non-negative.
        if (mStockList.size() > maxcount) {
            for (int i = 0; i < maxcount; i++) {

                SLog.e("", "adding " + i);

                // A start at or past the end adds nothing, and the page comes back empty.
                if (start < mStockList.size()) {

                    // Example: five stocks A to E, start 3, maxcount 3. Steps 0 and 1 take D and
                    // E, then step 2 runs past the end and takes A through where, giving D, E, A.
                    if (start + i < mStockList.size()) {
                        itemlist.add(mStockList.get(start + i));
                        SLog.e("", "adding " + mStockList.get(start + i).getName());
                    } else {
                        itemlist.add(mStockList.get(where));
                        SLog.e("", "adding " + mStockList.get(where).getName());
                        where++;
                    }
                }
            }
        } else {

            itemlist = mStockList;

        }

        return itemlist;
    }

    /**
     * Advances every 4x1 widget to the stock after the one it showed last, or to the first stock
     * for a widget with no entry. Each widget is redrawn on a fresh layout with the single-stock
     * inflate view in include_layout. The symbol is stored before drawing, so the next tick moves
     * on from it.
     */
    private void scroll_4x1() {

        int[] ids = WidgetIdManager.getPrefIDs(context, 401);

        for (int id : ids) {
            // Any exception for one widget is swallowed, and the loop moves on to the next widget,
            // leaving that one as it was.
            try {
                StockItem mItem = null;

                if (items_4x1 != null && items_4x1.get(id) != null) {
                    int startnum = findFirstSymbolNumByLastSymbol(items_4x1.get(id));
                    mItem = mStockList.get(startnum);
                } else {
                    mItem = mStockList.get(0);
                }

                items_4x1.put(id, mItem.getSymbol());

                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.stockclock_4x1);
                views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                views.setViewVisibility(R.id.include_layout, View.VISIBLE);

                views.setViewVisibility(R.id.nostock, View.GONE);
                views.setViewVisibility(R.id.dbfull, View.GONE);
                views.setViewVisibility(R.id.connectfail, View.GONE);
                views.setViewVisibility(R.id.nowloading, View.GONE);

                RemoteViews inflateview = new RemoteViews(context.getPackageName(),
                        R.layout.stockclock_4x1_inflate);
                setUpdateText_4x1(views, mItem);
                // removeAllViews runs before addView, so include_layout ends with exactly one
                // inflate view.
                views.removeAllViews(R.id.include_layout);
                views.addView(R.id.include_layout, inflateview);
                buildInfo_4x1(views, mItem, id);
                update_layout(views, id, true);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Redraws each 4x1 widget with the stock it showed last, or the first stock for a new widget,
     * without advancing. One RemoteViews serves all ids and its actions accumulate, so each widget
     * receives the earlier widgets' settings followed by its own, and the later setting wins for a
     * view.
     */
    private void setNormalUI_4x1(int[] ids) {

        if (mStockList == null) {
            mStockList = mDbHelper.selectAllStockMainInfo();
        }

        if (mStockList != null && mStockList.size() > 0) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);
            hideRefresh_4x1(views);

            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            views.setViewVisibility(R.id.include_layout, View.VISIBLE);

            views.setViewVisibility(R.id.nostock, View.GONE);
            views.setViewVisibility(R.id.dbfull, View.GONE);
            views.setViewVisibility(R.id.connectfail, View.GONE);
            views.setViewVisibility(R.id.nowloading, View.GONE);
            for (int id : ids) {
                String symbol = "";
                if (items_4x1.containsKey(id)) {
                    symbol = items_4x1.get(id);
                } else {
                    symbol = mStockList.get(0).getSymbol();
                }

                items_4x1.put(id, symbol);

                // getItemBySymbol gives null when the stored symbol is no longer in the list, and
                // buildInfo_4x1 then sets nothing for that item.
                StockItem mItem = getItemBySymbol(symbol);

                setUpdateText_4x1(views, mItem);

                buildInfo_4x1(views, mItem, id);
                update_layout(views, id, true);
            }
        } else {
            setEmptyUI_4x1();
        }

    }

    /**
     * Fills the single-stock view. updown selects the branch: - and + strip their own sign from
     * change and percent and show the matching arrows and color; anything else shows the values as
     * given, in the neutral color, with the arrows hidden. A null item draws nothing and binds no
     * clicks.
     */
    private void buildInfo_4x1(RemoteViews views, StockItem item, int widgetId) {
        if (item != null) {
            views.setTextViewText(R.id.notemptyflipper, item.getName());

            if ("-".equals(item.getUpdown())) {
                SLog.e("", "setting info " + Util.changeDigitFormat(item.getPrice(), context)
                        + Util.changeDigitFormat(item.getChange(), context)
                        + Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
                // The sign is dropped because the arrow icons carry it. For example, if
                // changeDigitFormat returns -1.25 and -0.80, the views show 1.25 and 0.80%.
                views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context).replace("-", ""));
                views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context).replace("-", "") + "%");
                views.setTextColor(R.id.clockchange, 0xffd50000);
                views.setTextColor(R.id.clockchangepercent, 0xffd50000);
                views.setImageViewResource(R.id.clockiconupdown, R.drawable.widget_icon_arrow_down);
                views.setImageViewResource(R.id.clockiconplusminus, R.drawable.widget_icon_arrow_minus);
                views.setViewVisibility(R.id.clockiconupdown, View.VISIBLE);
                views.setViewVisibility(R.id.clockiconplusminus, View.VISIBLE);
            } else if ("+".equals(item.getUpdown())) {
                SLog.e("", "setting info " + Util.changeDigitFormat(item.getPrice(), context)
                        + Util.changeDigitFormat(item.getChange(), context)
                        + Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                // Same as the falling branch with + stripped instead, the rising color, and the up
                // and plus icons.
                views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
                views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context).replace("+", ""));
                views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context).replace("+", "") + "%");
                views.setTextColor(R.id.clockchange, 0xff1ea81c);
                views.setTextColor(R.id.clockchangepercent, 0xff1ea81c);
                views.setImageViewResource(R.id.clockiconupdown, R.drawable.widget_icon_arrow_up);
                views.setImageViewResource(R.id.clockiconplusminus, R.drawable.widget_icon_arrow_plus);
                views.setViewVisibility(R.id.clockiconupdown, View.VISIBLE);
                views.setViewVisibility(R.id.clockiconplusminus, View.VISIBLE);
            } else {
                SLog.e("", "setting info " + Util.changeDigitFormat(item.getPrice(), context)
                        + Util.changeDigitFormat(item.getChange(), context)
                        + Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                // Neutral branch: values keep any sign they have, and both icons are hidden rather
                // than cleared.
                views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
                views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context));
                views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context) + "%");
                views.setTextColor(R.id.clockchange, 0xff323232);
                views.setTextColor(R.id.clockchangepercent, 0xff323232);
                views.setViewVisibility(R.id.clockiconupdown, View.GONE);
                views.setViewVisibility(R.id.clockiconplusminus, View.GONE);
            }
            // Measures the quotes-delayed string with Util.textWidthOverMaxWidth, passing 9.6f and
            // 98.0f; when it reports overflow, the small text view replaces the large one.
            boolean drawDoubleLine = Util.textWidthOverMaxWidth(context, context.getResources().getString(R.string.detail_quotesdelayed), 9.6f, 98.0f);

            // Screens reporting 153600 or 1024000 skip the switch and keep the layout's own text
            // views.
            if (Util.getSystemResolution(context) != 153600 && Util.getSystemResolution(context) != 1024000) {
                if (drawDoubleLine) {
                    views.setViewVisibility(R.id.quotesdelayed_text_large, View.GONE);
                    views.setViewVisibility(R.id.quotesdelayed_text_small, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.quotesdelayed_text_large, View.VISIBLE);
                    views.setViewVisibility(R.id.quotesdelayed_text_small, View.GONE);
                }
            }

            // Click handlers are bound last because the detail intent needs the item's symbol.
            setNormalEvent_4x1(views, item, widgetId);
        }
    }

    private void setNormalEvent_4x1(RemoteViews views, StockItem item, int widgetId) {
        Intent intent1 = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        // Request code 401 makes one refresh broadcast shared by all 4x1 widgets;
        // FLAG_UPDATE_CURRENT updates the existing PendingIntent instead of creating another.
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 401, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pi1);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pi1);

        Intent intent2 = new Intent(Intent.ACTION_VIEW);
        intent2.setComponent(new ComponentName(context, StockView.class));
        intent2.putExtra("symbol", item.getSymbol());
        intent2.putExtra("WIDGET_ID", widgetId);
        // Scaling widgetId into the code keeps each widget's symbol and WIDGET_ID extras apart.
        // Extras are not part of PendingIntent identity, and FLAG_UPDATE_CURRENT would otherwise
        // overwrite them for every widget.
        PendingIntent pi2 = PendingIntent.getActivity(context, widgetId * 10000 + 401, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.existstock, pi2);
        views.setOnClickPendingIntent(R.id.bg_selector, pi2);

        // The quotes-delayed text opens the finance web page through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        PendingIntent pi = PendingIntent.getActivity(context, 401, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pi);
    }

    /**
     * No stocks: shows nostock, which together with the background opens MenuAdd, and pushes the
     * view to every 4x1 widget at once.
     */
    private void setEmptyUI_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        hideRefresh_4x1(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);

        setEmptyEvent_4x1(views);

        update_layout(views, 401);
    }

    /**
     * The IDLE_LAUNCHED_MENUADD extra, set to its own name, tells MenuAdd it was opened from a
     * widget.
     */
    private void setEmptyEvent_4x1(RemoteViews views) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context, MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");

        PendingIntent pi = PendingIntent.getActivity(context, 401, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.nostock, pi);
        views.setOnClickPendingIntent(R.id.bg_selector, pi);
    }

    /**
     * Type-code overload: looks up every widget id stored under WIDGET_ID and pushes the same
     * views to all of them. updateAppWidget installs these views as each widget's whole content,
     * so callers set every visibility they need on a fresh layout.
     */
    private void update_layout(RemoteViews views, int WIDGET_ID) {
        int[] pref_id_list = WidgetIdManager.getPrefIDs(context, WIDGET_ID);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        mgr.updateAppWidget(pref_id_list, views);
    }

    /**
     * Single-widget overload; isMultiWidget only selects this overload and is not read.
     */
    private void update_layout(RemoteViews views, int appWidgetId, boolean isMultiWidget) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        mgr.updateAppWidget(appWidgetId, views);
    }

    /**
     * Full-database pane for all 4x1 widgets, with every other pane hidden.
     */
    private void setDBFullUI_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.VISIBLE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(views, 401);
    }

    /**
     * Failure pane for all 4x1 widgets; the spinner is turned off in the same views, and the
     * caller's delayed setNormalUI brings the rows back.
     */
    private void showNetworkError_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        hideRefresh_4x1(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(views, 401);
    }

    /**
     * Replaces the refresh button with the update animation on every 4x1 widget; hideRefresh_4x1
     * turns it back.
     */
    private void showRefresh_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 401);

    }

    /**
     * Two overloads: this one edits views the caller is about to push, while the no-argument one
     * pushes its own fresh layout to all 4x1 widgets.
     */
    private void hideRefresh_4x1(RemoteViews views) {
        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    private void hideRefresh_4x1() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_4x1);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(views, 401);

    }

/*
 * ###################################################
 * 2x2
 * ###################################################
 */

    private void scroll_2x2() {
        // Shows the next page of three on each 2x2 widget, starting after the widget's last symbol
        // and wrapping. With A to E, a widget last showing C gets D, E, A and stores A; the next
        // tick starts after A and gets B, C, D.
        int[] pref_id_list = WidgetIdManager.getPrefIDs(context, 202);
        for (int widgetId : pref_id_list) {
            try {
                ArrayList<StockItem> temp;
                if (items_2x2.containsKey(widgetId)) {
                    temp = makeItemList(findFirstSymbolNumByLastSymbol(items_2x2.get(widgetId)), 3);
                } else {
                    temp = makeItemList(0, 3);
                }
                // The page's last symbol is where the next tick and setNormalUI_2x2 both start
                // from.
                items_2x2.put(widgetId, temp.get(temp.size() - 1).getSymbol());

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);
                views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                views.setViewVisibility(R.id.include_layout, View.VISIBLE);
                views.setViewVisibility(R.id.nostock, View.GONE);
                views.setViewVisibility(R.id.dbfull, View.GONE);
                views.setViewVisibility(R.id.connectfail, View.GONE);
                views.setViewVisibility(R.id.add_layout, View.GONE);
                views.setViewVisibility(R.id.nowloading, View.GONE);
                RemoteViews views1 = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2_inflate);
                // The update date comes from the first stock in mStockList, not from the page.
                setUpdateText_2x2(views, mStockList);
                views.removeAllViews(R.id.include_layout);
                views.addView(R.id.include_layout, views1);

                buildInfo_2x2(views, temp, widgetId);

                update_layout(views, widgetId, true);
            } catch (Exception e) {
                // a widget that cannot be scrolled is skipped
            }
        }
    }

    /**
     * Shows dbfull on a fresh 2x2 layout for every 2x2 widget, leaving the other panes at the
     * layout's defaults.
     */
    private void setDBFullUI_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        views.setViewVisibility(R.id.dbfull, View.VISIBLE);

        update_layout(views, 202);
    }

    /**
     * Redraws the page each 2x2 widget already shows. The start is two before the stored last
     * symbol, wrapped once by the list size: with A to E and last symbol A at index 0, -2 becomes
     * 3, giving D, E, A again. A widget with no stored symbol starts at 0.
     */
    private void setNormalUI_2x2(int[] pref_id_list) {

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }
        if (mStockList == null) {
            mStockList = mDbHelper.selectAllStockMainInfo();
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        if (mStockList != null && mStockList.size() > 0) {
            hideRefresh_2x2(views);

            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            views.setViewVisibility(R.id.include_layout, View.VISIBLE);
            views.setViewVisibility(R.id.nostock, View.GONE);
            views.setViewVisibility(R.id.dbfull, View.GONE);
            views.setViewVisibility(R.id.connectfail, View.GONE);
            views.setViewVisibility(R.id.nowloading, View.GONE);
            views.setViewVisibility(R.id.add_layout, View.GONE);

            int pos = 0;
            String firstSymbolNum;
            String lastShowedSymbol = null;
            for (int widgetId : pref_id_list) {
                if (items_2x2.containsKey(widgetId)) {
                    lastShowedSymbol = items_2x2.get(widgetId);
                }
                if (lastShowedSymbol == null) {
                    pos = 0;
                } else {
                    // A symbol no longer in the list makes indexOf return -1, so the start is -3,
                    // which wraps to size minus 3.
                    pos = mStockList.indexOf(getItemBySymbol(lastShowedSymbol)) - 2;
                }
                if (pos < 0) {
                    pos = pos + (mStockList.size() - 1) + 1;
                }
                firstSymbolNum = Integer.toString(pos);

                ArrayList<StockItem> temp;
                // makeItemList returns the whole list when there are three stocks or fewer, so the
                // computed start only matters for longer lists.
                temp = makeItemList(Integer.parseInt(firstSymbolNum), 3);
                int size = temp.size();
                if (size > 0) {
                    items_2x2.put(widgetId, temp.get(size - 1).getSymbol());
                }

                // Here the date comes from the page's first stock, because the page is what was
                // passed.
                setUpdateText_2x2(views, temp);
                buildInfo_2x2(views, temp, widgetId);
                update_layout(views, widgetId, true);
            }

        } else {
            setEmptyUI_2x2();
        }
    }

    /**
     * Fills three rows. An empty row is hidden and the add prompt nostock_inflate is bound to
     * MenuAdd. A filled row shows name and quote and opens StockView for its symbol, with request
     * code 10000 * widgetId + 202 + i so each widget and row keeps its own symbol extra.
     */
    private void buildInfo_2x2(RemoteViews views, ArrayList<StockItem> list, int widgetId) {
        for (int i = 0; i < 3; i++) {
            if ((list.size() <= i) || (list.get(i) == null)) {
                SLog.e("", "empay slot");
                views.setViewVisibility(mainback_2x2[i], View.GONE);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context, MenuAdd.class));
                intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");

                // Each empty row rebinds nostock_inflate, so the binding of the last empty row,
                // code 202 + i, is the one kept.
                PendingIntent pi = PendingIntent.getActivity(context, 202 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.nostock_inflate, pi);
            } else {
                lastsymbol = list.get(i).getSymbol();
                SLog.e("", list.get(i).getUpdown() + list.get(i).getChange() + list.get(i).getName());
                views.setTextViewText(notemptystock_2x2[i], list.get(i).getName());
                views.setViewVisibility(mainback_2x2[i], View.VISIBLE);

                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setComponent(new ComponentName(context, StockView.class));
                intent1.putExtra("symbol", list.get(i).getSymbol());
                intent1.putExtra("WIDGET_ID", widgetId);
                PendingIntent pi1 = PendingIntent.getActivity(context, (10000 * widgetId) + 202 + i, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(mainback_2x2[i], pi1);

                if ("-".equals(list.get(i).getUpdown())) {
                    views.setTextViewText(price_2x2[i], Util.changeDigitFormat(list.get(i).getPrice(), context));
                    views.setTextViewText(change_2x2[i], "" + Util.changeDigitFormat(list.get(i).getChange(), context).replace("-", ""));
                    views.setTextViewText(percent_2x2[i], Util.changeDigitFormat(list.get(i).getChangePercent(), context).replace("-", "") + "%");
                    views.setTextColor(change_2x2[i], 0xffd50000);
                    views.setTextColor(percent_2x2[i], 0xffd50000);
                    views.setImageViewResource(iconupdown_2x2[i], R.drawable.widget_icon_arrow_down);
                    views.setImageViewResource(iconplusminus_2x2[i], R.drawable.widget_icon_arrow_minus);
                    views.setViewVisibility(iconupdown_2x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_2x2[i], View.VISIBLE);
                } else if ("+".equals(list.get(i).getUpdown())) {
                    views.setTextViewText(price_2x2[i], Util.changeDigitFormat(list.get(i).getPrice(), context));
                    views.setTextViewText(change_2x2[i], "" + Util.changeDigitFormat(list.get(i).getChange(), context).replace("+", ""));
                    views.setTextViewText(percent_2x2[i], Util.changeDigitFormat(list.get(i).getChangePercent(), context).replace("+", "") + "%");
                    views.setTextColor(change_2x2[i], 0xff1ea81c);
                    views.setTextColor(percent_2x2[i], 0xff1ea81c);
                    views.setImageViewResource(iconupdown_2x2[i], R.drawable.widget_icon_arrow_up);
                    views.setImageViewResource(iconplusminus_2x2[i], R.drawable.widget_icon_arrow_plus);
                    views.setViewVisibility(iconupdown_2x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_2x2[i], View.VISIBLE);
                } else {
                    views.setTextViewText(price_2x2[i], Util.changeDigitFormat(list.get(i).getPrice(), context));
                    views.setTextViewText(change_2x2[i], Util.changeDigitFormat(list.get(i).getChange(), context));
                    views.setTextViewText(percent_2x2[i], Util.changeDigitFormat(list.get(i).getChangePercent(), context) + "%");
                    views.setTextColor(change_2x2[i], 0xff323232);
                    views.setTextColor(percent_2x2[i], 0xff323232);
                    views.setViewVisibility(iconupdown_2x2[i], View.GONE);
                    views.setViewVisibility(iconplusminus_2x2[i], View.GONE);
                }
            }
        }

        // The add prompt shows whenever the page has fewer than three stocks; two stocks leave row
        // three hidden and the prompt visible.
        if (3 == list.size()) {
            views.setViewVisibility(R.id.nostock_inflate, View.GONE);
        } else {
            views.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
        }
        boolean drawDoubleLine = Util.textWidthOverMaxWidth(context, context.getResources().getString(R.string.detail_quotesdelayed), 9.6f, 98.0f);
        if (Util.getSystemResolution(context) != 153600 && Util.getSystemResolution(context) != 1024000) {
            if (drawDoubleLine) {
                views.setViewVisibility(R.id.quotesdelayed_text_large, View.GONE);
                views.setViewVisibility(R.id.quotesdelayed_text_small, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.quotesdelayed_text_large, View.VISIBLE);
                views.setViewVisibility(R.id.quotesdelayed_text_small, View.GONE);
            }
        }

        setNormalEvent_2x2(views);
    }

    /**
     * Binds the refresh button and the update text to the shared MANUAL_REFRESH broadcast, code
     * 202, and the quotes-delayed text to the finance web page.
     */
    private void setNormalEvent_2x2(RemoteViews views) {

        Intent intent1 = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 202, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pi1);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pi1);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        PendingIntent pi = PendingIntent.getActivity(context, 202, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pi);

    }

    /**
     * Empty 2x2 pane: nostock is shown for every 2x2 widget and add_layout is hidden along with
     * the rows and other panes.
     */
    private void setEmptyUI_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        hideRefresh_2x2(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        setEmptyEvent_2x2(views);

        update_layout(views, 202);
    }

    private void setEmptyEvent_2x2(RemoteViews views) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context, MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");

        PendingIntent pi = PendingIntent.getActivity(context, 202, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.nostock, pi);

    }

    private void showNetworkError_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        hideRefresh_2x2(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        update_layout(views, 202);
    }

    private void showRefresh_2x2() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x2);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 202);

    }
	
	/**
	 * Two overloads as for 4x1: one edits views about to be pushed, the other pushes its own fresh
	 * layout to all 2x2 widgets.
	 */
	private void hideRefresh_2x2(RemoteViews views)
	{

		views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		views.setViewVisibility(R.id.updateAnimation, View.GONE);
		
	}
	private void hideRefresh_2x2()
	{

		RemoteViews remoteView_2x2 = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_2x2);
		
		remoteView_2x2.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		remoteView_2x2.setViewVisibility(R.id.updateAnimation, View.GONE);
		
		update_layout(remoteView_2x2, 202);
		
	}
	
	
	/**
	 * Pages of six for each 2x4 widget. startNum stays 0 for a widget with no entry and otherwise
	 * starts after its last symbol, wrapping as makeItemList does.
	 */
	private void scroll_2x4() {

		int[] _appWidgetIds_4 = WidgetIdManager.getPrefIDs(context, 204);
		
		for (int appWidgetId_4 : _appWidgetIds_4) {
			
			try{
			
					int startNum=0;
					ArrayList<StockItem> itemList = null;
					if(items_2x4.containsKey(appWidgetId_4))startNum = findFirstSymbolNumByLastSymbol((String)items_2x4.get(appWidgetId_4));
					
					itemList = makeItemList(startNum, 6);
					
					// Stores the symbol of the page's last row, which the next tick and
					// setNormalUI_2x4 start from.
					items_2x4.put (appWidgetId_4, itemList.get(itemList.size()-1).getSymbol());
					
					
					
					RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
							.getPackageName(), R.layout.stockclock_2x4);

					remoteView_2x4_EmptyNew.setViewVisibility(R.id.bottom_layout,
							View.VISIBLE);
					remoteView_2x4_EmptyNew.setViewVisibility(R.id.include_layout,
							View.VISIBLE);
					remoteView_2x4_EmptyNew.setViewVisibility(R.id.nostock,View.GONE);
					remoteView_2x4_EmptyNew.setViewVisibility(R.id.dbfull,View.GONE);
					remoteView_2x4_EmptyNew.setViewVisibility(R.id.connectfail,View.GONE);
					remoteView_2x4_EmptyNew.setViewVisibility(R.id.nowloading,View.GONE);

					RemoteViews remoteView_2x4_Inflate = new RemoteViews(context
							.getPackageName(), R.layout.stockclock_2x4_inflate);
					
					// The date comes from mStockList's first stock, as in the other scroll
					// methods.
					setUpdateText_2x4(remoteView_2x4_EmptyNew, mStockList);
					
					remoteView_2x4_EmptyNew.removeAllViews(R.id.include_layout);
					
					remoteView_2x4_EmptyNew.addView(R.id.include_layout,
							remoteView_2x4_Inflate);
					
					buildInfo_2x4(remoteView_2x4_EmptyNew, itemList, appWidgetId_4);				
					
					update_layout(remoteView_2x4_EmptyNew, appWidgetId_4, true);
					

			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 204, and
	 * the quotes-delayed text to the finance web page, shared by all 2x4 widgets.
	 */
	private void setNormalEvent_2x4(RemoteViews remoteView_2x4) {

		Intent refreshIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context,
				204, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		remoteView_2x4.setOnClickPendingIntent(R.id.notemptyupdatebutton,
				refreshPendingIntent);
		remoteView_2x4.setOnClickPendingIntent(R.id.notemptyupdatetext,
				refreshPendingIntent);

		// Set quotesdelayed event
		Intent quotesIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://finance.yahoo.com/"));

		PendingIntent quotesPendingIntent = PendingIntent.getActivity(context,
				204, quotesIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		remoteView_2x4.setOnClickPendingIntent(R.id.notemptyquotesdelayed,
				quotesPendingIntent);

	}

	/**
	 * The empty pane's nostock opens MenuAdd through a PendingIntent with code 204.
	 */
	private void setEmptyEvent_2x4(RemoteViews remoteView_2x4_EmptyNew) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(context, MenuAdd.class));
		intent.putExtra("IDLE_LAUNCHED_MENUADD",
				"IDLE_LAUNCHED_MENUADD");

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				204, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteView_2x4_EmptyNew.setOnClickPendingIntent(R.id.nostock,
				pendingIntent);

	}

	/**
	 * Linear search of mStockList for the first stock whose symbol equals the argument. Stocks
	 * with a null symbol are skipped, and a null, empty or non-matching list gives null. Callers
	 * pass the result to indexOf, which gives -1 for null when the list holds no null entries.
	 */
	private StockItem getItemBySymbol(String symbol) {

		if ((mStockList != null) && mStockList.size()>0) {
			for (int i = 0; i < mStockList.size(); ++i) {
				StockItem item = mStockList.get(i);
				
				if (item.getSymbol() != null && item.getSymbol().equals(symbol)) {
					return item;
				}
			}
		}

		return null;

	}

	/**
	 * Redraws the page each 2x4 widget already shows, with one RemoteViews shared by all 2x4 ids,
	 * so each later widget's update carries the earlier widgets' settings before its own.
	 */
	private void setNormalUI_2x4(int[] _appWidgetIds) {
		
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}

		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}

		RemoteViews remoteView_2x4_Empty = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);

		if (mStockList != null && mStockList.size() > 0) {
		
			hideRefresh_2x4(remoteView_2x4_Empty);
			
			remoteView_2x4_Empty.setViewVisibility(R.id.bottom_layout,
					View.VISIBLE);
			remoteView_2x4_Empty.setViewVisibility(R.id.include_layout,
					View.VISIBLE);

			remoteView_2x4_Empty.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
			remoteView_2x4_Empty.setViewVisibility(R.id.nostock, View.GONE);
			remoteView_2x4_Empty.setViewVisibility(R.id.connectfail, View.GONE);
			remoteView_2x4_Empty.setViewVisibility(R.id.nowloading, View.GONE);
			remoteView_2x4_Empty.setViewVisibility(R.id.dbfull, View.GONE);
			remoteView_2x4_Empty.setViewVisibility(R.id.updateAnimation, View.GONE);
						

			for (int viewId : _appWidgetIds) {
				
				String s = null;
				if(items_2x4.containsKey(viewId)){
					s = (String)items_2x4.get(viewId);
				}
				
				// Redraw the same page: start five items before the last shown symbol, wrapping around
				int startNum = (s==null)?0:(mStockList.indexOf(getItemBySymbol(s))-5);
				// Example: eight stocks and a last symbol at index 1 give 1 - 5 = -4, wrapped to
				// 4; the page is indices 4 to 7, then 0 and 1, ending on the same symbol.
				if (startNum < 0)
					startNum += mStockList.size();
				
				
				ArrayList<StockItem> itemList = makeItemList(startNum, 6);
				// Only a non-empty page updates the stored symbol.
				if(itemList.size()>0) items_2x4.put(viewId, itemList.get(itemList.size()-1).getSymbol());
				
				setUpdateText_2x4(remoteView_2x4_Empty, itemList);
								
				buildInfo_2x4(remoteView_2x4_Empty, itemList, viewId);

				update_layout(remoteView_2x4_Empty, viewId, true);
				

			}

		} else {
			setEmptyUI_2x4();
			
			
		}

	}

	/**
	 * Fills six rows. A filled row shows name and quote and opens StockView. An empty row is
	 * hidden and leaves add_row bound to MenuAdd; the quotes-delayed text size is chosen as in
	 * buildInfo_4x1.
	 */
	private void buildInfo_2x4(RemoteViews remoteView_2x4_EmptyNew, 
			ArrayList<StockItem> itemList, int appWidgetId) {
		int i = 0;
		for (i = 0; i < 6; i ++) {

			if (itemList.size() > i&&itemList.get(i)!=null) {
				lastsymbol = itemList.get(i).getSymbol();
				remoteView_2x4_EmptyNew.setTextViewText(mInflateName_2x4[i], itemList.get(i)
								.getName());
				remoteView_2x4_EmptyNew.setViewVisibility(mInflateLayout_2x4[i], View.VISIBLE);
				
				Intent detail_4x1 = new Intent(Intent.ACTION_VIEW);
				detail_4x1.setComponent(new ComponentName(context,
						StockView.class));
				detail_4x1.putExtra("symbol",
						itemList.get(i).getSymbol());
				detail_4x1.putExtra("WIDGET_ID", appWidgetId);

				// The request code 204 + appWidgetId * 10000 + i separates widgets and rows;
				// widget 3, row 2 gives 30206.
				PendingIntent detailOptionPendingIntent = PendingIntent
						.getActivity(
								context,
								204 + appWidgetId*10000 + i,
								detail_4x1,
								PendingIntent.FLAG_UPDATE_CURRENT);
			
				remoteView_2x4_EmptyNew.setOnClickPendingIntent(mInflateLayout_2x4[i],
						detailOptionPendingIntent);
				
				if ("-".equals(itemList.get(i)
						.getUpdown())) {
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePrice_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getPrice(), context));
					remoteView_2x4_EmptyNew.setTextViewText(mInflateChange_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getChange(), context).replace("-", ""));
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePlusMinusPercent_2x4[i], 
							Util.changeDigitFormat(itemList.get(i).getChangePercent(), context)
							.replace("-", "")+"%");
					remoteView_2x4_EmptyNew.setImageViewResource(mInflateUpdown_2x4[i], R.drawable.widget_icon_arrow_down);
					remoteView_2x4_EmptyNew.setImageViewResource(mInflatePlusMinus_2x4[i], R.drawable.widget_icon_arrow_minus);
					remoteView_2x4_EmptyNew.setTextColor(mInflateChange_2x4[i], 0xffd50000);
					remoteView_2x4_EmptyNew.setTextColor(mInflatePlusMinusPercent_2x4[i], 0xffd50000);
				} else if ("+".equals(itemList.get(i)
						.getUpdown())) {
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePrice_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getPrice(), context));
					remoteView_2x4_EmptyNew.setTextViewText(mInflateChange_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getChange(), context).replace("+", ""));
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePlusMinusPercent_2x4[i], 
							Util.changeDigitFormat(itemList.get(i).getChangePercent(), context)
							.replace("+", "")+"%");

					remoteView_2x4_EmptyNew.setImageViewResource(mInflateUpdown_2x4[i], R.drawable.widget_icon_arrow_up);
					remoteView_2x4_EmptyNew.setImageViewResource(mInflatePlusMinus_2x4[i], R.drawable.widget_icon_arrow_plus);
					remoteView_2x4_EmptyNew.setTextColor(mInflateChange_2x4[i], 0xff1ea81c);
					remoteView_2x4_EmptyNew.setTextColor(mInflatePlusMinusPercent_2x4[i], 0xff1ea81c);
				} else {
					// Neutral branch: the icons are cleared with resource 0 rather than hidden,
					// and a + is still removed from the percent.
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePrice_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getPrice(), context));
					remoteView_2x4_EmptyNew.setTextViewText(mInflateChange_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getChange(), context));
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePlusMinusPercent_2x4[i], 
							Util.changeDigitFormat(itemList.get(i).getChangePercent(), context).replace("+", "")+"%");
					remoteView_2x4_EmptyNew.setImageViewResource(mInflateUpdown_2x4[i], 0);
					remoteView_2x4_EmptyNew.setImageViewResource(mInflatePlusMinus_2x4[i], 0);
					remoteView_2x4_EmptyNew.setTextColor(mInflateChange_2x4[i], 0xff323232);
					remoteView_2x4_EmptyNew.setTextColor(mInflatePlusMinusPercent_2x4[i], 0xff323232);
				} 

			}else{
				remoteView_2x4_EmptyNew.setViewVisibility(mInflateLayout_2x4[i], View.GONE);
				
				Intent entry = new Intent(Intent.ACTION_VIEW);
				entry.setComponent(new ComponentName(context, MenuAdd.class));
				entry.putExtra("IDLE_LAUNCHED_MENUADD",
						"IDLE_LAUNCHED_MENUADD");

				PendingIntent addrowPendingIntent = PendingIntent.getActivity(context,
						204, entry,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				remoteView_2x4_EmptyNew.setOnClickPendingIntent(R.id.add_row,
						addrowPendingIntent);
			}


		}//For loop ends
		
		// add_row is shown unless all six rows are filled.
		if(6==itemList.size()){
			remoteView_2x4_EmptyNew.setViewVisibility(R.id.add_row, View.GONE);
		}else{
			remoteView_2x4_EmptyNew.setViewVisibility(R.id.add_row, View.VISIBLE);

		}
		
		
		// Same width test and resolution exceptions as in buildInfo_4x1, choosing between the
		// large and small quotes-delayed texts.
		boolean back = Util.textWidthOverMaxWidth(context,context
				.getResources().getString(R.string.detail_quotesdelayed),
				9.6f,98);

		if (Util.getSystemResolution(context) != 153600
				&& Util.getSystemResolution(context) != 1024000) {

			if (back) {
				remoteView_2x4_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_large,
						View.GONE);
				remoteView_2x4_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_small,
						View.VISIBLE);
			} else {
				remoteView_2x4_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_large,
						View.VISIBLE);
				remoteView_2x4_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_small,
						View.GONE);
			}
		}
			setNormalEvent_2x4(remoteView_2x4_EmptyNew);
	}

	/**
	 * Even the empty pane adds the inflate rows to include_layout before hiding it, then shows
	 * nostock, bound to MenuAdd, on every 2x4 widget.
	 */
	private void setEmptyUI_2x4() {
		SLog.e("", "emptyUI<<<<<<<<<<<<");
			
		RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);
		
		
		
		RemoteViews remoteView_2x4_Inflate = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4_inflate);
		
		remoteView_2x4_EmptyNew.removeAllViews(R.id.include_layout);
		
		remoteView_2x4_EmptyNew.addView(R.id.include_layout,
				remoteView_2x4_Inflate);
		
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.bottom_layout,
				View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.nostock,
				View.VISIBLE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.include_layout,
				View.GONE);

		remoteView_2x4_EmptyNew.setViewVisibility(R.id.connectfail,
				View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.nowloading,
				View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.dbfull,
				View.GONE);

		remoteView_2x4_EmptyNew.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.updateAnimation,
		 View.GONE);

		setEmptyEvent_2x4(remoteView_2x4_EmptyNew);

		update_layout(remoteView_2x4_EmptyNew, 204);

	}
	
	/**
	 * Replaces the refresh button with the animation on every 2x4 widget.
	 */
	private void showRefresh_2x4()
	{

		RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);
		
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.updateAnimation,
		 View.VISIBLE);
		 
		 update_layout(remoteView_2x4_EmptyNew, 204);
	}
	
	private void hideRefresh_2x4(RemoteViews view2x4)
	{
		view2x4.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		 view2x4.setViewVisibility(R.id.updateAnimation,
		 View.GONE);
	}
	
	/**
	 * Pushes a fresh 2x4 layout with the refresh button back and the animation hidden to all 2x4
	 * widgets.
	 */
	private void hideRefresh_2x4()
	{

		RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);
		
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.updateAnimation,
		 View.GONE);
		 
		 update_layout(remoteView_2x4_EmptyNew, 204);
	}
	/**
	 * Full-database pane for all 2x4 widgets, hiding the footer, rows and other status panes.
	 */
	private void setDBFullUI_2x4()
	{
		RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);
		
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.bottom_layout, View.GONE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.include_layout,
		 View.GONE);
		 
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.nostock, View.GONE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.dbfull, View.VISIBLE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.connectfail, View.GONE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.nowloading, View.GONE);
		
		 update_layout(remoteView_2x4_EmptyNew, 204);
	}
	
	/**
	 * Failure pane for all 2x4 widgets with the spinner off; reverted by the caller's delayed
	 * setNormalUI.
	 */
	private void showNetworkError_2x4() {

		RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);
		
		hideRefresh_2x4(remoteView_2x4_EmptyNew);
		
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.bottom_layout, View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.include_layout, View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.nostock, View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.dbfull, View.GONE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.connectfail, View.VISIBLE);
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.nowloading, View.GONE);

		update_layout(remoteView_2x4_EmptyNew, 204);

	}

	/**
	 * Advances each 2x1 widget to the next stock, or to the first when it has no entry; the shown
	 * date is that of the new stock.
	 */
	private void scroll_2x1() {

		for (int appWidgetId : WidgetIdManager.getPrefIDs(context, 201)) {  
			
		try{
			String symbol = (String)items_2x1.get(appWidgetId);
			int start = symbol!=null?findFirstSymbolNumByLastSymbol(symbol):0;
			
			// get throws for an empty list, and the catch then skips the widget.
			StockItem mStockItem = mStockList.get(start);
			items_2x1.put(appWidgetId, mStockItem.getSymbol());

			RemoteViews remoteView_2x1 = new RemoteViews(context.getPackageName(),
					R.layout.stockclock_2x1);
			
			remoteView_2x1.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
			remoteView_2x1.setViewVisibility(R.id.include_layout, View.VISIBLE);
			remoteView_2x1.setViewVisibility(R.id.nostock, View.GONE);
			remoteView_2x1.setViewVisibility(R.id.dbfull, View.GONE);
			remoteView_2x1.setViewVisibility(R.id.connectfail, View.GONE);
			remoteView_2x1.setViewVisibility(R.id.nowloading, View.GONE);

			RemoteViews remoteView_2x1_Inner = new RemoteViews(context.getPackageName(),
					R.layout.stockclock_2x1_inflate);
			
			setUpdateText(remoteView_2x1, mStockItem);
			
			remoteView_2x1.removeAllViews(R.id.include_layout);
			
			remoteView_2x1.addView(R.id.include_layout,
					remoteView_2x1_Inner);
			
			buildInfo_2x1(remoteView_2x1, mStockItem, appWidgetId);
			
			update_layout(remoteView_2x1, appWidgetId, true);
			
		}catch(Exception e)
		{
			
		}

		}

	}

	/**
	 * Redraws each 2x1 widget with its stored stock, or the first stock for a new widget, using
	 * one RemoteViews shared by all 2x1 ids.
	 */
	private void setNormalUI_2x1(int[] _appWidgetIds) {
		
		if (mStockList == null) {
			
			mStockList = mDbHelper.selectAllStockMainInfo();
		}

		RemoteViews remoteView_2x1_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x1);

		if (mStockList != null && mStockList.size() > 0) {
			
			
			
			hideRefresh_2x1(remoteView_2x1_EmptyNew);
			
			remoteView_2x1_EmptyNew.setViewVisibility(R.id.bottom_layout,
					View.VISIBLE);
			remoteView_2x1_EmptyNew.setViewVisibility(R.id.include_layout,
					View.VISIBLE);

			remoteView_2x1_EmptyNew.setViewVisibility(R.id.nostock, View.GONE);
			remoteView_2x1_EmptyNew.setViewVisibility(R.id.dbfull, View.GONE);
			remoteView_2x1_EmptyNew.setViewVisibility(R.id.connectfail, View.GONE);
			remoteView_2x1_EmptyNew.setViewVisibility(R.id.nowloading, View.GONE);

			// The stored symbol is written back unchanged, so a new widget now has an entry and
			// its next scroll continues after the first stock.
			for (int viewId : _appWidgetIds) {

				String symbol;
				if(items_2x1.containsKey(viewId)){
					symbol = (String)items_2x1.get(viewId);
				}else{
					symbol = mStockList.get(0).getSymbol();
				}
				
				items_2x1.put(viewId, symbol);
				
				StockItem mStockItem = getItemBySymbol(symbol);
				
				setUpdateText(remoteView_2x1_EmptyNew, mStockItem);
				
				buildInfo_2x1(remoteView_2x1_EmptyNew, mStockItem, viewId);

				update_layout(remoteView_2x1_EmptyNew, viewId, true);

			}

		} else {

			setEmptyUI_2x1();

		}

	}

	/**
	 * Same three-way updown branch and quotes-delayed width check as buildInfo_4x1, filling the
	 * 2x1 view; a null item draws nothing.
	 */
	private void buildInfo_2x1(RemoteViews remoteView_2x1_EmptyNew,
			StockItem mStockItem, int appWidgetId) {
		if (mStockItem != null) {
			
			remoteView_2x1_EmptyNew.setTextViewText(R.id.notemptyflipper, mStockItem.getName());
			
			if ("-".equals(mStockItem.getUpdown())) {
				SLog.e("","setting info "+Util.changeDigitFormat(mStockItem.getPrice(), context)+
						Util.changeDigitFormat(mStockItem.getChange(), context)+
						Util.changeDigitFormat(mStockItem.getChangePercent(), context)+"%");
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockprice,
						Util.changeDigitFormat(mStockItem
								.getPrice(), context));
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockchange,
						Util.changeDigitFormat(mStockItem
								.getChange(), context)
								.replace("-", ""));
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockchangepercent,
						Util.changeDigitFormat(mStockItem
								.getChangePercent(), context)
								.replace("-", "") + "%");

		
				
				remoteView_2x1_EmptyNew.setTextColor(R.id.clockchange,
						0xffd50000);
				remoteView_2x1_EmptyNew.setTextColor(
						R.id.clockchangepercent, 0xffd50000);

				remoteView_2x1_EmptyNew.setImageViewResource(
						R.id.clockiconupdown,
						R.drawable.widget_icon_arrow_down);
				remoteView_2x1_EmptyNew.setImageViewResource(
						R.id.clockiconplusminus,
						R.drawable.widget_icon_arrow_minus);
				remoteView_2x1_EmptyNew.setViewVisibility(
						R.id.clockiconupdown, View.VISIBLE);
				remoteView_2x1_EmptyNew.setViewVisibility(
						R.id.clockiconplusminus, View.VISIBLE);
			} else if ("+".equals(mStockItem.getUpdown())) {
				SLog.e("","setting info "+Util.changeDigitFormat(mStockItem.getPrice(), context)+
						Util.changeDigitFormat(mStockItem.getChange(), context)+
						Util.changeDigitFormat(mStockItem.getChangePercent(), context)+"%");
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockprice,
						Util.changeDigitFormat(mStockItem
								.getPrice(), context));
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockchange,
						Util.changeDigitFormat(mStockItem
								.getChange(), context)
								.replace("+", ""));
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockchangepercent,
						Util.changeDigitFormat(mStockItem
								.getChangePercent(), context)
								.replace("+", "") + "%");
				
				
				remoteView_2x1_EmptyNew.setTextColor(R.id.clockchange,
						0xff1ea81c);
				remoteView_2x1_EmptyNew.setTextColor(
						R.id.clockchangepercent, 0xff1ea81c);

				remoteView_2x1_EmptyNew.setImageViewResource(
						R.id.clockiconupdown,
						R.drawable.widget_icon_arrow_up);
				remoteView_2x1_EmptyNew.setImageViewResource(
						R.id.clockiconplusminus,
						R.drawable.widget_icon_arrow_plus);
				remoteView_2x1_EmptyNew.setViewVisibility(
						R.id.clockiconupdown, View.VISIBLE);
				remoteView_2x1_EmptyNew.setViewVisibility(
						R.id.clockiconplusminus, View.VISIBLE);
			} else {
				SLog.e("","setting info "+Util.changeDigitFormat(mStockItem.getPrice(), context)+
						Util.changeDigitFormat(mStockItem.getChange(), context)+
						Util.changeDigitFormat(mStockItem.getChangePercent(), context)+"%");
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockprice,
						Util.changeDigitFormat(mStockItem
								.getPrice(), context));
				remoteView_2x1_EmptyNew.setTextViewText(
						R.id.clockchange,
						Util.changeDigitFormat(mStockItem
								.getChange(), context));
				remoteView_2x1_EmptyNew
						.setTextViewText(
								R.id.clockchangepercent,
								Util.changeDigitFormat(mStockItem
										.getChangePercent(), context) + "%");
				
				remoteView_2x1_EmptyNew.setTextColor(R.id.clockchange,
						0xff323232);
				remoteView_2x1_EmptyNew.setTextColor(
						R.id.clockchangepercent, 0xff323232);

				remoteView_2x1_EmptyNew.setViewVisibility(
						R.id.clockiconupdown, View.GONE);
				remoteView_2x1_EmptyNew.setViewVisibility(
						R.id.clockiconplusminus, View.GONE);
			}
			
			
			// Overflow selects the small quotes-delayed text, except on screens reporting 153600
			// or 1024000.
			boolean back = Util.textWidthOverMaxWidth(context,context
					.getResources().getString(R.string.detail_quotesdelayed),
					9.6f,98);
			
			if (Util.getSystemResolution(context) != 153600
					&& Util.getSystemResolution(context) != 1024000) {

				if (back) {
					remoteView_2x1_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_large,
							View.GONE);
					remoteView_2x1_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_small,
							View.VISIBLE);
				} else {
					remoteView_2x1_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_large,
							View.VISIBLE);
					remoteView_2x1_EmptyNew.setViewVisibility(R.id.quotesdelayed_text_small,
							View.GONE);
				}

			}
			
			setNormalEvent_2x1(remoteView_2x1_EmptyNew, mStockItem, appWidgetId);

		}

	}
	
	/**
	 * The detail PendingIntent uses code id + 201, so widget 12 gets 213 and each 2x1 widget keeps
	 * its own symbol extra; the refresh and web intents share code 201.
	 */
	private void setNormalEvent_2x1(RemoteViews views, StockItem item, int id) {
		Intent updateIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 201, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyupdatebutton, updatePendingIntent);
		views.setOnClickPendingIntent(R.id.notemptyupdatetext, updatePendingIntent);
		
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setComponent(new ComponentName(context, StockView.class));
		intent.putExtra("symbol", item.getSymbol());
		intent.putExtra("WIDGET_ID", id);
		int index = Integer.valueOf(id).intValue()+201;
		PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.existstock, contentIntent);
		views.setOnClickPendingIntent(R.id.bg_selector, contentIntent);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/")); 
		contentIntent = PendingIntent.getActivity(context, 201, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, contentIntent);
	}
	
	/**
	 * Empty pane for every 2x1 widget, spinner off, with nostock and the background both opening
	 * MenuAdd.
	 */
	private void setEmptyUI_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
		hideRefresh_2x1(views);
    	views.setViewVisibility(R.id.bottom_layout, View.GONE);
    	views.setViewVisibility(R.id.include_layout, View.GONE);
    	views.setViewVisibility(R.id.nostock, View.VISIBLE);
    	views.setViewVisibility(R.id.dbfull, View.GONE);
    	views.setViewVisibility(R.id.connectfail, View.GONE);
    	views.setViewVisibility(R.id.nowloading, View.GONE);
    	
    	setEmptyEvent_2x1(views);
    	
    	update_layout(views, 201);
	}
	
	private void setEmptyEvent_2x1(RemoteViews views) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(context, MenuAdd.class));
		intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 201, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.nostock, contentIntent);
		views.setOnClickPendingIntent(R.id.bg_selector, contentIntent);
	}
	
	/**
	 * Full-database pane for all 2x1 widgets with every other pane hidden.
	 */
	private void setDBFullUI_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
    	views.setViewVisibility(R.id.bottom_layout, View.GONE);
    	views.setViewVisibility(R.id.include_layout, View.GONE);
    	views.setViewVisibility(R.id.nostock, View.GONE);
    	views.setViewVisibility(R.id.dbfull, View.VISIBLE);
    	views.setViewVisibility(R.id.connectfail, View.GONE);
    	views.setViewVisibility(R.id.nowloading, View.GONE);
    	update_layout(views, 201);
	}
	
	/**
	 * Failure pane for all 2x1 widgets, spinner off.
	 */
	private void showNetworkError_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
		hideRefresh_2x1(views);
    	views.setViewVisibility(R.id.bottom_layout, View.GONE);
    	views.setViewVisibility(R.id.include_layout, View.GONE);
    	views.setViewVisibility(R.id.nostock, View.GONE);
    	views.setViewVisibility(R.id.dbfull, View.GONE);
    	views.setViewVisibility(R.id.connectfail, View.VISIBLE);
    	views.setViewVisibility(R.id.nowloading, View.GONE);
    	update_layout(views, 201);
	}
	
	/**
	 * Replaces the 2x1 refresh button with the animation on every 2x1 widget.
	 */
	private void showRefresh_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
		views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);
		update_layout(views, 201);
	}
	
	/**
	 * Two overloads as for 4x1: one edits views about to be pushed, the other pushes a fresh
	 * layout to all 2x1 widgets.
	 */
	private void hideRefresh_2x1(RemoteViews views) {
		views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		views.setViewVisibility(R.id.updateAnimation, View.GONE);
	}
	
	private void hideRefresh_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
		views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		views.setViewVisibility(R.id.updateAnimation, View.GONE);
		update_layout(views, 201);
	}

	/**
	 * Same stepping as scroll_2x1 for type 301. The stock fields and click handlers are filled
	 * into scrollView, the view placed in include_layout, while the date goes on the outer layout.
	 */
	private void scroll_WXVGA_3x1() {
		for (int id : WidgetIdManager.getPrefIDs(context, 301)) {
			try {
				// continue after the symbol this widget showed last
				String lastSymbol = items_WXVGA_3x1.get(id);
				// A widget with no stored symbol starts at index 0.
				int cursor = 0;
				if (lastSymbol != null) {
					cursor = findFirstSymbolNumByLastSymbol(lastSymbol);
				}
				
				StockItem item = mStockList.get(cursor);
				items_WXVGA_3x1.put(id, item.getSymbol());
				
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
		    	views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
		    	views.setViewVisibility(R.id.include_layout, View.VISIBLE);
		    	views.setViewVisibility(R.id.nostock, View.GONE);
		    	views.setViewVisibility(R.id.dbfull, View.GONE);
		    	views.setViewVisibility(R.id.connectfail, View.GONE);
		    	views.setViewVisibility(R.id.nowloading, View.GONE);
				
				RemoteViews scrollView = new RemoteViews(context.getPackageName(), R.layout.stockclock_scroll_3x1);
				
				setUpdateText_WXVGA_3x1(views, item);
				
				views.removeAllViews(R.id.include_layout);
				views.addView(R.id.include_layout, scrollView);
				
				buildInfo_WXVGA_3x1(scrollView, item, id);
				update_layout(views, id, true);				
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Writes the stock's date in the 2x style when the item and its date are present and the date
	 * is not empty.
	 */
	private void setUpdateText_WXVGA_3x1(RemoteViews views, StockItem item) {
		if (item != null && item.getUpdateDate() != null) {	
			if (!"".equals(item.getUpdateDate())) {
				views.setTextViewText(R.id.notemptyupdatetext, Util.getDateStringShort2x(context, item.getUpdateDate()));
			}
		}
	}

	/**
	 * Sets only dbfull visible on a fresh 3x1 layout for every 3x1 widget.
	 */
	private void setDBFullUI_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
    	views.setViewVisibility(R.id.dbfull, View.VISIBLE);
    	update_layout(views, 301);
	}
	
	/**
	 * Redraws each 3x1 widget with its stored stock, or the first for a new widget, on one
	 * RemoteViews shared by all 3x1 ids.
	 */
	private void setNormalUI_WXVGA_3x1(int[] ids) {
		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}
		if (mStockList != null && mStockList.size() > 0) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
			hideRefresh_WXVGA_3x1(views);
	    	views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
	    	views.setViewVisibility(R.id.include_layout, View.VISIBLE);
	    	views.setViewVisibility(R.id.nostock, View.GONE);
	    	views.setViewVisibility(R.id.dbfull, View.GONE);
	    	views.setViewVisibility(R.id.connectfail, View.GONE);
	    	views.setViewVisibility(R.id.nowloading, View.GONE);
			for (int id : ids) {
				String symbol;
				if (items_WXVGA_3x1.containsKey(id)) {
					symbol = items_WXVGA_3x1.get(id);
				} else {
					symbol = mStockList.get(0).getSymbol();
				}
				items_WXVGA_3x1.put(id, symbol);
				
				
				StockItem item = getItemBySymbol(symbol);
				
				setUpdateText_WXVGA_3x1(views, item);
				
				buildInfo_WXVGA_3x1(views, item, id);
				update_layout(views, id, true);
			}
		} else {
			setEmptyUI_WXVGA_3x1();
		}
		
	}
	
	/**
	 * Same three-way updown branch as buildInfo_4x1 but without the quotes-delayed width check; a
	 * null item draws nothing.
	 */
	private void buildInfo_WXVGA_3x1(RemoteViews views, StockItem item, int id) {
		if (item != null) {
			views.setTextViewText(R.id.notemptyflipper, item.getName());
			
				if ("-".equals(item.getUpdown())) {
					SLog.e("", "setting info "+Util.changeDigitFormat(item.getPrice(), context)+Util.changeDigitFormat(item.getChange(), context)+Util.changeDigitFormat(item.getChangePercent(), context)+"%");
					views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
					views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context).replace("-", ""));
					views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context).replace("-", "")+"%");
					views.setTextColor(R.id.clockchange, -2818048);
		    		views.setTextColor(R.id.clockchangepercent, -2818048);
		    		views.setImageViewResource(R.id.clockiconupdown, R.drawable.widget_icon_arrow_down);
		    		views.setImageViewResource(R.id.clockiconplusminus, R.drawable.widget_icon_arrow_minus);
		    		views.setViewVisibility(R.id.clockiconupdown, View.VISIBLE);
		    		views.setViewVisibility(R.id.clockiconplusminus, View.VISIBLE);
				} else if ("+".equals(item.getUpdown())) {
					SLog.e("", "setting info "+Util.changeDigitFormat(item.getPrice(), context)+Util.changeDigitFormat(item.getChange(), context)+Util.changeDigitFormat(item.getChangePercent(), context)+"%");
					views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
					views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context).replace("+", ""));
					views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context).replace("+", "")+"%");
					views.setTextColor(R.id.clockchange, -14768100);
		    		views.setTextColor(R.id.clockchangepercent, -14768100);
		    		views.setImageViewResource(R.id.clockiconupdown, R.drawable.widget_icon_arrow_up);
		    		views.setImageViewResource(R.id.clockiconplusminus, R.drawable.widget_icon_arrow_plus);
		    		views.setViewVisibility(R.id.clockiconupdown, View.VISIBLE);
		    		views.setViewVisibility(R.id.clockiconplusminus, View.VISIBLE);
				} else {
					SLog.e("", "setting info "+Util.changeDigitFormat(item.getPrice(), context)+Util.changeDigitFormat(item.getChange(), context)+Util.changeDigitFormat(item.getChangePercent(), context)+"%");
					views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
					views.setTextViewText(R.id.clockchange, Util.changeDigitFormat(item.getChange(), context));
					views.setTextViewText(R.id.clockchangepercent, Util.changeDigitFormat(item.getChangePercent(), context)+"%");
					views.setTextColor(R.id.clockchange, -13487566);
		    		views.setTextColor(R.id.clockchangepercent, -13487566);
		    		views.setViewVisibility(R.id.clockiconupdown, View.GONE);
		    		views.setViewVisibility(R.id.clockiconplusminus, View.GONE);
				}
				
				setNormalEvent_WXVGA_3x1(views, item, id);
		}
	}
	
	/**
	 * The detail PendingIntent uses code id + 301, one per 3x1 widget; only existstock is bound to
	 * it here, not bg_selector.
	 */
	private void setNormalEvent_WXVGA_3x1(RemoteViews views, StockItem item, int id) {
		Intent updateIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 301, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyupdatebutton, updatePendingIntent);
		views.setOnClickPendingIntent(R.id.notemptyupdatetext, updatePendingIntent);
		
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setComponent(new ComponentName(context, StockView.class));
		intent.putExtra("symbol", item.getSymbol());
		intent.putExtra("WIDGET_ID", id);
		int index = Integer.valueOf(id).intValue()+301;
		PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.existstock, contentIntent);
		
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/")); 
		contentIntent = PendingIntent.getActivity(context, 301, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, contentIntent);
	}

	/**
	 * Empty pane for every 3x1 widget, with add_layout hidden and nostock opening MenuAdd.
	 */
	private void setEmptyUI_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
		hideRefresh_WXVGA_3x1(views);
    	views.setViewVisibility(R.id.bottom_layout, View.GONE);
    	views.setViewVisibility(R.id.include_layout, View.GONE);
    	views.setViewVisibility(R.id.nostock, View.VISIBLE);
    	views.setViewVisibility(R.id.dbfull, View.GONE);
    	views.setViewVisibility(R.id.connectfail, View.GONE);
    	views.setViewVisibility(R.id.nowloading, View.GONE);
    	views.setViewVisibility(R.id.add_layout, View.GONE);
		setEmptyEvent_WXVGA_3x1(views);
		
		update_layout(views, 301);
	}
	
	private void setEmptyEvent_WXVGA_3x1(RemoteViews views) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(context, MenuAdd.class));
		intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
		PendingIntent contentIntent = PendingIntent.getActivity(context, 301, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.nostock, contentIntent);
	}

	private void showNetworkError_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
		hideRefresh_WXVGA_3x1(views);
    	views.setViewVisibility(R.id.bottom_layout, View.GONE);
    	views.setViewVisibility(R.id.include_layout, View.GONE);
    	views.setViewVisibility(R.id.nostock, View.GONE);
    	views.setViewVisibility(R.id.dbfull, View.GONE);
    	views.setViewVisibility(R.id.connectfail, View.VISIBLE);
    	views.setViewVisibility(R.id.nowloading, View.GONE);
    	views.setViewVisibility(R.id.add_layout, View.GONE);
    	update_layout(views, 301);
	}
	
	private void showRefresh_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
		views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);
		update_layout(views, 301);
	}
	
	private void hideRefresh_WXVGA_3x1(RemoteViews views) {
		views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		views.setViewVisibility(R.id.updateAnimation, View.GONE);
	}
	
	private void hideRefresh_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
		views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		views.setViewVisibility(R.id.updateAnimation, View.GONE);
		update_layout(views, 301);
	}
	
	/**
	 * Loading pane for every 3x1 widget, spinner off, carrying the network-unavailable text.
	 */
	private void showNowLoading_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
		hideRefresh_WXVGA_3x1(views);
    	views.setViewVisibility(R.id.bottom_layout, View.GONE);
    	views.setViewVisibility(R.id.include_layout, View.GONE);
    	views.setViewVisibility(R.id.nostock, View.GONE);
    	views.setViewVisibility(R.id.dbfull, View.GONE);
    	views.setViewVisibility(R.id.connectfail, View.GONE);
    	views.setViewVisibility(R.id.nowloading, View.VISIBLE);
    	views.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
    	update_layout(views, 301);

	}


	/**
	 * Pages of three for type 302, filled into the scroll view placed in include_layout, while the
	 * outer layout gets the date of mStockList's first stock.
	 */
	private void scroll_WXVGA_3x2() {
		for (int id : WidgetIdManager.getPrefIDs(context, 302)) {
			try {
				ArrayList<StockItem> itemList;
				if (items_WXVGA_3x2.containsKey(id)) {
					itemList = makeItemList(findFirstSymbolNumByLastSymbol(items_WXVGA_3x2.get(id)), 3);
				} else {
					itemList = makeItemList(0, 3);
				}
				
				// Stores the page's last symbol for the next tick and for setNormalUI_WXVGA_3x2.
				items_WXVGA_3x2.put(id, itemList.get(itemList.size()-1).getSymbol());
				
				
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stock_clock_content_wxvga_3x2);
		    	views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
		    	views.setViewVisibility(R.id.include_layout, View.VISIBLE);
		    	views.setViewVisibility(R.id.nostock, View.GONE);
		    	views.setViewVisibility(R.id.dbfull, View.GONE);
		    	views.setViewVisibility(R.id.connectfail, View.GONE);
		    	views.setViewVisibility(R.id.add_layout, View.GONE);
		    	views.setViewVisibility(R.id.nowloading, View.GONE);
				
				RemoteViews scrollView = new RemoteViews(context.getPackageName(), R.layout.stockclock_scroll_3x2);
				
				setUpdateText_WXVGA_3x2(views, mStockList);
				
				views.removeAllViews(R.id.include_layout);
				views.addView(R.id.include_layout, scrollView);
				
				buildInfo_WXVGA_3x2(scrollView, itemList, id);
				update_layout(views, id, true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Needs a non-empty list; get(0) throws otherwise.
	 */
	private void setUpdateText_WXVGA_3x2(RemoteViews views, ArrayList<StockItem> list) {
		views.setTextViewText(R.id.notemptyupdatetext, Util.getDateStringShort2x(context, list.get(0).getUpdateDate()));
	}

	private void setDBFullUI_WXVGA_3x2() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stock_clock_content_wxvga_3x2);
    	views.setViewVisibility(R.id.dbfull, View.VISIBLE);
    	update_layout(views, 302);
	}
	
	/**
	 * Redraws the page each 3x2 widget already shows, stepping back two from its last symbol on
	 * one RemoteViews shared by all 3x2 ids.
	 */
	private void setNormalUI_WXVGA_3x2(int[] ids) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}
		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stock_clock_content_wxvga_3x2);
		if (mStockList != null && mStockList.size() > 0) {
			hideRefresh_WXVGA_3x2(views);
	    	views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
	    	views.setViewVisibility(R.id.include_layout, View.VISIBLE);
	    	views.setViewVisibility(R.id.nostock, View.GONE);
	    	views.setViewVisibility(R.id.dbfull, View.GONE);
	    	views.setViewVisibility(R.id.connectfail, View.GONE);
	    	views.setViewVisibility(R.id.nowloading, View.GONE);
	    	views.setViewVisibility(R.id.add_layout, View.GONE);

			ArrayList<StockItem> itemList;
			String lastSymbol = null;
			for (int id : ids) {
				
				if (items_WXVGA_3x2.containsKey(id)) {
					lastSymbol = items_WXVGA_3x2.get(id);
				}
				
				// step back to the first of the three items shown last, wrapping around the list
				int cursor = 0;
				if (lastSymbol == null) {
					cursor = 0;
				} else {
					// Example: six stocks and a last symbol at index 1 give -1, which wraps to 5,
					// so the page is indices 5, 0 and 1 and ends on the same symbol.
					cursor = mStockList.indexOf(getItemBySymbol(lastSymbol)) - 2;
				}
				
				if (cursor < 0) {
					// The two additions together add the list size once.
					cursor += mStockList.size()-1;
					cursor+=1;
				}
				
				// With three stocks or fewer the whole list comes back and the start is ignored.
				itemList = makeItemList(cursor, 3);

				items_WXVGA_3x2.put(id, itemList.get(itemList.size()-1).getSymbol());

				setUpdateText_WXVGA_3x2(views, itemList);
				
				buildInfo_WXVGA_3x2(views, itemList, id);
				
				update_layout(views, id, true);
			}
		} else {
			setEmptyUI_WXVGA_3x2();
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////
//
//  quotes loop
//
//////////////////////////////////////////////////////////////////////////////////////////


    private void buildInfo_WXVGA_3x2(RemoteViews views, ArrayList<StockItem> quotes, int widgetId) {

        // Fills three rows like buildInfo_2x2 but without the quotes-delayed width check. Filled
        // rows open StockView with a widget-and-row request code; empty rows are hidden and leave
        // nostock_inflate bound to MenuAdd.
        Intent intent;
        PendingIntent pendingIntent;

        for (int i = 0; i < 3; i++) {
            if (quotes.size() > i && quotes.get(i) != null) {

                lastsymbol = quotes.get(i).getSymbol();


                SLog.e("",quotes.get(i).getUpdown() + quotes.get(i).getChange() + quotes.get(i).getName());
                views.setTextViewText(notemptystock_3x2[i], quotes.get(i).getName());

                //intent
                views.setViewVisibility(mainback_3x2[i], View.VISIBLE);
                intent = new Intent(Intent.ACTION_VIEW);

                intent.setComponent(new ComponentName(context, StockView.class));

                intent.putExtra("symbol", quotes.get(i).getSymbol());
                intent.putExtra("WIDGET_ID", widgetId);

                // Widget 4, row 1 gives code 40303, keeping each row's symbol extra apart from
                // every other widget's.
                pendingIntent = PendingIntent.getActivity(context, widgetId * 10000
                        + 302 + i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(mainback_3x2[i], pendingIntent);

                if ("-".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x2[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x2[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("-", ""));
                    views.setTextViewText(percent_3x2[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("-", "") + "%");
                    views.setTextColor(change_3x2[i], -2818048);
                    views.setTextColor(percent_3x2[i], -2818048);
                    views.setImageViewResource(iconupdown_3x2[i], R.drawable.widget_icon_arrow_down);

                    views.setImageViewResource(iconplusminus_3x2[i], R.drawable.widget_icon_arrow_minus);
                    views.setViewVisibility(iconupdown_3x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x2[i], View.VISIBLE);

                } else if ("+".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x2[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x2[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("+", ""));
                    views.setTextViewText(percent_3x2[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("+", "") + "%");
                    views.setTextColor(change_3x2[i], -14768100);
                    views.setTextColor(percent_3x2[i], -14768100);
                    views.setImageViewResource(iconupdown_3x2[i], R.drawable.widget_icon_arrow_up);

                    views.setImageViewResource(iconplusminus_3x2[i], R.drawable.widget_icon_arrow_plus);
                    views.setViewVisibility(iconupdown_3x2[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x2[i], View.VISIBLE);

                } else {
                    views.setTextViewText(price_3x2[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x2[i], Util.changeDigitFormat(quotes.get(i).getChange(), context));
                    views.setTextViewText(percent_3x2[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context) + "%");
                    views.setTextColor(change_3x2[i], -13487566);
                    views.setTextColor(percent_3x2[i], -13487566);
                    views.setViewVisibility(iconupdown_3x2[i], View.GONE);
                    views.setViewVisibility(iconplusminus_3x2[i], View.GONE);
                }
            } else {


                SLog.e("","empay slot");

                //empty
                views.setViewVisibility(mainback_3x2[i], View.GONE);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context,
                        MenuAdd.class));
                intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
                // Each empty row rebinds nostock_inflate with code i + 302, so the last empty
                // row's binding is kept.
                pendingIntent = PendingIntent.getActivity(context, i +
                        302, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.nostock_inflate, pendingIntent);


            }
        }


        if (3 == quotes.size()) {
            // all slots filled: hide add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.GONE);
        } else {
            // free slot left: show add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);

        }


        setNormalEvent_WXVGA_3x2(views);


    }

    /**
     * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 302, and
     * the quotes-delayed text to the finance web page.
     */
    private void setNormalEvent_WXVGA_3x2(RemoteViews views)
    {

        // update Button Click Event
        Intent intent, action;
        PendingIntent pendingIntent;
        intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        pendingIntent = PendingIntent.getBroadcast(context,
                302 , intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pendingIntent);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pendingIntent);

        // stockquote api
        action = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        pendingIntent = PendingIntent.getActivity(context, 302,
                action, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pendingIntent);


    }

    /**
     * Empty pane for every 3x2 widget, nostock opening MenuAdd, with the rows, footer and
     * add_layout hidden.
     */
    private void setEmptyUI_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);


        hideRefresh_WXVGA_3x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        setEmptyEvent_WXVGA_3x2(views);

        update_layout(views, 302);
    }

    private void setEmptyEvent_WXVGA_3x2(RemoteViews views) {

        // add Button Click Event
        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context,
                MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        pendingIntent = PendingIntent.getActivity(context, 302,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.nostock, pendingIntent);
    }


    /**
     * Failure pane for all 3x2 widgets with the spinner off.
     */
    private void showNetworkError_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);

        hideRefresh_WXVGA_3x2(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        update_layout(views, 302);

    }

    /**
     * Replaces the refresh button with the animation on every 3x2 widget.
     */
    private void showRefresh_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);

        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 302);

    }

    private void hideRefresh_WXVGA_3x2(RemoteViews views) {

        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    private void hideRefresh_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);
        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(views, 302);

    }

    /**
     * Loading pane for every 3x2 widget, carrying the network-unavailable text.
     */
    private void showNowLoading_WXVGA_3x2() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x2);

        hideRefresh_WXVGA_3x2(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.VISIBLE);
        views.setTextViewText(R.id.error_text, context.getResources()
                .getString(R.string.network_unavailable));

        update_layout(views, 302);

    }

//////////////////////////////////////////////////////////////////////////////////////////
//
//  quotes loop
//
//////////////////////////////////////////////////////////////////////////////////////////

    private void scroll_WXVGA_3x3() {


        // Pages of five for type 303, filled into the view placed in include_layout; the same
        // scheme as scroll_WXVGA_3x2 with five rows.
        int[] appWidgetId = WidgetIdManager.getPrefIDs(context, 303);

        for (int mId : appWidgetId) {

            try {
                ArrayList<StockItem> tmpStockList;
                if (items_WXVGA_3x3.containsKey(mId)) {
                    tmpStockList = makeItemList(
                            findFirstSymbolNumByLastSymbol(items_WXVGA_3x3.get(mId)), 5);
                } else {
                    tmpStockList = makeItemList(0, 5);
                }
                // The page's last symbol is what the next tick continues after.
                items_WXVGA_3x3.put(mId, tmpStockList.get(tmpStockList.size() - 1).getSymbol());
                // Create RemoteViews
                RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

                views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                views.setViewVisibility(R.id.include_layout, View.VISIBLE);
                views.setViewVisibility(R.id.nostock, View.GONE);
                views.setViewVisibility(R.id.dbfull, View.GONE);
                views.setViewVisibility(R.id.connectfail, View.GONE);
                views.setViewVisibility(R.id.add_layout, View.GONE);
                views.setViewVisibility(R.id.nowloading, View.GONE);

                RemoteViews viewsInclude = new RemoteViews(context.getPackageName(),
                        R.layout.stock_clock_viewinclude_content_wxvga_3x3);

                // The date comes from mStockList's first stock, not from the page.
                setUpdateText_WXVGA_3x3(views, mStockList);
                views.removeAllViews(R.id.include_layout);
                views.addView(R.id.include_layout, viewsInclude);
                buildInfo_WXVGA_3x3(viewsInclude, tmpStockList, mId);
                update_layout(views, mId, true);
            } catch (Exception e) {
                // skip this widget
            }

        }

    }

    /**
     * Needs a non-empty list; get(0) throws otherwise.
     */
    private void setUpdateText_WXVGA_3x3(RemoteViews views, ArrayList<StockItem> stockList) {
        views.setTextViewText(R.id.notemptyupdatetext,
                Util.getDateStringShort2x(context, stockList.get(0).getUpdateDate()));
    }

    /**
     * Sets only dbfull visible on a fresh 3x3 layout for every 3x3 widget.
     */
    private void setDBFullUI_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);
        views.setViewVisibility(R.id.dbfull, View.VISIBLE);
        update_layout(views, 303);
    }

    /**
     * Redraws the five-row page each 3x3 widget already shows, on one RemoteViews shared by all
     * 3x3 ids, then stores the page's last symbol again.
     */
    private void setNormalUI_WXVGA_3x3(int[] appWidgetId) {

        String lastSymbol = null;

        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }

        if (mStockList == null) {
            mStockList = mDbHelper.selectAllStockMainInfo();
        }

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

        if (mStockList != null && mStockList.size() > 0) {
            hideRefresh_WXVGA_3x3(views);
            ArrayList<StockItem> tmpStockList;

            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            views.setViewVisibility(R.id.include_layout, View.VISIBLE);
            views.setViewVisibility(R.id.nostock, View.GONE);
            views.setViewVisibility(R.id.dbfull, View.GONE);
            views.setViewVisibility(R.id.connectfail, View.GONE);
            views.setViewVisibility(R.id.nowloading, View.GONE);
            views.setViewVisibility(R.id.add_layout, View.GONE);

            int firstSymbolNum = 0;
            for (int mId : appWidgetId) {
                if (items_WXVGA_3x3.containsKey(mId)) {
                    lastSymbol = items_WXVGA_3x3.get(mId);
                }
                if (lastSymbol == null) {
                    firstSymbolNum = 0;
                } else {
                    // Steps back four from the last symbol shown, so the same five rows are drawn
                    // again. indexOf returns -1 when that symbol is gone, which makes the start -5.
                    firstSymbolNum = mStockList.indexOf(getItemBySymbol(lastSymbol)) - 4;
                }
                // A negative start wraps by the list size. With 8 stocks, a last symbol at index 3
                // gives -1, which becomes 7. A missing symbol gives -5, which becomes 3.
                if (firstSymbolNum < 0) {
                    firstSymbolNum += (mStockList.size() - 1) + 1;
                }
                // Five stocks or fewer return the whole list, ignoring the start.
                tmpStockList = makeItemList(firstSymbolNum, 5);
                // The stored value is the last row's symbol, which the next step-back starts from.
                items_WXVGA_3x3.put(mId, tmpStockList.get(tmpStockList.size() - 1).getSymbol());
                setUpdateText_WXVGA_3x3(views, tmpStockList);
                buildInfo_WXVGA_3x3(views, tmpStockList, mId);
                update_layout(views, mId, true);
            }
        } else {
            // no stocks stored
            setEmptyUI_WXVGA_3x3();
        }

    }

    /**
     * Fills five rows with the same per-row rules as buildInfo_WXVGA_3x2, using the 3x3 id tables.
     */
    private void buildInfo_WXVGA_3x3(RemoteViews views, ArrayList<StockItem> quotes, int widgetId) {

        Intent intent;
        PendingIntent pendingIntent;

        for (int i = 0; i < 5; i++) {
            if (quotes.size() > i && quotes.get(i) != null) {

                lastsymbol = quotes.get(i).getSymbol();


                SLog.e("",quotes.get(i).getUpdown() + quotes.get(i).getChange() + quotes.get(i).getName());
                views.setTextViewText(notemptystock_3x3[i], quotes.get(i).getName());

                //intent
                views.setViewVisibility(mainback_3x3[i], View.VISIBLE);
                intent = new Intent(Intent.ACTION_VIEW);

                intent.setComponent(new ComponentName(context, StockView.class));

                intent.putExtra("symbol", quotes.get(i).getSymbol());
                intent.putExtra("WIDGET_ID", widgetId);

                // Widget 2, row 4 gives code 20307.
                pendingIntent = PendingIntent.getActivity(context, widgetId * 10000
                        + 303 + i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(mainback_3x3[i], pendingIntent);

                if ("-".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x3[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x3[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("-", ""));
                    views.setTextViewText(percent_3x3[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("-", "") + "%");
                    views.setTextColor(change_3x3[i], -2818048);
                    views.setTextColor(percent_3x3[i], -2818048);
                    views.setImageViewResource(iconupdown_3x3[i], R.drawable.widget_icon_arrow_down);


                    views.setImageViewResource(iconplusminus_3x3[i], R.drawable.widget_icon_arrow_minus);
                    views.setViewVisibility(iconupdown_3x3[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x3[i], View.VISIBLE);

                } else if ("+".equals(quotes.get(i).getUpdown())) {
                    views.setTextViewText(price_3x3[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x3[i], "" + Util.changeDigitFormat(quotes.get(i).getChange(), context)
                            .replace("+", ""));
                    views.setTextViewText(percent_3x3[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context)
                            .replace("+", "") + "%");
                    views.setTextColor(change_3x3[i], -14768100);
                    views.setTextColor(percent_3x3[i], -14768100);
                    views.setImageViewResource(iconupdown_3x3[i], R.drawable.widget_icon_arrow_up);


                    views.setImageViewResource(iconplusminus_3x3[i], R.drawable.widget_icon_arrow_plus);
                    views.setViewVisibility(iconupdown_3x3[i], View.VISIBLE);
                    views.setViewVisibility(iconplusminus_3x3[i], View.VISIBLE);

                } else {
                    views.setTextViewText(price_3x3[i], Util.changeDigitFormat(quotes.get(i).getPrice(), context));
                    views.setTextViewText(change_3x3[i], Util.changeDigitFormat(quotes.get(i).getChange(), context));
                    views.setTextViewText(percent_3x3[i], Util.changeDigitFormat(quotes.get(i).getChangePercent(), context) + "%");
                    views.setTextColor(change_3x3[i], -13487566);
                    views.setTextColor(percent_3x3[i], -13487566);
                    views.setViewVisibility(iconupdown_3x3[i], View.GONE);
                    views.setViewVisibility(iconplusminus_3x3[i], View.GONE);
                }
            } else {
                SLog.e("", "empay slot");
                //empty
                views.setViewVisibility(mainback_3x3[i], View.GONE);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setComponent(new ComponentName(context,
                        MenuAdd.class));
                intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
                // Empty rows use codes 303 to 307; the last empty row's binding stays on
                // nostock_inflate.
                pendingIntent = PendingIntent.getActivity(context, i + 303, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                views.setOnClickPendingIntent(R.id.nostock_inflate, pendingIntent);
            }
        }

        if (5 == quotes.size()) {
            // All slots filled: hide add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.GONE);
        } else {
            // Free slot left: show add prompt
            views.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
        }

        setNormalEvent_WXVGA_3x3(views);
    }

    /**
     * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 303, and
     * the quotes-delayed text to the finance web page.
     */
    private void setNormalEvent_WXVGA_3x3(RemoteViews views) {

        // update Button Click Event
        Intent intent, action;
        PendingIntent pendingIntent;
        intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        pendingIntent = PendingIntent.getBroadcast(context,
                303, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.notemptyupdatebutton, pendingIntent);
        views.setOnClickPendingIntent(R.id.notemptyupdatetext, pendingIntent);

        // stockquote api
        action = new Intent(Intent.ACTION_VIEW, Uri
                .parse("https://finance.yahoo.com/"));
        pendingIntent = PendingIntent.getActivity(context, 303,
                action, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pendingIntent);
    }

    /**
     * Empty pane for every 3x3 widget, nostock opening MenuAdd.
     */
    private void setEmptyUI_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

        hideRefresh_WXVGA_3x3(views);
        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.VISIBLE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.GONE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        setEmptyEvent_WXVGA_3x3(views);

        update_layout(views, 303);
    }

    private void setEmptyEvent_WXVGA_3x3(RemoteViews views) {

        // add Button Click Event
        Intent intent;
        PendingIntent pendingIntent;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context,
                MenuAdd.class));
        intent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        pendingIntent = PendingIntent.getActivity(context, 303, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.nostock, pendingIntent);
    }

    /**
     * Failure pane for all 3x3 widgets with the spinner off.
     */
    private void showNetworkError_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);

        hideRefresh_WXVGA_3x3(views);

        views.setViewVisibility(R.id.bottom_layout, View.GONE);
        views.setViewVisibility(R.id.include_layout, View.GONE);
        views.setViewVisibility(R.id.nostock, View.GONE);
        views.setViewVisibility(R.id.dbfull, View.GONE);
        views.setViewVisibility(R.id.connectfail, View.VISIBLE);
        views.setViewVisibility(R.id.nowloading, View.GONE);
        views.setViewVisibility(R.id.add_layout, View.GONE);

        update_layout(views, 303);
    }

    /**
     * Replaces the refresh button with the animation on every 3x3 widget.
     */
    private void showRefresh_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);
        views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

        update_layout(views, 303);

    }

    private void hideRefresh_WXVGA_3x3(RemoteViews views) {

        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    private void hideRefresh_WXVGA_3x3() {

        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.stock_clock_content_wxvga_3x3);
        views.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        views.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(views, 303);

    }

	private void showNowLoading_WXVGA_3x3() {
		// This 3x3 path uses the 3x3 layout and code 303.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stock_clock_content_wxvga_3x3);
		hideRefresh_WXVGA_3x3(updateViews);
		updateViews.setViewVisibility(R.id.bottom_layout, View.GONE);
		updateViews.setViewVisibility(R.id.include_layout, View.GONE);
		updateViews.setViewVisibility(R.id.nostock, View.GONE);
		updateViews.setViewVisibility(R.id.dbfull, View.GONE);
		updateViews.setViewVisibility(R.id.connectfail, View.GONE);
		updateViews.setViewVisibility(R.id.nowloading, View.VISIBLE);
		updateViews.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		update_layout(updateViews, 303);
	}

	/**
	 * Pages of seven for type 304, filled into the stockclock_3by4_scroll view placed in
	 * include_layout.
	 */
	private void scroll_WXVGA_3x4() {
		// Shared by all iterations, but overwritten for each widget before it is stored.
		String new_lastSymbol = "";
		int[] ids = WidgetIdManager.getPrefIDs(context, 304);
		for (int i : ids) {
			try {
				ArrayList<StockItem> itemList = null;
				if(items_WXVGA_3x4.containsKey(i))
					itemList = makeItemList(findFirstSymbolNumByLastSymbol(items_WXVGA_3x4.get(i)), 7);
				else
					itemList = makeItemList(0, 7);
				
				// get last symbol
				new_lastSymbol = itemList.get(itemList.size()-1).getSymbol();
				items_WXVGA_3x4.put(i, new_lastSymbol);

				RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);

				updateViews.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
				updateViews.setViewVisibility(R.id.include_layout, View.VISIBLE);
				updateViews.setViewVisibility(R.id.nostock, View.GONE);
				updateViews.setViewVisibility(R.id.dbfull, View.GONE);
				updateViews.setViewVisibility(R.id.connectfail, View.GONE);
				updateViews.setViewVisibility(R.id.add_layout, View.GONE);
				updateViews.setViewVisibility(R.id.nowloading, View.GONE);

				// set not empty window
				RemoteViews subview = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4_scroll);
				// The date comes from mStockList's first stock.
				setUpdateText_WXVGA_3x4(updateViews, mStockList);
				updateViews.removeAllViews(R.id.include_layout);
				updateViews.addView(R.id.include_layout, subview);
				buildInfo_WXVGA_3x4(subview, itemList, i);

				update_layout(updateViews, i, true);
			}catch (Exception e) {
			}
			
		}
	}

	/**
	 * Needs a non-empty list; get(0) throws otherwise.
	 */
	private void setUpdateText_WXVGA_3x4(RemoteViews updateViews, ArrayList<StockItem> stockList) {
		updateViews.setTextViewText(R.id.notemptyupdatetext,
				Util.getDateStringShort2x(context, stockList.get(0).getUpdateDate()));
	}

	/**
	 * Sets only dbfull visible on a fresh 3x4 layout for every 3x4 widget.
	 */
	private void setDBFullUI_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);
		updateViews.setViewVisibility(R.id.dbfull, View.VISIBLE);
		update_layout(updateViews, 304);
	}

	/**
	 * Redraws the seven-row page each 3x4 widget already shows and stores its last symbol again.
	 */
	private void setNormalUI_WXVGA_3x4(int[] ids) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}

		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);

		if (mStockList == null || mStockList.size() <= 0) {
			// No stocks stored: show the empty view.
			setEmptyUI_WXVGA_3x4();
		} else {
			hideRefresh_WXVGA_3x4(updateViews);
			updateViews.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
			updateViews.setViewVisibility(R.id.include_layout, View.VISIBLE);
			updateViews.setViewVisibility(R.id.nostock, View.GONE);
			updateViews.setViewVisibility(R.id.dbfull, View.GONE);
			updateViews.setViewVisibility(R.id.connectfail, View.GONE);
			updateViews.setViewVisibility(R.id.nowloading, View.GONE);
			updateViews.setViewVisibility(R.id.add_layout, View.GONE);

			String new_lastSymbol = null;
			// All 3x4 ids share updateViews, so each later widget's update carries the earlier
			// widgets' rows before its own.
			for (int i : ids) {

				if(items_WXVGA_3x4.containsKey(i)) new_lastSymbol = items_WXVGA_3x4.get(i); 

				int temp_value = 0;
				if (new_lastSymbol == null) {
					temp_value = 0;
				} else {
					// Steps back six from the stored last symbol, so the same seven rows are drawn
					// again. For example, with the symbol at index 8 the page starts at 2. If the
					// symbol is not in the list, indexOf gives -1, so the start is -7.
					temp_value = mStockList.indexOf(getItemBySymbol(new_lastSymbol)) - 6;
				}
				// wrap around to the end of the list
				if (temp_value < 0) {
					temp_value = temp_value + (mStockList.size() - 1) + 1;
				}

				// Seven stocks or fewer return the whole list and ignore the computed start.
				ArrayList<StockItem> itemList = makeItemList(temp_value, 7);

				// get last symbol
				new_lastSymbol = itemList.get(itemList.size()-1).getSymbol();
				items_WXVGA_3x4.put(i, new_lastSymbol);

				setUpdateText_WXVGA_3x4(updateViews, itemList);
				buildInfo_WXVGA_3x4(updateViews, itemList, i);
				update_layout(updateViews, i, true);
			}
		}
	}

	/**
	 * Fills seven rows with the same rules as the other multi-row sizes: hidden empty rows bound
	 * to MenuAdd, filled rows bound to StockView.
	 */
	private void buildInfo_WXVGA_3x4(RemoteViews updateViews, ArrayList<StockItem> itemList, int appWidgetId) {
		for (int i = 0; i < 7; i++) {

			if (itemList.size() <= i || itemList.get(i) == null) {
				// empty row: hide it and let the "add" area open the add menu
				SLog.e("", "empay slot");
				updateViews.setViewVisibility(mainback_3x4[i], View.GONE);

				Intent addIntent = new Intent(Intent.ACTION_VIEW);

				addIntent.setComponent(new ComponentName(this.context, MenuAdd.class));
				addIntent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
				
				// Empty rows use codes 304 to 310; the last empty row's binding stays on
				// nostock_inflate.
				updateViews.setOnClickPendingIntent(R.id.nostock_inflate, PendingIntent.getActivity(context, 304+i,
						addIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			} else {
				lastsymbol = itemList.get(i).getSymbol();
				SLog.e("", itemList.get(i).getUpdown() + itemList.get(i).getChange() + itemList.get(i).getName());

				updateViews.setTextViewText(notemptystock_3x4[i], itemList.get(i).getName());
				updateViews.setViewVisibility(mainback_3x4[i], View.VISIBLE);

				Intent stockViewIntent = new Intent(Intent.ACTION_VIEW);
				stockViewIntent.setComponent(new ComponentName(this.context, StockView.class));
				stockViewIntent.putExtra("symbol", itemList.get(i).getSymbol());
				stockViewIntent.putExtra("WIDGET_ID", appWidgetId);
				// Widget 5, row 6 gives code 50310.
				PendingIntent stockViewPendingIntent = PendingIntent.getActivity(this.context, (appWidgetId * 10000) + 304 + i, stockViewIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				updateViews.setOnClickPendingIntent(mainback_3x4[i], stockViewPendingIntent);

				if ("-".equals(itemList.get(i).getUpdown())) {
					updateViews.setTextViewText(price_3x4[i], Util.changeDigitFormat(itemList.get(i).getPrice(), this.context));
					updateViews.setTextViewText(change_3x4[i], "" + Util.changeDigitFormat(itemList.get(i).getChange(), this.context).replace("-", ""));
					updateViews.setTextViewText(percent_3x4[i], Util.changeDigitFormat(itemList.get(i).getChangePercent(), this.context).replace("-", "") + "%");

					updateViews.setTextColor(change_3x4[i], 0xffd50000);
					updateViews.setTextColor(percent_3x4[i], 0xffd50000);

					updateViews.setImageViewResource(iconupdown_3x4[i], R.drawable.widget_icon_arrow_down);
					updateViews.setImageViewResource(iconplusminus_3x4[i], R.drawable.widget_icon_arrow_minus);
					updateViews.setViewVisibility(iconupdown_3x4[i], View.VISIBLE);
					updateViews.setViewVisibility(iconplusminus_3x4[i], View.VISIBLE);
				} else if ("+".equals(itemList.get(i).getUpdown())) {
					updateViews.setTextViewText(price_3x4[i], Util.changeDigitFormat(itemList.get(i).getPrice(), this.context));
					updateViews.setTextViewText(change_3x4[i], "" + Util.changeDigitFormat(itemList.get(i).getChange(), this.context).replace("+", ""));
					updateViews.setTextViewText(percent_3x4[i], Util.changeDigitFormat(itemList.get(i).getChangePercent(), this.context).replace("+", "") + "%");

					updateViews.setTextColor(change_3x4[i], 0xff1ea81c);
					updateViews.setTextColor(percent_3x4[i], 0xff1ea81c);

					updateViews.setImageViewResource(iconupdown_3x4[i], R.drawable.widget_icon_arrow_up);
					updateViews.setImageViewResource(iconplusminus_3x4[i], R.drawable.widget_icon_arrow_plus);
					updateViews.setViewVisibility(iconupdown_3x4[i], View.VISIBLE);
					updateViews.setViewVisibility(iconplusminus_3x4[i], View.VISIBLE);
				} else {
					updateViews.setTextViewText(price_3x4[i], Util.changeDigitFormat(itemList.get(i).getPrice(), this.context));
					updateViews.setTextViewText(change_3x4[i], Util.changeDigitFormat(itemList.get(i).getChange(), this.context));
					updateViews.setTextViewText(percent_3x4[i], Util.changeDigitFormat(itemList.get(i).getChangePercent(), this.context) + "%");

					updateViews.setTextColor(change_3x4[i], 0xff323232);
					updateViews.setTextColor(percent_3x4[i], 0xff323232);

					updateViews.setViewVisibility(iconupdown_3x4[i], View.GONE);
					updateViews.setViewVisibility(iconplusminus_3x4[i], View.GONE);
				}
			}
		}
		// The add prompt shows unless all seven rows are filled.
		if(7 == itemList.size()) updateViews.setViewVisibility(R.id.nostock_inflate, View.GONE);
		else updateViews.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
		
		setNormalEvent_WXVGA_3x4(updateViews);
	}

	/**
	 * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 304, and
	 * the quotes-delayed text to the finance web page.
	 */
	private void setNormalEvent_WXVGA_3x4(RemoteViews updateViews) {
		/* refresh button */
		Intent refreshIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent p_rIntent = PendingIntent.getBroadcast(context, 304, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.notemptyupdatebutton, p_rIntent);
		updateViews.setOnClickPendingIntent(R.id.notemptyupdatetext, p_rIntent);

		/* Yahoo link */
		Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));

		PendingIntent p_lIntent = PendingIntent.getActivity(context, 304, linkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		updateViews.setOnClickPendingIntent(R.id.notemptyquotesdelayed, p_lIntent);
	}

	/**
	 * Empty pane for every 3x4 widget, nostock opening MenuAdd.
	 */
	private void setEmptyUI_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);
		hideRefresh_WXVGA_3x4(updateViews);
		updateViews.setViewVisibility(R.id.bottom_layout, View.GONE);
		updateViews.setViewVisibility(R.id.include_layout, View.GONE);
		updateViews.setViewVisibility(R.id.nostock, View.VISIBLE);
		updateViews.setViewVisibility(R.id.dbfull, View.GONE);
		updateViews.setViewVisibility(R.id.connectfail, View.GONE);
		updateViews.setViewVisibility(R.id.nowloading, View.GONE);
		updateViews.setViewVisibility(R.id.add_layout, View.GONE);
		setEmptyEvent_WXVGA_3x4(updateViews);
		update_layout(updateViews, 304);
	}

	private void setEmptyEvent_WXVGA_3x4(RemoteViews updateViews) {
		Intent addIntent = new Intent(Intent.ACTION_VIEW);
		addIntent.setComponent(new ComponentName(this.context, MenuAdd.class));
		addIntent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
		PendingIntent pAdd_Intent = PendingIntent.getActivity(context, 304, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.nostock, pAdd_Intent);
	}

	/**
	 * Failure pane for all 3x4 widgets with the spinner off.
	 */
	private void showNetworkError_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);
		hideRefresh_WXVGA_3x4(updateViews);
		updateViews.setViewVisibility(R.id.bottom_layout, View.GONE);
		updateViews.setViewVisibility(R.id.include_layout, View.GONE);
		updateViews.setViewVisibility(R.id.nostock, View.GONE);
		updateViews.setViewVisibility(R.id.dbfull, View.GONE);
		updateViews.setViewVisibility(R.id.connectfail, View.VISIBLE);
		updateViews.setViewVisibility(R.id.nowloading, View.GONE);
		updateViews.setViewVisibility(R.id.add_layout, View.GONE);
		update_layout(updateViews, 304);
	}

	/**
	 * Replaces the refresh button with the animation on every 3x4 widget.
	 */
	private void showRefresh_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(this.context.getPackageName(), R.layout.stockclock_3by4);
		updateViews.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		updateViews.setViewVisibility(R.id.updateAnimation, View.VISIBLE);
		update_layout(updateViews, 304);
	}

	private void hideRefresh_WXVGA_3x4(RemoteViews updateViews) {
		updateViews.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		updateViews.setViewVisibility(R.id.updateAnimation, View.GONE);
	}

	private void hideRefresh_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(this.context.getPackageName(), R.layout.stockclock_3by4);
		updateViews.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		updateViews.setViewVisibility(R.id.updateAnimation, View.GONE);
		update_layout(updateViews, 304);
	}

	/**
	 * Loading pane for every 3x4 widget, carrying the network-unavailable text.
	 */
	private void showNowLoading_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);

		hideRefresh_WXVGA_3x4(updateViews);

		updateViews.setViewVisibility(R.id.bottom_layout, View.GONE);
		updateViews.setViewVisibility(R.id.include_layout, View.GONE);
		updateViews.setViewVisibility(R.id.nostock, View.GONE);
		updateViews.setViewVisibility(R.id.dbfull, View.GONE);
		updateViews.setViewVisibility(R.id.connectfail, View.GONE);
		updateViews.setViewVisibility(R.id.nowloading, View.VISIBLE);
		updateViews.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		update_layout(updateViews, 304);
	}

	/**
	 * Pages of nine for type 305, filled into the stockclock_3by5_scroll view placed in
	 * include_layout.
	 */
	private void scroll_WXVGA_3x5() {
		String new_lastSymbol = "";
		int[] ids = WidgetIdManager.getPrefIDs(context, 305);
		for (int i : ids) {
			try {
				ArrayList<StockItem> itemList = null;
				if(items_WXVGA_3x5.containsKey(i))
					itemList = makeItemList(findFirstSymbolNumByLastSymbol(items_WXVGA_3x5.get(i)), 9);
				else
					itemList = makeItemList(0, 9);
				
				// get last symbol
				new_lastSymbol = itemList.get(itemList.size()-1).getSymbol();
				items_WXVGA_3x5.put(i, new_lastSymbol);
	
				RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by5);
	
				updateViews.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
				updateViews.setViewVisibility(R.id.include_layout, View.VISIBLE);
				updateViews.setViewVisibility(R.id.nostock, View.GONE);
				updateViews.setViewVisibility(R.id.dbfull, View.GONE);
				updateViews.setViewVisibility(R.id.connectfail, View.GONE);
				updateViews.setViewVisibility(R.id.add_layout, View.GONE);
				updateViews.setViewVisibility(R.id.nowloading, View.GONE);
	
				// set not empty window
				RemoteViews subview = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by5_scroll);
				// The date comes from mStockList's first stock.
				setUpdateText_WXVGA_3x5(updateViews, mStockList);
				updateViews.removeAllViews(R.id.include_layout);
				updateViews.addView(R.id.include_layout, subview);
				buildInfo_WXVGA_3x5(subview, itemList, i);
	
				update_layout(updateViews, i, true);
			} catch (Exception e) {
			}
		}
	}

	private void setUpdateText_WXVGA_3x5(RemoteViews updateViews, ArrayList<StockItem> stockList) {
		updateViews.setTextViewText(R.id.notemptyupdatetext,
				Util.getDateStringShort2x(context, stockList.get(0).getUpdateDate()));
	}

	/**
	 * Sets only dbfull visible on a fresh 3x5 layout for every 3x5 widget.
	 */
	private void setDBFullUI_WXVGA_3x5() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by5);

		updateViews.setViewVisibility(R.id.dbfull, View.VISIBLE);

		update_layout(updateViews, 305);
	}

	/**
	 * Redraws the nine-row page each 3x5 widget already shows, on one RemoteViews shared by all
	 * 3x5 ids.
	 */
	private void setNormalUI_WXVGA_3x5(int[] ids) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}

		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by5);

		if (mStockList == null || mStockList.size() <= 0) {
			// No stocks stored: show the empty view.
			setEmptyUI_WXVGA_3x5();
		} else {
			hideRefresh_WXVGA_3x5(updateViews);

			updateViews.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
			updateViews.setViewVisibility(R.id.include_layout, View.VISIBLE);
			updateViews.setViewVisibility(R.id.nostock, View.GONE);
			updateViews.setViewVisibility(R.id.dbfull, View.GONE);
			updateViews.setViewVisibility(R.id.connectfail, View.GONE);
			updateViews.setViewVisibility(R.id.nowloading, View.GONE);
			updateViews.setViewVisibility(R.id.add_layout, View.GONE);

			String new_lastSymbol = null;
			for (int i : ids) {
				ArrayList<StockItem> itemList = null;

				if(items_WXVGA_3x5.containsKey(i)) new_lastSymbol = items_WXVGA_3x5.get(i); 

				int temp_value = 0;
				if (new_lastSymbol == null) {
					temp_value = 0;
				} else {
					// Steps back eight, so the same nine rows are drawn again, with a negative start
					// wrapped once by the list size.
					temp_value = mStockList.indexOf(getItemBySymbol(new_lastSymbol)) - 8;
				}
				// wrap around to the end of the list
				if (temp_value < 0) {
					temp_value = temp_value + (mStockList.size() - 1) + 1;
				}

				// Example: twelve stocks and a last symbol at index 2 give -6, wrapped to 6, so
				// the page is indices 6 to 11 then 0 to 2. Nine stocks or fewer return the whole
				// list.
				itemList = makeItemList(temp_value, 9);

				// get last symbol
				new_lastSymbol = itemList.get(itemList.size()-1).getSymbol();
				items_WXVGA_3x5.put(i, new_lastSymbol);

				// set not empty UI
				setUpdateText_WXVGA_3x5(updateViews, itemList);
				buildInfo_WXVGA_3x5(updateViews, itemList, i);

				update_layout(updateViews, i, true);

			}

		}
	}

	/**
	 * Fills nine rows with the same per-row rules as the other WXVGA sizes, using the 3x5 id
	 * tables.
	 */
	private void buildInfo_WXVGA_3x5(RemoteViews rv, ArrayList<StockItem> item,
			int widgetId) {

		Intent intent;

		for (int index = 0; index < 9; index++) {

			if (item.size() > index && item.get(index) != null) {

				lastsymbol = item.get(index).getSymbol();

				SLog.e("", item.get(index).getUpdown()
						+ item.get(index).getChange()
						+ item.get(index).getName());

				rv.setTextViewText(notemptystock_3x5[index], item.get(index)
						.getName());

				rv.setViewVisibility(mainback_3x5[index], View.VISIBLE);

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(context,
						StockView.class));
				intent.putExtra("symbol", item.get(index).getSymbol());
				intent.putExtra("WIDGET_ID", widgetId);

				// request code unique per widget and row
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, widgetId * 10000 + 305 + index, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(mainback_3x5[index], pendingIntent);

				// updown selects the branch as elsewhere: - and + strip their own sign and show
				// arrows, anything else keeps the values and hides the icons.
				if ("-".equals(item.get(index).getUpdown())) {
					rv.setTextViewText(price_3x5[index],
							Util.changeDigitFormat(item.get(index).getPrice(),
									context));

					rv.setTextViewText(
							change_3x5[index],
							"" + Util.changeDigitFormat(item.get(index).getChange(),context).replace("-", ""));
					rv.setTextViewText(
							percent_3x5[index],
							Util.changeDigitFormat(item.get(index).getChangePercent(),context).replace("-", "") + "%");

					rv.setTextColor(change_3x5[index], -2818048);
					rv.setTextColor(percent_3x5[index], -2818048);

					rv.setImageViewResource(iconupdown_3x5[index],
							R.drawable.widget_icon_arrow_down); 
					rv.setImageViewResource(iconplusminus_3x5[index],
							R.drawable.widget_icon_arrow_minus);
					rv.setViewVisibility(iconupdown_3x5[index], View.VISIBLE);
					rv.setViewVisibility(iconplusminus_3x5[index], View.VISIBLE);

				} else if ("+".equals(item.get(index).getUpdown())) {
					rv.setTextViewText(price_3x5[index],
							Util.changeDigitFormat(item.get(index).getPrice(),
									context));

					rv.setTextViewText(
							change_3x5[index],
							"" + Util.changeDigitFormat(item.get(index).getChange(),context).replace("+", ""));

					rv.setTextViewText(
							percent_3x5[index],
							Util.changeDigitFormat(item.get(index).getChangePercent(),context).replace("+", "") + "%");
					
					rv.setTextColor(change_3x5[index], -14768100);
					rv.setTextColor(percent_3x5[index], -14768100);
					rv.setImageViewResource(iconupdown_3x5[index],
							R.drawable.widget_icon_arrow_up); 
					rv.setImageViewResource(iconplusminus_3x5[index],
							R.drawable.widget_icon_arrow_plus);
					rv.setViewVisibility(iconupdown_3x5[index], View.VISIBLE);
					rv.setViewVisibility(iconplusminus_3x5[index], View.VISIBLE);

				} else {

					rv.setTextViewText(price_3x5[index],
							Util.changeDigitFormat(item.get(index).getPrice(),
									context));

					rv.setTextViewText(
							change_3x5[index],
							Util.changeDigitFormat(item.get(index).getChange(),context));

					rv.setTextViewText(
							percent_3x5[index],
							Util.changeDigitFormat(item.get(index).getChangePercent(),context) + "%");
					
					rv.setTextColor(change_3x5[index], -13487566);
					rv.setTextColor(percent_3x5[index], -13487566);
					rv.setViewVisibility(iconupdown_3x5[index], View.GONE);
					rv.setViewVisibility(iconplusminus_3x5[index], View.GONE);
				}

			} else {
				SLog.e("", "empay slot");
				rv.setViewVisibility(mainback_3x5[index], View.GONE);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(context, MenuAdd.class));
				intent.putExtra("IDLE_LAUNCHED_MENUADD",
						"IDLE_LAUNCHED_MENUADD");

				// Empty rows use codes 305 to 313; the last empty row's binding stays on
				// nostock_inflate.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 305 + index, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.nostock_inflate, pendingIntent);
			}
		}

		// The add prompt shows unless all nine rows are filled.
		if (9 == item.size()) {
			rv.setViewVisibility(R.id.nostock_inflate, View.GONE);
		} else {
			rv.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
		}

		setNormalEvent_WXVGA_3x5(rv);

	}

	/**
	 * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 305, and
	 * the quotes-delayed text to the finance web page.
	 */
	private void setNormalEvent_WXVGA_3x5(RemoteViews rv) {

		Intent Intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent pendingIntent;

		pendingIntent = PendingIntent.getBroadcast(context,
				305, Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setOnClickPendingIntent(R.id.notemptyupdatebutton, pendingIntent);
		rv.setOnClickPendingIntent(R.id.notemptyupdatetext, pendingIntent);

		Intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://finance.yahoo.com/"));
		pendingIntent = PendingIntent.getActivity(context,
				305, Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pendingIntent);

	}

	/**
	 * Empty pane for every 3x5 widget, nostock opening MenuAdd.
	 */
	private void setEmptyUI_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_3by5);

		hideRefresh_WXVGA_3x5(rv);

		rv.setViewVisibility(R.id.bottom_layout, View.GONE);
		rv.setViewVisibility(R.id.include_layout, View.GONE);

		rv.setViewVisibility(R.id.nostock, View.VISIBLE);
		rv.setViewVisibility(R.id.dbfull, View.GONE);
		rv.setViewVisibility(R.id.connectfail, View.GONE);
		rv.setViewVisibility(R.id.nowloading, View.GONE);
		rv.setViewVisibility(R.id.add_layout, View.GONE);

		setEmptyEvent_WXVGA_3x5(rv);
		update_layout(rv, 305);
	}

	private void setEmptyEvent_WXVGA_3x5(RemoteViews rv) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(context, MenuAdd.class));
		intent.putExtra("IDLE_LAUNCHED_MENUADD",
				"IDLE_LAUNCHED_MENUADD");

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				305, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.nostock, pendingIntent);
	}

	/**
	 * Failure pane for all 3x5 widgets with the spinner off.
	 */
	private void showNetworkError_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_3by5);

		hideRefresh_WXVGA_3x5(rv);

		rv.setViewVisibility(R.id.bottom_layout, View.GONE);
		rv.setViewVisibility(R.id.include_layout, View.GONE);

		rv.setViewVisibility(R.id.nostock, View.GONE);
		rv.setViewVisibility(R.id.dbfull, View.GONE);
		rv.setViewVisibility(R.id.connectfail, View.VISIBLE);
		rv.setViewVisibility(R.id.nowloading, View.GONE);
		rv.setViewVisibility(R.id.add_layout, View.GONE);

		update_layout(rv, 305);
	}

	/**
	 * Replaces the refresh button with the animation on every 3x5 widget.
	 */
	private void showRefresh_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_3by5);

		rv.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		rv.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

		update_layout(rv, 305);
	}

	private void hideRefresh_WXVGA_3x5(RemoteViews rv) {
		rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		rv.setViewVisibility(R.id.updateAnimation, View.GONE);
	}

	private void hideRefresh_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_3by5);

		rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		rv.setViewVisibility(R.id.updateAnimation, View.GONE);

		update_layout(rv, 305);
	}

	/**
	 * Loading pane for every 3x5 widget, carrying the network-unavailable text.
	 */
	private void showNowLoading_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_3by5);

		hideRefresh_WXVGA_3x5(rv);

		rv.setViewVisibility(R.id.bottom_layout, View.GONE);
		rv.setViewVisibility(R.id.include_layout, View.GONE);

		rv.setViewVisibility(R.id.nostock, View.GONE);
		rv.setViewVisibility(R.id.dbfull, View.GONE);
		rv.setViewVisibility(R.id.connectfail, View.GONE);
		rv.setViewVisibility(R.id.nowloading, View.VISIBLE);
		rv.setTextViewText(R.id.error_text,
				context.getResources().getString(R.string.network_unavailable));

		update_layout(rv, 305);
	}

	/**
	 * Pages of five for type 404, filled into the inflate_row view placed in include_layout.
	 */
	private void scroll_4x4() {
		ArrayList<StockItem> items;
		for (int widgetId : WidgetIdManager.getPrefIDs(context, 404)) {
			try {
				if (items_4x4.containsKey(widgetId)) {

					items = makeItemList(
							findFirstSymbolNumByLastSymbol(items_4x4
									.get(widgetId)),
							5);
				} else {
					items = makeItemList(0, 5);
				}
				// The page's last symbol is what the next tick continues after.
				items_4x4.put(widgetId,
						items.get(items.size() - 1).getSymbol());
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.stockclock_4x4);

				rv.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
				rv.setViewVisibility(R.id.include_layout, View.VISIBLE);

				rv.setViewVisibility(R.id.nostock, View.GONE);
				rv.setViewVisibility(R.id.dbfull, View.GONE);
				rv.setViewVisibility(R.id.connectfail, View.GONE);
				rv.setViewVisibility(R.id.nowloading, View.GONE);

				RemoteViews inflate;
					inflate = new RemoteViews(context.getPackageName(),
							R.layout.inflate_row);
				// The date comes from mStockList's first stock, in the 4x style.
				setUpdateText_4x4(rv, mStockList);
				rv.removeAllViews(R.id.include_layout);
				rv.addView(R.id.include_layout, inflate);
				buildInfo_4x4(inflate, items, widgetId);
				update_layout(rv, widgetId, true);

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 404, and
	 * the quotes-delayed text to the finance web page.
	 */
	private void setNormalEvent_4x4(RemoteViews rv) {

		Intent Intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent pendingIntent;

		pendingIntent = PendingIntent.getBroadcast(context,
				404, Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setOnClickPendingIntent(R.id.notemptyupdatebutton, pendingIntent);
		rv.setOnClickPendingIntent(R.id.notemptyupdatetext, pendingIntent);

		Intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("https://finance.yahoo.com/"));
		pendingIntent = PendingIntent.getActivity(context,
				404, Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		rv.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pendingIntent);

	}

	/**
	 * Redraws the five-row page each 4x4 widget already shows, stepping back four from its last
	 * symbol, on one RemoteViews shared by all 4x4 ids.
	 */
	private void setNormalUI_4x4(int[] widgetIds) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}
		// When no list is cached, it is built from selectAllStockList with each entry replaced by
		// selectStockMainInfoObject, a different loading path from setUI's selectAllStockMainInfo.
		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockList();
			for (int i = 0; i < mStockList.size(); i++) {
				StockItem item;
					item = mDbHelper.selectStockMainInfoObject(mStockList.get(i));
				mStockList.set(i, item);
			}
		}
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_4x4);
		if (mStockList != null && mStockList.size() > 0) {

			hideRefresh_4x4(rv);
			rv.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
			rv.setViewVisibility(R.id.include_layout, View.VISIBLE);
			rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
			rv.setViewVisibility(R.id.nostock, View.GONE);
				rv.setViewVisibility(R.id.connectfail, View.GONE);
			rv.setViewVisibility(R.id.nowloading, View.GONE);
			rv.setViewVisibility(R.id.dbfull, View.GONE);

			rv.setViewVisibility(R.id.updateAnimation, View.GONE);
			for (int widgetId : widgetIds) {
				int startNumber = 0;
				String startSymbol = null;
				if (items_4x4.containsKey(widgetId))
					startSymbol = items_4x4.get(widgetId);
				// start four items before the last shown symbol, wrapping around the list
				if (startSymbol == null)
					startNumber = 0;
				else
					startNumber = mStockList.indexOf(getItemBySymbol(startSymbol)) - 4;
				// Example: seven stocks and a last symbol at index 2 give -2, wrapped to 5, so the
				// page is 5, 6, 0, 1, 2.
				if (startNumber < 0)
					startNumber = startNumber + (mStockList.size() - 1) + 1;
				ArrayList<StockItem> items = makeItemList(startNumber, 5);
				// Only a non-empty page updates the stored symbol.
				if (items.size() > 0) {
					items_4x4.put(widgetId, items.get(items.size() - 1)
							.getSymbol());
				}
				setUpdateText_4x4(rv, items);
				buildInfo_4x4(rv, items, widgetId);
				update_layout(rv, widgetId, true);
			}
		} else {
			setEmptyUI_4x4();
		}
	}

	/**
	 * Fills the five 4x4 rows. The symbol extra uses the key "symbol", as the 3x5 rows do and as
	 * StockView reads it.
	 */
	private void buildInfo_4x4(RemoteViews rv, ArrayList<StockItem> item,
			int widgetId) {
		// Rows without a stock are hidden and leave add_row bound to MenuAdd with code 404.
		Intent intent;

		for (int index = 0; index < 5; index++) {

			if (item.size() > index && item.get(index) != null) {

				lastsymbol = item.get(index).getSymbol();

				rv.setTextViewText(mInflateName_4x4[index],
						item.get(index).getName());

				rv.setViewVisibility(mInflateLayout_4x4[index], View.VISIBLE);

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(context,
						StockView.class));
				intent.putExtra("symbol", item.get(index).getSymbol());
				intent.putExtra("WIDGET_ID", widgetId);

				// request code unique per widget and row
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, widgetId * 10000 + 404 + index, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(mInflateLayout_4x4[index],
						pendingIntent);

				// A null or empty price shows na for price, change and percent in the neutral
				// color with no icons; otherwise updown selects the branch as in the other sizes.
				if (item.get(index).getPrice() != null
						&& !"".equals(item.get(index).getPrice())) {
					if (item.get(index).getUpdown().equals("-")) {
						rv.setTextViewText(mInflatePrice_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getPrice(), context));
						rv.setTextViewText(
								mInflateChange_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getChange(), context)
										.replace("-", ""));
						rv.setTextViewText(
								mInflatePlusMinusPercent_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getChangePercent(),
										context).replace("-", "")
										+ "%");
						rv.setImageViewResource(mInflateUpdown_4x4[index],
								R.drawable.widget_icon_arrow_down);
						rv.setImageViewResource(mInflatePlusMinus_4x4[index],
								R.drawable.widget_icon_arrow_minus);
						rv.setTextColor(mInflateChange_4x4[index], -2818048);
						rv.setTextColor(
								mInflatePlusMinusPercent_4x4[index], -2818048);

					} else if ("+".equals(item.get(index).getUpdown())) {
						rv.setTextViewText(mInflatePrice_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getPrice(), context));
						rv.setTextViewText(
								mInflateChange_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getChange(), context)
										.replace("+", ""));
						rv.setTextViewText(
								mInflatePlusMinusPercent_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getChangePercent(),
										context).replace("+", "") + "%");

						rv.setImageViewResource(mInflateUpdown_4x4[index],
								R.drawable.widget_icon_arrow_up);
						rv.setImageViewResource(mInflatePlusMinus_4x4[index],
								R.drawable.widget_icon_arrow_plus);
						rv.setTextColor(mInflateChange_4x4[index], -14768100);
						rv.setTextColor(
								mInflatePlusMinusPercent_4x4[index], -14768100);

					} else {
						rv.setTextViewText(mInflatePrice_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getPrice(), context));
						rv.setTextViewText(
								mInflateChange_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getChange(), context));
						rv.setTextViewText(
								mInflatePlusMinusPercent_4x4[index],
								Util.changeDigitFormat(
										item.get(index).getChangePercent(),
										context).replace("+", "") + "%");
						// Resource 0 clears both icons in the neutral branch instead of hiding
						// them.
						rv.setImageViewResource(mInflateUpdown_4x4[index], 0);
						rv.setImageViewResource(mInflatePlusMinus_4x4[index], 0);
						rv.setTextColor(mInflateChange_4x4[index], -13487566);
						rv.setTextColor(
								mInflatePlusMinusPercent_4x4[index], -13487566);
					}

				} else {
					rv.setTextViewText(mInflatePrice_4x4[index], context
							.getResources().getString(R.string.na));
					rv.setTextViewText(mInflateChange_4x4[index], context
							.getResources().getString(R.string.na));
					rv.setTextViewText(mInflatePlusMinusPercent_4x4[index],
							context.getResources().getString(R.string.na) + "%");
					rv.setImageViewResource(mInflateUpdown_4x4[index],
							0);
					rv.setImageViewResource(mInflatePlusMinus_4x4[index], 0);
					rv.setTextColor(mInflateChange_4x4[index], -13487566);
					rv.setTextColor(mInflatePlusMinusPercent_4x4[index], -13487566);
				}

			} else {
				rv.setViewVisibility(mInflateLayout_4x4[index], View.GONE);

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(context, MenuAdd.class));
				intent.putExtra("IDLE_LAUNCHED_MENUADD",
						"IDLE_LAUNCHED_MENUADD");
				
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 404, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.add_row,
						pendingIntent);
			}
		}

		// add_row is shown unless all five rows are filled.
		if (5 == item.size()) {
			rv.setViewVisibility(R.id.add_row, View.GONE);
		} else {
			rv.setViewVisibility(R.id.add_row, View.VISIBLE);
		}

		setNormalEvent_4x4(rv);

	}

	/**
	 * The empty pane's nostock opens MenuAdd through a PendingIntent with code 404.
	 */
	private void setEmptyEvent_4x4(RemoteViews rv) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName(context, MenuAdd.class));
		intent.putExtra("IDLE_LAUNCHED_MENUADD",
				"IDLE_LAUNCHED_MENUADD");

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				404, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.nostock, pendingIntent);
	}

	/**
	 * Empty pane for every 4x4 widget. The rows are added to include_layout and then hidden,
	 * nostock is shown, and the refresh button is restored.
	 */
	private void setEmptyUI_4x4() {
		SLog.e("", "emptyUI<<<<<<<<<<<<");
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_4x4);
		RemoteViews inflater;

			inflater = new RemoteViews(context.getPackageName(),
					R.layout.inflate_row);
		rv.removeAllViews(R.id.include_layout);
		rv.addView(R.id.include_layout, inflater);

		rv.setViewVisibility(R.id.bottom_layout, View.GONE);

		rv.setViewVisibility(R.id.nostock, View.VISIBLE);
		rv.setViewVisibility(R.id.include_layout, View.GONE);

		rv.setViewVisibility(R.id.connectfail, View.GONE);
		rv.setViewVisibility(R.id.nowloading, View.GONE);
		rv.setViewVisibility(R.id.dbfull, View.GONE);

		rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		rv.setViewVisibility(R.id.updateAnimation, View.GONE);

		setEmptyEvent_4x4(rv);
		update_layout(rv, 404);
	}

	/**
	 * Unlike the other showRefresh methods, it also shows include_layout and hides the status
	 * panes before switching to the animation.
	 */
	private void showRefresh_4x4() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_4x4);

		rv.setViewVisibility(R.id.include_layout, View.VISIBLE);
		rv.setViewVisibility(R.id.nostock, View.GONE);
		rv.setViewVisibility(R.id.connectfail, View.GONE);
		rv.setViewVisibility(R.id.nowloading, View.GONE);
		rv.setViewVisibility(R.id.dbfull, View.GONE);

		rv.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		rv.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

		update_layout(rv, 404);

	}

	private void hideRefresh_4x4(RemoteViews rv) {
		rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		rv.setViewVisibility(R.id.updateAnimation, View.GONE);
	}

    /**
     * Full-database pane for all 4x4 widgets with every other pane hidden.
     */
    private void setDBFullUI_4x4() {
        RemoteViews updateViews_4x4 = new RemoteViews(context.getPackageName(), 2130903067);

        updateViews_4x4.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.dbfull, View.VISIBLE);
        updateViews_4x4.setViewVisibility(R.id.connectfail, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(updateViews_4x4, 404);
    }

    /**
     * Failure pane for all 4x4 widgets with the spinner off.
     */
    private void showNetworkError_4x4() {
        RemoteViews updateViews_4x4 = new RemoteViews(context.getPackageName(), 2130903067);

        hideRefresh_4x4(updateViews_4x4);
        updateViews_4x4.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.dbfull, View.GONE);
        updateViews_4x4.setViewVisibility(R.id.connectfail, View.VISIBLE);
        updateViews_4x4.setViewVisibility(R.id.nowloading, View.GONE);

        update_layout(updateViews_4x4, 404);
    }

    /**
     * Pushes a fresh 4x4 layout with the refresh button back and the animation hidden to all 4x4
     * widgets.
     */
    private void hideRefresh_4x4() {
        RemoteViews updateViews_4x4 = new RemoteViews(context.getPackageName(), 2130903067);

        updateViews_4x4.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        updateViews_4x4.setViewVisibility(R.id.updateAnimation, View.GONE);

        update_layout(updateViews_4x4, 404);
    }

    /**
     * Full-database pane for all 4x2 widgets with every other pane hidden.
     */
    private void setDBFullUI_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);
        updateViews_4x2.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.dbfull, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.connectfail, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
        update_layout(updateViews_4x2, 402);
    }

    /**
     * Failure pane for all 4x2 widgets with the spinner off.
     */
    private void showNetworkError_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);

        hideRefresh_4x2(updateViews_4x2);
        updateViews_4x2.setViewVisibility(R.id.bottom_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.include_layout, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.dbfull, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.connectfail, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
        update_layout(updateViews_4x2, 402);
    }

    /**
     * Pushes a fresh 4x2 layout with the refresh button back to all 4x2 widgets.
     */
    private void hideRefresh_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);

        updateViews_4x2.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.updateAnimation, View.GONE);
        update_layout(updateViews_4x2, 402);
    }

    private void hideRefresh_4x2(RemoteViews up) {
        up.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        up.setViewVisibility(R.id.updateAnimation, View.GONE);
    }

    /**
     * As with showRefresh_4x4, include_layout is shown and the status panes hidden before the
     * animation replaces the button.
     */
    private void showRefresh_4x2() {
        RemoteViews updateViews_4x2 = new RemoteViews(context.getPackageName(), 2130903065);

        updateViews_4x2.setViewVisibility(R.id.include_layout, View.VISIBLE);
        updateViews_4x2.setViewVisibility(R.id.nostock, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.connectfail, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.dbfull, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
        updateViews_4x2.setViewVisibility(R.id.updateAnimation, View.VISIBLE);
        update_layout(updateViews_4x2, 402);
    }

    /**
     * Moves each 4x2 widget one stock forward. The page size is 1, so makeItemList returns the
     * stock after the stored symbol, or the whole one-stock list when only one exists.
     */
    private void scroll_4x2() {
        int[] widgetIds = WidgetIdManager.getPrefIDs(context, 402);
        ArrayList<StockItem> stockList = null;
        RemoteViews wview;
        RemoteViews inflaterView;

        for (int wid : widgetIds) {
            try {
                if (items_4x2.containsKey(wid)) {
                    // This local lastsymbol hides the field of the same name.
                    String lastsymbol = items_4x2.get(wid);
                    int lastnum = findFirstSymbolNumByLastSymbol(lastsymbol);

                    stockList = makeItemList(lastnum, 1);
                } else {
                    stockList = makeItemList(0, 1);
                }
                // The stored symbol is the stock now shown, the one the next tick moves on from.
                items_4x2.put(wid, stockList.get(stockList.size() - 1).getSymbol());

                wview = new RemoteViews(context.getPackageName(), 2130903065);
                wview.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
                wview.setViewVisibility(R.id.include_layout, View.VISIBLE);
                wview.setViewVisibility(R.id.nostock, View.GONE);
                wview.setViewVisibility(R.id.dbfull, View.GONE);
                wview.setViewVisibility(R.id.connectfail, View.GONE);
                wview.setViewVisibility(R.id.nowloading, View.GONE);

                inflaterView = new RemoteViews(context.getPackageName(), 2130903066);
                // The date comes from mStockList's first stock, in the 4x style.
                setUpdateText_4x2(wview, mStockList);
                wview.removeAllViews(R.id.include_layout);
                wview.addView(R.id.include_layout, inflaterView);

                buildInfo_4x2(inflaterView, stockList, wid);
                update_layout(wview, wid, true);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * The empty pane's nostock opens MenuAdd through a PendingIntent with code 402.
     */
    private void setEmptyEvent_4x2(RemoteViews up) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setComponent(new ComponentName(context, MenuAdd.class));
        i.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
        PendingIntent pi = PendingIntent.getActivity(context, 402,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        up.setOnClickPendingIntent(R.id.nostock, pi);
    }

    /**
     * Binds the refresh button and update text to the MANUAL_REFRESH broadcast with code 402, and
     * the quotes-delayed text to the finance web page.
     */
    private void setNormalEvent_4x2(RemoteViews up) {
        Intent refresh_intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
        PendingIntent pi_refresh = PendingIntent.getBroadcast(context, 402,
                refresh_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        up.setOnClickPendingIntent(R.id.notemptyupdatebutton, pi_refresh);
        up.setOnClickPendingIntent(R.id.notemptyupdatetext, pi_refresh);

        Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));
        PendingIntent pi_browser = PendingIntent.getActivity(context, 402,
                browser_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        up.setOnClickPendingIntent(R.id.notemptyquotesdelayed, pi_browser);
    }

    /**
     * One-row version of buildInfo_4x4, with the same na fallback for a missing price and the same
     * three-way updown branch, applied to the 4x2 id tables.
     */
    private void buildInfo_4x2(RemoteViews inflaterView, ArrayList<StockItem> stockList, int wid) {
        for (int i = 0; i < 1; i++) {
            if (stockList.size() > i && stockList.get(i) != null) {
                lastsymbol = stockList.get(i).getSymbol();
                inflaterView.setTextViewText(mInflateName_4x2[i], stockList.get(i).getName());
                inflaterView.setViewVisibility(mInflateLayout_4x2[i], View.VISIBLE);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // run StockView activity
                intent.setComponent(new ComponentName(context, StockView.class));
                intent.putExtra("symbol", stockList.get(i).getSymbol());
                intent.putExtra("WIDGET_ID", wid);
                // The request code is unique per widget and row, for example wid 7, row 0 gives
                // 70402. Extras do not count when PendingIntents are matched, so with a shared
                // code FLAG_UPDATE_CURRENT would give every widget the last symbol and WIDGET_ID.
                // The product leaves int range once wid exceeds 214748.
                PendingIntent pi = PendingIntent.getActivity(context,
                        wid * 10000 + 402 + i,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                inflaterView.setOnClickPendingIntent(mInflateLayout_4x2[i], pi);

                // A null or empty price falls to the na texts further down, with the neutral color
                // and no icons.
                if (stockList.get(i).getPrice() != null
                        && (!"".equals(stockList.get(i).getPrice()))) {
                    if (stockList.get(i).getUpdown().equals("-")) {
                        inflaterView.setTextViewText(mInflatePrice_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getPrice(), context));
                        inflaterView.setTextViewText(mInflateChange_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChange(), context)
                                        .replace("-", ""));
                        inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChangePercent(), context)
                                        .replace("-", "") + "%");
                        inflaterView.setImageViewResource(mInflateUpdown_4x2[i],
                                R.drawable.widget_icon_arrow_down);
                        inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i],
                                R.drawable.widget_icon_arrow_minus);
                        inflaterView.setTextColor(mInflateChange_4x2[i], -2818048);
                        inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -2818048);

                    } else if ("+".equals(stockList.get(i).getUpdown())) {
                        inflaterView.setTextViewText(mInflatePrice_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getPrice(), context));
                        inflaterView.setTextViewText(mInflateChange_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChange(), context)
                                        .replace("+", ""));
                        inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChangePercent(), context)
                                        .replace("+", "") + "%");
                        inflaterView.setImageViewResource(mInflateUpdown_4x2[i],
                                R.drawable.widget_icon_arrow_up);
                        inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i],
                                R.drawable.widget_icon_arrow_plus);
                        inflaterView.setTextColor(mInflateChange_4x2[i], -14768100);
                        inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -14768100);

                    } else {
                        inflaterView.setTextViewText(mInflatePrice_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getPrice(), context));
                        inflaterView.setTextViewText(mInflateChange_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChange(), context));
                        inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                                Util.changeDigitFormat(stockList.get(i).getChangePercent(), context)
                                        .replace("+", "") + "%");
                        inflaterView.setImageViewResource(mInflateUpdown_4x2[i], 0);
                        inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i], 0);
                        inflaterView.setTextColor(mInflateChange_4x2[i], -13487566);
                        inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -13487566);
                    }
                } else {
                    inflaterView.setTextViewText(mInflatePrice_4x2[i], context.getResources()
                            .getString(R.string.na));

                    inflaterView.setTextViewText(mInflateChange_4x2[i], context.getResources()
                            .getString(R.string.na));

                    inflaterView.setTextViewText(mInflatePlusMinusPercent_4x2[i],
                            context.getResources().getString(R.string.na) + "%");
                    inflaterView.setImageViewResource(mInflateUpdown_4x2[i], 0);
                    inflaterView.setImageViewResource(mInflatePlusMinus_4x2[i], 0);
                    inflaterView.setTextColor(mInflateChange_4x2[i], -13487566);
                    inflaterView.setTextColor(mInflatePlusMinusPercent_4x2[i], -13487566);
                }
            } else {
                // With no stock the row is hidden and add_row opens MenuAdd.
                inflaterView.setViewVisibility(mInflateLayout_4x2[i], View.GONE);
                Intent lintent = new Intent(Intent.ACTION_VIEW);
                lintent.setComponent(new ComponentName(context, MenuAdd.class));
                lintent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
                PendingIntent lpi = PendingIntent.getActivity(context, 402,
                        lintent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                inflaterView.setOnClickPendingIntent(R.id.add_row, lpi);
            }
        }

        // add_row is hidden only when the page holds exactly one stock, which makeItemList returns
        // for any non-empty list.
        if (1 == stockList.size()) {
            inflaterView.setViewVisibility(R.id.add_row, View.GONE);
        } else {
            inflaterView.setViewVisibility(R.id.add_row, View.VISIBLE);
        }
        setNormalEvent_4x2(inflaterView);
    }

    /**
     * Empty pane for every 4x2 widget: the row is added to include_layout and then hidden, nostock
     * is shown, and the refresh button is restored.
     */
    private void setEmptyUI_4x2() {
        SLog.e("", "emptyUI<<<<<<<<<<<<");
        RemoteViews up;
        RemoteViews inflaterView;

        up = new RemoteViews(context.getPackageName(), 2130903065);
        inflaterView = new RemoteViews(context.getPackageName(), 2130903066);

        up.removeAllViews(R.id.include_layout);
        up.addView(R.id.include_layout, inflaterView);

        up.setViewVisibility(R.id.bottom_layout, View.GONE);
        up.setViewVisibility(R.id.nostock, View.VISIBLE);
        up.setViewVisibility(R.id.include_layout, View.GONE);
        up.setViewVisibility(R.id.connectfail, View.GONE);
        up.setViewVisibility(R.id.nowloading, View.GONE);
        up.setViewVisibility(R.id.dbfull, View.GONE);
        up.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
        up.setViewVisibility(R.id.updateAnimation, View.GONE);

        setEmptyEvent_4x2(up);
        update_layout(up, 402);
    }

    /**
     * Redraws each 4x2 widget with its stored stock, on one RemoteViews shared by all 4x2 ids.
     */
    private void setNormalUI_4x2(int[] allWidgets) {
        if (null == mDbHelper) {
            mDbHelper = new DBHelper(context);
        }

        // Same loading path as setNormalUI_4x4 when no list is cached.
        if (null == mStockList) {
            mStockList = mDbHelper.selectAllStockList();

            for (int i = 0; i < mStockList.size(); i++) {
                StockItem stockItem = mStockList.get(i);
                stockItem = mDbHelper.selectStockMainInfoObject(stockItem);
                mStockList.set(i, stockItem);
            }
        }

        if (mStockList != null && mStockList.size() > 0) {

            RemoteViews rviews_4x2 = new RemoteViews(context.getPackageName(),
                    2130903065);
            hideRefresh_4x2(rviews_4x2);

            rviews_4x2.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
            rviews_4x2.setViewVisibility(R.id.include_layout, View.VISIBLE);
            rviews_4x2.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
            rviews_4x2.setViewVisibility(R.id.nostock, View.GONE);
            rviews_4x2.setViewVisibility(R.id.connectfail, View.GONE);
            rviews_4x2.setViewVisibility(R.id.nowloading, View.GONE);
            rviews_4x2.setViewVisibility(R.id.dbfull, View.GONE);
            rviews_4x2.setViewVisibility(R.id.updateAnimation, View.GONE);

            for (int wid : allWidgets) {
                String symbol;

                if (items_4x2.containsKey(wid)) {
                    symbol = items_4x2.get(wid);
                } else {
                    symbol = mStockList.get(0).getSymbol();
                }
                // Unlike the multi-row sizes, the start is the stored symbol's own index rather
                // than a step back, since a page is one stock; Math.max lifts the -1 from indexOf
                // to 0. A symbol at index 3 gives start 3 and the same stock again.
                ArrayList<StockItem> stockList = makeItemList(Math.max(0, mStockList.indexOf(getItemBySymbol(symbol))), 1);
                // Each widget keeps the stock it shows (the first one for a new widget or a
                // symbol no longer in the list).
                items_4x2.put(wid, stockList.get(0).getSymbol());

                setUpdateText_4x2(rviews_4x2, stockList);
                buildInfo_4x2(rviews_4x2, stockList, wid);
                update_layout(rviews_4x2, wid, true);
            }
        } else {
            setEmptyUI_4x2();
        }

    }

    /**
     * Each widget type scrolls only when the list is longer than its threshold. For example, 404
     * needs at least 6 stocks and 401 needs at least 2.
     */
    private class AutoScroller extends Handler {
        /**
         * Pages every active type whose list is long enough, then schedules its own next tick.
         */
        @Override
        public void handleMessage(Message msg) {
            // Without a context or a loaded list, nothing scrolls and no next tick is scheduled,
            // which ends the chain until checkAutoScroll starts a new one.
            if (context != null && mStockList != null) {
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 401)) {
                    scroll_4x1();
                }
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 201)) {
                    scroll_2x1();
                }
                if (mStockList.size() > 3 && WidgetIdManager.isActive(context, 202)) {
                    scroll_2x2();
                }
                if (mStockList.size() > 6 && WidgetIdManager.isActive(context, 204)) {
                    scroll_2x4();
                }
                if (mStockList.size() > 5 && WidgetIdManager.isActive(context, 404)) {
                    scroll_4x4();
                }
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 402)) {
                    scroll_4x2();
                }
                if (mStockList.size() > 1 && WidgetIdManager.isActive(context, 301)) {
                    scroll_WXVGA_3x1();
                }
                if (mStockList.size() > 3 && WidgetIdManager.isActive(context, 302)) {
                    scroll_WXVGA_3x2();
                }
                if (mStockList.size() > 5 && WidgetIdManager.isActive(context, 303)) {
                    scroll_WXVGA_3x3();
                }
                if (mStockList.size() > 7 && WidgetIdManager.isActive(context, 304)) {
                    scroll_WXVGA_3x4();
                }
                if (mStockList.size() > 9 && WidgetIdManager.isActive(context, 305)) {
                    scroll_WXVGA_3x5();
                }
                // schedule the next scroll step
                scroller.removeMessages(0);
                // The delay is recomputed on every tick through getNextScrollTime, so a new time
                // from Util applies from the next tick.
                scroller.sendEmptyMessageDelayed(0, getNextScrollTime());
            }
        }
    }
    
}
