package com.sec.android.widgetapp.stockclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.menu.MenuAdd;
import com.sec.android.widgetapp.stockclock.stockview.StockView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * App widget provider that draws the stock widgets in 2x1, 3x1 and 3x2 sizes. Each size has one
 * screen state per method: normal, empty, database full, network error and loading.
 */
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver{
	/**
	 * Every helper reads this context, so it must be set before any of them runs.
	 */
	private Context context;
	
	private void setNormalEvent_2x1(RemoteViews views, StockItem item, int id) {
		Intent updateIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		// The refresh broadcast carries no widget-specific extras, so all 2x1 widgets can share
		// request code 201.
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 201, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyupdatebutton, updatePendingIntent);
		views.setOnClickPendingIntent(R.id.notemptyupdatetext, updatePendingIntent);
		
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setComponent(new ComponentName(context, StockView.class));
		intent.putExtra("symbol", item.getSymbol());
		intent.putExtra("WIDGET_ID", id);
		// Each widget gets its own request code, id plus 201, for example 208 for widget 7. With
		// FLAG_UPDATE_CURRENT, two widgets sharing a code would share one PendingIntent, because
		// extras are not compared. The later widget's symbol would then replace the earlier one's.
		int index = Integer.valueOf(id).intValue()+201;
		PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.existstock, contentIntent);
		views.setOnClickPendingIntent(R.id.bg_selector, contentIntent);
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/")); 
		// This reuses code 201 but stays a separate PendingIntent from the others, because its
		// intent has a data URI and no component.
		contentIntent = PendingIntent.getActivity(context, 201, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, contentIntent);
	}
	
	/**
	 * Shown when there are no stocks. Tapping the message or the background opens MenuAdd.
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
    	
    	// 201 is the same code this class pairs with the 2x1 layout throughout.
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
	 * Swaps the refresh button for the progress animation. hideRefresh_2x1 reverses the swap.
	 */
	private void showRefresh_2x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_2x1);
		views.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		views.setViewVisibility(R.id.updateAnimation, View.VISIBLE);
		update_layout(views, 201);
	}
	
	/**
	 * This overload only edits the given views, so a caller can fold it into a larger update. The
	 * no-argument overload pushes the change on its own.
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
	 * These maps are static because the provider object does not keep state between broadcasts.
	 * Each maps a widget id to the symbol it showed last, so the next scroll continues from there.
	 * The contents last only as long as the process.
	 */
	private static HashMap<Integer, String> items_WXVGA_3x1 = new HashMap<Integer, String>();
	private static DBHelper mDbHelper;

	private void scroll_WXVGA_3x1() {
		// Any exception for one widget is swallowed by the catch below. That widget is skipped on
		// this tick and the loop goes on to the next id.
		for (int id : WidgetIdManager.getPrefIDs(context, 301)) {
			try {
				// continue after the symbol this widget showed last
				String lastSymbol = items_WXVGA_3x1.get(id);
				// A widget with no saved symbol starts at the first stock in the list.
				int cursor = 0;
				if (lastSymbol != null) {
					cursor = findFirstSymbolNumByLastSymbol(lastSymbol);
				}
				
				StockItem item = mStockList.get(cursor);
				// The map is updated before the views are built, so a later failure in this
				// iteration still moves the widget forward next time.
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
				
				// Clearing the container first leaves it holding only this one scroll layout.
				views.removeAllViews(R.id.include_layout);
				views.addView(R.id.include_layout, scrollView);
				
				buildInfo_WXVGA_3x1(scrollView, item, id);
				update_layout(views, id, true);				
			} catch (Exception e) {
			}
		}
	}
	
	private void setUpdateText_WXVGA_3x1(RemoteViews views, StockItem item) {
		// The update text is set only for a non-null, non-empty date; otherwise the text is left
		// unset.
		if (item != null && item.getUpdateDate() != null) {	
			if (!"".equals(item.getUpdateDate())) {
				views.setTextViewText(R.id.notemptyupdatetext, Util.getDateStringShort2x(context, item.getUpdateDate()));
			}
		}
	}

	private void setDBFullUI_WXVGA_3x1() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x1);
    	views.setViewVisibility(R.id.dbfull, View.VISIBLE);
    	update_layout(views, 301);
	}
	
	private void setNormalUI_WXVGA_3x1(int[] ids) {
		// The stock list is loaded only while mStockList is null. After that, the static copy is
		// reused.
		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}
		if (mStockList != null && mStockList.size() > 0) {
			// One views object is shared by every id in the loop. Actions from earlier ids stay in
			// it, and later setters on the same view override them.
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
					// Safe only because the size check above guarantees at least one stock.
					symbol = mStockList.get(0).getSymbol();
				}
				// Storing the symbol here gives the next scroll a starting point.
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
	 * Nothing is drawn for a null item. The up, down and neutral branches differ in sign handling,
	 * text color and arrow icons.
	 */
	private void buildInfo_WXVGA_3x1(RemoteViews views, StockItem item, int id) {
		if (item != null) {
			views.setTextViewText(R.id.notemptyflipper, item.getName());
			
				if ("-".equals(item.getUpdown())) {
					SLog.e("", "setting info "+Util.changeDigitFormat(item.getPrice(), context)+Util.changeDigitFormat(item.getChange(), context)+Util.changeDigitFormat(item.getChangePercent(), context)+"%");
					views.setTextViewText(R.id.clockprice, Util.changeDigitFormat(item.getPrice(), context));
					// Every "-" is stripped because the down arrow already shows the direction.
					// The neutral branch keeps the text as is and hides both icons.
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
	
	private void setNormalEvent_WXVGA_3x1(RemoteViews views, StockItem item, int id) {
		Intent updateIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, 301, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyupdatebutton, updatePendingIntent);
		views.setOnClickPendingIntent(R.id.notemptyupdatetext, updatePendingIntent);
		
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setComponent(new ComponentName(context, StockView.class));
		intent.putExtra("symbol", item.getSymbol());
		intent.putExtra("WIDGET_ID", id);
		// Same per-widget request code scheme as the 2x1 widget, here id plus 301.
		int index = Integer.valueOf(id).intValue()+301;
		PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.existstock, contentIntent);
		
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/")); 
		contentIntent = PendingIntent.getActivity(context, 301, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.notemptyquotesdelayed, contentIntent);
	}

	/**
	 * Empty state for 3x1. Only the nostock message opens MenuAdd.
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
	 * Loading state. It also sets error_text to the network-unavailable string.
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

	private static HashMap<Integer, String> items_WXVGA_3x2 = new HashMap<Integer, String>();


	private void scroll_WXVGA_3x2() {
		for (int id : WidgetIdManager.getPrefIDs(context, 302)) {
			try {
				ArrayList<StockItem> itemList;
				if (items_WXVGA_3x2.containsKey(id)) {
					// This size shows up to three stocks at a time. The map keeps the symbol of
					// the last of them.
					itemList = makeItemList(findFirstSymbolNumByLastSymbol(items_WXVGA_3x2.get(id)), 3);
				} else {
					itemList = makeItemList(0, 3);
				}
				
				// An empty item list makes get(-1) throw. The catch below then skips this widget.
				items_WXVGA_3x2.put(id, itemList.get(itemList.size()-1).getSymbol());
				
				
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x2);
		    	views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
		    	views.setViewVisibility(R.id.include_layout, View.VISIBLE);
		    	views.setViewVisibility(R.id.nostock, View.GONE);
		    	views.setViewVisibility(R.id.dbfull, View.GONE);
		    	views.setViewVisibility(R.id.connectfail, View.GONE);
		    	views.setViewVisibility(R.id.add_layout, View.GONE);
		    	views.setViewVisibility(R.id.nowloading, View.GONE);
				
				RemoteViews scrollView = new RemoteViews(context.getPackageName(), R.layout.stockclock_scroll_3x2);
				
				// The update date comes from the first stock of the full list, not of the items
				// shown.
				setUpdateText_WXVGA_3x2(views, mStockList);
				
				views.removeAllViews(R.id.include_layout);
				views.addView(R.id.include_layout, scrollView);
				
				buildInfo_WXVGA_3x2(scrollView, itemList, id);
				update_layout(views, id, true);
			} catch (Exception e) {
			}
		}
	}

	private void setUpdateText_WXVGA_3x2(RemoteViews views, ArrayList<StockItem> list) {
		// Throws on an empty list, so callers pass a non-empty one.
		views.setTextViewText(R.id.notemptyupdatetext, Util.getDateStringShort2x(context, list.get(0).getUpdateDate()));
	}

	private void setDBFullUI_WXVGA_3x2() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x2);
    	views.setViewVisibility(R.id.dbfull, View.VISIBLE);
    	update_layout(views, 302);
	}
	
	private void setNormalUI_WXVGA_3x2(int[] ids) {
		// The DB helper is created lazily and kept static, so all provider instances share it.
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}
		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.stockclock_3x2);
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
			// lastSymbol is declared outside the loop, so it carries over from one id to the next.
			for (int id : ids) {
				
				if (items_WXVGA_3x2.containsKey(id)) {
					lastSymbol = items_WXVGA_3x2.get(id);
				}
				
				// step back to the first of the three items shown last, wrapping around the list
				int cursor = 0;
				if (lastSymbol == null) {
					cursor = 0;
				} else {
					// Stepping back two positions from the last shown item returns to the first of
					// the three shown before. If indexOf gives -1, cursor becomes -3.
					cursor = mStockList.indexOf(getItemBySymbol(lastSymbol)) - 2;
				}
				
				// Adds the list size once to wrap a negative cursor. For example, with 5 stocks
				// and the last shown at index 1, -1 becomes 4.
				if (cursor < 0) {
					cursor += mStockList.size()-1;
					cursor+=1;
				}
				
				itemList = makeItemList(cursor, 3);

				// Remembers the last of the three items, which the next scroll continues from.
				items_WXVGA_3x2.put(id, itemList.get(itemList.size()-1).getSymbol());

				setUpdateText_WXVGA_3x2(views, itemList);
				
				buildInfo_WXVGA_3x2(views, itemList, id);
				
				update_layout(views, id, true);
			}
		} else {
			setEmptyUI_WXVGA_3x2();
		}
	}

	private static ArrayList<StockItem> mStockList;
}
