/*
 * Binds each ArticleItem's title, image and label into the shared home row; a tap opens
 * SecondMainActivity with the article's id as the string extra "id".
 */
package articlelist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixnonor.crafts.activity.SecondMainActivity;

import articles.ArticleItem;
import tracking.HomeRowAdapter;

import java.util.ArrayList;

public class ArticleAdapter extends HomeRowAdapter<ArticleItem> {

    public ArticleAdapter(Activity activity, ArrayList<ArticleItem> items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ArticleItem item = items.get(position);
        show(holder, item.getTitle(), item.getImg(), item.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    // The int id goes in as a String, so 42 becomes "42"; SecondMainActivity hands
                    // these extras to the favorite2 destination.
                    intent.putExtra("id", "" + item.getId());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
