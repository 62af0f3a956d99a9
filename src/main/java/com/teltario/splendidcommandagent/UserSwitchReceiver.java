/*
 * Broadcast receiver owned by MonitorUserSwitchedService. On a user switch it checks whether the
 * user this process runs as is now in the foreground and, if so, starts a task watcher service in
 * another package, passing a mode read from system settings. On user removal it asks the owning
 * service to recheck the user count, which may unregister this receiver and stop the service.
 */
package com.teltario.splendidcommandagent;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

final class UserSwitchReceiver extends BroadcastReceiver {

    private MonitorUserSwitchedService monitorService;

    UserSwitchReceiver(MonitorUserSwitchedService monitorService) {
        this.monitorService = monitorService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_USER_SWITCHED.equals(action)) {
            if (MonitorUserSwitchedService.DEBUG) {
                Log.d("MonitorUserSwitchedService", action);
            }

            // Acts only when the foreground user is the same user this process runs as; otherwise
            // the switch is just logged in debug builds.
            if (ActivityManager.getCurrentUser() == UserHandle.myUserId()) {
                if (MonitorUserSwitchedService.DEBUG) {
                    Log.d("MonitorUserSwitchedService", "UserSwitch: current user");
                }

                // Defaults to 0 when the setting is absent; the value is forwarded unchanged as an
                // extra.
                int mode = Settings.System.getInt(this.monitorService.getContentResolver(), "asus_splendid_reading_mode_app_switch", 0);
                Intent watcherIntent = new Intent();
                // An explicit package and class, so the intent targets only that service.
                watcherIntent.setClassName("com.teltario.splendid", "com.teltario.splendid.TaskWatcherService");
                watcherIntent.putExtra("asus.splendid.intent.extra.USER_SWITCHED", mode);
                context.startService(watcherIntent);
            } else{
                if (MonitorUserSwitchedService.DEBUG) {
                    Log.d("MonitorUserSwitchedService", "UserSwitch: not current user, ignore!");
                }
            }

        } else if (Intent.ACTION_USER_REMOVED.equals(action)) {
            if (MonitorUserSwitchedService.DEBUG)
                Log.d("MonitorUserSwitchedService", action);

            this.monitorService.updateReceiverRegistration();
        }
    }
}
