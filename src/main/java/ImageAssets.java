/*
 * Loads the game's images from bundled resources into static fields shared with the canvases. The
 * constructor must run before loadImages, because it sets the byte lengths that loadImages uses to
 * cut darts.dat into six consecutive images. An exception ends loading, and only the images
 * created before it stay set.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageAssets {
	
	public InputStream dartsStream; 
	public static Image splashImage;
	public static Image[] dartImages = new Image[6];
	public static int[] dartSizes = new int[6];
	public static Image crownImage;
	public static Image markerImage;
	public static Image arrowHorizontalImage;
	public static Image arrowVerticalImage;
	public static Image dartMenuRightImage;
	public static Image dartMenuLeftImage;
	
	public ImageAssets() {
		// byte length of each dart image stored in darts.dat
		dartSizes[0] = 1885;
		dartSizes[1] = 1524;
		dartSizes[2] = 1389;
		dartSizes[3] = 1263;
		dartSizes[4] = 1113;
		dartSizes[5] = 974;
	}
	
	public final void loadImages() {
		try {
			dartMenuRightImage = Image.createImage("/img/dartMenuDX.png");
			dartMenuLeftImage = Image.createImage("/img/dartMenuSX.png");
			arrowHorizontalImage = Image.createImage("/img/frecciaOriz.png");
			arrowVerticalImage = Image.createImage("/img/frecciaVert.png");
			crownImage = Image.createImage("/img/corona.png");
			// load single darts set
			dartsStream = getClass().getResourceAsStream("/img/darts.dat");
			for (int i = 0; i < 6; ++i) {
				dartImages[i] = Image.createImage(readBytes(dartSizes[i]), 0, dartSizes[i]);
			}
			dartsStream.close();
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * reads n bytes from dart file
	 */
	private byte[] readBytes(int length) {
		byte[] bytes = null;
		try {
			bytes = new byte[length];
			// readFully blocks until exactly length bytes are read or throws; after a failure the
			// array is still returned, possibly only partly filled.
			new DataInputStream(dartsStream).readFully(bytes, 0, bytes.length);
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
		return bytes;
	}
}
