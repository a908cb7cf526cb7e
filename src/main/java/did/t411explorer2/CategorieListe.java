/*
 * Builds a fixed list of categories and looks them up by numeric code. The constructor adds
 * top-level entries with parent code 0, each followed by its children, whose titles start with "--
 * " and whose parent code is that entry's code, so list position is also display order.
 * titreFindById and positionFindById both scan from the start and stop at the first entry whose
 * code matches.
 */
package did.t411explorer2;

import java.util.ArrayList;

public class CategorieListe extends ArrayList<Categorie> {
	
	public CategorieListe() {
		
		// "Tous" has code 0 and sits at index 0, so the fallback of positionFindById lands on it.
		this.add(new Categorie("Tous", 0,0));
		this.add(new Categorie("Audio", 395,0));
		this.add(new Categorie("-- Karaoke", 400,395));
		this.add(new Categorie("-- Musique", 623, 395));
		this.add(new Categorie("-- Samples", 403, 395));
		this.add(new Categorie("eBook", 404, 0));
		this.add(new Categorie("-- Audio", 405, 404));
		this.add(new Categorie("-- Bds", 406, 404));
		this.add(new Categorie("-- Comics", 407, 404));
		this.add(new Categorie("-- Livres", 408, 404));
		this.add(new Categorie("-- Mangas", 409, 404));
		this.add(new Categorie("-- Presse", 410, 404));
		this.add(new Categorie("Emulation", 340, 0));
		this.add(new Categorie("-- Emulateurs", 342, 340));
		this.add(new Categorie("-- Roms", 344, 340));
		this.add(new Categorie("Jeu Vidéo", 642, 0));
		this.add(new Categorie("-- Linux",239,642));
		this.add(new Categorie("-- MacOS",245,642));
		this.add(new Categorie("-- Microsoft",309,642));
		this.add(new Categorie("-- Nintendo",307,642));
		this.add(new Categorie("-- Smartphone",626,642));
		this.add(new Categorie("-- Sony",308,642));
		this.add(new Categorie("-- Tablette",628,642));
		this.add(new Categorie("-- Windows",246,642));
		this.add(new Categorie("-- Autre",630,642));
		this.add(new Categorie("GPS", 392, 0));
		this.add(new Categorie("-- Applications", 391, 392));
		this.add(new Categorie("-- Cartes", 393, 392));
		this.add(new Categorie("-- Divers", 394, 392));
		this.add(new Categorie("Application", 233, 0));
		this.add(new Categorie("-- Formation", 638, 233));
		this.add(new Categorie("-- Linux",	 234, 233));
		this.add(new Categorie("-- MacOS", 235, 233));
		this.add(new Categorie("-- Smartphone",625, 233));
		this.add(new Categorie("-- Tablette",627, 233));
		this.add(new Categorie("-- Windows", 236, 233));
		this.add(new Categorie("-- Autre", 629, 233));
		this.add(new Categorie("Film/Vidéo", 210, 0));
		this.add(new Categorie("-- Animation", 455, 210));
		this.add(new Categorie("-- Animation Série", 637, 210));
		this.add(new Categorie("-- Consert", 633, 210));
		this.add(new Categorie("-- Documentaire", 634, 210));
		this.add(new Categorie("-- Emission TV", 639, 210));
		this.add(new Categorie("-- Film", 631, 210));
		this.add(new Categorie("-- Spectacle", 635, 210));
		this.add(new Categorie("-- Sport", 636, 210));
		this.add(new Categorie("-- Série TV", 433, 210));
		this.add(new Categorie("-- Video-clip", 402, 210));
		this.add(new Categorie("xXx", 456, 0));
		this.add(new Categorie("-- Video", 632, 456));
		this.add(new Categorie("-- eBooks", 461, 456));
		this.add(new Categorie("-- Jeux video", 462, 456));
	}
	
		
	/**
	 * Returns the title of the first entry with this code, or "inconnue" when none matches; for
	 * example 631 gives "-- Film".
	 */
	public String titreFindById(int id){
		
		String titre;
		for (Categorie cat : this) {
			if (cat.code==id){
				titre = cat.titre;
				return titre;
			}
		}
		
			titre="inconnue";

		return titre;
		
		
	}
	
	/**
	 * Returns the zero-based index of the first entry with this code, counting every entry passed,
	 * so 395 gives 1 and 400 gives 2. An unknown code gives 0, the same result as code 0.
	 */
	public int positionFindById(int id){
		
		int x=0;
		for (Categorie cat : this) {
			if (cat.code==id){
				return x;
			}
			x++;
		}
		
			x=0;
			return x;
		
		
	}
}
