package did.t411explorer2.Enum;

/**
 * Langue (term[43]), shown for applications and eBooks.
 * getValue() is the site's term id; the first constant means any and sends an empty value.
 */
public enum Langue_43 {
    TOUTES("", "Toutes langues"),
    ANGLAIS("1209", "Anglais"),
    FRANCAIS("1210", "Français"),
    MULTI("1211", "Multi");

    private final String value;
    private final String libelle;

    Langue_43(String value, String libelle) {
        this.value = value;
        this.libelle = libelle;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return libelle;
    }
}
