/*
 * Checks the notification chain that a long press on a stage row sets up: which alarm is scheduled
 * for a given now, what its broadcast carries, and what firing it posts and schedules next. Each
 * test starts on TWO_STAGES at a Helsinki time and presses row 2 of the Vortex page, Stellar Drift
 * at 20:00 on 2027-07-09. Robolectric's shadows of AlarmManager, NotificationManager and Toast
 * record what the app did, so no real alarm fires.
 */
package cz.briletec.kosmos_2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

public class AlarmTest extends TimetableTestBase {

    private ShadowAlarmManager alarms(MainActivity activity) {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private static String extra(ScheduledAlarm alarm, String key) {
        // Reads an extra back from the Intent the PendingIntent was made from, which is what
        // BudikReceiver will be given.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra(key);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void longPressSetsAlarmFifteenMinutesBeforeStart() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T17:00");
        // row 2 is Stellar Drift, 20:00
        row(page(activity, 1), 2).performLongClick();
        ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        // 17:00 is well before the start, so the alarm goes at 20:00 minus 15 minutes, 19:45, and
        // whennext carries 20:00 for the second alarm.
        assertEquals(helsinki("2027-07-09T19:45"), alarm.triggerAtTime);
        assertEquals("Stellar Drift will start in 15 minutes", extra(alarm, "title"));
        assertEquals(String.valueOf(helsinki("2027-07-09T20:00")), extra(alarm, "whennext"));
        assertEquals("Notification set for Stellar Drift\nVortex stage - 2027/07/09 20:00",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressNearTheStartSetsAlarmAtTheStart() throws Exception {
        // 19:50 is within 15 minutes of 20:00, so the only alarm is the start one, with whennext
        // "0".
        MainActivity activity = start(TWO_STAGES, "2027-07-09T19:50");
        row(page(activity, 1), 2).performLongClick();
        ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        assertEquals(helsinki("2027-07-09T20:00"), alarm.triggerAtTime);
        assertEquals("Stellar Drift is starting", extra(alarm, "title"));
        assertEquals("0", extra(alarm, "whennext"));
    }

    @Test
    public void pastEventHasNoAlarm() throws Exception {
        // 21:00 is after the 20:00 start, so nothing is scheduled.
        MainActivity activity = start(TWO_STAGES, "2027-07-09T21:00");
        row(page(activity, 1), 2).performLongClick();
        assertEquals(0, alarms(activity).getScheduledAlarms().size());
    }

    @Test
    public void firedAlarmNotifiesAndArmsTheStartAlarm() throws Exception {
        MainActivity activity = start(TWO_STAGES, "2027-07-09T17:00");
        row(page(activity, 1), 2).performLongClick();
        ShadowAlarmManager alarms = alarms(activity);
        ScheduledAlarm early = alarms.getNextScheduledAlarm();
        int id = Integer.parseInt(extra(early, "id"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // send queues the broadcast on the main looper, and idle then runs
        // BudikReceiver.onReceive.
        early.operation.send();
        idle();
        Notification notification = shadowOf(nm).getNotification(id);
        assertEquals("Stellar Drift will start in 15 minutes", title(notification));
        assertEquals("Kosmos Festival 2022 - Vortex", notification.extras.getString(Notification.EXTRA_TEXT));
        ScheduledAlarm atStart = alarms.peekNextScheduledAlarm();
        assertEquals(helsinki("2027-07-09T20:00"), atStart.triggerAtTime);
        assertEquals("Stellar Drift is starting", extra(atStart, "title"));
        assertEquals("Stellar Drift is starting - Vortex stage - Kosmos", extra(atStart, "ticker"));

        // The start alarm carries whennext "0". Firing it must post its notification under the
        // same id and add no alarm.
        int scheduled = alarms.getScheduledAlarms().size();
        atStart.operation.send();
        idle();
        assertEquals("Stellar Drift is starting", title(shadowOf(nm).getNotification(id)));
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }
}
