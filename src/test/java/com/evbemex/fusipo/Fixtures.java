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
}
