/*
 * Turns the server's JSON reply about a lecture step into a serializable snapshot of lecture,
 * course and exam progress. parse takes the raw text and hands the object to fromJson. Both log
 * any exception and return null, so a caller gets either a fully read object or nothing. fromJson
 * requires some keys and falls back to defaults for the rest, reads the exam block only when
 * hasExam is true, and collects the steps to unlock as IdLabel pairs.
 */
package app.lecture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class LectureProgress implements Serializable {

    private int lectureId;
    private double lectureProgress;
    private int lectureTime;
    private int courseId;
    private int courseProgress;
    private String courseTotalTime;
    private boolean retake;
    private boolean hasExam;
    private boolean finished;
    private int fullScore;
    private int percent;
    private int scormScore;
    private String progressText;

    /**
     * Raw list of IdLabel entries, one per step the reply unlocks; it is null, not empty, when the
     * reply has no unlockSteps array.
     */
    private List unlockSteps;
    private boolean hasCertifications;
    private boolean reloadCourseSteps;
    private boolean reloadCourseCard;

    /**
     * Returns null for null text and for text that is not a JSON object; any failure inside
     * fromJson also surfaces here as null.
     */
    public static LectureProgress parse(String response) {
        if (response == null)
            return null;
        try {
            return fromJson(new JSONObject(response));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public static LectureProgress fromJson(JSONObject info) {
        if (info == null)
            return null;
        // The get* calls throw when a key is missing or of the wrong type, so the whole reply is
        // rejected if any of lectureProgress, lectureId, lectureTime, courseId, courseProgress,
        // courseTotalTime, retake or hasCertifications is absent; the opt* calls fall back to
        // false, 0 or empty text instead.
        try {
            LectureProgress p = new LectureProgress();
            p.setLectureProgress(info.getDouble("lectureProgress"));
            p.setLectureId(info.getInt("lectureId"));
            p.setLectureTime(info.getInt("lectureTime"));
            p.setCourseId(info.getInt("courseId"));
            p.setCourseProgress(info.getInt("courseProgress"));
            p.setCourseTotalTime(info.getString("courseTotalTime"));
            p.setRetake(info.getBoolean("retake"));
            // hasExam must be stored before the check below reads it back. When it is true,
            // scormExamInfo becomes required and its absence drops the whole reply, while each
            // field inside it is optional and defaults to 0, false or empty text.
            p.setHasExam(info.optBoolean("hasExam"));
            if (p.getHasExam()) {
                JSONObject scormExamInfo = info.getJSONObject("scormExamInfo");
                p.setScormScore(scormExamInfo.optInt("score"));
                p.setFullScore(scormExamInfo.optInt("fullScore"));
                p.setPercent(scormExamInfo.optInt("percent"));
                p.setFinished(scormExamInfo.optBoolean("finished"));
                p.setProgressText(scormExamInfo.optString("progress"));
            }
            p.setHasCertifications(info.getBoolean("hasCertifications"));
            p.setReloadCourseSteps(info.optBoolean("reloadCourseSteps", false));
            p.setReloadCourseCard(info.optBoolean("reloadCourseCard", false));
            // courseStatus defaults to 1 rather than 0 when the key is missing, matching the
            // field's initial value.
            p.courseStatus = info.optInt("courseStatus", 1);
            p.courseCompleted = info.optBoolean("courseCompleted");
            p.startedAt = info.optString("startedAt");
            p.completedAt = info.optString("completedAt");
            p.timeSpent = info.optInt("timeSpent");
            p.status = info.optString("status");
            p.views = info.optInt("views");

            // Each array element must carry an integer stepId and a string type; one malformed
            // element throws, and fromJson then returns null, discarding the fields already
            // parsed.
            JSONArray unlockSteps = info.optJSONArray("unlockSteps");
            if (unlockSteps != null) {
                List steps = new ArrayList<>();
                for (int i = 0; i < unlockSteps.length(); i++) {
                    JSONObject stepObj = unlockSteps.getJSONObject(i);
                    steps.add(new IdLabel(stepObj.getInt("stepId"), stepObj.getString("type")));
                }
                p.setUnlockSteps(steps);
            }
            return p;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public void setCourseTotalTime(String courseTotalTime) {
        this.courseTotalTime = courseTotalTime;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setFullScore(int fullScore) {
        this.fullScore = fullScore;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setScormScore(int scormScore) {
        this.scormScore = scormScore;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public void setHasCertifications(boolean hasCertifications) {
        this.hasCertifications = hasCertifications;
    }

    public void setHasExam(boolean hasExam) {
        this.hasExam = hasExam;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public void setLectureProgress(double lectureProgress) {
        this.lectureProgress = lectureProgress;
    }

    public void setLectureTime(int lectureTime) {
        this.lectureTime = lectureTime;
    }

    public void setReloadCourseCard(boolean reloadCourseCard) {
        this.reloadCourseCard = reloadCourseCard;
    }

    public void setReloadCourseSteps(boolean reloadCourseSteps) {
        this.reloadCourseSteps = reloadCourseSteps;
    }

    public void setRetake(boolean retake) {
        this.retake = retake;
    }

    public void setUnlockSteps(List unlockSteps) {
        this.unlockSteps = unlockSteps;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getCourseProgress() {
        return courseProgress;
    }

    public String getCourseTotalTime() {
        return courseTotalTime;
    }

    public int getFullScore() {
        return fullScore;
    }

    public int getPercent() {
        return percent;
    }

    public int getScormScore() {
        return scormScore;
    }

    public String getProgressText() {
        return progressText;
    }

    public int getLectureId() {
        return lectureId;
    }

    public double getLectureProgress() {
        return lectureProgress;
    }

    public int getLectureTime() {
        return lectureTime;
    }

    public List getUnlockSteps() {
        return unlockSteps;
    }

    public boolean hasCertifications() {
        return hasCertifications;
    }

    public boolean getHasExam() {
        return hasExam;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRetake() {
        return retake;
    }

    @Override
    public String toString() {
        // Summary for logs only; the exam, reload and certification fields are not included.
        return "lecture:" + lectureId + ", course:" + courseId + ", time:" + lectureTime + ", progress:" + lectureProgress
                + ", course progress:" + courseProgress + ", should retake:" + retake;
    }

    public boolean isReloadCourseCard() {
        return reloadCourseCard;
    }

    public boolean isReloadCourseSteps() {
        return reloadCourseSteps;
    }

    public void setCourseId(int courseId) {
        this.courseId  = courseId;
    }

    public void setCourseProgress(int courseProgress) {
        this.courseProgress = courseProgress;
    }


    // The course and the attempt as they are after the step (the card's header and step row).
    private int courseStatus = 1;
    /**
     * These are filled only by fromJson and have no setters, so on an object built with new they
     * keep their defaults: courseStatus 1, the rest zero, false or null.
     */
    private boolean courseCompleted;
    private String startedAt;
    private String completedAt;
    private int timeSpent;
    private String status;
    private int views;

    public int getCourseStatus() {
        return courseStatus;
    }

    public boolean isCourseCompleted() {
        return courseCompleted;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public String getStatus() {
        return status;
    }

    public int getViews() {
        return views;
    }
}
