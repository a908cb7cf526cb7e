package did.t411explorer2.Enum;

/**
 * Sort fields; getValue() is the site's sort key sent as order= by the search.
 */
public enum Filtre {
    SEEDERS("seeders"),
    LEECHERS("leechers"),
    AGE("added"),
    COMMENTAIRES("comments"),
    COMPLETE("times_completed"),
    TAILLE("size"),
    TITRE("name");

    private final String value;

    Filtre(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
