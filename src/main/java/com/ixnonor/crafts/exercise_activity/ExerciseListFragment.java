package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.List;
import java.util.Locale;

import model.Exercise;

/**
 * Lists the workout's exercises stored under "exerciseListVal" with their mm:ss durations; the one
 * at "currentExercisePosition" is highlighted.
 */
public class ExerciseListFragment extends DialogFragment {

    /** The constructor Android uses to recreate the dialog, e.g. when the phone turns. */
    public ExerciseListFragment() {
    }

    /** The list is read through the fragment's own activity, so the one given is not kept. */
    public ExerciseListFragment(ExerciseActivity activity) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(yoga.weightloss.workout.R.layout.exercise_list_dialog, container, false);
        LinearLayout listLayout = view.findViewById(yoga.weightloss.workout.R.id.exerciseListContainer);
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        int currentPosition = preferences.getInt("currentExercisePosition", 0);
        List<Exercise> exercises = Exercise.converter.fromJson(preferences.getString("exerciseListVal", "[]"));
        for (int i = 0; i < exercises.size(); i++) {
            View row = inflater.inflate(yoga.weightloss.workout.R.layout.exercise_list_row, listLayout, false);
            TextView title = row.findViewById(yoga.weightloss.workout.R.id.exerciseRowTitle);
            TextView time = row.findViewById(yoga.weightloss.workout.R.id.exerciseRowTime);
            long duration = exercises.get(i).getDuration();
            title.setText(exercises.get(i).getTitle());
            time.setText(String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60));
            if (i == currentPosition) {
                row.setBackgroundColor(Color.parseColor("#C8E6C9"));
                title.setTypeface(null, Typeface.BOLD);
                time.setTypeface(null, Typeface.BOLD);
            }
            listLayout.addView(row);
        }
        return view;
    }
}
