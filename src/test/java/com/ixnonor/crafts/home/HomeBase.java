package com.ixnonor.crafts.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import yoga.weightloss.workout.R;

/** Starts the home screen as users do and reads it; shared by the home tests. */
public abstract class HomeBase {
    static final String TODAY = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
    static final String OLD_DAY = "01-Jan-2000";
    MainActivity a;

    @Before
    public void host() throws Exception {
        AppHost.start();
    }

    static SharedPreferences prefs() {
        return AppHost.prefs();
    }

    static SharedPreferences.Editor edit() {
        return AppHost.prefs().edit();
    }

    MainActivity open() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        return a;
    }

    <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    boolean shown(int id) {
        return v(id).isShown();
    }

    Intent click(int id) {
        v(id).performClick();
        AppHost.idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Where a click took the bottom-bar app: the destination and the selected bar item. */
    String place() {
        return a.navController.getCurrentDestination().getId() + "/"
                + ((BottomNavigationView) a.findViewById(R.id.nav_view_keto)).getSelectedItemId();
    }

    /** Each item of a row, bound by its adapter as the list would bind it. */
    List<View> rows(int id) {
        RecyclerView list = v(id);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            items.add(holder.itemView);
        }
        return items;
    }

    /** The row's titles, comma separated ("" when the row has no adapter). */
    String titles(int id) {
        StringBuilder out = new StringBuilder();
        for (View item : rows(id)) {
            out.append(out.length() > 0 ? "," : "").append(((TextView) item.findViewById(R.id.rowTitle)).getText());
        }
        return out.toString();
    }

    /** The drawable resource a glass shows. */
    int glass(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    /** A JSON array of objects {key: prefix+i, ...extra} for i in 0..n-1. */
    static String items(int n, String key, String prefix, String extra) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            out.append(i > 0 ? "," : "").append("{\"").append(key).append("\":\"").append(prefix).append(i)
                    .append("\"").append(extra).append("}");
        }
        return out.append("]").toString();
    }
}
