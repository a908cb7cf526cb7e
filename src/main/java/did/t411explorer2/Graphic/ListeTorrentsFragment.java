/*
 * Lists the torrents of one navigation section and lets the user filter and sort them.
 * onCreateView picks a default sort: seeders descending for TORRENT_RAPIDES, age ascending for the
 * other ranking sections, and none for search. It then shows a list already held by T411 through
 * maj(1), or fetches one with updateListeView, which builds the parameter array for a
 * ThreadReseaux task that reports back through maj. maj copies the fetched list into T411's sorted
 * list, and afficherListView filters it by category, sorts it, optionally reverses it and binds a
 * TorrentAdapter. The filter dialog changes categorie, filtre and order and redraws without a new
 * request. Click handlers index T411's sorted list by row position, and the host must be Accueil.
 */
package did.t411explorer2.Graphic;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import did.t411explorer2.Adapter.TorrentAdapter;
import did.t411explorer2.Categorie;
import did.t411explorer2.CategorieListe;
import did.t411explorer2.Enum.Filtre;
import did.t411explorer2.Enum.Option;
import did.t411explorer2.Enum.Order;
import did.t411explorer2.R;
import did.t411explorer2.T411;
import did.t411explorer2.ThreadReseaux;
import did.t411explorer2.Torrent;
import did.t411explorer2.TorrentComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment showing a list of torrents.
 */
public class ListeTorrentsFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private ListView listView;
    private TextView aucun;
    private ProgressDialog sablier;
    private TorrentAdapter adapter;
    private T411 t411;
    private MenuItem mFiltre;
    /**
     * A code of 0 means no category filter; only a code above 0 restricts the list.
     */
    private Categorie categorie = new Categorie("",0,0);
    /**
     * Null until onCreateView sets a default, the search arguments set it in updateListeView, or
     * the dialog sets it. It drives the TorrentComparator sort.
     */
    private Filtre filtre;
    /**
     * Same lifecycle as filtre; only DECROISSANT reverses the sorted list.
     */
    private Order order;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ListeTorrentsFragment newInstance(int sectionNumber) {
        ListeTorrentsFragment fragment = new ListeTorrentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle carries the search fields read in updateListeView: "recherche", "categorie",
     * "qualite", "ordre", "filtre" and the optional language keys "17", "43" and "31". The given
     * bundle itself gets the section number and becomes the arguments.
     */
    public static ListeTorrentsFragment newInstance(Bundle b) {
        ListeTorrentsFragment fragment = new ListeTorrentsFragment();
        b.putInt(ARG_SECTION_NUMBER, Option.TORRENT_RECHERCHE.getPosition());
        fragment.setArguments(b);
        return fragment;
    }

    public ListeTorrentsFragment() {
    }

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_liste_torrent, container, false);
        ((Accueil) getActivity()).menuAfficherDownload(false);
        aucun = (TextView) rootView.findViewById(R.id.textAucun);
        aucun.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listTorrent);
        t411 = new T411();
        // The list is only loaded when this fragment's section is the option currently selected in
        // T411. Otherwise the view stays empty, though the click listeners are still attached.
        if (getArguments()!=null && (getArguments().getInt(ARG_SECTION_NUMBER) == T411.getOption().getPosition())) {
            // Search results keep the order the server returns, so no default sort is set here;
            // filtre comes from the search arguments instead.
            if (getArguments().getInt(ARG_SECTION_NUMBER)!=Option.TORRENT_RECHERCHE.getPosition()){
                if (getArguments().getInt(ARG_SECTION_NUMBER)==Option.TORRENT_RAPIDES.getPosition()){
                    // The null checks keep a choice already made in the dialog when the view is
                    // rebuilt for the same fragment instance.
                    if (filtre == null)
                        filtre = Filtre.SEEDERS;
                    if (order == null)
                        order = Order.DECROISSANT;
                } else {
                    if (filtre == null)
                        filtre = Filtre.AGE;
                    if (order == null)
                        order = Order.CROISSANT;
                }
            }
            // A list already held by T411 is shown without a request, with maj(1) taking the
            // success path; an empty one triggers a fetch.
            if (t411.getListeTorrents().size() > 0)
                maj(1);
            else
                updateListeView();

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter is built from T411's sorted list, so the row position passed to
                // Accueil matches that list's order.
                listView.setSelected(true);
                ((Accueil) getActivity()).afficher(position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the torrent at the long-pressed row from the same sorted list the adapter
                // shows, and asks Accueil to download it by id.
                Torrent tor = new T411().getListTrie().get(i);
                ((Accueil) getActivity()).downloadTorrent(tor.getId());
                return false;
            }
        });

        return rootView;
    }

    public void updateListeView(){
        String [] parametre = null;
        ThreadReseaux reseaux = new ThreadReseaux(this);
        // The four ranking sections send only their option name, with slots 1 and 2 null. Search
        // sends seven slots built from the arguments.
        int arg =getArguments().getInt(ARG_SECTION_NUMBER);
        if (arg == Option.TORRENT_DU_JOUR.getPosition()){
            parametre = new String [3];
            parametre[0] = Option.TORRENT_DU_JOUR.toString();
            parametre[1] = null;
            parametre[2] = null;
        } else if (arg == Option.TORRENT_DE_LA_SEMAINE.getPosition()){
            parametre = new String [3];
            parametre[0] = Option.TORRENT_DE_LA_SEMAINE.toString();
            parametre[1] = null;
            parametre[2] = null;
        } else if (arg == Option.TORRENT_DU_MOIS.getPosition()){
            parametre = new String [3];
            parametre[0] = Option.TORRENT_DU_MOIS.toString();
            parametre[1] = null;
            parametre[2] = null;
        } else if (arg == Option.TORRENT_RAPIDES.getPosition()){
            parametre = new String [3];
            parametre[0] = Option.TORRENT_RAPIDES.toString();
            parametre[1] = null;
            parametre[2] = null;
        } else if (arg == Option.TORRENT_RECHERCHE.getPosition()){
            parametre = new String [7];
            String langue = "";
            String sOrdre = "";
            String recherche  = getArguments().getString("recherche");
            String categorie = getArguments().getString("categorie");
            String qualite = getArguments().getString("qualite");
            // "ordre" and "filtre" must be in the arguments: a missing "ordre" fails on equals,
            // and Filtre.valueOf throws if "filtre" is not a constant name. An "ordre" matching
            // neither value leaves sOrdre empty.
            if (getArguments().getString("ordre").equals(Order.CROISSANT.toString()))
                sOrdre = "asc";
            else if (getArguments().getString("ordre").equals(Order.DECROISSANT.toString()))
                sOrdre = "desc";
            filtre = Filtre.valueOf(getArguments().getString("filtre"));
            String sFiltre = filtre.getValue();
            // Each present key overwrites langue, so only the last one checked survives. For
            // example, with "17" and "31" both set, langue ends up as "&term[31][]=" plus the
            // value of "31".
            if (getArguments().getString("17") != null)
                langue = "&term[17][]=" + getArguments().getString("17");
            if (getArguments().getString("43") != null)
                langue = "&term[43][]=" + getArguments().getString("43");
            if (getArguments().getString("31") != null)
                langue = "&term[31][]=" + getArguments().getString("31");
            parametre[0] = Option.TORRENT_RECHERCHE.toString();
            parametre[1] = recherche;
            parametre[2] = categorie;
            parametre[3] = qualite;
            parametre[4] = langue;
            parametre[5] = sFiltre;
            parametre[6] = sOrdre;

        }
        // Dismissed in maj once the task reports back.
        sablier = ProgressDialog.show(getActivity(), "Patienter",
                "Traitement en cours...", true);
        reseaux.execute(parametre);
    }

    /**
     * The dialog check covers the maj(1) call from onCreateView, where no dialog was shown. On
     * failure the filter item is hidden and the empty-list text is shown.
     */
    public void maj(int resultat){
        if ((sablier != null)&&sablier.isShowing())
            sablier.dismiss();
        if (resultat > 0){
            if (mFiltre != null) mFiltre.setVisible(true);
            // The fetched list becomes the sorted list before afficherListView applies the
            // category filter and sort.
            t411.setListTrie(t411.getListeTorrents());
            afficherListView();
        } else{
            if (mFiltre != null) mFiltre.setVisible(false);
            aucun.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the displayed list from the full list held by T411. With a category code above 0,
     * only torrents with that code are kept; for example, code 5 keeps those whose
     * getCategorieCode() is 5. Non-search sections are then sorted by filtre and reversed for
     * DECROISSANT. A non-empty result replaces the adapter; an empty one shows the empty text.
     */
    public void afficherListView(){
        if (categorie.code>0){
            List<Torrent> tmp = new ArrayList<Torrent>();
            for ( Torrent t : t411.getListeTorrents()){
                if (t.getCategorieCode()==categorie.code)
                    tmp.add(t);
            }
            t411.setListTrie(tmp);
        } else{
            t411.setListTrie(t411.getListeTorrents());
        }
        List<Torrent> tmp = t411.getListTrie();
        if (tmp.size()>0){
            aucun.setVisibility(View.GONE);
            int arg = getArguments().getInt(ARG_SECTION_NUMBER);
            if (arg != Option.TORRENT_RECHERCHE.getPosition()){
                Collections.sort(tmp, new TorrentComparator(filtre));
                if (order == Order.DECROISSANT)
                    Collections.reverse(tmp);
            }

            t411.setListTrie(tmp);

            adapter = new TorrentAdapter(getActivity(),  t411.getListTrie());
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Accueil decides whether the first row is checked and selected when the list is
            // shown.
            if (((Accueil) getActivity()).afficherPremier(true)){
                listView.setItemChecked(0, true);
                listView.setSelected(true);
            }
        } else{
            aucun.setVisibility(View.VISIBLE);
            ((Accueil) getActivity()).afficherPremier(false);
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search section gets no filter menu; every other section inflates it.
        if (getArguments().getInt(ARG_SECTION_NUMBER)!=Option.TORRENT_RECHERCHE.getPosition()) {
            inflater.inflate(R.menu.accueil, menu);
            mFiltre = menu.findItem(R.id.action_filtre);
            // The filter item is made visible only when the list already has rows.
            if ((listView != null) && (listView.getCount()>0))
                mFiltre.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_filtre) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialogue_filtre);
            dialog.setTitle(R.string.titre_dialogue_filtre);

            SimpleAdapter listeCategorieAdapter;
            ArrayAdapter adapter;
            final Spinner spinCategorie = (Spinner)dialog.findViewById(R.id.spinCategorie);
            final Spinner spinFiltre = (Spinner)dialog.findViewById(R.id.spinFiltre);
            final Spinner spinOrder = (Spinner)dialog.findViewById(R.id.spinOrder);
            Button butFiltre = (Button) dialog.findViewById(R.id.butFiltre);


            HashMap<String,String> map;
            ArrayList<HashMap<String,String>> listItem = new ArrayList<HashMap<String,String>>();

            // One spinner row per category. The icon is looked up by the resource name "cat_" plus
            // the code; getIdentifier yields 0 when no such drawable exists.
            for(Categorie c : new CategorieListe()){
                map = new HashMap<String,String>();
                map.put("img", String.valueOf(getActivity().getResources().getIdentifier("cat_" + c.code, "drawable", getActivity().getPackageName())));
                map.put("id", String.valueOf(c.code));
                map.put("titre", c.titre);
                listItem.add(map);
            }

            listeCategorieAdapter = new SimpleAdapter(getActivity(),listItem, R.layout.spinner_categorie, new String[]{"img", "titre" }, new int[]{R.id.img, R.id.titreCategorie});

            spinCategorie.setAdapter(listeCategorieAdapter);
            // Preselects the row of the category currently applied.
            spinCategorie.setSelection(new CategorieListe().positionFindById(categorie.code));

            adapter = new ArrayAdapter<Filtre>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Filtre.values());
            spinFiltre.setAdapter(adapter);
            // The spinner holds Filtre.values() in declaration order, so the ordinal is the row
            // index.
            spinFiltre.setSelection(filtre.ordinal());


            adapter =  new ArrayAdapter<Order>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Order.values());
            spinOrder.setAdapter(adapter);

            // The chosen row is read back as Order.values()[position] when the button is pressed.
            spinOrder.setSelection(order.getId());
            butFiltre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the three choices and redraws from the list already loaded, with no
                    // network call.
                    categorie = new CategorieListe().get(spinCategorie.getSelectedItemPosition());
                    filtre = Filtre.values()[spinFiltre.getSelectedItemPosition()];
                    order = Order.values()[spinOrder.getSelectedItemPosition()];
                    afficherListView();
                    dialog.cancel();
                }
            });
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        // Hides the filter item so it does not stay visible after this fragment goes.
        if (mFiltre != null) mFiltre.setVisible(false);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // Reports this fragment's section number to Accueil; this requires arguments and an
        // Accueil host.
        super.onAttach(activity);
        ((Accueil) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }
}
