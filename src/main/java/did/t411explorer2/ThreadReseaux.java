/*
 * Runs one network request for the t411 client off the UI thread and passes a status code back to
 * the screen that started it. The option string in params[0] chooses both the Reseaux call made in
 * doInBackground and the screen method called in onPostExecute. Results go into a T411 object
 * through its setters; only an Integer status travels to the callback: 1 when a result came back,
 * -1 when it was null, 0 when no option matched. Each constructor records one screen through a
 * weak reference, so the task does not keep a closed screen from being garbage collected.
 */
package did.t411explorer2;

import android.os.AsyncTask;

import did.t411explorer2.Enum.Option;
import did.t411explorer2.Graphic.Accueil;
import did.t411explorer2.Graphic.FicheTorrentFragment;
import did.t411explorer2.Graphic.ListeTorrentsFragment;
import did.t411explorer2.Graphic.Login;
import did.t411explorer2.Graphic.ProfilFragment;

import java.io.File;
import java.lang.ref.WeakReference;

public class ThreadReseaux extends AsyncTask<String, Integer, Integer> {
    /**
     * Each constructor fills exactly one of these references and leaves the rest null, so the
     * option given to execute must belong to the screen passed in, or onPostExecute calls get() on
     * a null reference and throws NullPointerException.
     */
    private WeakReference<Login> mLogin = null;
    private WeakReference<ListeTorrentsFragment> mListeTorrentsFragment = null;
    private WeakReference<FicheTorrentFragment> mFicheTorrentFragment = null;
    private WeakReference<ProfilFragment> mProfilFragment = null;
    private WeakReference<Accueil> mAccueil = null;

    /**
     * Set from params[0] in doInBackground and read again in onPostExecute to pick the callback;
     * it stays null until the task has run.
     */
    private String option;
    /**
     * Only the Accueil-with-file constructor sets this; TORRENT_ECRIRE passes it to
     * ecrireFichierTorrent and stores it back only when the write reports success.
     */
    private File file;

    public ThreadReseaux(FicheTorrentFragment pFragment) {
        this.mFicheTorrentFragment = new WeakReference<FicheTorrentFragment>(pFragment);
    }

    public ThreadReseaux(Login pActivity) {
        this.mLogin = new WeakReference<Login>(pActivity);

    }

    public ThreadReseaux(ProfilFragment pFragment) {
        this.mProfilFragment = new WeakReference<ProfilFragment>(pFragment);
    }

    public ThreadReseaux(ListeTorrentsFragment pFragment) {
        this.mListeTorrentsFragment = new WeakReference<ListeTorrentsFragment>(pFragment);

    }

    /**
     * Needed for TORRENT_ECRIRE; with the other Accueil constructor, file stays null when that
     * option runs.
     */
    public ThreadReseaux(Accueil pActivity, File file) {
        this.mAccueil = new WeakReference<Accueil>(pActivity);
        this.file = file;

    }

    public ThreadReseaux(Accueil pActivity) {
        this.mAccueil = new WeakReference<Accueil>(pActivity);

    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays 0 when params[0] matches none of the options below, so the caller can tell an
        // unknown option from a failed request (-1).
        Integer ret = 0;

        // params[0] must be non-null, since equals is called on it for every comparison.
        option = params[0];
        T411 t411 = new T411();

        if (option.equals(Option.CONNEXION.toString())) {
            Reseaux reseaux = new Reseaux();
            // Login is the only branch whose status comes straight from the Reseaux call, with no
            // null check mapped to 1 or -1; params[1] and params[2] must be present, or the array
            // access throws.
            ret = reseaux.connexion(params[1], params[2]);
        } else if (option.equals(Option.TORRENT_DU_JOUR.toString())) {
            // The four top lists differ only in the path given to torrents; for example
            // TORRENT_DE_LA_SEMAINE asks for "/top/week/", and a null list gives -1.
            t411.setListeTorrents(new Reseaux().torrents("/top/today/"));

            if (t411.getListeTorrents() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_DE_LA_SEMAINE.toString())) {
            t411.setListeTorrents(new Reseaux().torrents("/top/week/"));

            if (t411.getListeTorrents() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_DU_MOIS.toString())) {
            t411.setListeTorrents(new Reseaux().torrents("/top/month/"));

            if (t411.getListeTorrents() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_RAPIDES.toString())) {
            t411.setListeTorrents(new Reseaux().torrents("/top/100/"));

            if (t411.getListeTorrents() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_RECHERCHE.toString())) {
            Reseaux reseaux = new Reseaux();
            // The whole params array, option included at index 0, is forwarded; how the rest is
            // read is left to torrentsRecherche.
            t411.setListeTorrents(reseaux.torrentsRecherche(params));

            if (t411.getListeTorrents() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_AFFICHE.toString())) {
            Reseaux reseaux = new Reseaux();
            t411.setTorrent(reseaux.torrent(params));
            if (t411.getTorrent() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.PROFIL.toString())) {
            Reseaux reseaux = new Reseaux();
            // Recuperation du profil t411
            t411.setProfile(reseaux.profil());
            if (t411.getProfile() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_DOWNLOAD.toString())) {
            Reseaux reseaux = new Reseaux();
            t411.setFichierTorrent(reseaux.telecharger(params));
            if (t411.getFichierTorrent() != null)
                ret = 1;
            else
                ret = -1;

        } else if (option.equals(Option.TORRENT_ECRIRE.toString())) {
            Reseaux reseaux = new Reseaux();
            // The outcome is judged from getFileTorrent, which holds file only once it is written.
            t411.setFileTorrent(reseaux.ecrireFichierTorrent(file, t411.getFichierTorrent()) ? file : null);
            if (t411.getFileTorrent() != null)
                ret = 1;
            else
                ret = -1;
        } else if (option.equals(Option.TORRENT_NFO.toString())) {
            Reseaux reseaux = new Reseaux();
            t411.setTorrent(null);
            t411.setTorrent(reseaux.torrent(params));
            if (t411.getTorrent() != null)
                ret = 1;
            else
                ret = -1;
        }

        // This value is handed to onPostExecute as resultat.
        return ret;
    }

    @Override
    public void onPostExecute(Integer resultat) {
        // Runs on the UI thread after doInBackground; login has no callback here, and an option
        // that matches no branch also reaches no screen.
        if (option.equals(Option.CONNEXION.toString())) {
        } else if (option.equals(Option.PROFIL.toString())) {
            // get() returns null once the referenced screen has been garbage collected; the result
            // is then dropped.
            ProfilFragment profil = mProfilFragment.get();
            // get() returns null once the screen has been garbage collected; the result is then
            // dropped.
            if (profil != null) profil.maj(resultat);
        } else if (option.equals(Option.TORRENT_DU_JOUR.toString())) {
            ListeTorrentsFragment liste = mListeTorrentsFragment.get();
            if (liste != null) liste.maj(resultat);
        } else if (option.equals(Option.TORRENT_DE_LA_SEMAINE.toString())) {
            ListeTorrentsFragment liste = mListeTorrentsFragment.get();
            if (liste != null) liste.maj(resultat);
        } else if (option.equals(Option.TORRENT_DU_MOIS.toString())) {
            ListeTorrentsFragment liste = mListeTorrentsFragment.get();
            if (liste != null) liste.maj(resultat);
        } else if (option.equals(Option.TORRENT_RAPIDES.toString())) {
            ListeTorrentsFragment liste = mListeTorrentsFragment.get();
            if (liste != null) liste.maj(resultat);
        } else if (option.equals(Option.TORRENT_RECHERCHE.toString())) {
            ListeTorrentsFragment liste = mListeTorrentsFragment.get();
            if (liste != null) liste.maj(resultat);
        } else if (option.equals(Option.TORRENT_AFFICHE.toString())) {
            FicheTorrentFragment fiche = mFicheTorrentFragment.get();
            if (fiche != null) fiche.maj(resultat);
        } else if (option.equals(Option.TORRENT_DOWNLOAD.toString())) {
            // Download, write and NFO results all go to Accueil, each to its own method, so these
            // three options need a task built with an Accueil constructor.
            Accueil accueil = mAccueil.get();
            if (accueil != null) accueil.ecrireFichier(resultat);

        } else if (option.equals(Option.TORRENT_ECRIRE.toString())) {
            Accueil accueil = mAccueil.get();
            if (accueil != null) accueil.lireFichier(resultat);


        } else if (option.equals(Option.TORRENT_NFO.toString())) {
            Accueil accueil = mAccueil.get();
            if (accueil != null) accueil.afficherNfo(resultat);

        }
    }
}
