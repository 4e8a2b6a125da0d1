/*
 * Fragment page that shows a caption and, if the file exists, an image decoded from a local file
 * path. newInstance writes both values straight into fields rather than arguments. They are saved
 * in onSaveInstanceState and restored in onCreate, so they survive recreation only through that
 * saved state.
 */
package belvotra.sheetmusic.drawapage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class TestFragment extends Fragment {
	private static final String KEY_SYMBOL = "TestFragment:Symbol";
	private static final String KEY_PATH = "TestFragment:Path";

	private String mySymbol = "???";
	private String myFilePath = "";

	public static TestFragment newInstance(String symbol, String filePath) {
		TestFragment f = new TestFragment();
		f.mySymbol = symbol;
		f.myFilePath = filePath;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores only when both keys are present; otherwise the defaults or the newInstance
			// values remain.
			if (savedInstanceState.containsKey(KEY_SYMBOL)
					&& savedInstanceState.containsKey(KEY_PATH)) {
				mySymbol = savedInstanceState.getString(KEY_SYMBOL);
				myFilePath = savedInstanceState.getString(KEY_PATH);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_SYMBOL, mySymbol);
		outState.putString(KEY_PATH, myFilePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewpager_item, container, false);
		TextView tv_symbol = (TextView) v.findViewById(R.id.tv_symbol);
		tv_symbol.setText(mySymbol);

		ImageView img_chart = (ImageView) v.findViewById(R.id.img_chart);
		File imgFile = new File(myFilePath);
		// A missing file leaves the ImageView as the layout defines it; an existing file is
		// decoded as a full-size bitmap.
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			img_chart.setImageBitmap(myBitmap);
		}
		return v;
	}
}
