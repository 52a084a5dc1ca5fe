/*
 * Builds a screen from the intent's extras. The toolbar title follows action, and the target id
 * comes from courseId, or curriculumId when courseId is absent. Only the announcement action adds
 * a message box, an attach button, a status line and a send button; the other actions show just
 * the target. Picked files are uploaded one at a time and their server records are collected in
 * files, which send then posts with the message to the session's academy.
 */
package core.schoox.assignments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.lecture.ReviewActionListener;
import common.AttachmentFile;
import core.schoox.course_card.PostAnnouncementTask;
import core.schoox.course_card.UploadAttachmentTask;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import members.MemberRef;

/**
 * Assigns, unassigns, invites to or announces a course ("courseId") or learning path
 * ("curriculumId"): "action" is assign, unassign, invite or announcement, "type" what it acts on.
 * An announcement is written here and sent, with its attachments, to the members.
 */
public class Activity_Assignments extends SchooxActivity {
  /**
   * Grows with each upload the server confirms. The whole list goes out with the announcement and
   * is never cleared here.
   */
  final List<AttachmentFile> files = new ArrayList<>();
  /**
   * message and status are created only for the announcement action and stay null for the others.
   */
  EditText message;
  TextView status;
  private ActivityResultLauncher<String> attachLauncher;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    String action = extras.getString("action");
    // Any other action value, including null, gets the Assign title.
    String title = "unassign".equals(action) ? "Unassign" : "invite".equals(action) ? "Invite to Enroll"
        : "announcement".equals(action) ? "Send Announcement" : "Assign";
    setToolbarTitle(AppUtils.translate(title));
    // courseId wins when present. Without either key, getLong returns 0.
    long id = extras.getLong(extras.containsKey("courseId") ? "courseId" : "curriculumId");
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    TextView text = new TextView(this);
    text.setText(AppUtils.translate(extras.containsKey("courseId") ? "Course" : "Learning Path") + " " + id);
    layout.addView(text);
    if ("announcement".equals(action)) {
      String type = extras.getString("type");
      message = new EditText(this);
      message.setHint(AppUtils.translate("Message"));
      status = new TextView(this);
      Button attach = new Button(this);
      attach.setText(AppUtils.translate("Attach File"));
      // The launcher is registered during onCreate, because the Activity Result API requires
      // registration before the activity starts.
      attachLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        // A cancelled pick gives a null uri and does nothing. The long id is narrowed to int for
        // the upload task.
        if (uri != null) upload(uri, (int) id, type);
      });
      attach.setOnClickListener(v -> attachLauncher.launch("*/*"));
      Button send = new Button(this);
      send.setText(AppUtils.translate("Send"));
      send.setOnClickListener(v -> send(id, type));
      layout.addView(message);
      layout.addView(attach);
      layout.addView(status);
      layout.addView(send);
    }
    setContentView(layout);
  }

  /** Registers the picked file with the server; its record is attached to the announcement. */
  @SuppressWarnings("unchecked")
  void upload(Uri uri, int id, String type) {
    // The uri's last path segment is the fallback name when the provider returns no row.
    String name = uri.getLastPathSegment();
    int size = 0;
    try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
      if (cursor != null && cursor.moveToFirst()) {
        name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
        // getInt reads the size column as an int, and size stays 0 when there is no row.
        size = cursor.getInt(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
      }
    } catch (RuntimeException e) {
      AppUtils.logException(e);
    }
    String mimeType = getContentResolver().getType(uri);
    // The storage path is a random UUID folder plus the file name, so two files with the same name
    // get different paths. An unknown MIME type is sent as application/octet-stream.
    new UploadAttachmentTask(id, name, UUID.randomUUID() + "/" + name, size, mimeType == null ? "application/octet-stream" : mimeType, type,
        new ReviewActionListener() {
          @Override
          public void onReviewUpdated(String content) {
            try {
              // Only the first entry of the reply's files array is kept. A reply without that
              // entry adds nothing and shows the failure toast.
              files.add(AttachmentFile.fromJson(new JSONObject(content).getJSONArray("files").getJSONObject(0)));
              // Shows the running count, e.g. "2 attachments" after two confirmed uploads.
              status.setText(files.size() + " " + AppUtils.translate("attachments"));
            } catch (Exception e) {
              AppUtils.showToast(Activity_Assignments.this, AppUtils.translate("The file could not be attached"));
            }
          }

          @Override
          public void onReviewError(String message) {
          }
        }).execute((Object[]) new String[0]);
  }

  @SuppressWarnings("unchecked")
  void send(long id, String type) {
    // Posts the typed message to the session's academy with an empty member list, the collected
    // files and the type, plus fixed 0 and false arguments.
    new PostAnnouncementTask(Application_Schoox.getInstance().getSession().getAcademyId(), id, message.getText().toString(),
        new ArrayList<MemberRef>(), files, type, 0, false, new ReviewActionListener() {
          @Override
          public void onReviewUpdated(String content) {
          }

          @Override
          public void onReviewError(String response) {
            // The reply is handled in this callback. An unparsable reply or one with an error key
            // keeps the screen open with a message; any other reply shows a toast and closes the
            // screen.
            JSONObject reply = null;
            try {
              reply = new JSONObject(response);
            } catch (Exception e) {
              AppUtils.logException(e);
            }
            if (reply == null || reply.has("error")) {
              status.setText(reply == null ? AppUtils.translate("The announcement could not be sent") : reply.optString("error"));
            } else {
              AppUtils.showToast(Activity_Assignments.this, AppUtils.translate("Announcement sent"));
              finish();
            }
          }
        }).execute((Object[]) new String[0]);
  }
}
