// Stand-in for the Calligrapher font library: sets a font from the app's assets on every TextView
// of a view tree or of an activity.
package me.anwarshahriar.calligrapher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Calligrapher {
    private final Context context;

    public Calligrapher(Context context) {
        this.context = context;
    }

    public void setFont(View view, String fontPath) {
        aplicar(view, Typeface.createFromAsset(context.getAssets(), fontPath));
    }

    /** With includeActionBar the whole window is covered, the action bar's title too. */
    public void setFont(Activity activity, String fontPath, boolean includeActionBar) {
        View raiz = includeActionBar ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
        setFont(raiz, fontPath);
    }

    private void aplicar(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                aplicar(grupo.getChildAt(i), typeface);
            }
        }
    }
}
