package did.t411explorer2;

/**
 * One profile line: a heading (titre set) or a detail pair (clef and valeur set).
 */
public class ProfilValue {

	public ProfilValue(String clef, String valeur) {
		this.clef = clef;
		this.valeur = valeur;
	}

	public ProfilValue(String titre) {
		this.titre = titre;
	}

	public String titre;
	public String clef;
	public String valeur;

}
