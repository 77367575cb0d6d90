/*
 * Binds each CategoryItem's name and image into a home row, passing no label, one row per
 * category.
 */
package recipehome;

import android.app.Activity;

import tracking.CategoryItem;
import tracking.HomeRowAdapter;

import java.util.ArrayList;

public class RecipeHomeAdapter extends HomeRowAdapter<CategoryItem> {

    public RecipeHomeAdapter(Activity activity, ArrayList<CategoryItem> items) {
        super(activity, items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryItem item = items.get(position);
        show(holder, item.getName(), item.getImageUrl(), null);
    }
}
