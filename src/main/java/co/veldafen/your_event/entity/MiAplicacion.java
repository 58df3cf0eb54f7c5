/*
 * Application subclass that creates the notification channel each time the process starts and
 * keeps one string of state in memory for the whole app.
 */
package co.veldafen.your_event.entity;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import co.veldafen.your_event.R;

public class MiAplicacion extends Application {

    /**
     * Kept only in memory; it is null until setState is called in the current process.
     */
    private String yourState;

    /**
     * Creates the "masterevent" channel that Admin posts the new-message notifications to.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O (API 26); earlier versions ignore the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel canal = new NotificationChannel("masterevent", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(canal);
        }
    }

    public void setState(String state){
        yourState = state;
    }

    public String getState(){
        return yourState;
    }
}
