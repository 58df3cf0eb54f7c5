/*
 * Keeps one shared audio player toggle. getSimgletonAudio builds the instance on first use and
 * starts or stops a VLC stream through reproduccion, switching a play or pause icon on the given
 * image view. The player, view, URL and context are static, so each new construction replaces them
 * for every caller, while the dialog and value belong to each instance. Clearing the instance
 * after a stop or an error makes the next call build a fresh one and start playing again.
 */
package co.veldafen.your_event.entity;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ImageView;

import co.veldafen.your_event.R;
import co.veldafen.your_event.utility.Utility;

import com.pedro.vlc.VlcListener;
import com.pedro.vlc.VlcVideoLibrary;

import java.util.Arrays;

public class ReproduccionAudio implements VlcListener {
    private static ReproduccionAudio reproduccionAudio;
    private static VlcVideoLibrary vlcVideoLibrary;
    private static ImageView imageView;
    private static String audio="";
    private static String[] options = new String[]{":fullscreen"};
    private static Context context;
    int value;
    ProgressDialog dialog;

    private ReproduccionAudio(String url, VlcVideoLibrary vlcVideoLibrary, ImageView imageView, Context context, ProgressDialog dialog,  int value) {
        ReproduccionAudio.vlcVideoLibrary = vlcVideoLibrary;
        ReproduccionAudio.imageView = imageView;
        ReproduccionAudio.audio = url;
        ReproduccionAudio.context = context;
        this.dialog = dialog;
        this.value = value;
    }

    public static ReproduccionAudio getSimgletonAudio(String url, VlcVideoLibrary vlcVideoLibrary, ImageView imageView, Context context, ProgressDialog dialog,  int value){
        try {
            if (reproduccionAudio == null){
                reproduccionAudio = new ReproduccionAudio(url, vlcVideoLibrary, imageView, context, dialog, value);
                reproduccion();
            } else {
                // When an instance already exists, value 0 together with a stored "error" flag of
                // "false" only shows the pause icon and closes the dialog; a missing flag reads as
                // "" and takes the rebuild-and-toggle path.
                if (value == 0 && Utility.obtener_preferencia(context, "error").equals("false")) {
                    imageView.setImageResource(R.drawable.vista_4_pause);
                    dialog.dismiss();
                } else {
                    reproduccionAudio = new ReproduccionAudio(url, vlcVideoLibrary, imageView, context, dialog, value);
                    reproduccion();
                }
            }
        }catch (Exception e){
        }
        // Every exception is swallowed, so the caller gets whatever instance is current, which may
        // be null.
        return reproduccionAudio;
    }

    public static boolean reproduccion(){
        try {
            if (!vlcVideoLibrary.isPlaying()) {
                vlcVideoLibrary.play(audio);
                vlcVideoLibrary.setOptions(Arrays.asList(options));
                imageView.setImageResource(R.drawable.vista_4_pause);
                return true;
            } else {
                vlcVideoLibrary.stop();
                imageView.setImageResource(R.drawable.vista_4_play);
                reproduccionAudio = null;
                return true;
            }
        }catch (IllegalStateException e){
            // Only IllegalStateException clears the instance; other exceptions keep it.
            reproduccionAudio = null;
            return false;
        }
        catch (Exception e){
            return false;
        }

    }

    @Override
    public void onComplete() {
        imageView.setImageResource(R.drawable.vista_4_pause);
    }

    @Override
    public void onError() {
        imageView.setImageResource(R.drawable.vista_4_play);
        vlcVideoLibrary.stop();
        reproduccionAudio = null;
        dialog.dismiss();
    }
}
