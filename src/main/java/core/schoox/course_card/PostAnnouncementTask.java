/*
 * Builds the announcement form once, in the constructor, choosing one of three layouts by the type
 * string, then posts it on a worker thread to a fixed endpoint. The form is fixed before execute,
 * so arguments given to execute do not change what is sent. The response string is handed to the
 * listener on the UI thread.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;
import java.util.List;

import members.MemberRef;
import common.AttachmentFile;
import app.lecture.ReviewActionListener;

public class PostAnnouncementTask extends AsyncTask {
    private ReviewActionListener listener;
    private String postUrl;
    private HashMap params;

    public PostAnnouncementTask(long academyId, long courseId, String message, List<MemberRef> members, List<AttachmentFile> files, String type, int days, boolean priority, ReviewActionListener listener) {
        this.postUrl = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=postAssign&page=individual";
        // An unmatched type keeps this empty map, so the post carries no fields.
        this.params = new HashMap();
        this.listener = listener;

        // A null type throws NullPointerException here, after the URL and listener have already
        // been set.
        if (type.equals("courseAnnouncement")) {
            params = buildCourseAnnouncementParams(academyId, courseId, message, members, files);
        } else if (type.equals("tpAnnouncement")) {
            params = buildTpAnnouncementParams(academyId, courseId, message, members, files);
        } else if (type.equals("announcement")) {
            params = buildAnnouncementParams(academyId, message, members, files, days, priority);
        }
    }

    /**
     * Only this layout omits an id and can carry days. priority starts as "false", and both keys
     * are written only when priority is true.
     */
    private HashMap buildAnnouncementParams(long academyId, String message, List<MemberRef> members, List<AttachmentFile> files, int days, boolean priority) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "announcement");
        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", message);
        // For example, days 3 with priority false sends priority "false" and no days key. Days 3
        // with priority true sends days "3" and priority "true".
        if (priority) {
            params.put("days", String.valueOf(days));
            params.put("priority", String.valueOf(priority));
        }

        // Members become indexed keys members[0], members[1] and so on in list order, so a
        // repeated id is sent once per occurrence. A null list throws NullPointerException.
        int counter = 0;
        for (MemberRef ref : members) {
            params.put("members[" + counter + "]", Long.toString(ref.getId()));
            counter++;
        }

        int fileCounter = 0;
        // Each file adds four keys under the same index, and an empty list adds none. The values
        // are taken from the AttachmentFile fields as they are.
        for (AttachmentFile file : files) {
            params.put("files[" + fileCounter + "][filepath]", file.filepath);
            params.put("files[" + fileCounter + "][filename]", file.filename);
            params.put("files[" + fileCounter + "][original]", file.original);
            params.put("files[" + fileCounter + "][size]", file.size);

            fileCounter++;
        }

        return params;
    }

    /**
     * The course layout puts the course id under id and always sends priority "false", with no
     * days key.
     */
    private HashMap buildCourseAnnouncementParams(long academyId, long courseId, String message, List<MemberRef> members, List<AttachmentFile> files) {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(courseId));
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "courseAnnouncement");

        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", message);

        int counter = 0;
        for (MemberRef ref : members) {
            params.put("members[" + counter + "]", Long.toString(ref.getId()));
            counter++;
        }

        int fileCounter = 0;
        for (AttachmentFile file : files) {
            params.put("files[" + fileCounter + "][filepath]", file.filepath);
            params.put("files[" + fileCounter + "][filename]", file.filename);
            params.put("files[" + fileCounter + "][original]", file.original);
            params.put("files[" + fileCounter + "][size]", file.size);

            fileCounter++;
        }

        return params;
    }

    /**
     * The id key here carries the value the constructor received as courseId.
     */
    private HashMap buildTpAnnouncementParams(long academyId, long curriculumId, String message, List<MemberRef> members, List<AttachmentFile> files) {
        HashMap params = new HashMap();
        params.put("id", String.valueOf(curriculumId));
        params.put("academyId", String.valueOf(academyId));
        params.put("type", "tpAnnouncement");

        params.put("interval", String.valueOf(1));
        params.put("priority", String.valueOf(false));
        params.put("message", message);

        int counter = 0;
        for (MemberRef ref : members) {
            params.put("members[" + counter + "]", Long.toString(ref.getId()));
            counter++;
        }

        int fileCounter = 0;
        for (AttachmentFile file : files) {
            params.put("files[" + fileCounter + "][filepath]", file.filepath);
            params.put("files[" + fileCounter + "][filename]", file.filename);
            params.put("files[" + fileCounter + "][original]", file.original);
            params.put("files[" + fileCounter + "][size]", file.size);

            fileCounter++;
        }

        return params;
    }

    protected String sendRequest(String... params) {
        // Logs the whole form map, message text included, before each send.
        AppUtils.log(this.params.toString());
        // Sends mode 1 with this.params and a null body, whereas the course create and edit tasks
        // send mode 0 with a null map and a body string.
        return NetworkClient.INSTANCE.doPostRequest(postUrl, 1, this.params, null, true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendRequest((String[]) objects);
    }

    protected void notifyListener(String response) {
        if (listener != null) {
            listener.onReviewError(response);
        }
    }

    @Override
    protected void onPostExecute(Object response) {
        notifyListener((String) response);
    }
}
