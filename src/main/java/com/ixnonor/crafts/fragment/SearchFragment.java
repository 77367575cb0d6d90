/*
 * Shows a searchable list of the host activity's item names that narrows on every keystroke.
 * onCreateView builds the view once, takes the ApiClient from MainActivity or creates one, fills
 * the list with an empty query and attaches a text listener. Each text change refilters the names
 * into a new results list, hands it to the adapter and toggles the no-results message.
 */
package com.ixnonor.crafts.fragment;

import api.ApiClient;
import adapter.SearchResultsAdapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import yoga.weightloss.workout.R;

public class SearchFragment extends Fragment {
    public ArrayList<String> results = new ArrayList<>();
    View rootView;
    RecyclerView recyclerView;
    ApiClient apiClient;
    EditText searchBox;
    TextView noResultsView;
    SearchResultsAdapter searchAdapter;

    /**
     * Case-insensitive substring match, so "yog" keeps "Yoga Flow"; an empty query keeps every
     * name because any string contains "".
     */
    private void filterResults(String query) {
        try {
            query = query.toLowerCase();
            // A fresh list is built on each call, so the adapter still holds the old one until
            // updateResults is called.
            results = new ArrayList<>();
            for (String itemName : ((MainActivity) getActivity()).itemNames) {
                if (itemName.toLowerCase().contains(query)) {
                    results.add(itemName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view is built once and reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_fragment, container, false);

            // Falls back to a new client when the activity's field is null or the cast fails.
            try {
                apiClient = ((MainActivity) getActivity()).apiClient;
                if (apiClient == null)
                    apiClient = new ApiClient(getActivity(), null, null);
            } catch (Exception e) {
                apiClient = new ApiClient(getActivity(), null, null);
            }
            recyclerView = rootView.findViewById(R.id.recyclerView);
            searchBox = rootView.findViewById(R.id.search_box);
            noResultsView = rootView.findViewById(R.id.noresults);

            // A span count of 1 gives a single-column grid.
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            recyclerView.setLayoutManager(layoutManager);
            try {
                // Filtering with "" loads every item name before the user types.
                filterResults("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchAdapter = new SearchResultsAdapter(results, getActivity());
            recyclerView.setAdapter(searchAdapter);
            searchBox.setHint("Search here");
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        filterResults(s.toString().toLowerCase());
                        // Required because filterResults replaced the list object the adapter was
                        // given.
                        searchAdapter.updateResults(results);

                        searchAdapter.notifyDataSetChanged();

                        try {
                            // The message shows only when nothing matched and is hidden otherwise.
                            if (results.size() < 1) {
                                noResultsView.setVisibility(View.VISIBLE);

                            } else {
                                noResultsView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        return rootView;
    }

}
