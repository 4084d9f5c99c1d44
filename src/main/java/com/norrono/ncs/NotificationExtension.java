package com.norrono.ncs;

import android.content.ContextWrapper;

/**
 * An extension run by NotificationCenterService: it is a Context on the service, is initialized
 * once, is asked to update on every UPDATE_EXTENSIONS request, and publishes notifications for
 * the watch.
 */
public abstract class NotificationExtension extends ContextWrapper {
	private NotificationCenterService mHost;

	public NotificationExtension() {
		super(null);
	}

	void attach(NotificationCenterService host) {
		attachBaseContext(host);
		mHost = host;
	}

	protected void onInitialize(boolean isReconnect) {
	}

	protected abstract void onUpdateData(int what);

	/**
	 * Hands the notification, shortened to the ExtensionData limits, to the watch.
	 */
	protected final void publishUpdate(ExtensionData data) {
		data.truncate();
		mHost.publish(data);
	}
}
