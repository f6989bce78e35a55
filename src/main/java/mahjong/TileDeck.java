package mahjong;

import java.util.Random;

/**
 * Deck of 136 Mahjong tiles, four copies of each tile, represented by byte
 * codes.
 */
public class TileDeck {
	
	private byte tailIndex = 0;
	private byte tiles[] = new byte[136];
	private short drawIndex = 0;
	private byte wind;
	
	public TileDeck(byte wind) {
		this.wind = wind;
		for ( short t = 0; t < tiles.length; t++ ) {
			// Codes 1-9, 11-19 and 21-29 are the suits, 31-34 and 41-43 the rest, e.g. t=36 gives
			// 11, t=108 gives 31, t=135 gives 43.
			tiles[t] = (t <= 123) ? ((t <= 107) ? (byte) (t/36*10+t%36/4+1) : (byte) (t/4+4)) : (byte) (t/4+10);
		}
		shuffle();
	}

	public byte nextTile() {
		// There is no bound check, so callers must stop drawing before drawIndex reaches the tail
		// tiles.
		return tiles[drawIndex++];
	}
	
	public void advanceWind() {
		if ( wind == 3 ) wind = 0;
		else wind++;
	}
	
	public byte getWind() {
		return wind;
	}
	
	public byte tileAt(short n) {
		return tiles[n];
	}

	public byte getTailIndex() {
		return tailIndex;
	}

	public byte drawTailTile() {
		// Tail draws start at index 135 and move backward.
		return tiles[tiles.length - 1 - tailIndex++];
	}

	/**
	 * Shuffles tiles in the deck by swapping each tile with a randomly
	 * selected tile.
	 */
	public void shuffle() {
		Random rand = new Random();
		for (short index = 0; index < tiles.length; index++) {
			short otherIndex = (short) (Math.abs(rand.nextInt()) % 136);
			byte temp = tiles[index];
			tiles[index] = tiles[otherIndex];
			tiles[otherIndex] = temp;
		}
		// Both indexes are reset so a reshuffled deck deals from the start again.
		tailIndex = 0;
		drawIndex = 0;
	}
	
}
