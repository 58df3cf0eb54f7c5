/*
 * Lists events from a list of Evento objects, each row showing the event name and its logo loaded
 * with Picasso. The list is kept in a field and drives both getCount and getView. Binding runs
 * inside a try block, so an exception is logged and the row is returned as it stands.
 */
package co.veldafen.your_event.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.veldafen.your_event.R;
import co.veldafen.your_event.entity.Evento;
import co.veldafen.your_event.utility.Utility;

import com.android.volley.VolleyLog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Vista_2_list_eventos_adapter extends ArrayAdapter<String> {
        List<Evento> eventos;
        Context context;

        static class ViewHolder {
            ImageView logo_evento;
            TextView nombre_evento;
        }

        public Vista_2_list_eventos_adapter(Activity context, List<Evento> eventos) {
            // The superclass gets no item list; rows come from eventos through getCount and
            // getView, so the adapter's own storage stays empty.
            super(context,R.layout.vista_2_adapter_list_eventos);
            this.eventos = eventos;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any exception while binding is logged under Volley's tag, and the row is returned
            // as far as it was bound.
            try{
                final ViewHolder mViewHolder;
                // A view is reused only if its tag is a ViewHolder; a fresh row gets its two views
                // looked up once and stored in the tag, then its font loaded.
                if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                    mViewHolder = (ViewHolder) convertView.getTag();
                }else {

                    final LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.vista_2_adapter_list_eventos, null);
                    mViewHolder = new ViewHolder();
                    mViewHolder.nombre_evento = (TextView) convertView
                            .findViewById(R.id.Vista_2_adapter_textView);
                    mViewHolder.logo_evento = (ImageView) convertView
                            .findViewById(R.id.Vista_2_adapter_imageView);

                    convertView.setTag(mViewHolder);
                    Utility.loadFont(convertView, getContext());
                }
                // Name and logo are read from the Evento at this position on every bind, so the
                // list's current contents are shown.
                String nombre_evento = eventos.get(position).getNombre();
                String url_image = eventos.get(position).getLogo();
                mViewHolder.nombre_evento.setText(nombre_evento);
                // Picasso loads the logo address asynchronously, so the image may appear after the
                // row is shown.
                Picasso.with(context).load(url_image).into(mViewHolder.logo_evento);
                return convertView;
            }catch (Exception e){
                Log.e(VolleyLog.TAG, "getView: ",  e);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The count is the size of eventos at the time of the call; a null list throws
            // NullPointerException.
            return eventos.size();
        }
}
