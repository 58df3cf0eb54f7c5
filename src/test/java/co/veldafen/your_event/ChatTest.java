/*
 * Drives the attendees list, one-to-one chats and new-message notifications end to end against the
 * local server that Base starts for each test. Each test first enters event 1 as Ana through
 * entrarAlEvento. It then uses the screens, or posts forms straight to the server through
 * otroTelefono to act as another attendee. Conversations are followed by counting the rows of
 * lv_mensajes. Notifications are followed by calling Admin.obtenerChats and waiting for the count
 * stored per chat in the EventyDB SnappyDB store. Several tests leave a screen while holding
 * servidor's monitor, then run the looper so late answers are handled after the screen is gone.
 */
package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Navigator;
import co.veldafen.your_event.webservices.Constantes;

import com.snappydb.DBFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J11, J13, J14 and J21: networking, the chat list, the chat and new-message notifications. */
public class ChatTest extends Base {

    /** What another attendee's phone sends to the stand-in. */
    private String otroTelefono(String ruta, String formulario) throws Exception {
        // setDoOutput turns the request into a POST; the form text is written as UTF-8 outside the
        // app's Volley queue, as a separate device would send it.
        HttpURLConnection conexion = (HttpURLConnection) new URL(servidor.url() + ruta).openConnection();
        conexion.setDoOutput(true);
        try (OutputStream out = conexion.getOutputStream()) {
            out.write(formulario.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws when asked for the input stream of a status of 400 or more, so
        // the error stream is read instead; the body returns as a string in either case.
        return new String((conexion.getResponseCode() < 400 ? conexion.getInputStream() : conexion.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static ListView listaCargada(Activity activity, int id) {
        ListView lista = activity.findViewById(id);
        // The tests take a non-null adapter as the list having loaded; the wait fails the test
        // after 5 s.
        esperar(5000, () -> lista.getAdapter() != null);
        return lista;
    }

    @Test
    public void networkingListaFiltraYAbreElChat() {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 2, Vista_8_Asistentes.class);
        ListView lista = listaCargada(nav, R.id.vista_8_listview_asistentes);
        assertEquals(2, lista.getAdapter().getCount());
        assertTrue(textos(lista.getAdapter().getView(0, null, lista)).contains("Bruno Díaz"));
        String prefijo = servidor.url() + Constantes.SERVER;
        // An attendee with no photo yields the server prefix followed by the text "null", so the
        // image url is plain concatenation of the prefix and the stored path.
        assertEquals(prefijo + "null", ((co.veldafen.your_event.entity.Asistente) lista.getAdapter().getItem(0)).getImagen(app));

        ((SearchView) nav.findViewById(R.id.sv)).setQuery("carla", false);
        // setQuery with submit false only changes the query text, and the filter applies later, so
        // the count is polled until it drops from 2 to 1.
        esperar(3000, () -> lista.getAdapter().getCount() == 1);
        co.veldafen.your_event.entity.Asistente carla = (co.veldafen.your_event.entity.Asistente) lista.getAdapter().getItem(0);
        assertEquals(prefijo + "/media_cdn/3155550000.jpg", carla.getImagen(app));
        tocar(lista, 0);
        // Tapping Carla starts Chat_activity with Ana as owner (id 1) and Carla's id 3 as the
        // guest.
        Intent chat = shadowOf(nav).getNextStartedActivity();
        assertEquals(Chat_activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("id_owner"));
        assertEquals("3", chat.getStringExtra("id_invitado"));
    }

    private ActivityController<Chat_activity> chat(Intent intent) {
        // setup runs create, start and resume but does not wait for network answers, so callers
        // poll for them.
        ActivityController<Chat_activity> controller = Robolectric.buildActivity(Chat_activity.class, intent).setup();
        return controller;
    }

    private static int mensajes(ActivityController<Chat_activity> chat) {
        ListView lista = chat.get().findViewById(R.id.lv_mensajes);
        // A list with no adapter yet counts as zero messages, so waits can start polling before
        // the first load.
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
    }

    private static void escribir(ActivityController<Chat_activity> chat, String texto) {
        ((EditText) chat.get().findViewById(R.id.editext_texto_mensaje)).setText(texto);
        chat.get().findViewById(R.id.btn_enviar_mensaje).performClick();
    }

    @Test
    public void dosAsistentesConversanPorElServidor() {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 2, Vista_8_Asistentes.class);
        tocar(listaCargada(nav, R.id.vista_8_listview_asistentes), 0);
        Intent deAna = shadowOf(nav).getNextStartedActivity();
        ActivityController<Chat_activity> ana = chat(deAna);
        // Opening the chat creates the conversation on the server, which the test sees as an alert
        // titled "Conversación creada".
        esperar(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Conversación creada", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // An empty text only shows a toast; the count stays below 1 until "Hola Bruno" is sent.
        escribir(ana, "");
        assertEquals("Por favor ingrese texto", ShadowToast.getTextOfLatestToast());
        escribir(ana, "Hola Bruno");
        esperar(5000, () -> mensajes(ana) == 1);

        // Bruno's chat list, as Navigator opens it.
        Navigator.navigateToChats(nav, "2");
        // navigateToChats with id "2" starts Activity_chat_vista for Bruno; the intent is taken
        // from nav and opened by hand.
        Intent lista = shadowOf(nav).getNextStartedActivity();
        assertEquals(Activity_chat_vista.class.getName(), lista.getComponent().getClassName());
        Activity_chat_vista chats = abrir(Activity_chat_vista.class, lista);
        ListView conversaciones = listaCargada(chats, R.id.lv_chats);
        String fila = textos(conversaciones.getAdapter().getView(0, null, conversaciones));
        // textos joins every TextView with a newline, so the row holds Ana's name, her company and
        // a third text of "1", in that order.
        assertEquals("Ana\nVeldafen\n1\n", fila);
        tocar(conversaciones, 0);
        Intent deBruno = shadowOf(chats).getNextStartedActivity();
        // From Bruno's side the ids are swapped: he is owner 2 and Ana is guest 1.
        assertEquals("2", deBruno.getStringExtra("id_owner"));
        assertEquals("1", deBruno.getStringExtra("id_invitado"));

        ActivityController<Chat_activity> bruno = chat(deBruno.putExtra("nombre_asistente", "Bruno"));
        // Bruno's new chat must load Ana's earlier message from the server before he replies.
        esperar(5000, () -> mensajes(bruno) == 1);
        escribir(bruno, "Hola Ana");
        esperar(5000, () -> mensajes(bruno) == 2);
        // Ana's chat gets Bruno's reply with no tap on her side; the wider 8 s limit leaves room
        // for it to arrive.
        esperar(8000, () -> mensajes(ana) == 2);
        assertEquals("Hola Ana", ((co.veldafen.your_event.entity.Mensaje) ((ListView) ana.get().findViewById(R.id.lv_mensajes)).getAdapter().getItem(1)).getTexto());
        // Both chats are torn down before Ana's is reopened, so only the server can supply the two
        // messages that follow.
        ana.pause().stop().destroy();
        bruno.pause().stop().destroy();

        // A fresh activity built from the first intent must list both messages again.
        ActivityController<Chat_activity> otraVez = chat(deAna);
        esperar(5000, () -> mensajes(otraVez) == 2);
        otraVez.pause().stop().destroy();
    }

    @Test
    public void networkingNoRepiteNiFallaAlVolverOSalirAntes() {
        NavigationActivity nav = entrarAlEvento();
        Vista_8_Asistentes red = menu(nav, 2, Vista_8_Asistentes.class);
        listaCargada(nav, R.id.vista_8_listview_asistentes);
        // recrear detaches and reattaches the fragment as a back-stack return does; the rebuilt
        // list must still hold 2 rows, not 4.
        recrear(nav, red);
        assertEquals(2, listaCargada(nav, R.id.vista_8_listview_asistentes).getAdapter().getCount());

        // The view is rebuilt and the screen popped while the test holds servidor's monitor. pausa
        // then runs the looper for a second so late answers come in with the screen gone, and the
        // home must still show.
        synchronized (servidor) {
            recrear(nav, red);
            nav.getSupportFragmentManager().popBackStackImmediate();
        }
        pausa(1000);
        assertTrue(pantalla(nav) instanceof Vista_3_Actividades);
    }

    @Test
    public void elChatAguantaVolverAntesDeLaRespuestaYUnFalloDeRed() {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 2, Vista_8_Asistentes.class);
        tocar(listaCargada(nav, R.id.vista_8_listview_asistentes), 0);
        Intent deAna = shadowOf(nav).getNextStartedActivity();
        ActivityController<Chat_activity> ana;
        synchronized (servidor) {
            ana = chat(deAna);
            // The chat goes through pause, stop, restart and resume before any answer is handled,
            // and the creation alert must still appear.
            ana.pause().stop().restart().start().resume();
        }
        esperar(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Conversación creada".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        escribir(ana, "Hola Bruno");
        esperar(5000, () -> mensajes(ana) == 1);
        ana.pause().stop().destroy();

        // With the server stopped the request cannot connect; the 20 s limit leaves room for it to
        // fail and show the toast.
        servidor.detener();
        ActivityController<Chat_activity> sinRed = chat(deAna);
        esperar(20000, () -> "No se pudo abrir la conversación".equals(ShadowToast.getTextOfLatestToast()));
        sinRed.pause().stop().destroy();
    }

    @Test
    public void laListaDeChatsNoSeRepiteYSalirAntesNoFalla() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        // Bruno (2) creates a chat with Ana (1) directly on the server, so Ana's list should hold
        // one conversation.
        otroTelefono(Constantes.CREAR_CHAT, "id_owner=2&id_invitado=1");
        // The menuFragment extra makes NavigationActivity open on the chats screen; abrir is
        // called directly, so no events list is awaited.
        Intent abre = new Intent(app, NavigationActivity.class).putExtra("menuFragment", "favoritesMenuItem");
        NavigationActivity chats = abrir(NavigationActivity.class, abre);
        Vista_X_vista_chat vista = pantalla(chats);
        ListView lista = listaCargada(chats, R.id.lv_chats);
        // Two extra loads must not add rows: after a second of answers the count is still 1.
        vista.obtenerChats(0);
        vista.obtenerChats(0);
        pausa(1000);
        assertEquals(1, lista.getAdapter().getCount());

        synchronized (servidor) {
            // A second NavigationActivity is built and destroyed inside the synchronized block;
            // the test passes if the following second of looper work throws nothing.
            Robolectric.buildActivity(NavigationActivity.class, abre).setup().pause().stop().destroy();
        }
        pausa(1000);
    }

    @Test
    public void lasConversacionesMuestranAlOtroUnaVez() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        // Ana owns this chat with Bruno; the screen gets Bruno's id 2 under "id_asistente" and
        // replaces the content area.
        otroTelefono(Constantes.CREAR_CHAT, "id_owner=1&id_invitado=2");
        Vista_15_Chat vista = new Vista_15_Chat();
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("id_asistente", 2);
        vista.setArguments(args);
        nav.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation, vista).commitNow();
        ListView lista = listaCargada(nav, R.id.vista_15_listview_chats);
        // The row names the other party, Ana, exactly once, and a rebuild must keep a single row.
        assertEquals("Ana\n", textos(lista.getAdapter().getView(0, null, lista)));
        recrear(nav, vista);
        assertEquals(1, listaCargada(nav, R.id.vista_15_listview_chats).getAdapter().getCount());
    }

    private List<Notification> notificaciones() {
        // Robolectric's notification manager shadow keeps every posted notification until
        // cancelAll, so the size is the number posted since the last cancel.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Polls as the screens do and waits until the count stored for the chat is the given one. */
    private void sondear(Activity pantalla, int idChat, int guardado) {
        // This runs the same chats poll the screens use. The wait reopens EventyDB on each check
        // and reads the int stored under the chat id as text. Any exception while opening or
        // reading counts as not stored yet.
        new Admin(pantalla).obtenerChats(null);
        esperar(5000, () -> {
            try {
                return DBFactory.open(app, "EventyDB").getInt("" + idChat) == guardado;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void unMensajeNuevoNotificaYAbreLosChats() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        otroTelefono(Constantes.CREAR_CHAT, "id_owner=2&id_invitado=1");
        // A new chat with no messages stores 0 and must post nothing.
        sondear(nav, 1, 0);
        assertEquals("nothing pending, nothing told", 0, notificaciones().size());

        otroTelefono(Constantes.ENVIAR_MENSAJE, "id_remitente=2&id_chat=1&texto=Hola");
        // Bruno's message is pending for Ana; after the carnet opens from the menu, one
        // notification must be posted, titled with his name, on channel "masterevent", and the
        // manager must know that channel.
        menu(nav, 1, Vista_10_Carnet.class);
        esperar(5000, () -> notificaciones().size() == 1);
        Notification aviso = notificaciones().get(0);
        assertEquals("Mensaje de Bruno", shadowOf(aviso).getContentTitle().toString());
        assertEquals("masterevent", aviso.getChannelId());
        assertTrue(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("masterevent") != null);
        // The saved intent is read from the notification's PendingIntent and opened; it must land
        // on the chats screen with guest id 1.
        Intent abre = shadowOf(aviso.contentIntent).getSavedIntent();
        NavigationActivity chats = abrir(NavigationActivity.class, abre);
        assertTrue(pantalla(chats) instanceof Vista_X_vista_chat);
        assertEquals(1, ((Vista_X_vista_chat) pantalla(chats)).id_invitado);
    }

    @Test
    public void soloMiCuentaPendienteYSusCambiosNotifican() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        otroTelefono(Constantes.CREAR_CHAT, "id_owner=2&id_invitado=1");
        otroTelefono(Constantes.ENVIAR_MENSAJE, "id_remitente=2&id_chat=1&texto=Uno");
        // Trace: one pending message ("Uno") stores 1 and posts one notification.
        sondear(nav, 1, 1);
        assertEquals(1, notificaciones().size());

        manager.cancelAll();
        // After cancelAll, a poll that finds the same count of 1 posts nothing; "Dos" raises it to
        // 2, and that change posts again.
        sondear(nav, 1, 1);
        otroTelefono(Constantes.ENVIAR_MENSAJE, "id_remitente=2&id_chat=1&texto=Dos");
        sondear(nav, 1, 2);
        assertEquals("a changed count tells again", 1, notificaciones().size());

        manager.cancelAll();
        // Ana fetching the messages as sender 1 brings the stored count back to 0 without a
        // notice; "Tres" then counts as new, giving 1 and one notification.
        otroTelefono(Constantes.OBTENER_MENSAJES, "id_remitente=1&id_chat=1");
        sondear(nav, 1, 0);
        assertEquals(0, notificaciones().size());
        otroTelefono(Constantes.ENVIAR_MENSAJE, "id_remitente=2&id_chat=1&texto=Tres");
        sondear(nav, 1, 1);
        assertEquals("after a stored 0 a new message is told", 1, notificaciones().size());

        // Ana owns this chat: her own message is pending for Carla, not for her.
        manager.cancelAll();
        // Chat 2 is owned by Ana with Carla (3): her own "Hola" keeps her count at 0, and only
        // Carla's reply lifts it to 1 and posts "Mensaje de Carla".
        otroTelefono(Constantes.CREAR_CHAT, "id_owner=1&id_invitado=3");
        otroTelefono(Constantes.ENVIAR_MENSAJE, "id_remitente=1&id_chat=2&texto=Hola");
        sondear(nav, 2, 0);
        assertEquals(0, notificaciones().size());
        otroTelefono(Constantes.ENVIAR_MENSAJE, "id_remitente=3&id_chat=2&texto=Hola Ana");
        sondear(nav, 2, 1);
        assertEquals("Mensaje de Carla", shadowOf(notificaciones().get(0)).getContentTitle().toString());
    }
}
