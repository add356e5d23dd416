// Replacement for the app's servers (test code): accounts, OAuth tokens, user data, photo, password recovery.
package backend;

import static backend.BackendServer.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/** The auth and account paths of the services and api hosts. */
final class Accounts {

  /** User keys a client may set on register or update. */
  private static final List<String> EDITABLE = List.of("firstName", "lastName", "nickName", "gender", "birthdate",
      "birthDate", "address", "city", "zipCodeLocale", "zipCodeMajor", "zipCodeMinor", "mobile", "phone", "pais",
      "iolTermsDate", "allowComMCD", "allowComThirdparty");
  /** Consents an update withdraws when it leaves them out (the app sends a withdrawn one as null). */
  private static final List<String> CONSENTS = List.of("allowComMCD", "allowComThirdparty");

  private final BackendServer s;

  private Accounts(BackendServer s) {
    this.s = s;
  }

  static void register(BackendServer s) {
    Accounts a = new Accounts(s);
    s.items("users").forEach(Accounts::birthdate);
    s.on("POST", "/oauth/token", a::token);
    s.on("POST", "/register", a::register);
    s.on("GET", "/user", r -> a.view(s.user(r, APP)));
    s.on("POST", "/user", r -> {
      Map<String, Object> u = s.user(r, API), b = map(r.json());
      for (String k : CONSENTS) if (b.get(k) == null) u.remove(k);
      a.copy(b, u);
      return a.view(u);
    });
    s.on("DELETE", "/user", a::delete);
    s.on("POST", "/user/updatePhoto", a::photo);
    s.on("GET", "/photos/([^/]+)", r -> new Raw("image/jpeg", s.<byte[]>table("photos").getOrDefault(r.g(1), new byte[0])));
    s.on("GET", "/recover/request", a::recover);
    s.on("GET", "/getgcc/countrycode", r -> {
      basic(r, APP);
      return str(s.state.get("country"));
    });
    s.on("GET", "/matrix", r -> {
      basic(r, APP);
      return r.need("userId") + "-" + UUID.randomUUID();
    });
  }

  Map<String, Object> byEmail(String email) {
    for (Map<String, Object> u : s.items("users")) if (email.equalsIgnoreCase(str(u.get("email")))) return u;
    return null;
  }

  /** The user as the app reads it: no password, isPremium from the subscriptions. */
  Map<String, Object> view(Map<String, Object> u) {
    Map<String, Object> v = obj();
    v.putAll(u);
    v.remove("password");
    v.remove("socialId");
    v.put("isPremium", Subscriptions.active(s, u, false));
    return v;
  }

  private void copy(Map<String, Object> from, Map<String, Object> to) {
    for (String k : EDITABLE) if (from.get(k) != null) to.put(k, from.get(k));
  }

  /** Sets birthdate, in epoch milliseconds as the app reads it, from the birthDate text (yyyy-MM-dd) registered. */
  private static void birthdate(Map<String, Object> u) {
    String text = str(u.get("birthDate"));
    if (u.get("birthdate") == null && text != null && !text.isEmpty()) {
      u.put("birthdate", Catalogue.ms(LocalDate.parse(text).atStartOfDay()));
    }
  }

  /** Adds a user, with the main profile that every account has. */
  private Map<String, Object> create(Map<String, Object> u) {
    u.putAll(obj("id", s.nextId(), "roles", "ROLE_USER", "isVerified", false));
    s.items("users").add(u);
    long now = System.currentTimeMillis();
    s.items("profiles").add(obj("id", s.nextId(), "userId", u.get("id"), "name",
        u.get("firstName") == null ? "Principal" : u.get("firstName"), "pc", "", "created", now, "modified", now));
    return u;
  }

  /** The password, refresh_token and social grants. */
  Object token(Req r) {
    basic(r, OAUTH);
    r.form();
    String grant = r.need("grant_type");
    switch (grant) {
      case "password" -> {
        Map<String, Object> u = byEmail(r.need("username"));
        if (u == null || !r.need("password").equals(u.get("password"))) {
          throw new Fail(400, err("invalid_grant", "Bad credentials"));
        }
        return s.issue(u, null);
      }
      case "refresh_token" -> {
        String rt = r.need("refresh_token");
        Token t = s.refresh.get(rt);
        Map<String, Object> u = t == null ? null : s.find("users", t.user());
        if (u == null) throw new Fail(400, err("invalid_grant", "Invalid refresh token: " + rt));
        return s.issue(u, rt);
      }
      case "social" -> {
        String id = r.need("social_token");
        r.need("network");
        for (Map<String, Object> u : s.items("users")) if (id.equals(u.get("socialId"))) return s.issue(u, null);
        return s.issue(create(obj("socialId", id)), null);
      }
      default -> throw new Fail(400, err("unsupported_grant_type", "Unsupported grant type: " + grant));
    }
  }

  Object register(Req r) {
    basic(r, API);
    if (!"OAUTH_CLIENT_ID".equals(r.q("clientId"))) throw new Fail(401, obj("errorMessage", "Cliente desconhecido"));
    Map<String, Object> b = map(r.json());
    String email = str(b.get("email")), password = str(b.get("password"));
    if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
      throw new Fail(400, obj("errorMessage", "Email e password são obrigatórios"));
    }
    if (byEmail(email) != null) throw new Fail(409, obj("errorMessage", "Já existe uma conta com este email"));
    Map<String, Object> u = obj("email", email, "password", password);
    copy(b, u);
    birthdate(u);
    create(u);
    r.status = 201;
    return obj("id", u.get("id"), "email", email);
  }

  /** Refused with 403 and errorCode 101 while a subscription is active or suspended. */
  Object delete(Req r) {
    Map<String, Object> u = s.user(r, API);
    if (Subscriptions.active(s, u, true)) {
      throw new Fail(403, obj("error", "forbidden", "errorCode", 101,
          "errorMessage", "A conta tem uma subscrição ativa. Cancele-a antes de apagar a conta."));
    }
    Object id = u.get("id");
    s.items("users").remove(u);
    s.items("profiles").removeIf(p -> id.equals(p.get("userId")));
    s.access.values().removeIf(t -> id.equals(t.user()));
    s.refresh.values().removeIf(t -> id.equals(t.user()));
    return view(u);
  }

  /** Stores the multipart part "picture" and points profilePicture at it. */
  Object photo(Req r) {
    Map<String, Object> u = s.user(r, APP);
    String type = r.header("Content-Type"), body = new String(r.body, StandardCharsets.ISO_8859_1);
    int b = type == null ? -1 : type.indexOf("boundary=");
    for (String part : b < 0 ? new String[0] : body.split(Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
      int head = part.indexOf("\r\n\r\n");
      if (head > 0 && part.substring(0, head).contains("name=\"picture\"")) {
        byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        s.<byte[]>table("photos").put(str(u.get("id")), data);
        u.put("profilePicture", s.url() + "/photos/" + u.get("id"));
        return obj("profilePicture", u.get("profilePicture"), "size", data.length);
      }
    }
    throw new Fail(400, err("invalid_request", "missing part picture"));
  }

  Object recover(Req r) {
    basic(r, APP);
    if (!"YOUR_CLIENT_ID".equals(r.q("clientId")) || r.header("origin") == null) {
      throw new Fail(401, obj("error", true, "message", "Cliente desconhecido"));
    }
    Map<String, Object> u = byEmail(r.need("email"));
    if (u == null) throw new Fail(403, obj("error", true, "message", "Erro: 403047 - email não registado"));
    s.<String>table("recoveries").put(UUID.randomUUID().toString(), str(u.get("id")));
    return obj("error", false, "message", "Enviámos um email para " + u.get("email"));
  }
}
