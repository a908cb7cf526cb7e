package did.t411explorer2.Enum;

/**
 * Langue (term[31]), shown for xXx.
 * getValue() is the site's term id; the first constant means any and sends an empty value.
 */
public enum Langue_31 {
    TOUTES("", "Toutes langues"),
    ANGLAIS("1160", "Anglais"),
    FRANCAIS("1161", "Français"),
    MULTI("1162", "Multi");

    private final String value;
    private final String libelle;

    Langue_31(String value, String libelle) {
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
