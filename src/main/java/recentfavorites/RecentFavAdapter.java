/*
 * Each string becomes a home row's title alone, passed with neither an image nor a label.
 */
package recentfavorites;

import android.app.Activity;

import tracking.HomeRowAdapter;

import java.util.ArrayList;

public class RecentFavAdapter extends HomeRowAdapter<String> {

    public RecentFavAdapter(Activity activity, ArrayList<String> items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        show(holder, items.get(position), null, null);
    }
}
