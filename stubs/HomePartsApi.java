/*
 * Replacement for the platform's polls, feedback, onboarding-progress and credits-request requests
 * (part of the replacement server, see StubServer). Every answer is built from the academy state
 * ("polls", "feedback", "onboarding", "creditRequests") and the signed-in user; actions change it.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

public class HomePartsApi {
  static final int POLL_PAGE = 5;

  public static void register(StubServer stub) throws Exception {
    stub.on("mobile/polls.php", "getStandAlonePolls2", rq -> polls(stub, rq, -1));
    stub.on("mobile/polls.php", "getGroupPolls", rq -> polls(stub, rq, rq.intParam("groupId", -1)));

    stub.on("mobile/upl_support.php", "send_feedback", rq -> {
      if (rq.param("comment") == null || rq.param("comment").trim().isEmpty()) {
        return new JSONObject().put("status", "error").put("error", "The comment is empty").toString();
      }
      JSONObject feedback = new JSONObject().put("userId", rq.user.optLong("id")).put("acadId", rq.param("acadId"))
          .put("comment", rq.param("comment")).put("shouldContact", "1".equals(rq.param("shouldContact")))
          .put("email", rq.param("email")).put("deviceInfo", rq.param("deviceInfo"));
      stub.academy.getJSONArray("feedback").put(feedback);
      return new JSONObject().put("status", "success").toString();
    });

    stub.on("mobile/onboarding.php", "getSummary", rq -> {
      JSONObject onboarding = stub.find("onboarding", "userId", rq.user.optLong("id"));
      return onboarding == null ? new JSONObject().put("status", "error").put("error", "No onboarding assigned").toString()
          : new JSONObject().put("data", summary(onboarding)).toString();
    });
    stub.on("mobile/onboarding.php", "requestAssessment", rq -> {
      JSONObject onboarding = stub.find("onboarding", "userId", rq.user.optLong("id"));
      JSONObject assessment = onboarding == null ? null : pendingAssessment(onboarding);
      if (assessment == null) {
        return new JSONObject().put("status", "error").put("error", "No assessment to request").toString();
      }
      assessment.put("status", "requested");
      return new JSONObject().put("status", "success").toString();
    });

    stub.on("mobile/credits.php", "getPendingRequest", rq -> {
      JSONObject request = creditRequest(stub, rq.intParam("requestId", 0), rq.user.optLong("id"));
      return request == null ? new JSONObject().put("status", "error").put("error", "No pending request").toString()
          : new JSONObject().put("request", request).toString();
    });
    stub.on("mobile/credits.php", "approveRequest", rq -> {
      JSONObject request = creditRequest(stub, rq.intParam("requestId", 0), rq.user.optLong("id"));
      if (request == null || !"pending".equals(request.optString("status"))) {
        return new JSONObject().put("status", "error").put("error", "This request cannot be approved").toString();
      }
      request.put("status", "approved").put("approvedBy", rq.user.optLong("id"));
      return new JSONObject().put("status", "success").put("request", request).toString();
    });
  }

  private static String polls(StubServer stub, StubServer.Request rq, int groupId) throws Exception {
    long userId = rq.user.optLong("id");
    String search = rq.param("search") == null ? "" : rq.param("search").toLowerCase(Locale.ROOT);
    JSONArray all = stub.academy.getJSONArray("polls");
    JSONArray matching = new JSONArray();
    for (int i = 0; i < all.length(); i++) {
      JSONObject poll = all.getJSONObject(i);
      if (poll.optInt("groupId", -1) == groupId && poll.getString("title").toLowerCase(Locale.ROOT).contains(search)) {
        matching.put(poll);
      }
    }
    int offset = Math.max(0, rq.intParam("offset", 0));
    JSONArray page = new JSONArray();
    for (int i = offset; i < Math.min(matching.length(), offset + POLL_PAGE); i++) {
      JSONObject poll = matching.getJSONObject(i);
      boolean completed = contains(poll.getJSONArray("completedBy"), userId);
      boolean open = poll.getBoolean("open");
      page.put(new JSONObject().put("id", poll.getInt("id")).put("title", poll.getString("title"))
          .put("description", poll.getString("description")).put("image", poll.getString("image"))
          .put("completed", completed).put("numOfQuestions", poll.getInt("questions"))
          .put("canViewStats", poll.getBoolean("canViewStats")).put("isOpenEnded", poll.getBoolean("isOpenEnded"))
          .put("canTakePoll", open && !completed).put("disabledReason", open ? "" : "This poll is closed"));
    }
    boolean hasMore = offset + POLL_PAGE < matching.length();
    return new JSONObject().put("data", page).put("hasMore", hasMore).put("sqlOffset", hasMore ? offset + POLL_PAGE : -1).toString();
  }

  private static boolean contains(JSONArray ids, long id) throws Exception {
    for (int i = 0; i < ids.length(); i++) if (ids.optLong(i) == id) return true;
    return false;
  }

  private static JSONObject pendingAssessment(JSONObject onboarding) throws Exception {
    JSONArray activities = onboarding.getJSONArray("activities");
    for (int i = 0; i < activities.length(); i++) {
      JSONObject activity = activities.getJSONObject(i);
      if (activity.getInt("type") == 4 && "pending".equals(activity.getString("status"))) return activity;
    }
    return null;
  }

  private static JSONObject summary(JSONObject onboarding) throws Exception {
    JSONArray activities = onboarding.getJSONArray("activities");
    int completed = 0, onTime = 0, delayed = 0, requested = 0, duration = 0;
    for (int i = 0; i < activities.length(); i++) {
      JSONObject activity = activities.getJSONObject(i);
      String status = activity.getString("status");
      boolean training = activity.getInt("type") != 4;
      if (training && "completed".equals(status)) completed++;
      if (training && "completed".equals(status) && activity.getBoolean("onTime")) onTime++;
      if ("delayed".equals(status)) delayed++;
      if (!training && !"pending".equals(status)) requested++;
      duration += activity.getInt("duration");
    }
    String assigned = onboarding.getString("assignedUTC");
    long day = ChronoUnit.DAYS.between(LocalDate.parse(assigned.substring(0, 10)), LocalDate.now()) + 1;
    return new JSONObject()
        .put("showAssessments", onboarding.getBoolean("showAssessments") && pendingAssessment(onboarding) != null)
        .put("onBoardingProfile", new JSONObject().put("title", onboarding.getString("title"))
            .put("duration", onboarding.getLong("duration")).put("timeUnit", onboarding.getLong("timeUnit")))
        .put("processDetails", new JSONObject().put("assigmentDateUTC", assigned).put("assignmentDateLabel", "Assigned")
            .put("currentDayLabel", "Day").put("currentDayValue", String.valueOf(day))
            .put("currentDayProcessStatus", delayed > 0 ? "delayed" : "onTrack"))
        .put("totalStats", new JSONObject().put("requestAssessmentCompleted", requested).put("totalDuration", duration)
            .put("trainingCompleted", completed).put("trainingDelayed", delayed).put("trainingOnTimeCompleted", onTime))
        .put("activities", new JSONObject().put("more", false).put("list", activities));
  }

  /** The request with this id, or with id 0 the first pending one, that waits for this approver. */
  private static JSONObject creditRequest(StubServer stub, int id, long approverId) throws Exception {
    JSONArray requests = stub.academy.getJSONArray("creditRequests");
    for (int i = 0; i < requests.length(); i++) {
      JSONObject request = requests.getJSONObject(i);
      if (request.getLong("approverId") == approverId
          && (id == 0 ? "pending".equals(request.getString("status")) : request.getInt("id") == id)) return request;
    }
    return null;
  }
}
