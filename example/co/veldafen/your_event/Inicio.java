/*
 * Runs the app in Robolectric against a local ServidorEventos server and follows the chain of
 * screens it opens by itself. The server is started first and its URL goes into the "server"
 * system property before any activity exists. Each started activity is built, the main looper is
 * idled until it starts the next one or six seconds pass, and then its text is printed and its
 * picture saved. The chain stops after five screens or at the first screen that starts nothing.
 * The server is stopped in the finally block even when a step throws.
 */
package co.veldafen.your_event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ServidorEventos;
import co.veldafen.your_event.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: Robolectric is the host. It starts the API stand-in, launches the MAIN/LAUNCHER
 * activity with the "server" property on the stand-in, lets time pass, opens each activity that
 * the app starts and prints what each screen shows, with a PNG screenshot of it in
 * target/pantallas. Taps are the user's part, not the host's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        ServidorEventos servidor = ServidorEventos.iniciar();
        // Set before the first activity is built, so the value already exists while that activity
        // runs its setup.
        System.setProperty("server", servidor.url());
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the package has no launcher activity; the loop then never runs and the
        // server is still stopped.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // This caps the chain at five screens, so two screens that open each other cannot loop
            // forever.
            for (int pantalla = 0; intent != null && pantalla < 5; pantalla++) {
                // The class comes from the intent's component name, and setup() takes the activity
                // through create, start and resume so its views exist.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // The intent is cleared so the inner loop can tell when this screen starts a new
                // activity.
                intent = null;
                // This polls for up to 6000 ms of wall-clock time, sleeping 50 ms between passes,
                // which is about 120 passes at most.
                for (long fin = System.currentTimeMillis() + 6000; intent == null && System.currentTimeMillis() < fin; Thread.sleep(50)) {
                    // Idling runs the work posted to the main thread, such as delivered network
                    // replies, before each check for a started activity.
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                // This prints the "url" preference as the app has stored it at this point, which
                // shows what the screen used.
                System.out.println("== " + activity.getClass().getSimpleName() + "  (url = " + Utility.obtener_preferencia(app, "url") + ")");
                imprimir(activity.getWindow().getDecorView());
                capturar(activity);
            }
        } finally {
            servidor.detener();
        }
    }

    private static void capturar(Activity activity) throws Exception {
        View raiz = activity.getWindow().getDecorView();
        // The decor view must already have been laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a screen class shown twice
        // overwrites its earlier PNG.
        File archivo = new File("target/pantallas/" + activity.getClass().getSimpleName() + ".png");
        // This creates target/pantallas, relative to the working directory, the first time a
        // picture is saved.
        archivo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(archivo)) {
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [" + archivo + "]");
    }

    private static void imprimir(View vista) {
        // This walks the view tree depth first and prints only visible, non-empty TextViews, which
        // include Buttons and EditTexts.
        if (vista instanceof TextView && vista.isShown() && ((TextView) vista).getText().length() > 0) {
            System.out.println("   " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
