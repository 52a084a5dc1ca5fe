/*
 * Parses a header reply from its data object: a title, an image, an archived flag, and a set of
 * tabs with the selected one. Failures are logged and yield null.
 */
package app.course.list;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TabbedHeaderResponse extends ApiResponse {

    private String title, image, selectedTab;
    private boolean archived;
    /**
     * Stays null when the reply has no availableTabs key, but becomes an empty list when that key
     * holds something other than an object; callers may see either.
     */
    private ArrayList tabs;


    public static TabbedHeaderResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        TabbedHeaderResponse response = new TabbedHeaderResponse();
        response.setError(false);

        try {
            response.setStatus(jsonObject.optInt("status", 0));
            response.setMessage(jsonObject.optString("message", ""));

            if (jsonObject.has("data")) {

                JSONObject dataObject = jsonObject.optJSONObject("data");

                // optJSONObject gives null when data is not an object, and then every field keeps
                // its default.
                if (dataObject != null) {

                    response.setTitle(dataObject.optString("title", ""));
                    response.setImage(dataObject.optString("image", ""));

                    if (dataObject.has("availableTabs")) {
                        JSONObject tabsObject = dataObject.optJSONObject("availableTabs");
                        if (tabsObject != null) {
                            // The list value is passed as text to TitledItem.parseList, or an
                            // empty string when it is missing; selectedTab keeps the raw text of
                            // selected.
                            response.setTabs(TitledItem.parseList(tabsObject.optString("list", "")));
                            response.setSelectedTab(tabsObject.optString("selected", ""));

                        } else {
                            // availableTabs exists but is not an object, so tabs and the selection
                            // are set to empty values instead of staying null.
                            response.setTabs(new ArrayList());
                            response.setSelectedTab("");

                        }
                    }

                    // Read whether or not tabs were found; a missing or non-boolean isArchived
                    // gives false.
                    response.setArchived(dataObject.optBoolean("isArchived", false));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return response;
    }

    public ArrayList getTabs() {
        return tabs;
    }

    public String getImage() {
        return image;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public String getTitle() {
        return title;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setTabs(ArrayList tabs) {
        this.tabs = tabs;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
