/*
 * Fetches the device advertising id by binding to the Google Play services identifier service and
 * querying it over raw Binder transactions, and reads the cached copy from PreferencesStore. The
 * async entry points start a new thread with a fetch task. That task calls fetchAdvertisingInfo,
 * which binds, blocks on AdvertisingIdServiceConnection until the binder arrives, queries it
 * through AdvertisingIdServiceProxy, and then unbinds. getCachedAdvertisingId reads the stored
 * result back synchronously.
 */
package com.cyratra.android.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdHelper {
	private static final String TAG = "f";

	public interface AdvertisingIdCallback {
		/**
		 * Called when no advertising id is available.
		 */
		void onUnavailable();
		/**
		 * Mobile Advertising ID is provided via advertisingId
		 */
		void onAdvertisingIdReady(String advertisingId);
	}

	/**
	 * Shared with the fetch runnables so their log lines use this class's tag.
	 */
	static String getTag() {
		return TAG;
	}

	/**
	 * Returns "" for a null context. Otherwise it returns the stored value, which is null if
	 * nothing was ever stored and "" if the last fetch found tracking limited.
	 */
	public static String getCachedAdvertisingId(Context context) {
		if(context == null){
			Logger.logErrorWithException(TAG, "getCachedAdvertisingId, context is null ", new Exception());
			return "";
		}
		return PreferencesStore.getStoredAdvertisingId(context);
	}

	/**
	 * Fire-and-forget refresh of the stored id: there is no callback, and a failure is only
	 * logged, leaving the old value in place.
	 */
	public static void updateCachedAdvertisingIdAsync(final Context context) {
		Logger.logDebug(TAG, "updateCachedAdvertisingIdAsync :: called");
		new Thread(new CachedAdvertisingIdUpdater(context)).start();
	}

	/**
	 * Unlike the cached variant, this also delivers the result on the main thread to callback,
	 * which may be null, and stores the id.
	 */
	public static void updateAdvertisingIdAsync(final Context context, @Nullable AdvertisingIdCallback callback) {
		Logger.logDebug(TAG, "updateAdvertisingIdAsync :: called");
		new Thread(new AdvertisingIdFetchTask(context, callback)).start();
	}

	public static AdvertisingIdInfo fetchAdvertisingInfo(Context context) throws Exception {
		// takeBinder below blocks until onServiceConnected runs, and Android delivers that
		// callback on the main thread, so blocking it here would wait forever.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}

		try {
			// Throws NameNotFoundException when the com.android.vending package is not installed;
			// it is rethrown so callers see a failed fetch.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		AdvertisingIdServiceConnection connection = new AdvertisingIdServiceConnection();
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");

		// BIND_AUTO_CREATE starts the service if needed. A false return means no connection will
		// arrive, so the method fails at once instead of waiting.
		boolean connectionSuccessful = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		if (!connectionSuccessful) {
			Logger.logError(TAG, "bindService fail");
			throw new IOException("Google Play connection failed");
		}
		try {
			// Blocks this worker thread until the main-thread callback hands over the binder.
			AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(connection.takeBinder());
			return new AdvertisingIdInfo(proxy.getId(), proxy.isAdTrackingLimited(true));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on both success and failure, and is only reached after bindService returned
			// true, so every successful bind is released.
			context.unbindService(connection);
		}
	}

	public static final class AdvertisingIdInfo {
		private final String advertisingId;
		private final boolean limitAdTracking;

		AdvertisingIdInfo(String advertisingId, boolean limitAdTracking) {
			this.advertisingId = advertisingId;
			this.limitAdTracking = limitAdTracking;
		}

		public String getAdvertisingId() {
			return this.advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return this.limitAdTracking;
		}
	}

	/**
	 * Hands the binder from the main-thread callback to the waiting worker thread through a
	 * one-slot queue; each instance serves a single fetch.
	 */
	private static final class AdvertisingIdServiceConnection implements ServiceConnection {
		boolean consumed = false;
		private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

		public AdvertisingIdServiceConnection() {
		}

		/**
		 * A second call throws IllegalStateException because the single binder has already been
		 * taken.
		 */
		public IBinder takeBinder() throws InterruptedException {
			if (this.consumed) {
				throw new IllegalStateException();
			} else {
				this.consumed = true;
				return this.binderQueue.take();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				// Filling the one-slot queue wakes the worker blocked in takeBinder.
				this.binderQueue.put(service);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * Minimal hand-written client for the remote interface. Each method writes the interface
	 * descriptor, sends a numbered transaction and parses the reply.
	 */
	private static final class AdvertisingIdServiceProxy implements IInterface {
		private IBinder remote;

		public AdvertisingIdServiceProxy(IBinder remote) {
			this.remote = remote;
		}

		/**
		 * Sends transaction code 2 with flag written as 1 or 0, and reads back an int where any
		 * non-zero value means limited.
		 */
		public boolean isAdTrackingLimited(boolean flag) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();

			boolean limited;
			try {
				// The descriptor token tells the remote side which interface the call is addressed
				// to.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				data.writeInt(flag ? 1 : 0);
				this.remote.transact(2, data, reply, 0);
				// Rethrows an exception reported by the remote side before the result is read.
				reply.readException();
				limited = 0 != reply.readInt();
			} finally {
				// Both parcels return to the pool even when transact or readException throws.
				reply.recycle();
				data.recycle();
			}

			return limited;
		}

		public IBinder asBinder() {
			return this.remote;
		}

		/**
		 * Sends transaction code 1 carrying only the descriptor and reads the id back as a string.
		 */
		public String getId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();

			String id;
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				this.remote.transact(1, data, reply, 0);
				reply.readException();
				id = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}

			return id;
		}
	}
}
