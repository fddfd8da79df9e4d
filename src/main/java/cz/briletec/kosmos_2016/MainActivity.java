/*
 * Shows the timetable as a swipeable row of pages, one per entry of CONTENT, each built by
 * TestFragment.newInstance from the name at its position. The menu item starts a download on a
 * worker thread, and the outcome is posted back to the main thread. On success the activity is
 * recreated, so every page is built again; on failure a toast appears. The tests seed and read the
 * file under the same TIMETABLE_FILE name.
 */
package cz.briletec.kosmos_2016;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The start of the app. It holds the timetable pages, "Now" and the nine stages, in a ViewPager and
 * offers the menu's "Data update", which downloads the timetable file that the pages read.
 */
public class MainActivity extends FragmentActivity {
    /**
     * The order sets the page positions, with position 0 as the Now page. Each name is handed to
     * TestFragment.newInstance, so renaming one changes that page; an unknown name shows the error
     * line, as PagesTest checks.
     */
    static final String[] CONTENT = new String[] { "Now", "Vortex", "Gravity", "Spacetime",
            "Levitation Station", "Asteroid", "Cosmic Circus", "Solar Temple", "Healing Area", "Beach" };
    static final String TIMETABLE_FILE = "kosmos_2022_timetable_v2.txt";
    static final int MENU_DATA_UPDATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new TimetableAdapter(getSupportFragmentManager()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DATA_UPDATE, Menu.NONE, R.string.data_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DATA_UPDATE) {
            return super.onOptionsItemSelected(item);
        }
        // Read before the thread starts and captured as final for the worker to use.
        final String url = getString(R.string.timetable_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = downloadTimetable(url);
                // Toast and recreate must run on the main thread, so the outcome is posted back to
                // it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            // The pages are rebuilt from the new file.
                            recreate();
                        } else {
                            Toast.makeText(MainActivity.this, R.string.data_update_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
        // Returns at once; the result arrives later on the main thread.
        return true;
    }

    /**
     * Reads the whole download first, so a failed one leaves the stored timetable as it was.
     */
    boolean downloadTimetable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200, such as 404, counts as failure and leaves the stored file
                // untouched.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // openFileOutput truncates the file it opens, so it is opened only after the whole
                // body is in memory.
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                in.close();
                FileOutputStream out = openFileOutput(TIMETABLE_FILE, MODE_PRIVATE);
                out.write(data.toByteArray());
                out.close();
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A bad address, a network error or a write error all end here and report false; the
            // disconnect in finally has already run.
            Log.i("KosmosFestival2019", "Data update failed: " + e);
            return false;
        }
    }

    /**
     * Builds each page on demand from CONTENT. FragmentPagerAdapter keeps the fragments it makes
     * in the manager, tagged by pager id and position, and the tests look them up by that tag.
     */
    class TimetableAdapter extends FragmentPagerAdapter {
        TimetableAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TestFragment.newInstance(CONTENT[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
