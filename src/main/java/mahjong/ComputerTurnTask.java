/*
 * Timer task that runs the play screen's discard step once.
 */
package mahjong;

import java.util.TimerTask;

class ComputerTurnTask extends TimerTask {

  ComputerTurnTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    screen.discard();
  }
  private final PlayScreen screen;
}
