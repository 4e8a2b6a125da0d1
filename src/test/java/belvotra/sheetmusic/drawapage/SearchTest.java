/*
 * Checks that a keyword with a space and spinner positions 1 and 2 produce the encoded URL handed
 * to BelvotraSheetMusic.
 */
package belvotra.sheetmusic.drawapage;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void searchStartsTheListWithTheSearchUrl() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		((EditText) search.findViewById(R.id.editText_keyword)).setText("little star");
		((Spinner) search.findViewById(R.id.spinner_type)).setSelection(1);
		((Spinner) search.findViewById(R.id.spinner_level)).setSelection(2);
		search.findViewById(R.id.button_search).performClick();

		// Positions 1 and 2 map through Search's arrays to type 1 and level 3; Uri.encode turns
		// the space into %20.
		assertEquals(BelvotraVar.HOMEPAGE + "/search?keyword=little%20star&type=1&level=3",
				JobTestSupport.assertStarted(search, BelvotraSheetMusic.class)
						.getStringExtra(BelvotraVar.KEY_BELVOTRA_URL));
	}
}
