package recentplans;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import api.ApiClient;
import plans.PlanItem;

import java.util.ArrayList;

import yoga.weightloss.workout.R;

public class RecentPlanAdapter extends RecyclerView.Adapter<RecentPlanAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<PlanItem> items;

    public RecentPlanAdapter(Activity activity, ArrayList<PlanItem> items, ApiClient apiClient) {
        this.activity = activity;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView rowImage;
        TextView rowTitle;
        TextView rowLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            rowImage = itemView.findViewById(R.id.rowImage);
            rowTitle = itemView.findViewById(R.id.rowTitle);
            rowLabel = itemView.findViewById(R.id.rowLabel);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlanItem item = items.get(position);
        try {
            holder.rowTitle.setText(item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Glide.with(activity)
                    .load(item.getCoverUrl())
                    .placeholder(R.drawable.tile_default_diet)
                    .into(holder.rowImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.rowLabel.setText(item.getLabel());
            holder.rowLabel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
