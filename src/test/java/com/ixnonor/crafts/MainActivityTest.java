/*
 * Checks that the home screen, once built and idled, shows today's date as weekday plus medium
 * date in the default locale, and that it has the bottom navigation bar.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.ixnonor.crafts.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import yoga.weightloss.workout.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeWithTodaysDateAndBottomBar() throws Exception {
        AppHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        Date now = new Date();
        // Built from the default locale in the form the screen is expected to use: full weekday
        // name, a comma and a space, then the medium-style date.
        String today = new SimpleDateFormat("EEEE", Locale.getDefault()).format(now) + ", "
                + DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(now);
        assertEquals(today, ((TextView) activity.findViewById(R.id.todaysDate)).getText().toString());
        assertNotNull(activity.findViewById(R.id.nav_view_keto));
    }
}
