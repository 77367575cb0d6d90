/*
 * Runs a timed workout: the exercise list arrives as JSON in the launching intent, and each
 * exercise is shown with a seconds countdown, a circular progress bar and a story-style bar until
 * the last one ends and the finish screen opens. The current index, its remaining seconds and the
 * play flag live in SharedPreferences, so pausing and skipping pick up from there.
 * showCurrentExercise refreshes the views and starts a short delay timer that calls startTimer.
 * When that countdown ends, or NextExercise is tapped, elapsed time is added to stored totals and
 * the index advances. A foreground service runs during each countdown.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import base.BaseActivity;
import jp.shts.android.storiesprogressview.StoriesProgressView;
import model.Exercise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one workout session and listens to the story progress bar. The onNext, onPrev and
 * onComplete callbacks are empty, so the bar only displays progress; moving between exercises is
 * driven by mainTimer and NextExercise.
 */
public class ExerciseActivity extends BaseActivity implements StoriesProgressView.StoriesListener{

    /**
     * Parsed once in onCreate from the "exercises" extra; most lookups index it with the position
     * stored under "currentExercisePosition" rather than with a field.
     */
    private List<Exercise> exercises = null;
    private int loop = 0;
    /**
     * Comes from the "imageUrl" extra and is null when that extra is absent; Glide shows it in
     * onCreate and shareImage downloads it again for sharing.
     */
    private String imageUrl = "";
    /**
     * App-private preferences file named after the package; it carries the session state
     * (position, remaining seconds, play flag, service flag) and the running totals.
     */
    SharedPreferences preferences;

    TextToSpeech tts;
    TextView currentExerciseText,timeLeftText,timeLeftMin;
    ImageView playPauseImage;
    LinearLayout exerciseListLayout,nextExerciseLayout;
    RelativeLayout playPauseLayout;
    TextView exerciseTimeText;
    /**
     * Mirrors the stored position; the many getInt("currentExercisePosition", currentPosition)
     * calls fall back to it only when nothing is stored yet.
     */
    int currentPosition = 0;
    /**
     * startDelayTimer is the short pause before an exercise begins, and mainTimer is the
     * per-second countdown it then starts; pause, skip, share and exit cancel whichever is
     * running.
     */
    public CountDownTimer mainTimer,startDelayTimer;
    /**
     * Paired by index with locales for the text-to-speech language: "de" is index 1, so it gets
     * Locale.GERMAN, while any language not listed falls back to Locale.UK in onInit.
     */
    String[] languageCodes = {"fr","de","es","it","pt","id","tr","th","ru","ja"};
    Locale[] locales = {Locale.FRENCH,Locale.GERMAN,Locale.US,Locale.ITALIAN,
            Locale.US,Locale.US,Locale.US,Locale.US,Locale.UK,Locale.JAPANESE};

    /**
     * dayStartPlayer plays one of the greeting clips on a fresh start; nextWorkoutPlayer plays the
     * announcement asset for the exercise about to begin.
     */
    MediaPlayer dayStartPlayer,nextWorkoutPlayer;
    /**
     * Recreated in every startTimer call with one of three one-minute clips, and the previous
     * instance is released first.
     */
    MediaPlayer oneMinuteLeftPlayer;
    StoriesProgressView storiesView;
    CircularSeekBar circularSeekBar;
    ImageView packImage;
    TextView packText,nextExerciseText,nextText;
    /**
     * Full length in seconds of the current exercise, not the seconds left; the one-minute and
     * halfway cues in onTick compare against it.
     */
    int currentDuration = 0;
    /**
     * True between startWalkingService and stopWalkingService; callers check it so the service is
     * only stopped when this activity started it.
     */
    boolean serviceRunning = false;

    /**
     * Titles are looked up here by exact, case-sensitive string equality and indexOf returns the
     * first match, so a repeated name such as "Fast Walking" always takes its first MET value;
     * titles not found use defaultMet.
     */
    String[] exerciseNames = {"Warm-up", "Walking with deep breathing", "Moderate walking", "Cool-down", "Moderate walking", "Fast walking", "Brisk walking",
            "Warm-up", "Walk at an easy pace", "Quick strolls", "Walk and breath deep", "Jogging", "Walking", "Quick stroll", "Walking lunges", "Break", "Cool-down",
            "Easy warm-ups", "Moderate warm-ups", "Easy walking", "Speed walking", "Full body stretching", "Easy warm-up", "Moderate warm-up", "Incline walking",
            "Incline walk - level up", "Incline walk - level down", "Brisk walk", "Slow to easy pace", "Cool down", "Brisk Walking", "High intensity walking",
            "Easy strolls", "Plank", "Push-up", "Fast Walking", "Walking with deep breath", "Uphill walking", "Downhill walking", "Steady walking", "Forward lunges",
            "Incline walk", "Walk at comfortable pace", "Push-ups", "Endurance walking", "Recovery walk", "Slow paced walking", "Walking and breath deep", "Quick walking",
            "High intensity walk and breath deep", "Steady walk", "Quick walk", "Quick walk and breath deep", "Full body strectching", "Fast Walking", "Moderate Walking",
            "Warm- up", "Easy stroll", "Walking Lunges", "Cool- down", "Planks", "Stroll", "Easy paced walking", "Squats", "Warm up", "Moderate walk", "Air squats",
            "Knee push ups", "Speed walk", "March in place", "Jog in place", "Jumping jacks", "High knees", "Butt kicks", "Mountain climber"};
    // MET value for each entry of exerciseNames, matched by index
    float metValues[] = {2.3F, 3.5F, 3.5F, 1.0F, 3.5F, 9.5F, 4.3F, 2.3F, 2.8F, 2.0F, 3.5F, 7.0F, 2.9F, 2.0F, 3.8F, 1.0F, 1.0F, 2.3F, 3.8F, 3.0F, 8.3F, 4.0F, 2.3F, 3.8F, 5.3F,
            5.3F, 3.3F, 4.3F, 2.5F, 1.0F, 4.3F, 4.0F, 2.0F, 3.0F, 8.0F, 9.5F, 3.5F, 5.3F, 3.3F, 3.0F, 3.8F, 5.3F, 2.0F, 8.0F, 8.0F, 6.0F, 2.0F, 3.5F, 7.0F, 8.3F, 3.0F, 7.0F,
            7.0F, 4.0F, 7.0F, 3.5F, 2.3F, 2.0F, 3.8F, 1.0F, 3.0F, 2.0F, 2.5F, 5.0F, 2.3F, 3.5F, 8.0F, 6.0F, 6.5F, 4.5F, 8.0F, 8.0F, 6.5F, 3.8F, 8.0F};
    /**
     * Used as the MET value for titles missing from exerciseNames, and as the starting value of
     * "metValueSum" when nothing is stored yet.
     */
    float defaultMet = 4.3F;
    /**
     * 1493 unless onCreate finds the stored gender "man", which sets 1662. Each credited exercise
     * adds weightFactor*MET/24*seconds/3600: with 1493, MET 3.5 and 600 s that is 1493*3.5/24 ≈
     * 217.73, times 600/3600 ≈ 36.29.
     */
    float weightFactor = 1493;
    /**
     * Seconds left in the whole workout, from the "totalDuration" extra; each exercise that ends
     * or is skipped subtracts its full duration, and the label shows it as whole minutes.
     */
    Long totalDuration = 0L;
    String packName = "";
    // Picasso keeps its Target only weakly: held here so the download is not dropped by a GC.
    Target shareTarget;
    /**
     * Handles the "yes" button of the exit dialog. While a session is playing it stops the delay
     * timer and the service; mainTimer and text-to-speech are left to onDestroy, which runs once
     * the activity finishes. Any exception still stops the service before leaving.
     */
    private void confirmExit(DialogInterface dialog, int which) {
        dialog.dismiss();
        try
        {
            if (preferences.getBoolean("isPlaying", false)) {
                dialog.dismiss();
                try {
                    if (startDelayTimer != null) {
                        startDelayTimer.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if(serviceRunning) {
                        stopWalkingService();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch(NullPointerException ex) {
            stopWalkingService();
        }
        catch(Exception ex) {
            stopWalkingService();
            ex.printStackTrace();
        }
        // Calls Activity's own back handling, not the override below, which would just show the
        // confirmation dialog again.
        ExerciseActivity.super.onBackPressed();
    }

    /**
     * "No" button: only closes the dialog, so timers and the service keep running.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Skip button. The service and both timers are stopped first, so no countdown from the
     * exercise being left can still fire. On the last exercise the elapsed part is credited and
     * the finish screen opens. Otherwise it is credited, the workout total shrinks and the stored
     * index moves one ahead.
     */
    public void NextExercise(View view) {
        try {
            if(serviceRunning) {
                stopWalkingService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mainTimer!=null) {
                mainTimer.cancel();
            }
            if (startDelayTimer!=null) {
                startDelayTimer.cancel();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Compares the stored index with the last index of the list; both branches credit the
            // same elapsed time.
            if (preferences.getInt("currentExercisePosition",currentPosition) == exercises.size()-1) {
                if (Locale.getDefault().getLanguage().equals("en")) {
                    // Elapsed seconds are the full duration minus the stored remaining seconds: a
                    // 300 s exercise skipped with 120 s left credits 180 s. Skipped before its
                    // countdown starts, remaining equals full, so 0 s is credited.
                    int exerciseIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle());
                    float metValue = preferences.getFloat("metValueSum", defaultMet);
                    long exerciseDuration = exercises.get(preferences.getInt("currentExercisePosition", 0)).getDuration() - preferences.getInt("currentDuration", currentDuration);
                    // Only positive elapsed time grows "metValueSum"; "totalWorkoutTime" below
                    // still gets the difference added, which is 0 for an untouched exercise.
                    if (exerciseDuration>0) {
                        if (exerciseIndex>=0 && exerciseIndex<metValues.length) {
                            metValue = metValue+(weightFactor*metValues[exerciseIndex]/24f)*(exerciseDuration)/3600f;
                        }
                        else {
                            metValue = metValue+(weightFactor*defaultMet/24f)*(exerciseDuration)/3600f;
                        }
                        preferences.edit().putFloat("metValueSum", metValue).apply();
                    }
                    long totalWorkoutTime = preferences.getLong("totalWorkoutTime", 0L)+exerciseDuration;
                    preferences.edit().putLong("totalWorkoutTime", totalWorkoutTime).apply();
                }
                finishWorkout();
            } else {
                // MET and workout-time totals are only kept when the device language is English.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    try {
                        int exerciseIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle());
                        long exerciseDuration = exercises.get(preferences.getInt("currentExercisePosition", 0)).getDuration() - preferences.getInt("currentDuration", currentDuration);
                        float metValue = preferences.getFloat("metValueSum", defaultMet);
                        if (exerciseDuration>0) {
                            if (exerciseIndex>=0 && exerciseIndex<metValues.length) {
                                metValue = metValue+(weightFactor*metValues[exerciseIndex]/24f)*(exerciseDuration)/3600f;
                            }
                            else {
                                metValue = metValue+(weightFactor*defaultMet/24f)*(exerciseDuration)/3600f;
                            }
                            preferences.edit().putFloat("metValueSum", metValue).apply();
                        }
                        long totalWorkoutTime = preferences.getLong("totalWorkoutTime", 0L)+exerciseDuration;
                        preferences.edit().putLong("totalWorkoutTime", totalWorkoutTime).apply();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    // The remaining workout time counts down in every language. The full duration
                    // of the exercise being left is subtracted, not the elapsed part. The label
                    // shows whole minutes and is only rewritten at 60 seconds or more, so below
                    // one minute it keeps its previous value.
                    totalDuration = totalDuration - exercises.get(preferences.getInt("currentExercisePosition", 0)).getDuration();
                    if(totalDuration >= 60) {
                        timeLeftText.setText(""+totalDuration/60);
                    }
                    if (preferences.getBoolean("fromBottomSheet",false)) {
                        timeLeftText.setVisibility(View.INVISIBLE);
                        timeLeftMin.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The next index is derived from the stored one, not the field, so both agree
                // again after this line.
                currentPosition = preferences.getInt("currentExercisePosition",currentPosition)+1;
                preferences.edit().putInt("currentExercisePosition", currentPosition).apply();
                // The new exercise's full duration is stored as its remaining seconds, which makes
                // showCurrentExercise treat it as a fresh start with the "starting" title and its
                // announcement.
                preferences.edit().putInt("currentDuration", (int)exercises.get(currentPosition).getDuration()).apply();
                currentDuration = (int)exercises.get(currentPosition).getDuration();
                showCurrentExercise();
                // Skipping always leaves the session playing, even if it was paused before the
                // tap.
                preferences.edit().putBoolean("isPlaying",true).apply();
                playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_pause_black);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExerciseActivity() {
    }

    /**
     * Opens whatever app handles the music category; if none can, the exception is caught and the
     * workout is untouched.
     */
    public void OpenMusic(View view)
    {
        try {
            startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads imageUrl with Picasso and, once the bitmap arrives, writes it as a PNG into the
     * app's external cache and sends it with a promotional text through a share chooser. Failures
     * inside the callback are only logged or shown as a toast.
     */
    public void shareImage() {
        try {
            Picasso.get()
                    .load(imageUrl)
                    .noPlaceholder()
                    .into(shareTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            try {
                                // The image always goes to the same file name, so each share
                                // overwrites the previous one.
                                File mFolder = new File(getExternalCacheDir(), "my_images/");
                                mFolder.mkdirs();
                                File mFile = new File(mFolder, "Image_123" + ".png");
                                FileOutputStream mFileStream = new FileOutputStream(mFile);


                                if (bitmap!=null) {
                                    // PNG is lossless, so the quality value of 90 is ignored by
                                    // the encoder.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, mFileStream);
                                }
                                mFileStream.flush();
                                mFileStream.close();

                                mFile.setReadable(true, false);

                                // FileProvider only hands out a content URI when this authority
                                // matches a provider declared for the app.
                                Uri uri = FileProvider.getUriForFile(ExerciseActivity.this, getPackageName() + ".my.package.name.provider", mFile);
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Lets the receiving app read the content URI without any storage
                                // permission of its own.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The text is the finish message, a blank line, then a store link
                                // built from the application_id string resource.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(yoga.weightloss.workout.R.string.exercise_finish) + "\n" + "\n" +
                                        "https://play.google.com/store/apps/details?id="+getResources().getString(yoga.weightloss.workout.R.string.application_id));
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(shareIntent, "Share via"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            Log.d("shareimage","failed bitmap");
                            try {
                                Toast.makeText(ExerciseActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        } catch (Exception ex) {
            Log.d("shareimage","error "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Ends the session: increments the stored "dateClicked" counter, stores "finishon" followed by
     * today's day/month/year in the default locale under "workoutfinished", then opens the finish
     * screen with the pack name and finishes this activity.
     */
    public void finishWorkout() {
        try {
            int clicked = preferences.getInt("dateClicked",0);
            clicked++;
            preferences.edit().putInt("dateClicked", clicked).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Date today = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            String currentDate = dateFormat.format(today);
            preferences.edit().putString("workoutfinished", "finishon"+currentDate).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent i = new Intent(this, ExerciseFinishActivity.class);
        i.putExtra("pack_name",packName);
        // CLEAR_TOP together with finish() removes this screen from the back stack, so back from
        // the finish screen does not return to the session.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }

    /**
     * Refreshes every view from the stored index and remaining seconds, then starts the delay
     * timer whose end calls startTimer. It is a continue when stored remaining is neither the full
     * duration nor 0; otherwise it is a fresh start.
     */
    public void showCurrentExercise() {
        try {
            if (preferences.getBoolean("fromBottomSheet",false)) {
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMin.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (preferences.getBoolean("isPlaying",false)) {
                playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_pause_black);
            }
            // The field takes the full duration of the stored index here; the halfway and
            // one-minute cues depend on it.
            currentDuration = (int) exercises.get(preferences.getInt("currentExercisePosition",currentPosition)).getDuration();
            currentExerciseText.setText(exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getTitle());
            try {
                circularSeekBar.setMax(currentDuration);
                // Progress is seconds already done: with 300 s full and 120 s stored remaining the
                // ring shows 180 of 300.
                circularSeekBar.setProgress(exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getDuration() - preferences.getInt("currentDuration", currentDuration));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // The next-exercise label disappears on the last exercise.
                if (preferences.getInt("currentExercisePosition",currentPosition)+1 < exercises.size()) {
                    nextExerciseText.setText(" : "+exercises.get(preferences.getInt("currentExercisePosition",currentPosition)+1).getTitle());
                    nextText.setVisibility(View.VISIBLE);
                    nextExerciseText.setVisibility(View.VISIBLE);
                } else {
                    nextText.setVisibility(View.GONE);
                    nextExerciseText.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Minutes come from the remainder after whole hours and seconds from the remainder of
            // 60, so 125 becomes 02:05 and 3725 also becomes 02:05.
            int totalSecs = preferences.getInt("currentDuration", currentDuration);
            try {
                // Rewrites the time only for a fresh or finished exercise; on a continue the label
                // keeps the value the last tick left there.
                if (preferences.getInt("currentDuration", currentDuration) == exercises.get(preferences.getInt("currentExercisePosition",0)).getDuration() || preferences.getInt("currentDuration", currentDuration) == 0) {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (totalSecs % 3600) / 60, totalSecs % 60));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Delay before the countdown: 1200 ms by default, 2700 ms for an English fresh start
            // so the spoken announcement has time, and 1000 ms on any continue.
            long exercisePlayMillis = 1200L;
            if (Locale.getDefault().getLanguage().equals("en")) {
                exercisePlayMillis = 2700L;
            }
            // Checks the field index, while the title below uses the stored index.
            if (exercises.get(currentPosition)!=null) {
                // Both buttons stay disabled until the delay ends, so a list or skip tap cannot
                // start a second flow during the delay.
                exerciseListLayout.setEnabled(false);
                nextExerciseLayout.setEnabled(false);
                String title = getResources().getString(yoga.weightloss.workout.R.string.starting_exercise);
                String exerciseTitle = exercises.get(preferences.getInt("currentExercisePosition",0)).getTitle();
                if (preferences.getInt("currentDuration", currentDuration) != exercises.get(preferences.getInt("currentExercisePosition",0)).getDuration() && preferences.getInt("currentDuration", currentDuration) != 0) {
                    exercisePlayMillis = 1000L;
                    title = getResources().getString(yoga.weightloss.workout.R.string.continue_exercise);
                    exerciseTitle = exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle();
                } else {
                    try {
                        Log.d("workoutname", exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle().trim());
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            // The announcement plays only for English and only on a fresh start.
                            playExerciseAudio(exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle().trim().toLowerCase());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Ticks every second, but only onFinish matters; with 1200 ms it fires once after
                // about 1.2 s.
                startDelayTimer = new CountDownTimer(exercisePlayMillis, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Re-enables the buttons before the countdown so they work for the whole
                        // exercise.
                        exerciseListLayout.setEnabled(true);
                        nextExerciseLayout.setEnabled(true);
                        startTimer();
                    }
                }.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs one exercise: the story bar starts at the stored index for the stored remaining
     * seconds, the service is restarted so it gets the current title, and the countdown ticks once
     * a second. When it ends, the exercise is credited and the next one is shown, or the workout
     * finishes after the last.
     */
    public void startTimer() {
        try {
            // held in an array so the timer callbacks can count it down
            int[] totalSecs = {preferences.getInt("currentDuration", currentDuration)};

            // Story duration is the remaining seconds in milliseconds, so a resumed exercise fills
            // its bar over the time that is left.
            storiesView.setStoryDuration(preferences.getInt("currentDuration", currentDuration) * 1000);
            storiesView.startStories(preferences.getInt("currentExercisePosition", 0));
            try {
                // Stopping first means the service is always started fresh with the current
                // exercise's title.
                if (serviceRunning) {
                    stopWalkingService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (!serviceRunning) {
                    startWalkingService();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<String> halfwayTextList=new ArrayList<>();
            halfwayTextList.add(0, "Halfway up");
            halfwayTextList.add(1, "Halfway more");
            halfwayTextList.add(2, "Halfway to go");
            halfwayTextList.add(3, "Halfway done");

            Random rand = new Random();
            // One halfway phrase is picked per countdown, from 0 to 3.
            int index = rand.nextInt(halfwayTextList.size());

            Random randMin = new Random();
            // nextInt(3) gives 0, 1 or 2; 0 falls to the first one-minute clip.
            int indexMin = randMin.nextInt(3);
            // Releasing the old player before replacing it frees the previous countdown's clip.
            if (oneMinuteLeftPlayer != null) {
                oneMinuteLeftPlayer.release();
            }
            if (indexMin==1) {
                oneMinuteLeftPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.one_minute_left2);
            } else if (indexMin==2) {
                oneMinuteLeftPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.one_minute_left3);
            } else {
                oneMinuteLeftPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.one_minute_left1);
            }
            exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (totalSecs[0] % 3600) / 60, totalSecs[0] % 60));
            // Runs for the stored remaining seconds, so a paused exercise resumes where it
            // stopped.
            mainTimer = new CountDownTimer(totalSecs[0] * 1000, 1000) {

                // Same crediting and advancing as NextExercise, but reached when the countdown
                // ends; the remaining seconds read here are whatever the last tick stored.
                public void onFinish() {
                    try {
                        if (serviceRunning) {
                            stopWalkingService();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (preferences.getInt("currentExercisePosition", currentPosition) == exercises.size() - 1) {
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                int exerciseIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle());
                                float metValue = preferences.getFloat("metValueSum", defaultMet);
                                long exerciseDuration = exercises.get(preferences.getInt("currentExercisePosition", 0)).getDuration() - preferences.getInt("currentDuration", currentDuration);
                                if (exerciseDuration>0) {
                                    if (exerciseIndex>=0 && exerciseIndex<metValues.length) {
                                        metValue = metValue+(weightFactor*metValues[exerciseIndex]/24f)*(exerciseDuration)/3600f;
                                    }
                                    else {
                                        metValue = metValue+(weightFactor*defaultMet/24f)*(exerciseDuration)/3600f;
                                    }
                                    preferences.edit().putFloat("metValueSum", metValue).apply();
                                }
                                long totalWorkoutTime = preferences.getLong("totalWorkoutTime", 0L)+exerciseDuration;
                                preferences.edit().putLong("totalWorkoutTime", totalWorkoutTime).apply();
                            }
                            finishWorkout();
                        } else {
                            if (Locale.getDefault().getLanguage().equals("en")) {
                                try {
                                    int exerciseIndex = Arrays.asList(exerciseNames).indexOf(exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle());
                                    float metValue = preferences.getFloat("metValueSum", defaultMet);
                                    long exerciseDuration = exercises.get(preferences.getInt("currentExercisePosition", 0)).getDuration() - preferences.getInt("currentDuration", currentDuration);
                                    if (exerciseDuration>0) {
                                        if (exerciseIndex>=0 && exerciseIndex<metValues.length) {
                                            metValue = metValue+(weightFactor*metValues[exerciseIndex]/24f)*(exerciseDuration)/3600f;
                                        }
                                        else {
                                            metValue = metValue+(weightFactor*defaultMet/24f)*(exerciseDuration)/3600f;
                                        }
                                        preferences.edit().putFloat("metValueSum", metValue).apply();
                                    }
                                    long totalWorkoutTime = preferences.getLong("totalWorkoutTime", 0L)+exerciseDuration;
                                    preferences.edit().putLong("totalWorkoutTime", totalWorkoutTime).apply();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            try {
                                Log.d("totalDuration=", ""+totalDuration);
                                totalDuration = totalDuration - exercises.get(preferences.getInt("currentExercisePosition", 0)).getDuration();
                                if (totalDuration >= 60) {
                                    timeLeftText.setText("" + totalDuration / 60);
                                }
                                if (preferences.getBoolean("fromBottomSheet", false)) {
                                    timeLeftText.setVisibility(View.INVISIBLE);
                                    timeLeftMin.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // Position is reread from preferences and advanced by one, then stored
                            // with the new exercise's full duration so the next
                            // showCurrentExercise treats it as a fresh start.
                            currentPosition = preferences.getInt("currentExercisePosition", currentPosition);
                            currentPosition++;
                            preferences.edit().putInt("currentExercisePosition", currentPosition).apply();
                            preferences.edit().putInt("currentDuration", (int) exercises.get(currentPosition).getDuration()).apply();

                            currentDuration = (int) exercises.get(currentPosition).getDuration();
                            showCurrentExercise();
                            preferences.edit().putBoolean("isPlaying", true).apply();
                            playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_pause_black);
                        }
                    } catch (Exception e) {
                        Log.d("storiesProgress", "seekbar error 4: "+e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Shows the current value, then decrements and stores it, so a pause keeps the
                // true seconds left: starting from 90, the first tick shows 01:30 and stores 89.
                public void onTick(long millisUntilFinished) {
                    try {
                        exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (totalSecs[0] % 3600) / 60, totalSecs[0] % 60));
                        totalSecs[0]--;
                        preferences.edit().putInt("currentDuration", totalSecs[0]).apply();
                        try {
                            if (tts != null) {
                                // The one-minute clip plays only for exercises longer than 90 s,
                                // only in English, and only when exactly 60 s remain.
                                if (currentDuration > 90) {
                                    if (totalSecs[0] == 60) {
                                        try {
                                            if (oneMinuteLeftPlayer != null && Locale.getDefault().getLanguage().equals("en")) {
                                                oneMinuteLeftPlayer.start();
                                            }
                                        } catch (IllegalStateException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                // The halfway phrase is spoken only for exercises longer than 179
                                // s, when remaining equals half the duration with integer
                                // division: 245 s speaks at 122.
                                if (currentDuration > 179) {
                                    if (totalSecs[0] == currentDuration/2) {
                                        // QUEUE_ADD waits for anything already being spoken
                                        // instead of cutting it off.
                                        tts.speak(halfwayTextList.get(index), TextToSpeech.QUEUE_ADD, null, "exercise_half");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("walkingprogress", "totalSecs: " + totalSecs[0] + " circle progress: " + (exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getDuration() - totalSecs[0]));
                        try {
                            // Progress is the seconds done so far, full duration minus what is
                            // left.
                            circularSeekBar.setProgress(exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getDuration() - totalSecs[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        Log.d("storiesProgress", "seekbar error 2: "+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.d("storiesProgress", "seekbar error 3: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onPrev() {

    }
    /**
     * Plays a bundled clip named after the exercise: everything but ASCII letters is removed, so
     * "walking lunges" becomes nextworkout/walkinglunges.wav. "break" picks break1.wav to
     * break12.wav at random. An asset that is not present throws at openFd, is logged, and nothing
     * plays.
     */
    public void playExerciseAudio(String exerciseName) {
        try {
            Log.d("workoutname", exerciseName);
            exerciseName = exerciseName.replaceAll("[^a-zA-Z]+","");
            if (exerciseName.equals("break")) {
                exerciseName = "nextworkout/"+exerciseName+(new Random().nextInt(12) + 1)+".wav";
            } else {
                exerciseName = "nextworkout/"+exerciseName+".wav";
            }
            Log.d("workoutname", "name: "+exerciseName);
            // A still-playing previous announcement is stopped, and any previous player released,
            // before the player is replaced.
            if (nextWorkoutPlayer!=null && nextWorkoutPlayer.isPlaying()) {
                nextWorkoutPlayer.stop();
                nextWorkoutPlayer.release();
            } else if (nextWorkoutPlayer!=null) {
                nextWorkoutPlayer.release();
            }
            nextWorkoutPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd(exerciseName);
            nextWorkoutPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // setDataSource has already taken the descriptor's range, so it is closed before
            // prepare.
            descriptor.close();
            // Prepares synchronously, so the clip starts right after the asset is loaded.
            nextWorkoutPlayer.prepare();
            nextWorkoutPlayer.start();
        } catch (Exception ex) {
            Log.d("workoutname", "error: "+ex.getMessage());
            ex.printStackTrace();
        }
    }
    /**
     * Shows the current exercise's title and description in a transparent, title-less dialog, only
     * when the list holds more than one exercise. Only a missing resource is caught here.
     */
    public void showDescriptionDialog() {
        try {
            if (exercises!=null && exercises.size()>1) {
                final Dialog dialog = new Dialog(ExerciseActivity.this);
                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setCancelable(true);
                    // The no-title feature has to be requested before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.setContentView(yoga.weightloss.workout.R.layout.descriptiondialog);

                TextView workoutName = dialog.findViewById(yoga.weightloss.workout.R.id.workoutName);
                TextView workoutDesc = dialog.findViewById(yoga.weightloss.workout.R.id.workoutDesc);
                ImageView close = dialog.findViewById(yoga.weightloss.workout.R.id.closeDesc);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                workoutName.setText(exercises.get(preferences.getInt("currentExercisePosition",currentPosition)).getTitle());
                workoutDesc.setText(exercises.get(preferences.getInt("currentExercisePosition",currentPosition)).getDesc());
                dialog.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Marks the service as running under "exerciseService" and starts ForegroundService with the
     * current exercise title. ContextCompat picks startForegroundService on Android O and later
     * and plain startService below.
     */
    public void startWalkingService() {
        try {
            preferences.edit().putBoolean("exerciseService", true).apply();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            serviceRunning = true;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            serviceIntent.putExtra("walkingName", exercises.get(preferences.getInt("currentExercisePosition", 0)).getTitle());
            ContextCompat.startForegroundService(this, serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the "exerciseService" flag and the field before asking the system to stop the
     * service.
     */
    public void stopWalkingService() {
        try {
            preferences.edit().putBoolean("exerciseService", false).apply();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            serviceRunning = false;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the exercise list as a dialog fragment built with this activity.
     */
    public void exerciseList(View view) {
        try {
            Intent i = new Intent(this, ExerciseListFragment.class);
            i.putExtra("exercises", Exercise.converter.toJson(exercises));
            i.putExtra("loop", loop);
            ExerciseListFragment exerciseListFragment = new ExerciseListFragment(this);
            exerciseListFragment.show(getSupportFragmentManager(), exerciseListFragment.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the back handling so exiting by button also asks for confirmation.
     */
    public void exitExercise(View view) {
        onBackPressed();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Asks before leaving; the dialog cannot be cancelled by tapping outside, so the user must
     * choose yes or no.
     */
    @Override
    public void onBackPressed() {
        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(ExerciseActivity.this).create();
            alertDialog.setTitle(yoga.weightloss.workout.R.string.sure_you_want_to_exit_current_session);
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(yoga.weightloss.workout.R.string.yes),
                    (dialog, which) -> confirmExit(dialog, which));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(yoga.weightloss.workout.R.string.no), (dialog, which) -> dismissDialog(dialog, which));
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a session: reads the intent extras, stores copies of them and a JSON copy of the
     * list, binds views, shows the current exercise's name and time, and creates text-to-speech.
     * On a fresh start it plays a greeting and begins after 3 s; otherwise nothing starts until
     * play is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(yoga.weightloss.workout.R.layout.activity_exercise_new);

        preferences = this.getSharedPreferences(
                this.getPackageName(), Context.MODE_PRIVATE);

        exercises = Exercise.converter.fromJson(getIntent().getStringExtra("exercises"));
        imageUrl = getIntent().getStringExtra("imageUrl");
        totalDuration = getIntent().getLongExtra("totalDuration",0);
        packName = getIntent().getStringExtra("pack_name");
        // Gender defaults to "woman", which keeps weightFactor at 1493.
        if (preferences.getString("gender","woman").equals("man")) {
            weightFactor = 1662F;
        }
        try {
            preferences.edit().putString("imageUrlVal", imageUrl).apply();
            preferences.edit().putLong("totalDurationExe", totalDuration).apply();
            preferences.edit().putString("pack_name_Exe", packName).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Each entry keeps desc, loop, title and duration, with an empty string in place of a
            // null video, and goes into "exerciseListVal".
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < exercises.size(); i++) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("desc", exercises.get(i).getDesc());
                    obj.put("loop", exercises.get(i).getLoop());
                    obj.put("title", exercises.get(i).getTitle());
                    obj.put("duration", exercises.get(i).getDuration());
                    if (exercises.get(i).getVideo()!=null) {
                        obj.put("video", exercises.get(i).getVideo());
                    } else {
                        obj.put("video", "");
                    }
                    // Puts each object at index i; an entry that throws is skipped while the rest
                    // are still stored.
                    jsonArray.put(i, obj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            preferences.edit().putString("exerciseListVal", jsonArray.toString()).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        currentExerciseText = findViewById(yoga.weightloss.workout.R.id.currentExerciseTextView);

        packImage = findViewById(yoga.weightloss.workout.R.id.packImageView);
        packText = findViewById(yoga.weightloss.workout.R.id.packTextView);
        nextExerciseText = findViewById(yoga.weightloss.workout.R.id.nextExetciseTextView);
        nextText = findViewById(yoga.weightloss.workout.R.id.nextTextView);

        timeLeftMin = findViewById(yoga.weightloss.workout.R.id.timeLeftMin);
        timeLeftText = findViewById(yoga.weightloss.workout.R.id.timeLeftText);
        RelativeLayout topTimeLeft = findViewById(yoga.weightloss.workout.R.id.topTimeLeft);
        playPauseImage = findViewById(yoga.weightloss.workout.R.id.playPauseImageView);
        exerciseListLayout = findViewById(yoga.weightloss.workout.R.id.exerciseListLayout);
        ConstraintLayout exerciseNameLayout = findViewById(yoga.weightloss.workout.R.id.exercise_name_layout);
        LinearLayout finishedMiddleLayout = findViewById(yoga.weightloss.workout.R.id.finishedMiddle);
        nextExerciseLayout = findViewById(yoga.weightloss.workout.R.id.nextExerciseLayout);
        playPauseLayout = findViewById(yoga.weightloss.workout.R.id.playPauseLayout);
        LinearLayout bottomButtonsLayout = findViewById(yoga.weightloss.workout.R.id.bottom_buttons);
        LinearLayout bottomFinishedLayout = findViewById(yoga.weightloss.workout.R.id.bottom_finished);
        exerciseTimeText = findViewById(yoga.weightloss.workout.R.id.exercise_time_textView);
        ImageView infoImage = findViewById(yoga.weightloss.workout.R.id.infoImage);
        // Starts from the stored position, or 0 when none is stored.
        currentPosition = preferences.getInt("currentExercisePosition", 0);

        storiesView = findViewById(yoga.weightloss.workout.R.id.storiesProgressView);
        storiesView.setStoriesListener(this);
        // One story segment per exercise.
        storiesView.setStoriesCount(exercises.size()); // <- set stories

        circularSeekBar = findViewById(yoga.weightloss.workout.R.id.circularSeekBar);
        circularSeekBar.setMax((int) exercises.get(preferences.getInt("currentExercisePosition",currentPosition)).getDuration());

        try {
            // The image is shown and remembered only when the URL is present and not empty; the
            // tile drawable is shown until it loads.
            if (imageUrl!=null && !imageUrl.equals("")) {
                preferences.edit().putString("imageUrl", imageUrl).apply();
                Glide.with(ExerciseActivity.this)
                        .load(imageUrl)
                        .dontAnimate()
                        .placeholder(yoga.weightloss.workout.R.drawable.tile_default_diet)
                        .into(packImage);
            }
            if (packName!=null) {
                packText.setText(packName);
            }
            if (preferences.getInt("currentExercisePosition",currentPosition)+1 < exercises.size()) {
                nextExerciseText.setText(" : "+exercises.get(preferences.getInt("currentExercisePosition",currentPosition)+1).getTitle());
                nextText.setVisibility(View.VISIBLE);
                nextExerciseText.setVisibility(View.VISIBLE);
            } else {
                nextText.setVisibility(View.GONE);
                nextExerciseText.setVisibility(View.GONE);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // With more than one exercise, the full duration is stored as remaining, so the first
            // showCurrentExercise treats this exercise as a fresh start.
            if (exercises.size()>1) {
                currentExerciseText.setText(exercises.get(currentPosition).getTitle());
                currentDuration = (int) exercises.get(currentPosition).getDuration();
                preferences.edit().putInt("currentDuration", currentDuration).apply();

                int totalSecs = (int) exercises.get(currentPosition).getDuration();
                if (totalSecs % 60 !=0) {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (totalSecs % 3600) / 60, totalSecs % 60));
                } else {
                    exerciseTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (totalSecs % 3600) / 60, totalSecs % 60));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Shows whole minutes left, with integer division: 1250 s shows 20. Below 60 s the
            // label keeps its layout value.
            if(totalDuration >= 60) {
                timeLeftText.setText(""+totalDuration/60);
            }
            if (preferences.getBoolean("fromBottomSheet",false)) {
                timeLeftText.setVisibility(View.INVISIBLE);
                timeLeftMin.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Hides the info icon when the description is null, empty or the literal text "null";
            // the name and ring still open the dialog.
            if (exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getDesc() == null|| exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getDesc().equals("") || exercises.get(preferences.getInt("currentExercisePosition", currentPosition)).getDesc().equals("null")) {
                infoImage.setVisibility(View.INVISIBLE);
            }
            infoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
            currentExerciseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
            circularSeekBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Picks the speech language from the device language: "fr" gives Locale.FRENCH and "ja"
        // Locale.JAPANESE, anything not listed Locale.UK. The language is set before the status is
        // checked; a progress listener with empty callbacks is attached only on success.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(Arrays.asList(languageCodes).contains(Locale.getDefault().getLanguage())) {
                    tts.setLanguage(locales[Arrays.asList(languageCodes).indexOf(Locale.getDefault().getLanguage())]);
                } else {
                    tts.setLanguage(Locale.UK);
                }
                Log.d("", "status id : "+status+" success id : "+TextToSpeech.SUCCESS);
                if (status == TextToSpeech.SUCCESS) {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }
                        @Override
                        public void onDone(String utteranceId) {

                        }
                    });
                }
            }
        });
        try {
            // A fresh start needs the "exerciseStart" extra and a stored position of 0.
            if(getIntent().getBooleanExtra("exerciseStart",false) && preferences.getInt("currentExercisePosition",0)==0) {
                // nextInt(6) gives 0 to 5; 0 falls to the first greeting clip.
                int startIndex = new Random().nextInt(6);
                if (startIndex==1) {
                    dayStartPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.day_start2);
                } else if (startIndex==2) {
                    dayStartPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.day_start3);
                } else if (startIndex==3) {
                    dayStartPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.day_start4);
                } else if (startIndex==4) {
                    dayStartPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.day_start5);
                } else if (startIndex==5) {
                    dayStartPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.day_start6);
                } else {
                    dayStartPlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.day_start1);
                }
                // The greeting is created in every language but only played in English.
                if (Locale.getDefault().getLanguage().equals("en")) {
                    if (dayStartPlayer != null) {
                        dayStartPlayer.start();
                    }
                }
                // After 3 s the first exercise starts unless play was already tapped.
                // "exerciseExit" counts as true when absent; once onDestroy has stored false, a
                // delayed run skips the start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(preferences.getBoolean("exerciseExit",true) && !preferences.getBoolean("isPlaying",false)) {
                                showCurrentExercise();
                                preferences.edit().putBoolean("isPlaying", true).apply();
                                playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_pause_black);
                                storiesView.resume();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tear-down: marks the session as exited, cancels both timers, stops the service if this
     * activity started it, and stops and shuts down text-to-speech.
     */
    @Override
    protected void onDestroy() {
        try {
            preferences.edit().putBoolean("exerciseExit", false).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (startDelayTimer != null) {
                startDelayTimer.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if(serviceRunning) {
                stopWalkingService();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (mainTimer != null) {
                mainTimer.cancel();
            }
            if (tts != null) {
                // Speech in progress is stopped before the engine is shut down.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                tts.shutdown();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Stops the greeting when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        if(dayStartPlayer!=null) {
            dayStartPlayer.stop();
        }
        super.onStop();
    }

    /**
     * Play/pause button: plays a tick sound, gives a short bounce and vibration, and stops the
     * service, then toggles on the stored "isPlaying" flag. Pausing cancels both timers and any
     * speech and pauses the story bar. Resuming goes through showCurrentExercise, which sees
     * partial remaining seconds, uses the continue title, and starts the countdown again after
     * 1000 ms.
     */
    public void playAndPause(View view) {
        Log.d("duration",""+ exercises.get(currentPosition).getDuration());
        try {
            MediaPlayer playPausePlayer;
            playPausePlayer = MediaPlayer.create(this, yoga.weightloss.workout.R.raw.tick);
            // The tick player releases itself once the sound completes.
            playPausePlayer.setOnCompletionListener(MediaPlayer::release);
            playPausePlayer.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        try {
            if(serviceRunning) {
                stopWalkingService();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Animation myAnim = AnimationUtils.loadAnimation(this, yoga.weightloss.workout.R.anim.bounce_anim);
            playPauseLayout.startAnimation(myAnim);
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from Android O; older devices use the deprecated
            // duration-only vibrate, both for 35 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (v!=null) {
                    v.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                }
            } else {
                if (v!=null) {
                    v.vibrate(35);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (preferences.getBoolean("isPlaying",false)) {
                preferences.edit().putBoolean("isPlaying",false).apply();
                playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_play_arrow);
                if (mainTimer!=null) {
                    mainTimer.cancel();
                }
                if (startDelayTimer != null) {
                    startDelayTimer.cancel();
                }
                if (tts!=null) {
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                }
                // The story bar is paused rather than reset, so it continues from the same point
                // on resume.
                storiesView.pause();
            } else {
                showCurrentExercise();
                preferences.edit().putBoolean("isPlaying",true).apply();
                playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_pause_black);
                storiesView.resume();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Share button: pauses the session, then shares the pack image, asking for storage permission
     * first when needed.
     */
    public void shareExercise(View view) {
        try {
            // Sharing pauses the session: the flag is cleared and both timers stop, so the next
            // play tap continues from the stored seconds with a single countdown.
            preferences.edit().putBoolean("isPlaying",false).apply();
            if (mainTimer!=null) {
                mainTimer.cancel();
            }
            if (startDelayTimer != null) {
                startDelayTimer.cancel();
            }
            playPauseImage.setImageResource(yoga.weightloss.workout.R.drawable.ic_play_arrow);
            storiesView.pause();
            // Runtime permission checks only apply from Android M; below that, the permission is
            // granted at install. Request code 12 identifies this request in the permission
            // result, which shares either way: the image goes to the app's own external cache,
            // which needs no storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(ExerciseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ExerciseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                } else {
                    shareImage();
                }
            } else {
                shareImage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Whatever the grant result, a reply to request code 12 goes on to shareImage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            shareImage();
        }
    }
}
