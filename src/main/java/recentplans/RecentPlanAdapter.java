/*
 * Shows each PlanItem's title, cover image and label in a home row; no tap action is set on these
 * rows here.
 */
package recentplans;

import android.app.Activity;

import api.ApiClient;
import plans.PlanItem;
import tracking.HomeRowAdapter;

import java.util.ArrayList;

public class RecentPlanAdapter extends HomeRowAdapter<PlanItem> {

    public RecentPlanAdapter(Activity activity, ArrayList<PlanItem> items, ApiClient apiClient) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlanItem item = items.get(position);
        show(holder, item.getTitle(), item.getCoverUrl(), item.getLabel());
    }
}
