package recentfavorites;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.util.ArrayList;

import yoga.weightloss.workout.R;

public class RecentFavAdapter extends RecyclerView.Adapter<RecentFavAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<String> items;

    public RecentFavAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView rowImage;
        TextView rowTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            rowImage = itemView.findViewById(R.id.rowImage);
            rowTitle = itemView.findViewById(R.id.rowTitle);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.home_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            holder.rowTitle.setText(items.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.rowImage.setImageResource(R.drawable.tile_default_diet);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
