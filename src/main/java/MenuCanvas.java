/*
 * Full-screen main menu that cycles through six items and acts on the selected one. Left and right
 * keys play a blocking animation that slides a dart image across the bottom band, then step
 * menuIndex with wrap-around. Fire or key 5 starts the game, toggles sound, or opens a help or
 * credits Form whose Menu command returns here. ImageAssets.loadImages must run before
 * construction, because the constructor reads a dart image width.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends FullCanvas
	implements CommandListener
{
	private FreccetteMIDlet midlet;
	private BattleshipCanvas gameLoop;
	// paint states
	private static final int PAINT_MAIN_MENU = 1;
	private static final int PAINT_SLIDING =	2;
	// menu items
	private static final int MENU_START = 1;
	private static final int MENU_SOUND = 2;
	private static final int MENU_RECORD = 3;
	private static final int MENU_HELP = 4;
	private static final int MENU_CREDITS = 5;
	private static final int MENU_EXIT = 6;

	// screen state
	private int paintState;
	private int menuIndex = MENU_START;

	/**
	 * Left x of the sliding dart image; each slide starts off-screen.
	 */
	private int slideX;
	
	/**
	 * 2 means sliding right (nextMenu), any other value sliding left; it selects the dart image
	 * and the text rule in paint.
	 */
	private int direction;
	
	private int bandY;
	
	private int textY;

	public Command menuCommand;
	
	
	public MenuCanvas(FreccetteMIDlet midlet) {
		menuCommand = new Command("Menu",Command.SCREEN,1);
		slideX = -ImageAssets.dartMenuRightImage.getWidth();
		this.midlet = midlet;
		paintState = PAINT_MAIN_MENU;
		// The band is 22 pixels tall from y 293, and the text starts 3 pixels below its top edge.
		bandY = 293;
		textY = bandY + 3;
		gameLoop = new BattleshipCanvas(midlet,this);
	}

	/**
	 * When pressed the menu command we return to the main menu screen
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == menuCommand) {
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	public final void keyPressed(int key) {
		switch (key) {
		case -5: //joystick fire button (nokia)
		case KEY_NUM5:
			// MENU_RECORD has no case, so fire on it does nothing.
			switch (menuIndex) {
				case MENU_START:
					gameLoop.score = 0;
					gameLoop.setLevel(1);
					// Each start resets score and level and runs the same canvas on a new thread
					// before showing it.
					new Thread(gameLoop).start();
					Display.getDisplay(midlet).setCurrent(gameLoop);
				break;
				case MENU_SOUND:
					// Flips between 0 and 1, then repaints so the label shows the new state.
					BattleshipCanvas.soundEnabled = BattleshipCanvas.soundEnabled == 1 ? 0 : 1;
					setPaintState(PAINT_MAIN_MENU);
				break;
				case MENU_HELP:
					showHelp();
				break;
				case MENU_CREDITS:
					showCredits();
				break;
				case MENU_EXIT:
					midlet.destroyApp(true);
				break;
					
			}
		break;
		case -4://joystick right (nokia)
			nextMenu();
		break;
		case -3:// joystick left (nokia)
			previousMenu();
		break;
		default:
		break;
		}
	}

	private void drawMenuText(Graphics g) {
		String menuString = "";
		g.setColor(0xff6700);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM));
		switch(menuIndex) {
			case MENU_START:
				menuString = "< Start >";
			break;
			case MENU_SOUND:
				menuString = BattleshipCanvas.soundEnabled == 1 ? "< Sonoro ON>" : "< Sonoro OFF>";
			break;
			case MENU_RECORD:
				menuString = "< Record: "+midlet.record+">";
			break;
			case MENU_HELP:
				menuString = "< Help >";
			break;
			case MENU_CREDITS:
				menuString = "< Credits >";
			break;
			case MENU_EXIT:
				menuString = "< Esci >";
			break;
			default:
				return;
		}
		g.drawString(menuString, 120, textY, Graphics.TOP | Graphics.HCENTER);
	}
	
	private void drawBand(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, bandY, 240, 22);
		g.setColor(0xff6700);
		g.drawLine(0,bandY,240,bandY);
		g.drawLine(0,bandY+22,240,bandY+22);
	}
	
	public final void paint(Graphics g) {
		switch (paintState) {
		case PAINT_MAIN_MENU:
			g.drawImage(ImageAssets.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			drawBand(g);
			drawMenuText(g);
			break;
		case PAINT_SLIDING:
				// Only the band is drawn in this state, not the splash background.
				drawBand(g);
			if (direction == 2)
			{ 
				// The old label shows until the dart's left edge reaches the centre at 120; the
				// new label appears only after the slide ends.
				if (slideX < 120) 
					drawMenuText(g);
				g.drawImage(ImageAssets.dartMenuRightImage, slideX, bandY + 1, Graphics.LEFT | Graphics.TOP);
			}
				else 
				{  
					if (slideX > 120) 
						drawMenuText(g);	
					g.drawImage(ImageAssets.dartMenuLeftImage, slideX, bandY + 1, Graphics.LEFT | Graphics.TOP);
				}
			break;
		default:
			break;
		}
	}

	private void nextMenu() {
		direction = 2;
		slideX = -ImageAssets.dartMenuRightImage.getWidth();
		// Runs on the calling thread: each step moves 12 pixels, paints synchronously and sleeps
		// 10 ms, so a 60-pixel-wide image goes from -60 to 240 in 25 frames.
		while (slideX < 240 ) {
			slideX += 12;
			setPaintState(PAINT_SLIDING);
			pause(10);
		}

		// The index changes only after the animation, wrapping from MENU_EXIT back to MENU_START.
		if (menuIndex == MENU_EXIT)
			menuIndex = MENU_START;
		else menuIndex++;
		setPaintState(PAINT_MAIN_MENU);
	}
	
	private void previousMenu() {
		direction = 1;
		slideX = 240;
		// Mirrors nextMenu, moving left from 240 until slideX passes minus the right image's
		// width.
		while (slideX > -ImageAssets.dartMenuRightImage.getWidth() ) {
			slideX -= 12;
			setPaintState(PAINT_SLIDING);
			pause(10);
		}

		if (menuIndex == MENU_START)
			menuIndex = MENU_EXIT;
		else menuIndex--;
		setPaintState(PAINT_MAIN_MENU);
	}
	
	private void showHelp() {
		Form helpForm = new Form("Help");
		helpForm.append("Seleziona il settore da colpire, prendi la mira, dosa la forza e lancia la freccetta (tasto centrale del joystick o tasto 5)\n\n");
		helpForm.append("Una volta colpiti tutti i settori, per passare al livello successivo dovrai colpire anche il centro del bersaglio.\n\n");
		helpForm.append("Attenzione per\u00f2..Ad ogni livello avrai a disposizione solo un numero limitato di freccette!\n\n");
		helpForm.append("In bocca al lupo!");
		// Registering this canvas as listener lets the Menu command return to the main menu.
		helpForm.addCommand(menuCommand);
		helpForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(helpForm);
	}
	
	private void showCredits() {
		Form creditsForm = new Form("Credits");
		creditsForm.append("Sample Studio\n\n");
		creditsForm.append("info@studio.example\n"); 
		creditsForm.append("www.studio.example\n"); 
		creditsForm.addCommand(menuCommand);
		creditsForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(creditsForm);
	}
	
	private void setPaintState(int state) {
		paintState = state;
		repaint();
		// serviceRepaints blocks until paint has run, so each animation frame is drawn before the
		// next pause and step.
		serviceRepaints();
	}

	private static void pause(int ms) {
		try {
			Thread.currentThread().sleep(ms);
		} catch (Exception e) {
			// An interrupted sleep just ends the pause early.
			return;
		}
	}
}
