/*
 * Reads two entries from the app's private preferences: the raw home category JSON string, and the
 * favorites, which are stored as a JSON array of strings.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

public class Storage {
    private final SharedPreferences prefs;

    public Storage(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getHomeCategoryJson() {
        return prefs.getString("homeCategoryJson", "");
    }

    public ArrayList<String> getFavorites() {
        ArrayList<String> favorites = new ArrayList<>();
        try {
            // A missing key reads as an empty array; on malformed JSON, any entries parsed before
            // the error are still returned.
            JSONArray array = new JSONArray(prefs.getString("favorites", "[]"));
            for (int i = 0; i < array.length(); i++) {
                favorites.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favorites;
    }
}
