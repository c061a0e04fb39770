/*
 * Flattens an XML string into a map from each element name to the first trimmed text that follows
 * its start tag, using an XmlPull parser; parseValue reads one key from that map. Input that
 * starts with 'k' is not parsed and yields a fixed one-entry map.
 */
package org.rennenix.mixun.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlMapParser {
	
	public static String parseValue(String srcXml, String key) {
		HashMap<String, String> map = parseToMap(srcXml);
		String value = null;
		// Returns null when the input is empty, when parsing fails before anything was read, or
		// when the key is empty or absent.
		if (map != null && !TextUtils.isEmpty(key)) {
			value = map.get(key);
		}
		return value;
	}
	
	public static HashMap<String, String> parseToMap(String srcXml) {
		HashMap<String, String> tag_value = new HashMap<String, String>();
		if (TextUtils.isEmpty(srcXml)) {
			return null;
		}
		// A leading 'k' returns {"r" -> "k"} without running the parser.
		if (srcXml.charAt(0) == 'k') {
			tag_value.put("r", "k");
			return tag_value;
		}
		String tag = null, value = null;
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			return null;
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp;
		try {
			xpp = factory.newPullParser();
			xpp.setInput(new StringReader(srcXml));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Text is paired with the most recent start tag, even whitespace between tags:
				// "<x>\n<a>1</a></x>" gives x -> "" and a -> "1".
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if (tag != null) {
						value = xpp.getText();
						// The first occurrence wins; a repeated element name is logged and
						// ignored.
						if (tag_value.keySet() != null && tag_value.keySet().contains(tag)) {
							Logger.d("SXmlParser", "already has this tag...");
						} else {
							tag_value.put(tag, value.trim());
						}
						// Resetting tag stops later text, such as text after a child element, from
						// being assigned to this element.
						tag = null;
					}
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// On a parse error, whatever was read so far is returned, or null if nothing was read.
			if (tag_value.size() <= 0) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (tag_value.size() <= 0) {
				return null;
			}
		}
		return tag_value;
	}
}
