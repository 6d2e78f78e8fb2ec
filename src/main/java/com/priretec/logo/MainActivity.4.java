package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
    static String stuttip = "CQPprasdxiFfScW)]";
    static String stuttir = "rF";
    Map<String, Bitmap> BM;
    Map<String, Rect> BM1;
    List<String> DB;
    int DBindex;
    Bitmap bm;
    Bitmap bmmostra;
    Bitmap bmtoteng;
    Bitmap bmtotita;
    CDV cdv;
    List<String> clip;
    public volatile List<String> prog1;
    int prog1I;
    int prog1i;
    boolean nlibreria = false;
    int tempomod = 0;
    int nskin = 1;
    String lingua = "Eng";
    /**
     * -999999 is the "no value" sentinel tested in onDraw.
     */
    int oposx1 = -999999;
    int oposx2 = -999999;
    int oposy2 = -1;
    int turtx = 320;
    int turty = 480;
    int shara = 0;

    /**
     * One drawn segment in drawing coordinates. (ix, iy) is a quadratic control point; when it
     * equals the start point, the segment is straight. colorefn is the fill colour, where 8 means
     * no fill, and colore 0 means no stroke.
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
     * A hit rectangle paired with an index into prog1.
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
            return;
        }
    }
    
    /**
     * Draws the turtle drawing incrementally into two offscreen buffers, then the program list,
     * toolbar, buttons and overlays on top.
     */
    public class CDV extends View  {
        Paint paint  = new Paint();
        Path pathf;
        Path pathp;
        int width;
        int height;
        int incd;
        int incd2;
        int inch = 12;
        long time1;

        public List<POS> ang1 = new ArrayList<POS>();

        int nbit=0;
        /**
         * Two buffers indexed by nbit and 1-nbit. Both receive every stroke during a pass.
         */
        Bitmap[] bm1;
        Canvas[] canvas1;
        int colorefn=0;
        int colore;
        int selez1=0;
        int selez2=0;
        int limite=200000;

        int tipo=255;
        /**
         * Values at or above 100000 mark the background as selected. Only sfondo%100000 is passed
         * to setW().
         */
        int sfondo=7;
        boolean modificato=true;

        List<PULSANTE> pulsanti = new ArrayList<PULSANTE>();
        PULSANTE touch;
        PULSANTE touchini=null;
        List<SELEZ> sel1 = new ArrayList<SELEZ>();

        Rect aiutor;
        boolean binv=false;
        float oldz=0.0F;
        int pinvalidate=0;
        int help1=0;
        int posv=2;
        int inspos=-1;
        int posa;
        int iter=0;
        int fill2=8;
        Typeface type1;
        Rect margini;
        int zposx;
        int zposy;
        float zdx;

        RGBA colora;

        // constructor
        public CDV(Context context) {
            super(context);          
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int i;
            tempomod=30;

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Anti-aliasing is on only during a share pass. It is switched off again before the
            // list and buttons are drawn.
            if(shara>0)
                paint.setAntiAlias(true); 
            else
                paint.setAntiAlias(false); 
            paint.setTypeface(type1);

            Matrix matrix = new Matrix();
            time1 = System.currentTimeMillis();
            if(modificato) {
                modificato=disegna();
            }
            long timer = System.currentTimeMillis();
            // limite only ever shrinks here, in proportion to how far the last disegna() call ran
            // past 2 s. For example, 200000 with a 4000 ms call gives 200000*2000/4000 = 100000.
            // The product limite*2000 stays within int range while limite is at or below its start
            // value.
            if(timer-time1>2000)
                limite=limite*2000/(int)(timer-time1);

            int cpos=0;
            int progRow=-1;
            // progRow counts the rows where stuttip contains the element, stopping at prog1i. It
            // stays -1 when prog1i is outside the list.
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


            // The bounding box covers segment start and end points only. Control points are not
            // included, so a curve can bulge outside it.
            for(i=0; i<ang1.size(); i++)
            {
                POS h=ang1.get(i);
                if(i==0) {
                    margini.set(h.sx, h.sy, h.sx, h.sy);
                }
                margini.union(h.sx, h.sy);
                margini.union(h.fx, h.fy);
            }
            // dim is the larger side of the box, at least 10. For example, 300 by 120 gives 300.
            // It scales both the geometry and the stroke width, so larger drawings get thinner
            // lines.
            int dim=Math.abs(margini.width());
            if(Math.abs(margini.height())>dim)
                dim=Math.abs(margini.height());
            if(dim<10) dim=10;
            POS seg=new POS(360,480,360,480,0,0,0,0,8);

            // With no segments, the turtle sits at a fixed spot near the centre of the drawing
            // area and dim is fixed at 40.
            if(ang1.size()==0) {
                seg.fx=width*5/8+zposx; seg.fy =height/2+zposy;
                dim=40;
            }

            // Base stroke width shrinks as the drawing grows, because it is divided by dim.
            paint.setStrokeWidth(zdx*incd*30/dim);
            int lastX=-9999;
            int lastY=0;

            // Bit 4 of tipo enables the drawing area. When pinvalidate is 2, the current buffer is
            // only shown and nothing new is drawn.
            if((tipo&4)>0 && pinvalidate!=2)
            {
                // iter 0 marks the start of a new pass. nbit is flipped twice, so both buffers are
                // cleared to the background and nbit ends where it started.
                if(iter==0) {
                    nbit=1-nbit;
                    paint.setColor(colora.setW(sfondo%100000));
                    canvas1[nbit].drawRect(0,0,width,height, paint);

                    nbit=1-nbit;
                    paint.setColor(colora.setW(sfondo%100000));
                    canvas1[nbit].drawRect(0,0,width,height, paint);
                    paint.setColor(0xff000000);
                }
                // Every segment is drawn into both buffers, so they stay identical during a pass
                // and either one can be shown.
                canvas.drawBitmap(bm1[1-nbit], 0, 0, paint);

                while (iter<ang1.size()) {
                    POS h;
                    // With binv set, segments are taken from the last one backwards.
                    if(binv) h = ang1.get(ang1.size()-iter-1);
                    else h = ang1.get(iter);

                    // Maps drawing coordinates to screen coordinates: (coordinate - box centre) *
                    // zdx * width*23/38/dim, plus a fixed anchor and the pan offset. Both axes
                    // scale by width, so the aspect ratio is kept. The first product turns float
                    // at zdx, so only the anchor terms use integer division. Example: width 640,
                    // zdx 1, dim 300 and a point 150 right of centre give 150*640*23/38/300 ≈
                    // 193.7, plus 640*20/32 = 400, so x is 593.
                    seg.sx=(int)((h.sx-margini.centerX())*zdx*width*23/38/dim+width*20/32)+zposx;
                    seg.sy=(int)((h.sy-margini.centerY())*zdx*width*23/38/dim+height*6/16)+zposy;
                    seg.fx=(int)((h.fx-margini.centerX())*zdx*width*23/38/dim+width*20/32)+zposx;
                    seg.fy=(int)((h.fy-margini.centerY())*zdx*width*23/38/dim+height*6/16)+zposy;
                    seg.ix=(int)((h.ix-margini.centerX())*zdx*width*23/38/dim+width*20/32)+zposx;
                    seg.iy=(int)((h.iy-margini.centerY())*zdx*width*23/38/dim+height*6/16)+zposy;

                    // -9999 marks the first segment of this frame. A fill opened here starts from
                    // that segment's start point.
                    if(lastX==-9999)
                    {
                        lastX=seg.sx;
                        lastY=seg.sy;
                    }

                    // A change of fill colour closes the open fill path and paints it into both
                    // buffers. A new path then starts at the current pen position. colorefn 8
                    // means no fill. fill2 and pathf are fields, so one fill can span the
                    // 5000-segment frame break.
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
                        paint.setColor(h.colore);
                        paint.setStrokeWidth(zdx*incd*30/dim*(h.w+10)/10);
                    }

                    if(h.colore!=0) {
                        // A control point equal to the start point (as set by the short POS
                        // constructor) means a straight line. Otherwise a quadratic curve is
                        // drawn.
                        if(seg.ix==seg.sx && seg.iy==seg.sy) {
                            canvas1[nbit].drawLine(seg.sx,seg.sy, seg.fx,seg.fy, paint);
                            canvas1[1-nbit].drawLine(seg.sx,seg.sy, seg.fx,seg.fy, paint);
                        }
                        else {
                            pathp.reset();
                            pathp.moveTo(seg.sx,seg.sy);
                            pathp.quadTo(seg.ix,seg.iy, seg.fx,seg.fy);                        

                            // STROKE is needed for an open curve. FILL is restored so the fill
                            // paths painted later still fill.
                            paint.setStyle(Paint.Style.STROKE);
                            canvas1[nbit].drawPath(pathp,paint);
                            canvas1[1-nbit].drawPath(pathp,paint);
                            paint.setStyle(Paint.Style.FILL);
                        }
                    }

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
                // The turtle bitmap is scaled, centred on the pen point and rotated posa±90 about
                // that point. seg holds the last segment handled, or the default position if none
                // was drawn this frame.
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

                // A pass is finished only when every segment is drawn and disegna() reported no
                // further change. Only then does shara move from 1 to 2 or from 3 to 4. This way
                // Shara() and svg(), called later in this same frame, work on a completed drawing.
                if(iter>=ang1.size() && !modificato)
                {
                    if(oldz!=zdx+zposx+zposy) {
                        InvalidaNO();
                        oldz=zdx+zposx+zposy;
                    }
                    else if(shara==1) shara=2;
                    else if(shara==3) shara=4;

                    if(fill2!=8)
                    {
                        paint.setColor(colora.set(fill2));
                        pathf.close();
                        canvas1[nbit].drawPath(pathf, paint);
                        canvas1[1-nbit].drawPath(pathf, paint);
                        pathf.reset();
                    }
                    // Resetting fill2 to 8 and iter to 0 makes the next frame start a fresh pass,
                    // which clears both buffers first.
                    fill2=8;
                    iter=0;

                    canvas.drawBitmap(bm1[nbit], 0,0, paint);
                }
                else {
                    InvalidaNO();
                }
                paint.setAlpha(255);

                // The turtle is stamped into the buffers only while shara is 0, so it is absent
                // from the pass that feeds Shara() and svg().
                if(shara==0) {
                    canvas1[nbit].drawBitmap(bm, matrix, paint);
                    canvas1[1-nbit].drawBitmap(bm, matrix, paint);
                }

            }
            else {
                canvas.drawBitmap(bm1[nbit], 0, 0, paint);
            }

            paint.setAntiAlias(false); 

            if(shara==2)	{
                Shara(); 
                shara=0;
            }

            if(shara==4) {
                svg();       
                shara=0;
            }

            // Hit rectangles are rebuilt every frame from the rows drawn below.
            for(i=0; i<sel1.size(); i++)
            {
                sel1.get(i).clear();
            }
            sel1.clear();
            int posv=this.posv;
            paint.setTextSize(incd*7/8);
            // Scrolls the list so the current command stays visible while touch.mod1 is set. For
            // example, progRow 25 with posv 2 gives 27 > 20, so posv becomes -4 and that row lands
            // at row 21.
            if(touch!=null) if(touch.mod1) if(progRow+posv>20) {posv=21-progRow; this.posv=posv;}

            // List metrics: with inch 12 a row is height/24 tall and incd is width*36/20/24. For
            // example, width 640 gives incd 48. The toolbar values set after the list overwrite
            // both fields, so the drawing area at the top of the next frame uses width/20.
            incd2=height/(36-inch);
            incd=width*36/20/(36-inch);
            paint.setTextSize(incd*7/8);
            paint.setStrokeWidth(incd/4);

            Rect rect=new Rect();
            Rect rectt=new Rect();
            SELEZ selto=new SELEZ(rect,0);
            // -999 means the current command has not been reached, or is not in the list.
            int posizione=-999; // non disegnare il rettangolo di selezione

            // Bit 8 of tipo enables the program list.
            if((tipo&8)>0)
            {
                // j is the bracket nesting depth: '(' and '[' open a level, ')' and ']' close one.
                // Each level indents rows by incd*5/12.
                int k,j=0;
                Map<String, Integer> map = new HashMap<String, Integer>();
                String stutt="";
                inspos=-1;

                for(i=0;i<prog1.size();i++)
                {
                    String element = prog1.get(i);      
                    String element1="";

                    // stutt is the next element, used as the argument text. It is empty for the
                    // last element.
                    if(i>=prog1.size()-1) 
                        stutt="";
                    else
                        stutt = prog1.get(i+1);

                    stutt=stutt.replaceFirst("w"," Fibo");
                    stutt=stutt.replaceFirst("R"," random");
                    stutt=stutt.replaceFirst("Y"," Sin");
                    stutt=stutt.replaceFirst("j"," Prim");

                    switch(element)
                    {
                        case "(":
                        case "[":
                            if(prog1i+prog1I==i) prog1I++;
                            j++;
                            break;
                        case ")":
                        case "]": 
                            // A closing bracket still takes a row, drawn as the foot of its
                            // bracket bar.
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
                        // Only rows 0..24 are drawn. posv still advances for hidden rows, so
                        // positions stay consistent.
                        if(posv>-1 && posv<25)
                        {
                            paint.setColor(0xff0000ff);
                            // This compares by reference. It works because both sides are the same
                            // interned literal, so a " " built at run time would take the text
                            // branch.
                            if(element1!=" ")  { 
                                // One vertical bar per enclosing level, alternating colours by
                                // parity. The bar is one row taller when stuttir contains the
                                // element.
                                for(k=0;k<j;k++) {
                                    paint.setColor(Color.rgb(k%2==1?70:0,k%2==1?50:0,k%2==1?180:255));
                                    canvas.drawRoundRect(new RectF(incd*k/2*5/6,incd2*(posv+1)-incd2/16,incd*k/2*5/6+incd/16+incd*3,((stuttir.contains(element)?1:0)+(j-k+(posv+2)))*incd2-incd/2),incd/2,incd/2, paint); 
                                    canvas.drawRect(incd*k/2*5/6,incd2*(posv+1)-incd2/16,incd*k/2*5/6+incd/16+incd*3,incd2*(posv+2+(j-k))-incd, paint);
                                }			

                                paint.setColor(0xffcccccc);
                                if("rF".contains(element)) paint.setColor(Color.rgb(j%2==1?70:0,j%2==1?50:0,j%2==1?180:255));
                                else if("pP".contains(element)) paint.setColor(Color.rgb(192,192,64));
                                else if("Cai".contains(element)) paint.setColor(Color.rgb(128,200,255));
                                else if("f".contains(element)) paint.setColor(Color.rgb(255,200,127));
                                else if("x".contains(element)) paint.setColor(Color.rgb(200,172,172));
                                else if("Q".contains(element)) paint.setColor(Color.rgb(172,172,200));

                                // SELEZ keeps this same Rect object, so the set() and the edits
                                // below also change the stored hit area. The index i lets a touch
                                // on the row be mapped back to prog1.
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

                                // The icon comes from a region of bmtotita. The vertical inset
                                // divides by the region height, so every BM1 rectangle needs a
                                // nonzero height.
                                if(BM1.containsKey(element)) {
                                    rectt.set(BM1.get(element));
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

                                // The current command gets a half-transparent red outline.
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

                                if("xQ".contains(element)) {
                                    if(stutt.length()>0) {
                                        int n=0;
                                        try {
                                            // A leading "0" makes an argument that is stripped to
                                            // nothing parse as 0. [+-/X] is a range from '+' to
                                            // '/' plus 'X', so ',' and '.' are removed too. If
                                            // anything unparsable is left, n stays 0.
                                            n=Integer.parseInt("0"+stutt.replaceAll("random|[+-/X]|Fibo|fibo|[ ]|Sin|Prim",""));
                                        }
                                        catch(NumberFormatException nfe){}
                                        // 8 is the no-fill value, so no colour swatch is drawn for
                                        // it.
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

                        // Set even for hidden rows, so the selection frame can still reach back to
                        // it.
                        if(prog1i==i) posizione=posv;

                        // The frame runs from the current row (posizione) down to the selected
                        // row. posizione is still -999 when the selection lies above the current
                        // row, so nothing is drawn in that case.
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
                // The closing "..." row takes index prog1.size(). Selecting or dropping there
                // therefore targets the end of the program. Its drop test uses a wider band and
                // only accepts a finger below it.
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

                // After the loop, i equals prog1.size(), so this frames a selection of the end
                // row.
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

            // The toolbar and buttons use fixed metrics: 25 rows per screen height and incd =
            // width/20.
            incd2=height/25; 
            incd=width/20;
            paint.setTextSize(incd*7/8);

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

            // The counter is shown 1-based.
            canvas.drawText(String.valueOf(DBindex+1)+"/"+DB.size(), incd*12/3, incd*3/2, paint);

            paint.setTextSize(incd);
            paint.setTextSize(incd*5/6);

            RectF rectc = new RectF();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(incd/16);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAlpha(255);


            String desc;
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

            paint.setAntiAlias(false); 

            // bottoni
            for(i=0; i<pulsanti.size(); i++) if((tipo&pulsanti.get(i).tipo)>0
                    && (pulsanti.get(i).f1!="Copia" || selez1>=3 && prog1i!=-1 && prog1i!=selez1)
                    && (pulsanti.get(i).f1!="Incolla" || prog1i!=-1 && clip.size()!=0))
            {
                // Dirz is first parked off screen, so it cannot be hit on frames where it is
                // skipped. It is then placed beside the current row using the list row height, and
                // hidden below 62% of the height.
                if(pulsanti.get(i).f1=="Dirz") {
                    pulsanti.get(i).r1.offsetTo(width, height);
                    if(selez1<3 || prog1i==-1 || touchini!=null
                            || (((selez2-prog1i)%2)>0 && selez2>prog1i)) continue;
                    pulsanti.get(i).r1.offsetTo(width/2, (height/(36-inch))*(posizione+1));
                    if(pulsanti.get(i).r1.top>height*62/100) continue;
                }

                int classe;
                try {
                    // A numeric f1 selects a colour class. -1 (not numeric) and 9 get no swatch. 0
                    // is black, and 1..7 are bit sets of red 4, green 2, blue 1; for example, 5
                    // gives rgb(255,0,255). 8 and above use the "88" bitmap.
                    classe = Integer.parseInt(pulsanti.get(i).f1);
                } catch(NumberFormatException nfe){
                    classe=-1;                
                }

                if(classe==-1||classe==9) ;
                else {

                    rectc.set(pulsanti.get(i).r1);

                    // disegna
                    if(classe<8) {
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

                if(pulsanti.get(i).r1.top<=height*68/100 || nskin!=0 || pulsanti.get(i).f1.equals("Sfondo")) {

                    paint.setColor(Color.rgb(30,42,51));
                    rectc.set(pulsanti.get(i).r1);
                    if(!pulsanti.get(i).f1.contentEquals("Condividi"))
                        if((pulsanti.get(i).tipo & 0x70000)==0) 
                            if(nskin==0 || pulsanti.get(i).r1.top<height*58/100) canvas.drawRect(rectc,paint);

                    paint.setColor(Color.rgb(255,255,255));
                    // Classes 2..9 get black text; all others get white.
                    if(classe>1 && classe<10)
                        paint.setColor(0xff000000);
                    else
                        paint.setColor(0xffffffff);	
                    matrix.setRotate(0);
                    paint.setTextSize(incd*5/6);

                    // With a skin other than 0, buttons in the lower part become coloured pills
                    // labelled with f2. Sfondo swaps c1 and c2 while sfondo is at or above 100000.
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
                        canvas.drawText(trad(pulsanti.get(i).f2).toLowerCase(),rectc.centerX(),rectc.centerY()+incd2/4, paint);
                        paint.setFakeBoldText(false);
                    }
                    else if((pulsanti.get(i).tipo & 0x30000)==0x30000) {
                        // /n % '

                        String lines[]=trad(pulsanti.get(i).f1).split("%");

                        paint.setColor(Color.rgb(30,42,51));
                        paint.setAlpha(192);

                        // The box height is (lines + 3) rows of 0.7*incd2. For example, 2 lines
                        // with incd2 40 give 5*40*7/10 = 140.
                        rectc.bottom=rectc.top+(lines.length+3)*incd2*7/10;
                        rectc.round(rectt);
                        canvas.drawRect(rectc,paint);

                        rectt.inset(incd/4,incd2/4);
                        paint.setColor(0xffffffff);
                        // The top border leaves a gap from left+incd/2 to left+incd*4 for the
                        // title.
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

                        for(int k=0; k<lines.length; k++) {
                            canvas.drawText(lines[k],rectc.centerX(),rectc.top+(k+2)*incd2*7/10, paint);
                        }

                        lines=trad(pulsanti.get(i).f1).split("'");         
                        for(int k=0; k<lines.length; k++) {
                            for(int j=0; j<pulsanti.size(); j++) {
                                if(trad(pulsanti.get(j).f1).equals(lines[k]))
                                {
                                    // The box's own button is not highlighted.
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

                        // A line to the turtle is drawn when the turtle is to the right of or
                        // below the box.
                        if(turtx>rectc.right || turty>rectc.bottom) 
                            canvas.drawLine(rectc.right,rectc.bottom, turtx,turty, paint);


                        // attiva collegati
                        lines=trad(pulsanti.get(i).f1).split("'");         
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
                if(oposy2<height*60/100 ) 
                {
                    paint.setColor(0xff000000);
                    rectc.set(touchini.r1);
                    rectc.top=oposy2-touchini.r1.height()-(incd2);
                    rectc.left=oposx2-touchini.r1.width()-(incd);
                    rectc.bottom=oposy2-(incd2);
                    rectc.right=oposx2-(incd);

                    paint.setColor(Color.rgb(20,42,51)); // grigio scuro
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
                            // Scaled to 90%, with a 5% margin on each side.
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

            // help1 must be 0, 10 or 1..5. Any other value leaves ht null, and ht.length then
            // throws.
            if(help1>0 && help1!=10) {
                String ht[]=null;
                String ht1="";
                paint.setColor(Color.rgb(255,250,250));

                if(help1==1) {
                    ht1=String.valueOf(trad("versione"))+trad("help1");
                    ht=ht1.split("\u00a3");
                }

                if(help1==2) {
                    // $$1$$ is replaced with the 1-based index.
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

                    // Lines containing '$' are drawn bold. Help texts are split into lines on the
                    // pound sign.
                    if(ht[q].contains("$"))
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    else
                        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

                    canvas.drawText(ht[q],incd/2+incd/5,incd*7/2+incd*q-incd/5, paint);
                }
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            tra(30, INVALIDATE);
        }
    }

}
