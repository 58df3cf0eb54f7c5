/*
 * Shows the conversations of one attendee as a list of photos and names. onCreateView reads the
 * server base URL from a stored preference and the attendee id from the fragment arguments, then
 * calls cargarChats, which posts that id to the conversation-list endpoint. The JSON array in the
 * response becomes Chat objects in chats, and from those the success callback builds matching
 * photo and name arrays for the list adapter. server and id_asistente must both be set before
 * cargarChats runs, because the request is built from them.
 */
package co.veldafen.your_event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.veldafen.your_event.adapter.Vista_15_chat_adapter;
import co.veldafen.your_event.entity.Chat;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vista_15_Chat extends Fragment {
    ListView listView_chats;
    private ArrayList<Chat> chats = new ArrayList<>();
    /**
     * Reassigned once per row while parsing, so after a load it holds the last conversation built.
     */
    Chat chat = new Chat();
    /**
     * Stays 0 when the fragment has no arguments, and 0 is then sent as id_owner.
     */
    private int id_asistente;
    String server;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public Vista_15_Chat() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.vista_15, container , false);

        // Read before cargarChats is called, because the request URL and every photo URL start
        // with this value.
        server = Utility.obtener_preferencia( getContext(), "url");


        Bundle bundle = getArguments();
        if ( bundle != null) {
            // getInt gives 0 when the bundle has no "id_asistente" key.
            int value = bundle.getInt("id_asistente");
            Toast.makeText(getContext(), "Se encontraron argumentos " + value, Toast.LENGTH_SHORT).show();
            id_asistente = value;
        }
        Utility.loadFont(view, getContext());
        listView_chats = view.findViewById(R.id.vista_15_listview_chats);
        // Called only after listView_chats is found, because the success callback sets the adapter
        // on it.
        cargarChats();
        return view;
    }

    public void cargarChats() {
        AsyncHttpClient conexion = new AsyncHttpClient();
        RequestParams data = new RequestParams();
        data.put("id_owner", id_asistente);

        // The request runs asynchronously, so onCreateView returns the view before the list is
        // filled.
        conexion.post( server + Constantes.OBTENER_LISTA_CONVERSACIONES, data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)  {
                try {
                    // The body must be a top-level JSON array; anything else throws JSONException
                    // and the adapter is left unchanged.
                    JSONArray arreglo = new JSONArray (new String(responseBody));
                    // Cleared first, so calling cargarChats again does not append the same
                    // conversations a second time.
                    chats.clear();
                    for (int i = 0; i < arreglo.length(); i++) {
                        JSONObject row = arreglo.getJSONObject(i);
                        // get chat structure
                        String chat_id = arreglo.getJSONObject(i).getString("id");
                        JSONObject nivel1_owner = row.getJSONObject("owner");
                        JSONObject nivel1_invitado = row.getJSONObject("invitado");
                        int owner_id = nivel1_owner.getInt("id");
                        int invitado_id = nivel1_invitado.getInt("id");

                        String pendiente_owner = arreglo.getJSONObject(i).getString("pendiente_owner");
                        String pendiente_invitado = arreglo.getJSONObject(i).getString("pendiente_invitado");

                        // The other party is the owner unless id_asistente owns the chat.
                        JSONObject otro = nivel1_invitado;
                        // For example, with id_asistente 7, a chat owned by 7 shows the guest,
                        // while a chat owned by 12 shows owner 12.
                        if ( id_asistente != owner_id ) {
                            JSONObject empresa = nivel1_owner.getJSONObject("empresa");
                            otro = nivel1_owner;
                        }

                        // Cada conversacion necesita su propio objeto
                        chat = new Chat();
                        chat.setId_chat(chat_id);
                        chat.setNombre_invitado(otro.getString("nombre"));
                        // The photo URL is built from three parts: the server preference, then
                        // Constantes.SERVER, then the relative "foto" path from the other party.
                        chat.setFoto(server + Constantes.SERVER + otro.getString("foto"));
                        chat.setPendiente_owner( pendiente_owner);
                        chat.setPendiente_invitado( pendiente_invitado );
                        //Agregar conversacion a ArrayList Global
                        chats.add(chat);
                    }
                    // Both arrays follow the order of chats, so fotos[i] and nombres[i] always
                    // describe the same conversation.
                    String[] fotos = new String[chats.size()];
                    String[] nombres = new String[chats.size()];
                    for (int i = 0; i < chats.size(); i++) {
                        fotos[i] = chats.get(i).getFoto();
                        nombres[i] = chats.get(i).getNombre_invitado();
                    }
                    // A new adapter replaces the old one on every successful load.
                    listView_chats.setAdapter(new Vista_15_chat_adapter(getContext(), fotos, nombres));
                }
                catch ( JSONException e )
                {
                    // A bad row stops the loop, so chats keeps only the rows parsed before it and
                    // the list view is not updated.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }


}
