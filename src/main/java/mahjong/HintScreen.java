/*
 * Blinking prompt shown when the human's drawn tile allows a kan; options holds kan codes in row 0
 * and their args in row 1. A TickTask every 500 ms calls proceed, which flips lit, repaints and
 * schedules the next tick on the same timer. UP stops the timer and opens ChoiceScreen with the
 * options. LEFT stops it, moves the cursor back one slot and resumes a PlayScreen that waits for a
 * discard.
 */
package mahjong;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

public class HintScreen extends TableCanvas implements Proceedable {

  public void proceed() {
    lit = !lit;
    repaint();
    timer.schedule(new TickTask(this), 500L);
  }
  private Image redImage =  GraphicsUtil.loadImage("/imgs/ared.png");
  private Timer timer = new Timer();
  private boolean lit;
  private byte[][] cells;

  public HintScreen(byte[][] options) {
    cells = options;
    timer.schedule(new TickTask(this), 500L);
  }

  public void keyPressed(int keyCode) {
    if (getGameAction(keyCode) == Canvas.UP) {
      timer.cancel();
      Display.getDisplay(midlet).setCurrent(new ChoiceScreen(cells));
    } else if (getGameAction(keyCode) == Canvas.LEFT) {
      timer.cancel();
      players[turnIndex % 2].moveCursorBack();
      new PlayScreen(true);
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
    // Lit frames put the marker where the drawn tiles go, so the two alternate.
    if (lit) {
      // The marker sits after player 0's hand when that player is human, otherwise after
      // player 1's. Each cell takes 9 pixels, plus 2 pixels of gap.
      GraphicsUtil.drawImage(g, redImage, handStartX[0]
          + (int) players[players[0].isHuman() ? 0 : 1].cellCount() * 9 + 2,
          handStartY[0] + 2);
    } else {
      super.drawDrawnTiles(g);
    }
  }
}
