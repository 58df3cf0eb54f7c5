/*
 * Shows a summary of one activity: the presenter, its information, and its date and time range.
 * onCreateView binds three TextViews and reads the server URL preference. It also reads the
 * activity id and a sponsor list from the arguments, then shows a blocking progress dialog and
 * calls cargarResumen. cargarResumen queues a Volley POST. On success, procesarRespuesta fills the
 * views and dismisses the dialog; on a network error or a JSON error, the dialog is cancelled or
 * dismissed instead. newInstance stores two string arguments, which onCreate copies into mParam1
 * and mParam2.
 */
package co.veldafen.your_event;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Vista_18_Resumen extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private TextView nombreResumen;
    private TextView informacionResumen;
    private TextView fechaResumen;
    private int actividad_id;
    private List<Patrocinador> listPatrocinadores;
    private View view;
    private ProgressDialog dialog;
    String server;


    public Vista_18_Resumen() {
        // Required empty public constructor
    }


    /**
     * The bundle built here carries no "id_actividad" key, so onCreateView would read actividad_id
     * as 0 for an instance created this way.
     */
    public static Vista_18_Resumen newInstance(String param1, String param2  ) {
        Vista_18_Resumen fragment = new Vista_18_Resumen();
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

        view = inflater.inflate(R.layout.vista_18__resumen, container, false);
        nombreResumen = (TextView)view.findViewById(R.id.nombreResumen);
        informacionResumen = (TextView)view.findViewById(R.id.infoResumen);
        fechaResumen = (TextView)view.findViewById(R.id.fechaResumen);

        server = Utility.obtener_preferencia( getContext(), "url");

        Bundle bundle = getArguments();
        if ( bundle != null) {
            actividad_id = bundle.getInt("id_actividad");
            // getSerializable gives null when the key is absent; the cast to List is unchecked.
            listPatrocinadores = (List<Patrocinador>) bundle.getSerializable("patrocinadores");

        }
        // Shown before the request is queued, so the dialog already exists when either callback
        // closes it.
        dialog = ProgressDialog.show(getActivity(), "", "Por favor espere...", true);
        dialog.show();
        cargarResumen();

        return view;

    }

    public void cargarResumen(){


        try {
            JSONObject jsonObject = new JSONObject();
            // The request body is a single JSON object, {"actividad_id": id}.
            jsonObject.put( "actividad_id", actividad_id );

            // Volley delivers both callbacks on the main thread, so the listeners can touch the
            // views and the dialog directly.
            JsonObjectRequest peticionJson = new JsonObjectRequest(Request.Method.POST, server + Constantes.OBTENER_RESUMEN , jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        procesarRespuesta(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Dismissed here because procesarRespuesta throws before it reaches its
                        // own dismiss.
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(VolleyLog.TAG, "onErrorResponse: ", error);
                    if ( dialog != null ){
                        dialog.cancel();
                    }
                }
            });

            // Each attempt first waits up to 5000 ms, with up to 3 retries. With the default
            // multiplier of 1, each retry doubles the timeout: 5000, 10000, 20000 and then 40000
            // ms.
            peticionJson.setRetryPolicy(new DefaultRetryPolicy(5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes onto the app-wide queue held by VolleySingleton.
            VolleySingleton.getInstance(getContext()).addToRequestQueue(peticionJson);

        } catch (JSONException e) {
            // Reached only if the body cannot be built, in which case no request is queued.
            e.printStackTrace();
        }

    }

    /**
     * All five keys must be present. getString throws on the first missing one, before dismiss is
     * reached, and the caller then dismisses the dialog.
     */
    private void procesarRespuesta( JSONObject response ) throws JSONException {

        String persona = response.getString( "persona" );
        String informacion = response.getString( "informacion" );
        String fecha_inicio = response.getString( "fecha_inicio" );
        String hora_inicio = response.getString("hora_inicio");
        String hora_fin = response.getString("hora_fin");

        nombreResumen.setText(persona);
        informacionResumen.setText(informacion);
        // For example, hora_inicio "09:00" and hora_fin "10:30" give "Fecha: " followed by
        // fecha_inicio, then ", 09:00 - 10:30".
        fechaResumen.setText( "Fecha: "+ fecha_inicio + ", "+ hora_inicio+ " - "+hora_fin );
        dialog.dismiss();
    }

}
