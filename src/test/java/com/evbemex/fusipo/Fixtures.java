package com.evbemex.fusipo;

import android.content.Context;
import android.content.SharedPreferences;
import org.robolectric.RuntimeEnvironment;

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
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insert_flight(id, "20260101", "1013", "2992", 15, "C182", "ECABC", "SELF", 100, 100, "0900", "0940", "0905",
				"0935", 900, 850, 800, 750, 700, 650, 600, 550, 500, 450, 400, 350, 300, 250, 0, 0, 0, 0, 1000,
				12500, 0, 0, true, true, "template");
		for (int i = 0; i < 30; i++) {
			db.insert_Location(id, "202601010900" + (10 + i), Double.toString(-6.1625 + i * 0.002), Double.toString(37.29533),
					Integer.toString(30 + i * 120), "5", "90", "270");
		}
		db.close();
	}
}
