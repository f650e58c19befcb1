/*
 * Stand-in for the app's servers, used in tests: one HTTPS server on port 443 of the address that
 * stubs/hosts maps the app's hosts to (127.0.0.1), answering for every host the app names, from
 * the catalogue stubs/catalog.json:
 * library search and near-me search, the libraries' sign-in pages, holdings, back issues and
 * checkout, edition metadata, generated page and cover images, article HTML and the link resolver.
 * Sign-in and checkout issue tokens that later calls must carry; unknown or expired ones get 401.
 *
 * Tests call StubServer.start() (idempotent). Alone, as root, from the repo root after the build made
 * the keystore (Ctrl-C stops it):
 *   java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs.StubServer
 * It serves until killed. System properties: stub.keystore (default target/stub-keystore.p12, password
 * changeit), stub.tokenTtlSeconds (sign-in tokens, default 3600), stub.loanSeconds (checkouts, default 14 days).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final String API = "https://api.example", CONTENT = "https://content.example";
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger USERS = new AtomicInteger(1000);

    private static HttpsServer server;
    private static Catalog catalog;
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, Loan> loans = new ConcurrentHashMap<>();
    private static volatile String failing;
    private static volatile Map.Entry<String, UnaryOperator<String>> changing;

    /** A sign-in: the token of a user of a library. */
    public static final class Session {
        public final Catalog.Library library;
        public final String userId, groupId, token;
        volatile long expiresAt;

        Session(Catalog.Library library, String userId, String groupId, String token, long expiresAt) {
            this.library = library;
            this.userId = userId;
            this.groupId = groupId;
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    /** A checkout: the edition token that the metadata call carries. */
    public static final class Loan {
        public final Catalog.Library library;
        public final Catalog.Issue issue;
        public final String token;
        volatile long expiresAt;

        Loan(Catalog.Library library, Catalog.Issue issue, String token, long expiresAt) {
            this.library = library;
            this.issue = issue;
            this.token = token;
            this.expiresAt = expiresAt;
        }

        public long expiresAt() { return expiresAt; }
    }

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server listening on https://" + InetAddress.getByName("api.example").getHostAddress() + ":443");
        new CountDownLatch(1).await();
    }

    /** Starts the server once per JVM (class loader); later calls do nothing. Its threads are daemons. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        catalog = Catalog.load();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        final HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        https.createContext("/", StubServer::handle);
        // The dispatcher thread takes its daemon state from the thread that starts it.
        Thread starter = new Thread(https::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = https;
    }

    public static Catalog catalog() { return catalog; }

    /** Expires every sign-in and edition token issued so far: later calls carrying them get 401. */
    public static void expireAllTokens() {
        for (Session session : sessions.values()) session.expiresAt = 0;
        for (Loan loan : loans.values()) loan.expiresAt = 0;
    }

    /** Until called with null, every request whose path contains pathPart ("" = all) gets a 500 with body "error". */
    public static void serverError(String pathPart) {
        failing = pathPart;
    }

    /** Until called with null, the text of every answer whose path contains pathPart goes through how first (a partial or malformed answer). */
    public static void changeAnswers(String pathPart, UnaryOperator<String> how) {
        changing = pathPart == null ? null : new AbstractMap.SimpleImmutableEntry<>(pathPart, how);
    }

    /** What the sign-in page does: a fresh token for a user of the library, or null for an unknown library. */
    public static Session signIn(String netCrmId) {
        Catalog.Library library = catalog.library(netCrmId);
        if (library == null) return null;
        Session session = new Session(library, "u" + USERS.incrementAndGet(), library.netCrmId + "-patrons", newToken(),
                System.currentTimeMillis() + Long.getLong("stub.tokenTtlSeconds", 3600) * 1000);
        sessions.put(session.token, session);
        return session;
    }

    /** The valid session of that token and library (userId/groupId checked when given), else null. */
    static Session session(String libraryId, String userId, String groupId, String token) {
        Session session = sessions.get(token);
        if (session == null || session.expiresAt <= System.currentTimeMillis() || !session.library.netCrmId.equals(libraryId)
                || (userId != null && !session.userId.equals(userId)) || (groupId != null && !session.groupId.equals(groupId))) {
            return null;
        }
        return session;
    }

    /** What the checkout does for a valid session: an edition token, or null if the library does not hold the issue. */
    public static Loan checkout(Session session, String accessionNumber) {
        Catalog.Issue issue = catalog.issue(accessionNumber);
        if (issue == null || !session.library.holds(issue.publication)) return null;
        Loan loan = new Loan(session.library, issue, newToken(),
                System.currentTimeMillis() + Long.getLong("stub.loanSeconds", 14 * 24 * 3600) * 1000);
        loans.put(loan.token, loan);
        return loan;
    }

    private static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, JSON, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String type, String text) {
        return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return text(404, "text/plain; charset=utf-8", "not found");
    }

    private static Reply unauthorized() {
        return json(401, map("title", "Not signed in", "message", "Your sign-in has expired. Please sign in again."));
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = readAll(exchange.getRequestBody());
            String pathPart = failing;
            Reply reply;
            try {
                reply = pathPart != null && path.contains(pathPart) ? text(500, "text/plain; charset=utf-8", "error")
                        : route(exchange.getRequestMethod(), path, new String(body, StandardCharsets.UTF_8));
                Map.Entry<String, UnaryOperator<String>> change = changing;
                if (change != null && path.contains(change.getKey())) {
                    reply = new Reply(reply.status, reply.type,
                            change.getValue().apply(new String(reply.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                reply = text(500, "text/plain; charset=utf-8", "error");
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            System.err.println("stub server: " + e);
        } finally {
            exchange.close();
        }
    }

    private static Reply route(String method, String path, String body) throws Exception {
        String[] p;
        if (method.equals("POST")) {
            if (path.equals("/api/libraries/search")) return librarySearch(body);
            if (path.equals("/api/libraries/search/location")) return nearMe(body);
            return notFound();
        }
        if (!method.equals("GET")) return notFound();
        if ((p = match("/EncodeEdsApiToken/([^/]+)", path)) != null) return signInPage(p[0]);
        if ((p = match("/api/mobile/v2/GetCurrentIssueHoldings/([^/]+)/([^/]+)/([^/]+)/([^/]+)", path)) != null) {
            return holdings(p[0], p[1], p[2], p[3]);
        }
        if ((p = match("/api/mobile/v1/backissues/([^/]+)/([^/]+)/([^/]+)", path)) != null) return backIssues(p[0], p[1], p[2]);
        if ((p = match("/api/mobile/v1/OfflineCheckoutByCuid/([^/]+)/([^/]+)/([^/]+)/([^/]+)/([^/]+)", path)) != null) {
            return checkoutReply(p[0], p[1], p[2], p[3], p[4]);
        }
        if ((p = match("/api/mobile/v1/MetadataWithTokenAuth/(\\d{1,10})/([^/]+)/4", path)) != null) {
            return metadata(Long.parseLong(p[0]), p[1]);
        }
        if ((p = match("/images/cover/([^/]+)\\.png", path)) != null) return cover(p[0]);
        if ((p = match("/images/pages/(\\d{1,12})/(background|foreground)\\.png", path)) != null) {
            return pageImage(Long.parseLong(p[0]), p[1].equals("foreground"));
        }
        if ((p = match("/editorial/(\\d{1,12})\\.html", path)) != null) return article(Long.parseLong(p[0]));
        if ((p = match("/nativeapp/resolveurl/(.*)", path)) != null) return resolve(p[0]);
        return notFound();
    }

    /** The URL-decoded groups if the whole path matches, else null. */
    private static String[] match(String regex, String path) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++) groups[i] = URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), "UTF-8");
        return groups;
    }

    // ---- libraries and sign-in ----

    private static JsonObject jsonBody(String body) {
        JsonElement element = JsonParser.parseString(body.isEmpty() ? "null" : body);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Reply librarySearch(String body) {
        JsonObject request = jsonBody(body);
        String text = request.has("SearchText") && !request.get("SearchText").isJsonNull() ? request.get("SearchText").getAsString() : "";
        return libraries(catalog.search(text));
    }

    private static Reply nearMe(String body) {
        JsonObject request = jsonBody(body);
        if (!request.has("Latitude") || !request.has("Longitude")) return json(400, map("results", new ArrayList<>()));
        double radius = request.has("DistanceRadius") ? request.get("DistanceRadius").getAsDouble() : 30;
        return libraries(catalog.near(request.get("Latitude").getAsDouble(), request.get("Longitude").getAsDouble(), radius));
    }

    private static Reply libraries(List<Catalog.Match> matches) {
        List<Object> results = new ArrayList<>();
        for (Catalog.Match m : matches) {
            Catalog.Library l = m.library;
            results.add(map("libraryName", l.name, "city", l.city, "region", l.region, "postalCode", l.postalCode,
                    "country", l.country, "netCrmId", l.netCrmId, "webAuthUrl", API + "/EncodeEdsApiToken/" + enc(l.netCrmId),
                    "relevancy", m.relevancy));
        }
        return json(200, map("results", results));
    }

    /** The page the sign-in ends on: text/html whose body is the bare JSON of a fresh sign-in. */
    private static Reply signInPage(String netCrmId) {
        Session session = signIn(netCrmId);
        if (session == null) return notFound();
        return text(200, "text/html; charset=utf-8",
                GSON.toJson(map("userId", session.userId, "groupId", session.groupId, "token", session.token)));
    }

    // ---- holdings, back issues, checkout ----

    private static Map<String, Object> summary(Catalog.Issue issue) {
        Catalog.Publication p = issue.publication;
        return map("accessionNumber", issue.accessionNumber, "publicationName", p.name, "publisherName", p.publisher,
                "chronology", issue.date, "displayChronology", issue.displayChronology,
                "coverPageUrl", CONTENT + "/images/cover/" + enc(issue.accessionNumber) + ".png", "issnNumber", p.issn,
                "publicationDescription", p.description, "categories", p.categories);
    }

    private static Reply summaries(List<Catalog.Issue> issues) {
        List<Object> list = new ArrayList<>();
        for (Catalog.Issue issue : issues) list.add(summary(issue));
        return json(200, map("holdings", list));
    }

    private static Reply holdings(String libraryId, String userId, String groupId, String token) {
        Session session = session(libraryId, userId, groupId, token);
        return session == null ? unauthorized() : summaries(catalog.currentIssues(session.library));
    }

    private static Reply backIssues(String libraryId, String token, String accessionNumber) {
        Session session = session(libraryId, null, null, token);
        if (session == null) return unauthorized();
        Catalog.Issue issue = catalog.issue(accessionNumber);
        if (issue == null) return notFound();
        return summaries(session.library.holds(issue.publication) ? catalog.earlierIssues(issue) : new ArrayList<>());
    }

    private static Reply checkoutReply(String libraryId, String userId, String groupId, String token, String accessionNumber) {
        Session session = session(libraryId, userId, groupId, token);
        if (session == null) return unauthorized();
        Loan loan = checkout(session, accessionNumber);
        if (loan == null) {
            Catalog.Issue issue = catalog.issue(accessionNumber);
            String what = issue == null ? "This issue" : issue.title();
            return json(403, map("title", "Not available", "message", what + " is not available at " + session.library.name + "."));
        }
        return json(200, map("editionId", loan.issue.editionId, "token", loan.token, "status", 0,
                "accessionNumber", loan.issue.accessionNumber, "expirationDate", format("yyyy-MM-dd'T'HH:mm:ss'Z'", loan.expiresAt)));
    }

    // ---- edition metadata ----

    private static Reply metadata(long editionId, String token) {
        Loan loan = loans.get(token);
        if (loan == null || loan.expiresAt <= System.currentTimeMillis() || loan.issue.editionId != editionId) {
            return unauthorized();
        }
        Catalog.Issue issue = loan.issue;
        LocalDate date = LocalDate.parse(issue.date);
        List<Object> pageSets = new ArrayList<>();
        for (int set = 0; set < issue.pageSetCount(); set++) {
            List<Object> pages = new ArrayList<>();
            for (int page = 0; page < issue.pages; page++) {
                if (issue.pageSetOf(page) == set) pages.add(page(issue, page));
            }
            pageSets.add(map("id", issue.pageSetId(set), "index", set, "httpLabel", set == 0 ? "Cover" : setLabel(issue, set),
                    "sourceEditionID", editionId, "isViewable", true, "imagePageCollection", pages));
        }
        Map<String, Object> edition = map("editionID", editionId, "publicationID", issue.publication.id,
                "publicationName", issue.publication.name, "titleText", issue.title(), "httpChronology", issue.displayChronology,
                "jsDateValue", date.getYear() + "," + date.getMonthValue() + "," + date.getDayOfMonth(),
                "pageCount", issue.pages, "versionID", 1, "isRestricted", false, "isPublished", true, "userAccessType", 4,
                "representativeCoverPageID", issue.pageId(0), "coverPageSetIndex", 0, "tocPageSetIndex", issue.pageSetCount() > 1 ? 1 : 0,
                "fulfillmentIdentifier", issue.accessionNumber, "pageSetCollection", pageSets);
        return json(200, map("representativeCoverPage", CONTENT + "/images/cover/" + enc(issue.accessionNumber) + ".png",
                "validTill", format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", loan.expiresAt),
                "authorizationResponse", map("expirationDate", format("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ", loan.expiresAt),
                        "hasAccess", true, "displayMessage", "", "accessGrantingToken", token),
                "tableOfContents", map("tocTree", toc(issue)), "edition", edition));
    }

    private static String setLabel(Catalog.Issue issue, int set) {
        StringBuilder label = new StringBuilder();
        for (int page = 0; page < issue.pages; page++) {
            if (issue.pageSetOf(page) == set) label.append(label.length() == 0 ? "" : "-").append(issue.label(page));
        }
        return label.toString();
    }

    private static Map<String, Object> page(Catalog.Issue issue, int page) {
        long pageId = issue.pageId(page);
        String label = issue.label(page);
        List<Object> boxes = new ArrayList<>();
        for (int k = 0; k < issue.links.size(); k++) {
            Catalog.Link link = issue.links.get(k);
            if (!label.equals(link.page)) continue;
            Map<String, Object> item;
            double top;
            if (link.url != null) {
                item = map("id", issue.id(4, k), "type", 1, "linkType", 1, "httpUrl", link.url, "htmlLabel", link.url);
                top = 0.82;
            } else {
                int target = issue.pageOf(link.toPage);
                item = map("id", issue.id(4, k), "type", 5, "linkType", 5, "internalLinkTargetInfo", map("pageSetIndex",
                        issue.pageSetOf(target), "pageIndex", issue.positionInSet(target), "pageLabel", link.toPage));
                top = 0.05;
            }
            boxes.add(map("id", issue.id(3, k), "contentItemID", issue.id(4, k), "imagePageID", pageId, "topLeftX", 0.1,
                    "topLeftY", top, "bottomRightX", 0.9, "bottomRightY", top + 0.13, "millisecondsToCreate", 0, "contentItem", item));
        }
        for (Catalog.Article article : issue.articles) {
            if (!label.equals(article.page)) continue;
            String text = article.text();
            Map<String, Object> item = map("id", article.itemId(), "type", 2, "linkType", 0, "title", article.title,
                    "author", article.author, "snippet", snippet(article), "tocSectionID", article.section + 1,
                    "ordinalInEdition", article.ordinalInEdition, "ordinalInTOCSection", article.ordinalInSection,
                    "wordCount", text.split("\\s+").length, "hasTrueDigitalText", true);
            boxes.add(map("id", article.boxId(), "contentItemID", article.itemId(), "imagePageID", pageId, "topLeftX", 0.08,
                    "topLeftY", 0.25, "bottomRightX", 0.92, "bottomRightY", 0.78, "millisecondsToCreate", 0,
                    "fullTextRemoteUri", CONTENT + "/editorial/" + article.itemId() + ".html", "contentItem", item));
        }
        String base = CONTENT + "/images/pages/" + pageId + "/";
        return map("id", pageId, "pageSetIndex", issue.positionInSet(page), "widthPixels", Images.WIDTH, "heightPixels", Images.HEIGHT,
                "isViewable", true, "pageLabel", map("isNumeric", page > 0, "httpLabel", label, "httpFullPageLabel", label),
                "imageInformation", map("magnifications", Arrays.asList(map("sizeID", 8,
                        "dimensions", map("width", Images.WIDTH, "height", Images.HEIGHT),
                        "uris", Arrays.asList(base + "background.png", base + "foreground.png")))),
                "contentBoxCollection", boxes);
    }

    /** A leaf for the cover, then one section per catalogue section with its articles as leaves. */
    private static List<Object> toc(Catalog.Issue issue) {
        List<Object> tree = new ArrayList<>();
        tree.add(map("description", "Cover", "title", "Cover", "ordinal", 0, "includeInToc", true, "targetLocation", target(issue, 0, 0)));
        for (int s = 0; s < issue.sections.size(); s++) {
            Catalog.Section section = issue.sections.get(s);
            List<Object> leaves = new ArrayList<>();
            for (Catalog.Article article : section.articles) {
                leaves.add(map("title", article.title, "author", article.author, "snippet", snippet(article),
                        "ordinal", article.ordinalInSection, "includeInToc", true,
                        "targetLocation", target(issue, issue.pageOf(article.page), article.itemId())));
            }
            tree.add(map("description", section.title, "title", section.title, "ordinal", s + 1, "includeInToc", true,
                    "subSections", leaves));
        }
        return tree;
    }

    private static Map<String, Object> target(Catalog.Issue issue, int page, long contentItemId) {
        return map("contentItemID", contentItemId, "editionID", issue.editionId, "pageSetIndex", issue.pageSetOf(page),
                "pageIndex", issue.positionInSet(page), "pageLabel", issue.label(page), "pageLabelFormatting", 0);
    }

    /** The first sentence of the article. */
    private static String snippet(Catalog.Article article) {
        String first = article.paragraphs.isEmpty() ? "" : article.paragraphs.get(0);
        int end = first.indexOf(". ");
        return end < 0 ? first : first.substring(0, end + 1);
    }

    // ---- images, articles, link resolver ----

    private static Reply cover(String accessionNumber) throws Exception {
        Catalog.Issue issue = catalog.issue(accessionNumber);
        if (issue == null) return notFound();
        return new Reply(200, "image/png", Images.png(Images.cover(issue.pageId(0), issue.label(0))));
    }

    private static Reply pageImage(long pageId, boolean foreground) throws Exception {
        Catalog.Issue issue = catalog.issueOfPage(pageId);
        if (issue == null) return notFound();
        String label = issue.label((int) (pageId - issue.pageId(0)));
        return new Reply(200, "image/png", Images.png(foreground ? Images.foreground(label) : Images.background(pageId)));
    }

    /** An HTML fragment: the article's paragraphs. */
    private static Reply article(long itemId) {
        Catalog.Article article = catalog.article(itemId);
        if (article == null) return notFound();
        StringBuilder html = new StringBuilder();
        for (String paragraph : article.paragraphs) html.append("<p>").append(escape(paragraph)).append("</p>\n");
        return text(200, "text/html; charset=utf-8", html.toString());
    }

    /** The edition a link names: by ".../edition/{editionId}" or by a path segment that is an accession number. */
    private static Reply resolve(String path) {
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equalsIgnoreCase("edition") && i + 1 < segments.length && segments[i + 1].matches("\\d{1,12}")) {
                Catalog.Issue issue = catalog.edition(Long.parseLong(segments[i + 1]));
                if (issue != null) return text(200, "text/plain; charset=utf-8", issue.editionId + "\n");
            }
            Catalog.Issue issue = catalog.issue(segments[i]);
            if (issue != null) return text(200, "text/plain; charset=utf-8", issue.editionId + "\n");
        }
        return notFound();
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String format(String pattern, long millis) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
    }

    private static String enc(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
