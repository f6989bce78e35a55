package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KanTest {

	@Test
	public void kansFromTheHandDrawTheReplacementAndTheHandheldDoesTheSame() throws Exception {
		Phone.start(Table.USER);
		Table.newGame(new int[] { 5, 5, 5, 8, 8, 8, 11, 14, 17, 21, 24, 27, 31 },
				new int[] { 2, 2, 2, 12, 15, 18, 22, 25, 28, 32, 33, 34, 43 },
				new int[] { 5, 2 }, 8, 43);
		GameState human = Table.human();
		Phone.await(() -> Phone.current() instanceof HintScreen);
		Phone.press(Phone.UP);
		Phone.await(() -> Phone.current() instanceof ChoiceScreen);
		Phone.press(Phone.DOWN);
		Phone.await(() -> Phone.current() instanceof HintScreen);
		Phone.press(Phone.UP, Phone.FIRE);

		// three 5s and the drawn 5 make a concealed kan; the replacement 8 offers the next one
		Phone.await(() -> human.getPivot() == 8 && Phone.current() instanceof HintScreen);
		assertEquals(MeldAnalyzer.KAN_OPTION, human.codeAt((byte) 0));
		assertEquals(5, human.valueAt((byte) 0));
		assertTrue(human.isInitial());
		assertArrayEquals(new int[] { 8, 8, 8, 11, 14, 17, 21, 24, 27, 31 }, Table.cells(human));
		assertEquals(1, TableCanvas.game.getTailIndex());
		Phone.press(Phone.LEFT);
		Table.awaitTurn();
		assertEquals(9, human.getCursor());
		Phone.press(Phone.FIRE);

		// the handheld draws its fourth 2 and kans it by itself
		GameState handheld = Table.handheld();
		Phone.await(() -> handheld.codeCount() == 1);
		assertEquals(MeldAnalyzer.KAN_OPTION, handheld.codeAt((byte) 0));
		assertEquals(2, handheld.valueAt((byte) 0));
		Phone.await(() -> TableCanvas.game.getTailIndex() == 2);
		// only the emulator's timer and the play screen's run: the progress bar, the deal, the hint
		// screens and the moves left none behind
		Phone.await(() -> Phone.timers() == 2, 2);
	}
}
