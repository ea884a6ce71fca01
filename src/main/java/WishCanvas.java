/*
 * Shows a background image, scaled to the screen, through a water-ripple distortion, with bursts
 * of "sparks" that disturb the water. A background thread runs run(), which decays each spark's
 * intensity, drops a ring of disturbances once a spark has faded, steps the wave simulation in
 * rippleEffect() and requests repaints. Key presses and taps add new sparks through
 * addRippleEffect(), which writes into the same height buffers the simulation reads. The volatile
 * inside flag is shared with paint() so the thread skips a step while a frame is being computed or
 * drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class WishCanvas extends Canvas implements Runnable {

	final int STATE_WATER_EFFECT = 1;
	Image img;
	int imgWidth;
	int imgHeight;
	int[] data;
	/**
	 * Frame that is actually drawn; each rippleEffect() pass rebuilds it by sampling data at
	 * displaced positions.
	 */
	int[] ripple;
	/**
	 * Two wave-height buffers in one array, each imgWidth*imgHeight long, with spare rows for
	 * neighbour reads; oldind and newind are their start offsets and swap every step.
	 */
	short output_data[];
	int oldind;
	int newind;
	int mapind;
	int i = 0;
	int riprad = 3;
	/**
	 * Shared between the UI thread in paint() and the animation thread in run(), hence volatile.
	 */
	volatile boolean inside = false;
	int keyX;
	int keyY;
	MIDlet midlet;
	int fishX = 100;
	int fishY = 100;
	int currentState = STATE_WATER_EFFECT;
	int screenHeight;
	int screenWidth;
	String processString = "";
	boolean cameraVisible;
	boolean DEBUG = false;
	Image exit;
	/**
	 * Number of points on a spark ring; 360/20 gives an 18-degree step.
	 */
	int SPARK_POINT = 20;
	/**
	 * The four arrays below are parallel, ten slots indexed by intNo, reused round-robin.
	 */
	int[] intensity;
	boolean[] sparkOn;
	int intNo;
	int[] GX;
	int[] GY;
	long currentTime;
	long previousTime;

	WishCanvas(MIDlet m) {
		screenHeight = getHeight();
		screenWidth = getWidth();
		intensity = new int[10];
		sparkOn = new boolean[10];
		intNo = 0;
		GX = new int[10];
		GY = new int[10];
		midlet = m;
		try {
			setFullScreenMode(true);
			img = Image.createImage("/happydiwali.png");
			exit = Image.createImage("/TopExitOn.png");

			// Resizes to the full-screen size, so pixel and screen coordinates match one to one.
			img = createThumbnail(img, getWidth(), getHeight());
			// / give ripple to water
			imgWidth = img.getWidth();
			imgHeight = img.getHeight();
			data = new int[imgWidth * imgHeight];
			ripple = new int[imgWidth * imgHeight];
			img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img
					.getHeight());
			img.getRGB(ripple, 0, img.getWidth(), 0, 0, img.getWidth(), img
					.getHeight());
			oldind = imgWidth;
			// Starts the second buffer right after the first buffer's rows.
			newind = imgWidth * imgHeight + imgWidth;

			output_data = new short[imgWidth * (imgHeight + 2) * 2];
			/* light fireWorks */

			Random r = new Random();

			for (int j = 0; j < 10; j++) {

				// / instantiate a golden spark
				intNo++;
				// Pre-increment plus wrap makes the ten constructor sparks fill slots 1..9 then 0.
				if (intNo > 9) {
					intNo = 0;
				}
				sparkOn[intNo] = true;
				intensity[intNo] = getWidth() / 2;

				int X = r.nextInt(getWidth());
				int Y = r.nextInt(getHeight());
				GX[intNo] = X;
				GY[intNo] = Y;
				addRippleEffect(X, Y, 256);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void keyReleased(int key) {

	}

	public void keyRepeated(int key) {

	}

	public void keyPressed(int key) {
		/* QWERTY keypads */
		// Taken before remapping, so it reflects the raw key.
		int gameKey = getGameAction(key);
		// Stops a remapped value from being remapped again by a later test.
		boolean keyChanged = false;
		// Only when no digit key has a game action is the keypad treated as QWERTY and the letter
		// codes below remapped to # * and digits.
		if (getGameAction(KEY_NUM0) == 0 && getGameAction(KEY_NUM1) == 0
				&& getGameAction(KEY_NUM2) == 0 && getGameAction(KEY_NUM3) == 0
				&& getGameAction(KEY_NUM4) == 0 && getGameAction(KEY_NUM5) == 0
				&& getGameAction(KEY_NUM6) == 0 && getGameAction(KEY_NUM7) == 0
				&& getGameAction(KEY_NUM8) == 0 && getGameAction(KEY_NUM9) == 0) {
			if (key == 106) {
				key = KEY_POUND;
				keyChanged = true;
			}
			if (key == 117) {
				if (!keyChanged) {
					key = KEY_STAR;
					keyChanged = true;
				}
			}

			if (key == 109) {
				if (!keyChanged) {
					key = KEY_NUM0;
					keyChanged = true;
				}
			}
			if (key == 114) {
				if (!keyChanged) {
					key = KEY_NUM1;
					keyChanged = true;
				}
			}
			if (key == 116) {
				if (!keyChanged) {
					key = KEY_NUM2;
					keyChanged = true;
				}
			}
			if (key == 121) {
				if (!keyChanged) {
					key = KEY_NUM3;
					keyChanged = true;
				}
			}
			if (key == 102) {
				if (!keyChanged) {
					key = KEY_NUM4;
					keyChanged = true;
				}
			}
			if (key == 103) {
				if (!keyChanged) {
					key = KEY_NUM5;
					keyChanged = true;
				}
			}
			if (key == 104) {
				if (!keyChanged) {
					key = KEY_NUM6;
					keyChanged = true;
				}
			}
			if (key == 118) {
				if (!keyChanged) {
					key = KEY_NUM7;
					keyChanged = true;
				}
			}
			if (key == 98) {
				if (!keyChanged) {
					key = KEY_NUM8;
					keyChanged = true;
				}
			}
			if (key == 110) {
				if (!keyChanged) {
					key = KEY_NUM9;
					keyChanged = true;
				}
			}

		}
		// Uses the remapped key; the # path calls showAtEnd on both helper objects and returns
		// before any state handling.
		if (key == KEY_POUND) {
			// / exit on the # key
			new VservAgent(midlet).showAtEnd();
			new VSERV_BCI_CLASS_000(midlet).showAtEnd();
			return;
		}

		switch (currentState) {

		case STATE_WATER_EFFECT:
			// gameKey comes from the raw code, key from the remapped one, so either route fires.
			if (gameKey == FIRE || key == KEY_NUM5) {

				/* light fireWorks */

				for (int j = 0; j < 5; j++) {

					// / re-light a golden spark at its last position
					intNo++;
					if (intNo > 9) {
						intNo = 0;
					}
					sparkOn[intNo] = true;
					intensity[intNo] = getWidth() / 2;

					// Re-lights sparks at the positions already stored in their slots.
					addRippleEffect(GX[intNo], GY[intNo], 256);
				}
			}

		}

	}

	/**
	 * Adds power to a 2*riprad square, 6x6 for riprad 3, in the buffer at oldind; points off the
	 * image are skipped.
	 */
	void addRippleEffect(int dx, int dy, int power) {
		for (int j = dy - riprad; j < dy + riprad; j++) {
			for (int k = dx - riprad; k < dx + riprad; k++) {
				// Repeated calls on one spot add up in a short, which wraps past 32767.
				if ((j >= 0) && (j < imgHeight) && (k >= 0) && (k < imgWidth))
					output_data[oldind + (j * imgWidth) + k] += power;
			}
		}
	}

	public void pointerPressed(int X, int Y) {
		switch (currentState) {
		case STATE_WATER_EFFECT:
			/* light golden spark */
			if (X > getWidth() - exit.getWidth() && Y < exit.getHeight()) {
				/* exit */
				new VservAgent(midlet).showAtEnd();
				new VSERV_BCI_CLASS_000(midlet).showAtEnd();
				return;
			}
			Random r = new Random();

			for (int j = 0; j < 5; j++) {

				// / instantiate a golden spark
				intNo++;
				if (intNo > 9) {
					intNo = 0;
				}
				sparkOn[intNo] = true;
				intensity[intNo] = getWidth() / 2;

				int funcX = r.nextInt(2);
				int funcY = r.nextInt(2);
				if (funcX > 0) {
					// Offsets are random, 0 to getWidth()/3-1 in each axis; the width bounds Y
					// too, and points off the image are dropped later.
					GX[intNo] = X - r.nextInt(getWidth() / 3);
				} else {
					GX[intNo] = X + r.nextInt(getWidth() / 3);
				}

				if (funcY > 0) {
					GY[intNo] = Y - r.nextInt(getWidth() / 3);
				} else {
					GY[intNo] = Y + r.nextInt(getWidth() / 3);
				}
				addRippleEffect(GX[intNo], GY[intNo], 256);
			}

			break;

		default:
			break;
		}

	}

	public void pointerDragged(int X, int Y) {
		switch (currentState) {

		case STATE_WATER_EFFECT:

			break;

		default:
			return;
		}
	}

	void rippleEffect() {
		inside = true;
		short data1 = 0;
		int x;
		int y;
		int displacement = 1024;
		int hheight = (imgHeight >> 1);
		int hwidth = (imgWidth >> 1);

		// Swaps the buffers: the one just written becomes the source, and the older one is
		// overwritten.
		i = oldind;
		oldind = newind;
		newind = i;

		i = 0;
		mapind = oldind;
		for (y = 0; y < imgHeight; y++) {
			for (x = 0; x < imgWidth; x++) {
				// New height is half the sum of the four neighbours minus this cell's previous
				// height.
				data1 = (short) ((output_data[mapind - imgWidth]
						+ output_data[mapind + imgWidth]
						+ output_data[mapind - 1] + output_data[mapind + 1]) >> 1);
				data1 -= output_data[newind + i];
				// Damps by 1/32 per step so waves die out.
				data1 -= (data1 >> 5);
				output_data[newind + i] = data1;

				// Height 0 gives factor 1024/1024, so a equals x; height 64 gives 960, pulling the
				// sample 6.25% toward the centre.
				data1 = (short) (displacement - data1);

				int a = ((x - hwidth) * data1) / displacement + hwidth;
				int b = ((y - hheight) * data1) / displacement + hheight;

				// Clamping keeps the sample index inside data.
				if (a >= imgWidth)
					a = imgWidth - 1;
				if (a < 0)
					a = 0;
				if (b >= imgHeight)
					b = imgHeight - 1;
				if (b < 0)
					b = 0;

				ripple[i] = data[a + (b * imgWidth)];
				mapind++;
				i++;
			}
		}
		inside = false;

	}

	protected void paint(Graphics g) {
		switch (currentState) {

		case STATE_WATER_EFFECT:

			inside = true;
			currentTime = System.currentTimeMillis();
			// Draws the ripple frame built by the last rippleEffect() pass.
			g.drawRGB(ripple, 0, imgWidth, 0, 0, imgWidth, imgHeight, false);
			for (int j = 0; j < 10; j++) {
				if (intensity[j] > 0) {
					for (int a = 0; a < 360; a += 360 / SPARK_POINT) {
						int x = GX[j]
								+ (int) ((getWidth() / 2 - intensity[j])
										* Math.sin(Math.toRadians(a)));
						int y = GY[j]
								+ (int) ((getWidth() / 2 - intensity[j])
										* Math.cos(Math.toRadians(a)));
						int x1 = x + (int) (intensity[j] / 3 * Math.sin(Math.toRadians(a)));
						int y1 = y + (int) (intensity[j] / 3 * Math.cos(Math.toRadians(a)));
					}
				}
			}
			g.drawImage(exit, getWidth() - exit.getWidth(), 0, 0);
			previousTime = System.currentTimeMillis();
			inside = false;
			break;

		}

	}

	public void run() {

		// Loops with no sleep; repaint() only queues a paint.
		while (true) {
			for (int j = 0; j < 10; j++) {
				if (intensity[j] > 0) {
					// With width 240 a spark starts at 120 and goes 100, 80, 60, 40, 20; at 20 it
					// is below 21, so the ring fires on that pass.
					intensity[j] -= 20;
				}

				if (intensity[j] < 21 && sparkOn[j]) {
					// / show small golden sparks
					/* light golden spark */
					for (int a = 0; a < 360; a += 360 / SPARK_POINT) {
						// Ring radius is getWidth()/2 minus intensity; with width 240 and
						// intensity 20 that is 100, plus intensity/3 = 6, so ripples land 106
						// pixels from the centre.
						int x = GX[j]
								+ (int) ((getWidth() / 2 - intensity[j])
										* Math.sin(Math.toRadians(a)));
						int y = GY[j]
								+ (int) ((getWidth() / 2 - intensity[j])
										* Math.cos(Math.toRadians(a)));
						int x1 = x + (int) (intensity[j] / 3 * Math.sin(Math.toRadians(a)));
						int y1 = y + (int) (intensity[j] / 3 * Math.cos(Math.toRadians(a)));
						addRippleEffect(x1, y1, 256);
					}
					// Cleared so each lit spark drops its ring once.
					sparkOn[j] = false;
				}
			}

			// Skips the step while paint() is running, to avoid changing ripple mid-draw.
			if (!inside) {
				rippleEffect();
			}
			if (!inside) {
				repaint();
			}
		}
	}

	/**
	 * Nearest-neighbour resize of an x-by-y pixel array to x2-by-y2; with x=4, x2=2, columns 0 and
	 * 2 are kept.
	 */
	private int[] reescalaArray(int[] ini, int x, int y, int x2, int y2) {
		int[] out = new int[x2 * y2];

		for (int yy = 0; yy < y2; yy++) {
			int dy = yy * y / y2;

			for (int xx = 0; xx < x2; xx++) {
				int dx = xx * x / x2;

				out[(x2 * yy) + xx] = ini[(x * dy) + dx];
			}
		}

		return out;
	}

	private Image createThumbnail(Image image, int thumbWidth, int thumbHeight) {
		// set source size
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();

		// create an image and graphics for it so that we can draw on it
		Image thumb = Image.createImage(thumbWidth, thumbHeight);
		Graphics g = thumb.getGraphics();

		// scale by drawing each pixel through a 1x1 clip
		for (int y = 0; y < thumbHeight; y++) {
			for (int x = 0; x < thumbWidth; x++) {
				// Each target pixel gets a 1x1 clip, and the source is shifted so source pixel
				// (dx,dy) lands there; with a 480-wide source and 240-wide thumb, x=10 draws at
				// -10 so source column 20 shows.
				g.setClip(x, y, 1, 1);
				int dx = x * sourceWidth / thumbWidth;
				int dy = y * sourceHeight / thumbHeight;
				g.drawImage(image, x - dx, y - dy, Graphics.TOP | Graphics.LEFT);
			}

		}
		// Returns an immutable copy of the drawn thumbnail.
		return Image.createImage(thumb);
	}

}
