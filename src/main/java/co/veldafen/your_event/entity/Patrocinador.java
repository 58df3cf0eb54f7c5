package co.veldafen.your_event.entity;

import android.content.Context;

import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;

import java.io.Serializable;

/**
 * A sponsor or a trade-show company. Logo and banner paths come relative from the server, so the
 * "url" preference and Constantes.SERVER are put before them.
 */
public class Patrocinador implements Serializable {
    int id;
    String nombre;
    String url;
    String logo;
    String banner;

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo, Context context) {
        this.logo = Utility.obtener_preferencia(context, "url") + Constantes.SERVER + logo;
    }

    public void setBanner(String banner, Context context) {
        this.banner = Utility.obtener_preferencia(context, "url") + Constantes.SERVER + banner;
    }
}
