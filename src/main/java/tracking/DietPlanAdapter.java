/*
 * Shows each ExerciseItem's title and image in a home row, with the lock badge only for locked
 * items.
 */
package tracking;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public class DietPlanAdapter extends HomeRowAdapter<ExerciseItem> {

    public DietPlanAdapter(Activity activity, ArrayList<ExerciseItem> items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExerciseItem item = items.get(position);
        show(holder, item.getTitle(), item.getImageUrl(), null);
        // Setting GONE as well as VISIBLE resets the badge on recycled rows.
        holder.rowLocked.setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
    }
}
