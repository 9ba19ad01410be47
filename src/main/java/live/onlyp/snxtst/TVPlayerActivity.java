/*
 * Plays live HLS channels through a P2P engine on a TV-style screen, with a channel browser that
 * pages through categories and a favorites pseudo-category. onCreate decrypts the stored login
 * data, builds the player and the HTTP data source, and loads categories from the local database.
 * Choosing a category fills the channel list on a worker thread. Choosing a channel builds the
 * stream URL, starts playback and shows an info overlay that hides itself after six seconds. The
 * category index, active channel, channel lists and lock flag are fields shared by the D-pad
 * handlers, click handlers and worker callbacks; when playback ends or a source error occurs, the
 * active channel restarts after five seconds.
 */
package live.onlyp.snxtst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvilor.core.p2p.P2pStatisticsListener;
import com.galvilor.sdk.P2pEngine;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.crypto.SecretKey;

import live.onlyp.snxtst.db.Channel;
import live.onlyp.snxtst.db.ChannelCategory;
import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.EpgProgram;
import live.onlyp.snxtst.db.FavoriteChannel;
import live.onlyp.snxtst.db.LockedChannelCategory;

public class TVPlayerActivity extends Activity {
    String serverURL;
    String username;
    String password;

    P2pEngine p2pEngine;
    SimpleExoPlayer player;
    DataSource.Factory dataSourceFactory;

    View channelSelector;
    Button unlockButton;

    /**
     * True while the channel browser is visible. Back, ESCAPE and D-pad DOWN each behave
     * differently depending on it, and onResume shows the browser.
     */
    boolean channelSelectorIsShowing = true;
    boolean channelInfoIsShowing = false;

    /**
     * Posts the delayed hide of the info overlay. Every caller removes pending callbacks before
     * posting, so at most one hide is queued.
     */
    Handler hideChannelInfoHandler;
    Runnable hideChannelInfoRunnable;

    RecyclerView channelsRecyclerView;
    RecyclerView.LayoutManager channelsLayoutManager;

    List<ChannelCategory> channelCategories = new ArrayList<>();
    ChannelCategory activeCategory;
    ChannelCategory favoriteChannelsCategory;
    /**
     * Position in channelCategories, or -1 while the favorites pseudo-category is shown.
     * prevCategory, nextCategory and showChannelSelector all rely on this convention.
     */
    int activeCategoryIndex;
    /**
     * Channel now playing. selectChannel sets it before startStream, and the retry callbacks, the
     * info overlay and the list scroll all read it.
     */
    Channel activeChannel;
    /**
     * Channels of the category last loaded by setActiveCategory. Its worker thread replaces this
     * list before the UI callback builds the adapter from it.
     */
    List<Channel> channels;
    List<Channel> favoriteChannels;

    /**
     * Stays true until the unlock password is entered once. After that, categories flagged as
     * locked show their channels for the rest of this activity's life.
     */
    boolean lockedCategories = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Apenas para manter a tela acesa.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_tvplayer);

        // This shared engine instance is used both for connection status and for turning stream
        // URLs into P2P URLs in startStream.
        p2pEngine = P2pEngine.getInstance();

        // The symmetric key under this alias is created on first run and reused after that, so
        // values encrypted with it stay readable across launches.
        Store store = new Store(getApplicationContext());
        if (!store.hasKey("IPTVsnxtst")) {
            store.generateSymmetricKey("IPTVsnxtst", null);
        }
        SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
        Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);

        //Recuperar dados do Shared Preferences
        SharedPreferences dbDados = getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
        serverURL = dbDados.getString("serverURL", null);
        username = dbDados.getString("username", null);
        password = dbDados.getString("password", null);

        // All three values must be present; decrypting them restores the plain server URL and
        // credentials used to build stream URLs. Otherwise the login screen is opened, and this
        // activity keeps running underneath it.
        if (serverURL != null && username != null && password != null) {
            serverURL = crypto.decrypt(serverURL, key);
            username = crypto.decrypt(username, key);
            password = crypto.decrypt(password, key);

            loadXtreamData();
        } else {
            Toast.makeText(TVPlayerActivity.this, "Vamos precisar que você acesse sua conta.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(TVPlayerActivity.this, LoginActivity.class));
        }

        player = new SimpleExoPlayer.Builder(this).build();

        StyledPlayerView playerView = findViewById(R.id.player_view);
        playerView.setPlayer(player);

        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                //ENDED
                if (state == Player.STATE_ENDED && activeChannel != null) {
                    Thread thread = new Thread(() -> {
                        runOnUiThread(() -> {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                startStream(String.valueOf(activeChannel.getStreamId()));
                            }, 5000);
                        });
                    });

                    try {
                        thread.start();
                    } catch (Exception ignored) {

                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Only source errors (failed loads) trigger the five second restart. Other error
                // types leave playback stopped.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    if (activeChannel != null) {
                        Thread thread = new Thread(() -> {
                            runOnUiThread(() -> {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    startStream(String.valueOf(activeChannel.getStreamId()));
                                }, 5000);
                            });
                        });

                        try {
                            thread.start();
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        });

        channelSelector = findViewById(R.id.channelSelector);

        unlockButton = findViewById(R.id.unlockButton);

        channelsRecyclerView = findViewById(R.id.channelsRecyclerView);
        channelsRecyclerView.setHasFixedSize(true); // improve performance
        channelsLayoutManager = new LinearLayoutManager(this);
        channelsRecyclerView.setLayoutManager(channelsLayoutManager);

        // Favorites are modeled as a category with id -1. setActiveCategory checks that id to load
        // favorite channels instead of a real category's channels.
        favoriteChannelsCategory = new ChannelCategory();
        favoriteChannelsCategory.setId(-1);
        favoriteChannelsCategory.setName("FAVORITOS");
        updateFavorites();

        loadXtreamData();

        updateEpg();

        // This handler is created on the main thread, so the delayed hide runs there.
        hideChannelInfoHandler = new Handler();
        hideChannelInfoRunnable = () -> runOnUiThread(() -> {
            showChannelInfo(false);
        });

        showChannelInfo(false);

        TextView p2pStatus = findViewById(R.id.p2p_status);
        TextView trafficStatus = findViewById(R.id.traffic_status);

        p2pStatus.setText("Aguardando P2P");
        p2pStatus.setTextColor(getResources().getColor(R.color.primaryTextColor));
        trafficStatus.setText("");

        // Only connection state changes are shown. Peer lists and traffic counts are ignored.
        p2pEngine.addP2pStatisticsListener(new P2pStatisticsListener() {
            @Override
            public void onPeers(List<String> list) {

            }

            @Override
            public void onServerConnected(boolean isConnected) {
                if (isConnected) {
                    p2pStatus.setText("P2P conectado");
                    p2pStatus.setTextColor(getResources().getColor(R.color.epgTitleColor));
                } else {
                    p2pStatus.setText("Aguardando P2P");
                    p2pStatus.setTextColor(getResources().getColor(R.color.primaryTextColor));
                }
            }

            @Override
            public void onHttpDownloaded(long bytes) {

            }

            @Override
            public void onP2pDownloaded(long bytes, int speed) {

            }

            @Override
            public void onP2pUploaded(long bytes) {

            }
        });

        BandwidthMeter meter = new DefaultBandwidthMeter.Builder(this).build();
        // Bitrate is in bits per second and is shown only above 300 * 100000 = 30,000,000. For
        // example, 45,000,000 prints "45000Kbps"; any value at or below the threshold clears the
        // label.
        meter.addEventListener(new Handler(), (elapsedMs, bytes, bitrate) -> {
            try {
                if (bitrate > (300 * 100000)) {
                    trafficStatus.setText(String.format("%sKbps", bitrate / 1000));
                } else {
                    trafficStatus.setText("");
                }
            } catch (Exception ignored) {

            }
        });

        // Passing the meter's transfer listener makes every HLS load report to the bandwidth meter
        // above. The final true allows redirects between http and https.
        dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "p2p-engine"), meter.getTransferListener(), DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
    }

    /**
     * Shows or hides the overlay and the time bar together and records the state for the DOWN key
     * toggle. INVISIBLE keeps their layout space, so the screen doesn't reflow.
     */
    void showChannelInfo(boolean show) {
        try {
            channelInfoIsShowing = show;

            LinearLayout channelInfo = findViewById(R.id.channel_info);
            View progressBar = findViewById(R.id.exo_progress);

            if (show) {
                channelInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                channelInfo.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        // With the browser open and a channel already playing, back closes the browser and returns
        // to the video. Otherwise it asks whether to leave, and it finishes only on "Sim".
        if (channelSelectorIsShowing && activeChannel != null) {
            hideChannelSelector();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Deseja  Voltar  Menu?")
                    .setMessage("")
                    .setPositiveButton("Sim", (dialog, which) -> finish())
                    .setNegativeButton("Não", null)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right change category in any state. DOWN toggles the overlay only while the
        // browser is hidden; returning false while the browser is shown leaves the key unhandled
        // here. Opening the overlay schedules its hide in 6000 ms, and closing it cancels that
        // pending hide.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                nextCategory();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_SOFT_LEFT:
                prevCategory();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_SYSTEM_NAVIGATION_DOWN:
                if (channelSelectorIsShowing) return false;
                if (channelInfoIsShowing) {
                    showChannelInfo(false);
                    hideChannelInfoHandler.removeCallbacks(hideChannelInfoRunnable);
                } else {
                    showChannelInfo(true);
                    hideChannelInfoHandler.removeCallbacks(hideChannelInfoRunnable);
                    hideChannelInfoHandler.postDelayed(hideChannelInfoRunnable, 6000);
                }
                return true;
            case KeyEvent.KEYCODE_ESCAPE:
                hideChannelSelector();
                return true;
        }

        // Any other key gets the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads all categories with their lock status off the main thread, then shows the first one on
     * the UI thread. With no categories, the index and the list stay as they were.
     */
    private void loadXtreamData() {
        Thread thread = new Thread(() -> {
            channelCategories = DatabaseClient.getInstance(this).getAppDatabase().channelCategoryDao().getAllWithLockStatus();

            if (!channelCategories.isEmpty()) {
                activeCategoryIndex = 0;
                runOnUiThread(() -> setActiveCategory(channelCategories.get(0)));
            }

            runOnUiThread(() -> {

            });
        });

        thread.start();
    }

    public void switchShowChannelSelectorHandle(View v) {
        if (channelSelectorIsShowing) {
            hideChannelSelector();
        } else {
            showChannelSelector();
        }
    }

    private void showChannelSelector() {
        channelSelectorIsShowing = true;
        channelSelector.setVisibility(View.VISIBLE);

        // Restores the last category: -1 means favorites, and an index still in range is reused. A
        // stale index falls back to the first category; with no categories, nothing is shown.
        if (activeCategoryIndex == -1) {
            setActiveCategory(favoriteChannelsCategory);
        } else if (channelCategories.size() > activeCategoryIndex) {
            setActiveCategory(channelCategories.get(activeCategoryIndex));
        } else if (channelCategories.size() > 0) {
            setActiveCategory(channelCategories.get(0));
        }
    }

    private void hideChannelSelector() {
        channelSelectorIsShowing = false;
        channelSelector.setVisibility(View.GONE);

        // Loads a blank-titled category with categoryId 0, so the hidden browser stops holding the
        // previous category's list. activeCategory now points to this placeholder until the
        // browser is shown again.
        ChannelCategory fakeCategory = new ChannelCategory();
        fakeCategory.setCategoryId(0);
        fakeCategory.setName("");
        setActiveCategory(fakeCategory);

        // Focus moves to the toggle button, so the D-pad doesn't stay inside the hidden list.
        Button btnShowChannelSelector = findViewById(R.id.switchChannelSelectorButton);
        btnShowChannelSelector.requestFocus();

        showChannelInfo(true);
        hideChannelInfoHandler.removeCallbacks(hideChannelInfoRunnable);
        hideChannelInfoHandler.postDelayed(hideChannelInfoRunnable, 6000);
    }

    private void updateFavorites() {
        // Runs the favorites query on the calling thread and keeps the result in favoriteChannels.
        favoriteChannels = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().channelDao().getFavorites();
    }

    private void prevCategory() {
        // Wraps through the favorites slot: index 0 goes to favorites (-1), -1 goes to the last
        // category, and any other index steps back by one. With 3 categories the order is 2, 1, 0,
        // favorites, 2.
        if (activeCategoryIndex == 0) {
            setActiveCategory(favoriteChannelsCategory);
            activeCategoryIndex = -1;
            return;
        }

        if (activeCategoryIndex > 0) {
            activeCategoryIndex--;
        } else {
            activeCategoryIndex = channelCategories.size() - 1;
        }
        setActiveCategory(channelCategories.get(activeCategoryIndex));
    }

    private void nextCategory() {
        // Mirrors prevCategory: it steps forward while a next index exists and goes to favorites
        // after the last category. From favorites the first test already moves to index 0, since
        // -1 + 1 is 0. With 3 categories the order is 0, 1, 2, favorites, 0.
        if (channelCategories.size() > (activeCategoryIndex + 1)) {
            activeCategoryIndex++;
        } else {
            if (activeCategoryIndex != -1) {
                setActiveCategory(favoriteChannelsCategory);
                activeCategoryIndex = -1;
                return;
            }
            activeCategoryIndex = 0;
        }
        setActiveCategory(channelCategories.get(activeCategoryIndex));
    }

    /**
     * Sets the title, then either blocks or loads. A category is blocked only if it is flagged
     * locked and lockedCategories is still true; the adapter is removed so its channels can't be
     * reached, and focus goes to the unlock button. Otherwise channels load on a worker thread,
     * and the adapter is rebuilt on the UI thread.
     */
    private void setActiveCategory(ChannelCategory category) {
        activeCategory = category;

        TextView activeCategoryName = findViewById(R.id.activeCategoryName);
        activeCategoryName.setText(category.getName());

        if (activeCategory.isLocked() && lockedCategories) {
            try {
                channelsRecyclerView.setVisibility(View.GONE);
                channelsRecyclerView.setAdapter(null);
                unlockButton.setVisibility(View.VISIBLE);
                unlockButton.requestFocus();
            } catch (Exception ignored){

            }
        }else{
            try {
                channelsRecyclerView.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
            } catch (Exception ignored){

            }

            Thread thread = new Thread(() -> {
                // Favorites (id -1) are queried directly from the channel table. Any other
                // category is queried by its categoryId, not its id.
                if (category.getId() == -1) {
                    channels = DatabaseClient.getInstance(this).getAppDatabase().channelDao().getFavorites();
                } else {
                    channels = DatabaseClient.getInstance(this).getAppDatabase().channelDao().getFromCategory(category.getCategoryId());
                }

                runOnUiThread(() -> {
                    int scrollPos = 0;
                    int activeChannelNum = -1;
                    // The favorites title is shown in yellow, and every other title in the primary
                    // color.
                    if (category.getId() == -1) {
                        activeCategoryName.setTextColor(getResources().getColor(R.color.yellow));
                    } else {
                        activeCategoryName.setTextColor(getResources().getColor(R.color.primaryTextColor));
                    }
                    // The playing channel is highlighted and scrolled to only when it belongs to
                    // this category. The loop keeps the last row with the same number: a channel
                    // numbered 12 at row 5 scrolls to row 5, placed 90 px below the top.
                    if (activeChannel != null && activeChannel.getCategoryId() == category.getCategoryId()) {
                        activeChannelNum = activeChannel.getNum();
                        for (int i = 0; i < channels.size(); i++) {
                            Channel channel = channels.get(i);
                            if (channel != null && channel.getNum() == activeChannel.getNum()) {
                                scrollPos = i;
                            }
                        }
                    }

                    RecyclerView.Adapter channelsAdapter = new ChannelsAdapter(channels, activeChannelNum, onChannelSelectListener, onChannelLongPressListener);
                    channelsRecyclerView.setAdapter(channelsAdapter);
                    channelsRecyclerView.setItemViewCacheSize(1000);

                    try {
                        // The layout manager set in onCreate is linear. If this cast or lookup
                        // fails, only the scroll is skipped.
                        RecyclerView.LayoutManager layoutManager = Objects.requireNonNull(channelsRecyclerView.getLayoutManager());
                        ((LinearLayoutManager) layoutManager)
                                .scrollToPositionWithOffset(scrollPos, 90);
                    } catch (Exception ignored) {

                    }
                });
            });

            thread.start();
        }
    }

    /**
     * Maps a tapped row back to its channel. It uses the ViewHolder stored as the row view's tag
     * and its adapter position in the current adapter's channel list.
     */
    private final View.OnClickListener onChannelSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            int pos = viewHolder.getAdapterPosition();
            Channel selectedChannel = ((ChannelsAdapter) channelsRecyclerView.getAdapter()).channels.get(pos);

            selectChannel(selectedChannel);
        }
    };

    /**
     * Opens a three-button dialog: add or remove the channel from favorites, lock or unlock its
     * category, or cancel. The category and lock lookups run on the UI thread before the dialog is
     * built.
     */
    private final View.OnLongClickListener onChannelLongPressListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder) view.getTag();
            int pos = viewHolder.getAdapterPosition();
            Channel selectedChannel = ((ChannelsAdapter) channelsRecyclerView.getAdapter()).channels.get(pos);

            ChannelCategory selectedChannelCategory = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().channelCategoryDao().getOneByCategoryId(selectedChannel.getCategoryId());

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TVPlayerActivity.this);
            alertBuilder.setTitle("O que deseja fazer?");

            // Favorite state comes from the channel row as it was loaded. Each branch changes the
            // favorites table, refreshes favoriteChannels and reloads the current category so the
            // list shows the change.
            if(selectedChannel.isFavorite()) {
                alertBuilder.setPositiveButton("Remover \"" + selectedChannel.getName() + "\" dos favoritos", (dialog, whichButton) -> {
                    FavoriteChannel favoriteChannel = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().favoriteChannelDao().getOne(selectedChannel.getStreamId());
                    DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().favoriteChannelDao().delete(favoriteChannel);
                    updateFavorites();
                    setActiveCategory(activeCategory);
                });
            }else{
                alertBuilder.setPositiveButton("Adicionar \"" + selectedChannel.getName() + "\" aos favoritos", (dialog, whichButton) -> {
                    FavoriteChannel favoriteChannel = new FavoriteChannel();
                    favoriteChannel.setStreamId(selectedChannel.getStreamId());
                    favoriteChannel.setFavorite(true);
                    DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().favoriteChannelDao().insert(favoriteChannel);
                    updateFavorites();
                    setActiveCategory(activeCategory);
                });
            }

            // A row in the locked table means the category is locked, so this button offers to
            // unlock it. The delete fetches that same row again by category id before removing it.
            if(DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().lockedChannelCategoryDao().getOne(selectedChannelCategory.getCategoryId()) != null){
                alertBuilder.setNegativeButton("Desbloquear a categoria \"" + selectedChannelCategory.getName() + "\"", (dialog, whichButton) -> {
                    LockedChannelCategory lockedChannelCategory = DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().lockedChannelCategoryDao().getOne(selectedChannelCategory.getCategoryId());
                    DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().lockedChannelCategoryDao().delete(lockedChannelCategory);
                    setActiveCategory(activeCategory);
                });
            }else{
                alertBuilder.setNegativeButton("Bloquear a categoria \"" + selectedChannelCategory.getName() + "\"", (dialog, whichButton) -> {
                    LockedChannelCategory lockedChannelCategory = new LockedChannelCategory();
                    lockedChannelCategory.setCategoryId(selectedChannelCategory.getCategoryId());
                    lockedChannelCategory.setLocked(true);
                    DatabaseClient.getInstance(getApplicationContext()).getAppDatabase().lockedChannelCategoryDao().insert(lockedChannelCategory);
                    setActiveCategory(activeCategory);
                });
            }

            alertBuilder.setNeutralButton("Cancelar", (dialog, whichButton) -> {

            });

            alertBuilder.create().show();

            return true;
        }
    };

    /**
     * activeChannel is set first, because startStream's overlay update and the retry callbacks
     * read it. The browser is then closed.
     */
    public void selectChannel(Channel selectedChannel) {
        activeChannel = selectedChannel;

        startStream(String.valueOf(selectedChannel.getStreamId()));
        hideChannelSelector();
    }

    public void buttonActionHandle(View v) {
        switch (v.getId()) {
            case R.id.prevCategory:
                prevCategory();
                break;
            case R.id.nextCategory:
                nextCategory();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reopens the browser and reloads the remembered category, since onPause has
        // stopped playback.
        showChannelSelector();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is stopped in both onPause and onStop, but released only in onDestroy, so the
        // same player object stays usable across resumes.
        player.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * Builds the stream URL, passes it through the P2P engine and plays it as HLS. Any exception
     * in these steps is swallowed, leaving the previous player state.
     */
    private void startStream(String streamId) {
        try {
            if (player.isPlaying()) {
                player.stop();
            }

            String originUrl = serverURL + "live/" + username + "/" + password + "/" + streamId + ".m3u8";
            // The video id drops the credential path: it keeps everything before "live/" plus the
            // last path segment. Stream 42 therefore gives serverURL followed by "42.m3u8", with
            // no username or password.
            String videoId = originUrl.substring(0, originUrl.indexOf("live/")) + originUrl.substring(originUrl.lastIndexOf("/") + 1);
            String p2pURL = p2pEngine.parseStreamUrl(originUrl, videoId);

            MediaItem mediaItem = MediaItem.fromUri(p2pURL);

            // Loads are retried without limit, every 4000 ms, and a failing track is excluded for
            // only 1000 ms, so a live stream keeps trying instead of ending in an error.
            HlsMediaSource mediaSource
                    = new HlsMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy() {
                        @Override
                        public int getMinimumLoadableRetryCount(int dataType) {
                            return Integer.MAX_VALUE;
                        }

                        @Override
                        public long getBlacklistDurationMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                            return 1000;
                        }

                        @Override
                        public long getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo) {
                            return 4000;
                        }
                    }).createMediaSource(mediaItem);

            player.setMediaSource(mediaSource);
            player.setPlayWhenReady(true);
            player.prepare();
            player.play();

            DefaultTimeBar exoprogress = findViewById(R.id.exo_progress);
            exoprogress.setBackgroundColor(getResources().getColor(R.color.blackSemitransparent1));

            // Refreshes the overlay from activeChannel and shows it; the hide is rescheduled 6000
            // ms ahead.
            updateChannelInfo();
            showChannelInfo(true);

            hideChannelInfoHandler.removeCallbacks(hideChannelInfoRunnable);
            hideChannelInfoHandler.postDelayed(hideChannelInfoRunnable, 6000);
        } catch (Exception ignored) {

        }
    }

    /**
     * Fills the overlay from activeChannel. Each text view is first made visible, then turned
     * INVISIBLE when its value is missing or empty, so the previous channel's text never shows.
     */
    private void updateChannelInfo() {
        ImageView logo = findViewById(R.id.channel_logo);
        TextView name = findViewById(R.id.channel_name);
        TextView number = findViewById(R.id.channel_number);
        TextView currentProgram = findViewById(R.id.current_program);
        TextView nextProgram = findViewById(R.id.next_program);

        name.setVisibility(View.VISIBLE);
        number.setVisibility(View.VISIBLE);
        currentProgram.setVisibility(View.VISIBLE);
        nextProgram.setVisibility(View.VISIBLE);

        // A logo URL made only of spaces counts as missing; in that case the previous logo image
        // stays in place.
        if (activeChannel.getLogoUrl() != null && !activeChannel.getLogoUrl().replaceAll(" ", "").equals("")) {
            try {
                Picasso.get()
                        .load(activeChannel.getLogoUrl())
                        .placeholder(R.drawable.exo_ic_play_circle_filled)
                        .into(logo);
            } catch (Exception ignored) {

            }
        }

        if (activeChannel.getName() != null && !activeChannel.getName().isEmpty()) {
            name.setText(activeChannel.getName());
        } else {
            name.setVisibility(View.INVISIBLE);
        }

        number.setText(String.valueOf(activeChannel.getNum()));

        if (activeChannel.getCurrentProgramTitle() != null && !activeChannel.getCurrentProgramTitle().isEmpty()) {
            currentProgram.setText(activeChannel.getCurrentProgramTitle());
        } else {
            currentProgram.setVisibility(View.INVISIBLE);
        }

        // The next program is the one current at the moment the present program stops, found by
        // the stored stop time. Without a stop time there is no next-program line. This query runs
        // on the calling thread.
        EpgProgram nextEpgProgram = activeChannel.getCurrentProgramStop() == null ? null : DatabaseClient.getInstance(this).getAppDatabase().epgProgramDao().getCurrent(activeChannel.getEpgId(), activeChannel.getCurrentProgramStop().getTime());
        if (nextEpgProgram != null && nextEpgProgram.getTitle() != null && !nextEpgProgram.getTitle().isEmpty()) {
            nextProgram.setText(String.format("A seguir: %s", nextEpgProgram.getTitle()));
        } else {
            nextProgram.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On a worker thread, finds the program airing now for each channel that has an EPG id and
     * stores its title, description, start and stop on the channel row. Channels with no current
     * program keep their old values. The overlay and the next-program lookup read these stored
     * fields.
     */
    public void updateEpg() {
        Thread thread = new Thread(() -> {
            long now = System.currentTimeMillis();

            List<Channel> channels = DatabaseClient.getInstance(this).getAppDatabase().channelDao().getAll();

            for (Channel channel : channels) {
                if (channel.getEpgId() != null && !channel.getEpgId().isEmpty()) {
                    EpgProgram epgProgram = DatabaseClient.getInstance(this).getAppDatabase().epgProgramDao().getCurrent(channel.getEpgId(), now);

                    if (epgProgram != null) {
                        channel.setCurrentProgramTitle(epgProgram.getTitle());
                        channel.setCurrentProgramDescription(epgProgram.getDescription());
                        channel.setCurrentProgramStart(epgProgram.getStart());
                        channel.setCurrentProgramStop(epgProgram.getStop());

                        DatabaseClient.getInstance(this).getAppDatabase().channelDao().update(channel);
                    }
                }
            }

            runOnUiThread(() -> {

            });
        });

        thread.start();
    }

    /**
     * Asks for the unlock password. A match with the saved "unlockPassword" preference, or the
     * built-in default when none is saved, clears lockedCategories and reloads the active
     * category. A mismatch just closes the dialog.
     */
    public void unlockCategories(View v) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(v.getContext());
        alertBuilder.setTitle("Digite a senha para desbloquear");
        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_requestpassword, null);
        alertBuilder.setView(viewInflated);
        alertBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            EditText unlockPassword = viewInflated.findViewById(R.id.unlockPassword);
            String pass = unlockPassword.getText().toString();
            if(pass.equals(getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).getString("unlockPassword", "0000"))){
                lockedCategories = false;
                setActiveCategory(activeCategory);
            }
            dialog.dismiss();
        });
        alertBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        // Cancel is made non-focusable, so D-pad focus stays on the password field and OK.
        Button negateButton = alertBuilder.show().getButton(AlertDialog.BUTTON_NEGATIVE);
        negateButton.setFocusable(false);
    }
}
