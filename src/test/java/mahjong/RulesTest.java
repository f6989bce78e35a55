/*
 * Builds GameState hands directly and drives them through claims, kans, cursor moves and discards,
 * reading them back through Table.cells and Table.history. The same hands then feed TileDeck,
 * MeldAnalyzer, HandAnalyzer and Solution. None of these tests starts the phone; the dora test
 * only reaches into the deck's private tiles array by reflection and rewrites it in place.
 */
package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the game rests on: the hand, the deck, the analyzers and the dora count. */
public class RulesTest {

	/**
	 * Adds the cells one at a time and calls flushCells once after the last, before any claim,
	 * draw or analysis reads the hand.
	 */
	static GameState hand(int... cells) {
		GameState player = new GameState(true, 3000);
		for (int cell : cells) {
			player.addCell((byte) cell);
		}
		player.flushCells();
		return player;
	}

	/**
	 * The analyzers answer in byte arrays, so expected values are narrowed here; every value the
	 * tests pass fits in a byte.
	 */
	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/** Claims the discard with the code, then throws the tile that is left over as the drawn one. */
	static GameState claimed(int code, int discard, int... cells) {
		GameState player = hand(cells);
		player.claim((byte) code, (byte) discard);
		player.discard();
		return player;
	}

	@Test
	public void claimsTakeTheirMeldFromTheHandAndLeaveTheLastCellDrawn() {
		// Code 11 takes the discard as the middle of a run: 4 joins one 3 and the 5, the other 3
		// and the 7 stay, and the last cell, 9, becomes the drawn tile with the cursor on it at
		// index 2.
		GameState chow = hand(3, 3, 5, 7, 9);
		chow.claim((byte) 11, (byte) 4);
		assertArrayEquals(new int[] { 3, 7 }, Table.cells(chow));
		assertEquals(9, chow.getPivot());
		assertEquals(2, chow.getCursor());
		assertFalse(chow.isInitial());
		// The meld slot keeps the claim code and the claimed tile, not the run's lowest tile.
		assertEquals(11, chow.codeAt((byte) 0));
		assertEquals(4, chow.valueAt((byte) 0));

		// Code 10 puts the discard at the low end (1 with 2 and 3), and code 12 at the high end (9
		// with 7 and 8); in each case the last cell becomes the drawn tile.
		GameState low = hand(2, 3, 3, 8, 9);
		low.claim((byte) 10, (byte) 1);
		assertArrayEquals(new int[] { 3, 8 }, Table.cells(low));
		GameState high = hand(7, 8, 8, 12, 13);
		high.claim((byte) 12, (byte) 9);
		assertArrayEquals(new int[] { 8, 12 }, Table.cells(high));

		// A pung uses two of the three 41s, so the third is left over as the drawn tile. A kan
		// uses all three and leaves nothing drawn, with the cursor one past the two cells.
		GameState pung = hand(1, 5, 41, 41, 41);
		pung.claim((byte) 13, (byte) 41);
		assertArrayEquals(new int[] { 1, 5 }, Table.cells(pung));
		assertEquals(41, pung.getPivot());

		GameState kan = hand(1, 5, 41, 41, 41);
		kan.claim((byte) 14, (byte) 41);
		assertArrayEquals(new int[] { 1, 5 }, Table.cells(kan));
		assertEquals(2, kan.getCursor());
		assertFalse(kan.hasPivot());
	}

	@Test
	public void kansFromTheHandKeepAClosedHandOnlyWhenConcealed() {
		GameState threeAndDrawn = hand(5, 5, 5, 8, 9);
		threeAndDrawn.draw((byte) 5);
		// The second argument is a tile for a kan from the hand and a meld index for one built on
		// a claimed pung, matching what findKans reports below. Taking three held 5s with the
		// drawn one keeps the hand closed.
		threeAndDrawn.declareKan((byte) 0, (byte) 5);
		assertArrayEquals(new int[] { 8, 9 }, Table.cells(threeAndDrawn));
		assertEquals(MeldAnalyzer.KAN_OPTION, threeAndDrawn.codeAt((byte) 0));
		assertEquals(5, threeAndDrawn.valueAt((byte) 0));
		assertTrue(threeAndDrawn.isInitial());

		GameState four = hand(5, 5, 5, 5, 9);
		four.draw((byte) 3);
		// Four held 5s leave the drawn 3 to join the hand, giving cells 3 and 9.
		four.declareKan((byte) 2, (byte) 5);
		assertArrayEquals(new int[] { 3, 9 }, Table.cells(four));
		assertEquals(MeldAnalyzer.KAN_OPTION, four.codeAt((byte) 0));
		assertTrue(four.isInitial());

		// claimed leaves 1 and 2 with a pung of 7 in meld 0; the drawn 7 upgrades that meld, whose
		// code still reads TRIPLET_OPTION.
		GameState pungAndDrawn = claimed(13, 7, 1, 2, 7, 7, 9);
		pungAndDrawn.draw((byte) 7);
		pungAndDrawn.declareKan((byte) 1, (byte) 0);
		assertEquals(MeldAnalyzer.TRIPLET_OPTION, pungAndDrawn.codeAt((byte) 0));
		assertArrayEquals(new int[] { 1, 2 }, Table.cells(pungAndDrawn));

		// Here a held 7 joins meld 0 instead, so the drawn 4 takes its place among the cells, and
		// the hand is no longer initial.
		GameState pungAndHeld = claimed(13, 7, 1, 2, 7, 7, 7, 9);
		pungAndHeld.draw((byte) 4);
		pungAndHeld.declareKan((byte) 3, (byte) 0);
		assertEquals(MeldAnalyzer.TRIPLET_OPTION, pungAndHeld.codeAt((byte) 0));
		assertArrayEquals(new int[] { 1, 2, 4 }, Table.cells(pungAndHeld));
		assertFalse(pungAndHeld.isInitial());
	}

	@Test
	public void theCursorWrapsOverTheHandAndTheDrawnTileAndDiscardsWhereItStands() {
		GameState player = hand(1, 2, 3);
		player.draw((byte) 9);
		// After a draw the cursor stands on the drawn slot, index 3; forward wraps it to 0, and
		// the two steps back go 0 to 3 to 2.
		player.moveCursorForward();
		assertEquals(0, player.getCursor());
		player.moveCursorBack();
		player.moveCursorBack();
		// Discarding at index 2 throws the 3, and the drawn 9 joins the cells, leaving no drawn
		// tile; a discard right after a draw throws the drawn 5.
		player.discard();
		assertArrayEquals(new int[] { 3 }, Table.history(player));
		assertArrayEquals(new int[] { 1, 2, 9 }, Table.cells(player));
		assertFalse(player.hasPivot());
		player.draw((byte) 5);
		player.discard();
		assertArrayEquals(new int[] { 3, 5 }, Table.history(player));
		assertArrayEquals(new int[] { 1, 2, 9 }, Table.cells(player));
		// trimHistory drops only the latest entry.
		player.trimHistory();
		assertArrayEquals(new int[] { 3 }, Table.history(player));
	}

	@Test
	public void theDeckHoldsFourOfEachTileDealsFromTheFrontAndReplacesFromTheBack() {
		TileDeck deck = new TileDeck((byte) 3);
		int[] counts = new int[44];
		for (short t = 0; t < 136; t++) {
			counts[deck.tileAt(t)]++;
		}
		for (int tile = 0; tile < 44; tile++) {
			// Real codes are 1 to 9, 11 to 19, 21 to 29, 31 to 34 and 41 to 43: 34 kinds, each
			// four times, which makes 136.
			boolean real = tile % 10 != 0 && (tile < 30 || tile <= 34 || tile >= 41);
			assertEquals("tile " + tile, real ? 4 : 0, counts[tile]);
		}
		assertEquals(deck.tileAt((short) 0), deck.nextTile());
		assertEquals(deck.tileAt((short) 1), deck.nextTile());
		// Replacement tiles come from 135 downward, and getTailIndex counts them: two here.
		assertEquals(deck.tileAt((short) 135), deck.drawTailTile());
		assertEquals(deck.tileAt((short) 134), deck.drawTailTile());
		assertEquals(2, deck.getTailIndex());
		// A deck made with 3 reports wind 0 after one advance; shuffle then resets both ends.
		deck.advanceWind();
		assertEquals(0, deck.getWind());
		deck.shuffle();
		assertEquals(0, deck.getTailIndex());
		assertEquals(deck.tileAt((short) 0), deck.nextTile());
	}

	@Test
	public void aHandWinsWithFourMeldsAndAPairOrSevenPairs() {
		MeldAnalyzer waiting = new MeldAnalyzer(hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 32, 32, 41, 41));
		// With 41 the hand is three runs, a 41 pung and a 32 pair; with 32 it is a 32 pung and a
		// 41 pair. A 5 completes nothing.
		assertTrue(waiting.isWinningWith((byte) 41));
		assertTrue(waiting.isWinningWith((byte) 32));
		assertFalse(waiting.isWinningWith((byte) 5));
		// Seven pairs once the second 41 arrives.
		assertTrue(new MeldAnalyzer(hand(1, 1, 3, 3, 5, 5, 7, 7, 9, 9, 31, 31, 41)).isWinningWith((byte) 41));
	}

	@Test
	public void aReadyHandWaitsOnAPairOrTwoNeighboursOfOneSuit() {
		// The first hand waits on 31 or 41, the second on 22 or 25. In the third, 19 and 21 belong
		// to different suits, so they make no wait.
		assertTrue(new MeldAnalyzer(hand(1, 2, 3, 11, 12, 13, 21, 22, 23, 31, 31, 41, 41)).isReady());
		assertTrue(new MeldAnalyzer(hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 31, 31, 23, 24)).isReady());
		assertFalse(new MeldAnalyzer(hand(1, 2, 3, 4, 5, 6, 7, 8, 9, 31, 31, 19, 21)).isReady());
		assertFalse(new MeldAnalyzer(hand(WinTest.JUNK)).isReady());
	}

	@Test
	public void aDiscardOffersChowsPungAndKanAndTheHandheldThrowsALoneTile() {
		// On a 5: 5-6-7 (10), 4-5-6 (11), 3-4-5 (12) and a pung with the held 5 (13). Honours
		// offer no runs, so 41 and 42 give nothing on 43.
		assertArrayEquals(bytes(10, 11, 12, 13), new MeldAnalyzer(hand(3, 4, 5, 5, 6, 7)).getMeldOptions((byte) 5));
		assertArrayEquals(bytes(13, 14), new MeldAnalyzer(hand(1, 41, 41, 41)).getMeldOptions((byte) 41));
		assertArrayEquals(bytes(), new MeldAnalyzer(hand(1, 2, 41, 42)).getMeldOptions((byte) 43));

		MeldAnalyzer lone = new MeldAnalyzer(hand(1, 2, 5, 9, 31));
		// The answer is a cell index. With 12 drawn, the 5 at index 2 has no neighbour; a drawn 6
		// gives the 5 one, so the 9 at index 3 goes instead.
		assertEquals(2, lone.chooseDiscard((byte) 12));
		assertEquals(3, lone.chooseDiscard((byte) 6));
	}

	@Test
	public void aDrawnTileOffersKansOfEveryKind() {
		GameState held = hand(1, 5, 5, 5, 8, 8, 8, 8);
		held.draw((byte) 5);
		byte[][] patterns = new HandAnalyzer(held).findKans();
		// Three held 5s plus the drawn 5 make one kind, and four held 8s another. The second row
		// holds the tiles here, but meld index 0 for the pung-based kinds below.
		assertArrayEquals(bytes(HandAnalyzer.KIND_THREE_AND_DRAWN, HandAnalyzer.KIND_QUAD), patterns[0]);
		assertArrayEquals(bytes(5, 8), patterns[1]);

		GameState punged = claimed(13, 7, 1, 2, 7, 7, 7, 9);
		punged.draw((byte) 7);
		patterns = new HandAnalyzer(punged).findKans();
		assertArrayEquals(bytes(HandAnalyzer.KIND_PUNG_AND_DRAWN, HandAnalyzer.KIND_PUNG_AND_HELD), patterns[0]);
		assertArrayEquals(bytes(0, 0), patterns[1]);
	}

	@Test
	public void declaredMeldsCountWithTheirOwnTiles() {
		// a claimed dragon pung is the only pattern of this hand: won on a discard, and 1 fan
		GameState dragons = claimed(13, 41, 2, 3, 4, 12, 13, 14, 22, 23, 24, 32, 41, 41, 43);
		HandAnalyzer onDragons = new HandAnalyzer(dragons, (byte) 32, (byte) 0);
		assertTrue(onDragons.isWinningHand());
		assertEquals(1, onDragons.calculateFan(false));

		// so is a claimed pung of the seat wind
		GameState wind = claimed(13, 33, 2, 3, 4, 12, 13, 14, 22, 23, 24, 32, 33, 33, 43);
		assertTrue(new HandAnalyzer(wind, (byte) 32, (byte) 2).isWinningHand());
		assertFalse(new HandAnalyzer(wind, (byte) 32, (byte) 0).isWinningHand());

		// a chow claimed as its end counts from its lowest tile: 1, 4 and 7 runs of one suit
		GameState runs = claimed(12, 9, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14, 32, 43);
		assertTrue(new HandAnalyzer(runs, (byte) 32, (byte) 0).isWinningHand());

		// tiles that no grouping resolves are no win, whatever patterns their stray groups show
		assertFalse(new HandAnalyzer(hand(WinTest.JUNK), (byte) 32, (byte) 0).isWinningHand());
	}

	@Test
	public void doraIndicatorsShowTheNextTileAndCountEveryMatch() throws Exception {
		// Indicators pair up from the end: 131 with 130 and 129 with 128. The first of each pair
		// shows while the hand plays; markEnded reveals the second as well. Each tail draw opens
		// one more pair: 9 gives 1, 43 gives 41, and once ended 34 gives 31 and 5 gives 6.
		TileDeck deck = new TileDeck((byte) 0);
		byte[] tiles = (byte[]) Phone.field(deck, "tiles");
		tiles[131] = 9;
		tiles[130] = 34;
		tiles[129] = 43;
		tiles[128] = 5;
		GameState player = claimed(14, 31, 1, 1, 31, 31, 31, 41, 42);
		assertArrayEquals(bytes(1), new Solution(deck, player, (byte) 6).getBonusTiles());
		deck.drawTailTile();
		assertArrayEquals(bytes(1, 41), new Solution(deck, player, (byte) 6).getBonusTiles());
		player.markEnded();
		Solution ended = new Solution(deck, player, (byte) 6);
		assertArrayEquals(bytes(1, 31, 41, 6), ended.getBonusTiles());
		// target 1 1 6 31 31 31 31 41: two 1s, the 6, four 31s and the 41
		assertEquals(8, ended.countBonus());
	}
}
