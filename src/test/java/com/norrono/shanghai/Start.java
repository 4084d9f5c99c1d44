package com.norrono.shanghai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.norrono.shanghai.dashboard.DashBoard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host as a person would use it: the stubs/ server behind the app's
 * settings, the launcher MainActivity, the login screen it opens, a login with an account, and
 * the dashboard that follows. Started activities and their results are passed on as Android
 * does, and each screen shown is saved as a PNG in the folder that the system property
 * screens.dir names (target/screens by default). Not part of the normal test run; README "Start"
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private final File screens = new File(System.getProperty("screens.dir", "target/screens"));

	@After
	public void tearDown() {
		AppHost.stop();
	}

	@Test
	public void start() throws IOException {
		AppHost.serve();

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult loginRequest = shadowOf(main).getNextStartedActivityForResult();
		Activity login = Robolectric.buildActivity(LoginActivity.class, loginRequest.intent).setup().get();
		AppHost.idle();
		save(login, "01-login.png");

		((EditText) login.findViewById(R.id.login_id)).setText("runner@example.org");
		((EditText) login.findViewById(R.id.login_pw)).setText("secret");
		login.findViewById(R.id.norrono_login).performClick();
		AppHost.idleUntil(login::isFinishing);
		ShadowActivity loginShadow = shadowOf(login);
		assertEquals(1, loginShadow.getResultCode());
		shadowOf(main).receiveResult(loginRequest.intent, loginShadow.getResultCode(), loginShadow.getResultIntent());

		AppHost.idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof DashBoard);
		// The month statistics come from the server behind a progress box; wait until it closes.
		AppHost.idleUntil(() -> {
			Dialog box = ShadowDialog.getLatestDialog();
			return box == null || !box.isShowing();
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_menu).getVisibility());
		save(main, "02-dashboard.png");
	}

	/** Lays the activity's window out at its size, draws it and saves it as a PNG. */
	private void save(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth();
		int height = decor.getHeight();
		assertTrue(width > 0 && height > 0);
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		screens.mkdirs();
		File file = new File(screens, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start: saved " + file);
	}
}
