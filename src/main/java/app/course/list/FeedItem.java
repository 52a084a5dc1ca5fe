/*
 * Parses feed entries from JSON. parseList reads an array and passes each element to fromJson,
 * which copies title, text, textUTC and type, each defaulting to an empty string when absent.
 * Failures are logged; fromJson then returns null and parseList an empty list.
 */
package app.course.list;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItem implements Serializable {

    private String title, text, textUTC, type;

    public static FeedItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        FeedItem item = new FeedItem();

        try {
            item.setTitle(jsonObject.optString("title", ""));
            item.setText(jsonObject.optString("text", ""));
            item.setTextUTC(jsonObject.optString("textUTC", ""));
            item.setType(jsonObject.optString("type", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    public static ArrayList parseList(String data) {
        // Text that AppUtils.nullIfEmpty maps to null gives an empty list without parsing.
        if (AppUtils.nullIfEmpty(data) == null) return new ArrayList();

        ArrayList list = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, and that discards the
                // entire list, not just the one element.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(FeedItem.fromJson(jsonObject));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return new ArrayList();
        }

        return list;
    }

    public String getText() {
        return text;
    }

    public String getTextUTC() {
        return textUTC;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextUTC(String textUTC) {
        this.textUTC = textUTC;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
