/*
 * Holds the app's shared state in static fields: session cookies, profile, news, torrent lists,
 * current torrent, downloaded bytes, target file and options. Every T411 instance reads and writes
 * the same fields, so Reseaux and other callers create one wherever they need it. The constructor
 * creates the cookie store, torrent list and profile only while they are null, so a new instance
 * never resets existing state.
 */
package did.t411explorer2;

import did.t411explorer2.Enum.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class T411{
	private static Profil profile;
	private static CookieStore cookieStore;
	private static Map<String, String> cookies;
	private static List<News> listeNews;
	private static List<Torrent> listeTorrent;
	private static Torrent torrent;
	private static byte[] fichierTorrent;
	private static File fileTorrent;
	private static List<Torrent> listTrie;
	private static Option option;
	


	public T411() {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}

		if (listeTorrent == null) {
			listeTorrent = new ArrayList<Torrent>();
		}

		if (profile == null) {
			profile = new Profil();
		}
		
	}

	public List<News> getListeNews() {
		return listeNews;
}

	public void setListeNews(List<News> listeNews) {
		T411.listeNews = listeNews;
}
	
	
	// Profile
	public void setProfile(Profil profile) {
		T411.profile = profile;
	}

	// cookies
	public void setCookieStore(CookieStore cookieStore) {
		T411.cookieStore = cookieStore;
	}

	/**
	 * Rebuilds the CookieStore from the map: it is cleared, then only authApi, authKey,
	 * last_access, pass and uid become cookies, while the whole map, other keys included, is kept
	 * as the Map that Reseaux sends with jsoup requests.
	 */
	public void setCookieStore(Map<String, String> cook) {
		// cookieStore is non-null here once any constructor has run, unless
		// setCookieStore(CookieStore) stored null.
		cookieStore.clear();
		
		Iterator<Map.Entry<String, String>> mapIterator = cook.entrySet().iterator(); 

	    while (mapIterator.hasNext()) {
	        Map.Entry<String, String> keyValuePairs = mapIterator.next();
	        switch (keyValuePairs.getKey()){
	        case "authApi":
	        case "authKey":
	        case "last_access":
	        case "pass":
	        case "uid":
	        	
	        	BasicClientCookie cookie = new BasicClientCookie(keyValuePairs.getKey(), keyValuePairs.getValue());
		        cookieStore.addCookie(cookie);
	        	break;
	        	
	        }

	        
	    }
		cookies=cook;
	}

	// listeTorrent
	public void setListeTorrents(List<Torrent> listeTorrent) {
		T411.listeTorrent = listeTorrent;
	}

	public void setTorrent(Torrent torrent) {
		T411.torrent=torrent;
		
	}
	
	public void setFichierTorrent(byte[] fichierTorrent) {
		T411.fichierTorrent=fichierTorrent;
		
	}
	
	public void setFileTorrent(File fileTorrent) {
		T411.fileTorrent=fileTorrent;
		
	}

	// getters
	public Profil getProfile() {

		return profile;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}
	public Map<String, String> getCookies() {
		return cookies;
	}

	public List<Torrent> getListeTorrents() {
		return listeTorrent;
	}

	public Torrent getTorrent() {
		return torrent;
	}
	public byte[] getFichierTorrent() {
		
		return fichierTorrent;
	}
	
	public File getFileTorrent() {
		
		return fileTorrent;
	}
	
	public List<Torrent> getListTrie() {
		return listTrie;
	}

	public void setListTrie(List<Torrent> listTrie) {
		T411.listTrie = listTrie;
	}
	public static Option getOption() {
		return option;
	}

	public static void setOption(Option option) {
		T411.option = option;
	}
	
	/**
	 * Only the CookieStore is replaced; the cookie Map used by jsoup requests keeps its entries.
	 */
	public void deletedCookieStore(){
		cookieStore=new BasicCookieStore();
		
	}
	
}
