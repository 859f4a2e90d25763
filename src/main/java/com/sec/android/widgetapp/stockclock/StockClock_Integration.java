package com.sec.android.widgetapp.stockclock;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * App widget provider that fills the stock widget layouts and drives periodic refresh through
 * HttpResultReceiver callbacks. Android creates a fresh receiver instance for each broadcast, so
 * state that has to last between broadcasts is kept in the static fields. Instance fields start
 * over every time.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver{
	private Context context;
	
	/**
	 * Static, so one manager and one set of flags is shared by every provider instance and every
	 * widget size in the process.
	 */
	private static HttpDataManager mHttpDataManager = null;
	private static boolean isFirst = false;
	private static boolean isHomeActive = true;
	
	/**
	 * Instance state. It is reset whenever a new provider instance handles a broadcast, so it
	 * cannot carry a cancel across broadcasts.
	 */
	private boolean mRefreshCanceled = false;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that first initializes this class.
	 * Posts run on that thread, not on the caller's.
	 */
	private static Handler mPostHandler = new Handler();	
	private static ArrayList<StockItem> mStockList;
	private static DBHelper mDbHelper;
	
	private static HashMap <Integer, String> items_WXVGA_3x1 = new HashMap <Integer, String>();
	
	/**
	 * Number of stock slots in the 3x1 layout. Each WXVGA count must equal the length of the
	 * matching id arrays, or a loop over the count will index past the array or leave slots
	 * unfilled.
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
    
    private static boolean FLAG_FOR_AUTOSCROLLING = false;
    private static boolean AUTOSCROLL_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED_SCROLL = false;
    
    private static boolean FLAG_FOR_AUTOREFRESHING = false;
    private static boolean AUTOREFRESH_AFTER_CONNECTED = false;
    private static boolean CHECK_AFTER_CONNECTED = false;
    
    /** index in 3x2 widget */
    private int[] price_3x2;
    private int[] change_3x2;
    private int[] percent_3x2;
    private int[] iconupdown_3x2;
    private int[] iconplusminus_3x2;  
    private int[] notemptystock_3x2;
    private int[] mainback_3x2;
    
    /** index in 3x3 widget */
    private int[] price_3x3;
    private int[] change_3x3;
    private int[] percent_3x3;
    private int[] iconupdown_3x3;
    private int[] iconplusminus_3x3; 
    private int[] notemptystock_3x3;
    private int[] mainback_3x3;
    
    /** index in 3x4 widget */
    private int[] price_3x4;
    private int[] change_3x4;
    private int[] percent_3x4;
    private int[] iconupdown_3x4;
    private int[] iconplusminus_3x4;  
    private int[] notemptystock_3x4;
    private int[] mainback_3x4;
    
    /** index in 3x5 widget */
    private int[] price_3x5;
    private int[] change_3x5;
    private int[] percent_3x5;
    private int[] iconupdown_3x5;
    private int[] iconplusminus_3x5; 
    private int[] notemptystock_3x5;
    private int[] mainback_3x5;
    
    /** index in 2x2 widget */
    private int[] price_2x2;
    private int[] change_2x2;
    private int[] percent_2x2;
    private int[] iconupdown_2x2;
    private int[] iconplusminus_2x2;  
    private int[] notemptystock_2x2;
    private int[] mainback_2x2;
    
    /** index in 2x4 widget */
    private int[] mInflateName_2x4;
	private int[] mInflateChange_2x4;
	private int[] mInflatePlusMinus_2x4;
	private int[] mInflatePrice_2x4;
	private int[] mInflateUpdown_2x4;
	private int[] mInflatePlusMinusPercent_2x4;
	private int[] mInflateLayout_2x4;
	
	/** index in 4x4 widget */
    private int[] mInflateName_4x4;
	private int[] mInflateChange_4x4;
	private int[] mInflatePlusMinus_4x4;
	private int[] mInflatePrice_4x4;
	private int[] mInflateUpdown_4x4;
	private int[] mInflatePlusMinusPercent_4x4;
	private int[] mInflateLayout_4x4;
	
	/** index in 4x2 widget */
    private int[] mInflateName_4x2;
	private int[] mInflateChange_4x2;
	private int[] mInflatePlusMinus_4x2;
	private int[] mInflatePrice_4x2;
	private int[] mInflateUpdown_4x2;
	private int[] mInflatePlusMinusPercent_4x2;
	private int[] mInflateLayout_4x2;
	
    /**
     * SimpleDateFormat is not thread-safe. These formatters are per instance and are only used
     * from the handler's thread here. The pattern is 24-hour, so 13:05:09 prints as "13:05:09",
     * not as a 12-hour time.
     */
    SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    
    String lastsymbol = "";
    
	/**
	 * The counts are final and are assigned only here. Any added constructor must assign all five
	 * exactly once.
	 */
	public StockClock_Integration(){
		// The slot counts step by two per row: 3x1=1, 3x2=3, 3x3=5, 3x4=7, 3x5=9.
		WXVGA_3x1_ITEMS_COUNT = 1;
		WXVGA_3x2_ITEMS_COUNT = 3;
		WXVGA_3x3_ITEMS_COUNT = 5;
		WXVGA_3x4_ITEMS_COUNT = 7;
		WXVGA_3x5_ITEMS_COUNT = 9;
		// The seven 3x2 arrays are parallel. Index i in each one names a view in stock slot i, so
		// all seven must keep the same order and length (3).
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
		// The 3x3 arrays repeat the 3x2 ids and add slots four and five. The same R.id values are
		// reused across layout sizes, so an id only has meaning inside the layout being built.
		// Length 5 matches WXVGA_3x3_ITEMS_COUNT.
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
        // 3x4 extends the same id sequence to seven slots, matching WXVGA_3x4_ITEMS_COUNT = 7.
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
        // 3x5 extends it to nine slots, matching WXVGA_3x5_ITEMS_COUNT = 9.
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
		// 2x2 uses the same three slot ids as 3x2 but in its own arrays, so either size can change
		// without affecting the other. It has no count constant, so its slot count is the array
		// length, 3.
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
	        // 2x4 uses a different id family (clock_name_N, clock_price_N, and so on) and has six
	        // slots. These seven arrays are parallel by index like the 3xN ones.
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
	            
	            
	            // 4x4 uses the same id family as 2x4 but stops at five slots. Index 5 is valid for
	            // 2x4 and out of range here.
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
                
                // 4x2 shows a single stock, so every array has exactly one element and only index
                // 0 is valid.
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
	 * Self-rescheduling timer that uses message code 0. Each tick schedules the next one and then
	 * refreshes only if the stored last time has been reached. Because it is an inner class, it
	 * reads the enclosing instance's context and sdf.
	 */
	private class AutorefreshHandler extends Handler{
		@Override
	    public void handleMessage(Message msg) {
	        long now = System.currentTimeMillis();
	        // Uses the context of the provider instance that created this handler, not that of any
	        // later instance.
	        long lasttime = Util.getLastTime(context);
	        // True when the stored time is at or before now, for example lasttime=1000, now=1000
	        // gives true.
	        boolean need_refresh =  (lasttime<=now)? true : false;
	        // need_refresh is passed on, so the next time it returns can depend on whether this
	        // tick refreshes.
	        long nexttime = Util.getNextTime(context, false , need_refresh);
	        // format is given a long. SimpleDateFormat treats a Number as epoch milliseconds.
	        SLog.e("", "nexttime=" + sdf.format(nexttime));
	        
	        // Drops any pending tick first, so at most one code-0 message is queued and repeated
	        // calls do not stack timers.
	        removeMessages(0);
	        // The delay is relative to the same now used above. If nexttime is already past, the
	        // negative delay is treated as zero and the tick runs at once.
	        sendEmptyMessageDelayed(0, nexttime - now);
	        // Set on every tick, whether or not this tick refreshes.
	        FLAG_FOR_AUTOREFRESHING = true;
	        // The next tick is already queued at this point, so the schedule continues even if
	        // autorefreshAllStock fails.
	        if(need_refresh){
	            SLog.e("", "need refresh = true");
	            autorefreshAllStock();
	        }
	    }
	}
	
	private static AutoScroller scroller;
	/**
	 * A static reference to an inner-class handler keeps the provider instance that created it,
	 * and that instance's context, reachable for the life of the process.
	 */
	private static AutorefreshHandler refreshhandler;
    
}
