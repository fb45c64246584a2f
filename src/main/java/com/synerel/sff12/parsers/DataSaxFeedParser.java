/*
 * Parses an XML feed whose root is dataUpdate into lists of sessions, attributes or venues, or
 * into a single text value, using android.sax element listeners. Each parse method builds its own
 * element tree and reuses one mutable model object for every record. End-text listeners write each
 * child's text into that object, and an end-element listener appends a snapshot of it when the
 * record closes. Input comes from the inherited getInputStream and is read as UTF-8. Any failure
 * while parsing is rethrown as an unchecked RuntimeException.
 */
package com.synerel.sff12.parsers;

import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.model.Attribute;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.model.Venue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataSaxFeedParser extends BaseFeedParser
{
    /**
     * Log tag used only by the venue id and parent venue id listeners in parseVenues.
     */
    String TAG = "DataSaxFeedParser";
	public DataSaxFeedParser(String feedUrl)
	{
		super(feedUrl);
	}

	/**
	 * Collects one Session per s child of dataUpdate, mapping its single-letter children to
	 * fields. Because the same Session is mutated for every record, a child missing from a later s
	 * element keeps the value from the previous record. Empty text has the same effect for the
	 * fields whose listener checks the length first.
	 */
	@Override
	public List<Session> parseSessions()
	{
		// Single holder filled by the child listeners; it is never cleared between records.
		final Session currentSession = new Session();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Session> sessions = new ArrayList<Session>();
       
		android.sax.Element session = dataUpdate.getChild("s");
		// android.sax fires this after all children of s have closed, so the copy holds every
		// field of the record just read. Copying matters: adding currentSession itself would leave
		// every list entry as the same object.
		session.setEndElementListener(new EndElementListener() {
			public void end() {
				sessions.add(currentSession.copy());
			}
		});
		android.sax.Element sessionId = session.getChild("a");
        
		sessionId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			// There is no empty check here, so empty text makes parseInt throw and the id becomes
			// 0. For example, "" gives 0 and "12" gives 12.
			try {
				currentSession.setSessionID(Integer.parseInt(body));
			} catch (Exception e) {
				currentSession.setSessionID(0);
				e.printStackTrace();
			}
		}
		});
		
		android.sax.Element sessionName = session.getChild("b");
        
		sessionName.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setSessionName(body);
		}
		});
		android.sax.Element sessionDesc = session.getChild("f");
        
		sessionDesc.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setSessionDesc(body);
		}
		});
		android.sax.Element sessionImage = session.getChild("c");
        
		sessionImage.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setSessionImage(body);
		}
		});
		
		android.sax.Element sessionVideo = session.getChild("d");
        
		sessionVideo.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setSessionVideo(body);
		}
		});
		android.sax.Element sessionDateTime = session.getChild("e");
        
		sessionDateTime.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				// Empty text becomes the current time instead of a parse. Text that
				// TixdevApplication.format cannot parse also falls back to the current time.
				if (body.length() > 0) {
	              currentSession.setSessionDateTime(TixdevApplication.format.parse(body));
				} else {
					currentSession.setSessionDateTime(new Date());
				}
			} catch (ParseException e) {
				currentSession.setSessionDateTime(new Date());
				e.printStackTrace();
			}
		}
		});
		android.sax.Element venueId = session.getChild("g");
        
		venueId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				// Empty text leaves the venue id from the previous session unchanged. Only
				// non-numeric text resets it to 0.
				if (body.length() > 0) {
				     currentSession.setVenueID(Integer.parseInt(body));
				}
			} catch (Exception e) {
				currentSession.setVenueID(0);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element runtime = session.getChild("h");
        
		runtime.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setRuntime(body);
		}
		});
		android.sax.Element sessionStatus = session.getChild("o");
        
		sessionStatus.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				// The catch below handles only NumberFormatException, unlike the broader Exception
				// used by most other listeners here.
				currentSession.setSessionStatus(Integer.parseInt(body));
				}
			} catch (NumberFormatException e) {
				currentSession.setSessionStatus(0);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element hidden = session.getChild("i");
        
		hidden.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				// Any nonzero integer counts as hidden: "2" gives true and "0" gives false. Empty
				// text keeps the prior record's flag.
				currentSession.setHidden(Integer.parseInt(body)!=0);
				}
			} catch (Exception e) {
				currentSession.setHidden(false);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element productType = session.getChild("j");
        
		productType.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				currentSession.setProductType(Integer.parseInt(body));
				}			
			} catch (Exception e) {
				// Unparseable text falls back to 1 here, not 0 as in the other numeric fields.
				currentSession.setProductType(1);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element classification = session.getChild("k");
		classification.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setClassification(body);
		}
		});
		android.sax.Element attributeIds = session.getChild("l");
		attributeIds.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			// Stored as the raw string; no splitting of the ids happens in this parser.
			currentSession.setAttributeIDs(body);
		}
		});
		android.sax.Element sessionPageUrl = session.getChild("m");
		sessionPageUrl.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentSession.setSessionPageURL(body);
		}
		});
		android.sax.Element alphaListing = session.getChild("n");
		alphaListing.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				currentSession.setAlphaListing(Integer.parseInt(body)!=0);
				}
			} catch (Exception e) {
				currentSession.setAlphaListing(false);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element parentSessionId = session.getChild("p");
		parentSessionId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			
			try {
				if (body.length() > 0) {
				currentSession.setParentSessionID(Integer.parseInt(body));
				}
			} catch (NumberFormatException e) {
				currentSession.setParentSessionID(0);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element childSessionSortOrder = session.getChild("q");
		childSessionSortOrder.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			
			try {
				if (body.length() > 0) {
				currentSession.setChildSessionSortOrder(Integer.parseInt(body));
				}
			} catch (NumberFormatException e) {
				currentSession.setChildSessionSortOrder(0);
				e.printStackTrace();
			}
		}
		});


        try
        {
        	// IOException and SAXException, as well as errors thrown from any listener, are
        	// wrapped so that callers see only an unchecked exception.
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
		// Empty when the feed holds no s elements under dataUpdate.
		return sessions;
	}

	/**
	 * Collects one Attribute per at child of dataUpdate, using the same shared-holder and
	 * copy-on-close pattern as parseSessions. Fields without an empty check reset to their
	 * fallback on empty text. Fields with the check keep the previous record's value.
	 */
	@Override
	public List<Attribute> parseAttribute() {

		final Attribute currentAtt = new Attribute();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Attribute> atts = new ArrayList<Attribute>();
       
		android.sax.Element attribute = dataUpdate.getChild("at");
		attribute.setEndElementListener(new EndElementListener() {
			public void end() {
				atts.add(currentAtt.copy());
			}
		});
		android.sax.Element attributeId = attribute.getChild("a");
        
		attributeId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				currentAtt.setAttributeID(Integer.parseInt(body));
				}
			} catch (Exception e) {
				currentAtt.setAttributeID(0);
				e.printStackTrace();
			}
		}
		});
		
		android.sax.Element attributeName = attribute.getChild("b");
        
		attributeName.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentAtt.setAttributeName(body);
		}
		});
		android.sax.Element attributeDesc = attribute.getChild("c");
        
		attributeDesc.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentAtt.setAttributeDesc(body);
		}
		});
		android.sax.Element attributeValue = attribute.getChild("d");
        
		attributeValue.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentAtt.setAttributeValue(body);
		}
		});
		
		android.sax.Element attributeGroupId = attribute.getChild("e");
        
		attributeGroupId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				// There is no length check, so empty text throws inside parseInt and sets the
				// group id to 0.
				currentAtt.setAttributeGroupID(Integer.parseInt(body));
			} catch (Exception e) {
				currentAtt.setAttributeGroupID(0);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element attributeIcon = attribute.getChild("f");
        
		attributeIcon.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentAtt.setAttributeIcon(body);
		}
		});
		android.sax.Element showOnProgram = attribute.getChild("g");
        
		showOnProgram.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				// Nonzero means true. Empty or non-numeric text sets false instead of keeping the
				// previous value.
				currentAtt.setShowOnProgram(Integer.parseInt(body)!=0);
			} catch (Exception e) {
				currentAtt.setShowOnProgram(false);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element showOnSearch = attribute.getChild("h");
        
		showOnSearch.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				currentAtt.setShowOnSearch(Integer.parseInt(body)!=0);
			} catch (Exception e) {
				currentAtt.setShowOnSearch(false);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element iPhoneAttribute = attribute.getChild("i");
        
		iPhoneAttribute.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				// The fallback is 1 on empty or unparseable text, and any integer is stored as is.
				currentAtt.setiPhoneAttribute(Integer.parseInt(body));	
			} catch (Exception e) {
				currentAtt.setiPhoneAttribute(1);
				e.printStackTrace();
			}
		}
		});
		android.sax.Element showAZ = attribute.getChild("j");
		showAZ.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				// This one has a length check, so empty text keeps the previous attribute's flag.
				currentAtt.setShowAZ(Integer.parseInt(body)!=0);
				}
			} catch (Exception e) {
				currentAtt.setShowAZ(false);
				e.printStackTrace();
			}
		}
		});
		
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
		return atts;
	
	}

	/**
	 * Collects one Venue per v child of dataUpdate with the shared-holder and copy-on-close
	 * pattern. Apart from the two ids, every field is stored as the raw element text.
	 */
	@Override
	public List<Venue> parseVenues() {
		
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
       
		android.sax.Element venue = dataUpdate.getChild("v");
		venue.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue.copy());
			}
		});
		android.sax.Element venueId = venue.getChild("a");
        
		venueId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				currentVenue.setVenueID(Integer.parseInt(body));
				}
				// The log line runs even when the body is empty, recording the raw text and its
				// length.
				Log.d(TAG,"v_venueID:"+body+"Length:"+body.length());
			} catch (Exception e) {
				// Non-numeric text resets the venue id to 0.
				try {
					currentVenue.setVenueID(0);
					e.printStackTrace();
				} catch (Exception e2) {
					currentVenue.setVenueID(0);
					e2.printStackTrace();
				}
			}
		}
		});
		android.sax.Element parentVenueId = venue.getChild("b");
        
		parentVenueId.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			try {
				if (body.length() > 0) {
				currentVenue.setParentVenueID(Integer.parseInt(body));
				}
				// This logs under the same v_venueID label as the venue id listener, so the two
				// are told apart only by context in the log.
				Log.d(TAG,"v_venueID:"+body+"Length:"+body.length());
			} catch (Exception e) {
				try {
					currentVenue.setParentVenueID(0);
					e.printStackTrace();
				} catch (Exception e2) {
					currentVenue.setParentVenueID(0);
					e2.printStackTrace();
				}
			}
		}
		});
		
		android.sax.Element venueName = venue.getChild("c");
        
		venueName.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
		android.sax.Element address = venue.getChild("d");
        
		address.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setAddress(body);
		}
		});
		// Registration order does not matter, because android.sax matches children by name. That
		// is why g can be registered before e and f.
		android.sax.Element postCode = venue.getChild("g");
        
		postCode.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setPostCode(body);
		}
		});
		
		android.sax.Element city = venue.getChild("e");
        
		city.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setCity(body);
		}
		});
		android.sax.Element state = venue.getChild("f");
        
		state.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setState(body);
		}
		});
		android.sax.Element phone = venue.getChild("h");
        
		phone.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setPhone(body);
		}
		});
		android.sax.Element latitude = venue.getChild("s");
        
		latitude.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			// Latitude and longitude stay strings; no numeric parsing or range check happens here.
			currentVenue.setLatitude(body);
		}
		});
		android.sax.Element longitude = venue.getChild("t");
        
		longitude.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setLongitude(body);	
		}
		});
		android.sax.Element email = venue.getChild("i");
        
		email.setEndTextElementListener(new EndTextElementListener() {
		   public void end(String body) {
			currentVenue.setEmail(body);	
		  }
		});
		android.sax.Element website = venue.getChild("j");
        
		website.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setWebsite(body);	
		}
		});
		
		android.sax.Element venueDesc = venue.getChild("k");
        
		venueDesc.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setV_desc(body);	
		}
		});
		android.sax.Element transportInfo = venue.getChild("l");
        
		transportInfo.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setTransportInfo(body);	
		}
		});
		android.sax.Element access = venue.getChild("m");
        
		access.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setAccess(body);	
		}
		});
		android.sax.Element offer = venue.getChild("n");
		offer.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setOffer(body);	
		}
		});
		android.sax.Element keyword = venue.getChild("o");
        
		keyword.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setV_keyword(body);
		}
		});
		android.sax.Element venueImage = venue.getChild("p");
        
		venueImage.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setV_image(body);	
		}
		});
		android.sax.Element pinIcon = venue.getChild("q");
        
		pinIcon.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setPinIcon(body);	
		}
		});
		android.sax.Element category = venue.getChild("r");
        
		category.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setCategory(body);	
		}
		});
		
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
		return venues;
	}
	
	/**
	 * Returns the text of the sellingFast child of dataUpdate. If that element appears more than
	 * once, the last text wins because each end overwrites the name. If it is absent, the result
	 * is whatever name a new Venue holds by default.
	 */
	@Override
	public String parseSessionsSellingFast()
	{
		// The Venue only carries the element's text in its name field
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
        String sf = "";
       
		// The root's end listener fires once, at the closing dataUpdate tag, so the list holds at
		// most one entry. The object is added without copying because nothing writes to it
		// afterwards.
		dataUpdate.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue);
			}
		});
		android.sax.Element sellingFast = dataUpdate.getChild("sellingFast");
        
		sellingFast.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
    
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        // The list is empty only if the root end listener never ran; the method then returns the
        // empty string it started with.
        if (venues.size() > 0) {
            sf = venues.get(0).getVenueName();
        }
        
		return sf;
	}
	
	/**
	 * Same single-value pattern as parseSessionsSellingFast, reading the soldOut child of
	 * dataUpdate.
	 */
	@Override
	public String parseSessionsSoldOut()
	{
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
        String sd = "";
       
		dataUpdate.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue);
			}
		});
		// Only a direct child of dataUpdate matches; a soldOut element nested deeper is ignored.
		android.sax.Element soldOut = dataUpdate.getChild("soldOut");
        
		soldOut.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
    
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        if (venues.size() > 0) {
            sd = venues.get(0).getVenueName();
        }
        
		return sd;
	}
	
	/**
	 * Same single-value pattern, reading the text of the venuesDeleted child of dataUpdate. The
	 * raw text is returned unsplit.
	 */
	@Override
	public String parseVenueDeleted()
	{
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
        String vd = "";
       
		dataUpdate.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue);
			}
		});
		android.sax.Element venuesDeleted = dataUpdate.getChild("venuesDeleted");
        
		venuesDeleted.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
    
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        if (venues.size() > 0) {
            vd = venues.get(0).getVenueName();
        }
        
		return vd;
	}
	
	/**
	 * Same single-value pattern, reading the standby child of dataUpdate.
	 */
	@Override
	public String parseSessionsStandby()
	{
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
        String sf = "";
       
		dataUpdate.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue);
			}
		});
		android.sax.Element standby = dataUpdate.getChild("standby");
        
		standby.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
    
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        if (venues.size() > 0) {
            sf = venues.get(0).getVenueName();
        }
        
		return sf;
	}
	
	/**
	 * Same single-value pattern, reading the sessionsDeleted child of dataUpdate. The text is
	 * returned unparsed.
	 */
	@Override
	public String parseSessionsDeleted()
	{
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
        String sf = "";
       
		dataUpdate.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue);
			}
		});
		android.sax.Element sessionsDeleted = dataUpdate.getChild("sessionsDeleted");
        
		sessionsDeleted.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
    
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        if (venues.size() > 0) {
            sf = venues.get(0).getVenueName();
        }
        
		return sf;
	}
	
	/**
	 * Same single-value pattern, reading the attributesDeleted child of dataUpdate.
	 */
	@Override
	public String parseAttributesDeleted()
	{
		final Venue currentVenue = new Venue();
		RootElement dataUpdate = new RootElement("dataUpdate");
        final List<Venue> venues = new ArrayList<Venue>();
        String sf = "";
       
		dataUpdate.setEndElementListener(new EndElementListener() {
			public void end() {
				venues.add(currentVenue);
			}
		});
		android.sax.Element attributesDeleted = dataUpdate.getChild("attributesDeleted");
        
		attributesDeleted.setEndTextElementListener(new EndTextElementListener() {
		public void end(String body) {
			currentVenue.setVenueName(body);
		}
		});
    
        try
        {
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, dataUpdate.getContentHandler());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        if (venues.size() > 0) {
            sf = venues.get(0).getVenueName();
        }
        
		return sf;
	}
}
