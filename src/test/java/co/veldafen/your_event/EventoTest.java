/*
 * Exercises the event home and every screen its menu opens, after entrarAlEvento has brought Ana
 * into event 1 against the local server. Tests tap the home's sponsor logos, the agenda's
 * expandable groups and their action buttons, the badge screen with its QR code and photo upload,
 * and the companies and memories lists. They then check started intents, toasts, dialogs and the
 * files the server stored. Medios is registered as the media store provider so that a camera file
 * scan gets the file's uri back. Several tests leave or rebuild a screen before its data arrives,
 * then check that the home or the list still loads once.
 */
package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.veldafen.your_event.adapter.Vista_11_expandablelistview_adapter;
import co.veldafen.your_event.entity.Actividad;
import co.veldafen.your_event.utility.Utility;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8 to J10, J12 and J15 to J18: the event home and the screens it opens. */
public class EventoTest extends Base {

    /**
     * Reading the next started intent also consumes it, so a second call returns null unless the
     * app started another.
     */
    private static Intent abierto(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A down and an up at (1,1) with the same time form a tap that runs through the view's touch
     * handling, which performClick would skip.
     */
    private static void tocarVista(View vista) {
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void elHomeMuestraElEventoLoEnVivoLosPatrocinadoresYSuMenu() {
        NavigationActivity nav = entrarAlEvento();
        assertEquals("Congreso de Innovación", ((TextView) nav.findViewById(R.id.vista_3_textView_evento)).getText().toString());
        ListView vivo = nav.findViewById(R.id.vista_3_listview_vivo);
        // Event 1 has one live activity, "Apertura", so the audio bar shows with its
        // Spanish-English line.
        assertEquals(1, vivo.getAdapter().getCount());
        assertTrue(textos(vivo.getAdapter().getView(0, null, vivo)).contains("Apertura"));
        assertEquals(View.VISIBLE, nav.findViewById(R.id.ll_audio).getVisibility());
        assertEquals("Escuche aquí esta conferencia\n(Español-Inglés)", ((TextView) nav.findViewById(R.id.textView_traduccion)).getText().toString());

        LinearLayout logos = nav.findViewById(R.id.vista_3_linear_logos);
        // The second logo opens its sponsor's page, and the null check right after proves one tap
        // started exactly one intent.
        tocarVista(logos.getChildAt(1));
        assertEquals("https://cafe.veldafen.co", abierto(nav).getDataString());
        assertNull("one tap, one page", abierto(nav));

        // pantallas and listas line up by menu row: row i must open pantallas[i]. Where listas[i]
        // is non-zero the test also waits for that list's adapter; 0 marks screens with no list to
        // wait on.
        Class<?>[] pantallas = {Vista_11_Agenda_En_Linea.class, Vista_10_Carnet.class, Vista_8_Asistentes.class,
                Vista_7_Empresas.class, Vista_X_vista_chat.class, Vista_9_Memorias.class};
        int[] listas = {0, 0, R.id.vista_8_listview_asistentes, R.id.vista_7_listview_empresas, R.id.lv_chats, R.id.vista_9_listview};
        for (int i = 0; i < pantallas.length; i++) {
            menu(nav, i, pantallas[i].asSubclass(androidx.fragment.app.Fragment.class));
            if (listas[i] != 0) {
                ListView lista = nav.findViewById(listas[i]);
                esperar(5000, () -> lista.getAdapter() != null);
            }
            // Popping returns to the home, whose menu and two logos must be back before the next
            // row is tapped, since menu taps the home's list.
            nav.getSupportFragmentManager().popBackStackImmediate();
            esperarHome(nav);
        }
    }

    private ExpandableListView agenda(NavigationActivity nav) {
        menu(nav, 0, Vista_11_Agenda_En_Linea.class);
        return nav.findViewById(R.id.vista_11_expandable);
    }

    /**
     * Each group view is built fresh from the adapter and searched by text; the test fails with
     * the name when no group matches.
     */
    private static int grupo(ExpandableListView agenda, String nombre) {
        for (int i = 0; i < agenda.getExpandableListAdapter().getGroupCount(); i++) {
            if (textos(agenda.getExpandableListAdapter().getGroupView(i, false, null, agenda)).contains(nombre)) {
                return i;
            }
        }
        throw new AssertionError(nombre);
    }

    private static View accion(ExpandableListView agenda, int grupo, int id) {
        // Builds child 0 of the group, which holds the action buttons, and returns the button with
        // the id; clicks go to this built view, not to one placed in the list.
        return agenda.getExpandableListAdapter().getChildView(grupo, 0, true, null, agenda).findViewById(id);
    }

    @Test
    public void laAgendaAbreLasAccionesDeLoEnVivoYRechazaLoDemas() {
        NavigationActivity nav = entrarAlEvento();
        ExpandableListView agenda = agenda(nav);
        Vista_11_expandablelistview_adapter adapter = (Vista_11_expandablelistview_adapter) agenda.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        int vivo = grupo(agenda, "Apertura"), otro = grupo(agenda, "Taller de datos");
        int color = nav.getResources().getColor(R.color.vista_11_envivo);
        // The live group's row background must be the colour R.color.vista_11_envivo.
        assertEquals(color, ((android.graphics.drawable.ColorDrawable) adapter.getGroupView(vivo, false, null, agenda).findViewById(R.id.vista_11_linear).getBackground()).getColor());

        // Expanding the live group after the other one must close the other, as the next two
        // asserts check.
        agenda.expandGroup(otro);
        agenda.expandGroup(vivo);
        assertFalse("one group open at a time", agenda.isGroupExpanded(otro));
        assertTrue(agenda.isGroupExpanded(vivo));

        // An action of an activity that is not live only shows the no_acceder toast.
        accion(agenda, otro, R.id.vista_11_encuesta).performClick();
        assertEquals(nav.getString(R.string.no_acceder), ShadowToast.getTextOfLatestToast());

        int[] botones = {R.id.vista_11_audio, R.id.vista_11_encuesta, R.id.vista_11_preguntas, R.id.vista_11_resumen};
        Class<?>[] pantallas = {Streaming_audio.class, Vista_14_Encuestas.class, Vista_13_Preguntas.class, Vista_18_Resumen.class};
        // Each button of the live group must open its screen. All but audio pass id_actividad 11,
        // while audio is checked by its "Audio encontrado" toast. After each pop the agenda is
        // looked up again instead of reusing the view from before.
        for (int i = 0; i < botones.length; i++) {
            accion(agenda, vivo, botones[i]).performClick();
            Class<?> clase = pantallas[i];
            esperar(2000, () -> clase.isInstance(pantalla(nav)));
            if (i > 0) {
                assertEquals(11, pantalla(nav).getArguments().getInt("id_actividad"));
            } else {
                esperar(5000, () -> "Audio encontrado".equals(ShadowToast.getTextOfLatestToast()));
            }
            nav.getSupportFragmentManager().popBackStackImmediate();
            agenda = nav.findViewById(R.id.vista_11_expandable);
        }
    }

    @Test
    public void unaActividadDeLasDoceNoCambiaDeHoraYSeOrdenaPorInicio() {
        // Runs without the server. A start of 12:00:00 must keep hour 12 rather than become 0, and
        // ordering follows start time, so 12:00 sorts before 13:00 on the same day. The formatter
        // maps 12:30 to PM, hour 0 to 12 AM and 13 to 01 PM.
        Actividad mediodia = new Actividad();
        mediodia.setFechaInicio("2026-12-17");
        mediodia.setHoraInicio("12:00:00");
        mediodia.setHoraFin("12:59:59");
        assertEquals(12, mediodia.getHoraInicio().getHours());
        assertEquals(12, mediodia.getHoraFin().getHours());
        Actividad tarde = new Actividad();
        tarde.setFechaInicio("2026-12-17");
        tarde.setHoraInicio("13:00:00");
        assertTrue(mediodia.compareTo(tarde) < 0);
        assertEquals("12:30 PM", Actividad.dateToAmPm(12, 30));
        assertEquals("12:05 AM", Actividad.dateToAmPm(0, 5));
        assertEquals("01:05 PM", Actividad.dateToAmPm(13, 5));
    }

    @Test
    public void elCarnetMuestraElPerfilYUnQrDelCelular() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 1, Vista_10_Carnet.class);
        assertEquals("Ana Gómez", ((TextView) nav.findViewById(R.id.vista_10_textView_nombre)).getText().toString());
        assertEquals("Gerente", ((TextView) nav.findViewById(R.id.vista_10_textView_cargo)).getText().toString());
        assertEquals("Veldafen", ((TextView) nav.findViewById(R.id.vista_10_textView_empresa)).getText().toString());
        // The QR bitmap's pixels are decoded with ZXing; the payload must be JSON holding the
        // phone number "3001234567" typed on entry.
        Bitmap qr = ((BitmapDrawable) ((ImageView) nav.findViewById(R.id.vista_10_imageView_qr)).getDrawable()).getBitmap();
        int[] pixeles = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixeles, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String texto = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixeles)))).getText();
        assertEquals("{\"celular\":\"3001234567\"}", texto);
    }

    private static Uri imagen(File archivo, int color) throws IOException {
        // A 200x100 PNG of one colour, so the uploaded image can be checked by its centre pixel
        // alone.
        Bitmap foto = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        foto.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(archivo)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(archivo);
    }

    /** The device's media store as far as a camera's file:// output needs it: a scan answers the file's uri. */
    public static class Medios extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any call answers with EXTRA_STREAM set to a file uri of the path passed as arg; the
         * other operations answer null or 0.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle escaneado = new Bundle();
            escaneado.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return escaneado;
        }
        @Override public Cursor query(Uri uri, String[] columnas, String donde, String[] args, String orden) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues valores) { return null; }
        @Override public int delete(Uri uri, String donde, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues valores, String donde, String[] args) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void laFotoQueSubeElCarnetEsLaElegidaEnLaGaleriaOConLaCamara() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 1, Vista_10_Carnet.class);
        // Registered under MediaStore.AUTHORITY, so calls the app makes on the media store reach
        // Medios.
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        int[] colores = {Color.BLUE, Color.RED};
        // Option 1 runs first with red and option 0 second with blue, so the second upload must
        // replace the first on the server.
        for (int opcion = 1; opcion >= 0; opcion--) {
            nav.findViewById(R.id.vista_10_imageButton_options).performClick();
            androidx.appcompat.app.AlertDialog opciones = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(opciones.getListView()).performItemClick(opcion);
            Intent pedido = abierto(nav);
            // For option 0 the test writes the picture into the file the app named in
            // EXTRA_OUTPUT; for option 1 a temp file's uri comes back as the result data.
            File archivo = opcion == 1 ? File.createTempFile("galeria", ".png")
                    : new File(((Uri) pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Uri foto = imagen(archivo, colores[opcion]);
            // The reset keeps the wait from matching the previous round's "Foto actualizada."
            // toast.
            ShadowToast.reset();
            shadowOf(nav).receiveResult(pedido, Activity.RESULT_OK, opcion == 1 ? new Intent().setData(foto) : new Intent());
            esperar(5000, () -> "Foto actualizada.".equals(ShadowToast.getTextOfLatestToast()));
            // The server keeps the upload under the phone number's jpg name; its centre pixel must
            // be this round's colour.
            byte[] guardada = servidor.archivo("/servidor/media_cdn/3001234567.jpg");
            Bitmap subida = BitmapFactory.decodeByteArray(guardada, 0, guardada.length);
            assertEquals(colores[opcion], subida.getPixel(subida.getWidth() / 2, subida.getHeight() / 2));
        }
    }

    @Test
    public void elCarnetMuestraElMensajeDelServidorSiRechazaLaFoto() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        // "99" is stored under "id_empresa:1" before the carnet opens; the server's refusal text
        // must then appear as the alert's message.
        Utility.escribir_preferencia(app, "id_empresa:1", "99");
        Vista_10_Carnet carnet = menu(nav, 1, Vista_10_Carnet.class);
        // onActivityResult is called directly with request code 300 and a picked image uri,
        // skipping the options dialog.
        carnet.onActivityResult(300, Activity.RESULT_OK, new Intent().setData(imagen(File.createTempFile("galeria", ".png"), Color.RED)));
        esperar(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("La empresa no existe.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void laMuestraComercialAbreElEnlaceDeCadaEmpresa() {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 3, Vista_7_Empresas.class);
        ListView empresas = nav.findViewById(R.id.vista_7_listview_empresas);
        esperar(5000, () -> empresas.getAdapter() != null);
        assertEquals(2, empresas.getAdapter().getCount());
        assertTrue(textos(empresas.getAdapter().getView(0, null, empresas)).contains("Robótica SAS"));
        // Each company row opens its own link exactly as given, http for the first and https for
        // the second. After a rebuild the list must still hold 2 rows, not duplicates.
        tocar(empresas, 0);
        assertEquals("http://robotica.veldafen.co", abierto(nav).getDataString());
        tocar(empresas, 1);
        assertEquals("https://energia.veldafen.co", abierto(nav).getDataString());
        recrear(nav, pantalla(nav));
        ListView rehecha = nav.findViewById(R.id.vista_7_listview_empresas);
        esperar(5000, () -> rehecha.getAdapter() != null);
        assertEquals(2, rehecha.getAdapter().getCount());
    }

    @Test
    public void dejarUnaListaAntesDeQueLlegueNoFalla() {
        NavigationActivity nav = entrarAlEvento();
        Class<?>[] pantallas = {Vista_7_Empresas.class, Vista_9_Memorias.class};
        int[] filas = {3, 5};
        for (int i = 0; i < pantallas.length; i++) {
            // Each list is opened and popped while the test holds servidor's monitor. pausa then
            // runs the looper for a second so any late answer meets a screen that is gone. Rows 3
            // and 5 are companies and memories.
            synchronized (servidor) {
                menu(nav, filas[i], pantallas[i].asSubclass(androidx.fragment.app.Fragment.class));
                nav.getSupportFragmentManager().popBackStackImmediate();
            }
            pausa(1000);
            esperarHome(nav);
        }
    }

    @Test
    public void laFotoDeLaCamaraSubeAunqueElSistemaRehagaElCarnet() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        Vista_10_Carnet carnet = menu(nav, 1, Vista_10_Carnet.class);
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        nav.findViewById(R.id.vista_10_imageButton_options).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        imagen(new File(((Uri) abierto(nav).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);

        // After the camera was chosen, the carnet's state is saved and a new carnet is built from
        // that state and the same arguments, then it replaces the old one. The camera result
        // delivered to the new one must still upload.
        androidx.fragment.app.Fragment.SavedState estado = nav.getSupportFragmentManager().saveFragmentInstanceState(carnet);
        Vista_10_Carnet rehecho = new Vista_10_Carnet();
        rehecho.setArguments(carnet.getArguments());
        rehecho.setInitialSavedState(estado);
        nav.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation, rehecho).commitNow();
        // The new carnet's view must be laid out before the result arrives.
        esperar(2000, () -> rehecho.getView().getWidth() > 0);
        // Request code 200 with an empty intent, the same shape the camera result had in the
        // gallery-or-camera test.
        rehecho.onActivityResult(200, Activity.RESULT_OK, new Intent());
        esperar(5000, () -> "Foto actualizada.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lasMemoriasListanLosArchivosYAbrenSuUrl() throws Exception {
        NavigationActivity nav = entrarAlEvento();
        menu(nav, 5, Vista_9_Memorias.class);
        ListView memorias = nav.findViewById(R.id.vista_9_listview);
        // Event 1 has one memory, "Apertura"; opening it lists two files, and the first opens a
        // server url under /servidor/media/memorias/.
        esperar(5000, () -> memorias.getAdapter() != null && memorias.getAdapter().getCount() == 1);
        assertTrue(textos(memorias.getAdapter().getView(0, null, memorias)).contains("Apertura"));
        tocar(memorias, 0);
        esperar(2000, () -> pantalla(nav) instanceof Vista_12_Memoria_Archivos);
        ListView archivos = nav.findViewById(R.id.vista_12_listview);
        assertEquals(2, archivos.getAdapter().getCount());
        tocar(archivos, 0);
        String url = abierto(nav).getDataString();
        assertEquals(servidor.url() + "/servidor/media/memorias/apertura.pdf", url);
        // A plain request from the test thread checks that the opened url answers 200.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void unEventoSinMemoriasMuestraElAvisoYVuelve() {
        // navegacion waits for the events list; event 2's home ("Feria Abierta") is then pushed by
        // hand with addToBackStack, so leaving the memories screen returns to it.
        NavigationActivity nav = navegacion(new Intent());
        Vista_3_Actividades home = new Vista_3_Actividades();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("nombre", "Feria Abierta");
        args.putInt("id_evento", 2);
        home.setArguments(args);
        nav.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation, home).addToBackStack(null).commit();
        // commit runs later on the looper, so this preference is stored before the pushed home
        // builds its view.
        Utility.escribir_preferencia(app, "id:2", "1");
        esperar(5000, () -> nav.findViewById(R.id.vista_3_listview) != null && ((ListView) nav.findViewById(R.id.vista_3_listview)).getAdapter() != null);
        // Event 2's audio is inactive, so its bar is GONE rather than shown.
        assertEquals("inactive audio hides the bar", View.GONE, nav.findViewById(R.id.ll_audio).getVisibility());
        menu(nav, 5, Vista_9_Memorias.class);
        // Event 2 has no memories, so a popup with memorias_no_registradas shows, and its button
        // must bring back the home.
        esperar(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog aviso = ShadowDialog.getLatestDialog();
        assertEquals(nav.getString(R.string.memorias_no_registradas), ((TextView) aviso.findViewById(R.id.vista_1_popup_textview)).getText().toString());
        aviso.findViewById(R.id.vista_1_popup_button).performClick();
        esperar(1000, () -> pantalla(nav) instanceof Vista_3_Actividades);
    }
}
