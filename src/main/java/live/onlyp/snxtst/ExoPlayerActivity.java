/*
 * Full-screen video player that plays one stream with ExoPlayer. onCreate reads the server address
 * and credentials from shared preferences, decrypts them, builds the stream URL from intent
 * extras, and only then wires the controls and creates the player. Without stored credentials it
 * opens the login screen instead, and without all four extras nothing plays. An overlay with
 * play/pause, seek bar and elapsed time hides itself after 5 s of playback. The player is released
 * when the screen leaves view and rebuilt on resume at the saved position.
 */
package live.onlyp.snxtst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

public class ExoPlayerActivity extends Activity {
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private String mediaUrl;
public static final String ARG_MEDIA_TITLE = "media_title";
    public static final String ARG_MEDIA_TYPE = "media_type";
  String serverURL;
  String username;
  String password;
  private boolean playWhenReady = true;
  private int currentWindow = 0;
  /**
   * Playback state saved by releasePlayer and reapplied by initializePlayer, so a rebuilt player
   * resumes where it stopped.
   */
  private long playbackPosition = 0;
  private View playerLayout, playerOverlay;
  private Handler handlerSeekbar, handlerOverlay;
  private Runnable runnableSeekbar, runnableOverlay;
  private ImageButton playPauseBtn;
  private SeekBar playerSeekbar;
  private TextView playerTime;
  public static final String ARG_EXTENSION = "container_extension";
  public static final String ARG_STREAM_ID = "stream_id";

  private void setupControls() {
    this.playPauseBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (player.isPlaying()) {
          player.pause();
          playPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_play_over_video));
        } else {
          player.play();
          playPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause_over_video));
        }
      }
    });

    this.handlerSeekbar = new Handler();
    // Runs once immediately, then reposts itself every second until onDestroy removes it, even
    // while the player is null.
    this.runnableSeekbar = new Runnable() {
      @Override
      public void run() {
        if (player != null) {
          long seconds, minutes, hours;
          long position = player.getCurrentPosition() / 1000;
          long duration = player.getDuration() / 1000;
          // Times are whole seconds; for example, position 3,725 formats as 01:02:05. The text and
          // bar only change once both position and duration are positive, which keeps a result
          // from a zero or unset duration off the screen.
          float percent = ((float) position / (float) duration) * 100;

          seconds = position % 60;
          minutes = position % 3600 / 60;
          hours = position / 3600;
          String positionString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

          seconds = duration % 60;
          minutes = duration % 3600 / 60;
          hours = duration / 3600;
          String durationString = String.format("%02d:%02d:%02d", hours, minutes, seconds);

          if (position > 0 && duration > 0) {
            playerTime.setText(positionString + " / " + durationString);
            playerSeekbar.setProgress((int) percent);
          }
        }

        handlerSeekbar.postDelayed(runnableSeekbar, 1000);
      }
    };
    this.runnableSeekbar.run();

    this.playerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so the runnable's own setProgress calls don't cause seeks.
        // Progress 50 of a 7,200,000 ms duration seeks to 3,600,000 ms.
        if (fromUser) {
          long duration = player.getDuration();
          player.seekTo(currentWindow, ((progress * duration) / 100));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    this.handlerOverlay = new Handler();
    this.runnableOverlay = new Runnable() {
      @Override
      public void run() {
        // While paused or not yet playing, the overlay stays up and the check is retried in 5 s;
        // it is hidden only once playback runs.
        if (player == null || !player.isPlaying()) {
          handlerOverlay.removeCallbacks(runnableOverlay);
          handlerOverlay.postDelayed(runnableOverlay, 5000);
        } else {
          playerOverlay.setVisibility(View.GONE);
        }
      }
    };
    this.handlerOverlay.postDelayed(this.runnableOverlay, 5000);

    // Any tap shows the overlay and restarts its 5 s hide timer.
    this.playerLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        playerOverlay.setVisibility(View.VISIBLE);

        handlerOverlay.removeCallbacks(runnableOverlay);
        handlerOverlay.postDelayed(runnableOverlay, 5000);
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The handler is null when setupControls never ran (missing credentials or extras), so keys
    // keep their default handling.
    if (handlerOverlay == null) return super.onKeyDown(keyCode, event);
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Left and right bring up the overlay and move focus to the seek bar so the following
        // presses move it; center and enter only show the overlay.
        playerOverlay.setVisibility(View.VISIBLE);
        playerSeekbar.requestFocus();

        handlerOverlay.removeCallbacks(runnableOverlay);
        handlerOverlay.postDelayed(runnableOverlay, 5000);
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        playerOverlay.setVisibility(View.VISIBLE);

        handlerOverlay.removeCallbacks(runnableOverlay);
        handlerOverlay.postDelayed(runnableOverlay, 5000);
        return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exo_player);

    this.playerLayout = findViewById(R.id.player_layout);
    this.playerView = findViewById(R.id.player_view);
    this.playerOverlay = findViewById(R.id.player_overlay);

    TextView playerOverlayTitle = findViewById(R.id.player_overlay_title);
    playPauseBtn = findViewById(R.id.player_button_play_pause);
    playerSeekbar = findViewById(R.id.player_seekbar);
    playerTime = findViewById(R.id.player_time);

    Store store = new Store(getApplicationContext());
    if (!store.hasKey("IPTVsnxtst")) {
      store.generateSymmetricKey("IPTVsnxtst", null);
    }
    SecretKey key = store.getSymmetricKey("IPTVsnxtst", null);
    Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);

    SharedPreferences sharedPref = getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE);
    serverURL = sharedPref.getString("serverURL", null);
    username = sharedPref.getString("username", null);
    password = sharedPref.getString("password", null);

    // If any stored value is missing, the login screen opens and mediaUrl stays null, so onResume
    // never builds a player here.
    if (serverURL == null || username == null || password == null) {
      Toast.makeText(this, "Vamos precisar que você acesse sua conta.", Toast.LENGTH_SHORT).show();
      Intent login = new Intent(this, LoginActivity.class);
      startActivity(login);
    } else {
      serverURL = crypto.decrypt(serverURL, key);
      username = crypto.decrypt(username, key);
      password = crypto.decrypt(password, key);

      if (getIntent().getStringExtra(ARG_STREAM_ID) != null
        && getIntent().getStringExtra(ARG_MEDIA_TITLE) != null
        && getIntent().getStringExtra(ARG_MEDIA_TYPE) != null
        && getIntent().getStringExtra(ARG_EXTENSION) != null) {

        playerOverlayTitle.setText(getIntent().getStringExtra(ARG_MEDIA_TITLE));
        // No separator is added after serverURL, so it has to end with a slash. For example, type
        // movie, stream 42 and extension mp4 give serverURL + movie/<username>/<password>/42.mp4.
        mediaUrl = serverURL + getIntent().getStringExtra(ARG_MEDIA_TYPE) + "/" + username + "/" + password + "/" + getIntent().getStringExtra(ARG_STREAM_ID) + "." + getIntent().getStringExtra(ARG_EXTENSION);

        // setupControls runs before initializePlayer; the seek bar runnable tolerates a null
        // player.
        setupControls();
        initializePlayer();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Both runnables repost themselves, so their callbacks must be removed here or they keep
    // running after the activity ends.
    if (this.handlerSeekbar != null && this.runnableSeekbar != null) {
      this.handlerSeekbar.removeCallbacks(this.runnableSeekbar);
    }
    if (this.handlerOverlay != null && this.runnableOverlay != null) {
      this.handlerOverlay.removeCallbacks(this.runnableOverlay);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    hideSystemUi();
    if (player == null && mediaUrl != null) {
      initializePlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Before API 24 the player is released in onPause. From 24, where apps can stay visible in
    // multi-window while paused, it is released only in onStop. onResume rebuilds it when it is
    // gone.
    if (Util.SDK_INT < 24) {
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT >= 24) {
      releasePlayer();
    }
  }

  /**
   * Seeking to the saved window and position before prepare resumes a released player; on first
   * start both are 0 and playWhenReady is true.
   */
  private void initializePlayer() {
    player = new SimpleExoPlayer.Builder(this).build();
    playerView.setPlayer(player);

    MediaItem mediaItem = MediaItem.fromUri(mediaUrl);
    player.setMediaItem(mediaItem);

    player.setPlayWhenReady(playWhenReady);
    player.seekTo(currentWindow, playbackPosition);
    player.prepare();
  }

  private void releasePlayer() {
    if (player != null) {
      // State is captured before release, since the released player is discarded and set to null
      // so onResume knows to rebuild it.
      playWhenReady = player.getPlayWhenReady();
      playbackPosition = player.getCurrentPosition();
      currentWindow = player.getCurrentWindowIndex();
      player.release();
      player = null;
    }
  }

  /**
   * Sticky immersive mode hides the status and navigation bars. It is applied on every resume
   * because the system can bring the bars back.
   */
  private void hideSystemUi() {
    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
      | View.SYSTEM_UI_FLAG_FULLSCREEN
      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }
}
