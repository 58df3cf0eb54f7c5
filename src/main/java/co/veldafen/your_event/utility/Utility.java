/*
 * Static helpers used across the app: font loading, string settings in the default preferences,
 * reading the terms text from assets, an error pop-up, and saving a string array in its own
 * preferences file. Admin reads its server URL and ReproduccionAudio reads its error flag through
 * obtener_preferencia.
 */
package co.veldafen.your_event.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.view.View;

import co.veldafen.your_event.R;

import java.io.IOException;
import java.io.InputStream;

import me.anwarshahriar.calligrapher.Calligrapher;

public class Utility {

    public static final String VISTA_ADVERTENCIA = "advertencia";

    public static void loadFont(View view, Context context){
        Calligrapher calligrapher = new Calligrapher(context);
        calligrapher.setFont(view, "font/Avenir.ttc");
    };

    public static void loadFont(Activity view, Context context){
        Calligrapher calligrapher = new Calligrapher(context);
        calligrapher.setFont(view, "font/Avenir.ttc", true);
    };

    public static SharedPreferences obtener_preferencias(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes synchronously, so a value written here can be read at once by
     * obtener_preferencia, which uses the same default file.
     */
    public static void escribir_preferencia(Context context, String clave, String valor) {
        SharedPreferences pref = obtener_preferencias(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(clave, valor);
        editor.commit();
    }

    public static String obtener_preferencia(Context context, String clave) {
        SharedPreferences pref = obtener_preferencias(context);
        // A missing key yields "", never null, so callers can compare the result with equals
        // directly.
        return pref.getString(clave, "");
    }

    public static String cargarTerminos(AssetManager mngr){
        try {
            InputStream is = mngr.open("terminos.txt");
            // The buffer is sized from available() and filled by a single read; the text is
            // decoded with the platform's default charset.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String text = new String(buffer);

            return text;
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static void sendPopUp(Context mContext, String msj)
    {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        alertDlg.setTitle("Error!");
        alertDlg.setMessage(msj);
        alertDlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Cancelable, so the back button or a touch outside the dialog also closes it.
        alertDlg.setCancelable(true);
        alertDlg.show();
    }

    /**
     * Writes the length under name + "_size" and each item under name + "_" + index in the
     * "preferencename" file: saving {"a", "b"} as "x" writes x_size = 2, x_0 and x_1.
     */
    public boolean saveArray(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for(int i=0;i<array.length;i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }

    public String[] loadArray(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Activity.MODE_PRIVATE);
        // An unknown name gives size 0 and so an empty array; keys beyond the saved size are
        // ignored, and a missing item reads as null.
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for(int i=0;i<size;i++)
            array[i] = prefs.getString(arrayName + "_" + i, null);
        return array;
    }
}
