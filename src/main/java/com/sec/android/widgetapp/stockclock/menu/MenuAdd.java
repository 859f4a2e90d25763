/*
 * Lets the user search stocks by text and pick one result to hand back to the caller. A search
 * flows from fireSearch to executeSearch, which shows a loading dialog and asks a fresh
 * HttpDataManager to search with this activity as receiver. onHttpResult then fills the list or
 * shows an error toast. mRequestCanceled ties the loading dialog's cancel and dismiss listeners to
 * result handling, so late results are dropped. Tapping a row checks the database for duplicates
 * and the list limit, sets the activity result and finishes. Separately, onKeyDown watches a
 * volume-key sequence that opens a dialog toggling SLog logging, which is saved in shared
 * preferences.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.http.AdvancedHttpClient;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;
import com.sec.android.widgetapp.stockclock.stocklist.StockSearchListAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MenuAdd extends ListActivity implements HttpResultReceiver {
    // Key sequence (volume up/down) that opens the SLog dialog
    private static final String mappingKey = String.valueOf(24) + String.valueOf(24) + String.valueOf(25) + String.valueOf(25)
            + String.valueOf(24) + String.valueOf(25);
    /**
     * Static, so it is shared by all instances. Key codes are appended as decimal text, for
     * example 24 then 25 gives "2425". Keys that cannot begin mappingKey are dropped from the
     * front, so the sequence matches as the last keys pressed.
     */
    private static String keyBuf = "";
    /**
     * Set from SLog.log_on when the SLog dialog is built and flipped by its OK button, then saved
     * by setSLog; it is static, so all instances share it.
     */
    private static Boolean mSlogState = false;
    private TextView mSlogText = null;
    private EditText mSlogEdit = null;
    private EditText mEditText;
    private ImageButton mFindButton;
    private TextView mNoSearchText;
    /**
     * Given to the adapter at creation; onHttpResult clears it and refills it with each successful
     * search result.
     */
    private ArrayList<StockItem> mStockItemList;
    private StockSearchListAdapter mSearchListAdapter;
    private DBHelper mDbHelper;
    private Dialog mLoadingDialog = null;
    private Dialog mPopupDialog = null;
    private Dialog mNetworkErrorDialog = null;
    /**
     * Replaced with a new instance on every search, and null before the first one, so every cancel
     * path checks for null.
     */
    private HttpDataManager mHttpDataManager;
    /**
     * Reset to false at the start of each search and set to true when the loading dialog is
     * cancelled or dismissed; onHttpResult and its delayed runnable return early while it is true.
     */
    private boolean mRequestCanceled;
    boolean mIsVisible = false;
    private Toast toast = null;

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    Handler searchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
        setContentView(R.layout.stockclockmenuadd);

        // Create DB.
        mDbHelper = new DBHelper(getApplicationContext());
        // && binds tighter than ||, so the search screen is set up when stored stocks exist or
        // when this is not the first run; a first run with no stored stocks broadcasts HOME_RESUME
        // and finishes instead.
        if (mDbHelper.getAllStockList() != null && mDbHelper.getAllStockList().size() != 0
                || !Util.isFirstRunning(MenuAdd.this)) {
            mNoSearchText = (TextView) findViewById(R.id.nosearch);
            mFindButton = (ImageButton) findViewById(R.id.button);
            mEditText = (EditText) findViewById(R.id.addedittext);
            mEditText.setHint(R.string.currencies_search_markets);
            mEditText.setSingleLine();
            mStockItemList = new ArrayList<StockItem>();
            mSearchListAdapter = new StockSearchListAdapter(getApplicationContext(), R.layout.stockclockaddlistrow, mStockItemList);

            setListAdapter(mSearchListAdapter);
            regEventSearchButton();

            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setKeyboardVisible(hasFocus);
                }
            });

            // Shows the soft keyboard once, 300 ms after creation; the task cancels its own Timer,
            // so the Timer's thread ends after that single run.
            final Timer keyboardTimer = new Timer();
            TimerTask myTask = new TimerTask() {
                @Override
                public void run() {
                    keyboardTimer.cancel();
                    setKeyboardVisible(true);
                }
            };
            keyboardTimer.schedule(myTask, 300);

            // During key or trackball selection, every visible row's name is reset to
            // end-ellipsis, then only the selected row scrolls as a marquee; a repeat limit of -1
            // makes it repeat forever.
            getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    int count = parent.getChildCount();
                    TextView rowName;
                    for (int i = 0; i < count; i++) {
                        View view = parent.getChildAt(i);
                        rowName = (TextView) view.findViewById(R.id.addrowname);
                        if (rowName != null) {
                            rowName.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                    rowName = (TextView) v.findViewById(R.id.addrowname);
                    if (rowName != null) {
                        rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        rowName.setMarqueeRepeatLimit(-1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Asks the adapter to redraw its rows; the cast throws ClassCastException if
                    // the list adapter is not an ArrayAdapter.
                    ArrayAdapter<?> adapter = (ArrayAdapter<?>) parent.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            sendBroadcast(new Intent("sec.android.intent.action.HOME_RESUME"));
            finish();
        }
    }

    @Override
    protected void onResume() {
        SLog.setContext(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Clears the static key buffer so a half-typed sequence is not completed after the
        // activity comes back.
        setKeyBuffer("", false);
        super.onPause();
    }

    /**
     * With add true the key text is appended; with false the buffer is replaced, which is how it
     * is trimmed or cleared.
     */
    private void setKeyBuffer(String key, boolean add) {
        if (true == add) {
            keyBuf += key;
        } else {
            keyBuf = key;
        }
    }

    private String getKeyBuffer() {
        return keyBuf;
    }

    /**
     * commit writes the preference synchronously, so the setting lasts after the process ends;
     * SLog.log_on is also set so logging changes at once in this process.
     */
    private void setSLog(boolean set) {
        String FILENAME = "prefs_slog";
        SharedPreferences settings = getSharedPreferences(FILENAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("slog_on", set);
        editor.commit();
        SLog.log_on = set;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Matches the id passed to showDialog in onKeyDown. Managed dialogs are built once per
        // activity and then reused, so the state text is set here only at first creation and later
        // updated by the OK handler.
        final int SLOG_DIALOG = 999;

        Dialog dialog;
        switch (id) {
        case SLOG_DIALOG:
            View slog_view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.slog_dialog, null);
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
            dialog = new AlertDialog.Builder(MenuAdd.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)

                    .setTitle("SLog")
                    .setView(slog_view)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The state toggles only when the typed text equals the fixed code;
                            // any other input shows Error. setSLog still runs in both cases,
                            // saving the unchanged state after an error, and the field is cleared
                            // for the next try.
                            if (null != mSlogEdit && null != mSlogText) {
                                String input = mSlogEdit.getText().toString();

                                if (input.equals("1234567890")) {
                                    if (!mSlogState) {
                                        mSlogState = true;
                                        mSlogText.setText("SLog State : On");
                                        Toast.makeText(getBaseContext(), "Log On", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mSlogState = false;
                                        mSlogText.setText("SLog State : Off");
                                        Toast.makeText(getBaseContext(), "Log Off", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
                                }
                                setSLog(mSlogState);
                                mSlogEdit.setText("");
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception from dismiss is swallowed so teardown still reaches RemoveAllThread and
        // cleanResource. Dismissing the loading dialog also fires its dismiss listener, which sets
        // the cancel flags.
        if (null != mLoadingDialog) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mPopupDialog) {
            try {
                mPopupDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mNetworkErrorDialog) {
            try {
                mNetworkErrorDialog.dismiss();
            } catch (Exception e) {
            }
        }

        RemoveAllThread();
        cleanResource();
    }

    /**
     * Sets the cancel state, then drains the manager's mThread list from index 0 until it is
     * empty, interrupting each thread that is still alive. Interrupt only requests a stop and
     * nothing waits for the threads to end; this reaches only the manager from the latest search.
     */
    public void RemoveAllThread() {
        if (mHttpDataManager != null) {
            mHttpDataManager.setCancelState(true);
            if (mHttpDataManager.getHttpDataManager().mThread != null) {
                while (mHttpDataManager.getHttpDataManager().mThread.size() > 0) {
                    if (mHttpDataManager.getHttpDataManager().mThread.get(0).isAlive()) {
                        mHttpDataManager.getHttpDataManager().mThread.get(0).interrupt();
                    }
                    mHttpDataManager.getHttpDataManager().mThread.remove(0);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Detaches listeners and drops view, list and dialog references. It closes the adapter and the
     * DB helper; in onDestroy this runs after RemoveAllThread, so the cancel state is already set
     * before the helper is closed.
     */
    public void cleanResource() {
        if (mEditText != null) {
            mEditText.setOnFocusChangeListener(null);
            mEditText.setOnKeyListener(null);
        }

        if (mFindButton != null) {
            mFindButton.setOnClickListener(null);
        }

        if (mStockItemList != null) {
            mStockItemList.clear();
            mStockItemList = null;
        }
        if (mSearchListAdapter != null) {
            mSearchListAdapter.close();
            mSearchListAdapter = null;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        mSlogText = null;
        mSlogEdit = null;

        mEditText = null;
        mFindButton = null;
        mNoSearchText = null;
        mHttpDataManager = null;
        if (null != mDbHelper) {
            mDbHelper.close();
            mDbHelper = null;
        }

        mLoadingDialog = null;
        mPopupDialog = null;
        mNetworkErrorDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key code is appended as decimal text and then trimmed. For example up, up, down,
        // down, up, down builds "242425252425", which equals mappingKey, so dialog 999 opens and
        // the buffer is cleared.
        SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
        boolean ret = false;
        setKeyBuffer(String.valueOf(keyCode), true);
        setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
        if (getKeyBuffer().equals(mappingKey)) {
            showDialog(999);
            setKeyBuffer("", false);
        }

        // BACK is added to the buffer too, but it then hides the keyboard, finishes and consumes
        // the event; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setKeyboardVisible(false);
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Both branches act on mEditText, so this must not run after cleanResource has nulled it.
     */
    private void setKeyboardVisible(boolean visible) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (visible) {
            inputManager.showSoftInput(mEditText, 0);
        } else {
            inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /**
     * A search starts from either the button or an Enter key release in the text field; other key
     * events return false and keep their normal handling.
     */
    private void regEventSearchButton() {
        mFindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireSearch();
            }
        });

        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    fireSearch();
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Builds a dialog only when none exists. ProgressDialog.show is given a null title,
     * indeterminate true and cancelable true, so BACK cancels it. Cancelling also dismisses, and
     * the dismiss listener nulls the field so the next search creates a new dialog. It also
     * restores the focusability that fireSearch turned off.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.loading_message), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mRequestCanceled = true;
                            if (mHttpDataManager != null) {
                                mHttpDataManager.setCancelState(true);
                            }
                        }
                    });
            mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mLoadingDialog = null;
                    mRequestCanceled = true;
                    if (mHttpDataManager != null) {
                        mHttpDataManager.setCancelState(true);
                    }

                    if (mEditText != null) {
                        mEditText.setFocusable(true);
                        mEditText.setFocusableInTouchMode(true);
                    }
                }
            });
            mLoadingDialog.show();
        }
    }

    /**
     * dismiss fires the dismiss listener, which sets mRequestCanceled, so any result that arrives
     * after this is ignored until the next search.
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty or all-whitespace input only shows a toast. Otherwise a new manager is built with the
     * shared DB helper and the flag is reset. The field is made unfocusable while the request runs
     * and is restored by the dismiss listener or the error paths.
     */
    private void fireSearch() {
        if (mEditText.getText().toString().trim().length() <= 0) {
            Util.toast(MenuAdd.this, getResources().getString(R.string.error_text_input_filled));
            return;
        }
        mHttpDataManager = new HttpDataManager(this, mDbHelper);
        mRequestCanceled = false;
        String stockName = mEditText.getText().toString().trim();

        if (stockName == null || stockName.length() == 0) {
            mSearchListAdapter.clear();
            mNoSearchText.setVisibility(View.GONE);
        } else {
            mEditText.setFocusable(false);
            executeSearch();
        }
    }

    /**
     * When offline, both focus flags are restored, because setFocusable(false) also clears
     * focusable-in-touch-mode. When online, results arrive later through onHttpResult, since this
     * activity is the receiver.
     */
    private void executeSearch() {
        if (!AdvancedHttpClient.isNetWorkConnected(getApplicationContext())) {
            Util.toast(MenuAdd.this, getResources().getString(R.string.network_unavailable));
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
        } else {
            String stockName = mEditText.getText().toString().trim();
            showLoadingDialog();
            mHttpDataManager.requestSearch(stockName, this);
        }
    }

    /**
     * An already saved symbol only shows a toast. A saved count of 19 or more counts as full: with
     * 19 saved, the message reports 20, and the Handler given to Util.toast repeats the return
     * steps in its handleMessage. Otherwise the pick is returned at once. On both return paths, an
     * IDLE_LAUNCHED_MENUADD extra makes the code store the current symbol and broadcast the result
     * intent as a manual-refresh action with a DETAIL_CURRENT_SHOWN_STOCK extra. Without the extra
     * it only sets the result, and only this direct path adds selSymbol.
     */
    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        super.onListItemClick(l, v, position, id);
        final String name = mSearchListAdapter.getItem(position).getName();
        final String symbol = mSearchListAdapter.getItem(position).getSymbol();
        final String exchange = mSearchListAdapter.getItem(position).getExchange();

        if (mDbHelper.isAleadyExistStock(symbol)) {
            Util.toast(MenuAdd.this, getResources().getString(R.string.already_registered_message));
        } else if (mDbHelper.getMyListSize() >= 19) {
            final int maxSavedStock = 20;
            Util.toast(MenuAdd.this, String.format(getResources().getString(R.string.maximum_saved_message), maxSavedStock),
                    new Handler() {
                        public void handleMessage(Message msg) {
                            if (null != getIntent().getStringExtra("IDLE_LAUNCHED_MENUADD")) {
                                SLog.e("", "launcher idle");
                                Util.setCurrentSymbol(MenuAdd.this, symbol);

                                Intent intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
                                String type = "stock";
                                intent.putExtra("type", type);
                                intent.putExtra("name", name);
                                intent.putExtra("symbol", symbol);
                                intent.putExtra("DETAIL_CURRENT_SHOWN_STOCK", symbol);

                                intent.putExtra("exchange", exchange);
                                setResult(RESULT_OK, intent);
                                sendBroadcast(intent);

                                finish();
                            } else {
                                SLog.e("", "launcher else");
                                Intent intent = new Intent();
                                String type = "stock";
                                intent.putExtra("type", type);
                                intent.putExtra("name", name);
                                intent.putExtra("symbol", symbol);
                                intent.putExtra("exchange", exchange);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
        } else {
            if (null != getIntent().getStringExtra("IDLE_LAUNCHED_MENUADD")) {
                SLog.e("", "launcher idle");
                Util.setCurrentSymbol(MenuAdd.this, symbol);

                Intent intent = new Intent("com.yahoofinance.revival.MANUAL_REFRESH");
                String type = "stock";
                intent.putExtra("type", type);
                intent.putExtra("name", name);
                intent.putExtra("symbol", symbol);
                intent.putExtra("DETAIL_CURRENT_SHOWN_STOCK", symbol);

                intent.putExtra("exchange", exchange);
                setResult(RESULT_OK, intent);
                sendBroadcast(intent);

                finish();
            } else {
                SLog.e("", "launcher else");
                Intent intent = new Intent();
                String type = "stock";
                intent.putExtra("type", type);
                intent.putExtra("name", name);
                intent.putExtra("symbol", symbol);
                intent.putExtra("selSymbol", symbol);
                intent.putExtra("exchange", exchange);
                setResult(RESULT_OK, intent);
                finish();
            }

        }

    }

    /**
     * hide keeps the dialog and does not fire its dismiss listener, so mRequestCanceled stays
     * false until the posted runnable finishes. Code 0 casts the result to the stock list, code 1
     * reports either no network or a connection error, and code 4 reports the service as
     * unavailable.
     */
    @Override
    public void onHttpResult(int methodName, int resultCode, Object param, Object result) {
        if (mRequestCanceled) {
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.hide();
        }

        if (resultCode == 0) {
            final ArrayList<StockItem> list = (ArrayList<StockItem>) result;
            // Runs 30 ms later on the UI thread and checks the flag again, because the user may
            // cancel during that gap. The final hideLoadingDialog dismisses the dialog, which
            // marks this request finished and restores focus.
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRequestCanceled) {
                        return;
                    }

                    mStockItemList.clear();
                    if (list.size() != 0) {
                        mNoSearchText.setVisibility(View.GONE);
                        for (int i = 0; i < list.size(); i++) {
                            mStockItemList.add(list.get(i));
                        }

                        setKeyboardVisible(false);
                    } else {
                        mNoSearchText.setVisibility(View.VISIBLE);
                        mNoSearchText.setText(getString(R.string.error_no_search_data));
                        setKeyboardVisible(false);
                        mEditText.setFocusable(true);
                        mEditText.requestFocusFromTouch();
                        setKeyboardVisible(false);
                    }
                    // Setting the same adapter again makes the ListView rebuild its rows from the
                    // refilled list; the query text is then cleared for a new search.
                    setListAdapter(mSearchListAdapter);
                    mEditText.setText("");

                    getListView().setEnabled(true);

                    hideLoadingDialog();
                }
            }, 30);
        } else if (resultCode == 1) {
            mEditText.setFocusable(true);
            setKeyboardVisible(false);
            hideLoadingDialog();

            // checkNetwork only chooses which message to show; it does not retry the request.
            if (!checkNetwork()) {
                Util.toast(this, getResources().getString(R.string.network_unavailable));
            } else {
                Util.toast(this, getResources().getString(R.string.network_connection_error));
            }
        } else if (resultCode == 4) {
            mEditText.setFocusable(true);
            setKeyboardVisible(false);
            hideLoadingDialog();

            Util.toast(this, getResources().getString(R.string.message_service_not_available));
        }
    }

    /**
     * Returns true when either the Wi-Fi or the mobile NetworkInfo exists and reports available.
     * getNetworkInfo returns null for a network type the device lacks, so both values are checked
     * for null first.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWifiAvail = wifiInfo != null && wifiInfo.isAvailable();
        boolean isMobileAvail = mobileInfo != null && mobileInfo.isAvailable();

        if (isWifiAvail || isMobileAvail) {
            return true;
        } else {
            return false;
        }
    }
}
