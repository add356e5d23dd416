// Replacement for the app's servers (test code): one loopback HTTP server for every path the app calls.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's servers: their scheme, host and port are rewritten to this one, which
 * serves every path unchanged. Answers are computed from the request and from the state seeded from
 * the JSON files in the folder named by the system property backend.data (default stubs/backend/data).
 */
public final class BackendServer {

  /** AppControl status names, in the order of the int sent to the app. */
  static final List<String> APP_STATUS = List.of("RUNNING", "WARNING", "BLOCKED");
  /** Basic pairs exactly as the app's clients send them. */
  static final String OAUTH = "OAUTH_CLIENT_ID:OAUTH_CLIENT_SECRET", API = "API_CLIENT_ID:API_CLIENT_SECRET",
      APP = "androidtviplayer:YOUR_API_PASSWORD";

  /** Answers a request with JSON, or with a String (text) or Raw body. */
  interface Handler {
    Object handle(Req r) throws Exception;
  }

  /** Ends a request with this status and JSON body. */
  static final class Fail extends RuntimeException {
    final int status;
    final transient Object body;

    Fail(int status, Object body) {
      super(null, null, false, false);
      this.status = status;
      this.body = body;
    }
  }

  record Raw(String type, byte[] data) {
  }

  record Token(String user, long expires) {
  }

  private record Route(String method, Pattern path, Handler handler) {
  }

  final Map<String, Object> state = new LinkedHashMap<>();
  final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
  private final List<Route> routes = new ArrayList<>();
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final HttpServer http;
  private long seq = 5000;
  int pageSize = Catalogue.PAGE;

  private BackendServer(int port) throws IOException {
    try (DirectoryStream<Path> files = Files.newDirectoryStream(
        Paths.get(System.getProperty("backend.data", "stubs/backend/data")), "*.json")) {
      for (Path f : files) state.putAll(map(Json.parse(Files.readString(f))));
    }
    Catalogue.register(this);
    Accounts.register(this);
    Profiles.register(this);
    Subscriptions.register(this);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::serve);
    http.setExecutor(pool);
    http.start();
  }

  /** Starts a server on a free loopback port. */
  public static BackendServer start() throws IOException {
    return new BackendServer(0);
  }

  /** Starts a server on the port given, or a free one, and prints its URL. */
  public static void main(String[] args) throws IOException {
    System.out.println(new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
  }

  /** The base URL, http://127.0.0.1:PORT, for the setting backend.url. */
  public String url() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    pool.shutdownNow();
  }

  /** Sets the app-control status (RUNNING, WARNING or BLOCKED) and its message. */
  public synchronized void setAppStatus(String status, String message) {
    if (!APP_STATUS.contains(status)) throw new IllegalArgumentException(status);
    map(state.get("appControl")).putAll(Map.of("status", status, "message", Objects.toString(message, "")));
  }

  /** Sets the number of items a page of the paged lists holds (Catalogue.PAGE unless set). */
  public synchronized void setPageSize(int size) {
    pageSize = size;
  }

  /** Sets the country that getgcc/countrycode answers for the requests (e.g. "es"). */
  public synchronized void setCountry(String country) {
    state.put("country", country);
  }

  /**
   * Sets the rights of a channel, program or video: null (free), "login", "subscriber", or a
   * refusal code "100", "101" or "300". A video without rights of its own has its program's.
   */
  public synchronized void setRights(String contentId, String rights) {
    for (String key : List.of("channels", "programs", "videos")) {
      Map<String, Object> item = find(key, contentId);
      if (item != null) {
        item.put("rights", rights);
        return;
      }
    }
    throw new IllegalArgumentException(contentId);
  }

  void on(String method, String regex, Handler handler) {
    routes.add(new Route(method, Pattern.compile(regex), handler));
  }

  private void serve(HttpExchange ex) throws IOException {
    Req r = new Req(ex);
    Object body;
    try {
      body = dispatch(r);
    } catch (Fail f) {
      r.status = f.status;
      body = f.body;
    } catch (Exception e) {
      r.status = 400;
      body = err("invalid_request", String.valueOf(e));
    }
    Raw raw = body instanceof Raw x ? x : body instanceof String t
        ? new Raw("text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8))
        : new Raw("application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    ex.getResponseHeaders().set("Content-Type", raw.type());
    ex.sendResponseHeaders(r.status, raw.data().length == 0 ? -1 : raw.data().length);
    ex.getResponseBody().write(raw.data());
    ex.close();
  }

  private synchronized Object dispatch(Req r) throws Exception {
    boolean known = false;
    for (Route route : routes) {
      Matcher m = route.path().matcher(r.path);
      if (m.matches()) {
        known = true;
        if (route.method().equals(r.method)) {
          r.m = m;
          return route.handler().handle(r);
        }
      }
    }
    throw new Fail(known ? 405 : 404, err(known ? "method_not_allowed" : "not_found", r.method + " " + r.path));
  }

  /** A request: method, decoded path, query (and form) parameters, headers and body. */
  static final class Req {
    final String method, path;
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final byte[] body;
    private final HttpExchange ex;
    Matcher m;
    int status = 200;

    Req(HttpExchange ex) throws IOException {
      this.ex = ex;
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath();
      body = ex.getRequestBody().readAllBytes();
      params(ex.getRequestURI().getRawQuery());
    }

    /** Adds the fields of an url-encoded form body to the parameters. */
    void form() {
      params(text());
    }

    private void params(String raw) {
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        int eq = pair.indexOf('=');
        if (pair.isEmpty()) continue;
        query.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
            k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }

    String q(String k) {
      List<String> v = query.get(k);
      return v == null ? null : v.get(0);
    }

    /** A parameter that must be present and not empty. */
    String need(String k) {
      String v = q(k);
      if (v == null || v.isEmpty()) throw new Fail(400, err("invalid_request", "missing " + k));
      return v;
    }

    String header(String k) {
      return ex.getRequestHeaders().getFirst(k);
    }

    String g(int group) {
      return m.group(group);
    }

    String text() {
      return new String(body, StandardCharsets.UTF_8);
    }

    Object json() {
      return Json.parse(text());
    }
  }

  /** Checks the Basic pair that the app's client sends on this path. */
  static void basic(Req r, String pair) {
    if (!("Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8))).equals(r.header("Authorization"))) {
      throw new Fail(401, err("unauthorized", "Full authentication is required to access this resource"));
    }
  }

  /** Checks the Basic pair, then answers the user of the access_token parameter. */
  Map<String, Object> user(Req r, String pair) {
    basic(r, pair);
    return user(r.need("access_token"));
  }

  /** The user of an unexpired access token that this server issued. */
  Map<String, Object> user(String token) {
    Token t = token == null ? null : access.get(token);
    Map<String, Object> u = t == null || t.expires() < System.currentTimeMillis() ? null : find("users", t.user());
    if (u == null) throw new Fail(401, err("invalid_token", "Invalid access token: " + token));
    return u;
  }

  /** The user of the header "Authorization: Bearer <access token>". */
  Map<String, Object> bearer(Req r) {
    String h = r.header("Authorization");
    return user(h != null && h.startsWith("Bearer ") ? h.substring(7) : null);
  }

  /** Issues an access token, with a new refresh token unless one is given to keep. */
  Map<String, Object> issue(Map<String, Object> u, String refreshToken) {
    String id = str(u.get("id")), token = UUID.randomUUID().toString();
    access.put(token, new Token(id, System.currentTimeMillis() + 3600_000L));
    if (refreshToken == null) refresh.put(refreshToken = UUID.randomUUID().toString(), new Token(id, Long.MAX_VALUE));
    return obj("access_token", token, "token_type", "bearer", "refresh_token", refreshToken, "expires_in", 3599,
        "scope", "read write");
  }

  @SuppressWarnings("unchecked")
  List<Map<String, Object>> items(String key) {
    return (List<Map<String, Object>>) state.computeIfAbsent(key, k -> new ArrayList<>());
  }

  /** The map kept under key, created empty when absent. */
  @SuppressWarnings("unchecked")
  <V> Map<String, V> table(String key) {
    return (Map<String, V>) state.computeIfAbsent(key, k -> new HashMap<>());
  }

  Map<String, Object> find(String key, String id) {
    for (Map<String, Object> m : items(key)) if (Objects.equals(str(m.get("id")), id)) return m;
    return null;
  }

  Map<String, Object> need(String key, String id) {
    Map<String, Object> m = find(key, id);
    if (m == null) throw new Fail(404, err("not_found", key + " " + id));
    return m;
  }

  String nextId() {
    return String.valueOf(++seq);
  }

  /** A map of the key/value pairs, leaving out null values. */
  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int k = 0; k < kv.length; k += 2) if (kv[k + 1] != null) m.put((String) kv[k], kv[k + 1]);
    return m;
  }

  static Map<String, Object> err(String error, String description) {
    return obj("error", error, "error_description", description);
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> map(Object o) {
    return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
  }

  @SuppressWarnings("unchecked")
  static List<Object> list(Object o) {
    return o == null ? new ArrayList<>() : (List<Object>) o;
  }

  static String str(Object o) {
    return o == null ? null : o.toString();
  }

  static long num(Object o) {
    return o instanceof Number n ? n.longValue() : o == null ? 0 : Long.parseLong(o.toString());
  }
}
