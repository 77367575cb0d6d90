/*
 * Runs the workout player under Robolectric's paused main looper and uses shared preferences as
 * the state to check. The tests build ExerciseActivity from an intent carrying a JSON exercise
 * list, the total duration, an image URL, a pack name and an auto-start flag. They then advance
 * the looper clock and read back position, remaining seconds, the playing flag, calories and
 * workout totals. Clicks go through click, which idles the looper; timed waits go through run or
 * runTo. Each test calls AppHost.start first, and prefs are cleared by hand between activities
 * opened within one test.
 */
package com.ixnonor.crafts.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixnonor.crafts.AppHost;
import com.ixnonor.crafts.exercise_activity.ExerciseActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseFinishActivity;
import com.ixnonor.crafts.exercise_activity.ExerciseListFragment;
import com.ixnonor.crafts.exercise_activity.ForegroundService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import model.Exercise;
import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    /**
     * The path part of this URL is what the first test derives its expected pixel colour from.
     */
    static final String IMG = "https://images.example/packs/morning.png";
    /**
     * The fourth constructor argument is the duration in seconds: 90, 60 and 30 here. MYSTERY's
     * description is the literal string "null", which the player treats like an empty one.
     */
    static final Exercise PLANK = new Exercise("Plank", "Hold a straight line", "", 90, 1);
    static final Exercise SQUATS = new Exercise("Squats", "", "", 60, 1);
    static final Exercise MYSTERY = new Exercise("Mystery move", "null", "", 30, 1);

    static ActivityController<ExerciseActivity> start(boolean start, Exercise... list) {
        // Sums durations for the totalDuration extra, e.g. PLANK, SQUATS and MYSTERY give 90 + 60
        // + 30 = 180, which the player stores as totalDurationExe.
        long total = 0;
        for (Exercise e : list) {
            total += e.getDuration();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("exercises", Exercise.converter.toJson(Arrays.asList(list)))
                .putExtra("imageUrl", IMG).putExtra("totalDuration", total)
                .putExtra("pack_name", "Morning pack").putExtra("exerciseStart", start);
        // setup() takes the activity through create, start and resume; the controller is returned
        // so a test can recreate the activity.
        return Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
    }

    static ExerciseActivity open(boolean start, Exercise... list) {
        return start(start, list).get();
    }

    static void run(long millis) {
        // Advances the paused main looper's clock by the given time, running each task that falls
        // due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static long now() {
        return SystemClock.uptimeMillis();
    }

    // clicks that animate move the clock, so waits are measured from the time before the click
    static void runTo(long time) {
        // Clamped at zero: if a click's animation already moved the clock past the target, nothing
        // more runs.
        run(Math.max(0, time - now()));
    }

    static String text(ExerciseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(ExerciseActivity a, int id) {
        a.findViewById(id).performClick();
        AppHost.idle();
    }

    static int icon(ExerciseActivity a) {
        // The resource id the play/pause image's drawable was created from, compared against
        // ic_pause_black and ic_play_arrow.
        return shadowOf(((ImageView) a.findViewById(R.id.playPauseImageView)).getDrawable()).getCreatedFromResId();
    }

    static DialogFragment exerciseList(ExerciseActivity a) {
        // Searches the activity's fragments for the list dialog; null when it has not been shown.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExerciseListFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    static SharedPreferences prefs() {
        return AppHost.prefs();
    }

    static float kcal(float weight, float met, long seconds) {
        // Worked example: kcal(1493, 3.0, 10) = 1493 × 3.0 / 24 × 10 / 3600 ≈ 0.518.
        return (weight * met / 24f) * seconds / 3600f;
    }

    @Test
    public void openingShowsWorkoutStoresItAndStartsAfterThreeSeconds() throws Exception {
        AppHost.start();
        // Auto-start is on; the screen is checked before any looper time passes.
        ExerciseActivity a = open(true, PLANK, SQUATS, MYSTERY);
        assertEquals("Morning pack", text(a, R.id.packTextView));
        assertEquals("Plank", text(a, R.id.currentExerciseTextView));
        // 90 s shown as minutes and seconds.
        assertEquals("01:30", text(a, R.id.exercise_time_textView));
        assertEquals(" : Squats", text(a, R.id.nextExetciseTextView));
        // Minutes left across the whole workout: 180 s total gives 3.
        assertEquals("3", text(a, R.id.timeLeftText));
        SharedPreferences p = prefs();
        assertEquals(IMG, p.getString("imageUrlVal", null));
        assertEquals(180L, p.getLong("totalDurationExe", 0));
        assertEquals("Morning pack", p.getString("pack_name_Exe", null));
        JSONArray list = new JSONArray(p.getString("exerciseListVal", "[]"));
        assertEquals(3, list.length());
        // Entries keep their order, so index 1 is SQUATS with its 60 s.
        assertEquals("Squats", list.getJSONObject(1).getString("title"));
        assertEquals(60, list.getJSONObject(1).getLong("duration"));
        ImageView pack = a.findViewById(R.id.packImageView);
        int served = 0xFF000000 | ("/packs/morning.png".hashCode() & 0xFFFFFF);
        // The pack image loads asynchronously, so this waits for a bitmap whose pixel matches the
        // colour derived from its path.
        assertTrue(AppHost.idleUntil(() -> pack.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pack.getDrawable()).getBitmap().getPixel(5, 5) == served, 20));
        // At 2.9 s auto-start has not happened; at 3.0 s it has, and the icon has switched to
        // pause.
        run(2900);
        assertFalse(p.getBoolean("isPlaying", false));
        run(100);
        assertTrue(p.getBoolean("isPlaying", false));
        assertEquals(R.drawable.ic_pause_black, icon(a));

        // opened on the last exercise: no next line and no start by itself
        p.edit().clear().putInt("currentExercisePosition", 2).commit();
        // The stored position 2 is picked up on open, so the player resumes on MYSTERY.
        ExerciseActivity last = open(true, PLANK, SQUATS, MYSTERY);
        assertEquals("Mystery move", text(last, R.id.currentExerciseTextView));
        assertEquals("00:30", text(last, R.id.exercise_time_textView));
        assertEquals(View.GONE, last.findViewById(R.id.nextTextView).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.nextExetciseTextView).getVisibility());
        // Even after 4 s with auto-start requested, the last exercise stays paused.
        run(4000);
        assertFalse(p.getBoolean("isPlaying", false));
    }

    @Test
    public void countdownRunsEachExerciseThenFinishesTheWorkout() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Seeded at 4 so that the finish step's increment to 5 can be seen.
        prefs().edit().putInt("dateClicked", 4).commit();
        // Exercises of 3 s and 2 s keep the whole run to seconds.
        ExerciseActivity a = open(true, new Exercise("Stretch it", "", "", 3, 1), new Exercise("Mystery move", "", "", 2, 1));
        // Trace: auto-start comes at 3000 ms, and the first tick falls between 2600 and 2700 ms
        // later; at 5600 ms the duration is still 3 and no service has started.
        run(3000 + 2600);
        assertEquals(3, prefs().getInt("currentDuration", -1));
        assertNull(shadowOf(app).getNextStartedService());
        run(100);
        // The first tick starts the foreground service with the current exercise's name and lowers
        // the stored seconds to 2. The text still shows 00:03, one step behind the stored value.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals("Stretch it", service.getStringExtra("walkingName"));
        assertEquals("00:03", text(a, R.id.exercise_time_textView));
        assertEquals(2, prefs().getInt("currentDuration", -1));
        run(1000);
        assertEquals("00:02", text(a, R.id.exercise_time_textView));
        assertEquals(1, prefs().getInt("currentDuration", -1));
        // The circular seek bar's private progress field holds 2 after two ticks.
        assertEquals(2f, (float) ReflectionHelpers.getField(a.findViewById(R.id.circularSeekBar), "progress"), 0f);
        // Two more seconds use up the 3 s exercise and move on to position 1.
        run(2000);
        assertEquals(1, prefs().getInt("currentExercisePosition", 0));
        assertEquals("Mystery move", text(a, R.id.currentExerciseTextView));
        // Second exercise: about 2.7 s again before its first tick, 2 s of countdown, then a 500
        // ms margin for the finish step.
        run(2700 + 2000 + 500);
        assertEquals(5, prefs().getInt("dateClicked", 0));
        // 3 + 2 seconds of exercise.
        assertEquals(5L, prefs().getLong("totalWorkoutTime", 0));
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
        // The marker is "finishon" followed by today's date as dd/MM/yyyy.
        assertEquals("finishon" + today, prefs().getString("workoutfinished", null));
        Intent finish = shadowOf(a).getNextStartedActivity();
        assertEquals(ExerciseFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("Morning pack", finish.getStringExtra("pack_name"));
        // The player finishes itself after starting the finish screen with the pack name.
        assertTrue(a.isFinishing());
    }

    @Test
    public void nextAddsCaloriesOfElapsedTimeAndFinishesOnTheLast() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // No auto-start, so play has to be clicked.
        ExerciseActivity a = open(false, PLANK, MYSTERY);
        click(a, R.id.playPauseLayout);
        // About 2.7 s to the first tick plus 20 s of countdown.
        run(2700 + 20000);
        // Elapsed seconds are read back from the stored remainder, because the exact timing of the
        // first tick is not pinned.
        long elapsed = 90 - prefs().getInt("currentDuration", 0);
        // Next stops the foreground service and credits the elapsed time.
        click(a, R.id.nextExerciseLayout);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The expected sum starts from 4.3 and adds kcal for the elapsed seconds, with weight
        // factor 1493 and MET 3.0 for Plank.
        float sum = 4.3f + kcal(1493, 3.0f, elapsed);
        assertEquals(sum, prefs().getFloat("metValueSum", 0), 0.001f);
        assertEquals(elapsed, prefs().getLong("totalWorkoutTime", 0));
        assertEquals(1, prefs().getInt("currentExercisePosition", 0));
        assertEquals("Mystery move", text(a, R.id.currentExerciseTextView));
        // The next exercise starts with its full 30 s.
        assertEquals(30, prefs().getInt("currentDuration", 0));
        // No tick yet after 2.6 s; the next 100 ms brings the first tick, then 10 s run.
        run(2600);
        assertEquals(30, prefs().getInt("currentDuration", 0));
        run(100 + 10000);
        long elapsed2 = 30 - prefs().getInt("currentDuration", 0);
        click(a, R.id.nextExerciseLayout);
        // MYSTERY adds its share with MET 4.3 on top of the earlier sum.
        assertEquals(sum + kcal(1493, 4.3f, elapsed2), prefs().getFloat("metValueSum", 0), 0.001f);
        assertEquals(elapsed + elapsed2, prefs().getLong("totalWorkoutTime", 0));
        // Next on the last exercise finishes the workout instead of moving on.
        assertEquals(ExerciseFinishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // dateClicked was unset, so it goes from 0 to 1.
        assertEquals(1, prefs().getInt("dateClicked", 0));
    }

    @Test
    public void caloriesUseGenderAndTitleAndNeedElapsedTime() throws Exception {
        AppHost.start();
        // no elapsed time: nothing added
        ExerciseActivity a = open(false, PLANK, SQUATS);
        click(a, R.id.nextExerciseLayout);
        assertFalse(prefs().contains("metValueSum"));
        // unlisted title (not last): default MET, minutes left lowered
        prefs().edit().clear().commit();
        a = open(false, MYSTERY, PLANK);
        // MYSTERY 30 s + PLANK 90 s = 120 s, which gives 2.
        assertEquals("2", text(a, R.id.timeLeftText));
        click(a, R.id.playPauseLayout);
        run(2700 + 10000);
        long elapsed = 30 - prefs().getInt("currentDuration", 0);
        click(a, R.id.nextExerciseLayout);
        // Expected with MET 4.3 for the unlisted title.
        assertEquals(4.3f + kcal(1493, 4.3f, elapsed), prefs().getFloat("metValueSum", 0), 0.001f);
        assertEquals(elapsed, prefs().getLong("totalWorkoutTime", 0));
        assertEquals("1", text(a, R.id.timeLeftText));
        // Toggles play off for this player before the next one is opened on the same looper.
        click(a, R.id.playPauseLayout);
        // a man's weight factor
        prefs().edit().clear().putString("gender", "man").commit();
        a = open(false, SQUATS, PLANK);
        click(a, R.id.playPauseLayout);
        run(2700 + 10000);
        elapsed = 60 - prefs().getInt("currentDuration", 0);
        click(a, R.id.nextExerciseLayout);
        // Squats with gender "man": weight factor 1662 and MET 5.0.
        assertEquals(4.3f + kcal(1662, 5.0f, elapsed), prefs().getFloat("metValueSum", 0), 0.001f);
    }

    @Test
    public void pauseKeepsSecondsAndResumeContinuesSoonerThanAFreshStart() throws Exception {
        AppHost.start();
        ExerciseActivity a = open(false, PLANK, SQUATS);
        long t = now();
        click(a, R.id.playPauseLayout);
        assertTrue(prefs().getBoolean("isPlaying", false));
        // 2.6 s after the press the first tick has not come; by 12.8 s the countdown has run.
        runTo(t + 2600);
        assertEquals(90, prefs().getInt("currentDuration", 0));
        runTo(t + 2800 + 10000);
        int left = prefs().getInt("currentDuration", 0);
        assertTrue(left < 90);
        // The second press pauses: the playing flag is false and the play icon is back.
        click(a, R.id.playPauseLayout);
        assertFalse(prefs().getBoolean("isPlaying", true));
        assertEquals(R.drawable.ic_play_arrow, icon(a));
        // Bar 0 of the progress strip, the one for PLANK.
        ProgressBar bar = (ProgressBar) ((LinearLayout) a.findViewById(R.id.storiesProgressView)).getChildAt(0);
        int filled = bar.getProgress();
        String shown = text(a, R.id.exercise_time_textView);
        // Five paused seconds change neither the stored seconds, the bar fill nor the shown time.
        run(5000);
        assertEquals(left, prefs().getInt("currentDuration", 0));
        assertEquals(filled, bar.getProgress());
        assertEquals(shown, text(a, R.id.exercise_time_textView));
        t = now();
        click(a, R.id.playPauseLayout);
        assertEquals(R.drawable.ic_pause_black, icon(a));
        // Resume ticks about 1 s after the press instead of the roughly 2.7 s of a fresh start:
        // unchanged at 0.9 s, one lower at 1.1 s.
        runTo(t + 900);
        assertEquals(left, prefs().getInt("currentDuration", 0));
        runTo(t + 1100);
        // The shown time is the remainder before this tick in mm:ss, e.g. 75 left shows 01:15.
        assertEquals(String.format(Locale.US, "%02d:%02d", left / 60, left % 60), text(a, R.id.exercise_time_textView));
        assertEquals(left - 1, prefs().getInt("currentDuration", 0));
    }

    @Test
    public void otherLanguagesStartAfter1200MillisAndCountNoCalories() throws Exception {
        AppHost.start();
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, hence the restore in finally.
        Locale.setDefault(Locale.FRENCH);
        try {
            ExerciseActivity a = open(false, PLANK, SQUATS, SQUATS);
            long t = now();
            click(a, R.id.playPauseLayout);
            // With the French locale the first tick comes near 1.2 s: none at 1.1 s, ticking by
            // 6.3 s.
            runTo(t + 1100);
            assertEquals(90, prefs().getInt("currentDuration", 0));
            runTo(t + 1300 + 5000);
            assertTrue(prefs().getInt("currentDuration", 0) < 90);
            click(a, R.id.nextExerciseLayout);
            // No calories are recorded in this locale, yet the position still advances.
            assertFalse(prefs().contains("metValueSum"));
            assertEquals(1, prefs().getInt("currentExercisePosition", 0));
            // the minutes left still count down, on a skip and at the countdown's end
            assertEquals("2", text(a, R.id.timeLeftText));
            // 1.2 s start delay, 60 s of SQUATS and a 500 ms margin: the countdown's end moves on
            // to position 2.
            run(1200 + 60000 + 500);
            assertEquals(2, prefs().getInt("currentExercisePosition", 0));
            assertEquals("1", text(a, R.id.timeLeftText));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void exitAsksFirstAndButtonsOpenDescriptionListAndMusic() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        ExerciseActivity a = open(true, PLANK, SQUATS, MYSTERY);
        // 3 s auto-start plus 3 s of play.
        run(3000 + 3000);
        // The info icon, the exercise title and the circular seek bar each open the same
        // description dialog for PLANK.
        for (int id : new int[] {R.id.infoImage, R.id.currentExerciseTextView, R.id.circularSeekBar}) {
            click(a, id);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // wide enough to read, not wrapped round the close icon
            assertTrue(d.getWindow().getDecorView().getWidth() >= 280 * a.getResources().getDisplayMetrics().density);
            assertEquals("Plank", ((TextView) d.findViewById(R.id.workoutName)).getText().toString());
            assertEquals("Hold a straight line", ((TextView) d.findViewById(R.id.workoutDesc)).getText().toString());
            d.dismiss();
        }
        click(a, R.id.exerciseListLayout);
        // One row per exercise, each with its title and mm:ss time.
        DialogFragment list = exerciseList(a);
        LinearLayout rows = list.getView().findViewById(R.id.exerciseListContainer);
        assertEquals(3, rows.getChildCount());
        assertEquals("Plank", ((TextView) rows.getChildAt(0).findViewById(R.id.exerciseRowTitle)).getText().toString());
        assertEquals("01:30", ((TextView) rows.getChildAt(0).findViewById(R.id.exerciseRowTime)).getText().toString());
        list.dismiss();
        click(a, R.id.musicImage);
        Intent music = shadowOf(a).getNextStartedActivity();
        // Music opens through a selector intent carrying CATEGORY_APP_MUSIC.
        assertTrue(music.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));

        // Back asks first; the negative button leaves the player running.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(a.isFinishing());
        click(a, R.id.exitImage);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Confirming finishes the player and stops the foreground service.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(a.isFinishing());
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // the info icon is hidden when the description is empty or "null"
        for (int position = 1; position <= 2; position++) {
            // Positions 1 and 2 are SQUATS with an empty description and MYSTERY with "null".
            prefs().edit().clear().putInt("currentExercisePosition", position).commit();
            ExerciseActivity other = open(false, PLANK, SQUATS, MYSTERY);
            assertEquals(View.INVISIBLE, other.findViewById(R.id.infoImage).getVisibility());
        }
    }

    @Test
    public void exerciseListShowsAgainWhenThePlayerIsRecreated() throws Exception {
        AppHost.start();
        // Keeps the controller so the activity can be recreated.
        ActivityController<ExerciseActivity> player = start(false, PLANK, SQUATS, MYSTERY);
        click(player.get(), R.id.exerciseListLayout);
        // Recreating destroys and rebuilds the activity; the list dialog fragment is expected
        // back, showing with all three rows.
        player.recreate();
        AppHost.idle();
        DialogFragment list = exerciseList(player.get());
        assertTrue(list.getDialog().isShowing());
        LinearLayout rows = list.getView().findViewById(R.id.exerciseListContainer);
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void shareDownloadsImageWhenPermittedElseAsksForStorage() throws Exception {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        ExerciseActivity a = open(false, PLANK, SQUATS);
        long t = now();
        click(a, R.id.playPauseLayout);
        runTo(t + 2800 + 5000);
        // Without the storage grant, share requests WRITE_EXTERNAL_STORAGE with request code 12.
        click(a, R.id.shareImage);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Cleared so the later peek only sees what the share starts.
        shadowOf(a).clearNextStartedActivities();
        // sharing pauses the workout
        int left = prefs().getInt("currentDuration", 0);
        // Three seconds pass with no change, and the play icon shows.
        run(3000);
        assertEquals(left, prefs().getInt("currentDuration", 0));
        assertEquals(R.drawable.ic_play_arrow, icon(a));
        // the answer shares even when refused: the image goes to the app's own cache
        a.onRequestPermissionsResult(12, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // Waits up to 20 s for the image download to end in a chooser.
        assertTrue(AppHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // play continues with a single countdown
        t = now();
        click(a, R.id.playPauseLayout);
        // Trace: the first tick comes about 1 s after the press and three more follow by 4.1 s, so
        // exactly 4 seconds come off; a second running countdown would take off more.
        runTo(t + 1100 + 3000);
        assertEquals(left - 4, prefs().getInt("currentDuration", 0));

        // With the permission granted, share goes straight to the download with no request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.shareImage);
        System.gc(); // a collection during the download must not drop the share
        assertTrue(AppHost.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 20));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser titled "Share via" wraps an ACTION_SEND carrying the finish text plus a fixed
        // link.
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.exercise_finish) + "\n\nhttps://play.google.com/store/apps/details?id=yoga.weightloss.workout",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a FileProvider URI for my_images/Image_123.png, and that file in the
        // external cache must be non-empty.
        assertEquals(Uri.parse("content://yoga.weightloss.workout.my.package.name.provider/my_images/Image_123.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(a.getExternalCacheDir(), "my_images/Image_123.png").length() > 0);
    }
}
