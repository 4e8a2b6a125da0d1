/*
 * Tests the protected-PDF screen. A download click saves the server's PDF into the public
 * Downloads folder and shows a result line. The download helper waits for that line, then requires
 * the wake lock to be released and the dialog to be closed. That must hold on every outcome, the
 * failing ones included.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadProtectedTest {

	@Rule
	public final ExternalResource server = JobTestSupport.scoreServer();

	/** Started with the extras that SheetMusicListAdapter.paidAction puts. */
	private static DownloadProtected open(String pdf) {
		// The keys are literal strings rather than BelvotraVar constants, so these tests also pin
		// the key names; type 0 pairs with the popular folder in the expected source path.
		Intent intent = new Intent().putExtra("KEY_BELVOTRA_SEARCH_URL", JobTestSupport.SEARCH_URL)
				.putExtra("KEY_BELVOTRA_TYPE", 0).putExtra("KEY_BELVOTRA_PDF", pdf)
				.putExtra("KEY_BELVOTRA_NAME", "Morning Rain");
		return Robolectric.buildActivity(DownloadProtected.class, intent).setup().get();
	}

	private static void download(final DownloadProtected screen) throws InterruptedException {
		screen.findViewById(R.id.button_download_protected).performClick();
		JobTestSupport.waitUntil(() -> screen.findViewById(R.id.ll_download_result)
				.getVisibility() == View.VISIBLE);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static void assertResult(DownloadProtected screen, int text, int openVisibility) {
		assertEquals(screen.getString(text),
				((TextView) screen.findViewById(R.id.tv_download_result)).getText().toString());
		assertEquals(openVisibility, screen.findViewById(R.id.button_open_pdf).getVisibility());
	}

	private static File downloads() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

	@Test
	public void downloadSavesThePdfAndOpenPdfViewsIt() throws Exception {
		DownloadProtected screen = open("morning_rain.pdf");
		download(screen);

		File saved = new File(downloads(), "morning_rain.pdf");
		assertArrayEquals(
				Files.readAllBytes(JobTestSupport.serverFile("protected_pdf/popular/morning_rain.pdf").toPath()),
				Files.readAllBytes(saved.toPath()));
		assertResult(screen, R.string.tv_download_success, View.VISIBLE);

		screen.findViewById(R.id.button_open_pdf).performClick();
		// getNextStartedActivity removes this intent, so the second click below is judged only by
		// its toast.
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(saved), viewer.getData());
		assertEquals("application/pdf", viewer.getType());

		// With checkActivities(true), startActivity throws ActivityNotFoundException when nothing
		// resolves the intent. The screen must catch it and show the no-application toast.
		shadowOf(screen.getApplication()).checkActivities(true);
		screen.findViewById(R.id.button_open_pdf).performClick();
		assertEquals(screen.getString(R.string.toast_no_application), JobTestSupport.toastText());
	}

	@Test
	public void aMissingPdfOrANameOutsideDownloadsFails() throws Exception {
		DownloadProtected missing = open("missing.pdf");
		download(missing);
		// On failure the open button is INVISIBLE, not GONE, so it still takes its layout space.
		assertResult(missing, R.string.tv_download_fail, View.INVISIBLE);

		// The server has this PDF, but the name resolves to a folder beside Downloads.
		File beside = new File(downloads().getParentFile(), "popular");
		beside.mkdirs();
		DownloadProtected outside = open("../popular/morning_rain.pdf");
		download(outside);
		assertResult(outside, R.string.tv_download_fail, View.INVISIBLE);
		// mkdirs above makes list() return an array rather than null. An empty array shows the
		// download wrote nothing there.
		assertEquals(0, beside.list().length);
	}

	@Test
	public void backReturnsToTheList() {
		JobTestSupport.assertBackToList(open("morning_rain.pdf"), R.id.button_back_download_protected);
	}
}
