/*
 * Turns an alarm broadcast into a notification. When the broadcast names a later time, it also
 * schedules a follow-up broadcast to itself for that time. Both notifications use the same id, so
 * the second one replaces the first in the shade. The follow-up carries whennext "0", which ends
 * the chain.
 */
package cz.briletec.kosmos_2016;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Receives the alarms that TestFragment.createAlarm schedules and posts their notification. The
 * alarm set 15 minutes early carries the start time, name and place, and arms the "is starting"
 * alarm for the start.
 */
public class BudikReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast must carry id as a decimal string. A missing or non-numeric value makes
        // parseInt throw, and then nothing is posted.
        int id = Integer.parseInt(intent.getStringExtra("id"));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setTicker(intent.getStringExtra("ticker"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .getNotification());

        // whennext is the start alarm's time in epoch milliseconds, and 0 marks the last alarm of
        // the chain.
        long whennext = Long.parseLong(intent.getStringExtra("whennext"));
        if (whennext != 0) {
            String name = intent.getStringExtra("name");
            String place = intent.getStringExtra("place");
            Intent next = new Intent(context, BudikReceiver.class);
            next.putExtra("title", name + " is starting");
            next.putExtra("text", "Kosmos Festival 2022 - " + place);
            next.putExtra("ticker", name + " is starting - " + place + " stage - Kosmos");
            next.putExtra("id", String.valueOf(id));
            next.putExtra("whennext", "0");
            next.putExtra("name", "");
            next.putExtra("place", "");
            // Request code id with FLAG_CANCEL_CURRENT replaces any pending broadcast already held
            // for this id, so one event keeps at most one start alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, next, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, whennext, pendingIntent);
        }
    }
}
