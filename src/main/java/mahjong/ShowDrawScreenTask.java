/*
 * Timer task, scheduled once the next seat has 20 discards, that stops the play screen's timer and
 * shows a DrawScreen.
 */
package mahjong;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

class ShowDrawScreenTask extends TimerTask {

  ShowDrawScreenTask(PlayScreen screen) {
    this.screen = screen;
  }

  @Override
  public void run() {
    screen.timer.cancel();
    Display.getDisplay(TableCanvas.midlet).setCurrent(new DrawScreen());
  }
  private final PlayScreen screen;
}
