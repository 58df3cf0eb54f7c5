package co.veldafen.your_event.entity;

import android.content.Context;

import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;

/**
 * An attendee of an event. imagen keeps the photo path as the server sends it ("null" when there
 * is none); getImagen puts the "url" preference and Constantes.SERVER before it.
 */
public class Asistente {
    int id;
    String nombre;
    String apellido;
    String celular;
    String email;
    String cargo;
    String imagen;
    boolean activo;

    public Asistente(int id, String nombre, String apellido, String celular, String email, String cargo, String imagen, boolean activo) {
        this.id = id;
        this.nombre = nombre;
        this.apellido = apellido;
        this.celular = celular;
        this.email = email;
        this.cargo = cargo;
        this.imagen = imagen;
        this.activo = activo;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getCelular() {
        return celular;
    }

    public String getEmail() {
        return email;
    }

    public String getCargo() {
        return cargo;
    }

    public String getImagen(Context context) {
        return Utility.obtener_preferencia(context, "url") + Constantes.SERVER + imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public boolean isActivo() {
        return activo;
    }
}
