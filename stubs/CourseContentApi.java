/*
 * Replacement for the platform's course content requests (part of the replacement server, see
 * StubServer): ending a step attempt, the academy's files (any path no route takes), supplemental
 * materials, the user's certificate, course announcements with their attachments, and the sync of
 * progress made offline. It reads and writes the academy's "courses", "files", "supplemental",
 * "certificates", "announcements" and "uploads", and a course's progress in the user's "curricula".
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CourseContentApi {
  private static final String CARD = "mobile/course_card.php";
  /** A completion date as the card shows it. */
  private static final String SHOWN = "MMM d, yyyy";

  public static void register(StubServer stub) throws Exception {
    // A file is looked up when asked, so what a request stores is served at once; the players and
    // the download manager send no session.
    stub.onOpen("*", null, rq -> stub.academy.getJSONObject("files").optString(rq.path, null));

    // A step's attempt ends: the step is done, and the course's progress follows.
    stub.on(CARD, "end_step_attempt", rq -> {
      JSONObject c = stub.find("courses", "id", rq.param("courseId"));
      JSONObject e = c == null ? null : c.getJSONObject("enrollments").optJSONObject(uid(rq));
      JSONObject step = c == null ? null : step(c, "id", rq.param("lectureId"));
      if (e == null || step == null) return error("You are not enrolled in this course");
      return progress(stub, uid(rq), c, e, step, 100, 0).put("lectureId", step.getInt("id")).toString();
    });

    // Progress made offline (lectures by their lecture id) arrives; each lecture's and the
    // course's progress go back.
    stub.on(CARD, "sync_offline_progress", rq -> {
      JSONObject body = rq.json();
      JSONObject c = stub.find("courses", "id", body.opt("courseId"));
      JSONObject e = c == null ? null : c.getJSONObject("enrollments").optJSONObject(uid(rq));
      if (e == null) return error("You are not enrolled in this course");
      JSONArray list = new JSONArray();
      JSONArray sent = body.optJSONArray("progress");
      for (int i = 0; sent != null && i < sent.length(); i++) {
        JSONObject p = sent.getJSONObject(i);
        JSONObject step = step(c, "lectureId", p.opt("lectureId"));
        if (step != null) list.put(progress(stub, uid(rq), c, e, step, p.optDouble("progress"), p.optDouble("currentTime")).put("lectureId", step.getInt("lectureId")));
      }
      JSONObject summary = new JSONObject().put("progress", e.optInt("progress")).put("status", c.optInt("status", 1))
          .put("completed", e.optBoolean("completed")).put("completionDate", e.optString("completionDate"));
      return new JSONObject().put("progressList", list).put("summary", summary).toString();
    });

    stub.on(CARD, "get_supplemental_materials", rq -> {
      JSONArray list = new JSONArray();
      JSONArray all = stub.academy.getJSONArray("supplemental");
      for (int i = 0; i < all.length(); i++) {
        JSONObject m = all.getJSONObject(i);
        if (String.valueOf(m.getInt("courseId")).equals(rq.param("courseId"))
            && (rq.param("lectureId") == null || String.valueOf(m.getInt("lectureId")).equals(rq.param("lectureId")))) {
          list.put(new JSONObject(m.toString()).put("url", stub.baseUrl() + m.getString("url")));
        }
      }
      return new JSONObject().put("materials", list).toString();
    });

    stub.on(CARD, "get_certificate", rq -> {
      JSONObject c = stub.find("courses", "id", rq.param("courseId"));
      JSONObject e = c == null ? null : c.getJSONObject("enrollments").optJSONObject(uid(rq));
      JSONObject cert = stub.find("certificates", "courseId", rq.param("courseId"));
      if (e == null || !e.optBoolean("completed") || cert == null) return error("You have no certificate for this course");
      // the issue date as the server's dates are read: UTC text
      SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      utc.setTimeZone(TimeZone.getTimeZone("UTC"));
      return new JSONObject().put("url", cert.getString("url")).put("name", cert.getString("name"))
          .put("issueDate", utc.format(new SimpleDateFormat(SHOWN, Locale.US).parse(e.getString("completionDate")))).toString();
    });

    // An attachment already in storage is registered; its record goes back for the announcement.
    stub.on("common/upload/savefiles.php", null, rq -> {
      JSONObject file = new JSONObject().put("filepath", rq.param("files[0][container]") + "/" + rq.param("files[0][key]"))
          .put("filename", rq.param("files[0][filename]")).put("original", rq.param("files[0][filename]"))
          .put("size", rq.param("files[0][size]")).put("source", rq.param("source")).put("sourceId", rq.param("sourceId"));
      stub.academy.getJSONArray("uploads").put(file);
      return new JSONObject().put("files", new JSONArray().put(file)).toString();
    });

    // An announcement to a course's (or learning path's) members: the ones named, else all enrolled.
    stub.on("academies/panel/organize/actions.php", "postAssign", rq -> {
      JSONObject c = "courseAnnouncement".equals(rq.param("type")) ? stub.find("courses", "id", rq.param("id")) : null;
      if ("courseAnnouncement".equals(rq.param("type")) && (c == null || !contains(c.optJSONArray("managers"), uid(rq)))) {
        return error("You can't send announcements for this course");
      }
      if (rq.param("message") == null || rq.param("message").trim().isEmpty()) return error("Write a message");
      JSONArray members = new JSONArray();
      for (int i = 0; rq.param("members[" + i + "]") != null; i++) members.put(Long.parseLong(rq.param("members[" + i + "]")));
      if (members.length() == 0 && c != null) for (String id : c.getJSONObject("enrollments").keySet()) members.put(Long.parseLong(id));
      JSONObject path = "tpAnnouncement".equals(rq.param("type")) ? stub.find("curricula", "id", rq.param("id")) : null;
      JSONObject inPath = path == null ? new JSONObject() : path.getJSONObject("members");
      if (members.length() == 0) for (String id : inPath.keySet()) if (inPath.getJSONObject(id).optBoolean("enrolled")) members.put(Long.parseLong(id));
      JSONArray files = new JSONArray();
      for (int i = 0; rq.param("files[" + i + "][filepath]") != null; i++) {
        files.put(new JSONObject().put("filepath", rq.param("files[" + i + "][filepath]")).put("filename", rq.param("files[" + i + "][filename]")));
      }
      JSONArray all = stub.academy.getJSONArray("announcements");
      JSONObject a = new JSONObject().put("id", 9500 + all.length() + 1).put("type", rq.param("type")).put("targetId", rq.param("id"))
          .put("message", rq.param("message")).put("members", members).put("files", files).put("from", rq.user.getLong("id"));
      all.put(a);
      return new JSONObject().put("status", "success").put("id", a.getInt("id")).toString();
    });
  }

  /** Records the step's progress (never lowering it) and answers as the end-step reply does. */
  private static JSONObject progress(StubServer stub, String uid, JSONObject c, JSONObject e, JSONObject step, double value, double position)
      throws Exception {
    JSONObject done = e.optJSONObject("steps");
    if (done == null) e.put("steps", done = new JSONObject());
    String id = String.valueOf(step.getInt("id"));
    done.put(id, Math.max(done.optDouble(id, 0), value));
    JSONArray steps = c.getJSONArray("steps");
    double sum = 0;
    JSONArray unlock = new JSONArray();
    boolean earlierDone = true;
    for (int i = 0; i < steps.length(); i++) {
      JSONObject s = steps.getJSONObject(i);
      double stepDone = done.optDouble(String.valueOf(s.getInt("id")), 0);
      sum += stepDone;
      earlierDone &= stepDone >= 100;
      if (s.getInt("id") == step.getInt("id") && done.getDouble(id) >= 100 && i + 1 < steps.length()) {
        JSONObject next = steps.getJSONObject(i + 1);
        // a step that opens after the previous ones opens only when all of them are done, as the card locks it
        if (earlierDone || !next.optBoolean("afterPrevious")) unlock.put(new JSONObject().put("stepId", next.getInt("id")).put("type", next.getString("type")));
      }
    }
    int courseProgress = Math.max(e.optInt("progress"), (int) Math.round(sum / steps.length()));
    e.put("progress", courseProgress);
    // the course's progress is also its step's progress in the user's learning paths (never lowered)
    String course = String.valueOf(c.getInt("id"));
    for (JSONObject path : CurriculaApi.holding(stub, course)) {
      JSONObject m = path.getJSONObject("members").optJSONObject(uid);
      if (m != null) m.getJSONObject("progress").put(course, Math.max(courseProgress, m.getJSONObject("progress").optInt(course)));
    }
    if (courseProgress >= 100 && !e.optBoolean("completed")) {
      e.put("completed", true).put("completionDate", new SimpleDateFormat(SHOWN, Locale.US).format(new Date())).put("timesCompleted", e.optInt("timesCompleted") + 1);
    }
    return new JSONObject().put("lectureProgress", done.getDouble(id)).put("lectureTime", (int) position).put("courseId", c.getInt("id"))
        .put("courseProgress", courseProgress).put("courseTotalTime", CurriculaApi.time(CurriculaApi.minutesSpent(c, courseProgress))).put("retake", false)
        .put("hasCertifications", false).put("courseCompleted", e.optBoolean("completed")).put("reloadCourseCard", e.optBoolean("completed")).put("unlockSteps", unlock);
  }

  private static JSONObject step(JSONObject c, String key, Object value) throws Exception {
    JSONArray steps = c.getJSONArray("steps");
    for (int i = 0; i < steps.length(); i++) {
      if (String.valueOf(steps.getJSONObject(i).opt(key)).equals(String.valueOf(value))) return steps.getJSONObject(i);
    }
    return null;
  }

  private static String uid(StubServer.Request rq) throws Exception {
    return String.valueOf(rq.user.getLong("id"));
  }

  private static boolean contains(JSONArray array, Object value) {
    for (int i = 0; array != null && i < array.length(); i++) {
      if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) return true;
    }
    return false;
  }

  private static String error(String message) throws Exception {
    return new JSONObject().put("error", message).toString();
  }
}
