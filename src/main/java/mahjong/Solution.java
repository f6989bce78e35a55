/*
 * Gathers what scoring needs once a seat wins: a list of bonus tiles read from the deck and the
 * full winning hand. The hand is the seat's concealed cells, each meld written out as its tiles,
 * and the winning tile, all sorted. countBonus compares the two.
 */
package mahjong;

import app.ByteArrays;

public class Solution {

  public Solution(TileDeck deck, GameState state, byte winningTile) {
    // Walks deck positions down from 131 while they stay above 129 - 2 * tailIndex; tailIndex 2
    // visits 131 to 126 and keeps 131, 129 and 127.
    for (short i = 131; i > 129 - 2 * deck.getTailIndex(); i--) {
      // Only odd positions are taken, and every visited one once the seat's ready call stands.
      if ((state.isEnded()) || (i % 2 != 0)) {
        // Each tile is stored as its value plus one, except the five listed values, which map to
        // the listed lower ones: 5 gives 6 and 9 gives 1.
        bonusTiles = ByteArrays.append(bonusTiles, deck.tileAt(i) != 9
            ? deck.tileAt(i) != 19
            ? deck.tileAt(i) != 29
            ? deck.tileAt(i) != 34 ? deck.tileAt(i) != 43 ? ((byte) (deck
            .tileAt(i) + 1)) : ((byte) 41) : ((byte) 31) : ((byte) 21)
            : ((byte) 11) : ((byte) 1));
      }
    }
    byte[] cells = state.getCells();
    for (byte i = 0; i < state.codeCount(); i++) {
      byte code = state.codeAt(i);
      byte value = state.valueAt(i);
      // The meld's value goes in first. Codes 10 to 12 add the other two tiles of the sequence, 13
      // makes three copies, 14 and 15 make four, and any other code leaves the single value.
      cells = ByteArrays.append(cells, value);
      switch (code) {
      case 10:
        cells = ByteArrays.append(cells, ((byte) (value + 1)));
        cells = ByteArrays.append(cells, ((byte) (value + 2)));
        break;
      case 11:
        cells = ByteArrays.append(cells, ((byte) (value - 1)));
        cells = ByteArrays.append(cells, ((byte) (value + 1)));
        break;
      case 12:
        cells = ByteArrays.append(cells, ((byte) (value - 2)));
        cells = ByteArrays.append(cells, ((byte) (value - 1)));
        break;
      case 13:
        for (byte j = 0; j < 2; j++) {
          cells = ByteArrays.append(cells, value);
        }
        break;
      case 14:
      case 15:
        for (byte j = 0; j < 3; j++) {
          cells = ByteArrays.append(cells, value);
        }
        break;
      }
    }
    hand = ByteArrays.append(cells, winningTile);
    ByteArrays.sort(hand);
  }

  public byte[] getBonusTiles() {
    return bonusTiles;
  }

  /**
   * Counts every equal pair, so two 5s in hand and one 5 in bonusTiles count 2. The byte result
   * holds at most 127.
   */
  public byte countBonus() {
    byte count = 0;
    for (byte i = 0; i < hand.length; i++) {
      for (byte i2 = 0; i2 < bonusTiles.length; i2++) {
        if (hand[i] == bonusTiles[i2]) {
          count += 1;
        }
      }
    }
    return count;
  }
  private byte[] hand;
  private byte[] bonusTiles = new byte[0];
}
