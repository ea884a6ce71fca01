import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the MIDlet in MicroEmulator with no window, as the host does. */
public class WishDiwaliTest {

	static WishDiwali midlet;
	static WishCanvas started;

	@BeforeClass
	public static void startOnce() throws Exception {
		midlet = start();
		started = shown(midlet);
	}

	static WishDiwali start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "WishDiwali" });
		WishDiwali m = (WishDiwali) MIDletBridge.getCurrentMIDlet();
		for (int k = 0; k < 250 && !(Display.getDisplay(m).getCurrent() instanceof WishCanvas); k++) {
			Thread.sleep(20);
		}
		return m;
	}

	static WishCanvas shown(WishDiwali m) {
		return (WishCanvas) Display.getDisplay(m).getCurrent();
	}

	/** A canvas whose thread is not started, made still: flat water, sparks out, each on the image. */
	static WishCanvas still(WishCanvas c) {
		Arrays.fill(c.output_data, (short) 0);
		Arrays.fill(c.sparkOn, false);
		for (int s = 0; s < 10; s++) {
			c.GX[s] = c.imgWidth * s / 10;
			c.GY[s] = c.imgHeight * (9 - s) / 10;
		}
		return c;
	}

	/** A canvas on a QWERTY phone: no key has a game action. */
	static WishCanvas qwerty(WishDiwali m) {
		return new WishCanvas(m) {
			public int getGameAction(int key) {
				return 0;
			}
		};
	}

	/** Gives the canvas a picture of distinct pixels: pixel i is i. */
	static void distinctPicture(WishCanvas c) {
		for (int i = 0; i < c.data.length; i++) {
			c.data[i] = i;
		}
	}

	static short height(WishCanvas c, int x, int y) {
		return c.output_data[c.oldind + y * c.imgWidth + x];
	}

	/** The five slots after first are lit, each with power where it lies, and no other. */
	static void assertNextFiveLit(WishCanvas c, int first) {
		for (int j = 1; j <= 10; j++) {
			int s = (first + j) % 10;
			assertEquals("slot " + s, j <= 5, c.sparkOn[s]);
			if (j <= 5) {
				assertTrue("power at slot " + s, height(c, c.GX[s], c.GY[s]) >= 256);
			}
		}
	}

	static void assertEnded(WishDiwali m) {
		assertNotSame(m, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void startShowsThePictureAndItsThreadBurstsTheSparksAndRipples() throws Exception {
		WishCanvas c = started;
		assertNotNull(c.data);
		assertTrue(c.imgWidth > 0 && c.imgHeight > 0);
		boolean lit = true;
		for (int k = 0; k < 250 && lit; k++) {
			Thread.sleep(20);
			lit = false;
			for (int s = 0; s < 10; s++) {
				lit |= c.sparkOn[s];
			}
		}
		assertFalse("all ten sparks burst", lit);
		// Those ripples have died out by now: on a picture of distinct pixels, a new one moves some.
		distinctPicture(c);
		c.addRippleEffect(c.imgWidth / 4, c.imgHeight / 4, 256);
		boolean moved = false;
		for (long end = System.currentTimeMillis() + 5000; !moved && System.currentTimeMillis() < end;) {
			for (int i = 0; i < c.data.length && !moved; i++) {
				moved = c.ripple[i] >= 0 && c.ripple[i] != i;
			}
		}
		assertTrue(moved);

		// One pass of the loop bursts a spark into a ring of ripples around it, not on its centre.
		WishCanvas b = still(new WishCanvas(midlet) {
			void rippleEffect() {
				throw new IllegalStateException("one pass");
			}
		});
		int x = b.imgWidth / 2, y = b.imgHeight / 2, r = b.getWidth() / 2 - 1;
		b.GX[0] = x;
		b.GY[0] = y;
		b.sparkOn[0] = true;
		b.intensity[0] = 21;
		try {
			b.run();
		} catch (IllegalStateException e) {
		}
		assertEquals(0, height(b, x, y));
		assertEquals(256, height(b, x, y + r));
		assertEquals(256, height(b, x + r, y));
	}

	@Test
	public void fireOrFiveRelightsFiveSparksAtTheirLastPositions() {
		WishCanvas c = new WishCanvas(midlet);
		for (int key : new int[] { Canvas.KEY_NUM5, c.getKeyCode(Canvas.FIRE) }) {
			still(c);
			int first = c.intNo;
			c.keyPressed(key);
			assertNextFiveLit(c, first);
		}
	}

	@Test
	public void touchLightsFiveSparksAroundIt() {
		WishCanvas c = still(new WishCanvas(midlet));
		int x = c.imgWidth / 2, y = c.imgHeight / 2, reach = c.getWidth() / 3;
		int first = c.intNo;
		c.pointerPressed(x, y);
		assertNextFiveLit(c, first);
		for (int j = 1; j <= 5; j++) {
			int s = (first + j) % 10;
			assertTrue(Math.abs(c.GX[s] - x) < reach && Math.abs(c.GY[s] - y) < reach);
		}
	}

	@Test
	public void poundTouchOnTheExitIconAndExitEndTheMidlet() throws Exception {
		WishDiwali m = start();
		shown(m).keyPressed(Canvas.KEY_POUND);
		assertEnded(m);

		m = start();
		WishCanvas c = shown(m);
		c.pointerPressed(c.getWidth() - 1, 0);
		assertEnded(m);

		m = start();
		m.exit();
		assertEnded(m);
	}

	@Test
	public void onQwertyPhonesGActsAsFiveAndJAsPound() throws Exception {
		WishCanvas c = still(new WishCanvas(midlet));
		c.keyPressed('g');
		assertFalse("digits have game actions on the default device", c.sparkOn[(c.intNo + 1) % 10]);

		c = still(qwerty(midlet));
		int first = c.intNo;
		c.keyPressed('g');
		assertNextFiveLit(c, first);

		WishDiwali m = start();
		qwerty(m).keyPressed('j');
		assertEnded(m);
	}

	@Test
	public void rippleSpreadsDampsAndSamplesInsideThePicture() {
		WishCanvas c = still(new WishCanvas(midlet));
		int w = c.imgWidth, h = c.imgHeight, p = h / 2 * w + w / 2, last = w * h - 1;
		distinctPicture(c);
		// The newer heights become the neighbours, the older ones are taken away.
		c.output_data[c.newind + p] = 320;
		c.output_data[c.oldind + p + 1] = 60;
		c.output_data[c.oldind] = 1024;
		c.output_data[c.oldind + last] = 1024;
		c.rippleEffect();
		int next = c.newind;
		assertEquals(155, c.output_data[next + p - 1]); // 160 less 160/32
		assertEquals(155, c.output_data[next + p - w]);
		assertEquals(97, c.output_data[next + p + 1]); // 160 - 60, less 100/32
		assertEquals(0, c.output_data[next + p]);
		assertEquals(p, c.ripple[p]);
		// Heights of -992 pull the corners' samples far outside: they are clamped to the corners.
		assertEquals(0, c.ripple[0]);
		assertEquals(last, c.ripple[last]);
	}

	@Test
	public void sparksNearAnEdgeAddOnlyOnTheImage() {
		WishCanvas c = still(new WishCanvas(midlet));
		c.addRippleEffect(0, 0, 256);
		c.addRippleEffect(c.imgWidth - 1, c.imgHeight - 1, 256);
		int sum = 0;
		for (short v : c.output_data) {
			sum += v;
		}
		assertEquals((9 + 16) * 256, sum);
		assertEquals(256, height(c, 0, 0));
		assertEquals(256, height(c, c.imgWidth - 1, c.imgHeight - 1));
	}
}
