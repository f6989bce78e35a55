/*
 * Timer task that calls proceed on a screen; screens reschedule it to repeat.
 */
package mahjong;

import java.util.TimerTask;

public class TickTask extends TimerTask {

  public TickTask(Proceedable screen) {
    this.screen = screen;
  }

  public void run() {
    screen.proceed();
  }
  private Proceedable screen;
}
