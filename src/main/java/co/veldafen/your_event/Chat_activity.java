/*
 * Runs a two-person chat screen between the users whose ids arrive as id_owner and id_invitado in
 * the launching intent. onCreate asks the server to create the chat. A success yields a new chat
 * id, while an error response with a body is read as the chat that already exists. Once the id is
 * known, the send button is wired and MiTareaAsincrona calls obtener_mensajes about once a second
 * on the main thread. Fetched and sent messages are appended to the shared mensajes list, stored
 * as JSON in a SharedPreferences file keyed by id_invitado, and shown through AdapterMensaje,
 * which reads that list directly.
 */
package co.veldafen.your_event;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.veldafen.your_event.entity.Chat;
import co.veldafen.your_event.entity.Mensaje;
import co.veldafen.your_event.utility.Navigator;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chat_activity extends AppCompatActivity {

    Button btn_enviar;
    String id_owner,id_invitado;
    EditText editText_mensaje;
    /**
     * AdapterMensaje reads this field on every call, so code that reassigns or grows it then sets
     * a new adapter to redraw the list.
     */
    List<Mensaje> mensajes = new ArrayList<>();
    ListView lv_mensajes=null;
    //hilo
    private MiTareaAsincrona miTareaAsincrona = new MiTareaAsincrona();
    /**
     * Set once onStop has run; onDestroy cancels the task only when it is true, and by then the
     * task held may be the one onRestart started.
     */
    boolean flag = false;
    /**
     * Chat id from the server, null until a crearChat response arrives; every poll of
     * obtener_mensajes sends this field.
     */
    String id_chat;
    Chat chat;
    /**
     * True until the first failed fetch of messages. That failure shows the cached messages once
     * and clears it, so later failures leave the screen unchanged.
     */
    boolean creoChat=true;
    /**
     * Display name stamped on messages this user sends, taken from the intent extra
     * nombre_asistente.
     */
    String nombre_asistente;
    /**
     * Base URL read from the preference url; each endpoint constant from Constantes is appended to
     * it.
     */
    String server;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(flag){
            this.miTareaAsincrona.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cancel(true) interrupts the sleeping worker thread, and the loop in doInBackground ends
        // once isCancelled turns true.
        this.miTareaAsincrona.cancel(true);
        flag =true;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // A cancelled AsyncTask cannot be executed again, so polling resumes with a fresh
        // instance.
        this.miTareaAsincrona = new MiTareaAsincrona();
        this.miTareaAsincrona.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops polling when the user leaves with the back button.
        this.miTareaAsincrona.cancel(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_activity);
        btn_enviar = findViewById(R.id.btn_enviar_mensaje);
        lv_mensajes=findViewById(R.id.lv_mensajes);
        server = Utility.obtener_preferencia(getApplicationContext(),"url");
        Utility.loadFont(this,getApplicationContext());
        // getExtras() is used without a null check, so the launching intent must carry these
        // extras.
        id_owner = getIntent().getExtras().getString("id_owner");
        id_invitado = getIntent().getExtras().getString("id_invitado");
        nombre_asistente = getIntent().getExtras().getString("nombre_asistente");
        editText_mensaje = findViewById(R.id.editext_texto_mensaje);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Splits the screen width 90/10 between input and button; a 1080 px display gives 972 and
        // 108 px, the casts dropping any fraction.
        editText_mensaje.setWidth((int)(display.getWidth()*0.9));
        btn_enviar.setWidth((int)(display.getWidth()*0.1));

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_action_bar));
        // Alpha runs from 0 to 255, so 228 leaves the action bar about 89% opaque.
        colorDrawable.setAlpha(228);
        getSupportActionBar().setBackgroundDrawable(colorDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // String concatenation turns a missing nombre_invitado into the text "null" instead of
        // throwing.
        getSupportActionBar().setTitle(""+getIntent().getExtras().getString("nombre_invitado"));

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed on entry; ADJUST_PAN then pans the window instead of resizing
        // it when the keyboard opens.
        imm.hideSoftInputFromWindow(editText_mensaje.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The send button, the first load and polling are all set up from this call's response
        // handlers.
        crearChat();

    }

    private void crearChat(){
        Log.i("PRUEBA","Entra al metodo del chat");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id_owner",id_owner);
        params.put("id_invitado",id_invitado);
        // Success and failure take separate setup paths. Each path that parses its body ends with
        // a chat id, a send listener and polling.
        client.post(server+ Constantes.CREAR_CHAT, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    AlertDialog.Builder builder =new AlertDialog.Builder(Chat_activity.this,R.style.MyDialogTheme);
                    builder.setMessage("Acabas de iniciar una nueva conversación, tambien puedes seguirla desde la opción CHAT. ");
                    builder.setTitle("Conversación creada");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Aceptar.",
                            null);
                    AlertDialog dialog =builder.create();
                    dialog.show();
                    // The success body is one JSON object whose id_chat names the new chat. A
                    // parse error ends the handler here, before the listener and polling are set
                    // up.
                    JSONObject json = new JSONObject(new String(responseBody));
                    id_chat = json.getString("id_chat");
                    // Sending is wired only after id_chat is known. Empty text just shows a toast,
                    // and the field is cleared in both cases.
                    btn_enviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String texto=editText_mensaje.getText().toString();
                            if(texto.equals("")){
                                Toast.makeText(getApplicationContext(),"Por favor ingrese texto", Toast.LENGTH_SHORT).show();
                            }else {
                                enviar_mensaje(texto,id_chat);
                            }
                            editText_mensaje.setText("");

                        }
                    });
                    Log.i("PRUEBA","id del chat: "+id_chat);
                    // An AsyncTask runs only once; a second execute() on the same instance throws
                    // IllegalStateException, so a task that onRestart already started is kept.
                    if (miTareaAsincrona.getStatus() == AsyncTask.Status.PENDING) miTareaAsincrona.execute();
                }catch (JSONException e)
                {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try{
                    // the chat already exists: the server answers with its data. A network error
                    // brings no body at all.
                    if (responseBody == null) throw new JSONException("sin respuesta");
                    // The body is a JSON array; only its first element is read, and its id, owner
                    // and invitado fields fill the Chat.
                    JSONArray json = new JSONArray(new String(responseBody));
                    Log.i("PRUEBA","Chat Ya existe");
                    chat = new Chat();
                    chat.setId_chat(json.getJSONObject(0).getString("id"));
                    chat.setId_owner(json.getJSONObject(0).getString("owner"));
                    chat.setId_invitado(json.getJSONObject(0).getString("invitado"));
                    id_chat = chat.getId_chat();
                    // Shows the cached conversation at once, before the server fetch below
                    // returns, and scrolls to its last row.
                    mensajes = loadSharedPreferences(getApplicationContext(),id_invitado);
                    lv_mensajes.setAdapter(new AdapterMensaje(getBaseContext()));
                    lv_mensajes.setSelection(lv_mensajes.getAdapter().getCount() - 1);
                    // obtener_mensajes posts the id_chat field, which was set just above to the
                    // same value.
                    obtener_mensajes(chat.getId_chat());
                    Log.i("PRUEBA","Id del chat: "+chat.getId_chat());
                    if (miTareaAsincrona.getStatus() == AsyncTask.Status.PENDING) miTareaAsincrona.execute();
                    btn_enviar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String texto=editText_mensaje.getText().toString();
                            if(texto.equals("")){
                                Toast.makeText(getApplicationContext(),"Por favor ingrese texto", Toast.LENGTH_SHORT).show();
                            }else {
                                // Uses the id of the Chat parsed above, which equals id_chat.
                                enviar_mensaje(texto,chat.getId_chat());
                            }
                            editText_mensaje.setText("");

                        }
                    });
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"No se pudo abrir la conversación", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks the server for the chat's messages, appends every returned one to the cached list,
     * writes the whole list back to preferences and redraws the list.
     */
    public void obtener_mensajes(String chatId){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id_remitente",id_owner);
        params.put("id_chat",id_chat);
        Log.d("Prueba","URL SERVER "+server+ Constantes.OBTENER_MENSAJES);
        client.post(server+ Constantes.OBTENER_MENSAJES, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Log.i("PRUEBA","Obtuvo mensajes correctamente");
                    // Starts from the stored list each time, so the server's messages are added
                    // onto what is cached, not onto the in-memory copy.
                    mensajes = loadSharedPreferences(getApplicationContext(),id_invitado);
                    JSONArray json = new JSONArray(new String(responseBody));
                    for(int i=0;i<json.length();i++){
                        JSONObject remitente=json.getJSONObject(i).getJSONObject("remitente");
                        String nombre= remitente.getString("nombre");
                        // The numeric sender id becomes a string (7 gives "7"), so AdapterMensaje
                        // can compare it with id_owner and id_invitado.
                        String id_remitente=remitente.getInt("id")+"";
                        String texto = json.getJSONObject(i).getString("texto");
                        Mensaje mensaje=new Mensaje();
                        mensaje.setTexto(texto);
                        mensaje.setId_remitente(id_remitente);
                        mensaje.setNombre_remitente(nombre);
                        mensajes.add(mensaje);
                    }
                    //GUARDAMOS ESTO EN PREFERENCES
                    saveSharedPreferences(getApplicationContext(),mensajes,id_invitado);
                    //esto es para que abajo me mande los ultimos mensajes
                    lv_mensajes.setAdapter(new AdapterMensaje(getBaseContext()));
                    // Setting a new adapter redraws the list, and selecting count - 1 scrolls to
                    // the newest message: with 10 messages, the row at index 9.
                    lv_mensajes.setSelection(lv_mensajes.getAdapter().getCount() - 1);
                    Log.i("PRUEBA","Obtuvo mensajes correctamente");

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("Prueba","Hubo algo al obtener mensajes  id chat: "+id_chat+" code: "+statusCode);
                // A failed fetch leaves the list as it is, except on the first failure, which
                // falls back to the cache.
                if(creoChat) {
                    mensajes = loadSharedPreferences(getApplicationContext(),id_invitado);
                    lv_mensajes.setAdapter(new AdapterMensaje(getBaseContext()));
                    lv_mensajes.setSelection(lv_mensajes.getAdapter().getCount() - 1);
                    creoChat = false;
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Hands the home item to Navigator.navigateToChats with id_owner and consumes the
            // event.
            case android.R.id.home:
                Navigator navigator=new Navigator();
                navigator.navigateToChats(Chat_activity.this,id_owner);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The message joins the list and the cache only after the server accepts it. A failure is only
     * logged, and the click handler has already cleared the text field.
     */
    public void enviar_mensaje(final String texto, final String id_chat){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id_remitente",id_owner);
        params.put("id_chat",id_chat);
        params.put("texto",texto);
        client.post(server+ Constantes.ENVIAR_MENSAJE, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("PRUEBA","Mensaje enviado correctamente");
                Mensaje mensaje=new Mensaje();
                // Local copies carry id_owner as sender, so AdapterMensaje right-aligns them, and
                // nombre_asistente as the shown name.
                mensaje.setId_remitente(id_owner);
                mensaje.setId_chat(id_chat);
                mensaje.setTexto(texto);
                mensaje.setNombre_remitente(nombre_asistente);
                mensajes.add(mensaje);
                // The cache key is id_invitado, the same key every loadSharedPreferences call in
                // this class uses.
                saveSharedPreferences(getApplicationContext(),mensajes,id_invitado);
                lv_mensajes.setAdapter(new AdapterMensaje(getBaseContext()));
                lv_mensajes.setSelection(lv_mensajes.getAdapter().getCount() - 1);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("PRUEBA","No se pudo enviar mensaje");
            }
        });
    }
    /**
     * Renders the outer mensajes list without copying it. getView inflates a fresh row for each
     * position rather than reusing convertView.
     */
    class AdapterMensaje extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public AdapterMensaje(Context aContext){
            context = aContext;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mensajes.size();
        }

        @Override
        public Object getItem(int position) {
            return mensajes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are styled by sender: id_owner on the right with white text, id_invitado on the
            // left, and any other sender keeps the layout's defaults.
            ViewGroup viewGroup = (ViewGroup)layoutInflater.inflate(R.layout.layout_mensajes, null);
            TextView texto =(TextView)viewGroup.findViewById(R.id.tv_texto);
            texto.setText(mensajes.get(position).getTexto());
            if(mensajes.get(position).getId_remitente().equals(id_owner)){
                texto.setTextColor(Color.WHITE);
                texto.setBackgroundResource(R.drawable.border_edittext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
                texto.setLayoutParams(params);
                // measure(0, 0) passes an UNSPECIFIED spec, which gives the text's natural height;
                // short bubbles are then raised below.
                texto.measure(0, 0);       //must call measure!
                if(texto.getMeasuredHeight()<60){
                    // getLayoutParams() returns the params object set just above, so a bubble
                    // measured under 60 px gets height 120, and that value survives the second
                    // setLayoutParams.
                    texto.getLayoutParams().height = 120;
                }
                // Puts a 12 px margin on every side of each bubble.
                params.setMargins(12,12 ,12,12 );
                texto.setLayoutParams(params);
                texto.invalidate();

            }else if(mensajes.get(position).getId_remitente().equals(id_invitado)){
                // The guest's bubble keeps the layout's text color and only changes background and
                // alignment.
                texto.setBackgroundResource(R.drawable.border_edittexte);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.LEFT;
                texto.setLayoutParams(params);
                texto.measure(0, 0);
                if(texto.getMeasuredHeight()<60){
                    texto.getLayoutParams().height = 120;
                }

                params.setMargins(12,12 ,12,12 );
                texto.setLayoutParams(params);
                texto.invalidate();
            }
            return viewGroup;
        }
    }
    /**
     * Overwrites the whole stored list with its Gson JSON under key myJson, in the private file
     * named MENSAJES plus the given key. commit writes synchronously before returning.
     */
    public static void saveSharedPreferences(Context context,List<Mensaje> mensajes,String nombre_asistente) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("MENSAJES"+nombre_asistente,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mensajes);
        editor.putString("myJson", json);
        editor.commit(); // commit changes
    }
    /**
     * Returns an empty list when nothing is stored under myJson. Otherwise Gson rebuilds
     * List<Mensaje> through a TypeToken, because a plain List.class would lose the element type.
     */
    public static List<Mensaje> loadSharedPreferences(Context context,String nombre_asistente) {
        List<Mensaje> list=new ArrayList<>();
        SharedPreferences sharedPreferences = context.
                getSharedPreferences("MENSAJES"+nombre_asistente, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("myJson", "");
        if (json.isEmpty()) {
            list = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<Mensaje>>() {
            }.getType();
            list = gson.fromJson(json, type);
        }
        return list;
    }
    /*******************************HILO**************************************************************/
    private void tiempo_espera(){
        try {
            // One-second pause between polls. An interrupt from cancel(true) cuts it short and is
            // ignored, leaving isCancelled to end the loop.
            Thread.sleep(1000);
        } catch (InterruptedException e) {}
    }

    //creamos la clase de nuestro hilo que extiende de AsyncTask
    private class MiTareaAsincrona extends AsyncTask<Object, Object, Void> {

        public MiTareaAsincrona() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Object... obj) {
            // The condition is checked after each poll, so a cancel that arrives during the sleep
            // still posts one more fetch.
            do {
                tiempo_espera(); //esperamos un tiempo
                solicitarPeticionServidor(); //hacemos la llamada al webservice
            } while (!isCancelled());
            // The task returns nothing; all its work happens through the posted fetches.
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... obj) {

        }

    }
    /**
     * Posts the fetch to the main thread's Looper because the polling loop runs on a background
     * thread, and obtener_mensajes updates views that may only be touched on the UI thread.
     */
    public void solicitarPeticionServidor(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Passes the current id_chat, which stays null while no crearChat response has set
                // it.
                obtener_mensajes(id_chat);
            }
        });
    }




}
