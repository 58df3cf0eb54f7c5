package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import co.veldafen.your_event.utility.Utility;

import org.junit.Test;

/** J1: the launcher activity probes the server, stores "url" and opens the next screen. */
public class InicioTest extends Base {

    private Vista_0_SplashScreen lanzar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Vista_0_SplashScreen.class.getName(), lanzador.getComponent().getClassName());
        return abrir(Vista_0_SplashScreen.class, lanzador);
    }

    @Test
    public void primerUsoAbreLaAdvertenciaConElServidorProbado() {
        Vista_0_SplashScreen splash = lanzar();
        assertNotNull(splash.findViewById(android.R.id.content));
        esperar(3000, () -> Utility.obtener_preferencia(app, "url").equals(servidor.url()));
        Intent siguiente = siguiente(splash, 6000);
        assertEquals(Vista_5_Advertencia.class.getName(), siguiente.getComponent().getClassName());
    }
}
