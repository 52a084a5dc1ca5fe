/*
 * Replacement for the platform's discussion-board requests (part of the replacement server, see
 * StubServer): the academy's "discussionBoards", one per course (courseId) or group (groupId),
 * each with its topics and moderators; list (paged, searched, sorted, pending only), one topic,
 * create, approve, reject and delete, each applied to that state.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DiscussionApi {
  static final int PAGE = 10;

  public static void register(StubServer stub) {
    String board = "mobile/discussionBoard.php";
    for (String action : new String[] {"get_topics", "get_topics_group"}) stub.on(board, action, rq -> list(stub, rq));
    for (String action : new String[] {"get_topic_info", "get_topic_info_group"}) {
      stub.on(board, action, rq -> {
        JSONObject topic = null;
        for (JSONObject t : topics(board(stub, rq))) {
          if (rq.param("lectureId") != null ? t.optInt("lectureId") == rq.intParam("lectureId", -1)
              : t.optInt("discussionId") == rq.intParam("discussionId", -1)) topic = t;
        }
        return topic == null ? null : new JSONObject().put("info", reply(board(stub, rq), topic, rq.user)).toString();
      });
    }
    for (String action : new String[] {"create_topic", "create_topic_group"}) {
      stub.on(board, action, rq -> {
        JSONObject b = board(stub, rq);
        JSONObject body = rq.json();
        if (b == null || body.optString("title").trim().isEmpty()) return new JSONObject().put("result", "error").toString();
        boolean held = b.optBoolean("moderated") && !moderator(b, rq.user);
        String now = LocalDateTime.now().withNano(0).toString();
        JSONObject topic = new JSONObject().put("discussionId", nextId(stub)).put("lectureId", 0)
            .put("title", body.getString("title").trim()).put("info", body.optString("info"))
            .put("author", rq.user.optString("firstName") + " " + rq.user.optString("lastName")).put("authorId", rq.user.optLong("id"))
            .put("created", now).put("updated", now).put("comments", 0).put("pending", held);
        b.getJSONArray("topics").put(topic);
        return held ? new JSONObject().put("result", "pending").toString()
            : new JSONObject().put("result", "success").put("topic", reply(b, topic, rq.user)).toString();
      });
    }
    for (String action : new String[] {"delete_topic", "delete_topic_group"}) {
      stub.on(board, action, rq -> {
        JSONObject b = board(stub, rq);
        JSONObject topic = topic(b, rq.json().optInt("discussionId", -1));
        if (topic == null || !canDelete(b, topic, rq.user)) return new JSONObject().put("result", "error").toString();
        remove(b, topic);
        return new JSONObject().put("result", "success").toString();
      });
    }
    String actions = "course/card/actions/actions.php";
    stub.on(actions, "approveDiscussion", rq -> moderate(stub, rq, false));
    stub.on(actions, "deleteDiscussion", rq -> moderate(stub, rq, true));
  }

  /** One page: lecture topics first (first page only), then general topics from offset. */
  private static String list(StubServer stub, StubServer.Request rq) throws Exception {
    JSONObject b = board(stub, rq);
    if (b == null) return null;
    boolean pendingOnly = "true".equals(rq.param("onlyApproval")) && moderator(b, rq.user);
    String search = rq.param("search") == null ? "" : rq.param("search").toLowerCase();
    List<JSONObject> lectures = new ArrayList<>();
    List<JSONObject> general = new ArrayList<>();
    for (JSONObject t : topics(b)) {
      if (t.optBoolean("pending") != pendingOnly) continue;
      if (!(t.optString("title") + " " + t.optString("info")).toLowerCase().contains(search)) continue;
      (t.optInt("lectureId") > 0 ? lectures : general).add(t);
    }
    String sortBy = rq.param("sortBy") == null ? "update_date" : rq.param("sortBy");
    Comparator<JSONObject> order = "alphabetical".equals(sortBy) ? Comparator.comparing(t -> t.optString("title").toLowerCase())
        : Comparator.comparing(t -> t.optString("creation_date".equals(sortBy) ? "created" : "updated"));
    if (!"ASC".equals(rq.param("direction"))) order = order.reversed();
    general.sort(order);
    int offset = Math.max(0, rq.intParam("offset", 0));
    JSONArray page = new JSONArray();
    for (int i = offset; i < Math.min(general.size(), offset + PAGE); i++) page.put(reply(b, general.get(i), rq.user));
    JSONObject reply = new JSONObject().put("general", new JSONObject().put("topics", page).put("more", offset + PAGE < general.size()));
    if (offset == 0) {
      JSONArray lecturePage = new JSONArray();
      for (JSONObject t : lectures) lecturePage.put(reply(b, t, rq.user));
      reply.put("lectures", lecturePage);
    }
    int pending = 0;
    for (JSONObject t : topics(b)) if (t.optBoolean("pending")) pending++;
    return reply.put("pendingTopics", moderator(b, rq.user) ? pending : -1).toString();
  }

  /** Approve (pending becomes listed) or reject (pending is removed) a topic, as the course's moderator. */
  private static String moderate(StubServer stub, StubServer.Request rq, boolean reject) throws Exception {
    JSONObject b = stub.find("discussionBoards", "courseId", rq.param("cid"));
    JSONObject topic = topic(b, rq.intParam("discussionId", -1));
    if (topic == null || !moderator(b, rq.user) || (reject && !topic.optBoolean("pending"))) return new JSONObject().put("status", 403).toString();
    if (reject) remove(b, topic);
    else topic.put("pending", false).put("updated", LocalDateTime.now().withNano(0).toString());
    return new JSONObject().put("status", 200).toString();
  }

  /** The board named by courseId or groupId (query or JSON body). */
  private static JSONObject board(StubServer stub, StubServer.Request rq) {
    JSONObject body = rq.json();
    String group = rq.param("groupId") != null ? rq.param("groupId") : body.has("groupId") ? body.opt("groupId").toString() : null;
    if (group != null) return stub.find("discussionBoards", "groupId", group);
    Object course = rq.param("courseId") != null ? rq.param("courseId") : body.opt("courseId");
    return course == null ? null : stub.find("discussionBoards", "courseId", course);
  }

  private static List<JSONObject> topics(JSONObject board) throws Exception {
    List<JSONObject> list = new ArrayList<>();
    JSONArray topics = board == null ? null : board.optJSONArray("topics");
    for (int i = 0; topics != null && i < topics.length(); i++) list.add(topics.getJSONObject(i));
    return list;
  }

  private static JSONObject topic(JSONObject board, int discussionId) throws Exception {
    for (JSONObject t : topics(board)) if (t.optInt("discussionId") == discussionId) return t;
    return null;
  }

  private static void remove(JSONObject board, JSONObject topic) throws Exception {
    JSONArray topics = board.getJSONArray("topics");
    for (int i = 0; i < topics.length(); i++) if (topics.getJSONObject(i) == topic) topics.remove(i);
  }

  private static int nextId(StubServer stub) throws Exception {
    int max = 0;
    JSONArray boards = stub.academy.getJSONArray("discussionBoards");
    for (int i = 0; i < boards.length(); i++) for (JSONObject t : topics(boards.getJSONObject(i))) max = Math.max(max, t.optInt("discussionId"));
    return max + 1;
  }

  private static boolean moderator(JSONObject board, JSONObject user) {
    JSONArray ids = board.optJSONArray("moderators");
    for (int i = 0; ids != null && user != null && i < ids.length(); i++) if (ids.optLong(i) == user.optLong("id")) return true;
    return false;
  }

  private static boolean canDelete(JSONObject board, JSONObject topic, JSONObject user) {
    return moderator(board, user) || topic.optLong("authorId") == user.optLong("id");
  }

  /** A topic as the app reads it (TopicParser), with what this user may do with it. */
  private static JSONObject reply(JSONObject board, JSONObject topic, JSONObject user) throws Exception {
    return new JSONObject(topic.toString()).put("readOnly", false).put("canDelete", canDelete(board, topic, user));
  }
}
