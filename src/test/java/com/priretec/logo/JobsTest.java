/*
 * Robolectric tests that start MainActivity on a 720-pixel-wide screen and drive each feature
 * through Screen's taps, drags and pinches, as a user would. After each gesture they check the
 * token list prog1, usually joined by Screen.prog, along with fields of the view cdv and pixels of
 * a frame drawn from the decor view. Every test starts from its own empty storage folder, or from
 * a logo.txt written there first, so no test sees another's pictures. The count helper turns a
 * frame region into a number of near-matching pixels, which lets the drawing checks allow for
 * antialiasing.
 */
package com.priretec.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Each job of the app, from its start, by touches on the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
	/**
	 * Screen.start takes a new subfolder of this on every call, and JUnit deletes it all after
	 * each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Counts the pixels of r whose red, green and blue each lie within tolerance of color; alpha
	 * is ignored. For Color.rgb(128, 200, 255) with tolerance 10, a pixel (135, 195, 250) counts
	 * and (140, 200, 255) does not.
	 */
	static int count(Bitmap b, Rect r, int color, int tolerance) {
		int n = 0;
		// The bounds clip r to the bitmap, so a box reaching past an edge, such as the turtle box
		// near the border, counts only the pixels inside it, and an r wholly outside gives 0
		// instead of a getPixel error.
		for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++)
			for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++) {
				int c = b.getPixel(x, y);
				if (Math.abs(Color.red(c) - Color.red(color)) <= tolerance && Math.abs(Color.green(c) - Color.green(color)) <= tolerance
						&& Math.abs(Color.blue(c) - Color.blue(color)) <= tolerance) n++;
			}
		return n;
	}

	static Rect all(Bitmap b) {
		return new Rect(0, 0, b.getWidth(), b.getHeight());
	}

	@Test
	public void startShowsToolbarListDrawingAreaTurtleAndButtons() throws Exception {
		Screen s = Screen.start(folder);
		// The xhdpi qualifier scales by 2, so 360 dp gives the 720-pixel width of the view.
		assertEquals(720, s.app.cdv.width);
		assertEquals(new Rect(0, 1177, 288, 1228), s.button("Blocco").r1);
		Bitmap f = s.frame();
		assertEquals(Color.rgb(20, 42, 51), f.getPixel(300, 10));
		// With an empty program the list has a single row, with token index 0, and its rectangle
		// must be mostly exact grey.
		MainActivity.SELEZ end = s.app.cdv.sel1.get(0);
		assertEquals(0, end.id);
		assertTrue(count(f, end.r1, 0xff888888, 0) > 3000);
		// A 30-by-30 box centred on the turtle position must hold more than 50 pixels close to its
		// green.
		Rect turtle = new Rect(s.app.turtx - 15, s.app.turty - 15, s.app.turtx + 15, s.app.turty + 15);
		assertTrue(count(f, turtle, 0xff2e7d32, 30) > 50);
		// the words of the Avanti pill are drawn in black on its light blue
		MainActivity.PULSANTE avanti = s.button("Avanti");
		assertTrue(count(f, avanti.r1, Color.rgb(128, 200, 255), 10) > 500);
		assertTrue(count(f, avanti.r1, Color.BLACK, 40) > 100);
	}

	@Test
	public void commandButtonsInsertTheirLetterAndDigitsTypeItsValue() throws Exception {
		Screen s = Screen.start(folder);
		// labels and letters line up by index: tapping labels[k] must leave letters.charAt(k) as
		// the command at prog1i, so "Curva" at k = 4 inserts "C".
		String[] labels = {"Avanti", "Indietro", "Destra", "Sinistra", "Curva", "Casa", "Spessore", "Riempi", "Crea punto", "Vai al punto", "Richiama", "Colore"};
		String letters = "aidsCcSQPpfx";
		for (int k = 0; k < labels.length; k++) {
			s.tap(labels[k]);
			assertEquals(letters.substring(k, k + 1), s.app.prog1.get(s.app.prog1i));
		}
		// Each command is followed by its value token, which is empty here, so the join shows two
		// spaces after each letter; only Colore starts with the value 0.
		assertEquals("a  i  d  s  C  c  S  Q  P  p  f  x 0", s.prog());
		s.tap("5");
		assertEquals("5", s.app.prog1.get(s.app.prog1i + 1));
		// Digits append to the selected value at prog1i + 1. After "5", the keys 1 to 6 give
		// "512345", so the value stops at six characters and the last "6" is dropped.
		s.tap("1", "2", "3", "4", "5", "6");
		assertEquals("512345", s.app.prog1.get(s.app.prog1i + 1));
		// A new command goes in after the selected one, here at the end, and the following digits
		// fill its value.
		s.tap("Sinistra", "4", "5");
		assertEquals("s 45", s.prog().substring(s.prog().length() - 4));
	}

	@Test
	public void aCommandDraggedOntoTheListGoesInAtTheMarkedLine() throws Exception {
		Screen s = Screen.start(folder);
		s.tap("Avanti", "1", "Destra", "9", "0");
		// Dropping on row 2 puts Indietro with an empty value before "d", and the selection moves
		// to it, so the next digit fills that value.
		s.dragOnto("Indietro", 2);
		assertEquals("a 1 i  d 90", s.prog());
		s.tap("5");
		assertEquals("a 1 i 5 d 90", s.prog());
	}

	@Test
	public void valueModifiersMarkTheSelectedValue() throws Exception {
		Screen s = Screen.start(folder);
		s.tap("Avanti", "5");
		// Each pair is a key and the value token expected after it. A modifier tapped while
		// another of the same place is present first only removes the old one (X after +, - after
		// X), and a second tap adds it. The letters R, w, j and Y sit after the digits, and a new
		// digit goes in before that letter, giving "/52Y".
		String[][] steps = {{"+", "+5"}, {"X", "5"}, {"X", "X5"}, {"-", "5"}, {"/", "/5"}, {"Random", "/5R"}, {"Fibonacci", "/5"},
				{"Fibonacci", "/5w"}, {"Primi", "/5"}, {"Primi", "/5j"}, {"Sin", "/5"}, {"Sin", "/5Y"}, {"2", "/52Y"}};
		for (String[] step : steps) {
			s.tap(step[0]);
			assertEquals(step[0], step[1], s.app.prog1.get(1));
		}
		// Dropping Sin on row 0 puts a "W" command with value 0 in front of the program.
		s.dragOnto("Sin", 0);
		assertEquals("W 0 a /52Y", s.prog());
	}

	@Test
	public void repeatAndBlockWrapTheSelectionOrAnEmptyBody() throws Exception {
		Screen s = Screen.start(folder);
		s.tap("Avanti", "1", "Destra", "9", "0");
		// Tapping row 0 and then row 2 selects the range from "a" to "d"; Ripeti wraps it, and "4"
		// becomes its count.
		s.row(0).row(2);
		s.tap("Ripeti", "4");
		assertEquals("r 4 ( a 1 d 90 )", s.prog());
		// The four passes draw four forward segments; the turns add no entry to ang1.
		assertEquals(4, s.app.cdv.ang1.size());
		// Blocco goes in right after the repeat's opening bracket with an empty body, and "7"
		// fills its value.
		s.tap("Blocco", "7");
		assertEquals("r 4 ( F 7 ( ) a 1 d 90 )", s.prog());
	}

	@Test
	public void tappingRowsSelectsACommandThenARange() throws Exception {
		Screen s = Screen.start(folder);
		s.tap("Avanti", "1", "Destra", "9", "0", "Avanti", "2");
		// A first row tap sets both ends of the selection, prog1i and prog1I, to that token; a tap
		// on a later row then moves only prog1I.
		s.row(2);
		assertEquals(2, s.app.prog1i);
		assertEquals(2, s.app.prog1I);
		s.row(4);
		assertEquals(2, s.app.prog1i);
		assertEquals(4, s.app.prog1I);
		// The test expects selez2 to read 6 for the range that ends at token 4.
		assertEquals(6, s.app.cdv.selez2);
		// A tap on an earlier row starts a new single selection there.
		s.row(0);
		assertEquals(0, s.app.prog1i);
	}

	@Test
	public void cancDeletesADigitACommandABlockOrTheSelection() throws Exception {
		Screen s = Screen.start(folder);
		s.tap("Avanti", "1", "2");
		// Canc first removes the last digit, so "12" becomes "1"; the next Canc removes that
		// digit, and the one after removes the command with its emptied value.
		s.tap("Canc");
		assertEquals("a 1", s.prog());
		s.tap("Canc", "Canc");
		assertEquals("", s.prog());
		s.tap("Avanti", "1").row(0).tap("Ripeti", "4");
		assertEquals("r 4 ( a 1 )", s.prog());
		// On a repeat, Canc first empties its count; once the count is empty, Canc removes the
		// repeat and its brackets but keeps the body.
		s.tap("Canc");
		assertEquals("r  ( a 1 )", s.prog());
		s.tap("Canc");
		assertEquals("a 1", s.prog());
		// With a range selected, one Canc deletes the whole range.
		s.tap("Destra", "9", "0").row(0).row(2).tap("Canc");
		assertEquals("", s.prog());
		// Ripeti with nothing to wrap, followed by Canc, leaves the program empty.
		s.tap("Ripeti", "Canc");
		assertEquals("", s.prog());
		// a command with no value in the body is no closing bracket
		s.tap("Avanti").row(0).tap("Ripeti", "Canc");
		assertEquals("a ", s.prog());
	}

	@Test
	public void svuotaClearsAndOpsUndoesTheLastEdits() throws Exception {
		Screen s = Screen.start(folder);
		// Svuota empties the program. The first Ops restores it, and each further Ops steps back
		// one more edit, here the digit "9", which leaves its value empty.
		s.tap("Avanti", "1", "Destra", "9", "Svuota");
		assertEquals("", s.prog());
		s.tap("Ops");
		assertEquals("a 1 d 9", s.prog());
		s.tap("Ops");
		assertEquals(Arrays.asList("a", "1", "d", ""), s.app.prog1);
		// the first edit after a start is undone back to the loaded picture
		s = Screen.start(folder, "Sfo 7 r 4 ( a 1 d 90 )");
		// The tip balloon is tapped away first, so the taps on Avanti and Ops reach the program.
		s.tap(s.button(".tips.0").r1.centerX(), s.button(".tips.0").r1.centerY()).tap("Avanti", "Ops");
		assertEquals("r 4 ( a 1 d 90 )", s.prog());
	}

	@Test
	public void copiaAndIncollaCopyTheSelectionAndPasteIt() throws Exception {
		Screen s = Screen.start(folder);
		// Copia puts the selected tokens, values included, into clip.
		s.tap("Avanti", "1", "Destra", "9", "0").row(0).row(2).tap("Copia");
		assertEquals(Arrays.asList("a", "1", "d", "90"), s.app.clip);
		assertEquals(3, s.app.cdv.help1);
		// Row 4 has the index equal to the token count, which is the row after the last command,
		// so Incolla appends the copy and the drawing then holds two forward segments.
		s.tap(10, 10).row(4).tap("Incolla");
		assertEquals("a 1 d 90 a 1 d 90", s.prog());
		assertEquals(2, s.app.cdv.ang1.size());
	}

	@Test
	public void dirzMovesTheSelectedBlock() throws Exception {
		Screen s = Screen.start(folder);
		// Rows 2 and 4 select "d 90 i 5", which brings the Dirz handle onto the 720-pixel screen.
		s.tap("Avanti", "1", "Destra", "9", "0", "Indietro", "5").row(2).row(4);
		Rect handle = s.button("Dirz").r1;
		assertTrue(handle.left < 720);
		MainActivity.SELEZ first = s.app.cdv.sel1.get(0);
		// Dragging the handle to the bottom of the first row moves the selected range ahead of "a
		// 1".
		s.drag(handle.centerX(), handle.centerY(), first.r1.left + 20, first.r1.bottom);
		assertEquals("d 90 i 5 a 1", s.prog());
	}

	@Test
	public void theProgramIsRunAndDrawn() throws Exception {
		// The repeat draws three segments, the first of length zero because X2 gives 0 on pass 0.
		// The call "f 1" draws the curve, "p 1" returns to the point made by "P 1", and "c 0" goes
		// home, for six entries.
		Screen s = Screen.start(folder, "Sfo 7 S 2 x 4 Q 6 P 1 r 3 ( a X2 d 90 ) F 1 ( d 90 C 2 ) f 1 p 1 c 0");
		MainActivity.CDV cdv = s.app.cdv;
		assertEquals(6, cdv.ang1.size());
		// The first five entries carry the pen colour of "x 4", the width of "S 2" and the fill of
		// "Q 6".
		int red = cdv.colora.set(4);
		for (int k = 0; k < 5; k++) {
			MainActivity.POS h = cdv.ang1.get(k);
			assertEquals(red, h.colore);
			assertEquals(2, h.w);
			assertEquals(6, h.colorefn);
		}
		MainActivity.POS a0 = cdv.ang1.get(0), a1 = cdv.ang1.get(1), a2 = cdv.ang1.get(2);
		assertEquals(a0.sx, a0.fx);
		// Lengths are taken as |dx| + |dy|, so the turn between passes doesn't matter: the third
		// pass must be twice the second, as X2 gives 4 against 2.
		assertEquals(2 * (Math.abs(a1.fx - a1.sx) + Math.abs(a1.fy - a1.sy)), Math.abs(a2.fx - a2.sx) + Math.abs(a2.fy - a2.sy));
		MainActivity.POS curve = cdv.ang1.get(3);
		// The curve's control point ix, iy must lie off its start.
		assertTrue(curve.ix != curve.sx || curve.iy != curve.sy);
		MainActivity.POS back = cdv.ang1.get(4);
		assertEquals(cdv.ang1.get(0).sx, back.fx);
		assertEquals(cdv.ang1.get(0).sy, back.fy);
		// Going home draws with colour 0 and ends at the start position iposx.
		MainActivity.POS home = cdv.ang1.get(5);
		assertEquals(0, home.colore);
		assertEquals(cdv.iposx, home.fx);
		Bitmap f = s.frame();
		// The frame must show the pen's red, the yellow fill and the turtle.
		assertTrue(count(f, all(f), Color.RED, 12) > 300);
		assertTrue(count(f, all(f), Color.YELLOW, 12) > 3000);
		assertTrue(count(f, new Rect(s.app.turtx - 15, s.app.turty - 15, s.app.turtx + 15, s.app.turty + 15), 0xff2e7d32, 30) > 50);
		// a new run starts with the black pen, also after a run that ended with colour 8
		RulesTest.run(s.app, "x 8");
		RulesTest.run(s.app, "P 1 a 1 p 1");
		assertEquals(Color.BLACK, cdv.ang1.get(1).colore);
	}

	@Test
	public void sfondoEditsTheBackgroundWithTheDigits() throws Exception {
		Screen s = Screen.start(folder);
		// Sfondo first makes sfondo 100007. After the digits 3 and 0, a second press stores 739,
		// and the frame at (650, 300) must then show setW(739) within 8.
		s.tap("Sfondo");
		assertEquals(100007, s.app.cdv.sfondo);
		s.tap("3", "0", "Sfondo");
		assertEquals(739, s.app.cdv.sfondo);
		Bitmap f = s.frame();
		int c = s.app.cdv.colora.setW(739);
		assertEquals(1, count(f, new Rect(650, 300, 651, 301), c, 8));
		// The test expects 100000 after Sfondo, 5 and Canc.
		s.tap("Sfondo", "5", "Canc");
		assertEquals(100000, s.app.cdv.sfondo);
	}

	@Test
	public void mostraCentraAndTheGesturesOnDrawingAndList() throws Exception {
		Screen s = Screen.start(folder);
		// Each Mostra press toggles: the first clears bit 0 of tipo, and the second sets tipo to
		// 255.
		s.tap("Avanti", "1", "Mostra");
		assertEquals(0, s.app.cdv.tipo & 1);
		s.tap("Mostra");
		assertEquals(255, s.app.cdv.tipo);
		// A drag 50 right and 60 down on the drawing must give the pans zposx 140 and zposy 150.
		s.drag(400, 600, 450, 660);
		assertEquals(140, s.app.cdv.zposx);
		assertEquals(150, s.app.cdv.zposy);
		// The fingers spread from 100 apart to 200 apart, so the zoom zdx doubles to 2.
		s.pinch(400, 500, 600, 50);
		assertEquals(2.0f, s.app.cdv.zdx, 0.001f);
		s.tap("Centra");
		assertEquals(1.0f, s.app.cdv.zdx, 0.001f);
		assertEquals(0, s.app.cdv.zposx);
		Rect row = s.app.cdv.sel1.get(0).r1;
		// Dragging a list row 120 right and 110 down must set posv to 3 and inch to 14.
		s.drag(row.left + 10, row.centerY(), row.left + 130, row.centerY() + 110);
		assertEquals(3, s.app.cdv.posv);
		assertEquals(14, s.app.cdv.inch);
		// in help mode the pinch zooms the same way
		s.tap("?").pinch(300, 400, 800, 50);
		assertEquals(2.0f, s.app.cdv.zdx, 0.001f);
	}

	@Test
	public void previousAndNextPictures() throws Exception {
		Screen s = Screen.start(folder);
		// >> from the only picture keeps "a 1" as picture 0 and opens a new empty picture 1.
		s.tap("Avanti", "1", ">>");
		assertEquals(1, s.app.DBindex);
		assertEquals(2, s.app.DB.size());
		assertEquals("", s.prog());
		// << restores the first picture, and >> from there shows the second.
		s.tap("Destra", "9", "0", "<<");
		assertEquals(0, s.app.DBindex);
		assertEquals("a 1", s.prog());
		s.tap(">>");
		assertEquals("d 90", s.prog());
		// >> from the last picture, which holds "d 90", adds a third; >> from that empty last
		// picture wraps to picture 0 instead of adding another.
		s.tap(">>");
		assertEquals(3, s.app.DB.size());
		s.tap(">>");
		assertEquals(0, s.app.DBindex);
		assertEquals("a 1", s.prog());
		// when logo.txt can't be read there are no pictures, and << keeps the current one
		File device = folder.newFolder();
		// A folder named logo.txt makes the file unreadable.
		new File(device, "logo.txt").mkdir();
		s = new Screen(device).tap("Avanti", "1", "<<");
		assertEquals("a 1", s.prog());
		assertEquals(1, s.app.DB.size());
	}

	@Test
	public void libShowsTheExamplesAndLibAgainReturns() throws Exception {
		Screen s = Screen.start(folder);
		// Lib swaps the pictures for four examples and changes the toolbar colour sampled at (300,
		// 10).
		s.tap("Avanti", "1", "Lib");
		assertTrue(s.app.nlibreria);
		assertEquals(4, s.app.DB.size());
		assertEquals(Color.rgb(175, 34, 20), s.frame().getPixel(300, 10));
		String first = s.prog();
		// Each example draws more than three entries, and >> wraps from index 3 back to 0, so the
		// program seen first comes back.
		for (int k = 0; k < 4; k++) {
			assertEquals(k, s.app.DBindex);
			assertTrue(s.app.cdv.ang1.size() > 3);
			s.tap(">>");
		}
		assertEquals(first, s.prog());
		s.tap("<<");
		assertEquals(3, s.app.DBindex);
		// Lib again returns to the user's own pictures, at the one shown before.
		s.tap("Lib");
		assertFalse(s.app.nlibreria);
		assertEquals("a 1", s.prog());
	}

	@Test
	public void salvaWritesTheDrawingAsSvgAndPng() throws Exception {
		// The program draws four sides and a curve with the black pen, and one area filled by "Q
		// 6".
		Screen s = Screen.start(folder, "Sfo 7 Q 6 r 4 ( a 2 d 90 ) Q 8 d 45 C 2");
		// salva leaves help1 at 2 and writes miniLogo1.png and miniLogo1.svg into miniLogo_tavole
		// on the storage folder.
		s.tap("salva");
		assertEquals(2, s.app.cdv.help1);
		File dir = new File(s.storage, "miniLogo_tavole");
		Bitmap png = BitmapFactory.decodeFile(new File(dir, "miniLogo1.png").getPath());
		assertEquals(720, png.getWidth());
		assertTrue(count(png, all(png), Color.YELLOW, 12) > 3000);
		Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "miniLogo1.svg"));
		NodeList paths = svg.getElementsByTagName("path");
		// In the SVG, a path with fill "none" is a stroke and any other path is a fill; a stroke
		// whose d data holds "Q" is a quadratic curve.
		int strokes = 0, fills = 0, curves = 0;
		for (int k = 0; k < paths.getLength(); k++) {
			Element p = (Element) paths.item(k);
			if (p.getAttribute("fill").equals("none")) {
				strokes++;
				assertEquals("#000000", p.getAttribute("stroke"));
				if (p.getAttribute("d").contains("Q")) curves++;
			} else {
				fills++;
				assertEquals("#ffff00", p.getAttribute("fill"));
			}
		}
		// The four sides and the curve give five strokes, one of them curved, plus one filled
		// path.
		assertEquals(5, strokes);
		assertEquals(1, curves);
		assertEquals(1, fills);
		// The background rect takes the same colour as setWrgb(7) in RulesTest.
		assertEquals("rgb(170,170,170)", ((Element) svg.getElementsByTagName("rect").item(0)).getAttribute("fill"));
	}

	@Test
	public void condividiSharesTheCodeThatIncollaPastesBack() throws Exception {
		Screen s = Screen.start(folder, "Sfo 7 r 3 ( a +5 d X3 ) i  d 90");
		String shared = s.prog();
		// Condividi puts the code on the clipboard, sets help1 to 5, and starts a chooser around
		// an ACTION_SEND that carries the same text and a content stream.
		s.tap("Condividi");
		assertEquals(5, s.app.cdv.help1);
		String text = s.app.clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		Intent chooser = shadowOf(s.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		// Pausing and resuming makes the app read the clipboard into clip. After a tap at (10, 10)
		// and >> to a new empty picture, Incolla therefore pastes the shared program back.
		s.controller.pause().resume();
		s.tap(10, 10).tap(">>", "Incolla");
		assertEquals(shared, s.prog());
		// a code whose check character is wrong leaves the copy buffer as it was
		String[] f = text.split(":");
		// The code splits at colons. The first character of its second field is replaced by the
		// next character of sdiz, wrapping from the last character to the first, so it can't
		// match.
		char wrong = MainActivity.sdiz.charAt((MainActivity.sdiz.indexOf(f[1].charAt(0)) + 1) % MainActivity.sdiz.length());
		s.app.clipboard.setPrimaryClip(ClipData.newPlainText("x", f[0] + ":" + wrong + "a*7:" + f[2]));
		s.controller.pause().resume();
		// After the resume, clip must still hold the shared program.
		assertEquals(shared, String.join(" ", s.app.clip));
	}

	@Test
	public void itaSwitchesLanguageAndEverySecondPressTheSkin() throws Exception {
		Screen s = Screen.start(folder);
		assertEquals("Forward", s.app.trad("Avanti"));
		// The first Ita press switches trad to Italian and the skin to 2, which moves Avanti to x
		// = 273.
		s.tap("Ita");
		assertEquals("Avanti", s.app.trad("Avanti"));
		assertEquals(2, s.app.nskin);
		assertEquals(273, s.button("Avanti").r1.left);
		// The second press switches back to English and keeps skin 2; the third brings skin 0,
		// with Avanti back at x = 0.
		s.tap("Ita");
		assertEquals("Forward", s.app.trad("Avanti"));
		assertEquals(2, s.app.nskin);
		s.tap("Ita");
		assertEquals(0, s.app.nskin);
		assertEquals(0, s.button("Avanti").r1.left);
	}

	@Test
	public void helpModeShowsTheHelpOfTheTouchedButton() throws Exception {
		Screen s = Screen.start(folder);
		int buttons = s.app.cdv.pulsanti.size();
		// ? enters help mode: help1 becomes 10, and a balloon is added at the end of pulsanti
		// showing the text kept in itaeng under ".aiuto.?".
		s.tap("?");
		assertEquals(10, s.app.cdv.help1);
		MainActivity.PULSANTE balloon = s.app.cdv.pulsanti.get(buttons);
		assertEquals(s.app.itaeng.get(".aiuto.?"), balloon.f1);
		// In help mode a tapped button shows its own help in the balloon and inserts nothing.
		s.tap("Avanti");
		assertEquals("", s.prog());
		assertEquals(s.app.itaeng.get(".aiuto.Avanti"), balloon.f1);
		// ? again leaves help mode and removes the balloon, after which buttons insert again.
		s.tap("?");
		assertEquals(0, s.app.cdv.help1);
		assertEquals(buttons, s.app.cdv.pulsanti.size());
		s.tap("Avanti");
		assertEquals("a ", s.prog());
	}

	@Test
	public void picturesZoomLanguageAndSkinComeBackOnTheNextStart() throws Exception {
		Screen s = Screen.start(folder);
		// This sets up the state to be saved: two pictures with picture 0 current, Italian with
		// skin 2, and the row drag below setting inch.
		s.tap("Avanti", "1", ">>", "Destra", "9", "0", "Ita", "<<");
		Rect row = s.app.cdv.sel1.get(0).r1;
		s.drag(row.left + 10, row.centerY(), row.left + 130, row.centerY());
		boolean[] destroyed = {false};
		// The callback shows that restart destroyed the first activity before building the second.
		s.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {
				destroyed[0] = true;
			}
		});
		// The new activity must read back the pictures, language, skin and inch from the logo.txt
		// written on pause.
		Screen t = s.restart();
		assertTrue(destroyed[0]);
		assertEquals(2, t.app.DB.size());
		assertEquals("a 1", t.prog());
		assertEquals("Ita", t.app.lingua);
		assertEquals(2, t.app.nskin);
		assertEquals(14, t.app.cdv.inch);
		t.tap(">>");
		assertEquals("d 90", t.prog());
	}

	@Test
	public void theFirstStartTeachesTheSquare() throws Exception {
		Screen s = Screen.start(folder);
		// On a first start a balloon labelled hmx1 is shown, with the 0x10000 bit of its tipo set.
		MainActivity.PULSANTE balloon = s.button("hmx1");
		assertEquals(0x10000, balloon.tipo & 0x10000);
		// Each step of building the square moves the balloon to its next text: the balloon tap,
		// Avanti 1, a second digit, Canc with Destra 90, and last the repeat of 4, which draws
		// four sides.
		s.tap(balloon.r1.centerX(), balloon.r1.centerY());
		assertEquals("hmx2", balloon.f1);
		s.tap("Avanti", "1");
		assertEquals("hmx5", balloon.f1);
		s.tap("2");
		assertEquals("hmx3", balloon.f1);
		s.tap("Canc", "Destra", "9", "0");
		assertEquals("hmx6", balloon.f1);
		s.row(0).row(2).tap("Ripeti", "4");
		assertEquals("hmx4", balloon.f1);
		assertEquals(4, s.app.cdv.ang1.size());
		// Tapping the last balloon removes it from pulsanti.
		s.tap(balloon.r1.centerX(), balloon.r1.centerY());
		assertFalse(s.app.cdv.pulsanti.contains(balloon));
	}

	@Test
	public void everyLaterStartShowsTheNextTip() throws Exception {
		// After a restart the next tip, .tips.1, is shown, and tapping it removes it.
		Screen s = Screen.start(folder).restart();
		MainActivity.PULSANTE tip = s.button(".tips.1");
		assertEquals(0x30000, tip.tipo & 0x30000);
		s.tap(tip.r1.centerX(), tip.r1.centerY());
		assertFalse(s.app.cdv.pulsanti.contains(tip));
		// the button lookup fails when no balloon has that label
		s.restart().button(".tips.2");
		Screen.start(folder, "Tips 10 Zoom 12 L Eng1 Sfo 7 a 1").button(".tips.0");
	}
}
