// Replacement for the app's servers (test code): subscriptions, their purchase cycle and the content rights checks.
package backend;

import static backend.BackendServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subscription-Services/* and direitos/rights/*. A subscription goes CREATED, then ACTIVE once a
 * Google purchase token confirms it, then CANCELLED; a CREATED one may be ABORTED. None is active
 * unless the data or an earlier request made it so.
 */
final class Subscriptions {

  private static final String BASE = "/Subscription-Services/";
  private static final Map<String, String> DETAIL = Map.of("100", "geoblock", "101", "geoblock",
      "200", "login", "201", "subscribe", "300", "blocked");

  private final BackendServer s;

  private Subscriptions(BackendServer s) {
    this.s = s;
  }

  static void register(BackendServer s) {
    Subscriptions c = new Subscriptions(s);
    s.on("GET", BASE + "subscription/visible", r -> {
      List<Object> out = new ArrayList<>();
      for (Map<String, Object> sub : mine(s, c.user(r, true))) {
        out.add(obj("id", sub.get("id"), "payBy", sub.get("payBy"), "status", sub.get("status"), "token", sub.get("token"),
            "subscriptionId", sub.get("productId"), "active", "ACTIVE".equals(sub.get("status"))));
      }
      return out;
    });
    s.on("GET", BASE + "subscription/ativeAndSuspended", r -> active(s, c.user(r, true), true));
    s.on("GET", BASE + "product/active/7/([^/]+)", r -> {
      c.user(r, false);
      return list(s.state.get("saleCountries")).contains(r.g(1).toLowerCase());
    });
    s.on("POST", BASE + "subscription", c::create);
    s.on("POST", BASE + "subscription/([^/]+)/payment/googlepay/confirm", r -> c.change(r, r.g(1), "CREATED", "ACTIVE"));
    s.on("PUT", BASE + "subscription/([^/]+)/cancel", r -> c.change(r, r.g(1), "ACTIVE|SUSPENDED", "CANCELLED"));
    s.on("PATCH", BASE + "subscription/abort", r -> c.change(r, str(r.json()), "CREATED", "ABORTED"));
    s.on("POST", BASE + "app/android/log/create", r -> {
      Map<String, Object> log = map(r.json());
      log.put("user", c.user(r, false).get("id"));
      s.items("subscriptionLogs").add(log);
      return "OK";
    });
    s.on("GET", "/direitos/rights/(live|vod)", c::rights);
  }

  /** Whether the user has an ACTIVE subscription, or a SUSPENDED one when suspended counts. */
  static boolean active(BackendServer s, Map<String, Object> u, boolean suspended) {
    return mine(s, u).stream().anyMatch(x -> "ACTIVE".equals(x.get("status")) || suspended && "SUSPENDED".equals(x.get("status")));
  }

  /** The user of access_token; when asked, the userId parameter must be that user. */
  private Map<String, Object> user(Req r, boolean checkId) {
    Map<String, Object> u = s.user(r, APP);
    if (checkId && !r.need("userId").equals(str(u.get("id")))) throw new Fail(403, err("access_denied", "userId"));
    return u;
  }

  private static List<Map<String, Object>> mine(BackendServer s, Map<String, Object> u) {
    List<Map<String, Object>> out = new ArrayList<>(s.items("subscriptions"));
    out.removeIf(x -> !Objects.equals(str(u.get("id")), str(x.get("userId"))));
    return out;
  }

  Object create(Req r) {
    Map<String, Object> u = user(r, false), b = map(r.json());
    if (!Objects.equals(str(u.get("id")), str(b.get("userId")))) throw new Fail(403, err("access_denied", "userId"));
    Map<String, Object> sub = obj("id", s.nextId(), "userId", u.get("id"),
        "productId", b.get("productId") != null ? b.get("productId") : b.get("subscriptionId"), "status", "CREATED",
        "created", System.currentTimeMillis());
    s.items("subscriptions").add(sub);
    return obj("id", sub.get("id"), "status", sub.get("status"));
  }

  /** Moves the user's subscription id from one of the states "from" to "to". */
  Object change(Req r, String id, String from, String to) {
    Map<String, Object> u = user(r, false), sub = null;
    for (Map<String, Object> x : mine(s, u)) if (x.get("id").equals(id)) sub = x;
    if (sub == null) throw new Fail(404, err("not_found", "subscription " + id));
    if (!str(sub.get("status")).matches(from)) throw new Fail(409, err("conflict", "subscription is " + sub.get("status")));
    if (to.equals("ACTIVE")) {
      Map<String, Object> purchase = map(r.json());
      if (str(purchase.get("token")) == null || str(purchase.get("token")).isEmpty()) {
        throw new Fail(400, err("invalid_request", "missing purchase token"));
      }
      sub.putAll(obj("token", purchase.get("token"), "payBy", "GOOGLE_PAY", "productId", purchase.get("subscriptionId")));
    }
    if (to.equals("CANCELLED")) sub.put("cancelMotive", r.q("cancelMotive"));
    sub.put("status", to);
    return obj("id", id, "status", to);
  }

  /**
   * 200, or 403 with the code the content's rights and the user give: "login" and "subscriber"
   * give 200 (login) without a user, "subscriber" gives 201 without an active subscription, and
   * "100", "101" or "300" are refused as they are.
   */
  Object rights(Req r) {
    basic(r, APP);
    r.need("host");
    Map<String, Object> item = s.need(r.g(1).equals("live") ? "channels" : "videos", r.need("id"));
    String rights = Catalogue.rights(s, item), userId = r.header("userid");
    Map<String, Object> u = userId == null ? null : s.find("users", userId);
    String code = rights == null ? null : switch (rights) {
      case "login" -> u == null ? "200" : null;
      case "subscriber" -> u == null ? "200" : active(s, u, false) ? null : "201";
      default -> rights;
    };
    if (code == null) return obj("code", "0", "detail", "authorized");
    throw new Fail(403, obj("code", code, "detail", DETAIL.getOrDefault(code, code), "error", "forbidden"));
  }
}
