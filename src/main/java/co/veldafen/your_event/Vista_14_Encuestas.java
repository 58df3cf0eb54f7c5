/*
 * Runs a one-question-per-page poll for an activity and shows sponsor logos. onCreateView reads
 * the activity id and sponsor list from the arguments, loads the ids of questions already voted
 * from a per-activity preference file, shows a progress dialog and calls cargarEncuesta.
 * procesarRespuesta builds Encuesta objects for the questions not yet voted. initViews then adds a
 * closing thank-you page, fills the ViewPager and wires the single button that votes and moves
 * forward. Each successful vote in enviarVoto appends the question id to preguntasGuardas and
 * saves it, so that question is skipped on the next load.
 */
package co.veldafen.your_event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.veldafen.your_event.adapter.Vista_6_PageAdapter;
import co.veldafen.your_event.entity.Encuesta;
import co.veldafen.your_event.entity.Opcion;
import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.utility.Admin;
import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Vista_14_Encuestas#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Vista_14_Encuestas extends Fragment {

    /**
     * Root view; initViews and cargarPatrocinadores look up their widgets in it.
     */
    private View view;

    private int actividad_id;

    ViewPager viewPager;

    /**
     * Questions in page order; createPageList appends the closing page to its end, so its size is
     * the page count and each index matches a ViewPager position.
     */
    private List<Encuesta> encuestas;

    private List<Patrocinador> listPatrocinadores;

    /**
     * Ids of questions already voted in this activity, kept as strings; read once in onCreateView,
     * then appended to and saved by each successful vote.
     */
    private List<String> preguntasGuardas = new ArrayList<>();

    /**
     * Shown while the question list loads; dismissed at the end of procesarRespuesta and cancelled
     * on a request error.
     */
    private ProgressDialog dialog;

    /**
     * Votes go through this client, while the question list uses the Volley queue.
     */
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    /**
     * Shows "Pregunta: n de N", where N counts only real questions, not the closing page.
     */
    TextView textView_contador;


    NotificationCompat.Builder builder;

    String server;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public Vista_14_Encuestas() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Vista_14_Encuestas.
     */
    public static Vista_14_Encuestas newInstance(String param1, String param2) {
        Vista_14_Encuestas fragment = new Vista_14_Encuestas();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vista_14, container, false);

        textView_contador = (TextView) view.findViewById(R.id.tv_contador);

        Admin admin = new Admin(getActivity());
        admin.obtenerChats(builder);
        server = Utility.obtener_preferencia(getContext(), "url");


        Utility.loadFont(view, getContext());

        Bundle bundle=getArguments();
        if(bundle!=null){
            actividad_id = bundle.getInt("id_actividad");
            // Sponsors arrive as a Serializable list; cargarPatrocinadores iterates it right away,
            // so any bundle given must carry it.
            listPatrocinadores= (List<Patrocinador>) bundle.getSerializable("patrocinadores");
            cargarPatrocinadores();
        }

        try{
            // Reads the saved ids for this activity; any exception is swallowed and leaves the
            // empty list from the field initializer.
            preguntasGuardas = loadSharedPreferences(getContext(), ""+actividad_id);
        }catch (Exception e){}

        viewPager = (ViewPager) view.findViewById(R.id.vista_14_viewPager);

        // Indeterminate progress dialog with an empty title; it stays up until procesarRespuesta
        // or the error listener closes it.
        dialog = ProgressDialog.show(getActivity(), "", "Por favor espere...", true);
        dialog.show();

        cargarEncuesta();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * POSTs {id_actividad} to LISTA_PREGUNTAS_ENCUESTA with a 5000 ms timeout and 3 retries; on
     * success the array goes to procesarRespuesta, on error the progress dialog is closed and no
     * pages are built.
     */
    public void cargarEncuesta(){
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_actividad", actividad_id);

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, server + Constantes.LISTA_PREGUNTAS_ENCUESTA,jsonObject, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        procesarRespuesta(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(VolleyLog.TAG, "onErrorResponse: ", error);

                    if (dialog!=null){
                        dialog.cancel();
                    }
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    3,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh encuestas list; each item needs id, texto and an opcion_set array whose
     * entries have id and texto. E.g. ids 4, 5 and 6 from the server with "5" saved leave
     * questions 4 and 6. An empty array still reaches initViews, which then shows the no-questions
     * state.
     */
    private void procesarRespuesta(JSONArray array) throws JSONException {

        encuestas = new ArrayList<Encuesta>();

        if (array.length()>0){

            for(int i = 0; i < array.length(); i++){
                JSONObject object = array.getJSONObject(i);

                int id = object.getInt("id");

                // Questions already answered are skipped
                if (!validarEncuesta(id,preguntasGuardas)){

                    String encuesta = object.getString("texto");

                    JSONArray jsonArray = object.getJSONArray("opcion_set");

                    List<Opcion> opciones = new ArrayList<>();

                    for(int positionJsonArray=0; positionJsonArray < jsonArray.length(); positionJsonArray++){
                        JSONObject jsonObject = jsonArray.getJSONObject(positionJsonArray);

                        int idOpcion = jsonObject.getInt("id");
                        String opcion = jsonObject.getString("texto");

                        Opcion o = new Opcion(idOpcion, opcion);

                        opciones.add(o);
                    }

                    Encuesta e = new Encuesta(id, encuesta, opciones);

                    encuestas.add(e);
                }
            }
        }

        initViews();

        dialog.dismiss();

    }

    /**
     * Linear search that parses each saved string as an int and compares it with id; e.g. saved
     * ["4","9"] and id 9 returns true. A non-numeric entry would throw NumberFormatException.
     */
    public boolean validarEncuesta(int id, List<String> preguntasGuardas){

        for (String s : preguntasGuardas){
            if (id==Integer.parseInt(s)){
                return true;
            }
        }

        return false;
    }

    private void initViews() {

        // createPageList must run first since it appends the closing page that the size checks
        // below count.
        Vista_6_PageAdapter adapter = new Vista_6_PageAdapter();
        adapter.setData(createPageList());

        viewPager.setAdapter(adapter);

        // Consumes every touch on the pager so swiping cannot change pages; only the button moves
        // forward, keeping actualPage in step with the votes sent.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final Button buttonSiguiente = (Button) view.findViewById(R.id.vista_14_button_siguiente);

        // Size 1 means only the closing page exists, because every question was already answered
        // or none came back. createPageList built no pages then, so the button, image and counter
        // are hidden and tv_noPreguntas stays visible.
        if(encuestas.size()==1){
            buttonSiguiente.setVisibility(View.GONE);
            view.findViewById(R.id.imageView).setVisibility(View.GONE);
            textView_contador.setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.tv_noPreguntas).setVisibility(View.GONE);
            buttonSiguiente.setVisibility(View.VISIBLE);
            view.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
            // Page count minus one is the number of real questions; e.g. 3 questions give 4 pages
            // and "Pregunta: 1 de 3".
            textView_contador.setText("Pregunta: "+(viewPager.getCurrentItem()+1)+" de "+((viewPager.getAdapter().getCount() -1)));
            if ((viewPager.getAdapter().getCount()-1)>0){
                buttonSiguiente.setText("Siguientes");
            }
        }

        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final int actualPage = viewPager.getCurrentItem();
                // Read before moving so the vote goes to the question on the page being left.
                int id_pregunta = encuestas.get(actualPage).getId();

                final int siguientePage = actualPage + 1;
                final int pages = viewPager.getAdapter().getCount()-1;

                // Shows the number of the page about to be shown; e.g. leaving page 0 with 3
                // questions shows "Pregunta: 2 de 3".
                textView_contador.setText("Pregunta: "+(actualPage+2)+" de "+((viewPager.getAdapter().getCount() -1)));

                Log.i("Prueba", "Pagina actual"+actualPage);
                Log.i("Prueba", "Paginas Totales"+pages);

                // On the first page the vote is sent before moving; later pages move first and
                // then vote.
                if ( actualPage == 0 ){
                    enviarVoto(id_pregunta);
                    Log.i("Prueba", "Paginas actual "+actualPage);
                    if(pages>0){
                        viewPager.setCurrentItem(siguientePage);
                        Log.i("Prueba", "Paginas actual "+siguientePage);
                        // Reaching index pages means the closing page is now shown, so the counter
                        // is hidden and the button becomes Finalizar; with 1 question this happens
                        // on the first click.
                        if(siguientePage == pages){
                            textView_contador.setVisibility(View.GONE);
                            buttonSiguiente.setText("Finalizar");
                        }
                    }else{
                        getActivity().onBackPressed();
                    }
                }else{
                    Log.i("Prueba", "Paginas actual "+actualPage);
                    // Trace with 3 questions (pages = 3): clicks on pages 1 and 2 each move and
                    // vote, and the move to page 3 switches the button to Finalizar.
                    if(actualPage < pages){
                        viewPager.setCurrentItem(siguientePage);
                        enviarVoto(id_pregunta);
                        if(siguientePage == pages){
                            buttonSiguiente.setText("Finalizar");
                            textView_contador.setVisibility(View.GONE);
                        }

                    }else{
                        // Finalizar on the closing page closes the screen through the back action.
                        // That page is no question, so it sends no vote.
                        viewPager.setCurrentItem(siguientePage);
                        if (!encuestas.get(actualPage).getOpciones().isEmpty()) enviarVoto(id_pregunta);
                        getActivity().onBackPressed();
                    }
                }
            }
        });

    }

    /**
     * Adds the closing page to encuestas, with id 1, the thank-you text and no options. It then
     * builds one view per item only when at least one real question exists; otherwise the returned
     * list is empty.
     */
    private List<View> createPageList() {
        List<View> pagesList;

        pagesList = new ArrayList<>();

        List<Opcion> opciones = new ArrayList<Opcion>();

        Encuesta encuesta = new Encuesta(1, "Gracias por contestar las preguntas.", opciones);

        encuestas.add(encuesta);

        if (encuestas.size()>1){
            for (Encuesta e : encuestas){
                pagesList.add(createPageView(e.getPregunta(), e.getOpciones()));
            }
        }

        return pagesList;
    }

    /**
     * Inflates a page without a parent, sets the question text and adds one radio button per
     * option with equal weight and 30 px top and bottom margins. Each radio button takes the
     * option id as its view id, so the group's checked id is the option id that enviarVoto posts.
     * The closing page has no options, so its group stays empty.
     */
    private View createPageView(String pregunta, List<Opcion> opciones) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vista_14_adapter_encuesta, null);

        TextView textView = (TextView) view.findViewById(R.id.vista_14_pregunta_textview);
        textView.setText(pregunta);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.vista_14_radiogroup);

        for (Opcion opcion : opciones) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(opcion.getTexto());
            radioButton.setTextColor(Color.WHITE);

            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(0,30,0,30);

            radioButton.setButtonDrawable(R.drawable.vista_14_radiobutton_style);
            radioButton.setPadding(50,0,0,0);

            final int opcion_id = opcion.getId();

            radioButton.setId(opcion_id);

            radioGroup.addView(radioButton,params);

        }

        Utility.loadFont(view, getContext());

        return view;
    }

    /**
     * Finishes the hosting activity, not only this fragment.
     */
    public void closeFragment(){
        getActivity().finish();
    }

    /**
     * Posts id_pregunta and the checked option id as form parameters to ENVIAR_VOTO. No request is
     * made when no radio group is found under the pager.
     */
    public void enviarVoto(final int id_pregunta){

        RadioGroup rg = (RadioGroup)viewPager.findViewById(R.id.vista_14_radiogroup);

        if (rg != null){
            final int id_opcion = rg.getCheckedRadioButtonId();

            RequestParams params = new RequestParams();
            params.put("id_pregunta", id_pregunta);
            params.put("id_opcion", id_opcion);

            asyncHttpClient.post(server+Constantes.ENVIAR_VOTO, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try{
                        // The id is recorded only after the server accepts the vote, so a failed
                        // vote is offered again on the next load.
                        preguntasGuardas.add(""+id_pregunta);

                        // Saves the whole list again, replacing the stored JSON for this activity.
                        saveSharedPreferences(getContext(), preguntasGuardas, ""+actividad_id);

                        Toast.makeText(getContext(), "Enviado correctamente", Toast.LENGTH_SHORT).show();
                        Log.i("Prueba", "Envio -- Id pregunta "+ id_pregunta +" Id opcion: "+id_opcion);
                    }catch(NullPointerException e){
                        // If the fragment is detached, getActivity() in saveSharedPreferences is
                        // null and the resulting NullPointerException is logged; the id then stays
                        // only in memory.
                        Log.i("Prueba", "Null "+e.getMessage().toString());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    try {
                        Toast.makeText(getContext(), "No se pudo enviar, intente nuevamente", Toast.LENGTH_SHORT).show();
                        Log.i("Prueba", "No Envio -- Id pregunta " + id_pregunta + " Id opcion: " + id_opcion);
                    }catch (NullPointerException e){}

                }
            });

        }



    }

    /**
     * Adds one ImageView per sponsor to vista_14_linear_logos, each with weight 1 so the logos
     * share the row equally; Picasso loads each logo asynchronously.
     */
    public void cargarPatrocinadores() {
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.vista_14_linear_logos);

        for(int i = 0; i < listPatrocinadores.size(); i++){
            ImageView imageView = new ImageView(getActivity());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(16,0,8,0);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            Picasso.with(getActivity())
                    .load(listPatrocinadores.get(i).getLogo())
                    .into(imageView);

            // Copied to a final local so each listener opens the URL of its own sponsor.
            final int finalI = i;
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Abre el enlace una sola vez por toque, al levantar el dedo
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent;
                        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(listPatrocinadores.get(finalI).getUrl()));
                        startActivity(intent);
                    }
                    // Returning true consumes every touch event on the logo, including those other
                    // than ACTION_UP.
                    return true;
                }
            });

            linearLayout.addView(imageView);

        }
    }

    /**
     * Serializes the list with Gson into key myJson of a private preferences file named PREGUNTAS
     * plus the activity id, e.g. PREGUNTAS7 holding ["4","9"]; commit writes synchronously. The
     * context parameter is not used; getActivity() supplies the preferences.
     */
    public void saveSharedPreferences(Context context, List<String> arrayList,String nombre){

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("PREGUNTAS"+nombre, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        sharedPrefsEditor.putString("myJson", json);
        sharedPrefsEditor.commit();
    }

    /**
     * Reverses saveSharedPreferences: a missing or empty myJson value gives a new empty list,
     * otherwise Gson parses it back to a List<String>. getActivity() must be non-null, which holds
     * when called from onCreateView.
     */
    public List<String> loadSharedPreferences(Context context, String nombre){

        List<String> arrayList = new ArrayList<String>();

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("PREGUNTAS"+nombre, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type type = new TypeToken< List<String> >(){}.getType();
        String json = sharedPrefs.getString("myJson", "");
        if (json.isEmpty()){
            arrayList = new ArrayList<String>();
        }else{
            arrayList = gson.fromJson(json, type);
        }

        return arrayList;
    }


}
