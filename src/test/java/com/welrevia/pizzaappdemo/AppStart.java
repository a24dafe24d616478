package com.welrevia.pizzaappdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): launches the manifest's launcher activity against the stub server, runs
 * until the first screen shows, prints the texts on the screen and saves a picture of it to
 * target/screen.png. The plain test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppFlow {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity starts the first screen itself, so next(init) waits for that.
		Activity init = follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		Activity home = follow(next(init));
		// The first screen's splash image fades out after three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		View screen = home.getWindow().getDecorView();
		// The bitmap takes the size the decor view has after layout.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		System.out.println("== On the screen ==");
		System.out.print(texts(screen));
		Dialog nag = ShadowDialog.getLatestDialog();
		// A dialog showing over the first screen is drawn onto the same picture, and its texts are
		// printed.
		if (nag != null && nag.isShowing()) {
			nag.getWindow().getDecorView().draw(canvas);
			System.out.print(texts(nag.getWindow().getDecorView()));
		}
		// The target directory must already exist for the picture to be written.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Picture saved to target/screen.png ==");
	}
}
