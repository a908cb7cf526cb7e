/*
 * Stand-in for the torrent tracker site that the app reads, which no longer exists: a small HTTPS
 * server on the JDK alone that computes every page from its request and from data.txt beside this
 * file (torrents, news, its users and a profile). It serves the pages that Reseaux and Login
 * parse: sign-in with its captcha, home page news, top lists, search, torrent pages, .torrent
 * downloads, NFO pages and the profile. Its certificate is the self-signed localhost.p12.
 * Run it from the repository root: java stubs/tracker/TrackerSite.java <port>
 */
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TrackerSite {

    public static final String DOSSIER = "stubs/tracker/";
    private static final String[] UNITES_AGE = {"minutes", "heures", "jours", "semaines", "mois", "ans"};
    private static final int[] MINUTES_AGE = {1, 60, 1440, 10080, 44640, 535680};
    private static final String[] UNITES_TAILLE = {"B", "KB", "MB", "GB", "TB"};

    /** One torrent of data.txt. */
    static class Fiche {
        final String[] f;
        final int id, categorie, parent, age, commentaires, complete, seeders, leechers;
        final long taille;

        Fiche(String[] f) {
            this.f = f;
            id = Integer.parseInt(f[1]);
            categorie = Integer.parseInt(f[4]);
            parent = Integer.parseInt(f[5]);
            age = Integer.parseInt(f[6]);
            taille = Long.parseLong(f[7]);
            commentaires = Integer.parseInt(f[8]);
            complete = Integer.parseInt(f[9]);
            seeders = Integer.parseInt(f[10]);
            leechers = Integer.parseInt(f[11]);
        }

        String slug() { return f[2]; }
        String titre() { return f[3]; }
    }

    private final List<Fiche> torrents = new ArrayList<>();
    private final List<String[]> news = new ArrayList<>();
    private final List<String[]> profil = new ArrayList<>();
    private final Map<String, String[]> users = new HashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> captchas = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int echecs;
    private HttpsServer server;

    public static TrackerSite start(int port) throws Exception {
        TrackerSite site = new TrackerSite();
        for (String ligne : Files.readAllLines(Paths.get(DOSSIER + "data.txt"))) {
            String[] f = ligne.split("\\|", -1);
            switch (f[0]) {
                case "torrent": site.torrents.add(new Fiche(f)); break;
                case "news": site.news.add(f); break;
                case "user": site.users.put(f[1], f); break;
                case "profil": site.profil.add(f); break;
            }
        }
        char[] motDePasse = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DOSSIER + "localhost.p12")) {
            keyStore.load(in, motDePasse);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, motDePasse);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        site.server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        site.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        site.server.createContext("/", site::repondre);
        site.server.start();
        return site;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        TrackerSite site = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in site on https://localhost:" + site.port());
    }

    private void repondre(HttpExchange ex) throws IOException {
        try {
            String chemin = ex.getRequestURI().getPath();
            Map<String, String> q = parametres(ex.getRequestURI().getRawQuery());
            if (chemin.equals("/users/login/") && ex.getRequestMethod().equals("POST")) {
                connexion(ex, parametres(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } else if (chemin.equals("/")) {
                envoyer(ex, 200, accueil());
            } else if (chemin.matches("/top/(today|week|month|100)/")) {
                envoyer(ex, 200, liste(ex, top(chemin.split("/")[2])));
            } else if (chemin.equals("/torrents/search/")) {
                envoyer(ex, 200, liste(ex, recherche(q)));
            } else if ((chemin.equals("/torrents/download/") || chemin.equals("/users/profile/")) && !connecte(ex)) {
                envoyer(ex, 403, page("Acces refuse"));
            } else if (chemin.equals("/torrents/download/")) {
                envoyer(ex, 200, "application/x-bittorrent", fichierTorrent(parId(q.get("id")), ex));
            } else if (chemin.equals("/torrents/nfo/")) {
                envoyer(ex, 200, page("<div class=\"block\"><pre>" + parId(q.get("id")).f[16] + "</pre></div>"));
            } else if (chemin.startsWith("/torrents/")) {
                envoyer(ex, 200, fiche(torrents.stream().filter(t -> chemin.equals("/torrents/" + t.slug()))
                        .findFirst().orElseThrow()));
            } else if (chemin.equals("/users/profile/")) {
                envoyer(ex, 200, profil());
            } else {
                envoyer(ex, 404, page("Page introuvable"));
            }
        } catch (RuntimeException e) {
            envoyer(ex, 404, page("Page introuvable"));
        }
    }

    // Sign-in: after two failures a captcha (a sum) must be answered as well.
    private void connexion(HttpExchange ex, Map<String, String> form) throws IOException {
        Integer attendu = captchas.remove(form.getOrDefault("captchaToken", ""));
        boolean captchaOk = echecs < 2 || (attendu != null && String.valueOf(attendu).equals(form.get("captchaAnswer")));
        String[] user = users.get(form.get("login"));
        if (user != null && user[2].equals(form.get("password")) && captchaOk) {
            echecs = 0;
            String authKey = UUID.randomUUID().toString();
            sessions.add(authKey);
            for (String cookie : new String[]{"uid=" + user[3], "pass=" + Integer.toHexString(user[2].hashCode()),
                    "authKey=" + authKey, "last_access=" + System.currentTimeMillis() / 1000})
                ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
            ex.getResponseHeaders().add("Location", "/");
            envoyer(ex, 302, "");
            return;
        }
        echecs++;
        String raison = captchaOk ? "Identifiant ou mot de passe incorrect" : "Reponse au captcha incorrecte";
        String form2 = "";
        if (echecs >= 2) {
            int a = 1 + random.nextInt(9), b = 1 + random.nextInt(9);
            String token = UUID.randomUUID().toString();
            captchas.put(token, a + b);
            form2 = "<form method=\"post\" action=\"/users/login/\"><input type=\"hidden\" name=\"captchaQuery\" value=\""
                    + a + " + " + b + " = ?\"><input type=\"hidden\" name=\"captchaToken\" value=\"" + token + "\"></form>";
        }
        envoyer(ex, 200, page("<div id=\"messages\"><p>" + raison + "</p></div>" + form2));
    }

    private boolean connecte(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        return cookies != null && Arrays.stream(cookies.split(";\\s*"))
                .anyMatch(c -> c.startsWith("authKey=") && sessions.contains(c.substring(8)));
    }

    private String accueil() {
        StringBuilder html = new StringBuilder("<div class=\"accordion newsWrapper\">");
        for (String[] n : news)
            html.append("<h3 class=\"title\">").append(n[1]).append("</h3><div class=\"announce\">").append(n[2]).append("</div>");
        return page(html.append("</div>").toString());
    }

    private List<Fiche> top(String periode) {
        if (periode.equals("100"))
            return torrents.stream().sorted(Comparator.comparingInt((Fiche t) -> t.seeders).reversed()).limit(100)
                    .collect(Collectors.toList());
        int limite = periode.equals("today") ? 1440 : periode.equals("week") ? 10080 : 44640;
        return torrents.stream().filter(t -> t.age < limite).collect(Collectors.toList());
    }

    private List<Fiche> recherche(Map<String, String> q) {
        String cat = q.getOrDefault("cat", "");
        String qualite = q.getOrDefault("term[7][]", "");
        String langue = Stream.of("17", "31", "43").map(k -> q.getOrDefault("term[" + k + "][]", ""))
                .filter(s -> !s.isEmpty()).findFirst().orElse("");
        String[] mots = q.getOrDefault("search", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        Map<String, Comparator<Fiche>> ordres = new HashMap<>();
        ordres.put("seeders", Comparator.comparingInt(t -> t.seeders));
        ordres.put("leechers", Comparator.comparingInt(t -> t.leechers));
        ordres.put("added", Comparator.comparingInt(t -> -t.age));
        ordres.put("comments", Comparator.comparingInt(t -> t.commentaires));
        ordres.put("times_completed", Comparator.comparingInt(t -> t.complete));
        ordres.put("size", Comparator.comparingLong(t -> t.taille));
        ordres.put("name", Comparator.comparing(t -> t.titre().toLowerCase(Locale.ROOT)));
        Comparator<Fiche> ordre = ordres.getOrDefault(q.get("order"), ordres.get("added"));
        return torrents.stream()
                .filter(t -> Arrays.stream(mots).allMatch(m -> t.titre().toLowerCase(Locale.ROOT).contains(m)))
                .filter(t -> cat.isEmpty() || cat.equals("0") || cat.equals("" + t.categorie) || cat.equals("" + t.parent))
                .filter(t -> qualite.isEmpty() || qualite.equals(t.f[12]))
                .filter(t -> langue.isEmpty() || langue.equals(t.f[13]))
                .sorted("desc".equals(q.get("type")) ? ordre.reversed() : ordre)
                .collect(Collectors.toList());
    }

    private String liste(HttpExchange ex, List<Fiche> fiches) {
        String hote = ex.getRequestHeaders().getFirst("Host");
        StringBuilder html = new StringBuilder("<table class=\"results\"><thead><tr><th>Type</th><th>Nom</th>"
                + "<th>NFO</th><th>Com.</th><th>Age</th><th>Taille</th><th>Compl.</th><th>S</th><th>L</th></tr></thead><tbody>");
        for (Fiche t : fiches) {
            html.append("<tr><td><a href=\"/torrents/search/?cat=").append(t.categorie).append("\">").append(t.categorie)
                    .append("</a></td><td><a href=\"//").append(hote).append("/torrents/").append(t.slug())
                    .append("\" title=\"").append(t.titre()).append("\">").append(t.titre())
                    .append("</a></td><td><a href=\"/torrents/nfo/?id=").append(t.id).append("\">NFO</a></td>");
            for (Object cellule : new Object[]{t.commentaires, age(t.age), taille(t.taille), t.complete, t.seeders, t.leechers})
                html.append("<td>").append(cellule).append("</td>");
            html.append("</tr>");
        }
        return page(html.append("</tbody></table>").toString());
    }

    static String age(int minutes) {
        int u = MINUTES_AGE.length - 1;
        while (u > 0 && minutes < MINUTES_AGE[u])
            u--;
        return minutes / MINUTES_AGE[u] + " " + UNITES_AGE[u];
    }

    static String taille(long octets) {
        int u = 0;
        double valeur = octets;
        while (valeur >= 1024 && u < UNITES_TAILLE.length - 1) {
            valeur /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.2f %s", valeur, UNITES_TAILLE[u]);
    }

    private String fiche(Fiche t) {
        StringBuilder commentaires = new StringBuilder("<table class=\"comment\"><tr><th>Commentaires</th></tr></table>"
                + "<table class=\"comment\">");
        for (String c : t.f[15].split(";"))
            if (!c.isEmpty())
                commentaires.append("<tr><td>").append(c).append("</td></tr>");
        return page("<div class=\"block torrentDetails\"><h2><span>" + t.titre() + " </span></h2></div>"
                + "<div class=\"details\">Seeders <strong>" + t.seeders + "</strong> Leechers <strong>" + t.leechers
                + "</strong> Telechargements <strong>" + t.complete + "</strong></div>"
                + "<div class=\"block description\"><article><p>" + t.f[14] + "</p></article></div>"
                + commentaires + "</table><div class=\"block\"><pre>" + t.f[16] + "</pre></div>");
    }

    private Fiche parId(String id) {
        return torrents.stream().filter(t -> String.valueOf(t.id).equals(id)).findFirst().orElseThrow();
    }

    // The .torrent file, bencoded: the announce URL, the title as comment, and the info dictionary.
    private byte[] fichierTorrent(Fiche t, HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bencode(out, "d8:announce", "https://" + ex.getRequestHeaders().getFirst("Host") + "/announce",
                    "7:comment", t.titre(), "4:infod6:lengthi" + t.taille + "e4:name", t.slug(), "12:piece lengthi262144e6:pieces");
            // The pieces value is a single SHA-1 of the slug (20 bytes), whatever the length. A
            // BitTorrent metainfo file instead holds one SHA-1 for each piece of the content, so a
            // file longer than one piece is described inconsistently here, and no client can check
            // real data against it.
            byte[] pieces = MessageDigest.getInstance("SHA-1").digest(t.slug().getBytes(StandardCharsets.UTF_8));
            out.write((pieces.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.write(pieces);
            out.write("ee".getBytes(StandardCharsets.US_ASCII));
            return out.toByteArray();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    // Writes the odd parts as they are (keys and markers) and the even ones as bencoded strings.
    private static void bencode(OutputStream out, String... parts) throws IOException {
        for (int i = 0; i < parts.length; i++) {
            byte[] b = parts[i].getBytes(StandardCharsets.UTF_8);
            if (i % 2 == 1)
                out.write((b.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.write(b);
        }
    }

    private String profil() {
        StringBuilder html = new StringBuilder("<div class=\"profile\">");
        for (int i = 0; i < profil.size(); i++) {
            html.append("<div class=\"block\"><h2>").append(profil.get(i)[1]).append("</h2><div><dl>");
            while (i + 1 < profil.size() && profil.get(i + 1).length == 3) {
                i++;
                html.append("<dt>").append(profil.get(i)[1]).append("</dt><dd>").append(profil.get(i)[2]).append("</dd>");
            }
            html.append("</dl></div></div>");
        }
        return page(html.append("</div>").toString());
    }

    private static String page(String corps) {
        return "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"><title>Tracker</title></head><body>"
                + corps + "</body></html>";
    }

    private static Map<String, String> parametres(String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null)
            for (String paire : query.split("&")) {
                String[] kv = paire.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static void envoyer(HttpExchange ex, int code, String html) throws IOException {
        envoyer(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void envoyer(HttpExchange ex, int code, String type, byte[] corps) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, corps.length == 0 ? -1 : corps.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corps);
        }
    }
}
