/*
 * Turns a configurator reply, a JSON array of step objects, into ConfiguratorStep instances.
 * parseList walks the array and hands each element's string form to fromJson, which reparses it
 * and copies each present key into a field through the setters. An element that throws during
 * parsing is dropped, and a reply that is not an array becomes an empty list. The result is a raw
 * List whose elements are all ConfiguratorStep.
 */
package app.lecture;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

/**
 * One course step in the step configurator. Parsing never sets status or completed, so they stay 0
 * and false unless set later.
 */
public class ConfiguratorStep {

    private int id;
    private int type;
    private String typeLabel;
    private String title;
    private String photo;
    private String description;
    private String className;
    private String height;
    private String link;
    private int unlockDays;
    private int status;
    private boolean completed;

    /**
     * A null item yields null.
     */
    private static ConfiguratorStep fromJson(String item) {
        ConfiguratorStep step = new ConfiguratorStep();
        if (item == null) {
            return null;
        }
        try {
            // A string that is not a JSON object throws here, and the catch turns it into null,
            // which parseList skips.
            JSONObject obj = new JSONObject(item);
            // Each field is copied only when its key exists, so missing keys leave strings null
            // rather than "". A JSON null value is stored as the text "null".
            if (obj.has("id")) step.setId(obj.optInt("id"));
            // id and type use optInt, so a non-numeric value under the key becomes 0, e.g.
            // "type":"abc" gives type 0, while a numeric string such as "3" is coerced to 3.
            if (obj.has("type")) step.setType(obj.optInt("type"));
            if (obj.has("type_label")) {
                if (obj.optString("type_label") != null) {
                    step.setTypeLabel(obj.optString("type_label"));
                }
            }
            if (obj.has("title")) {
                if (obj.optString("title") != null) {
                    step.setTitle(obj.optString("title"));
                }
            }
            if (obj.has("photo")) {
                if (obj.optString("photo") != null) {
                    step.setPhoto(obj.optString("photo"));
                }
            }
            if (obj.has("description")) {
                if (obj.optString("description") != null) {
                    step.setDescription(obj.optString("description"));
                }
            }
            // The JSON key "class" maps to className, and type_label maps to typeLabel; the other
            // string keys keep their spelling.
            if (obj.has("class")) {
                if (obj.optString("class") != null) {
                    step.setClassName(obj.optString("class"));
                }
            }
            if (obj.has("height")) {
                if (obj.optString("height") != null) {
                    step.setHeight(obj.optString("height"));
                }
            }
            if (obj.has("link")) {
                if (obj.optString("link") != null) {
                    step.setLink(obj.optString("link"));
                }
            }
            if (obj.has("unlock_days")) {
                // A present but non-numeric unlock_days gives 0.
                step.setUnlockDays(obj.optInt("unlock_days", 0));
            }
        } catch (Exception e) {
            // Any failure discards the whole step, even if earlier keys were already copied.
            return null;
        }
        return step;
    }

    /**
     * Returns a list of ConfiguratorStep and never null. Invalid entries are skipped. An unparsable
     * array is logged and gives an empty list.
     */
    public static List parseList(String response) {
        // The list type is raw, but only ConfiguratorStep objects are ever added.
        List steps = new ArrayList();
        try {
            // A response that is not a JSON array throws JSONException here and leads to the empty
            // list below.
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                // Each element is reparsed from its string form. A non-object element fails in
                // fromJson and is dropped.
                ConfiguratorStep item = ConfiguratorStep.fromJson(array.get(i).toString());
                if (item != null) {
                    steps.add(item);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            steps = new ArrayList();
        }
        return steps;
    }


    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    /**
     * 0 when unlock_days is missing or not numeric.
     */
    public int getUnlockDays() {
        return unlockDays;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * The setters do no checks; fromJson writes every field through them, so any rule added to a
     * setter also applies during parsing.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setUnlockDays(int unlockDays) {
        this.unlockDays = unlockDays;
    }
}
