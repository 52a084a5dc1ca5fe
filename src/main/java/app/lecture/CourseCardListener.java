package app.lecture;

import app.Course;

import org.json.JSONObject;

/**
 * Events raised from the course card's and the course editor's tasks back to their host, one
 * method per outcome: loading, enrolling in, retaking, dropping out of, creating and editing a
 * course, and the IP and address checks.
 */
public interface CourseCardListener {
    void onIpCheckStarted();

    void onMessage(String message);

    void onDataLoaded(JSONObject data);

    void onCourseCreated(StepAction action);

    void onCourseEdited(StepAction action);

    void onDropOutResult(String message);

    void onEnrollStarted();

    void onRefresh();

    void onRetakeResult(String message);

    void onCourseLoaded(Course course, boolean forceReload);

    void onIpAccessChecked(String message);

    void onCallbackData(ReviewCallbackData reviewCallbackData);

    void onCourseLoadFailed(String errorMessage);

    void onAddressAccessChecked(String message);
}
