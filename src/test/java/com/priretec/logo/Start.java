/*
 * Runs the app by hand as one Robolectric test: it plays the taps and drags from the touches
 * property, then saves a screenshot. The storage folder target/device is kept between runs, and
 * the pause at the end writes it, so each start continues from the pictures of the last.
 */
package com.priretec.logo;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, on a phone-sized screen (720x1280 px):
 * mvn test -Dtest=Start -Dtouches="x,y x1,y1-x2,y2 ..." (taps, and drags from x1,y1 to x2,y2).
 * The screen goes to target/screen.png; the device storage is target/device, kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		File device = new File("target/device").getAbsoluteFile();
		device.mkdirs();
		Screen screen = new Screen(device);
		// An unset or blank property splits to a single empty string, which is skipped.
		for (String touch : System.getProperty("touches", "").trim().split("\\s+")) {
			if (touch.isEmpty()) continue;
			// Splitting on comma or hyphen gives two numbers for a tap and four for a drag, so
			// "10,20-30,40" becomes 10, 20, 30, 40.
			String[] p = touch.split("[,-]");
			if (p.length > 2) screen.drag(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
			else screen.tap(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality 100 has no effect.
			screen.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The pause makes the app write logo.txt into target/device.
		screen.controller.pause();
	}
}
