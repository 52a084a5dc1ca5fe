/*
 * Renders every page of a downloaded PDF lecture into a vertical, scrolling column of images while
 * the screen is created, then records the lecture as fully viewed in the offline store. The caller
 * passes a State under the "state" extra. Its lecture supplies the title, the file path and the
 * course id, and its userId tags the saved progress. A rendering failure only logs and shows a
 * toast. The progress is saved whether or not the file opened.
 */
package core.schoox.pdfPlayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.Serializable;

import core.schoox.utils.AppUtils;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.SchooxActivity;
import lecture.offline.LectureItem;
import offline.LectureRepository;

/** Shows a downloaded document lecture: its pages rendered by PdfRenderer into ImageViews. */
public class Activity_PdfPlayer extends SchooxActivity {

  /** What the screen is opened with: the lecture's offline record and the user it belongs to. */
  public static class State implements Serializable {
    public final LectureItem lecture;
    public final long userId;

    public State(LectureItem lecture, long userId) {
      this.lecture = lecture;
      this.userId = userId;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Precondition: the caller must have put a State under "state". Without it, state is null and
    // the next line throws.
    State state = (State) getIntent().getSerializableExtra("state");
    setToolbarTitle(state.lecture.getTitle());
    LinearLayout pages = new LinearLayout(this);
    pages.setOrientation(LinearLayout.VERTICAL);
    ScrollView scroll = new ScrollView(this);
    scroll.addView(pages);
    setContentView(scroll);
    File file = new File(state.lecture.getOfflineInfo().getFilePath());
    // PdfRenderer allows only one open page at a time, so each page is closed by its own inner try
    // before the next is opened. The outer try closes the renderer after the last page.
    try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
      for (int i = 0; i < renderer.getPageCount(); i++) {
        try (PdfRenderer.Page page = renderer.openPage(i)) {
          // The bitmap takes the page's size at one pixel per point. For example, a 612x792 page
          // gives a 612x792 ARGB_8888 bitmap of about 1.9 MB at 4 bytes a pixel. adjustViewBounds
          // then lets the view keep that ratio when it is scaled.
          Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
          // The renderer draws only the page content, so the bitmap is filled white first;
          // otherwise unpainted areas stay transparent.
          bitmap.eraseColor(Color.WHITE);
          page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
          ImageView image = new ImageView(this);
          image.setAdjustViewBounds(true);
          image.setImageBitmap(bitmap);
          pages.addView(image);
        }
      }
    } catch (Exception e) {
      AppUtils.logException(e);
      AppUtils.showToast(this, AppUtils.translate("Unable to open this file"));
    }
    // Seen offline: kept as done, to be sent on the next sync.
    new LectureRepository(Database_Offline.getInstance(this).getDao()).saveProgress(state.lecture.getCourseId(), state.userId,
        state.lecture.getOfflineInfo().getFilePath(), 100, 0);
  }
}
