/*
 * Drives the screens of a live activity in Robolectric against the local ServidorEventos server
 * that comes with Base. Screens are placed as fragments into the navigation with activity 11 of
 * event 1, one sponsor and an audio file. The translator screens are started as activities with
 * the same data as extras. Each test acts as the user does, through clicks, dialogs and touches,
 * and checks the views, the toasts and the server's recorded state. Several tests stop the server
 * part-way through to reach the error paths.
 */
package co.veldafen.your_event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.veldafen.your_event.entity.Patrocinador;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J16 to J20: questions, surveys, summary, streaming audio and live interpretation by SIP. */
public class ActividadTest extends Base {

    /** Opens a screen of the live activity 11 as its agenda row does, inside the navigation. */
    private <T extends Fragment> T abrirActividad(NavigationActivity nav, T fragment) {
        // These are the same keys that the agenda row sets: the activity, the event, the sponsors
        // and the audio URL.
        Bundle args = new Bundle();
        args.putInt("id_actividad", 11);
        args.putInt("id_evento", 1);
        // A one-sponsor list fits in the Bundle because ArrayList and Patrocinador are both
        // Serializable.
        args.putSerializable("patrocinadores", patrocinadores());
        // The audio path sits under "/servidor", the same prefix as Constantes.SERVER.
        args.putString("url_audio", servidor.url() + "/servidor/audio/congreso.mp3");
        fragment.setArguments(args);
        // The back-stack entry lets a later popBackStackImmediate remove this screen.
        nav.getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation, fragment).addToBackStack(null).commit();
        // The test goes on only once this fragment is the screen shown.
        esperar(1000, () -> pantalla(nav) == fragment);
        return fragment;
    }

    @Test
    public void lasPreguntasSeListanYUnaNuevaLlegaAlServidor() {
        NavigationActivity nav = navegacion(new Intent());
        abrirActividad(nav, new Vista_13_Preguntas());
        ListView lista = nav.findViewById(R.id.vista_13_listview);
        esperar(5000, () -> lista.getAdapter() != null);
        // The server starts with exactly one question for this activity.
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(textos(lista.getAdapter().getView(0, null, lista)).contains("¿Habrá grabación de la charla?"));

        nav.findViewById(R.id.vista_13_editText_pregunta).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.vista_13_button_enviar).performClick();
        // With empty text, a warning alert appears while the question popup stays open.
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Para poder enviar tu pregunta es necesario escribir texto.", shadowOf(aviso).getMessage().toString());
        assertTrue(popup.isShowing());

        ((EditText) popup.findViewById(R.id.vista_13_edittext_pregunta)).setText("¿Dónde están las diapositivas?");
        popup.findViewById(R.id.vista_13_button_enviar).performClick();
        // Valid text closes the popup at once. The list reaches two entries only after the server
        // has taken the question.
        assertFalse(popup.isShowing());
        esperar(5000, () -> lista.getAdapter().getCount() == 2);

        // Closing and reopening the screen shows that the new question comes back from the server,
        // not from the old list.
        nav.getSupportFragmentManager().popBackStackImmediate();
        Vista_13_Preguntas preguntas = abrirActividad(nav, new Vista_13_Preguntas());
        ListView otra = nav.findViewById(R.id.vista_13_listview);
        esperar(5000, () -> otra.getAdapter() != null && otra.getAdapter().getCount() == 2);
        // The count must survive a recreation of the fragment.
        recrear(nav, preguntas);
        ListView rehecha = nav.findViewById(R.id.vista_13_listview);
        esperar(5000, () -> rehecha.getAdapter() != null);
        assertEquals(2, rehecha.getAdapter().getCount());

        // With the server down, the failure is reported by a toast rather than a dialog.
        servidor.detener();
        nav.findViewById(R.id.vista_13_editText_pregunta).performClick();
        popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.vista_13_edittext_pregunta)).setText("¿Y la grabación?");
        popup.findViewById(R.id.vista_13_button_enviar).performClick();
        esperar(5000, () -> "No se pudo enviar la pregunta, intente nuevamente".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Checks an option on the page of the given question, as the user does. */
    private static void elegir(ViewPager pager, String pregunta, int idOpcion) {
        // Only the pages the ViewPager has created are its children, and they are matched by
        // question text, not by adapter position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            if (((TextView) pagina.findViewById(R.id.vista_14_pregunta_textview)).getText().toString().equals(pregunta)) {
                ((RadioGroup) pagina.findViewById(R.id.vista_14_radiogroup)).check(idOpcion);
                return;
            }
        }
        // The error names the question when no page shows it.
        throw new AssertionError(pregunta);
    }

    @Test
    public void laEncuestaEnviaUnVotoPorPreguntaYNoLaRepite() {
        NavigationActivity nav = navegacion(new Intent());
        abrirActividad(nav, new Vista_14_Encuestas());
        ViewPager pager = nav.findViewById(R.id.vista_14_viewPager);
        esperar(5000, () -> pager.getAdapter() != null);
        // Two questions are expected to give three pages.
        assertEquals(3, pager.getAdapter().getCount());
        TextView contador = nav.findViewById(R.id.tv_contador);
        assertEquals("Pregunta: 1 de 2", contador.getText().toString());
        assertEquals(View.GONE, nav.findViewById(R.id.tv_noPreguntas).getVisibility());
        Button siguiente = nav.findViewById(R.id.vista_14_button_siguiente);

        // The sponsor logo must open its page before any vote is cast.
        tocarLogo(nav, R.id.vista_14_linear_logos);
        elegir(pager, "¿Cómo califica la apertura?", 212);
        siguiente.performClick();
        // One Siguiente sends exactly one vote for the chosen option and moves to page 1.
        esperar(5000, () -> servidor.votos(212) == 1);
        assertEquals(1, pager.getCurrentItem());
        elegir(pager, "¿Volvería el próximo año?", 221);
        siguiente.performClick();
        // By this point two toasts have been shown in total.
        esperar(5000, () -> servidor.votos(221) == 1 && ShadowToast.shownToastCount() == 2);
        assertEquals("Enviado correctamente", ShadowToast.getTextOfLatestToast());
        assertEquals("Finalizar", siguiente.getText().toString());
        assertEquals(View.GONE, contador.getVisibility());
        siguiente.performClick();
        // Finalizar goes back to the event list.
        esperar(3000, () -> pantalla(nav) instanceof Vista_2_Eventos);
        esperar(5000, () -> ((ListView) nav.findViewById(R.id.vista_2_listview)).getAdapter() != null);
        // Option 211, which was never chosen, has no vote.
        assertEquals(0, servidor.votos(211));

        // Reopening after voting must show no questions, the no-questions notice and no Siguiente
        // button.
        abrirActividad(nav, new Vista_14_Encuestas());
        ViewPager otro = nav.findViewById(R.id.vista_14_viewPager);
        esperar(5000, () -> otro.getAdapter() != null);
        assertEquals(0, otro.getAdapter().getCount());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.tv_noPreguntas).getVisibility());
        assertEquals(View.GONE, nav.findViewById(R.id.vista_14_button_siguiente).getVisibility());
    }

    @Test
    public void elResumenMuestraPonenteInformacionYFecha() {
        NavigationActivity nav = navegacion(new Intent());
        abrirActividad(nav, new Vista_18_Resumen());
        TextView fecha = nav.findViewById(R.id.fechaResumen);
        esperar(5000, () -> fecha.getText().length() > 0);
        assertEquals("Laura Méndez", ((TextView) nav.findViewById(R.id.nombreResumen)).getText().toString());
        assertEquals("Bienvenida e innovación en la región", ((TextView) nav.findViewById(R.id.infoResumen)).getText().toString());
        // The time runs from the full hour to 59:59 of its end hour.
        assertTrue(fecha.getText().toString().matches("Fecha: \\d{4}-\\d\\d-\\d\\d, \\d\\d:00:00 - \\d\\d:59:59"));
    }

    private int icono(NavigationActivity nav) {
        // The resource id of the play button's current drawable tells play from pause.
        return shadowOf(((ImageView) nav.findViewById(R.id.vista_4_imageButton_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void elAudioSuenaUnToqueLoDetieneYOtroLoReanuda() {
        NavigationActivity nav = navegacion(new Intent());
        abrirActividad(nav, new Streaming_audio());
        esperar(5000, () -> "Audio encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.vista_4_pause, icono(nav));
        nav.findViewById(R.id.vista_4_imageButton_play).performClick();
        assertEquals(R.drawable.vista_4_play, icono(nav));
        // Resetting means the next toast can only come from the resume.
        ShadowToast.reset();
        nav.findViewById(R.id.vista_4_imageButton_play).performClick();
        esperar(5000, () -> "Audio encontrado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.vista_4_pause, icono(nav));
        tocarLogo(nav, R.id.vista_4_linear_logos);
    }

    @Test
    public void unAudioQueNoRespondeDaError() {
        NavigationActivity nav = navegacion(new Intent());
        // The server is stopped before the screen opens, so the audio never arrives and the button
        // keeps its play icon.
        servidor.detener();
        abrirActividad(nav, new Streaming_audio());
        esperar(8000, () -> "Error en la reproduccion".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.vista_4_play, icono(nav));
    }

    private ArrayList<Patrocinador> patrocinadores() {
        Patrocinador patrocinador = new Patrocinador();
        patrocinador.setNombre("Banco Andino");
        patrocinador.setUrl("https://banco.veldafen.co");
        // setLogo places the "url" preference and "/servidor" before this path.
        patrocinador.setLogo("/media/logo_banco.png", app);
        ArrayList<Patrocinador> patrocinadores = new ArrayList<>();
        patrocinadores.add(patrocinador);
        return patrocinadores;
    }

    private Intent extras() {
        servidorGuardado();
        // These are the same data as abrirActividad, but as intent extras for the activity-based
        // screens.
        return new Intent().putExtra("nombre", "Congreso de Innovación").putExtra("id_evento", 1)
                .putExtra("id_actividad", 11).putExtra("patrocinadores", patrocinadores());
    }

    /** A tap on the first sponsor logo opens its page once. */
    private static void tocarLogo(android.app.Activity activity, int logos) {
        View logo = ((LinearLayout) activity.findViewById(logos)).getChildAt(0);
        // DOWN and UP at the same instant make a tap, not a long press, at point (1,1) inside the
        // logo.
        long t = android.os.SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        logo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // The first started activity must carry the sponsor URL, and a second read must be null,
        // proving that one tap opens the page only once.
        assertEquals("https://banco.veldafen.co", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The wait dialog is gone. */
    private static void sinEspera() {
        // A dialog must already exist, since getLatestDialog returns null when none has been
        // shown.
        esperar(5000, () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    private static LinearLayout idiomas(android.app.Activity activity) {
        LinearLayout idiomas = activity.findViewById(R.id.vista_4_linearIdiomas);
        // Two language buttons are expected, along with one logo for the single sponsor.
        esperar(5000, () -> idiomas.getChildCount() == 2);
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.vista_4_linear_logos)).getChildCount());
        return idiomas;
    }

    @Test
    public void elTraductorRegistraElPerfilYLlamaAlIdiomaElegido() {
        Vista_4_Traductor traductor = abrir(Vista_4_Traductor.class, extras().setClass(app, Vista_4_Traductor.class));
        LinearLayout idiomas = idiomas(traductor);
        assertEquals("Espanol", ((Button) idiomas.getChildAt(0)).getText().toString());
        // The SIP profile exists before any call is made, and there is no call until a language is
        // chosen.
        assertEquals("sip:101@127.0.0.1:5160", traductor.me.getUriString());
        assertNull(traductor.call);
        // Here choosing a language starts the call at once.
        idiomas.getChildAt(1).performClick();
        assertEquals("sip:104@127.0.0.1:5160", traductor.sipCallAddress);
        assertNotNull(traductor.call);
        assertEquals(R.drawable.vista_4_pause, shadowOf(((ImageView) traductor.findViewById(R.id.vista_4_imageButton_play)).getDrawable()).getCreatedFromResId());

        android.net.sip.SipAudioCall anterior = traductor.call;
        View play = traductor.findViewById(R.id.vista_4_imageButton_play);
        // The first click stops the call and the second starts a new one, so the call object must
        // differ.
        play.performClick();
        play.performClick();
        assertNotNull(traductor.call);
        org.junit.Assert.assertNotSame(anterior, traductor.call);
        ((SeekBar) traductor.findViewById(R.id.seekBar)).setProgress(3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void elTraductorSinIdiomasQuitaLaEsperaYNoLlama() {
        Intent intent = extras().setClass(app, Vista_4_Traductor.class);
        // The intent is built before the server stops, so only the screen's own requests fail.
        servidor.detener();
        Vista_4_Traductor traductor = abrir(Vista_4_Traductor.class, intent);
        sinEspera();
        traductor.findViewById(R.id.vista_4_imageButton_play).performClick();
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(textos(popup.findViewById(R.id.vista_popup_linear)).startsWith("No se pudo realizar la conexión"));
    }

    @Test
    public void mainActivitySinIdiomasQuitaLaEspera() {
        // Both the id 12 activity and a run with the server down must close the wait dialog.
        abrir(MainActivity.class, extras().setClass(app, MainActivity.class).putExtra("id_actividad", 12));
        sinEspera();
        Intent intent = extras().setClass(app, MainActivity.class);
        servidor.detener();
        abrir(MainActivity.class, intent);
        sinEspera();
    }

    @Test
    public void mainActivityHabilitaPlayAlElegirIdiomaYLlama() throws Exception {
        // The controller is kept so the activity can be destroyed later.
        org.robolectric.android.controller.ActivityController<MainActivity> pantalla =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, extras().setClass(app, MainActivity.class)).setup();
        MainActivity main = pantalla.get();
        LinearLayout idiomas = idiomas(main);
        assertEquals("Español", ((Button) idiomas.getChildAt(0)).getText().toString());
        View play = main.findViewById(R.id.vista_4_imageButton_play);
        // Play stays disabled until a language is picked.
        assertFalse(play.isEnabled());
        idiomas.getChildAt(0).performClick();
        esperar(1000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Presione Play para iniciar.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("sip:101@127.0.0.1:5160", main.me.getUriString());
        assertTrue(play.isEnabled());
        play.performClick();
        // Here the call starts only after Play is pressed.
        assertEquals("sip:103@127.0.0.1:5160", main.sipCallAddress);
        assertNotNull(main.call);

        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(2);
        // In this activity the SeekBar sets the voice-call stream, not the music stream.
        assertEquals(2, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // After destroy, the SIP manager must refuse any new call with a SipException.
        pantalla.pause().stop().destroy();
        org.junit.Assert.assertThrows(android.net.sip.SipException.class, () -> main.manager.makeAudioCall(
                main.me.getUriString(), main.sipCallAddress, new android.net.sip.SipAudioCall.Listener(), 30));
    }
}
