/*
 * Runs HTTP GET requests on background threads and hands each outcome to an HttpResponseHandler.
 * get starts a thread that calls HttpClientThread.get, stores the response in the handler and
 * passes the handler to processResult inside a Message. processResult turns the response into a
 * status code, status line and body text, or into -1 with an error text. It then calls onReceive
 * on the UI thread when the stored Context is an Activity, otherwise on the calling thread.
 * mThread holds the threads still running, and changes to it are guarded by synchronized blocks on
 * this instance.
 */
package com.sec.android.widgetapp.stockclock.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Message;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.HeaderGroup;

public class AdvancedHttpClient {

    /**
     * Threads started by get that have not finished yet; the field is public, so get recreates it
     * if it is null and removeThread checks it for null, both under the lock.
     */
    public ArrayList<Thread> mThread = new ArrayList<Thread>();
    private Context context;


    /**
     * The context is only used to post callbacks, which run on its UI thread when it is an
     * Activity.
     */
    public AdvancedHttpClient(Context context){
        this.context = context;
    }

    /**
     * Expects msg.obj to be an HttpResponseHandler whose response is already set, as get does.
     * Each path ends in an onReceive call: -1 with an error text for a missing response, entity or
     * stream, a failure to get the stream or any other exception, or else the real status code,
     * status line and body.
     */
    public void processResult(Message msg){
        final HttpResponseHandler httpResponseHandler = (HttpResponseHandler)msg.obj;

        HttpResponse response = httpResponseHandler.getResponse();
        if (response == null){
            // When context is not an Activity, the cast fails before anything is posted, so the
            // ClassCastException branch calls onReceive directly on this worker thread; the same
            // pattern repeats for every result below.
            try{
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        httpResponseHandler.onReceive(-1, "HTTP Error", "");
                    }
                });    
            }catch (ClassCastException e){
                httpResponseHandler.onReceive(-1, "HTTP Error", "");
            }
            // Returns before the outer try, so no consumeContent is attempted for a null response.
            return;
        }
        HttpEntity responseResultEntity = response.getEntity();
        if(responseResultEntity == null){
            try{
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        httpResponseHandler.onReceive(-1, "HTTP Error", "");
                    }
                });     
            }catch (ClassCastException e){
                httpResponseHandler.onReceive(-1, "HTTP Error", "");
            }
            return;
        }

        try{             
            // These are final locals so the anonymous Runnable below captures this call's own
            // values.
            final int statusCode = response.getStatusLine().getStatusCode();
            final String strStatus = response.getStatusLine().toString();
            InputStream is = null;
            // A failure to obtain the body stream, either IllegalStateException or IOException, is
            // reported as a parse error; the return here still runs the finally block below.
            try {
                is = responseResultEntity.getContent();
            } catch (IllegalStateException e) {
                try{
                    ((Activity)context).runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            httpResponseHandler.onReceive(-1, "HTTP parse error", "");
                        }
                    });    
                }catch (ClassCastException ce){
                    httpResponseHandler.onReceive(-1, "HTTP parse error", "");
                }
                e.printStackTrace();
                return;
            } catch (IOException e) {
                try{
                    ((Activity)context).runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            httpResponseHandler.onReceive(-1, "HTTP parse error", "");
                        }
                    });    
                }catch (ClassCastException ce){
                    httpResponseHandler.onReceive(-1, "HTTP parse error", "");
                }
                e.printStackTrace();
                return;
            }

            if(is == null){
                try{
                    ((Activity)context).runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            httpResponseHandler.onReceive(-1, "HTTP parse error", "");
                        }
                    });    
                }catch (ClassCastException e){
                    httpResponseHandler.onReceive(-1, "HTTP parse error", "");
                }
                return;
            }                                                       
            // The body is read fully into a String on this thread before posting, so the UI
            // callback never touches the stream, which is closed right after.
            final String strResult = convertIsToString(is);
            is.close();    
            try{
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        httpResponseHandler.onReceive(statusCode, strStatus, strResult);                        
                    }
                });    
            }catch (ClassCastException e){                
                httpResponseHandler.onReceive(statusCode, strStatus, strResult);
            }                                            
        }catch(ParseException e){
            if(Constants.DEB_PRINT) SLog.e("", "ADVHTTP ParseException : " + e);
            try{
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        httpResponseHandler.onReceive(-1, "HTTP parse error", "");                                               
                    }
                });    
            }catch (ClassCastException ce){                
                httpResponseHandler.onReceive(-1, "HTTP parse error", "");
            }             
        }
        catch(Exception e){
            if(Constants.DEB_PRINT) SLog.e("", "ADVHTTP ParseException : " + e);
            try{
                ((Activity)context).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        httpResponseHandler.onReceive(-1, "HTTP undefined error", "");                                               
                    }
                });    
            }catch (ClassCastException ce){                
                httpResponseHandler.onReceive(-1, "HTTP undefined error", "");
            }
        }finally {
            // Runs on every exit from the try, including the early returns for a missing stream,
            // so the entity's content is consumed; failures here are only printed.
            try{
                responseResultEntity.consumeContent();
            }catch(Exception e){
                e.printStackTrace();
            }
        }        
    }

    /**
     * Each call starts its own thread. That thread is added to mThread before start() and
     * removes itself once the handler has been called.
     */
    public void get(final Context context, final URL url, final HeaderGroup header, final HttpResponseHandler handler){

        // The worker does the blocking request and then runs processResult itself; processResult
        // is called directly, not through a Handler, so its non-UI work happens on this thread.
        Thread chkThread = new Thread() {
            public void run() {

                HttpResponse responseResult = HttpClientThread.get(context, url, header);
                try {sleep(1);} catch (InterruptedException e) {} 
                handler.setResponse(responseResult); 
                processResult(Message.obtain(null, 0, 0, 0, handler));

                removeThread(Thread.currentThread());
            }
        };
        // Registration happens before start(), so the thread cannot try to remove itself before it
        // is in the list.
        synchronized (this) {
            if(mThread == null){
                mThread = new ArrayList<Thread>();
            }
            mThread.add(chkThread);
        }
        chkThread.start();
    }



    /**
     * Removes the first occurrence of the given thread under the same lock as get; a thread not in
     * the list, or a null list, is ignored.
     */
    public void removeThread(Thread thread){
        synchronized (this) {
            if(mThread != null){
                int index = mThread.indexOf(thread);
                if(index > -1){
                    mThread.remove(index);                
                }
            }
        }
    }

    /**
     * Returns false when there is no active network, otherwise whether the active network reports
     * itself connected.
     */
    public static boolean isNetWorkConnected(Context mContext) {

        boolean isNetworkOn = false;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if(info == null){
            isNetworkOn = false;
        } else {
            isNetworkOn = info.isConnected();
        }

        return isNetworkOn;
    }

    /**
     * Reads the whole stream in chunks of up to 2000 chars using the platform default charset,
     * stopping when read returns -1; a 4500-char body is appended as 2000, 2000 and 500 chars. Any
     * IOException discards what was read and yields an empty string. Closing the stream is left to
     * processResult.
     */
    private String convertIsToString(InputStream is){
        StringBuffer strBuf = new StringBuffer();
        String strTemp = null;
        InputStreamReader isr = new InputStreamReader(is);
        char data[] = new char[2000];
        int charRead;

        try {
            while ((charRead = isr.read(data)) > 0) {
                strTemp = String.copyValueOf(data, 0, charRead);
                strBuf.append(strTemp);
                data = new char[2000];
            }                                    
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        return strBuf.toString();
    }
}
