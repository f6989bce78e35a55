package mahjong;

import java.util.Timer;
import java.util.TimerTask;

class RepaintTask extends TimerTask {

  RepaintTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    screen.repaint();
    // Paints the chosen cursor, then discards 500 ms later.
    new Timer().schedule(new RepaintFollowUpTask(this), 500L);
  }
  final PlayScreen screen;
}
