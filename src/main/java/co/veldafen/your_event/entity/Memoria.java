/*
 * Groups one activity's memory files under its name. The list is kept and returned as the same
 * reference it was given.
 */
package co.veldafen.your_event.entity;

import java.util.List;

/**
 * The memories of one activity: its name and its files.
 */
public class Memoria {
    int id;
    String nombreActividad;
    List<ArchivoMemoria> listMemorias;

    public Memoria(int id, String nombreActividad, List<ArchivoMemoria> listMemorias) {
        this.id = id;
        this.nombreActividad = nombreActividad;
        this.listMemorias = listMemorias;
    }

    public String getNombreActividad() {
        return nombreActividad;
    }

    public List<ArchivoMemoria> getListMemorias() {
        return listMemorias;
    }
}
