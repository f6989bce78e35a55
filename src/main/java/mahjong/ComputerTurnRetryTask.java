/*
 * Timer task that makes the play screen discard for the current seat.
 */
package mahjong;

import java.util.TimerTask;

class ComputerTurnRetryTask extends TimerTask {

  ComputerTurnRetryTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    screen.discard();
  }
  private final PlayScreen screen;
}
