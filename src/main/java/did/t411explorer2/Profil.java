/*
 * Carries a user's profile: four fields set by the four-argument constructor, more optional string
 * fields, and an ordered list of ProfilValue entries. The no-argument constructor creates that
 * list, and addInformations fills it with headings and key/value pairs in the order they are
 * given.
 */
package did.t411explorer2;

import java.util.ArrayList;
import java.util.List;

public class Profil {
	
	public Profil(String pseudo, String upload, String download, String ratio){
		this.pseudo = pseudo;
		this.upload = upload;
		this.download = download;
		this.ratio = ratio;
	}

	public String pseudo;
	public String upload;
	public String download;
	public String ratio;
	// informations supplémentaires
	public String age;
	public String pays;
	public String sexe;
	public String commentaire;
	public String hautDebit;
	public String avertissement;
	public String seedbox;
	public String torrentUploades;
	public String uploadActifs;
	
	
	private List<ProfilValue> informations;
	
	public Profil(){
		this.informations = new ArrayList<>();
	}
	
	public void addInformations(String clef, String valeur){
		// Drops any pair whose value contains "[", so a value such as "a[b" is never stored.
		if (!valeur.contains("[")){
			informations.add(new ProfilValue(clef, valeur));
		}
		
	}
	public void addInformations(String titre){
		informations.add(new ProfilValue(titre));
	}
	
	public List<ProfilValue> getInformations(){		
		return this.informations;
		
	}
	
}
