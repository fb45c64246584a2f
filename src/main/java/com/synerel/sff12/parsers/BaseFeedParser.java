/*
 * Base for feed parsers. It turns the feed URL string into a URL once, at construction, and opens
 * a stream on that URL on demand. The package-visible constants pair field names with one-letter
 * keys. The same letter serves several fields, for example "a" for v_venueID, sessionID and
 * attributeID, so which one is meant depends on the record being read.
 */
package com.synerel.sff12.parsers;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public abstract class BaseFeedParser implements FeedParser {

    final String TAG = "BaseFeedParser";
    static final String venueID = "g";
    static final String v_venueID = "a";
    static final String venueName = "c";
    static final String v_desc = "k";
    
    static final String sessionID = "a";
    static final String sessionName = "b";
    static final String sessionDesc = "f";
    static final String sessionVideo = "d";
    static final String city = "e";
    static final String address = "d";
    static final String state = "f";
    static final String postCode = "g";
    static final String phone = "h";
    static final String transportInfo = "l";
    static final String latitude = "s";
    static final String longitude = "t";
    static final String pinIcon = "q";
    static final String offer = "n";
    static final String attributeIcon = "f";
    static final String category = "r";
    static final String v_keyword = "o";
    static final String sessionPageURL = "m";
    static final String parentVenueID = "b";
    static final String sessionStatus = "o";
    static final String sessionImage = "c";
    static final String runtime = "h";
    static final String sessionDateTime = "e";

    static final String attributeGroupID = "e";
    static final String alphaListing = "n";
    static final String childSessionSortOrder = "q";
    static final String showAZ = "j";
    static final String showOnProgram = "g";
    static final String hidden = "i";
    static final String showOnSearch = "h";
    static final String access = "m";
    static final String iPhoneAttribute = "i";
    static final String attributeValue = "d";
    static final String attributeName = "b";
    static final String attributeDesc = "c";
    static final String classification = "k";
    static final String attributeIDs = "l";
    static final String attributeID = "a";
    static final String email = "i";
    static final String website = "j";
    static final String parentSessionID = "p";
    static final String v_image = "p";
    static final String productType = "j";


    /**
     * Set only in the constructor and never changed, so every stream this parser opens comes from
     * the same address.
     */
    final URL feedUrl;

    /**
     * A malformed string, such as one with no protocol, is logged and rethrown as an unchecked
     * RuntimeException, so no parser is built without a valid URL.
     */
    protected BaseFeedParser(String feedUrl){
        try {
            this.feedUrl = new URL(feedUrl);
        } catch (MalformedURLException e) {
            Log.d(TAG, "BaseFeedParser: feedUrl" + feedUrl + "- error message:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call opens a new connection. It returns null instead of throwing when the connection or
     * stream fails, so callers must check for null.
     */
    protected InputStream getInputStream() {
    	InputStream inputStream=null;
        try {
			URLConnection conn = feedUrl.openConnection();

            // openConnection does not connect by itself; the network request is made here, when
            // the stream is requested.
            inputStream=conn.getInputStream();
        } catch (IOException e) {
            Log.d(TAG, "getInputStream fail: " + e.getMessage());
        }
        return inputStream;
    }

}
