// Stand-in for the event API server that the app talks to (none can be had here). It serves every
// endpoint of webservices.Constantes on 127.0.0.1 from the seed file datos.json, keeps its state
// (attendees, photos, questions, votes, chats and messages) while it runs, and serves the files
// that the seed names: under Constantes.SERVER the relative paths, and each event's audio.
package apistub;

import co.veldafen.your_event.webservices.Constantes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorEventos {

    private final HttpServer http;
    private final JSONObject datos;
    private final Map<String, byte[]> archivos = new HashMap<>();
    private final Map<Integer, Integer> votos = new HashMap<>();
    private final List<JSONObject> chats = new ArrayList<>();

    private ServidorEventos(JSONObject datos) throws IOException {
        this.datos = datos;
        for (String ruta : rutasDeArchivos(datos.toString())) {
            archivos.put(Constantes.SERVER + ruta, contenidoDe(ruta));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts a stand-in with a fresh copy of the seed data on a free port of 127.0.0.1. */
    public static ServidorEventos iniciar() throws IOException, JSONException {
        try (InputStream in = ServidorEventos.class.getResourceAsStream("/datos.json")) {
            return new ServidorEventos(new JSONObject(new String(leer(in), StandardCharsets.UTF_8)));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    /** Votes counted for one survey option. */
    public synchronized int votos(int idOpcion) {
        return votos.getOrDefault(idOpcion, 0);
    }

    /** The attendee as the server now holds it, or null. */
    public synchronized JSONObject asistente(int id) throws JSONException {
        return buscar("asistentes", "id", id);
    }

    /** Bytes served at a path under the server, or null. */
    public synchronized byte[] archivo(String ruta) {
        return archivos.get(ruta);
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        byte[] cuerpo;
        String tipo = "application/json; charset=utf-8";
        try {
            String ruta = ex.getRequestURI().getPath();
            JSONObject p = parametros(ex);
            Object r;
            switch (ruta) {
                case "/": r = new JSONObject().put("estado", "ok"); break;
                case Constantes.LISTA_EVENTOS: r = listaEventos(); break;
                case Constantes.INGRESAR_EVENTO_PRIVADO: r = ingresar(p); break;
                case Constantes.EDITAR_DATOS: r = editarDatos(p); break;
                case Constantes.LISTA_ACTIVIDADES: r = actividades(p.getInt("id_evento")); break;
                case Constantes.LISTA_PATROCINADOR: r = filtrar("patrocinadores", "id_evento", p.getInt("id_evento")); break;
                case Constantes.LISTA_MUESTRA_COMERCIAL: r = filtrar("muestra_comercial", "id_evento", p.getInt("id_evento")); break;
                case Constantes.LISTA_ASISTENTES_EVENTO: r = asistentes(p.getInt("id_evento"), p.getInt("id_asistente")); break;
                case Constantes.LISTA_MEMORIAS: r = filtrar("memorias", "id_evento", p.getInt("id_evento")); break;
                case Constantes.LISTA_DUDAS: r = filtrar("dudas", "id_actividad", p.getInt("id_actividad")); break;
                case Constantes.ENVIAR_DUDAS: r = enviarDuda(p); estado = 201; break;
                case Constantes.LISTA_PREGUNTAS_ENCUESTA: r = filtrar("encuestas", "id_actividad", p.getInt("id_actividad")); break;
                case Constantes.ENVIAR_VOTO: r = votar(p); break;
                case Constantes.OBTENER_RESUMEN: r = resumen(p.getInt("actividad_id")); break;
                case Constantes.OBTENER_RUTA_AUDIO: r = filtrar("rutas_audio", "id_actividad", p.getInt("id_actividad")); break;
                case Constantes.CREAR_CHAT: r = crearChat(p); break;
                case Constantes.ENVIAR_MENSAJE: r = enviarMensaje(p); break;
                case Constantes.OBTENER_MENSAJES: r = obtenerMensajes(p); break;
                case Constantes.OBTENER_LISTA_CONVERSACIONES: r = conversaciones(p.getInt("id_owner")); break;
                default:
                    byte[] archivo = archivos.get(ruta);
                    if (archivo == null) {
                        throw new Respuesta(404, new JSONObject().put("mensaje", "No encontrado: " + ruta));
                    }
                    r = archivo;
                    tipo = ruta.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
            }
            cuerpo = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Respuesta e) {
            estado = e.estado;
            cuerpo = e.cuerpo.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            estado = 400;
            cuerpo = ("{\"mensaje\":" + JSONObject.quote("Solicitud no valida: " + e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private JSONArray listaEventos() throws JSONException {
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray lista = new JSONArray();
        JSONArray eventos = datos.getJSONArray("eventos");
        for (int i = 0; i < eventos.length(); i++) {
            JSONObject e = eventos.getJSONObject(i);
            String audio = e.getString("url_audio");
            lista.put(new JSONObject()
                    .put("evento", new JSONObject().put("id", e.getInt("id")).put("nombre", e.getString("nombre")).put("tipo", e.getString("tipo")))
                    .put("fecha_inicio", hoy + "T08:00:00").put("fecha_fin", hoy + "T18:00:00")
                    .put("localizacion", e.getString("localizacion"))
                    .put("url_audio", audio.isEmpty() ? "" : url() + Constantes.SERVER + audio)
                    .put("logo", url() + Constantes.SERVER + e.getString("logo"))
                    .put("idioma_nativo", e.getString("idioma_nativo"))
                    .put("idioma_traducir", e.getString("idioma_traducir"))
                    .put("estado_activo", e.getBoolean("estado_activo")));
        }
        return lista;
    }

    private JSONObject ingresar(JSONObject p) throws JSONException {
        JSONArray asistentes = datos.getJSONArray("asistentes");
        for (int i = 0; i < asistentes.length(); i++) {
            JSONObject a = asistentes.getJSONObject(i);
            if (a.getInt("id_evento") == p.getInt("id_evento") && a.getString("celular").equals(p.getString("celular"))) {
                return perfil(a);
            }
        }
        throw new Respuesta(404, new JSONObject().put("mensaje", "El celular " + p.getString("celular") + " no está registrado en este evento."));
    }

    private JSONObject editarDatos(JSONObject p) throws JSONException {
        JSONObject a = buscar("asistentes", "id", p.getInt("id_asistente"));
        if (a == null) {
            throw new Respuesta(404, new JSONObject().put("mensaje", "El asistente no existe."));
        }
        if (buscar("empresas", "id", p.getInt("id_empresa")) == null) {
            throw new Respuesta(400, new JSONObject().put("mensaje", "La empresa no existe."));
        }
        for (String campo : new String[]{"nombre", "apellido", "email", "cargo"}) {
            a.put(campo, p.getString(campo));
        }
        a.put("empresa", p.getInt("id_empresa"));
        if (p.has("foto")) {
            String foto = "/media_cdn/" + a.getString("celular") + ".jpg";
            archivos.put(Constantes.SERVER + foto, Base64.getMimeDecoder().decode(p.getString("foto")));
            a.put("foto", foto);
        }
        return perfil(a);
    }

    private JSONArray actividades(int idEvento) throws JSONException {
        Calendar ahora = Calendar.getInstance();
        int hora = ahora.get(Calendar.HOUR_OF_DAY);
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(ahora.getTime());
        JSONArray lista = new JSONArray();
        for (JSONObject a : lista("actividades", "id_evento", idEvento)) {
            String inicio, fin;
            if (a.getBoolean("en_vivo")) {
                // Live now: from the start of this hour to the end of the next one, within today.
                inicio = String.format("%02d:00:00", hora);
                fin = hora == 23 ? "23:59:59" : String.format("%02d:59:59", hora + 1);
            } else {
                // Not live: an hour of today that has already ended, or a later one just after midnight.
                inicio = hora >= 2 ? "00:00:00" : "22:00:00";
                fin = hora >= 2 ? "00:59:59" : "23:00:00";
            }
            lista.put(new JSONObject().put("id", a.getInt("id")).put("nombre", a.getString("nombre"))
                    .put("caracter", a.getString("caracter")).put("informacion", a.getString("informacion"))
                    .put("fecha_inicio", hoy).put("hora_inicio", inicio).put("hora_fin", fin));
        }
        return lista;
    }

    private JSONObject asistentes(int idEvento, int idAsistente) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject a : lista("asistentes", "id_evento", idEvento)) {
            if (a.getInt("id") != idAsistente) {
                lista.put(new JSONObject().put("id", a.getInt("id")).put("nombre", a.getString("nombre"))
                        .put("apellido", a.getString("apellido")).put("cargo", a.getString("cargo"))
                        .put("celular", a.getString("celular")).put("email", a.getString("email"))
                        .put("foto", a.opt("foto")).put("activo", a.getBoolean("activo")));
            }
        }
        return new JSONObject().put("asistentes", lista);
    }

    private JSONObject enviarDuda(JSONObject p) throws JSONException {
        if (p.getString("texto").trim().isEmpty()) {
            throw new Respuesta(400, new JSONObject().put("mensaje", "La pregunta está vacía."));
        }
        JSONObject duda = new JSONObject().put("id_actividad", p.getInt("id_actividad"))
                .put("id_asistente", p.getInt("id_asistente")).put("texto", p.getString("texto"));
        datos.getJSONArray("dudas").put(duda);
        return duda;
    }

    private JSONObject votar(JSONObject p) throws JSONException {
        int idPregunta = p.getInt("id_pregunta"), idOpcion = p.getInt("id_opcion");
        JSONObject encuesta = buscar("encuestas", "id", idPregunta);
        if (encuesta == null || buscarEn(encuesta.getJSONArray("opcion_set"), "id", idOpcion) == null) {
            throw new Respuesta(404, new JSONObject().put("mensaje", "La opción no pertenece a la pregunta."));
        }
        votos.merge(idOpcion, 1, Integer::sum);
        return new JSONObject().put("votos", votos.get(idOpcion));
    }

    private JSONObject resumen(int idActividad) throws JSONException {
        JSONObject a = buscar("actividades", "id", idActividad);
        if (a == null) {
            throw new Respuesta(404, new JSONObject().put("mensaje", "La actividad no existe."));
        }
        for (int i = 0; i < actividades(a.getInt("id_evento")).length(); i++) {
            JSONObject conHoras = actividades(a.getInt("id_evento")).getJSONObject(i);
            if (conHoras.getInt("id") == idActividad) {
                return new JSONObject().put("persona", a.getString("persona")).put("informacion", a.getString("informacion"))
                        .put("fecha_inicio", conHoras.getString("fecha_inicio")).put("hora_inicio", conHoras.getString("hora_inicio"))
                        .put("hora_fin", conHoras.getString("hora_fin"));
            }
        }
        throw new Respuesta(404, new JSONObject().put("mensaje", "La actividad no existe."));
    }

    private Object crearChat(JSONObject p) throws JSONException {
        int owner = p.getInt("id_owner"), invitado = p.getInt("id_invitado");
        if (asistente(owner) == null || asistente(invitado) == null) {
            throw new Respuesta(404, new JSONObject().put("mensaje", "El asistente no existe."));
        }
        for (JSONObject c : chats) {
            int o = c.getInt("owner"), i = c.getInt("invitado");
            if ((o == owner && i == invitado) || (o == invitado && i == owner)) {
                JSONObject existente = new JSONObject().put("id", c.getInt("id")).put("owner", o).put("invitado", i);
                throw new Respuesta(400, new JSONArray().put(existente));
            }
        }
        JSONObject chat = new JSONObject().put("id", chats.size() + 1).put("owner", owner).put("invitado", invitado)
                .put("pendiente_owner", 0).put("pendiente_invitado", 0).put("mensajes", new JSONArray());
        chats.add(chat);
        throw new Respuesta(201, new JSONObject().put("id_chat", chat.getInt("id")));
    }

    private JSONObject enviarMensaje(JSONObject p) throws JSONException {
        JSONObject chat = chatDe(p);
        int remitente = p.getInt("id_remitente");
        // The other side has one more message to fetch.
        String otro = remitente == chat.getInt("owner") ? "pendiente_invitado" : "pendiente_owner";
        chat.put(otro, chat.getInt(otro) + 1);
        chat.getJSONArray("mensajes").put(new JSONObject().put("texto", p.getString("texto"))
                .put("remitente", remitente).put("entregado", false));
        return new JSONObject().put("estado", "enviado");
    }

    private JSONArray obtenerMensajes(JSONObject p) throws JSONException {
        JSONObject chat = chatDe(p);
        int lector = p.getInt("id_remitente");
        JSONArray nuevos = new JSONArray();
        JSONArray mensajes = chat.getJSONArray("mensajes");
        for (int i = 0; i < mensajes.length(); i++) {
            JSONObject m = mensajes.getJSONObject(i);
            if (m.getInt("remitente") != lector && !m.getBoolean("entregado")) {
                m.put("entregado", true);
                JSONObject quien = asistente(m.getInt("remitente"));
                nuevos.put(new JSONObject().put("texto", m.getString("texto"))
                        .put("remitente", new JSONObject().put("id", quien.getInt("id")).put("nombre", quien.getString("nombre"))));
            }
        }
        chat.put(lector == chat.getInt("owner") ? "pendiente_owner" : "pendiente_invitado", 0);
        return nuevos;
    }

    private JSONArray conversaciones(int idAsistente) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject c : chats) {
            if (c.getInt("owner") == idAsistente || c.getInt("invitado") == idAsistente) {
                lista.put(new JSONObject().put("id", c.getInt("id"))
                        .put("owner", participante(c.getInt("owner"))).put("invitado", participante(c.getInt("invitado")))
                        .put("pendiente_owner", c.getInt("pendiente_owner")).put("pendiente_invitado", c.getInt("pendiente_invitado")));
            }
        }
        return lista;
    }

    private JSONObject chatDe(JSONObject p) throws JSONException {
        for (JSONObject c : chats) {
            int remitente = p.getInt("id_remitente");
            if (c.getInt("id") == p.getInt("id_chat") && (c.getInt("owner") == remitente || c.getInt("invitado") == remitente)) {
                return c;
            }
        }
        throw new Respuesta(404, new JSONObject().put("mensaje", "La conversación no existe."));
    }

    private JSONObject participante(int id) throws JSONException {
        JSONObject a = asistente(id);
        return new JSONObject().put("id", id).put("nombre", a.getString("nombre")).put("foto", a.opt("foto"))
                .put("empresa", new JSONObject().put("nombre", buscar("empresas", "id", a.getInt("empresa")).getString("nombre")));
    }

    private JSONObject perfil(JSONObject a) throws JSONException {
        JSONObject empresa = buscar("empresas", "id", a.getInt("empresa"));
        return new JSONObject().put("id", a.getInt("id")).put("nombre", a.getString("nombre"))
                .put("apellido", a.getString("apellido")).put("celular", a.getString("celular"))
                .put("email", a.getString("email")).put("cargo", a.getString("cargo")).put("foto", a.opt("foto"))
                .put("empresa", new JSONObject().put("id", empresa.getInt("id")).put("nombre", empresa.getString("nombre")));
    }

    private JSONArray filtrar(String tabla, String campo, int valor) {
        return new JSONArray(lista(tabla, campo, valor));
    }

    private List<JSONObject> lista(String tabla, String campo, int valor) {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray filas = datos.optJSONArray(tabla);
        for (int i = 0; i < filas.length(); i++) {
            JSONObject fila = filas.optJSONObject(i);
            if (fila.optInt(campo) == valor) {
                lista.add(fila);
            }
        }
        return lista;
    }

    private JSONObject buscar(String tabla, String campo, int valor) throws JSONException {
        return buscarEn(datos.getJSONArray(tabla), campo, valor);
    }

    private static JSONObject buscarEn(JSONArray filas, String campo, int valor) throws JSONException {
        for (int i = 0; i < filas.length(); i++) {
            if (filas.getJSONObject(i).getInt(campo) == valor) {
                return filas.getJSONObject(i);
            }
        }
        return null;
    }

    /** JSON bodies (Volley) and form bodies (AsyncHttpClient) both become one JSONObject. */
    private static JSONObject parametros(HttpExchange ex) throws IOException, JSONException {
        String cuerpo = new String(leer(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (cuerpo.startsWith("{")) {
            return new JSONObject(cuerpo);
        }
        JSONObject p = new JSONObject();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** The paths of files that the seed names: logos, banners, photos, memory files, audio. */
    private static List<String> rutasDeArchivos(String json) {
        List<String> rutas = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(/(?:media|media_cdn|audio)/[^\"]+)\"").matcher(json.replace("\\/", "/"));
        while (m.find()) {
            rutas.add(m.group(1));
        }
        return rutas;
    }

    /** Contents for a seeded file: a small PNG for images, a few bytes of its kind otherwise. */
    private static byte[] contenidoDe(String ruta) throws IOException {
        if (ruta.endsWith(".png") || ruta.endsWith(".jpg")) {
            java.awt.image.BufferedImage imagen = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(imagen, "png", out);
            return out.toByteArray();
        }
        byte[] bytes = new byte[4096];
        byte[] cabecera = ("archivo " + ruta).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(cabecera, 0, bytes, 0, cabecera.length);
        return bytes;
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** An answer with a status other than 200. */
    private static class Respuesta extends RuntimeException {
        final int estado;
        final Object cuerpo;

        Respuesta(int estado, Object cuerpo) {
            this.estado = estado;
            this.cuerpo = cuerpo;
        }
    }
}
