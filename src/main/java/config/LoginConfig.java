/*
 * Reads the academy's login configuration from JSON into final fields: an id, a name and a Support
 * section. Support holds an enabled flag and a list of items, each with a title, link and action.
 */
package config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The academy's login-screen settings (its support links), kept as the JSON the platform sends. */
public class LoginConfig {
  private final long id;
  private final String name;
  private final Support support;

  public LoginConfig(JSONObject json) {
    // A missing id becomes -1 and a missing name becomes null.
    id = json.optLong("id", -1L);
    name = json.optString("name", null);
    // Support is always built, even when there is no support object, so getSupport never returns
    // null.
    support = new Support(json.optJSONObject("support"));
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Support getSupport() {
    return support;
  }

  public static class Support {
    private final boolean enabled;
    private final List<SupportItem> items = new ArrayList<>();

    Support(JSONObject json) {
      // With no support object the item list stays empty and enabled is false.
      JSONArray list = json == null ? null : json.optJSONArray("items");
      for (int i = 0; list != null && i < list.length(); i++) items.add(new SupportItem(list.optJSONObject(i)));
      enabled = json != null && json.optBoolean("enabled");
    }

    public boolean isEnabled() {
      return enabled;
    }

    public List<SupportItem> getItems() {
      return items;
    }
  }

  public static class SupportItem {
    private final String title;
    private final String link;
    private final String action;

    SupportItem(JSONObject json) {
      title = json.optString("title");
      // link falls back to null when missing, while title and action become empty strings.
      link = json.optString("link", null);
      action = json.optString("action");
    }

    public String getTitle() {
      return title;
    }

    public String getLink() {
      return link;
    }

    public String getAction() {
      return action;
    }
  }
}
