/*
 * Runs the result list screen under Robolectric against the score server that the JobTestSupport
 * rule starts for each test. Each test builds BelvotraSheetMusic with a URL extra and waits for
 * the background load to set a list adapter. It then checks the rows, the record count, the
 * failure text or a toast. Network state is set on the shadowed ConnectivityManager before setup,
 * so the screen's check sees it. ViewImgFactoryTest reuses openList and disconnect.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BelvotraSheetMusicTest {

	@Rule
	public final ExternalResource server = JobTestSupport.scoreServer();

	static BelvotraSheetMusic openList() throws InterruptedException {
		final BelvotraSheetMusic list = Robolectric.buildActivity(BelvotraSheetMusic.class,
				new Intent().putExtra(BelvotraVar.KEY_BELVOTRA_URL, JobTestSupport.SEARCH_URL))
				.setup().get();
		// Waiting is needed because the load runs off the main thread. populateItems then makes
		// the ListView build its row views, without which getChildAt would return null.
		JobTestSupport.waitUntil(() -> list.getListAdapter() != null);
		shadowOf(list.getListView()).populateItems();
		return list;
	}

	/**
	 * Marks mobile as available but not connected; only that entry changes, and it affects only
	 * checks made after this call.
	 */
	static void disconnect(Context screen) {
		ConnectivityManager cm = (ConnectivityManager) screen
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, false));
	}

	/**
	 * Assumes the row exists and holds a TextView with that ID; otherwise the test fails with a
	 * NullPointerException or a ClassCastException.
	 */
	private static String rowText(ListView rows, int position, int id) {
		return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheCatalogueEntriesOfTheSearchedType() throws Exception {
		BelvotraSheetMusic list = openList();

		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_number_of_record).getVisibility());
		assertEquals("2", ((TextView) list.findViewById(R.id.textView_number_of_record)).getText()
				.toString());
		ListView rows = list.getListView();
		assertEquals(2, rows.getChildCount());
		assertEquals("Morning Rain", rowText(rows, 0, R.id.textView_title));
		assertEquals("The Lanterns", rowText(rows, 0, R.id.textView_artist));
		assertEquals("Ireland", rowText(rows, 0, R.id.textView_origin));
		assertEquals("1998", rowText(rows, 0, R.id.textView_date));
		assertEquals("River Song", rowText(rows, 1, R.id.textView_title));

		// Both the button and the Back key must start Search. assertStarted consumes one intent
		// per call, so each start is checked separately.
		list.findViewById(R.id.button_back_to_main).performClick();
		JobTestSupport.assertStarted(list, Search.class);
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		JobTestSupport.assertStarted(list, Search.class);
	}

	@Test
	public void aFailedLoadShowsTheFailureText() throws Exception {
		final BelvotraSheetMusic list = Robolectric.buildActivity(BelvotraSheetMusic.class,
				new Intent().putExtra(BelvotraVar.KEY_BELVOTRA_URL, BelvotraVar.HOMEPAGE + "/missing"))
				.setup().get();
		JobTestSupport.waitUntil(() -> list.getListAdapter() != null);

		assertEquals(list.getString(R.string.textView_progress_fail),
				((TextView) list.findViewById(R.id.textView_progress)).getText().toString());
	}

	@Test
	public void onAWifiOnlyDeviceTheListLoadsAndViewOpensTheGallery() throws Exception {
		ActivityController<BelvotraSheetMusic> controller = Robolectric.buildActivity(
				BelvotraSheetMusic.class,
				new Intent().putExtra(BelvotraVar.KEY_BELVOTRA_URL, JobTestSupport.SEARCH_URL));
		// controller.get() returns the activity before onCreate, so its connectivity service can
		// be shadowed before the screen checks it. With mobile removed, a connected Wi-Fi alone
		// must be enough.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) controller.get()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		final BelvotraSheetMusic list = controller.setup().get();
		JobTestSupport.waitUntil(() -> list.getListAdapter() != null);
		shadowOf(list.getListView()).populateItems();

		list.getListView().getChildAt(0).findViewById(R.id.button_view).performClick();
		// peek waits for the gallery start without consuming the intent, which assertStarted then
		// takes.
		JobTestSupport.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		JobTestSupport.assertStarted(list, ViewImgGallery.class);
	}

	@Test
	public void withoutNetworkOnlyTheToastShows() throws Exception {
		ActivityController<BelvotraSheetMusic> controller = Robolectric.buildActivity(
				BelvotraSheetMusic.class,
				new Intent().putExtra(BelvotraVar.KEY_BELVOTRA_URL, JobTestSupport.SEARCH_URL));
		disconnect(controller.get());
		BelvotraSheetMusic list = controller.setup().get();
		// Success here means no adapter ever appears, so waitUntil cannot be used. A fixed sleep,
		// then idling the looper, lets any background work post its results before the asserts.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(list.getString(R.string.toast_no_internet_connection),
				JobTestSupport.toastText());
		assertNull(list.getListAdapter());
		assertEquals(View.GONE, list.findViewById(R.id.ll_number_of_record).getVisibility());
	}
}
