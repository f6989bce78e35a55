/*
 * Choice step of a computer seat's turn: it marks an initial ready hand pending or aims the cursor
 * at the analyzer's pick, repaints, and schedules the discard 500 ms later.
 */
package mahjong;

import java.util.TimerTask;

class ChooseDiscardTask extends TimerTask {

  ChooseDiscardTask(PlayScreen screen) {
    this.screen = screen;
  }

  public void run() {
    MeldAnalyzer analyzer = new MeldAnalyzer(TableCanvas.players[TableCanvas.turnIndex % 2]);
    // A ready hand that is still initial is marked pending instead of moving the cursor.
    if (analyzer.isReady()) {
      // The cursor stays on the drawn tile, where draw left it, so a ready hand throws that tile.
      if (TableCanvas.players[TableCanvas.turnIndex % 2].isInitial()) {
        TableCanvas.players[TableCanvas.turnIndex % 2].setPending();
      }
    } else {
      TableCanvas.players[TableCanvas.turnIndex % 2].setCursor(analyzer.chooseDiscard(TableCanvas.players[TableCanvas.turnIndex
          % 2].getPivot()));
    }
    screen.repaint();
    screen.schedule(new ChooseDiscardFollowUpTask(this));
  }
  final PlayScreen screen;
}
