/*
 * Shows one torrent's detail page in a WebView. The position argument picks a torrent from the
 * sorted list that T411 exposes. updateArticleView then starts a ThreadReseaux task with the
 * TORRENT_AFFICHE option, the torrent URL and its id, and shows a progress dialog. The task's
 * result comes back through maj, which dismisses the dialog and either loads the fetched article
 * HTML or shows a toast. The host activity must be Accueil, because the download menu entry is
 * switched on after a successful load and off when the view is destroyed.
 */
package did.t411explorer2.Graphic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import did.t411explorer2.Enum.Option;
import did.t411explorer2.R;
import did.t411explorer2.Reseaux;
import did.t411explorer2.T411;
import did.t411explorer2.ThreadReseaux;
import did.t411explorer2.Torrent;

import java.util.List;

/**
 * Fragment showing the detail page of a torrent in a WebView.
 */
public class FicheTorrentFragment extends Fragment {
    /**
     * The fragment argument representing the position of the torrent
     * in the sorted list.
     */
    private static final String ARG_POSITION = "position";
    private WebView webView;
    private ProgressDialog sablier;
    /**
     * Torrent chosen by the last call to updateArticleView; it supplies the URL and id sent to the
     * network task.
     */
    private Torrent torrent;
    /**
     * Returns a new instance of this fragment for the given position.
     */
    public static FicheTorrentFragment newInstance(int position) {
        FicheTorrentFragment fragment = new FicheTorrentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public FicheTorrentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fiche_torrent, container, false);
        webView = (WebView) rootView.findViewById(R.id.webView1);

        // Mixed content mode only exists from API 21 (Lollipop). Allowing it lets the page load
        // insecure sub-resources next to secure ones. Older versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance; then nothing loads until updateArticleView is called directly.
        if (getArguments()!=null)
            updateArticleView(getArguments().getInt(ARG_POSITION));


        return rootView;
    }

    public void updateArticleView(int position) {
        // A negative position means no selection and loads nothing; an empty sorted list loads
        // nothing either.
        if (position>=0){
            T411 t411 = new T411();
            List<Torrent> list = t411.getListTrie();
            if (list.size()>0){
                torrent = list.get(position);
                sablier = ProgressDialog.show(getActivity(), "Patienter",
                        "Traitement en cours...", true);
                ThreadReseaux reseaux = new ThreadReseaux(this);
                // The three slots are the option name, the torrent URL and the id as text, passed
                // to the task in that order.
                String [] parametre = new String [3];
                parametre[0] = Option.TORRENT_AFFICHE.toString();
                parametre[1] = torrent.getUrl();
                parametre[2] = String.valueOf(torrent.getId());
                reseaux.execute(parametre);
            }

        }
    }

    /**
     * Called with the task's result. A positive value loads the current torrent's article; zero or
     * less only shows an error toast.
     */
    public void maj(int resultat){
        T411 t411 = new T411();
        sablier.dismiss();
        if (resultat > 0){
            ((Accueil)getActivity()).menuAfficherDownload(true);
            // Using the domain with a trailing slash as base URL lets relative links and images in
            // the article resolve against the site.
            webView.loadDataWithBaseURL(Reseaux.domaine+"/", t411.getTorrent().article, "text/html", "utf-8", null);
        } else{
            Toast.makeText(getActivity(), "torrent incorrect!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        ((Accueil)getActivity()).menuAfficherDownload(false);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
