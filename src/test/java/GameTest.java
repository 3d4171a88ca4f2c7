/*
 * Plays the dart game through its keys on the emulated phone, timing each press by reading private
 * fields of BattleshipCanvas as a player would watch the screen. A throw passes through a sector
 * choice in state 1, then three sweeps in states 2, 3 and 4 (across, down, power) that FIRE stops
 * in turn. After the throw the game is in state 1 or 2, or in 10 for a won level, or in 11 for
 * game over. The helpers build up from one key press to a whole won level, and the tests use them
 * to check hits, penalties, scoring, the record and the setup of each level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest extends PhoneTest {
    BattleshipCanvas game;

    /** Sonoro OFF, from the menu: a throw no longer waits for its sound. */
    void soundOff() throws Exception {
        // RIGHT moves from Start to the sound item and FIRE switches it; LEFT goes back to Start
        // so that the FIRE in startGame begins a game.
        midlet.menuScreen.keyPressed(RIGHT);
        midlet.menuScreen.keyPressed(FIRE);
        midlet.menuScreen.keyPressed(LEFT);
    }

    void startGame() throws Exception {
        midlet.menuScreen.keyPressed(FIRE);
        game = (BattleshipCanvas) waitForScreen(BattleshipCanvas.class);
    }

    int state() throws Exception {
        return intField(game, "state");
    }

    int[] sectors() throws Exception {
        return (int[]) field(game, "sectors");
    }

    /** The board as drawn during the sector selection. */
    List<String> board() throws Exception {
        // paintMode 1 is the board drawing; painting at any other moment would capture other
        // texts.
        waitFor("the board", () -> state() == 1 && intField(game, "paintMode") == 1);
        return painted(game);
    }

    /** Fires once the selection, started afresh, comes to the sector. */
    void pick(int sector) throws Exception {
        waitFor("the selection", () -> state() == 1 && !(Boolean) field(game, "fireRequested"));
        // Waiting for the selection to move off the sector first means the press comes as the
        // selection arrives, not late in a visit that may already be ending.
        waitFor("the selection to leave sector " + sector, () -> intField(game, "currentSector") != sector);
        waitFor("sector " + sector, () -> intField(game, "currentSector") == sector);
        game.keyPressed(FIRE);
    }

    /** Fires once the fresh sweep of a phase comes up to target. */
    void stop(int phase, String flag, String position, int target) throws Exception {
        waitFor("phase " + phase, () -> state() == phase && !(Boolean) field(game, flag));
        // Seeing the position below the target and then at or above it catches the sweep as it
        // passes through the target, so the stop lands on the first value not below it.
        waitFor(position + " below " + target, () -> intField(game, position) < target);
        waitFor(position + " at " + target, () -> intField(game, position) >= target);
        game.keyPressed(FIRE);
    }

    /** Stops both sweeps on the point and the power bar in its middle, then waits for the shot. */
    void aim(int x, int y) throws Exception {
        // Read before the sweeps, so that the wait below can tell when the shot has been counted.
        int shots = intField(game, "shotsLeft");
        stop(2, "horizontalStopped", "sweepX", x);
        stop(3, "verticalStopped", "sweepY", y);
        stop(4, "powerStopped", "powerPos", 50);
        // States 1, 2, 10 and 11 are where the game can go after a throw: the next selection,
        // straight to the aim, a won level, or game over.
        waitFor("the shot", () -> intField(game, "shotsLeft") < shots
                && (state() == 1 || state() == 2 || state() == 10 || state() == 11));
    }

    /** Aims at the middle of a sector, 60 pixels from the centre. */
    void aimAtSector(int sector) throws Exception {
        // The angle in degrees of the sector's middle; for sector 2 of 8 it is 2.5 × 45 = 112.5.
        double a = Math.toRadians((sector + 0.5) * 360 / sectors().length);
        // The point lies 60 pixels from the centre (120, 160), with y subtracted because screen y
        // grows downward; 112.5 degrees gives (97, 105).
        aim((int) Math.round(120 + 60 * Math.cos(a)), (int) Math.round(160 - 60 * Math.sin(a)));
    }

    /** Hits every sector, then the centre; returns as soon as the level is won. */
    void winLevel() throws Exception {
        int count = sectors().length;
        // Walks the sectors downward, wrapping from 0 to the last one (adding count keeps the
        // remainder non-negative). It picks only the sectors still marked 1, and stops once the
        // game moves to state 2 by itself, which happens after every sector is hit.
        for (int sector = count - 1; state() != 2; sector = (sector + count - 1) % count)
            if (sectors()[sector] == 1) {
                pick(sector);
                aimAtSector(sector);
            }
        // With the sectors done the game goes straight to the aim, and throws at the centre repeat
        // until state 10, the won level.
        while (state() != 10)
            aim(121, 161);
    }

    /** Wins the level; returns with "Livello N completato!" and AVANTI on screen. */
    void completeLevel() throws Exception {
        winLevel();
        waitFor("AVANTI", () -> painted(game).contains("AVANTI"));
    }

    /** The threads playing a game. */
    static long gameThreads() {
        // Each thread with BattleshipCanvas.run on its stack is a running game loop.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals("BattleshipCanvas") && f.getMethodName().equals("run")))
                .count();
    }

    @Test
    public void aThrowHitsTheChosenSector() throws Exception {
        startGame();
        List<String> board = board();
        assertEquals(0, game.score);
        assertTrue(board.contains("Liv. 1"));
        // "12" is the shots left, 8 sectors × 3/2, and each unhit sector draws one filled arc.
        assertTrue(board.contains("12"));
        assertEquals(8, Collections.frequency(board, "(arc)"));

        pick(2);
        aimAtSector(2);
        assertTrue(saw("Colpito!"));
        // 0 marks a hit sector; the shot counter drops to 11, and a hit does not change the score.
        assertEquals(0, sectors()[2]);
        assertTrue(board().contains("11"));
        assertEquals(0, game.score);
    }

    @Test
    public void throwsThatCost() throws Exception {
        startGame();
        pick(1);
        aimAtSector(1);
        // a sector already hit: an error, and the sector is to hit again
        pick(1);
        waitFor("the error", () -> saw("Errore!") && state() == 1);
        assertEquals(-150, game.score);
        assertEquals(1, sectors()[1]);
        assertTrue(board().contains("11"));

        pick(1);
        aimAtSector(1);
        // another sector than the chosen one is missed, and counts as not hit
        pick(2);
        aimAtSector(1);
        assertTrue(saw("Mancato!"));
        assertEquals(1, sectors()[1]);
        assertEquals(1, sectors()[2]);
        assertEquals(-150, game.score);
        pick(3);
        aim(17, 61); // off the board
        // Off the board costs 150 and a shot. 12 shots less a hit, a second hit, a miss and this
        // throw leaves 8, because the error took no shot.
        assertEquals(-300, game.score);
        assertTrue(board().contains("8"));
    }

    @Test
    public void allSectorsThenTheCentreCompleteTheLevel() throws Exception {
        soundOff();
        startGame();
        completeLevel();
        assertTrue(saw("Livello 1 completato!"));
        assertEquals(0, game.score);
        int used = 12 - intField(game, "shotsLeft");

        game.keyPressed(AVANTI);
        // AVANTI adds 1000 plus 100 per shot used, so 9 shots used gives 1900.
        assertEquals(1000 + 100 * used, game.score);
        List<String> board = board();
        assertTrue(board.contains("Liv. 2"));
        assertTrue(board.contains("12"));
    }

    @Test
    public void avantiPressedDuringTheWinSoundLeavesOneGameRunning() throws Exception {
        startGame();
        winLevel();
        game.keyPressed(AVANTI);
        waitFor("the won level's thread to end", () -> gameThreads() == 1);
        assertTrue(board().contains("Liv. 2"));
    }

    @Test
    public void runningOutOfShotsEndsTheGameAndSetsTheRecord() throws Exception {
        soundOff();
        startGame();
        completeLevel();
        game.keyPressed(AVANTI);
        // Level 2 also has 12 shots, and each is thrown off the board at a cost of 150.
        int score = game.score - 12 * 150;
        for (int shot = 0; shot < 12; shot++) {
            pick(7);
            aim(17, 61); // off the board
        }
        waitFor("game over", () -> state() == 11);
        assertEquals(score, game.score);
        waitFor("the new record", () -> midlet.record == score);

        game.keyPressed(MENU);
        waitForScreen(MenuCanvas.class);
        // a pause and resume, as for a call, keeps it
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(score, midlet.record);
        // LEFT from Start reaches Esci, whose FIRE writes the record to the store.
        midlet.menuScreen.keyPressed(LEFT);
        midlet.menuScreen.keyPressed(FIRE);
        assertEquals(String.valueOf(score), storedRecord());
    }

    @Test
    public void eachLevelHasItsSectorsShotsAndImage() throws Exception {
        // The canvas sits in the menu's field before any game starts, so setLevel can be called on
        // it directly.
        game = (BattleshipCanvas) field(midlet.menuScreen, "gameLoop");
        int[] counts = {8, 8, 12, 12, 20, 20, 8, 8, 12, 12, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
        for (int level = 1; level <= counts.length; level++) {
            game.setLevel(level);
            int count = counts[level - 1];
            assertEquals("level " + level, count, sectors().length);
            // Up to level 6 the shots are sectors × 3/2, and after that sectors × 5/4: level 5 has
            // 30 shots and level 7 has 10.
            assertEquals("level " + level, level <= 6 ? count * 3 / 2 : count * 5 / 4, intField(game, "shotsLeft"));
            assertEquals("level " + level, 0, intField(game, "greenZoneWidth") % 2);
            assertNotNull("level " + level, field(game, "levelImage"));
        }
    }

    @Test
    public void menuLeavesTheGame() throws Exception {
        startGame();
        pick(0);
        // MENU arrives during an aim, in the middle of a throw.
        waitFor("the aim", () -> state() == 2);
        game.keyPressed(MENU);
        waitForScreen(MenuCanvas.class);
        startGame();
        assertTrue(board().contains("Liv. 1"));
    }
}
