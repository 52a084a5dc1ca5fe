/*
 * Replacement for the platform's learning-path requests (part of the replacement server, see
 * StubServer): the academy's "curricula" with their sections of steps, prerequisites, supplemental
 * materials, metrics, certificates and manager permissions, and each user's membership ("members"
 * by user id: enrolled or pending, progress per step, completions, certificates).
 * Enrolling and dropping out change the membership that the next load reads.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

public class CurriculaApi {
  static final int STEPS_PAGE = 3;
  static final int PAGE = 10;

  public static void register(StubServer stub) {
    stub.on("mobile/curriculum.php", "get_curricula", rq -> {
      JSONArray list = new JSONArray();
      JSONArray all = stub.academy.optJSONArray("curricula");
      for (int i = 0; all != null && i < all.length(); i++) {
        JSONObject c = all.getJSONObject(i);
        JSONObject m = member(c, rq);
        list.put(new JSONObject().put("id", c.getLong("id")).put("title", c.getString("title")).put("enrolled", enrolled(m))
            .put("progress", progress(c, m)));
      }
      return ok(new JSONObject().put("curricula", list));
    });

    stub.on("mobile/curriculum.php", "init", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONArray tabs = new JSONArray().put(tab("details", "Details"));
      boolean gated = !prerequisitesDone(stub, c, rq);
      if (gated) tabs.put(tab("prerequisites", "Prerequisites"));
      else tabs.put(tab("steps", "Steps"));
      if (c.getJSONArray("materials").length() > 0) tabs.put(tab("supplemental", "Supplemental"));
      if (c.getJSONArray("metrics").length() > 0) tabs.put(tab("metrics", "Skills"));
      if (c.getJSONObject("managers").has(userId(rq))) tabs.put(tab("manage", "Manage"));
      return ok(new JSONObject().put("title", c.getString("title")).put("image", url(stub, c.getString("image")))
          .put("isArchived", c.getBoolean("archived"))
          .put("availableTabs", new JSONObject().put("list", tabs).put("selected", gated ? "prerequisites" : "details")));
    });

    stub.on("mobile/curriculum.php", "get_details", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject m = member(c, rq);
      JSONArray instructors = new JSONArray();
      JSONArray ids = c.getJSONArray("instructors");
      for (int i = 0; i < ids.length(); i++) {
        JSONObject u = stub.find("users", "id", ids.get(i));
        instructors.put(new JSONObject().put("id", u.getLong("id")).put("firstname", u.getString("firstName"))
            .put("lastname", u.getString("lastName")).put("is_primary", i == 0));
      }
      int courses = 0, events = 0, polls = 0;
      for (JSONObject step : steps(c)) {
        if (step.getString("type").equals("course")) courses++;
        else if (step.getString("type").equals("poll")) polls++;
        else events++;
      }
      return ok(new JSONObject().put("instructors", instructors).put("totalCourses", courses).put("totalEvents", events)
          .put("totalPolls", polls).put("totalSupplementalMaterials", c.getJSONArray("materials").length())
          .put("category", c.optJSONObject("category") == null ? new JSONObject() : c.getJSONObject("category"))
          .put("type", c.getString("type")).put("description", c.getString("description"))
          .put("isEnrolled", enrolled(m) || pending(m)).put("isPendingApproval", pending(m))
          .put("canEnroll", !enrolled(m) && !pending(m)).put("canDropout", enrolled(m))
          .put("progressInfo", progressInfo(stub, c, m)).put("required", c.getBoolean("required"))
          .put("dueDateUTC", c.getString("dueDateUTC")).put("dueDatePassed", !c.getString("dueDateUTC").isEmpty()
              && LocalDateTime.parse(c.getString("dueDateUTC").replace(' ', 'T')).isBefore(LocalDateTime.now(ZoneOffset.UTC)))
          .put("customFields", c.getJSONArray("customFields"))
          .put("outlineLink", c.getString("outlineLink").isEmpty() ? "" : url(stub, c.getString("outlineLink")))
          .put("hasCertifications", c.getBoolean("hasCertifications")));
    });

    stub.on("mobile/curriculum.php", "get_steps", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject m = member(c, rq);
      List<JSONObject> all = steps(c);
      int offset = rq.intParam("offset", 0);
      JSONArray page = new JSONArray();
      for (int i = offset; i < Math.min(all.size(), offset + STEPS_PAGE); i++) page.put(step(stub, c, m, all.get(i)));
      return ok(new JSONObject().put("showProgress", enrolled(m)).put("hasMore", offset + STEPS_PAGE < all.size())
          .put("isMandatory", c.optBoolean("mandatory")).put("hasScheduler", c.optBoolean("hasScheduler"))
          .put("reloadCurriculum", false).put("progressInfo", progressInfo(stub, c, m)).put("steps", page));
    });

    stub.on("mobile/curriculum.php", "get_progress_for_course_in_section", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject m = member(c, rq);
      JSONObject section = null;
      JSONArray sections = c.getJSONArray("sections");
      for (int i = 0; i < sections.length(); i++) {
        if (sections.getJSONObject(i).getInt("id") == rq.intParam("sectionId", 0)) section = sections.getJSONObject(i);
      }
      if (section == null) return notFound();
      JSONObject course = stub.find("courses", "id", rq.param("courseId"));
      double courseProgress = stepProgress(m, rq.param("courseId"));
      return ok(new JSONObject().put("progressInfo", progressInfo(stub, c, m)).put("sectionProgress", sectionProgress(section, m))
          .put("courseProgress", courseProgress).put("courseTotalTime", course == null ? "" : time(minutesSpent(course, courseProgress))));
    });

    stub.on("mobile/curriculum.php", "get_manage", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject permissions = c.getJSONObject("managers").optJSONObject(userId(rq));
      return ok(permissions == null ? new JSONObject() : permissions);
    });

    stub.on("mobile/curriculum.php", "get_curriculum_certifications", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject m = member(c, rq);
      JSONArray certificates = new JSONArray();
      JSONArray own = m == null ? new JSONArray() : m.getJSONArray("certificates");
      for (int i = 0; i < own.length(); i++) {
        JSONObject cert = new JSONObject(own.getJSONObject(i).toString());
        certificates.put(cert.put("url", url(stub, cert.getString("url"))));
      }
      return ok(new JSONObject().put("certifications", certificates));
    });

    stub.on("academies/tp/index.php", "1", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject m = member(c, rq);
      if (m == null) {
        m = new JSONObject().put("progress", new JSONObject()).put("completions", 0)
            .put("certificates", new JSONArray());
        c.getJSONObject("members").put(userId(rq), m);
        // a course step starts from the user's progress in the course
        for (JSONObject step : steps(c)) {
          JSONObject course = step.getString("type").equals("course") ? stub.find("courses", "id", step.get("id")) : null;
          JSONObject e = course == null ? null : course.getJSONObject("enrollments").optJSONObject(userId(rq));
          if (e != null) m.getJSONObject("progress").put(String.valueOf(step.get("id")), e.optInt("progress"));
        }
      }
      if (!enrolled(m)) m.put("enrolled", !c.getBoolean("requiresApproval")).put("pending", c.getBoolean("requiresApproval"));
      return ok(new JSONObject().put("isPendingApproval", pending(m)));
    });

    stub.on("academies/tp/index.php", "2", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject m = member(c, rq);
      if (!enrolled(m)) return new JSONObject().put("status", 400).put("message", "You are not enrolled in this learning path").toString();
      m.put("enrolled", false);
      return new JSONObject().put("status", 200).put("message", "").toString();
    });

    stub.on("academies/tp/actions.php", "getPrerequisites", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONArray all = c.getJSONArray("prerequisites");
      int offset = rq.intParam("offset", 0);
      JSONArray page = new JSONArray();
      for (int i = offset; i < Math.min(all.length(), offset + PAGE); i++) {
        JSONObject item = new JSONObject(all.getJSONObject(i).toString());
        double progress = prerequisiteProgress(stub, item, rq);
        page.put(item.put("url", url(stub, item.getString("url"))).put("image", url(stub, item.getString("image")))
            .put("completed", progress >= 100).put("progress", (int) progress).put("enrolled", prerequisiteEnrolled(stub, item, rq)));
      }
      boolean allDone = prerequisitesDone(stub, c, rq);
      return new JSONObject().put("status", 200).put("message", "").put("prerequisites", new JSONObject()
          .put("allCompleted", allDone).put("allPrerequisitesCompleted", allDone)
          .put("data", new JSONObject().put("prerequisites", page).put("more", offset + PAGE < all.length()))).toString();
    });

    stub.on("academies/tp/actions.php", "getCurriculumMetrics", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONArray all = c.getJSONArray("metrics");
      int limit = rq.intParam("limit", 20);
      int from = (rq.intParam("page", 1) - 1) * limit;
      JSONArray items = new JSONArray();
      for (int i = from; i < Math.min(all.length(), from + limit); i++) items.put(all.get(i));
      return ok(new JSONObject().put("items", items).put("loadMore", from + limit < all.length()));
    });

    stub.on("academies/tp/ajax/actions.php", "getMaterialFilters", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      JSONObject filters = c.getJSONObject("materialFilters");
      // each course by its title as it is now
      JSONArray courses = new JSONArray();
      for (int i = 0; i < filters.getJSONArray("courses").length(); i++) {
        String id = filters.getJSONArray("courses").getJSONObject(i).getString("value");
        courses.put(new JSONObject().put("value", id).put("label", stub.find("courses", "id", id).getString("title")));
      }
      return new JSONObject().put("filters", new JSONObject()
          .put("items", new JSONObject().put("show", courses.length() > 0).put("options", courses))
          .put("languages", new JSONObject().put("show", filters.getJSONArray("languages").length() > 0).put("options", filters.getJSONArray("languages"))))
          .toString();
    });

    stub.on("academies/tp/ajax/actions.php", "getSupplementalMaterialInfo", rq -> {
      JSONObject c = curriculum(stub, rq);
      if (c == null) return notFound();
      String search = rq.param("search") == null ? "" : rq.param("search").toLowerCase();
      List<JSONObject> found = new ArrayList<>();
      JSONArray all = c.getJSONArray("materials");
      for (int i = 0; i < all.length(); i++) {
        JSONObject item = all.getJSONObject(i);
        if (matches(rq.param("cId"), item.getString("cId")) && matches(rq.param("langId"), item.getString("langId"))
            && item.getString("title").toLowerCase().contains(search)) found.add(item);
      }
      int offset = rq.intParam("offset", 0);
      JSONArray items = new JSONArray();
      for (int i = offset; i < Math.min(found.size(), offset + PAGE); i++) {
        JSONObject item = new JSONObject(found.get(i).toString());
        for (String key : new String[] {"imageUrl", "url", "fileUrl"}) {
          if (!item.getString(key).isEmpty()) item.put(key, url(stub, item.getString(key)));
        }
        // a course's material names the course by its title as it is now
        if (!item.getString("courseName").isEmpty()) item.put("courseName", stub.find("courses", "id", item.getString("cId")).getString("title"));
        items.put(item);
      }
      return new JSONObject().put("status", 200).put("message", "").put("more", offset + PAGE < found.size()).put("items", items).toString();
    });

    stub.on("mobile/profile.php", "get_profile", rq -> {
      JSONObject u = stub.find("users", "id", rq.param("userId"));
      if (u == null) return notFound();
      return ok(new JSONObject().put("id", u.getLong("id")).put("firstName", u.getString("firstName")).put("lastName", u.getString("lastName")));
    });
  }

  private static String ok(JSONObject data) throws Exception {
    return new JSONObject().put("status", 200).put("message", "").put("data", data).toString();
  }

  private static String notFound() throws Exception {
    return new JSONObject().put("status", 404).put("message", "This learning path does not exist").toString();
  }

  private static JSONObject tab(String id, String title) throws Exception {
    return new JSONObject().put("id", id).put("title", title);
  }

  private static String url(StubServer stub, String path) throws Exception {
    return path.contains("://") ? path : stub.baseUrl() + path;
  }

  private static String userId(StubServer.Request rq) throws Exception {
    return String.valueOf(rq.user.getLong("id"));
  }

  private static JSONObject curriculum(StubServer stub, StubServer.Request rq) throws Exception {
    String id = rq.param("curriculumId") != null ? rq.param("curriculumId") : rq.param("tpId");
    return stub.find("curricula", "id", id);
  }

  private static JSONObject member(JSONObject c, StubServer.Request rq) throws Exception {
    return c.getJSONObject("members").optJSONObject(userId(rq));
  }

  private static boolean enrolled(JSONObject m) throws Exception {
    return m != null && m.optBoolean("enrolled");
  }

  private static boolean pending(JSONObject m) throws Exception {
    return m != null && m.optBoolean("pending");
  }

  /**
   * The user's own progress in a prerequisite: a course's enrolment, a learning path's steps, an
   * event as the user's learning paths record it.
   */
  private static double prerequisiteProgress(StubServer stub, JSONObject prerequisite, StubServer.Request rq) throws Exception {
    Object id = prerequisite.get("id");
    if (prerequisite.getString("type").equals("Course")) {
      JSONObject course = stub.find("courses", "id", id);
      JSONObject e = course == null ? null : course.getJSONObject("enrollments").optJSONObject(userId(rq));
      return e == null ? 0 : e.optBoolean("completed") ? 100 : e.optDouble("progress", 0);
    }
    if (prerequisite.getString("type").equals("Curriculum")) {
      JSONObject path = stub.find("curricula", "id", id);
      return path == null ? 0 : progress(path, member(path, rq));
    }
    double progress = 0;
    JSONArray paths = stub.academy.getJSONArray("curricula");
    for (int i = 0; i < paths.length(); i++) progress = Math.max(progress, stepProgress(member(paths.getJSONObject(i), rq), id));
    return progress;
  }

  /** Whether the user is enrolled in a prerequisite course or learning path (an event has no enrolment). */
  private static boolean prerequisiteEnrolled(StubServer stub, JSONObject prerequisite, StubServer.Request rq) throws Exception {
    JSONObject course = prerequisite.getString("type").equals("Course") ? stub.find("courses", "id", prerequisite.get("id")) : null;
    if (course != null) return course.getJSONObject("enrollments").has(userId(rq));
    JSONObject path = prerequisite.getString("type").equals("Curriculum") ? stub.find("curricula", "id", prerequisite.get("id")) : null;
    return path != null && enrolled(member(path, rq));
  }

  private static boolean prerequisitesDone(StubServer stub, JSONObject c, StubServer.Request rq) throws Exception {
    JSONArray all = c.getJSONArray("prerequisites");
    for (int i = 0; i < all.length(); i++) {
      if (prerequisiteProgress(stub, all.getJSONObject(i), rq) < 100) return false;
    }
    return true;
  }

  private static boolean matches(String filter, String value) throws Exception {
    return filter == null || filter.equals("0") || filter.equals(value);
  }

  /** The learning paths whose sections hold the course as a step. */
  static List<JSONObject> holding(StubServer stub, Object courseId) throws Exception {
    List<JSONObject> paths = new ArrayList<>();
    JSONArray all = stub.academy.getJSONArray("curricula");
    for (int i = 0; i < all.length(); i++) {
      for (JSONObject step : steps(all.getJSONObject(i))) {
        if (step.getString("type").equals("course") && String.valueOf(step.get("id")).equals(String.valueOf(courseId))) {
          paths.add(all.getJSONObject(i));
          break;
        }
      }
    }
    return paths;
  }

  /** The steps of all sections in order, each with its section's id and name under "section". */
  static List<JSONObject> steps(JSONObject c) throws Exception {
    List<JSONObject> all = new ArrayList<>();
    JSONArray sections = c.getJSONArray("sections");
    for (int i = 0; i < sections.length(); i++) {
      JSONArray steps = sections.getJSONObject(i).getJSONArray("steps");
      for (int j = 0; j < steps.length(); j++) {
        all.add(new JSONObject(steps.getJSONObject(j).toString()).put("section", sections.getJSONObject(i)));
      }
    }
    return all;
  }

  private static double stepProgress(JSONObject m, Object stepId) throws Exception {
    return m == null ? 0 : m.getJSONObject("progress").optDouble(String.valueOf(stepId), 0);
  }

  private static double sectionProgress(JSONObject section, JSONObject m) throws Exception {
    JSONArray steps = section.getJSONArray("steps");
    double sum = 0;
    for (int i = 0; i < steps.length(); i++) sum += stepProgress(m, steps.getJSONObject(i).get("id"));
    return steps.length() == 0 ? 0 : sum / steps.length();
  }

  private static double progress(JSONObject c, JSONObject m) throws Exception {
    List<JSONObject> all = steps(c);
    double sum = 0;
    for (JSONObject step : all) sum += stepProgress(m, step.get("id"));
    return all.isEmpty() ? 0 : Math.round(sum / all.size());
  }

  /** The path's progress, and the time spent in its courses (as their rows give it). */
  private static JSONObject progressInfo(StubServer stub, JSONObject c, JSONObject m) throws Exception {
    int minutes = 0;
    for (JSONObject step : steps(c)) {
      if (step.getString("type").equals("course")) minutes += minutesSpent(stub.find("courses", "id", step.get("id")), stepProgress(m, step.get("id")));
    }
    return new JSONObject().put("progress", progress(c, m)).put("totalTime", minutes)
        .put("totalTimeString", time(minutes)).put("completedByAdmin", false)
        .put("totalCompletions", m == null ? 0 : m.getInt("completions"));
  }

  /** Minutes spent in a course: its lecture durations ("m:ss" or "h:mm:ss") as far as the user got. */
  static int minutesSpent(JSONObject course, double progress) throws Exception {
    JSONArray lectures = course.getJSONArray("steps");
    int seconds = 0;
    for (int i = 0; i < lectures.length(); i++) {
      int duration = 0;
      for (String part : lectures.getJSONObject(i).optString("durationText", "0").split(":")) duration = duration * 60 + Integer.parseInt(part);
      seconds += duration;
    }
    return (int) Math.round(seconds * progress / 100 / 60);
  }

  /** Minutes as time spent is shown ("1h 5m", "20m"); "" for none. */
  static String time(int minutes) {
    return minutes == 0 ? "" : (minutes >= 60 ? minutes / 60 + "h " : "") + minutes % 60 + "m";
  }

  /** One step as get_steps lists it: the course's own data, the user's progress, locked for non-members. */
  private static JSONObject step(StubServer stub, JSONObject c, JSONObject m, JSONObject raw) throws Exception {
    JSONObject section = raw.getJSONObject("section");
    JSONObject step = new JSONObject().put("id", raw.getLong("id")).put("type", raw.getString("type"))
        .put("neededForCurriculumCompletion", true).put("disabled", !enrolled(m))
        .put("disabledReason", enrolled(m) ? "" : "Enroll this learning path to continue")
        .put("section", new JSONObject().put("id", section.getInt("id")).put("name", section.getString("name"))
            .put("progress", sectionProgress(section, m)));
    double progress = stepProgress(m, raw.get("id"));
    if (raw.getString("type").equals("course")) {
      JSONObject course = stub.find("courses", "id", raw.get("id"));
      // the path's supplemental materials of this course
      int materials = 0;
      JSONArray all = c.getJSONArray("materials");
      for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("cId").equals(String.valueOf(raw.get("id")))) materials++;
      return step.put("title", course.getString("title")).put("description", course.getString("description"))
          .put("image", url(stub, "files/courses/" + raw.get("id") + ".png")).put("progress", progress)
          .put("enrolled", enrolled(m)).put("stepsNum", course.getJSONArray("steps").length())
          .put("totalTime", time(minutesSpent(course, progress))).put("tpMaterials", String.valueOf(materials));
    }
    if (raw.getString("type").equals("poll")) {
      return step.put("title", raw.getString("title")).put("image", url(stub, raw.getString("image"))).put("completed", progress >= 100)
          .put("numOfQuestions", raw.getInt("numOfQuestions")).put("canViewStats", raw.getBoolean("canViewStats"))
          .put("isOpenEnded", raw.getBoolean("isOpenEnded")).put("canTakePoll", raw.getBoolean("canTakePoll"));
    }
    return step.put("title", raw.getString("title")).put("src", url(stub, raw.getString("src")))
        .put("partOfBundle", raw.getInt("partOfBundle")).put("completed", progress >= 100 ? 1 : 0);
  }
}
