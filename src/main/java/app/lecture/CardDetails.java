/*
 * Parses a course card JSON object into an id, title, about text and a list of bullet strings.
 * fromJson builds a fresh instance through the setters, and callers read it back through the
 * getters.
 */
package app.lecture;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDetails implements Serializable {
    private int id;
    private String title;
    private String about;
    ArrayList bullets = new ArrayList();

    /**
     * A missing id gives 0, and a missing title or about gives an empty string. A missing or
     * non-array bullets key leaves the list empty. Any JSONException is printed and returns null,
     * never a partly filled card.
     */
    public static CardDetails fromJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            CardDetails cardDetails = new CardDetails();
            cardDetails.setId(jsonObject.optInt("id"));
            cardDetails.setTitle(jsonObject.optString("title"));
            cardDetails.setAbout(jsonObject.optString("about"));
            JSONArray bullets = jsonObject.optJSONArray("bullets");
            if (bullets != null) {
                for (int i = 0; i < bullets.length(); i++) {
                    cardDetails.getBullets().add(bullets.getString(i));
                }
            }
            return cardDetails;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public CardDetails() {
    }

    public String getAbout() {
        return about;
    }

    public ArrayList getBullets() {
        return bullets;
    }

    public String getTitle() {
        return title;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
