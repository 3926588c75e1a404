/*
 * Checks local notifications through Robolectric's shadows: what localNotificationSet posts, and
 * how almOn schedules a chain of alarms that NotificationIntentService fires one by one. fireAlarm
 * plays an alarm going off by taking the next scheduled alarm's intent, cancelling that alarm and
 * running the service with it. After each firing the tests read the posted text, the count from
 * loadAlmCnt and whatever next alarm the service scheduled.
 */
package game.syronor.support;

import static game.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class localNotificationTest {
    private Activity activity;
    private AlarmManager am;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(am);
    }

    private Notification posted() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post uses NOTIFICATION_ID, so a later post replaces the earlier one and this
        // returns the latest.
        return shadowOf(nm).getNotification(localNotification.NOTIFICATION_ID);
    }

    /** Fires the next scheduled alarm: its service runs on a worker thread and stops itself when done. */
    private void fireAlarm() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Cancelling first leaves only what the service schedules next, so peekNextScheduledAlarm
        // then shows the chain's next step or null.
        am.cancel(alarm.operation);
        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class, intent)
                .create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notificationOpensThePlayMainActivity() {
        localNotification.localNotificationSet(activity, "Your stamina is full");

        Notification n = posted();
        assertEquals("Syronor Support", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stamina is full", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.google.firebase.messaging.default_notification_icon");
        localNotification.localNotificationSet(activity, "Your stamina is full");
        assertEquals(activity.getApplicationInfo().icon, posted().getSmallIcon().getResId());
    }

    @Test
    public void alarmChainPostsEachMessageThenStops() throws Exception {
        long now = System.currentTimeMillis();
        localNotification.almOn(activity, new String[] {"one", "two"}, new long[] {60, 120});
        long at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Delays are in seconds: the 60 must land between 60000 and 70000 ms after now, leaving 10
        // s of slack.
        assertTrue(at >= now + 60000 && at < now + 70000);

        fireAlarm();
        assertEquals("one", posted().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, localNotification.loadAlmCnt(activity));
        // Alarms fire at once here, so the 120 s delay also lands between 120000 and 130000 ms
        // after now.
        at = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(at >= now + 120000 && at < now + 130000);

        fireAlarm();
        assertEquals("two", posted().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, localNotification.loadAlmCnt(activity));
        // After the last message the count is 2 and no further alarm is set.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void repeatWrapsToTheFirstMessage() throws Exception {
        // This overload takes titles, messages, delays and a repeat flag.
        localNotification.almOn(activity, new String[] {"t", "t"}, new String[] {"one", "two"}, new long[] {60, 120}, true);
        fireAlarm();
        fireAlarm();
        assertEquals("two", posted().extras.getString(Notification.EXTRA_TEXT));
        // With repeat on, the count wraps from 2 to 0 after the last message, so the next firing
        // starts again at "one".
        assertEquals(0, localNotification.loadAlmCnt(activity));

        fireAlarm();
        assertEquals("one", posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void almOffCancelsAndMismatchedArraysOnlyToast() {
        localNotification.almOn(activity, "come back", 30);
        localNotification.almOff(activity);
        assertNull(alarms.peekNextScheduledAlarm());

        // Two messages with one delay: nothing is scheduled, and only a toast reports the
        // mismatch.
        localNotification.almOn(activity, new String[] {"a", "b"}, new long[] {1});
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals("notification title or message or delay error", ShadowToast.getTextOfLatestToast());
    }
}
