/*
 * Holds one t411 torrent entry and turns its text fields into numbers that can be sorted on. The
 * age text, such as "3 jours", becomes ageMinute, and the size text, such as "1.5 GB", becomes
 * tailleBite in bytes; both the full constructor and setAge or setTaille do this, so the numeric
 * fields follow the text whenever these are used. The string setters parse with Integer.parseInt,
 * and both compareTo methods order by seeders ascending.
 */
package did.t411explorer2;

public class Torrent implements Comparable {

	/**
	 * Private fields are read through getters; the public fields below are read directly, by
	 * TorrentComparator among others.
	 */
	private int id, categorieCode, seeders, leechers, commentaire, complete;
	private String url, categorie, age, titre, taille;
	/**
	 * Derived age in minutes, where a month counts as 31 days and a year as 12 such months; only
	 * ever set, never reset, when the text has a known unit.
	 */
	public int ageMinute;
	/**
	 * Derived size in bytes as a float, so large sizes keep only about seven significant digits.
	 */
	public float tailleBite;
	public String article;
	public int telechargement;
	public String nfo;

	public Torrent() {
	}

	public Torrent(int id, String url, String titre, String categorie, int categorieCode, String age, int seeders,
			int leechers, int commentaire, String taille, int complete) {
		super();
		this.id = id;
		this.url = url;
		this.titre = titre;
		this.categorie = categorie;
		this.categorieCode = categorieCode;
		this.age = age;
		// The first space-separated token is parsed as the count and the first unit that matches
		// wins, e.g. "3 jours" gives 3 * 1440 = 4320; a token that is not a number throws
		// NumberFormatException, and text with no known unit leaves ageMinute at 0.
		if (age.contains("ans"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 535680;
		else if (age.contains("mois"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 44640;
		else if (age.contains("semaine"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 10080;
		else if (age.contains("jour"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 1440;
		else if (age.contains("heure"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 60;
		else if (age.contains("minute"))
			ageMinute = Integer.parseInt(age.split(" ")[0]);

		this.seeders = seeders;
		this.leechers = leechers;
		this.commentaire = commentaire;
		this.taille = taille;
		// Units step by 1024, e.g. "1.5 GB" gives 1.5 * 1073741824 = 1610612736; text without a
		// listed unit is taken as a plain byte count, and a leading token that is not a number
		// throws NumberFormatException.
		if (taille.contains("TB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1099511627776L;
		else if (taille.contains("GB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1073741824L;
		else if (taille.contains("MB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1048576L;
		else if (taille.contains("KB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1024L;
		else
			tailleBite = Float.parseFloat(taille.split(" ")[0]);

		this.complete = complete;
	}

	/**
	 * Leaves url, categorie, categorieCode, age, taille, ageMinute and tailleBite at their
	 * defaults, so age and size sorts see 0 for these.
	 */
	public Torrent(int id, String titre, int seeders, int leechers, int telechargement, String article, String nfo) {
		this.id = id;
		this.titre = titre;
		this.seeders = seeders;
		this.leechers = leechers;
		this.article = article;
		this.telechargement = telechargement;
		this.nfo = nfo;
	}

	/*
	 * Comparateur personnalisé
	 */
	public int compareTo(Torrent autretorrent) {
		// Ascending by seeders. This is an overload rather than the Comparable method, so sorting
		// through Comparable goes to compareTo(Object) below instead.
		int resultat = 0;
		/*
		 * Ordre croissant selon le nombre de seeders
		 */
		if (this.seeders > autretorrent.seeders)
			resultat = 1;
		if (this.seeders < autretorrent.seeders)
			resultat = -1;
		if (this.seeders == autretorrent.seeders)
			resultat = 0;

		return resultat;
	}

	/**
	 * Called by sorts that use natural order; it casts, so a non-Torrent argument throws
	 * ClassCastException. With this at 5 seeders and another at 10, nombre1 is 10 > 5, giving -1,
	 * so this sorts first and the order is ascending, as in the overload above.
	 */
	public int compareTo(Object another) {
		int nombre1 = ((Torrent) another).seeders;
		int nombre2 = this.seeders;

		return nombre1 > nombre2 ? -1 : nombre1 == nombre2 ? 0 : 1;
	}

	/**
	 * Like the other string setters, this parses with Integer.parseInt and throws
	 * NumberFormatException on text that is not a whole number.
	 */
	public void setCategorieCode(String categorieCode) {
		this.categorieCode = Integer.parseInt(categorieCode);
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public void setId(String id) {
		this.id = Integer.parseInt(id);
	}

	public void setCommentaire(String commentaire) {
		this.commentaire = Integer.parseInt(commentaire);
	}

	/**
	 * Same conversion as the constructor; if no unit matches, ageMinute keeps its previous value,
	 * so it can then disagree with the new age text.
	 */
	public void setAge(String age) {
		this.age = age;
		if (age.contains("ans"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 535680;
		else if (age.contains("mois"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 44640;
		else if (age.contains("semaine"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 10080;
		else if (age.contains("jour"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 1440;
		else if (age.contains("heure"))
			ageMinute = Integer.parseInt(age.split(" ")[0]) * 60;
		else if (age.contains("minute"))
			ageMinute = Integer.parseInt(age.split(" ")[0]);
	}

	/**
	 * Same conversion as the constructor, so tailleBite is always recomputed from the new text.
	 */
	public void setTaille(String taille) {
		this.taille = taille;
		if (taille.contains("TB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1099511627776L;
		else if (taille.contains("GB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1073741824L;
		else if (taille.contains("MB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1048576L;
		else if (taille.contains("KB"))
			tailleBite = Float.parseFloat(taille.split(" ")[0]) * 1024L;
		else
			tailleBite = Float.parseFloat(taille.split(" ")[0]);
	}

	public void setComplete(String complete) {
		this.complete = Integer.parseInt(complete);
	}

	public void setSeeders(String seeders) {
		this.seeders = Integer.parseInt(seeders);
	}

	public void setLeechers(String leechers) {
		this.leechers = Integer.parseInt(leechers);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return this.url;
	}

	public String getCategorie() {
		return categorie;
	}

	public String getAge() {
		return age;
	}

	public String getTitre() {
		return this.titre;
	}

	public String getTaille() {
		return this.taille;
	}

	public int getCommentaire() {
		return this.commentaire;
	}

	public int getComplete() {
		return this.complete;
	}

	public int getSeeders() {
		return this.seeders;
	}

	public int getLeechers() {
		return this.leechers;
	}

	public int getCategorieCode() {
		return this.categorieCode;
	}

}
