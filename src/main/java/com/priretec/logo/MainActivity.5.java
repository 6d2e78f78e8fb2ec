package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
	public volatile List<String>prog1;
	int oldposa=0;

	public class POS {
		int sx, sy, fx, fy, ix, iy, colore, coloren, coloref, colorefn, w;
		public POS(int startX, int startY, int endX, 
				int endY, int colore, int coloren, 
				int width, int coloref, int colorefn) { 
			this.sx = startX; this.sy = startY; this.fx = endX; this.fy = endY;
			this.colore = colore; this.coloren = coloren;  this.coloref = coloref; this.colorefn = colorefn;
			this.w = width; this.ix = startX; this.iy = startY;
		}
		public POS(int startX, int startY, int endX, 
				int endY, int colore, int coloren, 
				int width, int coloref, int colorefn, 
				int controlX, int controlY){ 
			this.sx = startX; this.sy = startY; this.fx = endX; this.fy = endY;
			this.colore = colore; this.coloren = coloren; this.coloref = coloref; this.colorefn = colorefn;
			this.w = width; this.ix = controlX; this.iy = controlY;
		}
	}

	CDV cdv; int[] fibonacci; int[] primi; float[] random;

	public class CDV extends View {
		Handler mh; int posx, posy, iposx, iposy, incd; int posa;
		int p1 = 0, p2 = 0, plength=0, colore, coloref, coloren=0,colorefn=0, periodo=40;
		List<XY> xy; RGBA colora; List<XY> fn; int ww1=0, incr=0;
		Map<String, XY> savepos = new HashMap<String, XY>();
		public List<POS> ang1 = new ArrayList<POS>();

		class XY {
			int x; 	int y; int z;
			/**
			 * z keeps the starting count, so for a repeat entry z-y is the number of passes
			 * already made. For example, a repeat of 5 with y=3 gives 2.
			 */
			XY(int x, int y) { this.x=x; this.y=y; this.z=y; }
			XY(int x, int y, int z) {   this.x=x; this.y=y; this.z=z; }
		}

		public void ruota(int n) {
			// Java's % keeps the sign, so a negative n can leave posa negative.
			oldposa = posa; posa = (posa + n) % 360;
		}

		public void seno(int temp, int parti, int allarga, int n, int max) {
			oldposa = posa;
			if(allarga==0)
				posa = (360-((int)(Math.cos((float)(temp*n)*Math.PI/(50))*45)))%360;
			else
				posa = (posa + 360 - ((int)(Math.cos((float)temp*Math.PI/(50))*4)))%360;
		}
		
		public void casa(int n) {
			// The move home is drawn with transparent colours. Adding 270 makes heading 0 point up
			// on screen.
			plength+=1;  ang1.add(new POS(posx, posy, iposx, iposy, 0, 8, ww1, 0, 8));
			posx = iposx; posy = iposy; oldposa = posa; posa = (n + 270) % 360;
		}
		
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
			// The turn is clamped to ±150 degrees. The curve leaves along the old heading, and its
			// chord follows the mid-angle. For example, oldposa=0 and posa=90 give a chord at 45
			// degrees.
			translation=(posa-angle+360)%360;
			angle=(oldposa+(angle/2)+360)%360;
			nposx = (int) ((float) dist * (Math.cos((float) angle * Math.PI / 180))) + posx;
			nposy = (int) ((float) dist * (Math.sin((float) angle * Math.PI / 180))) + posy;
			double b1 = posy - Math.tan((float) translation * Math.PI / 180) * posx;
			double b2 = nposy - Math.tan((float) posa * Math.PI / 180) * nposx;
			// The control point is where the start tangent (old heading through the start point)
			// meets the end tangent (new heading through the end point).
			distx = (int)((b2 - b1)/(Math.tan((float) translation * Math.PI / 180) - Math.tan((float) posa * Math.PI / 180)));
			// The y value is taken from the start tangent only when its intercept is smaller in
			// magnitude than the end tangent's and not near zero; otherwise the end tangent is
			// used.
			if (Math.abs(b1)<Math.abs(b2) && Math.abs(b1)>0.1f)
				disty = (int)(Math.tan((float) translation * Math.PI / 180) * (float) distx + b1);
			else
				disty = (int)(Math.tan((float) posa * Math.PI / 180) * (float) distx + b2);
			// With an unchanged heading the tangents are parallel and have no intersection, so the
			// chord midpoint is used as the control point.
			if(oldposa==posa) {
				distx=(posx+nposx)/2;
				disty=(posy + nposy)/2;
			}
			ang1.add(new POS(posx, posy, nposx, nposy, colore, coloren, ww1, coloref, colorefn, distx, disty)); 
			posx = nposx; posy = nposy; 
		}

		public void avanti(int distance) {
			plength+=1; int dist=distance*incd; int nposx, nposy;
			nposx = (int) ((float) dist * (Math.cos((float) posa * Math.PI / 180))) + posx;
			nposy = (int) ((float) dist * (Math.sin((float) posa * Math.PI / 180))) + posy;
			ang1.add(new POS(posx, posy, nposx, nposy, colore, coloren, ww1, coloref, colorefn));
			posx = nposx; posy = nposy; oldposa = posa;
		}
		
		
		public void avantino() {
		}
		
		public void tra(int time, Runnable runn) {
			this.mh.postDelayed(runn, (long) time);
		}

		public int fibo(int n) {
			if (n <= -fibonacci.length)
				return fibonacci[-fibonacci.length + 1];
			// Indexes past the end clamp to the last entry, and negative n reads at -n.
			if (n >= fibonacci.length)
				return fibonacci[fibonacci.length - 1];
			if (n >= 0)
				return fibonacci[n % fibonacci.length];
			return fibonacci[-n % fibonacci.length];
		}

		public int prim(int n) {
			if (n <= -primi.length)
				return primi[-primi.length + 1];
			if (n >= primi.length)
				return primi[primi.length - 1];
			if (n >= 0)
				return primi[n % primi.length];
			return primi[-n % primi.length];
		}

		public float sinnn(float n) {
			float ampiezza=1.0f; if(periodo<0) { periodo=-periodo; }
			if(periodo==0) periodo=40;
			// periodo is forced positive and non-zero. With periodo 40, n=10 gives sin(pi/2),
			// which is 1.
			return ampiezza * (float) Math.sin(Math.IEEEremainder(n*2* Math.PI/periodo, Math.PI*2));
		}

		public boolean disegna() {
			String dir; XY xy1; int kk = 0, j = 0, k = 0, s = 0;
			int num = -1; int kms = 0;

			// p1 equal to 0 means a fresh run, so all turtle and interpreter state is reset.
			if (p1 == 0) { posx = iposx; posy = iposy; ang1.clear();
				posa = 270;  oldposa = posa;
				if (xy == null) { xy = new ArrayList<>();
					fn = new ArrayList<>(); } 
				else { xy.clear(); fn.clear(); }
				savepos.clear(); colore = 0xFF000000; 
				p1 = 0; p2 = 0; cdv.ww1 = 0; cdv.incr = 0; plength=0;
				coloref=0; colorefn=8; periodo=40;
			}
			kms = p2;
			while (p1 != -1) {
				if (p1 >= prog1.size()) {
					p1 = 0; return false;
				}
				k = 0; num = -1;
				if (p1 < prog1.size() - 1) {
					// the next token holds the parameter, with optional prefix and modifier letters
					try { dir = prog1.get(p1 + 1);
						if (dir.length()>1)
							k = dir.substring(0, 1).equals("+") ? 1 : (dir.substring(0, 1).equals("/") ? 2 : (dir.substring(0, 1).equals("X") ? 3 : (dir.substring(0, 1).equals("-") ? 4 : 0)));
						if(dir.indexOf('R')!=-1) k+=10;
						if(dir.indexOf('w')!=-1) k+=20;
						if(dir.indexOf('Y')!=-1) k+=30;
						if(dir.indexOf('j')!=-1) k+=40;
						// The leading "0" makes a bare modifier parse as 0. Inside the brackets,
						// "+-/" is a range, so commas and dots are stripped too. For example,
						// "+R5" gives k=11 and num=5.
						num = Integer.parseInt("0"+dir.replaceAll("[jYRw+-/X]", ""));
						// Modifiers read the innermost loop or call entry. A call entry has y=-2
						// and z-y=0.
						if(xy.size()>0) switch(k) {
							case 1: num += xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y; break;
							case 2: num *= xy.get(xy.size() - 1).y; break;
							case 3: num *= xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y; break;
							case 4: num -= xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y; break;
							case 10: case 11: num=(int)(random[Math.abs((xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y + s++ ))%(random.length)]*num+1); break;
							case 12: num=(int)(random[Math.abs((s++ * xy.get(xy.size() - 1).y ))%(random.length)]*num+1); break;
							case 13: num=(int)(random[Math.abs((s++ * (xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y)))%(random.length)]*num+1); break;
							case 14: num=(int)(random[Math.abs(((xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y) * 2 + s++))%(random.length)]*num+1); break;
							case 20: case 21: num = fibo(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y); break;
							case 22: num *= fibo(xy.get(xy.size() - 1).y - 1); break;
							case 23: num *= fibo(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y); break;
							case 24: num = fibo(xy.get(xy.size() - 1).y - 1 + num); break;
							case 30: num = (int)(sinnn(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y)*num); break;
							case 31: num = (int)(sinnn(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y)*num); break;
							case 32: num = (int)(sinnn(xy.get(xy.size() - 1).y+10.0f*periodo/40.0f)*num); break;
							case 33: num = (int)(sinnn(xy.get(xy.size() - 1).z- xy.get(xy.size() - 1).y+30.0f*periodo/40.0f)*num); break;
							case 34: num = (int)(sinnn(xy.get(xy.size() - 1).y)*num); break;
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
					if (num != -1) {
						for (j = 0; j < fn.size(); j++){
							// Setting j to 999 marks a match, which updates the body start of an
							// existing function instead of adding a second one.
							if (fn.get(j).y == num) { kk = j; fn.get(kk).x = p1 + 2; j=999; }
						}
						if (j < 998) fn.add(new XY(p1 + 2, num));
						// skip the function body up to its matching ")"
						j = 1; p1 += 2;
						while (j > 0) {
							if (++p1 >= prog1.size()) break;
							if(prog1.get(p1).equals("(")) j++; else if (prog1.get(p1).equals(")")) j--;
						}
					} break;
				case "r":
					// Counts below 1 run once.
					if (num != -1) { xy.add(new XY(p1 + 2, (num < 1) ? 1 : num)); } break;
				case "f":
					if (num != -1) {
						for (j = 0; j < fn.size(); j++){
							// The return point is the number token; the p1++ at the loop end then
							// moves past it.
							if (fn.get(j).y == num) { xy.add(new XY(p1 + 1, -2)); p1 = fn.get(j).x; }
						}
						p2 += 1;
					} break;
				case ")":case "]":
					if (xy.size() != 0) {
						xy1 = xy.get(xy.size() - 1);
						// A y of -2 marks a call return rather than a loop.
						if (xy1.y == -2) {
							p1 = xy1.x; xy.remove(xy.size() - 1);
						} else {
							// Jump back while passes remain; the entry is popped on its last pass.
							if (xy1.y > 1) {
								p1 = xy1.x; xy1.y -= 1;
							} else {
								xy.remove(xy.size() - 1);
							}
						}
					} break;
				case "d":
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
					if(num == 8) { colore = 0; coloren=8; }// alpha channel = 0
					else if(num == -1) { colore = 0xFF000000;  coloren=0; } // black
					else { coloren=num;  colore = colora.set(num); } 
					p1++; break;
				case "Q":
					// An empty or missing next token selects a transparent fill.
					try { String s1=prog1.get(p1+1); if(s1.length()==0) num=8; } catch (IndexOutOfBoundsException e) { }
					if(num == 8) { coloref = 0; colorefn=8; } // alpha channel = 0
					else if(num == -1) { coloref = 0xFF000000;  colorefn=0;} // black
					else { colorefn=num;  coloref = colora.set(num); } 
					p1++; avantino();
					break;
				case "p":
					if (num != -1) { posiziona(num); p1 += 1; p2 += 1; } break;
				case "P":
					if (num != -1) { savepos.put(num+"",new XY(posx,posy,posa)); p1 += 1; p2 += 1; } 
					break;
				case "W":
					if (num != -1) { periodo=num; p1 += 1; p2 += 1; }
					break;
				default: break;
				} // End switch

				// More than 20 nested loops or functions ends the run, which stops runaway
				// recursion.
				if ((xy.size()>20) || fn.size()>20) {
					return false;
				}

				p1++;
				// After more than 1000 steps the state is kept and true is returned, so a later
				// call resumes at p1.
				if (p2 - kms > 1000) {
					return true;
				}
			} // End while
			return true;
		} // End disegna() method
	}
}
