/*
 * Replacement for the platform's course card requests (part of the replacement server, see
 * StubServer): the card of one course for the signed-in user, the user's course list, enrolment
 * (with approval and the paid-course check), retake, drop out, the workplace access checks and the
 * course's ratings and reviews. All of it is read from and written to the academy's "courses".
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CourseCardApi {
  private static final String CARD = "mobile/course_card.php";

  public static void register(StubServer stub) {
    stub.on(CARD, "get_course_card", rq -> card(stub, rq));
    stub.on(CARD, "refresh_course_card", rq -> card(stub, rq));
    stub.on(CARD, "get_courses", rq -> {
      JSONArray list = new JSONArray();
      JSONArray courses = stub.academy.getJSONArray("courses");
      for (int i = 0; i < courses.length(); i++) {
        JSONObject c = courses.getJSONObject(i);
        JSONObject e = enrollment(c, rq);
        int mode = e == null ? 2 : e.optBoolean("completed") ? 4 : 1;
        list.put(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title")).put("imageUrl", c.optString("imageUrl"))
            .put("progress", e == null ? 0 : e.optInt("progress")).put("mode", mode).put("academyId", stub.academy.getInt("id")));
      }
      return new JSONObject().put("courses", list).toString();
    });

    // Enrolment: the first call asks for approval where the course needs it; the course's enrol URL
    // then enrols.
    stub.on("course/ajax/actions.php", "enroll", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      if (c == null) return error("This course is not available");
      if (c.optBoolean("approval") && enrollment(c, rq) == null) {
        JSONArray pending = c.getJSONArray("pending");
        if (!contains(pending, uid(rq))) pending.put(uid(rq));
        return new JSONObject().put("result", 1).toString();
      }
      return new JSONObject().put("result", 0).toString();
    });
    stub.on(CARD, "enroll_course", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      if (c == null) return error("This course is not available");
      boolean coupon = contains(c.optJSONArray("coupons"), rq.param("couponCode"));
      if (c.optInt("price") > 0 && !coupon && !c.optBoolean("selfEnroll")) return error("This course must be purchased");
      c.getJSONObject("enrollments").put(uid(rq), new JSONObject().put("progress", 0).put("completed", false)
          .put("timesCompleted", 0).put("steps", new JSONObject()));
      return new JSONObject().put("status", "success").toString();
    });
    stub.on("mobile.php", "retakeCourse", rq -> {
      JSONObject c = course(stub, rq.param("course_id"));
      JSONObject e = c == null ? null : enrollment(c, rq);
      if (e == null || !e.optBoolean("completed")) return error("This course can't be retaken");
      e.put("progress", 0).put("completed", false).put("steps", new JSONObject()).put("results", new JSONObject());
      return new JSONObject().put("status", "success").toString();
    });
    stub.on(CARD, "drop_out", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      if (c == null || enrollment(c, rq) == null) return error("You are not enrolled in this course");
      c.getJSONObject("enrollments").remove(uid(rq));
      return new JSONObject().put("status", "success").toString();
    });

    // Workplace access: the caller's IP, then whether the course allows it, then (if asked) the
    // location.
    stub.onOpen("geocoding_mobile.php", "get_ip", rq -> new JSONObject().put("ip", rq.remoteAddress).toString());
    stub.on("geocoding_mobile.php", "check_ip_access", rq -> {
      JSONObject c = course(stub, rq.param("course_id"));
      if (c == null) return error("This course is not available");
      boolean restricted = c.optBoolean("ipRestricted") && !contains(c.optJSONArray("allowedIps"), rq.param("ip"));
      return new JSONObject().put("RestrictAccessIp", restricted).put("CheckForAddress", c.optBoolean("checkAddress")).toString();
    });
    stub.on("geocoding_mobile.php", "check_address_access", rq -> {
      JSONObject c = course(stub, rq.param("course_id"));
      JSONObject place = c == null ? null : c.optJSONObject("workplace");
      if (place == null) return error("This course is not available");
      double dLat = Double.parseDouble(rq.param("user_lat")) - place.getDouble("lat");
      double dLng = Double.parseDouble(rq.param("user_long")) - place.getDouble("lng");
      boolean inside = Math.sqrt(dLat * dLat + dLng * dLng) * 111000 <= place.getDouble("radius");
      return new JSONObject().put("RestrictAccessAddress", !inside).toString();
    });

    // Ratings and reviews.
    stub.on(CARD, "get_reviews", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      return c == null ? error("This course is not available") : reviews(c, rq).toString();
    });
    stub.on(CARD, "save_review", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      if (c == null || enrollment(c, rq) == null) return error("Only enrolled users can review this course");
      JSONObject mine = mine(c, rq);
      if (mine == null) {
        mine = new JSONObject().put("id", nextReviewId(stub)).put("userId", rq.user.getLong("id"))
            .put("userName", rq.user.optString("firstName") + " " + rq.user.optString("lastName")).put("rating", 0).put("text", "");
        c.getJSONArray("reviews").put(mine);
      }
      if (rq.param("rating") != null) mine.put("rating", Integer.parseInt(rq.param("rating")));
      if (rq.param("review") != null) mine.put("text", rq.param("review"));
      mine.put("when", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
      return reviews(c, rq).toString();
    });
    stub.on(CARD, "delete_review", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      int index = c == null ? -1 : reviewIndex(c, rq.param("reviewId"));
      if (index < 0) return error("Review not found");
      JSONObject review = c.getJSONArray("reviews").getJSONObject(index);
      if (review.getLong("userId") != rq.user.getLong("id") && !managed(c, rq)) return error("You can't delete this review");
      c.getJSONArray("reviews").remove(index);
      return reviews(c, rq).toString();
    });
    stub.on(CARD, "save_reply", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      int index = c == null ? -1 : reviewIndex(c, rq.param("reviewId"));
      if (index < 0 || !managed(c, rq)) return error("You can't reply to this review");
      c.getJSONArray("reviews").getJSONObject(index).put("reply", new JSONObject().put("text", rq.param("reply"))
          .put("userName", rq.user.optString("firstName") + " " + rq.user.optString("lastName")).put("image", ""));
      return reviews(c, rq).toString();
    });
    stub.on(CARD, "delete_reply", rq -> {
      JSONObject c = course(stub, rq.param("courseId"));
      int index = c == null ? -1 : reviewIndex(c, rq.param("reviewId"));
      if (index < 0 || !managed(c, rq)) return error("You can't delete this reply");
      c.getJSONArray("reviews").getJSONObject(index).put("reply", JSONObject.NULL);
      return reviews(c, rq).toString();
    });
    stub.on("course/panel/actions/actions.php", "removeRating", rq -> {
      JSONObject c = course(stub, rq.param("cid"));
      JSONObject mine = c == null ? null : mine(c, rq);
      if (mine == null) return error("You have not rated this course");
      mine.put("rating", 0);
      return reviews(c, rq).toString();
    });
  }

  /** The card of one course as the signed-in user sees it. */
  private static String card(StubServer stub, StubServer.Request rq) throws Exception {
    JSONObject c = course(stub, rq.param("courseId"));
    if (c == null) return error("This course is not available");
    JSONObject e = enrollment(c, rq);
    boolean managed = managed(c, rq);
    String base = stub.baseUrl() + CARD + "?courseId=" + c.getInt("id");
    // What the course holds, less the records that stay on the server: the users' enrolments and
    // requests, the reviews (get_reviews), the managers, coupons and workplace checks.
    JSONObject card = new JSONObject(c.toString());
    for (String key : new String[]{"enrollments", "pending", "reviews", "managers", "coupons", "allowedIps", "workplace"}) card.remove(key);
    card.put("supplementalCount", supplemental(stub, c, null));
    // the learning paths that hold the course as a step, as their sections are now
    JSONArray paths = new JSONArray();
    for (JSONObject path : CurriculaApi.holding(stub, c.get("id"))) {
      paths.put(new JSONObject().put("id", path.getLong("id")).put("title", path.getString("title")));
    }
    card.put("learningPaths", paths);
    card.put("academyId", stub.academy.getInt("id")).put("status", c.optInt("status", 1)).put("hasDeadline", c.optLong("dueDate") > 0).put("enrolled", e != null).put("managed", managed)
        .put("progress", e == null ? 0 : e.optInt("progress")).put("completed", e != null && e.optBoolean("completed"))
        .put("completionDate", e == null ? "" : e.optString("completionDate")).put("timesCompleted", e == null ? 0 : e.optInt("timesCompleted"))
        .put("pendingApproval", e == null && contains(c.getJSONArray("pending"), uid(rq)))
        .put("enrollUrl", base + "&action=enroll_course" + (blank(rq.param("couponCode")) ? "" : "&couponCode=" + rq.param("couponCode")))
        .put("dropOutUrl", base + "&action=drop_out").put("coupon", rq.param("couponCode") == null ? "" : rq.param("couponCode"));
    card.put("permissions", new JSONObject().put("canAssign", managed).put("canUnassign", managed).put("canInviteToEnroll", managed)
        .put("canSendAnnouncements", managed).put("canEdit", managed).put("canEditInfo", managed).put("canManageSteps", managed)
        .put("canViewPendingRequests", managed).put("hasPendingRequests", managed && c.getJSONArray("pending").length() > 0)
        .put("canDropOut", e != null && !c.optBoolean("required")).put("hasCertificate", e != null && e.optBoolean("completed"))
        .put("canDownloadLectures", c.optBoolean("canDownloadLectures")));
    card.put("pendingRequestCount", managed ? c.getJSONArray("pending").length() : 0);
    JSONArray prerequisites = c.optJSONArray("prerequisites");
    boolean prerequisitesDone = true;
    for (int i = 0; prerequisites != null && i < prerequisites.length(); i++) {
      JSONObject other = course(stub, prerequisites.get(i).toString());
      JSONObject mine = other == null ? null : enrollment(other, rq);
      prerequisitesDone &= mine != null && mine.optBoolean("completed");
    }
    card.put("hasPrerequisites", prerequisites != null && prerequisites.length() > 0).put("prerequisitesCompleted", prerequisitesDone);
    JSONArray steps = new JSONArray();
    JSONObject done = e == null ? new JSONObject() : e.optJSONObject("steps");
    JSONObject results = e == null || e.optJSONObject("results") == null ? new JSONObject() : e.getJSONObject("results");
    boolean earlierDone = true;
    for (int i = 0; i < c.getJSONArray("steps").length(); i++) {
      JSONObject step = new JSONObject(c.getJSONArray("steps").getJSONObject(i).toString());
      String id = String.valueOf(step.getInt("id"));
      int progress = done == null ? 0 : done.optInt(id);
      step.put("progress", progress).put("completed", progress >= 100).put("supplementalCount", supplemental(stub, c, step.getInt("id")));
      // a step that opens after the ones before it stays locked until they are done
      if (step.optBoolean("afterPrevious")) step.put("lockMessage", earlierDone ? "" : "Complete the previous steps first");
      earlierDone &= progress >= 100;
      // A lecture's address and file are the academy's files on this server.
      for (String key : new String[]{"url", "path"}) if (step.has(key)) step.put(key, stub.baseUrl() + step.getString(key));
      if (results.has(id)) step.put("result", results.getString(id));
      // a vignette's result ("passed" or "failed") goes as whether it was passed and whether it was finished
      if (results.has(id) && step.optString("stepType").equals("vignette")) step.put("pass", results.getString(id).equals("passed")).put("finished", true);
      if (e == null && !managed) step.put("lockMessage", "Enroll in the course to open its steps");
      steps.put(step);
    }
    card.put("steps", steps);
    return card.toString();
  }

  /** The academy's supplemental items of the course, or of one of its lectures. */
  private static int supplemental(StubServer stub, JSONObject c, Integer lectureId) throws Exception {
    int count = 0;
    JSONArray materials = stub.academy.getJSONArray("supplemental");
    for (int i = 0; i < materials.length(); i++) {
      JSONObject m = materials.getJSONObject(i);
      if (m.getInt("courseId") == c.getInt("id") && (lectureId == null || m.getInt("lectureId") == lectureId)) count++;
    }
    return count;
  }

  private static JSONObject reviews(JSONObject c, StubServer.Request rq) throws Exception {
    JSONArray all = new JSONArray();
    JSONArray list = c.getJSONArray("reviews");
    double sum = 0;
    int rated = 0;
    int written = 0;
    boolean managed = managed(c, rq);
    for (int i = 0; i < list.length(); i++) {
      JSONObject r = new JSONObject(list.getJSONObject(i).toString());
      boolean own = r.getLong("userId") == rq.user.getLong("id");
      boolean hasReply = r.optJSONObject("reply") != null;
      if (r.optInt("rating") > 0) {
        sum += r.getInt("rating");
        rated++;
      }
      if (!r.optString("text").isEmpty()) written++;
      if (!hasReply) r.remove("reply");
      all.put(r.put("hasReply", hasReply).put("canDelete", own || managed).put("canReply", managed && !hasReply)
          .put("canEditReply", managed && hasReply).put("canDeleteReply", managed && hasReply));
    }
    JSONObject mine = mine(c, rq);
    JSONObject reply = new JSONObject().put("allReviews", all).put("ratingAVG", rated == 0 ? 0 : sum / rated)
        .put("ratingCount", rated).put("reviewCount", written);
    if (mine != null) reply.put("myRating", new JSONObject().put("rating", mine.optInt("rating")).put("hasReviewed", !mine.optString("text").isEmpty()));
    return reply;
  }

  private static JSONObject course(StubServer stub, String id) {
    return id == null ? null : stub.find("courses", "id", id);
  }

  private static String uid(StubServer.Request rq) throws Exception {
    return String.valueOf(rq.user.getLong("id"));
  }

  private static JSONObject enrollment(JSONObject c, StubServer.Request rq) throws Exception {
    return c.getJSONObject("enrollments").optJSONObject(uid(rq));
  }

  private static boolean managed(JSONObject c, StubServer.Request rq) throws Exception {
    return contains(c.optJSONArray("managers"), uid(rq));
  }

  private static JSONObject mine(JSONObject c, StubServer.Request rq) throws Exception {
    JSONArray list = c.getJSONArray("reviews");
    for (int i = 0; i < list.length(); i++) {
      if (list.getJSONObject(i).getLong("userId") == rq.user.getLong("id")) return list.getJSONObject(i);
    }
    return null;
  }

  private static int reviewIndex(JSONObject c, String reviewId) throws Exception {
    JSONArray list = c.getJSONArray("reviews");
    for (int i = 0; i < list.length(); i++) {
      if (String.valueOf(list.getJSONObject(i).getLong("id")).equals(reviewId)) return i;
    }
    return -1;
  }

  private static long nextReviewId(StubServer stub) throws Exception {
    long max = 7000;
    JSONArray courses = stub.academy.getJSONArray("courses");
    for (int i = 0; i < courses.length(); i++) {
      JSONArray list = courses.getJSONObject(i).getJSONArray("reviews");
      for (int j = 0; j < list.length(); j++) max = Math.max(max, list.getJSONObject(j).getLong("id"));
    }
    return max + 1;
  }

  private static boolean contains(JSONArray array, Object value) {
    for (int i = 0; array != null && i < array.length(); i++) {
      if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) return true;
    }
    return false;
  }

  private static boolean blank(String s) {
    return s == null || s.isEmpty();
  }

  private static String error(String message) throws Exception {
    return new JSONObject().put("error", message).toString();
  }
}
