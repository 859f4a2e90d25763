/*
 * Renders each major-index item as a list row, reusing a recycled row or inflating the index row
 * layout. getView sorts the item's change text into one of four states (flat, up, down, no data).
 * For that state it sets the arrow and sign icons, the change and percent text, and one colour
 * state list shared by the price and both change fields. Numeric strings pass through
 * Util.changeDigitFormat before display.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;

import java.util.ArrayList;

public class StockMajorindicesAdapter extends ArrayAdapter<StockMajorIndicesItem> {
	/**
	 * This is the list handed to the superclass, and getView indexes into it by position.
	 */
	private ArrayList<StockMajorIndicesItem> mItems;
	private Context mContext;

	public StockMajorindicesAdapter(Context context, int textViewResourceId,
			ArrayList<StockMajorIndicesItem> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = android.view.View.inflate(mContext,
					R.layout.stockclockaindiceslistrow, null);
		}
		TextView name = (TextView) v.findViewById(R.id.rowname);

		TextView current = (TextView) v.findViewById(R.id.indicecurrent);

		ImageView updown = (ImageView) v.findViewById(R.id.updownimg);
		TextView chprice = (TextView) v.findViewById(R.id.changeprice);

		ImageView plus = (ImageView) v.findViewById(R.id.plusimg);
		TextView chper = (TextView) v.findViewById(R.id.changeper);
		name.setText(mItems.get(position).getName());

		current.setText(Util.changeDigitFormat(mItems.get(position).getPrice(),
				mContext));

		// Status codes are 0 flat, 1 up, 2 down and 3 no data. Exactly "-", or text starting with
		// "N" after trimming, means no data. A leading "-", as in "-1.25", means down. Otherwise a
		// value longer than one character that parses above zero, as in "+0.50", means up.
		// Everything else stays 0, including "0.00" and any one-character value such as "5",
		// because of the length test.
		int status = 0;
		if (mItems.get(position).getChange().equals("-")) {
			status = 3;
		} else if (mItems.get(position).getChange().trim().startsWith("N")) {
			status = 3;
		} else if (mItems.get(position).getChange().trim().startsWith("-")) {
			status = 2;
		} else if (mItems.get(position).getChange() != null
				&& mItems.get(position).getChange().length() > 1) {
			// Double.parseDouble throws NumberFormatException out of getView when the trimmed text
			// is not a number.
			if (Double.parseDouble(mItems.get(position).getChange().trim()) > 0) {
				status = 1;
			}
		}

		switch (status) {
		case 0: // equal
			updown.setImageResource(0);
			plus.setImageResource(0);
			chprice.setText(Util.changeDigitFormat(mItems.get(position)
					.getChange(), mContext));
			chper.setText(Util.changeDigitFormat(mItems.get(position)
					.getChangePercent(), mContext) + "%");

			current.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_nomal));
			chprice.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_nomal));
			chper.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_nomal));
			break;
		case 1: // up
			updown.setImageResource(R.drawable.stock_arrow_icon_up_selector);
			plus.setImageResource(R.drawable.stock_arrow_icon_plus_selector);
			chprice.setText(Util.changeDigitFormat(mItems.get(position)
					.getChange(), mContext));
			chper.setText(Util.changeDigitFormat(mItems.get(position)
					.getChangePercent(), mContext) + "%");
			current.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_up));
			chprice.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_up));
			chper.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_up));
			break;
		case 2: // down
			updown.setImageResource(R.drawable.stock_arrow_icon_down_selector);
			plus.setImageResource(R.drawable.stock_arrow_icon_minus_selector);
			// substring(1) drops the first character because the down arrow and minus icon already
			// show the sign, so "-1.25" shows as 1.25. The percent text loses its first character
			// the same way, so it must also start with one sign character.
			chprice.setText(mItems.get(position).getChange().trim()
					.substring(1));
			chper.setText(mItems.get(position).getChangePercent().trim()
					.substring(1)
					+ "%");
			chprice
					.setText(Util.changeDigitFormat(mItems.get(position)
							.getChange().trim().substring(1), mContext));
			chper.setText(Util.changeDigitFormat(mItems.get(position)
					.getChangePercent().trim().substring(1), mContext)
					+ "%");
			current.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_down));
			chprice.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_down));
			chper.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_down));
			break;
		case 3: // N/A: - and NA
			// Image resource 0 clears both icons, and both change fields show the localised N/A
			// string, the percent one with % appended.
			updown.setImageResource(0);
			plus.setImageResource(0);
			chprice.setText(mContext.getResources().getText(R.string.na));
			chper.setText(mContext.getResources().getString(R.string.na) + "%");
			current.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_nodata));
			chprice.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_nodata));
			chper.setTextColor(mContext.getResources().getColorStateList(
					R.drawable.stock_selectlist_color_nodata));
			break;
		}
		// Long names are cut at the end with an ellipsis instead of wrapping.
		name.setEllipsize(TextUtils.TruncateAt.END);
		return v;
	}
}
