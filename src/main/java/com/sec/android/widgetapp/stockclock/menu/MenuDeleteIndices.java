/*
 * Lets the user pick stored market indices from a multiple-choice list and delete them from the
 * database. onCreate loads the rows through DBHelper into mInfoList and copies their names into an
 * ArrayAdapter. It also puts a select-all header row at list position 0, so adapter item i sits at
 * list position i+1 in every check loop. The delete handler maps checked positions back to
 * symbols, deletes those rows and finishes with a result code. A static key buffer fed by
 * onKeyDown opens a dialog that toggles and saves SLog logging, and every delete-button access
 * branches on the same Util.getSystemResolution test.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwSoftkeyItem;
import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import java.util.ArrayList;

public class MenuDeleteIndices extends ListActivity {

	private DBHelper mDbHandler; 
	/**
	 * Rows are in the same order as the adapter's names, so index i in both refers to one row;
	 * this lets a checked position be turned back into a symbol.
	 */
	private ArrayList<StockMajorIndicesItem> mInfoList;
	private Intent mIntent;
	private ListView mListView;
	private TwSoftkeyItem mDeleteButton;
	private TwSoftkeyItem mCancelButton;
	private Button mDelete_Button;
	private Button mCancel_Button;
	boolean mIsVisible;
	private ArrayAdapter<String> mDeleteListAdapter;
	/**
	 * The buffer is static, so every instance of this screen shares it within the process; onPause
	 * clears it so a sequence cannot span pauses.
	 */
	private static String keyBuf = "";
	/**
	 * The buffer must equal this whole string. Keys that cannot begin it are dropped from the
	 * buffer's front, so the sequence matches as the last keys pressed.
	 */
	private static final String mappingKey = String.valueOf(24)
			+ String.valueOf(24) + String.valueOf(25) + String.valueOf(25)
			+ String.valueOf(24) + String.valueOf(25);
	/**
	 * Static copy of SLog.log_on, taken when the SLog dialog is built and flipped by its Ok
	 * button.
	 */
	private static Boolean mSlogState = false;

	private TextView mSlogText = null;
	private EditText mSlogEdit = null;

	// for Select All Function
	private Boolean mSelectAllState = false;
	private Dialog mDeletedialog = null;

	private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SLog.setContext(getApplicationContext());
		SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
		setContentView(R.layout.stockclockmenudelete);
		setActivityVisibleState(true);
		// for Select All Function
		View allView = getLayoutInflater().inflate(
				R.layout.stockclockmenudeleteselectall, null);
		mListView = getListView();
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mDbHandler = new DBHelper(getApplicationContext());

		mInfoList = mDbHandler.selectAllIndicesList();

		ArrayList<String> deleteList = new ArrayList<String>();
		for (int i = 0; i < mInfoList.size(); i++) {
			deleteList.add(mInfoList.get(i).getName());
		}

		// The header is added before setListAdapter, as ListView requires on older platforms; it
		// takes position 0 and shifts every index row down by one.
		mListView.addHeaderView(allView);

		mDeleteListAdapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.stockclockmenudeleteselectdefault, deleteList);
		setListAdapter(mDeleteListAdapter);

		setButton();

		// disable buttons if no item is selected
		setDeleteButtonState();
	}

	public boolean onKeyDown(int keyCode, KeyEvent m) {
		SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
		// Key codes are appended as decimal text with no separator, then trimmed so only a
		// possible start of the sequence is kept. Pressing 24, 24, 25, 25, 24, 25 yields
		// "242425252425", which equals mappingKey, so dialog 999 opens and the buffer resets.
		setKeyBuffer(String.valueOf(keyCode), true);
		setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
		if (getKeyBuffer().equals(mappingKey) == true) {
			showDialog(999);
			setKeyBuffer("", false);
		}
		// The key is still passed on, so the sequence does not change the keys' normal effect.
		return super.onKeyDown(keyCode, m);
	}

	private void setKeyBuffer(String key, boolean isAdd) {
		if (true == isAdd) {
			keyBuf += key;
		} else {
			keyBuf = key;
		}
	}

	private String getKeyBuffer() {
		return keyBuf;
	}

	/**
	 * Commits the flag to the "prefs_slog" preferences synchronously and sets SLog.log_on so
	 * logging changes at once, not only after a restart.
	 */
	private void setSLog(boolean set) {
		SharedPreferences settings = getSharedPreferences("prefs_slog", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("slog_on", set);
		editor.commit();
		SLog.log_on = set;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 999:// Just for Test SLOG
			LayoutInflater factory = LayoutInflater
					.from(getApplicationContext());
			final View slog_view = factory.inflate(R.layout.slog_dialog, null);

			mSlogText = (TextView) slog_view.findViewById(R.id.username_view);
			mSlogEdit = (EditText) slog_view.findViewById(R.id.username_edit);

			// showDialog caches the dialog, so this state text is set only when the dialog is
			// first built for this activity.
			mSlogState = SLog.log_on;
			if (null != mSlogText) {
				if (true == mSlogState) {
					mSlogText.setText("SLog State : On");
				} else {// False
					mSlogText.setText("SLog State : Off");
				}
			}
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("SLog")
					.setView(slog_view)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									if ((null != mSlogEdit)
											&& (null != mSlogText)) {
										// Only the exact fixed text flips the state; any other
										// input shows "Error" and leaves it unchanged.
										if (mSlogEdit.getText().toString()
												.equals("1234567890")) {
											if (false == mSlogState) {
												mSlogState = true;
												mSlogText
														.setText("SLog State : On");
												Toast.makeText(getBaseContext(),
														"Log On",
														Toast.LENGTH_SHORT)
														.show();
											} else {// true
												mSlogState = false;
												mSlogText
														.setText("SLog State : Off");
												Toast.makeText(getBaseContext(),
														"Log Off",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(getBaseContext(),
													"Error", Toast.LENGTH_SHORT)
													.show();
										}
										// Runs on both paths, so a wrong entry rewrites the
										// unchanged state; the field is cleared either way.
										setSLog(mSlogState);
										mSlogEdit.setText("");
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	protected void onDestroy() {
		super.onDestroy();
		cleanResource();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void cleanResource() {
		// Only the delete button set up for the current resolution branch is released; both cancel
		// fields are null-checked, so whichever pair exists is cleared.
		if (Util.getSystemResolution(this) == 1024000) {
			if (mDelete_Button != null) {
				mDelete_Button.setOnClickListener(null);
				mDelete_Button = null;
			}
		} else {
			if (mDeleteButton != null) {
				mDeleteButton.setOnClickListener(null);
				mDeleteButton = null;
			}
		}

		if (mDeleteListAdapter != null) {
			mDeleteListAdapter.clear();
			mDeleteListAdapter = null;
		}
		if (mInfoList != null) {
			mInfoList.clear();
			mInfoList = null;
		}
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		mListView = null;
		mIntent = null;
		if (mDbHandler != null) {
			mDbHandler.close();
			mDbHandler = null;
		}

		mDeletedialog = null;
		if (mCancel_Button != null) {
			mCancel_Button.setOnClickListener(null);
			mCancel_Button = null;
		}
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(null);
			mCancelButton = null;
		}

		mSlogText = null;
		mSlogEdit = null;
	}

	public void setActivityVisibleState(boolean onoff) {
		mIsVisible = onoff;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the static key buffer and hides any open delete dialog; exceptions from dismiss
		// are ignored.
		setKeyBuffer("", false);
		setActivityVisibleState(false);
		if (mDeletedialog != null) {
			try {
				mDeletedialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SLog.setContext(getApplicationContext());
		setActivityVisibleState(true);
		// Checked positions may have been restored by the ListView, so the select-all flag and
		// button state are recomputed from them.
		setCheckStatus();
		setDeleteButtonState();
	}

	/*
	 * set Button TwSoftKeyButton or Normal Button
	 */
	private void setButton() {
		// Both branches attach the same delete and cancel logic, to a plain Button or to a
		// TwSoftkeyItem; the chosen pair is what setDeleteButtonState and cleanResource use later.
		if (Util.getSystemResolution(this) == 1024000) {
			mDelete_Button = (Button) findViewById(R.id.deletebutton);
			mCancel_Button = (Button) findViewById(R.id.cancelbutton);

			mDelete_Button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ArrayList<String> deleteCheckArrays = new ArrayList<String>();

					SparseBooleanArray sba = mListView
							.getCheckedItemPositions();
					// Walks adapter indices and reads the check at i+1 to skip the header. For
					// example, checked list positions 1 and 3 give symbols of mInfoList items 0
					// and 2.
					for (int i = 0; i < mDeleteListAdapter.getCount(); i++) {
						if (sba.get(i + 1, false)) // add 1 to i by header view
						{
							deleteCheckArrays.add(mInfoList.get(i).getSymbol());
						}
					}

					if (deleteCheckArrays.size() > 0) {
						int result = mDbHandler
								.deleteIndicesRows(deleteCheckArrays);
						// The value -90 is passed straight back as the result code. A result of 0
						// shows a toast and finishes after 2000 ms so the toast can be seen first.
						// Any other value leaves the screen open.
						if (result == -90) {
							setResult(result);
							finish();
						} else if (result == 0) {
							Util.toast(MenuDeleteIndices.this,
									getResources().getString(
											R.string.delete_message));
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										// Guarded because the delayed finish may run after the
										// activity has already been torn down.
										setResult(Activity.RESULT_OK, mIntent);
										finish();
									} catch (Exception e) {

									}
								}
							}, 2000);
						}
					} else {
						// Reached when only the header is checked, for example select-all on an
						// empty list; it finishes with RESULT_OK without touching the database.
						setResult(Activity.RESULT_OK, mIntent);
						finish();
					}
				}
			});

			mCancel_Button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		} else {
			mDeleteButton = (TwSoftkeyItem) findViewById(R.id.deletebutton);
			mCancelButton = (TwSoftkeyItem) findViewById(R.id.cancelbutton);

			mDeleteButton.setOnClickListener(new View.OnClickListener() {

				// Same selection, deletion and result logic as the plain-button branch above.
				public void onClick(View v) {
					ArrayList<String> deleteCheckArrays = new ArrayList<String>();

					SparseBooleanArray sba = mListView
							.getCheckedItemPositions();
					for (int i = 0; i < mDeleteListAdapter.getCount(); i++) {
						if (sba.get(i + 1, false)) // add 1 to i by header view
						{
							deleteCheckArrays.add(mInfoList.get(i).getSymbol());
						}
					}

					if (deleteCheckArrays.size() > 0) {
						int result = mDbHandler
								.deleteIndicesRows(deleteCheckArrays);
						if (result == -90) {
							setResult(result);
							finish();
						} else if (result == 0) {
							Util.toast(MenuDeleteIndices.this,
									getResources().getString(
											R.string.delete_message));
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										setResult(Activity.RESULT_OK, mIntent);
										finish();
									} catch (Exception e) {

									}
								}
							}, 2000);
						}
					} else {
						setResult(Activity.RESULT_OK, mIntent);
						finish();
					}
				}
			});

			mCancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position 0 is the header. The loops run over getCount, which includes the header, so the
		// header's own check follows the new state.
		if (position == 0) { // Select all case

			if (mSelectAllState == false) {

				for (int i = 0; i < mListView.getCount(); i++)
					mListView.setItemChecked(i, true);

				mSelectAllState = true;
			} else {
				for (int i = 0; i < mListView.getCount(); i++)
					mListView.setItemChecked(i, false);

				mSelectAllState = false;
			}

		} else {
			// Auto select all
			boolean allcheck = isAllItemChecked();
			mListView.setItemChecked(0, allcheck);
			mSelectAllState = allcheck;
		}
		setDeleteButtonState();
	}

	// check all child is checked
	private boolean isAllItemChecked() {

		// Starts after the header rows. With no index rows the loop is skipped and the result is
		// true.
		for (int i = mListView.getHeaderViewsCount(); i < mListView.getCount(); i++) {
			if (!mListView.isItemChecked(i)) {
				return false;
			}
		}
		return true;
	}

	private void setDeleteButtonState() {

		// Position 0 is included, so a checked header alone enables the delete button even when no
		// index row is checked.
		for (int i = 0; i < mListView.getCount(); i++) {
			if (mListView.isItemChecked(i)) {
				if (Util.getSystemResolution(this) == 1024000) {
					mDelete_Button.setEnabled(true);
					mDelete_Button.setFocusable(true);
				} else {
					mDeleteButton.setEnabled(true);
					mDeleteButton.setFocusable(true);
				}
				return;
			}
		}

		if (Util.getSystemResolution(this) == 1024000) {
			mDelete_Button.setEnabled(false);
			mDelete_Button.setFocusable(false);
		} else {
			mDeleteButton.setEnabled(false);
			mDeleteButton.setFocusable(false);
		}

	}

	/**
	 * Sets the select-all flag from restored checks, reading position i+1 for adapter item i.
	 */
	private void setCheckStatus() {

		ArrayList<String> deleteCheckArrays = new ArrayList<String>();
		int nCheckCnt = 0;

		SparseBooleanArray sba = mListView.getCheckedItemPositions();
		for (int i = 0; i < mDeleteListAdapter.getCount(); i++) {
			if (sba.get(i + 1, false)) // add 1 to i by header view
			{
				deleteCheckArrays.add(mInfoList.get(i).getName());
				nCheckCnt++;
			}
		}

		int nTotalCtn = mDeleteListAdapter.getCount();
		// Two of three rows checked gives false. An empty list gives 0 == 0 and so true, and the
		// next header click then unchecks everything.
		if (nCheckCnt == nTotalCtn) {
			mSelectAllState = true;
		} else {
			mSelectAllState = false;
		}
	}
}
