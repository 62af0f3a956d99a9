/*
 * Started service that watches for user switches only while the device has more than one user.
 * Each start re-checks the user count: with several users it registers a UserSwitchReceiver for
 * switch and removal broadcasts, otherwise it unregisters and stops itself. The receiver calls
 * back into updateReceiverRegistration after a user is removed, so the service shuts down once a
 * single user remains. The registered flag ensures the receiver is registered at most once and
 * unregistered only while held.
 */
package com.teltario.splendidcommandagent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.UserManager;
import android.util.Log;

public class MonitorUserSwitchedService extends Service {

    /**
     * Debug logging is on only for userdebug builds; UserSwitchReceiver reads this flag too.
     */
    public static final boolean DEBUG = Build.TYPE.equals("userdebug");
    private boolean registered = false;
    private final BroadcastReceiver mReceiver = new UserSwitchReceiver(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateReceiverRegistration();
        // START_STICKY asks the system to restart the service if it is killed, which runs the
        // registration check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (registered) {
            try {
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("MonitorUserSwitchedService", "catch unregisterReceiver exception");
            }
            registered = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void updateReceiverRegistration() {
        UserManager userManager = (UserManager)this.getSystemService(Context.USER_SERVICE);
        int count = userManager.getUserCount();
        if (count > 1) {
            if (DEBUG) {
                Log.d("MonitorUserSwitchedService", "user count:" + count + ", > 1, monitor user switch.");
            }

            // Keeps repeated start commands from registering the same receiver twice.
            if (!registered) {
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_SWITCHED);
                intentFilter.addAction(Intent.ACTION_USER_REMOVED);
                registerReceiver(mReceiver, intentFilter);
                registered = true;
            }
        } else {
            if (DEBUG) {
                Log.d("MonitorUserSwitchedService", "user count:" + count + ", <= 1, ignore!");
            }

            if (registered) {
                try {
                    unregisterReceiver(mReceiver);
                } catch (IllegalArgumentException e) {
                    Log.e("MonitorUserSwitchedService", "catch unregisterReceiver exception");
                }
                registered = false;
            }
            // Stops even when nothing was registered, so a single-user device does not keep the
            // service running.
            stopSelf();
        }
    }
}
