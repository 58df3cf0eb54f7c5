/*
 * Attendee list adapter that pairs an array of names with an array of image URLs by index. getItem
 * returns the name at a position and getItemId returns the position itself. Each bind loads the
 * attendee photo cropped by CircleTransform, or a bundled default picture when the URL equals the
 * saved "url" preference + Constantes.SERVER + "null". It then fades in the name and picture. Rows
 * are recycled via a ViewHolder held in the view tag.
 */
package co.veldafen.your_event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.veldafen.your_event.R;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.vista_menu.CircleTransform;
import co.veldafen.your_event.webservices.Constantes;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

/**
 * <h1>Vista_8_list_asistentes_adapter</h1>
 * <p>
 * adapter list asistentes
 */
public class Vista_8_list_asistentes_adapter extends ArrayAdapter<String> implements Filterable {
    Context context;
    String[] nombre_asistente, image;

    public Vista_8_list_asistentes_adapter(Context context, String[] image_array, String[] nombre_asistente_array) {
        super(context, R.layout.vista_8_adapter_list_asistentes);
        this.context = context;
        this.image = image_array;
        this.nombre_asistente = nombre_asistente_array;
    }

    @Override
    public String getItem(int index) {
        // Names are served from the array rather than from ArrayAdapter's own item storage, which
        // is empty because the constructor passes no items.
        return nombre_asistente[index];
    }

    @Override
    public int getCount() {
        // image must be at least as long as nombre_asistente, or getView throws
        // ArrayIndexOutOfBoundsException.
        return nombre_asistente.length;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids shift whenever the arrays are replaced or reordered.
        return position;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // A fresh row is inflated only when there is no reusable view tagged with this
            // adapter's ViewHolder.
            convertView = LayoutInflater.from(context).inflate(R.layout.vista_8_adapter_list_asistentes, null);
            holder = new ViewHolder();
            holder.nombre_asistente = convertView.findViewById(R.id.vista_8_adapter_textView);
            holder.perfil_asistente = convertView.findViewById(R.id.vista_8_adapter_imageView);
            convertView.setTag(holder);
            Utility.loadFont(convertView, getContext());
        }
        holder.nombre_asistente.setText(nombre_asistente[position]);
        // Attendees without a photo get the default profile picture
        if (!image[position].equals(Utility.obtener_preferencia(getContext(), "url") + Constantes.SERVER + "null")) {
            // Only an exact string match with the preference + SERVER + "null" counts as a missing
            // photo; any other string is loaded as a URL and cropped to a circle.
            Picasso.with(getContext()).load(image[position]).transform(new CircleTransform()).into(holder.perfil_asistente);
        } else {
            // The bundled picture goes through the same CircleTransform, so rows with and without
            // a photo look alike.
            Picasso.with(getContext()).load(R.drawable.vista_8_example_perfil).transform(new CircleTransform()).into(holder.perfil_asistente);
        }

        // Both views fade in over 500 ms on every bind, recycled rows included.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(holder.nombre_asistente);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(holder.perfil_asistente);

        return convertView;
    }

    static class ViewHolder {
        TextView nombre_asistente;
        ImageView perfil_asistente;
        TextView estado_asistente;
    }
}
