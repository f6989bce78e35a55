/*
 * Timer task that passes the turn to the other seat and lets that seat draw.
 */
package mahjong;

import java.util.TimerTask;

class NextTurnTask extends TimerTask {

  NextTurnTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    TableCanvas.turnIndex++;
    screen.proceed();
  }
  private final PlayScreen screen;
}
