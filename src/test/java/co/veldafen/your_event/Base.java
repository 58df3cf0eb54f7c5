package co.veldafen.your_event;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import apistub.ServidorEventos;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.VolleySingleton;

import java.lang.reflect.Field;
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
            shadowOf(Looper.getMainLooper()).idle();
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

    /** What the splash would store when the stand-in answers its probe. */
    protected void servidorGuardado() {
        Utility.escribir_preferencia(app, "url", servidor.url());
    }
}
