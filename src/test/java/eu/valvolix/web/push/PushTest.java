/*
 * Follows push messaging from registration to a tapped notification. Starting from the splash
 * screen makes the service store a registration id, which must then reach the gateway's
 * pushRegistrations. A broadcast next carries a message for id 130, and the GCMIntentService start
 * it triggers is run by hand. The resulting notification must show the message and open the splash
 * screen, which leads to home and then to the Lotto lines screen once. Static fields that this
 * test changes are saved at construction and restored after the test.
 */
package eu.valvolix.web.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.valvolix.web.AppTest;
import eu.valvolix.web.home.HomeActivity;
import eu.valvolix.web.lottolines.LottoLinesActivity;
import eu.valvolix.web.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /**
     * Captured when the test instance is created, so restoreStatics can put back the value this
     * test overwrites.
     */
    private final boolean accessChannelSet = HomeActivity.mIsAccessChannelSet;

    /**
     * Static fields outlive the test, so the flag is restored and the pending push event is
     * cleared; no later test inherits them.
     */
    @After
    public void restoreStatics() {
        HomeActivity.mIsAccessChannelSet = accessChannelSet;
        GCMIntentService.mPushNotificationAppEventId = null;
        GCMIntentService.mPushNotificationAppEventValue = null;
    }

    @Test
    public void startRegistersForPushAndATappedPushOpensItsScreen() throws Exception {
        // Cleared so the start runs as if the access channel were not yet set.
        HomeActivity.mIsAccessChannelSet = false;
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        // the service's start command registers
        waitUntil(() -> !service.getPermanentStorage().getRegistrationId().isEmpty());
        String registrationId = service.getPermanentStorage().getRegistrationId();

        HomeActivity home = next(HomeActivity.class);
        waitUntil(() -> {
            synchronized (gateway.state) {
                return gateway.state.pushRegistrations.values().stream().anyMatch(r -> r.storeId.equals(registrationId));
            }
        });

        // the player leaves the app; a push arrives
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("eu.valvolix.web")
                .putExtra("message", "Jackpot: 12 Mio. €").putExtra("id", "130").putExtra("value", ""));
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] push = new Intent[1];
        waitUntil(() -> {
            Intent started;
            // Every queued service start is drained on each poll, and only the one aimed at
            // GCMIntentService is kept.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
                    push[0] = started;
                }
            }
            return push[0] != null;
        });
        // Robolectric records started services without running them, so the service is built with
        // the captured intent and its start command is invoked directly.
        Robolectric.buildService(GCMIntentService.class, push[0]).create().startCommand(0, 1);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> {
            cutSampleWorkShort();
            return shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID) != null;
        });
        Notification notification = shadowOf(notifications).getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Jackpot: 12 Mio. €", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.contentIntent);
        // Sending the content intent only records the activity start, which is read on the next
        // line.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        // the tap on a Lotto push (130) ends on the Lotto lines screen, once
        launch(SplashActivity.class, opened);
        next(HomeActivity.class);
        next(LottoLinesActivity.class);
        // The app is started again and the main looper idled, so any pending start is recorded;
        // none may open Lotto lines again, which shows the push event was used up.
        startApp(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(LottoLinesActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** The service's 25 s of sample work sleep in steps that an interrupt ends; the device here is quick. */
    private static void cutSampleWorkShort() {
        // Interrupts each thread with the worker's name, ending its sleeping steps early.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IntentService[GcmIntentService]")) {
                thread.interrupt();
            }
        }
    }
}
