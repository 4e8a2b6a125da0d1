/*
 * Full-screen page viewer for one score that also plays its MIDI file. onCreate reads the intent
 * extras, derives the category folder and MIDI address, and builds one local image path per page
 * under the app folder on external storage. A ViewPager then shows one TestFragment per page. Play
 * and stop swap button visibility and drive a single MediaPlayer, which is replaced on each play
 * and released in onDestroy. The back button and the back key stop playback and reopen
 * BelvotraSheetMusic with the search address so the list can load again.
 */
package belvotra.sheetmusic.drawapage;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class ViewImgGallery extends FragmentActivity
{

	/**
	 * Set in onCreate and used by the listeners to build intents.
	 */
	private Context context;

	private LinearLayout ll_gallery;

	private Button button_play, button_stop, back_to_main;

	private String search_url;

	private String file_img[];

	private String page[];

	private String midi_url;

	private String folder;

	private String type_folder;

	private String midi;

	private String midi_storage_path;

	private Integer type;

	private Integer page_count;

	/**
	 * Stays null until the first play.
	 */
	private MediaPlayer mediaPlayer = null;

	private final String url_prefix = BelvotraVar.URL_PREFIX;
	
	private LinearLayout layout_gallery_ads;
	/*start google ads*/
	private AdView adView;
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/*end google ads*/
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.view_img);

		back_to_main = (Button) findViewById(R.id.button_back_to_main);
		back_to_main.setOnClickListener(backToMainListener);
		button_play = (Button) findViewById(R.id.button_play);
		button_play.setOnClickListener(playListener);
		button_stop = (Button) findViewById(R.id.button_stop);
		button_stop.setOnClickListener(stopListener);
		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
		// Moves ll_gallery to the top of its parent's drawing order, above its siblings.
		ll_gallery.bringToFront();

		// The extras must be read first, because the three calls after it use the fields it sets.
		this.getIntentFromFactory();

		this.setTypeFolder();

		this.setMidiURL();

		this.setUpArrayInfo();

		FragmentPagerAdapter adapter = new BelvotraSheetMusicAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setPadding(0, 0, 0, 0);
		
		/*
         * GOOGLE ADS
         */
       createAdView();

	}

	private void createAdViewTest()
	{
		adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        layout_gallery_ads = (LinearLayout)findViewById(R.id.ll_gallery_ad);
        layout_gallery_ads.addView(adView);
        AdRequest adRequest = 
    			new AdRequest.Builder().
    			addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
    			build();
        adView.loadAd(adRequest);
	}
	/*
	 *Creating AdView for Google ads
	 */
	private void createAdView(){
		adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AD_UNIT_ID);
        layout_gallery_ads = (LinearLayout)findViewById(R.id.ll_gallery_ad);
        layout_gallery_ads.addView(adView);
        AdRequest adRequest = 
    			new AdRequest.Builder().
    			addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
    			build();
        adView.loadAd(adRequest);
	}

	private class BelvotraSheetMusicAdapter extends FragmentPagerAdapter
	{
		/**
		 * Pages are shown one per position; getItem indexes arrays sized page_count, so positions
		 * 0 to page_count - 1 stay in range.
		 */
		public BelvotraSheetMusicAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return TestFragment.newInstance(page[position], file_img[position]);
		}

		@Override
		public int getCount()
		{
			// Zero gives an empty pager.
			return page_count;
		}
	}

	private void getIntentFromFactory()
	{
		Intent i = this.getIntent();
		folder = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_FOLDER);
		// getIntExtra falls back to 0, so a missing type means popular and a missing page count
		// means no pages.
		type = i.getIntExtra(BelvotraVar.KEY_BELVOTRA_TYPE, 0);
		page_count = i.getIntExtra(BelvotraVar.KEY_BELVOTRA_PAGE, 0);
		midi = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_MIDI);
		midi_storage_path = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_MIDI_FILEPATH);
		search_url = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_SEARCH_URL);
	}

	private void setTypeFolder()
	{
		// A value outside 0 to 2 leaves type_folder null.
		switch (type)
		{
		case 0:
			this.type_folder = BelvotraVar.POPULAR;
			break;
		case 1:
			this.type_folder = BelvotraVar.CLASSICAL;
			break;
		case 2:
			this.type_folder = BelvotraVar.NURSERY;
			break;
		}
	}

	private void setMidiURL()
	{
		midi_url = url_prefix + type_folder + "/" + this.folder + "/" + this.midi;
	}

	/**
	 * Page i maps to file i + 1. For example, page_count 2 gives 1.png and 2.png in the score's
	 * folder, each with an empty page label.
	 */
	private void setUpArrayInfo()
	{
		file_img = new String[page_count];
		page = new String[page_count];

		String folderPath = BelvotraVar.APPS_FOLDER + "/" + folder;
		File directory = new File(Environment.getExternalStorageDirectory(), folderPath);

		for (int i = 0; i < page_count; i++)
		{
			String filepath = directory.toString() + "/" + (i + 1) + ".png";
			file_img[i] = filepath;
			page[i] = "";
		}

	}

	private View.OnClickListener backToMainListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// mediaPlayer is null before any play, so the catch also covers a stop with nothing
			// playing.
			try
			{
				mediaPlayer.stop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Passes the search address back so the list activity can reload it.
			Intent i = new Intent(context, BelvotraSheetMusic.class);
			i.putExtra(BelvotraVar.KEY_BELVOTRA_URL, search_url);
			startActivity(i);
		}
	};

	private View.OnClickListener playListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			playMusic();
			button_play.setVisibility(View.INVISIBLE);
			button_stop.setVisibility(View.VISIBLE);

		}
	};

	private View.OnClickListener stopListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			button_play.setVisibility(View.VISIBLE);
			button_stop.setVisibility(View.INVISIBLE);

			try
			{
				mediaPlayer.stop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Plays the local file at midi_storage_path, not midi_url. prepare() blocks until the file is
	 * ready. Failures are printed and playback does not start.
	 */
	private void playMusic()
	{

		// A player from an earlier play is released before a new one replaces it.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		Uri myURI = Uri.parse(this.midi_storage_path);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try
		{
			// reset() leaves the new player idle, so setDataSource can be called.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, myURI);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		boolean handled = false;

		// Back stops playback and reopens the list with the search address, like the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				mediaPlayer.stop();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			Intent i = new Intent(context, BelvotraSheetMusic.class);
			i.putExtra(BelvotraVar.KEY_BELVOTRA_URL, search_url);
			startActivity(i);
			handled = true;
		}

		return handled;
	}

	/**
	 * Called from onDestroy; a null player, left when nothing was played, is caught here.
	 */
	private void killMediaPlayer()
	{
		try
		{
			mediaPlayer.release();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null)
		{
			adView.resume();
		}
	 };

	   @Override
	   public void onPause()
	   {
	      if (adView != null)
	      {
	         adView.pause();
	      }
	      super.onPause();
	   }

	   @Override
	   public void onDestroy()
	   {
	      // The player is released before the ad and before super.onDestroy.
	      killMediaPlayer();
	      if (adView != null)
	      {
	         adView.destroy();
	      }
	      super.onDestroy();
	   }

}
