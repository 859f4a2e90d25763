/*
 * Creates and rebuilds the SQLite database "StockClock" at schema version 21. onCreate builds nine
 * tables and seeds one settings row in a single transaction. onUpgrade drops those tables in its
 * own transaction and then calls onCreate, so an upgrade discards all stored rows rather than
 * migrating them. SQLiteOpenHelper invokes these callbacks when the database is first opened or
 * its stored version is below 21.
 */
package com.sec.android.widgetapp.stockclock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;

/**
 * stocklockDB Manage class
 *
 */
public class DBOpenHelper extends SQLiteOpenHelper
{
    public DBOpenHelper(Context context) { 
        // Raising 21 makes an existing database go through onUpgrade, which empties every table.
        super(context, "StockClock", null, 21);       
    }   
    
    @Override
    public void onCreate(SQLiteDatabase db) {  
    	SLog.e("", "db helper on create");
        if(db != null) 
    	{
        	// The tables and the seed row commit together. If any statement throws, the exception
        	// is only printed, setTransactionSuccessful is skipped, and endTransaction rolls
        	// everything back. The caller still sees no error.
        	db.beginTransaction();
    		try 
    		{
    			if(Constants.DEB_PRINT)
    				SLog.e("", "DBHelper Create New Table"); 
    			
    	        // SYMBOL is UNIQUE here, so a second row with the same symbol is rejected by
    	        // SQLite.
    	        db.execSQL("create table MY_STOCK_LIST_TABLE(NAME varchar(128) not null,SYMBOL varchar(128) not null UNIQUE,EXCHANGE varchar(128) not null,MAIN_DISPLAY char(1) not null);");
    	        db.execSQL("create table MY_STOCK_MAIN_INFO_TABLE(SYMBOL varchar(128) not null UNIQUE,CURRENT_PRICE varchar(128) not null,CHANGE_PRICE varchar(128) not null,CHANGE_PERCENT varchar(128) not null,UP_DOWN varchat(10) not null,UPDATE_DATE varchar(128) not null,LINK_URL varchar(128),HIGH varchar(128),LOW varchar(128),VOLUME varchar(128),PREV_CLOSE varchar(128),OPEN varchar(128),MARKET_CAP varchar(128),EPS_CURR_YEAR varchar(128),PE_RATIO varchar(128),YEAR_HIGH varchar(128),YEAR_LOW varchar(128), NAME varchar(128));");
    	        db.execSQL("create table MY_STOCK_DETAIL_INFO_TABLE(NAME varchar(128) not null,SYMBOL varchar(128) not null UNIQUE,EXCHANGE varchar(128) not null);");
    	        db.execSQL("create table MY_STOCK_SETTINGS_TABLE(UPDATE_PERIOD varchar(128),AUTO_SCROLLING char(1), DUMMY char(1), FIRSTRUNNING char(1));");
    	        // This table has no UNIQUE column, so one SYMBOL and RANGE pair can hold many
    	        // rows.
    	        db.execSQL("create table MY_STOCK_GRAPH_TABLE(SYMBOL varchar(128) not null,RANGE varchar(5) not null,DATA_HIGH varchar(128),DATA_VOLUME varchar(128),UPDATE_DATE varchar(128),DATA_INDEX INTEGER,TIMESTAMP LONG,DATE varchar(128),DATA_CLOSE varchar(128));");
    	        db.execSQL("create table MY_STOCK_CURRENCY_TABLE(NAME varchar(128) not null,SYMBOL varchar(128) not null UNIQUE,EXCHANGE varchar(128) not null,CURRENT_PRICE varchar(128),CHANGE_PRICE varchar(128),CHANGE_PERCENT varchar(128),HIGH varchar(128),LOW varchar(128),PREV_CLOSE varchar(128),OPEN varchar(128),YEAR_HIGH varchar(128),YEAR_LOW varchar(128),UPDATE_DATE varchar(128));");
    	        db.execSQL("create table MY_STOCK_CURRENCY_GRAPH_TABLE(SYMBOL varchar(128) not null,RANGE varchar(5) not null,DATA_HIGH varchar(128),DATA_VOLUME varchar(128),DATA_INDEX INTEGER,TIMESTAMP LONG,DATA_CLOSE varchar(128));");
    	        db.execSQL("create table MY_STOCK_DETAIL_CURRENCY_INFO_TABLE(NAME varchar(128) not null,SYMBOL varchar(128) not null UNIQUE,EXCHANGE varchar(128) not null);");
    	        db.execSQL("create table MY_STOCK_INDICES_INFO_TABLE(NAME varchar(128) not null, SYMBOL varchar(128) not null UNIQUE,EXCHANGE varchar(128) not null,CURRENT varchar(128),CHANGE_PRICE varchar(128),CHANGE_PERCENT varchar(128),UP_DOWN varchat(10),UPDATE_DATE varchar(128),LINK_URL varchar(128),HIGH varchar(128),LOW varchar(128),VOLUME varchar(128),PREV_CLOSE varchar(128),OPEN varchar(128),MARKET_CAP varchar(128),EPS_CURR_YEAR varchar(128),PE_RATIO varchar(128),YEAR_HIGH varchar(128),YEAR_LOW varchar(128));");
    	                	        
    	        // The settings table is seeded with exactly one row, in column order
    	        // UPDATE_PERIOD, AUTO_SCROLLING, DUMMY, FIRSTRUNNING.
    	        db.execSQL("insert into MY_STOCK_SETTINGS_TABLE values ('0','O','D','O');");
    	        db.setTransactionSuccessful();
    		} 
    		catch(Exception ex) 
    		{
    			ex.printStackTrace();
    		} 
    		finally 
    		{
    			db.endTransaction();
    		}
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	SLog.e("", "on upgrade " + oldVersion + " " + newVersion);
    	if(db != null)
    	{
    		// The drops share one transaction, so either every table is dropped or, on failure,
    		// none is.
    		db.beginTransaction();
    		boolean alter_value = false;
    		try
    		{
    			// dropping for new version
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_LIST_TABLE");   
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_MAIN_INFO_TABLE"); 
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_DETAIL_INFO_TABLE"); 
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_SETTINGS_TABLE"); 
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_GRAPH_TABLE"); 
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_CURRENCY_TABLE"); 
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_CURRENCY_TABLE");
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_CURRENCY_GRAPH_TABLE");  
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_DETAIL_CURRENCY_INFO_TABLE"); 
    			db.execSQL("DROP TABLE IF EXISTS MY_STOCK_INDICES_INFO_TABLE");
    			
    			
    			db.setTransactionSuccessful();
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    		finally
    		{
    			// The drop transaction must end before onCreate runs, because onCreate begins its
    			// own transaction on the same connection.
    			db.endTransaction();
    			if(db != null && alter_value == false)
    			{
    				// This runs after the drops whether they committed or rolled back. After a
    				// rollback, onCreate's first create statement meets an existing table and
    				// throws. Its own catch then rolls back, leaving the old tables and data in
    				// place.
    				onCreate(db);
    			}
    		}
    	}
    	
    }
}
