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

public class StockClock_Integration extends AppWidgetProvider implements HttpResultReceiver {
	/**
	 * Maps appWidgetId to the symbol last shown on that widget. The maps are static, so they are
	 * shared by every provider instance in the process.
	 */
	private static HashMap<Integer, String> items_WXVGA_3x4 = new HashMap<Integer, String>();
	private static HashMap<Integer, String> items_WXVGA_3x5 = new HashMap<Integer, String>();

	String lastsymbol;

	/**
	 * Loaded from the database only while null. Once filled, it is reused by later updates without
	 * a reload.
	 */
	private static ArrayList<StockItem> mStockList = null;
	private static DBHelper mDbHelper = null;

	private Context context;

	/**
	 * These arrays are indexed by row 0 to 6 in buildInfo_WXVGA_3x4, so each needs at least 7 view
	 * ids.
	 */
	private int[] price_3x4;
	private int[] change_3x4;
	private int[] percent_3x4;
	private int[] iconupdown_3x4;
	private int[] iconplusminus_3x4;
	private int[] notemptystock_3x4;
	private int[] mainback_3x4;

	private void showNowLoading_WXVGA_3x3() {
		// This 3x3 path uses the 1by1 layout and code 303.
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_1by1);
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

	private void scroll_WXVGA_3x4() {
		String new_lastSymbol = "";
		int[] ids = WidgetIdManager.getPrefIDs(context, 304);
		for (int i : ids) {
			try {
				ArrayList<StockItem> itemList = null;
				// Resumes after the symbol stored for this widget. A widget with no entry starts
				// from the top of the list.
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
				// The update time comes from the first entry of mStockList, not from this page. If
				// mStockList is null or empty this throws, and the catch skips redrawing this
				// widget.
				setUpdateText_WXVGA_3x4(updateViews, mStockList);
				// Clears include_layout before adding the scroll page, so repeated scrolls do not
				// stack one subview on another.
				updateViews.removeAllViews(R.id.include_layout);
				updateViews.addView(R.id.include_layout, subview);
				buildInfo_WXVGA_3x4(subview, itemList, i);

				update_layout(updateViews, i, true);
			}catch (Exception e) {
			}
			
		}
	}

	private void setUpdateText_WXVGA_3x4(RemoteViews updateViews, ArrayList<StockItem> stockList) {
		updateViews.setTextViewText(R.id.notemptyupdatetext,
				Util.getDateStringShort2x(context, stockList.get(0).getUpdateDate()));
	}

	private void setDBFullUI_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);
		updateViews.setViewVisibility(R.id.dbfull, View.VISIBLE);
		update_layout(updateViews, 304);
	}

	private void setNormalUI_WXVGA_3x4(int[] ids) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}

		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockMainInfo();
		}

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);

		// With no stored stocks, the empty view is pushed under code 304, the code used to look up
		// 3x4 widget ids, and no per-id page is built.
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
			for (int i : ids) {

				// new_lastSymbol lives outside the loop, so an id with no stored entry starts from
				// the symbol left by the previous id. Only when the first id has no entry does it
				// start at 0.
				if(items_WXVGA_3x4.containsKey(i)) new_lastSymbol = items_WXVGA_3x4.get(i); 

				int temp_value = 0;
				if (new_lastSymbol == null) {
					temp_value = 0;
				} else {
					// Steps back two places from the stored last symbol so the new page overlaps
					// the previous one. For example, with the symbol at index 5 the page starts at
					// 3. If the symbol is not in the list, indexOf gives -1, so the start is -3.
					temp_value = mStockList.indexOf(getItemBySymbol(new_lastSymbol)) - 2;
				}
				// wrap around to the end of the list
				if (temp_value < 0) {
					// Adds the list size once to wrap a negative start to the tail. For example,
					// size 10 and start -1 gives 9, and -3 gives 7.
					temp_value = temp_value + (mStockList.size() - 1) + 1;
				}

				ArrayList<StockItem> itemList = makeItemList(temp_value, 7);

				// get last symbol
				new_lastSymbol = itemList.get(itemList.size()-1).getSymbol();
				items_WXVGA_3x4.put(i, new_lastSymbol);

				// One RemoteViews is reused for every id. Each update therefore carries the
				// actions recorded for earlier ids, and this id's rows are set after them.
				setUpdateText_WXVGA_3x4(updateViews, itemList);
				buildInfo_WXVGA_3x4(updateViews, itemList, i);
				update_layout(updateViews, i, true);
			}
		}
	}

	private void buildInfo_WXVGA_3x4(RemoteViews updateViews, ArrayList<StockItem> itemList, int appWidgetId) {
		for (int i = 0; i < 7; i++) {

			// A null item counts as an empty row, the same as a row past the end of the list.
			if (itemList.size() <= i || itemList.get(i) == null) {
				// empty row: hide it and let the "add" area open the add menu
				SLog.e("", "empay slot");
				updateViews.setViewVisibility(mainback_3x4[i], View.GONE);

				Intent addIntent = new Intent(Intent.ACTION_VIEW);

				addIntent.setComponent(new ComponentName(this.context, MenuAdd.class));
				addIntent.putExtra("IDLE_LAUNCHED_MENUADD", "IDLE_LAUNCHED_MENUADD");
				
				// Every empty row binds the same nostock_inflate view, so the click target set for
				// the last empty row is the one that stays.
				updateViews.setOnClickPendingIntent(R.id.nostock_inflate, PendingIntent.getActivity(context, 304+i,
						addIntent, PendingIntent.FLAG_UPDATE_CURRENT));

			} else {
				// Ends up holding the symbol of the last filled row.
				lastsymbol = itemList.get(i).getSymbol();
				SLog.e("", itemList.get(i).getUpdown() + itemList.get(i).getChange() + itemList.get(i).getName());

				updateViews.setTextViewText(notemptystock_3x4[i], itemList.get(i).getName());
				updateViews.setViewVisibility(mainback_3x4[i], View.VISIBLE);

				Intent stockViewIntent = new Intent(Intent.ACTION_VIEW);
				stockViewIntent.setComponent(new ComponentName(this.context, StockView.class));
				stockViewIntent.putExtra("symbol", itemList.get(i).getSymbol());
				stockViewIntent.putExtra("WIDGET_ID", appWidgetId);
				// The request code differs per widget and row, e.g. widget 5, row 2 gives 50306.
				// Extras are not part of PendingIntent identity, so with FLAG_UPDATE_CURRENT a
				// shared code would let one row's symbol overwrite another's.
				PendingIntent stockViewPendingIntent = PendingIntent.getActivity(this.context, (appWidgetId * 10000) + 304 + i, stockViewIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				updateViews.setOnClickPendingIntent(mainback_3x4[i], stockViewPendingIntent);

				// The up/down flag picks the text color and the arrow icons. The sign is stripped
				// from change and percent because the icons show the direction. Any flag other
				// than "-" or "+" gets the neutral color with the icons hidden.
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
		// The add area shows only when fewer than 7 items fill the rows.
		if(7 == itemList.size()) updateViews.setViewVisibility(R.id.nostock_inflate, View.GONE);
		else updateViews.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
		
		setNormalEvent_WXVGA_3x4(updateViews);
	}

	private void setNormalEvent_WXVGA_3x4(RemoteViews updateViews) {
		/* refresh button */
		Intent refreshIntent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
		// The refresh broadcast and the link activity both use code 304. They do not clash,
		// because broadcast and activity PendingIntents are kept apart.
		PendingIntent p_rIntent = PendingIntent.getBroadcast(context, 304, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The refresh button and the update-time text send the same manual refresh broadcast.
		updateViews.setOnClickPendingIntent(R.id.notemptyupdatebutton, p_rIntent);
		updateViews.setOnClickPendingIntent(R.id.notemptyupdatetext, p_rIntent);

		/* Yahoo link */
		Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://finance.yahoo.com/"));

		PendingIntent p_lIntent = PendingIntent.getActivity(context, 304, linkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		updateViews.setOnClickPendingIntent(R.id.notemptyquotesdelayed, p_lIntent);
	}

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

	private void showRefresh_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(this.context.getPackageName(), R.layout.stockclock_3by4);
		// Swaps the refresh button for the update animation. Both hideRefresh_WXVGA_3x4 overloads
		// swap them back.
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

	private void showNowLoading_WXVGA_3x4() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by4);

		// Resets the refresh button first, so a loading view never keeps a running refresh
		// animation.
		hideRefresh_WXVGA_3x4(updateViews);

		updateViews.setViewVisibility(R.id.bottom_layout, View.GONE);
		updateViews.setViewVisibility(R.id.include_layout, View.GONE);
		updateViews.setViewVisibility(R.id.nostock, View.GONE);
		updateViews.setViewVisibility(R.id.dbfull, View.GONE);
		updateViews.setViewVisibility(R.id.connectfail, View.GONE);
		updateViews.setViewVisibility(R.id.nowloading, View.VISIBLE);
		// While the loading view is shown, the error text is preset to the network-unavailable
		// message.
		updateViews.setTextViewText(R.id.error_text, context.getResources().getString(R.string.network_unavailable));
		update_layout(updateViews, 304);
	}

	private void scroll_WXVGA_3x5() {
		String new_lastSymbol = "";
		// 305 is the code used to look up 3x5 widget ids. Pages hold 9 items here, against 7 for
		// 3x4.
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

	private void setDBFullUI_WXVGA_3x5() {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.stockclock_3by5);

		updateViews.setViewVisibility(R.id.dbfull, View.VISIBLE);

		update_layout(updateViews, 305);
	}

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

				// As in 3x4, an id with no stored entry starts from the previous id's last symbol.
				if(items_WXVGA_3x5.containsKey(i)) new_lastSymbol = items_WXVGA_3x5.get(i); 

				int temp_value = 0;
				if (new_lastSymbol == null) {
					temp_value = 0;
				} else {
					// Same two-step overlap as the 3x4 path, with a negative start wrapped once by
					// the list size.
					temp_value = mStockList.indexOf(getItemBySymbol(new_lastSymbol)) - 2;
				}
				// wrap around to the end of the list
				if (temp_value < 0) {
					temp_value = temp_value + (mStockList.size() - 1) + 1;
				}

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
}
