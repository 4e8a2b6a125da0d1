/*
 * Shows a screen with a styled header, a button that opens BelvotraVar.HOMEPAGE in a browser, and
 * a back button. The search URL comes in as an intent extra. It is kept only so that leaving, by
 * the back button or the Back key, can restart BelvotraSheetMusic with the same search.
 */
package belvotra.sheetmusic.drawapage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The free app's download screen: it sends the user to the homepage, where the sheet music is
 * offered.
 */
public class DownloadSheetMusic extends Activity {

	static final String font = "sweet.ttf";
	private String search_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_sheetmusic);
		search_url = getIntent().getStringExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL);

		TextView textView_header = (TextView) findViewById(R.id.textView_header_download);
		textView_header.setTypeface(Typeface.createFromAsset(getAssets(), font));

		findViewById(R.id.button_back_download).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						backToList();
					}
				});
		findViewById(R.id.button_homepage).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(BelvotraVar.HOMEPAGE)));
					}
				});
	}

	private void backToList() {
		Intent i = new Intent(this, BelvotraSheetMusic.class);
		// The value arrives under KEY_BELVOTRA_SEARCH_URL but goes out under KEY_BELVOTRA_URL, the
		// key the list is started with everywhere else; a missing extra passes on as null.
		i.putExtra(BelvotraVar.KEY_BELVOTRA_URL, search_url);
		startActivity(i);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default finish never runs and the list is restarted
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToList();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
