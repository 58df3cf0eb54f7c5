/*
 * Holds the relative paths of the event API, each appended to the "url" preference that the
 * screens read. Files are addressed as that preference, then SERVER, then the path the server
 * sent.
 */
package co.veldafen.your_event.webservices;

/**
 * Paths of the event API. Each is put after the "url" preference; files (logos, photos, memories)
 * are served under SERVER.
 */
public class Constantes {

    /**
     * For example, a logo path "/media/x.png" is fetched from the preference value followed by
     * "/servidor/media/x.png".
     */
    public static final String SERVER = "/servidor";

    /**
     * Each endpoint ends with a slash, so the preference value it follows should not end with one,
     * or the request path would contain a double slash.
     */
    public static final String LISTA_EVENTOS = "/api/lista_eventos/";
    public static final String INGRESAR_EVENTO_PRIVADO = "/api/ingresar_evento_privado/";
    public static final String EDITAR_DATOS = "/api/editar_datos/";
    public static final String LISTA_ACTIVIDADES = "/api/lista_actividades/";
    public static final String LISTA_PATROCINADOR = "/api/lista_patrocinador/";
    public static final String LISTA_MUESTRA_COMERCIAL = "/api/lista_muestra_comercial/";
    public static final String LISTA_ASISTENTES_EVENTO = "/api/lista_asistentes_evento/";
    public static final String LISTA_MEMORIAS = "/api/lista_memorias/";
    public static final String LISTA_DUDAS = "/api/lista_dudas/";
    public static final String ENVIAR_DUDAS = "/api/enviar_dudas/";
    public static final String LISTA_PREGUNTAS_ENCUESTA = "/api/lista_preguntas_encuesta/";
    public static final String ENVIAR_VOTO = "/api/enviar_voto/";
    public static final String OBTENER_RESUMEN = "/api/obtener_resumen/";
    public static final String OBTENER_RUTA_AUDIO = "/api/obtener_ruta_audio/";
    public static final String CREAR_CHAT = "/api/crear_chat/";
    public static final String ENVIAR_MENSAJE = "/api/enviar_mensaje/";
    public static final String OBTENER_MENSAJES = "/api/obtener_mensajes/";
    public static final String OBTENER_LISTA_CONVERSACIONES = "/api/obtener_lista_conversaciones/";
}
