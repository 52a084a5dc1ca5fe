/*
 * Plain holder of one course's view count and elapsed time, plus a sync status number. It has no
 * logic and is not Serializable.
 */
package lecture.offline;

public class ViewCounter {

    private long courseId;
    private long viewCount = 0;		// the number of views
    private long elapsedTime;
    /**
     * Starts at 0 until setSyncStatus is called.
     */
    private int syncStatus = 0;

    public long getViewCount() {
        return viewCount;
    }
    public long getCourseId() { return courseId; }
    public long getElapsedTime() { return elapsedTime; }
    public int getSyncStatus() { return syncStatus; }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }
    public void setSyncStatus(int status) {this.syncStatus = status;}
    public void setCourseId(long courseId) {this.courseId = courseId;}
    public void setElapsedTime(long elapsedTime) {this.elapsedTime = elapsedTime;}
}
