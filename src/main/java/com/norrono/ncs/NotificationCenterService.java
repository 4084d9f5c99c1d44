/*
 * Hosts the notification extensions and forwards what they publish to the watch through
 * BncsManager. onCreate attaches and initializes each extension. Each UPDATE_EXTENSIONS request
 * connects to the address it carries, then asks every extension to update; publish is where
 * publishUpdate lands.
 */
package com.norrono.ncs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norrono.ncs.phone.IncomingCallExtension;
import com.norrono.ncs.phone.MessageManager;

/**
 * Runs the notification extensions and sends what they publish to the watch at the address of
 * the UPDATE_EXTENSIONS request, over a BncsManager link that reconnects by itself.
 */
public class NotificationCenterService extends Service {
	public static final String ACTION_UPDATE_EXTENSIONS = "com.norrono.ncs.action.UPDATE_EXTENSIONS";
	public static final String EXTRA_UPDATE_REASON = "com.norrono.ncs.extra.UPDATE_REASON";
	public static final String EXTRA_DEVICE_ADDRESS = "com.norrono.ncs.extra.DEVICE_ADDRESS";

	private final NotificationExtension[] mExtensions = {new IncomingCallExtension()};
	private final BncsManager mBncsManager = new BncsManager();

	@Override
	public void onCreate() {
		super.onCreate();
		for (NotificationExtension extension : mExtensions) {
			extension.attach(this);
			extension.onInitialize(false);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ACTION_UPDATE_EXTENSIONS.equals(intent.getAction())) {
			mBncsManager.connect(this, intent.getStringExtra(EXTRA_DEVICE_ADDRESS), null);
			// Each extension gets the request's reason extra, or 0 when the intent has none.
			for (NotificationExtension extension : mExtensions)
				extension.onUpdateData(intent.getIntExtra(EXTRA_UPDATE_REASON, 0));
		}
		// With START_NOT_STICKY the system never restarts the service with a null intent, so
		// intent.getAction() above always has an intent.
		return START_NOT_STICKY;
	}

	void publish(ExtensionData data) {
		mBncsManager.sendNotification(data);
	}

	@Override
	public void onDestroy() {
		MessageManager.getInstance().setExtension(null);
		mBncsManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
