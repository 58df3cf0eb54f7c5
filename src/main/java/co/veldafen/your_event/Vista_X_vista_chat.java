package co.veldafen.your_event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.entity.Chat;
import co.veldafen.your_event.entity.CircularTextView;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.vista_menu.CircleTransform;
import co.veldafen.your_event.webservices.Constantes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vista_X_vista_chat extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String server;
    private View view;
    ListView lista_chats;
    private ArrayList<Chat> chats = new ArrayList<>();
    boolean flag = true;
    NotificationCompat.Builder builder;
    ProgressDialog dialog;
    int id_invitado;
    private String nombreEvento;
    Chat chat = new Chat();
    String menuFragment;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("","");

        Admin admin = new Admin(getActivity());
        admin.obtenerChats(builder);
        view = inflater.inflate(R.layout.vista_x, container, false);
        server = Utility.obtener_preferencia(getContext(),"url");

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            id_invitado = bundle.getInt("id_asistente");
            nombreEvento = bundle.getString("nombre");
            menuFragment = bundle.getString("menuFragment");
            getActivity().setTitle(nombreEvento);
        }

        Utility.loadFont(view, getContext());
        getActivity().setTitle("Chats");
        lista_chats = (ListView) view.findViewById(R.id.lv_chats);

        dialog = ProgressDialog.show(getActivity(), "", "Por favor espere...", true);
        dialog.show();
        if(menuFragment != null){
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), NavigationActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
        }
        return view;

    }

    @Override
    public void onResume() {

        obtenerChats(0);
        super.onResume();
    }

    /**
     * Obtiene la lista de conversaciones desde el servidor
     */

    public void obtenerChats(final int valor){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id_owner",id_invitado);

        client.post(server + Constantes.OBTENER_LISTA_CONVERSACIONES, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The screen was left before the answer: there is no list to fill
                if (getActivity() == null) return;
                //Borrar todo lo viejo para que no se duplique el listado, aunque dos pedidos se crucen
                chats.clear();
                JSONArray jsonArray = null;
                String dato = new String(responseBody);
                Chat chat_nuevo;
                try {
                    jsonArray = new JSONArray(dato);
                    for(int i=0; i < jsonArray.length(); i++){
                        chat_nuevo = new Chat();
                        JSONObject object = jsonArray.getJSONObject(i);
                        Log.d("PRUEBA", "ID del chat "  + object.getString("id"));
                        chat_nuevo.setId_chat(object.getString("id"));
                        JSONObject owner = object.getJSONObject("owner");
                        JSONObject invitado = object.getJSONObject("invitado");
                        int pendiente_owner = jsonArray.getJSONObject(i).getInt("pendiente_owner");
                        int pendiente_invitado = jsonArray.getJSONObject(i).getInt("pendiente_invitado");

                        chat_nuevo.setPendiente_invitado("" + pendiente_invitado);
                        chat_nuevo.setPendiente_owner("" + pendiente_owner);

                        int id_owner = owner.getInt("id");
                        int id_chat_invitado = invitado.getInt("id");

                        if (id_invitado != id_owner) {
                            JSONObject  empresa_owner = owner.getJSONObject("empresa");
                            String empresa = empresa_owner.getString("nombre");
                            String nombre = owner.getString("nombre");
                            String foto = owner.getString("foto");
                            chat_nuevo.setFoto(server + Constantes.SERVER + foto);
                            chat_nuevo.setNombre_invitado(nombre);
                            chat_nuevo.setEmpresa(empresa);
                            chat_nuevo.setPendiente_owner(""+ pendiente_owner);
                            chat_nuevo.setPendiente_invitado(""+ pendiente_invitado);
                            chat_nuevo.setId_invitado(""+ id_owner);
                            Log.d("Foto", server + Constantes.SERVER + foto);
                        } else {
                            JSONObject  empresa_invitado = invitado.getJSONObject("empresa");
                            String empresa = empresa_invitado.getString("nombre");
                            String nombre = invitado.getString("nombre");
                            String foto = invitado.getString("foto");
                            chat_nuevo.setFoto(server + Constantes.SERVER + foto);
                            chat_nuevo.setNombre_invitado(nombre);
                            chat_nuevo.setEmpresa(empresa);
                            chat_nuevo.setPendiente_owner(""+ pendiente_invitado);
                            chat_nuevo.setPendiente_invitado(""+ pendiente_owner);
                            chat_nuevo.setId_invitado(""+ id_chat_invitado);
                            Log.d("Foto", server+ Constantes.SERVER + foto);
                        }
                        chats.add(chat_nuevo);

                    }

                    lista_chats.setAdapter(new AdapterChat(getActivity()));
                    if(valor == 1){
                        lista_chats.setSelection(lista_chats.getAdapter().getCount() - 1);
                    }
                    lista_chats.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                            Intent intent = new Intent(getActivity(), Chat_activity.class);
                            intent.putExtra("id_owner",""+ id_invitado);
                            intent.putExtra("id_invitado",""+ chats.get(pos).getId_invitado());
                            intent.putExtra("nombre_invitado",chats.get(pos).getNombre_invitado());
                            startActivity(intent);
                        }

                    });
                    dialog.cancel();

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.cancel();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(dialog != null) dialog.cancel();
            }
        });
    }



    /**
     * Adaptador para mostrar los encabezados de los chats
     */

    class AdapterChat extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;

        public AdapterChat(Context context){
            this.context = context;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return chats.size();
        }

        @Override
        public Object getItem(int i) {
            return chats.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View viewHolder = layoutInflater.inflate(R.layout.layout_chat,null);
            TextView tv_nombre = (TextView)viewHolder.findViewById(R.id.tv_nombre);
            TextView tv_empresa = (TextView)viewHolder.findViewById(R.id.tv_empresa);
            CircularTextView tv_mis_pendientes = (CircularTextView)viewHolder.findViewById(R.id.tv_mis_pendientes);
            tv_mis_pendientes.setStrokeWidth(1);
            tv_mis_pendientes.setStrokeColor("#ffffff");
            tv_mis_pendientes.setSolidColor("#1567D2");
            ImageView iv_persona = (ImageView)viewHolder.findViewById(R.id.image_persona);
            String nombre = chats.get(position).getNombre_invitado();
            int mis_pendientes = Integer.parseInt(chats.get(position).getPendiente_invitado());
            tv_nombre.setText(nombre);
            tv_empresa.setText(chats.get(position).getEmpresa());
            if(chats.get(position).getFoto().equals(server + Constantes.SERVER + "null")){
                Picasso.with(getActivity()).load(R.drawable.vista_8_example_perfil).transform(new CircleTransform()).into(iv_persona);
            }else {
                Picasso.with(getActivity()).load(chats.get(position).getFoto()).transform(new CircleTransform()).into(iv_persona);
            }
            if (mis_pendientes == 0)
            {
                tv_mis_pendientes.setText("0");
            }
            else if(mis_pendientes == 1)
            {
                tv_mis_pendientes.setText(chats.get(position).getPendiente_invitado());

            }else{
                tv_mis_pendientes.setText(chats.get(position).getPendiente_invitado());

            }
            return viewHolder;
        }
    }
}
