/*
 * Shows a progress canvas at launch while a second thread builds the shared menu canvas, then
 * switches the display to that menu. The static instance and display fields give other classes the
 * running MIDlet.
 */
package mahjong;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MJ13MIDlet extends MIDlet implements Runnable {

	private ProgressCanvas canvas;
	public Thread t;
	public static MahjongCanvas menu = null;
	public static Display display;
	public static MJ13MIDlet instance = null;
	public static String statusText = "";
	public static String homeUrl = "http://www.gamehub.example/";

	public MJ13MIDlet() {
		instance = this;
		display = Display.getDisplay(this);
		canvas = new ProgressCanvas(100, 10, 5);
		Display.getDisplay(this).setCurrent(canvas);

		// create the thread and kick off
		t = new Thread(this);
		t.start();
		canvas.startTimer();
		canvas.loadImage("/imgs/logo.png");
	}
	
	protected void startApp() {
		
	}

	public void run() {
		// The menu is static, so one built earlier is reused.
		if ( menu == null )
			menu = new MahjongCanvas(this);
		canvas.awaitFinish();
		// clean up the progress bar
		canvas = null;
		t = null;
		// Progress canvas and thread references are dropped before showing the menu so they can be
		// collected.
		System.gc();
		Display.getDisplay(this).setCurrent(menu);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
	
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
