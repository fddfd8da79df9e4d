/*
 * Shared setup and readers for the Robolectric tests. start seeds the clock and the app's private
 * timetable file, then builds MainActivity. page, list, row and rows walk from the pager down to
 * the text each row shows. update drives the menu and polls until the outcome lands. controller is
 * the shared state: update and recreation replace the activity it holds, so tests read
 * controller.get() after them.
 */
package cz.briletec.kosmos_2016;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity on a timetable of the test's own at a Helsinki wall time, and reads its pages. */
@RunWith(RobolectricTestRunner.class)
public abstract class TimetableTestBase {
    /**
     * Fields are year|month|day|start hour|start minute|end hour|end minute|stage|name, then an
     * optional annotation. As PagesTest shows, stage 1 entries appear on Vortex and the stage 2
     * entry on Gravity.
     */
    static final String TWO_STAGES =
            "2027|07|09|18|00|20|00|1|Opening Ceremony|Welcome\n"
            + "2027|07|09|20|00|22|00|1|Stellar Drift\n"
            + "2027|07|09|22|00|23|00|1|Late Set\n"
            + "2027|07|09|23|00|23|30|1|Later Set\n"
            + "2027|07|10|18|00|21|00|1|Quasar Choir|Closing\n"
            + "2027|07|09|16|00|18|00|2|Deep Field\n";

    ActivityController<MainActivity> controller;

    /**
     * Converts a local wall time to epoch millis in Europe/Helsinki. For example, July is EEST at
     * UTC+3, so 2027-07-09T19:45 is 16:45 UTC.
     */
    static long helsinki(String isoLocalDateTime) {
        return LocalDateTime.parse(isoLocalDateTime).atZone(ZoneId.of("Europe/Helsinki")).toInstant().toEpochMilli();
    }

    /** timetable null leaves no file. */
    MainActivity start(String timetable, String now) throws Exception {
        // Set before setup so that everything built during setup sees this time.
        SystemClock.setCurrentTimeMillis(helsinki(now));
        if (timetable != null) {
            // Mode 0 is MODE_PRIVATE, the same mode MainActivity writes with.
            FileOutputStream out = RuntimeEnvironment.getApplication()
                    .openFileOutput(MainActivity.TIMETABLE_FILE, 0);
            out.write(timetable.getBytes("UTF-8"));
            out.close();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * Selects the options menu item "Data update", as the window builds and hands it on, and waits
     * until the download has reported back on the main thread.
     */
    void update(MainActivity activity) throws Exception {
        Menu menu = new RoboMenu(activity);
        // Builds the menu as the window would, through onCreatePanelMenu, so that
        // onCreateOptionsMenu adds its item.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if ("Data update".contentEquals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        // Polls at most 200 times with a 25 ms sleep, about 5 seconds. It stops once controller
        // holds another activity, which happens on success through recreate, or once a toast
        // exists, which means failure.
        for (int i = 0; i < 200 && controller.get() == activity && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Making the position current and idling makes the pager create that fragment. The fragment is
     * then found by the tag FragmentPagerAdapter gives it, android:switcher:<pager id>:<position>.
     */
    static Fragment page(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The page's ListView, under the layout that onCreateView returns and the fragment's own wrapper. */
    static ListView list(Fragment page) {
        View view = page.getView();
        // Descends through first children only, so the ListView must be the first child at each
        // level.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    /** The view of one list row as the page's adapter builds it: phone_row, or the error TextView. */
    static View row(Fragment page, int position) {
        ListView list = list(page);
        // A null convertView makes the adapter build a fresh view on each call.
        View row = list.getAdapter().getView(position, null, list);
        // Event rows come wrapped in one ViewGroup whose first child holds the tvContact, tvMobile
        // and tvMail texts.
        return row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0);
    }

    /** Each row's texts, name|time|annotation for phone_row. */
    static List<String> rows(Fragment page) {
        ListAdapter adapter = list(page).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(page, i);
            rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : text(row, R.id.tvContact) + "|" + text(row, R.id.tvMobile) + "|" + text(row, R.id.tvMail));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
