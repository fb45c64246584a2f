/*
 * Holds one barcode record: its own ID, a barcode session ID, a session ID and a downloaded flag,
 * each with a getter and setter.
 */
package com.synerel.sff12.model;

public class Barcode {
	private int barcodeID;
	private int barcodeSessionID;
	private int sessionID;
	/**
	 * Boxed, so it stays null until a constructor or setDownloaded gives it a value.
	 */
	private Boolean downloaded;
	
	
	public void setBarcodeID(int barcodeID) {
		this.barcodeID = barcodeID;
	}

	public int getBarcodeID() {
		return this.barcodeID;
	}
	
	public void setBarcodeSessionID(int barcodeSessionID) {
		this.barcodeSessionID = barcodeSessionID;
	}

	public int getBarcodeSessionID() {
		return this.barcodeSessionID;
	}
	
	public void setSessionID(int sessionID) {
		this.sessionID = sessionID;
	}

	public int getSessionID() {
		return this.sessionID;
	}
	
	public void setDownloaded(Boolean downloaded) {
		this.downloaded = downloaded;
	}

	public Boolean getDownloaded() {
		return this.downloaded;
	}
	
	public Barcode() {
		
	}
	
	public Barcode(int barcodeID, int barcodeSessionID, int sessionID, Boolean downloaded) {
		this.barcodeID = barcodeID;
		this.barcodeSessionID = barcodeSessionID;
		this.sessionID = sessionID;
		this.downloaded = downloaded;
	}
	
	/**
	 * Leaves barcodeID at 0 until setBarcodeID is called.
	 */
	public Barcode(int barcodeSessionID, int sessionID, Boolean downloaded) {
		
		this.barcodeSessionID = barcodeSessionID;
		this.sessionID = sessionID;
		this.downloaded = downloaded;
	}
}
