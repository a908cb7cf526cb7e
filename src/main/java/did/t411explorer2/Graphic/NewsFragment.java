package did.t411explorer2.Graphic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import did.t411explorer2.Adapter.NewsAdapter;
import did.t411explorer2.R;
import did.t411explorer2.Reseaux;
import did.t411explorer2.T411;

/**
 * Fragment contenant les News
 */
public class NewsFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private  NewsAdapter adapter;

    // Liste des objets contenu dans les news
    private T411 t411 = new T411();

    // ListView provenant du fragment
    private ListView listView;

    // Sablier affiché pendant le chargement des news
    private ProgressDialog sablier;

    /**
     * Crée le fragment avec le numéro de section en argument
     */
    public static NewsFragment newInstance(int sectionNumber) {

        // onAttach reads the section number from these arguments. A fragment created without
        // newInstance throws a NullPointerException there.
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Gère la création et le lancement de thread
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        listView = (ListView) rootView.findViewById(R.id.listNews);

        // Sablier de chargement
        sablier = ProgressDialog.show(getActivity(),"Patienter","Traitement en cours...",true);

        // Lancement du thread qui va charger les news
        ThreadNews thread = new ThreadNews();
        // The dialog is shown first so that onPostExecute always has one to dismiss.
        thread.execute();

        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an Accueil, or the cast below throws ClassCastException.
        super.onAttach(activity);
        ((Accueil) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    /**
     * Thread qui permet de charger les news
     */
    class ThreadNews extends AsyncTask<String,Integer,Integer>{

        private String code;

        /**
         * Thread qui va récuperer la liste des objets
         * S:
         * 1 si la liste a été reçue, -1 si le réseau n'est pas disponible
         */
        @Override
        protected Integer doInBackground(String... strings) {

                Reseaux reseaux = new Reseaux();
                t411.setListeNews(reseaux.news());
                // Returns 1 when reseaux.news() gave a list and -1 when it gave null. An empty
                // list still counts as success.
                return ((t411.getListeNews() != null) ? 1 : -1);

        }

        /**
         * Met a jour l'affichage de la liste si il n'y a pas d'erreur
         */
        @Override
        protected void onPostExecute(Integer resultat) {
            if (resultat == 1){
                // onPostExecute runs on the UI thread, which is where the ListView adapter has to
                // be set.
                adapter = new NewsAdapter(getActivity(),t411.getListeNews());
                listView.setAdapter(adapter);
            }else {
                Toast.makeText(getActivity(),"Network error!",Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed on both branches, so a network failure never leaves it on
            // screen.
            sablier.dismiss();
        }

    }

}
