/*
 * Lets an attendee confirm their profile before entering a private event. onCreateView copies the
 * ids, the event name and the profile from the arguments into fields and views and wires the
 * Registrar button. The button calls enviarDatos, which posts the four editable fields. On
 * success, guardarDatos stores them and then cargarVistaActividades replaces this screen. On
 * failure, the server's message or a default text is shown in a popup. The fields set in
 * onCreateView are the state that the later steps read, so that method must run before any send.
 */
package co.veldafen.your_event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.veldafen.your_event.utility.Utility;
import co.veldafen.your_event.vista_menu.CircleTransform;
import co.veldafen.your_event.webservices.Constantes;
import co.veldafen.your_event.webservices.VolleySingleton;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Registro del asistente en un evento privado: muestra el perfil que envio el servidor para que el
 * asistente lo confirme o lo corrija, lo envia con EDITAR_DATOS y abre las actividades del evento.
 */
public class Vista_1_Registro extends Fragment {

    private View view;
    private EditText nombre, apellido, email, cargo;
    private int id_asistente, id_empresa, id_evento;
    private String nombre_evento;
    /**
     * This is read once in onCreateView from the "url" preference, so each request goes to that
     * value followed by "/api/editar_datos/".
     */
    String server;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vista_1, container, false);
        server = Utility.obtener_preferencia(getContext(), "url");

        // The arguments must be present. Missing int keys read as 0 and missing string keys read
        // as null.
        Bundle argumentos = getArguments();
        id_asistente = argumentos.getInt("id_asistente");
        id_empresa = argumentos.getInt("id_empresa");
        id_evento = argumentos.getInt("id_evento");
        nombre_evento = argumentos.getString("nombre_evento");

        ((TextView) view.findViewById(R.id.vista_1_textView_evento)).setText(nombre_evento);
        nombre = view.findViewById(R.id.vista_1_editText_nombre);
        apellido = view.findViewById(R.id.vista_1_editText_apellido);
        email = view.findViewById(R.id.vista_1_editText_email);
        cargo = view.findViewById(R.id.vista_1_editText_cargo);
        // A null string leaves the field empty, because TextView shows null as empty text.
        nombre.setText(argumentos.getString("nombre"));
        apellido.setText(argumentos.getString("apellido"));
        email.setText(argumentos.getString("email"));
        cargo.setText(argumentos.getString("cargo"));
        ((TextView) view.findViewById(R.id.vista_1_editText_celular)).setText(argumentos.getString("celular"));

        // The placeholder avatar shows while the photo loads, and the result is cropped to a
        // circle by CircleTransform.
        Picasso.with(getActivity())
                .load(argumentos.getString("foto"))
                .placeholder(R.drawable.vista_10_mascaraavatar)
                .transform(new CircleTransform())
                .into((ImageView) view.findViewById(R.id.vista_1_imageView_foto));

        Button registrar = view.findViewById(R.id.vista_1_button_registrar);
        registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarDatos();
            }
        });

        Utility.loadFont(view, getContext());
        return view;
    }

    /**
     * Envia el perfil editado. Si el servidor lo acepta se guarda por evento y se abre el evento;
     * si no, se muestra su "mensaje".
     */
    private void enviarDatos() {
        try {
            // The body holds the attendee id, the four editable fields and the company id. The
            // phone number is shown on screen but is not sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_asistente", id_asistente);
            jsonObject.put("nombre", nombre.getText().toString());
            jsonObject.put("apellido", apellido.getText().toString());
            jsonObject.put("email", email.getText().toString());
            jsonObject.put("cargo", cargo.getText().toString());
            jsonObject.put("id_empresa", id_empresa);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, server + Constantes.EDITAR_DATOS, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The data is saved before the screen is replaced, while this fragment still
                    // holds the edited fields.
                    guardarDatos();
                    cargarVistaActividades();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // This default stays when there is no HTTP reply at all, for example on a
                    // timeout or a refused connection, because networkResponse is then null.
                    String mensaje = "No se realizó la conexión con el servidor. Por favor inténtelo mas tarde.";
                    if (networkResponse != null) {
                        try {
                            // The body is decoded with the charset from the response headers,
                            // falling back to utf-8. A reply such as {"mensaje":"X"} shows X,
                            // while a body that is not JSON or has no "mensaje" keeps the default.
                            String json = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            mensaje = new JSONObject(json).getString("mensaje");
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Utility.sendPopUp(getContext(), mensaje);
                }
            });
            // All screens share the one app-wide queue, and Volley delivers both listeners on the
            // main thread.
            VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarda los campos editados con las mismas claves por evento que usa Vista_2_Eventos, y marca
     * con "entro:" que el registro ya se hizo.
     */
    private void guardarDatos() {
        // Each key carries the event id as a suffix, so for event 7 the name is stored under
        // "nombre:7".
        Utility.escribir_preferencia(getContext(), "nombre:" + id_evento, nombre.getText().toString());
        Utility.escribir_preferencia(getContext(), "apellido:" + id_evento, apellido.getText().toString());
        Utility.escribir_preferencia(getContext(), "email:" + id_evento, email.getText().toString());
        Utility.escribir_preferencia(getContext(), "cargo:" + id_evento, cargo.getText().toString());
        // The "entro:" key has no event id, so this one flag is shared by all events.
        Utility.escribir_preferencia(getContext(), "entro:", "entro");
    }

    private void cargarVistaActividades() {
        Vista_3_Actividades fragment = new Vista_3_Actividades();
        Bundle bundle = new Bundle();
        // The event name travels under "nombre", the key that Vista_3_Actividades is given here.
        bundle.putString("nombre", nombre_evento);
        bundle.putInt("id_evento", id_evento);
        bundle.putInt("id_asistente", id_asistente);
        fragment.setArguments(bundle);
        // Adding to the back stack lets Back return to this screen. fragment.getTag() is still
        // null at this point, so no tag is set.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_navigation, fragment, fragment.getTag())
                .addToBackStack(null)
                .commit();
    }
}
