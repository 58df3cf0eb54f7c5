/*
 * Hosts Vista_X_vista_chat as the whole content of the activity. The extra "id_asistente" is
 * passed on to the fragment as its argument. getCallingIntent builds an intent without that extra,
 * so the fragment then receives 0.
 */
package co.veldafen.your_event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Muestra la lista de chats (Vista_X_vista_chat) del asistente recibido en el extra "id_asistente".
 */
public class Activity_chat_vista extends AppCompatActivity {

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, Activity_chat_vista.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Vista_X_vista_chat fragment = new Vista_X_vista_chat();
            Bundle args = new Bundle();
            // A missing extra arrives as 0.
            args.putInt("id_asistente", getIntent().getIntExtra("id_asistente", 0));
            fragment.setArguments(args);
            // android.R.id.content is the activity's root content view, so no layout file is
            // needed.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
