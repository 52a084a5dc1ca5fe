/*
 * Parses id and name objects from JSON, alone or as a list, logging failures and returning null
 * for them.
 */
package app.lecture;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class IdNameItem implements Serializable {

  private long id;
  private String name;

  public static IdNameItem parse(JSONObject jSONObject) {
    IdNameItem idNameItem = new IdNameItem();
    try {
      // Missing keys give id -1 and an empty name; a null object throws here and makes parse
      // return null.
      idNameItem.setId(jSONObject.optLong("id", -1L));
      idNameItem.setName(jSONObject.optString("name", ""));
      return idNameItem;
    } catch (Exception e) {
      AppUtils.logException(e);
      return null;
    }
  }

  public static ArrayList parseList(JSONArray jSONArray) {
    ArrayList arrayList = new ArrayList();
    // A null array gives an empty list, while any element that is not an object makes the whole
    // call return null.
    if (jSONArray != null) {
      try {
        for (int i = 0; i < jSONArray.length(); i++) {
          arrayList.add(parse(jSONArray.getJSONObject(i)));
        }
      } catch (Exception e) {
        AppUtils.logException(e);
        return null;
      }
    }
    return arrayList;
  }

  public String getName() {
    return this.name;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }
}
