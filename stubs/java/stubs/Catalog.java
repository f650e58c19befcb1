/*
 * Stand-in for the app's servers, used in tests: the catalogue (stubs/catalog.json) that StubServer
 * serves, with the lookups and the library searches it runs on it.
 * Start the server alone: see StubServer.java.
 */
package stubs;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Catalog {

    public List<Library> libraries = new ArrayList<>();
    public List<Publication> publications = new ArrayList<>();

    private final transient Map<String, Library> librariesById = new HashMap<>();
    private final transient Map<String, Issue> issuesByAccession = new HashMap<>();
    private final transient Map<Long, Issue> issuesByEdition = new HashMap<>();
    private final transient Map<Long, Issue> issuesByPageId = new HashMap<>();
    private final transient Map<Long, Article> articlesByItemId = new HashMap<>();

    public static class Library {
        public String name, city, region, postalCode, country, netCrmId;
        public double latitude, longitude;
        public List<String> holds = new ArrayList<>();

        public boolean holds(Publication publication) {
            return holds.contains(publication.issn);
        }
    }

    public static class Publication {
        public long id;
        public String name, publisher, issn, description;
        public List<String> categories = new ArrayList<>();
        public List<Issue> issues = new ArrayList<>();
    }

    /** Page labels are "Cover", "2", "3"...; page sets are the cover alone, then spreads of two. */
    public static class Issue {
        public String accessionNumber, date, displayChronology;
        public long editionId;
        public int pages;
        public List<Link> links = new ArrayList<>();
        public List<Section> sections = new ArrayList<>();
        public transient Publication publication;
        public transient List<Article> articles = new ArrayList<>();

        /** Ids unique across editions and below 2^31: the edition id times 1000 plus a kind and an index. */
        public long id(int kind, int index) { return editionId * 1000 + kind * 100 + index; }
        public long pageSetId(int set) { return id(1, set); }
        public long pageId(int page) { return id(2, page); }
        public int pageSetCount() { return 1 + pages / 2; }
        public int pageSetOf(int page) { return (page + 1) / 2; }
        public int positionInSet(int page) { return page == 0 ? 0 : (page + 1) % 2; }
        public String label(int page) { return page == 0 ? "Cover" : String.valueOf(page + 1); }
        public int pageOf(String label) { return "Cover".equals(label) ? 0 : Integer.parseInt(label) - 1; }
        public String title() { return publication.name + " - " + displayChronology; }
    }

    public static class Link {
        public String page, toPage, url;
    }

    public static class Section {
        public String title;
        public List<Article> articles = new ArrayList<>();
    }

    public static class Article {
        public String title, author, page;
        public List<String> paragraphs = new ArrayList<>();
        public transient Issue issue;
        public transient int section, ordinalInSection, ordinalInEdition;

        public long itemId() { return issue.id(6, ordinalInEdition); }
        public long boxId() { return issue.id(5, ordinalInEdition); }
        public String text() { return String.join(" ", paragraphs); }
    }

    /** stubs/catalog.json from the class path, else from the working directory (repo root). */
    public static Catalog load() throws Exception {
        InputStream in = Catalog.class.getResourceAsStream("/catalog.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs", "catalog.json"));
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Catalog catalog = new Gson().fromJson(reader, Catalog.class);
            catalog.index();
            return catalog;
        }
    }

    private void index() {
        for (Library library : libraries) librariesById.put(library.netCrmId, library);
        for (Publication publication : publications) {
            for (Issue issue : publication.issues) {
                issue.publication = publication;
                issuesByAccession.put(issue.accessionNumber, issue);
                issuesByEdition.put(issue.editionId, issue);
                for (int page = 0; page < issue.pages; page++) issuesByPageId.put(issue.pageId(page), issue);
                for (int s = 0; s < issue.sections.size(); s++) {
                    List<Article> sectionArticles = issue.sections.get(s).articles;
                    for (int a = 0; a < sectionArticles.size(); a++) {
                        Article article = sectionArticles.get(a);
                        article.issue = issue;
                        article.section = s;
                        article.ordinalInSection = a;
                        article.ordinalInEdition = issue.articles.size();
                        issue.articles.add(article);
                        articlesByItemId.put(article.itemId(), article);
                    }
                }
            }
        }
    }

    public Library library(String netCrmId) { return librariesById.get(netCrmId); }
    public Issue issue(String accessionNumber) { return issuesByAccession.get(accessionNumber); }
    public Issue edition(long editionId) { return issuesByEdition.get(editionId); }
    public Issue issueOfPage(long pageId) { return issuesByPageId.get(pageId); }
    public Article article(long itemId) { return articlesByItemId.get(itemId); }

    /** The newest issue of each publication the library holds, newest first. */
    public List<Issue> currentIssues(Library library) {
        List<Issue> current = new ArrayList<>();
        for (Publication publication : publications) {
            if (!library.holds(publication)) continue;
            Issue newest = null;
            for (Issue issue : publication.issues) {
                if (newest == null || issue.date.compareTo(newest.date) > 0) newest = issue;
            }
            if (newest != null) current.add(newest);
        }
        current.sort(Comparator.comparing((Issue issue) -> issue.date).reversed());
        return current;
    }

    /** The issues of the same publication published before the given one, newest first. */
    public List<Issue> earlierIssues(Issue of) {
        List<Issue> earlier = new ArrayList<>();
        for (Issue issue : of.publication.issues) {
            if (issue.date.compareTo(of.date) < 0) earlier.add(issue);
        }
        earlier.sort(Comparator.comparing((Issue issue) -> issue.date).reversed());
        return earlier;
    }

    /** A library found by a search, with its relevancy. */
    public static class Match {
        public final Library library;
        public final double relevancy;

        Match(Library library, double relevancy) {
            this.library = library;
            this.relevancy = relevancy;
        }
    }

    /**
     * Libraries matching every word of the text in their name or place, most relevant first: a
     * whole-word match counts twice a prefix, a word of the name counts three times one of the city
     * and six times one of region, postal code or country. Relevancy is a fraction of the best possible.
     */
    public List<Match> search(String text) {
        List<String> words = new ArrayList<>();
        for (String word : (text == null ? "" : text).toLowerCase(Locale.US).split("[\\s-]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        List<Match> matches = new ArrayList<>();
        if (words.isEmpty()) return matches;
        for (Library library : libraries) {
            double score = 0;
            for (String word : words) {
                double best = Math.max(Math.max(score(word, library.name, 3), score(word, library.city, 2)),
                        Math.max(score(word, library.region, 1), Math.max(score(word, library.postalCode, 1), score(word, library.country, 1))));
                if (best == 0) {
                    score = 0;
                    break;
                }
                score += best;
            }
            if (score > 0) matches.add(new Match(library, Math.round(score / (words.size() * 6.0) * 100) / 100.0));
        }
        matches.sort(Comparator.comparingDouble((Match m) -> -m.relevancy).thenComparing(m -> m.library.name));
        return matches;
    }

    private static double score(String word, String field, int weight) {
        double best = 0;
        for (String part : field.toLowerCase(Locale.US).split("[\\s-]+")) {
            if (part.equals(word)) return 2 * weight;
            if (part.startsWith(word)) best = weight;
        }
        return best;
    }

    /** Libraries within radius miles of the point, nearest first; relevancy is 1 at the point, 0 at the radius. */
    public List<Match> near(double latitude, double longitude, double radius) {
        List<Match> matches = new ArrayList<>();
        for (Library library : libraries) {
            double distance = miles(latitude, longitude, library.latitude, library.longitude);
            if (distance <= radius) matches.add(new Match(library, Math.round((1 - distance / radius) * 1000) / 1000.0));
        }
        matches.sort(Comparator.comparingDouble((Match m) -> -m.relevancy));
        return matches;
    }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }
}
