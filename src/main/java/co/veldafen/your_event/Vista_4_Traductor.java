/*
 * Plays a live SIP audio channel for one event activity, with a language choice and a volume bar.
 * onCreate shows a wait dialog, reads the server url and the event extras, draws the sponsor logos
 * and calls cargarIdiomas. The response to that request builds one button per language, takes the
 * audio host from the urls and calls registro, which opens and registers a SIP profile and closes
 * the dialog. The play button switches between registro plus initiateCall and closeLocalProfile. A
 * language button stores its url as the call target and forces the start branch. manager, me, call
 * and isPausa are the state these steps share.
 */
package co.veldafen.your_event;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.net.sip.SipSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.veldafen.your_event.entity.Idioma;
import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase permite la activacion de los auriculares y comenzar la sincronizacion entre el telefono del usuario y el equipo principal del evento.
 */
public class Vista_4_Traductor extends AppCompatActivity {
    private static final String TAG = "vista_3";
    /**
     * Created by registro on first use and then kept; closeLocalProfile returns early while it is
     * still null.
     */
    public SipManager manager = null;
    /**
     * Profile opened by the last registro; initiateCall calls from its URI and closeLocalProfile
     * closes it by that URI.
     */
    public SipProfile me = null;
    /**
     * Last call started by initiateCall; pausing, a language change or back closes it but does not
     * clear the field.
     */
    public SipAudioCall call = null;
    /**
     * Address dialled by initiateCall; each language button replaces it with that language's
     * url_android value.
     */
    public String sipCallAddress = "103";
    public String sipCallHost = "104";
    /**
     * Domain passed to registro, taken from the host part of the language urls; it stays empty
     * until the language list arrives.
     */
    public String ipServerAudio = "";
    /**
     * SIP port set on every profile that registro builds.
     */
    public int portServerAudio = 5160;
    String server;
    private TabHost tabs;
    private AudioManager audioManager;
    private SeekBar volumeSeekbar;
    private int id_evento;
    private int id_actividad;
    private List<Patrocinador> patrocinadores;
    private List<Idioma> idiomasList;
    private ProgressDialog dialog;
    private String nombreEvento;
    /**
     * true while no audio plays; the play listener reads it to choose between starting and
     * stopping, so starting as true makes the first tap start.
     */
    private boolean isPausa = true;
    private ImageButton imageButton_play;
    private String password = "YOUR_SIP_PASSWORD";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_4);
        try {

            // The wait dialog stays up until registro runs or the language request fails, since
            // both of those dismiss it.
            dialog = ProgressDialog.show(this, "", "Por favor espere...", true);
            dialog.show();

            // Base url from preferences; cargarIdiomas appends the audio route path to it.
            server = Utility.obtener_preferencia(getApplicationContext(), "url");
            /*se recibe el nombre del evento*/
            Bundle bundle = getIntent().getExtras();
            // Without extras, id_actividad stays 0 and the language request is still sent with
            // that value.
            if (bundle != null) {
                nombreEvento = bundle.getString("nombre");
                id_evento = bundle.getInt("id_evento");
                id_actividad = bundle.getInt("id_actividad");
                // If the extras hold no sponsor list this is null, procesarRespuestaPatrocinadores
                // throws when reading its size, and the catch below finishes the activity.
                patrocinadores = (List<Patrocinador>) bundle.getSerializable("patrocinadores");
                setTitle(nombreEvento);
                procesarRespuestaPatrocinadores();
            }

            idiomasList = new ArrayList<>();
            ImageView imageView_background = findViewById(R.id.vista_4_imageView_background);
            imageButton_play = findViewById(R.id.vista_4_imageButton_play);
            imageButton_play.setOnClickListener(new View.OnClickListener() {
                // Fade length in ms; the button gets 500 ms more than the background, so 2500
                // against 2000.
                long duracion = 2000;

                @Override
                public void onClick(View view) {
                    // When paused, show the pause icon and start listening; when playing, show the
                    // play icon and drop the call and the profile.
                    if (isPausa) {
                        YoYo.with(Techniques.FadeIn)
                                .duration(duracion + 500)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(imageButton_play);
                        YoYo.with(Techniques.FadeIn)
                                .duration(duracion)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(imageView_background);
                        imageButton_play.setImageResource(R.drawable.vista_4_pause);
                        imageView_background.setImageResource(R.drawable.vista_4_backlogo);
                        isPausa = false;
                        // The profile was closed by the last pause or language change: open and
                        // register it again before calling.
                        registro("101", password, ipServerAudio);
                        initiateCall();
                    } else {
                        YoYo.with(Techniques.FadeIn)
                                .duration(duracion + 500)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(imageButton_play);
                        YoYo.with(Techniques.FadeIn)
                                .duration(duracion)
                                .interpolate(new DecelerateInterpolator())
                                .playOn(imageView_background);
                        imageButton_play.setImageResource(R.drawable.vista_4_play);
                        imageView_background.setImageResource(R.drawable.vista_4_backlogopause);
                        isPausa = true;
                        // Ends the call and closes the profile, so the next tap on play must
                        // register again before dialling.
                        closeLocalProfile();
                    }
                }
            });
            // Sends the request asynchronously; the language buttons and the first SIP
            // registration only appear later, in its response handler.
            cargarIdiomas();
            Utility.loadFont(Vista_4_Traductor.this, getApplicationContext());
            initControls();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Adds one logo view per sponsor to the logo row. Each view has weight 1, so the logos share
     * the row width equally, with 16 px left and 8 px right margins.
     */
    private void procesarRespuestaPatrocinadores() {
        LinearLayout linear_logos = findViewById(R.id.vista_4_linear_logos);
        ImageView imageView;
        for (int i = 0; i < patrocinadores.size(); i++) {
            imageView = new ImageView(Vista_4_Traductor.this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(16, 0, 8, 0);

            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.with(Vista_4_Traductor.this).load(patrocinadores.get(i).getLogo()).into(imageView);
            // The listener needs a final copy of the index to pick this sponsor's url when
            // touched.
            final int finalI = i;
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View vista, MotionEvent motionEvent) {
                    // Abre el enlace una sola vez por toque, al levantar el dedo
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(patrocinadores.get(finalI).getUrl()));
                        startActivity(i);
                    }
                    // Returning true for ACTION_DOWN is what lets this view receive the later
                    // ACTION_UP that opens the link.
                    return true;
                }
            });
            linear_logos.addView(imageView);
        }
    }

    /**
     * Consulta al servidor las rutas de audio de la actividad.
     */
    public void cargarIdiomas() {
        // Posts a JSON body such as {"id_actividad": 7} and expects a JSON array of languages,
        // which procesarRespuestaIdiomas turns into buttons.
        try {
            /*se crea un JSONObject para enviar la data al servidor*/
            final JSONObject parametros = new JSONObject();
            parametros.put("id_actividad", id_actividad);

            /*se crea el jsonArray por el cual se reciben los datos*/
            JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.POST, server + Constantes.OBTENER_RUTA_AUDIO, parametros, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // On a JSONException, buttons added before the bad element stay, registro is
                    // not reached and the wait dialog stays shown.
                    try {
                        procesarRespuestaIdiomas(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, "onErrorResponse: ", error);
                    dialog.dismiss();
                }

            });
            // The first timeout is 5000 ms, with 3 retries and backoff multiplier 1. Volley
            // doubles the timeout on each retry, giving 5, 10, 20 and 40 s, up to 75 s in all.
            // Errors are logged and close the wait dialog.
            jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsArrayRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a profile for username at domain on portServerAudio, opens it and registers it with
     * the server for 3600 seconds. The SipManager is created once and reused, and any previous
     * profile is closed first. Parse and SIP errors are only logged.
     */
    public void registro(String username, String password, String domain) {
        // Open the profile for making calls
        if (manager == null) {
            manager = SipManager.newInstance(this);
        }
        // Closing first ends the previous call and releases the old profile before the new one is
        // opened.
        if (me != null) {
            closeLocalProfile();
        }
        try {
            SipProfile.Builder builder = new SipProfile.Builder(username, domain);
            builder.setPort(portServerAudio);
            builder.setPassword(password);
            me = builder.build();
            manager.open(me);
            manager.createSipSession(me, new SipSession.Listener());
            // Registration is asynchronous and its outcome is only logged; nothing waits for it,
            // so initiateCall can run before onRegistrationDone.
            manager.register(me, 3600, new SipRegistrationListener() {
                public void onRegistering(String localProfileUri) {
                    Log.i("MY", "onRegistering");
                }

                public void onRegistrationDone(String localProfileUri,
                                               long expiryTime) {
                    Log.i("MY", "onRegistrationDone");
                }

                public void onRegistrationFailed(String localProfileUri,
                                                 int errorCode, String errorMessage) {
                    Log.i("MY", "onRegistrationFailed " + errorMessage);
                }
            });
        } catch (ParseException pe) {
            Log.e("MY", pe.toString());
        } catch (SipException se) {
            Log.e("MY", se.toString());
        }
        // Reached after success or a caught error, so the dialog from onCreate closes whenever
        // registration is tried.
        dialog.dismiss();
    }


    /**
     * Shows mensaje after "error: " as a long toast, posted to the main looper so that SIP
     * callback threads can call it too.
     */
    private void updateStatus(final String mensaje) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Vista_4_Traductor.this, "error: " + mensaje, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Dials sipCallAddress from the registered profile with a 30 s timeout; audio is set up in the
     * listener once the far end answers. A SipException closes the profile and the last call, then
     * shows the popup that ends the activity.
     */
    public void initiateCall() {
        updateStatus(sipCallAddress);

        try {
            SipAudioCall.Listener listener = new SipAudioCall.Listener() {
                // Much of the client's interaction with the SIP Stack will
                // happen via listeners. Even making an outgoing call, don't
                // forget to set up a listener to set things up once the call is established.
                @Override
                public void onCallEstablished(SipAudioCall call) {
                    // Audio starts only once the call is established. It goes to the earpiece
                    // because speaker mode is off, and toggleMute flips the microphone mute, which
                    // mutes it when the call starts unmuted.
                    call.startAudio();
                    call.setSpeakerMode(false);
                    call.toggleMute();
                }

                @Override
                public void onCallEnded(SipAudioCall call) {
                    updateStatus("Ready.");
                }
            };
            // Needs a registered profile; without one (no language list yet, or a failed
            // registro) the error popup shows. The timeout is 30 seconds.
            if (manager == null || me == null) throw new SipException("sin perfil registrado");
            call = manager.makeAudioCall(me.getUriString(), sipCallAddress, listener, 30);
        } catch (SipException e) {
            Log.i("InitiateCall", "Error when trying to close manager.", e);
            // Releases the profile that could not place the call; me itself keeps its value.
            if (me != null) {
                try {
                    manager.close(me.getUriString());
                } catch (Exception ee) {
                    Log.i("InitiateCall", "Error when trying to close manager.", ee);
                    ee.printStackTrace();
                }
            }
            if (call != null) {
                call.close();
            }
            showDialog();
        }
    }

    /**
     * Can be called any number of times. Ends the current call, then closes the profile. Errors
     * while closing are only logged, and me is not cleared.
     */
    public void closeLocalProfile() {
        if (call != null) {
            call.close();
        }
        if (manager == null) {
            return;
        }
        try {
            if (me != null) {
                manager.close(me.getUriString());
            }
        } catch (Exception ee) {
            Log.e("troy", "error:", ee);
        }
    }

    /**
     * super finishes the activity; closing the profile after it still ends the audio call as the
     * user leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeLocalProfile();
    }

    /**
     * Procesa la respuesta del servidor.
     *
     * @param response : El JsonArray con la respuesta del servidor.
     * @throws JSONException
     */

    private void procesarRespuestaIdiomas(JSONArray response) throws JSONException {
        // Each element needs "idioma" and "url_android"; a missing key throws JSONException and
        // stops the loop.
        LinearLayout linearIdiomas = findViewById(R.id.vista_4_linearIdiomas);
        for (int i = 0; i < response.length(); i++) {
            final JSONObject object = response.getJSONObject(i);
            String idioma = object.getString("idioma");
            final String url = object.getString("url_android");
            ipServerAudio = url.split("@")[1].split(":")[0];
            Button button = new Button(getApplicationContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            button.setText(idioma);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captured per button, so each button dials its own url.
                    sipCallAddress = url;
                    // Setting isPausa before performClick makes the play listener take its start
                    // branch whatever the player state was, so it registers again and calls the
                    // new url.
                    isPausa = true;
                    closeLocalProfile();
                    imageButton_play.performClick();
                }
            });
            linearIdiomas.addView(button);
        }
        // Registers once after all buttons exist, with the host of the last element; with an empty
        // array ipServerAudio is still empty here.
        registro("101", password, ipServerAudio);
    }

    /**
     * Binds the seek bar one-to-one to the music stream: its maximum is the stream maximum and its
     * start is the current level. With a stream maximum of 15, dragging to 7 sets volume 7. Flags
     * 0 change the volume without showing the system volume panel.
     */
    private void initControls() {
        try {
            volumeSeekbar = findViewById(R.id.seekBar);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar
                    .setProgress(audioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar
                    .setOnSeekBarChangeListener((new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress,
                                                      boolean arg2) {
                            // setProgress above runs before this listener is attached, so the
                            // initial value causes no volume write.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crea un popup informativo en la vista notificando que no se pudo conectar con el servidor.
     */
    public void showDialog() {
        try {
            // This local dialog shadows the progress dialog field of the same name.
            final Dialog dialog = new Dialog(Vista_4_Traductor.this);
            dialog.setContentView(R.layout.vista_1_popup_custom);
            Utility.loadFont((View) dialog.findViewById(R.id.vista_popup_linear), getApplicationContext());
            TextView mensaje = (TextView) dialog.findViewById(R.id.vista_1_popup_textview);
            Button button = (Button) dialog.findViewById(R.id.vista_1_popup_button);
            button.setBackgroundResource(R.color.colorPrimary);
            mensaje.setText("No se pudo realizar la conexión con el servidor, por favor intentelo de nuevo.");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vista) {
                    dialog.dismiss();
                    // Closing the popup also finishes the activity, so retrying means opening the
                    // screen again.
                    finish();
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e("Vista_2", "showDialog: ", e);
        }
    }
}
