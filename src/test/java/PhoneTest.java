import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Freccette in MicroEmulator's headless phone, as the phone starts it, and plays it through
 * the keys its canvases read. Private fields of the game are only read, to time a key press as a
 * player watching the screen would.
 */
public abstract class PhoneTest {
    static final int LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, AVANTI = -7;

    FreccetteMIDlet midlet;
    /** The messages the game's top bar shows, in order. */
    final List<String> seen = new ArrayList<String>();
    private volatile boolean watching = true;

    interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startPhone() throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        new Thread(() -> Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "FreccetteMIDlet"})).start();
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof FreccetteMIDlet
                && MIDletBridge.getCurrentMIDlet() != before);
        midlet = (FreccetteMIDlet) MIDletBridge.getCurrentMIDlet();
        Thread watcher = new Thread(this::watch);
        watcher.setDaemon(true);
        watcher.start();
        waitForScreen(MenuCanvas.class);
    }

    @After
    public void stopGame() throws Exception {
        watching = false;
        // leaves a running game, so that its thread ends
        if (MIDletBridge.getCurrentMIDlet() == midlet)
            ((BattleshipCanvas) field(midlet.menuScreen, "gameLoop")).keyPressed(MENU);
    }

    private void watch() {
        int message = -1;
        while (watching) {
            try {
                Displayable d = current();
                if (d instanceof BattleshipCanvas && (Integer) field(d, "paintMode") == 7) {
                    int state = (Integer) field(d, "state");
                    if (state != message) {
                        message = state;
                        List<String> texts = painted(d);
                        if (!texts.isEmpty())
                            synchronized (seen) {
                                seen.add(texts.get(0));
                            }
                    }
                }
                Thread.sleep(1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    boolean saw(String s) {
        synchronized (seen) {
            return seen.contains(s);
        }
    }

    static String storedRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("recBH", false);
        String s = new String(rs.getRecord(1));
        rs.closeRecordStore();
        return s;
    }

    static void storeRecord(String s) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("recBH", false);
        rs.setRecord(1, s.getBytes(), 0, s.length());
        rs.closeRecordStore();
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the phone shows a screen of the type, and returns it. */
    Displayable waitForScreen(Class<?> type) throws Exception {
        waitFor(type.getName(), () -> type.isInstance(current()));
        return current();
    }

    /** Waits for a condition, with a limit generous enough for a slow machine. */
    static void waitFor(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int intField(Object o, String name) throws Exception {
        return ((Integer) field(o, name)).intValue();
    }

    /** The texts a canvas draws, and "(arc)" for each filled arc, in the order it draws them. */
    static List<String> painted(Displayable canvas) throws Exception {
        final List<String> texts = new ArrayList<String>();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) { texts.add(s); }
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawArc(int x, int y, int w, int h, int a, int b) { }
            public void fillArc(int x, int y, int w, int h, int a, int b) { texts.add("(arc)"); }
            public void setColor(int rgb) { }
            public void setFont(Font font) { }
        };
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
        return texts;
    }
}
