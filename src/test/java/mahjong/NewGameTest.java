/*
 * Starts a new game from the menu and checks the starting values written to the MJ13 store, then
 * the first deal.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.store.RecordStash;

public class NewGameTest {

	@Test
	public void storesTheStartAndDeals13TilesASide() throws Exception {
		Phone.start(Table.USER);
		Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
		Phone.await(() -> Phone.current() instanceof GameCanvas);
		RecordStash store = RecordStash.open("MJ13");
		assertEquals("0", store.getValue("WIND"));
		assertEquals("HUMAN", store.getValue("BANKER"));
		assertEquals("3000", store.getValue("HUMAN_SCORE"));
		assertEquals("3000", store.getValue("HANDHELD_SCORE"));
		// The deal is awaited with a longer limit before the 13-tile counts are read; seat 0 is
		// the human and gets the first pivot.
		Phone.await(() -> Phone.current() instanceof PlayScreen, 10);
		assertTrue(Table.seat(0).isHuman());
		assertEquals(13, Table.seat(0).cellCount());
		assertEquals(13, Table.seat(1).cellCount());
		Phone.await(() -> Table.seat(0).hasPivot());
	}
}
