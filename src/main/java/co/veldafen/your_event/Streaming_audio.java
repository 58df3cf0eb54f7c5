/*
 * A fragment that plays the stream URL from its arguments through VlcVideoLibrary on a SurfaceView
 * and shows sponsor logos that open their links. Playback is handed to
 * ReproduccionAudio.getSimgletonAudio along with the library, the play image, the activity and the
 * progress dialog. The fragment itself is the VLC listener: onComplete and onError close the
 * dialog and store "error" as "false" or "true". The first start is delayed by one second. After
 * that, tapping the image starts again only when no player exists or
 * ReproduccionAudio.reproduccion() returns false.
 */
package co.veldafen.your_event;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.veldafen.your_event.entity.Patrocinador;
import co.veldafen.your_event.entity.ReproduccionAudio;
import co.veldafen.your_event.utility.Utility;

import com.pedro.vlc.VlcListener;
import com.pedro.vlc.VlcVideoLibrary;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class Streaming_audio extends Fragment implements VlcListener{
    View view;
    public SurfaceView surfaceView;
    private VlcVideoLibrary vlcVideoLibrary;
    private List<Patrocinador> patrocinadores;
    public ImageView imageView;
    public ReproduccionAudio reproduccionAudio;
    ProgressDialog dialog;
    String url,url_audio;
    Bundle bundle;
    Context context;
    /**
     * VLC options set on every new library instance.
     */
    private String[] options= {":fullscreen"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.vista_4_fragment, container, false);
        // The arguments must hold "url_audio" and "patrocinadores"; both methods below read them
        // from this bundle.
        bundle=getArguments();

            inicializar_patrocinadores();
            // Runs after the logos, so they are in place while the stream loads.
            reproductor();
        return view;
    }

    private void reproductor() {
        // The dialog is shown before the delayed start and closed by onComplete or onError.
        iniciarProgress();
        url_audio=bundle.getString("url_audio");
        url=url_audio;
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        imageView = (ImageView) view.findViewById(R.id.vista_4_imageButton_play);
        vlcVideoLibrary=instanciaVlc();
        vlcVideoLibrary.setOptions(Arrays.asList(options));
        // One second after the view is created, the player is started on the creating (main)
        // thread using the dialog field as it is at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reproduccionAudio = ReproduccionAudio.getSimgletonAudio(url, vlcVideoLibrary, imageView, getActivity(),dialog,0);
            }
        }, 1000);
        // reproduccionAudio is null if tapped before the delayed start or after onError. Each
        // restart builds a new dialog and a new VLC instance before handing them over.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reproduccionAudio == null) {
                    iniciarProgress();
                    vlcVideoLibrary=instanciaVlc();
                    vlcVideoLibrary.setOptions(Arrays.asList(options));
                    reproduccionAudio = ReproduccionAudio.getSimgletonAudio(url, vlcVideoLibrary, imageView, getActivity(),dialog,1);
                } else {

                    if (!ReproduccionAudio.reproduccion()) {
                        iniciarProgress();
                        vlcVideoLibrary=instanciaVlc();
                        vlcVideoLibrary.setOptions(Arrays.asList(options));
                        reproduccionAudio = ReproduccionAudio.getSimgletonAudio(url, vlcVideoLibrary, imageView, getActivity(),dialog,0);
                    }
                }
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public Streaming_audio() {

    }

    public void inicializar_patrocinadores(){
        // Keeps the host window's screen on while the stream plays.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        patrocinadores = (List<Patrocinador>) bundle.getSerializable("patrocinadores");
        procesarRespuestaPatrocinadores(view);
    }

    public VlcVideoLibrary instanciaVlc(){
        // Also stores the new instance in the field, with this fragment as listener and
        // surfaceView as output.
        vlcVideoLibrary = new VlcVideoLibrary(getActivity(), this, surfaceView);
        return vlcVideoLibrary;
    }

    @Override
    public void onComplete() {
        // Called on success; it clears the stored error flag and closes the loading dialog.
        Toast.makeText(getActivity(),"Audio encontrado",Toast.LENGTH_LONG).show();
        Utility.escribir_preferencia(getActivity(),"error","false");
        dialog.dismiss();
    }

    @Override
    public void onError() {
        // On failure it shows the play icon and drops the player, so the next tap creates a new
        // one.
        Toast.makeText(getActivity(),"Error en la reproduccion",Toast.LENGTH_LONG).show();
        dialog.dismiss();
        imageView.setImageResource(R.drawable.vista_4_play);
        reproduccionAudio=null;
        Utility.escribir_preferencia(getActivity(),"error","true");

    }


    /**
     * Adds one equal-weight ImageView per sponsor, with 16 px left and 8 px right margins. Picasso
     * loads each logo, and lifting a finger opens that sponsor's URL.
     */
    private void procesarRespuestaPatrocinadores(View view) {


        LinearLayout linearLayout_logos = (LinearLayout) view.findViewById(R.id.vista_4_linear_logos);

        for (int x = 0; x < patrocinadores.size(); x++) {

            ImageView imgView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(16, 0, 8, 0);
            imgView.setLayoutParams(params);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.with (getActivity()).load(patrocinadores.get(x).getLogo()).into(imgView);

            final int finalX = x;
            imgView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Abre el enlace una sola vez por toque, al levantar el dedo
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(patrocinadores.get(finalX).getUrl()));
                        startActivity(intent);
                    }
                    return true;
                }
            });
            linearLayout_logos.addView(imgView);
        }
    }

    /**
     * Creates and shows a new indeterminate dialog and stores it in the field, where onComplete
     * and onError close it.
     */
    public void iniciarProgress(){
        dialog= ProgressDialog.show(getActivity(), "Cargando audio","Cargando. Por favor espere...", true);
    }

}
