/*
 * Builds one ligne_torrent row per torrent. The category title comes from a CategorieListe held by
 * the adapter, and the category icon is looked up by resource name. Age, size, seeders and
 * leechers are joined into a single details line.
 */
package did.t411explorer2.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import did.t411explorer2.CategorieListe;
import did.t411explorer2.R;
import did.t411explorer2.Torrent;

import java.util.List;

/**
 * One row per torrent: title, category with its image, age, size, seeders and leechers.
 */
public class TorrentAdapter extends ArrayAdapter<Torrent> {

    /**
     * Built once per adapter and reused for the category title lookup of every row.
     */
    private final CategorieListe listeCategorie = new CategorieListe();

    public TorrentAdapter(Context context, List<Torrent> torrents) {
        super(context, R.layout.ligne_torrent, torrents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ligne = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.ligne_torrent, parent, false);
        Torrent torrent = getItem(position);
        // One category code drives both the title and the icon. The icon is found by name at run
        // time, so code 631 looks for a drawable called cat_631; getIdentifier returns 0 when no
        // drawable has that name.
        int code = torrent.getCategorieCode();
        ((TextView) ligne.findViewById(R.id.titre)).setText(torrent.getTitre());
        ((TextView) ligne.findViewById(R.id.titreCategorie)).setText(listeCategorie.titreFindById(code));
        ((ImageView) ligne.findViewById(R.id.img)).setImageResource(getContext().getResources()
                .getIdentifier("cat_" + code, "drawable", getContext().getPackageName()));
        ((TextView) ligne.findViewById(R.id.details)).setText(torrent.getAge() + " - " + torrent.getTaille()
                + " - S: " + torrent.getSeeders() + " L: " + torrent.getLeechers());
        return ligne;
    }
}
