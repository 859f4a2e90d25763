/*
 * Collects stock quotes from a SAX stream of XML into a list of StockMajorIndicesItem. Text for
 * each leaf element is gathered in sb, and endElement() stores it in a matching string field.
 * Every field except chg_percent passes through Util.ReplaceTag. On each closing "quote" tag the
 * fields are copied into the current item, which is kept only if it has a name and a usable time
 * stamp. initIndicesSearchData() must be called before parsing, since endElement() writes to item
 * without a null check. getIndiceSearchData() returns the list that has built up.
 */
package com.sec.android.widgetapp.stockclock.http;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.common.Util;
import com.sec.android.widgetapp.stockclock.data.StockMajorIndicesItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class StockIndicesXmlparseHandler implements ContentHandler {

	/**
	 * Null until initIndicesSearchData() runs; an item that is not kept stays here and is
	 * overwritten by the next quote.
	 */
	private StockMajorIndicesItem item = null;
	/**
	 * Only ever added to, and initIndicesSearchData() does not clear it, so results from several
	 * parses build up unless a new handler is used.
	 */
	ArrayList<StockMajorIndicesItem> stockItems = new ArrayList<StockMajorIndicesItem>();
	/**
	 * The per-quote values stay set across quotes; only name is reset, so any other missing
	 * element takes the previous quote's value.
	 */
	String	name 			= null;
	String	exchange 		= null;
	String	price			= null;
	String	change			= null;
	String	chg_percent		= null;
	String	day_high		= null;
	String	day_low			= null;
	String	volume			= null;
	String	prev_close		= null;
	String	open			= null;
	String	market_cap		= null;
	String	eps_curr_year	= null;
	String	pe_ratio		= null;
	String	year_high		= null;
	String	year_low		= null;
	String	symbol			= null;
	String	details_url		= null;
	String  time_stamp		= null;

	StringBuffer sb = new StringBuffer();

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		// Clearing at every start tag means the buffer holds only the text of the innermost
		// element being closed.
		sb.setLength(0);
	}


	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String strval = "" ;

		if("name".equals(localName)){
			strval = sb.toString();
			// This log call runs for every name element whatever Constants.DEB_PRINT is, as do the
			// matching calls in the branches below.
			SLog.e("","quote pashing result LIST_NAME->" +sb.toString()+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.name = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_NAME value fail");
				this.name = "";
			}
		}else if("exchange".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_EXCHANGE->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.exchange = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_EXCHANGE value fail");
				this.exchange = "";
			}
		}else if("price".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_PRICE->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.price = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_PRICE value fail");
				this.price = "";
			}
		}else if("change".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_CHANGE->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.change = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_CHANGE value fail");
				this.change = "";
			}
		}else if("chg_percent".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_CHG_PCT->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				// Stored without Util.ReplaceTag, so checkUpdown later reads the sign exactly as
				// it came in.
				this.chg_percent = strval;
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_CHG_PCT value fail");
				this.chg_percent = "";
			}
		}else if("day_high".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_DAY_HIGH->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.day_high = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_DAY_HIGH value fail");
				this.day_high = "";
			}
		}else if("day_low".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_DAY_LOW->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.day_low = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_DAY_LOW value fail");
				this.day_low = "";
			}
		}else if("volume".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_VOLUME->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.volume = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_VOLUME value fail");
				this.volume = "";
			}
		}else if("prev_close".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_CLOSE->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.prev_close = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_CLOSE value fail");
				this.prev_close = "";
			}
		}else if("open".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_OPEN->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.open = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_OPEN value fail");
				this.open = "";
			}
		}else if("market_cap".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_MARCAP->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.market_cap = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_MARCAP value fail");
				this.market_cap = "";
			}
		}else if("eps_curr_year".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_EPSYEAR->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.eps_curr_year = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_EPSYEAR value fail");
				this.eps_curr_year = "";
			}
		}else if("pe_ratio".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_PERATIO->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.pe_ratio = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_EPSYEAR value fail");
				this.pe_ratio = "";
			}
		}else if("year_high".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_HIGHYEAR->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.year_high = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_HIGHYEAR value fail");
				this.year_high = "";
			}
		}else if("year_low".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_LOWYEAR->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.year_low = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_LOWYEAR value fail");
				this.year_low = "";
			}
		}else if("symbol".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_SYMBOL->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.symbol = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_SYMBOL value fail");
				this.symbol = "";
			}
		}else if("details_url".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_DETAIL_URL->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.details_url = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_DETAIL_URL value fail");
				this.details_url = "";
			}
		}else if("ts".equals(localName)){
			strval = sb.toString();
			SLog.e("","quote pashing result LIST_TIME_STAMP->" +strval+" localName->"+localName);
			if(strval != null && strval.length() != 0){
				this.time_stamp = Util.ReplaceTag(strval, false);
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "quoteParser Get LIST_DETAIL_URL value fail");
				this.time_stamp = "";
			}
		}else if("quote".equals(localName)){
			SLog.e("","###quote pashing result value total value->" +name+"-"+eps_curr_year+"-"+year_high+"-"+year_low);
				// Throws NullPointerException if initIndicesSearchData() was not called first.
				item.setName(name);
				// Resetting to "-" makes the next quote fail the keep test below unless it brings
				// its own name element.
				name = "-";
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
				// The update date is the local time of parsing in epoch milliseconds, not the
				// quote's own time.
				item.setUpdateDate(String.valueOf(System.currentTimeMillis()));
				item.setLinkUrl(details_url);
				// For example, chg_percent "-1.25" gives "-", and "0.00" gives "0".
				item.setUpdown(checkUpdown(chg_percent));
				// Only keep quotes with a name and a valid, non-zero time stamp
				if(item.getName() != null && !item.getName().equals("-") && !(time_stamp == null) && !"".equals(time_stamp) && !(time_stamp.equals("0"))){
					// A fresh item is made only after a quote is kept, so each list entry is a
					// separate object.
					stockItems.add(item);
					item = null;
					item = new StockMajorIndicesItem();
				}
		}
		// Clearing after every end tag stops a leaf's text from leaking into the text of an
		// enclosing element.
		sb.setLength(0);
	}

	/**
	 * Returns "+", "-", "0" or "N" for a percentage string. The value must first parse as a
	 * double; after that a leading "-" or "+" decides the result, while a leading digit leads to a
	 * check of the sign of the number. Traces: "+0.5" gives "+", "-0" gives "-", "2.1" gives "+",
	 * "0" gives "0", ".5" gives "N" because '.' is neither a digit nor a sign.
	 */
	public static String checkUpdown(String val) {
		String upDown = "N";
		double perChgDbl = 0;
		char perChgChar = ' ';
		try {
			perChgChar = val.charAt(0);
			// Parsing before the sign check means "-abc" gives "N", not "-".
			perChgDbl = Double.parseDouble(val);
			if (!Character.isDigit(perChgChar)) {
				if (String.valueOf(perChgChar).equals("-")) {
					upDown = "-";
				} else if (String.valueOf(perChgChar).equals("+")) {
					upDown = "+";
				}
			} else {
				if (perChgDbl > 0)
					upDown = "+";
				else if (perChgDbl < 0)
					upDown = "-";
				else
					upDown = "0";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return upDown;
	}

	/**
	 * Must run before the first closing "quote" tag is handled; it replaces the current item but
	 * leaves the collected list and all field values as they were.
	 */
	public void initIndicesSearchData() {
		item = new StockMajorIndicesItem();
	}

	public ArrayList<StockMajorIndicesItem> getIndiceSearchData() {
		return stockItems;
	}
}
