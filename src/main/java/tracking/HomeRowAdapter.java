/*
 * Subclasses supply only onBindViewHolder and call show with the parts of their item type to
 * display. This base keeps the activity and the list, inflates home_row_item rows and counts
 * items. The list is held by reference, so getItemCount reports its size at each call. Nothing
 * here sets rowLocked; DietPlanAdapter toggles it itself.
 */
package tracking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import yoga.weightloss.workout.R;

/** The home rows' shared part: one row layout (image, title, label, lock) for every kind of item. */
public abstract class HomeRowAdapter<T> extends RecyclerView.Adapter<HomeRowAdapter.ViewHolder> {
    protected final Activity activity;
    protected final ArrayList<T> items;

    public HomeRowAdapter(Activity activity, ArrayList<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView rowImage;
        TextView rowTitle;
        TextView rowLabel;
        TextView rowLocked;

        public ViewHolder(View itemView) {
            super(itemView);
            rowImage = itemView.findViewById(R.id.rowImage);
            rowTitle = itemView.findViewById(R.id.rowTitle);
            rowLabel = itemView.findViewById(R.id.rowLabel);
            rowLocked = itemView.findViewById(R.id.rowLocked);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView can add and recycle the row
        // itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.home_row_item, parent, false));
    }

    /** Shows the title, the image (the default tile until it loads, or when there is none) and a label when given. */
    protected void show(ViewHolder holder, String title, String imageUrl, String label) {
        // Each part sits in its own try, so a failure setting the title does not stop the image
        // from loading.
        try {
            holder.rowTitle.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Glide.with(activity)
                    .load(imageUrl)
                    .placeholder(R.drawable.tile_default_diet)
                    .into(holder.rowImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a null label, the label view is left exactly as it is.
        if (label != null) {
            holder.rowLabel.setText(label);
            holder.rowLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
