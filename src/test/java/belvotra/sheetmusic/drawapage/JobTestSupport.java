/*
 * Helpers shared by the Robolectric job tests. scoreServer gives a JUnit rule that starts
 * ScoreServer on the stubs/server folder before each test and stops it after. waitUntil lets the
 * paused main looper handle results posted from background threads. The assert helpers consume
 * started intents one at a time, in order.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowToast;

import scores.ScoreServer;

/**
 * What the job tests share: the server stand-in, waiting for AsyncTask work, and the
 * screens that Back starts.
 */
class JobTestSupport {

	/**
	 * The path is relative, so the tests must run with the project folder as the working
	 * directory.
	 */
	static final File SERVER = new File("stubs/server");
	/**
	 * Empty keyword, type 0 and level 0; in ScoreServer, level 0 matches every level.
	 */
	static final String SEARCH_URL = BelvotraVar.HOMEPAGE + "/search?keyword=&type=0&level=0";

	/** The server stand-in, running for each test of a class that holds it as a @Rule. */
	static ExternalResource scoreServer() {
		return new ExternalResource() {
			private HttpServer server;

			@Override
			protected void before() throws Exception {
				server = ScoreServer.start(SERVER);
			}

			@Override
			protected void after() {
				// stop(0) closes at once, freeing the port for the next test's server.
				server.stop(0);
			}
		};
	}

	/** Runs the main looper until the condition holds; AsyncTask work runs on its own thread. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Each pass sleeps 20 ms and then idles the looper. After 10 s the assertion fails the
		// test.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static File serverFile(String path) {
		return new File(SERVER, "data/_assets/" + path);
	}

	/** The text of the latest BelvotraToast. */
	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg))
				.getText().toString();
	}

	static Intent assertStarted(Activity from, Class<?> screen) {
		// A missing start gives null and so a NullPointerException rather than an assertion
		// message.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The back button, then the Back key, each return to the list with the search URL. */
	static void assertBackToList(Activity from, int backButton) {
		from.findViewById(backButton).performClick();
		assertEquals(SEARCH_URL, assertStarted(from, BelvotraSheetMusic.class)
				.getStringExtra(BelvotraVar.KEY_BELVOTRA_URL));
		from.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SEARCH_URL, assertStarted(from, BelvotraSheetMusic.class)
				.getStringExtra(BelvotraVar.KEY_BELVOTRA_URL));
	}
}
