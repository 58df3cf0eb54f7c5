/*
 * Lists the files attached to one activity and opens a tapped file's URL in whatever app can view
 * it. onCreateView reads the activity name and the list of ArchivoMemoria from the arguments and
 * shows the names through the list adapter. A tapped row maps back to the same index in that list.
 * The arguments must include "archivos"; without it, reading the list size fails.
 */
package co.veldafen.your_event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.adapter.Vista_12_list_memorias_archivo_adapter;
import co.veldafen.your_event.entity.ArchivoMemoria;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Utility;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Vista_12_Memoria_Archivos#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Vista_12_Memoria_Archivos extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String nombreActividad;
    private List<ArchivoMemoria> archivos;

    private String mParam1;
    private String mParam2;
    NotificationCompat.Builder builder;

    public Vista_12_Memoria_Archivos() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Vista_12_Memoria_Archivos.
     */
    public static Vista_12_Memoria_Archivos newInstance(String param1, String param2) {
        // Puts only the two param strings in the arguments; onCreateView needs "nombre" and
        // "archivos" as well, so callers must add them.
        Vista_12_Memoria_Archivos fragment = new Vista_12_Memoria_Archivos();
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
        View vista = inflater.inflate(R.layout.vista_12, container, false);
        Utility.loadFont(vista, getContext());
        new Admin(getActivity()).obtenerChats(builder);

        Bundle argumentos = getArguments();
        // The title is filled only when arguments exist; the file list comes from the same bundle.
        if (argumentos != null) {
            nombreActividad = argumentos.getString("nombre");
            archivos = (List<ArchivoMemoria>) argumentos.getSerializable("archivos");
            TextView nombre = vista.findViewById(R.id.vista_12_nombre_actividad);
            nombre.setText(nombreActividad);
        }
        // One name per file, in list order, so row i and archivos.get(i) refer to the same file.
        String[] nombreArchivos = new String[archivos.size()];


        for (int i = 0; i < nombreArchivos.length; i++) {
            nombreArchivos[i] = archivos.get(i).getNombre();
        }
        Vista_12_list_memorias_archivo_adapter adapter = new Vista_12_list_memorias_archivo_adapter(getContext(), nombreArchivos);
        ListView listView = vista.findViewById(R.id.vista_12_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getUrl receives the activity, and its result is parsed as a URI for an
                // ACTION_VIEW intent. If no installed app can view it, startActivity throws
                // ActivityNotFoundException.
                String url = archivos.get(i).getUrl(getActivity());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        });

        return vista;
    }
}
