/*
 * Login screen. onCreate restores saved choices from the "identifiant" preferences and may log in
 * at once. connexion saves the form, clears T411's cookie store and runs ThreadConnexion in the
 * background. That task sets or clears JVM-wide proxy properties, posts the login form with jsoup,
 * stores the returned cookies and keeps the captcha fields and site message from the reply.
 * onPostExecute hands the outcome to retConnexion, which shows the message and any captcha prompt,
 * or opens Accueil on success. captchaQuery and captchaToken persist between attempts so a captcha
 * answer can be sent with the values from the previous reply.
 */
package did.t411explorer2.Graphic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import did.t411explorer2.Enum.Option;
import did.t411explorer2.R;
import did.t411explorer2.Reseaux;
import did.t411explorer2.T411;

import java.io.IOException;
import java.net.UnknownHostException;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Login extends ActionBarActivity {
    private EditText login;
    private EditText password;
    private EditText host;
    private EditText port;
    private CheckBox ident;
    private CheckBox auto;
    private CheckBox proxy;
    private CheckBox proxydefaut;
    private LinearLayout layoutProxy;
    private LinearLayout layoutProxyConfig;
    private ProgressDialog sablier;
    private LinearLayout layoutCaptcha;
    private TextView textCaptcha;
    private EditText editCaptcha;
    public static final String PREFS_NAME = "identifiant";
    public SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Taken from the last login reply and sent back with the next attempt's captcha answer; they
     * become empty strings when the reply has no such inputs.
     */
    private String captchaQuery = null;
    private String captchaToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login = (EditText) findViewById(R.id.editLogin);
        password = (EditText) findViewById(R.id.editPassword);
        host = (EditText) findViewById(R.id.editHost);
        port = (EditText) findViewById(R.id.editPort);
        layoutCaptcha = (LinearLayout) findViewById(R.id.layoutCaptcha);
        layoutProxy = (LinearLayout) findViewById(R.id.layoutProxy);
        layoutProxyConfig = (LinearLayout) findViewById(R.id.layoutProxyConfig);
        layoutCaptcha.setVisibility(View.GONE);
        textCaptcha = (TextView) findViewById(R.id.textCaptcha);
        editCaptcha = (EditText) findViewById(R.id.editCaptcha);
        ident = (CheckBox)findViewById(R.id.checkIdentifiant);
        auto = (CheckBox)findViewById(R.id.checkAutomatique);
        proxy = (CheckBox)findViewById(R.id.checkproxy);
        proxydefaut = (CheckBox)findViewById(R.id.checkproxyconfig);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editor = settings.edit();
        // "sauvegarde" restores only the login name.
        if (settings.getBoolean("sauvegarde", false)){
            login.setText(settings.getString("login", ""));
            ident.setChecked(true);
        }
        if (!settings.getBoolean("proxy", false)){
            layoutProxy.setVisibility(View.GONE);
            proxy.setChecked(false);
        } else{
            layoutProxy.setVisibility(View.VISIBLE);
            proxy.setChecked(true);
        }
        // The default of true means that on first run the built-in proxy is selected and the
        // custom host and port fields are hidden.
        if (settings.getBoolean("proxydefaut", true)){
            layoutProxyConfig.setVisibility(View.GONE);
            proxydefaut.setChecked(true);
        } else{
            layoutProxyConfig.setVisibility(View.VISIBLE);
            proxydefaut.setChecked(false);
        }
        host.setText(settings.getString("host", ""));
        port.setText(settings.getString("port", ""));
        // Automatic login fills both fields and connects immediately; passing null is fine because
        // connexion never reads its view argument.
        if (settings.getBoolean("automatique", false)){
            login.setText(settings.getString("login", ""));
            password.setText(settings.getString("password", ""));
            auto.setChecked(true);
            connexion(null);
        }

    }
    protected void onResume(){
        super.onResume();
        // Hides any earlier captcha prompt when the screen comes back into view.
        layoutCaptcha.setVisibility(View.GONE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onProxy(View v){
        if (proxy.isChecked())
            layoutProxy.setVisibility(View.VISIBLE);
        else
            layoutProxy.setVisibility(View.GONE);
    }

    public void onProxyDefaut(View v){
        if (!proxydefaut.isChecked())
            layoutProxyConfig.setVisibility(View.VISIBLE);
        else
            layoutProxyConfig.setVisibility(View.GONE);
    }

    /**
     * All choices are written and committed synchronously before the request starts. "login" is
     * stored when either box is checked, and the password only when automatic login is checked.
     */
    public void connexion(View v){
        if (ident.isChecked()){
            editor.putBoolean("sauvegarde", true);
            editor.putString("login", login.getText().toString());
        }else{
            editor.putBoolean("sauvegarde", false);
        }
        if (auto.isChecked()){
            editor.putBoolean("automatique", true);
            editor.putString("login", login.getText().toString());
            editor.putString("password", password.getText().toString());
        }else{
            editor.putBoolean("automatique", false);
        }
        if (proxy.isChecked()){
            editor.putBoolean("proxy", true);
        }else{
            editor.putBoolean("proxy", false);
        }
        if (proxydefaut.isChecked()){
            editor.putBoolean("proxydefaut", true);
        }else{
            editor.putBoolean("proxydefaut", false);
        }
        editor.putString("host", host.getText().toString());
        editor.putString("port", port.getText().toString());
        editor.commit();
        T411 t411 = new T411();
        // Clears T411's cookie store before the request; the login reply's cookies are stored
        // afterwards in the task.
        t411.deletedCookieStore();
        sablier = ProgressDialog.show(this, "Patienter",
                "Identification en cours...", true);
        ThreadConnexion reseaux = new ThreadConnexion();
        String sProxy;
        String sProxyDefaut;
        // AsyncTask takes only String parameters here, so the checkboxes travel as "True"/"False"
        // and are compared with equals("True") in the task.
        if (proxy.isChecked())
            sProxy = "True";
        else
            sProxy = "False";
        if (proxydefaut.isChecked())
            sProxyDefaut = "True";
        else
            sProxyDefaut = "False";
        // Slot order must match the arguments doInBackground passes to the task's connexion
        // method.
        String [] parametre = new String [8];
        parametre[0] = Option.CONNEXION.toString();
        parametre[1] = login.getText().toString();
        parametre[2] = password.getText().toString();
        parametre[3] = sProxy;
        parametre[4] = sProxyDefaut;
        parametre[5] = host.getText().toString();
        parametre[6] = port.getText().toString();
        // An empty captcha field means no captcha data is added to the request.
        parametre[7] = editCaptcha.getText().toString();

        reseaux.execute(parametre);

    }

    /**
     * Runs on the UI thread after the task. ret is true only when the site redirected to its home
     * page. captcha is the query from the last reply and is shown with its input only when
     * non-empty.
     */
    public void retConnexion(boolean ret, String message, String captcha){
        sablier.dismiss();
        if (message.length()>0)
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (!ret) {
            System.out.println(ret);
            if (captcha!=null && captcha.length() > 0){
                textCaptcha.setText(captcha);
                layoutCaptcha.setVisibility(View.VISIBLE);
            }else
                layoutCaptcha.setVisibility(View.GONE);
        }
        else { //Login OK
            // On success opens Accueil with the TORRENT_DU_JOUR option under the "option" key.
            Intent pl = new Intent(this, Accueil.class);
            Bundle b = new Bundle();
            b.putString("option",Option.TORRENT_DU_JOUR.toString());
            pl.putExtras(b);
            startActivity(pl);

            System.out.println("LOGIN OK");
        }
    }


    /**
     * Runs the login request off the UI thread and reports back to the enclosing activity. It
     * reads and updates the outer captcha fields.
     */
    public class ThreadConnexion extends AsyncTask<String, Integer, Boolean > {
        private String option = "";
        /**
         * Copied from Reseaux when the task is created.
         */
        private String domaine = Reseaux.domaine;
        private String message = null;

        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            option = params[0];
            // Only CONNEXION does any work; any other option returns false, and onPostExecute then
            // does nothing.
            if (option.equals(Option.CONNEXION.toString())){
                ret = connexion(params[1], params[2], params[3],params[4],params[5], params[6],params[7]);
            }
            return ret;
        }

        protected void onPostExecute(Boolean response) {
            if (option.equals(Option.CONNEXION.toString())){
                retConnexion(response, message,captchaQuery);
            }
        }

        public boolean connexion(String login, String password, String proxy, String proxyDefaut, String proxyHost, String proxyPort, String captchaAnswer){
            boolean ret;
            T411 t411 = new T411();
            String url = domaine+"/users/login/";
            try{
                String host;
                String port;
                // When the built-in proxy is selected, a fixed host and port are used; otherwise
                // the values typed by the user.
                if (proxyDefaut.equals("True")){
                    host = "proxy.example";
                    port = "7248";
                } else{
                    host = proxyHost;
                    port = proxyPort;
                }

                // System properties apply to the whole process, so later HTTP requests also go
                // through this proxy. Clearing them when the proxy is off undoes a proxy set by an
                // earlier attempt.
                if (proxy.equals("True")){
                    System.setProperty("http.proxyHost", host);
                    System.setProperty("http.proxyPort", port);
                } else{
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
                // The login form is posted as URL-encoded fields with an XMLHttpRequest header and
                // a Referer of the site root.
                Connection co = Jsoup.connect(url)
                        .data("login", login)
                        .data("password", password)
                        .header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8")
                        .header("X-Requested-With","XMLHttpRequest")
                        .header("Referer",Reseaux.domaine + "/")
                        .method(Connection.Method.POST);
                // Captcha fields are sent only when an answer was typed. The query and token come
                // from the previous reply.
                if (captchaAnswer.length()>0){

                    co.data("captchaAnswer", captchaAnswer)
                            .data("captchaQuery", captchaQuery)
                            .data("captchaToken", captchaToken);
                }
                Connection.Response res = co.execute();
                // Stores the reply's cookies in T411 for later requests.
                t411.setCookieStore(res.cookies());
                Document doc = res.parse();
                // val() gives an empty string when the form has no such input, which clears the
                // stored value and leads retConnexion to hide the captcha.
                captchaQuery = doc.select("form > input[name=captchaQuery]").val();
                captchaToken = doc.select("form > input[name=captchaToken]").val();
                // The text of the site's message paragraphs becomes the toast shown by
                // retConnexion.
                Elements element = doc.select("#messages > p");
                if ((element != null) && element.text() != null){
                    message =  element.text();
                }
                // Success is judged by the final URL after redirects: the login counts as accepted
                // only when the reply ends at the domain root with its trailing slash.
                ret = (doc.location().equals(domaine+"/")); //Si location = domaine/ alors login ok
            }catch (UnknownHostException e){
                e.printStackTrace();
                message =  "Blocage operateur Français\n\rConfigurer un proxy ou VPN pour accéder a T411";
                ret = false;
            }catch (HttpStatusException e){
                e.printStackTrace();
                // A 503 status is reported as the site being offline; any other HTTP status as a
                // network error.
                if (e.getStatusCode()==503)
                    message = "Site hors ligne";
                else
                    message = "Network error!";
                ret = false;
            } catch (IOException e) {
                e.printStackTrace();
                message =  "Network error!";
                ret = false;
            }
            return ret;
        }
    }

}
