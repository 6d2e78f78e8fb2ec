package com.priretec.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends Activity 

{
	/**
	 * Action of a button. esegui runs on a press.
	 */
	interface FN {
        void esegui();

        /**
         * The implementations here keep a non-null argument as their own button. The help
         * balloon's handler also acts on a null argument, and its return value reports whether the
         * touch was handled.
         */
        boolean uccidi(PULSANTE p1);
	}
	/**
	 * A button: r1 is its area, f1 the label, f2 the alternate text (f1 unless given), fnz its
	 * action.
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
	Map<String, String> itaeng;

    void addpulsanti(String langg) {
        // The map is cleared and refilled on every call, so only the chosen language's entries
        // remain, plus the shared ones below.
        if (itaeng == null) itaeng = new HashMap<String, String>();
        itaeng.clear();
        lingua = langg;
        // The English table maps each Italian button label to its English text, while the Italian
        // table holds only help and tip texts. Help keys are ".aiuto." plus the Italian label,
        // e.g. ".aiuto.Fibonacci".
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
        // In the entries after the branches, plain keys hold the Italian text and keys with a
        // leading '.' hold the English one.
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
        // Rect arguments are used as x, y, width, height on a 0–100 grid, not as left, top, right,
        // bottom: neighbouring buttons step by the third value.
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
        // Rows fill right to left from x 100, and xa shrinks by each button's width. The rows sit
        // at y 70, 76, 82, 88 and 94.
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
        // The map key "Fibon." differs from the label "Fibonacci" given to this button.
        sa = "Fibon.";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));
        sa = "Primi";
        // HashMap.put overwrites, so the later "Primi" entry in the fourth row replaces this one.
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
        // Mostra covers the bottom strip from x 0 to 80 at y 97. xa still moves by 80, which puts
        // Svuota at x 0.
        m1.put(sa, new Rect(0, 97, 80, 3));
        sa = "Svuota";
        xa -= 10;
        m1.put(sa, new Rect(xa, ya, 10, 6));

        cdv.pulsante(m1.get("Lib"), "Lib", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // The current picture is written to DB and salva() called only when leaving the
                // user's pictures.
                if (!nlibreria) {
                    // A leading "Sfo" pair is stripped first, so the saved string does not carry
                    // the header twice.
                    if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
                        prog1.remove(0);
                        prog1.remove(0);
                    }
                    if (DBindex < DB.size()) {
                        // The background is stored without the editing flag, so 100527 is saved as
                        // "Sfo 527 ...".
                        DB.set(DBindex, "Sfo " + cdv.sfondo % 100000 + " " + joinn(" ", prog1));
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                // Same view reset as Centra.
                cdv.zdx = 1.0F;
                cdv.zposx = 0;
                cdv.zposy = 0;
                cdv.Invalida();
            }
        }, 529);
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
                        boolean handled = false;
                        // A non-null call hands over the balloon button, which is kept so its text
                        // can change.
                        if (p1 != null) {
                            p11 = p1;
                        } else {
                            if (cdv.touch != null) {
                                // Touching another button puts that button's help in the balloon.
                                // Touching '?' or the balloon itself removes the balloon and
                                // unregisters this handler.
                                if (!cdv.touch.f1.equals("?") && cdv.touch != p11) {
                                    p11.f1 = itaeng.get(".aiuto." + cdv.touch.f1);
                                } else {
                                    cdv.registraclick(null);
                                    cdv.pulsanti.remove(p11);
                                    cdv.help1 = 0;
                                }
                                // Map.get returns null for a button with no help entry, and the
                                // general hint is shown instead.
                                if (p11.f1 == null) {
                                    p11.f1 = itaeng.get(".aiuto.?");
                                }
                                cdv.Invalida();
                            }
                            // Every null call is reported as handled, even one with no touch.
                            handled = true;
                        }
                        return handled;
                    }
                };
                cdv.registraclick(fn1);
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
                DB.set(DBindex, "Sfo " + cdv.sfondo % 100000 + " " + joinn(" ", prog1));
                // Going back from the first picture wraps to the last one. With an empty DB the
                // index falls back to 0.
                DBindex--;
                if (DBindex < 0) {
                    DBindex = DB.size() - 1;
                }
                if (DBindex < 0) {
                    DBindex = 0;
                }
                // An entry may begin with "S" or "Sfo" followed by the background. Either sets
                // cdv.sfondo and skips two tokens; any other entry is read entirely as commands.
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
                // The same trailing-space rule as in Ops restores an empty last value that split
                // dropped.
                if (DB.get(DBindex).substring(DB.get(DBindex).length() - 1).equals(" ")) {
                    prog1.add("");
                }
                history.clear();
                prog1i = 0;
                prog1I = 0;
                cdv.selez1 = -1;
                cdv.posv = 2;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.zdx = 1.0F;
                cdv.zposx = 0;
                cdv.zposy = 0;
                cdv.InvalidaDraw();
            }
        }, 529);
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
                    // The stored header takes the background in use before it is reset to 7 below.
                    DB.add("Sfo " + cdv.sfondo % 100000);
                    DBindex = 0;
                    history.clear();
                    prog1i = 0;
                    prog1I = 0;
                    cdv.selez1 = -1;
                    cdv.sfondo = 7;
                    cdv.posv = 2;
                    prog1.clear();
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.zdx = 1.0F;
                    cdv.zposx = 0;
                    cdv.zposy = 0;
                    cdv.InvalidaDraw();
                } else if (DBindex < DB.size()) {
                    if (prog1.size() > 1 && prog1.get(0).contentEquals("Sfo")) {
                        prog1.remove(0);
                        prog1.remove(0);
                    }
                    // Only a picture with at least one command is written back.
                    if (prog1.size() > 1) {
                        DB.set(DBindex, "Sfo " + cdv.sfondo % 100000 + " " + joinn(" ", prog1));
                    }
                    DBindex++;
                    // Past the last picture, an empty current picture or library mode wraps to the
                    // first picture, which is loaded below. Otherwise a new empty picture is
                    // appended and opened.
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
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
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
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.zdx = 1.0F;
                    cdv.zposx = 0;
                    cdv.zposy = 0;
                    cdv.InvalidaDraw();
                }
            }
        }, 528);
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
        cdv.pulsante(m1.get("Ita"), "Ita", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // Each press alternates the language. nskin steps through 0, 1, 2 and wraps only
                // on the switch back to Italian, so a skin changes every second press.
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
        cdv.pulsante(m1.get("Colore"), "Colore", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // The insertion index prog1i + prog1I must not exceed the list size, or List.add
                // throws. The length is dropped first; if that is not enough, the index moves to
                // the end. Every command-inserting button repeats this pattern.
                if (prog1i + prog1I > prog1.size()) {
                    prog1I = 0;
                }
                if (prog1i + prog1I > prog1.size()) {
                    prog1i = prog1.size();
                }
                // Each command is a letter token followed by a value token. It goes after the
                // current command and then becomes the selection. Example: [a,10] with prog1i 0
                // and prog1I 2 becomes [a,10,x,0], with prog1i 2.
                prog1.add(prog1i + prog1I, "x");
                prog1.add(prog1i + 1 + prog1I, "0");
                prog1i += prog1I;
                prog1I = 2;
                // A history snapshot is "prog1i prog1I selez1 selez2 tokens...". Ops reads the
                // first four fields back by position, so this order must be kept.
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 641);
        cdv.pulsante(m1.get("X"), "X", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // A value token must follow the selected command.
                if (prog1i < prog1.size() - 1) {
                    if (prog1.get(prog1i + 1).length() > 0) {
                        // If the value already starts with one of + - X / R, that character is
                        // removed instead of a new one being added. So 'X' on "+5" gives "5", not
                        // "X+5".
                        if (stuttisegni.contains(prog1.get(prog1i + 1).substring(0, 1))) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(1));
                        } else {
                            prog1.set(prog1i + 1, "X" + prog1.get(prog1i + 1));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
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
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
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
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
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
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
        cdv.pulsante(m1.get("Sin"), "Sin", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (prog1i < prog1.size() - 1) {
                    // When cdv.inspos equals the selected index, a 'W' command with value "0" is
                    // inserted instead of marking the value.
                    if (cdv.inspos == prog1i) {
                        prog1.add(prog1i + prog1I, "W");
                        prog1.add(prog1i + 1 + prog1I, "0");
                        prog1i += prog1I;
                        prog1I = 2;
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    } else if (prog1.get(prog1i + 1).length() > 0) {
                        if (prog1.get(prog1i + 1).indexOf('R') == -1
                                && prog1.get(prog1i + 1).indexOf('j') == -1
                                && prog1.get(prog1i + 1).indexOf('w') == -1
                                && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "Y");
                        } else {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                        }
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                        cdv.Invalida();
                    }
                }
            }
        }, 641);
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
                        // A value carries at most one sequence letter: R, j, w or Y. Pressing
                        // Random, Fibonacci, Primi or Sin on a value that has any of them removes
                        // them all instead of switching to another.
                        if (prog1.get(prog1i + 1).indexOf('R') == -1
                                && prog1.get(prog1i + 1).indexOf('j') == -1
                                && prog1.get(prog1i + 1).indexOf('w') == -1
                                && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "R");
                        } else {
                            prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                        }
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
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
                // p11 is set by the first non-null uccidi call. Until then this button does
                // nothing.
                if (prog1i < prog1.size() - 1 && p11 != null) {
                    if (prog1.get(prog1i + 1).indexOf('R') == -1
                            && prog1.get(prog1i + 1).indexOf('j') == -1
                            && prog1.get(prog1i + 1).indexOf('w') == -1
                            && prog1.get(prog1i + 1).indexOf('Y') == -1) {
                        prog1.set(prog1i + 1, prog1.get(prog1i + 1) + "w");
                    } else {
                        prog1.set(prog1i + 1, prog1.get(prog1i + 1).replaceAll("[RwYj]", ""));
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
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
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    cdv.Invalida();
                }
            }
        }, 513);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                // With a selection, the head tokens go in front of the selection (prog1I 0)
                // instead of after the current command.
                if (cdv.selez1 > -1) {
                    prog1I = 0;
                }
                // Example with a selection: [a,1,d,90] with prog1i 0 and selez2 4 becomes
                // [r,"",(,a,1,d,90,)]. Without a selection, an empty "( )" follows the new
                // command.
                prog1.add(prog1i + prog1I, "F");
                prog1.add(prog1i + 1 + prog1I, "");
                prog1.add(prog1i + 2 + prog1I, "(");
                if (cdv.selez1 > -1) {
                    // wrap the selection in the block
                    cdv.selez2 += 3;
                    // selez2 was moved by the three head tokens inserted before it. The clamp
                    // keeps the ')' insertion within the range List.add accepts.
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
                // The new command stays selected with length 3: letter, value and '('.
                prog1I = 3;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 513);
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
                // Same layout as Blocco: letter, empty value and '(' now, with ')' after the
                // selection or straight after the '('.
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 641);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                cdv.Invalida();
            }
        }, 129);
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
                        // p11 is the button last passed to uccidi, and its label is the digit
                        // parsed here.
                        if (p11.f1 != null) {
                            int n111 = Integer.parseInt(p11.f1);
                            if (n111 == 0) {
                                n111 = 9;
                            }
                            // Only the last five typed digits are kept, plus the 100000 editing
                            // flag. Example: 100012 followed by '5' gives 100125. A '0' is entered
                            // as 9.
                            cdv.sfondo = (cdv.sfondo % 100000 * 10 + n111) % 100000 + 100000;
                            cdv.Invalida();
                        }
                    } else if (prog1i < prog1.size() - 1 && p11 != null && prog1.get(prog1i + 1).length() <= 5) {
                        // A value of "0", as Colore inserts it, is replaced by the first digit
                        // instead of keeping a leading zero.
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
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                        cdv.Invalida();
                    }
                }
            }, 513);
        }
        cdv.pulsante(m1.get("Canc"), "Canc", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                if (cdv.sfondo >= 100000) {
                    // In background editing, Canc clears the typed colour digits but stays in
                    // editing mode.
                    cdv.sfondo = 100000;
                    cdv.Invalida();
                } else if (prog1i < prog1.size()) {
                    if (cdv.selez1 > prog1i) {
                        // With a selection, tokens from prog1i up to selez2 are removed one at a
                        // time at the same index. The size check stops early if the list runs out.
                        for (int i = prog1i; i < cdv.selez2 && prog1i < prog1.size(); i++) {
                            prog1.remove(prog1i);
                        }
                        history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                    } else {
                        // Only a command letter that has a value token after it is handled here.
                        if (prog1i < prog1.size() - 1 && stutti.contains(prog1.get(prog1i))) {
                            if (prog1.get(prog1i + 1).length() > 0) {
                                // delete the last digit of the value
                                if (prog1.get(prog1i + 1).indexOf('R') == -1
                                        && prog1.get(prog1i + 1).indexOf('w') == -1
                                        && prog1.get(prog1i + 1).indexOf('j') == -1
                                        && prog1.get(prog1i + 1).indexOf('Y') == -1
                                        || prog1.get(prog1i + 1).length() <= 1) {
                                    // A value of one character, or one with no sequence letter,
                                    // loses its last character. Otherwise the character before the
                                    // trailing letter goes, so "123R" becomes "12R".
                                    prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(0, prog1.get(prog1i + 1).length() - 1));
                                } else {
                                    prog1.set(prog1i + 1, prog1.get(prog1i + 1).substring(0, prog1.get(prog1i + 1).length() - 2)
                                            + prog1.get(prog1i + 1).charAt(prog1.get(prog1i + 1).length() - 1));
                                }
                            } else if (stuttir.contains(prog1.get(prog1i))) {
                                // A block command needs its value, '(' and at least one more
                                // token. Otherwise the press does nothing.
                                if (prog1.size() <= prog1i + 3) {
                                    return;
                                }
                                // An empty body, where '(' is followed straight by ')' or ']', is
                                // removed with its command and value: four tokens in all.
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
                                    for (i = prog1i + 3; i < prog1.size() && lvl > -1; i++) {
                                        if (")]".contains(prog1.get(i))) {
                                            lvl--;
                                        } else if ("([".contains(prog1.get(i))) {
                                            lvl++;
                                        }
                                    }
                                    // If no matching bracket is found, nothing is removed.
                                    if (lvl > -1) {
                                        return;
                                    }
                                    // The closing bracket is removed before the three head tokens,
                                    // while i - 1 still points at it. Removing the head first
                                    // would shift the bracket three places left.
                                    prog1.remove(i - 1);
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                    prog1.remove(prog1i);
                                }
                            } else {
                                // Any other command whose value is empty is removed together with
                                // that value.
                                prog1.remove(prog1i);
                                prog1.remove(prog1i);
                            }
                            history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                        }
                        if (-cdv.posv + 8 > prog1.size()) {
                            cdv.posv = 2;
                        }
                        cdv.Invalida();
                    }
                }
            }
        }, 513);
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
                    // This copies tokens from prog1i up to, but not including, selez2, replacing
                    // the clip's contents.
                    for (int i = prog1i; i < cdv.selez2; i++) {
                        clip.add(i - prog1i, prog1.get(i));
                    }
                    cdv.help1 = 3;
                }
            }
        });
        cdv.pulsante(m1.get("Incolla"), "Incolla", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // When the selection starts at the current index, the paste goes in front of it,
                // not after the current command.
                if (prog1i == cdv.selez1) {
                    prog1I = 0;
                }
                for (int i = 0; i < clip.size(); i++) {
                    // Pasting stops once the index would exceed the list size, since List.add
                    // would throw. Tokens already added stay.
                    if (prog1.size() < prog1i + prog1I + i) {
                        return;
                    }
                    prog1.add(prog1i + prog1I + i, clip.get(i));
                }
                // prog1i moves on by the number of pasted tokens, and prog1I is kept.
                prog1i += clip.size();
                cdv.selez1 = -1;
                history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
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
                if (cdv.sfondo > 100000) {
                    // Above 100000 this leaves editing and keeps the colour. Otherwise it adds the
                    // editing flag.
                    cdv.sfondo = cdv.sfondo % 100000;
                } else {
                    cdv.sfondo += 100000;
                }
            }
        });
        cdv.pulsante(m1.get("Mostra"), "Mostra", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // 1048575 is 0xFFFFF. For tipo in that range the subtraction flips the low 20
                // bits, and '|' (weaker than '-') then sets bits 0x14. Example: 0x14 becomes
                // 0xFFFFF, then 0x14 again.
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
                // Undo needs the current snapshot and one before it. The last snapshot is dropped
                // and the previous one restored, so the first entry is never undone here.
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
                    // String.split drops trailing empty strings. A trailing space therefore means
                    // an empty last value, such as a command just inserted with "", and that value
                    // is put back.
                    if (sa3.length() > 0 && sa3.substring(sa3.length() - 1).equals(" ")) {
                        prog1.add("");
                    }
                    if (-cdv.posv + 8 > prog1.size()) {
                        cdv.posv = 2;
                    }
                }
            }
        }, 513);
        cdv.pulsante(m1.get("Condividi"), "Condividi", new FN() {
            PULSANTE p11 = null;

            @Override
            public boolean uccidi(PULSANTE p1) {
                return false;
            }

            @Override
            public void esegui() {
                // A new share request is made only when shara is 0 or below.
                if (shara <= 0) {
                    shara = 1;
                    cdv.Invalida();
                }
            }
        }, 529);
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
                    if (prog1iold < prog1i) {
                        int i;
                        // Moving forward copies the block in at prog1i first, then removes the
                        // originals at prog1iold. That removal shifts the target left by the block
                        // length. Example: [a,1,d,90,i,5] with the block at 0..2 and prog1i 4
                        // becomes [d,90,a,1,i,5], and prog1i becomes 2.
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
                            // Each insertion in front of the block moves the block one place
                            // right, so its i-th token sits at prog1iold + 2*i. Example:
                            // [a,1,d,90] with the block at 2..4 and prog1i 0 reads index 2 ('d'),
                            // then index 4 ('90'), giving [d,90,a,1,d,90].
                            prog1.add(prog1i + i, prog1.get(i * 2 + prog1iold));
                        }
                        for (i = 0; i < cdv.selez2 - prog1iold; i++) {
                            // After the insertions the original block runs from selez2 to selez2 +
                            // length. Removing at that fixed index length times drops it, and the
                            // example ends as [d,90,a,1].
                            prog1.remove(prog1iold + cdv.selez2 - prog1iold);
                        }
                        cdv.selez1 = cdv.selez1 - prog1iold + prog1i;
                        cdv.selez2 = cdv.selez2 - prog1iold + prog1i;
                    }
                    history.add(prog1i + " " + prog1I + " " + cdv.selez1 + " " + cdv.selez2 + " " + joinn(" ", prog1));
                }
            }
        }, 641);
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
            // x 200 places these buttons past the 0–100 grid used by the rest of this skin.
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

            int h, x, x0;

            int selx=100;
            int sely=66;
            // Rows stack down from y 66 by each row's h: 66, 70, 76, 80, 84, 88, 92 and 96, ending
            // at 100.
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
            // Curva ends at x 60 with a width from tradlungt, and Indietro sits to its left.
            // Avanti fills from x0 up to Indietro, so the row stays packed whatever the label
            // widths.
            label = "Curva";x=60-tradlungt(label);
            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(128, 200, 255));
            label = "Indietro";x-=tradlungt(label);
            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(128, 200, 255));
            label = "Avanti";
            cdv.pulsante(label, new Rect(x0, sely, x, h), label, Color.BLACK, Color.rgb(128, 200, 255));

            selx=100;sely+= h;h = 4;label = "Vai al punto";x=selx- tradlungt(label);

            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(192, 192, 64));
            label = "Crea punto";x-=tradlungt(label);
            cdv.pulsante(label, new Rect(x, sely, tradlungt(label), h), label, Color.BLACK, Color.rgb(192, 192, 64));
            // Casa fills from x0 up to the left edge of Crea punto.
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
            cdv.pulsante(label, new Rect(x, sely, 15, h),"sin");
            label="Primi";x-=18;
            cdv.pulsante(label, new Rect(x, sely, 18, h));
            label="Spessore";x-=22;
            cdv.pulsante(label,new Rect(x,sely,22,h), label,Color.BLACK,Color.LTGRAY);
            selx=100;sely+= h;h = 8;
            label="Canc";x=selx-20;
            // Canc is h 8 high, while Richiama and Blocco take half that. The next row therefore
            // moves down by h/2 and starts at x 80, to the left of Canc.
            cdv.pulsante(label, new Rect(x, sely, 20, h),label, Color.WHITE, Color.DKGRAY);

            label="Richiama";x-=40;
            cdv.pulsante(label, new Rect(x, sely, 40, h/2), "Richiama blocco", Color.BLACK, Color.rgb(255, 200, 127));
            label="Blocco";x-=40;
            cdv.pulsante(label, new Rect(x, sely, 40, h/2),"Crea blocco", Color.WHITE, Color.rgb(70, 50, 180));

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
	 * One string per picture, "Sfo <background> tokens...", with the background stored without the
	 * editing flag.
	 */
	List<String> DB;

	/**
	 * Undo snapshots in the format built after each edit; the last one matches the current state.
	 */
	List<String> history;
    public volatile List<String> prog1;
    /**
     * Command letters. Each one is followed by a value token in prog1.
     */
    static String stutti = "CQPprasdxiFfScW";
    /**
     * These commands also take '(' after their value and a closing ')' or ']'.
     */
    static String stuttir = "rF"; //comandi ripeti
    int prog1I,prog1i,prog1Iold,prog1iold;//prog1i: selected command, prog1I: its length
    int DBindex,DBindexold;
    /**
     * Prefix characters toggled on a value by the +, -, X and / buttons.
     */
    static String stuttisegni="+-X/R";
    CDV cdv;
	int shara=0;

    List<String> clip;
    boolean nlibreria=false;
    int nskin=1;
    String lingua="Eng"; //Eng  Ita
}
