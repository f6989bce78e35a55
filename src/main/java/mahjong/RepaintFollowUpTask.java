/*
 * Timer task that makes the RepaintTask's screen discard for the current seat.
 */
package mahjong;

import java.util.TimerTask;

class RepaintFollowUpTask extends TimerTask {

  RepaintFollowUpTask(RepaintTask task) {
    this.task = task;
  }

  public void run() {
    task.screen.discard();
  }
  private final RepaintTask task;
}
