/*
 * Robolectric tests of the launch path: the launcher intent must name Vista_0_SplashScreen, which
 * stores the server's URL in the "url" preference when the server answers and SERVER_LOCAL when it
 * does not. It then starts the next screen, chosen by whether the "advertencia" preference is set.
 */
package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import co.veldafen.your_event.utility.Utility;

import org.junit.Test;

/** J1 and J2: the launcher probes the server, stores "url" and opens the next screen. */
public class InicioTest extends Base {

    /**
     * Checks the manifest's launcher entry, then starts the splash with that same intent.
     */
    private Vista_0_SplashScreen lanzar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Vista_0_SplashScreen.class.getName(), lanzador.getComponent().getClassName());
        return abrir(Vista_0_SplashScreen.class, lanzador);
    }

    @Test
    public void primerUsoAbreLaAdvertenciaYSuFlechaLaBienvenida() {
        Vista_0_SplashScreen splash = lanzar();
        assertNotNull(splash.findViewById(android.R.id.content));
        esperar(3000, () -> Utility.obtener_preferencia(app, "url").equals(servidor.url()));
        // With no "advertencia" preference, first use goes to the warning screen.
        Intent siguiente = siguiente(splash, 6000);
        assertEquals(Vista_5_Advertencia.class.getName(), siguiente.getComponent().getClassName());

        Vista_5_Advertencia advertencia = abrir(Vista_5_Advertencia.class, siguiente);
        advertencia.findViewById(R.id.vista_5_flecha).performClick();
        assertEquals(Vista_17_Bienvenido.class.getName(), siguiente(advertencia, 1000).getComponent().getClassName());
        assertEquals(true, advertencia.isFinishing());
    }

    @Test
    public void sinServidorQuedaElLocalYConAdvertenciaVaALaNavegacion() {
        servidor.detener();
        // Setting "advertencia" marks the warning as seen; with the server down, "url" falls back
        // to SERVER_LOCAL.
        Utility.escribir_preferencia(app, "advertencia", "advertencia");
        Vista_0_SplashScreen splash = lanzar();
        Intent siguiente = siguiente(splash, 6000);
        assertEquals(NavigationActivity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals(Vista_0_SplashScreen.SERVER_LOCAL, Utility.obtener_preferencia(app, "url"));
    }
}
