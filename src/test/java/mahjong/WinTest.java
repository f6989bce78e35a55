package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.store.RecordStash;

public class WinTest {
	static final int[] JUNK = { 1, 4, 7, 12, 15, 18, 23, 26, 29, 31, 32, 33, 34 };
	static final int[] WAITING_ON_41 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 32, 32, 41, 41 };

	/** Waits for the score screen and returns the points it gives. */
	static int awaitScore() throws Exception {
		Phone.await(() -> Phone.current() instanceof ScoreScreen, 10);
		return (Integer) Phone.field(Phone.current(), "baseScore");
	}

	static void assertScores(int human, int handheld) throws Exception {
		RecordStash store = RecordStash.open("MJ13");
		assertEquals("" + human, store.getValue("HUMAN_SCORE"));
		assertEquals("" + handheld, store.getValue("HANDHELD_SCORE"));
		assertEquals(human, MahjongCanvas.score);
		assertEquals(human, Table.human().getScore());
	}

	@Test
	public void selfDrawnOnADiscardAndByTheHandheldEachScoreAndDealTheNextHand() throws Exception {
		Phone.start(Table.USER);
		// a self-drawn 41 as banker: 8 fan with the 2 indicator showing a 3, paid half again
		Table.newGame(WAITING_ON_41, JUNK, new int[] { 41 }, 0, 0, 0, 0, 2);
		Phone.await(() -> Phone.current() instanceof WinScreen);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof SplashCanvas);
		Phone.press(Phone.FIRE);
		assertEquals(18000, awaitScore());
		assertScores(21000, -15000);

		// the next hand: the handheld draws its winning 41 by itself, 8 fan paid in full
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof GameCanvas);
		Table.lay(JUNK, WAITING_ON_41, new int[] { 43, 41 }, 0, 0, 0, 0, 0);
		Table.awaitTurn();
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof SplashCanvas, 10);
		int points = awaitScore();
		assertEquals(12000, points);
		assertScores(21000 - points, -15000 + points);

		// the winner deals first; the player wins on the handheld's lone 41
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof GameCanvas);
		assertEquals("HANDHELD", RecordStash.open("MJ13").getValue("BANKER"));
		assertTrue(!Table.seat(0).isHuman());
		int human = Table.human().getScore(), handheld = Table.handheld().getScore();
		Table.lay(new int[] { 1, 2, 4, 5, 11, 12, 14, 15, 21, 22, 24, 25, 41 }, WAITING_ON_41, new int[] { 9 }, 0, 0, 0, 0, 0);
		Phone.await(() -> Phone.current() instanceof CupScreen, 10);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof SplashCanvas);
		Phone.press(Phone.FIRE);
		points = awaitScore();
		// 7 fan: won on a discard, so one less
		assertEquals(8000, points);
		assertScores(human + points, handheld - points);

		// the player deals again, and the wind moves on
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.current() instanceof GameCanvas);
		assertEquals("HUMAN", RecordStash.open("MJ13").getValue("BANKER"));
		assertEquals("1", RecordStash.open("MJ13").getValue("WIND"));
		assertEquals(1, TableCanvas.game.getWind());
		Phone.await(() -> Phone.current() instanceof PlayScreen, 10);
	}
}
