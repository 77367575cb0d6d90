/*
 * Fills one home row per RecentVideoItem with its title and thumbnail image, passing no label for
 * the row.
 */
package recentvideos;

import android.app.Activity;

import tracking.HomeRowAdapter;
import tracking.RecentVideoItem;

import java.util.ArrayList;

public class RecentVideoAdapter extends HomeRowAdapter<RecentVideoItem> {

    public RecentVideoAdapter(Activity activity, ArrayList<RecentVideoItem> items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentVideoItem item = items.get(position);
        show(holder, item.getTitle(), item.getThumbnailUrl(), null);
    }
}
