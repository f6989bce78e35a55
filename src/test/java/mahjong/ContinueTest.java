package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.store.RecordStash;

public class ContinueTest {

	@Test
	public void continueAfterARestartDealsWithTheStoredWindBankerAndScores() throws Exception {
		Phone.start(Table.USER);
		RecordStash store = RecordStash.open("MJ13");
		store.setValue("WIND", "2");
		store.setValue("BANKER", "HANDHELD");
		store.setValue("HUMAN_SCORE", "4200");
		store.setValue("HANDHELD_SCORE", "1800");
		// entries longer than 127 bytes, or with bytes past ASCII, come back as they went in
		String name = "Zoë".repeat(50);
		store.setValue("NAME", name);
		store.save();
		assertEquals(name, RecordStash.open("MJ13").getValue("NAME"));
		// a restart builds the menu anew from the store, as MJ13MIDlet.run does
		MahjongCanvas menu = new MahjongCanvas(MJ13MIDlet.instance);
		MJ13MIDlet.display.setCurrent(menu);
		Phone.await(() -> Phone.current() == menu);
		Phone.press(Phone.FIRE, Phone.DOWN, Phone.SOFT_LEFT);
		Phone.await(() -> Phone.current() instanceof GameCanvas);
		assertEquals(2, TableCanvas.game.getWind());
		assertFalse(Table.seat(0).isHuman());
		assertEquals(4200, Table.human().getScore());
		assertEquals(1800, Table.handheld().getScore());
		Phone.await(() -> Table.handheld().hasPivot(), 10);
		assertEquals(13, Table.human().cellCount());
	}
}
