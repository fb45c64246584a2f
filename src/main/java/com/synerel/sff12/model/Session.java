/*
 * Holds one session's details: name, media, date, venue, status, pricing flags and an optional
 * parent session with a child sort order. Five constructors each fill a different subset of fields
 * and leave the rest null or 0. copy() duplicates every field. The venue short name, latitude and
 * longitude are filled only by their setters or by copy().
 */
package com.synerel.sff12.model;

import java.util.Date;

public class Session {

    //private variables
    private int sessionID;
    private String sessionName;
    private String sessionImage;
    private String sessionVideo;
    private String sessionDesc;
    private int venueID;
    private String runtime;
    private int sessionStatus;
    /**
     * These Boolean fields are boxed and stay null under every constructor except the
     * eighteen-argument one, so unboxing them in a condition can throw NullPointerException.
     */
    private Boolean hidden;
    private int purchased;
    private int sessionRating;
    private int productType;
    private String classification;
    private Boolean discounted;
    /**
     * Stored as a single String and never parsed in this class.
     */
    private String attributeIDs;
    private String sessionPageURL;
    private Boolean alphaListing;
    private String venuename;
    private String venueShortName;

    //venue lat / long
    private String venueLatitude;
    private String venueLongitude;

    /**
     * Held by reference; both the getter and copy() pass along this same Date object.
     */
    private Date sessionDateTime;

    /**
     * Only the eight-argument constructor, its setter and copy() ever fill this.
     */
    private String returnNearestTime;

    // parent / child session structure
    private int parentSessionID;
    private int childSessionSortOrder;

    /**
     * Fills eight fields: ID, name, date, description, image, venue name, nearest-time string and
     * status. Every other field stays null or 0, including venueID, runtime and sessionVideo.
     */
    public Session(int sessionID, String sessionName, Date sessionDateTime, String sessionDesc, String sessionImage, String venuename, String returnNearestTime, int sessionStatus) {
        this.sessionID = sessionID;
        this.sessionName = sessionName;
        this.sessionDateTime = sessionDateTime;
        this.sessionDesc = sessionDesc;
        this.sessionImage = sessionImage;
        this.venuename = venuename;
        this.returnNearestTime   = returnNearestTime;
        this.sessionStatus = sessionStatus;
    }

    /**
     * Starts with the ID at 0 and every other field null or 0; copy() fills it from there.
     */
    public Session(){
        this.sessionID = 0;
    }

    /**
     * Fills eighteen fields but not the venue name, short name, coordinates, nearest-time string
     * or parent/child fields. Its argument order is image, video, date, whereas the constructors
     * below take image, runtime, date, so each call must match its own signature.
     */
    public Session(int sessionID, String sessionName, String sessionImage, String sessionVideo, Date sessionDateTime, String sessionDesc,
                   int venueID, String runtime, int sessionStatus, Boolean hidden, int purchased, int sessionRating, int productType,
                   String classification, Boolean discounted, String attributeIDs, String sessionPageURL, Boolean alphaListing) {
        this.sessionID = sessionID;
        this.sessionName = sessionName;
        this.sessionImage = sessionImage;
        this.sessionVideo = sessionVideo;
        this.sessionDateTime = sessionDateTime;
        this.sessionDesc = sessionDesc;
        this.venueID = venueID;
        this.runtime = runtime;
        this.sessionStatus = sessionStatus;
        this.hidden = hidden;
        this.purchased = purchased;
        this.sessionRating = sessionRating;
        this.productType = productType;
        this.classification = classification;
        this.discounted = discounted;
        this.attributeIDs = attributeIDs;
        this.sessionPageURL = sessionPageURL;
        this.alphaListing = alphaListing;
    }


    /**
     * Fills nine fields, with runtime before the date and the video last. venueID, sessionRating,
     * every Boolean and the parent/child fields keep their defaults.
     */
    public Session(int sessionID, String sessionName, String sessionImage, String runTime, Date sessionDateTime,
                   String sessionDesc, String venueName, int sessionStatus, String sessionVideo)
            {
        this.sessionID = sessionID;
        this.sessionName = sessionName;
        this.sessionImage = sessionImage;
        this.sessionDateTime = sessionDateTime;
        this.runtime = runTime;
        this.sessionDesc = sessionDesc;
        this.venuename = venueName;
        this.sessionStatus = sessionStatus;
        this.sessionVideo = sessionVideo;
    }


    /**
     * Takes the same first nine arguments as the constructor above, followed by venueID,
     * classification, rating, parent session ID and child sort order.
     */
    public Session(int sessionID, String sessionName, String sessionImage, String runTime, Date sessionDateTime,
                   String sessionDesc, String venueName, int sessionStatus, String sessionVideo, int venueID, String classification, int sessionRating, int parentSessionID, int childSessionSortOrder) {
        this.sessionID = sessionID;
        this.sessionName = sessionName;
        this.sessionImage = sessionImage;
        this.sessionDateTime = sessionDateTime;
        this.runtime = runTime;
        this.sessionDesc = sessionDesc;
        this.venuename = venueName;
        this.sessionStatus = sessionStatus;
        this.sessionVideo = sessionVideo;
        this.venueID = venueID;
        this.classification = classification;
        this.sessionRating = sessionRating;
        this.parentSessionID = parentSessionID;
        this.childSessionSortOrder = childSessionSortOrder;

    }

    /**
     * Copies all twenty-five fields into a new instance. Strings and Booleans are immutable, but
     * the Date is shared, so mutating one session's date object also changes the other's.
     */
    public Session copy(){
        Session s = new Session();
        s.sessionID = this.sessionID;
        s.sessionName = this.sessionName;
        s.sessionImage = this.sessionImage;
        s.sessionVideo = this.sessionVideo;
        s.sessionDateTime = this.sessionDateTime;
        s.sessionDesc = this.sessionDesc;
        s.venueID = this.venueID;
        s.runtime = this.runtime;
        s.sessionStatus = this.sessionStatus;
        s.hidden = this.hidden;
        s.purchased = this.purchased;
        s.sessionRating = this.sessionRating;
        s.productType = this.productType;
        s.classification = this.classification;
        s.discounted = this.discounted;
        s.attributeIDs = this.attributeIDs;
        s.sessionPageURL = this.sessionPageURL;
        s.alphaListing = this.alphaListing;
        s.parentSessionID = this.parentSessionID;
        s.childSessionSortOrder = this.childSessionSortOrder;
        s.venuename = this.venuename;
        s.venueShortName = this.venueShortName;
        s.venueLatitude = this.venueLatitude;
        s.venueLongitude = this.venueLongitude;
        s.returnNearestTime = this.returnNearestTime;

        return s;
    }

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public int getSessionID() {
        return sessionID;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    public void setSessionImage(String sessionImage) {
        this.sessionImage = sessionImage;
    }

    public String getSessionImage() {
        return this.sessionImage;
    }

    public void setSessionVideo(String sessionVideo) {
        this.sessionVideo = sessionVideo;
    }

    public String getSessionVideo() {
        return this.sessionVideo;
    }

    /**
     * Stores the Date as given, without copying it.
     */
    public void setSessionDateTime(Date setSessionDateTime) {
        this.sessionDateTime = setSessionDateTime;
    }

    public Date getSessionDateTime() {
        return this.sessionDateTime;
    }

    public void setSessionDesc(String sessionDesc) {
        this.sessionDesc = sessionDesc;
    }

    public String getSessionDesc() {
        return this.sessionDesc;
    }

    public void setVenueID(int venueID) {
        this.venueID = venueID;
    }

    public int getVenueID() {
        return this.venueID;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getRuntime() {
        return this.runtime;
    }

    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public int getSessionStatus() {
        return this.sessionStatus;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns null unless the eighteen-argument constructor, setHidden or copy() gave it a value.
     */
    public Boolean getHidden() {
        return this.hidden;
    }

    public void setPurchased(int purchased) {
        this.purchased = purchased;
    }

    public int getPurchased() {
        return this.purchased;
    }

    public void setSessionRating(int sessionRating) {
        this.sessionRating = sessionRating;
    }

    public int getSessionRating() {
        return this.sessionRating;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProductType() {
        return this.productType;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getClassification() {
        return this.classification;
    }

    public void setDiscounted(Boolean discounted) {
        this.discounted = discounted;
    }

    public Boolean getDiscounted() {
        return this.discounted;
    }

    public void setSessionPageURL(String sessionPageURL) {
        this.sessionPageURL = sessionPageURL;
    }

    public String getSessionPageURL() {
        return this.sessionPageURL;
    }

    public void setAttributeIDs(String attributeIDs){
        this.attributeIDs = attributeIDs;
    }

    public String getAttributeIDs() {
        return this.attributeIDs;
    }

    public void setAlphaListing(Boolean alphaListing) {
        this.alphaListing = alphaListing;
    }

    public Boolean getAlphaListing() {
        return this.alphaListing;
    }

    /**
     * Three of the five constructors set this; the eighteen-argument one does not.
     */
    public void setVenuename(String venuename) {
        this.venuename = venuename;
    }

    public String getVenuename() {
        return this.venuename;
    }

    /**
     * Apart from copy(), this is the only way the short name gets a value.
     */
    public void setVenueShortName(String venueShortName) {
        this.venueShortName = venueShortName;
    }

    public String getVenueShortName() {
        return this.venueShortName;
    }

    public void setVenueLatitude(String venueLatitude) {
        this.venueLatitude = venueLatitude;
    }

    /**
     * Returns null unless setVenueLatitude was called or the value came through copy().
     */
    public String getVenueLatitude() {
        return this.venueLatitude;
    }

    public void setVenueLongitude(String venueLongitude) {
        this.venueLongitude = venueLongitude;
    }

    public String getVenueLongitude() {
        return this.venueLongitude;
    }

    public void setReturnNearestTime(String returnNearestTime) {
        this.returnNearestTime = returnNearestTime;
    }

    public String getReturnNearestTime() {
        return this.returnNearestTime;
    }

    /**
     * Sessions built without this value also hold 0, so a stored 0 cannot be told apart from one
     * never set.
     */
    public void setParentSessionID(int parentSessionID) {
        this.parentSessionID = parentSessionID;
    }

    public int getParentSessionID() {
        return this.parentSessionID;
    }

    public void setChildSessionSortOrder(int childSessionSortOrder) {
        this.childSessionSortOrder = childSessionSortOrder;
    }

    /**
     * Returns 0 for sessions whose sort order was never set.
     */
    public int getChildSessionSortOrder() {
        return this.childSessionSortOrder;
    }
}
