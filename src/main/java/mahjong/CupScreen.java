package mahjong;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

/**
 * Screen that blinks a cup image beside a hand until FIRE is pressed.
 */
public class CupScreen extends TableCanvas implements Proceedable {

	private boolean cupShown;
	private Image[] cupImages = { GraphicsUtil.loadImage("/imgs/cup0.png"),
			GraphicsUtil.loadImage("/imgs/cup1.png") };
	private Timer blinkTimer;

	public CupScreen() {
		cupShown = false;
		blinkTimer = new Timer();
		// schedule the proceed callback on a timer
		blinkTimer.schedule(new TickTask(this), 500);
	}

	public void proceed() {
		cupShown = !cupShown;
		repaint();
		// Scheduling on a cancelled Timer throws IllegalStateException, so a tick running after
		// cancel() fails here.
		blinkTimer.schedule(new TickTask(this), 500);
	}

	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == Canvas.FIRE) {
			blinkTimer.cancel();
			// The winner is the seat after the one on turn.
			winnerSeat = (byte) ((turnIndex + 1) % 2);
			Display.getDisplay(midlet).setCurrent(new SplashCanvas());
		}
	}

	public void paint(Graphics g) {
		super.clearScreen(g);
		super.drawWallStack(g);
		super.drawWindIndicator(g);
		super.drawHands(g);
		super.drawDiscards(g);
		super.drawMelds(g);
		super.drawTenpaiMarks(g);
		// The cup goes just past the hand of seat (turnIndex + 1) % 2, at 9 px per tile, using the
		// human-side position.
		GraphicsUtil.drawImage(g, cupImages[cupShown ? 1 : 0], handStartX[0]
				+ players[(turnIndex + 1) % 2].cellCount() * 9, handStartY[0]);
	}

}
