/*
 * End-to-end Start and Stop with the simulated logger, and the target ROC when Start runs twice on
 * one screen. Start hands GPSLoggerService an intent carrying the new flight's id, draws the guide
 * flight on MAP and shows a toast. The service then logs while orientation events drive the
 * simulated climb, and the one-second tick of MapPageAdapter moves the airplane and feeds the CDI.
 * Stop writes the flight's ROCs and STOP1 back into FLIGHTS. The long test runs against real time
 * with Thread.sleep.
 */
package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class FlightTest {

	@Test
	public void startLogsTheFlightAndStopStoresItsRocs() throws Exception {
		// Sets a simulated climb rate, and simulation rate 3, for the logger.
		Fixtures.prefs().edit().putString("simroc", "3600").putString("simsimrate", "3").commit();
		FusipoMain main = Fixtures.main();
		((EditText) main.findViewById(R.id.editStop1)).setText("1500");
		main.findViewById(R.id.buttonStart).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(GPSLoggerService.class.getName(), started.getComponent().getClassName());
		// With flight 1 in a fresh database, the new flight is 2 and flight 1 is its guide.
		assertEquals("2", started.getStringExtra("idflight"));
		assertEquals("Guide Flight is 1", ShadowToast.getTextOfLatestToast());
		// The guide's track is on MAP as soon as Start returns.
		assertFalse(MapPageAdapter.myMap.getMap().getPolylines().isEmpty());

		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The sensor is added before the service is created; after destroy, the service must no
		// longer listen to it.
		shadowOf(sm).addSensor(orientation);
		ServiceController<GPSLoggerService> service = Robolectric.buildService(GPSLoggerService.class, started).create().startCommand(0, 1);
		// on the ground, a climb to 1500 ft nose down, then level; the points' whole-second stamps
		// fall early in each second, so that a band's seconds are those it took
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		for (int i = 0; i < 23; i++) {
			// At 1010 ms apart, each event falls in a new second. Pitch is -20 for events 2 to 8,
			// which makes seven seconds of climb.
			Thread.sleep(1010);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] {0, i >= 2 && i < 9 ? -20 : 0, 0}).build());
		}
		// the one-second tick draws the airplane on MAP and feeds the CDI page
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		// Sleeps longer than a second, so at least one tick runs.
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
		assertTrue(MapPageAdapter.myMap.getMap().getPolylines().contains(MapPageAdapter.myMap.Polywings));
		// After the climb to 1500 ft, the CDI reads a current altitude above 1300 ft.
		assertTrue(MapPageAdapter.mycdiView.instCuralt > 1300);
		pager.setCurrentItem(0, false);
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.buttonStop).performClick();
		service.destroy();
		assertFalse(shadowOf(sm).hasListener(service.get()));
		DBAdapter db = new DBAdapter(main);
		db.open();
		Cursor c = db.getFlight(2);
		assertNotNull(c);
		// The fast simulated climb leaves ROC1 above 10000.
		assertTrue(c.getInt(c.getColumnIndex("ROC1")) > 10000);
		assertEquals("1500", c.getString(c.getColumnIndex("STOP1")));
		assertTrue(main.findViewById(R.id.buttonStart).isEnabled());
		// A new install has 60 sessions, less this one Start.
		assertEquals("59", Fixtures.prefs().getString("sessions", null));
		db.close();
	}

	@Test
	public void stopStoresAFlightStartedOnAnEarlierScreen() {
		// Each Fixtures.main() builds a new main activity, so Stop runs on a screen that never saw
		// the Start, and flight 2 must still be stored.
		Fixtures.main().findViewById(R.id.buttonStart).performClick();
		Fixtures.main().findViewById(R.id.buttonStop).performClick();
		DBAdapter db = Fixtures.open();
		assertNotNull(db.getFlight(2));
		db.close();
	}

	@Test
	public void aSecondStartFollowsItsOwnTemplate() {
		// Adds a second template, flight 2, with a ROC1 of 1500.
		Fixtures.flight(2, "C182", "SELF", true, 1500);
		FusipoMain main = Fixtures.main();
		// Row 0 is flight 1, whose target at 100 m is 800; row 1 is flight 2.
		assertEquals(800, targetRocAfterStart(main, 0));
		assertEquals(1500, targetRocAfterStart(main, 1));
	}

	/**
	 * Starts against the template of this row, logs a fix at 100 m, reads the CDI's TGT ROC, and stops. The
	 * looper is not run in between: the ticks of earlier tests' adapters would take this one's reset.
	 */
	private static int targetRocAfterStart(FusipoMain main, int row) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		((Spinner) main.findViewById(R.id.spinnerTemplateflight)).setSelection(row);
		main.findViewById(R.id.buttonStart).performClick();
		pager.setCurrentItem(2, false);
		DBAdapter db = Fixtures.open();
		// The fix goes under the id that Start kept in the idflight preference, at 100 m.
		db.insert_Location(Integer.parseInt(Fixtures.prefs().getString("idflight", "0")), "20260101090000", "-6.1625",
				"37.29533", "100", "5", "90", "270");
		db.close();
		// the one-second tick: the first after Start resets, the next reads the fix
		MapPageAdapter adapter = (MapPageAdapter) pager.getAdapter();
		adapter.updateMyPositionUI();
		adapter.updateMyPositionUI();
		int roc = MapPageAdapter.mycdiView.instTgtroc;
		pager.setCurrentItem(0, false);
		// Stops, so the next Start begins a new flight.
		main.findViewById(R.id.buttonStop).performClick();
		return roc;
	}
}
