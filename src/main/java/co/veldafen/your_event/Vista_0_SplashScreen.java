/*
 * Shows the splash layout, picks which server base URL the rest of the app reads from the "url"
 * preference, and opens the next screen after a fixed delay. onCreate starts crash reporting and
 * stores SERVER_LOCAL. validarConexion then probes the server address in the background and
 * overwrites the preference only on a 200 reply. onPostCreate schedules a timer that reads the
 * "advertencia" preference to choose between the warning screen and the main navigation screen,
 * then closes the splash.
 */
package co.veldafen.your_event;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.veldafen.your_event.utility.Utility;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class Vista_0_SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before the next screen opens; 4000 is four seconds after onPostCreate.
     */
    private long timeSplash = 4000;

    public final static String IP = "api.example";
    
    public final static String SERVER_LOCAL = "https://" + IP;

    /**
     * Comes from the JVM system property "server", or from the literal default when that property
     * is unset.
     */
    public String server = System.getProperty("server", "https://203.0.113.10:8000");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        logUser();

        //Guardado el string de conexion al servidor
        setContentView(R.layout.vista_0);


        // Written before the probe, so the preference holds a usable value even if the probe never
        // answers.
        Utility.escribir_preferencia(getApplicationContext(),"url",SERVER_LOCAL);

        validarConexion();

    }

    private void validarConexion(){

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(2000);
        RequestParams params = new RequestParams();
        String url = server;

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success callback with any code other than 200 only logs, which leaves
                // SERVER_LOCAL from onCreate in place.
                if (statusCode == 200){
                    Utility.escribir_preferencia(getApplicationContext(),"url",server);
                    Log.d("Prueba",""+server);
                }else{
                    Log.d("STATUS",""+statusCode);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure, such as a timeout or a refused connection, writes SERVER_LOCAL
                // again.
                Utility.escribir_preferencia(getApplicationContext(),"url",SERVER_LOCAL);
                Log.d("Prueba",SERVER_LOCAL);
            }

        });


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs on the Timer's own background thread once timeSplash has passed.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // An empty "advertencia" preference sends the user to the warning screen; any
                // other value goes straight to NavigationActivity.
                if (Utility.obtener_preferencia(getApplicationContext(),"advertencia").equals("")){
                    Intent intent = new Intent(getApplicationContext(),Vista_5_Advertencia.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getApplicationContext(),NavigationActivity.class);
                    startActivity(intent);
                }
                // Removes the splash, so Back does not return to it.
                finish();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, timeSplash);
    }

    /**
     * Attaches fixed identifying values to crash reports; it is called right after Fabric.with in
     * onCreate.
     */
    private void logUser() {
        Crashlytics.setUserIdentifier("12345");
        Crashlytics.setUserEmail("user@fabric.io");
        Crashlytics.setUserName("Test User");
    }

    /**
     * Throws on every call; because crash reporting starts in onCreate, the uncaught exception is
     * reported as a crash.
     */
    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

}
