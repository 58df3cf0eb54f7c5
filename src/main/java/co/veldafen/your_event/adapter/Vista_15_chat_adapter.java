/*
 * Lists attendees from two parallel arrays, a name and an image path per position. Each row shows
 * the name and a circular avatar loaded with Picasso. When the path equals the server base built
 * from the stored "url" preference followed by the text "null", a bundled default picture is shown
 * instead. The row layout and ids are the ones of the vista_8 attendee list.
 */
package co.veldafen.your_event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.veldafen.your_event.R;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.vista_menu.CircleTransform;
import co.veldafen.your_event.webservices.Constantes;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.picasso.Picasso;

public class Vista_15_chat_adapter extends ArrayAdapter<String> {

        Context context;
        String[] image;
        String[] nombre_asistente;

        /**
         * estado_asistente is declared but not looked up in getView, so it stays null.
         */
        static class ViewHolder {
            ImageView perfil_asistente;
            TextView nombre_asistente;
            TextView estado_asistente;
        }

        /**
         * image and nombre_asistente are parallel arrays; image must be at least as long, since the
         * count comes from nombre_asistente.
         */
        public Vista_15_chat_adapter(Context context, String[] image, String[] nombre_asistente) {
            super(context, R.layout.vista_8_adapter_list_asistentes);
            this.context = context;
            this.image = image;
            this.nombre_asistente = nombre_asistente;
        }

        @Override
        public int getCount() {
            // The count comes from the names alone, so every position below it must also exist in
            // image.
            return nombre_asistente.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                mViewHolder = (ViewHolder) convertView.getTag();
            } else {
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.vista_8_adapter_list_asistentes, null);
                mViewHolder = new ViewHolder();
                mViewHolder.nombre_asistente = (TextView) convertView
                        .findViewById(R.id.vista_8_adapter_textView);
                mViewHolder.perfil_asistente = (ImageView) convertView
                        .findViewById(R.id.vista_8_adapter_imageView);
                convertView.setTag(mViewHolder);
                Utility.loadFont(convertView, getContext());
            }
            mViewHolder.nombre_asistente.setText(nombre_asistente[position]);
            // Rebuilt on every bind from the stored "url" preference followed by
            // Constantes.SERVER; it is only used to recognize the no-photo value.
            String url = Utility.obtener_preferencia(getContext(), "url") + Constantes.SERVER;
            // An entry equal to that base followed by the text "null" takes the default picture,
            // and any other string goes to Picasso as given. A null entry throws
            // NullPointerException.
            if(!image[position].equals(url+"null")){
                Picasso.with(getContext()).load(image[position])
                        .transform(new CircleTransform())
                        .into(mViewHolder.perfil_asistente);
            }else{
                // Loading the default in this branch also replaces a picture left on a recycled
                // row by an earlier position.
                Picasso.with(getContext()).load(R.drawable.vista_8_example_perfil)
                        .transform(new CircleTransform())
                        .into(mViewHolder.perfil_asistente);
            }

            // Both fades restart on every bind, so recycled rows fade in again while scrolling.
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(mViewHolder.nombre_asistente);
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(mViewHolder.perfil_asistente);
            return convertView;
        }
    }
