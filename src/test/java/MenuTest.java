/*
 * Drives the main menu on the emulated phone: the splash screen, the ring of items and its wrap,
 * the sound switch, the Help and Credits forms, the record as shown and as stored, and Esci. Each
 * check reads the first string the menu canvas paints, which is the label of the current item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends PhoneTest {

    String menuText() throws Exception {
        return painted(midlet.menuScreen).get(0);
    }

    @Test
    public void startShowsTheSplashThenTheMenuWithTheStoredRecord() throws Exception {
        assertTrue(painted(midlet.splashScreen).contains("loading.."));
        assertEquals("< Start >", menuText());
        // A fresh in-memory store holds the record "0".
        assertEquals("0", storedRecord());
        midlet.menuScreen.keyPressed(RIGHT);
        midlet.menuScreen.keyPressed(RIGHT);
        assertEquals("< Record: 0>", menuText());

        // Overwriting the stored record and calling startApp again shows that the menu reads the
        // record anew on each start.
        storeRecord("4200");
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor("the new menu", () -> current() == midlet.menuScreen);
        midlet.menuScreen.keyPressed(RIGHT);
        midlet.menuScreen.keyPressed(RIGHT);
        assertEquals("< Record: 4200>", menuText());
    }

    @Test
    public void theArrowsBrowseTheMenuAndWrap() throws Exception {
        // The six items form a ring, so six RIGHT presses from Start end back at Start.
        String[] items = {"< Sonoro ON>", "< Record: 0>", "< Help >", "< Credits >", "< Esci >", "< Start >"};
        for (String item : items) {
            midlet.menuScreen.keyPressed(RIGHT);
            assertEquals(item, menuText());
        }
        // LEFT from Start wraps round to Esci.
        midlet.menuScreen.keyPressed(LEFT);
        assertEquals("< Esci >", menuText());
        midlet.menuScreen.keyPressed(LEFT);
        assertEquals("< Credits >", menuText());
    }

    @Test
    public void fireSwitchesTheSound() throws Exception {
        midlet.menuScreen.keyPressed(RIGHT);
        midlet.menuScreen.keyPressed(FIRE);
        assertEquals("< Sonoro OFF>", menuText());
        // soundEnabled is a static int on the game, 1 for on and 0 for off.
        assertEquals(0, BattleshipCanvas.soundEnabled);
        midlet.menuScreen.keyPressed(FIRE);
        assertEquals("< Sonoro ON>", menuText());
        assertEquals(1, BattleshipCanvas.soundEnabled);
    }

    void openFormAndGoBack(String title, String text) throws Exception {
        midlet.menuScreen.keyPressed(FIRE);
        Form form = (Form) waitForScreen(Form.class);
        assertEquals(title, form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().startsWith(text));
        // The menu canvas also handles the form's command, and menuCommand brings the menu back.
        midlet.menuScreen.commandAction(midlet.menuScreen.menuCommand, form);
        assertEquals(midlet.menuScreen, waitForScreen(MenuCanvas.class));
    }

    @Test
    public void helpAndCreditsOpenTheirFormsAndMenuComesBack() throws Exception {
        for (int i = 0; i < 3; i++)
            midlet.menuScreen.keyPressed(RIGHT);
        openFormAndGoBack("Help", "Seleziona il settore da colpire");
        midlet.menuScreen.keyPressed(RIGHT);
        openFormAndGoBack("Credits", "Sample Studio");
    }

    @Test
    public void esciStoresTheRecordAndEnds() throws Exception {
        // Esci must replace the stored "x" with the in-memory record, 0.
        storeRecord("x");
        midlet.menuScreen.keyPressed(LEFT);
        midlet.menuScreen.keyPressed(FIRE);
        assertEquals("0", storedRecord());
        // After Esci the phone no longer runs this MIDlet.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
