/*
 * Plays a hand to an exhaustive draw, then checks that firing on the draw screen deals the next
 * hand with cleared history and a stored banker of HUMAN.
 */
package mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrawTest {
	static final int[] HANDHELD = { 2, 5, 8, 11, 14, 17, 22, 25, 28, 41, 42, 43, 43 };

	@Test
	public void twentyDiscardsASideEndTheHandDrawnAndFireDealsTheNext() throws Exception {
		Phone.start(Table.USER);
		Table.newGame(WinTest.JUNK, HANDHELD, new int[] { 9, 21 });
		// nineteen discards a side already made
		for (GameState player : TableCanvas.players) {
			// Keeps each player's drawn pivot, runs nineteen draw-and-discard rounds with the
			// value 19, then draws the kept pivot back so each side stands one discard short of
			// twenty.
			byte drawn = player.getPivot();
			for (int d = 0; d < 19; d++) {
				player.draw((byte) 19);
				player.discard();
			}
			player.draw(drawn);
		}
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof DrawScreen, 10);
		assertEquals(20, Table.human().historyCount());
		assertEquals(20, Table.handheld().historyCount());
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof PlayScreen, 10);
		assertEquals(0, Table.human().historyCount());
		assertEquals(13, Table.handheld().cellCount());
		assertEquals("HUMAN", TableCanvas.settings.getValue("BANKER"));
	}
}
