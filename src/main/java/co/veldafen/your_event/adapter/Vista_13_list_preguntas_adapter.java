/*
 * Lists questions from a String array. Each row shows a numbered title and the question text. The
 * array, kept in a field, drives both getCount and getView, and each bind logs the question and
 * fades both texts in.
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

public class Vista_13_list_preguntas_adapter extends ArrayAdapter<String> {

        Context context;
        String[] preguntas;

        static class ViewHolder {
            TextView pregunta, titulo;
        }

        public Vista_13_list_preguntas_adapter(Context context, String[] preguntas) {
            // No item list is passed to the superclass, so its storage stays empty and the
            // questions array alone sets the rows.
            super(context, R.layout.vista_13_adapter_list_preguntas);
            this.context = context;
            this.preguntas = preguntas;
        }

        @Override
        public int getCount() {
            // An empty array gives no rows; a null one throws NullPointerException.
            return preguntas.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                mViewHolder = (ViewHolder) convertView.getTag();
            } else {
                final LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.vista_13_adapter_list_preguntas, null);
                mViewHolder = new ViewHolder();
                mViewHolder.pregunta = (TextView) convertView
                        .findViewById(R.id.vista_13_adapter_textView_pregunta);
                mViewHolder.titulo = (TextView) convertView
                        .findViewById(R.id.vista_13_adapter_textView_titulo);

                convertView.setTag(mViewHolder);
                // The font is applied once per inflated row and survives recycling.
                Utility.loadFont(convertView, getContext());
            }
            // Position is zero-based and one is added, so the first row reads "Pregunta #1" and the
            // third "Pregunta #3".
            mViewHolder.titulo.setText("Pregunta #"+(position+1));
            mViewHolder.pregunta.setText(preguntas[position]);

            // Logs each question on every bind, under a tag that names the memorias list.
            Log.i("Vista_13_list_memorias", preguntas[position]);

            // Both fades restart on every bind, including when a recycled row is shown again while
            // scrolling.
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(mViewHolder.titulo);
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .playOn(mViewHolder.pregunta);
            return convertView;
        }
    }
