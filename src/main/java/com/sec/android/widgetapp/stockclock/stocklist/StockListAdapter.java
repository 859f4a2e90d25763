/*
 * Binds StockItem rows for the stock list. Each row shows the name, the price formatted by
 * Util.changeDigitFormat, and the change and change percent formatted by Util.changePercentFormat,
 * with a percent sign appended. The first character of the item's up/down string, not the numeric
 * change, picks one of four styles for the texts and the two arrow images: down, unchanged, no
 * data or up. close releases the list and context, and must be called only once the adapter no
 * longer draws rows.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;

import java.util.ArrayList;

public class StockListAdapter extends ArrayAdapter<StockItem> {

	private ArrayList<StockItem> mItems;
	private Context mContext;

	public StockListAdapter(Context context, int textViewResourceId, ArrayList<StockItem> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mItems = items;
	}

	/**
	 * Clears the same list the constructor received, which the caller also holds, then drops the
	 * references; a later getView would throw a NullPointerException on mItems or mContext.
	 */
	public void close(){
		mItems.clear();
		mItems = null;
		mContext = null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its earlier styling unless overwritten, and every branch of the
		// style chain below resets both images' visibility and resource and all three text colors.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.stockclocksettingrow, null);
		}

		StockItem p = mItems.get(position);

		if ((v != null) && (p != null)) {
			TextView name = (TextView) v.findViewById(R.id.rowname);
			TextView price = (TextView) v.findViewById(R.id.rowprice);
			TextView change = (TextView) v.findViewById(R.id.rowchange);
			TextView changePercent = (TextView) v.findViewById(R.id.rowchangepercent);
			ImageView rowUpImg = (ImageView)v.findViewById(R.id.rowupimg);
			ImageView rowPlusImg = (ImageView)v.findViewById(R.id.rowplusimg);
			// If any of these views is missing from the layout, the row is returned unbound rather
			// than failing.
			if ((name != null) && (price != null) && (change != null) && (changePercent != null) && (rowUpImg != null) && (rowPlusImg != null)) {
				name.setText(p.getName());
				String changeVal = p.getUpdown();
				price.setText(Util.changeDigitFormat(p.getPrice(), mContext));
				change.setText(Util.changePercentFormat(p.getChange(), mContext));
				String percent = Util.changePercentFormat(p.getChangePercent(), mContext);
				if(percent.equals(mContext.getResources().getString(R.string.na)))
					changePercent.setText(mContext.getResources().getString(R.string.na) + "%");
				else
					changePercent.setText(percent + "%");
				// The up/down string must be non-empty: charAt(0) throws on an empty string, and a
				// null one throws NullPointerException. "-0.5" gives the down style, "0.00" the
				// unchanged one with both arrows hidden, a string starting with 'N' the no-data
				// color, and anything else, such as "1.2", the up style.
				if(changeVal.charAt(0) == '-'){
					//minus
					rowUpImg.setVisibility(View.VISIBLE);
					rowPlusImg.setVisibility(View.VISIBLE);
					change.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
					changePercent.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
					rowUpImg.setImageResource(R.drawable.stock_arrow_icon_down_selector);
					rowPlusImg.setImageResource(R.drawable.stock_arrow_icon_minus_selector);
					price.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
				}else if(changeVal.charAt(0) == '0'){
					//normal
					rowUpImg.setVisibility(View.INVISIBLE);
					rowPlusImg.setVisibility(View.INVISIBLE);
					change.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
					changePercent.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
					rowUpImg.setImageResource(R.drawable.stock_arrow_icon_none_selector);
					rowPlusImg.setImageResource(R.drawable.stock_arrow_icon_none_selector);
					price.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
				}else if(changeVal.charAt(0) == 'N'){
					//Don't Have data
					rowUpImg.setVisibility(View.VISIBLE);
					rowPlusImg.setVisibility(View.VISIBLE);
					change.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nodata));
					changePercent.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nodata));
					// Resource id 0 clears the image, so the arrows stay visible but show nothing.
					rowUpImg.setImageResource(0);
					rowPlusImg.setImageResource(0);
					price.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nodata));
				}else{
					//plus
					rowUpImg.setVisibility(View.VISIBLE);
					rowPlusImg.setVisibility(View.VISIBLE);
					change.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
					changePercent.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
					rowUpImg.setImageResource(R.drawable.stock_arrow_icon_up_selector);
					rowPlusImg.setImageResource(R.drawable.stock_arrow_icon_plus_selector);
					price.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
				}						
			}
		}
		return v;
	}
}
