/*
 * Shows the attendee's card for one event: name, job title, company, a profile photo and a QR
 * code, all read from preferences saved per event. onCreateView builds the card. The options
 * button opens a dialog whose camera or gallery choice ends in onActivityResult. That method shows
 * the new photo, encodes what the view displays as Base64 and posts it with the stored profile
 * fields to the server. mPath links abrirCamara to the camera result and survives recreation
 * through onSaveInstanceState and onCreate.
 */
package co.veldafen.your_event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import co.veldafen.your_event.utility.Admin;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import net.glxn.qrgen.android.QRCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Vista_10_Carnet#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Vista_10_Carnet extends Fragment {

    /**
     * Profile values for the current event, loaded in onCreateView and reused as the body of every
     * photo upload.
     */
    int id, id_empre;
    String apellido, email, celular, nombre, cargo, empresa, foto;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes; PHOTO_CODE and SELECT_PICTURE tell onActivityResult which flow has returned.
     */
    private final int MY_PERMISSIONS = 100;
    private final int PHOTO_CODE = 200;
    private final int SELECT_PICTURE = 300;
    /**
     * Photos are saved under this folder, relative to the external storage root.
     */
    private static String APP_DIRECTORY = "MyPictureApp/";
    private static String MEDIA_DIRECTORY = APP_DIRECTORY + "PictureApp";
    /**
     * Full path of the file the camera is asked to write; set in abrirCamara and read when the
     * result arrives.
     */
    private String mPath;
    NotificationCompat.Builder builder;

    private String mParam1;
    private String mParam2;

    private int id_evento;
    private View view;
    private String nombreEvento;
    ImageView imageViewFoto;
    String server;

    ImageView circleImageView;

    public Vista_10_Carnet() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Vista_10_Carnet.
     */
    public static Vista_10_Carnet newInstance(String param1, String param2) {
        // Stores only the two param strings; onCreateView reads the keys "nombre" and "id_evento",
        // so callers must also put those in the arguments.
        Vista_10_Carnet fragment = new Vista_10_Carnet();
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
        // The system may rebuild this screen while the camera is open
        if (savedInstanceState != null) {
            // Restores the path so onActivityResult can still find the camera's file after the
            // fragment is rebuilt.
            mPath = savedInstanceState.getString("mPath");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mPath", mPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.vista_10, container, false);
        Utility.loadFont(view, getContext());

        // Base URL from the "url" preference; it must be read before the photo and upload URLs
        // below are built.
        server = Utility.obtener_preferencia(getContext(), "url");
        new Admin(getActivity()).obtenerChats(builder);

        Bundle argumentos = getArguments();

        if (argumentos != null) {
            nombreEvento = argumentos.getString("nombre");
            id_evento = argumentos.getInt("id_evento");
        }
        // Preference keys carry the event id, so id_evento 7 reads "id:7" and "id_empresa:7". Both
        // must hold integer text, or parseInt throws NumberFormatException. Without arguments,
        // id_evento stays 0.
        id = Integer.parseInt(Utility.obtener_preferencia(getContext(), "id:" + id_evento));
        id_empre = Integer.parseInt(Utility.obtener_preferencia(getContext(), "id_empresa:" + id_evento));
        celular = Utility.obtener_preferencia(getContext(), "celular:" + id_evento);
        email = Utility.obtener_preferencia(getContext(), "email:" + id_evento);
        nombre = Utility.obtener_preferencia(getContext(), "nombre:" + id_evento);
        apellido = Utility.obtener_preferencia(getContext(), "apellido:" + id_evento);
        cargo = Utility.obtener_preferencia(getContext(), "cargo:" + id_evento);
        empresa = Utility.obtener_preferencia(getContext(), "nombre_empresa:" + id_evento);


        JSONObject jsonObject = new JSONObject();
        Bitmap bitmap = null;
        // The QR payload is a one-field JSON object. With no phone stored it carries the event id
        // instead: id_evento 7 gives {"celular":"7"} at the library's default size. Otherwise the
        // phone number is encoded at 300 by 300 pixels.
        if (celular.equals("")) {

            try {
                jsonObject.put("celular", "" + id_evento);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bitmap = QRCode.from(jsonObject.toString()).bitmap();
        } else {
            try {
                jsonObject.put("celular", celular);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bitmap = QRCode.from(jsonObject.toString()).withSize(300, 300).bitmap();

        }
        imageViewFoto = view.findViewById(R.id.vista_10_imageView_perfil);

        imageViewFoto.setImageResource(R.drawable.vista_10_mascaraavatar);


        // The photo is looked up by phone number as
        // <server><Constantes.SERVER>/media_cdn/<celular>.jpg; with no phone stored, the file name
        // is just ".jpg".
        String url = server + Constantes.SERVER+ "/media_cdn/" + celular + ".jpg";

        // Downloads in the background and crops the result to a circle with CircleTransform.
        Picasso.with(getActivity())
                .load(url)
                .transform(new CircleTransform())
                .into(imageViewFoto);

        view.findViewById(R.id.vista_10_imageButton_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updoloadImageOptions();
            }
        });


        ImageView mImageView = (ImageView) view.findViewById(R.id.vista_10_imageView_qr);
        mImageView.setImageBitmap(bitmap);

        // The host activity must be NavigationActivity; any other host makes this cast throw
        // ClassCastException.
        NavigationActivity navigationActivity = (NavigationActivity) getActivity();
        navigationActivity.changeColorMenuIcon(Color.argb(255, 242, 63, 129));

        TextView vista_10_textView_nombre = view.findViewById(R.id.vista_10_textView_nombre);
        // Empty fields leave the layout's own text in place.
        if (!nombre.equals(""))
            vista_10_textView_nombre.setText(nombre + " " + apellido);

        TextView vista_10_textView_cargo = view.findViewById(R.id.vista_10_textView_cargo);
        if (!cargo.equals(""))
            vista_10_textView_cargo.setText(cargo);

        TextView vista_10_textView_empresa = view.findViewById(R.id.vista_10_textView_empresa);
        // With no company stored, the event name fills that line.
        if (empresa.equals(""))
            vista_10_textView_empresa.setText(nombreEvento);
        else
            vista_10_textView_empresa.setText(empresa);


        return view;
    }

    /**
     * Offers camera, gallery or cancel. Each of the first two starts a flow that ends in
     * onActivityResult, not here.
     */
    private void updoloadImageOptions() {

        final CharSequence[] option = {"Tomar Foto", "Elegir de la galeria", "Cancelar"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Seleccione una opcion");
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compares by reference; it matches because option holds these same literal string
                // objects.
                if (option[which] == "Tomar Foto") {
                    abrirCamara();
                } else if (option[which] == "Elegir de la galeria") {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // SELECT_PICTURE routes the picked image to the gallery branch of
                    // onActivityResult.
                    startActivityForResult(Intent.createChooser(intent, "Seleccione una opcion"), SELECT_PICTURE);
                } else {
                    dialog.dismiss();
                }

            }
        });
        builder.show();


    }


    /**
     * Builds a path under external storage named by the current time in whole seconds (5,250 ms
     * gives "5.jpg") and asks the camera app to write the full-size photo there. If the folder
     * neither exists nor can be created, no camera starts and mPath keeps its old value. Two shots
     * in the same second get the same name.
     */
    private void abrirCamara() {
        File file = new File(Environment.getExternalStorageDirectory(), MEDIA_DIRECTORY);
        boolean isCreate = file.exists();
        if (!isCreate) {
            isCreate = file.mkdirs();
        }
        if (isCreate) {
            Long timeStamp = System.currentTimeMillis() / 1000;
            String imageName = timeStamp.toString() + ".jpg";
            mPath = Environment.getExternalStorageDirectory() + File.separator + MEDIA_DIRECTORY + File.separator + imageName;
            File file2 = new File(mPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
            startActivityForResult(intent, PHOTO_CODE);
        }
    }

    /**
     * Encodes whatever the view currently draws, not the source file, so the upload is the
     * circle-cropped bitmap at the view's size. PNG is lossless, so the quality value 90 has no
     * effect. Base64.DEFAULT breaks the text into lines.
     */
    public String imageToBase64(ImageView imageView) {
        imageView.buildDrawingCache();
        Bitmap bm = imageView.getDrawingCache();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] b = baos.toByteArray();
        System.out.println("byte array:" + b);
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing; both branches also rely on imageViewFoto having
        // been set in onCreateView.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CODE:
                    // Registers the new file with the media store so galleries list it; the
                    // callback only logs.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{mPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i("ExternalStorage", "Scanned " + path + ":");
                                    Log.i("ExternalStorage", "-> Uri = " + uri);
                                }
                            });

                    Bitmap bitmap = BitmapFactory.decodeFile(mPath);
                    Uri uri = Uri.fromFile(new File(mPath));
                    Picasso.with(getActivity())
                            .load(uri)
                            .transform(new CircleTransform())
                            .into(imageViewFoto);
                    // Picasso loads asynchronously and clears the view first, so the view is given
                    // the picture now, before it is encoded below.
                    imageViewFoto.setImageBitmap(new CircleTransform().transform(bitmap));

                    try {
                        // Upload body: the stored profile fields plus the Base64 photo, posted to
                        // server + Constantes.EDITAR_DATOS.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id_asistente", id);
                        jsonObject.put("nombre", nombre);
                        jsonObject.put("apellido", apellido);
                        jsonObject.put("email", email);
                        jsonObject.put("cargo", cargo);
                        jsonObject.put("foto", imageToBase64(imageViewFoto));
                        jsonObject.put("id_empresa", id_empre);
                        final JsonObjectRequest requestEnviarFoto = new JsonObjectRequest(
                                Request.Method.POST,
                                server + Constantes.EDITAR_DATOS,
                                jsonObject,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Toast.makeText(getContext(), "Foto actualizada.", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Only server replies are shown. The body is decoded with
                                        // the charset from the headers, or UTF-8 when none is
                                        // given, and its "mensaje" field is displayed. A body that
                                        // is not JSON or has no "mensaje" gives a generic toast.
                                        // With no response at all, as on a timeout, nothing is
                                        // shown.
                                        NetworkResponse networkResponse = error.networkResponse;
                                        if (networkResponse != null) {
                                            String json = null;
                                            try {
                                                json = new String(
                                                        networkResponse.data,
                                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                                JSONObject obj = new JSONObject(json);
                                                Utility.sendPopUp(getContext(), obj.getString("mensaje"));

                                            } catch (UnsupportedEncodingException e1) {
                                                e1.printStackTrace();
                                            } catch (JSONException ex) {
                                                Toast.makeText(getContext(), "Ocurrio un error, por favor comuniquese con el administrador.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                        );
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(requestEnviarFoto);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;

                case SELECT_PICTURE:
                    // For the gallery flow, the chosen image's content URI arrives in the result
                    // intent.
                    Uri path = data.getData();
                    Picasso.with(getActivity())
                            .load(path)
                            .transform(new CircleTransform())
                            .into(imageViewFoto);

                    try {
                        // As in the camera branch, the view gets the decoded, circle-cropped
                        // bitmap at once, so imageToBase64 encodes the picked image. If the URI
                        // cannot be opened, FileNotFoundException skips the upload.
                        imageViewFoto.setImageBitmap(new CircleTransform().transform(BitmapFactory.decodeStream(
                                getActivity().getContentResolver().openInputStream(path))));
                        // Same body, endpoint and error handling as the camera branch.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id_asistente", id);
                        jsonObject.put("nombre", nombre);
                        jsonObject.put("apellido", apellido);
                        jsonObject.put("email", email);
                        jsonObject.put("cargo", cargo);
                        jsonObject.put("foto", imageToBase64(imageViewFoto));
                        jsonObject.put("id_empresa", id_empre);
                        final JsonObjectRequest requestEnviarFoto = new JsonObjectRequest(
                                Request.Method.POST,
                                server + Constantes.EDITAR_DATOS,
                                jsonObject,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Toast.makeText(getContext(), "Foto actualizada.", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        NetworkResponse networkResponse = error.networkResponse;
                                        if (networkResponse != null) {
                                            String json = null;
                                            try {
                                                json = new String(
                                                        networkResponse.data,
                                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                                JSONObject obj = new JSONObject(json);
                                                Utility.sendPopUp(getContext(), obj.getString("mensaje"));

                                            } catch (UnsupportedEncodingException e1) {
                                                e1.printStackTrace();
                                            } catch (JSONException ex) {
                                                Toast.makeText(getContext(), "Ocurrio un error, por favor comuniquese con el administrador.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }
                        );
                        VolleySingleton.getInstance(getContext()).addToRequestQueue(requestEnviarFoto);
                    } catch (JSONException | FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    break;

            }

        }

    }


}
