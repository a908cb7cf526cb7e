/*
 * Builds the search form: a text field, a category spinner with icons, quality and three language
 * spinners, and filter and order spinners. Choosing a category shows only the filter spinners that
 * match its parent code. The search button collects every choice into a Bundle and passes it to
 * the host Accueil activity. maj is then called with the result to close the loading dialog and
 * report network errors. Spinner positions are used directly as indexes into enum values() and
 * into a fresh CategorieListe, so each list must keep the same order as its spinner.
 */
package did.t411explorer2.Graphic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import did.t411explorer2.Adapter.TorrentAdapter;
import did.t411explorer2.Categorie;
import did.t411explorer2.CategorieListe;
import did.t411explorer2.Enum.Filtre;
import did.t411explorer2.Enum.Langue_17;
import did.t411explorer2.Enum.Langue_31;
import did.t411explorer2.Enum.Langue_43;
import did.t411explorer2.Enum.Order;
import did.t411explorer2.Enum.Qualite;
import did.t411explorer2.R;
import did.t411explorer2.T411;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment contenant les filtre et le formulaire de recherche
 */
public class RechercheFragment extends Fragment {

    /**
     * Key for the section number read back in onAttach, where getArguments() is used without a
     * null check, so the fragment should be created through newInstance.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    // Objet graphique
    private Spinner filtre;
    /**
     * Each of these spinners is filled from an enum's values() (or a resource array for ordre),
     * and rechercher turns the selected position back into that enum entry.
     */
    private Spinner ordre;
    private Spinner categorie;
    private Spinner qualite;
    private Spinner langue17;
    private Spinner langue31;
    private Spinner langue43;
    private TextView recherche;
    private Button rechercher;

    // Liste de catégories affichée dans le spinner categorie
    private CategorieListe listeCategorie = new CategorieListe();

    //Objet globale t411
    private T411 t411;

    private TorrentAdapter adapter;

    // Sablier de chargement
    private ProgressDialog sablier;

    /**
     * Crée le fragment avec le numéro de section en argument
     */
    public static RechercheFragment newInstance(int sectionNumber) {
        // Stores the section number in the arguments Bundle so it is still available when the
        // fragment is recreated.
        RechercheFragment fragment = new RechercheFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Création des objet intégré dans le formulaire et les filtre
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_recherche, container, false);

        // Supprime l'affichage des téléchargement
        ((Accueil)getActivity()).menuAfficherDownload(false);

        // Liste contenant les objet servant à la création de la liste déroulante des catégories
        ArrayList<HashMap<String, String>> listItem = new ArrayList<>();

        // Récupération des objets graphiques
        recherche = (TextView)rootView.findViewById(R.id.editRecherche);
        // These fields must be set before the listeners below are registered, since the listeners
        // and rechercher read them.
        categorie = (Spinner)rootView.findViewById(R.id.spinCategorie);
        qualite = (Spinner)rootView.findViewById(R.id.spinQualite);
        langue17 = (Spinner)rootView.findViewById(R.id.spinLangue17);
        langue31 = (Spinner)rootView.findViewById(R.id.spinLangue31);
        langue43 = (Spinner)rootView.findViewById(R.id.spinLangue43);
        filtre = (Spinner)rootView.findViewById(R.id.spinFiltre);
        ordre = (Spinner)rootView.findViewById(R.id.spinOrdre);
        rechercher = (Button)rootView.findViewById(R.id.butRecherche);

        // Création de la carte pour intégré les catégorie dans le spinner
        for (Categorie c : listeCategorie){
            HashMap<String, String> map = new HashMap<String, String>();
            // getIdentifier looks up a drawable named "cat_" plus the code, so code 632 looks up
            // "cat_632"; it returns 0 when no such drawable exists.
            map.put("img", String.valueOf(getActivity().getResources().getIdentifier("cat_" + c.code, "drawable", getActivity().getPackageName())));
            // Only "img" and "titre" are bound to views by the adapter below; "id" is stored in
            // the map but not displayed.
            map.put("id", String.valueOf(c.code));
            map.put("titre", c.titre);
            listItem.add(map);
        }

        // Création de l'adapteur des catégorie
        SimpleAdapter listeCategorieAdapter = new SimpleAdapter(getActivity(), listItem,R.layout.spinner_categorie, new String[]{"img", "titre"}, new int[]{R.id.img, R.id.titreCategorie});
        // Spinner positions follow the iteration order of listeCategorie; the listener and
        // rechercher index a new CategorieListe by position and rely on it having the same order.
        categorie.setAdapter(listeCategorieAdapter);

        // The adapter lists Qualite.values() in declaration order, so a selected position p maps
        // back to Qualite.values()[p] in rechercher.
        ArrayAdapter qualiteAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,Qualite.values());
        qualiteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualite.setAdapter(qualiteAdapter);

        ArrayAdapter langue17Adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,Langue_17.values());
        langue17Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langue17.setAdapter(langue17Adapter);

        ArrayAdapter langue31Adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,Langue_31.values());
        langue31Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langue31.setAdapter(langue31Adapter);

        ArrayAdapter langue43Adapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,Langue_43.values());
        langue43Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langue43.setAdapter(langue43Adapter);

        ArrayAdapter filtreAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_item,Filtre.values());
        filtreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filtre.setAdapter(filtreAdapter);
        // Using the ordinal as a position works because the adapter was built from Filtre.values()
        // in the same order.
        filtre.setSelection(Filtre.TITRE.ordinal());

        // Unlike the others, this spinner is filled from the order string array, so selecting
        // Order.CROISSANT.ordinal() assumes that array lists entries in the same order as Order.
        ArrayAdapter ordreAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.order, android.R.layout.simple_spinner_item);
        ordreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ordre.setAdapter(ordreAdapter);
        ordre.setSelection(Order.CROISSANT.ordinal());

        // Clic du boutton rechercher
        rechercher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to rechercher so the form is read at the moment of the click.
                rechercher();
            }

        });

        // Action lors du changement de la catégorie
        // Modifie l'affichage des filtres correspondant a la catégorie si besoin
        categorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Hiding every filter spinner first keeps a previous category's filters from
                // staying visible when the user switches category.
                qualite.setVisibility(View.GONE);
                langue17.setVisibility(View.GONE);
                langue31.setVisibility(View.GONE);
                langue43.setVisibility(View.GONE);
                // Filtres affichés selon la catégorie parente
                switch (new CategorieListe().get(i).codeParent){
                    // Parent code 210 shows both quality and the Langue_17 spinner; no other
                    // parent shows Langue_17.
                    case 210 :
                        qualite.setVisibility(View.VISIBLE);
                        langue17.setVisibility(View.VISIBLE);
                        break;
                    case 624 :
                    case 233 :
                    case 404 :
                        // Quality stays hidden here, but rechercher always sends it, so it is
                        // reset to its first entry rather than keeping an earlier choice.
                        qualite.setSelection(0);
                        langue43.setVisibility(View.VISIBLE);
                        break;
                    case 456 :
                        qualite.setSelection(0);
                        langue31.setVisibility(View.VISIBLE);
                        break;
                }
                // This second switch runs after the parent switch and can add to it: a category
                // whose own code is 632 gets the quality spinner visible on top of whatever its
                // parent showed.
                int code = new CategorieListe().get(i).code;
                switch (code){
                case 632:
                    qualite.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // Hides every filter spinner when the spinner reports that nothing is selected.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Fonction à ne pas supprimer obligatoire pour le changment du comportement du spinner
                qualite.setVisibility(View.GONE);
                langue17.setVisibility(View.GONE);
                langue31.setVisibility(View.GONE);
                langue43.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    /**
     * Récupere les paramêtre de l'utilisateur permet l'écriture de la demande au serveur
     */
    public void rechercher(){

        // The Bundle keys built here ("recherche", "categorie", "qualite", a language key,
        // "filtre", "ordre") are what Accueil.rechercher receives.
        Bundle b = new Bundle();
        b.putString("recherche",recherche.getText().toString());
        b.putString("categorie",String.valueOf(new CategorieListe().get(categorie.getSelectedItemPosition()).code));
        // Quality is added for every category, including those where its spinner is hidden.
        b.putString("qualite",Qualite.values()[qualite.getSelectedItemPosition()].getValue());

        // Langue selon la catégorie parente
        int codeParent = new CategorieListe().get(categorie.getSelectedItemPosition()).codeParent;
        // At most one language entry is added, keyed "17", "43" or "31" after the language set;
        // parent codes not listed here add no language key.
        switch (codeParent){
            case 210 :
                b.putString("17",Langue_17.values()[langue17.getSelectedItemPosition()].getValue());
                break;
            case 624 :
            case 233 :
            case 404 :
                b.putString("43",Langue_43.values()[langue43.getSelectedItemPosition()].getValue());
                break;
            case 456 :
                b.putString("31",Langue_31.values()[langue31.getSelectedItemPosition()].getValue());
                break;
        }

        // The filter is sent as the enum constant's name, while the order below is sent as the
        // displayed text of the selected item.
        b.putString("filtre",Filtre.values()[filtre.getSelectedItemPosition()].name());
        b.putString("ordre",ordre.getSelectedItem().toString());

        ((Accueil) getActivity()).rechercher(b);
    }

    /**
     * Ferme le sablier
     * Affiche une erreur si le serveur est inaccessible
     */
    public void maj(int resultat){
        // Fermeture du sablier
        if ((sablier != null)&&sablier.isShowing())
            sablier.dismiss();
        // Only a negative result shows the error toast; zero or positive results just close the
        // dialog, and the null check lets maj run when no dialog was ever shown.
        if (resultat < 0){
            Toast.makeText(getActivity(),"Network error!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called before onCreateView, so Accueil learns the section number before the view is built.
     */
    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not an Accueil.
        super.onAttach(activity);
        ((Accueil) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

}
