package did.t411explorer2.Graphic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import did.t411explorer2.Adapter.ProfileAdapter;
import did.t411explorer2.Enum.Option;
import did.t411explorer2.Profil;
import did.t411explorer2.R;
import did.t411explorer2.T411;
import did.t411explorer2.ThreadReseaux;

/**
 * Fragment contenant le profil de l'utilisateur
 */
public class ProfilFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    // Listes affichées dans la page de profil
    private ListView info;
    private ListView stat;

    // Adapters associés aux listes
    private ProfileAdapter adapterInfo;
    private ProfileAdapter adapterState;

    // Objets globale du t411
    private T411 t411;

    // sablier affiché pendant le chargement de la page de profil
    private ProgressDialog sablier;

    /**
     * Crée le fragment avec le numéro de section en argument
     */
    public static ProfilFragment newInstance(int sectionNumber) {

        ProfilFragment fragment = new ProfilFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Masque le menu des téléchargements et lance le chargement du profil
     * si la section demandée est celle du profil
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profil, container, false);
        ((Accueil)getActivity()).menuAfficherDownload(false);
        info = (ListView)rootView.findViewById(R.id.listViewInfo);
        t411 = new T411();

        // The dialog and the request exist only when the section number equals the profile
        // position. Any other section shows an empty view.
        if ((getArguments() != null) && (getArguments().getInt(ARG_SECTION_NUMBER) == Option.PROFIL.getPosition())){
            this.sablier = ProgressDialog.show(getActivity(), "Patienter", "Traitement en cours...", true);
            ThreadReseaux reseaux = new ThreadReseaux(this);
            // Only the option name is passed; the other two parameters stay null for the profile
            // request.
            String[] parametre = {Option.PROFIL.toString(),null,null};
            reseaux.execute(parametre);
        }

        return rootView;
    }

    /**
     * Met a jour l'affichage si il n'y a pas d'erreur
     * Ferme le sablier
     */
    public void maj(int resultat){

        // Any positive result counts as success, while zero or a negative value shows the error
        // toast. The dialog is closed in both cases.
        if (resultat > 0){
            // The profile is read from the T411 instance created in onCreateView, which is
            // recreated each time the view is built.
            Profil profile = t411.getProfile();
            adapterInfo = new ProfileAdapter(getActivity(), profile.getInformations());
            info.setAdapter(adapterInfo);
        }else {
            Toast.makeText(getActivity(), "Network error!", Toast.LENGTH_SHORT).show();
        }

        sablier.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an Accueil, or the cast below throws ClassCastException.
        super.onAttach(activity);
        ((Accueil) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

}
