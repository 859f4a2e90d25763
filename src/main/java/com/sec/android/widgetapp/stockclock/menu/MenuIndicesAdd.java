/*
 * Fetches quotes for the index symbols named in the launching intent, lists them, and saves the
 * one the user taps to the local database. onCreate runs init and then callList, which starts the
 * indices request and shows a cancelable progress dialog. onHttpResult handles the reply, and on
 * success binds the rows and the click listener on the main thread. The dialog listeners and the
 * result callback share mRequestCanceled, so a reply that arrives after the dialog is gone is
 * dropped. Saved indices are capped at 10, and adding one or hitting the cap closes the activity,
 * sometimes reopening StockList.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.stocklist.StockList;
import com.sec.android.widgetapp.stockclock.stocklist.StockMajorindicesAdapter;

import java.util.ArrayList;

public class MenuIndicesAdd extends Activity implements HttpResultReceiver  {
	ListView mListView;
	StockMajorindicesAdapter mMyMajorAdapter;
	ArrayList<StockMajorIndicesItem> mMyMajorRows;
	Intent mIntent;
	DBHelper mDbHelper;
	HttpDataManager mHttpDataManager;
	private Dialog mRefreshDialog = null;
	public boolean isRefreshingIndices = false;
	public boolean isIndicesExceeded = false;
	/**
	 * Set to true when the dialog is canceled or dismissed, or once rows are bound; onHttpResult
	 * ignores replies while it is true, and callList clears it.
	 */
	private boolean mRequestCanceled = false;
	/**
	 * Parsed from the "fullsymbol" extra, so "A,B,C" gives three symbols for requestIndices.
	 */
	String[] mSymbols;
	private int mNetworkRetryCount;

	/**
	 * The position indexes mMyMajorRows, the same list the adapter shows.
	 */
	AdapterView.OnItemClickListener indicesSearchListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			StockMajorIndicesItem item = mMyMajorRows.get(position);

			// The cap is checked before adding, so with 10 already saved nothing is added. The
			// toast's handler then returns tab 1 with RESULT_OK and closes.
			if (mDbHelper.getMyIndicesSize() >= 10) {
				isIndicesExceeded = true;
				Util.toast(MenuIndicesAdd.this, String.format(getResources().getString(R.string.message_maximum_indices_saved), 10), new Handler() {
					public void handleMessage(Message msg) {
						mIntent.putExtra("tab", 1);
						setResult(Activity.RESULT_OK, mIntent);

						// after_add_goto_list
						if (getIntent().getBooleanExtra("after_add_goto_list",
								false)) {

							// SINGLE_TOP with CLEAR_TOP reuses a StockList already in the task and
							// closes the activities above it, while for_index marks the index
							// view.
							Intent intent = new Intent(MenuIndicesAdd.this,
									StockList.class);
							// add FLAG_ACTIVITY_CLEAR_TOP flag.
							intent.putExtra("for_index", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();

						} else {
							finish();
						}
					}
				});
			} else {
				// A symbol that is already saved only shows a toast, and the activity stays open.
				if ( mDbHelper.hasIndices(item.getSymbol()) ) {
					Util.toast(MenuIndicesAdd.this, getResources().getString(R.string.already_registered_message) );
				} else {
					mDbHelper.addIndicesRow(item);
					// The count is checked again after adding, so going from 9 to 10 shows the
					// maximum message before leaving. Below the cap the activity leaves at once.
					if (mDbHelper.getMyIndicesSize() >= 10) {
						Util.toast(MenuIndicesAdd.this, String.format(getResources().getString(R.string.message_maximum_indices_saved), 10), new Handler() {
							public void handleMessage(Message msg) {
								mIntent.putExtra("tab", 1);
								setResult(Activity.RESULT_OK, mIntent);

								// after_add_goto_list
								if (getIntent().getBooleanExtra("after_add_goto_list", false)) {

									Intent intent = new Intent(MenuIndicesAdd.this, StockList.class);
									// add FLAG_ACTIVITY_CLEAR_TOP flag.
									intent.putExtra("for_index", true);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();

								} else {
									finish();
								}
							}
						});

					} else {
						// after_add_goto_list
						if (getIntent().getBooleanExtra("after_add_goto_list", false)) {

							Intent intent = new Intent(MenuIndicesAdd.this, StockList.class);
							// add FLAG_ACTIVITY_CLEAR_TOP flag.
							intent.putExtra("for_index", true);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();

						} else {
							finish();
						}
					}
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indiceslist);

		init();
		callList();
	}

	private void init() {
		mIntent = getIntent();
		String indicesSymbols = mIntent.getStringExtra("fullsymbol");
		String title = getResources().getString(R.string.add_major_index) + "/" + mIntent.getStringExtra("title");
		setTitle(title);
		// The "fullsymbol" extra must be present, because split runs on it directly.
		mSymbols = indicesSymbols.split(",");
		mDbHelper = new DBHelper(getApplicationContext());
		mHttpDataManager = new HttpDataManager(this, mDbHelper);
		mListView = (ListView) findViewById(R.id.indiceslistview);
	}

	private void callList() {
		// Both cancel flags are cleared before the request, so an earlier cancel does not suppress
		// this reply.
		mRequestCanceled = false;
		mHttpDataManager.setCancelState(false);
		mHttpDataManager.requestIndices(mSymbols, this);
		showRefreshDialog();
	}

	private void showRefreshDialog() {
		// Only one dialog exists at a time. The dismiss listener nulls the field so a later call
		// creates a new one.
		if (mRefreshDialog == null) {
			mRefreshDialog = ProgressDialog.show(this, null, getString(R.string.loading_message), true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mRequestCanceled = true;
					if (mHttpDataManager != null) {
						mHttpDataManager.setCancelState(true);
					}
				}
			});
			// Any dismissal, including hideRefreshDialog after a reply, marks the request canceled
			// so later replies are ignored.
			mRefreshDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mRequestCanceled = true;
					mRefreshDialog = null;
					if (mHttpDataManager != null) {
						mHttpDataManager.setCancelState(true);
					}
				}
			});
			mRefreshDialog.show();
		}
	}

	private void hideRefreshDialog() {
		if (mRefreshDialog != null) {
			// Exceptions from dismiss are swallowed, so hiding never stops the result handling.
			try {
				mRefreshDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	private void itemMaxDialog() {
		if (mDbHelper != null) {
			int cur_cnt = mDbHelper.getMyIndicesSize();
			if (cur_cnt == 10) {
			}
		}
	}

	/**
	 * Built when the activity is created on the main thread, so runnables posted to it run there.
	 */
	Handler httpHandler = new Handler();

	@Override
	public void onHttpResult(final int methodName, final int errCode, Object param, final Object result) {
		// Only method code 105 is handled, and any other code is ignored.
		switch (methodName) {
		case 105:
			if (!mRequestCanceled) {
				if (errCode == 0) {
					// View work is posted through httpHandler so it runs on the main thread.
					httpHandler.post(new Runnable() {
						public void run() {
							hideRefreshDialog();
							itemMaxDialog();
							// Marking the request done keeps a second reply from rebinding the
							// list.
							mRequestCanceled = true;
							// The result must be an ArrayList of StockMajorIndicesItem, because
							// the cast is unchecked.
							mMyMajorRows = (ArrayList<StockMajorIndicesItem>) result;
							mMyMajorAdapter = new StockMajorindicesAdapter(MenuIndicesAdd.this, R.layout.stockclockaindiceslistrow, mMyMajorRows);
							mListView.setAdapter(mMyMajorAdapter);
							mListView.setOnItemClickListener(indicesSearchListener);
							mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								// When a row is selected, every visible row's name ends in an
								// ellipsis, and only the selected row scrolls its name as a
								// marquee. A repeat limit of -1 makes the marquee repeat forever.
								public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

									final int len = parent.getChildCount();

									for (int i = 0; i < len; i++) {
										View view = (View) parent.getChildAt(i);
										TextView rowName = (TextView) view.findViewById(R.id.rowname);
										if (rowName != null)
											rowName.setEllipsize(TextUtils.TruncateAt.END);
									}

									TextView rowName = (TextView) v.findViewById(R.id.rowname);

									if (rowName != null) {
										rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
										rowName.setMarqueeRepeatLimit(-1);
									}
								}

								public void onNothingSelected(AdapterView<?> parent) {
									// This assumes the list adapter is an ArrayAdapter, and
									// redraws the rows when nothing is selected.
									ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
				} else {
					// On an error the callback hides the dialog directly, without posting. The
					// toast text depends on network state and mNetworkRetryCount, but every branch
					// finishes the activity.
					hideRefreshDialog();
					if (!checkNetwork()) {
						Util.toast(this, getResources().getString(R.string.network_unavailable));
						finish();
					} else if (mNetworkRetryCount > 0) {
						Util.toast(this, getResources().getString(R.string.error_network_access_check));
						finish();
					} else {
						Util.toast(this, getResources().getString(R.string.network_connection_error));
						finish();
					}
				}
			}
			break;
		}
	}

	private boolean checkNetwork() {
		return Util.checkNetwork(this);
	}
}
