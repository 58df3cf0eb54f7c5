/*
 * Plays a live audio channel for an activity over SIP. onCreate reads the event name, ids and
 * sponsor list from the launching Intent, shows the sponsor logos, wires the voice-call volume
 * slider and the play button, then posts the activity id to the server to fetch the available
 * languages. Each row of that response becomes a button: tapping it stores that language's SIP
 * address, underlines its label, stops any running call, registers a SIP profile against that
 * language's host and enables play. Play places an audio call from the registered profile to the
 * chosen address, and pause, a language change and onDestroy end it. The fields manager, me, call,
 * sipCallAddress and isPausa are shared by these callbacks, so play has to follow a language
 * choice.
 */
package co.veldafen.your_event;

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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import android.widget.TextView;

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

public class MainActivity extends AppCompatActivity {

    /**
     * Language buttons, kept in the same order as idiomasList; each button's tag is its index in
     * both lists.
     */
    private List<Button> buttons;
    private List<Idioma> idiomasList;
    private ImageButton imageButton_play;
    private ImageView imageView_background;
    private List<Patrocinador> patrocinadores;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    private String nombreEvento;
    private int id_evento;
    private int id_actividad;
    /**
     * True while no call should be running; flipped by the play button and set back to true when a
     * language change stops a call.
     */
    private boolean isPausa = true;

    /**
     * Created lazily in registro and reused for every later registration and call.
     */
    public SipManager manager = null;
    /**
     * The local profile currently open; replaced each time registro succeeds.
     */
    public SipProfile me = null;
    /**
     * The latest audio call; pause, a language change and onDestroy end it.
     */
    public SipAudioCall call = null;
    /**
     * User name given to registro for the local profile.
     */
    public String sipCallHost = "101";
    /**
     * Overwritten with each language row's host while parsing. sipCallAddress below is built once
     * from the initial value, so later assignments here don't change it; a language tap sets
     * sipCallAddress directly.
     */
    public String ipServerAudio = "192.168.1.75";
    /**
     * Port set on every profile built in registro.
     */
    public int portServerAudio = 5160;
    public String sipCallAddress = "sip:103@"+ipServerAudio+":"+portServerAudio;
    /**
     * Password set on every profile built in registro.
     */
    private String password = "YOUR_SIP_PASSWORD";
    /**
     * Base URL read from the "url" preference and prefixed to the language request.
     */
    String server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_4);
        Utility.loadFont(this, getApplicationContext());

        // With no extras the name, ids and sponsors stay unset, and cargarIdiomas posts
        // id_actividad as 0.
        final Bundle extras = getIntent().getExtras();
        server=Utility.obtener_preferencia(getApplicationContext(),"url");
        if (extras != null) {
            nombreEvento = extras.getString("nombre");
            id_evento = extras.getInt("id_evento");
            id_actividad = extras.getInt("id_actividad");
            // Unchecked cast: the extra must hold a serializable list of Patrocinador, because
            // procesarRespuestaPatrocinadores iterates it right away.
            patrocinadores = (List<Patrocinador>) extras.getSerializable("patrocinadores");
            ((TextView) findViewById(R.id.vista_4_textView_nombre)).setText(nombreEvento);
            setTitle(nombreEvento);
            procesarRespuestaPatrocinadores();
        }
        // Created before cargarIdiomas, whose response fills both lists.
        buttons = new ArrayList<>();
        idiomasList = new ArrayList<>();

        controlVolumen();

        imageView_background = (ImageView) findViewById(R.id.vista_4_imageView_background);
        imageButton_play = (ImageButton) findViewById(R.id.vista_4_imageButton_play);
        // Disabled until a language button enables it, so play can't be pressed before registro
        // has been asked to build a profile.
        imageButton_play.setEnabled(false);
        imageButton_play.setOnClickListener(new View.OnClickListener() {
            // The button fades in over 2500 ms and the background over 2000 ms.
            long duracion = 2000;
            @Override
            public void onClick(View v) {

                // Paused: show the pause icon, mark as playing and place the call. Playing: show
                // the play icon, mark as paused and end the call.
                if (isPausa){
                    YoYo.with(Techniques.FadeIn).duration(duracion+500).interpolate(new DecelerateInterpolator()).playOn(imageButton_play);
                    YoYo.with(Techniques.FadeIn).duration(duracion).interpolate(new DecelerateInterpolator()).playOn(imageView_background);
                    imageButton_play.setImageResource(R.drawable.vista_4_pause);
                    imageView_background.setImageResource(R.drawable.vista_4_backlogo);
                    isPausa = false;
                    inicializarLlamada();

                }
                else {
                    YoYo.with(Techniques.FadeIn).duration(duracion+500).interpolate(new DecelerateInterpolator()).playOn(imageButton_play);
                    YoYo.with(Techniques.FadeIn).duration(duracion).interpolate(new DecelerateInterpolator()).playOn(imageView_background);
                    imageButton_play.setImageResource(R.drawable.vista_4_play);
                    imageView_background.setImageResource(R.drawable.vista_4_backlogopause);
                    isPausa = true;
                    // A failing endCall is only logged; the screen still shows the paused state.
                    try {
                        if (call != null)
                            call.endCall();
                    } catch (SipException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Runs last, so the request carries the id_actividad read from the extras.
        cargarIdiomas();
    }

    /**
     * Shows a blocking progress dialog and posts {"id_actividad": n} to server plus
     * OBTENER_RUTA_AUDIO, expecting a JSON array with one row per language. Success hands the
     * array and the dialog to procesarRespuestaIdiomas; failure logs the error and closes the
     * dialog.
     */
    public void cargarIdiomas() {
        try
        {
            // Dismissed when the response arrives, in procesarRespuestaIdiomas, or when it fails.
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Por favor espere...", true);
            dialog.show();

            JSONObject objeto = new JSONObject();
            objeto.put("id_actividad", id_actividad);

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,server+ Constantes.OBTENER_RUTA_AUDIO,objeto, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        procesarRespuestaIdiomas(response,dialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("Vista_Audio", "onErrorResponse: ", error);
                    dialog.dismiss();

                }
            });
            // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0. Volley doubles the
            // timeout on each retry, giving 5, 10, 20 and 40 s over at most 4 attempts.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            // Queued on the app-wide Volley queue, which delivers both listeners on the main
            // thread, so they may touch views directly.
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonArrayRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each row needs "idioma" and "url_android". It adds one equal-weight button per row, in
     * response order, so index x ties together the button, its tag and the Idioma entry. An empty
     * array just closes the dialog, adds no buttons and leaves play disabled.
     */
    public void procesarRespuestaIdiomas(JSONArray response, final ProgressDialog dialog) throws JSONException {
        LinearLayout linearLayoutIdiomas = (LinearLayout) findViewById(R.id.vista_4_linearIdiomas);
        dialog.dismiss();
        for (int x = 0; x < response.length(); x++) {

            JSONObject objetoActividad = response.getJSONObject(x);
            String nombre = objetoActividad.getString("idioma");

            final String url = objetoActividad.getString("url_android");
            // The server label "Espanol" is shown with its accented letter.
            if (nombre.equals("Espanol"))
                nombre = "Español";

            // Extracts the host between '@' and ':'. Example: "sip:103@host:5160" splits into
            // "sip:103" and "host:5160", then into "host". Every url must contain '@'.
            String[] partes = url.split("@");
            ipServerAudio = partes[1].split(":")[0];

            final Idioma idioma = new Idioma(nombre,url,ipServerAudio);
            idiomasList.add(idioma);

            final Button btn = new Button(getApplicationContext());
            // Weight 1.0 gives every language button an equal share of the row.
            btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            btn.setText(nombre);
            // The row index, read back on click to pick the matching Idioma and button.
            btn.setTag(x);
            btn.setTextColor(Color.WHITE);
            btn.setBackgroundColor(Color.TRANSPARENT);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured url becomes the target for the next play.
                    sipCallAddress = url;
                    // Resets every label to plain text before underlining the chosen one, so only
                    // one label is ever underlined.
                    for (int x = 0; x < buttons.size(); x++)
                        buttons.get(x).setText(idiomasList.get(x).getNombre());

                    SpannableString content = new SpannableString(idiomasList.get((int) btn.getTag()).getNombre());
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    buttons.get((int) btn.getTag()).setText(content);

                    // A running call is stopped and the screen is set to paused before
                    // re-registering, because registro closes the profile that call was placed
                    // from.
                    if (!isPausa) {
                        YoYo.with(Techniques.FadeIn).duration(2500).interpolate(new DecelerateInterpolator()).playOn(imageButton_play);
                        YoYo.with(Techniques.FadeIn).duration(2000).interpolate(new DecelerateInterpolator()).playOn(imageView_background);
                        imageButton_play.setImageResource(R.drawable.vista_4_play);
                        imageView_background.setImageResource(R.drawable.vista_4_backlogopause);
                        isPausa = true;
                        try {
                            if (call != null)
                                call.endCall();
                        } catch (SipException e) {
                            e.printStackTrace();
                        }
                    }
                    // Registers against the chosen language's host; registro closes any profile
                    // opened before.
                    registro(sipCallHost, password, idiomasList.get((int) btn.getTag()).getIpServer());

                    // Enabled as soon as registration is requested, not when it finishes; the
                    // popups from registro tell the user when to press play.
                    imageButton_play.setEnabled(true);
                }
            });

            buttons.add(btn);
            linearLayoutIdiomas.addView(btn);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the call and closes the SIP profile.
        try {
            if (call != null)
                call.endCall();
        } catch (SipException e) {
            e.printStackTrace();
        }
        cerrarPerfilLocal();
    }

    /**
     * Builds the profile userName@SERVER_IP:portServerAudio with the password, opens it on the
     * manager and registers it for 3600 seconds. Any previously open profile is closed first, so
     * one profile is open at a time. Registration results arrive on a listener and are shown
     * through runOnUiThread, since they may come off the main thread. Parse and SIP errors are
     * only logged.
     */
    public void registro(final String userName, String password, final String SERVER_IP) {
        if (manager == null) {
            manager = SipManager.newInstance(this);
        }

        if (me != null) {
            cerrarPerfilLocal();
        }

        try {
            // The builder throws ParseException when the user name and host don't form a valid SIP
            // URI.
            SipProfile.Builder builder = new SipProfile.Builder(userName,SERVER_IP);
            builder.setPort(portServerAudio);
            builder.setPassword(password);
            me = builder.build();
            manager.open(me);
            manager.createSipSession(me, new SipSession.Listener());
            // 3600 is the registration expiry in seconds.
            manager.register(me, 3600, new SipRegistrationListener() {
                public void onRegistering(String localProfileUri) {
                    Log.i("MY", "onRegistering");
                }

                public void onRegistrationDone(String localProfileUri, long expiryTime) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.sendPopUp(MainActivity.this, "Presione Play para iniciar.");
                        }
                    });
                }

                public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.sendPopUp(MainActivity.this, "Ocurrio un error, Intentelo de nuevo.");
                        }
                    });
                    Log.i("MY", "onRegistrationFailed " + errorMessage);
                }
            });
        } catch (ParseException pe) {
            Log.e("MY", pe.toString());
        } catch (SipException se) {
            Log.e("MY", se.toString());
        }
    }

    /**
     * Closes the open profile by its URI. It returns at once when no manager exists and does
     * nothing when there is no profile. Any failure is logged.
     */
    public void cerrarPerfilLocal() {
        if (manager == null)
            return;
        try {
            if (me != null)
                manager.close(me.getUriString());
        } catch (Exception ee) {
            Log.e("troy", "error:", ee);
        }
    }

    /**
     * Calls sipCallAddress from me's URI with a 30-second timeout and stores the call so it can be
     * ended later. It relies on registro having set manager and me. If the call can't be made, the
     * profile is closed, and because the assignment never ran, call still refers to the previous
     * call, if any, which is closed.
     */
    public void inicializarLlamada() {
        try {
            SipAudioCall.Listener listener = new SipAudioCall.Listener() {
                @Override
                public void onCallEstablished(SipAudioCall call) {
                    // Audio starts only once the far end answers. Speaker mode is on, and
                    // toggleMute flips the current microphone mute state.
                    call.startAudio();
                    call.setSpeakerMode(true);
                    call.toggleMute();
                }

                @Override
                public void onCallEnded(SipAudioCall call) {
                    Log.e("CallEnded", "onCallEnded: Ready.");
                }
            };
            call = manager.makeAudioCall(me.getUriString(), sipCallAddress, listener, 30);
        } catch (SipException se) {
            Log.i("InitiateCall", "Error when trying to close manager.", se);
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
        }
    }

    /**
     * Binds the slider to the voice-call stream: its range is 0 up to the stream maximum (for
     * example 0 to 5 if the maximum is 5) and it starts at the current volume. Any exception, such
     * as a missing view, is logged and leaves the slider unbound.
     */
    private void controlVolumen() {
    try{
        volumeSeekbar = (SeekBar)findViewById(R.id.seekBar);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        // Attached after setProgress, so the starting position is not written back to the stream.
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
            }
        });
    }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Adds one equal-weight ImageView per sponsor, with 16 px left and 8 px right margins. Picasso
     * loads each logo asynchronously, and tapping a logo opens that sponsor's URL.
     */
    private void procesarRespuestaPatrocinadores() {
        LinearLayout linearLayout_logos = (LinearLayout) findViewById(R.id.vista_4_linear_logos);

        for (int x = 0; x < patrocinadores.size(); x++) {

            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(16, 0, 8, 0);
            imgView.setLayoutParams(params);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.with(MainActivity.this).load(patrocinadores.get(x).getLogo()).into(imgView);

            // A final copy of the loop index, needed for the anonymous listener to capture it.
            final int finalX = x;
            // Opens the link once per tap, when the finger lifts. Returning true consumes the
            // gesture.
            imgView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(patrocinadores.get(finalX).getUrl()));
                        startActivity(intent);
                    }
                    return true;
                }
            });
            linearLayout_logos.addView(imgView);
        }
    }

}
