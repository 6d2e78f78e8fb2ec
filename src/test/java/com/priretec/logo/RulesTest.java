/*
 * Robolectric tests of the rules under the gestures: running a token list through cdv.disegna, the
 * repeat modifiers, the nesting and recursion limits, the colour digits of colora, how inserting
 * and Canc keep tokens paired, and how logo.txt is read and written. run and steps skip the touch
 * screen: they fill prog1 directly and read the segments disegna leaves in ang1. JobsTest also
 * uses run to run programs on a started app.
 */
package com.priretec.logo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the jobs rest on: the interpreter, the colour digits, the token layout and logo.txt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	/**
	 * Each test gets fresh folders, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs a program as the view does, from a fresh start of disegna. */
	static boolean run(MainActivity app, String program) {
		app.prog1.clear();
		// Splitting with limit -1 keeps trailing empty strings, so "a " gives ["a", ""] and the
		// command keeps its empty value slot.
		app.prog1.addAll(Arrays.asList(program.split(" ", -1)));
		// Setting p1 to 0 makes disegna start from the first token.
		app.cdv.p1 = 0;
		// The result is true when disegna stopped part way and a further call continues the run,
		// as the 1500-pass test shows.
		return app.cdv.disegna();
	}

	/** The signed length of each segment, in steps, for a turtle heading up. */
	static int[] steps(MainActivity app, String program) {
		run(app, program);
		List<MainActivity.POS> ang1 = app.cdv.ang1;
		int[] n = new int[ang1.size()];
		// With the turtle heading up, y shrinks going forward, so sy - fy is positive for a
		// forward segment; dividing by incd gives steps, so a segment 3 * incd long upward gives
		// 3.
		for (int k = 0; k < n.length; k++) n[k] = (ang1.get(k).sy - ang1.get(k).fy) / app.cdv.incd;
		return n;
	}

	@Test
	public void modifiersReadTheInnermostRepeatOrCall() throws Exception {
		MainActivity app = Screen.start(folder).app;
		// The modifiers use the pass number of the innermost repeat, counted from 0: +1 over three
		// passes gives 1, 2, 3, -3 gives 3, 2, 1, 0, and X2 gives 0, 2, 4.
		assertArrayEquals(new int[] {1, 2, 3}, steps(app, "r 3 ( a +1 )"));
		assertArrayEquals(new int[] {3, 2, 1, 0}, steps(app, "r 4 ( a -3 )"));
		assertArrayEquals(new int[] {0, 2, 4}, steps(app, "r 3 ( a X2 )"));
		assertArrayEquals(new int[] {3, 2, 1}, steps(app, "r 3 ( a /1 )"));
		assertArrayEquals(new int[] {1, 1, 2, 3}, steps(app, "r 4 ( a w )"));
		assertArrayEquals(new int[] {2, 3, 5}, steps(app, "r 3 ( a j )"));
		assertArrayEquals(new int[] {0, 1, 3}, steps(app, "W 40 r 3 ( a 10Y )"));
		for (int n : steps(app, "r 20 ( a 10R )")) assertTrue(n >= 1 && n <= 10);
		// Outside any repeat the pass number is 0, so +5 is 5; a count of 0 still runs the body
		// once.
		assertArrayEquals(new int[] {5}, steps(app, "a +5"));
		assertArrayEquals(new int[] {1}, steps(app, "r 0 ( a 1 )"));
		// inside a call the call entry is the innermost one, so +1 adds no passes
		assertArrayEquals(new int[] {1, 1}, steps(app, "F 2 ( a +1 ) r 2 ( f 2 )"));
	}

	@Test
	public void nestingPastTwentyAndRecursionStopTheRunAndLongRunsResume() throws Exception {
		MainActivity app = Screen.start(folder).app;
		String open = "", close = "";
		for (int k = 0; k < 20; k++) {
			open += "r 1 ( ";
			close += " )";
		}
		// Twenty nested repeats still draw.
		run(app, open + "a 1" + close);
		assertEquals(1, app.cdv.ang1.size());
		// A twenty-first level stops the run before any segment, and disegna returns false.
		assertFalse(run(app, "r 1 ( " + open + "a 1" + close + " )"));
		assertEquals(0, app.cdv.ang1.size());
		// A block that calls itself stops after 20 segments.
		assertFalse(run(app, "F 1 ( a 1 f 1 ) f 1"));
		assertEquals(20, app.cdv.ang1.size());
		// A long run pauses at 1001 segments and returns true; the next disegna call draws the
		// other 499 and returns false.
		assertTrue(run(app, "r 1500 ( a 1 )"));
		assertEquals(1001, app.cdv.ang1.size());
		assertFalse(app.cdv.disegna());
		assertEquals(1500, app.cdv.ang1.size());
	}

	@Test
	public void colourDigitsMixRedGreenAndBlue() throws Exception {
		// These pin the colour of each digit for set, used for the pen, and setW, used for the
		// background, and the text form that setWrgb writes into the SVG.
		MainActivity.CDV.RGBA c = Screen.start(folder).app.cdv.colora;
		assertEquals(0xff0000ff, c.set(1));
		assertEquals(0xffff0000, c.set(4));
		assertEquals(0, c.set(8));
		assertEquals(Color.argb(255, 170, 0, 85), c.set(14));
		assertEquals(Color.rgb(170, 170, 170), c.setW(7));
		assertEquals("170,170,170", c.setWrgb(7));
		assertEquals(Color.rgb(0, 85, 170), c.setW(12));
		assertEquals(Color.rgb(0, 0, 170), c.setW(19));
		assertEquals(0, c.setW(8));
	}

	@Test
	public void insertingAndCancKeepEachCommandWithItsValueAndBrackets() throws Exception {
		Screen s = Screen.start(folder, "Sfo 7 a 1 d 90");
		// A command inserted after "a 1" gets its own empty value ahead of "d".
		s.row(0).tap("Indietro");
		assertEquals(Arrays.asList("a", "1", "i", "", "d", "90"), s.app.prog1);
		s = Screen.start(folder, "Sfo 7 r 2 ( r 3 ( a 1 ) d 9 )");
		// Row 3 is the inner repeat: two Cancs empty its count and then remove it with its
		// brackets, leaving its body inside the outer repeat.
		s.tap("Centra").row(3).tap("Canc", "Canc");
		assertEquals("r 2 ( a 1 d 9 )", s.prog());
		s = Screen.start(folder, "Sfo 7 r  ( a 1");
		// A repeat with no closing bracket is not removed by Canc.
		s.row(0).tap("Canc");
		assertEquals("r  ( a 1", s.prog());
		s = Screen.start(folder, "Sfo 7 a 1 r ");
		// Neither is a repeat at the end with no bracket at all.
		s.tap("Centra").row(2).tap("Canc");
		assertEquals("a 1 r ", s.prog());
	}

	@Test
	public void logoTxtKeepsItsHeaderOnTheFirstPictureAndDropsShortOnes() throws Exception {
		// Pictures in logo.txt are separated by "!%!%!", and the first one carries the header
		// words before its own tokens.
		Screen s = Screen.start(folder, "Tips 3 Zoom 15 L Ita2 Sfo 100527 a 5!%!%!Sfo 7 d 90!%!%!Sfo 7 a");
		// The tip counter read as 3 is 4 once started, and "Ita2" gives language Ita with skin 2.
		assertEquals(4, s.app.ntips);
		assertEquals(15, s.app.cdv.inch);
		assertEquals("Ita", s.app.lingua);
		assertEquals(2, s.app.nskin);
		assertEquals(527, s.app.cdv.sfondo);
		assertEquals("a 5", s.prog());
		s.controller.pause();
		File logo = new File(s.storage, "logo.txt");
		// On pause the header is written back on picture 0 with the new counter, and the third
		// picture, "Sfo 7 a", is not written.
		assertEquals("Tips 4 Zoom 15 L Ita2 Sfo 527 a 5!%!%!Sfo 7 d 90", new String(Files.readAllBytes(logo.toPath()), StandardCharsets.UTF_8));
		s.controller.resume();
		// Two Ita presses bring skin 0, written as "L Ita" with no skin digit; the file already
		// holds this after Lib, before any pause.
		s.tap("Ita", "Ita", "Lib");
		assertEquals(0, s.app.nskin);
		String saved = new String(Files.readAllBytes(logo.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.startsWith("Tips 5 Zoom 15 L Ita Sfo"));
		// Editing a library example and pausing leaves logo.txt unchanged.
		s.tap("Avanti");
		s.controller.pause();
		assertEquals(saved, new String(Files.readAllBytes(logo.toPath()), StandardCharsets.UTF_8));
		s.controller.resume().pause().stop().destroy();
		// A new start on the same storage reads skin 0 back.
		assertEquals(0, new Screen(s.storage).app.nskin);
		// a multi-byte letter leaves the last picture as it was written
		assertEquals("Sfo 7 d 90", Screen.start(folder, "Sfo 7 a 5 \u00e8 1!%!%!Sfo 7 d 90").app.DB.get(1));
	}
}
