package co.veldafen.your_event;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.veldafen.your_event.utility.Utility;

/**
 * Class Bienvenida
 * Define la vista de Bienvenida del usuario
 */
public class Vista_17_Bienvenido extends AppCompatActivity  {

    private CheckedTextView checkedTextView;
    private Button buttonRegistro;
    public static final int ACEPTO_TERMINOS = 3;
    private static final String TAG = "Vista_17_Bienvenido";

    /**
     * onCreate
     * Crea los elementos de la vista de Bienvenido
     *
     * @param savedInstanceState mantiene el estado de la actividad
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_17);
        //Carga la fuente ingresada al resto de la vista
        Utility.loadFont( this, getApplicationContext() );

        //cheked Text box de aceptar terminos y condiciones
        checkedTextView = findViewById(R.id.vista_17_checkedTextView_terminos);
        // A CheckedTextView does not toggle itself on click, so the listener flips the checked
        // state by hand.
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkedTextView.isChecked()){
                    checkedTextView.setChecked(false);
                }
                else{
                    checkedTextView.setChecked(true);
                }
            }
        });

        //Text view (Lee los terminos y condiciones) con su onclick para visualizar terminos y condiciones
        TextView textViewTerminos = findViewById(R.id.vista_17_textView_terminos);
        textViewTerminos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This screen stays underneath the terms screen, so the checkbox state is still
                // there on return.
                Intent intent = new Intent(getApplicationContext(), Vista_6_Terminos.class);
                startActivity(intent);

            }
        });

        //Boton registrar
        buttonRegistro = findViewById(R.id.vista_17_button_registrar);
        buttonRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Registering is refused until the terms box is checked.
                if(!checkedTextView.isChecked()){
                    showDialog("Debe aceptar los términos y condiciones para utilizar la aplicación");
                }
                else{
                    //Redirecion a actividad principal
                    Intent intent = new Intent( getApplicationContext(), NavigationActivity.class );
                    startActivity(intent);
                    // The preference is written only on this path, after the terms were accepted.
                    Utility.escribir_preferencia( getApplicationContext(), "advertencia", "advertencia" );
                    // finish() removes this screen, so Back from NavigationActivity does not
                    // return to it.
                    finish();
                }
            }
        });
    }

    /**
     * showDialog
     * Muestra un dialog recibiendo un mensaje
     *
     * @param message mensaje a mostrar en el dialog
     */
    public void showDialog(String message) {
        // Any failure while building the dialog is only logged, and then no message is shown.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.vista_1_popup_custom);
            TextView infoMensaje = dialog.findViewById( R.id.vista_1_popup_textview );
            Button ok  = dialog.findViewById( R.id.vista_1_popup_button );
            infoMensaje.setText( message );
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch(Exception e){
            Log.e(TAG, "showDialog: ", e);
        }
    }
}
