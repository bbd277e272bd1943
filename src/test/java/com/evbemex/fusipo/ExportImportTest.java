/*
 * Robolectric tests of exporting flights and points as e-mail attachments, of the dump of four
 * tables, and of importing flights and points from the public Downloads folder. Attachments are
 * read back through AttachmentProvider's content URIs. The import tests poll the main looper while
 * the progress toast is still the latest one, then check the stored rows and that a repeated
 * import adds nothing.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.Map;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	private static Export export() {
		Fixtures.template(3);
		Fixtures.flight(2, "C182", "BOB", false);
		DBAdapter db = Fixtures.open();
		// Flight 2 is moved to 20250101, outside January 2026, and its landing time is cleared. It
		// is also given a single point.
		db.generic_exec("UPDATE FLIGHTS SET DATE = '20250101', TIMELANDING = NULL WHERE IDFLIGHT = 2");
		db.insert_Location(2, "20250101090000", "-6.2", "37.3", "100", "5", "90", "270");
		db.close();
		return Fixtures.menu(R.id.menu_export, Export.class);
	}

	/** The files that a's send intents attach, by name, read through the attachment provider. */
	private static Map<String, String> sent(Activity a) throws Exception {
		// A TreeMap keeps the file names sorted, so the key lists in the assertions are
		// alphabetical.
		Map<String, String> files = new TreeMap<String, String>();
		// Drains every started activity; each one must be a send intent carrying a stream.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_SEND, i.getAction());
			Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("com.example.fusipo.provider", uri.getAuthority());
			try (InputStream in = a.getContentResolver().openInputStream(uri)) {
				// The export date that Date2String puts before the extension is removed so that
				// names compare as fixed strings. The \A delimiter reads the whole stream as one
				// token.
				files.put(uri.getLastPathSegment().replace(Utils.Date2String() + ".", "."), new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			}
		}
		return files;
	}

	@Test
	public void exportByDatesSendsTheFlightsTracksAndPoints() throws Exception {
		Export ex = export();
		ex.findViewById(R.id.radioDate).performClick();
		Fixtures.type(ex, R.id.editDatefrom, "20260101");
		Fixtures.type(ex, R.id.editDateto, "20260131");
		ex.findViewById(R.id.checkLocations).performClick();
		ex.findViewById(R.id.buttonExport).performClick();
		Map<String, String> files = sent(ex);
		assertEquals("[FSPFlights.csv, FSPLocations.txt, Location3.kml]", files.keySet().toString());
		String csv = files.get("FSPFlights.csv");
		assertTrue(csv.startsWith("IDFLIGHT;PILOT;DATE;AIRPLANE;"));
		// Times are written with a leading apostrophe. The total of 0030 is landing 0935 minus
		// takeoff 0905, in hours and minutes.
		assertTrue(csv.contains("\r\n3;SELF;20260101;C182;ECABC;1013;2992;15;100;100;'0900;'0940;'0905;'0935;0030;ROC;1000;12500;0;0;"));
		// Flight 2 is dated 2025, outside the range, so neither its row nor its points are
		// exported.
		assertFalse(csv.contains("\r\n2;BOB"));
		assertTrue(files.get("Location3.kml").contains("-6.1625,37.2953,30\r\n"));
		// A PUNTO line holds the flight, timestamp, longitude, latitude, altitude, accuracy, speed
		// and bearing.
		assertTrue(files.get("FSPLocations.txt").startsWith("PUNTO;3;20260101090010;-6.1625;37.2953;30;5;90;270\r\n"));
		assertFalse(files.get("FSPLocations.txt").contains("PUNTO;2;"));
		// The main looper is idled first so that any toast queued on it has been shown.
		ShadowLooper.idleMainLooper();
		assertEquals("Export Operation Finished. ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportOfTheMarkedFlight() throws Exception {
		Export ex = export();
		ex.findViewById(R.id.radioList).performClick();
		GridView grid = (GridView) ex.findViewById(R.id.gridViewGV);
		// Marks grid row 1, flight 2, through the grid's click handler.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ex.findViewById(R.id.buttonExport).performClick();
		Map<String, String> files = sent(ex);
		assertEquals("[FSPFlights.csv, Location2.kml]", files.keySet().toString());
		assertTrue(files.get("FSPFlights.csv").contains("\r\n2;BOB;20250101;"));
		// no landing time recorded: no total time
		assertTrue(files.get("FSPFlights.csv").contains(";'0905;null;;ROC;"));
		assertFalse(files.get("FSPFlights.csv").contains("\r\n3;SELF"));
		assertTrue(files.get("Location2.kml").contains("-6.2,37.3,100"));
	}

	@Test
	public void exportRefusesBadDates() {
		Export ex = export();
		ex.findViewById(R.id.radioDate).performClick();
		Fixtures.type(ex, R.id.editDatefrom, "20260201");
		Fixtures.type(ex, R.id.editDateto, "20260101");
		ex.findViewById(R.id.buttonExport).performClick();
		// A FROM date later than the TO date is refused.
		assertEquals("Invalid dates. FROM date can't be later than TO date\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A dashed date is refused as a bad format.
		Fixtures.type(ex, R.id.editDateto, "2026-01-01");
		ex.findViewById(R.id.buttonExport).performClick();
		assertEquals("Invalid date Format\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refusal starts a send.
		assertEquals(null, shadowOf(ex).getNextStartedActivity());
	}

	@Test
	public void dumpSendsFourTables() throws Exception {
		Export ex = export();
		ex.findViewById(R.id.buttonDump).performClick();
		// The dump button opens Dump, and the files are sent from Dump rather than from Export.
		Dump dump = Fixtures.next(ex, Dump.class);
		Map<String, String> files = sent(dump);
		assertEquals("[TecDataA.txt, TecDataB.txt, TecDataC.txt, TecDataD.txt]", files.keySet().toString());
		assertTrue(files.get("TecDataA.txt").contains(";3;20260101;1013;2992;15;C182;"));
		// Dump lines begin with ";" and follow the table's column order, so latitude comes before
		// longitude here, the reverse of FSPLocations.txt.
		assertTrue(files.get("TecDataB.txt").contains("\n;3;20260101090010;37.2953;-6.1625;30;5;90;270\r\n"));
		assertTrue(files.get("TecDataD.txt").contains(";1;M1;Choose from list below\r\n"));
	}

	private static Import importer() {
		return Fixtures.menu(R.id.menu_import, Import.class);
	}

	private static void runImport(Import im) throws Exception {
		im.findViewById(R.id.buttonImport).performClick();
		// The button is disabled as soon as the import starts.
		assertFalse(im.findViewById(R.id.buttonImport).isEnabled());
		// Polls up to 100 times, 50 ms apart (about 5 seconds), while the progress toast is still
		// the latest.
		for (int i = 0; i < 100 && "Gathering information.".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void importAddsNewFlightsAndPointsOnce() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		Files.write(new File(downloads, "FSPFlights.csv").toPath(), ("IDFLIGHT;PILOT;DATE;AIRPLANE;REGISTRATION;QNH;ALTIMETER;TEMPERATURE;FUEL;PAX;START TIME;END TIME;TAKEOFF TIME;LANDING TIME;TOTAL TIME;ROC;ROD;STOP1;STOP2;STOP3;REMARKS;ROC1;ROC2;ROC3;ROC4;ROC5;ROC6;ROC7;ROC8;ROC9;ROC10;ROC11;ROC12;ROC13;ROC14;ROC15;ROC16;ROC17;ROC18;ISFLIGHT;ISGUIDE\r\n"
				+ "7;ANA;20260105;PC6T;ECXYZ;1020;3012;12;80;60;'1000;'1045;'1005;'1040;0035;ROC;900;13500;0;0;imported;950;900;850;800;750;700;650;600;550;500;450;400;350;300;0;0;0;0;true;true\r\n"
				// no temperature: a line of the wrong format
				+ "8;ANA;20260105;PC6T;ECXYZ;1020;3012;;80;60;'1000;'1045;'1005;'1040;0035;ROC;900;13500;0;0;imported;950;900;850;800;750;700;650;600;550;500;450;400;350;300;0;0;0;0;true;true\r\n")
				.getBytes(StandardCharsets.UTF_8));
		// Both points belong to flight 7.
		Files.write(new File(downloads, "FSPLocations.txt").toPath(), ("PUNTO;7;20260105100500;-6.1625;37.2953;30;5;90;270\r\n"
				+ "PUNTO;7;20260105100501;-6.1620;37.2950;60;6;91;275\r\n").getBytes(StandardCharsets.UTF_8));
		runImport(importer());
		assertEquals("Import operation Finished successfully. ", ShadowToast.getTextOfLatestToast());
		DBAdapter db = Fixtures.open();
		android.database.Cursor c = db.getFlight(7);
		assertEquals("ANA", c.getString(c.getColumnIndex("PILOT")));
		assertEquals("20260105", c.getString(c.getColumnIndex("DATE")));
		// The apostrophe before each time is dropped on import.
		assertEquals("1000", c.getString(c.getColumnIndex("TIMESTART")));
		assertEquals("3012", c.getString(c.getColumnIndex("ALTIMETER")));
		assertEquals(950, c.getInt(c.getColumnIndex("ROC1")));
		assertEquals("true", c.getString(c.getColumnIndex("ISGUIDE")));
		// Flight 8's line lacks a temperature, so it is not stored.
		assertEquals(null, db.getFlight(8));
		c = db.getLocationsCursor(7);
		assertEquals(2, c.getCount());
		assertEquals(37.2953, c.getDouble(c.getColumnIndex("LATITUDE")), 1e-9);
		// The file's longitude-then-latitude order lands in the matching columns.
		assertEquals(-6.1625, c.getDouble(c.getColumnIndex("LONGITUDE")), 1e-9);
		assertEquals(270, c.getInt(c.getColumnIndex("BEARING")));
		db.close();

		ShadowToast.reset();
		// A second import of the same files adds nothing: flight 7 keeps 2 points, and there are
		// still 2 flights, template 1 and flight 7.
		runImport(importer());
		db.open();
		assertEquals(2, db.num_vuelos_location(7));
		assertEquals(2, db.getFlightsCursor().getCount());
		db.close();
	}

	@Test
	public void importWithoutTheFlightsFileToasts() throws Exception {
		// The flights file is deleted so that the import finds none.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "FSPFlights.csv").delete();
		runImport(importer());
		assertEquals("Operation Failed. Check existance of FSPFlights.csv. ", ShadowToast.getTextOfLatestToast());
	}
}
