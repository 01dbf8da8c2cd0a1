/*
 * Checks the request to rate the app. launchOnANewDay writes a visit count with past start and
 * last dates into the statistics row, so opening the start activity counts as a new day, then
 * returns the posted notification if there is one. open() starts RatingCommentActivity with the
 * notification's tap intent. The tests then check how yes, later and no change getNextVisitNotif
 * and whether later launches ask again.
 */
package com.valbeno.android.mycar.activity.app.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valbeno.android.mycar.activity.MyCarsStartActivity;
import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.model.StatisticsVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = ctx.getSystemService(NotificationManager.class);

    private StatisticsVO statistics() {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        try {
            return db.getStatisticsVO();
        } finally {
            db.close();
        }
    }

    /** The user opens the app on a new day after visits days of use; returns the rating notification, if any. */
    private Notification launchOnANewDay(int visits) {
        MyCarDbAdapter db = new MyCarDbAdapter(ctx).openWriteable();
        // Dates in the past make this launch a new day of use; the visit count sets how many days
        // came before it.
        StatisticsVO stats = db.getStatisticsVO();
        stats.setVisitCount(visits);
        stats.setStartDate("2020-01-01 10:00:00");
        stats.setLastDate("2020-01-02 10:00:00");
        db.updateStatisticsVO(stats);
        db.close();
        // Clearing all notifications means any notification found afterwards was posted by this
        // launch.
        notifications.cancelAll();
        Robolectric.buildActivity(MyCarsStartActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return shadowOf(notifications).getNotification(262145);
    }

    private RatingCommentActivity open(Notification notification) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Clears earlier started activities, so a later check sees only what the rating screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(RatingCommentActivity.class, tap).setup().get();
    }

    @Test
    public void afterTenDaysOfUseYesOpensTheStoreAndStopsAsking() {
        // Nine days of use give no request; ten days give one.
        assertNull(launchOnANewDay(9));
        RatingCommentActivity rating = open(launchOnANewDay(10));
        rating.findViewById(R.id.yes).performClick();
        assertTrue(rating.isFinishing());
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(ApplicationUtils.getMyCarsUri(), store.getData());
        // A value of -1 stops all further requests, so even 20 days give no notification.
        assertEquals(-1, statistics().getNextVisitNotif());
        assertNull(launchOnANewDay(20));
    }

    @Test
    public void laterAsksAgainThreeVisitsLaterAndNoStopsAsking() {
        open(launchOnANewDay(10)).findViewById(R.id.later).performClick();
        // Choosing later after the tenth day stores 14 as the next visit to ask at; visits 12 and
        // 13 give nothing.
        assertEquals(14, statistics().getNextVisitNotif());
        assertNull(launchOnANewDay(12));
        assertNull(launchOnANewDay(13));
        RatingCommentActivity rating = open(launchOnANewDay(14));
        rating.findViewById(R.id.no).performClick();
        // Choosing no opens nothing and, as with yes, stops all further requests.
        assertNull(shadowOf(rating).getNextStartedActivity());
        assertNull(launchOnANewDay(30));
    }
}
