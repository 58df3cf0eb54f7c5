package co.veldafen.your_event.entity;

/**
 * A question asked by an attendee during an activity.
 */
public class Pregunta {
    String texto;

    public Pregunta(String texto) {
        this.texto = texto;
    }

    public String getTexto() {
        return texto;
    }
}
