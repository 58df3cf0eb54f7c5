/*
 * Shows the terms text read from the app assets by Utility.cargarTerminos; the close button
 * returns result code 3 to the caller and finishes.
 */
package co.veldafen.your_event;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.veldafen.your_event.utility.Utility;

public class Vista_6_Terminos extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_6);
        ImageButton botonCruz = findViewById(R.id.vista_6_imageButton);
        botonCruz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A caller that used startActivityForResult receives 3 as resultCode in
                // onActivityResult.
                setResult(3);
                finish();
            }
        });
        Utility.loadFont(Vista_6_Terminos.this, getApplicationContext());
        String terminos = Utility.cargarTerminos(getAssets());
        TextView textoTerminos = findViewById(R.id.vista_6_textView_terminos);
        textoTerminos.setText(terminos);
    }

}
