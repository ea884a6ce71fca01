import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the class the ad SDK's tool generates for this MIDlet: it shows no ad, hands the
 * start on to the MIDlet's own start and ends the MIDlet at the end.
 */
public class VSERV_BCI_CLASS_000 {

	private final MIDlet midlet;

	public VSERV_BCI_CLASS_000(MIDlet midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		((WishDiwali) midlet).VSERV_BCI_orgApp_Start_001();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
