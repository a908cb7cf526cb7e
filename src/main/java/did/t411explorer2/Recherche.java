/*
 * Keeps one set of search settings in static fields, so every caller reads and writes the same
 * text, category, quality, language, filter, order and sav flag. raz resets them all at once to
 * empty text, zero ids and false.
 */
package did.t411explorer2;

public class Recherche {
	private static String text;
	private static int idCategorie;
	private static int idQualite;
	private static int idLangue;
	private static int idFiltre;
	private static int idOrdre;
	static boolean sav;
	
	public static String getText() {
		return text;
	}
	public static void setText(String text) {
		Recherche.text = text;
	}
	public static int getIdCategorie() {
		return idCategorie;
	}
	public static void setIdCategorie(int idCategorie) {
		Recherche.idCategorie = idCategorie;
	}
	public static int getIdQualite() {
		return idQualite;
	}
	public static void setIdQualite(int idQualite) {
		Recherche.idQualite = idQualite;
	}
	public static int getIdLangue() {
		return idLangue;
	}
	public static void setIdLangue(int idLangue) {
		Recherche.idLangue = idLangue;
	}
	public static int getIdFiltre() {
		return idFiltre;
	}
	public static void setIdFiltre(int idFiltre) {
		Recherche.idFiltre = idFiltre;
	}
	public static int getIdOrdre() {
		return idOrdre;
	}
	public static void setIdOrdre(int idOrdre) {
		Recherche.idOrdre = idOrdre;
	}
	
	
	
	public static boolean isSav() {
		return sav;
	}
	public static void setSav(boolean sav) {
		Recherche.sav = sav;
	}
	/**
	 * Before any call, text is null; after raz it is an empty string.
	 */
	public static void raz(){
		
		text="";
		idCategorie=0;
		idQualite=0;
		idLangue=0;
		idFiltre=0;
		idOrdre=0;
		sav=false;
	}

}
