/*
 * Shows the home screen. It first checks for a complete, encrypted login in shared preferences,
 * and sends the user to LoginActivity if any saved value is missing. With a login, onCreate
 * decrypts the six saved values with a key from the keystore and builds xtreamAPI. It then calls
 * loadFeaturedContent to show whatever the local database already holds, and loadXtreamData to
 * refresh that database from the server on background threads. When the movie and series threads
 * finish, they call loadMovies or loadSeries on the UI thread and set moviesLoaded and
 * seriesLoaded. The loading overlay is hidden once both flags are true.
 */
package live.onlyp.snxtst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.utils.LogLevel;
import com.galvilor.sdk.P2pEngine;
import com.squareup.picasso.Picasso;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.apiservices.ChannelAPI;
import live.onlyp.snxtst.apiservices.ChannelCategoryAPI;
import live.onlyp.snxtst.apiservices.EpgAPIEntry;
import live.onlyp.snxtst.apiservices.MovieAPI;
import live.onlyp.snxtst.apiservices.MovieCategoryAPI;
import live.onlyp.snxtst.apiservices.SeriesAPI;
import live.onlyp.snxtst.apiservices.SeriesCategoryAPI;
import live.onlyp.snxtst.apiservices.TMDBAPI;
import live.onlyp.snxtst.apiservices.TMDBEntry;
import live.onlyp.snxtst.apiservices.TMDBResponseAPI;
import live.onlyp.snxtst.db.Channel;
import live.onlyp.snxtst.db.ChannelCategory;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.EpgProgram;
import live.onlyp.snxtst.db.Movie;
import live.onlyp.snxtst.db.MovieCategory;
import live.onlyp.snxtst.db.Series;
import live.onlyp.snxtst.db.SeriesCategory;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Built in onCreate from the decrypted server URL, username and password. It stays null on the
     * login branch, so loadXtreamData must only run after it has been set.
     */
    XtreamAPI xtreamAPI;
    /**
     * Symmetric key stored under the alias IPTVsnxtst. The saved preference values are decrypted
     * with it in onCreate, so it must be the key they were encrypted with.
     */
    SecretKey key;
    /**
     * Up to 50 recent movies given to the movie list adapter. onMovieSelectListener indexes this
     * same list by adapter position, so the two must stay the same list.
     */
    List<Movie> recentMovies;
    List<Series> recentSeries;
    /**
     * Each flag is set either when its list is first filled from the database or when its sync
     * thread finishes. Every write happens on the UI thread, through onCreate or runOnUiThread.
     * The overlay is hidden only when both are true.
     */
    boolean moviesLoaded = false;
    boolean seriesLoaded = false;

    ImageButton liveTVButton;
    ImageButton seriesButton;
    ImageButton moviesButton;
    TextView expireDateView;
    View loadingOverlay;
    ImageView featuredMovieCover;
    ImageView featuredMovieBackdrop;
    TextView featuredMovieDescription;
    /**
     * Picked at random from recentMovies. It stays null while no movies are available, and
     * goToFeaturedMovie then ignores clicks.
     */
    Movie featuredMovie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen from turning off while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        liveTVButton = findViewById(R.id.liveTVButton);
        seriesButton = findViewById(R.id.seriesButton);
        moviesButton = findViewById(R.id.moviesButton);
        expireDateView = findViewById(R.id.expire_date);
        loadingOverlay = findViewById(R.id.loadingOverlay);

        featuredMovieCover = findViewById(R.id.featuredMovieCover);
        // Clips the cover image to the outline of its view, so the image takes the shape of the
        // view's background.
        featuredMovieCover.setClipToOutline(true);
        featuredMovieBackdrop = findViewById(R.id.featuredMovieBackdrop);
        featuredMovieDescription = findViewById(R.id.featuredMovieDescription);
        // Starts empty and is filled only when the TMDB lookup in loadMovies returns an overview.
        featuredMovieDescription.setText("");

        liveTVButton.requestFocus();
        // All three section buttons start disabled at 0.2 alpha. Each is turned back on either
        // from cached data (loadFeaturedContent, loadMovies, loadSeries) or when its sync thread
        // in loadXtreamData finishes.
        liveTVButton.setEnabled(false);
        liveTVButton.setAlpha(0.2f);
        seriesButton.setEnabled(false);
        seriesButton.setAlpha(0.2f);
        moviesButton.setEnabled(false);
        moviesButton.setAlpha(0.2f);

        // Stays visible until both moviesLoaded and seriesLoaded are true.
        loadingOverlay.setVisibility(View.VISIBLE);

        // The update check starts here only when PermissionCheck reports the storage permission.
        // Otherwise it can still start from onRequestPermissionsResult after a grant for request
        // code 1.
        if (PermissionCheck.readAndWriteExternalStorage(this)) {
            updateApp();
        }

        Store store = new Store(getApplicationContext());
        // The key is created only when the alias is absent, then read back on every launch, so key
        // is set on both paths.
        if (!store.hasKey("IPTVsnxtst")) {
            key = store.generateSymmetricKey("IPTVsnxtst", null);
        }

        key = store.getSymmetricKey("IPTVsnxtst", null);

        Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);

        // All six values are stored encrypted. If any one is missing, for example on a fresh
        // install, the login is incomplete and the user is sent to LoginActivity.
        SharedPreferences sharedPref = getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
        String serverURL = sharedPref.getString("serverURL", null);
        String username = sharedPref.getString("username", null);
        String password = sharedPref.getString("password", null);
        String expireDate = sharedPref.getString("expireDate", null);
        String homeCategory = sharedPref.getString("homeCategory", null);
        String signalingServer = sharedPref.getString("signalingServer", null);

        if (serverURL == null || username == null || password == null || expireDate == null || homeCategory == null || signalingServer == null) {
            Toast.makeText(MainActivity.this, "Vamos precisar que voc\u00ea acesse sua conta.", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            // This activity is not finished here. It stays under LoginActivity with its buttons
            // disabled and its overlay showing.
            startActivity(loginIntent);
        } else {
            // Each value is decrypted with the same key and with the symmetric transformation
            // crypto was built with.
            serverURL = crypto.decrypt(serverURL, key);
            username = crypto.decrypt(username, key);
            password = crypto.decrypt(password, key);
            expireDate = crypto.decrypt(expireDate, key);
            homeCategory = crypto.decrypt(homeCategory, key);
            signalingServer = crypto.decrypt(signalingServer, key);

            expireDateView.setText(expireDate);
            xtreamAPI = new XtreamAPI(serverURL, username, password);
            // Cached database content is shown first, before the network sync completes.
            // homeCategory selects the movie category used by loadMovies.
            loadFeaturedContent(homeCategory);

            // Starts six independent background threads. Their UI changes come back only through
            // runOnUiThread.
            loadXtreamData(homeCategory);

            Ping.start(this, username);

            // Sets up the P2P engine with the decrypted signaling server. Any exception during
            // init is swallowed, so a failure here does not abort onCreate.
            try {
                P2pEngine.init(this, "YOUR_P2P_ENGINE_TOKEN", new P2pConfig.Builder().logEnabled(false)
                        .logLevel(LogLevel.DEBUG).p2pEnabled(true).announce("https://tracker.hdtvcloud.com/v1")
                        .wsSignalerAddr(signalingServer).maxPeerConnections(10).wifiOnly(false)
                        .useHttpRange(true).isSetTopBox(true).fastStartup(true)
                        .downloadTimeout(15000, TimeUnit.MILLISECONDS).dcDownloadTimeout(6000, TimeUnit.MILLISECONDS)
                        .withTag("onlyptvp2p").channelIdPrefix("onlyptvp2p").build());
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only the first grant result is checked. A grant
        // starts the same update check that onCreate would have started.
        if (requestCode == 1) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(MainActivity.this, "N\u00e3o ser\u00e1 poss\u00edvel atualizar o app porque as permiss\u00f5es para isso foram negadas.", Toast.LENGTH_SHORT).show();
            } else {
                updateApp();
            }
        }
    }

    public void updateApp() {
        // The request is built on a new thread. Volley performs the network call on its own
        // threads and delivers the response callback on the main thread, which is why the Toast
        // and UpdateApp can be started from it.
        new Thread(() -> {
            try {
                RequestQueue queue = Volley.newRequestQueue(MainActivity.this);
                String url = "https://iptvapi.example/checkupdate/" + getResources().getString(R.string.app_key);
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // The body is built by string concatenation: versionName 1.2 gives
                // {"versionNumber":"1.2"}. A JSONException here, or a missing package, lands in
                // the outer catch and no request is sent.
                JSONObject postData = new JSONObject("{\"versionNumber\":\"" + version + "\"}");
                JsonObjectRequest checkUpdate = new JsonObjectRequest(Request.Method.POST, url, postData, response -> {
                    // Only a response that carries updatedAppLink starts a download. Other
                    // responses do nothing, and HTTP errors are only printed by the error
                    // listener.
                    if (response.has("updatedAppLink")) {
                        try {
                            new UpdateApp(MainActivity.this, response.getString("updatedAppLink")).execute();
                        } catch (ActivityNotFoundException | JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "N\u00e3o foi poss\u00edvel baixar a atualiza\u00e7\u00e3o automaticamente. Por favor, atualize seu app.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, Throwable::printStackTrace);
                queue.add(checkUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation. The positive button calls finishAffinity, which
        // finishes this activity and the ones below it in the task that share its affinity. The
        // negative button only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Fechando o app")
                .setMessage("Tem certeza que deseja sair do app?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAffinity();
                    }
                })
                .setNegativeButton("N\u00e3o", null)
                .show();
    }

    public void buttonActionHandle(View view) {
        // Routes a click by view id; any id not listed does nothing. Disabled buttons deliver no
        // clicks, so live TV, movies and series can only open once their button has been enabled.
        switch (view.getId()) {
            case R.id.liveTVButton:
                startActivity(new Intent(this, TVPlayerActivity.class));
                break;
            case R.id.moviesButton:
                startActivity(new Intent(this, MovieCategoriesActivity.class));
                break;
            case R.id.seriesButton:
                startActivity(new Intent(this, SeriesCategoriesActivity.class));
                break;
            case R.id.settingsButton:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    public void loadXtreamData(String homeCategory) {
        // This try covers only creating and starting the threads. An exception thrown inside a
        // thread body, such as a NumberFormatException from Integer.parseInt on a non-numeric id,
        // is not caught by it.
        try {
            // Nothing orders the six threads, so categories and their items are written by
            // separate threads and either may reach the database first.
            new Thread(() -> {
                List<ChannelCategoryAPI> channelCategories = xtreamAPI.getChannelCategories();
                List<ChannelCategory> channelCategoryList = new ArrayList<>();
                for (ChannelCategoryAPI channelCategoryAPI : channelCategories) {
                    // Null entries and entries without a name are dropped. The category id must
                    // parse as an int: "7" becomes 7.
                    if (channelCategoryAPI != null && channelCategoryAPI.getCategory_name() != null) {
                        ChannelCategory channelCategory = new ChannelCategory();
                        channelCategory.setCategoryId(Integer.parseInt(channelCategoryAPI.getCategory_id()));
                        channelCategory.setName(channelCategoryAPI.getCategory_name());
                        channelCategoryList.add(channelCategory);
                    }
                }
                Log.d("IPTVsnxtst", "Inserting " + channelCategoryList.size() + " channel categories on database.");
                DatabaseClient.getInstance(this).getAppDatabase().channelCategoryDao().updateAll(channelCategoryList);
            }).start();

            new Thread(() -> {
                List<ChannelAPI> channels = xtreamAPI.getChannels();
                List<Channel> channelsList = new ArrayList<>();
                for (ChannelAPI channelAPI : channels) {
                    // A channel is kept only with a name and a category id, and that id must be
                    // numeric.
                    if (channelAPI != null && channelAPI.getName() != null && channelAPI.getCategory_id() != null) {
                        Channel channel = new Channel();
                        channel.setNum(channelAPI.getNum());
                        channel.setName(channelAPI.getName());
                        channel.setStreamId(channelAPI.getStream_id());
                        channel.setLogoUrl(channelAPI.getStream_icon());
                        channel.setEpgId(channelAPI.getEpg_channel_id());
                        channel.setCategoryId(Integer.parseInt(channelAPI.getCategory_id()));
                        channelsList.add(channel);
                    }
                }
                Log.d("IPTVsnxtst", "Inserting " + channelsList.size() + " channels on database.");
                DatabaseClient.getInstance(this).getAppDatabase().channelDao().updateAll(channelsList);
                // Live TV is enabled as soon as channels are stored, before the EPG is fetched and
                // matched. Current-program fields may therefore still hold earlier values or none
                // at that point.
                runOnUiThread(() -> {
                    liveTVButton.setEnabled(true);
                    liveTVButton.setAlpha(1f);
                });
                List<EpgAPIEntry> epgElementsAPI = xtreamAPI.getEpg().getProgramme();
                List<EpgProgram> epgPrograms = new ArrayList<>();
                // instanceof is false for null, so when the guide has no programme list the EPG
                // write is skipped entirely.
                if (epgElementsAPI instanceof List) {
                    for (EpgAPIEntry apiEntry : epgElementsAPI) {
                        if (!apiEntry.getTitle().isEmpty()) { //Skip entries without a title
                            EpgProgram entry = new EpgProgram();
                            entry.setChannelId(apiEntry.getChannelId());
                            entry.setTitle(apiEntry.getTitle());
                            entry.setDescription(apiEntry.getDescription());
                            entry.setStart(apiEntry.getStartAsDate());
                            entry.setStop(apiEntry.getStopAsDate());
                            epgPrograms.add(entry);
                        }
                    }
                    Log.d("IPTVsnxtst", "Inserting " + epgPrograms.size() + " EPG programs on database.");
                    DatabaseClient.getInstance(this).getAppDatabase().epgProgramDao().updateAll(epgPrograms);
                }
                // One timestamp is shared by every channel, so all current programs are matched at
                // the same instant.
                long now = System.currentTimeMillis();
                // Channels are read back from the database instead of using channelsList. Each
                // channel with a non-empty EPG id gets the title, description, start and stop of
                // the program getCurrent returns for now. A channel with no match is not updated
                // and keeps its stored fields.
                List<Channel> channelsWithEpg = DatabaseClient.getInstance(this).getAppDatabase().channelDao().getAll();
                for (Channel channel : channelsWithEpg) {
                    if (channel.getEpgId() != null && !channel.getEpgId().isEmpty()) {
                        EpgProgram program = DatabaseClient.getInstance(this).getAppDatabase().epgProgramDao().getCurrent(channel.getEpgId(), now);
                        if (program != null) {
                            channel.setCurrentProgramTitle(program.getTitle());
                            channel.setCurrentProgramDescription(program.getDescription());
                            channel.setCurrentProgramStart(program.getStart());
                            channel.setCurrentProgramStop(program.getStop());
                            DatabaseClient.getInstance(this).getAppDatabase().channelDao().update(channel);
                        }
                    }
                }
            }).start();

            new Thread(() -> {
                List<MovieCategoryAPI> movieCategories = xtreamAPI.getMovieCategories();
                List<MovieCategory> movieCategoryList = new ArrayList<>();
                // Same filtering as the channel categories: null or unnamed entries are dropped,
                // and ids must be numeric.
                for (MovieCategoryAPI movieCategoryAPI : movieCategories) {
                    if (movieCategoryAPI != null && movieCategoryAPI.getCategory_name() != null) {
                        MovieCategory movieCategory = new MovieCategory();
                        movieCategory.setCategoryId(Integer.parseInt(movieCategoryAPI.getCategory_id()));
                        movieCategory.setName(movieCategoryAPI.getCategory_name());
                        movieCategoryList.add(movieCategory);
                    }
                }
                Log.d("IPTVsnxtst", "Inserting " + movieCategoryList.size() + " movie categories on database.");
                DatabaseClient.getInstance(this).getAppDatabase().movieCategoryDao().updateAll(movieCategoryList);
            }).start();

            new Thread(() -> {
                List<MovieAPI> movies = xtreamAPI.getMovies();
                List<Movie> moviesList = new ArrayList<>();
                for (MovieAPI movieAPI : movies) {
                    if (movieAPI != null && movieAPI.getName() != null && movieAPI.getCategory_id() != null) {
                        Movie movie = new Movie();
                        movie.setNum(movieAPI.getNum());
                        movie.setName(movieAPI.getName());
                        movie.setStreamId(movieAPI.getStream_id());
                        movie.setCover(movieAPI.getStream_icon());
                        movie.setContainerExtension(movieAPI.getContainer_extension());
                        movie.setCategoryId(Integer.parseInt(movieAPI.getCategory_id()));
                        movie.setRating(movieAPI.getRating_5based());
                        // added is a Unix time in seconds, scaled to milliseconds: "1600000000"
                        // gives Date(1600000000000). A missing or non-numeric value leaves added
                        // unset without dropping the movie.
                        try {
                            long unixTime = Long.parseLong(movieAPI.getAdded());
                            Date newTime = new Date(unixTime * 1000);
                            movie.setAdded(newTime);
                        } catch (Exception ignored) {
                        }
                        moviesList.add(movie);
                    }
                }
                Log.d("IPTVsnxtst", "Inserting " + moviesList.size() + " movies on database.");
                DatabaseClient.getInstance(this).getAppDatabase().movieDao().updateAll(moviesList);
                // loadMovies runs before moviesLoaded is set here. If the cached path already set
                // the flag, loadMovies keeps the list and featured movie it built earlier and only
                // re-checks the overlay.
                runOnUiThread(() -> {
                    moviesButton.setEnabled(true);
                    moviesButton.setAlpha(1f);
                    loadMovies(homeCategory);
                    // The sync is over: an account with no movies must not keep the overlay up.
                    moviesLoaded = true;
                    if (moviesLoaded && seriesLoaded) loadingOverlay.setVisibility(View.GONE);
                });
            }).start();

            new Thread(() -> {
                List<SeriesCategoryAPI> seriesCategories = xtreamAPI.getSeriesCategories();
                List<SeriesCategory> seriesCategoriesList = new ArrayList<>();
                for (SeriesCategoryAPI seriesCategoryAPI : seriesCategories) {
                    // Same filtering and numeric-id rule as the other category threads.
                    if (seriesCategoryAPI != null && seriesCategoryAPI.getCategory_name() != null) {
                        SeriesCategory seriesCategory = new SeriesCategory();
                        seriesCategory.setCategoryId(Integer.parseInt(seriesCategoryAPI.getCategory_id()));
                        seriesCategory.setName(seriesCategoryAPI.getCategory_name());
                        seriesCategoriesList.add(seriesCategory);
                    }
                }
                Log.d("IPTVsnxtst", "Inserting " + seriesCategoriesList.size() + " series categories on database.");
                DatabaseClient.getInstance(this).getAppDatabase().seriesCategoryDao().updateAll(seriesCategoriesList);
            }).start();

            new Thread(() -> {
                List<SeriesAPI> series = xtreamAPI.getSeries();
                List<Series> seriesList = new ArrayList<>();
                for (SeriesAPI seriesAPI : series) {
                    if (seriesAPI != null && seriesAPI.getName() != null && seriesAPI.getCategory_id() != null) {
                        Series serie = new Series();
                        serie.setNum(seriesAPI.getNum());
                        serie.setName(seriesAPI.getName());
                        serie.setSeriesId(seriesAPI.getSeries_id());
                        serie.setCategoryId(Integer.parseInt(seriesAPI.getCategory_id()));
                        serie.setCover(seriesAPI.getCover());
                        serie.setPlot(seriesAPI.getPlot());
                        serie.setCast(seriesAPI.getCast());
                        serie.setDirector(seriesAPI.getDirector());
                        serie.setGenre(seriesAPI.getGenre());
                        serie.setReleaseDate(seriesAPI.getReleaseDate());
                        try {
                            // last_modified uses the same seconds-to-milliseconds conversion. A
                            // parse failure leaves lastModified unset.
                            long unixTime = Long.parseLong(seriesAPI.getLast_modified());
                            Date newTime = new Date(unixTime * 1000);
                            serie.setLastModified(newTime);
                        } catch (Exception ignored) {
                        }
                        serie.setRating(seriesAPI.getRating_5based());
                        // Only the first backdrop path is kept. A null list fails instanceof and
                        // an empty list is skipped, so backdrop stays unset in both cases.
                        if (seriesAPI.getBackdrop_path() instanceof List) {
                            if (seriesAPI.getBackdrop_path().size() > 0) {
                                serie.setBackdrop(seriesAPI.getBackdrop_path().get(0));
                            }
                        }
                        serie.setTrailer(seriesAPI.getYoutube_trailer());
                        seriesList.add(serie);
                    }
                }
                Log.d("IPTVsnxtst", "Inserting " + seriesList.size() + " series on database.");
                DatabaseClient.getInstance(this).getAppDatabase().seriesDao().updateAll(seriesList);
                runOnUiThread(() -> {
                    seriesButton.setEnabled(true);
                    seriesButton.setAlpha(1f);
                    // Unlike the movie thread, this passes no category: loadSeries always asks
                    // seriesDao for its 50 latest entries.
                    loadSeries();
                    // The sync is over: an account with no series must not keep the overlay up.
                    seriesLoaded = true;
                    if (moviesLoaded && seriesLoaded) loadingOverlay.setVisibility(View.GONE);
                });
            }).start();
        } catch (Exception e) {
            Log.wtf("LoadingError", "Error loading content.", e);
        }
    }

    public void loadMovies(String homeCategory) {
        try {
            // homeCategory is decrypted text. If it parses as an int, for example "12", the 50
            // latest movies of category 12 are requested. Otherwise, or if that query throws, the
            // call falls back to getLasts(50) with no category.
            recentMovies = DatabaseClient.getInstance(this).getAppDatabase().movieDao().getLasts(50, Integer.parseInt(homeCategory));
        } catch (Exception e) {
            recentMovies = DatabaseClient.getInstance(this).getAppDatabase().movieDao().getLasts(50);
        }

        // The list and the featured movie are built once per activity instance; once moviesLoaded
        // is true, later calls only re-check the overlay. An empty result leaves the flag false,
        // so a later call can still fill the list.
        if (recentMovies.size() > 0 && !moviesLoaded) {
            moviesLoaded = true;
            moviesButton.setEnabled(true);
            moviesButton.setAlpha(1f);
            Random rand = new Random();
            // nextInt(size) returns 0..size-1, so with 50 movies any of the 50 can be featured.
            featuredMovie = recentMovies.get(rand.nextInt(recentMovies.size()));
            try {
                TextView featuredMovieTitle = findViewById(R.id.featuredMovieTitle);
                featuredMovieTitle.setText(featuredMovie.getName());
                // The TMDB lookup runs on its own thread with getClearName as the query. Only the
                // first result is used, and only when total_results is above zero. The views are
                // then updated back on the UI thread.
                new Thread(() -> {
                    TMDBAPI api = new TMDBAPI();
                    TMDBResponseAPI results = api.getMediaInfo(featuredMovie.getClearName());
                    if (results != null && results.getTotal_results() > 0) {
                        TMDBEntry result = results.getResults().get(0);
                        runOnUiThread(() -> {
                            featuredMovieDescription.setText(result.getOverview());
                            try {
                                if (result.getPoster_path() != null) {
                                    // Paths are appended to fixed, size-specific image base URLs.
                                    // When there is no backdrop path, the poster path is loaded at
                                    // backdrop size into the backdrop view.
                                    Picasso.get().load("https://image.tmdb.org/t/p/w600_and_h900_bestv2" + result.getPoster_path())
                                            .placeholder(R.drawable.cover_placeholder).into(featuredMovieCover);
                                }
                                if (result.getBackdrop_path() != null) {
                                    Picasso.get().load("https://image.tmdb.org/t/p/w1920_and_h1080_bestv2" + result.getBackdrop_path())
                                            .placeholder(R.drawable.backdrop_placeholder).into(featuredMovieBackdrop);
                                } else if (result.getPoster_path() != null) {
                                    Picasso.get().load("https://image.tmdb.org/t/p/w1920_and_h1080_bestv2" + result.getPoster_path())
                                            .placeholder(R.drawable.backdrop_placeholder).into(featuredMovieBackdrop);
                                }
                            } catch (Exception ignored) {
                            }
                        });
                    }
                }).start();
                // The watch button is enabled only after featuredMovie has been chosen, since
                // goToFeaturedMovie reads it.
                Button watchFeaturedMovieButton = findViewById(R.id.watchFeaturedMovieButton);
                watchFeaturedMovieButton.setEnabled(true);
            } catch (Exception ignored) {
            }
            RecyclerView recyclerView = findViewById(R.id.moviesList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets recentMovies itself, the same list that onMovieSelectListener
            // indexes by position.
            RecyclerView.Adapter moviesAdapter = new MoviesAdapter(recentMovies, layoutManager, onMovieSelectListener, true);
            recyclerView.setAdapter(moviesAdapter);

            // The overlay hides here only if seriesLoaded is also already true.
            if (moviesLoaded && seriesLoaded) {
                loadingOverlay.setVisibility(View.GONE);
            }
        } else {
            if (moviesLoaded && seriesLoaded) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    public void loadSeries() {
        // Runs on the UI thread from both onCreate and the series sync callback.
        recentSeries = DatabaseClient.getInstance(this).getAppDatabase().seriesDao().getLasts(50);

        // As with movies, the list is built once per instance. An empty result keeps seriesLoaded
        // false, so the sync callback can still fill it.
        if (recentSeries.size() > 0 && !seriesLoaded) {
            seriesLoaded = true;
            seriesButton.setEnabled(true);
            seriesButton.setAlpha(1f);
            RecyclerView recyclerView = findViewById(R.id.seriesList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerView.Adapter seriesAdapter = new SeriesAdapter(recentSeries, layoutManager, onSerieSelectListener, true);
            // The item view cache is sized to the number of loaded series, so items that scroll
            // off screen are kept rather than rebound.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(recentSeries.size());
            recyclerView.setAdapter(seriesAdapter);
            if (moviesLoaded && seriesLoaded) {
                loadingOverlay.setVisibility(View.GONE);
            }
        } else {
            if (moviesLoaded && seriesLoaded) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    public void loadFeaturedContent(String homeCategory) {
        // Reads the database on the UI thread only to decide whether cached channels exist to
        // enable live TV.
        List<Channel> channels = DatabaseClient.getInstance(this).getAppDatabase().channelDao().getAll();
        if (channels.size() > 0) {
            liveTVButton.setEnabled(true);
            liveTVButton.setAlpha(1f);
        }

        loadMovies(homeCategory);
        loadSeries();
        // At startup the overlay hides only when both lists could be filled from cache. Otherwise
        // it stays until the sync callbacks set both flags.
        if (moviesLoaded && seriesLoaded) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onMovieSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Expects the clicked item's tag to hold its ViewHolder. The adapter position is used
            // as an index into recentMovies, and that movie's num is passed as movie_num.
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            int index = viewHolder.getAdapterPosition();
            Movie movie = recentMovies.get(index);
            Intent intent = new Intent(getApplicationContext(), MovieActivity.class);
            intent.putExtra("movie_num", movie.getNum());
            startActivity(intent);
        }
    };

    private View.OnClickListener onSerieSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same lookup as for movies, but against recentSeries, passing series_num to
            // SeriesActivity.
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            int index = viewHolder.getAdapterPosition();
            Series series = recentSeries.get(index);
            Intent intent = new Intent(getApplicationContext(), SeriesActivity.class);
            intent.putExtra("series_num", series.getNum());
            startActivity(intent);
        }
    };

    public void goToFeaturedMovie(View view) {
        // With no featured movie, featuredMovie is null and throws inside this try, so the click
        // is silently ignored.
        try {
            Intent intent = new Intent(getApplicationContext(), MovieActivity.class);
            intent.putExtra("movie_num", featuredMovie.getNum());
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

}
