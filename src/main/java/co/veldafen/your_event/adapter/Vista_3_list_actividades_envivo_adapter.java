/*
 * Renders one list row per Actividad, showing its name and a time line built from
 * Actividad.dateToAmPm for the start and end hours. getView reuses a recycled row when its tag
 * holds a ViewHolder. Otherwise it inflates the layout, caches the two TextViews in a new
 * ViewHolder stored as the tag, and applies Utility.loadFont once. The constructor stores the
 * caller's list by reference, so getCount and getView read whatever the list holds when the
 * ListView asks.
 */
package co.veldafen.your_event.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.veldafen.your_event.R;
import co.veldafen.your_event.entity.Actividad;
import co.veldafen.your_event.utility.Utility;

import com.android.volley.VolleyLog;

import java.util.List;

/**
 * Rows come from the actividades list passed in, not from ArrayAdapter storage; the superclass is
 * given no items, so getCount is overridden to read actividades.
 */
public class Vista_3_list_actividades_envivo_adapter extends ArrayAdapter<String> {

    /**
     * Kept by reference: items the caller adds or removes are seen on the next getCount or getView
     * call.
     */
    List<Actividad> actividades;
    Context context;

    public Vista_3_list_actividades_envivo_adapter(Activity context, List<Actividad> actividades) {
        super(context, R.layout.vista_3_adapter_list_actividades_envivo);
        this.actividades = actividades;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                // Inflated with a null parent, so the XML root's layout params are not resolved
                // against the ListView.
                convertView = LayoutInflater.from(context).inflate(R.layout.vista_3_adapter_list_actividades_envivo, null);
                holder = new ViewHolder();
                holder.nombre_actividad = convertView.findViewById(R.id.vista_3_textView_nombreActividad);
                holder.hora_actividad = convertView.findViewById(R.id.vista_3_textView_hora);
                convertView.setTag(holder);
                // The font is set only on fresh inflations; recycled rows keep the font applied
                // when they were created.
                Utility.loadFont(convertView, getContext());
            }

            String nombreActividad = actividades.get(position).getNombre();
            // Example: a start of 9:05 and an end of 10:30 give dateToAmPm(9, 5) + " / " +
            // dateToAmPm(10, 30); the format of each half comes from dateToAmPm.
            String horaActividad = Actividad.dateToAmPm(
                    actividades.get(position).getHoraInicio().getHours(),
                    actividades.get(position).getHoraInicio().getMinutes()) +
                    " / " +
                    Actividad.dateToAmPm(
                            actividades.get(position).getHoraFin().getHours(),
                            actividades.get(position).getHoraFin().getMinutes());

            holder.nombre_actividad.setText(nombreActividad);
            holder.hora_actividad.setText(horaActividad);


            return convertView;
        } catch (Exception e) {
            Log.e(VolleyLog.TAG, "getView: ", e);
        }
        return convertView;
    }

    /**
     * Caches the row's two TextViews so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView nombre_actividad, hora_actividad;
    }

    @Override
    public int getCount() {
        return actividades.size();
    }

}
