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
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serves a read-only database shipped in the app assets as indicesdb.db. The helper only creates
 * the file and finds its directory; the asset is then copied over that file byte for byte.
 */
public class IndicesDBHelper extends SQLiteOpenHelper{

    private static String DB_NAME = "indicesdb.db";
    private static int mVersion = 1;
    private String mStrDBPath = ""; //$NON-NLS-1$    
    private Context mContext;
    InputStream myInput;
    OutputStream myOutput;
    
    private int mResultType = 0;
    private boolean mForceCopy = false;

    public IndicesDBHelper(Context context){
    	super(context, DB_NAME, null, mVersion);
    	mContext = context;
    	try 
		{
			// Opening once makes the framework create the file and run onUpgrade if needed, which
			// yields the directory. The helper is closed at once so the file can be overwritten. A
			// path "x/y/indicesdb.db" gives "x/y/", keeping the slash. If opening throws,
			// mStrDBPath stays "" and later paths are the bare file name.
			SQLiteDatabase dbInsta = getReadableDatabase();
			String mstrPath = dbInsta.getPath();
			close();
			mStrDBPath = mstrPath.substring(0,mstrPath.lastIndexOf("/") + 1);
		}
		catch (SQLiteFullException e) 
		{
			mResultType = -90;

			if(Constants.DEB_PRINT) {SLog.e("","CityDBHelper()" + e);}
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
    
    public String getDBFilePath()
	{
		return mStrDBPath + DB_NAME;
	}
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException
    {
    	boolean dbExist = checkDataBase();
    	
    	// onUpgrade sets mForceCopy and nothing here clears it, so after an upgrade every call on
    	// this instance copies the asset again.
    	if(dbExist == false || mForceCopy == true){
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
    	
    	// Only the size is checked. A missing file has length 0 and a fresh helper-created file
    	// stays below 50000 bytes, so both lead to a copy.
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
     * Returns null when the open fails, so callers must check. Without OPEN_READONLY the flags
     * open read-write. NO_LOCALIZED_COLLATORS lets a file without locale metadata open.
     */
    public SQLiteDatabase openDataBase(boolean isReadWrite){
    	SQLiteDatabase sqlDb = null;
    	String myPath = mStrDBPath + DB_NAME;
    	try 
		{
    		if(isReadWrite)
    			sqlDb = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    		else
    			sqlDb = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return sqlDb;
    }
    
    @Override
	public synchronized void close() 
	{
    	super.close();
	}
    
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
		// Only flags the copy; nothing is copied until createDataBase runs.
		mForceCopy = true;
	}
    
    public ArrayList<StockMajorIndicesItem> selectAllIndicesList() 
    {
    	ArrayList<StockMajorIndicesItem> alIdices = new ArrayList<StockMajorIndicesItem>();
    	
    	// Holds the lock on DBHelper.class, so the copy and read never interleave with other code
    	// that locks the same class.
    	synchronized (DBHelper.class) 
    	{
    		try 
        	{
        		createDataBase();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	}
    		SQLiteDatabase sqlLODB = openDataBase(false);
    		if(sqlLODB != null)
    		{
    			try
    			{
    				// Reads STOCK_INDICES_INFO_TABLE from the copied asset, not the
    				// MY_STOCK_INDICES_INFO_TABLE created by DBOpenHelper.
    				Cursor cursorIndices = sqlLODB.query("STOCK_INDICES_INFO_TABLE", new String[] {
    			            "NAME",
    			            "SYMBOL",
    			            "CURRENT",
    			            "CHANGE_PRICE",
    			            "CHANGE_PERCENT",
    			            "EXCHANGE"},
    			            null,
    			            null,
    			            null,
    			            null,
    			            null,
    			            null);
    				if(cursorIndices != null){
    					if(cursorIndices.moveToFirst()){
    						do{
    							StockMajorIndicesItem indicesItem = new StockMajorIndicesItem();
    							indicesItem.setName(cursorIndices.getString(0));
    							indicesItem.setSymbol(cursorIndices.getString(1));
    							indicesItem.setPrice(cursorIndices.getString(2));
    							indicesItem.setChange(cursorIndices.getString(3));
    							indicesItem.setChangePercent(cursorIndices.getString(4));
    							indicesItem.setExchange(cursorIndices.getString(5));
    							
    							alIdices.add(indicesItem);
    						}while(cursorIndices.moveToNext());
    					}
    					cursorIndices.close();
    				}
    					
    			} catch(android.database.sqlite.SQLiteFullException  e)
    			{
    				// Disk-full and I/O errors return null, as a failed open does. An empty table
    				// returns an empty list, and other exceptions propagate.
    				alIdices = null;
    			} catch(android.database.sqlite.SQLiteDiskIOException  e)
    			{
    				alIdices = null;
    			}
    			sqlLODB.close();
    		}else
    		{
    			alIdices = null;
    		}
    		return alIdices;
    	}
    }
    
}
