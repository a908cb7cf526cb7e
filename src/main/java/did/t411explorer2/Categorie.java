/*
 * Holds one category: a display title, its numeric code and its parent's code.
 */
package did.t411explorer2;

public class Categorie {

	public Categorie(String titre, int code, int codeParent) {
		this.titre=titre;
		this.code=code;
		this.codeParent=codeParent;
	}
	public String titre;
	public int code;
	public int codeParent;
	

}
