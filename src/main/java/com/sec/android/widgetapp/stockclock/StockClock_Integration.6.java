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
 * Widget provider for the 2x1, 2x2 and 2x4 stock widgets. The platform creates a fresh provider
 * instance per broadcast, so state that must last between updates is kept in the static fields.
 */
public class StockClock_Integration extends AppWidgetProvider implements
		HttpResultReceiver {

	/**
	 * Shared by all instances and created lazily in setNormalUI_2x4. setNormalUI_2x1 uses it
	 * without creating it.
	 */
	private static DBHelper mDbHelper;
	/**
	 * Loaded once from the database and reused while the process lives; stays null until one of
	 * the normal-UI paths loads it.
	 */
	private static ArrayList<StockItem> mStockList;

	private int[] mInflateName_2x4;
	private int[] mInflatePrice_2x4;
	private int[] mInflateChange_2x4;
	private int[] mInflatePlusMinusPercent_2x4;
	private int[] mInflateUpdown_2x4;
	private int[] mInflatePlusMinus_2x4;
	/**
	 * Maps a 2x4 widget id to the symbol in its last visible row. It lives only in memory, so
	 * after a process restart every widget starts again from the first stock.
	 */
	private static HashMap <Integer, String> items_2x4 = new HashMap<Integer, String>();
   	/**
   	 * Maps a 2x1 widget id to the single symbol it currently shows.
   	 */
   	private static HashMap <Integer, String> items_2x1 = new HashMap<Integer, String>();
	private int[] mInflateLayout_2x4;

	private Context context;

	/**
	 * Overwritten for each filled row in buildInfo_2x4, so it ends as the symbol of the last
	 * filled row.
	 */
	String lastsymbol;
	
	/**
	 * The update button and the update animation are shown one at a time; this restores the idle
	 * state.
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
	
	
	private void scroll_2x4() {

		// 204 is the same key passed to update_layout for the 2x4 layout. 201 and 202 play that
		// role for the 2x1 and 2x2 layouts.
		int[] _appWidgetIds_4 = WidgetIdManager.getPrefIDs(context, 204);
		
		for (int appWidgetId_4 : _appWidgetIds_4) {
			
			// A failure for one widget is swallowed, so the remaining widgets still update.
			try{
			
					int startNum=0;
					ArrayList<StockItem> itemList = null;
					if(items_2x4.containsKey(appWidgetId_4))startNum = findFirstSymbolNumByLastSymbol((String)items_2x4.get(appWidgetId_4));
					
					itemList = makeItemList(startNum, 6);
					
					// Remembers the last symbol shown so the next scroll continues after it. An
					// empty itemList makes get(-1) throw, which the catch below turns into
					// skipping this widget.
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
					
					setUpdateText_2x4(remoteView_2x4_EmptyNew, mStockList);
					
					// Clear the container before adding the row layout, so repeated scrolls don't
					// stack one more copy of the rows each time.
					remoteView_2x4_EmptyNew.removeAllViews(R.id.include_layout);
					
					remoteView_2x4_EmptyNew.addView(R.id.include_layout,
							remoteView_2x4_Inflate);
					
					// RemoteViews actions are applied in the order they were recorded, so this
					// must come after addView: the row ids it targets exist only inside the added
					// layout.
					buildInfo_2x4(remoteView_2x4_EmptyNew, itemList, appWidgetId_4);				
					
					update_layout(remoteView_2x4_EmptyNew, appWidgetId_4, true);
					

			} catch (Exception e) {
			}
		}

	}
	
	private void setNormalEvent_2x4(RemoteViews remoteView_2x4) {

		Intent refreshIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		// Broadcast and activity PendingIntents are separate kinds, so reusing request code 204
		// here and below does not make them replace each other.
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

	private void setEmptyEvent_2x4(RemoteViews remoteView_2x4_EmptyNew) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Explicit component, so only MenuAdd can receive it. The extra tells it the launch came
		// from the widget.
		intent.setComponent(new ComponentName(context, MenuAdd.class));
		intent.putExtra("IDLE_LAUNCHED_MENUADD",
				"IDLE_LAUNCHED_MENUADD");

		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				204, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteView_2x4_EmptyNew.setOnClickPendingIntent(R.id.nostock,
				pendingIntent);

	}

	/**
	 * Linear search that returns the first match. It returns null for a null or empty list or when
	 * nothing matches, and items with a null symbol never match.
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

	private void setNormalUI_2x4(int[] _appWidgetIds) {
		
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}

		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}

		// One RemoteViews is reused for every id. Actions from earlier ids stay recorded, and
		// later setters on the same view override them.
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
				// Adding the size once wraps any value down to -size, so the result is
				// non-negative only when size is at least 5 minus the found index.
				if (startNum < 0)
					startNum += mStockList.size();
				
				
				ArrayList<StockItem> itemList = makeItemList(startNum, 6);
				// Unlike the scroll path, this guards against an empty list, so the stored symbol
				// is kept as it was.
				if(itemList.size()>0) items_2x4.put(viewId, itemList.get(itemList.size()-1).getSymbol());
				
				setUpdateText_2x4(remoteView_2x4_Empty, itemList);
								
				buildInfo_2x4(remoteView_2x4_Empty, itemList, viewId);

				update_layout(remoteView_2x4_Empty, viewId, true);
				

			}

		} else {
			// An empty or unreadable list falls back to the no-stock screen, whose tap opens
			// MenuAdd.
			setEmptyUI_2x4();
			
			
		}

	}

	private void buildInfo_2x4(RemoteViews remoteView_2x4_EmptyNew, 
			ArrayList<StockItem> itemList, int appWidgetId) {
		int i = 0;
		// Always fills exactly six row slots, so every mInflate array needs at least six ids.
		// Slots past the end of the list are hidden and wired to the add screen instead.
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

				PendingIntent detailOptionPendingIntent = PendingIntent
						.getActivity(
								context,
								204 + appWidgetId*10000 + i,
								detail_4x1,
								PendingIntent.FLAG_UPDATE_CURRENT);
			
				remoteView_2x4_EmptyNew.setOnClickPendingIntent(mInflateLayout_2x4[i],
						detailOptionPendingIntent);
				
				// The arrow icons carry the direction, so the sign is stripped from the change
				// texts. Red, green and dark grey are all fully opaque ARGB colors.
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
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePrice_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getPrice(), context));
					remoteView_2x4_EmptyNew.setTextViewText(mInflateChange_2x4[i],
							Util.changeDigitFormat(itemList.get(i).getChange(), context));
					remoteView_2x4_EmptyNew.setTextViewText(mInflatePlusMinusPercent_2x4[i], 
							Util.changeDigitFormat(itemList.get(i).getChangePercent(), context).replace("+", "")+"%");
					// Resource 0 clears the arrow images for a stock with no up or down marker.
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

				// This Intent matches the one in setEmptyEvent_2x4, so both resolve to the same
				// PendingIntent.
				PendingIntent addrowPendingIntent = PendingIntent.getActivity(context,
						204, entry,
						PendingIntent.FLAG_UPDATE_CURRENT);
				
				remoteView_2x4_EmptyNew.setOnClickPendingIntent(R.id.add_row,
						addrowPendingIntent);
			}


		}//For loop ends
		
		// The add row is hidden only when all six slots are filled.
		if(6==itemList.size()){
			remoteView_2x4_EmptyNew.setViewVisibility(R.id.add_row, View.GONE);
		}else{
			remoteView_2x4_EmptyNew.setViewVisibility(R.id.add_row, View.VISIBLE);

		}
		
		
		// When Util reports that the quotes-delayed text is too wide, the small variant is shown
		// instead of the large one.
		boolean back = Util.textWidthOverMaxWidth(context,context
				.getResources().getString(R.string.detail_quotesdelayed),
				9.6f,98);

		// For these two resolution values the layout's own visibility for the quotes-delayed texts
		// is kept.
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
	 * The opposite of hideRefresh_2x4: hides the button and shows the animation while a refresh
	 * runs.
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
	
	private void hideRefresh_2x4()
	{

		RemoteViews remoteView_2x4_EmptyNew = new RemoteViews(context
				.getPackageName(), R.layout.stockclock_2x4);
		
		remoteView_2x4_EmptyNew.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		 remoteView_2x4_EmptyNew.setViewVisibility(R.id.updateAnimation,
		 View.GONE);
		 
		 update_layout(remoteView_2x4_EmptyNew, 204);
	}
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

	private void scroll_2x1() {

		for (int appWidgetId : WidgetIdManager.getPrefIDs(context, 201)) {  
			
		try{
			String symbol = (String)items_2x1.get(appWidgetId);
			int start = symbol!=null?findFirstSymbolNumByLastSymbol(symbol):0;
			
			// A null or empty list, or an out-of-range start, throws here and the widget is
			// skipped by the catch.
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

	private void setNormalUI_2x1(int[] _appWidgetIds) {
		
		// Precondition: mDbHelper must already be set when mStockList is still null.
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

			for (int viewId : _appWidgetIds) {

				String symbol;
				if(items_2x1.containsKey(viewId)){
					symbol = (String)items_2x1.get(viewId);
				}else{
					// A widget with no stored symbol starts at the first stock.
					symbol = mStockList.get(0).getSymbol();
				}
				
				items_2x1.put(viewId, symbol);
				
				// Null when the stored symbol is no longer in the list. buildInfo_2x1 then changes
				// nothing.
				StockItem mStockItem = getItemBySymbol(symbol);
				
				setUpdateText(remoteView_2x1_EmptyNew, mStockItem);
				
				buildInfo_2x1(remoteView_2x1_EmptyNew, mStockItem, viewId);

				update_layout(remoteView_2x1_EmptyNew, viewId, true);

			}

		} else {

			setEmptyUI_2x1();

		}

	}

	private void buildInfo_2x1(RemoteViews remoteView_2x1_EmptyNew,
			StockItem mStockItem, int appWidgetId) {
		// A null item leaves the views as they were, including the click handlers.
		if (mStockItem != null) {
			
			remoteView_2x1_EmptyNew.setTextViewText(R.id.notemptyflipper, mStockItem.getName());
			
			// Same sign handling as the 2x4 rows. The neutral case hides the arrow icons instead
			// of clearing their images.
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
}
