/*
 * Parses a prerequisites reply whose list and flags sit one or two levels down. The prerequisites
 * object holds the completion flags and a data object, and data holds the item array and a more
 * flag. Each level is read only when it is present and of the expected type, so missing parts
 * leave defaults rather than failing. The item array is handed as text to
 * CurriculumItem.parseList.
 */
package app.course.list;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrerequisitesResponse extends ApiResponse {

    private List prerequisites;
    private boolean allCompleted, more, allPrerequisitesCompleted;

    /**
     * Starts with an empty list, so getPrerequisites returns an empty list rather than null when
     * the reply has no item array.
     */
    public PrerequisitesResponse() {
        prerequisites = new ArrayList();
    }

    public static PrerequisitesResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        PrerequisitesResponse response = new PrerequisitesResponse();
        response.setError(false);

        try {
            if (jsonObject.has("status")) {
                // Status is set only when the key exists; otherwise it keeps the value the base
                // class starts with.
                response.setStatus(jsonObject.optInt("status", 0));
            }

            // Get the prerequisites object
            if (jsonObject.has("prerequisites") && jsonObject.optJSONObject("prerequisites") != null) {
                JSONObject prerequisites = jsonObject.optJSONObject("prerequisites");

                // Get the allCompleted flag
                if (prerequisites.has("allCompleted")) {
                    // getBoolean throws for a value it cannot read as a boolean, and that makes
                    // the whole response null; an absent key leaves the flag false.
                    response.setAllCompleted(prerequisites.getBoolean("allCompleted"));
                }

                // Get the allPrerequisitesCompleted flag
                if (prerequisites.has("allPrerequisitesCompleted")) {
                    response.setAllPrerequisitesCompleted(prerequisites.getBoolean("allPrerequisitesCompleted"));
                }

                // Get the data object
                if (prerequisites.has("data") && prerequisites.optJSONObject("data") != null) {
                    JSONObject dataObject = prerequisites.optJSONObject("data");

                    // Get the prerequisites array
                    if (dataObject.has("prerequisites") && dataObject.optJSONArray("prerequisites") != null) {
                        // The array is turned back into text and reparsed. Entries CurriculumItem
                        // cannot read are dropped, so the list can be shorter than the array.
                        response.setPrerequisites(CurriculumItem.parseList(dataObject.optJSONArray("prerequisites").toString()));
                    }

                    // Get the more flag
                    if (dataObject.has("more")) {
                        response.setMore(dataObject.optBoolean("more", false));
                    }
                }
            }

            // Get the message
            if (jsonObject.has("message") && jsonObject.optString("message") != null) {
                // The message is read last, so an error above returns null before it is set; only
                // JSONException is caught here.
                response.setMessage(jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }

        return response;
    }

    public List getPrerequisites() {
        return prerequisites;
    }

    public boolean isAllCompleted() {
        return allCompleted;
    }

    public boolean isMore() {
        return more;
    }

    public void setAllCompleted(boolean allCompleted) {
        this.allCompleted = allCompleted;
    }

    public void setAllPrerequisitesCompleted(boolean allPrerequisitesCompleted) {
        this.allPrerequisitesCompleted = allPrerequisitesCompleted;
    }

    public void setPrerequisites(List prerequisites) {
        this.prerequisites = prerequisites;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
