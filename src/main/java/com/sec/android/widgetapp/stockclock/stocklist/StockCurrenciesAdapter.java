/*
 * Binds each StockCurrencyTwoItem to a row holding two currency names and two prices formatted by
 * Util.changeDigitCurrencyFormat. Each price is colored up, down or normal by the sign of its
 * change percent. A flag image is picked by matching the second name against the eight codes in
 * mCountryName, and the matching index selects the drawable at the same index in mFalgIDs.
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
import com.sec.android.widgetapp.stockclock.data.StockCurrencyTwoItem;

import java.util.ArrayList;

public class StockCurrenciesAdapter extends ArrayAdapter<StockCurrencyTwoItem> {
	private ArrayList<StockCurrencyTwoItem> mItems;
	private Context mContext;
	/**
	 * Parallel to mFalgIDs: both arrays must keep the same length and order, so KRW at index 7
	 * maps to flag_krw.
	 */
	private String[] mCountryName = { "USD", "EUR", "JPY", "GBP", "CHF", "CAD", "AUD", "KRW"};
	private int[] mFalgIDs = { R.drawable.flag_usd, R.drawable.flag_eur, R.drawable.flag_jpy, R.drawable.flag_gbp,
			R.drawable.flag_chf, R.drawable.flag_cad, R.drawable.flag_aud, R.drawable.flag_krw};

	public StockCurrenciesAdapter(Context context, int textViewResourceId, ArrayList<StockCurrencyTwoItem> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Rows are recycled, so every text, color and the flag is set again on each call; a null
		// item returns the recycled view with whatever it last showed.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.stockclockcurrencyrow, null);
		}
		StockCurrencyTwoItem p = mItems.get(position);
		if (p != null) {
			TextView tt1 = (TextView) v.findViewById(R.id.currency_conname);
			TextView tt2 = (TextView) v.findViewById(R.id.currency_price);
			ImageView ttImage = (ImageView) v.findViewById(R.id.country_image);
			TextView tt3 = (TextView) v.findViewById(R.id.currency_conname2);
			TextView tt4 = (TextView) v.findViewById(R.id.currency_price2);
			tt1.setSelected(true);
			tt3.setSelected(true);
			tt1.setText(p.getFirstCounName());
			tt3.setText(p.getSecondCounName());
			tt2.setText(Util.changeDigitCurrencyFormat(p.getFirstPrice(), mContext));
			tt4.setText(Util.changeDigitCurrencyFormat(p.getSecondPrice(), mContext));
			//apply color
			if(p.getFirstChangePercent() != null && Double.valueOf(p.getFirstChangePercent()) > 0)
				tt2.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
			else if(p.getFirstChangePercent() != null && Double.valueOf(p.getFirstChangePercent()) < 0)
				tt2.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
			else
				tt2.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
			
			// Each percent string is parsed with Double.valueOf, so "0.8" picks the up color,
			// "-0.3" down, and "0" or null normal; a non-numeric string throws
			// NumberFormatException out of getView.
			if(p.getSecondChangePercent() != null && Double.valueOf(p.getSecondChangePercent()) > 0)
				tt4.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_up));
			else if(p.getSecondChangePercent() != null && Double.valueOf(p.getSecondChangePercent()) < 0)
				tt4.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_down));
			else
				tt4.setTextColor(mContext.getResources().getColorStateList(R.drawable.stock_selectlist_color_nomal));
			
				
			// Compares the first three characters of the second name with each code. A name
			// shorter than three characters makes substring throw. With no match, the row shows
			// no flag.
			ttImage.setImageDrawable(null);
			// With no break, a later match would overwrite an earlier one, but the codes are
			// distinct, so at most one matches.
			for(int i=0; i < mCountryName.length; i++){
				if(p.getSecondCounName() != null && p.getSecondCounName().substring(0,3).contentEquals(mCountryName[i])){
					ttImage.setImageResource(mFalgIDs[i]);
				}
			}
		}
		return v;
	}
}
