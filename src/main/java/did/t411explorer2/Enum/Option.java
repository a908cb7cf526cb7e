package did.t411explorer2.Enum;

/**
 * Requests run by ThreadReseaux, routed by name. getPosition() is the section of the main
 * screen's drawer that shows the request's result, -1 when it has none.
 */
public enum Option {
    CONNEXION(-1),
    TORRENT_DU_JOUR(0),
    TORRENT_DE_LA_SEMAINE(1),
    TORRENT_DU_MOIS(2),
    TORRENT_RAPIDES(3),
    TORRENT_RECHERCHE(4),
    PROFIL(5),
    TORRENT_AFFICHE(-1),
    TORRENT_DOWNLOAD(-1),
    TORRENT_ECRIRE(-1),
    TORRENT_NFO(-1);

    private final int position;

    Option(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
