// Stand-in for the VLC player library (com.pedro.vlc): no decoder runs here. play() fetches the
// stream's URL on a worker thread and answers the listener on the main thread: onComplete when
// audio bytes arrive, onError when the URL does not answer with them.
package com.pedro.vlc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VlcVideoLibrary {
    private final VlcListener listener;
    private final Handler principal = new Handler(Looper.getMainLooper());
    private volatile boolean reproduciendo;

    public VlcVideoLibrary(Context context, VlcListener listener, SurfaceView surfaceView) {
        this.listener = listener;
    }

    /** Player options (":fullscreen") have no meaning without a decoder. */
    public void setOptions(List<String> options) {
    }

    public boolean isPlaying() {
        return reproduciendo;
    }

    public void play(final String url) {
        reproduciendo = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = abrir(url);
                principal.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!reproduciendo) {
                            return;
                        }
                        if (ok) {
                            listener.onComplete();
                        } else {
                            reproduciendo = false;
                            listener.onError();
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        reproduciendo = false;
    }

    private static boolean abrir(String url) {
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
            conexion.setConnectTimeout(3000);
            conexion.setReadTimeout(3000);
            try (InputStream in = conexion.getInputStream()) {
                return conexion.getResponseCode() == 200 && in.read() != -1;
            } finally {
                conexion.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
