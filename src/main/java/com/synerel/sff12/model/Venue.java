/*
 * Holds one venue's details as fields with getters and setters, built empty or through one of two
 * constructors. copy gives a separate instance with the same values, so it can be changed without
 * touching the original. Latitude and longitude are kept as text, not numbers.
 */
package com.synerel.sff12.model;

/**
 * Plain data holder for a venue. venueName starts as "" (the single-value parsers return it when
 * their element is absent); every other field is null or 0 until set.
 */
public class Venue {
	/**
	 * Stays 0 when built with the no-argument constructor.
	 */
	private int venueID;
	/**
	 * Set only by the full constructor or setParentVenueID; the short constructor leaves it at 0.
	 */
	private int parentVenueID;
	private String venueName = "";
	private String venueName2;
	private String address;
	private String city;
	private String state;
	private String postCode;
	private String phone;
	private String email;
	private String website;
	private String v_desc;
	private String transportInfo;
	private String access;
	private String offer;
	private String v_keyword;
	private String v_image;
	private String pinIcon;
	private String category;
	/**
	 * Kept as the text received; nothing in this class checks that it is a number.
	 */
	private String latitude;
	private String longitude;

	public Venue() {
	}

	/**
	 * The parameter order differs from the field order (latitude and longitude come after phone),
	 * so callers must follow this list. email and v_keyword are not parameters and stay null.
	 */
	public Venue(int venueID, int parentVenueID, String venueName, String venueName2, String address, String city, String state,
			String postCode, String phone, String latitude, String longitude, String pinIcon, String category, String website,
			String v_image, String v_desc, String transportInfo, String access, String offer) {
		this.venueID = venueID;
		this.parentVenueID = parentVenueID;
		this.venueName = venueName;
		this.venueName2 = venueName2;
		this.address = address;
		this.city = city;
		this.state = state;
		this.postCode = postCode;
		this.phone = phone;
		this.latitude = latitude;
		this.longitude = longitude;
		this.pinIcon = pinIcon;
		this.category = category;
		this.website = website;
		this.v_image = v_image;
		this.v_desc = v_desc;
		this.transportInfo = transportInfo;
		this.access = access;
		this.offer = offer;
	}

	/**
	 * This short form is enough for a map pin; parentVenueID stays 0 and the other text fields
	 * stay null.
	 */
	public Venue(int venueID, String venueName, String address, String latitude, String longitude, String pinIcon) {
		this.venueID = venueID;
		this.venueName = venueName;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.pinIcon = pinIcon;
	}

	/**
	 * Field-by-field copy. Every reference field is a String, so the copy is independent.
	 */
	public Venue copy() {
		// The no-argument constructor's "" name is overwritten on the next line, so the copy keeps
		// a null name if the source has one.
		Venue v = new Venue();
		v.venueID = this.venueID;
		v.parentVenueID = this.parentVenueID;
		v.venueName = this.venueName;
		v.venueName2 = this.venueName2;
		v.address = this.address;
		v.city = this.city;
		v.state = this.state;
		v.postCode = this.postCode;
		v.phone = this.phone;
		// email and v_keyword are copied too, although neither constructor sets them.
		v.email = this.email;
		v.website = this.website;
		v.v_desc = this.v_desc;
		v.transportInfo = this.transportInfo;
		v.access = this.access;
		v.offer = this.offer;
		v.v_keyword = this.v_keyword;
		v.v_image = this.v_image;
		v.pinIcon = this.pinIcon;
		v.category = this.category;
		v.latitude = this.latitude;
		v.longitude = this.longitude;
		return v;
	}

	public int getVenueID() {
		return venueID;
	}

	public void setVenueID(int venueID) {
		this.venueID = venueID;
	}

	public int getParentVenueID() {
		return parentVenueID;
	}

	public void setParentVenueID(int parentVenueID) {
		this.parentVenueID = parentVenueID;
	}

	public String getVenueName() {
		return venueName;
	}

	/**
	 * A null argument replaces the "" default, so getVenueName can then return null.
	 */
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getV_desc() {
		return v_desc;
	}

	public void setV_desc(String v_desc) {
		this.v_desc = v_desc;
	}

	public String getTransportInfo() {
		return transportInfo;
	}

	public void setTransportInfo(String transportInfo) {
		this.transportInfo = transportInfo;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getOffer() {
		return offer;
	}

	public void setOffer(String offer) {
		this.offer = offer;
	}

	public String getV_keyword() {
		return v_keyword;
	}

	public void setV_keyword(String v_keyword) {
		this.v_keyword = v_keyword;
	}

	public String getV_image() {
		return v_image;
	}

	public void setV_image(String v_image) {
		this.v_image = v_image;
	}

	public String getPinIcon() {
		return pinIcon;
	}

	public void setPinIcon(String pinIcon) {
		this.pinIcon = pinIcon;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the stored text as it is, or null if never set.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * Like setLatitude, this accepts any text with no check.
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
