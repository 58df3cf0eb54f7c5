/*
 * Holds one event of the list with its type, place, start and end dates, logo and audio URL.
 * Unlike the memory files, logo and url_audio are returned exactly as stored, with no "url"
 * preference or SERVER prefix added.
 */
package co.veldafen.your_event.entity;

import java.util.Date;

/**
 * An event of the list. The logo and the audio URL come absolute from the server.
 */
public class Evento {
    int id;
    String nombre;
    String tipo;
    String localizacion;
    Date fechaInicio;
    Date fechaFin;
    String logo;
    String url_audio;

    public Evento(int id, String nombre, String tipo, String localizacion, Date fechaInicio, Date fechaFin, String logo, String url_audio) {
        this.id = id;
        this.nombre = nombre;
        this.tipo = tipo;
        this.localizacion = localizacion;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
        this.logo = logo;
        this.url_audio = url_audio;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl_audio() {
        return url_audio;
    }
}
