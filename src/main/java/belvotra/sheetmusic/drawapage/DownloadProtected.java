/*
 * Shows one sheet-music PDF chosen in the list, downloads it from the protected server area into
 * the public Downloads directory, and lets the user open it in an external PDF viewer. onCreate
 * reads the name, PDF file name, category type and search URL from the starting intent, maps the
 * type to a server folder, and wires three buttons. The download button runs the inner AsyncTask.
 * Its onPostExecute shows the result row and shows the open button only on success. Both the back
 * button and the hardware back key start BelvotraSheetMusic again with the saved search URL.
 */
package belvotra.sheetmusic.drawapage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadProtected extends Activity {

	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	static final String font = "sweet.ttf";
	private TextView textView_header_download, textView_thanks_protected,
			tv_download_pdf_name, tv_download_result;
	private Button button_back_download, button_download_pdf, button_open_pdf;
	private LinearLayout layout_download_protected, ll_download_result;
	private Context context;
	/**
	 * Category index from the intent: 0, 1 and 2 select the popular, classical and nursery
	 * folders, and a missing extra reads as 0.
	 */
	private int type;
	/**
	 * pdf is the bare file name, used both as the tail of the server path and as the local file
	 * name in Downloads; search_url is only carried back to the list screen.
	 */
	private String pdf, name, search_url, type_folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.download_protected);
		context = this;
		textView_header_download = (TextView) findViewById(R.id.textView_header_download_protected);
		textView_thanks_protected = (TextView) findViewById(R.id.tv_thanks_protected);
		tv_download_pdf_name = (TextView) findViewById(R.id.tv_download_pdf_name);
		tv_download_result = (TextView) findViewById(R.id.tv_download_result);

		// The typeface is loaded from assets on each onCreate and applied only to the header and
		// thanks texts.
		Typeface custom_font = Typeface.createFromAsset(getAssets(), font);
		textView_header_download.setTypeface(custom_font);
		textView_thanks_protected.setTypeface(custom_font);
		
		button_back_download = (Button) findViewById(R.id.button_back_download_protected);
		button_download_pdf = (Button) findViewById(R.id.button_download_protected);
		button_open_pdf = (Button) findViewById(R.id.button_open_pdf);
		button_back_download.setOnClickListener(backOnClickListener);
		button_download_pdf.setOnClickListener(downloadPdfListener);
		button_open_pdf.setOnClickListener(openPDFListener);
		
		ll_download_result = (LinearLayout) findViewById(R.id.ll_download_result);

		// Intent extras must be read before setFolder, which depends on type, and before the name
		// is shown.
		getIntentFromAdapter();
		setFolder();
		tv_download_pdf_name.setText(name);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Any type other than 0, 1 or 2 leaves type_folder unset, so the download URL then has no
	 * category segment from BelvotraVar.
	 */
	private void setFolder() {
		switch (this.type) {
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
	}


	private void getIntentFromAdapter() {
		Intent i = getIntent();
		search_url = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL);
		pdf = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_PDF);
		name = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_NAME);
		type = i.getIntExtra(BelvotraVar.KEY_BELVOTRA_TYPE, 0);
	}

	/**
	 * Back returns by starting BelvotraSheetMusic with the saved search URL, the same as the hardware
	 * back key in onKeyDown.
	 */
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, BelvotraSheetMusic.class);
			i.putExtra(BelvotraVar.KEY_BELVOTRA_URL, search_url);
			context.startActivity(i);
		}
	};
	
	private View.OnClickListener openPDFListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// This path must match where DownloadProtectedPDF writes the file: the public
				// Downloads directory plus the pdf name.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdf);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "application/pdf");
				// NO_HISTORY keeps the viewer activity out of the back stack once the user leaves
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				new BelvotraToast(context, Toast.LENGTH_SHORT)
				.show(getString(R.string.toast_no_application));
			}
		}
	};

	private View.OnClickListener downloadPdfListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The server path is the prefix, then the category folder, a slash and the file name;
			// for example, type 1 with "x.pdf" gives URL_PROTECTED_PREFIX + CLASSICAL + "/x.pdf".
			String url_path = BelvotraVar.URL_PROTECTED_PREFIX + type_folder + "/" + pdf;
			// A new task is created per click, since an AsyncTask instance can run only once.
			DownloadProtectedPDF downloadTask = new DownloadProtectedPDF(context,
					pdf);
			downloadTask.execute(url_path);
			}
	};
	
	/**
	 * A non-static inner task, so onPostExecute can reach the activity's result views.
	 * doInBackground returns null on success and an error text otherwise, and onPostExecute
	 * branches only on that null check.
	 */
	public class DownloadProtectedPDF extends AsyncTask<String, Integer, String> {

		Context context;
		String file_name;

		ProgressDialog mProgressDialog;
		private PowerManager.WakeLock mWakeLock;

		DownloadProtectedPDF(Context context, String file_name) {

			this.context = context;
			this.file_name = file_name;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(context
					.getString(R.string.pd_downloading_file));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);

			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock taken here is released in onPostExecute, after the download
			// finishes or fails.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The first progress value switches the dialog from spinning to a 0 to 100 bar;
			// without a known content length no progress is published and it stays indeterminate.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
			super.onProgressUpdate(progress);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();

				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();

				File downloadDir = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File pdfFile = new File(downloadDir, file_name);
				// Canonical-path check: a pdf name such as "../x.pdf" resolves outside Downloads
				// and throws IOException. The catch below turns that into an error string, so
				// nothing is written.
				checkInside(downloadDir, pdfFile);
				output = new FileOutputStream(pdfFile);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						// Returning here still runs the finally block, which closes the output and
						// disconnects.
						return null;
					}
					// total is a long, so total * 100 cannot overflow an int; 2048 of 8192 bytes
					// reports 25.
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure, including a malformed URL or the path check, becomes the exception
				// text, which onPostExecute treats as a failed download.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; the wake lock and dialog from onPreExecute are released
			// before the result is shown.
			mWakeLock.release();
			mProgressDialog.dismiss();
			if (result != null) {
				ll_download_result.setVisibility(View.VISIBLE);
				tv_download_result.setText(context.getString(R.string.tv_download_fail));
				button_open_pdf.setVisibility(View.INVISIBLE);
			}
			else {
				ll_download_result.setVisibility(View.VISIBLE);
				tv_download_result.setText(context.getString(R.string.tv_download_success));
				button_open_pdf.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The file's canonical path must start with the base path plus a separator. So the base
	 * directory itself is rejected, and so is a sibling: with base /sdcard/Download, the file
	 * /sdcard/Download2/a.pdf fails.
	 */
	private static void checkInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new IOException("Invalid path: " + file);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed (true) and opens the list screen again with the same search;
		// every other key gets the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(context, BelvotraSheetMusic.class);
			i.putExtra(BelvotraVar.KEY_BELVOTRA_URL, search_url);
			context.startActivity(i);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
