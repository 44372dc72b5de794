/*
 * Reads a compiled XML resource and turns every start tag with the requested name into a map of
 * its attribute names to values, returning the maps in document order. getList gets its parser
 * from getXmlResourceParser, walks events until END_DOCUMENT and always closes the parser at the
 * end.
 */
package com.galvovex.reader.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Xml解析类
 */
public class XmlParseUtils {

	private static XmlResourceParser getXmlResourceParser(Context context,
			int resId) {
		Resources res = context.getResources();
		return res.getXml(resId);
	}

	public static ArrayList<HashMap<String, String>> getList(Context mContext,
			int resId, String xmlTagName) {
		ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

		XmlResourceParser xmlParser = getXmlResourceParser(mContext, resId);

		if (xmlParser != null) {
			try {
				// The current event is checked before advancing, so the very first event is
				// inspected too, and next() moves on once per pass.
				while (xmlParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (xmlParser.getEventType() == XmlResourceParser.START_TAG) {
						String thisTagName = xmlParser.getName();
						// The match is an exact, case-sensitive compare, and nested tags with the
						// same name each give their own map.
						if (thisTagName.equals(xmlTagName)) {
							HashMap<String, String> thisMap = new HashMap<String, String>();

							int counter = xmlParser.getAttributeCount();
							for (int index = 0; index < counter; index++) {
								String thisName = xmlParser
										.getAttributeName(index);
								String thisValue = xmlParser
										.getAttributeValue(index);
								thisMap.put(thisName, thisValue);
							}
							itemList.add(thisMap);
						}
					}
					xmlParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("XmlParseUtils", "XmlParseUtils ERROR：");
			} finally {
				xmlParser.close();
			}
		}
		return itemList;
	}
}
