/*
 * Builds a list of StockItem search hits from an XML search response as a SAX ContentHandler. Text
 * is buffered between startElement and endElement, and the name, symbol, exchange and
 * exchange_name elements are stored in fields. When a "result" element closes, a new StockItem
 * receives those values and is appended to stockItems. exchange and exchange_name return to the
 * "-" marker after each result, while name and symbol carry over to the next result if it lacks
 * them.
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
 *	This class parses the response of Search request
 *
 */
public class StockSearchXmlparseHandler implements ContentHandler {

	/**
	 * Replaced by a new StockItem at each result's end, so an object set up by initStockSearchData
	 * is not the one that ends up in the list.
	 */
	private StockItem item = null;
	ArrayList<StockItem> stockItems = new ArrayList<StockItem>(); 
	/**
	 * Counts results added; it only appears in a log line.
	 */
	int i =0;

	String name = null;
	String symbol = null;
	/**
	 * "-" marks that the element was not seen for the current result; an element that is present
	 * but empty sets "" instead.
	 */
	String exchange = "-";
	String exchange_name = "-";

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

		String tmp;
		if("name".equals(localName)){
			tmp = sb.toString();
			SLog.e("","search pashing result name->" + sb.toString() +" localName->"+localName);
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "searchParser Get name value fail");	
				name = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				name = tmp;
			}
		}else if("symbol".equals(localName)){

			tmp = sb.toString();
			SLog.e("","search pashing result symbol->" + tmp + " localName->"+localName);
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "searchParser Get symbol value fail");	
				symbol = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				symbol = tmp;
			}
		}else if("exchange".equals(localName)){

			tmp = sb.toString();
			SLog.e("","search pashing result exchange->" + tmp + " localName->"+localName);
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "searchParser Get exchange value fail");	
				exchange = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				exchange = tmp;
			}
		}
		else if("exchange_name".equals(localName)){

			tmp = sb.toString();
			SLog.e("","search pashing result exchange->" + tmp + " localName->"+localName);
			if(tmp == null || tmp.length() == 0){
				if(Constants.DEB_PRINT) SLog.e("", "searchParser Get exchange value fail");	
				exchange_name = "";
			}else{
				tmp = Util.ReplaceTag(tmp, false);
				exchange_name = tmp;
			}
		}
		else if("result".equals(localName)){
			SLog.e("","#################################################################################");
			SLog.e("","###search pashing result value total value->" + name +"-" +symbol +"-" + exchange );
			SLog.e("","#################################################################################");
			item = new StockItem();
			item.setName(name);
			item.setSymbol(symbol);	
			// Prefers the descriptive exchange name when one was read. If exchange is "NMS" and
			// exchange_name is "NASDAQ", the item gets "NASDAQ"; without exchange_name it gets
			// "NMS". An empty exchange_name element yields "", which is not "-", so the item's
			// exchange becomes "".
			if(exchange_name.equals("-")){
				item.setExchange(exchange);
			}else{
				item.setExchange(exchange_name);
			}
			
			// Reset so that the next result starts from "not seen" for both exchange fields.
			exchange_name = "-";
			exchange = "-";
			SLog.e("","#################################################################################"+i);
			stockItems.add(item);
			i++;
		}

		// Clears the buffer so text after a closed child does not join the next element's text.
		sb.setLength(0); 
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data)throws SAXException {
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
	public void startElement(String uri, String localName, String qName, Attributes atts)throws SAXException {

		sb.setLength(0);
		if("result".equals(localName)){
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)throws SAXException {
	}

	/**
	 * Only replaces the item reference; stockItems and the stored field values stay as they are.
	 */
	public void initStockSearchData() {
		item = new StockItem();
	}

	/**
	 * Returns the live list held by this handler, not a copy.
	 */
	public ArrayList<StockItem> getStockSearchData() {
		return stockItems;
	}
}
