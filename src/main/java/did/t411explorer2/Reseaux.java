/*
 * Fetches pages from the site at domaine and turns their HTML into Profil, Torrent and News
 * objects, and downloads and saves torrent files. connexion posts the login form and leaves the
 * resulting cookies in the CookieStore shared through T411, while every other request goes through
 * jsoup and sends the cookie Map that T411 holds. The public methods build a URL, fetch a Document
 * and pass it to an evaluer method: the profile and listing parsers use CSS selectors, whereas
 * evaluerTorrent, evaluerNews and torrentNfo cut substrings between fixed markers. A failed fetch
 * is printed and turned into null.
 */
package did.t411explorer2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.net.Uri;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class Reseaux {



 

/**
 * Base URL that every request path is appended to; it is public and static, so changing it
 * redirects all requests.
 */
public static String domaine="https://www.t411.al";


private int niveauGlobal=1;

private String[] xpathTorrent = "/table[*]/tbody/tr[*]/td[*]".split("/");
/**
 * Rows filled by xpathTorrents: column 0 holds a path step's name and column 1 its index text,
 * "-1" for "*" and "1" when the step has no brackets.
 */
private String[][] balise = new String[255][2];





public Reseaux(){



	
}



/**
 * Returns 0 when the server set an authKey cookie whose value is not the text "null", -1 when it
 * did not, and -2 when the request throws an IOException.
 */
public int connexion(String login, String password){
	
	
	
	
	T411 t411=new T411();
	
	String url=domaine+"/users/login/";
	
	 HttpClient hc = new DefaultHttpClient();  
	HttpPost hp=new HttpPost(url);
	// The context points the client at the CookieStore held by T411, so cookies set by the
	// response land in that shared store.
	HttpContext localContext = new BasicHttpContext();
	
	
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	CookieStore cookieStore=t411.getCookieStore();

	
	// Form fields sent as a UTF-8 URL-encoded body; "url" is always sent as "/".
	nameValuePairs.add(new BasicNameValuePair("url","/"));
	nameValuePairs.add(new BasicNameValuePair("login",login));
	nameValuePairs.add(new BasicNameValuePair("password",password));
	int resultat;
	try{
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		

		hp.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		hp.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Sends the headers an AJAX form post carries: X-Requested-With and a Referer of the home
		// page.
		hp.setHeader("X-Requested-With","XMLHttpRequest");
		hp.setHeader("Referer",domaine+"/");
		hc.execute(hp, localContext);
		
		// Stores back the same store object obtained above, now holding the response's cookies.
		t411.setCookieStore(cookieStore);
		  
		boolean cok=false;
		 // Scans every cookie: any authKey cookie whose value differs from "null" marks success,
		 // and all other cookies are ignored.
		 List<Cookie> cook = cookieStore.getCookies();
		    Iterator<Cookie> i = cook.iterator(); 
		    while(i.hasNext())
		    {
		        Cookie c = i.next();
		       if (c.getName().equals("authKey")){
		    	   if (!c.getValue().equals("null")){
		    		   cok=true;
		    	   }
		       }

		       
		    }
		    if (cok){
		    	resultat=0;
		    }
		    else{
		    	resultat=-1;
		    }
		
		
	} 
	catch (IOException e) { 
		e.printStackTrace();
		resultat=-2;
	}
	finally {
		// Shuts down the client's connections whether the post succeeded or threw.
		hc.getConnectionManager().shutdown();
	}
	
	return resultat;
}

/**
 * Returns null when the profile page cannot be fetched.
 */
public Profil profil() {
	
	Profil profil=null;
	Document document;

	document = recupereCodeSource(domaine+"/users/profile/");
	
	if (document!= null){
		profil = evaluerProfil(document);
				}
			
			
			
		return profil;
}



/**
 * page is a path appended to domaine. Returns null, not an empty list, when the fetch fails, and
 * an empty list when the page has no result rows.
 */
public ArrayList<Torrent> torrents(String page){
	ArrayList<Torrent> listeTorrents=new ArrayList<Torrent>();
	Document document;
	document = recupereCodeSource(domaine+page);
	
	if (document!= null){
		listeTorrents = evaluerTorrents(document);
				}
	else{
		listeTorrents=null;
	}
			
			
			
		return listeTorrents;

}


/**
 * arg[0] is not read. arg[1] to arg[6] are text, category, two term parts joined with no
 * separator, order and type. The text is percent-encoded in UTF-8.
 */
public ArrayList<Torrent> torrentsRecherche(String[] arg) {
	ArrayList<Torrent> listeTorrents=new ArrayList<Torrent>();
	Document document;
	
	// arg[2] to arg[6] are inserted into the query as given, with no encoding.
	document = recupereCodeSource(domaine+"/torrents/search/?search="+Uri.encode(arg[1])+"&cat="+arg[2]+"&term[7][]="+arg[3]+arg[4]+"&submit=Recherche&order="+arg[5]+"&type="+arg[6]);
	if (document!= null){
		 String[] xpath = "/table[*]/tbody/tr[*]/td[*]".split("/");
			// Fills balise from the path before the rows are parsed.
			xpathTorrents(xpath);
	
		listeTorrents = evaluerTorrents(document);
				}
	else{
		listeTorrents=null;
	}
			
			
			
		return listeTorrents;

}

/**
 * arg[1] is a URL without scheme, starting "//", to which "https:" is prepended; arg[2] is the id,
 * and Integer.valueOf throws NumberFormatException if it is not a number. Returns null when the
 * fetch fails or evaluerTorrent gives up.
 */
public Torrent torrent(String[] arg) {
	Torrent torrent=null;
	Document document;
	

	document = recupereCodeSource("https:"+arg[1]);
	if (document!= null){
		
		torrent = evaluerTorrent(document,Integer.valueOf(arg[2]));
				}
			
			
			
		return torrent;

}




/**
 * Parses the home page; returns null when it cannot be fetched or has no news block.
 */
public List<News> news() {
	List<News> listeNews=null;
	Document document;
	
	document = recupereCodeSource(domaine+"/");
	if (document!= null){
		listeNews = evaluerNews(document);
				}

		return listeNews;

}



// http service
private Document recupereCodeSource (String url){
	Document document=null;

	
	
	
	
	try {
		
		T411 t411 = new T411();
		
		// Sends the cookie Map held by T411, which setCookieStore(Map) fills, not the CookieStore
		// that connexion fills. maxBodySize(0) lifts jsoup's body size limit and ignoreContentType
		// lets non-HTML responses be parsed too.
		document = Jsoup.connect(url).cookies(t411.getCookies()).ignoreContentType(true).maxBodySize(0).get();
		

	} catch (IOException e) {
		// Any IOException, including an HTTP error status that jsoup reports as one, is printed
		// and yields null.
		e.printStackTrace();
		document=null;
	}

	
return document;
	
}


// Xpath service

private void xpathTorrents(String[] xpath){

	// Splits each step at "[": "td[3]" gives name "td" and index "3", while "table[*]" gives
	// "table" and "-1". Only the first character after "[" is kept as the index.
	for (int x=0;x<xpath.length;x++){
		
		if (xpath[x].indexOf("[")!=-1){
		balise[x]=xpath[x].split("\\[");
		if (balise[x][1].indexOf("*")!=-1){
			balise[x][1]="-1";
		}
		else {
		balise[x][1]=balise[x][1].substring(0, 1);
		
		}
		}
		else{
			
			
			balise[x][0]=xpath[x];
			balise[x][1]="1";
			
		}
		
			
		} 
	
	}

// Profil service


private Profil evaluerProfil(Document document) {
	// Entries are added in page order, so each heading precedes the pairs listed under it.
	Profil profil=new Profil();
	String selector="div.profile";
	String balise="div.block> h2, div.block > div";
	
	// Selects h2 headings and div blocks that are direct children of a div.block inside
	// div.profile.
	Elements informations=document.select(selector).select(balise);
	for (Element info : informations){
		// Compares Tag objects by identity, which works because jsoup's Tag.valueOf returns its
		// shared instance for a known tag such as h2.
		if (info.tag()==Tag.valueOf("h2"))
		{
			profil.addInformations(info.text());
		}
		else{
			Elements infosDetails=info.select("dl > dt, dl > dd");
			String clef="";
			String valeur="";
			// Pairs each dt with a dd: once both texts are non-empty they are added and both
			// reset. A dt or dd with empty text never completes a pair, so its partner is matched
			// with the next non-empty one.
			for (Element infos : infosDetails){
				if (infos.tag()==Tag.valueOf("dt"))
				{
					clef=infos.text();
				}
				if (infos.tag()==Tag.valueOf("dd"))
				{
					valeur=infos.text();
				}
				
				if (clef.length()>0 && valeur.length()>0){
					profil.addInformations(clef,valeur);
					clef="";
					valeur="";
				}
			}
			

			
		}
	}
		
			
			
			

	return profil;
}

// torrents service


private ArrayList<Torrent> evaluerTorrents(Document document) {
	ArrayList<Torrent> listeTorrents=new ArrayList<Torrent>();
	
	// Each row of the results table becomes one Torrent, filled from its td cells by position.
	String selector="table.results > tbody > tr";
	String selectorDetails="td";
	
	Torrent torrent=new Torrent();
	Elements informations=document.select(selector);
	
	for (Element info : informations){
	
		Elements infosDetails=info.select(selectorDetails);
		
		torrent=new Torrent();
		// Cells past the ninth are ignored, and a row with fewer cells leaves the later fields
		// unset.
		for (int x = 0; x < infosDetails.size(); x++) {
			
			switch (x+1){
			
			// Takes the text between the first and second "=" of the first link's href;
			// "x?cat=631" gives "631".
			case 1 : torrent.setCategorieCode(infosDetails.get(x).select("a").first().attr("href").split("=")[1]);
			break;
			case 2 : torrent.setUrl(infosDetails.get(x).select("a").first().attr("href"));
				torrent.setTitre(infosDetails.get(x).select("a").first().attr("title"));
			break;
			// Elements.attr reads the href of the first link that has one, and the id is again the
			// text after its first "=".
			case 3 : torrent.setId(infosDetails.get(x).select("a").attr("href").split("=")[1]);
			break;
			case 4 : torrent.setCommentaire(infosDetails.get(x).text());
			break;
			case 5 : torrent.setAge(infosDetails.get(x).text());
			break;
			case 6 : torrent.setTaille(infosDetails.get(x).text());
			break;
			case 7 : torrent.setComplete(infosDetails.get(x).text());
			break;
			case 8 : torrent.setSeeders(infosDetails.get(x).text());
			break;
			case 9 : torrent.setLeechers(infosDetails.get(x).text());
			break;
			
			}
		}
		listeTorrents.add(torrent);
	}
	return listeTorrents;
		}

// torrent détails

private Torrent evaluerTorrent(Document document, int id) {
	  // Works on the page HTML as one string, locating each part with indexOf from fixed markers;
	  // positionCode moves forward so later searches start past earlier finds.
	  String code=document.html();
	Torrent torrent=new Torrent();

	int positionCode=0;
	int positionResultat=0;
	
	String titre="";
	int seeders;
	int leechers;
	int telechargement;
	String commentaire="";
	String nfo="";
	
	

	// Page header that the description and comment table are appended to; the closing tags are
	// added when the Torrent is built.
	String article="<html dir=\"ltr\" lang=\"fr\">"+
			"<head>"+
			"<link media=\"screen\" rel=\"stylesheet\" type=\"text/css\" href=\"/themes/blue/css/jquery-ui.css\">"+
			"<link media=\"screen\" rel=\"stylesheet\" type=\"text/css\" href=\"/themes/blue/css/styles.min.css?v=4\">"+
			"<style type=\"text/css\"></style></head><body>";
	
	
	// recuperer le titre
	positionCode = code.indexOf("<div class=\"block torrentDetails\">", positionCode);
	positionResultat=code.indexOf("<span>", positionCode); // debut du titre
	
	
	// Takes the text after the 6-character "<span>", ending one character before the next "<", and
	// removes every space from it.
	titre = code.substring(positionResultat+6,code.indexOf("<",positionResultat+7)-1).replace(" ", "");
	
	
	
	
	// recuperer les seeders + leechers
	
	positionCode=code.indexOf("<div class=\"details\">", positionCode);
	// The three counts are the first three strong texts after the details div, read as seeders,
	// leechers and downloads.
	positionResultat=code.indexOf("<strong>", positionCode);
	
	try{
	// Spaces are removed before parsing, so "1 234" becomes 1234.
	seeders = Integer.parseInt(code.substring(positionResultat+8, code.indexOf("<", positionResultat+9)).replace(" ", ""));
	

	// Each search resumes 8 characters past the previous strong tag, so the next indexOf finds the
	// following one.
	positionCode=positionResultat+8;
	positionResultat=code.indexOf("<strong>", positionCode);

	leechers = Integer.parseInt(code.substring(positionResultat+8, code.indexOf("<", positionResultat+9)).replace(" ", ""));
	
	positionCode=positionResultat+8;
	positionResultat=code.indexOf("<strong>", positionCode);
	
	telechargement = Integer.parseInt(code.substring(positionResultat+8, code.indexOf("<", positionResultat+9)).replace(" ", ""));
	
	}
	catch(NumberFormatException e){
		// If any count fails to parse, the whole result is null.
		System.out.print("erreur de traitement du torrent");
		return null;
	}
	// recuperer la description
	positionCode=code.indexOf("<div class=\"block description\">", 1);
	// recherche fin de article
	positionResultat=code.indexOf("</article>",positionCode);
	// recherche fin du bloc description 
	positionResultat=code.indexOf("</div>",positionResultat);
	// The description is added only when both markers were found; it runs from the description div
	// to the first </div> after </article>, and the 6 added characters keep that closing tag.
	if (positionCode>0 && positionResultat>0){
	 article=article+code.substring(positionCode,positionResultat+6);
	}
	// recuperer les commentaires
	// on passe a la table 2
	
	
	
	positionCode=code.indexOf("<table class=\"comment\"", code.indexOf("<table class=\"comment\"", 1)+5);
	// positionCode comes from searching again 5 characters past the first comment table's start,
	// so it is the second table of that class; it ends at its first </table>.
	positionResultat=code.indexOf("</table>",positionCode);
	if (positionCode>0 && positionResultat>0){
	 // The 8 added characters keep the closing </table> tag.
	 commentaire=code.substring(positionCode,positionResultat+8);
	}
	

	
	// on prepare le code
	nfo="<html dir=\"ltr\" lang=\"fr\">"+
			"<head>"+
			"<link media=\"screen\" rel=\"stylesheet\" type=\"text/css\" href=\"/themes/blue/css/jquery-ui.css\">"+
			"<link media=\"screen\" rel=\"stylesheet\" type=\"text/css\" href=\"/themes/blue/css/styles.min.css?v=4\">"+
			"<style type=\"text/css\"></style></head><body>";
	
	// on recupere le nfo
	
	
	positionCode=code.indexOf("<pre>");
	// The nfo is the first pre element, closing tag included, wrapped in the same header.
	positionResultat=code.indexOf("</pre>",positionCode);
	nfo=nfo+code.substring(positionCode,positionResultat+6);
	

	
	nfo=nfo+"</body></html>";
	
	// The body given to Torrent is the header, description and comment table, closed with
	// </body></html>.
	torrent=new Torrent(id, titre, seeders,leechers,telechargement,article+commentaire+"</body></html>",nfo);
	
	
	
	
	return torrent;
	}



/**
 * Reads each news item as an h3 title followed by a div.announce, starting from the newsWrapper
 * div. Returns null when that div is absent or at position 0, and otherwise a list that may be
 * empty.
 */
public List<News> evaluerNews(Document document) {
	String code=document.html();
	List<News> listeNews=new ArrayList<News>();

	int positionCode = 0;
	int positionResultat=0;
	
	// on intialise la news et passe a la news suivante
	positionCode = code.indexOf("<div class=\"accordion newsWrapper\">", 1);
	
	if (positionCode>0){
	
		// Ends when no further h3 title, or no announce div after a title, is found; each search
		// starts at the last marker found, so items come in page order.
		while (positionCode>0){
			News news=new News();
			// on recupere le titre
			positionCode=code.indexOf("<h3 class=\"title", positionCode);
			if (positionCode>0){
				// Text starts after the first ">" of the tag and ends at the closing tag; any HTML
				// inside is kept as is.
				positionResultat=code.indexOf(">", positionCode)+1; // depart
				int positionFin=code.indexOf("</h3>",positionResultat);
				news.setTitre(code.substring(positionResultat,positionFin));

				// on recupere le contenu de l'article
				positionCode=code.indexOf("<div class=\"announce", positionCode);
				if (positionCode>0){
					positionResultat=code.indexOf(">",positionCode)+1; // depart
					positionFin=code.indexOf("</div>",positionResultat);
					news.setArticle(code.substring(positionResultat,positionFin));
					// A title is added only once its article has been found.
					listeNews.add(news);
				}
				
			}
			
	
			
			
		}
	}
	
	else{
		listeNews=null;
	}

	
	
	return listeNews;
	}



/**
 * arg[1] is the torrent id. Returns the whole response body as bytes, since maxBodySize(0) lifts
 * the size limit, or null on IOException.
 */
public byte[] telecharger(String[] arg) {
	String url=domaine+"/torrents/download/?id="+arg[1];
	byte[] fichier=null;
	 
     try {
    	 
    	 
    	 	T411 t411 = new T411();
    	 
            Connection.Response resultInputStream = Jsoup.connect(url)
                    .cookies(t411.getCookies())
                    .ignoreContentType(true)
                    .maxBodySize(0)
                    .execute();

            fichier = resultInputStream.bodyAsBytes();
            
          

        } catch (IOException ex) {
        	ex.printStackTrace();
        	fichier=null;
        }	
	return fichier;
}


/**
 * Overwrites file. Returns false, after printing the error, when it could not be written.
 */
public boolean ecrireFichierTorrent(File file, byte[] fichier) {
	// try-with-resources closes the stream on every path, including a failed write.
	try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
		fileOutputStream.write(fichier);
		return true;
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	return false;
}

/**
 * Wraps the first block div of the nfo page in the same header used by evaluerTorrent. Returns
 * null when the page could not be fetched.
 */
public String torrentNfo(String id) {
	String codeSource=null;
	String nfo="<html dir=\"ltr\" lang=\"fr\">"+
			"<head>"+
			"<link media=\"screen\" rel=\"stylesheet\" type=\"text/css\" href=\"/themes/blue/css/jquery-ui.css\">"+
			"<link media=\"screen\" rel=\"stylesheet\" type=\"text/css\" href=\"/themes/blue/css/styles.min.css?v=4\">"+
			"<style type=\"text/css\"></style></head><body>";
	// on recupere le nfo
	
	Document document=recupereCodeSource(domaine+"/torrents/nfo/?id="+id);
	if (document==null){
		return null;
	}
	codeSource=document.html();
	
	// Takes from the first div whose class attribute is exactly "block" to the first </div> after
	// it, closing tag included.
	int	positionCode=codeSource.indexOf("<div class=\"block\">");
	int positionResultat=codeSource.indexOf("</div>",positionCode);
	nfo=nfo+codeSource.substring(positionCode,positionResultat+6);
	
	nfo=nfo+"</body></html>";
	
	return nfo;
}

}
