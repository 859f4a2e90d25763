/*
 * Fills each search-result row with a stock item's name, exchange and symbol, inflating the
 * add-row layout only when no recycled row is given. close() empties the backing list and drops
 * both the list and the context references.
 */
package com.sec.android.widgetapp.stockclock.stocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.data.StockItem;

import java.util.ArrayList;

public class StockSearchListAdapter extends ArrayAdapter<StockItem> {
	private ArrayList<StockItem> mItems;
	private Context mContext;

	/**
	 * After close, mItems and mContext are null, so the adapter must not be asked for views again.
	 */
	public void close() {
		mItems.clear();
		mItems = null;
		mContext = null;
	}

	public StockSearchListAdapter(Context context, int textViewResourceId,
			ArrayList<StockItem> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mItems = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.stockclockaddlistrow, null);
		}
		StockItem p = mItems.get(position);
		// A null item leaves the row untouched, so a recycled row keeps its earlier text. Missing
		// text views in the layout are skipped.
		if (p != null) {
			TextView addRowName = (TextView) v.findViewById(R.id.addrowname);
			TextView addRowExchange = (TextView) v
					.findViewById(R.id.addrowexchange);
			TextView addRowSymbol = (TextView) v.findViewById(R.id.addrowsymbol);
			if (addRowName != null) {
				addRowName.setText(p.getName());
			}

			if (addRowExchange != null) {
				addRowExchange.setText(p.getExchange());
			}
			
			if (addRowSymbol != null) {
				addRowSymbol.setText(p.getSymbol());
			}
		}
		return v;
	}
}
