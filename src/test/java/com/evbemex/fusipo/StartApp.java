/*
 * Starts FusipoMain under Robolectric with native graphics, so the views really draw into bitmaps.
 * Fixtures.localWeather() is called before the activity is built. The test then moves the pager to
 * each page in turn, lays out the whole window, draws it into a bitmap and writes it as a PNG
 * named after the page's index and title.
 */
package com.evbemex.fusipo;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start command: runs FusipoMain, shows its four pages and writes a PNG of each to target/screens/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		Fixtures.localWeather();
		FusipoMain main = Robolectric.buildActivity(FusipoMain.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		File dir = new File("target/screens");
		// The result of mkdirs is ignored, because an existing folder is fine; the
		// FileOutputStream below fails if the folder still does not exist.
		dir.mkdirs();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Passing false switches the page at once instead of scrolling, so there is no
			// animation half-done when the page is drawn.
			pager.setCurrentItem(i, false);
			// Runs the work the page switch posted, so the new page is in the view tree before it
			// is drawn.
			ShadowLooper.idleMainLooper();
			View root = main.getWindow().getDecorView();
			// The decor view is measured and laid out at exactly 480 by 800 so that it fills the
			// bitmap below.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bmp));
			String title = pager.getAdapter().getPageTitle(i).toString();
			// Page 1 titled MAP gives the file 1-MAP.png.
			try (FileOutputStream out = new FileOutputStream(new File(dir, i + "-" + title + ".png"))) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Page " + i + ": " + title);
		}
	}
}
