/*
 * Shown when the human's drawn tile completes the hand. Every 500 ms a TickTask flips blink, which
 * alternates the cup image with the winning tile drawn rotated after the hand. FIRE stops the
 * timer, records the current seat as winnerSeat and shows SplashCanvas.
 */
package mahjong;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

public class WinScreen extends TableCanvas implements Proceedable {

  public void proceed() {
    blink = !blink;
    repaint();
    timer.schedule(new TickTask(this), 500L);
  }

  public WinScreen() {
    timer.schedule(new TickTask(this), 500L);
  }

  public void keyPressed(int keyCode) {
    if (getGameAction(keyCode) == Canvas.FIRE) {
      timer.cancel();
      winnerSeat = (byte) (turnIndex % 2);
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
    // The tile is drawn one pixel right of and two pixels above where the cup sits.
    GraphicsUtil.drawImage(g, blink ? this.cupImage
        : getRotatedTileImage(players[turnIndex % 2].getPivot()), handStartX[0]
        + (int) players[turnIndex % 2].cellCount() * 9 + (blink ? 0 : 1),
        handStartY[0] - (blink ? 0 : 2));
  }
  private boolean blink = false;
  private Image cupImage =  GraphicsUtil.loadImage("/imgs/cup1.png");
  private Timer timer = new Timer();
}
