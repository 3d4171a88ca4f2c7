import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Contiene la logica principale del gioco Freccette. */
public final class BattleshipCanvas extends FullCanvas implements Runnable {   
   
    // riferimenti all'oggetto midlet e al menù del gioco
    private FreccetteMIDlet midlet;
    /**
     * All geometry assumes a 240x320 canvas: a 40-pixel message bar on top, the board centred on
     * (120,160) with radius 94, and the command bar from y 280. keyPressed only sets flags, which
     * the loops of the game thread poll.
     */
    public MenuCanvas menu;
    
    // dim = 240L x 320H
   
    private int level;          // livello del gioco
    
    private Image levelImage;   // immagine del livello
    
    private int[] sectors;  // array dei settori, 0=colpiti 1=da colpire
    
    private int currentSector;  // indice del settore selezionato
    
    private int sectorAngle;    // angolo di un settore (in gradi)
    private int sectorCount;    // numero di settori
    private int delay;          // tempo aspetto durante selezione settore
    
    private boolean fireRequested;   // true se premuto tasto azione in fase selezione
    private boolean exitRequested;   // true se premuto tasto sinistro
    
    // coordinate tiro corrente (coordinate del canvas)
    private int sweepX, sweepY;
    
    private int step;           // di quanto avanza il tiro a ogni pausa
    private int sweepDelay;     /* tempo di pausa tra un ridisegno alla successiva
                                 * posizione della spada e l'altra*/
    
    private boolean horizontalStopped; // true se premuto tasto azione in fase di spostamento orizzontale della spada
    private boolean verticalStopped;   // true se premuto tasto azione in fase di spostamento verticale della spada
    
    private int offset;    // scarto dal centro della barra di potenza nell'ultimo tiro
    
    private boolean allHit;     // true se tutti i settori sono stati colpiti
    private int greenZoneWidth; // ampiezza della zona verde della barra di potenza
    private int targetRadius;   // raggio della zona centrale da colpire
    
    private int shotsLeft;        // tiri disponibili rimanenti
    public int score;            // punteggio giocatore

    private int state;          /* fase del gioco, determina il messaggio mostrato
                                 * 1=selezione settore
                                 * 2-3=mira del settore
                                 * 4=barra di potenza
                                 * 5=scarto dal centro della barra
                                 * 6=settore colpito
                                 * 7=tiro mancato
                                 * 8=colpire il centro
                                 * 9=errore
                                 * 10=livello completato
                                 * 11=game over*/
    
    private int paintMode;      /* parte da ridisegnare, modificata da showScreen()
                                 * 1=area di gioco
                                 * 2=freccia in movimento orizzontale
                                 * 3=freccia in movimento verticale
                                 * 4-5=segnali verdi
                                 * 6=tiro della freccetta
                                 * 7=barra alta dei messaggi
                                 * 8=comandi in basso
                                 * 9=solo immagine del livello*/
    private boolean powerStopped;    // true se premuto tasto azione durante la barra di potenza
    private int powerStep;           // passo del cursore della barra di potenza
    private int powerPos;            // posizione del cursore della barra di potenza
    private int powerDelay;
    public static int soundEnabled;
    public Player player;
    
       
    public BattleshipCanvas(FreccetteMIDlet midlet, MenuCanvas menu) {
        this.midlet = midlet;        
        this.menu = menu;
        this.score = 0;
    }

    /**
     * Avvia un nuovo livello.
     * @param lv Il numero del livello da impostare.
     */
    public final void setLevel(int lv) {
        // Levels must be entered in order from 1, because every later level shrinks greenZoneWidth
        // and targetRadius from the values the previous level left.
        level = lv;
           
        // carica l'immagine del marcatore in base al livello
        try {
            // The old marker image is released and a collection requested before the next one
            // loads. A load failure leaves it null.
            ImageAssets.markerImage = null;
            System.gc();      
            
            // Levels 1, 2, 7 and 8 use 8 sectors, levels 3, 4, 9 and 10 use 12, and every other
            // level uses 20. Each count divides 360 exactly.
            if(level == 1 || level == 2 || level == 7 || level == 8) {
                sectorCount = 8;
                ImageAssets.markerImage = Image
                        .createImage("/img/marcatore1.png");
            }
            else if(level == 3 || level == 4 || level == 9 || level == 10) {
                sectorCount = 12;
                ImageAssets.markerImage = Image
                        .createImage("/img/marcatore2.png");
            }
            else {
                sectorCount = 20;
                ImageAssets.markerImage = Image
                        .createImage("/img/marcatore3.png");
            }
        }
        catch(Exception e) { }
        
        // calcola dimensioni zona da colpire
        if(level == 1) { // difficoltà più facile
            greenZoneWidth = 36;
            targetRadius = 23;
        }
        else { // i livelli successivi al primo decrementano...
            // Example: level 2 gives 36 - 6 = 30, and level 3 gives 30 - 5 = 25, raised to 26. An
            // even greenZoneWidth keeps greenZoneWidth / 2 and (100 - greenZoneWidth) / 2 exact,
            // so the three zones of the power bar add up to 100 pixels.
            greenZoneWidth = greenZoneWidth - (greenZoneWidth / 6);
            // impone numero pari
            if(greenZoneWidth % 2 != 0) greenZoneWidth++;
            // Example: 23 becomes 20 on level 2 and 17 on level 3.
            targetRadius = targetRadius - (targetRadius / 6);
        }
        
        // calcola le velocità di gioco
        delay = 300 - (100 * (level / 6));
        // The selection delay is 300 ms on levels 1–5, 200 on 6–11 and 100 on 12–17, before the
        // even-level cut below.
        sweepDelay = 10;
        powerDelay = 10;
        
        step = level <= 6 ? 4 : 5;
        // The cursor step is 2 on levels 1–2 and 4 on levels 3–4. It rises by 2 every two levels
        // up to 12 on levels 11–12, then stays at 14.
        powerStep = level > 12 ? 14 : 2 + 2 * ((level - 1) / 2);
        
        // Even levels run faster: a delay of 300 becomes 200, and both sweep pauses drop from 10
        // to 5.
        if(level % 2 == 0) {
            delay = delay - (delay/3);
            sweepDelay = sweepDelay - (sweepDelay/2);
            powerDelay = powerDelay - (powerDelay/2);
        }
             
        // calcola i tiri disponibili
        shotsLeft = level <= 6 ? sectorCount + sectorCount / 2 
                : sectorCount + sectorCount / 4;
        
        // crea i settori
        sectors = new int[sectorCount];
        // shotsLeft is one and a half times the sectors up to level 6 (8 → 12, 20 → 30) and one
        // and a quarter after that (8 → 10, 20 → 25).
        for (int i = 0; i < sectorCount; i++) 
            sectors[i] = 1;  // 0=colpito, 1=da colpire

        // This gives 45, 30 or 18 degrees; both fillArc in drawBoard and findHitSector depend on
        // it.
        sectorAngle = 360 / sectorCount;
        
        // se è stata raggiunta la zona centrale
        allHit = false;
        
        // imposta uscita dai threads
        exitRequested = false;
          
        // imposta immagine del livello
        try {
            // Below level 12 the image is img(level / 2 + 1): level 1 → img1, levels 2 and 3 →
            // img2, level 11 → img6. From level 12 the sequence restarts, with levels 12 and 13 →
            // img1.
            levelImage = null;
            System.gc();    
            if(level >= 12)
                levelImage = Image.createImage("/img/livelli/img" 
                        + ((((level - 12) / 2) + 1)) + ".jpg");
            else
                levelImage = Image.createImage("/img/livelli/img" 
                        + ((level / 2) + 1) + ".jpg");
        }
        catch(Exception e) { }
    }

    /**
     * Metodo richiamato alla pressione di un tasto.
     * @param keyCode Il codice del tasto premuto.
     */
    public final void keyPressed(int keyCode) {
        // The action key (5 or code -5) only raises the flag for the current phase; presses in any
        // other phase do nothing.
        switch(keyCode)     {
            case KEY_NUM5:
            case -5:    // tasto azione
                switch(state) {
                    // settore selezionato
                    case 1:  
                        fireRequested = true;
                        break;
                    // blocco spada verticale
                    case 2:
                        horizontalStopped = true;
                        break;
                    // blocco spada orizzontale
                    case 3:
                        verticalStopped = true;
                        break;
                    // ferma il cursore della barra di potenza
                    case 4:
                        powerStopped = true;
                        break;
                            
                    // in tutti gli altri step non ho azioni
                }
                break;
            
            case -6:    // tasto sinistro
                // predispongo l'uscita dai thread
                exitRequested = true;
                
                // In states 10 and 11 no loop is left to see exitRequested, so the menu is shown
                // here. In other phases the running loop shows it.
                if(state == 10 || state == 11) {
                    Display.getDisplay(midlet).setCurrent(menu); 
                    return;
                }
                break;
            
            // Code -7 acts only in state 10. Example of the bonus: level 1 with 8 sectors and 4
            // shots left gives 1000 + 100 * (8 + 4 - 4) = 1800.
            case -7:
                // passo al livello successivo
                if(state == 10) {
                    // calcola punteggio e avanza al prossimo livello
                    score += 1000 * level + 100 * (sectorCount 
                            + (sectorCount / 2) - shotsLeft);
                    level++;
                    this.setLevel(level);
                    
                    // A fresh thread plays the next level. setLevel has cleared exitRequested, so
                    // the loops of that thread run.
                    new Thread(this).start();
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Calcola il settore selezionato al termine del tiro verticale.
     * @return Il valore del settore selezionato.
     */
    private int findHitSector() {
        // trova la distanza del punto mirato dal centro del canvas
        int _hyp = FixedMath.sqrt(FixedMath.toFixed((sweepY-160) * (sweepY-160))
                + FixedMath.toFixed((sweepX-120) * (sweepX-120)));
        // This is the distance from (120,160), rounded to whole pixels. For points on the canvas
        // the fixed-point sum stays under 2^31. Beyond 94, the radius of the 188-pixel board, the
        // throw misses.
        int hyp = FixedMath.toInt(_hyp);
          
        // il punto mirato è al di fuori dell'area di gioco
        if(hyp > 80 + 14) return -1;
                
        // calcola la gradazione inseguita dalla spada
        int _angTang = FixedMath.divide(FixedMath.toFixed(sweepY - 160), 
                FixedMath.toFixed(hyp));
        // The divisor is integer-valued, so divide takes its integer path: for example, dy -47 at
        // distance 94 gives -2048 (-0.5). acos returns 0 on the horizontal and ±piFixed / 2 on the
        // vertical, keeping the sign of dy.
        int _ang = FixedMath.acos(_angTang);
        
        // scala l'angolo ottenuto e prende solo la parte intera
        _ang = FixedMath.toFixed(_ang);
        // Rescales the angle and rounds it to a whole number in the units compared with
        // sectorAngle below.
        _ang = FixedMath.divide(_ang, FixedMath.parseFixed("63.6619772"));
        int ang = FixedMath.toInt(_ang); 
             
        /* calcola il settore toccato contando anche uno scarto che aumenta via 
         * via che ci si sposta dal centro verso i lati */
        int sectorIndex = Math.abs(ang) / (sectorAngle 
                + ((Math.abs(ang) * (3 * (6 - sectorCount/4))) / 100));
        
        // The divisor grows with the angle by 3 * (6 - sectorCount / 4) percent per unit: 12 for 8
        // sectors, 9 for 12, 3 for 20. Example with 8 sectors and ang 50: 50 / (45 + 6) = 0. Each
        // quadrant then maps onto the counterclockwise fillArc numbering that starts at 3 o'clock.
        if(sweepY - 160 > 0) // sotto
            if(sweepX - 120 <= 0) // sinistra          
                sectorIndex = sectorIndex + sectorCount / 2;                
            else // destra
                sectorIndex = sectorCount - sectorIndex - 1;
        else // sopra 
            if(sweepX - 120 >= 0) // destra                          
                ;
            else // sinistra
                sectorIndex = (sectorCount / 2) - sectorIndex - 1;
                
        return sectorIndex;
    }
    
    /** Muove la spada orizzontalmente. */    
    private void sweepHorizontal() {
        // Phase 2. step is shared with sweepVertical and keeps its last direction. The centre
        // stays within 3..237. Each phase calls the next one directly.
        state = 2;
        horizontalStopped = false;
        
        // tiene traccia di dove si trova la spada
        sweepX = 1;
                                
        while(!exitRequested && !horizontalStopped) {
            // sposta tenendo conto anche dei lati della freccetta
            if(sweepX + step > 240-3 || sweepX + step < 3)
                step *= -1;
            sweepX += step;
            showScreen(2);
            pause(sweepDelay);
        }
        
        // Returning here unwinds the whole round without shooting.
        if(exitRequested) {
            Display.getDisplay(midlet).setCurrent(menu);
            return;
        }

        // chiama il metodo per lo spostamento verticale della spada    
        showScreen(4);
        // The green line drawn just before marks the locked x while y sweeps.
        sweepVertical();
    }
    
    /** Muove la spada verticalmente. */
    private void sweepVertical() {
        // Phase 3. y starts at 41 and reverses at the 45..275 limits.
        state = 3;
        verticalStopped = false;

        /* tiene traccia di dove si trova la spada (coord. verticale), quella 
         * orizzontale è stata fissata prima. */
        sweepY = 41;
        
        while(!exitRequested && !verticalStopped) {
            // sposta tenendo conto anche dei lati della freccetta
            if(sweepY + step > 320-45 || sweepY + step < 45)
                step *= -1;
            
            sweepY += step;
            showScreen(3);
            pause(sweepDelay);
        }
        
        if(exitRequested) {
            Display.getDisplay(midlet).setCurrent(menu);
            return;
        }
        
        // imposta lo spostamento della freccetta su una coordinata verticale
        showScreen(5);
        // The crossing green lines mark the aimed point before the power bar starts.
        sweepPower();
    }

    /**
     * Disegna l'area di gioco.
     * @param g Graphics su cui disegnare.
     */
    private void drawBoard(Graphics g) {
        // disegna immagine del livello
        g.drawImage(levelImage, 0, 40, Graphics.TOP | Graphics.LEFT);
        
        // disegna settori e tiene conto del settore selezionato nel colore
        for (int i = 0; i < sectorCount; i++) {
            // Hit sectors are drawn only while selected, so the level image shows through them.
            // The 188-pixel box at (26,66) centres the board on (120,160).
            if(i == currentSector) 
                // settore sotto mira  
                if(sectors[i] != 0) g.setColor(0xff00ff); // viola, da colpire
                else g.setColor(0x666666); // grigio, precedentemente colpito
            else 
                if((i+1) % 2 == 0)
                    g.setColor(0xffcc00);
                else
                    g.setColor(0x182569);
            
            // disegna settori
            if(sectors[i] != 0 || // da colpire
               sectors[i] == 0 && i == currentSector)  // colpito, ma da mostrare
                g.fillArc(26, 66, 188, 188, sectorAngle * i, sectorAngle);
        }
        
        // se ho superato i settori viene visualizzata la zona centrale
        if(allHit) {
            // The centre disc appears only after every sector is hit, and resolveShot tests
            // against the same targetRadius.
            g.setColor(0xff6700);
            g.fillArc(120 - targetRadius, 160 - targetRadius, 2 * targetRadius, 2 * targetRadius, 0, 360);
            g.setColor(0x000000);
            g.drawArc(120 - targetRadius - 1, 160 - targetRadius - 1, 2 * targetRadius + 1, 2 * targetRadius + 1, 0, 360);
        }
        
        // disegna immagine della corona
        g.drawImage(ImageAssets.crownImage, 0, 40, Graphics.TOP | Graphics.LEFT);
      
        // immagine del marcatore
        g.drawImage(ImageAssets.markerImage, 0, 40, Graphics.TOP | Graphics.LEFT);
 
        // scrive contatore tiri e livello
        g.setColor(0x000000);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("" + shotsLeft, 230, 50, Graphics.TOP | Graphics.RIGHT);
        g.drawString("Liv. " + level, 10, 50, Graphics.TOP | Graphics.LEFT);        
    }
    
    /** Verifica se il tiro è stato a segno, e in tal caso su cosa. */
    private void resolveShot() {
        // Every call uses one shot, whatever the result. A positive offset moves the aim up and a
        // negative one moves it down.
        state = 5;   // fase di tiro
        
        shotsLeft--;
        
        // aggiorna la posizione 'y' della freccetta in base all'offset
        sweepY = sweepY - offset;

        // velocità di spostamento
        int bandHeight = (320 - sweepY) / 6;
        // The flight from y 320 is split into six bands, so explosionStep takes frames 0..5, which
        // dartImages must hold. Example: an aim at y 140 gives 30-pixel bands. The minimum of 1
        // keeps low aims advancing.
        if(bandHeight <= 0) bandHeight = 1;

        // sposta la freccetta
        explosionX = sweepX;
        explosionY = 320;
        explosionStep = 0;
        while(explosionY > sweepY) {
            explosionY -= 6;
            
            if(explosionY <= 320 - ((explosionStep + 1) * bandHeight)
                    && explosionStep < 5) {
                explosionStep++;
            }
            
            showScreen(6);
            // Each frame pauses sweepY / 8 ms, so higher aims animate faster: y 160 gives 20 ms.
            pause(sweepY/8);
        }
        
        // completa l'animazione della freccetta
        while(explosionStep < 5) {
            explosionStep++;
            showScreen(6);
            pause(sweepY/8);
        }
        
        // se tutti i settori sono colpiti
        if(allHit) {
            // Any distance up to targetRadius wins the level.
            int _hyp = FixedMath.sqrt(FixedMath.toFixed((sweepY-160) * (sweepY-160))
                    + FixedMath.toFixed((sweepX-120) * (sweepX-120)));
            int hyp = FixedMath.toInt(_hyp);   
        
            // colpita parte centrale
            if(hyp <= targetRadius) {
                pause(500);
                
                state = 10; // imposta paint partita vinta 
                showScreen(7);
                pause(200);
                showScreen(9);
                // suono partita vinta
                playSound(3);
                
                // Key -7 may already have started the next level, so this thread draws the
                // commands and ends without reading state again.
                showScreen(8);
                return;
            }             
            // mancato il centro
            else { 
                // A missed centre keeps allHit, and state 8 sends the next shot straight to aiming
                // at the centre.
                state = 7; 
                showScreen(7);
                // suono mancato
                playSound(1);
                
                state = 8;
                showScreen(7);
            }
        }
        
        // restano settori da colpire
        else {
            int sector = findHitSector();

            // tiro a vuoto
            if(sector == -1) {
                // A throw off the board costs 150 points, and the score may go below zero.
                score -= 150;
                
                state = 7; // imposta paint mancato
                showScreen(7);
                // suono mancato
                playSound(1);
            }
            
            // se settore colpito è quello di mira
            else if(sector == currentSector) {
                state = 6; // imposta paint settore preso
                showScreen(7);  
                // suono settore colpito
                playSound(4);
                
                // aggiorna lista settori (array)
                sectors[sector] = 0;

                // verifica se sono stati colpiti tutti i settori
                allHit = true;
                // allHit is recomputed from the whole array after each hit.
                for(int check = 0; check < sectorCount; check++)
                    if(sectors[check] == 1)
                        allHit = false;
                
                // se i settori sono stati raggiunti
                if(allHit) {                    
                    currentSector = -1;
                    state = 8; // imposta paint colpire il centro
                    showScreen(7);
                }
            }
            
            // colpito un altro settore
            else {
                // Hitting a different sector re-arms it, even if it was already hit.
                sectors[sector] = 1;
                
                state = 7; // imposta paint mancato
                showScreen(7);
                // suono mancato
                playSound(1);
            }
        }
        
        // disegna i comandi nella parte bassa
        showScreen(8);
              
        // sono finiti i tiri
        if(shotsLeft == 0) {
            // la partita non è stata vinta?
            if(state != 10) {
                // Running out of shots without a win ends the game. Painting state 11 also stores
                // a better score in midlet.record.
                state = 11; // imposta paint partita persa
                showScreen(7);  
                currentSector = -1;
              
                // suono game over
                playSound(2);
                
                showScreen(1);
                return;
            }
        }
        
        // ci sono ancora tiri disponibili
        else {
            // tutti i settori colpiti: si tira al centro
            if(state == 8) {
                // State 8 skips sector selection and goes straight to the sweeps.
                showScreen(1);
                sweepHorizontal();
                return;
            }
            
            // altrimenti si seleziona un nuovo settore
            else if(state != 10) {
                currentSector = -1;
                runRound();
            }      
        }
    }

    /** Muove il cursore della barra di potenza. */
    private void sweepPower() {
        // Phase 4. The cursor starts at 2 and reverses once it reaches 99 or 1. powerStep keeps
        // its sign between shots of the same level.
        powerPos = 2;
        powerStopped = false;
        state = 4;
        
        // movimento cursore
        while(!exitRequested && !powerStopped) {
            showScreen(7);
            pause(powerDelay);
            
            // inverte la direzione ai bordi della barra
            if(powerPos >= 99 || powerPos <= 1)
                powerStep *= -1;
            
            powerPos += powerStep;
        }
        
        // se specificato il flag di uscita
        if(exitRequested) {
            Display.getDisplay(midlet).setCurrent(menu);
            return;
        }

        // salva lo scarto dal centro della barra, ridotto se nella zona verde
        offset = powerPos >= 50 - greenZoneWidth / 2
                && powerPos <= 50 + greenZoneWidth / 2
                ? (powerPos - 50) / 5 : (powerPos - 50) / 3;
        // offset is powerPos - 50 divided by 5 inside the green zone and by 3 outside, truncated
        // toward zero. With greenZoneWidth 36 the zone is 32..68: 52 gives 0 (shown as OK!), 60
        // gives 2, 80 gives 10 and 20 gives -10.
        state = 5;
        showScreen(7);
        resolveShot();
    }

    /**
     * Disegna la barra di potenza con il cursore.
     * @param g Graphics su cui disegnare.
     */
    private void drawPowerBar(Graphics g) {
        // The bar spans x 70..170 with powerPos 50 at x 120, so the green zone 120 ±
        // greenZoneWidth / 2 matches the range that sweepPower tests. The label uses the colour the
        // caller set.
        g.drawString("Pow", 6, 10, Graphics.TOP | Graphics.LEFT); 
        
        // bordo
        g.setColor(0xffffff);
        g.drawRect(70, 8, 100, 18);

        // disegna area gialla
        g.setColor(0xffcc00);
        g.fillRect(71, 9, (100 - greenZoneWidth) / 2, 17);
        
        // disegna area verde
        g.setColor(0x00ff00);
        g.fillRect(120 - greenZoneWidth/2, 9, greenZoneWidth, 17);
        
        // disegna area rossa
        g.setColor(0xff0000);
        g.fillRect(120 + greenZoneWidth/2, 9,(100 - greenZoneWidth) / 2, 17);

        // disegna il cursore che varia la propria posizione
        g.setColor(0x000000);
        g.drawLine(70 + powerPos, 9, 70 + powerPos, 25);
    }

    /** Gestisce il disegno del canvas. */
    public final void paint(Graphics g) {
        // Each mode repaints only its own area and relies on the rest of the previous frame
        // staying on screen.
        switch(paintMode) {
            case 1: // disegna l'area di gioco  
                drawBoard(g);
                break;
                
            case 2: // disegna la spada orizzontale (in movimento)
                g.setColor(0xffffff);
                // crea bordo da spazzolare via (17=ancoraggio in alto al centro)
                g.fillRect(0, 40, 240, 7);
                g.fillRect(0, 273, 240, 7);

                g.drawImage(ImageAssets.arrowVerticalImage, sweepX, 
                        40, Graphics.TOP | Graphics.HCENTER);
                break;
                
            case 3: // disegna la spada verticale (in movimento)
                g.setColor(0xffffff);
                // crea bordo da spazzolare via (6 = ancoraggio a sinistra, centrato in verticale)
                g.fillRect(0, 40, 7, 240);
                g.fillRect(240-7, 40, 7, 240);
                
                g.drawImage(ImageAssets.arrowHorizontalImage, 0, sweepY, 
                        Graphics.LEFT | Graphics.VCENTER);
                break;
                
            case 4: // disegna segnale verde verticale
                g.setColor(0x00ff00);
                g.drawLine(sweepX, 47, sweepX, 272);
                break;
                
            case 5: // disegna segnale verde orizzontale
                g.setColor(0x00ff00);
                g.drawLine(7, sweepY,240-8,sweepY);
                break;
                
            case 6: // disegna esplosione
                drawBoard(g);
                g.setColor(0xffffff);
                g.fillRect(0, 280, 240, 40);
                
                g.drawImage(ImageAssets.dartImages[explosionStep], 
                        explosionX, explosionY, Graphics.TOP | Graphics.HCENTER);              
                break;
                
            case 7: // disegna parte alta del canvas
                // sfondo nero
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 40);
                
                // bordo
                g.setColor(0xff6700);
                g.drawLine(0, 39, 240, 39);

                String text = "";
       
                // messaggio da mostrare
                g.setColor(0xffffff);
                
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, 
                        Font.SIZE_SMALL));
                
                switch(state) {
                    case 1: // premi azione per selezionare settore
                        text = "Seleziona il settore da colpire";
                                                
                        g.drawString(text, 120, 10, Graphics.TOP |
                                Graphics.HCENTER);
                        break;
                        
                    case 2: // disegna messaggio con posizione cursore spada
                    case 3: // disegna messaggio con posizione cursore spada
                        text = "Mira il settore da colpire";
                        
                        g.drawString(text, 120, 10, Graphics.TOP
                                | Graphics.HCENTER);
                        break;
                        
                    case 4: // disegna la barra di potenza
                        drawPowerBar(g);
                        break;
                        
                    case 5: // disegna lo scarto dal centro e la barra di potenza
                        if(offset == 0)
                            g.drawString("OK!", 234, 10, Graphics.TOP
                                    | Graphics.RIGHT); 
                        else
                            g.drawString("" + offset, 234, 10, Graphics.TOP
                                    | Graphics.RIGHT); 
                        drawPowerBar(g);
                        break;
                        
                    case 6: // messaggio di settore preso
                        text = "Colpito!";
                                                
                        g.drawString(text, 120, 10, Graphics.TOP |
                                Graphics.HCENTER);
                        break;
                        
                    case 7: // messaggio di colpo a vuoto.
                        text = "Mancato!";
                        g.drawString(text, 120, 10, Graphics.TOP |
                                Graphics.HCENTER);
                        break;
                        
                    case 8: // tutti i settori colpiti, si deve colpire il centro
                        text = "Colpisci il centro";
                        
                        g.drawString(text, 120, 10, Graphics.TOP |
                                Graphics.HCENTER);
                        break;
                        
                    case 9: // messaggio di errore qualsiasi               
                        text = "Errore!";
                        
                        g.drawString(text, 120, 10, Graphics.TOP |
                                Graphics.HCENTER);
                        break;

                    case 10: // messaggio di livello completato
                        text = "Livello " + level + " completato!";
                        
                        g.drawString(text, 120, 10, Graphics.TOP |
                                Graphics.HCENTER);
                        break;
                        
                    case 11: // messaggio di game over
                        text = "GameOver";
                        
                        // The best score is raised here, while the game-over message is drawn. It
                        // reaches the store in pauseApp or destroyApp.
                        if(score > midlet.record) {
                            g.drawString(text + " (Nuovo record: " + score +
                                    ")", 120, 10, Graphics.TOP | Graphics.HCENTER);
                            midlet.record = score;
                        }
                        else {
                            text = text + " (punteggio: " + score +
                                    ")";
                            g.drawString(text, 120, 10, Graphics.TOP | Graphics.HCENTER);
                        }
                        break;
                }
                break;           
                
            case 8: // disegna i comandi di conferma
                g.setColor(0x000000);
                g.fillRect(0, 280, 240, 40);
                g.setColor(0xff6700);
                g.drawLine(0, 280, 240, 280);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM));
                
                switch(state) {
                    case 10: // punteggio per avanzare al livello successivo
                            g.drawString("MENU", 3, 315,
                                Graphics.BOTTOM | Graphics.LEFT);
                            g.drawString("AVANTI", 237, 315,
                                Graphics.BOTTOM | Graphics.RIGHT);
                        break;

                    default:
                        g.drawString("MENU", 3, 315,
                                Graphics.BOTTOM | Graphics.LEFT);
                        break;
                }
                break;
                
            case 9: // disegna solo lo sfondo senza messaggi, punteggi, contatore
                g.drawImage(levelImage, 0, 40, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /** Avvia il turno di gioco. */
    public final void run() {
        runRound();
    }
    
    // fa avanzare il puntatore dei settori
    private void runRound() {
        // Phase 1. The selection starts at sectorCount - 1 and moves down one sector every delay
        // ms, wrapping at 0, until the action key is pressed.
        state = 1;
        showScreen(7);
        pause(300);  
        
        // disegna i comandi nella parte bassa
        showScreen(8);
        
        pause(300);

        fireRequested = false;
        currentSector = 0;
        while(!exitRequested && !fireRequested) {
            // cambia index settore
            currentSector = currentSector == 0 ? sectorCount - 1 : --currentSector;
                                    
            // disegna
            showScreen(1);
                        
            // aspetta un po'
            pause(delay);     
        }
        
        // se specificato il flag di uscita
        if(exitRequested) {
            Display.getDisplay(midlet).setCurrent(menu);
            return;
        }
                
        // se il settore selezionato è ancora da colpire
        if(sectors[currentSector] != 0) {
            // chiama il metodo per lo spostamento in orizzontale della spada
            state = 2;
            showScreen(7);
            sweepHorizontal();
        }
        else { 
            // Picking a sector that is already hit re-arms it, costs 150 points, and restarts the
            // selection.
            sectors[currentSector] = 1;   // il settore già colpito torna da colpire
        
            score -=150;
            state = 9; // imposta paint errore generico
            showScreen(7);
            // suono errore
            playSound(1);
         
            showScreen(1);
            runRound(); // ritento con un nuovo settore
        }
    }
    
    // riproduce il suono indicato
    private void playSound(int s) {   
        // Code 1 is a miss or error, 2 is game over, 3 is level completed and 4 is a sector hit.
        // Playback blocks the game thread for 2 s, which holds the current message on screen.
        // Failures are ignored.
        InputStream soundStream = null;
        
        try {
            if(soundEnabled == 1) {
                switch(s) {
                    // errore
                    case 1:
                        soundStream = this.getClass().getResourceAsStream("/sound/errore.mid");
                        break;
                    // game over
                    case 2:
                        soundStream = this.getClass().getResourceAsStream("/sound/gameOver.mid");
                        break;
                    // next level
                    case 3:
                        soundStream = this.getClass().getResourceAsStream("/sound/nextLevel.mid");
                        break;
                    // settore colpito
                    case 4:
                        soundStream = this.getClass().getResourceAsStream("/sound/settoreColpito.mid");
                        break;
                }
                
                // preparo il lettore musicale
                player = Manager.createPlayer(soundStream, "audio/midi");
                    
                // realizzo il player
                player.realize();
                // carica il player
                player.prefetch();
                    
                // setto il loop
                player.setLoopCount(1);
                    
                // parto
                player.start();
                pause(2000);
                    
                // rilascio il player
                player.deallocate();
                player.close();
            }
        }
        catch(Exception ex) {
            // rilascio il player anche se non è partito
            if(player != null) player.close();
        }        
    }

    /**
     * Mette in pausa il thread corrente.
     * @param time Tempo di pausa in ms.
     */
    private static void pause(int time) {
        try {
            Thread.currentThread().sleep(time);
        }
        catch(Exception e) { }
    }
    
    /**
     * Variabile usata internamente nelle operazioni che riguardano l'animazione
     * (esplosione freccetta).
     */
    private int explosionStep;
    
    /** Variabile usata internamente per l'animazione. */
    private int explosionX;
    
    /** Variabile usata internamente per l'animazione. */
    private int explosionY;
        
    /**
     * Richiede il ridisegno immediato del canvas.
     * @param screenCode Codice paint modificato.
     */
    private void showScreen(int screenCode) {
        // serviceRepaints waits for paint, so each mode is drawn before the next call overwrites
        // paintMode.
        paintMode = screenCode;
        this.repaint();
        this.serviceRepaints();
    }
}
