/*
 * Robolectric tests of the flight analysis screens. Each test sets up data through Fixtures, opens
 * Flightanalisis from its menu item and taps a row of the flight list. The tests then check the
 * KML track file and the viewer intent, the KPI grid's averages, and the climb graph's trimmed
 * arrays and axis scaling.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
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

	/**
	 * Opens the screen through its menu item and taps the given list row. In these tests row 1 is
	 * flight 2.
	 */
	private static Flightanalisis marked(int row) {
		Flightanalisis fa = Fixtures.menu(R.id.menu_flightanalisis, Flightanalisis.class);
		Fixtures.tap((ListView) fa.findViewById(R.id.listViewFlights), row);
		return fa;
	}

	@Test
	public void googleEarthWritesTheTrackAndAsksForAViewer() throws Exception {
		Fixtures.template(2);
		Flightanalisis fa = marked(1);
		fa.findViewById(R.id.buttonGoogleearth).performClick();
		File kml = new File(fa.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Location2.kml");
		String text = new String(Files.readAllBytes(kml.toPath()));
		// Each KML line is a longitude,latitude,altitude triple ending in CRLF.
		assertTrue(text.contains("-6.1625,37.2953,30\r\n-6.1605,37.2953,150\r\n"));
		assertTrue(text.contains("<kml"));
		Intent view = shadowOf(fa).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.google-earth.kml+xml", view.getType());
		// The viewer is pointed at the very file that was just written.
		assertEquals(kml.getPath(), view.getData().getPath());
	}

	@Test
	public void googleEarthWithoutATrackToasts() {
		Flightanalisis fa = marked(0);
		fa.findViewById(R.id.buttonGoogleearth).performClick();
		assertEquals("No track file found for this flight", ShadowToast.getTextOfLatestToast());
		// Without a track, only the toast appears and no viewer is started.
		assertEquals(null, shadowOf(fa).getNextStartedActivity());
	}

	private static Showkpis kpis(int row) {
		Flightanalisis fa = marked(row);
		fa.findViewById(R.id.buttonKPIs).performClick();
		return Fixtures.next(fa, Showkpis.class);
	}

	@Test
	public void kpiGridHoldsTheFlightBesideItsAverages() {
		// Flight 2 climbs 600 in each listed ROC, flight 3 (another pilot) climbs 800, and flight
		// 4 (another type) climbs 1000.
		Fixtures.flight(2, "C182", "SELF", false, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600);
		Fixtures.flight(3, "C182", "BOB", false, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800, 800);
		Fixtures.flight(4, "PC6T", "SELF", false, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000);
		GridView grid = (GridView) kpis(1).findViewById(R.id.gridView1);
		assertEquals(4, grid.getNumColumns());
		String[] row = new String[20];
		// With 4 columns, cells 0 to 19 make five rows, read in row-major order.
		for (int i = 0; i < 20; i++) row[i] = grid.getItemAtPosition(i).toString();
		// template 1 of a new install (580) counts in both averages
		assertEquals("Flight #2", row[1]);
		assertEquals("600", row[5]);
		// (580 + 600 + 800) / 3 = 660 for the C182 flights 1, 2 and 3.
		assertEquals("660", row[6]);
		// (580 + 600 + 1000) / 3 = 726.67 for SELF's flights 1, 2 and 4, shown truncated as 726.
		assertEquals("726", row[7]);
		assertEquals("1000", row[9]);
		assertEquals("0040", row[13]);
		assertEquals("0030", row[17]);
	}

	/** Opens the climb graph of flight 2, a C182 of SELF's flown with a track, from the KPIs. */
	private static Climbgraph graph(int ground) {
		Fixtures.flight(2, "C182", "SELF", false);
		Fixtures.track(2, ground);
		Showkpis k = kpis(1);
		k.findViewById(R.id.buttonViewgraph).performClick();
		return Fixtures.next(k, Climbgraph.class);
	}

	@Test
	public void climbGraphDrawsWhatRemainsAfterTakeoffAndToastsWithoutATrack() {
		Fixtures.template(3);
		// The templateflight preference makes flight 3 the comparison template instead of flight
		// 1.
		Fixtures.prefs().edit().putString("templateflight", "3").commit();
		Climbgraph graph = graph(4);
		// 5 ground fixes of the flight and the template's first fix are trimmed
		assertEquals(25, Climbgraph.MAX_ARRAY);
		assertEquals(29, Climbgraph.MAX_ARRAY_temp);
		// The highest of the 25 kept points sits at the same height as the last one, at index 24.
		assertEquals(Climbgraph.height[Climbgraph.max_height(25)], Climbgraph.height[24]);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing into an off-screen bitmap exercises the draw code without a window.
		graph.drawView.draw(new Canvas(bmp));

		Fixtures.flight(4, "C182", "SELF", false);
		Intent none = new Intent(graph, Climbgraph.class).putExtra("idflight", 4);
		// Flight 4 has no track, so opening its graph directly only shows a toast.
		org.robolectric.Robolectric.buildActivity(Climbgraph.class, none).setup();
		assertEquals("This flight does not have a track recorded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void climbGraphAgainstTheNewInstallsTemplateFitsTheAxisOnItsFirstOpening() {
		Climbgraph graph = graph(0);
		// With no templateflight preference, flight 1 is the template and its climb comes from its
		// stored ROC figures.
		assertEquals(1, graph.TemplateId);
		assertTrue(graph.climbfromROC);
		View v = graph.drawView;
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// The view is measured and laid out at 480 by 800 so that drawing has a size to scale to.
		v.layout(0, 0, 480, 800);
		v.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		// 90 * 7 = 630, scaled by the smaller of 480 / 800 = 0.6 and 800 / 1054 ≈ 0.759, gives 630
		// * 0.6 = 378.
		float axis = 90 * 7 * Math.min(480 / 800f, 800 / 1054f);
		assertTrue(Climbgraph.height[Climbgraph.max_height(Climbgraph.MAX_ARRAY)] / Climbgraph.pixel_y <= axis);
	}
}
