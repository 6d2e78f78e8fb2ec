package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
 List<String> DB;
 int DBindex,DBindexold;
 CDV cdv;
 Map<String, String> itaeng;
 public volatile List<String> prog1;
 int prog1I,prog1i;
 boolean nlibreria=false;int ntips=0; int nskin=1;
 String lingua="Eng";
 boolean maiavviato=false;
 void salva(){
	 if (!nlibreria) {
		 int e;
		// toglie le voci con meno di 4 parole
		for (e=0;e<DB.size();e++) {
		// Removing shifts later entries left, so e is stepped back to recheck that slot; entries
		// with fewer than 4 space-separated words are dropped.
		if (DB.get(e).split(" ").length<4) {
			DB.remove(e);
			e--;if(DBindex>e) DBindex=0;
			}
		}
		try // parte che salva (solo x programma normale), serve poi sul carica()
		{
			File sdCard = Environment.getExternalStorageDirectory();
			File file = new File(sdCard.getPath(), "logo.txt");
			FileOutputStream fOut = new FileOutputStream(file);
			// Appends the skin digit ("Ita2", "Eng1") that carica splits back out; any other nskin
			// writes no digit, and that reloads as skin 0.
			String consalvare=lingua;if (nskin==1) consalvare+="1"; else if (nskin==2) consalvare+="2";
			if (!itaeng.containsKey(".tips."+ntips)) ntips=0;
			// The header is joined onto the first entry only, so it is read back only when that
			// entry is the one loaded.
			fOut.write(("Tips "+ntips+" Zoom "+cdv.inch+" L "+consalvare+" "+joinn("!%!%!",DB)).getBytes());
			fOut.close();
		} 
		catch (Exception e1) {e1.printStackTrace();}
 }} 
 void carica(){
	 if (nlibreria) {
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
	// split drops a trailing empty token, so a trailing space is kept by adding "": "a b " gives
	// a, b, "".
	String select = new String( (DB.get(DBindex)).substring((DB.get(DBindex)).length()-1)); if(select.equals(" ")) prog1.add("");
	prog1i=0;prog1I=0;
	 }
	 else
	 {  try {
		// A single read of at most 1000000 bytes; anything past what it returns is not loaded.
		byte[] buffer = new byte[1000000];
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard.getPath(), "logo.txt");
		Log.d("miki", sdCard.getPath()+"logo.txt "+file);
		if (file.exists()) {
		FileInputStream fIn = new FileInputStream(file);
		int l=fIn.read(buffer);
		if(l!=-1) {
			String sDB=new String(buffer).substring(0,l);
			DB=new ArrayList<String>(Arrays.asList(sDB.split("!%!%!")));
		}
		else  DB=new ArrayList<String>(Arrays.asList(("Sfo 7%".split("%"))));
		fIn.close();
		}
		else {
		DB=new ArrayList<String>(Arrays.asList(("Sfo 7%".split("%"))));
		maiavviato=true;
		}
		DBindex=DBindexold;
		if (DBindex>=DB.size()) DBindex=0;
		String[] sz1=DB.get(DBindex).split("[ ]");
		int e=0;
		prog1.clear();
		// intestazione: Tips n, Zoom n, L lingua+skin, poi sfondo
		if (sz1[e].equals("Tips")) {	ntips=Integer.parseInt(sz1[e+1]);ntips++;e++;e++;}
		if (sz1[e].equals("Zoom")) {cdv.inch=Integer.parseInt(sz1[e+1]);e++;e++;}
		if (sz1[e].equals("L")) {lingua=sz1[e+1];nskin=0;if(lingua.equals("Ita2"))  
		{lingua="Ita";nskin=2;} else if(lingua.equals("Eng2")) 
		{lingua="Eng";nskin=2;} else if(lingua.equals("Ita1")) 
		{lingua="Ita";nskin=1;} else if(lingua.equals("Eng1")) 
		{lingua="Eng";nskin=1;};e++;e++;}
		if (sz1.length>e) if (sz1[e].equals("S")){cdv.sfondo=Integer.parseInt(sz1[e+1])%100000;e++;e++;}
		if (sz1.length>e) if (sz1[e].equals("Sfo")){cdv.sfondo=Integer.parseInt(sz1[e+1])%100000;e++;e++;}
		
		for (;e<sz1.length;e++) {
			prog1.add(sz1[e]);
		}
		String selprogr = new String( (DB.get(DBindex)).substring((DB.get(DBindex)).length()-1));
		if(selprogr.equals(" ")) prog1.add("");
		prog1i=0;prog1I=0;
		} catch (IOException e) { DB=new ArrayList<String>(); e.printStackTrace(System.err);maiavviato=true;}
	} 
 }
 
 public String trad(String h) {
	 // help/hmx keys use the dotted key when "Avanti" is present; other strings fall back to
	 // themselves.
	 return  h.contains("help")? (itaeng.containsKey("Avanti")? itaeng.get("."+h): itaeng.get(h)) : (h.contains("hmx")? (itaeng.containsKey("Avanti")? itaeng.get("."+h): itaeng.get(h)) : (itaeng.containsKey(h)? itaeng.get(h): h));
   }  
 // larghezza stimata: lettere strette contano meno, maiuscole e w m di più
 public int tradlung(String h) {
	 int percolta=3;
	 // "Hi" gives 3+6-1(i)+1(H) = 9.
	 return percolta+3*h.length()-(h.length()-h.replaceAll("\b*[/.|I|t|r|i|l|f]*","").length())+(h.length()-h.replaceAll("\b*[[A-H]|[J-Z]|w|m]*","").length());
  }
 public int tradlungt(String h) {
	 if (itaeng.containsKey(h)) h=itaeng.get(h);
	 int percolta=2;
	 return percolta+8*h.length()/3-(h.length()-h.replaceAll("\b*[/.|I|t|r|i|l|f]*","").length())+(h.length()-h.replaceAll("\b*[[A-H]|[J-Z]|w|m]*","").length());
  }
 
}
