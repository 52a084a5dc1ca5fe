/*
 * Turns a progress reply into an ApiResponse that carries status, message and progress figures.
 * The static factory reads status and message from the top level, then looks inside an optional
 * data object. There, an optional progressInfo block supplies item progress, total time, time
 * text, admin completion and a completion count, and sibling keys supply course progress, section
 * progress and course total time. Any exception while parsing is logged and gives null, never a
 * half-filled object.
 */
package app.course.list;

import org.json.JSONObject;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

public class CourseProgressResponse extends ApiResponse {

    private double progress;
    private double totalTime;
    private String totalTimeString;
    private boolean completedByAdmin;
    private long totalCompletions;

    public double getCourseProgress() {
        return courseProgress;
    }

    private double courseProgress;

    public String getCourseTotalTime() {
        return courseTotalTime;
    }

    private String courseTotalTime;

    public double getSectionProgress() {
        return sectionProgress;
    }

    private double sectionProgress;




    public double getProgress() {
        return progress;
    }

    public long getTotalCompletions() {
        return totalCompletions;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public void setCourseProgress(double courseProgress) {
        this.courseProgress = courseProgress;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    public void setSectionProgress(double sectionProgress) {
        this.sectionProgress = sectionProgress;
    }


    public void setCompletedByAdmin(boolean completedByAdmin) {
        this.completedByAdmin = completedByAdmin;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setTotalCompletions(long totalCompletions) {
        this.totalCompletions = totalCompletions;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalTimeString(String totalTimeString) {
        this.totalTimeString = totalTimeString;
    }

    public static CourseProgressResponse fromJson(JSONObject response) {
        try {

            // A null reply short-circuits before any field is read, so callers get null both here
            // and on a parse failure.
            if (response == null) {
                return null;
            }

            CourseProgressResponse r = new CourseProgressResponse();
            r.setStatus(response.optInt("status", 0));
            r.setMessage(response.optString("message", ""));

            // Without data, the result carries only status and message, and every progress value
            // keeps its default of 0, null or false.
            if (response.has("data")) {
                // getJSONObject throws if data is present but not an object; the catch below then
                // turns the whole parse into null.
                JSONObject progressJson = response.getJSONObject("data");

                // progressInfo is optional. When it is absent, progress, time text and completions
                // keep their defaults, while the course and section values below are still read.
                if (progressJson.has("progressInfo")) {
                    JSONObject progressInfo = progressJson.getJSONObject("progressInfo");

                    // progress is read with optLong before being stored as a double, so a reply of
                    // 42.7 is stored as 42.0.
                    r.setProgress(progressInfo.optLong("progress", 0));
                    r.setTotalTime(progressInfo.optDouble("totalTime", 0));
                    r.setTotalTimeString(progressInfo.optString("totalTimeString", ""));
                    r.setCompletedByAdmin(progressInfo.optBoolean("completedByAdmin", false));
                    r.setTotalCompletions(progressInfo.optLong("totalCompletions", 0));
                }

                r.setCourseProgress(progressJson.optDouble("courseProgress", 0));
                r.setSectionProgress(progressJson.optDouble("sectionProgress", 0));
                r.setCourseTotalTime(progressJson.optString("courseTotalTime", ""));

            }

            return r;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}
