/*
 * Runs a bound Android service that lets client processes register callbacks and request stock
 * search results, quotes, index and currency data and price charts. Each binder call is forwarded
 * to a private request method, which hands the work to HttpDataManager together with an anonymous
 * HttpResultReceiver. The receiver treats result code 0 as success, 1 as a connection error and
 * any other code as an unexpected error. It then posts a Runnable to mHandler. That Runnable
 * either broadcasts a negative error code or turns the result into a Map and passes it to the
 * matching callback method. onDestroy cancels the worker threads, closes the database helper and
 * nulls the handler, so results that arrive later are no longer posted.
 */
package com.sec.android.widgetapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.data.StockItem;
import com.sec.android.widgetapp.stockclock.db.DBHelper;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;
import com.sec.android.widgetapp.stockclock.http.HttpDataManager;
import com.sec.android.widgetapp.stockclock.http.HttpResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YstockRemoteService extends Service{
	
	/**
	 * Created in onCreate and set to null in onDestroy; binder calls reach it only while the
	 * service is alive.
	 */
	HttpDataManager mHttpDataManager;
	DBHelper mDbHelper;
	/**
	 * Created in onCreate, so it is bound to the looper of the thread that runs onCreate. Every
	 * result is delivered through it, so all RemoteCallbackList broadcasts run on that one thread,
	 * and no two beginBroadcast/finishBroadcast pairs can overlap.
	 */
	Handler mHandler;
	/**
	 * This is a list of callbacks that have been registered with the service.
	 */
	final RemoteCallbackList<YstockRemoteServiceCallback> mCallbacks
			= new RemoteCallbackList<YstockRemoteServiceCallback>();
	
	final int METHOD_INDEXINFO = 6;
	/**
	 * Negative codes passed to errorReport. 0 and 1 are the HttpResultReceiver result codes and
	 * are never sent to clients directly.
	 */
	final int RETURN_NOT_FOUND = -1;
    final int RETURN_NETWORK_CONNECTION_ERROR = -2;
    final int RETURN_UNEXPECTED_ERROR_OCCURED = -3;
    
    /**
     * graphData2Map reads only the first two entries, the intraday periods. Every other period
     * string, including ones not listed here, is formatted with dates.
     */
    final String[] mPeriodArray = {"1d","5d","1m", "3m","6m", "1y"};
	
	@Override
	public void onCreate() {
		// The same helper is passed to HttpDataManager, and onDestroy closes it.
		mDbHelper = new DBHelper(this.getApplicationContext());
		mHttpDataManager = new HttpDataManager(this, mDbHelper);
		// Handler with no explicit looper: it uses the looper of the current thread, so it must be
		// created here in onCreate and not in a field initialiser.
		mHandler = new Handler();
	}
	
	@Override
	public void onDestroy() {
		// Stops and discards the request threads before the DBHelper they were given is closed.
		RemoveAllThread();
		mHttpDataManager = null;
		mDbHelper.close();
		mDbHelper = null;
		// Every receiver checks mHandler for null before posting, so a request that completes
		// after this point delivers nothing to clients.
		mHandler = null;
	}
	
	// Remove All referred threads.
	public void RemoveAllThread(){
		if(mHttpDataManager != null){			
			mHttpDataManager.setCancelState(true);
			if(mHttpDataManager.getHttpDataManager().mThread != null){					
					while(mHttpDataManager.getHttpDataManager().mThread.size() > 0){		
						if(mHttpDataManager.getHttpDataManager().mThread.get(0).isAlive()){
							mHttpDataManager.getHttpDataManager().mThread.get(0).interrupt();
						}
							mHttpDataManager.getHttpDataManager().mThread.remove(0);
					}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// The same stub instance is returned for every bind, so all clients share one callback
		// list.
		return mBinder;
	}
	
	//---Interface of remote service---
	
	private final YstockRemoteServiceInterface.Stub mBinder = new YstockRemoteServiceInterface.Stub(){

			public void registerCallback(YstockRemoteServiceCallback cb)
					throws RemoteException {
				// A null callback is ignored. RemoteCallbackList also drops a callback by itself
				// when the client process dies, so an unregister call may never come.
				if (cb != null) mCallbacks.register(cb);
			}

			public void unregisterCallback(YstockRemoteServiceCallback cb)
					throws RemoteException {
				if (cb != null) mCallbacks.unregister(cb);
			}
			
			public void searchStock(String strStock) throws RemoteException{
				requestSearch(strStock);
			}
			
			public void getStockInfo(String strSymbol)throws RemoteException{
				requestStockInfo(strSymbol);
			}
		
			public void getStockChart(String strSymbol, String strRange)throws RemoteException{
				requestStockChart(strSymbol, strRange);
			}
		
			public void getCurrency(String strCurrency)throws RemoteException{
				requestCurrency(strCurrency);
			}
			
			public void getCurrencyChart(String strSymbol, String strRange)throws RemoteException{
				requestCurrencyChart(strSymbol, strRange);
			}
			
			public void getIndexInfo(String strSymbol)throws RemoteException{
				requestIndexInfo(strSymbol);
			}
			
			public void getIndexChart(String strSymbol, String strRange)throws RemoteException{
				requestIndexChart(strSymbol, strRange);
			}		
	};
	
	/**
	 * Reports an error code to all registered callbacks.
	 */
	private void broadcastErrorReport(int nErrorCode) throws RemoteException{
		final int N = mCallbacks.beginBroadcast();
		try {
        for (int i=0; i<N; i++) {
            mCallbacks.getBroadcastItem(i).errorReport(nErrorCode);
        }
		} finally {
        mCallbacks.finishBroadcast();
		}
	}
	
	private void requestSearch(String strStock){
		
		// The success result is expected to be a list of StockItem. A null or empty list is
		// reported as RETURN_NOT_FOUND rather than as an empty search.
		mHttpDataManager.requestSearch(strStock, new HttpResultReceiver(){

			@Override
			public void onHttpResult(int methodName, int resultCode, Object param, Object result) {
				if(resultCode == 0){//success
					// The cast is unchecked; it holds only if requestSearch always returns an
					// ArrayList of StockItem for code 0.
					final ArrayList<StockItem> list = (ArrayList<StockItem>)result;
					if(list == null || list.size() == 0){
						if(mHandler != null){
            				// Posting moves delivery off the HTTP worker thread onto mHandler's
            				// thread, where every broadcast on mCallbacks runs.
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						try {
            							SLog.e("", "RETURN_NOT_FOUND");
            							broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
            					}
            				});
            			}
					}
					else{
						if(mHandler != null){
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						// beginBroadcast takes a snapshot of the registered callbacks.
            						// Every path that calls it must reach finishBroadcast before
            						// the next broadcast starts.
            						final int N = mCallbacks.beginBroadcast();
                               		for (int i=0; i<N; i++) {
                               			try{
                                			SLog.e("", "SearchStockArrived");
                                    		// The map is rebuilt for each client inside the loop.
                                    		// With three clients and 20 results, 60 strings are
                                    		// built.
                                    		mCallbacks.getBroadcastItem(i).SearchStockArrived(SerchList2Map(list));
                               			}catch (RemoteException e) {
                               				e.printStackTrace();
                               			}
                               		}
					            	// Releases the snapshot taken by beginBroadcast so that the
					            	// next broadcast can begin.
					            	mCallbacks.finishBroadcast();
            					}
            				});
            			}
					}
				}else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							SLog.e("", "RETURN_NETWORK_CONNECTION_ERROR");
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							SLog.e("", "RETURN_UNEXPECTED_ERROR_OCCURED");
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}
			}
		});
	}
	
	/**
	 * Flattens each result into one "symbol;name;exchange" string under key "lStockList". For
	 * example, symbol "SYM", name "Sample" and exchange "EX" become "SYM;Sample;EX". The fields
	 * are joined without escaping, so clients split on ';' and expect exactly three fields. List
	 * order matches the result order.
	 */
	private Map SerchList2Map(ArrayList<StockItem> result){
	    Map map = new HashMap();
	    ArrayList<String> lStockList = new ArrayList<String>();
	    StockItem newItem = null;
		for (int i = 0; i < result.size(); i++){
			newItem = result.get(i);
			String data = newItem.getSymbol() + ";" +
							newItem.getName() + ";" +
							newItem.getExchange();
			lStockList.add(data);
		}
		map.put("lStockList", lStockList);
		return map;
	}
	
	private void requestStockInfo(String strSymbol){
		// requestQuote takes an array, so the single symbol is wrapped. Only the first returned
		// item is ever used.
		String[] strSymbolList = {strSymbol};				
		// The trailing false argument is passed through to HttpDataManager unchanged; its handling
		// is not part of this service.
		mHttpDataManager.requestQuote(strSymbolList, new HttpResultReceiver() {
			
			@Override
			public void onHttpResult(int methodName, int resultCode, Object param, Object result) {
				if(resultCode == 0){//success
					final ArrayList<StockItem> list = (ArrayList<StockItem>)result;
					if(list == null || list.size() == 0){
						if(mHandler != null){
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						try {
            							broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
            					}
            				});
            			}
					}else{
						
						if(mHandler != null){
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						final int N = mCallbacks.beginBroadcast();
                               		for (int i=0; i<N; i++) {
                               			try{
                                			SLog.e("", "StockInfoArrived");
                                    		// StockInfo2Map is safe to call here only because the
                                    		// empty-list case was filtered out above.
                                    		mCallbacks.getBroadcastItem(i).StockInfoArrived(StockInfo2Map(list));
                               			}catch (RemoteException e) {
                               				e.printStackTrace();
                               			}
                               		}
					            	mCallbacks.finishBroadcast();
            					}
            				});
            			}
					}
				}else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}	
			}
		}, false);
	}
	
	/**
	 * Issues the same quote request as requestStockInfo. It differs only in calling
	 * IndexInfoArrived, so clients can tell index replies from stock replies.
	 */
	private void requestIndexInfo(String strSymbol){
		String[] strSymbolList = {strSymbol};				
		mHttpDataManager.requestQuote(strSymbolList, new HttpResultReceiver() {
			
			@Override
			public void onHttpResult(int methodName, int resultCode, Object param, Object result) {
				if(resultCode == 0){//success
					final ArrayList<StockItem> list = (ArrayList<StockItem>)result;
					if(list == null || list.size() == 0){
						if(mHandler != null){
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						try {
            							broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
            					}
            				});
            			}
					}else{
						
						if(mHandler != null){
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						final int N = mCallbacks.beginBroadcast();
                               		for (int i=0; i<N; i++) {
                               			try{
                                			SLog.e("", "IndexInfoArrived");
                                    		// Index results reuse the stock map layout, so an
                                    		// index reply carries the same keys as a stock reply.
                                    		mCallbacks.getBroadcastItem(i).IndexInfoArrived(StockInfo2Map(list));
                               			}catch (RemoteException e) {
                               				e.printStackTrace();
                               			}
                               		}
					            	mCallbacks.finishBroadcast();
            					}
            				});
            			}
					}
				}else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}	
			}
		}, false);
	}
	
	/**
	 * Copies the getters of the first item only, under fixed key names that clients read. The
	 * precondition is a non-empty list; an empty one throws IndexOutOfBoundsException. The values
	 * are stored as the getters return them, without conversion.
	 */
	private Map StockInfo2Map(ArrayList<StockItem> result){
	    Map map = new HashMap();
	    StockItem resultItem = result.get(0);
	    
	    map.put("strName",resultItem.getName());
	    map.put("strVolume",resultItem.getVolume());
	    map.put("strPrice",resultItem.getPrice());
	    map.put("strChange",resultItem.getChange());
	    map.put("strChg_Per",resultItem.getChangePercent());
	    map.put("strDayHigh",resultItem.getHigh());
	    map.put("strDayLow",resultItem.getLow());
	    map.put("strExchange",resultItem.getExchange());
	    map.put("strPrev_Close",resultItem.getPrevclose());
	    map.put("strOpen",resultItem.getOpen());
	    
	    map.put("strYear_High", resultItem.getYearhigh());
	    map.put("strYear_Low", resultItem.getYearlow());
	    
		return map;	
	}
	
	private void requestStockChart(String strSymbol, String strRange){
		SLog.e("","requestStockChart " + strSymbol + " " +strRange);
		// No boolean flag is passed here, unlike the quote and currency requests.
		mHttpDataManager.requestGraph(strSymbol, strRange, new HttpResultReceiver(){
			public void onHttpResult(final int methodName, int resultCode, Object param, Object result){
				if(resultCode == 0){//success
					// The period is taken from the receiver's param, not from strRange, so the
					// formatting follows the period that HttpDataManager reports for this result.
					Object[] params = (Object[])param;//String symbol, String period
					final GraphData graphData = (GraphData)result;
					final String period = (String)params[1];
					// A chart with no points counts as not found, the same as a null chart.
					if(graphData == null || graphData.getSize() == 0){
						if(mHandler != null){
						mHandler.post(new Runnable(){
	            				public void run(){
	            					try {
										broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
	            				}
	            			});
						}
					}else if(mHandler!=null){
						mHandler.post(new Runnable(){
	            				public void run(){
	            					// graphData2Map is called once per client, so the point
	            					// strings are rebuilt for every registered callback.
	            					final int N = mCallbacks.beginBroadcast();
	    	                        for (int i=0; i<N; i++) {
	    	                        	try {
	    	                        	   SLog.e("", "StockChartArrived");
	    	                        	   mCallbacks.getBroadcastItem(i).StockChartArrived(graphData2Map(graphData, period));
	    	                        	} catch (RemoteException e) {
	    	                        		e.printStackTrace();
	    	                        	}
	    	                        }
	    	                        mCallbacks.finishBroadcast();
	            				}
	            			});
					}
				}					
				else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}
			}
		});
	}
	
	private void requestCurrencyChart(String strSymbol, String strRange){
		SLog.e("","requestCurrencyChart " + strSymbol + " " +strRange);
		// Same flow as requestStockChart. It differs only in the callback method,
		// CurrencyChartArrived.
		mHttpDataManager.requestGraph(strSymbol, strRange, new HttpResultReceiver(){
			public void onHttpResult(final int methodName, int resultCode, Object param, Object result){
				if(resultCode == 0){//success
					Object[] params = (Object[])param;//String symbol, String period
					final GraphData graphData = (GraphData)result;
					final String period = (String)params[1];
					if(graphData == null || graphData.getSize() == 0){
						if(mHandler != null){
						mHandler.post(new Runnable(){
	            				public void run(){
	            					try {
										broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
	            				}
	            			});
						}
					}else if(mHandler!=null){
						mHandler.post(new Runnable(){
	            				public void run(){
	            					final int N = mCallbacks.beginBroadcast();
	    	                        for (int i=0; i<N; i++) {
	    	                        	try {
	    	                        	   SLog.e("", "CurrencyChartArrived");
	    	                        	   mCallbacks.getBroadcastItem(i).CurrencyChartArrived(graphData2Map(graphData, period));
	    	                        	} catch (RemoteException e) {
	    	                        		e.printStackTrace();
	    	                        	}
	    	                        }
	    	                        mCallbacks.finishBroadcast();
	            				}
	            			});
					}
				}					
				else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}
			}
		});
	}
	
	private void requestIndexChart(String strSymbol, String strRange){
		SLog.e("","requestIndexChart " + strSymbol + " " +strRange);
		// Same flow as requestStockChart. It differs only in the callback method,
		// IndexChartArrived.
		mHttpDataManager.requestGraph(strSymbol, strRange, new HttpResultReceiver(){
			public void onHttpResult(final int methodName, int resultCode, Object param, Object result){
				if(resultCode == 0){//success
					Object[] params = (Object[])param;//String symbol, String period
					final GraphData graphData = (GraphData)result;
					final String period = (String)params[1];
					if(graphData == null || graphData.getSize() == 0){
						if(mHandler != null){
						mHandler.post(new Runnable(){
	            				public void run(){
	            					try {
										broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
	            				}
	            			});
						}
					}else if(mHandler!=null){
						mHandler.post(new Runnable(){
	            				public void run(){
	            					final int N = mCallbacks.beginBroadcast();
	    	                        for (int i=0; i<N; i++) {
	    	                        	try {
	    	                        	   SLog.e("", "IndexChartArrived");
	    	                        	   mCallbacks.getBroadcastItem(i).IndexChartArrived(graphData2Map(graphData, period));
	    	                        	} catch (RemoteException e) {
	    	                        		e.printStackTrace();
	    	                        	}
	    	                        }
	    	                        mCallbacks.finishBroadcast();
	            				}
	            			});
					}
				}					
				else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}
			}
		});
	}
	
	/**
	 * Produces one string per point under key "lStockChart", in the form close;high;;;time;volume,
	 * with two empty fields between high and time. For period "5d", close 10.5, high 11, timestamp
	 * T and volume 300, the string is "10.5;11;;;T;300". For "1m", the date replaces T. period
	 * must be non-null, because equals is called on it.
	 */
	private Map graphData2Map(GraphData graphData, String period){
		Map map = new HashMap();
		ArrayList<String> lStockChart = new ArrayList<String>();
		// The points keep GraphData index order; no sorting or filtering is done.
		for(int i = 0; i < graphData.getSize(); i ++){
			final StockGraphData gData = graphData.get(i);
			String data;
			// intraday periods (1d, 5d) use the timestamp, longer ones the date
			if(period.equals(mPeriodArray[0]) || period.equals(mPeriodArray[1])){
				data = gData.GetClose() + ";" + gData.GetHigh() + ";;;" + gData.getTimestamp() + ";" + gData.GetVolume();
			}else{
				data = gData.GetClose()	+ ";" + gData.GetHigh() + ";;;" + gData.getDate() + ";" + gData.GetVolume();
			}
			lStockChart.add(data);
		}
		map.put("lStockChart", lStockChart);
		return map;
	}
	
	private void requestCurrency(String strCurrency){
		// strCurrency must hold at least six characters: a three-letter base code followed by a
		// three-letter target code. "USDJPY" gives defSymbol "USD" and strSymbols ["JPY"].
		// Characters after the sixth are ignored. A shorter string throws
		// StringIndexOutOfBoundsException on the binder thread before any request is made.
		SLog.e("","requestCurrency " + strCurrency);
		String[] strSymbols = new String[1];	
		strSymbols[0] = strCurrency.substring(3, 6);
		final String defSymbol = strCurrency.substring(0, 3);
		// The target code goes in as a one-element array and the base code as a separate argument.
		// The flag false is passed through unchanged.
		mHttpDataManager.requestCurrency(strSymbols, defSymbol, new HttpResultReceiver() {
			
			@Override
			public void onHttpResult(int methodName, int resultCode, Object param, Object result) {
				if(resultCode == 0){//success
					final ArrayList<StockItem> list = (ArrayList<StockItem>)result;
					if(list == null || list.size() == 0){
						if(mHandler != null){
							mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						try {
            							broadcastErrorReport(RETURN_NOT_FOUND);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
            					}
            				});
            			}
					}else{
						
						if(mHandler != null){
            				mHandler.post(new Runnable(){
            					@Override
            					public void run(){
            						final int N = mCallbacks.beginBroadcast();
                               		for (int i=0; i<N; i++) {
                               			try{
                                			SLog.e("", "CurrencyArrived");
                                    		// currency2Map reads only the first list item; the
                                    		// empty case was filtered out above.
                                    		mCallbacks.getBroadcastItem(i).CurrencyArrived(currency2Map(list));
                               			}catch (RemoteException e) {
                               				e.printStackTrace();
                               			}
                               		}
					            	mCallbacks.finishBroadcast();
            					}
            				});
            			}
					}
				}else if(resultCode == 1){//connection error
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {//network error
        							broadcastErrorReport(RETURN_NETWORK_CONNECTION_ERROR);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}else{//Unexpected error occured.
					if(mHandler != null){
        				mHandler.post(new Runnable(){
        					@Override
        					public void run(){
        						try {
        							broadcastErrorReport(RETURN_UNEXPECTED_ERROR_OCCURED);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
        					}
        				});
        			}
				}	
			}
		}, false);
	}
	
	/**
	 * Uses the same key names as StockInfo2Map but leaves out strVolume and strExchange, so
	 * clients must not expect those keys in a currency reply. The list must be non-empty, and only
	 * its first item is read.
	 */
	private Map currency2Map(ArrayList<StockItem> list) {
	   Map map = new HashMap();
	   StockItem resultItem = list.get(0);
	    
	   map.put("strName",resultItem.getName());
	   map.put("strPrice",resultItem.getPrice());
	   map.put("strChange",resultItem.getChange());
	   map.put("strChg_Per",resultItem.getChangePercent());
	   map.put("strDayHigh",resultItem.getHigh());
	   map.put("strDayLow",resultItem.getLow());
	    map.put("strPrev_Close",resultItem.getPrevclose());
	    map.put("strOpen",resultItem.getOpen());
	    
	    map.put("strYear_High", resultItem.getYearhigh());
	    map.put("strYear_Low", resultItem.getYearlow());
	    
		return map;	
	}
}
