/*
 * Checks the welcome screen's rule that the terms must be accepted before registering. A register
 * tap without the box ticked shows a popup, starts nothing and leaves the "advertencia" preference
 * empty. With the box ticked, the tap starts NavigationActivity, stores the preference and
 * finishes the screen. The terms link opens a screen whose text equals the bundled terms asset,
 * and its close button ends that screen with result code 3.
 */
package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import co.veldafen.your_event.utility.Utility;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J3: the terms must be accepted before registering; the link shows them. */
public class BienvenidaTest extends Base {

    @Test
    public void registrarExigeAceptarLosTerminos() {
        Vista_17_Bienvenido bienvenida = abrir(Vista_17_Bienvenido.class, new Intent());
        bienvenida.findViewById(R.id.vista_17_button_registrar).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Debe aceptar los términos y condiciones para utilizar la aplicación",
                ((TextView) popup.findViewById(R.id.vista_1_popup_textview)).getText().toString());
        assertNull(shadowOf(bienvenida).getNextStartedActivity());
        // The empty string shows that the refused tap wrote nothing; the second tap below must
        // store "advertencia" under the same key.
        assertEquals("", Utility.obtener_preferencia(app, "advertencia"));

        // Tapping the checked text view ticks the box; without this step the next register tap
        // would only show the popup again.
        bienvenida.findViewById(R.id.vista_17_checkedTextView_terminos).performClick();
        bienvenida.findViewById(R.id.vista_17_button_registrar).performClick();
        assertEquals(NavigationActivity.class.getName(), shadowOf(bienvenida).getNextStartedActivity().getComponent().getClassName());
        assertEquals("advertencia", Utility.obtener_preferencia(app, "advertencia"));
        assertTrue(bienvenida.isFinishing());
    }

    @Test
    public void elEnlaceMuestraLosTerminosYSuXCierra() throws Exception {
        Vista_17_Bienvenido bienvenida = abrir(Vista_17_Bienvenido.class, new Intent());
        bienvenida.findViewById(R.id.vista_17_textView_terminos).performClick();
        // Robolectric records the started intent without running it, so the terms screen is opened
        // by hand from that intent.
        Intent intent = shadowOf(bienvenida).getNextStartedActivity();
        Vista_6_Terminos terminos = abrir(Vista_6_Terminos.class, intent);
        String esperado;
        // The test reads the same asset the screen loads, so the comparison checks the whole text
        // while asserting only its opening words.
        try (InputStream in = app.getAssets().open("terminos.txt")) {
            esperado = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(esperado.startsWith("Términos y condiciones"));
        assertEquals(esperado, ((TextView) terminos.findViewById(R.id.vista_6_textView_terminos)).getText().toString());
        terminos.findViewById(R.id.vista_6_imageButton).performClick();
        assertEquals(3, shadowOf(terminos).getResultCode());
        assertTrue(terminos.isFinishing());
    }
}
