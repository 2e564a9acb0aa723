package com.welnozo.dash.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.welnozo.dash.android.activities.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start command's host: launches the launcher activity, follows the screens that open by themselves, prints each one's
 * texts and writes a PNG of each under target/screens. Run by start.sh, not by the test suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.setUp(Boolean.getBoolean("wifi"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = AppHost.start(StartupActivity.class, launcher);
		for (int n = 1; screen != null; n++) {
			long settle = System.currentTimeMillis() + 1500;
			AppHost.waitFor(() -> System.currentTimeMillis() > settle); // the image loader's own threads
			File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
			AppHost.screenshot(screen.getWindow().getDecorView(), png);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				AppHost.screenshot(dialog.getWindow().getDecorView(), new File(png.getPath().replace(".png", "-dialog.png")));
			System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
			for (String text : AppHost.texts(screen))
				System.out.println("   " + text);
			screen = AppHost.follow();
		}
	}
}
