package com.sec.android.widgetapp.stockclock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.data.StockCurrencyListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * StockCurrencyDBHelper Manage class
 *
 */
public class StockCurrencyDBHelper extends SQLiteOpenHelper
{
	
    private static String DB_NAME = "countrydb.db";
    private static int mVersion = 1;
    private String mStrDBPath = ""; //$NON-NLS-1$
    /**
     * Holds the handle opened by openDataBase. close() closes it but leaves the field set, so
     * until the next open it refers to a closed database.
     */
    private SQLiteDatabase mSQLDBCountryDataBase;    
    private Context mContext;
    InputStream myInput;
    OutputStream myOutput;
    
    private int mResultType = 0;
    private boolean mForceCopy = false;

    public StockCurrencyDBHelper(Context context){
    	super(context, DB_NAME, null, mVersion);
    	mContext = context;
    	try 
		{
			SQLiteDatabase dbInsta = getReadableDatabase();
			String mstrPath = dbInsta.getPath();
			// mSQLDBCountryDataBase is still null here, so only the helper's own connection is
			// closed.
			close();
			mStrDBPath = mstrPath.substring(0,mstrPath.lastIndexOf("/") + 1);
		}
		catch (SQLiteFullException e) 
		{
			mResultType = -90;

			if(Constants.DEB_PRINT) {SLog.e("","CityDBHelper()" + e);}
			SLog.e("","CityDBHelper()" + e);
		}
		catch (SQLiteDiskIOException e) 
		{
			mResultType = -90;
			if(Constants.DEB_PRINT) {SLog.e("","CityDBHelper()" + e);}
		}
		catch (Exception e) 
		{
			if(Constants.DEB_PRINT) {SLog.e("","CityDBHelper()" + e);}
		}
    }
    /*============================================
	 * DB Setting 
	 ============================================*/
    public String getDBFilePath()
	{
		return mStrDBPath + DB_NAME;
	}
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException
    {
    	boolean dbExist = checkDataBase();
    	
    	// mForceCopy is never cleared, so after onUpgrade each select copies the asset again.
    	if(dbExist == false || mForceCopy == true)
    	{
    		SQLiteDatabase sqlDB = getReadableDatabase();
    		sqlDB.close();
    		
    		try
    		{
    			copyDataBase();
    		}
    		catch (IOException e)
    		{
    			mResultType = -90;
    			if(Constants.DEB_PRINT) {SLog.e("","CityDBHelper()" + e);}
    		}
    	}
    }
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if the database file has at least the size of the bundled one, false otherwise
     */
    private boolean checkDataBase()
    {
    	File dbFile = new File(getDBFilePath());
    	
    	// Only the size is checked: a missing file (length 0) or a fresh empty one leads to a
    	// copy.
    	return (dbFile.length() >= 50000L);
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException
    {
    	//Open your local db as the input stream
    	myInput = mContext.getAssets().open(DB_NAME);
    	
    	String outFileName = mStrDBPath + DB_NAME;
    	
    	//Open the empty db as the output stream
    	myOutput = new FileOutputStream(outFileName);
    	
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0)
    	{
    		myOutput.write(buffer, 0, length);
    	}
    	
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    /**
     * The select methods are not synchronized and share this one field, so calls from different
     * threads on one instance can close each other's handle.
     */
    public void openDataBase()
    {
    	String myPath = mStrDBPath + DB_NAME;
    	try 
		{
			// Always opened read-only. On SQLException the field keeps its previous value, and the
			// select methods query that.
			mSQLDBCountryDataBase = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
    }
    
    @Override
	public synchronized void close() 
	{
		if(mSQLDBCountryDataBase != null){mSQLDBCountryDataBase.close();}
    	super.close();
	}
    
    /*============================================
	 * Override methods
	 ============================================*/
	/** Called when no database exists in disk and the helper class needs
	 * to create a new one. 
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    
	}
   
	/** Called when there is a database version mismatch meaning that
	 * the version of the database on disk needs to be upgraded to
	 * the current version. 
	 */
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		mForceCopy = true;
	}
    
    
    /*============================================
	 * Select Operation
	 ============================================*/
    public StockCurrencyListItem selectCountry(String symbol) 
    {
    	StockCurrencyListItem cityData = new StockCurrencyListItem();
    	
    	{
    		try 
        	{
        		createDataBase();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	}
    		
    		openDataBase();
    		
        	// symbol is bound inside % wildcards, so it matches any SYMBOL containing it,
        	// case-insensitively for ASCII. Only the first row in SYMBOL order is used. A null
        	// symbol becomes the text "%null%".
        	Cursor cursorCity = mSQLDBCountryDataBase.query(true,
													    	"MY_STOCK_COUNTRY_NAME",
												            new String[] {"NAME", 
												        		  "SYMBOL"},
												            "SYMBOL like ?",
												            new String[] {"%" + symbol + "%"}, null, null,
												        	"SYMBOL ASC",
												        	null);
        	
        	if(cursorCity != null)
        	{
        		// leave the item empty when no row matches
        		if(cursorCity.moveToFirst())
        		{
					cityData.setFirstItem(cursorCity.getString(0));
					cityData.setSecondItem(cursorCity.getString(1));
        		}
        		
        		cursorCity.close();
        	}
        	// Each select opens and closes the database itself; the returned item holds only
        	// strings read from the cursor.
        	close();
        	return cityData;
    	}
    }    
    
    public ArrayList<StockCurrencyListItem> selectCountrySymbol(String symbol,boolean isByName) 
    {
    	ArrayList<StockCurrencyListItem> symbolData = new ArrayList<StockCurrencyListItem>();
    	
    	{
    		try 
        	{
        		createDataBase();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	}
    		
    		openDataBase();
    		
    		
        	// Single quotes become double quotes before matching, so a search for O'X looks for
        	// O"X. % and _ in the input still act as wildcards. symbol must not be null here.
        	String strSymbol = symbol.replaceAll("'", "\"");
        	Cursor cursorCity = null;
        	if(isByName)
        		cursorCity = mSQLDBCountryDataBase.query(true,
        													"MY_STOCK_COUNTRY_NAME",
												            new String[] {"NAME", 
												        		  "SYMBOL"},
												            "NAME like ?",
												            new String[] {"%" + strSymbol + "%"}, null, null,
												            "NAME ASC",
												            null);
        	else
        		cursorCity = mSQLDBCountryDataBase.query(true,
														    "MY_STOCK_COUNTRY_NAME",
												            new String[] {"NAME", 
												        		  "SYMBOL"},
												            "SYMBOL like ?",
												            new String[] {"%" + strSymbol + "%"}, null, null,
												        	"SYMBOL ASC",
												        	null);
        	
        	if(cursorCity != null)
        	{
        		// On an empty result moveToFirst leaves the cursor after the last row, so the loop
        		// is skipped and an empty list is returned.
        		cursorCity.moveToFirst();
        		while (cursorCity.isAfterLast() == false) 
    			{
	    			StockCurrencyListItem item = new StockCurrencyListItem();
				    		        		
					item.setFirstItem(cursorCity.getString(0));
					item.setSecondItem(cursorCity.getString(1));
					symbolData.add(item);
					cursorCity.moveToNext();
    			}
        		
        		cursorCity.close();
        	}
        	
        	close();
        	return symbolData;
    	}
    }
    
    /**
     * Returns every distinct NAME and SYMBOL pair, sorted by NAME when isByName is true, otherwise
     * by SYMBOL.
     */
    public ArrayList<StockCurrencyListItem> getCountrySymbol(boolean isByName)
	{
		ArrayList<StockCurrencyListItem> symbolList = new ArrayList<StockCurrencyListItem>();
		try 
    	{
    		createDataBase();
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
		
		openDataBase();
		
		Cursor cursor = null;
		if(isByName)
			cursor = mSQLDBCountryDataBase.query(true, 
											"MY_STOCK_COUNTRY_NAME", 
				                            new String[] { "NAME",
										             		"SYMBOL"}, 
										     null, null, null, null,
										     "NAME ASC", null);
		else
			cursor = mSQLDBCountryDataBase.query(true, 
										"MY_STOCK_COUNTRY_NAME", 
			                            new String[] { "NAME",
											             		"SYMBOL"}, 
							     null, null, null, null,
							     "SYMBOL ASC", null);
		
		if(cursor != null) 
		{			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) 
			{
				StockCurrencyListItem item = new StockCurrencyListItem();
				item.setFirstItem(cursor.getString(0));
				item.setSecondItem(cursor.getString(1));
					
				symbolList.add(item);
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		close();
		
		return symbolList;
	}
}
