package com.sec.android.widgetapp.stockclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.db.IndicesDBHelper;
import com.sec.android.widgetapp.stockclock.http.AdvancedHttpClient;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import java.util.ArrayList;

// Stock widget provider for all supported widget sizes: network-unavailable and database-full
// screens, normal and empty layouts per size, and the update entry point that seeds the stock data.
public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {
	private Context context;
	/**
	 * Static so the helper and the stock list outlive a single provider object; the platform
	 * creates a new receiver object per broadcast, so the instance field context is valid only
	 * after onUpdate sets it.
	 */
	private static DBHelper mDbHelper ;
	private static ArrayList<StockItem> mStockList;
	private static boolean isFirst = false;
	
	/**
	 * Shows only the connection-failure panel with the network-unavailable text; the list, empty,
	 * full and loading panels are hidden so none of them shows through. The type 202 passed to
	 * update_layout matches the 2x2 layout, as in setLayout2Contants.
	 */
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
	
	/**
	 * The layout here is a raw resource number; setLayout2Contants maps the same number to 404,
	 * and the two must stay in step.
	 */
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
		// The same raw number maps to 301 in setLayout2Contants; keep both in step.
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
	 * Covers every active widget type regardless of which ids triggered the update.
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
		// new Handler() binds to the calling thread's Looper, so this must run on a looper thread;
		// the delayed task redraws every known id and relies on this.context still being set when
		// it fires.
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				setNormalUI(getAllIds());
			}
		}, 3000);
	}
	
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
		
		// Ids whose type is not one of the eleven listed codes, including -1 for unregistered ids,
		// fall through the switch and are not redrawn.
		for(int id : ids) {
			int type = WidgetIdManager.getWidgetType(context, id);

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
		
		// A list exists only when an id of that type appeared, so sizes with no widgets are
		// skipped and each setter receives just the ids of its own type.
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
		
		// Auto refresh and auto scroll are checked once, after every size has its layout.
		checkAutoRefresh();
		checkAutoScroll();
	}
	
	private void setUI(int[] ids) {
		// mStockList is static and shared; it is cleared and then replaced by a fresh read from
		// the database.
		if(mStockList != null) {
			mStockList.clear();
		}
		
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}
		mStockList = mDbHelper.selectAllStockMainInfo();
		
		// A null or empty list shows the empty layout on every active widget type, not only on the
		// given ids.
		if(mStockList == null || mStockList.size() <= 0) {
			setEmptyUI();
		} else {
			setNormalUI(ids);
		}
	}
	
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
		// One RemoteViews object is pushed to every given id.
		RemoteViews views = new RemoteViews(context.getPackageName(),  R.layout.stockclock_problem);
		
		for(int appWidgetId : appWidgetIds) {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	/**
	 * Maps a widget layout resource to its widget type, or -1 if unknown.
	 */
	private int setLayout2Contants(int layout) {
		// The numeric cases must stay equal to the layout ids used by the matching
		// showNetworkUnable methods, or a newly added widget of that size is stored under -1.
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
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		checkAutorefreshHandler();
		checkScrollHandler();
		
		if(mDbHelper == null) {
			mDbHelper = new DBHelper(context);						
		}
		
		//When the first running, insert the default set data
		if(Util.isFirstRunning(context)) {
			IndicesDBHelper iDbHelper = new IndicesDBHelper(context);
			ArrayList<StockMajorIndicesItem> list = iDbHelper.selectAllIndicesList(); 
			for(int i = 0; i < list.size(); i++) {
				StockMajorIndicesItem item = list.get(i);
				// An index row is copied only when its symbol is absent, so a repeated first run
				// does not add duplicates.
				if(!mDbHelper.hasIndices(item.getSymbol())) {
					// The percent sign is appended before digit formatting, so the stored change
					// percent carries it.
					mDbHelper.addIndicesRow(item.getName(), item.getSymbol()
							, Util.changeDigitFormat(item.getPrice(), context)
							, Util.changeDigitFormat(item.getChange(), context)
							, Util.changeDigitFormat(item.getChangePercent() +"%", context), item.getExchange());
				}
			}
		
			// isFirst is set only when the network is up at first run; an offline first run leaves
			// the normal path in place.
			if(AdvancedHttpClient.isNetWorkConnected(context)) {
				isFirst = true;
				
				// Two sample stocks are stored with placeholder values from the na string, each as
				// both main info and a list row, before the refresh broadcast asks for real
				// quotes.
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
					
					mDbHelper.addStockMainInfo(dummy[i]);
					mDbHelper.addStockRow(dummy[i].getName(), dummy[i].getSymbol(), dummy[i].getExchange());
				}
				
				Intent intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
				context.sendBroadcast(intent);
			}
			
			// The first-run flag is cleared whether or not the network was up, so the two sample
			// stocks and the refresh broadcast happen only if the very first update finds a
			// connection; the indices copy above always runs.
			Util.updateFirstRunning(context, false);
			Util.setAutoscrollSetting(context, 2);
		}
		
		// The private helpers read this field, so it must be set before setUI or setDBFullUI run;
		// the first-run block above uses the parameter instead.
		this.context = context;
		
		// The stop-service intent is sent on every update, before ids are registered and the
		// layouts are drawn.
		context.startService(new Intent("com.yahoofinance.revival.widget.action.stopservice"));
		
		//Add the new widget id when the user adds it to screen
		for (int id : appWidgetIds) {
			// Only ids without a stored type are registered, so ids already known are not added
			// again.
			if (WidgetIdManager.getWidgetType(context, id) == -1) {
				if (appWidgetManager == null || appWidgetManager.getAppWidgetInfo(id) == null) {
					// Returning here ends the whole update: later ids are not registered, no
					// layout is pushed and super.onUpdate is not called.
					return;
				}
				
				int layout = appWidgetManager.getAppWidgetInfo(id).initialLayout;
				// The type comes from the widget's initial layout; a layout not listed in
				// setLayout2Contants gives -1, which is passed on as it is.
				int widgetType = setLayout2Contants(layout);
				
				WidgetIdManager.addWidgetIds(context, widgetType, id);
			}
		}
		
		// isFirst is static, so once a first run with network has set it, every later update on
		// any provider instance shows the loading layout instead of reading the database, for as
		// long as it stays set.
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
}
