package co.veldafen.your_event;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;


import apistub.ServidorEventos;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.VolleySingleton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the API stand-in on 127.0.0.1 for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    protected ServidorEventos servidor;
    protected Context app;

    @Before
    public void iniciarServidor() throws Exception {
        servidor = ServidorEventos.iniciar();
        System.setProperty("server", servidor.url());
        app = RuntimeEnvironment.getApplication();
        Field instancia = VolleySingleton.class.getDeclaredField("instancia");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    protected static void esperar(long ms, BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condicion.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < fin);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, so late answers arrive. */
    protected static void pausa(long ms) {
        long fin = System.currentTimeMillis() + ms;
        esperar(ms + 5000, () -> System.currentTimeMillis() > fin);
    }

    /** Takes the fragment's view down and builds it again, as coming back from the back stack does. */
    protected static void recrear(AppCompatActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** The next activity that the given one started, once it has started one. */
    protected static Intent siguiente(Activity activity, long ms) {
        Intent[] intent = new Intent[1];
        esperar(ms, () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    protected static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(clase, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** NavigationActivity as the welcome screen opens it, once the splash stored the stand-in. */
    protected NavigationActivity navegacion(Intent intent) {
        servidorGuardado();
        intent.setClass(app, NavigationActivity.class);
        NavigationActivity nav = abrir(NavigationActivity.class, intent);
        if (intent.hasExtra("menuFragment")) {
            return nav;
        }
        // The events list has loaded, or its reload row shows.
        esperar(5000, () -> ((ListView) nav.findViewById(R.id.vista_2_listview)).getAdapter() != null
                || nav.findViewById(R.id.ll_update_view2).getVisibility() == View.VISIBLE);
        return nav;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T pantalla(AppCompatActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_navigation);
    }

    /** Taps row i of a list as a user would. */
    protected static void tocar(AdapterView<?> lista, int i) {
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
    }

    /** Texts of every TextView shown under the view. */
    protected static String textos(View vista) {
        StringBuilder sb = new StringBuilder();
        if (vista instanceof TextView) {
            sb.append(((TextView) vista).getText()).append('\n');
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) vista).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Ana enters the private event 1 by phone and confirms her profile: the event home shows. */
    protected NavigationActivity entrarAlEvento() {
        NavigationActivity nav = navegacion(new Intent());
        android.widget.ListView lista = nav.findViewById(R.id.vista_2_listview);
        esperar(5000, () -> lista.getAdapter() != null);
        tocar(lista, 0);
        android.app.AlertDialog dialogo = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialogo.findViewById(R.id.vista_1_textview)).setText("3001234567");
        dialogo.findViewById(R.id.vista_1_button_enviar).performClick();
        esperar(5000, () -> pantalla(nav) instanceof Vista_1_Registro);
        nav.findViewById(R.id.vista_1_button_registrar).performClick();
        esperar(5000, () -> pantalla(nav) instanceof Vista_3_Actividades);
        esperarHome(nav);
        return nav;
    }

    /** Waits until the event home has its menu and its two sponsor logos. */
    protected static void esperarHome(NavigationActivity nav) {
        esperar(5000, () -> {
            ListView menu = nav.findViewById(R.id.vista_3_listview);
            ViewGroup logos = nav.findViewById(R.id.vista_3_linear_logos);
            return menu != null && menu.getAdapter() != null && logos.getChildCount() == 2;
        });
    }

    /** Opens entry i of the event home's menu. */
    protected static <T extends Fragment> T menu(NavigationActivity nav, int i, Class<T> clase) {
        tocar(nav.findViewById(R.id.vista_3_listview), i);
        esperar(2000, () -> clase.isInstance(pantalla(nav)));
        return pantalla(nav);
    }

    /** What the splash would store when the stand-in answers its probe. */
    protected void servidorGuardado() {
        Utility.escribir_preferencia(app, "url", servidor.url());
    }
}
