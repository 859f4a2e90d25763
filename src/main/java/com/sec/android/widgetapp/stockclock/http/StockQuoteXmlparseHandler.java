/*
 * Turns an XML quote response into a list of StockItem objects as a SAX ContentHandler. characters
 * appends text to sb, startElement clears it, and endElement copies the buffered text of each
 * known field element, passed through Util.ReplaceTag, into a matching String field. When a
 * "quote" element closes, those fields are copied into the current item, which is appended to
 * resultStockList and replaced by a fresh StockItem. The field strings are not reset between
 * quotes, so a quote that lacks an element keeps the value from the previous quote. After parsing,
 * getStockQuoteData hands back the accumulated list.
 */
package com.sec.android.widgetapp.stockclock.http;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 *	This class parses the response of Quote request
 *
 */
public  class StockQuoteXmlparseHandler implements ContentHandler{

	/**
	 * StockItem being filled for the quote currently open; it is replaced after each quote so that
	 * every list entry is a separate object.
	 */
	private StockItem item = new StockItem();

	/**
	 * Grows across the whole parse and is never cleared here, so feeding a second document through
	 * the same handler appends to the first document's results.
	 */
	ArrayList<StockItem> resultStockList = new ArrayList<StockItem>();

	/**
	 * Last text read for each field element: "" when the element was empty, null if the element
	 * has not appeared yet in this document.
	 */
	String name = null;
	String exchange = null;
	String price = null;
	String change = null;
	String chg_percent = null;
	String day_high = null;
	String day_low = null;
	String volume = null;
	String prev_close = null;
	String open = null;
	String market_cap = null;
	String eps_curr_year = null;
	String pe_ratio = null;
	String year_high = null;
	String year_low = null;
	String symbol = null;
	String details_url = null;

	/**
	 * Text of the element being read; SAX may deliver one element's text in several characters
	 * calls, so the pieces are joined here and read only when the element ends.
	 */
	StringBuffer sb = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each branch tests localName against one element name, so names must match exactly and
		// without a namespace prefix; an empty element is stored as "" and only logged when
		// Constants.DEB_PRINT is set.
		String tmp;

		if("name".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_NAME value fail");
				name = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				name = tmp;
			}
		}else if("exchange".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_EXCHANGE value fail");
				exchange = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				exchange = tmp;
			}			
		}else if("price".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_PRICE value fail");
				price = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				price = tmp;
			}			
		}else if("change".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_CHANGE value fail");
				change = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				change = tmp;
			}		
		}else if("chg_percent".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_CHG_PCT value fail");
				chg_percent = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				chg_percent = tmp;
			}		
		}else if("day_high".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_DAY_HIGH value fail");
				day_high = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				day_high = tmp;
			}		
		}else if("day_low".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_DAY_LOW value fail");
				day_low = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				day_low = tmp;
			}			
		}else if("volume".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_VOLUME value fail");
				volume = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				volume = tmp;
			}		
		}else if("prev_close".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_CLOSE value fail");
				prev_close = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				prev_close = tmp;
			}
		}else if("open".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_OPEN value fail");
				open = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				open = tmp;
			}
		}else if("market_cap".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_MARCAP value fail");
				market_cap = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				market_cap = tmp;
			}
		}else if("eps_curr_year".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_EPSYEAR value fail");
				eps_curr_year = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				eps_curr_year = tmp;
			}
		}else if("pe_ratio".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_EPSYEAR value fail");
				pe_ratio = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				pe_ratio = tmp;
			}
		}else if("year_high".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_HIGHYEAR value fail");
				year_high = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				year_high = tmp;
			}
		}else if("year_low".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_LOWYEAR value fail");
				year_low = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				year_low = tmp;
			}
		}else if("symbol".equals(localName)){
			tmp = sb.toString();
			// Logged unconditionally, unlike the other fields, which only log an empty value under
			// DEB_PRINT.
			SLog.e("","quote pashing result LIST_SYMBOL->" + tmp + " localName->"+localName);
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_SYMBOL value fail");
				symbol = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				symbol = tmp;
			}
		}else if("details_url".equals(localName)){
			tmp = sb.toString();
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "quoteParser Get LIST_DETAIL_URL value fail");
				details_url = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				details_url = tmp;
			}
		}else if("quote".equals(localName)){			
			item.setName(name);
			item.setExchange(exchange);
			item.setPrice(price);
			item.setChange(change);
			item.setChangePercent(chg_percent);		
			item.setHigh(day_high);
			item.setLow(day_low);
			item.setVolume(volume);
			item.setPrevclose(prev_close);
			item.setOpen(open);
			item.setMarketcap(market_cap);
			item.setPeratio(pe_ratio);
			item.setEpscurryear(eps_curr_year);
			item.setYearhigh(year_high);
			item.setYearlow(year_low);
			item.setSymbol(symbol);
			// Update time is the parse time in epoch milliseconds, stored as a decimal string, not
			// a time taken from the response.
			item.setUpdateDate(String.valueOf(System.currentTimeMillis()));
			item.setLinkUrl(details_url);
			// The direction flag comes from the percentage change text, not from the absolute
			// change field.
			item.setUpdown(checkUpdown(chg_percent));
						
			resultStockList.add(item);
			// A new object is needed because the list holds a reference to the one just added;
			// reusing it would overwrite that entry with the next quote's values.
			item = null;
			item = new StockItem();
		}

		// Clearing after every end tag keeps text that follows a closed child, such as whitespace
		// before </quote>, from being mistaken for the parent's own content.
		sb.setLength(0); 
	}

	/**
	 * Returns "+", "-", "0" or "N". The text must parse as a double before its first character is
	 * checked. "1.25" starts with a digit and is positive, giving "+"; "0.00" gives "0"; "-0.5"
	 * parses and starts with '-', giving "-"; "+0.5" gives "+"; ".5" starts with neither a digit
	 * nor a sign, giving "N". "-1.2%", an empty string or null all throw and give "N".
	 */
	public static String checkUpdown(String symbol){
		String upDown = null;
		try{
			char symbolChar = symbol.charAt(0);
			double f_symbol = Double.parseDouble(symbol);
			if(Character.isDigit(symbolChar)){
				if(f_symbol > 0){
					upDown = "+";
				}else if(f_symbol < 0){
					upDown = "-";
				}else{
					upDown = "0";
				}
			}else{
				upDown = String.valueOf(symbolChar).equals("-") ? "-" : String.valueOf(symbolChar).equals("+") ? "+" : "N";
			}
		}catch(Exception ex){
			ex.printStackTrace();
			upDown = "N";
		}

		return upDown;
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Resets the buffer so that only text inside the element just opened is collected.
		sb.setLength(0);
		if("quote".equals(localName)){ }
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)throws SAXException {
	}

	/**
	 * Replaces only the item in progress; the result list and the stored field values are kept.
	 */
	public void initStockQuoteData() {
		item = new StockItem();
	}

	/**
	 * Returns the handler's own list, not a copy, so later parses through this handler also change
	 * what the caller holds.
	 */
	public ArrayList<StockItem> getStockQuoteData() {
		return resultStockList;
	}
}
