/*
 * Shows a warning page with a forward arrow. initViews fills a ViewPager with one page inflated
 * from the warning layout and faded in. The arrow opens Vista_17_Bienvenido and finishes this
 * activity, so back does not return here.
 */
package co.veldafen.your_event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import co.veldafen.your_event.adapter.Vista_6_PageAdapter;
import co.veldafen.your_event.utility.Utility;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class Vista_5_Advertencia extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vista_5);

        initViews();

        Utility.loadFont(Vista_5_Advertencia.this, getApplicationContext());

        final ImageButton flecha = findViewById(R.id.vista_5_flecha);
        flecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading drawable shows feedback while the next activity starts.
                flecha.setImageResource(R.drawable.loading_animation);
				final Intent i = new Intent(getApplicationContext(), Vista_17_Bienvenido.class);
                startActivity(i);
                finish();
            }
        });
    }

    private void initViews() {
        Vista_6_PageAdapter adapter = new Vista_6_PageAdapter();
        adapter.setData(createPageList());

        ((ViewPager) findViewById(R.id.viewPager)).setAdapter(adapter);
    }

    /**
     * The pager gets exactly one page.
     */
    private List<View> createPageList() {

        List<View> pageList = new ArrayList<>();
        pageList.add(createPageView(Color.RED));

        return pageList;
    }

    private View createPageView(int colorFondo) {
        View view  = LayoutInflater.from(getApplication()).inflate(R.layout.vista_5_fragment_adapter_advertencia, null);

        // The one-second fade starts when the page is built, not when it first becomes visible.
        YoYo.with(Techniques.FadeIn).duration(1000).playOn(view);
        return view;
    }


}
