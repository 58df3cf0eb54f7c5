/*
 * Robolectric tests that drive NavigationActivity against the test server from Base. Besides the
 * screens, they check what the app leaves behind: Utility preferences, the EventyDB store and the
 * attendee record on the server. The events list fills only after loading, so every check on its
 * rows goes through lista. Tapping the first event opens the phone dialog. A known ten-digit
 * number leads to the registration form, whose edits go back to the server before the activities
 * home opens, and later taps on that event skip the dialog.
 */
package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.veldafen.your_event.utility.Utility;

import com.snappydb.DBFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J4 to J7: the navigation shell, the events list, private-event entry and registration. */
public class EventosTest extends Base {

    /**
     * The adapter appears only once the events have loaded, so counts or taps made before esperar
     * sees it would act on an empty list.
     */
    private ListView lista(NavigationActivity nav) {
        ListView lista = nav.findViewById(R.id.vista_2_listview);
        esperar(5000, () -> lista.getAdapter() != null);
        return lista;
    }

    @Test
    public void laNavegacionMuestraLosEventosYSuBotonLosRecarga() throws Exception {
        NavigationActivity nav = navegacion(new Intent());
        ListView lista = lista(nav);
        // The server offers two events in this order; index 0 is the one the other tests tap to
        // register.
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(textos(lista.getAdapter().getView(0, null, lista)).contains("Congreso de Innovación"));
        assertTrue(textos(lista.getAdapter().getView(1, null, lista)).contains("Feria Abierta"));
        // Loading also writes each event's details into EventyDB under keys ending in 1, which is
        // the congress's id_evento in the registration test; the audio path is joined to the
        // server's base URL.
        com.snappydb.DB db = DBFactory.open(app, "EventyDB");
        assertEquals(servidor.url() + "/servidor/audio/congreso.mp3", db.get("url_audio1"));
        assertTrue(db.getBoolean("estado_activo1"));
        assertEquals("Inglés", db.get("idioma_traducir1"));

        // The menu button counts as a reload only if a different Vista_2_Eventos object takes the
        // screen, hence the identity check.
        Vista_2_Eventos antes = pantalla(nav);
        nav.findViewById(R.id.imageViewMenu).performClick();
        esperar(3000, () -> pantalla(nav) != antes && pantalla(nav) instanceof Vista_2_Eventos);

        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        // Opening without animation puts the drawer in its open state at once, so the first back
        // press finds it open.
        drawer.openDrawer(GravityCompat.START, false);
        nav.onBackPressed();
        assertFalse("Back closes the open drawer first", nav.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
    }

    @Test
    public void sinServidorSeVenLaFilaDeRecargaYLaAlerta() {
        servidor.detener();
        NavigationActivity nav = navegacion(new Intent());
        esperar(5000, () -> nav.findViewById(R.id.ll_update_view2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, nav.findViewById(R.id.vista_2_listview).getVisibility());
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alerta.isShowing());
        // AlertDialog has no getter for its message, so the text is read through the Robolectric
        // shadow.
        assertEquals("Problemas de conexion intente nuevamente.", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(alerta)).getMessage().toString());
    }

    private AlertDialog dialogoCelular(NavigationActivity nav) {
        tocar(lista(nav), 0);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        return dialogo;
    }

    @Test
    public void elCelularConocidoLlevaAlRegistroYEsteAlEvento() throws Exception {
        NavigationActivity nav = navegacion(new Intent());
        AlertDialog dialogo = dialogoCelular(nav);
        EditText celular = dialogo.findViewById(R.id.vista_1_textview);
        // With nine digits the send button must leave the dialog open; ten digits are sent.
        celular.setText("300123456");
        dialogo.findViewById(R.id.vista_1_button_enviar).performClick();
        esperar(300, () -> true);
        assertTrue("9 digits send nothing", dialogo.isShowing());

        celular.setText("3001234567");
        dialogo.findViewById(R.id.vista_1_button_enviar).performClick();
        esperar(5000, () -> pantalla(nav) instanceof Vista_1_Registro);
        assertFalse(dialogo.isShowing());
        // Profile fields are saved as preferences keyed name:1, and EventyDB keeps id_user; in
        // this data the event and the attendee both have id 1.
        assertEquals("1", Utility.obtener_preferencia(app, "id:1"));
        assertEquals("Ana", Utility.obtener_preferencia(app, "nombre:1"));
        assertEquals("Veldafen", Utility.obtener_preferencia(app, "nombre_empresa:1"));
        assertEquals(1, DBFactory.open(app, "EventyDB").getInt("id_user"));

        // J7: the attendee corrects the profile and confirms it.
        EditText cargo = nav.findViewById(R.id.vista_1_editText_cargo);
        assertEquals("Gerente", cargo.getText().toString());
        assertEquals("3001234567", ((TextView) nav.findViewById(R.id.vista_1_editText_celular)).getText().toString());
        cargo.setText("Directora");
        nav.findViewById(R.id.vista_1_button_registrar).performClick();
        esperar(5000, () -> pantalla(nav) instanceof Vista_3_Actividades);
        Vista_3_Actividades home = pantalla(nav);
        assertEquals("Congreso de Innovación", home.getArguments().getString("nombre"));
        assertEquals(1, home.getArguments().getInt("id_evento"));
        assertEquals(1, home.getArguments().getInt("id_asistente"));
        // The edited cargo must reach both the server's attendee record and the local preference.
        assertEquals("Directora", servidor.asistente(1).getString("cargo"));
        assertEquals("Directora", Utility.obtener_preferencia(app, "cargo:1"));
        assertFalse(Utility.obtener_preferencia(app, "entro:").isEmpty());

        // The next tap on that event goes straight to its home.
        esperarHome(nav);
        // Popping the home and opening a new NavigationActivity shows that the saved registration,
        // not the open screen, makes the next tap skip the phone dialog.
        nav.getSupportFragmentManager().popBackStackImmediate();
        NavigationActivity otra = navegacion(new Intent());
        tocar(lista(otra), 0);
        esperar(2000, () -> pantalla(otra) instanceof Vista_3_Actividades);
        esperarHome(otra);
    }

    @Test
    public void elCelularDesconocidoMuestraElMensajeYCancelarCierra() {
        NavigationActivity nav = navegacion(new Intent());
        AlertDialog dialogo = dialogoCelular(nav);
        ((EditText) dialogo.findViewById(R.id.vista_1_textview)).setText("3999999999");
        dialogo.findViewById(R.id.vista_1_button_enviar).performClick();
        // An unknown number closes the phone dialog and shows a separate popup naming the number.
        esperar(5000, () -> !dialogo.isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("El celular 3999999999 no está registrado en este evento.",
                ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(popup)).getMessage().toString());
        assertEquals("", Utility.obtener_preferencia(app, "id:1"));

        AlertDialog otro = dialogoCelular(nav);
        otro.findViewById(R.id.vista_1_button_cancelar).performClick();
        assertFalse(otro.isShowing());
        // Row 1 is the public event; tapping it must leave the events list on screen.
        tocar(lista(nav), 1);
        assertTrue("a public event opens nothing", pantalla(nav) instanceof Vista_2_Eventos);
    }

    @Test
    public void menuFragmentAbreLosChatsDelUsuarioGuardado() throws Exception {
        // Written before the activity starts, so the chats screen can take its user from EventyDB.
        DBFactory.open(app, "EventyDB").putInt("id_user", 2);
        // The favoritesMenuItem extra makes the activity open the chats screen instead of the
        // events list.
        NavigationActivity nav = navegacion(new Intent().putExtra("menuFragment", "favoritesMenuItem"));
        Vista_X_vista_chat chats = pantalla(nav);
        assertEquals(2, chats.id_invitado);
        nav.onBackPressed();
        assertTrue(nav.isFinishing());
        // Leaving the chats screen restarts the navigation without the extra, so the events list
        // comes back.
        Intent eventos = shadowOf(nav).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), eventos.getComponent().getClassName());
        assertNull(eventos.getStringExtra("menuFragment"));
    }
}
