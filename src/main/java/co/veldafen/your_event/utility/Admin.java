/*
 * Checks the server for unread chat messages and raises a notification for each conversation whose
 * pending count has changed to a nonzero value. obtenerChats reads the current user id from the
 * local SnappyDB store and posts it to the conversation list endpoint. In the asynchronous
 * response it builds a Chat for each conversation from the other participant's data. Each chat's
 * pending count is compared with the count last stored under its id in the same store, and
 * mostrarNotificacion posts to the "masterevent" channel that MiAplicacion creates. The server
 * base URL is read from the "url" preference once, at construction.
 */
package co.veldafen.your_event.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import co.veldafen.your_event.NavigationActivity;
import co.veldafen.your_event.R;
import co.veldafen.your_event.entity.Chat;
import co.veldafen.your_event.webservices.Constantes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a plain helper: its methods work through the context given to the constructor, not
 * through an activity lifecycle of its own.
 */
public class Admin extends AppCompatActivity {
    String server;
    Context context;

    public Admin(Context context){
        this.context = context;
        this.server = Utility.obtener_preferencia(context, "url");
    }

    public void obtenerChats(final NotificationCompat.Builder mBuilder){
        Log.d("Prueba", "Entro aqui");
        try {
            // A missing "id_user" key makes getInt throw, and the outer catch then skips the
            // request entirely. The store is closed before the request because the response
            // arrives later and reopens it for each chat.
            DB snappydb = DBFactory.open(context, "EventyDB");
            final int id_user = snappydb.getInt("id_user");
            snappydb.close();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams parametros = new RequestParams();
            parametros.put("id_owner", id_user);
            // onSuccess runs later, after this method has returned; onFailure does nothing, so the
            // stored counts stay as they were and the next call compares against them again.
            client.post(server + Constantes.OBTENER_LISTA_CONVERSACIONES, parametros, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        JSONArray conversaciones = new JSONArray(response);
                        // The whole loop sits inside one JSONException handler, so a malformed
                        // entry stops the rest of the list, while earlier chats keep their
                        // notifications and stored counts.
                        for (int i = 0; i < conversaciones.length(); i++) {
                            Chat chat = new Chat();
                            JSONObject chat_room = conversaciones.getJSONObject(i);
                            // The chat id arrives as text; it becomes the key of the stored count
                            // and also the notification id.
                            int id_chat = Integer.parseInt(chat_room.getString("id"));
                            JSONObject owner = chat_room.getJSONObject("owner");
                            JSONObject invitado = chat_room.getJSONObject("invitado");
                            int pendiente_owner = chat_room.getInt("pendiente_owner");
                            int pendiente_invitado = chat_room.getInt("pendiente_invitado");

                            chat.setPendiente_invitado(pendiente_invitado+"");
                            chat.setPendiente_owner(pendiente_owner+"");

                            int owner_id = owner.getInt("id");
                            int invitado_id = invitado.getInt("id");
                            String nombre_invitado;
                            // Shows the participant who is not the current user, and orients the
                            // counts so that pendiente_invitado holds the server count for the
                            // current user's role. For example, user 7 in a chat owned by 7 takes
                            // the else branch: it gets the invitee's name and photo, and the
                            // server's pendiente_owner is moved into pendiente_invitado.
                            if (id_user != owner_id) {
                                JSONObject empresa = owner.getJSONObject("empresa");
                                String nombre_empresa = empresa.getString("nombre");
                                nombre_invitado = owner.getString("nombre");
                                String foto = owner.getString("foto");
                                // The photo URL is the server base, then Constantes.SERVER, then
                                // the path the server returned.
                                chat.setFoto(server + Constantes.SERVER + foto);
                                chat.setNombre_invitado(nombre_invitado);
                                chat.setEmpresa(nombre_empresa);
                                chat.setPendiente_owner(pendiente_owner + "");
                                chat.setPendiente_invitado(pendiente_invitado + "");
                                chat.setId_invitado(owner_id + "");
                                Log.d("Foto", server + Constantes.SERVER + foto);
                            } else {
                                JSONObject empresa = invitado.getJSONObject("empresa");
                                String nombre_empresa = empresa.getString("nombre");
                                nombre_invitado = invitado.getString("nombre");
                                String foto = invitado.getString("foto");
                                chat.setFoto(server + Constantes.SERVER + foto);
                                chat.setNombre_invitado(nombre_invitado);
                                chat.setEmpresa(nombre_empresa);
                                chat.setPendiente_owner(pendiente_invitado + "");
                                chat.setPendiente_invitado(pendiente_owner + "");
                                chat.setId_invitado(invitado_id + "");
                                Log.d("Foto", server + Constantes.SERVER + foto);
                            }
                            int mensajes_pendientes = Integer.parseInt(chat.getPendiente_invitado());
                            DB snappydb = null;
                            try {
                                snappydb = DBFactory.open(context, "EventyDB");
                                // Keys are chat ids as decimal text, so chat 15 is stored under
                                // "15". A key that was never stored makes getInt throw, which
                                // lands in the catch below with the store still open.
                                int pendientes_guardados = snappydb.getInt("" + id_chat);
                                // A changed count is stored, and notifies only when something is
                                // pending. For example, stored 2 and now 3 notifies and stores 3,
                                // stored 3 and now 0 only stores 0, and stored 3 and now 3 does
                                // nothing.
                                if (mensajes_pendientes != pendientes_guardados) {
                                    if (mensajes_pendientes > 0) {
                                        mostrarNotificacion(nombre_invitado, id_chat, context, mBuilder);
                                    }
                                    snappydb.putInt(""+id_chat, mensajes_pendientes);
                                }
                                snappydb.close();

                            } catch (SnappydbException e) {
                                // The store could not be opened: this chat is compared next time
                                if (snappydb == null) continue;
                                // No stored count for this chat yet: notify if something is
                                // pending, and store it
                                if (mensajes_pendientes > 0)
                                    mostrarNotificacion(nombre_invitado, id_chat, context, mBuilder);
                                try {
                                    snappydb.putInt(""+id_chat, mensajes_pendientes);
                                    snappydb.close();
                                } catch (SnappydbException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (SnappydbException e) {
        }

    }
    public void mostrarNotificacion(String nombre_invitado, int id, Context context, NotificationCompat.Builder mBuilder){
        //Crea el intent que abre la pantalla de navegacion
        Intent intentRoaster = new Intent(context, NavigationActivity.class);
        // The extra tells NavigationActivity which menu entry to open. NEW_TASK is needed to start
        // an activity from a context that is not an activity, and CLEAR_TASK replaces any existing
        // task.
        intentRoaster.putExtra("menuFragment", "favoritesMenuItem");
        intentRoaster.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and identical intents make every chat's notification share one
        // PendingIntent, so all of them open the same screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentRoaster, 0);

        mBuilder = new NotificationCompat.Builder(context, "masterevent")
                .setSmallIcon(R.mipmap.master_event_ic_launcher)
                .setContentTitle("Mensaje de " + nombre_invitado)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Using the chat id as the notification id keeps one notification per chat: a new message
        // in chat 15 replaces the earlier notification for chat 15.
        notificationManager.notify(id, mBuilder.build());
    }
}
