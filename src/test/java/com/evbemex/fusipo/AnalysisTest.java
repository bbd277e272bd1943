package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	private static Flightanalisis marked(int row) {
		Flightanalisis fa = Fixtures.menu(R.id.menu_flightanalisis, Flightanalisis.class);
		Fixtures.tap((ListView) fa.findViewById(R.id.listViewFlights), row);
		return fa;
	}

	@Test
	public void googleEarthWritesTheTrackAndAsksForAViewer() throws Exception {
		Fixtures.template(1);
		Flightanalisis fa = marked(0);
		fa.findViewById(R.id.buttonGoogleearth).performClick();
		File kml = new File(fa.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Location1.kml");
		String text = new String(Files.readAllBytes(kml.toPath()));
		assertTrue(text.contains("-6.1625,37.2953,30\r\n-6.1605,37.2953,150\r\n"));
		assertTrue(text.contains("<kml"));
		Intent view = shadowOf(fa).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.google-earth.kml+xml", view.getType());
		assertEquals(kml.getPath(), view.getData().getPath());
	}

	@Test
	public void googleEarthWithoutATrackToasts() {
		Fixtures.flight(2, "C182", "SELF", false);
		Flightanalisis fa = marked(0);
		fa.findViewById(R.id.buttonGoogleearth).performClick();
		assertEquals("No track file found for this flight", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(fa).getNextStartedActivity());
	}

	private static Showkpis kpis() {
		Flightanalisis fa = marked(0);
		fa.findViewById(R.id.buttonKPIs).performClick();
		return Fixtures.next(fa, Showkpis.class);
	}

	@Test
	public void kpiGridHoldsTheFlightBesideItsAverages() {
		Fixtures.flight(1, "C182", "SELF", false, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600);
		Fixtures.flight(2, "C182", "BOB", false, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800);
		Fixtures.flight(3, "PC6T", "SELF", false, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000);
		GridView grid = (GridView) kpis().findViewById(R.id.gridView1);
		assertEquals(4, grid.getNumColumns());
		String[] row = new String[20];
		for (int i = 0; i < 20; i++) row[i] = grid.getItemAtPosition(i).toString();
		assertEquals("Flight #1", row[1]);
		assertEquals("600", row[5]);
		assertEquals("700", row[6]);
		assertEquals("800", row[7]);
		assertEquals("1000", row[9]);
		assertEquals("0040", row[13]);
		assertEquals("0030", row[17]);
	}

	@Test
	public void climbGraphDrawsATrackAndToastsWithoutOne() {
		Fixtures.template(1);
		Showkpis k = kpis();
		k.findViewById(R.id.buttonViewgraph).performClick();
		Climbgraph graph = Fixtures.next(k, Climbgraph.class);
		assertEquals(30, Climbgraph.MAX_ARRAY);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		graph.drawView.draw(new Canvas(bmp));

		Fixtures.flight(2, "C182", "SELF", false);
		Intent none = new Intent(k, Climbgraph.class).putExtra("idflight", 2);
		org.robolectric.Robolectric.buildActivity(Climbgraph.class, none).setup();
		assertEquals("This flight does not have a track recorded", ShadowToast.getTextOfLatestToast());
	}
}
