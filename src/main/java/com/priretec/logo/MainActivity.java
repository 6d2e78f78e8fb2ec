package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
 /**
  * DBindex is the position in DB of the picture being edited; DBindexold is the position carica
  * returns to when it reloads the file, which the Lib button sets before switching to the
  * examples.
  */
 int DBindex,DBindexold;
 /**
  * Built by addpulsanti: maps Italian button labels to English ones when English is active, and
  * also holds help, tip and tutorial texts under keys with ".aiuto.", ".tips." or a leading "."
  * prefix; trad and the drawing code read it.
  */
 Map<String, String> itaeng;
 /**
  * Tokens of the current picture. A command letter is followed by one value token (digits with
  * optional prefix and sequence letters, or empty), and repeat or block commands are followed by
  * "(" with the body closed by ")".
  */
 public volatile List<String> prog1;
 /**
  * nlibreria is true while the built-in examples replace DB; ntips selects the next tip and is
  * saved in the file header; nskin picks one of three button layouts (0, 1 or 2) applied at the
  * end of addpulsanti.
  */
 boolean nlibreria=false;int ntips=0; int nskin=1;
 /**
  * Set when logo.txt is missing or cannot be read; onSizeChanged then shows the tutorial balloon
  * instead of a tip.
  */
 boolean maiavviato=false;
	/**
	 * One string per picture, "Sfo <background> <tokens...>". After carica reads the file, the
	 * first entry also begins with the header "Tips n Zoom n L <language><skin>" that salva
	 * writes.
	 */
	List<String> DB;

	/**
	 * Undo snapshots "prog1i prog1I selez1 selez2 tokens...", added after each edit; scan drops
	 * the oldest once there are more than 20, and Ops restores the one before the last.
	 */
	List<String> history;
    /**
     * Command letters that take a value token, so a command starting with one spans two tokens;
     * settaprog1I and Canc use this.
     */
    static String stutti = "CQPprasdxiFfScW";
    /**
     * Repeat and block letters; with their value and "(" these commands span three tokens.
     */
    static String stuttir = "rF"; //comandi ripeti
    /**
     * prog1iold and prog1Iold keep the cursor from before a drag drop, so Dirz knows where the
     * moved block started.
     */
    int prog1I,prog1i,prog1Iold,prog1iold;//prog1i: selected command, prog1I: its length
    /**
     * Value prefixes toggled by the +, -, X and / buttons: a value starting with any of these
     * characters loses that first character, otherwise the pressed sign is put in front, so "+" on
     * "X5" gives "5" and a second "+" gives "+5".
     */
    static String stuttisegni="+-X/R";
	/**
	 * Export state: 1 means share requested and 2 ready, 3 means save requested and 4 ready;
	 * onDraw moves 1 to 2 and 3 to 4 only after a complete pass, then runs Shara or svg and sets
	 * 0.
	 */
	int shara=0;
    /**
     * Internal copy buffer of tokens, filled by Copia or by the clipboard decoding in onResume and
     * inserted by Incolla.
     */
    List<String> clip;
    String lingua="Eng"; //Eng  Ita
	/**
	 * Alphabet of the encoding shared by Shara and onResume: each character stands for its
	 * position in this string, and its length is the modulus of the running sum.
	 */
	static String sdiz = "}EuHNn76L4)-PbC(FR1ea0r8oGlJAQtiDvMy3WdhkqcXZ*m+wYpB5xjgz2KT9fSsUVOI";
	ClipboardManager clipboard;
	/**
	 * Delay in milliseconds before INVALIDATE checks again while idle; onDraw sets it to 30 and
	 * INVALIDATE makes it grow up to 300.
	 */
	int tempomod = 0;
	/**
	 * Set in onPause so the pending INVALIDATE stops rescheduling itself; cleared in onResume.
	 */
	boolean tpause = false;
	/**
	 * oposx1/oposy1 and oposx2/oposy2 are the last points of the first and second finger. oposx1
	 * == -999999 marks a touch that started on a button, and negative values store (-x, -y) of a
	 * list drag.
	 */
	int oposy1 = -1;
	/**
	 * oldposv is the list scroll posv at touch-down of a list drag, or -999 for other touches;
	 * comparing it with posv at touch-up tells a scroll from a tap.
	 */
	int oldposv = 0;
	int oldposa = 0;
	/**
	 * Bitmaps drawn in place of text for the buttons whose label or translated label is a key
	 * here; "88" is the bitmap drawn for the digit 8 button.
	 */
	Map<String,Bitmap> BM;
	/**
	 * Source rectangles in the keyboard images for each command letter; the list rows and the skin
	 * 0 drag preview copy icons from them.
	 */
	Map<String,Rect> BM1;
	
	Bitmap bmtoteng;
	Bitmap bmmostra;
    static String stuttip = "CQPprasdxiFfScW)]";
    Bitmap bm;
    Bitmap bmtotita;
    int oposx1 = -999999;
    int oposx2 = -999999;
    int oposy2 = -1;
    /**
     * Screen position of the turtle in the last drawn pass; the tutorial balloon draws a pointer
     * line to it.
     */
    int turtx = 320;
    int turty = 480;
	/**
	 * Lookup tables filled once in onCreate; disegna reads them for the Fibonacci, prime and
	 * random modifiers.
	 */
	CDV cdv; int[] fibonacci; int[] primi; float[] random;
	// esempi della libreria, nella forma di DB
	static String libreria = "Sfo 7 x 4 r 36 ( a +1 d 91 )!%!%!Sfo 7 F 1 ( r 4 ( a 3 d 90 ) ) x 1 r 12 ( f 1 d 30 )!%!%!Sfo 7 Q 6 x 2 r 4 ( d 90 C 4 ) Q 8!%!%!Sfo 3 x 5 S 5 r 5 ( a 10 d 144 )";

	/**
	 * Sets up the tables, bitmaps and icon rectangles and creates the view. The buttons are not
	 * built here: addpulsanti runs from onSizeChanged, because pulsante turns percent rectangles
	 * into pixels using the view size.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prog1 = new ArrayList<String>();
		DB = new ArrayList<String>();
		history = new ArrayList<String>();
		clip = new ArrayList<String>();
		fibonacci = new int[40];
		// Starts with 1, 1 and each next entry is the sum of the two before; the 40 entries end at
		// 102334155, within int range.
		for (int i = 0; i < fibonacci.length; i++) fibonacci[i] = (i < 2) ? 1 : fibonacci[i - 1] + fibonacci[i - 2];
		primi = new int[100];
		// Trial division: d becomes the smallest divisor of n, and n is prime when that divisor is
		// n itself. The loop fills the first 100 primes, 2, 3, 5 up to 541; n grows every round
		// and i only on a prime.
		for (int i = 0, n = 2; i < primi.length; n++) {
			int d = 2;
			while (n % d != 0) d++;
			if (d == n) primi[i++] = n;
		}
		random = new float[1000];
		// Fixed for the life of the activity; disegna picks entries by a computed index rather
		// than calling Math.random while drawing.
		for (int i = 0; i < random.length; i++) random[i] = (float) Math.random();
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		bm = BitmapFactory.decodeResource(getResources(), R.drawable.tartaruga);
		bmmostra = BitmapFactory.decodeResource(getResources(), R.drawable.mostra);
		bmtotita = BitmapFactory.decodeResource(getResources(), R.drawable.tastiera_ita);
		bmtoteng = BitmapFactory.decodeResource(getResources(), R.drawable.tastiera_eng);
		BM = new HashMap<String, Bitmap>();
		BM.put("Ops", BitmapFactory.decodeResource(getResources(), R.drawable.ops));
		BM.put("Svuota", BitmapFactory.decodeResource(getResources(), R.drawable.svuota));
		BM.put("88", BitmapFactory.decodeResource(getResources(), R.drawable.trasparente));
		// aree della tastiera (1000x400, righe di 100) sotto il pulsante di ogni comando
		BM1 = new HashMap<String, Rect>();
		BM1.put("a", new Rect(0, 0, 100, 100));
		BM1.put("i", new Rect(100, 0, 200, 100));
		BM1.put("C", new Rect(200, 0, 300, 100));
		BM1.put("s", new Rect(300, 0, 400, 100));
		BM1.put("d", new Rect(400, 0, 500, 100));
		BM1.put("W", new Rect(500, 0, 600, 100));
		BM1.put("c", new Rect(0, 100, 100, 200));
		BM1.put("P", new Rect(100, 100, 200, 200));
		BM1.put("p", new Rect(200, 100, 300, 200));
		BM1.put("r", new Rect(350, 100, 450, 200));
		BM1.put("Q", new Rect(200, 200, 300, 300));
		BM1.put("x", new Rect(300, 200, 400, 300));
		BM1.put("S", new Rect(400, 200, 500, 300));
		BM1.put("F", new Rect(75, 300, 175, 400));
		BM1.put("f", new Rect(325, 300, 425, 400));
		// cdv must exist before onSizeChanged calls addpulsanti, which registers every button
		// through it.
		cdv = new CDV(this);
		setContentView(cdv);
	}

 /**
  * Persists DB only when the user's own pictures are shown, not the examples. It first drops
  * nearly empty entries, then writes one string: "Tips n Zoom n L <lang><skin> " followed by the
  * entries joined with "!%!%!", which carica parses back from the start of the first entry.
  */
 void salva(){
	 if (!nlibreria) {
		 int e;
		// toglie le voci con meno di 4 parole
		for (e=0;e<DB.size();e++) {
		// Fewer than four words means no command with a value: "Sfo 7" splits into two words and
		// "Sfo 7 a 1" into four, so only the first is removed.
		if (DB.get(e).split(" ").length<4) {
			DB.remove(e);
			// e-- re-checks the same index after the shift. If the current picture was at or after
			// the removed one, DBindex falls back to 0.
			e--;if(DBindex>e) DBindex=0;
			}
		}
		try // parte che salva (solo x programma normale), serve poi sul carica()
		{
			File sdCard = Environment.getExternalStorageDirectory();
			File file = new File(sdCard.getPath(), "logo.txt");
			FileOutputStream fOut = new FileOutputStream(file);
			try {
			// The language gets a skin digit; skin 0 adds none, so carica reads plain "Eng" or
			// "Ita" and sets nskin to 0.
			String consalvare=lingua;if (nskin==1) consalvare+="1"; else if (nskin==2) consalvare+="2";
			// A tip number with no text wraps to 0; carica adds one on every load, so each start
			// shows the following tip.
			if (!itaeng.containsKey(".tips."+ntips)) ntips=0;
			// Zoom stores the command list scale cdv.inch, which carica puts back before the first
			// draw.
			fOut.write(("Tips "+ntips+" Zoom "+cdv.inch+" L "+consalvare+" "+TextUtils.join("!%!%!",DB)).getBytes());
			} finally {
			fOut.close();
			}
		} 
		catch (Exception e1) {e1.printStackTrace();}
 }} 
 /**
  * Loads DB and the current picture. In library mode it takes the built-in examples and shows the
  * first. Otherwise it reads logo.txt, falls back to one blank picture when the file is missing or
  * empty, reads the header fields if present, then splits the chosen entry into prog1 and resets
  * the cursor.
  */
 void carica(){
	 if (nlibreria) {
	// Library entries have no header, only the optional "Sfo n" background pair.
	DB=new ArrayList<String>(Arrays.asList(libreria.split("!%!%!")));
	DBindex=0;
    int e;
	String[] sz1=DB.get(DBindex).split("[ ]");
	prog1.clear();
	e=0;
	// sfondo
	if (sz1[e].equals("Sfo")) {cdv.sfondo=Integer.parseInt(sz1[e+1])%100000;e++;e++;}
	for (;e<sz1.length;e++)  
	 prog1.add(sz1[e]);
	// split drops trailing empty strings, so an entry ending with a space would lose its empty
	// last value; "Sfo 7 a " gives [a] and this adds "" back, giving [a, ""].
	if (DB.get(DBindex).substring(DB.get(DBindex).length()-1).equals(" ")) prog1.add("");
	prog1i=0;prog1I=0;
	 }
	 else
	 {  try {
		// The file content is taken from one read into this buffer; l is the number of bytes it
		// returned.
		byte[] buffer = new byte[1000000];
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard.getPath(), "logo.txt");
		Log.d("miki", sdCard.getPath()+"logo.txt "+file);
		if (file.exists()) {
		FileInputStream fIn = new FileInputStream(file);
		try {
		int l=fIn.read(buffer);
		if(l!=-1) {
			String sDB=new String(buffer,0,l);
			DB=new ArrayList<String>(Arrays.asList(sDB.split("!%!%!")));
		}
		else  DB=new ArrayList<String>(Arrays.asList(("Sfo 7%".split("%"))));
		} finally {
		fIn.close();
		}
		}
		else {
		// No file yet: one blank picture, and maiavviato makes onSizeChanged show the tutorial.
		DB=new ArrayList<String>(Arrays.asList(("Sfo 7%".split("%"))));
		maiavviato=true;
		}
		// DBindexold brings back the picture that was open before the library was shown; an index
		// past the end falls back to 0.
		DBindex=DBindexold;
		if (DBindex>=DB.size()) DBindex=0;
		String[] sz1=DB.get(DBindex).split("[ ]");
		int e=0;
		prog1.clear();
		// intestazione: Tips n, Zoom n, L lingua+skin, poi sfondo
		if (sz1[e].equals("Tips")) {	ntips=Integer.parseInt(sz1[e+1]);ntips++;e++;e++;}
		if (sz1[e].equals("Zoom")) {cdv.inch=Integer.parseInt(sz1[e+1]);e++;e++;}
		// The saved value joins language and skin: "Eng2" gives English with skin 2, "Ita1"
		// Italian with skin 1, and a plain "Eng" or "Ita" keeps nskin 0.
		if (sz1[e].equals("L")) {lingua=sz1[e+1];nskin=0;if(lingua.equals("Ita2"))  
		{lingua="Ita";nskin=2;} else if(lingua.equals("Eng2")) 
		{lingua="Eng";nskin=2;} else if(lingua.equals("Ita1")) 
		{lingua="Ita";nskin=1;} else if(lingua.equals("Eng1")) 
		{lingua="Eng";nskin=1;};e++;e++;}
		// Both "S" and "Sfo" are accepted as the background key.
		if (sz1.length>e) if (sz1[e].equals("S")){cdv.sfondo=Integer.parseInt(sz1[e+1])%100000;e++;e++;}
		if (sz1.length>e) if (sz1[e].equals("Sfo")){cdv.sfondo=Integer.parseInt(sz1[e+1])%100000;e++;e++;}
		
		for (;e<sz1.length;e++) {
			prog1.add(sz1[e]);
		}
		if (DB.get(DBindex).substring(DB.get(DBindex).length()-1).equals(" ")) prog1.add("");
		prog1i=0;prog1I=0;
		} catch (IOException e) { DB=new ArrayList<String>(); e.printStackTrace(System.err);maiavviato=true;}
	} 
 }
 
 /**
  * Returns the display text for a key. Help texts ("help…") and tutorial texts ("hmx…") are stored
  * in Italian under the plain key and in English under "." plus the key; the presence of "Avanti",
  * which only the English table maps, selects the English one. Any other key gives its
  * translation, or the key itself, which is how Italian labels display. Example: in English
  * trad("help3") reads ".help3".
  */
 public String trad(String h) {
	 return  h.contains("help")? (itaeng.containsKey("Avanti")? itaeng.get("."+h): itaeng.get(h)) : (h.contains("hmx")? (itaeng.containsKey("Avanti")? itaeng.get("."+h): itaeng.get(h)) : (itaeng.containsKey(h)? itaeng.get(h): h));
   }  
 // larghezza stimata: lettere strette contano meno, maiuscole e w m di più
 public int tradlung(String h) {
	 int percolta=3;
	 return percolta+3*h.length()-(h.length()-h.replaceAll("\b*[/.|I|t|r|i|l|f]*","").length())+(h.length()-h.replaceAll("\b*[[A-H]|[J-Z]|w|m]*","").length());
  }
 /**
  * Width in percent of the screen for a skin 1 button: the label is translated first, then the
  * base is 2 plus 8/3 per character with the same narrow and wide corrections as tradlung. Example
  * Italian "Curva": 2 + 40/3 = 15, minus 1 for r, plus 1 for C, gives 15.
  */
 public int tradlungt(String h) {
	 if (itaeng.containsKey(h)) h=itaeng.get(h);
	 int percolta=2;
	 return percolta+8*h.length()/3-(h.length()-h.replaceAll("\b*[/.|I|t|r|i|l|f]*","").length())+(h.length()-h.replaceAll("\b*[[A-H]|[J-Z]|w|m]*","").length());
  }
 // codifica prog1 nel formato che onResume decodifica, lo copia negli appunti e condivide il disegno
 void Shara() {
	 // Tokens are joined with ';', then '/' becomes '}' and ';' becomes '*'; onResume maps them
	 // back after decoding.
	 String s1 = TextUtils.join(";", prog1).replace('/', '}').replace(';', '*'), s2 = "";
	 // The running pointer starts at half the text length; onResume starts from (field length −
	 // 1)/2, the same value because its field carries one extra checksum character. Example: 10
	 // characters give 5 on both sides.
	 int pnt1 = s1.length() / 2;
	 short chks = 7;
	 for (int ix = 0; ix < s1.length(); ix++) {
		 // Each output character is the alphabet entry at the previous pointer plus the input
		 // character's position, modulo the alphabet length; the checksum XORs the input
		 // positions.
		 pnt1 = (sdiz.indexOf(s1.charAt(ix)) + pnt1) % sdiz.length();
		 s2 += sdiz.charAt(pnt1);
		 chks ^= sdiz.indexOf(s1.charAt(ix));
	 }
	 // Layout of the shared text: fixed prefix, ':', checksum character, encoded body, ':', then
	 // the picture name with its number. onResume splits on ':' and reads field 1.
	 String testo = "miniLOGO:" + sdiz.charAt(chks % sdiz.length()) + s2 + ":" + trad("Disegno") + " " + (DBindex + 1);
	 clipboard.setPrimaryClip(ClipData.newPlainText("miniLOGO", testo));
	 // Message 5 tells the user the code is on the clipboard.
	 cdv.help1 = 5;
	 try {
		 ContentValues cv = new ContentValues();
		 cv.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		 // A new image entry is inserted and the finished drawing bm1[nbit] is written to it as
		 // PNG; the same content URI goes into the share intent with read permission granted to
		 // the receiver.
		 Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
		 OutputStream os = getContentResolver().openOutputStream(uri);
		 cdv.bm1[cdv.nbit].compress(Bitmap.CompressFormat.PNG, 100, os);
		 os.close();
		 Intent share = new Intent(Intent.ACTION_SEND);
		 share.setType("image/png");
		 share.putExtra(Intent.EXTRA_STREAM, uri);
		 share.putExtra(Intent.EXTRA_TEXT, testo);
		 share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 startActivity(Intent.createChooser(share, trad("Condividi")));
	 }
	 catch (Exception e1) {e1.printStackTrace();}
 }
 // salva il disegno finito in miniLogo_tavole: PNG dal buffer, SVG da ang1 posto come sullo schermo
 void svg() {
	 // Output goes to a folder on external storage; mkdirs leaves an existing folder as it is.
	 File dir = new File(Environment.getExternalStorageDirectory().getPath(), "miniLogo_tavole");
	 dir.mkdirs();
	 // The same scale onDraw uses: the larger side of the drawing's bounding box margini, at least
	 // 10, or 40 with no segments, so SVG coordinates match the screen.
	 int dim = Math.max(10, Math.max(Math.abs(cdv.margini.width()), Math.abs(cdv.margini.height())));
	 if (cdv.ang1.size() == 0) dim = 40;
	 StringBuilder sb = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + cdv.width + "\" height=\"" + cdv.height + "\">\n");
	 sb.append("<rect width=\"100%\" height=\"100%\" fill=\"rgb(" + cdv.colora.setWrgb(cdv.sfondo % 100000) + ")\"/>\n");
	 String pathf = "";
	 int fill2 = 8;
	 // The loop runs one step past the last segment with h null, so a pending fill path is closed
	 // and written before the loop breaks.
	 for (int i = 0; i <= cdv.ang1.size(); i++) {
		 POS h = (i < cdv.ang1.size()) ? cdv.ang1.get(i) : null;
		 int[] q = (h == null) ? new int[6] : new int[]{h.sx, h.sy, h.ix, h.iy, h.fx, h.fy};
		 for (int k = 0; k < 6; k++) {
			 // Screen transform shared with onDraw: offset from the bounding box centre, scaled by
			 // zdx·width·23/38/dim, placed at 20/32 of the width and 6/16 of the height, plus the
			 // pan. Example: width 1000, dim 100, zdx 1, a point 10 units right of centre lands at
			 // (int)(60.5 + 625) = 685.
			 if (k % 2 == 0) q[k] = (int)((q[k]-cdv.margini.centerX())*cdv.zdx*cdv.width*23/38/dim+cdv.width*20/32)+cdv.zposx;
			 else q[k] = (int)((q[k]-cdv.margini.centerY())*cdv.zdx*cdv.width*23/38/dim+cdv.height*6/16)+cdv.zposy;
		 }
		 // un riempimento si chiude quando cambia il suo colore
		 if (h == null || h.colorefn != fill2) {
			 // Fill code 8 means no fill, so only coloured fills produce a closed path.
			 if (fill2 != 8) sb.append("<path d=\"" + pathf + " Z\" " + svgc("fill", cdv.colora.set(fill2)) + "/>\n");
			 if (h == null) break;
			 pathf = "M " + q[0] + " " + q[1];
			 fill2 = h.colorefn;
		 }
		 // A control point equal to the start marks a straight segment (L), otherwise a quadratic
		 // curve (Q) with that control point.
		 String seg = (q[2] == q[0] && q[3] == q[1]) ? " L " + q[4] + " " + q[5] : " Q " + q[2] + " " + q[3] + " " + q[4] + " " + q[5];
		 pathf += seg;
		 // Pen colour 0 means the pen was off, so nothing is stroked; the width formula matches
		 // onDraw, with the width value w scaling it by (w+10)/10, so w 10 doubles the base width.
		 if (h.colore != 0) sb.append("<path d=\"M " + q[0] + " " + q[1] + seg + "\" fill=\"none\" " + svgc("stroke", h.colore)
				 + " stroke-width=\"" + cdv.zdx*cdv.incd*30/dim*(h.w+10)/10 + "\" stroke-linecap=\"round\"/>\n");
	 }
	 sb.append("</svg>\n");
	 try {
		 FileOutputStream fOut = new FileOutputStream(new File(dir, "miniLogo" + (DBindex + 1) + ".svg"));
		 fOut.write(sb.toString().getBytes());
		 fOut.close();
		 fOut = new FileOutputStream(new File(dir, "miniLogo" + (DBindex + 1) + ".png"));
		 cdv.bm1[cdv.nbit].compress(Bitmap.CompressFormat.PNG, 100, fOut);
		 fOut.close();
	 }
	 catch (Exception e1) {e1.printStackTrace();}
 }
 String svgc(String a, int c) {
	 // Writes a colour as "#rrggbb" plus a separate opacity from the alpha channel. Example: red
	 // with alpha 128 and name "fill" gives fill="#ff0000" fill-opacity="0.5019608".
	 return a + "=\"#" + String.format("%06x", c & 0xffffff) + "\" " + a + "-opacity=\"" + Color.alpha(c) / 255f + "\"";
 }
 
	/**
	 * Handler of a button. esegui runs the button's action; uccidi is called with the new PULSANTE
	 * whenever pulsante creates or replaces the button, so the handler can keep a reference, and
	 * with null after a tap (from scan) and from the CLICK timer. The callers here ignore the
	 * boolean result.
	 */
	interface FN {
        void esegui();

        boolean uccidi(PULSANTE p1);
	}
	/**
	 * On-screen button. f1 is the label key that identifies it for replacement and lookup, f2 the
	 * text shown by skins 1 and 2, c1 and c2 the text and fill colours. tipo is matched bitwise
	 * against cdv.tipo for visibility and hits; bit 0x80 allows dropping it onto the list, and
	 * bits 0x10000 to 0x30000 select balloon styles. mod1 says a tap changes the picture and must
	 * restart drawing.
	 */
	public class PULSANTE {
	    public PULSANTE(Rect rect, String text, FN action,int tipo,boolean m){
	        // The rectangle is copied, so later changes to the caller's Rect do not move the
	        // button.
	        this.r1 = new Rect(rect);
	        this.f1 = text;
	        this.f2 =text;
	        this.fnz = action;
	        this.tipo = tipo;
	        this.mod1=m;
	    }

        public PULSANTE(Rect rect, String text, FN action, int tipo, boolean m, String altText){
            this.r1 = new Rect(rect);
            this.f1 = text;
            this.f2 = altText;
            this.fnz = action;
            this.tipo = tipo;
            this.mod1=m;
        }
	    int c1,c2;
	    public Rect r1;
	    String f1,f2;
	    FN fnz;
	    int tipo;
	    boolean mod1;

	}

    /**
     * One drawn segment in turtle units: start sx/sy, end fx/fy and control ix/iy. colore is the
     * ARGB pen colour, 0 when the pen is off; colorefn is the fill colour code, where 8 means no
     * fill; w is the width from the Spessore command.
     */
    public class POS {  
        int sx;
        int sy;
        int fx;
        int fy;
        int ix;
        int iy;
        int colore;
        int colorefn;
        int w;
        int coloref;
        int coloren;

        /**
         * Straight segment: the control point is set equal to the start, which onDraw and svg test
         * to draw a line instead of a curve.
         */
        public POS(int startX,int startY,int endX,int endY,int colore,int coloren,int width,int coloref,int colorefn) {
            this.sx =startX;
            this.sy =startY;
            this.fx =endX;
            this.fy =endY;
            this.colore =colore;
            this.coloren =coloren;
            this.coloref =coloref;
            this.colorefn =colorefn;
            this.w =width;
            this.ix = startX;
            this.iy = startY;
        }
        /**
         * Curved segment with an explicit control point, used by curva.
         */
        public POS(int startX,int startY,int endX,int endY,int colore,int coloren,int width,int coloref,int colorefn,int controlX,int controlY) {
            this.sx =startX;
            this.sy =startY;
            this.fx =endX;
            this.fy =endY;
            this.colore =colore;
            this.coloren =coloren;
            this.coloref =coloref;
            this.colorefn =colorefn;
            this.w =width;
            this.ix = controlX;
            this.iy = controlY;
        }
    }

    /**
     * A tappable row of the command list: its screen rectangle and the token index it stands for;
     * onDraw rebuilds the list sel1 every frame and scan tests it.
     */
    public class SELEZ {  
        Rect r1;
        int id;
        public SELEZ(Rect rect,int id) {
            this.r1 =rect;
            this.id =id;
        }
        public void clear()
        {
            this.r1=null;
        }
    }
	public class SAVEPOS {
		int ang;
		int id1;
		int posx;
		int posy;
	}

    /**
     * Rebuilds everything that depends on language and screen size: fills itaeng for the given
     * language, registers every button with its handler and tipo bits at its default place, then,
     * for skins 1 and 2, moves and restyles the same buttons by label. Default rectangles are
     * percents given as (left, top, width, height), which pulsante converts to pixels. Calling it
     * again replaces buttons with the same label rather than adding copies.
     */
    void addpulsanti(String langg) {
        // Created on the first call, which comes from onSizeChanged.
        if (itaeng == null) itaeng = new HashMap<String, String>();
        itaeng.clear();
        lingua = langg;
        // Only the English table maps labels; the Italian branch adds texts only, so trad returns
        // Italian labels unchanged.
        if (langg.equals("Eng")) {
            itaeng.put("Crea blocco", "Create block");
            itaeng.put("Richiama blocco", "Call block");
            itaeng.put("Vai al punto", "Go to position");
            itaeng.put("Crea punto", "Save position");
            itaeng.put("Disegno", "Picture");
            itaeng.put("di", "of");
            itaeng.put("Canc", "Del");
            itaeng.put("Periodo", "Cycle");
            itaeng.put("Spessore", "Width");
            itaeng.put("Blocco", "Block");
            itaeng.put("Richiama", "Call");
            itaeng.put("Sfondo", "Bground");
            itaeng.put("Svuota", "Clean");
            itaeng.put("Copia", "Copy");
            itaeng.put("Incolla", "Paste");
            itaeng.put("Ops", "Undo");
            itaeng.put("Mostra", "Show");
            itaeng.put("Centra", "Center");
            itaeng.put("Avanti", "Forward");
            itaeng.put("Casa", "Home");
            itaeng.put("Indietro", "Backward");
            itaeng.put("Curva", "Curve");
            itaeng.put("Ripeti", "Repeat");
            itaeng.put("Colore", "Color");
            itaeng.put("Riempi", "Fill");
            itaeng.put("Destra", "Right");
            itaeng.put("Sinistra", "Left");
            itaeng.put("Ita", "Eng");
            itaeng.put("Primi", "Prime");
            itaeng.put("Salva", "Save");
            itaeng.put("salva", "save");
            itaeng.put("Posiziona", "Load");
            itaeng.put("Libreria", "Library");
            itaeng.put("Condividi", "Share");
            // In these texts '%' separates balloon lines, and words in single quotes name buttons
            // that the balloon highlights.
            itaeng.put(".aiuto.?", "Touch a button%for an explain");
            itaeng.put(".aiuto.Avanti", "Moves the turtle%forward of ...%steps");
            itaeng.put(".aiuto.Indietro", "Moves the turtle%backward of ...%steps");
            itaeng.put(".aiuto.Destra", "Rotate the turtle%to right%of  ...%degrees");
            itaeng.put(".aiuto.Sinistra", "Rotate the turtle%to left%of  ...%degrees");
            itaeng.put(".aiuto.Spessore", "set the line%width (0=minimum)");
            itaeng.put(".aiuto.Blocco", "set a group of%operation (number)");
            itaeng.put(".aiuto.Richiama", "call a block%of operations%number ...");
            itaeng.put(".aiuto.salva", "save the picture%in a svg and png file%(miniLogo_tavole%folder)");
            itaeng.put(".aiuto.<<", "Select the picture%(before)");
            itaeng.put(".aiuto.>>", "Select the picture%(after)%or create a%new one");
            itaeng.put(".aiuto.+", "Add 1%in number%every repeat");
            itaeng.put(".aiuto.-", "Substract 1%in number%every repeat");
            itaeng.put(".aiuto.X", "Add the value%every repeat");
            itaeng.put(".aiuto./", "Substract the value%every repeat");
            itaeng.put(".aiuto.Ripeti", "Repeat:%repeat number of operations:%touch first and last%touch REPEAT and write%the number of times");
            itaeng.put(".aiuto.Sfondo", "Change the Background color%adding the color in the number key");
            itaeng.put(".aiuto.Svuota", "Delete all commands");
            itaeng.put(".aiuto.Colore", "Change the pen color%adding the color in the number key");
            itaeng.put(".aiuto.Riempi", "Set the color%that fills the figure%insert this to the beginning%with a color and to the end%of block you want to fill");
            itaeng.put(".aiuto.Ops", "wrong operation?%go back with this button");
            itaeng.put(".aiuto.Copia", "Copy a list of%operations");
            itaeng.put(".aiuto.Incolla", "Paste a list of%operations just copied");
            itaeng.put(".aiuto.Ita", "Change Language%and skin");
            itaeng.put(".aiuto.Mostra", "Show the Picture%fullscreen");
            itaeng.put(".aiuto.Centra", "fit Picture%to screen");
            itaeng.put(".aiuto.Inv", "View the Picture%from behind");
            itaeng.put(".aiuto.Casa", "Move the turtle%at Home%and rotate of ... degrees");
            itaeng.put(".aiuto.Canc", "delete on row%or the selection");
            itaeng.put(".aiuto.Crea punto", "Save the position%rotation of turtle");
            itaeng.put(".aiuto.Vai al punto", "move/rotate the turtle%in a position saved before");
            itaeng.put(".aiuto.Lib", "Show a Picture's Library%press again to exit");
            itaeng.put(".aiuto.Curva", "Moves the turtle%forward of ... %in an curve of ... degrees%previously declared%with a Turn command");
            itaeng.put(".aiuto.Random", "Create a random number%every repeat");
            itaeng.put(".aiuto.Fibonacci", "Use a number of%Fibonacci sequence%every repeat");
            itaeng.put(".aiuto.Primi", "Use a number of%Prims sequence%every repeat");
            itaeng.put(".aiuto.Sin", "Use the 'Sin' or 'Cos' function%every repeat%%in addition you can drag this into%the list to change the cycle of Sin");
            itaeng.put(".aiuto.Condividi", "'Share' your picture%with your friends");
            itaeng.put(".aiuto.Dirz", "You can move a block%of commands%dragging this button to another%place of list");

            // Tips are numbered from 0 without gaps in both languages; salva and onSizeChanged
            // wrap ntips to 0 when the key is missing.
            itaeng.put(".tips.0", "Remember, you can%select your picture% with '<<' and '>>'");
            itaeng.put(".tips.1", "Remember, you can%insert the commands%dragging them to the list%on left");
            itaeng.put(".tips.2", "Remember, you can%zoom the list, dragging it%right or left");
            itaeng.put(".tips.3", "Remember, you can%browse the command list%dragging it up or down");
            itaeng.put(".tips.4", "Remember, you can%change Language and Skin%touching the flag%'Eng'");
            itaeng.put(".tips.5", "Remember, you can%undo the last command inserted%touching 'Undo'");
            itaeng.put(".tips.6", "'Share' your picture and%its list with your friends%touching the%green Share button");
            itaeng.put(".tips.7", "When you touch 'Lib'%button, you can see%a lot of examples");
            itaeng.put(".tips.8", "When you touch 'save'%you save your picture%on your device% in PNG and SVG format");
            itaeng.put(".tips.9", "With 'Block' and 'Call'%you can create a list of%commands%you can recall later");
            itaeng.put(".tips.10", "Dragging the 'Sin' button%into the list, you can change%the Cycle of that function");


        } else {
            itaeng.put(".tips.0", "Ricorda che puoi scorrere%i disegni con i pulsanti%'<<' e '>>'");
            itaeng.put(".tips.1", "Ricorda che puoi inserire%i vari comandi trascinando%il pulsante associato%verso la lista comandi");
            itaeng.put(".tips.2", "Ricorda che puoi%zoomare la lista dei comandi%trascinandola verso%sinistra o verso destra");
            itaeng.put(".tips.3", "Ricorda che puoi%scorrere la lista dei comandi%trascinandola verso%l'alto e verso il basso");
            itaeng.put(".tips.4", "Ricorda che puoi%cambiare la lingua e la skin%premendo la bandiera%'Ita'");
            itaeng.put(".tips.5", "Ricorda che puoi%annullare l'ultima azione%premendo 'Ops'");
            itaeng.put(".tips.6", "'Condividi' il tuo disegno%e il suo codice%con i tuoi amici premendo il%pulsante verde");
            itaeng.put(".tips.7", "Premendo il pulsante 'Lib'%puoi vedere%una lista di esempi");
            itaeng.put(".tips.8", "Premendo il pulsante 'salva'%puoi salvare il tuo disegno%sul tuo dispositivo in formato%SVG e PNG");
            itaeng.put(".tips.9", "Con 'Blocco' e 'Richiama'%puoi creare un blocco%di comandi che potrai%richiamare in seguito");
            itaeng.put(".tips.10", "Trascinando il pulsante 'Sin'%nella lista puoi settare%il periodo di tale funzione");

            itaeng.put(".aiuto.Condividi", "Condividi il tuo disegno%con i tuoi amici");
            itaeng.put(".aiuto.?", "Tocca un pulsante%per l'aiuto");
            itaeng.put(".aiuto.Avanti", "Fai avanzare%la tartaruga%di x passi");
            itaeng.put(".aiuto.Indietro", "Fai indietreggiare%la tartaruga%di x passi");
            itaeng.put(".aiuto.Destra", "Ruota la tartaruga%a destra di x gradi");
            itaeng.put(".aiuto.Sinistra", "Ruota la tartaruga%a sinistra di x gradi");
            itaeng.put(".aiuto.Spessore", "Cambia lo spessore%del pennarello");
            itaeng.put(".aiuto.Blocco", "Mette una serie%di operazioni%in un blocco x che%potrai richiamare");
            itaeng.put(".aiuto.Richiama", "Richiama un blocco x%di operazioni");
            itaeng.put(".aiuto.salva", "Salva il disegno%in formato SVG e PNG%nella cartella%miniLogo_cartella");
            itaeng.put(".aiuto.<<", "Cambia disegno.%Seleziona quello prima");
            itaeng.put(".aiuto.>>", "Cambia disegno.%Seleziona quello dopo%o creane uno nuovo");
            itaeng.put(".aiuto.+", "Aumenta di 1%il numero%ad ogni ripetizione");
            itaeng.put(".aiuto.-", "Diminuisce di 1%il numero%ad ogni ripetizione");
            itaeng.put(".aiuto.X", "Aumenta il numero%di x volte%ad ogni ripetizione");
            itaeng.put(".aiuto./", "Diminuisci%il numero%di x volte%ad ogni ripetizione");
            itaeng.put(".aiuto.Ripeti", "seleziona una lista%di operazioni%e premi per%ripetere x volte");
            itaeng.put(".aiuto.Sfondo", "Cambia il colore di sfondo,%aggiungendo i colori evidenziati%nei numeri");
            itaeng.put(".aiuto.Svuota", "Cancella tutte le%operazioni dal disegno%corrente");
            itaeng.put(".aiuto.Dirz", "Permette di spostare%parte della lista di comandi%da una parte ad un'altra");
            itaeng.put(".aiuto.Colore", "Cambia il colore del pennarello%aggiungendo i colori evidenziati%nei numeri");
            itaeng.put(".aiuto.Riempi", "Imposta il colore di riempimento.%Combina i colori dal tastierino numerico%(8 = trasparenza)");
            itaeng.put(".aiuto.Ops", "Annulla l'ultima%operazione fatta");
            itaeng.put(".aiuto.Lib", "Visualizza una libreria di esempi");
            itaeng.put(".aiuto.Curva", "Fai avanzare la tartaruga%creando un curva, utilizzando%il precedente comando di rotazione");
            itaeng.put(".aiuto.Random", "Crea un numero a caso%ad ogni ripetizione");
            itaeng.put(".aiuto.Primi", "Utilizza un numero della%sequenza di numeri primi%ad ogni ripetizione");
            itaeng.put(".aiuto.Fibonacci", "Utilizza un numero della%sequenza di Fibonacci%ad ogni ripetizione");
            itaeng.put(".aiuto.Sin", "Utilizza la funzione%'Sin' o 'Coseno'%ad ogni ripetizione%%Inoltre puoi trascinare questo%simbolo nel listato per%cambiare il periodo della funzione");
            itaeng.put(".aiuto.Copia", "Memorizza una lista%di operazioni");
            itaeng.put(".aiuto.Incolla", "Inserisci una lista%di operazioni memorizzate%tramite COPIA%o dagli Appunti");
            itaeng.put(".aiuto.Ita", "Cambia la lingua%e la skin");
            itaeng.put(".aiuto.Mostra", "Mostra%solo il disegno");
            itaeng.put(".aiuto.Centra", "Adatta il disegno%allo schermo");
            itaeng.put(".aiuto.Crea punto", "Memorizza la posizione e la%rotazione della tartaruga%in maniera da poter essere%richiamata successivamente");
            itaeng.put(".aiuto.Vai al punto", "posiziona la tartaruga%in un punto precedentemente%memorizzato");
            itaeng.put(".aiuto.Inv", "Esegue la lista%di operazioni%al contrario%dalla fine");
            itaeng.put(".aiuto.Casa", "Porta la tartaruga%nella posizione iniziale");
            itaeng.put(".aiuto.Canc", "Cancella la cifra,%l'operazione%o la selezione");


        }
        // Tutorial steps: Italian under "hmxN", English under ".hmxN"; the tutorial handler in
        // onSizeChanged picks the step number and trad the language.
        itaeng.put("hmx1", "Ciao, sono Logo%una piccola tartaruga%con la passione per il disegno% mi piace andare avanti, indietro%e ruotare.%Porto con me un pennarello% che utilizzo per lasciare%una traccia dove passo.%%Tocca qui per continuare%%Touch 'flag' for english");
        itaeng.put("hmx2", "Cominciamo:%%Tocca il pulsante%'Avanti'%seguito da%'1'%%Guarda%In alto a sinistra%la lista delle%operazioni%che faccio");
        itaeng.put("hmx3", "Tocca il pulsante%'Canc' o 'Ops'%se sbagli");
        itaeng.put("hmx4", "Perfetto!%Hai disegnato un%QUADRATO, (premi 'Centra') %(Avanti1 destra90, 4 volte)%ricordati che puoi%trascinare/ingrandire%il tuo disegno con le dita%usa << >> per cambiare disegno%e tocca il 'Lib' per una%lista di disegni di esempio%%Buon divertimento!!");
        itaeng.put("hmx5", "Ben fatto!%Ora prova%a ruotarmi.%Premi 'Destra'%seguito da '9' e '0'.%Ruotero' di%90 gradi");
        itaeng.put("hmx6", "Ottimo!%Ora tocca%in alto a sinistra%'Avanti 1'%e%'Destra 90'.%Premi 'Ripeti'%seguito da '4'%e alla fine%'Centra'%%usa il dito%se vuoi spostare%la lista dei%comandi");

        itaeng.put(".hmx1", "Hello, I am Logo%a small turtle% with a passion for drawing% I like to go forward, backward%and turn right/left% i have a marker and i make%a track where I go %% touches here to continue%%touch flag for Italian");
        itaeng.put(".hmx2", "Well we begin:%%tap the button%'Forward'%followed by '1'%%Look In the%top left corner%there is the list%of operations%that i'm doing%");
        itaeng.put(".hmx3", "Touch 'Del' or 'Undo'%if you have wrong");
        itaeng.put(".hmx4", "Perfect! You have drawn a%SQUARE (press'Center')%(forward1 right90, 4 times)%remember you can%drag/zoom your drawing%with your fingers%and touch the 'Lib' to view%a list of examples%good luck and not give up !!");
        itaeng.put(".hmx5", "Great!%now turn me!!%press 'Right'%and then '9' '0'%i'll turn right%of 90 degrees");
        itaeng.put(".hmx6", "Great!%Now touch%on top-left%(use the finger%to move down/up%the command's list)%%'Forward 1'%and%'Right 90'%touch 'Repeat'%and '4'%and then%'Center'");
        itaeng.put("versione", "Ver.v21: ");
        itaeng.put(".help1", "$ miniLogo commands'help $\u00a3\u00a3 <<, >>: select the picture\u00a3 Forward, Backward : moves the turtle of ...\u00a3 Left, Right: rotate the turtle of ... degrees\u00a3 Home: move and rotate the turtle at home\u00a3 +, -: add or substract the value in repeat\u00a3 X, /: multiply or pseudodivide the value in repeat\u00a3 Width set the line width (0=minimum)\u00a3 Repeat: repeat  number of operations:\u00a3  - touch the first than the last you want,\u00a3  - touch REPEAT and write the number of times\u00a3 Color: changes the colour of pen ('8'= don't write)\u00a3 Del: delete on row or the selection\u00a3 Clean: delete all commands\u00a3 Block: set a group of operation (number)\u00a3 Call: call the block of operations number ...\u00a3 Copy, Paste: copy or paste a part of operations\u00a3 Ops!: wrong operation? go back with this button\u00a3 Background: change the background color\u00a3 Show: show only the picture\u00a3\u00a3 Use the fingers for zoom/move the picture\u00a3 Center: fit picture to screen\u00a3 svg: save the picture in a svg file (miniLogo_tavole\u00a3     folder)\u00a3\u00a3 Flag: change language in Italian\u00a3 ?: show this :)");
        itaeng.put(".help2", "\u00a3  Saved on miniLogo_tavole/miniLogo$$1$$.svg\u00a3    and on miniLogo_tavole/miniLogo$$1$$.png");
        itaeng.put(".help3", "\u00a3  Command list copied\u00a3");
        itaeng.put(".help4", "\u00a3  Just a moment please...\u00a3");
        itaeng.put(".help5", "\u00a3  The picture's code is copied on clipboards\u00a3");
        itaeng.put("help1", "$ Guida comandi miniLogo $\u00a3\u00a3 <<, >>: cambia disegno\u00a3 Avanti, Indietro: muovi la tartaruga di ...\u00a3 Destra, Sinistra: ruota la tartaruga di ... gradi\u00a3 Casa: metti la tartaruga a casa\u00a3 +, -: somma o sottrai il valore nella ripetizione\u00a3 X, /: moltiplica o divide il valore nella ripetizione\u00a3 Spessore: spessore della riga (0=minimo)\u00a3 Ripeti: fai ripetere delle operazioni (es.):\u00a3  - tocca la prima e l'ultima operazione,\u00a3  - premi il tasto Ripeti e poi un numero\u00a3 Colore: cambia colore del pennarello ('8' non scrive)\u00a3 Canc: cancella sulla riga o la selezione\u00a3 Svuota: cancella tutti i comandi\u00a3 Blocco: raggruppa delle operazioni (numero)\u00a3 Richiama: esegui un blocco di operazioni (numero)\u00a3 Copia, Incolla: fai copia o incolla di una parte\u00a3 Ops!: sbagliato? torni indietro\u00a3 Sfondo: cambia il colore dello sfondo\u00a3 Mostra: per vedere solo il disegno\u00a3\u00a3 Usa le dita per ingrandire/spostare il disegno\u00a3 Centra: adatta il disegno allo schermo\u00a3 svg: salva un disegno in un file svg\u00a3    (cartella miniLogo_tavole)\u00a3\u00a3 Bandiera: cambia in inglese\u00a3 ?: questa miniguida");
        itaeng.put("help2", "\u00a3  Salvato su miniLogo_tavole/miniLogo$$1$$.svg\u00a3    e su miniLogo_tavole/miniLogo$$1$$.png");
        itaeng.put("help3", "\u00a3  Lista comandi copiata\u00a3");
        itaeng.put("help5", "\u00a3  Il codice del disegno e' stato copiato negli appunti\u00a3");
        itaeng.put("help4", "\u00a3  Un Attimo...\u00a3");

        // default placement of every button
        Map<String, Rect> m1 = new HashMap<>();
        // Each Rect holds (left, top, width, height) in percent of the view, not right and bottom;
        // pulsante adds left and top. Example on a 1000×2000 view: (90, 0, 9, 5) becomes left 900,
        // top 0, right 990, bottom 100.
        m1.put("Ita", new Rect(90, 0, 9, 5));
        m1.put("?", new Rect(81, 0, 9, 5));
        m1.put(">>", new Rect(72, 0, 9, 5));
        m1.put("<<", new Rect(63, 0, 9, 5));
        m1.put("salva", new Rect(54, 0, 9, 5));
        m1.put("Lib", new Rect(45, 0, 9, 5));
        m1.put("Condividi", new Rect(90, 6, 9, 5));
        m1.put("Copia", new Rect(78, 14, 20, 6));
        m1.put("Incolla", new Rect(78, 21, 20, 6));
        m1.put("Dirz", new Rect(58, 21, 10, 6));
        // The keypad rows are laid out right to left: xa starts at 100 and drops by each button's
        // width before the put, so in this row "+" sits at 90 and "Avanti" at 0, each 10 wide, in
        // a row 6 high starting at 70.
        int xa = 100;
        int ya = 70;
        String sa = "+";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "3";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "2";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "1";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Sin";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Destra";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Sinistra";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Curva";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Indietro";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Avanti";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        xa = 100;
        ya += 6;
        sa = "-";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "6";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "5";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "4";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Fibon.";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Primi";
        // A map holds one rect per key, so this entry is replaced by the later put for "Primi" in
        // the fourth row.
        m1.put(sa, new Rect(100, 100, 10, 6));
        sa = "Ripeti";
        xa -= 20;
        m1.put(sa, new Rect(xa, ya, 20, 6));
        sa = "Vai al punto";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Crea punto";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Casa";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        xa = 100;
        ya += 6;
        sa = "X";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "9";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "8";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "7";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Random";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Spessore";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Colore";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Riempi";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Sfondo";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Centra";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        xa = 100;
        ya += 6;
        sa = "Canc";
        xa -= 20;
        m1.put(sa, new Rect(xa, ya, 20, 6));
        sa = "/";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "0";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Primi";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Richiama";
        xa -= 25;
        m1.put(sa, new Rect(xa, ya, 25, 6));
        sa = "Blocco";
        xa -= 25;
        m1.put(sa, new Rect(xa, ya, 25, 6));
        xa = 100;
        ya += 6;
        sa = "Ops";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Mostra";
        xa -= 80;
        // Mostra gets a fixed strip across the bottom, 80 wide and 3 high, independent of xa.
        m1.put(sa, new Rect(0, 97, 80, 3));
        sa = "Svuota";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));

        // Lib toggles library mode. Leaving the user's pictures, it first stores the current
        // picture into DB and the file; carica then loads the other set, and the undo history
        // restarts from that picture. tipo 529 is 0x211: 0x200 becomes mod1 and 0x11 remains for
        // visibility.
        cdv.pulsante(m1.get("Lib"), "Lib", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (!nlibreria) {
                    // The "Sfo n" pair is stripped before saving, since it is written again as the
                    // prefix of the entry.
                    if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
                        prog1.remove(0);
                        prog1.remove(0);
                    }
                    // An empty DB, left by a failed read, has no entry to update.
                    if (DBindex < DB.size()) {
                        DB.set(DBindex, "Sfo " + cdv.sfondo % 100000 + " " + TextUtils.join(" ", prog1));
                        DBindexold = DBindex;
                        salva();
                    }
                }
                nlibreria = !nlibreria;
                carica();
                history.clear();
                prog1i = 0;
                prog1I = 0;
                cdv.selez1 = -1;
                cdv.posv = 2;
                // The first snapshot after loading; Ops needs at least two to undo.
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.zdx = 1.0F;
                cdv.zposx = 0;
                cdv.zposy = 0;
                cdv.Invalida();
            }
        }, 529);
        // The "?" button enters help mode 10, in which scan only records the touched button
        // instead of running it. A help balloon with tipo 131073 (0x20001, help style, visible
        // with bit 1) is added, and its handler is registered so the CLICK timer calls it after
        // each touch.
        cdv.pulsante(m1.get("?"), "?", new FN() {
            PULSANTE p12 = null;

            @Override
            public void esegui() {
                cdv.help1 = 10;
                cdv.aiuto = itaeng.get(".aiuto.?");
                cdv.touch = null;
                // help balloon: shows the help text of the next touched button
                FN fn1 = new FN() {
                    PULSANTE p11 = null;

                    @Override
                    public void esegui() {}

                    @Override
                    public boolean uccidi(PULSANTE p1) {
                        // Called with the balloon at creation, storing it, and with null by the
                        // CLICK timer: touching another button shows that button's help text;
                        // touching "?" or the balloon itself unregisters the handler, removes the
                        // balloon and leaves help mode. A button without help text gets the
                        // generic one.
                        boolean handled = false;
                        if (p1 != null) {
                            p11 = p1;
                        } else {
                            if (cdv.touch != null) {
                                if (!cdv.touch.f1.equals("?") && cdv.touch != p11) {
                                    p11.f1 = itaeng.get(".aiuto." + cdv.touch.f1);
                                } else {
                                    cdv.registraclick(null);
                                    cdv.pulsanti.remove(p11);
                                    cdv.help1 = 0;
                                }
                                if (p11.f1 == null) {
                                    p11.f1 = itaeng.get(".aiuto.?");
                                }
                                cdv.Invalida();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                };
                cdv.registraclick(fn1);
                // Balloon at 30% from the left and 40% from the top, 70 wide and 20 high, in the
                // percent convention of pulsante.
                cdv.pulsante(new Rect(30, 40, 70, 20), cdv.aiuto, fn1, 131073);
            }

            @Override
            public boolean uccidi(PULSANTE p1) {
                if (p1 != null) {
                    p12 = p1;
                }
                return false;
            }
        });
        // Moves to the previous picture, wrapping from the first to the last, after storing the
        // edited one in DB. The new entry is split into prog1, its background read from an "S" or
        // "Sfo" pair, the undo history restarts and zoom and pan are reset.
        cdv.pulsante(m1.get("<<"), "<<", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
                    prog1.remove(0);
                    prog1.remove(0);
                }
                // With an empty DB (logo.txt could not be read) the current picture becomes its
                // only entry, and going back loads it again.
                if (DB.size() == 0) {
                    DB.add("");
                    DBindex = 0;
                }
                DB.set(DBindex, "Sfo " + cdv.sfondo % 100000 + " " + TextUtils.join(" ", prog1));
                // Going back from the first picture wraps to the last one.
                DBindex--;
                if (DBindex < 0) {
                    DBindex = DB.size() - 1;
                }
                if (DBindex < 0) {
                    DBindex = 0;
                }
                // Parsed as in carica: an "S" or "Sfo" pair sets the background, the rest become
                // tokens, and a trailing space restores an empty last value.
                String[] sz1 = DB.get(DBindex).split("[ ]");
                prog1.clear();
                int i = 0;
                if (sz1[0].equals("S")) {
                    cdv.sfondo = Integer.parseInt(sz1[1]) % 100000;
                    i = 2;
                }
                if (sz1[0].equals("Sfo")) {
                    cdv.sfondo = Integer.parseInt(sz1[1]) % 100000;
                    i = 2;
                }
                for (; i < sz1.length; i++) {
                    prog1.add(sz1[i]);
                }
                if (DB.get(DBindex).substring(DB.get(DBindex).length() - 1).equals(" ")) {
                    prog1.add("");
                }
                history.clear();
                prog1i = 0;
                prog1I = 0;
                cdv.selez1 = -1;
                cdv.posv = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.zdx = 1.0F;
                cdv.zposx = 0;
                cdv.zposy = 0;
                // InvalidaDraw restarts the interpreter from the first token, so the new picture
                // is drawn from scratch.
                cdv.InvalidaDraw();
            }
        }, 529);
        // Moves to the next picture. An empty DB gets a first blank entry. At the end of the list
        // it wraps to the first picture when the current one has fewer than two tokens or the
        // library is shown; otherwise it appends a new blank picture with background 7 and opens
        // it.
        cdv.pulsante(m1.get(">>"), ">>", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (DB.size() == 0) {
                    if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
                        prog1.remove(0);
                        prog1.remove(0);
                    }
                    DB.add("Sfo " + cdv.sfondo % 100000);
                    DBindex = 0;
                    history.clear();
                    prog1i = 0;
                    prog1I = 0;
                    cdv.selez1 = -1;
                    cdv.sfondo = 7;
                    cdv.posv = 2;
                    prog1.clear();
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.zdx = 1.0F;
                    cdv.zposx = 0;
                    cdv.zposy = 0;
                    cdv.InvalidaDraw();
                } else if (DBindex < DB.size()) {
                    if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
                        prog1.remove(0);
                        prog1.remove(0);
                    }
                    // Only a picture with at least two tokens is stored back, so a blank picture
                    // does not overwrite its entry.
                    if (prog1.size() > 1) {
                        DB.set(DBindex, "Sfo " + cdv.sfondo % 100000 + " " + TextUtils.join(" ", prog1));
                    }
                    DBindex++;
                    // Example: DB of 3 entries at index 2 with "a 1" open: DBindex becomes 3, and
                    // since prog1 has two tokens a fourth, blank picture is added; with prog1
                    // empty the index wraps to 0 and the first picture is parsed below.
                    if (DBindex >= DB.size() && (prog1.size() < 2 || nlibreria)) {
                        DBindex = 0;
                        cdv.InvalidaDraw();
                    } else if (DBindex >= DB.size()) {
                        DB.add("Sfo " + cdv.sfondo % 100000);
                        prog1.clear();
                        prog1i = 0;
                        prog1I = 0;
                        cdv.posv = 2;
                        cdv.sfondo = 7;
                        cdv.selez1 = -1;
                        history.clear();
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                        cdv.zdx = 1.0F;
                        cdv.zposx = 0;
                        cdv.zposy = 0;
                        cdv.InvalidaDraw();
                        return;
                    }
                    String[] sz1 = DB.get(DBindex).split("[ ]");
                    prog1.clear();
                    int i = 0;
                    if (sz1[0].equals("S")) {
                        cdv.sfondo = Integer.parseInt(sz1[1]) % 100000;
                        i = 2;
                    }
                    if (sz1[0].equals("Sfo")) {
                        cdv.sfondo = Integer.parseInt(sz1[1]) % 100000;
                        i = 2;
                    }
                    for (; i < sz1.length; i++) {
                        prog1.add(sz1[i]);
                    }
                    if (DB.get(DBindex).substring(DB.get(DBindex).length() - 1).equals(" ")) {
                        prog1.add("");
                    }
                    history.clear();
                    prog1i = 0;
                    prog1I = 0;
                    cdv.selez1 = -1;
                    cdv.posv = 2;
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.zdx = 1.0F;
                    cdv.zposx = 0;
                    cdv.zposy = 0;
                    cdv.InvalidaDraw();
                }
            }
        }, 528);
        // Save: shows message 4 at once, then after 500 ms sets shara to 3 and message 2; onDraw
        // writes the SVG and PNG after the next complete pass. tipo 5 shows the button with bits 1
        // or 4 and does not set mod1.
        cdv.pulsante(m1.get("salva"), "salva", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                cdv.help1 = 4;
                cdv.Invalida();
                cdv.tra(500, new Runnable() {
                    @Override
                    public void run() {
                        shara = 3;
                        cdv.help1 = 2;
                        cdv.Invalida();
                    }
                });
            }
        }, 5);
        // Flag button: from Italian it switches to English with the same skin; from English it
        // advances the skin 0, 1, 2, 0 and switches to Italian, so the button cycles languages and
        // skins together. addpulsanti rebuilds all buttons for the new layout.
        cdv.pulsante(m1.get("Ita"), "Ita", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (trad("Avanti").equals("Avanti")) {
                    addpulsanti("Eng");
                } else {
                    if (++nskin > 2) {
                        nskin = 0;
                    }
                    addpulsanti("Ita");
                }
                cdv.Invalida();
                cdv.tra(500, new Runnable() {
                    @Override
                    public void run() {
                        cdv.Invalida();
                    }
                });
            }
        });
        // Inserts a colour command "x" with value "0" right after the command at the cursor and
        // selects it; the "0" is a placeholder that the first digit pressed replaces. tipo 129 is
        // 0x81: visible with bit 1, and 0x80 allows dropping it onto the list.
        cdv.pulsante(m1.get("Colore"), "Colore", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // If the cursor command would end past the list, its length is ignored; if the
                // cursor itself is past the end, it moves to the end, so the insertion index stays
                // within 0..size.
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                // Insertion goes at prog1i + prog1I, the token after the selected command.
                // Example: [a, 1] with prog1i 0 and prog1I 2 becomes [a, 1, x, 0], with prog1i 2
                // and prog1I 2 selecting the new command.
                prog1.add(prog1i + prog1I, "x");
                prog1.add(prog1i + 1 + prog1I, "0");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts a fill command "Q" with an empty value, which disegna treats as fill code 8, no
        // fill, until digits are entered. tipo 641 is 0x281: mod1, visible with bit 1, droppable
        // onto the list.
        cdv.pulsante(m1.get("Riempi"), "Riempi", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "Q");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 641);
        // Toggles the "X" prefix on the value of the selected command (token prog1i + 1); a value
        // that already starts with a sign or R loses that character instead. In disegna "X"
        // multiplies the number by the loop iteration index. An empty value is left as it is. tipo
        // 513 is 0x201: mod1 and visible with bit 1.
        cdv.pulsante(m1.get("X"), "X", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    if (prog1.get(prog1i + 1).length() > 0) {
                        if (stuttisegni.contains(prog1.get(prog1i + 1).substring(0, 1))) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(1));
                        } else {
                            prog1.set(prog1i + 1, "X" + prog1.get(prog1i + 1));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // Same toggle with "/", which disegna turns into a multiplication by the remaining repeat
        // count.
        cdv.pulsante(m1.get("/"), "/", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    if (prog1.get(prog1i + 1).length() > 0) {
                        if (stuttisegni.contains(prog1.get(prog1i + 1).substring(0, 1))) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(1));
                        } else {
                            prog1.set(prog1i + 1, "/" + prog1.get(prog1i + 1));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // Same toggle with "+", which adds the loop iteration index: "+1" in a four-time repeat
        // gives 1, 2, 3, 4.
        cdv.pulsante(m1.get("+"), "+", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    if (prog1.get(prog1i + 1).length() > 0) {
                        if (stuttisegni.contains(prog1.get(prog1i + 1).substring(0, 1))) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(1));
                        } else {
                            prog1.set(prog1i + 1, "+" + prog1.get(prog1i + 1));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // Same toggle with "-", which subtracts the loop iteration index.
        cdv.pulsante(m1.get("-"), "-", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    if (prog1.get(prog1i + 1).length() > 0) {
                        if (stuttisegni.contains(prog1.get(prog1i + 1).substring(0, 1))) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(1));
                        } else {
                            prog1.set(prog1i + 1, "-" + prog1.get(prog1i + 1));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // Sin has two uses. Dropped onto the list, where onTouchEvent has set prog1i to the drop
        // index and prog1I to 0, it inserts a period command "W 0". Tapped, it adds the suffix "Y"
        // to the selected value, or, if any sequence letter R, w, Y or j is present, removes all
        // of them, so one sequence is active at a time.
        cdv.pulsante(m1.get("Sin"), "Sin", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    if (cdv.inspos == prog1i) {
                        prog1.add(prog1i + prog1I, "W");
                        prog1.add(prog1i + 1 + prog1I, "0");
                        prog1i += prog1I;
                        prog1I = 2;
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    } else if (prog1.get(prog1i + 1).length() > 0) {
                        // Example: "5" becomes "5Y", and "5R" becomes "5", not "5RY".
                        if (prog1.get(prog1i + 1).indexOf('R') == -1
                                && prog1.get(prog1i + 1).indexOf('j') == -1
                                && prog1.get(prog1i + 1).indexOf('w') == -1
                                && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "Y");
                        } else {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                        }
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                        cdv.Invalida();
                    }
                }
            }
        }, 641);
        // Toggles the random suffix "R" the same way: "10" becomes "10R", which disegna turns into
        // a value from 1 to 10.
        cdv.pulsante(m1.get("Random"), "Random", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    if (prog1.get(prog1i + 1).length() > 0) {
                        if (prog1.get(prog1i + 1).indexOf('R') == -1
                                && prog1.get(prog1i + 1).indexOf('j') == -1
                                && prog1.get(prog1i + 1).indexOf('w') == -1
                                && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "R");
                        } else {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // The layout key is "Fibon." but the button label is "Fibonacci", which the skin layouts
        // and help keys use. uccidi stores the button, and esegui acts only after that. Toggles
        // the suffix "w".
        cdv.pulsante(m1.get("Fibon."), "Fibonacci", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                if (p1 != null) {
                    p11 = p1;
                }
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1 && p11 != null) {
                    if (prog1.get(prog1i + 1).indexOf('R') == -1
                            && prog1.get(prog1i + 1).indexOf('j') == -1
                            && prog1.get(prog1i + 1).indexOf('w') == -1
                            && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                        prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "w");
                    } else {
                        prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // Toggles the prime sequence suffix "j" in the same way.
        cdv.pulsante(m1.get("Primi"), "Primi", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                if (p1 != null) {
                    p11 = p1;
                }
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1 && p11 != null) {
                    if (prog1.get(prog1i + 1).indexOf('R') == -1
                            && prog1.get(prog1i + 1).indexOf('j') == -1
                            && prog1.get(prog1i + 1).indexOf('w') == -1
                            && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                        prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "j");
                    } else {
                        prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        // Inserts a width command "S" with an empty value after the selected command; disegna
        // reads the value into ww1.
        cdv.pulsante(m1.get("Spessore"), "Spessore", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "S");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Resets zoom to 1 and pan to 0; the drawing is already scaled to its bounding box, so
        // this shows it fitted.
        cdv.pulsante(m1.get("Centra"), "Centra", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                cdv.zdx = 1.0F;
                cdv.zposx = 0;
                cdv.zposy = 0;
                cdv.Invalida();
            }
        });
        // Inserts a block call "f" with an empty value; the digits then choose the block number.
        cdv.pulsante(m1.get("Richiama"), "Richiama", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "f");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "P", which stores the turtle position and heading under the number typed next.
        cdv.pulsante(m1.get("Crea punto"), "Crea punto", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "P");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "p", which moves the turtle to a position stored by "P" with the same number.
        cdv.pulsante(m1.get("Vai al punto"), "Vai al punto", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "p");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts a block "F", empty value, "(" and ")". With a selection the tokens go around it:
        // the header before prog1i and ")" after the selection's end moved by the three inserted
        // tokens. Example: [a, 1, d, 90] with the whole list selected becomes [F, "", (, a, 1, d,
        // 90, )], and the F command is selected with length 3.
        cdv.pulsante(m1.get("Blocco"), "Blocco", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                if (cdv.selez1 > -1) {
                    prog1I = 0;
                }
                prog1.add(prog1i + prog1I, "F");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1.add(prog1i + 2 + prog1I, "(");
                if (cdv.selez1 > -1) {
                    // wrap the selection in the block
                    cdv.selez2 += 3;
                    // The end is clamped to the list size, the largest index add accepts.
                    if (cdv.selez2 > prog1.size()) {
                        cdv.selez2 = prog1.size();
                    }
                    prog1I = 0;
                    prog1.add(cdv.selez2, ")");
                    cdv.selez1 = -1;
                } else {
                    prog1.add(prog1i + 3 + prog1I, ")");
                }
                prog1i += prog1I;
                prog1I = 3;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Clears all tokens; the previous snapshot stays in history, so Ops brings the program
        // back.
        cdv.pulsante(m1.get("Svuota"), "Svuota", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                prog1.clear();
                prog1i = 0;
                prog1I = 0;
                cdv.posv = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 513);
        // Same as Blocco but inserts a repeat "r"; without a selection the body is empty.
        cdv.pulsante(m1.get("Ripeti"), "Ripeti", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                if (cdv.selez1 > -1) {
                    prog1I = 0;
                }
                prog1.add(prog1i + prog1I, "r");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1.add(prog1i + 2 + prog1I, "(");
                if (cdv.selez1 > -1) {
                    // wrap the selection in the repeat
                    cdv.selez2 += 3;
                    if (cdv.selez2 > prog1.size()) {
                        cdv.selez2 = prog1.size();
                    }
                    prog1I = 0;
                    prog1.add(cdv.selez2, ")");
                    cdv.selez1 = -1;
                } else {
                    prog1.add(prog1i + 3 + prog1I, ")");
                }
                prog1i += prog1I;
                prog1I = 3;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "i", backward by the value; disegna calls avanti with the negated number.
        cdv.pulsante(m1.get("Indietro"), "Indietro", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "i");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "a", forward by the value; each of these command buttons follows the pattern
        // described for Colore.
        cdv.pulsante(m1.get("Avanti"), "Avanti", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "a");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "C", a curve whose bend is the last turn; see curva.
        cdv.pulsante(m1.get("Curva"), "Curva", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "C");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "c", which moves the turtle home and sets the heading to the value plus 270.
        cdv.pulsante(m1.get("Casa"), "Casa", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "c");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 641);
        // Inserts "d", a right turn by the value in degrees.
        cdv.pulsante(m1.get("Destra"), "Destra", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "d");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Inserts "s", a left turn; disegna passes the negated value to ruota.
        cdv.pulsante(m1.get("Sinistra"), "Sinistra", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                prog1.add(prog1i + prog1I, "s");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1i += prog1I;
                prog1I = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
        // Digit buttons 0–9; each handler learns its own button through uccidi and reads the digit
        // from its label f1.
        for (int i1 = 0; i1 < 10; i1++) {
            cdv.pulsante(m1.get("" + i1), "" + i1, new FN() {
                PULSANTE p11 = null;

                @Override
                public boolean uccidi(PULSANTE p1) {
                    if (p1 != null) {
                        p11 = p1;
                    }
                    return false;
                }

                @Override
                public void esegui() {
                    // sfondo >= 100000: the digits compose the background colour
                    if (cdv.sfondo >= 100000) {
                        if (p11.f1 != null) {
                            // Each digit extends a five-digit colour number and keeps the editing
                            // flag. A 0 is stored as 9, which set2 and setWrgb treat as black,
                            // since a 0 digit would vanish when those methods reverse the digits.
                            // Example: 100007 and digit 3 give (70 + 3) % 100000 + 100000 =
                            // 100073.
                            int n111 = Integer.parseInt(p11.f1);
                            if (n111 == 0) {
                                n111 = 9;
                            }
                            cdv.sfondo = (cdv.sfondo % 100000 * 10 + n111) % 100000 + 100000;
                            cdv.Invalida();
                        }
                    } else if (prog1i < prog1.size() - 1 && p11 != null && prog1.get(prog1i + 1).length() <= 5) {
                        // Digits go into the selected value only while it has at most 5
                        // characters. A lone "0", the colour placeholder, is replaced; otherwise
                        // the digit is appended and the result cut to 6 characters. With a
                        // sequence letter the digit goes before it: "5Y" and 3 give "53Y".
                        if (prog1.get(prog1i + 1).equals("0")) {
                            prog1.set(prog1i + 1, p11.f1);
                        } else if (prog1.get(prog1i + 1).indexOf('R') == -1
                                && prog1.get(prog1i + 1).indexOf('w') == -1
                                && prog1.get(prog1i + 1).indexOf('j') == -1
                                && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1) + p11.f1);
                            if (prog1.get(prog1i + 1).length() > 6) {
                                prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(0, 6));
                            }
                        } else {
                            // keep the sequence letter at the end of the value
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(0, prog1.get(prog1i + 1).length() - 1)
                                    + p11.f1
                                    + prog1.get(prog1i + 1).charAt(prog1.get(prog1i + 1).length() - 1));
                        }
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                        cdv.Invalida();
                    }
                }
            }, 513);
        }
        // Delete. While the background is edited it resets the colour number to none (100000,
        // drawn black). With a selection starting after the cursor it removes the selected tokens.
        // Otherwise on a command it removes the last digit of its value, or, with an empty value,
        // the whole command: two tokens, or for r and F the header and its matching ")" so the
        // body stays.
        cdv.pulsante(m1.get("Canc"), "Canc", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (cdv.sfondo >= 100000) {
                    cdv.sfondo = 100000;
                    cdv.Invalida();
                } else if (prog1i < prog1.size()) {
                    if (cdv.selez1 > prog1i) {
                        // Removes at the same index each time, so later tokens shift down; the
                        // count is selez2 − prog1i and the list end stops it.
                        for (int i = prog1i; i < cdv.selez2 && prog1i < prog1.size(); i++) {
                            prog1.remove(prog1i);
                        }
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                    } else {
                        if (prog1i < prog1.size() - 1 && stutti.contains(prog1.get(prog1i))) {
                            if (prog1.get(prog1i + 1).length() > 0) {
                                // delete the last digit of the value
                                if (prog1.get(prog1i + 1).indexOf('R') == -1
                                        && prog1.get(prog1i + 1).indexOf('w') == -1
                                        && prog1.get(prog1i + 1).indexOf('j') == -1
                                        && prog1.get(prog1i + 1).indexOf('Y') == -1
                                        || prog1.get(prog1i + 1).length() <= 1) {
                                    // Example: "12" becomes "1" and a lone "Y" becomes "". With a
                                    // sequence letter the digit before it goes instead: "53Y"
                                    // becomes "5Y".
                                    prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(0, prog1.get(prog1i + 1).length() - 1));
                                } else {
                                    prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(0, prog1.get(prog1i + 1).length() - 2)
                                            + prog1.get(prog1i + 1).charAt(prog1.get(prog1i + 1).length() - 1));
                                }
                            } else if (stuttir.contains(prog1.get(prog1i))) {
                                // A repeat needs its "(" after the value; with fewer tokens
                                // nothing is deleted.
                                if (prog1.size() <= prog1i + 3) {
                                    return;
                                }
                                // Empty body: the command, its value, "(" and ")" are four tokens
                                // at the same index.
                                if (")]".contains(prog1.get(prog1i + 3))) {
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                } else {
                                    // find the matching closing bracket
                                    int lvl = 0;
                                    int i;
                                    // This scans from the token after '(' and counts nested
                                    // brackets. The loop ends one past the bracket that takes the
                                    // level to -1. Example: [r,4,(,a,1,)] with prog1i 0 ends with
                                    // i 6, so i - 1 is 5, the ')'.
                                    // An empty value token is skipped: "" is contained in any string.
                                    for (i = prog1i + 3; i < prog1.size() && lvl > -1; i++) {
                                        if (prog1.get(i).isEmpty()) {
                                            continue;
                                        } else if (")]".contains(prog1.get(i))) {
                                            lvl--;
                                        } else if ("([".contains(prog1.get(i))) {
                                            lvl++;
                                        }
                                    }
                                    if (lvl > -1) {
                                        return;
                                    }
                                    // The closing bracket is removed first, while the indices
                                    // before it are still valid, then the three header tokens.
                                    prog1.remove(i - 1);
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                }
                            } else {
                                prog1.remove(prog1i);
                                prog1.remove(prog1i);
                            }
                            history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                        }
                        // When deleting has left fewer rows than the scrolled list expects, the
                        // list returns to its starting offset 2.
                        if (-cdv.posv + 8 > prog1.size()) {
                            cdv.posv = 2;
                        }
                        cdv.Invalida();
                    }
                }
            }
        }, 513);
        // Copies the tokens from the cursor up to selez2 into clip and shows message 3.
        cdv.pulsante(m1.get("Copia"), "Copia", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (cdv.selez1 >= 0) {
                    clip.clear();
                    for (int i = prog1i; i < cdv.selez2; i++) {
                        clip.add(i - prog1i, prog1.get(i));
                    }
                    cdv.help1 = 3;
                }
            }
        });
        // Inserts clip after the selected command, or at the cursor itself when the selection
        // starts there. Insertion stops if the index would pass the list end. The cursor then
        // moves forward by the clip length and the selection is dropped.
        cdv.pulsante(m1.get("Incolla"), "Incolla", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i == cdv.selez1) {
                    prog1I = 0;
                }
                for (int i = 0; i < clip.size(); i++) {
                    if (prog1.size() < prog1i + prog1I + i) {
                        return;
                    }
                    prog1.add(prog1i + prog1I + i, clip.get(i));
                }
                prog1i += clip.size();
                cdv.selez1 = -1;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                cdv.Invalida();
            }
        }, 513);
        cdv.pulsante(m1.get("Sfondo"), "Sfondo", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // toggles background colour editing
                if (cdv.sfondo >= 100000) {
                    // From 100000 up this leaves editing and keeps the colour. Otherwise it adds
                    // the editing flag.
                    cdv.sfondo = cdv.sfondo % 100000;
                } else {
                    // Adding 100000 keeps the colour digits and marks editing; digit buttons then
                    // extend the colour number.
                    cdv.sfondo += 100000;
                }
            }
        });
        // Toggles the picture-only view by rewriting cdv.tipo: 1048575 − 255 = 0xFFF00, OR 0x14
        // gives 0xFFF14, keeping bit 4 (picture), bit 0x10 (buttons such as this one and Lib) and
        // the balloon bits; pressing again gives 0xFFFFF − 0xFFF14 = 0xEB, OR 0x14 = 0xFF, the
        // starting value.
        cdv.pulsante(m1.get("Mostra"), "Mostra", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                cdv.tipo = 1048575 - cdv.tipo | 0x14;
            }
        }, 16);
        cdv.pulsante(m1.get("Ops"), "Ops", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // Undo needs two snapshots, since the last one is the current state. The one
                // before it is parsed back into the cursor, selection and tokens, and the last one
                // is removed. The redraw comes from scan, because tipo 513 sets mod1.
                if (history.size() >= 2) {
                    // restore the previous snapshot: prog1i prog1I selez1 selez2 commands...
                    String sa3 = history.get(history.size() - 2);
                    String[] sz1 = sa3.split("[ ]");
                    if (history.size() > 1) {
                        history.remove(history.size() - 1);
                    }
                    prog1.clear();
                    prog1i = Integer.parseInt(sz1[0]);
                    prog1I = Integer.parseInt(sz1[1]);
                    cdv.selez1 = Integer.parseInt(sz1[2]);
                    cdv.selez2 = Integer.parseInt(sz1[3]);
                    for (int i = 4; i < sz1.length; i++) {
                        prog1.add(prog1.size(), sz1[i]);
                    }
                    // As in carica, a snapshot ending in a space had an empty last value, which
                    // split drops.
                    if (sa3.length() > 0 && sa3.substring(sa3.length() - 1).equals(" ")) {
                        prog1.add("");
                    }
                    if (-cdv.posv + 8 > prog1.size()) {
                        cdv.posv = 2;
                    }
                }
            }
        }, 513);
        // Requests sharing; onDraw moves shara to 2 after a complete pass and then calls Shara. A
        // request is ignored while another export is pending.
        cdv.pulsante(m1.get("Condividi"), "Condividi", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (shara <= 0) {
                    shara = 1;
                    cdv.Invalida();
                }
            }
        }, 529);
        // Moves the selected block, which starts at prog1iold, the cursor saved before the drop,
        // and ends at selez2, to the drop index now in prog1i. Dropping inside the block only
        // restores the cursor.
        cdv.pulsante(m1.get("Dirz"), "Dirz", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // moves the selected block from prog1iold to prog1i
                if (prog1i < cdv.selez2 && prog1i >= prog1iold) {
                    prog1i = prog1iold;
                    prog1I = prog1Iold;
                } else {
                    // Moving forward: the block is copied to the drop point, then the originals,
                    // still at prog1iold, are removed. Example: [a, 1, d, 90, i, 2], block [a, 1],
                    // drop at 4 gives [d, 90, a, 1, i, 2] with the cursor at 2.
                    if (prog1iold < prog1i) {
                        int i;
                        for (i = 0; i < cdv.selez2 - prog1iold; i++) {
                            prog1.add(prog1i + i, prog1.get(prog1iold + i));
                        }
                        for (i = 0; i < cdv.selez2 - prog1iold; i++) {
                            prog1.remove(prog1iold);
                        }
                        prog1i -= cdv.selez2 - prog1iold;
                        cdv.settaprog1I(prog1i);
                        cdv.selez1 = prog1i + (cdv.selez1 - prog1iold);
                        cdv.selez2 = prog1i + (cdv.selez2 - prog1iold);
                    } else if (prog1iold > prog1i) {
                        int i;
                        for (i = 0; i < cdv.selez2 - prog1iold; i++) {
                            prog1.add(prog1i + i, prog1.get(i * 2 + prog1iold));
                        }
                        for (i = 0; i < cdv.selez2 - prog1iold; i++) {
                            prog1.remove(prog1iold + cdv.selez2 - prog1iold);
                        }
                        cdv.selez1 = cdv.selez1 - prog1iold + prog1i;
                        cdv.selez2 = cdv.selez2 - prog1iold + prog1i;
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
                }
            }
        }, 641);
        // Skin 2 layout: buttons are moved by label, keeping their handlers. Left 200 means twice
        // the view width, which puts the button off screen.
        if (nskin == 2) {
            cdv.pulsante("Spessore", new Rect(10, 70, 28, 6));
            cdv.pulsante("Blocco", new Rect(1, 76, 22, 6));
            cdv.pulsante("Richiama", new Rect(23, 76, 29, 6));
            cdv.pulsante("Sfondo", new Rect(1, 82, 25, 6));
            cdv.pulsante("Svuota", new Rect(26, 82, 26, 6));
            cdv.pulsante("Copia", new Rect(1, 88, 18, 6));
            cdv.pulsante("Incolla", new Rect(19, 88, 20, 6));
            cdv.pulsante("Ops", new Rect(39, 88, 13, 6));
            cdv.pulsante("Mostra", new Rect(1, 94, 25, 6));
            cdv.pulsante("Centra", new Rect(26, 94, 25, 6));
            cdv.pulsante("Avanti", new Rect(38, 70, 21, 6));
            cdv.pulsante("Indietro", new Rect(59, 70, 23, 6));
            cdv.pulsante("+", new Rect(82, 70, 9, 6));
            cdv.pulsante("-", new Rect(91, 70, 9, 6));
            cdv.pulsante("X", new Rect(200, 50, 9, 6));
            cdv.pulsante("/", new Rect(200, 50, 9, 6));
            cdv.pulsante("Ripeti", new Rect(52, 76, 21, 6));
            cdv.pulsante("Colore", new Rect(52, 82, 21, 6));
            cdv.pulsante("Riempi", new Rect(152, 82, 21, 6));
            cdv.pulsante("Destra", new Rect(52, 88, 21, 6));
            cdv.pulsante("Sinistra", new Rect(51, 94, 23, 6));
            cdv.pulsante("Curva", new Rect(200, 50, 6, 6));
            cdv.pulsante("Canc", new Rect(83, 94, 17, 6));
            cdv.pulsante("Casa", new Rect(200, 50, 17, 6));
            cdv.pulsante("Sin", new Rect(200, 50, 17, 6));
            cdv.pulsante("Fibonacci", new Rect(200, 50, 17, 6));
            cdv.pulsante("Random", new Rect(200, 50, 17, 6));
            cdv.pulsante("Vai al punto", new Rect(200, 50, 17, 6));
            cdv.pulsante("Crea punto", new Rect(200, 50, 17, 6));
            cdv.pulsante("1", new Rect(73, 76, 9, 6));
            cdv.pulsante("2", new Rect(82, 76, 9, 6));
            cdv.pulsante("3", new Rect(91, 76, 9, 6));
            cdv.pulsante("4", new Rect(73, 82, 9, 6));
            cdv.pulsante("5", new Rect(82, 82, 9, 6));
            cdv.pulsante("6", new Rect(91, 82, 9, 6));
            cdv.pulsante("7", new Rect(73, 88, 9, 6));
            cdv.pulsante("8", new Rect(82, 88, 9, 6));
            cdv.pulsante("9", new Rect(91, 88, 9, 6));
            cdv.pulsante("0", new Rect(74, 94, 9, 6));
        } else if (nskin == 1) {

            // Skin 1 layout, rows built from right to left with x reduced by each width; row
            // heights are 4, 6 or 8 percent.
            int h, x, x0;

            int selx=100;
            int sely=66;
            x = selx;x0 = 0;h = 4;
            String label="/";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="X";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="-";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="+";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            x=selx;sely+= h;h = 6;

            label="0";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="9";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="8";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="7";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="6";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="5";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="4";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="3";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="2";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));
            label="1";x-=10;
            cdv.pulsante(label, new Rect(x, sely, 10, h));

            selx=100;sely+= h;h = 4;label = "Destra";x=selx - 20;
            cdv.pulsante(label, new Rect(x, sely, 20, h), label, Color.BLACK, Color.LTGRAY);
            label = "Sinistra";x-=20;
            cdv.pulsante(label, new Rect(x, sely, 20, h), label, Color.BLACK, Color.LTGRAY);
            // Widths from tradlungt follow the translated label. Example in Italian: Curva is 15
            // wide, so x = 45; Indietro is 19, so x = 26; Avanti then spans from 0 to 26.
            label = "Curva";x=60-tradlungt(label);
            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(128, 200, 255));
            label = "Indietro";x-=tradlungt(label);
            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(128, 200, 255));
            label = "Avanti";
            // Rect(x0, sely, x, h) uses x as the width, so Avanti fills the space left of the
            // buttons already placed.
            cdv.pulsante(label, new Rect(x0, sely, x, h), label, Color.BLACK, Color.rgb(128, 200, 255));

            selx=100;sely+= h;h = 4;label = "Vai al punto";x=selx- tradlungt(label);

            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(192, 192, 64));
            label = "Crea punto";x-=tradlungt(label);
            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(192, 192, 64));
            label = "Casa";
            cdv.pulsante(label, new Rect(x0, sely, x, h), label, Color.BLACK, Color.LTGRAY);


            selx=100;sely+= h;h = 4;
            label="Riempi";x=selx-30;
            cdv.pulsante(label, new Rect(x, sely, 30, h),label, Color.BLACK, Color.rgb(172, 172, 200));
            label="Colore";x-=20;
            cdv.pulsante(label, new Rect(x, sely, 20, h),label, Color.BLACK, Color.rgb(200, 172, 172));
            label="Sfondo";x-=30;
            cdv.pulsante(label, new Rect(x, sely, 30, h));
            label="Ripeti";x-=20;
            cdv.pulsante(label, new Rect(x, sely, 20, h),label, Color.WHITE, Color.rgb(70, 50, 180));
            selx=100;sely+= h;h = 4;
            label="Random";x=selx-20;
            cdv.pulsante(label, new Rect(x, sely, 20, h));
            label="Fibonacci";x-=25;
            cdv.pulsante(label, new Rect(x, sely, 25, h));
            label="Sin";x-=15;
            // The three-argument form shows "sin" as text with the default colours.
            cdv.pulsante(label, new Rect(x, sely, 15, h),"sin");
            label="Primi";x-=18;
            cdv.pulsante(label, new Rect(x, sely, 18, h));
            label="Spessore";x-=22;
            cdv.pulsante(label,new Rect(x,sely,22,h), label,Color.BLACK,Color.LTGRAY);
            selx=100;sely+= h;h = 8;
            label="Canc";x=selx-20;
            cdv.pulsante(label, new Rect(x, sely, 20, h),label, Color.WHITE, Color.DKGRAY);

            label="Richiama";x-=40;
            // Block buttons take half of the 8% row height, with longer display texts; Canc uses
            // the full height beside them.
            cdv.pulsante(label, new Rect(x, sely, 40, h/2), "Richiama blocco", Color.BLACK, Color.rgb(255, 200, 127));
            label="Blocco";x-=40;
            cdv.pulsante(label, new Rect(x, sely, 40, h/2),"Crea blocco", Color.WHITE, Color.rgb(70, 50, 180));

            // The last row starts halfway into the 8% row, under the two block buttons.
            selx=80;sely+= h/2;h = 4;
            label="Ops";x=selx-20;
            cdv.pulsante(label, new Rect(x, sely, 20, h),label, Color.WHITE, Color.DKGRAY);
            label="Mostra";x-=20;
            cdv.pulsante(label, new Rect(x, sely, 20, h));
            label="Centra";x-=20;
            cdv.pulsante(label, new Rect(x, sely, 20, h));
            label="Svuota";x-=20;
            cdv.pulsante(label, new Rect(x, sely, 20, h), label,Color.WHITE, Color.DKGRAY);




        }
    }
	
	/**
	 * Routes touches to the view. Touches are handled only with no message open or in help mode
	 * 10; any other touch-up just closes the message. Down classifies the point with scan, move
	 * scrolls the list, pans or pinch-zooms, and up runs the button, selects a row or drops a
	 * dragged button onto the list. It returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		int gp = e.getPointerCount();
		int x,y;
		int i2;
		
		// % 8 keeps the action code without the pointer index bits, so a second finger's down and
		// up arrive as ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch(e.getAction() % 8) {

		case MotionEvent.ACTION_DOWN:
	    	
    		if (cdv.help1 == 10 || cdv.help1 == 0) {
    			x = (int)e.getX(0);
    			y = (int)e.getY(0);
    			oldposv = -999;
    			// Called with ok1 and ok2 false, scan only hit-tests: 0 is the drawing area, 1 a
    			// button, 2 a list row.
    			i2 = cdv.scan(x,y,false,false);
    			switch (i2) {
				// Drawing area: both finger points start at the touch, ready for pan or pinch.
				case 0:
					oposx1 = x;
					oposy1 = y;
					oposx2 = x;
					oposy2 = y;
					cdv.Invalida();
		            break;
				// Button: the marker stops panning and tells touch-up to run the button; oposx2 −1
				// hides the drag preview until the finger moves.
				case 1:
					oposx1 = -999999;
					oposx2 = -1;
					oposy2 = -1;
		            break;
				// List row: coordinates are stored negated, marking a list drag, and oldposv
				// records the scroll at the start.
				case 2:
					oldposv = cdv.posv;
					oposx1 = -x;
					oposy1 = -y;
					oposx2 = -x;
					oposy2 = -y;
					cdv.modificashot = true;
					cdv.Invalida();
		            break;
				}
		    }
	        break;
		case MotionEvent.ACTION_UP:
    		if (cdv.help1 == 0 || cdv.help1 == 10) {
				x = (int)e.getX(0);
    			y = (int)e.getY(0);
	            // A list drag that changed the scroll is not a tap and runs no button; it ends
	            // background editing.
	            if (oldposv != cdv.posv && oposx1 != -999999) cdv.sfondo = cdv.sfondo % 100000;
	            else {
		            // Otherwise scan runs again with ok1 true when the list did not scroll, so a
		            // row tap selects, and ok2 true when the touch began on a button, so the
		            // button under the finger runs. If the finger was released away from any
		            // button while an insertion line was showing, the pressed button is dropped
		            // there.
		            if (cdv.scan(x,y,oldposv == cdv.posv, oposx1 == -999999) != 1 && cdv.touchini != null && cdv.inspos != -1) {
		            	// Droppable buttons (bit 0x80) run with the cursor moved to the drop index
		            	// and length 0, so their insertion lands there; the old cursor is kept for
		            	// Dirz. Other buttons only end background editing.
		            	if ((cdv.touchini.tipo & 0x80) > 0) {
			            	prog1iold = prog1i;
			            	prog1Iold = prog1I;
			            	prog1i = cdv.inspos;
			            	prog1I = 0;
			        		cdv.touchini.fnz.esegui();
			        		if (cdv.touchini.mod1) cdv.modificato = true;
		            	} else cdv.sfondo = cdv.sfondo % 100000;
		            }
	            	cdv.Invalida();
	            }       	            
	            // Resets touch tracking; inchold keeps the list scale as the base for the next
	            // horizontal drag.
	            oposx1 = -999999;
	            cdv.touchini = null;
	            cdv.inchold = cdv.inch;
	            
	    	}
			else {
				// Any touch-up while a message panel is shown closes it.
				cdv.help1 = 0;
				cdv.Invalida();
			}
	        break;
		case MotionEvent.ACTION_MOVE:
    		if (cdv.help1 == 0 || cdv.help1 == 10) {
				x = (int)e.getX(0);
    			y = (int)e.getY(0);
        		int x2, y2;
        		// With one finger the second point equals the first, so the pinch distance is 0
        		// and only panning applies.
        		if (gp > 1) {
        			x2 = (int)e.getX(1);
        			y2 = (int)e.getY(1);
        		} else { 
        			x2 = x;
        			y2 = y;
        		}
        		if (oposx1 != -999999) {
    	            // A negative oposy1 marks a list drag; with more fingers the list is left
    	            // alone.
    	            if (oposy1 < 0) {
    	            	if (gp > 1) break;
    	                // Row height in pixels for the current list scale. Example: width 1080 and
    	                // inch 12 give 36·1080/20/24 = 81, so every 81 px of vertical drag scrolls
    	                // one row and every 81 px of horizontal drag changes inch by one.
    	                int incdd = 36 * cdv.width / 20 / (36 - cdv.inch);
    	                cdv.posv = oldposv + ((oposy1 + y) / incdd);
    	                // Scrolling is capped at 22 rows down and the scale kept within −4..22, so
    	                // 36 − inch stays positive.
    	                if (cdv.posv > 22) cdv.posv = 22;
    	                cdv.inch = cdv.inchold + ((oposx1 + x )/ incdd);
    	                if (cdv.inch > 22) cdv.inch = 22;
    	                if (cdv.inch < -4) cdv.inch = -4;
    	                cdv.Invalida1();	        
    	            } else { // Zoom
    	            	// The zoom factor is the current distance between the fingers divided by
    	            	// the previous one; it is applied only with two fingers.
    	            	float zo1 = ((float)Math.sqrt((x - x2) * (x - x2) 
    	            			+ (y - y2) * (y - y2))) / ((float)Math.sqrt((oposx1 - oposx2) * (oposx1 - oposx2)
        	            		+ (oposy1 - oposy2) * (oposy1 - oposy2)));
        	            // Pan follows the midpoint of the fingers; with two fingers the pan is
        	            // also scaled by the zoom factor, and zdx stays between 1 and 10000000.
        	            cdv.zposx += (x + x2) / 2 - (oposx1 + oposx2) / 2;
        	            cdv.zposy += (y + y2) / 2 - (oposy1 + oposy2) / 2;
        	            if (gp > 1) {
				        	cdv.zposx = (int)(cdv.zposx * zo1);
        	            	cdv.zposy = (int)(cdv.zposy * zo1);
	    				}
        	            if (gp > 1) {
    				        cdv.zdx *= zo1;
    				        cdv.zdx = Math.max(1.0f, Math.min(cdv.zdx, 10000000.0f));
        	            }
        	            // The current points become the base for the next move event.
        	            oposx1 = x;              
        	            oposy1 = y;
        	            oposx2 = x2;
        	            oposy2 = y2;
        	            cdv.Invalida();
    	            }
        		} else if (cdv.touchini != null && (cdv.touchini.tipo & 0x80) > 0) {
		            oposx2 = x2;
		            oposy2 = y2;
            		cdv.Invalida1(); 
        		}
    		}
	    break;
	    case MotionEvent.ACTION_POINTER_DOWN:
    		// Pinch tracking starts, as the other touches, outside help mode or in help mode 10,
    		// and with at most two fingers.
    		if ((cdv.help1 != 0 && cdv.help1 != 10) || gp > 2) break;
	    	oposx1 = (int)e.getX(0);
            oposy1 = (int)e.getY(0);
            oposx2 = (int)e.getX(1);
            oposy2 = (int)e.getY(1);
            break;
	    case MotionEvent.ACTION_POINTER_UP:
    		if ((cdv.help1 != 0 && cdv.help1 != 10) || gp > 2) break;
    		// The pointer index bits tell which finger lifted: nonzero means the second, so
    		// tracking continues on the first; otherwise it continues on the second. Both points
    		// are set to the remaining finger so the next move pans instead of jumping.
    		if ((e.getAction() & 0xf00) > 0) {     
        		oposx1 = (int)e.getX(0);
	            oposy1 = (int)e.getY(0);
	            oposx2 = (int)e.getX(0);
	            oposy2 = (int)e.getY(0);
        	} else {
    			oposx1 = (int)e.getX(1);
	            oposy1 = (int)e.getY(1);
	            oposx2 = (int)e.getX(1);
	            oposy2 = (int)e.getY(1);
	        }
	        break;
		}
		return false;
	}

    
	/**
	 * The drawing surface. It owns the turtle state and the interpreter disegna, the segment list
	 * ang1 and the two off-screen bitmaps, the buttons and list rows used for hit-testing, and a
	 * Handler that drives redraws: each onDraw posts INVALIDATE 30 ms later, which either
	 * invalidates again or, when nothing changed, waits longer. Many fields are read and written
	 * by the activity's button handlers too.
	 */
	public class CDV extends View {
	    
		Paint paint = new Paint();

		String testo;
		/**
		 * Bounding box of all segment end points in turtle units, computed in onDraw and reused by
		 * svg.
		 */
		Rect margini;
		Typeface type1;
		/**
		 * Rectangle of the button touched in help mode, target of the help balloon's pointer line.
		 */
		Rect aiutor;
		POS angpost;
		POS angpre;
		/**
		 * Turtle position in turtle units and heading in degrees; y grows downward, so heading 270
		 * moves up the screen.
		 */
		int posx,posy,posa;
		int iposx;
		int iposy;
		/**
		 * incd2 and incd are the row height and unit width in pixels; onDraw sets them for the
		 * list and then for the buttons, and avanti and curva multiply distances by incd as it
		 * stands when disegna runs.
		 */
		int incd2;
		int width,height;
		int incd,ed1t,delay;
		/**
		 * Current pen and fill colours as ARGB.
		 */
		int colore,coloref;
		/**
		 * Handler of the UI thread that runs INVALIDATE, CLICK and the delayed actions posted by
		 * tra.
		 */
		Handler mh;
		/**
		 * Interpreter stacks: fn maps block numbers (y) to the index of their "(" (x); xy is the
		 * loop and call stack, where a repeat frame holds its "(" index, the remaining count y and
		 * the start count z, and a call frame has y −2 and the return index.
		 */
		List<XY> fn;
		List<XY> xy;
		/**
		 * Pan in pixels and zoom factor for the picture.
		 */
		int zposx,zposy;
		float zdx;
		/**
		 * Two bitmaps of screen size; every segment is drawn into both, and nbit selects the one
		 * shown when a pass is complete.
		 */
		Bitmap bm1[];
		Canvas canvas1[];
		int nbit = 0;
		/**
		 * Scratch colour converter for digit colour codes.
		 */
		RGBA colora;
	    long time1;
		/**
		 * pathf gathers all segments with the same fill code into one polygon; pathp holds one
		 * curved segment.
		 */
		Path pathf;
		Path pathp;
		/**
		 * Button hit by the last executing scan; the help and tutorial handlers read it.
		 */
		PULSANTE touch;
		FN click = null;
		/**
		 * Fill code of the path being gathered in onDraw, 8 for none.
		 */
		int fill2 = 8;
		/**
		 * 0 no message, 1 to 5 the message panel to show, 10 help mode in which buttons are
		 * explained instead of run.
		 */
		int help1 = 0;
		/**
		 * Row offset of the command list; a row is drawn at incd2·(posv + 1).
		 */
		int posv = 2;
		/**
		 * Sum zdx + zposx + zposy seen at the end of the last pass; a different value starts
		 * another pass, and Invalida sets 0 to force one.
		 */
		float oldz = 0.0f;
		/**
		 * p1 is the interpreter's token index, reset to 0 to start over; p2 counts executed
		 * commands, used for the per-call budget.
		 */
		int p1 = 0;
		int p2 = 0;
		int incr = 0;
		/**
		 * Positions saved by "P", keyed by number; z holds the heading.
		 */
		Map<String,XY> savepos = new HashMap<>();
		/**
		 * Segments produced by disegna in order.
		 */
		public List<POS> ang1 = new ArrayList<>();

		/**
		 * Integer triple used as loop or call frame, block entry and saved position.
		 */
		class XY {
			int x; 	int y; int z;
			/**
			 * z copies the starting count, so z − y is the number of completed iterations.
			 */
			XY(int x, int y) { this.x=x; this.y=y; this.z=y; }
			XY(int x, int y, int z) {   this.x=x; this.y=y; this.z=z; }
		}
		/**
		 * Sets paint defaults, the typeface and the starting turtle state; the bm1 entries stay
		 * null until inizio allocates them with the view size.
		 */
		public CDV(Context context) {
			super(context);
	    	paint.setStrokeWidth(10);
	    	paint.setColor(Color.BLACK);
	    	type1 = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
	        paint.setTypeface(type1);
	        testo = "";
	        margini = new Rect();
		    posx = 10;
		    posy = 10;
		    // Heading 270 points up on screen.
		    posa = 270;
		    incd = 10;
		    ed1t = 0;
		    delay = 200;
		    colore = Color.BLACK;
	    	coloref = Color.BLACK;
		    mh = new Handler();
		    zposx = 90;
		    zposy = 90;
		    zdx = 1.0f;
		    bm1 = new Bitmap[2];
		    canvas1 = new Canvas[2];
		    colora = new RGBA(0,0,0,0);
	     	pathf = new Path();
		 	pathp = new Path();
		 	fill2 = 8;
		}
		
		/**
		 * List scale: larger values make rows bigger, since 36 − inch divides the screen. inchold
		 * is its value at the start of a drag.
		 */
		int inch = 12;
		int inchold = 12;
		/**
		 * Token index where a dragged button would be inserted, −1 when none; onDraw recomputes it
		 * each frame.
		 */
		int inspos = -1;
		/**
		 * Button under the finger at touch start, cleared at touch-up.
		 */
		PULSANTE touchini = null;
		/**
		 * Pen and fill colour codes; 8 means pen off or no fill.
		 */
		int coloren = 0;
		int colorefn = 0;
		/**
		 * Selected token range, from selez1 to selez2 exclusive; −1 means no selection, and scan
		 * sets −2 after running a button.
		 */
		int selez1 = 0;
		int selez2 = 0;
		boolean binv = false;

		/**
		 * Period of the Sin modifier in loop steps, set by "W"; 40 by default. limite is lowered
		 * by onDraw when a drawing chunk takes over 2 seconds.
		 */
		int periodo = 40;
		int limite = 200000;

		/**
		 * Visibility mask: a button is drawn and can be hit only if its tipo shares a bit with
		 * this. Bit 4 enables the picture layer, bit 8 the command list, bit 1 the skin 0
		 * keyboard; Mostra switches between 0xFF and 0xFFF14.
		 */
		int tipo = 255;
		/**
		 * Background colour code; 100000 is added while the colour is being edited, so % 100000
		 * gives the colour.
		 */
		int sfondo = 7;

		/**
		 * Creates a button visible with bit 1 only.
		 */
		public void pulsante(Rect r1,String s1,FN fnz1) {
			pulsante(r1, s1, fnz1, 1);
		}
		/**
		 * Moves an existing button found by label, keeping its handler, tipo and mod1, and resets
		 * its colours. The percent rectangle is converted in place to pixels, with right and
		 * bottom read as width and height. uccidi tells the handler about the replacement, so
		 * handlers that stored the button, like the digit keys, read the new one. A label that is
		 * not registered changes nothing.
		 */
		public void pulsante(String s1,Rect r1) {
			r1.top = (r1.top) * height / 100;
			r1.bottom = r1.top + ((r1.bottom) * height / 100);
			r1.left = (r1.left) * width / 100;
			r1.right = r1.left + ((r1.right) * width / 100);
			for (int i = 0; i < pulsanti.size();i++) if (pulsanti.get(i).f1.equals(s1)) {
				PULSANTE pa1 = new PULSANTE(r1,s1,pulsanti.get(i).fnz,pulsanti.get(i).tipo,pulsanti.get(i).mod1);
				pa1.c1 = Color.BLACK;
				pa1.c2 = Color.WHITE;
				pulsanti.get(i).fnz.uccidi(pa1);
				pulsanti.set(i, pa1);
				break;
			}
		}
		/**
		 * Same, with a display text shown by skins 1 and 2 and text and fill colours.
		 */
		public void pulsante(String s1,Rect r1,String s2,int c1,int c2) {
			r1.top = (r1.top) * height / 100;
			r1.bottom = r1.top + ((r1.bottom) * height / 100);
			r1.left = (r1.left) * width / 100;
			r1.right = r1.left + ((r1.right) * width / 100);
			for (int i = 0; i < pulsanti.size();i++) if (pulsanti.get(i).f1.equals(s1)) {
				PULSANTE pa1 = new PULSANTE(r1,s1,pulsanti.get(i).fnz,pulsanti.get(i).tipo,pulsanti.get(i).mod1,s2);
				pa1.c1 = c1;
				pa1.c2 = c2;
				pulsanti.get(i).fnz.uccidi(pa1);
				pulsanti.set(i, pa1);
				break;
			}			
		}
		public void pulsante(String s1,Rect r1,String s2) {
			pulsante(s1,r1,s2,Color.BLACK,Color.WHITE);
		}
		/**
		 * Creates a button, or replaces the one with the same label in place, so the drawing order
		 * stays. Bit 0x200 of tipo is split off into mod1: 513 becomes tipo 1 with mod1 true.
		 */
		public void pulsante(Rect r1,String s1,FN fnz1,int tipo) {
			r1.top = (r1.top * height / 100);
			r1.bottom = r1.top + ((r1.bottom) * height / 100);
			r1.left = (r1.left) * width / 100;
			r1.right = r1.left + ((r1.right) * width / 100);
			boolean mod2 = (tipo & 0x200) > 0;
			tipo &= ~0x200;
			PULSANTE pa1 = new PULSANTE(r1, s1, fnz1, tipo, mod2);
			pa1.c1 = Color.BLACK;
			pa1.c2 = Color.WHITE;
			fnz1.uccidi(pa1);
			for (int i = 0; i < pulsanti.size(); i++) if (pulsanti.get(i).f1.equals(s1)) {
				pulsanti.set(i, pa1);
				return;
			}
			pulsanti.add(pa1);
		}
		public void registraclick(FN fni) {
			// A CLICK still pending from an earlier touch must not reach the new handler.
			mh.removeCallbacks(CLICK);
			click = fni;
		}
		boolean modificato = true;
		boolean modificashot = false;
		
		int pinvalidate = 0;
		int ww1 = 0;
		/**
		 * pinvalidate: 0 redraw at the next INVALIDATE, 1 idle, 2 redraw only the overlay over the
		 * finished bitmap.
		 */
		public void InvalidaNO() {
			this.pinvalidate = 0;
		}
		/**
		 * Requests a full redraw and resets oldz, which makes onDraw run one more pass at the end.
		 */
		public void Invalida() {
			this.oldz = 0;
			this.pinvalidate = 0;
		}
		/**
		 * Requests a redraw that shows the finished bitmap without continuing the pass, used while
		 * the list scrolls or a button is dragged.
		 */
		public void Invalida1() {
			this.oldz = 0;
			this.pinvalidate = 2;
		}
		/**
		 * Restarts the interpreter from the first token and marks the picture as changed.
		 */
		public void InvalidaDraw() {
	        p1 = 0;
			modificato = true;
		}
		/**
		 * Redraw tick posted by onDraw. When the picture changed or a redraw was requested it
		 * calls invalidate, whose onDraw posts the next tick; otherwise it reposts itself after
		 * tempomod ms. tempomod grows by itself − 29 each run: 30, 31, 33, 37, 45, 61, 93, 157,
		 * 285, then 300.
		 */
		Runnable INVALIDATE = new Runnable() {
			@Override
			public void run() {
				// Stops the chain while paused; onResume calls invalidate to start it again.
				if (tpause) return;
				if (modificato) {
					pinvalidate = 1;
					invalidate();
				}
				if (pinvalidate == 2) {
					pinvalidate = 1;
					invalidate();
				}
				else if(pinvalidate == 0) {
					pinvalidate = 1;
					invalidate();
				}
				else tra(tempomod, INVALIDATE);
				tempomod += tempomod - 29;
				if (tempomod > 300) tempomod = 300;
			}
		};
		/**
		 * Delivers a delayed null call to the registered click handler, letting help and tutorial
		 * balloons react after scan has recorded the touched button.
		 */
		Runnable CLICK = new Runnable() {
			@Override
			public void run() {
				if (click != null) click.uccidi(null);
			}
		};
		
		/**
		 * Sets prog1I to the token count of the command at an index: 3 for r and F (letter, value,
		 * "("), 2 for other value commands, 1 for a closing bracket, 0 otherwise or out of range.
		 * Because contains is a substring test, an empty value token counts as 3.
		 */
		public void settaprog1I(int prog1ii) {
			prog1I = 0;
			if (prog1ii >= 0 && prog1ii < prog1.size()) {
				String pg11 = prog1.get(prog1ii);
				if (stuttir.contains(pg11)) prog1I = 3;
				else if (stutti.contains(pg11)) prog1I = 2;
				else if (")]".contains(pg11)) prog1I = 1;
				else prog1I = 0;
			}	
		}
		/**
		 * Hit test for touches. Buttons visible under tipo come first: with ok2 and outside help
		 * mode the button runs, its handler gets uccidi(null), the selection marker becomes −2 and
		 * a mod1 button restarts drawing; in help mode only aiutor and touch are set. A button hit
		 * returns 1. Then list rows: without ok1 a hit returns 2, with ok1 it moves the cursor or
		 * extends the selection. Nothing hit returns 0.
		 */
		public int scan(int x,int y,boolean ok1,boolean ok2) {
			// Each scan schedules CLICK for the registered balloon handler 300 ms later;
			// registraclick cancels a pending one when the handler changes.
			if (click != null) tra(300, CLICK);
			touch = null;
			for (int i = 0; i < pulsanti.size(); i++) if ((pulsanti.get(i).tipo & tipo) > 0) {
				PULSANTE p1 = pulsanti.get(i);
				if (p1.r1.contains(x, y)) {
			    	if (ok2) {
			    		if (help1 != 10) {
			    			p1.fnz.esegui();
				    		// Buttons with bit 0x10 or 0x80 end background editing, except Sfondo
				    		// itself.
				    		if (((pulsanti.get(i).tipo & 0x90) > 0) && !pulsanti.get(i).f1.equals("Sfondo")) sfondo = sfondo % 100000;
				    		if (history.size() > 20) history.remove(0);
			    			p1.fnz.uccidi(null);
			    			selez1 = -2;
			        		if (p1.mod1 && sfondo < 100000) modificato = p1.mod1;
			        		if (this.modificato) this.InvalidaDraw();
			    		} else aiutor = p1.r1;
			        	touch = p1;
			    	}
		        	touchini = p1;
		        	return 1;
				}					
			}
			for (int i = 0; i < sel1.size(); i++) {
				SELEZ p1 = sel1.get(i);
				if (p1.r1.contains(x, y)) {
	        		if (!ok1) return 2;
	        		// A second tap below a command selected at the cursor extends the selection to
	        		// a whole unit: the walk from the cursor counts bracket depth, ending the
	        		// selection at the ")" that closes an enclosing bracket, or at the first
	        		// balanced point at least three tokens past the tapped command.
	        		if (selez1 == prog1i) {
		        		if (prog1i < p1.id) {
		        			selez1 = p1.id;
		        			int tt = 0,iz = prog1i;
		        			for (; iz < prog1.size(); iz++) {
		        				if (prog1.get(iz).equals("(")) tt++;
		        				else if (prog1.get(iz).equals(")")) tt--;
		        				if (tt < 0) {
		        					selez1 = iz-2;
		        					if (selez1 < prog1.size() - 1 && prog1.get(selez1+1).equals(")")) selez1++;
		        					selez2 = iz;
		        					if (selez1 == prog1i) {
		        						prog1i = p1.id;
		        						selez1 = p1.id;
		        					}
		        					break;
		        				}
		        				if (iz >= selez1 + 3 && tt == 0) {
		        					if (iz == selez1 + 3) {
		        						if (!prog1.get(iz).equals(")")) {
		        							selez1 = iz - 3;
		        							selez2 = iz-1;
		        						} else {
		        							selez1 = iz-1;
		        							selez2 = iz;
		        						}
		        					} else {
		        						selez1 = iz;
		        						selez2 = iz+1;
		        					}
		        					break;
		        				}	
		        			}
		        			// Reaching the end selects up to the end of the list.
		        			if (iz == prog1.size()) {
			        			selez1 = iz;
		        				selez2 = iz;
		        			}
		        			// prog1I then spans from the cursor to the end of the selection, so
		        			// insert buttons place their command after the whole selection.
		        			settaprog1I(selez1);
		        			prog1I += selez1-prog1i;
		        			return 2;
		        		} else prog1i = p1.id;
	        		} else prog1i = p1.id;
					// Plain tap: the tapped command becomes the cursor and the selection. Example:
					// tapping "d" in [a, 1, d, 90] gives prog1i 2, prog1I 2, selez1 2 and selez2
					// 4.
					settaprog1I(prog1i);
        			selez1 = prog1i;
        			selez2 = prog1i + prog1I;
    				return 2;
				}					
			}
			return 0;
		}
		/**
		 * Creates the two bitmaps at the first call with a known size and resets the turtle to
		 * home, heading 270, with no segments.
		 */
		public void inizio() {
			if (bm1[0] == null) {
				// RGB_565 has no alpha channel, so the saved and shared PNGs are opaque.
				bm1[0] = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				bm1[1] = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				canvas1[0] = new Canvas(bm1[0]);
				canvas1[1] = new Canvas(bm1[1]);
				nbit = 0;
			}
			posx = iposx;
			posy = iposy;
			ang1.clear();
			posa = 270;
			oldposa = 270;
		}
		/**
		 * Runs when the view gets its size: stores it, resets the turtle and rebuilds all buttons,
		 * which need the size for their pixel rectangles. Only the first time (old width 0) it
		 * records the loaded picture as the first undo snapshot and opens the tutorial or a tip.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			width = w;
			height = h;
			inizio();
			addpulsanti(lingua);
			if (oldw > 0) return;
			// il disegno caricato all'avvio e' la prima voce della storia, che Ops puo' ridare
			history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + TextUtils.join(" ", prog1));
			// al primo avvio il tutorial, poi ad ogni avvio il prossimo consiglio
			if (maiavviato) {
				// Tutorial handler. It stores the balloon at creation; later null calls come from
				// CLICK after each touch and pick the next step from the program text.
				FN fn1 = new FN() {
					PULSANTE p11 = null;

					@Override
					public void esegui() {}

					@Override
					public boolean uccidi(PULSANTE p1) {
						if (p1 != null) {
							p11 = p1;
						} else if (touch == p11) {
							// toccando il fumetto: dal saluto si comincia, dal quadrato si chiude
							if (p11.f1.equals("hmx1")) p11.f1 = "hmx2";
							else if (p11.f1.equals("hmx4")) {
								registraclick(null);
								pulsanti.remove(p11);
							}
						} else if (touch != null && !p11.f1.equals("hmx1")) {
							// il passo segue il programma: Avanti 1, Destra 90, poi Ripeti 4 intorno
							String s1 = TextUtils.join(" ", prog1);
							// Example: after Avanti the program is "a " and "a 1" starts with it,
							// giving step 2; "a 1" is a prefix of "a 1 d 90" and gives step 5; "a
							// 2" matches nothing and gives step 3, the hint to delete; "r 4 ( a 1
							// d 90 )" gives step 4.
							p11.f1 = s1.equals("r 4 ( a 1 d 90 )") ? "hmx4" : s1.equals("a 1 d 90") || s1.equals("r  ( a 1 d 90 )") ? "hmx6"
									: s1.startsWith("a 1") && "a 1 d 90".startsWith(s1) ? "hmx5" : "a 1".startsWith(s1) ? "hmx2" : "hmx3";
						}
						Invalida();
						return false;
					}
				};
				registraclick(fn1);
				// tipo 65537 is 0x10001, the tutorial balloon style visible with bit 1, placed at
				// 25% left and 8% top, 52 wide and 30 high.
				pulsante(new Rect(25, 8, 52, 30), "hmx1", fn1, 65537);
			} else {
				if (!itaeng.containsKey(".tips."+ntips)) ntips=0;
				// tipo 196609 is 0x30001, the info balloon style visible with bit 1.
				pulsante(new Rect(30, 40, 70, 20), ".tips." + ntips, new FN() {
					PULSANTE p11 = null;

					@Override
					public void esegui() {}

					@Override
					public boolean uccidi(PULSANTE p1) {
						// toccando il consiglio si chiude
						if (p1 != null) p11 = p1;
						else pulsanti.remove(p11);
						return false;
					}
				}, 196609);
			}
		}
		/**
		 * Index of the next segment to paint; 0 starts a new pass that clears the bitmaps.
		 */
		int iter = 0;
		/**
		 * Buttons in drawing and hit-testing order.
		 */
		List<PULSANTE>  pulsanti = new ArrayList<>();
		List<SELEZ>  sel1 = new ArrayList<>();
		/**
		 * plength counts commands that add segments; aiuto holds the help text shown in the help
		 * balloon.
		 */
		int plength = 0;
		String aiuto = "";

		/**
		 * Converts colour codes made of decimal digits. A digit i from 0 to 7 is a colour whose
		 * bits select red (4), green (2) and blue (1) at full strength; 8 stands for transparent;
		 * a multi-digit code mixes its digits.
		 */
		class RGBA {
			int r;
			int g;
			int a;
			int b;

			RGBA(int r1, int g1, int b1, int a1) {
				r = r1;
				g = g1;
				a = a1;
				b = b1;
			}

			// Blends the current colour towards the colour encoded by the last digit (8 = fade alpha)
			public void mix(int n) {
				// Example: starting from blue (0, 0, 255, 255), digit 4 gives r (0 + 255)/3 = 85,
				// g 0, b (510 + 0)/3 = 170, a 255.
				int i = n % 10;
				if (i == 8) {
					a = a * 2 / 3;
				} else {
					r = (r * 2 + i / 4 * 255) / 3;
					g = (g * 2 + i / 2 % 2 * 255) / 3;
					b = (b * 2 + i % 2 * 255) / 3;
					a = (a * 2 + 255) / 3;
				}
			}

			/**
			 * Sets the colour of one digit at full strength; 8 gives transparent black.
			 */
			void set1(int n1) {
				int i = n1 % 10;
				if (i == 8) {
					r = 0;
					g = 0;
					b = 0;
					a = 0;
				} else {
					r = i / 4 * 255;
					g = i / 2 % 2 * 255;
					b = i % 2 * 255;
					a = 255;
				}
			}

			/**
			 * Like set1 with the strength n3 per channel, and 9 taken as 0, black.
			 */
			void set2(int n1, int n3) {
				int i = n1 % 10;
				if (i == 9) {
					i = 0;
				}
				if (i == 8) {
					r = 0;
					g = 0;
					b = 0;
					a = 0;
				} else {
					r = i / 4 * n3;
					g = i / 2 % 2 * n3;
					b = i % 2 * n3;
					a = 255;
				}
			}

			/**
			 * Pen and fill colour of a code: the last digit sets the start colour, then each digit
			 * from last to first is mixed in. Example 41: blue from 1, mixing 1 keeps blue, mixing
			 * 4 gives (85, 0, 170). A code of exactly 8 is transparent.
			 */
			public int set(int n) {
				int n2 = n;
				set1(n2);
				if (n2 != 8) {
					for (; n2 > 0; n2 /= 10) {
						mix(n2);
					}
					return Color.argb(a, r, g, b);
				}
				return Color.TRANSPARENT;
			}

			/**
			 * Background colour as "r,g,b" text for svg. The digits are reversed so the first one
			 * entered sets the base colour and the mix runs in entry order; a single digit starts
			 * at half strength 128. Example 7: set2 gives (128, 128, 128), mixing 7 gives (256 +
			 * 255)/3 = 170 per channel, "170,170,170".
			 */
			public String setWrgb(int n) {
				// reverse the digits
				int n2 = 0;
				for (; n > 0; n /= 10) {
					n2 = n2 * 10 + n % 10;
				}
				n = n2;
				if (n < 10) {
					set2(n2, 128);
				} else {
					set2(n2, 255);
				}
				if (n2 != 8) {
					for (; n2 > 0; n2 /= 10) {
						// 9, stored for an entered 0, mixes as black.
						if (n2 % 10 == 9) {
							n = 0;
						} else {
							n = n2;
						}
						mix(n);
					}
					return r + "," + g + "," + b;
				}
				return "0,0,0";
			}

			/**
			 * Same as setWrgb, returned as an opaque colour for the screen.
			 */
			public int setW(int n) {
				// reverse the digits
				int n2 = 0;
				for (; n > 0; n /= 10) {
					n2 = n2 * 10 + n % 10;
				}
				n = n2;
				if (n < 10) {
					set2(n2, 128);
				} else {
					set2(n2, 255);
				}
				if (n2 != 8) {
					for (; n2 > 0; n2 /= 10) {
						if (n2 % 10 == 9) {
							n = 0;
						} else {
							n = n2;
						}
						mix(n);
					}
					return Color.argb(255, r, g, b);
				}
				return Color.TRANSPARENT;
			}
		}

        /**
         * Paints one frame. If the program changed it first runs a chunk of disegna, then fills
         * the background, finds the drawing's bounding box and, with the picture layer on, paints
         * up to 5000 more segments into both bitmaps. When a pass ends it closes the fill, may
         * finish a pending share or save, and adds the turtle. It then draws the command list,
         * header, keyboard, buttons, drag preview and message panel, and posts the next INVALIDATE
         * tick.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int i;
            tempomod=30;

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Antialiasing is on only while an export is pending, so the exported bitmap has
            // smooth lines.
            if(shara>0)
                paint.setAntiAlias(true); 
            else
                paint.setAntiAlias(false); 
            paint.setTypeface(type1);

            Matrix matrix = new Matrix();
            time1 = System.currentTimeMillis();
            if(modificato) {
                // disegna returns true when it stopped on its step budget, so drawing continues
                // next frame, and false when the program ended.
                modificato=disegna();
            }
            long timer = System.currentTimeMillis();
            // A chunk slower than 2 seconds scales limite down in proportion.
            if(timer-time1>2000)
                limite=limite*2000/(int)(timer-time1);

            // progRow is the list row of the cursor: each token in stuttip takes one row.
            int cpos=0;
            int progRow=-1;
            for(i=0;i<prog1.size();i++)
            {
                String element = prog1.get(i);
                if(i==prog1i)
                    progRow=cpos;

                if(stuttip.contains(element))
                    cpos++;
            }

            // background
            paint.setColor(colora.setW(sfondo%100000));
            canvas.drawRect(0,0,width,height, paint);
            paint.setColor(0xff000000);
            paint.setTextSize(incd);


            // The box covers start and end points only, not curve control points.
            for(i=0; i<ang1.size(); i++)
            {
                POS h=ang1.get(i);
                if(i==0) {
                    margini.set(h.sx, h.sy, h.sx, h.sy);
                }
                margini.union(h.sx, h.sy);
                margini.union(h.fx, h.fy);
            }
            // dim is the larger side of the box, at least 10; it divides all screen coordinates,
            // so the drawing keeps the same size on screen whatever its extent in turtle units.
            int dim=Math.abs(margini.width());
            if(Math.abs(margini.height())>dim)
                dim=Math.abs(margini.height());
            if(dim<10) dim=10;
            // Reused for each segment's screen coordinates; with no segments its end is placed at
            // 5/8 of the width and half the height plus the pan, where the turtle is drawn.
            POS seg=new POS(360,480,360,480,0,0,0,0,8);

            if(ang1.size()==0) {
                seg.fx=width*5/8+zposx; seg.fy =height/2+zposy;
                dim=40;
            }

            // Line width follows zoom and the unit incd and is divided by dim like the
            // coordinates.
            paint.setStrokeWidth(zdx*incd*30/dim);
            int lastX=-9999;
            int lastY=0;

            // The picture layer is painted when bit 4 of tipo is on and this is not a quick redraw
            // (pinvalidate 2), which only shows bm1[nbit].
            if((tipo&4)>0 && pinvalidate!=2)
            {
                // A new pass clears both bitmaps with the background colour.
                if(iter==0) {
                    nbit=1-nbit;
                    paint.setColor(colora.setW(sfondo%100000));
                    canvas1[nbit].drawRect(0,0,width,height, paint);

                    nbit=1-nbit;
                    paint.setColor(colora.setW(sfondo%100000));
                    canvas1[nbit].drawRect(0,0,width,height, paint);
                    paint.setColor(0xff000000);
                }
                // During a pass bm1[1 − nbit] is shown; every segment is drawn into both bitmaps.
                canvas.drawBitmap(bm1[1-nbit], 0, 0, paint);

                while (iter<ang1.size()) {
                    POS h;
                    // binv paints the segments in reverse order.
                    if(binv) h = ang1.get(ang1.size()-iter-1);
                    else h = ang1.get(iter);

                    // Screen transform, the same as in svg.
                    seg.sx=(int)((h.sx-margini.centerX())*zdx*width*23/38/dim+width*20/32)+zposx;
                    seg.sy=(int)((h.sy-margini.centerY())*zdx*width*23/38/dim+height*6/16)+zposy;
                    seg.fx=(int)((h.fx-margini.centerX())*zdx*width*23/38/dim+width*20/32)+zposx;
                    seg.fy=(int)((h.fy-margini.centerY())*zdx*width*23/38/dim+height*6/16)+zposy;
                    seg.ix=(int)((h.ix-margini.centerX())*zdx*width*23/38/dim+width*20/32)+zposx;
                    seg.iy=(int)((h.iy-margini.centerY())*zdx*width*23/38/dim+height*6/16)+zposy;

                    // −9999 marks that no segment was painted in this frame yet, so the fill start
                    // falls back to the first segment's start.
                    if(lastX==-9999)
                    {
                        lastX=seg.sx;
                        lastY=seg.sy;
                    }

                    // A change of fill code closes and paints the gathered polygon in its colour
                    // and starts a new one at the current point, unless the new code is 8, no
                    // fill.
                    if(h.colorefn!=fill2) {
                        if(fill2!=8)
                        {
                            // fill final figure
                            paint.setColor(colora.set(fill2));
                            pathf.close();
                            canvas1[nbit].drawPath(pathf, paint);
                            canvas1[1-nbit].drawPath(pathf, paint);
                        }
                        if(h.colorefn!=8)
                        {
                            pathf.reset();
                            pathf.moveTo(lastX, lastY);
                        }
                        fill2=h.colorefn;
                    }

                    // Set Paint
                    if(h.colore!=0) {
                        // The segment's width value w scales the base stroke by (w + 10)/10.
                        paint.setColor(h.colore);
                        paint.setStrokeWidth(zdx*incd*30/dim*(h.w+10)/10);
                    }

                    if(h.colore!=0) {
                        // Control point equal to start means a straight line; otherwise a
                        // quadratic curve is stroked.
                        if(seg.ix==seg.sx && seg.iy==seg.sy) {
                            canvas1[nbit].drawLine(seg.sx,seg.sy, seg.fx,seg.fy, paint);
                            canvas1[1-nbit].drawLine(seg.sx,seg.sy, seg.fx,seg.fy, paint);
                        }
                        else {
                            pathp.reset();
                            pathp.moveTo(seg.sx,seg.sy);
                            pathp.quadTo(seg.ix,seg.iy, seg.fx,seg.fy);                        

                            paint.setStyle(Paint.Style.STROKE);
                            canvas1[nbit].drawPath(pathp,paint);
                            canvas1[1-nbit].drawPath(pathp,paint);
                            paint.setStyle(Paint.Style.FILL);
                        }
                    }

                    // The fill polygon follows the same lines and curves as the strokes.
                    if(fill2!=8)
                    {
                        if(seg.ix==seg.sx && seg.iy==seg.sy)
                            pathf.lineTo(seg.fx,seg.fy);
                        else
                            pathf.quadTo(seg.ix,seg.iy, seg.fx,seg.fy);
                    }
                    lastX=seg.fx;
                    lastY=seg.fy;

                    // draw at most 5000 segments per frame
                    if(iter%5000==4999) {
                        iter++;
                        break;
                    }

                    iter++;
                }

                paint.setColor(0xff000000);
                paint.setAlpha(255);
                paint.setStrokeWidth(incd/8);
                // The turtle bitmap is scaled with the drawing, centred on its point and turned by
                // heading + 90, so the starting heading 270 gives 360, no rotation.
                matrix.setScale(0.2f*zdx*incd/dim, 0.2f*zdx*incd/dim);

                // turtle position and heading
                if(binv) {
                    matrix.postTranslate(seg.sx-zdx*bm.getWidth()/2f*0.2f*incd/dim,seg.sy-zdx*bm.getHeight()/2f*0.2f*incd/dim);
                    matrix.postRotate(posa-90,seg.sx,seg.sy);
                    turtx=seg.sx;turty=seg.sy;
                }
                else {
                    matrix.postTranslate(seg.fx-zdx*bm.getWidth()/2f*0.2f*incd/dim,seg.fy-zdx*bm.getHeight()/2f*0.2f*incd/dim);
                    matrix.postRotate(posa+90,seg.fx,seg.fy);
                    turtx=seg.fx; turty=seg.fy;
                }

                // End of a pass with the program fully run. If zoom or pan changed since the last
                // pass, another pass is scheduled; otherwise a pending share or save moves to its
                // ready state, so it runs after a pass drawn with the final view.
                if(iter>=ang1.size() && !modificato)
                {
                    if(oldz!=zdx+zposx+zposy) {
                        InvalidaNO();
                        oldz=zdx+zposx+zposy;
                    }
                    else if(shara==1) shara=2;
                    else if(shara==3) shara=4;

                    // The last gathered fill polygon is closed and painted.
                    if(fill2!=8)
                    {
                        paint.setColor(colora.set(fill2));
                        pathf.close();
                        canvas1[nbit].drawPath(pathf, paint);
                        canvas1[1-nbit].drawPath(pathf, paint);
                        pathf.reset();
                    }
                    fill2=8;
                    iter=0;

                    // The finished bitmap is shown.
                    canvas.drawBitmap(bm1[nbit], 0,0, paint);
                }
                else {
                    InvalidaNO();
                }
                paint.setAlpha(255);

                // The turtle is painted into the bitmaps only with no export pending, so exported
                // images do not include it.
                if(shara==0) {
                    canvas1[nbit].drawBitmap(bm, matrix, paint);
                    canvas1[1-nbit].drawBitmap(bm, matrix, paint);
                    // The screen has already been given the finished pass, so the turtle goes on it too.
                    canvas.drawBitmap(bm, matrix, paint);
                }

            }
            else {
                canvas.drawBitmap(bm1[nbit], 0, 0, paint);
            }

            paint.setAntiAlias(false); 

            // Exports run after the frame's picture is complete, then the state returns to 0.
            if(shara==2)	{
                Shara(); 
                shara=0;
            }

            if(shara==4) {
                svg();       
                shara=0;
            }

            // List rows are rebuilt below as they are drawn.
            for(i=0; i<sel1.size(); i++)
            {
                sel1.get(i).clear();
            }
            sel1.clear();
            int posv=this.posv;
            paint.setTextSize(incd*7/8);
            // After a button that changes the program, the list scrolls so the cursor row stays at
            // or above row 21.
            if(touch!=null) if(touch.mod1) if(progRow+posv>20) {posv=21-progRow; this.posv=posv;}

            // List metrics from the scale. Example: height 1920, width 1080 and inch 12 give rows
            // 80 px high and a unit of 81 px.
            incd2=height/(36-inch);
            incd=width*36/20/(36-inch);
            paint.setTextSize(incd*7/8);
            paint.setStrokeWidth(incd/4);

            Rect rect=new Rect();
            Rect rectt=new Rect();
            SELEZ selto=new SELEZ(rect,0);
            int posizione=-999; // non disegnare il rettangolo di selezione

            // The command list is drawn when bit 8 of tipo is on; inspos is recomputed here while
            // a button is dragged.
            if((tipo&8)>0)
            {
                int k,j=0;
                Map<String, Integer> map = new HashMap<String, Integer>();
                String stutt="";
                inspos=-1;

                // Each command token takes one row with its value token shown after it; j is the
                // bracket depth used for indentation.
                for(i=0;i<prog1.size();i++)
                {
                    String element = prog1.get(i);      
                    String element1="";

                    if(i>=prog1.size()-1) 
                        stutt="";
                    else
                        stutt = prog1.get(i+1);

                    // Sequence letters in the value are shown as words.
                    stutt=stutt.replaceFirst("w"," Fibo");
                    stutt=stutt.replaceFirst("R"," random");
                    stutt=stutt.replaceFirst("Y"," Sin");
                    stutt=stutt.replaceFirst("j"," Prim");

                    switch(element)
                    {
                        case "(":
                        case "[":
                            // When the cursor's command ends at this "(", its length grows by one
                            // to include it.
                            if(prog1i+prog1I==i) prog1I++;
                            j++;
                            break;
                        case ")":
                        case "]": 
                            element1=" ";
                            j--;
                            break;
                        case "a":
                            element1=trad("Avanti")+" "+stutt; 
                            break;
                        case "i":
                            element1=trad("Indietro")+" "+stutt; 
                            break;
                        case "d":
                            element1=trad("Destra")+" "+stutt; 
                            break;
                        case "s":
                            element1=trad("Sinistra")+" "+stutt; 
                            break;
                        case "p":
                            element1=trad("Posiziona")+" "+stutt; 
                            break;
                        case "c":
                            element1=trad("Casa")+" "+stutt; 
                            break;
                        case "S":
                            element1=trad("Spessore")+" "+stutt; 
                            break;
                        case "x":
                            element1=trad("Colore")+" "+stutt; 
                            break;
                        case "W":
                            element1=trad("Periodo")+" "+stutt; 
                            break;	

                        case "F":
                            element1=trad("Blocco")+" "+stutt; 
                            break;
                        case "r":
                            element1=trad("Ripeti")+" "+stutt; 
                            break;
                        case "P":
                            element1=trad("Salva")+" "+stutt; 
                            break;
                        case "C":
                            element1=trad("Curva")+" "+stutt; 
                            break;
                        case "Q":
                            element1=trad("Riempi")+" "+stutt; 
                            break;
                        case "f":
                            element1=trad("Richiama")+" "+stutt; 
                            break;
                        default:
                            break;
                    }


                    if(element1.length()>0)
                    {
                        // Only rows 0 to 24 are drawn; rows outside are skipped but still counted.
                        if(posv>-1 && posv<25)
                        {
                            paint.setColor(0xff0000ff);
                            // Bracket rows were given exactly the literal " " above, so this
                            // separates command rows from ")" rows.
                            if(element1!=" ")  { 
                                // One bar for each enclosing bracket level, alternating two
                                // colours by level.
                                for(k=0;k<j;k++) {
                                    paint.setColor(Color.rgb(k%2==1?70:0,k%2==1?50:0,k%2==1?180:255));
                                    canvas.drawRoundRect(new RectF(incd*k/2*5/6,incd2*(posv+1)-incd2/16,incd*k/2*5/6+incd/16+incd*3,((stuttir.contains(element)?1:0)+(j-k+(posv+2)))*incd2-incd/2),incd/2,incd/2, paint); 
                                    canvas.drawRect(incd*k/2*5/6,incd2*(posv+1)-incd2/16,incd*k/2*5/6+incd/16+incd*3,incd2*(posv+2+(j-k))-incd, paint);
                                }			

                                // Row colour by command kind; repeat and block rows use the bar
                                // colour of their depth.
                                paint.setColor(0xffcccccc);
                                if("rF".contains(element)) paint.setColor(Color.rgb(j%2==1?70:0,j%2==1?50:0,j%2==1?180:255));
                                else if("pP".contains(element)) paint.setColor(Color.rgb(192,192,64));
                                else if("Cai".contains(element)) paint.setColor(Color.rgb(128,200,255));
                                else if("f".contains(element)) paint.setColor(Color.rgb(255,200,127));
                                else if("x".contains(element)) paint.setColor(Color.rgb(200,172,172));
                                else if("Q".contains(element)) paint.setColor(Color.rgb(172,172,200));

                                // The full-width rectangle is registered for row taps, then reused
                                // for the label box sized by tradlung.
                                Rect rowRect=new Rect(0, incd2*(posv+1), incd*12, incd2*(posv+2));
                                sel1.add(new SELEZ(rowRect,i));
                                rowRect.set(incd*j/2*5/6,incd2*(posv+1),incd*tradlung(element1)*3/18 +incd*j/2+incd/2, incd2*(posv+2));
                                if("xQ".contains(element))
                                    if(stutt.length()>0) rowRect.right+=incd;
                                rowRect.bottom-=incd/16;
                                canvas.drawRoundRect(new RectF(rowRect), incd/3, incd/3, paint);
                                if("Fr".contains(element)) {
                                    rowRect.bottom+=incd/2;
                                    canvas.drawRoundRect(new RectF(rowRect), incd/3, incd/3, paint);
                                    rowRect.bottom-=incd/2;
                                    rowRect.top+=incd/2;
                                    rowRect.right-=incd/2;
                                    canvas.drawRect(rowRect, paint);
                                    rowRect.top-=incd/2;
                                    rowRect.right+=incd/2;
                                }
                                if(element.equals("F"))
                                    map.put(stutt,posv);

                                // Command icon copied from the Italian keyboard image.
                                if(BM1.containsKey(element)) {
                                    rectt.set(BM1.get(element));
                                    // Scales the icon area to the row height before placing it at
                                    // the row start.
                                    rectt.inset((rectt.width()-incd2)*4/7,(rectt.width()-incd2)*4*rectt.width()/rectt.height()/7);
                                    rectt.offsetTo(rowRect.left+incd/8,rowRect.top+incd2/16);
                                    paint.setColor(Color.rgb(30,42,51));
                                    canvas.drawRect(rectt, paint);
                                    paint.setColor(0xffffffff);
                                    canvas.drawBitmap(bmtotita, BM1.get(element), rectt, paint);
                                }
                                if("rF".contains(element)) paint.setColor(0xffffffff);
                                else paint.setColor(0xff000000);
                                if(nskin==2) paint.setFakeBoldText(true);
                                canvas.drawText(element1,incd*j/2*5/6+incd,incd2*(posv+2)-incd/8, paint);
                                paint.setFakeBoldText(false);

                                // A red outline marks the cursor row.
                                if(prog1i==i)  {
                                    paint.setColor(0xffff0000);
                                    paint.setAlpha(128);
                                    posizione=posv;
                                    canvas.drawLines(new float[]{
                                            incd/8,rowRect.bottom-incd/8,incd/8,rowRect.top,
                                                    incd/8,rowRect.top, incd*8,rowRect.top,
                                                    incd*8,rowRect.top, incd*8, rowRect.bottom-incd/8,
                                                    incd*8,rowRect.bottom-incd/8, incd/8,rowRect.bottom-incd/8
                                    }, paint);      
                                    paint.setAlpha(255);
                                }

                                // Colour and fill rows show a swatch of the chosen colour code;
                                // modifier signs and words are removed before parsing, and code 8
                                // shows none.
                                if("xQ".contains(element)) {
                                    if(stutt.length()>0) {
                                        int n=0;
                                        try {
                                            n=Integer.parseInt("0"+stutt.replaceAll("random|[+-/X]|Fibo|fibo|[ ]|Sin|Prim",""));
                                        }
                                        catch(NumberFormatException nfe){}
                                        if(n!=8) {
                                            paint.setColor(colora.set(n));
                                            Rect swatch=new Rect(rowRect);
                                            swatch.right-=incd2/2;
                                            swatch.left=swatch.right-incd2*2/3;
                                            swatch.top+=incd2/4;
                                            swatch.bottom-=incd2/4;
                                            canvas.drawRoundRect(new RectF(swatch), incd/4, incd/4, paint);
                                        }
                                    }
                                }
                            } 
                            else {
                                paint.setColor(Color.rgb(j%2==1?70:0,j%2==1?50:0,j%2==1?180:255));
                                Rect rowRect=new Rect(0, incd2*(posv+1), incd*12, incd2*(posv+2));
                                sel1.add(new SELEZ(rowRect,i));
                                rowRect.set(incd*j/2*5/6, incd2*(posv+1)-incd2/16,incd*j/2*5/6+incd/16+incd*3, incd2*(posv+1)+incd/8);
                                rowRect.bottom=incd2*(posv+2);
                                if(prog1i==i) {
                                    paint.setColor(0xffff0000);
                                    paint.setAlpha(128);
                                    posizione=posv;
                                    canvas.drawLines(new float[]{
                                            incd/8,rowRect.bottom-incd/8,incd/8,rowRect.top,
                                                    incd/8,rowRect.top, incd*8,rowRect.top,
                                                    incd*8,rowRect.top, incd*8, rowRect.bottom-incd/8,
                                                    incd*8,rowRect.bottom-incd/8, incd/8,rowRect.bottom-incd/8
                                    }, paint);      
                                    paint.setAlpha(255);
                                }
                            }   
                        }

                        // posizione keeps the cursor row so the selection outline can be drawn
                        // from it.
                        if(prog1i==i) posizione=posv;

                        // At the row where the selection ends, the outline is drawn from the
                        // cursor row down to here.
                        if(selez1==i) if(selez1!=-1) if(posizione!=-999)
                        {
                            rect.set(incd*j/2*5/6, incd2*(posv+1),incd*11/2+incd*j/2*5/6, incd2*(posv+2));
                            paint.setColor(0xffff0000);
                            paint.setAlpha(128);
                            canvas.drawLines(new float[]{
                                    incd/8,rect.bottom-incd2/8,incd/8,rect.top-(posv-posizione)*incd2,
                                            incd/8,rect.top-(posv-posizione)*incd2, incd*8,rect.top-(posv-posizione)*incd2,
                                            incd*8,rect.top-(posv-posizione)*incd2, incd*8, rect.bottom-incd2/8,
                                            incd*8,rect.bottom-incd2/8, incd/8,rect.bottom-incd2/8
                            }, paint);      
                            paint.setAlpha(255);
                        }

                        // insertion line while dragging a command
                        if(oposx1==-999999 && oposx2>0) if(touchini!=null) {
                            rect.set(incd*j/2*5/6, incd2*(posv+1),incd*11/2+incd*j/2*5/6, incd2*(posv+2));

                            // A drop line appears when the finger is within half a row of this
                            // row's bottom and left of three quarters of the width; inspos then
                            // holds this token's index.
                            if(Math.abs(rect.bottom-oposy2)<incd2/2)
                            {
                                paint.setColor(Color.rgb(255,255,255));
                                if(oposx2<width*3/4) {
                                    canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint );
                                    inspos=i;
                                } 
                            }
                        }

                        posv++; 
                    }
                }
                paint.setColor(Color.rgb(40, 40, 40));
                // Final "..." row standing for the end of the list; its index is prog1.size(), so
                // tapping it or dropping below it appends.
                if(posv<25) {
                    paint.setColor(0xff888888);
                    Rect endRect=new Rect(incd*j, incd2*(posv+1),incd*5+incd*j, incd2*(posv+2));
                    sel1.add(new SELEZ(endRect,i));
                    canvas.drawRoundRect(new RectF(endRect), incd/3, incd/3, paint);
                    paint.setColor(0xffffffff);
                    canvas.drawText("         . . .",endRect.left , endRect.bottom-5, paint);
                    if(prog1i==i) {
                        paint.setColor(0xffff0000);
                        paint.setAlpha(128);
                        canvas.drawLines(new float[]{
                                incd/8,endRect.bottom-incd/8,incd/8,endRect.top,
                                        incd/8,endRect.top, incd*8,endRect.top,
                                        incd*8,endRect.top, incd*8, endRect.bottom-incd/8,
                                        incd*8,endRect.bottom-incd/8, incd/8,endRect.bottom-incd/8
                        }, paint);      
                        paint.setAlpha(255);
                    }
                    // Dropping below the last row, within two units, inserts at the end.
                    if(oposx1==-999999 && oposx2>0) if(touchini!=null) {
                        rect.set(incd*j/2*5/6, incd2*(posv+1),incd*11/2+incd*j/2*5/6, incd2*(posv+2));
                        if(Math.abs(rect.bottom-oposy2)<incd*2 && (rect.bottom<oposy2))
                        {
                            paint.setColor(Color.rgb(255,255,255));
                            if(oposx2<width*3/4) {
                                canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paint );
                                inspos=i;
                            }
                        }
                    }
                }

                // A selection that runs to the end of the list ends at the "..." row.
                if(selez1==i) if(selez1!=-1) {
                    if(posizione!=-999) {
                        rect.set(incd*j,incd2*(posv+1), incd*5+incd*j,incd2*(posv+2));

                        paint.setColor(0xffff0000);
                        paint.setAlpha(128);
                        canvas.drawLines(new float[]{
                                incd/8,rect.bottom-incd2/8,incd/8,rect.top-(posv-posizione)*incd2,
                                        incd/8,rect.top-(posv-posizione)*incd2, incd*8,rect.top-(posv-posizione)*incd2,
                                        incd*8,rect.top-(posv-posizione)*incd2, incd*8, rect.bottom-incd2/8,
                                        incd*8,rect.bottom-incd2/8, incd/8,rect.bottom-incd2/8
                        }, paint);      
                        paint.setAlpha(255);

                    }
                }         }

            // Metrics switch to a fixed grid for the header and buttons; disegna sees these values
            // at the next frame.
            incd2=height/25; 
            incd=width/20;
            paint.setTextSize(incd*7/8);

            // The header bar takes a different colour while the library is shown.
            if(nlibreria) paint.setColor(Color.rgb(175,34,20));  else
                paint.setColor(Color.rgb(20,42,51));
            canvas.drawRect(0,0,width,2.0f*incd, paint);
            paint.setColor(0xffffffff);
            paint.setTextSize(incd*10/12);
            paint.setTypeface(type1);

            if(nlibreria)  
                canvas.drawText(trad("Libreria"), incd/5, incd*5/4, paint);
            else
                canvas.drawText("miniLOGO", incd/5, incd, paint);	
            paint.setTextSize(incd*20/12);

            // Current picture number and total.
            canvas.drawText(String.valueOf(DBindex+1)+"/"+DB.size(), incd*12/3, incd*3/2, paint);

            paint.setTextSize(incd);
            paint.setTextSize(incd*5/6);

            RectF rectc = new RectF();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(incd/16);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAlpha(255);


            String desc;
            // Skin 0 draws the keyboard as one image, matching the default button places.
            if(nskin==0) {
                paint.setTextSize(incd*5/6);
                if((tipo&1)>0) {
                    paint.setColor(Color.rgb(20,42,51));
                    canvas.drawRect(0,height*69.7f/100.0f,width,height, paint);
                    matrix.setScale((float)(width)/bmtotita.getWidth(),(float)((height*24/100))/bmtotita.getHeight());
                    matrix.postTranslate(0, height*70/100);
                    if(lingua.contentEquals("Ita"))
                        canvas.drawBitmap(bmtotita, matrix, paint);
                    else
                        canvas.drawBitmap(bmtoteng, matrix, paint);

                    matrix.setScale((float)(width/10)/BM.get("Ops").getWidth(),(float)((height*6/100))/BM.get("Ops").getHeight());
                    matrix.postTranslate(width*9/10, height*94/100);
                    canvas.drawBitmap(BM.get("Ops"), matrix, paint);

                    matrix.setScale((float)(width/10)/BM.get("Svuota").getWidth(),(float)((height*6/100))/BM.get("Svuota").getHeight());
                    matrix.postTranslate(0, height*94/100);
                    canvas.drawBitmap(BM.get("Svuota"), matrix, paint);

                    matrix.setScale((float)(width)/bmmostra.getWidth()*8f/10,(float)((height*6/100))/bmmostra.getHeight());
                    if((tipo&1)==0)
                        matrix.postRotate(180,width*8/10/2,height*3/100);
                    matrix.postTranslate(width/10, height*94/100);
                    canvas.drawBitmap(bmmostra, matrix, paint);
                } else {

                    paint.setColor(Color.rgb(20,42,51));
                    canvas.drawRect(0,height*94f/100,width,height, paint);
                    matrix.setScale((float)(width)/bmmostra.getWidth(),(float)((height*6/100))/bmmostra.getHeight());
                    if((tipo&1)==0)
                        matrix.postRotate(180,width/2,height*3/100);
                    matrix.postTranslate(0, height*94/100);
                    canvas.drawBitmap(bmmostra, matrix, paint);

                }
            }

            // The loop below draws each button visible under tipo; Copia shows only while selez1
            // is at least 3 and differs from the cursor, Incolla only when clip has tokens.
            paint.setAntiAlias(false); 

            // bottoni
            for(i=0; i<pulsanti.size(); i++) if((tipo&pulsanti.get(i).tipo)>0
                    && (pulsanti.get(i).f1!="Copia" || selez1>=3 && prog1i!=-1 && prog1i!=selez1)
                    && (pulsanti.get(i).f1!="Incolla" || prog1i!=-1 && clip.size()!=0))
            {
                // Dirz is parked off screen, then shown at mid-width on the cursor row only when a
                // selection is movable and nothing is being dragged; in the lower part of the
                // screen it stays hidden.
                if(pulsanti.get(i).f1=="Dirz") {
                    pulsanti.get(i).r1.offsetTo(width, height);
                    if(selez1<3 || prog1i==-1 || touchini!=null
                            || (((selez2-prog1i)%2)>0 && selez2>prog1i)) continue;
                    pulsanti.get(i).r1.offsetTo(width/2, (height/(36-inch))*(posizione+1));
                    if(pulsanti.get(i).r1.top>height*62/100) continue;
                }

                // Digit buttons get classe 0–9; other labels −1.
                int classe;
                try {
                    classe = Integer.parseInt(pulsanti.get(i).f1);
                } catch(NumberFormatException nfe){
                    classe=-1;                
                }

                if(classe==-1||classe==9) ;
                else {

                    rectc.set(pulsanti.get(i).r1);

                    // disegna
                    if(classe<8) {
                        // Digits 1–7 use the same bit colours as RGBA: classe 5 gives (255, 0,
                        // 255). 0 is black, 8 uses the bitmap stored under "88", 9 gets nothing.
                        if(classe==0) paint.setColor(0xff000000);
                        else if(classe>0 && classe<8) paint.setColor(Color.rgb((classe/4)*255, (classe/2)%2*255, (classe)%2*255));
                        rectc.inset(incd/6,incd/6);
                        canvas.drawRoundRect(rectc, incd/3, incd/3, paint);
                        rectc.inset(incd/4,incd/4);

                        paint.setColor(Color.rgb(20,42,51)); // grigio scuro
                        canvas.drawRoundRect(rectc, incd/3, incd/3, paint);
                    }
                    else {
                        Bitmap bt=BM.get("88");
                        matrix.setScale( (float)(rectc.width()/bt.getWidth()),(float)(rectc.height()/bt.getHeight() ));
                        matrix.postTranslate(rectc.left,rectc.top);
                        canvas.drawBitmap(bt, matrix, paint);
                    }

                    rectc.set(pulsanti.get(i).r1);

                    // scrivi
                    paint.setColor(0xffffffff);
                    canvas.drawText(trad(pulsanti.get(i).f1).toUpperCase(),rectc.centerX(),rectc.centerY()+incd/4, paint);
                }

                // Buttons in the upper part, or in skins 1 and 2, are drawn here by style; in skin
                // 0 the buttons below 68% are not drawn here, except Sfondo, since the keyboard
                // image shows them.
                if(pulsanti.get(i).r1.top<=height*68/100 || nskin!=0 || pulsanti.get(i).f1.equals("Sfondo")) {

                    paint.setColor(Color.rgb(30,42,51));
                    rectc.set(pulsanti.get(i).r1);
                    // The dark backing is skipped for Condividi and for balloons.
                    if(!pulsanti.get(i).f1.contentEquals("Condividi"))
                        if((pulsanti.get(i).tipo & 0x70000)==0) 
                            if(nskin==0 || pulsanti.get(i).r1.top<height*58/100) canvas.drawRect(rectc,paint);

                    paint.setColor(Color.rgb(255,255,255));
                    if(classe>1 && classe<10)
                        paint.setColor(0xff000000);
                    else
                        paint.setColor(0xffffffff);	
                    matrix.setRotate(0);
                    paint.setTextSize(incd*5/6);

                    // Skins 1 and 2, lower area: a black rounded frame filled with c2 and text in
                    // c1; Sfondo swaps the colours while the background is edited.
                    if(pulsanti.get(i).r1.top>height*58/100 && (nskin==0)==false) {
                        if(cdv.sfondo>=100000 && pulsanti.get(i).f1.equals("Sfondo"))
                        {
                            paint.setTextSize(incd*11/12);
                            rectc.set(pulsanti.get(i).r1);
                            paint.setColor(0xff000000);
                            canvas.drawRoundRect(rectc, incd/3, incd/3, paint); 
                            rectc.inset(incd/10,incd/10);
                            paint.setColor(pulsanti.get(i).c1);
                            canvas.drawRoundRect(rectc, incd/3, incd/3, paint); 
                        }
                        else
                        {
                            paint.setTextSize(incd*11/12);
                            rectc.set(pulsanti.get(i).r1);
                            paint.setColor(0xff000000);
                            canvas.drawRoundRect(rectc, incd/3, incd/3, paint); 
                            rectc.inset(incd/10,incd/10);
                            paint.setColor(pulsanti.get(i).c2);
                            canvas.drawRoundRect(rectc, incd/3, incd/3, paint); 
                        }

                        if(classe==-1||classe==9) ;
                        else {
                            // disegna
                            if(classe<8) {
                                if(classe==0) paint.setColor(0xff000000);
                                else if(classe>0 && classe<8) paint.setColor(Color.rgb((classe/4)*255, (classe/2)%2*255, (classe)%2*255));
                                rectc.inset(incd/6,incd/6);
                                canvas.drawRoundRect(rectc, incd/3, incd/3, paint);
                                rectc.inset(incd/4,incd/4);

                                paint.setColor(pulsanti.get(i).c2); 
                                canvas.drawRoundRect(rectc, incd/3, incd/3, paint);
                            }
                            else {
                                Bitmap bt=BM.get("88");
                                matrix.setScale( (float)(rectc.width()/bt.getWidth()),(float)(rectc.height()/bt.getHeight() ));
                                matrix.postTranslate(rectc.left,rectc.top);
                                canvas.drawBitmap(bt, matrix, paint);
                            }

                            rectc.set(pulsanti.get(i).r1);
                        }

                        if(cdv.sfondo>=100000 && pulsanti.get(i).f1.equals("Sfondo"))
                            paint.setColor(pulsanti.get(i).c2);
                        else
                            paint.setColor(pulsanti.get(i).c1);
                        rectt.set(pulsanti.get(i).r1);

                        if(nskin==2) paint.setFakeBoldText(true);
                        // Skin text is the display text f2 in lower case.
                        canvas.drawText(trad(pulsanti.get(i).f2).toLowerCase(),rectc.centerX(),rectc.centerY()+incd2/4, paint);
                        paint.setFakeBoldText(false);
                    }
                    else if((pulsanti.get(i).tipo & 0x30000)==0x30000) {
                        // /n % '

                        String lines[]=trad(pulsanti.get(i).f1).split("%");

                        // Info balloon (both 0x10000 and 0x20000): its height grows with the
                        // number of lines split at '%'.
                        paint.setColor(Color.rgb(30,42,51));
                        paint.setAlpha(192);

                        // Three extra line heights leave room for the title and margins.
                        rectc.bottom=rectc.top+(lines.length+3)*incd2*7/10;
                        rectc.round(rectt);
                        canvas.drawRect(rectc,paint);

                        rectt.inset(incd/4,incd2/4);
                        paint.setColor(0xffffffff);
                        canvas.drawLines(new float[]{
                                rectt.left,rectt.bottom,rectt.left,rectt.top,
                                        rectt.left,rectt.top, rectt.left+incd/2,rectt.top,
                                        rectt.left+incd*4,rectt.top, rectt.right, rectt.top,
                                        rectt.right,rectt.top, rectt.right,rectt.bottom,
                                        rectt.right,rectt.bottom, rectt.left,rectt.bottom
                        }, paint);      
                        paint.setAlpha(255);
                        paint.setColor(0xffffffff);
                        canvas.drawText("INFO",rectt.left+incd*9/4,rectt.top+incd2/4, paint);

                        // Lines are centred, one every 7/10 of a row.
                        for(int k=0; k<lines.length; k++) {
                            canvas.drawText(lines[k],rectc.centerX(),rectc.top+(k+2)*incd2*7/10, paint);
                        }

                        // Splitting at single quotes puts quoted names at odd positions; any part
                        // equal to a translated button label highlights that button and draws a
                        // line to it.
                        lines=trad(pulsanti.get(i).f1).split("'");         
                        for(int k=0; k<lines.length; k++) {
                            for(int j=0; j<pulsanti.size(); j++) {
                                if(trad(pulsanti.get(j).f1).equals(lines[k]))
                                {
                                    if(j!=i) {
                                        paint.setColor(Color.rgb(30,200,51));
                                        paint.setAlpha(96);
                                        canvas.drawRect(pulsanti.get(j).r1,paint);
                                        paint.setAlpha(255);
                                        // linea dal punto accanto al bottone
                                        paint.setStrokeWidth(incd/8);
                                        if(rectc.top>pulsanti.get(j).r1.bottom) canvas.drawLine(pulsanti.get(j).r1.centerX(),pulsanti.get(j).r1.bottom, rectc.centerX(),rectc.top, paint);
                                        else canvas.drawLine(pulsanti.get(j).r1.centerX(),pulsanti.get(j).r1.top, rectc.centerX(),rectc.bottom, paint);
                                        paint.setStrokeWidth(incd/16);
                                    }
                                }
                            }
                        }


                    }
                    else if((pulsanti.get(i).tipo& 0x10000)>0) {

                        // Tutorial balloon: the same frame titled "Tutorial"; a line points to the
                        // turtle when it is below or right of the balloon.
                        String lines[]=trad(pulsanti.get(i).f1).split("%");

                        paint.setColor(Color.rgb(30,42,51));
                        paint.setAlpha(192);
                        rectc.bottom=rectc.top+(lines.length+3)*incd2*7/10;
                        rectc.round(rectt);
                        canvas.drawRect(rectc,paint);
                        rectt.inset(incd/4,incd2/4);
                        paint.setAlpha(255);
                        paint.setColor(0xffffffff);
                        canvas.drawLines(new float[]{
                                rectt.left,rectt.bottom,rectt.left,rectt.top,
                                        rectt.left,rectt.top, rectt.left+incd/2,rectt.top,
                                        rectt.left+incd*4,rectt.top, rectt.right, rectt.top,
                                        rectt.right,rectt.top, rectt.right,rectt.bottom,
                                        rectt.right,rectt.bottom, rectt.left,rectt.bottom
                        }, paint);      

                        canvas.drawText("Tutorial",rectt.left+incd*9/4,rectt.top+incd2/4, paint);
                        for(int k=0; k<lines.length; k++) 
                            canvas.drawText(lines[k],rectc.centerX(),rectc.top+(k+2)*incd2*7/10, paint);

                        if(turtx>rectc.right || turty>rectc.bottom) 
                            canvas.drawLine(rectc.right,rectc.bottom, turtx,turty, paint);


                        // attiva collegati
                        lines=trad(pulsanti.get(i).f1).split("'");         
                        // Buttons named in quotes are highlighted, without pointer lines.
                        for(int k=0; k<lines.length; k++) {
                            for(int j=0; j<pulsanti.size(); j++) {
                                if(trad(pulsanti.get(j).f1).equals(lines[k]))
                                {
                                    paint.setColor(Color.rgb(30,200,51));
                                    paint.setAlpha(96);
                                    canvas.drawRect(pulsanti.get(j).r1,paint);
                                    paint.setAlpha(255);
                                } 
                            }
                        }


                    }
                    else if((pulsanti.get(i).tipo& 0x20000)>0) {
                        // Help balloon: a line points from the balloon to the button touched in
                        // help mode.
                        String lines[]=trad(pulsanti.get(i).f1).split("%");
                        paint.setColor(Color.rgb(30,42,51));
                        paint.setAlpha(192);
                        rectc.bottom=rectc.top+(lines.length+3)*incd2*7/10;
                        rectc.round(rectt);
                        canvas.drawRect(rectc,paint);

                        rectt.inset(incd/4,incd2/4);
                        paint.setColor(0xffffffff);
                        canvas.drawLines(new float[]{
                                rectt.left,rectt.bottom,rectt.left,rectt.top,
                                        rectt.left,rectt.top, rectt.left+incd/2,rectt.top,
                                        rectt.left+incd*4,rectt.top, rectt.right, rectt.top,
                                        rectt.right,rectt.top, rectt.right,rectt.bottom,
                                        rectt.right,rectt.bottom, rectt.left,rectt.bottom
                        }, paint);      

                        canvas.drawText("Help",rectt.left+incd*9/4,rectt.top+incd2/4, paint);
                        for(int k=0; k<lines.length; k++) 
                            canvas.drawText(lines[k],rectc.centerX(),rectc.top+(k+2)*incd2*7/10, paint);

                        if(aiutor!=null && touch!=null) if(touch!=pulsanti.get(i) ) {
                            paint.setColor(Color.rgb(30,200,51));
                            paint.setAlpha(96);
                            canvas.drawRect(touch.r1,paint);
                            paint.setAlpha(255);   
                            // linea dal punto accanto al bottone
                            paint.setStrokeWidth(incd/8);
                            if(aiutor.centerY()>rectc.bottom) canvas.drawLine(rectc.centerX(),rectc.bottom, aiutor.centerX(),aiutor.centerY(), paint);
                            else canvas.drawLine(rectc.centerX(),rectc.top, aiutor.centerX(),aiutor.centerY(), paint);
                        }

                        paint.setStrokeWidth(incd/16);
                    }
                    else if(BM.containsKey(trad(pulsanti.get(i).f1))) {

                        // if lib selected
                        if(nlibreria && pulsanti.get(i).f1=="Lib")
                            paint.setColor(Color.rgb(18,131,98));
                        else
                            paint.setColor(Color.rgb(20,42,51));

                        // if background selected
                        if(cdv.sfondo>=100000 && pulsanti.get(i).f1.equals("Sfondo"))
                        {
                            paint.setColor(Color.rgb(18,131,98)); // Verde
                        }

                        // Buttons with an image in BM, looked up by translated label first and
                        // then by label; Lib turns green in library mode and Sfondo while editing.
                        if(!pulsanti.get(i).f1.contentEquals("Condividi"))
                            canvas.drawRoundRect(rectc, incd/3, incd/3, paint);

                        Bitmap bt=BM.get(trad(pulsanti.get(i).f1));
                        matrix.setScale( (float)(rectc.width()/bt.getWidth()),(float)(rectc.height()/bt.getHeight() ));
                        matrix.postTranslate(rectc.left,rectc.top);
                        canvas.drawBitmap(bt, matrix, paint);
                    } 
                    else if(BM.containsKey(pulsanti.get(i).f1)) {

                        // se libreria selezionata
                        if(nlibreria && pulsanti.get(i).f1=="Lib")
                            paint.setColor(Color.rgb(18,131,98));
                        else
                            paint.setColor(Color.rgb(20,42,51));

                        // if background selected
                        if(cdv.sfondo>=100000 && pulsanti.get(i).f1.equals("Sfondo"))
                        {
                            paint.setColor(Color.rgb(18,131,98)); // Verde
                        }

                        if(!pulsanti.get(i).f1.contentEquals("Condividi")) 
                            canvas.drawRoundRect(rectc, incd/3, incd/3, paint);

                        Bitmap bt=BM.get(pulsanti.get(i).f1);
                        matrix.setScale((float)(rectc.width()/bt.getWidth()),(float)(rectc.height()/bt.getHeight()));
                        matrix.postTranslate(rectc.left,rectc.top);
                        canvas.drawBitmap(bt, matrix, paint);
                    } 
                    else {
                        // Other buttons get an outline and their translated label in capitals.
                        rectt.set(pulsanti.get(i).r1);
                        rectt.inset(incd/8,incd/8);

                        canvas.drawLines(new float[]{
                                rectt.left,rectt.bottom,rectt.left,rectt.top,
                                        rectt.left,rectt.top, rectt.right,rectt.top,
                                        rectt.right,rectt.top, rectt.right,rectt.bottom,
                                        rectt.right,rectt.bottom, rectt.left,rectt.bottom
                        }, paint);      

                        desc=trad(pulsanti.get(i).f1).toUpperCase();
                        canvas.drawText(desc,rectc.centerX(),rectc.centerY()+incd2/4, paint);
                    }

                }

            }

            // preview of the command being dragged
            if(oposx1==-999999 && oposx2>0) if(touchini!=null && touchini.r1.contains(oposx2,oposy2)==false) {
                // The preview follows the finger, drawn up and left of it so it stays visible, and
                // only over the upper 60% of the screen.
                if(oposy2<height*60/100 ) 
                {
                    paint.setColor(0xff000000);
                    rectc.set(touchini.r1);
                    rectc.top=oposy2-touchini.r1.height()-(incd2);
                    rectc.left=oposx2-touchini.r1.width()-(incd);
                    rectc.bottom=oposy2-(incd2);
                    rectc.right=oposx2-(incd);

                    paint.setColor(Color.rgb(20,42,51)); // grigio scuro
                    // Skin 0 shows the command icon from the keyboard image of the active
                    // language, or the button bitmap, or its text.
                    if(nskin==0) canvas.drawRect(rectc,paint);
                    if(nskin!=0) {
                        paint.setColor(0xff000000);
                        canvas.drawRoundRect(rectc, incd/3, incd/3, paint); 
                        rectc.inset(incd/10,incd/10);
                        paint.setColor(touchini.c2);
                        canvas.drawRoundRect(rectc, incd/3, incd/3, paint);

                        paint.setColor(touchini.c1);
                        rectt.set(touchini.r1);
                        canvas.drawText(trad(touchini.f2).toLowerCase(),rectc.centerX(),rectc.centerY()+incd2/4, paint);
                    } else {
                        if(BM1.containsKey(touchini.f1)) {
                            Rect src=BM1.get(touchini.f1); 
                            canvas.drawBitmap(bmtotita, src, rectc, paint);
                        }
                        else if(BM1.containsKey(trad(touchini.f1))) 
                        {
                            Rect src=BM1.get(trad(touchini.f1)); 
                            canvas.drawBitmap(bmtoteng, src, rectc, paint);
                        }
                        else if(BM.containsKey(trad(touchini.f1)))
                        {
                            Bitmap bt=BM.get(trad(touchini.f1));
                            matrix.setScale( (9*rectc.width()/bt.getWidth()/10),(9*rectc.height()/bt.getHeight()/10));
                            matrix.postTranslate(rectc.left+rectc.width()/20,rectc.top+rectc.height()/20);
                            canvas.drawBitmap(bt, matrix, paint);
                        }
                        else if(BM.containsKey(touchini.f1))
                        {
                            Bitmap bt=BM.get(touchini.f1);
                            matrix.setScale( (9*rectc.width()/bt.getWidth()/10),(9*rectc.height()/bt.getHeight()/10));
                            matrix.postTranslate(rectc.left+rectc.width()/20,rectc.top+rectc.height()/20);
                            canvas.drawBitmap(bt, matrix, paint);
                        }
                        else {
                            desc=trad(touchini.f1);
                            canvas.drawText(desc,rectc.centerX(),rectc.centerY()+incd/4, paint);
                        }
                    }
                }
            }

            paint.setTextAlign(Paint.Align.LEFT);

            if(help1>0 && help1!=10) {
                String ht[]=null;
                String ht1="";
                paint.setColor(Color.rgb(255,250,250));

                if(help1==1) {
                    ht1=String.valueOf(trad("versione"))+trad("help1");
                    ht=ht1.split("\u00a3");
                }

                // The saved file names use the picture number.
                if(help1==2) {
                    ht=trad("help2").replace("$$1$$", ""+(DBindex+1)).split("\u00a3");
                }

                if(help1==3) {
                    ht=trad("help3").split("\u00a3");
                }

                if(help1==4) {
                    ht=trad("help4").split("\u00a3");
                }

                if(help1==5) {
                    ht=trad("help5").split("\u00a3");
                }

                paint.setColor(Color.rgb(50,50,50));
                rect.set(width/80,incd*5/2,width*79/80,incd*5/2+(incd)*(ht.length+1));
                paint.setColor(Color.rgb(0,0,0));
                canvas.drawRect(rect,paint);
                paint.setColor(Color.rgb(200,200,200));
                canvas.drawRect(rect,paint); // bordo
                paint.setColor(Color.rgb(0,0,0));
                paint.setTextSize(incd*10/12);

                for(int q=0;q<ht.length;q++) {

                    // A line with '$' is the bold title.
                    if(ht[q].contains("$"))
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    else
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

                    canvas.drawText(ht[q],incd/2+incd/5,incd*7/2+incd*q-incd/5, paint);
                }
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            // The next tick continues a pass or checks for changes.
            tra(30, INVALIDATE);
        }

		/**
		 * Turns the heading by n degrees, keeping the old heading for curva. Example: 270 + 90
		 * gives 0, pointing right.
		 */
		public void ruota(int n) {
			oldposa = posa; posa = (posa + n) % 360;
		}

		/**
		 * Sets the heading from a cosine of temp: with allarga 0 it swings up to 45° either side
		 * of 0, otherwise it changes the heading by up to 4° per call.
		 */
		public void seno(int temp, int parti, int allarga, int n, int max) {
			oldposa = posa;
			if(allarga==0)
				posa = (360-((int)(Math.cos((float)(temp*n)*Math.PI/(50))*45)))%360;
			else
				posa = (posa + 360 - ((int)(Math.cos((float)temp*Math.PI/(50))*4)))%360;
		}
		
		/**
		 * Goes home along an invisible segment (pen colour 0, no fill), which still counts for the
		 * bounding box, and sets the heading to n + 270, so n 0 points up.
		 */
		public void casa(int n) {
			plength+=1;  ang1.add(new POS(posx, posy, iposx, iposy, 0, 8, ww1, 0, 8));
			posx = iposx; posy = iposy; oldposa = posa; posa = (n + 270) % 360;
		}
		
		/**
		 * Moves to a saved position and heading, drawing with the current pen unless it is off
		 * (8); an unknown key leaves the turtle where it is.
		 */
		public void posiziona(int key) {
			plength+=1; XY xy;
			if (savepos.containsKey(key + "")) {
				xy = savepos.get(key + ""); 
				if(coloren == 8)
					ang1.add(new POS(posx, posy, xy.x, xy.y, 0, 8, ww1, 0, 8));
				else
					ang1.add(new POS(posx, posy, xy.x, xy.y, colore, coloren, ww1, coloref, colorefn));
				posx = xy.x; posy = xy.y; posa = xy.z; oldposa = posa;
			}
		}

		/**
		 * Draws a quadratic arc whose bend is the last turn, from oldposa to posa. The turn is
		 * taken within ±180° and limited to ±150°. The end point lies at the given distance along
		 * the middle heading, and the control point is where the line through the start along the
		 * old heading meets the line through the end along the new one. Example: oldposa 270 and
		 * posa 0 give a turn of 90 and a middle heading of 315.
		 */
		public void curva(int distance) {
			plength+=1; int dist=distance*incd; int nposx, nposy, angle=0, distx=0, disty=0, translation=0;
			angle = posa-oldposa;
			if(angle>180) 
				angle-=360;
			if(angle<-180) 
				angle+=360;
			if(angle<-150) 
				angle=-150;
			if(angle>150) 
				angle=150;
			translation=(posa-angle+360)%360;
			angle=(oldposa+(angle/2)+360)%360;
			nposx = (int) ((float) dist * (Math.cos((float) angle * Math.PI / 180))) + posx;
			nposy = (int) ((float) dist * (Math.sin((float) angle * Math.PI / 180))) + posy;
			double b1 = posy - Math.tan((float) translation * Math.PI / 180) * posx;
			double b2 = nposy - Math.tan((float) posa * Math.PI / 180) * nposx;
			distx = (int)((b2 - b1)/(Math.tan((float) translation * Math.PI / 180) - Math.tan((float) posa * Math.PI / 180)));
			// The intercepts of the two lines are compared to choose which line gives the y
			// coordinate of the intersection.
			if (Math.abs(b1)<Math.abs(b2) && Math.abs(b1)>0.1f)
				disty = (int)(Math.tan((float) translation * Math.PI / 180) * (float) distx + b1);
			else
				disty = (int)(Math.tan((float) posa * Math.PI / 180) * (float) distx + b2);
			// Without a turn the control point is the middle of the chord, making a straight
			// segment.
			if(oldposa==posa) {
				distx=(posx+nposx)/2;
				disty=(posy + nposy)/2;
			}
			ang1.add(new POS(posx, posy, nposx, nposy, colore, coloren, ww1, coloref, colorefn, distx, disty)); 
			posx = nposx; posy = nposy; 
		}

		/**
		 * Moves dist = distance·incd along the heading and records the segment with the current
		 * colours and width. Example: heading 270, distance 1, incd 54: the turtle moves 54 units
		 * up (y − 54).
		 */
		public void avanti(int distance) {
			plength+=1; int dist=distance*incd; int nposx, nposy;
			nposx = (int) ((float) dist * (Math.cos((float) posa * Math.PI / 180))) + posx;
			nposy = (int) ((float) dist * (Math.sin((float) posa * Math.PI / 180))) + posy;
			ang1.add(new POS(posx, posy, nposx, nposy, colore, coloren, ww1, coloref, colorefn));
			posx = nposx; posy = nposy; oldposa = posa;
		}
		
		
		public void avantino() {
		}
		
		/**
		 * Posts a runnable on the view's Handler after time milliseconds.
		 */
		public void tra(int time, Runnable runn) {
			this.mh.postDelayed(runn, time);
		}

		/**
		 * Fibonacci number for a modifier index: 0–39 map directly, 40 and above give the last
		 * entry, and −39 to −1 use their absolute value.
		 */
		public int fibo(int n) {
			if (n <= -fibonacci.length)
				return fibonacci[-fibonacci.length + 1];
			if (n >= fibonacci.length)
				return fibonacci[fibonacci.length - 1];
			if (n >= 0)
				return fibonacci[n % fibonacci.length];
			return fibonacci[-n % fibonacci.length];
		}

		/**
		 * Same lookup in the prime table: 0–99 directly, 100 and above the last entry, −99 to −1
		 * by absolute value.
		 */
		public int prim(int n) {
			if (n <= -primi.length)
				return primi[-primi.length + 1];
			if (n >= primi.length)
				return primi[primi.length - 1];
			if (n >= 0)
				return primi[n % primi.length];
			return primi[-n % primi.length];
		}

		/**
		 * Sine with a period of periodo steps: a negative period is made positive and 0 becomes
		 * 40. Example: periodo 40 and n 10 give sin(π/2) = 1.
		 */
		public float sin(float n) {
			float ampiezza=1.0f; if(periodo<0) { periodo=-periodo; }
			if(periodo==0) periodo=40;
			return ampiezza * (float) Math.sin(Math.IEEEremainder(n*2* Math.PI/periodo, Math.PI*2));
		}

		/**
		 * Runs the token program from p1 until it ends, until nesting gets too deep, or until more
		 * than 1000 commands ran in this call. p1 == 0 starts over and resets turtle, stacks,
		 * saved positions and colours; other values continue where the previous call stopped, so
		 * onDraw runs the program a chunk per frame. Returns true when more work remains, false at
		 * the end (with p1 back to 0) or on too deep nesting.
		 */
		public boolean disegna() {
			String dir; XY xy1; int kk = 0, j = 0, k = 0, s = 0;
			int num = -1; int kms = 0;

			if (p1 == 0) { posx = iposx; posy = iposy; ang1.clear();
				posa = 270;  oldposa = posa;
				if (xy == null) { xy = new ArrayList<>();
					fn = new ArrayList<>(); } 
				else { xy.clear(); fn.clear(); }
				savepos.clear(); colore = Color.BLACK; coloren = 0;
				p1 = 0; p2 = 0; cdv.ww1 = 0; cdv.incr = 0; plength=0;
				coloref=0; colorefn=8; periodo=40;
			}
			// kms marks the step count at the start of this call for the budget.
			kms = p2;
			while (p1 != -1) {
				if (p1 >= prog1.size()) {
					p1 = 0; return false;
				}
				k = 0; num = -1;
				// The next token is parsed as a value for every token, brackets included; num
				// stays −1 when there is no next token or it does not parse.
				if (p1 < prog1.size() - 1) {
					// the next token holds the parameter, with optional prefix and modifier letters
					try { dir = prog1.get(p1 + 1);
						if (dir.length()>1)
							k = dir.substring(0, 1).equals("+") ? 1 : (dir.substring(0, 1).equals("/") ? 2 : (dir.substring(0, 1).equals("X") ? 3 : (dir.substring(0, 1).equals("-") ? 4 : 0)));
						if(dir.indexOf('R')!=-1) k+=10;
						if(dir.indexOf('w')!=-1) k+=20;
						if(dir.indexOf('Y')!=-1) k+=30;
						if(dir.indexOf('j')!=-1) k+=40;
						// The class "+-/" is the range from '+' to '/', so ',' and '.' are dropped
						// too; the leading "0" makes an empty value parse as 0.
						num = Integer.parseInt("0"+dir.replaceAll("[jYRw+-/X]", ""));
						// Modifiers need an enclosing repeat or call: z − y of the innermost frame
						// is the iteration index, y the remaining count. Example "+1" in "r 4 ( a
						// +1 … )": the iterations give 1, 2, 3, 4.
						if(xy.size()>0) switch(k) {
							case 1: num += xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y; break;
							// "/" multiplies by the remaining count: "/3" in a four-time repeat
							// gives 12, 9, 6, 3.
							case 2: num *= xy.get(xy.size() - 1).y; break;
							case 3: num *= xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y; break;
							case 4: num -= xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y; break;
							// Random values run from 1 to num: the table entry in [0, 1) times num
							// plus 1, truncated. The index mixes the iteration with the counter s.
							case 10: case 11: num=(int)(random[Math.abs((xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y + s++ ))%(random.length)]*num+1); break;
							case 12: num=(int)(random[Math.abs((s++ * xy.get(xy.size() - 1).y ))%(random.length)]*num+1); break;
							case 13: num=(int)(random[Math.abs((s++ * (xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y)))%(random.length)]*num+1); break;
							case 14: num=(int)(random[Math.abs(((xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y) * 2 + s++))%(random.length)]*num+1); break;
							// "w" alone gives the Fibonacci number of the iteration index; with
							// prefixes it scales or offsets the lookup.
							case 20: case 21: num = fibo(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y); break;
							case 22: num *= fibo(xy.get(xy.size() - 1).y - 1); break;
							case 23: num *= fibo(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y); break;
							case 24: num = fibo(xy.get(xy.size() - 1).y - 1 + num); break;
							// "Y" gives num times the sine of the iteration index over periodo;
							// the X and / forms shift the phase.
							case 30: num = (int)(sin(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y)*num); break;
							case 31: num = (int)(sin(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y)*num); break;
							case 32: num = (int)(sin(xy.get(xy.size() - 1).y+10.0f*periodo/40.0f)*num); break;
							case 33: num = (int)(sin(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y+30.0f*periodo/40.0f)*num); break;
							case 34: num = (int)(sin(xy.get(xy.size() - 1).y)*num); break;
							// "j" gives the prime at the iteration index plus num.
							case 40: case 41: num = prim(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y + num); break;
							case 42: num *= prim(xy.get(xy.size() - 1).y - 1); break;
							case 43: num *= prim(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y); break;
							case 44: num = prim(xy.get(xy.size() - 1).y - 1 + num); break;
						}
					} catch (NumberFormatException e) {
						num = -1;
					}
				}
				dir = prog1.get(p1);
				switch (dir) {
				case "F":
					// A block definition records the index of its "(" under its number, replacing
					// an earlier block with the same number, then skips its body, so the body runs
					// only when called.
					if (num != -1) {
						for (j = 0; j < fn.size(); j++){
							if (fn.get(j).y == num) { kk = j; fn.get(kk).x = p1 + 2; j=999; }
						}
						// j ends at 1000 when an entry was found and updated (set to 999, then
						// incremented), and at fn.size() otherwise.
						if (j < 998) fn.add(new XY(p1 + 2, num));
						// skip the function body up to its matching ")"
						j = 1; p1 += 2;
						while (j > 0) {
							if (++p1 >= prog1.size()) break;
							if(prog1.get(p1).equals("(")) j++; else if (prog1.get(p1).equals(")")) j--;
						}
					} break;
				case "r":
					// A repeat pushes a frame that jumps back to its "(" with a count of at least
					// 1; the p1++ at the end of the loop then enters the body.
					if (num != -1) { xy.add(new XY(p1 + 2, (num < 1) ? 1 : num)); } break;
				case "f":
					if (num != -1) {
						for (j = 0; j < fn.size(); j++){
							// A call pushes a return frame at its value token and jumps to the
							// block's "("; an unknown number does nothing.
							if (fn.get(j).y == num) { xy.add(new XY(p1 + 1, -2)); p1 = fn.get(j).x; }
						}
						p2 += 1;
					} break;
				// Closing bracket: a call frame returns to the call; a repeat with count above 1
				// jumps back to its "(" and counts down, otherwise it is popped and execution goes
				// on.
				case ")":case "]":
					if (xy.size() != 0) {
						xy1 = xy.get(xy.size() - 1);
						if (xy1.y == -2) {
							p1 = xy1.x; xy.remove(xy.size() - 1);
						} else {
							if (xy1.y > 1) {
								p1 = xy1.x; xy1.y -= 1;
							} else {
								xy.remove(xy.size() - 1);
							}
						}
					} break;
				case "d":
					// p1 += 1 skips the value token; p2 counts drawing commands for the budget.
					if (num != -1) { cdv.ruota(num); p1 += 1; p2 += 1; } break;
				case "s":
					if (num != -1) { cdv.ruota(-num); p1 += 1; p2 +=1; } break;
				case "S":
					if (num != -1) { cdv.ww1 = num; p1 += 1; p2 += 1; } break;
				case "c":
					cdv.casa(num); p1 += 1; p2 += 1; break;
				case "C":
					if (num != -1) { cdv.curva(num); p1 += 1; p2 += 1; } break;
				case "a":
					if (num != -1) { cdv.avanti(num); p1 += 1; p2 += 1; } break;
				case "i":
					if (num != -1) { cdv.avanti(-num);  p1 += 1; p2 += 1; } break;
				case "x":
					// Pen colour: 8 lifts the pen, a missing value gives black, other codes go
					// through RGBA.set.
					if(num == 8) { colore = 0; coloren=8; }// alpha channel = 0
					else if(num == -1) { colore = Color.BLACK;  coloren=0; } // black
					else { coloren=num;  colore = colora.set(num); } 
					p1++; break;
				case "Q":
					// An empty or missing fill value means no fill.
					try { String s1=prog1.get(p1+1); if(s1.length()==0) num=8; } catch (IndexOutOfBoundsException e) { num=8; }
					if(num == 8) { coloref = 0; colorefn=8; } // alpha channel = 0
					else if(num == -1) { coloref = Color.BLACK;  colorefn=0;} // black
					else { colorefn=num;  coloref = colora.set(num); } 
					p1++; avantino();
					break;
				case "p":
					if (num != -1) { posiziona(num); p1 += 1; p2 += 1; } break;
				case "P":
					// Saves position and heading under the number; "p" with that number returns to
					// it.
					if (num != -1) { savepos.put(num+"",new XY(posx,posy,posa)); p1 += 1; p2 += 1; } 
					break;
				case "W":
					if (num != -1) { periodo=num; p1 += 1; p2 += 1; }
					break;
				default: break;
				} // End switch

				// More than 20 nested repeats or calls, or more than 20 block definitions, stop
				// the program.
				if ((xy.size()>20) || fn.size()>20) {
					return false;
				}

				p1++;
				// After more than 1000 commands in this call it returns, leaving p1 at the next
				// token for the following frame.
				if (p2 - kms > 1000) {
					return true;
				}
			} // End while
			return true;
		} // End disegna() method
	}
	

	/**
	 * On return to the screen: restarts the redraw chain, reloads the pictures when the first one
	 * is open, and redraws from scratch. Then it checks the clipboard for a shared program: the
	 * text is split on ':' (or '$'), field 1 is decoded back to tokens and, when its checksum
	 * matches, replaces clip so Incolla can insert it.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    tpause = false;
	    // carica runs only with DBindex 0, which includes the first start.
	    if (DBindex == 0) carica();
	    cdv.InvalidaDraw();

	    cdv.invalidate();
	    // Decode an encoded program list copied to the clipboard
	    if (clipboard.getPrimaryClip() != null
	    	&& clipboard.getPrimaryClip().getItemAt(0) != null) {
	    	if (clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
	    		String[] sa2 = clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace('$',':').split(":");
	    		if(sa2.length > 2) {
	    			String sa3 = "";
	    			if (sa2[1].length() != 0) {
		    			int pnt1 = (sa2[1].length() - 1) / 2;
		    			short chks = 7;
		    			int ix = 1;
		    			// Reverses Shara: each decoded position is the encoded position minus the
		    			// previous encoded position, modulo the alphabet length; decoding stops at
		    			// the first character outside the alphabet.
		    			for (; ix < sa2[1].length() && sdiz.indexOf(sa2[1].charAt(ix)) != -1; ix++) {
		    				if ((sdiz.indexOf(sa2[1].charAt(ix)) - pnt1 + sdiz.length()*2) % sdiz.length() < 0) return;
			    			sa3 += sdiz.charAt((sdiz.indexOf(sa2[1].charAt(ix)) - pnt1 + sdiz.length()*2) % sdiz.length());
			    			pnt1 = sdiz.indexOf(sa2[1].charAt(ix));
			    			// The checksum XORs the decoded positions, as the encoder does, and
			    			// must equal the first character of the field.
			    			chks ^= sdiz.indexOf(sa3.charAt(ix-1));
		    			}
		    			if (sa2[1].charAt(0) == sdiz.charAt(chks % sdiz.length())) {
			    			// The separators '}' and '*' are turned back into '/' and ';', and ';'
			    			// splits the tokens.
			    			sa2 = sa3.replace('}', '/').replace('*',';').split(";");
			    			clip.clear();
			    			for (int f1 = 0; f1 < sa2.length; f1++) clip.add(f1,sa2[f1]);
						}	
	    			}
	    		}
	    	}
	    }
	}

	/**
	 * Drops references to the view and bitmaps when the activity ends.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    cdv = null;
	    BM = null;
	    BM1 = null;
	    bmtoteng = null;
	    bmmostra = null;
	}
	/**
	 * Stores the open picture into DB and writes the file, after stopping the redraw chain. The
	 * background is stored with any editing flag, which carica strips with % 100000.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (DBindex < DB.size() && prog1 != null) {
			if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
				prog1.remove(0);
				prog1.remove(0);
			}
			DB.set(DBindex, "Sfo "+cdv.sfondo+" "+TextUtils.join(" ",prog1));
		}
		tpause = true;
	    salva();
	}
}
