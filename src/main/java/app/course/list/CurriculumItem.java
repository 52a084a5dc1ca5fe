/*
 * Parses prerequisite entries from JSON text into CurriculumItem objects. parseList walks a JSON
 * array and passes each element, turned back into text, to the private fromJson, which reads it as
 * an object and copies its fields. Failed items are dropped while the rest are kept; only a
 * failure to read the array itself gives an empty list. The class is Serializable with a fixed
 * serialVersionUID, so the serialized form does not rely on a computed default id.
 */
package app.course.list;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A prerequisite of a learning path (course, event or learning path), parsed from JSON.
 */
public class CurriculumItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    private String icon;
    private String image;
    private String url;
    private boolean completed;
    private boolean enrolled;
    private boolean excluded;
    private boolean mandatory;
    private boolean locked;

    private String subtitle;
    private long startTime;
    private long endTime;
    private int progress;
    private boolean hidden;


    /**
     * Private, so parseList is the only way in. It takes text rather than a JSONObject, and it
     * returns null for null input or for text that does not read as a JSON object.
     */
    private static CurriculumItem fromJson(String data) {
        if (data == null) {
            return null;
        }

        CurriculumItem item = new CurriculumItem();

        try {
            JSONObject jsonObject = new JSONObject(data);

            // Fields read under a has check keep their Java defaults when the key is absent: null
            // for the strings, 0 for id and progress, and false for the flags.
            if (jsonObject.has("id")) {
                // optInt falls back to 0 when id cannot be read as a number.
                item.setId(jsonObject.optInt("id", 0));
            }

            if (jsonObject.has("name")
                    & jsonObject.optString("name") != null) {
                item.setName(jsonObject.optString("name"));
            }


            if (jsonObject.has("type") &
                    jsonObject.optString("type") != null) {
                item.setType(jsonObject.optString("type"));
            }


            if (jsonObject.has("icon") &
                    jsonObject.optString("icon") != null) {
                item.setIcon(jsonObject.optString("icon"));
            }


            if (jsonObject.has("url") &
                    jsonObject.optString("url") != null) {
                item.setUrl(jsonObject.optString("url"));
            }


            if (jsonObject.has("image") &
                    jsonObject.optString("image") != null) {
                item.setImage(jsonObject.optString("image"));
            }


            if (jsonObject.has("completed")) {
                item.setCompleted(jsonObject.optBoolean("completed", false));
            }


            if (jsonObject.has("progress")) {
                item.setProgress(jsonObject.optInt("progress", 0));
            }


            if (jsonObject.has("enrolled")) {
                item.setEnrolled(jsonObject.optBoolean("enrolled", false));
            }


            if (jsonObject.has("excluded")) {
                item.setExcluded(jsonObject.optBoolean("excluded", false));
            }

            // These six fields are read without a has check and take explicit fallbacks instead. A
            // missing subtitle becomes an empty string, whereas a missing name stays null; the
            // times become 0 and the three flags false.
            item.subtitle = jsonObject.optString("subtitle", "");
            item.startTime = jsonObject.optLong("startTime", 0);
            item.endTime = jsonObject.optLong("endTime", 0);
            item.hidden = jsonObject.optBoolean("hidden", false);
            item.locked = jsonObject.optBoolean("locked", false);
            item.mandatory = jsonObject.optBoolean("mandatory", false);


        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    // Items that fail to parse are left out, so the remaining items can still be returned
    public static List parseList(String data) {
        List<CurriculumItem> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object, such as a bare number, becomes text that
                // fromJson cannot read as an object, so it returns null.
                CurriculumItem item = CurriculumItem.fromJson(jsonArray.get(i).toString());

                if (item != null) list.add(item);
            }
        } catch (JSONException e) {
            // Only a failure to read the array itself lands here; any items already collected are
            // discarded and an empty list is returned.
            AppUtils.logException(e);
            return new ArrayList<>();
        }

        return list;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }
}
