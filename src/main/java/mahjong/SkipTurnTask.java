/*
 * Timer task that moves the turn to the other seat, which then draws a tile.
 */
package mahjong;

import java.util.TimerTask;

class SkipTurnTask extends TimerTask {

  SkipTurnTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    TableCanvas.turnIndex++;
    screen.proceed();
  }
  private final PlayScreen screen;
}
