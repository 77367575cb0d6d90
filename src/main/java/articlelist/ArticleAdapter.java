package articlelist;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import articles.ArticleItem;

import java.util.ArrayList;

import yoga.weightloss.workout.R;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<ArticleItem> items;

    public ArticleAdapter(Activity activity, ArrayList<ArticleItem> items) {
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
        final ArticleItem item = items.get(position);
        try {
            holder.rowTitle.setText(item.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Glide.with(activity)
                    .load(item.getImg())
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
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("id", "" + item.getId());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
