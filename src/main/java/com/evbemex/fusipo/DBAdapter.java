/*
 * Wraps one SQLite database. Each open creates any of the five tables that are missing and seeds
 * the operating modes and products; the first creation also stores template flight 1. Callers
 * build the adapter, call open() to get the writable database, use the query and write methods,
 * then call close(). The private query helper binds every argument as text and leaves the cursor
 * on its first row, and count reads the first column of that row. Location points are keyed by
 * flight id like flights, and new_idflight looks past the highest id in both tables.
 */
package com.evbemex.fusipo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite layer: flights and templates, the logged track points, the sent tracks, the
 * operating modes and the products. Every cursor comes back on its first row.
 */
public class DBAdapter {

	/**
	 * Seeded in array order: the element at index i becomes IDMODE i + 1 with code "M" + (i + 1).
	 * For example, "Best ROC in type" becomes row 2, with code M2.
	 */
	static final String[] MODES = {"Choose from list below", "Best ROC in type", "Best ROC in type for pilot",
			"Best ROC in type closest conditions", "Best ROC in type for pilot closest conditions"};
	/**
	 * Each pair is a SKU followed by a description. getProducts orders by SKU, and these three
	 * strings already sort in the listed order.
	 */
	static final String[][] PRODUCTS = {{"00.fsp.premium", "Premium: unlimited flights"},
			{"20.fsp.500flights", "500 flights"}, {"21.fsp.200flights", "200 flights"}};

	private final DatabaseHelper helper;
	/**
	 * Null until open() runs. Every query and write goes through this field, so they fail if
	 * called before open().
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		helper = new DatabaseHelper(ctx.getApplicationContext());
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
			// Version 1 with the default cursor factory. The tables are created in onOpen with IF
			// NOT EXISTS, and onUpgrade is empty.
			super(ctx, GPSLoggerService.DATABASE_NAME, null, 1);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			StringBuilder rocs = new StringBuilder();
			// Builds "ROC1 INTEGER, " through "ROC18 INTEGER, ". The trailing comma and space join
			// onto the ROD column that follows in the CREATE statement.
			for (int i = 1; i <= 18; i++) rocs.append("ROC").append(i).append(" INTEGER, ");
			// IF NOT EXISTS makes each statement do nothing when its table is already there, so
			// running on every open only adds missing tables. Existing tables are not altered.
			db.execSQL("CREATE TABLE IF NOT EXISTS FLIGHTS (IDFLIGHT INTEGER PRIMARY KEY, DATE TEXT, QNH INTEGER, ALTIMETER TEXT,"
					+ " TEMPERATURE INTEGER, AIRPLANE TEXT, REGISTRATION TEXT, PILOT TEXT, FUEL INTEGER, PAX INTEGER,"
					+ " TIMESTART TEXT, TIMEEND TEXT, TIMETAKEOFF TEXT, TIMELANDING TEXT, " + rocs
					+ "ROD INTEGER, STOP1 INTEGER, STOP2 INTEGER, STOP3 INTEGER, ISFLIGHT TEXT, ISGUIDE TEXT, REMARKS TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS LOCATION_POINTS (IDFLIGHT INTEGER, GMTTIMESTAMP VARCHAR, LATITUDE REAL, LONGITUDE REAL,"
					+ "ALTITUDE REAL, ACCURACY REAL, SPEED REAL, BEARING REAL)");
			db.execSQL("CREATE TABLE IF NOT EXISTS SENTFLIGHTS (IDFLIGHT INTEGER, SENTDATE TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS OPERATING_MODES (IDMODE INTEGER PRIMARY KEY, CODE TEXT, DESCRIPTION TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS PRODUCTS (SKU TEXT PRIMARY KEY, DESCRIPTION TEXT)");
			for (int i = 0; i < MODES.length; i++) {
				// INSERT OR IGNORE skips a row whose IDMODE already exists, so reopening never
				// duplicates the modes, and an existing row keeps whatever text it has.
				db.execSQL("INSERT OR IGNORE INTO OPERATING_MODES VALUES (?, ?, ?)", new Object[] {i + 1, "M" + (i + 1), MODES[i]});
			}
			// Each product is keyed by SKU, so it is added once. execSQL binds the two strings of
			// each pair to the two placeholders.
			for (String[] p : PRODUCTS) db.execSQL("INSERT OR IGNORE INTO PRODUCTS VALUES (?, ?)", p);
		}

		/** A new install starts with template flight 1, the flight that the NEW page's defaults describe. */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// On a fresh database SQLiteOpenHelper calls onCreate before onOpen, so this calls
			// onOpen itself to have the tables in place before inserting. The later onOpen then
			// finds them present and ignores the seed rows.
			onOpen(db);
			ContentValues v = flightValues(Utils.fecha_actual(), "1013", "2992", 13, "C182", "XXXXX", "SELF", 100, 100,
					"0000", "0000", "0000", "0000", 1000, 12500, 0, 0, false, true, null);
			// ROC1 to ROC13 fall from 800 in steps of 40: ROC1 = 840 - 40 = 800, ROC2 = 760, and
			// so on down to ROC13 = 320. ROC14 to ROC18 are 0.
			for (int i = 1; i <= 18; i++) v.put("ROC" + i, i <= 13 ? 840 - 40 * i : 0);
			// A fixed id of 1 is used, since the table is empty at this point.
			v.put("IDFLIGHT", 1);
			db.insert("FLIGHTS", null, v);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() {
		// Returns this so calls can be chained. The helper hands back its already-open database if
		// it has one.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closes the helper's database. The adapter can be opened again afterwards, as the tests
		// do.
		helper.close();
	}

	private Cursor query(String sql, Object... args) {
		String[] a = new String[args.length];
		// Each argument is bound as text, so an int 5 becomes "5" and a null becomes "null". A
		// cursor with no rows is left past its end.
		for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
		Cursor c = db.rawQuery(sql, a);
		c.moveToFirst();
		return c;
	}

	private int count(String sql, Object... args) {
		Cursor c = query(sql, args);
		// Reads the first column of the first row, giving 0 when no row comes back. The cursor is
		// closed before returning.
		int n = c.getCount() > 0 ? c.getInt(0) : 0;
		c.close();
		return n;
	}

	/** The next free flight id, above every id in FLIGHTS and LOCATION_POINTS. Reserves nothing. */
	public int new_idflight() {
		// Takes the larger of the two tables' highest ids, treating an empty table as 0, and adds
		// one. With template 1 alone this gives 2; after a point is logged for flight 9 it gives
		// 10, even though flight 9 has no FLIGHTS row. Calling it again before any insert returns
		// the same id.
		return 1 + count("SELECT MAX(IFNULL((SELECT MAX(IDFLIGHT) FROM FLIGHTS), 0), IFNULL((SELECT MAX(IDFLIGHT) FROM LOCATION_POINTS), 0))");
	}

	/**
	 * Covers every FLIGHTS column except ROC1 to ROC18 and IDFLIGHT. Booleans are stored as the
	 * texts "true" and "false", which getTemplatesCursor matches against.
	 */
	private static ContentValues flightValues(String date, String qnh, String altimeter, int temperature, String airplane,
			String registration, String pilot, int fuel, int pax, String timestart, String timeend, String timetakeoff,
			String timelanding, int rod, int stop1, int stop2, int stop3, boolean isflight, boolean isguide, String remarks) {
		ContentValues v = new ContentValues();
		v.put("DATE", date);
		v.put("QNH", qnh);
		v.put("ALTIMETER", altimeter);
		v.put("TEMPERATURE", temperature);
		v.put("AIRPLANE", airplane);
		v.put("REGISTRATION", registration);
		v.put("PILOT", pilot);
		v.put("FUEL", fuel);
		v.put("PAX", pax);
		v.put("TIMESTART", timestart);
		v.put("TIMEEND", timeend);
		v.put("TIMETAKEOFF", timetakeoff);
		v.put("TIMELANDING", timelanding);
		v.put("ROD", rod);
		v.put("STOP1", stop1);
		v.put("STOP2", stop2);
		v.put("STOP3", stop3);
		v.put("ISFLIGHT", Boolean.toString(isflight));
		v.put("ISGUIDE", Boolean.toString(isguide));
		v.put("REMARKS", remarks);
		return v;
	}

	public long insert_flight(int idflight, String date, String qnh, String altimeter, int temperature, String airplane,
			String registration, String pilot, int fuel, int pax, String timestart, String timeend, String timetakeoff,
			String timelanding, int roc1, int roc2, int roc3, int roc4, int roc5, int roc6, int roc7, int roc8, int roc9,
			int roc10, int roc11, int roc12, int roc13, int roc14, int roc15, int roc16, int roc17, int roc18, int rod,
			int stop1, int stop2, int stop3, boolean isflight, boolean isguide, String remarks) {
		ContentValues v = flightValues(date, qnh, altimeter, temperature, airplane, registration, pilot, fuel, pax,
				timestart, timeend, timetakeoff, timelanding, rod, stop1, stop2, stop3, isflight, isguide, remarks);
		int[] roc = {roc1, roc2, roc3, roc4, roc5, roc6, roc7, roc8, roc9, roc10, roc11, roc12, roc13, roc14, roc15, roc16, roc17, roc18};
		// ROCn is taken from index n - 1 of the array.
		for (int i = 0; i < roc.length; i++) v.put("ROC" + (i + 1), roc[i]);
		v.put("IDFLIGHT", idflight);
		return db.insert("FLIGHTS", null, v);
	}

	/** Updates a flight's data, leaving ROC1..ROC18 as they are. */
	public int update_flight_light(int idflight, String date, String qnh, String altimeter, int temperature, String airplane,
			String registration, String pilot, int fuel, int pax, String timestart, String timeend, String timetakeoff,
			String timelanding, int rod, int stop1, int stop2, int stop3, boolean isflight, boolean isguide, String remarks) {
		// The values carry no ROC columns and no IDFLIGHT, so those stay as stored. Returns the
		// number of rows changed, which is 0 for an unknown id.
		return db.update("FLIGHTS", flightValues(date, qnh, altimeter, temperature, airplane, registration, pilot, fuel, pax,
				timestart, timeend, timetakeoff, timelanding, rod, stop1, stop2, stop3, isflight, isguide, remarks),
				"IDFLIGHT = ?", new String[] {Integer.toString(idflight)});
	}

	public int delete_flight(int idflight) {
		// Removes only the FLIGHTS row. The flight's points and sent records remain, so
		// new_idflight still counts past the flight if it had points.
		return db.delete("FLIGHTS", "IDFLIGHT = ?", new String[] {Integer.toString(idflight)});
	}

	/** The flight's row, or null when there is no such flight. */
	public Cursor getFlight(int idflight) {
		Cursor c = query("SELECT * FROM FLIGHTS WHERE IDFLIGHT = ?", idflight);
		// An empty cursor is closed here so that callers only have to check for null.
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		return c;
	}

	public boolean existsFlight(int idflight) {
		return count("SELECT COUNT(*) FROM FLIGHTS WHERE IDFLIGHT = ?", idflight) > 0;
	}

	public Cursor getFlightsCursor() {
		return query("SELECT * FROM FLIGHTS ORDER BY IDFLIGHT");
	}

	public Cursor getTemplatesCursor() {
		// Matches the text "true" that flightValues writes for isguide.
		return query("SELECT * FROM FLIGHTS WHERE ISGUIDE = 'true' ORDER BY IDFLIGHT");
	}

	/** Flights dated from desde to hasta, both included. */
	public Cursor getFlightsCursorByDate(String desde, String hasta) {
		// DATE is text, so the bounds are compared as strings. Fixed-width digit dates such as
		// 20260101 still sort in date order this way.
		return query("SELECT * FROM FLIGHTS WHERE DATE >= ? AND DATE <= ? ORDER BY IDFLIGHT", desde, hasta);
	}

	/**
	 * Flights of this airplane and pilot, with this fuel, PAX and altitude (the last stop above 0).
	 * An empty text or a 0 leaves that filter out.
	 */
	public Cursor getFlightsSelectiveCursor(String airplane, String pilot, int fuel, int pax, int altitude) {
		// Each filter is bound twice: once to test for its "off" value and once to match. Because
		// numbers arrive as text, they are compared with '0', and altitude is cast back to an
		// integer. Altitude is checked against STOP3 if it is above 0, else STOP2 if it is above
		// 0, else STOP1. For example, STOP1 = 12500 with STOP2 = STOP3 = 0 matches altitude 12500.
		return query("SELECT * FROM FLIGHTS WHERE (? = '' OR AIRPLANE = ?) AND (? = '' OR PILOT = ?)"
				+ " AND (? = '0' OR FUEL = ?) AND (? = '0' OR PAX = ?)"
				+ " AND (? = '0' OR (CASE WHEN STOP3 > 0 THEN STOP3 WHEN STOP2 > 0 THEN STOP2 ELSE STOP1 END) = CAST(? AS INTEGER)) ORDER BY IDFLIGHT",
				airplane, airplane, pilot, pilot, fuel, fuel, pax, pax, altitude, altitude);
	}

	/**
	 * Longitude comes before latitude in the parameters, but each value goes to its own column.
	 * All the numbers are passed as text.
	 */
	public long insert_Location(int idflight, String gmttimestamp, String longitude, String latitude, String altitude,
			String accuracy, String speed, String bearing) {
		ContentValues v = new ContentValues();
		v.put("IDFLIGHT", idflight);
		v.put("GMTTIMESTAMP", gmttimestamp);
		v.put("LATITUDE", latitude);
		v.put("LONGITUDE", longitude);
		v.put("ALTITUDE", altitude);
		v.put("ACCURACY", accuracy);
		v.put("SPEED", speed);
		v.put("BEARING", bearing);
		return db.insert("LOCATION_POINTS", null, v);
	}

	/** Whether the flight has logged points. */
	public boolean existsPos(String idflight) {
		return count("SELECT COUNT(*) FROM LOCATION_POINTS WHERE IDFLIGHT = ?", idflight) > 0;
	}

	/** The flight's points in time order. */
	public Cursor getLocationsCursor(int idflight) {
		// GMTTIMESTAMP is text, so the order is by string. Fixed-width stamps such as
		// 20260101090000 therefore sort by time.
		return query("SELECT * FROM LOCATION_POINTS WHERE IDFLIGHT = ? ORDER BY GMTTIMESTAMP", idflight);
	}

	/** Every point, by flight and time; newest first when ascending is false. */
	public Cursor getLocationsCursor(boolean ascending) {
		String dir = ascending ? "" : " DESC";
		// The direction applies to both keys, so descending gives the highest flight id first and,
		// within each flight, the newest point first.
		return query("SELECT * FROM LOCATION_POINTS ORDER BY IDFLIGHT" + dir + ", GMTTIMESTAMP" + dir);
	}

	/** The points that row_condition (an SQL WHERE clause) selects, by flight and time. */
	public Cursor getLocationsCursor(String row_condition) {
		// row_condition is pasted in as given, so it needs a leading space and WHERE, as in "
		// WHERE IDFLIGHT = 4 ", or must be empty to select every point.
		return query("SELECT * FROM LOCATION_POINTS" + row_condition + " ORDER BY IDFLIGHT, GMTTIMESTAMP");
	}

	/** The flight's points, newest first. */
	public Cursor getLocationsCursorDesc(int idflight) {
		return query("SELECT * FROM LOCATION_POINTS WHERE IDFLIGHT = ? ORDER BY GMTTIMESTAMP DESC", idflight);
	}

	/** The flight's points, lowest altitude first. */
	public Cursor getLocationsCursorMinAlt(int idflight) {
		// Points without an altitude are left out, so the first row holds the lowest recorded
		// altitude.
		return query("SELECT * FROM LOCATION_POINTS WHERE IDFLIGHT = ? AND ALTITUDE IS NOT NULL ORDER BY ALTITUDE", idflight);
	}

	/** How many flights have points that row_condition (an SQL WHERE clause) selects. */
	public int num_vuelos(String row_condition) {
		// Uses the same row_condition form as getLocationsCursor. DISTINCT counts each flight
		// once, however many points it has.
		return count("SELECT COUNT(DISTINCT IDFLIGHT) FROM LOCATION_POINTS" + row_condition);
	}

	/** How many points the flight has. */
	public int num_vuelos_location(int idflight) {
		return count("SELECT COUNT(*) FROM LOCATION_POINTS WHERE IDFLIGHT = ?", idflight);
	}

	/** The ids of the flights that have points. */
	public Cursor flightsInLocations() {
		return query("SELECT DISTINCT IDFLIGHT FROM LOCATION_POINTS ORDER BY IDFLIGHT");
	}

	public long insert_trackssent(int idflight) {
		ContentValues v = new ContentValues();
		v.put("IDFLIGHT", idflight);
		// Stamps the send with the current date. The table has no key, so sending the same flight
		// again adds another row.
		v.put("SENTDATE", Utils.fecha_actual());
		return db.insert("SENTFLIGHTS", null, v);
	}

	public Cursor getModesCursor() {
		return query("SELECT * FROM OPERATING_MODES ORDER BY IDMODE");
	}

	public Cursor getProducts() {
		return query("SELECT * FROM PRODUCTS ORDER BY SKU");
	}

	/** Every row of the table. */
	public Cursor getGenericCursor(String table) {
		// The table name is concatenated into the SQL rather than bound.
		return query("SELECT * FROM " + table);
	}

	public void generic_exec(String sql) {
		// Runs the statement as given, with no arguments bound.
		db.execSQL(sql);
	}
}
