/*
 * Stand-in for the publisher's content server, which is not part of this project: a small HTTP
 * server (JDK only) that answers every URL the app builds from its "server_base_url" setting,
 * computing each answer from the data set in stubs/server/data/content.xml. Sign-in and the
 * access check of a catalog refuse everything; buying answers "unpaid".
 * Start: java stubs/server/src/com/velrotor/stubserver/ContentServer.java [port] [data dir]
 * (defaults 8765 and stubs/server/data). The URL map is in stubs/server/README.md.
 */
package com.velrotor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ContentServer {
    private static final ZoneId ZONE = ZoneId.of("Europe/Copenhagen");
    private static final int PAGE_W = 768, PAGE_H = 1024, IMAGE_W = 800, IMAGE_H = 600;
    private static final int DEFAULT_LIMIT = 20, SEARCH_PAGE_SIZE = 10;

    record Section(String name, int page) {}
    record Article(String ref, int page, String category, int priority, int narrated, String author,
                   String title, String subtitle, String text) {}
    record Issue(String customer, int folder, String name, int color, int catalog, LocalDate date,
                 List<String> tags, int spread, int content, boolean demo, List<Section> sections,
                 List<Article> articles) {
        String titleId() { return customer + "/" + folder; }
        int pages() { return Math.max(4, articles.stream().mapToInt(Article::page).max().orElse(1)); }
    }
    record Rss(String guid, String category, LocalDate date, String time, String image, String title, String description) {}
    record Video(String id, LocalDate date, String title, String description) {}
    record Episode(String id, LocalDate date, int seconds, String title) {}
    record Podcast(String id, String title, String author, List<Episode> episodes) {}

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final LocalDate today = LocalDate.now(ZONE);
    private final List<Issue> issues = new ArrayList<>();
    private final List<Rss> rss = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();
    private final List<Podcast> podcasts = new ArrayList<>();
    private final Map<Integer, String> messages = new LinkedHashMap<>();
    private final List<Map<String, Object>> buyItems = new ArrayList<>();
    private final Map<String, String> webPages = new HashMap<>();
    private final Map<String, String[]> templates = new LinkedHashMap<>();
    private final Map<String, Set<String>> pushRegistrations = new ConcurrentHashMap<>();
    private final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();
    private String playlistId, podcastDirectory, podcastFile;
    private int templateVersion;

    private ContentServer(int port, File dataDir) throws Exception {
        load(new File(dataDir, "content.xml"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static ContentServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public static ContentServer start(int port, File dataDir) throws IOException {
        try {
            return new ContentServer(port, dataDir);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load " + dataDir, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ContentServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Content server stand-in on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- data set

    private void load(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Element t : children(root, "title")) {
            for (Element i : children(t, "issue")) {
                List<Section> sections = children(i, "section").stream()
                        .map(s -> new Section(s.getAttribute("name"), num(s, "page"))).toList();
                List<Article> articles = children(i, "article").stream().map(a -> new Article(a.getAttribute("ref"),
                        num(a, "page"), a.getAttribute("category"), num(a, "priority"), num(a, "narrated"),
                        a.getAttribute("author"), text(a, "title"), text(a, "subtitle"), text(a, "text"))).toList();
                issues.add(new Issue(t.getAttribute("customer"), num(t, "folder"), t.getAttribute("name"),
                        Integer.parseInt(t.getAttribute("color").substring(1), 16), num(i, "catalog"), day(i),
                        split(i.getAttribute("tags")), num(i, "spread"), num(i, "content"),
                        "true".equals(i.getAttribute("demo")), sections, articles));
            }
        }
        issues.sort(NEWEST_FIRST);
        for (Element r : children(first(root, "rss"), "item")) {
            rss.add(new Rss(r.getAttribute("guid"), r.getAttribute("category"), day(r), r.getAttribute("time"),
                    r.getAttribute("image"), text(r, "title"), text(r, "description")));
        }
        Element playlist = first(root, "playlist");
        playlistId = playlist.getAttribute("id");
        for (Element v : children(playlist, "video")) {
            videos.add(new Video(v.getAttribute("id"), day(v), v.getAttribute("title"), v.getAttribute("description")));
        }
        Element pods = first(root, "podcasts");
        podcastDirectory = pods.getAttribute("directory");
        podcastFile = pods.getAttribute("file");
        for (Element p : children(pods, "podcast")) {
            podcasts.add(new Podcast(p.getAttribute("id"), p.getAttribute("title"), p.getAttribute("author"),
                    children(p, "episode").stream().map(e -> new Episode(e.getAttribute("id"), day(e),
                            num(e, "seconds"), e.getAttribute("title"))).toList()));
        }
        for (Element m : children(first(root, "messages"), "message")) {
            messages.put(num(m, "id"), m.getAttribute("text"));
        }
        for (Element b : children(first(root, "buy"), "item")) {
            buyItems.add(obj("id", b.getAttribute("id"), "description", b.getAttribute("description"),
                    "price", b.getAttribute("price"), "currency", b.getAttribute("currency")));
        }
        for (Element w : children(first(root, "web"), "page")) {
            webPages.put(w.getAttribute("name"), "<html><head><title>" + w.getAttribute("title") + "</title></head><body><h1>"
                    + w.getAttribute("title") + "</h1><p>" + w.getTextContent().trim() + "</p></body></html>");
        }
        Element tpl = first(root, "templates");
        templateVersion = num(tpl, "version");
        for (Element f : children(tpl, "file")) {
            templates.put(f.getAttribute("name"), new String[] {f.getAttribute("type"), f.getTextContent()});
        }
    }

    private static final Comparator<Issue> NEWEST_FIRST =
            Comparator.comparing(Issue::date).thenComparing(Issue::catalog).reversed();

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals(name)) list.add(e);
        }
        return list;
    }

    private static Element first(Element parent, String name) {
        return children(parent, name).get(0);
    }

    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? "" : list.get(0).getTextContent().trim();
    }

    private static int num(Element e, String attribute) {
        String v = e.getAttribute(attribute);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private LocalDate day(Element e) {
        return today.plusDays(num(e, "day"));
    }

    private static List<String> split(String csv) {
        if (csv == null || csv.isBlank()) return List.of();
        return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private record Reply(int code, String type, byte[] body) {}

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            reply = route(ex.getRequestURI().getPath(), q, "http://" + (host != null ? host : "127.0.0.1:" + port()));
        } catch (HttpError e) {
            reply = json(e.code, obj("error", e.code == 404 ? "not_found" : "bad_request", "message", e.getMessage()));
        } catch (RuntimeException e) {
            reply = json(400, obj("error", "bad_request", "message", String.valueOf(e.getMessage())));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, head ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private Reply route(String path, Map<String, String> q, String base) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        String p = "/" + String.join("/", s);
        switch (p) {
            case "/api/provisionals": return json(200, provisionals(provisionals(q), base));
            case "/api/related": return json(200, provisionals(related(q), base));
            case "/api/provisional": return json(200, provisionals(single(q).stream().toList(), base));
            case "/api/demo": return json(200, provisionals(select(q.get("title"), null).stream().filter(Issue::demo).toList(), base));
            case "/api/tiles": return json(200, tiles(q, base));
            case "/api/teasers": return json(200, teasers(q, base));
            case "/api/teasers/version": return json(200, obj("version", single(q).map(Issue::content).orElse(0)));
            case "/api/narrated": return json(200, narrated(q, base));
            case "/api/search": return json(200, search(q, base));
            case "/api/dates": return json(200, dates(q));
            case "/api/pull": return json(200, pull(q));
            case "/api/push/register": return json(200, push(q, true));
            case "/api/push/unregister": return json(200, push(q, false));
            case "/api/push/titles": return json(200, push(q, null));
            case "/api/auth/login":
                return json(401, obj("error", "invalid_credentials", "message", "The sign-in service is not available."));
            case "/api/auth/validate": return json(403, obj("error", "no_access", "message", ""));
            case "/api/auth/catalog":
                return json(403, obj("error", "no_access", "message", "You have no access to this publication."));
            case "/api/buy/items": return json(200, obj("items", buyItems));
            case "/api/buy/purchase": return json(200, obj("status", "unpaid", "paid", false));
            case "/api/ads": return json(200, obj("ads", List.of()));
            case "/rss/feed.xml": return xml(rssFeed(base));
            case "/youtube/v3/playlistItems": return youtube(q, base);
            default: break;
        }
        if (s.length == 4 && s[0].equals("content")) return content(s, base);
        if (s.length == 5 && s[0].equals("content") && s[3].equals("pages")) {
            return png(issue(s[1], s[2]).color, PAGE_W, PAGE_H, q, "page" + s[4]);
        }
        if (s.length == 5 && s[0].equals("content") && s[3].equals("images")) {
            return png(issue(s[1], s[2]).color, IMAGE_W, IMAGE_H, q, s[4]);
        }
        if (s.length == 5 && s[0].equals("content") && s[3].equals("audio")) {
            Issue issue = issue(s[1], s[2]);
            Article a = article(issue, s[4].replaceAll("\\.wav$", ""));
            if (a.narrated <= 0) throw new HttpError(404, "No narration");
            return new Reply(200, "audio/wav", wav(a.narrated));
        }
        if (s.length == 4 && s[0].equals("templates")) return template(s);
        if (s.length == 2 && s[0].equals("web") && webPages.containsKey(s[1])) {
            return new Reply(200, "text/html; charset=utf-8", webPages.get(s[1]).getBytes(StandardCharsets.UTF_8));
        }
        if (s.length == 3 && s[0].equals("podcasts") && s[1].equals("feeds")) return xml(podcastFeed(s[2], base));
        if (s.length == 3 && s[0].equals("podcasts") && s[1].equals("episodes")) {
            String id = s[2].replaceAll("\\.wav$", "");
            Episode episode = podcasts.stream().flatMap(pc -> pc.episodes.stream()).filter(e -> e.id.equals(id))
                    .findFirst().orElseThrow(() -> new HttpError(404, "Unknown episode " + id));
            return new Reply(200, "audio/wav", wav(episode.seconds));
        }
        if (s.length == 3 && s[0].equals("podcasts") && s[1].equals(podcastDirectory) && s[2].equals(podcastFile)) {
            return json(200, obj("podcasts", podcasts.stream().map(pc -> obj("id", pc.id, "title", pc.title,
                    "author", pc.author, "feedUrl", base + "/podcasts/feeds/" + pc.id + ".xml",
                    "imageUrl", base + "/images/" + pc.id + ".png")).toList()));
        }
        if (s.length == 3 && s[0].equals("rss") && s[1].equals("items")) return rssPage(s[2]);
        if (s.length == 2 && s[0].equals("images")) return png(s[1].hashCode() & 0x7f7f7f | 0x303030, IMAGE_W, IMAGE_H, q, s[1]);
        throw new HttpError(404, "No such resource: " + path);
    }

    // ---------------------------------------------------------------- issues

    /** Issues of the given comma-separated "customer/folderId" titles (all when empty), newest first. */
    private List<Issue> select(String titles, Predicate<Issue> filter) {
        List<String> wanted = split(titles);
        return issues.stream().filter(i -> wanted.isEmpty() || wanted.contains(i.titleId()))
                .filter(filter == null ? i -> true : filter).collect(Collectors.toList());
    }

    private java.util.Optional<Issue> single(Map<String, String> q) {
        return issues.stream().filter(i -> i.customer.equals(q.getOrDefault("customer", ""))
                && String.valueOf(i.catalog).equals(q.getOrDefault("catalog", ""))).findFirst();
    }

    private Issue issue(String customer, String catalog) {
        return single(Map.of("customer", customer, "catalog", catalog))
                .orElseThrow(() -> new HttpError(404, "Unknown catalog " + customer + "/" + catalog));
    }

    private static Article article(Issue issue, String ref) {
        return issue.articles.stream().filter(a -> a.ref.equals(ref)).findFirst()
                .orElseThrow(() -> new HttpError(404, "Unknown article " + ref));
    }

    private LocalDate date(String value) {
        if (value == null || value.isEmpty() || value.equals("today")) return today;
        if (value.equals("tomorrow")) return today.plusDays(1);
        return LocalDate.parse(value);
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        String v = q.getOrDefault(key, "");
        return v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    private static int limit(Map<String, String> q) {
        int n = intParam(q, "limit", 0);
        return n > 0 ? n : DEFAULT_LIMIT;
    }

    /**
     * direction "past": issues up to the date, newest first; "future": issues from the date on, the
     * nearest first, returned newest first. Both skip the first "offset" issues of the date itself
     * (the caller holds them). Without a direction: the newest issues up to the date, together with
     * up to limit/2 issues after it, newest first.
     */
    private List<Issue> provisionals(Map<String, String> q) {
        LocalDate anchor = date(q.get("date"));
        int limit = limit(q);
        int offset = intParam(q, "offset", 0);
        List<Issue> all = select(q.get("titles"), null);
        String direction = q.getOrDefault("direction", "");
        if (direction.equals("past") || direction.equals("future")) {
            boolean past = direction.equals("past");
            List<Issue> side = all.stream().filter(i -> past ? !i.date.isAfter(anchor) : !i.date.isBefore(anchor))
                    .collect(Collectors.toList());
            if (!past) java.util.Collections.reverse(side);
            int[] skipped = {0};
            List<Issue> page = side.stream().filter(i -> !(i.date.equals(anchor) && skipped[0]++ < offset))
                    .limit(limit).collect(Collectors.toList());
            page.sort(NEWEST_FIRST);
            return page;
        }
        int firstUpTo = 0;
        while (firstUpTo < all.size() && all.get(firstUpTo).date.isAfter(anchor)) firstUpTo++;
        int from = Math.max(0, firstUpTo - limit / 2);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    /**
     * Issues of the titles, without the excluded "customer/catalog" ones, carrying any of "tags"
     * (all of them with tags_mode "all"), all of "match_tags", on one of "dates" when given.
     */
    private List<Issue> related(Map<String, String> q) {
        List<String> exclude = split(q.get("exclude"));
        List<String> tags = split(q.get("tags"));
        List<String> match = split(q.get("match_tags"));
        List<String> dates = split(q.get("dates"));
        boolean all = "all".equalsIgnoreCase(q.get("tags_mode"));
        return select(q.get("titles"), i -> !exclude.contains(i.customer + "/" + i.catalog)
                && (tags.isEmpty() || (all ? i.tags.containsAll(tags) : tags.stream().anyMatch(i.tags::contains)))
                && i.tags.containsAll(match)
                && (dates.isEmpty() || dates.contains(i.date.toString())))
                .stream().limit(limit(q)).toList();
    }

    private Map<String, Object> provisionals(List<Issue> list, String base) {
        return obj("provisionalItems", list.stream().map(i -> provisional(i, base)).toList());
    }

    private Map<String, Object> provisional(Issue i, String base) {
        String dir = base + "/content/" + i.customer + "/" + i.catalog;
        List<Object> frontPages = new ArrayList<>();
        for (Section section : i.sections) {
            frontPages.add(obj("pageNumber", section.page, "images", List.of(
                    image(dir + "/pages/" + section.page + ".png?w=" + PAGE_W / 4, PAGE_W / 4, PAGE_H / 4),
                    image(dir + "/pages/" + section.page + ".png", PAGE_W, PAGE_H))));
        }
        return obj("customer", i.customer, "catalog", i.catalog, "folderId", i.folder,
                "title", i.name + " " + i.date, "publicationDate", i.date.toString(),
                "articlesImported", !i.articles.isEmpty(), "contentVersion", i.content, "spreadVersion", i.spread,
                "frontPages", frontPages);
    }

    private static Map<String, Object> image(String url, int width, int height) {
        return obj("url", url, "width", width, "height", height);
    }

    private Map<String, Object> tiles(Map<String, String> q, String base) {
        List<Object> list = new ArrayList<>();
        for (String title : split(q.get("titles"))) {
            Issue latest = select(title, null).stream().findFirst().orElse(null);
            list.add(obj("title", title, "name", latest == null ? null : latest.name,
                    "provisional", latest == null ? null : provisional(latest, base)));
        }
        return obj("titles", list);
    }

    // ---------------------------------------------------------------- teasers, articles, narration

    private Map<String, Object> teasers(Map<String, String> q, String base) {
        return single(q).map(i -> obj("version", i.content, "teasers", i.articles.stream()
                .sorted(Comparator.comparingInt(Article::priority)).map(a -> teaser(i, a, base)).toList()))
                .orElseGet(() -> obj("version", 0, "teasers", List.of()));
    }

    private Map<String, Object> teaser(Issue i, Article a, String base) {
        String sentence = a.text.contains(". ") ? a.text.substring(0, a.text.indexOf(". ") + 1) : a.text;
        return obj("customer", i.customer, "catalog", i.catalog, "refID", a.ref, "title", a.title,
                "blurb", sentence, "category", a.category, "page", a.page, "priority", a.priority,
                "published", i.date.toString(), "images", articleImages(i, a, base));
    }

    private static List<Object> articleImages(Issue i, Article a, String base) {
        String url = articleImage(i, a, base);
        return List.of(obj("width", IMAGE_W, "height", IMAGE_H, "medium", url + "?w=" + IMAGE_W / 2, "large", url));
    }

    private static String articleImage(Issue i, Article a, String base) {
        return base + "/content/" + i.customer + "/" + i.catalog + "/images/" + a.ref + ".png";
    }

    private Map<String, Object> narrated(Map<String, String> q, String base) {
        return obj("articles", single(q).map(i -> i.articles.stream().filter(a -> a.narrated > 0)
                .sorted(Comparator.comparingInt(Article::priority)).map(a -> obj(
                        "mediaId", i.customer + "/" + i.catalog + "/" + a.ref, "customer", i.customer,
                        "catalog", i.catalog, "title", a.title, "author", a.author,
                        "category", a.category, "page", a.page, "duration", a.narrated, "durationUnit", "SECONDS",
                        "imageUrl", articleImage(i, a, base),
                        "url", base + "/content/" + i.customer + "/" + i.catalog + "/audio/" + a.ref + ".wav"))
                .toList()).orElse(List.of()));
    }

    private Reply content(String[] s, String base) {
        Issue i = issue(s[1], s[2]);
        switch (s[3]) {
            case "catalog.xml": return xml(catalogXml(i, base));
            case "articles.json": return json(200, articlesFile(i, base));
            default: throw new HttpError(404, "No such file " + s[3]);
        }
    }

    private String catalogXml(Issue i, String base) {
        String dir = base + "/content/" + i.customer + "/" + i.catalog;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        x.append("<catalog customer=\"").append(esc(i.customer)).append("\" catalog=\"").append(i.catalog)
                .append("\" folderid=\"").append(i.folder).append("\" title=\"").append(esc(i.name))
                .append("\" published=\"").append(i.date).append("\" pages=\"").append(i.pages())
                .append("\" width=\"").append(PAGE_W).append("\" height=\"").append(PAGE_H)
                .append("\" spreadversion=\"").append(i.spread).append("\" contentversion=\"").append(i.content)
                .append("\" articles=\"").append(dir).append("/articles.json")
                .append("\" template=\"").append(base).append("/templates/").append(esc(i.customer)).append('/')
                .append(i.folder).append("/manifest.json\">\n  <pages>\n");
        for (int p = 1; p <= i.pages(); p++) {
            x.append("    <page number=\"").append(p).append("\" url=\"").append(dir).append("/pages/").append(p)
                    .append(".png\" thumb=\"").append(dir).append("/pages/").append(p).append(".png?w=")
                    .append(PAGE_W / 4).append("\" width=\"").append(PAGE_W).append("\" height=\"").append(PAGE_H).append("\"/>\n");
        }
        x.append("  </pages>\n  <sections>\n");
        for (Section section : i.sections) {
            x.append("    <section name=\"").append(esc(section.name)).append("\" page=\"").append(section.page).append("\"/>\n");
        }
        x.append("  </sections>\n  <articles>\n");
        for (Article a : i.articles) {
            x.append("    <article refid=\"").append(a.ref).append("\" page=\"").append(a.page).append("\" category=\"")
                    .append(esc(a.category)).append("\" priority=\"").append(a.priority).append("\">\n      <title>").append(esc(a.title))
                    .append("</title>\n      <image url=\"").append(articleImage(i, a, base)).append("\" width=\"")
                    .append(IMAGE_W).append("\" height=\"").append(IMAGE_H).append("\"/>\n    </article>\n");
        }
        return x.append("  </articles>\n</catalog>\n").toString();
    }

    private Map<String, Object> articlesFile(Issue i, String base) {
        return obj("articles", i.articles.stream().map(a -> obj("refID", a.ref, "title", a.title,
                "subtitle", a.subtitle, "author", a.author, "category", a.category, "page", a.page,
                "priority", a.priority, "rawContent", Arrays.stream(a.text.split("(?<=\\.) "))
                        .map(t -> "<p>" + esc(t) + "</p>").collect(Collectors.joining()),
                "images", articleImages(i, a, base))).toList());
    }

    private Reply template(String[] s) {
        boolean known = issues.stream().anyMatch(i -> i.customer.equals(s[1]) && String.valueOf(i.folder).equals(s[2]));
        if (!known) throw new HttpError(404, "Unknown title " + s[1] + "/" + s[2]);
        if (s[3].equals("manifest.json")) {
            return json(200, obj("customer", s[1], "folderId", s[2], "version", templateVersion,
                    "files", new ArrayList<>(templates.keySet())));
        }
        String[] file = templates.get(s[3]);
        if (file == null) throw new HttpError(404, "No template file " + s[3]);
        return new Reply(200, file[0] + "; charset=utf-8", file[1].getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- search and dates

    /** Articles holding every word of the query, in the titles and dates asked, newest first. */
    private Map<String, Object> search(Map<String, String> q, String base) {
        List<String> words = Arrays.stream(q.getOrDefault("query", "").toLowerCase(Locale.ROOT).split("\\s+"))
                .filter(w -> !w.isEmpty()).toList();
        if (words.isEmpty()) throw new HttpError(400, "Empty query");
        LocalDate from = q.getOrDefault("date_from", "").isEmpty() ? LocalDate.MIN : LocalDate.parse(q.get("date_from"));
        LocalDate to = q.getOrDefault("date_to", "").isEmpty() ? LocalDate.MAX : LocalDate.parse(q.get("date_to"));
        String customer = q.getOrDefault("customer", ""), catalog = q.getOrDefault("catalog", "");
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Issue i : select(q.get("titles"), i -> !i.date.isBefore(from) && !i.date.isAfter(to)
                && (customer.isEmpty() || i.customer.equals(customer))
                && (catalog.isEmpty() || String.valueOf(i.catalog).equals(catalog)))) {
            for (Article a : i.articles) {
                String all = (a.title + " " + a.subtitle + " " + a.text).toLowerCase(Locale.ROOT);
                if (words.stream().allMatch(all::contains)) {
                    hits.add(obj("customer", i.customer, "catalog", i.catalog, "page", a.page, "title", a.title,
                            "content", snippet(a.text, words), "published", i.date.toString(),
                            "thumb", base + "/content/" + i.customer + "/" + i.catalog + "/pages/" + a.page
                                    + ".png?w=" + PAGE_W / 4));
                }
            }
        }
        int offset = Math.max(0, intParam(q, "offset", 0));
        int end = Math.min(hits.size(), offset + SEARCH_PAGE_SIZE);
        return obj("resultCount", hits.size(), "nextOffset", end < hits.size() ? end : -1,
                "results", offset < end ? hits.subList(offset, end) : List.of());
    }

    private static String snippet(String text, List<String> words) {
        String html = esc(text);
        for (String w : words) {
            html = html.replaceAll("(?i)(" + java.util.regex.Pattern.quote(esc(w)) + ")", "<b>$1</b>");
        }
        return html;
    }

    private Map<String, Object> dates(Map<String, String> q) {
        List<Issue> list = select(q.get("titles"), null);
        Map<String, Object> aggregates = obj("count", list.size());
        if (!list.isEmpty()) {
            aggregates.put("min_date", list.get(list.size() - 1).date.toString());
            aggregates.put("max_date", list.get(0).date.toString());
        }
        return obj("aggregates", aggregates);
    }

    // ---------------------------------------------------------------- messages, push

    /** The newest message with an id above "id" (all when empty), or {"id": null}. */
    private Map<String, Object> pull(Map<String, String> q) {
        int after = intParam(q, "id", 0);
        return messages.keySet().stream().filter(k -> k > after).max(Integer::compare)
                .map(k -> obj("id", k, "message", messages.get(k))).orElseGet(() -> obj("id", null));
    }

    /** Registers (true), unregisters (false) or reads (null) the titles pushed to a token. */
    private Map<String, Object> push(Map<String, String> q, Boolean register) {
        String token = q.getOrDefault("token", "");
        if (token.isEmpty()) throw new HttpError(400, "Missing token");
        Set<String> known = issues.stream().map(Issue::titleId).collect(Collectors.toSet());
        if (Boolean.TRUE.equals(register)) {
            pushRegistrations.put(token, split(q.get("titles")).stream().filter(known::contains)
                    .collect(Collectors.toCollection(LinkedHashSet::new)));
        } else if (Boolean.FALSE.equals(register)) {
            pushRegistrations.remove(token);
        }
        return obj("token", token, "titles", new ArrayList<>(pushRegistrations.getOrDefault(token, Set.of())));
    }

    // ---------------------------------------------------------------- feeds

    private String rssFeed(String base) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
                + "  <title>Velrotor News</title>\n  <link>" + base + "/rss/feed.xml</link>\n"
                + "  <description>News from Velrotor</description>\n");
        for (Rss r : rss) {
            String url = base + "/rss/items/" + r.guid;
            x.append("  <item>\n    <title>").append(esc(r.title)).append("</title>\n    <link>").append(url)
                    .append("</link>\n    <guid isPermaLink=\"false\">").append(esc(r.guid)).append("</guid>\n    <pubDate>")
                    .append(rfc822(r.date, r.time)).append("</pubDate>\n    <category>").append(esc(r.category))
                    .append("</category>\n    <description>").append(esc(r.description)).append("</description>\n");
            if (!r.image.isEmpty()) {
                x.append("    <media:content url=\"").append(base).append("/images/").append(r.image)
                        .append(".png\" medium=\"image\" width=\"").append(IMAGE_W).append("\" height=\"")
                        .append(IMAGE_H).append("\"/>\n");
            }
            x.append("  </item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    private Reply rssPage(String guid) {
        Rss r = rss.stream().filter(item -> item.guid.equals(guid)).findFirst()
                .orElseThrow(() -> new HttpError(404, "Unknown item " + guid));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(r.title) + "</title></head>"
                + "<body><h1>" + esc(r.title) + "</h1><p>" + esc(r.description) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String rfc822(LocalDate date, String time) {
        return date.atTime(java.time.LocalTime.parse(time)).atZone(ZONE)
                .format(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH));
    }

    private String podcastFeed(String file, String base) {
        String id = file.replaceAll("\\.xml$", "");
        Podcast pc = podcasts.stream().filter(p -> p.id.equals(id)).findFirst()
                .orElseThrow(() -> new HttpError(404, "Unknown podcast " + id));
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        x.append("  <title>").append(esc(pc.title)).append("</title>\n  <itunes:author>").append(esc(pc.author))
                .append("</itunes:author>\n  <guid>").append(pc.id).append("</guid>\n  <itunes:image href=\"")
                .append(base).append("/images/").append(pc.id).append(".png\"/>\n");
        for (Episode e : pc.episodes) {
            x.append("  <item>\n    <title>").append(esc(e.title)).append("</title>\n    <guid>").append(e.id)
                    .append("</guid>\n    <pubDate>").append(rfc822(e.date, "06:00")).append("</pubDate>\n    <itunes:author>")
                    .append(esc(pc.author)).append("</itunes:author>\n    <itunes:duration>").append(e.seconds)
                    .append("</itunes:duration>\n    <itunes:image href=\"").append(base).append("/images/").append(e.id)
                    .append(".png\"/>\n    <enclosure url=\"").append(base).append("/podcasts/episodes/").append(e.id)
                    .append(".wav\" type=\"audio/wav\" length=\"").append(44 + e.seconds * 8000)
                    .append("\"/>\n  </item>\n");
        }
        return x.append("</channel>\n</rss>\n").toString();
    }

    /** The items of the playlist, as the YouTube Data API v3 playlistItems call answers them. */
    private Reply youtube(Map<String, String> q, String base) {
        // Any non-empty key passes here, while the YouTube Data API rejects a key it does not
        // know. The part parameter is also ignored and the whole snippet is always sent, whereas
        // the API requires part and returns only the parts it names.
        if (q.getOrDefault("key", "").isEmpty()) {
            // Error bodies here hold only code and message, while the API's error also carries an
            // errors list.
            return json(400, obj("error", obj("code", 400, "message", "API key missing")));
        }
        if (!playlistId.equals(q.get("playlistId"))) {
            return json(404, obj("error", obj("code", 404, "message", "Playlist not found")));
        }
        // pageToken is ignored and no nextPageToken is sent, so a client only ever sees the first
        // maxResults videos, unlike the API, which pages through the whole playlist.
        int limit = Math.min(50, intParam(q, "maxResults", 5));
        List<Object> items = new ArrayList<>();
        for (Video v : videos.stream().limit(limit).toList()) {
            Map<String, Object> thumbs = new LinkedHashMap<>();
            int[][] sizes = {{120, 90}, {320, 180}, {480, 360}, {640, 480}};
            String[] names = {"default", "medium", "high", "standard"};
            for (int n = 0; n < names.length; n++) {
                thumbs.put(names[n], image(base + "/images/" + v.id + ".png?w=" + sizes[n][0] + "&h=" + sizes[n][1],
                        sizes[n][0], sizes[n][1]));
            }
            // Items lack the etag, and the snippet lacks the position and channel fields that the
            // API returns.
            items.add(obj("kind", "youtube#playlistItem", "id", playlistId + "-" + v.id, "snippet", obj(
                    "publishedAt", v.date + "T08:00:00.000Z", "title", v.title, "description", v.description,
                    "playlistId", playlistId, "thumbnails", thumbs,
                    "resourceId", obj("kind", "youtube#video", "videoId", v.id))));
        }
        // The API's list response also carries an etag, which is absent here.
        return json(200, obj("kind", "youtube#playlistItemListResponse", "items", items,
                "pageInfo", obj("totalResults", videos.size(), "resultsPerPage", limit)));
    }

    // ---------------------------------------------------------------- media made by code

    /** A plain image of the colour with a darker band on top; "w"/"h" scale it. */
    private Reply png(int color, int width, int height, Map<String, String> q, String name) {
        int w = intParam(q, "w", width);
        int h = intParam(q, "h", w * height / width);
        if (w <= 0 || h <= 0 || w > 4096 || h > 4096) throw new HttpError(400, "Bad size");
        int shade = Math.abs(name.hashCode()) % 48;
        int c = Math.max(0, ((color >> 16) & 255) - shade) << 16 | Math.max(0, ((color >> 8) & 255) - shade) << 8
                | Math.max(0, (color & 255) - shade);
        byte[] data = imageCache.computeIfAbsent(c + ":" + w + "x" + h, k -> encodePng(c, w, h));
        return new Reply(200, "image/png", data);
    }

    private static byte[] encodePng(int color, int w, int h) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + w * 3];
                for (int y = 0; y < h; y++) {
                    int c = y < h / 8 ? (color >> 1) & 0x7f7f7f : color;
                    for (int x = 0; x < w; x++) {
                        row[1 + x * 3] = (byte) (c >> 16);
                        row[2 + x * 3] = (byte) (c >> 8);
                        row[3 + x * 3] = (byte) c;
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length, true);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue(), true);
    }

    /** A quiet 440 Hz tone: 8 kHz, 8-bit, mono PCM. */
    private static byte[] wav(int seconds) {
        int n = seconds * 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + n, false);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, false);
        out.write(1); out.write(0); out.write(1); out.write(0);
        writeInt(out, 8000, false);
        writeInt(out, 8000, false);
        out.write(1); out.write(0); out.write(8); out.write(0);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, n, false);
        for (int i = 0; i < n; i++) out.write(128 + (int) (20 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v, boolean bigEndian) {
        for (int i = 0; i < 4; i++) out.write(v >> (bigEndian ? 24 - 8 * i : 8 * i));
    }

    // ---------------------------------------------------------------- JSON and XML output

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static Reply json(int code, Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Reply(code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String body) {
        return new Reply(200, "application/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection<?> list) {
            sb.append('[');
            String sep = "";
            for (Object o : list) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
