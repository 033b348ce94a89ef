/*
 * Base for Android XML response parsers. setXml builds a pull parser with namespaces off, moves to
 * the root tag, records an optional server error, then calls the subclass's parseXml on the same
 * shared parser field. The parse helpers each expect the parser on a start tag and leave it on the
 * matching end tag, so subclasses chain them in document order. Any failure while parsing is
 * logged and swallowed, and the stream is closed in every case.
 */
package com.velsavia.entities;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlSource {
	// We don't use namespaces
	protected final String ns = null;
	protected XmlPullParser parser;
	protected String error = null;
	protected Integer errorNumber = null;
	
	public synchronized void setXml(InputStream xml) throws IOException {
        try {
        	Log.w("XmlSource", "setXml() start");
		    parser = Xml.newPullParser();
		    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		    parser.setInput(xml, null);
		    // nextTag skips the prolog and whitespace, so checkForErrors starts on the root start
		    // tag.
		    parser.nextTag();
		    checkForErrors();
		    parseXml();
		    Log.w("XmlSource", "setXml() end");
        } catch (Exception e) {
        	Log.w("Set Profile Xml", "Exeption =" + e.toString());
        } finally {
            xml.close();
        }
	}
	
	protected abstract void parseXml() throws XmlPullParserException, IOException;
	
	protected void skip() throws XmlPullParserException, IOException {
		// Counts nested tags from the current start tag: for <a><b/></a> depth goes 1, 2, 1, 0,
		// and the loop stops with the parser on </a>.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
	
	protected String getTextFromNode() throws IOException, XmlPullParserException {
		String string = "";
    	// An empty element returns END_TAG at once and gives ""; with text, nextTag moves on to
    	// the element's end tag, which the parse helpers then require.
    	if (parser.next() == XmlPullParser.TEXT) {
    		string = parser.getText();
    		parser.nextTag();
    	}
    	return string;
	}
	
	private void checkForErrors() throws XmlPullParserException, IOException {
		try {
			// errorNumber is set before the tag name is checked, so a numeric id on a root other
			// than <error> gives a number but no text; a missing or non-numeric id throws, leaves
			// both fields null, and is ignored.
			errorNumber = Integer.parseInt(parser.getAttributeValue(ns, "id"));
			parser.require(XmlPullParser.START_TAG, ns, "error");
			error = getTextFromNode();
		} catch (Exception e) {
		}
	}
	
	protected int parseIntValue(String tagName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		// An empty element gives "", so Integer.parseInt throws NumberFormatException out of this
		// method.
		int value = Integer.parseInt(getTextFromNode());
	    parser.require(XmlPullParser.END_TAG, ns, tagName);
	    return value;
	}
	
	protected Double parseDoubleValue(String tagName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		Double value = Double.parseDouble(getTextFromNode()); 
	    parser.require(XmlPullParser.END_TAG, ns, tagName);
	    return value;
	}
	
	protected long parseLongValue(String tagName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		long value = Long.parseLong(getTextFromNode());
	    parser.require(XmlPullParser.END_TAG, ns, tagName);
	    return value;
	}
	
	protected String parseStringValue(String tagName) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		String value = getTextFromNode();
	    parser.require(XmlPullParser.END_TAG, ns, tagName);
	    return value;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public Integer getErrorNumber() {
		return errorNumber;
	}

	public void setErrorNumber(Integer errorNumber) {
		this.errorNumber = errorNumber;
	}

}
