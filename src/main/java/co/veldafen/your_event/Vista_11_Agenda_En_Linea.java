/*
 * Shows the event's agenda as an expandable list. onCreateView takes the activities, sponsors,
 * audio URL and event data from the fragment arguments. prepareListData sorts the activities and
 * turns each one into a row of text plus an active flag. The adapter receives those rows with the
 * activity ids in the same order. The arguments must include "actividades"; without it, the id
 * loop fails on a null list.
 */
package co.veldafen.your_event;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.adapter.Vista_11_expandablelistview_adapter;
import co.veldafen.your_event.entity.Actividad;
import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Vista_11_Agenda_En_Linea extends Fragment {
    private String nombreEvento;
    private int id_evento;
    NotificationCompat.Builder builder;
    /**
     * One entry per activity in sorted order: name, time range, "si" or "no", and the id as text.
     */
    private ArrayList<List<String>> listDataHeader;
    /**
     * Parallel to listDataHeader: true where the activity is running now.
     */
    private List<Boolean> listEstado;

    private List<Patrocinador> listPatrocinadores;

    private String url_audio;

    public Vista_11_Agenda_En_Linea() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View vista = inflater.inflate(R.layout.vista_11, container, false);
        new Admin(getActivity()).obtenerChats(builder);

        List<Actividad> actividadesList = null;

        Bundle argumentos = getArguments();
        if (argumentos != null) {
            nombreEvento = argumentos.getString("nombre");
            url_audio = argumentos.getString("url_audio");
            id_evento = argumentos.getInt("id_evento");
            // Casts the serialized lists back, so the sender must have put List<Actividad> and
            // List<Patrocinador> under these keys.
            actividadesList = (List<Actividad>) argumentos.getSerializable("actividades");
            listPatrocinadores = (List<Patrocinador>) argumentos.getSerializable("patrocinadores");
            Log.i("Vista_11_agenda", "onCreateView: " + actividadesList.size());
            prepareListData(actividadesList);

        }
        Utility.loadFont(vista, getContext());

        // get the listview
        ExpandableListView expListView = (ExpandableListView) vista.findViewById(R.id.vista_11_expandable);
        // preparing list data
        List<Integer> ids = new ArrayList<>();
        // Runs after prepareListData has sorted this same list in place, so ids follow the row
        // order.
        for (int i = 0; i < actividadesList.size(); i++) {
            ids.add(actividadesList.get(i).getId());
        }
        // setting list adapter
        expListView.setAdapter(new Vista_11_expandablelistview_adapter(url_audio, getContext(), listDataHeader, expListView, listEstado, getFragmentManager(), id_evento, listPatrocinadores, nombreEvento, ids));

        return vista;
    }

    /*
     * Preparing the list data
     */
    private void prepareListData(List<Actividad> actividadesList) {
        listDataHeader = new ArrayList<>();
        listEstado = new ArrayList<>();
        Date date = new Date();
        // Sorts in place by Actividad's own ordering, which also reorders the list held in the
        // arguments.
        Collections.sort(actividadesList);

        for (int i = 0; i < actividadesList.size(); i++) {
            List lista = new ArrayList<>();
            Date hora_inicio = actividadesList.get(i).getHoraInicio();
            Date hora_fin = actividadesList.get(i).getHoraFin();

            // Active means start ≤ now ≤ end, decided by signs. For 9:00–10:00 at 9:30, both
            // comparisons are negative and the product is positive. At 8:00 the start is later
            // (positive) and now is before the end (negative), so the product is negative. At
            // 11:00 the signs swap and the product is negative again. Now equal to either bound
            // gives 0, which counts as active.
            int result_inicio = hora_inicio.compareTo(date);
            int result_fin = date.compareTo(hora_fin);

            int comparacion = result_inicio * result_fin;

            boolean activo = comparacion >= 0;


            lista.add(actividadesList.get(i).getNombre());
            // Start and end are each formatted by Actividad.dateToAmPm from hours and minutes,
            // then joined with " / ".
            lista.add(Actividad.dateToAmPm(actividadesList.get(i).getHoraInicio().getHours(), actividadesList.get(i).getHoraInicio().getMinutes()) + " / " + Actividad.dateToAmPm(actividadesList.get(i).getHoraFin().getHours(), actividadesList.get(i).getHoraFin().getMinutes()));
            if (activo) {
                lista.add("si");
                listEstado.add(true);
            } else {
                lista.add("no");
                listEstado.add(false);
            }
            lista.add("" + actividadesList.get(i).getId());
            listDataHeader.add(lista);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the activity title every time this fragment resumes.
        getActivity().setTitle("");
    }
}
