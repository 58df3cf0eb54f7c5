/*
 * Shows one text row per activity name in a string array and logs each name at info level as it is
 * bound. The row count is the array length. Rows are recycled through a ViewHolder kept in the
 * view tag, with fonts applied only on first inflation and a 500 ms fade-in started on every bind.
 */
package co.veldafen.your_event.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.veldafen.your_event.R;
import co.veldafen.your_event.utility.Utility;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * <h1>Vista_9_list_memorias_adapter</h1>
 * <p>
 * adapter list memorias
 */
public class Vista_9_list_memorias_adapter extends ArrayAdapter<String> {

    /**
     * One text row per string in nombre_actividad.
     */
    Context context;
    /**
     * Held by reference; the caller's array is read directly at each bind.
     */
    String[] nombre_actividad;

    public Vista_9_list_memorias_adapter(Context context, String[] nombre_actividad_array) {
        super(context, R.layout.vista_9_adapter_list_memorias);
        this.context = context;
        this.nombre_actividad = nombre_actividad_array;
    }

    @Override
    public int getCount() {
        // An empty array yields no rows, so getView is never called.
        return nombre_actividad.length;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.vista_9_adapter_list_memorias, null);
            holder = new ViewHolder();
            // This layout must contain the vista_12_adapter_textView id, or
            // holder.nombre_actividad is null and setText throws.
            holder.nombre_actividad = convertView.findViewById(R.id.vista_12_adapter_textView);
            convertView.setTag(holder);
            Utility.loadFont(convertView, getContext());
        }

        holder.nombre_actividad.setText(nombre_actividad[position]);
        // Logged under a fixed tag at each bind, so scrolling back to a row logs its name again.
        Log.i("Vista_9_list_memorias", nombre_actividad[position]);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(holder.nombre_actividad);

        return convertView;
    }

    static class ViewHolder {
        /**
         * A single cached TextView, so findViewById runs only when a row is inflated.
         */
        TextView nombre_actividad;
    }
}
