package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
	
	static String sdiz = "}EuHNn76L4)-PbC(FR1ea0r8oGlJAQtiDvMy3WdhkqcXZ*m+wYpB5xjgz2KT9fSsUVOI";
	
	static String stutti = "CQPprasdxiFfScW";
	static String stuttir = "rF";
	
	ClipboardManager clipboard;
	List<String> clip;
	int tempomod = 0;
	boolean tpause = false;
	
	interface FN {
		public void esegui();
		public boolean uccidi(PULSANTE p1);
	}
	public class POS {
		int sx;
        int sy;
        int fx;
        int fy;
        int colore;
        int coloref;
        int coloren;
        int colorefn;
        int w;
        int ix;
        int iy;

        public POS(int isx, int isy, int ifx, int ify,int colore1,int colore2,int w1,int coloref1,int coloref2) {
            this.sx = isx;
            this.sy = isy;
            this.fx = ifx;
            this.fy = ify;
            this.colore = colore1;
            this.coloren = colore2;
            this.coloref = coloref1;
            this.colorefn = coloref2;
            this.w = w1;
            // The first constructor starts ix/iy at the start point; the second takes them
            // separately.
            this.ix = isx;
            this.iy = isy;
        }
        public POS(int isx, int isy, int ifx, int ify,int colore1,int colore2,int w1,int coloref1,int coloref2,int npos1,int npos2) {
            this.sx = isx;
            this.sy = isy;
            this.fx = ifx;
            this.fy = ify;
            this.colore = colore1;
            this.coloren = colore2;
            this.coloref = coloref1;
            this.colorefn = coloref2;
            this.w = w1;
            this.ix = npos1;
            this.iy = npos2;
        }
	}
	public class PULSANTE {
		public Rect r1;
		int c1;
		int c2;
		String f1;
		String f2;
		int tipo;
		boolean mod1;
		
		FN fnz;
		public PULSANTE(Rect ra1,String frase,FN fnz1,int tipo1,boolean mod2) {
			r1 = new Rect(ra1);
			f1 = frase;
			f2 = frase;
			fnz = fnz1;
			tipo = tipo1;
			mod1 = mod2;
		}
		public PULSANTE(Rect ra1,String frase,FN fnz1,int tipo1,boolean mod2,String frase2) {
			r1 = new Rect(ra1);
			f1 = frase;
			f2 = frase2;
			fnz = fnz1;
			tipo = tipo1;
			mod1 = mod2;
		}
	}
	public class SELEZ {
		Rect r1;
		int id;
		public SELEZ(Rect r11,int idd) {
			r1 = r11;
			id = idd;
		}
		public void clear() {
			r1 = null;
		}
	}
	
	List<String> DB;
	List<String> history;
	int DBindex;
	int oposx1 = -999999;
	int oposy1 = -1;
	int oposx2 = -999999;
	int oposy2 = -1;
	int oldposv = 0;
	int oldposa = 0;

	Map<String,Bitmap> BM;
	Map<String,Rect> BM1;
	
	Bitmap bmtoteng;
	Bitmap bmmostra;

	public volatile List<String> prog1;
	int prog1i;
	int prog1I;
	int prog1iold;
	int prog1Iold;
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		int gp = e.getPointerCount();
		int x,y;
		int i2;
		
		// Pointer-index bits start at 0x100, a multiple of 8, so % 8 keeps only the action code
		// (0..6).
		switch(e.getAction() % 8) {

		case MotionEvent.ACTION_DOWN:
	    	
    		if (cdv.help1 == 10 || cdv.help1 == 0) {
    			x = (int)e.getX(0);
    			y = (int)e.getY(0);
    			oldposv = -999;
    			i2 = cdv.scan(x,y,false,false);
    			switch (i2) {
				case 0:
					oposx1 = x;
					oposy1 = y;
					oposx2 = x;
					oposy2 = y;
					cdv.Invalida();
		            break;
				case 1:
					// -999999 marks a press on a button, so no drag follows.
					oposx1 = -999999;
					oposx2 = -1;
					oposy2 = -1;
		            break;
				case 2:
					oldposv = cdv.posv;
					// Storing negated coordinates marks scroll mode (oposy1 < 0) for ACTION_MOVE.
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
	            // When a scroll moved posv, the release does not count as a tap. sfondo is cut to
	            // below 100000.
	            if (oldposv != cdv.posv && oposx1 != -999999) cdv.sfondo = cdv.sfondo % 100000;
	            else {
		            if (cdv.scan(x,y,oldposv == cdv.posv, oposx1 == -999999) != 1 && cdv.touchini != null && cdv.inspos != -1) {
		            	// Buttons with bit 0x80 act on release at inspos. The previous cursor is
		            	// saved first, and the selection length becomes 0.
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
	            oposx1 = -999999;
	            cdv.touchini = null;
	            cdv.inchold = cdv.inch;
	            
	    	}
			else {
				// In any other help state a release only returns help1 to 0.
				cdv.help1 = 0;
				cdv.Invalida();
			}
	        break;
		case MotionEvent.ACTION_MOVE:
    		if (cdv.help1 == 0 || cdv.help1 == 10) {
				x = (int)e.getX(0);
    			y = (int)e.getY(0);
        		int x2, y2;
        		if (gp > 1) {
        			x2 = (int)e.getX(1);
        			y2 = (int)e.getY(1);
        		} else { 
        			x2 = x;
        			y2 = y;
        		}
        		if (oposx1 != -999999) {
    	            if (oposy1 < 0) {
    	            	if (gp > 1) break;
    	                // inch stays within -4..22, so the divisor is 14..40 and never zero. For
    	                // example, width 720 and inch 12 give 1296 / 24 = 54 px per step.
    	                int incdd = 36 * cdv.width / 20 / (36 - cdv.inch);
    	                // In scroll mode oposy1 holds -y at the press, so oposy1 + y is the
    	                // distance dragged.
    	                cdv.posv = oldposv + ((oposy1 + y) / incdd);
    	                if (cdv.posv > 22) cdv.posv = 22;
    	                cdv.inch = cdv.inchold + ((oposx1 + x )/ incdd);
    	                if (cdv.inch > 22) cdv.inch = 22;
    	                if (cdv.inch < -4) cdv.inch = -4;
    	                cdv.Invalida1();	        
    	            } else { // Zoom
    	            	// zo1 is the ratio of the current finger spacing to the previous spacing
    	            	// and is applied only with two fingers. For example, spacing going from
    	            	// 100 to 150 gives 1.5.
    	            	float zo1 = ((float)Math.sqrt((x - x2) * (x - x2) 
    	            			+ (y - y2) * (y - y2))) / ((float)Math.sqrt((oposx1 - oposx2) * (oposx1 - oposx2)
        	            		+ (oposy1 - oposy2) * (oposy1 - oposy2)));
        	            // Panning follows the shift of the midpoint between the two points.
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
    		// Pinch tracking starts only outside help mode and with at most two fingers.
    		if (cdv.help1 != 0 || gp > 2) break;
	    	oposx1 = (int)e.getX(0);
            oposy1 = (int)e.getY(0);
            oposx2 = (int)e.getX(1);
            oposy2 = (int)e.getY(1);
            break;
	    case MotionEvent.ACTION_POINTER_UP:
    		if (cdv.help1 != 0 || gp > 2) break;
    		// A non-zero pointer index means the second finger lifted, so pointer 0 remains.
    		// Otherwise pointer 1 becomes the single tracked point.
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

	public class CDV extends View {
	    
		Paint paint = new Paint();

		String testo;
		Rect margini;
		Typeface type1;
		Rect aiutor;
		POS angpost;
		POS angpre;
		int posx,posy,posa;
		int iposx;
		int iposy;
		int incd2;
		int width,height;
		int incd,ed1t,delay;
		int colore,coloref;
		Handler mh;
		List<XY> fn;
		List<XY> xy;
		int zposx,zposy;
		float zdx;
		Bitmap bm1[];
		Canvas canvas1[];
		int nbit = 0;
		RGBA colora;
	    long time1;
		Path pathf;
		Path pathp;
		PULSANTE touch;
		FN click = null;
		int fill2 = 8;
		int help1 = 0;
		int posv = 2;
		float oldz = 0.0f;
		int p1 = 0;
		int p2 = 0;
		int incr = 0;
		Map<String,XY> savepos = new HashMap<>();
		public List<POS> ang1 = new ArrayList<>();

		class XY {
	        int x, y, z;

	        XY(int x, int y) {
	            this.x = x;
	            this.y = y;
	            // The two-argument form copies y into z.
	            this.z = y;
	        }
	        XY(int x, int y,int z) {
	            this.x = x;
	            this.y = y;
	            this.z = z;
	        }
	    }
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
		
		int inch = 12;
		int inchold = 12;
		int inspos = -1;
		PULSANTE touchini = null;
		int coloren = 0;
		int colorefn = 0;
		int selez1 = 0;
		int selez2 = 0;
		boolean binv = false;

		int periodo = 40;
		int limite = 200000;

		int tipo = 255;
		int sfondo = 7;

		public void pulsante(Rect r1,String s1,FN fnz1) {
			pulsante(r1, s1, fnz1, 1);
		}
		public void pulsante(String s1,Rect r1) {
			// top and left are percentages of the view size, while bottom and right are sizes in
			// percent added to them. For example, height 1000, top 10 and bottom 5 give 100..150.
			// The passed Rect is changed in place.
			r1.top = (r1.top) * height / 100;
			r1.bottom = r1.top + ((r1.bottom) * height / 100);
			r1.left = (r1.left) * width / 100;
			r1.right = r1.left + ((r1.right) * width / 100);
			// Only an existing label is rebuilt, keeping its fnz, tipo and mod1. With no match
			// nothing is added.
			for (int i = 0; i < pulsanti.size();i++) if (pulsanti.get(i).f1.equals(s1)) {
				PULSANTE pa1 = new PULSANTE(r1,s1,pulsanti.get(i).fnz,pulsanti.get(i).tipo,pulsanti.get(i).mod1);
				pa1.c1 = Color.BLACK;
				pa1.c2 = Color.WHITE;
				pulsanti.get(i).fnz.uccidi(pa1);
				pulsanti.set(i, null);
				pulsanti.set(i, pa1);
				break;
			}
		}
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
				pulsanti.set(i, null);
				pulsanti.set(i, pa1);
				break;
			}			
		}
		public void pulsante(String s1,Rect r1,String s2) {
			pulsante(s1,r1,s2,Color.BLACK,Color.WHITE);
		}
		public void pulsante(Rect r1,String s1,FN fnz1,int tipo) {
			r1.top = (r1.top * height / 100);
			r1.bottom = r1.top + ((r1.bottom) * height / 100);
			r1.left = (r1.left) * width / 100;
			r1.right = r1.left + ((r1.right) * width / 100);
			// Bit 0x200 becomes mod1 and is removed from tipo.
			boolean mod2 = (tipo & 0x200) > 0;
			tipo &= ~0x200;
			PULSANTE pa1 = new PULSANTE(r1, s1, fnz1, tipo, mod2);
			pa1.c1 = Color.BLACK;
			pa1.c2 = Color.WHITE;
			fnz1.uccidi(pa1);
			// A button with the same label is replaced at its index, which keeps the scan order.
			// Otherwise the new button is appended.
			for (int i = 0; i < pulsanti.size(); i++) if (pulsanti.get(i).f1.equals(s1)) {
				pulsanti.set(i, null);
				pulsanti.set(i, pa1);
				return;
			}
			pulsanti.add(pa1);
		}
		public void registraclick(FN fni) {
			click = fni;
		}
		boolean modificato = true;
		boolean modificashot = false;
		
		int pinvalidate = 0;
		int ww1 = 0;
		public void InvalidaNO() {
			this.pinvalidate = 0;
		}
		public void Invalida() {
			this.oldz = 0;
			this.pinvalidate = 0;
		}
		public void Invalida1() {
			this.oldz = 0;
			this.pinvalidate = 2;
		}
		public void InvalidaDraw() {
	        p1 = 0;
			modificato = true;
		}
		Runnable INVALIDATE = new Runnable() {
			@Override
			public void run() {
				// While paused (set in onPause) the loop ends until something posts it again.
				if (tpause) return;
				if (modificato) {
					pinvalidate = 1;
					invalidate();
				}
				// pinvalidate 0 or 2 requests one redraw and then becomes 1. At 1 the runnable
				// reschedules itself with tempomod.
				if (pinvalidate == 2) {
					pinvalidate = 1;
					invalidate();
				}
				else if(pinvalidate == 0) {
					pinvalidate = 1;
					invalidate();
				}
				else tra(tempomod, INVALIDATE);
				// This doubles tempomod and subtracts 29, with a cap of 300. For example, 30 gives
				// 31, 33, 37, 45, 61, 93, 157, 285, 300.
				tempomod += tempomod - 29;
				if (tempomod > 300) tempomod = 300;
			}
		};
		Runnable CLICK = new Runnable() {
			@Override
			public void run() {
				if (click != null) click.uccidi(null);
			}
		};
		
		public void settaprog1I(int prog1ii) {
			prog1I = 0;
			if (prog1ii >= 0 && prog1ii < prog1.size()) {
				String pg11 = prog1.get(prog1ii);
				// contains() is a substring test, so every single letter of stuttir also appears
				// in stutti; stuttir must be tested first. An empty token counts as 3 because
				// every string contains "".
				if (stuttir.contains(pg11)) prog1I = 3;
				else if (stutti.contains(pg11)) prog1I = 2;
				else if (")]".contains(pg11)) prog1I = 1;
				else prog1I = 0;
			}	
		}
		public int scan(int x,int y,boolean ok1,boolean ok2) {
			if (click != null) tra(300, CLICK);
			touch = null;
			// Only buttons sharing a bit with the view's tipo mask can be hit, and the first hit
			// in list order wins.
			for (int i = 0; i < pulsanti.size(); i++) if ((pulsanti.get(i).tipo & tipo) > 0) {
				PULSANTE p1 = pulsanti.get(i);
				if (p1.r1.contains(x, y)) {
			    	if (ok2) {
			    		// In help mode (help1 10) a tap records the button's area instead of
			    		// running it.
			    		if (help1 != 10) {
			    			p1.fnz.esegui();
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
	        		// On ACTION_DOWN (ok1 false) a hit on a selection area is only reported; the
	        		// cursor is not moved.
	        		if (!ok1) return 2;
	        		if (selez1 == prog1i) {
		        		if (prog1i < p1.id) {
		        			selez1 = p1.id;
		        			// This walks forward from the cursor counting parenthesis depth. It
		        			// stops at the ")" that closes the enclosing group (tt < 0), or at the
		        			// first depth-zero token at least three past the tapped id.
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
		        			// Running off the end leaves an empty selection at the end of the
		        			// list.
		        			if (iz == prog1.size()) {
			        			selez1 = iz;
		        				selez2 = iz;
		        			}
		        			settaprog1I(selez1);
		        			// This sets prog1i + prog1I to the end of the token at selez1. For
		        			// example, prog1i 4, selez1 9 and a token length of 2 give prog1I 7,
		        			// covering 4..11.
		        			prog1I += selez1-prog1i;
		        			return 2;
		        		} else prog1i = p1.id;
	        		} else prog1i = p1.id;
					settaprog1I(prog1i);
        			selez1 = prog1i;
        			selez2 = prog1i + prog1I;
    				return 2;
				}					
			}
			return 0;
		}
		public void inizio() {
			if (bm1[0] == null) {
				// Both buffers are created once. width and height must already be positive,
				// because createBitmap throws on zero.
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
		int iter = 0;
		List<PULSANTE>  pulsanti = new ArrayList<>();
		List<SELEZ>  sel1 = new ArrayList<>();
		int plength = 0;
		String aiuto = "";
	}
	
	CDV cdv;

	@Override
	public void onResume() {
	    super.onResume();
	    tpause = false;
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
		    			// Field 1 holds a check character followed by characters from sdiz. Each
		    			// one decodes as its alphabet index minus the previous character's index,
		    			// and the first one uses half the field length as the offset. Decoding
		    			// stops at the first character outside sdiz.
		    			int pnt1 = (sa2[1].length() - 1) / 2;
		    			short chks = 7;
		    			int ix = 1;
		    			for (; ix < sa2[1].length() && sdiz.indexOf(sa2[1].charAt(ix)) != -1; ix++) {
		    				// Java's % keeps the sign, so when the starting offset (half the field
		    				// length) exceeds twice the alphabet length the index turns negative;
		    				// decoding then stops and the method returns rather than index out of
		    				// range.
		    				if ((sdiz.indexOf(sa2[1].charAt(ix)) - pnt1 + sdiz.length()*2) % sdiz.length() < 0) return;
			    			sa3 += sdiz.charAt((sdiz.indexOf(sa2[1].charAt(ix)) - pnt1 + sdiz.length()*2) % sdiz.length());
			    			pnt1 = sdiz.indexOf(sa2[1].charAt(ix));
			    			// sa3 has just grown to length ix, so charAt(ix-1) is the character
			    			// decoded on this pass. The checksum XORs the decoded indices onto a
			    			// start value of 7.
			    			chks ^= sdiz.indexOf(sa3.charAt(ix-1));
		    			}
		    			// The clip list is replaced only when the leading character matches the
		    			// checksum. Otherwise clip keeps its old contents.
		    			if (sa2[1].charAt(0) == sdiz.charAt(chks % sdiz.length())) {
			    			sa2 = sa3.replace('}', '/').replace('*',';').split(";");
			    			clip.clear();
			    			for (int f1 = 0; f1 < sa2.length; f1++) clip.add(f1,sa2[f1]);
						}	
	    			}
	    		}
	    	}
	    }
	}

	@Override
	public void onDestroy() {
	    super.onStop();
	    cdv = null;
	    BM = null;
	    BM1 = null;
	    bmtoteng = null;
	    bmmostra = null;
	}
	@Override
	public void onPause() {
		super.onPause();
		if (DBindex < DB.size() && prog1 != null) {
			// This removes an existing "Sfo" prefix and its value, so the line stored below
			// carries only one.
			if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
				prog1.remove(0);
				prog1.remove(0);
			}
			DB.set(DBindex, "Sfo "+cdv.sfondo+" "+joinn(" ",prog1));
		}
		tpause = true;
	    salva();
	}
}
