/*
 * Declares reading one feed into lists of sessions, attributes or venues, or into single strings
 * for status and deletion values. DataSaxFeedParser overrides each of these with android.sax
 * handlers.
 */
package com.synerel.sff12.parsers;

import com.synerel.sff12.model.Attribute;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.model.Venue;

import java.util.List;

public interface FeedParser {
	
    List<Session> parseSessions(); 
    
    List<Attribute> parseAttribute();
    
    List<Venue> parseVenues();
    
    String parseSessionsSellingFast();
    
    String parseSessionsSoldOut();
    
    String parseVenueDeleted();
    
    String parseSessionsStandby();
    
    String parseSessionsDeleted();
    
    String parseAttributesDeleted();
    
}
