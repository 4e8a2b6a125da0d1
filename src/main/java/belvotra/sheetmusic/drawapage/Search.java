/*
 * Builds a search URL from a keyword box and two spinners, then starts BelvotraSheetMusic with it.
 * Spinner positions are mapped through fixed arrays to the numbers sent as type and level, and the
 * keyword is percent-encoded.
 */
package belvotra.sheetmusic.drawapage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The launcher: keyword, type and level, then the result list for that search.
 */
public class Search extends Activity {

	static final String font = "sweet.ttf";

	// In the order of the entries of R.array.types and R.array.levels.
	private static final Integer[] TYPES = { BelvotraVar.TYPE_POPULAR,
			BelvotraVar.TYPE_CLASSICAL, BelvotraVar.TYPE_NURSERY };
	/**
	 * A spinner position is used directly as an index, so a spinner with more entries than these
	 * arrays would throw ArrayIndexOutOfBoundsException when Search is pressed.
	 */
	private static final Integer[] LEVELS = { BelvotraVar.LEVEL_ALL,
			BelvotraVar.LEVEL_EASY, BelvotraVar.LEVEL_ADVANCED };

	private EditText editText_keyword;
	private Spinner spinner_type, spinner_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		TextView textView_header = (TextView) findViewById(R.id.textView_header_search);
		textView_header.setTypeface(Typeface.createFromAsset(getAssets(), font));

		editText_keyword = (EditText) findViewById(R.id.editText_keyword);
		spinner_type = (Spinner) findViewById(R.id.spinner_type);
		spinner_level = (Spinner) findViewById(R.id.spinner_level);
		Button button_search = (Button) findViewById(R.id.button_search);
		button_search.setOnClickListener(searchListener);
	}

	/**
	 * This listener is created before onCreate runs, but it reads the views only on click, by
	 * which time onCreate has assigned them.
	 */
	private View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// For example, keyword "little star" with type position 1 and level position 2 gives
			// keyword=little%20star&type=1&level=3, as SearchTest asserts; an empty keyword sends
			// keyword= with nothing after it.
			String search_url = BelvotraVar.HOMEPAGE + "/search?keyword="
					+ Uri.encode(editText_keyword.getText().toString())
					+ "&type=" + TYPES[spinner_type.getSelectedItemPosition()]
					+ "&level=" + LEVELS[spinner_level.getSelectedItemPosition()];
			Intent i = new Intent(Search.this, BelvotraSheetMusic.class);
			i.putExtra(BelvotraVar.KEY_BELVOTRA_URL, search_url);
			startActivity(i);
		}
	};
}
