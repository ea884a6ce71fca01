import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's agent, which is not in this project: it shows no ad, and both calls
 * return at once.
 */
public class VservAgent {

	public VservAgent(MIDlet midlet) {
	}

	public void showAtStart() {
	}

	public void showAtEnd() {
	}
}
