/*
 * Background task that takes a score's folder, page count, MIDI name, category type and search
 * URL, and fetches each page image and the MIDI file over HTTP. It saves them under the app folder
 * on external storage. doInBackground stores the parameters in fields, so onPostExecute can pass
 * them, with the local MIDI path, to the gallery. Pages are fetched before the MIDI because
 * downloadIMG creates the directory that downloadMIDI writes into. Network and path errors are
 * only printed.
 */
package belvotra.sheetmusic.drawapage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads pages 1..N as PNG and the MIDI into external storage /BelvotraSheetMusic/<folder>/, then
 * always opens ViewImgGallery.
 */
public class ViewImgFactory extends AsyncTask<Object, Integer, Object>{
	Integer page_count;
	Integer type;
	/**
	 * type_folder starts empty, so a type outside 0 to 2 builds URLs as prefix + "/" + folder with
	 * no category.
	 */
	String folder, midi, midi_path, search_url, type_folder = "";
	TextView textView_progress;
	static final String url_path_prefix = BelvotraVar.URL_PREFIX;
	Context context;
	private ProgressDialog pd;
	
    ViewImgFactory(Context context) {
    	this.context = context;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(context);
        pd.setIndeterminate(true);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(true);
        pd.setMessage(context.getString(R.string.please_wait));
        pd.show();
    }

	@Override
	protected Object doInBackground(Object... param) {
		// The casts fix the argument order; arguments passed in any other order fail with
		// ClassCastException on the worker thread.
		folder = (String) param[0];
		page_count = (Integer) param[1];
		midi = (String) param[2];
		type = (Integer) param[3];
		search_url = (String) param[4];

		switch (type) {
		case 0:
			type_folder = BelvotraVar.POPULAR;
			break;
		case 1:
			type_folder = BelvotraVar.CLASSICAL;
			break;
		case 2:
			type_folder = BelvotraVar.NURSERY;
			break;
		default:
			break;
		}

		// If downloadIMG throws, downloadMIDI is skipped and midi_path stays null in the gallery
		// intent.
		try {
			downloadIMG(folder, page_count);
			downloadMIDI(folder, midi);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void downloadMIDI(String folderName, String midiName) throws IOException {
		String midi_url_path = url_path_prefix + type_folder + "/" + folder + "/" + midiName;
		String storage_suffux = BelvotraVar.APPS_FOLDER + folder + "/";
		File directory = new File(Environment.getExternalStorageDirectory(),
				storage_suffux);
		File file = new File(directory + "/" + midiName);
		// The directory must stay under BelvotraSheetMusic and the file under the directory.
		checkInside(new File(Environment.getExternalStorageDirectory(),
				BelvotraVar.APPS_FOLDER), directory);
		checkInside(directory, file);
		// Set before the request, so the gallery gets this path even when the MIDI response is not
		// 200 and no file is written.
		midi_path = file.toString();

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(midi_url_path);
		HttpResponse response = client.execute(get);
		// A non-200 response is skipped without writing a file or reporting anything.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			FileOutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
			} finally {
				os.close();
				is.close();
			}
		}
	}

	private void downloadIMG(String folder, Integer page_count)
			throws IllegalStateException, IOException {
		File base = new File(Environment.getExternalStorageDirectory(),
				BelvotraVar.APPS_FOLDER);
		// Rejects a folder that resolves outside the app folder, such as "../x", before mkdirs
		// creates anything; "song" passes as base/song.
		checkInside(base, new File(base, folder));
		checkIfFolderExists(folder);

		String url_path = url_path_prefix + type_folder + "/" + folder + "/";
		// With page_count 0 both loops are skipped, so no request is made and the progress
		// division never runs.
		String[] img_file = new String[page_count];
		for (int i = 0; i < page_count; i++) {
			img_file[i] = (i + 1) + ".png"; // 1.png, 2.png, 3.png ...
		}
		String storage_suffux = BelvotraVar.APPS_FOLDER + folder + "/";
		File directory = new File(Environment.getExternalStorageDirectory(),
				storage_suffux);
		for (int i = 0; i < page_count; i++) {
			File file = new File(directory + "/" + img_file[i]);

			// A separate client and request are used per page; a page answering other than 200 is
			// skipped and leaves a gap in the numbered files.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url_path + img_file[i]);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				FileOutputStream os = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[1024];
					int count;
					while ((count = is.read(buffer)) != -1) {
						os.write(buffer, 0, count);
					}
				} finally {
					os.close();
					is.close();
				}
				// Sent only after a 200 page, counting the page just written. With 4 pages it
				// reports 25, 50, 75 and 100.
				publishProgress((i + 1)*100/page_count);
			}
		}
	}

	/**
	 * Unlike the check in DownloadProtected, this accepts the base itself as well as any path
	 * below it.
	 */
	private static void checkInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!path.equals(basePath)
				&& !path.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid path: " + file);
		}
	}

	private void checkIfFolderExists(String folder) {
		String file = Environment.getExternalStorageDirectory().toString()
				+ "/" + BelvotraVar.APPS_FOLDER;

		File directory = new File(file, folder);
		if (!directory.exists()) {
			directory.mkdirs();
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// The first progress value turns the spinner into a 0 to 100 bar.
		pd.setIndeterminate(false);
		pd.setMax(100);
		pd.setProgress(progress[0]);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(Object result) {
		Intent i = new Intent(context, ViewImgGallery.class);
		i.putExtra(BelvotraVar.KEY_BELVOTRA_FOLDER, folder);
		i.putExtra(BelvotraVar.KEY_BELVOTRA_PAGE, page_count);
		i.putExtra(BelvotraVar.KEY_BELVOTRA_TYPE, type);
		i.putExtra(BelvotraVar.KEY_BELVOTRA_MIDI, midi);
		i.putExtra(BelvotraVar.KEY_BELVOTRA_MIDI_FILEPATH, midi_path);
		i.putExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL, search_url);
		// NEW_TASK is required when context is not an Activity; otherwise startActivity from such
		// a context throws.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		
		pd.dismiss();
		super.onPostExecute(result);
	}

}
