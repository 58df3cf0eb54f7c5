/*
 * Shows the list of events fetched from the server and routes a tap on a private event to phone
 * verification, attendee registration or the event's activity view. onCreateView sets up the views
 * and a blocking progress dialog, then calls cargarListaEventos. That method's GET response goes
 * to procesarRespuesta, which fills the shared eventos list, caches per-event settings in SnappyDB
 * and binds the adapter. A tap on a private event whose attendee isn't stored opens
 * dialogEventoPrivado. Its POST response goes to procesarRespuestaUser, which saves the attendee
 * to SharedPreferences-style keys suffixed with the event id. cargarVistaRegistro then reads those
 * keys back to build the registration fragment.
 */
package co.veldafen.your_event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.veldafen.your_event.adapter.Vista_2_list_eventos_adapter;
import co.veldafen.your_event.entity.Evento;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vista_2_Eventos extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Backing list for the adapter and the item-click handler; positions in the ListView index
     * straight into it, so it must stay the same instance the adapter was built with.
     */
    private List<Evento> eventos;
    private View view;
    private ListView listView_eventos;
    /**
     * Blocking progress dialog shown while the event list loads; it is dismissed by
     * procesarRespuesta or by either request's error listener.
     */
    private ProgressDialog dialog;
    private EditText celularEditText;
    /**
     * Base URL read from the "url" preference; every request prefixes it to a path from
     * Constantes.
     */
    String server;
    private FloatingActionButton floatingActionButton;
    private LinearLayout linearLayout;
    ImageView imageView;
    /**
     * Phone-entry dialog; it is assigned only at the end of dialogEventoPrivado, which is safe for
     * its listeners because they can fire only after show().
     */
    AlertDialog alertDialog = null;
    NotificationCompat.Builder builder;

    /**
     * Attendee id returned by the private-event POST, also written to SnappyDB as "id_user".
     */
    int id_asistente;

    /**
     * Packs the two strings into the arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static Vista_2_Eventos newInstance(String param1, String param2) {
        Vista_2_Eventos fragment = new Vista_2_Eventos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vista_2, container, false);
        FrameLayout background = view.findViewById(R.id.vista_2_background);
        background.setBackgroundResource(R.drawable.vista_2_background);
        // The list request is issued later in this method, so server must be read before
        // cargarListaEventos is called.
        server = Utility.obtener_preferencia(getContext(), "url");
        eventos = new ArrayList<>();

        // ProgressDialog.show already displays the dialog and is indeterminate; it stays up until
        // the list request finishes one way or the other.
        dialog = ProgressDialog.show(getActivity(), "", "Por favor espere...", true);
        dialog.show();

        listView_eventos = view.findViewById(R.id.vista_2_listview);

        // This reload layout is made visible by the list error listener, so tapping it or its
        // image restarts the activity and retries the whole load.
        linearLayout = view.findViewById(R.id.ll_update_view2);
        imageView = view.findViewById(R.id.image_view_update);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to a Handler runs the restart after the click dispatch returns instead
                // of finishing the activity from inside its own click callback.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Restart the hosting activity without animation
                        Intent intent = getActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        startActivity(intent);
                    }
                });
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same restart as the reload layout: reuses the activity's own intent, clears the
                // task and suppresses transition animations on both finish and start.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = getActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        startActivity(intent);
                    }
                });
            }
        });

        listView_eventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only events whose tipo is exactly "Privado" react to a tap; any other type does
                // nothing here.
                if (eventos.get(position).getTipo().equals("Privado")) {

                    // An empty stored attendee id for this event means the phone has not been
                    // verified yet, so the phone dialog is shown first.
                    if (Utility.obtener_preferencia(getContext(), "id:" + eventos.get(position).getId()).equals("")) {
                        dialogEventoPrivado(eventos.get(position).getId(), eventos.get(position).getNombre());
                    } else {
                        // The "entro:" key carries no event id, so one flag decides for every
                        // event whether registration is shown or the activity view opens directly.
                        if (Utility.obtener_preferencia(getContext(), "entro:").equals("")) {
                            cargarVistaRegistro(eventos.get(position).getId(), eventos.get(position).getNombre());
                        } else {
                            Admin admin = new Admin(getActivity());
                            // Starts the Admin chat fetch with this fragment's notification
                            // builder field before leaving for the activity view.
                            admin.obtenerChats(builder);
                            Vista_3_Actividades fragmentVista3Actividades = new Vista_3_Actividades();
                            final Bundle bundle = new Bundle();
                            bundle.putString("nombre", eventos.get(position).getNombre());
                            bundle.putInt("id_evento", eventos.get(position).getId());
                            bundle.putString("url_audio", eventos.get(position).getUrl_audio());
                            fragmentVista3Actividades.setArguments(bundle);
                            final FragmentTransaction transaction = getFragmentManager().beginTransaction();

                            // Replacing the navigation container and adding to the back stack lets
                            // Back return to this event list.
                            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.content_navigation, fragmentVista3Actividades, fragmentVista3Actividades.getTag()).addToBackStack(null).commit();
                        }
                    }
                }
            }
        });

        getActivity().setTitle("");
        cargarListaEventos();
        Utility.loadFont(view, getContext());
        // The Avenir typeface is set after Utility.loadFont, so it is the last font applied to
        // this title view.
        TextView textView = view.findViewById(R.id.vista_2_textview);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/Avenir.ttc");
        textView.setTypeface(typeface);
        floatingActionButton = view.findViewById(R.id.vista_2_float_scroll);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls toward adapter position 10, the eleventh row, not to the end of the
                // list.
                listView_eventos.smoothScrollToPosition(10);
            }
        });

        return view;
    }

    public void cargarListaEventos() {
        // The null body is cast to JSONObject to pick the JsonArrayRequest constructor that takes
        // a request body; this GET sends none.
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, server + Constantes.LISTA_EVENTOS, (JSONObject) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                procesarRespuesta(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                dialog.dismiss();

                // On failure the list is hidden and the reload layout shown, so the user can retry
                // by tapping it.
                getActivity().findViewById(R.id.ll_update_view2).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.vista_2_listview).setVisibility(View.GONE);

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                builder.setMessage("Problemas de conexion intente nuevamente.");
                builder.setTitle("Error");
                builder.setCancelable(false);

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // The positive button exists only once the dialog is shown, so its colour
                        // is set in the show listener rather than right after create().
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.vista_3_background_envivo));
                    }
                });

                alert.show();
                // A timeout or lost connection carries no networkResponse, so only the generic
                // alert appears; a server reply with a JSON "mensaje" also gets a popup with that
                // text.
                if (response != null) {
                    String jsonError = null;
                    try {
                        jsonError = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject errorJSON = new JSONObject(jsonError);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Utility.sendPopUp(getContext(), errorJSON.getString("mensaje"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // 5000 ms initial timeout, 3 retries, multiplier 1.0; Volley adds timeout times multiplier
        // on each retry, so attempts wait 5000, 10000, 20000 and 40000 ms, four tries in all.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonRequest);
    }

    /**
     * Each array item holds an "evento" object with id, nombre and tipo, plus dates, location,
     * audio URL, logo and language settings at its own level.
     */
    private void procesarRespuesta(JSONArray response) {

        // With an empty array nothing below runs and no adapter is set; the progress dialog is
        // dismissed either way.
        if (response.length() > 0) {
            for (int i = 0; i < response.length(); i++) {
                // The try wraps a single item, so a missing field or bad date skips only that
                // event and the loop goes on with the rest.
                try {
                    JSONObject jsonObject = response.getJSONObject(i);

                    JSONObject jsonEvento = jsonObject.getJSONObject("evento");
                    int id = jsonEvento.getInt("id");
                    String nombre = jsonEvento.getString("nombre");
                    String tipo = jsonEvento.getString("tipo");

                    String fecha_inicio = jsonObject.getString("fecha_inicio");
                    String fecha_fin = jsonObject.getString("fecha_fin");
                    String localizacion = jsonObject.getString("localizacion");
                    String url_audio = jsonObject.getString("url_audio");

                    // The pattern has no zone field, so the timestamps are read in the device's
                    // default time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    Date fecha_inicio_evento = formatter.parse(fecha_inicio);
                    Date fecha_fin_evento = formatter.parse(fecha_fin);

                    String logo = jsonObject.getString("logo");

                    try {
                        // Keys get the event id appended, so event 7 is stored under
                        // "idioma_nativo7", "estado_activo7" and so on; a SnappyDB failure is
                        // swallowed and the event is still added to the list.
                        DB snappydb = DBFactory.open(getActivity(), "EventyDB");
                        snappydb.put("idioma_nativo" + id, jsonObject.getString("idioma_nativo"));
                        snappydb.put("idioma_traducir" + id, jsonObject.getString("idioma_traducir"));
                        Boolean estado_activo = jsonObject.getBoolean("estado_activo");
                        snappydb.put("estado_activo" + id, estado_activo);
                        snappydb.put("url_audio" + id, url_audio);
                        snappydb.close();
                    } catch (SnappydbException e) {
                    }
                    Evento evento = new Evento(id, nombre, tipo, localizacion, fecha_inicio_evento, fecha_fin_evento, logo, url_audio);
                    // eventos is not cleared here, so calling cargarListaEventos again on the same
                    // view appends the new events after the old ones.
                    eventos.add(evento);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The adapter receives the same eventos list, so taps and rows share positions.
            Vista_2_list_eventos_adapter vista_2_list_eventos_adapter = new Vista_2_list_eventos_adapter(getActivity(), eventos);
            listView_eventos.setAdapter(vista_2_list_eventos_adapter);

            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(listView_eventos);

            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(floatingActionButton);

            // Keeps the scroll button hidden whenever nothing is left below the last visible row.
            listView_eventos.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        Log.i("a", "scrolling stopped...");
                }

                // Because && binds tighter than ||, the test reads: no rows at all, or the last
                // adapter position is visible and its bottom edge lies within the ListView's
                // height.
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Hide the scroll button once the last item is fully visible, or when there is none
                    if (listView_eventos.getChildCount() == 0 || listView_eventos.getLastVisiblePosition() == listView_eventos.getAdapter().getCount() - 1 &&
                            listView_eventos.getChildAt(listView_eventos.getChildCount() - 1).getBottom() <= listView_eventos.getHeight()) {
                        floatingActionButton.setVisibility(View.INVISIBLE);
                    } else {
                        floatingActionButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Runs for empty and non-empty arrays alike, so the progress dialog never outlives a
        // successful response.
        dialog.dismiss();
    }

    /**
     * Builds the phone-entry dialog for a private event; a 10-character number is POSTed with the
     * event id and the reply goes to procesarRespuestaUser, while Cancel closes the dialog.
     */
    public void dialogEventoPrivado(final int id_evento, final String nombre_evento) {
        final Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.vista_1_dialog_evento_privado, null);
        Utility.loadFont(v, getContext());

        celularEditText = v.findViewById(R.id.vista_1_textview);

        celularEditText.setFocusable(true);
        // Asks the window to show the keyboard when the dialog appears, and the focus listener
        // requests it again once the field holds focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        celularEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting waits until the field is laid out and attached, since showSoftInput can
                // be ignored for a view that is not ready yet.
                celularEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(celularEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        celularEditText.requestFocus();

        Button button = (Button) v.findViewById(R.id.vista_1_button_enviar);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String numero = celularEditText.getText().toString();
                // Only input of exactly 10 characters is sent; anything else, such as "12345", is
                // ignored and the dialog stays open with no message.
                if (numero.equals("") || numero.length() != 10) {

                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id_evento", id_evento);
                        object.put("celular", numero);

                        Log.e("Prueba", "id: " + id_evento + " celular: " + numero);

                        // The body is a JSON object with the integer "id_evento" and the typed
                        // "celular" string.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, server + Constantes.INGRESAR_EVENTO_PRIVADO, object, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    procesarRespuestaUser(response, id_evento, nombre_evento);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                NetworkResponse response = error.networkResponse;
                                // When the error carries a body, the keyboard is hidden, the phone
                                // dialog closed and the server's "mensaje" shown; without a body
                                // only the log line runs and the phone dialog stays open.
                                dialog.dismiss();
                                if (response != null) {
                                    String jsonError = null;
                                    try {
                                        jsonError = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                        JSONObject errorJSON = new JSONObject(jsonError);
                                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(celularEditText.getWindowToken(), 0);
                                        alertDialog.dismiss();
                                        Utility.sendPopUp(getContext(), errorJSON.getString("mensaje"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.e(VolleyLog.TAG, "onErrorResponse: ", error);
                            }
                        });
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Button buttonCancelar = (Button) v.findViewById(R.id.vista_1_button_cancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before closing, as the window was set to show it when the
                // dialog opened.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                alertDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The server signals a rejection by including "mensaje"; otherwise the object is the attendee
     * record with its company nested under "empresa".
     */
    private void procesarRespuestaUser(JSONObject response, int id_evento, String nombre_evento) throws JSONException {

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(celularEditText.getWindowToken(), 0);
        if (response.has("mensaje")) {
            alertDialog.dismiss();
            Utility.sendPopUp(getContext(), response.getString("mensaje"));
        } else {
            alertDialog.dismiss();

            // Saved as "id_user" in SnappyDB right away; a SnappyDB failure is ignored and the
            // preferences are still written.
            id_asistente = response.getInt("id");
            try {
                DB snappydb = DBFactory.open(getActivity(), "EventyDB");
                snappydb.putInt("id_user", id_asistente);
                snappydb.close();
            } catch (SnappydbException e) {
            }

            String nombre = response.getString("nombre");
            String apellido = response.getString("apellido");
            String celular = response.getString("celular");
            String email = response.getString("email");
            String cargo = response.getString("cargo");
            // The photo field holds a path that is joined to the server URL and the
            // Constantes.SERVER part to form the full address.
            String foto = server + Constantes.SERVER + response.getString("foto");

            JSONObject jsonObject = response.getJSONObject("empresa");
            int id_empresa = jsonObject.getInt("id");
            String nombre_empresa = jsonObject.getString("nombre");

            Log.d("Prueba", "Rsponse " + response.getString("foto"));

            // Every attendee field is stored under a key ending in the event id, so event 3 gets
            // "nombre:3", "email:3" and so on, and one device can hold different attendees per
            // event.
            Utility.escribir_preferencia(getContext(), "nombre_empresa:" + id_evento, nombre_empresa);
            Utility.escribir_preferencia(getContext(), "nombre:" + id_evento, nombre);
            Utility.escribir_preferencia(getContext(), "apellido:" + id_evento, apellido);
            Utility.escribir_preferencia(getContext(), "celular:" + id_evento, celular);
            Utility.escribir_preferencia(getContext(), "email:" + id_evento, email);
            Utility.escribir_preferencia(getContext(), "cargo:" + id_evento, cargo);
            Utility.escribir_preferencia(getContext(), "foto:" + id_evento, foto);
            // Writing "id:" plus the event id is what makes later taps on this event skip the
            // phone dialog; the ints are stored as text and parsed back in cargarVistaRegistro.
            Utility.escribir_preferencia(getContext(), "id:" + id_evento, id_asistente + "");
            Utility.escribir_preferencia(getContext(), "id_empresa:" + id_evento, id_empresa + "");

            cargarVistaRegistro(id_evento, nombre_evento);
        }
    }

    /**
     * Rebuilds the attendee from the per-event preference keys and opens the registration fragment
     * with them.
     */
    public void cargarVistaRegistro(final int id_evento, final String nombre_evento) {
        Vista_1_Registro registro = new Vista_1_Registro();
        Bundle bundle = new Bundle();
        try {
            DB snappydb = DBFactory.open(getActivity(), "EventyDB");
            // Integer.parseInt throws NumberFormatException unless "id:" plus the event id holds
            // an integer, so this must run only after procesarRespuestaUser has stored it.
            snappydb.putInt("id_user", Integer.parseInt(Utility.obtener_preferencia(getContext(), "id:" + id_evento)));
            snappydb.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        bundle.putInt("id_asistente", Integer.parseInt(Utility.obtener_preferencia(getContext(), "id:" + id_evento)));
        bundle.putString("nombre", Utility.obtener_preferencia(getContext(), "nombre:" + id_evento));
        bundle.putString("celular", Utility.obtener_preferencia(getContext(), "celular:" + id_evento));
        bundle.putString("apellido", Utility.obtener_preferencia(getContext(), "apellido:" + id_evento));
        bundle.putString("email", Utility.obtener_preferencia(getContext(), "email:" + id_evento));
        bundle.putString("cargo", Utility.obtener_preferencia(getContext(), "cargo:" + id_evento));
        bundle.putString("foto", Utility.obtener_preferencia(getContext(), "foto:" + id_evento));
        // The company id is parsed the same way, so "id_empresa:" plus the event id must hold an
        // integer too; both keys are written together in procesarRespuestaUser.
        bundle.putInt("id_empresa", Integer.parseInt(Utility.obtener_preferencia(getContext(), "id_empresa:" + id_evento)));
        bundle.putString("nombre_evento", nombre_evento);
        bundle.putInt("id_evento", id_evento);
        registro.setArguments(bundle);
        // Pops the newest back-stack entry before adding the registration fragment, so Back from
        // registration skips that entry.
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right).replace(R.id.content_navigation, registro, registro.getTag()).addToBackStack(null).commit();
    }
}
