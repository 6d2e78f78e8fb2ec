/*
 * Test helper that starts MainActivity with Robolectric on a given storage folder and plays
 * synthetic touches into it through dispatchTouchEvent. After taps and drags it draws frames,
 * moving the main looper clock between them, until the view reports no pending work, so the next
 * lookup sees the updated buttons and rows. Lookups of buttons and rows by label or token index
 * throw AssertionError when nothing matches, which fails the test at that gesture.
 */
package com.priretec.logo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: the app from its start, touched on the screen as a user would. */
class Screen {
	/**
	 * Kept so that restart can build the next activity on the same files.
	 */
	final File storage;
	ActivityController<MainActivity> controller;
	MainActivity app;

	Screen(File storage) {
		this.storage = storage;
		// Set before the activity is built, so that its start reads logo.txt from this folder.
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// setup runs create, start and resume; frames then lets the first picture finish drawing.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		app = controller.get();
		frames();
	}

	/** Starts the app on a new storage folder; with a saved logo.txt when one is given. */
	static Screen start(TemporaryFolder folder, String... saved) throws IOException {
		// newFolder gives a distinct empty folder on each call; only the first saved string is
		// written, as UTF-8.
		File device = folder.newFolder();
		if (saved.length > 0) Files.write(new File(device, "logo.txt").toPath(), saved[0].getBytes(StandardCharsets.UTF_8));
		return new Screen(device);
	}

	/** Pauses the app (it saves) and starts it anew on the same storage. */
	Screen restart() {
		// The old activity goes through pause, which writes logo.txt, then stop and destroy,
		// before the new one is built on the same storage.
		controller.pause().stop().destroy();
		return new Screen(storage);
	}

	MainActivity.PULSANTE button(String label) {
		// A button counts only if its tipo shares a bit with the view's tipo, so buttons of other
		// modes or skins with the same label are passed over.
		for (MainActivity.PULSANTE p : app.cdv.pulsanti) if (label.equals(p.f1) && (p.tipo & app.cdv.tipo) > 0) return p;
		throw new AssertionError("no button " + label);
	}

	/** Taps the buttons with these labels, one after the other. */
	Screen tap(String... labels) {
		// Each label is looked up after the previous tap's frames, so a button that a tap brings
		// up can be tapped next.
		for (String label : labels) {
			MainActivity.PULSANTE p = button(label);
			tap(p.r1.centerX(), p.r1.centerY());
		}
		return this;
	}

	Screen tap(int x, int y) {
		// A tap is a down and an up at one point, with no move in between.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames();
		return this;
	}

	/** Taps the list row that shows token index id. */
	Screen row(int id) {
		// Touches 5 pixels in from the row's left edge, at its vertical centre.
		for (MainActivity.SELEZ s : app.cdv.sel1) if (s.id == id) return tap(s.r1.left + 5, s.r1.centerY());
		throw new AssertionError("no row " + id);
	}

	/** Drags the button with this label onto the list row that shows token index id. */
	Screen dragOnto(String label, int id) {
		MainActivity.PULSANTE p = button(label);
		// The drop point is 20 pixels in from the left, on the row's bottom edge.
		for (MainActivity.SELEZ s : app.cdv.sel1) if (s.id == id) return drag(p.r1.centerX(), p.r1.centerY(), s.r1.left + 20, s.r1.bottom);
		throw new AssertionError("no row " + id);
	}

	Screen drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Eight moves follow the straight line with integer steps: from (400, 600) to (450, 660)
		// the first move is (406, 607), since 50 / 8 = 6 and 60 / 8 = 7. A frame is drawn after
		// each move, so the dragged item is painted along the way.
		for (int i = 1; i <= 8; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames();
		return this;
	}

	/** Two fingers go down on row y at x1 and x2, move d apart each, and lift. */
	Screen pinch(int x1, int x2, int y, int d) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// The second pointer gets id 1, and the first keeps the default id 0.
		pp[1].id = 1;
		pc[0].x = x1; pc[0].y = y; pc[1].x = x2; pc[1].y = y;
		touch(MotionEvent.ACTION_DOWN, x1, y);
		// The pointer index 1 goes into the action's index bits, which start at bit 8.
		app.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		// Each finger moves d outward, so the span grows from x2 - x1 to x2 - x1 + 2d, for example
		// from 100 to 200 with d = 50.
		pc[0].x = x1 - d; pc[1].x = x2 + d;
		app.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		// The final up comes at the first finger's moved place, and no frames follow.
		touch(MotionEvent.ACTION_UP, x1 - d, y);
		return this;
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// The event has metaState 0 and is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		app.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Draws frames, moving the clock between them, until the picture is finished. */
	Screen frames() {
		// Draws at least 8 and at most 100 frames, 100 ms of looper time apart; past 8 it goes on
		// while the view is modified, an iteration is pending, or shara is not zero.
		for (int i = 0; i < 100 && (i < 8 || app.cdv.modificato || app.cdv.iter != 0 || app.shara != 0); i++) {
			frame();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return this;
	}

	Bitmap frame() {
		View root = app.getWindow().getDecorView();
		// With native graphics the bitmap holds really rendered pixels of the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	String prog() {
		// Empty value tokens show as two spaces in a row.
		return String.join(" ", app.prog1);
	}
}
