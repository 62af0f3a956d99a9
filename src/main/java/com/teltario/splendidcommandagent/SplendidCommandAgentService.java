/*
 * Bound Android service that returns one shared binder, built in the constructor, to every client
 * and tracks the binding count for debug logs.
 */
package com.teltario.splendidcommandagent;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class SplendidCommandAgentService extends Service {
	private final ISplendidCommandAgentServiceStub binder;
	private int bindCount;
	/**
	 * Debug logging is on only for userdebug builds.
	 */
	static final boolean DEBUG = Build.TYPE.equals("userdebug");
	
	public SplendidCommandAgentService() {
		bindCount = 0;
		binder = new SplendidCommandBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		bindCount += 1;
		if(DEBUG) Log.d("SplendidCommandAgentService", "onBind count:" + bindCount);
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		
		bindCount -= 1;
		if(DEBUG) Log.d("SplendidCommandAgentService", "onUnbind, count:" + bindCount);
		return super.onUnbind(intent);
	}
	
	public void onCreate() {
		bindCount = 0;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	public void onDestroy() {
	}
}
