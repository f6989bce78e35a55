/*
 * Timer task that makes the screen behind a ChooseDiscardTask discard for the current seat.
 */
package mahjong;

import java.util.TimerTask;

class ChooseDiscardFollowUpTask extends TimerTask {

  ChooseDiscardFollowUpTask(ChooseDiscardTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.screen.discard();
  }
  private final ChooseDiscardTask task;
}
