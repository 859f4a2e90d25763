/*
 * Builds a GraphData series from a SAX stream of XML points. characters() gathers text into sb,
 * which is cleared at each start tag and after each end tag, so only leaf text is seen.
 * endElement() parses close, high, time, volume and date into fields, and on each closing "value"
 * tag it turns the current field values into one StockGraphData. Call initStockGraphData() between
 * parses, because the series is otherwise only added to.
 */
package com.sec.android.widgetapp.stockclock.http;

import com.sec.android.widgetapp.stockclock.common.Constants;
import com.sec.android.widgetapp.stockclock.common.SLog;
import com.sec.android.widgetapp.stockclock.graph.GraphData;
import com.sec.android.widgetapp.stockclock.graph.StockGraphData;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class StockGraphXmlparseHandler implements ContentHandler {
	private GraphData mGraphData = new GraphData();

	/**
	 * These values are never reset after a "value" point, so a point that lacks a child element
	 * reuses the previous point's value.
	 */
	double	high 		= 0;
	double	volume		= 0;
	double	close		= 0;
	long	timestamp 	= 0;
	String	date		= "";

	StringBuffer sb = new StringBuffer();

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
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
		// Clearing here drops any whitespace between tags, so the buffer holds only the current
		// element's own text.
		sb.setLength(0);
		if("value".equals(localName))
		{
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		String strval = "" ;

		if("close".equals(localName)){
			strval = sb.toString();
			if(strval != null && strval.length() != 0){
				// Text that is not a number makes Double.valueOf throw NumberFormatException,
				// which propagates out of the handler; empty text gives 0 instead.
				this.close = Double.valueOf(strval).doubleValue();
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "graphParser Get close value fail");
				this.close = 0;
			}

		}else if("high".equals(localName)){
			strval = sb.toString();
			if(strval != null && strval.length() != 0){
				this.high = Double.valueOf(strval).doubleValue();
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "graphParser Get HIGH value fail");
				this.high = 0;
			}

		}else if("time".equals(localName)){
			strval = sb.toString();
			if(strval != null && strval.length() != 0){
				this.timestamp = Long.valueOf(strval).longValue();
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "graphParser Get timestamp value fail");
				this.timestamp = 0;
			}

		}else if("volume".equals(localName)){
			strval = sb.toString();
			if(strval != null && strval.length() != 0){
				this.volume = Double.valueOf(strval).doubleValue();
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "graphParser Get volume value fail");
				this.volume = 0;
			}

		}else if("date".equals(localName)){
			strval = sb.toString();
			if(strval != null && strval.length() != 0){
				this.date = strval;
			} else {
				if(Constants.DEB_PRINT)SLog.e("", "graphParser Get volume value fail");
				this.date = "";
			}

		}
		else if("value".equals(localName)){
			// Uses whatever values were last parsed, so the child elements must close before their
			// enclosing "value" tag does.
			StockGraphData graphData = new StockGraphData(high,volume,timestamp,close,date);

			mGraphData.addGraphData(graphData);
		}

		// Clearing after each end tag keeps a leaf's text from being added to its parent's text.
		sb.setLength(0);;
	}

	public void initStockGraphData(){
		mGraphData = new GraphData();
	}

	public GraphData getStockGraphData(){
		return mGraphData;
	}
}
