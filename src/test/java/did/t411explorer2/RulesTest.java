/*
 * Checks rules that need no network: TorrentComparator ordering for every Filtre, and Torrent's
 * conversion of age and size text into minutes and bytes. It also checks CategorieListe lookups
 * with their fallbacks, and which cookies T411 keeps.
 */
package did.t411explorer2;

import static org.junit.Assert.*;

import did.t411explorer2.Enum.Filtre;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

/**
 * The rules that the listing, sorting, filtering and sign-in rest on.
 */
public class RulesTest {

    @Test
    public void comparateurSurChaqueChamp() {
        // The two torrents differ in every argument except 631 and the empty string. "alpha"
        // before "Beta" holds only if text is compared ignoring case, since 'a' (97) sorts after
        // 'B' (66) in plain String order.
        Torrent petit = new Torrent(1, "//a", "alpha", "", 631, "2 heures", 1, 1, 1, "1 MB", 1);
        Torrent grand = new Torrent(2, "//b", "Beta", "", 631, "3 jours", 2, 2, 2, "1 GB", 2);
        for (Filtre filtre : Filtre.values()) {
            assertTrue(filtre.name(), new TorrentComparator(filtre).compare(petit, grand) < 0);
            assertTrue(filtre.name(), new TorrentComparator(filtre).compare(grand, petit) > 0);
            assertEquals(filtre.name(), 0, new TorrentComparator(filtre).compare(grand, grand));
        }
    }

    @Test
    public void ageEtTaille() {
        Torrent t = new Torrent();
        String[] ages = {"7 minutes", "5 heures", "2 jours", "3 semaines", "2 mois", "1 ans"};
        // Each value is count × minutes per unit: 5 × 60 = 300, 2 × 1440 = 2880, 3 × 10080 =
        // 30240, 2 × 44640 = 89280 (31-day months), and 1 × 535680 (372 days).
        int[] minutes = {7, 300, 2880, 30240, 89280, 535680};
        for (int i = 0; i < ages.length; i++) {
            t.setAge(ages[i]);
            assertEquals(ages[i], minutes[i], t.ageMinute);
        }
        String[] tailles = {"512", "4 KB", "3 MB", "1.5 GB", "2 TB"};
        // Units step by 1024: 4 × 1024 = 4096, 3 × 1048576 = 3145728, 1.5 × 2^30 = 1610612736, 2 ×
        // 2^40. A bare "512" stays in bytes. All are exact floats, so the delta is 0.
        float[] octets = {512f, 4096f, 3145728f, 1610612736f, 2199023255552f};
        for (int i = 0; i < tailles.length; i++) {
            t.setTaille(tailles[i]);
            assertEquals(tailles[i], octets[i], t.tailleBite, 0f);
        }
    }

    @Test
    public void categories() {
        CategorieListe liste = new CategorieListe();
        // Id 1 is unknown, so it gives the title "inconnue" and position 0.
        assertEquals("-- Film", liste.titreFindById(631));
        assertEquals("inconnue", liste.titreFindById(1));
        assertEquals(1, liste.positionFindById(395));
        assertEquals(0, liste.positionFindById(1));
    }

    @Test
    public void cookiesDeSession() {
        Map<String, String> cookies = new HashMap<>();
        for (String nom : new String[]{"uid", "pass", "authKey", "last_access", "authApi", "autre"})
            cookies.put(nom, nom + "-valeur");
        T411 t411 = new T411();
        t411.setCookieStore(cookies);
        // Only the five session names reach the HttpClient store, and "autre" is left out, while
        // getCookies still returns all six.
        assertEquals(5, t411.getCookieStore().getCookies().size());
        for (Cookie c : t411.getCookieStore().getCookies())
            assertNotEquals("autre", c.getName());
        assertEquals(6, t411.getCookies().size());
    }
}
