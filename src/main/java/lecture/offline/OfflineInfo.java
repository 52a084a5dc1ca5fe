/*
 * Records where a lecture's downloaded file lives on the device and whose copy it is, and builds
 * file paths inside the app's private storage. fromItem creates a record for a lecture and a user,
 * and copyFor clones one for another user pointing at the same file. Both path builders go through
 * resolveFile to pick the folder. In both factories the field named timestamp holds the user id.
 */
package lecture.offline;

import android.content.Context;

import core.schoox.utils.Application_Schoox;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import app.lecture.CourseDetails;

public class OfflineInfo implements Serializable {

    private long contentId;
    private long timestamp;
    private int version;
    private String fileName;
    private String filePath;
    private long fileLength;
    private boolean downloaded;
    private boolean verified;
    private int retryCount;


    /**
     * Maps "content" and "status" to private app directories, which Context.getDir creates on
     * demand. Any other location leaves folder null, and File then treats fileName alone as the
     * path. A null location throws.
     */
    private static File resolveFile(String location, String fileName) {
        String folder = null;
        Context context = Application_Schoox.getContext();

        if (location.equals("content")) {
            folder = context.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
        } else if (location.equals("status")) {
            folder = context.getDir("offline-status", Context.MODE_PRIVATE).getAbsolutePath();
        }

        return new File(folder, fileName);
    }

    public static OfflineInfo copyFor(OfflineInfo parent, long userId) {

        OfflineInfo oi = new OfflineInfo();

        oi.setContentId(parent.getContentId());
        oi.setTimestamp(userId);                    // The item belongs to another user
        oi.setVersion(parent.getVersion());
        oi.setFileName(parent.getFileName());
        oi.setFilePath(parent.getFilePath());
        // downloaded, verified and retryCount are not copied, so the copy starts out not
        // downloaded and unverified even though it shares the parent's file path.
        oi.setFileLength(parent.getFileLength());

        return oi;
    }

    public static OfflineInfo fromItem(CourseDetails cd, long userId) {
        OfflineInfo oi = new OfflineInfo();

        oi.setContentId(cd.getLectureId());
        oi.setTimestamp(userId);            // Ownership
        // A new record starts at version 0 and length 0, and is neither downloaded nor verified.
        oi.setVersion(0);
        oi.setFileName(cd.getFileName());             // Original file name
        oi.setFilePath(buildFilePath(cd));
        oi.setFileLength(0);
        return oi;
    }

    /**
     * The extension is appended as given, so it must carry its own dot: id 42 with ".mp4" yields
     * the content folder plus "42_<millis>.mp4".
     */
    public static String buildPath(long contentId, String extension) {
        return resolveFile("content", contentId + "_" + System.currentTimeMillis()).toString() + extension;
    }

    /**
     * Builds a file name (including relative path) for locating a downloaded file
     * It will be: (folder structure) + (contentId) +"_"+ (System.currentTimeMillis()) + (file extension)
     * @return String
     */
    private static String buildFilePath(CourseDetails cd) {
        String extension = "";
        try {
            // "my.notes.pdf" gives ".pdf". A name with no dot overflows the array and a null name
            // throws; both are caught and leave the extension empty.
            String[] parts = cd.getFileName().split("\\.");
            // A trailing dot, as in "file.", also leaves a single part after split, so the
            // extension stays empty.
            extension = "." + parts[Math.max(1, parts.length - 1)];
        } catch (Throwable e) { /* Leave the extension empty */ }

        // The millisecond stamp gives each call a new name, so rebuilding a record for the same
        // lecture never reuses the earlier path.
        return resolveFile("content", cd.getLectureId() + "_" + System.currentTimeMillis()).toString() + extension;
    }


    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilePath() {
        return filePath;
    }
    public long getFileLength() {
        return fileLength;
    }
    public long getContentId() {
        return contentId;
    }


    /**
     * Every field the factories set is included, while retryCount is left out, so retries do not
     * change the hash.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                contentId, timestamp, version, fileName, filePath, fileLength, downloaded, verified
        });
    }

    public int getVersion() {
        return version;
    }
    public String getFileName() {
        return fileName;
    }
    public int getRetryCount() { return retryCount;}
    public long getTimestamp() {return timestamp;}
    public boolean isVerified() { return verified;}
    public boolean isDownloaded() { return downloaded;}

    public void setVerified(boolean verified) {this.verified = verified;}
    public void setFilePath(String filePath) {this.filePath = filePath;}
    public void setFileLength(long fileLength) {this.fileLength = fileLength;}
    public void setContentId(long contentId) {
        this.contentId = contentId;
    }
    public void setDownloaded(boolean downloaded) {this.downloaded = downloaded;}
    public void setVersion(int version) {this.version = version;}
    public void setFileName(String fileName) {this.fileName = fileName;}
}
