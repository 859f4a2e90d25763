/*
 * Settings screen with two list preferences, auto refresh and auto scroll, whose values are kept
 * in Util rather than left to the preference framework alone. init fills the label arrays from
 * string resources and binds them to the preferences found by key, along with the current Util
 * values. It then sets each summary to the label that matches the stored value. It runs at
 * creation, on configuration changes, after a request-code-0 result and after most changes. When
 * Util.simEnabled is true, switching a setting from 0 to another value first asks for confirmation
 * in a dialog, and that dialog's checkbox can set a static flag that skips the dialog on later
 * enables.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sec.android.widgetapp.stockclock.R;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

public class MenuSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private ListPreference autoRefreshPreference;
	private ListPreference autoScrollingPreference;
	/**
	 * Labels for the four auto refresh choices, filled by setAutoRefreshItemValue; index i is the
	 * label for refreshItemsValue[i], and those value strings are what the preference stores and
	 * selects.
	 */
	private String[] strRefreshItems = {"" ,"" ,"" ,""};
	private String[] refreshItemsValue = {"0" ,"1" ,"2" ,"3"};

	/**
	 * Labels for the three auto scroll choices, parallel to scrollItemsValue; scrollTimes supplies
	 * the seconds formatted into labels 1 and 2 (5 and 10), while label 0 reuses the first refresh
	 * label.
	 */
	private String[] strScrollItems = {"" ,"" ,""};
	private String[] scrollItemsValue = {"0" ,"1" ,"2"};
	private int[] scrollTimes = {0 ,5 ,10};
	/**
	 * Set after the first init in onCreate so onResume does not bind the preferences a second
	 * time; nothing here clears it.
	 */
	private boolean initFlag = false;

	/**
	 * Set by the OK button of the refresh and scroll confirmation dialogs when their checkbox is
	 * ticked, after which those dialogs are skipped; being static, they are shared by every
	 * instance and last while the class stays loaded.
	 */
	public static boolean chkboxFlag = false;
	public static boolean chkboxFlagScroll = false;
	/**
	 * True between onCreate or onResume and the next onPause.
	 */
	boolean mIsVisible;
	private DBHelper mDbHelper;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.menusettings);
		setActivityVisibleState(true);
		mDbHelper = new DBHelper(getApplicationContext());
		
		init();
		initFlag = true;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		cleanResource();
	}

	@Override
	protected void onResume(){
		super.onResume();
		if (!initFlag)
			init();
		setActivityVisibleState(true);
	}
	
	/**
	 * Closes the database helper and detaches this activity as listener from both preferences,
	 * nulling each field so a second call does nothing; the summary methods need setView to run
	 * again before they can be used.
	 */
	public void cleanResource(){
		if (mDbHelper != null){
			mDbHelper.close();
			mDbHelper = null;
		}
		if (autoRefreshPreference != null) {
			autoRefreshPreference.setOnPreferenceChangeListener(null);
			autoRefreshPreference = null;
		}
		if(autoScrollingPreference != null){
			autoScrollingPreference.setOnPreferenceChangeListener(null);
			autoScrollingPreference = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Rebuilds labels and summaries so they are read again from resources under the new
		// configuration.
		init();
	}
	
	public void setActivityVisibleState(boolean onoff){
		mIsVisible = onoff;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		setActivityVisibleState(false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		// A result code of -90 from the started activity is handed on to this screen's caller and
		// this screen finishes; the request code check below still runs afterwards.
		if(resultCode==-90){
			setResult(resultCode);
			finish();
		}
		if(requestCode==0){ 
			init();
		}
	}

	/**
	 * Order matters: the label arrays must be filled before setView hands them to the preferences,
	 * and setView must assign the preference fields before the summary methods use them. Summaries
	 * come from Util's stored integers, not from the preferences' own values.
	 */
	private void init(){
		setAutoRefreshItemValue();
		setAutoScrollItemValue();
		setView();
		setRefreshSummary(Integer.toString(Util.getAutorefreshSetting(getApplicationContext())));
		setScrollingSummary(Integer.toString(Util.getAutoscrollSetting(getApplicationContext())));
	}
	
	private void setAutoRefreshItemValue() {
		strRefreshItems[0] = getString(R.string.menu_settings_update_row1);
		strRefreshItems[1] = getString(R.string.menu_settings_update_row2);
		strRefreshItems[2] = getString(R.string.menu_settings_update_row3);
		// The fourth label formats the integer 3 into its resource string.
		strRefreshItems[3] = String.format(getResources().getString(R.string.menu_settings_update_row4), 3);
	}
	
	private void setAutoScrollItemValue() {
		for (int i = 0; i < strScrollItems.length; i++) {
			if (i == 0)
				strScrollItems[i] = getString(R.string.menu_settings_update_row1);
			else
				strScrollItems[i] = String.format(getString(R.string.Every_how_seconds), scrollTimes[i]);
		}
	}
	
	private void setView(){
		autoRefreshPreference = (ListPreference)findPreference("autorefresh");
		autoRefreshPreference.setOnPreferenceChangeListener(this);
		autoRefreshPreference.setEntries(strRefreshItems);
		autoRefreshPreference.setEntryValues(refreshItemsValue);
		// The stored integer selects an entry only when its string form matches one of
		// refreshItemsValue, that is 0 to 3.
		autoRefreshPreference.setValue(Integer.toString(Util.getAutorefreshSetting(getApplicationContext())));
		autoScrollingPreference = (ListPreference)findPreference("autoscroll");
		autoScrollingPreference.setOnPreferenceChangeListener(this);
		autoScrollingPreference.setEntries(strScrollItems);
		autoScrollingPreference.setEntryValues(scrollItemsValue);
		autoScrollingPreference.setValue(Integer.toString(Util.getAutoscrollSetting(getApplicationContext())));
	}
	
	/**
	 * Finds the index of value in refreshItemsValue; with no match i runs to 4 and is clamped to
	 * 3, so "7" or a non-number shows the last label, while "2" shows strRefreshItems[2].
	 */
	private void setRefreshSummary(String value){
		int i = 0;
		for (String item : refreshItemsValue) {
			if (item.equals(value))
				break;
			i++;
		}
		if (i >= strRefreshItems.length)
			i = strRefreshItems.length-1;
		autoRefreshPreference.setSummary(strRefreshItems[i]);
	}
	
	/**
	 * Same lookup over three values: "1" shows the label built from 5 seconds, and anything
	 * unmatched, such as "5", is clamped to index 2.
	 */
	private void setScrollingSummary(String value){
		int i = 0;
		for (String item : scrollItemsValue) {
			if (item.equals(value))
				break;
			i++;
		}
		if (i >= strScrollItems.length)
			i = strScrollItems.length-1;
		autoScrollingPreference.setSummary(strScrollItems[i]);
	}
	
	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue){
		final String key = preference.getKey();
		if ("autorefresh".equals(key)) {
			String val = (String)newValue;
			try {
				// A non-numeric value skips all storing, prints the stack trace and still reaches
				// setRefreshSummary and the true return.
				int refreshVal = Integer.parseInt(val);
				if(Util.simEnabled(getApplicationContext()) == true){
					if(refreshVal == 0){
						Util.setAutorefreshSetting(getApplicationContext(), refreshVal);
						Util.getNextTime(getApplicationContext(), true, false);
						init();
					}
					else if(!chkboxFlag && 0 == Util.getAutorefreshSetting(this)){
						// Enabling auto refresh: confirm with the user first
						AlertDialog.Builder dialogs = new AlertDialog.Builder(this);
						// The dialog appears only when the stored setting is 0 and the flag is
						// unset; switching from 0 to 2 shows it, while switching from 1 to 2 takes
						// the else branch and stores 2 at once.
						LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						final View layout = li.inflate(R.layout.custom_dialog_body, null);
						final CheckBox chkbox= (CheckBox) layout.findViewById(R.id.dontshow);
						chkbox.setOnClickListener((new View.OnClickListener() {

							public void onClick(View v) {

							}
						}));
						TextView textView = (TextView) layout.findViewById(R.id.donot_show_text);
						// Tapping the label text toggles the checkbox, so either the box or its
						// text can change it.
						textView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								if(chkbox.isChecked()){
									chkbox.setChecked(false);
								}else{
									chkbox.setChecked(true);
								}
							}
						}); 
						dialogs.setView(layout);

						dialogs.setTitle(R.string.widget_auto_refresh);
						dialogs.setIcon(android.R.drawable.ic_dialog_alert);

						// Copied to a final local so the OK listener can use the chosen value
						// after this method has already returned false.
						final int i = refreshVal;
						dialogs.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(chkbox.isChecked()){
									chkboxFlag = true;
								}
								// Only OK stores the value; Cancel leaves both the setting and the
								// preference unchanged, since the method returned false.
								Util.setAutorefreshSetting(MenuSettings.this, i);
								Util.getNextTime(getApplicationContext(), true, false);
								init();
							}
						});
						dialogs.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialogs.show();	
						return false;
					}
					else{
						Util.setAutorefreshSetting(this, refreshVal);
						Util.getNextTime(getApplicationContext(), true, false);
						init();
						return false;
					}
				}
				else{//Case of No SIM
					// When Util.simEnabled is false, any value, including a change from 0, is
					// stored directly with no dialog, and the method returns true.
					Util.setAutorefreshSetting(this, refreshVal);
					Util.getNextTime(getApplicationContext(), true, false);
					init();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			setRefreshSummary(val);
		}
		if ("autoscroll".equals(key)) {
			String val = (String)newValue;
			try {
				int refreshVal = Integer.parseInt(val);
				// Mirrors the refresh block using the scroll setting, chkboxFlagScroll and
				// Util.getNextTimeScroll; the dialog title comes from the preference itself
				// instead of a fixed string.
				if(Util.simEnabled(getApplicationContext()) == true){
					if(refreshVal == 0){
						//Auto scroll disabled
						Util.setAutoscrollSetting(getApplicationContext(), refreshVal);
						Util.getNextTimeScroll(getApplicationContext(), true, false);
						init();
					}
					else if(!chkboxFlagScroll && 0 == Util.getAutoscrollSetting(this)){
						// Enabling auto scroll: confirm with the user first
						AlertDialog.Builder dialogs = new AlertDialog.Builder(this);
						LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						final View layout = li.inflate(R.layout.custom_dialog_body, null);
						final CheckBox chkbox= (CheckBox) layout.findViewById(R.id.dontshow);
						chkbox.setOnClickListener((new View.OnClickListener() {

							public void onClick(View v) {

							}
						}));
						TextView textView = (TextView) layout.findViewById(R.id.donot_show_text);
						textView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								if(chkbox.isChecked()){
									chkbox.setChecked(false);
								}else{
									chkbox.setChecked(true);
								}
							}
						}); 
						dialogs.setView(layout);

						dialogs.setTitle(preference.getTitle());
						dialogs.setIcon(android.R.drawable.ic_dialog_alert);

						final int i = refreshVal;
						dialogs.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(chkbox.isChecked()){
									chkboxFlagScroll = true;
								}
								Util.setAutoscrollSetting(MenuSettings.this, i);
								Util.getNextTimeScroll(getApplicationContext(), true, false);
								init();
							}
						});
						dialogs.setNegativeButton(R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						dialogs.show();	
						return false;
					}
					else{
						Util.setAutoscrollSetting(this, refreshVal);
						Util.getNextTimeScroll(getApplicationContext(), true, false);
						init();
						return false;
					}
				}
				else{//Case of No SIM
					Util.setAutoscrollSetting(this, refreshVal);
					Util.getNextTimeScroll(getApplicationContext(), true, false);
					init();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Also runs after a NumberFormatException, so an unparsable value still sets the
			// summary, clamped to the last label.
			setScrollingSummary(val);
		}
		return true;
	}
}
