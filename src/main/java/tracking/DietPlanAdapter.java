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

public class DietPlanAdapter extends RecyclerView.Adapter<DietPlanAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<ExerciseItem> items;

    public DietPlanAdapter(Activity activity, ArrayList<ExerciseItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView rowImage;
        TextView rowTitle;
        TextView rowLocked;

        public ViewHolder(View itemView) {
            super(itemView);
            rowImage = itemView.findViewById(R.id.rowImage);
            rowTitle = itemView.findViewById(R.id.rowTitle);
            rowLocked = itemView.findViewById(R.id.rowLocked);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExerciseItem item = items.get(position);
        try {
            holder.rowTitle.setText(item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Glide.with(activity)
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.tile_default_diet)
                    .into(holder.rowImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.rowLocked.setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
