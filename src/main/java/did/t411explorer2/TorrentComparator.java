/*
 * Orders torrents in ascending order by the field the Filtre passed at construction names. Age and
 * size are compared through the derived ageMinute and tailleBite rather than their text, so the
 * order follows real duration and byte count. Any other filter, or null, sorts by title, ignoring
 * case.
 */
package did.t411explorer2;

import did.t411explorer2.Enum.Filtre;

import java.util.Comparator;

public class TorrentComparator implements Comparator<Torrent> {
	/**
	 * Fixed at construction; a new comparator is needed to sort on another field.
	 */
	private Filtre filtre;

	public TorrentComparator(Filtre filtre) {
		this.filtre = filtre;
	}

	public int compare(Torrent lhs, Torrent rhs) {
		int resultat = 0;

		if (this.filtre == Filtre.SEEDERS) {
			if (lhs.getSeeders() > rhs.getSeeders())
				resultat = 1;
			else if (lhs.getSeeders() < rhs.getSeeders())
				resultat = -1;
			else
				resultat = 0;
		} else if (this.filtre == Filtre.LEECHERS) {
			if (lhs.getLeechers() > rhs.getLeechers())
				resultat = 1;
			else if (lhs.getLeechers() < rhs.getLeechers())
				resultat = -1;
			else
				resultat = 0;
		} else if (this.filtre == Filtre.AGE) {
			// Uses minutes rather than text, so "3 semaines" (30240) sorts before "1 mois"
			// (44640).
			if (lhs.ageMinute > rhs.ageMinute)
				resultat = 1;
			else if (lhs.ageMinute < rhs.ageMinute)
				resultat = -1;
			else
				resultat = 0;
		} else if (this.filtre == Filtre.COMMENTAIRES) {
			if (lhs.getCommentaire() > rhs.getCommentaire())
				resultat = 1;
			else if (lhs.getCommentaire() < rhs.getCommentaire())
				resultat = -1;
			else
				resultat = 0;
		} else if (this.filtre == Filtre.COMPLETE) {
			if (lhs.getComplete() > rhs.getComplete())
				resultat = 1;
			else if (lhs.getComplete() < rhs.getComplete())
				resultat = -1;
			else
				resultat = 0;
		} else if (this.filtre == Filtre.TAILLE) {
			// Uses bytes rather than text, so "900 MB" sorts before "1 GB".
			if (lhs.tailleBite > rhs.tailleBite)
				resultat = 1;
			else if (lhs.tailleBite < rhs.tailleBite)
				resultat = -1;
			else
				resultat = 0;
		} else {
			// Fallback for every other filter and for null; a torrent with a null title throws
			// NullPointerException here.
			resultat = lhs.getTitre().compareToIgnoreCase(rhs.getTitre());
		}

		return resultat;
	}
}
