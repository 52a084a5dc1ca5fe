/*
 * Builds a screen with the lecture title above either a VideoView or, for audio, a MediaPlayer
 * with no view, and starts playback at the resume position from the extras. Both paths send
 * completion to ended, which reads the extras again to choose between saving offline progress and
 * starting an EndStepSyncTask. The MediaPlayer is the only player this class releases itself, in
 * onDestroy.
 */
package core.schoox.players;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import app.lecture.EndStepSyncTask;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import offline.LectureRepository;

/**
 * Plays a lecture's file or stream ("path", online or downloaded) from the position it was left at
 * ("lecture_time", seconds): video in a VideoView, audio ("isAudio") through a MediaPlayer. When it
 * has played to the end, the step's attempt ends on the server, or (offline) is kept to sync.
 */
public class Player extends SchooxActivity {
  /**
   * Only one of videoView and mediaPlayer is assigned in onCreate, chosen by "isAudio", so the
   * other stays null.
   */
  protected VideoView videoView;
  protected MediaPlayer mediaPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    String path = extras.getString("path");
    // lecture_time is a float in seconds; times 1000 gives the milliseconds seekTo expects, e.g.
    // 75.5 s becomes 75500 ms. A missing key reads 0.0, which starts from the beginning.
    int position = (int) (extras.getFloat("lecture_time") * 1000);
    setToolbarTitle(extras.getString("lecture_title"));
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView title = new TextView(this);
    title.setText(extras.getString("lecture_title"));
    layout.addView(title);
    if (extras.getBoolean("isAudio")) {
      mediaPlayer = new MediaPlayer();
      try {
        mediaPlayer.setDataSource(path);
        mediaPlayer.setOnCompletionListener(player -> ended(player.getCurrentPosition()));
        mediaPlayer.setOnPreparedListener(player -> {
          // MediaPlayer accepts seekTo and start only once prepared, so both wait for this
          // listener.
          player.seekTo(position);
          player.start();
        });
        // prepareAsync returns at once, so a slow stream does not block onCreate; the prepared
        // listener runs later.
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
        AppUtils.logException(e);
        AppUtils.showToast(this, AppUtils.translate("Unable to play this lecture"));
      }
    } else {
      videoView = new VideoView(this);
      // Seeking is offered only where fast forward is allowed.
      if (extras.getBoolean("fast_forward")) videoView.setMediaController(new MediaController(this));
      videoView.setOnCompletionListener(player -> ended(videoView.getCurrentPosition()));
      videoView.setVideoPath(path);
      // VideoView accepts seekTo before it is prepared and applies the position once playback
      // begins, so no prepared listener is needed on this branch.
      videoView.seekTo(position);
      videoView.start();
      layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }
    setContentView(layout);
  }

  /**
   * Called from the completion listeners with the player's position in ms. It reads courseid,
   * userId, path and lecture_id from the same extras onCreate used.
   */
  void ended(int position) {
    Bundle extras = getIntent().getExtras();
    if (extras.getBoolean("isOffline")) {
      // position / 1000.0 turns the final milliseconds back into seconds, e.g. 180250 ms is saved
      // as 180.25, next to the same 100 the PDF player saves for a finished lecture.
      new LectureRepository(Database_Offline.getInstance(this).getDao()).saveProgress(extras.getInt("courseid"), extras.getLong("userId"),
          extras.getString("path"), 100, position / 1000.0);
    } else {
      new EndStepSyncTask(getApplicationContext(), extras.getInt("courseid"), extras.getInt("lecture_id")).execute();
    }
  }

  @Override
  protected void onDestroy() {
    // Releases the MediaPlayer only when the audio branch created one.
    if (mediaPlayer != null) mediaPlayer.release();
    super.onDestroy();
  }
}
