package co.veldafen.your_event.entity;

import android.app.Application;

/**
 * State that lives only in memory for the process lifetime.
 */
public class MiAplicacion extends Application {

    private String yourState;

    public void setState(String state){
        yourState = state;
    }

    public String getState(){
        return yourState;
    }
}
