/*
 * Keeps the user's ordered currency list and selected currency in two files in the app's private
 * files directory. currency.dat holds one currency code per line. loadArrayListByFile turns each
 * line into a list item through the database helper, loadArrayByFile returns the raw lines, and
 * saveFile rewrites the file from a list. selcountry.dat holds the selected code:
 * saveSelectCountry writes it, and loadSelectCountry reads it into mSaveCountry, which
 * getSelectedCountry reloads before returning it. When a file is missing, empty or short, the
 * eight built-in codes in mCountryName stand in, and the first of them is the default selection.
 */
package com.sec.android.widgetapp.stockclock.data;

import android.content.Context;

import com.sec.android.widgetapp.stockclock.db.StockCurrencyDBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CurrencyManager {
    /**
     * The single shared instance, created on the first getInstence call and kept in a static
     * field.
     */
    private static CurrencyManager m_Instence;
    /**
     * Built-in default order of eight codes; its first entry is the fallback selection, and its
     * length sizes mOrderCountryName.
     */
    private String[] mCountryName = {"USD","EUR","JPY","GBP","CHF","CAD","AUD","KRW"};
    /**
     * Last selection read by loadSelectCountry; because it is a field, an empty file leaves any
     * earlier value in place.
     */
    private String mSaveCountry;
    /**
     * Reused by every loadArrayByFile call, so all callers receive the same array and a later load
     * overwrites what they hold.
     */
    private String[] mOrderCountryName = new String[mCountryName.length];

    private CurrencyManager(){
    }

    public static CurrencyManager getInstence() {
        if (m_Instence == null) {
            m_Instence = new CurrencyManager();
        }
        return m_Instence;
    }

    public ArrayList<StockCurrencyListItem> loadArrayListByFile(Context context) throws IOException
    {
        File currencyDataFile = null;
        FileInputStream fin = null;
        BufferedReader buffreader = null;
        String strLine;
        StockCurrencyDBHelper currencyDBHelper = new StockCurrencyDBHelper(context);
        ArrayList<StockCurrencyListItem> rtList = new ArrayList<StockCurrencyListItem>();
        try
        {
            File dir = context.getFilesDir();
            currencyDataFile = new File(dir,"currency.dat");
            // Creates an empty file on first run so that the stream below can open; an empty file
            // then leads to the default list.
            if(!currencyDataFile.canRead()){
                currencyDataFile.createNewFile();
            }

            fin = new FileInputStream(currencyDataFile);
            buffreader = new BufferedReader(new InputStreamReader(fin));

            StockCurrencyListItem listItem;
            while ((strLine = buffreader.readLine()) != null)   {
                listItem = new StockCurrencyListItem();
                // Each line is expected to be a code written by saveFile; lines the helper cannot
                // resolve to both items are dropped.
                listItem = currencyDBHelper.selectCountry(strLine);
                if(listItem.getFirstItem() != null && listItem.getSecondItem() != null)
                    rtList.add(listItem);
            }
            // Falls back when no line produced a complete item: a new empty file yields all eight
            // defaults in mCountryName order, and these are added without the null check.
            if(rtList.size() == 0){
                for(int i = 0; i<mCountryName.length; i++){
                    listItem = new StockCurrencyListItem();
                    listItem = currencyDBHelper.selectCountry(mCountryName[i]);
                    rtList.add(listItem);
                }
            }
        }
        catch (IOException e)
        {
            // I/O failures go to the caller, while any other exception is printed and answered
            // with the defaults below, after any items already collected.
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            StockCurrencyListItem listItem;
            for(int i = 0; i<mCountryName.length; i++){
                listItem = new StockCurrencyListItem();
                listItem = currencyDBHelper.selectCountry(mCountryName[i]);
                rtList.add(listItem);
            }
        }
        finally {
            try {
                buffreader.close();
                fin.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rtList;
    }
    /**
     * Returns the raw lines of currency.dat in file order, without the database lookup.
     */
    public String[] loadArrayByFile(Context context) throws IOException{
        File currencyDataFile = null;
        FileInputStream fin = null;
        BufferedReader buffreader = null;
        String strLine;

        try
        {
            File dir = context.getFilesDir();
            currencyDataFile = new File(dir,"currency.dat");
            if(!currencyDataFile.canRead()){
                currencyDataFile.createNewFile();
            }

            fin = new FileInputStream(currencyDataFile);
            buffreader = new BufferedReader(new InputStreamReader(fin));

            int i = 0;
            while ((strLine = buffreader.readLine()) != null)   {
                mOrderCountryName[i] = strLine;
                i++;
            }
            // A file with fewer than eight lines is discarded as a whole: with three lines i is 3,
            // so all eight slots are overwritten by the defaults.
            if(i<mOrderCountryName.length){
                for(int j = 0; j<mCountryName.length; j++){
                    mOrderCountryName[j] = mCountryName[j];
                }
            }
            buffreader.close();
            fin.close();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            for(int j = 0; j<mCountryName.length; j++){
                mOrderCountryName[j] = mCountryName[j];
            }
        }
        finally {
            try {
                buffreader.close();
                fin.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mOrderCountryName;
    }

    /**
     * Rewrites currency.dat from scratch with each item's second item on its own line, the format
     * both load methods read back; failures are only printed.
     */
    public void saveFile(Context context, ArrayList<StockCurrencyListItem> countryList){
        FileOutputStream fout = null;
        File currencyDataFile = null;
        try
        {
            File dir = context.getFilesDir();
            currencyDataFile = new File(dir,"currency.dat");

            fout = new FileOutputStream(currencyDataFile, false);
            for(int i = 0; i<countryList.size();i++){
                fout.write((countryList.get(i).getSecondItem() + "\n").getBytes());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                fout.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads selcountry.dat again on every call, so a value saved by saveSelectCountry is returned
     * at once.
     */
    public String getSelectedCountry(Context context) throws IOException{
        loadSelectCountry(context);
        return mSaveCountry;
    }
    public void saveSelectCountry(Context context, String curSelCountry){
        FileOutputStream fout = null;
        File currencyDataFile = null;
        try
        {
            File dir = context.getFilesDir();
            currencyDataFile = new File(dir,"selcountry.dat");

            fout = new FileOutputStream(currencyDataFile, false);
            // Written without a line break; loadSelectCountry reads only the first line.
            fout.write(curSelCountry.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try {
                fout.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void loadSelectCountry(Context context) throws IOException{
        File currencyDataFile = null;
        FileInputStream fin = null;
        BufferedReader buffreader = null;
        String strLine;

        try
        {
            File dir = context.getFilesDir();
            currencyDataFile = new File(dir,"selcountry.dat");
            if(!currencyDataFile.canRead()){
                currencyDataFile.createNewFile();
            }

            fin = new FileInputStream(currencyDataFile);
            buffreader = new BufferedReader(new InputStreamReader(fin));

            if ((strLine = buffreader.readLine()) != null)   {
                mSaveCountry = strLine;
            }
            // A value shorter than three characters, or no value ever read, falls back to the
            // first default, USD.
            if(mSaveCountry == null || mSaveCountry.length() < 3){
                mSaveCountry = mCountryName[0];
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mSaveCountry = mCountryName[0];
        }
        finally {
            try {
                buffreader.close();
                fin.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
