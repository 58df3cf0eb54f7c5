/*
 * Lists the companies of an event's commercial exhibition inside a fragment. onCreateView inflates
 * the layout and hands the notification builder to Admin. When arguments exist, it sends id_evento
 * to the server through cargarEmpresas. The response becomes Patrocinador objects plus parallel
 * arrays of names and logos for the list adapter, and tapping a row opens that company's link. The
 * patrocinadores list is shared by the response handler and the click listener, which rely on rows
 * and entries having the same order.
 */
package co.veldafen.your_event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.adapter.Vista_7_list_empresas_adapter;
import co.veldafen.your_event.entity.Patrocinador;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta vista muestra las empresas de la muestra comercial del evento.
 */
public class Vista_7_Empresas extends Fragment {
    /**
     * Keys used only by newInstance and onCreate; the list itself reads "nombre" and "id_evento"
     * from the same arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    NotificationCompat.Builder builder;
    String server;
    private String mParam1;
    private String mParam2;
    private View view;
    private int id_evento;
    private String nombreEvento;
    private List<Patrocinador> patrocinadores;

    public Vista_7_Empresas() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Vista_7_Empresas.
     */
    public static Vista_7_Empresas newInstance(String param1, String param2) {
        Vista_7_Empresas fragment = new Vista_7_Empresas();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.vista_7, container, false);
        server = Utility.obtener_preferencia(getContext(), "url");

        Admin admin = new Admin(getActivity());
        admin.obtenerChats(builder);

        Bundle bundle = getArguments();
        // Companies are requested only when arguments exist; with none, the list stays empty.
        if (bundle != null) {
            nombreEvento = bundle.getString("nombre");
            // getInt gives 0 for an absent key, as with arguments from newInstance, and the
            // request then asks for event 0.
            id_evento = bundle.getInt("id_evento");
            // The fixed title set below replaces this one, so "Muestra Comercial" is the title
            // that stays.
            getActivity().setTitle(nombreEvento);
            cargarEmpresas();
        }

        Utility.loadFont(view, getContext());
        //Muestra Comercial -> Empresas
        getActivity().setTitle("Muestra Comercial");

        return view;
    }

    /**
     * Permite realizar la consulta al servidor para que devuelva las empresas de la muestra comercial del evento asociado.
     */
    public void cargarEmpresas() {
        // Posts a body such as {"id_evento": 12} and expects a JSON array of companies; the retry
        // policy below is 5 s at first, doubled on each of 3 retries.
        try {
            /*se crea un JSONObject para enviar la data al servidor*/
            JSONObject parametros = new JSONObject();
            parametros.put("id_evento", id_evento);

            /*se crea el jsonArray por el cual se reciben los datos*/
            JsonArrayRequest jsArrayRequest = new JsonArrayRequest(Request.Method.POST,
                    server + Constantes.LISTA_MUESTRA_COMERCIAL, parametros, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // The screen was left before the answer: there is no list to fill
                    if (getContext() == null) return;
                    try {
                        procesarRespuestaPatrocinadores(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged; the screen keeps whatever list it already shows.
                    Log.i(VolleyLog.TAG, "onErrorResponse: ", error);
                }

            });
            jsArrayRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsArrayRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the company list from the response and binds it to the list view. Each element
     * needs id, nombre_empresa, logo and hipervinculo. A missing key throws JSONException, which
     * onResponse prints, and the adapter is then not replaced.
     */
    private void procesarRespuestaPatrocinadores(JSONArray response) throws JSONException {
        // Created once and refilled by each response, so a reload does not repeat companies.
        if (patrocinadores == null) {
            patrocinadores = new ArrayList<>();
        }
        patrocinadores.clear();
        for (int i = 0; i < response.length(); i++) {
            JSONObject objeto = response.getJSONObject(i);
            Patrocinador p = new Patrocinador();
            p.setId(objeto.getInt("id"));
            p.setNombre(objeto.getString("nombre_empresa"));
            p.setLogo(objeto.getString("logo"), getActivity());
            p.setUrl(objeto.getString("hipervinculo"));
            patrocinadores.add(p);
        }
        // Both arrays are filled in list order, so adapter row i shows patrocinadores.get(i),
        // which the click listener relies on.
        String[] nombres = new String[patrocinadores.size()];
        String[] logos = new String[patrocinadores.size()];

        for (int j = 0; j < patrocinadores.size(); j++) {
            nombres[j] = patrocinadores.get(j).getNombre();
            logos[j] = patrocinadores.get(j).getLogo();
        }

        // The header shows the event name even though the title is the fixed "Muestra Comercial".
        TextView textoEvento = view.findViewById(R.id.vista_7_textView_evento);
        textoEvento.setText(nombreEvento);

        Vista_7_list_empresas_adapter vista_7_list_empresas_adapter = new Vista_7_list_empresas_adapter(getContext(),
                logos, nombres);
        ListView listaEmpresas = view.findViewById(R.id.vista_7_listview_empresas);
        listaEmpresas.setAdapter(vista_7_list_empresas_adapter);


        listaEmpresas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The url is read from the shared list at tap time, so the latest response
                    // decides what opens.
                    String url = patrocinadores.get(i).getUrl();
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Log.e(VolleyLog.TAG, "onItemClick: ", e);
                }


            }
        });
        // Each load fades in the whole view, the list and the header over 500 ms.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(view);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(listaEmpresas);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(textoEvento);
    }
}
