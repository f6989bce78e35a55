/*
 * Keeps one seat's hand: sorted concealed tiles in cells, the newest tile held apart as pivot,
 * thrown tiles in history, and melds as index-matched codes and values. A turn begins with draw or
 * claim, may pass through declareKan, and ends with discard, which throws the tile under cursor
 * and folds the pivot into cells. cursor runs from 0 to cells.length, and the last value stands
 * for the pivot.
 */
package mahjong;

import app.ByteArrays;

public class GameState {

  public GameState(boolean human, int score) {
    this.human = human;
    this.score = score;
  }

  public void declareKan(byte code, byte arg) {
    // Only codes 0 and 2, which add a new meld, keep the hand initial.
    if (initial) {
      initial = code == 0 || code == 2;
    }
    switch (code) {
    // Takes exactly three cells equal to pivot, because the new array is sized length minus 3;
    // cells [1,1,1,4] with pivot 1 become [4].
    case 0:
      byte[] newCells0 = new byte[cells.length - 3];
      byte k0 = 0;
      for (byte i = 0; i < cells.length; i++) {
        if (cells[i] != pivot) {
          newCells0[k0++] = cells[i];
        }
      }
      codes = ByteArrays.append(codes, MeldAnalyzer.KAN_OPTION);
      values = ByteArrays.append(values, pivot);
      cells = newCells0;
      break;
    case 1:
      codes[arg] = MeldAnalyzer.TRIPLET_OPTION;
      break;
    // Takes exactly four cells equal to arg and moves the pivot into the sorted cells, so the
    // count drops by three.
    case 2:
      byte[] newCells1 = new byte[cells.length - 4];
      byte k1 = 0;
      for (byte i = 0; i < cells.length; i++) {
        if (cells[i] != arg) {
          newCells1[k1++] = cells[i];
        }
      }
      codes = ByteArrays.append(codes, MeldAnalyzer.KAN_OPTION);
      values = ByteArrays.append(values, arg);
      cells = ByteArrays.append(newCells1, pivot);
      ByteArrays.sort(cells);
      break;
    // Swaps the one cell equal to meld arg's value for the pivot, so the count stays the same.
    case 3:
      codes[arg] = MeldAnalyzer.TRIPLET_OPTION;
      byte[] newCells2 = new byte[cells.length - 1];
      byte k2 = 0;
      for (byte i = 0; i < cells.length; i++) {
        if (cells[i] != values[arg]) {
          newCells2[k2++] = cells[i];
        }
      }
      cells = ByteArrays.append(newCells2, pivot);
      ByteArrays.sort(cells);
      break;
    }
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getScore() {
    return score;
  }

  public boolean isInitial() {
    return initial;
  }

  public void reset() {
    history = new byte[0];
    cells = new byte[0];
    codes = new byte[0];
    values = new byte[0];
    caseSet = false;
    initial = true;
    pending = false;
    ended = false;
    cursor = 13;
  }

  public void setPending() {
    pending = true;
  }

  public boolean isPending() {
    return pending;
  }

  public void clearPending() {
    pending = false;
  }

  public void markEnded() {
    ended = true;
  }

  public boolean isEnded() {
    return ended;
  }

  public byte valueAt(byte i) {
    return values[i];
  }

  public byte codeAt(byte i) {
    return codes[i];
  }

  public byte codeCount() {
    return (byte) codes.length;
  }

  public void trimHistory() {
    history = ByteArrays.copy(history);
  }
  private boolean initial = true;
  private boolean caseSet = false;
  private boolean pending = false;
  private boolean ended = false;
  private byte cursor = 13;
  private byte[] history = new byte[0];
  private byte[] cells = new byte[0];
  private byte[] codes = new byte[0];
  private byte[] values = new byte[0];
  private boolean human;
  private byte pivot;

  public void claim(byte code, byte arg) {

    initial = false;
    byte[] newCells;
    byte k = 0;
    switch (code) {
    // Removes the first two cells equal to arg: [3,3,3,8] with arg 3 leave [3,8].
    case 13:
      newCells = new byte[cells.length - 2];
      byte skipCount = 0;
      for (byte i = 0; i < cells.length; i++) {
        if (cells[i] != arg || skipCount >= 2) {
          newCells[k++] = cells[i];
        } else {
          skipCount++;
        }
      }
      setCells(newCells);
      break;
    // These codes remove the two cells that form a sequence with arg: arg+1 and arg+2, arg-1 and
    // arg+1, or arg-2 and arg-1. The indexOf test limits this to the first copy of each. Code 11
    // with arg 5 turns cells [3,4,4,6,7] into [3,4,7].
    case 10:
    case 11:
    case 12:
      newCells = new byte[cells.length - 2];
      for (byte i = 0; i < cells.length; i++) {
        if ((cells[i] != arg
            + (code != 10
                ? (code != 11 ? -2 : -1)
                : 1)
            && cells[i] != arg + (code != 10
                ? (code != 11 ? -1 : 1)
                : 2))
            || indexOf(cells[i]) != i) {
          newCells[k++] = cells[i];
        }
      }
      setCells(newCells);
      break;
    // Removes every cell equal to arg, which must be exactly three; pivot and hasPivot are left
    // unchanged.
    default:
      newCells = new byte[cells.length - 3];
      for (byte i = 0; i < cells.length; i++) {
        if (cells[i] != arg) {
          newCells[k++] = cells[i];
        }
      }
      cells = newCells;
      cursor = (byte) cells.length;
    }
    recordMove(code, arg);
  }

  private void recordMove(byte code, byte arg) {
    codes = ByteArrays.append(codes, code);
    values = ByteArrays.append(values, arg);
  }

  /**
   * Takes the last cell as pivot, leaving it in cells, and puts the cursor on the pivot slot.
   */
  private void setCells(byte[] source) {
    pivot = source[source.length - 1];
    caseSet = true;
    cells = ByteArrays.copy(source);
    cursor = (byte) cells.length;
  }

  /**
   * Returns the first index holding b, or cells.length when b is absent; cells must not be empty,
   * because cells[0] is read first.
   */
  public byte indexOf(byte b) {
    byte i = 0;
    while (b != cells[i]) {
      if (++i < cells.length) {
        continue;
      } else {
        break;
      }
    }
    return i;
  }

  public void setCursor(byte b) {
    cursor = b;
  }

  public byte lastHistory() {
    return history[history.length - 1];
  }

  public byte historyAt(byte i) {
    return history[i];
  }

  public byte historyCount() {
    return (byte) history.length;
  }

  /**
   * With the cursor on the pivot slot the pivot is thrown. Otherwise the cursor's cell is thrown
   * and the pivot takes its place: cells [2,5,8], pivot 3 and cursor 1 throw 5 and leave [2,3,8].
   */
  public void discard() {
    caseSet = false;
    if (cursor == cells.length) {
      // assign last
      history = ByteArrays.append(history, pivot);
    } else {
      history = ByteArrays.append(history, cells[cursor]);
      cells[cursor] = pivot;
      ByteArrays.sort(cells);
    }
    cursor = (byte) cells.length;
  }

  public byte[] getCells() {
    return cells;
  }

  public byte getCursor() {
    return cursor;
  }

  /**
   * Wraps over cells.length + 1 slots: with 13 cells, back from 0 goes to 13 and forward from 13
   * goes to 0.
   */
  public void moveCursorBack() {
    cursor = (cursor != 0 ? (byte) (cursor - 1) : (byte) cells.length);
  }

  public void moveCursorForward() {
    cursor = (cursor != cells.length ? (byte) (cursor + 1) : (byte) 0);
  }

  public void draw(byte b) {
    caseSet = true;
    pivot = b;
    cursor = (byte) cells.length;
  }

  public byte getPivot() {
    return pivot;
  }

  public boolean hasPivot() {
    return caseSet;
  }

  public boolean isHuman() {
    return human;
  }

  public byte cellAt(byte i) {
    return cells[i];
  }

  public byte cellCount() {
    return cells != null ? (byte) cells.length : (byte) 0;
  }

  public void addCell(byte b) {
    cells = ByteArrays.append(cells, b);
  }

  public void flushCells() {
    ByteArrays.sort(cells);
  }

  private int score;
}
