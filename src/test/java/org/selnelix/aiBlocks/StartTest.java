/*
 * Starts the activity with Robolectric and checks that the action bar holds five tabs, in order,
 * with their Japanese labels.
 */
package org.selnelix.aiBlocks;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsFiveTabs() {
		iArduinoTerminal activity = Robolectric.buildActivity(iArduinoTerminal.class).setup().visible().get();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(5, bar.getTabCount());
		String[] titles = {"ブロック", "チュートリアル", "ヘルプ", "リファレンス", "ターミナル"};
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], bar.getTabAt(i).getText().toString());
			// Each tab's label must equal the pager adapter's title at the same index.
			assertEquals(activity.mSectionsPagerAdapter.getPageTitle(i), bar.getTabAt(i).getText());
		}
	}
}
