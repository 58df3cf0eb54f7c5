/*
 * Hosts the app's fragments in R.id.content_navigation under a transparent toolbar with a side
 * drawer. When the Intent carries "menuFragment", it reads the stored user id from the SnappyDB
 * store "EventyDB" and opens the chat fragment on the back stack; otherwise it shows the events
 * list. The drawer header button, and Back from a stack holding only the chats, both lead to the
 * events list.
 */
package co.veldafen.your_event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import me.anwarshahriar.calligrapher.Calligrapher;

public class NavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawer;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // The chat branch hands the fragment "menuFragment" = "s" and the stored id_asistente.
        if (getIntent().getStringExtra("menuFragment") != null) {
            try {
                // The store is opened, read and closed at once. If the open or the read throws,
                // the error is logged and no fragment is placed.
                DB db = DBFactory.open(this, "EventyDB");
                int id_asistente = db.getInt("id_user");
                db.close();

                Vista_X_vista_chat fragment = new Vista_X_vista_chat();
                Bundle args = new Bundle();
                args.putString("menuFragment", "s");
                args.putInt("id_asistente", id_asistente);

                fragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Put on the back stack, so the stack count is 1, which is what onBackPressed
                // checks.
                fragmentManager.beginTransaction().replace(R.id.content_navigation, fragment, fragment.getTag()).addToBackStack(null).commit();
            } catch (SnappydbException e) {
                e.printStackTrace();
            }


        } else {
            Vista_2_Eventos vistaEventos = new Vista_2_Eventos();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Not put on the back stack.
            fragmentManager.beginTransaction().replace(R.id.content_navigation, vistaEventos, vistaEventos.getTag()).commit();
        }

        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(this.toolbar);
        this.drawer = findViewById(R.id.drawer_layout);
        // Must follow the toolbar and drawer assignments, because changeColorMenuIcon reads both
        // fields.
        changeColorMenuIcon(Color.WHITE);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The button in the first header view of the drawer.
        ImageButton imageButton = navigationView.getHeaderView(0).findViewById(R.id.imageViewMenu);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                // The events list replaces the content 500 ms after the drawer is told to close,
                // on the main thread, unless the screen was left meanwhile.
                int delay = 500;
                Runnable task = new Runnable() {
                    @Override
                    public void run()
                    {
                        // Committing after the state is saved would throw IllegalStateException.
                        if (getSupportFragmentManager().isStateSaved()) return;
                        Vista_2_Eventos vistaEventos = new Vista_2_Eventos();
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_navigation, vistaEventos, vistaEventos.getTag()).commit();
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(task, delay);
            }
        });
        Calligrapher calligrapher = new Calligrapher(getApplicationContext());
        calligrapher.setFont(this,"font/Avenir.ttc", true);
    }

    /**
     * Back closes an open drawer first. On a chats-only stack it restarts this activity without
     * the extra, which shows the events list. Otherwise it uses the default behavior.
     */
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getIntent().getStringExtra("menuFragment") != null && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // Opened on the chats, with nothing beneath them: Back goes to the events list, as the
            // chats' own Back key does.
            finish();
            // The new instance has no "menuFragment" extra, so its onCreate takes the events
            // branch.
            startActivity(new Intent(this, NavigationActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item acts like Back; the item is still passed on to super.
        if (item.getItemId() == R.id.close) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any drawer item only closes the drawer; returning true marks it selected.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a fresh drawer toggle whose hamburger/arrow icon is drawn in the given color and
     * installs it as the drawer listener. syncState matches the icon to the drawer's current open
     * or closed state.
     */
    public void changeColorMenuIcon(int color) {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, this.drawer, this.toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getApplicationContext());
        drawerArrowDrawable.setColor(color);
        actionBarDrawerToggle.setDrawerArrowDrawable(drawerArrowDrawable);
        this.drawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }
}
