/*
 * Id-and-title pair read from JSON. fromJson builds one item, with empty strings for missing keys
 * and null for a null object or any failure. parseList applies fromJson to each element of a JSON
 * array string and collects the results in a raw list.
 */
package app.course.list;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class TitledItem implements Serializable {
    private String id;
    private String title;

    public TitledItem() {

    }


    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both fields default to an empty string, so an object like {"id":"7"} gives id "7" and title
     * "".
     */
    public static TitledItem fromJson(JSONObject object) {
        try {
            if (object == null) {
                return null;
            }

            TitledItem item = new TitledItem();

            item.setId(object.optString("id", ""));
            item.setTitle(object.optString("title", ""));

            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    /**
     * Never returns null. When AppUtils.nullIfEmpty yields null for the input, an empty list comes
     * back without parsing.
     */
    public static ArrayList parseList(String json) {
        String jsonString = AppUtils.nullIfEmpty(json);

        if (jsonString == null) {
            return new ArrayList();
        }

        ArrayList arr = new ArrayList();

        try {

            // The original json string is parsed, not jsonString; past the check above the two
            // hold the same text.
            JSONArray jsonArray = new JSONArray(json);

            for (int i = 0; i < jsonArray.length(); i++) {
                TitledItem item = fromJson(jsonArray.getJSONObject(i));
                arr.add(item);
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return arr;
    }
}
