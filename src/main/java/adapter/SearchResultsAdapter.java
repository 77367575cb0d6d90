/*
 * Shows a list of strings as RecyclerView rows, one inflated search_result_row per string with its
 * text in resultName. The list is read at bind and count time, so once updateResults swaps it,
 * later binds and counts use the new list.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import yoga.weightloss.workout.R;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {
    private ArrayList<String> results;
    private Activity activity;

    public SearchResultsAdapter(ArrayList<String> results, Activity activity) {
        this.results = results;
        this.activity = activity;
    }

    /**
     * Only the reference changes; getItemCount and onBindViewHolder read the new list from their
     * next call on.
     */
    public void updateResults(ArrayList<String> results) {
        this.results = results;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView resultName;

        public ViewHolder(View itemView) {
            super(itemView);
            resultName = itemView.findViewById(R.id.resultName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.search_result_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An out-of-range position is caught here, and the row keeps the text it had before.
        try {
            holder.resultName.setText(results.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
