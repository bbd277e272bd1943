/*
 * Robolectric tests of DBAdapter, each starting from a new install's database that holds template
 * flight 1 only. They cover id allocation across flights and points, storing and partly updating
 * flights, template and selective queries, point ordering and counts, and the rows seeded when the
 * database is created and reopened.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	@Test
	public void newIdIsAboveStoredFlightsAndLoggedPoints() {
		DBAdapter db = Fixtures.open();
		// Only template 1 exists, so the next id is 2.
		assertEquals(2, db.new_idflight());
		Fixtures.flight(3, "C182", "SELF", false);
		db.open();
		// Once flight 3 is stored, the next id is 3 + 1.
		assertEquals(4, db.new_idflight());
		// A point for flight 9, which has no FLIGHTS row, still lifts the next id to 10. Asking
		// twice gives 10 both times because nothing is reserved.
		db.insert_Location(9, "20260101090000", "-6.1", "37.2", "100", "5", "90", "270");
		assertEquals(10, db.new_idflight());
		assertEquals(10, db.new_idflight());
		db.close();
	}

	@Test
	public void flightsKeepTheirTextAndMissingOnesAreNull() {
		DBAdapter db = Fixtures.open();
		// Each ROCn is passed as n, so any ROC column read back shows its own number.
		db.insert_flight(5, "20260102", "1013", "2992", 15, "C182", "EC-ABC", "SELF", 100, 80, "0930", "1005", "0935",
				"1000", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 900, 12500, 0, 0, true, false, "r");
		Cursor c = db.getFlight(5);
		assertEquals("0930", c.getString(c.getColumnIndex("TIMESTART")));
		assertEquals("20260102", c.getString(c.getColumnIndex("DATE")));
		assertEquals("true", c.getString(c.getColumnIndex("ISFLIGHT")));
		assertEquals("false", c.getString(c.getColumnIndex("ISGUIDE")));
		assertEquals(18, c.getInt(c.getColumnIndex("ROC18")));
		// An unknown id gives null, not an empty cursor.
		assertNull(db.getFlight(6));
		db.update_flight_light(5, "20260103", "1020", "3000", 20, "PC6T", "EC-XYZ", "BOB", 50, 40, "1000", "1100", "1005",
				"1055", 800, 13500, 0, 0, true, true, "edited");
		c = db.getFlight(5);
		assertEquals("PC6T", c.getString(c.getColumnIndex("AIRPLANE")));
		// The partial update left ROC7 at the 7 it was inserted with.
		assertEquals(7, c.getInt(c.getColumnIndex("ROC7")));
		db.close();
	}

	@Test
	public void templatesAndSelectiveFilters() {
		Fixtures.flight(2, "C182", "SELF", true);
		Fixtures.flight(3, "C182", "BOB", false);
		Fixtures.flight(4, "PC6T", "SELF", true);
		DBAdapter db = Fixtures.open();
		// Flight 1 is the seeded template, and flight 3 was stored as a non-template.
		assertEquals(Arrays.asList(1, 2, 4), ids(db.getTemplatesCursor()));
		// An empty text or a 0 turns a filter off, so these results depend on type alone and then
		// on pilot alone.
		assertEquals(Arrays.asList(1, 2, 3), ids(db.getFlightsSelectiveCursor("C182", "", 0, 0, 0)));
		assertEquals(Arrays.asList(1, 2, 4), ids(db.getFlightsSelectiveCursor("", "SELF", 0, 0, 0)));
		// Flight 1 matches as well: the seeded template has fuel 100, PAX 100 and STOP1 12500.
		assertEquals(Arrays.asList(1, 2), ids(db.getFlightsSelectiveCursor("C182", "SELF", 100, 100, 12500)));
		assertEquals(Arrays.asList(), ids(db.getFlightsSelectiveCursor("C182", "", 50, 0, 0)));
		// No flight's highest nonzero stop is 13500.
		assertEquals(Arrays.asList(), ids(db.getFlightsSelectiveCursor("", "", 0, 0, 13500)));
		db.close();
	}

	private static List<Integer> ids(Cursor c) {
		List<Integer> ids = new ArrayList<Integer>();
		// The cursor is rewound first, so cursors already moved elsewhere still list every row.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) ids.add(c.getInt(c.getColumnIndex("IDFLIGHT")));
		return ids;
	}

	@Test
	public void pointsComeInTimeOrderEitherWay() {
		DBAdapter db = Fixtures.open();
		// The points are inserted out of time order; the middle one has the lowest altitude, 50.
		db.insert_Location(4, "20260101090002", "-6.1", "37.2", "300", "5", "90", "270");
		db.insert_Location(4, "20260101090000", "-6.1", "37.2", "100", "5", "90", "270");
		db.insert_Location(4, "20260101090001", "-6.1", "37.2", "50", "5", "90", "270");
		// Column 1 is GMTTIMESTAMP and column 4 is ALTITUDE, following the CREATE TABLE order.
		assertEquals("20260101090000", db.getLocationsCursor(4).getString(1));
		assertEquals("20260101090002", db.getLocationsCursorDesc(4).getString(1));
		assertEquals(50, db.getLocationsCursorMinAlt(4).getInt(4));
		assertEquals(3, db.num_vuelos_location(4));
		assertEquals(1, db.num_vuelos(" WHERE IDFLIGHT = 4 "));
		assertTrue(db.existsPos("4"));
		assertFalse(db.existsPos("5"));
		// An unknown flight gives an empty cursor here, unlike getFlight's null.
		assertEquals(0, db.getLocationsCursor(5).getCount());
		db.close();
	}

	@Test
	public void aNewInstallHasTemplateOneOnceOnly() {
		DBAdapter db = Fixtures.open();
		Cursor c = db.getTemplatesCursor();
		assertEquals(1, c.getCount());
		assertEquals(1, c.getInt(c.getColumnIndex("IDFLIGHT")));
		assertEquals("XXXXX", c.getString(c.getColumnIndex("REGISTRATION")));
		assertTrue(c.getInt(c.getColumnIndex("ROD")) > 0);
		// After the template is deleted, reopening does not bring it back, because the template is
		// seeded only when the database is first created.
		db.delete_flight(1);
		db.close();
		db = Fixtures.open();
		assertNull(db.getFlight(1));
		db.close();
	}

	@Test
	public void seededModesAreTheOnesChosenTemplateKnows() {
		DBAdapter db = Fixtures.open();
		Cursor c = db.getModesCursor();
		List<String> labels = new ArrayList<String>();
		// getModesCursor already sits on the first row, so the loop needs no moveToFirst. Column 2
		// is DESCRIPTION.
		for (; !c.isAfterLast(); c.moveToNext()) labels.add(c.getString(2));
		assertEquals(Arrays.asList("Choose from list below", "Best ROC in type", "Best ROC in type for pilot",
				"Best ROC in type closest conditions", "Best ROC in type for pilot closest conditions"), labels);
		assertEquals(3, db.getProducts().getCount());
		db.close();
		db.open();
		// Reopening runs the seeding again, and INSERT OR IGNORE keeps the count at 5.
		assertEquals(5, db.getModesCursor().getCount());
		db.close();
	}
}
