/*
 * Tests Reseaux's sign-in, NFO fetch and news parsing. The first two run against a TrackerSite on
 * a free port, with the static Reseaux.domaine pointed at it; the third needs only parsed HTML.
 * Each network test stops the server in finally, then calls again to check the result once nothing
 * answers.
 */
package did.t411explorer2;

import static org.junit.Assert.*;

import org.jsoup.Jsoup;
import org.junit.Test;

import tracker.TrackerSite;

/**
 * Reseaux on its own, in a plain JVM, against the stand-in.
 */
public class ReseauxTest {

    @Test
    public void connexion() throws Exception {
        // Port 0 lets the system pick a free port, so domaine can only be built after start, from
        // port().
        TrackerSite site = TrackerSite.start(0);
        Reseaux.domaine = "https://localhost:" + site.port();
        new T411().deletedCookieStore();
        try {
            assertEquals(-1, new Reseaux().connexion("lecteur", "faux"));
            // The accented values go through the form body, which TrackerSite decodes as UTF-8
            // with URLDecoder.
            assertEquals(0, new Reseaux().connexion("élodie", "mot-de-passé"));
            assertEquals(0, new Reseaux().connexion("lecteur", "secret123"));
        } finally {
            site.stop();
        }
        // The server is stopped, so nothing listens; the test expects -2 here, distinct from the
        // -1 of a wrong password.
        assertEquals(-2, new Reseaux().connexion("lecteur", "secret123"));
    }

    @Test
    public void torrentNfo() throws Exception {
        TrackerSite site = TrackerSite.start(0);
        Reseaux.domaine = "https://localhost:" + site.port();
        // As after a sign-in: pages are fetched with the cookies it kept, none needed here.
        new T411().setCookieStore(new java.util.HashMap<String, String>());
        try {
            String nfo = new Reseaux().torrentNfo("3");
            // (?s) lets . cross newlines and \s* allows whitespace between tags in the returned
            // HTML.
            assertTrue(nfo.matches("(?s).*<body><div class=\"block\">\\s*<pre>PETITS ROBOTS 720p - MULTI</pre>\\s*</div></body></html>"));
        } finally {
            site.stop();
        }
        assertNull(new Reseaux().torrentNfo("3"));
    }

    @Test
    public void evaluerNews() {
        // A page without the news wrapper gives null, not an empty list.
        assertNull(new Reseaux().evaluerNews(Jsoup.parse("<p>Aucune news</p>")));
        // The second title has no announce div after it, and only one item is expected, so it must
        // be dropped.
        String page = "<div class=\"accordion newsWrapper\"><h3 class=\"title\">Une</h3><div class=\"announce\">Texte</div>"
                + "<h3 class=\"title\">Sans annonce</h3></div>";
        java.util.List<News> news = new Reseaux().evaluerNews(Jsoup.parse(page));
        assertEquals(1, news.size());
        assertEquals("Une", news.get(0).getTitre());
        assertEquals("Texte", news.get(0).getArticle().trim());
    }
}
