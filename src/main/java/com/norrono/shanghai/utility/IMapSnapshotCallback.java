/*
 * Callback contract through which one Bitmap is handed to the implementer.
 */
package com.norrono.shanghai.utility;

import android.graphics.Bitmap;

public interface IMapSnapshotCallback {
	void CallbackEvent(Bitmap bitmap);
}
