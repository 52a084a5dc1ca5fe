/*
 * Reads a configurator response into a sequence flag, a scheduler flag and a list of steps.
 * StepsFragment edits the object in place through the setters and then hands it to
 * saveConfigurator.
 */
package app.lecture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Course step configuration. The fragment encodes sequence and scheduler as 2 for on and 1 for
 * off. steps holds ConfiguratorStep items.
 */
public class CourseSteps {
    private int sequence;
    private int scheduler;
    private List steps = new ArrayList();

    /**
     * Expects the flags under data.general and the list under data.steps; the steps value is
     * turned back into a string for ConfiguratorStep.parseList. A null response or any exception
     * returns null. A response without data, or with a key left out, keeps the defaults: 0 for
     * both flags, which StepsFragment shows as off, and an empty list.
     */
    public static CourseSteps fromJson(String response) {
        CourseSteps courseSteps = new CourseSteps();
        if (response == null) {
            return null;
        }
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("data")) {
                JSONObject data = responseObject.getJSONObject("data");
                if (data.has("general")) {
                    JSONObject generalObject = data.getJSONObject("general");
                    if (generalObject.has("sequence")) {
                        courseSteps.setSequence(generalObject.optInt("sequence"));
                    }
                    if (generalObject.has("scheduler")) {
                        courseSteps.setScheduler(generalObject.optInt("scheduler"));
                    }
                }
                if (data.has("steps")) {
                    courseSteps.setSteps(ConfiguratorStep.parseList(data.get("steps").toString()));
                }
            }
            return courseSteps;
        } catch (Exception e) {
            return null;
        }
    }

    public int getScheduler() {
        return scheduler;
    }

    public int getSequence() {
        return sequence;
    }

    public List getSteps() {
        return steps;
    }

    public void setScheduler(int scheduler) {
        this.scheduler = scheduler;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSteps(List steps) {
        this.steps = steps;
    }

}
