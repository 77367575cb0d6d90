/*
 * Shows each MealPlan in a plan_row with its name, category and day count. A tap opens
 * DietExploreActivity with the extras appName, dietName (the plan's name) and youOrAll. The
 * constructor keeps context, activity, plans, youOrAll and appName: rows are inflated through the
 * context, and the activity starts the next screen.
 */
package oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.diet_list.DietExploreActivity;

import java.util.ArrayList;

import yoga.weightloss.workout.R;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {
    private Context context;
    private Activity activity;
    private ArrayList<MealPlan> plans;
    private String youOrAll;
    private String appName;

    public PlanAdapter(Context context, Activity activity, ArrayList<MealPlan> plans, String youOrAll, String dietName, String appName, String a, String b, Object c) {
        this.context = context;
        this.activity = activity;
        this.plans = plans;
        this.youOrAll = youOrAll;
        this.appName = appName;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView planName;
        TextView planCategory;
        TextView planDays;

        public ViewHolder(View itemView) {
            super(itemView);
            planName = itemView.findViewById(R.id.planName);
            planCategory = itemView.findViewById(R.id.planCategory);
            planDays = itemView.findViewById(R.id.planDays);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false takes the parent's layout params without attaching the
        // row, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.plan_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MealPlan plan = plans.get(position);
        try {
            holder.planName.setText(plan.getName());
            holder.planCategory.setText(plan.getCategory());
            // A plan with 7 days shows "7 days"; a null days list throws here and is caught,
            // keeping the name and category already set.
            holder.planDays.setText(plan.getDays().size() + " days");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is set on every bind, so a recycled row opens the plan now bound to it, not
        // the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, DietExploreActivity.class);
                    intent.putExtra("appName", appName);
                    intent.putExtra("dietName", plan.getName());
                    intent.putExtra("youOrAll", youOrAll);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
