/*
 * Flights management, opened from the main menu: creating a template with its ROC table through
 * Editflight and Editroc, editing a flight's remarks or its ROCs, deleting after confirming,
 * listing only templates, and the date check on Done. Rows are picked by list position, with
 * flight 1 already stored at row 0 and the fixture flights after it. Each change is read back from
 * FLIGHTS through DBAdapter.getFlight.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlightsManagementTest {

	private static FlightsManagement open() {
		return Fixtures.menu(R.id.menu_flightsmanagement, FlightsManagement.class);
	}

	/**
	 * Returns null when no row has that id, as the delete test shows.
	 */
	private static Cursor flight(int id) {
		return Fixtures.open().getFlight(id);
	}

	@Test
	public void createATemplateWithItsRocTable() {
		// With flights 1 and 4 stored, the created flight is read back as 5.
		Fixtures.flight(4, "C182", "SELF", false);
		FlightsManagement fm = open();
		fm.findViewById(R.id.buttonCreate).performClick();
		Editflight edit = Fixtures.next(fm, Editflight.class);
		Fixtures.type(edit, R.id.editAirplane, "C182");
		Fixtures.type(edit, R.id.editRegistration, "ECABC");
		Fixtures.type(edit, R.id.editPilot, "SELF");
		Fixtures.type(edit, R.id.editStop1, "12500");
		edit.findViewById(R.id.buttonROC).performClick();
		// Editroc's Done finishes it; the values typed there reach FLIGHTS only with Editflight's
		// Done.
		Editroc roc = Fixtures.next(edit, Editroc.class);
		Fixtures.type(roc, R.id.editROC1, "1100");
		Fixtures.type(roc, R.id.editROC2, "1000");
		roc.findViewById(R.id.buttonDone).performClick();
		assertTrue(roc.isFinishing());
		edit.findViewById(R.id.buttonDone).performClick();
		Cursor c = flight(5);
		assertEquals(1100, c.getInt(c.getColumnIndex("ROC1")));
		assertEquals(1000, c.getInt(c.getColumnIndex("ROC2")));
		// A flight created here is stored as a guide, with ISGUIDE holding the text true.
		assertEquals("true", c.getString(c.getColumnIndex("ISGUIDE")));
		assertEquals("12500", c.getString(c.getColumnIndex("STOP1")));
	}

	private static Editflight editMarked(int row) {
		FlightsManagement fm = open();
		// A tap marks the row, and Edit then opens Editflight on it.
		Fixtures.tap((ListView) fm.findViewById(R.id.listViewFlights), row);
		fm.findViewById(R.id.buttonEdit).performClick();
		return Fixtures.next(fm, Editflight.class);
	}

	@Test
	public void editAFlightKeepsItsRocs() {
		// A non-template flight 2 of pilot BOB, at row 1 under flight 1.
		Fixtures.flight(2, "C182", "BOB", false, 700, 600);
		Editflight edit = editMarked(1);
		Fixtures.type(edit, R.id.editRemarks, "new engine");
		// Only the remarks change; Done keeps ROC1 and ROC2 as stored.
		edit.findViewById(R.id.buttonDone).performClick();
		Cursor c = flight(2);
		assertEquals("new engine", c.getString(c.getColumnIndex("REMARKS")));
		assertEquals(700, c.getInt(c.getColumnIndex("ROC1")));
		assertEquals(600, c.getInt(c.getColumnIndex("ROC2")));
	}

	@Test
	public void editTheRocTable() {
		Fixtures.flight(2, "C182", "SELF", true, 900, 800, 700);
		Editflight edit = editMarked(1);
		edit.findViewById(R.id.buttonROC).performClick();
		Editroc roc = Fixtures.next(edit, Editroc.class);
		// Editroc opens showing the stored ROC2.
		assertEquals("800", ((android.widget.EditText) roc.findViewById(R.id.editROC2)).getText().toString());
		Fixtures.type(roc, R.id.editROC2, "850");
		roc.findViewById(R.id.buttonDone).performClick();
		Cursor c = flight(2);
		assertEquals(850, c.getInt(c.getColumnIndex("ROC2")));
		// ROC3 is untouched and keeps 700.
		assertEquals(700, c.getInt(c.getColumnIndex("ROC3")));
	}

	@Test
	public void deleteAfterConfirming() {
		FlightsManagement fm = open();
		Fixtures.tap((ListView) fm.findViewById(R.id.listViewFlights), 0);
		fm.findViewById(R.id.buttonDelete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog names the marked flight's id.
		assertEquals("Are you sure you want to Delete the flight #1", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run before checking that flight 1 is gone.
		ShadowLooper.idleMainLooper();
		assertNull(flight(1));
	}

	@Test
	public void listOnlyTemplates() {
		Fixtures.flight(3, "C182", "SELF", true);
		Fixtures.flight(2, "C182", "BOB", false);
		FlightsManagement fm = open();
		// Three rows: flight 1, flight 3 and the non-template flight 2.
		assertEquals(3, ((ListView) fm.findViewById(R.id.listViewFlights)).getCount());
		((CheckBox) fm.findViewById(R.id.checkedOnlytemplates)).setChecked(true);
		fm.findViewById(R.id.buttonRefresh).performClick();
		// Refresh starts a new Flights management rather than filtering in place. It lists flights
		// 1 and 3, with 3 second.
		FlightsManagement templates = Fixtures.next(fm, FlightsManagement.class);
		ListView list = (ListView) templates.findViewById(R.id.listViewFlights);
		assertEquals(2, list.getCount());
		// Each row starts with id;date;type.
		assertTrue(list.getItemAtPosition(1).toString().startsWith("3;20260101;C182"));
	}

	@Test
	public void editflightNamesTheBadFieldAndStoresNothing() {
		FlightsManagement fm = open();
		fm.findViewById(R.id.buttonCreate).performClick();
		Editflight edit = Fixtures.next(fm, Editflight.class);
		// A dashed date fails the DATE check, and nothing is stored as flight 2.
		Fixtures.type(edit, R.id.editDate, "2026-01-01");
		edit.findViewById(R.id.buttonDone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Check DATE format"));
		assertNull(flight(2));
	}
}
