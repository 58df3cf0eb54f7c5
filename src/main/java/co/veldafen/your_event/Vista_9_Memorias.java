/*
 * Lists an event's memories, grouped by activity, and opens the files of the activity the user
 * taps. onCreateView reads id_evento and posts it to the server. procesarRespuesta turns the
 * returned array into Memoria objects, each holding its ArchivoMemoria files, and shows their
 * names in a list. An empty answer shows a dialog that leaves the screen. A tap replaces the
 * content area with Vista_12_Memoria_Archivos and adds the change to the back stack.
 */
package co.veldafen.your_event;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import co.veldafen.your_event.adapter.Vista_9_list_memorias_adapter;
import co.veldafen.your_event.entity.ArchivoMemoria;
import co.veldafen.your_event.entity.Memoria;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vista_9_Memorias extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private List<Memoria> listMemorias;
    private View view;
    private int id_evento;
    private ListView listViewMemorias;
    String server;
    NotificationCompat.Builder builder;

    public Vista_9_Memorias() {
        // Required empty public constructor
    }


    public static Vista_9_Memorias newInstance(String param1, String param2) {
        Vista_9_Memorias fragment = new Vista_9_Memorias();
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
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.vista_9, container, false);
        Admin admin = new Admin(getActivity());
        admin.obtenerChats(builder);
        Bundle bundle = getArguments();
        server = Utility.obtener_preferencia(getContext(),"url");
        // Without arguments no request is made and the list stays empty.
        if (bundle != null) {
            id_evento = bundle.getInt("id_evento");
            // Clears the activity title while this screen is shown.
            getActivity().setTitle("");
            cargarMemorias();
        }
        // This runs after the request is queued. Volley delivers its response on the main thread
        // after onCreateView has returned, so procesarRespuesta finds this list already created.
        listMemorias = new ArrayList<>();
        Utility.loadFont(view, getContext());
        return view;
    }

    /**
     * Sends {"id_evento"} by POST and expects a JSON array back. Parsing and display happen only
     * in the success callback.
     */
    public void cargarMemorias(){
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_evento", id_evento);
            final String direccion = server + Constantes.LISTA_MEMORIAS;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, direccion,
                    jsonObject, new Response.Listener<JSONArray>() {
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

            // 5000 ms initial timeout with up to 3 retries, so at most four attempts, the timeout
            // growing by the default backoff multiplier. A final failure is only logged, and no
            // adapter is ever set.
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3
                    , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonArrayRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to listMemorias without clearing it, so entries from an earlier response would stay.
     * A missing key or a wrong type throws before the adapter is set, and onResponse only prints
     * the exception.
     */
    private void procesarRespuesta(JSONArray response) throws JSONException {
        if (listMemorias == null) {
            listMemorias = new ArrayList<>();
        }
        for (int i = 0; i < response.length(); i++) {
            JSONObject objeto = response.getJSONObject(i);
            int id = objeto.getInt("id");
            String nombre = objeto.getString("nombre");
            List<ArchivoMemoria> archivos = new ArrayList<>();
            JSONArray memoria_set = objeto.getJSONArray("memoria_set");
            // Each file entry needs id, nombre, archivo and descripcion.
            for (int j = 0; j < memoria_set.length(); j++) {
                JSONObject memoria = memoria_set.getJSONObject(j);
                int id_memoria = memoria.getInt("id");
                String nombre_archivo = memoria.getString("nombre");
                String archivo = memoria.getString("archivo");
                String descripcion = memoria.getString("descripcion");
                ArchivoMemoria archivoMemoria = new ArchivoMemoria(id_memoria, nombre_archivo, archivo, descripcion);
                archivos.add(archivoMemoria);
            }
            Memoria memoria = new Memoria(id, nombre, archivos);
            listMemorias.add(memoria);
        }

        // The names array is built in the same order as listMemorias, so row i of the list
        // corresponds to listMemorias.get(i) in the click listener.
        String[] nombres = new String[listMemorias.size()];

        for (int i = 0; i < listMemorias.size(); i++) {
            nombres[i] = listMemorias.get(i).getNombreActividad();

        }

        // An empty answer shows the popup. Its button closes it and calls onBackPressed, taking
        // the user back from this screen. The empty adapter below is still set.
        if (listMemorias.size() == 0) {
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.vista_1_popup_custom);

            TextView vista_1_popup_textview = (TextView) dialog.findViewById(R.id.vista_1_popup_textview);
            Button vista_1_popup_button = (Button) dialog.findViewById(R.id.vista_1_popup_button);
            vista_1_popup_textview.setText(R.string.memorias_no_registradas);
            vista_1_popup_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getActivity().onBackPressed();
                }
            });
            dialog.show();
        }
        Vista_9_list_memorias_adapter adapter = new Vista_9_list_memorias_adapter(getContext(), nombres);
        listViewMemorias = (ListView) view.findViewById(R.id.vista_9_listview);
        listViewMemorias.setAdapter(adapter);
        listViewMemorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Vista_12_Memoria_Archivos vista_12_memoria_archivos = new Vista_12_Memoria_Archivos();
                Bundle bundle = new Bundle();
                bundle.putString("nombre", listMemorias.get(position).getNombreActividad());
                // The cast needs the stored file list to be Serializable. The list given to
                // Memoria is an ArrayList, which is.
                bundle.putSerializable("archivos", (Serializable) listMemorias.get(position).getListMemorias());
                vista_12_memoria_archivos.setArguments(bundle);

                FragmentManager fm = getFragmentManager();
                // The new screen replaces the content area. Because the change is added to the
                // back stack, pressing back returns to this list.
                fm.beginTransaction()
                        .replace(R.id.content_navigation, vista_12_memoria_archivos, vista_12_memoria_archivos.getTag())
                        .addToBackStack(null)
                        .commit();
            }
        });
        YoYo.with(Techniques.FadeIn).duration(500).playOn(listViewMemorias);

    }


}
