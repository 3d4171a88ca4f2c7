/*
 * Loading screen: the constructor loads the splash image into ImageAssets.splashImage, which the
 * main menu also uses as background, and paint draws it with a centred white loading label.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas
{
	
	public SplashCanvas() {
		try {
			ImageAssets.splashImage = Image.createImage("/img/splash.jpg");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public final void paint(Graphics g) {
		g.drawImage(ImageAssets.splashImage, 0, 0,Graphics.LEFT | Graphics.TOP);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
		g.drawString("loading..", 120, 296, Graphics.TOP | Graphics.HCENTER);
	}
}
