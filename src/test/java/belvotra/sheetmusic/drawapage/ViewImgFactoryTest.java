/*
 * Tests the View button's path. ViewImgFactory downloads a score's page images and MIDI file from
 * the server into a folder under BelvotraSheetMusic on external storage, then starts
 * ViewImgGallery with extras naming them. The tests compare the saved bytes with the server's
 * files. They also check that a folder name leaving the app's folder writes nothing, that no
 * network gives only a toast, and that the gallery shows the pages and plays and stops the MIDI.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ViewImgFactoryTest {

	@Rule
	public final ExternalResource server = JobTestSupport.scoreServer();

	private static File scoreFolder() {
		return new File(Environment.getExternalStorageDirectory(), "BelvotraSheetMusic/morning_rain");
	}

	/** The first row's View button, as the user presses it; returns the gallery's intent. */
	private static Intent viewFirstScore() throws InterruptedException {
		final BelvotraSheetMusic list = BelvotraSheetMusicTest.openList();
		// The factory's work ends by starting the gallery, so waiting on peek detects completion
		// without consuming the intent.
		list.getListView().getChildAt(0).findViewById(R.id.button_view).performClick();
		JobTestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		return JobTestSupport.assertStarted(list, ViewImgGallery.class);
	}

	@Test
	public void viewDownloadsThePagesAndMidiThenOpensTheGallery() throws Exception {
		Intent gallery = viewFirstScore();

		for (String file : new String[] { "1.png", "2.png", "morning_rain.mid" }) {
			assertArrayEquals(file,
					Files.readAllBytes(JobTestSupport.serverFile("score/popular/morning_rain/" + file).toPath()),
					Files.readAllBytes(new File(scoreFolder(), file).toPath()));
		}
		// Folder and MIDI name come from the first row, and page count 2 matches the two PNGs. The
		// MIDI extra is the absolute path of the saved copy.
		assertEquals("morning_rain", gallery.getStringExtra(BelvotraVar.KEY_BELVOTRA_FOLDER));
		assertEquals(2, gallery.getIntExtra(BelvotraVar.KEY_BELVOTRA_PAGE, 0));
		assertEquals(0, gallery.getIntExtra(BelvotraVar.KEY_BELVOTRA_TYPE, -1));
		assertEquals(new File(scoreFolder(), "morning_rain.mid").getPath(),
				gallery.getStringExtra(BelvotraVar.KEY_BELVOTRA_MIDI_FILEPATH));
		assertEquals(JobTestSupport.SEARCH_URL,
				gallery.getStringExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL));
		// The progress dialog must end at 100 and be closed once all three files are saved.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void aFolderOutsideTheAppsFolderDownloadsAndCreatesNothing() throws Exception {
		final BelvotraSheetMusic list = BelvotraSheetMusicTest.openList();
		File storage = Environment.getExternalStorageDirectory();
		String[] before = storage.list();

		// It resolves outside BelvotraSheetMusic, while its URL still names the server's pages.
		new ViewImgFactory(list).execute("../popular/morning_rain", 2, "morning_rain.mid", 0,
				JobTestSupport.SEARCH_URL);
		// The task still starts an activity when it ends, which marks completion. The storage root
		// must then list exactly what it listed before.
		JobTestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);

		assertArrayEquals(before, storage.list());
	}

	@Test
	public void viewWithoutNetworkOnlyShowsTheToast() throws Exception {
		BelvotraSheetMusic list = BelvotraSheetMusicTest.openList();
		BelvotraSheetMusicTest.disconnect(list);
		list.getListView().getChildAt(0).findViewById(R.id.button_view).performClick();
		// Success means nothing is started, so a fixed sleep replaces waitUntil.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(list.getString(R.string.toast_no_internet_connection),
				JobTestSupport.toastText());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(scoreFolder().exists());
	}

	@Test
	public void galleryShowsTheDownloadedPagesAndPlaysTheMidi() throws Exception {
		Intent intent = viewFirstScore();
		// Gives the saved MIDI path a 1000 ms duration and no preparation delay. ShadowMediaPlayer
		// rejects a data source it has no info for. The create listener captures the player the
		// gallery makes.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(new File(scoreFolder(), "morning_rain.mid").getPath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ViewImgGallery gallery = Robolectric.buildActivity(ViewImgGallery.class, intent).setup()
				.get();

		// The two colours are the top-left pixels of the server's 1.png and 2.png, in page order.
		ViewImgGalleryTest.assertPagesShow(gallery, 0xFF4080C0, 0xFFE0A020);

		View play = gallery.findViewById(R.id.button_play);
		View stop = gallery.findViewById(R.id.button_stop);
		// Play and Stop swap visibility, so only one of them is shown at a time.
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(View.INVISIBLE, play.getVisibility());
		assertEquals(View.VISIBLE, stop.getVisibility());
		stop.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.INVISIBLE, stop.getVisibility());

		JobTestSupport.assertBackToList(gallery, R.id.button_back_to_main);
	}
}
