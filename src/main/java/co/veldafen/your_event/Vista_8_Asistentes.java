/*
 * Shows the attendees of one event as a searchable list and opens a chat with the one the user
 * taps. onCreateView reads the event and the current attendee from the arguments, shows a progress
 * dialog and posts those ids to the server. The response is parsed into the asistentes list, which
 * backs a new AdapterAsistentes, and the search box feeds its filter. The filter's last result is
 * kept in temp, so the click listener can map a tapped position to the row actually displayed. A
 * new load resets temp and rebuilds the adapter.
 */
package co.veldafen.your_event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.entity.Asistente;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.vista_menu.CircleTransform;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vista_8_Asistentes extends Fragment {
    private ArrayList<Asistente> asistentes, temp;
    ProgressDialog progressDialog;
    ListView listAsistentes;
    AdapterAsistentes adapterAsistentes;
    TextView textviewNombreEvento;
    String server;
    NotificationCompat.Builder builder;

    /**
     * Keys written by newInstance; onCreateView instead reads "nombre", "id_evento",
     * "id_asistente" and "nombre_asistente".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String nombreEvento;
    private int id_evento;
    private int id_asistente;
    private String nombre_asistente;
    private int paginaActual = 1;

    private SearchView searchView;

    public Vista_8_Asistentes() {

    }

    public static Vista_8_Asistentes newInstance(String param1, String param2) {
        Vista_8_Asistentes fragment = new Vista_8_Asistentes();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vista_8, container, false);

        Bundle objeto = getArguments();
        Admin admin = new Admin(getActivity());
        admin.obtenerChats(builder);
        // Base address read from preferences; used for the request URL and as the prefix when
        // image addresses are compared and trimmed.
        server = Utility.obtener_preferencia(getContext(),"url");
        if (objeto != null) {
            nombreEvento = objeto.getString("nombre");
            id_evento = objeto.getInt("id_evento");
            id_asistente = objeto.getInt("id_asistente");
            nombre_asistente = objeto.getString("nombre_asistente");

            textviewNombreEvento = (TextView) view.findViewById(R.id.vista_8_textView_evento);
            searchView = (SearchView)view.findViewById(R.id.sv);
            textviewNombreEvento.setText(nombreEvento);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Por favor espere...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            // Shown until the attendee request answers or fails.
            progressDialog.show();
            // Must run after id_evento and id_asistente are read, since cargarAsistente puts them
            // into the request body.
            cargarAsistente(paginaActual);
        }
        Utility.loadFont(view, getContext());
        listAsistentes = (ListView) view.findViewById(R.id.vista_8_listview_asistentes);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter only exists once the attendee list has been loaded
                if (adapterAsistentes != null) {
                    adapterAsistentes.getFilter().filter(newText);
                }

                return false;
            }
        });
        return view;
    }


    /**
     * Queues an asynchronous POST whose body is {"id_evento", "id_asistente"}; the list is filled
     * only in the success callback through cargarAsistentes. Both callbacks close the progress
     * dialog. On failure nothing else happens, so the list stays empty.
     */
    public void cargarAsistente(int pagina_asistente) {
        try {
            JSONObject parametros = new JSONObject();
            parametros.put("id_evento", id_evento);
            parametros.put("id_asistente", id_asistente);

            String direccion_asistentes = server + Constantes.LISTA_ASISTENTES_EVENTO;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, direccion_asistentes, parametros, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.cancel();
                    // The screen was left before the answer: there is no list to fill
                    if (getContext() == null) return;
                    try {
                        cargarAsistentes(response, id_asistente);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.cancel();
                }
            });

            // 5000 ms timeout with zero retries: one attempt, so the dialog closes at most about
            // five seconds after the request is sent.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0
                    , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds two references: filtroList is the full list given at construction and is never
     * replaced, and datos is the list currently shown. Both start as the same object, and each
     * filter pass points datos at its result.
     */
    class AdapterAsistentes extends BaseAdapter implements Filterable{
        Context context;
        ArrayList<Asistente> filtroList;
        ArrayList<Asistente> datos;
        CustomFilter filtro;
        private LayoutInflater layoutInflater;

        public AdapterAsistentes(Context context, ArrayList<Asistente> filtroList) {
            this.context = context;
            this.filtroList = filtroList;
            this.datos=filtroList;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.datos.size();
        }

        @Override
        public Object getItem(int position) {
            return this.datos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the first index in datos of an item equal to the one at position; this
            // matches position unless an earlier entry is equal to it.
            return this.datos.indexOf(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup constraintLayout = (ViewGroup) layoutInflater.inflate(R.layout.vista_8_adapter_list_asistentes, null);


            TextView textView = (TextView) constraintLayout.findViewById(R.id.vista_8_adapter_textView);
            ImageView imagen = (ImageView) constraintLayout.findViewById(R.id.vista_8_adapter_imageView);

            textView.setText(this.datos.get(position).getNombre() + " " + this.datos.get(position).getApellido());
            Log.e("Prueba", this.datos.get(position).getImagen(getContext()));
            // A full address equal to the prefix plus "null" means the server sent no photo. For
            // example, a JSON null read as the text "null" gives that result, and the row then
            // gets the bundled placeholder drawable instead.
            if(!this.datos.get(position).getImagen(getContext()).equals(server+ Constantes.SERVER+"null")){
                Picasso.with(getContext()).load(this.datos.get(position).getImagen(getContext())).transform(new CircleTransform()).into(imagen);
            }else{
                Picasso.with(getContext()).load(R.drawable.vista_8_example_perfil).transform(new CircleTransform()).into(imagen);
            }
            YoYo.with(Techniques.FadeIn).duration(500).playOn(textView);
            YoYo.with(Techniques.FadeIn).duration(500).playOn(imagen);
            return constraintLayout;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused, so every query goes through the same CustomFilter.
            if(filtro == null) {
                filtro = new CustomFilter();
            }

            return filtro;
        }
        class CustomFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null or empty query returns filtroList itself, restoring the full list. Any
                // other query is a case-insensitive substring test on "nombre apellido". For
                // example, "ANA" and "a r" both match "Mariana Ruiz", since the space between the
                // names is part of the searched text.
                if(constraint != null && constraint.length() > 0) {
                    constraint = constraint.toString();
                    ArrayList<Asistente> asistentes = new ArrayList<>();
                    for(int i = 0; i < filtroList.size(); i++) {
                        if((filtroList.get(i).getNombre()+" "+filtroList.get(i).getApellido()).toLowerCase().contains((constraint+"").toLowerCase())) {
                            // Builds a new Asistente for each match, so the setImagen call below
                            // changes only the copy and leaves the entry in filtroList untouched.
                            Asistente asistente = new Asistente(filtroList.get(i).getId(),filtroList.get(i).getNombre(),filtroList.get(i).getApellido(),
                                    filtroList.get(i).getCelular(), filtroList.get(i).getEmail(), filtroList.get(i).getCargo(),filtroList.get(i).getImagen(getContext()),filtroList.get(i).isActivo());
                            // The copy gets the image text minus the prefix that getImagen puts
                            // before the path: the "url" preference and Constantes.SERVER.
                            int tamaño=filtroList.get(i).getImagen(getContext()).length();
                            // Example: with a 30-character prefix and a 45-character full address,
                            // substring(30, 45) keeps the last 15 characters, the path alone.
                            asistente.setImagen(filtroList.get(i).getImagen(getContext()).substring((server + Constantes.SERVER).length(),tamaño));
                            asistentes.add(asistente);
                        } else{
                            Log.e("Prueba","No Encontro: "+constraint);
                        }
                    }
                    // With no matches the count is 0 and an empty list is shown; temp then also
                    // becomes that empty list.
                    results.count = asistentes.size();
                    results.values = asistentes;

                }else {
                    results.count = filtroList.size();
                    results.values = filtroList;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and swaps the displayed list. temp stays null until the
                // first filtering; afterwards it holds the shown result, even the full list after
                // an empty query. The click listener reads it to map positions.
                datos = (ArrayList<Asistente>)results.values;
                temp = datos;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills asistentes with the parsed attendees, replacing an earlier load. A missing key or a
     * wrong type throws JSONException, which stops the loop before the adapter is created.
     */
    private void cargarAsistentes(JSONObject lista, int id_owner) throws JSONException {
        // The list object is reused across loads; clearing it drops the previous server answer
        // before the new entries are added.
        if (asistentes == null) {
            asistentes = new ArrayList<>();
        }
        asistentes.clear();
        // Until the next search, clicks index asistentes directly, which matches the unfiltered
        // list the new adapter shows.
        temp = null;
        // Requires an "asistentes" array. Each element needs id, nombre, apellido, cargo, celular,
        // email, foto and activo.
        JSONArray datos = lista.getJSONArray("asistentes");
        for (int i = 0; i < datos.length(); i++) {
            JSONObject objeto = datos.getJSONObject(i);
            int id_asistente = objeto.getInt("id");
            String nombre = objeto.getString("nombre");
            String apellido = objeto.getString("apellido");
            String cargo = objeto.getString("cargo");
            String celular = objeto.getString("celular");
            String email = objeto.getString("email");
            String imagen = objeto.getString("foto");
            Boolean activo = objeto.getBoolean("activo");
                Asistente asistente = new Asistente(id_asistente, nombre, apellido, celular, email, cargo, imagen,activo);
                asistentes.add(asistente);

        }
        String[] nombre_asistentes = new String[asistentes.size()];
        String[] imagenes_asistentes = new String[asistentes.size()];
        for (int i = 0; i < asistentes.size(); i++) {
        nombre_asistentes[i] = asistentes.get(i).getNombre()+" "+asistentes.get(i).getApellido();
        imagenes_asistentes[i] = asistentes.get(i).getImagen(getContext());
        }

        // The adapter receives asistentes itself rather than a copy, so an empty query shows
        // exactly the objects the click listener reads in its else branch.
        adapterAsistentes = new AdapterAsistentes(getContext(),asistentes);
        listAsistentes.setAdapter(adapterAsistentes);

        // Position refers to the displayed rows. After any filtering, temp holds those rows.
        // Before filtering, the full list is shown in the same order as asistentes. Every extra is
        // passed as a String, and id_owner is the id_asistente taken from the arguments.
        listAsistentes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), Chat_activity.class);
                if (temp != null){
                    intent.putExtra("id_owner", ""+id_owner);
                    intent.putExtra("id_invitado", "" + temp.get(position).getId());
                    // In this branch nombre_invitado is only the first name, while the unfiltered
                    // branch sends "nombre apellido".
                    intent.putExtra("nombre_invitado", temp.get(position).getNombre());
                    intent.putExtra("imagen_invitado", "" + temp.get(position).getImagen(getContext()));
                    // The preference key is built per event; for event 12 it is "nombre:12".
                    intent.putExtra("nombre_asistente", Utility.obtener_preferencia(getContext(),"nombre:" + id_evento));
                } else{
                    intent.putExtra("id_owner", ""+id_owner);
                    intent.putExtra("id_invitado", "" + asistentes.get(position).getId());
                    intent.putExtra("nombre_invitado", asistentes.get(position).getNombre()+" "+asistentes.get(position).getApellido());
                    intent.putExtra("imagen_invitado", "" + asistentes.get(position).getImagen(getContext()));
                    intent.putExtra("nombre_asistente", Utility.obtener_preferencia(getContext(),"nombre:" + id_evento));
                }
                startActivity(intent);
            }
        });

        // The adapter is refreshed and the list fades in together with the event title once the
        // data is bound.
        adapterAsistentes.notifyDataSetChanged();
        listAsistentes.invalidateViews();
        YoYo.with(Techniques.FadeIn).duration(500).playOn(listAsistentes);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(textviewNombreEvento);
    }
}
