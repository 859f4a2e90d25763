/*
 * Searches stocks by name and lists the matches: the typed text goes to an HttpDataManager
 * request, a progress dialog covers the wait, and onHttpResult copies the answer into the list
 * that backs the adapter. Tapping a row opens StockSearchView for that stock, and onActivityResult
 * passes its symbol back to the caller in the intent that launched this screen. mRequestCanceled
 * ties these parts together: fireSearch clears it, cancelling or dismissing the progress dialog
 * sets it, and results that arrive while it is set are dropped. A volume-key sequence, collected
 * in a static buffer, opens a dialog that switches SLog output on or off and stores the choice in
 * shared preferences. onDestroy dismisses the dialogs, stops request threads and then releases
 * views, adapter and database, in that order.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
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
import com.sec.android.widgetapp.stockclock.stockview.StockSearchView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MenuSearch extends ListActivity implements HttpResultReceiver {

	// Key sequence (volume up/down) that opens the SLog dialog
	private static final String 	mappingKey 				= String.valueOf(24) + String.valueOf(24) + String
																.valueOf(25) + String.valueOf(25) + String.valueOf(24)
																+ String.valueOf(25);
	/**
	 * Static, so every instance of this activity shares the partly typed sequence; onPause resets
	 * it so a sequence cannot be finished across a pause.
	 */
	private static String 	keyBuf 					= "";

    private TextView 				mSlogText		    = null; 
    private EditText 				mSlogEdit			= null;
    /**
     * Static, and loaded from SLog.log_on when dialog 999 is built, so the dialog starts from the
     * live setting.
     */
    private static Boolean 			mSlogState 			= false;
	
	
	private Dialog						mLoadingDialog;
	/**
	 * True once the current request is given up. The progress dialog's cancel and dismiss
	 * listeners set it and fireSearch clears it; onHttpResult and its posted runnable drop results
	 * while it is true.
	 */
	private boolean						mRequestCanceled;
	
	private EditText 					mEditText;
	private ImageButton 				mFindButton;
	private TextView 					mNoSearchText;										

	/**
	 * The same list object the adapter was built with, so refilling it in onHttpResult changes
	 * what the list shows.
	 */
	private ArrayList<StockItem> 		mStockItemList;
	private StockSearchListAdapter 		mSearchListAdapter;

	private DBHelper 					mDdbHelper;
	
	/**
	 * Replaced by a new manager on every search and nulled by cleanResource; RemoveAllThread reads
	 * it, so onDestroy must call that first.
	 */
	private HttpDataManager				mHttpDataManager;
	
	/**
	 * The intent that started this activity, later filled with the chosen symbol and handed back
	 * as the result.
	 */
	private Intent 						mIntent;
	
	private Dialog 						mPopupDialog 				= null;
	private Dialog						mNetworkErrorDialog	        = null;
	
    boolean    mIsVisible              = false;
	private Toast 				toast								= null;
	/**
	 * Created with the field initializers on the thread that builds the activity, so runnables
	 * posted to it run on the UI thread.
	 */
	Handler 					searchHandler 						= new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SLog.setContext(getApplicationContext());
		
		SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
		
		setContentView(R.layout.stockclockmenuadd);
		mDdbHelper        = new DBHelper(getApplicationContext());
		
		mNoSearchText     = (TextView) findViewById(R.id.nosearch);
		mFindButton = (ImageButton) findViewById(R.id.button);
		mEditText = (EditText) findViewById(R.id.addedittext);
		mEditText.setHint(R.string.currencies_search_markets);
		mEditText.setSingleLine();

		mIntent = this.getIntent();

		mStockItemList = new ArrayList<StockItem>();
		mSearchListAdapter = new StockSearchListAdapter(
				getApplicationContext(), R.layout.stockclockaddlistrow,
				mStockItemList);
		setListAdapter(mSearchListAdapter);
		regEventSearchButton();
		
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setKeyboardVisible(hasFocus);
			}});
		   // Shows the keyboard once, 300 ms after creation; the task cancels its own Timer so the
		   // timer thread does not keep running.
		   TimerTask myTask;
		     final Timer myTimer = new Timer();
		          myTask = new TimerTask(){
		         @Override
		         public void run(){
		             myTimer.cancel();
		             setKeyboardVisible(true);
		         }};   
		   
		     myTimer.schedule(myTask, 300);
		     getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		            @Override
		            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		                    // Only the selected row scrolls its name; the others are ellipsized
		                    int count = parent.getChildCount();
		                    for(int i=0; i<count; i++) {
		                            View view = parent.getChildAt(i);
		                            TextView rowName = (TextView) view.findViewById(R.id.addrowname);
		                            if (rowName != null) rowName.setEllipsize(TextUtils.TruncateAt.END);
		                    }
		                    TextView rowName = (TextView) v.findViewById(R.id.addrowname);
		                    if (rowName != null) {
		                            rowName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		                            // -1 makes the marquee repeat without limit.
		                            rowName.setMarqueeRepeatLimit(-1);
		                    }

		            }

		            @Override
		            public void onNothingSelected(AdapterView<?> parent) {
		                    ((ArrayAdapter)parent.getAdapter()).notifyDataSetChanged();
		            }});		
	}
	
    @Override
    protected void onResume() {
    	SLog.setContext(getApplicationContext());
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// Any partly typed key sequence is discarded when the screen leaves the foreground.
    	setKeyBuffer("",false);
    	super.onPause();
    }
    
    /**
     * With isAdd true the key is appended to the static buffer; with false the buffer is replaced
     * by key, which onPause and onKeyDown use to reset or trim it.
     */
    private void setKeyBuffer(String key, boolean isAdd){
    	if(true == isAdd){
    		keyBuf = keyBuf + key;
    	}else{
    		keyBuf = key;
    	}
    }
    
    private String getKeyBuffer(){
    	return keyBuf;
    }
    
    /**
     * commit writes the preference synchronously before SLog.log_on changes, so the stored and the
     * live setting agree.
     */
    private void setSLog(boolean set){
        SharedPreferences settings = getSharedPreferences("prefs_slog", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("slog_on", set);
        editor.commit();
        
        SLog.log_on = set;
    }

   @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999, the SLog dialog, is built here; any other id goes to the default handling.
        switch (id) {
        	case 999:
        	    View slog_view	    = LayoutInflater.from(getApplicationContext()).inflate(R.layout.slog_dialog, null);
        	    mSlogText = (TextView)slog_view.findViewById(R.id.username_view);
        	    mSlogEdit   = (EditText)slog_view.findViewById(R.id.username_edit);

        	    mSlogState = SLog.log_on;    	    
        	    if(null != mSlogText){
        	        if(true == mSlogState){
        	            mSlogText.setText("SLog State : On");
        	        }else{
        	            mSlogText.setText("SLog State : Off");
        	        }
        	    }
        	    return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
           	           .setTitle("SLog").setView(slog_view)
           	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       @Override
           	           public void onClick(DialogInterface dialog, int whichButton) {
           	               // The state is toggled only when the entered code matches; on a
           	               // mismatch the unchanged state is still written back through setSLog.
           	               // The field is emptied afterwards, so the code is not left in the
           	               // dialog when it is shown again.
           	               if(null != mSlogEdit && null != mSlogText){
       	                        if(mSlogEdit.getText().toString().equals("1234567890")){
       	                            if(false == mSlogState){
      	                                mSlogState = true;
		                                mSlogText.setText("SLog State : On");
		                                Toast.makeText(getBaseContext(), "Log On", Toast.LENGTH_SHORT).show();
	                                }else{
   	                                    mSlogState = false;
    	                                mSlogText.setText("SLog State : Off");
    	                                Toast.makeText(getBaseContext(), "Log Off", Toast.LENGTH_SHORT).show();
	                                }
       	                        }else{
       	                            Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
       	                        }
       	                        setSLog(mSlogState);
       	                        mSlogEdit.setText("");
           	               }
           	               dialog.dismiss();
           	           }
           	           })
           	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           	        
           	        @Override
           	        public void onClick(DialogInterface dialog, int whichButton) {
           	            dialog.dismiss();
           	        }
           	           })
           	           .create();  
        	default:
                return super.onCreateDialog(id);
        }
      
    }
    
	@Override
	protected void onDestroy() {		
		super.onDestroy();

		// Each dismiss is wrapped and its exception ignored, so one failing dismiss cannot stop
		// the rest of the teardown.
		if(mLoadingDialog != null)
		{
		    try
	        {
		        mLoadingDialog.dismiss();
	        }
		    catch(Exception e){}
		}
		
		if(mPopupDialog != null)
		{
		    try
            {
	            mPopupDialog.dismiss();
            }
		    catch(Exception e){}
		}

		if(mNetworkErrorDialog != null)
		{
		    try
            {
	            mNetworkErrorDialog.dismiss();
            }
		    catch(Exception e){}
		}

		// Threads are stopped before cleanResource, because cleanResource nulls the
		// mHttpDataManager that RemoveAllThread reads.
		RemoveAllThread();
		cleanResource();
	}

	/**
	 * Marks the manager cancelled, then empties its thread list from the front, interrupting each
	 * thread that is still alive; the loop ends only when the list is empty. Before the first
	 * search there is no manager and nothing happens.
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
	 * Drops listeners and references once the activity is destroyed; the list is cleared before
	 * the adapter is closed. Methods that use mEditText, the adapter or the database have to run
	 * before this.
	 */
	public void cleanResource() {
		if (mEditText != null) {
		    mEditText.setOnFocusChangeListener(null);
		    mEditText.setOnKeyListener(null);
			mEditText = null;
		}
		
		if (mFindButton != null) {
		    mFindButton.setOnClickListener(null);
			mFindButton = null;
		}
		
		if (mStockItemList != null) { 
		    mStockItemList.clear();
		    mStockItemList = null;
		}
		
		if (mSearchListAdapter != null) { 
		    mSearchListAdapter.close();
		    mSearchListAdapter = null;
		}
		
		mNoSearchText = null;										
		mHttpDataManager = null;
		
		if (mDdbHelper != null) {
			mDdbHelper.close();	
			mDdbHelper = null;
		}
		mLoadingDialog = null;  
		mPopupDialog = null;
		mNetworkErrorDialog = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		boolean consumed = false;
		SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
		
		// Every key press, back included, is appended as its decimal code, and the buffer is then
		// trimmed against mappingKey; for example, after 24, 24, 25 the buffer reads 242425.
		setKeyBuffer(String.valueOf(keyCode),true);
		setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);
		
        // The whole buffer must equal mappingKey. Keys that cannot begin it were dropped above.
        if (getKeyBuffer().equals(mappingKey)) {
            // Opens the SLog dialog and empties the buffer so the next sequence starts fresh.
            showDialog(999);
	        setKeyBuffer("",false);
        }
		// Back hides the keyboard first, then finishes and reports the key as handled; every other
		// key goes to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			
			
			setKeyboardVisible(false);
			finish();
			consumed = true;
		}
		else
		{
			consumed = super.onKeyDown(keyCode,event);
		}
		
		return consumed;
	}

	
	/**
	 * Shows the keyboard with flag 0, or hides it through the edit text's window token; mEditText
	 * must still be set.
	 */
	private void setKeyboardVisible(boolean visible) {
	    InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if ( visible )
	    {
	        inputManager.showSoftInput(mEditText, 0);
	    }
	    else
	    {
	        inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	    }
	}

	private void regEventSearchButton() {
		mFindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireSearch();			
			}	
		});
		
		// Only the key-up of Enter starts a search and is consumed; the key-down returns false, so
		// one press searches once.
		mEditText.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) { 					
			    	fireSearch();
				    return true;
			    }
			    return false;
			}
			
		});
	}

	public void showLoadingDialog() {
		// Only one progress dialog exists at a time; the dismiss listener nulls the field so the
		// next search creates a fresh one.
		if(mLoadingDialog == null) {
			// Indeterminate and cancelable: cancelling it marks the request cancelled and tells
			// the manager to stop.
			mLoadingDialog = ProgressDialog.show(MenuSearch.this, null, getString(R.string.loading_message), true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mRequestCanceled = true;
							if(mHttpDataManager != null)
							{
								mHttpDataManager.setCancelState(true);
							}
						}
					}
					);

			// Any dismissal, including the normal one from hideLoadingDialog after results, sets
			// mRequestCanceled, so later results of the same request are ignored until fireSearch
			// clears the flag. It also makes the edit text focusable again, undoing the lock set
			// by fireSearch.
			mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mLoadingDialog = null;
					mRequestCanceled = true;
					if(mHttpDataManager != null)
					{
						mHttpDataManager.setCancelState(true);
					}
					
					if ( mEditText != null )
					{
						mEditText.setFocusable(true);
						mEditText.setFocusableInTouchMode(true);
					}
				}			
			});
			mLoadingDialog.show();
		}
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
		    try
            {
	            mLoadingDialog.dismiss();
            }
		    catch(Exception e){}
		}
	}
	
	private void fireSearch() {
		// Empty or blank input only shows a toast; no request is made.
		if(!(mEditText.getText().toString().trim().length() > 0)) {
			Util.toast(MenuSearch.this, getResources().getString(R.string.error_text_input_filled));
			return;
		}
		
		
		// A new manager for each search, bound to this activity and the shared DBHelper.
		mHttpDataManager = new HttpDataManager(this, mDdbHelper);
		
		// Cleared before the request so that its results are accepted.
		mRequestCanceled = false;
		
		String stockName = mEditText.getText().toString().trim();
        if (stockName == null || stockName.length() == 0) {
        	mSearchListAdapter.clear();
        	mNoSearchText.setVisibility(View.GONE);
		} else {

			// Input is locked while the request runs; executeSearch or the dialog's dismiss
			// listener makes it focusable again.
			mEditText.setFocusable(false);
			executeSearch();
		}
	}
	
	private void executeSearch() {
		// With no connection a toast replaces the request, and the edit text is unlocked here,
		// since no dialog is shown whose dismissal would do it.
		if (!AdvancedHttpClient.isNetWorkConnected(getApplicationContext())) {
        	Util.toast(MenuSearch.this, getResources().getString(R.string.network_unavailable));
        	mEditText.setFocusable(true);
        	mEditText.setFocusableInTouchMode(true);
            return;
        }
		
		String stockName = mEditText.getText().toString().trim();
		
		showLoadingDialog();
			
		// The answer comes back through onHttpResult, with this activity as the receiver.
		mHttpDataManager.requestSearch(stockName,this);

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Sends the tapped row's name, symbol and exchange to StockSearchView; request code 10
		// brings its answer back to onActivityResult.
		String stockName = mSearchListAdapter.getItem(position).getName();
		String stockSymbol = mSearchListAdapter.getItem(position).getSymbol();
		String exchange = mSearchListAdapter.getItem(position).getExchange();

		Intent intent = new Intent(MenuSearch.this,
				StockSearchView.class);
		intent.putExtra("name", stockName);
		intent.putExtra("symbol", stockSymbol);
		intent.putExtra("exchange", exchange);
		intent.setFlags(30);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * resultCode 0 carries a list of StockItem in result, 1 means a failed connection and 4 an
	 * unavailable service; other codes change nothing. Nothing is done once the request was
	 * cancelled or its dialog dismissed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onHttpResult(int methodName,int resultCode,Object param, Object result) {

		
		
		if(!mRequestCanceled)
		{
			if(mLoadingDialog != null)
			{
				// hide, not dismiss, keeps the dismiss listener from setting mRequestCanceled
				// before the posted runnable checks it; the runnable dismisses the dialog later
				// through hideLoadingDialog.
				mLoadingDialog.hide(); 		
			}
			
			if(resultCode == 0)
			{
				final ArrayList<StockItem> list
                = (ArrayList<StockItem>) result;
				
				// The list update runs on the UI thread 30 ms later and checks the flag again
				// before touching the views.
				searchHandler.postDelayed(new Runnable() {

	                 @Override
	                 public void run() 
	                    {
	                     if( mRequestCanceled == false){
	                	mStockItemList.clear();
						
						// An empty result shows the no-data text. requestFocusFromTouch can fire
						// the focus listener from onCreate, which shows the keyboard, so the
						// keyboard is hidden once more after it.
						if (list.size() == 0) {	
							mNoSearchText.setVisibility(View.VISIBLE);
							mNoSearchText.setText(MenuSearch.this.getString(R.string.error_no_search_data));
							setKeyboardVisible(false);
							mEditText.setFocusable(true);
							mEditText.requestFocusFromTouch();
							setKeyboardVisible(false);
						} else {
							mNoSearchText.setVisibility(View.GONE);
							for (int x = 0; x < list.size(); x++) {
								mStockItemList.add(list.get(x));
							}
							setKeyboardVisible(false);
						}

						// Rebinding the same adapter redraws the list from the refilled
						// mStockItemList; the input is then cleared for the next search.
						MenuSearch.this.setListAdapter(mSearchListAdapter);
						mEditText.setText("");
						getListView().setEnabled(true);
						
						// This dismissal sets mRequestCanceled through the dismiss listener and so
						// closes the request.
						hideLoadingDialog();
				}
				
			}}, 30);
			
				return;
			}
			else if(resultCode == 1){
				
				
				mEditText.setFocusable(true);
				setKeyboardVisible(false);
				hideLoadingDialog();

	            // checkNetwork picks the message: with no available Wi-Fi or mobile network the
	            // unavailable text is shown, otherwise a connection error.
	            if(!checkNetwork())
	            { 
	                Util.toast(MenuSearch.this, getResources().getString(R.string.network_unavailable));

	            }
	            else{
	                Util.toast(MenuSearch.this, getResources().getString(R.string.network_connection_error));
	            }
			}
			else if(resultCode == 4){
			      
			      
			      mEditText.setFocusable(true);
			      setKeyboardVisible(false);
			      hideLoadingDialog();

			         Util.toast(MenuSearch.this, getResources().getString(R.string.message_service_not_available));
			      }
		}
	}

	  /**
	   * True when Wi-Fi or mobile is reported available; a network type the device lacks yields
	   * null and counts as unavailable.
	   */
	  private boolean checkNetwork(){
	        
	        boolean NetworkFlag = false;
	        ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        boolean isWifiAvail = ni != null && ni.isAvailable();
	        
	        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        boolean isMobileAvail = mobileInfo != null && mobileInfo.isAvailable(); 
	        
	        if(isWifiAvail || isMobileAvail){
	            NetworkFlag = true;
	        }
	        else{
	            NetworkFlag = false;
	        }
	        
	        return NetworkFlag;
	    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if(data != null) {
			// through set to true finishes this screen without passing anything back.
			if (data.getBooleanExtra("through", false)) {
				finish();
				return;
			}
			
			String type = data.getStringExtra("type");
			// A searchAdd answer is forwarded in the launching intent with RESULT_OK. The
			// resultCode 40 check below runs whatever the type is, and if it also matches, its
			// setResult is the later one.
			if ("searchAdd".equals(type)) {
				
				mIntent.putExtra("type", "searchAdd");
				String symbol = data.getStringExtra("symbol");
				mIntent.putExtra("symbol", symbol);
				setResult(RESULT_OK, mIntent);
				finish();
			}

			// Result code 40 with a symbol is passed on under the same code; without a symbol this
			// screen stays open.
			if(resultCode == 40) {
				if(data.getStringExtra("symbol") == null) {
					return;
				}

				String symbol = data.getStringExtra("symbol");
				mIntent.putExtra("symbol", symbol);
				setResult(40, mIntent);
				finish();
			}
		}
	}
	
}
