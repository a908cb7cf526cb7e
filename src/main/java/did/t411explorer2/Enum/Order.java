package did.t411explorer2.Enum;

/**
 * Sort order; toString() is the matching entry of R.array.order.
 */
public enum Order {
    CROISSANT("Croissant"),
    DECROISSANT("Décroissant");

    private final String texte;

    Order(String texte) {
        this.texte = texte;
    }

    public int getId() {
        return ordinal();
    }

    @Override
    public String toString() {
        return texte;
    }
}
