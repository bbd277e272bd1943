package com.evbemex.fusipo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * The launcher: the four pages NEW, MAP, CDI and WEATHER in a pager, with AbstractMapActivity's
 * menu.
 */
public class FusipoMain extends AbstractMapActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (readyToGo()) {
			setContentView(R.layout.activity_fusipo_main);
			ViewPager pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(new MapPageAdapter(this, getSupportFragmentManager()));
		}
	}
}
