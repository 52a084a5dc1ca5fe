/*
 * Turns board JSON into Topic objects. parseTopics walks the two arrays in order. parseTopic, also
 * used for single-topic replies, reads one object: the id and title are required and the other
 * fields are optional.
 */
package dh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads the board's replies: {"lectures":[topic...], "general":{"topics":[topic...], "more":bool}}. */
public class TopicParser {

  /** The lecture topics, then the general ones; null when the reply is not such JSON. */
  public static ArrayList<Topic> parseTopics(String response) {
    try {
      JSONObject json = new JSONObject(response);
      ArrayList<Topic> topics = new ArrayList<>();
      // Either part may be missing, and a reply with neither gives an empty list, not null.
      add(json.optJSONArray("lectures"), topics);
      JSONObject general = json.optJSONObject("general");
      if (general != null) add(general.optJSONArray("topics"), topics);
      return topics;
    } catch (JSONException | NullPointerException e) {
      // A missing required field in any one topic discards the whole list. A null response also
      // ends here, through the NullPointerException.
      return null;
    }
  }

  private static void add(JSONArray array, ArrayList<Topic> topics) throws JSONException {
    for (int i = 0; array != null && i < array.length(); i++) topics.add(parseTopic(array.getJSONObject(i)));
  }

  public static Topic parseTopic(JSONObject json) throws JSONException {
    Topic topic = new Topic();
    topic.discussionId = json.getInt("discussionId");
    // The opt getters give 0, "" or false for absent keys, so only discussionId and title can make
    // parseTopic throw.
    topic.lectureId = json.optInt("lectureId");
    topic.title = json.getString("title");
    topic.info = json.optString("info");
    topic.author = json.optString("author");
    topic.comments = json.optInt("comments");
    topic.readOnly = json.optBoolean("readOnly");
    topic.pending = json.optBoolean("pending");
    topic.canDelete = json.optBoolean("canDelete");
    return topic;
  }
}
