/*
 * Blinking prompt shown when the human may claim the other seat's discard; options holds the claim
 * codes. A TickTask every 500 ms calls proceed, which flips lit between the blue and red marker,
 * repaints and schedules the next tick on the same timer. FIRE passes: it stops the timer,
 * advances turnIndex and shows a new PlayScreen, whose first tick draws for that seat. UP stops
 * the timer and opens ChoiceCanvas with the options.
 */
package mahjong;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

public class SolutionScreen extends TableCanvas implements Proceedable {

  public void proceed() {
    lit = !lit;
    repaint();
    timer.schedule(new TickTask(this), 500L);
  }
  private boolean lit = false;
  private Image[] images =  {
    GraphicsUtil.loadImage("/imgs/ablue.png"),
    GraphicsUtil.loadImage("/imgs/ared.png")
  };
  private Timer timer = new Timer();
  private byte[] cells;

  public SolutionScreen(byte[] options) {
    cells = options;
    timer.schedule(new TickTask(this), 500L);
  }

  public void keyPressed(int keyCode) {
    if (getGameAction(keyCode) == Canvas.FIRE) {
      timer.cancel();
      turnIndex++;
      Display.getDisplay(midlet).setCurrent(new PlayScreen());
    } else if (getGameAction(keyCode) == Canvas.UP) {
      timer.cancel();
      Display.getDisplay(midlet).setCurrent(new ChoiceCanvas(cells));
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
    // The marker follows player 0's hand when that player is human, otherwise player 1's, at 9
    // pixels per cell plus 2.
    int i = players[0].isHuman() ? 0 : 1;
    GraphicsUtil.drawImage(g, images[lit ? 1 : 0],
        handStartX[0] + (int) players[i].cellCount() * 9 + 2, handStartY[0] + 2);
  }
}
