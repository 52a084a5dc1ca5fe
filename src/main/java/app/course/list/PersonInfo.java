/*
 * Parses people from JSON. parseList reads an array and passes each element to fromJson, which
 * copies the id, names, added text, photo, url, timestamp and two flags. Missing keys fall back to
 * 0, empty strings or false. Failures are logged, giving null from fromJson and an empty list from
 * parseList.
 */
package app.course.list;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonInfo implements Serializable {

    private long id;
    /**
     * added and timestamp are kept as the text the reply sends; nothing here parses them into
     * dates.
     */
    private String firstname, lastname, added, photo, url, timestamp;
    private boolean canDelete, primary;

    public static PersonInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        PersonInfo info = new PersonInfo();

        try {
            info.setId(jsonObject.optLong("id", 0));
            info.setFirstname(jsonObject.optString("firstname", ""));
            info.setLastname(jsonObject.optString("lastname", ""));
            info.setAdded(jsonObject.optString("added", ""));
            info.setPhoto(jsonObject.optString("photo", ""));
            info.setUrl(jsonObject.optString("url", ""));
            // The reply uses snake_case keys for the two flags: can_delete sets canDelete and
            // is_primary sets primary. So {"can_delete":true,"is_primary":false} gives a person
            // who can be deleted but is not primary.
            info.setCanDelete(jsonObject.optBoolean("can_delete", false));
            info.setTimestamp(jsonObject.optString("timestamp", ""));
            info.setPrimary(jsonObject.optBoolean("is_primary", false));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return info;
    }

    public static ArrayList parseList(String data) {
        // Text that AppUtils.nullIfEmpty maps to null gives an empty list without parsing.
        if (AppUtils.nullIfEmpty(data) == null) return new ArrayList();

        ArrayList list = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(PersonInfo.fromJson(jsonObject));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            // One element that is not an object discards every person parsed so far.
            return new ArrayList();
        }

        return list;
    }

    public String getFirstname() {
        return firstname;
    }

    public long getId() {
        return id;
    }

    public String getLastname() {
        return lastname;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
