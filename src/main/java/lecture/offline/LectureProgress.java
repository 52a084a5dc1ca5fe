/*
 * Plain holder for a user's position in one lecture: page counters, a current time, a progress
 * value and a sync status number. It has no logic and, unlike LectureSync, is not Serializable.
 */
package lecture.offline;

public class LectureProgress {
    /**
     * lectureId and courseId start at 0 until they are set.
     */
    private long lectureId = 0 ;
    private long userId;
    private long courseId = 0 ;
    private String title;
    private long pageCount;
    private long totalPages;
    private String mediaType;
    private long currentTime;
    /**
     * Kept as a float, whereas LectureSync holds progress as a double.
     */
    private float progress;
    /**
     * Starts at 0; only setSyncStatus changes it.
     */
    private int syncStatus = 0;

    public long getLectureId() {
        return lectureId;
    }
    public String getTitle() {
        return title;
    }
    public long getCourseId() {return courseId;}
    public long getPageCount() {
        return pageCount;
    }
    public long getTotalPages() {
        return totalPages;
    }
    public String getMediaType() {
        return mediaType;
    }
    public long getCurrentTime() {
        return currentTime;
    }
    public float getProgress() {return progress;}
    public long getUserId() { return userId;}
    public int getSyncStatus() { return syncStatus;}

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }
    public void setTitle(String title) {this.title = title;}
    public void setCourseId(long courseId) {this.courseId = courseId;}
    public void setSyncStatus(int status) {this.syncStatus = status;}
    public void setPageCount(long pageCount) {this.pageCount = pageCount;}
    public void setTotalPages(long totalPages) {this.totalPages = totalPages;}
    public void setMediaType(String mediaType) {this.mediaType = mediaType;}
    public void setCurrentTime(long currentTime) {this.currentTime = currentTime;}
    public void setProgress(float progress) {this.progress = progress;}
    public void setUserId(long userId) {this.userId = userId;}
}
