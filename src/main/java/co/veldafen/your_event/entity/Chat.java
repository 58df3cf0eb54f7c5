/*
 * Plain holder for one conversation as the current user sees it, filled by Admin from the server's
 * chat list; ids and counts are kept as decimal strings.
 */
package co.veldafen.your_event.entity;

public class Chat {
    String id_chat;
    String id_owner;
    /**
     * Id of the other participant: Admin sets it to the owner's id when the current user is not
     * the owner, and to the invitee's id otherwise.
     */
    String id_invitado;
    String pendiente_owner;
    /**
     * The pending count Admin compares with its stored value; Admin swaps the server's two counts
     * when the current user is the owner, so this field holds the server count for the current
     * user's own role.
     */
    String pendiente_invitado;
    String nombre_invitado;
    String empresa;
    String foto;

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getNombre_invitado() {
        return nombre_invitado;
    }

    public void setNombre_invitado(String nombre_invitado) {
        this.nombre_invitado = nombre_invitado;
    }

    public String getId_chat() {
        return id_chat;
    }

    public void setId_chat(String id_chat) {
        this.id_chat = id_chat;
    }

    public String getId_owner() {
        return id_owner;
    }

    public void setId_owner(String id_owner) {
        this.id_owner = id_owner;
    }

    public String getId_invitado() {
        return id_invitado;
    }

    public void setId_invitado(String id_invitado) {
        this.id_invitado = id_invitado;
    }

    public String getPendiente_owner() {
        return pendiente_owner;
    }

    public void setPendiente_owner(String pendiente_owner) {
        this.pendiente_owner = pendiente_owner;
    }

    public String getPendiente_invitado() {
        return pendiente_invitado;
    }

    public void setPendiente_invitado(String pendiente_invitado) {
        this.pendiente_invitado = pendiente_invitado;
    }

}
