/*
 * Builds a scrollable timetable list for one stage tab, or a "Now" tab that shows what is running
 * and coming up on every stage, from a pipe-separated schedule file in the app's private storage.
 * Each time the view is created, the file is read through TimetableData, the chosen lines become
 * Gig rows, and those rows go to GigAdapter, whose GigAdapterView draws each one and picks its
 * background from the first character of the row's name. Long-pressing a row whose start is still
 * ahead schedules a wake-up broadcast through createAlarm and the AlarmManager. That AlarmManager
 * is fetched in onCreate, which the fragment lifecycle runs before onCreateView. The tab name in
 * mContent is set by newInstance and is restored from saved state after the fragment is recreated.
 */
package cz.briletec.kosmos_2016;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose entire content is chosen by the tab name in mContent; callers create it through
 * newInstance with one of the stage names or "Now".
 */
public final class TestFragment extends Fragment {
    /**
     * Bundle key under which onSaveInstanceState stores mContent, and from which onCreate and
     * onActivityCreated read it back after recreation.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Tab name that selects the branch in onCreateView. Any value matching none of the nine stage
     * names or "Now", including this "???" default, leads to the single error-message row.
     */
    private String mContent = "???";
    /**
     * Set in onCreate and read only by createAlarm; it is null until onCreate has run.
     */
    AlarmManager am;
    /**
     * Static, so one value is shared by every instance. Each newInstance call and each state
     * restore in onCreate overwrites it with that instance's tab name.
     */
    static String idd;



    /**
     * Sets the tab name directly on the new object rather than in the fragment arguments. After
     * the system recreates the fragment, the name therefore comes back only through the
     * saved-state bundle handled in onCreate.
     */
    public static TestFragment newInstance(String content) {
        TestFragment fragment = new TestFragment();
        fragment.mContent = content;
        idd = content;

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the alarm service from the hosting activity. The long-press handlers built in
        // GigAdapterView reach this field through createAlarm.
        am = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);

        // A recreated fragment is built without newInstance, so mContent would be back at "???".
        // This restores the name saved by onSaveInstanceState before onCreateView reads it.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            idd = mContent;
        }

    }

    /**
     * Rebuilds the list from the timetable file on every call. It reads up to 500 lines, counts
     * the valid ones, and then takes one of three routes by mContent: one stage's full schedule,
     * the Now summary across all stages, or an error message. Each line splits on runs of '|' into
     * at least nine fields: year, month, day, start hour, start minute, end hour, end minute,
     * stage code 1 to 9 and act name, with an optional annotation as field 9.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("KosmosFestival2019", "Fragment onCreateView " + mContent );

        int i;
        String strDay = "";
        TimetableData timetableData;

        // Both Time objects are reused for every line parsed below. parse reads wall-clock text in
        // the Helsinki zone, and only normalize(true) computes the UTC milliseconds it returns and
        // fields such as weekDay, so each parse is followed by normalize before those are read.
        Time timestart = new Time("Europe/Helsinki");
        Time timeend = new Time("Europe/Helsinki");

        String timeStr = new String();

        timetableData = new TimetableData();
        // Always a 500-element array. Entries past the last file line are empty strings, and so is
        // every entry when the file could not be read.
        String[] timetableLines = timetableData.loadDataFromDevice();

        String[] data_part;

        // Counts lines that split into at least nine fields; an empty entry splits into a single
        // field and is not counted. The loops below read indexes 0 to i_rows-1, which presumes
        // that the valid lines come first in the file.
        Integer i_rows = 0;
        for (i = 0; i < 500; i=i+1) {
            // The regex treats consecutive pipes as one separator, so an empty field between two
            // pipes disappears and every field after it shifts left by one.
            data_part = timetableLines[i].split("\\|+");
            if (data_part.length >= 9) {
               i_rows = i_rows+1;
            }
        }

        // Tested only on the Vortex tab, so an unusable download raises the dialog on that tab
        // alone and not on every tab as it is built.
        if (i_rows == 0 && mContent.equals("Vortex")) {
            AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
            ad.setTitle("Invalid data downloaded");
            ad.setMessage("Some error occured while downloading events data. Please press 'Data update' in menu to update valid data.");
            ad.show();
        }


        String[] data_line;

        String[] days_of_week_str;




        DateFormatSymbols dfs = new DateFormatSymbols();
        // getWeekdays returns a 1-based array whose index 0 is empty and whose index 1 is Sunday.
        // Time.weekDay counts from 0 for Sunday, which is why the lookups below add one.
        days_of_week_str = dfs.getWeekdays();

        Time timestampRef = new Time("Europe/Helsinki");
        // A fixed instant far in the past, used as the timestamp of every header and placeholder
        // row. Because it always lies before the current time, GigAdapterView never attaches an
        // alarm handler to those rows.
        timestampRef.parse("20010101T000001");
        Long epoch00Millis = timestampRef.normalize(true);

        // The hosting activity is passed to the adapters as their Context; GigAdapterView inflates
        // each row with it.
        FragmentActivity activity = getActivity();
        // Create ListView to hold generated content
        ListView lv = new ListView(getActivity());

        // Single-stage tab: lists every line with stage code "1", with a header row inserted each
        // time the day field changes.
        if (mContent.equals("Vortex")) {
            List<Gig> listGig = new ArrayList<Gig>();
            //First load records as arraylist

            String timepoint = "0";
            // timepoint starts as "0", which the day field of a valid date does not hold, so the
            // first matching line always produces a day header.
            for (i = 0; i < i_rows; i=i+1) {
                data_line = timetableLines[i].split("\\|+");

                if (data_line.length >= 9) {
                    // Stage codes are compared as exact strings, so a field such as "01" or " 1"
                    // does not count as stage 1.
                    if ((data_line[7].compareTo("1") == 0)) {


                    // Builds the compact form yyyyMMddTHHmmss from the fields; start hour 18 and
                    // minute 30 give the time part T183000. The resulting UTC milliseconds later
                    // become the row's alarm start time.
                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);



                        // Only the day of month is compared with the previous matching line, so
                        // lines are expected in date order to get one header per day.
                        if (data_line[2].compareTo(timepoint) != 0) {
                            // Parsing the date alone gives midnight of that day, and normalize
                            // fills in weekDay from it.
                            timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                            timestart.normalize(true);

                            // Example: a day whose weekDay is 4 (Thursday) reads index 5 of the
                            // weekday names, shown uppercased.
                            strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                            timepoint = data_line[2];
                            // Header row: its name starts with a letter, not ' ' or '>', so
                            // GigAdapterView paints the stage gradient behind it. The date fields
                            // joined by '/' fill the third text view, and id 0 with the past
                            // timestamp keep it from being alarmable.
                            Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Vortex", 0);
                            listGig.add(gig);                       //Add day head (weekday and date)
                        }
                        // Names of two characters or fewer are left out of the list, although
                        // their line still triggers the day header above.
                        if (data_line[8].length() > 2) {
                            if (data_line.length > 9) {
                                // The leading space marks a plain row for GigAdapterView. The time
                                // text looks like "  18:30 - 19:45  ", the line index i becomes
                                // the row id and so part of the alarm request code, and field 9
                                // fills the third text view.
                                Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Vortex", i);
                                listGig.add(gig);                   //Add standard event data and new line for annotation
                            }else{
                                Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Vortex", i);
                                listGig.add(gig);                   //Add standard event data
                            }
                        }
                    }

                
                
            }
            }
            // The adapter keeps this list as it is and builds one GigAdapterView per row when the
            // ListView asks for it.
            GigAdapter adapter = new GigAdapter(activity, listGig);
            lv.setAdapter(adapter);



        } else if (mContent.equals("Gravity")) {
            // Same steps as the Vortex branch, selecting stage code "2". timepoint restarts at "0"
            // in every branch, so each tab gets its own day headers.
            List<Gig> listGig = new ArrayList<Gig>();
            //First load records as arraylist

            String timepoint = "0";
            for (i = 0; i < i_rows; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {
                    // Lines of other stages are skipped entirely, so they never produce a day
                    // header on this tab.
                    if ((data_line[7].compareTo("2") == 0)) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);



                        if (data_line[2].compareTo(timepoint) != 0) {
                            timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                            timestart.normalize(true);

                            strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                            timepoint = data_line[2];
                            Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Gravity", 0);
                            listGig.add(gig);                       //Add day head (weekday and date)
                        }
                        if (data_line[8].length() > 2) {
                            if (data_line.length > 9) {
                                Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Gravity", i);
                                listGig.add(gig);                   //Add standard event data and new line for annotation
                            }else{
                                Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Gravity", i);
                                listGig.add(gig);                   //Add standard event data
                            }
                        }
                    }
                
                
            }
            }
            GigAdapter adapter = new GigAdapter(activity, listGig);
            lv.setAdapter(adapter);


        } else if (mContent.equals("Spacetime")) {
            // Spacetime tab, stage code "3", built exactly like the Vortex tab.
            List<Gig> listGig = new ArrayList<Gig>();
            //First load records as arraylist

            String timepoint = "0";
            for (i = 0; i < i_rows; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {
                    if ((data_line[7].compareTo("3") == 0)) {


                    // The full start time is parsed and stored in recordStartUTC before the header
                    // step, because that step reuses timestart with a date-only string and would
                    // otherwise leave the row with midnight as its start.
                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);



                        if (data_line[2].compareTo(timepoint) != 0) {
                            timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                            timestart.normalize(true);

                            strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                            timepoint = data_line[2];
                            Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Spacetime", 0);
                            listGig.add(gig);                       //Add day head (weekday and date)
                        }
                        if (data_line[8].length() > 2) {
                            if (data_line.length > 9) {
                                Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Spacetime", i);
                                listGig.add(gig);                   //Add standard event data and new line for annotation
                            }else{
                                Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Spacetime", i);
                                listGig.add(gig);                   //Add standard event data
                            }
                        }
                    }
                
                
            }
            }
            GigAdapter adapter = new GigAdapter(activity, listGig);
            lv.setAdapter(adapter);

                } else if (mContent.equals("Levitation Station")) {
                    // Levitation Station tab, stage code "4".
                    List<Gig> listGig = new ArrayList<Gig>();
//First load records as arraylist

String timepoint = "0";

                    for (i = 0; i < i_rows; i=i+1) {
                        data_line = timetableLines[i].split("\\|+");
                        if (data_line.length >= 9) {
                            // The place string passed to each Gig below must equal the one
                            // GigAdapterView compares against, or the header falls back to a black
                            // gradient.
                            if ((data_line[7].compareTo("4") == 0)) {


                        timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                        Long recordStartUTC = timestart.normalize(true);



                            if (data_line[2].compareTo(timepoint) != 0) {
                                timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                                timestart.normalize(true);

                                strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                                timepoint = data_line[2];
                                Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Levitation Station", 0);
                                listGig.add(gig);                       //Add day head (weekday and date)
                            }
                            if (data_line[8].length() > 2) {
                                if (data_line.length > 9) {
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Levitation Station", i);
                                    listGig.add(gig);                   //Add standard event data and new line for annotation
                                }else{
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Levitation Station", i);
                                    listGig.add(gig);                   //Add standard event data
                                }
                            }
                        }
                
                
            }
            }
                    GigAdapter adapter = new GigAdapter(activity, listGig);
                    lv.setAdapter(adapter);


                } else if (mContent.equals("Asteroid")) {
                    // Asteroid tab, stage code "5", following the same per-line steps.
                    List<Gig> listGig = new ArrayList<Gig>();
//First load records as arraylist

String timepoint = "0";

                    for (i = 0; i < i_rows; i=i+1) {
                        data_line = timetableLines[i].split("\\|+");
                        if (data_line.length >= 9) {
                            // Only lines coded "5" reach the header and row logic below.
                            if ((data_line[7].compareTo("5") == 0)) {


                        timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                        Long recordStartUTC = timestart.normalize(true);



                            if (data_line[2].compareTo(timepoint) != 0) {
                                timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                                timestart.normalize(true);

                                strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                                timepoint = data_line[2];
                                Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Asteroid", 0);
                                listGig.add(gig);                       //Add day head (weekday and date)
                            }
                            if (data_line[8].length() > 2) {
                                if (data_line.length > 9) {
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Asteroid", i);
                                    listGig.add(gig);                   //Add standard event data and new line for annotation
                                }else{
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Asteroid", i);
                                    listGig.add(gig);                   //Add standard event data
                                }
                            }
                        }
                
                
            }
            }
                    GigAdapter adapter = new GigAdapter(activity, listGig);
                    lv.setAdapter(adapter);


                } else if (mContent.equals("Cosmic Circus")) {
                    // Cosmic Circus tab, stage code "6".
                    List<Gig> listGig = new ArrayList<Gig>();
//First load records as arraylist

String timepoint = "0";

                    for (i = 0; i < i_rows; i=i+1) {
                        data_line = timetableLines[i].split("\\|+");
                        if (data_line.length >= 9) {
                            // Only lines coded "6" are listed; the place string "Cosmic Circus"
                            // selects this stage's header colour.
                            if ((data_line[7].compareTo("6") == 0)) {


                        timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                        Long recordStartUTC = timestart.normalize(true);



                            if (data_line[2].compareTo(timepoint) != 0) {
                                timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                                timestart.normalize(true);

                                strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                                timepoint = data_line[2];
                                Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Cosmic Circus", 0);
                                listGig.add(gig);                       //Add day head (weekday and date)
                            }
                            if (data_line[8].length() > 2) {
                                if (data_line.length > 9) {
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Cosmic Circus", i);
                                    listGig.add(gig);                   //Add standard event data and new line for annotation
                                }else{
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Cosmic Circus", i);
                                    listGig.add(gig);                   //Add standard event data
                                }
                            }
                        }
                
                
            }
            }
                    GigAdapter adapter = new GigAdapter(activity, listGig);
                    lv.setAdapter(adapter);


                } else if (mContent.equals("Solar Temple")) {
                    // Solar Temple tab, stage code "7".
                    List<Gig> listGig = new ArrayList<Gig>();
//First load records as arraylist

                    String timepoint = "0";

                    for (i = 0; i < i_rows; i=i+1) {
                        data_line = timetableLines[i].split("\\|+");
                        if (data_line.length >= 9) {
                            // Matching lines go through the same parse, day-header and name-length
                            // steps as on the other stage tabs.
                            if ((data_line[7].compareTo("7") == 0)) {


                                timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                                Long recordStartUTC = timestart.normalize(true);



                                if (data_line[2].compareTo(timepoint) != 0) {
                                    timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                                    timestart.normalize(true);

                                    strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                                    timepoint = data_line[2];
                                    Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Solar Temple", 0);
                                    listGig.add(gig);                       //Add day head (weekday and date)
                                }
                                if (data_line[8].length() > 2) {
                                    if (data_line.length > 9) {
                                        Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Solar Temple", i);
                                        listGig.add(gig);                   //Add standard event data and new line for annotation
                                    }else{
                                        Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Solar Temple", i);
                                        listGig.add(gig);                   //Add standard event data
                                    }
                                }


                            }
                        }
                    }
                    GigAdapter adapter = new GigAdapter(activity, listGig);
                    lv.setAdapter(adapter);

                } else if (mContent.equals("Healing Area")) {
                    // Healing Area tab, stage code "8".
                    List<Gig> listGig = new ArrayList<Gig>();
//First load records as arraylist

                    String timepoint = "0";

                    for (i = 0; i < i_rows; i=i+1) {
                        data_line = timetableLines[i].split("\\|+");
                        if (data_line.length >= 9) {
                            // Only lines coded "8" are turned into rows.
                            if ((data_line[7].compareTo("8") == 0)) {


                                timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                                Long recordStartUTC = timestart.normalize(true);



                                if (data_line[2].compareTo(timepoint) != 0) {
                                    timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                                    timestart.normalize(true);

                                    strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                                    timepoint = data_line[2];
                                    Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Healing Area", 0);
                                    listGig.add(gig);                       //Add day head (weekday and date)
                                }
                                if (data_line[8].length() > 2) {
                                    if (data_line.length > 9) {
                                        Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Healing Area", i);
                                        listGig.add(gig);                   //Add standard event data and new line for annotation
                                    }else{
                                        Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Healing Area", i);
                                        listGig.add(gig);                   //Add standard event data
                                    }
                                }


                            }
                        }
                    }
                    GigAdapter adapter = new GigAdapter(activity, listGig);
                    lv.setAdapter(adapter);

} else if (mContent.equals("Beach")) {
// Beach tab, stage code "9", the last stage code handled.
List<Gig> listGig = new ArrayList<Gig>();
//First load records as arraylist

String timepoint = "0";

                    for (i = 0; i < i_rows; i=i+1) {
                        data_line = timetableLines[i].split("\\|+");
                        if (data_line.length >= 9) {
                            // Only lines coded "9" are listed; rows carry the place string "Beach"
                            // for the header colour.
                            if ((data_line[7].compareTo("9") == 0)) {


                        timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                        Long recordStartUTC = timestart.normalize(true);



                            if (data_line[2].compareTo(timepoint) != 0) {
                                timestart.parse(data_line[0] + data_line[1] + data_line[2]);
                                timestart.normalize(true);

                                strDay = days_of_week_str[timestart.weekDay + 1].toUpperCase();
                                timepoint = data_line[2];
                                Gig gig = new Gig(strDay, "", data_line[0] + "/" + data_line[1] + "/" + data_line[2], epoch00Millis, "Beach", 0);
                                listGig.add(gig);                       //Add day head (weekday and date)
                            }
                            if (data_line[8].length() > 2) {
                                if (data_line.length > 9) {
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Beach", i);
                                    listGig.add(gig);                   //Add standard event data and new line for annotation
                                }else{
                                    Gig gig = new Gig(" " + data_line[8], "  " + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Beach", i);
                                    listGig.add(gig);                   //Add standard event data
                                }
                            }
                        }
                
                
            }
            }
                    GigAdapter adapter = new GigAdapter(activity, listGig);
                    lv.setAdapter(adapter);



    } else if (mContent.equals("Now")) {
        ////////  NOW ///////////////////////////////////////////////////////////////////////////////////

        timestampRef.parse("20010101T000001");
        // Parses the same reference instant again; epoch00Millis keeps the value it already had.
        epoch00Millis = timestampRef.normalize(true);
        Time now = new Time("Europe/Helsinki");
        now.setToNow();
        // The current instant is read once, so every comparison in this branch uses the same
        // moment.
        long nowMillisTimeNOW = now.normalize(true);

        // Per stage, true when that stage's first remaining slot ends after the coming local
        // midnight; the rows of that stage then show a month/day prefix.
        Boolean vortexShowDate = false, gravityShowDate = false, spacetimeShowDate = false,
                asteroidShowDate = false, levstatShowDate = false, circusShowDate = false,
                solarTempleShowDate = false, healingAreaShowDate = false, beachShowDate = false;

        //Mark the timeslot that is running right now//
        Boolean vortex_active_redmark_possible = false, gravity_active_redmark_possible = false,
                spacetime_active_redmark_possible = false, levstatroge_active_redmark_possible = false,
                asteroid_active_redmark_possible = false, circus_active_redmark_possible = false,
                solartemple_active_redmark_possible = false, healingarea_active_redmark_possible = false,
                beach_active_redmark_possible = false;

        //What info line will be last, what first (show older and later timeslots from timetable...)
        String nowInfo= TimeString(now);
        // The last line index of each stage's display window. It starts at i_rows and is lowered
        // once that stage's first remaining slot is found, and it is only read when the matching
        // first index is not -1.
        Integer vortexLast = i_rows, gravityLast = i_rows, spaceTimeLast = i_rows, levstatLast = i_rows, asteroidLast = i_rows,
                circusLast = i_rows, solartempleLast = i_rows, healingareaLast = i_rows, beachLast = i_rows;
        // -1 means that no slot of the stage still running or upcoming has been seen yet.
        Integer vortexFirst = -1, gravityFirst = -1, spacetimeFirst = -1, levstatroge_first = -1, asteroidFirst = -1,
                circusFirst=-1, solartempleFirst =-1, healingareaFirst =-1, beachFirst =-1;

        // One pass over the valid lines fills the first index, last index, date flag and running
        // flag of all nine stages.
        for (i = 0; i < i_rows; i=i+1) {
            data_line = timetableLines[i].split("\\|+");
            if (data_line.length >= 9) {


                // Start and end as minutes since midnight: 23:00 gives 1380 and 01:00 gives 60. A
                // non-numeric hour or minute field throws NumberFormatException, which nothing in
                // this method catches.
                Integer start_minSpan = Integer.parseInt(data_line[3]) * 60 + Integer.parseInt(data_line[4]);
                Integer end_minSpan = Integer.parseInt(data_line[5]) * 60 + Integer.parseInt(data_line[6]);
                // The end time is parsed on the line's own date; the check below moves it to the
                // next day when needed.
                timeend.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[5] + data_line[6] + "00");
                long recordEndUTC = timeend.normalize(true);
                timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                long stampUTCvalore = timestart.normalize(true);

                //A timeslot ending before its start ends on the next day//
                if (end_minSpan < start_minSpan) {
                    // Example: 23:00 to 01:00 gives end 60 < start 1380, so 24 hours are added and
                    // the slot ends at 01:00 the next day instead of 22 hours before it starts.
                    recordEndUTC = recordEndUTC + 24 * 3600*1000;
                }

                //Setting loop start//
                // VORTEX
                if (data_line[7].compareTo("1") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Only the first line of this stage whose end is still ahead opens the window;
                    // slots that have already ended never get past the condition above.
                    if (vortexFirst == -1) {
                        // now minus MillsDay(now) is today's local midnight, and adding 24 hours
                        // gives the coming midnight. Example: at 14:00, a first slot ending at
                        // 02:00 the next day passes, so this stage's rows show dates. The choice
                        // is made once, from the first slot alone.
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000) {
                            vortexShowDate = true;
                        }
                        // A slot that started at or before now and has not ended is running, so it
                        // may get the '>' marker; a future slot opens the window without it.
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            vortexFirst = i;
                            vortex_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            vortexFirst = i;
                        }
                    }

                    // i counts all lines, not only this stage's lines, so the window covers line
                    // indexes first to first+2. Example: first 10 with stage lines at 10, 11 and
                    // 15 gives last 11. Last is never below first, because this runs in the same
                    // pass that set first.
                    if ( vortexFirst+3 > i) {
                        vortexLast = i;
                    }

                }

                // GRAVITY
                if (data_line[7].compareTo("2") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Gravity, code "2": same window, date and running-slot logic as Vortex.
                    if (gravityFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            gravityShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            gravityFirst = i;
                            gravity_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            gravityFirst = i;
                        }
                    }

                    if ( gravityFirst+3 > i) {
                        gravityLast = i;
                    }

                }

                // SPACETIME
                if (data_line[7].compareTo("3") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Spacetime, code "3", with its own counters.
                    if (spacetimeFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            spacetimeShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            spacetimeFirst = i;
                            spacetime_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            spacetimeFirst = i;
                        }
                    }

                    if ( spacetimeFirst+3 > i) {
                        spaceTimeLast = i;
                    }

                }

                // LEVITATION STATION
                if (data_line[7].compareTo("4") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Levitation Station, code "4"; its first index is held in levstatroge_first
                    // but behaves like the others.
                    if (levstatroge_first == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            levstatShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            levstatroge_first = i;
                            levstatroge_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            levstatroge_first = i;
                        }
                    }

                    if ( levstatroge_first+3 > i) {
                        levstatLast = i;
                    }

                }

                // ASTEROID
                if (data_line[7].compareTo("5") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Asteroid, code "5".
                    if (asteroidFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            asteroidShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            asteroidFirst = i;
                            asteroid_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            asteroidFirst = i;
                        }
                    }

                    if ( asteroidFirst+3 > i) {
                        asteroidLast = i;
                    }

                }


                // COSMIC
                if (data_line[7].compareTo("6") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Cosmic Circus, code "6".
                    if (circusFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            circusShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            circusFirst = i;
                            circus_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            circusFirst = i;
                        }
                    }

                    if ( circusFirst+3 > i) {
                        circusLast = i;
                    }

                }


                // SOLAR TEMPLE
                if (data_line[7].compareTo("7") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Solar Temple, code "7".
                    if (solartempleFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            solarTempleShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            solartempleFirst = i;
                            solartemple_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            solartempleFirst = i;
                        }
                    }

                    if ( solartempleFirst+3 > i) {
                        solartempleLast = i;
                    }

                }


                // HEALING AREA
                if (data_line[7].compareTo("8") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Healing Area, code "8".
                    if (healingareaFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            healingAreaShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            healingareaFirst = i;
                            healingarea_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            healingareaFirst = i;
                        }
                    }

                    if ( healingareaFirst+3 > i) {
                        healingareaLast = i;
                    }

                }


                // BEACH
                if (data_line[7].compareTo("9") == 0 && recordEndUTC > nowMillisTimeNOW) {
                    // Beach, code "9", the last stage checked on each line.
                    if (beachFirst == -1) {
                        if (recordEndUTC > (nowMillisTimeNOW - MillsDay(now)) + 24 * 3600 * 1000)
                            beachShowDate = true;
                        if (stampUTCvalore <= nowMillisTimeNOW) {
                            beachFirst = i;
                            beach_active_redmark_possible = true;
                        } else {//Or timeslot is in the future//
                            beachFirst = i;
                        }
                    }

                    if ( beachFirst+3 > i) {
                        beachLast = i;
                    }

                }
            }
        }

        ////  NOW LIST CONSTRUCTION ///////////////////////////////////////////////////////////////////////////////////


        List<Gig> listGig = new ArrayList<Gig>();
        // Each stage section opens with a header row whose third text shows the refresh time from
        // TimeString; the zone label is fixed text. The past timestamp keeps the header from being
        // alarmable.
        Gig gig = new Gig("VORTEX","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Vortex", 0);
        listGig.add(gig);

        // When no slot of the stage is still ahead, a single " end of timetable " row is shown
        // instead.
        if (vortexFirst != -1) {
            // This loop does not look at field 7, so every valid line from first to last is listed
            // in this section whatever its stage code.
            for (i = vortexFirst; i <= vortexLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    // The date prefix is the month and day fields joined by '/' with a trailing
                    // space; it is added to every row of the section or to none.
                    if (vortexShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    // Only the first row of the window can be marked, and only when that slot had
                    // already started when the list was built.
                    if (i == vortexFirst && vortex_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    // The '>' or ' ' prefix is the style marker GigAdapterView reads. Unlike on
                    // the stage tabs, names are not filtered by length here.
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Vortex", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Vortex", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {
            // The leading space makes this a plain row, so no background is applied and its empty
            // place is never compared.
            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Gravity section, built from gravityFirst to gravityLast like the Vortex one.
        gig = new Gig("GRAVITY","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Gravity", 0);
        listGig.add(gig);

        // The window and flags tested here were all set in the single pass above.
        if (gravityFirst != -1) {
            for (i = gravityFirst; i <= gravityLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (gravityShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == gravityFirst && gravity_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Gravity", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Gravity", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Spacetime section.
        gig = new Gig("SPACETIME","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Spacetime", 0);
        listGig.add(gig);

        if (spacetimeFirst != -1) {
            for (i = spacetimeFirst; i <= spaceTimeLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {



                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (spacetimeShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == spacetimeFirst && spacetime_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Spacetime", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Spacetime", i);
                        listGig.add(gig);
                    }

                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Levitation Station section.
        gig = new Gig("LEVITATION STATION","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Levitation Station", 0);
        listGig.add(gig);

        if (levstatroge_first != -1) {
            for (i = levstatroge_first; i <= levstatLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (levstatShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == levstatroge_first && levstatroge_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Levitation Station", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Levitation Station", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Asteroid section.
        gig = new Gig("ASTEROID","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Asteroid", 0);
        listGig.add(gig);

        if (asteroidFirst != -1) {
            for (i = asteroidFirst; i <= asteroidLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {



                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (asteroidShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == asteroidFirst && asteroid_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Asteroid", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Asteroid", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Cosmic Circus section.
        gig = new Gig("COSMIC CIRCUS","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Cosmic Circus", 0);
        listGig.add(gig);

        if (circusFirst != -1) {
            for (i = circusFirst; i <= circusLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (circusShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == circusFirst && circus_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Cosmic Circus", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Cosmic Circus", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Solar Temple section.
        gig = new Gig("SOLAR TEMPLE","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Solar Temple", 0);
        listGig.add(gig);

        if (solartempleFirst != -1) {
            for (i = solartempleFirst; i <= solartempleLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (solarTempleShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == solartempleFirst && solartemple_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Solar Temple", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Solar Temple", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Healing Area section.
        gig = new Gig("HEALING AREA","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Healing Area", 0);
        listGig.add(gig);

        if (healingareaFirst != -1) {
            for (i = healingareaFirst; i <= healingareaLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (healingAreaShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == healingareaFirst && healingarea_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Healing Area", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Healing Area", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }

        // Beach section, the last one in the list.
        gig = new Gig("BEACH","", "refreshed " + nowInfo + " EEST (UTC+3)", epoch00Millis, "Beach", 0);
        listGig.add(gig);

        if (beachFirst != -1) {
            for (i = beachFirst; i <= beachLast; i=i+1) {
                data_line = timetableLines[i].split("\\|+");
                if (data_line.length >= 9) {


                    timestart.parse(data_line[0] + data_line[1] + data_line[2] + "T" + data_line[3] + data_line[4] + "00");
                    Long recordStartUTC = timestart.normalize(true);

                    if (beachShowDate) {
                        timeStr = data_line[1] + "/" + data_line[2]+ " ";
                    } else {
                        timeStr = "";
                    }

                    String time_active_flag = " ";
                    if (i == beachFirst && beach_active_redmark_possible) {
                        time_active_flag = ">";
                    }
                    if (data_line.length > 9) {
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", data_line[9], recordStartUTC, "Beach", i);
                        listGig.add(gig);
                    }else{
                        gig = new Gig(time_active_flag + data_line[8], "  " + timeStr + data_line[3]+":" +data_line[4]+" - "+data_line[5]+":" + data_line[6]+"  ", "", recordStartUTC, "Beach", i);
                        listGig.add(gig);
                    }
                }
            }

        } else {

            gig = new Gig(" end of timetable ","", "", epoch00Millis, "", 0);
            listGig.add(gig);
        }
        // A single adapter holds the headers and rows of all nine stages in this fixed order:
        // Vortex, Gravity, Spacetime, Levitation Station, Asteroid, Cosmic Circus, Solar Temple,
        // Healing Area, Beach.
        GigAdapter adapter = new GigAdapter(activity, listGig);
        lv.setAdapter(adapter);
    } else {



            //String records in array, that gives an error information
            List<String> regStr = new ArrayList<String>();

            //Error msg in the data part, no normal data
            regStr.add("Strange unknown error occured. Please re-run the application. Sorry for now.");

            //General adapter for the error message
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.mytextview, regStr);

            // assign to the view
            lv.setAdapter(adapter);

        }


            // Every branch, the error one included, reaches this point with its adapter already
            // set on lv.
            lv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lv.setVerticalFadingEdgeEnabled(true);
            // With a divider height of 0, the coloured row backgrounds meet without gaps.
            lv.setDividerHeight(0);
            // Add the list to the parent layout
            LinearLayout layout = new LinearLayout(getActivity());
            // The wrapper fills the parent, and the list is placed at its top.
            layout.setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.TOP);
            layout.addView(lv);


        // A new layout is returned on each call; nothing from an earlier call is kept.
        return layout;

    }
            /**
             * Saves the tab name so that a recreated instance, built without newInstance, can
             * restore it in onCreate.
             */
            @Override
            public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString(KEY_CONTENT, mContent);
    }

    /**
     * Reads the tab name from the same bundle a second time; unlike onCreate, it leaves idd
     * unchanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);

        }
    }

    /**
     * Adapter over a list of Gig rows; it keeps the list it is given and reads it on every call.
     */
    public class GigAdapter extends BaseAdapter{

        //my variables
        private Context context;
        private List<Gig> listGig;

        //Contructs the object
        public GigAdapter(Context context, List<Gig> listGig){
            this.context = context;
            this.listGig = listGig;
        }

        @Override
        public int getCount() {
            // The row count is the list size, so headers and placeholders count as rows.
            return listGig.size();
        }

        @Override
        public Object getItem(int position) {
            return listGig.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * A new GigAdapterView is built on every call and convertView is not reused, so each time
         * a row scrolls into view its alarm eligibility is checked again against the current time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //get current Gig
            Gig gig = listGig.get(position);

            //create row view for the gig
            return new GigAdapterView(context, gig);
        }

    }

    /**
     * One list row: inflates R.layout.phone_row, fills its three text views from a Gig, colours it
     * by the first character of the name, and for rows whose start is still ahead adds a long
     * press that schedules a reminder.
     */
    public class GigAdapterView extends LinearLayout{

        public GigAdapterView(Context context, Gig gig) {
            super(context);

            //set orientation
            this.setOrientation(VERTICAL);

            //set position
            this.setTag(gig);

            //initiallize

            Time now = new Time("Europe/Helsinki");
            // Local to this row: timestart is set from the Gig's UTC timestamp only to read back
            // its wall-clock fields for the toast text.
            Time timestart = new Time("Europe/Helsinki");

            now.setToNow();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent and then added to this LinearLayout by addView at the end.
            View view = inflater.inflate(R.layout.phone_row,null);

            //set name
            ((TextView)view.findViewById(R.id.tvContact)).setText(gig.getName());

            // Drops the first character. For rows this is the ' ' marker, since getName already
            // turned '>' into a space, which leaves the act name used in the alarm texts.
            String name_med = gig.getName().substring(1);
            String place_med = gig.getPlace();

            long millis_med = gig.getTimestamp();
            // A constant offset plus the line index from the Gig, used as the PendingIntent
            // request code. A second long press on the same line therefore replaces the earlier
            // alarm, while different lines get separate ones.
            int id_med = 10202000 + gig.getId();

            // Background for header rows whose place matches none of the stage names, such as the
            // empty place.
            GradientDrawable gradBlack = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF000000, 0xFF000000});

            //set time
            ((TextView)view.findViewById(R.id.tvMobile)).setText(gig.getTime());

            //set onstage text
            ((TextView)view.findViewById(R.id.tvMail)).setText(gig.getOnstage());

            // The raw first character decides the style: '>' paints the running slot with a fixed
            // translucent colour, ' ' keeps the inflated layout's own background, and any other
            // character marks a header. An empty name would make substring throw.
            if (gig.getNameStyle().substring(0,1).compareTo(">") == 0) {
                view.setBackgroundColor(0xA0204612);
            } else if (gig.getNameStyle().substring(0,1).compareTo(" ") != 0) {

                // Header rows get the stage colour gradient, unknown stages stay black
                GradientDrawable gradPlace = gradBlack;
                // Each stage name selects a left-to-right gradient of that stage's colour, from
                // opaque to partly transparent. The checks are separate ifs, but the names differ,
                // so at most one matches.
                if (gig.getPlace().compareTo("Vortex") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF5E19D8, 0xA05E19D8});
                }
                if (gig.getPlace().compareTo("Gravity") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF177F40, 0xA0177F40});
                }
                if (gig.getPlace().compareTo("Spacetime") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF8C0F84, 0xA08C0F84});
                }
                if (gig.getPlace().compareTo("Levitation Station") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF0F36AB, 0xA00F36AB});
                }
                if (gig.getPlace().compareTo("Asteroid") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFDF2100, 0xA0DF2100});
                }
                if (gig.getPlace().compareTo("Cosmic Circus") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFBD6F2A, 0xA0BD6F2A});
                }
                if (gig.getPlace().compareTo("Solar Temple") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFFC19F1A, 0xA0C19F1A});
                }
                if (gig.getPlace().compareTo("Healing Area") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF0290D0, 0xA00290D0});
                }
                if (gig.getPlace().compareTo("Beach") == 0) {
                    gradPlace = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF0D7C00, 0xA00D7C00});
                }
                // Applied only to header rows; plain and running-slot rows never reach here.
                view.setBackgroundDrawable(gradPlace);
            }

            now.setToNow();
            // Setting from milliseconds fills the wall-clock fields in the Helsinki zone, which
            // TimeString reads below.
            timestart.set(millis_med);
            Long millis = timestart.normalize(true);
            Long nowmillis = now.normalize(true);
            // The start formatted as year/month/day hour:minute, shown in the toast.
            String timeStr = TimeString(timestart);

            // still future, is usable for alarm
            if (millis > nowmillis) {
                // Only rows starting after the moment this view was built get a handler. Headers
                // always fail the test because of their past timestamp. The comparison inside the
                // handler uses that same build-time nowmillis, not the time of the press.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        try {
                            long alertms;
                            // Example: for a slot starting at 20:00 whose row was built at 19:30,
                            // the alert is set for 19:45 and the start time, name and place go
                            // along for later use. If the row was built at 19:50, the alert fires
                            // at 20:00 with millis 0 and an empty name and place.
                            if (millis > nowmillis + 15 * 60 * 1000) {
                                alertms = millis - 15 * 60 * 1000;
                                createAlarm(name_med + " will start in 15 minutes", "Kosmos Festival 2022 - " + place_med, name_med + " will start in 15 minutes - " + place_med + " stage - Kosmos", alertms, id_med, millis, name_med, place_med);
                            } else {
                                alertms = millis;
                                createAlarm(name_med + " is starting", "Kosmos Festival 2022 - " + place_med, name_med + " is starting - " + place_med + " stage - Kosmos", alertms, id_med, 0, "", "");
                            }
                            // Any exception thrown while scheduling or showing the toast is caught
                            // and ignored below, so a failure shows nothing at all.
                            Toast.makeText(getActivity(), "Notification set for " + name_med + "\n" + place_med + " stage - " + timeStr, Toast.LENGTH_LONG).show();

                        } catch(Exception e) {

                        }

                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

        // The inflated row becomes this view's only child.
        addView(view);


        }

    }

    /**
     * Holder for one list row. The first character of name is a style marker read through
     * getNameStyle, timestamp is the start in UTC milliseconds, and id is the timetable line
     * index, or 0 for headers and placeholders.
     */
    public class Gig{
        //My private variables
        private String name;
        private String time;
        private String onstage;
        /**
         * Start time in UTC milliseconds; headers and placeholders carry the fixed past reference.
         */
        private long timestamp;
        private String place;
        /**
         * Line index within the timetable array; GigAdapterView adds it to a constant to form the
         * alarm request code.
         */
        private int id;

        //Constructs the object
        public Gig(String name, String time, String onstage, long timestamp, String place, int id){
            this.name = name;
            this.time = time;
            this.onstage = onstage;
            this.timestamp = timestamp;
            this.place = place;
            this.id = id;

        }

        //name
        public String getNameStyle(){return name;}

        /**
         * Replaces a leading '>' with a space so that the running slot's text lines up with the
         * other rows; other names are returned unchanged. An empty name would make substring
         * throw.
         */
        public String getName(){
            if (name.substring(0,1).compareTo(">") == 0) {
                return " " + name.substring(1);
            }
            return name;
        }

        public void setName(String name){
            this.name = name;
        }

        //time
        public String getTime(){return time;}

        public void setTime(String time){
            this.time = time;
        }


        //onstage
        public String getOnstage(){return onstage;}

        public void setOnStage(String onstage){this.onstage = onstage;}


        //timestamp
        public long getTimestamp(){return timestamp;}

        public void setTimestamp(long timestamp){this.timestamp = timestamp;}


        //place
        public String getPlace(){return place;}

        public void setPlace(String place){this.place = place;}


        //id
        public int getId(){return id;}

        public void setId(int id){this.id = id;}


    }

    /**
     * Reads the timetable file into a fixed array of 500 lines for onCreateView.
     */
    public class TimetableData {

        /**
         * Fixed capacity of 500 lines, which matches the 500-line counting loop in onCreateView.
         */
        private String[] data = new String[500];
        private  int pocet_dat = 0;


        /**
         * Every call first blanks all 500 entries, then overwrites them from the first line of the
         * file onward. A file with more than 500 lines throws ArrayIndexOutOfBoundsException,
         * which the IOException handler does not catch.
         */
        public String[] loadDataFromDevice() {
            Integer mojeData = 0;
                    // Blanking first means that entries the file does not reach read as empty, and
                    // empty entries split into fewer than nine fields and are skipped.
                    for (mojeData = 0; mojeData < 500; mojeData=mojeData+1) {
            data[mojeData]="";}

            try {
                Integer rtext = -1;

                // Opens the file by name from the app's private storage; a missing file throws an
                // IOException and leaves every entry blank.
                FileInputStream fis = getActivity().openFileInput("kosmos_2022_timetable_v2.txt");
                BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String line;
                // rtext starts at -1 so that the first line read goes into index 0.
                while ((line = br.readLine()) != null) {
                    rtext = rtext+1;
                    data[rtext] = line;
                }
                br.close();
                } catch (IOException e) {
                }

            // The same array object is returned on each call and is refilled on the next one.
            return data;
        }


    }
    /**
     * Schedules a broadcast to BudikReceiver at alertms, carrying the notification texts and the
     * follow-up data as string extras. id is the request code, so it decides which earlier alarm
     * this one replaces.
     */
    public void createAlarm(String title, String text, String ticker, long alertms, int id, long millis, String name, String place) {
        Log.i("KosmosFestival2019", "Create alarm ...");

        Intent intent = new Intent(getActivity(), BudikReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("ticker", ticker);
        // id and the start time are sent as strings, not numbers; a millis of 0 is sent as "0".
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("whennext", String.valueOf(millis));
        intent.putExtra("name", name);
        intent.putExtra("place", place);

        // FLAG_CANCEL_CURRENT cancels any pending intent already made with this request code and
        // an equal intent, so a new long press on the same row supersedes the old alarm instead of
        // adding one.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(getActivity(), id,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP takes alertms as wall-clock UTC milliseconds and can wake the device when the
        // time comes.
        am.set(AlarmManager.RTC_WAKEUP, alertms, pendingIntent);

    }

    /**
     * Milliseconds elapsed since local midnight, from the hour, minute and second fields. Example:
     * 14:30:15 gives 50400000 + 1800000 + 15000 = 52215000. The largest value, 86399000, fits in
     * an int.
     */
    public long MillsDay(Time ctime) {
        Integer nowHour = ctime.hour;
        Integer nowMinute = ctime.minute;
        Integer nowSecond = ctime.second;
        return ((nowHour*60*60*1000) + (nowMinute*60*1000) + (nowSecond*1000));
    }

    /**
     * Formats a Time as "yyyy/MM/dd HH:mm" with two-digit month, day, hour and minute; seconds are
     * left out. Example: month field 6, day 5, hour 9 and minute 7 give "/07/05 09:07" after the
     * year.
     */
    public String TimeString(Time ctime) {
        // Time.month counts from 0, so one is added before formatting.
        Integer nowMonth=ctime.month+1;
        Integer nowYear=ctime.year;
        Integer nowDay=ctime.monthDay;
        Integer nowHour=ctime.hour;
        Integer nowMinute=ctime.minute;

        // Only the year is written without padding.
        String dat = nowYear.toString();
        if (nowMonth < 10) {
            dat = dat + "/0" + nowMonth.toString();
        } else dat = dat + "/" + nowMonth.toString();
        if (nowDay < 10) {
            dat = dat + "/0" + nowDay.toString();
        } else dat = dat + "/" + nowDay.toString();
        // A single space separates the date part from the time part.
        dat = dat + " ";
        if (nowHour < 10) {
            dat = dat + "0" + nowHour.toString();
        } else dat = dat + nowHour.toString();
        if (nowMinute < 10) {
            dat = dat + ":0" + nowMinute.toString();
        } else dat = dat + ":" + nowMinute.toString();
        return dat;
    }

}
