package co.veldafen.your_event.utility;

import android.content.Context;
import android.content.Intent;

import co.veldafen.your_event.Activity_chat_vista;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Class used to navigate to other activities.
 */
@Singleton
public class Navigator {

    @Inject
    public Navigator() {
        //empty
    }

    /**
     * Opens the chat screen for the given attendee.
     *
     * @param context A Context needed to open the destiny activity.
     */
    public static void navigateToChats(Context context, String id_asistente) {
        Intent intentToLaunch = Activity_chat_vista.getCallingIntent(context);
        // id_asistente must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException. It is sent as an int extra.
        intentToLaunch.putExtra("id_asistente", Integer.parseInt(id_asistente));
        context.startActivity(intentToLaunch);
    }
}
