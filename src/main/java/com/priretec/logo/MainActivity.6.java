package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	public class CDV extends View {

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
				// Each digit's bits pick the channels (4 red, 2 green, 1 blue), and each step
				// keeps two thirds of the old value. Example: r=255 mixed with digit 1 gives
				// (510+0)/3 = 170.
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

			public int set(int n) {
				int n2 = n;
				set1(n2);
				if (n2 != 8) {
					// The first step mixes the same last digit that set1 just applied, so set(1)
					// stays pure blue 255 with alpha 255.
					for (; n2 > 0; n2 /= 10) {
						mix(n2);
					}
					return Color.argb(a, r, g, b);
				}
				return Color.argb(0, 0, 0, 0);
			}

			public String setWrgb(int n) {
				// reverse the digits
				int n2 = 0;
				for (; n > 0; n /= 10) {
					n2 = n2 * 10 + n % 10;
				}
				n = n2;
				// A single digit is drawn at half intensity, 128.
				if (n < 10) {
					set2(n2, 128);
				} else {
					set2(n2, 255);
				}
				if (n2 != 8) {
					for (; n2 > 0; n2 /= 10) {
						// Digit 9 is mixed as 0, pulling every channel towards black.
						if (n2 % 10 == 9) {
							n = 0;
						} else {
							n = n2;
						}
						mix(n);
					}
					return new StringBuilder(String.valueOf(r)).append(",").append(g).append(",").append(b).toString();
				}
				return "0,0,0";
			}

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
				return Color.argb(0, 0, 0, 0);
			}
		}

		class XY {
			int x;
			int y;
			int z;

			XY(int x1, int y1) {
				x = x1;
				y = y1;
				// Without a z value, z copies y.
				z = y1;
			}

			XY(int x1, int y1, int z1) {
				x = x1;
				y = y1;
				z = z1;
			}
		}
	}

	interface FN {
		void esegui();

		boolean uccidi(PULSANTE pul);
	}

	public class POS {
		int sx;
		int sy;
		int fx;
		int fy;
		int colore;
		int coloren;
		int coloref;
		int colorefn;
		int w;
		int ix;
		int iy;

		public POS(int isx, int isy, int ifx, int ify, int colore1, int colore2, int w1, int coloref1, int coloref2) {
			sx = isx;
			sy = isy;
			fx = ifx;
			fy = ify;
			colore = colore1;
			coloren = colore2;
			coloref = coloref1;
			colorefn = coloref2;
			w = w1;
			ix = isx;
			iy = isy;
		}

		public POS(int isx, int isy, int ifx, int ify, int colore1, int colore2, int w1, int coloref1, int coloref2,
				int npos1, int npos2) {
			sx = isx;
			sy = isy;
			fx = ifx;
			fy = ify;
			colore = colore1;
			coloren = colore2;
			coloref = coloref1;
			colorefn = coloref2;
			w = w1;
			ix = npos1;
			iy = npos2;
		}
	}

	public class PULSANTE {
		int c1;
		int c2;
		public Rect r1;
		String f1;
		String f2;
		FN fnz;
		int tipo;
		boolean mod1;

		public PULSANTE(Rect ra1, String frase, FN fnz1, int tipo1, boolean mod2) {
			// The rectangle is copied, so later changes to ra1 do not move the button.
			r1 = new Rect(ra1);
			f1 = frase;
			f2 = frase;
			fnz = fnz1;
			tipo = tipo1;
			mod1 = mod2;
		}

		public PULSANTE(Rect ra1, String frase, FN fnz1, int tipo1, boolean mod2, String frase2) {
			r1 = new Rect(ra1);
			f1 = frase;
			f2 = frase2;
			fnz = fnz1;
			tipo = tipo1;
			mod1 = mod2;
		}
	}

	public class SAVEPOS {
		int ang;
		int id1;
		int posx;
		int posy;
	}

	public class SELEZ {
		Rect r1;
		int id;

		public SELEZ(Rect r11, int idd) {
			r1 = r11;
			id = idd;
		}

		public void clear() {
			r1 = null;
		}
	}
}
