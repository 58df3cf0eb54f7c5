/*
 * Lists companies: each row shows a name from one string array and a logo that Picasso loads from
 * the URL at the same index of a parallel array. The row count follows the name array, so the
 * image array must be at least as long. Rows are recycled through a ViewHolder kept in the view
 * tag. Fonts are applied on inflation, and every bind starts a fade-in on both views.
 */
package co.veldafen.your_event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import co.veldafen.your_event.R;
import co.veldafen.your_event.utility.Utility;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

/**
 * <h1>Vista_7_list_empresas_adapter</h1>
 * <p>
 * adapter list empresas
 */
public class Vista_7_list_empresas_adapter extends ArrayAdapter<String> {
    Context context;
    /**
     * Parallel arrays: nombre_empresa[i] and image[i] describe the same row.
     */
    String[] nombre_empresa, image;

    public Vista_7_list_empresas_adapter(Context context, String[] image_array, String[] nombre_empresa_array) {
        super(context, R.layout.vista_7_adapter_list_empresas);
        this.context = context;
        this.image = image_array;
        this.nombre_empresa = nombre_empresa_array;
    }

    @Override
    public int getCount() {
        return nombre_empresa.length;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.vista_7_adapter_list_empresas, null);
            holder = new ViewHolder();
            holder.nombre_empresa = convertView.findViewById(R.id.vista_7_adapter_textView);
            holder.logo_empresa = convertView.findViewById(R.id.vista_7_adapter_imageView);
            convertView.setTag(holder);
            Utility.loadFont(convertView, getContext());
        }

        holder.nombre_empresa.setText(nombre_empresa[position]);
        // Picasso loads asynchronously; binding a recycled row to a new URL supersedes the earlier
        // pending load into the same ImageView.
        Picasso.with(getContext()).load(image[position]).into(holder.logo_empresa);

        // The 500 ms fade runs on every bind, including when a recycled row scrolls back into
        // view.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(holder.nombre_empresa);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(holder.logo_empresa);

        return convertView;
    }

    static class ViewHolder {
        TextView nombre_empresa;
        ImageView logo_empresa;
    }
}
