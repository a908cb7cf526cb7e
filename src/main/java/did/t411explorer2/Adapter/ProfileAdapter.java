/*
 * Shows profile lines in ligne_profil rows. Each ProfilValue becomes either a bold heading or a
 * key beside its value, and the choice depends only on whether titre is set.
 */
package did.t411explorer2.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import did.t411explorer2.ProfilValue;
import did.t411explorer2.R;

import java.util.List;

/**
 * One row per profile line: a heading in bold, or a key beside its value.
 */
public class ProfileAdapter extends ArrayAdapter<ProfilValue> {

    public ProfileAdapter(Context context, List<ProfilValue> informations) {
        super(context, R.layout.ligne_profil, informations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ligne = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.ligne_profil, parent, false);
        ProfilValue info = getItem(position);
        TextView clef = (TextView) ligne.findViewById(R.id.clef);
        TextView valeur = (TextView) ligne.findViewById(R.id.valeur);
        // The one-argument constructor of ProfilValue sets only titre, and the two-argument one
        // leaves it null, so a non-null titre marks a heading.
        boolean titre = info.titre != null;
        clef.setText(titre ? info.titre : info.clef);
        // The typeface is set in both branches because rows are recycled. Otherwise a row last
        // used for a heading would stay bold when it is reused for a key and value pair.
        clef.setTypeface(null, titre ? Typeface.BOLD : Typeface.NORMAL);
        valeur.setText(info.valeur);
        // Visibility is reset on every call for the same reason. A heading hides valeur with GONE,
        // so the heading text has the row to itself.
        valeur.setVisibility(titre ? View.GONE : View.VISIBLE);
        return ligne;
    }
}
