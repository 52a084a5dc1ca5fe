/*
 * Replacement for the platform's sign-in requests (part of the replacement server, see StubServer):
 * the SAML address of the academy and the e-mail/username + password login, checked against the
 * academy's users.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginApi {
  public static void register(StubServer stub) {
    stub.onOpen("mobile/saml.php", "getUrlForAcademy", rq -> {
      JSONObject academy = stub.academy;
      if (academy.optInt("id") != rq.intParam("acadId", -1) || academy.optJSONObject("sso") == null) {
        return new JSONObject().put("urls", new JSONArray()).put("error", "Single sign-on is not enabled for this academy").toString();
      }
      return new JSONObject().put("urls", academy.getJSONObject("sso").getJSONArray("urls")).toString();
    });

    stub.onOpen("mobile/login.php", "login", rq -> {
      String login = rq.param("email") == null ? "" : rq.param("email").trim();
      JSONObject user = login.contains("@") ? stub.find("users", "email", login) : stub.find("users", "username", login);
      if (user == null || !user.optString("password").equals(rq.param("password"))) {
        return new JSONObject().put("status", "error").put("error", "Wrong e-mail or password").toString();
      }
      JSONObject reply = new JSONObject(user.toString());
      reply.remove("password");
      reply.put("academyId", stub.academy.getInt("id")).put("academyName", stub.academy.getString("name"));
      JSONObject loginConfig = new JSONObject().put("id", stub.academy.getInt("id")).put("name", stub.academy.getString("name"))
          .put("support", stub.academy.optJSONObject("support"));
      return new JSONObject().put("status", "success").put("token", stub.newSession(user)).put("user", reply)
          .put("loginConfig", loginConfig).toString();
    });
  }
}
