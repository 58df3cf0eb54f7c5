/*
 * Shows the questions posted for one activity and lets the attendee send a new one. onCreateView
 * reads the server base URL from preferences, the activity and event ids from the arguments and
 * the attendee id from a per-event preference. It then starts cargarPreguntas and wires the button
 * that opens dialogPreguntas. The server list goes through procesarRespuesta and a sent question
 * through enviarPregunta; both fill the shared listPreguntas and end in setAdapter, which rebuilds
 * the ListView inside the inflated view. The ids and server must be set before either request
 * runs, since both read them when the request is built.
 */
package co.veldafen.your_event;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.adapter.Vista_13_list_preguntas_adapter;
import co.veldafen.your_event.entity.Pregunta;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Vista_13_Preguntas#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Vista_13_Preguntas extends Fragment {

    /**
     * Root of the inflated layout; setAdapter finds the ListView through it, so network callbacks
     * need onCreateView to have run first.
     */
    private View view;

    NotificationCompat.Builder builder;

    String server;

    /**
     * Sent as id_actividad in both the list and the send request bodies; stays 0 when no arguments
     * are set.
     */
    private int actividad_id;

    private int evento_id;

    /**
     * Sent as id_asistente with each new question; taken from the per-event preference, or 1 when
     * that preference is empty.
     */
    private int user_id;

    /**
     * Null until the first list response or successful send; both paths create it on demand before
     * adding to it.
     */
    private List<Pregunta> listPreguntas;

    /**
     * These keys are only written by newInstance and read into mParam1/mParam2; onCreateView reads
     * the ids from other keys, so an instance made only through newInstance gets 0 for both ids,
     * the Bundle.getInt default.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public Vista_13_Preguntas() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Vista_13_Preguntas.
     */
    public static Vista_13_Preguntas newInstance(String param1, String param2) {
        Vista_13_Preguntas fragment = new Vista_13_Preguntas();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.vista_13, container, false);

        Utility.loadFont(view, getContext());

        Admin admin = new Admin(getActivity());
        admin.obtenerChats(builder);
        // Base URL from preferences; both requests append an endpoint constant to it.
        server = Utility.obtener_preferencia(getContext(), "url");

        Bundle bundle=getArguments();
        if(bundle!=null) {
            actividad_id = bundle.getInt("id_actividad");
            evento_id= bundle.getInt("id_evento");
            // The attendee id is stored per event under "id:" plus the event id, e.g. event 5
            // reads key "id:5"; a non-numeric value would make parseInt throw
            // NumberFormatException.
            String user_id_string=Utility.obtener_preferencia(getContext(), "id:"+evento_id);
            if(user_id_string.equals("")){
                user_id=1;
            }else{
                user_id=Integer.parseInt(user_id_string);
            }


        }


        // Runs after the ids are read because the request body is built immediately with
        // actividad_id.
        cargarPreguntas();

        // Opens the question dialog; the view with this id must be a Button in vista_13 or the
        // cast fails.
        Button boton = (Button) view.findViewById(R.id.vista_13_editText_pregunta);
        boton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialogPreguntas();
            }
        });

        return view;
    }

    /**
     * Builds a popup from vista_13_popup_preguntas and shows it before wiring its buttons; the
     * listeners capture the final dialog and EditText so they can read the text and dismiss it on
     * click.
     */
    public void dialogPreguntas(){

        final AlertDialog alertDialog;

        Context dialogContext = getContext();
        LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.vista_13_popup_preguntas, null);

        final EditText texto = (EditText) layout.findViewById(R.id.vista_13_edittext_pregunta);
        Button button = (Button) layout.findViewById(R.id.vista_13_button_enviar);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogContext);
        alertDialogBuilder.setView(layout);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only an exactly empty string is rejected; whitespace-only text is sent. The
                    // popup is dismissed only after enviarPregunta has queued the request, so a
                    // JSONException while building the body leaves it open.
                    if (!texto.getText().toString().equals("")) {
                        enviarPregunta(texto.getText().toString());
                        alertDialog.dismiss();
                    }else{

                        // A second alert is stacked over the popup, which stays open so the user
                        // can type and retry.
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        builder.setMessage("Para poder enviar tu pregunta es necesario escribir texto.");
                        builder.setTitle("Incorrrecto");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Aceptar", null);
                        AlertDialog alertDialog2=builder.create();
                        alertDialog2.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Cancel closes the popup without sending anything.
        Button cancelar = (Button) layout.findViewById(R.id.vista_13_button_cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Posts a JSON body with id_actividad, id_asistente and texto. On success the question is
     * added to the local list and the list is redrawn, with no new fetch from the server. A failed
     * post tells the user.
     */
    public void enviarPregunta(final String pregunta) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id_actividad", actividad_id);
        jsonObject.put("id_asistente", user_id);
        jsonObject.put("texto", pregunta);


        // The response body is not read; any success adds the typed text locally, so the shown
        // list can differ from the server's until the next cargarPreguntas.
        JsonObjectRequest jsonObjectRequest= new JsonObjectRequest(Request.Method.POST, server + Constantes.ENVIAR_DUDAS, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(listPreguntas==null){
                    listPreguntas=new ArrayList<>();
                }
                Pregunta p = new Pregunta(pregunta);
                listPreguntas.add(p);
                setAdapter();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the fragment is detached getContext() is null, so no toast is shown.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "No se pudo enviar la pregunta, intente nuevamente", Toast.LENGTH_SHORT).show();
                }
            }
        });

        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * POSTs {id_actividad} to LISTA_DUDAS and expects a JSON array; failures are only logged,
     * leaving any list already shown unchanged.
     */
    public void cargarPreguntas(){
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_actividad", actividad_id);

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, server + Constantes.LISTA_DUDAS,jsonObject, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The screen was left before the answer: there is no list to fill
                    if (getContext() == null) return;
                    try {
                        procesarRespuesta(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(VolleyLog.TAG, "onErrorResponse: ", error);
                }
            });

            // Each attempt waits 5000 ms and is retried up to 3 more times with the default
            // backoff multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents of listPreguntas, so a reload does not repeat them. Each item needs a
     * "texto" field. If a JSONException occurs partway through, the items already added stay in
     * the list and the adapter is not set.
     */
    private void procesarRespuesta(JSONArray array) throws JSONException {

        if(listPreguntas==null){
            listPreguntas=new ArrayList<>();
        }
        listPreguntas.clear();

        for(int i = 0; i < array.length(); i++) {

            JSONObject object = array.getJSONObject(i);

            String texto = object.getString("texto");

            Pregunta p = new Pregunta(texto);

            listPreguntas.add(p);
        }

        setAdapter();
    }

    /**
     * Copies each Pregunta text into a new String array in list order and replaces the ListView
     * adapter, so every call redraws the whole list; e.g. 2 loaded questions plus 1 sent give 3
     * rows.
     */
    public void setAdapter(){

        String[] listaString = new String[listPreguntas.size()];
        for(int i=0; i<listPreguntas.size(); i++){
            listaString[i] = listPreguntas.get(i).getTexto();
        }

        Vista_13_list_preguntas_adapter adapter = new Vista_13_list_preguntas_adapter(getContext(), listaString);
        ListView listView = (ListView) view.findViewById(R.id.vista_13_listview);
        listView.setAdapter(adapter);
    }

}
