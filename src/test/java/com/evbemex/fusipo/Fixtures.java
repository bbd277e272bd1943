package com.evbemex.fusipo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: the app's preferences, and no weather fetch leaving this machine. */
class Fixtures {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	}

	/** Points the weather fetch at a closed port of this machine. */
	static void localWeather() {
		prefs().edit().putString("weatherurl", "http://127.0.0.1:9/").commit();
	}

	/** A template flight stored as Flights management stores one, with its climb track. */
	static void template(int id) {
		flight(id, "C182", "SELF", true, 900, 850, 800, 750, 700, 650, 600, 550, 500, 450, 400, 350, 300, 250, 0, 0, 0, 0);
		track(id, 0);
	}

	/** 30 fixes a second apart: the first ground + 1 at 30 m, then 120 m higher each second. */
	static void track(int id, int ground) {
		DBAdapter db = open();
		for (int i = 0; i < 30; i++) {
			db.insert_Location(id, "202601010900" + (10 + i), Double.toString(-6.1625 + i * 0.002), Double.toString(37.29533),
					Integer.toString(30 + Math.max(0, i - ground) * 120), "5", "90", "270");
		}
		db.close();
	}

	/** A flight row of this airplane and pilot, with these ROC1.. values (the rest 0). */
	static void flight(int id, String airplane, String pilot, boolean template, int... roc) {
		int[] r = java.util.Arrays.copyOf(roc, 18);
		DBAdapter db = open();
		db.insert_flight(id, "20260101", "1013", "2992", 15, airplane, "ECABC", pilot, 100, 100, "0900", "0940", "0905",
				"0935", r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12], r[13], r[14], r[15],
				r[16], r[17], 1000, 12500, 0, 0, true, template, "remarks " + id);
		db.close();
	}

	static DBAdapter open() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/** Starts the main activity, with the weather fetch kept on this machine. */
	static FusipoMain main() {
		localWeather();
		FusipoMain main = Robolectric.buildActivity(FusipoMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Opens what a menu item of the main activity starts. */
	static <T extends Activity> T menu(int item, Class<T> cls) {
		FusipoMain main = main();
		shadowOf(main).clickMenuItem(item);
		return next(main, cls);
	}

	/** Runs the activity that from started last, which must be a cls. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Taps row pos of the list, as a person does. */
	static void tap(android.widget.ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static void type(Activity a, int id, String text) {
		((android.widget.EditText) a.findViewById(id)).setText(text);
	}
}
