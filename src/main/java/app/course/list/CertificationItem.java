/*
 * Turns a JSON array of certification entries into CertificationItem objects. parseList parses the
 * text and hands each element to fromJson, which copies the name and description and takes id,
 * order and type name from a nested type object. Both methods log failures; fromJson then returns
 * null and parseList an empty list, so neither throws.
 */
package app.course.list;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificationItem implements Serializable {

    private String name, description, typeName;
    private long id;
    private int order;


    public static CertificationItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        CertificationItem item = new CertificationItem();

        try {
            item.setName(jsonObject.optString("name", ""));
            item.setDescription(jsonObject.optString("description", ""));
            // id, order and typeName come from the nested type object, not the top level. For
            // {"name":"A","type":{"id":7,"order":2,"name":"B"}} the item gets name A, id 7, order
            // 2 and type name B. Without a type key those stay 0, 0 and null, while name and
            // description fall back to empty strings.
            if (jsonObject.has("type")) {
                // getJSONObject throws when type is not an object, and the catch turns that into a
                // null result.
                JSONObject typeObject = jsonObject.getJSONObject("type");

                item.setId(typeObject.optLong("id", 0));
                item.setOrder(typeObject.optInt("order", 0));
                item.setTypeName(typeObject.optString("name", ""));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    public static ArrayList parseList(String data) {
        // Text that AppUtils.nullIfEmpty maps to null yields an empty list without any parsing.
        if (AppUtils.nullIfEmpty(data) == null) return new ArrayList();

        ArrayList list = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(CertificationItem.fromJson(jsonObject));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            // One bad element drops the whole list: the caller gets an empty list, not the entries
            // parsed before the failure.
            return new ArrayList();
        }

        return list;

    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
