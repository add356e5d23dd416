// Replacement for the app's servers (test code): catalogue, schedules, search, legacy feeds, HLS, app control and push conversions.
package backend;

import static backend.BackendServer.*;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * The player API (/api/v2), recommendations (/api/v1), the Volley element feeds ({"elem":[...]}),
 * app control and the HLS playlists. Image URLs point at /img/ on this server, which has none.
 */
final class Catalogue {

  /** Items a page: more rows than a phone screen shows, so that a list can scroll to the next page. */
  static final int PAGE = 12;
  /** Age level (the app's controloParental values) to the legacy enum name. */
  private static final Map<String, String> AGE = Map.of("TP", "CLASS_TODOS", "AP10", "CLASS_10AP",
      "AP12", "CLASS_12AP", "AP16", "CLASS_16", "AP18", "CLASS_18");

  /** One broadcast: the n-th of a channel's day. */
  record Slot(Map<String, Object> ch, Map<String, Object> prog, long start, long end, int n, LocalDate day) {
  }

  private final BackendServer s;

  private Catalogue(BackendServer s) {
    this.s = s;
  }

  static void register(BackendServer s) {
    Catalogue c = new Catalogue(s);
    c.v2("app/homepage", r -> c.home());
    c.v2("lives", r -> obj("railTitle", "Diretos", "railType", "LIVE", "elems", c.lives()));
    c.v2("programas/todos", r -> obj("elems", c.grid()));
    c.v2("programas/([^/]+)/info", r -> c.details(s.need("programs", r.g(1))));
    c.v2("programas/([^/]+)/(episodios|clips|populares)", r -> c.page(c.vods(c.ofProgram(
        s.need("programs", r.g(1)), r.g(2), r.q("nTemporada"), r.q("query"))), r.q("page")));
    c.v2("vodInfo/([^/]+)", r -> c.vodInfo(s.need("videos", r.g(1))));
    c.v2("channelInfo/([^/]+)", r -> c.live(s.need("channels", r.g(1))));
    c.v2("channel/todos/ultimos", r -> c.latestGrid());
    c.v2("channel/([^/]+)/ultimos", r -> c.page(c.vods(c.ofChannel(s.need("channels", r.g(1)))), r.need("page")));
    c.v2("emissao/atual", r -> c.onAir());
    c.v2("emissao/dia/([^/]+)", c::day);
    c.v2("search", r -> obj("programas", c.page(c.searchPrograms(r), "1"), "vod", c.page(c.searchVods(r), "1")));
    c.v2("search/vod", r -> c.page(c.searchVods(r), r.need("page")));
    c.v2("search/programas", r -> c.page(c.searchPrograms(r), r.need("page")));
    s.on("GET", "/api/v1/recomended", c::recommended);
    s.on("GET", "/authFeeds/public/appControl", c::appControl);
    s.on("GET", "/notification-producer/v1/conversion", r -> {
      r.need("target");
      return obj("id", r.need("id"), "conversions", s.<Long>table("conversions").merge(r.q("id"), 1L, Long::sum));
    });
    s.on("GET", "/hls/([^/]+)\\.m3u8", r -> c.playlist(r.g(1)));
    s.on("GET", "(?:/.*)?/(tv\\.CanalEmissao|tv\\.Programa|Destaque)", c::feed);
    s.on("GET", "(?:/.*)?/Artigo/([^/]+)", r -> obj("elemento", s.need("articles", r.g(1))));
  }

  /** A player API route: platform=android, except the episodes read with a Bearer token. */
  private void v2(String path, Handler h) {
    s.on("GET", "/api/v2/" + path, r -> {
      if (r.q("platform") == null && r.path.endsWith("/episodios")) s.bearer(r);
      else if (!"android".equals(r.q("platform"))) throw new Fail(400, err("invalid_request", "platform"));
      return h.handle(r);
    });
  }

  Map<String, Object> prog(Map<String, Object> v) {
    return s.need("programs", str(v.get("programa")));
  }

  /** The rights of a channel, program or video; a video without its own has its program's. */
  static String rights(BackendServer s, Map<String, Object> item) {
    Object own = item.get("rights");
    return str(own == null && item.get("programa") != null ? s.need("programs", str(item.get("programa"))).get("rights") : own);
  }

  /** Videos that pass the test, newest first. */
  List<Map<String, Object>> select(Predicate<Map<String, Object>> test) {
    List<Map<String, Object>> out = new ArrayList<>(s.items("videos"));
    out.removeIf(test.negate());
    out.sort(Comparator.comparingLong(v -> num(v.get("daysAgo"))));
    return out;
  }

  /** A program's episodios, clips, trailer or populares (all but the trailer, most viewed first). */
  List<Map<String, Object>> ofProgram(Map<String, Object> p, String type, String season, String query) {
    List<Map<String, Object>> out = select(v -> p.get("id").equals(v.get("programa"))
        && (type.equals("populares") ? !"trailer".equals(v.get("tipo")) : type.equals(v.get("tipo")))
        && (season == null || season.equals(str(v.get("temporada"))))
        && (query == null || norm(v.get("titulo")).contains(norm(query))));
    if (type.equals("populares")) out.sort(Comparator.comparingLong(v -> -num(v.get("views"))));
    return out;
  }

  List<Map<String, Object>> ofChannel(Map<String, Object> ch) {
    return select(v -> list(prog(v).get("canais")).contains(ch.get("id")));
  }

  TreeSet<Long> seasons(Map<String, Object> p) {
    TreeSet<Long> out = new TreeSet<>();
    for (Map<String, Object> v : ofProgram(p, "episodios", null, null)) out.add(num(v.get("temporada")));
    return out;
  }

  List<Map<String, Object>> tagged(String tag) {
    List<Map<String, Object>> out = new ArrayList<>(s.items("channels"));
    out.removeIf(ch -> !list(ch.get("tags")).contains(tag));
    return out;
  }

  /** Page n (from 1) of the server's page size; without a page, all in one. */
  Map<String, Object> page(List<?> all, String n) {
    int size = n == null ? Math.max(1, all.size()) : s.pageSize, p = n == null ? 1 : Math.max(1, Integer.parseInt(n));
    List<?> elems = all.subList(Math.min(all.size(), (p - 1) * size), Math.min(all.size(), p * size));
    return obj("currentPage", p, "totalPages", (all.size() + size - 1) / size, "totalResults", all.size(),
        "currentPageSize", elems.size(), "elems", new ArrayList<>(elems));
  }

  static String norm(Object o) {
    return Normalizer.normalize(Objects.toString(o, ""), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
  }

  /** Whether item passes every filter of the feeds' syntax (see test); keys starting "_" are options. */
  static boolean matches(Map<String, Object> item, Map<String, ?> filter) {
    for (Map.Entry<String, ?> e : filter.entrySet()) {
      String k = e.getKey();
      if (k.startsWith("_") && !k.equals("_ctag")) continue;
      Object f = item;
      for (String part : (k.equals("_ctag") ? "ctags" : k).split("\\.")) f = f instanceof Map<?, ?> m ? m.get(part) : null;
      for (Object v : e.getValue() instanceof List<?> l ? l : List.of(e.getValue())) if (!test(f, str(v))) return false;
    }
    return true;
  }

  /** One filter value: a|b alternatives of x, NE::x, NENULL::, LE::t or GE::t (agora = now), ::nullable. */
  private static boolean test(Object f, String v) {
    for (String alt : v.split("\\|")) {
      boolean nullable = alt.endsWith("::nullable"), ok;
      if (nullable) alt = alt.substring(0, alt.length() - 10);
      if (alt.startsWith("NENULL::")) ok = f != null;
      else if (f == null) ok = nullable || alt.startsWith("NE::");
      else if (alt.startsWith("NE::")) ok = !has(f, alt.substring(4));
      else if (alt.startsWith("LE::") || alt.startsWith("GE::")) {
        long a = num(f), b = alt.endsWith("agora") ? System.currentTimeMillis() : Long.parseLong(alt.substring(4));
        ok = alt.startsWith("LE") ? a <= b : a >= b;
      } else ok = has(f, alt);
      if (ok) return true;
    }
    return false;
  }

  private static boolean has(Object f, String v) {
    return f instanceof List<?> l ? l.stream().anyMatch(x -> v.equals(str(x))) : v.equals(str(f));
  }

  String img(Object id, String kind) {
    return s.url() + "/img/" + id + "-" + kind + ".png";
  }

  String hls(Object id) {
    return s.url() + "/hls/" + id + ".m3u8";
  }

  String label(Map<String, Object> p) {
    return str(map(s.state.get("categories")).getOrDefault(str(p.get("categoria")), p.get("categoria")));
  }

  static long date(Map<String, Object> v) {
    return ms(LocalDate.now().minusDays(num(v.get("daysAgo"))).atTime(20, 0));
  }

  static long ms(LocalDateTime t) {
    return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  static Map<String, Object> season(Map<String, Object> p, Object n) {
    return obj("id", p.get("id") + "-t" + n, "titulo", "Temporada " + n, "numero", n);
  }

  // ---------------------------------------------------------------- v2 shapes

  Map<String, Object> progModel(Map<String, Object> p, String type) {
    Object id = p.get("id");
    TreeSet<Long> seasons = seasons(p);
    return obj("id", id, "idPrograma", id, "titulo", p.get("titulo"), "capaHorizontal", img(id, "h"),
        "capaVertical", img(id, "v"), "tipoDestaque", type, "anoProducao", p.get("ano"), "categoria", label(p),
        "genero", p.get("genero"), "temporada", seasons.isEmpty() ? null : str(seasons.last()));
  }

  Map<String, Object> vod(Map<String, Object> v) {
    Map<String, Object> p = prog(v);
    Object id = v.get("id"), n = v.get("temporada");
    return obj("id", id, "url", hls(id), "titulo", v.get("titulo"), "temporada", n, "episodio", v.get("episodio"),
        "tituloPrograma", p.get("titulo"), "programa", p.get("id"), "capa", img(id, "h"), "data", date(v),
        "temporadaTitulo", n == null ? null : "Temporada " + n, "integra", "episodios".equals(v.get("tipo")),
        "filme", "FILME".equals(p.get("categoria")), "sinopse", p.get("sinopse"), "duracao", v.get("duracao"),
        "controloParental", p.get("pc"), "generoPrograma", p.get("genero"), "categoriaPrograma", label(p),
        "capaProgramaVertical", img(p.get("id"), "v"), "isPremium", "subscriber".equals(rights(s, v)),
        "isExclusivo", list(p.get("canais")).contains("TVI_PLAYER"));
  }

  List<Object> vods(List<Map<String, Object>> videos) {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> v : videos) out.add(vod(v));
    return out;
  }

  Object vodInfo(Map<String, Object> v) {
    Map<String, Object> m = vod(v), p = prog(v);
    m.put("episodios", vods(ofProgram(p, "episodios", str(v.get("temporada")), null)));
    m.put("populares", page(vods(ofProgram(p, "populares", null, null)), "1").get("elems"));
    return m;
  }

  Object details(Map<String, Object> p) {
    Object id = p.get("id");
    List<Object> seasons = new ArrayList<>();
    for (Long n : seasons(p)) seasons.add(season(p, n));
    List<Map<String, Object>> trailer = ofProgram(p, "trailer", null, null);
    return obj("id", id, "link", s.url() + "/programas/" + id, "titulo", p.get("titulo"), "antetitulo", label(p),
        "capaHorizontal", img(id, "h"), "capaVertical", img(id, "v"), "categoria", label(p),
        "classificacaoEtaria", obj("label", "TP".equals(p.get("pc")) ? "Todos" : str(p.get("pc")).substring(2) + "AP", "description", AGE.get(str(p.get("pc")))),
        "anoProducao", p.get("ano"), "sinopse", p.get("sinopse"), "temporadas", seasons,
        "direitos", p.getOrDefault("direitos", obj("semDireitosLive", false, "semDireitosVod", false)),
        "trailer", trailer.isEmpty() ? null : vod(trailer.get(0)),
        "episodios", page(vods(ofProgram(p, "episodios", null, null)), "1"),
        "clips", page(vods(ofProgram(p, "clips", null, null)), "1"),
        "populares", page(vods(ofProgram(p, "populares", null, null)), "1"));
  }

  /** A featured item as a v2 DestaqueItem or (legacy) as a Volley Destaque. */
  Map<String, Object> destaque(Map<String, Object> d, boolean legacy, int position) {
    boolean vod = "VOD".equals(d.get("tipo"));
    Object id = d.get("id");
    Map<String, Object> item = s.need(vod ? "videos" : "programs", str(id)), p = vod ? prog(item) : item;
    return !legacy ? obj("id", id, "titulo", item.get("titulo"), "capa", img(id, "h"), "logoPrograma",
        img(p.get("id"), "logo"), "idPrograma", p.get("id"), "tipoDestaque", d.get("tipo"))
        : obj("id", id, "anteTitulo", d.get("anteTitulo"), "titulo", item.get("titulo"),
        "caminho", vod ? hls(id) : s.url() + "/programas/" + p.get("id"), "capa", capa(id, "h"),
        "programa", legacyProgram(p), "multimedias", vod ? List.of(obj("tipoMultimedia", "VIDEO", "id", id,
        "titulo", item.get("titulo"), "duracao", item.get("duracao"), "videoUrl", hls(id))) : null,
        "ctags", d.get("ctags"), "posicao", position, "ativo", true);
  }

  /** The rails of the data's "home", each filled by its type and filter. */
  Object home() {
    List<Object> rails = new ArrayList<>();
    for (Map<String, Object> rail : s.items("home")) {
      String type = str(rail.get("railType"));
      Map<String, Object> f = map(rail.get("filter"));
      List<Object> elems = new ArrayList<>();
      switch (type) {
        case "LIVE" -> elems.addAll(lives());
        case "DESTAQUE" -> s.items("featured").forEach(d -> elems.add(destaque(d, false, 0)));
        case "PROGRAMA", "TEMPORADA" -> s.items("programs").forEach(p -> {
          if (matches(p, f)) elems.add(progModel(p, type));
        });
        default -> elems.addAll(vods(select(v -> matches(v, f))));
      }
      long limit = rail.get("limit") == null ? elems.size() : num(rail.get("limit"));
      rails.add(obj("railTitle", rail.get("railTitle"), "railType", type,
          "elems", new ArrayList<>(elems.subList(0, (int) Math.min(limit, elems.size())))));
    }
    return obj("elems", rails);
  }

  /** Per channel, its programs in one rail per category. */
  List<Object> grid() {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> ch : tagged("tviplayer_programas")) {
      Map<String, List<Object>> byCategory = new LinkedHashMap<>();
      for (Map<String, Object> p : s.items("programs")) {
        if (list(p.get("canais")).contains(ch.get("id"))) {
          byCategory.computeIfAbsent(label(p), k -> new ArrayList<>()).add(progModel(p, "PROGRAMA"));
        }
      }
      List<Object> rails = new ArrayList<>();
      byCategory.forEach((k, v) -> rails.add(obj("railTitle", k, "railType", "PROGRAMA", "elems", v)));
      out.add(obj("title", ch.get("id"), "elems", rails));
    }
    return out;
  }

  List<Object> latestGrid() {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> ch : tagged("tviplayer_ultimos")) {
      out.add(obj("id", ch.get("id"), "title", ch.get("titulo"), "elems", List.of(obj("railTitle", "Últimos",
          "railType", "VOD", "elems", page(vods(ofChannel(ch)), "1").get("elems")))));
    }
    return out;
  }

  List<Object> searchPrograms(Req r) {
    String q = norm(r.need("query"));
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> p : s.items("programs")) if (norm(p.get("titulo")).contains(q)) out.add(progModel(p, "PROGRAMA"));
    return out;
  }

  List<Object> searchVods(Req r) {
    String q = norm(r.need("query"));
    return vods(select(v -> norm(v.get("titulo")).contains(q) || norm(prog(v).get("titulo")).contains(q)));
  }

  /** Other videos of the same program, then the editorial list, without the one asked about. */
  Object recommended(Req r) {
    r.need("project");
    Map<String, Object> v = s.need("videos", r.need("mid"));
    List<Map<String, Object>> out = select(x -> x != v && x.get("programa").equals(v.get("programa")) && !"trailer".equals(x.get("tipo")));
    for (Object id : list(s.state.get("recommended"))) {
      Map<String, Object> x = s.find("videos", str(id));
      if (x != null && x != v && !out.contains(x)) out.add(x);
    }
    return vods(out.subList(0, Math.min(10, out.size())));
  }

  Object appControl(Req r) {
    Map<String, Object> c = map(s.state.get("appControl"));
    if (!r.need("app").equalsIgnoreCase(str(c.get("app"))) || !r.need("os").equalsIgnoreCase(str(c.get("os")))) {
      throw new Fail(404, err("not_found", "no app control for " + r.q("app") + " " + r.q("os")));
    }
    r.need("version");
    return obj("app", c.get("app"), "os", c.get("os"), "message", Objects.toString(c.get("message"), ""),
        "version", c.get("version"), "status", APP_STATUS.indexOf(str(c.get("status"))));
  }

  // ---------------------------------------------------------------- lives and schedules

  /** The broadcast day now: before the channel's day start it is still yesterday. */
  static LocalDate today(Map<String, Object> ch) {
    LocalDateTime now = LocalDateTime.now();
    return now.toLocalTime().isBefore(LocalTime.parse(str(ch.get("dayStart")))) ? now.toLocalDate().minusDays(1) : now.toLocalDate();
  }

  /** A channel's day: its slots [program, minutes] repeated from dayStart to the next day's start. */
  List<Slot> schedule(Map<String, Object> ch, LocalDate day) {
    List<Slot> out = new ArrayList<>();
    List<Object> slots = list(ch.get("slots"));
    LocalTime start = LocalTime.parse(str(ch.get("dayStart")));
    long t = ms(day.atTime(start)), end = ms(day.plusDays(1).atTime(start));
    for (int n = 0; t < end && !slots.isEmpty(); n++) {
      List<Object> slot = list(slots.get(n % slots.size()));
      long e = Math.min(end, t + num(slot.get(1)) * 60_000L);
      out.add(new Slot(ch, s.need("programs", str(slot.get(0))), t, e, n, day));
      t = e;
    }
    return out;
  }

  Slot current(Map<String, Object> ch) {
    long now = System.currentTimeMillis();
    for (Slot x : schedule(ch, today(ch))) if (x.start() <= now && now < x.end()) return x;
    return null;
  }

  List<Object> lives() {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> ch : tagged("tviplayer_live")) out.add(live(ch));
    return out;
  }

  Map<String, Object> live(Map<String, Object> ch) {
    Object id = ch.get("id");
    Map<String, Object> m = obj("titulo", ch.get("titulo"), "id", id, "url", hls(id), "previewUrl", hls(id),
        "logo", img(id, "logo"), "pubDai", false);
    Slot x = current(ch);
    if (x != null) {
      m.putAll(obj("programa", progModel(x.prog(), "PROGRAMA"), "currentProgram", x.prog().get("titulo"),
          "capaCurrentProgram", img(x.prog().get("id"), "h"), "inicioEmissao", x.start(), "finalEmissao", x.end(),
          "progresso", (System.currentTimeMillis() - x.start()) * 100 / (x.end() - x.start())));
    }
    return m;
  }

  List<Object> onAir() {
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> ch : s.items("channels")) {
      Slot x = current(ch);
      if (x != null) out.add(emissao(x));
    }
    return out;
  }

  /** The day asked for (data=yyyy-MM-dd) if within the guide's 7 days either side of today. */
  Object day(Req r) {
    Map<String, Object> ch = s.need("channels", r.g(1));
    LocalDate d = LocalDate.parse(r.need("data"));
    List<Object> out = new ArrayList<>();
    if (Math.abs(d.toEpochDay() - today(ch).toEpochDay()) <= 7) for (Slot x : schedule(ch, d)) out.add(emissao(x));
    return out;
  }

  /** A live playlist (3 segments at the current sequence) for a channel, a whole one for a video. */
  Object playlist(String id) {
    StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
    Map<String, Object> v = s.find("videos", id);
    long first = 0, last = v == null ? 0 : (num(v.get("duracao")) + 9) / 10;
    if (v == null) {
      s.need("channels", id);
      last = 3 + (first = System.currentTimeMillis() / 10_000);
      b.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
    }
    // The segment paths listed here match no route of this server, so fetching one ends in 404 in
    // this stub, unlike a real HLS source, which serves every segment its playlist lists.
    for (long k = first; k < last; k++) b.append("#EXTINF:10.0,\n").append(id).append('/').append(k).append(".ts\n");
    if (v != null) b.append("#EXT-X-ENDLIST\n");
    return new Raw("application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
  }

  // ---------------------------------------------------------------- legacy (org.json) shapes

  /** A Volley feed: the items of the element type, filtered, ordered (_ordenar) and paged (_quantidade, _pagina). */
  Object feed(Req r) {
    List<Map<String, Object>> all = new ArrayList<>();
    switch (r.g(1)) {
      case "tv.CanalEmissao" -> s.items("channels").forEach(ch -> all.add(legacyChannel(ch)));
      case "tv.Programa" -> s.items("programs").forEach(p -> all.add(legacyProgram(p)));
      default -> s.items("featured").forEach(d -> all.add(destaque(d, true, all.size() + 1)));
    }
    all.removeIf(m -> !matches(m, r.query));
    String order = r.q("_ordenar");
    if (order != null) {
      String key = order.replaceFirst("^-", "").replace(".untouched", "");
      Comparator<Map<String, Object>> cmp = Comparator.comparing(m -> {
        Object o = m.get(key);
        return o instanceof Number n ? String.format("%020d", n.longValue()) : norm(o);
      });
      all.sort(order.startsWith("-") ? cmp.reversed() : cmp);
    }
    int n = r.q("_quantidade") == null ? 20 : Integer.parseInt(r.q("_quantidade"));
    int p = r.q("_pagina") == null ? 1 : Integer.parseInt(r.q("_pagina"));
    return obj("elem", n < 0 ? all : all.subList(Math.min(all.size(), (p - 1) * n), Math.min(all.size(), p * n)));
  }

  Map<String, Object> capa(Object id, String kind) {
    return obj("id2", id + "-" + kind, "titulo", id, "tipoMultimedia", "IMAGEM", "caminhoAbsoluto", img(id, kind));
  }

  Map<String, Object> legacyChannel(Map<String, Object> ch) {
    Object id = ch.get("id");
    LocalTime start = LocalTime.parse(str(ch.get("dayStart")));
    return obj("id", id, "idCanal", id, "caminho", id, "label", ch.get("titulo"), "titulo", ch.get("titulo"),
        "numero", ch.get("numero"), "horasInicio", start.getHour(), "minutosInicio", start.getMinute(),
        "videoUrl", hls(id), "capa", capa(id, "logo"), "palavrasChaveControlo", ch.get("tags"), "ativo", true);
  }

  Map<String, Object> legacyProgram(Map<String, Object> p) {
    Object id = p.get("id");
    return obj("id", id, "titulo", p.get("titulo"), "tituloPortugues", p.get("titulo"), "texto", p.get("sinopse"),
        "sinopse", p.get("sinopse"), "categoria", p.get("categoria"), "genero", p.get("genero"),
        "classificacaoEtaria", AGE.get(str(p.get("pc"))), "capa", capa(id, "h"), "capa2", capa(id, "v"),
        "capaVertical", capa(id, "v"), "canais", p.get("canais"),
        "direitos", p.getOrDefault("direitos", obj("semDireitosLive", false, "semDireitosVod", false)));
  }

  /** A broadcast; its episode is picked from the program's episodes by day and position. */
  Map<String, Object> emissao(Slot x) {
    Map<String, Object> p = x.prog();
    List<Map<String, Object>> episodes = ofProgram(p, "episodios", null, null);
    Map<String, Object> ep = episodes.isEmpty() ? null : episodes.get((int) ((x.day().toEpochDay() + x.n()) % episodes.size()));
    return obj("id", x.ch().get("id") + "-" + x.day() + "-" + x.n(), "titulo", p.get("titulo"), "data", x.start(),
        "dataFim", x.end(), "canal", x.ch().get("id"), "texto", p.get("sinopse"), "programa", legacyProgram(p),
        "temporada", ep == null ? null : season(p, ep.get("temporada")), "episodio", ep == null ? null
            : obj("id", ep.get("id"), "titulo", ep.get("titulo"), "numero", ep.get("episodio"), "capa", capa(ep.get("id"), "h")));
  }
}
