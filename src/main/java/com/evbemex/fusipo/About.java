/*
 * Activity that, on creation, shows the about layout and does nothing else.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.os.Bundle;

/** Shows layout about. */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
