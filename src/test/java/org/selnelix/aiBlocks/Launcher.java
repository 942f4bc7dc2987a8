package org.selnelix.aiBlocks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: the host's part, run by name (mvn -B test -Dtest=Launcher). It starts
 * iArduinoTerminal on a tablet-sized screen, selects each tab and saves the screen as
 * target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		iArduinoTerminal activity = Robolectric.buildActivity(iArduinoTerminal.class).setup().visible().get();
		ActionBar bar = activity.getSupportActionBar();
		View screen = activity.getWindow().getDecorView();
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			ShadowLooper.idleMainLooper();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// the pager scrolls to the page a frame at a time: run and draw frames until it is there
			while (activity.mViewPager.getScrollX() != i * activity.mViewPager.getWidth()) {
				ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
				screen.draw(canvas);
			}
			screen.draw(canvas);
			File file = new File("target", "screen-" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("tab " + i + ": " + bar.getTabAt(i).getText() + " -> " + file);
		}
	}
}
