/*
 * Shows one movie looked up in the local database by the number passed in the intent, then plays
 * it either in the in-app ExoPlayerActivity or in an outside video app, as the "externalPlayer"
 * preference says. The title is set right away. The overview text and backdrop come from a TMDB
 * lookup on a background thread, which hands its result back to the UI thread. External playback
 * builds the stream URL from the server URL, username and password. These are stored encrypted in
 * shared preferences and decrypted with the keystore key under the alias "IPTVsnxtst".
 */
package live.onlyp.snxtst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.apiservices.TMDBAPI;
import live.onlyp.snxtst.apiservices.TMDBEntry;
import live.onlyp.snxtst.apiservices.TMDBResponseAPI;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.Movie;

public class MovieActivity extends Activity {

    /**
     * Intent extra holding the movie's num. A missing extra reads as 0, which skips all loading
     * and leaves the screen blank with no play listener.
     */
    public static final String ARG_MOVIE_NUM = "movie_num";

    Movie movie;
    Button playButton;
    ImageView movieBackdrop;
    TextView movieTitle, movieOverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);

        movieBackdrop = findViewById(R.id.movieBackdrop);
        movieTitle = findViewById(R.id.movieTitle);
        movieOverview = findViewById(R.id.movieOverview);
        playButton = findViewById(R.id.playButton);

        SharedPreferences sharedpreferences = getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
        // Read once at creation, so switching the preference in PlayerSettingsFragment only
        // affects this screen the next time it is created.
        boolean externalPlayer = sharedpreferences.getBoolean("externalPlayer", false);

        //getting intent data
        if(getIntent().getIntExtra(ARG_MOVIE_NUM, 0) != 0){
            // Synchronous lookup. Both the play listener and loadInfo read the movie field set
            // here.
            movie = DatabaseClient.getInstance(MovieActivity.this).getAppDatabase()
                    .movieDao().getOneByNum(getIntent().getIntExtra(ARG_MOVIE_NUM, 0));
            // If the lookup returns null, getName throws and the exception is swallowed, so the
            // title stays empty, loadInfo never runs and the play button stays disabled.
            try {
                movieTitle.setText(movie.getName());
                loadInfo();
            } catch (Exception ignored){}
            playButton.setOnClickListener(view -> {
                if(externalPlayer){
                    // Uses the same alias that PlayerSettingsFragment makes sure exists. A new key
                    // is generated here only if the keystore has none.
                    Store store = new Store(getApplicationContext());
                    if(!store.hasKey("IPTVsnxtst"))
                        store.generateSymmetricKey("IPTVsnxtst", null);
                    SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
                    Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
                    String serverUrl = sharedpreferences.getString("serverURL", null);
                    String username = sharedpreferences.getString("username", null);
                    String password = sharedpreferences.getString("password", null);
                    // If any of the three stored values is missing, the click does nothing and
                    // shows no message.
                    if(serverUrl != null && username != null && password != null) {
                        // No slash is added after the server URL, so the stored URL has to end
                        // with one. For example, server S with user u, password p, stream id 42
                        // and extension mkv gives S + "movie/u/p/42.mkv".
                        String finalurl = crypto.decrypt(serverUrl, key) + "movie/" + crypto.decrypt(username, key) + "/" + crypto.decrypt(password, key) + "/" + movie.getStreamId() + "." + movie.getContainerExtension();
                        Intent playerIntent = new Intent(Intent.ACTION_VIEW);
                        playerIntent.setDataAndType(Uri.parse(finalurl), "video/*");
                        try {
                            startActivity(playerIntent);
                        } catch (Exception ignored) {
                            Toast.makeText(MovieActivity.this, "Não foi possível iniciar o player externo.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), ExoPlayerActivity.class);
                    intent.putExtra("media_type", "movie");
                    intent.putExtra("media_title", movie.getName());
                    // Stream id and extension are passed as strings, so the receiving activity
                    // must read them with getStringExtra.
                    intent.putExtra("stream_id", String.valueOf(movie.getStreamId()));
                    intent.putExtra("container_extension", String.valueOf(movie.getContainerExtension()));
                    startActivity(intent);
                }
            });
            // Runs after the listener is attached, so when the lookup found nothing the button
            // cannot be pressed and the listener never dereferences a null movie.
            playButton.setEnabled(movie != null);
            // Gives the play button the first focus, so key navigation starts there.
            playButton.requestFocus();
        }
    }

    /**
     * Looks up the movie's clear name on TMDB in a new thread, because the request must stay off
     * the UI thread. Only the first result is used. A null response or zero results leaves the
     * overview empty and the backdrop as the layout defines it.
     */
    private void loadInfo(){
        Thread getInfoThread = new Thread(() -> {
            TMDBAPI mediaInfoService = new TMDBAPI();
            TMDBResponseAPI mediaInfo = mediaInfoService.getMediaInfo(movie.getClearName());
            if(mediaInfo != null){
                if(mediaInfo.getTotal_results() > 0){
                    TMDBEntry content = mediaInfo.getResults().get(0);
                    // The views may only be changed on the UI thread, so the result is posted back
                    // there.
                    runOnUiThread(()-> {
                        movieOverview.setText(content.getOverview());
                        try {
                            // The backdrop is preferred and the poster is the fallback, both
                            // fetched at the same fixed size path. If both are null, the image is
                            // left unchanged.
                            if (content.getBackdrop_path() != null) {
                                Picasso.get().load("https://image.tmdb.org/t/p/w1920_and_h1080_bestv2" + content.getBackdrop_path()).placeholder(R.drawable.backdrop_placeholder).into(movieBackdrop);
                            } else if (content.getPoster_path() != null) {
                                Picasso.get().load("https://image.tmdb.org/t/p/w1920_and_h1080_bestv2" + content.getPoster_path()).placeholder(R.drawable.backdrop_placeholder).into(movieBackdrop);
                            }
                        } catch (Exception ignored) {}
                    });
                }
            }
        });
        getInfoThread.start();
    }
}
