/*
 * Checks pausing a dealt hand. The left soft key opens the menu screen, and both the menu's
 * continue item and the right soft key bring back the very same play screen. The tiles, the stored
 * HUMAN_SCORE and MahjongCanvas.score stay unchanged.
 */
package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.store.RecordStash;

public class PauseTest {

	@Test
	public void theLeftSoftKeyPausesAndContinueOrTheRightSoftKeyReturnsToTheHand() throws Exception {
		Phone.start(Table.USER);
		Table.newGame(WinTest.JUNK, DrawTest.HANDHELD, new int[] { 9 });
		PlayScreen hand = (PlayScreen) Phone.current();
		int[] cells = Table.cells(Table.human());
		// the score a won hand leaves, which continuing keeps
		TableCanvas.settings.setValue("HUMAN_SCORE", "4200");
		MahjongCanvas.score = 4200;
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.current() instanceof MahjongCanvas);
		// DOWN moves to the menu's second item, the one that continues the hand.
		Phone.press(Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(() -> Phone.current() == hand);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.current() instanceof MahjongCanvas);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.await(() -> Phone.current() == hand);
		assertArrayEquals(cells, Table.cells(Table.human()));
		assertEquals("4200", RecordStash.open("MJ13").getValue("HUMAN_SCORE"));
		assertEquals(4200, MahjongCanvas.score);
		// A discard after resuming shows that the screen still plays its turn.
		Phone.press(Phone.FIRE);
		Phone.await(() -> Table.human().historyCount() == 1);
		assertSame(hand, Phone.current());
	}
}
