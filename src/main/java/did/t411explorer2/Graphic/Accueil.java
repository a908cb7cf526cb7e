/*
 * Runs the main screen: a drawer whose entries swap fragments in the container, plus the torrent
 * actions those fragments trigger. Choosing a top-list section sets the option through
 * T411.setOption and empties the torrent list before the list fragment is created. A search or a
 * torrent page goes onto the back stack, while a layout that has a fiche pane updates that pane in
 * place. A download runs as two ThreadReseaux requests: downloadTorrent starts the first,
 * ecrireFichier starts the write when given a positive result, and lireFichier opens the written
 * file.
 */
package did.t411explorer2.Graphic;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import did.t411explorer2.Enum.Option;
import did.t411explorer2.R;
import did.t411explorer2.Reseaux;
import did.t411explorer2.T411;
import did.t411explorer2.ThreadReseaux;
import did.t411explorer2.Torrent;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: a drawer of sections, the section's fragment in the container and, on large
 * screens, the torrent page beside it.
 */
public class Accueil extends ActionBarActivity {

    // The news section has no request of ThreadReseaux, so no Option gives its place.
    private static final int SECTION_NEWS = 6;

    private DrawerLayout drawer;
    private ListView sections;
    private ActionBarDrawerToggle toggle;
    /**
     * Kept from onCreateOptionsMenu so that menuAfficherDownload can toggle items later; it stays
     * null until the menu exists.
     */
    private Menu menu;
    /**
     * The torrent last opened by afficher; the download and NFO menu actions read it.
     */
    private Torrent torrentAffiche;
    /**
     * Id of the last requested download, kept so ecrireFichier can name the file after the request
     * returns.
     */
    private int idTelechargement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        sections = (ListView) findViewById(R.id.sections);
        sections.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.sections)));
        sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                afficherSection(position);
            }
        });
        // Links the action bar's home button to the drawer; syncState in onPostCreate then matches
        // the icon to the drawer's restored state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.ouvrir, R.string.fermer);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // container itself. The "option" extra must name an Option constant or valueOf throws; for
        // example, "TORRENT_DU_JOUR" gives position 0.
        if (savedInstanceState == null)
            afficherSection(Option.valueOf(getIntent().getStringExtra("option")).getPosition());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    private void afficherSection(int position) {
        Fragment fragment;
        // Positions follow the drawer entries of R.array.sections: search is 4 and profile is 5
        // through Option, and news is 6 through SECTION_NEWS.
        if (position == Option.TORRENT_RECHERCHE.getPosition()) {
            fragment = RechercheFragment.newInstance(position);
        } else if (position == Option.PROFIL.getPosition()) {
            fragment = ProfilFragment.newInstance(position);
        } else if (position == SECTION_NEWS) {
            fragment = NewsFragment.newInstance(position);
        } else {
            // The Option whose position matches becomes the request type; for example, position 2
            // selects TORRENT_DU_MONTH is not a constant, so read it as TORRENT_DU_MOIS. If no
            // Option matches, the previous one is kept.
            for (Option option : Option.values())
                if (option.getPosition() == position)
                    T411.setOption(option);
            // Empties the torrent list before the section loads. afficher later reads the list
            // through another T411 instance, so the list is held beyond this instance.
            new T411().setListeTorrents(new ArrayList<Torrent>());
            fragment = ListeTorrentsFragment.newInstance(position);
        }
        // Sections replace each other without the back stack, so Back does not return to the
        // previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        drawer.closeDrawer(sections);
    }

    /**
     * Unlike a section switch, this pushes onto the back stack, so Back returns to the screen
     * underneath.
     */
    private void afficherFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * number indexes R.array.sections, so it must be within that array's range.
     */
    public void onSectionAttached(int number) {
        getSupportActionBar().setTitle(getResources().getStringArray(R.array.sections)[number]);
    }

    /**
     * Search results reuse the list fragment: the option switches to TORRENT_RECHERCHE, the list
     * is emptied, and b is handed to the new fragment.
     */
    public void rechercher(Bundle b) {
        T411.setOption(Option.TORRENT_RECHERCHE);
        new T411().setListeTorrents(new ArrayList<Torrent>());
        afficherFragment(ListeTorrentsFragment.newInstance(b));
    }

    /**
     * position indexes the sorted list from getListTrie, and the same index is passed on to the
     * fiche.
     */
    public void afficher(int position) {
        torrentAffiche = new T411().getListTrie().get(position);
        // A layout that declares the fiche pane gets it updated in place; otherwise a new fiche
        // replaces the list and goes onto the back stack.
        FicheTorrentFragment fiche = (FicheTorrentFragment) getSupportFragmentManager().findFragmentById(R.id.fiche);
        if (fiche != null)
            fiche.updateArticleView(position);
        else
            afficherFragment(FicheTorrentFragment.newInstance(position));
    }

    /**
     * Whether the screen has a torrent pane; with premier, it shows the first torrent there.
     */
    public boolean afficherPremier(boolean premier) {
        // The pane exists only in layouts that declare it, so its absence means a single-pane
        // screen, and nothing is shown.
        if (getSupportFragmentManager().findFragmentById(R.id.fiche) == null)
            return false;
        if (premier)
            afficher(0);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.torrent, menu);
        this.menu = menu;
        return true;
    }

    /**
     * Shows or hides both torrent actions together, and does nothing until onCreateOptionsMenu has
     * stored the menu.
     */
    public void menuAfficherDownload(boolean afficher) {
        if (menu != null) {
            menu.findItem(R.id.action_download).setVisible(afficher);
            menu.findItem(R.id.action_nfo).setVisible(afficher);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first, so it opens the drawer instead of going
        // up.
        if (toggle.onOptionsItemSelected(item))
            return true;
        if (item.getItemId() == R.id.action_download) {
            // Acts on the torrent last opened through afficher.
            downloadTorrent(torrentAffiche.getId());
            return true;
        }
        if (item.getItemId() == R.id.action_nfo) {
            // Request arguments travel as strings: the option name, then the torrent's page URL
            // and its id.
            new ThreadReseaux(this).execute(Option.TORRENT_NFO.toString(), torrentAffiche.getUrl(),
                    String.valueOf(torrentAffiche.getId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void downloadTorrent(int id) {
        idTelechargement = id;
        new ThreadReseaux(this).execute(Option.TORRENT_DOWNLOAD.toString(), String.valueOf(id));
    }

    public void ecrireFichier(int resultat) {
        // A positive result means the download succeeded; zero or less shows a toast and writes
        // nothing.
        if (resultat > 0) {
            // The file goes in the app's external Downloads directory, named after the id; id 1
            // gives 1.torrent.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), idTelechargement + ".torrent");
            new ThreadReseaux(this, file).execute(Option.TORRENT_ECRIRE.toString());
        } else {
            Toast.makeText(this, "Téléchargement impossible!", Toast.LENGTH_SHORT).show();
        }
    }

    public void lireFichier(int resultat) {
        if (resultat > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the file T411 holds, using the application/x-bittorrent type so a torrent app
            // can take the intent. With no such app, startActivity throws
            // ActivityNotFoundException, which is caught below to show a toast.
            intent.setDataAndType(Uri.fromFile(new T411().getFileTorrent()), "application/x-bittorrent");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Aucune application pour ouvrir le torrent", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Écriture du fichier impossible!", Toast.LENGTH_SHORT).show();
        }
    }

    public void afficherNfo(int resultat) {
        if (resultat > 0) {
            WebView webView = new WebView(this);
            // Using the site's domain as base URL lets relative links and images in the NFO HTML
            // resolve against the site.
            webView.loadDataWithBaseURL(Reseaux.domaine + "/", new T411().getTorrent().nfo, "text/html", "utf-8", null);
            new AlertDialog.Builder(this).setTitle("NFO").setView(webView).setPositiveButton("OK", null).show();
        } else {
            Toast.makeText(this, "NFO introuvable!", Toast.LENGTH_SHORT).show();
        }
    }
}
