/*
 * Shows every stored stock as a multiple-choice list under a select-all header row and deletes the
 * checked ones from the database. onCreate loads rows from DBHelper into mInfoList and copies
 * their names into the adapter, so list position i+1 maps to mInfoList index i; the delete handler
 * turns checked positions back into symbols and passes them to deleteRows. Two button sets exist,
 * plain Buttons or TwSoftkeyItems, chosen by the same resolution test wherever they are touched,
 * and setDeleteButtonState enables delete only while something is checked. Key presses also build
 * up in a static buffer, and a fixed key sequence opens a dialog that toggles and stores the SLog
 * flag.
 */
package com.sec.android.widgetapp.stockclock.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.sec.android.widgetapp.stockclock.data.StockListItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;

import java.util.ArrayList;

public class MenuDelete extends ListActivity {

    /**
     * Bound only when Util.getSystemResolution returns 1024000; otherwise the TwSoftkeyItem pair
     * below is bound to the same view ids, so setButton fills exactly one of the two pairs.
     */
    private Button          mDelete_Button;
    private Button          mCancel_Button;

    private TwSoftkeyItem   mDeleteButton;
    private TwSoftkeyItem   mCancelButton;

    private ListView        mListView;
    private DBHelper        mDbHandler;
    private Intent          mIntent;
    private Toast           toast           = null;

    private ArrayAdapter<String> mDeleteListAdapter;

    /**
     * Rows read from the database in onCreate; index i here matches adapter index i and list
     * position i+1, because the header takes position 0.
     */
    private ArrayList<StockListItem> mInfoList;

    /**
     * Static, so typed keys are shared by every instance of this activity and outlive recreation;
     * onPause and a completed match reset it to empty.
     */
    private static String keyBuf = "";
    /**
     * The whole buffer must equal this string. Keys that cannot begin it are dropped from the
     * buffer's front.
     */
    private static final String mappingKey = String.valueOf(24)+String.valueOf(24)+String.valueOf(25)+String.valueOf(25)+String.valueOf(24)+String.valueOf(25);
    /**
     * Copied from SLog.log_on when the dialog is built, and holds the toggled value until setSLog
     * stores it.
     */
    private static Boolean mSlogState = false;

    private TextView mSlogText = null;
    private EditText mSlogEdit = null;
    /**
     * Tells the next header click whether to check or clear every row; onListItemClick and
     * setCheckStatus keep it in step with the checks the ListView actually holds.
     */
    private Boolean mSelectAllState = false;
    private Dialog               mDeletedialog   = null;

    /**
     * Set true in onCreate and onResume, false in onPause.
     */
    boolean mIsVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLog.setContext(getApplicationContext());
        SLog.d("Tag", ">>>>>>>>>>>>>>>>>>>>>>   <<<<<<<<<<<<<<<<<<<<<<<");
        // Must come before getListView, since ListActivity takes its ListView from this layout.
        setContentView(R.layout.stockclockmenudelete);

        setActivityVisibleState(true);
        View allView = getLayoutInflater().inflate(R.layout.stockclockmenudeleteselectall, null);

        mListView = getListView();
        mListView.setItemsCanFocus(false);
        // Multiple-choice mode lets the ListView track checks by position, which the delete
        // handler, setDeleteButtonState and setCheckStatus read back.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mDbHandler = new DBHelper(getApplicationContext());

        mInfoList = mDbHandler.getAllStockList();

        ArrayList<String> deleteList = new ArrayList<String>();

        for (int i = 0; i < mInfoList.size(); i++) {
            deleteList.add(mInfoList.get(i).getName());
        }
        // The header shifts every stock row down by one position, and each loop that maps
        // positions to mInfoList makes up for it with i+1; it is added before setListAdapter, as
        // older ListView versions accept headers only before an adapter is set.
        mListView.addHeaderView(allView);

        mDeleteListAdapter = new ArrayAdapter<String> (getApplicationContext(),
                R.layout.stockclockmenudeleteselectdefault, deleteList);

        setListAdapter(mDeleteListAdapter);
        // setButton must run before setDeleteButtonState, which dereferences whichever button pair
        // setButton bound.
        setButton();
        setDeleteButtonState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        SLog.d("Tag", ">>>>> key down <<<<<<<< : " + keyCode);
        // Each key code is appended as decimal text with no separator, so six matching presses
        // give a 12-character string equal to mappingKey; the trimmed result then replaces the
        // buffer.
        setKeyBuffer(String.valueOf(keyCode), true);
        setKeyBuffer(Util.trimToSequenceStart(getKeyBuffer(), mappingKey), false);

        // A fixed volume-key sequence opens the log settings dialog
        if(getKeyBuffer().equals(mappingKey))
        {
            showDialog(999);
            // Clearing after a match means the whole sequence must be typed again to reopen the
            // dialog; the key event still goes to super, so the key keeps its normal effect.
            setKeyBuffer("", false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Appends when isAdd is true and otherwise replaces the whole buffer, so passing "" with false
     * empties it.
     */
    private void setKeyBuffer(String key, boolean isAdd)
    {
        if(true == isAdd)
        {
            keyBuf = keyBuf + key;
        }
        else
        {
            keyBuf = key;
        }
    }

    private String getKeyBuffer()
    {
        return keyBuf;
    }

    private void setSLog(boolean set)
    {
        // commit writes the preference synchronously; SLog.log_on is also set directly, so logging
        // changes in the running process at once.
        SharedPreferences settings = getSharedPreferences("prefs_slog", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("slog_on", set);
        editor.commit();
        SLog.log_on = set;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 999 is built here; any other id falls through to the superclass.
        Dialog alertDialog = null;

        switch (id)
        {
        case 999:
            LayoutInflater inflater2 = LayoutInflater.from(getApplicationContext());
            View slog_view = inflater2.inflate(	R.layout.slog_dialog,null);
            mSlogText = (TextView) slog_view.findViewById(R.id.username_view);
            mSlogEdit = (EditText) slog_view.findViewById(R.id.username_edit);
            // Starts the label and the Ok toggle from the live SLog flag.
            mSlogState = SLog.log_on;

            if (mSlogText != null)
            {
                if(true == mSlogState)
                {
                    mSlogText.setText("SLog State : On");
                }
                else
                {
                    mSlogText.setText("SLog State : Off");
                }
            }

            alertDialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert).setTitle("SLog")
            .setView(slog_view)
            .setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (mSlogEdit != null && mSlogText != null)
                    {
                        // Only an exact match of the entered text flips the state; any other input
                        // shows an error toast and leaves mSlogState unchanged.
                        if (mSlogEdit.getText().toString().equals("1234567890"))
                        {
                            if(false == mSlogState)
                            {
                                mSlogState = true;
                                mSlogText.setText("SLog State : On");
                                Toast.makeText(getBaseContext(), "Log On", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                mSlogState = false;
                                mSlogText.setText("SLog State : Off");
                                Toast.makeText(getBaseContext(), "Log Off", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both outcomes, so a wrong entry stores the unchanged value
                        // again; the field is then cleared so the entry is gone when the dialog
                        // next opens.
                        setSLog(mSlogState);
                        mSlogEdit.setText("");
                    }
                    dialog.dismiss();
                }
            })
            .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create();
            break;
        default:
            alertDialog = super.onCreateDialog(id);
        }

        return alertDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases listeners, adapter data, the toast and the
        // database helper.
        cleanResource();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void cleanResource() {
        // Same resolution test as setButton, so the delete field cleared here is the one that was
        // bound.
        if (Util.getSystemResolution(this) == 1024000)
        {
            if (mDelete_Button != null)
            {
                mDelete_Button.setOnClickListener(null);
                mDelete_Button = null;
            }
        }
        else
        {
            if (mDeleteButton != null)
            {
                mDeleteButton.setOnClickListener(null);
                mDeleteButton = null;
            }
        }

        if (mDeleteListAdapter != null)
        {
            // clear empties the name list behind the adapter before the reference is dropped.
            mDeleteListAdapter.clear();
            mDeleteListAdapter = null;
        }

        if (mInfoList != null)
        {
            mInfoList.clear();
            mInfoList = null;
        }

        if (toast != null)
        {
            toast.cancel();
            toast = null;
        }

        mListView = null;
        mIntent = null;

        if (mDbHandler != null)
        {
            mDbHandler.close();
            mDbHandler = null;
        }

        mDeletedialog = null;

        if (mCancel_Button != null)
        {
            mCancel_Button.setOnClickListener(null);
            mCancel_Button = null;
        }

        if (mCancelButton != null)
        {
            mCancelButton.setOnClickListener(null);
            mCancelButton = null;
        }

        mSlogText = null;
        mSlogEdit = null;
    }

    public void setActivityVisibleState(boolean onoff){
        mIsVisible = onoff;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting here stops a key sequence from carrying across a pause.
        setKeyBuffer("", false);
        setActivityVisibleState(false);

        if (mDeletedialog != null) {
            try {
                // Any exception from dismiss is swallowed, so onPause still finishes.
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
        // Works out mSelectAllState again from the checks the ListView holds, then refreshes the
        // delete button to match.
        setCheckStatus();
        setDeleteButtonState();
    }

    private void setButton() {
        if (Util.getSystemResolution(this) == 1024000)
        {
            mDelete_Button = (Button) findViewById(R.id.deletebutton);
            mCancel_Button = (Button) findViewById(R.id.cancelbutton);

            mDelete_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Example: with rows A, B, C and list positions 1 and 3 checked, sba.get(1)
                    // and sba.get(3) are true, so the symbols of mInfoList items 0 and 2 (A and C)
                    // are collected; position 0, the header, is never read.
                    ArrayList<String> deleteCheckArrays = new ArrayList<String>();
                    SparseBooleanArray sba = mListView.getCheckedItemPositions();
                    // List positions are shifted by one for the "select all" header
                    for(int i=0 ; i < mDeleteListAdapter.getCount(); i++) {
                        if(sba.get(i+1, false)) {
                            deleteCheckArrays.add(mInfoList.get(i).getSymbol());
                        }
                    }
                    if (deleteCheckArrays.size() > 0)
                    {
                        // With -90, that code goes back as the activity result and the screen
                        // closes at once; with 0, the delete message is shown and the Handler sets
                        // RESULT_OK, sends the update broadcast and finishes; any other value
                        // neither closes the screen nor shows a message.
                        int result = mDbHandler.deleteRows(deleteCheckArrays);
                        if (result == -90)
                        {
                            setResult(result);
                            finish();
                        }
                        else if (result == 0)
                        {
                            Util.toast(MenuDelete.this, getResources().getString(R.string.delete_message), new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    // Exceptions here are swallowed, so a failure in the broadcast
                                    // or in finish leaves no trace.
                                    try {
                                        setResult(RESULT_OK, mIntent);

                                        Intent idle_refresh = new Intent("com.yahoofinance.revival.UPDATE");
                                        sendBroadcast(idle_refresh);

                                        finish();

                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        // With nothing selected the screen still closes with RESULT_OK;
                        // setDeleteButtonState normally keeps delete disabled in this state.
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                }
            });

            mCancel_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
        else
        {
            // Same flow as the Button branch above, bound to the soft-key items.
            mDeleteButton = (TwSoftkeyItem)findViewById(R.id.deletebutton);
            mCancelButton = (TwSoftkeyItem) findViewById(R.id.cancelbutton);

            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ArrayList<String> deleteCheckArrays = new ArrayList<String>();
                    SparseBooleanArray sba = mListView.getCheckedItemPositions();
                    // List positions are shifted by one for the "select all" header
                    for(int i=0 ; i < mDeleteListAdapter.getCount(); i++) {
                        if(sba.get(i+1, false)) {
                            deleteCheckArrays.add(mInfoList.get(i).getSymbol());
                        }
                    }
                    if (deleteCheckArrays.size() > 0)
                    {
                        int result = mDbHandler.deleteRows(deleteCheckArrays);
                        if (result == -90)
                        {
                            setResult(result);
                            finish();
                        }
                        else if (result == 0)
                        {
                            Util.toast(MenuDelete.this, getResources().getString(R.string.delete_message), new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    try {
                                        setResult(RESULT_OK, mIntent);

                                        Intent idle_refresh = new Intent("com.yahoofinance.revival.UPDATE");
                                        sendBroadcast(idle_refresh);

                                        finish();

                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        setResult(RESULT_OK, mIntent);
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

        // Position 0 is the header. Both loops run from 0 to getCount()-1, so the header's own
        // check follows the rows; with three stocks, positions 0 to 3 are all set or all cleared.
        if(position == 0) // select all click action
        {
            if (mSelectAllState == false)
            {
                for (int i = 0; i < mListView.getCount();i++)
                {
                    mListView.setItemChecked(i, true);
                }
                mSelectAllState = true;
            }
            else
            {
                for (int i = 0; i < mListView.getCount();i++)
                {
                    mListView.setItemChecked(i, false);
                }
                mSelectAllState = false;
            }
        }
        else
        {
            // A row click works out the header state again: it is checked only when every stock
            // row is, so unchecking one row also clears select all.
            boolean allcheck = isAllItemChecked();
            mListView.setItemChecked(0, allcheck);
            mSelectAllState = allcheck;
        }
        setDeleteButtonState();
    }

    private boolean isAllItemChecked(){
        // Starts after the header rows, so the header's own state is ignored; with no stock rows
        // the loop never runs and the result is true.
        for(int i = mListView.getHeaderViewsCount();i < mListView.getCount();i++){
            if(!mListView.isItemChecked(i))
                return false;
        }
        return true;
    }

    private void setDeleteButtonState()
    {
        // Scans from position 0, so a checked header alone also enables delete; the first checked
        // position found ends the scan.
        for (int i = 0; i < mListView.getCount();i++)
        {
            if (true == mListView.isItemChecked(i))
            {
                if (Util.getSystemResolution(this) == 1024000)
                {
                    mDelete_Button.setEnabled(true);
                    mDelete_Button.setFocusable(true);
                }
                else
                {
                    mDeleteButton.setEnabled(true);
                    mDeleteButton.setFocusable(true);
                }
                return;
            }
        }

        // Reached only when no position is checked, which disables delete and removes its focus.
        if (Util.getSystemResolution(this) == 1024000)
        {
            mDelete_Button.setEnabled(false);
            mDelete_Button.setFocusable(false);
        }
        else
        {
            mDeleteButton.setEnabled(false);
            mDeleteButton.setFocusable(false);
        }
    }

    private void setCheckStatus()
    {
        // Counts checked rows with the same i+1 shift as the delete handler; three rows all
        // checked gives 3 == 3 and sets the flag. With no rows both counts are zero, so the flag
        // also becomes true.
        ArrayList<String> deleteCheckArrays = new ArrayList<String>();
        SparseBooleanArray sba = mListView.getCheckedItemPositions();
        int nCheckCnt = 0;
        for(int i=0 ; i < mDeleteListAdapter.getCount(); i++) {
            if(sba.get(i+1, false)) {
                deleteCheckArrays.add(mInfoList.get(i).getSymbol());
                nCheckCnt++;
            }
        }

        int nTotalCtn = mDeleteListAdapter.getCount();

        if (nCheckCnt == nTotalCtn)
        {
            mSelectAllState = true;
        }
        else
        {
            mSelectAllState = false;
        }
    }
}
