// Replacement for the app's servers (test code): profiles, PIN reset, my list and continue-watching progress.
package backend;

import static backend.BackendServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/** The multi-profile paths; each call carries {@code Authorization: Bearer <access token>}. */
final class Profiles {

  private final BackendServer s;

  private Profiles(BackendServer s) {
    this.s = s;
  }

  static void register(BackendServer s) {
    Profiles p = new Profiles(s);
    s.on("GET", "/perfis/all", r -> p.all(s.bearer(r)));
    s.on("POST", "/perfis/save", p::save);
    s.on("DELETE", "/perfis/delete", r -> {
      Map<String, Object> u = s.bearer(r), profile = p.own(u, r.need("id"));
      s.items("profiles").remove(profile);
      s.table("myList").remove(str(profile.get("id")));
      s.table("progress").remove(str(profile.get("id")));
      return p.all(u);
    });
    s.on("POST", "/v1/perfis/([^/]+)/reset-pin", r -> {
      Map<String, Object> profile = p.own(s.bearer(r), r.g(1));
      profile.remove("pct");
      profile.put("modified", System.currentTimeMillis());
      return obj("id", profile.get("id"), "message", "PIN reposto");
    });
    s.on("GET", "/perfis/minha-lista", r -> p.myList(r, null));
    s.on("PUT", "/perfis/minha-lista", r -> p.myList(r, l -> {
      Map<String, Object> item = map(r.json());
      String key = "PRG".equals(item.get("tipo")) ? "programas" : "VOD".equals(item.get("tipo")) ? "videos" : null;
      if (key == null || item.get("id") == null) throw new Fail(400, err("invalid_request", "id and tipo PRG or VOD"));
      List<Object> items = list(l.get(key));
      items.removeIf(x -> item.get("id").equals(map(x).get("id")));
      items.add(0, item);
    }));
    s.on("DELETE", "/perfis/minha-lista", r -> p.myList(r, l -> {
      String id = r.need("itemId");
      list(l.get("videos")).removeIf(x -> id.equals(str(map(x).get("id"))));
      list(l.get("programas")).removeIf(x -> id.equals(str(map(x).get("id"))));
    }));
    s.on("DELETE", "/perfis/minha-lista/all", r -> p.myList(r, l -> {
      String type = r.q("type");
      if (type == null || type.equals("VOD")) list(l.get("videos")).clear();
      if (type == null || type.equals("PRG")) list(l.get("programas")).clear();
    }));
    s.on("GET", "/cav", r -> p.progress(s.bearer(r), r.need("id")));
    s.on("PUT", "/cav/sync", p::sync);
  }

  /** A profile of this user, or 404. */
  Map<String, Object> own(Map<String, Object> u, String id) {
    Map<String, Object> p = s.find("profiles", id);
    if (p == null || !Objects.equals(str(u.get("id")), str(p.get("userId")))) throw new Fail(404, err("not_found", "perfil " + id));
    return p;
  }

  List<Object> all(Map<String, Object> u) {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> p : s.items("profiles")) if (Objects.equals(str(u.get("id")), str(p.get("userId")))) out.add(p);
    return out;
  }

  /** Creates a profile (no id) or updates the user's profile with that id; answers all the user's profiles. */
  Object save(Req r) {
    Map<String, Object> u = s.bearer(r), b = map(r.json());
    if (str(b.get("name")) == null || str(b.get("name")).isBlank()) throw new Fail(400, err("invalid_request", "missing name"));
    String id = str(b.get("id"));
    long now = System.currentTimeMillis();
    Map<String, Object> p;
    if (id == null || id.isEmpty() || id.equals("-1")) {
      p = obj("id", s.nextId(), "userId", u.get("id"), "created", now);
      s.items("profiles").add(p);
    } else {
      p = own(u, id);
    }
    for (String k : List.of("name", "avatar")) if (b.containsKey(k)) p.put(k, b.get(k));
    // Parental control sent as null, and so left out, is switched off.
    for (String k : List.of("pc", "pct")) if (b.get(k) != null) p.put(k, b.get(k)); else p.remove(k);
    p.put("modified", now);
    return all(u);
  }

  /** Applies the change, if any, to the profile's list and answers the list. */
  Object myList(Req r, Consumer<Map<String, Object>> change) {
    Map<String, Object> u = s.bearer(r), profile = own(u, r.need("perfilId"));
    Map<String, Object> l = s.<Map<String, Object>>table("myList").computeIfAbsent(str(profile.get("id")),
        k -> obj("videos", new ArrayList<>(), "programas", new ArrayList<>(), "date", 0L));
    if (change != null) {
      change.accept(l);
      l.put("date", System.currentTimeMillis());
    }
    return obj("videos", l.get("videos"), "programas", l.get("programas"), "PerfilId", profile.get("id"),
        "UserId", u.get("id"), "date", l.get("date"));
  }

  Map<String, Object> progress(Map<String, Object> u, String perfilId) {
    Map<String, Object> profile = own(u, perfilId);
    Map<String, Object> cav = s.<Map<String, Object>>table("progress").computeIfAbsent(str(profile.get("id")),
        k -> obj("lastUpdate", 0L, "videos", new ArrayList<>()));
    List<Object> videos = new ArrayList<>(list(cav.get("videos")));
    videos.sort(Comparator.comparingLong(v -> -num(map(v).get("date"))));
    return obj("lastUpdate", cav.get("lastUpdate"), "PerfilId", profile.get("id"), "UserId", num(u.get("id")), "videos", videos);
  }

  /** Merges each profile's progress, the newer date winning per video; answers the last profile's progress. */
  Object sync(Req r) {
    Map<String, Object> u = s.bearer(r);
    Object answer = obj("lastUpdate", 0L, "UserId", num(u.get("id")), "videos", List.of());
    for (Object o : list(r.json())) {
      String id = str(map(o).get("perfilId"));
      progress(u, id);
      Map<String, Object> cav = s.<Map<String, Object>>table("progress").get(id);
      List<Object> videos = list(cav.get("videos"));
      for (Object v : list(map(o).get("videos"))) {
        Map<String, Object> old = null;
        for (Object x : videos) if (Objects.equals(map(x).get("id"), map(v).get("id"))) old = map(x);
        if (old == null || num(map(v).get("date")) >= num(old.get("date"))) {
          videos.remove(old);
          videos.add(v);
        }
      }
      cav.put("lastUpdate", System.currentTimeMillis());
      answer = progress(u, id);
    }
    return answer;
  }
}
