-- The schema of assets/SFF17.db, the empty database that SQLiteManager copies on first start.
-- Made with: sqlite3 src/main/assets/SFF17.db < src/main/db/SFF17.sql
CREATE TABLE tblSessions(sessionID INTEGER PRIMARY KEY, sessionName TEXT, sessionImage TEXT, sessionVideo TEXT,
	sessionDateTime TEXT, sessionDesc TEXT, venueID INTEGER, runtime INTEGER, hidden INTEGER, productType INTEGER,
	classification TEXT, sessionPageURL TEXT, alphaListing INTEGER, sessionStatus INTEGER,
	parentSessionID INTEGER, childSessionSortOrder INTEGER, sessionRating REAL);
CREATE TABLE tblVenues(venueID INTEGER PRIMARY KEY, parentVenueID INTEGER, venueName TEXT, address TEXT,
	city TEXT, state TEXT, postCode TEXT, phone TEXT, latitude TEXT, longitude TEXT, Email TEXT,
	website TEXT, description TEXT, transportInfo TEXT, accessibility TEXT, offer TEXT, venueKeywords TEXT,
	venueImage TEXT, pinIcon TEXT, category TEXT, selected INTEGER DEFAULT 0, distance REAL);
CREATE TABLE tblAttributes(attributeID INTEGER PRIMARY KEY, attributeName TEXT, attributeDesc TEXT, attributeValue TEXT,
	attributeGroupID INTEGER, attributeIcon TEXT, showOnProgram INTEGER, showOnSearch INTEGER, iPhoneAttribute INTEGER,
	showAZ INTEGER, selected INTEGER);
CREATE TABLE tblSessions_attributes(sessionAttributeID INTEGER PRIMARY KEY AUTOINCREMENT, sessionID INTEGER,
	attributeID INTEGER);
CREATE TABLE tblBarcodes(barcodeID INTEGER PRIMARY KEY AUTOINCREMENT, barcodeSessionID INTEGER UNIQUE,
	sessionID INTEGER, downloaded INTEGER, sessionRating REAL DEFAULT 0);
CREATE TABLE tblCustomer_wishlist(wishlistID INTEGER PRIMARY KEY AUTOINCREMENT, sessionID INTEGER UNIQUE,
	offline INTEGER DEFAULT 0);
CREATE TABLE tblCustomer_wishlist_removed(sessionID INTEGER PRIMARY KEY);
CREATE TABLE tblNews(newsID INTEGER PRIMARY KEY, newsTitle TEXT, newsArticle TEXT, newsImage TEXT, newsRead INTEGER,
	newsDate TEXT);
CREATE TABLE android_metadata(locale TEXT);
INSERT INTO android_metadata VALUES('en_US');
PRAGMA user_version = 10;
