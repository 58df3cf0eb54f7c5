/*
 * Keeps a list of Mensaje favorites as one JSON string under a single key of a private preferences
 * file. Each add or remove reads the whole list through getFavorites, changes it, and writes it
 * all back through saveFavorites, so every change rewrites the full list.
 */
package co.veldafen.your_event.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the favorite messages as JSON in shared preferences.
 */

public class SharedPreference {

    public static final String PREFS_NAME = "MENSAJES_APP";
    public static final String FAVORITES = "Mensajes_Favorite";


    public SharedPreference() {
        super();
    }

    // This four methods are used for maintaining favorites.
    public void saveFavorites(Context context, List<Mensaje> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(FAVORITES, jsonFavorites);

        // commit writes before it returns; its boolean result is dropped.
        editor.commit();
    }

    public void addFavorite(Context context, Mensaje c) {
        List<Mensaje> favorites = getFavorites(context);
        // getFavorites returns null when nothing has ever been saved, so the first favorite starts
        // a new list.
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(c);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, Mensaje my) {

        ArrayList<Mensaje> favorites = getFavorites(context);
        if (favorites != null) {
            // Removes the first element that equals my; when nothing has ever been saved, nothing
            // is written.
            favorites.remove(my);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<Mensaje> getFavorites (Context context) {
            SharedPreferences settings;
            List<Mensaje> favorites;

            settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            if (settings.contains(FAVORITES)) {
                String jsonFavorites = settings.getString(FAVORITES, null);
                Gson gson = new Gson();
                Mensaje[] favoriteItems = gson.fromJson(jsonFavorites,
                        Mensaje[].class);

                favorites = Arrays.asList(favoriteItems);
                // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
                // add and remove can change.
                favorites = new ArrayList<>(favorites);
            } else
                return null;

            return (ArrayList<Mensaje>) favorites;
        }
}
