/*
 * Keeps the best score as decimal text in record 1 of the record store "recBH". loadRecord creates
 * that record holding "0" on first run, and saveRecord overwrites it only when a record already
 * exists. startApp blocks its thread for one second on the splash, then turns sound on and loads
 * the shared images before building the menu. The game canvas raises the public record field when
 * a game ends above it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Shows the splash, loads the stored best score and the images, then hands control to the menu.
 * The best score is written back to the store from pauseApp and destroyApp.
 */
public class FreccetteMIDlet extends MIDlet {
    private RecordStore rs = null;
    public int record;
    private String recordText;
    public MenuCanvas menuScreen;
    public SplashCanvas splashScreen;
    
    
    /** Costruttore. */
    public FreccetteMIDlet() {
        splashScreen = new SplashCanvas();
    }
 
    public void startApp() {  
        Display.getDisplay(this).setCurrent(splashScreen);
        try {
            // The sleep holds the splash on screen for about a second; an interruption just ends
            // the wait early.
            Thread.sleep(1000);
        }
        catch(Exception e) {}
                
        record = loadRecord();
        // Sound is switched on again every time startApp runs.
        BattleshipCanvas.soundEnabled = 1;
        
        // carica immagini
        ImageAssets cache = new ImageAssets();
        cache.loadImages();
        
        // mostra menù iniziale
        menuScreen = new MenuCanvas(this);
        Display.getDisplay(this).setCurrent(menuScreen);
    }

    public void pauseApp() { saveRecord(record); notifyPaused(); }

    public void destroyApp(boolean unconditional) {
        saveRecord(record);
        notifyDestroyed();
    }
       
    /** Metodo chiamato dal menù per uscire dal gioco. */
    public void exitRequested() {
        // destroyApp writes the best score to the store before the MIDlet ends.
        destroyApp(false);
        notifyDestroyed();
    }
    
    private int loadRecord() {
        int r = 0;
        
        try {            
            rs = RecordStore.openRecordStore("recBH", true ); 

            if (rs.getNumRecords( ) > 0){
                // Only record ID 1 is read. Stored text such as "1250" parses to 1250.
                int recId = 1;
                byte[] recData = new byte[rs.getRecordSize( recId )];
                int len = rs.getRecord( recId, recData, 0 );
               
                String data = new String(recData, 0, len);
                rs.closeRecordStore();
                r = Integer.parseInt(data);                
            }           
            else {
                recordText = "0";
                rs.addRecord(recordText.getBytes(), 0, recordText.getBytes().length);
                rs.closeRecordStore();
            }
        }      
        catch (Exception e) {
            // Any failure here, such as an unopenable store or text that does not parse, leaves r
            // at 0.
            System.out.println(e.toString());
        }
        
        return r;
    }

    private void saveRecord(int i) {
        try {
            rs = RecordStore.openRecordStore("recBH", true ); 
            // With an empty store nothing is written, so a score reaches storage only after
            // loadRecord has added record 1.
            if (rs.getNumRecords( ) > 0){
                recordText = "" + i;
                rs.setRecord(1, recordText.getBytes(), 0, recordText.getBytes().length); 
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {}
    }
}
