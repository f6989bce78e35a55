package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClaimTest {

	@Test
	public void theHandheldPungsByItselfAndThePlayerKansADiscard() throws Exception {
		Phone.start(Table.USER);
		Table.newGame(new int[] { 1, 4, 7, 11, 14, 17, 21, 24, 27, 31, 41, 41, 41 },
				new int[] { 1, 2, 4, 5, 7, 8, 11, 12, 41, 42, 42, 43, 43 },
				new int[] { 42 }, 9);
		Phone.press(Phone.FIRE);

		// the handheld pungs the 42 and lets go of its lone 41, which the player may pung or kan
		Phone.await(() -> Phone.current() instanceof SolutionScreen);
		GameState handheld = Table.handheld();
		assertEquals(1, handheld.codeCount());
		assertEquals(MeldAnalyzer.PAIR_OPTION, handheld.codeAt((byte) 0));
		assertEquals(42, handheld.valueAt((byte) 0));
		assertEquals(41, handheld.lastHistory());
		Phone.press(Phone.UP);
		Phone.await(() -> Phone.current() instanceof ChoiceCanvas);
		Phone.press(Phone.DOWN);
		Phone.await(() -> Phone.current() instanceof SolutionScreen);
		Phone.press(Phone.UP, Phone.RIGHT, Phone.FIRE);

		// the kan takes the discard and draws the replacement from the end of the dead wall
		Table.awaitTurn();
		GameState human = Table.human();
		assertEquals(MeldAnalyzer.TRIPLET_OPTION, human.codeAt((byte) 0));
		assertEquals(41, human.valueAt((byte) 0));
		assertArrayEquals(new int[] { 1, 4, 7, 11, 14, 17, 21, 24, 27, 31 }, Table.cells(human));
		assertEquals(9, human.getPivot());
		assertEquals(1, TableCanvas.game.getTailIndex());
		assertEquals(0, handheld.historyCount());
		// nor did the handheld's pung and the screens that offered the kan
		Phone.await(() -> Phone.timers() == 2, 2);
	}
}
