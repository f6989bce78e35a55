/*
 * Timer step that repaints the play screen, then schedules the discard for 500 ms later.
 */
package mahjong;

import java.util.TimerTask;

class RepaintTask extends TimerTask {

  RepaintTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    screen.repaint();
    screen.schedule(new RepaintFollowUpTask(this));
  }
  final PlayScreen screen;
}
