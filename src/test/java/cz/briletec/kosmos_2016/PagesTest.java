/*
 * Checks what the ten pages show for the TWO_STAGES timetable: each page's title and adapter kind,
 * the per-day rows of a stage page, and the Now page's running and next slots. It also checks the
 * alert when no file exists, the error line for an unknown name, and that page content survives
 * both recreation and restoring from parcelled state.
 */
package cz.briletec.kosmos_2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PagesTest extends TimetableTestBase {

    @Test
    public void showsTenPagesEachTitledWithItsName() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T12:00");
        String[] names = { "Now", "Vortex", "Gravity", "Spacetime", "Levitation Station", "Asteroid",
                "Cosmic Circus", "Solar Temple", "Healing Area", "Beach" };
        PagerTitleStrip strip = activity.findViewById(R.id.pager_title);
        for (int i = 0; i < names.length; i++) {
            Fragment page = page(activity, i);
            // page() has just made position i current, and the title strip's middle child shows
            // the current page's title.
            assertEquals(names[i], ((TextView) strip.getChildAt(1)).getText().toString());
            // a known page name builds timetable rows, not the error line
            assertTrue(names[i], list(page).getAdapter() instanceof TestFragment.GigAdapter);
        }
    }

    @Test
    public void stagePageListsItsEventsUnderDayHeaders() throws Exception {
        Fragment vortex = page(start(TWO_STAGES, "2027-07-09T12:00"), 1);
        // Deep Field is on stage 2, so it is missing from Vortex. Stellar Drift's line has no
        // annotation field, so its third text is empty.
        assertEquals(Arrays.asList(
                "FRIDAY||2027/07/09",
                " Opening Ceremony|  18:00 - 20:00  |Welcome",
                " Stellar Drift|  20:00 - 22:00  |",
                " Late Set|  22:00 - 23:00  |",
                " Later Set|  23:00 - 23:30  |",
                "SATURDAY||2027/07/10",
                " Quasar Choir|  18:00 - 21:00  |Closing"), rows(vortex));
        // Day header rows have a GradientDrawable background, and event rows have none.
        assertTrue(row(vortex, 0).getBackground() instanceof GradientDrawable);
        assertEquals(null, row(vortex, 1).getBackground());
    }

    @Test
    public void nowPageShowsRunningAndNextSlotsPerStage() throws Exception {
        Fragment now = page(start(TWO_STAGES, "2027-07-09T19:00"), 0);
        // At 19:00 Vortex lists its running 18:00 slot and the next two. Gravity's only slot ended
        // at 18:00, so its block holds just the end line.
        assertEquals(Arrays.asList(
                "VORTEX||refreshed 2027/07/09 19:00 EEST (UTC+3)",
                " Opening Ceremony|  18:00 - 20:00  |Welcome",
                " Stellar Drift|  20:00 - 22:00  |",
                " Late Set|  22:00 - 23:00  |",
                "GRAVITY||refreshed 2027/07/09 19:00 EEST (UTC+3)",
                " end of timetable ||"), rows(now).subList(0, 6));
        // Only the running slot gets the color background; the next slot has none.
        assertEquals(0xA0204612, ((ColorDrawable) row(now, 1).getBackground()).getColor());
        assertEquals(null, row(now, 2).getBackground());
        // Spacetime has no entries, so the row after its header, index 7, is the end line.
        assertEquals(" end of timetable ||", rows(now).get(7));
    }

    @Test
    public void noTimetableRaisesTheAlertOnce() throws Exception {
        start(null, "2027-07-09T12:00");
        // Exactly one dialog must be shown, not one per page.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Invalid data downloaded",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void unknownPageNameShowsTheErrorLine() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T12:00");
        Fragment unknown = TestFragment.newInstance("Mars");
        // The fragment is added outside the pager so that any name can be passed; idle then runs
        // the commit.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unknown).commit();
        idle();
        assertEquals(Arrays.asList("Strange unknown error occured. Please re-run the application. Sorry for now."),
                rows(unknown));
    }

    @Test
    public void recreatedActivityKeepsPageContent() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T12:00");
        String before = rows(page(activity, 2)).toString();
        // recreate destroys and rebuilds the activity in the same process, and the pager restores
        // its fragments.
        controller.recreate();
        idle();
        assertEquals(before, rows(page(controller.get(), 2)).toString());
    }

    @Test
    public void activityRestoredAfterProcessDeathKeepsPageContent() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T12:00");
        String before = rows(page(activity, 2)).toString();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved state crosses a Parcel as bytes, as it does when the system ends the process.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The unparcelled bundle needs the app's class loader to read back any app classes it
        // holds.
        restored.setClassLoader(MainActivity.class.getClassLoader());
        // The new activity is built only from the restored bundle, so nothing held in memory by
        // the old one carries over.
        controller = Robolectric.buildActivity(MainActivity.class).setup(restored);
        assertEquals(before, rows(page(controller.get(), 2)).toString());
    }
}
