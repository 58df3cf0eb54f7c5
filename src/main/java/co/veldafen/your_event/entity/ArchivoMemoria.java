/*
 * Holds one memory file. getUrl builds the full address from the "url" preference, then SERVER,
 * then the relative path. For example, archivo "/m/a.pdf" becomes the preference followed by
 * "/servidor/m/a.pdf". Being Serializable, it can travel in a Bundle.
 */
package co.veldafen.your_event.entity;

import android.content.Context;

import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;

import java.io.Serializable;

/**
 * One file of an activity's memories. The server sends its path relative to Constantes.SERVER.
 */
public class ArchivoMemoria implements Serializable {
    int id;
    String nombre;
    String archivo;
    String descripcion;

    public ArchivoMemoria(int id, String nombre, String archivo, String descripcion) {
        this.id = id;
        this.nombre = nombre;
        this.archivo = archivo;
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUrl(Context context) {
        return Utility.obtener_preferencia(context, "url") + Constantes.SERVER + archivo;
    }
}
