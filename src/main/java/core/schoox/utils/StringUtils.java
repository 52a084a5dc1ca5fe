/*
 * Static text helpers with no state. sanitize turns server HTML into display text in two passes:
 * regex handling of tags, then a hand scan for character entities. parseCourse wraps JSON parsing
 * of a course reply.
 */
package core.schoox.utils;

/** Text helpers. */
public final class StringUtils {
  private StringUtils() {
  }

  /**
   * The server's HTML-escaped text as plain display text: line breaks become newlines, other tags
   * are dropped, entities are decoded, and the ends are trimmed. null stays null.
   */
  public static String sanitize(String text) {
    if (text == null) {
      return null;
    }
    // Line-break tags are turned into newlines before the catch-all tag removal, which would
    // otherwise delete them. For example, "a<br/>b</p>" becomes "a\nb\n".
    String s = text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</p>", "\n").replaceAll("<[^>]*>", "");
    StringBuilder out = new StringBuilder(s.length());
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      int semi = c == '&' ? s.indexOf(';', i) : -1;
      // The name between & and ; is tried only when the semicolon comes within 10 characters. If
      // decodeEntity does not know the name, as in "&foo;", it returns null and only the & is
      // copied, so scanning goes on from the next character.
      if (semi > i && semi - i <= 10) {
        String decoded = decodeEntity(s.substring(i + 1, semi));
        if (decoded != null) {
          out.append(decoded);
          i = semi + 1;
          continue;
        }
      }
      out.append(c);
      i++;
    }
    return out.toString().trim();
  }

  private static String decodeEntity(String name) {
    switch (name) {
      case "amp":
        return "&";
      case "lt":
        return "<";
      case "gt":
        return ">";
      case "quot":
        return "\"";
      case "apos":
        return "'";
      case "nbsp":
        return " ";
      default:
        break;
    }
    try {
      if (name.startsWith("#x") || name.startsWith("#X")) {
        // Numeric references: "#x41" is parsed as hex and "#65" as decimal. A bad number or a code
        // point outside Unicode throws IllegalArgumentException (NumberFormatException is a
        // subclass), which gives null.
        return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
      } else if (name.startsWith("#")) {
        return new String(Character.toChars(Integer.parseInt(name.substring(1))));
      }
    } catch (IllegalArgumentException e) {
      return null;
    }
    return null;
  }

  /** The course in a course card reply (get_course_card, refresh_course_card). */
  public static app.Course parseCourse(String json) throws org.json.JSONException {
    return app.Course.fromJson(new org.json.JSONObject(json));
  }
}
