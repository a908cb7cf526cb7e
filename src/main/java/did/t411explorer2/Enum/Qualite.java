package did.t411explorer2.Enum;

/**
 * Qualité (term[7]), shown for videos.
 * getValue() is the site's term id; the first constant means any and sends an empty value.
 */
public enum Qualite {
    TOUTES("", "Toutes qualités"),
    BDRIP("8", "BDrip/BRrip"),
    DVDRIP("10", "DVDrip"),
    HD_720("15", "HDrip 720p"),
    HD_1080("16", "HDrip 1080p"),
    WEBRIP("22", "WEBrip");

    private final String value;
    private final String libelle;

    Qualite(String value, String libelle) {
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
