/*
 * The user page is asked first on a fresh server, so its register answer gives id 1001 (1001 plus
 * no earlier users), which the menu must have saved under JZrms.
 */
package mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void savesTheUserIdShowsTheTitleAndTheMenuWraps() throws Exception {
		Phone.start(Table.USER);
		MahjongCanvas menu = (MahjongCanvas) Phone.current();
		Phone.paint();
		assertEquals("1001", menu.loadString("JZrms"));
		// the title is white, the menu's background brown
		assertEquals(0xFFFFFF, Phone.pixel(2, 2));
		Phone.press(Phone.FIRE);
		Phone.await(() -> menu.menuIndex == 0);
		Phone.press(Phone.UP);
		// The menu has nine items, 0 to 8: UP from 0 wraps to 8, and two DOWNs go 8, 0, 1.
		Phone.await(() -> menu.menuIndex == 8);
		Phone.press(Phone.DOWN, Phone.DOWN);
		Phone.await(() -> menu.menuIndex == 1);
		Phone.paint();
		assertEquals(12219434, Phone.pixel(2, 2));
	}
}
