package did.t411explorer2.Enum;

/**
 * Langue (term[17]), shown for videos.
 * getValue() is the site's term id; the first constant means any and sends an empty value.
 */
public enum Langue_17 {
    TOUTES("", "Toutes langues"),
    ANGLAIS("540", "Anglais"),
    FRANCAIS("541", "Français (VFF)"),
    MULTI("542", "Multi (Français inclus)"),
    VOSTFR("721", "VOSTFR");

    private final String value;
    private final String libelle;

    Langue_17(String value, String libelle) {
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
