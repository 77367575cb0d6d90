// Stand-in for it.sephiroth.android.library.bottomnavigation.BottomNavigation (not served): a row
// of the items of the menu resource named by app:bbn_entries. A tap calls onMenuItemSelect, a tap
// on the already selected item onMenuItemReselect.
package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import yoga.weightloss.workout.R;

public class BottomNavigation extends LinearLayout {

    public interface OnMenuItemSelectionListener {
        void onMenuItemSelect(int itemId, int position, boolean fromUser);

        void onMenuItemReselect(int itemId, int position, boolean fromUser);
    }

    private OnMenuItemSelectionListener listener;
    private int selectedIndex = -1;

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigation);
        // Only bbn_entries is read; other bbn_ attributes in the layout, such as
        // bbn_alwaysShowLabels, have no effect in this stub, unlike the library, which styles the
        // bar from them.
        int menuRes = a.getResourceId(R.styleable.BottomNavigation_bbn_entries, 0);
        a.recycle();
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final int position = i;
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon());
            itemView.addView(icon);
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            // dark, as the bar's background in article_layout_new is a fixed light grey
            title.setTextColor(0xFF212121);
            itemView.addView(title);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == selectedIndex) {
                        listener.onMenuItemReselect(item.getItemId(), position, true);
                    } else {
                        selectedIndex = position;
                        listener.onMenuItemSelect(item.getItemId(), position, true);
                    }
                }
            });
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }
}
