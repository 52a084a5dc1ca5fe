/*
 * Posts the details of one file (key, name, size, MIME type and storage container) as form fields
 * to the save-files endpoint. The source and type values are chosen from the type string in the
 * constructor. The form is built once at construction, execute arguments do not change it, and the
 * response reaches onReviewUpdated on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.CourseRef;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

import app.lecture.ReviewActionListener;

public class UploadAttachmentTask extends AsyncTask {
    private ReviewActionListener listener;
    private String uploadUrl;
    private HashMap params;

    public UploadAttachmentTask(int itemId, String fileName, String key, int size, String mimeType, String type, ReviewActionListener listener) {
        this.uploadUrl = AppUtils.baseUrl + "common/upload/savefiles.php";
        // An unmatched type keeps this empty map, so the post has no fields. A null type throws
        // NullPointerException at the first equals.
        this.params = new HashMap();
        this.listener = listener;

        if (type.equals("courseAnnouncement")) {
            params = buildCourseFileParams(itemId, fileName, key, size, mimeType);
        } else if (type.equals("tpAnnouncement")) {
            params = buildCurriculumFileParams(itemId, fileName, key, size, mimeType);
        } else if (type.equals("announcement")) {
            params = buildAnnouncementFileParams(itemId, fileName, key, size, mimeType);
        }
    }

    /**
     * The three builders differ only in source and the numeric type value. Each sends exactly one
     * file at index 0 and reads the container from CourseRef when the form is built, not when it
     * is sent.
     */
    private HashMap buildAnnouncementFileParams(int itemId, String fileName, String key, int size, String mimeType) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(itemId));
        params.put("source", "academyNotificationAttachment");
        params.put("type", String.valueOf(34));
        params.put("files[0][key]", key);
        params.put("files[0][filename]", fileName);
        // size is an int written as its decimal string, so files of 2 GiB or more cannot be
        // expressed here.
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][container]", CourseRef.getContainer());
        return params;
    }

    private HashMap buildCourseFileParams(int itemId, String fileName, String key, int size, String mimeType) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(itemId));
        params.put("source", "courseNotificationAttachment");
        params.put("type", String.valueOf(26));
        params.put("files[0][key]", key);
        params.put("files[0][filename]", fileName);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][container]", CourseRef.getContainer());

        return params;
    }

    /**
     * itemId is again sent as sourceId, so the caller passes the curriculum's id in this case.
     */
    private HashMap buildCurriculumFileParams(int itemId, String fileName, String key, int size, String mimeType) {
        HashMap params = new HashMap();
        params.put("sourceId", String.valueOf(itemId));
        params.put("source", "curriculumNotificationAttachment");
        params.put("type", String.valueOf(32));
        params.put("files[0][key]", key);
        params.put("files[0][filename]", fileName);
        params.put("files[0][size]", String.valueOf(size));
        params.put("files[0][mimetype]", mimeType);
        params.put("files[0][container]", CourseRef.getContainer());

        return params;
    }

    protected String sendRequest(String... params) {
        // Uses mode 1 with this.params and a null body, the same form style as the announcement
        // post.
        return NetworkClient.INSTANCE.doPostRequest(uploadUrl, 1, this.params, null, true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast needs execute to receive an actual String array. A bare varargs call on this
        // raw task builds an Object array, and the cast rejects it.
        return sendRequest((String[]) objects);
    }

    protected void notifyListener(String response) {
        if (listener != null) {
            listener.onReviewUpdated(response);
        }
    }

    @Override
    protected void onPostExecute(Object response) {
        notifyListener((String) response);
    }
}
