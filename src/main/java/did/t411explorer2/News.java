package did.t411explorer2;

/**
 * One news item of the home page; the article is the site's HTML.
 */
public class News {

	private String titre;
	private String article;

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getTitre() {
		return titre;
	}

	public String getArticle() {
		return article;
	}

}
