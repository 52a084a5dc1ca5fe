/*
 * Replacement for the platform's course editing requests (part of the replacement server, see
 * StubServer): the edit-form data, creating and editing a course (kept in the academy's "courses",
 * so the course card serves it after), and the step configurator's load and save, which reorders
 * the course's "steps".
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class CourseEditApi {
  /** Configurator step types 1..6 by the course steps' "stepType". */
  private static final List<String> TYPES = Arrays.asList("lecture", "exam", "vignette", "otj", "event", "poll");
  private static final List<String> LABELS = Arrays.asList("Lecture", "Exam", "Vignette", "On-the-Job Training", "Event", "Poll");
  /**
   * The course fields the edit form shows, under the names the app sends them; its "courseDiscussions"
   * (1 or 0) is the course's "hasDiscussions", which the card reads.
   */
  private static final List<String> FORM = Arrays.asList("title", "description", "category", "academyCategory", "level",
      "complianceCourse", "courseRating", "copyright", "licence", "licence2", "language",
      "expirationMonths", "licencelink");

  public static void register(StubServer stub) {
    stub.on("mobile/course_edit.php", "get_create_course_info", rq -> form(stub, null).toString());

    stub.on("mobile/course_edit.php", "get_course_editing_info", rq -> {
      JSONObject course = stub.find("courses", "id", rq.intParam("courseId", -1));
      return course == null ? new JSONObject().put("error", "No such course").toString() : form(stub, course).toString();
    });

    stub.on("mobile/course_edit.php", "create_course", rq -> {
      JSONObject sent = rq.json();
      if (!stub.academy.has("courses")) stub.academy.put("courses", new JSONArray());
      JSONArray courses = stub.academy.getJSONArray("courses");
      int id = 1;
      for (int i = 0; i < courses.length(); i++) id = Math.max(id, courses.getJSONObject(i).optInt("id") + 1);
      // A new course is a draft (status 0) that its author manages; it has no steps yet.
      JSONObject course = new JSONObject().put("id", id).put("status", 0).put("imageUrl", "").put("authorId", rq.user.optLong("id"))
          .put("authorName", rq.user.optString("firstName") + " " + rq.user.optString("lastName")).put("price", 0)
          .put("selfEnroll", true).put("approval", false).put("required", false).put("dueDate", 0).put("hasDiscussions", false)
          .put("discussionMode", -1).put("hasEquivalents", false).put("learningPaths", new JSONArray())
          .put("ipRestricted", false).put("managers", new JSONArray().put(rq.user.optLong("id"))).put("steps", new JSONArray())
          .put("enrollments", new JSONObject()).put("pending", new JSONArray()).put("reviews", new JSONArray());
      courses.put(copyForm(sent, course));
      return ref(course).toString();
    });

    stub.on("mobile/course_edit.php", "edit_course_info", rq -> {
      JSONObject sent = rq.json();
      JSONObject course = stub.find("courses", "id", sent.optInt("id", -1));
      return course == null ? new JSONObject().put("error", "No such course").toString() : ref(copyForm(sent, course)).toString();
    });

    stub.on("course/panel/actions/actions.php", "getConfigurator", rq -> {
      JSONObject course = stub.find("courses", "id", rq.intParam("cid", -1));
      if (course == null) return new JSONObject().put("status", -1).toString();
      JSONArray steps = new JSONArray();
      JSONArray list = course.optJSONArray("steps");
      for (int i = 0; list != null && i < list.length(); i++) {
        JSONObject s = list.getJSONObject(i);
        int type = TYPES.indexOf(s.optString("stepType")) + 1;
        steps.put(new JSONObject().put("id", s.optInt("id")).put("type", type).put("type_label", type > 0 ? LABELS.get(type - 1) : "")
            .put("title", s.optString("title")).put("photo", s.optString("image", "")).put("description", s.optString("description"))
            .put("unlock_days", s.optInt("unlockDays")));
      }
      JSONObject general = new JSONObject().put("sequence", course.optInt("sequence", 1)).put("scheduler", course.optInt("scheduler", 1));
      return new JSONObject().put("data", new JSONObject().put("general", general).put("steps", steps)).toString();
    });

    stub.on("course/panel/actions/actions.php", "saveConfiguratorV2", rq -> {
      JSONObject course = stub.find("courses", "id", rq.intParam("cid", -1));
      if (course == null) return new JSONObject().put("status", -1).toString();
      JSONArray old = course.optJSONArray("steps");
      JSONArray steps = new JSONArray();
      for (int i = 0; rq.param("steps[" + i + "][id]") != null; i++) {
        for (int j = 0; old != null && j < old.length(); j++) {
          JSONObject s = old.getJSONObject(j);
          if (s.optInt("id") == rq.intParam("steps[" + i + "][id]", -1)
              && TYPES.indexOf(s.optString("stepType")) + 1 == rq.intParam("steps[" + i + "][type]", -1)) {
            steps.put(s.put("unlockDays", rq.intParam("steps[" + i + "][unlock_days]", 0)).put("index", i + 1));
          }
        }
      }
      if (old == null || steps.length() != old.length()) return new JSONObject().put("status", -1).toString();
      course.put("steps", steps).put("sequence", rq.intParam("general[sequence]", 1)).put("scheduler", rq.intParam("general[scheduler]", 1));
      course.put("sequentialSteps", course.getInt("sequence") == 2);
      return new JSONObject().put("status", 0).toString();
    });
  }

  /** The form's option lists, and the course's current values when editing. */
  private static JSONObject form(StubServer stub, JSONObject course) throws Exception {
    JSONObject reply = new JSONObject(stub.academy.getJSONObject("courseEditOptions").toString());
    if (course != null) {
      JSONObject values = new JSONObject();
      for (String key : FORM) if (course.has(key)) values.put(key, course.get(key));
      reply.put("course", values.put("courseDiscussions", course.optBoolean("hasDiscussions") ? 1 : 0));
    }
    return reply;
  }

  private static JSONObject copyForm(JSONObject from, JSONObject to) throws Exception {
    for (String key : FORM) if (from.has(key)) to.put(key, from.get(key));
    if (from.has("courseDiscussions")) to.put("hasDiscussions", from.optInt("courseDiscussions") == 1);
    return to;
  }

  /** The saved course as create and edit answer it. */
  private static JSONObject ref(JSONObject course) throws Exception {
    return new JSONObject().put("id", course.optInt("id")).put("title", course.optString("title"))
        .put("category", course.optJSONObject("category")).put("academyCategory", course.optJSONObject("academyCategory"));
  }
}
