/*
 * Shows news items in a list, one ligne_news row each. The title goes in as plain text, and the
 * article goes through Html.fromHtml so the site's HTML markup shows as styled text rather than
 * raw tags.
 */
package did.t411explorer2.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import did.t411explorer2.News;
import did.t411explorer2.R;

import java.util.List;

/**
 * One row per news: its title, then its article as formatted text.
 */
public class NewsAdapter extends ArrayAdapter<News> {

    public NewsAdapter(Context context, List<News> listeNews) {
        super(context, R.layout.ligne_news, listeNews);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row for every item while scrolling. When
        // inflating, parent supplies only layout parameters, and false leaves attaching the row to
        // the list.
        View ligne = (convertView != null) ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.ligne_news, parent, false);
        News news = getItem(position);
        ((TextView) ligne.findViewById(R.id.titre)).setText(news.getTitre());
        ((TextView) ligne.findViewById(R.id.article)).setText(Html.fromHtml(news.getArticle()));
        return ligne;
    }
}
