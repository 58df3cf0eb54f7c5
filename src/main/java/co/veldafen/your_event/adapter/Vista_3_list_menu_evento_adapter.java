/*
 * Builds a menu list from three parallel int arrays indexed by row position: drawable ids for the
 * icons, and string resource ids for the titles and subtitles. The row count comes from the title
 * array alone, so the icon and subtitle arrays need at least as many entries. Rows are recycled
 * through a ViewHolder kept in the view tag, and fonts are applied only when a row is first
 * inflated.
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

public class Vista_3_list_menu_evento_adapter extends ArrayAdapter<String> {

    Context context;
    /**
     * Drawable resource ids passed to setImageResource, one per row.
     */
    int[] image;
    /**
     * String resource ids, resolved at bind time with context.getText rather than stored as text.
     */
    int[] nombre_menu;
    int[] nombre_submenu;

    public Vista_3_list_menu_evento_adapter(Context context, int[] image_array, int[] nombre_menu_array, int[] nombre_submenu) {

        super(context, R.layout.vista_3_adapter_list_menu_eventos);
        this.context = context;
        this.image = image_array;
        this.nombre_menu = nombre_menu_array;
        this.nombre_submenu = nombre_submenu;

    }

    @Override
    public int getCount() {
        // Example: with 4 title ids, rows 0 to 3 are shown, so image[3] and nombre_submenu[3] must
        // exist.
        return nombre_menu.length;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {


        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)convertView.getTag();
        } else {
            // A new row is inflated only when there is no reusable view or its tag is not this
            // adapter's ViewHolder.
            convertView = LayoutInflater.from(context).inflate(R.layout.vista_3_adapter_list_menu_eventos, null);
            holder = new ViewHolder();
            holder.nombre_menu = convertView.findViewById(R.id.adapter_menu_textview_vista_3);
            holder.nombre_submenu = convertView.findViewById(R.id.adapter_menu_textview_vista_3_sub);
            holder.logo_menu = convertView.findViewById(R.id.adapter_menu_imageview_vista_3);
            convertView.setTag(holder);
            Utility.loadFont(convertView, getContext());
        }

        // getText keeps any styling spans defined in the string resource, which getString would
        // drop.
        holder.nombre_menu.setText(context.getText(nombre_menu[position]));
        holder.nombre_submenu.setText(context.getText(nombre_submenu[position]));
        holder.logo_menu.setImageResource(image[position]);

        return convertView;
    }

    static class ViewHolder {
        TextView nombre_menu;
        TextView nombre_submenu;
        ImageView logo_menu;

    }

}
