/*
 * Checks that the homepage button sends a VIEW intent for BelvotraVar.HOMEPAGE. It also checks
 * that both ways back restart the list with the search URL the screen was opened with.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadSheetMusicTest {

	@Test
	public void homepageButtonOpensTheHomepageAndBackReturnsToTheList() {
		Intent intent = new Intent().putExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL,
				JobTestSupport.SEARCH_URL);
		DownloadSheetMusic screen = Robolectric.buildActivity(DownloadSheetMusic.class, intent)
				.setup().get();

		screen.findViewById(R.id.button_homepage).performClick();
		// Only the intent is inspected; no browser is launched under Robolectric.
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(BelvotraVar.HOMEPAGE), browser.getData());

		JobTestSupport.assertBackToList(screen, R.id.button_back_download);
	}
}
