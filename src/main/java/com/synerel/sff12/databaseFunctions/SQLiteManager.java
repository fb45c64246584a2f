/*
 * Keeps the app's local SQLite copy of sessions, venues, attributes, news, barcodes and wishlist
 * entries, and answers the screens' queries against it. On construction the inner helper copies a
 * bundled database file out of the assets into the app's database folder if it is not already
 * there, so the tables come from that file rather than from onCreate. Most read methods build SQL
 * text from a mode number and the application class's shared static search state, and return an
 * open Cursor or a list read from one. Write methods turn model objects into ContentValues and
 * insert them with replace-on-conflict. Methods share one connection through the db field,
 * reassigned from getReadableDatabase on most calls; the per-row insert helpers use it without
 * opening it, so the bulk update methods open it and start a transaction first. Session times are
 * stored as yyyy-MM-dd HH:mm:ss text, which lets the queries sort and compare them as strings.
 */
package com.synerel.sff12.databaseFunctions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.synerel.sff12.Application.TixdevApplication;
import com.synerel.sff12.model.Attribute;
import com.synerel.sff12.model.Barcode;
import com.synerel.sff12.model.News;
import com.synerel.sff12.model.Session;
import com.synerel.sff12.model.Venue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Most public methods are synchronized on the manager instance, so two of them never interleave on
 * one manager. The unsynchronized ones are not held back by that lock and still reassign the
 * shared db field. These are mostly single UPDATE or DELETE statements, plus the barcode image
 * cleanup, updateCurrentLoc and isVoted.
 */
public class SQLiteManager {

	private static final String dateTemplate = "EEE dd MMM yyyy";
	private static final String TAG=SQLiteManager.class.getSimpleName();
	/**
	 * Connection shared by every query and insert. Most methods reassign it from
	 * dbHelper.getReadableDatabase(), which returns the helper's cached connection while that
	 * stays open and opens a new one after a close; several methods close it when done. The
	 * insertSession, insertAttribute, insertVenue, insertBarcode and insertSessionAtt helpers use
	 * it exactly as they find it, so a caller must have set it first.
	 */
	SQLiteDatabase db;
	/**
	 * Needed before the helper is built: DBHelper's DB_PATH initializer, the asset copy and the
	 * barcode image folder all read it.
	 */
	Context context;
	DBHelper dbHelper;
	/**
	 * Writes and parses session times and news dates as yyyy-MM-dd HH:mm:ss. Its fields run from
	 * year down to second with fixed widths, so the stored text sorts in time order and compares
	 * directly with SQLite's DATETIME('NOW', 'LOCALTIME') and strftime results, which the session
	 * queries rely on.
	 */
	SimpleDateFormat Formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Reads news dates back with only the date part. parse(String) stops after the day and ignores
	 * the trailing time that Formater wrote, so a stored value comes back as midnight of its day.
	 */
	SimpleDateFormat NewsFormater = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Parses the search dates in readSessionsFromDatabase. Month names are matched in the device's
	 * default locale, and when parsing, SimpleDateFormat accepts both short and full month names
	 * for MMM.
	 */
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

	/**
	 * Ties the manager to a context and makes sure the database file exists in the app's database
	 * folder before any connection is opened; no connection is opened here.
	 */
	public SQLiteManager(Context context) {

		// Must come before the helper is built, because the helper's DB_PATH field initializer
		// reads this context.
		this.context = context;
		dbHelper = new DBHelper();
		try {
			// A failed copy surfaces from here as an Error, not as the IOException this catch
			// handles, so construction stops.
			dbHelper.createDataBase();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the helper's cached connection and the shared db field; a later call on this manager
	 * reopens through getReadableDatabase.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Rebuilds a comma-separated ID list so that only parsed numbers reach the SQL text of an IN
	 * list or an equality test. Each token is trimmed and parsed as a long, empty tokens are
	 * dropped, and the numbers are rejoined with commas: " 12, ,007,+5" becomes "12,7,5". An empty
	 * or all-blank input returns an empty string.
	 */
	private static String numericList(String ids) {
		StringBuilder list = new StringBuilder();
		for (String id : ids.split(",")) {
			String value = id.trim();
			if (value.length() == 0) {
				continue;
			}
			if (list.length() > 0) {
				list.append(",");
			}
			try {
				list.append(Long.parseLong(value));
			} catch (NumberFormatException e) {
				// android.database.SQLException is unchecked, so a token such as "12a" aborts the
				// whole list. Callers that wrap their query in catch (SQLException) take that path
				// too and return null or an empty result.
				throw new SQLException("Invalid ID: " + value);
			}
		}
		return list.toString();
	}

	/**
	 * SQLiteOpenHelper for the bundled database file. It never creates tables: createDataBase
	 * copies the file whole from the assets, and the helper only opens it, records its version and
	 * deletes the earlier file on upgrade.
	 */
	private class DBHelper extends SQLiteOpenHelper {

		/**
		 * Used both as the asset name and as the file name in the database folder, so the two must
		 * match.
		 */
		private static final String DB_NAME = "SFF17.db";
		/**
		 * Name of the earlier database file, which onUpgrade deletes from the same folder.
		 */
		private static final String OLDDB_NAME = "SFF16.db";
		/**
		 * Folder of the database file with a trailing slash, so file names can be appended
		 * directly. This initializer reads the outer context, which the outer constructor sets
		 * first.
		 */
		private final String DB_PATH = context.getDatabasePath(DB_NAME)
				.getParent() + "/";

		/**
		 * Version recorded in the file. On open, SQLiteOpenHelper calls onCreate when the file's
		 * stored version is 0 and onUpgrade when it is lower but nonzero, then stores this number,
		 * so each path runs once per file.
		 */
		private static final int DB_VERSION = 10;

		/**
		 * No cursor factory is passed, so the default cursors are used; the file is not opened
		 * until getReadableDatabase is first called.
		 */
		public DBHelper() {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Left empty because the tables arrive inside the copied file. When the copied file
		 * carries version 0 this runs once, and the helper then records DB_VERSION.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		/**
		 * Deletes the earlier database file next to the current one and clears the application's
		 * lastDataUpdated value; the tables of the file being opened are not changed. File.delete
		 * returns false when the old file is already gone, and that result is ignored.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, "onUpdate dropped database " + OLDDB_NAME);
			File oldDbFile = new File(DB_PATH + OLDDB_NAME);
			oldDbFile.delete();
			TixdevApplication.lastDataUpdated = "";
		}

		/**
		 * Closes the helper's cached connection, and also the outer db field when it is set; that
		 * field usually holds the same cached connection.
		 */
		@Override
		public synchronized void close() {
			super.close();
			if (db != null)
				db.close();
		}

		/**
		 * Creates a empty database on the system and rewrites it with your own
		 * database.
		 */
		public void createDataBase() throws IOException {

			// Existence is judged only by the file being present, not by its contents or version.
			boolean dbExist = checkDataBase();

			if (dbExist) {
				Log.d(TAG, "database exist - do not need to create a new one "
						+ DB_NAME);
				// do nothing - database already exist
			} else {
				Log.d(TAG,
						"database does not exist 123 - create a new one "
								+ DB_NAME);
				// The database folder is made and the file copied before the
				// first open, so no connection holds the empty database.
				new File(DB_PATH).mkdirs();

				try {

					Log.d(TAG, "Create database 123" + DB_NAME);
					copyDataBase();
					Log.d(TAG, "Finishing create database " + DB_NAME);

				} catch (IOException e) {

					// Rethrowing as Error lets the failure pass the outer constructor's
					// IOException catch; the message is appended without a separator.
					throw new Error("Error copying database" + e.getMessage());

				}
			}
		}

		/**
		 * Check if the database already exist to avoid re-copying the file each
		 * time you open the application.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {

			File dbFile = new File(DB_PATH + DB_NAME);

			return dbFile.exists();
		}

		/**
		 * Copies your database from your local assets-folder to the just
		 * created empty database in the
		 * system folder, from where it can be accessed and handled.
		 * This is done by transfering bytestream.
		 * */
		private void copyDataBase() throws IOException {

			// Open your local db as the input stream
			Log.d(TAG, "outFileName :" + DB_PATH + DB_NAME);
			// The asset must be named exactly DB_NAME. A missing asset makes open throw
			// IOException, which createDataBase turns into an Error.
			InputStream myInput = context.getAssets().open(DB_NAME);

			// Path to the just created empty db
			String outFileName = DB_PATH + DB_NAME;

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which stops the loop; a 2,500-byte asset
			// is written as 1,024, 1,024 and 452 bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

		}

		/**
		 * Cuts tracks.db, resolved against the process working directory rather than the database
		 * folder, into numbered chunk files of 1 MiB each: tracks1.db, tracks2.db and so on. For a
		 * 2,100,000-byte file the first two chunks take 1,048,576 bytes each and tracks3.db gets
		 * the remaining 2,848 bytes, the loop ending on the 800-byte read.
		 */
		public void splitFile() throws Exception {

			String base = "tracks";
			String ext = ".db";
			int split = 1048576 * 1;
			byte[] buf = new byte[1024];
			int chunkNo = 1;

			File inFile = new File(base + ext);
			FileInputStream fis = new FileInputStream(inFile);

			while (true) {
				FileOutputStream fos = new FileOutputStream(new File(base
						+ chunkNo + ext));

				// split / buf.length gives 1,024 reads per chunk, so a chunk is full after
				// 1,048,576 bytes and the outer loop opens the next file.
				for (int i = 0; i < split / buf.length; i++) {
					int read = fis.read(buf);
					fos.write(buf, 0, read);

					// A read shorter than the buffer is taken as the end of the input: both
					// streams close and the whole split returns, not just this chunk.
					if (read < buf.length) {
						fis.close();
						fos.close();
						return;
					}
				}

				fos.close();
				// Only reached after a full chunk, so chunk numbers stay consecutive.
				chunkNo++;
			}
		}

	}

	/**
	 * Returns every news row, newest first, with newsID also exposed as _id, the column name
	 * Android's CursorAdapter requires. The cursor stays open for the caller to close; if the
	 * query throws, the shared connection is closed and null is returned.
	 */
	public synchronized Cursor readNewsFromDatabase() throws SQLException {

		Cursor mCursor = null;

		db = dbHelper.getReadableDatabase();
		try {
			mCursor = db
					.rawQuery(
							"select newsID _id,* from tblNews ORDER BY newsDate DESC;",
							null);
		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "No such a table name");
		}
		return mCursor;
	}

	/*
	 * get session attributes
	 */
	public synchronized String readSessionsAttribute(int sessionID) {

		// Builds one display string of the session's attribute values, each prefixed with " | ":
		// values Drama and Comedy give " | Drama | Comedy", and a session with no matching
		// attribute gives an empty string. Only attributes with a positive iPhoneAttribute count,
		// ordered by that value and then by attributeGroupID. On an SQLException null is returned
		// instead.
		ArrayList<String> mArrayList = new ArrayList<String>();
		StringBuilder sessionAttributes = new StringBuilder();
		Cursor mCursor = null;
		String SQLQuery = "";

		db = dbHelper.getReadableDatabase();
		try {

			// sessionID is an int, so concatenating it puts only digits into the statement.
			SQLQuery = "SELECT DISTINCT tblAttributes.attributeID _id,"
					+ "attributeValue, SUBSTR(attributeDesc,0, 45) as attributeDesc, tblAttributes.attributeID attributeID "
					+ "FROM tblSessions_attributes "
					+ "INNER JOIN tblAttributes ON tblSessions_attributes.attributeID = tblAttributes.attributeID "
					+ "WHERE iPhoneAttribute > 0 AND sessionID ="
					+ sessionID
					+ " "
					+ "ORDER BY iPhoneAttribute, attributeGroupID;";

			Log.d(TAG, SQLQuery);
			mCursor = db.rawQuery(SQLQuery, null);
			// moveToFirst on an empty result leaves the cursor after the last row, so the loop
			// body never runs.
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				mArrayList.add(mCursor.getString(mCursor
						.getColumnIndex("attributeValue")));

				sessionAttributes.append(" | "
						+ mCursor.getString(mCursor
								.getColumnIndex("attributeValue")));
				mCursor.moveToNext();
			}
			// Only the cursor is closed; the shared connection stays open for later calls.
			mCursor.close();

		} catch (SQLException e) {
			db.close();
			mCursor.close();

			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		return sessionAttributes.toString();
	}

	/*
	 * get session guests
	 */
	public synchronized Cursor readSessionGuests(int sessionID) {

		// Returns an open cursor over the attributes named 'Guest' or 'guest' that are linked to
		// the session, ordered by attribute group, with attributeID aliased _id. Only those two
		// spellings match, because = compares text case-sensitively by default. On an SQLException
		// the connection is closed and null returned.
		Cursor mCursor = null;
		String SQLQuery = "";

		db = dbHelper.getReadableDatabase();
		try {

			SQLQuery = "SELECT DISTINCT tblAttributes.attributeID _id,"
					+ "attributeValue, SUBSTR(attributeDesc,0, 45) as attributeDesc, "
					+ "tblAttributes.attributeID attributeID "
					+ "FROM tblSessions_attributes "
					+ "INNER JOIN tblAttributes ON tblSessions_attributes.attributeID = tblAttributes.attributeID "
					+ "WHERE (attributeName= 'Guest' OR attributeName= 'guest') "
					+ "AND sessionID ="
					+ sessionID
					+ " "
					+ "ORDER BY attributeGroupID;";
			Log.d(TAG, SQLQuery);
			mCursor = db.rawQuery(SQLQuery, null);

		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		return mCursor;
	}

	/*
	 * get program attribute values
	 */
	public synchronized Cursor readProgramSessionAttributes(
			String attributeName) {

		// Returns an open cursor over one attribute name's values that are flagged showOnProgram =
		// 1, ordered by value and carrying the selected flag. The name is bound through the ?
		// placeholder, so quotes in it need no escaping.
		Cursor mCursor = null;
		String SQLQuery = "";

		db = dbHelper.getReadableDatabase();
		try {

			SQLQuery = "SELECT tblAttributes.attributeID _id, "
					+ "attributeValue, SUBSTR(attributeDesc,0, 45) as attributeDesc, tblAttributes.attributeID attributeID, "
					+ "selected "
					+ "FROM tblAttributes "
					+ "WHERE attributeName = ?";

			SQLQuery += " AND showOnProgram = 1";
			SQLQuery += " ORDER BY attributeValue;";

			Log.d(TAG, SQLQuery);
			mCursor = db.rawQuery(SQLQuery, new String[] { attributeName });

		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		return mCursor;
	}

	/*
	 * Get all sessions
	 * attributeMode 0 = All Sessions
	 * attributeMode 1 = Search
	 * attributeMode 4 = 'Whats on Today'
	 * attributeMode 7 = sessions with the given name
	 * attributeMode 9 = 'My Schedule'
	 * attributeMode 8 = 'tblCustomer_wishlist'
	 * attributeMode 11 = 'sold out'
	 * attributeMode 13 = 'A-Z'
	 * attributeMode 14 = venues 21 and 22
	 * attributeMode 12 = product type 2
	 * attributeMode 15 = 'sessions by category'
	 * attributeMode 16 = 'session by venue '
	 * attributeMode 17 = 'Sessions by Time'
	 * attributeMode 18 = Nearest 10
	 * attributeMode 19 = Near by Session
	 */

	public synchronized Cursor readSessionsFromDatabase(int attributeMode,
			String searchOptions, int offset, Boolean sortAZ)
			throws SQLException {

		// Assembles one SELECT for a session list in two steps. First the mode picks a WhereClause
		// (in some modes a JOIN rather than a WHERE) and sometimes its own ordering. Then sortAZ,
		// and whether search attribute values are present, pick one of four column sets, each
		// selected with DISTINCT. The result is an open cursor for the caller to close. An
		// SQLException while building or running the statement closes the shared connection and
		// returns null; this includes one thrown by numericList on a bad ID.
		Cursor mCursor = null;
		String WhereClause = "";
		String orderbySQL = "";

		db = dbHelper.getReadableDatabase();
		try {

			// Mode 0 with sortAZ lists every visible productType 1 session, past or future;
			// without sortAZ it keeps only those starting after the device's local now.
			if (attributeMode == 0) {
				// all session
				if (sortAZ) {
					WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1";
				} else {
					WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1 AND sessionDateTime>DATETIME('NOW', 'LOCALTIME')";
				}
			} else if (attributeMode == 1) {
				// Search
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1";

				// Each single quote in the keyword is doubled to keep it inside the SQL literal,
				// so it's becomes 'it''s'. The doubled % signs act as ordinary wildcards on each
				// side, making this a substring match on name or description, and SQLite's LIKE
				// already ignores case for ASCII letters.
				if (TixdevApplication.searchKeywordValue.length() > 0) {
					WhereClause += " AND (tblSessions.sessionName LIKE '%%%"
							+ TixdevApplication.searchKeywordValue.replaceAll(
									"'", "''")
							+ "%%' OR tblSessions.sessionDesc LIKE '%%%"
							+ TixdevApplication.searchKeywordValue.replaceAll(
									"'", "''") + "%%') COLLATE NOCASE";
				}

				// Each selected date adds a group that matches sessions on that calendar day by
				// comparing strftime's zero-padded day, month and four-digit year. The groups are
				// joined with OR inside one AND ( ... ), so a session on any selected day
				// qualifies.
				if (TixdevApplication.searchDateArr.size() > 0) {
					WhereClause += " AND (";
					// match any of the selected dates

					for (int i = 0; i < TixdevApplication.searchDateArr.size(); i++) {
						// perform date formatting
						String strDay = "", strMonth = "", strYear = "";

						try {
							// Entries are parsed with the dd-MMM-yyyy pattern, the same day, month
							// name, year shape that readFestivalDates produces.
							Date d = dateFormatter
									.parse(TixdevApplication.searchDateArr
											.get(i));

							// Pads to two digits to equal strftime's %d and %m output: a parsed
							// day 7 in the third month gives "07" and "03".
							if (("" + d.getDate()).length() == 1) {
								strDay = "0" + d.getDate();
							} else {
								strDay = d.getDate() + "";
							}

							// Date.getMonth counts from 0, hence the +1 before padding.
							if (("" + (d.getMonth() + 1)).length() == 1) {
								strMonth = "0" + (d.getMonth() + 1);
							} else {
								strMonth = (d.getMonth() + 1) + "";
							}

							// Date.getYear counts from 1900, so 1900 is added back to get the
							// four-digit year.
							strYear = (d.getYear() + 1900) + "";

						} catch (ParseException e) {
							// On a parse failure the three strings stay empty, so this day's group
							// compares strftime output with '' and matches no row; the other
							// selected days still apply.
							e.printStackTrace();
						}

						// The first group needs no OR: with two dates the clause reads AND ( (day
						// AND month AND year) OR (day AND month AND year) ).
						if (i == 0) {
							WhereClause += " (strftime('%d', sessionDateTime)='"
									+ strDay
									+ "' AND strftime('%m', sessionDateTime)='"
									+ strMonth
									+ "' AND strftime('%Y', sessionDateTime)='"
									+ strYear + "')";
						} else {
							WhereClause += " OR (strftime('%d', sessionDateTime)='"
									+ strDay
									+ "' AND strftime('%m', sessionDateTime)='"
									+ strMonth
									+ "' AND strftime('%Y', sessionDateTime)='"
									+ strYear + "')";
						}
					}

					WhereClause += ")";
					Log.d(TAG,
							"searchVenueValues::"
									+ TixdevApplication.searchVenueValues);

				}

				// The venue filter is skipped when the value is empty or any casing of "all";
				// otherwise "3, 7" becomes AND tblSessions.venueID IN (3,7).
				if (!TixdevApplication.searchVenueValues.toLowerCase().equals(
						"all")
						&& TixdevApplication.searchVenueValues.length() > 0) {
					WhereClause += " AND tblSessions.venueID IN ("
							+ numericList(TixdevApplication.searchVenueValues) + ")";
				}

			} else if (attributeMode == 4) {
				// 'Whats on Today'

				Calendar cal = Calendar.getInstance();
				// Calendar.MONTH counts from 0, so 1 is added to match strftime's %m.
				int mMonth = cal.get(Calendar.MONTH) + 1;

				String mDay = "", mMon = "", mYear = "";

				// Day and month are padded to two digits because strftime returns them that way
				// and the comparison is on text.
				if (("" + cal.get(Calendar.DAY_OF_MONTH)).length() == 1) {
					mDay = "0" + cal.get(Calendar.DAY_OF_MONTH);
				} else {
					mDay = "" + cal.get(Calendar.DAY_OF_MONTH);
				}

				if (("" + mMonth).length() == 1) {
					mMon = "0" + mMonth;
				} else {
					mMon = mMonth + "";
				}

				mYear = "" + cal.get(Calendar.YEAR);

				// Matches visible productType 1 sessions whose stored day, month and year equal
				// the device's current date, at any hour of that day.
				WhereClause = " WHERE strftime('%d', sessionDateTime)='"
						+ mDay
						+ "' AND strftime('%m', sessionDateTime)='"
						+ mMon
						+ "' AND strftime('%Y', sessionDateTime)='"
						+ mYear
						+ "' AND tblSessions.hidden=0 AND tblSessions.productType=1 ";

				Log.d("What's on Today", WhereClause);
			} else if (attributeMode == 7) {
				// sessions with the given name
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1 AND sessionName = '"
						+ TixdevApplication.prepString(searchOptions) + "'";
				// Mode 7 lists the showings of one named session in start order even when sortAZ
				// is set, because both branches below keep a non-empty orderbySQL.
				orderbySQL = "ltrim(rtrim(tblSessions.SessionDateTime)) COLLATE NOCASE";

			} else if (attributeMode == 8) {
				// 'Wishlist'
				WhereClause = " WHERE tblCustomer_wishlist.wishlistID > 0 AND tblSessions.hidden=0";

			} else if (attributeMode == 9 || attributeMode == -9) {
				// 'My Schedule'
				WhereClause = " INNER JOIN tblBarcodes ON tblSessions.sessionID = tblBarcodes.sessionID";
				// For modes 9 and -9, WhereClause holds an INNER JOIN on tblBarcodes instead of a
				// WHERE. Only sessions with at least one barcode row come back, without the hidden
				// or productType filters, and DISTINCT folds the repeated rows of a session that
				// has several barcodes.
				orderbySQL = "ltrim(rtrim(tblSessions.SessionDateTime)) COLLATE NOCASE";

			} else if (attributeMode == 11) {
				// 'Sold Out'

				if (TixdevApplication.soldoutIncludesStandby) {
					// The soldoutIncludesStandby flag adds a third status value to the list; both
					// forms keep only visible productType 1 sessions.
					WhereClause = " WHERE tblSessions.sessionStatus IN (6,4,8) AND tblSessions.hidden=0 AND tblSessions.productType=1";
				} else {
					WhereClause = " WHERE tblSessions.sessionStatus IN (6,4) AND tblSessions.hidden=0 AND tblSessions.productType=1";
				}

			} else if (attributeMode == 14) {
				// venues 21 and 22
				WhereClause = " WHERE tblVenues.venueID IN (21,22) AND tblSessions.hidden=0 AND tblSessions.productType=1";

			} else if (attributeMode == 12) {
				// product type 2
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType IN (2)";

			} else if (attributeMode == -12) {
				// product types 5 and 6
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType IN (5,6)";

			} else if (attributeMode == 13) {

				// 'Sessions list sort by alphabeta - only alpha sessions
				if (sortAZ) {
					// With sortAZ, mode 13 keeps only sessions flagged alphaListing=1; without it
					// every visible productType 1 session is listed.
					WhereClause = " WHERE tblSessions.productType=1 AND tblSessions.alphaListing=1 AND tblSessions.hidden=0 COLLATE NOCASE";
				} else {
					WhereClause = " WHERE tblSessions.productType=1 AND tblSessions.hidden=0 COLLATE NOCASE";
				}

			} else if (attributeMode == -13) {
				// no filter

			} else if (attributeMode == 15 || attributeMode == 20
					|| attributeMode == -20) {
				// 'Categories'
				WhereClause = " INNER JOIN tblSessions_attributes ON tblSessions.sessionID = tblSessions_attributes.sessionID"
						+ " WHERE tblSessions.hidden=0 AND tblSessions_attributes.attributeID="
						+ numericList(searchOptions);
			} else if (attributeMode == 16) {
				// 'venue'
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1 AND (tblSessions.venueID="
						+ numericList(searchOptions)
						+ " OR tblVenues.parentVenueID = "
						+ numericList(searchOptions) + ")";

			} else if (attributeMode == 17) {
				// sessions by time
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1 AND sessionDateTime>DATETIME('NOW', 'LOCALTIME')";
				// Mode 17 always orders by start time, including under sortAZ, because the
				// ordering chosen here is kept below.
				orderbySQL = "ltrim(rtrim(tblSessions.SessionDateTime)) COLLATE NOCASE";

			} else if (attributeMode == 18 || attributeMode == -18) {
				// Session nearest 10
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1 AND sessionDateTime>DATETIME('NOW', 'LOCALTIME')";

			} else if (attributeMode == 19) {
				// Near by Session
				WhereClause = " WHERE tblSessions.hidden=0 AND tblSessions.productType=1 AND sessionDateTime>DATETIME('NOW', 'LOCALTIME') AND (tblSessions.venueID="
						+ numericList(searchOptions)
						+ " OR tblVenues.parentVenueID = "
						+ numericList(searchOptions) + ")";

			} else if (attributeMode == 20) {
				// alpha-listed sessions at a venue
				WhereClause = " WHERE tblSessions.alphaListing=1 "
						+ "AND tblSessions.hidden=0 "
						+ "AND tblSessions.productType=1 "
						+ "AND tblSessions.venueID=" + numericList(searchOptions);

			}

			String SQLQuery = "";

			// With sortAZ the default order is by name, and a mode that already set orderbySQL
			// keeps its own. The general form lists names rather than showings: _id is the trimmed
			// name, so showings with the same name, image and description fold into one row.
			if (sortAZ) {

				if (orderbySQL.length() == 0) {
					// The sort key removes every 'THE ' and 'The ' in the name and trims it, so
					// The Night Train files under N. Other casings such as 'the ' are kept, and a
					// null name sorts as an empty string.
					orderbySQL = "RTRIM(LTRIM(replace(replace( ifnull(tblSessions.sessionName,''),'THE ', ''),'The ',''))) COLLATE NOCASE";
				}

				// Search with attribute values selected: the INNER JOIN keeps sessions linked to
				// at least one ID in searchAttributeValues, and DISTINCT removes the extra rows of
				// a session that carries several of them. Image URLs are the shared prefix joined
				// to sessionImage by ||, which yields NULL when sessionImage is NULL.
				if (attributeMode == 1
						&& TixdevApplication.searchAttributeValues.length() > 0) {
					// seach
					SQLQuery = "SELECT DISTINCT tblSessions.sessionID _id, "
							+ "tblVenues.venueID _id, "
							+ "strftime('%d %m %Y',sessionDateTime) as sessionDate, "
							+ "strftime('%H %M',sessionDateTime) as sessionTime,  "
							+ "replace(replace( ifnull(tblSessions.sessionName,''),'THE ', ''),'The ','') as sortSessionName, "
							+ "ifnull(tblSessions.sessionName,'') as sessionName, " + "'"
							+ TixdevApplication.sessionImageURL_60
							+ "' || tblSessions.sessionImage as sessionImageURL, "
							+ "tblSessions.sessionDateTime, "
							+ "ifnull(SUBSTR(tblSessions.sessionDesc,0, 150), '') as sessionDesc, "
							+ "tblSessions.sessionID, "
							+ "tblVenues.venueName, "
							+ " tblSessions.sessionStatus,"
							+ "ifnull(tblCustomer_wishlist.wishlistID, 0) AS wishlistID, "
							+ "tblVenues.longitude, "
							+ "tblVenues.latitude "
							+ "FROM tblSessions "
							+ "LEFT OUTER JOIN tblVenues ON tblSessions.venueID = tblVenues.venueID "
							+ "LEFT OUTER JOIN tblCustomer_wishlist ON tblSessions.sessionID = tblCustomer_wishlist.sessionID "
							+ "INNER JOIN tblSessions_attributes ON tblSessions.sessionID = tblSessions_attributes.sessionID AND tblSessions_attributes.attributeID IN ("
							+ numericList(TixdevApplication.searchAttributeValues)
							+ ")"
							+ WhereClause
							+ " ORDER BY " + orderbySQL + ";";
				} else {
					// general
					SQLQuery = "SELECT  DISTINCT RTRIM(LTRIM(tblSessions.sessionName)) _id, "
							+ "RTRIM(LTRIM(replace(replace( ifnull(tblSessions.sessionName,''),'THE ', ''),'The ',''))) as sortSessionName, "
							+ "RTRIM(LTRIM(ifnull(tblSessions.sessionName,''))) as sessionName, " + "'"
							+ TixdevApplication.sessionImageURL_60
							+ "' || tblSessions.sessionImage as sessionImageURL,  "
							+ "ifnull(SUBSTR(tblSessions.sessionDesc,0, 150), '') as sessionDesc   "
							+ "FROM tblSessions" + WhereClause
							+ " ORDER BY " + orderbySQL + ";";
				}

			} else {

				// Without sortAZ the default order is by start time; the trimmed text sorts
				// chronologically because Formater writes fixed-width fields.
				if (orderbySQL.length() == 0) {
					orderbySQL = "ltrim(rtrim(tblSessions.SessionDateTime)) COLLATE NOCASE";
				}

				// Same attribute-value search as the sorted branch, here with the full description
				// and ordered by time.
				if (attributeMode == 1
						&& TixdevApplication.searchAttributeValues.length() > 0) {
					// seach
					SQLQuery = "SELECT DISTINCT tblSessions.sessionID _id, "
							+ "tblVenues.venueID _id, "
							+ "strftime('%d %m %Y',sessionDateTime) as sessionDate, "
							+ "strftime('%H %M',sessionDateTime) as sessionTime,  "
							+ "tblSessions.sessionName, " + "'"
							+ TixdevApplication.sessionImageURL_60
							+ "' || tblSessions.sessionImage as sessionImageURL, "
							+ "tblSessions.sessionDateTime, "
							+ "ifnull(tblSessions.sessionDesc, '') as sessionDesc, "
							+ "tblSessions.sessionID, "
							+ "tblVenues.venueName, "
							+ "tblSessions.sessionStatus, "
							+ "ifnull(tblCustomer_wishlist.wishlistID, 0) AS wishlistID, "
							+ "tblVenues.longitude, tblVenues.latitude "
							+ "FROM tblSessions "
							+ "LEFT OUTER JOIN tblVenues ON tblSessions.venueID = tblVenues.venueID "
							+ "LEFT OUTER JOIN tblCustomer_wishlist ON tblSessions.sessionID = tblCustomer_wishlist.sessionID  "
							+ "INNER JOIN tblSessions_attributes ON tblSessions.sessionID = tblSessions_attributes.sessionID AND tblSessions_attributes.attributeID IN ("
							+ numericList(TixdevApplication.searchAttributeValues)
							+ ")"
							+ WhereClause
							+ " ORDER BY " + orderbySQL + ";";
				} else {

					// Mode 18 adds returnNearestTime, a label built from the minutes until start:
					// (start seconds - now seconds) / 60, rounded. A session 45 minutes away gives
					// 2,700 / 60 = 45, which falls in the >30 to <=60 band, 'Within 60 Mins';
					// beyond 2,880 minutes the ELSE label applies. Mode -18 shares mode 18's
					// filter but takes the plain column set below, and this branch leaves its FROM
					// to the shared tail.
					if (attributeMode == 18) {
						// nearest ten
						SQLQuery = "SELECT DISTINCT tblSessions.sessionID _id, "
								+ " tblVenues.venueID _id, "
								+ "strftime('%d %m %Y',sessionDateTime) as sessionDate, "
								+ "strftime('%H %M',sessionDateTime) as sessionTime,  "
								+ "tblSessions.sessionName, "
								+ "'"
								+ TixdevApplication.sessionImageURL_60
								+ "' || tblSessions.sessionImage as sessionImageURL, "
								+ "tblSessions.sessionDateTime, "
								+ "ifnull(tblSessions.sessionDesc, '') as sessionDesc, "
								+ "tblSessions.sessionID, "
								+ "tblVenues.venueName, "
								+ "CASE "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  >= 0 AND round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  <= 30 THEN 'Within 30 Mins' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  > 30 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 60 THEN 'Within 60 Mins' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  > 60 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 90 THEN 'Within 90 Mins' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60) > 90 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 120 THEN 'Within 2 Hrs' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  > 120 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 180 THEN 'Within 3 Hrs' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  > 180 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 720 THEN 'Within 12 Hrs' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  > 720 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 1440 THEN 'Within 2 Days' "
								+ "WHEN  round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)  > 1440 AND   round(round(strftime('%s', sessionDateTime) - strftime('%s', DATETIME('NOW', 'LOCALTIME') ))/60)   <= 2880 THEN 'Within 2 Days' "
								+ "ELSE 'More than 2 Days' END  as returnNearestTime, "
								+ "tblSessions.sessionStatus, "
								+ "ifnull(tblCustomer_wishlist.wishlistID, 0) AS wishlistID, "
								+ "tblVenues.longitude, tblVenues.latitude, ifnull(tblSessions.runtime, 0) as runtime ";

					} else {
						// Plain column set for every other unsorted mode, with runtime defaulting
						// to 0 when NULL.
						SQLQuery = "SELECT DISTINCT tblSessions.sessionID _id, "
								+ "tblSessions.sessionID, "
								+ "tblVenues.venueID _id, "
								+ "strftime('%d %m %Y',sessionDateTime) as sessionDate, "
								+ "strftime('%H %M',sessionDateTime) as sessionTime,  "
								+ "tblSessions.sessionName, "
								+ "'"
								+ TixdevApplication.sessionImageURL_60
								+ "' || tblSessions.sessionImage as sessionImageURL, "
								+ "tblSessions.sessionDateTime, "
								+ "ifnull(tblSessions.sessionDesc, '') as sessionDesc, "
								+ "tblSessions.sessionID, "
								+ "tblVenues.venueName, "
								+ "tblSessions.sessionStatus, "
								+ "ifnull(tblCustomer_wishlist.wishlistID, 0) AS wishlistID, "
								+ "tblVenues.longitude, tblVenues.latitude,"
								+ "\tifnull(tblSessions.runtime, 0) as runtime";

					}

					// Shared FROM for the two unsorted, non-search column sets. The LEFT OUTER
					// JOINs keep sessions that have no venue row or no wishlist row, with
					// wishlistID then read as 0 through ifnull. For modes whose WhereClause begins
					// with INNER JOIN, that join lands after these and before ORDER BY.
					SQLQuery += " FROM tblSessions "
							+ "LEFT OUTER JOIN tblVenues ON tblSessions.venueID = tblVenues.venueID "
							+ "LEFT OUTER JOIN tblCustomer_wishlist ON tblSessions.sessionID = tblCustomer_wishlist.sessionID"
							+ WhereClause
							+ " ORDER BY "
							+ orderbySQL
							+ ";";
				}
			}

			Log.d(TAG, "attributemode:" + attributeMode + " - sortAZ:"
					+ sortAZ);
			Log.d(TAG, SQLQuery);
			// rawQuery compiles the statement here, so malformed SQL is caught below, while rows
			// are fetched as the caller moves the cursor.
			mCursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "No such a table name");
			return null;
		}

		return mCursor;
	}

	/*
	 * Get venues
	 */

	public synchronized Cursor readVenuesFromDatabase(int attributeMode,
			String searchOption, int offset, Boolean sortAZ,
			Boolean isFestivalVenue) throws SQLException {
		// Returns an open cursor of venues. The WHERE part depends on isFestivalVenue and the
		// mode, and the column set on sortAZ and the mode; on an SQLException the shared
		// connection is closed and null returned.
		Cursor mCursor = null;
		String WhereClause = "";
		String SQLQuery = "";

		db = dbHelper.getReadableDatabase();
		try {

			// Non-festival lists take top-level places whose category is neither venue nor
			// parking, compared in lower case so any stored casing matches.
			if (isFestivalVenue == false) {
				WhereClause = " WHERE LOWER(category) <> 'venue' AND LOWER(category) <> 'parking' AND parentVenueID = 0";
			} else {
				// In search mode the festival list also includes child venues; other modes keep
				// only venues with parentVenueID = 0.
				if (attributeMode == 1) {
					WhereClause = " WHERE LOWER(category) = 'venue'";
				} else {
					WhereClause = " WHERE LOWER(category) = 'venue' AND parentVenueID = 0";
				}
			}

			// With sortAZ, search mode gets a pick list: a synthetic 'ALL' row with ID 0 is
			// UNIONed with the venues, and its '#' key (0x23) sorts before digits and letters, so
			// it comes first. Because that row is selected from tblAttributes, UNION folds its
			// copies into one, and it is absent when that table is empty. Other modes get full
			// venue rows plus secsTillNextSession: seconds from now to the venue's earliest future
			// session, for example 5,400 for one 90 minutes away, or NULL when none remains.
			if (sortAZ) {

				if (attributeMode == 1) {
					// search
					SQLQuery = "SELECT 0 as _id,  0 as venueID, "
							+ "'ALL' AS venueName , '' as city, '' as pinIcon, 0 as selected, "
							+ "'#' as orderby,  '' as venueImageURL,'' as venueThumbURL, '' as category  "
							+ "FROM tblAttributes "
							+ "UNION "
							+ "SELECT tblVenues.venueID _id, tblVenues.venueID as venueID, tblVenues.venueName, "
							+ "tblVenues.city, tblVenues.pinIcon, ifnull(selected,0) AS selected,"
							+ "venueName as orderby,  " + "'"
							+ TixdevApplication.venueImageURL
							+ "' || venueImage as venueImageURL," + "'"
							+ TixdevApplication.venueThumbURL
							+ "' || venueImage as venueThumbURL, "
							+ "category FROM tblVenues"
							+ WhereClause
							+ " ORDER BY orderby";

				} else {

					// general
					SQLQuery = "SELECT tblVenues.venueID _id, venueID, venueName, address, "
							+ "city, state, postCode, phone, website, latitude, longitude, selected, pinIcon, category,offer, "
							+ "'"
							+ TixdevApplication.venueImageURL
							+ "' || venueImage as venueImageURL,"
							+ "'"
							+ TixdevApplication.venueThumbURL
							+ "' || venueImage as venueThumbURL ,"
							+ "description as v_desc, transportInfo, accessibility AS access, "
							+ "(SELECT strftime('%s', tblSessions.sessionDateTime) - strftime('%s', 'NOW', 'LOCALTIME') "
							+ "AS X FROM tblSessions "
							+ "WHERE tblSessions.venueID=tblVenues.venueID AND sessionDateTime > DATETIME('NOW', 'LOCALTIME') ORDER "
							+ "BY sessionDateTime ASC LIMIT 1) AS secsTillNextSession FROM tblVenues"
							+ WhereClause
							+ " ORDER BY UPPER(venueName);";
				}

			} else {
				// else display normal order
				if (attributeMode == 19) {
					// near venue location
					SQLQuery = "SELECT DISTINCT tblVenues.venueID _id, tblVenues.venueID, venueName,  address, "
							+ "city, state, postCode, phone,website, latitude, longitude, selected, pinIcon,category, "
							+ "'"
							+ TixdevApplication.venueImageURL
							+ "' || venueImage as venueImageURL, "
							+ "'"
							+ TixdevApplication.venueThumbURL
							+ "' || venueImage as venueThumbURL, "
							+ "(CASE  WHEN distance >= 0 AND distance <= 5 THEN 'Within 5 Kms' "
							+ "WHEN distance > 5 AND distance <= 10 THEN 'Within 10 Kms' "
							+ "WHEN distance > 10 AND distance <= 15 THEN 'Within 15 Kms' "
							+ "WHEN distance > 15 AND distance <= 20 THEN 'Within 20 Kms' "
							+ "WHEN distance > 20 AND distance <= 25 THEN 'Within 25 Kms'  "
							+ "WHEN distance > 25 AND distance <= 30 THEN 'Within 30 Kms' "
							+ "WHEN distance >30 THEN 'More than 30 Kms' END) as distance, distance as d1 "
							+ "FROM tblVenues LEFT OUTER JOIN tblSessions ON tblVenues.venueID = tblSessions.venueID"
							+ WhereClause + " ORDER BY d1;";
				}
			}

			Log.d(TAG, "sortAZ " + sortAZ);
			Log.d(TAG, "attributeMode " + attributeMode);
			Log.d(TAG, "Load venue, SQL " + SQLQuery);
			// In unsorted mode 19, venues carry a distance band label and d1, the raw distance
			// stored by updateCurrentLoc, and are ordered nearest first; a distance of 7 falls in
			// the >5 to <=10 band, 'Within 10 Kms'. The LEFT OUTER JOIN with tblSessions repeats
			// each venue once per session, and DISTINCT folds those rows back.
			mCursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "error loading venues");
			return null;
		}

		return mCursor;
	}

	/*
	 * Get venues
	 */

	public synchronized Cursor readVenuesFromDatabasexx(int attributeMode,
			String searchOption, int offset, Boolean sortAZ)
			throws SQLException {
		// Venue query with a different filter: mode 3 lists every non-venue category and all other
		// modes list category venue, with no parentVenueID or parking test and no image URL
		// columns. Its mode 19 form uses an INNER JOIN with tblSessions, so venues without
		// sessions drop out.
		Cursor mCursor = null;
		String WhereClause = "";
		String SQLQuery = "";

		db = dbHelper.getReadableDatabase();
		try {

			if (attributeMode == 3) {
				WhereClause = " WHERE LOWER(category) <> 'venue'";
			} else {
				// location
				WhereClause = " WHERE LOWER(category) = 'venue'";
			}

			if (sortAZ) {

				// The 'ALL' row works as in readVenuesFromDatabase, sorting first through its '#'
				// key.
				if (attributeMode == 1) {
					// search
					SQLQuery = "SELECT 0 as _id,  0 as venueID, "
							+ "'ALL' AS venueName , '' as city, '' as pinIcon, 0 as selected, "
							+ "'#' as orderby  "
							+ "FROM tblAttributes "
							+ "UNION "
							+ "SELECT tblVenues.venueID _id, tblVenues.venueID as venueID, tblVenues.venueName, "
							+ "tblVenues.city, tblVenues.pinIcon, ifnull(selected,0) AS selected,"
							+ "venueName as orderby FROM tblVenues"
							+ WhereClause + " ORDER BY orderby";

				} else {

					// general
					SQLQuery = "SELECT tblVenues.venueID _id, venueID, venueName, address, "
							+ "city, state, postCode, phone, latitude, longitude, selected, pinIcon, category, "
							+ "(SELECT strftime('%s', tblSessions.sessionDateTime) - strftime('%s', 'NOW', 'LOCALTIME') "
							+ "AS X FROM tblSessions "
							+ "WHERE tblSessions.venueID=tblVenues.venueID AND sessionDateTime > DATETIME('NOW', 'LOCALTIME') ORDER "
							+ "BY sessionDateTime ASC LIMIT 1) AS secsTillNextSession FROM tblVenues"
							+ WhereClause
							+ " ORDER BY UPPER(venueName);";
				}

			} else {
				// else display normal order
				if (attributeMode == 19) {
					// near venue location
					SQLQuery = "SELECT DISTINCT tblVenues.venueID _id, tblVenues.venueID, venueName,  address, "
							+ "city, state, postCode, phone, latitude, longitude, selected, pinIcon,category, "
							+ "(CASE  WHEN distance >= 0 AND distance <= 5 THEN 'Within 5 Kms' "
							+ "WHEN distance > 5 AND distance <= 10 THEN 'Within 10 Kms' "
							+ "WHEN distance > 10 AND distance <= 15 THEN 'Within 15 Kms' "
							+ "WHEN distance > 15 AND distance <= 20 THEN 'Within 20 Kms' "
							+ "WHEN distance > 20 AND distance <= 25 THEN 'Within 25 Kms'  "
							+ "WHEN distance > 25 AND distance <= 30 THEN 'Within 30 Kms' "
							+ "WHEN distance >30 THEN 'More than 30 Kms' END) as distance, distance as d1 "
							+ "FROM tblVenues INNER JOIN tblSessions ON tblVenues.venueID = tblSessions.venueID"
							+ WhereClause + " ORDER BY d1;";
				}
			}

			Log.d(TAG, "Load venue, SQL " + SQLQuery);
			mCursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "error loading venues");
			return null;
		}

		return mCursor;
	}

	/*
	 * get details of news
	 */
	public synchronized Cursor getNewsDetail(int id) throws SQLException {
		// Returns an open cursor over the news row with this ID, bound as a parameter, for the
		// caller to close; an SQLException closes the shared connection and returns null.
		db = dbHelper.getReadableDatabase();
		Cursor mCursor = null;

		try {
			mCursor = db.query("tblNews", null, "newsID" + " =?",
					new String[] { String.valueOf(id) }, null, null, null);

		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "No such a table name");
			return null;
		}

		return mCursor;

	}

	/*
	 * get details of news
	 */
	public synchronized News getNewsDetailFromID(int newsID)
			throws SQLException, ParseException {
		// Builds a News object from the row with this ID, or returns null when there is none. The
		// date is parsed with NewsFormater, so a ParseException from an unreadable date leaves the
		// method.
		db = dbHelper.getReadableDatabase();

		News mNews = null;
		Cursor mCursor = null;
		Date newsDate = null;

		try {

			mCursor = db.query("tblNews", null, "newsID" + " =?",
					new String[] { String.valueOf(newsID) }, null, null, null);
			// An empty result returns null after closing the cursor.
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				return null;
			}
			// A NULL newsDate gives a News with a null date rather than a parse attempt.
			if (mCursor.getString(mCursor.getColumnIndex("newsDate")) != null) {
				newsDate = NewsFormater.parse(mCursor.getString(mCursor
						.getColumnIndex("newsDate")));
			}

			// newsRead is stored as an integer and becomes true for any nonzero value.
			mNews = new News(mCursor.getInt(mCursor.getColumnIndex("newsID")),
					mCursor.getString(mCursor.getColumnIndex("newsTitle")),
					mCursor.getString(mCursor.getColumnIndex("newsArticle")),
					mCursor.getString(mCursor.getColumnIndex("newsImage")),
					newsDate,
					mCursor.getInt(mCursor
							.getColumnIndex("newsRead")) != 0);
			mCursor.close();

		} catch (SQLException e) {
			mCursor.close();
			Log.d(TAG, "No such a table name");
			return null;
		}

		return mNews;

	}

	/*
	 * get details of venue
	 */
	public synchronized Venue getVenueDetailFromID(int venueID)
			throws SQLException, ParseException {
		// Returns the venue with this ID as a Venue, or an empty Venue() when no row matches. The
		// cursor is closed in finally on every path, including the early return.
		db = dbHelper.getReadableDatabase();

		Cursor mCursor = null;
		try {

			mCursor = db.query("tblVenues", null, "venueID" + " =?",
					new String[] { String.valueOf(venueID) }, null, null, null);

			if (mCursor != null && mCursor.moveToFirst()) {

				Log.d(TAG,
						"get column index venue ID: "
								+ mCursor.getInt(mCursor
										.getColumnIndex("venueID"))
								+ " - Transport"
								+ mCursor.getString(mCursor
										.getColumnIndex("transportInfo")));

				// venueName is passed in both the third and fourth argument positions.
				Venue mVenue = new Venue(mCursor.getInt(mCursor
						.getColumnIndex("venueID")),
						mCursor.getInt(mCursor.getColumnIndex("parentVenueID")),
						mCursor.getString(mCursor.getColumnIndex("venueName")),
						mCursor.getString(mCursor.getColumnIndex("venueName")),
						mCursor.getString(mCursor.getColumnIndex("address")),
						mCursor.getString(mCursor.getColumnIndex("city")),
						mCursor.getString(mCursor.getColumnIndex("state")),
						mCursor.getString(mCursor.getColumnIndex("postCode")),
						mCursor.getString(mCursor.getColumnIndex("phone")),
						mCursor.getString(mCursor.getColumnIndex("latitude")),
						mCursor.getString(mCursor.getColumnIndex("longitude")),
						mCursor.getString(mCursor.getColumnIndex("pinIcon")),
						mCursor.getString(mCursor.getColumnIndex("category")),
						mCursor.getString(mCursor.getColumnIndex("website")),
						mCursor.getString(mCursor.getColumnIndex("venueImage")),
						mCursor.getString(mCursor.getColumnIndex("description")),
						mCursor.getString(mCursor.getColumnIndex("transportInfo")),
						mCursor.getString(mCursor.getColumnIndex("accessibility")),
						mCursor.getString(mCursor.getColumnIndex("offer")));

				return mVenue;

			}

		} catch (SQLException e) {
			mCursor.close();
			Log.d(TAG, "No such a table name");
			return null;
		} finally {
			mCursor.close();
		}

		return new Venue();
	}

	/*
	 * get details of session
	 */
	public synchronized Session getSessionDetailsFromID(int sessionID)
			throws SQLException, ParseException {
		// Returns the session with this ID from the first row, or null when no row matches or
		// building the Session throws. The LEFT OUTER JOIN keeps a session whose venue row is
		// missing, with venueName '' and venueID 0 through ifnull.
		db = dbHelper.getReadableDatabase();

		Cursor mCursor = null;

		Date sessionDate = null;
		try {
			String reqSQL = "select sessionID _id, sessionID, ifnull(sessionDateTime,'') as sessionDateTime, sessionName, sessionImage, runtime, ifnull(sessionDesc,'') as sessionDesc, "
					+ " ifnull(venueName,'') as venueName, sessionStatus, classification,  "
					+ " sessionVideo, ifnull(tblVenues.venueID,0) as venueID, sessionRating, parentSessionID, childSessionSortOrder  FROM tblSessions INNER JOIN tblVenues ON tblSessions.venueID = tblVenues.venueID WHERE sessionID ="
					+ sessionID + " " + "ORDER BY sessionDateTime";

			Log.d(TAG, reqSQL);

			mCursor = db.rawQuery("select sessionID _id, sessionID, ifnull(sessionDateTime,'') as sessionDateTime, sessionName, sessionImage, runtime, ifnull(sessionDesc,'') as sessionDesc, "
					+ " ifnull(venueName,'') as venueName, sessionStatus,classification,  "
					+ " sessionVideo, ifnull(tblVenues.venueID,0) as venueID, sessionRating, parentSessionID, childSessionSortOrder "
					+ " FROM tblSessions "
					+ "LEFT OUTER JOIN tblVenues ON tblSessions.venueID = tblVenues.venueID "
					+ "WHERE sessionID =" + sessionID + " "
					+ "ORDER BY sessionDateTime", null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					Log.d(TAG,
							"get column index parentSessionID: "
									+ mCursor.getInt(mCursor
											.getColumnIndex("parentSessionID")));

					// An empty or unparseable sessionDateTime falls back to the current time
					// instead of failing the whole lookup.
					try {
						if (mCursor.getString(mCursor
								.getColumnIndex("sessionDateTime")) != "") {
							sessionDate = Formater.parse(mCursor
									.getString(mCursor
											.getColumnIndex("sessionDateTime")));
						} else {
							sessionDate = new Date();
						}

					} catch (Exception e) {
						sessionDate = new Date();
						e.printStackTrace();
					}

					try {
						Session mSession = new Session(
								mCursor.getInt(mCursor.getColumnIndex("sessionID")),

								mCursor.getString(mCursor
										.getColumnIndex("sessionName")),
								mCursor.getString(mCursor
										.getColumnIndex("sessionImage")),
								mCursor.getString(mCursor
										.getColumnIndex("runtime")),
								sessionDate,
								mCursor.getString(mCursor
										.getColumnIndex("sessionDesc")),
								mCursor.getString(mCursor
										.getColumnIndex("venueName")),
								mCursor.getInt(mCursor.getColumnIndex("sessionStatus")),

								mCursor.getString(mCursor
										.getColumnIndex("sessionVideo")),
								mCursor.getInt(mCursor.getColumnIndex("venueID")),
								mCursor.getString(mCursor.getColumnIndex("classification")),
								mCursor.getInt(mCursor.getColumnIndex("sessionRating")),

								mCursor.getInt(mCursor.getColumnIndex("parentSessionID")),
								mCursor.getInt(mCursor.getColumnIndex("childSessionSortOrder")));

						// readSessionsAttribute is also synchronized on this manager, and Java
						// monitors are reentrant, so the nested call does not block. It reassigns
						// the shared db field, and getReadableDatabase hands it the same open
						// connection.
						mSession.setAttributeIDs(readSessionsAttribute(sessionID));
						return mSession;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}

		} catch (SQLException e) {
			mCursor.close();
			Log.d(TAG, "Can not get details from tblSessions");
			return null;
		} finally {
			// finally closes the cursor even after the return inside the try.
			mCursor.close();
		}

		return null;
	}

	/*
	 * get details of session by name
	 */
	public synchronized Session getSessionDetailsFromName(String sessionName,
			int venueID) throws SQLException, ParseException {
		// Finds a visible session by its trimmed name and returns its earliest showing, or null.
		// Single quotes in the name are doubled for the literal: Don't becomes 'Don''t'. A
		// positive venueID narrows the match to that venue or its child venues, while zero or less
		// searches every venue; attribute IDs are not filled in here.
		db = dbHelper.getReadableDatabase();

		Cursor mCursor = null;
		Date sessionDate = null;
		try {

			String reqSQL = "select sessionID _id, sessionID, ifnull(sessionDateTime,'') as sessionDateTime, sessionName, sessionImage, runtime, ifnull(sessionDesc,'') as sessionDesc, "
					+ " ifnull(venueName,'') as venueName, sessionStatus,classification,  "
					+ " sessionVideo, ifnull(tblVenues.venueID,0) as venueID, sessionRating, parentSessionID, childSessionSortOrder"
					+ " FROM tblSessions "
					+ "LEFT OUTER JOIN tblVenues ON tblSessions.venueID = tblVenues.venueID "
					+ "WHERE hidden = 0 AND ltrim(rtrim( tblSessions.sessionName)) ='"
					+ sessionName.replaceAll("'", "''") + "'";

			if (venueID > 0) {
				reqSQL += " AND (tblVenues.venueID = " + venueID
						+ " OR tblVenues.parentVenueID = " + venueID + ")";
			}

			// Ascending start time makes the first row the earliest showing.
			reqSQL += " ORDER BY sessionDateTime";

			Log.d(TAG, reqSQL);

			mCursor = db.rawQuery(reqSQL, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					Log.d(TAG,
							"get column index News ID: "
									+ mCursor.getInt(mCursor
											.getColumnIndex("sessionID")));
					try {
						sessionDate = Formater.parse(mCursor.getString(mCursor
								.getColumnIndex("sessionDateTime")));
					} catch (Exception e) {
						sessionDate = new Date();
						e.printStackTrace();
					}

					try {
						return new Session(
								mCursor.getInt(mCursor.getColumnIndex("sessionID")),

								mCursor.getString(mCursor
										.getColumnIndex("sessionName")),
								mCursor.getString(mCursor
										.getColumnIndex("sessionImage")),
								mCursor.getString(mCursor
										.getColumnIndex("runtime")),
								sessionDate,
								mCursor.getString(mCursor
										.getColumnIndex("sessionDesc")),
								mCursor.getString(mCursor
										.getColumnIndex("venueName")),
								mCursor.getInt(mCursor.getColumnIndex("sessionStatus")),

								mCursor.getString(mCursor
										.getColumnIndex("sessionVideo")),
								mCursor.getInt(mCursor.getColumnIndex("venueID")),
								mCursor.getString(mCursor.getColumnIndex("classification")),
								mCursor.getInt(mCursor.getColumnIndex("sessionRating")),

								mCursor.getInt(mCursor.getColumnIndex("parentSessionID")),
								mCursor.getInt(mCursor.getColumnIndex("childSessionSortOrder")));
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}

				}
			}

		} catch (SQLException e) {
			mCursor.close();
			Log.d(TAG, "Can not get details from tblSessions");
			return null;
		} finally {
			mCursor.close();
		}

		return null;
	}

	/*
	 * Insert news
	 */
	public synchronized long insert(News mNews) {

		// Maps a News object onto tblNews columns and stores it through insertNews, which opens
		// and closes its own connection; the date is written with the full date-time pattern.
		ContentValues values = new ContentValues();
		values.put("newsID", mNews.getNewsID());
		values.put("newsTitle", mNews.getNewsTitle());
		values.put("newsArticle", mNews.getNewsArticle());
		values.put("newsImage", mNews.getNewsImage());
		values.put("newsRead", mNews.getNewsRead());
		values.put("newsDate", Formater.format(mNews.getNewsDate()));
		return insertNews(values);
	}

	/*
	 * insert venue
	 */
	public synchronized long insert(Venue mVenue) {

		// Maps a Venue onto tblVenues columns; getV_desc, getAccess, getV_keyword and getV_image
		// fill description, accessibility, venueKeywords and venueImage. insertVenue then writes
		// with the shared connection, so the caller must have opened it.
		ContentValues values = new ContentValues();
		values.put("venueID", mVenue.getVenueID());

		values.put("parentVenueID", mVenue.getParentVenueID());
		values.put("venueName", mVenue.getVenueName());
		values.put("address", mVenue.getAddress());
		values.put("city", mVenue.getCity());
		values.put("state", mVenue.getState());
		values.put("postCode", mVenue.getPostCode());
		values.put("phone", mVenue.getPhone());
		values.put("latitude", mVenue.getLatitude());
		values.put("longitude", mVenue.getLongitude());
		values.put("Email", mVenue.getEmail());
		values.put("website", mVenue.getWebsite());
		values.put("description", mVenue.getV_desc());
		values.put("transportInfo", mVenue.getTransportInfo());
		values.put("accessibility", mVenue.getAccess());
		values.put("offer", mVenue.getOffer());
		values.put("venueKeywords", mVenue.getV_keyword());
		values.put("venueImage", mVenue.getV_image());
		values.put("pinIcon", mVenue.getPinIcon());
		values.put("category", mVenue.getCategory());
		return insertVenue(values);
	}

	/*
	 * Insert barcode
	 */
	public synchronized long insert(Barcode mBarcode) {

		// Stores a barcode through insertBarcode. When the row already exists under a unique key,
		// the stored row is kept rather than replaced.
		ContentValues values = new ContentValues();
		values.put("barcodeSessionID", mBarcode.getBarcodeSessionID());
		values.put("sessionID", mBarcode.getSessionID());
		values.put("downloaded", mBarcode.getDownloaded());

		return insertBarcode(values);
	}

	/*
	 * Insert session
	 */
	public synchronized long insert(Session mSession) {

		// Stores a session and replaces its attribute links. The old links are deleted first and
		// the new ones inserted from the comma list, so the session's links match its latest list
		// instead of a merge of old and new. It runs on the shared connection, and updateSessions
		// calls it inside its transaction.
		ContentValues values = new ContentValues();
		values.put("sessionID", mSession.getSessionID());
		values.put("sessionName", mSession.getSessionName());
		values.put("sessionImage", mSession.getSessionImage());
		values.put("sessionVideo", mSession.getSessionVideo());
		// A null sessionDateTime makes the format call throw, which aborts a surrounding
		// updateSessions loop.
		values.put("sessionDateTime",
				Formater.format(mSession.getSessionDateTime()));
		values.put("sessionDesc", mSession.getSessionDesc());
		values.put("venueID", mSession.getVenueID());
		values.put("runtime", mSession.getRuntime());
		values.put("hidden", mSession.getHidden());
		values.put("productType", mSession.getProductType());
		values.put("classification", mSession.getClassification());

		// removeSessionAtt reassigns db from getReadableDatabase, which returns the connection
		// already open in the caller's transaction, and it does not close it.
		removeSessionAtt(mSession.getSessionID());

		if (mSession.getAttributeIDs() != "")
			insert(mSession.getSessionID(), mSession.getAttributeIDs());

		values.put("sessionPageURL", mSession.getSessionPageURL());
		values.put("alphaListing", mSession.getAlphaListing());
		values.put("sessionStatus", mSession.getSessionStatus());

		values.put("parentSessionID", mSession.getParentSessionID());
		values.put("childSessionSortOrder", mSession.getChildSessionSortOrder());

		return insertSession(values);
	}

	/*
	 * Insert attribute
	 */
	public synchronized long insert(Attribute mAttribute) {

		// Maps an Attribute onto tblAttributes, including its selected flag, and writes it through
		// insertAttribute on the shared connection.
		ContentValues values = new ContentValues();
		values.put("attributeID", mAttribute.getAttributeID());
		values.put("attributeName", mAttribute.getAttributeName());
		values.put("attributeDesc", mAttribute.getAttributeDesc());
		values.put("attributeValue", mAttribute.getAttributeValue());
		values.put("attributeGroupID", mAttribute.getAttributeGroupID());
		values.put("attributeIcon", mAttribute.getAttributeIcon());
		values.put("showOnProgram", mAttribute.getShowOnProgram());
		values.put("showOnSearch", mAttribute.getShowOnSearch());
		values.put("iPhoneAttribute", mAttribute.getiPhoneAttribute());
		values.put("showAZ", mAttribute.getShowAZ());
		values.put("selected", mAttribute.getSelected());

		return insertAttribute(values);
	}

	/*
	 * insert session attributes
	 */
	public synchronized void insert(int sessionID, String mAttributeIDs) {
		// Links the session to each positive integer ID in the comma list. Tokens are parsed
		// without trimming, so "5,x,0, 9" stores only 5: x and " 9" fail to parse and 0 is not
		// positive. A sessionID of 0 or less stores nothing.
		if (mAttributeIDs != null && mAttributeIDs != "") {
			String[] attributeIDs = mAttributeIDs.split(",");

			for (int i = 0; i < attributeIDs.length; i++) {

				int attID = 0;
				try {
					attID = Integer.parseInt(attributeIDs[i]);
				} catch (NumberFormatException ne) {
					attID = 0;
					ne.printStackTrace();
				}

				if (attID > 0 && sessionID > 0) {

					ContentValues values = new ContentValues();
					values.put("sessionID", sessionID);
					// The token text is stored rather than attID, so a token "07" is written as
					// that text.
					values.put("attributeID", attributeIDs[i]);
					insertSessionAtt(values);
				}

			}
		}
	}

	/*
	 * Determines if a session attribute already exist
	 */

	public synchronized Boolean isSessionAttExist(int sessionID, int attributeID) {

		// Reports whether a link row with a positive sessionAttributeID exists for the pair. The
		// shared connection is closed afterwards on every path, so it must not be called inside
		// another method's open transaction.
		Cursor mCursor = null;

		int recSessionAttID = 0;

		db = dbHelper.getReadableDatabase();

		try {

			mCursor = db.rawQuery(" SELECT sessionAttributeID, sessionID , attributeID "
					+ "from tblSessions_attributes WHERE sessionID ="
					+ sessionID + " " + "AND attributeID = " + attributeID,
					null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					recSessionAttID = mCursor.getInt(mCursor.getColumnIndex("sessionAttributeID"));
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "isSessionAttExist ERRROR ROORROR R");

			if (mCursor != null) {
				mCursor.close();
			}

			db.close();

			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			db.close();
		}

		if (recSessionAttID > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Insert to Session_att Table
	 */
	public synchronized long insertSessionAtt(ContentValues values) {
		// Writes one link row with replace-on-conflict on the shared connection, which the caller
		// must have opened; any failure is swallowed and reported as -1.
		long tmpResult = -1;

		try {
			tmpResult = db.insertWithOnConflict(
					"tblSessions_attributes", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex) {
		}

		return tmpResult;
	}

	/*
	 * Determines if any session exists
	 */

	public synchronized Boolean isSessionExist() {

		// Returns true when tblSessions has a first row with a positive sessionID; an empty table
		// or a first row with ID 0 gives false. The connection is closed afterwards.
		Cursor mCursor = null;

		int recSessionAttID = 0;

		db = dbHelper.getReadableDatabase();

		try {
			Log.d(TAG, "isSessionAttExist");

			mCursor = db.rawQuery("SELECT sessionID FROM tblSessions", null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					recSessionAttID = mCursor.getInt(mCursor
							.getColumnIndex("sessionID"));

					Log.d(TAG, "isSessionAttExist" + recSessionAttID);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "isSessionAttExist ERRROR ROORROR R");

			if (mCursor != null) {
				mCursor.close();
			}

			db.close();

			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			db.close();
		}

		if (recSessionAttID > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Insert to News Table
	 */
	public synchronized long insertNews(ContentValues values) {
		// Opens its own connection and writes with replace-on-conflict, so a news item with an
		// existing key is overwritten, then closes the connection in finally. The returned row ID,
		// or -1, is what updateNews tests.
		db = dbHelper.getReadableDatabase();
		try {
			return db.insertWithOnConflict(
					"tblNews", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception ex) {
			return -1;

		} finally {
			db.close();
		}
	}

	/*
	 * Insert to Session Table
	 */
	public synchronized long insertSession(ContentValues values) {

		// Writes one session row with replace-on-conflict on the connection the caller opened.
		// Errors are only logged and give -1, so one bad row does not stop updateSessions.
		long tmpResult = -1;

		try {
			tmpResult = db.insertWithOnConflict(
					"tblSessions", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex) {
			Log.d(TAG, "insertSession error");
		}

		return tmpResult;

	}

	/*
	 * Insert to Attribute Table
	 */
	public synchronized long insertAttribute(ContentValues values) {

		// Same pattern for tblAttributes: replace-on-conflict on the caller's connection, and -1
		// on failure.
		long tmpResult = -1;

		try {
			tmpResult = db.insertWithOnConflict("tblAttributes",
					null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex) {
			Log.d(TAG, "insertAttribute error");
		}

		return tmpResult;
	}

	/*
	 * Insert to Venue Table
	 */
	public synchronized long insertVenue(ContentValues values) {

		// Same pattern for tblVenues; updateVenues sees -1 for a failed row but keeps going.
		long tmpResult = -1;
		try {
			tmpResult = db
					.insertWithOnConflict("tblVenues",
							null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception ex) {
			Log.d(TAG, "insertVenue error");
		}

		return tmpResult;

	}

	/*
	 * Insert to Barcode Table
	 */
	public synchronized long insertBarcode(ContentValues values) {
		// Unlike the other inserts this one uses CONFLICT_IGNORE, so a conflicting barcode row is
		// left as stored.
		long insertStatus = -1;

		try {
			insertStatus = db.insertWithOnConflict(
					"tblBarcodes", null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception ex) {
			Log.d(TAG, "insert barcode error");
		}
		return insertStatus;

	}

	/*
	 * Delete all rows of a table
	 */
	public void cleanTable(String table_name) {

		// Deletes every row of the named table in one call, then closes the connection.
		db = dbHelper.getReadableDatabase();
		db.delete(table_name, null, null);

		Log.d(TAG, "Delele table " + table_name);
		db.close();

	}

	/*
	 * Reset table field to zero/false
	 */
	public void resetTableField(String table_name, String field_name) {

		// Sets one column to 0 on every row: ("tblVenues", "selected") runs UPDATE tblVenues SET
		// selected = 0;. Errors are only logged, and the connection stays open.
		db = dbHelper.getReadableDatabase();
		try {
			String strSQL = "UPDATE " + table_name + " SET " + field_name
					+ " = 0;";

			Log.d(TAG, strSQL);
			db.execSQL(strSQL);
		} catch (Exception ex) {
			Log.d(TAG, "clearSelectedAttribute error");
		}
	}

	/*
	 * Return festival dates
	 */
	public synchronized ArrayList<String> readFestivalDates() {

		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		// Builds one label per distinct session day in the form day, month name, year. The CASE
		// strips the leading zero from days 01 to 09 and turns month numbers into names, so day
		// '07' of month '03' starts '7-March-'. Only visible productType 1 sessions count; on an
		// SQLException the connection is closed and null returned.
		try {

			// EXAMPLE FORMAT - 16-December-2014
			mCursor = db.rawQuery(
					"SELECT DISTINCT case strftime('%d', sessionDateTime) when '01' then '1' when '02' then '2' when '03' then '3' "
							+ "when '04' then '4' when '05' then '5' when '06' then '6'  when '07' then '7' when '08' then '8' when '09' then '9' else strftime('%d', sessionDateTime)  end "
							+ "|| '-' "
							+ "||"
							+ "case strftime('%m', sessionDateTime) "
							+ "when '01' then 'January' when '02' then 'Febuary' when '03' then 'March' "
							+ "when '04' then 'April' when '05' then 'May' when '06' then 'June' when '07' then 'July' when '08' then 'August' "
							+ "when '09' then 'September' when '10' then 'October' when '11' then 'November' when '12' then 'December' else '' end  "
							+ "|| '-' " + "|| strftime('%Y',sessionDateTime)  as sessionDate "
							+ "from tblSessions  WHERE productType = 1 AND hidden = 0 "
							+ "ORDER BY sessionDateTime;", null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				mArrayList.add(mCursor.getString(mCursor
						.getColumnIndex("sessionDate")));

				Log.d("SQLiteManager", "session date"
						+ mCursor.getString(mCursor.getColumnIndex("sessionDate")).trim());
				mCursor.moveToNext();
			}
			mCursor.close();

		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "error readFestivalDates");
			return null;
		}

		return mArrayList;
	}

	/*
	 * Return sessions added to wishlist offline
	 */
	public synchronized String readWishlistAddedOffline() {

		// Returns the wishlist session IDs flagged offline=1 as one comma list with no trailing
		// comma: rows 12 and 40 give "12,40", and no rows give an empty string.
		String addedWishlist = "";
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {

			mCursor = db.rawQuery("SELECT DISTINCT sessionID "
					+ "FROM tblCustomer_wishlist " + "WHERE offline=1;", null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// isLast decides whether a comma follows, so separators fall only between items.
				if (mCursor.isLast()) {
					addedWishlist += mCursor.getInt(mCursor
							.getColumnIndex("sessionID"));
				} else {
					addedWishlist += mCursor.getInt(mCursor
							.getColumnIndex("sessionID")) + ",";
				}

				Log.d("SQLiteManager", "wishlist added sessionIDs: "
						+ mCursor.getInt(mCursor.getColumnIndex("sessionID")));

				mCursor.moveToNext();
			}

			mCursor.close();

		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "Error readWishlistAddedOffline");
			return null;
		}

		mCursor.close();
		db.close();

		return addedWishlist;
	}

	/*
	 * Return sessions removed to wishlist offline
	 */
	public synchronized String readWishlistRemovedOffline() {

		// Same comma-list form for every session ID in tblCustomer_wishlist_removed, where
		// removeWishlist records entries; the connection is closed after reading.
		String removedWishlist = "";
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {

			mCursor = db.rawQuery("SELECT DISTINCT sessionID "
					+ "FROM tblCustomer_wishlist_removed;", null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				if (mCursor.isLast()) {
					removedWishlist += mCursor.getInt(mCursor
							.getColumnIndex("sessionID"));
				} else {
					removedWishlist += mCursor.getInt(mCursor
							.getColumnIndex("sessionID")) + ",";
				}

				Log.d("SQLiteManager", "wishlist removed sessionID: "
						+ mCursor.getInt(mCursor.getColumnIndex("sessionID")));

				mCursor.moveToNext();

			}
			mCursor.close();

			db.close();

		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "error readWishlistRemovedOffline");
			return null;
		}

		return removedWishlist;
	}

	/*
	 * Return selected search attributes
	 */
	public synchronized ArrayList<String> readSelectedAttributesFromDatabase(
			String mAttributeName) {

		// Returns the values of the selected attributes with one name, ordered by
		// UPPER(attributeValue) so case does not affect the order. The name is bound as a
		// parameter, and the cursor is read and closed after the try.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {

			String strSQL = "SELECT " + "attributeID, "
					+ "attributeGroupID, " + "attributeName, "
					+ "attributeValue, " + "attributeDesc, "
					+ "attributeIcon " + "FROM tblAttributes "
					+ "WHERE selected = 1 AND attributeName = ? "
					+ "ORDER BY UPPER(attributeValue);";

			Log.d(TAG, "SQL" + strSQL);

			mCursor = db.rawQuery(strSQL, new String[] { mAttributeName });
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			mArrayList.add(mCursor.getString(mCursor
					.getColumnIndex("attributeValue")));
			mCursor.moveToNext();
		}
		mCursor.close();

		return mArrayList;
	}

	/*
	 * Return selected search attributes IDs
	 */
	public synchronized ArrayList<String> readSelectedAttributeIDsFromDatabase(
			String mAttributeName) {

		// Same query as readSelectedAttributesFromDatabase, but returns the attribute IDs as
		// strings, in the same value order.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {

			String strSQL = "SELECT " + "attributeID, "
					+ "attributeGroupID, " + "attributeName, "
					+ "attributeValue, " + "attributeDesc, "
					+ "attributeIcon " + "FROM tblAttributes "
					+ "WHERE selected = 1 AND attributeName = ? "
					+ "ORDER BY UPPER(attributeValue);";

			Log.d(TAG, "SQL" + strSQL);

			mCursor = db.rawQuery(strSQL, new String[] { mAttributeName });
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			mArrayList.add(mCursor.getString(mCursor
					.getColumnIndex("attributeID")));
			mCursor.moveToNext();
		}
		mCursor.close();

		return mArrayList;
	}

	/*
	 * Return search attributes
	 */
	public synchronized ArrayList<String> readSearchSessionAttributes() {

		// Lists the distinct names of attribute groups flagged showOnSearch = 1; the condition
		// attributeID=attributeGroupID picks the row that heads its own group. The executed
		// statement orders by attributeName under SQLite's default binary collation, so upper-case
		// names come before lower-case ones.
		ArrayList<String> mArrayList = new ArrayList<String>();

		Cursor mCursor = null;

		db = dbHelper.getReadableDatabase();
		try {

			String strSQL = "SELECT DISTINCT attributeName "
					+ "FROM tblAttributes "
					+ "WHERE attributeID=attributeGroupID "
					+ "AND showOnSearch = 1 " + "ORDER BY UPPER(attributeName);";
			Log.d(TAG, "SQL" + strSQL);
			strSQL = "SELECT DISTINCT attributeName "
					+ "FROM tblAttributes "
					+ "WHERE attributeID=attributeGroupID "
					+ "AND showOnSearch = 1 " + "ORDER BY attributeName;";

			mCursor = db.rawQuery(strSQL, null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				mArrayList.add(mCursor.getString(mCursor
						.getColumnIndex("attributeName")));
				mCursor.moveToNext();
			}
			mCursor.close();

		} catch (SQLException e) {
			db.close();

			if (mCursor != null) {
				mCursor.close();
			}

			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		return mArrayList;
	}

	/*
	 * Return program attributes
	 */
	public synchronized ArrayList<String> readProgramAttributes() {

		// Same as readSearchSessionAttributes for groups flagged showOnProgram = 1.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor = null;

		db = dbHelper.getReadableDatabase();
		try {

			String strSQL = "SELECT DISTINCT attributeName "
					+ "FROM tblAttributes "
					+ "WHERE attributeID=attributeGroupID "
					+ "AND showOnProgram = 1 " + "ORDER BY UPPER(attributeName);";
			Log.d(TAG, "SQL" + strSQL);
			strSQL = "SELECT DISTINCT attributeName "
					+ "FROM tblAttributes "
					+ "WHERE attributeID=attributeGroupID "
					+ "AND showOnProgram = 1 " + "ORDER BY attributeName;";

			mCursor = db.rawQuery(strSQL, null);
			Log.d(TAG, "mCursor:" + mCursor);
			if (mCursor != null) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					mArrayList.add(mCursor.getString(mCursor
							.getColumnIndex("attributeName")));
					mCursor.moveToNext();
				}

				mCursor.close();
			}

		} catch (SQLException e) {
			db.close();

			if (mCursor != null) {
				mCursor.close();
			}

			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		return mArrayList;
	}

	/*
	 * Return search attribute values
	 */
	public synchronized Cursor readSearchSessionAttributeValues(
			String attributeNames) {

		// Returns an open cursor of one attribute name's search values, led by a synthetic 'ALL'
		// row with ID 0. That row sorts first through its '#' key, and because it is taken from
		// tblAttributes, UNION folds it into one row. Only values with showOnSearch = 1 are
		// listed.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor = null;

		db = dbHelper.getReadableDatabase();
		try {
			String strSQL = "SELECT 0 as _id,  0 as attributeID,"
					+ "'ALL' AS attributeValue , 0 as selected, "
					+ "'#' as orderby  "
					+ "FROM tblAttributes "
					+ "UNION "
					+ "SELECT attributeID as _id, tblAttributes.attributeID, attributeValue, selected, attributeValue as 'orderby' "
					+ "FROM tblAttributes " + "WHERE showOnSearch = 1 "
					+ "AND attributeName = ? "
					+ "ORDER BY orderby;";

			Log.d(TAG, "SQL" + strSQL);

			mCursor = db.rawQuery(strSQL, new String[] { attributeNames });

		} catch (SQLException e) {
			db.close();
			Log.d(TAG, "Can not get session attribute");
			return null;
		}

		return mCursor;
	}

	/*
	 * Return barcode list that fall under a session
	 */
	public synchronized ArrayList<String> readBarcodesFromSession(int sessionID) {

		// Collects the distinct barcodeSessionID values of one session, ascending, as strings;
		// null on an SQLException.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {
			String strSQL = "SELECT DISTINCT barcodeSessionID "
					+ "from tblBarcodes " + "WHERE sessionID = " + sessionID
					+ " " + "ORDER BY barcodeSessionID;";

			mCursor = db.rawQuery(strSQL, null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				mArrayList.add(mCursor.getString(mCursor
						.getColumnIndex("barcodeSessionID")));
				mCursor.moveToNext();
			}
			mCursor.close();

		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "No such a table name");
			return null;
		}

		return mArrayList;
	}

	/*
	 * Return wishlist session IDs
	 */
	public synchronized ArrayList<String> returnSessionWishlist() {

		// Collects every distinct session ID in the wishlist, online or offline, as strings.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {
			mCursor = db.rawQuery(
					"SELECT DISTINCT sessionID from tblCustomer_wishlist;",
					null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				mArrayList.add(mCursor.getString(mCursor
						.getColumnIndex("sessionID")));
				mCursor.moveToNext();
			}
			mCursor.close();

		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "No such a table name");
			return null;
		}

		return mArrayList;
	}

	/*
	 * Delete and insert Barcode list
	 */
	public synchronized void updateBarcodes(List<Barcode> listOfBarcodes,
			String barcodeSessionIDs_Remove) {
		// Syncs the barcode table in one transaction: it inserts every barcode in the list, then
		// deletes the rows named in the comma list of barcodeSessionIDs to remove. Any exception
		// in that part ends the transaction without marking it successful, so both the inserts and
		// the deletes roll back.
		long tmpResult = 0;

		Log.d(TAG, "updateBarcodes::size::" + listOfBarcodes.size());
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();

		// The cached images are found and removed before the delete below, because the lookup
		// needs the barcode rows to still exist. Every barcode image of each affected session is
		// removed, not only those of the barcodes being deleted, and file deletions stay done even
		// if the transaction rolls back.
		if (barcodeSessionIDs_Remove.length() > 0) {
			// get list of sessionIDs
			String sessionIDs_Remove = returnSessionFromBacodes(barcodeSessionIDs_Remove);

			// once you have all sessions, remove images
			removeSessionBarcodeImages(sessionIDs_Remove);
		}

		try {

			Barcode mBarcode;
			Log.d(TAG, "barcode size: " + listOfBarcodes.size());
			Iterator<Barcode> listOfBarcodeIterator = listOfBarcodes.iterator();
			while (listOfBarcodeIterator.hasNext()) {
				mBarcode = listOfBarcodeIterator.next();
				// insert
				Log.d(TAG,
						"insert barcode: " + mBarcode.getBarcodeSessionID());
				// insert(Barcode) writes through the shared connection that holds the transaction;
				// the helpers called above reassign db but get this same open connection back.
				tmpResult = insert(mBarcode);

				if (tmpResult > 0) {
					Log.d(TAG, "return barcodeID: " + tmpResult);
				}

			}

			// numericList turns the removal list into a numeric IN list; a bad ID throws, and the
			// catch treats that like any other failure.
			if (barcodeSessionIDs_Remove.length() > 0) {
				// remove at the end
				db.delete("tblBarcodes",
						"barcodeSessionID IN (" + numericList(barcodeSessionIDs_Remove)
								+ ")", null);
			}

		} catch (Exception ex) {
			db.endTransaction();
			db.close();
			return;
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/*
	 * Return session IDs based on barcode ID
	 */
	public synchronized String returnSessionFromBacodes(
			String barcodeSessionIDs) {

		// Maps barcode IDs to the distinct session IDs that own them, as a comma list with no
		// trailing comma: barcodes 101 and 102 of session 5 give "5". An SQLException, including a
		// bad ID rejected by numericList, gives an empty string, and the connection stays open.
		String returnSessionIDs = "";
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {
			String strSQL = "SELECT DISTINCT sessionID from tblBarcodes WHERE barcodeSessionID IN ("
					+ numericList(barcodeSessionIDs) + ");";
			mCursor = db.rawQuery(strSQL, null);

			Log.d(TAG, strSQL);

			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				returnSessionIDs += mCursor.getString(mCursor
						.getColumnIndex("sessionID")) + ",";
				mCursor.moveToNext();
			}
			mCursor.close();

			// Trims the trailing comma that follows every appended ID; an empty string is left as
			// it is.
			if (returnSessionIDs.length() > 0) {
				// remove last ,
				returnSessionIDs = returnSessionIDs.substring(0,
						returnSessionIDs.length() - 1);
			}

		} catch (SQLException e) {
			Log.d(TAG, "No such a table name");
			return "";
		}

		return returnSessionIDs;
	}

	/*
	 * Delete barcode image's thumbnails
	 */
	public void removeSessionBarcodeImages(String sessionIDs_Remove) {

		// Deletes the cached barcode images of every barcode in the listed sessions. The
		// connection is left open, and errors, such as an empty list producing IN (), are only
		// logged.
		File mExternalStorageDirectory;

		db = dbHelper.getReadableDatabase();
		try {
			String strSQL = " SELECT barcodeSessionID  "
					+ "from tblBarcodes WHERE sessionID IN ("
					+ numericList(sessionIDs_Remove) + ");";

			Cursor mCursor = db.rawQuery(strSQL, null);

			Log.d(TAG, strSQL);

			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// delete the cached barcode image of each barcode
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Find the dir to save cached images to
					mExternalStorageDirectory = new File(context.getCacheDir()
							+ "/" + TixdevApplication.imageFolderName);
				} else {
					mExternalStorageDirectory = new File(context.getCacheDir()
							+ "/" + TixdevApplication.imageFolderName);
				}

				// The file name is the String hashCode of "barcode" followed by the ID, then .png,
				// in the image folder under the cache directory; both storage branches above give
				// that folder. A negative hash gives a name starting with '-'.
				File file = new File(mExternalStorageDirectory
						.getAbsolutePath()
						+ "/"
						+ ("barcode" + mCursor.getString(mCursor
								.getColumnIndex("barcodeSessionID"))).hashCode()
						+ ".png");

				Log.d(TAG,
						"FILE-DELETEED ::"
								+ mExternalStorageDirectory.getAbsolutePath()
								+ "/"
								+ ("barcode" + mCursor.getString(mCursor
										.getColumnIndex("barcodeSessionID")))
										.hashCode() + ".png");

				// A missing file is only logged.
				if (file.exists()) {
					file.delete();
				} else {
					Log.d(TAG, "DO NOT DELETE FILE - NOT EXIST");
				}

				mCursor.moveToNext();
			}
			mCursor.close();

		} catch (Exception e) {
			Log.d(TAG, "removeSessionBarcode error:" + e.getMessage());
		}

	}

	/*
	 * Insert wishlist entries that are not stored yet
	 */
	public synchronized void updateWishlists(List<String> listOfWishlists) {

		// Adds each session ID from the list as an online wishlist entry unless one is already
		// stored; each check and each insert opens and closes its own connection. A non-numeric ID
		// makes Integer.parseInt throw out of the loop, leaving the earlier entries stored.
		Log.d(TAG, "updateWishlists::size::" + listOfWishlists.size());

		ContentValues values;

		for (int i = 0; i < listOfWishlists.size(); i++) {
			values = new ContentValues();
			values.put("sessionID", listOfWishlists.get(i));
			// offline=false keeps the entry out of readWishlistAddedOffline and lets
			// removeWishlist record its removal for a logged-in user.
			values.put("offline", false);

			Log.d(TAG, "wishlist sessionID : " + listOfWishlists.get(i));

			if (isWishlistExist(Integer.parseInt(listOfWishlists.get(i))) == false) {
				// insert
				Log.d(TAG, "insert wishlist" + listOfWishlists.get(i));
				insertWishlist(values);
			}

		}

	}

	/*
	 * Insert to Wishlist
	 */
	public synchronized long insertWishlist(ContentValues values) {
		// Opens its own connection, inserts with replace-on-conflict and closes the connection in
		// finally; returns -1 on failure.
		long tmpResult = -1;

		db = dbHelper.getReadableDatabase();
		try {
			Log.d(TAG, "insert wishlist");
			tmpResult = db.insertWithOnConflict(
					"tblCustomer_wishlist", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);

		} catch (Exception ex) {
			Log.d(TAG, "insertWishlist error");
			return -1;

		} finally {

			db.close();
		}
		return tmpResult;

	}

	/*
	 * Remove session attribute
	 */
	public synchronized void removeSessionAtt(int sessionID) {

		// Deletes every attribute link of the session. The connection is left open, so
		// insert(Session) can call this in the middle of updateSessions' transaction.
		db = dbHelper.getReadableDatabase();
		try {

			Log.d(TAG, "delete tblSessions_attributes - sessionID" + sessionID);
			db.delete("tblSessions_attributes", "sessionID="
					+ sessionID, null);

		} catch (Exception e) {
			Log.d(TAG, "delete error");
			return;
		}

	}

	/*
	 * Remove session from wishlist
	 */
	public synchronized long removeWishlist(int sessionID, Boolean isLogin) {

		// Deletes the session from the wishlist and returns 1, or -1 on an exception; the
		// connection is closed in finally. When the user is logged in and the entry was synced
		// online (offline = 0), its ID is first written to tblCustomer_wishlist_removed so
		// readWishlistRemovedOffline can report it.
		db = dbHelper.getReadableDatabase();
		try {

			Log.d(TAG, "delete wishlist- sessionID" + sessionID);

			if (isLogin) {

				// isWishlistExistOnline leaves the connection open, which the insert and the
				// delete below need.
				if (isWishlistExistOnline(sessionID)) {

					ContentValues values = new ContentValues();
					values.put("sessionID", sessionID);
					db.insertWithOnConflict(
							"tblCustomer_wishlist_removed", null,
							values, SQLiteDatabase.CONFLICT_REPLACE);

				}
			}

			db.delete("tblCustomer_wishlist", "sessionID="
					+ sessionID, null);

			return 1;

		} catch (Exception e) {
			Log.d(TAG, "delete error");
			return -1;
		} finally {
			db.close();
		}

	}

	/*
	 * Determines if a session is in the wishlist
	 */
	public synchronized Boolean isWishlistExist(int sessionID) {

		// True when a wishlist row with a positive wishlistID exists for the session, online or
		// offline. It closes the connection, so the next caller reopens it through
		// getReadableDatabase.
		int recWishlistID = 0;
		db = dbHelper.getReadableDatabase();

		Cursor mCursor = db.rawQuery(
				" SELECT wishlistID, sessionID  from tblCustomer_wishlist WHERE sessionID ="
						+ sessionID, null);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {

				recWishlistID = mCursor.getInt(mCursor
						.getColumnIndex("wishlistID"));
			}
			mCursor.close();
		}
		db.close();

		if (recWishlistID > 0) {
			return true;
		} else {
			return false;
		}

	}

	/*
	 * Determines if a session is in the wishlist stored online
	 */
	public synchronized Boolean isWishlistExistOnline(int sessionID) {

		// Like isWishlistExist, but counts only rows with offline = 0 and leaves the connection
		// open.
		int recWishlistID = 0;
		db = dbHelper.getReadableDatabase();

		Cursor mCursor = db
				.rawQuery(
						" SELECT wishlistID, sessionID  from tblCustomer_wishlist WHERE sessionID ="
								+ sessionID + " AND offline = 0;", null);

		if (mCursor != null) {
			if (mCursor.moveToFirst()) {

				recWishlistID = mCursor.getInt(mCursor
						.getColumnIndex("wishlistID"));
			}
		}

		if (recWishlistID > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Set attribute selected
	 */
	public void setSelectedAttribute(int attributeID) {

		// Marks one attribute selected=1; errors are only logged and the connection stays open.
		db = dbHelper.getReadableDatabase();
		try {

			db.execSQL("UPDATE tblAttributes SET selected=1 WHERE attributeID="
					+ attributeID);
		} catch (Exception ex) {
			Log.d(TAG, "setSelectedAttribute error");
		}

	}

	/*
	 * Update session status
	 */
	public void updateSessionStatus(String attIDs,
			int incomingSessionStatusType) {

		// Sets sessionStatus to the given value for each session ID in the comma list attIDs:
		// ("4,9", 2) updates sessions 4 and 9. A bad ID makes numericList throw, so the update is
		// skipped and only logged.
		db = dbHelper.getReadableDatabase();
		try {

			String SQL = "UPDATE tblSessions"
					+ " SET sessionStatus =" + incomingSessionStatusType
					+ " WHERE sessionID IN (" + numericList(attIDs) + ");";

			Log.d(TAG, SQL);

			db.execSQL(SQL);
		} catch (Exception ex) {
			Log.d(TAG, "setSessionStatus error");
		}

	}

	/*
	 * Deletes sessions that have been removed
	 */
	public void updateSessionsDeleted(String sessionIDs) {

		// Deletes the sessions in the comma list; this statement leaves their rows in
		// tblSessions_attributes, tblBarcodes and the wishlist tables untouched.
		db = dbHelper.getReadableDatabase();
		try {
			String SQL = "DELETE FROM tblSessions WHERE sessionID IN ("
					+ numericList(sessionIDs) + ")";

			Log.d(TAG, SQL);

			db.execSQL(SQL);
		} catch (Exception ex) {
			Log.d(TAG, "updateSessionsDeleted error");
		}
	}

	/*
	 * Deletes attributes that have been removed
	 */
	public void updateAttributesDeleted(String attributeIDs) {

		// Deletes the attributes in the comma list; an invalid ID skips the whole delete and
		// leaves only a log entry.
		db = dbHelper.getReadableDatabase();
		try {
			String SQL = "DELETE FROM tblAttributes WHERE attributeID IN ("
					+ numericList(attributeIDs) + ")";

			Log.d(TAG, SQL);
			db.execSQL(SQL);
		} catch (Exception ex) {
			Log.d(TAG, "updateAttributesDeleted error");
		}

	}

	/*
	 * Set the venue selected
	 */
	public void setSelectedVenue(int venueID) {

		// Marks one venue selected=1 by its int ID; errors are only logged.
		db = dbHelper.getReadableDatabase();
		try {
			String SQL = "UPDATE tblVenues " + "SET selected = 1 "
					+ "WHERE venueID=" + venueID;

			db.execSQL(SQL);
		} catch (Exception ex) {
			Log.d(TAG, "setSelectedAttribute error");
		}
	}

	/*
	 * release attribute from search
	 */
	public void clearSelectedAttribute(int attributeID) {

		// Clears the selected flag of one attribute.
		db = dbHelper.getReadableDatabase();
		try {
			db.execSQL("UPDATE tblAttributes SET selected=0 WHERE attributeID="
					+ attributeID);
		} catch (Exception ex) {
			Log.d(TAG, "clearSelectedAttribute error");
		}

	}

	/*
	 * release attributes from search
	 */
	public void clearSelectedAttributes(String attributeName) {

		// Clears the selected flag of every attribute with this name; the name is bound through
		// the Object[] argument.
		db = dbHelper.getReadableDatabase();
		try {
			db.execSQL("UPDATE tblAttributes SET selected=0 WHERE attributeName=?;",
					new Object[] { attributeName });
		} catch (Exception ex) {
			Log.d(TAG, "clearSelectedAttribute error");
		}
	}

	/*
	 * Release all selected venues
	 */
	public void clearAllSelectedVenues() {

		// Clears the selected flag on every venue.
		db = dbHelper.getReadableDatabase();

		try {
			db.execSQL("UPDATE tblVenues SET selected=0;");
		} catch (Exception ex) {
			Log.d(TAG, "clearSelectedVenues error");
		}
	}

	/*
	 * Return selected venue names
	 */
	public synchronized ArrayList<String> readSelectedVenuesFromDatabase() {

		// Returns the names of the selected venues in name order; the cursor is read and closed
		// after the try, and the connection stays open.
		ArrayList<String> mArrayList = new ArrayList<String>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {
			String SQL = "SELECT venueName FROM tblVenues "
					+ "WHERE selected = 1 ORDER BY venueName;";

			Log.d(TAG, "SQL" + SQL);
			mCursor = db.rawQuery(SQL, null);
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "Can not readSelectedVenuesFromDatabase");
			return null;
		}

		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			mArrayList.add(mCursor.getString(mCursor.getColumnIndex("venueName")));
			mCursor.moveToNext();
		}
		mCursor.close();

		return mArrayList;
	}

	/*
	 * release all attributes from search
	 */
	public void clearAllSelectedAttributes() {

		// Clears the selected flag on every attribute.
		db = dbHelper.getReadableDatabase();
		try {
			db.execSQL("UPDATE tblAttributes SET selected=0");
		} catch (Exception ex) {
			Log.d(TAG, "clearSelectedAttribute error");
		}
	}

	/*
	 * Remove list of attributes
	 */
	public void removeAttributes(String attributeIDs) {

		// attributeIDs is appended directly after IN, so it must already carry its parentheses,
		// for example "(3,4)".
		db = dbHelper.getReadableDatabase();
		try {
			db.execSQL("DELETE FROM tblAttributes WHERE attributeID IN "
					+ attributeIDs);
		} catch (Exception ex) {
			Log.d(TAG, "clearSelectedAttribute error");
		}
	}

	/*
	 * Insert news list
	 */
	public synchronized Boolean updateNews(List<News> listOfNews)
			throws ParseException, XmlPullParserException {

		// Stores each news item through insert(News) and returns true when at least one insert
		// gave a positive row ID; an empty list returns false. Each item opens and closes its own
		// connection, so there is no shared transaction here.
		long tmpResult = 0;
		Boolean isNewsUpdated = false;

		News mNews;
		Log.d(TAG, "number of news returned: " + listOfNews.size());

		if (listOfNews.size() > 0) {

			Iterator<News> listOfNewsIterator = listOfNews.iterator();
			while (listOfNewsIterator.hasNext()) {
				mNews = listOfNewsIterator.next();
				// insert
				tmpResult = insert(mNews);
				if (tmpResult > 0) {
					// at least one news item was inserted
					isNewsUpdated = true;
				}
			}
		}

		return isNewsUpdated;
	}

	/*
	 * Insert sessions list
	 */
	public synchronized Boolean updateSessions(List<Session> listOfSessions) {

		// Stores all sessions in one transaction, so the many inserts commit once, and returns
		// true when at least one row ID was positive. A row whose insert fails inside
		// insertSession only yields -1 and does not stop the loop, while an exception escaping
		// insert(Session), such as from a null date, reaches the catch below.
		long tmpResult = 0;
		Boolean isSessionUpdated = false;

		Log.d(TAG, "session List size:::" + listOfSessions.size());

		db = dbHelper.getReadableDatabase();
		// The transaction must start before the loop, because the insert helpers write through
		// this same connection.
		db.beginTransaction();

		try {

			Session tmpSession;
			Iterator<Session> listOfSessionsIterator = listOfSessions
					.iterator();
			while (listOfSessionsIterator.hasNext()) {
				tmpSession = listOfSessionsIterator.next();
				// insert
				tmpResult = insert(tmpSession);
				if (tmpResult > 0) {
					isSessionUpdated = true;
				}

			}

		} catch (Exception ex) {
			db.endTransaction();
			db.close();
			return false; // rolled back: nothing was stored
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		return isSessionUpdated;
	}

	/*
	 * Insert venue list
	 */
	public synchronized Boolean updateVenues(List<Venue> listOfVenues) {

		// Same transaction pattern as updateSessions, for venues.
		long tmpResult = 0;
		Boolean isVenueUpdated = false;

		db = dbHelper.getReadableDatabase();
		db.beginTransaction();

		try {

			Venue tmpVenue;
			Iterator<Venue> listOfVenuesIterator = listOfVenues.iterator();
			while (listOfVenuesIterator.hasNext()) {
				tmpVenue = listOfVenuesIterator.next();
				// insert
				tmpResult = insert(tmpVenue);
				if (tmpResult > 0) {
					isVenueUpdated = true;
				}

			}

		} catch (Exception ex) {
			Log.d(TAG, "INSERT VENUE FAIL:");
			db.endTransaction();
			db.close();
			return false; // rolled back: nothing was stored
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		return isVenueUpdated;
	}

	/*
	 * Delete venues that have been deleted
	 */
	public synchronized void updateVenueDeleted(String venueIDs) {

		// Deletes the venues in the comma list in one statement; sessions that point at them are
		// left in place.
		db = dbHelper.getReadableDatabase();
		try {
			String SQL = "DELETE FROM tblVenues"
					+ " WHERE venueID IN (" + numericList(venueIDs) + ")";

			Log.d(TAG, SQL);

			db.execSQL(SQL);
		} catch (Exception ex) {
			Log.d(TAG, "updateVenueDeleted error");
		}
	}

	/*
	 * Insert attributes list
	 */
	public synchronized Boolean updateAttributes(List<Attribute> listOfAttributes) {

		// Same transaction pattern as updateSessions, for attributes.
		long tmpResult = 0;
		Boolean isAttributeUpdated = false;

		Log.d(TAG, "listOfAttributes size::" + listOfAttributes.size());

		db = dbHelper.getReadableDatabase();
		db.beginTransaction();

		try {

			Attribute tmpAttributes;
			Iterator<Attribute> listOfAttributesIterator = listOfAttributes
					.iterator();
			while (listOfAttributesIterator.hasNext()) {
				tmpAttributes = listOfAttributesIterator.next();
				// insert
				tmpResult = insert(tmpAttributes);
				if (tmpResult > 0) {
					isAttributeUpdated = true;
				}

			}

		} catch (Exception ex) {
			db.endTransaction();
			db.close();
			return false; // rolled back: nothing was stored
		}

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

		return isAttributeUpdated;
	}

	/*
	 * Update venue distances from the current location
	 */
	public void updateCurrentLoc() {

		// Stores in tblVenues.distance the result of the application's distance2 between each
		// venue's coordinates and the shared current position, all in one transaction. The
		// transaction is marked successful even after an outer error, so every update made before
		// it is kept, and the connection is not closed.
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();

		try {
			Cursor mCursor = db.rawQuery("SELECT venueID,latitude,longitude "
					+ "FROM tblVenues;", null);

			// The current position is read once, before the loop, so every venue is measured from
			// the same point.
			double lat_b = TixdevApplication.latitude;
			double lng_b = TixdevApplication.longitude;
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				// a venue whose coordinates do not parse keeps no distance; the next one goes on
				try {
					int venueID = Integer.parseInt(mCursor.getString(mCursor
							.getColumnIndex("venueID")));
					double lat_a = Double.parseDouble(mCursor.getString(mCursor
							.getColumnIndex("latitude")));
					double lng_a = Double.parseDouble(mCursor.getString(mCursor
							.getColumnIndex("longitude")));

					float dis = TixdevApplication.distance2(lat_a, lng_a, lat_b,
							lng_b);

					// The float goes into the statement as its decimal text;
					// readVenuesFromDatabase later buckets and orders by this column.
					db.execSQL("UPDATE tblVenues SET distance= " + dis
							+ " WHERE venueID=" + venueID);

					Log.d(TAG, "distance:" + dis);
				} catch (Exception ex) {
					Log.d(TAG, "updateCurrentLoc error" + ex.getMessage());
				}
				mCursor.moveToNext();
			}
			mCursor.close();

		} catch (Exception ex) {
			Log.d(TAG, "updateCurrentLoc error" + ex.getMessage());
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/*
	 * Update barcode session rating
	 */
	public void updateBarcodeSessionRating(int barcodeSessionID, float rating) {

		// Stores the rating for one barcode, with the float placed in the SQL text as Java prints
		// it, for example 3.5; the connection is closed in finally.
		db = dbHelper.getReadableDatabase();
		try {

			String SQL = "UPDATE tblBarcodes SET sessionRating ="
					+ rating + " WHERE barcodeSessionID = "
					+ barcodeSessionID + ";";
			Log.d(TAG, SQL);
			db.execSQL(SQL);

		} catch (Exception e) {
			Log.d(TAG, "updateBarcodeSessionRating error");
			return;

		} finally {

			db.close();
		}

	}

	/*
	 * Update session rating
	 */
	public void updateSessionRating(int sessionID, float rating) {

		// Same for a session row; tblsessions resolves to tblSessions because SQLite table names
		// ignore case.
		db = dbHelper.getReadableDatabase();
		try {

			String SQL = "UPDATE tblsessions SET sessionRating =" + rating
					+ " WHERE sessionID = " + sessionID + ";";
			Log.d(TAG, SQL);
			db.execSQL(SQL);

		} catch (Exception e) {
			Log.d(TAG, "updateSessionRating error");
			return;

		} finally {

			db.close();
		}

	}

	/*
	 * Determines if session has been voted
	 */
	public boolean isVoted(int barcodeSessionID) {

		// True when the barcode row has a rating above 0 and a positive barcodeSessionID; a
		// missing row or a rating of 0 gives false. Closes the connection on every path.
		Cursor mCursor = null;

		int recSessionAttID = 0;

		db = dbHelper.getReadableDatabase();

		Log.d(TAG,
				"SELECT barcodeSessionID FROM tblBarcodes WHERE sessionRating > 0 AND barcodeSessionID  = "
						+ barcodeSessionID);

		try {

			mCursor = db.rawQuery(
					"SELECT barcodeSessionID FROM tblBarcodes WHERE sessionRating > 0 AND barcodeSessionID  = "
							+ barcodeSessionID, null);

			if (mCursor != null) {
				if (mCursor.moveToFirst()) {

					recSessionAttID = mCursor.getInt(mCursor
							.getColumnIndex("barcodeSessionID"));
				}
			}
		} catch (Exception e) {

			Log.d(TAG,
					"(isVoted ERROR):SELECT barcodeSessionID FROM tblBarcodes WHERE sessionRating > 0 AND barcodeSessionID  = "
							+ barcodeSessionID);

			if (mCursor != null) {
				mCursor.close();
			}

			db.close();

			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			db.close();
		}

		if (recSessionAttID > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Return venue list
	 */
	public synchronized ArrayList<Venue> returnVenuelist(boolean isFestivalVenue) {

		// Builds Venue objects for either category 'venue' or every other category, ordered by
		// name. A row whose Venue construction throws NumberFormatException is skipped and the
		// rest are still returned; on an SQLException null is returned.
		ArrayList<Venue> mArrayList = new ArrayList<Venue>();
		Cursor mCursor;

		db = dbHelper.getReadableDatabase();
		try {
			if (isFestivalVenue) {
				// loads all venue
				mCursor = db.rawQuery(
						"SELECT venueID, venueName, address, latitude, longitude, pinIcon from tblVenues WHERE LOWER(category) = 'venue' ORDER BY venueName;",
						null);

				Log.d(TAG,
						"isFestivalVenue:"
								+ isFestivalVenue
								+ "- SELECT venueID, venueName, address, latitude, longitude, pinIcon from tblVenues WHERE LOWER(category) = 'venue' ORDER BY venueName;");

			} else {
				// loads other venue less venue
				mCursor = db.rawQuery(
						"SELECT venueID, venueName, address, latitude, longitude, pinIcon from tblVenues WHERE LOWER(category) <> 'venue' ORDER BY venueName;",
						null);

				Log.d(TAG,
						"isFestivalVenue:"
								+ isFestivalVenue
								+ "SELECT venueID, venueName, address, latitude, longitude, pinIcon from tblVenues WHERE LOWER(category) <> 'venue' ORDER BY venueName;");

			}
			if (mCursor != null) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					try {

						Venue mVenue = new Venue(mCursor.getInt(mCursor
								.getColumnIndex("venueID")),
								mCursor.getString(mCursor
										.getColumnIndex("venueName")),
								mCursor.getString(mCursor
										.getColumnIndex("address")),
								mCursor.getString(mCursor
										.getColumnIndex("latitude")),
								mCursor.getString(mCursor
										.getColumnIndex("longitude")),
								mCursor.getString(mCursor
										.getColumnIndex("pinIcon")));

						mArrayList.add(mVenue);
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					mCursor.moveToNext();
				}
			}

			mCursor.close();
			db.close();

		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "No such a table name");
			return null;
		}

		return mArrayList;
	}

	/*
	 * Return child sessions
	 */
	public synchronized Cursor returnChildSessions(int parentSessionID)
			throws SQLException {

		// Returns an open cursor with one row per distinct child name of the parent session, the
		// name doubling as _id.
		Cursor mCursor = null;

		db = dbHelper.getReadableDatabase();
		try {

			// Sorting and the sortSessionName column drop every '¡' from the name, so a title that
			// starts with it sorts by its next letter.
			String orderbySQL = "ltrim(rtrim(replace( ifnull(tblSessions.sessionName,''),'¡', ''))) COLLATE NOCASE";
			String WhereClause = " WHERE parentSessionID = " + parentSessionID;

			String SQLQuery = "SELECT  DISTINCT tblSessions.sessionName _id,   "
					+ "replace( ifnull(tblSessions.sessionName,''),'¡', '') as sortSessionName, "
					+ "ifnull(tblSessions.sessionName,'') as sessionName, "
					+ "'" + TixdevApplication.sessionImageURL_60
					+ "' || tblSessions.sessionImage as sessionImageURL, "
					+ " ifnull(tblSessions.sessionDesc, '') as sessionDesc  "
					+ "FROM tblSessions"
					+ WhereClause
					+ " ORDER BY "
					+ orderbySQL + ";";

			Log.d(TAG, SQLQuery);
			mCursor = db.rawQuery(SQLQuery, null);

		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "Error returnChildSessions - sessionID:"
					+ parentSessionID);
			return null;
		}

		return mCursor;
	}

	/*
	 * Get writers
	 */

	public synchronized Cursor readWritersFromDatabase(int attributeMode,
			String searchOption, int offset, Boolean sortAZ)
			throws SQLException {
		// With sortAZ, returns an open cursor over attributes named 'Writer'. The LEFT OUTER JOINs
		// bring session columns into scope, and DISTINCT folds the repeated writer rows they
		// produce. A non-empty searchOption must be a complete SQL condition, because it is
		// appended after AND as given.
		Cursor mCursor = null;
		String SQLQuery = "";

		db = dbHelper.getReadableDatabase();
		try {

			if (sortAZ) {

				SQLQuery = "SELECT DISTINCT tblAttributes.attributeID _id, tblAttributes.attributeID, "
						+ "attributeName, attributeValue ,  "
						+ "SUBSTR(attributeDesc,0, 45) as subAttributeDesc, attributeDesc "
						+ "FROM tblAttributes "
						+ "LEFT OUTER JOIN TblSessions_attributes ON  tblAttributes.attributeID = TblSessions_attributes.attributeID "
						+ "LEFT OUTER JOIN tblSessions ON TblSessions_attributes.sessionID = tblSessions.sessionID "
						+ "WHERE attributeName = 'Writer'";

				if (searchOption.length() > 0) {
					SQLQuery += " AND " + searchOption;
				}

				SQLQuery += " ORDER BY attributeValue;";
			}

			Log.d(TAG, "Load venue, SQL " + SQLQuery);
			mCursor = db.rawQuery(SQLQuery, null);
		} catch (SQLException e) {
			db.close();

			Log.d(TAG, "error loading venues");
			return null;
		}

		return mCursor;
	}

}
