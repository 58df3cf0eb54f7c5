/*
 * Plain holder for one chat message: the sender's name and id, the chat id and the text, all
 * strings. SharedPreference stores lists of it as JSON through Gson, which maps fields by name, so
 * renaming a field makes earlier stored data read back as null.
 */
package co.veldafen.your_event.entity;

public class Mensaje{
    String nombre_remitente;
    String id_chat;
    String texto;
    String id_remitente;

    public String getNombre_remitente() {
        return nombre_remitente;
    }

    public void setNombre_remitente(String nombre_remitente) {
        this.nombre_remitente = nombre_remitente;
    }

    public String getId_chat() {
        return id_chat;
    }

    public void setId_chat(String id_chat) {
        this.id_chat = id_chat;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getId_remitente() {
        return id_remitente;
    }

    public void setId_remitente(String id_remitente) {
        this.id_remitente = id_remitente;
    }
}
