/*
 * MIDlet whose startApp calls showAtStart on two helper objects; VSERV_BCI_orgApp_Start_001 builds
 * the canvas, shows it and starts its animation thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WishDiwali extends MIDlet {
	public void VSERV_BCI_orgApp_Start_001() {
		try {

			WishCanvas canvas = new WishCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			// run() never returns, so this thread lasts as long as the app.
			new Thread(canvas).start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public void exit2() {
	}

	public void exit() {
		destroyApp(true);
		new VservAgent(this).showAtEnd();
		new VSERV_BCI_CLASS_000(this).showAtEnd();
	}

	public void VSERV_BCI_orgApp_Start_000() {

		new VservAgent(this).showAtStart();

	}

	protected void startApp() {
		new VservAgent(this).showAtStart();
		new VSERV_BCI_CLASS_000(this).showAtStart();
	}
}
