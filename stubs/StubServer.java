/*
 * Replacement for the learning platform's server (it can't be had here). Plain JDK HTTP server:
 * it keeps one academy in memory, loaded at start from stubs/academy.json, and answers the paths,
 * actions and parameters that the app sends, each answer built from that state and the request.
 * Each area of the platform is one *Api class beside this one, registered in start().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
  /** One request: query and form parameters together, the raw body, and the signed-in user (or null). */
  public static class Request {
    /** The path as the app writes it after the base URL. */
    public String path;
    public final Map<String, String> params = new HashMap<>();
    public String body = "";
    public JSONObject user;
    /** The caller's IP address. */
    public String remoteAddress;

    public String param(String name) {
      return params.get(name);
    }

    public int intParam(String name, int fallback) {
      try {
        return Integer.parseInt(params.get(name));
      } catch (Exception e) {
        return fallback;
      }
    }

    /** The raw body as JSON (the app's JSON posts), or an empty object. */
    public JSONObject json() {
      try {
        return new JSONObject(body);
      } catch (Exception e) {
        return new JSONObject();
      }
    }
  }

  public interface Handler {
    /** The reply body, or null for a 404. */
    String handle(Request request) throws Exception;
  }

  /** Handlers that answer without a session (before login). */
  private final Map<String, Handler> open = new ConcurrentHashMap<>();
  private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
  private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
  public JSONObject academy;
  private HttpServer server;

  public StubServer(JSONObject academy) {
    this.academy = academy;
  }

  /** Back to the data file's academy, with no sessions. */
  public void reset() throws Exception {
    academy = loadAcademy();
    sessions.clear();
  }

  public static JSONObject loadAcademy() throws Exception {
    Path file = Paths.get("stubs", "academy.json");
    return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
  }

  /** Starts on 127.0.0.1 at the given port (0: a free one) with the data file's academy. */
  public static StubServer start(int port) throws Exception {
    StubServer stub = new StubServer(loadAcademy());
    LoginApi.register(stub);
    CourseCardApi.register(stub);
    CourseContentApi.register(stub);
    CourseEditApi.register(stub);
    HomePartsApi.register(stub);
    DiscussionApi.register(stub);
    CurriculaApi.register(stub);
    stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    stub.server.createContext("/", stub::serve);
    stub.server.start();
    return stub;
  }

  public static void main(String[] args) throws Exception {
    StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Replacement server on " + stub.baseUrl());
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * path: as the app writes it after the base URL, e.g. "mobile/saml.php"; action: the request's
   * "action" parameter (query, form or JSON body), or null for a path that takes none.
   */
  public void on(String path, String action, Handler handler) {
    handlers.put(key(path, action), handler);
  }

  /** The same for requests that need no session. Path "*" takes every path that no other route takes. */
  public void onOpen(String path, String action, Handler handler) {
    open.put(key(path, action), handler);
  }

  private static String key(String path, String action) {
    return action == null ? path : path + "#" + action;
  }

  public String newSession(JSONObject user) {
    String token = UUID.randomUUID().toString();
    sessions.put(token, user);
    return token;
  }

  /** The first element of the named array whose key equals the value, or null. */
  public JSONObject find(String array, String key, Object value) {
    JSONArray items = academy.optJSONArray(array);
    for (int i = 0; items != null && i < items.length(); i++) {
      JSONObject item = items.optJSONObject(i);
      if (String.valueOf(item.opt(key)).equals(String.valueOf(value))) return item;
    }
    return null;
  }

  private void serve(HttpExchange exchange) throws IOException {
    String reply;
    int code = 200;
    try {
      String path = exchange.getRequestURI().getPath().substring(1);
      Request request = new Request();
      request.path = path;
      parse(exchange.getRequestURI().getRawQuery(), request.params);
      request.body = read(exchange.getRequestBody());
      request.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(request.body, request.params);
      String token = exchange.getRequestHeaders().getFirst("X-Session");
      request.user = token == null ? null : sessions.get(token);
      String action = request.param("action");
      if (action == null) action = request.json().optString("action", null);
      String key = key(path, action);
      if (!open.containsKey(key) && !handlers.containsKey(key)) key = path;
      if (!open.containsKey(key) && !handlers.containsKey(key)) key = "*";
      Handler handler = open.get(key);
      if (handler == null && (handler = handlers.get(key)) != null && request.user == null) {
        code = 401;
        reply = new JSONObject().put("status", "error").put("error", "Not signed in").toString();
      } else {
        reply = handler == null ? null : handler.handle(request);
        if (reply == null) {
          code = 404;
          reply = new JSONObject().put("status", "error").put("error", "Unknown request").toString();
        }
      }
    } catch (Exception e) {
      code = 500;
      reply = "{\"status\":\"error\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
    }
    // a file held as a data address ("data:image/png;base64,...") goes as its bytes and type
    boolean data = reply.startsWith("data:");
    byte[] bytes = data ? Base64.getDecoder().decode(reply.substring(reply.indexOf(',') + 1)) : reply.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", data ? reply.substring(5, reply.indexOf(';')) : "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static void parse(String query, Map<String, String> into) {
    if (query == null || query.isEmpty()) return;
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toString(StandardCharsets.UTF_8);
  }
}
