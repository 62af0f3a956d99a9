/*
 * Robolectric tests check that MonitorUserSwitchedService keeps a UserSwitchReceiver registered
 * only while the device has more than one user. startWithTwoUsers adds a second user to the
 * shadowed UserManager before it creates and starts the service. broadcast sends an intent and
 * then drains the main looper, so the receiver has run before the asserts. receiverCount counts
 * only UserSwitchReceiver registrations. Each test starts its own service, and SecondUserCurrent
 * takes effect only in the test that names it in @Config.
 */
package com.teltario.splendidcommandagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class MonitorUserSwitchedServiceTest {
    /**
     * Id of the added user, which the SecondUserCurrent shadow also reports as current.
     */
    private static final int SECOND_USER = 10;

    /** Answers that the second user is the current one. */
    @Implements(ActivityManager.class)
    public static class SecondUserCurrent extends ShadowActivityManager {
        /**
         * Replacing getCurrentUser makes a switch look as if it went to the added user rather than
         * to the user the app runs as.
         */
        @Implementation
        protected static int getCurrentUser() {
            return SECOND_USER;
        }
    }

    private final Application application = RuntimeEnvironment.getApplication();
    private final UserManager userManager = (UserManager) application.getSystemService(Context.USER_SERVICE);

    private ServiceController<MonitorUserSwitchedService> startWithTwoUsers() {
        // The user must exist before create and startCommand, since the first test shows that a
        // service started with a single user stops itself.
        shadowOf(userManager).addUser(SECOND_USER, "second", 0);
        return Robolectric.buildService(MonitorUserSwitchedService.class).create().startCommand(0, 1);
    }

    private void broadcast(String action) {
        application.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so without idle they would not yet have handled the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long receiverCount() {
        // The filter keeps other receivers registered on the application from changing the count.
        return shadowOf(application).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof UserSwitchReceiver).count();
    }

    @Test
    public void startRegistersOnlyWithMoreThanOneUser() {
        MonitorUserSwitchedService alone =
                Robolectric.buildService(MonitorUserSwitchedService.class).create().startCommand(0, 1).get();
        assertEquals(0, receiverCount());
        assertTrue(shadowOf(alone).isStoppedBySelf());

        ServiceController<MonitorUserSwitchedService> controller = startWithTwoUsers();
        // A second start with startId 2 must leave the count at 1, not register a second receiver.
        controller.startCommand(0, 2);
        assertEquals(1, receiverCount());
        // The same registration must also match user removals.
        assertTrue(shadowOf(application).hasReceiverForIntent(new Intent(Intent.ACTION_USER_REMOVED)));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void switchToOwnUserStartsDisplayAppWithReadingMode() {
        startWithTwoUsers();
        // getIntExtra falls back to 0, so any other value such as 3 shows that the setting was
        // copied into the extra.
        Settings.System.putInt(application.getContentResolver(), "asus_splendid_reading_mode_app_switch", 3);
        broadcast(Intent.ACTION_USER_SWITCHED);

        Intent started = shadowOf(application).getNextStartedService();
        assertEquals("com.teltario.splendid.TaskWatcherService", started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("asus.splendid.intent.extra.USER_SWITCHED", 0));
    }

    @Test
    @Config(shadows = SecondUserCurrent.class)
    public void switchToAnotherUserStartsNothing() {
        startWithTwoUsers();
        // The shadow reports user 10 as current while the app runs as another user, so no service
        // should start.
        broadcast(Intent.ACTION_USER_SWITCHED);
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void removalDownToOneUserUnregistersAndStops() {
        MonitorUserSwitchedService service = startWithTwoUsers().get();
        // Removing the user before the broadcast means the service sees the count already down to
        // one.
        userManager.removeUser(UserHandle.of(SECOND_USER));
        broadcast(Intent.ACTION_USER_REMOVED);
        assertEquals(0, receiverCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyUnregisters() {
        // Destroying the service without a removal broadcast must still release the receiver.
        startWithTwoUsers().destroy();
        assertEquals(0, receiverCount());
    }
}
