package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The NEW page's checks, the logger in gps mode, and the rules Start and Stop rest on. */
@RunWith(RobolectricTestRunner.class)
public class FlightRulesTest {
	FusipoMain main;

	private void launch() {
		main = Fixtures.main();
	}

	@Test
	public void validateNamesTheBadFieldAndStoresNothing() {
		launch();
		((EditText) main.findViewById(R.id.editAirplane)).setText("C1");
		((EditText) main.findViewById(R.id.editFuel)).setText("55");
		main.findViewById(R.id.buttonValidate).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("AIRPLANE"));
		assertNull(Fixtures.prefs().getString("fuel", null));
		((EditText) main.findViewById(R.id.editAirplane)).setText("PC6T");
		main.findViewById(R.id.buttonValidate).performClick();
		assertEquals("55", Fixtures.prefs().getString("fuel", null));
	}

	@Test
	public void loggerInGpsModeKeepsOnlyFixesBetterThan35m() {
		Fixtures.prefs().edit().putBoolean("simactive", false).commit();
		launch();
		main.findViewById(R.id.buttonStart).performClick();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals("gps", started.getStringExtra("modo"));
		Robolectric.buildService(GPSLoggerService.class, started).create().startCommand(0, 1);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(37.3, 20, 10));
		shadowOf(lm).simulateLocation(fix(37.4, 50, 20));
		ShadowLooper.idleMainLooper();
		DBAdapter db = Fixtures.open();
		Cursor c = db.getLocationsCursor(2);
		assertEquals(1, c.getCount());
		assertEquals(37.3, c.getDouble(c.getColumnIndex("LATITUDE")), 1e-9);
		db.close();
	}

	private static Location fix(double lat, float accuracy, int second) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-6.16);
		l.setAltitude(100);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(second * 1000000000L);
		return l;
	}

	@Test
	public void limitedVersionCountsDownAndRefusesAtZero() {
		Fixtures.prefs().edit().putString("sessions", "1").commit();
		launch();
		main.findViewById(R.id.buttonStart).performClick();
		assertEquals("0", Fixtures.prefs().getString("sessions", null));
		main.findViewById(R.id.buttonStop).performClick();
		shadowOf(main).clearStartedServices();
		main.findViewById(R.id.buttonStart).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Limited Version."));
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void targetRocWalksDownToTheNearestStoredBand() {
		Fixtures.flight(7, "C182", "SELF", true, 900, 800, 700, 600, 500, 0, 0, 300);
		launch();
		MapPageAdapter adapter = (MapPageAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
		assertEquals(500, adapter.getCurrROC(7, 5400));
		assertEquals(300, adapter.getCurrROC(7, 7999));
		assertEquals(900, adapter.getCurrROC(7, 200));
	}

	@Test
	public void chosenTemplateFollowsTheMode() {
		Fixtures.flight(2, "C182", "BOB", true, 950, 950);
		Fixtures.flight(3, "PC6T", "SELF", true, 1500, 1500);
		launch();
		assertEquals(1, choose("Choose from list below", "1//C182//ALT12500//20260101//SELF"));
		assertEquals(3, choose("Choose from list below", "3//PC6T//ALT12500//20260101//SELF"));
		assertEquals(2, choose("Best ROC in type", null));
		assertEquals(1, choose("Best ROC in type for pilot", null));
		assertEquals(0, choose("no such mode", null));
	}

	@Test
	public void closestConditionsKeepTheAltitudeOrder() {
		Fixtures.flight(4, "PC6T", "SELF", true, 900);
		Fixtures.flight(5, "PC6T", "SELF", true, 950);
		// the best climb and the closest load, but its stop is below the flight's
		Fixtures.flight(6, "PC6T", "SELF", true, 1500);
		DBAdapter db = Fixtures.open();
		db.generic_exec("UPDATE FLIGHTS SET STOP1 = 10000, FUEL = 50 WHERE IDFLIGHT = 6");
		db.close();
		launch();
		Fixtures.prefs().edit().putString("mode", "Best ROC in type closest conditions").commit();
		assertEquals(5, MapPageAdapter.Algoritmos.chosenTemplate("PC6T", "SELF", 50, 100, 1013, 15, 12500));
	}

	private int choose(String mode, String template) {
		Fixtures.prefs().edit().putString("mode", mode).putString("templateflight", template).commit();
		return MapPageAdapter.Algoritmos.chosenTemplate("C182", "SELF", 100, 100, 1013, 15, 12500);
	}

	@Test
	public void takeoffTrimmingDropsTheGroundRun() {
		MapPageAdapter.Mifragment f = new MapPageAdapter.Mifragment();
		List<Location> track = new ArrayList<Location>();
		int[] alt = {10, 10, 10, 60, 110, 160, 210, 260};
		for (int i = 0; i < alt.length; i++) {
			Location l = new Location("t");
			l.setAltitude(alt[i]);
			l.setTime(20260101090000L + i);
			track.add(l);
		}
		assertEquals(10, f.detectGroundAlt(track));
		List<Location> airborne = f.eraseGroundTimeToff(track);
		assertEquals(10, (int) airborne.get(0).getAltitude());
		assertEquals(60, (int) airborne.get(1).getAltitude());
		assertEquals(5, airborne.size());
	}
}
