/*
 * Binds each SheetMusicData item to a list row showing title, artist, origin and date, and gives
 * the row a view button and a download button. The view button checks for a connected mobile or
 * wifi network and then starts ViewImgFactory, which fetches the pages and opens the gallery. The
 * download button opens DownloadSheetMusic with the search URL, so that screen can return to the
 * same results.
 */
package belvotra.sheetmusic.drawapage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

@SuppressLint("InflateParams")
public class SheetMusicListAdapter extends ArrayAdapter<SheetMusicData> {
	/**
	 * The same list is given to the superclass; getCount and getView read this list directly
	 * rather than going through ArrayAdapter.
	 */
	private List<SheetMusicData> musicItems;
	TextView textView_progress;
	Context context;
	int resource;
	String response;
	/**
	 * Search URL of the current results, forwarded to each screen a row opens so it can come back
	 * to the same list.
	 */
	String search_url;

	public SheetMusicListAdapter(Context context,
			List<SheetMusicData> musicItems, TextView textView_progress,
			String search_url) {
		super(context, R.layout.listitem, musicItems);
		this.musicItems = musicItems;
		this.context = context;
		this.textView_progress = textView_progress;
		this.search_url = search_url;

	}

	@Override
	public int getCount() {
		return musicItems.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A recycled row from the ListView is reused; a new one is inflated only when convertView
		// is null. When the item is not null, the texts and listeners set below replace those of
		// the row's earlier item.
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.listitem,
					null);
		}

		SheetMusicData musicData = musicItems.get(position);

		if (musicData != null) {
			TextView textView_title = (TextView) v
					.findViewById(R.id.textView_title);
			TextView textView_artist = (TextView) v
					.findViewById(R.id.textView_artist);
			TextView textView_origin = (TextView) v
					.findViewById(R.id.textView_origin);
			TextView textView_date = (TextView) v
					.findViewById(R.id.textView_date);

			Button button_download = (Button) v
					.findViewById(R.id.button_download);
			Button button_view = (Button) v.findViewById(R.id.button_view);

			if (textView_title != null) {
				textView_title.setText(musicData.getName());
			}
			if (textView_artist != null) {
				textView_artist.setText(musicData.getArtist());
			}
			if (textView_origin != null) {
				textView_origin.setText(musicData.getOrigin());
			}
			if (textView_date != null) {
				textView_date.setText(musicData.getDate());
			}
			// Copied into final locals so the click listeners capture this row's values at bind
			// time.
			final String folder = musicData.getFolder();
			final int page_count = musicData.getPage_count();
			final int type = musicData.getType();
			final String midi = musicData.getMidi();
			final String name = musicData.getName();
			final String pdf = musicData.getProtected_pdf();

			if (button_view != null) {
				button_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ConnectivityManager cm = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						// Viewing needs a connected mobile or wifi network; a device without a
						// mobile radio has no mobile network info. Otherwise only a toast is shown.
						if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
								&& cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
								.isConnected()
								|| cm.getNetworkInfo(
										ConnectivityManager.TYPE_WIFI)
										.isConnected()) {
							// Argument order must match the casts in
							// ViewImgFactory.doInBackground: folder, page count, MIDI name, type,
							// search URL. The ints are boxed to Integer.
							new ViewImgFactory(context).execute(folder,
									page_count, midi, type, search_url);
						} else {
							new BelvotraToast(context, Toast.LENGTH_SHORT).show(context
									.getString(R.string.toast_no_internet_connection));
						}
					}

				});
			}
			if (button_download != null) {
				button_download.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						freeAction();
					}

					private void freeAction() {
						Intent i = new Intent(context,
								DownloadSheetMusic.class);
						i.putExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL, search_url);
						context.startActivity(i);
					}
					
					// Passes the same four extras that DownloadProtected reads in
					// getIntentFromAdapter.
					private void paidAction() {
						Intent i = new Intent(context,
								DownloadProtected.class);
						i.putExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL, search_url);
						i.putExtra(BelvotraVar.KEY_BELVOTRA_TYPE, type);
						i.putExtra(BelvotraVar.KEY_BELVOTRA_PDF, pdf);
						i.putExtra(BelvotraVar.KEY_BELVOTRA_NAME, name);
						context.startActivity(i);
					}
				});
			}
		}
		return v;
	}
}
