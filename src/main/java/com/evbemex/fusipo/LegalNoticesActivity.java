/*
 * Activity that, on creation, shows the legal notices layout and does nothing else.
 */
package com.evbemex.fusipo;

import android.app.Activity;
import android.os.Bundle;

/** Shows layout legal. */
public class LegalNoticesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legal);
	}
}
