// Replacement for the app's servers (test code): a tiny JSON reader and writer, no dependency.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into LinkedHashMap, ArrayList, String, Long, Double, Boolean and null, and writes
 * those types (plus any Number) back as JSON text.
 */
final class Json {

  private final String s;
  private int i;

  private Json(String s) {
    this.s = s;
  }

  static Object parse(String text) {
    Json j = new Json(text);
    Object v = j.value();
    j.ws();
    if (j.i != text.length()) throw j.bad();
    return v;
  }

  private IllegalArgumentException bad() {
    return new IllegalArgumentException("bad JSON at " + i);
  }

  private void ws() {
    while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
  }

  private char next() {
    ws();
    if (i >= s.length()) throw bad();
    return s.charAt(i++);
  }

  private Object value() {
    char c = next();
    if (c == '{') {
      Map<String, Object> m = new LinkedHashMap<>();
      if (next() == '}') return m;
      i--;
      do {
        if (next() != '"') throw bad();
        String k = string();
        if (next() != ':') throw bad();
        m.put(k, value());
        c = next();
      } while (c == ',');
      if (c != '}') throw bad();
      return m;
    }
    if (c == '[') {
      List<Object> l = new ArrayList<>();
      if (next() == ']') return l;
      i--;
      do {
        l.add(value());
        c = next();
      } while (c == ',');
      if (c != ']') throw bad();
      return l;
    }
    if (c == '"') return string();
    int start = --i;
    while (i < s.length() && "+-.0123456789eEtruefalsn".indexOf(s.charAt(i)) >= 0) i++;
    String t = s.substring(start, i);
    switch (t) {
      case "true": return Boolean.TRUE;
      case "false": return Boolean.FALSE;
      case "null": return null;
      default:
        try {
          return t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        } catch (NumberFormatException e) {
          throw bad();
        }
    }
  }

  private String string() {
    StringBuilder b = new StringBuilder();
    for (char c; (c = s.charAt(i++)) != '"'; ) {
      if (c != '\\') {
        b.append(c);
        continue;
      }
      c = s.charAt(i++);
      int k = "\"\\/bfnrt".indexOf(c);
      if (c == 'u') b.append((char) Integer.parseInt(s.substring(i, i += 4), 16));
      else if (k < 0) throw bad();
      else b.append("\"\\/\b\f\n\r\t".charAt(k));
    }
    return b.toString();
  }

  static String write(Object o) {
    StringBuilder b = new StringBuilder();
    write(o, b);
    return b.toString();
  }

  private static void write(Object o, StringBuilder b) {
    if (o instanceof Map<?, ?> m) {
      b.append('{');
      String sep = "";
      for (Map.Entry<?, ?> e : m.entrySet()) {
        b.append(sep);
        write(String.valueOf(e.getKey()), b);
        b.append(':');
        write(e.getValue(), b);
        sep = ",";
      }
      b.append('}');
    } else if (o instanceof List<?> l) {
      b.append('[');
      for (int k = 0; k < l.size(); k++) {
        if (k > 0) b.append(',');
        write(l.get(k), b);
      }
      b.append(']');
    } else if (o instanceof String str) {
      b.append('"');
      for (char c : str.toCharArray()) {
        if (c == '"' || c == '\\') b.append('\\').append(c);
        else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
        else b.append(c);
      }
      b.append('"');
    } else {
      b.append(o); // Number, Boolean or null
    }
  }
}
