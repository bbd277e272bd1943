/*
 * Robolectric checks of the rules behind the main screen: the NEW page's validation and template
 * reload, the logger's accuracy filter in gps mode, the session countdown, and the MapPageAdapter
 * calculations that pick a template, look up a target ROC, trim a track and plan a climb. Each
 * test seeds flights and preferences through Fixtures, launches FusipoMain where a live screen or
 * adapter is needed, and then calls MapPageAdapter.Algoritmos, Mifragment or CdiView directly. The
 * static stop1 to stop3 fields of MapPageAdapter are shared by every test in the process, so each
 * test that depends on them assigns all three first.
 */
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
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// with no template stored at all
		DBAdapter db = Fixtures.open();
		// Empties FLIGHTS before launch, so the NEW page is built with no template to offer.
		db.generic_exec("DELETE FROM FLIGHTS");
		db.close();
		launch();
		((EditText) main.findViewById(R.id.editAirplane)).setText("C1");
		((EditText) main.findViewById(R.id.editFuel)).setText("55");
		main.findViewById(R.id.buttonValidate).performClick();
		// Validation reports the failing field in an alert, and for the value C1 the message must
		// name AIRPLANE.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("AIRPLANE"));
		// No fuel is saved, so one bad field keeps every field of the page from being stored.
		assertNull(Fixtures.prefs().getString("fuel", null));
		((EditText) main.findViewById(R.id.editAirplane)).setText("PC6T");
		main.findViewById(R.id.buttonValidate).performClick();
		// Once PC6T passes, the fuel typed before the failed attempt is saved.
		assertEquals("55", Fixtures.prefs().getString("fuel", null));
	}

	@Test
	public void theNewPageReloadsItsTemplatesWhenTheAppComesBackOnAnotherPage() {
		Fixtures.localWeather();
		ActivityController<FusipoMain> screen = Robolectric.buildActivity(FusipoMain.class).setup();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
		// Leaves the NEW page (page 0) before the template is added, so the new template can reach
		// it only through the pause and resume.
		pager.setCurrentItem(1, false);
		ShadowLooper.idleMainLooper();
		Fixtures.flight(2, "PC6T", "SELF", true, 1500);
		screen.pause().resume();
		ShadowLooper.idleMainLooper();
		pager.setCurrentItem(0, false);
		// Two entries: the template stored before launch, plus flight 2.
		assertEquals(2, ((Spinner) screen.get().findViewById(R.id.spinnerTemplateflight)).getCount());
	}

	@Test
	public void loggerInGpsModeKeepsOnlyFixesBetterThan35m() {
		Fixtures.prefs().edit().putBoolean("simactive", false).commit();
		launch();
		// With simactive false, Start asks the logger for gps mode.
		main.findViewById(R.id.buttonStart).performClick();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals("gps", started.getStringExtra("modo"));
		// The service runs on the very intent Start sent, so it gets the same extras.
		Robolectric.buildService(GPSLoggerService.class, started).create().startCommand(0, 1);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The arguments are latitude, accuracy in m and second. The 20 m fix is inside the 35 m
		// limit; the 50 m fix ten seconds later is not.
		shadowOf(lm).simulateLocation(fix(37.3, 20, 10));
		shadowOf(lm).simulateLocation(fix(37.4, 50, 20));
		ShadowLooper.idleMainLooper();
		DBAdapter db = Fixtures.open();
		// Flight 2 is the one Start created, and only the 37.3 fix is stored under it.
		Cursor c = db.getLocationsCursor(2);
		assertEquals(1, c.getCount());
		assertEquals(37.3, c.getDouble(c.getColumnIndex("LATITUDE")), 1e-9);
		db.close();
	}

	/**
	 * Builds a gps fix at a fixed longitude and altitude. Elapsed realtime is the given whole
	 * seconds in nanoseconds, so second 10 becomes 10,000,000,000 ns.
	 */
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
		// One Start takes sessions from 1 to 0.
		assertEquals("0", Fixtures.prefs().getString("sessions", null));
		main.findViewById(R.id.buttonStop).performClick();
		// Clears the first Start's service, so the null check sees only what the second Start
		// does.
		shadowOf(main).clearStartedServices();
		main.findViewById(R.id.buttonStart).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Limited Version."));
		assertNull(shadowOf(main).getNextStartedService());
	}

	@Test
	public void targetRocWalksDownToTheNearestStoredBand() {
		// ROC1 to ROC8 are 900, 800, 700, 600, 500, 0, 0, 300; the zeros are the bands walked
		// past.
		Fixtures.flight(7, "C182", "SELF", true, 900, 800, 700, 600, 500, 0, 0, 300);
		launch();
		MapPageAdapter adapter = (MapPageAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
		// At 5400 ft the lookup lands on a zero band and walks down to ROC5, which is 500. At 7999
		// ft it reads ROC8, 300, and at 200 ft it reads ROC1, 900.
		assertEquals(500, adapter.getCurrROC(7, 5400));
		assertEquals(300, adapter.getCurrROC(7, 7999));
		assertEquals(900, adapter.getCurrROC(7, 200));
	}

	@Test
	public void chosenTemplateFollowsTheMode() {
		Fixtures.flight(2, "C182", "BOB", true, 950, 950);
		Fixtures.flight(3, "PC6T", "SELF", true, 1500, 1500);
		// Flight 1, a C182 of pilot SELF, is already stored. It competes with flight 2 (a C182 of
		// BOB, 950) and flight 3 (a PC6T).
		launch();
		assertEquals(1, choose("Choose from list below", "1//C182//ALT12500//20260101//SELF"));
		// The list mode returns the leading id of the stored choice, even a PC6T for a C182
		// flight.
		assertEquals(3, choose("Choose from list below", "3//PC6T//ALT12500//20260101//SELF"));
		// Any pilot of the type counts here, so BOB's 950 climb wins.
		assertEquals(2, choose("Best ROC in type", null));
		// Limiting to pilot SELF leaves only flight 1 among the C182s.
		assertEquals(1, choose("Best ROC in type for pilot", null));
		// An unknown mode yields 0.
		assertEquals(0, choose("no such mode", null));
	}

	@Test
	public void closestConditionsKeepTheAltitudeOrder() {
		Fixtures.flight(4, "PC6T", "SELF", true, 900);
		Fixtures.flight(5, "PC6T", "SELF", true, 950);
		// the best climb and the closest load, but its stop is below the flight's
		Fixtures.flight(6, "PC6T", "SELF", true, 1500);
		DBAdapter db = Fixtures.open();
		// Gives flight 6 a stop of 10000 ft, below the 12500 ft asked for, and a fuel of 50, the
		// same load passed below.
		db.generic_exec("UPDATE FLIGHTS SET STOP1 = 10000, FUEL = 50 WHERE IDFLIGHT = 6");
		db.close();
		launch();
		Fixtures.prefs().edit().putString("mode", "Best ROC in type closest conditions").commit();
		// Flight 5 wins. It climbs better than flight 4, and flight 6 falls into the lower
		// altitude group despite its better climb and load.
		assertEquals(5, MapPageAdapter.Algoritmos.chosenTemplate("PC6T", "SELF", 50, 100, 1013, 15, 12500));
	}

	private int choose(String mode, String template) {
		Fixtures.prefs().edit().putString("mode", mode).putString("templateflight", template).commit();
		// Asks for a C182 of pilot SELF with QNH 1013, 15 degrees and a 12500 ft stop, the values
		// the fixture rows carry.
		return MapPageAdapter.Algoritmos.chosenTemplate("C182", "SELF", 100, 100, 1013, 15, 12500);
	}

	@Test
	public void takeoffTrimmingDropsTheGroundRun() {
		MapPageAdapter.Mifragment f = new MapPageAdapter.Mifragment();
		List<Location> track = new ArrayList<Location>();
		// Three fixes on the ground at 10 m, then 50 m more each second.
		int[] alt = {10, 10, 10, 60, 110, 160, 210, 260};
		for (int i = 0; i < alt.length; i++) {
			Location l = new Location("t");
			l.setAltitude(alt[i]);
			// Stamps are yyyyMMddHHmmss numbers, one second apart.
			l.setTime(20260101090000L + i);
			track.add(l);
		}
		assertEquals(10, f.detectGroundAlt(track));
		// Five of the eight fixes remain: the first at 10 m, then the climb from 60 m.
		List<Location> airborne = f.eraseGroundTimeToff(track);
		assertEquals(10, (int) airborne.get(0).getAltitude());
		assertEquals(60, (int) airborne.get(1).getAltitude());
		assertEquals(5, airborne.size());
		// no descent run: the landing trim keeps the whole track
		assertEquals(track.size(), f.eraseGroundTimeLdg(track).size());
	}

	@Test
	public void rocsAreFeetPerMinuteAlsoAcrossAMinute() {
		MapPageAdapter.stop1 = 1500;
		MapPageAdapter.stop2 = 0;
		MapPageAdapter.stop3 = 0;
		// from 09:09:40, 50 m more every 10 s up to 1500 ft, then level
		List<Location> track = new ArrayList<Location>();
		for (int i = 0; i < 16; i++) {
			Location l = new Location("t");
			// 457 m is about 1499 ft, so the climb levels off just under the 1500 ft stop.
			l.setAltitude(Math.min(i * 50, 457));
			int s = 40 + i * 10;
			// Seconds past 59 carry into the minute digits: s = 60 gives ...091000, not ...090960.
			// A plain difference of stamps across a minute would therefore be wrong.
			l.setTime(20260101090900L + s / 60 * 100 + s % 60);
			track.add(l);
		}
		// One slot for each ROC column, ROC1 to ROC18.
		int[] roc = new int[18];
		// 300 m in one minute is 984.25 ft/min, which is checked to within 1.
		new MapPageAdapter.Mifragment().updateRoc(track, roc);
		// 300 m in the minute from 09:09:40 to 09:10:40
		assertEquals(984, roc[0], 1);
	}

	@Test
	public void closestConditionsRankWithinEachAltitudeGroup() {
		Fixtures.flight(9, "C208", "SELF", true, 900);
		Fixtures.flight(10, "C208", "SELF", true, 950);
		// the best climb, but its stop is below the flight's
		Fixtures.flight(11, "C208", "SELF", true, 1500);
		DBAdapter db = Fixtures.open();
		// Flight 11's stop of 10000 ft puts it in the lower altitude group for a 12500 ft flight.
		db.generic_exec("UPDATE FLIGHTS SET STOP1 = 10000 WHERE IDFLIGHT = 11");
		db.close();
		launch();
		// Flight 10 must win at load 100, where both groups score the same, and at load 500, where
		// scores go below zero. The density altitude check is 20 degrees at 120 ft per degree,
		// which gives 2400 ft.
		Fixtures.prefs().edit().putString("mode", "Best ROC in type closest conditions").commit();
		// the same score in both altitude groups
		assertEquals(10, MapPageAdapter.Algoritmos.chosenTemplate("C208", "SELF", 100, 100, 1013, 15, 12500));
		// scores below zero, from a far heavier load
		assertEquals(10, MapPageAdapter.Algoritmos.chosenTemplate("C208", "SELF", 500, 100, 1013, 15, 12500));
		// 20 degrees warmer is 2400 ft of density altitude
		assertEquals(2400, MapPageAdapter.Algoritmos.computeDA(1013, 35) - MapPageAdapter.Algoritmos.computeDA(1013, 15));
	}

	@Test
	public void climbPlanLandsOnTheGroundAndCountsTheClimbLeft() {
		launch();
		// Template 7 gets a track from Fixtures: 30 fixes from 30 m, each 120 m higher than the
		// one before.
		Fixtures.template(7);
		MapPageAdapter.stop1 = 1500;
		MapPageAdapter.stop2 = 0;
		MapPageAdapter.stop3 = 0;
		MapPageAdapter.CdiView cdi = new MapPageAdapter.CdiView(main);
		cdi.setIdtemplate(7);
		// Empties the list first, so only template 7's points are loaded.
		cdi.climbTemplate.clear();
		cdi.loadClimbList();
		// the track's lowest fix, 30 m, is 98 ft at both ends
		assertEquals(98, cdi.climbTemplate.get(0).x);
		assertEquals(98, cdi.climbTemplate.get(cdi.climbTemplate.size() - 1).x);
		// Levels 3 and 4 get 10 each. From 2200 ft to 4000 ft the distance is 10 × 800/1000 + 10 =
		// 18.
		double[] distance = new double[19];
		distance[3] = 10;
		distance[4] = 10;
		// 800 ft of level 3 are left from 2200 ft, then all of level 4
		assertEquals(18, MapPageAdapter.Algoritmos.totalDistanceToCeiling(distance, 2200, 4000), 1e-9);
	}
}
