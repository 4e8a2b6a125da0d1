/*
 * Checks that ViewImgGallery shows one pager page per image file in its folder under
 * BelvotraSheetMusic. ViewImgFactoryTest reuses assertPagesShow after a real download.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewImgGalleryTest {

	/** Page i of the pager shows the image whose colour is colours[i]. */
	static void assertPagesShow(ViewImgGallery gallery, int... colours) {
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(colours.length, pager.getAdapter().getCount());
		for (int i = 0; i < colours.length; i++) {
			// FragmentPagerAdapter tags its fragments "android:switcher:" + pager ID + ":" +
			// position, which reaches page i without swiping. Only pages within the offscreen
			// limit exist; with the default limit of one, a third page would be null here.
			Fragment page = gallery.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.pager + ":" + i);
			ImageView image = (ImageView) page.getView().findViewById(R.id.img_chart);
			assertEquals(colours[i],
					((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void galleryShowsEachPageFile() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "BelvotraSheetMusic/song");
		folder.mkdirs();
		for (String page : new String[] { "1.png", "2.png" }) {
			Files.copy(JobTestSupport.serverFile("score/popular/morning_rain/" + page).toPath(),
					new File(folder, page).toPath());
		}
		// The extras carry no MIDI path, so the gallery must open with pages alone.
		Intent intent = new Intent().putExtra("KEY_BELVOTRA_FOLDER", "song")
				.putExtra("KEY_BELVOTRA_PAGE", 2).putExtra("KEY_BELVOTRA_TYPE", 0)
				.putExtra("KEY_BELVOTRA_SEARCH_URL", JobTestSupport.SEARCH_URL);
		ViewImgGallery gallery = Robolectric.buildActivity(ViewImgGallery.class, intent)
				.setup().get();

		assertPagesShow(gallery, 0xFF4080C0, 0xFFE0A020);
	}
}
