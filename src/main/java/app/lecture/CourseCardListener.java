package app.lecture;

import app.Course;

import org.json.JSONObject;

/**
 * Events raised from the course card back to its host, one method per outcome, from step
 * navigation to review data and deletion.
 */
public interface CourseCardListener {
    void onClose();

    void onMessage(String message);

    void onDataLoaded(JSONObject data);

    void onStepOpened(StepAction action);

    void onStepSelected(StepAction action);

    void onStepError(String message);

    void onCancel();

    void onRefresh();

    void onSubmitted(String message);

    void onStatusChanged(Course course, boolean isEnrolled);

    void onTitleChanged(String message);

    void onCallbackData(ReviewCallbackData reviewCallbackData);

    void onCommentAdded(String comment);

    void onDeleted(String id);
}
