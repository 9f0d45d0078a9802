package com.beldanor.kgezhiwang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubBox;
import stubs.StubServer;

/**
 * The app's start (no test): MainUI in Robolectric, the app's host here, against the stand-ins in stubs/.
 * It saves a picture of what the screen shows and names it. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		StubServer.start();
		StubBox.start();
		AppTestBase.setWifiAddress();
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// MainUI starts another activity at start-up; that intent is what gets built and pictured.
		Intent next = shadowOf(main).getNextStartedActivity();
		View screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get().getWindow().getDecorView();
		// Runs pending layout and posted work before the screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		// Native graphics mode is what makes draw() produce real pixels; the size comes from the
		// decor view after layout.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory the test runs in.
		File file = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The app is up; its screen is in " + file);
	}
}
