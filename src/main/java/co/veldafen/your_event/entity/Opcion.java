/*
 * Holds one survey option, its id and its text.
 */
package co.veldafen.your_event.entity;

/**
 * One option of a survey question.
 */
public class Opcion {
    int id;
    String texto;

    public Opcion(int id, String texto) {
        this.id = id;
        this.texto = texto;
    }

    public int getId() {
        return id;
    }

    public String getTexto() {
        return texto;
    }
}
