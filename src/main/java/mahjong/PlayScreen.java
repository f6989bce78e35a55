/*
 * Runs the turns of a two-seat game, with players[turnIndex % 2] as the seat to move. draw gives
 * that seat a new tile and checks for a win, an ended seat and kan options. discard throws a tile
 * and checks whether the other seat wins on it or can claim it. Computer moves are chained through
 * schedule, which keeps only the latest task alive. A human move waits for keys or hands over to
 * HintScreen or SolutionScreen.
 */
package mahjong;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class PlayScreen extends TableCanvas implements Proceedable {

  /**
   * Starts with a tick after 500 ms, whose proceed draws the next wall tile for the seat at
   * turnIndex.
   */
  public PlayScreen() {
    schedule(new TickTask(this));
  }

  /**
   * true resumes a turn whose tile is already held; false first draws from the tail.
   */
  public PlayScreen(boolean awaitingDiscard) {
    this.awaitingDiscard = awaitingDiscard;
    // Shown before the move, which may show a screen of its own.
    Display.getDisplay(midlet).setCurrent(this);
    if (!this.awaitingDiscard) {
      draw(game.drawTailTile());
    }
  }

  public void proceed() {
    draw(game.nextTile());
  }

  /**
   * Recurses once for each kan a computer seat declares, each time with the replacement tile from
   * the tail.
   */
  private void draw(byte tile) {
    players[turnIndex % 2].draw(tile);
    repaint();
    MeldAnalyzer analyzer = new MeldAnalyzer(players[turnIndex % 2]);
    if (analyzer.isWinningWith(players[turnIndex % 2].getPivot())) {
      timer.cancel();
      // The handheld wins at once. The human gets WinScreen, which waits for
      // FIRE.
      if (!players[turnIndex % 2].isHuman()) {
        winnerSeat = (byte) (turnIndex % 2);
        Display.getDisplay(midlet).setCurrent(new SplashCanvas());
      } else {
        Display.getDisplay(midlet).setCurrent(new WinScreen());
      }
    } else if (players[turnIndex % 2].isEnded()) {
      schedule(new ComputerTurnTask(this));
    } else {
      // moves[0] holds kan codes and moves[1] their args, index-matched in the way declareKan
      // takes them.
      byte[][] moves = new HandAnalyzer(players[turnIndex % 2]).findKans();
      if (moves[0].length == 0 || game.getTailIndex() == 4) {
        if (players[turnIndex % 2].isHuman()) {
          awaitingDiscard = true;
        } else if (players[turnIndex % 2].isEnded()) {
          schedule(new ComputerTurnRetryTask(this));
        } else {
          schedule(new ChooseDiscardTask(this));
        }
      } else if (players[turnIndex % 2].isHuman()) {
        timer.cancel();
        Display.getDisplay(midlet).setCurrent(new HintScreen(moves));
      } else {
        // Declares one kan picked at random; the replacement draw then reruns every check above.
        byte moveIndex = (byte) (Math.abs(new Random().nextInt())
            % moves[0].length);
        players[turnIndex % 2].declareKan(moves[0][moveIndex], moves[1][moveIndex]);
        draw(game.drawTailTile());
      }
    }
  }

  final void discard() {
    players[turnIndex % 2].discard();
    MeldAnalyzer analyzer = new MeldAnalyzer(players[turnIndex % 2]);
    // A pending seat whose hand is ready after the discard is marked ended.
    if (players[turnIndex % 2].isPending() && analyzer.isReady()) {
      players[turnIndex % 2].markEnded();
    } else {
      // Otherwise pending is dropped, so it only counts for the discard right after it is set.
      players[turnIndex % 2].clearPending();
    }
    repaint();
    // From here analyzer belongs to the other seat and is reused below for its claim options.
    analyzer = new MeldAnalyzer(players[(turnIndex + 1) % 2]);
    if (analyzer.isWinningWith(players[turnIndex % 2].lastHistory())) {
      // A win needs both the shape check and a full winning hand under the current wind; if the
      // second check fails, play goes on.
      if (new HandAnalyzer(players[(turnIndex + 1) % 2], players[turnIndex
          % 2].lastHistory(), game.getWind()).isWinningHand()) {
        timer.cancel();
        if (players[(turnIndex + 1) % 2].isHuman()) {
          Display.getDisplay(midlet).setCurrent(new CupScreen());
        } else {
          winnerSeat = (byte) ((turnIndex + 1) % 2);
          Display.getDisplay(midlet).setCurrent(new SplashCanvas());
        }
        return;
      }
    }
    if (players[(turnIndex + 1) % 2].historyCount() == 20) {
      schedule(new ShowDrawScreenTask(this));
    } else if (players[(turnIndex + 1) % 2].isEnded()) {
      schedule(new NextTurnTask(this));
    } else {
      byte[] moves = analyzer.getMeldOptions(players[turnIndex % 2]
          .lastHistory());
      if (moves.length == 0) {
        schedule(new SkipTurnTask(this));
      } else if (players[(turnIndex + 1) % 2].isHuman()) {
        timer.cancel();
        Display.getDisplay(midlet).setCurrent(new SolutionScreen(moves));
      } else {
        // The tile is read before trimHistory, and turnIndex moves to the claimer, so claim and
        // the steps after it act on that seat.
        byte toApply = players[turnIndex % 2].lastHistory();
        players[turnIndex % 2].trimHistory();
        turnIndex++;
        byte moveIndex = (byte) (Math.abs(new Random().nextInt()) % moves.length);
        players[turnIndex % 2].claim(moves[moveIndex], toApply);
        String sound = settings.getValue("SOUND_SWITCH");
        if (sound == null || sound.equals("true")) {
          switch (moves[moveIndex]) {
          default:
            break;
          }
        }
        // A TRIPLET_OPTION claim draws a replacement tile. Any other claim picks a discard now,
        // and RepaintTask throws it after two 500 ms steps.
        if (moves[moveIndex] == MeldAnalyzer.TRIPLET_OPTION) {
          draw(game.drawTailTile());
        } else {
          analyzer = new MeldAnalyzer(players[turnIndex % 2]);
          players[turnIndex % 2].setCursor(analyzer.chooseDiscard(players[turnIndex
              % 2].getPivot()));
          schedule(new RepaintTask(this));
        }
      }
    }
  }

  public void keyPressed(int keyCode) {
    // Key -6 opens the menu canvas over this game; the static menu reference is dropped again once
    // the canvas is shown.
    if (keyCode == -6) {
      MJ13MIDlet.menu = null;
      System.gc();
      MJ13MIDlet.menu = new MahjongCanvas(midlet, this);
      MJ13MIDlet.menu.gameStarted = true;
      MJ13MIDlet.menu.menuIndex = 0;
      MJ13MIDlet.menu.setState(0);
      Display.getDisplay(midlet).setCurrent(MJ13MIDlet.menu);
      MJ13MIDlet.menu = null;
      return;
    }
    // Cursor and call keys act only while awaitingDiscard is set.
    if (awaitingDiscard) {
      if (getGameAction(keyCode) == Canvas.LEFT) {
        players[turnIndex % 2].moveCursorBack();
        repaint();
      } else if (getGameAction(keyCode) == Canvas.RIGHT) {
        players[turnIndex % 2].moveCursorForward();
        repaint();
      } else if (getGameAction(keyCode) == Canvas.FIRE) {
        // Cleared first, so key presses are ignored until draw sets it again for the human.
        awaitingDiscard = false;
        discard();
      } else if (getGameAction(keyCode) == Canvas.UP) {
        if (players[turnIndex % 2].isInitial()) {
          players[turnIndex % 2].setPending();
          repaint();
        }
      } else if (getGameAction(keyCode) == Canvas.DOWN
          && players[turnIndex % 2].isPending()) {
        players[turnIndex % 2].clearPending();
        repaint();
      }
    }
  }

  protected void paint(Graphics g) {
    super.clearScreen(g);
    super.drawWallStack(g);
    super.drawWindIndicator(g);
    super.drawHands(g);
    super.drawDiscards(g);
    super.drawMelds(g);
    super.drawTenpaiMarks(g);
    super.drawDrawnTiles(g);
  }
  private boolean awaitingDiscard = false;
  // The timer of the latest move, ended when the next move is scheduled or another screen takes
  // over.
  Timer timer = new Timer();

  /**
   * Runs the move after 500 ms on a timer of its own, and ends the timer of the move before.
   */
  void schedule(TimerTask move) {
    timer.cancel();
    // A cancelled Timer accepts no more tasks, so a fresh one is needed; cancelling from inside a
    // running task lets that task finish.
    timer = new Timer();
    timer.schedule(move, 500L);
  }
}
