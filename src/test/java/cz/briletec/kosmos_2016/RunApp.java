/*
 * Drives the app end to end and prints what a user would see, asserting nothing.
 */
package cz.briletec.kosmos_2016;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * README's start: opens the app in its host, Robolectric, at the real time, selects "Data update"
 * as the alert asks a new user to, and prints each page's title and rows (name|time|annotation).
 * Surefire's default run leaves it out; start it with mvn -q test -Dtest=RunApp while the stub
 * server serves stubs/.
 */
public class RunApp extends TimetableTestBase {

    @Test
    public void run() throws Exception {
        // Sets the shadowed clock to the host's real time, so the Now page reflects the present
        // instead of Robolectric's fixed default.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        update(controller.get());
        // A toast here means the download failed; on success there is none, because the activity
        // is recreated instead.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
        // Read again after update, because success replaces the activity that controller holds.
        MainActivity activity = controller.get();
        PagerTitleStrip strip = activity.findViewById(R.id.pager_title);
        for (int i = 0; i < MainActivity.CONTENT.length; i++) {
            Fragment page = page(activity, i);
            System.out.println("== " + ((TextView) strip.getChildAt(1)).getText());
            for (String row : rows(page)) {
                System.out.println("   " + row);
            }
        }
    }
}
