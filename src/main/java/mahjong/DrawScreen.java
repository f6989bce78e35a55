/*
 * Paints the full table, including every player's hand, with an image and a message centred over
 * it, and waits for FIRE to start a new game on a fresh GameCanvas.
 */
package mahjong;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

public class DrawScreen extends TableCanvas {
	private Image drawImage = GraphicsUtil.loadImage("/imgs/draw.png");

	@Override
	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == FIRE) {
			// Replaces the horizontal image cache with an empty one so its old images can be
			// reclaimed before the new canvas is built.
			horizontalImageCache = new Hashtable();
			System.gc();
			Display.getDisplay(midlet).setCurrent(new GameCanvas(true));
		}
	}

	@Override
	public void paint(Graphics g) {
		clearScreen(g);

		drawWallStack(g);
		drawWindIndicator(g);
		for (byte i = 0; i < players.length; i++) {
			// Human hands use row 0 and step 9 pixels right per tile; others use row 1 and step
			// left, so tile 3 lands at handStartX[row] ± 27.
			int row = players[i].isHuman() ? 0 : 1;
			for (byte j = 0; j < players[i].cellCount(); j++) {
				GraphicsUtil.drawImage(g, getTileImage(players[i]
						.cellAt(j)), handStartX[row]
						+ (players[i].isHuman() ? 1 : -1) * j * 9,
						handStartY[row]);
			}
		}
		drawDiscards(g);

		drawMelds(g);
		drawTenpaiMarks(g);
		GraphicsUtil.drawImage(g, drawImage, (getWidth() - drawImage.getWidth())
				/ 2, (getHeight() - drawImage.getHeight()) / 2);
		g.setColor(0, 0, 0);
		GraphicsUtil.drawText(g, "流局，请继续", (getWidth() - g.getFont().stringWidth(
				"流局，请继续")) / 2, (getHeight() - g.getFont().getHeight()) / 2);
	}
}
