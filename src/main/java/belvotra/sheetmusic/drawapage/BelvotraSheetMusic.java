/*
 * Shows a list of sheet music entries loaded from a JSON address passed in the starting intent.
 * onCreate reads that address, wires the views, makes sure the app's folder exists on external
 * storage and, when a network is up, starts JsonDataLoaderFactory. Its doInBackground calls
 * getJsonData off the UI thread to fill datalist and number_of_record, and onPostExecute then
 * shows the status and count and binds SheetMusicListAdapter to the list. The back button and the
 * back key both open Search. A banner ad is created in onCreate and paused, resumed and destroyed
 * along with the activity.
 */
package belvotra.sheetmusic.drawapage;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelvotraSheetMusic extends ListActivity
{

   /**
    * Set by getIntentFromSearch before the loader starts; also passed to the list adapter.
    */
   String belvotra_url = "";

   /**
    * Filled only by getJsonData on the worker thread and read in onPostExecute, which runs after
    * the background work has finished.
    */
   List<SheetMusicData> datalist = new ArrayList<SheetMusicData>();

   ListView musiclist;

   Utils utils = new Utils();

   static final String font = "sweet.ttf";

   TextView textView_progress, textView_header, textView_record;

   LinearLayout ll_record;

   /**
    * Starts at 0, so a load that adds nothing still shows "0".
    */
   Integer number_of_record = 0;

   Button back_to_main;

   private LinearLayout layout_belvotra;
   /*start google ads*/
   private AdView adView;
   private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
   /*end google ads*/

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The layout must be set before any of the findViewById calls below, or they return null.
      setContentView(R.layout.belvotra_sheetmusic);

      // Runs before the loader is started, so belvotra_url is already set when getJsonData reads
      // it.
      getIntentFromSearch();

      textView_progress = (TextView) findViewById(R.id.textView_progress);
      textView_header = (TextView) findViewById(R.id.textView_header);
      textView_record = (TextView) findViewById(R.id.textView_number_of_record);
      ll_record = (LinearLayout) findViewById(R.id.ll_number_of_record);
      back_to_main = (Button) findViewById(R.id.button_back_to_main);
      back_to_main.setOnClickListener(backToMainListener);

      Typeface custom_font = Typeface.createFromAsset(getAssets(), font);
      textView_header.setTypeface(custom_font);

      // create apps sheetmusic folder
      checkIfAppsFolderExists();

      // Because && binds tighter than ||, the test below reads as (mobile present and connected)
      // or (Wi-Fi connected).
      ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

      // Loading starts only when mobile or Wi-Fi reports connected. A device without a mobile radio
      // has no mobile network info. Otherwise only the toast appears, and the list and count stay
      // hidden.
      if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected() == true || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() == true)
      {

         // execute() takes no parameters; the worker reads its input from this activity's fields.
         JsonDataLoaderFactory factory = new JsonDataLoaderFactory(this);
         factory.execute();

      } else
      {
    	  new BelvotraToast(this, Toast.LENGTH_SHORT).show(getString(R.string.toast_no_internet_connection));
      }
      
      /*
       * GOOGLE ADS
       */
      createAdView();
      
   }
   
   /**
    * Adds a banner to the ad container and starts loading it. adView is kept so the lifecycle
    * methods can pause, resume and destroy it.
    */
   private void createAdView(){
	   adView = new AdView(this);
       adView.setAdSize(AdSize.BANNER);
       adView.setAdUnitId(AD_UNIT_ID);
       layout_belvotra = (LinearLayout)findViewById(R.id.ll_vron_sheet_music_ad);
       layout_belvotra.addView(adView);
       AdRequest adRequest = new AdRequest.Builder().build();
       adView.loadAd(adRequest);
   }
   /**
    * Same banner as createAdView, but the request also marks the emulator as a test device.
    */
   private void createAdViewTest(){
	   /* Start AdView */
     adView = new AdView(this);
     adView.setAdSize(AdSize.BANNER);
     adView.setAdUnitId(AD_UNIT_ID);
     layout_belvotra = (LinearLayout)findViewById(R.id.ll_vron_sheet_music_ad);
     layout_belvotra.addView(adView);
     AdRequest adRequest = 
			new AdRequest.Builder().
			addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
			build();
     adView.loadAd(adRequest);
     /* End AdView */
   }

   private void getIntentFromSearch()
   {
      Intent i = this.getIntent();
      // Null if the extra is absent.
      belvotra_url = i.getStringExtra(BelvotraVar.KEY_BELVOTRA_URL);
   }

   /**
    * mkdirs also creates any missing parent folders. When the folder already exists, nothing is
    * done.
    */
   private void checkIfAppsFolderExists()
   {
      File directory = new File(Environment.getExternalStorageDirectory(), BelvotraVar.APPS_FOLDER);

      if (!directory.exists())
      {
         directory.mkdirs();
      }
   }

   /**
    * Search is started on top of this activity, which is not finished.
    */
   private View.OnClickListener backToMainListener = new OnClickListener()
   {
      public void onClick(View v)
      {
         Intent i = new Intent(BelvotraSheetMusic.this, Search.class);
         startActivity(i);
      }
   };
   
   
   @Override
   protected void onDestroy()
   {
      // adView is null only if onCreate did not reach createAdView.
      if (adView != null)
      {
         adView.destroy();
      }
      super.onDestroy();
   }

   /**
    * Back opens Search and consumes the key. Any other key returns false, so it is reported as
    * unhandled.
    */
   @Override
   public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
   {
      boolean handled = false;

      if (keyCode == KeyEvent.KEYCODE_BACK)
      {

         Intent i = new Intent(BelvotraSheetMusic.this, Search.class);
         startActivity(i);

         handled = true;
      }

      return handled;
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onResume()
    */
   @Override
   public void onResume()
   {
      super.onResume();
      if (adView != null)
      {
         adView.resume();
      }
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#onPause()
    */
   @Override
   public void onPause()
   {
      if (adView != null)
      {
         adView.pause();
      }
      super.onPause();
   }

   /**
    * Each element of the "sheetmusic" array becomes one SheetMusicData, appended in array order.
    * Any exception stops the loop, but entries added before it stay in datalist.
    */
   private void getJsonData() throws 
   									UnknownHostException, 
   									JSONException, 
   									IOException, 
   									Exception
   {

      // belvotra_url comes from the starting intent and is null if the extra was not set.
      JSONObject jsonResponse = JSONUtil.getJSON(belvotra_url);

      // Throws JSONException if the key is missing or is not an array, and then nothing is added.
      JSONArray mJsonArray = jsonResponse.getJSONArray("sheetmusic");

      for (int i = 0; i < mJsonArray.length(); i++)
      {
         JSONObject jsonChildNode = mJsonArray.getJSONObject(i);

         String name = jsonChildNode.optString("name");
         String artist = jsonChildNode.optString("artist");
         String origin = jsonChildNode.optString("origin");
         String cityton = jsonChildNode.optString("cityton");
         String date = jsonChildNode.optString("date");
         String folder = jsonChildNode.optString("folder");
         String midi = jsonChildNode.optString("midi");
         // page and type are read as strings and parsed. For example, "page":"3" gives 3. A
         // missing or non-numeric value throws NumberFormatException, which ends the load.
         int page_count = Integer.parseInt(jsonChildNode.optString("page"));
         int type = Integer.parseInt(jsonChildNode.optString("type"));
         String protected_pdf = jsonChildNode.optString("pdf");

         SheetMusicData musicdata = new SheetMusicData(name, artist, origin, date, cityton, folder, midi, page_count, type, protected_pdf);
         datalist.add(musicdata);
         // The count follows datalist, so it stays equal to the entries listed if a later entry fails.
         number_of_record = datalist.size();
      }
   }
   
   /*
    * ASYNC DATA LOAD CLASS
    */
   public class JsonDataLoaderFactory extends AsyncTask<Object, Integer, Object>
   {
      Context context;
      
      /**
       * Keeps the application context instead of the activity.
       */
      JsonDataLoaderFactory(Context context)
      {
         this.context = context.getApplicationContext();
      }

      @Override
      protected void onPreExecute()
      {
         super.onPreExecute();
      }

      /**
       * Returns null on success or the caught exception, which onPostExecute uses to pick a status
       * text. UnknownHostException is an IOException and must be caught before it, and Exception
       * must come last.
       */
      @Override
      protected Object doInBackground(Object... params)
      {
         try
         {
            getJsonData();
         } catch (UnknownHostException e)
         {
            e.printStackTrace();
            return e;
         } catch (JSONException e)
         {
            e.printStackTrace();
            return e;
         } catch (IOException e)
         {
            e.printStackTrace();
            return e;
         } catch (Exception e)
         {
            e.printStackTrace();
            return e;
         }
         return null;
      }

      /**
       * Runs on the UI thread only when progress is published, and shows the in-progress text.
       */
      @Override
      protected void onProgressUpdate(Integer... values)
      {
         textView_progress.setText(R.string.textView_progress);
         super.onProgressUpdate(values);
      }

      @Override
      protected void onPostExecute(Object result)
      {
         // result is null when getJsonData succeeded, else its exception. Either way the list
         // shows whatever datalist holds, possibly nothing.
         super.onPostExecute(result);

         textView_progress.setText(result == null ? R.string.textView_progress_success : R.string.textView_progress_fail);
         ll_record.setVisibility(View.VISIBLE);
         // Shows the count of entries added to datalist.
         textView_record.setText(number_of_record.toString());

         // The adapter gets the activity, the loaded list, the progress view and the source
         // address.
         SheetMusicListAdapter adapter = new SheetMusicListAdapter(BelvotraSheetMusic.this, datalist, textView_progress, belvotra_url);
         setListAdapter(adapter);

      }
   }
   /*
    * END ASYNC DATA LOAD CLASS
    */
}
