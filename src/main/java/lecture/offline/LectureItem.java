/*
 * Turns one course step into a serializable record for offline storage, and decides which steps
 * may be saved offline. isOfflineEligible screens a step. fromItem copies the shared fields, then
 * branches on the step's runtime class: a CourseDetails fills in lecture data, video assets and a
 * new OfflineInfo, while quiz, request, status and summary steps only get a type string. Progress
 * is attached later through setSyncData and setElapsedTime, which fromItem leaves unset.
 */
package lecture.offline;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.lecture.CourseDetails;
import app.lecture.CourseStep;
import app.lecture.ItemStatus;
import app.lecture.LectureInfo;
import app.lecture.QuizAttempt;
import app.lecture.QuizSummary;
import app.lecture.RequestState;

public class LectureItem implements Serializable {

    private long userId;
    private String title;
    private long courseId;
    private String type;
    private boolean available;
    private double score;
    /**
     * Stays "notAvailable" for every step that is not a CourseDetails, since only that branch
     * calls setAvailability.
     */
    private String availability = "notAvailable";
    private int sortOrder;
    private boolean completed;
    private String contentUrl;
    private long lectureId;
    private String label;
    private long createdAt;
    private long endTime;
    /**
     * fromItem sets this from the LectureInfo list size. setAssets does not update it, so it can
     * differ from assets.size() after the list is replaced.
     */
    private int assetCount;
    /**
     * Raw list that fromItem fills with ContentAsset objects. getAssets returns this same list, so
     * adding to the result changes the item.
     */
    private ArrayList assets = new ArrayList();
    private double duration;
    private String description;
    private long elapsedTime;
    private int attemptCount;
    private String scormPath;
    private LectureSync syncData;
    private OfflineInfo offlineInfo;

    /**
     * The entries are lower case because isOfflineEligible lower-cases the step's type before the
     * lookup. Arrays.asList makes the list fixed-size, so add or remove throws.
     */
    public static final List supportedTypes = Arrays.asList("audio", "image", "video","pdf", "excel", "ppt", "word", "scorm");

    /**
     * Returns true if CourseStep is eligible for offline sync and save
     */
    public static boolean isOfflineEligible(CourseStep item) {
        if (item instanceof CourseDetails) {
            CourseDetails cd = ((CourseDetails) item);

            // All four checks must pass. The type check lower-cases getTitle3, so "Video" matches
            // "video". AppUtils.getErrorMessage must return null for the description.
            return (
                    cd.isVisible()								    // Visible to user
                            && supportedTypes.contains(cd.getTitle3().toLowerCase())		// Type of content supported offline
                            && cd.isDownloadable()							// Downloadable
                            && (AppUtils.getErrorMessage(cd.getDescription()) == null)
            );
        } else {
            // Quiz, request, status and summary steps, and any other CourseStep, are never saved
            // offline.
            return false;
        }
    }

    public static LectureItem fromItem(int courseId, long userId, CourseStep cs) {
        LectureItem li = new LectureItem();

        li.setTitle(cs.getTitle());
        li.setSortOrder(cs.getIncrementedIndex());
        li.setCourseId(courseId);
        li.setUserId(userId);
        // A step counts as available when it is checked or when its description is anything but an
        // empty string. A null description also counts, because equalsIgnoreCase(null) returns
        // false.
        li.setAvailable(cs.isChecked() || !"".equalsIgnoreCase(cs.getDescription()));

        if (cs instanceof CourseDetails) {
            CourseDetails cd = (CourseDetails) cs;
            li.setType("lecture");
            // SCORM content takes precedence: its availability is "scorm" whatever getTitle3
            // holds, and no assets are collected.
            if (cd.isScorm()) {
                li.setAvailability("scorm");
                li.setScormPath(cd.getScormPath());
            } else {
                // Otherwise availability is the lower-cased type, so "Video" becomes "video".
                li.setAvailability(cd.getTitle3().toLowerCase());
                // Only video lectures collect assets. A null or empty LectureInfo list leaves
                // assetCount at 0 and assets empty.
                if (cd.getTitle3().equalsIgnoreCase("video")) {
                    if ((cd.getLectureInfoList() != null) && !cd.getLectureInfoList().isEmpty()) {
                        li.setAssetCount(cd.getLectureInfoList().size());
                        for (LectureInfo lecInfo : cd.getLectureInfoList()) {
                            li.getAssets().add(
                                    ContentAsset.fromAsset(lecInfo, cd.getLectureId())
                            );
                        }
                    }
                }
            }
            li.setLectureId(cd.getLectureId());
            li.setContentUrl(cd.getContentUrl());
            li.setDuration(cd.getDuration());
            li.setScore(cd.getScore());            // Score
            li.setDescription(cd.getDetails());
            // Builds a file path stamped with the current millisecond. Two items made from the
            // same step at different moments therefore get different paths, and the path feeds
            // this item's hash.
            li.setOfflineInfo(OfflineInfo.fromItem(cd, userId));
            li.setAttemptCount(cd.getAttempts());
            li.setEndTime(cd.getEndTime());
            // A newly built item is never completed, and createdAt records the moment of
            // conversion in epoch milliseconds.
            li.setCompleted(false);
            li.setCreatedAt(Calendar.getInstance().getTimeInMillis());
        } else if (cs instanceof QuizAttempt) {
            // Non-lecture steps keep their default fields: lectureId 0, a null offlineInfo and no
            // assets.
            li.setType("exam");
        } else if (cs instanceof RequestState) {
            li.setType("otj");
        } else if (cs instanceof ItemStatus) {
            li.setType("event");
        } else if (cs instanceof QuizSummary) {
            li.setType("poll");
        }

        // A step of none of these classes comes back with type still null.
        return li;
    }

    public int getAssetCount() {
        return assetCount;
    }
    public boolean isAvailable() {return available;}
    public boolean isCompleted() { return completed;}

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
    public void setAvailable(boolean available) {this.available = available;}
    public void setOfflineInfo(OfflineInfo offlineInfo) {
        this.offlineInfo = offlineInfo;
    }
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
    public void setDuration(double duration) {this.duration = duration;}
    public void setCompleted(boolean completed) { this.completed = completed;}
    public void setDescription(String description) { this.description = description;}
    public void setAvailability(String availability) { this.availability = availability;}
    public void setAssetCount(int assetCount) {
        this.assetCount = assetCount;
    }
    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
    public void setSortOrder(int sortOrder) {this.sortOrder = sortOrder;}
    public void setSyncData(LectureSync ls) { this.syncData = ls;}
    public void setElapsedTime(long elapsedTime) { this.elapsedTime = elapsedTime;}
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }
    public void setLabel(String label) {this.label = label;}
    public void setScormPath(String scormPath) { this.scormPath = scormPath;}
    public void setAssets(ArrayList assets) { this.assets = assets;}
    public void setScore(double score) { this.score = score;}
    public void setTitle(String title) { this.title = title;}
    public long getCourseId() {return courseId;}
    public void setType(String type) {this.type = type;}
    public OfflineInfo getOfflineInfo() { return offlineInfo;}
    public void setUserId(long userId) {this.userId = userId;}

    public long getCreatedAt() {
        return createdAt;
    }
    public double getDuration() { return duration;}
    public String getDescription() { return description;}
    public String getAvailability() { return availability;}
    public long getLectureId() {
        return lectureId;
    }

    /**
     * Mixes the lecture, course and user ids with title, type, attemptCount, available and
     * offlineInfo. Score, sync data and elapsed time are left out, so they can change without
     * changing the hash.
     */
    @Override
    public int hashCode() {
        // An item not built from CourseDetails has no offlineInfo, which then counts as 0.
        return Arrays.hashCode(new Object[] {
                lectureId, courseId, userId, title, type, attemptCount, available, offlineInfo
        });
    }

    public String getContentUrl() { return contentUrl;}
    public int getSortOrder() { return sortOrder;}
    public LectureSync getSyncData() { return syncData;}
    public long getElapsedTime() { return elapsedTime;}
    public long getEndTime() { return endTime;}
    public int getAttemptCount() {
        return attemptCount;
    }
    public String getLabel() { return label;}
    public String getScormPath() { return scormPath;}
    public ArrayList getAssets() { return assets;}
    public double getScore() { return score;}
    public String getTitle() { return title;}
    public String getType() { return type;}
    public long getUserId() {return userId;}
}
