/*
 * Lists file names from a String array, one TextView per row. The array is kept in a field and
 * read by getCount and getView. Each bind logs the name and fades the text in.
 */
package co.veldafen.your_event.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.veldafen.your_event.R;
import co.veldafen.your_event.utility.Utility;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class Vista_12_list_memorias_archivo_adapter extends ArrayAdapter<String> {

        Context context;
        String[] nombre_archivo;

    static class ViewHolder {
        TextView archivo;
    }

        public Vista_12_list_memorias_archivo_adapter(Context context, String[] nombre_archivo) {
            // The superclass gets no item list, so its own storage stays empty and rows come only
            // from nombre_archivo through the overridden getCount and getView.
            super(context, R.layout.vista_12_adapter_list_memorias_archivos);
            this.context = context;
            this.nombre_archivo = nombre_archivo;
        }

        @Override
        public int getCount() {
            // An empty array gives no rows; a null array throws NullPointerException when the list
            // asks for the count.
            return nombre_archivo.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                mViewHolder = (ViewHolder) convertView.getTag();
            } else {
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.vista_12_adapter_list_memorias_archivos, null);
                mViewHolder = new ViewHolder();
                mViewHolder.archivo = (TextView) convertView
                        .findViewById(R.id.vista_12_adapter_textView);
                convertView.setTag(mViewHolder);
                // The font is applied once per inflated row; recycled rows keep it.
                Utility.loadFont(convertView, getContext());
            }
            mViewHolder.archivo.setText(nombre_archivo[position]);


            // Logs the name on every bind, including each time a row is recycled while scrolling.
            Log.i("Vista_12_list_memorias", nombre_archivo[position]);

            // The fade reruns on every bind, so rows scrolled back into view fade in again.
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(mViewHolder.archivo);
            return convertView;
        }
    }
