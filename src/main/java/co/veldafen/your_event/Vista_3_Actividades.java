/*
 * Builds the screen for one event: it reads the event's name and ids from the fragment arguments
 * and its audio settings from a local SnappyDB store, then posts two JSON requests through a
 * shared Volley queue. The activities reply fills a list of all activities and a sublist of those
 * running now. It also wires the six-entry menu and the audio row to open other fragments, sizes
 * both lists and closes the wait dialog. The sponsors reply adds a tappable logo per sponsor to a
 * strip and appends to the sponsor list that the menu and audio handlers later pass on. Both
 * callbacks rely on view, server and id_evento being set in onCreateView before the requests are
 * sent.
 */
package co.veldafen.your_event;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.veldafen.your_event.adapter.Vista_3_list_actividades_envivo_adapter;
import co.veldafen.your_event.adapter.Vista_3_list_menu_evento_adapter;
import co.veldafen.your_event.entity.Actividad;
import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.clans.fab.FloatingActionButton;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tercera vista con las actividades disponibles para un evento determinado
 */
public class Vista_3_Actividades extends Fragment {

    /**
     * Argument keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Event name and ids taken from the arguments in onCreateView; id_evento also suffixes the
     * SnappyDB keys and the per-event preference keys, and is the body of both server requests.
     */
    private String nombreEvento;
    private int id_evento, id_asistente;
    ListView listViewEnVivo;
    private ProgressDialog dialog;
    /**
     * Activities whose start and end bracket the current time, rebuilt on each procesarRespuesta
     * call and shown in listViewEnVivo.
     */
    private List<Actividad> actividadesEnVivo;
    /**
     * All activities received, appended by procesarRespuesta and handed to the agenda screen;
     * created empty in each onCreateView.
     */
    private List<Actividad> actividades;
    /**
     * Sponsors appended as the sponsor reply arrives; what the agenda and audio screens receive
     * depends on whether that reply has arrived by the time of the tap.
     */
    private List<Patrocinador> patrocinadores;
    private ListView listViewMenu;
    /**
     * nombre_menu, image and nombre_submenu are parallel arrays of six entries. Their index
     * order is the menu position handled in onItemClick.
     */
    final int[] nombre_menu = new int[]{R.string.agenda_en_linea, R.string.carnet_digital, R.string.networking,
            R.string.muestra_comercial, R.string.chat, R.string.memorias_de_conferencias};
    int[] image = new int[]{R.drawable.menu_agendalinea, R.drawable.menu_carnetdigital, R.drawable.menu_networking,
            R.drawable.menu_muestra, R.drawable.menu_chat, R.drawable.menu_memorias};
    int[] nombre_submenu = new int[]{R.string.submenu1, R.string.submenu2, R.string.submenu3, R.string.submenu4
            , R.string.submenu5, R.string.submenu6};
    /**
     * Root view inflated in onCreateView; both response handlers look up their widgets in it, so
     * they must not run before it is set.
     */
    private View view;
    /**
     * Base server URL from the url preference; each request address is this followed by a
     * Constantes path.
     */
    String server;
    /**
     * Modal spinner shown in onCreateView and closed only along the activities request paths:
     * success, JSON failure or network error.
     */
    private ProgressDialog progressDialog;
    private FloatingActionButton floatingActionButton;

    /**
     * @return A new instance of fragment Vista_3_Actividades.
     */
    public static Vista_3_Actividades newInstance(String param1, String param2) {
        Vista_3_Actividades fragment = new Vista_3_Actividades();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public Vista_3_Actividades() {
        // Required empty public constructor
    }
    /**
     * Audio stream URL read from SnappyDB for this event; it stays null if that read fails, and is
     * passed to the agenda and audio screens.
     */
    String url_audio=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before any request is built, since both requests prepend it to their paths.
        server = Utility.obtener_preferencia(getContext(), "url");

        actividades = new ArrayList<>();
        patrocinadores = new ArrayList<>();
        //Infla la vista del fragment.
        view = inflater.inflate(R.layout.vista_3, container, false);

        // se aplica al fragment la imagen de fondo
        FrameLayout fl = (FrameLayout) view.findViewById(R.id.vista_3_background);
        fl.setBackgroundResource(R.drawable.vista_3_background);

        //Metodo que recorre las vistas del fragment cambiando la tipografia
        Utility.loadFont(view,getContext());

        // Not cancelable, so the screen stays blocked until one of the activities request
        // callbacks dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Por favor espere...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Without arguments, id_evento and id_asistente remain 0 and the event title is not set.
        Bundle parametros = getArguments();
        if (parametros != null){
            //se agrega el nombre del evento en el textview
            nombreEvento = parametros.getString("nombre");

            id_evento = parametros.getInt("id_evento");
            id_asistente = parametros.getInt("id_asistente");

            ((TextView) view.findViewById(R.id.vista_3_textView_evento)).setText(nombreEvento);
        }
        String idioma_nativo="";
        String idioma_traducir="";
        boolean estado;
        // The store is opened just for these reads and closed in finally, whether the reads
        // succeed or throw.
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(getActivity(), "EventyDB");
            idioma_nativo = snappydb.get("idioma_nativo"+id_evento);
            url_audio = snappydb.get("url_audio"+id_evento);
            idioma_traducir = snappydb.get("idioma_traducir"+id_evento);
            // If any read throws, the remaining reads and every visibility change below are
            // skipped, so the audio row and live bar keep their layout state.
            estado = snappydb.getBoolean("estado_activo" + id_evento);
            // A null url_audio throws NullPointerException here, caught below. A non-empty URL
            // shows the audio row, live bar and language pair only when estado is true; an empty
            // one shows both rows without setting the text.
            if (!url_audio.isEmpty()){
                if(estado) {
                    view.findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.linearLayout_barra_envivo).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textView_traduccion)).setText("Escuche aquí esta conferencia\n(" + idioma_nativo + "-" + idioma_traducir + ")");
                }
            }else{
                view.findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);
                view.findViewById(R.id.linearLayout_barra_envivo).setVisibility(View.VISIBLE);
            }
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        catch(NullPointerException n) {
            n.printStackTrace();
        } finally {
            try {
                if (snappydb != null) snappydb.close();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }

        //Descarga la lista de actividades correspondientes al evento
        cargarActividades();

        //Descarga la lista de patrocinadores del evento
        cargarPatrocinadores();

        //se devuelve la vista hecha el fragment
        return view;
    }

    /**
     * Metodo que descargar desde el servidor la lista de actividades para un evento especifico
     */
    public void cargarActividades() {

        try {

            JSONObject json = new JSONObject();
            // The body is just the event id, for example {"id_evento":7}; the reply is read as a
            // JSON array of activity objects.
            json.put("id_evento", id_evento);

            JsonArrayRequest
                    req = new JsonArrayRequest(Request.Method.POST, server + Constantes.LISTA_ACTIVIDADES, json,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            procesarRespuesta(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure leaves both lists empty and without listeners but still
                    // unblocks the screen.
                    if(progressDialog != null)
                        progressDialog.dismiss();
                }
            });

            // 5000 ms first timeout, 3 retries, backoff multiplier 1: Volley adds timeout times
            // multiplier after each failure, so the four attempts wait 5, 10, 20 and 40 seconds
            // before the error listener runs.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            // The shared queue runs the request off the main thread and delivers onResponse or
            // onErrorResponse back on it.
            VolleySingleton.getInstance(getContext()).addToRequestQueue(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Metodo que sirve para convertir datos en formato json a un objeto Actividad
     */
    public void procesarRespuesta(JSONArray response) {
        try {
            Vista_3_list_actividades_envivo_adapter vista_3_list_actividades_envivo_adapter = null;
            // Recreated on every call, whereas actividades is only appended to, so a second call
            // adds its activities after those of the first.
            actividadesEnVivo = new ArrayList<>();

            listViewEnVivo = (ListView) view.findViewById(R.id.vista_3_listview_vivo);

            // An empty array leaves the live adapter null; setAdapter(null) then shows no rows and
            // setDynamicHeight returns early for that list.
            if (response.length() > 0) {
                Date fecha_actual = new Date();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject json = response.getJSONObject(i);
                    // A missing or mistyped field throws JSONException. That ends the whole
                    // method, so the menu setup below is skipped and the catch closes the dialog.
                    int id = json.getInt("id");
                    String nombre = json.getString("nombre");
                    String caracter = json.getString("caracter");
                    String informacion = json.getString("informacion");
                    String fecha_inicio = json.getString("fecha_inicio");
                    String hora_inicio = json.getString("hora_inicio");
                    String hora_fin = json.getString("hora_fin");

                    Actividad actividad = new Actividad();
                    actividad.setId(id);
                    actividad.setNombre(nombre);
                    actividad.setCaracter(caracter);
                    actividad.setFechaInicio(fecha_inicio);
                    actividad.setHoraFin(hora_fin);
                    actividad.setHoraInicio(hora_inicio);
                    actividad.setInformacion(informacion);
                    actividades.add(actividad);

                    // Each comparison is negative, zero or positive, and the product is
                    // non-negative when the two signs agree or either is zero. Example: start
                    // 10:00, now 11:00, end 12:00 gives -1 times -1 = 1, so live; now 13:00 gives
                    // -1 times 1 = -1, so not live.
                    boolean enVivo = (actividad.getHoraInicio().compareTo(fecha_actual) * fecha_actual.compareTo(actividad.getHoraFin())) >= 0;
                    if (enVivo)
                        actividadesEnVivo.add(actividad);


                }

                vista_3_list_actividades_envivo_adapter = new Vista_3_list_actividades_envivo_adapter(getActivity(), actividadesEnVivo);


            }
            // The menu adapter takes the three parallel arrays, so its rows and the position
            // checks in onItemClick share one order.
            Vista_3_list_menu_evento_adapter vista_3_list_menu_evento_adapter = new Vista_3_list_menu_evento_adapter(getContext(), image, nombre_menu,nombre_submenu);

            listViewMenu = (ListView) view.findViewById(R.id.vista_3_listview);

            listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Fragment fragment;
                    Bundle bundle;
                    // Positions 0 to 5 follow the order of nombre_menu: agenda, card,
                    // networking, trade show, chat, memories.
                    if (position == 0) {
                        fragment = new Vista_11_Agenda_En_Linea();
                        bundle = new Bundle();
                        bundle.putString("nombre", nombreEvento);
                        bundle.putInt("id_evento", id_evento);
                        bundle.putSerializable("patrocinadores", (Serializable) patrocinadores);
                        bundle.putString("url_audio",url_audio);
                        bundle.putSerializable("actividades",(Serializable) actividades);
                        fragment.setArguments(bundle);

                        // Each entry replaces the content_navigation container and adds the step
                        // to the back stack; returning recreates this view, so onCreateView runs
                        // again and requests both lists anew.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_navigation, fragment, fragment.getTag())
                                .addToBackStack(null)
                                .commit();

                    } else if (position == 1) {

                        fragment = new Vista_10_Carnet();
                        bundle = new Bundle();

                        bundle.putInt("id_evento", id_evento);
                        bundle.putString("nombre", nombreEvento);
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_navigation, fragment, fragment.getTag())
                                .addToBackStack(null)
                                .commit();

                    } else if (position == 2) {

                        fragment = new Vista_8_Asistentes();
                        bundle = new Bundle();

                        bundle.putString("nombre", nombreEvento);
                        bundle.putInt("id_evento", id_evento);
                        bundle.putString("celular",Utility.obtener_preferencia(getContext(),"celular:"+id_evento));
                        // Here and for the chat entry, the per-event id preference must hold a
                        // decimal integer, or parseInt throws and the tap ends without navigating.
                        bundle.putInt("id_asistente",Integer.parseInt(Utility.obtener_preferencia(getContext(),"id:"+id_evento)));
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_navigation, fragment, fragment.getTag())
                                .addToBackStack(null)
                                .commit();

                    } else if (position == 3) {

                        fragment = new Vista_7_Empresas();
                        bundle = new Bundle();
                        bundle.putString("nombre", nombreEvento);
                        bundle.putInt("id_evento", id_evento);

                        fragment.setArguments(bundle);

                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_navigation, fragment, fragment.getTag())
                                .addToBackStack(null)
                                .commit();

                    } else if (position == 4) {
                        fragment = new Vista_X_vista_chat();
                        bundle = new Bundle();
                        bundle.putInt("id_asistente",Integer.parseInt(Utility.obtener_preferencia(getContext(),"id:"+id_evento)));
                        bundle.putString("nombre",nombreEvento);
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_navigation, fragment, fragment.getTag())
                                .addToBackStack(null)
                                .commit();
                    } else if (position == 5) {

                        fragment = new Vista_9_Memorias();
                        bundle = new Bundle();

                        bundle.putInt("id_evento", id_evento);

                        fragment.setArguments(bundle);

                        getFragmentManager().beginTransaction()
                                .replace(R.id.content_navigation, fragment, fragment.getTag())
                                .addToBackStack(null)
                                .commit();
                    }

                }
            });

            // The listener is set only once the activities reply is handled, so until then a tap
            // on the audio row opens nothing from this code.
            view.findViewById(R.id.ll_audio).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new Streaming_audio();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("patrocinadores", (Serializable) patrocinadores);
                    bundle.putString("url_audio",url_audio);
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_navigation, fragment, fragment.getTag())
                            .addToBackStack(null)
                            .commit();
                }
            });


            YoYo.with(Techniques.FadeIn).duration(500).playOn(listViewMenu);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(listViewEnVivo);
            //Añade el adapter al listview para que se tenga en cuenta
            listViewMenu.setAdapter(vista_3_list_menu_evento_adapter);

            listViewEnVivo.setAdapter(vista_3_list_actividades_envivo_adapter);

            //Metodo que define el tamanio de los listview en funcion de la cantidad de items que contienen
            setDynamicHeight(listViewMenu);
            setDynamicHeight(listViewEnVivo);

            // Dismissed last, after both lists are filled and sized; a JSONException from any
            // activity row instead lands in the catch below.
            progressDialog.dismiss();


        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }

    /**
     * Metodo que descarga desde el servidor la lista de patrocinadores del evento
     */
    public void cargarPatrocinadores() {

        try {
            // Same request shape as cargarActividades and sent right after it, so the two replies
            // can arrive in either order.
            JSONObject json = new JSONObject();
            json.put("id_evento", id_evento);

            JsonArrayRequest
                    req = new JsonArrayRequest(Request.Method.POST, server + Constantes.LISTA_PATROCINADOR, json,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // A JSONException from any sponsor stops the loop there; logos and
                                // list entries already added stay.
                                procesarRespuestaPatrocinadores(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the activities request, a failure here does not touch the wait
                    // dialog; it only shows a popup.
                    Utility.sendPopUp(getContext(), "No se realizó la conexión con el servidor. Por favor inténtelo mas tarde.");
                }
            });

            req.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            VolleySingleton.getInstance(getContext()).addToRequestQueue(req);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Metodo que convierte los objetos json de respuesta en objetos patrocinador
     */
    private void procesarRespuestaPatrocinadores(JSONArray response) throws JSONException {

        // Each sponsor becomes one ImageView appended to this layout; existing children are not
        // removed, so the strip only grows while this view lives.
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.vista_3_linear_logos);

        for (int i = 0; i < response.length(); i++) {

            final JSONObject json = response.getJSONObject(i);
            final Patrocinador patrocinador = new Patrocinador();
            // The server field names baner and hipervinculo are read as they stand; a missing
            // field throws JSONException for this sponsor and skips all later ones.
            patrocinador.setId(json.getInt("id"));
            patrocinador.setBanner(json.getString("baner"), getActivity());
            patrocinador.setNombre(json.getString("nombre"));
            patrocinador.setUrl(json.getString("hipervinculo"));
            patrocinador.setLogo(json.getString("logo"), getActivity());

            // Appended before the image view is built, so the sponsor is in the list even if its
            // logo never loads.
            patrocinadores.add(patrocinador);

            ImageView iv = new ImageView(getActivity());
            // Equal weight 1.0 gives every logo the same share of the layout, for example a
            // quarter each with four sponsors, with the 16 and 8 margins in pixels taken from that
            // share.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams.setMargins(16, 0, 8, 0);
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);


            // Picasso loads the logo asynchronously into the view, while the fade starts on the
            // view at once and may run before the image appears.
            Picasso.with(getActivity()).load(patrocinador.getLogo()).into(iv);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(iv);
            iv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // If no installed app handles ACTION_VIEW for this URI, startActivity throws
                    // ActivityNotFoundException. The link opens once per tap, when the finger lifts.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(patrocinador.getUrl()));
                        startActivity(intent);
                    }
                    // Returning true consumes every touch event, so the image gets no other click
                    // or touch handling.
                    return true;
                }
            });

            layout.addView(iv);

        }


    }

    /**
     * Metodo que toma los listview y calcula su altura en funcion de la cantidad de items que contiene
     */
    public void setDynamicHeight(ListView vista) {

        // Returns early when no adapter is set, as with the live list after an empty activities
        // reply.
        ListAdapter adapter = vista.getAdapter();
        if (adapter == null) {
            return;
        }

        // Both measure specs are UNSPECIFIED, so each row reports the height its content needs
        // rather than one bounded by the list.
        int w = View.MeasureSpec.makeMeasureSpec(vista.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View listItem = null;
        int i;
        for (i = 0; i < adapter.getCount(); i++) {
            // Passing the previous row back as convertView lets the adapter reuse one view for all
            // rows while measuring.
            listItem = adapter.getView(i, listItem, vista);
            Log.i(VolleyLog.TAG, "setDynamicHeight: " + i);
            listItem.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(w, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();

        }

        totalHeight += vista.getDividerHeight() * i;

        // The list's own layout height is replaced by the computed total, so it is sized to its
        // rows instead of its layout value.
        ViewGroup.LayoutParams params = vista.getLayoutParams();

        params.height = totalHeight + (vista.getDividerHeight() * (adapter.getCount() - 1));
        vista.setLayoutParams(params);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, including on return from the back stack; the cast
        // requires the host activity to be a NavigationActivity.
        getActivity().setTitle("");
        ((NavigationActivity)getActivity()).changeColorMenuIcon(Color.WHITE);
    }
}
