/*
 * Carries one user's offline progress for a lecture so it can be stored and later combined with
 * other readings. hashCode reads only lectureId, courseId, userId and pageCount. merge folds
 * another record of the same type into this one: it keeps the larger value of some fields, sums
 * the counters and takes the other record's value for the rest.
 */
package lecture.offline;

import java.io.Serializable;
import java.util.Arrays;

public class LectureSync implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored copies readable after compatible edits. A computed
     * default id would change with such edits and make deserialization fail.
     */
    private static final long serialVersionUID = 835550952715407435L;

    private long lectureId;
    private long courseId;
    private long userId;

    /**
     * Like additionalRealTime, this is a delta that merge adds to rather than replaces.
     */
    private long additionalViewCount;
    private long lastAttempt;
    private double currentTime;
    private double progress;
    private double additionalRealTime;

    private long page;
    private long totalPages;

    private String extraData;
    private int pageCount;

    /**
     * Stored as an int, not a boolean; merge copies it from the other record.
     */
    private int scormSynced;            // SCORM sync flag

    private String type;
    private String registrationId;

    // Constructor

    public LectureSync() {
    }

    public double getAdditionalRealTime() {
        return additionalRealTime;
    }
    public long getAdditionalViewCount() {
        return additionalViewCount;
    }
    public long getCourseId() {
        return courseId;
    }
    public double getCurrentTime() { return currentTime;}
    public String getExtraData() {
        return extraData;
    }
    public long getLastAttempt() {return lastAttempt;}

    public long getLectureId() { return lectureId;}
    public long getPage() { return page;}

    /**
     * Reads only the four identity fields, and merge changes none of them, so merging keeps the
     * hash stable.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[] {
                lectureId, courseId, userId, pageCount
        });
    }

    public double getProgressValue() { return progress;}
    public String getRegistrationId() { return registrationId;}
    public int getPageCount() { return pageCount;}
    public long getTotalPages() { return totalPages;}
    public String getType() {return type;}
    public long getUserId() { return userId;}
    public int getScormSynced() { return  scormSynced;}

    /**
     * Merges new sync information into an existent one
     * @param other LectureSync to merge with this one
     */

    public void merge(LectureSync other) {
        // Both objects must have the same type
        if (type.equals(other.type)) {
            // Keep the larger value of each of these fields
            if (getLastAttempt() < other.getLastAttempt()) {
                // The larger-value checks use strict less-than, so an incoming value that is lower
                // or equal is ignored. With this currentTime at 30, an incoming 20 leaves it at 30
                // and an incoming 45 raises it to 45.
                this.setLastAttempt(other.getLastAttempt());
            }
            if (getCurrentTime() < other.getCurrentTime()) {
                this.setCurrentTime(other.getCurrentTime());
            }
            if (getProgressValue() < other.getProgressValue()) {
                this.setProgress(other.getProgressValue());
            }
            if (getPage() < other.getPage()) {
                this.setPage(other.getPage());
            }

            // totalPages, extraData, registrationId and scormSynced come from other without any
            // check, so a null or 0 there overwrites the value held here.
            this.setTotalPages(other.getTotalPages());

            // Increments
            this.setAdditionalViewCount(getAdditionalViewCount() + other.getAdditionalViewCount());
            // Both counters add up, so view counts of 2 and 3 merge to 5.
            this.setAdditionalRealTime(getAdditionalRealTime() + other.getAdditionalRealTime());

            this.setExtraData(other.getExtraData());

            this.setRegistrationId(other.getRegistrationId());
            this.setScormSynced(other.scormSynced);
        } else {
            // Types are compared through this.type.equals, so this record needs a non-null type; a
            // null type on other fails the check and ends here. Ids and pageCount are neither
            // compared nor changed.
            throw new RuntimeException("R_LectureSync.appendData different types of sync objects");
        }


    }

    /**
     * Labels scormSynced as isScormSynced, prints it as the raw int, and quotes only type.
     */
    public String toString() {
        return "R_LectureSync{" +
                "lectureId=" + lectureId +
                ", courseId=" + courseId +
                ", userId=" + userId +
                ", additionalViewCount=" + additionalViewCount +
                ", lastAttempt=" + lastAttempt +
                ", currentTime=" + currentTime +
                ", progress=" + progress +
                ", additionalRealTime=" + additionalRealTime +
                ", page=" + page +
                ", totalPages=" + totalPages +
                ", extraData=" + extraData +
                ", isScormSynced=" + scormSynced +
                ", registrationId=" + registrationId +
                ", type='" + type + '\'' +
                '}';
    }

    public void setAdditionalRealTime(double additionalRealTime) {
        this.additionalRealTime = additionalRealTime;
    }
    public void setScormSynced(int scormSynced) { this.scormSynced = scormSynced; }
    public void setAdditionalViewCount(long additionalViewCount) {
        this.additionalViewCount = additionalViewCount;
    }
    public void setLastAttempt(long lastAttempt) {
        this.lastAttempt = lastAttempt;
    }
    public void setCourseId(long courseId) {this.courseId = courseId;}
    public void setCurrentTime(double currentTime) {this.currentTime = currentTime;}
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
    public void setLectureId(long lectureId) {this.lectureId = lectureId;}
    public void setPage(long page) {this.page = page;}
    public void setProgress(double progress) {this.progress = progress;}
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
    public void setPageCount(int pageCount) {this.pageCount = pageCount;}
    public void setTotalPages(long totalPages) {this.totalPages = totalPages;}
    public void setType(String type) { this.type = type;}
    public void setUserId(long userId) {this.userId = userId;}
}
