/*
 * Binds StockCurrencyListItem rows in one of two arrangements, chosen once by the constructor's
 * flag. Country mode shows the countryfirst group and hides symbolfirst, and the other mode does
 * the reverse. Each mode fills its pair of text views with the item's first and second values.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyListItem;

import java.util.ArrayList;

public class StockListCurrencyCountryAdapter extends ArrayAdapter<StockCurrencyListItem> {
	private ArrayList<StockCurrencyListItem> mItems;
	private int mViewId;
	private Context mContext;
	private boolean mCountry;

	public StockListCurrencyCountryAdapter(Context context, int textViewResourceId, ArrayList<StockCurrencyListItem> items, boolean contry) {
		super(context, textViewResourceId, items);
		mContext = context;
		mItems = items;
		// The same id given to ArrayAdapter is inflated in getView; its root must be a
		// RelativeLayout or the cast there throws ClassCastException.
		mViewId = textViewResourceId;
		mCountry = contry;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout v = (RelativeLayout) convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (RelativeLayout) vi.inflate(mViewId, null);
		}
		StockCurrencyListItem p = mItems.get(position);
		if (p != null) {
			LinearLayout firstField = (LinearLayout) v.findViewById(R.id.countryfirst);
			LinearLayout secondField = (LinearLayout) v.findViewById(R.id.symbolfirst);
			TextView symbol = (TextView) v.findViewById(R.id.currencysycountryname1);
			TextView country = (TextView) v.findViewById(R.id.currencysymbol1);
			TextView symbol2 = (TextView) v.findViewById(R.id.currencysycountryname);
			TextView country2 = (TextView) v.findViewById(R.id.currencysymbol);
			// Country mode puts the first item in currencysymbol1 and the second in
			// currencysycountryname1; the other mode puts the second in currencysymbol and the
			// first in currencysycountryname. Both groups and all four text views must exist in
			// the layout, since both groups are toggled.
			if (mCountry) {
				firstField.setVisibility(View.VISIBLE);
				secondField.setVisibility(View.GONE);
				country.setText(p.getFirstItem());
				symbol.setText(p.getSecondItem());
			} else {
				firstField.setVisibility(View.GONE);
				secondField.setVisibility(View.VISIBLE);
				country2.setText(p.getSecondItem());
				symbol2.setText(p.getFirstItem());
			}
		}
		return v;
	}
}
