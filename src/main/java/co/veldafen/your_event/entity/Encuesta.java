/*
 * Holds a survey question by id with its options. The options list is stored and returned as the
 * same reference.
 */
package co.veldafen.your_event.entity;

import java.util.List;

/**
 * A survey question of an activity with its options.
 */
public class Encuesta {
    int id;
    String pregunta;
    List<Opcion> opciones;

    public Encuesta(int id, String pregunta, List<Opcion> opciones) {
        this.id = id;
        this.pregunta = pregunta;
        this.opciones = opciones;
    }

    public int getId() {
        return id;
    }

    public String getPregunta() {
        return pregunta;
    }

    public List<Opcion> getOpciones() {
        return opciones;
    }
}
