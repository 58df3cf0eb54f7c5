/*
 * Serializable holder for a name, a SIP call URL and a server IP; the constructor sets all three
 * together and the setters replace them one at a time, so an instance can be passed whole wherever
 * Java serialization is used.
 */
package co.veldafen.your_event.entity;

import java.io.Serializable;

public class Idioma implements Serializable {

    String nombre;
    String urlSipCall;
    String ipServer;

    public Idioma(String nombre, String urlSipCall, String ipServer){
        this.nombre=nombre;
        this.urlSipCall=urlSipCall;
        this.ipServer=ipServer;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrlSipCall() {
        return urlSipCall;
    }

    public void setUrlSipCall(String urlSipCall) {
        this.urlSipCall = urlSipCall;
    }

    public String getIpServer() {
        return ipServer;
    }

    public void setIpServer(String ipServer) {
        this.ipServer = ipServer;
    }
}
