/*
 * Shows one series' details and its seasons. onCreate looks the series up in the local database by
 * the number passed in the intent, then fills the title, plot, cast and backdrop. loadSeriesInfo
 * fetches season and episode data from the server on a background thread, converts it into sorted
 * SeriesSeason objects, and hands them to a SeasonsAdapter on the UI thread. Server credentials
 * are decrypted from shared preferences with the scytale key "IPTVsnxtst"; if any is missing, the
 * user is sent to LoginActivity.
 */
package live.onlyp.snxtst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.apiservices.SeriesEpisodeAPI;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.Series;
import live.onlyp.snxtst.db.SeriesEpisode;
import live.onlyp.snxtst.db.SeriesSeason;

public class SeriesActivity extends AppCompatActivity {
    /**
     * Intent extra carrying the number of the series to show.
     */
    public static final String ARG_SERIES_NUM = "series_num";

    Series series;
    /**
     * Written by the background thread and read by the runnable it posts to the UI thread
     * afterwards. A null value means there is nothing to show.
     */
    List<SeriesSeason> seriesSeasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);

        // 0 is the default when the extra is absent, so a number of 0 counts as no series and the
        // screen stays empty.
        if (getIntent().getIntExtra(SeriesActivity.ARG_SERIES_NUM, 0) != 0) {
            // The lookup runs synchronously on the main thread.
            series = DatabaseClient
                    .getInstance(this)
                    .getAppDatabase()
                    .seriesDao()
                    .getOneByNum(getIntent().getIntExtra(SeriesActivity.ARG_SERIES_NUM, 0));
            // Show the series content.
            try{
                ((TextView) findViewById(R.id.seriesTitle)).setText(series.getName());
                ((TextView) findViewById(R.id.seriesPlot)).setText(series.getPlot());
                ((TextView) findViewById(R.id.seriesCast)).setText(series.getCast());

                // Backdrops that are null, empty or only spaces skip the image load. For example,
                // "  " becomes "" and is skipped. replaceAll(" ", "") removes only space
                // characters, not tabs or newlines.
                if(series.getBackdrop() != null && !series.getBackdrop().replaceAll(" ","").equals("")){
                    Picasso.get()
                            .load(series.getBackdrop())
                            .placeholder(R.drawable.backdrop_placeholder)
                            .into((ImageView) findViewById(R.id.seriesBackdrop));
                }
            }catch(Exception ignored){}
            // Any exception while starting the load is swallowed, so a failed start simply shows
            // no seasons.
            try {
                loadSeriesInfo(series.getSeriesId());
            }catch (Exception ignored){}
        }
    }

    private void loadSeriesInfo(int seriesId){
        // Decryption and the network call run off the main thread; every view change is posted
        // back through runOnUiThread.
        new Thread(() -> {
            Store scytaleStore = new Store(getApplicationContext());
            if(!scytaleStore.hasKey("IPTVsnxtst")){
                scytaleStore.generateSymmetricKey("IPTVsnxtst", null);
            }
            SecretKey secretKey = scytaleStore.getSymmetricKey("IPTVsnxtst", null);
            Crypto scytaleCrypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);

            SharedPreferences sharedPref = getSharedPreferences(
                    "IPTVsnxtstData", Context.MODE_PRIVATE);
            String encServerURL = sharedPref.getString("serverURL", null);
            String encUsername = sharedPref.getString("username", null);
            String encPassword = sharedPref.getString("password", null);
            if (encServerURL != null && encUsername != null && encPassword != null) {
                String serverUrl = scytaleCrypto.decrypt(encServerURL, secretKey);
                String username = scytaleCrypto.decrypt(encUsername, secretKey);
                String password = scytaleCrypto.decrypt(encPassword, secretKey);

                XtreamAPI xAPI = new XtreamAPI(serverUrl, username, password);

                try {
                    // Seasons arrive as a HashMap keyed by the season number as text. HashMap
                    // iteration order is not defined, hence the sort after the loop.
                    HashMap<String, List<SeriesEpisodeAPI>> seasons = xAPI.getSeriesInfo(seriesId).getSeasons();

                    seriesSeasons = new ArrayList<>();

                    for (Map.Entry<String, List<SeriesEpisodeAPI>> season : seasons.entrySet()) {
                        List<SeriesEpisode> seasonEpisodes = new ArrayList<>();

                        for (SeriesEpisodeAPI ep : season.getValue()) {
                            SeriesEpisode seriesEpisode = new SeriesEpisode();
                            seriesEpisode.setId(ep.getId());
                            seriesEpisode.setEpisodeNum(ep.getEpisode_num());
                            seriesEpisode.setTitle(ep.getTitle());
                            seriesEpisode.setContainerExtension(ep.getContainer_extension());
                            // If getInfo() returns null for an episode, this call throws, and the
                            // catch below discards every season.
                            seriesEpisode.setCover(ep.getInfo().getMovie_image());

                            seasonEpisodes.add(seriesEpisode);
                        }

                        SeriesSeason seriesSeason = new SeriesSeason();
                        // Each key must be an integer string; "2" becomes 2. A non-numeric key
                        // throws NumberFormatException, which the catch handles by dropping the
                        // whole list.
                        seriesSeason.setNumber(Integer.parseInt(season.getKey()));
                        seriesSeason.setEpisodes(seasonEpisodes);

                        seriesSeasons.add(seriesSeason);
                    }
                    // Ordering comes from SeriesSeason's natural ordering, which Collections.sort
                    // requires it to define.
                    Collections.sort(seriesSeasons);
                }catch (Exception e){
                    // Setting null after any failure makes the UI step show nothing rather than a
                    // partly built list.
                    seriesSeasons = null;
                    Log.d("IPTVsnxtst","Error loading series.");
                }
            }else{
                // The toast must be posted to the UI thread because this code runs on the
                // background thread. In this branch seriesSeasons is not assigned, so the UI step
                // below sees its earlier value, null on a first load.
                runOnUiThread(() -> Toast.makeText(this, "Vamos precisar que você acesse sua conta.", Toast.LENGTH_SHORT).show());
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            }


            // Runs after either branch.
            runOnUiThread(() -> {
                // Nothing to show when the seasons could not be loaded
                if (seriesSeasons == null) {
                    return;
                }

                RecyclerView seasonsRecycler = findViewById(R.id.seasonsRecyclerView);
                LinearLayoutManager seriesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                seasonsRecycler.setLayoutManager(seriesLayoutManager);
                SeasonsAdapter sAdapter = new SeasonsAdapter(seriesSeasons);
                seasonsRecycler.setAdapter(sAdapter);

                // Fixes the height at 200 pixels per season plus 200; for example, 3 seasons give
                // 800 pixels. The width is the recycler's current measured width. These params are
                // LinearLayout ones, matching a LinearLayout parent.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        seasonsRecycler.getWidth(), seriesSeasons.size() * 200 + 200
                );

                seasonsRecycler.setLayoutParams(lp);
            });

        }).start();
    }
}
