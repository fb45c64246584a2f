package com.synerel.sff12;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlHelper {

	public static final String TAG = "XmlHelper";

	/**
	 * Returns null instead of throwing when loading or parsing fails.
	 */
	public static XmlPullParser loadData(String sessionFeed)
			throws org.xmlpull.v1.XmlPullParserException, IOException {

		XmlPullParser parser = null;
		String xmlData = null;
		int r = 0;
		try {
			// Only the last path segment is URL-encoded, e.g. "a/b c" becomes "a/b+c"; with no
			// slash the whole string is encoded. A URL with a query is taken as it is.
			r = sessionFeed.indexOf('?') >= 0 ? sessionFeed.length() : sessionFeed.lastIndexOf('/') + 1;

			URI source = new URI(sessionFeed.substring(0, r)
					+ URLEncoder.encode(sessionFeed.substring(r), "UTF-8"));
			xmlData = ResourceHelper.loadManySerialized(source);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlData));
		} catch (Exception ex) {
			Log.d(TAG, "excepetion occurr: " + ex.getMessage());
			parser = null;
		}

		return parser;
	}

}
