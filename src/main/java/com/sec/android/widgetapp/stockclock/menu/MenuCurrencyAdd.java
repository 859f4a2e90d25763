/*
 * Shows a picker where the user finds a currency, either by country or by currency, from lists
 * read through StockCurrencyDBHelper. The chosen symbol goes back to the caller as the activity
 * result. Two toggle buttons switch the mode held in mCountry; each switch clears the search box
 * and reloads the full list for that mode. Every text edit runs the query again and rebuilds the
 * adapter. The list, the adapter and the click handler must all read the same mCurrencyArrayList.
 * Separately, a volume-key sequence opens a dialog that turns SLog logging on or off and saves
 * that choice in shared preferences.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyListItem;
import com.sec.android.widgetapp.stockclock.db.StockCurrencyDBHelper;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.stocklist.StockListCurrencyCountryAdapter;

import java.util.ArrayList;

public class MenuCurrencyAdd extends Activity implements HttpResultReceiver {

    /**
     * Static, so all instances of this activity share it and it outlives any one of them. It holds
     * the decimal key codes of recent presses joined with no separator, and is reset in onPause
     * and after a full match.
     */
    private static String keyBuf = "";

    // Key sequence (volume up, up, down, down, up, down) that opens the SLog dialog
    private static final String mappingKey = String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_UP)
            + String.valueOf(KeyEvent.KEYCODE_VOLUME_DOWN);

    /**
     * A static working copy of the logging flag. It is loaded from SLog.log_on when the dialog is
     * built, flipped by the Ok button, and then saved by setSLog.
     */
    private static Boolean mSlogState = false;

    private TextView mSlogText = null;

    /**
     * Shown in place of the list when a search returns no rows.
     */
    private TextView mNoSearch = null;

    private EditText mSlogEdit = null;

    private StockCurrencyDBHelper mCDBHelper;

    private EditText mEditText;

    private TextWatcher mTextWatcher;

    /**
     * True means country mode and false means currency mode. The same value goes to both DB
     * queries and to the adapter, so rows and layout stay in the same mode.
     */
    private boolean mCountry;

    /**
     * The click handler indexes this list by row position, so every place that sets a new adapter
     * first assigns this field to the list that adapter is given.
     */
    private ArrayList<StockCurrencyListItem> mCurrencyArrayList;

    private ListView mCurrencyList;

    private StockListCurrencyCountryAdapter mCountryAdapter;

    private final int CURRENCYNAME = 0;

    private final int CURRENCYCODE = 1;
    /**
     * 0 in country mode and 1 in currency mode. initFocusedButton reads it to decide which button
     * is drawn as selected.
     */
    private int mFocusBtn = 0;
    Button mSelectCurrency;
    Button mCurrencyCode;
    /**
     * The launching intent is reused as the result intent, so any extras the caller put in it come
     * back along with the ones added on selection.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(
            Bundle savedInstanceState
            ) {
        super.onCreate(savedInstanceState);

        // Set before the first SLog call so logging has a context. onResume repeats this whenever
        // the activity returns.
        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");

        setContentView(R.layout.stockclockmenucurrencyadd);

        setActivityVisibleState(true);

        // Captured before init(), because the row click handler put in place there writes to it.
        mIntent = getIntent();

        init();
    }

    /**
     * For example, with mFocusBtn 0 the change_country_button gets white text and the selected
     * left drawable, and the other button gets black text and the normal right drawable. The null
     * check skips the styling if the buttons are not yet found.
     */
    private void initFocusedButton() {
        if (mCurrencyCode != null && mSelectCurrency != null) {
            if (mFocusBtn == CURRENCYNAME) {
                mCurrencyCode.setTextColor(Color.rgb(255, 255, 255));
                mCurrencyCode.setBackgroundResource(R.drawable.btn_sort_sel_left);
                mSelectCurrency.setTextColor(Color.rgb(0, 0, 0));
                mSelectCurrency.setBackgroundResource(R.drawable.btn_sort_nor_right);
            } else {
                mCurrencyCode.setTextColor(Color.rgb(0, 0, 0));
                mCurrencyCode.setBackgroundResource(R.drawable.btn_sort_nor_left);
                mSelectCurrency.setTextColor(Color.rgb(255, 255, 255));
                mSelectCurrency.setBackgroundResource(R.drawable.btn_sort_sel_right);
            }
        }
    }


    private void init() {
        mNoSearch = (TextView) findViewById(R.id.nosearch);
        mCurrencyArrayList = new ArrayList<StockCurrencyListItem>();
        mCDBHelper = new StockCurrencyDBHelper(getApplicationContext());
        mEditText = (EditText)findViewById(R.id.addcurrencytext);
        mEditText.setHint(R.string.currencies_search_country);
        mSelectCurrency = (Button) findViewById(R.id.change_symbol_button);
        mCurrencyCode = (Button) findViewById(R.id.change_country_button);
        // The button for the active mode is disabled so it can't be pressed again. The initial
        // state matches country mode, which is set below.
        mSelectCurrency.setEnabled(true);
        mCurrencyCode.setEnabled(false);
        initFocusedButton();
        mEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The soft keyboard is also shown on click because the focus listener fires only
                // when focus changes. A tap on an already focused field would not open it
                // otherwise.
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);

            }
        });

        mCurrencyCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               changeCountry();
            }
        });

        mSelectCurrency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeSymbol();
            }
        });

        mCurrencyList = (ListView)findViewById(R.id.currency_list);

        // Starts in country mode. This agrees with the hint, with mFocusBtn 0 and with the button
        // states set above; the literal true passed to the adapter equals mCountry here.
        mCountry = true;
        mCurrencyArrayList = getCountry(mCountry);
        mCountryAdapter = new StockListCurrencyCountryAdapter(getApplicationContext(),
                                                                  R.layout.stockmenucurrencyaddrow,
                                                                  mCurrencyArrayList,
                                                                  true
                                                                  );
        mCurrencyList.setAdapter(mCountryAdapter);
        mCurrencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The keyboard is hidden before finish() so it doesn't stay up over the calling
            	// screen.
            	setKeyboardVisible(false);
                String symbol = mCurrencyArrayList.get(position).getSecondItem();
                                // get symbol from selected adapter data

                mIntent.putExtra("type", "currency");
                mIntent.putExtra("selSymbol", symbol);
                setResult(RESULT_OK, mIntent); // if Symbol selected

                finish();
            }
        });

        mTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {        }

            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the clearing done by setText("") in the mode
                // switch methods. Each call queries the database again from scratch.
                search();
            }
        };

        mEditText.setSingleLine(true);
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				setKeyboardVisible(hasFocus);
			}
		});
        // The keyboard starts hidden, even if the field takes initial focus.
        setKeyboardVisible(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(
            int keyCode,
            KeyEvent event
            ) {
        SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
        // Appends the code, then replaces the buffer with its trimmed form.
        setKeyBuffer(String.valueOf(keyCode), true);
        setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
        // The whole buffer must equal the sequence. Keys that cannot begin it were dropped above.
        if (getKeyBuffer().equals(mappingKey)) {
            showDialog(999);
            // Cleared after a match so the next press starts a new sequence.
            setKeyBuffer("", false);
        }
        // Passing the event on keeps the default handling of each key, so volume presses still
        // change the volume.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        SLog.setContext(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Because keyBuf is static, a partial sequence would otherwise carry over to the next time
        // the activity is shown.
        setKeyBuffer("", false);
        super.onPause();
    }

    private void setKeyBuffer(
            String key,
            boolean isAdd
            ) {
        // isAdd true appends to the buffer; false replaces the buffer with key, and an empty key
        // clears it.
        if (true == isAdd) {
            keyBuf += key;
        } else {
            keyBuf = key;
        }
    }

    private String getKeyBuffer() {
        return keyBuf;
    }

    private void setSLog(
            boolean set
            ) {
        // Mode 0 is private. commit() writes the value synchronously, and the line after it
        // applies the flag to SLog at once, so the change holds both now and in later runs.
        SharedPreferences settings = getSharedPreferences("prefs_slog", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("slog_on", set);
        editor.commit();

        SLog.log_on = set;
    }

    @Override
    protected Dialog onCreateDialog(
            int id
            ) {

        Dialog slogDialog = null;

        switch (id) {
            // The activity builds this dialog on the first showDialog(999) and reuses it later.
            // The state label is set here from SLog.log_on and afterwards only by the Ok handler.
            case 999: {
                View slog_view = LayoutInflater.from(getApplicationContext()).inflate(
                                                          R.layout.slog_dialog,
                                                          null
                                                          );
                mSlogText = (TextView) slog_view.findViewById(R.id.username_view);
                mSlogEdit = (EditText) slog_view.findViewById(R.id.username_edit);
                mSlogState = SLog.log_on;
                if (mSlogText != null) {
                    if (true == mSlogState) {
                        mSlogText.setText("SLog State : On");
                    } else {
                        mSlogText.setText("SLog State : Off");
                    }
                }

                slogDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                                 .setTitle("SLog")
                                 .setView(slog_view)
                                 .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                          public void onClick(
                                                  DialogInterface dialog,
                                                  int whichButton
                                                  ) {
                                              // Toggle logging when the correct code is entered
                                              if (mSlogEdit != null && mSlogText != null) {

                                                  // Only an exact match with the fixed code flips the
                                                  // state. Any other entry shows "Error" and leaves
                                                  // mSlogState as it was.
                                                  if (mSlogEdit.getText().toString().equals("1234567890")) {
                                                      if (false == mSlogState) {
                                                          mSlogState = true;
                                                          mSlogText.setText("SLog State : On");
                                                          Toast.makeText(
                                                                  getBaseContext(),
                                                                  "Log On",
                                                                  Toast.LENGTH_SHORT
                                                                  ).show();
                                                      } else {
                                                          mSlogState = false;
                                                          mSlogText.setText("SLog State : Off");
                                                          Toast.makeText(
                                                                  getBaseContext(),
                                                                  "Log Off",
                                                                  Toast.LENGTH_SHORT
                                                                  ).show();
                                                      }
                                                  } else {
                                                      Toast.makeText(
                                                              getBaseContext(),
                                                              "Error",
                                                              Toast.LENGTH_SHORT
                                                              ).show();
                                                  }
                                                  // Runs after both branches, so a wrong code saves
                                                  // the unchanged state again. The entry is then
                                                  // cleared because the reused dialog would otherwise
                                                  // show it next time.
                                                  setSLog(mSlogState);
                                                  mSlogEdit.setText("");
                                              }

                                              dialog.dismiss();
                                          }
                                      }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                          public void onClick(
                                                  DialogInterface dialog,
                                                  int whichButton
                                                  ) {
                                              dialog.dismiss();
                                          }
                                      }).create();
            }
                break;
            default: {
                // Any id other than 999 falls through to the platform's handling.
                slogDialog = super.onCreateDialog(id);
            }
                break;
        }
        return slogDialog;
    }

    private void search() {
        // The query uses the current mode and the raw box text. An empty box is passed through as
        // an empty string.
        mCurrencyArrayList = getCountry(mEditText.getText().toString(), mCountry);
        // With rows found, a new adapter replaces the old one and the list is shown. With none,
        // only the visibility changes: the old adapter stays attached but hidden, while
        // mCurrencyArrayList is now the empty result.
        if (mCurrencyArrayList.size() > 0) {
        	mNoSearch.setVisibility(View.INVISIBLE);
        	mCurrencyList.setVisibility(View.VISIBLE);
	        mCountryAdapter = new StockListCurrencyCountryAdapter(getApplicationContext(),
	                                                                  R.layout.stockmenucurrencyaddrow,
	                                                                  mCurrencyArrayList,
	                                                                  mCountry
	                                                                  );
	        mCurrencyList.setAdapter(mCountryAdapter);
	        mCountryAdapter.notifyDataSetChanged();
	        mCountryAdapter.notifyDataSetInvalidated();
        }
        else {
        	mNoSearch.setVisibility(View.VISIBLE);
        	mCurrencyList.setVisibility(View.INVISIBLE);
        }
    }

    private ArrayList<StockCurrencyListItem> getCountry(
            String searchString,
            boolean isCountry
            ) {
        // Filtered lookup used by search(). It returns whatever the helper yields, without a copy
        // or check.
        ArrayList<StockCurrencyListItem> list = mCDBHelper.selectCountrySymbol(searchString, isCountry);
        return list;
    }

    private ArrayList<StockCurrencyListItem> getCountry(
            boolean isCountry) {
        // Unfiltered list for a mode, used at start-up and on each mode switch.
        ArrayList<StockCurrencyListItem> list = mCDBHelper.getCountrySymbol(isCountry);
        return list;
    }

    @Override
    public void onHttpResult(
            int methodName,
            int resultCode,
            Object param,
            Object result
            ) {
    }

    public void setActivityVisibleState(
            boolean onoff
            ) {
    }
    public void changeSymbol() {

        // setText fires the text watcher, so search() runs once with the old mode before mCountry
        // flips. The adapter built below then replaces that result.
        mEditText.setText("");
        mEditText.setHint(R.string.currencies_search_currencies);
        mCountry = false;
        mCurrencyArrayList = getCountry(mCountry);
        mCountryAdapter = new StockListCurrencyCountryAdapter(getApplicationContext(),
                                                                  R.layout.stockmenucurrencyaddrow,
                                                                  mCurrencyArrayList,
                                                                  mCountry
                                                                  );
        mCurrencyList.setAdapter(mCountryAdapter);
        mCountryAdapter.notifyDataSetChanged();
        mCountryAdapter.notifyDataSetInvalidated();
        // The currency button becomes inactive and the country button active. mFocusBtn 1 then
        // restyles both buttons to match.
        mSelectCurrency.setEnabled(false);
        mCurrencyCode.setEnabled(true);
        mFocusBtn = 1;
        initFocusedButton();
    }

    /**
     * Mirrors changeSymbol for country mode: it clears the box, sets the country hint, reloads the
     * full country list, re-enables the currency button and sets mFocusBtn back to 0.
     */
    public void changeCountry() {
        mEditText.setText("");
        mEditText.setHint(R.string.currencies_search_country);
        mCountry = true;
        mCurrencyArrayList = getCountry(mCountry);
        mCountryAdapter = new StockListCurrencyCountryAdapter(getApplicationContext(),
                                                                  R.layout.stockmenucurrencyaddrow,
                                                                  mCurrencyArrayList,
                                                                  mCountry
                                                                  );
        mCurrencyList.setAdapter(mCountryAdapter);
        mCountryAdapter.notifyDataSetChanged();
        mCountryAdapter.notifyDataSetInvalidated();
        mSelectCurrency.setEnabled(true);
        mCurrencyCode.setEnabled(false);
        mFocusBtn = 0;
        initFocusedButton();
    }

    private void setKeyboardVisible(boolean visible) {
    	InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    	if (visible) {
    	    inputManager.showSoftInput(mEditText, 0);
    	} else {
    	    // Hiding needs the window token of the search field, and showing targets that field
    	    // directly, so both work whichever view has focus.
    	    inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    	}
    }
}
