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
 * Widget provider that also receives HTTP results. It draws two layouts: a nine-row 3x5 widget and
 * a five-row 4x4 widget. The row id arrays must hold at least nine entries for 3x5 and five for
 * 4x4, because the builders index them by row without checking length. Every builder reads
 * context, so it must be set before any of them runs.
 */
public class StockClock_Integration extends AppWidgetProvider implements
		HttpResultReceiver {
	// 3x5 widget
	private int[] price_3x5;
	private int[] change_3x5;
	private int[] percent_3x5;
	private int[] iconupdown_3x5;
	private int[] iconplusminus_3x5;
	private int[] notemptystock_3x5;
	private int[] mainback_3x5;

	// 4x4 widget
	private int[] mInflateName_4x4;
	private int[] mInflateChange_4x4;
	private int[] mInflatePlusMinus_4x4;
	private int[] mInflatePrice_4x4;
	private int[] mInflateUpdown_4x4;
	private int[] mInflatePlusMinusPercent_4x4;
	private int[] mInflateLayout_4x4;

	/**
	 * Maps each 4x4 widget id to the symbol in its last filled row, so the next scroll or redraw
	 * continues from there. It is static, so it is shared by all provider instances in the process
	 * and is lost when the process ends.
	 */
	private static HashMap<Integer, String> items_4x4 = new HashMap<Integer, String>();

	private Context context;

	/**
	 * Loaded once by setNormalUI_4x4 and reused afterwards; a non-null list is never reloaded
	 * there.
	 */
	private static ArrayList<StockItem> mStockList;

	private static DBHelper mDbHelper;

	/**
	 * Overwritten for every filled row, so after a build it holds the symbol of the last filled
	 * row.
	 */
	String lastsymbol;

	private void buildInfo_WXVGA_3x5(RemoteViews rv, ArrayList<StockItem> item,
			int widgetId) {

		Intent intent;

		// Always visits all nine slots, so rows left over from an earlier, longer list are hidden
		// rather than kept.
		for (int index = 0; index < 9; index++) {

			if (item.size() > index && item.get(index) != null) {

				lastsymbol = item.get(index).getSymbol();

				SLog.e("", item.get(index).getUpdown()
						+ item.get(index).getChange()
						+ item.get(index).getName());

				rv.setTextViewText(notemptystock_3x5[index], item.get(index)
						.getName());

				rv.setViewVisibility(mainback_3x5[index], View.VISIBLE);

				// Each row needs its own request code. Equal intents that differ only in extras
				// share one PendingIntent, and FLAG_UPDATE_CURRENT would make every row open the
				// last row's symbol. Example: widget 7, row 2 gives 7 * 10000 + 305 + 2 = 70307.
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

				// The sign is dropped from the change and percent texts because the arrow and
				// minus icons already show the direction. The same color value marks the down case
				// in the 4x4 rows.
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
				// Every empty slot rebinds the single nostock_inflate button. The binding from the
				// last empty slot, with request code 305 + 8 = 313, is the one that stays.
				SLog.e("", "empay slot");
				rv.setViewVisibility(mainback_3x5[index], View.GONE);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setComponent(new ComponentName(context, MenuAdd.class));
				intent.putExtra("IDLE_LAUNCHED_MENUADD",
						"IDLE_LAUNCHED_MENUADD");

				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 305 + index, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.nostock_inflate, pendingIntent);
			}
		}

		// The add button is hidden only when the list has exactly nine items; any other size shows
		// it.
		if (9 == item.size()) {
			rv.setViewVisibility(R.id.nostock_inflate, View.GONE);
		} else {
			rv.setViewVisibility(R.id.nostock_inflate, View.VISIBLE);
		}

		setNormalEvent_WXVGA_3x5(rv);

	}

	/**
	 * Binds the refresh button and its label to one MANUAL_REFRESH broadcast, and the
	 * delayed-quotes notice to the finance site.
	 */
	private void setNormalEvent_WXVGA_3x5(RemoteViews rv) {

		// This local named Intent hides the class name. Intent.ACTION_VIEW below still works
		// because a static field can be read through a variable.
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
	 * Shows only the no-stock panel and binds it to MenuAdd. The code 305 marks the 3x5 layout
	 * throughout, both as a request-code base and as the update_layout argument; 404 does the same
	 * for 4x4.
	 */
	private void setEmptyUI_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio3x5);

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

	private void showNetworkError_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio3x5);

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
	 * Swaps the refresh button for its animation; hideRefresh_WXVGA_3x5 swaps them back.
	 */
	private void showRefresh_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio3x5);

		rv.setViewVisibility(R.id.notemptyupdatebutton, View.GONE);
		rv.setViewVisibility(R.id.updateAnimation, View.VISIBLE);

		update_layout(rv, 305);
	}

	/**
	 * Only changes the given views and pushes nothing; the overload below builds its own views and
	 * pushes them.
	 */
	private void hideRefresh_WXVGA_3x5(RemoteViews rv) {
		rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		rv.setViewVisibility(R.id.updateAnimation, View.GONE);
	}

	private void hideRefresh_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio3x5);

		rv.setViewVisibility(R.id.notemptyupdatebutton, View.VISIBLE);
		rv.setViewVisibility(R.id.updateAnimation, View.GONE);

		update_layout(rv, 305);
	}

	/**
	 * Shows the loading panel with the network-unavailable text in error_text.
	 */
	private void showNowLoading_WXVGA_3x5() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio3x5);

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
	 * Moves every 4x4 widget to its next five items. A widget with no stored symbol starts at item
	 * 0, and the new last symbol is stored for the next call. Any exception, such as an empty item
	 * list making items.size() - 1 equal -1, skips only that widget.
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
				items_4x4.put(widgetId,
						items.get(items.size() - 1).getSymbol());
				RemoteViews rv = new RemoteViews(context.getPackageName(),
						R.layout.stockclock_ratio4x4);

				rv.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
				rv.setViewVisibility(R.id.include_layout, View.VISIBLE);

				rv.setViewVisibility(R.id.nostock, View.GONE);
				rv.setViewVisibility(R.id.dbfull, View.GONE);
				rv.setViewVisibility(R.id.connectfail, View.GONE);
				rv.setViewVisibility(R.id.nowloading, View.GONE);

				RemoteViews inflate;
					inflate = new RemoteViews(context.getPackageName(),
							R.layout.inflate_row);
				setUpdateText_4x4(rv, mStockList);
				rv.removeAllViews(R.id.include_layout);
				rv.addView(R.id.include_layout, inflate);
				// The row ids belong to inflate_row, so rows are filled into the nested inflate
				// views rather than into rv.
				buildInfo_4x4(inflate, items, widgetId);
				update_layout(rv, widgetId, true);

			} catch (Exception e) {
			}
		}

	}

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
	 * Creates the DB helper and the stock list lazily, replacing each list entry with its full
	 * main-info object. One RemoteViews is reused for every widget id, so each widget's rows
	 * overwrite the previous widget's before it is pushed.
	 */
	private void setNormalUI_4x4(int[] widgetIds) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(context);
		}
		if (mStockList == null) {
			mStockList = mDbHelper.selectAllStockList();
			for (int i = 0; i < mStockList.size(); i++) {
				StockItem item;
					item = mDbHelper.selectStockMainInfoObject(mStockList.get(i));
				mStockList.set(i, item);
			}
		}
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio4x4);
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
				// Example with 8 stocks: a last symbol at index 6 gives start 2, so rows 2 to 6
				// show again. A last symbol at index 2 gives -2 + 8 = 6. An unknown symbol makes
				// indexOf return -1, which gives -5 + 8 = 3.
				if (startNumber < 0)
					startNumber = startNumber + (mStockList.size() - 1) + 1;
				ArrayList<StockItem> items = makeItemList(startNumber, 5);
				// The last symbol is stored only when the list produced at least one item.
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
	 * Fills the five 4x4 rows. The symbol extra uses the key "Symbol" here, while the 3x5 rows use
	 * "symbol".
	 */
	private void buildInfo_4x4(RemoteViews rv, ArrayList<StockItem> item,
			int widgetId) {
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
				intent.putExtra("Symbol", item.get(index).getSymbol());
				intent.putExtra("WIDGET_ID", widgetId);

				// request code unique per widget and row
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, widgetId * 10000 + 404 + index, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(mInflateLayout_4x4[index],
						pendingIntent);

				// A null or empty price shows N/A in every field, whatever the updown value is.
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
						// Resource 0 leaves the arrow views empty; the 3x5 layout hides them with
						// GONE instead.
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
				
				// All empty rows use the same intent and request code 404 as setEmptyEvent_4x4, so
				// they resolve to one PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 404, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rv.setOnClickPendingIntent(R.id.add_row,
						pendingIntent);
			}
		}

		// The add row is hidden only at exactly five items.
		if (5 == item.size()) {
			rv.setViewVisibility(R.id.add_row, View.GONE);
		} else {
			rv.setViewVisibility(R.id.add_row, View.VISIBLE);
		}

		setNormalEvent_4x4(rv);

	}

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
	 * Attaches a fresh, unfilled row layout and then hides it, so rows from an earlier list do not
	 * stay in include_layout.
	 */
	private void setEmptyUI_4x4() {
		SLog.e("", "emptyUI<<<<<<<<<<<<");
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio4x4);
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
	 * Unlike the 3x5 version, this also makes the rows visible and hides every status panel while
	 * the animation runs.
	 */
	private void showRefresh_4x4() {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.stockclock_ratio4x4);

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

}
