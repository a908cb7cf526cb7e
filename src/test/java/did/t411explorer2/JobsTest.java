/*
 * Drives the app's screens under Robolectric against a local TrackerSite server. The tests cover
 * login, Accueil's sections, filtering, search, the torrent page, download, NFO, profile and news.
 * Each test starts a fresh site and points the static Reseaux.domaine at it, so every request goes
 * there. Background work is awaited by idling the main looper until a condition holds. Most tests
 * start from accueil(), which logs in with the accepted password and builds Accueil from the
 * intent that Login starts.
 */
package did.t411explorer2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import did.t411explorer2.Enum.Filtre;
import did.t411explorer2.Enum.Langue_17;
import did.t411explorer2.Enum.Option;
import did.t411explorer2.Graphic.Accueil;
import did.t411explorer2.Graphic.Login;
import did.t411explorer2.Graphic.ProfilFragment;
import did.t411explorer2.Graphic.RechercheFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tracker.TrackerSite;

/**
 * Each job from the launcher's path (Login, then Accueil and its fragments) against the stand-in.
 */
@RunWith(SiteRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JobsTest {

    /**
     * Started before and stopped after each test. Some tests stop it midway to reach the
     * network-error paths, so arreter stops it again in those cases.
     */
    private TrackerSite site;

    @Before
    public void demarrer() throws Exception {
        site = TrackerSite.start(0);
        // domaine is a static field of Reseaux, so this single assignment redirects all requests
        // to the local server on its reported port.
        Reseaux.domaine = "https://localhost:" + site.port();
    }

    @After
    public void arreter() {
        site.stop();
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, then asserts the
     * condition, so a timeout fails the test. Idling lets main-thread callbacks of background
     * requests run.
     */
    private static void attendre(BooleanSupplier fait) throws InterruptedException {
        for (int i = 0; i < 500 && !fait.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(fait.getAsBoolean());
    }

    private static void saisir(Activity activite, int id, String texte) {
        ((EditText) activite.findViewById(id)).setText(texte);
    }

    /**
     * Fills the login "lecteur" and the given password without clicking, so a test can change
     * settings first.
     */
    private static Login login(String motDePasse) {
        // setup() runs create, start and resume, so the views exist before text is typed.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        saisir(login, R.id.editLogin, "lecteur");
        saisir(login, R.id.editPassword, motDePasse);
        return login;
    }

    private static Intent attendreAccueil(Login login) throws InterruptedException {
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        attendre(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static Accueil accueil() throws InterruptedException {
        Login login = login("secret123");
        login.findViewById(R.id.butConnexion).performClick();
        // Building Accueil from this intent passes along the "option" extra that onCreate turns
        // into the first section.
        return Robolectric.buildActivity(Accueil.class, attendreAccueil(login)).setup().get();
    }

    private static ListView liste(Accueil accueil, int id) throws InterruptedException {
        attendre(() -> {
            ListView l = (ListView) accueil.findViewById(id);
            // Ready means the list exists, has its adapter and is shown.
            return l != null && l.getAdapter() != null && l.isShown();
        });
        return (ListView) accueil.findViewById(id);
    }

    private static List<String> textes(ListView liste, int id) {
        List<String> textes = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++)
            textes.add(((TextView) liste.getAdapter().getView(i, null, liste).findViewById(id)).getText().toString());
        return textes;
    }

    private static void section(Accueil accueil, int position) {
        ((ListView) accueil.findViewById(R.id.sections)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The titles of data.txt, by id.
    private static final String[] TITRES = {null, "Le Voyage du Heron 2024 1080p", "La Maree Haute S01E03 WEBrip",
            "Petits Robots Animation 720p", "Concerto pour Vent FLAC", "Le Jardin des Mots EPUB", "Ombre et Acier Tome 12",
            "Editeur Photo Libre Linux", "Suite Bureautique Windows", "Course de Kart Windows",
            "Le Voyage du Heron 2024 DVDrip", "Documentaire Ocean Profond", "Cartes Europe GPS"};

    @Test
    public void connexion() throws Exception {
        Login login = login("faux");
        login.findViewById(R.id.butConnexion).performClick();
        attendre(() -> "Identifiant ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.layoutCaptcha).getVisibility());

        // A second failed attempt, still with the wrong password, brings up the captcha.
        login.findViewById(R.id.butConnexion).performClick();
        attendre(() -> login.findViewById(R.id.layoutCaptcha).getVisibility() == View.VISIBLE);
        // The question splits on spaces into operand, sign and operand, so a question such as "3 +
        // 4" gives the answer 7.
        String[] question = ((TextView) login.findViewById(R.id.textCaptcha)).getText().toString().split(" ");
        saisir(login, R.id.editCaptcha,
                String.valueOf(Integer.parseInt(question[0]) + Integer.parseInt(question[2])));
        saisir(login, R.id.editPassword, "secret123");
        login.findViewById(R.id.butConnexion).performClick();
        assertEquals("TORRENT_DU_JOUR", attendreAccueil(login).getStringExtra("option"));

        // With the server stopped, the same credentials end in the network error toast.
        site.stop();
        Login horsLigne = login("secret123");
        horsLigne.findViewById(R.id.butConnexion).performClick();
        attendre(() -> "Network error!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reglagesMemorises() throws Exception {
        Login login = login("secret123");
        login.findViewById(R.id.checkIdentifiant).performClick();
        login.findViewById(R.id.checkproxy).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutProxy).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutProxyConfig).getVisibility());
        login.findViewById(R.id.checkproxyconfig).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutProxyConfig).getVisibility());
        saisir(login, R.id.editHost, "localhost");
        saisir(login, R.id.editPort, "3128");
        login.findViewById(R.id.butConnexion).performClick();
        attendreAccueil(login);
        // The proxy settings are applied as JVM system properties, exactly as typed.
        assertEquals("localhost", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));

        // A new Login reads back the saved login, the proxy host and the proxy checkbox.
        Login suivant = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("lecteur", ((EditText) suivant.findViewById(R.id.editLogin)).getText().toString());
        assertEquals("localhost", ((EditText) suivant.findViewById(R.id.editHost)).getText().toString());
        assertTrue(((CheckBox) suivant.findViewById(R.id.checkproxy)).isChecked());
        suivant.findViewById(R.id.checkproxy).performClick();
        assertEquals(View.GONE, suivant.findViewById(R.id.layoutProxy).getVisibility());

        saisir(suivant, R.id.editPassword, "secret123");
        suivant.findViewById(R.id.checkAutomatique).performClick();
        suivant.findViewById(R.id.butConnexion).performClick();
        attendreAccueil(suivant);
        // Unticking the proxy and logging in clears both properties.
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("http.proxyPort"));
        Login automatique = Robolectric.buildActivity(Login.class).setup().get();
        // With checkAutomatique saved, the next Login connects without any click and starts
        // Accueil on the daily list.
        assertEquals("TORRENT_DU_JOUR", attendreAccueil(automatique).getStringExtra("option"));
    }

    @Test
    public void topListes() throws Exception {
        Accueil accueil = accueil();
        // The daily list shows torrents 1 to 3 in that order, and the title comes from the
        // section's entry.
        assertEquals(List.of(TITRES[1], TITRES[2], TITRES[3]), textes(liste(accueil, R.id.listTorrent), R.id.titre));
        assertEquals("Torrents du jour", accueil.getSupportActionBar().getTitle());

        // Sections 1 to 3 are the week, month and top-100 lists; the top 100 has 12 torrents here,
        // in its own order starting with 9, 1 and 8.
        section(accueil, 1);
        assertEquals(List.of(TITRES[1], TITRES[2], TITRES[3], TITRES[4], TITRES[10], TITRES[5], TITRES[6]),
                textes(liste(accueil, R.id.listTorrent), R.id.titre));
        section(accueil, 2);
        assertEquals(9, liste(accueil, R.id.listTorrent).getAdapter().getCount());
        section(accueil, 3);
        List<String> top = textes(liste(accueil, R.id.listTorrent), R.id.titre);
        assertEquals(12, top.size());
        assertEquals(List.of(TITRES[9], TITRES[1], TITRES[8]), top.subList(0, 3));
        assertEquals("Top 100", accueil.getSupportActionBar().getTitle());

        // Reloading section 0 with the server stopped gives the network toast and shows the
        // empty-list text.
        site.stop();
        section(accueil, 0);
        attendre(() -> "Network error!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.textAucun).getVisibility());
    }

    @Test
    public void filtre() throws Exception {
        Accueil accueil = accueil();
        section(accueil, 1);
        liste(accueil, R.id.listTorrent);
        shadowOf(accueil).clickMenuItem(R.id.action_filtre);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinCategorie)).setSelection(new CategorieListe().positionFindById(631));
        ((Spinner) dialog.findViewById(R.id.spinFiltre)).setSelection(Filtre.SEEDERS.ordinal());
        ((Spinner) dialog.findViewById(R.id.spinOrder)).setSelection(0);
        // Filters on category 631, by seeders, with order position 0, and checks the list right
        // after the click without waiting. Only torrents 10 and 1 remain, both titled "-- Film".
        dialog.findViewById(R.id.butFiltre).performClick();
        ListView liste = (ListView) accueil.findViewById(R.id.listTorrent);
        assertEquals(List.of(TITRES[10], TITRES[1]), textes(liste, R.id.titre));
        assertEquals(List.of("-- Film", "-- Film"), textes(liste, R.id.titreCategorie));
    }

    @Test
    public void recherche() throws Exception {
        Accueil accueil = accueil();
        section(accueil, 4);
        ((RechercheFragment) accueil.getSupportFragmentManager().findFragmentById(R.id.container)).maj(-1);
        assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
        saisir(accueil, R.id.editRecherche, "heron");
        ((Spinner) accueil.findViewById(R.id.spinCategorie)).setSelection(new CategorieListe().positionFindById(631));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing category 631 reveals the term-17 language spinner.
        assertEquals(View.VISIBLE, accueil.findViewById(R.id.spinLangue17).getVisibility());
        ((Spinner) accueil.findViewById(R.id.spinLangue17)).setSelection(Langue_17.FRANCAIS.ordinal());
        ((Spinner) accueil.findViewById(R.id.spinFiltre)).setSelection(Filtre.SEEDERS.ordinal());
        ((Spinner) accueil.findViewById(R.id.spinOrdre)).setSelection(1);
        accueil.findViewById(R.id.butRecherche).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Searching "heron" in French, by seeders, with order index 1, gives torrent 1 before
        // torrent 10.
        assertEquals(List.of(TITRES[1], TITRES[10]), textes(liste(accueil, R.id.listTorrent), R.id.titre));

        // Popping the back stack returns to the search form, whose views serve a second search
        // that has no match and ends with textAucun visible.
        accueil.getSupportFragmentManager().popBackStackImmediate();
        saisir(accueil, R.id.editRecherche, "introuvable");
        accueil.findViewById(R.id.butRecherche).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        attendre(() -> accueil.findViewById(R.id.textAucun).getVisibility() == View.VISIBLE);
    }

    private static WebView ficheOuverte(Accueil accueil) throws InterruptedException {
        ListView liste = liste(accueil, R.id.listTorrent);
        // Clicks row 1, which is torrent 2 in the daily list, then waits until its page HTML is
        // loaded into webView1.
        liste.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) accueil.findViewById(R.id.webView1);
        attendre(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return web;
    }

    @Test
    public void ficheTorrent() throws Exception {
        Accueil accueil = accueil();
        String page = shadowOf(ficheOuverte(accueil)).getLastLoadDataWithBaseURL().data;
        // The page carries both the torrent's description and a comment.
        assertTrue(page.contains("Troisieme episode de la serie.") && page.contains("Vivement la suite"));
        // After a second of simulated time, both torrent actions are found as views in the action
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(accueil.findViewById(R.id.action_download));
        assertNotNull(accueil.findViewById(R.id.action_nfo));
    }

    @Test
    @Config(qualifiers = "large")
    public void ficheSurGrandEcran() throws Exception {
        Accueil accueil = accueil();
        liste(accueil, R.id.listTorrent);
        // The <fragment> tag gives the pane's WebView its own id.
        WebView web = (WebView) accueil.findViewById(R.id.fiche);
        // On a large screen, the pane loads torrent 1's page without any click.
        attendre(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Un heron traverse l'Europe."));
    }

    @Test
    public void telechargement() throws Exception {
        Accueil accueil = accueil();
        ListView liste = liste(accueil, R.id.listTorrent);
        // A long click on row 0 downloads torrent 1, writes 1.torrent and opens it with an
        // ACTION_VIEW intent.
        liste.getOnItemLongClickListener().onItemLongClick(liste, null, 0, 0);
        attendre(() -> shadowOf(accueil).peekNextStartedActivity() != null);
        Intent vue = shadowOf(accueil).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vue.getAction());
        assertEquals("application/x-bittorrent", vue.getType());
        File fichier = new File(vue.getData().getPath());
        assertEquals("1.torrent", fichier.getName());
        byte[] octets = Files.readAllBytes(fichier.toPath());
        // The bytes on disk must equal those of a direct download of id 1 and begin as a bencoded
        // dictionary.
        assertArrayEquals(new Reseaux().telecharger(new String[]{null, "1"}), octets);
        assertTrue(new String(octets, "UTF-8").startsWith("d8:announce"));

        // Emptying the cookie store drops the session, so the next download fails with the toast
        // and leaves no 2.torrent.
        new T411().setCookieStore(new HashMap<String, String>());
        liste.getOnItemLongClickListener().onItemLongClick(liste, null, 1, 1);
        attendre(() -> "Téléchargement impossible!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(fichier.getParentFile(), "2.torrent").exists());
    }

    @Test
    public void nfo() throws Exception {
        Accueil accueil = accueil();
        ficheOuverte(accueil);
        shadowOf(accueil).clickMenuItem(R.id.action_nfo);
        // The request first shows a ProgressDialog; once the latest dialog is something else, it
        // is the NFO dialog with its WebView.
        attendre(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<pre>MAREE HAUTE S01E03 - WEBrip</pre>"));
    }

    @Test
    public void profil() throws Exception {
        Accueil accueil = accueil();
        section(accueil, 5);
        ListView liste = liste(accueil, R.id.listViewInfo);
        assertEquals(List.of("Informations", "Pseudo", "Inscrit depuis", "Statistiques", "Upload", "Download", "Ratio"),
                textes(liste, R.id.clef));
        // Heading rows carry no valeur, so they read back as empty text.
        assertEquals(List.of("", "lecteur", "3 ans", "", "12.3 GB", "8.1 GB", "1.52"), textes(liste, R.id.valeur));

        // A request whose screen was collected before it ended drops its result.
        WeakReference<ProfilFragment> ecran = new WeakReference<>(new ProfilFragment());
        ThreadReseaux requete = new ThreadReseaux(ecran.get());
        requete.execute(Option.PROFIL.toString());
        // Calls System.gc up to 50 times until the fragment is collected; the request must still
        // finish.
        for (int i = 0; i < 50 && ecran.get() != null; i++)
            System.gc();
        assertNull(ecran.get());
        attendre(() -> requete.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void news() throws Exception {
        Accueil accueil = accueil();
        // Section 6 is the news. Each article is compared after trim because the HTML conversion
        // can add whitespace around it.
        section(accueil, 6);
        ListView liste = liste(accueil, R.id.listNews);
        assertEquals(List.of("Maintenance du site", "Nouvelles categories", "Regles du ratio"), textes(liste, R.id.titre));
        assertEquals("Le site sera en maintenance dimanche matin.", textes(liste, R.id.article).get(0).trim());
    }
}
