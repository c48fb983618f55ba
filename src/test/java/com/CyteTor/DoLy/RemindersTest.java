/*
 * Tests the reminder scan that the NotiScheduler job and the Notify service run on a background
 * thread held in their field t. Each test writes Notifications.txt with entries timed relative to
 * now, starts the job or service, and waits for the thread while it runs the main looper. It then
 * checks the notifications posted and the entries left in the file. Entries due within 35 minutes,
 * or already past, are expected to be notified with their id as the notification id and then
 * removed. Later entries and ones with an unreadable date or id are expected to stay in the file.
 */
package com.CyteTor.DoLy;

import static com.CyteTor.DoLy.AppRun.read;
import static com.CyteTor.DoLy.MainActivityTest.join;
import static com.CyteTor.DoLy.AppRun.write;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /** A Notifications.txt entry due this many minutes from now. */
    static String[] entry(String id, int minutes, String title, String category) {
        // The long factor keeps the minutes-to-milliseconds product from overflowing int; negative
        // minutes give a past time.
        Date due = new Date(System.currentTimeMillis() + minutes * 60000L);
        // Date and time use the dd.MM.yyyy and HH:mm formats of the stored entries, and the
        // description is the title plus " now".
        return new String[]{id, new SimpleDateFormat("dd.MM.yyyy").format(due), new SimpleDateFormat("HH:mm").format(due),
                title, title + " now", category};
    }

    static void save(String[]... entries) throws Exception {
        write("Notifications.txt", join(entries));
    }

    /** Runs the job as the job scheduler would and waits for its scan. */
    static void runJob() throws Exception {
        NotiScheduler job = Robolectric.setupService(NotiScheduler.class);
        // Passes no JobParameters.
        job.onStartJob(null);
        waitFor(job.t);
    }

    /** Runs the main thread's posts, as a phone's main thread does, until the scan has ended. */
    static void waitFor(Thread scan) throws Exception {
        do {
            // Joins for up to 50 ms, then runs what the scan posted to the main thread, and
            // repeats until the thread ends. The do-while idles at least once, even if the scan
            // has already finished.
            scan.join(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (scan.isAlive());
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theJobNotifiesADueToDoOnceAndOpensTheApp() throws Exception {
        save(entry("7", 10, "Bake", "Home"));

        runJob();

        // The notification id is the entry's id, 7.
        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("Bake", shadowOf(shown).getContentTitle());
        assertEquals("Bake now", shadowOf(shown).getContentText());
        // The notification channel is created with the entry's category as its name.
        assertEquals("Home", notifications().getNotificationChannel("Home").getName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // A notified entry is removed, which leaves the file empty.
        assertEquals(asList(), read("Notifications.txt"));
    }

    @Test
    public void onlyEntriesDueWithin35MinutesFireAndMalformedOnesAreSkipped() throws Exception {
        // 40 minutes is past the 35-minute window, so this entry must stay.
        String[] later = entry("2", 40, "Later", "Work");
        // An unreadable date must be skipped, not fail the scan.
        String[] malformed = {"3", "tomorrow", "16:00", "Odd", "text", "Home"};
        // A non-numeric id must be skipped and kept, although the entry is due.
        String[] badId = entry("x", 5, "No id", "Home");
        // An entry 60 minutes overdue still fires.
        save(entry("1", 30, "Soon", "Home"), later, malformed, badId, entry("4", -60, "Overdue", "Home"));

        runJob();

        // Only Soon (id 1) and Overdue (id 4) fire.
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Soon", shadowOf(shadowOf(notifications()).getNotification(1)).getContentTitle());
        assertEquals("Overdue", shadowOf(shadowOf(notifications()).getNotification(4)).getContentTitle());
        // The skipped entries remain, in their original order.
        assertEquals(asList(join(later, malformed, badId)), read("Notifications.txt"));
    }

    @Test
    public void theNotifyServiceNotifiesWhenStarted() throws Exception {
        String[] later = entry("6", 90, "Later", "Work");
        save(entry("5", 20, "Call", "Work"), later);

        // One start with flags 0 and start id 1.
        Notify service = Robolectric.buildService(Notify.class).create().startCommand(0, 1).get();
        waitFor(service.t);

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Call", shadowOf(shadowOf(notifications()).getNotification(5)).getContentTitle());
        assertEquals(asList(later), read("Notifications.txt"));
    }

    @Test
    public void aSecondStartDuringTheScanNotifiesOnce() throws Exception {
        save(entry("5", 20, "Call", "Work"));

        // A second start arrives while the first scan may still run; the entry must be notified
        // only once.
        Notify service = Robolectric.buildService(Notify.class).create().startCommand(0, 1).startCommand(0, 2).get();
        waitFor(service.t);

        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(asList(), read("Notifications.txt"));
    }
}
