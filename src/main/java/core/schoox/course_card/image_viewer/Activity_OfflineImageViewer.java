/*
 * Opens with a State extra under "state" and shows the lecture's downloaded file full-screen from
 * its stored file path. It also records the lecture as finished in the offline database during
 * onCreate.
 */
package core.schoox.course_card.image_viewer;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.Serializable;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.SchooxActivity;
import lecture.offline.LectureItem;
import offline.LectureRepository;

/** Shows a downloaded image lecture in an ImageView. */
public class Activity_OfflineImageViewer extends SchooxActivity {

  /** What the screen is opened with: the lecture's offline record. */
  public static class State implements Serializable {
    public final LectureItem lecture;

    public State(LectureItem lecture) {
      this.lecture = lecture;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The extra must be present; both the title and the file path come from it.
    State state = (State) getIntent().getSerializableExtra("state");
    setToolbarTitle(state.lecture.getTitle());
    ImageView image = new ImageView(this);
    // Loaded straight from the local file, with no network involved.
    image.setImageURI(Uri.fromFile(new File(state.lecture.getOfflineInfo().getFilePath())));
    setContentView(image);
    // Seen offline: kept as done, to be sent on the next sync.
    new LectureRepository(Database_Offline.getInstance(this).getDao()).saveProgress(state.lecture.getCourseId(), state.lecture.getUserId(),
        state.lecture.getOfflineInfo().getFilePath(), 100, 0);
  }
}
