package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTurnTest {
	static final int TEN_MARK = 0xFFC800;

	@Test
	public void discardsAtTheCursorTheHandheldAnswersAndAReadyHandPlaysOn() throws Exception {
		Phone.start(Table.USER);
		Table.newGame(new int[] { 1, 2, 3, 11, 12, 13, 21, 22, 23, 31, 31, 41, 42 },
				new int[] { 4, 5, 6, 14, 15, 16, 24, 25, 26, 32, 33, 34, 43 },
				new int[] { 9, 27, 41, 28, 19 });
		GameState human = Table.human();
		assertEquals(9, human.getPivot());
		Phone.paint();
		// the drawn tile shows one slot past the hand, raised under the cursor
		assertEquals(0xFFFFFF, Phone.pixel(119, 112));
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.RIGHT);
		Phone.await(() -> human.getCursor() == 12);
		Phone.press(Phone.FIRE);
		Phone.await(() -> human.historyCount() == 1);
		assertArrayEquals(new int[] { 1, 2, 3, 9, 11, 12, 13, 21, 22, 23, 31, 31, 41 }, Table.cells(human));
		assertEquals(42, human.lastHistory());

		// the handheld draws 27 and lets go of its first lone honour, then the player draws 41
		Phone.await(() -> Table.handheld().historyCount() == 1 && human.getPivot() == 41);
		Table.awaitTurn();
		assertEquals(32, Table.handheld().lastHistory());
		Phone.press(Phone.UP);
		Phone.await(() -> human.isPending() && Phone.pixel(104, 105) == TEN_MARK);
		Phone.press(Phone.DOWN);
		Phone.await(() -> !human.isPending() && Phone.pixel(104, 105) != TEN_MARK);
		Phone.press(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);

		// discarding 9 leaves 31 31 41 41 waiting: the hand is ended and throws the next draw itself
		Phone.await(() -> human.isEnded());
		Phone.await(() -> human.historyCount() == 3, 10);
		assertArrayEquals(new int[] { 42, 9, 19 }, Table.history(human));
		assertTrue(human.isEnded());
	}
}
