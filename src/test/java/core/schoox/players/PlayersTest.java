/*
 * Robolectric tests that build each lecture screen from the intent the course card would send,
 * then check through shadows what it loaded or started playing. The web viewer is checked for its
 * loaded URL and title. The audio player is checked for a started MediaPlayer near the lecture
 * time, and the video player for the path on its VideoView. The offline SCORM player is checked
 * for the launch page that its package manifest names.
 */
package core.schoox.players;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The players as the course card starts them: the web viewer loads its URL, the players play their file. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
  /**
   * Builds the extras that the audio and video players share. A lecture_time of 2f comes back in
   * the audio test as a start position of 2000 ms up to, but not including, 3000 ms.
   */
  private static Intent lecture(Class<?> screen, String path, boolean audio) {
    return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("lecture_id", 5).putExtra("lecture_title", "Intro")
        .putExtra("path", path).putExtra("lecture_time", 2f).putExtra("courseid", 1).putExtra("isAudio", audio);
  }

  @Test
  public void webViewerLoadsTheUrl() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebsiteViewLollipop.class)
        .putExtra("url", "http://127.0.0.1/page?x=1").putExtra("nolecture", "Lecture 2").putExtra("lecture_type", "website");
    WebsiteViewLollipop screen = Robolectric.buildActivity(WebsiteViewLollipop.class, intent).setup().get();
    assertEquals("http://127.0.0.1/page?x=1", shadowOf(screen.webView).getLastLoadedUrl());
    assertEquals("Lecture 2", screen.getTitle().toString());
  }

  @Test
  public void audioPlayerPlaysTheFileFromItsPosition() {
    // The shadow player only accepts a data source it holds media info for, so the file is
    // registered first. Here that is a 60000 ms duration and no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/data/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
    Player_Audio screen = Robolectric.buildActivity(Player_Audio.class, lecture(Player_Audio.class, "/data/a.mp3", true)).setup().get();
    // Runs the work posted to the main looper, so preparation and the start it triggers have
    // finished before the state is read.
    shadowOf(Looper.getMainLooper()).idle();
    MediaPlayer player = screen.mediaPlayer;
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    // A range rather than exactly 2000 leaves room for the shadow clock to move on after the seek.
    assertTrue(player.getCurrentPosition() >= 2000 && player.getCurrentPosition() < 3000);
  }

  @Test
  public void videoPlayerPlaysThePath() {
    Player screen = Robolectric.buildActivity(Player.class, lecture(Player.class, "http://127.0.0.1/v.mp4", false)).setup().get();
    assertEquals("http://127.0.0.1/v.mp4", shadowOf(screen.videoView).getVideoPath());
    // START is the shadow's record that start() was called on the view.
    assertEquals(ShadowVideoView.START, shadowOf(screen.videoView).getCurrentVideoState());
  }

  @Test
  public void offlineScormOpensTheLaunchPageItsManifestNames() throws Exception {
    // The folder holds only the manifest; the launch page need not exist, because only the URL
    // handed to the WebView is compared.
    java.io.File folder = java.nio.file.Files.createTempDirectory("pack").toFile();
    java.nio.file.Files.write(new java.io.File(folder, "imsmanifest.xml").toPath(),
        "<manifest><resources><resource identifier=\"r1\" type=\"webcontent\" href=\"shared/launch.html\"/></resources></manifest>".getBytes());
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player_ScormOffline.class).putExtra("courseId", 501L)
        .putExtra("lectureId", 9012L).putExtra("nolecture", "Lecture 2").putExtra("fileUrl", folder.getPath()).putExtra("openFromDownloads", false);
    Player_ScormOffline screen = Robolectric.buildActivity(Player_ScormOffline.class, intent).setup().get();
    // The expected URL is the file URI of the resource's href, resolved against the package
    // folder.
    assertEquals(new java.io.File(folder, "shared/launch.html").toURI().toString(), shadowOf(screen.webView).getLastLoadedUrl());
  }
}
