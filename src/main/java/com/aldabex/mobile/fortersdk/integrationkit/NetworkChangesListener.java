/*
 * Receives Android connectivity-change broadcasts. On each change it may flush pending events,
 * then queues a network-interfaces event and updates the crash reporter's connected flag.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.aldabex.mobile.fortersdk.utils.AppStateTracker;

import core.tracking.mobile.sdk.engine.CrashReporter;

public class NetworkChangesListener extends BroadcastReceiver {

	/**
	 * Static and immutable, so every instance registers with the same single-action filter.
	 */
	private static final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	/**
	 * Guarded by register's lock so that concurrent calls register the receiver at most once per
	 * instance.
	 */
	private boolean registered = false;

	public NetworkChangesListener() {
		registered = false;
	}

	public synchronized void register(Context ctx) {
		// A null context is ignored without setting the flag, so a later call with a real context
		// can still register.
		if (ctx != null && !registered) {
			registered = true;
			ctx.registerReceiver(this, connectivityFilter);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// While reporting is disabled, broadcasts are dropped entirely and the connected flag is
		// not updated.
		if (!CrashReporter.getInstance().isEnabled()) return;

		if (!AppStateTracker.getInstance().shouldSendAppActive()) {
			// Flushing happens before the new network event is queued, so that event is not part
			// of this flush.
			AldabexHelper.flushEvents(context);
		}

		AldabexHelper.sendNetworkInterfacesEvent(context);
		CrashReporter.getInstance().setConnected(com.aldabex.mobile.fortersdk.utils.NetworkUtils.isConnected(context));
	}
}
